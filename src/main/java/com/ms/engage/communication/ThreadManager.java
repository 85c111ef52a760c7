/*
 * Runs network transfers and profile-image loads on one fixed pool of ten threads and passes each
 * task's state changes to the main thread. Callers get a ThreadTask from startThread or
 * startDownload. Both reuse recycled tasks from a queue, refuse work when too few pool threads are
 * free, and add the task to a weak running set. Transfer tasks built by startThread are not
 * submitted there; executeCurrentThread or one of the execute...AsyncTask methods does that.
 * Workers report through handleState, which may queue a decode pass or cache downloaded bytes,
 * then posts the state to a main-looper Handler. That handler sets the ThreadModel status, calls
 * the upload, download or generic listeners, drops finished models from TransactionQManager and
 * recycles the task.
 */
package com.ms.engage.communication;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.model.VaultModel;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RoundedPhotoView;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ms.imfusion.model.MModel;

/**
 * Callers reach the shared instance through getInstance. Many methods go through sInstance rather
 * than this, so they act on whatever instance the static field holds when they are called.
 */
public class ThreadManager {

	/**
	 * Unit for the keep-alive value of 1 passed to the pool. Because the core and maximum sizes
	 * are equal, the pool does not time out core threads by default.
	 */
	private
	static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;


	// cache of downloaded image bytes keyed by URL, limited by total byte count
    private final LruCache<URL, byte[]> byteArrayCache = new LruCache<URL, byte[]>(4194304){

		// Each entry is weighed by its byte length, so the 4194304 limit caps the cache at 4 MiB
		// of image data. When a put goes over that limit, least recently used URLs are evicted.
		@Override
		protected int sizeOf(URL key, byte[] value) {
			return value.length;
		}
    };

	/**
	 * Number of uploads counted as in flight. startThread raises it up to 5 for request type 32,
	 * handleUploadResult lowers it and clamps it at zero, and cancelAll resets it to 0.
	 */
	private int activeUploadCount = 0;
    /**
     * This queue is unbounded, so execute on the pool queues work instead of rejecting it while
     * the pool is running. The pool's free-thread checks only count active threads, not what is
     * waiting here.
     */
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    // This queue keeps ThreadTask instances for reuse
    private final Queue<ThreadTask> taskQueue = new LinkedBlockingQueue<ThreadTask>();

