/*
 * Passes a click on a comment row to the adapter's itemClickListener as onItemClick, with a null
 * parent, the clicked view, the stored position and that position's item id.
 */
package com.ms.engage.ui;

import android.view.View;

class CommentItemClickListener implements View.OnClickListener{
    final CommentsListAdapter adapter;
    final int position;
    CommentItemClickListener(CommentsListAdapter p_adapter, int p_position) {
        adapter=p_adapter;
        position=p_position;
    }
    @Override
    public void onClick(View v)
    {
        adapter.itemClickListener.onItemClick(null,v,position,adapter.getItemId(position));
    }
}
