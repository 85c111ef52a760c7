/*
 * Any change to the switch, on or off, marks the fragment dirty. Only switching on does more:
 * uncheckPrimarySwitches runs first, then this card's KeyValue is set to "1" and its switch is
 * checked again. Because the switch is re-checked after that call, it stays on even if the call
 * unchecked it too. Switching off leaves the KeyValue unchanged.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.text.CommonHelpers;

import com.ms.engage.Cache.KeyValue;

/**
 * Primary-address switch listener on a new address card: turning it on clears the other cards' primary switches.
 */
class EditAddressCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final EditAddressFragment fragment;
    final KeyValue value;
    final SwitchCompat switchView;

    EditAddressCheckedChangeListener(EditAddressFragment editAddressFragment, KeyValue keyValue, SwitchCompat switchCompat) {
        this.fragment = editAddressFragment;
        this.value = keyValue;
        this.switchView = switchCompat;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.fragment.isDirty = true;
        CommonHelpers.logWithBoolean("onCheckedChanged : BEGIN::", isChecked, "EditAddressFragment");

        if (isChecked) {
            EditAddressFragment.uncheckPrimarySwitches(this.fragment);
            this.value.value = "1";
            this.switchView.setChecked(true);
        }
    }
}
