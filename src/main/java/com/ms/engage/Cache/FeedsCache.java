/*
 * Keeps a process-wide, in-memory cache of feeds, direct messages and their comments. There is one
 * master map from id to Feed, plus many static lists, each an ordered view for one screen or
 * filter. Most add methods first pass the incoming feed through the master map, merging it into a
 * stored feed with the same id. They then put the stored object into the target list when it is
 * not already there, so the lists share the master-map objects. Edits, reactions, polls, comments
 * and attachments are applied to the master-map object. deleteFeeds empties one list per tab
 * number, and clear resets everything before calling init to rebuild the master map.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************************
 *  Class is used for caching feeds and the feed lists built from them
 *
 *  **************************************************************************************/

public class FeedsCache {

    /**
     * Created lazily by getInstance. Every cache lives in a static field, so each instance reads
     * and writes the same data.
     */
    private static FeedsCache instance;
    /**
     * Public flags for other code to read and set. clear resets docFeedRequestResponse and
     * directMessagesParsed to false, and no method in this class changes the post flags on this
     * line.
     */
    public static boolean docFeedRequestResponse,  directMessagesParsed, isAllPostParse, isAnnouncementPostParse, isMustReadPostParse, isArchivedPostParse, isPinnedPostParse;
    /**
     * clear sets each of these five flags back to false.
     */
    public static boolean isUnreadDirectMessagesParsed, isDraftDirectMessagesParsed, isActionItemDirectMessagesParsed, isArchiveDirectMessagesParsed, isPinnedDirectMessagesParsed;
    public static Feed tempFeed;
    /**
     * Master map from id to Feed. The add methods store incoming feeds here and hand back the
     * stored object, so lists that hold it share one instance. Being a ConcurrentHashMap, it lets
     * deleteTeamFeedsFromMaster remove entries while iterating its entry set without a
     * ConcurrentModificationException. init gives it a new empty map.
     */
    private static ConcurrentHashMap<String,Feed> masterFeedsList = new ConcurrentHashMap<>();
    /**
     * Entries added through cacheFeed are the same objects held in masterFeedsList, so an edit to
     * the cached feed shows in every list holding it. These are plain ArrayLists with no locking.
     */
    public static ArrayList<Feed> myFeedsList = new ArrayList<>(),
            colleaguesFeedsList = new ArrayList<>(),
            directMessagesList = new ArrayList<>(),
            myWatchedFeedsList = new ArrayList<>(),
            myWallFeedsList = new ArrayList<>(),
            myMentionedFeedsList = new ArrayList<>(),
            myUnreadFeedsList = new ArrayList<>();

    /**
     * Reset to an empty table by init. No other method in this class reads or writes it.
     */
    public static HashMap<String,Vector<String>> pushFeedsIdTable = new HashMap<>();
    public static ArrayList<Feed> documentFeedsList = new ArrayList<>();
    public static HashMap<String, ArrayList<Feed>> filterWatchedFeedsList = new HashMap<>();
    /**
     * init keeps an existing map and creates one only when the field is null, so the recorded
     * times survive clear.
     */
    public static HashMap<String,Long> screenTimeMap = new HashMap<>();

    /**
     * Reset to an empty map by init.
     */
    public static HashMap<String,Object> unreadFeedsList = new HashMap<>();
    public static ArrayList<Feed> companyNewsFeedsList = new ArrayList<>();

    /**
     * Post lists are filled by addAllPostFeed and the methods after it, and emptied by deleteFeeds
     * for their tab numbers or by clear. tempFeedsList is rebuilt by deleteFeeds for tabs 2, 41
     * and 20 to hold that list's negative-id feeds.
     */
    public static ArrayList<Feed> postAll = new ArrayList<>(),
                                        postPinned = new ArrayList<>(),
                                        postAnnouncement = new ArrayList<>(),
                                        postMustRead = new ArrayList<>(),
                                        postArchivedList = new ArrayList<>(),
            tempFeedsList = new ArrayList<>(),
                                        unreadDirectMessagesList = new ArrayList<>();

    /**
     * Comments set aside by cacheComments, keyed by feed id, before deleteFeeds empties a list.
     * The field is final, so the map object itself is never swapped.
     */
    public static final HashMap<String, ArrayList<Comment>> tempCommentsList = new HashMap<>();
    /**
     * Feeds with statusType 1 go to the primary lists and those with statusType 2 to the secondary
     * ones. The unread variants are filled by addwhatsNewFeed.
     */
    public static ArrayList<Feed> primaryFeedsList = new ArrayList<>(),
            unreadPrimaryFeedsList = new ArrayList<>(),
            secondaryFeedsList = new ArrayList<>(),
            unreadSecondaryFeedsList = new ArrayList<>(),
            unreadmyMentionedFeedsList = new ArrayList<>(),
            pinnedDirectMessagesList = new ArrayList<>(),
            approvalsDirectMessagesList = new ArrayList<>(),
            notifiationFeedsList = new ArrayList<>();

    /**
     * Emptied in place by clear, so code holding this vector sees it empty.
     */
    public static MModelVector<Feed> tempCommentFeed = new MModelVector<Feed>();
    public static ArrayList<Feed> draftDirectMessagesList = new ArrayList<>();
    public static ArrayList<Feed> archivedDirectMessagesList = new ArrayList<>();
    /**
     * Question lists. deleteFeeds empties each one for its pair of tab numbers.
     */
    public static ArrayList<Feed> allQuestions = new ArrayList<>(), answeredQuestions = new ArrayList<>(), unansweredQuestions = new ArrayList<>(), pinnedQuestions = new ArrayList<>();
    public static ArrayList<Feed> recognitionFeedList = new ArrayList<>();
    public static ArrayList<Feed> teamAwardFeedList = new ArrayList<>();
    public static ArrayList<Feed> colleagueAwardFeedList = new ArrayList<>();
    public static ArrayList<Feed> allGreetring = new ArrayList<>();
    public static ArrayList<Feed> hashTagsFeeds = new ArrayList<>();

    /********************* use this method to add all feeds in the same collection ****************/
    public void addFeedstoCollection(ArrayList<Feed> source, ArrayList<Feed> destination) {
        // Each source feed goes through cacheFeed first, so the destination receives the
        // master-map object rather than the incoming copy. A null source leaves the destination
        // unchanged, and a feed the destination already contains is not added twice.
        if (source != null) {
            int size = source.size();
            for (int i = 0; i < size; i++) {
                Feed feed = source.get(i);
                feed = cacheFeed(feed);
                if (!destination.contains(feed)) {
                    destination.add(feed);
                }
            }
        }
    }

    /*************** Checking for feed existence in the feedslist ************/
    public boolean feedExistsInFeedList(String feedID) {
        // Scans only myFeedsList, comparing ids. An exception while reading an entry, such as a
        // null id, is printed and ends the scan, which then reports false.
        ArrayList<Feed> feeds = this.myFeedsList;
        for (int i = 0, size = feeds.size(); i < size; i++) {
            try {
                if (feeds.get(i).id.equals(feedID)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return false;
    }

    public static FeedsCache getInstance(){
        // Created on the first call. Later calls return the same object.
        if (instance == null) {
            instance = new FeedsCache();
        }
        return instance;
    }

    public void init() {
        // Replaces the master map, the two lists and the maps with new empty objects. Code still
        // holding the old objects keeps their contents, because nothing is cleared in place.
        masterFeedsList = new ConcurrentHashMap<>();
        myFeedsList = new ArrayList<>();
        myUnreadFeedsList = new ArrayList<>();
        pushFeedsIdTable = new HashMap<>();
        if(screenTimeMap == null) {
            screenTimeMap = new HashMap<>();
        }
        unreadFeedsList = new HashMap<>();
        filterWatchedFeedsList = new HashMap<>();
    }

    public static ConcurrentHashMap<String, Feed> getMasterFeedsList() {
        return masterFeedsList;
    }

    //this method is used to fetch the feed from the cache
    //if the feed does not exist in cache, it will be added to cache
    private Feed cacheFeed(Feed feed) {
        // When the id is already cached, the incoming feed is merged into the stored object, and
        // the stored object is returned for the caller to put into its lists. Otherwise the
        // incoming feed itself is stored and returned.
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
            feed =masterFeedsList.get(feed.id);
        }else
        {
            masterFeedsList.put(feed.feedId, feed);
        }
        return feed;
    }

    // Method to apply reaction base on reaction type
    private void applyReaction(Feed feed, String reactionType, boolean isMyReaction) {
        // A null, empty, Like or ALL reaction counts as a like. isMyReaction also sets the
        // matching flag, and unknown types change nothing. Example: a Haha from someone else
        // raises hahaCount by one and leaves isHaha as it was.
        if( reactionType == null || reactionType.isEmpty() || reactionType.equals("Like") || reactionType.equals("ALL") ) {
            feed.likeCount++;
            if(isMyReaction) {
                feed.isLiked=true;
            }
        } else if(reactionType.equals("SuperLike")) {
            feed.superlikeCount++;
            if(isMyReaction) {
                feed.isSuperliked=true;
            }
        } else if(reactionType.equals("Haha")) {
            feed.hahaCount++;
            if(isMyReaction) {
                feed.isHaha=true;
            }
        } else if(reactionType.equals("Yay")) {
            feed.yayCount++;
            if(isMyReaction) {
                feed.isYay=true;
            }
        } else if(reactionType.equals("Wow")) {
            feed.wowCount++;
            if(isMyReaction) {
                feed.isWow=true;
            }
        } else if(reactionType.equals("Sad")) {
            feed.sadCount++;
            if(isMyReaction) {
                feed.isSad=true;
            }
        }
    }

    private void cacheComments(ArrayList<Feed> feeds) {
        ArrayList<Comment> comm;
        // For each feed, keeps the comments whose id is set and compares above the string 0, then
        // stores them in tempCommentsList under the feed id. The comparison is on strings.
        // Example: 12 passes because the digit 1 sorts after 0, while 0 equals it and -5 sorts
        // before it, so both fail. A feed with no passing comment leaves any earlier entry in the
        // map untouched.
        for(int i=0; i < feeds.size(); i++){
            // A fresh list per feed, so comments never carry over from one feed to the next.
            comm = new ArrayList<>();

            if(feeds.get(i) == null || feeds.get(i).comments == null) {
                continue;
            }
            for(int j=0; j < feeds.get(i).comments.size(); j++){
                Comment cmnt = feeds.get(i).comments.get(j);
                if(cmnt == null) {
                    continue;
                }
                if(cmnt.id != null && !cmnt.id.isEmpty() && cmnt.id.compareTo("0") > 0) {
                    comm.add(cmnt);
                }
            }
            if(comm.size() > 0)
                tempCommentsList.put(feeds.get(i).id, comm);
        }

    }

    public void deleteMasterFeed(String feedID) {
        // Removes only the master entry. Lists that hold the feed keep it.
        masterFeedsList.remove(feedID);
    }

    public void addFeedToMaster(Feed feed) {
        // Same merge-or-store step as cacheFeed, but without returning the stored object or
        // touching any list.
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
        }else
        {
            masterFeedsList.put(feed.feedId, feed);
        }

    }

    public void addFeed(final Feed fd) {
        Feed feed = fd;
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
            // After merge, a nonzero incoming view count also copies the voice flag, view count
            // and voice URL straight onto the stored feed. A count of zero leaves those three
            // fields as merge left them.
            if(feed.totalViewCount!=0){
                masterFeedsList.get(feed.id).isPostVoiceEnabled = feed.isPostVoiceEnabled;
                masterFeedsList.get(feed.id).totalViewCount = feed.totalViewCount;
                masterFeedsList.get(feed.id).postVoiceUrl = feed.postVoiceUrl;
            }
            feed = masterFeedsList.get(feed.id);
        }else{
            masterFeedsList.put(feed.feedId, feed);
        }

        // Appends the stored object, then also files it under primary or secondary by statusType.
        // Any other status type lands in myFeedsList only.
        if(!myFeedsList.contains(feed)){
            myFeedsList.add(feed);
        }

        // status type 1 is primary, 2 is secondary
        if(feed.statusType == 1) {
            if(!primaryFeedsList.contains(feed)) {
                primaryFeedsList.add(feed);
            }
        } else if(feed.statusType == 2) {
            if(!secondaryFeedsList.contains(feed)) {
                secondaryFeedsList.add(feed);
            }
        }
    }

