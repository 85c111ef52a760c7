/*
 * Handles the cancel button of the fragment's vote dialog: it hides the soft keyboard opened for
 * the dialog's text field, then dismisses the dialog without sending anything.
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CancelClickListener implements View.OnClickListener {

	final BaseRecognitionFeedListFragment fragment;
	final EditText spinnerInput;
	
	CancelClickListener(BaseRecognitionFeedListFragment fragment,EditText spinnerInput){
		this.fragment = fragment;
		this.spinnerInput = spinnerInput;
	}
	
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of spinnerInput picks the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(spinnerInput.getWindowToken(), 0);
		fragment.voteDialog.dismiss();
	}

}
