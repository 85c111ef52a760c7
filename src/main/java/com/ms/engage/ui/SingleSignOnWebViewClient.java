/*
 * Runs the single sign-on web login for SingleSignOnWebView. The WebView loads every URL itself,
 * and each page start asks the cookie manager for a user_session cookie. When that cookie appears,
 * loading stops, and the session value and any login_access_error message go into a result intent;
 * the owner then either continues to MFA or finishes. pageFinishedFlag lets only the first
 * onPageFinished after each page start reveal the web view and hide the progress bar. A load error
 * shows a toast message and dismisses the sign-on progress.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.text.CommonHelpers;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;

class SingleSignOnWebViewClient extends WebViewClient {

    final SingleSignOnWebView.WebViewLoadTask host;

    SingleSignOnWebViewClient(SingleSignOnWebView.WebViewLoadTask webViewLoadTask) {
        host = webViewLoadTask;
    }

    /**
     * Reset to 0 by every onPageStarted and set to 1 by the first onPageFinished that follows it.
     */
    private int pageFinishedFlag;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        return false; // let the WebView load the URL itself
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.w("SingleSignOnWebView", "errorCode - " + errorCode + " description " + description);
        MAToast.makeText(host.owner.getApplicationContext(), description, Toast.LENGTH_SHORT);
        // Dismissing with 1 makes sure the user is not left behind a spinner after a failed load.
        host.owner.dismissSignOnProgress(1);
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        CommonHelpers.logDConcatTwo("onPageFinished url is :", url, "SingleSignOnWebView");
        // Only the first finish after a start changes visibility. If that throws, the error is
        // logged and the flag is still set.
        if (pageFinishedFlag == 0) {
            try {
                host.owner.webView.setVisibility(View.VISIBLE);
                host.owner.progressBar.setVisibility(View.INVISIBLE);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            pageFinishedFlag = 1;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // In the Team Health build, reaching the second-factor policy page hands the login over to
        // the web page: progress is dismissed, the web view is shown and the native SSO layout is
        // hidden.
        if(host.owner.getResources().getBoolean(R.bool.isTeamHealthApp) && url.contains("/policy/second-factor?")){
            host.owner.dismissSignOnProgress(1);
            host.owner.webView.setVisibility(View.VISIBLE);
            host.owner.findViewById(R.id.sso_login_layout).setVisibility(View.GONE);
        }

        CommonHelpers.logDConcatTwo("onPageStarted url is :", url, "SingleSignOnWebView");
        // Resetting here re-arms the visibility change in onPageFinished for this new page.
        pageFinishedFlag = 0;
        host.owner.progressBar.setVisibility(View.VISIBLE);
        // Cookies are checked at every page start. Without a user_session cookie, the progress bar
        // stays visible and the page keeps loading.
        String awsCookieStr = host.cookieManager.getCookie(url);
        // A session cookie means the login finished: hand the session back to the caller
        if (awsCookieStr != null && awsCookieStr.contains("user_session")) {
            // Stopping here keeps the WebView from going on to further pages once the session is
            // known.
            host.owner.webView.stopLoading();

            // Takes the value after "user_session=", up to the next ';' or the end of the string.
            // For "a=1; user_session=xyz", it yields "xyz".
            int sessionStart = awsCookieStr.indexOf("user_session") + "user_session".length() + 1;
            int sessionEnd = awsCookieStr.indexOf(";", sessionStart);
            if (sessionEnd == -1)
                sessionEnd = awsCookieStr.length();
            String userSession = awsCookieStr.substring(sessionStart, sessionEnd);
            Intent intentBack = new Intent();
            // An access error rides on the same intent as the session, under its own extra, so the
            // caller receives both.
            if (awsCookieStr.contains("login_access_error")) {
                String errorMessage = "";
                try {
                    // The error value runs up to the next ';' after it, or to the end of the
                    // cookie string when none follows. A decode failure leaves the message empty.
                    int start = awsCookieStr.indexOf("login_access_error") + "login_access_error".length() + 1;
                    int end = awsCookieStr.indexOf(";", start);
                    if (end == -1)
                        end = awsCookieStr.length();

                    errorMessage = URLDecoder.decode(awsCookieStr.substring(start, end), "UTF-8");
                } catch (Exception ignored) {
                    Log.w("SingleSignOnWebView", "login_access_error decode failed", ignored);
                }
                intentBack.putExtra("Access_Error", errorMessage);
            }
            intentBack.putExtra("User_Session", userSession);
            // The result is set before either branch, so User_Session is in the result whether MFA
            // follows or the activity finishes now.
            host.owner.setResult(Activity.RESULT_OK, intentBack);

            // Team Health builds pass the intent to loginMFA for another step. Other builds clear
            // _instance, hide progress, set isActivityPerformed and finish, which returns the
            // result to the caller.
            if(host.owner.getResources().getBoolean(R.bool.isTeamHealthApp)){
                host.owner.loginMFA(intentBack);
            } else {
                host.owner._instance = null;
                host.owner.progressBar.setVisibility(View.INVISIBLE);
                host.owner.isActivityPerformed = true;
                host.owner.finish();
            }

        } else
            host.owner.progressBar.setVisibility(View.VISIBLE);
    }

}