    public void addFeed(Feed feed, int iNo, String feedID) {
        // Drops whatever is cached under feedID from the master map and from myFeedsList, so the
        // old object does not appear beside the new one. The new feed is then stored and inserted
        // at iNo, which must lie between 0 and the list size, or add throws
        // IndexOutOfBoundsException.
        if (masterFeedsList.containsKey(feedID)) {
            Feed removeFeed = masterFeedsList.get(feedID);
            masterFeedsList.remove(feedID);
            if (removeFeed != null) {
                myFeedsList.remove(removeFeed);
            }
        }

        masterFeedsList.put(feed.feedId, feed);
        if(!myFeedsList.contains(feed)){
            myFeedsList.add(iNo, feed);
        }

        // The same iNo is used for the primary and secondary lists, so it must also be in range
        // for whichever of them the feed joins.
        if(feed.statusType == 1) {
            if(!primaryFeedsList.contains(feed)) {
                primaryFeedsList.add(iNo, feed);
            }
        } else if(feed.statusType == 2) {
            if(!secondaryFeedsList.contains(feed)) {
                secondaryFeedsList.add(iNo, feed);
            }
        }
    }

    public void addFeed(Feed fd, int iNo) {
        Feed feed = fd;
        // Position variant of addFeed(Feed). The stored object is inserted at iNo in myFeedsList
        // and in the primary or secondary list, without the voice-field copy.
        feed = cacheFeed(feed);

        if(!myFeedsList.contains(feed)){
            myFeedsList.add(iNo, feed);
        }

        if(feed.statusType == 1) {
            if(!primaryFeedsList.contains(feed)) {
                primaryFeedsList.add(iNo, feed);
            }
        } else if(feed.statusType == 2) {
            if(!secondaryFeedsList.contains(feed)) {
                secondaryFeedsList.add(iNo, feed);
            }
        }

        int iTmp = Integer.parseInt(feed.id);
    }

    public void addColleaguesFeed(Feed feed) {
        // Appends the stored object to the colleagues list unless it is already there.
        feed = cacheFeed(feed);

        if(!colleaguesFeedsList.contains(feed)) {
            colleaguesFeedsList.add(feed);
        }
    }

    public void addColleaguesFeed(Feed feed, int iNo, boolean addToColleagues) {
        feed = cacheFeed(feed);

        // feeds posted to the current user also go to the wall list
        if(feed.toUserId.equals(Engage.felixId) && !Engage.myWallFeeds.contains(feed)) {
            Engage.myWallFeeds.add(iNo, feed);
        }
        if(addToColleagues && !colleaguesFeedsList.contains(feed)) {
            colleaguesFeedsList.add(iNo, feed);
        }
    }

    public void addDocumentFeed(Feed feed) {
        // Both document variants cache first and skip feeds the list already holds. The second one
        // inserts at iNo instead of appending.
        feed = cacheFeed(feed);

        if(!documentFeedsList.contains(feed)) {
            documentFeedsList.add(feed);
        }
    }

    public void addDocumentFeed(Feed feed, int iNo) {
        feed = cacheFeed(feed);

        if(!documentFeedsList.contains(feed)) {
            documentFeedsList.add(iNo, feed);
        }
    }

    public void addwhatsNewFeed(Feed feed) {
        feed = cacheFeed(feed);

        // Adds the feed to myUnreadFeedsList whenever it is missing there, without looking at
        // isUnseen. It is then filed in the unread primary or secondary list by statusType.
        if(!myUnreadFeedsList.contains(feed)) {
            myUnreadFeedsList.add(feed);
        }

        if(feed.statusType == 1) {
            if(!unreadPrimaryFeedsList.contains(feed)) {
                unreadPrimaryFeedsList.add(feed);
            }
        } else if(feed.statusType == 2) {
            if(!unreadSecondaryFeedsList.contains(feed)) {
                unreadSecondaryFeedsList.add(feed);
            }
        }
    }

    public void addwhatsNewFeed(Feed feed, int iNo) {
        feed = cacheFeed(feed);

        // Only feeds still flagged isUnseen go into myUnreadFeedsList. The primary, secondary and
        // mention lists below are filled regardless of that flag, each at index iNo.
        if(feed.isUnseen && !myUnreadFeedsList.contains(feed)) {
            myUnreadFeedsList.add(iNo, feed);
        }

        if(feed.statusType == 1) {
            if(!unreadPrimaryFeedsList.contains(feed)) {
                unreadPrimaryFeedsList.add(iNo, feed);
            }
        } else if(feed.statusType == 2) {
            if(!unreadSecondaryFeedsList.contains(feed)) {
                unreadSecondaryFeedsList.add(iNo, feed);
            }
        }

        // Mentions get their own unread list, inserted at the same iNo.
        if(feed.isMention && !unreadmyMentionedFeedsList.contains(feed)) {
            unreadmyMentionedFeedsList.add(iNo, feed);
        }
    }

    public void addDirectMessage(DirectMessage feed, int iNo) {
        // Direct messages use the same merge-or-store step as cacheFeed, keyed by id. The cast
        // requires the stored object to be a DirectMessage.
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
            feed = (DirectMessage) masterFeedsList.get(feed.id);
        }else{
            masterFeedsList.put(feed.id, feed);
        }

