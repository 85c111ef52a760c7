/*
 * Opens a country picker for an address form. The dialog lists every country name from
 * Utility.countryMap in sorted order and pre-checks the one already in the field. On a choice it
 * stores the country key in editAddressFragment.countryCode, resets the linked state card for that
 * key and writes the name into the field. A Clear button empties the field and resets the state
 * card with an empty code.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;

class CountryWithViewClickListener implements View.OnClickListener {

    final TextInputLayout layoutField;
    final CardView cardView;
    final KeyValue keyValue;
    final EditAddressFragment editAddressFragment;
    public void onClick(View v) {

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(editAddressFragment.getContext(), R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle(keyValue.label);
        mBuilder.setIcon(0);
        mBuilder.setCancelable(true);

        final ArrayList<String> list = new ArrayList<>(Utility.countryMap.values());
        // Sorting fixes the order of arr, so the position index the dialog reports maps straight
        // back to the same entry in countryArr.
        Collections.sort(list);
        String[] arr = list.toArray(new String[list.size()]);

        EditText countryEditText = layoutField.getEditText();


        final String[] countryArr = arr;

        String countryText = countryEditText.getText().toString().trim();
        // An exact, case-sensitive match on the trimmed field text; -1 when the text is not a
        // listed name, which leaves no row checked.
        int countryIndex = list.indexOf(countryText);

        mBuilder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                layoutField.getEditText().setText("");
                EditAddressFragment.resetStateField(editAddressFragment,"",cardView);
            }
        });

        mBuilder.setSingleChoiceItems(arr, countryIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String countryText = countryArr[which];
                // The key is stored before resetStateField runs because that call is given the new
                // code, not the displayed country name.
                editAddressFragment.countryCode=Utility.getCountryKey(countryText);
                EditAddressFragment.resetStateField(editAddressFragment, editAddressFragment.countryCode,cardView);
                layoutField.getEditText().setText(countryText);
                dialog.dismiss();
            }
        });

        AlertDialog countryDialog = mBuilder.create();
        countryDialog.show();

    }

    CountryWithViewClickListener(EditAddressFragment editAddressFragment, KeyValue keyValue, TextInputLayout layoutField, CardView cardView) {
        this.editAddressFragment = editAddressFragment;
        this.keyValue = keyValue;
        this.layoutField = layoutField;
        this.cardView = cardView;
    }
}
