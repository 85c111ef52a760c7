package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Static helpers that build and queue server requests for courses, documents, feeds, tasks and chats.
public class RequestUtility {

    public static void getAllQuestion(ICacheModifiedListener listener,String course_id,int page) {
        String url= new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(course_id).append("/course_questions.json?page=").append(page).append("&per_page=").append(200).toString();
                Transaction transaction=new Transaction(1,"GET",url, Utility.getCookie(),603,new String[]{ course_id },Cache.responseHandler,listener,page,1);
                TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void getAllReviews(ICacheModifiedListener listener,String id,int page) {
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(id).append("/learn_ratings.json?page=").append(page).append("&per_page=").append(200).toString();
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(),601, new String[]{id}, Cache.responseHandler,listener,page,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void getAllStoryRequest(ICacheModifiedListener listener,String feedId, int offset) {

        String[] args = {feedId};
        // The map carries offset and feedId to the response handler, so a reply can be matched to
        // the feed and page that asked for it.
        HashMap myMap = new HashMap();
        myMap.put("offset", offset);
        myMap.put("feedId", feedId);

        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/story_collection_requests/view_all_stories.json?feed_id=").append(feedId).append("&limit=").append(10).append("&offset=").append(offset).toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 574,args, Cache.responseHandler,listener,  myMap,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAllTracker(@NotNull ICacheModifiedListener listener, int page) {
        String order;
        String order_by;
        // A trackerFilter of 0 sorts ascending by name; any other value sorts descending by last
        // activity.
        if(ConfigurationCache.trackerFilter == 0) {
            order = "A";
            order_by = "name";
        }
        else {
            order = "D";
            order_by = "last_activity";
        }

        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/trackers.json?&order=").append(order).append("&order_by=").append(order_by).append("&status=active&page=").append(page).append("&limit=").append(200).toString();
        Transaction transaction = new Transaction(1,"GET",url,Utility.getCookie(),575,new String[]{},Cache.responseHandler,listener,page,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAnswerVoteList(ICacheModifiedListener listener, String id, int filter, int answer_id) {
        String[] args = {id};
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/course_answers/").append(id).append("/votings.json?vote=").append(filter).toString();
        // A filter of 1 gives request id 641; every other vote filter value gives 642.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), filter == 1 ? 641 : 642, args, Cache.responseHandler, listener, answer_id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAssociatedLocation(String locationId, ICacheModifiedListener listener, Context context, int pageNumber, String dimensionName) {
        // When the network is unavailable nothing is queued and the listener is never called.
        if (Utility.isNetworkAvailable(context)) {
            String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/office_locations/get_associated_office_locations?id=").append(locationId).append("&limit=").append(Constants.LOCATION_ASSOCIATE_SIZE).append("&page=").append(pageNumber).append("&dimension_name=").append(dimensionName).toString();
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 471, null, Cache.responseHandler, listener, pageNumber, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getAttachmentBoxUrlRequest(MModel model,ICacheModifiedListener listener)
    {
        StringBuilder url1 = new StringBuilder().append(Constants.JSON_GET_URL).append("files/");
        String url=CommonHelpers.appendTwoAndString(url1,model.id,"/get_box_view_url.json");
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 350,new String[]{},Cache.responseHandler,listener,model,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    /**
     * This goes to the HTTP message queue and not the RoR queue, and it uses its own response
     * handler; args carry the felix id, message type, session id and acknowledgement id in that
     * order.
     */
    public static void getChatMsgAckOverHttp(String acknowledge_id,ICacheModifiedListener listener,Hashtable<String, EngageMMessage> chatMessages, String msg_type) {
        StringBuilder url1 = new StringBuilder();
        String url=CommonHelpers.appendTwoAndString(url1,Constants.JSON_GET_URL,"httpsMessaging");
        String[] args = {Engage.felixId,msg_type,Engage.sessionId,acknowledge_id};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 299, args,Utility.getresponseHandler(),listener,chatMessages,1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }

    public static void getChatReactionsRequest(ICacheModifiedListener listener,String messageId){

        // Both like lists are cleared before the request is queued, so any earlier message's
        // reactions are gone before the new response arrives.
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        String url=CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/chats/", messageId, "/reactions.json");

        Transaction transaction = new Transaction(1, "GET",url, Utility.getCookie(), 687,new String[]{},Cache.responseHandler,listener,null);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void getCompletedTodoList(boolean alotFile, ICacheModifiedListener listener){
        String[] args = {Engage.sessionId};
        Transaction transaction=new Transaction(1, "GET", Constants.JSON_GET_URL+"todos/completed.json"+(alotFile?"?is_force_refresh=true":""),Utility.getCookie(), 169,args,Cache.responseHandler,listener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCompletedTodoListOther(ICacheModifiedListener listener, String user_id){
        String[] args = {Engage.sessionId};
        String url =CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "todos/completed.json","?share_user_id=",user_id );
        Transaction transaction = new Transaction(1, "GET",url, Utility.getCookie(), 454,args,Cache.responseHandler,listener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCourseCatalog(ICacheModifiedListener listener,String catId,int page) {
        String u="";
        String categories = "";
        String[] args = {catId};
        // An id of "" or null adds no category filter, and "-1" asks for uncategorized courses in
        // place of a category id.
        if(catId!=null && !catId.equals("") && !catId.equals("-1"))
            categories = CommonHelpers.concatTwo("&category=",catId);
        if(catId!=null && catId.equals("-1"))
            categories = categories + "&uncategorized=true";
        u = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/course_catalog.json?page=").append(page).append("&limit=").append(500).append(categories).toString();

        Transaction transaction=new Transaction(1, "GET", u, Utility.getCookie(),594,args,Cache.responseHandler,listener,page,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCourseCategories(ICacheModifiedListener listener) {
        String url=CommonHelpers.appendTwoAndString(new StringBuilder(),Constants.JSON_GET_URL,"v2/learn/course_categories.json");

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 595,new String[]{},Cache.responseHandler,listener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCourseDetail(ICacheModifiedListener listener,String id,boolean lite){
        String[] args = {};
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(id).append(".json").toString();
        // The lite flag picks request id 624 over 600, so the response handler can tell the two
        // shapes apart.
        if (lite)url += "?lite=true";
        Transaction transaction=new Transaction(1, "GET", url, Utility.getCookie(), lite?624:600,args,Cache.responseHandler,listener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCourseListOfSection(ICacheModifiedListener listener,String objectId, String callingTSectionTitle, String sectionType){
        String[] args = {};
         // Category "0" means no category filter. Cache.selectedCourseCategoryID must not be null
         // here, since equals is called on it directly.
         String url=new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/course_catalog.json").append((!Cache.selectedCourseCategoryID.equals("0") ?CommonHelpers.newBuilder("?category=").append(Cache.selectedCourseCategoryID).toString():"")).toString();
        Transaction transaction=new Transaction(1, "GET", url, Utility.getCookie(), 596,args,Cache.responseHandler,listener,objectId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCourseMembers(ICacheModifiedListener listener, String id, int filter_by_stage, int page) {

        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(id).append("/course_users.json?filter_by_stage=").append(filter_by_stage).append("&page=").append(page).append("&per_page=").append(10).toString();
        // A stage filter of 0 gives request id 607; any other stage value gives 608.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), filter_by_stage == 0 ? 607 : 608, new String[]{id}, Cache.responseHandler, listener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCoursePreRequisiteList(ICacheModifiedListener listener,String courseId){
        String[] args = {};
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses.json?id=").append(courseId).append("&filter=prerequisite").toString();
        Transaction transaction=new Transaction(1, "GET", url, Utility.getCookie(), 621,args,Cache.responseHandler,listener,courseId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getCourseRatings(ICacheModifiedListener listener, String id){
        String[] args = {};
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(id).append("/learn_ratings.json?no_reviews=true").toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 622,args,Cache.responseHandler,listener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

     /**
      * The lite flag changes both the URL and the request id, 660 for lite and 659 for full, so
      * each response shape goes to its own handler path.
      */
     public static void getCurriculumContent(ICacheModifiedListener listener,String id, Boolean lite) {
         String[] args ={};
         String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(id).append("/curriculum_details.json").toString();
         if(lite)url += "?lite=true";
         Transaction transaction=new Transaction(1, "GET", url, Utility.getCookie(),lite? 660 : 659, args,Cache.responseHandler,listener,id,1);
         TransactionQManager.getInstance().addRoRToQueue(transaction);
     }

    public static void getDMUserList(ICacheModifiedListener listener,String id,int page){
        StringBuilder builder = new StringBuilder().append(Constants.JSON_GET_URL).append("feeds/direct_messages/").append(id).append("/members.json?page=");
        String url=CommonHelpers.appendIntStrInt(builder,page,"&limit=",200);
        // args is a one-element array whose only element is null.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 652,new String[1],Cache.responseHandler,listener,page,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void getDataForAlertPost(@Nullable ICacheModifiedListener listener, @Nullable String post_id) {
        String[] args = {};
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("posts/").append(post_id).append("/get_alert_post_details.json").toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 617, args, Cache.responseHandler, listener, post_id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getDirectMessageRequest(ICacheModifiedListener listener) {

        int count=0;
        // The cached list size is used as the offset only after parsing has finished; before that
        // a partly filled list would give a wrong offset.
        if ( FeedsCache.directMessagesParsed )
        {
            count = FeedsCache.directMessagesList.size();
        }
        String url=CommonHelpers.appendTwoAndString(new StringBuilder(),Constants.JSON_GET_URL,"feeds/direct_messages.json?all_comments=N");
        // On the first load, or before direct messages are parsed, count stays 0 and the URL
        // carries neither offset nor updated_from, so the server returns from the start.
        if ( count != 0 )
        {
            // This inner check is reached only when count is nonzero, so only "count > 1" decides
            // it; with exactly one cached message the request sends an offset but no updated_from.
            if ( count != 0 && count > 1)
                url=CommonHelpers.concatThree(url,"&updated_from=",FeedsCache.directMessagesList.get(count-1).updatedAt);
            url=CommonHelpers.concatStringIntSuffix(url,"&offset=",count);
        }

        String _sessionID		= Engage.sessionId;
        // For example, with 35 cached messages the offset argument is "35" and matches the
        // "&offset=35" on the URL.
        String _Offset = CommonHelpers.concatStringInt("", count);
        String _Limit = "20";
        String _Shallow= "2";
        String _isLite = "Y";

        String[] args=new String[]{_sessionID,_Offset,_Limit,_Shallow,_isLite};
        Transaction transaction=new Transaction(1,"GET",url, Utility.getCookie(), 41, args,Cache.responseHandler,listener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Folders and files share request id 377; the offset is passed along so the handler knows
     * which page came back.
     */
    public static void getDocumentAccessHistory(ICacheModifiedListener listener,String id,Context context,int offset,boolean isFolder) {
        if (Utility.isNetworkAvailable(context))
        {
            String url;
            if(isFolder) {
                url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/folders/").append(id).append("/access_history.json?limit=20&offset=").append(offset).toString();
            }
            else {
                url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/files/").append(id).append("/access_history.json?limit=20&offset=").append(offset).toString();
            }
            // args is null here, unlike most other requests in this class, which pass an empty
            // array.
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 377, null, Cache.responseHandler, listener, offset, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getDocumentAccessRoles(ICacheModifiedListener listener,String id,Context context,boolean isFolder) {
        if (Utility.isNetworkAvailable(context))
        {
            String url;
            if(isFolder) {
                url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/folders/", id, "/share.json");

            }
            else {
                url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/files/", id, "/share.json");
            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 378, null, Cache.responseHandler, listener, id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getDocumentComments(ICacheModifiedListener listener,String id,Context context,int page) {
        if (Utility.isNetworkAvailable(context))
        {
            // The page is sent both in the URL and as the only arg, so the handler can see which
            // page it received.
            String[] args = {CommonHelpers.concatStringInt("", page)};
            StringBuilder builder = new StringBuilder().append(Constants.JSON_GET_URL).append("files/").append(id).append("/comments.json?limit=");
            String url=CommonHelpers.appendIntStrInt(builder,20,"&page=",page);


            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 370, args, Cache.responseHandler, listener, id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getDocumentPublicLinkRequest(ICacheModifiedListener listener,Context context,String id,boolean isFolder) {
        if (Utility.isNetworkAvailable(context)) {
            String url;
            if (isFolder) {
                url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/folders/", id, "/get_links.json");
            } else
            {
                url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/files/", id, "/get_links.json");
            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 446, null, Cache.responseHandler, listener, id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getDocumentRelatedActionsRequest(ICacheModifiedListener listener,Context context,AdvancedDocument document) {
        if (Utility.isNetworkAvailable(context))
        {
            StringBuilder url1 = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/files/");
            String url=CommonHelpers.appendTwoAndString(url1,document.id,"/user_actions.json");
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 381, null, Cache.responseHandler, listener, document, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * This uses the same request id 381 as the AdvancedDocument overload, but passes the bare id
     * as the extra object.
     */
    public static void getDocumentRelatedActionsRequest(ICacheModifiedListener listener,Context context,String id,boolean isFolder) {

        if (Utility.isNetworkAvailable(context))
        {
            String url;
            if(isFolder) {
                url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/folders/", id, "/user_actions.json");
            }
            else {

                    url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/files/", id, "/user_actions.json");

            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 381, null, Cache.responseHandler, listener, id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getFeedAdvanceTaskRequest(String feedId,ICacheModifiedListener listener,AdvancedTask advancedTask) {
        // Every task feed request asks for at most 15 comments.
        String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(),Constants.JSON_GET_TASK_FEED_URL,feedId,"/feed.json?comment_limit="+15);
        String[] args = new String[1];
        // This constructor call has no trailing 1, unlike most requests here.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 108, args, Cache.responseHandler, listener, advancedTask);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getFeedConfiguration(ICacheModifiedListener listener) {
        String url= CommonHelpers.appendTwoAndString(new StringBuilder(),Constants.JSON_GET_URL,"v2/feeds/get_primary_secondary_list.json");
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 583, new String[]{}, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * This hits the same endpoint as getFeedSetting but uses request id 440 instead of 589, so the
     * two responses are handled separately.
     */
    public static void getFeedFilterValues(ICacheModifiedListener listener) {
        String url=CommonHelpers.appendTwoAndString(new StringBuilder(),Constants.JSON_GET_URL,"v2/feeds/get_settings.json");
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 440, new String[]{}, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getFeedSetting(ICacheModifiedListener listener) {
        String[] args = {};
        String url=CommonHelpers.appendTwoAndString(new StringBuilder(),Constants.JSON_GET_URL,"v2/feeds/get_settings.json");
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 589, args, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getFileLikeList(String resourceId,ICacheModifiedListener listener) {

       String url=CommonHelpers.appendThreeBuilderStrings(new StringBuilder(),Constants.JSON_GET_URL,"likes.json?likeable_type=Attachment&likeable_id=",resourceId);
        String[] args = new String[1];
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 348, args, Cache.responseHandler, listener, resourceId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getHashTagCategories(@NotNull ICacheModifiedListener listener ,@NotNull String type, int offset){

        String url=CommonHelpers.appendTwoAndString(new StringBuilder(),Constants.JSON_GET_URL,"hash_tags/filter.json");
        int requestId = 614;
        // Any nonzero offset switches the request id from 614 to 615, so the response handler can
        // tell a follow-up page from the first one.
        if (offset != 0)
        {
            requestId = 615;
            url=CommonHelpers.concatStringIntSuffix(url,"?limit="+50+"&offset=",offset);
        }
        else
        {
            // A first page of POPULAR gets no "?limit=" here because the POPULAR branch below adds
            // its own "?type=P&limit=20".
            if (!type.equalsIgnoreCase("POPULAR"))
                url=CommonHelpers.concatTwo(url,"?limit="+50);
        }

        // SUPER appends with "&", which relies on a "?limit=" already being in the URL; that holds
        // for SUPER on both the first page and later pages.
        if (type.equalsIgnoreCase("SUPER"))
        {
            url=CommonHelpers.newBuilder(url).append("&type=S").toString();
        }
        else if (type.equalsIgnoreCase("POPULAR"))
        {
            url=CommonHelpers.newBuilder(url).append("?type=P&limit=20").toString();
        }

        String[] args={type};
        Transaction transaction=new Transaction(1,"GET",url,Utility.getCookie(),requestId,args,Cache.responseHandler,listener,type,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getILTSessions(ICacheModifiedListener listener,String id, String fromDate, String toDate) {
        String[] args = {};
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(id).append("/course_sessions.json").toString();
        // The session_filter is appended with "&" even when fromDate is null, which gives a URL
        // with "&" but no "?" in that case.
        String dateQuery = (fromDate != null) ? CommonHelpers.concatTwo("?filter=",fromDate) : "";
        if ( toDate != null ) dateQuery += CommonHelpers.concatTwo("&session_filter=",toDate);
        // Boxed Boolean: a null lite throws on unboxing.
        url += dateQuery;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 668, args, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

}
