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

    EducationYearPickerAltClickListener(EditEucationFragment paramEditEucationFragment, KeyValue paramKeyValue, TextInputLayout paramTextInputLayout)
    {
        this.fragment = paramEditEucationFragment;
        this.keyValue = paramKeyValue;
        this.inputLayout = paramTextInputLayout;
    }

    @Override
    public void onClick(View paramView)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(this.keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        final String[] items = fragment.getLast100Year();
        // Preselect the year currently shown in the field, if any
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++)
        {
            if (CommonHelpers.getLayoutText(this.inputLayout).equalsIgnoreCase(items[i]))
            {
                checkedItem = i;
                break;
            }
        }
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramDialog, int paramInt)
            {
                inputLayout.getEditText().setText("");
            }
        });
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramDialog, int paramInt)
            {
                String str = items[paramInt];
                inputLayout.getEditText().setText(str);
                paramDialog.dismiss();
            }
        }).create().show();
    }
}
