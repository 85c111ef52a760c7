/*
 * Long click handler on system messages that flags the message list as long pressed.
 */
package com.ms.engage.ui;

import android.view.View;

class SystemMessageLongClickListener implements View.OnLongClickListener {
    final MessageListRecyclerView view;

    SystemMessageLongClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        view.longPressed = true;
        // False reports the long click as not consumed.
        return false;
    }
}
