/*
 * Web login for Google Apps that opens a WebView, wipes cookies and posts to the domain's gapps
 * endpoint. onCreate reads the "url" extra and starts WebSetupTask on the thread pool. The task's
 * onPreExecute clears cookies on the UI thread, doInBackground waits about a second, and
 * onPostExecute configures the WebView, makes it the content view and posts the request.
 * Separately, handleUI shows a progress dialog for one specific message, and the back key walks
 * the web history before leaving.
 */
package com.ms.engage.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import app.text.CommonHelpers;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class GAppsWebView extends BaseActivity{
	private static final String TAG = GAppsWebView.class.getSimpleName();
	static String restoreConfigSetting() {
		return TAG;
	}

	ProgressDialog progressDialog;
	WebView webView;
	static WeakReference<GAppsWebView> activityRef;
	private String url = "";

	@Override
	public void handleUI(Message msg) {
		// Shows the wait dialog only for what 2 with arg1 -148 while the activity is alive.
		// Platforms below KitKat get an explicit progress drawable; newer ones get a dialog style.
		if (msg.what==2 && msg.arg1 == -148 && activityRef!=null && UiUtility.isActivityAlive(activityRef.get())) {
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
				progressDialog = new ProgressDialog(activityRef.get());
				progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(activityRef.get(), R.drawable.progress));
			}else{
				progressDialog = new ProgressDialog(activityRef.get(), R.style.customMaterialDialogNoTiitle);
			}
			progressDialog.setCancelable(true);
			progressDialog.setTitle("");
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.please_wait_txt));
			progressDialog.show();
		}
	}
	class WebSetupTask extends AsyncTask<Void, Void, Boolean>{
		final GAppsWebView gAppsWebView = GAppsWebView.this;
		CookieManager cookieManager;
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The background step only waits about one second before the UI-thread setup in
			// onPostExecute runs.
			SystemClock.sleep(1000);
			return false;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the delay; all existing cookies are removed so the
			// login page starts with no earlier session.
			CookieSyncManager.createInstance(GAppsWebView.this).startSync();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setBuiltInZoomControls(true);
			ws.setUserAgentString(CommonHelpers.newBuilderFromString("Mozilla/5.0 (Linux; Android ").append(Build.VERSION.RELEASE)
					.append("; ").append(Build.MODEL).append(" Build/").append(Build.ID)
					.append(") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19")
					.toString());
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setSaveFormData(false);
            webView.setWebChromeClient(new WebChromeClient());
			// The client is built with this task, whose gAppsWebView field points at the activity.
			webView.setWebViewClient(new GAppsWebViewClient(this));
			// The WebView becomes the content view only here, so the window shows no content for
			// roughly the first second.
			setContentView(webView);
			url = Utility.sanitaizDomain(url);
			String TAG = restoreConfigSetting();
			CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("sanitizeDomain url is :"), url, TAG);
			webView.postUrl(CommonHelpers.appendAndGetString(CommonHelpers.newBuilderFromString("https://"), url,
					"/gapps?is_mobile=true"), Base64.encode("product=MangoSuite".getBytes(), Base64.DEFAULT));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to come before any content view is set; setContentView happens later, in
		// onPostExecute.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<GAppsWebView>(GAppsWebView.this);
		webView = new WebView(this);
		Intent intent = getIntent();
		
		if (intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			// Defaults to an empty string when the key is absent.
			url= bundle.getString("url","");
		}
		isActivityPerformed=true;
		new WebSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates the WebView history while it can; only at the first page does it fall
		// through to the normal back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
		        webView.goBack();
				isActivityPerformed=true;
		        return true;
		    }
		    return super.onKeyDown(keyCode, event);
	}
}
