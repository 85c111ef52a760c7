/*
 * Long-click handler that flags the message list as long-pressed, so AckBubbleTouchListener
 * consumes the next finger-lift.
 */
package com.ms.engage.ui;

import android.view.View;

class GifAndAckLongClickListener implements View.OnLongClickListener {
    final MessageListRecyclerView listView;

    GifAndAckLongClickListener(MessageListRecyclerView listView) {
        this.listView = listView;
    }

    public boolean onLongClick(View view) {
        listView.longPressed = true;
        // Returning false leaves the long click unhandled.
        return false;
    }

}
