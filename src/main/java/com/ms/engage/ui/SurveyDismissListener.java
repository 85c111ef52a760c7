/*
 * Closes the dialog on any button press; the constructor's activity argument is ignored and
 * nothing else happens.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyDismissListener implements DialogInterface.OnClickListener {
    SurveyDismissListener(SurveyActivity surveyActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
