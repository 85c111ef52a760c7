/*
 * Shows a single-choice dialog for an address type field, listing the comma-separated options from
 * the KeyValue with the field's current value pre-checked, and writes the chosen option back into
 * the field's text box before closing the dialog.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class AddressTypeClickListener implements View.OnClickListener {

    final TextInputLayout layoutField;
    final KeyValue keyValue;
    final EditAddressFragment editAddressFragment;

    AddressTypeClickListener(EditAddressFragment editAddressFragment, KeyValue keyValue, TextInputLayout layoutField) {
        this.editAddressFragment = editAddressFragment;
        this.keyValue = keyValue;
        this.layoutField = layoutField;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(editAddressFragment.getContext(), R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle(keyValue.label);
        mBuilder.setIcon(0);
        mBuilder.setCancelable(true);

        // Options are split on commas without trimming, so "Home, Work" yields "Home" and " Work",
        // and the second would only match field text that keeps the leading space.
        final String[] options = keyValue.options.split(",");
        // Stays -1 when no option matches the field text, so the dialog opens with nothing
        // checked; the match ignores case and stops at the first hit.
        int checkedItem =-1;
        for(int i=0;i<options.length;i++)
        {
            if(CommonHelpers.getLayoutText(layoutField).equalsIgnoreCase(options[i]))
            {
                checkedItem =i;
                break;
            }
        }

        mBuilder.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String addTypeText = options[i];
                layoutField.getEditText().setText(addTypeText);
                dialogInterface.dismiss();
            }
        });

        AlertDialog addTypeDialog = mBuilder.create();
        addTypeDialog.show();

    }
}
