/*
 * When a dialog closes, clears the post list's selected position to -1 and redraws every row;
 * nothing happens when the adapter is null.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class PostViewDialogDismissListener implements DialogInterface.OnDismissListener {


    final PostView postView;
    PostViewDialogDismissListener(PostView postView) {
        this.postView = postView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (postView.postAdapter != null) {
            postView.postAdapter.setSelectedPosition(-1);
            postView.postAdapter.notifyDataSetChanged();
        }
    }
}
