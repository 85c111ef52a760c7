/*
 * Makes the filter cursor visible on any touch, returning false so the view still handles the
 * event.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class PostViewOldTouchListener implements View.OnTouchListener {

    final PostViewOld postViewOld;
    PostViewOldTouchListener(PostViewOld postViewOld) {
        this.postViewOld = postViewOld;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        postViewOld.updateFilterCursorVisibility(true);
        return false;
    }
}
