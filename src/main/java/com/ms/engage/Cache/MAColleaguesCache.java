/*
 * Keeps an in-memory colleague directory in static fields: a master Hashtable of EngageUser
 * objects keyed by user id, plus several derived lists. Server responses arrive as HashMaps and
 * are either turned into new users (formColleagueModel, the addColleaguesTo... methods) or merged
 * onto existing ones (mergeColleagueModel, mergeSelfColleague). Those users are then placed in
 * master and the lists, and some of the lists are written to SQLite tables through DBManager. Push
 * payloads update presence and custom status in place through updateOCColleaguePushPresence and
 * handleCustomStatus. Whatever concerns the user whose id equals Engage.felixId is also mirrored
 * into Engage static fields and shared preferences. Most writes to master hold
 * Cache.colleaguesLock, and addColleague merges into the cached object so that lists already
 * holding it see the update.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import com.ms.engage.R;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.MAThirdPartyColleaguesTable;
import java.util.Collection;
import java.util.Collections;
import static app.text.CommonHelpers.appendAndGetMapValue;
import static app.text.CommonHelpers.appendMapAndDecodeTags;
import static app.text.CommonHelpers.appendMapValue;
import static app.text.CommonHelpers.appendMapValueEquals;
import static app.text.CommonHelpers.appendToBuffers;
import static app.text.CommonHelpers.concatIndex;
import static app.text.CommonHelpers.concatTwo;
import static app.text.CommonHelpers.newBuilderFromString;
import android.content.Context;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.EngageApp;
import ms.imfusion.model.MModel;

/**
 * Every field is static, so all callers share one directory. The object returned by getInstance
 * carries no state of its own and is only needed to call deleteUser and getUsersExceptMeFromList.
 */
public class MAColleaguesCache {

    /**
     * Id-to-user index used by getColleague, getColleagueFromID, getColleagueFromEmailID and the
     * presence updaters. addColleague merges into an existing entry, while addColleaguetoMaster
     * replaces it. Being a Hashtable it rejects null keys and null values, which is why the
     * putters check the user and its id first.
     */
    public static Hashtable<String, EngageUser> master = new Hashtable<String, EngageUser>();
    /**
     * Followed colleagues. saveColleague adds users whose IAmFollowing is "Y", addColleague adds
     * whatever it is given, and addColleaguesToDB copies this list row by row into
     * FollowingColleaguesTable. Entries are normally the master instances, so presence changes
     * applied through master also show here.
     */
    public static MModelVector<EngageUser> colleaguesList = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> addressBookcolleaguesList = new MModelVector<EngageUser>();
    /**
     * addThirdPartyGoogleColleaguesToDB writes this list, and addThirdPartyLinkedinColleaguesToDB
     * writes the next one, into MAThirdPartyColleaguesTable. Each replaces only the rows of its
     * own type tag.
     */
    public static MModelVector<EngageUser> googleContactsColleagueList = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> linkedinContactsColleagueList = new MModelVector<EngageUser>();

    /**
     * Keeps insertion order. clearColleaguesCacheData resets neither this map nor tempColleague.
     */
    public static LinkedHashMap<String, EngageUser> tempSelection=new LinkedHashMap<String, EngageUser>();
    public static EngageUser tempColleague;
    /**
     * removeMyFollowers empties this list at the same time as it prunes allColleagues.
     */
    public static MModelVector<EngageUser> followers = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> everyone = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> locationBaseEveryone = new MModelVector<EngageUser>();
    /**
     * addColleaguetoAll keeps this list free of duplicates by checking contains before adding.
     * removeMyFollowers rebuilds it without the users known only as followers.
     */
    public static MModelVector<EngageUser> allColleagues = new MModelVector<EngageUser>();
    /**
     * updateOCColleaguePushPresence falls back to this list when master has no entry for the
     * sender. getColleagueFromSearch scans it without a lock, and clearColleaguesCacheData leaves
     * it untouched.
     */
    public static MModelVector<EngageUser> searchColleaguesList = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> searchColleaguesListForShare = new MModelVector<EngageUser>();

    public static final String TAG = "MAColleaguesCache";

    /**
     * Created on the first getInstance call and never reset; it holds nothing, because every field
     * is static.
     */
    protected static MAColleaguesCache _instance = null;

    /**
     * Applies one presence push to the cached colleague and reports back through a
     * "presence_pushed" entry written into the same hash, which tells the caller whether anything
     * visible changed. Order of work: read the payload, update the master entry (or a search-list
     * entry if master has none), mirror the values for the user whose id equals Engage.felixId,
     * then let handleCustomStatus parse the structured status from the same hash.
     */
    public static void updateOCColleaguePushPresence(HashMap hash) {
        Log.d(TAG, "updateOCColleaguePushPresence() BEGIN");
        // a push notification for Presence
        String userId = (String) hash.get("from");
        String presenceStr = (String) hash.get("status");
        String customStatus = null;
        long activeAtTime;
        // activeAt has three states. An absent key gives 0. A value that
        // CommonHelpers.appendMapValueEquals matches against "null" gives -1. Anything else is
        // parsed as a long, e.g. {"active_at": 1700} gives 1700. A non-numeric value makes
        // Long.parseLong throw, and nothing in this method catches it.
        if (hash.containsKey("active_at")) {
            if (!CommonHelpers.appendMapValueEquals(hash, "active_at", new StringBuilder(""), "null")) {
                activeAtTime = Long
                        .parseLong(new StringBuilder("").append(hash.get("active_at")).toString());

            } else {
                activeAtTime = -1;
            }

        } else {
            activeAtTime = 0;
        }

        // The numeric presence is read from "show" as text and defaults to 2. An empty value or
        // the text "null" keeps that default, so "4" yields 4.
        String presenceStatus = CommonHelpers.appendMapValue(hash, "show", new StringBuilder(""));

        int presenceIndex = 2;
        if (!presenceStatus.isEmpty() && !presenceStatus.equalsIgnoreCase("null")) {
            // The catch below is empty, so non-numeric text such as "x" leaves presenceIndex at 2
            // and the rest of the push is still applied.
            try {
                presenceIndex = Integer.parseInt(presenceStatus);
            } catch (NumberFormatException nfe) {
            }
        }
        // When "status" is missing, empty or "null", Utility.getPresenceStringFromValue derives
        // the text from the index. The change checks below then compare against that derived text.
        if (presenceStr == null || presenceStr.isEmpty() || presenceStr.equalsIgnoreCase("null")) {
            presenceStr = Utility.getPresenceStringFromValue(presenceIndex);
        }
        // This payload uses the hyphenated key "custom-status", unlike "custom_status" in the
        // profile maps. The decoded text stays null when the key is absent, and the branches below
        // treat null the same as blank.
        if (hash.get("custom-status")!= null) {
            customStatus = CommonHelpers.appendMapAndDecodeTags(hash, "custom-status", new StringBuilder(""));
        }
        // A master entry counts as changed when either the numeric presence or the presence text
        // (ignoring case) differs. Only in that case are presence, custom status and activeAt
        // written and the push flagged as visible.
        EngageUser engageUser = MAColleaguesCache.getColleague(userId);
        if (engageUser != null && (engageUser.presence != presenceIndex || !presenceStr.equalsIgnoreCase(engageUser.presenceStr))) {
            engageUser.setPresenceString(presenceStr);
            engageUser.setPresence((byte) presenceIndex);

            // A blank or absent custom status is stored as an empty string rather than null, so
            // readers of customStatus can test its length directly.
            if (customStatus != null && customStatus.trim().length()!=0) {
                engageUser.customStatus = customStatus;
            } else {
                engageUser.customStatus = "";
            }
            engageUser.setActiveAt(activeAtTime);
            hash.put("presence_pushed", true);
        } else if (engageUser != null) {
            hash.put("presence_pushed", false);
            if (customStatus != null && !customStatus.isEmpty()) {
                // When the cached customStatus is null, a non-empty pushed text does not raise the
                // flag here; only a differing non-null cached value does.
                if (engageUser.customStatus != null && !customStatus.equals(engageUser.customStatus)) {
                    hash.put("presence_pushed", true);
                }
            } else {
                hash.put("presence_pushed", true);
            }
            if (customStatus != null && customStatus.trim().length()!=0) {
                engageUser.customStatus = customStatus;
            } else {
                engageUser.customStatus = "";
            }
            // activeAt 0 means the payload had no "active_at" key, and that case always raises the
            // flag.
            if (activeAtTime == 0 || activeAtTime != engageUser.activeAt) {
                hash.put("presence_pushed", true);
            }
            // activeAt is overwritten even when the flag stayed false, so the next push compares
            // against this value.
            engageUser.setActiveAt(activeAtTime);
        } else {
            // Users missing from master are looked up in searchColleaguesList. There only presence
            // and custom status are refreshed, and only when presence changed. activeAt is left
            // alone and no "presence_pushed" entry is written, so callers find the flag absent for
            // such pushes and for unknown senders.
            EngageUser user = getColleagueFromSearch(userId);
            if (user != null && (user.presence != presenceIndex || !presenceStr.equalsIgnoreCase(user.presenceStr))) {
                user.setPresenceString(presenceStr);
                user.setPresence((byte) presenceIndex);

                if (customStatus != null && customStatus.trim().length()!=0) {
                    user.customStatus = customStatus;
                } else {
                    user.customStatus = "";
                }
            }
        }

        // Pushes about the user whose id equals Engage.felixId are mirrored into the Engage
        // statics and the "my_status" preference. This runs whether or not the colleague was found
        // in either list.
        if (userId.equals(Engage.felixId)) {
            if (customStatus != null && customStatus.trim().length()!=0) {
                Engage.myCustomStatus = customStatus;
                // The preferences are opened through the PushService application context, so this
                // path needs PushService.getPushService() to return a service. commit writes
                // synchronously on the calling thread.
                SharedPreferences.Editor offlineViewPref = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit();
                offlineViewPref.putString("my_status", customStatus);
                offlineViewPref.commit();
            } else {
                Engage.myCustomStatus = "";
                // Clearing Engage.customStatusModel here is not final. handleCustomStatus, called
                // right after, sets it again when the same hash carries a non-empty "emoji".
                Engage.customStatusModel = null;
                SharedPreferences.Editor offlineViewPref = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit();
                offlineViewPref.putString("my_status", "");
                offlineViewPref.commit();
            }
            // Engage.myUser may be a different object from the master entry, so its numeric
            // presence and text are copied separately here.
            if(Engage.myUser!=null){
                Engage.myUser.presence = (byte)presenceIndex;
                Engage.myUser.presenceStr=presenceStr;
            }
        }
        // Runs for every push, including pushes about users in neither list. handleCustomStatus
        // does its own master lookup and settles the structured status last.
        handleCustomStatus(hash, userId);
        Log.d(TAG, "updateOCColleaguePushPresence() END");

    }

    /**
     * Caches one user and writes it to UsersTable. For the user whose id equals Engage.felixId,
     * the incoming data is merged into Engage.myUser and myUser itself is cached and stored, so
     * one shared object remains. If myUser was still null, the incoming user becomes it. Returns
     * true only in the merge case; addColleagues uses that result to decide whether it must put
     * Engage.myUser into master itself.
     */
    private static boolean saveColleague(EngageUser user, SQLiteDatabase db) {
        boolean isMyUser = false;
        if (user.id.equals(Engage.felixId)) {
            if (Engage.myUser != null) {
                Engage.myUser.merge(user);
                user = Engage.myUser;
                isMyUser = true;
            } else {
                Engage.myUser = user;
            }
            // A user type of "S" sets Engage.isAdmin. Nothing here ever sets it back to false.
            if (Engage.myUser.userType.equalsIgnoreCase("S")) {
                Engage.isAdmin = true;
            }
        }

        // Puts the user into allColleagues and into master (replacing any entry with this id)
        // before the table write, so lookups succeed even if the insert below throws.
        addColleaguetoMasterAll(user);
        if (user.IAmFollowing != null) {
            // Only users with IAmFollowing "Y" join colleaguesList. A null value skips the check
            // entirely, and contains prevents a second copy.
            if (user.IAmFollowing.equals("Y") && !colleaguesList.contains(user)) {
                colleaguesList.add(user);
            }
        }
        // Every profile field goes into one UsersTable row. The numeric presence is stored as its
        // decimal text, so byte 3 becomes "3".
        UsersTable.addRecord(db, user.conversationId, user.name, user.imageUrl, user.id, user.contactId, user.emailId, user.aboutMe, user.aka, user.platform, user.IAmFollowing, user.followingMe, user.followerCount,
                user.followingCount, user.presenceStr, new StringBuilder("").append(user.presence).toString(), user.address, user.fax, user.phone, user.userType, user.userMentionName, user.userHumanMentionName, user.activeAt,user.serverEmailId , user.title);
        return isMyUser;
    }

    /**
     * Adds or refreshes one user under Cache.colleaguesLock. If master already holds this id, the
     * new data is merged into the cached object and that object is kept. Example: a second call
     * for id "42" leaves both master and colleaguesList pointing at the first instance, now
     * carrying the merged fields.
     */
    public static void addColleague(EngageUser user) {
        synchronized (Cache.colleaguesLock) {
            if (master.containsKey(user.id)) {
                EngageUser cachedUser = master.get(user.id);
                cachedUser.merge(user);
                // Switching to the cached object means the contains check and the add below work
                // with the instance that is already stored, not the new one.
                user = master.get(user.id);
            } else {
                master.put(user.id, user);
            }
            if (!colleaguesList.contains(user)) {
                colleaguesList.add(user);
            }
        }
    }

