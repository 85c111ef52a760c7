package com.ms.engage.ui;

import android.media.MediaPlayer;

/**
 * The audio has played to its end: the player screen closes.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final StreamingViewOld view;

    AudioCompletionListener(StreamingViewOld view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        view.isActivityPerformed = true;
        view.finish();
    }
}
