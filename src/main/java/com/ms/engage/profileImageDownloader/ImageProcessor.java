/*
 * Loads remote profile images into ImageViews, keeping a disk copy named by a hash of the url and
 * a url-to-path table in memory and in SQLite. setImageToView shows a cached file at once;
 * otherwise it shows the placeholder, appends a Downloadable to the shared queue and starts the
 * worker thread if none is running. run takes the queue head one at a time and posts it to the
 * main thread, where an ImageLoadTask is started and tied to the view through a
 * TaskBitmapDrawable. The task reads the disk file or downloads and down-samples the image, and a
 * ProfileImageSaver thread writes the image to disk. onPostExecute then sets the view, removes the
 * queue head and clears currentDownload, so run can go on to the next request.
 */
package com.ms.engage.profileImageDownloader;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.text.CommonHelpers;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.RawHttpConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Hashtable;

public class ImageProcessor implements Runnable 
{
	/**
	 * Maps url to saved file path. It is static, so every ImageProcessor shares it, but each
	 * constructor replaces it with a new empty table.
	 */
	public static Hashtable<String, String> imageCache = new Hashtable<String, String>();
	/**
	 * Maps url to the view waiting for it, so a repeat call for the same url and view is ignored
	 * until that download ends or is dropped.
	 */
	private static Hashtable<String, ImageView> pendingViews = new Hashtable<String, ImageView>();
	private static long savedCount=0; 
	
	/**
	 * Static, and reset by each constructor like the tables above. The head stays in the queue
	 * while it is being handled, and is removed only when its task ends or the request is dropped.
	 */
	private static DownloadImageQueue downloadQueue = new DownloadImageQueue();
	
	private Thread workerThread;
	
	private boolean running;
 
	/**
	 * Guards currentDownload, running and the peek/remove steps on the queue, which are shared
	 * between the worker thread and the main thread.
	 */
	private Object lock = new Object();
	private ImageLoadTask loadTask = null;
	/**
	 * The queue head now being handled; null lets run start the next head.
	 */
	Downloadable currentDownload;
	/**
	 * Bound to the main looper, because views must be touched and AsyncTasks executed on the main
	 * thread.
	 */
	Handler handler;
	
	public ImageProcessor() 
	{
		imageCache = new Hashtable<String, String>();
	 	pendingViews = new Hashtable<String, ImageView>();
		lock = new Object();
		downloadQueue = new DownloadImageQueue();
		handler = new Handler(Looper.getMainLooper());
	}
	
	
	/**
	 * Replaces the database row for url with this path. Any exception is swallowed, so a failed
	 * write leaves only the in-memory cache entry, and the finally block closes the database even
	 * when addRecord throws.
	 */
	private void saveRecord(String path, String url)
	{
		SQLiteDatabase db = null;
		try
		{
			ProfileImageDBManager dbmanager = new ProfileImageDBManager(EngageApp.baseAppIntsance.get().getApplicationContext());
		    db = dbmanager.getWritableDatabase();
		    ProfileImageDB.addRecord(db, url, path);
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(db != null)
				db.close();
		}
	}
	
	/**
	 * Finds the task attached to a view through its TaskBitmapDrawable. Gives null if the view is
	 * null, shows some other drawable, or its weakly held task has been collected.
	 */
	private static ImageLoadTask taskFor(ImageView imageView) 
	{
        if (imageView != null) 
        {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskBitmapDrawable) 
            {
                final TaskBitmapDrawable taskBitmapDrawable = (TaskBitmapDrawable)drawable;
                return taskBitmapDrawable.getTask();
            }
        }

