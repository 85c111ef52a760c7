/*
 * Tap handler for message rows that takes the EngageMMessage stored as the tapped view's tag. When
 * selectionMode is off it calls redirectToWeb. When it is on, contextMenuEnabled picks between
 * toggling the message for deletion and toggling its selection, which is followed by a row
 * refresh.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemTapListener implements View.OnClickListener {
    final MessageListRecyclerView view;

    MessageItemTapListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public void onClick(View v) {
        EngageMMessage msg = (EngageMMessage) v.getTag();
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
