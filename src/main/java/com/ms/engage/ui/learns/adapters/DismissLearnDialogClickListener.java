/*
 * Stateless dialog button handler that only dismisses the dialog, so one shared INSTANCE is
 * enough.
 */
package com.ms.engage.ui.learns.adapters;

import android.content.DialogInterface;

final class DismissLearnDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissLearnDialogClickListener INSTANCE = new DismissLearnDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
