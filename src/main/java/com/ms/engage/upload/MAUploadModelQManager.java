/*
 * Keeps one shared queue of upload models and one upload listener. It also gates send requests for
 * comments, replies, coworker additions, feeds and tasks on the upload state of their attachments.
 * Adding a model queues it, asks the queue for the next model and, if one comes back, hands it to
 * a fresh listener. The later delegate methods reach that same listener, so they do nothing until
 * a model has been picked this way. The queue and the instance are static, so every caller of
 * getInstance shares them, and init replaces the queue, dropping any models already in it.
 */
package com.ms.engage.upload;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class MAUploadModelQManager {

	/**
	 * Static, so every instance shares it; it is created lazily by addModelToQueue or replaced by
	 * init.
	 */
	public static MAUploadModelQ modelQueue ;

	protected static MAUploadModelQManager _qInstance;	
	/**
	 * Held through a SoftReference, so the garbage collector may clear the context under memory
	 * pressure.
	 */
	protected static SoftReference<Context> context;
	/**
	 * Set only by addModelToQueue when a next model exists, and each such call replaces the
	 * previous listener; every delegate method below does nothing while it is null.
	 */
	MAUploadListenerImplementation uploadListener;

	public void addModelToQueue(MAUploadModel model){
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: addModelToQueue() : BEGIN");	
		
		// Creates the queue on first use, so adding works even if init was never called.
		if(modelQueue == null)
		{
			modelQueue = new MAUploadModelQ();
		}
		modelQueue.add(model);
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: modelAdded() : BEGIN");	
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: processModelQ() : BEGIN");
		// The model returned need not be the one just added, since the queue's isSomethingInQueue
		// makes the choice.
		MAUploadModel currentModel = getNextModel();

		if(currentModel != null){
			uploadListener = new MAUploadListenerImplementation();
			uploadListener.processModel(currentModel);
			// Status is set to PICKED_UP only after processModel returns, so the listener sees the model's
			// earlier status while it runs.
			currentModel.status = MAUploadModel.PICKED_UP;
		}
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: processModelQ() : currentModel "+currentModel);
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: modelAdded() : END");	
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: addModelToQueue() : END");	
	}


	/**
	 * Lazily creates a single instance; the queue lives in a static field, so its state is the
	 * same whichever instance is used.
	 */
	public static MAUploadModelQManager getInstance()
	{
		if(_qInstance == null)
		{
			_qInstance = new MAUploadModelQManager();
		}
		return _qInstance;
	} 


	public void clearQueue(){
		if(modelQueue != null)
		{
			modelQueue.clear();
		}
	}


	public MAUploadModel getModelById(String id){

		if(modelQueue != null)
		{
			return modelQueue.getModelById(id);
		}
		return null;
	}

	public MAUploadModel getNextModel(){
		MAUploadModel model=null;
		// Checks the size first, so an empty queue returns null without consulting
		// isSomethingInQueue.
		if(modelQueue!=null && modelQueue.size()>0)
		{
			model=modelQueue.isSomethingInQueue();
		}
		return model;
	}


	public void init(Context context){
		MAUploadModelQManager.context = new SoftReference<>(context);
		// Replaces any existing queue, so models queued before init are lost.
		modelQueue = new MAUploadModelQ();
	}


	public void removeModelFromQueue(MAUploadModel modelObject){
		if(modelQueue != null)
		{
			modelQueue.remove(modelObject);
		}
	}


	/**
	 * Delegates to the listener created by the last successful addModelToQueue, and does nothing
	 * if none exists yet.
	 */
	public void processPickedModel(MAUploadModel model){

		if(uploadListener != null){
			uploadListener.processModel(model);
		}
	}

	public void removeAttachmentFromPickedModel(CustomGalleryItem customGalleryItem){

		if(uploadListener != null){
			uploadListener.removeAttachmentFromPickedModel(customGalleryItem);
		}
	}

	public void removeAttachmentFromPickedModel(MAUploadModel model){

		if(uploadListener != null){
			uploadListener.removeAttachmentFromPickedModel(model);
		}
	}

	/**
	 * Forwards the comment to the listener only when its attachments pass the upload gate; a null
	 * comment or a null or empty attachment list sends nothing.
	 */
	public void sendRequestForComment(Comment comment,String post){
		if(uploadListener != null && comment != null)
		{
			ArrayList<Attachment> attachmentArrayList = comment.attachments;
			if (attachmentArrayList != null && attachmentArrayList.size() > 0)
			{
				int attachmentSize = attachmentArrayList.size();

				boolean uploading = false;
				int uploadedCount = 0;

				int i = 0;
				// Scans attachments in order: status 1 sets uploading, status 2 clears it and
				// counts the attachment, and any other status clears it and stops the scan, so
				// uploading reflects only the last attachment examined.
				while (i < attachmentSize)
				{
					Attachment attachment = comment.attachments.get(i);
					if (attachment.status == 1){
						uploading = true;
					}
					else if (attachment.status == 2)
					{
						uploading = false;
						uploadedCount = uploadedCount + 1;
					}
					else
					{
						uploading = false;
						break;
					}
					i = i + 1;
				}

				// With uploading false, sending needs a queued model with this comment's id whose
				// isSendClicked is set, with every attachment at status 2; for example, statuses
				// [2,2] give uploadedCount 2 and pass, while [2,0] stops at index 1 with count 1
				// and returns.
				if (!uploading)
				{
					MAUploadModel model   = MAUploadModelQManager.getInstance().getModelById(comment.id);
					if (model == null || !model.isSendClicked || uploadedCount != attachmentSize){
						return;
					}
				}

				uploadListener.sendRequestForComment(comment,post);
			}
		}
	}

	/**
	 * Uses the same attachment gate as sendRequestForComment, ending in a reply request that also
	 * carries the parent comment.
	 */
	public void sendRequestForReplyComment(Comment comment,String post,Comment parentComment){

		if(uploadListener != null && comment != null)
		{
			ArrayList<Attachment> attachmentArrayList = comment.attachments;
			if (attachmentArrayList != null && attachmentArrayList.size() > 0)
			{
				int attachmentSize = attachmentArrayList.size();

				boolean uploading = false;
				int uploadedCount = 0;

				int i = 0;
				while (i < attachmentSize){
					Attachment attachment = comment.attachments.get(i);
					if (attachment.status == 1)
					{
						uploading = true;
					}
					else if (attachment.status == 2){

						uploading = false;
						uploadedCount = uploadedCount + 1;
					}
					else{
						uploading = false;
						break;
					}
					i++;
				}

				if (!uploading)
				{
					MAUploadModel model   = MAUploadModelQManager.getInstance().getModelById(comment.id);
					if (model == null || !model.isSendClicked || uploadedCount != attachmentSize){
						return;
					}
				}

				uploadListener.sendRequestForCommentReply(comment,post,parentComment);
			}
		}
	}

	/**
	 * Uses the same gate, keyed on the comment id, before asking the listener to add coworkers for
	 * the feed.
	 */
	public void sendRequestForAddCoworker(String post,Comment comment,Feed feed){
			if(uploadListener != null && comment != null)
			{
				ArrayList<Attachment> attachmentArrayList = comment.attachments;
				if (attachmentArrayList != null && attachmentArrayList.size() > 0)
				{
					int attachmentSize = attachmentArrayList.size();

					boolean uploading = false;
					int uploadedCount = 0;

					int i = 0;
					while (i < attachmentSize)
					{
						Attachment attachment = comment.attachments.get(i);
						if (attachment.status == 1)
						{
							uploading = true;
						}
						else if (attachment.status == 2){

							uploading = false;
							uploadedCount = uploadedCount + 1;
						}
						else {
							uploading = false;
							break;
						}
						i = i + 1;
					}

					if (uploading == false)
					{
						MAUploadModel model   = MAUploadModelQManager.getInstance().getModelById(comment.id);
						if (model == null || !model.isSendClicked || uploadedCount != attachmentSize)
						{
							return;
						}
					}

					uploadListener.sendRequestForAddCoworker(post,comment,feed);
				}
			}
	}

	/**
	 * Applies the same gate to the feed's attachments and the feed id; message and
	 * systemAnnouncements pass through unchanged.
	 */
	public void sendRequestForFeed(Feed feed,boolean message,boolean systemAnnouncements){
		if(uploadListener != null && feed != null)
		{
			ArrayList<Attachment> arrayList = feed.attachments;
			if (arrayList != null && arrayList.size() > 0)
			{
				int feedSize = arrayList.size();
				boolean uploading = false;
				int uploadedCount = 0;

				int i = 0;
				while (i < feedSize)
				{
					Attachment attachment = feed.attachments.get(i);
					if (attachment.status == 1)
					{
						uploading = true;
					}
					else if (attachment.status == 2)
					{
						uploading = false;
						uploadedCount = uploadedCount + 1;
					}
					else
					{
						uploading = false;
						break;
					}
					i = i + 1;
				}

				if (uploading == false)
				{
					MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(feed.id);
					if (model == null || model.isSendClicked == false || uploadedCount != feed.attachments.size())
					{
						return;
					}
				}
				uploadListener.sendRequestForFeed(feed, message, systemAnnouncements);
			}
		}
	}

	/**
	 * Applies the same gate to the task's attachments and the task id.
	 */
	public void sendRequestForTask(AdvancedTask task){
		if(uploadListener != null && task != null)
		{
			ArrayList<Attachment> arrayList = task.attachments;
			if (arrayList != null && arrayList.size() > 0)
			{
				int taskSize = arrayList.size();

				boolean uploading = false;
				int uploadedCount = 0;

				int i = 0;
				while (i < taskSize){
					Attachment attachment = task.attachments.get(i);
					if (attachment.status == 1){
						uploading = true;
					}
					else if (attachment.status == 2)
					{
						uploading = false;
						uploadedCount = uploadedCount + 1;
					}
					else{
						uploading = false;
						break;
					}
					i = i + 1;
				}

				if (!uploading){
					MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(task.id);
					if (model == null || !model.isSendClicked || uploadedCount != task.attachments.size()){
						return;
					}
				}
				uploadListener.sendRequestForTask(task);
			}
		}
	}
}
