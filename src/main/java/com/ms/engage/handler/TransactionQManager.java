/*
 * Schedules background work by keeping static queues of ThreadModel wrappers for chat rendering,
 * HTTP messages, general requests, attachment uploads, attachment downloads and profile uploads,
 * and handing one model at a time to ThreadManager. Each add method wraps a Transaction or
 * ChatRenderModel, queues it and calls processTransactionQueue. That method asks
 * getNextTransaction for a model in a fixed priority order, starts a ThreadTask for it, and
 * records it as that queue's latestPickedUpModel under the queue's modelLock. remove clears that
 * marker, drops the model, re-queues it if it was interrupted, and dispatches again. init should
 * run first, since several methods use the queues without null checks.
 */
package com.ms.engage.handler;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.ThreadModelQ;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.model.VaultModel;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.comm.MTransaction;

/**
 * All queue state is static, so every instance, including the lazily created singleton, shares the
 * same queues and context.
 */
public class TransactionQManager{
	
	protected static TransactionQManager _qInstance;

	/**
	 * Holds exactly two queues once initRoRQueues has run: index 0 is the HTTP message queue and
	 * index 1 the request queue. Other methods address them only by these indexes.
	 */
	protected static Vector<ThreadModelQ> RoRQueue;

	protected static ThreadModelQ chatRenderQueue;
	protected static ThreadModelQ RoRRequestQueue;
	protected static ThreadModelQ httpMsgQueue;
	protected static ThreadModelQ uploadAttQueue;
	protected static ThreadModelQ uploadProfileQueue;
	protected static ThreadModelQ downloadAttQueue;
	/**
	 * Held softly so the manager does not pin the Context. processTransactionQueue passes it to
	 * ThreadManager.startThread, and for chat models rebuilds it from PushService when the field
	 * is null.
	 */
	protected static SoftReference<Context> context;


	/**
	 * Replaces the vector and both queues with new empty ones, so any models still in the previous
	 * queues are dropped. The insert order fixes the roles of index 0 and index 1.
	 */
	private void initRoRQueues() {

		RoRQueue = new Vector<ThreadModelQ>();
		 
	 		// Initialize HTTP Message Request Queue	 
			httpMsgQueue = new ThreadModelQ();
			RoRQueue.insertElementAt(httpMsgQueue, 0);		 
	   		// Initialize RoR Request Queue
			RoRRequestQueue = new ThreadModelQ();
			RoRQueue.insertElementAt(RoRRequestQueue, 1);

	}

