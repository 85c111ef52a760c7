/*
 * Ends the owning ReminderRowActivity whenever the dialog it is attached to is cancelled, for
 * example by back press.
 */
package com.ms.engage.reminderwidget;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final private ReminderRowActivity activity;

    FinishOnCancelListener(ReminderRowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
