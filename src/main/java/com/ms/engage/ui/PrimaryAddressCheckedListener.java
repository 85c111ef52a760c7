/*
 * Keeps one primary address: any change marks the form dirty, and turning a switch on first clears
 * the primary switches through the fragment, then sets this entry's value to "1" and turns this
 * switch back on. Turning a switch off changes only the dirty flag.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ms.engage.Cache.KeyValue;

class PrimaryAddressCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditAddressFragment editAddressFragment;
    final KeyValue keyValue;
    final SwitchCompat switchView;
    PrimaryAddressCheckedListener(EditAddressFragment editAddressFragment, KeyValue keyValue, SwitchCompat switchView)
    {
        this.editAddressFragment = editAddressFragment;
        this.keyValue = keyValue;
        this.switchView = switchView;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        editAddressFragment.isDirty = true;
        CommonHelpers.logWithBoolean("onCheckedChanged : BEGIN::",isChecked,"EditAddressFragment");
        if (isChecked) {
            EditAddressFragment.uncheckPrimarySwitches(editAddressFragment);
            keyValue.value = "1";
            switchView.setChecked(true);
        }
    }
}
