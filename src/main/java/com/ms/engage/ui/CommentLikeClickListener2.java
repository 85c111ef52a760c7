package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

class CommentLikeClickListener2 implements View.OnClickListener {
    final Comment comment;
    final CommentsListAdapter adapter;
    CommentLikeClickListener2(CommentsListAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The shared like list is cleared first so the reaction screen does not show a previous
        // comment's users.
        Cache.likeList.clear();
        Intent intent = new Intent(adapter.activityRef.get(), ListMemberReactionListView.class);
        intent.putExtra("commentId", this.comment.id);
        intent.putExtra("feedId", adapter.feedId);
        // The downvote string resource id is passed as an int, so the receiving screen reads it as
        // an int.
        intent.putExtra("from", R.string.str_downvote);
        // The flag is set only when the held activity is a BaseActivity; the activity must still
        // be alive for the startActivity call below.
        if (adapter.activityRef.get() instanceof BaseActivity)
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        adapter.activityRef.get().startActivity(intent);
    }
}
