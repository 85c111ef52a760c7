/*
 * Runs a single sign-on login inside a WebView and turns its outcome into an app session. onCreate
 * wipes WebView history, cache and cookies, then SsoSetupTask configures the WebView and loads one
 * of three things: the domain's SSO page, a provider URL passed in, or a provider chosen by
 * checkForProviders. Network replies reach cacheModified, which posts Handler messages that
 * handleUI acts on to show error dialogs, drive the progress dialog or pick providers.
 * handleSessionIntent parses a session string into Engage's static fields, clears the previous
 * user's stored data, deals with push registration and sends the login request; a configuration
 * reply finishes the screen with result 2222. Back navigation walks WebView history first, then
 * returns to the provider list or closes the screen.
 */
package com.ms.engage.ui;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DelegatedTasksTable;
import com.ms.engage.storage.DownloadedAdvancedDocumentsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.TasksTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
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

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SSOAppsWebView extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener, GestureOverlayView.OnGesturePerformedListener{

	WebView webView;
	String tag = SSOAppsWebView.class.getSimpleName();
	ProgressBar progressBar;

	String domain = "";
	/**
	 * Read from the "landOnSSOView" extra; when true, back navigation with no WebView history
	 * closes the screen, and onCreate lets updateHeaderBar decide the back arrow.
	 */
	boolean landOnSsoView=false;
	private boolean loginSuccess = true;
	/**
	 * When true, domain holds a complete provider URL that is loaded as-is with providerKey's user
	 * agent, instead of a bare domain.
	 */
	private boolean fromProviderUrl = false;
	private String errorMessage = "";
	/**
	 * Set when the session intent carried an access error; it stops the back key and header back
	 * button from stepping through WebView history.
	 */
	boolean hasError = false;
	ProgressDialog progressDialog;
	SharedPreferences prefs;
	/**
	 * True after openProviderUrl shows a chosen provider and false while the provider list is
	 * showing, so back returns to the list instead of closing.
	 */
	boolean providerOpen;
	private MAToolBar toolBar;
	private String defaultUserAgent; // default WebView user agent
	private String providerKey;

	/**
	 * Static weak reference set first in onCreate and used as the Context by most methods;
	 * closeActivity clears it.
	 */
	static WeakReference<SSOAppsWebView> activityRef;

	private GestureLibrary gestureLibrary;
	/**
	 * Name of the gesture in the raw gesture library that toggles the back arrow.
	 */
	private String gestureName;




	/**
	 * Chooses between the two toolbar title forms; the form that takes the extra true argument is
	 * the one used for the back arrow. Offline, the arrow always shows. Online, the branches are
	 * tried in order: for example, a null url while the WebView has history (or while neither hide
	 * flag is set) hides the arrow, while a url ending "/mangosso" shows it only under the flag
	 * combination below.
	 */
	final void updateHeaderBar(String url){

		toolBar.removeAllActionViews();

		boolean showBack = true;
		if (Utility.isNetworkAvailable(activityRef.get())) {
			boolean isSSOLoginWithWebview = getResources().getBoolean(R.bool.hideBackBtnSSOLogin) || getResources().getBoolean(R.bool.isLeapApp);
			// When either hide flag is set and the WebView has no history, only the "show_back"
			// preference decides; the url checks are skipped even when that preference is true.
			if(isSSOLoginWithWebview && webView != null && !webView.canGoBack()) {
				if(!prefs.getBoolean("show_back", false)) {
					showBack = false;
				}

			}else if(url == null) {
				showBack = false;
			}else if(url.endsWith("/mangosso")) {
				// Because && binds tighter than ||, the first flag alone shows the arrow, or else
				// both of the other two flags must be set.
				if (getResources().getBoolean(R.bool.isSuburbanPropaneApp) ||
						getResources().getBoolean(R.bool.showSSOProviderviaAPI)
						&& getResources().getBoolean(R.bool.directSSOlaunch)) {
					showBack = true;
				}else{
					showBack = false;
				}
			} else if(url.endsWith("/mangosso?skip_ma_btn=true") && getResources().getBoolean(R.bool.isSafeliteApp)){
				showBack = false;
			}
		}


		if(showBack) {
			toolBar.setActivityName(getString(R.string.sign_in_sso),activityRef.get(), true);

		} else {
			toolBar.setActivityName(getString(R.string.sign_in_sso),activityRef.get());
		}
	}

	// Handles the SSO session returned by the login page: stores the session and starts the login request
	void handleSessionIntent(Intent intent) {
		if (intent != null) {
			String userSession = intent.getStringExtra("User_Session");
			// Any Access_Error extra ends the method, even an empty one. A non-empty one posts a
			// what=1 message with arg1 0, which handleUI shows as an error dialog; the closeScreen
			// key makes its dismissal call onDismiss, which resets the WebView and reruns
			// SsoSetupTask.
			if (intent.hasExtra("Access_Error")) {
				String accessError = intent.getStringExtra("Access_Error");
				if (accessError != null && accessError.length() > 0) {
					if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive(activityRef.get())) {
						HashMap<String, Object> errorMap = new HashMap<>();
						errorMap.put("errorString", accessError);
						errorMap.put("isDomainShow", false);
						errorMap.put("closeScreen", true);
						Message errorMsg = mHandler.obtainMessage(1, errorMap);
						mHandler.sendMessage(errorMsg);
						setResult(1111);
						hasError = true;
					}
				}
				return;
			}
			String progressText = getString(R.string.login_progress_txt);
			// what=2 with arg1 -148 makes handleUI create the progress dialog, or update its text
			// if it is already showing.
			Message progressMsg = mHandler.obtainMessage(2, -148, 1, progressText);
			mHandler.sendMessage(progressMsg);
			Log.d(tag, "subscribePush() - isPushNotificationEnabled "
					+ SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("push_notification_pref", true));
			Log.d(tag, "subscribePush() - mPrefs.getString(Constants.C2DM_SENDER_ID) "
					+ prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID"));
			// Runs only when the stored c2dm_id, trimmed, is non-empty; it clears login_clicked
			// before registering for a device token.
			if (prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length() > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("login_clicked", false);
				editor.commit();
				Utility.registerForDeviceToken(activityRef.get(), "YOUR_GCM_SENDER_ID");
				Log.d(tag, "subscribePush() :: Email Id ::YOUR_GCM_SENDER_ID");
			}
			// Encoded commas become ':' and the string is split on ':' into felixId, sessionId,
			// host and expiry. The expiry keeps its colons encoded as "%3A", so it stays one part.
			// The string must be non-null and yield at least four parts.
			String[] sessionParts = userSession.replaceAll("%2C", ":").split(":");
			Engage.felixId = sessionParts[0];
			Engage.sessionId = sessionParts[1];
			Engage.url = Utility.sanitaizDomain(sessionParts[2]);
			// "+" becomes a space and "%3A" becomes ":" before the zoned date is parsed into the
			// stored expire_time.
			long expireTime = TimeUtility.formatDateWithZone(sessionParts[3].replaceAll("\\+", " ")
					.replaceAll("\\%3A", ":"));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("expire_time", expireTime);
			editor.putBoolean("is_google_login", true);
			editor.commit();
			Engage.isDemo = false;
			Engage.domain = "";
			String url = Engage.url;
			if (url != null && url.trim().length() > 0) {
				// Splits the host at its first dot: "acme.example.com" gives domain "acme" and url
				// "example.com"; a host with no dot becomes the domain and leaves url unchanged.
				int dotIndex = Engage.url.indexOf(".");
				if (dotIndex > -1) {
					Engage.domain = Engage.url.substring(0, dotIndex);
					Engage.url = Engage.url.substring(Engage.url.indexOf(".") + 1);
				} else {
					Engage.domain = Engage.url;
				}
				SQLiteDatabase database = null;
				try {
					// Removes the previous user's users, projects, tasks, delegated tasks,
					// downloaded documents and document cache while holding Cache.lock, so other
					// code that locks it does not interleave with the wipe.
					synchronized (Cache.lock) {
						database = new DBManager(activityRef.get()).getWritableDatabase();
						UsersTable.deleteRecord(database);
						ProjectsTable.deleteProjects(database);
						TasksTable.deleteRecord(database);
						DelegatedTasksTable.deleteRecord(database);
						DownloadedAdvancedDocumentsTable.deleteDownloadedDocuments(database);
						DocsCache.getInstance().clearAll();
					}
				} catch (Exception e) {
					// stale data could not be cleared; continue with the login
				} finally {
					if (database != null) {
						database.close();
					}
				}
				// Push registration is attempted only when no device token is stored: below
				// Android P through the C2DM register intent, otherwise through
				// registerForDeviceToken.
				if (Utility.getDeviceToken(activityRef.get()).trim().isEmpty()) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
						Intent registerIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
						registerIntent.setPackage("com.google.android.gsf");
						registerIntent.putExtra("app", PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), 0));
						// With a blank stored sender id, the register intent is started and the
						// method returns before the login request is sent.
						if (prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length() <= 0) {
							registerIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
							editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
							editor.putBoolean("login_clicked", true);
							editor.putString("login_id", "");
							editor.putString("pwd", "");
							editor.commit();
							startService(registerIntent);
							return;
						}
						// When the stored sender id differs, any existing token is unregistered,
						// the register intent is sent, and the method again returns before logging
						// in; a matching id falls through to the login request.
						if (!"YOUR_GCM_SENDER_ID".equalsIgnoreCase(prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID"))) {
							String deviceToken = Engage.deviceToken;
							if (deviceToken != null && deviceToken.trim().length() > 0) {
								Intent unregisterIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
								unregisterIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
								startService(unregisterIntent);
							}
							registerIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
							editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
							editor.putBoolean("login_clicked", true);
							editor.putString("login_id", "");
							editor.putString("pwd", "");
							editor.commit();
							startService(registerIntent);
							Log.d("C2DMReceiver", "--------------------------------YOUR_GCM_SENDER_ID");
							return;
						}
					} else {
						Utility.registerForDeviceToken(activityRef.get(), "YOUR_GCM_SENDER_ID");
					}
				}
				// The login result comes back through cacheModified.
				RequestUtility.sendLoginRequest(activityRef.get(), getApplicationContext(), "", "");
			}
		}
	}

	// Switches to the Google Apps login screen for the current domain
	void openGAppsLogin() {
		// Stops the current page before GAppsLoginView opens; request code 10 makes
		// onActivityResult pass its result on and close this screen.
		webView.stopLoading();
		Intent intent = new Intent(activityRef.get(), GAppsLoginView.class);
		intent.putExtra("DomainURL", domain);
		intent.putExtra("from", (byte) 2);
		isActivityPerformed = true;
		startActivityForResult(intent, 10);
	}

	/**
	 * Message protocol: what=1 carries errors and provider-list outcomes, with arg1 choosing the
	 * kind; what=2 drives the single progress dialog through arg1 -148 (show), -149 (dismiss) and
	 * -200 (login).
	 */
	@Override
	public void handleUI(Message msg) {
		String errorString = "";
		String status = "";
		HashMap<String, Object> errorMap = null;
		switch(msg.what){

			case 1:
				// arg1 1 is login traffic: arg2 4 is a failed login that carries a status map, and
				// arg2 3 toasts the stored errorMessage and hides the progress dialog.
				if(msg.arg1 == 1 ) {
					if(msg.arg2 == 4) {
						HashMap<String,String> hashmap = (HashMap<String,String>) msg.obj;

						errorString = hashmap.get("errorString");
						if(hashmap.containsKey("status"))
							status = hashmap.get("status");

						if (errorString!=null && errorString.trim().length()>0)
							if(activityRef!= null && activityRef.get() != null && UiUtility.isActivityAlive(activityRef.get())){


								CustomErrorDialog customErrorDialog = new CustomErrorDialog(activityRef.get());

								// Status D or DP replaces the server text with the disabled-app
								// message, and WO or WP with the wiped-out message; other statuses
								// keep the server text.
								if(status.equalsIgnoreCase("D") || status.equalsIgnoreCase("DP"))
									errorString = String.format(getString(R.string.disabled_app_messages), Utility.getApplicationName(activityRef.get()));

								else if(status.equalsIgnoreCase("WO") || status.equalsIgnoreCase("WP"))
									errorString = String.format(getString(R.string.wipedout_message), Utility.getApplicationName(activityRef.get()));

								customErrorDialog.showDialog(activityRef.get(), errorString);
							}
					}
					if(msg.arg2 == 3){
						if(errorMessage!= null && errorMessage.trim().length() > 0)
							MAToast.makeText(activityRef.get(), errorMessage, Toast.LENGTH_SHORT);
						hideProgress(1);
					}

				} else if(msg.arg1 == 458){
					// arg1 458 is the provider-list reply: success (arg2 2) with a non-empty
					// cached list lets checkForProviders choose, while failure or an empty list
					// loads the default "/mangosso" page, so the list is not requested again.
					if(msg.arg2 == 2 && !Cache.providerList.isEmpty()) {
						checkForProviders();
					} else
						webView.loadUrl("https://" + domain + "/mangosso");
				}else{
					// Any other arg1 treats obj as an error map; concatenating with "" keeps
					// errorMessage non-null even when the key is missing.
					errorMap = (HashMap<String, Object>) msg.obj;
					errorMessage = "" + errorMap.get("errorString");
					if(errorMessage!= null && errorMessage.length() > 0)
						if(activityRef!= null && activityRef.get() != null && UiUtility.isActivityAlive(activityRef.get())){

							CustomErrorDialog customErrorDialog = new CustomErrorDialog(activityRef.get());
							customErrorDialog.showDialog(activityRef.get(), errorMessage);
							if(errorMap.containsKey("closeScreen")){
								customErrorDialog.getDialog().setOnDismissListener(activityRef.get());
							}
						}

				}
				break;

			case 2:
				if(msg.arg1 == -148){

					if(activityRef!= null && activityRef.get() != null && UiUtility.isActivityAlive(activityRef.get())){

						try {
							// A single dialog is reused; it cannot be cancelled, so it stays until
							// a -149 message or onDestroy dismisses it.
							if(progressDialog == null){
								progressDialog = new ProgressDialog(this, R.style.customMaterialDialogNoTiitle);
								progressDialog.setMessage(msg.obj +"");
								progressDialog.setIndeterminate(true);
								progressDialog.setCancelable(false);
								progressDialog.show();
							}else{
								progressDialog.setMessage(msg.obj +"");
							}

						} catch (Exception e) {

						}
					}
				}else if (msg.arg1 == -149) {
					try {
						if(progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					} catch (Exception e) {

					}
					// Nulling the field makes the next -148 message build a fresh dialog.
					progressDialog = null;
				}else if (msg.arg1 != -149 && msg.arg1 == -200) {
					if(activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive(activityRef.get())){
						Log.d("Utility", "login() : activity -------------- "+activityRef.get());
						Utility.login(getApplicationContext(), baseIntsance.get(), baseIntsance.get());
					}
				}
				break;

			default:
				super.handleUI(msg);
				break;
		}

	}

	private void hideProgress(int invisibility) {
		// The invisibility value rides along as obj, but the -149 branch of handleUI does not read
		// it.
		Message msz= mHandler.obtainMessage(2,-149,-149, invisibility);
		mHandler.sendMessage(msz);
	}

	private void applyUserAgent(String key) {
		// Key "G" sets a fixed mobile Chrome user-agent built from the device's release, model and
		// build id, tagged "MAWebView=true"; any other key restores the agent captured in
		// SsoSetupTask, so that task must have run first. The key must be non-null.
		if(key.equals("G")) {
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
					+ " Build/" + Build.ID
					+ ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19 MAWebView=true");
		}else {
			webView.getSettings().setUserAgentString(defaultUserAgent);
		}
	}

	/**
	 * onPreExecute clears cookies on the UI thread, doInBackground waits one second off that
	 * thread, and onPostExecute configures the WebView and loads the first page; the Boolean
	 * result is not read.
	 */
	class SsoSetupTask extends AsyncTask<Void, Void, Boolean> {
		final SSOAppsWebView owner = SSOAppsWebView.this;
		CookieManager cookieManager;

		@Override
		protected void onPreExecute() {
			CookieSyncManager.createInstance(SSOAppsWebView.this).startSync();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			// Captured before any override so applyUserAgent can restore it.
			defaultUserAgent = settings.getUserAgentString();
			settings.setSupportZoom(true);
			settings.setDisplayZoomControls(false);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setSaveFormData(false);
			settings.setDomStorageEnabled(true);   

			webView.setWebChromeClient(new SSOWebChromeClient(this));
			webView.setWebViewClient(new SsoWebViewClient(this));

			// Without a provider URL, the domain is sanitised and the app flags decide between
			// fetching the provider list and loading an SSO page directly.
			if(!fromProviderUrl) {
				domain = Utility.sanitaizDomain(domain);

				Log.d(tag, "sanitizeDomain url is :"+domain);



				if (getResources().getBoolean(R.bool.showSSOProviderviaAPI) || getResources().getBoolean(R.bool.isYMCAApp) || getResources().getBoolean(R.bool.isSafeliteApp) ||
						getPackageName().equalsIgnoreCase("com.ms.engage") || getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isGaylorApp) ||
						getResources().getBoolean(R.bool.isHendrickApp) || getResources().getBoolean(R.bool.isGlenGeryApp) || getResources().getBoolean(R.bool.isUSICSpotApp)) {
					// An empty url is not null and does not end with "/mangosso", so the arrow
					// shows unless the hide-flag rule in updateHeaderBar applies.
					checkForProviders();
					updateHeaderBar("");
				} else if(getResources().getBoolean(R.bool.isAlteon) || getResources().getBoolean(R.bool.isSuburbanPropaneApp) || getResources().getBoolean(R.bool.isSafeliteApp)){
					// The skip_ma_btn query is added to the SSO page for this group of app flags.
					webView.loadUrl("https://" + domain + "/mangosso?skip_ma_btn=true");
				}else{
					webView.loadUrl("https://" + domain + "/mangosso");
				}



			}else {
				// Here domain is already a full provider URL, and the provider key picks the user
				// agent.
				applyUserAgent(providerKey);
				webView.loadUrl(domain);
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else because every later step uses activityRef.get() as its Context.
		activityRef = new WeakReference<SSOAppsWebView>(SSOAppsWebView.this);
		setContentView(R.layout.ssologin_webview_layout);
		Utility.setApplicationLocale(getBaseContext());
		webView = findViewById(R.id.sso_webview);

		Toolbar headerBar = findViewById(R.id.headerBar);


        toolBar = new MAToolBar(activityRef.get(),headerBar);
		prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
		// History, form data, cache and cookies are cleared before the setup task runs, so no
		// earlier SSO session carries over.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		clearCookies();
		hasError = false;
		progressBar=findViewById(R.id.horizontal_progressbar);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgressDrawable(MAThemeUtil.INSTANCE.getProgressDrawable(activityRef.get()));
		Intent intent = getIntent();
		if(intent.getExtras()!=null){
			domain = intent.getExtras().getString("DomainURL","");
			landOnSsoView = intent.getExtras().getBoolean("landOnSSOView",false);
			fromProviderUrl = intent.getExtras().getBoolean("fromProviderUrl",false);
			providerKey = intent.getExtras().getString("providerKey","");

		}

		// With landOnSsoView, updateHeaderBar(null) shows the arrow when offline; online it hides
		// it, unless the hide-flag rule applies and "show_back" is true.
		if(landOnSsoView){
			updateHeaderBar(null);
		} else {
			toolBar.setActivityName(getString(R.string.sign_in_sso),activityRef.get(), true);
		}

		isActivityPerformed = true;
		new SsoSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Gestures drawn on the overlay reach onGesturePerformed, where the "quick" gesture
		// toggles the back arrow.
		gestureLibrary = GestureLibraries.fromRawResource(activityRef.get(), R.raw.gestures_quick);
		gestureLibrary.load();
		GestureOverlayView gestures = findViewById(R.id.gestures);
		gestures.addOnGesturePerformedListener(activityRef.get());
		gestureName = "quick";
		prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());

	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(tag, "cacheModified(): BEGIN");

		HashMap response = transaction.mResponse.response;
		// The base class processes the transaction first; its MResponse decides between the error
		// path and the success path, and it is returned unchanged.
		MResponse mInfo = super.cacheModified(transaction);
		int reqType = transaction.requestType;

		toolBar.hideProgressLoaderInUI();

		Message msg;

		if(mInfo.isError) {
			hideProgress(1); 

			String gotErrorString = mInfo.errorString;


			// A DOMAIN_NOT_FOUND code is replaced with fixed text, and an unknown-host failure
			// uses the transport's own errorMessage; otherwise mInfo's text is kept.
			if(response.containsKey("CO")) {

				if(response.get("CO").equals("DOMAIN_NOT_FOUND")) {
					gotErrorString = "Entered domain URL is incorrect. Please try again. If you are unsure what to enter here please read our login help section.";


				}else {
					if(response.containsKey("gotResponse") && response.get("gotResponse").equals(CommunicationManager.UNKNOWNHOSTEXCEPTION)) {

						gotErrorString = (String) response.get("errorMessage");		  
					}
				}

			}

			HashMap<String, Object> mBundle = new HashMap<>();
			mBundle.put("errorString", gotErrorString);
			// The response's CO code takes priority over mInfo.code, which is used only when it is
			// non-empty.
			if(response.containsKey("CO")){
				mBundle.put("code", response.get("CO"));
			}else{
				if(mInfo.code != null && !mInfo.code.isEmpty()){

					mBundle.put("code", mInfo.code);
				}
			}

			// Failed logins also carry the access status, so handleUI's arg2 4 branch can swap in
			// the disabled or wiped-out message.
			if(reqType == 1){

				if(response.containsKey("access")){
					if(((HashMap)response.get("access")).containsKey("status")){
						mBundle.put("status", ((HashMap)response.get("access")).get("status"));
					}
				}

				msg = mHandler.obtainMessage(1, reqType,4, mBundle);
			}else{
				// A failed provider-list request posts arg2 3 and no object, so handleUI falls
				// back to the default SSO page; any other request type shows the generic error
				// dialog.
				msg = (reqType == 458 ? mHandler.obtainMessage(1, reqType, 3) :

						mHandler.obtainMessage(1, mBundle)  );
			}

			mHandler.sendMessage(msg);
		}
		else {

			if(reqType == 1){
				// A successful login resets a stored "Offline" presence back to "Online".
				if(prefs.getString("self_presence", "Online").equalsIgnoreCase("Offline")){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("self_presence", "Online");
					editor.commit();
				}

				// A false isLoginSuccess still gets a second check through handleLoginResponse;
				// without the key, handleLoginResponse alone decides.
				if(response.containsKey("isLoginSuccess")){
					loginSuccess	=	(Boolean) response.get("isLoginSuccess");
					if(!loginSuccess){
						loginSuccess = Utility.handleLoginResponse(getApplicationContext(),response,activityRef.get());
					}
				}else{
					loginSuccess = Utility.handleLoginResponse(getApplicationContext(),response,activityRef.get());
				}

				if(!loginSuccess){
					// arg1 1 with arg2 3 makes handleUI toast the stored errorMessage and hide the
					// progress dialog.
					Message msg1= mHandler.obtainMessage(1, 1,3,response);
					mHandler.sendMessage(msg1);
				}
			}else if(reqType == 135){

				Utility.handleConfigurationSettings(getApplicationContext(),response,activityRef.get(),transaction.extraInfo);

				// Applies the landing-page index saved with the configuration, then closes with
				// result 2222.
				int fPosition = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(fPosition);
				Utility.setActiveScreenPosition(getApplicationContext(),fPosition);
				isActivityPerformed = true;
				setResult(2222);
				finish();
				hideProgress(1); 
			}else if(reqType == 458){
				// arg2 2 tells handleUI the provider list loaded, so checkForProviders can use
				// Cache.providerList.
				msg= mHandler.obtainMessage(1, reqType, 2);
				mHandler.sendMessage(msg);
			}
		}

		Log.d(tag, "cacheModified() - end");
		return mInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult() :: START");
		// Result from GAppsLoginView: its data and result code are passed on only when data is
		// non-null, and this screen closes either way.
		if(requestCode == 10){
			if (data != null) {
				setResult(resultCode, data);
			}
			isActivityPerformed = true;
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.header_back_btn){
			// History comes first unless an access error was shown; with no history, the screen
			// closes only when landOnSsoView is true, with result 1111 unless one particular app
			// flag is set; otherwise nothing happens.
			if( webView.canGoBack() && !hasError)
			{
				webView.goBack();
				isActivityPerformed = true;
			} else if(landOnSsoView){
				isActivityPerformed = true;
				if(!getResources().getBoolean(R.bool.isYMCAApp))
					setResult(1111);
				finish();
			}
		}
	}

	public void clearCookies() {
		// API 22 and later removes cookies asynchronously and flushes; older versions go through
		// CookieSyncManager and sync explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			//LOLLIPOP_MR1
			Log.d("", "Using clearCookies code for API >="+String.valueOf(22));
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			Log.d("", "Using clearCookies code for API <"+String.valueOf(22));
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activityRef.get());
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}

	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy ");
		// The dialog is dismissed before super.onDestroy so it does not outlive the activity's
		// window.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		super.onDestroy();
	}

	public void closeActivity()
	{
		isActivityPerformed = true;
		// Clearing the static reference drops this instance; methods that call activityRef.get()
		// cannot run after this.
		activityRef=null;
		finish();
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		clearCookies();
		new SsoSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// Order: WebView history unless hasError; then, with landOnSsoView, an open provider
			// page returns to the provider choice, or else the screen closes with 1111; in any
			// other case the default back handling runs.
			if(webView.canGoBack() && !hasError )
			{
				webView.goBack();
				isActivityPerformed = true;
				return true;
			}else if(landOnSsoView){
				if(providerOpen){
					checkForProviders();
					return true;
				}else {
					isActivityPerformed = true;
					setResult(1111);
					finish();
					return true;
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Unlike the back key, this ignores hasError, and finishing here sets no 1111 result;
		// every item returns true as handled.
		if (itemId == android.R.id.home) {
			if (webView.canGoBack()) {
				webView.goBack();
				isActivityPerformed = true;
			} else if(landOnSsoView && providerOpen){
				checkForProviders();
			} else {
				isActivityPerformed = true;
				finish();
			}
		}
		return true;
	}

	/**
	 * Shorthand for returning data with RESULT_OK.
	 */
	public void setResult(Intent data) {
		setResult(RESULT_OK, data);
	}

	@Override
	public void onGesturePerformed(GestureOverlayView av, Gesture gesture) {
		// GestureLibrary returns predictions best-first. A top score above 0.5 for "quick" flips
		// "show_back" (false to true or back) and refreshes the header, which then uses the
		// preference for the hide-flag rule.
		ArrayList<Prediction> prediction = gestureLibrary.recognize(gesture);
		if (prediction.size() > 0) {
			Prediction prediction2 = prediction.get(0);
			if (prediction2.score > 0.5 && gestureName.equalsIgnoreCase(prediction2.name)) {
				boolean isBackShown = prefs.getBoolean("show_back", false);
				prefs.edit().putBoolean("show_back", !isBackShown).commit();
				updateHeaderBar("");
			}
		}

	}

	// check for providers
	void checkForProviders(){
		if(!Cache.providerList.isEmpty()) {
			if(Cache.providerList.size() == 1)
			{
				applyUserAgent(Cache.providerList.get(0).getSsoKey());
				webView.loadUrl(Cache.providerList.get(0).getUrl());
			} else {
				webView.loadUrl("");
				showLoginProviders();
			}
		}else {
			String url = "https://" + domain + "/mangosso.json";
			RequestUtility.sendProviderUrl(activityRef.get(),url,domain);
			toolBar.showProgressLoaderInUI();
		}
	}

	final void showLoginProviders() {
		findViewById(R.id.loginProvider).setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		providerOpen = false;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// commitNowAllowingStateLoss applies the replace immediately and still works after the
		// state is saved; providerOpen is false so back from the list closes the screen.
		fragmentTransaction.replace(R.id.loginProvider,new LoginProvider(),LoginProvider.TAG).commitNowAllowingStateLoss();
	}

	public void openProviderUrl(String url, String key){
		Log.d(tag, "openProviderUrl: "+url);
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// The user agent is set before loading so the first request carries it; setting
		// providerOpen lets back return to the list.
		applyUserAgent(key);
		webView.loadUrl(url);
		providerOpen = true;
		findViewById(R.id.loginProvider).setVisibility(View.GONE);
		Log.d(tag, "openProviderUrl: USER_AGENT:: "+webView.getSettings().getUserAgentString());
	}

}
