/*
 * Handles confirmation of a discard-draft dialog: it shows a progress dialog tagged "DIALOG" with
 * the processing text, sends the discard request for the activity's postId, then dismisses the
 * confirmation dialog. The activity instance is used both as the host for the progress dialog and
 * as the listener for the request's response; this class never closes the progress dialog.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;

import ms.imfusion.comm.ICacheModifiedListener;

final class DiscardDraftClickListener implements View.OnClickListener {
    final NewReaderPostDetailActivity activity;
    final AppCompatDialog dialog;

    DiscardDraftClickListener(NewReaderPostDetailActivity activity, AppCompatDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ProgressDialogHandler.show((FragmentActivity)this.activity.getInstance().get(), this.activity.getString(R.string.processing_str), true, false, "DIALOG");
        // The response reaches the activity through its ICacheModifiedListener side.
        RequestUtility.sendPostDiscardDraftRequest((ICacheModifiedListener)this.activity.getInstance().get(), this.activity.postId);
        this.dialog.dismiss();
    }
}
