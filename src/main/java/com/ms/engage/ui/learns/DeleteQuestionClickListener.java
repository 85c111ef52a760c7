/*
 * Confirms deletion of a course question. The prompt dialog is closed, a processing indicator is
 * shown, and a delete request is sent for the activity's current course and question identifiers.
 */
package com.ms.engage.ui.learns;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.utils.RequestUtility;

final class DeleteQuestionClickListener implements View.OnClickListener {
    final QuestionReviewActivity activity;
    final AppCompatDialog dialog;

    DeleteQuestionClickListener(QuestionReviewActivity questionReviewActivity, AppCompatDialog appCompatDialog) {
        this.activity = questionReviewActivity;
        this.dialog = appCompatDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        QuestionReviewActivity questionReviewActivity = this.activity;
        ProgressDialogHandler.show(questionReviewActivity, questionReviewActivity.getString(R.string.processing_str), true, false, "Delete Question");
        // The request takes the shared base activity instance as its context, not the activity
        // held by this listener.
        RequestUtility.deleteCourseQuestion(BaseActivity.baseIntsance.get(), this.activity.courseId, this.activity.questionId);
    }
}
