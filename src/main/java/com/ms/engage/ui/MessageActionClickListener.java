/*
 * While the adapter is in selection mode, a tap toggles selection of the message bound at
 * construction and redraws the whole list. Outside selection mode, taps are ignored.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageActionClickListener implements View.OnClickListener {
	private final MessageListAdapter adapter;
	private final EngageMMessage message;

	MessageActionClickListener(MessageListAdapter adapter, EngageMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		if (adapter.selectionMode){
			MessageListAdapter.toggleMessageSelection(adapter, message);
			adapter.notifyDataSetChanged();
		}
	}
}
