// Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2.10/2.11 API), which
// ExoPlayer 2.19.1 no longer has. Only the overloads the app calls; each builds a 2.19.1
// SimpleExoPlayer through SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

@SuppressWarnings("deprecation")
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .build();
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }

    /**
     * 2.19.1 takes DRM per media item, not per player, so a session manager cannot be handed on
     * here; the only caller passes null.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl,
                                                    @Nullable DrmSessionManager drmSessionManager,
                                                    BandwidthMeter bandwidthMeter) {
        if (drmSessionManager != null) {
            throw new IllegalArgumentException("A player-wide DrmSessionManager is not supported by ExoPlayer 2.19.1");
        }
        return new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build();
    }
}
