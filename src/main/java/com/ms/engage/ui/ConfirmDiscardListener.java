package com.ms.engage.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Discard button: copies the original values back over the edited item, then finishes with
 * RESULT_CANCELED.
 */
class ConfirmDiscardListener implements View.OnClickListener {

    final ToDoDetailsActivity activity;
    final AppCompatDialog dialog;
    ConfirmDiscardListener(ToDoDetailsActivity activity, AppCompatDialog discardChangesDialog) {
        this.activity = activity;
        this.dialog = discardChangesDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.isActivityPerformed = true;
        activity.todoItem.isCompleted = activity.originalItem.isCompleted;
        activity.todoItem.title = activity.originalItem.title;
        activity.todoItem.position = activity.originalItem.position;
        // The priority value is copied into the existing priority object, so both priority objects
        // must be non-null.
        activity.todoItem.priority.priority = activity.originalItem.priority.priority;
        activity.todoItem.status = activity.originalItem.status;
        activity.todoItem.dueDate = activity.originalItem.dueDate;

        // The result has to be set before finish for the caller to receive it.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
