/*
 * Stateless dialog button handler that only dismisses the dialog, so one shared INSTANCE can be
 * reused wherever this behaviour is needed.
 */
package com.ms.engage.ui.hashtag.fragment;

import android.content.DialogInterface;

final class DismissHashTagDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissHashTagDialogClickListener INSTANCE = new DismissHashTagDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
