package com.ms.engage.tour;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.engage.utils.Constants;

/**
 * Remembers how far a tour got, per tour id: never started ({@link Constants#SEQUENCE_NEVER_STARTED}),
 * the index of the next step to show, or finished ({@link #SEQUENCE_FINISHED}). The app tour
 * ("app_tour") and the single showcases ("projects", "feeds") each keep their own entry.
 */
public class PrefsManager {

    public static final int SEQUENCE_FINISHED = -1;

    private static final String PREFS_NAME = "material_showcase_prefs";
    private static final String STATUS_PREFIX = "status_";

    private final Context context;
    private final String showcaseId;

    public PrefsManager(Context context, String showcaseId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.showcaseId = showcaseId;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getSequenceStatus() {
        return prefs().getInt(STATUS_PREFIX + showcaseId, Constants.SEQUENCE_NEVER_STARTED);
    }

    void setSequenceStatus(int status) {
        prefs().edit().putInt(STATUS_PREFIX + showcaseId, status).apply();
    }

    /** Whether a single-use showcase was already shown. */
    boolean hasFired() {
        return getSequenceStatus() == SEQUENCE_FINISHED;
    }

    void setFired() {
        setSequenceStatus(SEQUENCE_FINISHED);
    }
}
