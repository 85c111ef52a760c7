/*
 * Dismisses the clicked dialog; the screen argument is accepted but neither stored nor used.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class DismissDialogClickListener3 implements DialogInterface.OnClickListener {
    DismissDialogClickListener3(final MAChangePhotoScreen screen) {
    }

    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
