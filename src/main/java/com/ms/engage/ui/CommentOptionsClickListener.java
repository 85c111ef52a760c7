/*
 * Turns the tapped entry of a comment's option dialog into an action on PostCommentListView by
 * comparing the entry's text with localized string resources. Because of this, the options array
 * must hold exactly those resource strings. Actions on the comment use the view's selectedComment,
 * and the attachment actions use its selectedEntityId and attachmentOwner. The view must set these
 * fields before it shows the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

/** Handles a choice from a comment's options list ("delete", "view likes", etc.). */
class CommentOptionsClickListener implements DialogInterface.OnClickListener{
    final String[] options;
    final PostCommentListView view;

    CommentOptionsClickListener(PostCommentListView view, String[] options) {
        this.view = view;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set on every tap, including a tap on text that matches no branch below.
        view.isActivityPerformed = true;
        // Deleting a comment and deleting an answer both open the same delete dialog.
        if(options[which].equals(view.getString(R.string.str_delete_comment))|| options[which].equals(view.getString(R.string.str_delete_answer))){
            view.showDeleteDialog(view.selectedComment);
        }else if(options[which].equals(view.getString(R.string.str_view_attachments))){
            // selectedEntityId is held as text, so "42" parses to 42, and Long.parseLong throws
            // NumberFormatException on null or non-numeric text.
            Long entityID = Long.parseLong(view.selectedEntityId);
            // The false here and the true in the file-references branch below are the only
            // difference between the two download actions.
            view.downloadAttachments(view.attachmentOwner, entityID, false);
        }else if(options[which].equals(view.getString(R.string.str_view_file_references))){
            Long entityID = Long.parseLong(view.selectedEntityId);
            view.downloadAttachments(view.attachmentOwner, entityID,true);
        }else if(options[which].equals(view.getString(R.string.str_view_link))){
            view.showLinks();
        }else if(options[which].equals(view.getString(R.string.str_like))){
            view.doLikeComment(view.selectedComment);
        }else if(options[which].equals(view.getString(R.string.str_view_like))){
            view.doViewLikeComment(view.selectedComment);
        }else if(options[which].equals(view.getString(R.string.str_edit))){
            view.handleEditComment(view.selectedComment);
        }
    }
}
