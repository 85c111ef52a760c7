/*
 * Runs the LinkedIn authorisation-code exchange within one screen. onCreate reads the three
 * settings and opens the authorisation page with a fresh random state; the web view client catches
 * the redirect; handleRedirect checks the code and state and trades the code on a worker thread;
 * close ends the screen with the outcome. clientId, clientSecret, redirectUri and state are set
 * once in onCreate and read later by handleRedirect, so a redirect can only be handled after
 * onCreate has passed the settings check. Each path shown here that ends the screen goes through
 * close, which sets the result before finishing.
 */
package com.ms.engage.invitecontacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * LinkedIn sign-in for the LinkedIn contacts tab: the LinkedIn authorisation page opens in a web
 * view; when it redirects back with a code, the code is traded for an access token
 * (AccessTokenWebService), which is kept under "access_token" in Constants.LINKEDIN_AUTH_PREF_NAME
 * for RetreiveLinkedInContactsTask, and the screen closes with RESULT_OK. The app's LinkedIn client
 * id, secret and redirect address are settings (uirest2_linkedin_*); while they are empty the
 * sign-in is not offered and the screen closes with RESULT_CANCELED.
 */
public class LinkedinWebView extends EngageBaseActivity {

	private static final String TAG = "LinkedinWebView";
	private static final String AUTHORIZE_URL = "https://www.linkedin.com/oauth/v2/authorization";
	private static final String TOKEN_URL = "https://www.linkedin.com/oauth/v2/accessToken";

	private WeakReference<LinkedinWebView> instance;
	private String clientId;
	private String clientSecret;
	private String redirectUri;
	/**
	 * Random per screen; the value sent with the authorisation request must come back unchanged on
	 * the redirect.
	 */
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.linkedin_web_view);
		MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setActivityName(getString(R.string.str_connect_linkedin), instance.get(), true);

		clientId = getString(R.string.uirest2_linkedin_client_id);
		clientSecret = getString(R.string.uirest2_linkedin_client_secret);
		redirectUri = getString(R.string.uirest2_linkedin_redirect_uri);
		// Any one empty setting stops the flow before the web view loads anything.
		if (clientId.isEmpty() || clientSecret.isEmpty() || redirectUri.isEmpty()) {
			Utility.showHeaderToast(this, getString(R.string.uirest2_linkedin_not_set), Toast.LENGTH_LONG);
			close(false);
			return;
		}
		// LinkedIn echoes the state back on the redirect, and handleRedirect rejects any redirect
		// whose state differs from this one.
		state = UUID.randomUUID().toString();
		// The result has the form
		// AUTHORIZE_URL?response_type=code&client_id=…&redirect_uri=…&state=…, and
		// appendQueryParameter encodes each value.
		String url = Uri.parse(AUTHORIZE_URL).buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", clientId)
				.appendQueryParameter("redirect_uri", redirectUri)
				.appendQueryParameter("state", state)
				.build().toString();
		WebView webView = findViewById(R.id.linkedin_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match, so the redirect address with its query string attached
				// is caught here and never loaded. Returning false lets the web view load every
				// other page itself.
				if (url.startsWith(redirectUri)) {
					handleRedirect(Uri.parse(url));
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner hides after whichever page finishes first and is shown again in
				// handleRedirect while the token is fetched.
				findViewById(R.id.linkedin_progress).setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	private void handleRedirect(Uri uri) {
		String code = uri.getQueryParameter("code");
		// A redirect without a code, such as one where the user declined, or one with a different
		// state, cancels the screen.
		if (code == null || !state.equals(uri.getQueryParameter("state"))) {
			close(false);
			return;
		}
		findViewById(R.id.linkedin_progress).setVisibility(View.VISIBLE);
		// The redirect address must match the one sent in the authorisation request. The code and
		// client credentials go as query parameters of TOKEN_URL.
		final String tokenUrl = Uri.parse(TOKEN_URL).buildUpon()
				.appendQueryParameter("grant_type", "authorization_code")
				.appendQueryParameter("code", code)
				.appendQueryParameter("redirect_uri", redirectUri)
				.appendQueryParameter("client_id", clientId)
				.appendQueryParameter("client_secret", clientSecret)
				.build().toString();
		// The token call runs off the main thread. Its outcome returns through runOnUiThread,
		// where the preferences are written and the screen is finished.
		new Thread(() -> {
			String body = new AccessTokenWebService(getApplicationContext(), tokenUrl).execute();
			// token stays empty for an empty reply, a reply that is not JSON, one without
			// access_token, or one that throws while being read; each of these ends in
			// close(false).
			String token = "";
			try {
				if (!body.isEmpty())
					token = new JSONObject(body).optString("access_token", "");
			} catch (Exception e) {
				Log.d(TAG, "handleRedirect() token reply not read");
			}
			final String accessToken = token;
			runOnUiThread(() -> {
				if (accessToken.isEmpty()) {
					close(false);
					return;
				}
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so the screen that receives RESULT_OK can read the token straight
				// away.
				SharedPreferences.Editor editor = getSharedPreferences(Constants.LINKEDIN_AUTH_PREF_NAME, Context.MODE_PRIVATE).edit();
				editor.putString("access_token", accessToken);
				editor.apply();
				close(true);
			});
		}).start();
	}

	private void close(boolean success) {
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the whole sign-in rather than stepping back through the web view's pages.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
