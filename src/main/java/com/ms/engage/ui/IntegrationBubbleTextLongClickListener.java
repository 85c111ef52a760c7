/*
 * Marks the message adapter as long-pressed when a bubble's text is held, leaving other handling
 * free.
 */
package com.ms.engage.ui;

import android.view.View;

class IntegrationBubbleTextLongClickListener implements View.OnLongClickListener{

    final MessageListAdapter messageAdapter;

    IntegrationBubbleTextLongClickListener(MessageListAdapter messageAdapter){
        this.messageAdapter = messageAdapter;
    }

    @Override
    public boolean onLongClick(View v) {
        messageAdapter.longPressed=true;
        // Returning false leaves the long click unconsumed, so the view's own long-press handling
        // can still run.
        return false;
    }
}
