/*
 * Applies a finished feed translation to the open FeedDetailsView. It flags the feed and stores
 * the translation with newlines as <br> tags, switches the toggle label to the see-original
 * string, and hides the progress view found in the handler's contentView. Last, it renders the
 * translated text into the feed text view through setContent.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;

class FeedTranslateRunnable implements Runnable {
	private final FeedDetailsView.FeedTranslationHandler parent;
	private final TranslateTextResult result;

	FeedTranslateRunnable(FeedDetailsView.FeedTranslationHandler translateCommentHandler, TranslateTextResult result) {
		parent = translateCommentHandler;
		this.result = result;
	}

	@Override
	public void run() {
		Feed feed = parent.feedDetailsView.feed;
		feed.isShowingTranslatedlText = true;
		feed.feedTranslatedText = result.getTranslatedText().replaceAll("\n", "<br>");

		TextView txtView_Translation = (TextView)parent.feedDetailsView.rootView.findViewById(R.id.translation_txt);
		txtView_Translation.setText(R.string.str_see_original);

		View chkProgress = parent.contentView.findViewById(R.id.translation_action_progress);
		chkProgress.setVisibility(View.GONE);

		parent.feedDetailsView.setContent(
				parent.feedDetailsView.feed.feedTranslatedText, (TextView) parent.feedDetailsView.rootView
						.findViewById(R.id.feed_txt));
	}
}
