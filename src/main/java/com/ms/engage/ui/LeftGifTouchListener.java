/*
 * Touch handler that swallows the finger-up ending a long press on the message list, so that long
 * press is not also treated as a tap.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class LeftGifTouchListener implements View.OnTouchListener {

    final MessageListRecyclerView recyclerView;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Consuming the release stops the view from handling it, and the flag is cleared so the
        // next tap behaves normally.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (recyclerView.longPressed) {
                recyclerView.longPressed = false;
                return true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch always starts with the flag cleared.
            recyclerView.longPressed = false;
        }

        return view.onTouchEvent(motionEvent);
    }

    LeftGifTouchListener(MessageListRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
