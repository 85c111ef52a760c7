/*
 * Shows a single-choice dialog of years from EditEucationFragment.getLast100Year, titled with the
 * field's label. It preselects the year already in the field, writes a picked year into the text
 * input layout, and offers a Clear button that empties it.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class EducationYearPickerAltClickListener implements View.OnClickListener
{
    final EditEucationFragment fragment;
    final TextInputLayout inputLayout;
    final KeyValue keyValue;

    EducationYearPickerAltClickListener(EditEucationFragment fragment, KeyValue keyValue, TextInputLayout inputLayout)
    {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(this.keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // The array is captured final so both dialog callbacks can index it by the position they
        // receive.
        final String[] items = fragment.getLast100Year();
        // Preselect the year currently shown in the field, if any
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++)
        {
            // The match is exact but case-insensitive; with "1999" in the field and items[3] equal
            // to "1999", index 3 is checked, and no match leaves -1, so no row is checked.
            if (CommonHelpers.getLayoutText(this.inputLayout).equalsIgnoreCase(items[i]))
            {
                checkedItem = i;
                break;
            }
        }
        // The positive button only empties the field; AlertDialog closes itself after a button
        // click.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                inputLayout.getEditText().setText("");
            }
        });
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String year = items[which];
                inputLayout.getEditText().setText(year);
                // Dismissing here makes one tap both set the year and close the dialog, as list
                // taps do not close it.
                dialog.dismiss();
            }
        }).create().show();
    }
}
