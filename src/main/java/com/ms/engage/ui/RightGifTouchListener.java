/*
 * Touch handler that reads and clears the message list's longPressed flag, so that a long press is
 * not also followed by an ordinary click.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class RightGifTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView list;

    RightGifTouchListener(MessageListRecyclerView list) {
        this.list = list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // After a long press, ACTION_UP clears the flag and returns true without passing the event
        // to the view, so the view fires no click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (list.longPressed){
                list.longPressed=false;
                return true;
            }
        }

        // A fresh ACTION_DOWN clears any stale flag, so the next tap behaves normally. All events
        // not consumed above go to the view's own onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            list.longPressed=false;
        }

        return v.onTouchEvent(event);
    }

}
