/*
 * Handles a tap on a message's initials area in the message list. In selection mode it toggles
 * that message's selection and redraws the whole list. Otherwise it opens the adapter's
 * enter-initials dialog for that message, using the view stored at construction.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageInitialsClickListener implements View.OnClickListener
{
	final MessageListAdapter adapter;
	final EngageMMessage message;
	final View view;

	MessageInitialsClickListener(MessageListAdapter adapter, EngageMMessage message, View view)
	{
		this.adapter = adapter;
		this.message = message;
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		if(adapter.selectionMode)
		{
			MessageListAdapter.toggleMessageSelection(adapter, message);
			adapter.notifyDataSetChanged();
		}
		else
		{
			EngageMMessage eachConversation = message;
			adapter.showEnterInitailsDialog(view, eachConversation);
		}
	}
}
