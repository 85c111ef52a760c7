/*
 * Shows a single-choice dialog of years from EditExperienceFragment.getLast100Year(false), titled
 * with the field's label. It preselects the year already in the field, writes a picked year into
 * the text input layout, and offers a Clear button that empties it.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class ExperienceYearPickerClickListener implements View.OnClickListener {
    final EditExperienceFragment fragment;
    final TextInputLayout inputLayout;
    final KeyValue keyValue;

    ExperienceYearPickerClickListener(EditExperienceFragment fragment, KeyValue keyValue, TextInputLayout inputLayout) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // Passes false here, as the retry listener does, while the alt and third listeners pass
        // true.
        final String[] last100Year = fragment.getLast100Year(false);
        // -1 means no row is checked when the field's text matches no year.
        int checkedItem = -1;
        for (int i = 0; i < last100Year.length; i++) {
            // The match is exact but case-insensitive; with "2012" in the field at index 2, row 2
            // opens checked.
            if (CommonHelpers.getLayoutText(inputLayout).equalsIgnoreCase(last100Year[i])) {
                checkedItem = i;
                break;
            }
        }
        // The positive button only empties the field; AlertDialog closes itself after a button
        // click.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputLayout.getEditText().setText("");
            }
        });
        builder.setSingleChoiceItems(last100Year, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String year = last100Year[which];
                inputLayout.getEditText().setText(year);
                // One tap both sets the year and closes the dialog.
                dialog.dismiss();
            }
        }).create().show();
    }
}
