/*
 * Holds one unit of background work for the ThreadManager: an upload, a download, a generic
 * transaction, a chat render job, or a profile image download for a photo view. createRunnable
 * builds the runnable for a ThreadModel, while setup fills the image fields and builds the profile
 * runnable. Each runnable receives this task as its ITaskRunnableStateListener. Through that
 * interface it records its running thread, exchanges the byte buffer and bitmap, and reports state
 * codes, which handleThreadState remaps and forwards to the shared static manager. The cancel
 * methods stop a runnable and interrupt its thread, and releaseResources drops the view reference
 * and image data.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.runnable.ChatRenderRunnable;
import com.ms.engage.runnable.DownloadFileRunnable;
import com.ms.engage.runnable.DownloadProfileRunnable;
import com.ms.engage.runnable.TransactionRunnable;
import com.ms.engage.runnable.UploadFileRunnable;
import com.ms.engage.widget.RoundedPhotoView;

import java.lang.ref.SoftReference;
import java.net.URL;

import ms.imfusion.listener.ITaskRunnableStateListener;

public class ThreadTask implements ITaskRunnableStateListener
{
	/**
	 * Static, so every task shares it, and the constructor, setup and initializeThreadTask each
	 * overwrite it for all tasks. The current-thread getter and setter lock on it, so it must be
	 * non-null before they run.
	 */
	protected static ThreadManager		sThreadManager;
	public	   ThreadModel				threadModel;
	private    Runnable					runnable;

	// for downloading image in background
	private 	Runnable			profileRunnable;

	/*
	 * Field containing a Thread instance. The Thread instance can be null if it is not currently running 
	 */
	private    Thread						thread;

	Thread						workerThread;

	private    Bitmap						image;
	private	   ImageAvailableNotifier	imageNotifier;
	private	   ModelDataHolder			modelDataHolder;
	/**
	 * A soft reference keeps the task from holding the view alive; getPhotoView returns null once
	 * it is collected or released.
	 */
	private	   SoftReference<RoundedPhotoView>	photoViewRef;
	private	   URL						imageUrl;
	private    boolean					shouldCache;
	/**
	 * Width and height are read from the view once, in setup; a view that has not been laid out
	 * yet reports 0.
	 */
	private    int						targetWidth;
	private    int						targetHeight;
	public DownloadFileRunnable 		downloadFile;

	public UploadFileRunnable			uploadFile;

	byte[]	byteBuffer;

	/*
	 * Obtains the ThreadManager singleton.
	 */
	protected ThreadTask() {
		sThreadManager = ThreadManager.getInstance();
	}

	DownloadFileRunnable getDownloadFile() {
		return downloadFile;
	}

	// interface implementation : ITaskRunnableStateListener
	@Override
	public void setThread(Thread thread)
	{
		setCurrentThread(thread);
	}

	// Prepares this task to download the image shown by the given photo view
	void setup(ThreadManager manager, RoundedPhotoView photoView,
			final boolean shouldCache, final ImageAvailableNotifier imageAvailableNotifier,
			final ModelDataHolder item) {
		sThreadManager = manager;
		// photoView must be non-null here, or this line throws.
		imageUrl = photoView.getLocation();
		photoViewRef = new SoftReference<RoundedPhotoView>(photoView);
		this.shouldCache = shouldCache;
		targetWidth = photoView.getWidth();
		targetHeight = photoView.getHeight();
		this.imageNotifier = imageAvailableNotifier;
		this.modelDataHolder = item;
		// A new runnable is built on each setup call; getProfileRunnable returns null until setup
		// has run.
		profileRunnable = new DownloadProfileRunnable(this);


	}

	// interface implementation : ITaskRunnableStateListener
	@Override
	public void handleThreadState(Object threadTask, int state)
	{
		// Any code not listed keeps 1. For example, 12 becomes 2, 10 becomes 0, 6 stays 6, and 8
		// becomes 1.
		int _state = 1;

		switch(state)
		{
		case 5:
			_state = 5;
			break;
		case 6:
			_state = 6;
			break;
		case 7:
			_state = 7;
			break;
		case 10:
			_state = 0;
			break;
		case 12:
			_state = 2;
			break;
		case 13:
			_state = 3;
			break;
		case 14:
			_state = 4;
			break;
		}
		/*
		 * Passes the state to ThreadManager object.
		 */
		notifyState((ThreadTask) threadTask, _state);
	}

	/**
	 * Forwards to whichever manager was last stored in the static field.
	 */
	void notifyState(ThreadTask threadTask, int state)
	{
		sThreadManager.handleState(threadTask, state);
	}

	Runnable getRunnable()
	{
		return runnable;
	}

	UploadFileRunnable getUploadFile()
	{
		return uploadFile;
	}

	/**
	 * Acts on the task passed in, which need not be this one. Nothing happens if that task or its
	 * downloadFile is null. The runnable is cancelled first, and then the recorded thread is
	 * interrupted if one is set.
	 */
	public void cancelDownload(ThreadTask downloadTask) {
		if(downloadTask != null) {
			if (downloadTask.downloadFile != null)  {
				downloadTask.downloadFile.cancel(true);
				downloadTask.downloadFile.downloadCancelled();

				Thread thread = downloadTask.thread;

				if (thread != null) {
					Log.d("", "--------------- interrupt download thread!!! -----------");
					thread.interrupt();
				}
			}
		}
	}

	/**
	 * Mirrors cancelDownload for the upload runnable.
	 */
	public void cancelUpload(ThreadTask uploadTask) {
		if(uploadTask != null) {
			if (uploadTask.uploadFile != null)  {
				uploadTask.uploadFile.cancel(true);
				uploadTask.uploadFile.uploadCancelled();

				Thread thread = uploadTask.thread;

				if (thread != null) {
					Log.d("", "--------------- interrupt upload thread!!! -----------");
					thread.interrupt();
				}
			}
		}
	}

	/**
	 * Input other than a ThreadModel leaves every runnable field unchanged. A transaction takes
	 * priority over MModel: requestType 32 builds an upload, 284 a download, and any other type a
	 * generic TransactionRunnable. The casts require an UploadTransaction for 32 and a
	 * DownloadTransaction for 284. An MModel that is not a ChatRenderModel builds nothing.
	 */
	public	void createRunnable(Object proc, SoftReference<Context> context)
	{
		if(proc instanceof ThreadModel)
		{
			ThreadModel model = (ThreadModel) proc;
			if(model.getTransaction() != null)
			{
				Log.d("","----- createRunnable() trans.requestType: "+model.getTransaction().requestType);
				if(model.getTransaction().requestType ==  32) {
					uploadFile = new UploadFileRunnable((UploadTransaction) model.getTransaction(), context, this, model.id);
				} else if(model.getTransaction().requestType ==  284){
					downloadFile = new DownloadFileRunnable((DownloadTransaction) model.getTransaction(), context, this, model.id, model.object);
				} else {
					runnable = new TransactionRunnable(model.getTransaction(), context, this);
				}
			}							
			else if(model.getMModel() != null)
			{
				if(model.getMModel() instanceof ChatRenderModel)
				{
					runnable = getChatRenderRunnableInstance(model);
				}
			}
		}
	}

	// for downloading image in background
	Runnable getProfileRunnable() {
		return profileRunnable;
	}


	Bitmap getImage() {
		return image;
	}

	boolean shouldCache() {
		return shouldCache;
	}

	/**
	 * Only the view reference, buffer and bitmap are cleared; the URL, sizes, notifier and
	 * runnables are kept.
	 */
	void releaseResources() {
		if(photoViewRef != null) {
			photoViewRef.clear();
			photoViewRef = null;
		}
		byteBuffer = null;
		image = null;
	}

	@Override
	public byte[] getByteBuffer()
	{
		return byteBuffer;
	}

	/**
	 * The cast means callers must first check for a ChatRenderModel, as createRunnable does;
	 * subclasses may override to supply another runnable.
	 */
	protected Runnable getChatRenderRunnableInstance(ThreadModel proc)
	{
		return  new ChatRenderRunnable((ChatRenderModel) proc.getMModel(), this);
	}

	/**
	 * Returns the instance that's currently operating on this task.
	 * @return The Thread instance.
	 */
	public Thread getCurrentThread()
	{
		// This uses the same lock as setCurrentThread, so a thread reading it sees the value set
		// by another thread.
		synchronized(sThreadManager) 
		{
			return thread;
		}
	}

	public ImageAvailableNotifier getImageNotifier() {
		return imageNotifier;
	}

	@Override
	public URL getImageURL() {
		return imageUrl;
	}

	public ModelDataHolder getModelDataHolder() {
		return modelDataHolder;
	}

	public RoundedPhotoView getPhotoView() {
		if(photoViewRef != null) {
			return photoViewRef.get();
		}

		return null;
	}

	@Override
	public int getTargetHeight() {
		return targetHeight;
	}

	@Override
	public int getTargetWidth() {
		return targetWidth;
	}

	/**
	 * This replaces the manager for every task, since the field is static.
	 */
	public void initializeThreadTask(ThreadManager manager)
	{
		sThreadManager = manager;

	}

	@Override
	public void setByteBuffer(byte[] byteBuffer)
	{
		this.byteBuffer = byteBuffer;
	}

	/**
	 * Sets the identifier for the current Thread. This must be a synchronized operation.
	 * @param thread The current Thread
	 */
	public void setCurrentThread(Thread thread)
	{
		synchronized(sThreadManager)
		{
			this.thread = thread;
		}
	}

	public void setCurrentThreadModel(ThreadModel threadModel)
	{
		this.threadModel = threadModel;
	}

	@Override
	public void setImage(Bitmap imageDownloaded) {
		this.image = imageDownloaded;
	}

}
