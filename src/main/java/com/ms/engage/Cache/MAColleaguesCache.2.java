package com.ms.engage.Cache;

import app.text.CommonHelpers;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAThirdPartyColleaguesTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

public class MAColleaguesCache {
    protected static MAColleaguesCache _instance = null;
    public static MModelVector<EngageUser> colleaguesList = new MModelVector<>();
    public static MModelVector<EngageUser> addressBookcolleaguesList = new MModelVector<>();
    public static MModelVector<EngageUser> googleContactsColleagueList = new MModelVector<>();
    public static MModelVector<EngageUser> linkedinContactsColleagueList = new MModelVector<>();
    public static MModelVector<EngageUser> followers = new MModelVector<>();
    public static MModelVector<EngageUser> everyone = new MModelVector<>();
    public static MModelVector<EngageUser> locationBaseEveryone = new MModelVector<>();
    public static MModelVector<EngageUser> allColleagues = new MModelVector<>();

    public static MModelVector<EngageUser> searchColleaguesList = new MModelVector<>();

    public static Hashtable<String, EngageUser> master = new Hashtable<>();
    public static MModelVector<EngageUser> searchColleaguesListForShare = new MModelVector<>();

    public static void addColleaguetoAll(EngageUser paramMODModel) {
        // Duplicates are rejected via contains, so the check depends on EngageUser equality; users
        // without an id are never added.
        if (paramMODModel != null && paramMODModel.id != null && !allColleagues.contains(paramMODModel)) {
            allColleagues.add(paramMODModel);
        }
    }

    public static void addColleaguetoMaster(EngageUser paramMODModel) {
        synchronized (Cache.colleaguesLock) {
            // Users without an id are ignored; a later put with the same id replaces the earlier
            // user.
            if (master != null && paramMODModel != null) {
                if (paramMODModel.id != null)
                    master.put(paramMODModel.id, paramMODModel);
            }
        }
    }

    /**
     * Adds to both the ordered list and the id-keyed map, so lookups by id and list views stay in
     * step.
     */
    public static void addColleaguetoMasterAll(EngageUser user) {
        addColleaguetoAll(user);
        addColleaguetoMaster(user);
    }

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
     * Fresh instances replace the old ones, so any reference held elsewhere keeps the old
     * contents. searchColleaguesList is not reset here.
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

    public static void deleteUsersFromList(MModelVector<EngageUser> toBeRemovedList) {
        synchronized (Cache.colleaguesLock) {
            for (int iCount = 0; iCount < toBeRemovedList.size(); iCount++) {
                EngageUser tempUser = toBeRemovedList.get(iCount);
                if (tempUser != null) {
                    // A null id would make Hashtable throw, so users without ids must not be
                    // passed.
                    if (master.containsKey(tempUser.id))
                        master.remove(tempUser.id);
                }
            }
            // The caller's list is emptied after its users are removed from master; only master is
            // touched, not the other lists.
            toBeRemovedList.clear();
        }
    }

