/*
 * Applies a successful comment translation on the adapter's handler thread. It flags the comment
 * as translated, stores the text with newlines turned into <br> tags, and rebinds only that
 * comment's row.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class CommentTranslateRunnable implements Runnable {
	private final TranslateCommentHandler parent;
	private final TranslateTextResult result;

	CommentTranslateRunnable(TranslateCommentHandler translateCommentHandler, TranslateTextResult result) {
		parent = translateCommentHandler;
		this.result = result;
	}

	@Override
	public void run() {
		Comment comment = parent.comment;
		comment.isShowingTranslatedlText = true;
		comment.commentTranslatedText = result.getTranslatedText().replaceAll("\n", "<br>");
		parent.adapter.notifyItemChanged(parent.position);
	}
}
