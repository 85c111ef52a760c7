/*
 * Dialog button handler that calls canShowPrompts on the survey activity for any button pressed,
 * ignoring which one.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyConfirmListener implements DialogInterface.OnClickListener {
    final SurveyActivity activity;

    SurveyConfirmListener(SurveyActivity surveyActivity) {
        this.activity = surveyActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.canShowPrompts();
    }
}
