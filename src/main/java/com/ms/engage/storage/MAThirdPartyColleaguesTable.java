/*
 * Stores colleagues of third-party types in one SQLite table and rebuilds the shared colleague
 * cache from it. addRecord writes one EngageUser per row together with its type,
 * deleteColleaguesByType removes every row of one type, and loadToCache reads the rows of one type
 * back. Each loaded user goes into the Google or LinkedIn list of the MAColleaguesCache singleton
 * and into its master collection. The lists are only appended to here and never cleared, so a load
 * adds to whatever is already cached.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;

public class MAThirdPartyColleaguesTable implements BaseColumns {
    public static final String TAG                         = "ThirdPartyColleaguesTable";

    public static final String  THIRD_PARTY_TABLE_COLLEAGUES= "thirdparty_colleagues_table";
    public static final String  COLUMN_FELIX_ID             = "felix_id";
    public static final   String  COLUMN_NAME                   = "name";
    public static final   String  COLUMN_IMG_URL                = "img_url";
    public static final   String  COLUMN_EMAIL_ID               = "email_id";
    /**
     * Filter column for deletes and loads; loadToCache also uses its value to choose which cache
     * list a user joins.
     */
    public  static final   String  COLUMN_USER_TYPE             = "type";
    public static final String  COLUMN_ABOUT_ME             = "about_me";

    /**
     *
     *
     * Following Method creates Linkedin or Google Colleague
     *
     * @param mDatabase
     * @param user
     * @return long
     */
    public static long addRecord(SQLiteDatabase mDatabase, EngageUser user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, user.name);
        values.put(COLUMN_IMG_URL, user.imageUrl);
        // The user id goes into felix_id; loadToCache passes it back as the first EngageUser
        // constructor argument.
        values.put(COLUMN_FELIX_ID, user.id);
        values.put(COLUMN_EMAIL_ID, user.emailId);
        values.put(COLUMN_USER_TYPE, user.userType);// Google or LinkedIn
        values.put(COLUMN_ABOUT_ME, user.aboutMe);
        // Returns the new row id, or -1 if the insert fails; nothing here checks for an existing
        // row first, so adding one user twice can store two rows.
        return mDatabase.insert(THIRD_PARTY_TABLE_COLLEAGUES, null, values);
    }

    /**
     *
     * following method deletes colleagues based on type
     *
     * @param mDatabase
     * @param type
     */
    public static void deleteColleaguesByType(SQLiteDatabase mDatabase, String type) {
        Log.d(TAG, "deleteColleaguesByType() - BEGIN");
        // String.valueOf turns a null type into the text "null", so the delete then matches only
        // rows whose type is that literal text.
        mDatabase.execSQL("DELETE FROM " + THIRD_PARTY_TABLE_COLLEAGUES + " WHERE "+COLUMN_USER_TYPE+"=?", new Object[]{String.valueOf(type)});
        Log.d(TAG, "deleteColleaguesByType() - END");
    }

    /***
     * This method loads the records of the given type from database to cache
     * @param mDatabase
     * @param type
     */
    public static void loadToCache(SQLiteDatabase mDatabase, String type) {
        Log.d(TAG, "loadToCache() : BEGIN ");
        // The type is bound the same way as in the delete, so a null type selects rows whose type
        // is the text "null".
        Cursor cursor = mDatabase.query(THIRD_PARTY_TABLE_COLLEAGUES,
                new String[]{_ID, COLUMN_FELIX_ID, COLUMN_NAME, COLUMN_IMG_URL, COLUMN_EMAIL_ID, COLUMN_USER_TYPE, COLUMN_ABOUT_ME},
                COLUMN_USER_TYPE+"=?", new String[]{String.valueOf(type)}, null, null, null);

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                // moveToFirst is reached only when getCount is positive, so the do-while never
                // reads from an empty cursor.
                cursor.moveToFirst();
                do {
                    EngageUser user = new EngageUser(cursor.getString(cursor.getColumnIndex(COLUMN_FELIX_ID)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));

                    user.imageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_IMG_URL));
                    user.emailId = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL_ID));
                    user.userType = cursor.getString(cursor.getColumnIndex(COLUMN_USER_TYPE));
                    user.aboutMe = cursor.getString(cursor.getColumnIndex(COLUMN_ABOUT_ME));

                    // The test is exact and case-sensitive: only "Google" selects the Google list,
                    // and any other value, such as "LinkedIn" or "google", lands in the LinkedIn
                    // list.
                    if(user.userType.equals("Google"))
                        MAColleaguesCache.getInstance().googleContactsColleagueList.add(user);
                    else
                        MAColleaguesCache.getInstance().linkedinContactsColleagueList.add(user);


                    // Every loaded user is registered in the master collection as well as in its
                    // type list.
                    MAColleaguesCache.getInstance().addColleaguetoMaster(user);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // These sizes count the whole lists, including users cached before this call.
        Log.d(TAG, "loadToCache() : MAColleaguesCache.googleContactsColleagueList.size() "+
                MAColleaguesCache.getInstance().googleContactsColleagueList.size());
        Log.d(TAG, "loadToCache() : MAColleaguesCache.linkedinContactsColleagueList.size() "+
                MAColleaguesCache.getInstance().linkedinContactsColleagueList.size());
        Log.d(TAG, "loadToCache() : END ");
    }
}
