/*
 * Mirrors WebView page-load progress (0 to 100) onto the owning SingleSignOnWebView's progress
 * bar, and hides the bar while keeping its layout space once loading reaches 100.
 */
package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SingleSignOnChromeClient extends WebChromeClient {
    final SingleSignOnWebView.WebViewLoadTask owner;

    SingleSignOnChromeClient(SingleSignOnWebView.WebViewLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        owner.outer.progressBar.setProgress(progress);
        if (progress == 100) {
            owner.outer.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
