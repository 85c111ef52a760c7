/*
 * Calls dismiss on the dialog again when it closes; the PostView argument is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class PostViewDismissListener implements DialogInterface.OnDismissListener {
    PostViewDismissListener(PostView postView) {}

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
