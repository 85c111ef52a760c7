/*
 * Keeps the followed colleagues in SQLite and rebuilds MAColleaguesCache from them. Three
 * addRecord overloads funnel into one insert: one takes separate fields, one an EngageUser, and
 * one a HashMap keyed by short codes. loadToCache turns each row back into an EngageUser, while
 * the update methods change fields of the row whose felix_id matches. The has-default-photo flag
 * is stored as the text Y or N rather than as a boolean.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.HashMap;

public class FollowingColleaguesTable implements BaseColumns {
    public static final String TABLE_FLW_COLLEAGUES = "follow_colleagues_table";
    public static final String COLUMN_FELIX_ID      = "felix_id";
    public static final String COLUMN_NAME          = "name";
    public static final String COLUMN_IMG_URL       = "img_url";
    public static final String COLUMN_CONV_ID       = "conv_id";
    public static final String COLUMN_IMAGE       = "image";
    public static final String COLUMN_HAS_DEFAULT_PHOTO = "has_default_photo";
    public static final String COLUMN_SERVER_EMAIL_ID = "server_email_id";
    public static final String COLUMN_EMAIL_ID       = "email_id";
    public static final String COLUMN_CUSTOM_STATUS = "custom_status";
    public static final String COLUMN_ACTIVE_AT = "active_at";

    /**
     * Returns the inserted row id, or -1 on failure; no delete runs first, so adding the same
     * colleague twice stores two rows.
     */
    public static long addRecord(SQLiteDatabase getWritableDatabase, String name, String imageUrl, String btID, String felix_id, String emailID, String hasDefaultPhoto, String custom_status, long activeAt, String serverEmailID) {
        ContentValues values = CommonHelpers.buildContentValues(COLUMN_NAME, name, COLUMN_IMG_URL, imageUrl);
        values.put(COLUMN_FELIX_ID, btID);
        values.put(COLUMN_CONV_ID, felix_id);
        values.put(COLUMN_EMAIL_ID, emailID);
        values.put(COLUMN_SERVER_EMAIL_ID, serverEmailID);
        values.put(COLUMN_HAS_DEFAULT_PHOTO, hasDefaultPhoto);
        values.put(COLUMN_CUSTOM_STATUS,custom_status);
        values.put(COLUMN_ACTIVE_AT,activeAt);
        return getWritableDatabase.insert(TABLE_FLW_COLLEAGUES, null, values);
    }

    public static long addRecord(SQLiteDatabase getWritableDatabase, EngageUser user) {
        // The boolean photo flag becomes Y or N, the same text loadToCache compares against.
        return addRecord(getWritableDatabase, user.name, user.imageUrl, user.id, user.conversationId, user.emailId, user.hasDefaultPhoto ? "Y" : "N",user.customStatus,user.activeAt, user.serverEmailId);
    }

    public static long addRecord(SQLiteDatabase getWritableDatabase, HashMap user) {
        // Casts the ME, UU, FD, OI and EI entries to String, so a non-string value there throws
        // ClassCastException; EI fills both email columns, and the photo flag, custom status and
        // active time get the fixed values N, empty and 0.
        return addRecord(getWritableDatabase, (String) user.get("ME"), (String) user.get("UU"), (String) user.get("FD"), (String) user.get("OI"), (String) user.get("EI"), "N", "", 0L,(String)user.get("EI"));
    }

    public static void loadToCache(SQLiteDatabase readableDatabase) {
        Log.d("FollowingColleaguesTable", "loadToCache() - begin");
        String[] columns = { _ID, COLUMN_FELIX_ID, COLUMN_NAME, COLUMN_IMG_URL, COLUMN_IMAGE, COLUMN_CONV_ID, COLUMN_EMAIL_ID, COLUMN_HAS_DEFAULT_PHOTO, COLUMN_CUSTOM_STATUS, COLUMN_ACTIVE_AT, COLUMN_SERVER_EMAIL_ID };
        Cursor query = readableDatabase.query(TABLE_FLW_COLLEAGUES, columns, null, null, null, null, null);
        if (query != null) {
            // Rows are added to the cache without clearing it first, so colleagues already cached
            // stay alongside the loaded ones.
            if (query.getCount() > 0) {
                query.moveToFirst();
                do {
                    EngageUser user = new EngageUser(query.getString(query.getColumnIndex(COLUMN_FELIX_ID)), query.getString(query.getColumnIndex(COLUMN_NAME)));
                    user.imageUrl = query.getString(query.getColumnIndex(COLUMN_IMG_URL));
                    user.conversationId = query.getString(query.getColumnIndex(COLUMN_CONV_ID));
                    user.emailId = query.getString(query.getColumnIndex(COLUMN_EMAIL_ID));

                    user.hasDefaultPhoto = CommonHelpers.cursorStringEquals(query, COLUMN_HAS_DEFAULT_PHOTO, "Y");
                    // Each loaded user takes the next colour from UiUtility, handed out in row
                    // order.
                    user.bgColor = UiUtility.getNextColor();
                    user.serverEmailId = query.getString(query.getColumnIndex(COLUMN_SERVER_EMAIL_ID));
                    user.customStatus = query.getString(query.getColumnIndex(COLUMN_CUSTOM_STATUS));
                    // A non-empty image URL overrides the stored Y/N flag with what
                    // Utility.isDefaultPhoto says about that URL; a null or empty URL keeps the
                    // stored flag.
                    if((user.imageUrl != null) && (user.imageUrl.length() > 0)){
                        user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
                    }
                    user.activeAt = query.getLong(query.getColumnIndex(COLUMN_ACTIVE_AT));
                    MAColleaguesCache.getInstance();
                    MAColleaguesCache.addColleague(user);
                } while (query.moveToNext());
            }
            query.close();
        }
    }

    public static void deleteColleagues(SQLiteDatabase sqLiteDatabase) {
        Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_FLW_COLLEAGUES);
    }

    public static void deleteRecord(SQLiteDatabase sqLiteDatabase, String felix_id) {
        // The id goes in as a bound argument rather than being spliced into the SQL text.
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_FLW_COLLEAGUES + " WHERE " + COLUMN_FELIX_ID + "=?", new Object[]{ felix_id });
    }

    public static Cursor getAllRecords(SQLiteDatabase sqLiteDatabase) {
        // This column set omits conv_id and server_email_id, so getColumnIndex for those names on
        // this cursor gives -1.
        String[] columns = { _ID, COLUMN_FELIX_ID, COLUMN_NAME, COLUMN_IMG_URL, COLUMN_IMAGE, COLUMN_EMAIL_ID, COLUMN_HAS_DEFAULT_PHOTO, COLUMN_CUSTOM_STATUS, COLUMN_ACTIVE_AT };
        return sqLiteDatabase.query(TABLE_FLW_COLLEAGUES, columns, null, null, null, null, null);
    }

    public static int updateColleagueRecord(SQLiteDatabase db, EngageUser user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, user.name);
        values.put(COLUMN_IMG_URL, user.imageUrl);
        values.put(COLUMN_FELIX_ID, user.id);
        values.put(COLUMN_CONV_ID, user.conversationId);
        values.put(COLUMN_EMAIL_ID, user.emailId);
        values.put(COLUMN_SERVER_EMAIL_ID, user.serverEmailId);
        values.put(COLUMN_HAS_DEFAULT_PHOTO, user.hasDefaultPhoto ? "Y" : "N");
        values.put(COLUMN_CUSTOM_STATUS, user.customStatus);
        values.put(COLUMN_ACTIVE_AT, user.activeAt);
        // Rewrites every stored field of the row matching user.id and returns how many rows
        // changed; 0 means no row had that felix_id, and nothing is inserted in that case.
        return db.update(TABLE_FLW_COLLEAGUES, values, COLUMN_FELIX_ID + "=?", new String[]{ user.id });
    }

    public static int updateConverstaionID(SQLiteDatabase db, String userfelixID, String conv_ID) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONV_ID, conv_ID);
        // Returns the number of rows updated, 0 when no row has that felix_id.
        return db.update(TABLE_FLW_COLLEAGUES, values, COLUMN_FELIX_ID + "=?", new String[]{ userfelixID });
    }

    public static int updateConverstaionHasDefaultPhotoFlag(SQLiteDatabase db, String userfelixID) {
        ContentValues values = new ContentValues();
        // Only ever sets the flag to N; none of these update methods sets it to Y.
        values.put(COLUMN_HAS_DEFAULT_PHOTO, "N");
        return db.update(TABLE_FLW_COLLEAGUES, values, COLUMN_FELIX_ID + "=?", new String[]{ userfelixID });
    }

    public static int updateCustomStatus(SQLiteDatabase db, String id, String customStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CUSTOM_STATUS, customStatus);
        return db.update(TABLE_FLW_COLLEAGUES, values, COLUMN_FELIX_ID + "=?", new String[]{ id });
    }
}
