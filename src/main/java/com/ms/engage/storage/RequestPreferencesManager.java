/*
 * Limits how often several kinds of server request are sent, by keeping the time of each last
 * request in a private SharedPreferences file. Each canSend method reads one key and allows the
 * request if that key is missing or older than its time window. The matching update method writes
 * the current time under the same key. A caller is expected to check canSend before requesting and
 * call update after it. A single shared instance is created from the first Context passed to
 * getInstance(Context) or initializeInstance.
 */
package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.utils.Constants;

public class RequestPreferencesManager {

    /**
     * The one shared instance, set once and never replaced. Every access goes through synchronized
     * static methods.
     */
    private static RequestPreferencesManager instance;
    public final String TAG = RequestPreferencesManager.class.getSimpleName();
    private final SharedPreferences preferences;

    /**
     * Private so instances come only from the static methods. MODE_PRIVATE limits the file to this
     * app.
     */
    private RequestPreferencesManager(Context context) {
        preferences = context.getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Returns null until getInstance(Context) or initializeInstance has run at least once.
     */
    public static synchronized RequestPreferencesManager getInstance() {
        return instance;
    }

    public static synchronized RequestPreferencesManager getInstance(Context context) {

        // Only the first call's context is used. Any context passed later is ignored.
        if (instance == null) {
            instance = new RequestPreferencesManager(context);
        }
        return instance;

    }

    /**
     * Same creation rule as getInstance(Context), for callers that do not need the result.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new RequestPreferencesManager(context);
        }
    }

    public boolean canSendColleaguesPresenceReq() {
        long timeDiff = 600000; // 10 minutes default time diff
        // -1 marks a request that has never been recorded, so the first check always allows it.
        long lastUpdateTime = preferences.getLong("ColleaguesPresenceReq", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        // The comparison is strict. With a stored time t, a check at t + 600000 returns false and
        // one at t + 600001 returns true. If the clock is set back before t, the difference is
        // negative and the result stays false until the clock passes t + 600000.
        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendConfigurationReq() {
        long timeDiff = 14400000L; //4 hours default time diff
        // This key is written only by updateConfigurationReq. A different spelling in one of the
        // two places would make the window never close.
        long lastUpdateTime = preferences.getLong("CONFIGURATION_REQ", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendConversationsReq() {
        long timeDiff = 600000; // 10 minutes default time diff
        long lastUpdateTime = preferences.getLong("ConversationsReq", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendImportantDateReq() {
        long timeDiff = 28800000; // 8 hours default time diff
        long lastUpdateTime = preferences.getLong("important_date_req", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendMentionFeedReq() {
        long timeDiff = 600000; // 10 minutes default time diff
        long lastUpdateTime = preferences.getLong("mention_Team_Req", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendNotificationsReq() {
        long timeDiff = 600000; // 10 minutes default time diff
        long lastUpdateTime = preferences.getLong("NotificationsReq", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendPrimaryFeedReq() {
        long timeDiff = 600000; // 10 minutes default time diff
        long lastUpdateTime = preferences.getLong("Primary_Team_Req", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendRecentActiveTeamReq() {
        long timeDiff = 600000; // 10 minutes default time diff
        long lastUpdateTime = preferences.getLong("RecentActiveTeam", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canSendSecondaryFeedReq() {
        long timeDiff = 600000; // 10 minutes default time diff
        long lastUpdateTime = preferences.getLong("secondary_Team_Req", -1);
        if (lastUpdateTime == -1) {
            return true;
        }

        if ((System.currentTimeMillis() - lastUpdateTime) > timeDiff) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * commit writes synchronously and reports success. With every timestamp removed, each canSend
     * method returns true on its next call.
     */
    public boolean clear() {
        return preferences.edit().clear().commit();
    }

    public void remove(String key) {
        // apply writes asynchronously and reports nothing. Once the key is gone, its canSend
        // method returns true.
        preferences.edit().remove(key).apply();
    }

    public boolean setValue(String key, long value) {
        Log.d(TAG, "setValue: key "+key+" "+value);
        if (preferences == null) {
            return false;
        }
        // commit writes synchronously, so the new time is stored before this returns and a canSend
        // check made straight after sees it.
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean updateColleaguesPresenceReq() {
        // Writes the key that canSendColleaguesPresenceReq reads. Each update method below does
        // the same for its own canSend partner.
        return setValue("ColleaguesPresenceReq", System.currentTimeMillis());
    }

    public boolean updateConfigurationReq() {
        return setValue("CONFIGURATION_REQ", System.currentTimeMillis());
    }

    public boolean updateConversationsReq() {
        return setValue("ConversationsReq", System.currentTimeMillis());
    }

    public boolean updateImportantDateReq() {
        return setValue("important_date_req", System.currentTimeMillis());
    }

    public boolean updateMentionFeedReq() {
        return setValue("mention_Team_Req", System.currentTimeMillis());
    }

    public boolean updateNotificationsReq() {
        return setValue("NotificationsReq", System.currentTimeMillis());
    }

    public boolean updatePrimaryFeedReq() {
        return setValue("Primary_Team_Req", System.currentTimeMillis());
    }

    public boolean updateRecentActiveTeamReq() {
        return setValue("RecentActiveTeam", System.currentTimeMillis());
    }

    public boolean updateSecondaryFeedReq() {
        return setValue("secondary_Team_Req", System.currentTimeMillis());
    }

}
