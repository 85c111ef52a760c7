/*
 * Dismiss listener that, when the dialog it watches is dismissed, also dismisses the separate
 * Dialog captured at construction.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    final Dialog dialog;

    DialogDismissListener2(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.dialog.dismiss();
    }
}
