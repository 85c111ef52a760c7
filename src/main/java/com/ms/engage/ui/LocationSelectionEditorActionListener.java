package com.ms.engage.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ms.engage.utils.Utility;

final class LocationSelectionEditorActionListener implements TextView.OnEditorActionListener {
    final LocationSelection selection;

    LocationSelectionEditorActionListener(LocationSelection selection) {
        this.selection = selection;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Identifier of the action. This will be either the identifier you supplied,
        // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done submits the location entry; search only hides the keyboard and never submits
            // it.
            selection.handleButtonClickAction();
        }

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Utility.hideKeyboard((Activity) selection.getInstance().get());

        }
        // Every editor action is reported as consumed, including IME_NULL from the enter key, so
        // the IME's default action never runs.
        return true;
    }
}
