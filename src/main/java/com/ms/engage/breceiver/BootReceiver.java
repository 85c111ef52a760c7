/*
 * When a boot-completed broadcast arrives, starts PushService with a "deviceReboot" extra, then
 * may schedule follow-up work when the stored "last_logged_in" flag is false. App type 6 calls the
 * setAlarm hook. App type 7 schedules notification polling, but only when push notifications are
 * switched off. getServiceIntent and setAlarm are protected so subclasses can change which service
 * starts and what the type 6 alarm does.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("BootReceiver", "got a broadcast :: " + intent + " intent.getAction() :: " + intent.getAction());

        // Every broadcast is logged, but only ACTION_BOOT_COMPLETED does any work. The null check
        // comes first so that equals is never called on a null action.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            try {
                Intent serviceIntent = getServiceIntent(context);
                serviceIntent.putExtra("deviceReboot", true);
                // The default is true, so a missing key skips the alarm branch below.
                boolean lastLoggedIn = PulsePreferencesUtility.INSTANCE.get(context).getBoolean("last_logged_in",true);
                Log.d("BootReceiver", "onCreate() - begin logout " + lastLoggedIn);
                // The service is started whatever the login flag is, and before any alarm is
                // scheduled.
                context.startService(serviceIntent);

                if (!lastLoggedIn) {
                    if (EngageApp.getAppType() == 6){
                        setAlarm(context);
                    }else if(EngageApp.getAppType() == 7){
                        boolean notificationPreference = SettingPreferencesUtility.INSTANCE.get(context).getBoolean("push_notification_pref",true);
                        if(!notificationPreference){
                            // The current time is passed as the polling reference time.
                            TimeUtility.setAlarmForNotificationPolling(context,System.currentTimeMillis());
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // Catching Throwable keeps any failure, including Errors, from escaping onReceive.
                // The failure is only printed.
                t.printStackTrace();
            }
        }
    }

    protected Intent getServiceIntent(Context context) {
        Log.d("BootReceiver", "getServiceIntent() - Boot receiver -- push service");
        return new Intent(context, PushService.class);

    }
    /**
     * The body is empty here, so the app type 6 branch does nothing unless a subclass overrides
     * this method.
     */
    protected void setAlarm(Context context){

    }

}
