package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Works with the long-press listeners to stop a long press from also counting as a tap.
 */
class IntegrationTextTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView view;

    IntegrationTextTouchListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // After a long press the up event is consumed, so no click fires.
        if (event.getAction() == MotionEvent.ACTION_UP && this.view.longPressed) {
            this.view.longPressed = false;
            return true;
        }
        // The flag is reset at the start of each new gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.view.longPressed = false;
        }
        return v.onTouchEvent(event);
    }
}
