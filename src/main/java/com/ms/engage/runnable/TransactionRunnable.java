/*
 * Sends one Transaction through MHttpManager when a network is available. Otherwise it writes the
 * reason into the transaction's response map and reports code 10 to the listener. The Context is
 * held only through a SoftReference, and the runnable does nothing if it has been cleared. The
 * JSON and request/response codecs created in the constructor are passed to
 * MHttpManager.getInstance on each run.
 */
package com.ms.engage.runnable;

import android.content.Context;

import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.communication.ResponseDecoder;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

import ms.imfusion.communication.MHttpManager;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.protocol.MJsonDecoder;
import ms.imfusion.protocol.MJsonEncoder;

public class TransactionRunnable implements Runnable {

    Transaction transaction;
    ITaskRunnableStateListener listener;
    /**
     * Held softly so this runnable does not keep the Context alive; run checks get() before using
     * it.
     */
    SoftReference<Context> contextRef;
    private MJsonDecoder jsonDecoder;
    private MJsonEncoder jsonEncoder;
    private RequestEncoder requestEncoder;
    private ResponseDecoder responseDecoder; 

    public TransactionRunnable(Transaction transaction, SoftReference<Context> contextRef, ITaskRunnableStateListener listener) {
        this.transaction = transaction;
        this.contextRef = contextRef;

        // Get the JSONDecoder to parse incoming messages.
        jsonDecoder = new JsonDecoder();
        jsonEncoder = new JsonEncoder();

        requestEncoder = new RequestEncoder();
        responseDecoder = new ResponseDecoder();

        this.listener = listener;
    }

    @Override
    public void run() {
        // Only run request if there is a transaction to process.
        if ((transaction == null) || (contextRef==null)|| (contextRef.get()==null)) {
            // Returns without registering a thread or reporting any state to the listener.
            return;
        }

        // Lets the listener interrupt this thread while the request runs.
        listener.setThread(Thread.currentThread());
        if (Utility.isNetworkAvailable(contextRef.get())) {
            MHttpManager.getInstance(jsonDecoder, jsonEncoder, requestEncoder, responseDecoder, contextRef).sendRequest(transaction, listener);
        }
        else {
	        String airplaneMode = null;
	        // Tells airplane mode apart from a plain lack of data network and stores the text
	        // under the "gotResponse" key.
	        airplaneMode = Utility.isAirplaneMode(this.contextRef.get())?"In Airplane mode":"No data network available";
	        transaction.mResponse.response.put("gotResponse", airplaneMode);
            listener.handleThreadState(listener, 10);
       }
    }
}
