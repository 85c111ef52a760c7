/*
 * Provides search suggestions for feeds through a ContentProvider. query rejects selection,
 * arguments and sort order, and for suggestion URIs takes the lowercased last path segment and
 * gets matching feeds from SearchCache.getFeedMatch, one MatrixCursor row per feed.
 * Shortcut-refresh URIs return null. Unlike the user provider, insert, update and delete are
 * silent no-ops. processView separately resolves a feed's user to a cached profile image.
 */
package com.ms.engage.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.List;

public class FeedsSuggestionProvider extends ContentProvider {
    /**
     * The authority for this provider.
     */
    public static String AUTHORITY = "feed";

    /**
     * Built at instance creation from the current AUTHORITY value.
     */
    protected UriMatcher sURIMatcher = buildUriMatcher();

    protected static final int SEARCH_SUGGEST = 0;

    protected static final int SHORTCUT_REFRESH = 1;

    /**
     * The columns we'll include in our search suggestions.  There are others that could be used
     * to further customize the suggestions, see the docs in {@link SearchManager} for the details
     * on additional columns that are supported.
     */
    final protected static String[] COLUMNS = {
            "_id", // 0
            SearchManager.SUGGEST_COLUMN_TEXT_1, // 1
            SearchManager.SUGGEST_COLUMN_TEXT_2, // 2
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,// 3
    };
    public UriMatcher buildUriMatcher() {
       UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
       matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
       matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
       matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
       matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        return true;
    }
     /**
      * Row values follow COLUMNS order: id as "_id", name, feedMessage, then id again as intent
      * data.
      */
     public Object[] columnValuesOfModel(Feed data){
         return new String[]{data.id,data.name,data.feedMessage,data.id};
     }

     public Cursor getSuggestions(String query,String[] projection) {
        Log.d("FeedsSuggestionProvider", "uri :: " + query);
        // Lowercases and trims, so "  Hello " becomes "hello"; null becomes "".
        query = query == null ? "" : query.toLowerCase().trim();
        List<Feed> arrayList = SearchCache.getFeedMatch(query);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for(Feed item:arrayList){
            cursor.addRow(columnValuesOfModel(item));
        }
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Log.d("FeedsSuggestionProvider", "uri :: " + uri);
        Log.d("FeedsSuggestionProvider", "selection :: " + selection);
        Log.d("FeedsSuggestionProvider", "uri.getPathSegments() :: " + uri.getPathSegments());

        // Only the path query filters results; any selection, argument or sort order is rejected.
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }
    
        String query_string=null;
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                
                Log.d("FeedsSuggestionProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
                // With a path of search_suggest_query/News, "news" is searched; with no trailing
                // segment, null is passed and becomes "".
                return getSuggestions(uri.getPathSegments().size() > 1 ?( uri.getLastPathSegment().toLowerCase()) : query_string, projection);
            case SHORTCUT_REFRESH:
                if(uri.getPathSegments().size()>1) {
                    query_string = uri.getLastPathSegment();
                }
                // Shortcut refresh always returns a null cursor.
                return null;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

    }
    @Override
    public String getType(Uri uri) {
        // Maps a suggestion URI or a shortcut URI to its SearchManager MIME type; anything else
        // throws.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SHORTCUT_REFRESH:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Write operations change nothing and report zero rows or a null Uri rather than throwing.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
    
    /**
     * Picks the sender's profile image, but for categories "B", "K" and "E" uses the recipient
     * instead. category must be non-null because it is compared outside the try.
     */
    public Drawable processView(Feed feedsData){
	     String profileId = feedsData.fromUserId; 
	     String toProfileId = feedsData.toUserId; 
	     String type = feedsData.category;
	     if(type.equals("B")|| type.equals("K") || type.equals("E"))
	    	 profileId = toProfileId;
	     
	     Drawable userImage = null;
	     
	     // Returns null when the colleague is not cached or the lookup throws; any exception is
	     // swallowed.
	     try {
		     EngageUser sessionUserEntry = MAColleaguesCache.getInstance().getColleague(profileId);
		     if(sessionUserEntry != null) {
		    	 userImage = sessionUserEntry.profileImage;
		     }
	    } catch (Exception e) {
		}
	     return userImage;
    }
}
