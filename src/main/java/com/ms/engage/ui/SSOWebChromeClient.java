/*
 * Mirrors the SSO web view's load progress on the owning view's progress bar, hiding it at 100,
 * and falls back to openGAppsLogin when a page title reports a 404 or missing page.
 */
package com.ms.engage.ui;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SSOWebChromeClient extends WebChromeClient {
    final SSOAppsWebView.SsoSetupTask owner;
    SSOWebChromeClient(SSOAppsWebView.SsoSetupTask ssoSetupTask) {
        this.owner = ssoSetupTask;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.owner.owner.progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            this.owner.owner.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.d(this.owner.owner.tag, " title " + title);
        // The check is a case-sensitive substring match on the title text.
        if (title.contains("404 error")||title.contains("Page doesn't exist")) {
            owner.owner.openGAppsLogin();
        }
    }
}
