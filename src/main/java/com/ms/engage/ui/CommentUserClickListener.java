/*
 * Click listener that opens the profile of the comment's author through the adapter, using the
 * fromUserId of the comment captured when the listener was built.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentUserClickListener implements View.OnClickListener {
    final CommentsExpandableListAdapter adapter;
    final Comment comment;

    CommentUserClickListener(CommentsExpandableListAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        adapter.openUserProfile(comment.fromUserId);
    }
}
