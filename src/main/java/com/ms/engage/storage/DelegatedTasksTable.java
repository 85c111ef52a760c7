/*
 * Persists delegated tasks in delegated_tasks_table, one row per task id, and reads them back.
 * addRecord, or addTaskToDB given a Task, replaces any existing row with the same id by deleting
 * before inserting. The booleans are stored as one-letter codes that loadToCache decodes.
 * getAllRecords and getRecord return a cursor the caller must close, or null when the query
 * throws. loadToCache walks every row and builds a Task from each.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class DelegatedTasksTable implements BaseColumns
{
    public static final String TABLE_DELEGATED_TASKS = "delegated_tasks_table";

    public static final String COLUMN_TASK_ID = "task_id";
    public static final String COLUMN_TASK_TITLE = "task_title";
    public static final String COLUMN_STATUS = "status";
    /**
     * Holds "R" when the task is private and "P" otherwise.
     */
    public static final String COLUMN_IS_PRIVATE = "is_private";
    /**
     * Holds "Y" for a project task and "N" otherwise.
     */
    public static final String COLUMN_IS_PROJECT = "is_project";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_ASSIGNEE_ID = "assignee_id";
    public static final String COLUMN_ASSIGNER_ID = "assigner_id";
    public static final String COLUMN_NOTES = "notes";
    public static final String COLUMN_TASK_DATE = "task_date";

    /**
     * Add records in database
     * <p/>
     * Adds records in database
     *
     * @param db - writable database
     * @return returns row id
     */
    public static long addRecord(SQLiteDatabase db, boolean is_private, String task_title, String status, String task_id, boolean is_project, int priority,
                                 String assignee_id, String assigner_id, String notes, String task_date)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TASK_ID, task_id);
        values.put(COLUMN_TASK_TITLE, task_title);
        values.put(COLUMN_STATUS, status);
        // On read only an exact "R" counts as private, so any other stored value reads back as not
        // private.
        values.put(COLUMN_IS_PRIVATE, (is_private ? "R" : "P"));
        values.put(COLUMN_IS_PROJECT, (is_project ? "Y" : "N"));
        values.put(COLUMN_PRIORITY, priority);
        values.put(COLUMN_ASSIGNEE_ID, assignee_id);
        values.put(COLUMN_ASSIGNER_ID, assigner_id);
        values.put(COLUMN_NOTES, notes);
        values.put(COLUMN_TASK_DATE, task_date);

        // Deleting first keeps task_id unique in practice: adding id "42" twice leaves one row
        // holding the second call's values.
        db.execSQL("DELETE FROM " + TABLE_DELEGATED_TASKS + " WHERE " + COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(task_id));

        // Returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_DELEGATED_TASKS, COLUMN_TASK_TITLE, values);
    }

    public static void addTaskToDB(SQLiteDatabase db, com.ms.engage.Cache.Task task)
    {
        // The Task fields are passed in addRecord's parameter order, which differs from the Task
        // constructor's order used in loadToCache.
        DelegatedTasksTable.addRecord(db, task.isPrivate, task.title, task.status, task.id, task.isProject, task.priority, task.assigneeId, task.assignerId, task.notes, task.date);
    }

    /**
     * Delete all record from database
     * <p/>
     * Delete all records from database
     *
     * @param db - writeable database
     */
    public static void deleteRecord(SQLiteDatabase db)
    {
        Log.d(DelegatedTasksTable.class.getSimpleName(), "deleteRecord");
        // Removes every row, unlike the overload below, which matches a single task id.
        db.execSQL("DELETE FROM " + TABLE_DELEGATED_TASKS);
    }

    /**
     * Delete particular record from database
     * <p/>
     * Delete particular records from database
     *
     * @param db - writable database
     */
    public static void deleteRecord(SQLiteDatabase db, String task_id)
    {
        db.execSQL("DELETE FROM " + TABLE_DELEGATED_TASKS + " WHERE " + COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(task_id));
    }

    /**
     * Get all records from database
     * <p/>
     * Get all records from database
     *
     * @param db    - readable database
     * @return - <code>Cursor</code> is all the records
     */
    public static Cursor getAllRecords(SQLiteDatabase db)
    {
        // Stays null when the query throws, so callers must check for null before using the
        // cursor.
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_DELEGATED_TASKS, new String[]{COLUMN_TASK_TITLE, COLUMN_TASK_ID, COLUMN_IS_PRIVATE, COLUMN_STATUS,
                    COLUMN_IS_PROJECT, COLUMN_PRIORITY, COLUMN_ASSIGNEE_ID, COLUMN_ASSIGNER_ID, COLUMN_NOTES, COLUMN_TASK_DATE},
                    null, null, null, null, null, null);
        }
        catch (Exception ignored)
        {

        }
        return cursor;
    }

    /**
     * Get particular records from database
     * <p/>
     * Get particular records from database
     *
     * @param conversationId - for row in table
     * @param db             - readable database
     * @return - <code>Cursor</code> is single record
     */
    public static Cursor getRecord(SQLiteDatabase db, String conversationId)
    {
        Cursor cursor = null;
        try
        {
            // The conversationId argument is matched against the task_id column, as an escaped
            // literal built into the selection string rather than passed as a selection argument.
            cursor = db.query(TABLE_DELEGATED_TASKS, new String[]{COLUMN_TASK_TITLE, COLUMN_TASK_ID, COLUMN_IS_PRIVATE, COLUMN_STATUS, COLUMN_IS_PROJECT, COLUMN_IS_PROJECT, COLUMN_PRIORITY,
                            COLUMN_ASSIGNEE_ID, COLUMN_ASSIGNER_ID, COLUMN_NOTES, COLUMN_TASK_DATE}, COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(conversationId),
                    null, null, null, null, null);
        }
        catch (Exception ignored)
        {

        }
        return cursor;
    }

    /**
     * Reads all delegated tasks saved in db
     *
     * @param db
     */
    public static void loadToCache(SQLiteDatabase db)
    {

        Cursor cursor = getAllRecords(db);

        if (cursor != null)
        {

            int size = cursor.getCount();
            Log.i(DelegatedTasksTable.class.getSimpleName(), "loadToCache :: size : " + size);
            // moveToFirst returns false on an empty result, so the loop body runs only when at
            // least one row exists.
            if (size > 0 && cursor.moveToFirst())
            {

                do
                {
                    // The try sits inside the loop, so a bad row is logged and skipped and the
                    // remaining rows are still read; e.g. a null is_private column makes equals
                    // throw.
                    try
                    {

                        String task_id = cursor.getString(cursor.getColumnIndex(COLUMN_TASK_ID));
                        boolean is_private = (cursor.getString(cursor.getColumnIndex(COLUMN_IS_PRIVATE)).equals("R"));
                        boolean is_project = (cursor.getString(cursor.getColumnIndex(COLUMN_IS_PROJECT)).equals("Y"));
                        int priority = cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY));
                        String status = cursor.getString(cursor.getColumnIndex(COLUMN_STATUS));

                        String assignee_id = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGNEE_ID));
                        String notes = cursor.getString(cursor.getColumnIndex(COLUMN_NOTES));
                        String task_date = cursor.getString(cursor.getColumnIndex(COLUMN_TASK_DATE));

                        String task_title = cursor.getString(cursor.getColumnIndex(COLUMN_TASK_TITLE));
                        String assigner_id = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGNER_ID));

                        // Constructor order is id, private, project, priority, status, assignee,
                        // notes, date, title, assigner, which differs from addRecord's parameter
                        // order.
                        com.ms.engage.Cache.Task task = new com.ms.engage.Cache.Task(task_id, is_private, is_project, priority, status, assignee_id, notes, task_date, task_title, assigner_id);

                        boolean is_done = task.status.equals("C");


                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                } while (cursor.moveToNext());
            }
            // Closed once after the loop, whether or not any row was read.
            cursor.close();
        }

    }

}
