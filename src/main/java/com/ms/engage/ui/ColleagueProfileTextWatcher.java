/*
 * Enables the dialog's positive button only while both the from and to text views inside the given
 * view hold non-blank text, rechecking after every change to the watched field. The
 * ColleagueProfileView argument is not kept.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;

class ColleagueProfileTextWatcher implements TextWatcher {
    final AlertDialog dialog;
    final View view;

    ColleagueProfileTextWatcher(ColleagueProfileView colleagueProfileView, AlertDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean dsiable = ((TextView) this.view.findViewById(R.id.to_text_view)).getText().toString().trim().isEmpty() || ((TextView) this.view.findViewById(R.id.from_text_view)).getText().toString().trim().isEmpty();
        // -1 is DialogInterface.BUTTON_POSITIVE. For example, from "10:00" and to "  " trims to
        // empty, so dsiable is true and the button is turned off.
        this.dialog.getButton(-1).setEnabled(!dsiable);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
