package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler that swallows the release ending a long press and passes all other events to the
 * view.
 */
class MessageTouchAltListener implements View.OnTouchListener
{
    final MessageListAdapter adapter;

    MessageTouchAltListener(MessageListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Swallow the release that ends a long press so it does not also count as a click
        if (event.getAction() == MotionEvent.ACTION_UP && this.adapter.longPressed)
        {
            this.adapter.longPressed = false;
            return true;
        }
        // A new press resets the flag so a later tap is not swallowed.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            this.adapter.longPressed = false;
        return view.onTouchEvent(event);
    }
}
