/*
 * Opens LikeMembersListView for one comment's reactions, passing the comment and parent comment
 * ids, the adapter's feed id, six reaction counts and a from value taken from the clicked view's
 * tag.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class CommentLikeListClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentLikeListClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        // Empties the shared static Cache.likeList before the screen opens.
        Cache.likeList.clear();
        Intent intent = new Intent((Context) adapter.activityRef.get(), LikeMembersListView.class);
        intent.putExtra("commentId", ((MModel) comment).id);
        // Also carries the parent id, which the alt listener does not send.
        intent.putExtra("parentCommentId", comment.parentID);
        intent.putExtra("feedId", adapter.feedId);
        // Six counts in fixed order like, superlike, haha, yay, wow, sad, sent as strings under
        // reactionCount.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(String.valueOf(comment.likeCount));
        arrayList.add(String.valueOf(comment.superlikeCount));
        arrayList.add(String.valueOf(comment.hahaCount));
        arrayList.add(String.valueOf(comment.yayCount));
        arrayList.add(String.valueOf(comment.wowCount));
        arrayList.add(String.valueOf(comment.sadCount));
        intent.putStringArrayListExtra("reactionCount", arrayList);
        // A set tag must be an Integer; a tag of 5 sends from 5, and no tag sends 0.
        intent.putExtra("from", view.getTag() != null ? ((Integer) view.getTag()).intValue() : 0);
        if (adapter.activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        }
        adapter.activityRef.get().startActivity(intent);
    }
}
