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

public class MAColleaguesCache {

    public static Hashtable<String, EngageUser> master = new Hashtable<String, EngageUser>();
    public static MModelVector<EngageUser> colleaguesList = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> addressBookcolleaguesList = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> googleContactsColleagueList = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> linkedinContactsColleagueList = new MModelVector<EngageUser>();

    public static LinkedHashMap<String, EngageUser> tempSelection=new LinkedHashMap<String, EngageUser>();
    public static EngageUser tempColleague;
    public static MModelVector<EngageUser> followers = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> everyone = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> locationBaseEveryone = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> allColleagues = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> searchColleaguesList = new MModelVector<EngageUser>();
    public static MModelVector<EngageUser> searchColleaguesListForShare = new MModelVector<EngageUser>();

    public static final String TAG = "MAColleaguesCache";

    protected static MAColleaguesCache _instance = null;

    public static void updateOCColleaguePushPresence(HashMap hash) {
        Log.d(TAG, "updateOCColleaguePushPresence() BEGIN");
        // a push notification for Presence
        String userId = (String) hash.get("from");
        String presenceStr = (String) hash.get("status");
        String customStatus = null;
        long activeAtTime;
        // The active_at field has three outcomes. If the key is absent it becomes 0, if the value
        // is the literal text "null" it becomes -1, and otherwise it is parsed as a long. A value
        // that is not numeric is not caught here, so parseLong throws out of this method.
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

        String presenceStatus = CommonHelpers.appendMapValue(hash, "show", new StringBuilder(""));

        // Presence index 2 is the default, and it is also the index the Offline fallback in
        // addColleagues uses. An empty, "null" or non-numeric "show" value leaves it at 2.
        int presenceIndex = 2;
        if (!presenceStatus.isEmpty() && !presenceStatus.equalsIgnoreCase("null")) {
            try {
                presenceIndex = Integer.parseInt(presenceStatus);
            } catch (NumberFormatException nfe) {
            }
        }
        // When the server sends no usable status text, the text is derived from the presence
        // index, so presenceStr is never null past this point.
        if (presenceStr == null || presenceStr.isEmpty() || presenceStr.equalsIgnoreCase("null")) {
            presenceStr = Utility.getPresenceStringFromValue(presenceIndex);
        }
        if (hash.get("custom-status")!= null) {
            customStatus = CommonHelpers.appendMapAndDecodeTags(hash, "custom-status", new StringBuilder(""));
        }
        EngageUser engageUser = MAColleaguesCache.getColleague(userId);
        // The user counts as changed when the numeric index differs or the text differs, ignoring
        // case. Only a changed user gets the full update and presence_pushed = true.
        if (engageUser != null && (engageUser.presence != presenceIndex || !presenceStr.equalsIgnoreCase(engageUser.presenceStr))) {
            engageUser.setPresenceString(presenceStr);
            engageUser.setPresence((byte) presenceIndex);

            if (customStatus != null && customStatus.trim().length()!=0) {
                engageUser.customStatus = customStatus;
            } else {
                engageUser.customStatus = "";
            }
            engageUser.setActiveAt(activeAtTime);
            hash.put("presence_pushed", true);
        } else if (engageUser != null) {
            // For an unchanged presence the flag starts false and is raised by any of the three
            // checks below. The checks are an absent or empty custom status, a new custom status
            // that differs from a non-null cached one, and an activeAt that is 0 or has changed.
            hash.put("presence_pushed", false);
            if (customStatus != null && !customStatus.isEmpty()) {
                // This comparison must run before customStatus is overwritten below, or the old
                // and new values would always match.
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
            // An activeAt of 0 means the key was missing from the push. That case always counts as
            // pushed, even if the cached value is also 0.
            if (activeAtTime == 0 || activeAtTime != engageUser.activeAt) {
                hash.put("presence_pushed", true);
            }
            engageUser.setActiveAt(activeAtTime);
        } else {
            // If the user is not in the colleague cache, the search results are updated instead.
            // Only presence and custom status are set there, activeAt is left alone, and
            // presence_pushed is not written.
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

        // For the signed-in user the custom status is also stored under "my_status". commit()
        // writes synchronously, so the value is on disk before handleCustomStatus runs. An empty
        // status also clears customStatusModel.
        if (userId.equals(Engage.felixId)) {
            if (customStatus != null && customStatus.trim().length()!=0) {
                Engage.myCustomStatus = customStatus;
                SharedPreferences.Editor offlineViewPref = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit();
                offlineViewPref.putString("my_status", customStatus);
                offlineViewPref.commit();
            } else {
                Engage.myCustomStatus = "";
                Engage.customStatusModel = null;
                SharedPreferences.Editor offlineViewPref = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit();
                offlineViewPref.putString("my_status", "");
                offlineViewPref.commit();
            }
            if(Engage.myUser!=null){
                Engage.myUser.presence = (byte)presenceIndex;
                Engage.myUser.presenceStr=presenceStr;
            }
        }
        // handleCustomStatus receives the same map, which by now may carry the presence_pushed
        // flag set above.
        handleCustomStatus(hash, userId);
        Log.d(TAG, "updateOCColleaguePushPresence() END");

    }

    /**
     * This returns true only when an existing myUser absorbed the incoming user. If myUser was
     * null, the incoming user becomes myUser and the method returns false.
     */
    private static boolean saveColleague(EngageUser user, SQLiteDatabase db) {
        boolean isMyUser = false;
        if (user.id.equals(Engage.felixId)) {
            if (Engage.myUser != null) {
                Engage.myUser.merge(user);
                // The parameter is replaced by the merged myUser, so the master map, the list and
                // the table all receive the same instance the rest of the app holds.
                user = Engage.myUser;
                isMyUser = true;
            } else {
                Engage.myUser = user;
            }
            // isAdmin is only ever set to true here, never back to false.
            if (Engage.myUser.userType.equalsIgnoreCase("S")) {
                Engage.isAdmin = true;
            }
        }

        addColleaguetoMasterAll(user);
        if (user.IAmFollowing != null) {
            // The contains check keeps colleaguesList free of duplicates when the same user is
            // saved more than once.
            if (user.IAmFollowing.equals("Y") && !colleaguesList.contains(user)) {
                colleaguesList.add(user);
            }
        }
        UsersTable.addRecord(db, user.conversationId, user.name, user.imageUrl, user.id, user.contactId, user.emailId, user.aboutMe, user.aka, user.platform, user.IAmFollowing, user.followingMe, user.followerCount,
                user.followingCount, user.presenceStr, new StringBuilder("").append(user.presence).toString(), user.address, user.fax, user.phone, user.userType, user.userMentionName, user.userHumanMentionName, user.activeAt,user.serverEmailId , user.title);
        return isMyUser;
    }

    public static void addColleague(EngageUser user) {
        synchronized (Cache.colleaguesLock) {
            // An existing entry is merged in place rather than replaced, so objects already
            // holding that EngageUser see the new data. The list then gets the cached instance,
            // not the argument.
            if (master.containsKey(user.id)) {
                EngageUser localUser = master.get(user.id);
                localUser.merge(user);
                user = master.get(user.id);
            } else {
                master.put(user.id, user);
            }
            if (!colleaguesList.contains(user)) {
                colleaguesList.add(user);
            }
        }
    }

    public static void addColleagues(ArrayList<EngageUser> users, SQLiteDatabase db, String presenceStr) {
        synchronized (Cache.colleaguesLock) {
            try {

                // The list is emptied and colleaguesCached is false while the rebuild runs under
                // colleaguesLock. It becomes true only if the whole loop finishes without an
                // exception escaping.
                colleaguesList.clear();
                Cache.colleaguesCached = false;
                boolean isMyUser = false;
                boolean isUserUpdated = false;
                for (int i = 0; i < users.size(); i++) {
                    EngageUser user = users.get(i);
                    String iAmFollowing = user.IAmFollowing;
                    addColleaguetoMaster(user);
                    try {
                        // Guest users are saved for every entry, whether or not they follow.
                        if ((iAmFollowing != null && iAmFollowing.equals("Y"))
                                || Engage.isGuestUser) {
                            // Passing "Offline" forces every saved user to index 2 and the text
                            // "Offline". Otherwise the user's own values are re-applied through
                            // the setters.
                            if (presenceStr.equals("Offline")) {
                                user.setPresenceString("Offline");
                                user.setPresence((byte) 2);
                            } else {
                                user.setPresenceString(user.presenceStr);
                                user.setPresence(user.presence);
                            }
                            isUserUpdated = saveColleague(user, db);
                            // Once the signed-in user has been merged, the flag stays true even
                            // though later iterations return false.
                            if (!isMyUser) {
                                isMyUser = isUserUpdated;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // If no merge into an existing myUser happened, master is pointed at
                // Engage.myUser. Hashtable rejects a null value, so a null myUser throws here.
                // That exception is caught below, and colleaguesCached then stays false.
                if (!isMyUser)
                    master.put(Engage.felixId, Engage.myUser);
                Cache.colleaguesCached = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void addColleaguesToDB() {
        Log.d(TAG, "addColleaguesToDB() : BEGIN");
        SQLiteDatabase db = null;
        try {
            DBManager dbmanager = new DBManager(BaseActivity.baseIntsance.get());
            db = dbmanager.getWritableDatabase();
            // The table is cleared first, so after this call it holds exactly the current
            // colleaguesList. If an insert fails, the rows written before the failure remain and
            // the rest are missing.
            FollowingColleaguesTable.deleteColleagues(db);

            int cnt = colleaguesList.size();
            for (int i = 0; i < cnt; i++) {
                FollowingColleaguesTable.addRecord(db, (EngageUser) colleaguesList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed on every path, including failures after the open succeeded.
            if (db != null) {
                db.close();
            }
        }
        Log.d(TAG, "addColleaguesToDB() : END");
    }

    public static void addColleaguesToMainList(ArrayList<HashMap> colleagues) {

        getInstance().colleaguesList.clear();
        for (int i = 0; i < colleagues.size(); i++) {
            HashMap on = colleagues.get(i);

            // The id is expected as an Integer in the map. Another boxed type would throw
            // ClassCastException.
            String userId = new StringBuilder("").append((Integer) on.get("id")).toString();
            EngageUser user = new EngageUser(userId, Utility.decodeTags((String) on.get("name")).trim());
            user.imageUrl = (String) on.get("photo");
            user.emailId = Utility.decodeTags((String) on.get("email"));
            // Only the text "true", ignoring case, counts as a default photo. The flag is
            // recomputed from the URL below whenever a photo URL is present.
            user.hasDefaultPhoto = new StringBuilder("").append(on.get("has_default_photo")).toString().equalsIgnoreCase("true") ? true : false;


            if ( on.get("custom_status") != null) {
                user.customStatus = Utility.decodeTags((String)  on.get("custom_status"));
            }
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
            // A non-empty photo URL is converted to its HD form, and hasDefaultPhoto is derived
            // from that converted URL.
            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.imageUrl = Utility.convertToHDImage(user.imageUrl);
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }
            MAColleaguesCache.setColleaguePresence(on, user);
            // A color is drawn for every user. It is then replaced by the conversation's color
            // when a matching conversation exists, so the two show the same color.
            user.bgColor = UiUtility.getNextColor();

            String conversationId = CommonHelpers.appendMapValue(on, "conversation_id", new StringBuilder(""));

            // The text "null" from the server is treated like a missing conversation id.
            if (!conversationId.isEmpty() && !conversationId.equalsIgnoreCase("null")) {
                user.conversationId = conversationId;
                // The cached conversation takes the user's current photo and name so both views
                // stay in step. This only happens when a photo URL exists.
                if (MAConversationCache.getInstance().master.containsKey(user.conversationId) && user.imageUrl != null) {
                    MAConversationCache.getInstance().getConversationFromMaster(user.conversationId).profileImageUrl = user.imageUrl;
                    MAConversationCache.getInstance().getConversationFromMaster(user.conversationId).name = user.name;
                    user.bgColor = MAConversationCache.getInstance().getConversationFromMaster(user.conversationId).bgColor;
                }
            }

            if (on.containsKey("is_oon")){
                // Only "Y", ignoring case, marks the user as out of network. A missing key leaves
                // the default untouched.
                user.isOutOfNetwork = ((String) on.get("is_oon")).equalsIgnoreCase("Y");
            }
            addColleague(user);
        }
        // The list is re-sorted after all adds because addColleague appends in arrival order.
        Cache.sortColleaguesByName(colleaguesList);
    }


    public static void addColleaguesToMainList(ArrayList<HashMap> colleagues, Vector itemsList) {
        for (int i = 0; i < colleagues.size(); i++) {
            String userId = new StringBuilder("").append((Integer) colleagues.get(i).get("id")).toString();
            EngageUser user = getColleague(userId);
            // A known user is updated in place and marked as following back ("Y"). A user seen for
            // the first time is marked "N" with isDetailsAvailable false, then added to the all
            // and master collections.
            if (user != null) {
                user.name = Utility.decodeTags((String) colleagues.get(i).get("name"));
                user.followingMe = "Y";
                user.emailId = (String) colleagues.get(i).get("email");
                user.userType = (String) colleagues.get(i).get("user_type");
                user.userMentionName = new StringBuilder("@").append(Utility.decodeTags((String) colleagues.get(i).get("user_mention"))).toString();
                user.userHumanMentionName = Utility.decodeUnicode((String) colleagues.get(i).get("human_mention"));
                // When human_mention is missing or the text "null", the raw user_mention is used
                // instead, so the human name is not left empty.
                if(user.userHumanMentionName==null|| user.userHumanMentionName.equals("null")) {
                    user.userHumanMentionName = Utility.decodeTags((String) colleagues.get(i).get("user_mention"));
                }
                user.IAmFollowing = "Y";
                HashMap levelBadgesMap = (HashMap) colleagues.get(i).get("level_badges");
                if(levelBadgesMap!=null )
                {
                    String currentLevel = (String)levelBadgesMap.get("current_level");
                    String currentLevelImgUrl = (String)levelBadgesMap.get("current_level_img");
                    user.currentLevel = currentLevel;
                    user.currentLevelImgUrl = currentLevelImgUrl;
                }
                Cache.setMyfollowersColleaguePresence(colleagues, user, i);

            } else {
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
                addColleaguetoAll(user);
                addColleaguetoMaster(user);
            }
            // Unlike the method above, the photo field from the map always overwrites imageUrl,
            // including with null.
            user.imageUrl = (String) colleagues.get(i).get("photo");

            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.imageUrl = Utility.convertToHDImage(user.imageUrl);
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }
            itemsList.add(user);

            // A mention is registered only when both names are non-empty and the tag is not
            // already in userMentionTags, which avoids duplicate rows in the mention table.
            if(user.userMentionName!=null && user.userHumanMentionName!=null && user.userMentionName.length()>0 && user.userHumanMentionName.length()>0 && Cache.userMentionTags!=null && !Cache.userMentionTags.contains(user.userMentionName))
            {
                UiUtility.addMentionToTable(user.userMentionName , user.userHumanMentionName , user.id,true);
            }


        }
        Cache.sortColleaguesByName(itemsList);
    }

    public static void addColleaguesToSearchList(ArrayList<HashMap> colleagues, Vector itemsList, boolean isSharingProfile) {
        for (int i = 0; i < colleagues.size(); i++) {
            String userId = new StringBuilder("").append((Integer) colleagues.get(i).get("id")).toString();
            EngageUser user = getColleague(userId);
            if (user == null) {
                String name =  (String) colleagues.get(i).get("name");
                String email = (String) colleagues.get(i).get("email");
                String presenceId = (String) colleagues.get(i).get("presence_option_id");
                String presenceStr = (String) colleagues.get(i).get("presence_string");
                // An unparsable or missing presence_option_id falls back to index 1.
                byte presence = 1;
                try {
                    presence = (byte) Integer.parseInt(presenceId);
                } catch (NumberFormatException nfe) {
                }
                String presenceString = presenceStr;
                // Indexes 2 to 6 map to fixed strings and index 1 maps to an empty string. Any
                // other index keeps the server's presence_string.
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
                user = new EngageUser(userId, Utility.decodeTags(name));
                user.emailId = email;
                user.followingMe = "N";
                user.IAmFollowing = "N";
                user.isDetailsAvailable = false;
                user.presence = presence;
                user.presenceStr = presenceString;
            }
            String photoUrl = (String) colleagues.get(i).get("photo");
            String userType = (String) colleagues.get(i).get("user_type");
            String userMentionName = (String)colleagues.get(i).get("user_mention");
            String userHumanMentionName = (String)colleagues.get(i).get("human_mention");
            // A missing human mention falls back to the raw mention. That may be null, in which
            // case the mention is not registered below.
            if(userHumanMentionName==null || userHumanMentionName.equals("null")){
                userHumanMentionName = userMentionName;
            }
            if (photoUrl != null) {
                user.imageUrl = Utility.convertToHDImage(photoUrl);
            }
            user.userType = userType;
            // The "@" prefix is always added. For a null user_mention, the stored value depends on
            // what decodeUnicode returns for null.
            user.userMentionName = new StringBuilder("@").append(Utility.decodeUnicode(userMentionName)).toString();
            user.userHumanMentionName = userHumanMentionName;
            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }
            if(user.userMentionName!=null && user.userHumanMentionName!=null && user.userMentionName.length()>0 && user.userHumanMentionName.length()>0 && Cache.userMentionTags!=null && !Cache.userMentionTags.contains(user.userMentionName))
            {
                UiUtility.addMentionToTable(user.userMentionName , user.userHumanMentionName , user.id,true);
            }
            // Users of type "G" are left out of the results unless a profile is being shared.
            // Users without a type are always listed.
            if(isSharingProfile || user.userType==null || !user.userType.equalsIgnoreCase("G"))
                itemsList.add(user);

        }
        Cache.sortColleaguesByName(itemsList);
    }

}
