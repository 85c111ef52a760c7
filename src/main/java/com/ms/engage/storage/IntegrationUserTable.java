/*
 * Stores integration users (id, name and icon URL) and loads them into Cache.integrationsUserList
 * keyed by id. addRecord inserts one row, loadUserToCache reads all rows through getRecord into a
 * fresh map, and the two deleteRecord overloads remove one user by id or empty the whole table.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.IntegrationUser;

import java.util.HashMap;

public class IntegrationUserTable implements BaseColumns {
    public static final String TABLE_INTEGRATION_USER = "integration_user_table";
    public static final String TAG                    = "IntegrationTable";
    public static final String COLUMN_USER_NAME       = "name";
    public static final String COLUMN_USER_IMAGE_URL  = "icon";
    /**
     * The user id is kept in a column named label.
     */
    public static final String COLUMN_USER_ID         = "label";

    public static long addRecord(SQLiteDatabase sqLiteDatabase, String id, String name, String iconURL) {
        ContentValues values = CommonHelpers.buildContentValues(COLUMN_USER_NAME, name, COLUMN_USER_IMAGE_URL, iconURL);
        values.put(COLUMN_USER_ID, id);
        // Name and icon are always put, so the null-column hack on COLUMN_USER_NAME does not
        // apply; returns the row id, or -1 on failure.
        return sqLiteDatabase.insert(TABLE_INTEGRATION_USER, COLUMN_USER_NAME, values);
    }

    public static Cursor getRecord(SQLiteDatabase sqLiteDatabase) {
        String[] columns = { COLUMN_USER_NAME, COLUMN_USER_ID, COLUMN_USER_IMAGE_URL };
        return sqLiteDatabase.query(TABLE_INTEGRATION_USER, columns, null, null, null, null, null, null);
    }

    public static void loadUserToCache(SQLiteDatabase readableDatabase) {
        HashMap<String, IntegrationUser> hashMap = new HashMap<>();
        Cursor element_ID = getRecord(readableDatabase);
        if (element_ID != null) {
            if (element_ID.getCount() > 0) {
                element_ID.moveToFirst();
                do {
                    String name = element_ID.getString(element_ID.getColumnIndex(COLUMN_USER_NAME));
                    String id = element_ID.getString(element_ID.getColumnIndex(COLUMN_USER_ID));
                    String imageURL = element_ID.getString(element_ID.getColumnIndex(COLUMN_USER_IMAGE_URL));
                    IntegrationUser user = new IntegrationUser();
                    user.imageUrl = imageURL;
                    user.name = name;
                    user.id = id;
                    // The map is keyed by id, so two rows with the same id leave only the later
                    // one.
                    hashMap.put(id, user);
                } while (element_ID.moveToNext());
            }
            // The cache gets the new map outright rather than a merge, so an empty table leaves it
            // empty, while a null cursor leaves the previous map in place.
            Cache.integrationsUserList = hashMap;
            element_ID.close();
        }
    }

    public static void deleteRecord(SQLiteDatabase sqLiteDatabase, String id) {
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_INTEGRATION_USER + " WHERE "
            + COLUMN_USER_ID + "=?", new Object[]{ id });
    }

    public static void deleteRecord(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_INTEGRATION_USER);
    }
}
