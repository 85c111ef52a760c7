package com.ms.engage;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ms.engage.utils.AppLifecycleObserver;
import com.ms.engage.utils.LocalRes;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The Application: holds the process-wide instance, says which build of the app this is
 * (getAppType) and which chat features it supports, and sets up the libraries the screens use
 * (Fresco images, emoji, app foreground/background tracking, Google Analytics trackers and the
 * ExoPlayer data sources).
 */
public class EngageApp extends Application {

    private static final String TAG = "EngageApp";

    /**
     * The build this source produces. Other values the code tests: 6 (the chat-only build with a
     * premium subscription), 8 and 1 (older builds).
     */
    private static final int APP_TYPE = 7;

    public static SoftReference<EngageApp> baseAppIntsance;

    // sent to the push server on subscription (PushService) and checked by the compose screen
    public static boolean supportTypingIndicator = true;
    public static boolean supportHyperRealTimeIndicator = false;

    // 1 when the device has a fingerprint reader; set by Utility.hasFingerPrintHardwareSupport
    public static int hasFingerPrintHardwareSupport = -1;

    /**
     * Resources served to screens that look their strings and drawables up through the app
     * (PasscodeScreen.getResources).
     */
    public LocalRes localResObject;

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public LocalRes getLocalResObject() {
        return localResObject;
    }

    public static int getAppType() {
        return APP_TYPE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() : BEGIN");
        baseAppIntsance = new SoftReference<>(this);
        localResObject = new LocalRes(super.getResources());
        Fresco.initialize(this);
        EmojiManager.install(new GoogleEmojiProvider());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(this));
        Log.d(TAG, "onCreate() : END");
    }

    /**
     * The Google Analytics tracker, made once per name with the property id of
     * R.string.ga_trackingId. A sign-up passes the e-mail domain, which is set on the tracker as
     * custom dimension 1 for the hits that follow.
     */
    public synchronized Tracker getTracker(TrackerName trackerName, @Nullable String emailIdDomain) {
        Tracker tracker = trackers.get(trackerName);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
            trackers.put(trackerName, tracker);
        }
        if (emailIdDomain != null) {
            tracker.set("&cd1", emailIdDomain);
        }
        return tracker;
    }

    /**
     * Data sources for the ExoPlayer screens; the listener (their bandwidth meter, or null) is told
     * about every transfer.
     */
    public DataSource.Factory buildDataSourceFactory(@Nullable TransferListener listener) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, getString(R.string.app_name)))
                .setTransferListener(listener);
        return new DefaultDataSource.Factory(this, httpFactory).setTransferListener(listener);
    }

    /**
     * Called after the configuration request at start-up. No request for the company's
     * over-the-air app list exists in RequestUtility, so there is nothing to send yet.
     */
    public void updateOTAAppListFromServer() {
        Log.d(TAG, "updateOTAAppListFromServer() : no app list request defined");
    }
}
