/*
 * A periodic timer task that expires typing indicators. Across both the regular and the important
 * conversation lists, any indicator whose updateAt is 44 seconds or more in the past is removed
 * from its conversation's typingTable and reported by id to the shared typing-timeout listener, if
 * one is set.
 */
package com.ms.engage.processor;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.callback.ITypingTimeoutListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MTypingIndicator;

public class TypingTimeoutProcessor extends TimerTask {

	@Override
	public void run() {
		// The list size is re-read on each iteration from the shared cache, and null conversations
		// or missing typing tables are skipped.
		for (int i = 0; i < MAConversationCache.getInstance().convList.size(); i++) {
			MConversation mConversation = MAConversationCache.getInstance().convList.get(i);
			if (mConversation != null) {
				if (null != mConversation.typingTable) {
					Hashtable<String, MTypingIndicator> typingTable = mConversation.typingTable;

					// Entries are removed while the keys are being enumerated; a Hashtable key
					// Enumeration is not fail-fast, so the removal does not throw here.
					Enumeration<String> enumeration = typingTable.keys();

					while (enumeration.hasMoreElements()) {
						String misId = enumeration.nextElement();
						MTypingIndicator indicator = typingTable.get(misId);
						if (null != indicator) {
							long updatedAt = indicator.updateAt;
							long curTime = System.currentTimeMillis();
							// Times are in milliseconds: an indicator updated at 1000 expires on
							// the first run at or after 45000.
							if (curTime - updatedAt >= 44000L) {
								typingTable.remove(misId);
								ITypingTimeoutListener typingTimeoutListener = Cache.typingTimeoutListener;
								if (null != typingTimeoutListener) {
									typingTimeoutListener.typingTimedOut(misId);
								}

							}
						}
					}
				}
			}
		}

		// The same expiry runs over the important conversation list.
		for (int i = 0; i < MAConversationCache.getInstance().importnatConvList.size(); i++) {
			MConversation mConversation = MAConversationCache.getInstance().importnatConvList.get(i);
			if (mConversation != null) {
				if (null != mConversation.typingTable) {
					Hashtable<String, MTypingIndicator> typingTable = mConversation.typingTable;

					Enumeration<String> enumeration = typingTable.keys();

					while (enumeration.hasMoreElements()) {
						String misId = enumeration.nextElement();
						MTypingIndicator indicator = typingTable.get(misId);
						if (null != indicator) {
							long updatedAt = indicator.updateAt;
							long curTime = System.currentTimeMillis();
							if (curTime - updatedAt >= 44000L) {
								typingTable.remove(misId);
								ITypingTimeoutListener typingTimeoutListener = Cache.typingTimeoutListener;
								if (null != typingTimeoutListener) {
									typingTimeoutListener.typingTimedOut(misId);
								}

							}
						}
					}
				}
			}
		}

	}

}
