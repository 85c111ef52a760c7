/*
 * Opens a state picker for the address form's country. It looks up the country's states, shows
 * their names sorted in a single-choice dialog with the current text pre-checked, and on a choice
 * writes the name into the field and the code from findStateCode into the field's tag. A Clear
 * button empties both text and tag. An empty country code does nothing, and a country with no
 * states only shows a toast.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class StateClickListener implements View.OnClickListener {

    final String countryCode;
    final KeyValue keyValue;
    final TextInputLayout layoutField;
    final EditAddressFragment editAddressFragment;

    StateClickListener(EditAddressFragment editAddressFragment, String countryCode, KeyValue keyValue, TextInputLayout layoutField) {
        this.editAddressFragment = editAddressFragment;
        this.countryCode = countryCode;
        this.keyValue = keyValue;
        this.layoutField = layoutField;
    }

    @Override
    public void onClick(View v) {

        if(countryCode.isEmpty())
            return;

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(editAddressFragment.getContext(), R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle(keyValue.label);
        mBuilder.setIcon(0);
        mBuilder.setCancelable(true);
        String statesListString = Utility.getStatesByCountryName(countryCode);

        if(statesListString.isEmpty())
        {
            MAToast.makeText(editAddressFragment.getContext(), editAddressFragment.getString(R.string.no_state_available, Utility.getCountryName(countryCode)), Toast.LENGTH_SHORT);
            return;
        }

        String[] statesListStrings = {};

        if(!TextUtils.isEmpty(statesListString)) {
            // The list is pipe-separated and the name shown is the text after the first colon of
            // each entry, e.g. "CA:California|TX:Texas" gives "California" and "Texas".
            statesListStrings = statesListString.split("\\|");
        }
        String[] statesName = new String[statesListStrings.length];

        for(int index = 0; index< statesListStrings.length; index++)
        {
            // Empty entries and entries without a colon become empty names that still appear in
            // the list.
            if(!TextUtils.isEmpty(statesListStrings[index]) && statesListStrings[index].contains(":")) {

                statesName[index] = statesListStrings[index].split(":")[1];
            }
            else
                statesName[index] = "";
        }
        final List<String> statesNameArray = Arrays.asList(statesName);
        // Arrays.asList wraps statesName, so sorting reorders that array in place, and arr is a
        // copy in the same order the dialog uses for positions.
        Collections.sort(statesNameArray);
        String[] arr = statesNameArray.toArray(new String[statesNameArray.size()]);

        EditText stateEditText = layoutField.getEditText();

        String stateText = stateEditText.getText().toString().trim();
        // An exact, case-sensitive match of the trimmed text; -1 leaves no row checked.
        int stateTextIndex = statesNameArray.indexOf(stateText);

        final String[] statArray = arr;

        mBuilder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                layoutField.getEditText().setText("");
                layoutField.setTag("");
            }
        });

        mBuilder.setSingleChoiceItems(arr, stateTextIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String statText = statArray[which];

                    layoutField.getEditText().setText(statText);
                // The tag holds the code for the chosen name, keeping the displayed text and the
                // stored code paired.
                layoutField.setTag(editAddressFragment.findStateCode(countryCode, statText));
                dialog.dismiss();
            }
        });

        AlertDialog dialog = mBuilder.create();
        dialog.show();

    }
}
