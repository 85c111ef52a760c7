/*
 * Sets the adapter's shared longPressed flag on a long press; the touch listeners clear it and
 * swallow the matching release.
 */
package com.ms.engage.ui;

import android.view.View;

class AckPromptLongClickListener implements View.OnLongClickListener
{
    final MessageListAdapter adapter;

    AckPromptLongClickListener(MessageListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view)
    {
        this.adapter.longPressed = true;
        return false;
    }
}
