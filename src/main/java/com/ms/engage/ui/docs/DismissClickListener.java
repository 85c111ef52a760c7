/*
 * A shared listener for dialog buttons that dismisses the dialog reporting the click, whichever
 * button was pressed.
 */
package com.ms.engage.ui.docs;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
    }
}
