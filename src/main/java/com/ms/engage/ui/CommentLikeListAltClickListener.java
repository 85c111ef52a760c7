/*
 * Opens LikeMembersListView for one comment's reactions, passing the comment id, the adapter's
 * feed id, the per-reaction counts and a from value fixed to R.string.str_downvote.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class CommentLikeListAltClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentLikeListAltClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        // Empties the shared static Cache.likeList before the screen opens.
        Cache.likeList.clear();
        // activityRef.get() must return a live activity; it is read again for the BaseActivity
        // check and for startActivity.
        Intent intent = new Intent((Context) adapter.activityRef.get(), LikeMembersListView.class);
        intent.putExtra("commentId", ((MModel) comment).id);
        intent.putExtra("feedId", adapter.feedId);
        // Counts go in fixed order like, superlike, haha, yay, wow; the sad count is handed, with
        // the intent and the reactionCount key, to CommonHelpers.addAndPutExtra.
        ArrayList arrayList = new ArrayList();
        arrayList.add(String.valueOf(comment.likeCount));
        arrayList.add(String.valueOf(comment.superlikeCount));
        arrayList.add(String.valueOf(comment.hahaCount));
        arrayList.add(String.valueOf(comment.yayCount));
        arrayList.add(String.valueOf(comment.wowCount));
        CommonHelpers.addAndPutExtra(comment.sadCount, arrayList, intent, "reactionCount", arrayList);
        // Unlike the tag-driven sibling listener, from does not depend on the clicked view.
        intent.putExtra("from", R.string.str_downvote);
        if (adapter.activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        }
        adapter.activityRef.get().startActivity(intent);
    }
}
