/*
 * Handles a tap on an integration message bubble. Outside selection mode it opens the bound
 * message with redirectToWeb. In selection mode it toggles the message held in the tapped view's
 * tag and redraws the whole list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class IntegrationBubbleClickListener implements View.OnClickListener {
	private final MessageListAdapter adapter;
	private final EngageMMessage message;

	IntegrationBubbleClickListener(MessageListAdapter adapter, EngageMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		if (!adapter.selectionMode) adapter.redirectToWeb(message);
		else {
			EngageMMessage obj = (EngageMMessage) v.getTag();
			MessageListAdapter.toggleMessageSelection(adapter, obj);
			adapter.notifyDataSetChanged();
		}
	}
}
