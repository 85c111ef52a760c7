/*
 * Marks the PostView as touched on any touch event and returns false so the event still reaches
 * the view.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class PostViewTouchListener implements View.OnTouchListener {
    final PostView postView;
    PostViewTouchListener(PostView postView) {
        this.postView = postView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PostView.setTouchActive(postView, true);
        return false;
    }
}
