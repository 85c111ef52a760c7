/*
 * Long-click listener that sets MessageListRecyclerView.longPressed and returns false, so the long
 * click is reported as not consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class IntegrationTextLongClickListener implements View.OnLongClickListener {
    final MessageListRecyclerView view;

    IntegrationTextLongClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        this.view.longPressed = true;
        return false;
    }
}
