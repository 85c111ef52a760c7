package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the given dialog; the fragment argument is not kept.
 */
class DismissDialogClickListener4 implements View.OnClickListener {
    final Dialog dialog;

    DismissDialogClickListener4(TouchIDFragment touchIDFragment, Dialog create) {
        this.dialog = create;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
