/*
 * Opens the profile of the user who wrote the given comment when the bound view is clicked, by
 * passing the comment's fromUserId to the adapter.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentUserClickListener2
        implements View.OnClickListener
{

    final CommentsListAdapter adapter;
    final Comment comment;

    @Override
    public void onClick(View v)
    {
        adapter.openUserProfile(comment.fromUserId);
    }

    CommentUserClickListener2(CommentsListAdapter adapter, Comment comment)
    {
        this.adapter = adapter;
        this.comment = comment;
    }
}