        return null;
    }
	
	/**
	 * Returns true when a new task may start for the view. For example, if the view's task is
	 * loading url A and url B is requested, A's task is cancelled and true is returned; if A is
	 * requested again, false is returned and the caller drops the request.
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) 
	{
	    ImageLoadTask task = taskFor(imageView);

	    if (task != null) 
	    {
	        String bitmapData = task.url;
	        if ((bitmapData != null) && (!bitmapData.equals(url))) 
	        {
	            task.cancel(true);
	        } else 
	        {
	            // The same work is already in progress, or its url is not known yet.
	            return false;
	        }
	    }
	    // No task associated with the ImageView, or an existing task was
	    // cancelled.
	    return true;
	}
	
	/**
	 * Thread that writes a decoded bitmap as a PNG into the profile folder and then records the
	 * url and path in imageCache and in the database.
	 */
	private class ProfileImageSaver extends Thread
	{
		String url;
		Context context;
		BitmapDrawable bitmap;
		@Override
		public void run()
		{
			String folder = context.getResources().getString(R.string.sdcard_profile_images_path);
			// The file name is the md5 of the url, so a url always maps to the same file, and
			// other code can test for it by name.
			String savedPath=folder+md5(url);
			File dir = new File(folder);
			
			if(!dir.exists())
				dir.mkdirs();
			File file=new File(savedPath);
			// An existing file is kept as it is; the cache and database are still updated for it
			// below.
			if(!file.exists())
			{
				Bitmap bitmapImage=bitmap.getBitmap();
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		        // PNG is lossless, so Bitmap.compress ignores the quality value 50.
		        bitmapImage.compress(Bitmap.CompressFormat.PNG, 50, baos);  
		        byte[] b = baos.toByteArray();
		        savedCount++;
		        
		        File file1=new File(savedPath);
				FileOutputStream fos = null;
				try 

					{ 
						file1.createNewFile(); 
						fos = new FileOutputStream(file1);
						// write to sdcard 
						fos.write(b); 
						fos.flush(); 
						fos.close();
					} 
					catch (IOException e)
					{ 
						e.printStackTrace(); 
						// A failed write deletes the partial file and returns before the cache and
						// database are touched, so no entry points at a broken file.
						file1.delete();
						return;
					}
					finally
					{
						try
						{
							if(fos!=null)
								fos.close();
						} 
						catch (IOException e) 
						{
						} 
					} 
			}
			// Done only after the file is complete, because setImageToView checks both the cache
			// and the file.
			if(imageCache != null && url != null)
				imageCache.put(url, savedPath);
			
			// save to DB
			saveRecord(savedPath, url);

		}
		
		public ProfileImageSaver(String url,BitmapDrawable bitmap,Context context, byte[] data)
		{
			this.url=url;
			this.context = context;
			this.bitmap = bitmap;
		}
		@Override
		protected void finalize()
		{
			context = null;
		}
		
	}
	
	/**
	 * AsyncTask whose params come in a fixed order from run: url, ModelDataHolder,
	 * ImageAvailableNotifier, placeholder drawable.
	 */
	private class ImageLoadTask extends AsyncTask 
	{
		private String url;
		private ModelDataHolder dataHolder;
		private ImageAvailableNotifier notifier;
		/**
		 * Weak, so a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewRef;
		   
		public ImageLoadTask(ImageView imageView)
		{
            imageViewRef = new WeakReference<ImageView>(imageView);
		}   
		
		@Override
		protected Object doInBackground(Object[] params)
		{
			Drawable drawable=null;
			try
			{
				// url is set here on the background thread. Until then it is null, which
				// cancelPotentialWork treats as the same work already in progress.
				url  =(String)params[0];
				if(url!=null)
				{
					dataHolder=(ModelDataHolder)params[1];
					notifier=(ImageAvailableNotifier)params[2];
					String filePath = md5(url);
					String folder = EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path);
					// A file already on disk is decoded directly and its path is saved again to
					// the database and cache, skipping the network.
					if(new File(folder+filePath).exists())
					{
						drawable=BitmapDrawable.createFromPath(EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path)+filePath);
						saveRecord(EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path)+filePath, url);
						if(imageCache != null)
							imageCache.put(url, EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path)+filePath);
					}
					else if(isCancelled())
					{
						// A cancelled task returns the placeholder instead of fetching.
						if(params[3] != null)
						{
							drawable =(Drawable)params[3];
						}
					}
					else
					{
			 			// The response stream is looked up under the key INPUTSTREAM. Without it,
			 			// null is returned, and onPostExecute leaves the view on its placeholder.
			 			Hashtable<String,Object> dataTable =  new RawHttpConnection().fetchData(url);

			 			if(dataTable.size() >0 && dataTable.containsKey("INPUTSTREAM"))
			 			{
			 				InputStream inputStream = (InputStream)dataTable.get("INPUTSTREAM");
			 				
			 				if(inputStream != null)
			 				{
								if(!isCancelled())
			 						return downloadAndDecode(inputStream,params[3]!=null ? (BitmapDrawable)params[3] : null);
								else
								{
									// Closing the stream releases it when the task is cancelled
									// mid-request.
									try
									{
										inputStream.close();
									}
									catch(IOException e)
									{
									}
									if(params[3] != null)
										drawable = (Drawable)params[3];
		 						}
	 						}
			 			}
					}
				}
			}
			catch(Throwable throwable)
			{
				// Any error, including a bad cast or a failed decode, falls back to the
				// placeholder in params[3].
				if(params[3] != null)
				{
					drawable =(Drawable)params[3];
				}
			}
			return drawable; 
		}
		   
		/**
		 * Reads the whole stream into memory in 4 KB chunks, then decodes it down-sampled. It
		 * returns the given placeholder on cancel or when decoding fails, and null on IOException.
		 * Saving to disk runs on a separate thread, so the drawable is returned without waiting
		 * for the write.
		 */
		private BitmapDrawable downloadAndDecode(InputStream inputStream,BitmapDrawable drawable)
		{   
		    BufferedInputStream bis = new BufferedInputStream(inputStream);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
		    byte[] buf = new byte[4096];
		    int bytesRead = -1;
			try {
				while ((bytesRead = bis.read(buf)) != -1)
				{
				    baos.write(buf, 0, bytesRead);
				}
				baos.flush();
				
				// Checked after reading, so a task cancelled during a slow download skips decoding
				// and saving.
				if(isCancelled())
				{
					return drawable;
				}
				byte[] data= baos.toByteArray();
				BitmapDrawable bitmap=decodeSampled(EngageApp.baseAppIntsance.get().getResources(), data);
				// BitmapFactory gives a null bitmap for data it cannot decode, and the
				// BitmapDrawable carries that null.
				if(bitmap.getBitmap() == null)
					return drawable;
				
				ProfileImageSaver imageSaver=new ProfileImageSaver(url, bitmap, EngageApp.baseAppIntsance.get().getApplicationContext(),null);
				imageSaver.start();
	
				return bitmap;
			}
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}		
			finally
			{
				try
				{
					baos.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				try
				{
					bis.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			return null;
		}
		
			
		@Override
		protected void onPostExecute(Object bitmap)
		{
			 // AsyncTask calls this Object form; it casts the result and forwards it to the
			 // Drawable overload.
			 onPostExecute((Drawable)bitmap);
		}
		
		/**
		 * Runs on the main thread. The view is changed only if it still carries this task, so a
		 * view reused for another url keeps that url's image. Removing the queue head and clearing
		 * currentDownload here is what lets run start the next request.
		 */
		protected void onPostExecute(Drawable bitmap)
		{
			if(isCancelled())
	        {
	        	bitmap = null; 
	        }
			
	        if(imageViewRef != null && bitmap != null) 
	        {
	            final ImageView imageView = imageViewRef.get();
	            final ImageLoadTask bitmapDownloaderTask = taskFor(imageView);
	            // Change bitmap only if this process is still associated with it
	            if (this == bitmapDownloaderTask)
	            {
	                if(imageView!=null)
	                {
	                	imageView.setImageDrawable(bitmap);
	                	if(notifier!=null)
	                		notifier.ImageAvailableFor(dataHolder, bitmap);
	                }
	            }
	        }
	        
			if(pendingViews!=null && url !=null)
			{
				// Dropping the pending entry lets the same url and view be requested again.
				pendingViews.remove(url);
			}
			synchronized (lock) 
			{
				downloadQueue.remove();
				currentDownload = null;
			}
		}
		
		
	}  
	
	/**
	 * Placeholder drawable that also records which task is filling the view, so taskFor and
	 * onPostExecute can tell whether the view still belongs to that task. The task is held weakly
	 * so the drawable does not keep a finished task alive.
	 */
	static class TaskBitmapDrawable extends BitmapDrawable 
	{
        private final WeakReference<ImageLoadTask> taskRef;

        public TaskBitmapDrawable(Resources res, Bitmap bitmap, ImageLoadTask bitmapDownloaderTask) 
        {
            super(res, bitmap);
            taskRef = new WeakReference<ImageLoadTask>(bitmapDownloaderTask);
        }

        public ImageLoadTask getTask()
        {
            return taskRef.get();
        } 
	} 
	
    /**
     * Builds the file name for a url by writing its MD5 digest bytes in hex; the url bytes come
     * from the platform default charset.
     */
    protected String md5(String oriPath) 
    {
		try 
		{
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(oriPath.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer md5 = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) 
			{
				md5.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			return md5.toString();
		} 
		catch (Exception e) 
		{
			return CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
		}
	}

	/**
	 * Worker loop. Each head is handed to the main thread once. While currentDownload still
	 * matches the head's url, the loop sleeps 300 ms and checks again, because the head leaves the
	 * queue only when its task ends. When the queue is empty, the loop checks again under the lock
	 * before clearing running, so a request added at that moment still gets a worker.
	 */
	@Override
	public void run()
	{
		running = true;
		while(running)
		{
			Downloadable request;
			synchronized (lock)
			{
				request=((Downloadable)downloadQueue.peek());
			}
			if(request!=null)
			{
				Downloadable current;
				synchronized (lock) 
				{
					current = currentDownload;
				}
				// A current request with a null url also counts as still in progress.
				if(current != null && (current.url == null || current.url.equals(request.url)))
				{
					// The request at the head of the queue is still being handled
					try
					{
						Thread.sleep(300);
					}
					catch(Exception e)
					{
					}
					continue;
				}
				synchronized (lock) 
				{
					currentDownload = request;
				}
				// Posted to the main thread because the work touches the view and starts an
				// AsyncTask.
				ImageProcessor.this.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						boolean proceed = cancelPotentialWork(request.url,request.imageView);
						if(proceed)
						{	
							loadTask=new ImageLoadTask(request.imageView);
							// Wrapping the placeholder with the task lets the view itself record
							// its current task. request.drawable must be a BitmapDrawable here, or
							// the cast throws.
							TaskBitmapDrawable taskBitmapDrawable=new TaskBitmapDrawable(EngageApp.baseAppIntsance.get().getResources(),((BitmapDrawable )request.drawable).getBitmap(), loadTask);
							if(request!=null && request.imageView!=null)
							{
								request.imageView.setImageDrawable(taskBitmapDrawable);
								loadTask.execute(request.url,request.dataHolder,request.notifier,request.drawable);
							}
							else
							{
								// With no view there is nothing to fill, so the request is dropped
								// and the queue head is released, as in the other dropped case.
								if(request!=null)
								{
									pendingViews.remove(request.url);
								}
								synchronized (lock) 
								{
									downloadQueue.remove();
									currentDownload = null;
								}
							}
						}
						else
						{
							// The view already has a task for this url, so the request is dropped
							// and the queue head moves on.
							pendingViews.remove(request.url);
							synchronized (lock) 
							{
								downloadQueue.remove();
								currentDownload = null;
							}
						}
					}
				});
			}
			else
			{
				synchronized (lock) 
				{
					// Checked again under the lock, because setImageToView may have added a
					// request since the unlocked peek.
					if(downloadQueue.peek() != null)
						continue;
					currentDownload = null;
					running = false;
				}
				break;
			}
		}	
	}
	
	public Drawable setImageToView(ImageView imageView,String url,Context context, Drawable mydefault)
	{
		return setImageToView(imageView, url, context, mydefault,"", null, null);
	}
	
	/**
	 * Main-thread entry point. Checks run in this order: an empty url gets the placeholder; a
	 * cached url whose file exists is decoded and shown at once; otherwise the request is queued,
	 * unless the same view is already waiting for that url. Returns the placeholder only for an
	 * empty url, and null in every other case.
	 */
	public Drawable setImageToView(ImageView imageView,String url,Context context, Drawable mydefault,String otherInfo,ModelDataHolder dataHolder,ImageAvailableNotifier notifier)
	{
		CommonHelpers.logDConcatTwo("setImageToView() : url ",url,"ImageProcessor");
		
		if(pendingViews == null)
			pendingViews = new Hashtable<String, ImageView>();
		
		if(url == null || url.trim().length() == 0)
		{
			imageView.setImageDrawable(mydefault);
			return mydefault;
		}
		
		if(imageCache!=null && imageCache.containsKey(url))
		{
			String name = imageCache.get(url);
			String folder = EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path);
			// The file is tested by its md5 name but decoded from the cached path. Both name the
			// same file when the path came from ProfileImageSaver or ImageLoadTask.
			if(new File(folder+md5(url)).exists())
			{	
				Drawable bmp = null;
				try
				{
					bmp = Drawable.createFromPath(name);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
				
				if (bmp != null)
			  	{
					imageView.setImageDrawable(bmp);
					if(notifier!=null)
						notifier.ImageAvailableFor(dataHolder, bmp);
			  	}
				// A file that fails to decode leaves the view unchanged and is not downloaded
				// again.
				return null;
			}
			else
			{
				// The cached file is gone, so the url is fetched again like an uncached one.
				if(pendingViews != null && pendingViews.containsKey(url) && pendingViews.get(url) == imageView)
				{
					return null;
				}
				Downloadable  request = new Downloadable(url);
				request.imageView = imageView;
				request.dataHolder =dataHolder;
				request.notifier = notifier;
				request.drawable = mydefault;
				
				request.imageView.setImageDrawable(mydefault);
				
				downloadQueue.add(request);
				
				if(pendingViews != null)
					pendingViews.put(url, imageView);
				
				// Only one worker runs at a time: if running is already set, the existing loop
				// will reach the new request.
				synchronized (lock)
				{
					if(running)
						return null;
					running = true;
				}
				
				workerThread = new Thread(this);
				workerThread.start();
				
				return null;
			}
		}
		// A different view asking for the same url is still queued, and it replaces the earlier
		// view in pendingViews.
		if(pendingViews != null && pendingViews.containsKey(url) && pendingViews.get(url) == imageView)
		{
			return null;
		}
		Downloadable request = new Downloadable(url);
		request.imageView = imageView;
		request.dataHolder = dataHolder;
		request.notifier = notifier;
		request.drawable = mydefault;
			
		request.imageView.setImageDrawable(mydefault);
		
		downloadQueue.add(request);
		
		if(pendingViews != null)
			pendingViews.put(url, imageView);
		
		synchronized (lock)
		{
			if(running)
				return null;
			running = true;
		}
		
		workerThread = new Thread(this);
		workerThread.start();
		
		 return null;
	
	}
	
	/**
	 * Empties the queue, interrupts the worker's sleep and cancels the most recently started task,
	 * since loadTask holds only that one. Clearing running makes the loop exit at its next check.
	 */
	public void stopDownloading()
	{
		synchronized (lock) 
		{
			currentDownload = null;
		}
		running=false;
		if(downloadQueue != null)
			downloadQueue.clear();
		if(this.workerThread!=null)
			this.workerThread.interrupt();
		if(loadTask!=null && !loadTask.isCancelled())
			loadTask.cancel(true);
	}

	/**
	 * Stops the downloads and forgets the saved paths and the views waiting for an image.
	 */
	public void clear()
	{
		stopDownloading();
		// Only the in-memory tables are emptied; the saved files and database rows stay.
		if(imageCache != null)
			imageCache.clear();
		if(pendingViews != null)
			pendingViews.clear();
	}
	/**
	 * Decodes in two passes: first only the size, then with inSampleSize set to the largest power
	 * of two that keeps both halves above 150 px. For example, for 1200×800 the halves are 600 and
	 * 400. Size 1 passes, giving 2; 300 and 200 pass, giving 4; then 150 is not above 150, so the
	 * loop stops and the image decodes at about 300×200.
	 */
	private BitmapDrawable decodeSampled(Resources res, byte[] data) 
	{
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(data, 0, data.length, options);

	    // Calculate inSampleSize
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int reqHeight = 150;
	    int reqWidth = 150;
	    int inSampleSize = 1;
		    
		// Images no larger than 150×150 are decoded at full size.
		if (height > reqHeight || width > reqWidth) 
		{
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
	        {
	            inSampleSize *= 2;
	        }
		}

	    options.inSampleSize = inSampleSize;

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    BitmapDrawable drawable = new BitmapDrawable(res,BitmapFactory.decodeByteArray(data, 0, data.length, options));
	    return drawable;
	}
	
}
