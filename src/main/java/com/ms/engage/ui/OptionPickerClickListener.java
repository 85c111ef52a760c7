/*
 * Shows a single-choice dialog listing a KeyValue field's comma-separated options and writes the
 * picked option into the text field. The option that matches the field's current text, ignoring
 * case, is checked when the dialog opens.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class OptionPickerClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue value;
    final TextInputLayout layout;

    OptionPickerClickListener(EditAddressFragment fragment, KeyValue value, TextInputLayout layout) {
        this.fragment = fragment;
        this.value = value;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(value.label);
        builder.setIcon(0);
        builder.setCancelable(true);

        // Stays -1, meaning nothing is checked, when no option matches the current text.
        int selectedOption = -1;

        // The split is on bare commas, so "Home,Work" gives two options, and any spaces next to a
        // comma stay part of an option.
        final String[] items = value.options.split(",");
        for (int i = 0; i < items.length; i++) {
            // The loop stops at the first match, so when options repeat, the earliest one is
            // checked.
            if (CommonHelpers.getLayoutText(layout).equalsIgnoreCase(items[i])) {
                selectedOption = i;
                break;
            }
        }

        builder.setSingleChoiceItems(items, selectedOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = items[which];
                // Only the text is written; unlike the state picker, no tag is set.
                layout.getEditText().setText(item);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
