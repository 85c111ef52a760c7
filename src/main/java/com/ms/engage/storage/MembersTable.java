package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Static helpers for the conversation members table, keyed by conversation id.
 */
public class MembersTable implements BaseColumns {

    public static final String  TABLE_MEMBERS       = "members_table";
    public static final String  COLUMN_MEMBER_ID    = "member_id";
    public static final String  COLUMN_CONVERSATION_ID = "conversation_id";
    public static final String  COLUMN_USER_NAME    = "user_name";
    public static final String  COLUMN_USER_ID      = "user_id";

    /**
     *
     *
     * Following Method adds a member record
     *
     * @param mDatabase
     * @param id
     * @param userName
     * @param userId
     * @param conversationID
     */
    public static long addRecord(SQLiteDatabase mDatabase, String id, String userName, String userId, String conversationID) {
        ContentValues values = new ContentValues();
        // The parameters are stored crosswise: id goes to conversation_id, userId to member_id,
        // and conversationID to user_id. getRecord and deleteRecord filter on conversation_id, so
        // callers must pass the conversation id as the first id argument.
        values.put(COLUMN_CONVERSATION_ID, id);
        values.put(COLUMN_USER_NAME, userName);
        values.put(COLUMN_MEMBER_ID, userId);
        values.put(COLUMN_USER_ID, conversationID);
        // COLUMN_USER_NAME is the null-column hack, so an empty values set still inserts a row.
        return mDatabase.insert(TABLE_MEMBERS, COLUMN_USER_NAME, values);
    }

    /**
     *
     *
     * Following Method gets the member records of a conversation
     *
     * @param mDatabase
     * @param convId
     */
    public static Cursor getRecord(SQLiteDatabase mDatabase, String convId) {
        // The caller owns the returned cursor and must close it.
        return mDatabase.query(TABLE_MEMBERS,
                new String[] { COLUMN_USER_NAME, COLUMN_USER_ID, COLUMN_CONVERSATION_ID, COLUMN_MEMBER_ID},
                COLUMN_CONVERSATION_ID+"=?", new String[]{String.valueOf(convId)}, null, null, null, null);
    }

    /**
     *
     * Following Method deletes records from members table
     *
     * @param mDatabase
     * @param id
     */
    public static void deleteRecord(SQLiteDatabase mDatabase, String id) {
        // This removes all members of one conversation.
        mDatabase.execSQL("DELETE FROM " + TABLE_MEMBERS + " WHERE "+COLUMN_CONVERSATION_ID+"=?", new Object[]{String.valueOf(id)});
    }

    /**
     *
     * Following Method deletes entire records from members table
     *
     * @param mDatabase
     */
    public static void deleteRecord(SQLiteDatabase mDatabase) {
        mDatabase.execSQL("DELETE FROM " + TABLE_MEMBERS);
    }


}
