package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler that, together with the long-click flag, keeps a long press from also firing a
 * click.
 */
class MessageTouchListener2 implements View.OnTouchListener
{
    final MessageListAdapter adapter;

    MessageTouchListener2(MessageListAdapter paramMessageListAdapter)
    {
        this.adapter = paramMessageListAdapter;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
        // Swallow the release that ends a long press so it does not also count as a click
        if (paramMotionEvent.getAction() == 1 && this.adapter.longPressed)
        {
            this.adapter.longPressed = false;
            return true;
        }
        // Each new press resets the flag so an old long press cannot swallow a later tap.
        if (paramMotionEvent.getAction() == 0)
            this.adapter.longPressed = false;
        // Everything else goes to the view's own handling, so normal clicks still work.
        return paramView.onTouchEvent(paramMotionEvent);
    }
}
