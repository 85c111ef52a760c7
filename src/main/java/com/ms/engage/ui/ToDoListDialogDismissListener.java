/*
 * When a dialog closes, also dismisses the activity's filter dialog if one is open and clears the
 * reference so it is not dismissed twice.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class ToDoListDialogDismissListener implements DialogInterface.OnDismissListener{
 final ToDoListActivityOld activity;
    ToDoListDialogDismissListener(ToDoListActivityOld activity) {
        this.activity = activity;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if(activity.filterDialog!=null)
        {
            activity.filterDialog.dismiss();
            activity.filterDialog=null;
        }

    }
}
