/*
 * Receives the asynchronous AWS Translate callback for one comment and posts the UI update to the
 * adapter's handler after 500 ms. On success, a CommentTranslateRunnable writes the translation.
 * On error, the comment goes back to showing its untranslated text and its translation is cleared.
 * Either way, only the row at the stored position is rebound.
 */
package com.ms.engage.ui;

import android.util.Log;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class TranslateCommentHandler implements AsyncHandler<TranslateTextRequest, TranslateTextResult> {

	/**
	 * Package-private so that CommentTranslateRunnable can read the comment, position and adapter.
	 */
	final Comment comment;
	final int position;
	final CommentListExpandableRecyclerAdapter adapter;

	TranslateCommentHandler(CommentListExpandableRecyclerAdapter adapter, Comment comment, int position){
		this.adapter = adapter;
		this.comment = comment;
		this.position = position;
	}

	@Override
	public void onError(Exception exception) {
		Log.e("AWS Translate", "Error occurred in translating the text: " + exception.getLocalizedMessage());
		adapter.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				comment.isShowingTranslatedlText = false;
				comment.commentTranslatedText = "";
				adapter.notifyItemChanged(position);
			}
		}, 500L);
	}

	@Override
	public void onSuccess(TranslateTextRequest request, TranslateTextResult translateTextResult) {
		adapter.handler.postDelayed(new CommentTranslateRunnable(this, translateTextResult), 500L);

	}

}