        if(!directMessagesList.contains(feed)) {
            directMessagesList.add(iNo, feed);
        }
        int dmId = Integer.parseInt(feed.id);
    }

    public void addDirectMessagetoDraft(DirectMessage feed, int iNo) {
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
            feed = (DirectMessage) masterFeedsList.get(feed.id);
        }else{
            masterFeedsList.put(feed.id, feed);
        }
        // Inserts only when the draft list already has entries. An empty draft list is left empty
        // by this call.
        if(draftDirectMessagesList.size() > 0 && (!draftDirectMessagesList.contains(feed))) {
            draftDirectMessagesList.add(iNo, feed);
        }
    }

    public void addApprovalDM(DirectMessage feed, int iNo) {
        // No caching happens here. The message is inserted at iNo only when the approvals list is
        // non-empty and does not already hold it.
        if(!approvalsDirectMessagesList.contains(feed) && !approvalsDirectMessagesList.isEmpty()) {
            approvalsDirectMessagesList.add(iNo, feed);
        }
    }

    public void addDirectMessage(DirectMessage feed, int iNo, String feedID) {
        // Moves the cached message from the old key feedID to the new id. The old object takes the
        // new id, merges the incoming data and is stored under feed.id, so lists holding the old
        // object see its new id. When feedID is not cached, the incoming message is stored as it
        // is.
        if(masterFeedsList.containsKey(feedID)){
            DirectMessage removeFeed = (DirectMessage) masterFeedsList.get(feedID);
            masterFeedsList.remove(feedID);
            removeFeed.id = feed.id;
            removeFeed.merge(feed);
            masterFeedsList.put(feed.id, removeFeed);
        }else{
            masterFeedsList.put(feed.id, feed);
        }
        // The containment check and the insert use the incoming message, not the re-keyed cached
        // object.
        if(!directMessagesList.contains(feed)) {
            directMessagesList.add(iNo, feed);
        }

    }

    public void addDraftDirectMessage(DirectMessage feed, int iNo, String feedID) {
        // Same re-keying as addDirectMessage with feedID. The draft list is then updated only when
        // it already has entries.
        if(masterFeedsList.containsKey(feedID)){
            DirectMessage removeFeed = (DirectMessage) masterFeedsList.get(feedID);
            masterFeedsList.remove(feedID);
            removeFeed.id = feed.id;
            removeFeed.merge(feed);
            masterFeedsList.put(feed.id, removeFeed);
        }else{
            masterFeedsList.put(feed.id, feed);
        }
        if(draftDirectMessagesList.size() > 0 && (!draftDirectMessagesList.contains(feed))) {
            draftDirectMessagesList.add(iNo, feed);
        }

    }

    public void addDirectMessage(DirectMessage feed) {
        // Appends rather than inserting. addDirectMessages calls this for each element of its
        // list.
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
            feed = (DirectMessage) masterFeedsList.get(feed.id);
        }else{
            masterFeedsList.put(feed.id, feed);
        }
        if(!directMessagesList.contains(feed)) {
            directMessagesList.add(feed);
        }
    }

    public void addUnreadDirectMessage(DirectMessage feed) {
        // Merges into the master map as addDirectMessage does, then appends the stored message to
        // unreadDirectMessagesList when missing.
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
            feed = (DirectMessage) masterFeedsList.get(feed.id);
        }else{
            masterFeedsList.put(feed.id, feed);
        }
        if(!unreadDirectMessagesList.contains(feed)) {
            unreadDirectMessagesList.add(feed);
        }
    }

    public void addUnreadDirectMessage(DirectMessage feed, int iNo) {
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.get(feed.id).merge(feed);
            feed = (DirectMessage) masterFeedsList.get(feed.id);
        }else{
            masterFeedsList.put(feed.feedId, feed);
        }

        if(!unreadDirectMessagesList.contains(feed)) {
            unreadDirectMessagesList.add(iNo, feed);
        }
    }

    public boolean checkIfUnreadDirectMessage(String feedID) {
        // Linear scan comparing each entry's id with feedID.
        int size = unreadDirectMessagesList.size();
        for(int i=0;i<size;i++) {
            if(unreadDirectMessagesList.get(i).id.equals(feedID)) return true;
        }
        return false;
    }

    public void removeUnreadDirectMessage(Feed feed) {
        // Removes by equals, unlike the id-based overload below.
        unreadDirectMessagesList.remove(feed);
    }

    public void removeUnreadDirectMessage(String feedID) {
        // Removes the first message with a matching id and stops.
        int size = unreadDirectMessagesList.size();
        for(int i=0;i<size;i++) {
            if(unreadDirectMessagesList.get(i).id.equals(feedID)) {
                unreadDirectMessagesList.remove(i);
                break;
            }
        }

    }
    public void addUnreadDirectMessages(ArrayList<Feed> feeds) {
        // Each element is cast to DirectMessage before being added, so the list must hold only
        // direct messages. A null list does nothing.
        if (feeds != null) {
            int size = feeds.size();
            for (int i = 0; i < size; i++) {
                DirectMessage feed = (DirectMessage) feeds.get(i);
                addUnreadDirectMessage(feed);
            }
        }
    }

    public void addDirectMessages(ArrayList<Feed> feeds) {
        if (feeds != null) {
            int size = feeds.size();
            for (int i = 0; i < size; i++) {
                DirectMessage feed = (DirectMessage) feeds.get(i);
                addDirectMessage(feed);
            }
        }
    }

    public Feed getFeed(String feedID) {
        // Looks in the master map first and falls back to Project.masterTeamFeedsList. A null
        // feedID, or an id found in neither map, returns null.
        Feed feed = null;
        if(feedID != null){
            feed = masterFeedsList.get(feedID);
            if(feed == null && Project.masterTeamFeedsList.containsKey(feedID)){
                feed = Project.masterTeamFeedsList.get(feedID);
            }
            }

        return feed;
    }

    public void updateDirectMessageFeedResponseStatus(String feedID) {
        // Sets the response status to 3 and stamps updatedAt with the current time. Ids missing
        // from the master map are ignored, and the cast requires the stored feed to be a
        // DirectMessage.
        if(masterFeedsList.containsKey(feedID)){
            DirectMessage feed = (DirectMessage) masterFeedsList.get(feedID);
            feed.feedRequestResponse = 3;
            feed.updatedAt = CommonHelpers.currentTimeString(new StringBuilder(), "");
        }
    }

    public void deleteFeed(String feedID) {

        CommonHelpers.debugLog("--------- feediod ", feedID, "");
        // The wall list is cleaned by id before the master lookup, so a wall entry is removed even
        // when the master map no longer has the feed.
        int size = myWallFeedsList.size();
        for(int i=0;i<size;i++) {
            if(((MModel) myWallFeedsList.get(i)).id.equals(feedID)){
                myWallFeedsList.remove(i);
                break;
            }
        }

        //remove feed references from all lists
        Feed feed = masterFeedsList.get(feedID);
        // With the cached object in hand, it is removed from each list below and from the master
        // map. ArrayList.remove matches by equals, so a list holding a different instance loses it
        // only if Feed's equals treats the two as equal.
        if(feed != null){
            primaryFeedsList.remove(feed);
            unreadPrimaryFeedsList.remove(feed);
            secondaryFeedsList.remove(feed);
            unreadSecondaryFeedsList.remove(feed);
            myMentionedFeedsList.remove(feed);
            unreadmyMentionedFeedsList.remove(feed);
            removeUnreadDirectMessage(feed);
            pinnedDirectMessagesList.remove(feed);
            notifiationFeedsList.remove(feed);
            colleaguesFeedsList.remove(feed);
            myWatchedFeedsList.remove(feed);
            directMessagesList.remove(feed);
            draftDirectMessagesList.remove(feed);
            archivedDirectMessagesList.remove(feed);
            approvalsDirectMessagesList.remove(feed);
            myFeedsList.remove(feed);
            myUnreadFeedsList.remove(feed);

            masterFeedsList.remove(feedID);
            allQuestions.remove(feed);
            pinnedQuestions.remove(feed);
            unansweredQuestions.remove(feed);
            answeredQuestions.remove(feed);
            recognitionFeedList.remove(feed);
            teamAwardFeedList.remove(feed);
            allGreetring.remove(feed);
            postAll.remove(feed);
            postAnnouncement.remove(feed);
            postMustRead.remove(feed);
            postArchivedList.remove(feed);
            postPinned.remove(feed);
            hashTagsFeeds.remove(feed);
        }

    }

    public void addAllPostFeed(Feed feed){
        // Each post-list add caches first and appends the stored object only when the list lacks
        // it.
        feed = cacheFeed(feed);
        if(!postAll.contains(feed)) {
            postAll.add(feed);
        }
    }

    public void addPinnedPostFeed(Feed feed){
        feed = cacheFeed(feed);
        if(!postPinned.contains(feed)) {
            postPinned.add(feed);
        }
    }

    public void removePinnedPostFeed(Feed feed){
        // Removes by equals and leaves the master map as it is.
        postPinned.remove(feed);
    }

    public void addAnnouncePostFeed(Feed feed){
        feed = cacheFeed(feed);
        if(!postAnnouncement.contains(feed)) {
            postAnnouncement.add(feed);
        }
    }

    public void addAllGreetingFeed(Feed feed){
        feed = cacheFeed(feed);
        if(!allGreetring.contains(feed)) {
            allGreetring.add(feed);
        }
    }

    public void addMustReadPostFeed(Feed feed){
        feed = cacheFeed(feed);
        if(!postMustRead.contains(feed)) {
            postMustRead.add(feed);
        }
    }

    public void addArchivedPostFeed(Feed feed){
        // The archived flag is set on the incoming feed before caching. When the id is new, the
        // stored object is this same feed and carries the flag.
        feed.isFeedArchived = true;
        feed = cacheFeed(feed);
        if(!postArchivedList.contains(feed)) {
            postArchivedList.add(feed);
        }
    }

    public void addHashTagsFeed(Feed feed){
        feed = cacheFeed(feed);
        if(!hashTagsFeeds.contains(feed)) {
            hashTagsFeeds.add(feed);
        }
    }

    public void deleteArchiveFeed(Feed feed) {
        // Removes the feed from these four post lists only. The pinned list, the hashtag list and
        // the master map keep it.
        postAll.remove(feed);
        postAnnouncement.remove(feed);
        postMustRead.remove(feed);
        postArchivedList.remove(feed);
    }

    public void addWallFeed(Feed fd) {
        Feed feed = fd;
        // Wall feeds are cached and then appended, or inserted at iIndex by the overload below,
        // when the wall list lacks them.
        feed = cacheFeed(feed);

        if(!myWallFeedsList.contains(feed)) {
            myWallFeedsList.add(feed);
        }

        int iTmp = Integer.parseInt(feed.id);
    }

    public void addWallFeed(Feed fd, int iIndex) {
        Feed feed = fd;
        feed = cacheFeed(feed);

        if(!myWallFeedsList.contains(feed)) {
            myWallFeedsList.add(iIndex, feed);
        }

        int iTmp = Integer.parseInt(feed.id);
    }

    public void addComment(HashMap comnt, Feed feed , String feedID) {
        if(feed != null) {
            // Builds a Comment from the raw map. The text is unicode-decoded and then arrow-tag
            // decoded, and the time is now. The optional ILC, LC, photo and response keys fill the
            // like flag, like count, image and option id. LC must hold an integer string, or
            // parseInt throws NumberFormatException.
            String msgText = (String) comnt.get("msgText");
            msgText = Utility.decodeArrowTags(Utility.decodeUnicode(msgText));
            Comment addComnt = new Comment((String) comnt.get("id"), msgText, feedID, (String) comnt.get("platform"),
                    CommonHelpers.currentTimeString(new StringBuilder(), ""), (String) comnt.get("fromUser"));

            if (comnt.containsKey("ILC")) {
                addComnt.iLiked = comnt.get("ILC").equals("Y");
            }

            if (comnt.containsKey("LC")) {
                addComnt.likeCount = Integer.parseInt((String) comnt.get("LC"));
            }

            if (comnt.containsKey("from_user_photo_medium")) {
                addComnt.senderImgURL = (String) comnt.get("from_user_photo_medium");
            }
            // Runs even when no photo key was given, so it converts whatever value the Comment
            // constructor left.
            addComnt.senderImgURL = Utility.convertToHDImage(addComnt.senderImgURL);

            if (comnt.containsKey("response")) {
                addComnt.optionID = (String) comnt.get("response");
            }

            // createdAt takes the value of updatedAt, so both hold the same time.
            addComnt.createdAt = addComnt.updatedAt;
            // With the configured order NTO, the comment goes to the front of the list; otherwise
            // it goes to the end.
            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                feed.comments.add(0, addComnt);
            } else {
                feed.comments.add(addComnt);
            }

        }
    }

    public void addComment(HashMap comnt, String feedID) {

        // The feed is found through the map's feedId entry, and the feedID argument only becomes
        // the comment's feed id. The text is used as received, without the decoding done in the
        // overload above.
        Feed feed = getFeed((String) comnt.get("feedId"));
        if(feed != null) {
            Comment addComnt = new Comment((String) comnt.get("id"), (String) comnt.get("msgText"), feedID, (String) comnt.get("platform"),
                    CommonHelpers.currentTimeString(new StringBuilder(), ""), (String) comnt.get("fromUser"));

            if (comnt.containsKey("ILC")) {
                addComnt.iLiked = comnt.get("ILC").equals("Y");
            }

            if (comnt.containsKey("LC")) {
                addComnt.likeCount = Integer.parseInt((String) comnt.get("LC"));
            }

            if (comnt.containsKey("from_user_photo_medium")) {
                addComnt.senderImgURL = (String) comnt.get("from_user_photo_medium");
            }
            addComnt.senderImgURL = Utility.convertToHDImage(addComnt.senderImgURL);

            if (comnt.containsKey("response")) {
                addComnt.optionID = (String) comnt.get("response");
            }

            addComnt.createdAt = addComnt.updatedAt;
            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                feed.comments.add(0, addComnt);
            } else {
                feed.comments.add(addComnt);
            }

            // Recomputed after adding, so the comment view flag reflects the new comment list.
            feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
        }
    }

    public void insertComment(HashMap comnt, String feedID, int index) {
        Feed feed = getFeed((String) comnt.get("feedId"));
        if(feed != null) {
            // imageURL stays empty unless the map holds a non-blank photo value, which is then
            // converted to its HD form.
            String imageURL = "";
            if(comnt.get("from_user_photo_medium") != null && ((String) comnt.get("from_user_photo_medium")).trim().length() > 0) {
                imageURL = (String) comnt.get("from_user_photo_medium");
                if (imageURL != null && imageURL.trim().length() != 0) {
                    imageURL = Utility.convertToHDImage(imageURL);
                }
            }

            // For feeds outside category Z, a changed sender photo updates the cached colleague:
            // the new URL is set and the stored profile image is dropped. A background thread then
            // rewrites the image URL on every cached feed and comment from that user. An empty
            // imageURL that differs from a stored URL also counts as a change.
            if (feed.category == null || !feed.category.equals("Z")) {
                MAColleaguesCache.getInstance();
                EngageUser modalUser = MAColleaguesCache.getColleague((String) comnt.get("fromUser"));
                if(modalUser != null) {
                    if (modalUser.imageUrl == null || !modalUser.imageUrl.equals(imageURL)) {
                        modalUser.imageUrl = imageURL;
                        modalUser.profileImage = null;


                        final EngageUser finalModalUser = modalUser;
                        // Runs at background priority off the caller's thread, because
                        // updateFeedImageUrl walks the whole master map.
                        new Thread() {
                            @Override
                            public void run() {
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                FeedsCache.getInstance().updateFeedImageUrl(finalModalUser);
                            }
                        }.start();
                    }

                }

            }
            // A missing message becomes empty text; otherwise href markup is stripped.
            String msgText = comnt.get("msgText")==null?"":Utility.removeHrefFromComment((String) comnt.get("msgText"));

            ArrayList<String> gifList = new ArrayList<>();
            Comment addComnt = new Comment((String) comnt.get("id"), msgText, feedID, (String) comnt.get("platform"),
                    CommonHelpers.currentTimeString(new StringBuilder(), ""), (String) comnt.get("fromUser"));

            if (comnt.containsKey("ILC")) {
                addComnt.iLiked = comnt.get("ILC").equals("Y");
            }

            if (comnt.containsKey("LC")) {
                addComnt.likeCount = Integer.parseInt((String) comnt.get("LC"));
            }

            addComnt.senderImgURL = imageURL;

            if (comnt.containsKey("response")) {
                addComnt.optionID = (String) comnt.get("response");
            }
            if(comnt.containsKey("posted_to_zendesk")) {
                // The value is turned into a string before comparing, so any object whose text is
                // Y, in any letter case, sets the flag.
                addComnt.postedToZendesk = CommonHelpers.newBuilder("").append(comnt.get("posted_to_zendesk")).toString().equalsIgnoreCase("Y");
            }

            if (comnt.containsKey("isSystem")) {
                // isSystem becomes true unless valueEquals matches the value against N.
                addComnt.isSystem = !CommonHelpers.valueEquals(comnt, "isSystem", CommonHelpers.newBuilder(""), "N");
            }

            if(comnt.get("comment_type") != null) {
                // commentType becomes 1 when comment_type matches A, and 0 otherwise. Type 1
                // comments get a feed title just below.
                addComnt.commentType = CommonHelpers.valueEquals(comnt, "comment_type", CommonHelpers.newBuilder(""), "A")?1:0;
            }

            if(comnt.get("is_accepted_answer") != null) {
                addComnt.isAcceptedAnswer = CommonHelpers.valueEquals(comnt, "is_accepted_answer", CommonHelpers.newBuilder(""), "true");
            }
            if(addComnt.commentType == 1) {
                addComnt.titleForFeed = UiUtility.getCommentTitle(addComnt, addComnt.fromUserId,addComnt.senderName);
            }
            //update title when comment is from zendesk
            if (feed.category != null && feed.category.equals("Z")) {
                addComnt.commentTitle = addComnt.getTitleForZendesk(addComnt.fromUserId, addComnt.senderName);
                addComnt.titleForFeed = UiUtility.getCommentTitleForZendesk(addComnt, addComnt.fromUserId, addComnt.senderName);
            }

            // A parent id marks a reply. Its feed title is recomputed here, replacing any title
            // set above.
            if (comnt.get("parent_id") != null) {
                addComnt.parentID = CommonHelpers.valueString(comnt, "parent_id", CommonHelpers.newBuilder(""));
                addComnt.titleForFeed = UiUtility.getCommentTitle(addComnt, addComnt.fromUserId,addComnt.senderName);
            }
            // A non-blank GIF URL becomes the single entry of the comment's gif list.
            if (comnt.get("comment_gif_url") != null && (((String) comnt.get("comment_gif_url")).trim().length()) > 0) {
                gifList.add("" + comnt.get("comment_gif_url"));
            }
            if(comnt.containsKey("msg_content_type") && comnt.get("msg_content_type") != null) {
                addComnt.msgContentType = (String) comnt.get("msg_content_type");
            }

            if(comnt.containsKey("message_content_url") && comnt.get("message_content_url") != null) {
                addComnt.msgContentUrl = (String) comnt.get("message_content_url");
            }

            addComnt.gifList = gifList;
            addComnt.createdAt = addComnt.updatedAt;
            ArrayList<HashtagModel> hashTags = new ArrayList<>();
            if (comnt.containsKey("hash_tags") && comnt.get("hash_tags") != null) {
                // hash_tags holds base64 text that decodes to a JSON array of objects with id,
                // tag_name, color and is_super_tag. A JSONException, from a bad array or a missing
                // key, is printed and stops the loop, keeping the tags parsed before it.
                String base64Decode = Utility.getBase64DecodedString(CommonHelpers.newBuilder("").append(comnt.get("hash_tags")).toString());
                JSONArray hashTagsArray;
                try {
                    hashTagsArray = new JSONArray(base64Decode);
                    for (int i = 0, size = hashTagsArray.length(); i < size; i++) {
                        JSONObject hashTagsObj = hashTagsArray.getJSONObject(i);

                        String tagId = hashTagsObj.getString("id");
                        String tagName = hashTagsObj.getString("tag_name");
                        String color = hashTagsObj.getString("color");
                        boolean isSuperTag = hashTagsObj.getBoolean("is_super_tag");
                        HashtagModel hashTag = new HashtagModel(tagId, tagName, color, "", isSuperTag, false, false);
                        hashTags.add(hashTag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only a non-empty result replaces the comment's tag list and sets its hashtag flag.
            if (!hashTags.isEmpty()) {
                addComnt.hashTags = hashTags;
                addComnt.isContainsHashTag = true;
            }

            // Language detection runs only for non-system comments, on feeds with a known locale,
            // while inline translation is on. Translation is offered when the detected code is
            // non-empty and the user's locale, or the default from resources, does not start with
            // it. Example: locale en_US with detected fr sets showTranslatedText, while detected
            // en does not.
            if (feed.feedMsgLocale != null && !feed.feedMsgLocale.isEmpty() && ConfigurationCache.inlineTranslationEnabled && !addComnt.isSystem) {
                addComnt.commentMsgLocale = Utility.identifyLanguageUsingFirebase(addComnt.message);
                if (!addComnt.commentMsgLocale.isEmpty() && !SettingPreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get()).getString("user_locale", EngageApp.baseAppIntsance.get().getString(R.string.default_lang)).startsWith(addComnt.commentMsgLocale)) {
                    addComnt.showTranslatedText = true;
                }
            }

            // A parentID of -1 marks a top-level comment, which is placed in the feed's own list
            // and counted. Any other value makes the comment a reply.
            if (addComnt.parentID.equals("-1")) {
                if (feed instanceof DirectMessage) {
                    // Direct messages follow dmRepliesOrder. Under NTO the comment goes to the
                    // front only when the list already has comments; otherwise it is appended.
                    if (ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO") && (!feed.comments.isEmpty())) {
                        feed.comments.add(0, addComnt);
                    } else {
                        feed.comments.add(addComnt);
                    }
                } else if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    // Under NTO on other feeds, an accepted answer at the head stays first and the
                    // new comment goes second. Without one, the new comment goes first.
                    if (!feed.comments.isEmpty() && feed.comments.get(0).isAcceptedAnswer) {
                        feed.comments.add(1, addComnt);
                    } else {
                        feed.comments.add(0, addComnt);
                    }
                } else {
                    feed.comments.add(addComnt);
                }
                feed.commentCount++;
                feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
            } else {
                // A reply is prepended to its parent's child list and bumps the parent's
                // updatedAt. When the parent is not found, the reply is dropped; commentCount is
                // unchanged either way.
                Comment parentComment = feed.getComment(addComnt.parentID);
                if (parentComment != null) {
                    parentComment.childCommentList.add(0, addComnt);
                    parentComment.updatedAt = addComnt.updatedAt;
                }
            }
        }
    }

    public void deleteComment(Feed feed, String commentId) {
        if(feed != null && feed.comments != null) {
            int commentPosition = -1;
            // Finds the comment by id, removes it, lowers commentCount and stops at the first
            // match.
            for (int i = 0; i < feed.comments.size(); i++) {
                Comment cmnt = feed.comments.get(i);
                if (cmnt.id.equals(commentId)) {
                    if(feed.category != null && feed.category.equalsIgnoreCase("O")) {
                        //decreasing poll option count as in your comment we found a poll option and we are deleting it.
                        Vector<String> options = Utility.decodeString(cmnt.optionID,",");
                        // optionID holds comma-separated option numbers, and each one present in
                        // pollOptionsValuesMap loses one vote. Example: optionID 3,7 lowers
                        // options 3 and 7 by one each, and an option missing from the map is
                        // skipped. Each part must parse as an integer.
                        for(int j=0;j < options.size();j++) {
                            int iOptionId = Integer.parseInt(CommonHelpers.newBuilder("").append(options.get(j)).toString());
                            if(feed.pollOptionsValuesMap.get(iOptionId) != null) {
                                feed.pollOptionsValuesMap.put(iOptionId, (feed.pollOptionsValuesMap.get(iOptionId) - (1 )));
                            }
                        }

                    }


                    commentPosition = i;
                    feed.comments.removeElementAt(i);

                    feed.commentCount--;

                    break;
                }
            }

            // After a removal, the comment view flag is recomputed, and the comment just before
            // the removed slot has its visible line count reset. Example: removing index 3 resets
            // index 2, and removing index 0 resets the new first comment, if one is left.
            if (commentPosition != -1) {
                feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);

                int i = commentPosition == 0 ? 0 : commentPosition - 1;
                if (!feed.comments.isEmpty() && feed.comments.get(i) != null) {
                    feed.comments.get(i).viewProperty.maxLineCountToShow = feed.comments.get(i).getLineCount();
                }
            }
        }


    }

    public void addColleagueAwardFeed(Feed fd) {
        Feed feed = fd;
        // Award, recognition, news and question adds each cache first and append the stored object
        // only when the list lacks it.
        feed = cacheFeed(feed);

        if(!colleagueAwardFeedList.contains(feed)) {
            colleagueAwardFeedList.add(feed);
        }
    }

    public void addRecognitionsFeed(Feed fd) {
        Feed feed = fd;
        feed = cacheFeed(feed);

        if(!recognitionFeedList.contains(feed)) {
            recognitionFeedList.add(feed);
        }
    }

    public void addTeamAwardFeed(Feed fd) {
        Feed feed = fd;
        feed = cacheFeed(feed);

        if(!teamAwardFeedList.contains(feed)) {
            teamAwardFeedList.add(feed);
        }
    }

    public void addCompanyNewsFeed(Feed feed){
        feed = cacheFeed(feed);
        if(!companyNewsFeedsList.contains(feed)) {
            companyNewsFeedsList.add(feed);
        }
    }

    public void addAllQuestionsFeed(Feed fd) {
        Feed feed = fd;
        feed = cacheFeed(feed);

        if(!allQuestions.contains(feed)) {
            allQuestions.add(feed);
        }
    }

    public void addPinnedQuestionsFeed(Feed fd) {
        Feed feed = fd;
        feed = cacheFeed(feed);

        if(!pinnedQuestions.contains(feed)) {
            pinnedQuestions.add(feed);
        }
    }

    public void addAnsweredQuestionsFeed(Feed fd) {
        Feed feed = fd;
        feed = cacheFeed(feed);

        if(!answeredQuestions.contains(feed)) {
            answeredQuestions.add(feed);
        }
    }

    public void addUnansweredQuestionsFeed(Feed fd) {
        Feed feed = fd;
        feed = cacheFeed(feed);

        if(!unansweredQuestions.contains(feed)) {
            unansweredQuestions.add(feed);
        }
    }

    public void addNotificationFeed(Feed fd) {
        Feed feed = fd;

        // Notifications are prepended without caching or a containment check, so a repeated feed
        // appears again at the front.
        if(this.notifiationFeedsList != null){
            notifiationFeedsList.add(0, feed);
        }
    }

    public void editFeed(Feed item, boolean isFormatted, String finalMessageEdit) {
        // The master object is edited only when item is non-null and cached. The full message and
        // header title are rebuilt from item's own fields plus the new text, and the header
        // message from the new text alone.
        if (item != null && masterFeedsList.containsKey(item.id)) {
            masterFeedsList.get(item.id).feedMessage = finalMessageEdit;
            masterFeedsList.get(item.id).fullFeedMessage = item.getFullFeedMessage(item.category, item.toUserName, item.fromUserId, item.toUserId, item.name, item.feedType, finalMessageEdit, item.platform, item.title, item.convName);
            masterFeedsList.get(item.id).isEdited = isFormatted;
            masterFeedsList.get(item.id).feedHeaderTitle = UiUtility.processFeedHeaderTitle(item.toUserName, item.toUserId, item.name, item.toUserId, item.category, item.convName, item.feedRawTitle, item.feedType);
            masterFeedsList.get(item.id).feedHeaderMessage = UiUtility.processFeedHeaderMessage(finalMessageEdit);
        }
    }

    public void editWallFeed(Feed item, boolean isFormatted, String finalMessageEdit) {
        // Requires item to be cached and present in myWallFeedsList. Both the master object and
        // the wall entry found by indexOf get the new text, edited flag and full message. Only the
        // wall entry gets the header title and header message.
        masterFeedsList.get(item.id).feedMessage = finalMessageEdit;
        masterFeedsList.get(item.id).fullFeedMessage = item.getFullFeedMessage(item.category, item.toUserName, item.fromUserId, item.toUserId, item.name, item.feedType, finalMessageEdit, item.platform, item.title, item.convName);
        masterFeedsList.get(item.id).isEdited = isFormatted;
        int currentPos = myWallFeedsList.indexOf(item);
        myWallFeedsList.get(currentPos).feedMessage = finalMessageEdit;
        myWallFeedsList.get(currentPos).fullFeedMessage = item.getFullFeedMessage(item.category, item.toUserName, item.fromUserId, item.toUserId, item.name, item.feedType, finalMessageEdit, item.platform, item.title, item.convName);
        myWallFeedsList.get(currentPos).isEdited = isFormatted;
        myWallFeedsList.get(currentPos).feedHeaderTitle = UiUtility.processFeedHeaderTitle(item.toUserName, item.toUserId, item.name, item.toUserId, item.category, item.convName, item.feedRawTitle, item.feedType);
        myWallFeedsList.get(currentPos).feedHeaderMessage = UiUtility.processFeedHeaderMessage(finalMessageEdit);
    }

    public void editColleaguesFeed(Feed item, boolean isFormatted, boolean isDiscussionType, String finalMessageEdit) {
        // The master object must exist. The colleagues entry is updated only when the list
        // contains item, and only that entry gets its header title and message refreshed.
        masterFeedsList.get(item.id).feedMessage = finalMessageEdit;
        masterFeedsList.get(item.id).fullFeedMessage = item.getFullFeedMessage(item.category, item.toUserName, item.fromUserId, item.toUserId, item.name, item.feedType, finalMessageEdit, item.platform, item.title, item.convName);
        masterFeedsList.get(item.id).isEdited = isFormatted;
        int currentPos = colleaguesFeedsList.indexOf(item);
        if(currentPos != -1) {
            colleaguesFeedsList.get(currentPos).feedMessage = finalMessageEdit;
            colleaguesFeedsList.get(currentPos).fullFeedMessage = item.getFullFeedMessage(item.category, item.toUserName, item.fromUserId, item.toUserId, item.name, item.feedType, finalMessageEdit, item.platform, item.title, item.convName);
            colleaguesFeedsList.get(currentPos).isEdited = isFormatted;
            colleaguesFeedsList.get(currentPos).feedHeaderTitle = UiUtility.processFeedHeaderTitle(item.toUserName, item.toUserId, item.name, item.toUserId, item.category, item.convName, item.feedRawTitle, item.feedType);
            colleaguesFeedsList.get(currentPos).feedHeaderMessage = UiUtility.processFeedHeaderMessage(finalMessageEdit);
        }
    }

    public void addAttachmentToFeed(Attachment attachment, String feedId) {
        // Appends to the cached feed's attachments and reruns filterAttachments on it. Unknown
        // feed ids are ignored.
        Feed feed = masterFeedsList.get(feedId);
        if(feed != null) {
            masterFeedsList.get(feedId).attachments.add(attachment);
            Utility.filterAttachments(feed);
        }

    }

    public void addAttachmentToComment(Attachment attachment, String feedId, String commentId) {
        // The comment is looked up on the cached feed. When either the feed or the comment is
        // missing, the attachment is dropped.
        Feed feed = masterFeedsList.get(feedId);
        Comment cmmt = null;
        if(feed != null) {
            cmmt = masterFeedsList.get(feedId).getComment(commentId);
            if(cmmt != null) {
                cmmt.attachments.add(attachment);
                Utility.filterAttachments(cmmt);
            }
        }

    }

    public void removeWatchedFeed(Feed feed) {

        // A feed with no category and feed type LST is also removed, by id, from the pinned
        // direct-message list.
        if((feed.category == null || feed.category.isEmpty()) && feed.feedType.equals("LST") ) {
            ArrayList<Feed> dmList =  pinnedDirectMessagesList;

            int size = dmList.size();
            for(int i=0;i<size;i++) {
                if(dmList.get(i).id.equals(feed.id)) {
                    dmList.remove(i);
                    break;
                }
            }
        }

        // Next, the watched list loses the first entry with the same id, pinnedQuestions loses the
        // feed by equals, and its subcategory list is cleaned.
        ArrayList<Feed> list = myWatchedFeedsList;

        int size = list.size();
        for(int i=0;i<size;i++) {
            if(list.get(i).id.equals(feed.id)) {
                list.remove(i);
                break;
            }
        }
        pinnedQuestions.remove(feed);
        removeFilteredWatchedFeed(feed);

    }

    public boolean removeMentionFeed(Feed feed) {

        // Removes the first mention with a matching id. The return value is false whether or not
        // an entry was removed.
        int size = myMentionedFeedsList.size();
        for(int i=0;i<size;i++) {
            if(myMentionedFeedsList.get(i).id.equals(feed.id)) {
                myMentionedFeedsList.remove(i);
                return false;
            }
        }
        return false;
    }

    public void sortFeedsListByUpdatedTime(ArrayList<Feed> feedsList) {
        // Sorts in place, newest first, with FeedListComparer. An exception, such as one from a
        // non-numeric timestamp, is printed rather than thrown.
        try {
            Collections.sort(feedsList, FeedsCache.getInstance().new FeedListComparer());
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUpdating(String feedID) {
        // Unknown feeds report false.
        Feed feed = getFeed(feedID);
        if(feed != null) {
            return feed.isUpdating;
        }

        return false;
    }

    public void mergeDirectMessageList(DirectMessage feed) {
        // Replaces the list element equal to feed with this instance, so the list holds the given
        // object. The master map is not changed.
        if(directMessagesList.contains(feed)) {
            int idx = directMessagesList.indexOf(feed);
            if(idx != -1) {
                directMessagesList.set(idx, feed);
            }
        }

        return ;
    }

    public void addFilteredWatchedFeed(Feed feed, ArrayList<Feed> list) {
        // Caches the feed and appends the stored object to the given filter list when missing.
        feed = cacheFeed(feed);

        if(!list.contains(feed)) {
            list.add(feed);
        }
    }

    public void removeFilteredWatchedFeed(Feed feed) {
        // The subcategory is the key of a list in filterWatchedFeedsList, whose first entry with a
        // matching id is removed. A null subcategory or an absent list does nothing.
        if(feed.watchedSubCategory != null) {
            ArrayList<Feed> list = filterWatchedFeedsList.get(feed.watchedSubCategory);

            if(list != null) {
                int size = list.size();
                for(int i=0;i<size;i++) {
                    if(list.get(i).id.equals(feed.id)) {
                        list.remove(i);
                        return ;
                    }
                }
                return ;

            }
        }
    }

    public void addFilteredWatchedFeed(Feed feed, ArrayList<Feed> list, int position) {
        // Same as the overload above, but inserts at position, which must lie between 0 and the
        // list size.
        feed = cacheFeed(feed);

        if(!list.contains(feed)) {
            list.add(position, feed);
        }
    }

    public void addWatchedFeed(Feed feed) {
        feed = cacheFeed(feed);

        if(!myWatchedFeedsList.contains(feed)) {
            myWatchedFeedsList.add(feed);
        }
    }

    public void addWatchedFeed(Feed feed, int iType) {
        // iType is used as the insert index, so it must lie between 0 and the list size.
        feed = cacheFeed(feed);

        if(!myWatchedFeedsList.contains(feed)) {
            myWatchedFeedsList.add(iType, feed);
        }
    }

    public void addWatchedDMFeed(Feed feed, int iType) {
        feed = cacheFeed(feed);

        // Inserts into the pinned direct-message list only when that list already has entries.
        if(!pinnedDirectMessagesList.isEmpty() && !pinnedDirectMessagesList.contains(feed)) {
            pinnedDirectMessagesList.add(iType, feed);
        }
    }

    public void addMentionFeed(Feed feed) {
        feed = cacheFeed(feed);

        if(!myMentionedFeedsList.contains(feed)) {
            myMentionedFeedsList.add(feed);
        }
    }

    public void addMentionFeed(Feed feed, int iType) {
        feed = cacheFeed(feed);

        if(!myMentionedFeedsList.contains(feed)) {
            myMentionedFeedsList.add(iType, feed);
        }
    }

    public void updateIsUpdatingFlag(String feedID, boolean isUpdating) {
        Feed feed = getFeed(feedID);
        if(feed != null) {
            feed.isUpdating = isUpdating;
        }

    }

    public void removeFeedFromCollection(Feed feed, ArrayList<Feed> list) {
        // Removes by equals and leaves the feed's flags alone.
        list.remove(feed);
    }

    public void removeFeedFromCollection(String feedID, ArrayList<Feed> list) {
        // Removes the first feed with a matching id after clearing its isUnseen flag. Entries with
        // a null id are skipped.
        int size = list.size();
        for(int i=0;i<size;i++) {
            Feed feed = list.get(i);
            if(feed.id != null ) {
                if (feed.id.equals(feedID)) {
                    feed.isUnseen = false;
                    list.remove(i);
                    break;
                }
            }
        }
    }

    public void removeFeedFromMaster(Feed feed) {
        // Removes the master entry under the feed's id. Lists keep the object.
        if(masterFeedsList.containsKey(feed.id)){
            masterFeedsList.remove(feed.id);
        }
    }

    public void updateIsUnseenFlag(String feedID, boolean isUnseen) {
        Feed feed = getFeed(feedID);
        if(feed != null) {
            feed.isUnseen = isUnseen;
        }

    }

    public void updatePoll(String feedID, String optionID, boolean isSelected) {
        // The feed must be cached, and the poll change itself is made by the Feed.
        masterFeedsList.get(feedID).updatePoll(optionID, isSelected);
    }

    public void addFeedLike(String feedID, String sender, String reactionType) {
        Feed feed = masterFeedsList.get(feedID);
        boolean isMe = false;
        if(feed != null) {
            if(feed.category != null && feed.category.equals("I") && sender != null && sender.equals(feed.fromUserId)) {
                return;
            }
            if(sender != null) {
                if(sender.equals(Engage.felixId)) {
                    isMe = true;
                    if(reactionType == null || reactionType.isEmpty() || reactionType.equals("Like")) {
                        if(feed.isAcked || feed.isLiked) {
                            return;
                        }
                    }
                }

            }
            applyReaction(feed, reactionType, isMe);
        }
    }

    public int getSize() {
        // Counts master entries, not entries across the lists.
        return masterFeedsList.size();
    }

    public static boolean isDraftFeedID(String idStr) {
        // True for positive ids and false for zero or negative ones. A non-numeric string throws
        // NumberFormatException.
        int id = Integer.parseInt(idStr);
        return id>0;
    }

    public static void addGreetingFeed(Feed item) {
        // Prepends only when the greeting list already has entries.
        if(!allGreetring.isEmpty()) {
            allGreetring.add(0, item);
        }
    }

    /**
     * Orders feeds newest first by updatedAt, or by createdAt when updatedAt is null, both parsed
     * as long. Example: values 200 and 100 compare as -1, so the 200 feed sorts first; equal
     * values give 0. A non-numeric or null timestamp makes parseLong throw.
     */
    public class FeedListComparer implements Comparator<Feed> {
        @Override
        public int compare(Feed lhsRaw, Feed rhsRaw) {
            Feed lhs = lhsRaw;
            Feed rhs = rhsRaw;
            long lTmp,rTmp;
            lTmp = lhs.updatedAt == null ? Long.parseLong(lhs.createdAt) : Long.parseLong(lhs.updatedAt);
            rTmp = rhs.updatedAt == null ? Long.parseLong(rhs.createdAt) : Long.parseLong(rhs.updatedAt);
            if(lTmp == rTmp) {
                return 0;
            }
            return lTmp > rTmp ? -1 : 1;

        }
    }

    public void deleteFeeds(ArrayList<Feed> tempList, int iTab) {
        if(tempList != null) {

            // Master entries are deleted only for positive ids; feeds with zero or negative ids
            // stay cached. Example: ids 15 and -3 remove 15 from the master map and keep -3. Each
            // id must be numeric.
            for(int i=0;i<tempList.size();i++) {
                Feed feed = tempList.get(i);
                // Deleting from Master Cache
                int feedId = Integer.parseInt(feed.id);
                if(feedId > 0) {
                    deleteMasterFeed(feed.id);
                }
            }
        }

        ArrayList<Feed> feedsList = null;

        // iTab selects the list to clear; unknown tabs leave every list as it is
        switch(iTab) {

            // For tabs 2, 41 and 20, tempFeedsList is rebuilt from the list's negative-id feeds
            // before the list is cleared, so those feeds stay reachable there. Comments are saved
            // with cacheComments first.
            case 2:
                tempFeedsList = new ArrayList<Feed>();
                for(int i=0;i < myFeedsList.size();i++) {
                    Feed feed = myFeedsList.get(i);
                    int feedId = Integer.parseInt(feed.id);
                    if(feedId < 0) {
                        tempFeedsList.add(feed);
                    }
                }
                feedsList = myFeedsList;
                cacheComments(feedsList);
                break;

            case 41:
                tempFeedsList = new ArrayList<Feed>();
                for(int i=0;i < directMessagesList.size();i++) {
                    Feed feed = directMessagesList.get(i);
                    int feedId = Integer.parseInt(feed.id);
                    if(feedId < 0) {
                        tempFeedsList.add(feed);
                    }
                }
                feedsList = directMessagesList;
                cacheComments(feedsList);
                break;

            case 43:
                feedsList = myWatchedFeedsList;
                cacheComments(feedsList);
                break;

            case 45:
                feedsList = myMentionedFeedsList;
                cacheComments(feedsList);
                break;

            case 20:
                tempFeedsList = new ArrayList<Feed>();
                for(int i=0;i < myWallFeedsList.size();i++) {
                    Feed feed = myWallFeedsList.get(i);
                    int feedId = Integer.parseInt(feed.id);
                    if(feedId < 0) {
                        tempFeedsList.add(feed);
                    }
                }
                feedsList = myWallFeedsList;
                cacheComments(feedsList);
                break;

            case 61:
                feedsList = myUnreadFeedsList;
                cacheComments(feedsList);
                break;

            // Tab 119 clears the company news list and also empties documentFeedsList in place.
            case 119:
                feedsList = companyNewsFeedsList;
                documentFeedsList.clear();
                break;

            case 301:
                feedsList = unreadDirectMessagesList;
                cacheComments(feedsList);
                break;

            case 304:
                feedsList = primaryFeedsList;
                cacheComments(feedsList);
                break;

            case 305:
                feedsList = unreadPrimaryFeedsList;
                cacheComments(feedsList);
                break;

            case 306:
                feedsList = secondaryFeedsList;
                cacheComments(feedsList);
                break;

            case 307:
                feedsList = unreadSecondaryFeedsList;
                cacheComments(feedsList);
                break;

            case 308:
                feedsList = unreadmyMentionedFeedsList;
                cacheComments(feedsList);
                break;

            // From this tab on, lists are cleared without first saving their comments.
            case 337:
                feedsList = pinnedDirectMessagesList;
                break;

            case 462:
            case 464:
                feedsList = draftDirectMessagesList;
                break;

            case 463:
            case 465:
                feedsList = archivedDirectMessagesList;
                break;

            case 521:
            case 522:
                feedsList = approvalsDirectMessagesList;
                break;

            case 324:
                feedsList = companyNewsFeedsList;
                break;

            case 499:
                feedsList = allGreetring;
                break;

            case 73:
            case 74:
                feedsList = allQuestions;
                break;

            case 75:
            case 76:
                feedsList = answeredQuestions;
                break;

            case 79:
            case 80:
                feedsList = unansweredQuestions;
                break;

            case 81:
            case 82:
                feedsList = pinnedQuestions;
                break;

            // Tab 485 empties the colleague award list, then falls through to clear postAll as tab
            // 486 does.
            case 485:
                colleagueAwardFeedList.clear();
            case 486:
                feedsList = postAll;
                break;

            case 491:
                feedsList = postAnnouncement;
                break;

            case 489:
                feedsList = postPinned;
                break;

            case 493:
                feedsList = postMustRead;
                break;

            case 653:
                feedsList = postArchivedList;
                break;

            case 479:
            case 480:
                feedsList = recognitionFeedList;
                break;

            case 484:
                feedsList = teamAwardFeedList;
                break;

            // Any unlisted tab returns here without clearing a list, after the master-map
            // deletions above have already run.
            default:
                return;
            case 609:
                feedsList = hashTagsFeeds;
                break;
        }
        // Clears in place, so every holder of this list object sees it empty.
        feedsList.clear();
    }

    public void deleteTeamFeedsFromMaster(String teamId) {
        // Deletes, through deleteFeed, every cached feed whose convId matches teamId ignoring
        // case. The ConcurrentHashMap iterator tolerates those removals during the loop.
        for(Map.Entry<String, Feed> entry : masterFeedsList.entrySet()) {
            Feed feed = entry.getValue();
            if (feed != null && feed.convId != null && feed.convId.equalsIgnoreCase(teamId)) {
                deleteFeed(feed.id);
            }
        }
    }

    public void emptyWhatsNewFeeds(HashMap comnt) {

        // Acts only when one of the three flags is present. Primary wins over secondary, and with
        // neither the method returns before touching mentions. Example: isSecondary Y with
        // isMention Y empties the unread secondary and unread mention lists and marks both full
        // lists seen, while isMention Y alone changes nothing.
        if(comnt.containsKey("isPrimary") || comnt.containsKey("isSecondary") || comnt.containsKey("isMention")) {

            boolean isPrimary = CommonHelpers.valueEquals(comnt, "isPrimary", CommonHelpers.newBuilder(""), "Y");
            boolean isSecondary = CommonHelpers.valueEquals(comnt, "isSecondary", CommonHelpers.newBuilder(""), "Y");
            boolean isMention = CommonHelpers.valueEquals(comnt, "isMention", CommonHelpers.newBuilder(""), "Y");

            if(isPrimary) {
                unreadPrimaryFeedsList.clear();
                setListUnseen(primaryFeedsList, false);
            } else if(isSecondary) {
                unreadSecondaryFeedsList.clear();
                setListUnseen(secondaryFeedsList, false);
            } else {
                return ;
            }

            if(isMention) {
                unreadmyMentionedFeedsList.clear();
                setListUnseen(myMentionedFeedsList, false);
            }
        }

    }

    private void setListUnseen(ArrayList<Feed> list, boolean value) {
        // Sets the flag on every feed in the list without removing any.
        int size = list.size();
        for(int i=0;i<size;i++) {
            list.get(i).isUnseen = value;
        }
    }

    public boolean checkIfWhatsNewFeed(String feedID) {
        // True when the cached feed is in the unread primary or unread secondary list. An uncached
        // id looks up null, which matches only if a list holds null.
        Feed feed = masterFeedsList.get(feedID);
        return unreadPrimaryFeedsList.contains(feed) || unreadSecondaryFeedsList.contains(feed);
    }

    public void addFeedtoCollection(Feed feed, ArrayList<Feed> list, int type) {
        // type is used as the insert index for the stored object, so it must lie between 0 and the
        // list size.
        feed = cacheFeed(feed);

        if(!list.contains(feed)) {
            list.add(type, feed);
        }
    }

    public void removeWhatsNewFeed(String feedID, HashMap comnt) {

        // The cached feed leaves myUnreadFeedsList and is marked seen. statusType then picks which
        // unread lists to clean.
        Feed feed = getFeed(feedID);

        if(feed != null) {
            myUnreadFeedsList.remove(feed);
            feed.isUnseen = false;

            // status type 0 means the lists are taken from the flags in comnt
            if(feed.statusType == 0) {
                // With status 0, the flags decide in order: primary, then secondary, then direct.
                // Primary and secondary also drop the mention entry when isMention is Y. With none
                // of the keys present, nothing more is removed. Example: isSecondary Y with
                // isMention Y removes the feed from the unread secondary and unread mention lists.
                if(comnt.containsKey("isPrimary") || comnt.containsKey("isSecondary") || comnt.containsKey("isPrivateMessage") || comnt.containsKey("isMention")) {
                    boolean isPrimary = CommonHelpers.valueEquals(comnt, "isPrimary", CommonHelpers.newBuilder(""), "Y");
                    boolean isSecondary = CommonHelpers.valueEquals(comnt, "isSecondary", CommonHelpers.newBuilder(""), "Y");
                    boolean isDirect = CommonHelpers.valueEquals(comnt, "isPrivateMessage", CommonHelpers.newBuilder(""), "Y");
                    boolean isMention = CommonHelpers.valueEquals(comnt, "isMention", CommonHelpers.newBuilder(""), "Y");

                    if (isPrimary) {
                        unreadPrimaryFeedsList.remove(feed);

                        if (isMention) {
                            unreadmyMentionedFeedsList.remove(feed);
                        }

                    } else if (isSecondary) {
                        unreadSecondaryFeedsList.remove(feed);

                        if (isMention) {
                            FeedsCache.unreadmyMentionedFeedsList.remove(feed);
                        }

                    } else if (isDirect) {
                        unreadDirectMessagesList.remove(feed);

                    } else {
                        return;
                    }
                }
            } else if(feed.statusType == 1) {
                // Status 1, 2 and 3 clean the unread primary, unread secondary and unread
                // direct-message lists, each also removing the mention entry when isMention is Y.
                // Any other status only does the mention check.
                unreadPrimaryFeedsList.remove(feed);
                if(comnt.containsKey("isMention")) {
                    boolean isMention = CommonHelpers.valueEquals(comnt, "isMention", CommonHelpers.newBuilder(""), "Y");
                    if (isMention) {
                        unreadmyMentionedFeedsList.remove(feed);
                    }
                }
            } else if(feed.statusType == 2) {
                unreadSecondaryFeedsList.remove(feed);
                if(comnt.containsKey("isMention")) {
                    boolean isMention = CommonHelpers.valueEquals(comnt, "isMention", CommonHelpers.newBuilder(""), "Y");
                    if (isMention) {
                        unreadmyMentionedFeedsList.remove(feed);
                    }
                }
            } else if(feed.statusType == 3) {
                unreadDirectMessagesList.remove(feed);
                    if(comnt.containsKey("isMention")) {
                        boolean isMention = CommonHelpers.valueEquals(comnt, "isMention", CommonHelpers.newBuilder(""), "Y");

                        if (isMention) {
                            unreadmyMentionedFeedsList.remove(feed);
                        }
                    }


            } else {
                if(comnt.containsKey("isMention")) {
                    boolean isMention = CommonHelpers.valueEquals(comnt, "isMention", CommonHelpers.newBuilder(""), "Y");
                    if (isMention) {
                        unreadmyMentionedFeedsList.remove(feed);
                    }
                }
            }

            return ;
        }
    }

    public void clear() {
        // Fields given new objects leave older references holding their old contents, while the
        // lists cleared in place are emptied for every holder. init runs last and replaces the
        // master map, myFeedsList, myUnreadFeedsList and the maps.
        directMessagesParsed = false;
        directMessagesList = new ArrayList<Feed>();
        myWatchedFeedsList = new ArrayList<Feed>();
        myWallFeedsList = new ArrayList<Feed>();
        myMentionedFeedsList = new ArrayList<Feed>();
        documentFeedsList = new ArrayList<Feed>();
        unreadDirectMessagesList = new ArrayList<>();
        docFeedRequestResponse = false;

        primaryFeedsList = new ArrayList<Feed>();
        unreadPrimaryFeedsList = new ArrayList<Feed>();
        secondaryFeedsList = new ArrayList<Feed>();
        unreadSecondaryFeedsList = new ArrayList<Feed>();
        unreadmyMentionedFeedsList = new ArrayList<Feed>();
        companyNewsFeedsList = new ArrayList<Feed>();
        pinnedDirectMessagesList = new ArrayList<Feed>();
        notifiationFeedsList = new ArrayList<Feed>();
        tempCommentFeed.clear();
        draftDirectMessagesList.clear();
        archivedDirectMessagesList.clear();
        approvalsDirectMessagesList.clear();

        myUnreadFeedsList.clear();
        allQuestions.clear();
        answeredQuestions.clear();
        unansweredQuestions.clear();
        pinnedQuestions.clear();
        recognitionFeedList.clear();
        teamAwardFeedList.clear();
        postAll.clear();
        postMustRead.clear();
        postArchivedList.clear();
        postAnnouncement.clear();
        postPinned.clear();
        allGreetring.clear();
        hashTagsFeeds.clear();

        isUnreadDirectMessagesParsed = false;
        isDraftDirectMessagesParsed = false;
        isActionItemDirectMessagesParsed = false;
        isArchiveDirectMessagesParsed = false;
        isPinnedDirectMessagesParsed = false;

        init();

    }

    public void updateFeedResponseStatus(String feedID) {
        // Same status change as updateDirectMessageFeedResponseStatus, for any cached feed and
        // without a cast.
        if(masterFeedsList.containsKey(feedID)){
            Feed feed = masterFeedsList.get(feedID);
            feed.feedRequestResponse = 3;
            feed.updatedAt = CommonHelpers.currentTimeString(new StringBuilder(), "");
        }
    }

    public void updateFeedTitle(EngageUser user) {
        // For each cached feed by the user, the name is updated and the text between the first
        // opening b tag and the first closing b tag in the title is replaced by the new name.
        // replace swaps every occurrence of that text in the title. Without both tags, substring
        // throws and the exception is swallowed, leaving the title unchanged.
        int pos;
        for(Map.Entry<String, Feed> entry : masterFeedsList.entrySet()) {
            Feed feed = entry.getValue();
            if(feed != null) {
                if(feed.fromUserId != null && feed.fromUserId.equals(user.id)) {
                    feed.name = user.name;
                    pos = feed.title.indexOf("<b>") ;
                    int pos2 = feed.title.indexOf("</b>");
                    String sub = null;
                    try {
                        sub = feed.title.substring(pos+3 , pos2);
                        feed.title = feed.title.replace(sub, user.name);
                    } catch (Exception e) {

                    }

                }

                // Comments from the same user get the same update on senderName and fullMessage.
                if(feed.comments != null && feed.comments.size() > 0) {
                    for (int i = 0; i < feed.comments.size(); i++) {
                        Comment comment = feed.comments.get(i);
                        if (comment.fromUserId != null && comment.fromUserId.equals(user.id)) {
                            comment.senderName = user.name;
                            pos = comment.fullMessage.indexOf("<b>");
                            int pos2 = comment.fullMessage.indexOf("</b>");
                            String sub = null;
                            try {
                                sub = comment.fullMessage.substring(pos + 3, pos2);
                                comment.fullMessage = comment.fullMessage.replace(sub, user.name);
                            } catch (Exception e) {

                            }

                        }
                    }
                }
            }
        }
    }

    public void updateFeedImageUrl(EngageUser user) {

        // Walks the whole master map, setting the user's image URL on their feeds and on their
        // comments. insertComment runs this on a background thread.
        for(Map.Entry<String, Feed> entry : masterFeedsList.entrySet()) {
            Feed feed = entry.getValue();
            if(feed != null) {

                if(feed.fromUserId != null && feed.fromUserId.equals(user.id)) {
                    feed.imgUrl = user.imageUrl;
                }

                if (feed.comments != null && feed.comments.size() > 0) {
                    for (int i = 0 ; i < feed.comments.size(); i++) {
                        Comment comment = feed.comments.get(i);
                        if(comment.fromUserId != null && comment.fromUserId.equals(user.id)) {
                            comment.senderImgURL = user.imageUrl;
                        }
                    }
                }
            }
        }
    }

    public void editDirectMessage(DirectMessage item, boolean isFormatted, String finalMessageEdit) {
        Feed messageEdit;
        // The message must be cached. Its header title is built with the direct-message variant of
        // the header helper.
        messageEdit = masterFeedsList.get(item.id);
        messageEdit.feedMessage = finalMessageEdit;
        messageEdit.fullFeedMessage = item.getFullFeedMessage(item.category, item.toUserName, item.fromUserId, item.toUserId, item.name, item.feedType, finalMessageEdit, item.platform, item.title, item.convName);
        messageEdit.isEdited = isFormatted;
        messageEdit.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(item.fromUserId, item, item.convName, false);
        messageEdit.feedHeaderMessage = UiUtility.processFeedHeaderMessage(finalMessageEdit);
    }

    public void approvalMessageEdit(DirectMessage item, boolean isFormatted, String finalMessageEdit) {
        Feed messageEdit;
        messageEdit = (DirectMessage) masterFeedsList.get(item.id);
        // Only a message with a feedAction gets the new text and edited flag; otherwise nothing
        // changes. The message must be cached.
        if (messageEdit.feedAction != null) {
            messageEdit.feedAction.setMessage(finalMessageEdit);
            messageEdit.isEdited = isFormatted;
        }


    }

    public void deleteAttachment(String feedId, String commentId, String attachmentId) {

        // A commentId of -1 targets the feed's own attachments, and any other id targets that
        // comment's attachments. The feed must be cached.
        if(commentId.equals("-1")) {
            masterFeedsList.get(feedId).deleteAttachment(attachmentId);
        } else {
            masterFeedsList.get(feedId).deleteCommentAttachment(commentId , attachmentId);
        }

    }
}
