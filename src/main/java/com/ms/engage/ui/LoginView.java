/*
 * Validates the typed credentials, resolves the domain into the static Engage fields and sends the
 * login request. Replies come back through cacheModified, which turns them into handler messages
 * that handleUI acts on. A successful login stores the session, and the configuration reply (135)
 * completes the flow in onLoginCompleted. That step picks set-password, profile set-up, the app
 * tour or the landing screen, each opened for a result. onActivityResult chains these screens and
 * finally closes this one with the last result. loginPending links a login to its configuration
 * reply, so only a configuration that arrives during a login moves the flow on.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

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
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Sign-in screen: takes the email and password, finds the user's domain through the
 * find-your-domain request when none is given, signs in with login.json and keeps the session in
 * PULSE_PREF. A single sign-on domain can be entered in ssoDialog; its session comes back from
 * SingleSignOnWebView (request 100) or GAppsLoginView (request 10).
 */
public class LoginView extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginView";
	/**
	 * Static weak reference to the current instance, used as the context for the helpers; each
	 * onCreate replaces it.
	 */
	public static WeakReference<LoginView> activityRef;

	/**
	 * Domain field holding "domain.server". Its drop-down adapter starts empty and is filled only
	 * when the domain lookup returns several domains.
	 */
	AutoCompleteTextView domainEdit;
	ArrayAdapter<String> domainAdapter;
	/**
	 * Kept so that onDestroy can dismiss it if it is still showing.
	 */
	Dialog ssoDialog;
	private EditText emailEdit;
	private EditText passwordEdit;
	private MAToolBar toolBar;
	private SharedPreferences prefs;
	private boolean isPreLogin;
	/**
	 * True from the moment a login is sent until it fails or its configuration reply arrives; it
	 * decides whether a 135 reply finishes the login.
	 */
	private boolean loginPending;
	/**
	 * Credentials of the login in progress. The password is cleared once it has been stored
	 * encrypted, and both are emptied for a web sign-on, which carries no password.
	 */
	private String typedEmail = "";
	private String typedPassword = "";
	/** The password of a login waiting for the device token, kept in memory only; MAFirebaseService sends and clears it. */
	public static String pendingPassword = "";

	/**
	 * Request codes of the screens started for a result; onActivityResult dispatches on them.
	 */
	private static final int SSO_REQUEST = 100;
	private static final int GAPPS_REQUEST = 10;
	/**
	 * Also used for the set-password screen, so that screen's result closes this one just as the
	 * landing screen's result does.
	 */
	private static final int LANDING_REQUEST = 2;
	private static final int TOUR_REQUEST = 6;
	private static final int SET_UP_PROFILE = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate() - BEGIN");
		activityRef = new WeakReference<>(this);
		setContentView(R.layout.login_view_layout);
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), toolbar);
		toolBar.setActivityName(getString(R.string.sign_in), activityRef.get());
		// All session values below are read from and written to this preference store.
		prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());

		emailEdit = findViewById(R.id.login_id_edit);
		passwordEdit = findViewById(R.id.password_edit);
		domainEdit = findViewById(R.id.domainid_edit);
		domainAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
		domainEdit.setAdapter(domainAdapter);
		domainEdit.setOnTouchListener(new DropdownTouchListener(this));
		domainEdit.setOnFocusChangeListener(new FocusDropDownListener(domainEdit));

		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forgot_password_btn).setOnClickListener(this);
		findViewById(R.id.sso_login_btn).setOnClickListener(this);

		Intent intent = getIntent();
		boolean isAutoLogin = intent.getBooleanExtra("isAutoLogin", false);
		isPreLogin = intent.getBooleanExtra("isPreLogin", false);
		Log.d(TAG, "onCreate() isAutoLogin " + isAutoLogin + " isPreLogin " + isPreLogin);

		// The last signed-in domain is offered again, so a returning user only types the password.
		String domain = prefs.getString("domain", "");
		String serverUrl = prefs.getString("server_url", "");
		if (!domain.isEmpty() && !serverUrl.isEmpty()) {
			// Example: domain "team" and server "example.com" fill the field with
			// "team.example.com", which setDomain later splits again at the first dot.
			domainEdit.setText(domain + "." + serverUrl);
		} else if (Engage.domain != null && !Engage.domain.isEmpty() && Engage.url != null && !Engage.url.isEmpty()) {
			domainEdit.setText(Engage.domain + "." + Engage.url);
		}

		// The profile images are loaded off the main thread for the screens that follow.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new ImageDbLoaderRunnable(this));
		Log.d(TAG, "onCreate() - END");
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id. The forgot-password screen receives the typed email
		// and domain so the user need not type them again.
		int id = v.getId();
		if (id == R.id.login_btn) {
			onLoginClicked();
		} else if (id == R.id.forgot_password_btn) {
			Intent intent = new Intent(activityRef.get(), ForgotPasswordScreenOld.class);
			intent.putExtra("LoginID", emailEdit.getText().toString().trim());
			intent.putExtra("DomainURL", domainEdit.getText().toString().trim());
			isActivityPerformed = true;
			startActivity(intent);
		} else if (id == R.id.sso_login_btn) {
			showSsoDialog();
		}
	}

	private void onLoginClicked() {
		// The email is trimmed, but the password is taken as typed, so spaces in it count.
		String email = emailEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		// The checks run in this order: email present, email valid, password present, then
		// network. The first failure shows a message, focuses the field if there is one, and
		// stops.
		if (email.isEmpty()) {
			MAToast.makeText(activityRef.get(), getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);
			emailEdit.requestFocus();
			return;
		}
		if (!Utility.isValidEmail(email)) {
			MAToast.makeText(activityRef.get(), getString(R.string.str_enter_valid_email), Toast.LENGTH_SHORT);
			emailEdit.requestFocus();
			return;
		}
		if (password.isEmpty()) {
			MAToast.makeText(activityRef.get(), getString(R.string.password_validation_msg), Toast.LENGTH_SHORT);
			passwordEdit.requestFocus();
			return;
		}
		if (!Utility.isNetworkAvailable(getApplicationContext())) {
			Utility.showHeaderToast(activityRef.get(), getString(R.string.network_error), Toast.LENGTH_SHORT);
			return;
		}
		Utility.hideKeyboard(activityRef.get());
		String domainTxt = domainEdit.getText().toString().trim();
		if (domainTxt.isEmpty()) {
			// No domain given: the sign-up host is asked which domain this email belongs to.
			showProgress(getString(R.string.please_wait_txt));
			// The 442 reply is handled in handleUI. A single domain is filled in and the login
			// runs again, while several domains are offered in the drop-down.
			RequestUtility.sendMADomainAvailableRequest(activityRef.get(), getApplicationContext(), email, false);
			return;
		}
		// On success, setDomain has already stored the domain and server in Engage.domain and
		// Engage.url.
		if (!setDomain(domainTxt)) {
			MAToast.makeText(activityRef.get(), getString(R.string.server_url_field_validation_msg), Toast.LENGTH_LONG);
			domainEdit.requestFocus();
			return;
		}
		sendLogin(email, password);
	}

	/**
	 * Splits "domain.server" into Engage.domain and Engage.url. Returns false when the server part
	 * is not a valid server URL.
	 */
	private boolean setDomain(String domainTxt) {
		// The text is first normalised by sanitaizDomain. The part before the first dot is the
		// domain, and the server is checked by isValidServerUrl.
		domainTxt = Utility.sanitaizDomain(domainTxt);
		int dot = domainTxt.indexOf('.');
		// A missing dot (-1) or a leading dot (0) leaves no domain name, so the text is rejected.
		if (dot <= 0)
			return false;
		String server = CommonHelpers.substringAfterIndexOf(domainTxt, ".", 1);
		if (!Utility.isValidServerUrl(server))
			return false;
		// Engage is changed only after both checks pass, so a rejected entry leaves the previous
		// domain and server in place.
		Engage.domain = domainTxt.substring(0, dot);
		Engage.url = server;
		return true;
	}

	private void sendLogin(String email, String password) {
		// The credentials are kept for storeSession, which saves them encrypted after a successful
		// reply.
		typedEmail = email;
		typedPassword = password;
		showProgress(getString(R.string.login_progress_txt));
		// Set before the token check, so it is also true while the login waits for the device
		// token.
		loginPending = true;
		// Without a device token the login waits for it: MAFirebaseService resends the request
		// with these credentials once the token arrives and then clears them. The password is
		// held in pendingPassword, not written to the preferences.
		if (Utility.getDeviceToken(activityRef.get()).trim().isEmpty()) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("login_clicked", true);
			editor.putString("login_id", email);
			editor.commit();
			pendingPassword = password;
			Utility.registerForDeviceToken(activityRef.get(), "YOUR_GCM_SENDER_ID");
			return;
		}
		// With a token, the request goes out at once, and its reply reaches cacheModified as type
		// 1.
		RequestUtility.sendLoginRequest(activityRef.get(), getApplicationContext(), email, password);
	}

	private void showSsoDialog() {
		ssoDialog = new Dialog(this, R.style.customMaterialDialogNoTiitle);
		ssoDialog.setContentView(R.layout.sso_domain_dialog);
		final EditText ssoDomainEdit = ssoDialog.findViewById(R.id.sso_domain_edit);
		// The dialog starts with whatever is in the domain field, so the same domain can be used
		// for single sign-on.
		String current = domainEdit.getText().toString().trim();
		if (!current.isEmpty())
			ssoDomainEdit.setText(current);
		ssoDialog.findViewById(R.id.sso_cancel_btn).setOnClickListener(new HideKeyboardDismissListener(this, ssoDomainEdit));
		ssoDialog.findViewById(R.id.sso_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String domainTxt = ssoDomainEdit.getText().toString().trim();
				// Same checks as the password login, in the order empty, well-formed, network, and
				// the dialog stays open on any failure.
				if (domainTxt.isEmpty()) {
					MAToast.makeText(activityRef.get(), getString(R.string.str_enter_domainName), Toast.LENGTH_SHORT);
					return;
				}
				if (!setDomain(domainTxt)) {
					MAToast.makeText(activityRef.get(), getString(R.string.server_url_field_validation_msg), Toast.LENGTH_LONG);
					return;
				}
				if (!Utility.isNetworkAvailable(getApplicationContext())) {
					Utility.showHeaderToast(activityRef.get(), getString(R.string.network_error), Toast.LENGTH_SHORT);
					return;
				}
				new HideKeyboardDismissListener(LoginView.this, ssoDomainEdit).onClick(view);
				Intent intent = new Intent(activityRef.get(), SingleSignOnWebView.class);
				// The web view gets "domain.server" rebuilt from the values setDomain has just
				// stored, and its result comes back under SSO_REQUEST.
				intent.putExtra("url", Engage.domain + "." + Engage.url);
				intent.putExtra("isSAML", true);
				intent.putExtra("from", (byte) 3);
				isActivityPerformed = true;
				startActivityForResult(intent, SSO_REQUEST);
			}
		});
		ssoDialog.show();
	}

	/**
	 * The web sign-on hands back "felixId:sessionId:host:expiry" in User_Session (":" may come
	 * encoded as %2C). The session is taken over and confirmed with a login request without
	 * credentials.
	 */
	private void handleSessionIntent(Intent data) {
		// A missing result, an empty session or fewer than three parts ends here without any
		// message, leaving the screen as it was.
		if (data == null)
			return;
		String accessError = data.getStringExtra("Access_Error");
		// An access error from the web page is shown, and no session is taken.
		if (accessError != null && !accessError.isEmpty()) {
			showError(accessError);
			return;
		}
		String userSession = data.getStringExtra("User_Session");
		if (userSession == null || userSession.isEmpty())
			return;
		// Example: "f1%2Cs2%2Cteam.example.com" becomes "f1:s2:team.example.com" and splits into
		// the id, the session and the host.
		String[] sessionParts = userSession.replaceAll("%2C", ":").split(":");
		if (sessionParts.length < 3)
			return;
		Engage.felixId = sessionParts[0];
		Engage.sessionId = sessionParts[1];
		String host = Utility.sanitaizDomain(sessionParts[2]);
		// The host is split at its first dot. A host without a dot becomes the domain alone, and
		// Engage.url keeps its previous value.
		int dot = host.indexOf('.');
		if (dot > -1) {
			Engage.domain = host.substring(0, dot);
			Engage.url = host.substring(dot + 1);
		} else {
			Engage.domain = host;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Colons inside the optional expiry arrive as %3A, so they survive the split on ':'. They
		// are restored here, and '+' becomes a space, before the date is parsed.
		if (sessionParts.length > 3) {
			editor.putLong("expire_time", TimeUtility.formatDateWithZone(sessionParts[3].replaceAll("\\+", " ").replaceAll("\\%3A", ":")));
		}
		// Set for both web sign-on results, SSO and GApps alike.
		editor.putBoolean("is_google_login", true);
		editor.commit();
		// Empty credentials mean storeSession stores no password for this session.
		typedEmail = "";
		typedPassword = "";
		showProgress(getString(R.string.login_progress_txt));
		loginPending = true;
		RequestUtility.sendLoginRequest(activityRef.get(), getApplicationContext(), "", "");
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG, "cacheModified() - BEGIN");
		// The raw reply map is read before the base class handles the transaction; the error
		// branch checks it for null.
		HashMap response = transaction.mResponse.response;
		MResponse mInfo = super.cacheModified(transaction);
		int reqType = transaction.requestType;
		if (mInfo.isError) {
			// Only failures of login (1), domain lookup (442) and configuration (135) are reported
			// here; other failed requests are left to the base class.
			if (reqType == 1 || reqType == 442 || reqType == 135) {
				loginPending = false;
				HashMap<String, Object> errorMap = new HashMap<>();
				String errorString = mInfo.errorString;
				// A DOMAIN_NOT_FOUND code under CO replaces the server's text with the local
				// invalid-domain message.
				if (response != null && "DOMAIN_NOT_FOUND".equals(response.get("CO"))) {
					errorString = getString(R.string.server_url_field_validation_msg);
				}
				errorMap.put("errorString", errorString);
				// For a login error the access status is passed on, so handleUI can show the
				// disabled or wiped-out message instead.
				if (reqType == 1 && response != null && response.get("access") instanceof HashMap) {
					Object status = ((HashMap) response.get("access")).get("status");
					if (status != null)
						errorMap.put("status", "" + status);
				}
				// arg2 4 marks an error, and 2 marks success in the messages below.
				mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 4, errorMap));
			}
		} else if (reqType == 442) {
			// The domain list is parsed here and handed to handleUI, which puts it in the domain
			// field or its drop-down.
			mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 2, readDomains(response)));
		} else if (reqType == 1) {
			boolean loginSuccess;
			// An explicit isLoginSuccess of true is accepted as it is; otherwise
			// handleLoginResponse decides from the reply.
			if (response.get("isLoginSuccess") instanceof Boolean && (Boolean) response.get("isLoginSuccess")) {
				loginSuccess = true;
			} else {
				loginSuccess = Utility.handleLoginResponse(getApplicationContext(), response, activityRef.get());
			}
			if (loginSuccess) {
				// The session is stored at once, but the flow continues only when the
				// configuration reply arrives.
				storeSession();
			} else {
				loginPending = false;
				HashMap<String, Object> errorMap = new HashMap<>();
				errorMap.put("errorString", mInfo.errorString);
				mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 4, errorMap));
			}
		} else if (reqType == 135) {
			// The configuration that follows the login: BaseActivity leaves it to this screen.
			Utility.handleConfigurationSettings(getApplicationContext(), response, activityRef.get(), transaction.extraInfo);
			// The stored landing page index, or DEFAULT_MODEL_POSITION if none, selects the drawer
			// entry and the active screen.
			int position = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
			MenuDrawer.setSelectedIndex(position);
			Utility.setActiveScreenPosition(getApplicationContext(), position);
			// Only a configuration reply during a login finishes it, and only once, because the
			// flag is cleared here.
			if (loginPending) {
				loginPending = false;
				mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 2));
			}
		}
		Log.d(TAG, "cacheModified() - END");
		return mInfo;
	}

	/**
	 * Keeps the signed-in session where the start screen and the services read it.
	 */
	private void storeSession() {
		// commit writes synchronously, so the values are stored when this method returns.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("last_logged_in", false);
		// Each Engage value is written only when it is not null, so a null keeps the previously
		// stored value.
		if (Engage.sessionId != null)
			editor.putString("session_id", Engage.sessionId);
		if (Engage.felixId != null)
			editor.putString("felix_id", Engage.felixId);
		if (Engage.domain != null)
			editor.putString("domain", Engage.domain);
		if (Engage.url != null)
			editor.putString("server_url", Engage.url);
		if (Engage.myFullName != null)
			editor.putString("my_name", Engage.myFullName);
		// The markers of a login that waited for the device token are cleared now that a session
		// exists.
		editor.putBoolean("login_clicked", false);
		editor.putString("login_id", "");
		editor.putString("pwd", "");
		editor.commit();
		// The password is kept encrypted (as ChangePasswordScreen does) for the set-password
		// request of a first login and for signing in again when the session expires.
		if (!typedEmail.isEmpty() && !typedPassword.isEmpty()) {
			Engage.loginId = typedEmail;
			Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", typedPassword, getApplicationContext());
			Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, activityRef.get());
			// The plain password is dropped once its encrypted form has been stored.
			typedPassword = "";
		}
	}

	/**
	 * Reads the domains of a find-your-domain reply: "data" holds either one "domain_url" or a
	 * "domains" list whose items are host names or maps with "domain_url".
	 */
	private ArrayList<String> readDomains(HashMap response) {
		// An empty list is returned when the reply or its data map is missing, and handleUI then
		// asks for a domain.
		ArrayList<String> domains = new ArrayList<>();
		if (response == null || !(response.get("data") instanceof HashMap))
			return domains;
		HashMap data = (HashMap) response.get("data");
		// Both forms may appear in one reply, and the single domain_url comes first.
		if (data.get("domain_url") != null)
			domains.add("" + data.get("domain_url"));
		if (data.get("domains") instanceof List) {
			for (Object item : (List) data.get("domains")) {
				if (item instanceof HashMap) {
					Object url = ((HashMap) item).get("domain_url");
					if (url != null)
						domains.add("" + url);
				} else if (item != null) {
					// Any other non-null item is taken as a host name through its string form.
					domains.add("" + item);
				}
			}
		}
		return domains;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1) {
			// Message 1 closes the progress dialog first, then branches on the error flag and the
			// request type.
			hideProgress();
			if (msg.arg2 == 4) {
				HashMap<String, Object> errorMap = (HashMap<String, Object>) msg.obj;
				String errorString = (String) errorMap.get("errorString");
				// Statuses D and DP select the disabled message and WO and WP the wiped-out one,
				// each formatted with the app name; any other status keeps the server's text.
				String status = errorMap.containsKey("status") ? (String) errorMap.get("status") : "";
				if (status.equalsIgnoreCase("D") || status.equalsIgnoreCase("DP"))
					errorString = String.format(getString(R.string.disabled_app_messages), Utility.getApplicationName(activityRef.get()));
				else if (status.equalsIgnoreCase("WO") || status.equalsIgnoreCase("WP"))
					errorString = String.format(getString(R.string.wipedout_message), Utility.getApplicationName(activityRef.get()));
				// A blank error text shows nothing.
				if (errorString != null && errorString.trim().length() > 0)
					showError(errorString);
			} else if (msg.arg1 == 442) {
				ArrayList<String> domains = (ArrayList<String>) msg.obj;
				// With no domain found, the user is asked to enter one.
				if (domains.isEmpty()) {
					showError(getString(R.string.str_enter_domainName));
					domainEdit.requestFocus();
				} else if (domains.size() == 1) {
					// With one domain, it is filled in and onLoginClicked runs again. Now that a
					// domain is present, it goes on to setDomain and the login request.
					domainEdit.setText(domains.get(0));
					onLoginClicked();
				} else {
					// Several domains: the user picks one from the list and signs in again.
					domainAdapter.clear();
					domainAdapter.addAll(domains);
					domainAdapter.notifyDataSetChanged();
					// The down arrow shows that the field now has choices.
					domainEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					MAToast.makeText(activityRef.get(), getString(R.string.str_select_domain), Toast.LENGTH_SHORT);
					domainEdit.showDropDown();
				}
			} else if (msg.arg1 == 135) {
				// arg1 135 is sent only for a pending login, so the post-login flow starts here.
				onLoginCompleted();
			}
			return;
		}
		super.handleUI(msg);
	}

	private void showError(String errorString) {
		// The dialog is shown only while the referenced screen is alive, because a reply can
		// arrive after it has closed.
		if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive(activityRef.get())) {
			CustomErrorDialog customErrorDialog = new CustomErrorDialog(activityRef.get());
			customErrorDialog.showDialog(activityRef.get(), errorString);
		}
	}

	private void showProgress(String text) {
		// show and dismiss pass the same TAG, which pairs them.
		if (UiUtility.isActivityAlive(activityRef.get()))
			ProgressDialogHandler.show(activityRef.get(), text, false, false, TAG);
	}

	private void hideProgress() {
		if (UiUtility.isActivityAlive(activityRef.get()))
			ProgressDialogHandler.dismiss(activityRef.get(), TAG);
	}

	/**
	 * After the configuration has arrived: a first login sets a password, a new user sets up the
	 * profile, a returning user sees the app tour once and then the landing screen.
	 */
	private void onLoginCompleted() {
		// As when the service starts with a user signed in: the state is restored (the landing
		// screen then keeps the session and push socket) and refresh connects the push socket.
		restoreAppState();
		refresh();
		// These two flags choose the next screen below, and both default to false.
		Engage.isFirstTimeLogin = prefs.getBoolean("first_login", false);
		Engage.isAlreadyLoggedin = prefs.getBoolean("user_already_logged_in", false);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isPasscodeScreenShown", true);
		editor.putBoolean("ENTER_PIN_SHOWN", false);
		editor.commit();
		// Example: when first_login is true, SetPasswordScreen opens under LANDING_REQUEST, so its
		// result closes this screen. Otherwise a returning user goes to the tour or landing
		// screen, and a new user goes to MAChangePhotoScreen.
		if (Engage.isFirstTimeLogin) {
			isActivityPerformed = true;
			startActivityForResult(new Intent(activityRef.get(), SetPasswordScreen.class), LANDING_REQUEST);
		} else if (Engage.isAlreadyLoggedin) {
			showTourOrLanding();
		} else {
			isActivityPerformed = true;
			startActivityForResult(new Intent(activityRef.get(), MAChangePhotoScreen.class), SET_UP_PROFILE);
		}
	}

	private void showTourOrLanding() {
		PrefsManager prefsManager = new PrefsManager(activityRef.get(), "app_tour");
		// The tour shows only while its sequence has never started; after it, TOUR_REQUEST leads
		// to the landing screen.
		if (prefsManager.getSequenceStatus() == Constants.SEQUENCE_NEVER_STARTED) {
			Intent intent = new Intent(activityRef.get(), AppIntroAnimation.class);
			intent.putExtra("from_login", true);
			isActivityPerformed = true;
			startActivityForResult(intent, TOUR_REQUEST);
		} else {
			showLandingScreen();
		}
	}

	private void showLandingScreen() {
		Intent intent;
		// The landing page code defaults to "D". "I", "O" and "D" are handled here, and anything
		// else comes from getLandingPageIntent.
		String landingPage = prefs.getString("domain_landing_page", "D");
		if (landingPage.equalsIgnoreCase("I")) {
			intent = new Intent(activityRef.get(), CompanyInfoActivity.class);
			intent.putExtra("from_side_navigation", true);
		} else if (landingPage.equalsIgnoreCase("O")) {
			intent = new Intent(activityRef.get(), DashboardWebView.class);
			intent.putExtra("from_side_navigation", true);
			String url = "https://" + Utility.getDomainUrl(activityRef.get()) + "/mobile/pages/dashboard";
			// A HOME_URL shortcut, when present, replaces the default dashboard address.
			intent.putExtra("url", Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL") : url);
			intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
		} else if (landingPage.equalsIgnoreCase("D")) {
			intent = new Intent(activityRef.get(), BaseFeedListActivity.class);
			intent.putExtra("FromLogin", true);
			intent.putExtra("showAppListDialog", true);
		} else {
			intent = Utility.getLandingPageIntent(activityRef.get());
		}
		// Every landing screen except the company pages one is started with CLEAR_TOP.
		if (!landingPage.equalsIgnoreCase("I"))
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		isActivityPerformed = true;
		startActivityForResult(intent, LANDING_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
		// Web sign-on results carry the session only with RESULT_OK; other results are ignored and
		// the screen stays open.
		if (requestCode == SSO_REQUEST || requestCode == GAPPS_REQUEST) {
			if (resultCode == Activity.RESULT_OK)
				handleSessionIntent(data);
		} else if (requestCode == SET_UP_PROFILE || requestCode == TOUR_REQUEST) {
			// The tour continues whatever its result. Profile set-up continues only with
			// RESULT_OK; otherwise this screen closes with that result.
			if (resultCode == Activity.RESULT_OK || requestCode == TOUR_REQUEST)
				showTourOrLandingAfter(requestCode);
			else
				closeWithResult(resultCode);
		} else if (requestCode == LANDING_REQUEST) {
			// The app's screens have closed: the result goes on to the screen that opened login.
			closeWithResult(resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showTourOrLandingAfter(int requestCode) {
		// After the tour comes the landing screen; after profile set-up the tour may come first.
		if (requestCode == TOUR_REQUEST)
			showLandingScreen();
		else
			showTourOrLanding();
	}

	private void closeWithResult(int resultCode) {
		// Closes this screen and passes the result on to the screen that started the login.
		isActivityPerformed = true;
		setResult(resultCode);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving the sign-in screen closes the app (or returns to the pre-login page).
			closeWithResult(Activity.RESULT_CANCELED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The sign-on dialog is dismissed so that it does not outlive the activity's window.
		if (ssoDialog != null && ssoDialog.isShowing())
			ssoDialog.dismiss();
		super.onDestroy();
	}
}
