/*
 * Controls page loading in PreLoginView's WebView. The progress bar is shown when a page starts
 * and hidden when it finishes or fails; a failure also shows a long toast with the error
 * description. HTTP auth requests open a LoginDialog whose listener calls the handler's proceed.
 * Links are intercepted: tel: opens the dialer, mailto: opens an email composer, and the portal
 * URL or the default domain's /u path opens LoginView. Each interception sets isActivityPerformed
 * before starting the activity; all other URLs return false and load in the WebView.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

class PreLoginWebViewClient extends WebViewClient {
    /**
     * Set to 0 when a page starts and to 1 after onPageFinished has handled it, so the finish
     * handling runs only the first time after each start.
     */
    private int pageLoadState;
    final PreLoginView.WebViewSetupTask pageHolder;


    PreLoginWebViewClient(PreLoginView.WebViewSetupTask webViewSetupTask) {
        this.pageHolder = webViewSetupTask;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        CommonHelpers.logDConcatTwo("onPageFinished url is :", str, "TAG");
        
        int i = pageLoadState;
        if (i == 0) {
            pageLoadState = 1;
            pageHolder.preLoginView.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        CommonHelpers.logDConcatTwo("onPageStarted url is :", str, "TAG");
        this.pageLoadState = 0;
        pageHolder.preLoginView.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        pageHolder.preLoginView.progressBar.setVisibility(View.INVISIBLE);
        MAToast.makeText(this.pageHolder.preLoginView.getApplicationContext(), description, Toast.LENGTH_LONG);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        LoginDialog loginDialog = LoginDialog.Companion.newInstance(host);
        if (loginDialog != null) {
            loginDialog.setListener(httpAuthHandler::proceed);
            loginDialog.show(this.pageHolder.preLoginView.getSupportFragmentManager(), "LoginDialog");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Returning true stops the WebView from loading the URL itself. Loading is stopped before
        // the dialer opens. If no TelephonyManager is available, the method falls through and
        // returns false.
        if (str.startsWith("tel:")) {
            this.pageHolder.preLoginView.webView.stopLoading();
            // "phone" is Context.TELEPHONY_SERVICE, used here only to check that telephony exists.
            // ACTION_DIAL just fills in the dialer and needs no call permission.
            TelephonyManager telephonyManager = (TelephonyManager) this.pageHolder.preLoginView.getSystemService("phone");
            if (telephonyManager != null) {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(str));
                pageHolder.preLoginView.isActivityPerformed = true;
                this.pageHolder.preLoginView.startActivity(intent);
                return true;
            }
        } else {
            String query;
            Intent emailIntent;
            if (str.startsWith("mailto:")) {
                this.pageHolder.preLoginView.webView.stopLoading();
                // Takes the text between the first ':' and the first '?', or the end if there is
                // no '?'. For example, "mailto:team?subject=Hi" gives "team", which is then
                // URL-decoded.
                String address = str.substring(str.indexOf(":")+1, str.indexOf("?") != -1 ? str.indexOf("?") : str.length());
                // The message/rfc822 type targets apps that handle email.
                emailIntent = CommonHelpers.buildTypedIntent("android.intent.action.SEND", "message/rfc822");
                String[] arr = new String[1];
                arr[0] = UrlUtils.urlDecode(address);
                emailIntent.putExtra("android.intent.extra.EMAIL", arr);
                HashMap<String, String> urlMap;
                // The query is parsed only if "subject" or "body" appears anywhere in the URL. Any
                // key that is missing becomes an empty extra; for example,
                // "mailto:team?subject=Hi" gets subject "Hi" and body "".
                if (str.contains("subject") || str.contains("body")) {
                    urlMap = Utility.getURLQueryMap(str);
                    if (urlMap.get("subject") != null) {
                        query = UrlUtils.urlDecode(urlMap.get("subject"));
                    } else {
                        query = "";
                    }
                    emailIntent.putExtra("android.intent.extra.SUBJECT", query);
                    if (urlMap.get("body") != null) {
                        query = UrlUtils.urlDecode(urlMap.get("body"));
                    } else {
                        query = "";
                    }
                    emailIntent.putExtra("android.intent.extra.TEXT", query);
                }
                this.pageHolder.preLoginView.isActivityPerformed = true;
                this.pageHolder.preLoginView.startActivity(emailIntent);
                return true;
            } else if (str.startsWith("https://portal.customer.example") || str.startsWith(CommonHelpers.newBuilderFromString("https://")
           .append(this.pageHolder.preLoginView.getString(R.string.str_default_domain_url)).append("/u").toString())) {
                Intent openLoginIntent = new Intent(this.pageHolder.preLoginView._instance.get(), LoginView.class);
                openLoginIntent.putExtra("isPreLogin", true);
                pageHolder.preLoginView.isActivityPerformed = true;
                this.pageHolder.preLoginView.startActivityForResult(openLoginIntent, 1);
                return true;
            }
        }
        return false;
    }
}
