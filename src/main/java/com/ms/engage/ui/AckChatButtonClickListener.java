/*
 * Handles a tap on the acknowledge button of an acknowledgement chat row, and the list's mode
 * decides the action. In selection mode it toggles the tapped message's selection and redraws its
 * row. In context-menu mode it toggles the deletion mark. Otherwise, with a network connection, it
 * shows a progress bar and requests an acknowledgement for a message not yet acknowledged.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class AckChatButtonClickListener implements View.OnClickListener {
    final MessageListRecyclerView list;
    final EngageMMessage message;
    final MessageListRecyclerView.AckChatItemHolder holder;

    AckChatButtonClickListener(final MessageListRecyclerView list, final EngageMMessage message, final MessageListRecyclerView.AckChatItemHolder holder) {
        this.list = list;
        this.message = message;
        this.holder = holder;
    }

    public void onClick(final View view) {
        // Selection and acknowledgement act on the message in the view's tag, while the deletion
        // toggle uses the message given to the constructor.
        final EngageMMessage taggedMessage = (EngageMMessage)view.getTag();
        if (list.selectionMode) {
            MessageListRecyclerView.toggleMessageSelection(list, taggedMessage);
            list.notifyListItemChanged(taggedMessage);
        }

        else if (list.contextMenuEnabled) {
            list.toggleToBeDeleteMessage(message);
        }





        else if (Utility.isNetworkAvailable(list.context))
            if (!taggedMessage.haveIAcked) {
                Utility.hideKeyboard(list.activity);
                holder.ackProgressBar.setVisibility(View.VISIBLE);
                holder.ackProgressBar.startProgress();
                MessageListRecyclerView.requestMessageAck(list, taggedMessage);
            }

    }
}
