/*
 * Ends the streaming screen once media playback completes, setting its isActivityPerformed flag
 * before finish() so the flag is already set while the screen closes.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;

class StreamingCompletionListener2 implements MediaPlayer.OnCompletionListener {
    StreamingCompletionListener2(final StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    final StreamingViewOld streamingView;

    public void onCompletion(final MediaPlayer mediaPlayer) {
        streamingView.isActivityPerformed = true;
        streamingView.finish();
    }
}
