/*
 * Routes a click on a comment's like text to the adapter's item click listener, as a parent click
 * for top-level comments and a child click for replies.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentLikeTextClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentLikeTextClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        String parentId = comment.parentID;
        // A null, empty or "-1" parentID counts as top-level.
        if((parentId == null || ((parentId.isEmpty()) || (comment.parentID.equals("-1"))))) {
            adapter.itemClickListener.onParentClick(comment, view.getId(), view);
            return;
        }
        adapter.itemClickListener.onChildClick(comment, view.getId(), view);
    }
}
