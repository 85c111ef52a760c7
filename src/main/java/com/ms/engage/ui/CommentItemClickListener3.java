/*
 * Forwards a click on one comment row to the adapter's item click listener, in the form of a list
 * item click with no parent view.
 */
package com.ms.engage.ui;

import android.view.View;

class CommentItemClickListener3
        implements View.OnClickListener
{

    final CommentsListAdapter adapter;
    final int position;

    @Override
    public void onClick(View v)
    {
        // The position captured at construction is reused as is, and the id comes from the
        // adapter's getItemId for that position.
        adapter.itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
    }

    CommentItemClickListener3(CommentsListAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }
}
