/*
 * Writes player callbacks to logcat under one tag. Each line is prefixed with the seconds elapsed
 * since this logger was constructed, computed by getSessionTime from startTimeMs. State changes
 * are shortened to one-letter codes, errors are logged with their stack trace, and track changes
 * report the group count. The renderer count from the track selector's mapped info is added when
 * that info is available.
 */
package com.ms.engage.widget.exoplyer2;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.Locale;

/**
 * Logs a player's state changes, errors and track changes for debugging. Registered on the player
 * both as its listener and as its analytics listener.
 */
public class EventLogger implements Player.Listener, AnalyticsListener {

    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;
    /**
     * Taken from elapsedRealtime, which is unaffected by changes to the wall clock.
     */
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        this.startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Log.d(TAG, "state [" + getSessionTime() + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Log.d(TAG, "playWhenReady [" + getSessionTime() + ", " + playWhenReady + ", reason " + reason + "]");
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", error);
    }

    @Override
    public void onTracksChanged(@NonNull Tracks tracks) {
        // The renderer count is appended only when a selector was given and it currently has
        // mapped info. Otherwise that part of the line is left out.
        MappingTrackSelector.MappedTrackInfo info = trackSelector != null ? trackSelector.getCurrentMappedTrackInfo() : null;
        Log.d(TAG, "tracks [" + getSessionTime() + ", groups " + tracks.getGroups().size()
                + (info != null ? ", renderers " + info.getRendererCount() : "") + "]");
    }

    private String getSessionTime() {
        long ms = SystemClock.elapsedRealtime() - startTimeMs;
        // Seconds with two decimals in the US locale, so the separator is always a dot. For
        // example, 1234 ms gives "1.23".
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }

    private static String getStateString(int state) {
        // Any value outside the four known states is logged as "?".
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
