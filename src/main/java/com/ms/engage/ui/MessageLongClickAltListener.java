/*
 * Flags a long press on the adapter's longPressed field; MessageTouchAltListener then swallows the
 * release and resets the flag.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageLongClickAltListener implements View.OnLongClickListener
{
    final MessageListAdapter adapter;

    MessageLongClickAltListener(MessageListAdapter adapter)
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
