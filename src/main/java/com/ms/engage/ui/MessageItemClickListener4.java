/*
 * Handles taps on message rows whose View tag holds the EngageMMessage.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemClickListener4 implements View.OnClickListener {
    final MessageListRecyclerView listView;
    MessageItemClickListener4(MessageListRecyclerView recyclerView) {
        this.listView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        EngageMMessage chatMessage = (EngageMMessage) v.getTag();
        // In selection mode a tap toggles the message for deletion and refreshes its row; with the
        // context menu enabled it only toggles; otherwise the tap does nothing.
        if(this.listView.selectionMode) {
            this.listView.toggleToBeDeleteMessage(chatMessage);
            this.listView.notifyListItemChanged(chatMessage);
        }else if(this.listView.contextMenuEnabled){
            this.listView.toggleToBeDeleteMessage(chatMessage);
        }
    }
}
