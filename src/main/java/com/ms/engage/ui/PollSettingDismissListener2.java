/*
 * On dismiss, a negative pollChoiceIndex in the fragment is set to 0, e.g. -1 becomes 0; values of
 * 0 or more stay as they are.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

final class PollSettingDismissListener2 implements DialogInterface.OnDismissListener
{
    final PollSettingFragment fragment;
    PollSettingDismissListener2(PollSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        if (this.fragment.pollChoiceIndex < 0){
            this.fragment.pollChoiceIndex = 0;
        }
    }
}
