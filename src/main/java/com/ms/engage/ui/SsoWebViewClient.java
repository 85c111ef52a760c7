/*
 * Drives the single sign-on web view of `webHost.owner`. It shows the progress bar while pages
 * load and hides it when a page finishes or fails. It watches each started page's cookies for
 * `user_session`, and when that appears it stops loading and puts the session, or a decoded access
 * error, into a result `Intent`. It then either handles that `Intent` in place or closes the
 * screen. It also answers HTTP auth challenges with a login dialog and hands `tel:` and `mailto:`
 * links to other apps.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;
import java.util.HashMap;

class SsoWebViewClient extends WebViewClient {
	
	final SSOAppsWebView.SsoSetupTask webHost;
	/**
	 * 0 while a page is loading and 1 after it finishes, so only the first finish after each start
	 * hides the progress bar.
	 */
	private int loadState;
	
	SsoWebViewClient(SSOAppsWebView.SsoSetupTask setupTask) {
		this.webHost = setupTask;
	}

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
    	CommonHelpers.logDConcatTwo("onPageFinished url is :",url ,webHost.owner.tag);
        if (loadState == 0) {
            loadState = 1;
            webHost.owner.progressBar.setVisibility(View.INVISIBLE);
        }

        // A blank page while a provider is open goes back to the providers, as the back key does.
        if (url.equals("about:blank") && webHost.owner.providerOpen){
            webHost.owner.checkForProviders();
        }
    }
    
    @Override
    public void onPageStarted(WebView view,  String strURL, Bitmap favicon) {
    	super.onPageStarted(view, strURL, favicon);
    	
    	CommonHelpers.logDConcatTwo("onPageStarted url is :",strURL ,webHost.owner.tag);
    	
        loadState = 0;
        webHost.owner.progressBar.setVisibility(View.VISIBLE);
        // The header bar tracks the URL only when the screen landed directly on the sign-on view.
        if(webHost.owner.landOnSsoView){
        	webHost.owner.updateHeaderBar(strURL);
        }

        String allCookies = webHost.cookieManager.getCookie(strURL);
        CommonHelpers.logDConcatTwo("onPageStarted cookies present:",String.valueOf(allCookies != null) ,webHost.owner.tag);

		// Both the session and the error are read from the same cookie string, so a single
		// `getCookie` call decides the whole result.
		if(allCookies!=null && allCookies.contains("user_session")){
			//allCookies contains the new session
			int sessionStart = allCookies.indexOf("user_session")+1+12;
			int sessionEnd = allCookies.indexOf(";", sessionStart);
			String userSession = allCookies.substring(sessionStart, (sessionEnd == -1) ? allCookies.length() : sessionEnd);
			webHost.owner.webView.stopLoading();
			Intent i = new Intent();
			
			/** ACCESS_ERROR **/
			if(allCookies.contains("login_access_error")) {
				String decodedError="";
				
				try{
					int errorStart = allCookies.indexOf("login_access_error")+1+18;
					int end = allCookies.indexOf(";", errorStart);
					int tokenTempEnd = (end == -1) ? allCookies.length() : end;
					// Skips the 18 letters of the name plus the equals sign and decodes up to the
					// next semicolon, or the end if none; on failure the error stays empty.
					decodedError = URLDecoder.decode(allCookies.substring(errorStart, tokenTempEnd), "UTF-8");
				}catch (Exception e) {}
				i.putExtra("Access_Error",decodedError);
			}else{
				i.putExtra("User_Session", userSession);
			}
			
			
			// The result is set before either path below, so it is in place whether the session is
			// handled here or the screen closes.
			webHost.owner.setResult(i);
			
			if(webHost.owner.landOnSsoView){
				webHost.owner.handleSessionIntent(i);
			}else{
				webHost.owner.progressBar.setVisibility(View.INVISIBLE);
				webHost.owner.closeActivity();
			}
		}
		
		 // Independently of the cookie check, a URL ending in `/u` that contains the owner's
		 // domain finishes the screen unless it is already finishing.
		 if(strURL.endsWith("/u") && strURL.contains(webHost.owner.domain)) {
			 if(!webHost.owner.isFinishing()){
				 CommonHelpers.logDConcatTwo("onPageStarted MA url is :",strURL ,webHost.owner.tag);
				 webHost.owner.isActivityPerformed = true;
				 webHost.owner.finish();
			 }
		 }		 
	}
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        // Any load error hides the progress bar and shows its description to the user in a long
        // toast.
        Log.d(webHost.owner.tag, "errorCode - "+errorCode + " description "+description);
        webHost.owner.progressBar.setVisibility(View.INVISIBLE);
        MAToast.makeText(webHost.owner.getApplicationContext(), description, Toast.LENGTH_LONG);
        // A failure of the SSO endpoint itself falls back to the Google Apps login
        if(failingUrl!=null && failingUrl.endsWith("mangosso")){
        	webHost.owner.openGAppsLogin();
        }
        
    }
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {

		// The dialog is shown only when `newInstance` returns one. The handler is captured so the
		// name and password entered answer this same challenge.
		final LoginDialog loginDialog = LoginDialog.Companion.newInstance(host);
		if(loginDialog!=null){
			HttpAuthHandler tempHandler = handler;
			loginDialog.setListener((userName, password) -> tempHandler.proceed(userName, password));
			loginDialog.show(webHost.owner.getSupportFragmentManager(), "LoginDialog");
		}
	}

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        // (1) Return false to let WebView load the url or true to cancel the
        // current load
        // (2) If return with false, WebViewClient.onPageStarted will be called

        if (url.startsWith("tel:")) {
            // The current load is stopped before the dialer opens with the number filled in.
            // Without a telephony service it returns false instead.
            webHost.owner.webView.stopLoading();
            TelephonyManager tm = (TelephonyManager) webHost.owner.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null){
                return false;
            }
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            webHost.owner.isActivityPerformed = true;
            webHost.owner.startActivity(i);
            return true;
        } else if (url.startsWith("mailto:")) {
            webHost.owner.webView.stopLoading();

            // Takes the text between the colon and the first question mark, or the end:
            // `mailto:x?subject=Hi` gives `x`, which is URL-decoded into the recipient list.
            String mainUrl = url.substring(url.indexOf(":") + 1, url.indexOf("?") != -1 ? url.indexOf("?") : url.length());

            Intent emailIntent = CommonHelpers.buildTypedIntent(Intent.ACTION_SEND, "message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(mainUrl)});

            // The check is on the whole URL text. When it matches, both the subject and body
            // extras are set, each empty unless its query value is present.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                String subject = "";
                String body = "";

                if (queryMap.get("subject") != null) {
                    subject = UrlUtils.urlDecode(queryMap.get("subject"));
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                if (queryMap.get("body") != null) {
                    body = UrlUtils.urlDecode(queryMap.get("body"));

                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            }
            // Marks the activity as having launched another app before starting the mail chooser
            // target.
            webHost.owner.isActivityPerformed = true;
            webHost.owner.startActivity(emailIntent);
            return true;
        }
        return false;
    }
 
}
