/*
 * Forwards a comment row click to the adapter's item click listener, passing a null parent, the
 * stored position and its item id.
 */
package com.ms.engage.ui;

import android.view.View;

class CommentItemClickListener2 implements View.OnClickListener {
	final CommentsListAdapter adapter;
	private final int position;

	CommentItemClickListener2(CommentsListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		this.adapter.itemClickListener.onItemClick(null, v, this.position, this.adapter.getItemId(this.position));
	}
}
