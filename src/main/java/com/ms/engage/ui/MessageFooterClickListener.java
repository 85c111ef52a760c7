package com.ms.engage.ui;

import android.view.View;
import android.view.ViewParent;

/**
 * Tap on a message's footer while messages can be picked: acts like a tap on the message row,
 * whose view (the footer or one of its parents) carries the message as its tag.
 */
class MessageFooterClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;

    MessageFooterClickListener(MessageListRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        View row = v;
        while (row != null && !(row.getTag() instanceof com.ms.engage.Cache.EngageMMessage)) {
            ViewParent parent = row.getParent();
            row = parent instanceof View ? (View) parent : null;
        }
        if (row != null) {
            new MessageSelectionClickListener(recyclerView).onClick(row);
        }
    }
}
