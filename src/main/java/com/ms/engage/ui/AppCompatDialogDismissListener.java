/*
 * Click listener that dismisses the AppCompatDialog passed to its constructor each time the view
 * it is attached to is clicked.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

final class AppCompatDialogDismissListener implements View.OnClickListener {
    final AppCompatDialog dialog;

    AppCompatDialogDismissListener(AppCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
