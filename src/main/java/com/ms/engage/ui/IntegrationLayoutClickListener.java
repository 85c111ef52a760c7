/*
 * Handles a tap on an integration message row in MessageListRecyclerView, reading the
 * EngageMMessage from the tapped view's tag. Outside selection mode it opens the message with
 * redirectToWeb. In selection mode with the context menu enabled it toggles the message for
 * deletion; otherwise it toggles its selection and refreshes that row.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class IntegrationLayoutClickListener implements View.OnClickListener {
    final MessageListRecyclerView view;


    IntegrationLayoutClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public void onClick(View view) {
        EngageMMessage msg = (EngageMMessage) view.getTag();
        if (!this.view.selectionMode) {
            this.view.redirectToWeb(msg);
        } else if (this.view.contextMenuEnabled) {
            this.view.toggleToBeDeleteMessage(msg);
        } else {
            MessageListRecyclerView.toggleMessageSelection(this.view, msg);
            this.view.notifyListItemChanged(msg);
        }
    }
}
