/*
 * Dialog button handler that only dismisses its dialog; the quiz activity argument is ignored.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class QuizDismissListener implements DialogInterface.OnClickListener{

    QuizDismissListener(QuizActivity quizActivity){
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
