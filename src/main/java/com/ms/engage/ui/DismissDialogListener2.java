/*
 * Stateless button handler, shared through one instance, that dismisses whichever dialog delivered
 * the click, no matter which button was pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {

    public static final DismissDialogListener2 INSTANCE = new DismissDialogListener2();

    @Override
    public final void onClick(DialogInterface dialogInterface, int buttonId) {
        dialogInterface.dismiss();
    }
}
