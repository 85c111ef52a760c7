package com.ms.engage.ui;

import android.view.View;

/**
 * Long-click handler that only marks the adapter as long-pressed; the touch listener uses this
 * flag to swallow the next release.
 */
class MessageLongClickListener7 implements View.OnLongClickListener
{
    final MessageListAdapter adapter;

    MessageLongClickListener7(MessageListAdapter paramMessageListAdapter)
    {
        this.adapter = paramMessageListAdapter;
    }

    @Override
    public boolean onLongClick(View paramView)
    {
        this.adapter.longPressed = true;
        // Returning false leaves the long click unconsumed, so other handling still runs.
        return false;
    }
}
