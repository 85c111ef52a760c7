// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, whose -impl AAR
// is not served). Keeps the values set on it, as the real one does, and logs each hit it is handed
// (Log.d) together with them; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private final Map<String, String> values = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets a parameter (such as "&cd1") for this and every later hit. */
    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        if (params != null) {
            hit.putAll(params);
        }
        Log.d(TAG, "send [" + trackingId + "]: " + hit);
    }
}
