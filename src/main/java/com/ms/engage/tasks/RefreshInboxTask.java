/*
 * Timer task that reads the last_logged_in preference through the running PushService; when it is
 * false, it stops notification listening and unread polling, otherwise it stops the background job
 * and cancels itself.
 */
package com.ms.engage.tasks;

import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;

import java.util.TimerTask;

public class RefreshInboxTask extends TimerTask{
	@Override
	public void run() {
		Log.d("RefreshInboxTask", "RefreshInboxTask--- run ");
		
		// Without a PushService there is no context to read preferences from, so this run does
		// nothing.
		if(PushService.getPushService() == null)
			return;
		else{
			SharedPreferences spref = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService()); 
			// A missing key defaults to true, which takes the stop-and-cancel branch.
			boolean last_logged_in = spref.getBoolean("last_logged_in", true);

			if(!last_logged_in){
				Log.w("RIT", "Timer Triggered..!!!");
				Log.w("RIT", "min:"+spref.getBoolean("isMinimized", false));
				// commit writes synchronously, so the flag is stored before the listeners are
				// stopped.
				spref.edit().putBoolean("isBGJobTriggered", true).commit();
				PushService.getPushService().stopNotificationListener();
				Cache.isHTTPFallback = false;
				Cache.isPushSubscribedSuccessfully = false;
				
				PushService.getPushService().stopUnreadConvPollStatusChecking();
			}else{
				PushService.getPushService().stopBackgroundJob();
				this.cancel();
				spref.edit().putBoolean("isBGJobTriggered", false).commit();
			}
		}
	}

}
