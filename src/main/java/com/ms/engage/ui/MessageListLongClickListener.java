package com.ms.engage.ui;

import android.view.View;

class MessageListLongClickListener implements View.OnLongClickListener {
    final MessageListRecyclerView view;

    MessageListLongClickListener(MessageListRecyclerView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View view) {
        // Marks the long press so RightGifTouchListener swallows the following ACTION_UP;
        // returning false leaves the long click to other handling.
        this.view.longPressed = true;
        return false;
    }
}
