package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

/**
 * The video cannot be played: the loading dialog closes and the user is told.
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final StreamingViewOld view;

    VideoErrorListener(StreamingViewOld view) {
        this.view = view;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (StreamingViewOld.progressDialog != null && StreamingViewOld.progressDialog.isShowing())
            StreamingViewOld.progressDialog.dismiss();
        MAToast.makeText(view.getApplicationContext(), view.getString(R.string.str_video_play_error), Toast.LENGTH_SHORT);
        // Handled here, so the VideoView shows no dialog of its own.
        return true;
    }
}
