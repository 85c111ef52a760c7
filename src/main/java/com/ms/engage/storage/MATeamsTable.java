/*
 * Stores teams, held as Project objects, in a SQLite table and rebuilds MATeamsCache from it.
 * Boolean fields are written as "Y" or "N" text and read back with CommonHelpers.columnEquals.
 * loadToCache adds each row to the cache and then sorts the cache by name once. Deleting a single
 * team also removes its rows through MAConversationMembersTable.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MConversation;

public class MATeamsTable implements BaseColumns
{
	public static final String TAG = "MATeamsTable";
	/* Database table name */
	public static final String 	TABLE_TEAMS	=	"teams_table";
	
	/* Database TeamColumn name */
	public static final String 	COLUMN_TEAM_ID		=	"team_id";	
	public static final String 	COLUMN_NAME		=	"name";	
	public static final String 	COLUMN_IMAGE_URL			=	"img_url";	
	public static final String 	COLUMN_CREATOR_ID			=	"creator_id";
	public static final String 	COLUMN_HAS_DEFAULT_PHOTO			=	"has_default_photo";
	public static final String 	COLUMN_IS_DEFAULT_TEAM			=	"is_default";
	public static final String 	COLUMN_CAN_INVITE			=	"can_invite";
	public static final String 	COLUMN_UPDATED_TIME			=	"updated_at";

	
	/**
	 * Does no duplicate check. It returns the new row id, or -1 if the insert fails, since insert
	 * does not throw. COLUMN_NAME is the null-column hack for an otherwise empty row.
	 */
	public static long addRecord(SQLiteDatabase db, Project project)
	{
		long row = 0;

		ContentValues values = new ContentValues();
		values.put(COLUMN_TEAM_ID, project.id);
		values.put(COLUMN_NAME, project.name);
		values.put(COLUMN_IMAGE_URL, project.profileImageUrl);
		values.put(COLUMN_CREATOR_ID, project.creatorID);
		values.put(COLUMN_UPDATED_TIME, project.updatedTime);
		values.put(COLUMN_HAS_DEFAULT_PHOTO, project.hasDefaultPhoto?"Y":"N");
		values.put(COLUMN_IS_DEFAULT_TEAM, project.isDefaultTeam?"Y":"N");
		values.put(COLUMN_CAN_INVITE, project.canInviteMembers?"Y":"N");
		row = db.insert(TABLE_TEAMS, COLUMN_NAME, values);
		
		return row;
	}
	
	public static void deleteRecord(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM "+TABLE_TEAMS);
	}
	/**
	 * The team's member rows are removed before the team row itself.
	 */
	public static void deleteRecord(SQLiteDatabase db, String teamID)
	{
		MAConversationMembersTable.deleteRecord(db,teamID);
		db.execSQL("DELETE FROM "+TABLE_TEAMS+" WHERE "+COLUMN_TEAM_ID+"=?", new Object[]{String.valueOf(teamID)});
	}

	/**
	 * Returns rows in no particular order. loadToCache sorts them afterwards, and the caller must
	 * close the cursor.
	 */
	public static Cursor getRecord(SQLiteDatabase db)
	{
		Cursor c = db.query(TABLE_TEAMS, new String[] {COLUMN_NAME, COLUMN_TEAM_ID, COLUMN_IMAGE_URL,COLUMN_CREATOR_ID,
				COLUMN_HAS_DEFAULT_PHOTO,COLUMN_IS_DEFAULT_TEAM,COLUMN_CAN_INVITE,COLUMN_UPDATED_TIME}, null, null, null, null,null, null);
		return c;
	}
	
	public static void loadToCache(SQLiteDatabase db)
	{
		Log.d(TAG, "loadToCache() : BEGIN ");
		Cursor c = getRecord(db);
		
		if(c != null)
		{
			Log.d(TAG, "loadToCache() : c.getCount() :: "+c.getCount());
			if(c.getCount()>0)
			{
				if(c.moveToFirst())
				{
					do
					{
						String tempTeam_id = c.getString(c.getColumnIndex(COLUMN_TEAM_ID));
						String tempName = c.getString(c.getColumnIndex(COLUMN_NAME));
						String tempImg_url = c.getString(c.getColumnIndex(COLUMN_IMAGE_URL));
						String tempCreatorId = c.getString(c.getColumnIndex(COLUMN_CREATOR_ID));
						
						Project project = new Project(tempTeam_id, tempName);
						project.profileImageUrl = tempImg_url;
						project.creatorID = tempCreatorId;
						project.hasDefaultPhoto = CommonHelpers.columnEquals(c, COLUMN_HAS_DEFAULT_PHOTO,"Y");
						// The colour is not stored in the table. A new one is taken from
						// UiUtility.getNextColor for each team every time the cache loads.
						project.bgColor = UiUtility.getNextColor(); 
						project.updatedTime = c.getString(c.getColumnIndex(COLUMN_UPDATED_TIME));						
						
						// When an image URL is present, Utility.isDefaultPhoto decides the flag
						// and overrides the stored column. The column only counts when the URL is
						// null or empty.
						if(project.profileImageUrl != null && project.profileImageUrl.length() > 0)
							project.hasDefaultPhoto = Utility.isDefaultPhoto(project.profileImageUrl);
						project.isDefaultTeam = CommonHelpers.columnEquals(c, COLUMN_IS_DEFAULT_TEAM,"Y");
						project.canInviteMembers  = CommonHelpers.columnEquals(c, COLUMN_CAN_INVITE,"Y");
						MATeamsCache.getInstance().addTeam(project);	
						
					}while(c.moveToNext());
				}
				
				// Sorts once, after all rows are added, and only when the table had rows.
				MATeamsCache.getInstance().sortTeamsByName();
			}			
			c.close();			
		}
		Log.d(TAG, "loadToCache() : TeamsCache"+MATeamsCache.getInstance().teamsList);
		Log.d(TAG, "loadToCache() : END ");
	}
	
	/**
	 * Changes only the default-photo flag of the team whose team_id equals conv.id, and returns
	 * the number of rows updated.
	 */
	public static int updateConverstaionHasDefaultPhotoFlag(SQLiteDatabase db, MConversation conv)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_HAS_DEFAULT_PHOTO, conv.hasDefaultPhoto ? "Y":"N");
		return db.update(TABLE_TEAMS, values, "team_id=?", new String[]{String.valueOf(conv.id)});
	}
	
	/**
	 * Renames the team with the given id and returns the number of rows updated, which is 0 if
	 * there is no such team.
	 */
	public static int updateConverstaionName(SQLiteDatabase db, String groupName, String convId)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, groupName);
		return db.update(TABLE_TEAMS, values, COLUMN_TEAM_ID+"=?", new String[]{String.valueOf(convId)});
	}
	
}
