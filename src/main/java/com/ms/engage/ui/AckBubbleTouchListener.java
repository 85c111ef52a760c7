/*
 * Swallows the finger-lift that ends a long press, using the longPressed flag that
 * GifAndAckLongClickListener sets on the message list.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class AckBubbleTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView listView;

    AckBubbleTouchListener(MessageListRecyclerView listView) {
        this.listView = listView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listView.longPressed) {
            listView.longPressed = false;
            return true;
        }
        // A new touch-down clears any leftover flag, and all other events go to the view's own
        // handler.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            listView.longPressed = false;
        }

        return v.onTouchEvent(event);
    }
}
