/*
 * Long-click listener that raises MessageListRecyclerView.longPressed and returns false, so the
 * long click is not marked consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListLongPressListener implements View.OnLongClickListener {
    final MessageListRecyclerView view;

    MessageListLongPressListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        this.view.longPressed = true;
        return false;
    }
}
