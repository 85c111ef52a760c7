/*
 * Click handler that dismisses the dialog it was constructed with, whichever view it is attached
 * to.
 */
package com.ms.engage.ui.learns;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

final class CloseDialogClickListener implements View.OnClickListener {
    final AppCompatDialog dialog;

    CloseDialogClickListener(AppCompatDialog appCompatDialog) {
        this.dialog = appCompatDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
