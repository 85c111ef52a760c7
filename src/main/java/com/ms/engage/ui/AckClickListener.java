/*
 * Handles a tap on an acknowledgement chat item by picking one action from the list's current
 * mode: toggle selection, mark for deletion, or send an ack request. The selection and ack paths
 * read the message from the tapped view's tag, so the adapter must set that tag before any tap.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class AckClickListener implements View.OnClickListener {
    final MessageListRecyclerView list;
    final EngageMMessage message;
    final MessageListRecyclerView.AckChatItemHolder holder;

    AckClickListener(MessageListRecyclerView list, EngageMMessage message, MessageListRecyclerView.AckChatItemHolder holder) {
        this.list = list;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        EngageMMessage msg = (EngageMMessage) v.getTag();

        // Selection mode wins over the context menu. An ack is sent only when neither mode is on,
        // the network is reachable and this user has not acked yet.
        if (list.selectionMode) {
            MessageListRecyclerView.toggleMessageSelection(list, msg);
            list.notifyListItemChanged(msg);
        } else if (list.contextMenuEnabled) {
            list.toggleToBeDeleteMessage(message);
        } else if (Utility.isNetworkAvailable(list.context)) {
            if (!msg.haveIAcked) {
                Utility.hideKeyboard(list.activity);
                // The progress bar is shown and started before the request goes out, so the item
                // shows it as pending.
                holder.ackProgressBar.setVisibility(View.VISIBLE);
                holder.ackProgressBar.startProgress();
                MessageListRecyclerView.requestMessageAck(list, msg);
            }
        }
    }
}
