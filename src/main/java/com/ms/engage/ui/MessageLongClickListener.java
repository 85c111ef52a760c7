/*
 * Marks its MessageListAdapter as long-pressed and returns false, so the long click is reported as
 * not consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener implements View.OnLongClickListener {
    final MessageListAdapter adapter;

    MessageLongClickListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.longPressed = true;
        return false;
    }
}
