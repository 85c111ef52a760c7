/*
 * Asks the location selection screen to show the keyboard whenever the watched view gains focus;
 * losing focus does nothing.
 */
package com.ms.engage.ui;

import android.view.View;

final class LocationFocusListener implements View.OnFocusChangeListener {

    final LocationSelection locationSelection;

    LocationFocusListener(LocationSelection locationSelection) {
        this.locationSelection = locationSelection;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            locationSelection.showKeyBoard();
        }

    }
}
