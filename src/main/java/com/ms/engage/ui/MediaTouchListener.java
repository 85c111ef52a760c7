/*
 * Touch handler that starts the preview video and hides the play image, but only when a video view
 * and controller exist, no error is flagged and nothing is playing. Returning false leaves the
 * touch unconsumed.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MediaTouchListener implements View.OnTouchListener {
    private final AttachmentPreviewActivity activity;
    
    MediaTouchListener(AttachmentPreviewActivity activity){
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(activity.videoView !=null && activity.mediaController!=null && !activity.videoError && !activity.videoView.isPlaying()) {
            activity.videoView.setBackgroundResource(0);
            activity.videoView.start();
            activity.mainPlayImage.setVisibility(View.GONE);
        }
        
        return false;
    }
}
