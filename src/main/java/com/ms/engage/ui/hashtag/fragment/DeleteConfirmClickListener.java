/*
 * Handles the confirm button of a delete dialog by closing the dialog first and then asking the
 * feed fragment to send the delete request.
 */
package com.ms.engage.ui.hashtag.fragment;

import android.content.DialogInterface;

final class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final BaseHashTagFeedFragment fragment;

    DeleteConfirmClickListener(BaseHashTagFeedFragment baseHashTagFeedFragment) {
        this.fragment = baseHashTagFeedFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.fragment.sendDeleteRequest();
    }
}
