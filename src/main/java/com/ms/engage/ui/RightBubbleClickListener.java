/*
 * When the adapter is in selection mode, a tapped message bubble is toggled in or out of the
 * selection and the list is redrawn. Outside selection mode the tap does nothing. The clicked
 * view's tag must hold the EngageMMessage.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class RightBubbleClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;

    RightBubbleClickListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if(adapter.selectionMode) {
            EngageMMessage message = (EngageMMessage) v.getTag();
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
    }
}
