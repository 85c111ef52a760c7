/*
 * Dialog button handler that runs the survey activity's back key handling for whichever button was
 * pressed, ignoring its index.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyBackKeyListener implements DialogInterface.OnClickListener {
    final SurveyActivity activity;

    SurveyBackKeyListener(SurveyActivity surveyActivity) {
        this.activity = surveyActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.handleBackKey();
    }
}
