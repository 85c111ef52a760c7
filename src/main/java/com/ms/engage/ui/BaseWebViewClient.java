/*
 * Routes each navigation in the web screen held by the load task. onPageStarted and
 * shouldOverrideUrlLoading read the URL and either let the WebView load it, or stop loading and
 * pass it to another activity, the dialer, a mail app, a link handler or a custom tab, often
 * finishing the screen. Both read and write flags on the shared webView object, such as
 * drawerLocked, forceOpenURL, extraText and isActivityPerformed, so one decision shapes the next.
 * loadState ties onPageStarted to onPageFinished, so the finish work runs once per in-place load.
 * onReceivedError reopens the last http(s) URL outside when a scheme is unsupported.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

class BaseWebViewClient extends WebViewClient {
    /**
     * Set to 0 when a page starts loading in place and to 1 once onPageFinished has done its work;
     * as an int field it starts at 0, so a finish with no prior start is still handled.
     */
    private int loadState;
    /**
     * Holder whose webView field is the activity this client acts on; every callback reaches the
     * screen's views and flags through it.
     */
    final BaseWebView.WebViewLoadTask webViewHolder;
    /**
     * Settings of the same WebView; onPageStarted turns overview mode and wide viewport on or off
     * for each URL.
     */
    final WebSettings webSettings;

    BaseWebViewClient(BaseWebView.WebViewLoadTask loadTask, WebSettings settings)
    {
        webViewHolder = loadTask;
        webSettings = settings;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon)
    {
        Log.d("BaseWebView", "onPageStarted url - " + url);
        // Only http(s) URLs are kept in extraText, so onReceivedError can later reopen the last
        // real web page when a custom-scheme load fails.
        if(url.startsWith("https://") || url.startsWith("http://")) {
            webViewHolder.webView.extraText = url;
        }

        // With forceOpenURL set, the drawer is unlocked only when the page is baseURL itself
        // (case-insensitive); otherwise every page start unlocks it. shouldOverrideUrlLoading
        // locks it again when it loads a link in place.
        if(webViewHolder.webView.forceOpenURL)
        {
            if(webViewHolder.webView.baseURL!=null && webViewHolder.webView.baseURL.equalsIgnoreCase(url))
            {
                webViewHolder.webView.drawerLocked = false;
            }
        }
        else
        {
            webViewHolder.webView.drawerLocked = false;
        }

        // Custom-scheme URLs never load here: loading stops and the URL goes to
        // MAIntentChooserActivity along with the screen key.
        if(url.startsWith("mangoapps://"))
        {
            webViewHolder.webView.mWebView.stopLoading();
            Intent intent = new Intent(webViewHolder.webView.activityRef.get(), MAIntentChooserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("key",webViewHolder.webView.key);
            // Stores the last path segment of baseURL, e.g. a base ending in "/pages/team" gives
            // "team".
            if(webViewHolder.webView.baseURL.lastIndexOf('/') != -1)
                Cache.tempProjectName = webViewHolder.webView.baseURL.substring(webViewHolder.webView.baseURL.lastIndexOf('/')+1,webViewHolder.webView.baseURL.length());

            webViewHolder.webView.startActivity(intent);
            webViewHolder.webView.mWebView.destroy();
            webViewHolder.webView.isActivityPerformed = true;
            webViewHolder.webView.finish();
            return;
        }

        // True only when the isTeamHealthApp flag is on and the URL equals one of three fixed
        // pages, compared case-insensitively; those pages get overview mode and a wide viewport,
        // and every other page has both turned off.
        boolean isTeamHealthApp = webViewHolder.webView.getResources().getBoolean(R.bool.isTeamHealthApp)
                &&
                (url.equalsIgnoreCase("https://scheduling.customer.example/SchedulerWeb/default.aspx") ||
                 url.equalsIgnoreCase("https://scheduling.customer.example/SchedulerWeb/provider/ProvCalendar.aspx") ||
                 url.equalsIgnoreCase("https://scheduling.customer.example/SchedulerWeb/admin/AdminCalendar.aspx"));

        if(isTeamHealthApp)
        {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        }else {
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setUseWideViewPort(false);
        }
        // The routing below runs only when the drawer is unlocked, or always under the
        // isTeamHealthApp flag; otherwise the page simply loads in place.
        if (!webViewHolder.webView.drawerLocked || webViewHolder.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {
            // Attachment link: its query string becomes an Attachment tied to this feed, and the
            // file opens in a viewer screen, an outside app or the download view instead of
            // loading here.
            if (url.contains("document_received")) {
                webViewHolder.webView.mWebView.stopLoading();


                HashMap<String, String> map = Utility.getURLQueryMap(url);
                final Attachment attachment = Utility.createAttachmentFromURLMap(map, webViewHolder.webView.feedID);

                // If Utility.canShowImage fails, an alert is shown and nothing opens; loading has
                // already been stopped.
                if (!Utility.canShowImage(webViewHolder.webView.activityRef.get())) {

                    UiUtility.showAlertDialog((Activity) webViewHolder.webView.activityRef.get(), webViewHolder.webView.getString(R.string.str_not_logged_into_box), webViewHolder.webView.getString(R.string.str_not_configured));
                    return;
                }

                Intent intent = null;
                // With this storage setting on, a viewer URL is built from Engage.domain,
                // Engage.url and the attachment id, and opens in MAWebView titled with the
                // attachment name.
                if (Utility.isBoxStorageEnabled(webViewHolder.webView.activityRef.get())) {


                    Log.d(" ", " URL to Download " + attachment.url);

                    intent = new Intent(webViewHolder.webView.activityRef.get(), MAWebView.class);
                    intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + attachment.id);
                    intent.putExtra("title", attachment.name);

                } else {
                    // URLs with a path parameter open outside through ACTION_VIEW; all others go
                    // to the download view, which returns without starting an activity.
                    if (attachment.url.contains("&path=")) {
                        Log.d(" BaseWebView ", " URL to Download " + attachment.url);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.url));


                    } else {
                        Feed feed = FeedsCache.getInstance().getFeed(webViewHolder.webView.feedID);
                        Utility.createDownloadView(feed, attachment, webViewHolder.webView.activityRef.get(), webViewHolder.webView.mHandler, webViewHolder.webView.feedID);
                        return;

                    }

                }

                // Both branches that reach here have set intent, so it is not null at this start.
                webViewHolder.webView.isActivityPerformed = true;
                webViewHolder.webView.startActivity(intent);
                return;

            } else if (Utility.isManngoAppsURL(url, false) || (!url.contains("/mobile/pages/dashboard") && webViewHolder.webView.baseURL.contains("/mobile/pages/dashboard"))) {

                // Links accepted by the Utility URL check, and any page that leaves a dashboard
                // base URL, go to the link handler instead; a screen opened from the menu drawer
                // is finished first, and Cache.shourtcutUrlMap records the base and target pair.
                webViewHolder.webView.mWebView.stopLoading();

                if (webViewHolder.webView.getIntent() != null && webViewHolder.webView.getIntent().hasExtra("from_menu_drawer")) {
                    webViewHolder.webView.isActivityPerformed = true;
                    webViewHolder.webView.finish();
                }

                Cache.shourtcutUrlMap.put(webViewHolder.webView.baseURL, url);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                intent.putExtra("key", webViewHolder.webView.key);
                new LinkifyWithMangoApps(webViewHolder.webView.activityRef.get(), intent).handleLinkifyText();
                return;
            } else if (url.endsWith("?exit=true") || url.endsWith("&exit=true")) {
                // An exit marker ends this screen and the URL before the marker opens outside.
                webViewHolder.webView.mWebView.stopLoading();
                // Cuts at the last "?exit=true" if present, else at the last "&exit=true"; e.g.
                // "site/a?b=1&exit=true" gives "site/a?b=1".
                String lastChar_url = url.substring(0, (url.contains("?exit=true") ? url.lastIndexOf("?exit=true") : url.lastIndexOf("&exit=true")));

                // The screen finishes before the outside view starts; if starting it throws, the
                // error is only printed and the screen is still gone.
                webViewHolder.webView.isActivityPerformed = true;
                webViewHolder.webView.finish();

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lastChar_url.trim()));
                    webViewHolder.webView.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;


            } else if (url.contains("https://sso.customer.example/login/login.htm") && webViewHolder.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {
                // Under the isTeamHealthApp flag the sign-on login page goes to the BaseWebView
                // sign-on helper; the method returns without resetting loadState or showing the
                // progress bar.
                BaseWebView.openOktaSignOn(webViewHolder.webView);
                return;

            } else {

                // Falls back to the openInAppBrowser resource value when the user setting
                // open_in_app_browser is not stored.
                boolean useInAppBrowser = SettingPreferencesUtility.INSTANCE.get(webViewHolder.webView.activityRef.get()).getBoolean("open_in_app_browser", webViewHolder.webView.getResources().getBoolean(R.bool.openInAppBrowser));
                // URLs with both "external/" and "/launch" count for the custom tab, yet the check
                // below skips them, so they load in place.
                boolean isUrl2 = url.contains("external/") && url.contains("/launch");
                // Otherwise showCustomTab is false for URLs with all of "otp", "email_id" and
                // "domain_key", or when the FROM_EXT_LINK extra is true.
                boolean showCustomTab = isUrl2 || !((url.contains("otp") &&
                        url.contains("email_id") && url.contains("domain_key")) || webViewHolder.webView.getIntent().getExtras().getBoolean("FROM_EXT_LINK"));

                // Leaves this screen only when it is not a DashboardWebView, neither
                // isTeamHealthApp nor isAlteon is set, fromFallBack is false, it is not an isUrl2
                // URL, and the URL is off the Engage domain or showCustomTab is false; any other
                // URL loads here.
                if (!(webViewHolder.webView.activityRef.get() instanceof DashboardWebView) &&
                        !webViewHolder.webView.getResources().getBoolean(R.bool.isTeamHealthApp) &&
                        !webViewHolder.webView.getResources().getBoolean(R.bool.isAlteon)
                        && (!url.contains(Engage.domain + "." + Engage.url) || !showCustomTab) &&
                        !isUrl2
                        && !webViewHolder.webView.getResources().getBoolean(R.bool.isAlteon)
                        && !webViewHolder.webView.fromFallBack

                ) {
                    // A custom tab is used only when both the user setting and showCustomTab allow
                    // it; the screen is then stopped and finished below.
                    if (useInAppBrowser && showCustomTab) {
                        UiUtility.openCustomTab((BaseActivity) webViewHolder.webView.activityRef.get(), url);
                    } else {
                        try {
                            // Links accepted by this Utility URL check go to its matching intent
                            // helper and then fall through to the stop-and-finish steps below.
                            if (showCustomTab && Utility.isFacebookURL(url)) {
                                Utility.getFacebookIntent(url, webViewHolder.webView.activityRef.get());
                            } else
                            {
                                // Text that URLUtil.isValidUrl rejects is passed through
                                // URLUtil.guessUrl before it opens.
                                String url2 = url.trim();
                                if (!URLUtil.isValidUrl(url.trim())) {
                                    url2 = URLUtil.guessUrl(url.trim());
                                }

                                Log.d("showCustomTab: ", url2);

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                                webViewHolder.webView.activityRef.get().isActivityPerformed = true;
                                webViewHolder.webView.startActivity(intent);
                                webViewHolder.webView.mWebView.stopLoading();
                                webViewHolder.webView.finish();
                                return;
                            }
                        } catch (Exception e) {
                            // If opening outside fails, the page loads here instead and the screen
                            // stays open.
                            super.onPageStarted(view, url, favicon);
                            loadState = 0;
                            webViewHolder.webView.progressBar.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // Reached after the custom tab or the intent helper: this screen stops loading
                    // and closes.
                    webViewHolder.webView.mWebView.stopLoading();
                    webViewHolder.webView.isActivityPerformed = true;
                    webViewHolder.webView.finish();
                    return;
                }
            }
        }
        // Default path: the page loads in this WebView, loadState 0 lets the next onPageFinished
        // do its one-time work, and the bar stays visible until WebViewChromeClient sees progress
        // 100.
        super.onPageStarted(view, url, favicon);
        loadState = 0;
        webViewHolder.webView.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Work runs only for the first finish after a start; later finish callbacks are ignored
        // until onPageStarted sets loadState back to 0.
        if (loadState == 0)
        {
            webViewHolder.webView.progressBar.setProgress(100);
            loadState = 1;
            // Screens flagged isLHSMenu set the static BaseWebView.isdashboard flag once a load
            // finishes.
            if (webViewHolder.webView.isLHSMenu)
                BaseWebView.isdashboard = true;

            // Cookies are saved after each handled load: through CookieSyncManager below Lollipop,
            // through CookieManager.flush from Lollipop on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                CookieSyncManager.getInstance().sync();
            else
                CookieManager.getInstance().flush();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Log.d("BaseWebView", "errorCode - " + failingUrl);
        Log.d("BaseWebView", "errorCode - " + webViewHolder.webView.extraText);
        Log.d("BaseWebView", "errorCode - " + errorCode + " description " + description);

        // An unsupported-scheme error reopens extraText, or baseURL when extraText is null or
        // empty, through ACTION_VIEW and finishes the screen; a failure there is only printed.
        if(errorCode == ERROR_UNSUPPORTED_SCHEME
                || (description != null && description.contains("ERR_UNKNOWN_URL_SCHEME")))
        {
            try
            {
                if( webViewHolder.webView.extraText == null || webViewHolder.webView.extraText.isEmpty()){
                    webViewHolder.webView.extraText  = webViewHolder.webView.baseURL;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webViewHolder.webView.extraText));
                webViewHolder.webView.isActivityPerformed = true;
                webViewHolder.webView.startActivity(intent);
                webViewHolder.webView.finish();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Outside the isTeamHealthApp flag, the error description goes to MAToast.makeText for
        // every error, including the unsupported-scheme case above.
        if (!webViewHolder.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {

            MAToast.makeText(webViewHolder.webView.getApplicationContext(), description,
                    Toast.LENGTH_SHORT);


        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Log.d("BaseWebView", "shouldOverrideUrlLoading url - " + url);

        // Same custom-scheme hand-off as in onPageStarted, but the base and target pair is also
        // recorded in Cache.shourtcutUrlMap; returning true keeps the WebView from loading the
        // URL.
        if(url.startsWith("mangoapps://"))
        {
            webViewHolder.webView.mWebView.stopLoading();
            Intent intent = new Intent(webViewHolder.webView.activityRef.get(), MAIntentChooserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("key",webViewHolder.webView.key);

            Cache.shourtcutUrlMap.put(webViewHolder.webView.baseURL,url);

            if(webViewHolder.webView.baseURL.lastIndexOf('/') != -1)
                Cache.tempProjectName = webViewHolder.webView.baseURL.substring(webViewHolder.webView.baseURL.lastIndexOf('/')+1,webViewHolder.webView.baseURL.length());
            webViewHolder.webView.startActivity(intent);
            webViewHolder.webView.mWebView.destroy();
            webViewHolder.webView.isActivityPerformed = true;
            webViewHolder.webView.finish();
            return true;
        }

        // Dial links open the dialer with the number filled in only when a TelephonyManager is
        // found; without one, the chain is left and false is returned, so the WebView handles the
        // URL.
        if (url.startsWith("tel:"))
        {
            webViewHolder.webView.mWebView.stopLoading();
            TelephonyManager tm = (TelephonyManager) webViewHolder.webView.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                webViewHolder.webView.isActivityPerformed = true;
                webViewHolder.webView.startActivity(intent);
                return true;
            }
        }
        else if (url.startsWith("mailto:"))
        {
            webViewHolder.webView.mWebView.stopLoading();
            // The address lies between the first ':' and the first '?', or the end; e.g.
            // "mailto:x?subject=Hi" gives "x", which is then URL-decoded.
            int startIndex = url.indexOf(":");
            int endIndex;
            if(url.indexOf("?") != -1)
                endIndex = url.indexOf("?");
            else
                endIndex = url.length();

            String address = url.substring(startIndex + 1, endIndex);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                    UrlUtils.urlDecode(address)
            });

            // A plain substring test, so these words anywhere in the URL trigger it; a missing
            // subject or body key gives an empty string.
            if (url.contains("subject") || url.contains("body"))
            {
                final HashMap<String, String> queryStringMap = Utility
                        .getURLQueryMap(url);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        queryStringMap.get("subject") != null ?
                                UrlUtils.urlDecode(queryStringMap.get("subject")) : "");
                intent.putExtra(Intent.EXTRA_TEXT,
                        queryStringMap.get("body") != null ?
                                UrlUtils.urlDecode(queryStringMap.get("body")) : "");
            }

            webViewHolder.webView.isActivityPerformed = true;
            webViewHolder.webView.startActivity(intent);
            return true;
        }
        else if(webViewHolder.webView.forceOpenURL
                || (!webViewHolder.webView.getResources().getBoolean(R.bool.isTeamHealthApp) && webViewHolder.webView.drawerLocked) )
        {
            // With forceOpenURL, or a locked drawer outside the isTeamHealthApp flag, links are
            // handled here: under forceOpenURL a "/mobile/pages/" link on the Engage domain sets
            // Cache.forceRefreshWebView and finishes the screen, and any other link loads in this
            // WebView and locks the drawer.
            webViewHolder.webView.mWebView.stopLoading();

            if(webViewHolder.webView.forceOpenURL && url.contains(Engage.domain + "." + Engage.url + "/mobile/pages/"))
            {
                Cache.forceRefreshWebView = true;
                webViewHolder.webView.forceOpenURL = false;
                webViewHolder.webView.isActivityPerformed = true;
                webViewHolder.webView.finish();
            }
            else
            {
                view.loadUrl(url);
                webViewHolder.webView.drawerLocked = true;
            }

            return true;
        }
        else if(Utility.isTrackerLink(url))
        {
            // A tracker link other than baseURL goes to handleTrackerUrl; baseURL itself also goes
            // there when it has a row id in a TrackerDetailsWebView with a shared original URL or
            // a valid tracker id, otherwise it reloads in place.
            webViewHolder.webView.mWebView.stopLoading();

            if(url.equalsIgnoreCase(webViewHolder.webView.baseURL))
            {
                if(url.contains("?row_id=") && (webViewHolder.webView.activityRef.get() instanceof TrackerDetailsWebView)
                        && (webViewHolder.webView.originalUrl.contains("/tracker/share/") || ((TrackerDetailsWebView) webViewHolder.webView.activityRef.get()).isValidTrackerID()))
                {
                    webViewHolder.webView.handleTrackerUrl(url);
                }
                else
                {
                    if(url.contains("/tracker/share/"))
                    {
                        // Rewrites the path to its mobile form, e.g. "/tracker/share/abc" becomes
                        // "/mobile/v2/trackers/share/abc".
                        url = url.replace("/tracker/share/","/mobile/v2/trackers/share/");
                    }
                    else if(url.contains("/user/v2/tracker/data"))
                    {
                        url = url.replace("/user/v2/tracker/data","/mobile/v2/tracker/data");
                    }

                    webViewHolder.webView.mWebView.loadUrl(url);
                }
            }
            else
            {
                webViewHolder.webView.handleTrackerUrl(url);
            }

            return true;
        }
        else if(Utility.isManngoAppsURL(url, false) || (!url.contains("/mobile/pages/dashboard") && webViewHolder.webView.baseURL.contains("/mobile/pages/dashboard")))
        {
            // Same hand-off to the link handler as in onPageStarted, returning true so the WebView
            // does not load the URL.
            webViewHolder.webView.mWebView.stopLoading();

            if(webViewHolder.webView.getIntent() != null && webViewHolder.webView.getIntent().hasExtra("from_menu_drawer")){
                webViewHolder.webView.isActivityPerformed = true;
                webViewHolder.webView.finish();
            }

            Cache.shourtcutUrlMap.put(webViewHolder.webView.baseURL, url);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.putExtra("key", webViewHolder.webView.key);
            new LinkifyWithMangoApps(webViewHolder.webView.activityRef.get(),intent).handleLinkifyText();
            return true;
        }
        else if(url.contains("https://sso.customer.example/login/login.htm") && webViewHolder.webView.getResources().getBoolean(R.bool.isTeamHealthApp)){
            BaseWebView.openOktaSignOn(webViewHolder.webView);
            return true;
        }
        else
        {
            // Any other URL unlocks the drawer, and false lets the WebView load it itself.
            webViewHolder.webView.drawerLocked = false;
        }
        return false;
    }
}
