/*
 * Restores the signed-in state at app start on a background thread. It loads saved preferences and
 * credentials, makes sure a current-user record exists with the saved presence, and fills the
 * colleague, integration, conversation and team caches from the local database when they are
 * empty. It also sends presence and inbox requests. One readable database handle serves all the
 * table loads, and the outer finally closes it whatever happens. Any exception clears the
 * data-available flag.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.IntegrationUserTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

class AppStartupThread extends Thread {
    final BaseActivity activity;

    AppStartupThread(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    public void run() {
        SQLiteDatabase db = null;
        try {
            try {
                SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
                // Absent keys read as true and false; checkOcState is only logged.
                boolean isLastLoggedIn = sharedPreferences.getBoolean("last_logged_in", true);
                boolean checkOcState = sharedPreferences.getBoolean("isMinimized", false);
                Log.w(BaseActivity.getLogTag(), "restoreOCState:" + checkOcState + "::" + activity.isActivityPerformed + BaseActivity.baseIntsance.get());

                activity.loadCredentials(sharedPreferences, BaseActivity.baseIntsance.get());
                // A device token is requested only when none is stored and last_logged_in is
                // false.
                if (Utility.getDeviceToken(BaseActivity.baseIntsance.get()).length() == 0 && !isLastLoggedIn)
                    Utility.registerForDeviceToken(BaseActivity.baseIntsance.get(), "YOUR_GCM_SENDER_ID");

                // The user is taken from the colleague cache first. A new record built from the
                // stored id and name is added to the master list only when Engage.myUser is still
                // null after that lookup.
                if (Engage.myUser == null)
                    Engage.myUser = MAColleaguesCache.getColleague(Engage.felixId);

                if (Engage.myUser == null) {
                    Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                    MAColleaguesCache.addColleaguetoMaster(Engage.myUser);
                }

                final String presence = sharedPreferences.getString("self_presence", "Offline");
                Engage.myUser.presenceStr = presence;
                Engage.myUser.presence = Utility.getMyPresenceValueFromString(presence);

                Engage.isDemo = false;

                DBManager dbManager = new DBManager(BaseActivity.baseIntsance.get());
                db = dbManager.getReadableDatabase();
                // Each table is read only when its cache is empty, so warm caches skip the
                // database; colleagues are sorted by name right after loading.
                if (MAColleaguesCache.colleaguesList.isEmpty()) {
                    FollowingColleaguesTable.loadToCache(db);
                    Cache.sortColleaguesByName(MAColleaguesCache.colleaguesList);
                }

                if (Cache.integrationsUserList.isEmpty()) {
                    IntegrationUserTable.loadUserToCache(db);
                }

                // Presence is requested only when the colleague list is non-empty and the launch
                // came from neither kind of notification.
                if (!activity.isFromNotification() && !MAColleaguesCache.colleaguesList.isEmpty() && !Cache.isFromPostNotification)
                    RequestUtility.sendColleaguesPresenceRequest(BaseActivity.baseIntsance.get(), activity.getIHttpTransactionListener());

                // Resetting both markers to -1 makes the inbox request below go out again.
                if (MAConversationCache.convList.isEmpty() || MAConversationCache.importnatConvList.isEmpty()) {
                    MAConversationTable.loadToCache(db, activity.getApplicationContext());
                    Cache.inboxRequestResponse = -1;
                    Cache.unreadInboxRequestResponse = -1;
                }

                final String unreadFilter = sharedPreferences.getString("messenger_filter", activity.getResources().getString(R.string.all));
                // A marker of 1 blocks a repeat request, and each branch sets it to 1 after
                // sending. Example: with unread only and the unread marker at -1, three cached
                // unread and two unread important conversations send the unread request sized 3 +
                // 2 = 5.
                if (UiUtility.isActivityAlive(BaseActivity.baseIntsance.get()) && !Cache.isFromPostNotification) {
                    if (unreadFilter.equalsIgnoreCase(activity.getResources().getString(R.string.str_unread_only))
                            && Cache.unreadInboxRequestResponse != 1) {
                        final int cacheSize = MAConversationCache.unreadConvList.size() + MAConversationCache.unreadImportnatConvList.size();
                        RequestUtility.sendOCGetUnreadConversationsRequest(BaseActivity.baseIntsance.get(), cacheSize, activity.getApplicationContext(), "0", false, activity.getIHttpTransactionListener());
                        Cache.unreadInboxRequestResponse = 1;
                    } else {
                        // Also reached when the filter is unread only but the unread request is
                        // already marked sent, so the full inbox can still be requested.
                        if (Cache.inboxRequestResponse != 1) {
                            final int cacheSize = MAConversationCache.convList.size() + MAConversationCache.importnatConvList.size();
                            RequestUtility.sendOCGetConversationsRequest(BaseActivity.baseIntsance.get(), cacheSize, activity.getApplicationContext(), "0", activity.getIHttpTransactionListener());
                            Cache.inboxRequestResponse = 1;
                        }
                    }
                }

                if (MATeamsCache.teamsList.isEmpty())
                    MATeamsTable.loadToCache(db);

                // Only the colleague list must be non-empty; the other lists only need to exist.
                if (MAColleaguesCache.colleaguesList != null && MAColleaguesCache.colleaguesList.size() > 0 && (MAConversationCache.convList != null || MAConversationCache.importnatConvList != null) && MATeamsCache.teamsList != null)
                    Cache.setDataAvailable(true);

                if (MAColleaguesCache.addressBookcolleaguesList.isEmpty())
                    MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(activity.getApplicationContext());

                // Runs only when last_logged_in is false and the device runs KitKat or later.
                if (!isLastLoggedIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    Utility.checkForNotificationSettings(BaseActivity.baseIntsance.get(), BaseActivity.baseIntsance.get(), activity.getIHttpTransactionListener());

            } catch (Exception e) {
                // A failure skips all later steps and clears the flag, even if it was set just
                // above.
                e.printStackTrace();
                Cache.setDataAvailable(false);
            }
        } finally {
            if (db != null)
                db.close();
        }

    }
}
