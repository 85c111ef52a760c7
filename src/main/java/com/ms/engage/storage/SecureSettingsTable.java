/*
 * Stores encrypted setting values as blobs under a text key, and each row also carries a secure
 * key blob. addOrUpdateRecord keeps one row per key by deleting any row with that key before it
 * inserts. getEncryptedValue reads a value back by key. getSecureKey returns the key blob from
 * whichever row the query gives first.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SecureSettingsTable implements BaseColumns {

    public static final String TABLE_SECURE_SETTINGS = "secure_settings_table";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_ENCRYPTED_VALUE = "encrypted_value";
    public static final String COLUMN_SECURE_KEY = "secure_key";

    public static long addOrUpdateRecord(SQLiteDatabase db , String key, byte[] encryptedValue, byte[] secureKey){

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_KEY, key);
        cv.put(COLUMN_ENCRYPTED_VALUE, encryptedValue);
        cv.put(COLUMN_SECURE_KEY, secureKey);

        // Replacing by delete and then insert means the returned id is a new row id on every call,
        // or -1 if the insert fails.
        db.execSQL("DELETE FROM " + TABLE_SECURE_SETTINGS + " WHERE " + COLUMN_KEY + "=" + DatabaseUtils.sqlEscapeString(key));

        long rowInsertId = db.insert(TABLE_SECURE_SETTINGS, null, cv);
        return rowInsertId;
    }

    public static Cursor getAllRecords(SQLiteDatabase db){
        Cursor cursor = db.query(TABLE_SECURE_SETTINGS,
                new String[]{ _ID , COLUMN_ENCRYPTED_VALUE, COLUMN_KEY, COLUMN_SECURE_KEY},
                null, null, null, null, null);

        return cursor;
    }

    /**
     * When several rows share one key, the loop keeps the blob from the last row read. Returns
     * null when no row matches.
     */
    public static byte[] getEncryptedValue(String key, SQLiteDatabase db){

        byte[] value = null;

        Cursor cursor = db.query(TABLE_SECURE_SETTINGS,
                new String[]{ _ID , COLUMN_ENCRYPTED_VALUE, COLUMN_KEY, COLUMN_SECURE_KEY},
                COLUMN_KEY + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)),
                null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                do {
                    value = cursor.getBlob(cursor.getColumnIndex(COLUMN_ENCRYPTED_VALUE));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return value;
    }

    /**
     * Reads the secure key from the first row of the table, whatever that row's key is. Returns
     * null when the table is empty.
     */
    public static byte[] getSecureKey(SQLiteDatabase db){

        byte[] value = null;

        Cursor cursor = db.query(TABLE_SECURE_SETTINGS,
                new String[]{ _ID , COLUMN_ENCRYPTED_VALUE, COLUMN_KEY, COLUMN_SECURE_KEY},
                null,
                null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                value = cursor.getBlob(cursor.getColumnIndex(COLUMN_SECURE_KEY));
            }
        }

        cursor.close();
        return value;
    }

    /**
     * Removes every row, so both the encrypted values and the secure keys are gone.
     */
    public static void deleteCredentials(SQLiteDatabase db){

        db.execSQL("DELETE FROM " + TABLE_SECURE_SETTINGS);

    }
}