	/**
	 * Dispatches at most one model per call. requestType 32 goes to the upload executor, 284 to
	 * the download executor, and anything else to executeCurrentThread. A model with no
	 * transaction but an MModel takes the chat path. A marker is set only when startThread returns
	 * a task, so a model it refuses stays eligible for a later call.
	 */
	private void processTransactionQueue() {
		Log.d("TransactionQManager", "TransactionQManager :: processTransactionQ() : BEGIN");
		ThreadModel model = getNextTransaction();		
		Log.d("TransactionQManager", "TransactionQManager :: processTransactionQ() : current ThreadModel " + model);
			
		ThreadTask currentThread=null;
		if (model!=null ) {			
			 if (model.getTransaction()!=null ) {
				
				
			 // upload request
			 if(model.getTransaction().requestType==32) {
				 
				ThreadTask currentTask = getThreadManagerInstance().startThread(model,context);
				 if(currentTask!= null ){			
					 
					 // An upload with no extraInfo may sit in either the profile queue or the
					 // attachment queue, so queue membership decides which marker is set. Any
					 // upload that has extraInfo is marked in the attachment queue.
					 if(model.getTransaction().extraInfo == null) {
						 if(uploadProfileQueue.contains(model)) {
							 synchronized (uploadProfileQueue.modelLock) {
								 uploadProfileQueue.latestPickedUpModel = model;							
							}
						 }
						 else {
							 synchronized (uploadAttQueue.modelLock) {
								 uploadAttQueue.latestPickedUpModel = model;							
							} 
						 }
					 }
					 else {
						 synchronized (uploadAttQueue.modelLock) {
							uploadAttQueue.latestPickedUpModel = model;
						}					 
					 }
					
					 ((UploadTransaction)model.getTransaction()).fileUploadListener.OnUploadStarted(currentTask,model.id);
					 getThreadManagerInstance().executeUploadAsyncTask(currentTask);
				 }
				 
			}
			// download request
			else if (model.getTransaction().requestType == 284) {
				ThreadTask currentTask = getThreadManagerInstance().startThread(model,context);
				 if(currentTask!= null ){					
					 synchronized (downloadAttQueue.modelLock) {
						downloadAttQueue.latestPickedUpModel = model;
					}
					 ((DownloadTransaction)model.getTransaction()).fileDownloadListener.onDownloadStarted(currentTask , model.id);
					 getThreadManagerInstance().executeDownloadAsyncTask(currentTask);
				 }
				
			}
			else {
				
				currentThread = getThreadManagerInstance().startThread(model,context);
				if(currentThread != null) {		
				 // Queue 0's marker is set only for models carrying an MModel. This has to match
				 // the queue that actually holds the model, because remove clears the marker of
				 // whichever queue contains it.
				 if (model.getMModel()!=null) {
					synchronized (RoRQueue.get(0).modelLock) {					
						 RoRQueue.get(0).latestPickedUpModel = model;
					}					
				 }
				 else {
					synchronized (RoRQueue.get(1).modelLock) {
						 RoRQueue.get(1).latestPickedUpModel = model;
					}							
				 }
				getThreadManagerInstance().executeCurrentThread(currentThread);
				}
			}
			 
		} else if (model.getMModel()!=null) {// if chat model
				// The context is rebuilt from the push service only when the reference field
				// itself is null. If neither is available, no thread starts and the chat model
				// simply stays queued.
				if(context ==null)
					if(PushService.getPushService()!= null)
					context=new SoftReference<Context>(PushService.getPushService().getApplicationContext());
				if(context !=null){
					currentThread = getThreadManagerInstance().startThread(model,context);
				}
				if(currentThread != null) {					
					synchronized (chatRenderQueue.modelLock) {
                        chatRenderQueue.latestPickedUpModel = model;
					}					
					getThreadManagerInstance().executeCurrentThread(currentThread);
				}				
		  }
		
	 }
		Log.d("TransactionQManager", "TransactionQManager :: processTransactionQ() : END");
	}

	/**
	 * Every add method funnels through here, so adding a model also tries to dispatch one at once.
	 * That model may be a different one from a higher-priority queue.
	 */
	private void onTransactionAdded() {
		Log.d("TransactionQManager", "TransactionQManager :: transactionAdded() : BEGIN");
		processTransactionQueue();
		Log.d("TransactionQManager", "TransactionQManager :: transactionAdded() : END");
	}
	
	/**
	 * Creates the shared instance on the first call; the null check has no locking around it.
	 */
	public static TransactionQManager getInstance() {		
		if(_qInstance == null)
			_qInstance = new TransactionQManager();
		return _qInstance;
	}
	
