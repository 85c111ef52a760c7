/*
 * Opens the document share screen's picker when the watched view gains focus; losing focus does
 * nothing.
 */
package com.ms.engage.ui;

import android.view.View;

class DocumentShareFocusListener implements View.OnFocusChangeListener {
    final DocumentShareScreen screen;

    DocumentShareFocusListener(DocumentShareScreen docShareScreen) {
        this.screen = docShareScreen;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            screen.openShareWithPicker();
        }
    }
}
