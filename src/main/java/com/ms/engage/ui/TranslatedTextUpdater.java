/*
 * Applies one translation result to a feed row: it marks the feed as showing translated text,
 * stores the text with each newline turned into a <br> tag, and asks the task's adapter to redraw
 * only that row's position.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;

class TranslatedTextUpdater implements Runnable {
    final TranslateTextResult result;
    final TranslateResultCallback task;

    TranslatedTextUpdater(TranslateResultCallback task, TranslateTextResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        this.task.feed.isShowingTranslatedlText = true;
        // Every newline is replaced, so "a\nb" is stored as "a<br>b".
        this.task.feed.feedTranslatedText = this.result.getTranslatedText().replaceAll("\n", "<br>");
        this.task.adapter.notifyItemChanged(this.task.position);
    }
}