	/**
	 * Creates the chat queue on demand, so chat rendering can be queued even before init runs.
	 */
	public void addChatRenderToQueue(ChatRenderModel chatRModel) {
		Log.d("TransactionQManager", "TransactionQManager :: addChatRenderToQueue() : BEGIN");		
		if(chatRenderQueue==null)
			chatRenderQueue= new ThreadModelQ();
		ThreadModel thread= new ThreadModel(chatRModel); //make uniform thread model
			chatRenderQueue.add(thread);
		onTransactionAdded();
		Log.d("TransactionQManager", "TransactionQManager :: addChatRenderToQueue() : END");
	}
	public void addDownloadAttToQueue(Transaction downloadAttachmentTransaction,Object attachment) {
		Log.d("TransactionQManager", "TransactionQManager :: addDownloadAttToQueue() : BEGIN");		
		if(downloadAttQueue==null)
			downloadAttQueue= new ThreadModelQ();
		ThreadModel thread= new ThreadModel(downloadAttachmentTransaction); //make uniform thread model
		
		// Only three extraInfo shapes get queued: an Object[] whose first element is an
		// EngageMMessage, an MFile, or a VaultModel. For any other shape the model is built but
		// never queued, though processing still runs. In the Object[] case the message's file
		// download status is reset to 0 after queuing.
		if(downloadAttachmentTransaction.extraInfo instanceof Object[]) {
				downloadAttQueue.add(thread);
			((EngageMMessage)((Object[]) downloadAttachmentTransaction.extraInfo)[0]).mfile.fileDownloadStatus = 0;
		}
		
		if(downloadAttachmentTransaction.extraInfo instanceof MFile) {
			Log.d("TransactionQManager", "addDownloadAttToQueue() download file: " + thread.getTransaction().extraInfo.toString());		
			downloadAttQueue.add(thread);
		}
		if(downloadAttachmentTransaction.extraInfo instanceof VaultModel) {
			Log.d("TransactionQManager", "addDownloadAttToQueue() download file: " + thread.getTransaction().extraInfo.toString());		
			downloadAttQueue.add(thread);
		}
		
		// The model is already queued here, and object is set before onTransactionAdded, so it is
		// in place before this call dispatches anything.
		thread.object=attachment;
		onTransactionAdded();
		Log.d("TransactionQManager", "TransactionQManager :: addDownloadAttToQueue() : END");
	}
	/**
	 * Unlike the add…ToQueue methods, these three neither create the queue, wrap a transaction nor
	 * trigger processing. The caller supplies a ready ThreadModel, and the queue must already
	 * exist.
	 */
	public void addElementToDownloadAttachmentQueue(ThreadModel downloadModel) {
		downloadAttQueue.add(downloadModel);
	}	
	public void addElementToUploadAttachmentQueue(ThreadModel uploadModel){
		uploadAttQueue.add(uploadModel);
	}	
	public void addElementToUploadProfileQueue(ThreadModel uploadModel){
		uploadProfileQueue.add(uploadModel);
	}
	
	
	public void addHttpMsgToQueue(Transaction transaction) {
		Log.d("TransactionQManager", "TransactionQManager :: addHttpMsgToQueue() : BEGIN");
		
		// Rebuilds both RoR queues when the vector is missing or empty, which is how
		// clearAllTransactions leaves it.
		if((RoRQueue == null) || (RoRQueue.isEmpty())) 
			initRoRQueues();
		
		// Both branches insert at index 0, so each new HTTP message, whatever its requestType, is
		// placed ahead of the ones already waiting.
		ThreadModel model = new ThreadModel(transaction,transaction.extraInfo);
		if (transaction.requestType==4) {
			synchronized (RoRQueue.get(0).modelLock) {				
				RoRQueue.get(0).add(0,model);
			}
		} else {
			synchronized (RoRQueue.get(0).modelLock) {				
				RoRQueue.get(0).add(0,model);
			}			
		}
		onTransactionAdded();
		Log.d("TransactionQManager", "TransactionQManager :: addHttpMsgToQueue() : END");
	}

