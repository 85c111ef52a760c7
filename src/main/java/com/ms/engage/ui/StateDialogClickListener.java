/*
 * Opens a single-choice state picker for the address form, listing the states for
 * EditAddressFragment's current countryCode. Utility.getStatesByCountryName returns one string of
 * "|"-separated "code:name" entries, and only the names are shown, sorted. Picking a name writes
 * it into the field and stores its code, found through findStateCode, as the layout's tag. Clear
 * empties both the text and the tag. An empty or null state string gives an empty list.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class StateDialogClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue value;
    final TextInputLayout layout;

    StateDialogClickListener(EditAddressFragment editAddressFragment, KeyValue keyValue, TextInputLayout textInputLayout) {
        this.fragment = editAddressFragment;
        this.value = keyValue;
        this.layout = textInputLayout;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(this.value.label);
        alertDialogBuilder.setIcon(0);
        alertDialogBuilder.setCancelable(true);
        // For example, "A1:Alpha|B2:Beta" splits into two entries, and the dialog then shows Alpha
        // and Beta.
        String stateMap = Utility.getStatesByCountryName(this.fragment.countryCode);
        String[] stateList;
        int check = 0;
        if (!TextUtils.isEmpty(stateMap)) {
            stateList = stateMap.split("\\|");
        } else {
            stateList = new String[0];
        }

        String[] states = new String[stateList.length];

        // Each entry has the form "code:name"; only the name is shown
        while (check < stateList.length) {
            // Empty entries and entries without ':' become "", which sorts to the top. An entry
            // such as "X:Y:Z" keeps only "Y".
            if (TextUtils.isEmpty(stateList[check]) || !stateList[check].contains(":")) {
                states[check] = "";
            } else {
                states[check] = stateList[check].split(":")[1];
            }

            check++;
        }


        // Arrays.asList wraps the states array, so the sort reorders states in place. indexOf
        // gives -1, meaning no row pre-selected, when the field's trimmed text matches no name
        // exactly, with case counted.
        List<String> items = Arrays.asList(states);
        Collections.sort(items);
        final String[] items1 = items.toArray(new String[items.size()]);
        int checkedItem = items.indexOf(this.layout.getEditText().getText().toString().trim());
        alertDialogBuilder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                layout.getEditText().setText("");
                layout.setTag("");
            }
        });
        alertDialogBuilder.setSingleChoiceItems(items1, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String option = items1[i];
                layout.getEditText().setText(option);
                // The text holds the visible state name, while the tag carries the matching state
                // code for the fragment.
                layout.setTag(fragment.findStateCode(fragment.countryCode, option));
                dialogInterface.dismiss();
            }
        }).create().show();
    }
}
