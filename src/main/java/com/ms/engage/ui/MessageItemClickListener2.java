package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

/**
 * Toggles a message's selection on click, only while the adapter is in selection mode.
 */
class MessageItemClickListener2 implements View.OnClickListener {
	final MessageListAdapter adapter;
	private final EngageMMessage message;

	MessageItemClickListener2(MessageListAdapter messageListAdapter, EngageMMessage mChatPMessage) {
		this.adapter = messageListAdapter;
		this.message = mChatPMessage;
	}

	@Override
	public void onClick(View v) {
		if (this.adapter.selectionMode) {
			MessageListAdapter.toggleMessageSelection(this.adapter, this.message);
			// The whole list is redrawn so the selection state is shown.
			this.adapter.notifyDataSetChanged();
		}
	}
}
