/*
 * Dismisses the given alert dialog on click and does nothing else; unlike the refresh variant, the
 * screen's recent models stay as they are.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class CoworkerDialogDismissListener implements View.OnClickListener {
    final AlertDialog dialog;

    CoworkerDialogDismissListener(AddCoworkerScreen addCoworkerScreen, AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
