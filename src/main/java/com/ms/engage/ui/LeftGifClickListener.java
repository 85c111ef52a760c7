/*
 * Click handler for a GIF in the left side of a message list, choosing between selection, deletion
 * marking and opening the GIF.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class LeftGifClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final EngageMMessage message;

    LeftGifClickListener(MessageListRecyclerView recyclerView, EngageMMessage message) {
        this.recyclerView = recyclerView;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag carries the message it shows.
        EngageMMessage orgMsg = (EngageMMessage) v.getTag();
        // Branch order matters: multi-select takes priority over the context-menu delete toggle,
        // and the GIF only opens when neither mode is active.
        if (recyclerView.selectionMode) {
            recyclerView.handlerMultiSelect(orgMsg);
            recyclerView.notifyListItemChanged(orgMsg);
            return;
        } else if (recyclerView.contextMenuEnabled) {
            recyclerView.toggleToBeDeleteMessage(message);
            return;
        } else {
            recyclerView.openGifImage(recyclerView.context, orgMsg);
            return;
        }

    }
}
