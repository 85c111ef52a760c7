/*
 * Calls dismiss on the dialog again when it closes; the fragment argument is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class TouchIDDismissListener implements DialogInterface.OnDismissListener {
    TouchIDDismissListener(TouchIDFragment touchIDFragment) {}

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
