/*
 * Shows the suggestion list as soon as the field gets focus, without waiting for typed text.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Opens the suggestion list of an AutoCompleteTextView when it gains focus.
 */
class FocusDropDownListener implements View.OnFocusChangeListener {
    final AutoCompleteTextView textView;

    FocusDropDownListener(AutoCompleteTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only opens when there are suggestions and the view is attached to a window, since a
        // popup needs that window's token.
        if (hasFocus && textView.getAdapter() != null && textView.getAdapter().getCount() > 0 && textView.getWindowToken() != null) {
            textView.showDropDown();
        }
    }
}
