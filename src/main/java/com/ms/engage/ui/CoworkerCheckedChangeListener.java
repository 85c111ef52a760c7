/*
 * Mirrors a compound button onto AddCoworkerScreen.userFlag, as the string "Y" when checked and
 * "N" when unchecked, on every change.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

class CoworkerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AddCoworkerScreen screen;

    CoworkerCheckedChangeListener(AddCoworkerScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        screen.userFlag = isChecked ? "Y" : "N";
    }
}
