/*
 * Provides search suggestions for users through a ContentProvider. query accepts no selection,
 * arguments or sort order, matches the URI, and for suggestion URIs lowercases the last path
 * segment and gets matching users from SearchCache.getDynamicUserMatch. Each user becomes one
 * MatrixCursor row in COLUMNS order. Shortcut-refresh URIs return null, and insert, update and
 * delete throw UnsupportedOperationException.
 */
package com.ms.engage.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;

import java.util.List;

public class DynamicUserSearchProvider extends ContentProvider {
    /**
     * The authority for this provider.
     */
    public static String AUTHORITY = "dynamicuser";

    /**
     * Built when the instance is created, using the value AUTHORITY has at that moment.
     */
    protected UriMatcher sURIMatcher = buildUriMatcher();

    protected static final int SEARCH_SUGGEST = 0;

    protected static final int SHORTCUT_REFRESH = 1;

    /**
     * The columns we'll include in our search suggestions.  There are others that could be used
     * to further customize the suggestions, see the docs in {@link SearchManager} for the details
     * on additional columns that are supported.
     */
    public static final String[] COLUMNS = {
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
        Log.d("SuggestionsProvider", "OnCreate");
        // The returned Resources object is discarded.
        getContext().getResources();
        return true;
    }

     /**
      * Value order must match COLUMNS: the id is used both as "_id" and as the intent data,
      * followed by the name and presenceStr.
      */
     public Object[] columnValuesOfModel(EngageUser data){
         return new String[]{data.id,data.name,data.presenceStr,data.id};
     }

     public Cursor getSuggestions(String query,String[] projection){
          // A null query becomes the empty string before the cache lookup.
          query = query == null ? "" : query.toLowerCase();
          List<EngageUser> arrayList = SearchCache.getDynamicUserMatch(query);
          MatrixCursor cursor = new MatrixCursor(COLUMNS);
          for(EngageUser item:arrayList){
              cursor.addRow(columnValuesOfModel(item));
          }
         return cursor;
     }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // Rejects any filtering or ordering, since results come only from the cache match on the
        // path query.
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
                
                Log.d("DynamicUserSearchProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
                // For a URI whose path is search_suggest_query/Ann, the segments are
                // [search_suggest_query, Ann], so "ann" is searched; a bare search_suggest_query
                // path passes null, which becomes "".
                return getSuggestions(uri.getPathSegments().size() > 1 ?( uri.getLastPathSegment().toLowerCase()) : query_string,projection);
            case SHORTCUT_REFRESH:
                if(uri.getPathSegments().size()>1) {
                    query_string = uri.getLastPathSegment();
                }
                // Shortcut refresh always yields a null cursor, whether or not a segment is
                // present.
                return null;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

    }
    @Override
    public String getType(Uri uri) {
        // Reports the SearchManager suggestion or shortcut MIME type and throws for any other URI.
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
        // This provider is read-only; every write call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
