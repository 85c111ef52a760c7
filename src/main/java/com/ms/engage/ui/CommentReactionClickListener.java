/*
 * Opens the reaction list for one comment when a reaction view is tapped, passing the comment id,
 * the adapter's feed id and a source code read from the tapped view's tag to
 * ListMemberReactionListView.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;

class CommentReactionClickListener implements View.OnClickListener{
    final Comment comment;
    final CommentsListAdapter commentsAdapter;

    CommentReactionClickListener(CommentsListAdapter commentsListAdapter, Comment comment){
        this.commentsAdapter = commentsListAdapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The shared like list is emptied before the new screen opens, so that screen does not
        // start with reactions left from an earlier list.
        Cache.likeList.clear();
        final Intent previewIntent = new Intent(commentsAdapter.activityRef.get(), ListMemberReactionListView.class);
        previewIntent.putExtra("commentId",comment.id);
        previewIntent.putExtra("feedId",commentsAdapter.feedId);
        // If a tag is set it must be an Integer, or the cast throws; an untagged view sends 0.
        previewIntent.putExtra("from",v.getTag()!=null? (Integer) v.getTag():0);
        // The host is flagged before startActivity so a BaseActivity knows the navigation was its
        // own.
        if(commentsAdapter.activityRef.get() instanceof BaseActivity)
            ((BaseActivity)commentsAdapter.activityRef.get()).isActivityPerformed = true;
        commentsAdapter.activityRef.get().startActivity(previewIntent);
    }
}
