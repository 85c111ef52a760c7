/*
 * Runs as an Android Service that owns the push socket through PushListener and routes traffic
 * both ways. Outgoing chat, ack, typing and status requests become Transactions queued on
 * PushQHandler; server responses come back through cacheModified, and pushed messages come back
 * through gotPush, which forward them to whichever listener screens have registered. onCreate
 * stores the static SoftReference _instance that nearly every method dereferences, and
 * onStartCommand then builds the processors and chooses between a background refresh job and a
 * database reload. That choice depends on the last_logged_in, last_known_presence_status and
 * isMinimized preferences. Network changes reconnect or stop the socket, and the notification
 * methods build launch intents from the domain_landing_page preference.
 */
package com.ms.engage.communication;

import app.text.CommonHelpers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotTaskListener;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.EngageHeartbeatProcessor;
import com.ms.engage.processor.MessageAckPollProcessor;
import com.ms.engage.processor.MessageAckProcessor;
import com.ms.engage.processor.PushQProcessor;
import com.ms.engage.processor.TypingTimeoutProcessor;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.CompanyNewsFeedTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.storage.DownloadedDocsTable;
import com.ms.engage.storage.FeedNotificationTable;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.IntegrationUserTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.MentionFeedTable;
import com.ms.engage.storage.MyFeedTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.storage.SecondaryFeedTable;
import com.ms.engage.storage.UnreadFeedTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.storage.WatchedFeedTable;
import com.ms.engage.tasks.RefreshInboxTask;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.ServiceUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NotificationToast;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class PushService extends Service implements IPushListener, ICacheModifiedListener {
	/**
	 * Intent action that scheduleReconnect puts on its alarm intent; onStartCommand treats an
	 * intent carrying it as reconnect-only and skips the full setup path.
	 */
	public static final String ACTION_RECONNECT = "com.ms.pulse.RECONNECT";
	/**
	 * Shared by every caller through the class; startMessageStatusChecking creates it lazily and
	 * stopMessageStatusChecking stops it and sets it back to null.
	 */
	public static MessageAckProcessor msgProcessor;
	public IPushNotifier pushNotfyListener;
	public IGotIMPushCallback gotImListener;
	public IGotTaskListener gotAdTaskListener;
	public boolean deviceReboot;
	/**
	 * Last URL given to a startPushListener overload; reconnectIfNecessary reuses it when the
	 * network returns or an ACTION_RECONNECT start arrives.
	 */
	protected static String pushUrl;
	/**
	 * Stays null until onCreate runs, and getPushService and most methods here reach the service
	 * only through its get().
	 */
	protected static SoftReference<PushService> _instance;
	/**
	 * Set true at the start of every onStartCommand and false in onDestroy.
	 */
	public static boolean isRunning;

	/**
	 * Told of connect and disconnect events only while the stored logged-out flag is false; a
	 * single slot, so registering replaces the previous notifier.
	 */
	private INetworkStateChangeNotifier networkChangeNotifier;
	public IGotColleagueDetailsNotifier colleagueDataNotfyListener;
	public PushQProcessor pushQProcessor;
	public TypingTimeoutProcessor typingTimeoutProcessor;
	public IRefreshListener refreshListener;
	private static String logTag = "PS";
	protected String errString = "";
	/**
	 * Static single slot, called once the full start path of onStartCommand has finished; the
	 * reconnect-only path never calls it.
	 */
	private static IServiceStartedCallback serviceStartedCallback;
	/**
	 * Together with refreshInboxTask, both null means no background job is pending;
	 * startBackgroundJob only schedules when both are null, and stopBackgroundJob returns them to
	 * null.
	 */
	Timer backgroundTimer;
	/**
	 * Replaced by startTypingTimeoutProcessor, which cancels any earlier timer first so only one
	 * typing timeout loop ticks at a time.
	 */
	Timer typingTimer;
	RefreshInboxTask refreshInboxTask;

	public PushService() {
		Thread colThread = new Thread() {
			@Override
			public void run() {
				RequestUtility.sendColleaguesRequest(_instance.get(), getApplicationContext());
			}
		};
	}

	static String getLogTag() {
		return logTag;
	}

	/**
	 * Stores the refresh listener, then opens a socket from the Engage connection fields only when
	 * no PushListener exists yet. It returns true on both paths, so the result does not report
	 * whether a connection was made.
	 */
	public boolean checkSocketAndConnect(IRefreshListener instance) {
		Log.d(logTag, "subPush(): BEGIN");
		refreshListener = instance;

		Log.d(logTag, "subPush(): PushListener.getInstance() " + PushListener.getInstance());
		if (PushListener.getInstance() != null) return true;

		startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);

		Log.d(logTag, "subPush(): END");
		return true;
	}

	/**
	 * Response handler passed to request helpers, such as the colleague presence request in
	 * dbThread, so their replies reach Cache.responseHandler.
	 */
	public IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	protected EngageHeartbeatProcessor getHeartbeatProcessor() {
		return EngageHeartbeatProcessor.getInstance(_instance);
	}

	/**
	 * Handles every response the cache layer reports, in three stages. Errors go first:
	 * errorString, or failing that the CO response code, can log out, wipe or show the login
	 * screen. Then a type-specific dispatch runs unless the data map carries Service_Down. Last,
	 * refreshListener hears loggedInSuccessfully for type 2, or for types 1 and 251 without error.
	 * The response object is returned unchanged.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(logTag, " cacheModified transaction " + transaction);

		MResponse response = transaction.mResponse;
		HashMap<String, Object> responseData = response.response;
		int reqType = transaction.requestType;

		StringBuilder b = CommonHelpers.newBuilder("");
		// responseCode is taken from the response's CO entry and is compared with the two device
		// states only when errorString matched neither of them.
		final String responseCode = CommonHelpers.appendValue(transaction.mResponse.response, "CO", b);

		if (response.isError) {
			if (response.errorString.equals("DEVICE_DISABLED")) {
				// Each BaseActivity call sits in its own try/catch, so a missing or cleared base
				// activity reference only prints a stack trace and response handling goes on.
				try {
					BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (response.errorString.equals("WIPEOUT_DEVICE")) {
				try {
					BaseActivity.baseIntsance.get().clearDataOnDeviceWipeOutPending();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (responseCode.equals("DEVICE_DISABLED") || responseCode.equals("WIPEOUT_DEVICE")) {
				try {
					BaseActivity.baseIntsance.get().showLoginScreenUI();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// For request types 1 and 251, any error toasts a non-blank errorString, logs out
			// through Utility with an empty reason and shows the login UI. The logout and login UI
			// run even when errorString is blank.
			if ((reqType == 1) || (reqType == 251)) {
				if (response.errorString != null && response.errorString.trim().length() > 0) {
					// Copied into a final local so the Runnable can capture it; the Handler is
					// created on the calling thread and so posts to that thread's Looper.
					final String errorMessage = response.errorString;
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_LONG);
						}
					});
				}
				Utility.logoutOnDeviceDisabledForService(_instance.get(), getIHttpTransactionListener(), "");

				showLoginUI();
			}
		}

		// Empty or null response maps skip the dispatch entirely. A data map with no Service_Down
		// key, or no data entry at all, takes the dispatch branch; {"data": {"Service_Down":
		// "15"}} takes the else branch instead.
		if (responseData != null && responseData.size() > 0) {
			if (responseData.get("data") == null
					|| !((HashMap) responseData.get("data")).containsKey("Service_Down")) {
				// Types 14, 24, 31 and 142 fall outside the type-specific handlers that follow.
				if (reqType == 14 || reqType == 24) {
					SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
					boolean isUserLoggedOut = pulsePreferences.getBoolean("last_logged_in", true);

				} else if (reqType != 31 && reqType != 142) {
					if (transaction.requestType == 107) {
						HashMap<String, Object> dataMap = (HashMap<String, Object>)
								transaction.mResponse.response.get("data");

						// The task listener fires only when the data map has a non-null task entry
						// and a listener is registered.
						if (dataMap != null && dataMap.containsKey("task")) {
							if (dataMap.get("task") != null && gotAdTaskListener != null) {
								gotAdTaskListener.gotTask();
							}
						}
					} else if (reqType == 51) {
						handleColleaguesPresence(transaction);
					} else if (reqType == 111) {
						Log.d(logTag, " cacheModified  _instance.get() " + _instance.get());
						handleColleagueOfficeCardResponse(transaction);
					} else if (reqType == 121) {
						HashMap<String, Object> dataMap = (HashMap<String, Object>)
								transaction.mResponse.response.get("data");
						if (dataMap != null) {
							if (colleagueDataNotfyListener != null) {
								colleagueDataNotfyListener.gotColleagueDetails();
							}

							// extraInfo is cast to a HashMap and its conv entry supplies the id
							// passed to the conversation-details listener; a missing or null conv
							// skips that callback.
							if (Cache.gotConvDetailsListener != null) {
								HashMap<String, Object> extraInfo =
										(HashMap<String, Object>) transaction.extraInfo;

								if (extraInfo.containsKey("conv")) {
									MConversation conv = (MConversation) extraInfo.get("conv");

									if (conv != null) {
										Cache.gotConvDetailsListener.gotConversationDetails(conv.id);
									}
								}
							}
						}
					}
				}
			} else {
				// The Service_Down value is cast to String, and only the value "15" forwards
				// anything to the base activity.
				if (((String) ((HashMap<String, Object>)
						responseData.get("data")).get("Service_Down")).equals("15")) {
					if (BaseActivity.baseIntsance != null &&
							BaseActivity.baseIntsance.get() != null) {
						// Posts a message with what 2 and both arguments 15 on the base activity's
						// handler, so the UI reacts on that handler's own thread.
						Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(2, 15, 15);
						BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
					}
				}
			}
		}

		// Type 2 reports success regardless of isError, while types 1 and 251 report it only when
		// the response carried no error.
		if (reqType == 2 || ((reqType == 1 || (reqType == 251)) && !response.isError)) {
			if (refreshListener != null) {
				refreshListener.loggedInSuccessfully();
			}
		}

		return response;
	}

	/**
	 * The try/catch keeps a null or cleared base activity reference from escaping into response
	 * handling.
	 */
	protected void showLoginUI() {
		try {
			BaseActivity.baseIntsance.get().showLoginScreenUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null before onCreate has ever run; after that it returns whatever the SoftReference
	 * still holds.
	 */
	public static PushService getPushService() {
		if (_instance != null) {
			return _instance.get();
		}
		return null;
	}

	/**
	 * Sends an ack request.
	 */
	public void sendAck(String[] canonicalArgs) {
		// Each send method wraps its arguments in a Transaction with id -1, empty strings and a
		// request type, then hands it to PushQHandler. The queue does the sending, so these
		// methods return before anything reaches the socket. Acks use type 66 and carry no
		// message.
		Transaction req = new Transaction(-1, "", "", "",
				66, canonicalArgs, _instance.get(), null);
		PushQHandler.add(req);
	}

	public void sendTypingStatus(String[] canonicalArgs, EngageMMessage message) {
		Log.d(logTag, "<message sendTypingStatus()");
		// Typing status uses request type 264 and carries the message model with it.
		Transaction req = new Transaction(-1, "", "", "",
				264, canonicalArgs, _instance.get(), message);
		PushQHandler.add(req);
	}

	public void sendTypingText(String[] canonicalArgs, EngageMMessage message) {
		Log.d(logTag, "<message sendTypingText()");
		// Typing text uses request type 274, separate from the typing status above.
		Transaction req = new Transaction(-1, "", "", "",
				274, canonicalArgs, _instance.get(), message);
		PushQHandler.add(req);
	}

	/**
	 * Sends a raw text over channel.
	 */
	public void sendIM(String[] canonicalArgs, EngageMMessage message) {
		// Chat text is queued as request type 12, the same type that the Transaction overload of
		// sendIM checks for.
		Transaction req = new Transaction(-1, "", "", "",
				12, canonicalArgs, _instance.get(), message);
		PushQHandler.add(req);
	}

	public void sendReactionM(String[] canonicalArgs, EngageMMessage message) {
		// Reactions use request type 688 with their message model attached.
		Transaction req = new Transaction(-1, "", "", "",
				688, canonicalArgs, _instance.get(), message);
		PushQHandler.add(req);
	}

	public void sendCustomStatus(String[] canonicalArgs) {
		Log.d(logTag, "<message sendCustomStatus()");
		// Custom status goes out as request type 214 with no message attached.
		Transaction req = new Transaction(-1, "", "", "",
				214, canonicalArgs, _instance.get(), null);
		PushQHandler.add(req);
	}

	/**
	 * Sends a raw text over channel.
	 */
	public boolean sendIM(Transaction t) {
		Log.d(logTag, "Send IM : " + t);
		if (PushListener.getInstance() != null) {
			return PushListener.getInstance().sendRequest(t);
		}

		if (t.requestType == 12) {
			t.mResponse.response.put("IM_ACK", 1);
		}
		return false;
	}

	/**
	 * One static slot; a later registration replaces the earlier one, and unregister clears it
	 * whatever was stored.
	 */
	public static void registerServiceStateCallback(IServiceStartedCallback instance) {
		serviceStartedCallback = instance;
	}

	public static void unregisterServiceStateCallback() {
		serviceStartedCallback = null;
	}

	public static void setRunning(boolean running) {
		PushService.isRunning = running;
	}

	/**
	 * Wraps the raw text in a ChatRenderModel with id "-1" and queues it for rendering; the
	 * listener captured is whichever gotImListener is set at enqueue time.
	 */
	@Override
	public void gotRawIM(String str) {
		TransactionQManager.getInstance().addChatRenderToQueue(
				new ChatRenderModel("-1", str, gotImListener));
	}


	protected void setAlarm() {
	}

	/**
	 * Returns null, so the service cannot be bound; it only reads and logs the deviceReboot extra.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(logTag, "onBind() - begin");
		boolean isDeviceReboot = arg0.getBooleanExtra("deviceReboot", false);
		Log.d(logTag, "onBind() - deviceReboot :: " + isDeviceReboot);
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(logTag, "onCreate() BEGIN ");
		super.onCreate();
		// _instance must be set before getTag and loadCredentials, both of which are handed
		// _instance.get().
		_instance = new SoftReference<PushService>(this);
		logTag = Utility.getTag(_instance.get(), "PushService", "PS");
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(this);
		loadCredentials(prefs, _instance.get());
		Log.d(logTag, "onCreate() END ");
	}

	@Override
	public void onDestroy() {
		Log.w(logTag, "onDestroy:BEGIN");
		super.onDestroy();
		setRunning(false);
		// Queued transactions are dropped and the typing timeout loop and its timer are cancelled,
		// so neither keeps running after the service goes away.
		TransactionQManager.getInstance().clearAllTransactions();

		if (typingTimeoutProcessor != null) {
			typingTimeoutProcessor.cancel();
		}
		if (typingTimer != null) {
			typingTimer.cancel();
		}

		Log.w(logTag, "onDestroy:END:running:" + isRunning);
	}

	/**
	 * Runs two independent checks. The first acts only for a logged-in user whose last presence is
	 * not Offline: a connected network without a triggered background job reconnects through
	 * pushUrl; otherwise, with no network at all, the socket is stopped and HTTP fallback is
	 * cleared. The second forwards connect or disconnect to networkChangeNotifier. For example,
	 * connected with isBGJobTriggered true skips the reconnect, and because a network exists only
	 * cleanUpCacheIfRequired runs.
	 */
	public void onNetworkStateChanged(NetworkInfo info) {
		Log.w(logTag, "onNetworkStateChanged:BEGIN:" + info);
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		String presence = prefs.getString("last_known_presence_status", "Offline");
		boolean isAppMinimized = prefs.getBoolean("isMinimized", false);
		boolean isBgJobTriggered = prefs.getBoolean("isBGJobTriggered", false);
		Log.w(logTag, "onNetworkStateChanged:presence:" + presence);
		Log.w(logTag, "onNetworkStateChanged:isAppMinimized:" + isAppMinimized);
		Log.w(logTag, "onNetworkStateChanged:isBgJobTriggered:" + isBgJobTriggered);
		// Despite the local name, this preference is read as a logged-out flag that defaults to
		// true, so a missing value counts as logged out.
		boolean isUserLoggedOut = prefs.getBoolean("last_logged_in", true);

		if (!isUserLoggedOut && !presence.equals("Offline")) {
			if (info != null && info.isConnected() && !isBgJobTriggered) {
				reconnectIfNecessary(pushUrl);
			} else {
				if (!Utility.isNetworkAvailable(getApplicationContext())) {
					if (info != null) {
						// The conversation cache is marked stale only when an actual NetworkInfo
						// was passed in.
						setConvCacheStale(true);
					}
					Log.w(logTag, "onNetworkStateChanged:No network available:Unsubscribe");
					stopPushListener();
					Cache.isHTTPFallback = false;
					// On these two device models the isReconnect preference is set true after the
					// socket is stopped.
					if (Build.MODEL.equalsIgnoreCase("MB865") || Build.MODEL.equalsIgnoreCase("Galaxy Nexus")) {
						Log.d(logTag, "NetworkBroadcastHandler() : disconnect socket now for " + Build.MODEL);
						Editor edit = prefs.edit();
						Log.d("", "isReconnect TRUE");
						edit.putBoolean("isReconnect", true);
						edit.commit();
					}
				}
				cleanUpCacheIfRequired();
			}
		}

		if (!isUserLoggedOut && info != null) {
			if (info.isConnected()) {
				Log.d(logTag, "onNetworkStateChanged() Connected :: networkChangeNotifier " + networkChangeNotifier);
				if (networkChangeNotifier != null) {
					networkChangeNotifier.onNetworkConnected();
				}
			} else {
				Log.d(logTag, "onNetworkStateChanged() Disconnected :: networkChangeNotifier " + networkChangeNotifier);
				PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("self_presence", "Offline")
						.equals("Offline");
				if (networkChangeNotifier != null) {
					networkChangeNotifier.onNetworkDisconnected();
				}
			}
		}
		Log.w(logTag, "onNetworkStateChanged:END");
	}


	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	/**
	 * Always returns START_STICKY, so the system may restart the service later with a null intent;
	 * that is why the null-intent branch below repeats the non-reboot logic. A start with
	 * ACTION_RECONNECT only reconnects and skips processor setup, preference writes and the start
	 * callback.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		Log.w(logTag, "onStartCommand:BEGIN ");
		setRunning(true);


		Log.d(logTag, "onStartCommand() intent " + intent);
		Log.d(logTag, "onStartCommand() BEGIN flags " + flags);
		Log.d(logTag, "onStartCommand() BEGIN flags val " + (flags & START_FLAG_REDELIVERY));
		Log.d(logTag, "onStartCommand() Cache.isHTTPFallback " + Cache.isHTTPFallback);
		Cache.getInstance();
		// The transaction thread executor is started on every start command, before the
		// reconnect-only and full-setup paths split.
		startThreadExecutor();

		if (intent != null && intent.getAction() != null && ACTION_RECONNECT.equals(intent.getAction())) {
			reconnectIfNecessary(pushUrl);
		} else {
			// URLs and processors are set up before any branch, so PushQHandler and pushQProcessor
			// exist before a background job or socket connect needs them.
			setUrls();
			initializeProcessors();


			SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
			boolean isMinimized = prefs.getBoolean("isMinimized", false);
			String presence = prefs.getString("last_known_presence_status", "Offline");
			// Guards against a stored null so the equals calls below cannot be made on null.
			if (presence == null) {
				presence = "Offline";
			}

			boolean isUserLoggedOut = prefs.getBoolean("last_logged_in", true);
			if (intent != null) {
				// The reboot flag is written to preferences so that dbThread, which reads
				// deviceReboot from preferences, sees the same value.
				deviceReboot = intent.getBooleanExtra("deviceReboot", false);
				Log.d(logTag, "from intent " + deviceReboot);

				Editor edit = prefs.edit();
				edit.putBoolean("deviceReboot", deviceReboot);
				edit.commit();
				Log.d(logTag, "from intent " + deviceReboot + "loggedout---" + isUserLoggedOut);

				// For example, after a reboot with the user logged in and presence Online,
				// registration and the background job start only when the app is minimized. With
				// presence Offline the database reload runs instead. A logged-out reboot only
				// logs.
				if (deviceReboot && !isUserLoggedOut) {
					if (!presence.equals("Offline")) {

						Log.d(logTag, "onStartCommand() --------- calling refresh ");

						if (isMinimized) {
							Utility.registerC2DM(getApplicationContext());

							startBackgroundJob();
						}
					} else {
						Log.d(logTag, "dbThread.start()--------------");
						startDBThread();
					}
				} else if (deviceReboot) {
					Log.d(logTag, "onStartCommand() deviceReboot :: " + deviceReboot);
				} else {
					// Only a start without the redelivery flag runs this. The background job needs
					// a logged-in user, a non-Offline presence and a minimized app, while
					// recoverAfterCrash runs regardless of login state.
					if ((flags & START_FLAG_REDELIVERY) == 0) {
						if (!isUserLoggedOut) {
							if (!presence.equals("Offline")) {

								Log.d(logTag, "isAppMinimized " + isMinimized);
								if (isMinimized) {
									Utility.registerC2DM(getApplicationContext());

									startBackgroundJob();
								}
							}
						}
						recoverAfterCrash();
					}
				}
			} else {

				// A restart with a null intent follows the same rules as a normal start but never
				// writes the deviceReboot preference first.
				if ((flags & START_FLAG_REDELIVERY) == 0) {
					if (!isUserLoggedOut) {
						if (!presence.equals("Offline")) {

							Log.d(logTag, "isAppMinimized " + isMinimized);
							if (isMinimized) {
								Utility.registerC2DM(getApplicationContext());

								startBackgroundJob();
							}
						}
					}
					recoverAfterCrash();
				}
			}


			Log.d(logTag, "onStartCommand() deviceReboot ---2 :: " + deviceReboot);
			// The superclass result is ignored; START_STICKY is what this method returns.
			super.onStartCommand(intent, flags, startId);

			// The start callback is notified only after the branch above has chosen and begun its
			// work.
			if (serviceStartedCallback != null) {
				serviceStartedCallback.onServiceStartCompleted();
			}

			// deviceReboot is reset to false in both the field and preferences, so the reboot
			// branch only applies to the start that delivered it.
			Editor edit = prefs.edit();
			deviceReboot = false;
			edit.putBoolean("deviceReboot", deviceReboot);
			edit.commit();

			Cache.cacheAttachementPlaceHolder(_instance.get());
			Cache.cacheSystemImagePlaceHolder(_instance.get());


			// Both operands are plain booleans, so the non-short-circuit & gives the same result
			// as &&; setAlarm has an empty body here.
			if (!isUserLoggedOut & isMinimized) {
				setAlarm();
			}
			Log.w(logTag, "onStartCommand:END ");
		}
		return START_STICKY;
	}

	/**
	 * Creates the PushQProcessor and registers it with PushQHandler before the managers and typing
	 * loop start. startPushListener later passes this same pushQProcessor to PushListener, so this
	 * must run before a socket is opened.
	 */
	protected void initializeProcessors() {
		Log.w(logTag, "initializeProcessors:BEGIN");
		pushQProcessor = new PushQProcessor(getApplicationContext());
		PushQHandler.init(pushQProcessor);
		TransactionQManager.getInstance().init(getApplicationContext());
		ServiceUtility.getInstance().init(getApplicationContext());
		startTypingTimeoutProcessor();
		Log.w(logTag, "initializeProcessors:END");
	}

	/**
	 * Stores the fingerprint hardware check, loads saved credentials into the shared state, and
	 * reads the bottom-navigation flag from resources into BaseActivity.
	 */
	protected void loadCredentials(SharedPreferences prefs, Context mContext) {
		Log.d(logTag, "loadCredentials() BEGIN ");

		Utility.hasFingerPrintHardwareSupport(mContext);

		Utility.loadCredentials(prefs, mContext);
		BaseActivity.isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);
		Log.d(logTag, "loadCredentials() END ");
	}

	/**
	 * Recovery is only a database reload through startDBThread.
	 */
	protected void recoverAfterCrash() {
		Log.w(logTag, "recoverAfterCrash:BEGIN");
		startDBThread();
		Log.w(logTag, "recoverAfterCrash:END");
	}

	protected void refresh() {
		Utility.refresh(_instance.get(), null, null, null);
	}


	/**
	 * When HTTP fallback is active, it first stops the unread poll, sends an HTTP unsubscribe with
	 * "N" and clears the fallback flag. It then schedules one RefreshInboxTask to run after 2000
	 * ms, but only for a logged-in user with no job already pending. A new Timer is created each
	 * time because a cancelled java.util.Timer cannot schedule again.
	 */
	public void startBackgroundJob() {
		Log.w(logTag, "startBackgroundJob:BEGIN");
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		boolean isUserLoggedOut = prefs.getBoolean("last_logged_in", true);

		if (Cache.isHTTPFallback) {
			Log.w(logTag, "UNSUB over HTTP channel");
			if (getPushService() != null) {
				getPushService().stopUnreadConvPollStatusChecking();
			}
			RequestUtility.sendUnSubscribeOverHttp(getPushService(), "N");
			Cache.isHTTPFallback = false;
		}

		if (!isUserLoggedOut && backgroundTimer == null && refreshInboxTask == null) {
			backgroundTimer = new Timer();
			refreshInboxTask = new RefreshInboxTask();
			backgroundTimer.schedule(refreshInboxTask, 2000);
		}
		Log.w(logTag, "startBackgroundJob:END");
	}

	public void stopBackgroundJob() {
		Log.w(logTag, "stopBackgroundJob:BEGIN");
		// Clearing isBGJobTriggered lets onNetworkStateChanged reconnect again once the network is
		// up.
		PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit().putBoolean("isBGJobTriggered", false).commit();
		if (refreshInboxTask != null) {
			refreshInboxTask.cancel();
			refreshInboxTask = null;
		}
		if (backgroundTimer != null) {
			// The task is cancelled before the timer; nulling both fields lets the next
			// startBackgroundJob schedule a fresh pair.
			backgroundTimer.purge();
			backgroundTimer.cancel();
			backgroundTimer = null;
		}
		Log.w(logTag, "stopBackgroundJob:END");
	}

	/**
	 * Loads the cached data from the local database in a background thread.
	 */
	public Thread dbThread = new Thread() {
		@Override
		public void run() {
			// All of run happens while holding Cache.lock, which is created here on first use.
			// This serializes the reload against other code that synchronizes on the same lock.
			if (Cache.lock == null) {
				Cache.lock = new Object();
			}
			synchronized (Cache.lock) {
				Log.w(getLogTag(), "dbThread:run() : BEGIN");
				try {
					// The docs cache is initialized only when its master list is empty; the folder
					// check further down reads entry "0" of that list.
					if (DocsCache.masterDocsList.isEmpty()) {
						DocsCache.getInstance().init();
					}
					SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
					loadCredentials(prefs, _instance.get());
					// The current user is taken from the colleague cache when present, and
					// otherwise built from just felixId and the full name, so Engage.myUser is
					// non-null afterwards.
					if (Engage.myUser == null) {
						EngageUser engageUser = MAColleaguesCache.getInstance().
								getColleague(Engage.felixId);
						Engage.myUser = engageUser;
					}
					if (Engage.myUser == null) {
						Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
					}
					Engage.isDemo = false;

					// The guest flag is only ever set here when it is not already true, using
					// my_user_type "G"; an existing true value is left as it is.
					if (!Engage.isGuestUser) {
						String type = prefs.getString("my_user_type", "");
						if (type.equals("G")) {
							Engage.isGuestUser = true;
						} else {
							Engage.isGuestUser = false;
						}
					}
					boolean autoLogin = true;

					Log.d(getLogTag(), "dbThread:run() : FeedsCache.masterFeedsList " + FeedsCache.getMasterFeedsList());
					// Feeds already in memory mean the data is current: it is marked available and
					// run returns early, skipping the table loads, the sleep and the END log.
					if (FeedsCache.getMasterFeedsList().size() > 0) {
						Log.d(getLogTag(), "dbThread:run() : Already have data in Cache");
						Cache.getInstance().setDataAvailable(true);
						return;
					}

					// autoLogin reads the same logged-out flag used elsewhere, so !autoLogin below
					// means a logged-in user. It is read before the dummy-record write, so the
					// load below follows the earlier value.
					autoLogin = prefs.getBoolean("last_logged_in", true);
					SQLiteDatabase db = null;
					try {
						boolean isDeviceReboot = prefs.getBoolean("deviceReboot", false);
						db = (new DBManager(_instance.get())).getReadableDatabase() ;
						boolean isDummyRecAvailable = FeedTable.
								isDummyRecordAvailable(db,
								"dummy");
						db.close();

						Log.d(getLogTag(), "dbThread:run():isDummyRecAvailable "
								+ isDummyRecAvailable);
						// With no dummy feed record, the user is flagged logged out and the socket
						// is stopped. The in-memory caches and chat list are cleared as well.
						if (!isDummyRecAvailable) {
							Editor edit = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
							edit.putBoolean("last_logged_in", true);
							edit.commit();

							if (getPushService() != null) {
								getPushService().stopPushListener();
							}

							Utility.clearCache();
							Cache.chatList.clear();
						}

						Log.d(getLogTag(), "dbThread:run() : 1---deviceReboot logout "
								+ isDeviceReboot + " " + autoLogin);
						// Tables are loaded into memory only for a start that is not a reboot and
						// only for a logged-in user. Each group opens its own DBManager connection
						// and closes it, and each loads only when its in-memory target is empty.
						if (!isDeviceReboot && !autoLogin) {
							Log.d(getLogTag(), "dbThread:run() : 2---deviceReboot logout "
									+ isDeviceReboot + " " + autoLogin);
							if (MAColleaguesCache.getInstance().allColleagues.size() == 0) {
								db = (new DBManager(_instance.get())).getWritableDatabase();
								// If loading users fails, the users_table is dropped and recreated
								// so the next load starts from an empty table. Errors while
								// recreating are ignored, and only the original exception is
								// printed.
								try {
									UsersTable.loadToCache(db);
								} catch (Exception e) {
									try {
										db.execSQL("DROP TABLE IF EXISTS users_table");
										new DBManager(_instance.get()).createUsersTable(db);
									} catch (Exception tab_ex) {
									}
									e.printStackTrace();
								} finally {
									db.close();
								}
							}

							// Each feed table is first loaded into memory and then its delete step
							// runs on the same writable connection. The order matters, because
							// deleting first would leave nothing to load.
							if (FeedsCache.primaryFeedsList.size() == 0) {
								FeedsCache.getInstance().init();
								Cache.getInstance().init();
								db = (new DBManager(_instance.get())).getWritableDatabase();
								FeedTable.loadToCache(db);
								FeedTable.deleteFeeds(db, true);

								UnreadFeedTable.loadToCache(db);
								UnreadFeedTable.deleteFeeds(db, true);

								MyFeedTable.loadToCache(db);
								MyFeedTable.deleteFeeds(db, true);

								PrimaryFeedTable.loadToCache(db);
								PrimaryFeedTable.deleteFeeds(db, true);

								SecondaryFeedTable.loadToCache(db);
								SecondaryFeedTable.deleteFeeds(db, true);

								WatchedFeedTable.loadToCache(db);
								WatchedFeedTable.deleteFeeds(db, true);

								MentionFeedTable.loadToCache(db);
								MentionFeedTable.deleteFeeds(db, true);

								FeedNotificationTable.loadToCache(db);
								FeedNotificationTable.deleteNotifications(db);

								CompanyNewsFeedTable.loadToCache(db);
								CompanyNewsFeedTable.deleteFeeds(db, true);

								db.close();
							}

							if (MATeamsCache.getInstance().projects.size() == 0) {
								db = (new DBManager(_instance.get())).getReadableDatabase();
								Log.d(getLogTag(), "dbThread:run() - ProjectsTable.loadToCache");
								ProjectsTable.loadToCache(db);
								db.close();
							}

							if (Cache.donwLoadAttachments.size() == 0) {
								db = (new DBManager(_instance.get())).getWritableDatabase() ;
								DownloadedAttachmentTable.loadToCache(db);
								DownloadedAttachmentTable.deleteAttachments(db);
								db.close();
							}

							// Conversations are reloaded when either the general or the important
							// list is empty.
							if (MAConversationCache.getInstance().convList.size() == 0
									|| MAConversationCache.getInstance().importnatConvList.size() == 0) {
								db = (new DBManager(_instance.get())).getReadableDatabase();
								MAConversationTable.
									loadToCache(db, getApplicationContext());
								db.close();
							}

							if (Cache.integrationsUserList.size() == 0) {
								db = (new DBManager(_instance.get())).getReadableDatabase();
								IntegrationUserTable.loadUserToCache(db);
								db.close();
							}

							if (MATeamsCache.getInstance().teamsList.size() == 0) {
								db = (new DBManager(_instance.get())).getReadableDatabase();
								MATeamsTable.loadToCache(db);
								db.close();
							}

							if (((MFolder) DocsCache.masterDocsList.get("0")).folders.size() == 0) {
								db = (new DBManager(_instance.get())).getReadableDatabase();
								AdvancedDocumentsTable.loadToCache(db);
								db.close();
							}
							if (Cache.downloadedDocs.size() == 0) {
								db = (new DBManager(_instance.get())).getReadableDatabase();
								DownloadedDocsTable.loadToCache(db);
								db.close();
							}

							if (DocsCache.downloadDocuments.size() == 0) {
								db = (new DBManager(_instance.get())).getReadableDatabase();
								SavedDocsTables.loadToCache(db);
								db.close();
							}

							// The colleague presence request is sent only when no colleagues are
							// cached, data is available and the stored presence is Online or Busy.
							if (MAColleaguesCache.getInstance().allColleagues.size() == 0
									&& Cache.isDataAvailable()) {
								String presence = PulsePreferencesUtility.INSTANCE.get(_instance.get())
										.getString("last_known_presence_status", "Offline");
								if (presence.equals("Online") || presence.equals("Busy")) {
									Log.d("PushService::", "Sending colleague presence request-----51");
									RequestUtility.sendColleaguesPresenceRequest(_instance.get(),
											getIHttpTransactionListener());
								}
							}
							int unreadCount =
									PulsePreferencesUtility.INSTANCE.get(_instance.get()).getInt("whats_new_count", 0);

							// A nonzero stored whats_new_count restores the feed unread count and
							// marks its request as already sent, so the count is not requested
							// again.
							if (unreadCount != 0) {
								Cache.feedUnreadCount = unreadCount;
								Cache.isWhatsNewRequestSent = true;
							}

							MARecentDatabase.Companion.reStoreConversationModel(_instance.get());
							Log.d("PushService", "reStoreConversationModel");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closes a connection left open when an exception skipped the close of its
						// own block.
						if (db != null && db.isOpen()) {
							db.close();
						}
					}
					// Sleeps 1500 ms while still holding Cache.lock; an interrupt ends the sleep
					// and run goes straight to the END log.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				Log.w(getLogTag(), "dbThread:run() : END");
			}
		}
	};

	protected void startDBThread() {
		dbThread = new Thread();
		dbThread.start();
	}

	/**
	 * Hands only the response map to pushNotfyListener, and nothing happens when no listener is
	 * registered.
	 */
	@Override
	public void gotPush(Transaction t) {
		Log.d(logTag, " gotPush(Transaction) : BEGIN");
		if (pushNotfyListener != null) {
			pushNotfyListener.gotPush(t.mResponse.response);
		}
		Log.d(logTag, " gotPush(Transaction) : END");
	}

	/**
	 * This is entry point for messages posted by the server onto the channel.
	 */
	@Override
	public void gotPush(HashMap msg) {
		Log.d(logTag, "gotPush() - begin - " + msg);
		PushHandler.getInstance().gotPush(msg, getApplicationContext(), refreshListener, pushNotfyListener);
		Log.d(logTag, "gotPush() - end");
	}

	/**
	 * Returns false when no socket listener exists, and otherwise whatever
	 * PushListener.updatePresence reports.
	 */
	public boolean updatePresenceStatus(String[] canonicalArgs) {
		Log.d(logTag, "updatePresenceStatus() - begin");
		boolean updated = false;
		PushListener push = PushListener.getInstance();
		if (push != null) {
			updated = push.updatePresence(canonicalArgs);
		}
		Log.d(logTag, "updatePresenceStatus() - end");
		return updated;
	}

	/**
	 * App type 6 resubscribes over HTTP with fallback cleared, while every other app type opens
	 * the socket. Afterwards the last known presence is stored again through Cache, with "Online"
	 * as the default when none was saved.
	 */
	private void reconnectIfNecessary(String url) {
		Log.d(logTag, "reconnectIfNecessary");
		if (EngageApp.getAppType() == 6) {
			Cache.isHTTPFallback = false;
			Utility.handleSuscribeOverHTTP();
		} else {
			startPushListener(url);
		}
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		Editor edit = prefs.edit();
		Cache.getInstance().storeMyLastKnownPresence(edit,
				prefs.getString("last_known_presence_status", "Online"));
		edit.commit();
	}

	/**
	 * Both branches give the same interval: Math.min(480000, 120000) is 120000 ms, which is also
	 * the else value. The alarm first fires at now plus 120000 and then repeats every 120000 ms,
	 * starting this service with ACTION_RECONNECT. The same request code and intent are used each
	 * time, so a later call replaces the earlier alarm instead of adding one.
	 */
	public void scheduleReconnect(long startTime) {
		Log.d(logTag, "scheduleReconnect() - begin");
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		Editor edit = prefs.edit();
		prefs.getLong("retry_interval", 120000L);
		long now = System.currentTimeMillis();
		long interval;
		if (now - startTime < 120000L) {
			interval = Math.min(480000L, 120000L);
		} else {
			interval = 120000L;
		}
		Log.d("", "Rescheduling connection in " + interval + "ms.");
		edit.putLong("retry_interval", 120000L).commit();
		edit.commit();

		Intent intent = new Intent();
		intent.setClass(_instance.get(), PushService.class);
		intent.setAction(ACTION_RECONNECT);
		PendingIntent pendingIntent = PendingIntent.getService(_instance.get(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) _instance.get().getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now + interval, interval, pendingIntent);
		Log.d(logTag, "scheduleReconnect() - end");
	}

	protected void setUrls() {
		Utility.setURLs();
	}

	/**
	 * This overload passes the socket state callback, and the next one passes pushQProcessor. Both
	 * record pushUrl whether or not a connection was made.
	 */
	public void startPushListener(String pushUrl, int port, String userFullName, String sessionId, String felixId,
								  ISocketStateChanged socketStateChanged) {
		Log.w(logTag, "startPushListener:BEGIN:" + _instance.get() + ":"
				+ PushListener.getInstance() + ":" + Utility.isNetworkAvailable(getApplicationContext()));

		PushListener.getInstance(_instance.get(), userFullName, sessionId, felixId,
				pushUrl, port, _instance, socketStateChanged);
		PushService.pushUrl = pushUrl;
		Log.w(logTag, "startPushListener:END");
	}

	public void startPushListener(String pushUrl, int port, String userFullName, String sessionId, String felixId) {
		Log.w(logTag, "startPushListener:BEGIN:" + _instance.get() + ":"
				+ PushListener.getInstance()

				+ ":" + Utility.isNetworkAvailable(getApplicationContext()));

		PushListener.getInstance(_instance.get(), userFullName, sessionId, felixId,
				pushUrl, port, _instance, pushQProcessor);
		PushService.pushUrl = pushUrl;
		Log.w(logTag, "startPushListener:END");
	}

	/**
	 * Does nothing without a network. Otherwise it creates a listener only when none exists,
	 * filling the other connection values from the Engage fields, and records pushUrl even when a
	 * listener was already present.
	 */
	public void startPushListener(String pushUrl) {
		Log.w(logTag, "startPushListener:BEGIN:" + _instance.get() + ":"
				+ PushListener.getInstance()
				+ ":" + Utility.isNetworkAvailable(getApplicationContext()));
		if (Utility.isNetworkAvailable(getApplicationContext())) {
			if (PushListener.getInstance() == null) {
				Log.d(logTag, "startPushListener() - begin socket with url :: "
						+ PushListener.getInstance() + PushQProcessor.getSocketConnectStatus());
				PushListener.getInstance(_instance.get(), Engage.myFullName, Engage.sessionId, Engage.felixId,
						pushUrl, Engage.pushPort, _instance, pushQProcessor);
			}
			PushService.pushUrl = pushUrl;
		}
		Log.w(logTag, "startPushListener:END");
	}

	public void startUnreadConvPollStatusChecking() {
	}

	/**
	 * Runs on its own thread, so the socket close never blocks the caller. A connected listener is
	 * closed with true; with no open connection, the base activity's progress dialog is dismissed
	 * instead.
	 */
	public void stopPushListener() {
		Log.w(logTag, "stopPushListener:BEGIN");
		Thread bThread = new Thread() {
			@Override
			public void run() {
				if (PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {
					PushListener.getInstance().closeConnection(true);
				} else if (BaseActivity.getBaseInstance() != null &&
						BaseActivity.getBaseInstance().get() != null) {
					BaseActivity.getBaseInstance().get().dismissProgressDialog();
				}
			}
		};
		bThread.start();
		Log.d(logTag, "stopPushListener:END");
	}

	/**
	 * Closes an open connection with false, unlike stopPushListener which passes true, and does
	 * nothing when there is no connected listener.
	 */
	public void cleanupPush() {
		Log.w(logTag, "cleanupPush:BEGIN");
		Thread sThread = new Thread() {
			@Override
			public void run() {
				if (PushListener.getInstance() != null) {
					if (PushListener.getInstance().isConnectionON()) {
						PushListener.getInstance().closeConnection(false);
					}
				}
			}
		};
		sThread.start();
	}

	/**
	 * Connection state is checked on the caller's thread and again inside the thread, because it
	 * may change before the thread runs. When nothing is connected, the subscribed flag is cleared
	 * at once.
	 */
	public void stopNotificationListener() {
		Log.d(logTag, "stopNotificationListener:BEGIN");
		if (PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {
			Thread sThread = new Thread() {
				@Override
				public void run() {
					if (PushListener.getInstance() != null) {
						if (PushListener.getInstance().isConnectionON()) {
							PushListener.getInstance().closeConnection(false);
						}
					}
				}
			};
			sThread.start();
		} else {
			Cache.isPushSubscribedSuccessfully = false;
		}
		Log.d(logTag, "stopNotificationListener:END");
	}

	public void stopUnreadConvPollStatusChecking() {
	}

	public void setConvCacheStale(boolean b) {
	}

	/**
	 * Encodes request type 4 from ten identity and capability values. The last value is "true"
	 * only while no subscription has yet succeeded. An existing socket gets the bytes directly;
	 * otherwise a socket is opened and this encoded message is not sent. It always returns true
	 * after starting the thread.
	 */
	public boolean subPush(final IRefreshListener instance) {

		Log.d(logTag, "subPush(): BEGIN");
		refreshListener = instance;

		Log.d(logTag, "subPush(): PushListener.getInstance() " + PushListener.getInstance());

		Log.w(logTag, "subPush() Device ID:" + Utility.getDeviceId(getPushService()));

		Log.w(logTag, "subPush() Device token available:" + (Utility.getDeviceToken(getPushService()) != null));

		Thread connectThread = new Thread() {
			@Override
			public void run() {
				Log.w(getLogTag(), "subPush() PUSH_SUBSCRIPTION:" + Cache.isPushSubscribedSuccessfully);
				String msg = RequestEncoder.getInstance().encode(4,
						new String[]{Engage.felixId,
								Engage.sessionId,
								Engage.myFullName,
								Utility.getDeviceId(getPushService()),
								Utility.getDeviceToken(getPushService()),
								Utility.getAppID(),
								EngageApp.supportTypingIndicator ? "true" : "false",
								EngageApp.supportHyperRealTimeIndicator ? "true" : "false",
								Utility.getAppVersion(getPushService()),
								Cache.isPushSubscribedSuccessfully ? "false" : "true"
						});

				// if socket is on, send the request else do socket connect first.
				if (PushListener.getInstance() != null) {
					PushListener.getInstance().sendRequest(msg.getBytes());
				} else {
					startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
				}
			}
		};
		connectThread.start();
		Log.d(logTag, "subPush(): END");
		return true;
	}


	/**
	 * Only the stored Engage URL and port change; the switch takes effect the next time a listener
	 * is started from those fields.
	 */
	public void switchToUnsecure() {
		Engage.pushUrl = Engage.unsecurePushUrl;
		Engage.pushPort = Engage.unsecurePushPort;
	}

	public void resetConnectionFlags() {
		if (PushListener.getInstance() != null)
			PushListener.getInstance().cleanupFlags();
	}

	protected void startThreadExecutor() {
		Log.d(logTag, "startThreadExecutor() ");
		TransactionQManager.getInstance().startThreadExecutor();
	}

	/**
	 * A new Timer and processor are created each call, because a cancelled timer cannot be reused.
	 * The processor runs with no initial delay and then every 1000 ms.
	 */
	public void startTypingTimeoutProcessor() {
		Log.d(logTag, "startTypingTimeoutProcessor() : BEGIN");
		if (typingTimer != null) {
			typingTimer.cancel();
		}
		typingTimeoutProcessor = new TypingTimeoutProcessor();
		typingTimer = new Timer();
		try {
			typingTimer.schedule(typingTimeoutProcessor, 0, 1 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(logTag, "startTypingTimeoutProcessor() : END");
	}

	/**
	 * Clears the slot only when the same instance is passed in, so a screen unregistering late
	 * cannot remove a newer screen's notifier.
	 */
	public void unRegisterPushNotifier(IPushNotifier instance) {
		if (instance != null && instance.equals(pushNotfyListener)) {
			pushNotfyListener = null;
		}
	}

	public void registerPushNotifier(IPushNotifier instance) {
		pushNotfyListener = instance;
	}

	public void registerNetworkChangeNotifier(INetworkStateChangeNotifier notifier) {
		networkChangeNotifier = notifier;
		Log.d(logTag, "registerNetworkChangeNotifier() :: " + networkChangeNotifier);
	}

	public void unregisterNetworkChangeNotifier() {
		networkChangeNotifier = null;
		Log.d(logTag, "unregisterNetworkChangeNotifier() :: " + networkChangeNotifier);
	}

	/**
	 * Sends a synthetic push of type 12 carrying the to value, so the listener can refresh ack
	 * counts as if the server had sent it.
	 */
	public void updateAckCountListener(String to) {
		if (pushNotfyListener != null) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("pushType", 12);
			map.put("to", to);
			pushNotfyListener.gotPush(map);
		}
	}


	public void setGotIMListener(IGotIMPushCallback l) {
		Log.d(logTag, "setGotIMListener()gotImListener " + l);
		this.gotImListener = l;
		Log.d(logTag, "setGotIMListener()this.gotImListener " + this.gotImListener);
	}

	protected void cleanUpCacheIfRequired() {
		Log.d(logTag, "cleanUpCacheIfRequired() ");
	}

	public void registerGotColleagueDataNotifier(IGotColleagueDetailsNotifier notifierListener) {
		colleagueDataNotfyListener = notifierListener;
	}

	/**
	 * Uses the same identity check as unRegisterPushNotifier, so only the registered notifier
	 * itself can clear the slot.
	 */
	public void unRegisterGotColleagueDataNotifier(IGotColleagueDetailsNotifier notifierListener) {
		if (notifierListener != null && notifierListener.equals(colleagueDataNotfyListener)) {
			colleagueDataNotfyListener = null;
		}
	}

	protected void handleColleaguesPresence(MTransaction transaction) {

	}

	/**
	 * Acts only when the response has data and the colleague named by extraInfo's felixId is
	 * already cached. A missing felixId becomes the string "null" through the concatenation, so no
	 * colleague is found. The merged model's name is copied onto its conversation before listeners
	 * are notified.
	 */
	protected void handleColleagueOfficeCardResponse(MTransaction transaction) {
		Log.d(logTag, "handleColleagueOfficeCardResponse()----");
		SharedPreferences settingPref = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		String selfPresence = settingPref.getString("self_presence", "Offline");

		HashMap<String, Object> dataMap = (HashMap<String, Object>) transaction.mResponse.response.get("data");
		if (dataMap != null) {
			HashMap<String, Object> extraInfo = ((HashMap<String, Object>) transaction.extraInfo);
			String felixId = "" + extraInfo.get("felixId");
			EngageUser colleague = MAColleaguesCache.getInstance().getColleague(felixId);
			if (colleague != null) {
				Log.d(logTag, "handleColleagueOfficeCardResponse()----" + colleague);
				MAColleaguesCache.getInstance();
				EngageUser newColleague = MAColleaguesCache.
						mergeColleagueModel(dataMap, selfPresence, colleague, getApplicationContext());

				if (newColleague.conversationId != null) {
					MConversation conv = Cache.getConversation(newColleague.conversationId);
					if (conv != null) {
						conv.name = newColleague.name;
						Log.d(logTag, "handleColleagueOfficeCardResponse()----" + conv.name);
					}
				}

				if (colleagueDataNotfyListener != null) {
					colleagueDataNotfyListener.gotColleagueDetails();
				}
			}
		}
	}

	public void startMessageStatusChecking() {
		Log.w(logTag, "startMessageStatusChecking:BEGIN");
		// Created only once; later calls leave an existing processor in place until
		// stopMessageStatusChecking clears it.
		if (msgProcessor == null) {
			msgProcessor = new MessageAckProcessor();
		}
		Log.w(logTag, "startMessageStatusChecking:END");
	}

	public void stopMessageStatusChecking() {
		Log.w(logTag, "stopMessageStatusChecking:BEGIN");
		if (msgProcessor != null) {
			msgProcessor.stopCheckingStatus();
			msgProcessor = null;
		}
		Log.w(logTag, "stopMessageStatusChecking:END");
	}

	public void startMessagePollStatusChecking(long startTime, IMsgDeliveryStatusPollNotifier callBackListener) {
		Log.w(logTag, "startMessagePollStatusChecking() : BEGIN");
		// startTime and callBackListener take effect only when no poll processor exists; calls
		// made while one runs are ignored until stopMessagePollStatusChecking clears it.
		if (messageAckPollProcessor == null) {
			messageAckPollProcessor = new MessageAckPollProcessor(startTime, callBackListener);
		}
		Log.w(logTag, "startMessagePollStatusChecking() : END");
	}

	public void stopMessagePollStatusChecking() {
		Log.w(logTag, "stopMessagePollStatusChecking() : BEGIN");
		if (messageAckPollProcessor != null) {
			messageAckPollProcessor.stopCheckingStatus();
			messageAckPollProcessor = null;
		}
		Log.w(logTag, "stopMessagePollStatusChecking() : END");
	}

	public boolean isMinimaized() {
		return PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("isMinimized", false);
	}

	public void showNotif(String convBodyText, String feedId,
						  String from, String eventId, String noteId, String userId,
						  String userName, String userImage, String type, String errorMessage) {
		Log.d(logTag, "showNotif() - BEGIN");
		NotificationManager manager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Cache.notifSoundPath = null;


		String domainLandingPage = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("domain_landing_page", "D");

		Intent intent;

		if (domainLandingPage.equalsIgnoreCase("I")) {
			intent = new Intent(_instance.get(), CompanyInfoActivity.class);
			intent.putExtra("from_side_navigation", true);
		} else if (domainLandingPage.equalsIgnoreCase("O")) {
			intent = new Intent(_instance.get(), DashboardWebView.class);
			intent.putExtra("from_side_navigation", true);
			String homeUrl = Utility.getDomainUrl(_instance.get());

			homeUrl = "https://" + homeUrl + "/mobile/pages/dashboard";
			intent.putExtra("url", Cache.shourtcutUrlMap.containsKey("HOME_URL") ?
					Cache.shourtcutUrlMap.get("HOME_URL") : homeUrl);
			intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
		} else if (domainLandingPage.equalsIgnoreCase("D")) {
			intent = new Intent(_instance.get(), BaseFeedListActivity.class);
		} else {
			intent = Utility.getLandingPageIntent(_instance.get());
		}
		Utility.addPostNotificationIntent(type, intent, errorMessage);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FROM_NOTIFICATION", true);
		intent.putExtra("feedId", feedId);
		if (eventId != null) {
			intent.putExtra("eventIDFromNotification", eventId);
		}
		if (noteId != null) {
			intent.putExtra("noteIDFromNotification", noteId);
		}
		intent.putExtra("from", from);
		intent.setAction("dummy2");
		Log.d("PUSH SERVICE", "PUSH SERVICE FEED ID :" + feedId);
		Log.d("PUSH SERVICE", "PUSH SERVICE FROM :" + from);

		if (feedId != null) {
			FeedsCache.getInstance().updateIsUpdatingFlag(feedId, FeedsCache.getInstance().isUpdating(feedId));
		}
		// Using the current time as the request code gives each notification its own
		// PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(_instance.get(),
				(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String msgStr = convBodyText;
		String decodedText = Utility.decodeTags(msgStr);
		// Notification channels are built only when Utility.isAndroidO holds, before any
		// notification is shown.
		if (Utility.isAndroidO(_instance.get())) {
			Utility.buildNotificationChannels(_instance.get(), manager);
		}

		if (Utility.isServerVersion13_2(this) && !isMinimaized()) {
			if (null != userImage && null != userName) {
				NotificationToast.INSTANCE.makeText(decodedText, intent, userImage, userName,
						false, 10000l, false);
			}
			return;
		}
		KUtility.INSTANCE.showNotification(_instance.get(), feedId, decodedText, contentIntent);
		Log.d(logTag, "showNotif() -END");
	}

	/**
	 * Shows a notification for an incoming chat message.
	 */
	public void showChatNotif(EngageMMessage message) {
		// Messages without data are dropped, as are all messages while the first_login preference
		// is true.
		if (message.data == null || message.data.length == 0) {
			return;
		}
		Log.d(logTag, "showChatNotif :: BEGIN ");

		final SharedPreferences facesPreferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

		Engage.isFirstTimeLogin = facesPreferences.getBoolean("first_login", false);
		if (Engage.isFirstTimeLogin) {
			Log.d(logTag, "showChatNotif :: END ");
			return;
		}

		String domainLandingPage = facesPreferences.getString("domain_landing_page", "D");

		Intent intent;
		if (domainLandingPage.equalsIgnoreCase("I")) {
			intent = new Intent(_instance.get(), CompanyInfoActivity.class);
			intent.putExtra("from_side_navigation", true);
		} else if (domainLandingPage.equalsIgnoreCase("O")) {
			intent = new Intent(_instance.get(), DashboardWebView.class);
			intent.putExtra("from_side_navigation", true);
			String homeUrl = Utility.getDomainUrl(_instance.get());

			homeUrl = "https://" + homeUrl + "/mobile/pages/dashboard";
			intent.putExtra("url", Cache.shourtcutUrlMap.containsKey("HOME_URL") ?
					Cache.shourtcutUrlMap.get("HOME_URL") : homeUrl);
			intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
		} else if (domainLandingPage.equalsIgnoreCase("D")) {
			intent = new Intent(_instance.get(), BaseFeedListActivity.class);
		} else {
			intent = Utility.getLandingPageIntent(_instance.get());
		}
		// Any failure while applying the locale is ignored, so notification building goes on.
		try {
			Utility.setApplicationLocale(EngageApp.baseAppIntsance.get());
		} catch (Exception e) {
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("FROM_NOTIFICATION", true);
		intent.putExtra("unread_count", MAConversationCache.convUnreadCount);
		String convId = "-1";
		if (message.conv != null) {
			convId = message.conv.id;
		}
		intent.putExtra("conv_id", convId);

		Utility.addPostNotificationIntent(null, intent, null);

		String felixId = null;
		final int convType;
		// A conversation id that matches a cached project counts as a team chat (convType 2).
		// Otherwise it is a one-to-one chat, and felixId becomes the last member who is not the
		// current user; for members [me, A, B] that is B.
		if (MATeamsCache.getInstance().getProject(convId) != null) {
			convType = 2;
		} else {
			convType = 1;

			if (message.conv != null) {
				for (int i = 0; i < message.conv.members.size(); i++) {
					if (!message.conv.members.get(i).user.id.equals(Engage.felixId)) {
						felixId = message.conv.members.get(i).user.id;
					}
				}
			}
		}

		String contentText = "" + new String(message.data);
		intent.putExtra("colleague_felix_id", felixId);
		intent.setAction("dummy1");
		PendingIntent.getActivity(_instance.get(), (int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Log.d(logTag, "showChatNotif :: message :: " + Utility.decodeTags(contentText));

		// The notification is skipped only when the compose screen is in the foreground showing
		// this same conversation; any other case, including a null conv, may notify.
		if (message.conv == null || BaseActivity.getBaseInstance() == null ||
				BaseActivity.getBaseInstance().get() == null ||
				(!(BaseActivity.getBaseInstance().get() instanceof MAComposeScreen))
				|| ((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv == null
				|| !(message.conv).id.equals(((MAComposeScreen)
				BaseActivity.getBaseInstance().get()).conv.id) ||
				BaseActivity.getBaseInstance().get().isMinimaized()) {
			// In DND mode only messages with ack type 5 or 1 are notified.
			boolean byPass = isMeInDNDMode() && message.messageAckType != 5
					&& message.messageAckType != 1;

			if (!byPass) {
				// The sound path depends on chat type: colleague_sound for one-to-one chats and
				// team_sound for team chats, both from the settings preferences.
				SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get(this);
				if (convType == 1) {
					String notifSoundPath = settingPref.getString("colleague_sound", null);
					Cache.notifSoundPath = notifSoundPath;
				} else if (convType == 2) {
					String notifSoundPath = settingPref.getString("team_sound", null);
					Cache.notifSoundPath = notifSoundPath;
				}

				// The condition reduces to subType not being 13, since 0 already differs from 13;
				// a subType of 13 never creates a notification.
				if (message.subType == 0 || (message.subType != 13)) {
					Utility.createCustomNotification(message, _instance.get(), true, convId, true);
				}
			}
		}

		// The listener is told of pushType 7 even when the notification was suppressed. gotIM runs
		// on the main looper and is reached only when pushNotfyListener is also set.
		if (pushNotfyListener != null) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("pushType", 7);
			pushNotfyListener.gotPush(map);

			if (gotImListener != null) {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(() -> gotImListener.gotIM(message));
			}
		}
		Log.d(logTag, "showChatNotif :: END ");
	}

	/**
	 * Instance field, unlike the static msgProcessor, so it belongs to this service object only.
	 */
	MessageAckPollProcessor messageAckPollProcessor;

	/**
	 * show Notifications while push is subscribed
	 */
	public void showNotification(HashMap notificationDataMap) {

		Log.d(logTag, "showNotification() - start");

		final SharedPreferences facesPreferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		boolean isUserLoggedOut = facesPreferences.getBoolean("last_logged_in", true);

		boolean isMinimized = facesPreferences.getBoolean("isMinimized", false);
		SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get(this);
		boolean isPushNotificationEnabled = settingPref.getBoolean("push_notification_pref", true);
		Log.d(logTag, "showNotification() - isMinimized: " + isMinimized
				+ " , isPushNotificationEnabled: " + isPushNotificationEnabled);

		Engage.isFirstTimeLogin = facesPreferences.getBoolean("first_login", false);

		// Nothing is shown while logged out, with push notifications switched off in settings, or
		// during first login.
		if (isUserLoggedOut || !isPushNotificationEnabled || Engage.isFirstTimeLogin) return;

		NotificationManager manager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);


		String msgStr = "";
		String bodyStr = "";
		boolean showNotification = false;
		PendingIntent intent = null;
		String feedId = null;
		if (notificationDataMap != null && (notificationDataMap.size() > 0)) {
			// Every case runs inside this try, so a map value of an unexpected type only prints a
			// stack trace instead of throwing out of the method.
			try {
				if (notificationDataMap.containsKey("pushType")) {
					int pushType = (Integer) notificationDataMap.get("pushType");


					// Only chat pushes (type 7) keep a sound path; every other type clears it so
					// the default sound is used.
					if (pushType != 7) {
						Cache.notifSoundPath = null;
					}


					// Only the first attachment's action is checked; when it is anything other
					// than "add", the body text is blanked in cases 1 and 3.
					ArrayList attachmentsList = (ArrayList) notificationDataMap.get("attachmentsList");
					HashMap map = null;
					if (attachmentsList != null && attachmentsList.size() > 0) {
						map = (HashMap) attachmentsList.get(0);
					}

					switch (pushType) {
						case 1: {
							feedId = (String) notificationDataMap.get("feedId");
							String from = (String) notificationDataMap.get("fromUser");
							msgStr = (String) notificationDataMap.get("notification");
							bodyStr = (String) notificationDataMap.get("message");
							// A push sent by the current user is not shown; a null sender counts
							// as another user.
							if (from != null) {
								if (from.equals(Engage.felixId))
									showNotification = false;
								else
									showNotification = true;
							} else
								showNotification = true;
							if (map != null && !"add".equalsIgnoreCase((String) map.get("action"))) {
								bodyStr = "";
							} else {
								bodyStr = (String) notificationDataMap.get("message");
							}

							if (showNotification) {
								showNotification = !isMeInDNDMode();
							}
							/************************ CHECKER for POPUP ALERT POST ***/
							if (notificationDataMap.get("mobile_popup_alert_id") != null) {

								if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
									Cache.currentAlertPostDetails = new HashMap<>();
									Cache.currentAlertPostDetails.put("title", notificationDataMap.get("msgText") != null && ((String) notificationDataMap.get("msgText")).trim().length() > 0 ? Utility.decodeArrowTags((String) notificationDataMap.get("msgText")) : "");
									Cache.currentAlertPostDetails.put("icon_properties", notificationDataMap.get("iconProperties") != null ? notificationDataMap.get("iconProperties") + "" : "");
									Cache.currentAlertPostDetails.put("image_url", notificationDataMap.get("imageUrl") != null ? notificationDataMap.get("imageUrl") + "" : "");
									Cache.currentAlertPostDetails.put("description", notificationDataMap.get("description_formatted") != null ? URLDecoder.decode(notificationDataMap.get("description_formatted") + "", "UTF-8") : notificationDataMap.get("description") + "");
									Cache.currentAlertPostDetails.put("alert_title_color", notificationDataMap.get("alert_bg_color") != null ? notificationDataMap.get("alert_bg_color") + "" : "#FF0000");
									BaseActivity.getBaseInstance().get().showAlertPostDialog(notificationDataMap.get("mobile_popup_alert_id") + "");
								}
								showNotification = false;
							}

							// The combined text is built as notification, " - ", body, then
							// mention processing, tag decoding and arrow-tag decoding in that
							// order; showNotification is reset so the generic path at the end does
							// not run again.
							if (showNotification) {
								showNotif(Utility.decodeArrowTags(Utility.decodeTags(UiUtility.processMentionString(msgStr + " - " + bodyStr))),
										(String) notificationDataMap.get("feedId"), "push",
										(String) notificationDataMap.get("event_id"), (String) notificationDataMap.get("note_id"),
										from,
										notificationDataMap.get("from_user_name") != null ? "" + notificationDataMap.get("from_user_name") : "" + notificationDataMap.get("user_name"),
										notificationDataMap.get("from_user_photo_medium") != null ? "" + notificationDataMap.get("from_user_photo_medium") : "" + notificationDataMap.get("image_url"),
										null, null);
								showNotification = false;
							}
							break;
						}
						case 3: {
							feedId = (String) notificationDataMap.get("feedId");
							String from = (String) notificationDataMap.get("fromUser");
							msgStr = (String) notificationDataMap.get("notification");
							bodyStr = (String) notificationDataMap.get("message");
							if (map != null && !"add".equalsIgnoreCase((String) map.get("action"))) {
								bodyStr = "";
							} else {
								bodyStr = (String) notificationDataMap.get("message");
							}
							if (from != null) {
								if (from.equals(Engage.felixId))
									showNotification = false;
								else
									showNotification = true;
							} else
								showNotification = true;

							// The feed details screen showing this same feed in the foreground
							// suppresses the notification.
							if ((BaseActivity.getBaseInstance() != null) && (BaseActivity.getBaseInstance().get() != null)
									&& (BaseActivity.getBaseInstance().get() instanceof FeedDetailsView)
									&& ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed != null
									&& feedId.equals(((MModel) ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed).id)
									&& !BaseActivity.getBaseInstance().get().isMinimaized()) {
								showNotification = false;
							}

							if (showNotification) {
								showNotification = !isMeInDNDMode();
							}
							/************************ CHECKER for POPUP ALERT POST ***/
							if (notificationDataMap.get("mobile_popup_alert_id") != null) {

								if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
									Cache.currentAlertPostDetails = new HashMap<>();
									Cache.currentAlertPostDetails.put("title", notificationDataMap.get("feed_message") != null && !((String) notificationDataMap.get("feed_message")).isEmpty() ? Utility.decodeArrowTags((String) notificationDataMap.get("feed_message")) : "");
									Cache.currentAlertPostDetails.put("icon_properties", notificationDataMap.get("iconProperties") != null ? notificationDataMap.get("iconProperties") + "" : "");
									Cache.currentAlertPostDetails.put("image_url", notificationDataMap.get("imageUrl") != null ? notificationDataMap.get("imageUrl") + "" : "");
									Cache.currentAlertPostDetails.put("description", notificationDataMap.get("description_formatted") != null ? URLDecoder.decode(notificationDataMap.get("description_formatted") + "", "UTF-8") : notificationDataMap.get("description") + "");
									Cache.currentAlertPostDetails.put("alert_title_color", notificationDataMap.get("alert_bg_color") != null ? notificationDataMap.get("alert_bg_color") + "" : "#FF0000");
									BaseActivity.getBaseInstance().get().showAlertPostDialog(notificationDataMap.get("mobile_popup_alert_id") + "");
								}
								showNotification = false;
							}

							if (showNotification) {
								// The separator is added only for a non-empty body: notification
								// "X" with an empty body gives "X", while body "Y" gives "X - Y".
								String bodySuffix = bodyStr != null && !bodyStr.isEmpty() ? " - " + bodyStr : "";
								showNotif(Utility.decodeArrowTags(Utility.decodeTags(UiUtility.processMentionString(msgStr + bodySuffix))),
										feedId, "push", null, null, from,
										notificationDataMap.get("from_user_name") != null ? "" + notificationDataMap.get("from_user_name") : "" + notificationDataMap.get("user_name"),
										notificationDataMap.get("from_user_photo_medium") != null ? "" + notificationDataMap.get("from_user_photo_medium") : "" + notificationDataMap.get("image_url"),
										null, null);
								showNotification = false;
							}
							break;
						}
						case 5: {
							// A push for a feed that is not cached ends the method. Otherwise
							// msgStr falls back to R.string.unknown, but showNotification stays
							// false, so this case displays nothing.
							if (FeedsCache.getInstance().getFeed((String) notificationDataMap.get("feedId")) == null) {
								return;
							}
							msgStr = (String) notificationDataMap.get("from_user_name");
							if (msgStr == null || msgStr.trim().length() == 0) {
								msgStr = getString(R.string.unknown);
							}
							break;
						}
						case 15: {
							// feedId comes from poll_id, or else from source_id when status is
							// "A"; in any other case it stays null and the same-feed check below
							// cannot match.
							if (notificationDataMap.containsKey("poll_id")) {
								feedId = "" + (String) notificationDataMap.get("poll_id");
							} else if (notificationDataMap.containsKey("source_id") && notificationDataMap.get("source_id") != null
									&& notificationDataMap.containsKey("status") && (notificationDataMap.get("status") + "").equals("A")) {
								feedId = "" + (String) notificationDataMap.get("source_id");
							}

							String notId = null;
							if ((notificationDataMap.get("note_id") != null))
								notId = (String) notificationDataMap.get("note_id");
							String from = (String) notificationDataMap.get("sender_user_id");
							bodyStr = (String) notificationDataMap.get("body");
							if (from != null) {
								if (from.equals(Engage.felixId))
									showNotification = false;
								else
									showNotification = true;
							} else
								showNotification = true;

							if ((BaseActivity.getBaseInstance() != null) && (BaseActivity.getBaseInstance().get() != null)
									&& (BaseActivity.getBaseInstance().get() instanceof FeedDetailsView)
									&& (((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed != null)
									&& feedId != null && feedId.equals(((MModel) ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed).id)
									&& !BaseActivity.getBaseInstance().get().isMinimaized()) {
								showNotification = false;
							}

							if (showNotification) {
								showNotification = !isMeInDNDMode();
							}

							if (showNotification) {
								// The body is decoded for tags and arrow tags and then converted
								// from HTML to plain text before display.
								String decodedBody = Utility.decodeArrowTags(Utility.decodeTags(bodyStr));
								String userName = notificationDataMap.get("from_user_name") != null ? notificationDataMap.get("from_user_name") + "" : notificationDataMap.get("user_name") + "";
								String userImage = notificationDataMap.get("from_user_photo_medium") != null ? notificationDataMap.get("from_user_photo_medium") + "" : notificationDataMap.get("image_url") + "";
								showNotif(KUtility.INSTANCE.fromHtml(decodedBody).toString(), feedId, "push", null, notId,
										from, userName, userImage, null, null);
								showNotification = false;
							}
							break;
						}

						case 7: {
							msgStr = Utility.decodeTags((String) notificationDataMap.get("userName")) + " " +
									getString(R.string.str_says) + ": ";
							String to = (String) notificationDataMap.get("to");

							MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(to);

							// The sender falls back to userId. A chat sent by the current user is
							// suppressed, and from is replaced with the colleague found for the
							// conversation id.
							String from = (String) notificationDataMap.get("from");
							if (from == null) {
								from = (String) notificationDataMap.get("userId");
							}
							if (from != null) {
								if (from.equalsIgnoreCase(Engage.felixId)) {
									MModel userFromConvID = MAColleaguesCache.getInstance().getUserFromConvID(to);
									if (userFromConvID != null) {
										from = userFromConvID.id;
									}
									showNotification = false;
								} else {
									showNotification = true;
								}
							} else
								showNotification = true;

							if (notificationDataMap.containsKey("msgSubType")) {
								String msgSubType = (String) notificationDataMap.get("msgSubType");

								// These three message subtypes are not shown.
								if (msgSubType.equalsIgnoreCase("UUP") || msgSubType.equalsIgnoreCase("DCM") ||
										msgSubType.equalsIgnoreCase("VCC")) {
									showNotification = false;
								}
							}

							boolean currentlyShowingThisConversation = false;
							if (conversation != null) {
								// Suppression for the open conversation needs pushNotfyListener to
								// be set as well as the compose screen showing this conversation.
								if (pushNotfyListener != null && (BaseActivity.getBaseInstance() != null) &&
										(BaseActivity.getBaseInstance().get() != null) &&
										(BaseActivity.getBaseInstance().get() instanceof MAComposeScreen) &&
										(((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv != null) &&
										(conversation.id.equals(((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv.id))) {
									Log.d(logTag, "showNotification() - currently showing this conversation");
									currentlyShowingThisConversation = true;
									showNotification = false;
								}
							}

							// chat and groupchat each have their own on/off setting and their own
							// sound path.
							String notificationType = (String) notificationDataMap.get("type");
							if (notificationType != null) {
								if (notificationType.equalsIgnoreCase("chat")) {
									boolean isOneOneCovPushEnabled = settingPref.getBoolean("one_o_one_val_pref", true);
									if (!isOneOneCovPushEnabled) {
										showNotification = false;
									}

									String notifSoundPath = settingPref.getString("colleague_sound", null);
									Cache.notifSoundPath = notifSoundPath;
								} else if (notificationType.equalsIgnoreCase("groupchat")) {
									boolean isTeamChatPushEnabled = settingPref.getBoolean("team_chats_val_pref", true);
									if (!isTeamChatPushEnabled) {
										showNotification = false;
									}

									String notifSoundPath = settingPref.getString("team_sound", null);
									Cache.notifSoundPath = notifSoundPath;
								}
							}


							if (showNotification) {
								showNotification = !isMeInDNDMode();
							}

							// An ack type of "T" forces the notification on unless this
							// conversation is open. It overrides the self-sent, subtype, setting
							// and DND checks; for example, a self-sent "T" push for a closed
							// conversation is still shown.
							String ackType = (String) notificationDataMap.get("ack_type");
							if (ackType != null) {
								if (ackType.equalsIgnoreCase("T") && !currentlyShowingThisConversation) {
									showNotification = true;
								}
							}

							if (showNotification) {
								String domainLandingPage1 = facesPreferences.getString("domain_landing_page", "D");

								Intent landingPageIntent;
								if (domainLandingPage1.equalsIgnoreCase("I")) {
									landingPageIntent = new Intent(_instance.get(), CompanyInfoActivity.class);
									landingPageIntent.putExtra("from_side_navigation", true);
								} else if (domainLandingPage1.equalsIgnoreCase("O")) {
									landingPageIntent = new Intent(_instance.get(), DashboardWebView.class);
									landingPageIntent.putExtra("from_side_navigation", true);
									String homeUrl = Utility.getDomainUrl(_instance.get());

									homeUrl = "https://" + homeUrl + "/mobile/pages/dashboard";
									landingPageIntent.putExtra("url", Cache.shourtcutUrlMap.containsKey("HOME_URL") ?
											Cache.shourtcutUrlMap.get("HOME_URL") : homeUrl);
									landingPageIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
								} else if (domainLandingPage1.equalsIgnoreCase("D")) {
									landingPageIntent = new Intent(_instance.get(), BaseFeedListActivity.class);
								} else {
									landingPageIntent = Utility.getLandingPageIntent(_instance.get());
								}

								Utility.addPostNotificationIntent(null, landingPageIntent, null);

								landingPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								landingPageIntent.putExtra("FROM_NOTIFICATION", true);
								landingPageIntent.putExtra("conv_id", to);
								landingPageIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);

								// In a team conversation the text names the team and from is
								// cleared. In a one-to-one conversation from becomes the last
								// member who is not the current user.
								MConversation project = MATeamsCache.getInstance().getProject(to);
								if (project != null) {
									msgStr = Utility.decodeTags((String) notificationDataMap.get("userName")) + " "
											+ getString(R.string.str_in) + " " + project.name + " "
											+ getString(R.string.str_says) + ": ";
									from = null;
								} else if (conversation != null) {
									for (int i = 0; i < conversation.members.size(); i++) {
										if (!conversation.members.get(i).user.id.equals(Engage.felixId)) {
											from = conversation.members.get(i).user.id;
										}
									}
								}

								String contentText;
								// Attachments show the body alone unless is_ack_required is
								// "TRUE", in which case the sender prefix is kept.
								if (notificationDataMap.containsKey("attachmentName")) {
									if (notificationDataMap.containsKey("is_ack_required")
											&& notificationDataMap.get("is_ack_required").toString().equalsIgnoreCase("TRUE")) {
										contentText = msgStr + " " + (String) notificationDataMap.get("body");
									} else {
										contentText = "" + (String) notificationDataMap.get("body");
									}
								} else if (notificationDataMap.containsKey("msgSubType")
										&& ((String) notificationDataMap.get("msgSubType")).equalsIgnoreCase("EIM")) {
									String body = (String) notificationDataMap.get("body");
									// Drop the trailing link markup from the message body.
									if (body.contains("<a href") && body.contains("target")) {
										body = body.substring(0, body.indexOf("<a href"));
									}
									contentText = msgStr + " " + body;
								} else if (notificationDataMap.containsKey("msgSubType")
										&& ((String) notificationDataMap.get("msgSubType")).equalsIgnoreCase("GIF")) {
									// GIF pushes drop the says label and the colon and append the
									// has-sent string instead of any body.
									contentText = msgStr.replace(getString(R.string.str_says) + ":", "")
											+ getString(R.string.str_has_sent);
								} else {
									contentText = msgStr + " " + (String) notificationDataMap.get("body");
									String domainLink = ("https://" + Engage.domain + "." + Engage.url).toLowerCase();
									// Screen share (/ss/) and video call (/vc/) links on the
									// lowercased domain URL are turned into a join button in the
									// text.
									if (contentText.contains(domainLink + "/ss/") || contentText.contains(domainLink + "/vc/")) {
										contentText = UiUtility.changeScreenShareUrlToJoinButton(_instance.get(), contentText, true);
									}
								}

								landingPageIntent.putExtra("colleague_felix_id", from);
								bodyStr = Utility.decodeTags(contentText);
								landingPageIntent.setAction("dummy1");
								intent = PendingIntent.getActivity(_instance.get(), (int) System.currentTimeMillis(),
										landingPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							}

							Log.d(logTag, "showNotification() - contentText" + msgStr + ": " + bodyStr);
							if (showNotification) {
								try {
									// A push with msgID builds a rich notification from the cached
									// message and sets its sender image; otherwise a plain
									// notification uses bodyStr and the PendingIntent. If either
									// call throws, showNotification stays true and the generic
									// path below shows bodyStr instead.
									if (notificationDataMap.size() > 0 && notificationDataMap.containsKey("msgID")) {
										EngageMMessage model = (EngageMMessage) conversation.getMessageById((String) notificationDataMap.get("msgID"));
										model.senderImageUrl = (String) notificationDataMap.get("userImage");
										Utility.createCustomNotification(model, _instance.get(), true, to, bodyStr, false);
									} else {
										Utility.createNotification(_instance.get(), bodyStr, intent);
									}
									showNotification = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
						default:
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached with showNotification still true only when an exception was thrown after a case
		// had set it; it then posts bodyStr with whatever PendingIntent was built, which may be
		// null.
		if (showNotification) {
			try {
				KUtility.INSTANCE.showNotification(_instance.get(), feedId, bodyStr, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void callSetpasscodescreen() {
	}

	/**
	 * Counts as do-not-disturb when the custom status reports DND, or when the current user's
	 * presence value is 4.
	 */
	public boolean isMeInDNDMode() {
		CustomStatusModel customStatusModel = Engage.customStatusModel;
		if (customStatusModel != null && customStatusModel.isDND()) {
			return true;
		} else if (Engage.myUser != null && Engage.myUser.presence == 4) {
			return true;
		}

		return false;
	}


}
