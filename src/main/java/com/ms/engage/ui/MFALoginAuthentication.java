package com.ms.engage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Second sign-in factor for Okta: the factors of Cache.mfaFactor are offered in MFAListFragment;
 * the chosen one is verified in its own screen (OKTAVerification for Okta Verify and Google
 * Authenticator, SMSVerification for SMS) against the Okta host. A verify reply with a session
 * token is turned into the session cookie (gotOKTAResponse), which returns RESULT_OK.
 */
public class MFALoginAuthentication extends BaseActivity {

	private static final String TAG = "MFALoginAuthentication";
	private WeakReference<MFALoginAuthentication> instance;
	private MAToolBar toolBar;
	private ProgressBar progressBar;
	/** The Okta host learnt at sign-in (OKTA_URL); the verification screens call its authn API. */
	public String connectedOtaUrl = "";
	/** From the sign-in policy: whether the "keep session" box is offered, and for how long. */
	public boolean allowRememberDevice;
	public int rememberDeviceLifetimeInMinutes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.mfa_login_layout);
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(instance.get(), toolbar);
		toolBar.setActivityName(getString(R.string.sign_in_sso), instance.get(), true);
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		connectedOtaUrl = PulsePreferencesUtility.INSTANCE.get(instance.get()).getString("OKTA_URL", "");
		readPolicy();
		findViewById(R.id.mfa_factor_btn).setOnClickListener(new MFAFactorClickListener(this));
		attachFactorListFragment(this);
	}

	private void readPolicy() {
		Object embedded = Cache.mfaFactor.get("_embedded");
		if (!(embedded instanceof HashMap) || !(((HashMap<?, ?>) embedded).get("policy") instanceof HashMap))
			return;
		HashMap<?, ?> policy = (HashMap<?, ?>) ((HashMap<?, ?>) embedded).get("policy");
		allowRememberDevice = Boolean.TRUE.equals(policy.get("allowRememberDevice"));
		if (policy.get("rememberDeviceLifetimeInMinutes") instanceof Number)
			rememberDeviceLifetimeInMinutes = ((Number) policy.get("rememberDeviceLifetimeInMinutes")).intValue();
	}

	/**
	 * Shows the list of factors to choose from.
	 */
	static void attachFactorListFragment(MFALoginAuthentication authentication) {
		if (authentication == null || !UiUtility.isActivityAlive(authentication))
			return;
		MFAListFragment fragment = new MFAListFragment(authentication.findViewById(R.id.mfa_factor_btn));
		fragment.show(authentication.getSupportFragmentManager(), MFAListFragment.TAG);
	}

	/**
	 * Okta Verify: push and/or code, for the factors of this provider.
	 */
	public void attachedOKTAVerification(int position, String vendor) {
		attachVerification(new OKTAVerification(), vendor, getString(R.string.okta_verify));
	}

	/**
	 * SMS: a code is sent to the phone and typed by the user.
	 */
	public void attachedSMSVerification(int position, String vendor) {
		attachVerification(new SMSVerification(), vendor, "sms");
	}

	/**
	 * Google Authenticator: the user types the code the app shows.
	 */
	public void attachedGoogleVerification(String vendor) {
		attachVerification(new OKTAVerification(), vendor, getString(R.string.google_authentication));
	}

	private void attachVerification(Fragment fragment, String provider, String factorName) {
		Bundle args = new Bundle();
		args.putString("provider", provider);
		fragment.setArguments(args);
		((TextView) findViewById(R.id.mfa_factor_name)).setText(factorName);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
	}

	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Leaves the current factor screen for the list of factors; without one, sign-in is cancelled.
	 */
	public void handleBack() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (current != null) {
			getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
			hideProgressBar();
			attachFactorListFragment(instance.get());
		} else {
			setResult(Activity.RESULT_CANCELED);
			isActivityPerformed = true;
			finish();
		}
	}

	/**
	 * The Okta reply to a verify call (on the OkHttp thread). With a session token the session
	 * cookie is asked for, as OkHttpHandler does after the first sign-in step.
	 */
	public void handleVerificationResult(String responseBody) {
		Log.d(TAG, "handleVerificationResult()");
		runOnUiThread(() -> {
			if (!UiUtility.isActivityAlive(instance.get()))
				return;
			try {
				JSONObject reply = new JSONObject(responseBody);
				if (!reply.has("sessionToken")) {
					Log.d(TAG, "handleVerificationResult() : status " + reply.optString("status"));
					return;
				}
				String sessionToken = reply.getString("sessionToken");
				PulsePreferencesUtility.INSTANCE.get(instance.get()).edit().putString("SessionToken", sessionToken).commit();
				presentProgressDialog(1);
				new OkHttpHandler(instance.get(), instance.get()).execute(connectedOtaUrl + Constants.OKTA_GET_SESSION_COOKIE_API + sessionToken + "&redirectUrl=REDIRECT_URI", Constants.REQUEST_TYPE_GET);
			} catch (JSONException e) {
				Log.d(TAG, "handleVerificationResult() : " + e.getMessage());
			}
		});
	}

	@Override
	public void gotOKTAResponse(String okta_url, String response) {
		Log.d(TAG, "gotOKTAResponse()");
		if (okta_url.contains("Error")) {
			super.gotOKTAResponse(okta_url, response);
			return;
		}
		setResult(Activity.RESULT_OK);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public void mfaParsing(boolean isMFAConfigured, String url) {
		// The factor is still to be verified in its screen.
		hideProgressDialog(1);
	}

	@Override
	public void presentProgressDialog(int operation) {
		if (UiUtility.isActivityAlive(instance.get()))
			ProgressDialogHandler.show(instance.get(), getString(R.string.please_wait_txt), false, false, TAG);
	}

	@Override
	public void hideProgressDialog(int operation) {
		if (UiUtility.isActivityAlive(instance.get()))
			ProgressDialogHandler.dismiss(instance.get(), TAG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBack();
		}
		return true;
	}
}
