/*
 * Keeps a soft reference to the screen most recently created or started. It turns transaction
 * responses and push, network and socket events into messages that handleUI acts on through
 * mHandler, and saves and reloads cached data around minimizing and returning. onStart starts
 * PushService if needed, or restores and refreshes when the app was minimized;
 * onServiceStartCompleted does the same once the service is up. onPause records isMinimized from
 * isActivityPerformed, which code opening another screen sets first, and onStop then stores feeds,
 * users and recent lists on a background thread. It also builds the slide and bottom menus, the
 * bottom audio player and the passcode checks.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.GridData;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotOKTAResponse;
import com.ms.engage.callback.IPushQueueSizeNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.callback.IUIStaleListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.invitecontacts.LinkedinWebView;
import com.ms.engage.invitecontacts.MASelectAddressbookColleaguesListScreen;
import com.ms.engage.invitecontacts.MASelectDomainColleaguesListScreen;
import com.ms.engage.invitecontacts.MASelectGoogleColleaguesListScreen;
import com.ms.engage.invitecontacts.MASelectLinkedinColleaguesListScreen;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.CompanyInfoTable;
import com.ms.engage.storage.CompanyNewsFeedTable;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.storage.DownloadedDocsTable;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.MentionFeedTable;
import com.ms.engage.storage.MyFeedTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.ReminderWidgetTable;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.storage.SecondaryFeedTable;
import com.ms.engage.storage.UnreadFeedTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.storage.WatchedFeedTable;
import com.ms.engage.tasks.ClearDataTask;
import com.ms.engage.tasks.LogoutTask;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.utils.WebViewCookieHandler;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.NotificationToast;
import com.ms.engage.widget.SectionedAdapter;
import com.ms.engage.widget.exoplyer2.IReleasePlayer;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseActivity extends AppCompatActivity implements IRefreshListener, IServiceStartedCallback,
		ICacheModifiedListener, MenuDrawer.OnDrawerStateChangeListener, IGotIMPushCallback, INetworkStateChangeNotifier,
		IUIStaleListener, IUIHandlerListener, DialogInterface.OnClickListener, View.OnTouchListener,
		IPushQueueSizeNotifier, IGotOKTAResponse {

	/**
	 * Replaced in onCreate by Utility.getTag. Because it is static, the tag of the screen created
	 * last is the one every instance and the nested threads log with, which they read through
	 * getLogTag.
	 */
	private static String logTag = "BA";
	/**
	 * Reset to the current screen in both onCreate and onStart. Most methods reach preferences,
	 * dialogs and requests through it rather than through this, so it can point at a different
	 * screen from the one running the code. get() may return null once the screen is collected.
	 */
	public static SoftReference<BaseActivity> baseIntsance;
	public static boolean firstTimeRefresh;
	/**
	 * Starts true and is reread from R.bool.isBottomNavigation in onServiceStartCompleted. It
	 * picks between the bottom bar with a right-hand drawer and the slide-menu-only layout, and it
	 * stops the home button from toggling the drawer.
	 */
	public static boolean isBottomNavigationOn = true;
	protected static boolean isSessionExpired;
	/**
	 * The pending auto-refresh runnable. startAutoRefresh creates it, PeriodicRefresh.run reposts
	 * itself only while it is still the value held here, and stopAutoRefreshThread removes it from
	 * the handler and clears it.
	 */
	public static PeriodicRefresh mPeriodicRefresh;
	/**
	 * onResume sets this to the parent activity's class, or to this class when there is no parent.
	 * When a top-level bottom-menu model matches, it becomes that model's class and
	 * selectedModelName its display name.
	 */
	public static Class selectedModel;
	public static String selectedModelName;

	private AppEventsLogger appEventsLogger;
	/**
	 * restoreAppState cancels and clears this task and its timer before reloading data.
	 */
	ClearDataTask clearDataTask;
	Timer clearTimer;
	private boolean noNetworkLayoutShown;
	SlideMenuAdapter slideMenuAdapter;
	private CustomErrorDialog errorDialog;
	/**
	 * handleLogoutFailure schedules this task on logoutTimer; cancelLogoutTask, which onStop
	 * calls, cancels and clears both.
	 */
	LogoutTask logoutTask;
	Timer logoutTimer;
	/**
	 * Listener told that restore or database cleanup has finished. Every place that notifies it
	 * then calls unRegisterBackgroundDBProcess, so each registration is notified at most once
	 * through those paths.
	 */
	protected IBackgroundDBProcess backgroundDBProcessNotifier;
	public BottomMenuAdapter bottomMenuAdapter;
	protected Dialog dialog;
	/**
	 * True while this screen is leaving for another screen of the app. onPause reads it to decide
	 * whether the app counts as minimized and then resets it to false, so it must be set before
	 * the next activity starts.
	 */
	public boolean isActivityPerformed;
	/**
	 * When false and bottom navigation is on, onPause calls overridePendingTransition(0, 0) so
	 * that switching screens has no animation.
	 */
	protected boolean isOverridePendingTransition;
	/**
	 * Set once setMenuDrawer has attached the bottom audio player. onStart checks it so that a
	 * second player view is not added.
	 */
	protected boolean isPlayerUIShown;
	/**
	 * Built in onCreate and again in onServiceStartCompleted, each time after this screen is
	 * registered as the handler listener. Callbacks post their UI work here, and handleUI acts
	 * only on messages whose what is 2.
	 */
	public MangoUIHandler mHandler;
	public MenuDrawer mMenuDrawer;
	public CustomProgressDialog progressDialog_new;
	/**
	 * Cleaned up (player and URL) in onPause and onDestroy, and told about configuration changes.
	 */
	public IReleasePlayer releasePlayer;
	private Dialog exitDialog;
	CustomProgressDialog loadingDialog;
	/**
	 * The connection banner added over the content, tagged 1400 so that hideNoNetworkLayout can
	 * find it. It is null whenever no banner is shown, which is how the show paths avoid adding a
	 * second one.
	 */
	private LinearLayout noNetworkLayout;
	CardView bottomNavigationCard;
	/**
	 * Set to true when a network-disconnected message arrives.
	 */
	public boolean isViewStale = false;
	public boolean isReactPageLoadedSuccessfully = false;
	/**
	 * Set in onStart when this screen starts PushService. onServiceStartCompleted then runs
	 * restoreAppState even when the app was not minimized.
	 */
	boolean isServiceStartRequested = false;

	/**
	 * Builds section headers for a sectioned list. A new view gets a holder that caches its title
	 * view, and a reused view gets its holder back from the tag.
	 */
	public final SectionedAdapter adapter = new SectionedAdapter() {
		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer sectionId) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_menu_header_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.headerTitle);
			} else {
				// Only a reused header has its section ID updated in the holder.
				holder = (HeaderViewHolder) convertView.getTag();
				holder.sectionValue = sectionId;
			}
			convertView.setTag(holder);
			holder.titleView.setText(caption);
			return convertView;
		}
	};

	/**
	 * Reloads cached data when the app comes back. The work runs only when the pulse flag
	 * last_logged_in is false; that flag defaults to true and true means logged out. App type 6
	 * hands off to AppStartupThread. Other app types restore users, teams and conversations, reset
	 * the feed request flags, send the configuration and notification requests when allowed, and
	 * finish on RestoreStateThread. When logged out, the method only releases a waiting
	 * background-DB listener.
	 */
	protected void restoreAppState() {
		Log.d(logTag, "restoreAppState() : BEGIN");
		if (!PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("last_logged_in", true)) {
			if (EngageApp.getAppType() == 6) {
				Log.d(logTag, "restoreOCState() : BEGIN");
				new AppStartupThread(this).start();
				Log.d(logTag, "restoreOCState() : END");
			} else {
				// Any pending clear-data task and its timer are cancelled before data is loaded
				// back.
				Log.e(logTag, "restoreAppState() clearDataTask: " + clearDataTask);
				if (clearDataTask != null) {
					Log.e(logTag, "restoreAppState() cancel clearDataTask: ");
					clearDataTask.cancel();
					clearDataTask = null;
				}

				if (clearTimer != null) {
					Log.e(logTag, "restoreAppState() cancel clearTime: ");
					clearTimer.purge();
					clearTimer.cancel();
					clearTimer = null;
				}

				Log.d(logTag, "refreshFeedData() : START -- " + PushService.isRunning);

				SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
				SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
				boolean isLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);

				// With the push service already running, the cache is marked as holding data even
				// if the network check below fails.
				if (!isLoggedOut && PushService.isRunning) {
					Cache.setDataAvailable(true);
				}

				if (Utility.isNetworkAvailable(baseIntsance.get())) {
					if (!isLoggedOut) {
						// Each store is read only when its in-memory list is empty, so a process
						// that kept its caches skips these reads.
						if (MAColleaguesCache.everyone.isEmpty()) {
							MARecentDatabase.Companion.reStoreUserModel(getBaseInstance().get());
							Log.d("BaseActivity", "reStoreUserModel");
						}

						// Teams are read from SQLite. Any exception is swallowed so that the rest
						// of the restore still runs.
						if (MATeamsCache.teamsList.size() == 0) {
							try {
								SQLiteDatabase db = new DBManager(baseIntsance.get()).getReadableDatabase();
								MATeamsTable.loadToCache(db);
								db.close();
							} catch (Exception ignored) {
							}
						}

						if (MAConversationCache.pinnedConvList.isEmpty() && MAConversationCache.activeConvList.isEmpty()) {
							MARecentDatabase.Companion.restoreTrackerModel(getBaseInstance().get());
							Log.d("BaseActivity", "reStoreConversationModel");
						}

						Cache.setDataAvailable(true);

						// storeAppState saved this map as JSON. An empty string means nothing was
						// saved, and the cache map is left unchanged.
						String shortcutUrlMap = pulsePreferences.getString("shortcut_url_map", "");
						if (!shortcutUrlMap.isEmpty()) {
							Type typeString = new StringMapTypeToken(this).getType();
							Cache.shourtcutUrlMap = Utility.gson.fromJson(shortcutUrlMap, typeString);
						}

						// Skipped on the single-sign-on web view. The passcode value is resolved
						// as in onResume: NEVER when the lock is off, and ALWAYS when the lock is
						// on but the stored pin value reads NEVER. The Okta check runs only when
						// the passcode has not expired; after an expired passcode,
						// onActivityResult runs the check once the passcode screen succeeds.
						if (baseIntsance.get() == null || !(baseIntsance.get() instanceof SingleSignOnWebView)) {
							boolean isPasscodeLock = preferences.getBoolean("passcode_lock", false);
							pulsePreferences.getBoolean("last_logged_in", true);
							String passcode = Constants.NEVER;
							if (isPasscodeLock) {
								passcode = pulsePreferences.getString("pin_value", passcode);
								if (passcode.equalsIgnoreCase(Constants.NEVER)) {
									passcode = Constants.ALWAYS;
								}
							}
							boolean isPasscodeExpired = isPasscodeExpired(passcode);
							// Passed to handleOktaSessionLogin as 1 when any passcode applies and
							// 0 otherwise. It travels with the re-authentication request.
							int passcodeEnabled = !passcode.equalsIgnoreCase(Constants.NEVER) ? 1 : 0;
							if (!isPasscodeExpired) {
								handleOktaSessionLogin(pulsePreferences, passcodeEnabled);
							}
						}

						boolean fromNotification = isFromNotification();
						RequestPreferencesManager.initializeInstance(baseIntsance.get());
						ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
						AppManager.isMangoCalendar = baseIntsance.get()
								.getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE)
								.getBoolean("enable_events_app", false);
						// The evaluation is (not from a notification and the throttle allows it)
						// or isAppKilledState is not 1, and in every case not from a post
						// notification. So after anything other than a stored kill state,
						// configuration is requested even from a notification. When the condition
						// fails, the saved configuration is restored instead.
						if ((!fromNotification && RequestPreferencesManager.getInstance().canSendConfigurationReq()
								|| Cache.isAppKilledState != 1) && !Cache.isFromPostNotification) {
							try {
								// Saved settings are restored on a background-priority thread
								// (priority 10) while the configuration request goes out.
								new Thread(() -> {
									android.os.Process.setThreadPriority(10);
									ConfigurationPreferencesManager.getInstance().restoreSetting();
								}).start();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RequestUtility.sendConfigurationRequest(baseIntsance.get(), baseIntsance.get(), false);
							((EngageApp) baseIntsance.get().getApplication()).updateOTAAppListFromServer();
							SharedPreferences settingPreferences = SettingPreferencesUtility.INSTANCE.get(this);
							// The group list is requested only once: send_teams_request defaults
							// to true and is set to false right after the request.
							if (settingPreferences.getBoolean("send_teams_request", true)) {
								SharedPreferences.Editor editor = settingPreferences.edit();
								Utility.getMyGroups(baseIntsance.get(), baseIntsance.get());
								editor.putBoolean("send_teams_request", false);
								editor.apply();
							}
						} else {
							restoreConfigSetting();
						}

						Log.d(logTag, "restoreMAState1() : START5");

						// Restores the team filter that storeAppState saved as recentSelectedTeam,
						// but only when nothing is selected in memory.
						if (Cache.selectedFilterTeam.isEmpty()) {
							Cache.selectedFilterTeam = pulsePreferences.getStringSet("recentSelectedTeam", new LinkedHashSet<>());
						}

						Log.d(logTag, "restoreMAState1() : START6");
						Log.d("BaseActivity", "re store selected team: " + Cache.selectedFilterTeam);

						if (!ConfigurationCache.isFormerEmployee && !fromNotification && AppManager.isMangoCalendar
								&& Cache.customEventSettings.isEmpty() && !Cache.isFromPostNotification) {
							RequestUtility.sendCustomEventSettingsRequest(baseIntsance.get(), false);
						}

						// Every feed, mention, watched and direct-message request and parse flag
						// is reset to false before the refresh that follows, so each list's
						// request runs again.
						Cache.unreadMentionFeedRequestResponse = false;
						Cache.mentionFeedRequestResponse = false;
						Cache.refreshUnreadFeedsRequestNotSent = false;
						Cache.refreshFeedsRequestNotSent = false;
						Cache.unreadSecondaryFeedRequestResponse = false;
						Cache.secondaryFeedRequestResponse = false;
						Cache.watchedFeedRequestResponse = false;
						Cache.urgentWatchedFeedRequestResponse = false;
						Cache.importantWatchedFeedRequestResponse = false;
						Cache.followWatchedFeedRequestResponse = false;
						Cache.rememberWatchedFeedRequestResponse = false;
						Cache.whatsnewFeedRequestResponse = false;
						Cache.isDirectMessageReqSend = false;
						Cache.unreadMyFeedRequestResponse = false;
						Cache.refreshMyFeedsRequestNotSent = false;
						Cache.isPinnedChatListDirty = false;
						FeedsCache.directMessagesParsed = false;
						FeedsCache.isUnreadDirectMessagesParsed = false;
						FeedsCache.isPinnedDirectMessagesParsed = false;
						FeedsCache.isDraftDirectMessagesParsed = false;
						FeedsCache.isActionItemDirectMessagesParsed = false;
						FeedsCache.isArchiveDirectMessagesParsed = false;

						// Notification flags are requested when the user is not a former employee
						// and the launch is not from a post notification. After a stored kill
						// state (isAppKilledState 1), they are requested only when the
						// conversation unread count is 0 and Utility.isServerVersion13_1 holds.
						if (!ConfigurationCache.isFormerEmployee && (Cache.isAppKilledState != 1
								|| (MAConversationCache.convUnreadCount == 0
								&& Utility.isServerVersion13_1(baseIntsance.get()))) && !Cache.isFromPostNotification) {
							RequestUtility.sendNotificationsFlagsRequest(baseIntsance.get());
						}

						// App type 7 with push notifications turned off polls for notifications
						// instead. The first alarm is set 60,000 ms, one minute, from now; onStop
						// cancels it when minimizing.
						if (EngageApp.getAppType() == 7 && !preferences.getBoolean("push_notification_pref", true)) {
							TimeUtility.setAlarmForNotificationPolling(baseIntsance.get(), System.currentTimeMillis() + 60_000L);
						}
					}
				} else {
					// Offline: the configuration saved in preferences is used.
					restoreConfigSetting();
				}

				// Conversations are reloaded from the room store whether or not the network is up,
				// provided both the pinned and the active lists are empty.
				if (MAConversationCache.pinnedConvList.isEmpty() && MAConversationCache.activeConvList.isEmpty()) {
					MARecentDatabase.Companion.reStoreConversationModel(getBaseInstance().get());
					Log.d("BaseActivity", "reStoreConversationModel");
				}
				// Category selections default to "0" when none was saved.
				Cache.selectedProjectCategoryID = preferences.getString("selected_project_category_id", "0");
				Cache.selectedGroupCategoryID = preferences.getString("selected_group_category_id", "0");
				Cache.selectedDepartmentCategoryID = preferences.getString("selected_department_category_id", "0");
				if (preferences.getBoolean("hyper_real_time", false)) {
					// current hyper real time disabled
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("hyper_real_time", false);
					editor.apply();
				}
				Log.d(logTag, "restoreMAState1() : END");

				// The remaining restore work is handed to RestoreStateThread, after which wikis
				// are marked for reload.
				new RestoreStateThread(this).start();

				Utility.markWikiAsDarty();
			}
		} else {
			// Logged out: nothing is restored, but a registered listener is still told that the DB
			// work is complete, so the caller does not wait.
			if (backgroundDBProcessNotifier != null) {
				backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
				unRegisterBackgroundDBProcess();
			}
		}
		Log.d(logTag, "restoreAppState() : END");
	}

	/**
	 * Receives each finished transaction and returns its MResponse, after possibly changing
	 * isError, isHandled, code or errorString. It branches on transaction.requestType, first for
	 * error responses and then for successful ones. UI effects are mostly posted to mHandler, with
	 * what 2 for handleUI and what -1 for message text. A final pass sets failure flags, or for
	 * the login-related types marks the cache empty.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		HashMap<String, Object> response = transaction.mResponse.response;
		Log.d(logTag, "cacheModified() :BEGIN ");
		MResponse mResponse = transaction.mResponse;
		SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		pulsePreferences.getBoolean("last_logged_in", true);
		int functionID;

		// A missing or empty response map falls to the last branch. There the request type becomes
		// -1 and, when logged in, the response is marked as a network connection error.
		if (response != null && response.size() > 0) {
			functionID = transaction.requestType;
			Log.w(logTag, "cacheModified:RC:" + functionID);
			// Request type 10 is returned without any handling.
			if (functionID == 10) {
				return mResponse;
			}
			String conversionStatus = "";
			if (mResponse.isError) {
				// An error without an errorString is returned as it is, and the failure-flag pass
				// at the end is skipped.
				if (mResponse.errorString == null) {
					return mResponse;
				}
				boolean isLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);
				// DEVICE_DISABLED signs the user out and WIPEOUT_DEVICE clears all data, each only
				// while logged in. Any other error, or either of these while logged out, goes to
				// the middle branch. Exceptions from the sign-out and wipe are caught and printed.
				if (mResponse.errorString.equals("DEVICE_DISABLED") && !isLoggedOut) {
					try {
						logoutOnDeviceDisabled();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!mResponse.errorString.equals("WIPEOUT_DEVICE") || isLoggedOut) {
					// An INVALID_FELIX_USER error only closes the progress dialogs.
					if (mResponse.errorString.equals("INVALID_FELIX_USER")) {
						dismissProgressDialog();
					} else if (mResponse.errorString.equals("No data network available") && !isLoggedOut) {
						// No network while logged in: the error is rewritten to code 1003 with an
						// empty string and marked handled. The no-network banner is requested with
						// arg1 -168 and the request type as obj.
						mResponse.code = "1003";
						mResponse.errorString = "";
						mResponse.isError = true;
						mResponse.isHandled = true;
						Message message = mHandler.obtainMessage(2, -168, -168, functionID);
						mHandler.sendMessage(message);
					} else if (mResponse.errorString.equals(getString(R.string.in_airplane_mode) + " "
							+ getString(R.string.app_name))) {
						// The airplane-mode text is matched as in_airplane_mode, a space and the
						// app name, which is the same text handleUI shows for arg1 -192.
						mResponse.isError = true;
						Message message = mHandler.obtainMessage(2, -192, -192);
						mHandler.sendMessage(message);
					} else if (functionID == 495) {
						// For a failed request of type 495, the "5121" progress dialog closes and
						// the server's error.message, when present and non-empty, is posted with
						// what -1 to be shown.
						ProgressDialogHandler.dismiss(baseIntsance.get(), "5121");
						HashMap error = (HashMap) response.get("error");
						if (error != null && error.get("message") != null && !((String) error.get("message")).isEmpty()) {
							Message message = mHandler.obtainMessage(-1, 1, 1, error.get("message"));
							mHandler.sendMessage(message);
						}
					}
				} else {
					try {
						clearDataOnDeviceWipeOutPending();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (response.get("data") == null || !((HashMap) response.get("data")).containsKey("Service_Down")) {
				// Successful responses whose data has no Service_Down key land here. Type 1 is
				// marked handled while logged in and closes the progress dialogs.
				if (functionID == 1) {
					boolean isLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);
					Log.d(logTag, "cacheModified() :isLoggedOut " + isLoggedOut);
					if (!isLoggedOut) {
						mResponse.isHandled = true;
					}
					Log.d(logTag, "cacheModified() : activity -------------- " + this + " isfinishing "
							+ !UiUtility.isActivityAlive(baseIntsance.get()));
					dismissProgressDialog();
				} else if (functionID == 251) {
					pulsePreferences.getBoolean("last_logged_in", true);
					if (progressDialog_new != null && progressDialog_new.isShowing()) {
						progressDialog_new.dismiss();
					}
					Log.d(logTag, "cacheModified() : activity -------------- " + this + " isfinishing "
							+ !UiUtility.isActivityAlive(baseIntsance.get()));
				} else if (functionID == 135) {
					if (transaction.cacheModifiedListener.getClass() != LoginView.class) {
						Log.d(logTag, "cacheModified() : activity -------------- " + this
								+ " calling handleConfigurationSettings");
						Log.d(logTag, "cacheModified() : activity -------------- " + this
								+ " Ending handleConfigurationSettings");
						dismissProgressDialog();
						Message message = mHandler.obtainMessage(2, -206, -206);
						mHandler.sendMessage(message);
						ToDosCache.isConfigurationReqCompeleted = true;
					}
				} else if (functionID == 61) {
					// For the next several types the handled flag changes only while logged in:
					// types 61, 67, 51 and 24 set it false, and types 31 and 55 set it true.
					if (!pulsePreferences.getBoolean("last_logged_in", true)) {
						mResponse.isHandled = false;
					}
				} else if (functionID == 67) {
					if (!pulsePreferences.getBoolean("last_logged_in", true)) {
						mResponse.isHandled = false;
						// Type 67 also marks the what's-new chat response as received and tells
						// the feed-count listener, when one is registered, to update.
						Cache.whatsnewChatRequestResponse = true;
						IUpdateFeedCountListener notifier = Cache.notifier;
						if (notifier != null) {
							notifier.updateWhatsNewChats();
						}
					}
				} else if (functionID == 51) {
					if (!pulsePreferences.getBoolean("last_logged_in", true)) {
						mResponse.isHandled = false;
						dismissProgressDialog();
						// Type 51 also closes the dialogs and tells the push service's colleague
						// listener that colleague details arrived.
						if (PushService.getPushService() != null
								&& PushService.getPushService().colleagueDataNotfyListener != null) {
							PushService.getPushService().colleagueDataNotfyListener.gotColleagueDetails();
						}
					}
				} else if (functionID == 31) {
					if (!pulsePreferences.getBoolean("last_logged_in", true)) {
						mResponse.isHandled = true;
					}
				} else if (functionID == 24) {
					if (!pulsePreferences.getBoolean("last_logged_in", true)) {
						mResponse.isHandled = false;
					}
				} else if (functionID == 55) {
					if (!pulsePreferences.getBoolean("last_logged_in", true)) {
						mResponse.isHandled = true;
					}
				} else if (functionID == 51 || functionID == 263 || functionID == 275) {
					// Tells the conversation-details listener, with an empty string, and the push
					// service's colleague listener, each only if present.
					Log.d(logTag, "cacheModified::Cache.gotConvDetailsListener " + Cache.gotConvDetailsListener + functionID);
					IGotConversationDetailsListener gotConvDetailsListener = Cache.gotConvDetailsListener;
					if (gotConvDetailsListener != null) {
						gotConvDetailsListener.gotConversationDetails("");
					}
					if (PushService.getPushService() != null
							&& PushService.getPushService().colleagueDataNotfyListener != null) {
						PushService.getPushService().colleagueDataNotfyListener.gotColleagueDetails();
					}
				} else if (functionID == 226) {
					if (EngageApp.getAppType() != 6) {
						String updateUrl = Cache.updateUrl;
						if (updateUrl != null && !updateUrl.isEmpty()) {
							String message = getString(R.string.greater_version_available);
							String url = !updateUrl.startsWith("http://") && !updateUrl.startsWith("https://")
									? "http://" + updateUrl : updateUrl;
							AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(),
									R.style.customMaterialDialogNoTiitle);
							builder.setMessage(message);
							builder.setPositiveButton(getString(R.string.update_str), new UpdateAppClickListener(this, url));
							builder.setNegativeButton(getString(R.string.cancel_txt), new UpdateDialogDismissListener(this));
							builder.create().show();
						}
					}
				} else if (functionID == 495) {
					// A successful type 495 response posts its data with arg1 495, and handleUI
					// then starts AudioExoService with the data's voice_url.
					if (!mResponse.isError) {
						Message message = mHandler.obtainMessage(2, functionID, 3,
								transaction.mResponse.response.get("data"));
						mHandler.sendMessage(message);
					}
					ProgressDialogHandler.dismiss(baseIntsance.get(), "5121");
				} else if (functionID == 403) {
					// mobile_streaming_url is used when present and non-empty, otherwise
					// streaming_url, otherwise the URL is empty. Each value is checked for null
					// before the "" + concatenation turns it into text.
					String streamingUrl;
					if (response.get("data") != null) {
						HashMap data = (HashMap) response.get("data");
						if (data.get("mobile_streaming_url") != null
								&& !("" + data.get("mobile_streaming_url")).isEmpty()) {
							streamingUrl = "" + data.get("mobile_streaming_url");
						} else if (data.get("streaming_url") == null
								|| ("" + data.get("streaming_url")).isEmpty()) {
							streamingUrl = "";
						} else {
							streamingUrl = "" + data.get("streaming_url");
						}
						conversionStatus = "" + data.get("convertion_status");
					} else {
						streamingUrl = "";
					}
					// A ready streaming URL posts arg1 3. Otherwise a conversion status of Q or I,
					// in either case, shows video_conv_in_progress: always when is_auto_play_video
					// is 2, and otherwise only on screens other than the five feed, wall and
					// profile screens listed.
					if (!streamingUrl.isEmpty()) {
						Message message = mHandler.obtainMessage(2, 3, 3);
						mHandler.sendMessage(message);
					} else if (conversionStatus.equalsIgnoreCase("Q") || conversionStatus.equalsIgnoreCase("I")) {
						if (getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE)
								.getInt("is_auto_play_video", 1) == 2) {
							Message message = mHandler.obtainMessage(-1, 0, 0,
									baseIntsance.get().getString(R.string.video_conv_in_progress));
							mHandler.sendMessage(message);
						} else if (!(this instanceof BaseFeedListActivity) && !(this instanceof FeedDetailsView)
								&& !(this instanceof ProjectWallScreen) && !(this instanceof FeedsList)
								&& !(this instanceof ColleagueProfileView)) {
							Message message = mHandler.obtainMessage(-1, 0, 0,
									baseIntsance.get().getString(R.string.video_conv_in_progress));
							mHandler.sendMessage(message);
						}
						isActivityPerformed = true;
					}
				} else if (functionID == 617) {
					// The alert post dialog is shown for Cache.alertPostID; showAlertPostDialog
					// loads the post first if its details are not cached yet.
					showAlertPostDialog(Cache.alertPostID);
					mResponse.isHandled = true;
				} else if (functionID == 616) {
					// Type 616 shows the dialog only if the alert post details are now cached,
					// which prevents showAlertPostDialog from requesting them again.
					HashMap<String, String> currentAlertPostDetails = Cache.currentAlertPostDetails;
					if (currentAlertPostDetails != null && !currentAlertPostDetails.isEmpty()) {
						showAlertPostDialog(Cache.alertPostID);
					}
					mResponse.isHandled = true;
				} else if (functionID == 645) {
					// A keys value containing "::" is split on it, and the first two parts are
					// saved as TRANSLATION_K1 and TRANSLATION_K2. A value without the separator
					// saves nothing.
					if (transaction.mResponse.response.get("data") != null
							&& ((HashMap) transaction.mResponse.response.get("data")).get("keys") != null) {
						String keys = (String) ((HashMap) transaction.mResponse.response.get("data")).get("keys");
						if (keys != null && !keys.isEmpty() && keys.contains("::")) {
							String[] keyParts = keys.split("::");
							SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get(getBaseInstance().get()).edit();
							editor.putString("TRANSLATION_K1", keyParts[0]);
							editor.putString("TRANSLATION_K2", keyParts[1]);
							editor.apply();
						}
					}
					mResponse.isHandled = true;
				}
			} else if (((String) ((HashMap) response.get("data")).get("Service_Down")).equals("15")) {
				Message message = mHandler.obtainMessage(2, 15, 15);
				mHandler.sendMessage(message);
			}
		} else {
			// No response at all: while logged in, this becomes a "Network connection error".
			if (!pulsePreferences.getBoolean("last_logged_in", true)) {
				mResponse.isError = true;
				mResponse.errorString = "Network connection error";
			}
			functionID = -1;
		}

		// For any type other than 1, 135 and 251, a real request type sets its failure flags in
		// Cache. Type -1 takes its message from Utility.handleGotTransactionResposne when that
		// returns non-blank text, and closes the dialogs.
		if (mResponse.isError) {
			if (functionID != 1 && functionID != 135 && functionID != 251) {
				if (functionID != -1) {
					Cache.setResponseFailureFlags(functionID);
				} else {
					String errorMessage = Utility.handleGotTransactionResposne(getApplicationContext(), transaction);
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						mResponse.isError = true;
						mResponse.errorString = errorMessage;
					}
					dismissProgressDialog();
				}
			} else {
				Log.d(logTag, "cacheModified() : activity " + this + "::" + !UiUtility.isActivityAlive(baseIntsance.get()));
				dismissProgressDialog();
				Cache.setDataAvailable(false);
				// After a failure of type 1, 135 or 251 the cache is marked as having no data. A
				// failed type 1 outside LoginView also finishes the current screen with result
				// 1020, after setting isActivityPerformed so it does not count as minimizing.
				if (functionID == 1 && !(baseIntsance.get() instanceof LoginView)
						&& UiUtility.isActivityAlive(baseIntsance.get())) {
					isActivityPerformed = true;
					setResult(1020);
					baseIntsance.get().finish();
				}
			}
		}
		Log.d(logTag, "cacheModified() : END ");
		return mResponse;
	}

	/**
	 * Acts on messages from mHandler that have what 2, with arg1 choosing the action. Codes posted
	 * from this class: -190 and -191 show and hide login progress, -168 and -170 show the
	 * no-network banner, -171 means the network is back, -192 is airplane mode, -163 is leaving a
	 * conversation, -193 loads feeds, -194, -195 and -196 drive the socket banner, -206 rebuilds
	 * the menu, 15 means the server is down, and 495 plays audio.
	 */
	@Override
	public void handleUI(Message msg) {
		Log.d(logTag, "handleUI");
		if (msg.what != 2) {
			return;
		}
		// The "IMPLICIT_LOGGING" progress dialog is shown only while the current screen is alive.
		if (msg.arg1 == -190) {
			if (UiUtility.isActivityAlive(baseIntsance.get())) {
				ProgressDialogHandler.show(baseIntsance.get(), getString(R.string.please_wait_txt), false, false, "IMPLICIT_LOGGING");
			}
		} else if (msg.arg1 == -191) {
			// progressDialog_new takes priority; the tagged IMPLICIT_LOGGING dialog is closed only
			// when there is no progressDialog_new.
			if (progressDialog_new != null && UiUtility.isActivityAlive(baseIntsance.get())) {
				progressDialog_new.dismiss();
			} else if (UiUtility.isActivityAlive(baseIntsance.get()) && getSupportFragmentManager() != null) {
				ProgressDialogHandler.dismiss(baseIntsance.get(), "IMPLICIT_LOGGING");
			}
		} else if (msg.arg1 == -168) {
			// The banner gets the no-network text. handleNoNetworkMessage builds it only if none
			// is showing.
			handleNoNetworkMessage(getString(R.string.no_network_connection));
		} else if (msg.arg1 == -192) {
			handleAirplaneModeMessage(getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
		} else if (msg.arg1 == -171) {
			// Network back: this acts only when the banner is visible. It removes the banner and
			// refreshes the screen. App type 6 then requests conversations again, the unread-only
			// list when messenger_filter equals str_unread_only, marking inboxRequestResponse as
			// 1.
			if (noNetworkLayout != null && noNetworkLayout.getVisibility() == View.VISIBLE) {
				hideNoNetworkLayout();
				refreshView();
				if (EngageApp.getAppType() == 6) {
					if (PulsePreferencesUtility.INSTANCE.get(baseIntsance.get())
							.getString("messenger_filter", getString(R.string.all))
							.equalsIgnoreCase(getString(R.string.str_unread_only))) {
						RequestUtility.sendOCGetUnreadConversationsRequest(baseIntsance.get(), 0, baseIntsance.get(), "0", false, getIHttpTransactionListener());
						Cache.inboxRequestResponse = 1;
					} else {
						RequestUtility.sendOCGetConversationsRequest(baseIntsance.get(), 0, baseIntsance.get(), "0", getIHttpTransactionListener());
					}
				}
			}
		} else if (msg.arg1 == -170) {
			// Network lost: the view is marked stale and the banner is shown with empty text.
			isViewStale = true;
			handleNoNetworkMessage("");
		} else if (msg.arg1 == -163) {
			// The message's data bytes become the dialog text. The dialog cannot be cancelled, so
			// only OK closes it, and OK deletes the conversation through handleLeaveConversation.
			EngageMMessage lastMessage = (EngageMMessage) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
			builder.setMessage(new String(lastMessage.data));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					handleLeaveConversation(lastMessage);
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		} else if (msg.arg1 == -193) {
			// Feeds load on the current screen, which may be a different instance from the one
			// that posted the message.
			if (baseIntsance.get() != null) {
				baseIntsance.get().loadFeeds();
			}
		} else if (msg.arg1 == -195) {
			if (noNetworkLayout != null) {
				hideNoNetworkLayout();
			}
		} else if (msg.arg1 == -196) {
			if (noNetworkLayout != null) {
				hideNoNetworkLayout();
			}
			// Only an obj equal to the Integer 2, as sent by handleSocketConnectionMessage for app
			// types other than 6, calls socketConnected. The delayed hide from a green banner
			// carries no obj.
			Object param = msg.obj;
			if (param != null && param.equals(2)) {
				socketConnected();
			}
		} else if (msg.arg1 == -194) {
			// The obj map holds "status" and "msgTobeShown". Status 3 while offline changes
			// nothing.
			HashMap mapper1 = (HashMap) msg.obj;
			int status = (Integer) mapper1.get("status");
			String msgToShow = (String) mapper1.get("msgTobeShown");
			View layout1 = getLayoutInflater().inflate(R.layout.no_network_layout, null);
			String activityName = baseIntsance.get().getClass().getSimpleName();
			if (status == 3 && !Utility.isNetworkAvailable(baseIntsance.get())) {
				return;
			}
			// A banner is added only when none is showing, and never on the four contact-import
			// screens or SelectColleaguesScreen.
			if (noNetworkLayout == null) {
				noNetworkLayout = (LinearLayout) layout1.findViewById(R.id.toast_layout_root);
				noNetworkLayout.setTag(1400);
				Log.v("MSG_SOCKET_CONNECTION ", "Layout id is4" + noNetworkLayout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (!(activityName.equals(MASelectGoogleColleaguesListScreen.class.getSimpleName())
						|| activityName.equals(MASelectAddressbookColleaguesListScreen.class.getSimpleName())
						|| activityName.equals(MASelectLinkedinColleaguesListScreen.class.getSimpleName())
						|| activityName.equals(MASelectDomainColleaguesListScreen.class.getSimpleName())
						|| activityName.equals(SelectColleaguesScreen.class.getSimpleName()))) {
					addContentView(noNetworkLayout, params);
					// On the invite and LinkedIn screens the banner cannot be clicked and keeps
					// the layout's own look.
					if (activityName.equals(MAAddInviteColleagueScreen.class.getSimpleName()) || activityName.equals(LinkedinWebView.class.getSimpleName()) || activityName.equals(SelectColleaguesScreen.class.getSimpleName())) {
						noNetworkLayout.setClickable(false);
					} else {
						noNetworkLayout.setClickable(true);
						noNetworkLayout.setOnClickListener(null);
						TextView label = (TextView) noNetworkLayout.findViewById(R.id.textView);
						label.setText(msgToShow);
						noNetworkLayout.findViewById(R.id.progressView).setVisibility(View.GONE);
						// Status 1 shows a green banner that removes itself after 4,000 ms through
						// arg1 -196. Status 2 shows a light red banner with the progress view
						// visible. Any other status shows a red banner; tapping it restarts the
						// push listener with the session values held in Engage.
						if (status == 1) {
							noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.green));
							Message msgToSend = mHandler.obtainMessage(2, -196, -196);
							mHandler.sendMessageDelayed(msgToSend, 4000L);
						} else if (status == 2) {
							noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.light_red));
							noNetworkLayout.findViewById(R.id.progressView).setVisibility(View.VISIBLE);
						} else {
							noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.red));
							Log.w(logTag, "MSG_SOCKET_CONNECTION::" + status);
							noNetworkLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.w(getLogTag(), "MSG_SOCKET_CONNECTION::onclick ");
									if (PushService.getPushService() != null) {
										PushService.getPushService().cleanupPush();
										PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
									}
								}
							});
						}
					}
				}
			}
		} else if (msg.arg1 == -162) {
			// The push connection error toast ends with the status text carried in obj.
			String status = (String) msg.obj;
			Utility.showHeaderToast(getApplicationContext(), getString(R.string.push_connection_err) + status, Toast.LENGTH_LONG);
		} else if (msg.arg1 == -206) {
			updateMenuDrawer(false);
		} else if (msg.arg1 == 15) {
			String exceptionMsg = getResources().getString(R.string.str_server_temp_down);
			// The error dialog is created once per screen and reused for later server-down
			// messages.
			if (errorDialog == null) {
				errorDialog = new CustomErrorDialog(baseIntsance.get());
			}
			errorDialog.showDialog(exceptionMsg, true);
		} else if (msg.arg1 == 495) {
			HashMap mapper1 = (HashMap) msg.obj;
			// Audio plays only when voice_url is a non-empty string. The title is passed as the
			// name, and the service is started as a foreground service.
			if (mapper1 != null && mapper1.get("voice_url") != null && !((String) mapper1.get("voice_url")).isEmpty()) {
				Intent serviceIntent = new Intent(baseIntsance.get(), AudioExoService.class);
				serviceIntent.putExtra("url", (String) mapper1.get("voice_url"));
				serviceIntent.putExtra("name", (String) mapper1.get("title"));
				ContextCompat.startForegroundService(baseIntsance.get(), serviceIntent);
			}
		}
	}

	/**
	 * Releases the player, closes a visible terms dialog, resets SlideMenuAdapter.selParentID to
	 * "-1", and unregisters this screen from PushService's state callbacks, which onStart
	 * registered.
	 */
	@Override
	protected void onDestroy() {
		Log.d(logTag, "onDestroy() :: BEGIN ");
		super.onDestroy();
		Log.d(logTag, "onDestroy() :: END ");
		if (releasePlayer != null) {
			releasePlayer.cleanUpPlayer();
			releasePlayer.cleanUpURL();
		}
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("TOSFragment");
		if (fragment != null && fragment.isVisible()) {
			((TermAndServiceDialog) fragment).dismiss();
		}
		SlideMenuAdapter.selParentID = "-1";
		PushService.unregisterServiceStateCallback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The last-seen toast is posted to the handler instead of being shown inline, so it runs
		// after onResume returns.
		mHandler.post(NotificationToast.INSTANCE::showLastSeenToaster);
		selectedModel = getParent() != null ? getParent().getClass() : getClass();
		// onPause registers this screen for push queue sizes and this line clears it, so
		// queue-size callbacks reach a screen only while it is paused.
		unRegisterPushQCountNotifier();
		if (bottomMenuAdapter != null) {
			boolean isIndexReset = false;
			// Finds the bottom-menu entry that matches this screen. A child entry whose action
			// class is this screen keeps its entry selected, with selIndex set to that position,
			// and clears the drawer selection. A matching top-level entry records selectedModel
			// and its name and then resets selIndex to -1.
			if (BottomMenuAdapter.selIndex > -1) {
				try {
					int index = -1;
					boolean isMatched = false;
					search:
					for (BaseGridModel model : bottomMenuAdapter.models) {
						index++;
						Class parentClass = getParent() != null ? getParent().getClass() : getClass();
						for (BaseGridModel child : model.childGridModels) {
							// The two landing-page reader screens are matched as
							// CompanyInfoActivity.
							if (parentClass == NewReaderPostDetailActivityAsLandingPage.class
									|| parentClass == CompanyNewsScreenAsLandingPage.class) {
								parentClass = CompanyInfoActivity.class;
							}
							if (child.actionClass == parentClass) {
								BottomMenuAdapter.selIndex = index;
								MenuDrawer.setSelectedIndex(-1);
								isMatched = true;
								break search;
							}
						}
						// On ProjectDetailsView the loop stops as soon as the entry already
						// selected has this class as its action class, which keeps selIndex as it
						// is.
						if (this instanceof ProjectDetailsView
								&& bottomMenuAdapter.models.get(BottomMenuAdapter.selIndex).actionClass == getClass()) {
							isMatched = true;
							break;
						}
						// Evaluated as (the reader landing page and its extras lack projectID) or
						// the company-news landing page.
						if (parentClass == NewReaderPostDetailActivityAsLandingPage.class && getIntent() != null
								&& getIntent().getExtras() != null && getIntent().getExtras().getString("projectID") == null
								|| parentClass == CompanyNewsScreenAsLandingPage.class) {
							parentClass = CompanyInfoActivity.class;
						}
						if (model.actionClass == parentClass) {
							selectedModel = model.actionClass;
							selectedModelName = model.displayName;
							isIndexReset = true;
							isMatched = true;
							break;
						}
					}
					// no menu matched the current screen and a slide menu item is selected
					if (!isMatched && MenuDrawer.getSelectedIndex() != -1) {
						isIndexReset = true;
					}
				} catch (Exception ignored) {
				}
			}
			// selIndex is reset when a top-level entry matched, or when nothing matched while a
			// drawer item is selected. An exception while matching leaves it unchanged.
			if (isIndexReset) {
				BottomMenuAdapter.selIndex = -1;
			}
			bottomMenuAdapter.notifyDataSetChanged();
		}

		// Passcode checks run only once the push service is up and the user is logged in.
		if (PushService.isRunning) {
			SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
			SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());

			boolean isPasscodeLock = preferences.getBoolean("passcode_lock", false);
			boolean isLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);
			String passcode = Constants.NEVER;
			if (isPasscodeLock) {
				passcode = pulsePreferences.getString("pin_value", passcode);
				if (passcode.equalsIgnoreCase(Constants.NEVER)) {
					passcode = Constants.ALWAYS;
				}
			}
			boolean isPasscodeScreenShown = pulsePreferences.getBoolean("isPasscodeScreenShown", false);
			boolean isEnterPinShown = pulsePreferences.getBoolean("ENTER_PIN_SHOWN", true);
			Log.d(logTag, "onResume() : isPasscodeScreenShown ---------------------------- " + isPasscodeScreenShown);
			if (!isLoggedOut) {
				// An expired passcode opens PasscodeScreen once. The isPasscodeScreenShown flag is
				// committed first, so later resumes skip it until onPause clears the flag on
				// minimizing. Request code 200 is handled in onActivityResult.
				if (isPasscodeLock && !isPasscodeScreenShown && !(baseIntsance.get() instanceof Engage) && isPasscodeExpired(passcode)) {
					SharedPreferences.Editor editor = pulsePreferences.edit();
					editor.putBoolean("isPasscodeScreenShown", true);
					editor.commit();
					isActivityPerformed = true;
					Intent intent = new Intent(baseIntsance.get(), PasscodeScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, 200);
					Cache.isPasscodeScreenShown = true;
				} else if ((isMinimaized() || !isEnterPinShown) && !(baseIntsance.get() instanceof Engage)
						&& !Engage.isFirstTimeLogin && EngageApp.getAppType() != 6
						&& pulsePreferences.getBoolean("pin_required", false)
						&& preferences.getString("passcode_lock_string", "").trim().isEmpty()) {
					// A pin is required but none is set yet: SetPasscodeScreen opens when
					// minimized or when ENTER_PIN_SHOWN is false, except on Engage, on first login
					// and for app type 6. ENTER_PIN_SHOWN is set so it opens only once.
					Intent intent = new Intent(baseIntsance.get(), SetPasscodeScreen.class);
					isActivityPerformed = true;
					SharedPreferences.Editor editor = pulsePreferences.edit();
					editor.putBoolean("ENTER_PIN_SHOWN", true);
					editor.commit();
					startActivityForResult(intent, 200);
				}
			}
		}
		// Removes the bottom player view if the audio service no longer has a player.
		cleanPlayerBottom();
	}

	@Override
	protected void onStop() {
		Log.d(logTag, "onStop() Start");
		super.onStop();
		// The banner is hidden through message -195, not directly.
		hideNoNetworkMsgView();

		Intent thisIntent = getIntent();
		Log.d(logTag, "onStop() thisIntent " + thisIntent);
		SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		Log.d(logTag, "onStop() isMinimaized " + pulsePreferences.getBoolean("isMinimized", false));
		boolean isPasscodeShown = pulsePreferences.getBoolean("isPasscodeScreenShown", false);
		Log.d(logTag, "onStop() isPasscodeScreenShown " + isPasscodeShown);
		// Minimized, app type other than 6: state is stored at most once per minimize.
		// storeAppState and restoreAppState are paired preference flags: this path sets
		// restoreAppState false and storeAppState true, and restoreAndRefresh sets them the other
		// way round on return.
		if (pulsePreferences.getBoolean("isMinimized", false) && EngageApp.getAppType() != 6) {
			pulsePreferences.getBoolean("last_logged_in", true);
			SharedPreferences.Editor editor = pulsePreferences.edit();
			boolean isStoreAppState = pulsePreferences.getBoolean("storeAppState", false);
			Log.d(logTag, "onStop() isStoreAppState " + isStoreAppState);
			if (!isStoreAppState) {
				boolean isPasscodeScreenShown = false;
				// When the screen has an intent and the passcode screen flag is set, storing is
				// skipped.
				if (thisIntent != null) {
					String intentClsName = thisIntent.getClass().getSimpleName();
					if (intentClsName.equalsIgnoreCase(ColleagueProfileView.class.getSimpleName())
							|| intentClsName.equalsIgnoreCase(ProjectDetailsView.class.getSimpleName())
							|| isPasscodeShown) {
						isPasscodeScreenShown = true;
					}
				}
				if (!isPasscodeScreenShown) {
					editor.putBoolean("restoreAppState", false);
					editor.putBoolean("storeAppState", true);
					editor.commit();
					storeAppState();
				}
			}

			// App type 7 cancels the notification polling alarm that restoreAppState set.
			if (EngageApp.getAppType() == 7) {
				TimeUtility.cancelAlarmForNotificationPolling(baseIntsance.get());
			}
		}
		// App type 6 stores its data on DbSaveThread instead.
		if (pulsePreferences.getBoolean("isMinimized", false) && EngageApp.getAppType() == 6) {
			pulsePreferences.getBoolean("last_logged_in", true);
			new DbSaveThread(this).start();
		}
		SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
		// App type 6 tells the Facebook SDK the app was deactivated and flushes the event logger,
		// when can_send_fb_event allows it.
		if (isMinimaized() && EngageApp.getAppType() == 6 && preferences.getBoolean("can_send_fb_event", true)) {
			Log.d(logTag, "onStop()  : sending deactivate to FB..." + baseIntsance.get().getClass().getSimpleName());
			AppEventsLogger.deactivateApp(baseIntsance.get(), getString(R.string.applicationId));
			getLogger(baseIntsance.get()).flush();
		}
		// Any logout retry scheduled by handleLogoutFailure is cancelled when the screen stops.
		cancelLogoutTask();
		Log.d(logTag, "onStop() End");
	}

	/**
	 * Lists of ten or more become a new list of their first ten elements, and shorter lists are
	 * returned as they are. For example, 25 feeds give a copy of elements 0 to 9, and 7 feeds give
	 * back the same list.
	 */
	private ArrayList limitToTen(ArrayList list) {
		return list.size() >= 10 ? new ArrayList<>(list.subList(0, 10)) : list;
	}

	/**
	 * Wires the slide menu: an adapter over modelList, item clicks, a redraw of the drawer on
	 * every scroll, and the current screen as the drawer-state listener.
	 */
	private void setupSlideMenu(ListView mMenuListView, View mMenuView, ArrayList<BaseGridModel> modelList) {
		mMenuView.setBackgroundColor(getResources().getColor(R.color.sliding_menu_list_item_bg_default));

		slideMenuAdapter = new SlideMenuAdapter(baseIntsance.get(), modelList, mMenuDrawer);

		mMenuListView.setAdapter(slideMenuAdapter);
		mMenuListView.setOnItemClickListener(new MenuItemClickListener(baseIntsance.get(), mMenuDrawer));
		mMenuListView.setVisibility(View.VISIBLE);
		mMenuDrawer.setMenuView(mMenuView);
		mMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				mMenuDrawer.invalidate();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		mMenuDrawer.setOnDrawerStateChangeListener(baseIntsance.get());
	}

	/**
	 * Gives nested threads and listeners the shared log tag.
	 */
	static String getLogTag() {
		return logTag;
	}

	/**
	 * Same as limitToTen with a cap of twenty: 20 or more give a new list of the first 20.
	 */
	private ArrayList limitToTwenty(ArrayList list) {
		return list.size() >= 20 ? new ArrayList<>(list.subList(0, 20)) : list;
	}

	/**
	 * NEVER resets the stored TIME_STAMP to 0 and never expires. ALWAYS means 0 hours, and any
	 * other value must parse as a whole number of hours or the parse throws. Expired means there
	 * is no stored timestamp, a limit of 0, or at least the limit in whole hours elapsed. With a
	 * 1-hour limit, exactly 60 minutes is not expired, because minutes must exceed 60, while 61
	 * minutes is.
	 */
	private boolean isPasscodeExpired(String passcode) {
		SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		if (passcode.equalsIgnoreCase(Constants.NEVER)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(Constants.TIME_STAMP, 0L);
			editor.commit();
			return false;
		}
		int hoursToExpire = Integer.parseInt((passcode.equalsIgnoreCase(Constants.ALWAYS) ? "0" : passcode).trim());

		try {
			long timeStamp = sharedPreferences.getLong(Constants.TIME_STAMP, 0L);
			if (timeStamp == 0L || hoursToExpire == 0) {
				return true;
			}
			long timeDifference = System.currentTimeMillis() - timeStamp;
			long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDifference);
			Log.d("seconds", "" + seconds);
			if (seconds > 60L) {
				long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference);
				Log.d("minutes", "" + minutes);
				if (minutes > 60L) {
					long hours = TimeUnit.MILLISECONDS.toHours(timeDifference);
					Log.e("hours", "" + hours);
					if (hours >= hoursToExpire) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			// A failure while reading or comparing the timestamp counts as expired.
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Only when isAppKilledState is 0. Restores the configuration saved in preferences into the
	 * caches, forcing the email profile subfield off on the Watson build.
	 */
	private void restoreConfigSetting() {
		Log.d("BaseActivity", "callRestoreConfigSetting: isAppKilledState " + Cache.isAppKilledState);
		if (Cache.isAppKilledState != 0) {
			return;
		}
		ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
		try {
			ConfigurationPreferencesManager.getInstance().restoreSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Force hide Email profile subfield field in watson app
		if (baseIntsance.get() != null && getResources().getBoolean(R.bool.isWatson)) {
			Engage.emailProfileSubfieldEnabled = false;
		}

		PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		ConfigurationCache.restoreConfigurationSetting(baseIntsance.get());
	}

	/** For RestoreStateThread (under another name: subclasses have private restoreRecentModels of their own). */
	final void restoreRecentLists() {
		restoreRecentModels();
	}

	/**
	 * Loads the recent lists, media, trackers, notes, direct messages, feeds, posts, library and
	 * learning models from the room store in a fixed order. The first exception stops the rest.
	 * After the media is loaded, the media gallery is flagged for a forced refresh.
	 */
	private void restoreRecentModels() {
		try {
			MARecentDatabase.Companion.restoreRecentModel(getBaseInstance().get(), EngageUser.class.getSimpleName());
			Log.d("BaseActivity", "restoreRecentModel EngageUser ");
			MARecentDatabase.Companion.restoreRecentModel(getBaseInstance().get(), Project.class.getSimpleName());
			Log.d("BaseActivity", "restoreRecentModel Project ");
			MARecentDatabase.Companion.restoreRecentModel(getBaseInstance().get(), MediaGalleryItem.class.getSimpleName());
			Log.d("BaseActivity", "restoreRecentModel MediaGalleryItem ");
			MARecentDatabase.Companion.restoreMediaModel(getBaseInstance().get());
			Log.d("BaseActivity", "restoreMediaModel");
			MARecentDatabase.Companion.restoreTrackerModel(getBaseInstance().get());
			Log.d("BaseActivity", "restoreTrackerModel");
			MARecentDatabase.Companion.restoreNoteModel(getBaseInstance().get());
			Log.d("BaseActivity", "restoreNoteModel");
			MARecentDatabase.Companion.restoreDirectMessage(getBaseInstance().get());
			Log.d("BaseActivity", "restoreDirectMessage ");
			MARecentDatabase.Companion.restoreFeed(getBaseInstance().get());
			Log.d("BaseActivity", "restoreFeed ");
			Utility.restoreRootWiki(getBaseInstance().get());
			MARecentDatabase.Companion.restorePost(getBaseInstance().get());
			Log.d("BaseActivity", "restorePost ");
			MARecentDatabase.Companion.restoreLibraryModel(getBaseInstance().get());
			Log.d("BaseActivity", "restoreLibraryModel ");
			MARecentDatabase.Companion.restoreLearnSectionModel(getBaseInstance().get());
			Log.d("BaseActivity", "restoreLearnSectionModel ");
			MARecentDatabase.Companion.restoreCourseCategoryModel(getBaseInstance().get());
			Log.d("BaseActivity", "restoreCourseCategoryModel");
			Cache.mediaGalleryForceRefresh = true;

			Log.d("BaseActivity", "restoreRecentModel Recent search hint ");
			// Recent search hints are stored under the simple name of String.
			MARecentDatabase.Companion.restoreRecentModel(getBaseInstance().get(), String.class.getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the in-memory lists to the room store, which restoreRecentModels reads back. Direct
	 * messages, post feeds and posts are deleted before being written, so a list that is empty now
	 * leaves nothing behind. Most lists are capped at 20 or 10 entries. Any Throwable stops the
	 * rest and is printed.
	 */
	private void storeRecentModels() {
		try {
			Context ctx = getBaseInstance().get();

			Log.d("BaseActivity", "StoreRecentModel EngageUser ");
			MARecentDatabase.Companion.storeRecentModel(RecentCache.INSTANCE.getRecentlyAccessedPeople(), EngageUser.class.getSimpleName(), ctx);

			Log.d("BaseActivity", "StoreRecentModel Project ");
			MARecentDatabase.Companion.storeRecentModel(RecentCache.INSTANCE.getRecentlyAccessedTeam(), Project.class.getSimpleName(), ctx);

			Log.d("BaseActivity", "StoreRecentModel MediaGalleryItem ");
			MARecentDatabase.Companion.storeRecentModel(RecentCache.INSTANCE.getRecentlyAccessedMedia(), MediaGalleryItem.class.getSimpleName(), ctx);

			Log.d("BaseActivity", "StoreMediaModel" + Cache.mainMediaGalleryItems.size());
			MARecentDatabase.Companion.storeMediaModel(Cache.mainMediaGalleryItems, ctx);
			Log.d("BaseActivity", "StoreTrackerModel");
			MARecentDatabase.Companion.storeTrackerModel(Cache.allTrackerList, ctx);

			Log.d("BaseActivity", "StoreNoteModel master size ::" + Cache.masterNotes.size());
			if (!Cache.allNotes.isEmpty())
				MARecentDatabase.Companion.storeNoteModel(Cache.allNotes, "ALL", ctx);
			if (!Cache.myNotes.isEmpty())
				MARecentDatabase.Companion.storeNoteModel(Cache.myNotes, "MY", ctx);
			if (!Cache.pinnedNotes.isEmpty())
				MARecentDatabase.Companion.storeNoteModel(Cache.pinnedNotes, "PINNED", ctx);

			// Each direct-message category is written, capped at 20, only when it has entries.
			MARecentDatabase.Companion.deleteDirectMessage(ctx);

			if (!FeedsCache.unreadDirectMessagesList.isEmpty())
				MARecentDatabase.Companion.storeDirectMessage(limitToTwenty(FeedsCache.unreadDirectMessagesList), "DM_UNREAD", ctx);

			if (!FeedsCache.directMessagesList.isEmpty())
				MARecentDatabase.Companion.storeDirectMessage(limitToTwenty(FeedsCache.directMessagesList), "DM_INBOX", ctx);

			if (!FeedsCache.pinnedDirectMessagesList.isEmpty())
				MARecentDatabase.Companion.storeDirectMessage(limitToTwenty(FeedsCache.pinnedDirectMessagesList), "DM_PINNED", ctx);

			if (!FeedsCache.draftDirectMessagesList.isEmpty())
				MARecentDatabase.Companion.storeDirectMessage(limitToTwenty(FeedsCache.draftDirectMessagesList), "DM_DRAFT", ctx);

			if (!FeedsCache.approvalsDirectMessagesList.isEmpty())
				MARecentDatabase.Companion.storeDirectMessage(limitToTwenty(FeedsCache.approvalsDirectMessagesList), "DM_ACTION_ITEM", ctx);

			if (!FeedsCache.archivedDirectMessagesList.isEmpty())
				MARecentDatabase.Companion.storeDirectMessage(limitToTwenty(FeedsCache.archivedDirectMessagesList), "DM_ARCHIVED", ctx);

			MARecentDatabase.Companion.deletePostFeed(ctx);
			if (!FeedsCache.postAll.isEmpty()) {
				MARecentDatabase.Companion.storeFeed(limitToTwenty(FeedsCache.postAll), "POST_ALL_FEED", ctx);
			}
			if (!FeedsCache.postAnnouncement.isEmpty()) {
				MARecentDatabase.Companion.storeFeed(limitToTwenty(FeedsCache.postAnnouncement), "ANNOUNCEMENT_POST_FEED", ctx);
			}
			if (!FeedsCache.postMustRead.isEmpty()) {
				MARecentDatabase.Companion.storeFeed(limitToTwenty(FeedsCache.postMustRead), "MUST_READ_POST_FEED", ctx);
			}
			if (!FeedsCache.postPinned.isEmpty()) {
				MARecentDatabase.Companion.storeFeed(limitToTwenty(FeedsCache.postPinned), "PINNED_POST_FEED", ctx);
			}
			// Greetings, hashtag, recognition and question feeds are capped at ten entries each.
			if (!FeedsCache.allGreetring.isEmpty()) {
				ArrayList list = limitToTen(FeedsCache.allGreetring);
				MARecentDatabase.Companion.storeFeed(list, "GREETINGS_FEED", ctx);
			}

			if (!FeedsCache.hashTagsFeeds.isEmpty()) {
				ArrayList list = limitToTen(FeedsCache.hashTagsFeeds);
				MARecentDatabase.Companion.storeFeed(list, "HASHTAG_FEED", ctx);
			}

			if (!FeedsCache.recognitionFeedList.isEmpty()) {
				ArrayList list = limitToTen(FeedsCache.recognitionFeedList);
				MARecentDatabase.Companion.storeFeed(list, "RECOGNITION_FEED", ctx);
			}

			if (!FeedsCache.allQuestions.isEmpty()) {
				ArrayList list = limitToTen(FeedsCache.allQuestions);
				MARecentDatabase.Companion.storeFeed(list, "QUESTION_ALL_FEED", ctx);
			}
			if (!FeedsCache.answeredQuestions.isEmpty()) {
				ArrayList list = limitToTen(FeedsCache.answeredQuestions);
				MARecentDatabase.Companion.storeFeed(list, "QUESTION_ANSWERED_FEED", ctx);
			}
			if (!FeedsCache.unansweredQuestions.isEmpty()) {
				ArrayList list = limitToTen(FeedsCache.unansweredQuestions);
				MARecentDatabase.Companion.storeFeed(list, "QUESTION_UNRESPONDED_FEED", ctx);
			}
			if (!FeedsCache.pinnedQuestions.isEmpty()) {
				ArrayList list = limitToTen(FeedsCache.pinnedQuestions);
				MARecentDatabase.Companion.storeFeed(list, "QUESTION_PINNED_FEED", ctx);
			}

			MARecentDatabase.Companion.deletePost(getBaseInstance().get());
			if (!Cache.draftPost.isEmpty()) {
				MARecentDatabase.Companion.storePost(limitToTen(Cache.draftPost), "DRAFT_POST", getBaseInstance().get());
			}
			if (!Cache.schedulePost.isEmpty()) {
				MARecentDatabase.Companion.storePost(limitToTen(Cache.schedulePost), "SCHEDULE_POST", getBaseInstance().get());
			}
			PostPageBaseModel model = Cache.masterPostList.get(Constants.RECENT_WIKI_ID);
			if (model != null && !model.posts.isEmpty()) {
				MARecentDatabase.Companion.storePost(limitToTwenty(model.posts), Constants.RECENT_WIKI_ID, getBaseInstance().get());
			}
			PostPageBaseModel myWikiList = Cache.masterPostList.get(Constants.MY_WIKIS_ID);
			if (myWikiList != null && !myWikiList.posts.isEmpty()) {
				MARecentDatabase.Companion.storePost(limitToTwenty(myWikiList.posts), Constants.MY_WIKIS_ID, getBaseInstance().get());
			}
			PostPageBaseModel allWikiList = Cache.masterPostList.get(Constants.ALL_WIKIS_ID);
			if (allWikiList != null && !allWikiList.posts.isEmpty()) {
				// The all-wikis list is stored without a cap.
				MARecentDatabase.Companion.storePost(allWikiList.posts, Constants.ALL_WIKIS_ID, getBaseInstance().get());
			}
			PostPageBaseModel draftWikiList = Cache.masterPostList.get(Constants.DRAFT_WIKIS_ID);
			if (draftWikiList != null && !draftWikiList.posts.isEmpty()) {
				MARecentDatabase.Companion.storePost(limitToTwenty(draftWikiList.posts), Constants.DRAFT_WIKIS_ID, getBaseInstance().get());
			}
			PostPageBaseModel pinnedWikiList = Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
			if (pinnedWikiList != null && !pinnedWikiList.posts.isEmpty()) {
				MARecentDatabase.Companion.storePost(limitToTwenty(pinnedWikiList.posts), Constants.PINNED_WIKI_ID, getBaseInstance().get());
			}
			// Learning sections, course categories, users and conversations are written in full
			// after the posts.
			MARecentDatabase.Companion.storeLearnSectionModel(Cache.myLearningList, ctx);
			MARecentDatabase.Companion.storeCourseCategoryModel(Cache.courseCategoriesHashMap, ctx);

			MARecentDatabase.Companion.storeUserModel(MAColleaguesCache.everyone, ctx);
			MARecentDatabase.Companion.storeConversationModel(MAConversationCache.getStoreList(), ctx);

			Log.d("BaseActivity", "StoreRecentModel RecentlySearchHints ");
			MARecentDatabase.Companion.storeRecentModel(RecentCache.INSTANCE.getRecentlySearchHints(), String.class.getSimpleName(), ctx);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	public static SoftReference<BaseActivity> getBaseInstance() {
		return baseIntsance;
	}

	/**
	 * Only while the app is in the background, the push service unsubscribes over HTTP with "N".
	 */
	@Override
	public void NotifyCount() {
		if (Utility.isAppInBG(baseIntsance.get())) {
			RequestUtility.sendUnSubscribeOverHttp(PushService.getPushService(), "N");
		}
	}

	@Override
	public void UIStale(int operation) {
		Log.d(logTag, "UIStale");
	}

	@Override
	public void UIStale(int operation, Object data) {
	}

	/**
	 * The bottom audio player is not added on ProjectDetailsView.
	 */
	protected boolean canAddPlayer() {
		return !(baseIntsance.get() instanceof ProjectDetailsView);
	}

	/**
	 * Cancels the scheduled logout retry and its timer; calling it with nothing scheduled does
	 * nothing.
	 */
	public void cancelLogoutTask() {
		if (logoutTask != null) {
			Log.d("BaseActivity", "cancelLogoutTask() cancel logoutTask");
			logoutTask.cancel();
			logoutTask = null;
		}
		if (logoutTimer != null) {
			logoutTimer.purge();
			logoutTimer.cancel();
			logoutTimer = null;
		}
	}

	/**
	 * Deletes the cached users, feeds, projects, attachments, conversations and reminders on a new
	 * thread. The DB listener is notified afterwards even if a delete threw.
	 */
	protected void cleanDB() {
		new Thread() {
			@Override
			public void run() {
				Log.d(getLogTag(), "cleanDB() : BEGIN");
				SQLiteDatabase wdb = null;
				try {
					wdb = new DBManager(baseIntsance.get()).getWritableDatabase();
					UsersTable.deleteRecord(wdb);
					WatchedFeedTable.deleteFeeds(wdb, true);
					MentionFeedTable.deleteFeeds(wdb, true);
					CompanyNewsFeedTable.deleteFeeds(wdb, true);
					ProjectsTable.deleteProjects(wdb);
					DownloadedAttachmentTable.deleteAttachments(wdb);
					MAConversationTable.deleteRecord(wdb);
					PrimaryFeedTable.deleteFeeds(wdb, true);
					SecondaryFeedTable.deleteFeeds(wdb, true);
					ReminderWidgetTable.deleteReminderNotifications(wdb);
					UnreadFeedTable.deleteFeeds(wdb, true);
					MyFeedTable.deleteFeeds(wdb, true);
					wdb.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (wdb != null && wdb.isOpen()) {
						wdb.close();
					}
				}
				Log.d(getLogTag(), "cleanDB()  backgroundDBProcessNotifier3  " + backgroundDBProcessNotifier);
				if (backgroundDBProcessNotifier != null) {
					backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
					unRegisterBackgroundDBProcess();
				}
				Log.d(getLogTag(), "cleanDB() : END");
			}
		}.start();
	}

	/**
	 * Only when the audio service has no player: the player view collapses with the system's long
	 * animation time and is then removed.
	 */
	public void cleanPlayerBottom() {
		if (AudioExoService.Companion.getPlayer() == null) {
			View playerView = findViewById(R.id.exoPlayer);
			if (playerView != null) {
				RelativeLayout audioControlsParent = (RelativeLayout) playerView.getParent();
				if (audioControlsParent != null) {
					Animation a1 = new ExpandCollapseAnimation(playerView,
							getResources().getInteger(android.R.integer.config_longAnimTime), ExpandCollapseAnimation.COLLAPSE, baseIntsance.get());
					a1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							audioControlsParent.removeView(playerView);
							// On a ProjectDetailsView parent, the compose button's bottom margin
							// drops back to 10 dp once the player is gone.
							if (baseIntsance.get().getParent() != null && baseIntsance.get().getParent() instanceof ProjectDetailsView) {
								((RelativeLayout.LayoutParams) baseIntsance.get().getParent().findViewById(R.id.compose_btn).getLayoutParams()).bottomMargin = UiUtility.dpToPx(baseIntsance.get(), 10.0F);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					playerView.startAnimation(a1);
				}
			}
		}
	}

	/**
	 * Only with an active session: queued transactions, caches and document caches are cleared,
	 * device_wiped_out is committed, push stops, and the login screen opens.
	 */
	public void clearDataOnDeviceWipeOutPending() {
		if (Engage.sessionId != null) {
			Log.d(logTag, "clearDataOnDeviceWipeOutPending() : BEGIN");
			TransactionQManager.getInstance().clearAllTransactions();

			SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
			editor.putBoolean("device_wiped_out", true);
			editor.commit();
			Cache.imageProcessor.clear();
			Cache.clear();
			TaskCache.clear();
			DocsCache.getInstance().clearAll();

			if (PushService.getPushService() != null) {
				PushService.getPushService().stopPushListener();
			}
			showLoginScreenUI();
		}
		Log.d(logTag, "clearDataOnDeviceWipeOutPending() : END");
	}

	/**
	 * Closes both progress dialogs: the screen's own dialog when the screen is alive, and the
	 * tagged IMPLICIT_LOGGING dialog.
	 */
	public void dismissProgressDialog() {
		if (progressDialog_new != null && UiUtility.isActivityAlive(baseIntsance.get())) {
			progressDialog_new.dismiss();
		}
		if (getSupportFragmentManager() != null) {
			ProgressDialogHandler.dismiss(baseIntsance.get(), "IMPLICIT_LOGGING");
		}
	}

	/**
	 * Leaves the app while keeping the session: last_logged_in is set to false, meaning still
	 * logged in. isActivityPerformed keeps onPause from marking the app minimized, and
	 * auto-refresh stops before finish.
	 */
	public void exitApp() {
		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
		Log.d("DashBoardView", "exitApp() - setting LOGGEDOUT false");
		editor.putBoolean("last_logged_in", false);
		editor.commit();
		isActivityPerformed = true;
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		stopAutoRefreshThread();
		Cache.refreshFeedsRequestNotSent = false;
		Cache.refreshUnreadFeedsRequestNotSent = false;
		finish();
	}

	/**
	 * Responses for requests sent from this class go to the shared Cache.responseHandler unless a
	 * subclass overrides this.
	 */
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/**
	 * Created on first use with the given context and reused afterwards.
	 */
	public AppEventsLogger getLogger(Context context) {
		if (appEventsLogger == null) {
			appEventsLogger = AppEventsLogger.newLogger(context);
		}
		return appEventsLogger;
	}

	/**
	 * All resource lookups, including those made before super.onCreate, go through the
	 * application's local resource object.
	 */
	@Override
	public Resources getResources() {
		return EngageApp.baseAppIntsance.get().getLocalResObject();
	}

	/**
	 * Only IM messages of subtypes 5 and 12 start the leave-conversation flow.
	 */
	@Override
	public void gotIM(EngageMMessage message) {
		if (message.subType == 5 || message.subType == 12) {
			handleLeaveConversationFlow(message);
		}
	}

	@Override
	public void gotOKTAResponse(String okta_url, String my_collegues_url) {
		// Only a URL containing "Error" shows the dialog. Updating opens the sign-on web view for
		// the domain with the SAML and OKTA extras and from set to 3. Continuing just closes the
		// dialog.
		if (okta_url.contains("Error")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(), R.style.AppCompatAlertDialogStyle);
			builder.setTitle(R.string.str_zenith_okta_pwd_change);
			builder.setMessage(getString(R.string.str_okta_relogin_dialog_title));
			builder.setPositiveButton(getString(R.string.str_update_now), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(baseIntsance.get(), SingleSignOnWebView.class);
					intent.putExtra("url", Engage.domain + "." + Engage.url);
					intent.putExtra("isSAML", true);
					intent.putExtra("from", (byte) 3);
					intent.putExtra("OKTA", true);
					BaseActivity.this.isActivityPerformed = true;
					startActivity(intent);
				}
			});
			builder.setNegativeButton(getString(R.string.str_continue_anyways), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// The dialog's buttons are switched to mixed case after it is shown.
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
		}
	}

	/**
	 * Airplane mode shows a header toast; subclasses may override this.
	 */
	protected void handleAirplaneModeMessage(String msgToShow) {
		Utility.showHeaderToast(getApplicationContext(), msgToShow, Toast.LENGTH_LONG);
	}

	protected void handleLeaveConversation(EngageMMessage lastMessage) {
		NotificationManager notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notManager != null) {
			// The notification cancelled uses R.layout.feed_details_layout as its ID; the
			// conversation is then deleted by its model id.
			notManager.cancel(R.layout.feed_details_layout);
		}
		Utility.deleteConv(baseIntsance.get(), ((MModel) lastMessage.conv).id);
	}

	/**
	 * The leave dialog is built in handleUI through message -163, not in this callback.
	 */
	protected void handleLeaveConversationFlow(EngageMMessage lastMessage) {
		Log.d(logTag, "handleLeaveConversationFlow() BEGIN");
		Message message = mHandler.obtainMessage(2, -163, -163, lastMessage);
		mHandler.sendMessage(message);
		Log.d(logTag, "handleLeaveConversationFlow() END");
	}

	/**
	 * Schedules one logout retry after 15,000 ms. Calls made while a retry is pending do nothing.
	 */
	public void handleLogoutFailure() {
		if (logoutTask == null) {
			Log.e("BaseActivity", "handleLogoutFailure() init LogoutTask and schedule time");
			logoutTimer = new Timer();
			logoutTask = new LogoutTask();
			logoutTimer.schedule(logoutTask, 15000L);
		}
	}

	/**
	 * Adds the no-network banner below the header bar, or at the top when tabs are visible, only
	 * if none is showing, the user is logged in, and the screen is not an import screen, Engage or
	 * OCNewHomeScreen. Tapping it removes it and calls refreshView, except on invite and compose
	 * screens.
	 */
	public void handleNoNetworkMessage(String msgToShow) {
		View layout = baseIntsance.get().getLayoutInflater().inflate(R.layout.no_network_layout, null);
		String activityName = baseIntsance.get().getClass().getSimpleName();
		boolean isLoggedOut = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("last_logged_in", true);
		Log.d("BaseActivity", "handleNoNetworkMessage" + isLoggedOut);
		if (noNetworkLayout == null) {
			noNetworkLayout = (LinearLayout) layout.findViewById(R.id.toast_layout_root);
			noNetworkLayout.setTag(1400);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) getResources().getDimension(R.dimen.headerbar_height);
			if (findViewById(R.id.tabs) != null && findViewById(R.id.tabs).getVisibility() == View.VISIBLE) {
				params.topMargin = 0;
			}

			if (!(activityName.equals(MASelectGoogleColleaguesListScreen.class.getSimpleName())
					|| activityName.equals(MASelectAddressbookColleaguesListScreen.class.getSimpleName())
					|| activityName.equals(MASelectLinkedinColleaguesListScreen.class.getSimpleName())
					|| activityName.equals(MASelectDomainColleaguesListScreen.class.getSimpleName())
					|| activityName.equals(Engage.class.getSimpleName())
					|| activityName.equals("OCNewHomeScreen")) && !isLoggedOut) {
				addContentView(noNetworkLayout, params);
				Log.v("handleNoNetworkMessage ", "Layout id is 1" + noNetworkLayout + "::" + noNetworkLayoutShown);
				if (activityName.equals(MAAddInviteColleagueScreen.class.getSimpleName()) || activityName.equals(LinkedinWebView.class.getSimpleName()) || activityName.equals(SelectColleaguesScreen.class.getSimpleName()) || activityName.equals(MAComposeScreen.class.getSimpleName()) || activityName.equals("ComposeScreen")) {
					noNetworkLayout.setClickable(false);
				} else {
					noNetworkLayout.setClickable(true);
					noNetworkLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.v("handleNoNetworkMessage ", "Layout id is 2" + noNetworkLayout);
							hideNoNetworkLayout();
							BaseActivity.this.refreshView();
						}
					});
				}
			}
		}
	}

	/**
	 * Runs only for is_google_login with a stored session token and Okta URL. It checks the Okta
	 * user endpoint with the WebView's cookies. A failed call is cancelled, and a non-successful
	 * response while logged in re-authenticates on OkHttpHandler using the stored encrypted
	 * credentials. The OkHttp callbacks run off the UI thread.
	 */
	protected void handleOktaSessionLogin(SharedPreferences pulsePreferences, int passcode) {
		Log.d("BaseActivity", "handleOktaSessionLogin-- BEGIN");
		if (pulsePreferences.getBoolean("is_google_login", false)) {
			String stoken = pulsePreferences.getString("SessionToken", "");
			String okta_url = pulsePreferences.getString("OKTA_URL", "");
			if (!stoken.isEmpty() && !okta_url.isEmpty()) {
				Log.w("BaseActivity", "request for validating okta session");
				try {
					OkHttpClient client = new OkHttpClient.Builder()
							.cookieJar(new WebViewCookieHandler())
							.build();
					Request request = new Request.Builder()
							.url(okta_url + Constants.OKTA_USER_API)
							.get()
							.build();
					client.cookieJar();
					client.newCall(request).enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							call.cancel();
						}

						@Override
						public void onResponse(Call call, Response response) {
							Log.w("BaseActivity", "onResponse:"
									+ response.code() + ":Request url :" +
									okta_url + "/users/me:"
									+ passcode);
							boolean isLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);
							if (!response.isSuccessful() && !isLoggedOut) {
								AsyncTask asyncTask = new OkHttpHandler(baseIntsance.get(), baseIntsance.get());

								// JSONObject.quote adds the quotes and escapes each value, giving
								// a body of the form {"username":"…","password":"…"}.
								StringBuilder jsonStringBuilder = new StringBuilder("{");

								String username = EncryptDecryptUtility.getDecryptedValue("O_UN_KEY", BaseActivity.this.getApplicationContext());
								String password = EncryptDecryptUtility.getDecryptedValue("O_PW_KEY", BaseActivity.this.getApplicationContext());

								jsonStringBuilder.append("\"username\":");
								jsonStringBuilder.append(JSONObject.quote(username));
								jsonStringBuilder.append(",");
								jsonStringBuilder.append("\"password\":");
								jsonStringBuilder.append(JSONObject.quote(password));
								jsonStringBuilder.append("}");
								// The passcode flag is passed as the last task argument after the
								// auth URL, POST type and body.
								asyncTask.execute(okta_url + Constants.OKTA_AUTH_API, Constants.REQUEST_TYPE_POST, jsonStringBuilder.toString(), passcode);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Marks the user logged out, stops the push listener and resets its connection flags, deletes
	 * temp files, drops the session ID and push fallback flags, and opens the login screen.
	 */
	protected void handleSignOutBackEnd() {
		Log.d(logTag, "handleSingOutBackEnd() - begin");

		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
		editor.putBoolean("last_logged_in", true);
		editor.commit();

		// Stop the PushService
		if (PushService.getPushService() != null) {
			PushService.getPushService().stopPushListener();
			PushService.getPushService().resetConnectionFlags();
		}

		FileUtility.deleteTempFiles(baseIntsance.get());

		Engage.sessionId = null;
		// reset HTTP fallback flag
		Cache.isHTTPFallback = false;
		Cache.isPushSubscribedSuccessfully = false;

		showLoginScreenUI();

		Log.d(logTag, "handleSingOutBackEnd() - end");
	}

	/**
	 * App type 6 passes status and text to the banner through -194. Other app types react only to
	 * status 1, by hiding the banner and calling socketConnected through -196 with obj 2.
	 */
	public void handleSocketConnectionMessage(int status, String msgToShow) {
		Message msgToSend;
		if (EngageApp.getAppType() == 6) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("status", status);
			map.put("msgTobeShown", msgToShow);
			msgToSend = mHandler.obtainMessage(2, -194, -194, map);
		} else {
			if (status != 1) {
				return;
			}
			msgToSend = mHandler.obtainMessage(2, -196, -196, 2);
		}
		mHandler.sendMessage(msgToSend);
	}

	/**
	 * Removes the first child of the content view tagged 1400 and clears the field, so that the
	 * next show builds a new banner.
	 */
	protected void hideNoNetworkLayout() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getTag() != null && (Integer) content.getChildAt(i).getTag() == 1400) {
				Log.v("hideNoNetworkLayout :: ", " Layout id is 3 " + content.getChildAt(i) + noNetworkLayout);
				content.removeView(content.getChildAt(i));
				noNetworkLayout = null;
				break;
			}
		}
	}

	/**
	 * Posts the same -195 hide message as hideSocketNotifMessage.
	 */
	public void hideNoNetworkMsgView() {
		Log.d(logTag, "hideNoNetworkMsgView() : BEGIN");
		if (mHandler != null) {
			Message msgToSend = mHandler.obtainMessage(2, -195, -195);
			mHandler.sendMessage(msgToSend);
		}
		Log.d(logTag, "hideNoNetworkMsgView() : END");
	}

	@Override
	public void hideProgressDialog(int operation) {
	}

	public void hideSocketNotifMessage() {
		Log.d(logTag, "hideSSocketNotifMessage() : BEGIN");
		if (mHandler != null) {
			Message msgToSend = mHandler.obtainMessage(2, -195, -195);
			mHandler.sendMessage(msgToSend);
		}
		Log.d(logTag, "hideSSocketNotifMessage() : END");
	}

	/**
	 * True when the launching intent carries a FROM_NOTIFICATION extra, whatever its value.
	 */
	public boolean isFromNotification() {
		return getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("FROM_NOTIFICATION");
	}

	/**
	 * Reads the flag onPause writes: true when the last pause was not a move to another screen of
	 * the app.
	 */
	public boolean isMinimaized() {
		return PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("isMinimized", false);
	}

	protected void loadCredentials(SharedPreferences pulsePreferences, Context context) {
		Utility.hasFingerPrintHardwareSupport(context);
		Utility.loadCredentials(pulsePreferences, context);
	}

	/**
	 * Subclasses load their feeds here; handleUI calls it on -193 after restoreAppStateUI.
	 */
	protected void loadFeeds() {
	}

	/**
	 * Posts -191, which closes the login progress dialog.
	 */
	@Override
	public void loggedInSuccessfully() {
		Log.d("BaseActivty", "loggedInSuccessfully() : BEGIN");
		Message message = mHandler.obtainMessage(2, -191, -191);
		mHandler.sendMessage(message);
		Log.d("BaseActivty", "loggedInSuccessfully() : END");
	}

	/**
	 * Posts -190, which shows the login progress dialog.
	 */
	@Override
	public void loggingIn() {
		Log.d(logTag, "loggingIn() : BEGIN");
		Message message = mHandler.obtainMessage(2, -190, -190);
		mHandler.sendMessage(message);
		Log.d(logTag, "loggingIn() : END");
	}

	protected void login() {
		Log.d(logTag, "login() : BEGIN ");
		Utility.login(getApplicationContext(), baseIntsance.get(), baseIntsance.get());
		Log.d(logTag, "login() : END ");
	}

	/**
	 * Only with a session: clears queued transactions and the cache, then runs the sign-out steps.
	 */
	public void logoutOnDeviceDisabled() {
		Log.d(logTag, "logoutOnDeviceDisabled() :: Start");
		if (Engage.sessionId != null) {
			TransactionQManager.getInstance().clearAllTransactions();
			Utility.clearCache();
			handleSignOutBackEnd();
		}
	}

	/**
	 * Starts from a non-error, unhandled response. An access map with a non-blank status turns it
	 * into a handled error carrying the server's message, which is shown through what -1. DP signs
	 * the user out, WP wipes the data, and any other status only shows the message.
	 */
	protected void logoutOnDeviceDisabledJSONResponse(HashMap<String, Object> mapper, MResponse mResponse) {
		mResponse.isError = false;
		mResponse.isHandled = false;

		if (mapper.containsKey("access") && mapper.get("access") != null && mapper.get("access") instanceof HashMap
				&& ((HashMap) mapper.get("access")).containsKey("status")
				&& ((HashMap) mapper.get("access")).containsKey("message")) {
			String deviceStatus = (String) ((HashMap) mapper.get("access")).get("status");
			Log.d(logTag, "handelDeviceDisabledResponse() device status :: " + deviceStatus);

			if (deviceStatus != null && deviceStatus.trim().length() > 0) {
				mResponse.isError = true;
				mResponse.isHandled = true;
				mResponse.errorString = (String) ((HashMap) mapper.get("access")).get("message");

				Message msgToSend = mHandler.obtainMessage(-1, 1, 1, mResponse.errorString);
				mHandler.sendMessage(msgToSend);

				if (deviceStatus.equalsIgnoreCase("DP")) {
					try {
						logoutOnDeviceDisabled();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (deviceStatus.equalsIgnoreCase("WP")) {
					try {
						clearDataOnDeviceWipeOutPending();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Without MFA configured, a dialog offers a configure button that opens the configuration link
	 * and a cancel button. With MFA configured, the sign-on web view opens straight on its MFA
	 * page.
	 */
	@Override
	public void mfaParsing(boolean isMFAConfigured, String url) {
		if (!isMFAConfigured) {
			AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(), R.style.AppCompatAlertDialogStyle);
			builder.setTitle(R.string.authentication_error);
			builder.setMessage(R.string.str_not_configured_factor);
			builder.setNegativeButton(getString(R.string.text_configure), (dialog, which) -> {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mfa_configration_link)));
				baseIntsance.get().isActivityPerformed = true;
				startActivity(intent);
			});
			builder.setPositiveButton(getString(R.string.cancel_txt), (dialog, which) -> dialog.dismiss());
			AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(dialog -> {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
			});
			alertDialog.show();
		} else {
			Intent intent = new Intent(baseIntsance.get(), SingleSignOnWebView.class);
			intent.putExtra("url", Engage.domain + "." + Engage.url);
			intent.putExtra("isSAML", true);
			intent.putExtra("from", (byte) 3);
			intent.putExtra("OKTA", true);
			intent.putExtra("ShowMFAPage", true);
			isActivityPerformed = true;
			startActivity(intent);
		}
	}

	/**
	 * Refreshes the bottom bar if it was built.
	 */
	public void notifyBottomMenuAdapter() {
		if (bottomMenuAdapter != null)
			bottomMenuAdapter.notifyDataSetChanged();
	}

	/**
	 * Skips the refresh when the drawer is closed; onDrawerStateChange refreshes it on opening.
	 */
	public void notifyMenuAdapter() {
		if (mMenuDrawer != null) {
			int drawerState = mMenuDrawer.getDrawerState();
			// The open and opening drawer states are the only states in which the slide menu list is refreshed.
			if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
				if (slideMenuAdapter != null)
					slideMenuAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("BaseAtivity", "requestCode " + requestCode + " resultCode " + resultCode);
		// Request 200 comes from the passcode screens. Cancelling finishes this screen with the
		// same result and data, so the result passes back to the caller.
		if (requestCode == 200 && resultCode == RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 200 && resultCode == RESULT_OK && data != null && data.getExtras() != null
				&& data.getExtras().containsKey("FROM_PASSCODE") && EngageApp.getAppType() != 6) {
			// A successful passcode entry for app types other than 6 runs the Okta session check
			// after 200 ms with passcode flag 0, outside the sign-on web view.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (baseIntsance.get() == null || !(baseIntsance.get() instanceof SingleSignOnWebView)) {
						handleOktaSessionLogin(PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()), 0);
					}
				}
			}, 200L);
		}
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mMenuDrawer != null) {
			int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
				mMenuDrawer.closeMenu();
			}
		}
		// The open drawer closes and the player adapter is told about the change before the
		// framework handles it.
		if (releasePlayer != null) {
			releasePlayer.notifyAdapterForConfigChange();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for it to apply. The Leap portal build
		// replaces it with its own theme.
		Utility.setTheme(this);
		if (getResources().getBoolean(R.bool.isPortalApp) && getResources().getBoolean(R.bool.isLeapApp)) {
			setTheme(R.style.RamtoolAppThemeNoTitle);
			Log.v("setTheme", "Leap style set");
		}

		super.onCreate(savedInstanceState);
		// From here on, baseIntsance points at this screen until another screen is created or
		// started.
		baseIntsance = new SoftReference<>(this);
		logTag = Utility.getTag(baseIntsance.get(), "BaseActivity", "BA");

		// This screen is registered as the handler listener before the handler is built, because
		// MangoUIHandler takes Cache.getHandlerListener().
		registerHandlerListener(baseIntsance.get());
		mHandler = new MangoUIHandler(baseIntsance.get(), Cache.getHandlerListener());

		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(baseIntsance.get().getApplicationContext());

		// The preference helpers are created before any of this class's get calls use them.
		PulsePreferencesUtility.INSTANCE.create(this);
		SettingPreferencesUtility.INSTANCE.create(this);
		// Set once from a makeFromPostNotif extra and only read elsewhere in this class. It stops
		// many configuration, presence and refresh requests.
		if (getIntent() != null && !Cache.isFromPostNotification) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && bundle.containsKey("makeFromPostNotif")) {
				Cache.isFromPostNotification = true;
			}
		}

		Log.d("BA", "Cache.isFromPostNotification--" + Cache.isFromPostNotification);
		Log.d("TIME_CHECK", "BA  onCreate -- END  " + System.currentTimeMillis());
	}

	/**
	 * The keyboard hides once the drawer is fully open. The menu list refreshes while the drawer
	 * is opening or open.
	 */
	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		if (newState == MenuDrawer.STATE_OPEN) {
			Utility.hideKeyboard(baseIntsance.get());
		}
		if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
			if (slideMenuAdapter != null)
				slideMenuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back counts as moving within the app unless this screen is the task root, so only
			// back from the root marks the app as minimized in onPause.
			isActivityPerformed = !this.isTaskRoot();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the push listener and commits isReconnect to the PULSE_PREF file.
	 */
	public void onLiveSessionExpiry() {
		Log.w(logTag, "onLiveSessionExpiry:BEGIN");
		if (PushService.getPushService() != null) {
			PushService.getPushService().stopPushListener();
		}

		SharedPreferences.Editor editor = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE).edit();
		Log.d("", "isReconnect TRUE");
		editor.putBoolean("isReconnect", true);
		editor.commit();

		Log.w(logTag, "onLiveSessionExpiry:END");
	}

	/**
	 * Posts -171; handleUI acts on it only while the banner is visible.
	 */
	@Override
	public void onNetworkConnected() {
		Message msgToSend = mHandler.obtainMessage(2, -171, -171);
		mHandler.sendMessage(msgToSend);
	}

	/**
	 * A disconnect is ignored while the app is minimized.
	 */
	@Override
	public void onNetworkDisconnected() {
		if (!isMinimaized()) {
			Message msgToSend = mHandler.obtainMessage(2, -170, -170);
			mHandler.sendMessage(msgToSend);
		}
	}

	/**
	 * The home button toggles the drawer only when bottom navigation is off.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mMenuDrawer != null && !isBottomNavigationOn) {
				mMenuDrawer.toggleMenu();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops receiving stale-UI events, closes the toast popup and starts receiving push queue
	 * sizes. It then records whether the app is minimizing, unless the minimized flag was set by
	 * the observer on a post-notification launch. Finally it releases the player and suppresses
	 * the exit animation under bottom navigation.
	 */
	@Override
	protected void onPause() {
		Log.d(logTag, "onPause() : BEGIN ");
		Log.d(logTag, "onPause()  " + isActivityPerformed);
		Log.d(logTag, "minValueSetbyObserver  " + Cache.minValueSetbyObserver);
		unRegisterUIStaleListener();
		super.onPause();
		NotificationToast.INSTANCE.dismissPopUp();
		registerPushQCountNotifier(baseIntsance.get());
		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();

		if (Cache.minValueSetbyObserver && Cache.isFromPostNotification) {
			Log.d(logTag, "onPause()  : NOT storing min val " + this);
		} else {
			// Moving to another screen of the app keeps isMinimized false. Otherwise the app
			// counts as minimized, the passcode flag clears so the next return can ask again, and
			// with autoDestruct the last messages and the current conversation are cleaned.
			if (isActivityPerformed) {
				Log.d(logTag, "onPause()  : storing min val as false.... for " + this);
				editor.putBoolean("isMinimized", false);
			} else {
				Log.d(logTag, "onPause()  : storing min val as true.... for " + this);
				editor.putBoolean("isMinimized", true);
				editor.putBoolean("isPasscodeScreenShown", false);
				if (Engage.autoDestruct)
					Utility.cleanLastMessagesAndCurrentConv(baseIntsance.get());
			}
			// Reset on every pause, so each navigation must set it again before leaving.
			isActivityPerformed = false;
			editor.commit();
		}

		Log.d(logTag, "onPause() : END ");
		if (releasePlayer != null) {
			releasePlayer.cleanUpPlayer();
			releasePlayer.cleanUpURL();
		}

		if (isBottomNavigationOn && !isOverridePendingTransition) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onServiceInitialized() {
	}

	@Override
	public void onServiceStart() {
	}

	/**
	 * Runs once the push service is up. The handler is rebuilt around this screen and the URLs are
	 * set, an expired passcode opens PasscodeScreen, and data is then restored and refreshed. When
	 * the app was not minimized, restoring happens only if this screen started the service, and a
	 * waiting DB listener is released after 1,500 ms.
	 */
	@Override
	public void onServiceStartCompleted() {
		Log.w(logTag, "onServiceStartCompleted:BEGIN");
		registerHandlerListener(baseIntsance.get());
		mHandler = new MangoUIHandler(baseIntsance.get(), Cache.getHandlerListener());
		setUrls();
		Intent thisIntent = getIntent();
		Log.w(logTag, "onServiceStartCompleted:Extras:" + thisIntent.getExtras());
		SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		boolean isMinimizedPP = pulsePreferences.getBoolean("isMinimized", false);
		Log.w(logTag, "onServiceStartCompleted:min:" + isMinimizedPP);
		boolean isPasscodeLock = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("passcode_lock", false);
		boolean isLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);
		boolean isPasscodeScreenShown = pulsePreferences.getBoolean("isPasscodeScreenShown", false);
		String passcode;
		if (isPasscodeLock) {
			passcode = pulsePreferences.getString("pin_value", Constants.NEVER);
			// The pin value is compared with the literal "n" and replaced by "A". A disabled lock
			// uses "N". isPasscodeExpired compares against NEVER and ALWAYS without regard to
			// case.
			if (passcode.equalsIgnoreCase("n")) {
				passcode = "A";
			}
		} else {
			passcode = "N";
		}
		Log.d(logTag, "onServiceStartCompleted() : isPasscodeScreenShown ---------------------------- " + isPasscodeScreenShown);
		if (isPasscodeLock && !isPasscodeScreenShown && !(baseIntsance.get() instanceof Engage) && !isLoggedOut && isPasscodeExpired(passcode)) {
			SharedPreferences.Editor editor = pulsePreferences.edit();
			editor.putBoolean("isPasscodeScreenShown", true);
			editor.commit();
			isActivityPerformed = true;
			Intent intent = new Intent(getApplicationContext(), PasscodeScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 200);
		}

		Log.d(logTag, "onServiceStartCompleted() backgroundDBProcessNotifier val is :" + backgroundDBProcessNotifier);
		Log.d(logTag, "onServiceStartCompleted() isManuallyChangedMinFlag" + isServiceStartRequested);
		Log.d(logTag, "onServiceStartCompleted() isDataAvailable" + Cache.isDataAvailable());
		Log.d(logTag, "onServiceStartCompleted() min" + isMinimizedPP);

		if (isMinimizedPP) {
			restoreAppState();
			refresh();
		} else {
			if (isServiceStartRequested) {
				// service was started from this screen
				restoreAppState();
			}
			if (backgroundDBProcessNotifier != null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (backgroundDBProcessNotifier != null) {
							backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
							unRegisterBackgroundDBProcess();
						}
					}
				}, 1500L);
			}
			// The inbox response flags are set to -1 before the refresh when logged in.
			if (!isMinimizedPP && !isLoggedOut) {
				Cache.inboxRequestResponse = -1;
				Cache.unreadInboxRequestResponse = -1;
				refresh();
			}
		}
		// Bottom navigation is reread here, after any restore, so it takes effect for menus built
		// later.
		isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);
		Log.d(logTag, "onServiceStartCompleted() isDataAvailable 2" + Cache.isDataAvailable());
		Log.w(logTag, "onServiceStartCompleted:END");
	}

	public void onSessionExpiry() {
		Log.w(logTag, "onSessionExpiry:BEGIN");
		if (!(this instanceof LoginView)) {
			if (PushService.getPushService() != null) {
				PushService.getPushService().stopPushListener();
			}
			login();
		}
		Log.w(logTag, "onSessionExpiry:BEGIN");
	}

	@Override
	protected void onStart() {
		Log.d(logTag, "onStart() : BEGIN " + getIntent() + baseIntsance.get() + "::" + noNetworkLayout);
		super.onStart();
		// This screen becomes the shared instance again on every start, which matters when
		// returning to an earlier screen.
		baseIntsance = new SoftReference<>(this);
		SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		registerUIStaleListener(baseIntsance.get());
		// Push is not running: from Android O, isMinimized is cleared, so onServiceStartCompleted
		// restores data only through the isServiceStartRequested path set next.
		if (!PushService.isRunning) {
			if (Utility.isAndroidO(baseIntsance.get())) {
				SharedPreferences.Editor editor = pulsePreferences.edit();
				Log.d(logTag, "onPause()  : storing min val as false.... for " + this);
				editor.putBoolean("isMinimized", false);
				editor.commit();
			}
			isServiceStartRequested = true;
			startService();
		}
		Log.d(logTag, "onStart() : PushService.isRunning " + PushService.isRunning);

		Intent thisIntent = getIntent();
		if (PushService.isRunning) {
			SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
			Log.d(logTag, "onStart() : thisIntent.getExtras() " + thisIntent.getExtras());
			boolean isMinimized = pulsePreferences.getBoolean("isMinimized", false);
			Log.w(logTag, "onStart:min:" + isMinimized);
			boolean isLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);
			// Minimized and logged in: the push service's background job stops and data is
			// restored and refreshed.
			if (isMinimized && !isLoggedOut) {
				PushService pushservice = PushService.getPushService();
				pushservice.stopBackgroundJob();
				pulsePreferences.getBoolean("is_google_login", false);
				restoreAndRefresh(pulsePreferences);
			} else {
				Log.d(logTag, "onStart()backgroundDBProcessNotifier1:" + backgroundDBProcessNotifier);
				// Not minimized: a waiting DB listener is released after 1,000 ms.
				if (backgroundDBProcessNotifier != null) {
					mHandler.postDelayed(() -> {
						if (backgroundDBProcessNotifier != null) {
							Log.d(logTag, "onStart()backgroundDBProcessNotifier2:" + backgroundDBProcessNotifier);
							backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
							unRegisterBackgroundDBProcess();
						}
					}, 1000L);
				}
			}
			// App type 6 reports app activation to the Facebook SDK when can_send_fb_event allows
			// it.
			if (isMinimaized() && EngageApp.getAppType() == 6 && preferences.getBoolean("can_send_fb_event", true)) {
				Log.d(logTag, "onStart()  : sending activate to FB..." + baseIntsance.get().getClass().getSimpleName());
				FacebookSdk.setApplicationId(Utility.getAppVersion(baseIntsance.get().getApplicationContext()));
				AppEventsLogger.activateApp(baseIntsance.get(), getString(R.string.applicationId));
			}
			// Checks for a version upgrade each time the screen starts while push is running.
			upgradeApp(isLoggedOut);
		}
		// Lets PushService call this screen's service callbacks until onDestroy unregisters it.
		PushService.registerServiceStateCallback(baseIntsance.get());
		if (!Utility.isNetworkAvailable(getApplicationContext())) {
			handleNoNetworkMessage("");
		}
		Log.d(logTag, "onStart() : END ");
		// Adds the bottom player when audio is playing and this screen has no player view yet, or
		// on the reader detail screen whenever it has not been shown.
		if ((AudioExoService.Companion.getPlayer() != null && findViewById(R.id.exoPlayer) == null && !isPlayerUIShown) ||
				(AudioExoService.Companion.getPlayer() != null && this instanceof NewReaderPostDetailActivity && !isPlayerUIShown)) {
			showPlayerBottom();
		}
	}

	/**
	 * Touches are passed to the activity's own touch handling.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void presentProgressDialog(int operation) {
	}

	/**
	 * Sends the refresh requests through Utility.refresh and clears isBGJobTriggered.
	 */
	public void refresh() {
		Log.w(logTag, "refresh:BEGIN");
		Utility.refresh(getApplicationContext(), baseIntsance.get(), mHandler, baseIntsance.get());
		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
		editor.putBoolean("isBGJobTriggered", false);
		editor.commit();
		Log.w(logTag, "refresh:END");
	}

	protected void refreshFeeds(boolean isChangedFeedSortingType) {
		Log.d("Base", "Refresh Call refreshFeeds");
	}

	protected void refreshView() {
	}

	/**
	 * Only one listener is held at a time; a new registration replaces the old one.
	 */
	protected void registerBackgroundDBProcess(IBackgroundDBProcess backgroundDBProcessNotifier) {
		this.backgroundDBProcessNotifier = backgroundDBProcessNotifier;
	}

	/**
	 * Cache holds a single listener in each of these slots, so the last screen to register
	 * receives the callbacks.
	 */
	public void registerFeedCountListener(IUpdateFeedCountListener notifier) {
		Cache.notifier = notifier;
	}

	protected void registerHandlerListener(IUIHandlerListener listener) {
		Cache.setHandlerListener(listener);
	}

	public void registerPushQCountNotifier(IPushQueueSizeNotifier queueNotifier) {
		Cache.queueNotifier = queueNotifier;
	}

	protected void registerUIStaleListener(IUIStaleListener listener) {
		Cache.getInstance().UIStaleListener = listener;
	}

	/**
	 * For app types other than 6, the restoreAppState preference flag allows only one restore per
	 * return from minimizing; onStop clears it on the next minimize. App type 6 restores every
	 * time.
	 */
	public void restoreAndRefresh(SharedPreferences pulsePreferences) {
		Log.d(logTag, "restoreAndRefresh ");
		if (EngageApp.getAppType() != 6) {
			SharedPreferences.Editor editor = pulsePreferences.edit();
			boolean isRestoreAppState = pulsePreferences.getBoolean("restoreAppState", false);
			Log.d(logTag, "restoreAndRefresh isRestoreAppState " + isRestoreAppState);
			if (isRestoreAppState) {
				return;
			}
			editor.putBoolean("storeAppState", false);
			editor.putBoolean("restoreAppState", true);
			editor.commit();
		}
		restoreAppState();
		refresh();
	}

	/**
	 * Fills the empty in-memory lists from SQLite and then asks the screen to load its feeds
	 * through -193. App type 7 skips feeds, documents, attachments and conversations. Both
	 * databases are closed in finally, even when a load throws.
	 */
	protected void restoreAppStateUI() {
		Log.d("Base", "restoreAppStateUI begin");
		SQLiteDatabase db = new DBManager(baseIntsance.get()).getReadableDatabase();
		SQLiteDatabase wdb = new DBManager(baseIntsance.get()).getWritableDatabase();
		try {
			try {
				if (MAColleaguesCache.allColleagues.size() == 0) {
					Log.d(logTag, "restoreAppState() colleague load to cache");
					UsersTable.loadToCache(db);
				}
			} catch (Exception e) {
				// If reading the users table throws, the table is dropped and created again, so
				// storeAppState can write to it later.
				try {
					wdb.execSQL("DROP TABLE IF EXISTS users_table");
					new DBManager(baseIntsance.get()).createUsersTable(wdb);
				} catch (Exception ignored) {
				}
				e.printStackTrace();
			}
			if (EngageApp.getAppType() != 7) {
				try {
					// Each feed table is loaded only when its list is empty, and its rows are then
					// removed with deleteFeeds(wdb, false).
					if (FeedsCache.primaryFeedsList.size() == 0) {
						PrimaryFeedTable.loadToCache(wdb);
						PrimaryFeedTable.deleteFeeds(wdb, false);
					}
					if (FeedsCache.myUnreadFeedsList.size() == 0) {
						UnreadFeedTable.loadToCache(wdb);
						UnreadFeedTable.deleteFeeds(wdb, false);
					}
					if (FeedsCache.myFeedsList.size() == 0) {
						MyFeedTable.loadToCache(wdb);
						MyFeedTable.deleteFeeds(wdb, false);
					}
					if (FeedsCache.secondaryFeedsList.size() == 0) {
						SecondaryFeedTable.loadToCache(wdb);
						SecondaryFeedTable.deleteFeeds(wdb, false);
					}
					if (FeedsCache.myWatchedFeedsList.size() == 0) {
						WatchedFeedTable.loadToCache(wdb);
						WatchedFeedTable.deleteFeeds(wdb, false);
					}
					if (FeedsCache.myMentionedFeedsList.size() == 0) {
						MentionFeedTable.loadToCache(wdb);
						MentionFeedTable.deleteFeeds(wdb, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (FeedsCache.companyNewsFeedsList.size() == 0) {
				CompanyNewsFeedTable.loadToCache(wdb);
				CompanyNewsFeedTable.deleteFeeds(wdb, false);
			}
			FeedTable.deleteFeeds(wdb, true);

			// Company info is loaded only when the root page exists with an empty subpage list.
			if (Cache.rootCompanyInfo != null && Cache.rootCompanyInfo.subpages != null
					&& Cache.rootCompanyInfo.subpages.size() == 0) {
				CompanyInfoTable.loadCompanyInfoToCache(wdb);
				CompanyInfoTable.deleteCompanyInfoTable(wdb);
			}

			Log.d(logTag, "restoreAppState() - Feedtable END---");
			Message refreshMessage = mHandler.obtainMessage(2, -193, -193);
			mHandler.sendMessage(refreshMessage);

			Log.d(logTag, "restoreAppState() - ProjectsTable END---");

			if (EngageApp.getAppType() != 7) {
				// Advanced documents load when the root folder "0" has no subfolders.
				if (((MFolder) DocsCache.masterDocsList.get("0")).folders.size() == 0) {
					AdvancedDocumentsTable.loadToCache(db);
				}
				if (Cache.donwLoadAttachments.size() == 0) {
					DownloadedAttachmentTable.loadToCache(wdb);
					DownloadedAttachmentTable.deleteAttachments(wdb);
				}
			}
			Log.d(logTag, "restoreAppState() - DownloadedAttachmentTable END---");
			if (MATeamsCache.teamsList.size() == 0) {
				MATeamsTable.loadToCache(db);
			}
			// Conversations load when either the full list or the important list is empty.
			if (EngageApp.getAppType() != 7 && (MAConversationCache.convList.size() == 0
					|| MAConversationCache.importnatConvList.size() == 0)) {
				MAConversationTable.loadToCache(db, getApplicationContext());
			}

			// Projects restored from disk are treated as a completed project request.
			if (MATeamsCache.projects.size() == 0) {
				Log.d(logTag, "restoreAppState() - ProjectsTable.loadToCache");
				ProjectsTable.loadToCache(db);
				Cache.projectsRequestResponse = 2;
				Cache.isCompleteProjectListFetched = true;
			}
			if (EngageApp.getAppType() != 7 && Cache.downloadedDocs.size() == 0) {
				Log.d(logTag, "restoreAppState() - DownloadedDocsTable.loadToCache");
				DownloadedDocsTable.loadToCache(db);
			}
			Log.d(logTag, "restoreAppState() - DownloadedDocsTable END---");
			if (DocsCache.downloadDocuments.size() == 0) {
				Log.d(logTag, "restoreAppState() - SavedDocsTables.loadToCache");
				SavedDocsTables.loadToCache(db);
			}
			Log.d(logTag, "restoreAppState() - SavedDocsTables END---");

			// Sending colleague presence request if status was saved as online or busy
			if (EngageApp.getAppType() != 7 && MAColleaguesCache.allColleagues.size() != 0 && Cache.isDataAvailable()) {
				// A presence request goes out only if the last saved status was Online or Busy,
				// the push service runs, the throttle allows it, and the launch is not from a
				// notification.
				String lastStatus = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getString("last_known_presence_status", "Offline");
				if (lastStatus.equals("Online") || lastStatus.equals("Busy")) {
					Log.d("BaseActivity::", "Sending colleague presence request");
					if (PushService.isRunning) {
						RequestPreferencesManager.initializeInstance(baseIntsance.get());
						if (!isFromNotification() && RequestPreferencesManager.getInstance().canSendColleaguesPresenceReq() && !Cache.isFromPostNotification) {
							RequestUtility.sendColleaguesPresenceRequest(baseIntsance.get(), getIHttpTransactionListener());
						}
					}
				}
			}
			// A saved non-zero what's-new count becomes the unread count, and the what's-new
			// request is marked as sent.
			int unreadFeedCount = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getInt("whats_new_count", 0);
			if (unreadFeedCount != 0) {
				Cache.feedUnreadCount = unreadFeedCount;
				Cache.isWhatsNewRequestSent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (wdb != null) {
				wdb.close();
			}
		}
		Log.d("Base", "restoreAppStateUI end");
	}

	/**
	 * Sends the logout request with the current screen as listener and no context argument.
	 */
	public void sendLogoutRequest() {
		RequestUtility.sendLogoutRequest(null, baseIntsance.get());
	}

	/**
	 * Builds the menu model list: the first app model always comes first, followed by each
	 * top-level model (parent ID "-1") that has an action class or non-empty children. For
	 * example, [home, A(top, class), B(parent 5), C(top, no class, no children)] gives [home, A].
	 * A missing list gives an empty result.
	 */
	protected ArrayList<BaseGridModel> setDataInMenuList() {
		ArrayList<BaseGridModel> modelList = new ArrayList<>();
		ArrayList<BaseGridModel> methods = new ArrayList<>();
		new ArrayList<>();
		ArrayList<BaseGridModel> resultList = new ArrayList<>();

		int appName = EngageApp.getAppType();
		// An app list that exists but is empty is loaded from the database first.
		if (GridData.getApps(appName, 0) != null && GridData.getApps(appName, 0).isEmpty()) {
			Utility.loadAppsFromDB(baseIntsance.get());
			Log.w("BaseActivity", "BaseGridModel list load from db");
		}

		Vector<BaseGridModel> list = GridData.getApps(appName, 0);
		if (list != null && !list.isEmpty()) {
			modelList.add(list.get(0));
			for (int i = 1; i < list.size(); i++) {
				BaseGridModel model = list.get(i);
				if (model.modelParentID.equals("-1")
						&& (model.actionClass != null || model.hasChild && !model.childGridModels.isEmpty())) {
					methods.add(list.get(i));
				}
			}
			resultList.addAll(modelList);
			resultList.addAll(methods);
		}
		Log.w("BaseActivity", "BaseGridModel list size" + resultList.size());
		return resultList;
	}

	/**
	 * Attaches the menu drawer and fills it. A top-level screen with bottom navigation gets a
	 * right-hand drawer, the bottom bar and, when audio plays, the player. Other screens get a
	 * default drawer with the full list. The method returns early if there are no menu models.
	 */
	protected void setMenuDrawer(int layoutID) {
		Log.d("BA", "BA  setMenuDrawer  " + isBottomNavigationOn + getParent() + getClass().getSimpleName());

		ArrayList<BaseGridModel> modelList;
		if (isBottomNavigationOn && getParent() == null) {
			mMenuDrawer = MenuDrawer.attach(baseIntsance.get(), 1, Position.RIGHT);
			mMenuDrawer.setContentView(layoutID);

			modelList = setDataInMenuList();
			if (modelList.isEmpty())
				return;

			bottomNavigationCard = (CardView) findViewById(R.id.bottom_navigation);
			RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.bottomNavigation);
			// The player view is 80 dp tall. On the reader detail screen it goes into player_view,
			// elsewhere into the bottom container.
			if (AudioExoService.Companion.getPlayer() != null && bottomView != null && canAddPlayer()) {
				View playerCtxt = LayoutInflater.from(this).inflate(R.layout.exo_player_bottom, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtility.dpToPx(this, 80.0F));
				boolean bCheck;
				if (this instanceof NewReaderPostDetailActivity) {
					((RelativeLayout) findViewById(R.id.player_view)).addView(playerCtxt, params);
					bCheck = true;
				} else {
					bottomView.addView(playerCtxt, params);
					bCheck = false;
				}

				SimpleExoPlayerView simpleExoPlayerView = (SimpleExoPlayerView) playerCtxt;
				simpleExoPlayerView.setVisibility(View.VISIBLE);
				simpleExoPlayerView.setPlayer(AudioExoService.Companion.getPlayer());
				// The controls stay visible: touches do not hide them and the timeout is 0.
				simpleExoPlayerView.setControllerHideOnTouch(false);
				simpleExoPlayerView.setControllerShowTimeoutMs(0);
				simpleExoPlayerView.showController();

				((TextView) simpleExoPlayerView.findViewById(R.id.name))
						.setText(KUtility.INSTANCE.fromHtml(AudioExoService.Companion.getName()));

				playerCtxt.findViewById(R.id.close).setOnClickListener(view -> {
					stopService(new Intent(this, AudioExoService.class));
					cleanPlayerBottom();
				});
				// In the bottom container the navigation card is placed below the player.
				if (!bCheck && bottomNavigationCard != null) {
					RelativeLayout.LayoutParams balayoutParams = (RelativeLayout.LayoutParams) bottomNavigationCard.getLayoutParams();
					balayoutParams.addRule(RelativeLayout.BELOW, R.id.exoPlayer);
					bottomNavigationCard.setLayoutParams(balayoutParams);
				}
				isPlayerUIShown = true;
			}
			// count is the list size capped at BOTTOM_NAVIGATION_COUNT + 1. The bottom bar takes
			// entries 1 to count-1, so the first model never goes to the bar.
			int topThresholdCount = Constants.BOTTOM_NAVIGATION_COUNT + 1;
			int count = modelList.size() < topThresholdCount ? modelList.size() : topThresholdCount;
			if (bottomNavigationCard != null) {
				Vector<BaseGridModel> subModelList = new Vector<>(modelList.subList(1, count));
				// With more than two entries, each bottom entry other than "Settings" removes the
				// element at index 1 of the slide list, and a "Settings" entry is removed from the
				// bottom list instead.
				if (count > 2) {
					for (int i = 0; i < subModelList.size(); i++) {
						if (!subModelList.get(i).name.equals("Settings")) {
							modelList.remove(1);
						} else {
							subModelList.remove(i);
						}
					}
				}
				RecyclerView bottomListView = (RecyclerView) bottomNavigationCard.findViewById(R.id.bottomListView);
				bottomListView.setLayoutManager(new LinearLayoutManager(baseIntsance.get(), LinearLayoutManager.HORIZONTAL, false));
				bottomMenuAdapter = new BottomMenuAdapter(baseIntsance.get(), subModelList, bottomNavigationCard);
				bottomListView.setAdapter(bottomMenuAdapter);
				bottomListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				bottomNavigationCard.setVisibility(View.VISIBLE);
				bottomListView.setBackgroundColor(ContextCompat.getColor(baseIntsance.get(), R.color.theme_color_dark));

				// The saved landing-page index is only read and logged here.
				int selectedIndex = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				Log.d("BaseActivity", "selected index from slide d: " + selectedIndex);
			}
		} else {
			mMenuDrawer = MenuDrawer.attach(baseIntsance.get(), 1);
			mMenuDrawer.setContentView(layoutID);
			modelList = setDataInMenuList();
			if (modelList.isEmpty())
				return;
		}
		// Both paths end by inflating the drawer layout and wiring the slide menu with what is
		// left of modelList.
		View mMenuView = getLayoutInflater().inflate(R.layout.baselayout, null);
		setupSlideMenu((ListView) mMenuView.findViewById(R.id.menu_list_view), mMenuView, modelList);
	}

	/**
	 * Subclasses may override how the request URLs are set.
	 */
	protected void setUrls() {
		Utility.setURLs();
	}

	/**
	 * After 100 ms, shows the alert post dialog if its details are cached, reusing the fragment
	 * tagged AlertPostFragment. A visible one just gets the new post ID. Without cached details,
	 * the post data is requested, and its type 616 response calls this again. Finishing or
	 * destroyed screens show nothing.
	 */
	public void showAlertPostDialog(String postID) {
		Log.d("BaseActivity", "showAlertPostDialog::" + postID);
		if (postID != null && !postID.isEmpty()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				@RequiresApi(api = 17)
				public void run() {
					HashMap<String, String> currentAlertPostDetails = Cache.currentAlertPostDetails;
					if (currentAlertPostDetails != null && !currentAlertPostDetails.isEmpty()) {
						Log.d("BaseActivity", "showAlertPostDialog 2::" + postID);
						if (!isFinishing() && !isDestroyed()) {
							FragmentManager supportFragmentManager = getSupportFragmentManager();
							Fragment fragment = supportFragmentManager.findFragmentByTag("AlertPostFragment");
							if (fragment != null) {
								PostAlertDialog alertDialog = (PostAlertDialog) fragment;
								if (!fragment.isVisible() && !fragment.isAdded()) {
									alertDialog.show(supportFragmentManager, "AlertPostFragment");
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("postID", postID);
									alertDialog.setArguments(bundle);
									alertDialog.setData();
								}
								alertDialog.setCancelable(false);
							} else {
								PostAlertDialog alertDialog = new PostAlertDialog();
								Bundle bundle = new Bundle();
								bundle.putString("postID", postID);
								alertDialog.setArguments(bundle);
								alertDialog.show(supportFragmentManager, "AlertPostFragment");
							}
						}
					} else {
						RequestUtility.getDataForAlertPost(baseIntsance.get(), postID);
					}
				}
			}, 100L);
		}
	}

	/**
	 * Subclasses return true when they show an exit dialog.
	 */
	public boolean showExitDialog() {
		return false;
	}

	/**
	 * Stops auto-refresh and finishes the current screen with RESULT_OK as in-app navigation. It
	 * then opens LoginView in a cleared task, unless the app is minimized, in which case nothing
	 * opens.
	 */
	public void showLoginScreenUI() {
		Log.w(logTag, "showLoginScreenUI()");
		stopAutoRefreshThread();

		if (baseIntsance != null && baseIntsance.get() != null) {
			baseIntsance.get().setResult(RESULT_OK);
			baseIntsance.get().isActivityPerformed = true;
			baseIntsance.get().finish();
		}
		if (baseIntsance != null && baseIntsance.get() != null && !baseIntsance.get().isMinimaized()) {
			Intent intent = new Intent(baseIntsance.get(), LoginView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Log.d("BaseActivity", "showLoginScreenUI() : app is minimized / in background");
		}
	}

	/**
	 * Shows the moderation message in an alert on the current screen after 100 ms.
	 */
	public void showModerationDialog(String message) {
		mHandler.postDelayed(() -> UiUtility.showAlertDialog((Activity) getBaseInstance().get(), message,
				getString(R.string.moderation_dialog_title)), 100L);
	}

	/**
	 * Adds the same bottom player as setMenuDrawer to an already built screen. The reader detail
	 * screen uses player_view only when that view is a RelativeLayout. The navigation card moves
	 * below the player.
	 */
	public void showPlayerBottom() {
		RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.bottomNavigation);
		if (AudioExoService.Companion.getPlayer() != null && bottomView != null && canAddPlayer()) {
			View playerCtxt = LayoutInflater.from(this).inflate(R.layout.exo_player_bottom, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtility.dpToPx(this, 80.0F));
			boolean bCheck;
			if (this instanceof NewReaderPostDetailActivity && findViewById(R.id.player_view) instanceof RelativeLayout) {
				((RelativeLayout) findViewById(R.id.player_view)).addView(playerCtxt, params);
				bCheck = true;
			} else {
				bottomView.addView(playerCtxt, params);
				bCheck = false;
			}

			SimpleExoPlayerView simpleExoPlayerView = (SimpleExoPlayerView) playerCtxt;
			simpleExoPlayerView.setVisibility(View.VISIBLE);
			simpleExoPlayerView.setPlayer(AudioExoService.Companion.getPlayer());
			simpleExoPlayerView.setControllerHideOnTouch(false);
			simpleExoPlayerView.setControllerShowTimeoutMs(0);
			simpleExoPlayerView.showController();

			((TextView) simpleExoPlayerView.findViewById(R.id.name))
					.setText(KUtility.INSTANCE.fromHtml(AudioExoService.Companion.getName()));

			playerCtxt.findViewById(R.id.close).setOnClickListener(view -> {
				stopService(new Intent(this, AudioExoService.class));
				cleanPlayerBottom();
			});
			if (!bCheck && bottomView.findViewById(R.id.bottom_navigation) != null) {
				RelativeLayout.LayoutParams balayoutParams = (RelativeLayout.LayoutParams) bottomView.findViewById(R.id.bottom_navigation).getLayoutParams();
				balayoutParams.addRule(RelativeLayout.BELOW, R.id.exoPlayer);
				bottomView.findViewById(R.id.bottom_navigation).setLayoutParams(balayoutParams);
			}
		}
	}

	/**
	 * Replaces progressDialog_new, tints its spinner with the theme color and shows it only while
	 * the screen is alive.
	 */
	public void showProgressDialog() {
		progressDialog_new = new CustomProgressDialog(baseIntsance.get(), R.layout.progress_component_layout);
		if (UiUtility.isActivityAlive(baseIntsance.get())) {
			((ImageView) progressDialog_new.findViewById(R.id.pull_to_refresh_progress))
					.setColorFilter(ContextCompat.getColor(baseIntsance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
			progressDialog_new.show();
		}
	}

	/**
	 * Same as the other overload, without the tint, and bound to the given activity.
	 */
	public void showProgressDialog(Activity activity) {
		progressDialog_new = new CustomProgressDialog(activity, R.layout.progress_component_layout);
		if (UiUtility.isActivityAlive(activity)) {
			progressDialog_new.show();
		}
	}

	/**
	 * Called when a socket reconnect is reported with obj 2.
	 */
	protected void socketConnected() {
	}

	/**
	 * Auto-refresh runs only when the last known presence is Offline and push notifications are
	 * off, and not when the chosen interval equals the sixth entry of refresh_interval_arr. The
	 * first refresh runs one interval from now.
	 */
	public void startAutoRefresh() {
		Log.w(logTag, "startAutoRefresh:BEGIN:" + mPeriodicRefresh);
		SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
		if (PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getString("last_known_presence_status", "Offline")
				.equals("Offline") && !preferences.getBoolean("push_notification_pref", true)) {
			String refreshInterval = preferences.getString("refresh_interval",
					getResources().getStringArray(R.array.refresh_interval_arr)[0]);
			Log.d(logTag, " startAutoRefresh() : refreshInterval.equals(getResources().getStringArray(R.array.refresh_interval_arr)[5]) "
					+ refreshInterval.equals(getResources().getStringArray(R.array.refresh_interval_arr)[5]));
			if (!refreshInterval.equals(getResources().getStringArray(R.array.refresh_interval_arr)[5])) {
				long refreshIntervalInMillis = Utility.getRefreshIntervalInMillis(baseIntsance.get(), refreshInterval);
				mPeriodicRefresh = new PeriodicRefresh();
				mHandler.postDelayed(mPeriodicRefresh, refreshIntervalInMillis);
			}
		}
		Log.w(logTag, "startAutoRefresh:END");
	}

	/**
	 * Starting PushService is attempted, and any Throwable is printed, not thrown.
	 */
	public void startService() {
		Log.d(logTag, "startService() - begin");
		try {
			startService(new Intent(getApplicationContext(), PushService.class));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Log.d(logTag, "startService() - end");
	}

	/**
	 * Removes the pending refresh from the handler, interrupts it and clears the field, which also
	 * stops a run in progress from reposting.
	 */
	public void stopAutoRefreshThread() {
		try {
			if (mPeriodicRefresh != null) {
				mHandler.removeCallbacks(mPeriodicRefresh);
				mPeriodicRefresh.interrupt();
				mPeriodicRefresh = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops PushService if it exists; any failure is printed.
	 */
	protected void stopService() {
		Log.d(logTag, "stopService() - begin");
		try {
			if (PushService.getPushService() != null) {
				PushService.getPushService().stopSelf();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Log.d(logTag, "stopService() - end");
	}

	protected void storeAppState() {
		new Thread() {
			@Override
			public void run() {
				synchronized (Cache.lock) {
					Cache.isAppKilledState = 1;
					Log.w(getLogTag(), "storeAppState:BEGIN");
					SQLiteDatabase wdb = null;
					try {
						// The shortcut map is saved as JSON so restoreAppState can read it back.
						SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
						editor.putString("shortcut_url_map", Utility.gson.toJson(Cache.shourtcutUrlMap));
						editor.apply();
						ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
						// The what's-new count is written both to the configuration store and to
						// pulse preferences, where restoreAppStateUI reads it.
						ConfigurationPreferencesManager.getInstance().setValue("whats_new_count", Cache.feedUnreadCount);
						ConfigurationPreferencesManager.getInstance().setValue("unread_feeds_count", Cache.feedUnreadCount);
						ConfigurationPreferencesManager.getInstance().setValue("primary_unread_count", Cache.primaryUnreadFeedCount);
						ConfigurationPreferencesManager.getInstance().setValue("secondary_unread_count", Cache.secondaryUnreadFeedCount);
						ConfigurationPreferencesManager.getInstance().setValue("mention_count", Cache.mentionFeedCount);
						ConfigurationPreferencesManager.getInstance().setValue("unread_notification_count", Cache.allUnreadNotifyCount);
						ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount", MAConversationCache.convUnreadCount);
						ConfigurationPreferencesManager.getInstance().setValue("dirMsgFeedCount", Cache.dirMsgFeedCount);
						editor.putInt("whats_new_count", Cache.feedUnreadCount);
						editor.commit();

						wdb = new DBManager(baseIntsance.get()).getWritableDatabase();
						ArrayList tempList = new ArrayList<>();
						// only the first table written clears the shared feed data
						boolean isTableDeleted = false;
						int count;
						if (EngageApp.getAppType() != 7) {
							AppManager.isMangoInbox = false;

							// App types other than 7 write up to twenty feeds per table. A table
							// is cleared only when its list has entries, so an empty list keeps
							// the rows stored last time.
							tempList.addAll(limitToTwenty(FeedsCache.myUnreadFeedsList));
							count = tempList.size();
							if (count > 0) {
								UnreadFeedTable.deleteFeeds(wdb, true);
								isTableDeleted = true;
							}
							for (int i = 0; i < count; i++) {
								UnreadFeedTable.addRecord(wdb, (Feed) tempList.get(i));
							}
							tempList.clear();

							tempList.addAll(limitToTwenty(FeedsCache.myFeedsList));
							count = tempList.size();
							if (count > 0) {
								MyFeedTable.deleteFeeds(wdb, !isTableDeleted);
								isTableDeleted = true;
							}
							for (int i = 0; i < count; i++) {
								MyFeedTable.addRecord(wdb, (Feed) tempList.get(i));
							}
							tempList.clear();

							tempList.addAll(limitToTwenty(FeedsCache.primaryFeedsList));
							count = tempList.size();
							if (count > 0) {
								PrimaryFeedTable.deleteFeeds(wdb, !isTableDeleted);
								isTableDeleted = true;
							}
							for (int i = 0; i < count; i++) {
								PrimaryFeedTable.addRecord(wdb, (Feed) tempList.get(i));
							}
							Log.d(getLogTag(), "storeAppState() : Adding dummy record");
							// A dummy record goes into FeedTable, and restoreAppStateUI deletes
							// FeedTable rows on load.
							FeedTable.addDumyRecord(wdb);
							tempList.clear();

							tempList.addAll(limitToTwenty(FeedsCache.secondaryFeedsList));
							count = tempList.size();
							if (count > 0) {
								SecondaryFeedTable.deleteFeeds(wdb, !isTableDeleted);
								isTableDeleted = true;
							}
							for (int i = 0; i < count; i++) {
								SecondaryFeedTable.addRecord(wdb, (Feed) tempList.get(i));
							}
							tempList.clear();

							// Unread primary and secondary feeds are appended only when not
							// already in the main list, as judged by contains.
							tempList.addAll(limitToTwenty(FeedsCache.unreadPrimaryFeedsList));
							count = tempList.size();
							for (int i = 0; i < count; i++) {
								Feed item = (Feed) tempList.get(i);
								if (!FeedsCache.primaryFeedsList.contains(item)) {
									PrimaryFeedTable.addRecord(wdb, (Feed) tempList.get(i));
								}
							}
							tempList.clear();

							tempList.addAll(limitToTwenty(FeedsCache.unreadSecondaryFeedsList));
							count = tempList.size();
							for (int i = 0; i < count; i++) {
								Feed item = (Feed) tempList.get(i);
								if (!FeedsCache.secondaryFeedsList.contains(item)) {
									SecondaryFeedTable.addRecord(wdb, (Feed) tempList.get(i));
								}
							}
							tempList.clear();

							tempList.addAll(limitToTwenty(FeedsCache.myWatchedFeedsList));
							count = tempList.size();
							if (count > 0) {
								WatchedFeedTable.deleteFeeds(wdb, !isTableDeleted);
								isTableDeleted = true;
							}
							for (int i = 0; i < count; i++) {
								WatchedFeedTable.addRecord(wdb, (Feed) tempList.get(i));
							}
							tempList.clear();

							tempList.addAll(limitToTwenty(FeedsCache.myMentionedFeedsList));
							count = tempList.size();
							if (count > 0) {
								MentionFeedTable.deleteFeeds(wdb, !isTableDeleted);
								isTableDeleted = true;
							}
							for (int i = 0; i < count; i++) {
								MentionFeedTable.addRecord(wdb, (Feed) tempList.get(i));
							}
							Log.d(getLogTag(), "storeAppState() : Adding feed list end---");
						}

						// Users are written only when colleagues are cached. Each row stores "Y"
						// if the user is also in colleaguesList and "N" otherwise.
						int colleaguesCount = MAColleaguesCache.allColleagues.size();
						if (colleaguesCount > 0) {
							UsersTable.deleteRecord(wdb);
							for (int i = 0; i < colleaguesCount; i++) {
								EngageUser item = MAColleaguesCache.allColleagues.get(i);
								String colleaguesList = MAColleaguesCache.colleaguesList.contains(item) ? "Y" : "N";

								UsersTable.addRecord(wdb, item.conversationId, item.name, item.imageUrl, item.id, item.contactId,
										item.emailId, item.aboutMe, item.aka, item.platform, colleaguesList,
										item.followingMe, item.followerCount, item.followingCount, item.presenceStr,
										"" + (int) item.presence, item.address, item.fax, item.phone, item.userType,
										item.userMentionName, item.userHumanMentionName, item.activeAt, item.serverEmailId, item.title);
							}
							Log.d(getLogTag(), "storeAppState() : Adding collegues  end---" + colleaguesCount);

							// Company news, written in full, and company info are stored only
							// inside this branch, so with no colleagues cached neither is written.
							tempList.clear();
							tempList.addAll(FeedsCache.companyNewsFeedsList);
							count = tempList.size();
							if (count > 0) {
								CompanyNewsFeedTable.deleteFeeds(wdb, !isTableDeleted);
							}
							for (int i = 0; i < count; i++) {
								CompanyNewsFeedTable.addRecord(wdb, (Feed) tempList.get(i));
							}
							Log.d(getLogTag(), "storeAppState() : Adding companynews list  end---");

							if (Cache.rootCompanyInfo != null && Cache.rootCompanyInfo.subpages != null) {
								count = Cache.rootCompanyInfo.subpages.size();
								if (count > 0) {
									CompanyInfoTable.deleteCompanyInfoTable(wdb);
									for (int i = 0; i < count; i++) {
										CompanyInfoTable.addRecord(wdb, Cache.rootCompanyInfo.subpages.get(i));
									}
									Log.d(getLogTag(), "storeAppState() : Adding companyinfo list  end---" + count);
								}
							}
						}
						// Each apply queues its own write of the shared editor.
						Log.d("BaseActivity", "store selected team: " + Cache.selectedFilterTeam);
						editor.putStringSet("recentSelectedTeam", Cache.selectedFilterTeam).apply();
						editor.putBoolean("recentSelectedTeam_enable", Engage.isFeedTeamFilterEnable).apply();

						// Store the entire mention map in shared preferences
						try {
							// An empty mention map is saved as an empty string.
							editor.putString("mentionMap", !Cache.userMentionTags.isEmpty() ? Utility.gson.toJson(Cache.userMentionTags) : "");
							editor.commit();
						} catch (Exception ignored) {
						}

						// The SQLite handle is closed before the room store writes in
						// storeRecentModels.
						wdb.close();

						try {
							storeRecentModels();
							editor.putString("todoPriority", Utility.gson.toJson(ToDosCache.toDoPriorityMaster)).apply();
						} catch (Exception ignored) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (wdb != null && wdb.isOpen()) {
							wdb.close();
						}
					}
					Log.w(getLogTag(), "storeAppState() : END");
				}
			}
		}.start();
	}

	/**
	 * After this call, restore paths no longer notify a listener.
	 */
	protected void unRegisterBackgroundDBProcess() {
		this.backgroundDBProcessNotifier = null;
		Log.d(logTag, "unRegisterBackgroundDBProcess() : END");
	}

	/**
	 * Clears the feed-count slot, so type 67 responses notify nobody.
	 */
	public void unRegisterFeedCountListener() {
		Cache.notifier = null;
	}

	/**
	 * Called in onResume, so queue sizes stop reaching this screen.
	 */
	public void unRegisterPushQCountNotifier() {
		Cache.queueNotifier = null;
	}

	/**
	 * Called in onPause; onStart registers the listener again.
	 */
	protected void unRegisterUIStaleListener() {
		Cache.getInstance().UIStaleListener = null;
	}

	/**
	 * Rebuilds the menus from GridData after configuration changes. Passing true first restores
	 * the saved landing-page index into the drawer when bottom navigation is off. The slide menu
	 * is rebuilt when a drawer exists, otherwise only the existing adapters are updated.
	 */
	public void updateMenuDrawer(boolean setSelecetedIndex) {
		if (setSelecetedIndex) {
			int selectedIndex = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
			if (!isBottomNavigationOn) {
				MenuDrawer.setSelectedIndex(selectedIndex);
			}
		}

		if (mMenuDrawer != null) {
			View mMenuView = mMenuDrawer.getMenuView();
			ListView menulistView;
			ArrayList<BaseGridModel> modelList;
			if (mMenuView != null) {
				menulistView = (ListView) mMenuView.findViewById(R.id.menu_list_view);
				modelList = setDataInMenuList();
				int topThresholdCount = Constants.BOTTOM_NAVIGATION_COUNT + 1;
				int count = modelList.size() < topThresholdCount ? modelList.size() : topThresholdCount;
				// With a menu view, the split matches setMenuDrawer: count capped at
				// BOTTOM_NAVIGATION_COUNT + 1, and "Settings" kept out of the bottom bar.
				if (isBottomNavigationOn && bottomMenuAdapter != null && modelList.size() != 0) {
					Vector<BaseGridModel> subModelList = new Vector<>(modelList.subList(1, count));
					if (count > 2) {
						for (int i = 0; i < subModelList.size(); i++) {
							if (!subModelList.get(i).name.equals("Settings")) {
								modelList.remove(1);
							} else {
								subModelList.remove(i);
							}
						}
					}
					bottomMenuAdapter.updateModels(subModelList);
				}
			} else {
				// Without a menu view, exactly BOTTOM_NAVIGATION_COUNT entries after the first go
				// to the bottom bar, with no "Settings" exception, so the model list must hold
				// more than that many.
				mMenuView = getLayoutInflater().inflate(R.layout.baselayout, null);
				menulistView = (ListView) mMenuView.findViewById(R.id.menu_list_view);
				modelList = setDataInMenuList();
				if (isBottomNavigationOn && bottomMenuAdapter != null) {
					Vector<BaseGridModel> subModelList = new Vector<>(modelList.subList(1, Constants.BOTTOM_NAVIGATION_COUNT + 1));
					for (int i = 0; i < Constants.BOTTOM_NAVIGATION_COUNT; i++) {
						modelList.remove(1);
					}
					bottomMenuAdapter.updateModels(subModelList);
				}
			}
			setupSlideMenu(menulistView, mMenuView, modelList);
		} else {
			// Without a drawer, the slide adapter just gets the shortened list.
			ArrayList<BaseGridModel> modelList = setDataInMenuList();
			if (isBottomNavigationOn && bottomMenuAdapter != null) {
				Vector<BaseGridModel> subModelList = new Vector<>(modelList.subList(1, Constants.BOTTOM_NAVIGATION_COUNT + 1));
				for (int i = 0; i < Constants.BOTTOM_NAVIGATION_COUNT; i++) {
					modelList.remove(1);
				}
				bottomMenuAdapter.updateModels(subModelList);
			}
			if (slideMenuAdapter != null) {
				slideMenuAdapter.updateItemList(modelList);
				slideMenuAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Refreshes the terms dialog's data only while it is visible.
	 */
	public void updateTOSData() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("TOSFragment");
		if (fragment != null && fragment.isVisible()) {
			((TermAndServiceDialog) fragment).setData();
		}
	}

	/**
	 * Logged in only: a higher version code than the stored last_version_code sends the upgrade
	 * request and stores the new code. For example, stored 120 and current 121 sends once and
	 * stores 121; stored 0 after a fresh install also sends.
	 */
	public void upgradeApp(boolean isLoggedOut) {
		if (!isLoggedOut) {
			int currentVersion = Utility.getAppVersionCode(getApplicationContext());
			SharedPreferences settingPreferencesUtility = SettingPreferencesUtility.INSTANCE.get(getBaseInstance().get());
			int PreviousVersion = settingPreferencesUtility.getInt("last_version_code", 0);
			Log.d("BaseActivity", "upgradeApp: lastVersionCode:" + PreviousVersion + " versionCode:" + currentVersion);
			if (currentVersion > PreviousVersion) {
				RequestUtility.sendOnUpgradeRequest(baseIntsance.get(), baseIntsance.get());
				settingPreferencesUtility.edit().putInt("last_version_code", currentVersion).commit();
			}
		}
	}

	/**
	 * Holds a section header's title view and section ID for reuse.
	 */
	class HeaderViewHolder {
		Integer sectionValue;
		TextView titleView = null;
	}

	/** Shown in place of a comment's likes list when the domain asks for its disclaimer. */
	public void showDisclaimer(Comment comment) {
		// The dialog has only an OK button, which closes it.
		Log.d(getLogTag(), "showDisclaimer() : " + comment.id);
		AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle(R.string.str_disclaimer);
		builder.setMessage(R.string.str_disclaimer_likes_msg);
		builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	/** Opens the members who reacted to the comment; from is passed on as the "from" extra. */
	public void showLikesListPopup(String commentId, int from) {
		// The shared like list is cleared first, so the list screen starts empty. Opening it
		// counts as in-app navigation.
		Cache.likeList.clear();
		Intent intent = new Intent(baseIntsance.get(), ListMemberReactionListView.class);
		intent.putExtra("commentId", commentId);
		intent.putExtra("from", from);
		isActivityPerformed = true;
		startActivity(intent);
	}

	/** Opens the members who downvoted the comment. */
	public void showDislikeListPopup(String commentId, int from) {
		// Opens the same list screen with R.string.str_downvote as the from value.
		showLikesListPopup(commentId, R.string.str_downvote);
	}

	/** Asks before turning the user's downvote on the comment into the given reaction. */
	public void showSwitchUpvoteAlert(String commentId, String feedId, String reactionType, boolean isUndo) {
		// Confirming clears the user's downvote locally, never taking the count below 0, and then
		// sends the reaction. Cancelling changes nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(), R.style.AppCompatAlertDialogStyle);
		builder.setMessage(R.string.str_switch_to_upvote_msg);
		builder.setPositiveButton(getString(R.string.str_upvote), (dialog, which) -> {
			dialog.dismiss();
			Comment comment = findComment(commentId, feedId);
			if (comment != null && comment.iDisLiked) {
				comment.iDisLiked = false;
				if (comment.disLikeCount > 0)
					comment.disLikeCount--;
			}
			sendCommentsReaction(commentId, feedId, reactionType, isUndo);
		});
		builder.setNegativeButton(getString(R.string.cancel_txt), (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	/** Sends (or with isUndo takes back) a reaction on the comment found in the feed caches. */
	public void sendCommentsReaction(String commentId, String feedId, String reactionType, boolean isUndo) {
		// When the comment is not found in any cache, nothing is sent.
		Comment comment = findComment(commentId, feedId);
		if (comment == null)
			return;
		if (isUndo)
			RequestUtility.sendUndoReactionCommentRequest(comment, this, reactionType);
		else
			RequestUtility.sendReactionCommentRequest(comment, this, reactionType);
	}

	// The feed's comment, else the open feed's (FeedsCache.tempFeed), else Cache.tempCommentList.
	private Comment findComment(String commentId, String feedId) {
		Feed feed = FeedsCache.getInstance().getFeed(feedId);
		if (feed == null)
			feed = FeedsCache.tempFeed;
		Comment comment = feed != null ? feed.getComment(commentId) : null;
		if (comment == null && !Cache.tempCommentList.isEmpty())
			comment = Cache.tempCommentList.getElement(commentId);
		return comment;
	}

	/**
	 * Posted to mHandler as a runnable rather than started as a thread, so each run executes on
	 * the handler's thread.
	 */
	public class PeriodicRefresh extends Thread {
		@Override
		public void interrupt() {
			super.interrupt();
		}

		@Override
		public void run() {
			Log.d(getLogTag(), "PeriodicRefresh : run() : BEGIN");
			// A stopped refresh clears the field, so a pending post returns at once.
			if (mPeriodicRefresh == null)
				return;

			// The conditions are checked again on every run. When presence is no longer Offline or
			// push notifications are on, the field is cleared and refreshing stops.
			SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
			if (PulsePreferencesUtility.INSTANCE.get(baseIntsance.get())
					.getString("last_known_presence_status", "Offline").equals("Offline")
					&& !prefs.getBoolean("push_notification_pref", true)) {
				String refreshInterval = prefs.getString("refresh_interval",
						BaseActivity.this.getResources().getStringArray(R.array.refresh_interval_arr)[0]);
				long refreshIntervalInMS = Utility.getRefreshIntervalInMillis(baseIntsance.get(), refreshInterval);
				// An interval of 0 ms stops refreshing.
				if (refreshIntervalInMS == 0L) {
					mPeriodicRefresh = null;
					return;
				}
				// The refresh request is skipped while offline or on a post-notification launch,
				// but the next run is still scheduled.
				if (Utility.isNetworkAvailable(baseIntsance.get()) && !Cache.isFromPostNotification) {
					RequestUtility.refreshFeeds(baseIntsance.get(), BaseActivity.this.getApplicationContext());
				}
				BaseActivity.this.mHandler.postDelayed(mPeriodicRefresh, refreshIntervalInMS);
				Log.d(getLogTag(), "PeriodicRefresh : run() : END");
				return;
			}
			mPeriodicRefresh = null;
		}
	}
}
