/*
 * Polls every 15 seconds, on its own thread, for delivery acknowledgements of the user's own
 * unacknowledged messages in open one-to-one chats. Each pass walks convList and then
 * importnatConvList, collects message ids into a map and a comma-separated list, calls pollBegin
 * on the notifier, and hands the ids and the other member's id to RequestUtility for an HTTP ack
 * request. running and pollThread are static, so constructing a new processor takes over from an
 * earlier one, whose loop exits at its next check.
 */
package com.ms.engage.processor;

import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;

import java.util.Hashtable;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class MessageAckPollProcessor implements Runnable {
	private static boolean running;
	/**
	 * The one thread allowed to keep looping; replaced by each constructor and cleared by
	 * stopCheckingStatus.
	 */
	private static volatile Thread pollThread;
	/**
	 * Wait before the first pass only; zeroed once it has been used.
	 */
	long delayTime = 0;
	private IMsgDeliveryStatusPollNotifier pollNotifier;

	@Override
	public void run() {
		while (running && pollThread == Thread.currentThread()) {
			if (delayTime != 0) {
				try {
					Log.d("MessageAckPollProcessor", "delayedTime request 1 via poll::" + delayTime);
					Thread.sleep(delayTime);
				} catch (Exception ignored) {
				}
				// Rechecked after the sleep so that a processor stopped or replaced during the
				// initial delay runs no pass.
				if (!running || pollThread != Thread.currentThread()) {
					break;
				}
			}
			delayTime = 0;
			Log.d("MessageAckPollProcessor", "getStatus via poll :: START");

			Hashtable<String, EngageMMessage> messages = new Hashtable<>();
			String msgIDsCsv = new String();
			MConversation lastCorrespondingChat = null;
			EngageMMessage currentMessage;
			for (MConversation conversation : MAConversationCache.convList) {
				if (!conversation.isGroup) {
					if (conversation.isOpen) {
						int csvLength = msgIDsCsv.length();
						// Walks from the newest message back and stops at the first message that
						// is null, not sent by this user, or already in ack status 3 or 1, so only
						// the trailing run of own unacknowledged messages is collected.
						for (int j = conversation.convers.size() - 1; j >= 0; j--) {
							currentMessage = (EngageMMessage) conversation.convers.get(j);
							if (currentMessage == null) {
								break;
							}
							if (currentMessage.sender != null && currentMessage.sender.equals(Engage.felixId)) {
								if (currentMessage.ackStatus != 3 && currentMessage.ackStatus != 1){
									messages.put(currentMessage.id, currentMessage);
									// Each id is followed by ", "; the trailing separator is cut
									// off before sending.
									msgIDsCsv += currentMessage.id + ", ";
								} else {
									break;
								}
							} else {
								break;
							}
						}
						// Each open chat that added ids overwrites this, so chattingWithUserId below
						// comes from the last such one-to-one chat scanned, even when the ids span
						// several chats.
						if (msgIDsCsv.length() > csvLength) {
							lastCorrespondingChat = conversation;
						}
					}
				}
			}
			// The second list is scanned with the same rules into the same map and list, so a chat
			// here that adds ids takes precedence for lastCorrespondingChat.
			for (MConversation conversation : MAConversationCache.importnatConvList) {
				if (!conversation.isGroup) {
					if (conversation.isOpen) {
						int csvLength = msgIDsCsv.length();
						for (int j = conversation.convers.size() - 1; j >= 0; j--) {
							currentMessage = (EngageMMessage) conversation.convers.get(j);
							if (currentMessage == null) {
								break;
							}
							if (currentMessage.sender != null && currentMessage.sender.equals(Engage.felixId)) {
								if (currentMessage.ackStatus != 3 && currentMessage.ackStatus != 1){
									messages.put(currentMessage.id, currentMessage);
									msgIDsCsv += currentMessage.id + ", ";
								} else {
									break;
								}
							} else {
								break;
							}
						}
						if (msgIDsCsv.length() > csvLength) {
							lastCorrespondingChat = conversation;
						}
					}
				}
			}

			if (msgIDsCsv.trim().length() > 0) {
				// Example: "a1, b2, " has its last comma at index 6, leaving "a1, b2".
				int len = msgIDsCsv.lastIndexOf(",");
				if (len != -1) {
					msgIDsCsv = msgIDsCsv.substring(0, len);
					Log.d("MessageAckPollProcessor", "Sending OC_GET_ACK_MSG request via poll");
					pollNotifier.pollBegin();
					PushService pushService = PushService.getPushService();
					String chattingWithUserId = "";
					// The other participant's id is looked up only when the chat has exactly two
					// members; otherwise chattingWithUserId stays empty.
					if(lastCorrespondingChat != null && lastCorrespondingChat.members != null && !lastCorrespondingChat.members.isEmpty() && lastCorrespondingChat.members.size() == 2){
						for(int i = 0 ; i < lastCorrespondingChat.members.size(); i++){
							MMember member = lastCorrespondingChat.members.get(i);
							if(member != null && member.user != null && !((MModel)member.user).id.equals(Engage.felixId)){
								chattingWithUserId = ((MModel)member.user).id;
								break;
							}
						}
					} 
					RequestUtility.getChatMsgAckOverHttp(msgIDsCsv, pushService, messages,chattingWithUserId);
				}
			}
			try {
				// The wait between passes also follows a pass that sent nothing; an interrupt from
				// stopCheckingStatus ends it early.
				Thread.sleep(15000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Constructor starts the thread
	 */
	public MessageAckPollProcessor(long delayedTime, IMsgDeliveryStatusPollNotifier notifier) {
		// Setting the static flag lets the new thread loop, while any earlier thread exits because
		// pollThread no longer matches it.
		running = true;
		this.delayTime = delayedTime;
		this.pollNotifier = notifier;
		pollThread = new Thread(this);
		pollThread.start();
	}

	public void stopCheckingStatus() {
		// Clearing running and pollThread makes the loop exit at its next check; interrupt cuts
		// short a sleep in progress.
		running = false;
		pollThread.interrupt();
		pollThread = null;
	}
}
