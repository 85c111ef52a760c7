/*
 * Runnable that applies a finished translation to one comment. It flags the comment as showing
 * translated text, stores the text with each newline replaced by a <br> tag, and redraws only that
 * comment's adapter row.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;

class CommentTranslationUpdater implements Runnable{
    final TranslateResultHandler callback;
    final TranslateTextResult result;
    CommentTranslationUpdater(TranslateResultHandler p_callback, TranslateTextResult p_result) {
        callback=p_callback;
        result = p_result;
    }

    @Override
    public void run()
    {
        callback.comment.isShowingTranslatedlText = true;
        callback.comment.commentTranslatedText = result.getTranslatedText().replaceAll("\n", "<br>");
        callback.adapter.notifyItemChanged(callback.position);
    }
}
