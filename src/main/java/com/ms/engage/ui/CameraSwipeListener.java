/*
 * Turns horizontal swipes on the camera screen into mode changes: a left swipe switches the
 * activity to video mode and a right swipe to photo mode, while up and down swipes do nothing.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.widget.OnSwipeTouchListener;

class CameraSwipeListener extends OnSwipeTouchListener {

    final CameraActivity activity;
    CameraSwipeListener(CameraActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to the base class gesture detector, and its result decides whether the
        // event is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onSwipeLeft() {
        activity.switchToVideoMode();


    }

    @Override
    public void onSwipeRight() {
        activity.switchToPhotoMode();

    }

    @Override
    public void onSwipeTop() {
    }

    @Override
    public void onSwipeBottom() {
    }
}
