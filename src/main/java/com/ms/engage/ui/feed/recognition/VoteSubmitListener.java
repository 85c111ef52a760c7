/*
 * Handles the submit button of the fragment's vote dialog: it reads the typed text, passes it with
 * deleteAction and feedToUpdate to the fragment's sendVoteRequest, then hides the keyboard and
 * dismisses the dialog.
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;

class VoteSubmitListener implements View.OnClickListener{

	final BaseRecognitionFeedListFragment fragment;
	final EditText spinnerInput;
	final String deleteAction;
	final Feed feedToUpdate;

	VoteSubmitListener(BaseRecognitionFeedListFragment fragment,EditText spinnerInput,String deleteAction,Feed feedToUpdate){
        this.fragment = fragment;
        this.spinnerInput = spinnerInput;
        this.deleteAction = deleteAction;
        this.feedToUpdate = feedToUpdate;
	}
	@Override
	public void onClick(View v) {
		String str = spinnerInput.getText().toString();
    	// The text is passed as typed and untrimmed; an empty field is sent as an empty string,
    	// since no check is made here.
    	fragment.sendVoteRequest(deleteAction,str, feedToUpdate);
    	InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(spinnerInput.getWindowToken(), 0);
    	fragment.voteDialog.dismiss();
	}
}
