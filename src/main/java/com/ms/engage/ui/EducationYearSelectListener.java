/*
 * Click listener that shows a single-choice dialog of the years from
 * EditEucationFragment.getLast100Year(), titled with the KeyValue's label. The row whose year
 * equals the layout's current text, compared case-insensitively, starts selected. Choosing a row
 * copies that year into the layout's edit text and dismisses the dialog. The Clear button blanks
 * the edit text and leaves the dialog to close as a normal button press.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

import app.text.CommonHelpers;

class EducationYearSelectListener implements View.OnClickListener {
    final EditEucationFragment editEucationFragment;
    final KeyValue keyValue;
    final TextInputLayout textInputLayout;


    EducationYearSelectListener(EditEucationFragment editEucationFragment, KeyValue keyValue, TextInputLayout textInputLayout) {
        this.editEucationFragment = editEucationFragment;
        this.keyValue = keyValue;
        this.textInputLayout = textInputLayout;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.editEucationFragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(this.keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        final String[] year = this.editEucationFragment.getLast100Year();
        // pos stays -1, meaning nothing pre-selected, when no year matches, for example when the
        // field is blank or holds text outside the list.
        int pos = -1;
        int j=0;
        // Stops at the first equal entry; with "1999" typed and "1999" at index 30, pos becomes
        // 30.
        while (j<year.length) {
            if (CommonHelpers.getLayoutText(this.textInputLayout).equalsIgnoreCase(year[j])) {
                pos = j;
                break;
            }
            ++j;

        }
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                textInputLayout.getEditText().setText("");
            }
        });
        builder.setSingleChoiceItems(year, pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // year is final so this inner listener can turn the clicked index back into its
                // string.
                String option = year[i];
                textInputLayout.getEditText().setText(option);
                dialogInterface.dismiss();
            }
        }).create().show();
    }
}
