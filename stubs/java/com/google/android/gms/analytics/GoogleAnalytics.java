// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, whose
// -impl AAR is not served). Only what EngageApp calls: it hands out Trackers that log their hits
// with Log.d and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given property id ("UA-..."). */
    public Tracker newTracker(String trackingId) {
        Log.d(TAG, "newTracker: " + trackingId);
        return new Tracker(trackingId);
    }
}
