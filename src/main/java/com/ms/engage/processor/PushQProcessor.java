/*
 * Sends queued outgoing push transactions over the socket on a background worker thread, and
 * tracks the socket's connection state to drive on-screen connection notices. transactionAdded,
 * socketConnected and transactionRemoved call processTransactionQueue, which starts a worker only
 * when a next transaction exists and no worker is active. run then walks the queue by index under
 * TRANSACTION_Q_LOCK, sending each eligible entry and removing it after a send or after certain
 * failures. When the socket cannot be reached, socketNotReachable re-encodes queued entries as
 * HTTP POSTs for the HTTP transaction queue. State lives in static fields, so every instance
 * shares the current transaction, worker flags and socket status.
 */
package com.ms.engage.processor;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.callback.ITransactionQCallback;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.communication.ResponseDecoder;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

import ms.imfusion.comm.IHttpTransactionListener;

public class PushQProcessor implements ITransactionQCallback, Runnable, ISocketStateChanged {

	/**
	 * Held while asking the queue for its next entry, for each pass of the worker loop, and around
	 * the workerActive check, so the start decision and the current transaction are read together.
	 */
	protected final Object TRANSACTION_Q_LOCK = new Object();

	/**
	 * A soft reference lets the Context be collected, so context.get() can return null, and that
	 * result is passed as-is to the network checks.
	 */
	protected static SoftReference<Context> context;
	protected static JsonDecoder jdecoder;
	protected static JsonEncoder jencoder;
	protected static RequestEncoder xmlencoder;
	protected static ResponseDecoder xmldecoder;
	/**
	 * Socket state moved by the callbacks below: -1 means unset (initial or reset), connect sets
	 * 1, connecting turns 3 into 2, and disconnect sets 3.
	 */
	protected static int socketConnectStatus = -1;
	/**
	 * Loop flag for run: set when the worker starts, cleared when a null or ineligible entry is
	 * reached or when the worker exits early.
	 */
	public static boolean isThreadRunning= false;
	/**
	 * The entry the worker is handling; transactionAdded starts processing only while this is
	 * null.
	 */
	public static Transaction currentTransaction ;
	protected static IHttpTransactionListener  iGotResponseListener ;
	/**
	 * Set when run removes the current entry, telling the loop to keep its index because the next
	 * entry moves into that slot.
	 */
	private boolean transactionHandled = false;
	/**
	 * True from the moment a worker thread is started until run exits, so a second worker is not
	 * started.
	 */
	public static boolean workerActive = false;

	/**
	 * Each construction replaces the shared static context and codecs and resets the socket status
	 * to -1 for all instances.
	 */
	public PushQProcessor(Context aContext) {
		context = new SoftReference<Context>(aContext);
		jdecoder = new JsonDecoder();
		jencoder = new JsonEncoder();
		xmlencoder = new RequestEncoder();
		xmldecoder = new ResponseDecoder();
		socketConnectStatus = -1;
	}

	/**
	 * Asks the queue for its next transaction and, if there is one and no worker is active, starts
	 * a max-priority thread that runs this object's run method.
	 */
	private void processTransactionQueue() {
		Log.d("PushQProcessor","processTransactionQ() : BEGIN");
		
		synchronized (TRANSACTION_Q_LOCK) {
			currentTransaction = PushQHandler.getNextTransaction();
		}
		
		Log.d("PushQProcessor","processTransactionQ() : current transaction "+currentTransaction);
		
		synchronized (TRANSACTION_Q_LOCK) {
			if(currentTransaction != null && !workerActive) {
				workerActive = true;
				Thread thrd = new Thread(this);
				thrd.setPriority(Thread.MAX_PRIORITY);
				thrd.start();
			}
		}
		Log.d("PushQProcessor","processTransactionQ() : END");
	}

	public static int getSocketConnectStatus() {
		return socketConnectStatus;
	}
	
