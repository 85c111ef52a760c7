/*
 * Cancel button handler for a notes delete dialog that only dismisses the dialog it was built with
 * and takes no other action.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

final class NotesDeleteCancelListener implements View.OnClickListener {
    final AppCompatDialog dialog;

    NotesDeleteCancelListener(AppCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
