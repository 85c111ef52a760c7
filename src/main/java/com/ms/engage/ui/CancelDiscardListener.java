/*
 * Closes the discard-changes dialog without touching the to-do item, so the details screen stays
 * open with the edits kept.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class CancelDiscardListener implements View.OnClickListener {
    final AppCompatDialog dialog;
    CancelDiscardListener(ToDoDetailsActivity activity, AppCompatDialog discardChangesDialog) {
        this.dialog = discardChangesDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
