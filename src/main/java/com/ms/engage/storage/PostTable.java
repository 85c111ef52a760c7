/*
 * Persists wiki posts in an SQLite post table plus three tables of post ids that mark posts as
 * pinned, recent or my wikis, and rebuilds the in-memory post tree from them. addRecord upserts
 * one post, packing its six reaction counts and six reaction flags into comma-separated strings.
 * loadToCache reads every post back through getAllRecords, unpacks those strings, links each post
 * under its parent in Cache.masterPostList and appends it to the pinned, recent or my-wiki root
 * post when its id appears in the matching id table. addRecordMy, addRecordPinned and
 * addRecordRecent put one id into an id table without duplicating it, the clear methods empty one
 * id table, and the deleteRecord overloads remove rows from the post table and all three id tables
 * together. Pin state is kept both in the isPinned column and in the pinned table, and
 * updatePinWiki and updateUnPinWiki change the two together.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Post;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class PostTable implements BaseColumns {

    public static final String  TABLE_POST      = "post_table";
    public static final String  COLUMN_POST_TITLE          = "post_title";
    public static final String  COLUMN_POST_ID  = "post_id";
    public static final String  COLUMN_DESC     = "desc";
    public static final String  COLUMN_STRIPPED_DESC = "stripped_desc";
    public static final String  COLUMN_CREATED_ID = "created_id";
    public static final String  COLUMN_CREATED_NAME = "create_name";
    public static final String  COLUMN_UPDATED_ID  = "updated_id";
    public static final String  COLUMN_UPDATED_NAME  = "updated_name";
    /**
     * Six counts joined by commas in the order like, superlike, haha, yay, wow, sad; loadToCache
     * splits them back by those positions.
     */
    public static final String  COLUMN_LIKE_COUNT  = "likeCount";
    /**
     * Six Y/N flags joined by commas, in the same order as the like counts.
     */
    public static final String  COLUMN_IS_LIKE = "isLike";
    public static final String  COLUMN_CREATED_AT     = "created_at";
    public static final String  COLUMN_UPDATED_AT      = "updated_at";
    public static final String  COLUMN_CONV_ID         = "convID";
    public static final String  COLUMN_MLINK        = "mlink";
    public static final String  COLUMN_IS_PINNED  = "isPinned";
    public static final String  COLUMN_FEED_ID      = "associated_feed_id";
    public static final String  COLUMN_COMMENT_COUNT = "commentCount";
    /**
     * Id-only membership tables: a post_id row here marks the post as a child of the pinned,
     * recent or my-wiki root when loadToCache runs.
     */
    public static final String PINNED_WIKI_TABLE = "pinned_wiki_table";
    public static final String RECENT_WIKI_TABLE = "recent_wiki_table";
    public static final String MY_WIKI_TABLE = "my_wiki_table";
    public static final String  COLUMN_URL      = "url";
    /**
     * Parent post id; children of the three root wiki ids are not linked through this column but
     * through the id tables.
     */
    public static final String  COLUMN_PARENT_ID = "parent_id";
    public static final String  COLUMN_CHILDREN_COUNT = "children_count";
    public static final String  COLUMN_TYPE = "type";

    /**
     *
     *
     * Following Method inserts the post, or updates it if it already exists
     *
     * @param mDatabase
     * @param post
     */
    public static long addRecord(SQLiteDatabase mDatabase, Post post) {
        ContentValues values = new ContentValues();
        // post.id is also the key the update fallback below matches on.
        values.put(PostTable.COLUMN_POST_ID, post.id);
        values.put(PostTable.COLUMN_POST_TITLE, post.name);
        values.put(PostTable.COLUMN_DESC, post.description);
        values.put(PostTable.COLUMN_STRIPPED_DESC, post.stripDesc);
        values.put(PostTable.COLUMN_CREATED_AT, post.createdAt);
        values.put(COLUMN_CREATED_ID, post.creatorID);
        values.put(COLUMN_CREATED_NAME, post.creatorName);
        values.put(PostTable.COLUMN_UPDATED_AT, post.updatedAt);
        values.put(COLUMN_UPDATED_ID, post.updatedByID);
        values.put(COLUMN_UPDATED_NAME, post.updatedByName);
        values.put(PostTable.COLUMN_CONV_ID, post.conversation_id);
        values.put(COLUMN_MLINK, post.mLink);
        values.put(PostTable.COLUMN_URL, post.postURL);
        values.put(PostTable.COLUMN_FEED_ID, post.assocFeedID);
        values.put(PostTable.COLUMN_COMMENT_COUNT, post.commentCount);
        // Example: counts 3, 0, 1, 0, 0, 2 for like through sad are stored as "3,0,1,0,0,2".
        values.put(COLUMN_LIKE_COUNT, post.likeCount + ","+ post.superlikeCount+ ","+ post.hahaCount+ ","
                     + post.yayCount+ ","+ post.wowCount+ ","+ post.sadCount);

        // Example: a post that is only liked and sad is stored as "Y,N,N,N,N,Y".
        values.put(COLUMN_IS_LIKE, (post.isLiked?"Y":"N") + ","+ (post.isSuperliked?"Y":"N") + ","+ (post.isHaha?"Y":"N") + ","
                     + (post.isYay?"Y":"N") + ","+ (post.isWow?"Y":"N") + ","+ (post.isSad?"Y":"N"));

        values.put(PostTable.COLUMN_PARENT_ID, post.parentId);
        values.put(COLUMN_CHILDREN_COUNT, post.children_count);
        values.put(COLUMN_IS_PINNED, post.isPinned?"Y":"N");
        values.put(COLUMN_TYPE, post.type);

        long i;
        // Any SQLiteConstraintException is taken to mean the post already exists, and its row is
        // then updated by post id instead.
        try {
            i = mDatabase.insertOrThrow(TABLE_POST, COLUMN_POST_TITLE, values);
        } catch (SQLiteConstraintException e){
            // On this path the result is the count of rows updated, such as 1, not a row id; 0
            // means no row with this id was found.
            i = mDatabase.update(PostTable.TABLE_POST, values, PostTable.COLUMN_POST_ID + " = ?", new String[]{String.valueOf(post.id)});
        }
        return i;
    }

    /**
     *
     *
     * Following Method gets complete record
     *
     * @param mDatabase
     */
    public static Cursor getAllRecords(SQLiteDatabase mDatabase) {

        // Any query failure is swallowed by the catch below, so the caller must check for null
        // before use and close the cursor afterwards; rows come unfiltered and in no set order.
        Cursor cursor=null;
        try {
            cursor =
                    mDatabase.query(PostTable.TABLE_POST,
                            new String[]{
                                    PostTable.COLUMN_POST_ID,
                                    PostTable.COLUMN_POST_TITLE,
                                    PostTable.COLUMN_DESC,
                                    PostTable.COLUMN_STRIPPED_DESC,
                                    PostTable.COLUMN_CREATED_AT,
                                    PostTable.COLUMN_CREATED_ID,
                                    PostTable.COLUMN_CREATED_NAME,
                                    PostTable.COLUMN_UPDATED_AT,
                                    PostTable.COLUMN_UPDATED_ID,
                                    PostTable.COLUMN_UPDATED_NAME,
                                    PostTable.COLUMN_CONV_ID,
                                    PostTable.COLUMN_MLINK,
                                    PostTable.COLUMN_URL,
                                    PostTable.COLUMN_FEED_ID,
                                    PostTable.COLUMN_COMMENT_COUNT,
                                    PostTable.COLUMN_COMMENT_COUNT,
                                    PostTable.COLUMN_LIKE_COUNT,
                                    PostTable.COLUMN_IS_LIKE,
                                    PostTable.COLUMN_PARENT_ID,
                                    PostTable.COLUMN_CHILDREN_COUNT,
                                    PostTable.COLUMN_IS_PINNED,
                                    PostTable.COLUMN_TYPE
                            }, null, null, null, null, null, null);
        }
        catch (Exception e){
            // a failed query leaves the cursor null
        }
        return cursor;
    }

    /**
     *
     *
     * Following Method gets the post record with the given id
     *
     * @param mDatabase
     * @param postId
     */
    public static Cursor getRecord(SQLiteDatabase mDatabase, String postId) {
        Cursor cursor = null;
        try{
            // postId is quoted inline with DatabaseUtils.sqlEscapeString rather than bound as an
            // argument; the projection order differs from getAllRecords, so callers should read
            // columns by name.
            cursor = mDatabase.query(PostTable.TABLE_POST,
                    new String[]{
                            PostTable.COLUMN_POST_TITLE,
                            PostTable.COLUMN_DESC,
                            PostTable.COLUMN_STRIPPED_DESC,
                            PostTable.COLUMN_CREATED_AT,
                            PostTable.COLUMN_CREATED_ID,
                            PostTable.COLUMN_CREATED_NAME,
                            PostTable.COLUMN_UPDATED_AT,
                            PostTable.COLUMN_UPDATED_ID,
                            PostTable.COLUMN_UPDATED_NAME,
                            PostTable.COLUMN_CONV_ID,
                            PostTable.COLUMN_MLINK,
                            PostTable.COLUMN_URL,
                            PostTable.COLUMN_FEED_ID,
                            PostTable.COLUMN_COMMENT_COUNT,
                            PostTable.COLUMN_COMMENT_COUNT,
                            PostTable.COLUMN_LIKE_COUNT,
                            PostTable.COLUMN_IS_LIKE,
                            PostTable.COLUMN_PARENT_ID,
                            PostTable.COLUMN_TYPE,
                            PostTable.COLUMN_CHILDREN_COUNT,
                            PostTable.COLUMN_IS_PINNED}, PostTable.COLUMN_POST_ID+"="+DatabaseUtils.sqlEscapeString(postId), null, null, null, null, null);
        }
        catch (Exception e){
            // a failed query leaves the cursor null
        }
        return cursor;
    }

    /**
     * The context is used only to restore root wiki posts missing from Cache.masterPostList; root
     * child lists are appended to, not cleared, and map entries with a loaded id are replaced.
     */
    public static void loadToCache(SQLiteDatabase mDatabase, Context context) {

        Cursor cursor = PostTable.getAllRecords(mDatabase);

        // Each root is looked up and, if absent, restoreRootWiki is called and the lookup
        // repeated, so later checks may find a root already restored by an earlier call.
        Post rootPinned = Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
        if(rootPinned == null){
            Utility.restoreRootWiki(context);
            rootPinned = Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
        }
        Post recentWiki = Cache.masterPostList.get(Constants.RECENT_WIKI_ID);
        if(recentWiki == null){
            Utility.restoreRootWiki(context);
            recentWiki = Cache.masterPostList.get(Constants.RECENT_WIKI_ID);
        }
        Post myWiki = Cache.masterPostList.get(Constants.MY_WIKIS_ID);
        if(myWiki == null){
            Utility.restoreRootWiki(context);
            myWiki = Cache.masterPostList.get(Constants.MY_WIKIS_ID);
        }

        // With a null cursor nothing is loaded, though the roots were still restored above.
        if (cursor != null) {
            int cursorSize = cursor.getCount();
            Log.i("PostTable", "loadToCache :: size : "+cursorSize);
            if (cursorSize > 0) {
                if(cursor.moveToFirst()) {

                    do {


                        // Each row is parsed in its own try, so a failing row stops where it
                        // failed and the loop moves on; effects already made for that row, such as
                        // parent linking or the map entry, remain.
                        try{
                        Post p = new Post(cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_POST_ID)));
                        p.name = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_POST_TITLE));
                        p.description = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_DESC));
                        p.stripDesc = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_STRIPPED_DESC));
                        p.createdAt = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_CREATED_AT));
                        p.creatorID = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_CREATED_ID));
                        p.creatorName = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_CREATED_NAME));
                        p.updatedAt = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_UPDATED_AT));
                        p.updatedByID = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_UPDATED_ID));
                        p.updatedByName = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_UPDATED_NAME));
                        p.conversation_id = cursor.getInt(cursor.getColumnIndex(PostTable.COLUMN_CONV_ID));
                        p.mLink = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_MLINK));
                        p.postURL = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_URL));
                        p.assocFeedID = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_FEED_ID));
                        p.commentCount = cursor.getInt(cursor.getColumnIndex(PostTable.COLUMN_COMMENT_COUNT));
                        p.parentId = cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_PARENT_ID));
                        // A null or non-numeric children_count throws here and drops the row
                        // through the catch below.
                        p.children_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_CHILDREN_COUNT)));
                        p.isExplored = "Y".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_PARENT_ID)));
                        p.type = cursor.getInt(cursor.getColumnIndex(PostTable.COLUMN_TYPE));

                        String likeCountStr= cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_LIKE_COUNT));
                        // Values are taken by position: "3,0,1,0,0,2" gives likeCount 3, hahaCount
                        // 1 and sadCount 2. Fewer than six parts throws
                        // ArrayIndexOutOfBoundsException and a null column throws
                        // NullPointerException, and either way the row is skipped.
                        String[] likeCount = likeCountStr.split(",");
                        p.likeCount = Integer.valueOf(likeCount[0]);
                        p.superlikeCount = Integer.valueOf(likeCount[1]);
                        p.hahaCount = Integer.valueOf(likeCount[2]);
                        p.yayCount = Integer.valueOf(likeCount[3]);
                        p.wowCount = Integer.valueOf(likeCount[4]);
                        p.sadCount = Integer.valueOf(likeCount[5]);

                        String isLikeStr= cursor.getString(cursor.getColumnIndex(PostTable.COLUMN_IS_LIKE));
                        // A flag is true only for "y" or "Y": "Y,N,N,N,N,Y" sets isLiked and isSad
                        // and clears the other four. The same six-part rule applies as for the
                        // counts.
                        String[] isLike = isLikeStr.split(",");
                        p.isLiked = isLike[0].equalsIgnoreCase("Y");
                        p.isSuperliked = isLike[1].equalsIgnoreCase("Y");
                        p.isHaha = isLike[2].equalsIgnoreCase("Y");
                        p.isYay = isLike[3].equalsIgnoreCase("Y");
                        p.isWow = isLike[4].equalsIgnoreCase("Y");
                        p.isSad = isLike[5].equalsIgnoreCase("Y");


                        // Posts with a non-root parent are attached to that parent. A placeholder
                        // parent is created if it has not been loaded yet, and a later row with
                        // the parent's id replaces that map entry, taking over its children.
                        if(p.parentId != null && !p.parentId.isEmpty()){
                            // Root ids are compared ignoring case, so a parent id differing from a
                            // root id only in case is also left unlinked.
                            if(!p.parentId.equalsIgnoreCase(Constants.RECENT_WIKI_ID) && ! p.parentId.equalsIgnoreCase(Constants.MY_WIKIS_ID)&& !p.parentId.equalsIgnoreCase(Constants.PINNED_WIKI_ID)) {
                                // The parent lookup uses the id exactly as stored, while the root
                                // check above ignores case.
                                Post parentPost = Cache.masterPostList.get(p.parentId);
                                if (parentPost == null) {
                                    parentPost = new Post(p.parentId);
                                    Cache.masterPostList.put(p.parentId, parentPost);
                                }
                                parentPost.posts.add(p);
                            }
                        }
                        Post existing = Cache.masterPostList.get(p.id);
                        if (existing != null && existing != p && existing.posts != null)
                            p.posts.addAll(existing.posts);
                        Cache.masterPostList.put(p.id, p);
                        // Membership in each id table is a separate parameterised query per post;
                        // any matching row counts, and the cursor is closed straight after
                        // counting.
                        String selectQuery = "SELECT * FROM "+ PINNED_WIKI_TABLE+" WHERE " + COLUMN_POST_ID +"=?";
                        Cursor cursor1 = mDatabase.rawQuery(selectQuery , new String[]{p.id});
                        boolean pinned = false;
                        if (cursor1 != null) {
                            pinned = cursor1.getCount() > 0;
                            cursor1.close();
                        }

                        if(pinned) {
                            // The root's child list is created on first use if it is still null.
                            if (rootPinned.posts == null)
                                rootPinned.posts = new ArrayList<>();

                            // Root lists are filled in the order rows come from getAllRecords, not
                            // the order ids were added to the id table.
                            rootPinned.posts.add(p);

                        }

                         // Same membership test against the my-wiki table; one post can join
                         // several roots at once.
                         selectQuery = "SELECT * FROM "+ MY_WIKI_TABLE+" WHERE " + COLUMN_POST_ID +"=?";
                         cursor1 = mDatabase.rawQuery(selectQuery , new String[]{p.id});
                         boolean myWiki1 = false;
                        if (cursor1 != null) {
                            myWiki1 = cursor1.getCount() > 0;
                            cursor1.close();
                        }

                        if(myWiki1) {
                            if (myWiki.posts == null)
                                myWiki.posts = new ArrayList<>();

                            myWiki.posts.add(p);

                        }
                        // Same membership test against the recent table.
                        selectQuery = "SELECT * FROM "+ RECENT_WIKI_TABLE+" WHERE " + COLUMN_POST_ID +"=?";
                         cursor1 = mDatabase.rawQuery(selectQuery , new String[]{p.id});
                         boolean recentWikiBoolean = false;
                        if (cursor1 != null) {
                            recentWikiBoolean = cursor1.getCount() > 0;
                            cursor1.close();
                        }

                        if(recentWikiBoolean) {
                            if (recentWiki.posts == null)
                                recentWiki.posts = new ArrayList<>();

                            recentWiki.posts.add(p);

                        }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }while (cursor.moveToNext());
                }
            }
        }
        // Closed outside the loop, so the cursor is released even when every row failed.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Deleting the id before inserting means calling this twice for one post leaves a single row;
     * returns the new row id, or -1 if the insert fails.
     */
    public static long addRecordMy(SQLiteDatabase mDatabase, Post post) {
        ContentValues values = new ContentValues();
        values.put(PostTable.COLUMN_POST_ID, post.id);
        mDatabase.execSQL("DELETE FROM " + MY_WIKI_TABLE + " WHERE "+ PostTable.COLUMN_POST_ID +"=" + DatabaseUtils.sqlEscapeString(post.id));
        return mDatabase.insert(MY_WIKI_TABLE, null, values);
    }

    /**
     * Same delete-then-insert as addRecordMy, but takes a bare id rather than a Post.
     */
    public static long addRecordPinned(SQLiteDatabase mDatabase, String id) {
        ContentValues values = new ContentValues();
        mDatabase.execSQL("DELETE FROM " + PINNED_WIKI_TABLE + " WHERE "+ PostTable.COLUMN_POST_ID +"=" + DatabaseUtils.sqlEscapeString(id));
        values.put(PostTable.COLUMN_POST_ID, id);
        return mDatabase.insert(PINNED_WIKI_TABLE, null, values);
    }

    /**
     * Same delete-then-insert for the recent table.
     */
    public static long addRecordRecent(SQLiteDatabase mDatabase, Post post) {
        ContentValues values = new ContentValues();
        values.put(PostTable.COLUMN_POST_ID, post.id);
        mDatabase.execSQL("DELETE FROM " + RECENT_WIKI_TABLE + " WHERE "+ PostTable.COLUMN_POST_ID +"=" + DatabaseUtils.sqlEscapeString(post.id));
        return mDatabase.insert(RECENT_WIKI_TABLE, null, values);
    }

    /**
     * delete with a null where clause removes every row and returns how many were removed, which
     * is logged.
     */
    public static void clearMyWiki(SQLiteDatabase mDatabase) {
        int i = mDatabase.delete(MY_WIKI_TABLE,null,null);
        Log.d("PostTable",i + " row My Deleted");
    }

    /**
     * Same pattern as clearMyWiki, for the pinned table; clearRecentWiki below does it for the
     * recent table.
     */
    public static void clearPinnedWiki(SQLiteDatabase mDatabase) {
        int i = mDatabase.delete(PINNED_WIKI_TABLE,null,null);
        Log.d("PostTable",i + " row pinned Deleted");
    }

    public static void clearRecentWiki(SQLiteDatabase mDatabase) {
        int i = mDatabase.delete(RECENT_WIKI_TABLE,null,null);
        Log.d("PostTable",i + " row Recent Deleted");
    }

    /**
     * Clears the post table and all three id tables together, so no id-table entry outlives its
     * post.
     */
    public static void deleteRecord(SQLiteDatabase mDatabase) {
        Log.d("PostTable", "deleteRecord");
        mDatabase.execSQL("DELETE FROM " + PostTable.TABLE_POST);
        mDatabase.execSQL("DELETE FROM " + MY_WIKI_TABLE);
        mDatabase.execSQL("DELETE FROM " + RECENT_WIKI_TABLE);
        mDatabase.execSQL("DELETE FROM " + PINNED_WIKI_TABLE);
    }

    /**
     * Removes one post and its id-table rows; its children's rows stay, and deleteWikiByParentId
     * removes direct children.
     */
    public static void deleteRecord(SQLiteDatabase mDatabase, String id) {
        mDatabase.execSQL("DELETE FROM " + PostTable.TABLE_POST + " WHERE "+PostTable.COLUMN_POST_ID+ "=" + DatabaseUtils.sqlEscapeString(id));
        mDatabase.execSQL("DELETE FROM " + MY_WIKI_TABLE + " WHERE "+ PostTable.COLUMN_POST_ID +"=" + DatabaseUtils.sqlEscapeString(id));
        mDatabase.execSQL("DELETE FROM " + RECENT_WIKI_TABLE + " WHERE "+ PostTable.COLUMN_POST_ID +"=" + DatabaseUtils.sqlEscapeString(id));
        mDatabase.execSQL("DELETE FROM " + PINNED_WIKI_TABLE + " WHERE "+ PostTable.COLUMN_POST_ID +"=" + DatabaseUtils.sqlEscapeString(id));
    }

    /**
     * Removes only direct children whose parent_id equals id; their id-table rows and any deeper
     * descendants are left as they are.
     */
    public static void deleteWikiByParentId(SQLiteDatabase mDatabase, String id) {
        int i = mDatabase.delete(PostTable.TABLE_POST, PostTable.COLUMN_PARENT_ID + " = ?", new String[] { id } );
        Log.d("PostTable",i + " rows of parent id" + id + " Deleted");
    }

    /**
     * Adds to the pinned table first, then sets isPinned to "Y"; if no post row has this id, the
     * update changes nothing but the pinned table still gains the id.
     */
    public static void updatePinWiki(SQLiteDatabase mDatabase, String id) {
            addRecordPinned(mDatabase,id);
            ContentValues values = new ContentValues();
            values.put(PostTable.COLUMN_IS_PINNED, "Y");
            mDatabase.update(PostTable.TABLE_POST, values, PostTable.COLUMN_POST_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Reverses updatePinWiki: drops the id from the pinned table and sets isPinned to "N".
     */
    public static void updateUnPinWiki(SQLiteDatabase mDatabase, String id) {
        mDatabase.execSQL("DELETE FROM " + PINNED_WIKI_TABLE + " WHERE "+ PostTable.COLUMN_POST_ID +"=" + DatabaseUtils.sqlEscapeString(id));
        ContentValues values = new ContentValues();
            values.put(PostTable.COLUMN_IS_PINNED, "N");
            mDatabase.update(PostTable.TABLE_POST, values, PostTable.COLUMN_POST_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
