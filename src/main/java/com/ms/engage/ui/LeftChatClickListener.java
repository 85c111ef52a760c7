/*
 * Click handler on an incoming chat bubble that requests an acknowledgement for its message and
 * shows the pending state in the bubble's row.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class LeftChatClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final MessageListRecyclerView.LeftChatItemHolder holder;

    LeftChatClickListener(MessageListRecyclerView messageListRecyclerView, MessageListRecyclerView.LeftChatItemHolder leftChatItemHolder) {
        this.recyclerView = messageListRecyclerView;
        this.holder = leftChatItemHolder;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold the EngageMMessage.
        EngageMMessage message = (EngageMMessage) v.getTag();
        // When the device is offline or the message is already acknowledged, the click does
        // nothing and the row stays unchanged.
        if (Utility.isNetworkAvailable(recyclerView.context) && !message.haveIAcked) {
            holder.mark_as_read_layout.setVisibility(View.GONE);
            holder.leftBubbleInnerLayout.setAlpha(0.5f);
            holder.leftAckProgressBar.setVisibility(View.VISIBLE);
            Utility.hideKeyboard(recyclerView.activity);
            MessageListRecyclerView.requestMessageAck(recyclerView, message);
        }
    }
}
