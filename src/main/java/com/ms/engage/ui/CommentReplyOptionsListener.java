/*
 * Works like the comment options listener, but for a reply. The reply Comment is captured when the
 * listener is built and is passed to each action instead of the view's selectedComment. Delete
 * goes through showDeleteDialogParent, and this list offers no attachment actions.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

/** Handles a choice from a reply's options list ("delete", "view likes", etc.). */
class CommentReplyOptionsListener implements DialogInterface.OnClickListener{
    final String[] options;
    final Comment comment;
    final PostCommentListView view;

    CommentReplyOptionsListener(PostCommentListView view, String[] options, Comment comment) {
        this.view = view;
        this.options = options;
        // The reply comes from the constructor, so it stays fixed even if the view's selection
        // changes while the dialog is open.
        this.comment = comment;
    }

    /**
     * Text that matches no branch only sets isActivityPerformed.
     */
    public void onClick(DialogInterface dialog, int which) {
        view.isActivityPerformed = true;
        if(options[which].equals(view.getString(R.string.str_delete_reply))){
            view.showDeleteDialogParent(comment);
        }else if(options[which].equals(view.getString(R.string.str_view_link))){
            view.showLinks();
        }else if(options[which].equals(view.getString(R.string.str_like))){
            view.doLikeComment(comment);
        }else if(options[which].equals(view.getString(R.string.str_view_like))){
            view.doViewLikeComment(comment);
        }else if(options[which].equals(view.getString(R.string.str_edit))){
            view.handleEditComment(comment);
        }
    }
}
