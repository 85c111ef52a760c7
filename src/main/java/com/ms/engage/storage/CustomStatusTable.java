/*
 * Stores custom status options as single text rows in status_table and loads them into
 * Cache.customStatusOptions. Each model is saved by its toString, deleted by matching that same
 * string, and rebuilt through CustomStatusModel's String constructor, so toString and that
 * constructor must stay consistent with each other.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;

public class CustomStatusTable implements BaseColumns {

    public static final String TABLE_STATUS = "status_table";
    public static final String COLUMN_STATUS_NAME = "status_name";

    /** Add records in database
     *
     * Adds records in database
     * @param db
     *            writable database
     * @param model
     *            Custom status
     * @return returns row id
     */
    public static long addRecord(SQLiteDatabase db,CustomStatusModel model){

        ContentValues values = new ContentValues();
        // The whole model is flattened into the one text column.
        values.put(COLUMN_STATUS_NAME, model.toString());

        // Returns -1 if the insert fails.
        return db.insert(TABLE_STATUS, null, values);
    }

    /** Delete records in database
     *
     * Delete records in database
     * @param db
     *            writable database
     * @param model
     *            CustomStatusModel
     *
     */
    public static void deleteRecord(SQLiteDatabase db,CustomStatusModel model)
    {

        String str = "DELETE FROM " + TABLE_STATUS
                + " WHERE "
                + COLUMN_STATUS_NAME
                + "="
                + DatabaseUtils.sqlEscapeString(model.toString());
        db.execSQL(str);

    }

    /** Delete all records from database
     *
     * Delete all records from database
     * @param db
     *            writable database
     *
     */
    public static void deleteAllStatusEntries(SQLiteDatabase db)
    {
        Log.d(CustomStatusTable.class.getSimpleName(), "deleteAllStatusEntries() - begin" );
        String str = "DELETE FROM " + TABLE_STATUS;
        db.execSQL(str);

    }

    /**
     * Appends to customStatusOptions without clearing it first, so each call adds every stored row
     * again.
     */
    public static void loadStatusdbtoCache(SQLiteDatabase db)
    {
        Cursor cursor = db.query(TABLE_STATUS,
                new String[]{CustomStatusTable.COLUMN_STATUS_NAME},
                null, null, null, null, null,
                null);

        if (cursor != null)
        {
            // The count check skips the loop on an empty table, where moveToFirst would have no
            // row to land on.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    String status = (cursor.getString(cursor
                            .getColumnIndex(CustomStatusTable.COLUMN_STATUS_NAME)));
                    com.ms.engage.Cache.CustomStatusModel customStatusModel = new CustomStatusModel(status);
                    Cache.customStatusOptions.add(customStatusModel);

                } while (cursor.moveToNext());
            }
            // Only closed inside the null check, since a null cursor has nothing to close.
            cursor.close();
        }
    }
}
