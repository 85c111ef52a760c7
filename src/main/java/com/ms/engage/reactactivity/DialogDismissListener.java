/*
 * Handles a dialog's dismiss event by calling dismiss on that dialog again; the activity passed to
 * the constructor is not kept.
 */
package com.ms.engage.reactactivity;

import android.content.DialogInterface;

class DialogDismissListener implements  DialogInterface.OnDismissListener {

    DialogDismissListener(final RoosterReactActivity activity) {
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
