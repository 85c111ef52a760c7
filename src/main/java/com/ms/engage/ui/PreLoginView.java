/*
 * Acts as the entry screen before sign-in, with one button for single sign-on and one for the
 * regular login screen, each started for a result. onActivityResult then routes by request code
 * through password setup, profile photo setup, the app tour and finally a landing screen chosen
 * from a stored preference. Request code 100 is single sign-on, 1 the login screen, 7 profile
 * setup, 6 the tour, and 2 the password and landing screens. When a resource flag is set, a web
 * view variant clears cookies and loads a fixed landing page after a one-second background delay.
 * In that variant, back walks the page history.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;

public class PreLoginView extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate; intents and listeners all go through _instance.get(), so they require
	 * onCreate to have run first.
	 */
	public WeakReference<PreLoginView> _instance;
	WebView webView;
	ProgressBar progressBar;
	private String landingUrl = "";
	/**
	 * Request code for the profile photo screen; onActivityResult compares against the literal 7
	 * for the same result.
	 */
	public final int SET_UP_PROFILE = 7;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful sign-on result enters this routing; any other result with code 100
		// goes straight to super.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			// A first-time login closes this screen and opens the password screen with code 2,
			// which no branch here matches.
			if (Engage.isFirstTimeLogin) {
				isActivityPerformed = true;
				finish();
				Intent intent = new Intent(_instance.get(),SetPasswordScreen.class);
				isActivityPerformed = true;
				startActivityForResult(intent, 2);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isPasscodeScreenShown", true);
				editor.putBoolean("ENTER_PIN_SHOWN", false);
				editor.commit();
			} else {
				PrefsManager prefsManager = new PrefsManager(_instance.get(), "app_tour");
				// The tour counts as done once its sequence status is anything other than never
				// started.
				boolean isTourCompleted = prefsManager.getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED;
				// Returning users get the tour (code 6) if it is not done, otherwise the landing
				// screen; new users first set up a profile photo (code 7).
				if (Engage.isAlreadyLoggedin) {
					if (!isTourCompleted) {
						Intent intent = new Intent(_instance.get(),AppIntroAnimation.class);
						intent.putExtra("from_login", true);
						isActivityPerformed = true;
						startActivityForResult(intent, 6);
					} else {
						isActivityPerformed = true;
						finish();
						showLandingScreen();
					}
				} else {
					Intent intent = new Intent(_instance.get(),MAChangePhotoScreen.class);
					isActivityPerformed = true;
					startActivityForResult(intent, SET_UP_PROFILE);
				}

			}
			// These flags are written for every successful sign-on result, after whichever branch
			// above ran.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isPasscodeScreenShown", true);
			editor.putBoolean("ENTER_PIN_SHOWN", false);
			editor.commit();
		}  else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			isActivityPerformed = true;
			finish();
		} else if (requestCode == 7 || requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				PrefsManager prefsManager = new PrefsManager(_instance.get(), "app_tour");
				boolean isTourCompleted = prefsManager.getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED;
				if (!isTourCompleted) {
					Intent intent = new Intent(_instance.get(), AppIntroAnimation.class);
					intent.putExtra("from_login", true);
					isActivityPerformed = true;
					startActivityForResult(intent, 6);
				} else {
					isActivityPerformed = true;
					finish();
					showLandingScreen();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
					isActivityPerformed = true;
					finish();
				}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		if (id == R.id.th_emp_sso_login) {
			intent = new Intent(_instance.get(),SingleSignOnWebView.class);
			// With domain "demo" and url "example.com" this sends "demo.example.com"; a null or
			// empty domain falls back to the default domain resource.
			intent.putExtra("url", Engage.domain != null && !Engage.domain.isEmpty()? (Engage.domain + '.' + Engage.url):(getString(R.string.str_default_domain_url)));
			intent.putExtra("isSAML", true);
			intent.putExtra("from", (byte) 2);
			intent.putExtra("OKTA", true);
			isActivityPerformed = true;
			startActivityForResult(intent, 100);
		} else if(id == R.id.th_guest_login || id == R.id.login_my_portal_btn) {
			intent = new Intent(_instance.get(),LoginView.class);
			intent.putExtra("isPreLogin",true);
			isActivityPerformed = true;
			startActivityForResult(intent, 1);
		}

	}
	
	private void showLandingScreen() {
		Intent landingIntent;
		// The preference defaults to "D". "I" opens company info, "O" the dashboard web view, "D"
		// the feed list, and any other value defers to Utility.getLandingPageIntent.
		String landingPage = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("domain_landing_page", "D");
		if (landingPage.equalsIgnoreCase("I")) {
			landingIntent = new Intent(_instance.get(),CompanyInfoActivity.class);
			landingIntent.putExtra("from_side_navigation", true);
		} else if (landingPage.equalsIgnoreCase("O")) {
			landingIntent = new Intent(_instance.get(), DashboardWebView.class);
			landingIntent.putExtra("from_side_navigation", true);
			String url = "https://"+Utility.getDomainUrl(_instance.get())+"/mobile/pages/dashboard";
			// A HOME_URL entry in the shortcut map overrides the built dashboard URL.
			landingIntent.putExtra("url", Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL") : url);
			landingIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
		}  else if (landingPage.equalsIgnoreCase("D")) {
			landingIntent = new Intent(_instance.get(),
					BaseFeedListActivity.class);
			landingIntent.putExtra("FromLogin", true);
			landingIntent.putExtra("showAppListDialog", true);
		} else {
			landingIntent = Utility.getLandingPageIntent(_instance.get());

		}

		// Every landing choice except the company info screen gets CLEAR_TOP.
		if (!landingPage.equalsIgnoreCase("I")) {
			landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		isActivityPerformed = true;
		startActivityForResult(landingIntent, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_instance = new WeakReference<>(PreLoginView.this);
		setContentView(R.layout.pre_login_layout);

		// Both buttons route to onClick; the portal button is wired only in the web view variant
		// below.
		findViewById(R.id.th_emp_sso_login).setOnClickListener(_instance.get());
		findViewById(R.id.th_guest_login).setOnClickListener(_instance.get());
        PressEffectHelper.attach(findViewById(R.id.th_emp_sso_login));
        PressEffectHelper.attach(findViewById(R.id.th_guest_login));
        if(getResources().getBoolean(R.bool.isGaylorApp)){
			webView = findViewById(R.id.landing_webview);
			progressBar = findViewById(R.id.horizontal_progressbar);
			progressBar.setVisibility(View.VISIBLE);
			landingUrl =  "https://www.customer.example/portal";
			findViewById(R.id.login_my_portal_btn).setOnClickListener(_instance.get());
			// The thread pool executor keeps the delay from waiting behind other AsyncTasks on the
			// default serial executor.
			new WebViewSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	class WebViewSetupTask extends AsyncTask<Void, Void, Boolean> {

		final PreLoginView preLoginView = PreLoginView.this;
		CookieManager cookieManager ;
		@Override
		protected Boolean doInBackground(Void... params) {

			// The background work is only a one-second pause; the returned value is ignored by
			// onPostExecute.
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// onPostExecute runs on the main thread, where the WebView must be configured and
			// loaded.
			WebSettings webSetting = webView.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setSupportZoom(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setBuiltInZoomControls(true);

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setDomStorageEnabled(true);
			webView.setWebChromeClient(new PreLoginWebChromeClient(this));
			webView.setWebViewClient(new PreLoginWebViewClient(this));
			webView.loadUrl(landingUrl);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the delay, so cookies are cleared before the page
			// starts loading.
			CookieSyncManager.createInstance(PreLoginView.this).startSync();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			super.onPreExecute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the landing URL, or with no web view, back behaves normally. Otherwise it steps
			// back in the page history when possible, and falls through to super when there is
			// none.
			if (null == webView || landingUrl.equals(webView.getUrl())) {
				return super.onKeyDown(keyCode, event);
			} else if (webView != null && webView.canGoBack()) {
				webView.goBack();
				isActivityPerformed = true;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
