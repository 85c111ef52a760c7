/*
 * Handles a click on a message's acknowledge control. In selection mode it toggles the message's
 * selection and refreshes the whole list; otherwise it sends an acknowledgement request through
 * the adapter with the row view given at construction.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class SendAckClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;
    final View itemView;

    SendAckClickListener(MessageListAdapter adapter, EngageMMessage message, View view) {
        this.adapter = adapter;
        this.message = message;
        itemView = view;
    }

    @Override
    public void onClick(View view) {
        if (adapter.selectionMode) {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
            return;
        }
        MessageListAdapter.sendAckRequest(adapter, message, itemView);
    }
}
