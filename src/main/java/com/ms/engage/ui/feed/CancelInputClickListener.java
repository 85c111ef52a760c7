/*
 * Closes the vote dialog on the feeds screen without submitting anything, first hiding the soft
 * keyboard tied to the dialog's input field and then dismissing the dialog.
 */
package com.ms.engage.ui.feed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CancelInputClickListener implements View.OnClickListener {
    final FeedsList feedsList;
    final EditText inputField;

    CancelInputClickListener(FeedsList list, EditText text) {
        feedsList = list;
        inputField = text;
    }

    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) feedsList.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        feedsList.voteDialog.dismiss();
    }
}
