/*
 * Keeps the app grid entries in an SQLite table and rebuilds the in-memory grid from it. addRecord
 * writes one row per app name and removes any older row with the same id first. It packs the
 * "expandable" and "brand font" flags into one column as "a||b". loadToCache reads every row
 * through getAllApps and turns each into a BaseGridModel, including an intent Bundle built from
 * the shortcut columns and that packed column. It then hands each model to GridData under its
 * screen number. The remaining methods delete rows, fetch one record, check whether a column
 * exists and rename a display name.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.GridData;
import com.ms.engage.EngageApp;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.exception.MSException;
import ms.imfusion.model.BaseGridModel;

public class AppsTable implements BaseColumns {

	public static final String TABLE_APPS = "apps_table";
	public static final String COLUMN_NAME = "app_name";
	public static final String COLUMN_ACTION_CLASS = "app_action_class";
	public static final String COLUMN_APP_ID = "app_id";
	public static final String COLUMN_ICON_ID = "icon_id";
	public static final String COLUMN_UPDATE_ICON_ID = "update_icon_id";
	public static final String COLUMN_APP_SCREEN_NUMBER = "app_screen_number";
	public static final String COLUMN_APP_TYPE = "app_type";
	public static final String COLUMN_APP_LEVEL = "app_level";
	public static final String COLUMN_DISPLAY_NAME = "display_name";
	public static final String COLUMN_APP_INDEX = "app_index";	
	public static final String COLUMN_IS_SHORTCUT = "is_shortcut";
	public static final String COLUMN_BUNDLE_ID = "bundle_id";
	public static final String COLUMN_MENU_ICON = "menu_icon";
	public static final String COLUMN_BUNDLE_KEYS = "bundle_keys";
	public static final String COLUMN_BUNDLE_VALUES = "menu_values";
	public static final String COLUMN_APP_MODEL_ID = "app_model_id";
	public static final String COLUMN_APP_MODEL_PARENT_ID = "app_parent_id";
	public static final String COLUMN_APP_HAS_CHILD = "app_has_child";
	
	/**
	 * Does nothing when the cursor is empty, so neither Cache.appList nor GridData is reset in
	 * that case. Otherwise GridData.init runs once before the loop, and each row is appended in
	 * cursor order.
	 */
	public static void loadToCache(SQLiteDatabase mDB)
	{
		Cursor c = getAllApps(mDB);
		if(c != null)
		{
			if (c.getCount() > 0)
			{
				c.moveToFirst();

				// App type 1 keeps its existing Cache.appList. For the other types the list is
				// cleared here and refilled by Utility.setApp for each row further down.
				if(EngageApp.getAppType() != 1)
				{
					Cache.appList.clear();
				}

				GridData.init();

				do
				{
					BaseGridModel gData = new BaseGridModel(c.getString(c.getColumnIndex(COLUMN_NAME)));
					gData.iconResourceId = c.getInt(c.getColumnIndex(COLUMN_ICON_ID));
					gData.updateIconResourceId = 0;
					gData.type = c.getInt(c.getColumnIndex(COLUMN_APP_TYPE));
					gData.level = c.getInt(c.getColumnIndex(COLUMN_APP_LEVEL));
					gData.displayName = c.getString(c.getColumnIndex(COLUMN_DISPLAY_NAME));
					gData.index = c.getInt(c.getColumnIndex(COLUMN_APP_INDEX));
					gData.isShortcut = c.getInt(c.getColumnIndex(COLUMN_IS_SHORTCUT));
					gData.menuIcon = c.getString(c.getColumnIndex(COLUMN_MENU_ICON));

					// An isShortcut of 1 stores only the conversation id. An isShortcut of -1
					// rebuilds a whole Bundle from the comma-separated key and value lists,
					// matched by position. For example, keys "a,b,c" with values "true,x,:" give
					// boolean a=true, string b="x" and string c="". Any other isShortcut value
					// leaves intentData unset here.
					if (gData.isShortcut == 1)
					{
						Bundle bundle = new Bundle();
						bundle.putString("conv_id", c.getString(c.getColumnIndex(COLUMN_BUNDLE_ID)));
						gData.intentData = bundle;
					}
					else if (gData.isShortcut == -1)
					{
						String keys = c.getString(c.getColumnIndex(COLUMN_BUNDLE_KEYS));
						String values = c.getString(c.getColumnIndex(COLUMN_BUNDLE_VALUES));
						
						Vector<String> keyList = Utility.decodeString(keys, ",");
						if(!keyList.isEmpty())
						{
							Bundle bundle = new Bundle();
							
							Vector<String> valueList = Utility.decodeString(values, ",");
							
							for (int i = 0; i < keyList.size(); i++)
							{
								String key = keyList.get(i);
								String value = valueList.get(i);
								
								if (value.equals("true"))
								{
									bundle.putBoolean(key, true);
								}
								else if(value.equals("false"))
								{
									bundle.putBoolean(key, false);
								}
								else
								{
									if (value.equals(":"))
									{
										value = "";
									}
									bundle.putString(key, value);
								}
							}
							gData.intentData = bundle;
						}
					}
					gData.modelID = c.getString(c.getColumnIndex(COLUMN_APP_MODEL_ID));
					
					// Any exception thrown while reading the parent id or the packed column is
					// swallowed, and the model keeps whatever defaults it has. A value without
					// "||" is read as the plain hasChild flag. For example, "true||false" gives
					// hasChild true and adds brandFont=false to the Bundle.
					try {
						String modelParentId = c.getString(c.getColumnIndex(COLUMN_APP_MODEL_PARENT_ID));
						if(modelParentId == null)
							modelParentId = "-1";
						
						gData.modelParentID = modelParentId;
						
						final String hasChildInfo = c.getString(c.getColumnIndex(COLUMN_APP_HAS_CHILD));
						if (hasChildInfo.contains("||")) {
							String[] parts = hasChildInfo.split("\\|\\|");
							gData.hasChild = parts[0].equals("true") ? true : false;

							if(parts[1] != null && !parts[1].isEmpty())
							{
								// The flag is added to any intentData built from the shortcut
								// columns above.
								Bundle bundle = gData.intentData != null ? gData.intentData : new Bundle();
								bundle.putBoolean("brandFont", parts[1].equals("true") ? true : false);
								gData.intentData = bundle;
							}
						} else
							gData.hasChild =  hasChildInfo.equals("true") ? true : false;
					} catch (Exception e1) {
					}

					// Only type 1 marks extraIntentInfo.
					if(gData.type == 1)
						gData.extraIntentInfo = 1;
					
					// If the stored class name cannot be loaded, the error is logged and
					// actionClass stays null. The model is still added to the grid.
					Class<?> clazz = null;
					
					try {
						clazz = Class.forName(c.getString(c.getColumnIndex(COLUMN_ACTION_CLASS)));
						
					} catch (ClassNotFoundException e) {
						Log.e("AT", "loadToCache:: c.getString(c.getColumnIndex(COLUMN_ACTION_CLASS): "+c.getString(c.getColumnIndex(COLUMN_ACTION_CLASS)));
					}
					
					gData.actionClass = clazz;
					
					// Both branches place the model by its stored screen number. An MSException
					// from addGridItem is printed and loading carries on with the next row. Only
					// the non-1 branch also registers the name through Utility.setApp.
					if(EngageApp.getAppType() == 1)
					{
						try {
							gData.screenNumber = c.getInt(c.getColumnIndex(COLUMN_APP_SCREEN_NUMBER));
							GridData.addGridItem(gData, gData.screenNumber);
						} catch (MSException e) {
							e.printStackTrace();
						}
					}
					else
					{
						try {
							gData.screenNumber = c.getInt(c.getColumnIndex(COLUMN_APP_SCREEN_NUMBER));
							GridData.addGridItem(gData, gData.screenNumber);
						} catch (MSException e) {
							e.printStackTrace();
						}
						Utility.setApp(gData.name);						
					}

				} while (c.moveToNext());
			}
			
			c.close();
		}
	}
	
	/**
	 * The name serves as both the app id and the name. isExpendable and isFont are packed as
	 * "isExpendable||isFont", for example true and false give "true||false", which loadToCache
	 * splits back apart. Returns the new row id from insert, which is -1 if the insert fails.
	 */
	public static long addRecord(SQLiteDatabase mDB, String name, int iconId, int updateIconId, String actionClass, int screenNumber, int type, int level, String displayName, int appIndex, int isShortcut, String bundleId, String menu_icon, String keys, String values, String app_model_id, String app_parentId, boolean isExpendable, boolean isFont)
	{
		final ContentValues values1 = new ContentValues();
		values1.put(COLUMN_APP_ID, name);
		values1.put(COLUMN_NAME, name);
		values1.put(COLUMN_ACTION_CLASS, actionClass);
		values1.put(COLUMN_ICON_ID, iconId);
		values1.put(COLUMN_UPDATE_ICON_ID, updateIconId);
		values1.put(COLUMN_APP_SCREEN_NUMBER, screenNumber);
		values1.put(COLUMN_APP_TYPE, type);
		values1.put(COLUMN_APP_LEVEL, level);
		values1.put(COLUMN_DISPLAY_NAME, displayName);
		values1.put(COLUMN_APP_INDEX, appIndex);
		values1.put(COLUMN_IS_SHORTCUT, isShortcut);
		values1.put(COLUMN_BUNDLE_ID, bundleId);
		values1.put(COLUMN_MENU_ICON, menu_icon);
		values1.put(COLUMN_BUNDLE_KEYS, keys);
		values1.put(COLUMN_BUNDLE_VALUES, values);
		values1.put(COLUMN_APP_MODEL_ID, app_model_id);
		values1.put(COLUMN_APP_MODEL_PARENT_ID, app_parentId);
		values1.put(COLUMN_APP_HAS_CHILD, isExpendable + "||" + isFont);
		
		// Deleting first makes re-adding a name replace its row instead of duplicating it.
		// sqlEscapeString quotes the name so that it can be placed inline in the SQL.
		mDB.execSQL("DELETE FROM " + TABLE_APPS + " WHERE " + COLUMN_APP_ID + "=" +DatabaseUtils.sqlEscapeString(name));
		return mDB.insert(TABLE_APPS, null, values1);
	}

	public static void deleteApp(SQLiteDatabase mDB, String appId)
	{
		// Logs the number of rows removed, which is 0 when the id is absent.
		final int row = mDB.delete(TABLE_APPS, COLUMN_APP_ID + " = ?", new String[] { appId });
		Log.i("AppShortcutTable", "deleteShortcut() isDeleted :: "+ row);
	}
	
	/**
	 * Removes every row. The in-memory grid is not touched.
	 */
	public static void deleteApps(SQLiteDatabase mDB)
	{
		Log.d("AppsTable", "deleteApps() - begin");
		mDB.execSQL("DELETE FROM " + TABLE_APPS);
	}
	
	/**
	 * The given id is matched against the app id column, just as in deleteApp.
	 */
	public static void deleteShortcut(SQLiteDatabase mDB, String bundleID)
	{
		final int row = mDB.delete(TABLE_APPS, COLUMN_APP_ID + " = ?", new String[] { bundleID });
		Log.i("AppShortcutTable", "deleteShortcut() isDeleted :: "+ row);
	}
	
	/**
	 * Returns every row in no set order, and the caller must close the cursor. loadToCache reads
	 * each of these columns by name, so a column removed here breaks loading.
	 */
	public static Cursor getAllApps(SQLiteDatabase mDB) {
		Cursor c = mDB.query(TABLE_APPS, new String[] { COLUMN_APP_ID, COLUMN_NAME, COLUMN_ICON_ID, COLUMN_UPDATE_ICON_ID,
				COLUMN_ACTION_CLASS, COLUMN_APP_SCREEN_NUMBER, COLUMN_APP_TYPE,COLUMN_APP_LEVEL, COLUMN_DISPLAY_NAME, COLUMN_APP_INDEX, COLUMN_IS_SHORTCUT, COLUMN_BUNDLE_ID, COLUMN_MENU_ICON,
				COLUMN_BUNDLE_KEYS,COLUMN_BUNDLE_VALUES, COLUMN_APP_MODEL_ID, COLUMN_APP_MODEL_PARENT_ID, COLUMN_APP_HAS_CHILD}, null,null, null, null, null);
		return c;
	}
	
	/**
	 * Only rows with isShortcut equal to 1 are returned, so rows marked -1 are excluded.
	 */
	public static Cursor getAllShortcutApps(SQLiteDatabase mDB) {
		Cursor c = mDB.rawQuery("SELECT * FROM " + TABLE_APPS + " WHERE " + COLUMN_IS_SHORTCUT +" = 1", null);
		return c;
	}
		
	/**
	 * Unlike getAllApps, this also returns _ID. Because addRecord deletes before inserting, at
	 * most one row is expected per name.
	 */
	public static Cursor getRecord(SQLiteDatabase mDB, String name) {
		Cursor c = mDB.query(TABLE_APPS, new String[] { _ID, COLUMN_APP_ID, COLUMN_NAME, COLUMN_ICON_ID, COLUMN_UPDATE_ICON_ID,
				COLUMN_ACTION_CLASS, COLUMN_APP_SCREEN_NUMBER,
				COLUMN_APP_TYPE, COLUMN_APP_LEVEL, COLUMN_DISPLAY_NAME, COLUMN_APP_INDEX, COLUMN_IS_SHORTCUT, COLUMN_BUNDLE_ID, COLUMN_MENU_ICON,
				COLUMN_BUNDLE_KEYS, COLUMN_BUNDLE_VALUES, COLUMN_APP_MODEL_ID, COLUMN_APP_MODEL_PARENT_ID, COLUMN_APP_HAS_CHILD}, COLUMN_APP_ID + "=" +DatabaseUtils.sqlEscapeString(name),null, null, null, null, null);
		return c;
	}

	/**
	 * Queries the whole table only to read its column names, and compares them ignoring case. The
	 * cursor is closed on both return paths.
	 */
	public static boolean isExistColumn(String columnName, SQLiteDatabase mDB) {
		Cursor cursor = mDB.query(TABLE_APPS, null, null, null,null, null, null);
		String[] columnNames = cursor.getColumnNames();
		for (String col : columnNames) {
			if (col.equalsIgnoreCase(columnName)) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}
	
	/**
	 * data.get(0) must be the app id and data.get(1) the new display name. A list with fewer than
	 * two elements throws.
	 */
	public static void updateAppDisplayName(SQLiteDatabase mDB, ArrayList<String> data)
	{
		String where = AppsTable.COLUMN_APP_ID + " = ?";
		String[] whereArgs = {data.get(0)};
        
		ContentValues values = new ContentValues();
        values.put(AppsTable.COLUMN_DISPLAY_NAME, data.get(1));
        
        mDB.update(TABLE_APPS, values, where, whereArgs);
	}
	
}
