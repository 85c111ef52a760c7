/*
 * Maps the option chosen in a status filter dialog onto the activity's statusFilter key.
 */
package com.ms.engage.ui.learns;

import android.content.DialogInterface;

final class LMSStatusFilterListener implements DialogInterface.OnClickListener {
    final LMSActivity activity;

    LMSStatusFilterListener(LMSActivity lMSActivity) {
        this.activity = lMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Position 1 gives expiring_soon, 2 gives expired, and 0 or any other position leaves the
        // default all.
        String str = "all";
        if (i != 0) {
            if (i == 1) {
                str = "expiring_soon";
            } else if (i == 2) {
                str = "expired";
            }
        }
        this.activity.statusFilter = str;
    }
}
