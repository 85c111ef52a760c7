/*
 * Swallows the finger-up that ends a long press on the message list, so no click follows it, and
 * clears the flag; a new press also clears it. All other events go to the view's own touch
 * handling.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener8  implements View.OnTouchListener {

    final MessageListRecyclerView messageList;
    MessageListTouchListener8(MessageListRecyclerView messageList) {
        this.messageList = messageList;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP && messageList.longPressed) {
            messageList.longPressed = false;
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            messageList.longPressed = false;
        }
        return view.onTouchEvent(event);
    }
}
