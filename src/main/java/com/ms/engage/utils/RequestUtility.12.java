package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class RequestUtility {
    /**
     * Toggles a team's pin state. The cache is updated first, and the request is chosen from the
     * old flag value. Offline, neither the cache nor the flag changes.
     */
    public static void sendPinProjectRequest(ICacheModifiedListener currentActivity, Project object, Context currentContext) {
        if(Utility.isNetworkAvailable(currentContext)) {
            String query1;

            String value = "N";
            // isPinned still holds the state from before the tap. The cache update and value both
            // follow that old state.
            if (object.isPinned) {
                MATeamsCache.removeProjectFromPinned(object);
            } else {
                value = "Y";
                MATeamsCache.addProjectToPinned(object);
            }
            // The old flag picks the endpoint, so a pinned team goes to "/unpin.json" and an
            // unpinned one to "/pin.json".
            String URL=Constants.JSON_GET_URL+"teams/"+object.id+((object.isPinned)?"/unpin.json":"/pin.json");

            // The HTTP method also reads the old flag: DELETE to unpin, PUT to pin. It must be
            // built before the flag flips below.
            Transaction t = new Transaction(1, (object.isPinned)?"DELETE":"PUT", URL, Utility.getCookie(), 430, null, Cache.responseHandler, currentActivity, object, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
            query1=value;
            // The flag flips only after the request is queued. Moving this line earlier would send
            // the opposite URL and method.
            object.isPinned = query1.equals("Y");
        }
    }
    /**
     * Toggles a post's pin/bookmark state, with the same order as for teams. Cache list first,
     * request built from the old flag, then the flag flips. Offline, nothing changes.
     */
    public static void sendPinWikiRequest(ICacheModifiedListener currentActivity, Post object, Context currentContext) {
        if(Utility.isNetworkAvailable(currentContext)) {
            String query1;
            String value = "N";
            if (object.isPinned) {
                Utility.removeWikiFromPinnedList(object);
            } else {
                value = "Y";
                Utility.addWikiToPinnedList(object);
            }
            // The third entry is "Y" when pinning and "N" when unpinning, matching watch_status
            // below.
            String[] param = { Engage.sessionId, "" + object.assocFeedID, value, "U"};

            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("watch_status", value);
            extraInfo.put("POST", object);
            String URL = "";
            // For type 3 the URL depends on direction. Pinning uses JSON_BOOKMARK_FEEDS_URL and
            // unpinning uses JSON_BOOKMARK_URL. Every other type always uses JSON_BOOKMARK_URL.
            if (object.type == 3) {
                if(!object.isPinned){
                    URL =Constants.JSON_GET_URL + Constants.JSON_FEEDS+object.assocFeedID + Constants.JSON_BOOKMARK_FEEDS_URL;
                }else {
                     URL =Constants.JSON_GET_URL + Constants.JSON_FEEDS+object.assocFeedID + Constants.JSON_BOOKMARK_URL;
                }
            }else{
                 URL =Constants.JSON_GET_URL + Constants.JSON_FEEDS+object.assocFeedID + Constants.JSON_BOOKMARK_URL;
            }
            // The old flag picks DELETE to unpin or POST to pin. The handler gets both the new
            // watch_status and the post itself.
            Transaction t = new Transaction(1, object.isPinned?"DELETE":"POST", URL, Utility.getCookie(), 385, param, Cache.responseHandler, currentActivity, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
            query1=value;
            // Same as for teams, the flag must flip only after the transaction is built.
            object.isPinned = query1.equals("Y");
        }
    }
    /**
     * Requests all pinned teams of one kind, in pages of 1000. A null, empty or unknown groupsType
     * falls back to category "0", which sends no category filter.
     */
    public static void sendPinnedGroupsRequest(ICacheModifiedListener currentActivity, Context mContext, String groupsType) {

        String categoryId ="";
        if(groupsType!=null && !groupsType.isEmpty()){

            if (groupsType.equalsIgnoreCase("groups")) {
                categoryId = Cache.selectedGroupCategoryID;
            }else if (groupsType.equalsIgnoreCase("depts")) {
                categoryId = Cache.selectedDepartmentCategoryID;
            }else if (groupsType.equalsIgnoreCase("projects")) {
                categoryId = Cache.selectedProjectCategoryID;
            }else{
                categoryId ="0";
            }
        }else{
            categoryId ="0";
        }

        int maxPage;
        // Category "0" sizes the page from the pinned count for this type. A selected category
        // sizes it from allFilteredProjects instead.
        if (categoryId.equals("0")) {
            // Page number worked examples: a size of 2500 gives 2500/1000+1 = 3, and the remainder
            // 500 adds one, giving 4. A size of 1000 gives 2 with no remainder step. A size of 0
            // gives 1.
            maxPage = MATeamsCache.getInstance().getPinnedSizeByType(groupsType) / 1000 + 1;
            if ((MATeamsCache.getInstance().getPinnedSizeByType(groupsType) % 1000) != 0)
                ++maxPage;
        } else {
            maxPage = MATeamsCache.allFilteredProjects.size() / 1000 + 1;
            if ((MATeamsCache.allFilteredProjects.size() % 1000) != 0)
                ++maxPage;
        }

        // Set before queuing so the response side can tell this projects request is outstanding.
        Cache.projectsRequestResponse = 1;
        StringBuilder urlbuffer = new StringBuilder();
        urlbuffer.append (Constants.JSON_GET_URL);
        urlbuffer.append ("teams/get_all_teams.json?conv_sub_type=");
        urlbuffer.append (groupsType);
        urlbuffer.append ("&limit=");
        urlbuffer.append (1000);
        urlbuffer.append ("&page=");
        urlbuffer.append (maxPage);
        urlbuffer.append ("&all_pinned=true");

        // The category filter is added only when a real category was resolved.
        if(!categoryId.equals("0")) {
            urlbuffer.append ("&category_id=");
            urlbuffer.append (categoryId);
        }

        String [] param = new String[]{Engage.sessionId, String.valueOf (20), String.valueOf (2), "teams"};
        Transaction t = new Transaction (1, "GET", urlbuffer.toString (), Utility.getCookie (),
                428, param, Cache.responseHandler, currentActivity, groupsType, 1);
        TransactionQManager.getInstance ().addRoRToQueue (t);
    }
    /**
     * Fetches pinned posts from a given offset. Offset 0 uses request code 489 and any other
     * offset uses 490, so the handler can tell a first load from a later page. The offset is also
     * passed back as extra info.
     */
    public static void sendPinnedPostRequest(ICacheModifiedListener currentActivity, int offset) {

        String[] param = new String[]{Engage.sessionId};
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL);
        url.append ("posts/get_all_posts.json?");
        url.append ("filter_by=");
        url.append ("pinned");
        url.append ("&offset=");
        url.append (offset);
        Transaction t = new Transaction(1, "GET", url.toString(), Utility.getCookie(), (offset==0) ? 489 : 490, param, Cache.responseHandler, currentActivity, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);

    }
    /**
     * Sent only once Engage.completeUrl is set. The first page (offset 0) carries no paging
     * parameters. pageNo and loadCount are not used.
     */
    public static void sendPinnedQuestionsFeedRequest(ICacheModifiedListener currentActivity, int offset, Context mContext, String pageNo, String loadCount) {
        if(Engage.completeUrl!=null) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Constants.JSON_GET_URL).append ("feeds/get_questions.json?filter=").append ("PINNED_QUES");
            if(offset != 0){
                urlBuilder.append ("&?limit=20&offset=");
                urlBuilder.append (offset);
            }
            String url = urlBuilder.toString();
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 81, null, Cache.responseHandler, currentActivity, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    public static void sendPostCategoryRequest(ICacheModifiedListener currentActivity) {
        String URL = Constants.JSON_GET_URL + "posts/get_post_categories.json";
        String param[] = new String[0];

        Transaction t = new Transaction(1, "GET", URL, Utility.getCookie(),
                488, param, Cache.responseHandler, currentActivity, "POSTCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendPostDescriptionRequest(ICacheModifiedListener currentActivity, String postId) {
        String param[] = new String[]{Engage.sessionId};
        StringBuilder urlbuffer = new StringBuilder();
        urlbuffer.append (Constants.JSON_GET_URL);
        urlbuffer.append ("posts/");
        urlbuffer.append (postId);
        urlbuffer.append ("/get_description.json");

        Transaction t = new Transaction(1, "GET", urlbuffer.toString(), Utility.getCookie(),
                566, param, Cache.responseHandler, currentActivity,postId, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendPostDiscardDraftRequest(ICacheModifiedListener currentActivity, String threadId) {
        String param[] = new String[]{Engage.sessionId};
        StringBuilder urlbuffer = new StringBuilder();
        urlbuffer.append (Constants.JSON_GET_URL);
        urlbuffer.append ("posts/");
        urlbuffer.append (threadId);
        urlbuffer.append ("/discard_draft.json");

        Transaction t = new Transaction(1, "POST", urlbuffer.toString(), Utility.getCookie(),
                567, param, Cache.responseHandler, currentActivity,threadId, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    //Like Posting
    public static void sendPostFeedLikeRequest(String lParamString,ICacheModifiedListener currentActivity)
    {
        String urlString = Constants.JSON_GET_URL + Constants.JSON_FEEDS + lParamString + Constants.JSON_LIKE_URL;
        String param[] = new String[0];
        Transaction t = new Transaction(1, "POST", urlString, Utility.getCookie(), 6, param, Cache.responseHandler, currentActivity, null, 1);
        Feed feedobj= FeedsCache.getInstance().getFeed(lParamString);
        // Without a cached feed the feed id itself is passed as extra info
        Object extra = lParamString;
        // Without a cached feed the counters cannot be updated, and the handler receives only the
        // id string.
        if(feedobj!=null){
            feedobj.isLiked = true;
            feedobj.likeCount += 1;

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("feed", feedobj);
            map.put("type", "Like");
            extra = map;
        }
        t.extraInfo=extra;
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    /**
     * Offset 0 means the first page, and it sends neither offset nor updated_from. Later pages
     * need both.
     */
    public static void sendPrimaryFeedRequest(ICacheModifiedListener currentActivity, Context mContext, int offset, int source, String updated_from) {
        String[] param = new String[]{Engage.sessionId, "0", "20", "2", "", "", "", "", Engage.domain, "", "", "N", "", "", ""};
        String url = Constants.JSON_GET_URL+"feeds.json?all_comments=N";
        url+="&feed_status_type=P";
        // The team filter is applied whenever teams are selected. The unread request below also
        // requires isFeedTeamFilterEnable.
        if (!Cache.selectedFilterTeam.isEmpty()){
            url += "&conversation_ids="+ TextUtils.join(",", Cache.selectedFilterTeam.toArray());

        }
        if(offset != 0){
             url = url + "&offset=" + offset + "&updated_from="+updated_from;
        }

        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), source, param, Cache.responseHandler, currentActivity, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendPrimaryUnreadFeedRequest(ICacheModifiedListener currentActivity,Context mContext, int offset,int source,String updated_from) {
        String [] param = new String[]{Engage.sessionId, "0", "20", "2", "", "", "", "", Engage.domain, "", "", "N", "", "", ""};
        StringBuilder urlbuffer = new StringBuilder();
        urlbuffer.append (Constants.JSON_GET_URL);
        urlbuffer.append ("feeds/whats_new.json?all_comments=N&feeds_only=true");
        urlbuffer.append ("&feed_status_type=P");

        // Teams are sent only when some are selected and the team filter feature is enabled.
        if (!Cache.selectedFilterTeam.isEmpty()){
            if(Engage.isFeedTeamFilterEnable){
                urlbuffer.append ("&conversation_ids=");
                urlbuffer.append (TextUtils.join (",", Cache.selectedFilterTeam.toArray ()));
            }
        }
        if(offset != 0){
            urlbuffer.append ("&offset=");
            urlbuffer.append (offset);
            urlbuffer.append ("&updated_from=");
            urlbuffer.append (updated_from);

        }
        Transaction t = new Transaction(1, "GET", urlbuffer.toString(), Utility.getCookie(), source, param, Cache.responseHandler, currentActivity, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendPrivacyPolicyAccept(ICacheModifiedListener currentActivity) {
        String URL=Constants.JSON_GET_URL+"users/accept_privacy_policy.json";
        String param[] = new String[1];
        param[0]= "true";

        Transaction t = new Transaction(1, "PUT", URL, Utility.getCookie(), 478, param, Cache.responseHandler, currentActivity, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    /**
     * Projects are the default, with code 475. "GRP" (code 476) and "DEP" (code 477) match
     * case-insensitively and replace the whole URL, so the projects path does not remain. A null
     * type falls back to projects.
     */
    public static void sendProjectCategoryRequest(ICacheModifiedListener currentActivity, Context mContext, String categoryType) {
        StringBuilder buffer = new StringBuilder();
        String requestType = "GET";
        buffer.append(Constants.JSON_GET_URL);
        int requestCode = 475;
        buffer.append("projects/get_project_categories.json");
        if(categoryType !=null && categoryType.equalsIgnoreCase("GRP")){
            buffer = new StringBuilder();
            buffer.append(Constants.JSON_GET_URL);
            buffer.append ("groups/get_groups_categories.json");
            requestCode = 476;
        }
        else if(categoryType !=null && categoryType.equalsIgnoreCase("DEP")){
            buffer = new StringBuilder();
            buffer.append(Constants.JSON_GET_URL);
            buffer.append ("departments/get_departments_categories.json");
            requestCode = 477;
        }

        String[] param = new String[0];
        Transaction t = new Transaction(1, requestType, buffer.toString(), Utility.getCookie(),
                requestCode, param, Cache.responseHandler, currentActivity, "TEAMCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(t);

    }
    public static void sendProjectTaskMileStoneRequest(ICacheModifiedListener currentActivity, Context mContext, String id) {
        StringBuilder bufffer = new StringBuilder();
        bufffer.append(Constants.JSON_GET_URL);
        bufffer.append ("projects/");
        bufffer.append (id);
        bufffer.append (Constants.JSON_GET_TASK_MILESTONE_URL);
        String url = bufffer.toString();
        String param[] = new String[0];
        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(),
                344, param, Cache.responseHandler, currentActivity, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendProviderUrl(ICacheModifiedListener currentActivity, String url, String key) {
        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(),
                458, null, Cache.responseHandler, currentActivity, key, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    /**
     * Queues a request only when source is one of the two share string resources. For any other
     * source, nothing is sent.
     */
    public static void sendQuestionFeedRequest(String cookie, String msg, int source, ArrayList<String> listIds, String selectedTeamIds, String tempId,String adhocOrigin,String tagValue,final ICacheModifiedListener currentActivity) {
        final String param[] = new String[]{cookie, "", "", "", msg,adhocOrigin,tagValue};
        String WhatsUpFeedURl = Constants.JSON_GET_URL;

        // A missing visibility, either null or the literal text "null", is sent as "DEFAULT".
        if(selectedTeamIds==null||selectedTeamIds.equals("null")){
            selectedTeamIds="DEFAULT";
        }

        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        if(source== R.string.to_all_my_followers||source== R.string.share_with_team){
            WhatsUpFeedURl += Constants.JSON_FEEDS_ASK_QUESTION_URL;
            // With team ids present the question is posted to those teams as "project", with
            // comma-joined ids and the visibility. Otherwise it is posted as "status" and the team
            // slots stay empty.
            if (listIds != null && !listIds.isEmpty()) {
                param[1] = "project";
                param[2] = TextUtils.join(",", listIds);
                param[3] = selectedTeamIds;
                extraInfo.put("visibility", selectedTeamIds);
                extraInfo.put("ProjectID", TextUtils.join(",", listIds));
            } else {
                param[1] = "status";
            }

            final Transaction t = new Transaction(1, "POST", WhatsUpFeedURl, Utility.getCookie(),
                    68, param, Cache.responseHandler, currentActivity, null, 1);
            extraInfo.put("tagValue", source);
            extraInfo.put("myMsg", msg);
            // tempId lets the handler match the server reply to the placeholder feed shown
            // locally.
            extraInfo.put("tempFeedId", tempId);
            t.extraInfo=extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    /**
     * retake adds "?retake=true" so the server starts a fresh attempt. The caller's own listener
     * handles the response, not Cache.responseHandler.
     */
    public static void sendQuizDetailRequest(ICacheModifiedListener currentActivity, String quizId, IHttpTransactionListener httpTransactionObserver, String pageId, boolean retake) {
        String url = "v2/quiz/" + quizId + "/play.json";
        url = Constants.JSON_GET_URL + url;
        if(retake) {
            url = url + "?retake=true";
        }
        String [] param = new String[]{Engage.sessionId, quizId, pageId};

        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 395, param, httpTransactionObserver, currentActivity, quizId, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendQuizResultRequest(ICacheModifiedListener currentActivity, String quizID, IHttpTransactionListener httpTransactionObserver) {
        String url = "v2/quiz/" + quizID + "/results.json";
        url = Constants.JSON_GET_URL + url;
        String [] param = new String[]{Engage.sessionId, quizID};

        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 397, param, httpTransactionObserver, currentActivity, quizID, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendReInviteColleagueRequest(ICacheModifiedListener currentActivity, Context mContext, String timeZone, EngageUser user, IHttpTransactionListener observable) {
        String url = Constants.JSON_GET_URL + "users/resend_invite.json";
        String param[] = new String[]{user.id, timeZone};
        Transaction t = new Transaction(1, "POST", url, Utility.getCookie(), 336, param, observable, currentActivity, user, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);

    }
    /**
     * Posts a reaction to a comment and updates the matching flag and count right away. "ALL"
     * sends no type parameter and is counted as a plain like. An unknown type is still sent but
     * changes no counters.
     */
    public static void sendReactionCommentRequest(Comment object,ICacheModifiedListener currentActivity, String feedReactionType) {
        String urlString = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + object.id + Constants.JSON_LIKE_URL;
        if(!feedReactionType.equals("ALL")){
            urlString = urlString + "?type="+feedReactionType;
        }
        String param[] = new String[0];

        Transaction t = new Transaction(1, "POST", urlString, Utility.getCookie(), 123, param, Cache.responseHandler, currentActivity, null, 1);

        if(feedReactionType.equals("Like")){
            object.iLiked = true;
            object.likeCount = object.likeCount + 1;
        }else if(feedReactionType.equals("SuperLike")){
            object.isSuperliked = true;
            object.superlikeCount = object.superlikeCount + 1;
        }else if(feedReactionType.equals("Haha")){
            object.isHaha = true;
            object.hahaCount = object.hahaCount + 1;
        }else if(feedReactionType.equals("Yay")){
            object.isYay = true;
            object.yayCount = object.yayCount + 1;
        }else if(feedReactionType.equals("Wow")) {
            object.isWow = true;
            object.wowCount = object.wowCount + 1;
        }else if(feedReactionType.equals("Sad")) {
            object.isSad = true;
            object.sadCount = object.sadCount + 1;
        }else if(feedReactionType.equals("ALL")) {
            object.iLiked = true;
            object.likeCount = object.likeCount + 1;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("comment", object);
        map.put("type",feedReactionType);
        t.extraInfo=map;

        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendRecentActiveTeamRequest(ICacheModifiedListener currentActivity, Context mContext) {
        String url = "v2/news_feed_conversations.json";
        StringBuilder buffer = new StringBuilder();
        buffer.append(Constants.JSON_GET_URL);
        buffer.append(url);
        url = buffer.toString();
        String[] param = new String[]{Engage.sessionId, String.valueOf (20), String.valueOf (2), "teams"};

        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 432 , param, Cache.responseHandler, currentActivity, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    /**
     * "T" marks a recognition shared with a team and "C" one for followers. The handler receives
     * the matching share string resource and the team id.
     */
    public static void sendRecognition(ICacheModifiedListener currentActivity, boolean isFromTeam, String comment, String selectedTeamId, String ext1, String ext2, String ext3, String ext4, String ext5, String ext6) {

        String[] param = new String[]{isFromTeam ? "T" : "C", comment, selectedTeamId, ext1, ext2, ext3, ext4, ext5, ext6};
        StringBuilder bufffer = new StringBuilder();
        bufffer.append(Constants.JSON_GET_URL);
        bufffer.append ("v2/recognitions.json");
        String url = bufffer.toString();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("tagValue", isFromTeam ? R.string.share_with_team : R.string.to_all_my_followers);
        map.put("ProjectID", selectedTeamId);


        Transaction t = new Transaction(1, "POST", url, Utility.getCookie(), 473, param, Cache.responseHandler, currentActivity, map, 1);

        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    /**
     * The page size is always 20. Offset 0 sends only the limit. Sent only once Engage.completeUrl
     * is set.
     */
    public static void sendRecognitionFeedRequest(ICacheModifiedListener currentActivity, int offset, Context mContext, String offset_name, String pageNo) {
        if(Engage.completeUrl!=null){
            StringBuilder urlBuffer = new StringBuilder();
            urlBuffer.append(Constants.JSON_GET_URL);
            urlBuffer.append ("v2/recognitions/get_award_feeds.json");

            if(offset != 0){
                urlBuffer.append ("?limit=20&offset=");
                urlBuffer.append (offset);
            }else{
                urlBuffer.append ("?limit=20");
            }
            String url = urlBuffer.toString();
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 479, null, Cache.responseHandler, currentActivity, offset_name, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    /**
     * type 0 adds no type parameter and uses code 481. type 1 means users (482) and type 2 means
     * teams (483). Other type values behave like 0 in the URL but keep code 481.
     */
    public static void sendRecognitionLeaderBoardRequest(ICacheModifiedListener currentActivity, int type, Context mContext, int offset, String offset_name) {
        if(Engage.completeUrl!=null){
            StringBuilder urlBuffer = new StringBuilder();
            urlBuffer.append(Constants.JSON_GET_URL);
            urlBuffer.append ("v2/recognitions/get_leaderboard_info.json");
            String requestType = "GET";
            int requestCode = 481;
            if(type ==1){
                urlBuffer.append ("?type=user");
                requestCode=482;
            }
            else if(type ==2){
                urlBuffer.append ("?type=team");
                requestCode=483;
            }

            // offset selects the period, not a paging offset. The separator is "?" only when no
            // type parameter was written. Worked example: type 1 with offset 3 gives
            // "?type=user&period=this_month". An offset outside 0 to 4 sends no period.
            if(offset ==0){
                urlBuffer.append ((type == 0)? "?period=last_one_year" : "&period=last_one_year");
            }
            else if(offset ==1){
                urlBuffer.append ((type == 0)? "?period=last_six_months" : "&period=last_six_months");
            }
            else if(offset ==2){
                urlBuffer.append ((type == 0)? "?period=last_three_months" : "&period=last_three_months");
            }
            else if(offset ==3){
                urlBuffer.append ((type == 0)? "?period=this_month" : "&period=this_month");
            }
            else if(offset ==4){
                urlBuffer.append ((type == 0)? "?period=this_week" : "&period=this_week");
            }

            String url = urlBuffer.toString();
            Transaction t = new Transaction(1, requestType, url, Utility.getCookie(), requestCode, null, Cache.responseHandler, currentActivity,type, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    public static void sendRenameFileRequest(ICacheModifiedListener currentActivity, String id, String newName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Constants.JSON_GET_URL);
        buffer.append ("files/");
        buffer.append (id);
        buffer.append (".json");
        String url = buffer.toString();
        String param[] = new String[]{newName};
        Transaction t = new Transaction(1, "PUT", url, Utility.getCookie(),
                371, param, Cache.responseHandler, currentActivity, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendRenameFolderRequest(ICacheModifiedListener currentActivity, String id, String newName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Constants.JSON_GET_URL);
        buffer.append ("folders/");
        buffer.append (id);
        buffer.append (".json");
        String url = buffer.toString();
        String param[] = new String[]{newName};
        Transaction t = new Transaction(1, "PUT", url, Utility.getCookie(),
                376, param, Cache.responseHandler, currentActivity, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    /**
     * Renames a wiki post. Offline, nothing is queued.
     */
    public static void sendRenamePost(ICacheModifiedListener currentActivity, String threadId, String newTitle, Context mContext, String conversationIds, String conversationNames) {
        if(Utility.isNetworkAvailable(mContext)) {
            String[] param = new String[]{threadId, newTitle, conversationIds, conversationNames};
            String URL = Constants.JSON_GET_URL+"v2/wikis/rename.json";
            Transaction t = new Transaction(1, "PUT", URL, Utility.getCookie(),
                    386, param, Cache.responseHandler, currentActivity, threadId, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
}