    // Tasks handed out by startDownload and startThread until they are recycled, so cancelAll can
    // reach the running ones
    private final Set<ThreadTask> runningTasks = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ThreadTask, Boolean>()));

    // This is where the runnables are executed
    private final ThreadPoolExecutor threadPool;

    static
    {
        Runtime.getRuntime().availableProcessors();
    }

    /**
     * Created lazily by getInstance and cleared by resetThreadManager. The next getInstance after
     * a reset builds a new manager with its own pool and caches.
     */
    protected static ThreadManager sInstance = null;

    // Delivers task state changes on the main thread
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper for each state posted by handleState, with the state as what and
        // the task as obj. Transfer states 0 (failed), 2 (completed), 3 (canceled) and, with a
        // transaction, 4 (file opened) reach recycleTask at the end. Progress states return early
        // and leave the task unrecycled, because a final state is still to come.
        @Override
        public void handleMessage(Message inputMessage) {

            // the ThreadTask whose state changed
            ThreadTask task = (ThreadTask) inputMessage.obj;

            // A task with no photo view but with a ThreadModel is a transfer or model job. Every
            // other task is treated as a profile-image load.
            if(task.getPhotoView() == null && task.threadModel != null){

                Transaction transaction = task.threadModel.getTransaction();
                MModel mModel  = task.threadModel.getMModel();

                // Request type 32 is cast to UploadTransaction and type 284 to
                // DownloadTransaction, so those casts hold only if the creator of the transaction
                // used the matching class.
                switch (inputMessage.what) {

                    // States 5, 7, 6 and 1 only log, or set the status to PROCESSING in state 1.
                    // They return before recycleTask, so the task keeps its model and is not
                    // reused yet.
                    case 5 :
                        Log.d("", "------------ Decoding Started!!! ----------" + task.threadModel);
                        return;

                    case 7 : {
                        Log.d("", "------------ Decoding Completed!!! ----------" + task.threadModel);
                    }
                    return;

                    case 6 :{
                        Log.d("", "------------ Decoding Failed!!! ----------" + task.threadModel);
                        return;
                    }
                    case 1 :
                        Log.d("", "set threadModel " + task.threadModel + " status processing");
                        task.threadModel.status = ThreadModel.PROCESSING;
                        return;

                    // Marks the model SUCCESS before any listener runs, so a listener that reads
                    // the status sees the final value.
                    case 2 :{
                        Log.d("", "------------ Completed!!! ----------" + task.threadModel);
                        Log.d("", "set threadModel " + task.threadModel + " status success");
                        task.threadModel.status = ThreadModel.SUCCESS;

                        if(transaction != null) {

                            if (transaction.requestType == 32) {
                                ThreadManager.this.handleUploadResult((UploadTransaction) transaction, task, inputMessage.what);
                            } else if (transaction.requestType == 284) {
                                DownloadTransaction downloadTransaction = (DownloadTransaction) transaction;
                                ThreadManager.this.handleDownloadResult(downloadTransaction, task);
                            } else {

                                // Generic transactions give their listener the whole transaction
                                // and then leave the transaction queue. A transaction without a
                                // listener is still removed from that queue.
                                if (transaction.listener != null) {

                                    if (transaction.requestType == 251) {
                                        Log.e("log", transaction.toString());
                                    }

                                    // Adds the transaction text to Crashlytics logs. Any exception
                                    // from Crashlytics is swallowed so that the listener call
                                    // below still happens.
                                    try {
                                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                        if (crashlytics != null) {
                                            crashlytics.log(transaction.toString());
                                        }
                                    } catch (Exception e) {
                                    }
                                    transaction.listener.gotResponse(transaction);
                                    TransactionQManager.getInstance().remove(task.threadModel);
                                } else
                                    TransactionQManager.getInstance().remove(task.threadModel);
                            }

                            // Breaking, rather than returning, lets control fall through to
                            // recycleTask after the switch.
                            break;

                        }else if(mModel != null) {
                            TransactionQManager.getInstance().remove(task.threadModel);
                        }
                        break;
                    }

                    // Handled like completion, apart from the FAILURE status and the extra
                    // Crashlytics logging. Upload and download results get the failure state
                    // through their own handlers.
                    case 0 : {
                        Log.d("", "------------ Failed!!! ----------" + task.threadModel);
                        Log.d("", "set threadModel " + task.threadModel + " status failure");
                        task.threadModel.status = ThreadModel.FAILURE;

                        if(transaction != null) {

                            if (transaction.requestType == 32) {
                                ThreadManager.this.handleUploadResult((UploadTransaction) transaction, task, inputMessage.what);
                            } else if (transaction.requestType == 284) {
                                DownloadTransaction downloadTransaction = (DownloadTransaction) transaction;
                                ThreadManager.this.handleDownloadResult(downloadTransaction, task);
                            } else {

                                if (transaction.listener != null){
                                    transaction.listener.gotResponse(transaction);
                                    TransactionQManager.getInstance().remove(task.threadModel);
                                }else
                                    TransactionQManager.getInstance().remove(task.threadModel);
                            }

                            break;

                        }else if(mModel != null) {
                            TransactionQManager.getInstance().remove(task.threadModel);
                        }

                        break;
                    }
                    // Cancellation sets the CANCEL status and follows the same routing as failure.
                    // Listeners tell the cases apart from the status or, for uploads, from the
                    // state argument.
                    case 3 : {


                        Log.d("", "------------ Canceled!!! ----------" + task.threadModel);
                        Log.d("", "set threadModel " + task.threadModel + " status cancel");
                        task.threadModel.status = ThreadModel.CANCEL;

                        if(transaction != null) {

                            if (transaction.requestType == 32) {
                                ThreadManager.this.handleUploadResult((UploadTransaction) transaction, task, inputMessage.what);
                            }else if (transaction.requestType == 284) {
                                DownloadTransaction downloadTransaction = (DownloadTransaction) transaction;
                                ThreadManager.this.handleDownloadResult(downloadTransaction, task);
                            } else {

                                if (transaction.listener != null){
                                    transaction.listener.gotResponse(transaction);
                                    TransactionQManager.getInstance().remove(task.threadModel);
                                }else
                                    TransactionQManager.getInstance().remove(task.threadModel);
                            }

                            break;

                        }else if(mModel != null) {
                            TransactionQManager.getInstance().remove(task.threadModel);
                        }

                        break;
                    }

                    // Opening a file leaves the status unchanged and only forwards download
                    // results. Without a transaction the task returns unrecycled.
                    case 4 : {
                        Log.d("", "------------ File Opened!!! ----------"+task.threadModel);
                        Log.d("", "set threadModel " + task.threadModel + " status file open");

                        if (transaction != null) {

                            if (transaction.requestType == 284) {
                                DownloadTransaction downloadTransaction = (DownloadTransaction) transaction;
                                ThreadManager.this.handleDownloadResult(downloadTransaction, task);
                            }

                            break;

                        } else
                            return;
                    }

                    // Unknown states go to the base Handler and leave the task unrecycled.
                    default:
                        super.handleMessage(inputMessage);
                        return;
                }
            }
            else {
                // The view is read again, so a task without a view and without a ThreadModel also
                // stops here without being recycled.
                RoundedPhotoView photoView = task.getPhotoView();
                if (photoView == null) {
                    return;
                }

                URL taskLocation = photoView.getLocation();
                // only a task for the URL the view still shows is handled
                if (task.getImageURL() != taskLocation) {
                    return;
                }

                // Started and completed states only log and return, because completion already
                // triggered the decode pass in handleState. Decode-started also just logs. Failed
                // states break so the task is removed and recycled.
                switch (inputMessage.what) {

                    case 0:
                        Log.d("", "download thread failed!!");
                        break;

                    case 1:
                        Log.d("", "download thread started!!");
                        return;

                    case 2:
                        Log.d("", "download thread completed!!");
                        return;

                    case 6: {
                        Log.d("", "decode thread failed!!");
                        break;
                    }
                    case 5:
                        Log.d("", "decode thread started!!");
                        return;
                    case 7: {
                        Log.d("", "decode thread completed!!");

                        // Wraps the decoded bitmap with the application's resources so the
                        // drawable gets the device's display density.
                        BitmapDrawable bitmapDrawable = null;
                        Resources res = EngageApp.baseAppIntsance.get().getResources();

                        bitmapDrawable = new BitmapDrawable(res, task.getImage());
                        String savePath = saveProfileImage(photoView, bitmapDrawable);
                        // The notifier is called twice, first with the drawable and then with the
                        // path the image was saved to.
                        if (task.getImageNotifier() != null) {
                            task.getImageNotifier().ImageAvailableFor(task.getModelDataHolder(), bitmapDrawable);
                            task.getImageNotifier().ImageAvailableFor(task.getModelDataHolder(), savePath);
                        }

                    }
                    break;


                    default:
                        // Otherwise, calls the super method
                        super.handleMessage(inputMessage);
                        return;
                }
                // Every final state of an image load reaches this point: failures 0 and 6 and
                // decode completion 7.
                TransactionQManager.getInstance().remove(task.threadModel);
            }
            // Shared tail for all final states of both task kinds. It runs only after the
            // listeners and queue removals above.
            recycleTask(task);
        }
    };

    /**
     * Writes the drawable under the profile-images folder, which comes from a string resource,
     * with the image URL as the name source. When RoundedPhotoView's image cache exists, it also
     * maps the URL string to the saved path. Returns that path so the caller can notify with it.
     */
    private String saveProfileImage(RoundedPhotoView photoView, BitmapDrawable bitmapDrawable){
        String photoLocation = photoView.getLocation().toString();

        String  savePath = FileUtility.storeFileToSD(EngageApp.baseAppIntsance.get().getApplicationContext().getResources().getString(R.string.sdcard_profile_images_path), photoLocation, bitmapDrawable);
        if(RoundedPhotoView.imageCache  != null){
            if(photoLocation != null) {
                RoundedPhotoView.imageCache.put(photoLocation, savePath);
            }
        }
        return savePath;
    }

    /**
     * Called on the main thread for final upload states. The decrement happens before the listener
     * check, so each finished upload frees a slot even if nobody listens. The clamp keeps the
     * count from going below zero after cancelAll has reset it. Only the first entry of the
     * response map is used, and the request key is an empty string when the map is empty.
     */
    private void handleUploadResult(UploadTransaction uploadtransaction, ThreadTask task, int state){

        activeUploadCount--;
        if (activeUploadCount < 0)
            activeUploadCount = 0;

        if (uploadtransaction != null && uploadtransaction.fileUploadListener != null) {
            HashMap<String, Object> response = uploadtransaction.mResponse.response;
            String requestKey = "";
            if (response.keySet().iterator().hasNext())
                requestKey = response.keySet().iterator().next();

            // Message uploads pass the state number as text, for example "2" on success, instead
            // of the response key.
            if (uploadtransaction.extraInfo != null && uploadtransaction.extraInfo instanceof EngageMMessage) {
                EngageMMessage engageMMessage = null;
                if (response.values().iterator().hasNext())
                    engageMMessage = (EngageMMessage) response.values().iterator().next();

                uploadtransaction.fileUploadListener.onUploadFileHandled(engageMMessage, state + "");
            } else if (uploadtransaction.extraInfo != null && uploadtransaction.extraInfo instanceof CustomGalleryItem) {
                CustomGalleryItem customGalleryItem = null;
                if (response.values().iterator().hasNext())
                    customGalleryItem = (CustomGalleryItem) response.values().iterator().next();

                TransactionQManager.getInstance().remove(task.threadModel);
                uploadtransaction.fileUploadListener.onUploadFileHandled(customGalleryItem, requestKey);
                return;
            } else {
                Hashtable<String, String> cacheTable = null;
                if (response.values().iterator().hasNext())
                    cacheTable = (Hashtable<String, String>) response.values().iterator().next();

                // The outcome callbacks follow the handler's state: 2 success, 3 cancel, 0
                // failure. onUploadFileHandled and the global upload listener then get the cached
                // table for every state.
                if (state == 2) {
                    uploadtransaction.fileUploadListener.OnUploadSuccess(state);
                } else if (state == 3) {
                    uploadtransaction.fileUploadListener.OnUploadCancel();
                } else if (state == 0) {
                    uploadtransaction.fileUploadListener.OnUploadFailure("");
                }
                uploadtransaction.fileUploadListener.onUploadFileHandled(cacheTable, requestKey);
                if (Cache.fileUploadStatusListener != null) {
                    Cache.fileUploadStatusListener.isUploadDone(cacheTable, requestKey);
                }
            }
            TransactionQManager.getInstance().remove(task.threadModel);
        }
    }

    /**
     * Routes a finished download by the type of extraInfo. The first key of the response map is
     * treated as a numeric status, so a key that is not a number makes parseInt throw. Downloads
     * with any other extraInfo type, or with no listener, return without leaving the transaction
     * queue.
     */
    private void handleDownloadResult(DownloadTransaction downloadTransaction, ThreadTask task){

        if (downloadTransaction != null && downloadTransaction.fileDownloadListener != null) {
            HashMap<String, Object> response = downloadTransaction.mResponse.response;

            String requestKey = null;
            if (response.keySet().iterator().hasNext())
                requestKey = response.keySet().iterator().next();

            Context mContext = EngageApp.baseAppIntsance.get().getApplicationContext();
            // Message attachments get one onFileHandled call. For example, key "3" with a
            // non-empty error string shows that error as a toast and reports key "-1" instead of
            // "3".
            if (downloadTransaction.extraInfo != null && downloadTransaction.extraInfo instanceof Object[]) {
                int status = -1;
                if (requestKey != null && !requestKey.isEmpty()) {
                    status = Integer.parseInt(requestKey);
                }

                if (status == 3 && !requestKey.equals("1406")
                        && downloadTransaction.mResponse.isError && downloadTransaction.mResponse.errorString != null
                        && !downloadTransaction.mResponse.errorString.isEmpty()) {

                    MAToast.makeText(mContext, downloadTransaction.mResponse.errorString, Toast.LENGTH_SHORT);
                    requestKey="-1";
                    downloadTransaction.fileDownloadListener.onFileHandled(downloadTransaction.extraInfo, requestKey);
                } else {
                    downloadTransaction.fileDownloadListener.onFileHandled(downloadTransaction.extraInfo, requestKey);
                }

            } else if (downloadTransaction.extraInfo != null && (downloadTransaction.extraInfo instanceof MFile|| downloadTransaction.extraInfo instanceof VaultModel)) {

                // A vault item's file is looked up in the documents cache by its id. Any other
                // file comes from the first response value, and stays null when the response is
                // empty.
                MFile mFile = null;
                Collection<Object> files = response.values();
                if(downloadTransaction.extraInfo instanceof VaultModel) {
                    VaultModel vaultModel = (VaultModel) downloadTransaction.extraInfo;
                    mFile = (MFile) DocsCache.masterDocsList.get(vaultModel.getId());
                }else{
                    if (files.iterator().hasNext())
                        mFile = (MFile) files.iterator().next();
                }

                downloadTransaction.fileDownloadListener.onFileHandled(mFile, requestKey);

                int status = -1;
                if (requestKey != null && !requestKey.isEmpty()) {
                    status = Integer.parseInt(requestKey);
                }

                // Indexes 0 and 3 are read without a length check, so the request flags must hold
                // at least four entries. Index 5, the keep-on-phone flag, is read only when six or
                // more are present.
                boolean[] mBooleanValues = downloadTransaction.requestBooleanParam;
                boolean isView = mBooleanValues[0];
                boolean view_with_user_password =  mBooleanValues[3];

                boolean isDownloadInPhone = false;
                if(mBooleanValues.length >= 6){
                    isDownloadInPhone = mBooleanValues[5];
                }

                // Status 2 is success. Statuses 1, 3, 1003 and anything above 1003 are failures, 4
                // and 5 are cancels, and any other value, including -1 for a missing key, only
                // gets onFileHandled.
                if (status == 2) {
                    downloadTransaction.fileDownloadListener.OnDownloadSuccess();
                    if (!isView ) {
                        showDownloadMessage(true, view_with_user_password, mFile, isDownloadInPhone);
                    }

                } else if (status == 3 || status == 1 || status == 1003 || status > 1003) {
                    downloadTransaction.fileDownloadListener.OnDownloadFailure(requestKey);

                    // error 1406 gets its own message
                    if (!requestKey.equals("1406")) {
                        if (downloadTransaction.mResponse.isError && downloadTransaction.mResponse.errorString != null
                                && !downloadTransaction.mResponse.errorString.isEmpty()) {

                            MAToast.makeText(mContext, downloadTransaction.mResponse.errorString, Toast.LENGTH_SHORT);
                        } else {
                            showDownloadMessage(false, false, mFile, false);
                        }
                    }else if(requestKey.equalsIgnoreCase("1406")){
                        // Key 1406 builds a message from the file_view_error text, then "view" or
                        // "download", then the file name, and shows it only while the network is
                        // available.
                        if(EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null && Utility.isNetworkAvailable(mContext)){
                            StringBuilder notificationtext = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(mContext,R.string.file_view_error,notificationtext,(" "));
                            notificationtext.append(isView?"view":"download").append(" ").append(mFile != null ? "" + mFile.name : ".");
                            MAToast.makeText(mContext,notificationtext.toString(), Toast.LENGTH_SHORT);
                        }
                    }
                } else if (status == 4 || status == 5) {
                    downloadTransaction.fileDownloadListener.OnDownloadCancel();
                }
            } else {
                return;
            }
            // Reached by both the message-attachment and file branches once their callbacks are
            // done.
            TransactionQManager.getInstance().remove(task.threadModel);
        }

    }

    /**
     * Shows a toast only while the application reference is alive. A successful view saved with a
     * user password uses the saved text, other successes use the downloaded text, and a file name
     * of null becomes "File". Success is silent for downloads kept in the phone, and failure is
     * silent when the network is down.
     */
    private void showDownloadMessage(boolean isSuccess, boolean view_with_user_password, MFile mFile, boolean isDownloadInPhone){
        SoftReference<EngageApp> appReference = EngageApp.baseAppIntsance;
        if (appReference != null && appReference.get() != null) {
            Context mContext = EngageApp.baseAppIntsance.get().getApplicationContext();
            String message;
            if (isSuccess) {
                // no message for a download kept in the phone
                if (isDownloadInPhone) {
                    return;
                }
                StringBuilder messageText = new StringBuilder();
                messageText.append(mFile != null ? mFile.name : "File");
                messageText.append(" ");
                int messageId = view_with_user_password ? R.string.doc_saved_successfully : R.string.doc_downloaded_successfully;
                message = CommonHelpers.appendContextStringAndBuild(mContext, messageId, messageText);
            } else {
                if (!Utility.isNetworkAvailable(mContext)) {
                    return;
                }
                message = mContext.getString(R.string.error_downloading) + (mFile != null ? ": " + mFile.name : ".");
            }
            MAToast.makeText(mContext, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Creates the instance on first use and after resetThreadManager.
     */
    public static ThreadManager getInstance() {
        if(sInstance == null)
            sInstance = new ThreadManager();
        return sInstance;

    }


    /**
     * Ten fixed threads take work from the unbounded workQueue. The start checks in startThread
     * and startDownload compare free threads against 2, so at most eight threads take on ordinary
     * work while two are kept free.
     */
    protected ThreadManager()
    {

        // Creates a pool of 10 threads for the work queue
        threadPool = new ThreadPoolExecutor(10, 10, 1L,
                KEEP_ALIVE_TIME_UNIT, workQueue);

    }

    /**
     * Removes the task from the running set before releasing its resources and offering it for
     * reuse. This keeps cancelAll from seeing a task that is back in the reuse queue.
     */
    void recycleTask(ThreadTask task){
        runningTasks.remove(task);
        task.releaseResources();
        taskQueue.offer(task);

    }

    /**
     * Interrupts the worker threads of the running tasks
     */
    public void cancelAll()
    {
        // Running tasks are never in the reuse queue, so the tasks not yet recycled are walked.
        ThreadTask[] tasks = sInstance.runningTasks.toArray(new ThreadTask[0]);
        // Works on a snapshot, so tasks that start or finish during the loop do not disturb it.
        // Null entries are skipped below.
        int len = tasks.length;

    /*
     * Locks on the singleton so that other processes aren't
     * mutating Threads while they are interrupted.
     */
        synchronized(sInstance)
        {
            for (int i = 0; i < len; i += 1)
            {
                ThreadTask task = tasks[i];

                if(task == null){
                    continue;
                }

                Thread downloadWorkerThread = task.getCurrentThread();
                if (downloadWorkerThread != null) {
                    downloadWorkerThread.interrupt();
                }
            }
        }

    // Resets the upload count here because interrupted uploads may never reach handleUploadResult
    // to decrement it.
    activeUploadCount = 0;

    }


    /**
     * Asks the task to cancel its own download, which startThread uses to make room for other
     * requests. A null task is ignored.
     */
    public void cancelDownloadThread(final ThreadTask downloadTask){
        if(downloadTask != null) {
            downloadTask.cancelDownload(downloadTask);
        }
    }

    /**
     * Upload counterpart of cancelDownloadThread. A null task is ignored.
     */
    public void cancelUploadThread(final ThreadTask uploadTask){
        if(uploadTask != null) {
            uploadTask.cancelUpload(uploadTask);
        }
    }

    /**
     * Stops a Thread from running
     *
     */
    public void removeDownload(ThreadTask downloadTask, URL fileAddress)
    {

        // If the Thread to remove is valid
        if ((downloadTask != null) && ( downloadTask.getImageURL().equals(fileAddress)))
        {

            // Locks on the singleton to ensure that other processes aren't mutating Threads.
            synchronized (sInstance)
            {

                // Gets the Thread that the downloader task is running on
                Thread thread = downloadTask.getCurrentThread();

                // If the Thread exists
                if (null != thread)
                {

                    // Interrupts the Thread
                    thread.interrupt();
                }
            }
            /*
       	 * Removes the download Runnable from the ThreadPool. If the Runnable
       	 * is still queued, it will never be run.
       	 *
       	 * If the Thread has already started, this call has no effect. For
       	 * that case, see the preceding section that interrupts the Thread.
       	 */
            sInstance.threadPool.remove(downloadTask.getProfileRunnable());
        }
    }

    /**
     * Attaches a progress view to the task's download job. It does nothing when the task or its
     * download job is missing.
     */
    public void setDownloadProgressView(ThreadTask threadTask, View progressView){

        if(threadTask != null && threadTask.getDownloadFile() != null) {
            threadTask.getDownloadFile().setView(progressView);
        }
    }

    /**
     * Runs the task's download job on the shared pool. The pool's free-thread check is not applied
     * here, so callers go through startThread first.
     */
    public void executeDownloadAsyncTask(ThreadTask taskInstance){

        if(taskInstance.getDownloadFile() != null) {
            Log.d("", "executeDownloadAsyncTask() mUploadThreadPool: " + sInstance.threadPool);
            Log.d("", "executeDownloadAsyncTask() threadTask.getCurrentDownloadAsync(): " + taskInstance.getDownloadFile());
            // This is where we take this object to a thread.
            taskInstance.getDownloadFile().executeAsyncTask(sInstance.threadPool);
        }
    }

    /**
     * Submits the runnable built by startThread's createRunnable. The task must have come from
     * startThread, and the pool must not have been shut down, or execute rejects the runnable.
     */
    public void executeCurrentThread(ThreadTask taskInstance){

        Log.d("", "executeCurrentThread() mUploadThreadPool: "+sInstance.threadPool);
        Log.d("", "executeCurrentThread() threadTask.getCurrentRunnable(): "+taskInstance.getRunnable());
        sInstance.threadPool.execute(taskInstance.getRunnable());
    }

    /**
     * Upload counterpart of setDownloadProgressView. It does nothing when the task or its upload
     * job is missing.
     */
    public void setProgressView(ThreadTask threadTask, View progressView){

        if(threadTask != null && threadTask.getUploadFile() != null) {
            threadTask.getUploadFile().setView(progressView);
        }
    }
    /**
     * Runs the task's upload job on the shared pool, and does nothing when the task has no upload
     * job.
     */
    public void executeUploadAsyncTask(ThreadTask taskInstance){

        if(taskInstance.getUploadFile() != null) {
            Log.d("", "executeCurrentAsyncTask() mUploadThreadPool: " + sInstance.threadPool);
            Log.d("", "executeCurrentAsyncTask() threadTask.getCurrentUploadAsync(): " + taskInstance.getUploadFile());
            // This is where we take this object to a thread.
            taskInstance.getUploadFile().executeAsyncTask(sInstance.threadPool);
        }
    }

    /**
     * Returns the queue of reusable tasks
     * @return Item of type Queue
     */
    public Queue<ThreadTask> getTaskQueue()
    {
        // Holds recycled tasks. startThread and startDownload poll from it before creating new
        // tasks.
        return sInstance.taskQueue;
    }

    /**
     * Creates a new task
     * @return Item of type ThreadTask
     */
    protected ThreadTask getThreadTaskInstance()
    {
        // Used only when the reuse queue is empty. Subclasses can override it to supply their own
        // task type.
        return new ThreadTask();
    }

    /**
     * Called by worker threads with a task state before the state is posted to the main-thread
     * handler. Caching and the decode submission therefore happen on the caller's thread, ahead of
     * any UI handling.
     */
    @SuppressLint("HandlerLeak")
    public void handleState(ThreadTask threadTask, int state)
    {
        switch (state)
        {
            case 2:
                // download completed: decode on the pool for a photo view
                if (threadTask.getProfileRunnable() != null) {

                    if (threadTask.getPhotoView() != null) {
                        // Submits the profile runnable again for the decode pass. startDownload
                        // also relies on this path when cached bytes let it skip the download.
                        this.threadPool
                                .execute(threadTask.getProfileRunnable());
                    }
                }
                break;
            case 7:
                // decoding completed: keep the bytes for later use
                if(threadTask.shouldCache()){
                    if(threadTask.getImageURL() != null &&threadTask.getByteBuffer() != null){
                        // The explicit lock keeps the get-and-evict work of concurrent puts from
                        // different worker threads in order.
                        synchronized(byteArrayCache) {
                            byteArrayCache.put(threadTask.getImageURL(), threadTask.getByteBuffer());
                        }
                    }
                }
                break;
        }

        // Sends the state to the UI thread
        messageHandler.obtainMessage(state, threadTask).sendToTarget();
    }

    /**
     * shutdownNow interrupts running workers and drops queued runnables. Later execute calls on
     * this pool are rejected, so resetThreadManager must follow before the manager can be used
     * again.
     */
    public void shutDownAllThreads(){
        sInstance.threadPool.shutdownNow();

    }

    /**
     * Returns null without queuing anything when two or fewer pool threads are free. With ten core
     * threads, 7 active leaves 3 free and the load starts, while 8 active leaves 2 and it does
     * not.
     */
    public ThreadTask startDownload(RoundedPhotoView roundedPhotoView, boolean setDefault,
                                    ImageAvailableNotifier imageNotifier,
                                    ModelDataHolder holder){
        ThreadTask downloadTask = null;

        // starts only while more than two pool threads are free
        if(sInstance.threadPool.getCorePoolSize() - sInstance.threadPool.getActiveCount() > 2) {

            downloadTask = sInstance.taskQueue.poll();

            // If the queue was empty, create a new task instead.
            if (downloadTask == null)
            {
                downloadTask = getThreadTaskInstance();
            }

            downloadTask.setup(sInstance, roundedPhotoView, // imageView
                    setDefault, imageNotifier, holder);
            sInstance.runningTasks.add(downloadTask);
            // A cache hit for the task's URL sets the byte buffer. Reporting state 2 at once then
            // queues only the decode, and the network fetch is skipped.
            byte[] cachedByteArray = sInstance.byteArrayCache.get(downloadTask.getImageURL());
            downloadTask.setByteBuffer(cachedByteArray);

            if(downloadTask.getByteBuffer() == null) {

                Log.d("","start downloading!!!!!");
                sInstance.threadPool.execute(downloadTask.getProfileRunnable());

            }else{
                Log.d("","Already downloaded only decode!!!!!");
                sInstance.handleState(downloadTask, 2);
            }
        }
        return downloadTask;
    }
    /**
     * With more than two free threads, it builds a task for any model, but a sixth concurrent
     * upload (request type 32) gets null. With fewer than two free and a transaction present, it
     * builds nothing and only cancels one running attachment transfer to make room. In the
     * remaining cases only a ChatRenderModel gets a task.
     */
    public ThreadTask startThread(Object threadObj, SoftReference<Context> softContext)
    {
        ThreadTask uploadTask = null;

        Log.d("", "sInstance.mUploadThreadPool.getCorePoolSize(): "+sInstance.threadPool.getCorePoolSize());
        Log.d("", "sInstance.mUploadThreadPool.getActiveCount(): "+sInstance.threadPool.getActiveCount());
        ThreadModel threadModel = (ThreadModel) threadObj;
        // pool size - 2 for supporting two threads for ChatRenderer and LocalDB update
        if(sInstance.threadPool.getCorePoolSize() - sInstance.threadPool.getActiveCount() > 2) {
            Log.d("", "sInstance.mUploadThreadPool. - pool size > 2");
            // The slot is taken before a task is obtained, and handleUploadResult gives it back.
            if(threadModel.getTransaction() != null && threadModel.getTransaction().requestType == 32){
                if(activeUploadCount < 5)
                    activeUploadCount++; // only 5 concurrent uploads allowed
                else
                    return  null; // don't upload

            }
            uploadTask = sInstance.taskQueue.poll();

            // If the queue was empty, create a new task instead.
            if (uploadTask == null)
            {
                //create a new task instead.
                uploadTask = getThreadTaskInstance();
            }
            // The model is attached and the task initialised before createRunnable, which receives
            // the same model object. The runnable is not submitted here.
            uploadTask.setCurrentThreadModel(threadModel);
            uploadTask.initializeThreadTask(sInstance);
            Log.d("","set model "+threadModel+" status picked_up");
            threadModel.status = ThreadModel.PICKED_UP;
            uploadTask.createRunnable(threadObj, softContext);

        }
        // this portion of code is used for interrupting a current attachment transfer so that other requests can start
        else if(sInstance.threadPool.getCorePoolSize() - sInstance.threadPool.getActiveCount() < 2 && threadModel.getTransaction() != null){
            Log.d("", "sInstance.mUploadThreadPool. - pool size <= 2");
            // uploads and downloads are not started here
            if(threadModel.getTransaction().requestType == 32 || threadModel.getTransaction().requestType == 284) {
                return null;
            }

            // Download attachments are interrupted first. The upload attachment queue is checked
            // only when no download model is available.
            ThreadModel downloadModel = TransactionQManager.getInstance().getItemFromDownloadAttQ();
            Log.d("", "sInstance.mUploadThreadPool. - get download att to interrupt - "+downloadModel);

            if(downloadModel != null){
                ThreadTask task = null;
                Log.d("", "sInstance.mUploadThreadPool. - download model not null so interrupt it - ");

                if(downloadModel.getTransaction().extraInfo instanceof MFile){
                    Log.d("", "Interrupted other download attachments.");
                    downloadModel.isInterrupted = true;
                    task = ((MFile)downloadModel.getTransaction().extraInfo).task;
                }else{
                    if(downloadModel.getTransaction().extraInfo instanceof Object[]){
                        Log.d("", "Interrupted download message attachments.");
                        downloadModel.isInterrupted = true;
                        // For message attachments the first array element must be the
                        // EngageMMessage that owns the task.
                        EngageMMessage chatItem = (EngageMMessage) ((Object[])downloadModel.getTransaction().extraInfo)[0];
                        task = chatItem.task;
                    }else
                        return null;
                }
                cancelDownloadThread(task);
            }else{
                ThreadModel uploadModel = TransactionQManager.getInstance().getItemFromUploadAttQ();
                Log.d("", "sInstance.mUploadThreadPool. - get upload att to interrupt - "+uploadModel);
                if(uploadModel != null){
                    ThreadTask task = null;
                    if(uploadModel.getTransaction().extraInfo instanceof CustomGalleryItem){
                        Log.d("", "Interrupted other upload attachments.");
                        uploadModel.isInterrupted = true;
                        CustomGalleryItem cItem = (CustomGalleryItem) uploadModel.getTransaction().extraInfo;
                        // A gallery item reaches its task through its attachment field.
                        task = cItem.attachmemt.task;
                    }else{
                        if(uploadModel.getTransaction().extraInfo instanceof Object[]){
                            Log.d("", "Interrupted upload message attachments.");
                            uploadModel.isInterrupted = true;
                            EngageMMessage chatItem = (EngageMMessage) ((Object[])uploadModel.getTransaction().extraInfo)[0];
                            task = chatItem.task;
                        }else
                            return null;
                    }
                    cancelUploadThread(task);

                }
            }

        }else {
            Log.d("", "sInstance.mUploadThreadPool. - 2 threads are left for chatRenderer and DB");
            // This covers exactly two free threads, or fewer than two with no transaction. Chat
            // rendering still gets a task, while other work gets null.
            if(threadModel.getMModel() != null && (threadModel.getMModel() instanceof  ChatRenderModel)){
                uploadTask = sInstance.taskQueue.poll();

                // If the queue was empty, create a new task instead.
                if (uploadTask == null)
                {
                    //create a new task instead.
                    uploadTask = getThreadTaskInstance();
                }
                uploadTask.setCurrentThreadModel(threadModel);
                uploadTask.initializeThreadTask(sInstance);
                uploadTask.createRunnable(threadObj, softContext);
                Log.d("","ChatRenderer set model "+threadModel+" status picked_up");
                threadModel.status = ThreadModel.PICKED_UP;
            }
        }

        // Only tasks handed out are tracked, which lets cancelAll interrupt them. The weak set
        // lets unreferenced tasks drop out on their own.
        if (uploadTask != null)
            sInstance.runningTasks.add(uploadTask);
        return uploadTask;
    }

    /**
     * Clears only the static reference; the old pool keeps running unless shutDownAllThreads was
     * called first.
     */
    public void resetThreadManager() {
        sInstance = null;
    }

}
