/*
 * Toggles one message in the adapter's selection when its view is clicked, then asks the adapter
 * to refresh so the change is shown.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectClickListener
        implements View.OnClickListener
{

    final MessageListAdapter adapter;
    final EngageMMessage message;

    @Override
    public void onClick(View view)
    {
        String tag = (String)view.getTag();
        // Membership decides the action: a selected message is removed and any other is added, so
        // repeated clicks alternate.
        if(adapter.selectedMessages.contains(message))
            adapter.selectedMessages.remove(message);
        else
            adapter.selectedMessages.add(message);
        MessageListAdapter.requestRefresh(adapter);
    }

    MessageSelectClickListener(MessageListAdapter messagelistadapter, EngageMMessage engagemmessage)
    {
        adapter = messagelistadapter;
        message = engagemmessage;
    }
}