    public static MModelVector<EngageUser> filterPeopleForCompose(MModelVector<EngageUser> peopleList, String privilege) {
        MModelVector<EngageUser> tFilteredPeopleList = new MModelVector<>();
        if (privilege == null) {
            return peopleList;
        } else if (privilege.equalsIgnoreCase(((BaseActivity) BaseActivity.getBaseInstance().get()).getString(R.string.str_give_an_award))) {
            for (EngageUser bovuseruser : peopleList) {
                if (!bovuseruser.userType.equalsIgnoreCase("G")) {
                    tFilteredPeopleList.add(bovuseruser);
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

        // Keys are short response codes; a missing ME becomes an empty name, while the other
        // fields stay null when absent.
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

        String activePlatform = platform;
        if (platform != null)
            activePlatform = Utility.getActivePlatform(platform);

        String presence_string = (String) responseHashMap.get("ZT");
        // Default presence 2 goes with the "Offline" string; any non-blank ZT text means presence
        // 1.
        int presence = 2;
        if (presence_string == null || presence_string.trim().length() == 0)
            presence_string = "Offline";
        else
            presence = 1;
        // ZV overrides the default presence when present and non-blank; otherwise presence stays 1
        // if ZT had text, 2 if it was blank. A non-numeric ZV throws NumberFormatException out of
        // this method.
        int presence_value = responseHashMap.get("ZV") != null && ((String) responseHashMap.get("ZV")).trim().length() > 0 ? Integer.parseInt((String) responseHashMap.get("ZV")) : presence;

        EngageUser bovuseruser = new EngageUser(id, Utility.decodeTags(mentionname));

        if (phone != null) {
            for (int index = 0; index < phone.size(); index++) {
                String number = (String) (phone.get(index).get("FN"));
                String type = (String) (phone.get(index).get("YE"));
                Phone phoneobj = new Phone(number, type);
                bovuseruser.phone.add(phoneobj);
            }
        }
        if (fax != null) {
            for (int index = 0; index < fax.size(); index++) {
                String number = (String) (fax.get(index).get("XN"));
                String type = (String) (fax.get(index).get("YX"));
                Fax faxobj = new Fax(number, type);
                bovuseruser.fax.add(faxobj);
            }
        }
        if (address != null) {
            for (int index = 0; index < address.size(); index++) {
                String street = (String) (address.get(index).get("OS"));
                String type = (String) (address.get(index).get("DP"));
                Address addressobj = new Address(Utility.decodeTags(street), type);
                bovuseruser.address.add(addressobj);
            }
        }
        if (responseHashMap.containsKey("UT"))
            bovuseruser.userType = (String) responseHashMap.get("UT");
        if (responseHashMap.containsKey("UM")) {
            String userMentionName = (String) responseHashMap.get("UM");
            if (userMentionName != null && userMentionName.trim().length() != 0) {
                // Mention names are stored with a leading "@", and only when UM has non-blank
                // text.
                userMentionName = "@" + Utility.decodeTags(userMentionName);
                bovuseruser.userMentionName = userMentionName;
            }
        }
        if (image != null) {
            image = Utility.convertToHDImage(image);
            bovuseruser.imageUrl = image;
        }

        bovuseruser.platform = (Utility.decodeTags(activePlatform));
        // Counts are concatenated as text, so a missing FH yields "null Followers, ".
        bovuseruser.followerCount = followerCount + " Followers, ";
        bovuseruser.followingCount = followingCount + " Following ";
        bovuseruser.aka = Utility.decodeTags(aka);
        byte finalPresence;
        // The caller's presenceStr wins over the response: "Offline" forces presence 2 and the
        // string "Offline" regardless of ZT or ZV. presenceStr must not be null here, or this
        // throws.
        if (presenceStr.equals("Offline")) {
            bovuseruser.setPresenceString("Offline");
            finalPresence = 2;
        } else {
            bovuseruser.setPresenceString(presence_string);
            // The int is narrowed to a byte, so a ZV value outside -128..127 wraps rather than
            // failing.
            finalPresence = (byte) presence_value;
        }
        bovuseruser.setPresence(finalPresence);
        bovuseruser.conversationId = ((String) responseHashMap.get("OI"));
        bovuseruser.IAmFollowing = iamfollowing;
        bovuseruser.contactId = contactId;
        bovuseruser.emailId = Utility.decodeTags(email);
        bovuseruser.aboutMe = Utility.decodeTags(aboutMe);
        bovuseruser.followingMe = followingMe;
        bovuseruser.title = Utility.decodeTags(title);
        bovuseruser.isDetailsAvailable = true;
        // The default-photo check runs only when an image URL exists; otherwise hasDefaultPhoto
        // keeps its prior value.
        if (bovuseruser.imageUrl != null && bovuseruser.imageUrl.length() > 0)
            bovuseruser.hasDefaultPhoto = Utility.isDefaultPhoto(bovuseruser.imageUrl);

        return bovuseruser;
    }

    public static EngageUser getColleague(String paramString) {
        synchronized (Cache.colleaguesLock) {
            if (paramString != null) {
                if (master.containsKey(paramString))
                    return master.get(paramString);
            }
            return null;
        }
    }

    public static EngageUser getColleagueFromEmailID(String emailID) {
        if (emailID != null && emailID.length() != 0) {
            // The synchronized wrapper alone does not guard iteration; the loop below holds
            // Cache.colleaguesLock for that, the same lock writers of master take.
            Collection<EngageUser> collection = Collections.synchronizedCollection(master.values());

            synchronized (Cache.colleaguesLock) {
                for (EngageUser bovuseruser : collection) {
                    if (bovuseruser != null && bovuseruser.emailId != null) {
                        if (bovuseruser.emailId.equalsIgnoreCase(emailID))
                            return bovuseruser;
                    }
                }
            }
        }
        return null;
    }

    public static EngageUser getColleagueFromID(String id) {
        synchronized (Cache.colleaguesLock) {
            if (id != null && !id.isEmpty()) {
                return master.get(id);
            }
            return null;
        }
    }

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
        // When no id matches, this returns the last list entry rather than null. Entries with a
        // null id throw here.
        return engageUser;
    }

    public static MAColleaguesCache getInstance() {
        // Lazy creation without locking, so concurrent first calls may build two instances.
        if (_instance == null) {
            _instance = new MAColleaguesCache();
        }
        return _instance;
    }

    public static Vector<EngageUser> getOnlineColleagues(Vector<EngageUser> paramVector1) {
        Vector<EngageUser> localVector1 = new Vector<>();
        if (paramVector1 != null && paramVector1.size() > 0) {
            // Before colleagues are cached the result is always empty, even for a non-empty input.
            if (Cache.colleaguesCached) {
                int i = 0;
                while (i < paramVector1.size()) {
                    // Only presence values 3 and 4 count as online, and nothing is returned until
                    // Cache.colleaguesCached is set.
                    if ((paramVector1.get(i).presence == 3) || (paramVector1.get(i).presence == 4)) {
                        localVector1.add(paramVector1.get(i));
                    }
                    i++;
                }
            }
        }
        return localVector1;
    }

    public static EngageUser getUserFromConvID(String paramString) {
        for (int i = 0; i < colleaguesList.size(); i++) {
            EngageUser bovusermodel = colleaguesList.get(i);
            if (bovusermodel != null && bovusermodel.conversationId != null) {
                if (bovusermodel.conversationId.equals(paramString))
                    return bovusermodel;
            }
        }
        return null;
    }

    public static EngageUser getUserFromList(Vector<EngageUser> paramVector1, String paramString) {
        EngageUser bovuser = null;
        for (int i = 0; i < paramVector1.size(); i++) {
            bovuser = paramVector1.get(i);
            if (bovuser != null && bovuser.id != null) {
                if (bovuser.id.equals(paramString))
                    return bovuser;
            }
        }
        return null;
    }

    public static void handleCustomStatus(HashMap<String, Object> customeStatusHash, String userId) {

        String statusEmojiTitle = "";
        String statusText = "";
        String emoji = "";
        boolean isDND = false;
        long time = 0L;
        int clearAfter = 0;

        if (customeStatusHash.get("id") != null) {
            statusEmojiTitle = CommonHelpers.appendValueWithSuffix(customeStatusHash, "id", new StringBuilder(), "");
        }
        if (customeStatusHash.get("status_message") != null) {
            statusText = CommonHelpers.appendValueWithSuffix(customeStatusHash, "status_message", new StringBuilder(), "");
        }
        if (customeStatusHash.get("clear_after") != null) {
            String clearAfterString = CommonHelpers.appendValueWithSuffix(customeStatusHash, "clear_after", new StringBuilder(), "");
            if (clearAfterString != null && !clearAfterString.isEmpty()) {
                // Integer.valueOf and Long.parseLong below throw on non-numeric text; nothing here
                // catches them.
                clearAfter = Integer.valueOf(clearAfterString);
            }
        }

        if (customeStatusHash.get("emoji") != null) {
            emoji = CommonHelpers.appendValueWithSuffix(customeStatusHash, "emoji", new StringBuilder(), "");
        }

        if (customeStatusHash.get("do_not_disturb") != null) {
            // Only a value equal to the String "true" enables do-not-disturb; a Boolean object
            // compares unequal.
            isDND = customeStatusHash.get("do_not_disturb").equals("true");
        }
        if (customeStatusHash.get("status_expire_time") != null) {
            String timeString = CommonHelpers.appendValueWithSuffix(customeStatusHash, "status_expire_time", new StringBuilder(), "");
            if (timeString != null && !timeString.isEmpty())
                time = Long.parseLong(timeString);
        }

        CustomStatusModel customStatusModel = new CustomStatusModel(statusEmojiTitle, statusText, emoji, isDND, clearAfter, "", false);
        customStatusModel.setStatusExpireTime(time);

        EngageUser colleague = getColleague(userId);
        if (colleague != null) {
            // An empty emoji means no custom status, so the model is dropped even when a message
            // or expiry was sent.
            if (!emoji.isEmpty()) {
                colleague.customStatusModel = customStatusModel;
            } else {
                colleague.customStatusModel = null;
            }
        }

        // For the current user the status is also kept globally and persisted as JSON under
        // "my_custom_status", with an empty string standing for none. userId must not be null.
        if (userId.equals(Engage.felixId)) {
            if (!emoji.isEmpty()) {
                Engage.customStatusModel = customStatusModel;
                PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", Utility.gson.toJson(customStatusModel)).commit();
            } else {
                Engage.customStatusModel = null;
                PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", "").commit();
            }
            // The menu refresh is posted to the activity's handler so it runs on that handler's
            // thread; it is skipped when no activity instance is held.
            if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
                ((BaseActivity) BaseActivity.getBaseInstance().get()).mHandler.post(() -> ((BaseActivity) BaseActivity.getBaseInstance().get()).notifyMenuAdapter());
        }
    }

    public static void handleSelfColleaguePresence(HashMap<String, Object> responseHashMap, EngageUser colleague) {
        String strPresenceID = CommonHelpers.appendValue(responseHashMap, "presence_option_id", CommonHelpers.newBuilder(""));

        int presenceID = 2;
        if (strPresenceID.length() != 0 && !strPresenceID.equalsIgnoreCase("null")) {
            try {
                presenceID = Integer.parseInt(strPresenceID);
            } catch (NumberFormatException e) {
                presenceID = 2;
            }
        }

        // Presence ids 2 and 6 are not applied directly; instead the colleague copies the current
        // user's presence and string, and only if Engage.myUser is set. A blank, "null" or
        // non-numeric presence_option_id also lands here as 2.
        if (presenceID != 2 && presenceID != 6) {
            colleague.presence = (byte) presenceID;

            String presenceStr;
            if (responseHashMap.get("presence_string") != null) {
                presenceStr = CommonHelpers.appendValue(responseHashMap, "presence_string", CommonHelpers.newBuilder(""));
                if (presenceStr.length() == 0 || presenceStr.equalsIgnoreCase("null")) {
                    presenceStr = "Offline";
                }
            } else {
                // Without a presence_string key the text is derived from the numeric id; a key
                // present but blank or "null" becomes "Offline" instead.
                presenceStr = Utility.getPresenceStringFromValue(presenceID);
            }

            colleague.presenceStr = (presenceStr);

            // Either mobile wording forces presence 3, overriding the numeric id just stored.
            if ((presenceStr.length() != 0 && presenceStr.equalsIgnoreCase("On mobile")) || presenceStr.equalsIgnoreCase("Online on mobile")) {
                colleague.presence = 3;
                colleague.setPresenceString(
                        presenceStr);
            }
        } else if (Engage.myUser != null) {
            colleague.presence = Engage.myUser.presence;
            colleague.presenceStr = Engage.myUser.presenceStr;
        }
    }
}
