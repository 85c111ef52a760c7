/*
 * Watches the Google Apps sign-in pages in a WebView and ends the GAppsWebView activity once a
 * session cookie appears. onPageStarted reads the cookies for each URL; when it finds
 * "user_session" it stops loading, returns the session value (and any decoded "login_access_error"
 * text) as the result, and finishes. A "?gapps=false" URL instead shows a not-configured alert
 * whose OK button finishes the activity. The progress dialog lives on the activity: this client
 * asks the activity's handler for message 2 when no dialog is showing, and dismisses the dialog on
 * the first page finish.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;

class GAppsWebViewClient extends WebViewClient {
    /**
     * 0 after each page start and 1 after the first finish, so the dialog is dismissed once per
     * load even if onPageFinished fires more than once.
     */
    private int pageFinished;
    final GAppsWebView.WebSetupTask clientState;

    GAppsWebViewClient(GAppsWebView.WebSetupTask webSetupTask) {
        this.clientState = webSetupTask;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CommonHelpers.logDConcatTwo("onPageFinished url is :", url, GAppsWebView.restoreConfigSetting());
        if (pageFinished == 0) {
            try {
                // The dialog is touched only while the activity is alive, and activityRef is null
                // once a session has been returned.
                if (clientState.gAppsWebView.progressDialog != null && GAppsWebView.activityRef != null && UiUtility.isActivityAlive(GAppsWebView.activityRef.get())) {
                    clientState.gAppsWebView.progressDialog.dismiss();
                    clientState.gAppsWebView.progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pageFinished = 1;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        CommonHelpers.logDConcatTwo("onPageStarted url is :", url, GAppsWebView.restoreConfigSetting());
        pageFinished = 0;
        // This branch does not return, so the cookie check below still runs for this URL.
        if (url.contains("?gapps=false")) {
            // code to display dialog stating google apps not configured
            clientState.gAppsWebView.webView.stopLoading();
            if (clientState.gAppsWebView.progressDialog == null || !clientState.gAppsWebView.progressDialog.isShowing()) {
                Message msg = clientState.gAppsWebView.mHandler.obtainMessage(2, -148, -148);
                clientState.gAppsWebView.mHandler.sendMessage(msg);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(GAppsWebView.activityRef.get(),R.style.AppCompatAlertDialogStyle);
            builder.setMessage(R.string.str_google_apps_not_configured);
            builder.setPositiveButton(clientState.gAppsWebView.getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clientState.gAppsWebView.isActivityPerformed = true;
                    clientState.gAppsWebView.finish();
                }
            });
            // Not cancelable, so OK is the only way out and the activity is always finished.
            builder.setCancelable(false);
            Dialog alertDialog = builder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
        }

        String cookieStr = clientState.cookieManager.getCookie(url);
        CommonHelpers.logDConcatTwo("onPageStarted All the cookies in a string:", cookieStr, GAppsWebView.restoreConfigSetting());
        // The result is set before finish so the caller receives it in onActivityResult.
        if (cookieStr != null && cookieStr.contains("user_session")) {
            int userSessionIndex = cookieStr.indexOf("user_session");
            // Skips the 12-character cookie name plus one separator character; e.g.
            // "user_session=abc; x=1" yields "abc", the value ending at the next ';'.
            int sessionEnd = cookieStr.indexOf(';', userSessionIndex);
            String userSession = sessionEnd == -1 ? cookieStr.substring(userSessionIndex + 1 + 12)
                    : cookieStr.substring(userSessionIndex + 1 + 12, sessionEnd);
            clientState.gAppsWebView.webView.stopLoading();
            Intent intent = new Intent();

            if (cookieStr.contains("login_access_error")) {
                int indexError = cookieStr.indexOf("login_access_error");
                // Same skip as for the session: the 18 characters of "login_access_error" plus one
                // separator; e.g. "login_access_error=No%20access" gives "No%20access", which
                // decodes to "No access".
                int c = indexError + 1 + 18;
                String temp = "";
                int errorEnd = cookieStr.indexOf(';', indexError);
                String str = errorEnd == -1 ? cookieStr.substring(c) : cookieStr.substring(c, errorEnd);
                try {
                    // If decoding fails, temp stays "" and an empty Access_Error extra is still
                    // sent.
                    temp = URLDecoder.decode(str, "UTF-8");
                } catch (Exception e) {
                }

                intent.putExtra("Access_Error", temp);
            }

            intent.putExtra("User_Session", userSession);
            clientState.gAppsWebView.setResult(Activity.RESULT_OK, intent);

            if (clientState.gAppsWebView.progressDialog != null && GAppsWebView.activityRef != null && UiUtility.isActivityAlive(GAppsWebView.activityRef.get())) {
                clientState.gAppsWebView.progressDialog.dismiss();
                clientState.gAppsWebView.progressDialog = null;
            }
            // Cleared before finish, so later callbacks skip the dialog dismissal above.
            GAppsWebView.activityRef = null;

            clientState.gAppsWebView.finish();
        } else if (!url.contains("?gapps=false")) {
            if (clientState.gAppsWebView.progressDialog == null || !clientState.gAppsWebView.progressDialog.isShowing()) {
                Message msg = clientState.gAppsWebView.mHandler.obtainMessage(2, -148, -148);
                clientState.gAppsWebView.mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d(GAppsWebView.restoreConfigSetting(), "errorCode - " + errorCode + " description " + description);
        // The error description is passed to MAToast with the application context, because the
        // activity may be finishing.
        MAToast.makeText(clientState.gAppsWebView.getApplicationContext(), description, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself, so each redirect reaches
        // onPageStarted and its cookies are checked.
        return false;
    }
}
