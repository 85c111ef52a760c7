/*
 * Closes the dialog when any of its buttons is pressed, whichever one it was.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class RestrictedUploadDialogListener implements DialogInterface.OnClickListener {
    RestrictedUploadDialogListener(ProjectDetailsView view1) {
    }

    @Override
    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.dismiss();
    }
}
