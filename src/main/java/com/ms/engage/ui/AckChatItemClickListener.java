/*
 * Handles a tap on a whole acknowledgement chat item, and the list's mode decides the action. In
 * selection mode it toggles the tapped message's selection and redraws its row. In context-menu
 * mode it toggles the deletion mark. Otherwise, with a network connection, it shows the row's
 * progress bar and requests an acknowledgement for a message not yet acknowledged.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class AckChatItemClickListener implements View.OnClickListener {
    final MessageListRecyclerView list;
    final EngageMMessage message;
    final MessageListRecyclerView.AckChatItemHolder holder;

    AckChatItemClickListener(final MessageListRecyclerView list, final EngageMMessage message, final MessageListRecyclerView.AckChatItemHolder holder) {
        this.list = list;
        this.message = message;
        this.holder = holder;
    }

    public void onClick(final View view) {
        // The tag's message drives selection and acknowledgement, while the deletion toggle uses
        // the message held since construction.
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
