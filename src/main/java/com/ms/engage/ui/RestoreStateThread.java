/*
 * Rebuilds in-memory app state on a background thread while holding Cache.lock. It first
 * initialises caches, reloads credentials and settings kept in preferences, and makes sure a
 * current user exists. A non-empty feeds cache takes a short path that may send a presence request
 * and then returns early. Otherwise it reloads feed state from the database and may restore the
 * UI. Both paths end by notifying and unregistering the activity's background DB process listener
 * when one is set.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.LinkedHashMap;

class RestoreStateThread extends Thread {
    @Override
    public void run() {
        try {
            // Everything below runs while holding Cache.lock, including the 1.5 second sleeps, so
            // other code waiting on that lock is held up for that long.
            synchronized (Cache.lock) {
                Log.d(BaseActivity.getLogTag(), "restoreMAState() : BEGIN");
                SQLiteDatabase db = null;
                // Docs data is initialised only when its master list is empty, so existing docs
                // entries survive; the general Cache is initialised on every run.
                if (DocsCache.masterDocsList.isEmpty()) {
                    DocsCache.getInstance().init();
                }
                Cache.getInstance().init();
                final SharedPreferences sharedPrefs = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
                activity.loadCredentials(sharedPrefs, BaseActivity.baseIntsance.get());
                // A missing preference counts as logged in.
                final boolean lastLoggedIn = sharedPrefs.getBoolean("last_logged_in", true);
                // A device token is requested only when none is stored and last_logged_in is
                // false.
                if (Utility.getDeviceToken(BaseActivity.baseIntsance.get()).length() == 0 && !lastLoggedIn) {
                    Utility.registerForDeviceToken(BaseActivity.baseIntsance.get(), "YOUR_PUSH_SENDER_ID");
                }
                // The current user is looked up in the colleagues cache by felixId. If none is
                // found, a new user is built from felixId and the full name and added to the
                // master list so later lookups find it.
                if (Engage.myUser == null) {
                    Engage.myUser = MAColleaguesCache.getColleague(Engage.felixId);
                }
                if (Engage.myUser == null) {
                    Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                    MAColleaguesCache.addColleaguetoMaster(Engage.myUser);
                }
                boolean dummyRecordAvailable = false;
                Engage.isDemo = false;
                // Once isGuestUser is true it is left as is; otherwise it becomes true only when
                // the stored user type is "G".
                if (!Engage.isGuestUser) {
                    if (sharedPrefs.getString("my_user_type", "").equals("G")) {
                        Engage.isGuestUser = true;
                    } else {
                        Engage.isGuestUser = false;
                    }
                }
                Engage.isFeedTeamFilterEnable = sharedPrefs.getBoolean("recentSelectedTeam_enable", false);
                try {
                    // An empty string means nothing is stored, so the existing priority map is
                    // kept. Otherwise the JSON is decoded into a LinkedHashMap of Integer keys and
                    // Priority values.
                    final String priority = sharedPrefs.getString("todoPriority", "");
                    if (!priority.isEmpty()) {
                        final Type type = new TypeToken<LinkedHashMap<Integer, ToDoItem.Priority>>() {}.getType();
                        ToDosCache.toDoPriorityMaster = (LinkedHashMap) Utility.gson.fromJson(priority, type);
                    }
                } catch (Exception ignored) {
                    // a malformed stored value is ignored
                }
                try {
                    // The mention map follows the same pattern: an empty value is skipped, and
                    // malformed JSON leaves Cache.userMentionTags unchanged.
                    final String mentions = sharedPrefs.getString("mentionMap", "");
                    if (!mentions.isEmpty()) {
                        final Type type = new TypeToken<Hashtable<String, UserMentionModel>>() {}.getType();
                        Cache.userMentionTags = (Hashtable) Utility.gson.fromJson(mentions, type);
                    }
                } catch (Exception ignored) {
                    // a malformed stored value is ignored
                }
                // The notification settings check runs only when last_logged_in is false and the
                // device runs KitKat or later.
                if (!lastLoggedIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Utility.checkForNotificationSettings(BaseActivity.baseIntsance.get(),
                            BaseActivity.baseIntsance.get(), activity.getIHttpTransactionListener());
                }
                Log.d(BaseActivity.getLogTag(),
                        "restoreAppState() : FeedsCache.masterFeedsList " + FeedsCache.getMasterFeedsList().size());
                // A non-empty feeds cache means state is already in memory, so this short path
                // skips the database.
                if (FeedsCache.getMasterFeedsList().size() > 0) {
                    Log.d(BaseActivity.getLogTag(), "restoreAppState() : Already have data in Cache");
                    Cache.setDataAvailable(true);
                    Log.d(BaseActivity.getLogTag(), "Sending colleague presence request");
                    // Presence work needs the push service to be running and an app type other
                    // than 7. Even then, the request is sent only when the activity was not opened
                    // from a notification, the request preferences allow it and
                    // Cache.isFromPostNotification is false.
                    if (PushService.isRunning && EngageApp.getAppType() != 7) {
                        RequestPreferencesManager.initializeInstance(BaseActivity.baseIntsance.get());
                        if (!activity.isFromNotification()
                                && RequestPreferencesManager.getInstance().canSendColleaguesPresenceReq()
                                && !Cache.isFromPostNotification) {
                            RequestUtility.sendColleaguesPresenceRequest(BaseActivity.baseIntsance.get(),
                                    activity.getIHttpTransactionListener());
                        }
                        // Both inbox response markers are reset to -1 whenever this push-service
                        // branch runs, even when no presence request is sent.
                        Cache.inboxRequestResponse = -1;
                        Cache.unreadInboxRequestResponse = -1;
                    }
                    Log.d(BaseActivity.getLogTag(),
                            "restoreAppState()  backgroundDBProcessNotifier1  " + activity.backgroundDBProcessNotifier);
                    if (activity.backgroundDBProcessNotifier != null) {
                        Thread.sleep(1500L);
                        // The notifier is checked again after the sleep because it may have been
                        // cleared in the meantime.
                        if (activity.backgroundDBProcessNotifier != null) {
                            activity.backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                            activity.unRegisterBackgroundDBProcess();
                        }
                    }
                    // Returning here leaves run() directly, so the END log at the bottom is
                    // written only on the full path or after an exception.
                    return;
                }
                FeedsCache.getInstance().init();
                if (Utility.isServerVersion13_2(BaseActivity.baseIntsance.get())) {
                    activity.restoreRecentLists();
                }
                final boolean deviceReboot = sharedPrefs.getBoolean("deviceReboot", false);
                try {
                    // dummyRecordAvailable stays false if opening or reading the database throws.
                    db = new DBManager(BaseActivity.baseIntsance.get()).getReadableDatabase();
                    dummyRecordAvailable = FeedTable.isDummyRecordAvailable(db, "dummy");
                    // Custom statuses are loaded from the database only when the cache has none
                    // yet.
                    if (Cache.customStatusOptions.size() == 0) {
                        CustomStatusTable.loadStatusdbtoCache(db);
                    }
                    db.close();
                    Log.d(BaseActivity.getLogTag(), "restoreAppState():isDummyRecAvailable " + dummyRecordAvailable);
                    if (!dummyRecordAvailable) {
                        Log.d(BaseActivity.getLogTag(), "restoreAppState() : setting logout " + lastLoggedIn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The isOpen check avoids a second close after the close in the try block.
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                }
                // When neither deviceReboot nor last_logged_in is set, the UI is restored only if
                // a dummy feed record exists or the app type is 7. When either flag is set, the
                // thread waits 1.5 seconds instead.
                if (!deviceReboot && !lastLoggedIn) {
                    Log.d(BaseActivity.getLogTag(), "restoreAppState() : 2---deviceReboot logout " + deviceReboot + " " + lastLoggedIn);
                    if (dummyRecordAvailable || EngageApp.getAppType() == 7) {
                        activity.restoreAppStateUI();
                    }
                } else {
                    Thread.sleep(1500L);
                }
                Utility.startCalendarNotificationsService(activity.getApplicationContext());
                Log.d(BaseActivity.getLogTag(),
                        "restoreAppState()  backgroundDBProcessNotifier2  " + activity.backgroundDBProcessNotifier);
                // Unlike the short path, the notifier is called here without a check after a
                // sleep.
                if (activity.backgroundDBProcessNotifier != null) {
                    activity.backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                    activity.unRegisterBackgroundDBProcess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(BaseActivity.getLogTag(), "restoreMAState() : END");
    }

    RestoreStateThread(final BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Supplies credential loading, the HTTP listener, recent-list and UI restoration, and the
     * background DB process notifier.
     */
    final BaseActivity activity;
}
