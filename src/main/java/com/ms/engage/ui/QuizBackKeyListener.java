/*
 * Dialog button listener that sends every button press, whatever p_which is, to the quiz
 * activity's handleBackKey.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class QuizBackKeyListener implements DialogInterface.OnClickListener{
    final QuizActivity activity;
    QuizBackKeyListener(QuizActivity p_activity) {
        activity=p_activity;
    }
    @Override
    public void onClick(
        DialogInterface p_dialog,
        int p_which)
    {
        activity.handleBackKey();
    }
}
