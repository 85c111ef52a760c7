/*
 * Handles a tap in a document comment's action dialog: it reads the tapped label from the options
 * array and runs the matching action on the list's selected comment.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class CommentActionListener implements android.content.DialogInterface.OnClickListener {
    final DocumentCommentListView commentListView;
    final String options[];

    CommentActionListener(DocumentCommentListView documentcommentlistview, String as[]) {
        super();
        commentListView = documentcommentlistview;
        options = as;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Set on every tap, even when no label matches.
        commentListView.isActivityPerformed = true;
        // Matching is by localized label text, not position, so the options may come in any order
        // or be a subset; delete comment and delete answer share one handler.
        if (options[which].equals(commentListView.getString(R.string.str_delete_comment)) || options[which].equals(commentListView.getString(R.string.str_delete_answer))) {
            commentListView.showDeleteDialog(commentListView.selectedComment);
        } else if (options[which].equals(commentListView.getString(R.string.str_view_link))) {
            commentListView.launchCameraCapture();
        } else if (options[which].equals(commentListView.getString(R.string.str_like))) {
            commentListView.likeComment(commentListView.selectedComment);
        } else if (options[which].equals(commentListView.getString(R.string.str_view_like))) {
            commentListView.openLikeList(commentListView.selectedComment);
        } else if (options[which].equals(commentListView.getString(R.string.str_edit))) {
            commentListView.handleEditComment(commentListView.selectedComment);
        }
    }
}
