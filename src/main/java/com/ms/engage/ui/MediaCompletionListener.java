/*
 * Completion callback that shows the preview activity's main play image again once playback
 * reaches the end, so the video can be started again.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.view.View;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    private final AttachmentPreviewActivity activity;
    
    MediaCompletionListener(AttachmentPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void onCompletion(MediaPlayer player) {
        activity.mainPlayImage.setVisibility(View.VISIBLE);
    }
}
