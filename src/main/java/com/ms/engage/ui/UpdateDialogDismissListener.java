package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Button handler that only dismisses the dialog; the activity passed to the constructor is not
 * stored.
 */
class UpdateDialogDismissListener implements DialogInterface.OnClickListener {
    UpdateDialogDismissListener(BaseActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
