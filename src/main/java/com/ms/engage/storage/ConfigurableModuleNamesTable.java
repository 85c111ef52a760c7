/*
 * Stores pairs of module id and configurable display name in a table and copies those names into
 * static label fields of TaskCache and ConfigurationCache, so the UI can show each module under
 * the name configured for it.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.TaskCache;

public class ConfigurableModuleNamesTable implements BaseColumns {
	
	public static final String TASK_BUCKET_TABLE     		 = "task_bucket_table";
	/* Module ids handled when loading:
	Company
	People
	Departments
	Groups  
	Tasks
	Task
	Projects
	Pending_Tasks
	Completed_Tasks
	News Feed
	*/
	public static final String COLUMN_MODULE_ID  		 	 = "task_bucket_id";	
	public static final String COLUMN_MODULE_NAME 	   		 = "task_bucket_name";
		
	
	/**
	 * Inserts one pair of module id and display name, returning the row id or -1 on error.
	 */
	public static long addRecord(SQLiteDatabase db, String bucketId, String bucketName) {
		return db.insert(TASK_BUCKET_TABLE, null, CommonHelpers.buildContentValues(
				  COLUMN_MODULE_ID, bucketId, COLUMN_MODULE_NAME, bucketName));
	}
	
	public static void deleteModuleNameTable(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TASK_BUCKET_TABLE);
	}
	
	/**
	 * Clears the task bucket map, then applies each row; ids not listed in the chain below are
	 * ignored, and a later row with the same id overwrites the earlier value.
	 */
	public static void loadConfigurableModuleNamestoCache(SQLiteDatabase db) {
		Cursor cur = null;
		try {
			cur = db.query(TASK_BUCKET_TABLE, new String[] { COLUMN_MODULE_ID ,  COLUMN_MODULE_NAME  }, 
					null, null, null, null, null, null);
			
			TaskCache.taskBucketTypeList.clear();
			
			if(cur != null) {
				if(cur.getCount() > 0) {
					cur.moveToFirst();
					
					String bktKey   = null;
					String metaType = null;
					
					do {
						bktKey = cur.getString(cur.getColumnIndex(COLUMN_MODULE_NAME));
						metaType = cur.getString(cur.getColumnIndex(COLUMN_MODULE_ID));
						// The two task-status ids are collected in a map keyed by id, and every
						// other recognised id sets one static label.
						if(metaType.equals("Pending_Tasks") || metaType.equals("Completed_Tasks"))
						TaskCache.taskBucketTypeList.put(metaType, bktKey);
						else if(metaType.equals("Tasks")) {
							TaskCache.taskNamePlural = bktKey;
						}
						else if(metaType.equals("Projects"))
							ConfigurationCache.ProjectLabel = bktKey;
						else if(metaType.equals("Groups"))
							ConfigurationCache.GroupLabel = bktKey;
						else if(metaType.equals("Departments"))
							ConfigurationCache.DepartmentLabel = bktKey;
						else if(metaType.equals("People"))
							ConfigurationCache.ColleaguePluralName = bktKey;
						else if(metaType.equals("Company"))
							ConfigurationCache.CompanyInfoLabelName = bktKey;
						else if(metaType.equals("Task"))
							TaskCache.taskNameSingular = bktKey;
						else if(metaType.equals("News Feed"))
                            ConfigurationCache.InboxLabel = bktKey;
					} while(cur.moveToNext());
				}
				
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This close runs only when an exception skipped the close inside the try.
			if(cur != null && !cur.isClosed()) {
				cur.close();
			}
			// The database passed in is closed here on every path, so the caller must not reuse
			// that handle afterwards.
			if(db != null && db.isOpen()) {
				db.close();
			}
		}
	}

}
