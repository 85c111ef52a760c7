package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.utils.WebViewCookieHandler;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Web sign-on (SAML / ADFS / Okta) for the domain in the "url" extra. The page ends with a
 * user_session cookie, which SingleSignOnWebViewClient hands back to the caller as User_Session.
 * With "OKTA" the Okta host is first learnt from the domain's redirect (OktaRedirectCallback); the
 * native Okta form (sso_login_layout) signs in through OkHttpHandler and may need a second factor
 * (MFALoginAuthentication).
 */
public class SingleSignOnWebView extends BaseActivity implements View.OnClickListener {

	String tag = SingleSignOnWebView.class.getSimpleName();
	WeakReference<SingleSignOnWebView> _instance;
	WebView webView;
	ProgressBar progressBar;
	SharedPreferences prefs;
	String oktaUrl = "";
	private MAToolBar toolBar;
	private String domainUrl = "";
	private boolean isOkta;
	private Intent pendingSessionIntent;

	private static final int MFA_REQUEST = 300;

	/**
	 * Clears the old cookies, then sets up the web view and opens the sign-on page.
	 */
	class WebViewLoadTask extends AsyncTask<Void, Void, Boolean> {
		final SingleSignOnWebView owner = SingleSignOnWebView.this;
		final SingleSignOnWebView outer = SingleSignOnWebView.this;
		CookieManager cookieManager;

		@Override
		protected void onPreExecute() {
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// A session cookie left from an earlier sign-in would end this one at once.
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_instance == null || !UiUtility.isActivityAlive(owner))
				return;
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			settings.setDisplayZoomControls(false);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setSaveFormData(false);
			settings.setDomStorageEnabled(true);
			webView.setWebViewClient(new SingleSignOnWebViewClient(this));
			webView.setWebChromeClient(new SingleSignOnChromeClient(this));
			String pageUrl = getSignOnUrl();
			if (isOkta && oktaUrl.isEmpty()) {
				findOktaUrl(pageUrl, getString(R.string.sign_in_sso));
			} else {
				loadDirectly(pageUrl, getString(R.string.sign_in_sso));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate() - BEGIN");
		_instance = new WeakReference<>(this);
		setContentView(R.layout.single_sign_on_layout);
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		toolBar.setActivityName(getString(R.string.sign_in_sso), _instance.get(), true);
		prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		webView = findViewById(R.id.sso_webview);
		progressBar = findViewById(R.id.horizontal_progressbar);
		progressBar.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		domainUrl = Utility.sanitaizDomain("" + intent.getStringExtra("url"));
		isOkta = intent.getBooleanExtra("OKTA", false);
		oktaUrl = isOkta ? prefs.getString("OKTA_URL", "") : "";
		// Builds whose users sign in to Okta in the app get the native form above the web view.
		boolean nativeOkta = isOkta && getResources().getBoolean(R.bool.isTeamHealthApp);
		findViewById(R.id.sso_login_layout).setVisibility(nativeOkta ? View.VISIBLE : View.GONE);
		findViewById(R.id.sso_sign_in_btn).setOnClickListener(this);

		if (intent.getBooleanExtra("showReloginInfoUI", false)) {
			MAToast.makeText(_instance.get(), getString(R.string.str_okta_relogin_dialog_title), Toast.LENGTH_LONG);
		}
		if (intent.getBooleanExtra("ShowMFAPage", false)) {
			// The factors are already in Cache.mfaFactor: the second factor is asked for first.
			openMFA(null);
		}
		isActivityPerformed = true;
		new WebViewLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Log.d(tag, "onCreate() - END");
	}

	private String getSignOnUrl() {
		return "https://" + domainUrl + "/mangosso";
	}

	/**
	 * Requests the sign-on page once without the web view to learn the Okta host from its
	 * redirect; OktaRedirectCallback then calls loadDirectly.
	 */
	private void findOktaUrl(String pageUrl, String title) {
		presentProgressDialog(1);
		OkHttpClient client = new OkHttpClient.Builder().cookieJar(new WebViewCookieHandler()).build();
		Request request = new Request.Builder().url(pageUrl).get().build();
		client.newCall(request).enqueue(new OktaRedirectCallback(this, pageUrl, title));
	}

