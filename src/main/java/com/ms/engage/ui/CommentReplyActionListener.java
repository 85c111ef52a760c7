/*
 * Dialog click handler that maps the chosen label of a comment's action menu to the matching
 * action on the document comment list.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

class CommentReplyActionListener implements DialogInterface.OnClickListener {
    final DocumentCommentListView listView;
    final String[] items;
    final Comment comment;

    CommentReplyActionListener(DocumentCommentListView listView, String[] items, Comment comment) {
        this.listView = listView;
        this.items = items;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set on every click, even when the label matches none of the branches below.
        listView.isActivityPerformed = true;
        // Choices are matched by comparing the label text with the localized strings, so the order
        // of the items does not matter; a label matching none of them does nothing.
        if (items[which].equals(listView.getString(R.string.str_delete_reply))) {
            listView.showDeleteDialogParent(comment);
        } else if (items[which].equals(listView.getString(R.string.str_view_link))) {
            listView.launchCameraCapture();
        } else if (items[which].equals(listView.getString(R.string.str_like))) {
            listView.likeComment(comment);
        } else if (items[which].equals(listView.getString(R.string.str_view_like))) {
            listView.openLikeList(comment);
        } else if (items[which].equals(listView.getString(R.string.str_edit))) {
            listView.handleEditComment(comment);
        }
    }
}
