package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog.
 */
class DismissDialogListener3 implements android.content.DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The activity argument is accepted but not kept.
     */
    DismissDialogListener3(final SurveyActivity activity) {
        super();
    }
}
