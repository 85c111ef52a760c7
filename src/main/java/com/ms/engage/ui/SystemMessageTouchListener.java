/*
 * Swallows the finger-up that ends a long press on a system message, so the release does not also
 * count as a tap.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class SystemMessageTouchListener implements View.OnTouchListener{
    final MessageListRecyclerView listView;

    SystemMessageTouchListener(MessageListRecyclerView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Returning true here skips view.onTouchEvent, so no click fires for this release. Each
        // new press clears the flag first, so an old value cannot swallow a later tap.
        if (MotionEvent.ACTION_UP == event.getAction() && listView.longPressed) {
            listView.longPressed=false;
            return true;
        } else if (MotionEvent.ACTION_DOWN == event.getAction()) {
            listView.longPressed=false;
        }
        // All other events go to the view's own handling, so normal taps still reach its click
        // listener.
        return view.onTouchEvent(event);
    }
}
