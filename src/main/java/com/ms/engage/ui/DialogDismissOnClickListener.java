/*
 * Final click listener that dismisses the dialog passed to its constructor on every click,
 * whichever view triggered it.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

final class DialogDismissOnClickListener implements View.OnClickListener {
    final AppCompatDialog dialog;

    DialogDismissOnClickListener(AppCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
