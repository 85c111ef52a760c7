/*
 * Maps Project objects to rows of project_table and back, storing most booleans as "Y"/"N" text.
 * addRecord packs some fields into shared columns: the archive flag with icon properties, and six
 * feature flags in is_idea_enabale. loadToCache reverses that packing by splitting on "||".
 * loadToCache reads every row through getAllRecords, clears MATeamsCache once it knows there is at
 * least one row, and then adds each rebuilt Project to that cache. The delete and update methods
 * change rows only and leave the cache as it is.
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
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MConversation;

public class ProjectsTable implements BaseColumns {
    
    /**
     * Only these two column names have constants. Every other name is a literal repeated in
     * addRecord, both column lists and loadToCache, so renaming a column means editing each copy.
     */
    public static final String COLUMN_NAME ="name";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id";

    public static long addRecord(SQLiteDatabase db, Project project) {
        ContentValues cv = new ContentValues();

        // Starts as "Y" or "N" and may be extended below. For example, an archived project with
        // iconProperties "abc" is stored as "Y||abc". A null or empty iconProperties leaves just
        // "Y", which loadToCache reads through its plain branch.
        String is_archive;
        if(project.isArchived)
        {
            is_archive="Y";
        }
        else
        {
            is_archive="N";
        }

        // the icon properties are stored together with the archive flag, separated by "||"
        String iconProperties = project.iconProperties;
        if(iconProperties != null && !iconProperties.isEmpty()) {
            is_archive = CommonHelpers.newBuilderConcatTwo(is_archive, "||").append(project.iconProperties).toString();
        }

        cv.put(ProjectsTable.COLUMN_NAME, project.name);
        cv.put("img_url", project.profileImageUrl);
        cv.put("is_private", project.isPrivate ? "Y" : "N");
        // is_project holds teamType, and loadToCache reads it back with getInt.
        cv.put("is_project", project.teamType);
        cv.put("can_invite_members", project.canInviteMembers ? "Y" : "N");
        cv.put("upload_access", project.uploadAccess);
        // The description column carries the team-admin flag as "Y"/"N", and loadToCache reads it
        // back into isTeamAdmin.
        cv.put("description", project.isTeamAdmin ? "Y" : "N");
        cv.put("creatorId", project.creatorID);
        cv.put(ProjectsTable.COLUMN_CONVERSATION_ID, project.id);
        cv.put("is_guest", project.isGuestEnabled ? "Y" : "N");
        cv.put("is_task", project.isTaskEnabled ? "Y" : "N");
        cv.put("is_file", project.isFileEnabled ? "Y" : "N");
        cv.put("is_secret", project.isSecret ?"Y":"N");
        cv.put("is_opportunity", project.isOpportunity ?"Y":"N");
        cv.put("is_archive", is_archive);
        // Stored as decimal text. loadToCache turns it back into a long with Long.parseLong.
        cv.put("last_updated", ""+project.getTimeOfLastActivity());
        // String concatenation turns a null folderID into the text "null".
        cv.put("folderId", ""+project.folderID);
        cv.put("conv_sub_type", project.convSubType);

        cv.put("can_post", project.canPost);

        cv.put("is_wall", project.isWallEnabled ? "Y" : "N");
        cv.put("is_post", project.isPostEnabled ? "Y" : "N");
        cv.put("is_wiki", project.isWikiEnabled ? "Y" : "N");
        cv.put("isMyGroup", project.isMyGroup ? "Y" : "N");
        cv.put("hasGuestUsers", project.hasGuestUsers ? "Y" : "N");

        // several feature flags are stored in one column, separated by "||"
        String isIdeaEnabale= project.isIdeaEnabled ? "Y" : "N";
        // The order is idea, chat, mention, announcement, page, calendar, and loadToCache reads
        // the parts in that order. For example, idea and calendar on with the rest off gives
        // "Y||N||N||N||N||Y".
        isIdeaEnabale = CommonHelpers.newBuilderConcatTwo(isIdeaEnabale, "||").append(project.isChatEnabled ? "Y" : "N").toString();
        isIdeaEnabale = CommonHelpers.newBuilderConcatTwo(isIdeaEnabale, "||").append(project.isMentionEnabled ? "Y" : "N").toString();
        isIdeaEnabale = CommonHelpers.newBuilderConcatTwo(isIdeaEnabale, "||").append(project.canPostAnnouncement ? "Y" : "N").toString();
        isIdeaEnabale = CommonHelpers.newBuilderConcatTwo(isIdeaEnabale, "||").append(project.isPageEnabled ? "Y" : "N").toString();
        isIdeaEnabale = CommonHelpers.newBuilderConcatTwo(isIdeaEnabale, "||").append(project.isCalendarEnabled ? "Y" : "N").toString();
        cv.put("is_idea_enabale", isIdeaEnabale);
        cv.put("is_pinned", project.isPinned ? "Y" : "N");

        // Android's insert returns the new row id, or -1 if the insert fails.
        return db.insert("project_table", null, cv);
    }

    public static void deleteProject(SQLiteDatabase db, String projectID) {
        Log.d("ProjectsTable", "deleteProjects() - begin");
        // projectID is bound as an argument rather than concatenated into the SQL. If no row
        // matches, nothing is deleted.
        String selectStatement = "DELETE FROM project_table WHERE conversation_id=?";
        db.execSQL(selectStatement, new Object[]{projectID});
    }
    public static void deleteProjects(SQLiteDatabase db) {
        Log.d("ProjectsTable", "deleteProjects() - begin");
        String selectStatement = "DELETE FROM project_table";
        db.execSQL(selectStatement);
    }

    public static Cursor getAllRecords(SQLiteDatabase db) {
        // The same 26 columns that addRecord writes. loadToCache finds each one by name, so the
        // order here does not matter.
        String[] columns ={"name", "img_url",
                "is_private","conversation_id","is_guest",
                "is_task","is_file","is_secret","is_project",
                "description",
                "can_invite_members",
                "upload_access",
                "creatorId",
                "is_opportunity",
                "is_archive",
                "last_updated",
                "folderId",
                "conv_sub_type",
                "is_wall",
                "can_post",
                "is_post",
                "isMyGroup",
                "hasGuestUsers",
                "is_pinned",
                "is_wiki",
                "is_idea_enabale"
                };
        return db.query("project_table", columns, null, null, null, null, null, null);
    }

    public static Cursor getRecord(SQLiteDatabase db, long rowIndex) {
        // The same 26 columns as getAllRecords, in a different order.
        String[] columns = { "name", "img_url", "is_private", "conversation_id",
                "is_guest",
                "is_task",
                "is_file",
                "is_secret",
                "is_opportunity",
                "description",
                "is_archive",
                "last_updated",
                "folderId",
                "conv_sub_type",
                "is_wall",
                "can_post",
                "is_post",
                "isMyGroup",
                "hasGuestUsers",
                "is_wiki",
                "is_idea_enabale",
                "is_project",
                "can_invite_members",
                "upload_access",
                "creatorId",
                "is_pinned"
        };

        // Builds the selection by concatenation, so a rowIndex of 7 gives "_id=7". _id is the
        // BaseColumns id column.
        String selection = CommonHelpers.concatLong("_id=", rowIndex);
        return db.query("project_table", columns, selection, null, null, null, null, null);
    }

    public static boolean isExistColumn(String columnName, SQLiteDatabase db) {
        // Reads every row and column only to get the column names from the cursor.
        Cursor c = db.query("project_table", null, null, null, null, null, null);
        String[] s;
        s = c.getColumnNames();
        boolean isMatch = false;
        for (String column : s) {
            // The match ignores case, so "IS_PINNED" matches "is_pinned".
            if (column.equalsIgnoreCase(columnName)) {
                isMatch = true;
                break;
            }
        }
        c.close();
        return isMatch;
    }

    /**
     * this function loads from DB to RAM cache
     */
    public static boolean loadToCache(SQLiteDatabase db) {
        // Returns true only if the table had at least one row. With zero rows or a null cursor,
        // MATeamsCache is never cleared, so whatever it held before stays.
        Cursor c = getAllRecords(db);
        int rowCount = 0;
        if (c != null) {
            rowCount = c.getCount();
            if (rowCount > 0) // at least one record
            {
                c.moveToFirst();

                // Clearing waits until rows are known to exist, so the cache is replaced only with
                // fresh data.
                MATeamsCache.clearCacheData();
                do {
                    // is_project is read as an int, and can_invite_members is passed as the raw
                    // "Y"/"N" text.
                    Project project = new Project(c.getString(c.getColumnIndex("conversation_id")), c.getString(c
                            .getColumnIndex("name")), c.getString(c.getColumnIndex("is_private")), c
                            .getString(c.getColumnIndex("img_url")), c.getInt(c.getColumnIndex("is_project")), c.getString(c.getColumnIndex("creatorId")), c.getString(c.getColumnIndex("can_invite_members")));
                    project.uploadAccess = c.getInt(c.getColumnIndex("upload_access"));
                    project.isGuestEnabled = CommonHelpers.cursorStringEquals(c, "is_guest", "Y");
                    project.isTaskEnabled = CommonHelpers.cursorStringEquals(c, "is_task", "Y");
                    project.isFileEnabled = CommonHelpers.cursorStringEquals(c, "is_file", "Y");
                    project.isSecret= CommonHelpers.cursorStringEquals(c, "is_secret", "Y");
                    project.isOpportunity=CommonHelpers.cursorStringEquals(c, "is_opportunity", "Y");

                    String is_archive = (c.getString(c.getColumnIndex("is_archive")));
                    if(is_archive.contains("||")) {
                        // The pipes are escaped because split takes a regex, where a bare | means
                        // alternation. "Y||abc" splits into ["Y", "abc"], which gives isArchived
                        // true and iconProperties "abc".
                        String[] tempArch = is_archive.split("\\|\\|");
                        project.isArchived = tempArch[0].equals("Y");
                        project.iconProperties = is_archive.split("\\|\\|")[1];
                    }
                    else {
                        project.isArchived = CommonHelpers.cursorStringEquals(c, "is_archive", "Y");
                    }

                    // If anything in this block throws, for example Long.parseLong on text that is
                    // not a number or equals on a null column, the remaining reads in the block
                    // are skipped. Those fields keep their earlier values, and the row is still
                    // added to the cache.
                    try{
                        project.setLastActiveAt(Long.parseLong(c.getString(c.getColumnIndex("last_updated"))));

                        project.isWallEnabled = (c.getString(c.getColumnIndex("is_wall"))).equals("Y");
                        project.isPostEnabled = (c.getString(c.getColumnIndex("is_post"))).equals("Y");
                        project.isWikiEnabled = (c.getString(c.getColumnIndex("is_wiki"))).equals("Y");
                        project.isMyGroup = (c.getString(c.getColumnIndex("isMyGroup"))).equals("Y");
                        project.hasGuestUsers = (c.getString(c.getColumnIndex("hasGuestUsers"))).equals("Y");

                        String isIdeaEnabale = (c.getString(c.getColumnIndex("is_idea_enabale")));
                        // A value with no "||" holds only the idea flag, handled in the else
                        // branch. The other five flags then keep their earlier values.
                        if(isIdeaEnabale.contains("||")){
                            String[] ideaSplit = isIdeaEnabale.split("\\|\\|");
                            // Each length check guards the index it reads. For the six-part value
                            // "Y||N||N||Y||N||Y", length is 6, so indices 0–5 are all read.
                            if(ideaSplit.length > 0) {
                                if(ideaSplit[0] != null)
                                    project.isIdeaEnabled = ideaSplit[0].equals("Y");
                            }
                            if(ideaSplit.length > 1) {
                                if(ideaSplit[1] != null)
                                    project.isChatEnabled = ideaSplit[1].equals("Y");
                            }
                            if(ideaSplit.length > 2) {
                                if(ideaSplit[2] != null)
                                    project.isMentionEnabled = ideaSplit[2].equals("Y");
                            }
                            if(ideaSplit.length > 3) {
                                if(ideaSplit[3] != null)
                                    project.canPostAnnouncement = ideaSplit[3].equals("Y");
                            }
                            if(ideaSplit.length > 4) {
                                if(ideaSplit[4] != null)
                                    project.isPageEnabled = ideaSplit[4].equals("Y");
                            }
                            if(ideaSplit.length > 5) {
                                if(ideaSplit[5] != null)
                                    project.isCalendarEnabled = ideaSplit[5].equals("Y");
                            }
                        }else {
                            project.isIdeaEnabled = (c.getString(c.getColumnIndex("is_idea_enabale"))).equals("Y");
                        }
                        project.isPinned = (c.getString(c.getColumnIndex("is_pinned"))).equals("Y");
                    }catch (Exception e){

                    }
                    // These reads sit outside the try, so they happen even when the try block
                    // stops early.
                    project.folderID = c.getString(c.getColumnIndex("folderId"));
                    project.convSubType = c.getString(c.getColumnIndex("conv_sub_type"));

                    // Worked out from the image URL each time the row loads, not stored in a
                    // column.
                    project.hasDefaultPhoto = Utility.isDefaultPhoto(project.profileImageUrl);
                    project.canPost = c.getInt(c.getColumnIndex("can_post"));

                    String is_ADmin = c.getString(c.getColumnIndex("description"));
                    // A null description column leaves isTeamAdmin unchanged.
                    if(is_ADmin != null)
                        project.isTeamAdmin = is_ADmin.equals("Y");

                    // The server-version check runs for each row and decides whether the project
                    // goes in through the instance method addProjectNew or the static addProject.
                    if(Utility.isServerVersion13_1(BaseActivity.getBaseInstance().get())){
                        MATeamsCache.getInstance().addProjectNew(project);
                    }else{
                        MATeamsCache.addProject(project);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        // rowCount stays 0 when the cursor is null, so the result is false in that case too.
        return (rowCount > 0);
    }

    public static int updateConverstaionName(SQLiteDatabase db, MConversation conversation) {
        ContentValues values = new ContentValues();
        values.put("name", conversation.name);
        // Renames every row whose conversation_id matches the conversation's id, converted with
        // String.valueOf. Returns how many rows changed, which is 0 if none matched.
        return db.update("project_table", values, "conversation_id=?", new String[]{String.valueOf(conversation.id)});
    }

}
