/*
 * Dialog button handler whose only action is to dismiss the dialog it was clicked on.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class MandatorySurveyDialogDismissListener implements android.content.DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    MandatorySurveyDialogDismissListener(final SurveyActivity activity) {
    }
}
