/*
 * Toggles a message's selection when its row is tapped while the adapter is in selection mode.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class TextMessageSelectClickListener implements View.OnClickListener {
	final MessageListAdapter adapter;
	private final EngageMMessage message;

	TextMessageSelectClickListener(MessageListAdapter adapter, EngageMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// Outside selection mode the click does nothing. After a toggle, the whole list is
		// redrawn.
		if (this.adapter.selectionMode) {
			MessageListAdapter.toggleMessageSelection(this.adapter, this.message);
			this.adapter.notifyDataSetChanged();
		}
	}
}