	public void addRoRToQueue(Transaction model) {
		Log.d("TransactionQManager", "TransactionQManager :: addRoRToQueue() : BEGIN");
		
		// Also reinitializes when only one queue exists, because index 1 is read next.
		// Reinitializing discards whatever queue 0 held.
		if((RoRQueue == null) || (RoRQueue.isEmpty())|| (RoRQueue.size() == 1)) 
			initRoRQueues();
		ThreadModel thread= new ThreadModel(model);
		// Requests are appended at the end, while HTTP messages go to the front of their queue.
		synchronized (RoRQueue.get(1).modelLock) {
			RoRQueue.get(1).add(thread);
		}
		
		onTransactionAdded();
		Log.d("TransactionQManager", "TransactionQManager :: addRoRToQueue() : END");
	}
	public void addUploadAttToQueue(Transaction attachmentTransaction) {
		Log.d("TransactionQManager", "TransactionQManager :: addUploadAttToQueue() : BEGIN");
		if(uploadAttQueue==null)
			uploadAttQueue= new ThreadModelQ();		
		ThreadModel thread= new ThreadModel(attachmentTransaction); //make uniform thread model
		// A gallery item is skipped when its attachment is already queued, so selecting the same
		// attachment twice yields one upload. Messages and null extraInfo are always queued. Any
		// other extraInfo type is dropped, though processing still runs.
		if(attachmentTransaction.extraInfo instanceof CustomGalleryItem) {
			if(uploadAttQueue.containsAttachment(((CustomGalleryItem) thread.getTransaction().extraInfo).attachmemt)){
				Log.d("TransactionQManager", "addUploadAttToQueue() do not add it");
			}
			else{				
				Log.d("TransactionQManager", "addUploadAttToQueue() add attachment: " + ((CustomGalleryItem)thread.getTransaction().extraInfo).attachmemt.toString());
			uploadAttQueue.add(thread);
			}
		 }
		else if(attachmentTransaction.extraInfo instanceof EngageMMessage ||attachmentTransaction.extraInfo ==null){ 
			Log.d("TransactionQManager", "addUploadAttToQueue() add message: " + thread);
			uploadAttQueue.add(thread);
		}
		
		onTransactionAdded();
		Log.d("TransactionQManager", "TransactionQManager :: addUploadAttToQueue() : END");
	}	
	public void addUploadProfileToQueue(Transaction uploadProfileTransaction) {
		Log.d("TransactionQManager", "TransactionQManager :: addUploadProfileToQueue() : BEGIN");
		// Profile uploads are queued without the duplicate check that gallery attachments get.
		if(uploadProfileQueue==null)
			uploadProfileQueue= new ThreadModelQ();		
		ThreadModel thread= new ThreadModel(uploadProfileTransaction); //make uniform thread model
		Log.d("TransactionQManager", "addUploadProfileToQueue() add it: "+ thread);
		uploadProfileQueue.add(thread);
		onTransactionAdded();
		Log.d("TransactionQManager", "TransactionQManager :: addUploadProfileToQueue() : END");
	}
	
	/**
	 * Empties every queue except the chat queue, and also empties the RoRQueue vector. The next
	 * addHttpMsgToQueue or addRoRToQueue therefore rebuilds both RoR queues.
	 */
	public void clearAllTransactions() {
		Log.d("TransactionQManager", "TransactionQManager :: clearAllTransactions() ::START ");
		if((RoRQueue != null) && (!RoRQueue.isEmpty())){
			RoRQueue.get(0).clearAllTransactions();
			RoRQueue.get(1).clearAllTransactions();
			RoRQueue.clear();
		}
		if(uploadAttQueue!=null)
			uploadAttQueue.clear();
		if(uploadProfileQueue!=null)
			uploadProfileQueue.clear();
		if(downloadAttQueue!=null)
			downloadAttQueue.clear();
		
		Log.d("TransactionQManager", "TransactionQManager :: clearAllTransactions() ::END ");
	}
	/**
	 * Keeps the RoRQueue vector and calls clearAllTransactionsButFirst only on queue 1; every
	 * other listed queue gets clearAllTransactions. The chat queue is left untouched.
	 */
	public void clearAllTransactionsButFirst() {
		Log.d("TransactionQManager", "clearAlltransactionsButFirst() - BEGIN");
		if((RoRQueue != null) && (!RoRQueue.isEmpty())){
			RoRQueue.get(0).clearAllTransactions();
			RoRQueue.get(1).clearAllTransactionsButFirst();
		}
		if(uploadAttQueue!=null)
			uploadAttQueue.clearAllTransactions();
		if(downloadAttQueue!=null)
			downloadAttQueue.clearAllTransactions();

		if(uploadProfileQueue!=null)
			uploadProfileQueue.clearAllTransactions();
		Log.d("TransactionQManager", "clearAlltransactionsButFirst() - END");
	}	
	
	/**
	 * Returns the model most recently dispatched from the download queue, not the queue head. It
	 * returns null whenever the queue is missing or empty, regardless of the marker.
	 */
	public ThreadModel getItemFromDownloadAttQ(){
		if((downloadAttQueue!=null) && (downloadAttQueue.size()>0))
		{
			synchronized (downloadAttQueue.modelLock) {
				return downloadAttQueue.latestPickedUpModel;
			}
		}
		return null;
	}
	
	public ThreadModel getItemFromUploadAttQ(){
		if((uploadAttQueue!=null) && (uploadAttQueue.size()>0))
		{
			synchronized (uploadAttQueue.modelLock) {
				return uploadAttQueue.latestPickedUpModel;
			}
		}
		return null;
	}	
	
