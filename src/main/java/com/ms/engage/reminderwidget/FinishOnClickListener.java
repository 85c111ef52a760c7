/*
 * Dismisses the dialog and then finishes the owning ReminderRowActivity when any dialog button is
 * clicked.
 */
package com.ms.engage.reminderwidget;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final private ReminderRowActivity activity;

    FinishOnClickListener(ReminderRowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
