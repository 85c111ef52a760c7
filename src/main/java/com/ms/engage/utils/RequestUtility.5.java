package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.Transaction;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RequestUtility {
    public static void refreshCompanyInfoData(String convId, ICacheModifiedListener listener,CompanyInfoModel mcmodel,boolean isTemp){
        String url=Constants.JSON_GET_URL;
        // With no conversation id, the model's id alone picks the page, so the model must be
        // non-null on this path.
        if (convId == null)
        {
            // Ids "-1" and "-2" both load the intranet page rather than a site page; the id is
            // trimmed before comparison, so padded values still match.
            if (mcmodel.id.trim().equals("-1") || mcmodel.id.trim().equals("-2") )
                url += "intranet.json";
            else {
                url += "site_pages/" + mcmodel.id + ".json";

                if (mcmodel.lang != null && !mcmodel.lang.isEmpty())
                    url += "?lang=" + mcmodel.lang;

            }
        }
        else {
            // With a conversation id, the page is looked up through the conversation, and the
            // model's id plays no part in the URL.
            url += "site_pages.json?conversation_id="+convId;

            // Only this branch checks the model for null before reading its language.
            if(mcmodel!=null && mcmodel.lang!=null && !mcmodel.lang.isEmpty()) {
                url += "&lang=" + mcmodel.lang;
            }
        }

        // A non-null model with a non-empty lang adds a "?lang=" parameter here in every branch,
        // on top of any lang parameter added above.
        if (mcmodel != null)
            if (mcmodel.lang != null && !mcmodel.lang.isEmpty())
                url += "?lang=" + mcmodel.lang;

        String[] params = new String[0];
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 69, params, Cache.responseHandler, listener,mcmodel, 1);
        HashMap<String, Object> params2 = new HashMap<String, Object>();
        // The parent model and the isTemp flag travel with the request in extraInfo, so the
        // response handler can find them when the reply arrives.
        params2.put("parent", mcmodel);
        params2.put("isTemp", isTemp);
        transaction.extraInfo = params2;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void refreshDirectMessageRequest(ICacheModifiedListener listener)
    {
        String url = Constants.JSON_GET_URL+"feeds/direct_messages.json?all_comments=N";
        // These values are positional; the order here is the order the transaction reads them.
        String[] params = new String[]{Engage.sessionId, String.valueOf(0), String.valueOf(20), String.valueOf(2), "Y"};
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 49, params, Cache.responseHandler, listener,null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void refreshFeeds(ICacheModifiedListener cacheModifiedListener, Context _context)
    {
        // The flag is cleared before queueing, so a refresh counts as sent as soon as it is
        // enqueued, not when it completes.
        Cache.refreshFeedsRequestNotSent = false;
        String url = Constants.JSON_GET_URL+"feeds.json?all_comments=N";
        String[] params = new String[]{};
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 46, params, Cache.responseHandler, cacheModifiedListener,true, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void refreshPinnedTeamsRequest(ICacheModifiedListener listener,String teamType)
    {
        // The page size follows the number of cached teams of this type. With nothing cached yet,
        // 0 becomes 1000 so the first fetch still returns a full list; with 35 cached teams the
        // limit is 35.
        int limit=MATeamsCache.getInstance().getSizeByType(teamType);
        if(limit == 0)
            limit = 1000;
        // "all_pinned=true" limits this request to pinned teams; otherwise it builds the same URL
        // as the alphabetical team refresh.
        String url = Constants.JSON_GET_URL+"teams/get_all_teams.json?conv_sub_type="+teamType+"&limit="+limit+"&page=1&all_pinned=true";
        if (teamType != null && !teamType.isEmpty())
        {
            // "0" means no category filter. Only "groups", "depts" and "projects", in any letter
            // case, use a stored category selection; other types keep "0".
            String categoryId = "0";
            if (teamType.equalsIgnoreCase("groups"))
                categoryId = Cache.selectedGroupCategoryID;
            else if (teamType.equalsIgnoreCase("depts"))
                categoryId = Cache.selectedDepartmentCategoryID;
            else if (teamType.equalsIgnoreCase("projects"))
                categoryId = Cache.selectedProjectCategoryID;

            // The filter is added only when a real category is selected, so a selected category of
            // "0" also sends none.
            if (!categoryId.equals("0"))
                url = url + "&category_id=" + categoryId;
        }


        String[] params = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 429, params, Cache.responseHandler, listener, teamType, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void refreshTeamsRequest(ICacheModifiedListener listener)
    {
        String url = Constants.JSON_GET_URL+"teams"+".json";
        String[] params = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2),  "teams"};
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 53, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void refreshTeamsRequest(ICacheModifiedListener listener,String teamType)
    {
        int limit=MATeamsCache.getInstance().getSizeByType(teamType);
        if(limit == 0)
            limit = 1000;

        // Same limit rule as the pinned refresh: the cached count of this type, or 1000 when
        // nothing is cached. Results come back in alphabetical order.
        String url = Constants.JSON_GET_URL+"teams/get_all_teams.json?conv_sub_type="+teamType+"&limit="+limit+"&page=1&order=" + "alphabetical";

        if (teamType != null && !teamType.isEmpty())
        {
            String categoryId = "0";
            if (teamType.equalsIgnoreCase("groups"))
                categoryId = Cache.selectedGroupCategoryID;
            else if (teamType.equalsIgnoreCase("depts"))
                categoryId = Cache.selectedDepartmentCategoryID;
            else if (teamType.equalsIgnoreCase("projects"))
                categoryId = Cache.selectedProjectCategoryID;

            if (!categoryId.equals("0"))
                url = url + "&category_id=" + categoryId;
        }

        String[] params = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2),  "teams"};
        // The team type is passed as the transaction's tag so the response is stored under the
        // right type; the overload without a type passes null instead.
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 53, params, Cache.responseHandler, listener, teamType, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void refreshUnreadDirectMessageRequest(ICacheModifiedListener listener)
    {
        String url = Constants.JSON_GET_URL+"feeds/direct_messages.json?all_comments=N&filter=U";
        String[] params = new String[]{Engage.sessionId, String.valueOf(0), String.valueOf(20), String.valueOf(2), "Y"};
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 302, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void reorderPriorityRequest(ICacheModifiedListener listener, String todoIds)
    {
        String url = Constants.JSON_GET_URL+"todos/save_reordered_priorities.json";
        // The id list is sent both as the single request parameter and as the tag, so the handler
        // sees which order was saved.
        Transaction transaction = new Transaction(1,"POST", url, Utility.getCookie(), 451, new String[]{todoIds}, Cache.responseHandler, listener, todoIds, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void revertAnswerVote(ICacheModifiedListener listener, AnswersModel model, int voteAction) {

        String[] params = new String[]{model.getId(), String.valueOf(voteAction)};
        String url = Constants.JSON_GET_URL + "v2/learn" + "/course_answers/" + model.getId() + "/votings.json";

        int transactionId;

        // Only 1 maps to the first transaction id; any other vote action takes the second, so
        // callers should pass 1 for one vote direction and anything else for the other.
        if (voteAction == 1)
            transactionId = 637;
        else
            transactionId = 638;

        Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), transactionId, params, Cache.responseHandler, listener, model, 1);
        HashMap<String, Object> params2 = new HashMap<String, Object>();
        params2.put("model", model);
        // The current self vote is recorded before the request goes out, so the handler can
        // compare it with the server's answer or restore it.
        params2.put("lastVote", model.getSelfVote());
        transaction.extraInfo = params2;
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void revertReviewVote(ICacheModifiedListener listener, ReviewsModel model, int voteAction) {

        String[] params = new String[]{model.getId(), String.valueOf(voteAction)};
        String url = Constants.JSON_GET_URL + "v2/learn" + "/reviews/" + model.getId() + "/votings.json";

        int transactionId;

        // Same rule as for answers: 1 selects 628, any other value selects 629.
        if (voteAction == 1)
            transactionId = 628;
        else
            transactionId = 629;

        Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), transactionId, params, Cache.responseHandler, listener, model, 1);
        HashMap<String, Object> params2 = new HashMap<String, Object>();
        params2.put("model", model);
        // The vote held before the DELETE is kept with the model for use when the response comes
        // back.
        params2.put("lastVote", model.getSelfVote());
        transaction.extraInfo = params2;
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    public static void saveCommentOrderConfiguration(ICacheModifiedListener listener, String orderId)
    {
        String[] params = new String[]{orderId};
        String url = Constants.JSON_GET_URL + "v2/feeds" + "/save_comment_order.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 586, params, Cache.responseHandler, listener, orderId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void saveDraftWikiOrPublishRequest(ICacheModifiedListener listener, String id)
    {
        String[] params = new String[]{Engage.sessionId};
        String url = Constants.JSON_GET_URL + "wikis" + "/{id}.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 570, params, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void saveFeedConfiguration(ICacheModifiedListener listener)
    {
        // Both lists are sent as comma-joined strings; an empty list is sent as an empty string.
        String primaryConfig= TextUtils.join(",",Cache.primaryConfigItems);
        String secondaryConfig=TextUtils.join(",",Cache.secondaryConfigItems);

        String[] params = new String[]{primaryConfig, secondaryConfig};
        String url = Constants.JSON_GET_URL + "v2/feeds" + "/save_primary_secondary_config.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 584, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void saveFeedRenameTabsConfiguration(ICacheModifiedListener listener, String tabId, String newName, String primarySecondaryType, boolean isMyFeeds)
    {
        String[] params = null;

        // Only the scope label differs between the two cases; the type, tab id and new name keep
        // the same positions.
        if (isMyFeeds)
            params = new String[]{"MY_FEEDS", primarySecondaryType, tabId, newName};
        else
            params = new String[]{"PRIMARY_SECONDARY", primarySecondaryType, tabId, newName};

        String url = Constants.JSON_GET_URL + "v2/feeds" + "/rename_tab.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 585, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void saveFeedSetting(ICacheModifiedListener listener, String clockwork, String hideMyFeeds, String hideAnnouncements, String hideVmails, String hideImages, String hideVideos, String hideDocs, String hideLinks, String hideForms)
    {
        // The nine flags go out in this fixed order, so the order of the method's parameters must
        // match what the server expects.
        String[] params = new String[]{clockwork,hideMyFeeds,hideAnnouncements,hideVmails,hideImages,hideVideos,hideDocs,hideLinks,hideForms};
        String url = Constants.JSON_GET_URL + "v2/feeds" + "/save_settings.json";
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 588, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void saveUnreadTabConfiguration(ICacheModifiedListener listener, String appearence)
    {

        String[] params = new String[]{appearence};
        String url = Constants.JSON_GET_URL + "v2/feeds" + "/save_unread_feed_appearence.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 587, params, Cache.responseHandler, listener, appearence, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchAdvancedDocsRequest(ICacheModifiedListener listener, int tranId, String keyword, Context context, String documentID, boolean isShareFlow)
    {

        String fileurl="";
        // With no network, nothing is queued and the caller gets no callback.
        if(Utility.isNetworkAvailable(context))
        {

            // "0" means searching all files with a cap of 50; any other id searches inside that
            // folder, newest first, including its subfolders.
            if (documentID.equalsIgnoreCase("0"))
            {
                fileurl=Constants.JSON_GET_URL+"files.json?search="+keyword+"&limit=50";
            }
            else
                fileurl=Constants.JSON_GET_URL+"folders/"+documentID+"/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc"+"&search="+keyword;
            // The search text, folder id and share flag go with the request so results can be
            // matched to the search that produced them.
            HashMap<String, Object> hashmap = new HashMap<>();
            hashmap.put("isShareFlow", isShareFlow);
            hashmap.put("searchString",keyword);
            hashmap.put("searchDocID",documentID);

            // A one-element array is passed even though these GET parameters sit in the URL.
            String[] being_followed = new String[1];
            Transaction transaction = new Transaction(1, "GET", fileurl, Utility.getCookie(), tranId, being_followed, Cache.responseHandler, listener,hashmap);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void searchAdvancedDocsRequestPage(ICacheModifiedListener listener, int tranId, String keyword, Context context, String documentID, boolean isShareFlow, int pageNumber)
    {
        String fileurl="";
        if(Utility.isNetworkAvailable(context))
        {
            if (documentID.equalsIgnoreCase("0"))
            {
                // This is the paged form of the search above; in the folder case it also adds a
                // limit of 50, which the unpaged version does not send.
                fileurl=Constants.JSON_GET_URL+"files.json?search="+keyword+"&limit=50"+"&page="+pageNumber;
            }
            else
                fileurl=Constants.JSON_GET_URL+"folders/"+documentID+"/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc"+"&search="+keyword + "&limit=50&page="+pageNumber;
            HashMap<String, Object> hashmap = new HashMap<>();
            hashmap.put("isShareFlow", isShareFlow);
            hashmap.put("searchString",keyword);
            hashmap.put("searchDocID",documentID);
            String[] being_followed = new String[1];
            Transaction transaction = new Transaction(1, "GET", fileurl, Utility.getCookie(), tranId, being_followed, Cache.responseHandler, listener,hashmap);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void searchAdvancedTaskRequest(ICacheModifiedListener listener, final int tranId, final String bucket, final int pageNo, final String searchKey, String projectId) {
        String url;
        // A blank or whitespace-only project id searches tasks across all projects; otherwise the
        // search is scoped to that project. A null project id cannot be used here.
        if(projectId.trim().length() == 0)
            url = Constants.JSON_GET_URL + "tasks/new_index.json";
        else
            url = Constants.JSON_GET_URL + "projects/" + projectId + "/" + "tasks/new_index.json";


        // Each page holds 50 tasks; the bucket becomes the filter and the key is matched with a
        // global like search.
        url += "?filter=" + bucket+"&limit=50";
        url += "&page=" + pageNo;

        url += "&global_like_search=Y";
        url += "&query=" + searchKey;

        HashMap<String, Object> hashmap = new HashMap<>();
        hashmap.put("bucket", bucket);
        hashmap.put("searchString",searchKey);

        String[]dummyArray= new String[1];
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), tranId,dummyArray, Cache.responseHandler, listener,hashmap);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchCompanyPages(ICacheModifiedListener listener,int requestlimit,String strToSearch)
    {
        String url = "";
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", strToSearch);
        // The page number is stored under "page" so the handler knows which page of results, at 50
        // per page, it received.
        params.put("page",requestlimit);
        url = Constants.JSON_GET_URL + "v2/search" + ".json?keyword=" + strToSearch + "&search_in=pages&include_public_convs=Y" + "&per_page=" +50 + "&page=" +	requestlimit;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 666,null, Cache.responseHandler, listener,params, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchCourses(ICacheModifiedListener listener,@NotNull final String searchKey,int pageNo)
    {
        String url = "";
        String[]dummyArray= new String[0];
        int defaultLimit = 500;

        url = Constants.JSON_GET_URL + "v2/learn/my_learning/search_courses.json?query=" + searchKey + "&page=" + pageNo  +  "&limit=" + defaultLimit;
        // The tag joins key and page with "|", for example "math|2", so the response can be tied
        // to one search and page.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 673,dummyArray, Cache.responseHandler, listener, searchKey + "|" + pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchCoworkerRequest(final String key, String viewtype, int pagecount, int tranId, ICacheModifiedListener listener)
    {
        String[] params = new String[]{Engage.sessionId,key,viewtype,String.valueOf(10),String.valueOf(pagecount)};
        // This search posts to the complete URL with the caller's transaction id, and the request
        // type 38 is fixed. The page size is 10.
        Transaction transaction = new Transaction(tranId,"POST",Engage.completeUrl, Utility.getCookie(), 38, params, Cache.responseHandler, listener,null,0);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchOfficeLocation(String locationName,ICacheModifiedListener parent, Context context)
    {
        if (Utility.isNetworkAvailable(context)) {
            String url = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_list?query=" + locationName;

            // Both office searches queue only while the network is available; the location name is
            // the tag for matching the reply.
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 461, null, Cache.responseHandler, parent, locationName, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void searchOfficeLocationLite(String locationName,ICacheModifiedListener parent, Context context)
    {
        if (Utility.isNetworkAvailable(context)) {
            String url = Constants.JSON_GET_URL + "v2/office_locations/get_list_with_search?query=" + locationName;

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 470, null, Cache.responseHandler, parent, locationName, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void searchProjectPostsOrWikis(ICacheModifiedListener listener, String conversationId, Context context, int requestMode, int pageNo, int limit, String searchKey)
    {
        String url="";
        // The request mode picks both the URL and the transaction id. Modes 296 and 297 search all
        // posts or wikis, while 294 and 295 are limited to one conversation. For any other mode
        // the URL stays empty.
        switch(requestMode)
        {
            case 296:
                url = Constants.JSON_GET_URL + "posts" + ".json"+"?all_post=T"  + "&page=" + pageNo + "&limit=" + limit + "&search_string=" + searchKey;
                break;
            case 297:
                url = Constants.JSON_GET_URL + "wikis" + ".json" + "?page=" + pageNo + "&limit=" + limit + "&search_string=" + searchKey;
                break;
            case 294:
                url = Constants.JSON_GET_URL + "posts" + ".json?all_post=T&conversation_id=" + conversationId + "&page=" + pageNo + "&limit=" + limit + "&search_string=" + searchKey;
                break;
            case 295:
                url = Constants.JSON_GET_URL + "wikis" + ".json?conversation_id=" + conversationId + "&page=" + pageNo + "&limit=" + limit + "&search_string=" + searchKey;
                break;
        }

        String[] params = new String[]{};

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestMode, params, Cache.responseHandler, listener, searchKey, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchVault(ICacheModifiedListener listener,@NotNull String searchKey,int pageNo)
    {
        String url = "";
        String params[] = new String[]{searchKey};
        int defaultLimit = 10;

        url = Constants.JSON_GET_URL + "v2/vaults.json?search_query=" + searchKey + "&page=" + pageNo  +  "&limit=" + defaultLimit;

        // The page number is the tag, so the handler can tell whether results start a new list or
        // add to the current one. Pages hold 10 vaults.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 675,params, Cache.responseHandler, listener, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAcceptRejectAnswerRequest(ICacheModifiedListener listener, int requestCode, String commentId, Object parent) {

        String url = "";

        // A null comment id leaves the URL empty, and the empty URL stops the method before
        // anything is queued.
        if (commentId != null) {
            // Code 321 accepts the answer; any other code undoes an accepted answer.
            if (requestCode == 321)
                url = Constants.JSON_GET_URL + "comments/" + commentId + "/accept_ans.json";
            else
                url = Constants.JSON_GET_URL + "comments/" + commentId + "/undo_accepted_ans.json";
        }

        if (url.trim().length() == 0)
            return;

        String[] params = new String[]{};
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), requestCode, params, Cache.responseHandler, listener, parent);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAckForAlertPost(@Nullable ICacheModifiedListener listener,
                                           @Nullable String postId) {

        String[] params = new String[]{};
        // A null post id still builds a URL, with "null" as the path segment.
        String url = Constants.JSON_GET_URL + "posts" + "/" + postId + "/" + "ack_alert_post.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 616, params, Cache.responseHandler, listener, postId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAckMsgOverHttp(String[] param, EngageMMessage msg)
    {
        String url = Constants.JSON_GET_URL+"httpsMessaging";
        // The message is encoded with type 66 from the raw parameters. Entries 5, 3 and 7 of the
        // array are then sent alongside the encoded data, so it must have at least 8 elements.
        String data =  RequestEncoder.getInstance().encode(66,param);
        String[] params = new String[]{Engage.felixId, Engage.sessionId, data, param[5], param[3], param[7]};
        Transaction transaction = new Transaction(1,"POST", url, Utility.getCookie(), 66, params, Utility.getresponseHandler(), msg, 1);
        // Acks go on the HTTP message queue, not the request queue that the other calls use.
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }
}
