/*
 * Filters touches on a message bubble so that the ACTION_UP ending a long press is consumed
 * instead of reaching the view as a click; every other event goes to the view's own onTouchEvent.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class IntegrationBubbleTouchListener implements View.OnTouchListener {
    final MessageListAdapter adapter;

    IntegrationBubbleTouchListener(MessageListAdapter messageListAdapter) {
        adapter = messageListAdapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (adapter.longPressed) {
                adapter.longPressed = false;
                return true;
            }
        }
        // Each new press clears the flag, so a stale long-press mark cannot swallow the next tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) adapter.longPressed = false;
        return view.onTouchEvent(event);
    }
}
