package com.ms.engage.ui;

import android.media.MediaPlayer;

/**
 * The video is ready: the loading dialog closes and the screen enables its controller (-188).
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final StreamingViewOld view;

    VideoPreparedListener(StreamingViewOld view) {
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (StreamingViewOld.progressDialog != null && StreamingViewOld.progressDialog.isShowing())
            StreamingViewOld.progressDialog.dismiss();
        view.mHandler.sendMessage(view.mHandler.obtainMessage(2, -188, -188));
    }
}
