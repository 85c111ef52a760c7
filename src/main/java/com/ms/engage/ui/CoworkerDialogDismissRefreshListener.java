/*
 * Dismisses the alert dialog and then calls restoreRecentModels on AddCoworkerScreen, so one click
 * both closes the dialog and restores that screen's recent models.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class CoworkerDialogDismissRefreshListener implements View.OnClickListener {
    final AlertDialog dialog;
    final AddCoworkerScreen screen;

    CoworkerDialogDismissRefreshListener(AddCoworkerScreen addCoworkerScreen, AlertDialog alertDialog) {
        this.screen = addCoworkerScreen;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.screen.restoreRecentModels();
    }
}
