package com.ms.engage.widget;

import android.content.DialogInterface;

/** When a chip's delete dialog is cancelled, the caret returns to the end of the field. */
public class ChipDeleteCancelListener implements DialogInterface.OnCancelListener {

    private final MACustomMultiAutoCompleteTextView view;

    public ChipDeleteCancelListener(MACustomMultiAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.setCursorVisible(true);
        view.setSelection(view.getText().length());
    }
}
