/*
 * When the poll setting dialog is dismissed, clamps a negative poll choice index to 0 (for
 * example, -1 becomes 0) and leaves other values unchanged.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

final class PollSettingDismissListener implements DialogInterface.OnDismissListener {
    final PollSettingFragment fragment;

    PollSettingDismissListener(PollSettingFragment pollSettingFragment) {
        this.fragment = pollSettingFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (fragment.pollChoiceIndex < 0) {
            fragment.pollChoiceIndex = 0;
        }
    }
}
