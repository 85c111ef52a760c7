// Stand-in for com.google.android.exoplayer2.ui.SimpleExoPlayerView (ExoPlayer 2.10/2.11), the old
// name of PlayerView that ExoPlayer 2.19.1 no longer has: a plain PlayerView subclass.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

@SuppressWarnings("deprecation")
public final class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
