/*
 * Tracks whether the app is minimized by reacting to stop and start events, writing flags to
 * shared preferences and static Cache fields. A start reverses what a stop stores and clears the
 * custom-tab flag that lets a stop be skipped.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ms.engage.Cache.Cache;
import com.ms.engage.widget.NotificationToast;

public class AppLifecycleObserver implements LifecycleObserver {
    public static final String TAG = AppLifecycleObserver.class.getName();
    private Context context;

    public AppLifecycleObserver(Context context) {
        this.context=context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Log.e("onEnterBackground", "" + Cache.isCustomTabOpen);
        // Cleared on every stop, even when the custom-tab check below skips the rest.
        Cache.isFromPostNotification=false;
        // A stop while a custom tab is open does not count as minimizing, so the stored flags keep
        // their values.
        if (!Cache.isCustomTabOpen) {
            Log.e("AppLifecycleObserver", "App is in background");
            SharedPreferences.Editor settings = PulsePreferencesUtility.INSTANCE.get(context).edit();
            Log.d("AppLifecycleObserver", "storing min val as true");
            settings.putBoolean("isMinimized",true);
            settings.putBoolean("isPasscodeScreenShown",false);
            settings.putBoolean("restoreAppState",false);
            Cache.minValueSetbyObserver=false;
            NotificationToast.INSTANCE.setLastShownToast(null);
            // commit writes synchronously, so the flags are stored before this callback returns.
            settings.commit();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        // Reset here so that a later stop without a custom tab counts as going to the background.
        Cache.isCustomTabOpen=false;
        Log.e("AppLifecycleObserver", "App is in foreground");
        SharedPreferences.Editor settings = PulsePreferencesUtility.INSTANCE.get(context).edit();
        Log.d("AppLifecycleObserver", "storing min val as false");
        Cache.minValueSetbyObserver=true;
        settings.putBoolean("isMinimized",false);
        settings.putBoolean("restoreAppState",true);
        settings.putBoolean("storeAppState",false);
        settings.commit();
    }
}
