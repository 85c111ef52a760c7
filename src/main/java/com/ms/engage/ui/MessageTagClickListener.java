/*
 * In selection mode, toggles the EngageMMessage stored in the tapped view's tag and redraws the
 * list; otherwise the tap is ignored.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageTagClickListener implements View.OnClickListener {
	private final MessageListAdapter adapter;

	MessageTagClickListener(MessageListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.selectionMode){
			EngageMMessage obj = (EngageMMessage) v.getTag();
			MessageListAdapter.toggleMessageSelection(adapter, obj);
			adapter.notifyDataSetChanged();
		}
	}
}
