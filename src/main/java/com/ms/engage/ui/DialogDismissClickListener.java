/*
 * Click listener that dismisses the dialog it was built with, whatever view was clicked; only the
 * dialog argument is kept.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class DialogDismissClickListener implements View.OnClickListener {
    final AppCompatDialog dialog;

    DialogDismissClickListener(AddEditTeamScreen screen, AppCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
