/*
 * Submits the text typed in the vote dialog for one feed. It hands the text, feed id and feed to
 * the feeds screen, then hides the keyboard and dismisses the dialog.
 */
package com.ms.engage.ui.feed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;

class SubmitInputClickListener implements View.OnClickListener {
    final FeedsList feedsList;
    final EditText inputField;
    final String feedId;
    final Feed feed;

    SubmitInputClickListener(FeedsList list, EditText text, String id, Feed targetFeed) {
        feedsList = list;
        inputField = text;
        feedId = id;
        feed=targetFeed;
    }

    public void onClick(View view) {
        // The text is read before the dialog is dismissed and passed on without trimming or an
        // emptiness check.
        String subject = inputField.getText().toString();
        feedsList.submitFeedInput(feedId, subject, feed);
        InputMethodManager imm = (InputMethodManager) feedsList.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        feedsList.voteDialog.dismiss();
    }
}
