/*
 * Shows a sorted single-choice list of states for the country entered in the same address card. It
 * stores the chosen state's name as the field text and its code as the field tag. The country code
 * is looked up from the country field on every tap and saved to fragment.countryCode, which
 * findStateCode then uses. If the country has no states, a toast is shown and no dialog opens. A
 * Clear button empties both the text and the tag.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class StatePickerClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue value;
    final CardView cardView;
    final TextInputLayout layout;

    StatePickerClickListener(EditAddressFragment fragment, KeyValue value, CardView cardView, TextInputLayout layout) {
        this.fragment = fragment;
        this.value = value;
        this.cardView = cardView;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(value.label);
        builder.setIcon(0);
        builder.setCancelable(true);

        // The country is read from the card that holds this field, so the country and state fields
        // must be in the same CardView.
        final TextInputLayout countryLayout = cardView.findViewById(R.id.addr_country);
        String country = CommonHelpers.getLayoutText(countryLayout);
        fragment.countryCode = Utility.getCountryKey(country);

        // The state data is one string of entries separated by "|". The text after the first colon
        // of each entry is shown, so "CA:California" shows "California".
        final String states = Utility.getStatesByCountryName(fragment.countryCode);
        if (TextUtils.isEmpty(states)) {
            MAToast.makeText(fragment.getContext(), fragment.getString(R.string.no_state_available, country), Toast.LENGTH_SHORT);
            return;
        }

        String[] statesArray = {};
        if (!TextUtils.isEmpty(states)) {
            statesArray = states.split("\\|");
        }

        String[] statesArrayCountry = new String[statesArray.length];
        for (int i = 0; i < statesArray.length; i++) {
            // Entries without a colon become empty strings, and these sort to the front of the
            // list.
            if (!TextUtils.isEmpty(statesArray[i]) && statesArray[i].contains(":")) {
                statesArrayCountry[i] = statesArray[i].split(":")[1];
            } else {
                statesArrayCountry[i] = "";
            }
        }

        // sort
        List<String> countryList = Arrays.asList(statesArrayCountry);
        // Arrays.asList wraps the array, so this sort also reorders statesArrayCountry in place.
        Collections.sort(countryList);

        // index of the current value in the sorted list
        final String[] items = countryList.toArray(new String[countryList.size()]);
        // The match is exact after trimming and is case-sensitive; -1 means nothing is checked, so
        // a field holding "texas" does not check "Texas".
        int selectedOption = countryList.indexOf(layout.getEditText().getText().toString().trim());

        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                layout.getEditText().setText("");
                // Clear sets the tag to an empty string, not null. It does not dismiss the dialog
                // explicitly, as a button press on an AlertDialog closes it.
                layout.setTag("");
            }
        });

        builder.setSingleChoiceItems(items, selectedOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = items[which];

                layout.getEditText().setText(item);
                // The tag carries the state's code, looked up by name for the country found on
                // this tap.
                layout.setTag(fragment.findStateCode(fragment.countryCode, item));
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
