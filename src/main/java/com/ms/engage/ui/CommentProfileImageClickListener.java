/*
 * Opens the profile of a comment's author on click, handing the comment's fromUserId together with
 * the adapter to the adapter's static openUserProfile.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentProfileImageClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentProfileImageClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        CommentListExpandableRecyclerAdapter.openUserProfile(adapter, comment.fromUserId);
    }
}
