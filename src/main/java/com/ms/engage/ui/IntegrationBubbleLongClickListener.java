/*
 * Marks the message adapter as long-pressed and returns false, so the long click is not consumed
 * and other long-click handling still runs.
 */
package com.ms.engage.ui;

import android.view.View;

class IntegrationBubbleLongClickListener
        implements View.OnLongClickListener
{

    final MessageListAdapter adapter;

    @Override
    public boolean onLongClick(View view)
    {
        adapter.longPressed = true;
        return false;
    }

    IntegrationBubbleLongClickListener(MessageListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
