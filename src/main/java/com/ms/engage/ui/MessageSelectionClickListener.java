package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

/**
 * Row tap while chat messages can be picked: in multi-select mode it ticks or unticks the message
 * (the row's tag); in context-menu mode it toggles the message for deletion.
 */
class MessageSelectionClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;

    MessageSelectionClickListener(MessageListRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof EngageMMessage)) {
            return;
        }
        EngageMMessage message = (EngageMMessage) v.getTag();
        if (recyclerView.selectionMode) {
            MessageListRecyclerView.toggleMessageSelection(recyclerView, message);
            recyclerView.notifyListItemChanged(message);
        } else if (recyclerView.contextMenuEnabled) {
            recyclerView.toggleToBeDeleteMessage(message);
        }
    }
}
