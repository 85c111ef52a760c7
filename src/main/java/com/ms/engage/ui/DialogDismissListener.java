/*
 * Dismiss listener whose callback calls dismiss() again on the reporting dialog, shared through
 * one static INSTANCE.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    @Override
    public final void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
