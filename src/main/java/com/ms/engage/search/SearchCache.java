package com.ms.engage.search;

import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Local search over what the app already holds: feeds of the master feed list and colleagues of
 * the colleague cache, matched case-insensitively on their text. The last result of each kind is
 * kept while the text and the number of cached items stay the same, so the suggestion providers
 * and the search screen asking for the same text share it.
 */
public class SearchCache {

    private static final String TAG = "SearchCache";

    private static String lastFeedQuery;
    private static List<Feed> lastFeedMatch = new ArrayList<>();
    private static int lastFeedSourceSize = -1;
    private static String lastUserQuery;
    private static int lastUserSourceSize = -1;
    private static List<EngageUser> lastUserMatch = new ArrayList<>();

    /**
     * Feeds whose name, title or message contains the text; all feeds for an empty text.
     */
    public static synchronized List<Feed> getFeedMatch(String query) {
        String text = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        int sourceSize = FeedsCache.getMasterFeedsList().size();
        if (text.equals(lastFeedQuery) && sourceSize == lastFeedSourceSize)
            return new ArrayList<>(lastFeedMatch);
        List<Feed> result = new ArrayList<>();
        for (Feed feed : FeedsCache.getMasterFeedsList().values()) {
            if (contains(feed.name, text) || contains(feed.title, text) || contains(feed.feedMessage, text))
                result.add(feed);
        }
        Log.d(TAG, "getFeedMatch() : " + result.size());
        lastFeedQuery = text;
        lastFeedSourceSize = sourceSize;
        lastFeedMatch = result;
        return new ArrayList<>(result);
    }

    /**
     * Colleagues whose name or e-mail contains the text; all colleagues for an empty text.
     */
    public static synchronized List<EngageUser> getDynamicUserMatch(String query) {
        String text = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        int sourceSize = MAColleaguesCache.master.size();
        if (text.equals(lastUserQuery) && sourceSize == lastUserSourceSize)
            return new ArrayList<>(lastUserMatch);
        List<EngageUser> result = new ArrayList<>();
        for (EngageUser user : MAColleaguesCache.master.values()) {
            if (contains(user.name, text) || contains(user.emailId, text))
                result.add(user);
        }
        Log.d(TAG, "getDynamicUserMatch() : " + result.size());
        lastUserQuery = text;
        lastUserSourceSize = sourceSize;
        lastUserMatch = result;
        return new ArrayList<>(result);
    }

    /**
     * Forgets the kept results (sign-out).
     */
    public static synchronized void clear() {
        lastFeedQuery = null;
        lastFeedSourceSize = -1;
        lastFeedMatch = new ArrayList<>();
        lastUserQuery = null;
        lastUserSourceSize = -1;
        lastUserMatch = new ArrayList<>();
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }
}
