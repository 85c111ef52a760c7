/*
 * Applies a visibility dialog choice: position 0 writes "Private" to the text view and any other
 * position writes "EveryOne in Network", then the task details are marked as changed and the
 * dialog is dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

class VisibilityDialogListener implements DialogInterface.OnClickListener {
    final TextView textView;
    final AdvancedTaskDetails details;
    VisibilityDialogListener(AdvancedTaskDetails advancedTaskDetails, TextView textView) {
        this.details = advancedTaskDetails;
        this.textView = textView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        String scope;
        if(position == 0)
            scope = "Private";
        else
            scope = "EveryOne in Network";

        textView.setText(scope);
        details.hasChanges = true;
        dialogInterface.dismiss();
    }
}
