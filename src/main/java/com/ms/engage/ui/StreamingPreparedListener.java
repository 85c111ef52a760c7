/*
 * When the media player is prepared, starts the video view unless it is already playing, and
 * registers an info listener on the player. That listener logs each info event, dismisses the
 * static StreamingViewOld.progressDialog whenever it is non-null, and returns false.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

class StreamingPreparedListener implements MediaPlayer.OnPreparedListener {
    final StreamingViewOld streamingView;

    StreamingPreparedListener(StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (!streamingView.videoView.isPlaying()) {
            streamingView.videoView.start();
            if (StreamingViewOld.progressDialog != null) {
                int sdkVersion = Build.VERSION.SDK_INT;
            }
        }

        // This runs on every prepare, so each new listener replaces any earlier one on this
        // player.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what,
                                  int extra) {
                Log.d("Streaming View",
                        "setOnInfoListener---::" + what + extra);
                if (StreamingViewOld.progressDialog != null) {
                    StreamingViewOld.progressDialog.dismiss();
                }

                // These two codes only get one extra log line each; the handling is otherwise the
                // same.
                if (what == 701) {

                    Log.d("Streaming View",
                            "setOnInfoListener---::" + what);
                } else if (what == 702) {

                    Log.d("Streaming View",
                            "setOnInfoListener---::" + what);
                }

                // Returning false reports the info event as not handled by this listener.
                return false;
            }
        });

    }
}
