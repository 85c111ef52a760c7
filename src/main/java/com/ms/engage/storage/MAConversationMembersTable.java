/*
 * Keeps conversation membership as one SQLite row per conversation id and user id pair, with
 * static helpers to read the members of a conversation, add a member, and clear rows for one
 * conversation or for all of them.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MAConversationMembersTable implements BaseColumns {

    public static final String TABLE_MEMBERS = "members_table";

    public static final String COLUMN_CONVERSATION_ID = "conversation_id";

    public static final String COLUMN_USER_ID = "user_id";

    /**
     * Returns an open cursor over user and conversation ids, which the caller must close.
     */
    public static Cursor getRecord(SQLiteDatabase database, String conversationId) {
        return database.query(TABLE_MEMBERS, new String[]{COLUMN_USER_ID, COLUMN_CONVERSATION_ID},
                COLUMN_CONVERSATION_ID + "=?", new String[]{String.valueOf(conversationId)}, null, null, null, null);
    }

    /**
     * Returns the new row id, or -1 if the insert fails. Nothing here prevents inserting the same
     * pair twice.
     */
    public static long addRecord(SQLiteDatabase database, String conversationId, String userId) {
        ContentValues values = CommonHelpers.contentValuesOf(COLUMN_CONVERSATION_ID, conversationId, COLUMN_USER_ID, userId);
        return database.insert(TABLE_MEMBERS, COLUMN_USER_ID, values);
    }

    /**
     * Clears members of every conversation.
     */
    public static void deleteRecord(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_MEMBERS);
    }

    public static void deleteRecord(SQLiteDatabase database, String conversationId) {
        database.execSQL("DELETE FROM " + TABLE_MEMBERS + " WHERE " + COLUMN_CONVERSATION_ID + "=?", new Object[]{String.valueOf(conversationId)});
    }
}
