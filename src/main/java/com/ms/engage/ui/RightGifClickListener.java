/*
 * Handles taps on a GIF message row, reading the tapped message from the view's tag. In selection
 * mode it toggles that message's selection and refreshes its row. With the context menu enabled it
 * toggles the message captured at construction for deletion. Otherwise it opens the GIF using the
 * list's context.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class RightGifClickListener implements View.OnClickListener{

    final MessageListRecyclerView listView;
    final EngageMMessage message;

    RightGifClickListener(MessageListRecyclerView messagelistrecyclerview, EngageMMessage engagemmessage) {
        listView = messagelistrecyclerview;
        message = engagemmessage;
    }

    @Override
    public void onClick(View view) {

        final EngageMMessage metadata = (EngageMMessage) view.getTag();
        if (listView.selectionMode) {
            MessageListRecyclerView.toggleMessageSelection(listView, metadata);
            listView.notifyListItemChanged(metadata);
        } else if (listView.contextMenuEnabled) {
            listView.toggleToBeDeleteMessage(message);
        } else {
            listView.openGifImage(listView.context,metadata);
        }
    }
}
