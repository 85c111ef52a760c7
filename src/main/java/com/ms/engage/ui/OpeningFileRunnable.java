package com.ms.engage.ui;

import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

/**
 * Shows the "opening file" toast for an attachment about to open from the attachments dialog.
 */
final class OpeningFileRunnable implements Runnable {
    final AttachmentsDialogFragment fragment;

    OpeningFileRunnable(AttachmentsDialogFragment attachmentsDialogFragment) {
        this.fragment = attachmentsDialogFragment;
    }

    @Override
    public final void run() {
        if (this.fragment.getActivity() != null) {
            MAToast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.str_opening_file), Toast.LENGTH_SHORT);
        }
    }
}