	/**
	 * The first non-null candidate wins. The HTTP queue's candidate is discarded unless the push
	 * subscription succeeded or its requestType is 4. For example, with no subscription and a
	 * candidate of requestType 7, the request queue at index 1 is tried instead.
	 */
	public ThreadModel getNextTransaction() {
		ThreadModel model = null;
		/*
		 * First Step 	: Get first model from chatQ (if any) unless it was already picked up
		 * Second	 	: Otherwise get a model from the RoR queues
		 * Otherwise 	: Try the upload, download and profile upload queues in turn
		 */
		if(chatRenderQueue!=null && (chatRenderQueue.size() > 0)) {
			// A chat model equal to latestPickedUpModel has already been dispatched, so it is
			// skipped rather than started twice.
			model=chatRenderQueue.getFirstChatModel();
			if(model!=null)
				if(model.equals(chatRenderQueue.latestPickedUpModel)){
					model=null;
				}
		}
		if((RoRQueue != null) && (RoRQueue.size() > 0) && (model==null)) {
			synchronized (RoRQueue.get(0).modelLock) {
				model=RoRQueue.get(0).isSomethingInQueue();
			}
			if((Cache.isPushSubscribedSuccessfully)|| ((model!=null) && (model.getTransaction()!=null)&&(model.getTransaction().requestType==4)))	{
				//do nothing
			}else{
				model=null;
			}
				
			if (model == null) {
				synchronized (RoRQueue.get(1).modelLock) {
					model=RoRQueue.get(1).isSomethingInQueue();
				}
			}
		}
		if (model ==null) {
			if((uploadAttQueue!=null) && (uploadAttQueue.size()>0)) {
				model=uploadAttQueue.isSomethingInQueue();
			}
		}
		if (model ==null) {
			if((downloadAttQueue!=null) && (downloadAttQueue.size()>0)) {
				model=downloadAttQueue.isSomethingInQueue();
			}
		}
		if (model ==null) {
			if((uploadProfileQueue!=null) && (uploadProfileQueue.size()>0)) {
				model=uploadProfileQueue.isSomethingInQueue();
			}
		}
		return model;
	}
	
	/**
	 * Returns the live vector rather than a copy, so callers see queue changes and their own
	 * changes affect the queue.
	 */
	public Vector<ThreadModel> getUploadAttQueue() {
		return uploadAttQueue.queue;
	}
	
	/**
	 * Must run before the methods that use queues without null checks. It replaces every queue, so
	 * calling it again drops all pending work.
	 */
	public void init(Context context) {
		TransactionQManager.context=new SoftReference<Context>(context);
		chatRenderQueue = new ThreadModelQ();
		initRoRQueues();
		uploadAttQueue = new ThreadModelQ();
		uploadProfileQueue =  new ThreadModelQ();
		downloadAttQueue =  new ThreadModelQ();
	}
	
