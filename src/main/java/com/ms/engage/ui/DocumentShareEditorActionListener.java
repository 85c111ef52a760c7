/*
 * Editor action handler for the document share field that turns the Next action into a space key
 * press on that field.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DocumentShareEditorActionListener implements TextView.OnEditorActionListener {
    final DocumentShareScreen screen;

    DocumentShareEditorActionListener(DocumentShareScreen docShareScreen) {
        this.screen = docShareScreen;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Forward a space key press to the share field
            KeyEvent spaceKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
            screen.shareEditText.dispatchKeyEvent(spaceKey);
        }
        // Returning true for every action consumes it, so the keyboard's default Next handling,
        // such as moving focus, does not run.
        return true;
    }
}
