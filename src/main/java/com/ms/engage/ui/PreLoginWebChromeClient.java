/*
 * Mirrors the pre-login WebView's loading progress, 0 to 100, into PreLoginView's progress bar and
 * hides the bar once progress reaches 100. Page titles are ignored.
 */
package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PreLoginWebChromeClient extends WebChromeClient {
    final PreLoginView.WebViewSetupTask pageClient;


    PreLoginWebChromeClient(PreLoginView.WebViewSetupTask webViewSetupTask) {
        this.pageClient = webViewSetupTask;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        this.pageClient.preLoginView.progressBar.setProgress(i);
        if (i == 100) {
            this.pageClient.preLoginView.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String str) {
    }
}
