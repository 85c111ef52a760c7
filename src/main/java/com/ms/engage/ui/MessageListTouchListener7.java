package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Works with the long-press listeners to stop a long press from also counting as a tap.
 */
class MessageListTouchListener7 implements View.OnTouchListener {
    final MessageListRecyclerView view;

    MessageListTouchListener7(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 1 is ACTION_UP. After a long press the up event is consumed, so no click fires.
        if (event.getAction() == 1 && this.view.hasAudio) {
            this.view.hasAudio = false;
            return true;
        }
        // Action 0 is ACTION_DOWN. The flag is reset at the start of each new gesture.
        if (event.getAction() == 0) {
            this.view.hasAudio = false;
        }
        return v.onTouchEvent(event);
    }
}
