/*
 * Drives the in-app web view's page events: it shows the owner's progress layout when a page
 * starts and hides it at the first finish, toasts load errors, and hands tel: and mailto: links to
 * the dialer and to an email app instead of loading them. Any other URL returns false and loads in
 * the web view itself.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

class MAWebViewClient extends WebViewClient {

    final MAWebView.LoadWebViewTask webViewHolder;
    /**
     * 0 after a page start and 1 once that load's progress layout has been hidden, so repeated
     * finish callbacks do not act again.
     */
    private int pageLoaded;

    MAWebViewClient(MAWebView.LoadWebViewTask webViewHolder) {
        this.webViewHolder = webViewHolder;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (pageLoaded == 0) {
            webViewHolder.owner.progressLayout.setVisibility(View.GONE);
            pageLoaded = 1;
        }

    }

    @Override
    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        CommonHelpers.logDConcatTwo("onPageStarted url - ", url, "MAWebView");
        super.onPageStarted(view, url, favicon);
        pageLoaded = 0;
        webViewHolder.owner.progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // Handle the error
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("MAWebView", "errorCode - " + errorCode + " description " + description);
        // The error description itself is shown to the user as a short toast.
        MAToast.makeText(webViewHolder.owner.getApplicationContext(), description, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Loading is stopped before dialing; when no telephony service is returned the method
        // falls through to false and the web view handles the link.
        if (url.startsWith("tel:")) {
            webViewHolder.owner.webView.stopLoading();
            Intent intent;
            TelephonyManager tm = (TelephonyManager) webViewHolder.owner.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                webViewHolder.owner.isActivityPerformed = true;
                webViewHolder.owner.startActivity(intent);
                return true;
            }
        } else if (url.startsWith("mailto:")) {
            webViewHolder.owner.webView.stopLoading();
            Intent intent = null;
            String[] email;
            String emailId = url.substring(url.indexOf(":") + 1,
                    url.indexOf("?") != -1 ? url.indexOf("?") : url.length());
            intent = CommonHelpers.buildTypedIntent(Intent.ACTION_SEND, "message/rfc822");
            email = new String[]{UrlUtils.urlDecode(emailId)};
            intent.putExtra(Intent.EXTRA_EMAIL, email);
            // The check scans the whole URL, and once it passes, a missing subject or body is sent
            // as an empty string rather than left out.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> listUrl = Utility.getURLQueryMap(url);
                intent.putExtra(Intent.EXTRA_SUBJECT, listUrl.get("subject") != null ? UrlUtils.urlDecode(listUrl.get("subject")) : "");
                intent.putExtra(Intent.EXTRA_TEXT, listUrl.get("body") != null ? UrlUtils.urlDecode(listUrl.get("body")) : "");
            }
            webViewHolder.owner.isActivityPerformed = true;
            try {
                webViewHolder.owner.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("MAWebView", "No activity found to send email - " + e.getMessage());
            }
            return true;
        }
        return false;
    }
}
