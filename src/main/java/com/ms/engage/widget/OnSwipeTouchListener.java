/*
 * Feeds every touch to a GestureDetector whose inner listener checks each fling and calls one of
 * four empty hooks that subclasses override. A fling counts only if its longer axis moved more
 * than the distance threshold and its velocity on that axis beats the speed threshold. onTouch
 * returns whatever the detector returns.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns flings into four swipe callbacks. A fling counts when it travels far
 * enough and fast enough; the longer axis decides between a horizontal and a vertical swipe.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance in pixels between the fling's start and end events; the velocity threshold below is
     * in pixels per second as GestureDetector reports it.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Protected so subclasses can reach the detector directly.
     */
    protected final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * No-op hooks; a subclass overrides only the directions it needs.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Must be true, or the detector never reports the fling that follows.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without both end events no distance can be measured, so the fling is not claimed.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A tie goes to the vertical branch. Example: diffX -150, diffY 40 and velocityX -800
            // pass both checks and call onSwipeLeft.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
