package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stops a long press from also firing a click on release.
 */
class MessageListTouchListener implements View.OnTouchListener {
    final MessageListAdapter adapter;

    MessageListTouchListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consume the touch that ends a long press, reset the flag on a new touch.
        if (event.getAction() == MotionEvent.ACTION_UP && adapter.longPressed) {
            adapter.longPressed = false;
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.longPressed = false;
        }
        // All other events go on to the view's own touch handling.
        return v.onTouchEvent(event);

    }
}
