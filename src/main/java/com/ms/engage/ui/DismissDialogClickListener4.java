/*
 * Click listener that dismisses the dialog given at construction; the TouchIDFragment argument is
 * not kept.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener4 implements View.OnClickListener {
    final Dialog dialog;

    DismissDialogClickListener4(TouchIDFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
