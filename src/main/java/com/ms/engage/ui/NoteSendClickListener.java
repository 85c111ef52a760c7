/*
 * Handles clicks on a dialog's send button. When online, it sends a note request with empty text
 * for the notes view's current user, with the view's instance as the response listener and request
 * type 544; offline, it shows a network-error toast. The dialog is dismissed in both cases.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import ms.imfusion.comm.ICacheModifiedListener;

final class NoteSendClickListener implements View.OnClickListener {

    final NotesDetailsViewKt notesView;

    final AppCompatDialog dialog;

    NoteSendClickListener(NotesDetailsViewKt notesView, AppCompatDialog dialog) {
        this.notesView = notesView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (Utility.isNetworkAvailable((Context) notesView.getInstance().get())) {
            RequestUtility.sendNoteCURD("", (ICacheModifiedListener) notesView.getInstance().get(), notesView.currentUser, 544);
        } else {
            MAToast.makeText((Context) notesView.getInstance().get(), notesView.getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
        dialog.dismiss();
    }
}