	void loadDirectly(String url, String title) {
		Log.d(tag, "loadDirectly() " + url);
		if (title != null && !title.isEmpty())
			toolBar.setActivityName(title, _instance.get(), true);
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sso_sign_in_btn) {
			String userName = ((EditText) findViewById(R.id.sso_username_edit)).getText().toString().trim();
			String password = ((EditText) findViewById(R.id.sso_password_edit)).getText().toString();
			if (userName.isEmpty() || password.isEmpty()) {
				MAToast.makeText(_instance.get(), getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);
				return;
			}
			if (!Utility.isNetworkAvailable(getApplicationContext())) {
				Utility.showHeaderToast(_instance.get(), getString(R.string.network_error), Toast.LENGTH_SHORT);
				return;
			}
			Utility.hideKeyboard(_instance.get());
			presentProgressDialog(1);
			String body = "{\"username\":" + JSONObject.quote(userName) + ",\"password\":" + JSONObject.quote(password) + "}";
			new OkHttpHandler(_instance.get(), _instance.get()).execute(oktaUrl + Constants.OKTA_AUTH_API, Constants.REQUEST_TYPE_POST, body);
		}
	}

	@Override
	public void gotOKTAResponse(String okta_url, String my_collegues_url) {
		if (okta_url.contains("Error")) {
			super.gotOKTAResponse(okta_url, my_collegues_url);
			return;
		}
		// The Okta session cookie is set: the sign-on page now ends with the user session.
		findViewById(R.id.sso_login_layout).setVisibility(View.GONE);
		loadDirectly(getSignOnUrl(), getString(R.string.sign_in_sso));
	}

	@Override
	public void mfaParsing(boolean isMFAConfigured, String url) {
		if (isMFAConfigured)
			openMFA(null);
		else
			super.mfaParsing(false, url);
	}

	/**
	 * Called with the session intent once the user_session cookie has arrived on builds whose
	 * policy asks for a second factor.
	 */
	void loginMFA(Intent intentBack) {
		pendingSessionIntent = intentBack;
		progressBar.setVisibility(View.INVISIBLE);
		if (com.ms.engage.Cache.Cache.mfaFactor != null && com.ms.engage.Cache.Cache.mfaFactor.get("_embedded") != null) {
			openMFA(intentBack);
		} else {
			closeWithSession();
		}
	}

	private void openMFA(Intent intentBack) {
		Intent intent = new Intent(_instance.get(), MFALoginAuthentication.class);
		if (intentBack != null)
			intent.putExtras(intentBack);
		isActivityPerformed = true;
		startActivityForResult(intent, MFA_REQUEST);
	}

	private void closeWithSession() {
		if (pendingSessionIntent != null)
			setResult(Activity.RESULT_OK, pendingSessionIntent);
		_instance = null;
		isActivityPerformed = true;
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MFA_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				if (pendingSessionIntent != null) {
					closeWithSession();
				} else {
					// The factor was verified before the web sign-on: the Okta session now opens it.
					loadDirectly(getSignOnUrl(), getString(R.string.sign_in_sso));
				}
			} else {
				setResult(Activity.RESULT_CANCELED);
				isActivityPerformed = true;
				finish();
			}
		}
	}

	@Override
	public void presentProgressDialog(int operation) {
		if (_instance != null && UiUtility.isActivityAlive(_instance.get()))
			ProgressDialogHandler.show(_instance.get(), getString(R.string.please_wait_txt), false, false, tag);
	}

	@Override
	public void hideProgressDialog(int operation) {
		dismissSignOnProgress(operation);
		// 2 means the Okta step failed or was not possible: the sign-on page is shown as it is.
		if (operation == 2 && _instance != null && webView != null && webView.getUrl() == null)
			loadDirectly(getSignOnUrl(), getString(R.string.sign_in_sso));
	}

	void dismissSignOnProgress(int operation) {
		if (UiUtility.isActivityAlive(this))
			ProgressDialogHandler.dismiss(this, tag);
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			isActivityPerformed = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		}
		return true;
	}
}
