/*
 * Receives the result of an asynchronous AWS Translate request for one feed item. In both cases
 * the follow-up is posted to the adapter's handler with a 500 ms delay. On success a
 * TranslatedTextUpdater gets the result. On error the feed is set to no longer show translated
 * text, its translated text is emptied, and the item at position is redrawn.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.util.Log;

import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Feed;

class TranslateResultCallback implements AsyncHandler<TranslateTextRequest, TranslateTextResult> {
    final FeedsListRecyclerAdapter adapter;
    final Feed feed;
    final int position;

    @Override
    public void onSuccess(TranslateTextRequest t, TranslateTextResult r) {
        adapter.handler.postDelayed(new TranslatedTextUpdater(this, r), 500L);
    }

    TranslateResultCallback(FeedsListRecyclerAdapter adapter, Feed feed, int position) {
        this.adapter = adapter;
        this.feed = feed;
        this.position = position;
    }

    @Override
    public void onError(Exception e) {
        Log.e("AWS Translate", CommonHelpers.newBuilderFromString("Error occurred in translating the text: ").append(e.getLocalizedMessage()).toString());
        adapter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                feed.isShowingTranslatedlText = false;
                feed.feedTranslatedText = "";
                adapter.notifyItemChanged(position);
            }
        }, 500L);
    }
}
