/*
 * Applies a choice from the poll-notification dialog. Index 0 or 1 shows the matching option text
 * and stores that index in the fragment's pollNotifyPosition, so options must hold at least two
 * entries.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

final class PollTypeClickListener implements DialogInterface.OnClickListener{
    final TextView textView;
    final String[] options;
    final PollSettingFragment fragment;

    PollTypeClickListener(PollSettingFragment fragment, TextView textView, String[] options) {
        this.fragment = fragment;
        this.textView = textView;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                textView.setText(options[0]);
                fragment.pollNotifyPosition = 0;
                dialog.dismiss();
                break;
            case 1:
                textView.setText(options[1]);
                fragment.pollNotifyPosition = 1;
                dialog.dismiss();
                break;
        }
        // Any other index leaves the label and the position unchanged but still closes the dialog.
        dialog.dismiss();
    }
}
