package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Closes the dialog it was built with on click.
 */
final class DialogDismissClickListener2 implements View.OnClickListener {
    final AppCompatDialog dialog;

    DialogDismissClickListener2(AppCompatDialog appCompatDialog) {
        this.dialog = appCompatDialog;
    }

    @Override
    public final void onClick(View it) {
        dialog.dismiss();
    }
}
