package com.ms.engage.Cache;

import app.text.CommonHelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

public class MAColleaguesCache {
    public static MModelVector<EngageUser> colleaguesList;

    public static MModelVector<EngageUser> followers;
    public static MModelVector<EngageUser> allColleagues;


    static {
        colleaguesList = new MModelVector<>();

        followers = new MModelVector<>();
        allColleagues = new MModelVector<>();
    }

    public static void removeMyFollowers() {
        followers.clear();

        // Snapshot the vector before clearing it, because the loop below rebuilds allColleagues
        // from this copy.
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
     * The signed-in user (id equal to Engage.felixId, ignoring case) takes a separate path; for
     * everyone else a missing, empty, "null" or non-numeric presence_option_id falls back to 2.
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
            // The parsed id is narrowed to a byte, so a value above 127 wraps around.
            user.presence = (byte) presenceOptionId;

            // A presence_string key, when present, wins over the label derived from the option id;
            // an empty or "null" string becomes "Offline".
            if (hash.get("presence_string") != null) {
                presenceValue = CommonHelpers.appendMapValue(hash, "presence_string", CommonHelpers.newBuilderFromString(""));
                if (presenceValue.length() == 0 || presenceValue.equalsIgnoreCase("null")) {
                    presenceValue = "Offline";
                }
            } else {
                presenceValue = Utility.getPresenceStringFromValue(presenceOptionId);
            }
            user.presenceStr = presenceValue;
            // Presence 2 always reads "Offline", whatever string arrived.
            if (user.presence == 2)
                user.presenceStr = "Offline";
        }
    }

    /**
     * Writes one colleague to the database; app type 6 updates the following-colleagues table and
     * the master list, other types save the colleague directly. Any exception is printed and
     * swallowed, and the database is closed in every case.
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
     * Copies presence data from a fresh list onto the cached colleagues with the same id; ids not
     * in the cache are skipped.
     */
    public static void updateOCColleaguesPresence(ArrayList<EngageUser> arr_colleaguesList) {
        if (arr_colleaguesList != null && arr_colleaguesList.size() > 0) {
            for (int i = 0; i < arr_colleaguesList.size(); i++) {
                EngageUser userModel;
                String userId = ((MModel) arr_colleaguesList.get(i)).id;
                boolean hasDefaultPhoto = arr_colleaguesList.get(i).hasDefaultPhoto;
                userModel = MAColleaguesCache.getColleague(userId);
                if (userModel != null) {
                    // Self entries are only taken when they carry an email id.
                    if (Engage.felixId.equalsIgnoreCase(userModel.id) && arr_colleaguesList.get(i).emailId != null) { // update self user
                        // For presence 2 or 6 the signed-in user keeps its own current presence;
                        // the entry is skipped if that user is not loaded yet.
                        if (arr_colleaguesList.get(i).presence == 2 || arr_colleaguesList.get(i).presence == 6) {
                            if (Engage.myUser == null)
                                continue;
                            userModel.presence = Engage.myUser.presence;
                            userModel.presenceStr = Engage.myUser.presenceStr;
                        } else {
                            userModel.presence = (byte) 1;
                            userModel.presenceStr = "Offline";
                            // "On mobile" is stored as presence 3; any other incoming value is
                            // copied as it is.
                            if (arr_colleaguesList.get(i).presenceStr.length() != 0 && arr_colleaguesList.get(i).presenceStr.equalsIgnoreCase("On mobile")) {
                                userModel.presence = 3;
                                userModel.setPresenceString("Offline");
                            } else {
                                userModel.presence = arr_colleaguesList.get(i).presence;
                                userModel.setPresenceString(arr_colleaguesList.get(i).presenceStr);
                            }
                        }
                    } else {
                        userModel.presenceStr = arr_colleaguesList.get(i).presenceStr;
                        userModel.presence = arr_colleaguesList.get(i).presence;
                        if (userModel.presence == 2)
                            userModel.presenceStr = "Offline";
                        userModel.hasDefaultPhoto = hasDefaultPhoto;
                        // A non-empty image URL decides hasDefaultPhoto and overrides the incoming
                        // flag.
                        if (userModel.imageUrl != null && userModel.imageUrl.length() > 0) {
                            userModel.hasDefaultPhoto = (Utility.isDefaultPhoto(userModel.imageUrl));
                        }
                        if (arr_colleaguesList.get(i).customStatus != null)
                            userModel.customStatus = Utility.decodeTags(arr_colleaguesList.get(i).customStatus);
                        CustomStatusModel customStatusModel = arr_colleaguesList.get(i).customStatusModel;
                        // An invalid custom status clears the cached one instead of keeping the
                        // old value.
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
        // The in-memory removal happens outside the lock; only the table delete is guarded by
        // Cache.lock.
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
     * Returns a new vector, so the caller's list is left unchanged; the signed-in user is removed
     * only when it is loaded, has an id and is in the list.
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
