/*
 * Dialog button handler that only dismisses the dialog; the survey activity passed to the
 * constructor is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyDismissDialogListener implements DialogInterface.OnClickListener {
    SurveyDismissDialogListener(SurveyActivity surveyActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
