/*
 * Receives the async result of an AWS Translate request made for one comment in a feed list.
 * Neither callback changes the UI directly: each posts its work to the adapter's handler to run
 * 500 ms later. On success, the result is handed to CommentTranslationUpdater together with this
 * handler. On error, the failure is logged, the comment's translation flag and text are cleared,
 * and only the row at the stored position is redrawn.
 */
package com.ms.engage.ui;

import android.util.Log;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class TranslateResultHandler implements AsyncHandler {
    final FeedsListRecyclerAdapter adapter;
    final Comment comment;
    final int position;

    TranslateResultHandler(FeedsListRecyclerAdapter adapter, Comment comment, int position) {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onSuccess(AmazonWebServiceRequest request, Object o) {
        // print the translated text into UI
        TranslateTextRequest translateReq = (TranslateTextRequest) request;
        final TranslateTextResult result = (TranslateTextResult) o;
        // This handler is passed along with the result, so the updater has the comment, position
        // and adapter captured here.
        adapter.handler.postDelayed(new CommentTranslationUpdater(this, result), 500);

    }

    @Override
    public void onError(Exception e) {
        // Handle translation operation failure
        Log.e("AWS Translate", "Error occurred in translating the text: " + e.getLocalizedMessage());

        adapter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag and the text leaves the comment unmarked as translated before
                // its row is redrawn.
                comment.isShowingTranslatedlText = false;
                comment.commentTranslatedText = "";
                adapter.notifyItemChanged(position);
            }
        }, 500);
    }
}
