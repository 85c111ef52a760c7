/*
 * Drives the acknowledge dialog from its initials field. Each edit is checked in afterTextChanged.
 * When at least two characters are present, the request goes out with the typed text as the
 * initials, but only if the device is online and the message is not yet acknowledged. The row's
 * progress bar is shown while it runs, and the dialog is closed either way.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MModel;

/**
 * Watches the initials field of the acknowledge dialog: once both initials are typed (the field
 * holds at most two letters), the acknowledgement is sent with them and the dialog closes.
 */
class InitialsTextWatcher implements TextWatcher {
    final MessageListAdapter adapter;
    final EditText initialsView;
    final View rowView;
    final EngageMMessage message;
    final Dialog dialog;

    InitialsTextWatcher(MessageListAdapter adapter, EditText initialsView, View rowView, EngageMMessage message, Dialog dialog) {
        this.adapter = adapter;
        this.initialsView = initialsView;
        this.rowView = rowView;
        this.message = message;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One character or none: keep waiting without sending or closing.
        if (s.length() < 2) {
            return;
        }
        // Offline or already acknowledged: nothing is sent, but the dialog still closes below.
        if (Utility.isNetworkAvailable(adapter.context) && !message.haveIAcked) {
            Utility.hideKeyboard(adapter.activity);
            rowView.findViewById(R.id.ack_progress_bar).setVisibility(View.VISIBLE);
            // The chat is cast to MModel for its id, and the adapter's cache listener receives the
            // response.
            RequestUtility.sendGetAckMsgRequest(((MModel) adapter.chat).id, message, s.toString(), adapter.cacheListener);
        }
        // Runs whenever two or more characters are present, whether or not a request went out.
        dialog.dismiss();
    }
}