	/**
	 * Checks the queues in priority order and handles only the first queue that contains the
	 * model. Clearing the marker lets the queue's next model be picked. An interrupted upload,
	 * profile upload or download is appended again with its flag reset, so it retries after the
	 * models already waiting. Each branch ends by dispatching the next model, and a null model
	 * just triggers dispatch.
	 */
	public void remove(ThreadModel model) {
		Log.d("TransactionQManager", "TransactionQManager :: remove(model) : BEGIN - " + model);		
		if(model != null) {
				if (chatRenderQueue.contains(model)) {
					synchronized (chatRenderQueue.modelLock) {
						if(model.equals(chatRenderQueue.latestPickedUpModel))
							chatRenderQueue.latestPickedUpModel=null;
					}
					chatRenderQueue.remove(model);
					processTransactionQueue();
				}
				else if( ( !RoRQueue.isEmpty() ) && ( RoRQueue.get(0).contains(model) ) ) {
					synchronized (RoRQueue.get(0).modelLock) {
					 if(model.equals(RoRQueue.get(0).latestPickedUpModel))
						 RoRQueue.get(0).latestPickedUpModel=null;
					RoRQueue.get(0).remove(model);
					processTransactionQueue();
					}
				}
				else if( ( !RoRQueue.isEmpty() ) && ( RoRQueue.get(1).contains(model) ) ) {
					synchronized (RoRQueue.get(1).modelLock) {
					if(model.equals(RoRQueue.get(1).latestPickedUpModel))
						RoRQueue.get(1).latestPickedUpModel=null;
					RoRQueue.get(1).remove(model);
					 processTransactionQueue();
					}
				}
				else if (uploadAttQueue.contains(model)){
					synchronized (uploadAttQueue.modelLock) {
						if(model.equals(uploadAttQueue.latestPickedUpModel))
							uploadAttQueue.latestPickedUpModel=null;
					}
					uploadAttQueue.remove(model);
					if ((model.isInterrupted)) {
						Log.d("", "upload attachment was interuppted so again add into queue");
						uploadAttQueue.add(model);
						model.isInterrupted=false;
					}
					 processTransactionQueue();
				}
				else if (uploadProfileQueue.contains(model)){
					synchronized (uploadProfileQueue.modelLock) {
						if(model.equals(uploadProfileQueue.latestPickedUpModel))
							uploadProfileQueue.latestPickedUpModel=null;
					}
					uploadProfileQueue.remove(model);
					if ((model.isInterrupted)) {
						Log.d("", "uploadpofile attachment was interuppted so again add into queue");
						uploadProfileQueue.add(model);
						model.isInterrupted=false;
					}
					processTransactionQueue();
				}
				else if (downloadAttQueue.contains(model)){
					synchronized (downloadAttQueue.modelLock) {
						if(model.equals(downloadAttQueue.latestPickedUpModel))
							downloadAttQueue.latestPickedUpModel=null;
					}
					downloadAttQueue.remove();
					if ((model.isInterrupted)) {
						Log.d("", "download attachment was interuppted so again add into queue");
						downloadAttQueue.add(model);
						model.isInterrupted=false;
					}
					processTransactionQueue();
				}

		} 
		else {
			processTransactionQueue();
		}
		Log.d("TransactionQManager", "TransactionQManager :: remove(model) : END");
	}
	
	/* 
	 * STARTS CANCEL MEDIA SHARING
	*/

