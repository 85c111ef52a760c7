/*
 * Dialog button handler that closes the alert dialog stored on the attachments fragment rather
 * than the dialog passed to the click callback.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class AttachmentsDismissListener implements DialogInterface.OnClickListener {

    final AttachmentsDialogFragment fragment;

    AttachmentsDismissListener(AttachmentsDialogFragment attachmentsDialogFragment) {
        fragment = attachmentsDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.alertDialog.dismiss();
    }
}
