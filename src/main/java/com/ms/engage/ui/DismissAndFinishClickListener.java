/*
 * Confirmation action that dismisses the dialog and then finishes the team screen, setting
 * isActivityPerformed just before finish.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class DismissAndFinishClickListener implements View.OnClickListener {
    final AddEditTeamScreen screen;
    final AppCompatDialog dialog;

    DismissAndFinishClickListener(AddEditTeamScreen screen, AppCompatDialog dialog) {
        this.screen = screen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.screen.isActivityPerformed = true;
        this.screen.finish();
    }
}
