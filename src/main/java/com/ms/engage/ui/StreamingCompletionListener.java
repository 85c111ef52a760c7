/*
 * Closes the streaming screen when playback completes, setting isActivityPerformed before finish
 * as other screens here do.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;

class StreamingCompletionListener implements MediaPlayer.OnCompletionListener {
    final StreamingViewOld streamingView;

    StreamingCompletionListener(StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        streamingView.isActivityPerformed = true;
        streamingView.finish();
    }
}
