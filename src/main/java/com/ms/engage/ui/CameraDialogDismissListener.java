/*
 * Dialog button listener that only dismisses the dialog whose button was pressed; the
 * CameraActivity argument is accepted but never stored.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class CameraDialogDismissListener implements DialogInterface.OnClickListener {

    CameraDialogDismissListener(CameraActivity activie) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
