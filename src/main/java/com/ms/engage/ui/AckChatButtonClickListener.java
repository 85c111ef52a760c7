package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

/**
 * Acknowledge button click, with the same rules as the row listener: selection mode first, then
 * delete mode, then acknowledging.
 */
class AckChatButtonClickListener implements View.OnClickListener {
    final MessageListRecyclerView list;
    final EngageMMessage message;
    final MessageListRecyclerView.AckChatItemHolder holder;

    AckChatButtonClickListener(final MessageListRecyclerView paramMessageListRecyclerView, final EngageMMessage paramMAMessage, final MessageListRecyclerView.AckChatItemHolder paramAckChatItemHolder) {
        list = paramMessageListRecyclerView;
        message = paramMAMessage;
        holder = paramAckChatItemHolder;
    }

    public void onClick(final View view) {
        // Uses the tagged message for selection and acking, but the field message for the delete
        // toggle.
        final EngageMMessage localMAMessage2 = (EngageMMessage)view.getTag();
        if (list.selectionMode) {
            MessageListRecyclerView.toggleMessageSelection(list, localMAMessage2);
            list.notifyListItemChanged(localMAMessage2);
        }

        else if (list.contextMenuEnabled) {
            list.toggleToBeDeleteMessage(message);
        }





        else if (Utility.isNetworkAvailable(list.context))
            if (!localMAMessage2.haveIAcked) {
                Utility.hideKeyboard(list.activity);
                holder.ackProgressBar.setVisibility(View.VISIBLE);
                holder.ackProgressBar.startProgress();
                MessageListRecyclerView.requestMessageAck(list, localMAMessage2);
            }

    }
}
