/*
 * Touch handler that consumes the up event ending a long press on the message list. Down clears
 * the list's longPressed flag, and up with the flag set clears it and returns true. Every other
 * event goes to the view's own onTouchEvent.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageTouchListener implements View.OnTouchListener {
    private final MessageListRecyclerView recyclerView;
    MessageTouchListener(MessageListRecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if( event.getAction() == MotionEvent.ACTION_UP )
        {
            if( recyclerView.longPressed )
            {
                recyclerView.longPressed = false;
                return true ;
            }
        }
        else if( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            recyclerView.longPressed = false;
        }
        return v.onTouchEvent(event);
    }
}
