package com.ms.engage.widget;

import android.content.DialogInterface;

/** When a chip's dialog is cancelled, the caret returns to the end of the field. */
public class ChipDialogCancelListener implements DialogInterface.OnCancelListener {

    private final OCCustomMultiAutoCompleteTextView view;

    public ChipDialogCancelListener(OCCustomMultiAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.setCursorVisible(true);
        view.setSelection(view.getText().length());
    }
}
