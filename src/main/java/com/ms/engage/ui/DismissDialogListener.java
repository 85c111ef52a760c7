/*
 * Dialog button listener that closes the dialog on any button press.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Custom dialog dismiss listener
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(ImportantMessageListScreen importantMessageListScreen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