	public void removeAttachment(Attachment attachment){		
		// Finds the first upload whose gallery item holds this attachment. If the attachment has a
		// task, it is cancelled through ThreadManager and the model stays queued; otherwise the
		// model is removed at once. Only the first match is handled.
		if ((uploadAttQueue!=null) && (uploadAttQueue.size()>0)) {
			for (int i = 0; i < uploadAttQueue.size(); i++) {
				ThreadModel model = uploadAttQueue.get(i);
				if (model!=null) {
					MTransaction mTransaction = model.getTransaction();
					if (mTransaction!=null) {
						// Only models whose extraInfo is a CustomGalleryItem are matched.
						Attachment att = (mTransaction.extraInfo instanceof CustomGalleryItem) ? ((CustomGalleryItem) mTransaction.extraInfo).attachmemt : null;
						if(att!=null && att.equals(attachment) ){
								if(attachment.task!=null){
									getThreadManagerInstance().cancelUploadThread(attachment.task);
									break;
								}
								else{
									uploadAttQueue.remove(model);
									break;
								}
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Uses the same cancel-or-remove rule as removeAttachment, but matches by transaction
	 * equality. The matched transaction's extraInfo is read as an EngageMMessage, and a null one
	 * lets the search go on.
	 */
	public void removeUploadTransaction(Transaction currentTransaction){		
		if ((uploadAttQueue!=null) && (uploadAttQueue.size()>0)) {
			for (int i = 0; i < uploadAttQueue.size(); i++) {
				ThreadModel model = uploadAttQueue.get(i);
				if (model!=null) {
					MTransaction mTransaction = model.getTransaction();
					if ((mTransaction!=null) && (currentTransaction!=null) && (mTransaction.equals(currentTransaction))) {						
						EngageMMessage msg = (EngageMMessage) mTransaction.extraInfo;
						if(msg!=null ){
								if(msg.task!=null){
									getThreadManagerInstance().cancelUploadThread(msg.task);
									break;
								}
								else{
									uploadAttQueue.remove(model);
									break;
								}
						}
					}
				}
			}
		}		
	}
	
/**
 * Download counterpart of removeUploadTransaction. The matched extraInfo is read as an MFile; its
 * task is cancelled if set, and otherwise the model is removed.
 */
public void removeDownloadTransaction(Transaction currentTransaction){		
		
		
		
		if ((downloadAttQueue!=null) && (downloadAttQueue.size()>0)) {
			for (int i = 0; i < downloadAttQueue.size(); i++) {
				ThreadModel model = downloadAttQueue.get(i);
				if (model!=null) {
					MTransaction mTransaction = model.getTransaction();
					if ((mTransaction!=null) && (currentTransaction!=null) && (mTransaction.equals(currentTransaction))) {						
						MFile file = (MFile) mTransaction.extraInfo;
						if(file!=null ){
								if(file.task!=null){
									getThreadManagerInstance().cancelDownloadThread(file.task);
									break;
								}
								else{
									downloadAttQueue.remove(model);
									break;
								}
						}
					}
				}
			}
		}		
	}
public void removeDownloadMessage(final EngageMMessage msg){		
	 
        // The search runs on a new background-priority thread, so the caller returns at once. The
        // thread holds Cache.lock during the scan, and any exception is printed and ends the scan.
        new Thread() {
          @Override
      	public void run() {
	    	  android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	    	  synchronized (Cache.lock) {
					try{
					if ((downloadAttQueue!=null) && (downloadAttQueue.size()>0)) {
						for (int i = 0; i < downloadAttQueue.size(); i++) {
							ThreadModel model = downloadAttQueue.get(i);
							if (model!=null) {
								MTransaction mTransaction = model.getTransaction(); 
								
								if ((mTransaction!=null)) {		
									// Only download entries with the Object[] shape built in
									// addDownloadAttToQueue are matched.
									EngageMMessage ms= (mTransaction.extraInfo instanceof Object[]) ? (EngageMMessage) ((Object [])mTransaction.extraInfo)[0] : null;
									if (ms!=null)
									if (msg.equals(ms)) {
										// Cancels through the passed message's task. There is no
										// direct removal here when no task exists.
										getThreadManagerInstance().cancelDownloadThread(msg.task);
										break;
									}
								}
							}
						}
					}
		}	catch(Exception e){
			e.printStackTrace();
		}}}}.start();
	
}
	
	
	public void removeMessage(EngageMMessage engageMessage){		
		
		
		
		// Only cancels the task of a matching queued message; the model itself is never removed by
		// this method.
		if ((uploadAttQueue!=null) && (uploadAttQueue.size()>0)) {
			for (int i = 0; i < uploadAttQueue.size(); i++) {
				ThreadModel model = uploadAttQueue.get(i);
				if (model!=null) {
					MTransaction mTransaction = model.getTransaction();
					if ((mTransaction!=null)) {						
						EngageMMessage msg = (mTransaction.extraInfo instanceof EngageMMessage) ? (EngageMMessage) mTransaction.extraInfo : null;
						if(msg!=null && engageMessage.equals(msg) ){
							 
								getThreadManagerInstance().cancelUploadThread(engageMessage.task);
								break;
							
						}
					}
				}
			}
		}		
	}
	
	
	
	
	/*
	 * ENDS CANCEL MEDIA SHARING
	*/
	protected ThreadManager getThreadManagerInstance() {
		return ThreadManager.getInstance();
	}
	
	/**
	 * Delegates to ThreadManager; the queued models are not touched.
	 */
	public void resetThreadExecutor() {
		ThreadManager.getInstance().resetThreadManager();
	}
	
	/**
	 * Binds a progress view to a running download. For a message, it matches the first element of
	 * an Object[] extraInfo. For an MFile, the first entry carrying an MFile or VaultModel ends
	 * the search, and the given task and view are passed on.
	 */
	public void setDownloadProgressView(Object currentMessage,Object currentTask,View view) {
		if (currentMessage instanceof EngageMMessage) {
			EngageMMessage msg = (EngageMMessage) currentMessage;
			ThreadTask task = (ThreadTask) currentTask;
			if ((downloadAttQueue != null) && (downloadAttQueue.size() > 0)) {
				for (int i = 0; i < downloadAttQueue.size(); i++) {
					ThreadModel model = downloadAttQueue.get(i);
					MTransaction Transaction = model.getTransaction();
					Object extraedInfo = Transaction.extraInfo;
					if (extraedInfo != null && extraedInfo instanceof Object[]) {
						EngageMMessage m = (EngageMMessage) ((Object[]) extraedInfo)[0];
						if (m.equals(msg)) {
							getThreadManagerInstance().setDownloadProgressView(task, view);
							break;
						}
					}
				}
			}
		} else if (currentMessage instanceof MFile) {
			MFile msg = (MFile) currentMessage;
			ThreadTask task = (ThreadTask) currentTask;
			if ((downloadAttQueue != null) && (downloadAttQueue.size() > 0)) {
				for (int i = 0; i < downloadAttQueue.size(); i++) {
					ThreadModel model = downloadAttQueue.get(i);
					MTransaction Transaction = model.getTransaction();
					Object extraedInfo = Transaction.extraInfo;
					if (extraedInfo != null && (extraedInfo instanceof MFile || extraedInfo instanceof VaultModel)) {
						getThreadManagerInstance().setDownloadProgressView(task, view);
						break;
					}
				}
			}
		}
		
		
	}
	/**
	 * Upload counterpart of setDownloadProgressView. A message matches an EngageMMessage
	 * extraInfo, an Attachment matches the gallery item's attachment, and an MFile matches the
	 * gallery item's uploadedTempFile. Only the first match calls ThreadManager.
	 */
	public void setProgressView(Object currentMessage,Object currentTask,View view) {
		if (currentMessage instanceof EngageMMessage) {
			EngageMMessage msg = (EngageMMessage) currentMessage;
			ThreadTask task = (ThreadTask) currentTask;
			if ((uploadAttQueue != null) && (uploadAttQueue.size() > 0)) {
				for (int i = 0; i < uploadAttQueue.size(); i++) {
					ThreadModel model = uploadAttQueue.get(i);
					MTransaction Transaction = model.getTransaction();
					Object extraedInfo = Transaction.extraInfo;
					if (extraedInfo != null && extraedInfo instanceof EngageMMessage) {
						EngageMMessage m = (EngageMMessage) extraedInfo;
						if (m != null && m.equals(msg)) {
							getThreadManagerInstance().setProgressView(task, view);
							break;
						}
					}
				}
			}
		} else if (currentMessage instanceof Attachment) {
			Attachment msg = (Attachment) currentMessage;
			ThreadTask task = (ThreadTask) currentTask;
			if ((uploadAttQueue != null) && (uploadAttQueue.size() > 0)) {
				for (int i = 0; i < uploadAttQueue.size(); i++) {
					ThreadModel model = uploadAttQueue.get(i);
					MTransaction Transaction = model.getTransaction();
					Object extraedInfo = Transaction.extraInfo;
					if (extraedInfo != null && extraedInfo instanceof CustomGalleryItem) {						
						if (msg != null && ((CustomGalleryItem) extraedInfo).attachmemt.equals(msg)) {
							getThreadManagerInstance().setProgressView(task, view);
							break;
						}
					}
				}
			}
		} else if (currentMessage instanceof MFile) {
			MFile msg = (MFile) currentMessage;
			ThreadTask task = (ThreadTask) currentTask;
			if ((uploadAttQueue != null) && (uploadAttQueue.size() > 0)) {
				for (int i = 0; i < uploadAttQueue.size(); i++) {
					ThreadModel model = uploadAttQueue.get(i);
					MTransaction Transaction = model.getTransaction();
					Object extraedInfo = Transaction.extraInfo;
					if (extraedInfo != null && extraedInfo instanceof CustomGalleryItem) {						
						if (msg != null && ((CustomGalleryItem) extraedInfo).uploadedTempFile.equals(msg)) {
							getThreadManagerInstance().setProgressView(task, view);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stops threads through ThreadManager but leaves every queue as it is.
	 */
	public void shutDownThreads() {
		ThreadManager.getInstance().shutDownAllThreads();
	}
	
	/**
	 * Calls getInstance only for its side effect; the returned manager is not kept.
	 */
	public void startThreadExecutor() {
		ThreadManager.getInstance();
	}
}
