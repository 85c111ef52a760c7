package com.ms.engage.ui;

import android.media.MediaPlayer;

/**
 * The video has played to its end: the player screen closes.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final StreamingViewOld view;

    VideoCompletionListener(StreamingViewOld view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        view.isActivityPerformed = true;
        view.finish();
    }
}
