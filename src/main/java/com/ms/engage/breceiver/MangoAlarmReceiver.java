/*
 * When its broadcast fires, sends a notifications request through the current PushService
 * instance, but only if the push notification preference is off.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;

public class MangoAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing preference counts as true, so no request is sent.
		boolean  notificationPreference = SettingPreferencesUtility.INSTANCE.get(context).getBoolean("push_notification_pref",true);
		if (!notificationPreference){
			RequestUtility.sendNotificationsRequest(PushService.getPushService(),0,context);
		}
	}

}
