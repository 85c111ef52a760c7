/*
 * Caches tasks in SQLite, one row per task id, and reads them back as Task objects. addRecord
 * replaces any row with the same task id before inserting, and addTaskToDB turns a Task into
 * addRecord's arguments. Flags are stored as short codes: privacy as "R" or "P" and the project
 * flag as "Y" or "N". loadToCache walks every row and sorts each Task into a projects list or a
 * tasks list by its project flag and status.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Task;

import java.util.Vector;

public class TasksTable implements BaseColumns {

    public static final String TABLE_TASKS = "tasks_table";
    public static final String COLUMN_TASK_TITLE = "task_title";
    public static final String COLUMN_TASK_ID = "task_id";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_IS_PRIVATE = "is_private";
    public static final String COLUMN_IS_PROJECT = "is_project";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_ASSIGNER_ID = "assigner_id";
    public static final String COLUMN_ASSIGNEE_ID = "assignee_id";
    public static final String COLUMN_NOTES = "notes";
    public static final String COLUMN_TASK_DATE = "task_date";


    /**
     * isAssigner fills the is_project column; addTaskToDB passes task.isProject for it.
     */
    public static long addRecord(SQLiteDatabase db , boolean isPrivate, String title, String status, String id, boolean isAssigner, int priority, String assigneeID, String assignerID, String notes, String date){

        ContentValues cv = CommonHelpers.buildContentValues(COLUMN_TASK_ID, id, COLUMN_TASK_TITLE, title);
        cv.put(COLUMN_STATUS, status);
        // Private is stored as "R" and public as "P". loadToCache treats any value other than "R"
        // as not private.
        cv.put(COLUMN_IS_PRIVATE, isPrivate?"R":"P");
        CommonHelpers.putContentValuesPair(cv , COLUMN_IS_PROJECT, isAssigner?"Y":"N", priority, COLUMN_PRIORITY);
        cv.put(COLUMN_ASSIGNEE_ID, assigneeID);
        cv.put(COLUMN_ASSIGNER_ID, assignerID);
        cv.put(COLUMN_NOTES, notes);
        cv.put(COLUMN_TASK_DATE, date);

        // Deleting first keeps one row per task id. For example, saving task "42" twice leaves a
        // single row that holds the second save.
        db.execSQL("DELETE FROM " + TABLE_TASKS + " WHERE " + COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(id));

        long rowInsertId = db.insert(TABLE_TASKS, COLUMN_TASK_TITLE, cv);

        return rowInsertId;
    }

    public static void addTaskToDB(SQLiteDatabase db, Task task){
        addRecord(db, task.isPrivate, task.title, task.status, task.id, task.isProject, task.priority, task.assigneeId, task.assignerId, task.notes, task.date);
    }

    /**
     * Returns null when the query throws, so callers must check for null before they use the
     * cursor and must close it.
     */
    public static Cursor getAllRecords(SQLiteDatabase db){

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_TASKS,
                    new String[]{COLUMN_TASK_TITLE, COLUMN_TASK_ID,  COLUMN_IS_PRIVATE, COLUMN_STATUS, COLUMN_IS_PROJECT, COLUMN_PRIORITY, COLUMN_ASSIGNEE_ID, COLUMN_ASSIGNER_ID,COLUMN_NOTES,COLUMN_TASK_DATE},
                    null,
                    null, null, null, null, null);
        }catch (Exception e){
        }

        return cursor;
    }

    /**
     * The task id is quoted with sqlEscapeString. Like getAllRecords, this returns null when the
     * query throws.
     */
    public static Cursor getRecord(SQLiteDatabase db, String taskID){

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_TASKS,
                    new String[]{COLUMN_TASK_TITLE, COLUMN_TASK_ID, COLUMN_IS_PRIVATE, COLUMN_STATUS, COLUMN_IS_PROJECT, COLUMN_IS_PROJECT, COLUMN_PRIORITY, COLUMN_ASSIGNEE_ID, COLUMN_ASSIGNER_ID, COLUMN_NOTES, COLUMN_TASK_DATE},
                    COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(taskID),
                    null, null, null, null, null);
        }catch (Exception e){
        }

        return cursor;
    }

    /**
     * Removes only the rows whose task id matches.
     */
    public static void deleteRecord(SQLiteDatabase db, String taskID){
        db.execSQL(CommonHelpers.newBuilderFromString("DELETE FROM " + TABLE_TASKS + " WHERE " + COLUMN_TASK_ID + "=").append(DatabaseUtils.sqlEscapeString(taskID)).toString());
    }

    /**
     * Removes every task row.
     */
    public static void deleteRecord(SQLiteDatabase db){
        Log.d("TasksTable", "deleteRecord");
        db.execSQL("DELETE FROM " + TABLE_TASKS);
    }

    /**
     * Reads all task rows and rebuilds Task objects. Each row is sorted into myProjects or
     * myTasks; rows that match neither are dropped.
     */
    public static void loadToCache(SQLiteDatabase db){
        Cursor myTasksCursor = null;

        myTasksCursor = getAllRecords(db);

        if(myTasksCursor !=null) {
            int count = myTasksCursor.getCount();
            Log.i("TasksTable", "loadToCache :: size : "+count);
            if (count > 0) {
                if (myTasksCursor.moveToFirst()) {
                    Vector<Task> myTasks = new Vector<Task>();
                    Vector<Task> myProjects = new Vector<Task>();
                    do {
                        // The try sits inside the loop, so a row that throws, for example when a
                        // stored flag is null, is skipped and the remaining rows still load.
                        try
                        {
                            String id_ = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_TASK_ID));
                            boolean isPrivate = true;
                            String isPrivateStr = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_IS_PRIVATE));
                            isPrivate = isPrivateStr.equals("R");

                            boolean isProject = true;
                            String isProjectStr = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_IS_PROJECT));
                            isProject = isProjectStr.equals("Y");

                            int priority = myTasksCursor.getInt(myTasksCursor.getColumnIndex(COLUMN_PRIORITY));

                            String status = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_STATUS));

                            String assigneeID = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_ASSIGNEE_ID));
                            String notes = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_NOTES));
                            String date = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_TASK_DATE));
                            String title = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_TASK_TITLE));

                            String assignerID = myTasksCursor.getString(myTasksCursor.getColumnIndex(COLUMN_ASSIGNER_ID));

                            // The constructor takes its arguments in a different order from
                            // addRecord: the id comes first, and the title and assigner id come
                            // last.
                            Task task= new Task(id_, isPrivate, isProject, priority, status, assigneeID, notes, date, title, assignerID);

                            // A project with status "Q" goes to myProjects. Any other task whose
                            // status is not "C" goes to myTasks, so a project with status "A"
                            // lands in myTasks, while a "C" row goes to neither list.
                            if(task.isProject && task.status.equals("Q")) {
                                myProjects.add(task);
                            }else if (!task.status.equals("C")){
                                // every task that is not completed goes to the task list
                                myTasks.add(task);
                            }

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }while (myTasksCursor.moveToNext());
                }
            }
        }
        // Closed only when getAllRecords returned a cursor, since it returns null when the query
        // throws.
        if (myTasksCursor != null) {
            myTasksCursor.close();
        }
    }
}
