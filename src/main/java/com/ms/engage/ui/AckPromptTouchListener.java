package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler that, together with the long-click flag, keeps a long press from also firing a
 * click.
 */
class AckPromptTouchListener implements View.OnTouchListener
{
    final MessageListAdapter adapter;

    AckPromptTouchListener(MessageListAdapter adapter)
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
        // Each new press resets the flag so an old long press cannot swallow a later tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            this.adapter.longPressed = false;
        // Everything else goes to the view's own handling, so normal clicks still work.
        return view.onTouchEvent(event);
    }
}
