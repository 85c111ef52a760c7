/*
 * Intercepts each link the idea page tries to open. tel: links start the dialer, and mailto: links
 * start a send-mail chooser that is filled from the link. Both stop the page load, set
 * isActivityPerformed and return true. Every other URL returns false, so the WebView loads it.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;

import java.util.HashMap;

/**
 * Web view client of an idea's page: dial and mail links go to other apps, every other link loads
 * in the page.
 */
class IdeaWebViewClient extends WebViewClient {
    final IdeaDetailView activity;

    IdeaWebViewClient(IdeaDetailView ideaDetailView) {
        this.activity = ideaDetailView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("IdeaDetailView", "shouldOverrideUrlLoading url :: " + url);
        if (url.startsWith("tel:")) {
            view.stopLoading();
            activity.isActivityPerformed = true;
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        } else if (url.startsWith("mailto:")) {
            view.stopLoading();
            // The address runs from just after the first colon to the first '?', or to the end if
            // there is none. For example, "mailto:x?subject=Hi" gives "x", which is then
            // URL-decoded.
            String emailId = url.substring(url.indexOf(":") + 1, url.indexOf("?") != -1 ? url.indexOf("?") : url.length());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(emailId)});
            // A plain substring test: subject and body extras are added only when either word
            // appears anywhere in the URL. A key that is missing from the query becomes an empty
            // string.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> query = Utility.getURLQueryMap(url);
                intent.putExtra(Intent.EXTRA_SUBJECT, query.get("subject") != null ? UrlUtils.urlDecode(query.get("subject")) : "");
                intent.putExtra(Intent.EXTRA_TEXT, query.get("body") != null ? UrlUtils.urlDecode(query.get("body")) : "");
            }
            activity.isActivityPerformed = true;
            activity.startActivity(intent);
            return true;
        }
        // False lets the WebView load the URL itself.
        return false;
    }
}
