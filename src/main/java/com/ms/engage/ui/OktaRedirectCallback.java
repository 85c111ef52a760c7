/*
 * HTTP callback the single sign-on web view uses to find its Okta host. The first response reached
 * through a redirect gives the final URL, reduced to an https origin. That origin is saved in
 * preferences under OKTA_URL and then the page is loaded on the UI thread. A failed request loads
 * the page directly. A response with no redirect, or arriving after the host is known, only hides
 * the progress dialog.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class OktaRedirectCallback implements Callback {

    final SingleSignOnWebView webView;
    final String pageUrl, pageTitle;

    OktaRedirectCallback(SingleSignOnWebView singleSignOnWebView, String url, String title) {
        this.webView = singleSignOnWebView;
        pageUrl = url;
        pageTitle = title;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        // OkHttp runs callbacks off the main thread, so the dialog and the web view are touched
        // from a runnable posted to the activity.
        webView._instance.get().runOnUiThread(new Runnable() {
            public void run() {
                webView.hideProgressDialog(1);
                webView.loadDirectly(pageUrl, pageTitle);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only the request and redirect metadata are used, never the body, so the response is
        // closed at once.
        response.close();

        // Only the first discovery counts: once oktaUrl is set, or when no redirect led here, the
        // dialog is hidden with code 2 instead.
        if (webView.oktaUrl.isEmpty() && response.priorResponse() != null
                && response.priorResponse().isRedirect()) {
            webView.oktaUrl = response.request().url().toString();
            if (webView.oktaUrl != null) {
                int indexStart = webView.oktaUrl.indexOf("//");
                int indexEnd = webView.oktaUrl.indexOf("/", indexStart + 2);
                webView.oktaUrl = CommonHelpers.newBuilderFromString("https://")
                        .append(webView.oktaUrl.substring(indexStart + 2, indexEnd)).toString();
                String logTag = webView.tag;
                CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("connectedOktaurl is :: "), webView.oktaUrl, logTag);
                // commit writes synchronously on this background callback thread, before the page
                // load is posted.
                webView.prefs.edit().putString("OKTA_URL", webView.oktaUrl).commit();
                webView._instance.get().runOnUiThread(new Runnable() {
                    public void run() {
                        webView.hideProgressDialog(1);
                        webView.loadDirectly(pageUrl, pageTitle);
                    }
                });
            }
        } else {
            webView.hideProgressDialog(2);
        }
    }
}
