/*
 * Persists colleague profiles in "users_table" and rebuilds the in-memory colleague caches from
 * it. addRecord writes one row per user, packing the server email and title into one column.
 * loadToCache reads all rows, builds an EngageUser for each, pulls that user's addresses, faxes,
 * phones and emails from the four per-user tables, registers mention tags and fills
 * MAColleaguesCache. Cache.colleaguesCached is set false while loading and true once a non-null
 * cursor has been read through.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.Vector;

public class UsersTable implements BaseColumns {

    public static final String TABLE_USERS = "users_table";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_USER_TYPE = "user_type";
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_EMAIL_ID = "email_id";
    public static final String COLUMN_SERVER_EMAIL_ID = "server_email_id";
    public static final String COLUMN_ABOUT_ME = "about_me";
    public static final String COLUMN_AKA = "aka";
    public static final String COLUMN_PLATFORM = "platform";
    public static final String COLUMN_IM_FOLLOWING = "im_following";
    public static final String COLUMN_FOLLOWING_ME = "following_me";
    public static final String COLUMN_FOLLOWER_COUNT = "follower_count";
    public static final String COLUMN_FOLLOWING_COUNT = "following_count";
    public static final String COLUMN_PRESENCE = "presence";
    public static final String COLUMN_PRESENCE_STR = "presence_str";
    public static final String COLUMN_USER_MENTION_NAME = "mention_name";
    public static final String COLUMN_USER_HUMAN_MENTION_NAME = "human_mention";
    public static final String COLUMN_ACTIVE_AT = "active_at";

    /**
     * Each scalar argument maps to one column; activeAt is stored as a number and the rest as
     * text, with serverEmailId and title sharing one column.
     */
    public static long addRecord(SQLiteDatabase db, String conversationId, String userName, String imageUrl,
                                 String userId, String contactId, String emailId, String aboutMe, String aka,
                                 String platform, String IFlag, String followingFlag, String followingCount, String followerCount, String presenceStr,
                                 String presence, Vector<com.ms.engage.Cache.Address> addresses,
                                 Vector<com.ms.engage.Cache.Fax> faxList, Vector<com.ms.engage.Cache.Phone> phoneList,
                                 String userType,String userMentionName,String userHumanMentionName,long activeAt,String serverEmailId,String title) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_USER_NAME, userName);
        values.put(COLUMN_IMAGE_URL, imageUrl);
        values.put(COLUMN_CONVERSATION_ID, conversationId);
        values.put(COLUMN_CONTACT_ID, contactId);
        values.put(COLUMN_EMAIL_ID, emailId);
        values.put(COLUMN_SERVER_EMAIL_ID, serverEmailId + "||"+title);
        values.put(COLUMN_ABOUT_ME, aboutMe);
        values.put(COLUMN_AKA, aka);
        values.put(COLUMN_PLATFORM, platform);
        values.put(COLUMN_IM_FOLLOWING, IFlag);
        values.put(COLUMN_FOLLOWING_ME, followingFlag);
        values.put(COLUMN_FOLLOWER_COUNT, followingCount);
        values.put(COLUMN_FOLLOWING_COUNT, followerCount);
        values.put(COLUMN_PRESENCE, presence);
        values.put(COLUMN_PRESENCE_STR, presenceStr);
        values.put(COLUMN_USER_TYPE, userType);
        values.put(COLUMN_USER_MENTION_NAME, userMentionName);
        values.put(COLUMN_USER_HUMAN_MENTION_NAME, userHumanMentionName);
        values.put(COLUMN_ACTIVE_AT, activeAt);
        // The second argument is SQLite's null-column hack, used only when the values set is
        // empty; here twenty columns are always put. Returns the new row id, or -1 on failure.
        return db.insert(TABLE_USERS, "user_name", values);
    }

    /**
     * Removes every user row; the address, fax, phone and email tables are not touched here.
     */
    public static void deleteRecord(SQLiteDatabase db) {
        String sql = "DELETE FROM " + TABLE_USERS;
        db.execSQL(sql);
    }

    /**
     * Matches on conversation_id, not user_id, so the argument must be a conversation id; the
     * value is quoted with sqlEscapeString.
     */
    public static void deleteRecord(SQLiteDatabase db, String id) {
        String sql = "DELETE FROM " + TABLE_USERS + " WHERE " + COLUMN_CONVERSATION_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        db.execSQL(sql);
    }

    /**
     * Looks up by user_id and returns null instead of throwing when the query fails; the caller
     * owns the returned cursor and must close it.
     */
    public static Cursor getRecord(SQLiteDatabase db, String id) {
        Cursor mCursor = null;
        try {
            mCursor = db.query(TABLE_USERS, new String[]{COLUMN_USER_NAME, COLUMN_USER_ID, COLUMN_CONVERSATION_ID,
                    COLUMN_IMAGE_URL, COLUMN_CONTACT_ID, COLUMN_EMAIL_ID, COLUMN_CONTACT_ID, COLUMN_ABOUT_ME, COLUMN_AKA,
                    COLUMN_PLATFORM, COLUMN_IM_FOLLOWING, COLUMN_FOLLOWING_ME, COLUMN_FOLLOWER_COUNT, COLUMN_FOLLOWING_COUNT, COLUMN_PRESENCE,
                    COLUMN_PRESENCE_STR,COLUMN_USER_TYPE,COLUMN_USER_MENTION_NAME,COLUMN_USER_HUMAN_MENTION_NAME,COLUMN_ACTIVE_AT,COLUMN_SERVER_EMAIL_ID}, COLUMN_USER_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)), null, null,
                    null, null, null);
        } catch (Exception e) {
            // a failed query yields a null cursor
        }
        return mCursor;
    }

    /**
     * Same columns as getRecord with no filter and no ordering, so every user row comes back in no
     * set order; null when the query throws.
     */
    public static Cursor getAllRecords(SQLiteDatabase db) {
        Cursor mCursor = null;
        try {
            mCursor = db.query(TABLE_USERS, new String[]{COLUMN_USER_NAME, COLUMN_USER_ID,
                    COLUMN_CONVERSATION_ID, COLUMN_IMAGE_URL, COLUMN_CONTACT_ID, COLUMN_EMAIL_ID, COLUMN_CONTACT_ID,
                    COLUMN_ABOUT_ME, COLUMN_AKA, COLUMN_PLATFORM, COLUMN_IM_FOLLOWING, COLUMN_FOLLOWING_ME, COLUMN_FOLLOWER_COUNT,
                    COLUMN_FOLLOWING_COUNT, COLUMN_PRESENCE, COLUMN_PRESENCE_STR,COLUMN_USER_TYPE,COLUMN_USER_MENTION_NAME
                    ,COLUMN_USER_HUMAN_MENTION_NAME,COLUMN_ACTIVE_AT,COLUMN_SERVER_EMAIL_ID}, null, null, null, null, null, null);

        } catch (Exception e) {
            // a failed query yields a null cursor
        }

        return mCursor;
    }

    /**
     * Only sets im_following to 'N'; loadToCache then leaves that user out of colleaguesList. SQL
     * errors are printed and swallowed, so the caller cannot tell whether the update ran.
     */
    public static void updateUserIMFollowingFlag(SQLiteDatabase mdb,
                                                 String userId) {
        try {
            String sql = "UPDATE " + TABLE_USERS + " SET " + COLUMN_IM_FOLLOWING + "= 'N' WHERE "
                    + COLUMN_USER_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));

            mdb.execSQL(sql);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }
    }

    public static void loadToCache(SQLiteDatabase mdb) {
        Log.d("UsersTable", "loadToCache :: BEGIN  ");
        Cursor c = getAllRecords(mdb);
        // Reset before reading; it becomes true again only at the end of the non-null branch, so
        // it stays false if the query returned null or a row read throws.
        Cache.colleaguesCached = false;
        try {
        if (c != null) {

            int size = c.getCount();
            Log.d("UsersTable", "loadToCache :: size : "
                    + size);
            if (size > 0) {
                if (c.moveToFirst()) {
                    // The three lists are cleared only when at least one row exists, so an empty
                    // table leaves the previous cache contents in place while colleaguesCached
                    // still ends true.
                    MAColleaguesCache.getInstance().allColleagues.clear();
                    MAColleaguesCache.getInstance().colleaguesList.clear();
                    MAColleaguesCache.getInstance().followers.clear();
                    // part for all colleagues
                    do {
                        String userID = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_USER_ID));
                        String userName = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_USER_NAME));
                        EngageUser user = new EngageUser(userID, userName);
                        user.imageUrl = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_IMAGE_URL));
                        user.aboutMe = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_ABOUT_ME));
                        user.aka = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_AKA));
                        user.conversationId = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_CONVERSATION_ID));
                        user.contactId = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_CONTACT_ID));
                        user.emailId = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_EMAIL_ID));
                        String serverEmail = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_SERVER_EMAIL_ID));
                        // stored as "<server email>||<title>"
                        if (serverEmail.contains("||"))
                        {
                            // split takes a regex, so the pipes are escaped. The limit of -1
                            // keeps a trailing empty part, so "a@b||" still yields two elements.
                            String serverEmailList[] = serverEmail.split("\\|\\|", -1);
                            // The text "null" in either part becomes an empty string; a stored
                            // value without "||" is kept whole as the server email and the title
                            // is left as the new EngageUser had it.
                            user.serverEmailId = serverEmailList[0].equals("null")?"":serverEmailList[0];
                            user.title = serverEmailList[1].equals("null")?"":serverEmailList[1];
                        }else
                            user.serverEmailId = serverEmail;


                        user.followerCount = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_FOLLOWER_COUNT));
                        user.followingCount = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_FOLLOWING_COUNT));
                        user.IAmFollowing = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_IM_FOLLOWING));
                        user.followingMe = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_FOLLOWING_ME));
                        // Presence is stored as text and parsed to a byte; text that is not a
                        // whole number from -128 to 127 throws NumberFormatException, which ends
                        // the load, though the finally block still closes the cursor.
                        user.presence = Byte
                                .parseByte(c
                                        .getString(c
                                                .getColumnIndex(UsersTable.COLUMN_PRESENCE)));

                        user.presenceStr = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_PRESENCE_STR));
                        user.platform = c
                                .getString(c
                                        .getColumnIndex(UsersTable.COLUMN_PLATFORM));
                        // Each user costs four more queries, against the address, fax, phone and
                        // email tables, all keyed by user.id, so N users take 4N queries after the
                        // first.
                        user.address = UserAddressTable
                                .loadUserAddress(mdb, user.id);
                        user.fax = UserFaxTable.loadUserFax(mdb, user.id);
                        user.phone = UserPhoneTable.loadUserPhoneList(
                                mdb, user.id);
                        user.userType = c.getString(c
                                .getColumnIndex(UsersTable.COLUMN_USER_TYPE));

                        user.userMentionName = c.getString(c.getColumnIndex(UsersTable.COLUMN_USER_MENTION_NAME));

                        user.email = UserEmailTable.loadUserEmailList(mdb,
                                user.id);
                        user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);

                        user.userHumanMentionName = c.getString(c.getColumnIndex
                                (UsersTable.COLUMN_USER_HUMAN_MENTION_NAME));

                        user.activeAt = c.getLong(c.getColumnIndex
                                (UsersTable.COLUMN_ACTIVE_AT));

                        // Every row goes into the master list whatever its following flag; only
                        // followed users also enter colleaguesList below.
                        MAColleaguesCache.getInstance().addColleaguetoMasterAll(user);


                        // A mention tag is registered only when both names are non-empty and the
                        // tag map exists without an entry for that mention name, so the first row
                        // with a given mention name wins.
                        if (user.userMentionName != null
                                && user.userHumanMentionName != null
                                && user.userMentionName.length() > 0
                                && user.userHumanMentionName.length() > 0) {
                            if (Cache.userMentionTags != null
                                    && !Cache.userMentionTags
                                    .containsKey(user.userMentionName)) {
                                UiUtility.addMentionToTable(
                                        user.userMentionName,
                                        user.userHumanMentionName, user.id, true);
                            }
                        }
                        // Catches failures while adding one colleague so the loop moves on to the
                        // next row; by then the user is already in the master list.
                        try {
                            // part for colleagues list
                            if (user.IAmFollowing != null
                                    && user.IAmFollowing.equals("Y")) {
                                // Requires im_following to be exactly "Y" (case-sensitive), and
                                // the contains check skips a user the list already holds as judged
                                // by equals.
                                if (MAColleaguesCache.getInstance().colleaguesList != null
                                        && !MAColleaguesCache.getInstance().colleaguesList.contains(user)) {
                                    MAColleaguesCache.getInstance().addColleague(user);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (c.moveToNext());

                    // Sorts once, after every row has been added, rather than on each insert.
                    Cache.sortColleaguesByPresence(MAColleaguesCache.getInstance().colleaguesList);
                }


            }
            // Set even when the table is empty, so a load that found no rows still counts as
            // completed.
            Cache.colleaguesCached = true;
        }
        } finally {
        // Runs on normal exit and on an exception, so the cursor is closed even when a row fails
        // to parse.
        if (c != null) {
            c.close();
        }
        }

        // Reads both list sizes through the class after the cursor is closed.
        Log.d("UsersTable", "load to cache : " + MAColleaguesCache.allColleagues.size()+" "+
                MAColleaguesCache.colleaguesList.size());
    }
}
