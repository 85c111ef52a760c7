/*
 * Handles a tap on a message row. Outside selection mode it opens the bound message through
 * redirectToWeb. In selection mode it toggles the selection of the message stored in the view's
 * tag and refreshes the list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemClickListener implements View.OnClickListener{
    final MessageListAdapter adapter;
    final EngageMMessage message;
    MessageItemClickListener(MessageListAdapter p_adapter, EngageMMessage p_message) {
        adapter=p_adapter;
        message=p_message;
    }

    @Override
    public void onClick(View view)
    {
        if (!adapter.selectionMode)
        {
            adapter.redirectToWeb(message);
        } else
        {
            // Selection uses the message in the view's tag rather than the message field.
            EngageMMessage gmAnnouncement = (EngageMMessage) view.getTag();
            MessageListAdapter.toggleMessageSelection(adapter, gmAnnouncement);
            adapter.notifyDataSetChanged();
        }
    }
}
