/*
 * onClick checks the two fields and the network before it shows a progress dialog and sends
 * request 253. cacheModified converts the response into a handler message, with arg2 4 for an
 * error and 3 for success, and handleUI dismisses the dialog and acts on that message. On success,
 * onPasswordSet stores the password and starts a chain of child screens. Each screen returns to
 * onActivityResult, which picks the next step from its request code: profile set-up, then the
 * tour, then the landing screen. close ends the chain with the last child's result.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * First sign-in with a temporary password: the user chooses a new one (typed twice), sent with
 * the set-password request (253). Then first_login is cleared and the usual first-run steps
 * follow: profile set-up, the app tour once, the landing screen. When the app's screens close,
 * their result is passed back to the opener.
 */
public class SetPasswordScreen extends EngageBaseActivity {

	private static final String TAG = "SetPasswordScreen";
	private WeakReference<SetPasswordScreen> instance;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;

	/**
	 * These three codes let onActivityResult tell which child screen has just closed.
	 */
	private static final int LANDING_REQUEST = 2;
	private static final int TOUR_REQUEST = 6;
	private static final int SET_UP_PROFILE = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.set_password_layout);
		Toolbar toolbar = findViewById(R.id.headerBar);
		MAToolBar toolBar = new MAToolBar(instance.get(), toolbar);
		toolBar.setActivityName(getString(R.string.change_password), instance.get());
		newPasswordEdit = findViewById(R.id.new_password_edit);
		confirmPasswordEdit = findViewById(R.id.confirm_password_edit);
		findViewById(R.id.set_password_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() != R.id.set_password_btn) {
			super.onClick(view);
			return;
		}
		String password = newPasswordEdit.getText().toString();
		String confirm = confirmPasswordEdit.getText().toString();
		// A password of only spaces is rejected, but a valid one is sent exactly as typed, spaces
		// included.
		if (password.trim().isEmpty()) {
			MAToast.makeText(instance.get(), getString(R.string.password_validation_msg), Toast.LENGTH_SHORT);
			newPasswordEdit.requestFocus();
			return;
		}
		// The comparison is exact, so "abc" and "abc " count as a mismatch.
		if (!password.equals(confirm)) {
			MAToast.makeText(instance.get(), getString(R.string.str_password_mismatch), Toast.LENGTH_SHORT);
			confirmPasswordEdit.requestFocus();
			return;
		}
		// The network is checked before the dialog is shown, so without a connection no progress
		// dialog is left open.
		if (!Utility.isNetworkAvailable(getApplicationContext())) {
			Utility.showHeaderToast(instance.get(), getString(R.string.network_error), Toast.LENGTH_SHORT);
			return;
		}
		Utility.hideKeyboard(instance.get());
		// TAG names this dialog so that handleUI dismisses the same one.
		ProgressDialogHandler.show(instance.get(), getString(R.string.please_wait_txt), false, false, TAG);
		RequestUtility.sendOCSetPasswordRequest(instance.get(), getApplicationContext(), password);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// The base class handles every transaction first; this screen adds handling only for
		// request type 253.
		MResponse mResponse = super.cacheModified(transaction);
		if (transaction.requestType == 253) {
			if (mResponse.isError) {
				mHandler.sendMessage(mHandler.obtainMessage(1, 253, 4, mResponse.errorString));
			} else {
				// On success, transaction.extraInfo is passed on, and onPasswordSet reads it as
				// the new password.
				mHandler.sendMessage(mHandler.obtainMessage(1, 253, 3, transaction.extraInfo));
			}
		}
		return mResponse;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1 && msg.arg1 == 253) {
			ProgressDialogHandler.dismiss(instance.get(), TAG);
			if (msg.arg2 == 4) {
				String error = (String) msg.obj;
				// An empty or null error string just dismisses the dialog without a message, and
				// the user stays on the form.
				if (error != null && !error.trim().isEmpty())
					MAToast.makeText(instance.get(), error, Toast.LENGTH_LONG);
			} else {
				onPasswordSet((String) msg.obj);
			}
			return;
		}
		super.handleUI(msg);
	}

	private void onPasswordSet(String password) {
		Log.d(TAG, "onPasswordSet()");
		// With no password in the reply, the stored credentials are left alone, but first_login is
		// still cleared.
		if (password != null) {
			Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", password, getApplicationContext());
			Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, instance.get());
		}
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(instance.get());
		prefs.edit().putBoolean("first_login", false).commit();
		Engage.isFirstTimeLogin = false;
		// A user who has signed in before skips profile set-up and goes straight to the tour or
		// the landing screen.
		Engage.isAlreadyLoggedin = prefs.getBoolean("user_already_logged_in", false);
		isActivityPerformed = true;
		if (Engage.isAlreadyLoggedin) {
			showTourOrLanding();
		} else {
			startActivityForResult(new Intent(instance.get(), MAChangePhotoScreen.class), SET_UP_PROFILE);
		}
	}

	private void showTourOrLanding() {
		// The tour is shown only if its sequence has never started; otherwise the landing screen
		// opens at once.
		if (new PrefsManager(instance.get(), "app_tour").getSequenceStatus() == Constants.SEQUENCE_NEVER_STARTED) {
			Intent intent = new Intent(instance.get(), AppIntroAnimation.class);
			intent.putExtra("from_login", true);
			isActivityPerformed = true;
			startActivityForResult(intent, TOUR_REQUEST);
		} else {
			showLandingScreen();
		}
	}

	private void showLandingScreen() {
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(instance.get());
		// With no stored landing page, "D" is used, which opens the feed list.
		String landingPage = prefs.getString("domain_landing_page", "D");
		Intent intent;
		if (landingPage.equalsIgnoreCase("I")) {
			intent = new Intent(instance.get(), CompanyInfoActivity.class);
			intent.putExtra("from_side_navigation", true);
		} else if (landingPage.equalsIgnoreCase("O")) {
			intent = new Intent(instance.get(), DashboardWebView.class);
			intent.putExtra("from_side_navigation", true);
			String url = "https://" + Utility.getDomainUrl(instance.get()) + "/mobile/pages/dashboard";
			// A HOME_URL shortcut, when present, replaces the dashboard URL built from the domain.
			intent.putExtra("url", Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL") : url);
			intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
		} else if (landingPage.equalsIgnoreCase("D")) {
			intent = new Intent(instance.get(), BaseFeedListActivity.class);
			intent.putExtra("FromLogin", true);
			intent.putExtra("showAppListDialog", true);
		} else {
			// Any other code is resolved by Utility.getLandingPageIntent.
			intent = Utility.getLandingPageIntent(instance.get());
		}
		// Every landing target except company info is opened with CLEAR_TOP.
		if (!landingPage.equalsIgnoreCase("I"))
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		isActivityPerformed = true;
		startActivityForResult(intent, LANDING_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SET_UP_PROFILE) {
			// If profile set-up returns anything but RESULT_OK, this screen closes and passes that
			// result back.
			if (resultCode == RESULT_OK)
				showTourOrLanding();
			else
				close(resultCode);
		} else if (requestCode == TOUR_REQUEST) {
			// The tour's result is ignored: the landing screen opens whatever the tour returns.
			showLandingScreen();
		} else if (requestCode == LANDING_REQUEST) {
			// The landing screen's result becomes this screen's result, so the opener sees how the
			// app was left.
			close(resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void close(int resultCode) {
		isActivityPerformed = true;
		setResult(resultCode);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The temporary password has to be replaced first: Back leaves the app.
			close(RESULT_CANCELED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
