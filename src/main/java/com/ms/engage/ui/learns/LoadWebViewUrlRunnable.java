/*
 * Runnable wrapper that makes the learning web view load its URL each time the runnable is
 * executed.
 */
package com.ms.engage.ui.learns;

final class LoadWebViewUrlRunnable implements Runnable {
    final LearnDetailsWebView view;

    LoadWebViewUrlRunnable(LearnDetailsWebView learnDetailsWebView) {
        this.view = learnDetailsWebView;
    }

    @Override
    public final void run() {
        this.view.loadwebViewUrl();
    }
}
