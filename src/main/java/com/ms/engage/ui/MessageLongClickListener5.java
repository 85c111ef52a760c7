package com.ms.engage.ui;

import android.view.View;

/**
 * A long press marks the list so that the next finger-up is consumed by the touch listener.
 */
class MessageLongClickListener5 implements View.OnLongClickListener {
    final MessageListRecyclerView listView;

    MessageLongClickListener5(MessageListRecyclerView messagelistrecyclerview) {
        super();
        listView = messagelistrecyclerview;
    }

    public boolean onLongClick(View view) {
        listView.hasAudio = true;
        // Returning false leaves the long press unconsumed, so other handling still runs.
        return false;
    }

}