	public static void resetSocketStatusValues() {
		socketConnectStatus = -1;
	}
	/**
	 * Status -1 resets to -1; otherwise the status becomes 3 when it is currently 1, or when the
	 * new status is 3 with extraInfo -1; other inputs leave it unchanged. Example: current 1 with
	 * (2, 0) gives 3, current 2 with (3, 0) stays 2.
	 */
	public  void resetStatus(int socketStatus, int extraInfo) {
		Log.d("PushQProcessor","reset socket Status() : BEGIN socketConnectStatus " + socketConnectStatus+" status "+socketStatus+" Extra info "+extraInfo);
		if(socketStatus == -1) {
			socketConnectStatus = -1;
		}
		else if(socketConnectStatus == 1 || (socketStatus==3 && extraInfo == -1))
			socketConnectStatus = 3;
		
		Log.d("PushQProcessor","reset socket Status() : END"+socketConnectStatus);
	}
	

	/**
	 * Walks the queue by index rather than draining it: the loop continues while the running flag
	 * is set or the index is below the queue size, and each pass handles the entry at
	 * currentElement.
	 */
	public void run() {
		isThreadRunning = true;
		Log.d("PushQProcessor","run() : BEGIN");
		int count = PushQHandler.qSize();
		int currentElement = 0;
		while (isThreadRunning || currentElement < count) {
			synchronized (TRANSACTION_Q_LOCK) {
				currentTransaction = PushQHandler.getTransactionAt(currentElement);
				Log.d("PushQProcessor","run() : # currentTransaction  " + currentTransaction);
				transactionHandled = false;
				// An entry is eligible if its EngageMMessage extraInfo has ackStatus 0 or 1, if it
				// is type 66 or 214 with no extraInfo, or if it is type 688 with extraInfo; a null
				// or ineligible entry clears the running flag.
				if((currentTransaction != null) && ((currentTransaction.extraInfo != null && ((EngageMMessage)(currentTransaction.extraInfo)) != null && (((EngageMMessage)(currentTransaction.extraInfo)).ackStatus == 0 || ((EngageMMessage)(currentTransaction.extraInfo)).ackStatus == 1)) || (currentTransaction.extraInfo == null && currentTransaction.requestType == 66) || (currentTransaction.extraInfo == null && currentTransaction.requestType == 214) || (currentTransaction.extraInfo != null && currentTransaction.requestType == 688))) {

					if (Utility.isNetworkAvailable(context.get())) {
						Log.d("PushQProcessor",
								"run() : sending currentTransaction " + currentTransaction.requestType);
						// sendIM returns whether the entry went out; the reply is read below from
						// mResponse.response.
						boolean isSent = PushService.getPushService().sendIM(currentTransaction);

						Log.d("PushQProcessor",
								"run() : SENT transaction --- " + isSent);
						// An IM_ACK of 1 restarts the push listener and ends the worker at once,
						// leaving the entry queued; clearing workerActive lets a later
						// processTransactionQueue call start a new worker. If IM_ACK holds any
						// other value, no branch below runs and the index moves past the entry.
						if(currentTransaction.mResponse.response.containsKey("IM_ACK")) {
							if((int)(currentTransaction.mResponse.response.get("IM_ACK")) == 1) {
		                        	PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId, this);
			                        currentTransaction = null;
			                        isThreadRunning = false;
			                        workerActive = false;
	                                return;
	                        }
						}
						else if(currentTransaction.requestType == 264 || currentTransaction.requestType == 66) {
							// Types 264 and 66 are removed whether or not they were sent. The
							// exception is an unsent type 66 with an empty seventh parameter,
							// which restarts the push listener and stops the worker with the entry
							// still queued.
							transactionHandled = true;
							Log.d("PushQProcessor",
									"run() :  currentTransaction is "
											+ currentTransaction);

							if (!isSent) {
								if (currentTransaction.requestType == 66 && currentTransaction.requestParam.length != 0
										&& currentTransaction.requestParam[6].isEmpty()) {
									PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId, this);
									currentTransaction = null;
									isThreadRunning = false;
									workerActive = false;
									return;
								}
							}

							PushQHandler
									.removeObj(
											currentTransaction);
							Log.d("PushQProcessor",
									"run() :  after removing currentTransaction is "
											+ currentTransaction);


						} else if (currentTransaction.requestType == 214) {
							// An unsent type 214 is reported to its push listener as an error,
							// with the eighth request parameter as extraInfo, before it is
							// removed; a sent one is removed with no callback here.
							transactionHandled = true;
							Log.d("PushQProcessor",
									"run() :  currentTransaction is "
											+ currentTransaction);

							if (!isSent) {
								currentTransaction.mResponse.response.put("gotResponse", "errorMessage");
								currentTransaction.mResponse.response.put("extraInfo", currentTransaction.requestParam[7]);
								if(currentTransaction != null && currentTransaction.pushListener != null){
									currentTransaction.pushListener.gotPush(currentTransaction);
								}
							}

							PushQHandler
									.removeObj(
											currentTransaction);

							Log.d("PushQProcessor",
									"run() :  after removing currentTransaction is "
											+ currentTransaction);

						} else if (currentTransaction.requestType == 688) {
							Log.d("PushQProcessor",
									"run() :  currentTransaction is "
											+ currentTransaction);

							// Type 688 is removed only once sent; an unsent one stays queued and
							// the index moves past it.
							if (isSent) {
								transactionHandled = true;
								PushQHandler.removeObj(
										currentTransaction);
							}

							Log.d("PushQProcessor",
									"run() :  after removing currentTransaction is "
											+ currentTransaction);

						}

	                
	                } else {
	                        Log.d("PushQProcessor"," No Network!!");
	                        // With no network, type 264 is dropped without notice. Other entries
	                        // get an error text (the airplane-mode text when that mode is on),
	                        // have ackStatus set to 1 if they carry a message, and are passed to
	                        // their push listener. Only entries with extraInfo are then removed,
	                        // so types 66 and 214 without extraInfo stay queued and are stepped
	                        // over.
	                        if(currentTransaction.requestType == 264) {
	                        	transactionHandled = true;
	                        	PushQHandler.removeObj(currentTransaction);
	                        }else {
		                        String errorMessage = "No data network available";
		                        if(Utility.isAirplaneMode(context.get())) {
		                        	errorMessage  = "In Airplane mode";
		                        }
		                        if(currentTransaction.extraInfo != null)
		                        	((EngageMMessage)(currentTransaction.extraInfo)).ackStatus = 1;
		                        currentTransaction.mResponse.response.put("gotResponse",errorMessage);
		                        if(currentTransaction != null && currentTransaction.pushListener != null){
		                        	currentTransaction.pushListener.gotPush(currentTransaction);
								}
		                        if(currentTransaction.extraInfo != null) {
		                        	transactionHandled = true;
		                        	PushQHandler.removeObj(currentTransaction);
		                        }
	                        }

	                }
	            }
				  else {
					isThreadRunning = false;
				}
				// Whenever an item was removed, the index stays put because the next item slides
				// into this slot.
				if (!transactionHandled) {
					Log.d("PushQProcessor",
							"run() :  last** currentTransaction is "
									+ currentTransaction);
					currentTransaction = null;
					currentElement++;
				}

				// Re-reading the size each pass picks up entries added or removed in the meantime.
				// Example: with 3 entries, sending and removing entry 0 leaves size 2 at index 0;
				// an ineligible entry then moves the index to 1 and clears the flag, and the loop
				// ends once the index reaches the size.
				count = PushQHandler.qSize();
				if (!isThreadRunning && currentElement >= count) {
					// Nothing is in flight once the worker ends, so the next added transaction
					// starts a new pass.
					currentTransaction = null;
					workerActive = false;
					break;
				}
                Log.d("PushQProcessor", "run() : currentTrans "+currentTransaction+" currentElement "+currentElement+" count "+count);

			}

		}
        Log.d("PushQProcessor", "run() : END");
	}

    /**
     * After a known drop (status 2 or 3) with an activity present, hides the socket notice and
     * shows "Connected!" unless push subscription has succeeded. The status then becomes 1 in
     * every case, and the queue is processed so pending entries are sent.
     */
    public void socketConnected() {
        Log.d("PushQProcessor", "socketConnected() : BEGIN" + socketConnectStatus + "::Cache.isPushSubscribedSuccessfully :: " + Cache.isPushSubscribedSuccessfully);

        if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
            if(socketConnectStatus != -1){
                if(socketConnectStatus == 2 || socketConnectStatus == 3){
                    BaseActivity.baseIntsance.get().hideSocketNotifMessage();

                    socketConnectStatus = 1;
                    if(!Cache.isPushSubscribedSuccessfully) {
                        BaseActivity.baseIntsance.get().handleSocketConnectionMessage(socketConnectStatus, "Connected!");
                    }
                }
            }
        }
        socketConnectStatus = 1;
        processTransactionQueue();
        Log.d("PushQProcessor", "socketConnected() : END");
    }

	/**
	 * Only with an activity present and status 3, hides the notice and moves the status to 2; any
	 * other state is left unchanged.
	 */
	public void socketConnecting() {
		Log.d("PushQProcessor", "socketConnecting() : BEGIN" + socketConnectStatus + "::Cache.isPushSubscribedSuccessfully :: " + Cache.isPushSubscribedSuccessfully);
        if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
            if(socketConnectStatus != -1){
                if(socketConnectStatus == 3){
                    BaseActivity.baseIntsance.get().hideSocketNotifMessage();
                    socketConnectStatus = 2;
                }
            }
        }
		Log.d("PushQProcessor", "socketConnecting() : END");
	}

	/**
	 * With an activity present and a status already set, hides the notice, sets 3 and shows
	 * "Disconnected!" unless push subscription succeeded. An unset status of -1 also becomes 3,
	 * with no message.
	 */
	public void socketDisconnected() {
        Log.d("PushQProcessor", "socketDisconnected() : BEGIN" + socketConnectStatus + "::Cache.isPushSubscribedSuccessfully :: " + Cache.isPushSubscribedSuccessfully);

        if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
            if(socketConnectStatus != -1){
                BaseActivity.baseIntsance.get().hideSocketNotifMessage();

                socketConnectStatus = 3;
                if(!Cache.isPushSubscribedSuccessfully) {
                    BaseActivity.baseIntsance.get().handleSocketConnectionMessage(socketConnectStatus, "Disconnected!");
                }
            }
        }

		if(socketConnectStatus == -1)
			socketConnectStatus = 3;
		Log.d("PushQProcessor", "socketDisconnected() : END");
	}

	/**
	 * Stops message status checking, reports the socket error through an HTTP subscribe call and
	 * starts unread-conversation polling. Setting isHTTPFallback before the queue loop means any
	 * transactionRemoved call in this mode only clears currentTransaction.
	 */
	public void socketNotReachable(String errMessage) {
		Log.d("PushQProcessor", "socketNotReachable : BEGIN");
		Log.w("PushQProcessor", "socketNotReachable : MOVED TO HTTP FALLBACK");
		if(PushService.getPushService() != null){
			PushService.getPushService().stopMessageStatusChecking();
		}

		//report the socket error over HTTP
		Cache.fromSocketError = true;
		RequestUtility.sendSubscribeOverHttp(errMessage, "SOCKET_ERROR");


		// Set HTTP fallback TRUE
		Cache.isHTTPFallback = true;

		if(PushService.getPushService() != null){
			PushService.getPushService().startUnreadConvPollStatusChecking();
		}

		if(PushQHandler.qSize() != 0) {
            for (Transaction request : PushQHandler.getAllTransactions()) {
                 if( request != null &&
                    request.requestType != 274 &&
                    request.requestType != 264) {
                    request.url = Constants.JSON_GET_URL + "httpsMessaging";
                    // The body is encoded from the original parameters before the array is
                    // replaced. The new array holds felix id, session id and the encoded body,
                    // plus old entries for some types: old indices 1 and 4 for types 12 and 688,
                    // and old indices 5, 3 and 7 for type 66.
                    String xml = RequestEncoder.getInstance().encode(
                            request.requestType, request.requestParam);
                     if(request.requestType == 12) {
                         String[] oldParams = request.requestParam;
                         request.requestParam = new String[5];
                         request.requestParam[0] = Engage.felixId; // fid
                         request.requestParam[1] = Engage.sessionId; // ssn
                         request.requestParam[2] = xml; // xml
                         request.requestParam[3] = oldParams[1];
                         request.requestParam[4] = oldParams[4];
                    }
                    else if(request.requestType == 66) {
                        String[] oldParams = request.requestParam;
                        request.requestParam = new String[6];
                        request.requestParam[0] = Engage.felixId; // fid
                        request.requestParam[1] = Engage.sessionId; // ssn
                        request.requestParam[2] = xml; // xml
                        request.requestParam[3] = oldParams[5];
                        request.requestParam[4] = oldParams[3];
                        request.requestParam[5] = oldParams[7];
                    }
                    else if(request.requestType == 688) {
                        String[] oldParams = request.requestParam;
                        request.requestParam = new String[5];
                        request.requestParam[0] = Engage.felixId; // fid
                        request.requestParam[1] = Engage.sessionId; // ssn
                        request.requestParam[2] = xml; // xml
                        request.requestParam[3] = oldParams[1];
                        request.requestParam[4] = oldParams[4];
                    }
                    else {
                        request.requestParam = new String[3];
                        request.requestParam[0] = Engage.felixId; // fid
                        request.requestParam[1] = Engage.sessionId; // ssn
                        request.requestParam[2] = xml;

                    }
                    request.apiType = 1;
                    request.httpType = 1;
                    request.method = "POST";
                    request.listener = (Cache.responseHandler);
                    Log.d("PushQProcessor", "socketNotReachable : request type "+ request.requestType);
                    // add to queue
                    TransactionQManager.getInstance().addHttpMsgToQueue(
                            request);
                }
                // Each entry, including the skipped types 274 and 264, is removed from the push
                // queue, so those two types are dropped rather than moved to HTTP.
                PushQHandler.removeObj(request);
            }
        }
        Log.d("PushQProcessor", "socketNotReachable : END");
	}

	/**
	 * Starts processing only when nothing is current; while a worker is busy, a new entry is
	 * reached by its index walk because run re-reads the queue size on each pass.
	 */
	public void transactionAdded(Transaction obj) {
		Log.d("PushQProcessor","transactionAdded() : BEGIN");
        if(currentTransaction == null){
            processTransactionQueue();
        }
        Log.d("PushQProcessor","transactionAdded() : END");
	}

	public void transactionModified(Transaction obj) {

	}

	/**
	 * In HTTP fallback mode, only clears the current transaction. Otherwise, when the removed
	 * entry matches the current one by id, a type 12 removal sends an analytics failure event: the
	 * coworker screen if the fourth parameter is "chat", the team screen if not, each with a
	 * no-network variant. The current transaction is then cleared and processing restarts.
	 */
	public void transactionRemoved(Transaction obj) {
		Log.d("PushQProcessor","transactionRemoved() : BEGIN");
		if(Cache.isHTTPFallback) {
			synchronized (TRANSACTION_Q_LOCK) {
				currentTransaction = null;
			}
        }
		else if(currentTransaction != null && obj != null && currentTransaction.id == obj.id) {

			if(obj.requestType == 12) {
				if(obj.requestParam[3] != null && obj.requestParam[3].equals("chat")) {
					if(Utility.isNetworkAvailable(PushService.getPushService()))
						AnalyticsUtility.sendEventOnScreen( "a_coworker_conversation", "conversation", "push_channel_failure", "send_msg_failed");
					else
						AnalyticsUtility.sendEventOnScreen( "a_coworker_conversation", "conversation", "push_channel_failure", "send_msg_failed_no_network");
				}else{
					if(Utility.isNetworkAvailable(PushService.getPushService()))
						AnalyticsUtility.sendEventOnScreen( "a_team_conversation", "conversation", "push_channel_failure", "send_msg_failed");
					else
						AnalyticsUtility.sendEventOnScreen( "a_team_conversation", "conversation", "network_not_available", "send_msg_failed_no_network");
				}
			}
			synchronized (TRANSACTION_Q_LOCK) {
				currentTransaction = null;
			}
			
			processTransactionQueue();
		}
		Log.d("PushQProcessor","transactionRemoved() : END");
	}

	public void transactionQCleared() {

	}

}
