/*
 * Opens a single-choice year picker for an education field, listing the strings returned by
 * EditEucationFragment.getLast100Year(). The field's current text is pre-selected when it equals a
 * year, ignoring case. Picking a year writes it into the field and closes the dialog. The Clear
 * button only empties the field. The KeyValue supplies nothing but the dialog title.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

import app.text.CommonHelpers;

class EducationYearDialogListener implements View.OnClickListener {
    final EditEucationFragment fragment;
    final KeyValue value;
    final TextInputLayout layout;


    EducationYearDialogListener(EditEucationFragment editEucationFragment, KeyValue keyValue, TextInputLayout textInputLayout) {
        this.fragment = editEucationFragment;
        this.value = keyValue;
        this.layout = textInputLayout;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(this.value.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        final String[] items1 = this.fragment.getLast100Year();
        // -1 means no row starts checked, and it stays -1 when the text matches no year, for
        // example an empty field.
        int checkedItem = -1;
        int j=0;

        // Linear scan that stops at the first match. If "2015" sits at index 9 and the field reads
        // "2015", checkedItem becomes 9.
        while (j<items1.length) {
            if (CommonHelpers.getLayoutText(this.layout).equalsIgnoreCase(items1[j])) {
                checkedItem = j;
                break;
            }
            ++j;
        }
        // Clear changes only the text; the KeyValue's value is left as it was.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                layout.getEditText().setText("");
            }
        });
        builder.setSingleChoiceItems(items1, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String option = items1[i];
                layout.getEditText().setText(option);
                dialogInterface.dismiss();
            }
        }).create().show();
    }
}
