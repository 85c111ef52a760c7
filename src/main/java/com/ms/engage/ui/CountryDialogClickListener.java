/*
 * Opens a single-choice country picker for an address field in EditAddressFragment. The choices
 * are all country names in Utility.countryMap, copied and sorted alphabetically, and the field's
 * current text is pre-selected when it matches one of them. Picking a name stores its key as the
 * fragment's countryCode, resets the state card for that code, writes the name into the field and
 * closes the dialog. The Clear button empties the field and resets the state card with an empty
 * code.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CountryDialogClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue value;
    final TextInputLayout layout;
    final CardView cardView;

    CountryDialogClickListener(EditAddressFragment editAddressFragment, KeyValue keyValue, TextInputLayout textInputLayout, CardView cardView) {
        this.fragment = editAddressFragment;
        this.value = keyValue;
        this.layout = textInputLayout;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(this.value.label);
        alertDialogBuilder.setIcon(0);
        alertDialogBuilder.setCancelable(true);
        List<String> items = new ArrayList<>(Utility.countryMap.values());
        Collections.sort(items);
        final String[] items1 = items.toArray(new String[items.size()]);
        // indexOf is case-sensitive and returns -1 when nothing matches, for example "france"
        // against "France", and -1 as checkedItem means no row starts selected.
        int checkedItem = items.indexOf(this.layout.getEditText().getText().toString().trim());
        alertDialogBuilder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                layout.getEditText().setText("");
                EditAddressFragment.resetStateField(fragment, "", cardView);
            }
        });
        alertDialogBuilder.setSingleChoiceItems(items1, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String option = items1[i];
                // countryCode is updated before resetStateField runs, so the state card is reset
                // for the newly chosen country.
                fragment.countryCode = Utility.getCountryKey(option);
                EditAddressFragment.resetStateField(fragment, fragment.countryCode, cardView);
                layout.getEditText().setText(option);
                dialogInterface.dismiss();
            }
        }).create().show();
    }
}