    /**
     * Rebuilds colleaguesList from a full user list while holding Cache.colleaguesLock. Every user
     * lands in master. Only followed users (IAmFollowing "Y"), or every user in a guest session,
     * get their presence adjusted and pass through saveColleague, which puts them into
     * colleaguesList and UsersTable.
     */
    public static void addColleagues(ArrayList<EngageUser> users, SQLiteDatabase db, String presenceStr) {
        synchronized (Cache.colleaguesLock) {
            try {

                // colleaguesCached is lowered while the list is rebuilt. getOnlineColleagues
                // returns an empty result until the flag is raised again at the end.
                colleaguesList.clear();
                Cache.colleaguesCached = false;
                boolean isMyUser = false;
                boolean isUserUpdated = false;
                for (int i = 0; i < users.size(); i++) {
                    EngageUser user = users.get(i);
                    String iAmFollowing = user.IAmFollowing;
                    // addColleaguetoMaster replaces any cached instance with this one instead of
                    // merging. Objects for this id held elsewhere therefore stop being the master
                    // entry.
                    addColleaguetoMaster(user);
                    try {
                        // Engage.isGuestUser bypasses the follow check, so a guest gets every user
                        // in the list saved.
                        if ((iAmFollowing != null && iAmFollowing.equals("Y"))
                                || Engage.isGuestUser) {
                            // The caller's presenceStr acts as a switch. "Offline" forces every
                            // saved user to "Offline" with presence 2. Any other value keeps each
                            // user's own presence and text, passed back through the setters.
                            if (presenceStr.equals("Offline")) {
                                user.setPresenceString("Offline");
                                user.setPresence((byte) 2);
                            } else {
                                user.setPresenceString(user.presenceStr);
                                user.setPresence(user.presence);
                            }
                            // isMyUser stays true once any saveColleague call reports a merge into
                            // Engage.myUser. Later false results must not clear it, which is why
                            // the per-call result goes into the separate isUserUpdated.
                            isUserUpdated = saveColleague(user, db);
                            if (!isMyUser) {
                                isMyUser = isUserUpdated;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // When no user in the list was merged into Engage.myUser, myUser is put into
                // master under Engage.felixId. A Hashtable rejects nulls, so both must be set by
                // now. Otherwise the outer catch absorbs the exception and colleaguesCached stays
                // false.
                if (!isMyUser)
                    master.put(Engage.felixId, Engage.myUser);
                Cache.colleaguesCached = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces the contents of FollowingColleaguesTable with colleaguesList. All rows are deleted
     * first, then one row is added per list entry. The DBManager context comes from
     * BaseActivity.baseIntsance, which must hold a live activity.
     */
    public static void addColleaguesToDB() {
        Log.d(TAG, "addColleaguesToDB() : BEGIN");
        SQLiteDatabase db = null;
        try {
            DBManager dbmanager = new DBManager(BaseActivity.baseIntsance.get());
            db = dbmanager.getWritableDatabase();
            FollowingColleaguesTable.deleteColleagues(db);

            // The size is read once, so entries appended to the list while the loop runs are not
            // written.
            int cnt = colleaguesList.size();
            for (int i = 0; i < cnt; i++) {
                FollowingColleaguesTable.addRecord(db, colleaguesList.get(i));
            }
        } catch (Exception e) {
            // Any failure is only logged, which can leave the table with the delete done and only
            // part of the rows written. The finally block always closes the handle it opened.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        Log.d(TAG, "addColleaguesToDB() : END");
    }

    /**
     * Rebuilds colleaguesList from a list of colleague maps. Each map becomes a fresh EngageUser,
     * which addColleague then merges into any master entry with the same id. The list is sorted by
     * name once at the end.
     */
    public static void addColleaguesToMainList(ArrayList<HashMap> colleagues) {

        // colleaguesList is static, so reaching it through getInstance() gives the same list.
        // Clearing it first means the result holds only the users from this response.
        getInstance().colleaguesList.clear();
        for (int i = 0; i < colleagues.size(); i++) {
            HashMap on = colleagues.get(i);

            // The "id" value must be an Integer; it is turned into the String form used as the
            // master key, e.g. 42 becomes "42".
            String userId = new StringBuilder("").append((Integer) on.get("id")).toString();
            EngageUser user = new EngageUser(userId, Utility.decodeTags((String) on.get("name")).trim());
            user.imageUrl = (String) on.get("photo");
            user.emailId = Utility.decodeTags((String) on.get("email"));
            user.title = Utility.decodeTags((String) on.get("title"));
            user.userType = (String) on.get("user_type");
            // The flag's text form is compared with "true" ignoring case. Below, it is replaced
            // whenever a non-empty photo URL lets Utility.isDefaultPhoto decide.
            user.hasDefaultPhoto = new StringBuilder("").append(on.get("has_default_photo")).toString().equalsIgnoreCase("true") ? true : false;


            if ( on.get("custom_status") != null) {
                user.customStatus = Utility.decodeTags((String)  on.get("custom_status"));
            }
            // Same three-state rule as the push path: key absent gives 0, "null" gives -1,
            // anything else is parsed as a long.
            long activeAtTime;
            if (on.containsKey("active_at")) {
                if (!CommonHelpers.appendMapValueEquals(on, "active_at", new StringBuilder(""), "null")) {
                    activeAtTime = Long
                            .parseLong(new StringBuilder("").append(on.get("active_at")).toString());

                } else {
                    activeAtTime = -1;
                }

            } else {
                activeAtTime = 0;
            }
            user.activeAt = activeAtTime;
            // The URL is passed through Utility.convertToHDImage before the default-photo test, so
            // the test sees the converted URL.
            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.imageUrl = Utility.convertToHDImage(user.imageUrl);
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }
            // setColleaguePresence routes the user whose id equals Engage.felixId to
            // handleSelfColleaguePresence. Everyone else gets presence from "presence_option_id"
            // and "presence_string".
            MAColleaguesCache.setColleaguePresence(on, user);
            // A color from UiUtility.getNextColor is assigned up front; a matching cached
            // conversation may replace it just below.
            user.bgColor = UiUtility.getNextColor();

            // A conversation id that is empty or "null" leaves conversationId unset. When
            // MAConversationCache already holds that conversation and the user has a photo, the
            // conversation's image and name are refreshed from the user. The user then takes the
            // conversation's bgColor so both show the same color.
            String conversationId = CommonHelpers.appendMapValue(on, "conversation_id", new StringBuilder(""));

            if (!conversationId.isEmpty() && !conversationId.equalsIgnoreCase("null")) {
                user.conversationId = conversationId;
                if (MAConversationCache.getInstance().master.containsKey(user.conversationId) && user.imageUrl != null) {
                    MAConversationCache.getInstance().getConversationFromMaster(user.conversationId).profileImageUrl = user.imageUrl;
                    MAConversationCache.getInstance().getConversationFromMaster(user.conversationId).name = user.name;
                    user.bgColor = MAConversationCache.getInstance().getConversationFromMaster(user.conversationId).bgColor;
                }
            }

            // isOutOfNetwork is only touched when "is_oon" is present. "Y" in any case sets it;
            // any other value clears it.
            if (on.containsKey("is_oon")){
                user.isOutOfNetwork = ((String) on.get("is_oon")).equalsIgnoreCase("Y");
            }
            // Merging keeps a single instance per id. The object stored in master and
            // colleaguesList may therefore be the older cached one rather than the one built here.
            addColleague(user);
        }
        // Sorting happens once, after all users have been added.
        Cache.sortColleaguesByName(colleaguesList);
    }


    /**
     * Fills itemsList from colleague maps and marks each user as followed (IAmFollowing "Y"). A
     * user already in master is updated in place. An unknown user is created with
     * isDetailsAvailable false and added to allColleagues and master. Mention tags are registered
     * along the way, and itemsList is sorted by name at the end; it is not cleared first and
     * duplicates are not checked.
     */
    public static void addColleaguesToMainList(ArrayList<HashMap> colleagues, Vector itemsList) {
        for (int i = 0; i < colleagues.size(); i++) {
            String userId = new StringBuilder("").append((Integer) colleagues.get(i).get("id")).toString();
            EngageUser user = getColleague(userId);
            if (user != null) {
                user.name = Utility.decodeTags((String) colleagues.get(i).get("name"));
                // A cached user is marked as following back ("Y"); a newly built one gets "N"
                // below. The cached user's email is stored as received, while a new user's email
                // goes through Utility.decodeUnicode.
                user.followingMe = "Y";
                user.emailId = (String) colleagues.get(i).get("email");
                user.userType = (String) colleagues.get(i).get("user_type");
                // The mention handle is stored with a leading "@", so "abc" becomes "@abc". The
                // human-readable name falls back to the decoded handle, without the "@", when
                // "human_mention" is null or the text "null".
                user.userMentionName = new StringBuilder("@").append(Utility.decodeTags((String) colleagues.get(i).get("user_mention"))).toString();
                user.userHumanMentionName = Utility.decodeUnicode((String) colleagues.get(i).get("human_mention"));
                if(user.userHumanMentionName==null|| user.userHumanMentionName.equals("null")) {
                    user.userHumanMentionName = Utility.decodeTags((String) colleagues.get(i).get("user_mention"));
                }
                user.IAmFollowing = "Y";
                // level_badges is optional; when present, only the current level and its image URL
                // are copied here.
                HashMap levelBadgesMap = (HashMap) colleagues.get(i).get("level_badges");
                if(levelBadgesMap!=null )
                {
                    String currentLevel = (String)levelBadgesMap.get("current_level");
                    String currentLevelImgUrl = (String)levelBadgesMap.get("current_level_img");
                    user.currentLevel = currentLevel;
                    user.currentLevelImgUrl = currentLevelImgUrl;
                }
                // Cache.setMyfollowersColleaguePresence is given the whole list and the index
                // rather than the single map.
                Cache.setMyfollowersColleaguePresence(colleagues, user, i);

            } else {
                // Unknown users are built from the map with details marked unavailable and an
                // empty follow-back flag ("N").
                user = new EngageUser(userId, Utility.decodeTags((String) colleagues.get(i).get("name")).trim());
                user.emailId = Utility.decodeUnicode((String) colleagues.get(i).get("email"));
                user.followingMe = "N";
                user.IAmFollowing = "Y";
                user.isDetailsAvailable = false;
                user.userType = (String) colleagues.get(i).get("user_type");
                user.userMentionName = new StringBuilder("@").append(Utility.decodeTags((String) colleagues.get(i).get("user_mention"))).toString();
                user.userHumanMentionName = Utility.decodeUnicode((String) colleagues.get(i).get("human_mention"));
                if(user.userHumanMentionName==null || user.userHumanMentionName.equals("null")) {
                    user.userHumanMentionName = Utility.decodeTags((String) colleagues.get(i).get("user_mention"));
                }

                HashMap levelBadgesMap = (HashMap) colleagues.get(i).get("level_badges");
                if(levelBadgesMap!=null )
                {
                    String currentLevel = (String)levelBadgesMap.get("current_level");
                    String currentLevelImgUrl = (String)levelBadgesMap.get("current_level_img");
                    user.currentLevel = currentLevel;
                    user.currentLevelImgUrl = currentLevelImgUrl;
                }
                Cache.setMyfollowersColleaguePresence(colleagues, user, i);
                // Only newly built users are added to allColleagues and master here; cached users
                // are already in master.
                addColleaguetoAll(user);
                addColleaguetoMaster(user);
            }
            // The photo is overwritten for both kinds of user. A missing "photo" sets imageUrl to
            // null and leaves hasDefaultPhoto as it was.
            user.imageUrl = (String) colleagues.get(i).get("photo");

            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.imageUrl = Utility.convertToHDImage(user.imageUrl);
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }
            // The same object that sits in master goes into itemsList, so later presence updates
            // also reach the shown list.
            itemsList.add(user);

            // A mention is registered only when both names are non-empty, Cache.userMentionTags
            // exists, and it does not already hold the "@" handle. Repeated calls therefore do not
            // add the tag twice.
            if(user.userMentionName!=null && user.userHumanMentionName!=null && user.userMentionName.length()>0 && user.userHumanMentionName.length()>0 && Cache.userMentionTags!=null && !Cache.userMentionTags.containsKey(user.userMentionName))
            {
                UiUtility.addMentionToTable(user.userMentionName , user.userHumanMentionName , user.id,true);
            }


        }
        // Sorting happens once, after every user has been appended.
        Cache.sortColleaguesByName(itemsList);
    }

    /**
     * Fills itemsList with search results. Users already in master are reused, and their photo,
     * type and mention names are overwritten in place. Unknown users are built from the map, take
     * presence from "presence_option_id", and are not added to master. Users of type "G" are left
     * out unless isSharingProfile is true, and the list is sorted by name at the end.
     */
    public static void addColleaguesToSearchList(ArrayList<HashMap> colleagues, Vector itemsList, boolean isSharingProfile) {
        for (int i = 0; i < colleagues.size(); i++) {
            String userId = new StringBuilder("").append((Integer) colleagues.get(i).get("id")).toString();
            EngageUser user = getColleague(userId);
            if (user == null) {
                String name =  (String) colleagues.get(i).get("name");
                String email = (String) colleagues.get(i).get("email");
                String presenceId = (String) colleagues.get(i).get("presence_option_id");
                String presenceStr = (String) colleagues.get(i).get("presence_string");
                // presence starts at 1 and keeps that value when "presence_option_id" is missing
                // or not a number, because Integer.parseInt throws NumberFormatException in both
                // cases.
                byte presence = 1;
                try {
                    presence = (byte) Integer.parseInt(presenceId);
                } catch (NumberFormatException nfe) {
                }
                String presenceString = presenceStr;
                // Known ids replace the server text: 2 is "Offline", 3 "Online", 4 "Busy", 5
                // "Invisible", 6 "Idle", and 1 gives an empty string. Any other id keeps the
                // "presence_string" value, so id 7 with "Away" stays "Away".
                if (presence == 2) {
                    presenceString = "Offline";
                } else if (presence == 3) {
                    presenceString = "Online";
                }else if (presence == 4) {
                    presenceString = "Busy";
                }else if (presence == 5) {
                    presenceString = "Invisible";
                }else if (presence == 6) {
                    presenceString = "Idle";
                }
                else if (presence == 1) {
                    presenceString = "";
                }
                // New users start with both follow flags "N" and details unavailable.
                user = new EngageUser(userId, Utility.decodeTags(name));
                user.emailId = email;
                user.followingMe = "N";
                user.IAmFollowing = "N";
                user.isDetailsAvailable = false;
                user.presence = presence;
                user.presenceStr = presenceString;
            }
            // From here on, the code runs for cached and newly built users alike.
            String photoUrl = (String) colleagues.get(i).get("photo");
            String userType = (String) colleagues.get(i).get("user_type");
            String userMentionName = (String)colleagues.get(i).get("user_mention");
            String userHumanMentionName = (String)colleagues.get(i).get("human_mention");
            // The human name falls back to the raw "user_mention" value. That fallback is not
            // decoded and does not get the "@" prefix that userMentionName gets below.
            if(userHumanMentionName==null || userHumanMentionName.equals("null")){
                userHumanMentionName = userMentionName;
            }
            if (photoUrl != null) {
                user.imageUrl = Utility.convertToHDImage(photoUrl);
            }
            // userType is taken from the map even for a cached user, so a map without "user_type"
            // sets it to null on the shared object.
            user.userType = userType;
            user.userMentionName = new StringBuilder("@").append(Utility.decodeUnicode(userMentionName)).toString();
            user.userHumanMentionName = userHumanMentionName;
            // hasDefaultPhoto is recomputed only when there is a non-empty URL; otherwise it keeps
            // its earlier value.
            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }
            if(user.userMentionName!=null && user.userHumanMentionName!=null && user.userMentionName.length()>0 && user.userHumanMentionName.length()>0 && Cache.userMentionTags!=null && !Cache.userMentionTags.containsKey(user.userMentionName))
            {
                UiUtility.addMentionToTable(user.userMentionName , user.userHumanMentionName , user.id,true);
            }
            // A null userType counts as not "G", so such users are always listed.
            if(isSharingProfile || user.userType==null || !user.userType.equalsIgnoreCase("G"))
                itemsList.add(user);

        }
        Cache.sortColleaguesByName(itemsList);
    }

    /**
     * Ignores null users and users without an id. contains decides what counts as a duplicate.
     */
    public static void addColleaguetoAll(EngageUser user) {
        if (user != null && user.id != null && !allColleagues.contains(user)) {
            allColleagues.add(user);
        }
    }

    /**
     * Stores the user under its id while holding Cache.colleaguesLock, replacing any entry with
     * that id. Null users and null ids are ignored.
     */
    public static void addColleaguetoMaster(EngageUser user) {
        synchronized (Cache.colleaguesLock) {
            if (master != null && user != null) {
                if (user.id != null)
                    master.put(user.id, user);
            }
        }
    }

    /**
     * Puts the user into allColleagues and into master in one call; saveColleague and
     * updateColleagueInDB both use it.
     */
    public static void addColleaguetoMasterAll(EngageUser user) {
        addColleaguetoAll(user);
        addColleaguetoMaster(user);
    }

    /**
     * Replaces the rows of one type tag in MAThirdPartyColleaguesTable with
     * googleContactsColleagueList. The delete runs first, then one insert per entry. Errors are
     * only logged, and the handle is closed in finally.
     */
    public static void addThirdPartyGoogleColleaguesToDB() {
        Log.d("MAColleaguesCache", "addThirdPartyGoogleColleaguesToDB() : BEGIN");
        SQLiteDatabase sqliteDBWriter = null;
        try {

            DBManager dbmgr = new DBManager(BaseActivity.baseIntsance.get());
            sqliteDBWriter = dbmgr.getWritableDatabase();

            //Delete existing records with "Google" type.
            MAThirdPartyColleaguesTable.deleteColleaguesByType(sqliteDBWriter, "Google");

            int size = googleContactsColleagueList.size();
            for (int iCounter = 0; iCounter < size; iCounter++) {
                MAThirdPartyColleaguesTable.addRecord(sqliteDBWriter, googleContactsColleagueList.get(iCounter));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDBWriter != null) {
                sqliteDBWriter.close();
            }
        }
        Log.d("MAColleaguesCache", "addThirdPartyGoogleColleaguesToDB() : END");
    }

    /**
     * Same replace-by-type pattern, applied to the "linkedin" rows and
     * linkedinContactsColleagueList.
     */
    public static void addThirdPartyLinkedinColleaguesToDB() {
        Log.d("MAColleaguesCache", "addThirdPartyColleaguesToDB() : BEGIN");
        SQLiteDatabase sqliteDBWriter = null;
        try {

            DBManager dbmgr = new DBManager(BaseActivity.baseIntsance.get());
            sqliteDBWriter = dbmgr.getWritableDatabase();

            //Delete existing records with "linkedin" type.
            MAThirdPartyColleaguesTable.deleteColleaguesByType(sqliteDBWriter, "linkedin");

            int size = linkedinContactsColleagueList.size();
            for (int iCounter = 0; iCounter < size; iCounter++) {
                MAThirdPartyColleaguesTable.addRecord(sqliteDBWriter, linkedinContactsColleagueList.get(iCounter));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDBWriter != null) {
                sqliteDBWriter.close();
            }
        }
        Log.d("MAColleaguesCache", "addThirdPartyColleaguesToDB() : END");
    }

    /**
     * Resets the directory by assigning new, empty collections instead of clearing the old ones,
     * so code still holding the previous objects keeps their contents. searchColleaguesList,
     * tempSelection and tempColleague are not reset, and no lock is taken.
     */
    public static void clearColleaguesCacheData() {
        master = new Hashtable<>();
        colleaguesList = new MModelVector<>();
        googleContactsColleagueList = new MModelVector<>();
        linkedinContactsColleagueList = new MModelVector<>();
        addressBookcolleaguesList = new MModelVector<>();
        followers = new MModelVector<>();
        allColleagues = new MModelVector<>();
        everyone = new MModelVector<>();
        searchColleaguesListForShare = new MModelVector<>();
        locationBaseEveryone = new MModelVector<>();
    }

    /**
     * Drops each listed user from master while holding Cache.colleaguesLock, skipping null
     * entries, then empties the caller's list. Other lists such as colleaguesList and
     * allColleagues still hold the removed users.
     */
    public static void deleteUsersFromList(MModelVector<EngageUser> toBeRemovedList) {
        synchronized (Cache.colleaguesLock) {
            for (int iCount = 0; iCount < toBeRemovedList.size(); iCount++) {
                EngageUser tempUser = toBeRemovedList.get(iCount);
                if (tempUser != null) {
                    if (master.containsKey(tempUser.id))
                        master.remove(tempUser.id);
                }
            }
            toBeRemovedList.clear();
        }
    }

    /**
     * Returns the people a compose screen may pick for a given privilege. Only a privilege equal,
     * ignoring case, to the localized R.string.str_give_an_award text filters anything: users of
     * type "G" are left out of a new list. A null or any other privilege returns the same list
     * object, not a copy. A non-null privilege needs BaseActivity.getBaseInstance() to provide an
     * activity.
     */
    public static MModelVector<EngageUser> filterPeopleForCompose(MModelVector<EngageUser> peopleList, String privilege) {
        MModelVector<EngageUser> tFilteredPeopleList = new MModelVector<>();
        if (privilege == null) {
            return peopleList;
        } else if (privilege.equalsIgnoreCase(BaseActivity.getBaseInstance().get().getString(R.string.str_give_an_award))) {
            for (EngageUser user : peopleList) {
                if (!user.userType.equalsIgnoreCase("G")) {
                    tFilteredPeopleList.add(user);
                }
            }
            return tFilteredPeopleList;
        }
        return peopleList;
    }

    /**
     * generates colleague model
     */
    public static EngageUser formColleagueModel(HashMap<String, Object> responseHashMap, String presenceStr) {

        // Builds a new EngageUser from a response map with two-letter keys and touches neither
        // master nor any list. The name comes from "ME", trimmed and defaulting to "". Presence
        // comes from the "ZT"/"ZV" pair unless the caller passes presenceStr "Offline", which
        // forces "Offline" and 2. The result has isDetailsAvailable set.
        String mentionname = responseHashMap.get("ME") != null ? ((String) responseHashMap.get("ME")).trim() : "";
        String id = ((String) responseHashMap.get("FD"));
        String image = ((String) responseHashMap.get("UU"));
        String followingMe = ((String) responseHashMap.get("FW"));
        String iamfollowing = ((String) responseHashMap.get("IC"));
        String platform = ((String) responseHashMap.get("PF"));
        String aka = ((String) responseHashMap.get("NM"));
        String followerCount = ((String) responseHashMap.get("FH"));
        String followingCount = ((String) responseHashMap.get("FK"));
        ArrayList<HashMap<String, Object>> phone = (ArrayList<HashMap<String, Object>>) responseHashMap.get("PHONE_LIST");
        ArrayList<HashMap<String, Object>> fax = (ArrayList<HashMap<String, Object>>) responseHashMap.get("FAX_LIST");
        ArrayList<HashMap<String, Object>> address = (ArrayList<HashMap<String, Object>>) responseHashMap.get("ADDRESS_LIST");
        String contactId = ((String) responseHashMap.get("ND"));
        String email = (String) responseHashMap.get("EI");
        String aboutMe = (String) responseHashMap.get("BM");
        String title = (String) responseHashMap.get("JT");

        // activePlatform stays null when "PF" is absent; otherwise it is reduced by
        // Utility.getActivePlatform. It is decoded below in either case.
        String activePlatform = platform;
        if (platform != null)
            activePlatform = Utility.getActivePlatform(platform);

        // Base presence: a blank or missing "ZT" means "Offline" and 2, while any text means 1. A
        // non-blank "ZV" then overrides the number, so "ZT" "Busy" with "ZV" "4" gives 4, and with
        // "ZV" "" gives 1. A non-numeric "ZV" makes parseInt throw out of this method.
        String presence_string = (String) responseHashMap.get("ZT");
        int presence = 2;
        if (presence_string == null || presence_string.trim().length() == 0)
            presence_string = "Offline";
        else
            presence = 1;
        int presence_value = responseHashMap.get("ZV") != null && ((String) responseHashMap.get("ZV")).trim().length() > 0 ? Integer.parseInt((String) responseHashMap.get("ZV")) : presence;

        // The new user takes "FD" as its id and the decoded "ME" text as its name.
        EngageUser user = new EngageUser(id, Utility.decodeTags(mentionname));

        // The phone, fax and address lists are optional. Each entry adds one object to the user's
        // vectors in response order, and only the address text is decoded.
        if (phone != null) {
            for (int index = 0; index < phone.size(); index++) {
                String number = (String) (phone.get(index).get("FN"));
                String type = (String) (phone.get(index).get("YE"));
                Phone phoneobj = new Phone(number, type);
                user.phone.add(phoneobj);
            }
        }
        if (fax != null) {
            for (int index = 0; index < fax.size(); index++) {
                String number = (String) (fax.get(index).get("XN"));
                String type = (String) (fax.get(index).get("YX"));
                Fax faxobj = new Fax(number, type);
                user.fax.add(faxobj);
            }
        }
        if (address != null) {
            for (int index = 0; index < address.size(); index++) {
                String street = (String) (address.get(index).get("OS"));
                String type = (String) (address.get(index).get("DP"));
                Address addressobj = new Address(Utility.decodeTags(street), type);
                user.address.add(addressobj);
            }
        }
        // userType and the "@" mention are set only when their keys are present. A blank "UM"
        // leaves userMentionName unset.
        if (responseHashMap.containsKey("UT"))
            user.userType = (String) responseHashMap.get("UT");
        if (responseHashMap.containsKey("UM")) {
            String userMentionName = (String) responseHashMap.get("UM");
            if (userMentionName != null && userMentionName.trim().length() != 0) {
                userMentionName = "@" + Utility.decodeTags(userMentionName);
                user.userMentionName = userMentionName;
            }
        }
        // The image URL is converted with Utility.convertToHDImage before it is stored; the
        // default-photo test at the end sees the converted form.
        if (image != null) {
            image = Utility.convertToHDImage(image);
            user.imageUrl = image;
        }

        user.platform = (Utility.decodeTags(activePlatform));
        // The counts are stored as display text, so "12" becomes "12 Followers, " and "3" becomes
        // "3 Following ".
        user.followerCount = followerCount + " Followers, ";
        user.followingCount = followingCount + " Following ";
        user.aka = Utility.decodeTags(aka);
        byte finalPresence;
        // The caller's presenceStr "Offline" overrides whatever the map said about presence.
        if (presenceStr.equals("Offline")) {
            user.setPresenceString("Offline");
            finalPresence = 2;
        } else {
            user.setPresenceString(presence_string);
            finalPresence = (byte) presence_value;
        }
        user.setPresence(finalPresence);
        // The remaining fields are copied as read; free-text fields are decoded with
        // Utility.decodeTags.
        user.conversationId = ((String) responseHashMap.get("OI"));
        user.IAmFollowing = iamfollowing;
        user.contactId = contactId;
        user.emailId = Utility.decodeTags(email);
        user.aboutMe = Utility.decodeTags(aboutMe);
        user.followingMe = followingMe;
        user.title = Utility.decodeTags(title);
        user.isDetailsAvailable = true;
        // hasDefaultPhoto is only computed when there is a non-empty URL.
        if (user.imageUrl != null && user.imageUrl.length() > 0)
            user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);

        return user;
    }

    /**
     * Locked lookup in master. A null id, or an id that is not cached, returns null.
     */
    public static EngageUser getColleague(String id) {
        synchronized (Cache.colleaguesLock) {
            if (id != null) {
                if (master.containsKey(id))
                    return master.get(id);
            }
            return null;
        }
    }

    /**
     * Scans every master value for an emailId equal to the argument, ignoring case, while holding
     * Cache.colleaguesLock. Null or empty input returns null. Hashtable values have no defined
     * order, so when two users share an email either one may be returned.
     */
    public static EngageUser getColleagueFromEmailID(String emailID) {
        if (emailID != null && emailID.length() != 0) {
            Collection<EngageUser> collection = Collections.synchronizedCollection(master.values());

            synchronized (Cache.colleaguesLock) {
                for (EngageUser user : collection) {
                    if (user != null && user.emailId != null) {
                        if (user.emailId.equalsIgnoreCase(emailID))
                            return user;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like getColleague, but an empty id also returns null. For an id that is not cached,
     * Hashtable.get gives null.
     */
    public static EngageUser getColleagueFromID(String id) {
        synchronized (Cache.colleaguesLock) {
            if (id != null && !id.isEmpty()) {
                return master.get(id);
            }
            return null;
        }
    }

    /**
     * Linear scan of searchColleaguesList by id, without taking a lock. It serves as the fallback
     * when master has no entry for an id.
     */
    public static EngageUser getColleagueFromSearch(String id) {
        EngageUser engageUser = null;
        if (id != null && searchColleaguesList != null && searchColleaguesList.size() > 0) {

            for (int i = 0; i < searchColleaguesList.size(); i++) {
                engageUser = searchColleaguesList.get(i);
                if (engageUser.id.equals(id)) {
                    return engageUser;
                }
            }
        }
        // When no id matches, this returns null. Entries with a
        // null id throw here.
        return null;
    }

    /**
     * Creates the holder object lazily, without locking; the object holds no state.
     */
    public static MAColleaguesCache getInstance() {
        if (_instance == null) {
            _instance = new MAColleaguesCache();
        }
        return _instance;
    }

    /**
     * Filters the given colleagues down to presence 3 or 4, which the search mapping labels
     * "Online" and "Busy". Returns an empty vector for null or empty input, and also while
     * Cache.colleaguesCached is false, which is the case during a rebuild in addColleagues. The
     * result is always a new vector, and the input is read without a lock.
     */
    public static Vector<EngageUser> getOnlineColleagues(Vector<EngageUser> colleagues) {
        Vector<EngageUser> onlineColleagues = new Vector<>();
        if (colleagues != null && colleagues.size() > 0) {
            if (Cache.colleaguesCached) {
                int i = 0;
                while (i < colleagues.size()) {
                    if ((colleagues.get(i).presence == 3) || (colleagues.get(i).presence == 4)) {
                        onlineColleagues.add(colleagues.get(i));
                    }
                    i++;
                }
            }
        }
        return onlineColleagues;
    }

    /**
     * Returns the first colleaguesList entry whose conversationId equals the argument; a null
     * argument never matches.
     */
    public static EngageUser getUserFromConvID(String conversationId) {
        for (int i = 0; i < colleaguesList.size(); i++) {
            EngageUser user = colleaguesList.get(i);
            if (user != null && user.conversationId != null) {
                if (user.conversationId.equals(conversationId))
                    return user;
            }
        }
        return null;
    }

    /**
     * First-match search by id in any vector, skipping null users and users without an id.
     */
    public static EngageUser getUserFromList(Vector<EngageUser> users, String id) {
        EngageUser user = null;
        for (int i = 0; i < users.size(); i++) {
            user = users.get(i);
            if (user != null && user.id != null) {
                if (user.id.equals(id))
                    return user;
            }
        }
        return null;
    }

    /**
     * Builds a CustomStatusModel from a status map and attaches it to the cached colleague. For
     * the user whose id equals Engage.felixId it also sets Engage.customStatusModel and the
     * "my_custom_status" preference. The "emoji" value decides everything: an empty emoji means no
     * custom status and clears the model in all three places. Missing keys keep their defaults (""
     * for text, false, 0).
     */
    public static void handleCustomStatus(HashMap<String, Object> customeStatusHash, String userId) {

        String statusEmojiTitle = "";
        String statusText = "";
        String emoji = "";
        boolean isDND = false;
        long time = 0L;
        int clearAfter = 0;

        // Each value is read through CommonHelpers.appendValueWithSuffix with an empty suffix, and
        // only when its key holds a non-null value.
        if (customeStatusHash.get("id") != null) {
            statusEmojiTitle = CommonHelpers.appendValueWithSuffix(customeStatusHash, "id", new StringBuilder(), "");
        }
        if (customeStatusHash.get("status_message") != null) {
            statusText = CommonHelpers.appendValueWithSuffix(customeStatusHash, "status_message", new StringBuilder(), "");
        }
        // clear_after must be an integer when present; Integer.valueOf throws on any other text,
        // and nothing here catches it.
        if (customeStatusHash.get("clear_after") != null) {
            String clearAfterString = CommonHelpers.appendValueWithSuffix(customeStatusHash, "clear_after", new StringBuilder(), "");
            if (clearAfterString != null && !clearAfterString.isEmpty()) {
                clearAfter = Integer.valueOf(clearAfterString);
            }
        }

        if (customeStatusHash.get("emoji") != null) {
            emoji = CommonHelpers.appendValueWithSuffix(customeStatusHash, "emoji", new StringBuilder(), "");
        }

        // do_not_disturb is compared with the String "true", so only that exact string turns it
        // on. Any other value or type leaves it false.
        if (customeStatusHash.get("do_not_disturb") != null) {
            isDND = customeStatusHash.get("do_not_disturb").equals("true");
        }
        // The expiry is parsed as a long from its text form and set on the model after
        // construction.
        if (customeStatusHash.get("status_expire_time") != null) {
            String timeString = CommonHelpers.appendValueWithSuffix(customeStatusHash, "status_expire_time", new StringBuilder(), "");
            if (timeString != null && !timeString.isEmpty())
                time = Long.parseLong(timeString);
        }

        // The last two constructor arguments are fixed at "" and false here. mergeColleagueModel
        // passes the auto-respond text in that slot and "" in the first.
        CustomStatusModel customStatusModel = new CustomStatusModel(statusEmojiTitle, statusText, emoji, isDND, clearAfter, "", false);
        customStatusModel.setStatusExpireTime(time);

        // A colleague missing from master is skipped. The Engage fields below are still updated
        // when the id equals Engage.felixId.
        EngageUser colleague = getColleague(userId);
        if (colleague != null) {
            if (!emoji.isEmpty()) {
                colleague.customStatusModel = customStatusModel;
            } else {
                colleague.customStatusModel = null;
            }
        }

        if (userId.equals(Engage.felixId)) {
            if (!emoji.isEmpty()) {
                Engage.customStatusModel = customStatusModel;
                // The model is stored as JSON via Utility.gson; an empty string marks that there
                // is no status.
                PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", Utility.gson.toJson(customStatusModel)).commit();
            } else {
                Engage.customStatusModel = null;
                PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", "").commit();
            }
            // The menu refresh is posted to the activity's mHandler, so notifyMenuAdapter runs on
            // that handler's thread. It is skipped when no activity is available.
            if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
                BaseActivity.getBaseInstance().get().mHandler.post(() -> BaseActivity.getBaseInstance().get().notifyMenuAdapter());
        }
    }

    /**
     * Sets presence on the user whose id equals Engage.felixId. Server ids other than 2 and 6 are
     * taken as given. For 2 and 6 (and for an unreadable id, which becomes 2), the presence
     * already held by Engage.myUser is copied instead; when myUser is null, the colleague is left
     * unchanged.
     */
    public static void handleSelfColleaguePresence(HashMap<String, Object> responseHashMap, EngageUser colleague) {
        String strPresenceID = CommonHelpers.appendValue(responseHashMap, "presence_option_id", CommonHelpers.newBuilder(""));

        // Default 2 covers a missing, empty or "null" value, and the catch restores it for
        // non-numeric text.
        int presenceID = 2;
        if (strPresenceID.length() != 0 && !strPresenceID.equalsIgnoreCase("null")) {
            try {
                presenceID = Integer.parseInt(strPresenceID);
            } catch (NumberFormatException e) {
                presenceID = 2;
            }
        }

        // Example: id "4" with "presence_string" "Busy" gives presence 4 and text "Busy". An empty
        // or "null" string becomes "Offline" even when the id is not an offline one.
        if (presenceID != 2 && presenceID != 6) {
            colleague.presence = (byte) presenceID;

            String presenceStr;
            if (responseHashMap.get("presence_string") != null) {
                presenceStr = CommonHelpers.appendValue(responseHashMap, "presence_string", CommonHelpers.newBuilder(""));
                if (presenceStr.length() == 0 || presenceStr.equalsIgnoreCase("null")) {
                    presenceStr = "Offline";
                }
            } else {
                presenceStr = Utility.getPresenceStringFromValue(presenceID);
            }

            colleague.presenceStr = (presenceStr);

            // Mobile presence texts ("On mobile" or "Online on mobile", any case) are normalised
            // to presence 3, and the text itself is kept.
            if ((presenceStr.length() != 0 && presenceStr.equalsIgnoreCase("On mobile")) || presenceStr.equalsIgnoreCase("Online on mobile")) {
                colleague.presence = 3;
                colleague.setPresenceString(
                        presenceStr);
            }
        } else if (Engage.myUser != null) {
            // Copying from Engage.myUser keeps the locally known presence instead of the 2 or 6
            // reported by the server.
            colleague.presence = Engage.myUser.presence;
            colleague.presenceStr = Engage.myUser.presenceStr;
        }
    }

    /**
     * Merges a full profile map into an existing colleague object and returns that same object. It
     * copies identity, contact, presence, custom status, level and badge data. It rebuilds the
     * profile section vectors from "full_profile" when present, otherwise from the flat fields.
     * For the user whose id equals Engage.felixId it also writes permission, landing page and feed
     * tab preferences. The object is not added to master or any list here.
     */
    public static EngageUser mergeColleagueModel(HashMap hashMap, String presenceString, EngageUser colleague, Context context) {
        Log.d("Cache", "mergeColleagueModel() :: " + hashMap);
        String userName = Utility.decodeTags((String) hashMap.get("name"));
        // id must arrive as an Integer. It becomes the String id that is assigned to the colleague
        // near the end.
        String id = newBuilderFromString("").append((Integer) hashMap.get("id")).toString();
        String imageUrl = newBuilderFromString("").append((String) hashMap.get("photo")).toString();
        String email = Utility.decodeUnicode((String) hashMap.get("email"));
        String userType = (String) hashMap.get("user_type");
        String employeeId = "";
        if (hashMap.containsKey("employee_id")) {
            employeeId = (String) hashMap.get("employee_id");
        }
        // A user type of "N" short-circuits the merge: only userType is stored, and the colleague
        // is returned with every other field untouched.
        if (userType != null && userType.equalsIgnoreCase("N")) {
            colleague.userType = userType;
            return colleague;
        } else {
            // Admin status is only ever set to true, and only when the colleague object already
            // carries the id in Engage.felixId.
            if (userType != null && Engage.felixId.equalsIgnoreCase(colleague.id)) {
                if (userType.equalsIgnoreCase("S")) {
                    Engage.isAdmin = true;
                }
            }
        }
        String userAtMentionName = Utility.decodeUnicode((String) hashMap.get("user_mention"));
        String userHumanMentionName = Utility.decodeUnicode((String) hashMap.get("human_mention"));
        // human_mention falls back to the decoded user_mention when it is missing or the text
        // "null".
        userHumanMentionName = userHumanMentionName == null || userHumanMentionName.equals("null") ? userAtMentionName : userHumanMentionName;
        String aka = Utility.decodeUnicode((String) hashMap.get("aka"));
        // following_me defaults to "true" and is_following to "false" when their keys are absent.
        // Both are turned into "Y"/"N" further down.
        String followingMe = "";
        if (hashMap.containsKey("following_me")) {
            followingMe = (String) hashMap.get("following_me");
        } else {
            followingMe = "true";
        }
        String IAmFollowing = "";
        if (hashMap.containsKey("is_following")) {
            IAmFollowing = (String) hashMap.get("is_following");
        } else {
            IAmFollowing = "false";
        }
        String platform = "";
        if (hashMap.containsKey("platform")) {
            platform = (String) hashMap.get("platform");
        }
        // follower counts must be Integers. An absent key leaves an empty string, which later
        // gives the text " Followers, ".
        String followerCount = "";
        if (hashMap.containsKey("followers")) {
            followerCount = newBuilderFromString("").append((Integer) hashMap.get("followers")).toString();
        }
        String followingCount = "";
        if (hashMap.containsKey("following")) {
            followingCount = newBuilderFromString("").append((Integer) hashMap.get("following")).toString();
        }
        String expertise = "";
        if (hashMap.containsKey("expertise"))
            expertise = Utility.decodeUnicode((String) hashMap.get("expertise"));

        String birthdate = "";
        if (hashMap.containsKey("dob")) {
            birthdate = (String) hashMap.get("dob");
        }

        // The phone and email sub-lists sit one level down, under "phone_numbers"."phone_number"
        // and "email_addresses"."email_address".
        ArrayList<HashMap> arrayPhone = null;
        if (hashMap.containsKey("phone_numbers")) {
            HashMap phoneList = (HashMap) hashMap.get("phone_numbers");
            arrayPhone = (ArrayList<HashMap>) phoneList.get("phone_number");
        }
        ArrayList<HashMap> arrayEmail = null;
        if (hashMap.containsKey("email_addresses")) {
            HashMap emailList = (HashMap) hashMap.get("email_addresses");
            arrayEmail = (ArrayList<HashMap>) emailList.get("email_address");
        }
        String homeAddress = "";
        if (hashMap.containsKey("home_address")) {
            homeAddress = appendMapValue(hashMap, "home_address", newBuilderFromString(""));
        }
        String workAddress = "";
        if (hashMap.containsKey("work_address")) {
            workAddress = appendMapValue(hashMap, "work_address", newBuilderFromString(""));
        }
        // Addresses are always rebuilt. The vector is cleared, then HOME and WORK entries are
        // added in that order when their text is neither empty nor "null".
        if (colleague.address == null) {
            colleague.address = new Vector<Address>();
        } else {
            colleague.address.clear();
        }
        if (homeAddress.length() != 0) {
            if (!homeAddress.equalsIgnoreCase("null")) {
                Address addressModelHomeProb = new Address(Utility.decodeUnicode(homeAddress), "HOME");
                colleague.address.add(addressModelHomeProb);
            }
        }
        if (workAddress.length() != 0) {
            if (!workAddress.equalsIgnoreCase("null")) {
                Address addressModelWorkProb = new Address(Utility.decodeUnicode(workAddress), "WORK");
                colleague.address.add(addressModelWorkProb);
            }
        }
        String ND = (String) hashMap.get("ND");
        String aboutMe = "";
        if (hashMap.containsKey("about_me")) {
            aboutMe = Utility.decodeUnicode((String) hashMap.get("about_me"));
        }
        String title = "";
        if (hashMap.containsKey("title")) {
            title = Utility.decodeUnicode((String) hashMap.get("title"));
        }
        if (platform != null) {
            platform = Utility.getActivePlatform(platform);
        }

        // Presence defaults to 2 when "presence_option_id" is absent and becomes 1 when the value
        // cannot be parsed.
        int presence = 2;
        if (hashMap.get("presence_option_id") != null) {
            try {
                presence = Integer.parseInt(appendMapValue(hashMap, "presence_option_id", newBuilderFromString("")));
            } catch (NumberFormatException ex) {
                presence = 1;
            }
        }
        String presenceString1 = hashMap.get("presence_string") != null ? (String) hashMap.get("presence_string") : Utility.getPresenceStringFromValue(presence);

        // Presence 2 always shows "Offline", so id "2" with presence_string "Away" still reads
        // "Offline".
        if (presence == 2) {
            presenceString1 = "Offline";
        }
        // Phones and faxes are rebuilt only when the map has a phone list; otherwise the colleague
        // keeps its old entries.
        if (arrayPhone != null) {
            if (colleague.phone == null) {
                colleague.phone = new Vector<Phone>();
            } else
                colleague.phone.clear();
            if (colleague.fax == null) {
                colleague.fax = new Vector<Fax>();
            } else {
                colleague.fax.clear();
            }
            for (int i = 0; i < arrayPhone.size(); i++) {
                String phoneType = (String) arrayPhone.get(i).get("landline_number");
                String mobileType = (String) arrayPhone.get(i).get("mobile_number");
                String location = (String) arrayPhone.get(i).get("location");
                String faxNumber = (String) arrayPhone.get(i).get("fax");

                // Each phone entry yields two Phone objects: the landline under its location, then
                // the mobile under "MOBILE_WORK" for a WORK location or "MOBILE_HOME" for any
                // other. Example: {location WORK, landline 111, mobile 222, fax ""} adds (111,
                // WORK) and (222, MOBILE_WORK) and no fax.
                Phone phoneModelOffice = new Phone(phoneType, location);
                colleague.phone.add(phoneModelOffice);

                Phone phoneModelMobile;
                if (location.equalsIgnoreCase("WORK")) {
                    phoneModelMobile = new Phone(mobileType, "MOBILE_WORK");
                } else {
                    phoneModelMobile = new Phone(mobileType, "MOBILE_HOME");
                }
                colleague.phone.add(phoneModelMobile);

                // A fax is added only when its text is non-blank, and it takes the entry's
                // location as its type.
                if (faxNumber != null) {
                    if (faxNumber.trim().length() > 0) {
                        Fax faxModel = new Fax(faxNumber, location);
                        colleague.fax.add(faxModel);
                    }
                }
            }
        }

        // Unlike phones, emails are cleared even when the map has no email list.
        if (colleague.email == null) {
            colleague.email = new Vector<EmailAddress>();
        } else
            colleague.email.clear();
        if (arrayEmail != null) {
            for (int i = 0; i < arrayEmail.size(); i++) {
                StringBuilder sb = newBuilderFromString("");
                String address = appendMapValue(arrayEmail.get(i), "address", sb);
                sb = newBuilderFromString("");
                String location = appendMapValue(arrayEmail.get(i), "location", sb);
                // An address whose text is "null" is stored as an empty string, and the entry is
                // still added with its location.
                if ((address.length() != 0) && (address.equalsIgnoreCase("null"))) {
                    address = "";
                }
                EmailAddress emailModelOffice = new EmailAddress(Utility.decodeUnicode(address), location);
                colleague.email.add(emailModelOffice);
            }
        }

        colleague.emailId = email;
        colleague.employeeId = employeeId;

        // For the user whose id equals Engage.felixId, the photo comes from "image_url" instead of
        // "photo".
        if (imageUrl != null && id.equals(Engage.felixId))
            imageUrl = newBuilderFromString("").append((String) hashMap.get("image_url")).toString();

        if (imageUrl != null) {
            imageUrl = Utility.convertToHDImage(imageUrl);

            // profileImage is reset only when the converted URL differs from the stored one, so an
            // unchanged photo keeps its loaded image.
            if (!imageUrl.equals(colleague.imageUrl)) {
                colleague.imageUrl = imageUrl;
                colleague.profileImage = null;
            }
        }
        colleague.platform = platform;
        colleague.followerCount = concatTwo(followerCount, " Followers, ");
        colleague.followingCount = concatTwo(followingCount, " Following ");
        colleague.aka = aka;
        // The caller's presenceString "Offline" forces "Offline" and 2 on the colleague.
        // Cache.updateSelfPresenceStatus below still receives the presence parsed from the map.
        if (presenceString.equals("Offline")) {
            colleague.setPresenceString("Offline");
            colleague.setPresence((byte) 2);
        } else {
            colleague.setPresenceString(presenceString1);
            colleague.setPresence((byte) presence);
        }
        Cache.updateSelfPresenceStatus(id, presence, presenceString1, context);
        // conversationId is only replaced when "OI" is present.
        if (hashMap.get("OI") != null) {
            colleague.conversationId = (String) hashMap.get("OI");
        }
        // The two follow flags are stored as "Y" only for the exact text "true"; any other text
        // gives "N".
        String followingFlag = "N";
        if (IAmFollowing.equals("true")) {
            followingFlag = "Y";
        }
        colleague.IAmFollowing = followingFlag;
        colleague.contactId = ND;
        colleague.aboutMe = aboutMe;
        followingFlag = "N";
        if (followingMe.equals("true")) {
            followingFlag = "Y";
        }
        colleague.followingMe = followingFlag;
        colleague.title = title;
        colleague.expertise = expertise;

        colleague.isDetailsAvailable = true;
        colleague.name = userName;
        // The id is overwritten from the map before the mention registration at the end, which
        // uses it.
        colleague.id = id;
        colleague.userType = userType;
        colleague.userMentionName = concatTwo("@", userAtMentionName);
        colleague.userHumanMentionName = userHumanMentionName;

        // A blank birthdate keeps whatever the colleague already had.
        if (birthdate != null && birthdate.trim().length() != 0)
            colleague.birthdate = birthdate;

        // The explicit flag is overridden by Utility.isDefaultPhoto whenever there is a non-empty
        // image URL.
        if (hashMap.containsKey("has_default_photo")) {
            String hasDefaultPhoto = newBuilderFromString("").append(hashMap.get("has_default_photo")).toString();
            colleague.hasDefaultPhoto = hasDefaultPhoto.equalsIgnoreCase("true");
        }

        if (colleague.imageUrl != null && colleague.imageUrl.length() > 0)
            colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);

        // A missing custom_status clears the text to "".
        if (hashMap.get("custom_status") != null) {
            colleague.customStatus = appendMapAndDecodeTags(hashMap, "custom_status", newBuilderFromString(""));
        } else {
            colleague.customStatus = "";
        }

        // Parse the custom status

        HashMap userStatus = (HashMap) hashMap.get("user_status");
        // The structured status is kept only when "user_status" has an "emoji". Any exception
        // while reading it logs a warning and leaves the model null. Examples: a missing
        // "auto_respond" or "do_not_disturb" (null cannot unbox to boolean), or a missing
        // "clear_after" (which becomes the text "null" and fails parseInt).
        try {
            if (userStatus != null) {
                if (userStatus.get("emoji") != null) {
                    String statusMessage = "";
                    if (userStatus.get("status_message") != null) {
                        statusMessage = (String) userStatus.get("status_message");
                    }
                    String autoRespondText = "";
                    if (userStatus.get("auto_respond_text") != null) {
                        autoRespondText = (String) userStatus.get("auto_respond_text");
                    }
                    String statusExpireTime = "";
                    if (userStatus.get("status_expire_time") != null) {
                        statusExpireTime = (String) userStatus.get("status_expire_time");
                    }
                    String emojiUnicode = (String) userStatus.get("emoji");
                    // auto_respond and do_not_disturb must be Boolean objects here, not strings; a
                    // String makes the cast fail, and the catch clears the model.
                    boolean autoRespond = (Boolean) userStatus.get("auto_respond");
                    boolean DND = (Boolean) userStatus.get("do_not_disturb");
                    // clear_after is turned into text by concatenation, so both numeric and string
                    // values reach parseInt.
                    String clearAfter = "" + userStatus.get("clear_after");
                    CustomStatusModel customStatusModel = new CustomStatusModel("", statusMessage, emojiUnicode, DND, Integer.parseInt(clearAfter), autoRespondText, false);
                    colleague.customStatusModel = customStatusModel;
                    // The expiry time is set only when the key was present and non-empty.
                    if (!statusExpireTime.isEmpty()) {
                        customStatusModel.setStatusExpireTime(Long.parseLong(statusExpireTime));
                    }
                } else {
                    colleague.customStatusModel = null;
                }
            } else {
                colleague.customStatusModel = null;
            }
        } catch (Exception e) {
            Log.w("login_error", "login custom status exception");
            colleague.customStatusModel = null;
        }

        // Same three-state activeAt: key absent gives 0, "null" gives -1, anything else is parsed
        // as a long.
        long activeAt;
        if (!hashMap.containsKey("active_at")) {
            activeAt = 0;
        } else if (appendMapValueEquals(hashMap, "active_at", newBuilderFromString(""), "null")) {
            activeAt = -1;
        } else {
            activeAt = Long.parseLong(newBuilderFromString("").append(hashMap.get("active_at")).toString());
        }
        colleague.activeAt = activeAt;

        // Missing or empty level numbers default to "0". last_level is true only for the text
        // "true", in any case.
        HashMap levelBadges = (HashMap) hashMap.get("level_badges");

        if (levelBadges != null) {
            String currentLevel = (String) levelBadges.get("current_level");
            String currentPoints = (String) levelBadges.get("current_points");
            String totalPoints = (String) levelBadges.get("total_points");
            String pointsToClearNextLevel = (String) levelBadges.get("points_to_clear_next_level");
            String lastLevelString = newBuilderFromString("").append(levelBadges.get("last_level")).toString();

            boolean lastLevel = lastLevelString.equalsIgnoreCase("true");


            if (currentLevel == null || currentLevel.isEmpty()) {
                currentLevel = "0";
            }
            if (currentPoints == null || currentPoints.isEmpty()) {
                currentPoints = "0";
            }
            if (totalPoints == null || totalPoints.isEmpty()) {
                totalPoints = "0";
            }
            if (pointsToClearNextLevel == null || pointsToClearNextLevel.isEmpty()) {
                pointsToClearNextLevel = "0";
            }

            colleague.currentLevel = currentLevel;
            colleague.currentPoints = currentPoints;
            colleague.TotalPoints = totalPoints;
            colleague.pointsToClearNextLevel = pointsToClearNextLevel;
            colleague.isLastLevel = lastLevel;


            // When "badges" is absent, the existing badge list is left as it is.
            HashMap badges = (HashMap) levelBadges.get("badges");
            if (badges != null) {
                //checking whether collection represents only one instance
                if (badges.get("badge") != null && badges.get("badge") instanceof HashMap) {

                    // One badge arrives as a map, several as a list. Either way the badge vector
                    // is cleared or created first, and a badge is kept only when name, hint,
                    // created_at and image_url are all non-empty.
                    HashMap badgesCollection = (HashMap) badges.get("badge");
                    if (colleague.badges != null) {
                        colleague.badges.clear();
                    } else {
                        colleague.badges = new Vector<>();
                    }

                    String name = (String) badgesCollection.get("name");
                    String Hint = (String) badgesCollection.get("hint");
                    String created_at = (String) badgesCollection.get("created_at");
                    String imageUrl2 = (String) badgesCollection.get("image_url");
                    if (name.length() != 0 && Hint.length() != 0 && created_at.length() != 0 && imageUrl2.length() != 0) {
                        Badge collegueBadge = new Badge(name, Hint, created_at, imageUrl2);
                        colleague.badges.add(collegueBadge);
                    }
                } else {

                    // A missing "badge" key casts to null here and leaves the existing badges
                    // unchanged.
                    ArrayList<HashMap> arrayBadges = (ArrayList<HashMap>) badges.get("badge");
                    if (arrayBadges != null) {
                        if (colleague.badges != null) {
                            colleague.badges.clear();
                        } else {
                            colleague.badges = new Vector<>();
                        }
                        for (int i = 0; i < arrayBadges.size(); i++) {
                            String name = (String) arrayBadges.get(i).get("name");
                            String Hint = (String) arrayBadges.get(i).get("hint");
                            String created_at = (String) arrayBadges.get(i).get("created_at");
                            String imageUrl2 = (String) arrayBadges.get(i).get("image_url");
                            if (name.length() != 0 && Hint.length() != 0 && created_at.length() != 0 && imageUrl2.length() != 0) {
                                Badge collegueBadge = new Badge(name, Hint, created_at, imageUrl2);
                                colleague.badges.add(collegueBadge);
                            }
                        }
                    }
                }
            }
        }

        // can_upload_photo and allow_name_change default to true and become false for any text
        // other than "true". They reach preferences only for the user whose id equals
        // Engage.felixId.
        boolean can_upload_photo = true;
        if (hashMap.containsKey("can_upload_photo") && hashMap.get("can_upload_photo") != null) {
            String canUploadPhotoString = (String) hashMap.get("can_upload_photo");
            can_upload_photo = canUploadPhotoString.equals("true") ? true : false;
        }

        String locations = "";
        if (hashMap.containsKey("locations") && hashMap.get("locations") != null) {
            locations = (String) hashMap.get("locations");
        }
        // location is only replaced by a non-empty "locations" value.
        if (!locations.isEmpty()) {
            colleague.location = locations;
        }
        boolean allow_name_change = true;
        if (hashMap.containsKey("allow_name_change") && hashMap.get("allow_name_change") != null) {
            String allowNameChangeString = (String) hashMap.get("allow_name_change");
            allow_name_change = allowNameChangeString.equals("true") ? true : false;
        }

        // Update the preference only if the profile is Felix
        if (id.equals(Engage.felixId)) {
            // Landing page: the map's value when present, otherwise the stored
            // "domain_landing_page" preference, with "D" as the default.
            SharedPreferences defaultTabsPreference = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

            if (hashMap.get("landing_page") != null) {
                colleague.landingPage = appendMapValue(hashMap, "landing_page", newBuilderFromString(""));
            } else {
                colleague.landingPage = defaultTabsPreference.getString("domain_landing_page", "D");
            }
            SharedPreferences.Editor editor = defaultTabsPreference.edit();
            editor.putBoolean("can_upload_photo", can_upload_photo);
            editor.putBoolean("allow_name_change", allow_name_change);
            // The first commit saves the two permission flags. The same editor is then reused for
            // the feed tab order and the landing page and committed again at the end.
            editor.commit();

            //Adding the feed tabs order in the preference file
            editor.putString("feed_tab_order", "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");
            // A "feeds_tab_orders" list replaces the default order string. Items are joined with
            // commas and the trailing comma is removed, so [A, B] gives "A,B" and an empty list
            // gives "".
            if (hashMap.containsKey("feeds_tab_orders")) {
                ArrayList<String> feedTabsOrder = (ArrayList<String>) hashMap.get("feeds_tab_orders");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < feedTabsOrder.size(); i++) {
                    stringBuilder.append(feedTabsOrder.get(i)).append(",");
                }
                String finalString = stringBuilder.toString();
                finalString = finalString.endsWith(",") ? finalString.substring(0, finalString.lastIndexOf(",")) : finalString;
                editor.putString("feed_tab_order", finalString);
            }
            // The landing page preference is updated only when
            // Utility.checkIfLandingPageIsSupported accepts the value; colleague.landingPage
            // itself keeps whatever was read.
            if (Utility.checkIfLandingPageIsSupported(colleague.landingPage)) {
                editor.putString("domain_landing_page", colleague.landingPage);
            }
            editor.commit();
        }
        // With a "full_profile" list, every section vector and its title vector are cleared and
        // rebuilt from the entries. Each value vector is paired index by index with its title
        // vector, and colleagueInfoGroupsVector gets one (section key, label) pair per section
        // that produced data, in response order.
        ArrayList<HashMap> arrayFullProfile = (ArrayList<HashMap>) hashMap.get("full_profile");
        if (arrayFullProfile != null) {

            colleague.overviewVector.clear();
            colleague.additionalInfoVector.clear();
            colleague.aboutMeVector.clear();
            colleague.profBioVector.clear();
            colleague.experienceVector.clear();
            colleague.educationVector.clear();
            colleague.personalDetailsVector.clear();
            colleague.titleOverviewVector.clear();
            colleague.titleAdditionalInfoVector.clear();
            colleague.titleAboutMeVector.clear();
            colleague.titleProfBioVector.clear();
            colleague.titleExperienceVector.clear();
            colleague.titleEducationVector.clear();
            colleague.titlePersonalDetailsVector.clear();
            colleague.colleagueInfoGroupsVector.clear();
            colleague.contactDetailsVector.clear();
            colleague.titleContactDetailsVector.clear();

            for (int s = 0; s < arrayFullProfile.size(); s++) {
                // Each entry names its section under "key", which must be present because equals
                // is called on it. Entries with unknown keys add nothing.
                String key = (String) arrayFullProfile.get(s).get("key");

                // Reset for every entry, so data in one section never makes another section's
                // group appear.
                boolean profileContainsData = false;

                //Profile parsing for Overview section 'Starts here'
                if (key.equals(Constants.PROFILE_SECTION_OVERVIEW)) {
                    // Overview fields are independent. Each value present adds one value entry and
                    // one title entry with the same PROFILE_OVERVIEW_* key, in the fixed order of
                    // the checks below.
                    String profileSectionOverviewKey;
                    String profileSectionOverviewValue;
                    //Custom field- Manager
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MANAGER) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MANAGER;
                        profileSectionOverviewValue = (String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MANAGER);
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for custom field- Manager
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MANAGER;
                        profileSectionOverviewValue = "Manager";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Alternate Email
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null) {
                        // The PROFILE_OVERVIEW_ALTERNATE_EMAIL value is titled "Email", while
                        // PROFILE_OVERVIEW_WORK_EMAIL below is titled "Alternate Email".
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        // A placeholder no-email address, detected in the KeyValue's text, is
                        // displayed as "No Email Address" instead.
                        if (keyAndValueOverview.toString().contains("@no-email.company.example"))
                            keyAndValueOverview.value = "No Email Address";

                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for custom field- Alternate Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = "Email";

                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Email
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Work Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = "Alternate Email";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Phone, Desk Extension
                    HashMap workPhoneHashMap = (HashMap) arrayFullProfile.get(s).get("work_phone");
                    // Work phone and desk extension share one value, "number<sep>ext<sep>", where
                    // <sep> is Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER and "NULL" stands
                    // in for a missing half. So number 555 with no extension gives
                    // "555<sep>NULL<sep>". The outer test guarantees that at least one half is
                    // present.
                    if (workPhoneHashMap != null && ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null)) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        StringBuffer profileSectionOverviewValueBuffer = new StringBuffer();
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        // profileContainsData may already be true from an earlier field. In this
                        // block it is always true once either half exists, so the value and the
                        // title are added together.
                        if (profileContainsData) {
                            KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, Utility.decodeTags(profileSectionOverviewValueBuffer.toString()));
                            colleague.overviewVector.add(keyAndValueOverview);
                        }
                        //Label for Custom field- Work Phone, Desk Extension
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        profileSectionOverviewValue = "Work Phone";
                        if (profileContainsData) {
                            KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                            colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        }
                        profileContainsData = true;
                    }

                    //Custom field- Mobile
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Mobile
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = "Mobile";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Fax
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Fax
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = "Fax";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- SkypeId
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Skype id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = "Skype id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field-linnked in id
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for CustomField- Linnked In id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = "LinkedIn id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }
                    // The group entry pairs the section key with the entry's own "label".
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }

                //Profile parsing for Contact details 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
                    // Contact details follow the overview field rules but write to
                    // contactDetailsVector and titleContactDetailsVector, and have no manager
                    // field.
                    String profileSectionOverviewKey;
                    String profileSectionOverviewValue;

                    //Custom field- Alternate Email
                    if (arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        if (keyAndValueOverview.toString().contains("@no-email.company.example"))
                            keyAndValueOverview.value = "No Email Address";

                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for custom field- Alternate Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = "Email";

                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Email
                    if (arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Work Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = "Alternate Email";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Phone, Desk Extension
                    HashMap workPhoneHashMap = (HashMap) arrayFullProfile.get(s).get("work_phone");
                    if (workPhoneHashMap != null && ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null)) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        StringBuffer profileSectionOverviewValueBuffer = new StringBuffer();
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if (profileContainsData) {
                            KeyValue keyAndValueContactDetails = new KeyValue(profileSectionOverviewKey, Utility.decodeTags(profileSectionOverviewValueBuffer.toString()));
                            colleague.contactDetailsVector.add(keyAndValueContactDetails);
                        }
                        //Label for Custom field- Work Phone, Desk Extension
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        profileSectionOverviewValue = "Work Phone";
                        if (profileContainsData) {
                            KeyValue keyAndValueTitleContactDetails = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                            colleague.titleContactDetailsVector.add(keyAndValueTitleContactDetails);
                        }
                        profileContainsData = true;
                    }

                    //Custom field- Mobile
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Mobile
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = "Mobile";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Fax
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Fax
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = "Fax";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- SkypeId
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Skype id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = "Skype id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field-linnked in id
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for CustomField- Linnked In id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = "LinkedIn id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_CONTACT_DETAILS, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for Additional Info Section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)) {
                    // Additional info is a list of {title, value} items, and items missing either
                    // part are skipped. The list itself must be present, since its size is read.
                    String profileSectionAdditionalInfoKey;
                    String profileSectionAdditionalInfoValue;
                    ArrayList<HashMap> additionalInfo = (ArrayList<HashMap>) arrayFullProfile.get(s).get("additional_info");

                    for (int i = 0; i < additionalInfo.size(); i++) {
                        if ((String) additionalInfo.get(i).get("title") != null && (String) additionalInfo.get(i).get("value") != null) {
                            //key for additional info
                            profileSectionAdditionalInfoKey = (String) additionalInfo.get(i).get("value");
                            profileSectionAdditionalInfoValue = Utility.decodeTags((String) additionalInfo.get(i).get("value"));
                            KeyValue keyAndValue = new KeyValue(profileSectionAdditionalInfoKey, profileSectionAdditionalInfoValue);
                            colleague.additionalInfoVector.add(keyAndValue);
                            //Labels for additional info
                            profileSectionAdditionalInfoKey = (String) additionalInfo.get(i).get("title");
                            // The title serves as both key and display text, so the two vectors
                            // stay aligned by index.
                            profileSectionAdditionalInfoValue = (String) additionalInfo.get(i).get("title");
                            KeyValue keyAndValueTitle = new KeyValue(profileSectionAdditionalInfoKey, profileSectionAdditionalInfoValue);
                            colleague.titleAdditionalInfoVector.add(keyAndValueTitle);
                            profileContainsData = true;
                        }
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_ADDITIONAL_INFO, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for bio section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)) {
                    // Only the summary bio is read for this section, titled "Bio".
                    String profileSectionProfessionalBioKey;
                    String profileSectionProfessionalBioValue;
                    //Custom field- Summary bio
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_SUMMARY_BIO) != null) {
                        profileSectionProfessionalBioKey = Constants.PROFILE_SUMMARY_BIO;
                        profileSectionProfessionalBioValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_SUMMARY_BIO));
                        profileContainsData = true;
                        KeyValue keyAndValueProfessionalBio = new KeyValue(profileSectionProfessionalBioKey, profileSectionProfessionalBioValue);
                        colleague.profBioVector.add(keyAndValueProfessionalBio);
                        //Label for custom field- Summary Bio
                        profileSectionProfessionalBioKey = Constants.PROFILE_SUMMARY_BIO;
                        profileSectionProfessionalBioValue = "Bio";
                        KeyValue keyAndValueTitleProfessionalBio = new KeyValue(profileSectionProfessionalBioKey, profileSectionProfessionalBioValue);
                        colleague.titleProfBioVector.add(keyAndValueTitleProfessionalBio);
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_PROFESSIONAL_BIO, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for about me section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_ABOUT_ME)) {
                    // About-me fields are read in a fixed order: also known as, expertise, skills,
                    // departments. Each one present adds a value and a title.
                    String profileSectionAboutMeKey;
                    String profileSectionAboutMeValue;
                    //Custom field- also know as
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Also Known As
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                        profileSectionAboutMeValue = "Also Known As";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    //Custom field- Expertise
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_EXPERTISE) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_EXPERTISE));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Expertise
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                        profileSectionAboutMeValue = "Expertise";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    //Custom field- Skills
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_SKILLS) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_SKILLS;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_SKILLS));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Skills
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_SKILLS;
                        profileSectionAboutMeValue = "Skills";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    //Custom field- Departments
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Departments
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
                        profileSectionAboutMeValue = "Departments";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for experience section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_EXPERIENCE)) {

                    // A "company" list produces one entry per company and a single map produces
                    // one entry. Any other shape adds nothing and no group.
                    String experienceValue;
                    String experienceTitle;

                    if (arrayFullProfile.get(s).get("company") != null && arrayFullProfile.get(s).get("company") instanceof ArrayList) {
                        ArrayList<HashMap> arrayCompany = (ArrayList<HashMap>) arrayFullProfile.get(s).get("company");
                        if (arrayCompany != null) {
                            for (int p = 0; p < arrayCompany.size(); p++) {
                                // For each company two strings are built in step. The title buffer
                                // collects the labels Employer, Title, Dates and Roles and
                                // Responsibilities, each followed by <sep>. The value buffer
                                // collects the matching values, each followed by <sep>. So name X,
                                // title Y, start 2010 with no end, and description Z give
                                // "X<sep>Y<sep>2010 - <sep>Z<sep>".
                                StringBuffer experienceValueBuffer = new StringBuffer();
                                StringBuffer experienceTitleBuffer = new StringBuffer();
                                //Custom field- Employer
                                if ((String) arrayCompany.get(p).get("name") != null) {
                                    experienceTitleBuffer.append("Employer ");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("name"));
                                } else {
                                    // For a missing field, CommonHelpers.appendToBuffers receives
                                    // the label, <sep>, both buffers and the "NULL" placeholder.
                                    appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Title
                                if ((String) arrayCompany.get(p).get("title") != null) {
                                    experienceTitleBuffer.append("Title");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("title"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Dates
                                if ((String) arrayCompany.get(p).get("start_year") != null) {
                                    // A start year gives "start - end", or "start - " when
                                    // end_year is missing.
                                    experienceTitleBuffer.append("Dates");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("start_year"));
                                    experienceValueBuffer.append(" - ");
                                    if ((String) arrayCompany.get(p).get("end_year") != null) {
                                        experienceValueBuffer.append((String) arrayCompany.get(p).get("end_year"));
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                //Custom field- Roles
                                if ((String) arrayCompany.get(p).get("description") != null) {
                                    experienceTitleBuffer.append("Roles and Responsibilities");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("description"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }

                                // Entries are keyed through concatIndex with the loop index; the
                                // single-company branch below uses the literal "experienceValue0".
                                experienceValue = concatIndex("experienceValue", p);
                                experienceValueBuffer = experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                String profileSectionExperienceKey = experienceValue;
                                String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                                KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                                colleague.experienceVector.add(keyAndValueExperience);

                                // Experience title entries are keyed with the "educationTitle"
                                // prefix, the same prefix the education section uses.
                                experienceTitle = concatIndex("educationTitle", p);
                                String experienceTitleValue = experienceTitle;
                                String titleExperienceKey = experienceTitleValue;
                                String titleExperienceValue = experienceTitleBuffer.toString();
                                KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                                colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                                profileContainsData = true;
                            }
                        }
                    } else if (arrayFullProfile.get(s).get("company") != null && arrayFullProfile.get(s).get("company") instanceof HashMap) {
                        HashMap arrayCompany = (HashMap) arrayFullProfile.get(s).get("company");
                        if (arrayCompany != null) {
                            StringBuffer experienceValueBuffer = new StringBuffer();
                            StringBuffer experienceTitleBuffer = new StringBuffer();
                            //Custom field- Employer
                            if ((String) arrayCompany.get("name") != null) {
                                // In the single-map form, CommonHelpers.appendAndGetMapValue
                                // receives the label, <sep>, the title buffer, the map and the
                                // key, and its result is appended to the value buffer.
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "name"));
                            } else {
                                appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            //Custom field- experience Title
                            if ((String) arrayCompany.get("title") != null) {
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "title"));
                            } else {
                                appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            //Custom field- experience Dates
                            if ((String) arrayCompany.get("start_year") != null) {
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "start_year"));
                                experienceValueBuffer.append(" - ");
                                if ((String) arrayCompany.get("end_year") != null) {
                                    experienceValueBuffer.append((String) arrayCompany.get("end_year"));
                                }
                            } else {
                                appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            //Custom field- Roles
                            if ((String) arrayCompany.get("description") != null) {
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "description"));
                            } else {
                                appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                            experienceValue = "experienceValue0";
                            String profileSectionExperienceKey = experienceValue;
                            String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                            KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                            colleague.experienceVector.add(keyAndValueExperience);

                            experienceTitle = "educationTitle0";
                            String experienceTitleValue = experienceTitle;
                            String titleExperienceKey = experienceTitleValue;
                            String titleExperienceValue = experienceTitleBuffer.toString();
                            KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                            colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                            profileContainsData = true;
                        }
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for Education section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_EDUCATION)) {

                    // Education follows the experience layout with the fields School/College,
                    // Degree/Diploma and Dates. Unlike experience, a missing end year becomes
                    // "NULL" here.
                    String educationValue;
                    String educationTitle;

                    if (arrayFullProfile.get(s).get("school") != null && arrayFullProfile.get(s).get("school") instanceof ArrayList) {
                        ArrayList<HashMap> arraySchool = (ArrayList<HashMap>) arrayFullProfile.get(s).get("school");
                        if (arraySchool != null) {
                            for (int q = 0; q < arraySchool.size(); q++) {
                                StringBuffer educationValueBuffer = new StringBuffer();
                                StringBuffer educationTitleBuffer = new StringBuffer();
                                //Custom field- School/Colleage
                                if ((String) arraySchool.get(q).get("name") != null) {
                                    educationTitleBuffer.append("School/College ");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append((String) arraySchool.get(q).get("name"));
                                } else {
                                    appendToBuffers(newBuilderFromString("School/College "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDegree
                                if ((String) arraySchool.get(q).get("degree") != null) {
                                    educationTitleBuffer.append("Degree/Diploma");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append((String) arraySchool.get(q).get("degree"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDates
                                if ((String) arraySchool.get(q).get("start_year") != null) {
                                    educationTitleBuffer.append("Dates");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append((String) arraySchool.get(q).get("start_year"));
                                    educationValueBuffer.append(" - ");
                                    if ((String) arraySchool.get(q).get("end_year") != null) {
                                        educationValueBuffer.append((String) arraySchool.get(q).get("end_year"));
                                    } else {
                                        educationValueBuffer.append("NULL");
                                    }
                                } else {
                                    // Without a start year, the title still gets Dates and the
                                    // value is just "NULL".
                                    educationTitleBuffer.append("Dates");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append("NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                //Putting all the data into educationValueBuffer and treating it as a string
                                educationValue = concatIndex("educationValue", q);
                                String profileSectionEducationKey = educationValue;
                                String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());
                                KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                                colleague.educationVector.add(keyAndValueEducation);

                                //Putting all values into educationTitleBuffer and treating it as a string
                                educationTitle = concatIndex("educationTitle", q);
                                String educationTitleValue = educationTitle;
                                String titleEducationKey = educationTitleValue;
                                String titleEducationValue = educationTitleBuffer.toString();
                                KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                                colleague.titleEducationVector.add(keyAndValueTitleEducation);
                                profileContainsData = true;
                            }
                        }
                    } else if (arrayFullProfile.get(s).get("school") != null && arrayFullProfile.get(s).get("school") instanceof HashMap) {
                        HashMap arraySchool = (HashMap) arrayFullProfile.get(s).get("school");
                        if (arraySchool != null) {
                            StringBuffer educationValueBuffer = new StringBuffer();
                            StringBuffer educationTitleBuffer = new StringBuffer();
                            //Custom field- School/Colleage
                            if ((String) arraySchool.get("name") != null) {
                                educationTitleBuffer.append("School/College ");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append(((String) arraySchool.get("name")).toString());
                            } else {
                                educationTitleBuffer.append("School/College ");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append("NULL");
                            }
                            educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER.toString());
                            //Custom field- educationDegree
                            if ((String) arraySchool.get("degree") != null) {
                                educationTitleBuffer.append("Degree/Diploma");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append(((String) arraySchool.get("degree")).toString());
                            } else {
                                educationTitleBuffer.append("Degree/Diploma");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append("NULL");
                            }
                            educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER.toString());
                            //Custom field- educationDates
                            if ((String) arraySchool.get("start_year") != null) {
                                educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, arraySchool, "start_year"));
                                // In the single-school form the years are joined with "-" without
                                // spaces, unlike " - " in the list form.
                                educationValueBuffer.append("-");
                                if ((String) arraySchool.get("end_year") != null) {
                                    educationValueBuffer.append((String) arraySchool.get("end_year"));
                                } else {
                                    educationValueBuffer.append("NULL");
                                }
                            } else {
                                educationTitleBuffer.append("Dates");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append("NULL");
                            }
                            educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                            //Putting all the data into educationValueBuffer and treating it as a string
                            educationValue = "educationValue0";
                            String profileSectionEducationKey = educationValue;
                            String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());
                            KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                            colleague.educationVector.add(keyAndValueEducation);

                            //Putting all values into educationTitleBuffer and treating it as a string
                            educationTitle = "educationTitle0";
                            String educationTitleValue = educationTitle;
                            String titleEducationKey = educationTitleValue;
                            String titleEducationValue = educationTitleBuffer.toString();
                            KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                            colleague.titleEducationVector.add(keyAndValueTitleEducation);
                            profileContainsData = true;
                        }
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for Personal Details section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)) {
                    // Personal-detail fields are each optional and read in a fixed order: birth
                    // date, gender, relationship status, significant other, spouse birth date,
                    // kids, address, languages.
                    String profileSectionPersonalDetailsKey;
                    String profileSectionPersonalDetailsValue;
                    //Custom field- Date of Birth
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_DOB) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_DOB));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Date of Birth
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                        profileSectionPersonalDetailsValue = "Date of Birth ";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Gender
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_GENDER;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Gender
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_GENDER;
                        profileSectionPersonalDetailsValue = "Gender";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Relationship status
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Relationship Status
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS;
                        profileSectionPersonalDetailsValue = "Relationship Status";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Siginificant Other
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Significant Other
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER;
                        profileSectionPersonalDetailsValue = "Significant Other";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Spouse DOB
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Significant Other DOB
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                        profileSectionPersonalDetailsValue = "Significant Other DOB";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Kids
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_KIDS;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Kids
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_KIDS;
                        profileSectionPersonalDetailsValue = "Kids";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Address
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Address Known
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                        profileSectionPersonalDetailsValue = "Address Known";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Language
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Language known
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES;
                        profileSectionPersonalDetailsValue = "Languages Known";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
            }

        } else {
            //profile data is not available

            //Adding the Overview Section Vector
            colleague.colleagueInfoGroupsVector.clear();

            //Overview section 'Starts here'
            String profileSectionOverviewKey;
            // Without "full_profile", the sections are derived from fields already on the
            // colleague and from the map's "experience" and "education" objects, with fixed group
            // labels ("Overview", "About Me", "Experience", "Education", "Personal Details"). Only
            // the vectors of these sections are cleared. The additional info, bio and contact
            // details vectors keep their previous contents but get no group entry.
            String profileSectionOverviewValue;
            boolean profileContainsData = false;
            colleague.overviewVector.clear();
            colleague.titleOverviewVector.clear();

            if (colleague.email != null) {
                if (colleague.email.size() > 0) {
                    //Email Section
                    //Custom field- Work Email
                    for (int a = 0; a < colleague.email.size(); a++) {
                        // Only the first email typed WORK is used; the loop stops there even when
                        // that address is empty.
                        String overviewWorkEmail = colleague.email.get(a).emailId;
                        if (colleague.email.get(a).emailType.equalsIgnoreCase("WORK")) {
                            if (overviewWorkEmail != null && overviewWorkEmail.length() > 0) {
                                profileContainsData = true;
                                profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                                profileSectionOverviewValue = Utility.decodeTags(overviewWorkEmail);
                                KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                colleague.overviewVector.add(keyAndValueOverview);
                                //Label for Custom field- Work Email
                                profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                                profileSectionOverviewValue = "Email";
                                KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                            }
                            break;
                        }
                    }
                }
            }
            //Custom field- Alternate Email
            if (colleague.emailId != null) {
                // emailId is added as the alternate email whenever it is non-empty, with the same
                // placeholder substitution as above.
                String overviewAlternateEmail = colleague.emailId;
                if (overviewAlternateEmail.length() > 0) {
                    profileContainsData = true;
                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                    profileSectionOverviewValue = Utility.decodeTags(overviewAlternateEmail);
                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                    if (keyAndValueOverview.toString().contains("@no-email.company.example"))
                        keyAndValueOverview.value = "No Email Address";
                    colleague.overviewVector.add(keyAndValueOverview);
                    //Label for Custom field- Alternate Email
                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                    profileSectionOverviewValue = "Email";
                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                }
            }

            //Phone section
            if (colleague.phone != null) {
                if (colleague.phone.size() > 0) {
                    //Custom  field- Work Phone ,Desk
                    String overviewWorkPhone;
                    String locationType;
                    // Every WORK phone and every MOBILE_WORK phone with text adds an entry, so
                    // several may appear; other types are ignored.
                    for (int a = 0; a < colleague.phone.size(); a++) {
                        overviewWorkPhone = colleague.phone.get(a).phoneNumber;
                        locationType = colleague.phone.get(a).phoneType;
                        if (locationType.equalsIgnoreCase("WORK")) {
                            if (overviewWorkPhone != null) {
                                if (overviewWorkPhone.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                                    profileSectionOverviewValue = Utility.decodeTags(overviewWorkPhone);
                                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.overviewVector.add(keyAndValueOverview);
                                    //Label for Custom field- Work Phone ,Desk
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                                    profileSectionOverviewValue = "Work Phone";
                                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                                }
                            }
                        }
                        if (locationType.equalsIgnoreCase("MOBILE_WORK")) {
                            overviewWorkPhone = colleague.phone.get(a).phoneNumber;
                            if (overviewWorkPhone != null) {
                                if (overviewWorkPhone.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                                    profileSectionOverviewValue = Utility.decodeTags(overviewWorkPhone);
                                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.overviewVector.add(keyAndValueOverview);
                                    //Label for Custom field- Mobile
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                                    profileSectionOverviewValue = "Mobile";
                                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                                }
                            }
                        }
                    }
                }
            }

            //Fax Section
            if (colleague.fax != null) {
                if (colleague.fax.size() > 0) {
                    //Custom  field- Fax
                    String overviewFax;
                    String locationType;
                    if (colleague.fax.size() > 0) {
                        // Only the first fax is considered, and only when it is typed WORK.
                        overviewFax = colleague.fax.get(0).faxNumber;
                        locationType = colleague.fax.get(0).faxType;
                        if (locationType.equalsIgnoreCase("WORK")) {
                            if (overviewFax != null) {
                                if (overviewFax.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                                    profileSectionOverviewValue = Utility.decodeTags(overviewFax);
                                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.overviewVector.add(keyAndValueOverview);
                                    //Label for Custom field- Fax
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                                    profileSectionOverviewValue = "Fax";
                                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                                }
                            }
                        }
                        //Skype/Linnkin will not be available
                        //Manager will not be available
                    }
                }
            }

            // Each derived section adds its group only if it produced at least one entry, and the
            // flag is reset before the next section starts.
            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, "Overview");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }

            //Profile parsing for about me section 'Starts here'
            String profileSectionAboutMeKey;
            String profileSectionAboutMeValue;
            // About me is built only from aka and expertise.
            colleague.aboutMeVector.clear();
            colleague.titleAboutMeVector.clear();
            profileContainsData = false;
            //Custom field- also know as
            if (colleague.aka != null) {
                if (colleague.aka.length() > 0) {
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                    profileSectionAboutMeValue = Utility.decodeTags(colleague.aka);
                    profileContainsData = true;
                    KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.aboutMeVector.add(keyAndValueAboutMe);
                    //Label for Custom field- Also Known As
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                    profileSectionAboutMeValue = "Also Known As";
                    KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                }
            }
            //Custom field- Expertise
            if (colleague.expertise != null) {
                if (colleague.expertise.length() > 0) {
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                    profileSectionAboutMeValue = Utility.decodeTags(colleague.expertise);
                    profileContainsData = true;
                    KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.aboutMeVector.add(keyAndValueAboutMe);
                    //Label for Custom field- Expertise
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                    profileSectionAboutMeValue = "Expertise";
                    KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                }

            }
            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, "About Me");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }

            //Profile parsing for experience section 'Starts here'

            String experienceValue;
            String experienceTitle;
            profileContainsData = false;
            colleague.experienceVector.clear();
            colleague.titleExperienceVector.clear();

            // Experience here reads "experience"."company" from the top-level map, either a list
            // or a single map. The field order is Employer, Title, Roles and Responsibilities,
            // Dates, whereas the full_profile branch puts Dates before Roles.
            if (hashMap.containsKey("experience")) {
                if (hashMap.get("experience") != null) {
                    HashMap arrayExperience = (HashMap) hashMap.get("experience");
                    if (arrayExperience.containsKey("company")) {
                        if (arrayExperience.get("company") != null && arrayExperience.get("company") instanceof ArrayList) {
                            ArrayList<HashMap> arrayCompany = (ArrayList<HashMap>) arrayExperience.get("company");
                            if (arrayCompany != null) {
                                for (int p = 0; p < arrayCompany.size(); p++) {
                                    StringBuffer experienceTitleBuffer = new StringBuffer();
                                    StringBuffer experienceValueBuffer = new StringBuffer();
                                    HashMap companyMap = arrayCompany.get(p);
                                    //Custom field- Employer
                                    if (companyMap.get("name") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "name"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- experience Title
                                    if (companyMap.get("title") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "title"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- Roles
                                    if (companyMap.get("description") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "description"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- experience Dates
                                    if (companyMap.get("start_year") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "start_year"));
                                        experienceValueBuffer.append(" - ");
                                        if (companyMap.get("end_year") != null) {
                                            experienceValueBuffer.append((String) companyMap.get("end_year"));
                                        }
                                    } else {
                                        appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                    experienceValue = concatIndex("experienceValue", p);
                                    String profileSectionExperienceKey = experienceValue;
                                    String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                                    KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                                    colleague.experienceVector.add(keyAndValueExperience);

                                    experienceTitle = concatIndex("educationTitle", p);
                                    String experienceTitleValue = experienceTitle;
                                    String titleExperienceKey = experienceTitleValue;
                                    String titleExperienceValue = experienceTitleBuffer.toString();
                                    KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                                    colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                                    profileContainsData = true;
                                }
                            }
                        } else { // if data is HashMap(Indicate only one get detail)
                            StringBuffer experienceTitleBuffer = new StringBuffer();
                            StringBuffer experienceValueBuffer = new StringBuffer();

                            // The single-entry branch reads the key "company" inside the
                            // experience map, so its layout depends on that key being present
                            // there.
                            HashMap companyMap = (HashMap) arrayExperience.get("company");
                            if (companyMap != null) {
                                //Custom field- Employer
                                if (companyMap.get("name") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "name"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Title
                                if (companyMap.get("title") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "title"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- Roles
                                if (companyMap.get("description") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "description"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Dates
                                if (companyMap.get("start_year") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "start_year"));
                                    experienceValueBuffer.append(" - ");
                                    if (companyMap.get("end_year") != null) {
                                        experienceValueBuffer.append((String) companyMap.get("end_year"));
                                    }
                                } else {
                                    appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                experienceValue = "experienceValue0";
                                String profileSectionExperienceKey = experienceValue;
                                String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                                KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                                colleague.experienceVector.add(keyAndValueExperience);

                                experienceTitle = "educationTitle0";
                                String experienceTitleValue = experienceTitle;
                                String titleExperienceKey = experienceTitleValue;
                                String titleExperienceValue = experienceTitleBuffer.toString();
                                KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                                colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                                profileContainsData = true;
                            }
                        }
                    } else {
                        // An "experience" map without "company" adds nothing.
                        profileContainsData = false;
                    }
                }
            }

            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, "Experience");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }


            //Profile parsing for Education section 'Starts Here'
            String educationValue;
            String educationTitle;
            // Education reads "education"."school" in the same two shapes. A missing end year
            // leaves the dates as "start - ".
            profileContainsData = false;
            colleague.educationVector.clear();
            colleague.titleEducationVector.clear();

            if (hashMap.containsKey("education")) {
                if (hashMap.get("education") != null) {
                    HashMap arrayEducation = (HashMap) hashMap.get("education");

                    if (arrayEducation.containsKey("school")) {
                        if (arrayEducation.get("school") != null && arrayEducation.get("school") instanceof ArrayList) {
                            ArrayList<HashMap> arraySchool = (ArrayList<HashMap>) arrayEducation.get("school");
                            if (arraySchool != null) {
                                for (int q = 0; q < arraySchool.size(); q++) {
                                    StringBuffer educationTitleBuffer = new StringBuffer();
                                    StringBuffer educationValueBuffer = new StringBuffer();
                                    HashMap schoolMap = arraySchool.get(q);
                                    //Custom field- School/Colleage
                                    if (schoolMap.get("name") != null) {
                                        educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "name"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                    }
                                    educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- educationDegree
                                    if (schoolMap.get("degree") != null) {
                                        educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "degree"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                    }
                                    educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- educationDates
                                    if (schoolMap.get("start_year") != null) {
                                        educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "start_year"));
                                        educationValueBuffer.append(" - ");
                                        if (schoolMap.get("end_year") != null) {
                                            educationValueBuffer.append((String) schoolMap.get("end_year"));
                                        }
                                    } else {
                                        appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                    }
                                    educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    //Putting all the data into educationValueBuffer and treating it as a string
                                    educationValue = concatIndex("educationValue", q);
                                    String profileSectionEducationKey = educationValue;
                                    String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());
                                    KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                                    colleague.educationVector.add(keyAndValueEducation);

                                    //Putting all values into educationTitleBuffer and treating it as a string
                                    educationTitle = concatIndex("educationTitle", q);
                                    String educationTitleValue = educationTitle;
                                    String titleEducationKey = educationTitleValue;
                                    String titleEducationValue = educationTitleBuffer.toString();
                                    KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                                    colleague.titleEducationVector.add(keyAndValueTitleEducation);
                                    profileContainsData = true;
                                }
                            }
                        } else { // if data is HashMap(Indicate only one get detail)
                            //Custom field- School/Colleage
                            StringBuffer educationTitleBuffer = new StringBuffer();
                            StringBuffer educationValueBuffer = new StringBuffer();
                            HashMap schoolMap = (HashMap) arrayEducation.get("school");
                            if (schoolMap != null) {
                                if (schoolMap.get("name") != null) {
                                    educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "name"));
                                } else {
                                    appendToBuffers(newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDegree
                                if (schoolMap.get("degree") != null) {
                                    educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "degree"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDates
                                if (schoolMap.get("start_year") != null) {
                                    educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "start_year"));
                                    educationValueBuffer.append(" - ");
                                    if (schoolMap.get("end_year") != null) {
                                        educationValueBuffer.append((String) schoolMap.get("end_year"));
                                    }
                                } else {
                                    appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                //Putting all the data into educationValueBuffer and treating it as a string
                                educationValue = "educationValue0";
                                String profileSectionEducationKey = educationValue;

                                String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());

                                KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                                colleague.educationVector.add(keyAndValueEducation);

                                //Putting all the values into educationTitleBuffer and treating it as a string
                                educationTitle = "educationTitle0";
                                String educationTitleValue = educationTitle;
                                String titleEducationKey = educationTitleValue;
                                String titleEducationValue = educationTitleBuffer.toString();
                                KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                                colleague.titleEducationVector.add(keyAndValueTitleEducation);
                                profileContainsData = true;
                            }
                        }
                    } else {
                        profileContainsData = false;
                    }
                }
            }

            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, "Education");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }

            //Profile parsing for Personal Details section 'Starts here'
            String profileSectionPersonalDetailsKey;
            String profileSectionPersonalDetailsValue;
            // Personal details come from birthdate, from "significant_other" (stored under the
            // spouse birth date key and title), and from the first address when it is typed WORK.
            profileContainsData = false;
            colleague.personalDetailsVector.clear();
            colleague.titlePersonalDetailsVector.clear();

            //Custom field- Date of Birth
            if (colleague.birthdate != null) {
                if (colleague.birthdate.length() > 0) {
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                    profileSectionPersonalDetailsValue = Utility.decodeTags(colleague.birthdate);
                    KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                    //Label for Custom field- Date of Birth
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                    profileSectionPersonalDetailsValue = "Date of Birth ";
                    KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                    profileContainsData = true;
                }
            }

            //Custom field- Spouse DOB
            if (hashMap.containsKey("significant_other")) {
                if (hashMap.get("significant_other") != null) {
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                    profileSectionPersonalDetailsValue = Utility.decodeTags((String) hashMap.get("significant_other"));
                    KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                    //Label for Custom field- Significant Other DOB
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                    profileSectionPersonalDetailsValue = "Significant Other DOB";
                    KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                    profileContainsData = true;
                }
            }

            //skipping -Relationship Status       /Significant Other /Kids

            //Custom field- Adress Known
            if (colleague.address != null) {
                if (colleague.address.size() > 0) {
                    String overviewAddress;
                    String addressType;
                    // Only the first address is considered, so a HOME address listed first hides
                    // any WORK one.
                    if (colleague.address.size() > 0) {
                        overviewAddress = colleague.address.get(0).address;
                        addressType = colleague.address.get(0).addressType;
                        if (addressType.equalsIgnoreCase("WORK")) {
                            if (overviewAddress != null) {
                                if (overviewAddress.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                                    profileSectionPersonalDetailsValue = Utility.decodeTags(overviewAddress);
                                    KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                                    colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                                    //Label for Custom field- Address Known
                                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                                    profileSectionPersonalDetailsValue = "Address Known";
                                    KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                                    colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                                }
                            }
                        }
                    }
                }
            }
            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, "Personal Details");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }
        }


        // Register the user's mention tag if the mention table doesn't hold it yet
        if (colleague.userMentionName != null && colleague.userHumanMentionName != null) {
            // The mention tag is registered once per "@" handle, only when both names are
            // non-empty and Cache.userMentionTags exists.
            if (colleague.userMentionName.length() > 0 && colleague.userHumanMentionName.length() > 0) {
                Hashtable<String, UserMentionModel> userMentionTags = Cache.userMentionTags;
                if (userMentionTags != null) {
                    if (!userMentionTags.containsKey(colleague.userMentionName)) {
                        UiUtility.addMentionToTable(colleague.userMentionName, colleague.userHumanMentionName, colleague.id, true);
                    }
                }
            }
        }
        // officeCardRequestSent is set to 2 on every path that reaches this point; the "N" early
        // return skips it.
        colleague.officeCardRequestSent = 2;
        return colleague;
    }

    /**
     * Profile merge for the user whose id equals Engage.felixId. It fills the given user from the
     * map and rebuilds its profile sections. It saves name, email, photo, about-me, a mobile
     * number and the permission flags into the Constants.PULSE_PREF preferences, and sets
     * Engage.myFullName. A null user is returned as null with nothing done. Unlike
     * mergeColleagueModel, it sets no presence, does not parse "user_status", and has no early
     * return for type "N".
     */
    public static EngageUser mergeSelfColleague(HashMap map, String communityId, EngageUser user, Context ctxt) {
        String displayName;
        if (user != null)
        {
            Log.d("Cache", "mergeSelfColleague() :: " + map);

            displayName = (String) map.get("name");
            displayName = Utility.decodeTags(displayName);
            // id must arrive as an Integer. The photo text goes through append exactly as in
            // mergeColleagueModel.
            String id = CommonHelpers.newBuilderFromString("").append((Integer) map.get("id")).toString();
            String img_url = CommonHelpers.newBuilderFromString("").append((String) map.get("photo")).toString();
            String emailId = (String) map.get("email");
            emailId = Utility.decodeUnicode(emailId);
            String userType = (String) map.get("user_type");
            String employeeId = "";
            if (map.containsKey("employee_id") && map.get("employee_id") != null) {
                employeeId = (String) map.get("employee_id");
            }
            // The admin check uses the user's id before that id is overwritten from the map below.
            if (userType != null) {
                if (Engage.felixId.equalsIgnoreCase(user.id)) {
                    if (userType.equalsIgnoreCase("S")) {
                        Engage.isAdmin = true;
                    }
                }
            }

            String user_mention=(String) map.get("user_mention");
            user_mention = Utility.decodeUnicode(user_mention);
            String human_mention=(String)map.get("human_mention");
            human_mention = Utility.decodeUnicode(human_mention);
            // human_mention falls back to user_mention when it is missing or the text "null".
            if(human_mention==null)
                human_mention=user_mention;
            else if(human_mention.equals("null"))
                human_mention=user_mention;

            String aka = (String)map.get("aka");
            aka = Utility.decodeUnicode(aka);
            // The follow flags default to "true" and "false" when absent and are turned into
            // "Y"/"N" below.
            String followingMe = "true";
            if(map.containsKey("following_me"))
                followingMe =(String) map.get("following_me");
            String isFollowing = "false";
            if(map.containsKey("is_following"))
                isFollowing =(String) map.get("is_following");
            String platform = "";
            if(map.containsKey("platform"))
                platform =(String) map.get("platform");
            String followers = "";
            if(map.containsKey("followers"))
                followers = CommonHelpers.newBuilderFromString("").append((Integer) map.get("followers")).toString();
            String following = "";
            if(map.containsKey("following"))
                following = CommonHelpers.newBuilderFromString("").append((Integer) map.get("following")).toString();
            String expertise = "";
            if(map.containsKey("expertise"))
                expertise = Utility.decodeUnicode((String)map.get("expertise"));
            String dob = "";
            if(map.containsKey("dob"))
                dob = (String)map.get("dob");

            HashMap phoneTemp;
            ArrayList phoneInfo = null;
            if(map.containsKey("phone_numbers")){
                phoneTemp = (HashMap)map.get("phone_numbers");
                phoneInfo = (ArrayList)phoneTemp.get("phone_number");
            }
            HashMap emailTemp;
            ArrayList emailInfo = null;
            if(map.containsKey("email_addresses")){
                emailTemp = (HashMap)map.get("email_addresses");
                emailInfo = (ArrayList)emailTemp.get("email_address");
            }

            String homeAddress = "";
            if(map.containsKey("home_address"))
                homeAddress = CommonHelpers.appendMapValue(map, "home_address", CommonHelpers.newBuilderFromString(""));
            String workAddress = "";
            if(map.containsKey("work_address"))
                workAddress = CommonHelpers.appendMapValue(map, "work_address", CommonHelpers.newBuilderFromString(""));

            // Addresses are always rebuilt, HOME then WORK, skipping empty or "null" text.
            if(user.address == null) {
                user.address = new Vector<Address>();
            }
            else {
                user.address.clear();
            }
            if((homeAddress.length() != 0) && !homeAddress.equalsIgnoreCase("null")) {
                Address add = new Address(Utility.decodeUnicode(homeAddress), "HOME");
                user.address.add(add);
            }
            if((workAddress.length() != 0) && !workAddress.equalsIgnoreCase("null")) {
                Address add = new Address(Utility.decodeUnicode(workAddress), "WORK");
                user.address.add(add);
            }

            String ND = (String) map.get("ND");

            String about_me = "";
            if(map.containsKey("about_me"))
                about_me = Utility.decodeUnicode((String)map.get("about_me"));
            String title = "";
            if(map.containsKey("title"))
                title = Utility.decodeUnicode((String)map.get("title"));
            if(platform !=null)
                platform = Utility.getActivePlatform(platform);

            final String UHVal = "HOME";
            final String UWVal = "WORK";

            // deskPhone ends up holding the mobile number of the last phone entry located at WORK
            // and is saved as "my_mobile_no". It stays "" when there is no such entry.
            String deskPhone="";
            if(phoneInfo != null){

                if(user.phone == null) {
                    user.phone = new Vector<Phone>();
                }
                else {
                    user.phone.clear();
                }

                if(user.fax == null) {
                    user.fax = new Vector<Fax>();
                }
                else {
                    user.fax.clear();
                }
                // Same two-phones-per-entry expansion as mergeColleagueModel: the landline under
                // its location, and the mobile under "MOBILE_WORK" or "MOBILE_HOME" built from the
                // constants above. Phones and faxes are only rebuilt when a phone list is present.
                for(int i = 0; i< phoneInfo.size(); i++){
                    String landlineNo = (String)((HashMap)phoneInfo.get(i)).get("landline_number");
                    String mobileNo = (String)((HashMap)phoneInfo.get(i)).get("mobile_number");
                    String type = (String)((HashMap)phoneInfo.get(i)).get("location");
                    String fax = (String)((HashMap)phoneInfo.get(i)).get("fax");
                    Phone p1 = new Phone(landlineNo, type);
                    user.phone.add(p1);
                    if(type.equalsIgnoreCase("WORK")){
                        deskPhone=mobileNo;
                        Phone p2 = new Phone(mobileNo, "MOBILE" + "_" + UWVal);
                        user.phone.add(p2);
                    }
                    else{
                        Phone p2 = new Phone(mobileNo, "MOBILE" + "_" + UHVal);
                        user.phone.add(p2);
                    }
                    if(fax!=null){
                        if(fax.trim().length()>0){
                            Fax f1 = new Fax(fax, type);
                            user.fax.add(f1);
                        }
                    }

                }
            }


            // Emails are cleared even when the map carries no email list.
            if(user.email == null) {

                user.email = new Vector<EmailAddress>();
            }
            else {
                user.email.clear();
            }

            if(emailInfo != null){

                for(int i = 0; i< emailInfo.size(); i++){
                    String address = CommonHelpers.appendMapValue((HashMap)emailInfo.get(i), "address", CommonHelpers.newBuilderFromString(""));
                    String type = CommonHelpers.appendMapValue((HashMap)emailInfo.get(i), "location", CommonHelpers.newBuilderFromString(""));
                    // Email text "null" is stored as an empty string, and the entry is still
                    // added.
                    if((address.length() != 0 && address.equalsIgnoreCase("null"))) {
                        address = "";
                    }
                    EmailAddress em1 = new EmailAddress(Utility.decodeUnicode(address), type);
                    user.email.add(em1);
                }
            }
            user.emailId = emailId;
            user.employeeId = employeeId;

            // The photo comes from "image_url" when the id matches Engage.felixId, then passes
            // through Utility.convertToHDImage; profileImage is reset only when the URL changed.
            if(img_url != null && id.equals(Engage.felixId))
                img_url = CommonHelpers.newBuilderFromString("").append((String)map.get("image_url")).toString();
            if(img_url != null){
                img_url = Utility.convertToHDImage(img_url);
                if(!img_url.equals(user.imageUrl)) {
                    user.imageUrl = img_url;
                    user.profileImage = null;
                }
            }

            user.platform = platform;
            user.followerCount = CommonHelpers.concatTwo(followers, " Followers, ");
            user.followingCount =CommonHelpers.concatTwo(following, " Following ");
            user.aka = aka;
            if(map.get("OI") != null){
                user.conversationId = (String) map.get("OI");
            }
            // Follow flags become "Y" only for the exact text "true".
            user.IAmFollowing = isFollowing.equals("true")?"Y":"N";
            user.contactId = ND;
            user.aboutMe = about_me;
            user.followingMe = followingMe.equals("true")?"Y":"N";
            user.title = title;
            user.expertise = expertise;
            user.isDetailsAvailable = true;
            user.name = displayName;
            // id and userType are overwritten from the map, so a missing "user_type" leaves
            // userType null.
            user.id = id;
            user.userType = (String) map.get("user_type");



            user.userMentionName = CommonHelpers.concatTwo("@", user_mention);
            user.userHumanMentionName = human_mention;
            if (dob != null && dob.trim().length() != 0) {
                user.birthdate = dob;
            }
            if (map.containsKey("has_default_photo")) {
                user.hasDefaultPhoto = CommonHelpers.newBuilderFromString("").append(map.get("has_default_photo")).toString().equalsIgnoreCase("true");
            }
            // activeAt: a present value that is not "null" is parsed; "null" gives -1 and an
            // absent key gives 0.
            if (map.containsKey("active_at") && !CommonHelpers.appendMapValueEquals(map, "active_at", CommonHelpers.newBuilderFromString(""), "null")) {
                user.activeAt = Long.parseLong(CommonHelpers.newBuilderFromString("").append(map.get("active_at")).toString());
            } else {
                user.activeAt = map.containsKey("active_at") ? -1 : 0;
            }
            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);

            }
            if (map.get("custom_status") != null) {
                user.customStatus = CommonHelpers.appendMapAndDecodeTags(map, "custom_status", CommonHelpers.newBuilderFromString(""));
            } else {
                user.customStatus = "";
            }


            /****************************
             *
             * Parsing level/badges data
             *
             ***************************/

            HashMap levelData = (HashMap) map.get ("level_badges");
            HashMap badgesData;
            String currentPoints;
            String currentLevel;
            String TotalPoints;
            String pointsToClearNextLevel;
            boolean lastLevel;
            String badgeImageUrl;
            String badgeName;
            String badgeHint;
            String createdAt;
            ArrayList badgesList;
            // Level numbers default to "0" when missing or empty; last_level is true only for the
            // text "true".
            if(levelData != null){


                currentLevel 	= (String)levelData.get("current_level");
                currentPoints 	= (String)levelData.get("current_points");
                TotalPoints		= (String)levelData.get("total_points");
                pointsToClearNextLevel	= (String)levelData.get("points_to_clear_next_level");
                lastLevel		= CommonHelpers.newBuilderFromString("").append(levelData.get("last_level")).toString().equalsIgnoreCase("true");


                user.currentLevel = (currentLevel == null || currentLevel.isEmpty())? "0":currentLevel;
                user.currentPoints = (currentPoints == null || currentPoints.isEmpty())? "0":currentPoints;
                user.TotalPoints = (TotalPoints == null || TotalPoints.isEmpty())? "0":TotalPoints;
                user.pointsToClearNextLevel = (pointsToClearNextLevel == null || pointsToClearNextLevel.isEmpty())? "0":pointsToClearNextLevel;
                user.isLastLevel = lastLevel;

                badgesData = (HashMap) levelData.get("badges");
                if(badgesData != null){

                    // A single badge arrives as a map and several arrive as a list. The vector is
                    // cleared or created first, and a badge is kept only when all four of its
                    // fields are non-empty.
                    if(badgesData.get("badge") != null && (badgesData.get("badge") instanceof HashMap)){ // will be HashMap in case of one badge

                        HashMap singleBadge = (HashMap) badgesData.get("badge");

                        if(user.badges != null) {
                            user.badges.clear();
                        }
                        else {
                            user.badges = new Vector<Badge>();
                        }

                        badgeName 		= (String)singleBadge.get("name");
                        badgeHint		= (String)singleBadge.get("hint");
                        createdAt 		= (String)singleBadge.get("created_at");
                        badgeImageUrl	= (String)singleBadge.get("image_url");


                        if(badgeName.length()!= 0  && badgeHint.length() != 0 && createdAt.length() != 0 && badgeImageUrl.length() != 0){
                            Badge singleBadgeObj = new Badge(badgeName, badgeHint, createdAt, badgeImageUrl);

                            user.badges.add(singleBadgeObj);
                        }
                    }
                    else{ // handling for multiple badges ... will be ArrayList in this case
                        // In the list form the badge vector is also cleared before the list is
                        // read, so the previous badges are dropped.
                        badgesList = (ArrayList) badgesData.get("badge");

                        if(user.badges != null) {
                            user.badges.clear();
                        }
                        else {
                            user.badges = new Vector<Badge>();
                        }
                        for(int k =0 ; k< badgesList.size(); k++){


                            badgeName 		= (String)((HashMap)badgesList.get(k)).get("name");
                            badgeHint		= (String)((HashMap)badgesList.get(k)).get("hint");
                            createdAt 		= (String)((HashMap)badgesList.get(k)).get("created_at");
                            badgeImageUrl	= (String)((HashMap)badgesList.get(k)).get("image_url");


                            if(badgeName.length()!= 0  && badgeHint.length() != 0 && createdAt.length() != 0 && badgeImageUrl.length() != 0){
                                Badge singleBadgeObj = new Badge(badgeName, badgeHint, createdAt, badgeImageUrl);

                                user.badges.add(singleBadgeObj);
                            }

                        }

                    }

                }
            }

            String label;
            ArrayList fullProfile = (ArrayList) map.get("full_profile");
            if (fullProfile != null) {

                // All section and title lists are cleared together. Each value list is paired
                // index by index with its title list, and colleagueInfoGroupsVector lists the
                // sections that get shown.
                user.overviewVector.clear();
                user.contactDetailsVector.clear();
                user.titleContactDetailsVector.clear();
                user.additionalInfoVector.clear();
                user.aboutMeVector.clear();
                user.profBioVector.clear();
                user.experienceVector.clear();
                user.educationVector.clear();
                user.personalDetailsVector.clear();
                user.titleOverviewVector.clear();
                user.titleAdditionalInfoVector.clear();
                user.titleAboutMeVector.clear();
                user.titleProfBioVector.clear();
                user.titleExperienceVector.clear();
                user.titleEducationVector.clear();
                user.titlePersonalDetailsVector.clear();
                user.colleagueInfoGroupsVector.clear();

                for(int  i = 0;  i < fullProfile.size() ; i++){
                    KeyValue kv;
                    // section flags are tracked separately for every profile entry
                    boolean overview = false ;
                    boolean aboutMe = false ;
                    boolean contactDetails = false;
                    boolean experience = false;
                    boolean education = false;
                    boolean personalDetails = false;
                    boolean additionalInfo = false;
                    boolean professionalBio = false;
                    // Sections are chosen by "key". Each field present adds a value entry and a
                    // title entry with the same key, and the group gets the entry's "label".
                    if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_OVERVIEW)){

                        // Constructing Manager Value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MANAGER) != null){
                            overview = true;
                            kv =  new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER, (String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MANAGER));

                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER, "Manager");
                            user.titleOverviewVector.add(kv);
                        }

                        // constructing alternate email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null){
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL)));
                            if(kv.toString().contains("@no-email.teamhub.example")) {
                                kv.value = "No Email Address";
                            }
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
                            user.titleOverviewVector.add(kv);

                        }

                        // constructing work email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null){
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Alternate Email");
                            user.titleOverviewVector.add(kv);

                        }

                        // constructing phone/phone ext value
                        HashMap workPhoneMap = (HashMap)((HashMap)fullProfile.get(i)).get("work_phone");
                        // The work phone entry is added only when at least one half is present,
                        // with "NULL" standing in for the other. No number with extension 12 gives
                        // "NULL<sep>12<sep>".
                        if(workPhoneMap != null){
                            if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                overview = true;
                                StringBuffer phoneValue = new StringBuffer();
                                boolean workPhoneAdded = false;

                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                if(workPhoneAdded){
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER ,Utility.decodeTags(phoneValue.toString()));
                                    user.overviewVector.add(kv);
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
                                    user.titleOverviewVector.add(kv);
                                }
                            }

                        }



                        //constructing Mobile value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)!= null){
                            overview = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
                            user.titleOverviewVector.add(kv);
                        }

                        //constructing Fax value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX) != null){
                            overview = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
                            user.titleOverviewVector.add(kv);
                        }

                        //constructing Skype id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null){
                            overview = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, "Skype id");
                            user.titleOverviewVector.add(kv);
                        }

                        //constructing Linkedin id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null){
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, "LinkedIn id");
                            user.titleOverviewVector.add(kv);
                        }
                        if(overview){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)){

                        // constructing alternate email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null){
                            contactDetails = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL)));
                            if(kv.toString().contains("@no-email.teamhub.example")) {
                                kv.value = "No Email Address";
                            }
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
                            user.titleContactDetailsVector.add(kv);

                        }

                        // constructing work email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Alternate Email");
                            user.titleContactDetailsVector.add(kv);

                        }

                        // constructing work phone/phone ext value
                        HashMap workPhoneMap = (HashMap)((HashMap)fullProfile.get(i)).get("work_phone");
                        if(workPhoneMap != null){
                            if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                contactDetails = true;
                                StringBuffer phoneValue = new StringBuffer();
                                boolean workPhoneAdded = false;

                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                if(workPhoneAdded){
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER ,Utility.decodeTags(phoneValue.toString()));
                                    user.contactDetailsVector.add(kv);
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
                                    user.titleContactDetailsVector.add(kv);
                                }
                            }

                        }



                        //constructing Mobile value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)!= null){
                            contactDetails = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
                            user.titleContactDetailsVector.add(kv);
                        }

                        //constructing Fax value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
                            user.titleContactDetailsVector.add(kv);
                        }

                        //constructing Skype id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, "Skype id");
                            user.titleContactDetailsVector.add(kv);
                        }

                        //constructing Linkedin id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, "LinkedIn id");
                            user.titleContactDetailsVector.add(kv);
                        }
                        if(contactDetails){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_CONTACT_DETAILS, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }


                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)){

                        // filling data in additional info vector
                        ArrayList additionalInfoList = (ArrayList)((HashMap)fullProfile.get(i)).get("additional_info");
                        // Additional-info items need both title and value; the value string keys
                        // its own entry and the title keys its title entry.
                        for(int j = 0; j < additionalInfoList.size(); j++){
                            if((String)((HashMap)additionalInfoList.get(j)).get("title") != null && (String)((HashMap)additionalInfoList.get(j)).get("value") != null){
                                additionalInfo = true;
                                kv = new KeyValue((String)((HashMap)additionalInfoList.get(j)).get("value"), Utility.decodeTags((String)((HashMap)additionalInfoList.get(j)).get("value")));
                                user.additionalInfoVector.add(kv);
                                kv = new KeyValue((String)((HashMap)additionalInfoList.get(j)).get("title"), (String)((HashMap)additionalInfoList.get(j)).get("title"));
                                user.titleAdditionalInfoVector.add(kv);

                            }
                        }

                        if(additionalInfo){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_ADDITIONAL_INFO, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)){

                        // constructing professional bio value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_SUMMARY_BIO)!= null){
                            professionalBio = true;
                            kv = new KeyValue(Constants.PROFILE_SUMMARY_BIO, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_SUMMARY_BIO)));
                            user.profBioVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_SUMMARY_BIO, "Bio");
                            user.titleProfBioVector.add(kv);
                        }

                        if(professionalBio){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_PROFESSIONAL_BIO, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_ABOUT_ME)){


                        // About-me fields are read in a fixed order: also known as, expertise,
                        // skills, departments.
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS)!= null){
                            aboutMe = true;
                            label = (String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, "Also Known As");
                            user.titleAboutMeVector.add(kv);

                        }

                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_EXPERTISE)!= null){
                            aboutMe = true;
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_EXPERTISE)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, "Expertise");
                            user.titleAboutMeVector.add(kv);

                        }
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_SKILLS)!= null){
                            aboutMe = true;
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_SKILLS)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS, "Skills");
                            user.titleAboutMeVector.add(kv);

                        }

                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS)!= null){
                            aboutMe = true;
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS, "Departments");
                            user.titleAboutMeVector.add(kv);
                        }

                        if(aboutMe){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_EXPERIENCE)){


                        // The list form keys entries through CommonHelpers.concatStringInt with
                        // the index; the single-map form uses index-0 literals. Field order is
                        // Employer, Title, Dates, Roles and Responsibilities.
                        if(((HashMap)fullProfile.get(i)).get("company") != null && (((HashMap)fullProfile.get(i)).get("company") instanceof ArrayList)){
                            ArrayList companyList = (ArrayList)((HashMap)fullProfile.get(i)).get("company");
                            if(companyList != null){

                                for(int j = 0; j<companyList.size(); j++){
                                    experience = true;

                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer experienceValue = new StringBuffer();

                                    if((String)((HashMap)companyList.get(j)).get("name") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Employer ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)companyList.get(j)).get("title") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Title").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("title"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)companyList.get(j)).get("start_year") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());

                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("start_year"));
                                        experienceValue.append(" - ");
                                        if((String)((HashMap)companyList.get(j)).get("end_year") != null)
                                            experienceValue.append((String)((HashMap)companyList.get(j)).get("end_year"));
                                        experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                        experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }

                                    if((String)((HashMap)companyList.get(j)).get("description") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Roles and Responsibilities").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("description"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    // The title entries again use the "educationTitle" prefix,
                                    // matching the education keys.
                                    kv = new KeyValue(CommonHelpers.concatStringInt("experienceValue", j), Utility.decodeTags(experienceValue.toString()));
                                    user.experienceVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", j), titleValue.toString());
                                    user.titleExperienceVector.add(kv);
                                }

                            }
                        }else if(((HashMap)fullProfile.get(i)).get("company") != null && (((HashMap)fullProfile.get(i)).get("company") instanceof HashMap)){

                            HashMap singleCompanyMap = (HashMap)((HashMap)fullProfile.get(i)).get("company");
                            if(singleCompanyMap != null){

                                experience = true;

                                StringBuffer titleValue = new StringBuffer();
                                StringBuffer experienceValue = new StringBuffer();

                                if((String)singleCompanyMap.get("name") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "name"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleCompanyMap.get("title") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "title"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleCompanyMap.get("start_year") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "start_year"));
                                    experienceValue.append(" - ");
                                    if((String)singleCompanyMap.get("end_year") != null)
                                        experienceValue.append((String)singleCompanyMap.get("end_year"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleCompanyMap.get("description") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "description"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                kv = new KeyValue("experienceValue0", Utility.decodeTags(experienceValue.toString()));
                                user.experienceVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleExperienceVector.add(kv);
                            }
                        }

                        if(experience){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_EDUCATION)){


                        if(((HashMap)fullProfile.get(i)).get("school") != null && (((HashMap)fullProfile.get(i)).get("school") instanceof ArrayList)){
                            ArrayList schoolList = (ArrayList)((HashMap)fullProfile.get(i)).get("school");
                            if(schoolList != null){

                                for(int j = 0; j<schoolList.size(); j++){
                                    education = true;

                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer educationValue = new StringBuffer();

                                    if((String)((HashMap)schoolList.get(j)).get("name") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("School/College ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        educationValue.append((String)((HashMap)schoolList.get(j)).get("name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("School/College "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)schoolList.get(j)).get("degree") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Degree/Diploma").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());

                                        educationValue.append((String)((HashMap)schoolList.get(j)).get("degree"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)schoolList.get(j)).get("start_year") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());


                                        educationValue.append((String)((HashMap)schoolList.get(j)).get("start_year"));
                                        educationValue.append(" - ");
                                        // A missing end year becomes "NULL" for education, whereas
                                        // experience leaves it empty.
                                        if((String)((HashMap)schoolList.get(j)).get("end_year") != null)
                                            educationValue.append((String)((HashMap)schoolList.get(j)).get("end_year"));
                                        else
                                            educationValue.append("NULL");
                                    }else{
                                        titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        educationValue.append("NULL");
                                    }

                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationValue", j), Utility.decodeTags(educationValue.toString()));
                                    user.educationVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", j), titleValue.toString());
                                    user.titleEducationVector.add(kv);
                                }

                            }
                        }else if(((HashMap)fullProfile.get(i)).get("school") != null && (((HashMap)fullProfile.get(i)).get("school") instanceof HashMap)){

                            HashMap singleSchoolMap = (HashMap)((HashMap)fullProfile.get(i)).get("school");
                            if(singleSchoolMap != null){

                                education = true;

                                StringBuffer titleValue = new StringBuffer();
                                StringBuffer educationValue = new StringBuffer();

                                if((String)singleSchoolMap.get("name") != null){
                                    titleValue.append(CommonHelpers.newBuilderFromString("School/College ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append(((String)singleSchoolMap.get("name")));
                                }else{

                                    titleValue.append(CommonHelpers.newBuilderFromString("School/College ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append("NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleSchoolMap.get("degree") != null){
                                    titleValue.append(CommonHelpers.newBuilderFromString("Degree/Diploma").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append(((String)singleSchoolMap.get("degree")));
                                }else{
                                    titleValue.append(CommonHelpers.newBuilderFromString("Degree/Diploma").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append("NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleSchoolMap.get("start_year") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleSchoolMap, "start_year"));
                                    // The single-school form joins the years with "-" without
                                    // spaces.
                                    educationValue.append("-");
                                    if((String)singleSchoolMap.get("end_year") != null)
                                        educationValue.append(((String)singleSchoolMap.get("end_year")));
                                    else
                                        educationValue.append("NULL");
                                }else{
                                    titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append("NULL");
                                }

                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                kv = new KeyValue("educationValue0", Utility.decodeTags(educationValue.toString()));
                                user.educationVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleEducationVector.add(kv);


                            }
                        }


                        if(education){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }


                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)){


                        //constructing DOB value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_DOB)!= null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_DOB)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, "Date of Birth ");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }

                        //constructing Gender value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER) != null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER, "Gender");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }


                        // constructing relationship status
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS)!= null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS, "Relationship Status");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }
                        // constructing significant other
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER)!= null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER, "Significant Other");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }
                        // constructing significant other dob
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB)!= null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, "Significant Other DOB");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }
                        // constructing kids
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS) != null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS, "Kids");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }

                        //constructing address value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS) != null){

                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, "Address Known");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }


                        //Constructing languages value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES) != null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES, "Languages Known");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }


                        if(personalDetails){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue( Constants.PROFILE_SECTION_PERSONAL_DETAILS, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }




                    }


                }



            } else {

                // Without "full_profile", the sections are derived as in mergeColleagueModel:
                // first WORK email, emailId, WORK and MOBILE_WORK phones, first fax if WORK, aka
                // and expertise, the map's experience and education objects, birthdate,
                // significant_other, and the first address if WORK. Each section adds its
                // fixed-label group only when it produced data.
                boolean overview = false ;
                boolean aboutMe = false ;
                boolean experience = false;
                boolean education = false;
                boolean personalDetails = false;

                user.colleagueInfoGroupsVector.clear();

                // Constructing/Adding overview data

                user.overviewVector.clear();
                user.titleOverviewVector.clear();
                KeyValue kv;

                if(user.email != null && user.email.size() > 0){
                    for(int k = 0; k< user.email.size(); k++){
                        final String workEmail = user.email.get(k).emailId;
                        if(user.email.get(k).emailType.equalsIgnoreCase("WORK")){
                            if (workEmail!= null && (workEmail.length() != 0)) {
                                overview = true;
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, Utility.decodeTags(workEmail));
                                user.overviewVector.add(kv);
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Email");
                                user.titleOverviewVector.add(kv);
                            }
                            // The loop stops at the first WORK email even if that address is
                            // empty.
                            break;
                        }
                    }
                }

                if(user.emailId != null && (user.emailId.length() != 0)) {
                    overview = true;
                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, Utility.decodeTags(user.emailId));
                    user.overviewVector.add(kv);
                    // The KeyValue is already in overviewVector, so changing its value after the
                    // add still changes what is shown.
                    if(kv.toString().contains("@no-email.teamhub.example")) {
                        kv.value = "No Email Address";
                    }
                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
                    user.titleOverviewVector.add(kv);
                }


                if(user.phone != null && user.phone.size() > 0){
                    for(int k = 0; k< user.phone.size(); k++){
                        final String workPhone = user.phone.get(k).phoneNumber;
                        if(user.phone.get(k).phoneType.equalsIgnoreCase("WORK")){
                            if (workPhone!=null && (workPhone.length() != 0)) {
                                overview = true;
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, Utility.decodeTags(workPhone));
                                user.overviewVector.add(kv);
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
                                user.titleOverviewVector.add(kv);
                            }

                        }
                        if(user.phone.get(k).phoneType.equalsIgnoreCase("MOBILE_WORK")){
                            final String mobText = user.phone.get(k).phoneNumber;
                            if (mobText != null && (mobText.length() != 0)) {
                                overview = true;
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, Utility.decodeTags(mobText));
                                user.overviewVector.add(kv);
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
                                user.titleOverviewVector.add(kv);
                            }

                        }
                    }
                }


                // Only the first fax is considered, and only when it is typed WORK.
                if(user.fax != null && user.fax.size() > 0 && user.fax.size() > 0){
                    final String workFax = user.fax.get(0).faxNumber;
                    if(user.fax.get(0).faxType.equalsIgnoreCase("WORK")){
                        if (workFax!= null && (workFax.length() != 0)) {
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, Utility.decodeTags(workFax));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
                            user.titleOverviewVector.add(kv);
                        }

                    }
                }
                if(overview){
                    kv = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, "Overview");
                    user.colleagueInfoGroupsVector.add(kv);
                }




                // Constructing/Adding about me data

                user.aboutMeVector.clear();
                user.titleAboutMeVector.clear();

                if(user.aka != null && (user.aka.length() != 0)) {
                    aboutMe = true;
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, Utility.decodeTags(user.aka));
                    user.aboutMeVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, "Also Known As");
                    user.titleAboutMeVector.add(kv);
                }

                if(user.expertise != null && (user.expertise.length() != 0)) {
                    aboutMe = true;
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, Utility.decodeTags(user.expertise));
                    user.aboutMeVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, "Expertise");
                    user.titleAboutMeVector.add(kv);
                }


                if(aboutMe){
                    kv = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, "About Me");
                    user.colleagueInfoGroupsVector.add(kv);
                }

                // Constructing / Adding experience

                user.experienceVector.clear();
                user.titleExperienceVector.clear();

                if(map.containsKey("experience") && map.get("experience") != null){
                    HashMap experianceMap = (HashMap)map.get("experience");
                    if(experianceMap.containsKey("company")){

                        // Field order here is Employer, Title, Roles and Responsibilities, Dates;
                        // a missing end year leaves the dates as "start - ".
                        if(experianceMap.get("company") != null && (experianceMap.get("company") instanceof ArrayList)){

                            ArrayList companyArray = (ArrayList)experianceMap.get("company");
                            if(companyArray != null){

                                for(int j = 0 ; j < companyArray.size(); j++){
                                    experience = true;

                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer experienceValue = new StringBuffer();

                                    HashMap singleMap = (HashMap)companyArray.get(j);

                                    if(singleMap.get("name") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("title") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "title"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("description") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "description"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("start_year") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                        experienceValue.append(" - ");
                                        if(singleMap.get("end_year") != null)
                                            experienceValue.append((String)singleMap.get("end_year"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    kv = new KeyValue(CommonHelpers.concatStringInt("experienceValue", j), Utility.decodeTags(experienceValue.toString()));
                                    user.experienceVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", j), titleValue.toString());
                                    user.titleExperienceVector.add(kv);

                                }

                            }
                        }else{

                            StringBuffer titleValue = new StringBuffer();
                            StringBuffer experienceValue = new StringBuffer();

                            // A null "company" value lands here and adds nothing, since the map
                            // cast yields null.
                            HashMap singleMap = (HashMap)experianceMap.get("company");
                            if(singleMap != null){
                                experience = true;

                                if(singleMap.get("name") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("title") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "title"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("description") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "description"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("start_year") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                    experienceValue.append(" - ");
                                    if(singleMap.get("end_year") != null)
                                        experienceValue.append((String)singleMap.get("end_year"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                kv = new KeyValue("experienceValue0", Utility.decodeTags(experienceValue.toString()));
                                user.experienceVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleExperienceVector.add(kv);
                            }
                        }


                    }
                }
                if(experience){
                    kv = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, "Experience");
                    user.colleagueInfoGroupsVector.add(kv);
                }


                // Constructing / Adding Education data

                user.educationVector.clear();
                user.titleEducationVector.clear();

                // Education uses the same list-or-map handling, with School/College,
                // Degree/Diploma and Dates.
                if(map.containsKey("education") && map.get("education") != null){
                    HashMap educationMap = (HashMap)map.get("education");
                    if(educationMap.containsKey("school")){

                        if(educationMap.get("school") != null && (educationMap.get("school") instanceof ArrayList)){
                            ArrayList schoolArray = (ArrayList)educationMap.get("school");
                            if(schoolArray != null){

                                for(int i = 0 ; i < schoolArray.size(); i++){
                                    education = true;

                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer educationValue = new StringBuffer();

                                    HashMap singleMap = (HashMap)schoolArray.get(i);

                                    if(singleMap.get("name") != null){
                                        educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("degree") != null){
                                        educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "degree"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("start_year") != null){
                                        educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                        educationValue.append(" - ");
                                        if(singleMap.get("end_year") != null)
                                            educationValue.append((String)singleMap.get("end_year"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationValue", i), Utility.decodeTags(educationValue.toString()));
                                    user.educationVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", i), titleValue.toString());
                                    user.titleEducationVector.add(kv);

                                }

                            }
                        }else{

                            StringBuffer titleValue = new StringBuffer();
                            StringBuffer educationValue = new StringBuffer();

                            HashMap singleMap = (HashMap)educationMap.get("school");
                            if(singleMap != null){

                                education = true;

                                if(singleMap.get("name") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("degree") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "degree"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("start_year") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                    educationValue.append(" - ");
                                    if(singleMap.get("end_year") != null)
                                        educationValue.append((String)singleMap.get("end_year"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                kv = new KeyValue("educationValue0", Utility.decodeTags(educationValue.toString()));
                                user.educationVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleEducationVector.add(kv);
                            }
                        }


                    }
                }
                if(education){
                    kv = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, "Education");
                    user.colleagueInfoGroupsVector.add(kv);
                }



                // Constructing / Adding personal details

                user.personalDetailsVector.clear();
                user.titlePersonalDetailsVector.clear();


                if(user.birthdate != null && (user.birthdate.length() != 0)) {
                    personalDetails = true;
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, Utility.decodeTags(user.birthdate));
                    user.personalDetailsVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, "Date of Birth ");
                    user.titlePersonalDetailsVector.add(kv);
                }


                // significant_other is stored under the spouse birth date key with the title
                // "Significant Other DOB".
                if(map.containsKey("significant_other") && map.get("significant_other") != null){
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, Utility.decodeTags((String)map.get("significant_other")));
                    user.personalDetailsVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, "Significant Other DOB");
                    user.titlePersonalDetailsVector.add(kv);
                    personalDetails = true;
                }


                // Only the first address is used, and only when it is typed WORK.
                if(user.address != null && user.address.size() > 0 && user.address.size() > 0){
                    final String add = user.address.get(0).address;
                    if(user.address.get(0).addressType.equalsIgnoreCase("WORK")){
                        if (add != null && (add.length() > 0)) {
                            personalDetails = true;
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, Utility.decodeTags(add));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, "Address Known");
                            user.titlePersonalDetailsVector.add(kv);
                        }

                    }
                }
                if(personalDetails){
                    kv = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, "Personal Details");
                    user.colleagueInfoGroupsVector.add(kv);
                }

            }

            // Both permission flags default to true and become false for any text other than
            // "true".
            boolean showImage = true;

            if(map.containsKey("can_upload_photo") && map.get("can_upload_photo") != null)
                showImage = ((String)map.get("can_upload_photo")).equals("true")?true:false;

            String location = "";
            if(map.containsKey("locations") && map.get("locations") != null)
                location = (String) map.get("locations");

            if(!location.isEmpty())
                user.location = location;

            boolean allowNameChange = true;
            if(map.containsKey("allow_name_change") && map.get("allow_name_change") != null){
                allowNameChange = ((String)map.get("allow_name_change")).equals("true")?true:false;
            }
            SharedPreferences preferences = ctxt.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

            // Landing page: the map's value when present, otherwise the stored
            // "domain_landing_page" preference, with "D" as the default.
            user.landingPage = map.get("landing_page") != null ? CommonHelpers.appendMapValue(map, "landing_page", CommonHelpers.newBuilderFromString("")) : preferences.getString("domain_landing_page", "D");

            // Engage.myFullName follows the merged display name.
            Engage.myFullName = user.name;

            // The profile basics are saved in preferences. The key "my email" is written with a
            // space, exactly as shown.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("about_me", user.aboutMe);
            editor.putString("my_name", user.name);
            editor.putString("my email", user.emailId);
            editor.putString("my_profile_url", user.imageUrl);
            editor.putString("my_mobile_no", deskPhone);
            editor.putBoolean("can_upload_photo", showImage);
            editor.putBoolean("allow_name_change", allowNameChange);


            // The landing page preference is written only when
            // Utility.checkIfLandingPageIsSupported accepts it, and everything is saved with one
            // commit.
            if (Utility.checkIfLandingPageIsSupported(user.landingPage))
                editor.putString("domain_landing_page", user.landingPage);
            editor.commit();

            // The mention tag is registered once per "@" handle when both names are non-empty.
            if (user.userMentionName != null && user.userHumanMentionName != null
                    && user.userMentionName.length() > 0 && user.userHumanMentionName.length() > 0) {
                if (Cache.userMentionTags != null && !Cache.userMentionTags.containsKey(user.userMentionName)) {
                    UiUtility.addMentionToTable(user.userMentionName, user.userHumanMentionName, user.id, true);
                }

            }
            // The merged user is always marked with officeCardRequestSent 2 before it is returned.
            user.officeCardRequestSent = 2;
        }
        return user;
    }

    /**
     * Empties followers and removes from allColleagues every user who follows back ("Y"), is not
     * followed ("N") and has no details loaded. Everyone else, including null entries, is re-added
     * in the original order.
     */
    public static void removeMyFollowers() {
        followers.clear();

        // A snapshot array is taken before clearing, so the loop can refill allColleagues without
        // iterating the list it is changing.
        Object[] allCollegues = allColleagues.toArray();
        allColleagues.clear();
        for (int i = 0; i < allCollegues.length; i++) {
            EngageUser user = (EngageUser) allCollegues[i];
            if (user != null && user.followingMe != null && user.followingMe.equals("Y") && user.IAmFollowing != null && user.IAmFollowing.equals("N") && !user.isDetailsAvailable) {
                //Do nothing
            } else {
                getInstance();
                allColleagues.add(user);
            }
        }

    }


    /**
     * Sets presence on one user from a map. The user whose id equals Engage.felixId goes through
     * handleSelfColleaguePresence. Others take "presence_option_id", which defaults to 2, also on
     * parse errors, and "presence_string", where blank or "null" becomes "Offline" and an absent
     * value is derived from the id. Presence 2 always ends as "Offline". Example: id "3" with no
     * string gives presence 3 and Utility.getPresenceStringFromValue(3).
     */
    public static void setColleaguePresence(HashMap hash, EngageUser user) {
        if (Engage.felixId.equalsIgnoreCase(user.id)) {
            handleSelfColleaguePresence(hash, user);
        } else {
            String presenceValue = CommonHelpers.appendMapValue(hash, "presence_option_id", CommonHelpers.newBuilderFromString(""));
            int presenceOptionId = 2;
            if (presenceValue.length() != 0 && !presenceValue.equalsIgnoreCase("null"))
                try {
                    presenceOptionId = Integer.parseInt(presenceValue);
                } catch (NumberFormatException nfe) {
                    presenceOptionId = 2;
                }
            user.presence = (byte) presenceOptionId;

            if (hash.get("presence_string") != null) {
                presenceValue = CommonHelpers.appendMapValue(hash, "presence_string", CommonHelpers.newBuilderFromString(""));
                if (presenceValue.length() == 0 || presenceValue.equalsIgnoreCase("null")) {
                    presenceValue = "Offline";
                }
            } else {
                presenceValue = Utility.getPresenceStringFromValue(presenceOptionId);
            }
            user.presenceStr = presenceValue;
            if (user.presence == 2)
                user.presenceStr = "Offline";
        }
    }

    /**
     * Writes one changed colleague to the database. When EngageApp.getAppType() returns 6, it
     * updates FollowingColleaguesTable and puts the user into master and allColleagues. Otherwise
     * saveColleague stores it in UsersTable and the lists. The DBManager context comes from
     * PushService, which must be available. Errors are logged, and the handle is closed in
     * finally.
     */
    public static void updateColleagueInDB(EngageUser mobileUserModel) {
        Log.d("MAColleaguesCache", "addColleaguesToDB() : BEGIN");

        SQLiteDatabase db = null;
        try {
            DBManager dDBManager = new DBManager(PushService.getPushService().getApplicationContext());
            db = dDBManager.getWritableDatabase();
            if (EngageApp.getAppType() == 6) {
                FollowingColleaguesTable.updateColleagueRecord(db, mobileUserModel);
                addColleaguetoMasterAll(mobileUserModel);

            } else
                saveColleague(mobileUserModel, db);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        Log.d("MAColleaguesCache", "addColleaguesToDB() : END");
    }

    /**
     * Copies presence data from freshly parsed users onto their cached instances in master; users
     * not in master are ignored. For the user whose id equals Engage.felixId, with a non-null
     * incoming emailId, the values 2 and 6 are replaced by Engage.myUser's presence. Other values
     * are applied with mobile texts normalised.
     */
    public static void updateOCColleaguesPresence(ArrayList<EngageUser> arr_colleaguesList) {
        if (arr_colleaguesList != null && arr_colleaguesList.size() > 0) {
            for (int i = 0; i < arr_colleaguesList.size(); i++) {
                EngageUser userModel;
                // The id is read through the MModel base type.
                String userId = ((MModel) arr_colleaguesList.get(i)).id;
                boolean hasDefaultPhoto = arr_colleaguesList.get(i).hasDefaultPhoto;
                userModel = MAColleaguesCache.getColleague(userId);
                if (userModel != null) {
                    if (Engage.felixId.equalsIgnoreCase(userModel.id) && arr_colleaguesList.get(i).emailId != null) { // update self user
                        // When Engage.myUser is null, the self entry is skipped with continue.
                        if (arr_colleaguesList.get(i).presence == 2 || arr_colleaguesList.get(i).presence == 6) {
                            if (Engage.myUser == null)
                                continue;
                            userModel.presence = Engage.myUser.presence;
                            userModel.presenceStr = Engage.myUser.presenceStr;
                        } else {
                            // The 1/"Offline" preset is replaced at once: "On mobile" maps to
                            // presence 3, and any other value copies the incoming presence. The
                            // incoming text is kept in both cases.
                            userModel.presence = (byte) 1;
                            userModel.presenceStr = "Offline";
                            if (arr_colleaguesList.get(i).presenceStr.length() != 0 && arr_colleaguesList.get(i).presenceStr.equalsIgnoreCase("On mobile")) {
                                userModel.presence = 3;
                                userModel.setPresenceString(arr_colleaguesList.get(i).presenceStr);
                            } else {
                                userModel.presence = arr_colleaguesList.get(i).presence;
                                userModel.setPresenceString(arr_colleaguesList.get(i).presenceStr);
                            }
                        }
                    } else {
                        // Other users take presence and text as given, with presence 2 forced to
                        // "Offline". hasDefaultPhoto is copied and then recomputed from the cached
                        // image URL when there is one.
                        userModel.presenceStr = arr_colleaguesList.get(i).presenceStr;
                        userModel.presence = arr_colleaguesList.get(i).presence;
                        if (userModel.presence == 2)
                            userModel.presenceStr = "Offline";
                        userModel.hasDefaultPhoto = hasDefaultPhoto;
                        if (userModel.imageUrl != null && userModel.imageUrl.length() > 0) {
                            userModel.hasDefaultPhoto = (Utility.isDefaultPhoto(userModel.imageUrl));
                        }
                        // customStatus text is replaced only when the incoming value is non-null,
                        // and it is decoded first.
                        if (arr_colleaguesList.get(i).customStatus != null)
                            userModel.customStatus = Utility.decodeTags(arr_colleaguesList.get(i).customStatus);
                        CustomStatusModel customStatusModel = arr_colleaguesList.get(i).customStatusModel;
                        // A custom status model is kept only when CustomStatusModel.isValidStatus
                        // accepts it; otherwise the cached model is cleared.
                        userModel.customStatusModel = customStatusModel != null && customStatusModel.isValidStatus() ? arr_colleaguesList.get(i).customStatusModel : null;
                        userModel.activeAt = arr_colleaguesList.get(i).activeAt;
                    }
                }
            }
        }

        Log.d("MAColleaguesCache", "updateOCColleaguesPresence: ");
    }

    /*
    Delete user
     */
    public void deleteUser(String userId, Context context) {
        // Asks colleaguesList to remove the entry for userId, then deletes the matching
        // FollowingColleaguesTable row while holding Cache.lock. master and allColleagues still
        // hold the user. Database errors are logged, and the handle is closed in finally.
        colleaguesList.remove(userId);
        SQLiteDatabase sqliteDatabase = null;
        synchronized (Cache.lock) {
            try {
                DBManager dbManager = new DBManager(context);
                sqliteDatabase = dbManager.getWritableDatabase();
                FollowingColleaguesTable.deleteRecord(sqliteDatabase, userId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqliteDatabase != null)
                    sqliteDatabase.close();
            }
        }
    }

    /**
     * Returns a new vector holding the same user objects, minus the entry for Engage.myUser, which
     * is removed by id. The input list is not changed.
     */
    public MModelVector<EngageUser> getUsersExceptMeFromList(MModelVector<EngageUser> memberslist) {
        MModelVector<EngageUser> userlist = new MModelVector<>();
        userlist.addAll(memberslist);
        if (Engage.myUser != null && Engage.myUser.id != null) {
            if (userlist.contains(Engage.myUser)){
                userlist.remove(((MModel) Engage.myUser).id);
            }
        }
        return userlist;
    }

}
