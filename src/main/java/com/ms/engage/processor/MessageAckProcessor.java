package com.ms.engage.processor;

import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.AnalyticsUtility;

import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * This class is to waits for ack, in case ack not receive waits for threshold time & gives callback. 
 *
 */
public class MessageAckProcessor implements Runnable {
	/**
	 * These fields are static, so constructing a second instance replaces the thread reference.
	 * stopCheckingStatus then interrupts only the newest thread, although running=false stops
	 * every loop.
	 */
	private static volatile boolean running;
	private static volatile Thread thread;

	public MessageAckProcessor() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		while (running && thread == Thread.currentThread()) {
			updateStatus();
			try { /// thread going to sleep
				Thread.sleep(15000);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * stop updating the Message ack. 
	 */
	public void stopCheckingStatus() {
		running = false;
		thread.interrupt();
		thread = null;
	}

	/**
	 * this will 1st get all the push transaction and check if message status is not received after the threshold time 
	 * then give Notification to remove the transaction. 
	 */
	public void updateStatus() {
		Log.d("MessageAckProcessor", "updateStatus() : BEGIN");
		Transaction trans[] = PushQHandler.getAllTransactions();
		Log.d("MessageAckProcessor", "trans.len : " + trans.length);
		for (int i = 0; i < trans.length; i++) {
			MTransaction ms = trans[i];
			// extraInfo is cast straight to EngageMMessage; a transaction carrying any other
			// non-null type throws ClassCastException here.
			EngageMMessage msg = (EngageMMessage) ms.extraInfo;
			if (msg != null) {
				Log.d("MessageAckProcessor",
						"updateStatus() : msg -- " + msg
								+ " (System.currentTimeMillis() - msg.dateTime): "
								+ (System.currentTimeMillis() - msg.dateTime));
				// msg.dateTime is compared against System.currentTimeMillis, so it is expected to
				// be epoch milliseconds.
				if (System.currentTimeMillis() - msg.dateTime > (15 * 1000)) {
					Log.d("MessageAckProcessor",
							"updateStatus() : msg -- " + msg + " - status: "
									+ msg.ackStatus);
					// Status 0 or 4 past the threshold is forced to 1 (delivered), the listener is
					// told, and a push-channel-failure analytics event is logged.
					if (msg.ackStatus == 0 || msg.ackStatus == 4) {
						msg.ackStatus = 1; // set it to delivered

						if (Cache.iMsgAckNotifier != null) {
							Cache.iMsgAckNotifier.messageAckUpdated(msg, 1);
						}

						PushQHandler.removeWithTransactionId(ms.id);

						MConversation conv = msg.conv;
						String backEvent, action;
						backEvent = action = "";
						if(conv != null && conv.isGroup){
							backEvent = "a_team_conversation";
							action = "send_msg_half_ack_not_received";
						} else {
							backEvent = "a_coworker_conversation";
							action = "send_msg_half_ack_not_received";
						}
						AnalyticsUtility.sendEventOnScreen(backEvent, "conversation", "push_channel_failure", action);
					} else if (msg.conv != null && msg.conv.isGroup
									|| msg.ackStatus == 2) {
						PushQHandler.removeWithTransactionId(ms.id);
					}
				}
			}
		}
		Log.d("MessageAckProcessor", "updateStatus() : END");
	}
}
