/*
 * Stores reminder details in reminder_widget_table and rebuilds Cache.reminderArrayList from it.
 * The same fourteen column constants are used both when writing a Reminder in addRecord and when
 * reading one in loadToCache, which keeps the two in step. After loading, the list is sorted
 * through Utility.sortRemindersOnDateAndTime.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Reminder;
import com.ms.engage.utils.Utility;

//table to store the reminder details 
    public class ReminderWidgetTable implements BaseColumns {
        public static final String REMINDER_ID="reminder_id";
        public static final String REMINDER_COLOR="reminder_color";
        public static final String REMINDER_SOURCE="reminder_source";
        public static final String REMINDER_ACTUAL_SOURCE="reminder_actual_source";
        public static final String REMINDER_LINK="reminder_link";
        public static final String SOURCE_TEXT="source_text";
        public static final String SHORT_NOTE="short_note";
        public static final String SOURCE_ID="source_id";
        public static final String REMINDER_ICON="reminder_icon";
        public static final String REMINDER_DATE="reminder_date";
        public static final String START_TIME="start_time";
        public static final String END_TIME="end_time";
        public static final String DAYOFMONTH="dayOfMonth";
        public static final String SOURCE_FEED_ID="source_feed_id";
        /**
         * Used by all three methods. Being protected, it is also visible to other classes in this
         * package.
         */
        protected static final String TABLE_REMINDER_WIDGET = "reminder_widget_table";

        /**
         * Insert a new record in the reminder_widget_table.
         * 
         * @return the row ID of the newly inserted row, or -1 if an error occurred
         */
        public static long addRecord(SQLiteDatabase db, Reminder reminder) {
            // All fourteen values are put every time, including nulls. That means the
            // ContentValues passed to insert is never empty.
            ContentValues cv = new ContentValues();
            cv.put(REMINDER_ID, reminder.reminder_id);
            cv.put(REMINDER_COLOR, reminder.reminder_color);
            cv.put(REMINDER_SOURCE, reminder.reminder_source);
            cv.put(REMINDER_ACTUAL_SOURCE, reminder.reminder_actual_source);
            cv.put(REMINDER_LINK, reminder.reminder_link);
            cv.put(SOURCE_TEXT, reminder.source_text);
            cv.put(SHORT_NOTE, reminder.short_note);
            cv.put(SOURCE_ID, reminder.source_id);
            cv.put(REMINDER_ICON, reminder.reminder_icon);
            cv.put(REMINDER_DATE, reminder.reminder_date);
            cv.put(START_TIME, reminder.start_time);
            cv.put(END_TIME, reminder.end_time);
            cv.put(DAYOFMONTH, reminder.dayOfMonth);
            cv.put(SOURCE_FEED_ID, reminder.source_feed_id);
            // REMINDER_ID is passed as the null-column argument. Android uses it only when the
            // values are empty, which cannot happen here, so it has no effect.
            return db.insert(TABLE_REMINDER_WIDGET,REMINDER_ID, cv);
        }

        /**
         * Delete all the records from reminder_widget_table
         */
        public static void deleteReminderNotifications(SQLiteDatabase db) {
            // Removes every row but keeps the table. The in-memory reminder list is left as it is
            // until loadToCache runs again.
            String selectStatement = "DELETE FROM " + TABLE_REMINDER_WIDGET;
            db.execSQL(selectStatement);
        }

        /**
         * this function loads from DB to RAM cache
         */
        public static void loadToCache(SQLiteDatabase db) {
            // The same fourteen columns addRecord writes. Each is looked up by name below, so
            // their order here does not matter.
            String[] columns ={REMINDER_ID, REMINDER_COLOR, REMINDER_SOURCE, REMINDER_ACTUAL_SOURCE,
                    REMINDER_LINK, SOURCE_TEXT, SHORT_NOTE, SOURCE_ID, REMINDER_ICON,
                    REMINDER_DATE, START_TIME, END_TIME, DAYOFMONTH, SOURCE_FEED_ID};
            Cursor c = db.query(TABLE_REMINDER_WIDGET, columns, null, null, null, null, null, null);

            if (c != null) {
                int rowCount = c.getCount();

                // The list is cleared before the row-count check, so an empty table leaves an
                // empty list. A null cursor skips the clear and keeps the old list.
                Cache.reminderArrayList.clear();
                if (rowCount > 0) // at least one record
                {
                    c.moveToFirst();
                    do {
                        // The arguments follow the Reminder constructor's parameter order, not the
                        // column order above. END_TIME comes before START_TIME, and
                        // REMINDER_ACTUAL_SOURCE comes last. Reordering these changes which field
                        // receives which column.
                        Reminder reminder = new Reminder(c.getString(c
                                .getColumnIndex(REMINDER_ID)), c
                                .getString(c
                                        .getColumnIndex(REMINDER_COLOR)), c
                                .getString(c
                                        .getColumnIndex(REMINDER_SOURCE)), c
                                .getString(c
                                        .getColumnIndex(REMINDER_LINK)), c
                                .getString(c
                                        .getColumnIndex(SOURCE_TEXT)), c
                                .getString(c
                                        .getColumnIndex(SHORT_NOTE)), c
                                .getString(c
                                        .getColumnIndex(SOURCE_ID)), c
                                .getString(c
                                        .getColumnIndex(REMINDER_ICON)), c
                                .getString(c
                                        .getColumnIndex(REMINDER_DATE)), c
                                .getString(c
                                        .getColumnIndex(END_TIME)), c
                                .getString(c
                                        .getColumnIndex(START_TIME)), c
                                .getString(c
                                        .getColumnIndex(DAYOFMONTH)),c
                                .getString(c
                                        .getColumnIndex(SOURCE_FEED_ID)),
                                		c.getString(c.getColumnIndex(REMINDER_ACTUAL_SOURCE)));
                        // Rows are added in the order the cursor returns them. Any ordering comes
                        // only from the sort below.
                        Cache.reminderArrayList.add(reminder);
                    } while (c.moveToNext()); // moving to next record
                }
                // Runs even when no rows were read, but only if the cursor was not null.
                Utility.sortRemindersOnDateAndTime();                   // sort the reminders based date and time
                c.close();
            }
        }
    }
