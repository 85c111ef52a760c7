/*
 * Opens the reaction list screen for one comment when it is tapped. It passes the comment and feed
 * ids, the six reaction counts, and an origin value taken from the clicked view's tag.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;

import java.util.ArrayList;

class CommentLikeClickListener implements View.OnClickListener {
    final CommentsExpandableListAdapter adapter;
    final Comment comment;

    CommentLikeClickListener(CommentsExpandableListAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        Cache.likeList.clear();
        Intent intent = new Intent((Context) adapter.activityRef.get(), ListMemberReactionListView.class);
        intent.putExtra("commentId", comment.id);
        intent.putExtra("feedId", adapter.feedId);
        ArrayList<String> stringArrayList = new ArrayList<>();
        // The counts go into the list in a fixed order: like, superlike, haha, yay, wow, sad. Only
        // their index tells them apart.
        stringArrayList.add(String.valueOf(comment.likeCount));
        stringArrayList.add(String.valueOf(comment.superlikeCount));
        stringArrayList.add(String.valueOf(comment.hahaCount));
        stringArrayList.add(String.valueOf(comment.yayCount));
        stringArrayList.add(String.valueOf(comment.wowCount));
        stringArrayList.add(String.valueOf(comment.sadCount));
        intent.putStringArrayListExtra("reactionCount", stringArrayList);
        // If a tag is set it must be an Integer, or the cast throws; with no tag the origin is 0.
        intent.putExtra("from", view.getTag() != null ? ((Integer) view.getTag()).intValue() : 0);
        // The flag on a BaseActivity is set before the new screen starts.
        if (adapter.activityRef.get() instanceof  BaseActivity) {
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        }
        adapter.activityRef.get().startActivity(intent);
    }
}
