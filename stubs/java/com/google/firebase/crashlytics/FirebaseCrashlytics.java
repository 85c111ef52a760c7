// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, not
// served by the registry): a plain singleton that writes what it is handed to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(@NonNull String identifier) {
        Log.d(TAG, "userId: " + identifier);
    }

    public void setCustomKey(@NonNull String key, @NonNull String value) {
        Log.d(TAG, "key " + key + ": " + value);
    }

    public void log(@NonNull String message) {
        Log.d(TAG, message);
    }
}
