/*
 * Opens the reaction member list for one comment: it empties the shared Cache.likeList, then
 * starts ListMemberReactionListView with the comment id, the adapter's feed id, a "from" string
 * resource id and the per-reaction counts. A BaseActivity host gets isActivityPerformed set before
 * the launch.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class CommentReactionsClickListener implements View.OnClickListener {
    final CommentsExpandableListAdapter adapter;
    final Comment comment;

    CommentReactionsClickListener(CommentsExpandableListAdapter expandableListAdapter, Comment comment) {
        this.adapter = expandableListAdapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        Cache.likeList.clear();
        Intent mIntent = new Intent((Context) adapter.activityRef.get(), ListMemberReactionListView.class);
        mIntent.putExtra("commentId", ((MModel)comment).id);
        mIntent.putExtra("feedId", adapter.feedId);
        mIntent.putExtra("from",R.string.str_downvote);

        // Counts go in as strings in a fixed order, like, superlike, haha, yay, wow, sad; a
        // comment with 3 likes and 1 sad gives ["3","0","0","0","0","1"], and the order alone ties
        // each entry to its reaction.
        ArrayList val = new ArrayList();

        val.add(String.valueOf(comment.likeCount));
        val.add(String.valueOf(comment.superlikeCount));
        val.add(String.valueOf(comment.hahaCount));
        val.add(String.valueOf(comment.yayCount));
        val.add(String.valueOf(comment.wowCount));
        val.add(String.valueOf(comment.sadCount));

        mIntent.putExtra("reactionCount", val);
        // Hosts that are not a BaseActivity skip the flag but still launch the screen.
        if(adapter.activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        }
        adapter.activityRef.get().startActivity(mIntent);
    }
}
