package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import org.jetbrains.annotations.Nullable;

/**
 * Builds request Transactions for the server's JSON API and queues them on TransactionQManager; no
 * method here sends anything itself or waits for a response. Results come back through
 * Cache.responseHandler or Utility.getresponseHandler() to the listener passed in, keyed by the
 * integer request type given to each Transaction.
 */
public class RequestUtility {

    /**
     * Queues a direct message as a POST to direct_messages.json, or as a PUT to that feed's
     * send_or_draft_msg.json when feedById is a draft feed ID. The recipients are sent as a
     * colon-joined ID list in the second parameter, so three users with ids 7, 9 and 12 become
     * "7:9:12".
     */
    public static void sendDirectMessageRequest(String sessionId, String subject,
                                                ArrayList<EngageUser> eligibleRecipientList,
                                                String feedById, String feedBySub, String feedByAvatar,
                                                boolean isDraftMode, ICacheModifiedListener iCacheModifiedListener,
                                                String traceId, boolean isAttachmentFound) {

        StringBuffer userIdList = new StringBuffer();

        EngageUser mUser;
        String message;
        Transaction transaction = null;

        // Each ID is appended with a trailing colon, so the list ends with one extra separator
        // that is removed below; an empty recipient list leaves an empty string.
        for (int i = 0; i < eligibleRecipientList.size(); i++) {
            mUser = eligibleRecipientList.get(i);
            userIdList.append(mUser.id);
            userIdList.append(":");
        }

        message = userIdList.toString();

        // drop the trailing separator
        if (!message.isEmpty())
            message = CommonHelpers.trimEnd(message, 1, 0);

        // Positions in this array are fixed. The draft flag is "Draft" or empty, a null traceId
        // becomes "", and the attachment flag is only filled in when Utility.isServerVersion13_1
        // is true; otherwise that slot is "".
        String[] sendDMParams = {sessionId, message, "direct", subject,
                feedBySub, feedByAvatar, isDraftMode ? "Draft" : "",
                traceId != null ? traceId : "",
                Utility.isServerVersion13_1(EngageApp.baseAppIntsance.get().getApplicationContext())
                        ? String.valueOf(isAttachmentFound) : ""};

        // A draft feed ID means the message already exists as a draft on the server, so it is
        // updated in place instead of created again.
        if (FeedsCache.isDraftFeedID(feedById)) {
            String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "feeds/direct_messages/", feedById, "/send_or_draft_msg.json");
            transaction = new Transaction(1, "PUT", strUrl,
                    Utility.getCookie(), 42, sendDMParams, Cache.responseHandler, iCacheModifiedListener
                    , null, 1);
        } else {
            String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "feeds/direct_messages.json");
            transaction = new Transaction(1, "POST", strUrl,
                    Utility.getCookie(), 42, sendDMParams, Cache.responseHandler, iCacheModifiedListener
                    , null, 1);
        }

        // The temporary feed ID and draft flag travel with the transaction so the response handler
        // can match the reply to the locally shown placeholder.
        HashMap<String, Object> dataObj = CommonHelpers.mapOf("tempFeedId", feedById);
        dataObj.put("isDraft", isDraftMode);
        Log.d("RequestUtility", "sendDMasDraft::" + isDraftMode);
        transaction.extraInfo = dataObj;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    public static void sendDirectMsgNotificationsRequest(ICacheModifiedListener iCacheModifiedListener, int index, Context mContext) {
    }

    /**
     * Discards the draft of the given wiki; the wiki ID is also passed as the transaction's extra
     * data for the response handler.
     */
    public static void sendDiscardDraftWikiRequest(ICacheModifiedListener listener, String wiki_id) {
        String[] getParam = {Engage.sessionId};
        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "wikis/", wiki_id, "/discard_draft.json");
        Transaction transaction = new Transaction(1, "POST", strUrl,
                Utility.getCookie(), 569, getParam, Cache.responseHandler, listener
                , wiki_id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Fetches one file's details. The version is only carried in the parameter array and is not
     * part of the URL.
     */
    public static void sendDocDetailsRequest(String docId, String version, ICacheModifiedListener docDiffListener) {
        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "files/", docId, ".json");
        String[] getParams = {Engage.sessionId, docId, version};
        Transaction transaction = new Transaction(1, "GET",
                strUrl, Utility.getCookie(), 124, getParams, Cache.responseHandler, docDiffListener, docId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Requests the first listing of a folder, including subfolders, newest updated first. It uses
     * the same request type, 278, as sendFolderDocRequest, so both are handled as folder listings.
     */
    public static void sendDocFolderRequestWithTeamID(ICacheModifiedListener iCacheModifiedListener
            , String folderId, Context mContext) {

        String strUrl;
        String[] getParams;

        strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "folders/", folderId, "/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc");

        getParams = new String[]{};

        Transaction transaction = new Transaction(1, "GET", strUrl,
                Utility.getCookie(), 278, getParams, Cache.responseHandler, iCacheModifiedListener
                , folderId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Same file endpoint as sendDocDetailsRequest but with with_subfield=true and its own request
     * type, 86, so the metadata reply is routed separately.
     */
    public static void sendDocMetaDataDetailsRequest(String docId, String version, ICacheModifiedListener docMetaDataListener) {
        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "files/", docId, ".json?with_subfield=true");
        String[] getParams = {};
        Transaction transaction = new Transaction(1, "GET", strUrl,
                Utility.getCookie(), 86, getParams, Cache.responseHandler, docMetaDataListener, docId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Posts a comment on a file. It returns without queuing anything when there is no network, so
     * the caller's placeholder comment gets no response. dummyMsg must not be null because its
     * gifList is read.
     */
    public static void sendDocumentComment(ICacheModifiedListener iCacheModifiedListener, String itemId, String strCmtMsg,
                                           String strGif, String strTrackerId, Comment dummyMsg, Comment commentObject,
                                           Context context) {
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "files/", itemId, "/comments.json");

        int requestType;

        // A null GIF value is sent as a JSON array holding one empty string, not as an empty
        // field.
        if (strGif == null) {
            strGif = "[\"\"]";
        }
        // A non-empty tracker ID selects request type 323; otherwise type 33 is used and the
        // tracker slot is sent as "".
        if (strTrackerId != null && !strTrackerId.isEmpty()) {
            requestType = 323;
        } else {
            requestType = 33;
            strTrackerId = "";
        }

        String strCommentGif = "";
        if (!dummyMsg.gifList.isEmpty()) {
            strCommentGif = dummyMsg.gifList.get(0);
        }
        String[] document_comment_params = {strGif, strCmtMsg
                , strTrackerId, strCommentGif};

        Transaction transaction = new Transaction(1, "POST", strUrl,
                Utility.getCookie(), requestType, document_comment_params, Cache.responseHandler
                , iCacheModifiedListener, itemId, 1);

        // The placeholder comment and parent comment are attached so the response handler can
        // replace or nest the local copy.
        HashMap<String, Object> dataObj = new HashMap<>();
        dataObj.put("dummyComment", dummyMsg);
        dataObj.put("parentComment", commentObject);
        transaction.extraInfo = dataObj;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Pages through document feeds 20 at a time, judging by the "20" in the parameters. Nothing is
     * queued while Engage.completeUrl is null.
     */
    public static void sendDocumentFeedRequest(ICacheModifiedListener iCacheModifiedListener, int i, Context context, String updatedFrom) {
        if (Engage.completeUrl != null) {

            String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "files/get_document_feeds.json?all_comments=N");

            // The first page, offset 0, is sent without offset or updated_from; later pages add
            // both, for example "&offset=20&updated_from=" followed by updatedFrom.
            if (i != 0) {
                strUrl += "&offset=" + i+"&updated_from="+updatedFrom;
            }

            String[] postParams = new String[]{Engage.sessionId, CommonHelpers.concat("", i), "20", "2", "", "Y"};

            Transaction transaction = new Transaction(1, "GET", strUrl,
                    Utility.getCookie(),
                    119, postParams, Cache.responseHandler, iCacheModifiedListener, null, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Loads the list of users who downvoted a comment. Cache.likeList is cleared first, even when
     * itemId is null and no request is queued.
     */
    public static void sendDownvoteMembersRequest(ICacheModifiedListener iCacheModifiedListener, String itemId, Object obj) {
        String strUrl = "";
        Cache.likeList.clear();
        if (itemId != null)
            strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "comments/", itemId, "/dislikes.json");

        // A null itemId leaves the URL empty, and then no request is made.
        if (strUrl.trim().length() != 0) {
            String[] getParams = {};
            Transaction transaction = new Transaction(1, "GET", strUrl,
                    Utility.getCookie(),
                    320, getParams, Cache.responseHandler, iCacheModifiedListener, obj);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Registers a downvote on the comment as a GET to dislike.json; a null itemId queues nothing.
     */
    public static void sendDownvoteRequest(ICacheModifiedListener iCacheModifiedListener, String itemId, Object obj) {
        String strUrl = "";

        if (itemId != null)
            strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "comments/", itemId, "/dislike.json");
        if (strUrl.trim().length() != 0) {
            String[] getParams = {};
            Transaction transaction = new Transaction(1, "GET", strUrl,
                    Utility.getCookie(),
                    319, getParams, Cache.responseHandler, iCacheModifiedListener, obj);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Loads draft posts from the given offset. Utility.isServerVersion15_2 is checked against
     * BaseActivity.getBaseInstance(), which must be set when this is called.
     */
    public static void sendDraftPostRequest(ICacheModifiedListener listener, int offset) {
        String[] getParams;
        getParams = new String[]{Engage.sessionId};
        String strUrl = Constants.JSON_GET_URL + "posts/get_drafts.json" + "?offset=" + offset;
        if (Utility.isServerVersion15_2((Context) BaseActivity.getBaseInstance().get())) {
            strUrl = CommonHelpers.concat(strUrl, "&include_all=true");
        }
        int transactionType;
        // The first page (offset 0) uses type 540 and later pages use 541, so the handler can tell
        // a fresh list from an appended page.
        if (offset != 0) {
            transactionType = 541;
        } else {
            transactionType = 540;
        }

        Transaction transaction = new Transaction(1, "GET", strUrl,
                Utility.getCookie(), transactionType, getParams, Cache.responseHandler, listener, offset,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Asks the server to copy a wiki. Nothing is queued when offline, and the source wiki ID is
     * kept in extraInfo for the response.
     */
    public static void sendDuplicateWiki(ICacheModifiedListener listener, String wiki_id, Context context) {
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        String[] postParams;
        String strUrl;

        postParams = new String[]{wiki_id};
        strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "v2/wikis/create_duplicate_wiki.json");

        Transaction transaction = new Transaction(1, "POST", strUrl,
                Utility.getCookie(), 393, postParams, Cache.responseHandler, listener, null, 1);
        transaction.extraInfo = wiki_id;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Updates a comment with PUT. The old text and the comment object go in extraInfo so the
     * handler can restore or update the local copy. A null traceId is sent as "".
     */
    public static void sendEditCommentRequest(Comment object, String strSessionID, String oldMsg
            , String text, boolean isEdited, ICacheModifiedListener iCacheModifiedListener, String traceId) {

        HashMap<String, Object> dataObj = new HashMap<>();
        String strUrl;

        String[] editCommentPostParam = new String[]{strSessionID,
                text,
                object.gifList != null && !object.gifList.isEmpty() ? object.gifList.get(0) : "",
                traceId != null ? traceId : ""};

        strUrl = CommonHelpers.appendAndBuild(new StringBuilder().append(Constants.JSON_GET_URL).append(Constants.JSON_COMMENT_URL),
                object.id, ".json");

        Transaction transaction = new Transaction(1, "PUT", strUrl
                , Utility.getCookie(), 219, editCommentPostParam, Cache.responseHandler, iCacheModifiedListener, null, 1);

        dataObj.put("comment", object);
        dataObj.put("oldMessage", oldMsg);
        dataObj.put("isEdited", isEdited);

        transaction.extraInfo = dataObj;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Updates a feed with PUT. traceId must not be null because isEmpty() is called on it. A
     * non-empty traceId is sent as a seventh parameter; an empty one gives a six-element array.
     */
    public static void sendEditFeedRequest(Feed feed, String strSessionID, String oldMsg, String text, String userTags, String msgUrl, String messageTags, boolean isEdited, ICacheModifiedListener iCacheModifiedListener, String traceId) {
        HashMap<String, Object> dataObj = new HashMap<>();
        String strUrl;
        String[] CHAT_OPTIONS;

        if (!traceId.isEmpty()) {
            String pollId = traceId;
            CHAT_OPTIONS = new String[]{strSessionID,
                    text,
                    userTags,
                    msgUrl,
                    messageTags,
                    feed.gifList != null && !feed.gifList.isEmpty() ? feed.gifList.get(0) : "",
                    pollId};
        } else {
            CHAT_OPTIONS = new String[]{strSessionID,
                    text,
                    userTags,
                    msgUrl,
                    messageTags,
                    feed.gifList != null && !feed.gifList.isEmpty() ? feed.gifList.get(0) : ""};
        }


        strUrl = CommonHelpers.appendAndBuild(new StringBuilder().append(Constants.JSON_GET_URL).append(Constants.JSON_FEEDS),
                feed.feedId, ".json");

        Transaction transaction = new Transaction(1, "PUT", strUrl
                , Utility.getCookie(), 216, CHAT_OPTIONS, Cache.responseHandler, iCacheModifiedListener, null, 1);
        dataObj.put("feed", feed);
        dataObj.put("oldMessage", oldMsg);
        dataObj.put("isEdited", isEdited);

        transaction.extraInfo = dataObj;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Updates a poll. On servers where isServerVersion15_2 is true, a fifth parameter gives the
     * chart type: "pie" when higherBarColor matches the str_pie_chart string, ignoring case,
     * otherwise "bar". higherBarColor must then not be null.
     */
    public static void sendEditPollRequest(Feed feed, String strSessionID, String value, String categoryTags,
                                           String preMsgTitle, String prevMsgDescription, String prevMsgCategoryTags,
                                           ICacheModifiedListener iCacheModifiedListener, String pollID, String higherBarColor) {

        String[] POLL_UPDATE_PARAM;
        if (Utility.isServerVersion15_2(EngageApp.baseAppIntsance.get().getApplicationContext())) {
            POLL_UPDATE_PARAM = new String[]{
                    value,
                    strSessionID,
                    categoryTags,
                    pollID,
                    higherBarColor.equalsIgnoreCase(EngageApp.baseAppIntsance.get().getApplicationContext()
                            .getString(R.string.str_pie_chart)) ? "pie" : "bar"
            };
        } else {
            POLL_UPDATE_PARAM = new String[]{
                    value,
                    strSessionID,
                    categoryTags,
                    pollID
            };
        }

        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder().append(Constants.JSON_GET_URL)
                .append(Constants.JSON_FEEDS).append("poll/"), feed.feedId, ".json");


        // The previous title, time and comment settings are passed as the transaction's extra data
        // so the handler can use them after the reply.
        HashMap<String, Object> dataObj = new HashMap<>();
        dataObj.put("feed", feed);
        dataObj.put("prevMessage", preMsgTitle);
        dataObj.put("prevTime", prevMsgDescription);
        dataObj.put("prevAllowComment", prevMsgCategoryTags);

        Transaction transaction = new Transaction(1, "PUT", strUrl
                , Utility.getCookie(), 332, POLL_UPDATE_PARAM, Cache.responseHandler,
                iCacheModifiedListener, dataObj, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Saves profile edits with PUT to users.json. The parameter array comes from the caller as is,
     * and the response goes through Utility.getresponseHandler().
     */
    public static void sendEditProfileRequest(String[] editProfileArray, HashMap editParamMap, ICacheModifiedListener iCacheModifiedListener) {
        String strUrl;

        strUrl = CommonHelpers.appendAndBuild(new StringBuilder(),
                Constants.JSON_GET_URL, "users.json");


        Transaction transaction = new Transaction(1, "PUT", strUrl
                , Utility.getCookie(), 35, editProfileArray, Utility.getresponseHandler(), iCacheModifiedListener, editParamMap, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Searches users by name with paging. An offset of exactly "0" (ignoring case) gives type 515
     * and any other offset gives 516. A non-empty nameFilter is appended after "&", so it must
     * already be a key=value query part.
     */
    public static void sendEveryoneFilterUserRequest(ICacheModifiedListener iCacheModifiedListener, String limit, String offset, String nameFilter) {

        String[] getParams;
        int requestCode;

        StringBuilder builder = new StringBuilder();
        builder.append(Constants.JSON_GET_URL).append("users.json");
        if (!offset.equalsIgnoreCase("0")) {
            requestCode = 516;
        } else {
            requestCode = 515;
        }
        builder.append("?limit=");
        getParams = new String[]{limit, offset};
        builder.append(limit);
        builder.append("&offset=");
        builder.append(offset);
        builder.append("&order_by=name");
        builder.append(nameFilter.isEmpty() ? "" : CommonHelpers.concat("&", nameFilter));


        String strUrl = builder.toString();

        Transaction transaction = new Transaction(1, "GET", strUrl,
                Utility.getCookie(),
                requestCode, getParams, Cache.responseHandler, iCacheModifiedListener, null);

        // Called after the URL is built with limit and offset; what it changes on the transaction
        // is set in appendLimitOffsetQuery.
        appendLimitOffsetQuery(transaction);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Lists all users by name, optionally limited to regions. Offset "0" gives type 354 and others
     * give 355. For example, regions ["A","B"] add "&filter_by_location=A,B"; region names are
     * joined without URL encoding.
     */
    public static void sendEveryoneRequest(ICacheModifiedListener iCacheModifiedListener, String limit, String offset, ArrayList<String> regionList) {

        String[] getParams;
        int requestCode;

        StringBuilder builder = new StringBuilder();
        builder.append(Constants.JSON_GET_URL).append("users.json");
        if (!offset.equalsIgnoreCase("0")) {
            requestCode = 355;
        } else {
            requestCode = 354;
        }
        builder.append("?limit=");
        getParams = new String[]{limit, offset};
        builder.append(limit);
        builder.append("&offset=");
        builder.append(offset);
        builder.append("&order_by=name");
        String self_filter = "";

        if (regionList != null && !regionList.isEmpty()) {
            self_filter = "&filter_by_location=" + TextUtils.join(",", regionList);
        }
        builder.append(self_filter);

        Transaction transaction = new Transaction(1, "GET", builder.toString(),
                Utility.getCookie(),
                requestCode, getParams, Cache.responseHandler, iCacheModifiedListener, null);

        appendLimitOffsetQuery(transaction);

        // Marks that an everyone-list request has been sent before it is queued.
        Cache.everyonePplReqSend = 1;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Marks a direct-message feed as unread with PUT; the feed ID is in the query string and the
     * parameter array is null. Nothing is queued when offline.
     */
    public static void sendFeedAsUnreadRequest(ICacheModifiedListener iCacheModifiedListener,
                                               Feed mFeedObj, Context mContext) {
        if (!Utility.isNetworkAvailable(mContext)) {
            return;
        }

        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder().append(Constants.JSON_GET_URL)
                .append("feeds/direct_messages/mark_as_unread.json?feed_id="), mFeedObj.id, "&mark_as=Unread");

        Transaction transaction = new Transaction(1, "PUT", strUrl,
                Utility.getCookie(), 84, null, Cache.responseHandler,
                iCacheModifiedListener, mFeedObj.id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Posts a comment on a feed. commentType 1 sends "A" and any other value sends "C"; both use
     * the same URL and request type 8. dummyMsg.gifList must not be null.
     */
    public static void sendFeedCommentRequest(String strSessionID, String strCmtMsg,
                                              String strFeedId, Comment dummyMsg,
                                              ICacheModifiedListener iCacheModifiedListener, String traceId) {
        String NEW_COMMENT_POST_PARAM[];
        String strUrl;
        int requestType;
        if (dummyMsg.commentType == 1) {
            NEW_COMMENT_POST_PARAM = new String[]{strSessionID,
                    strCmtMsg, "A",
                    dummyMsg.gifList.isEmpty() ? "" : dummyMsg.gifList.get(0),
                    traceId != null ? traceId : ""
            };
            strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + strFeedId + Constants.JSON_COMMENT_REQUEST_URL;
            requestType = 8;
        } else {
            String commentType = "C";
            NEW_COMMENT_POST_PARAM = new String[]{strSessionID,
                    strCmtMsg,
                    commentType,
                    dummyMsg.gifList.isEmpty() ? "" : dummyMsg.gifList.get(0),
                    traceId != null ? traceId : ""
            };
            strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + strFeedId + Constants.JSON_COMMENT_REQUEST_URL;
            requestType = 8;
        }
        Transaction transaction = new Transaction(1, "POST", strUrl,
                Utility.getCookie(), requestType, NEW_COMMENT_POST_PARAM, Cache.responseHandler
                , iCacheModifiedListener, null, 1);

        // The feed ID, text and placeholder comment are kept so the response can replace the
        // locally shown comment.
        HashMap<String, Object> dataObj = new HashMap<String, Object>();
        dataObj.put("feedId", strFeedId);
        dataObj.put("myMsg", strCmtMsg);
        dataObj.put("dummyComment", dummyMsg);
        transaction.extraInfo = dataObj;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Flags a feed with a reason and message; the feed ID is also the transaction's extra data.
     */
    public static void sendFeedFlagRequest(String feedId, ICacheModifiedListener iCacheModifiedListener, String msg, String flagReason) {
        String IMG_UPLOAD_URL = CommonHelpers.appendAndBuild(new StringBuilder().append(Constants.JSON_GET_URL),
                Constants.JSON_FEEDS, "flag.json");

        String[] FLAG_POST_PARAM = new String[]{feedId,
                flagReason, msg
        };

        Transaction transaction = new Transaction(1, "POST", IMG_UPLOAD_URL,
                Utility.getCookie(), 367, FLAG_POST_PARAM, Cache.responseHandler,
                iCacheModifiedListener, feedId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    /**
     * Posts a new status update. The temporary feed ID goes in extraInfo so the reply can replace
     * the local placeholder.
     */
    public static void sendFeedRequest(String strSessionID, String strNewWallMsg,
                                       String strFeedId, String userTags,
                                       String messageTags, ICacheModifiedListener iCacheModifiedListener) {

        String FEED_POST_PARAM[] = {strSessionID, "status", strNewWallMsg, userTags, messageTags};
        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "feeds.json");

        Transaction transaction = new Transaction(1, "POST", strUrl,
                Utility.getCookie(), 200, FEED_POST_PARAM, Cache.responseHandler, iCacheModifiedListener, null, 1);

        HashMap<String, Object> dataObj = new HashMap<String, Object>();
        dataObj.put("myMsg", strNewWallMsg);
        dataObj.put("tempFeedId", strFeedId);
        transaction.extraInfo = dataObj;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Loads the first page of the main feed (offset "0", 20 items). The sort flag is only passed
     * as extra data for the handler. The URL already has a query, so filters below are added with
     * "&".
     */
    public static void sendFeedRequest(ICacheModifiedListener iCacheModifiedListener, Context
            mContext, boolean isSortByPopular) {

        String strUrl;
        String[] postParams;

        postParams = new String[]{Engage.sessionId, "0", "20", "2",
                "", "", "", "", Engage.domain, "", "", "N", "", "", ""};

        strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "feeds.json?all_comments=N");

        Transaction transaction = new Transaction(1, "GET", strUrl
                , Utility.getCookie(), 2, postParams
                , Cache.responseHandler, iCacheModifiedListener, isSortByPopular, 1);

        // When teams are selected, only their conversations are requested, for example
        // "&conversation_ids=3,8".
        if (!Cache.selectedFilterTeam.isEmpty()) {
            transaction.url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        // The status filter is only added when exactly one of the two feed filters is enabled.
        // With both or neither enabled the parameter is left out.
        if (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                transaction.url += "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                transaction.url += "&feed_status_type=S";
            }
        }

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Flags a comment or reply through the same feed flag.json endpoint as sendFeedFlagRequest but
     * with type 667; the placeholder comment is passed as extra data.
     */
    public static void sendFlagCommentReplyRequest(ICacheModifiedListener iCacheModifiedListener,
                                                   Comment dummyMsg, String imgUrl, String representativeId
            , String msgBody) {

        String IMG_UPLOAD_URL = CommonHelpers.appendAndBuild(new StringBuilder().append(Constants.JSON_GET_URL),
                Constants.JSON_FEEDS, "flag.json");

        String[] FLAG_POST_PARAM = new String[]{dummyMsg.id,
                msgBody, representativeId, imgUrl
        };

        Transaction transaction = new Transaction(1, "POST"
                , IMG_UPLOAD_URL , Utility.getCookie(), 667
                , FLAG_POST_PARAM, Cache.responseHandler, iCacheModifiedListener, dummyMsg
                , 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Requests one page (50 items) of a folder's files in the current sort field and order.
     * Nothing is queued when masterDocsList is empty or the folder is found in neither the master
     * nor the search list.
     */
    public static void sendFolderDocRequest(String folderId, ICacheModifiedListener iCacheModifiedListener
            , Context mContext, int nextPageIndex) {
        Hashtable<String, AdvancedDocument> leftNavList = DocsCache.masterDocsList;
        if (leftNavList == null || leftNavList.isEmpty()) {
            return;
        }

        StringBuilder strFeedUrl;

        String strUrl;

        AdvancedDocument mQObj = DocsCache.masterDocsList.get(folderId);
        if (mQObj == null) {
            // When the folder is not in the master list it is taken from the search results; the
            // cast needs that entry to be an MFolder.
            mQObj = (MFolder) DocsCache.searchDocsList.getElement(folderId);
        }

        // Sort position 1 orders by file name and anything else by last update; sort order 1 is
        // descending and anything else ascending.
        if (DocsCache.currentSortPos == 1) {
            strUrl = "/files.json?include_folders=1&list_view=1&order_by=filename";
        } else {
            strUrl = "/files.json?include_folders=1&list_view=1&order_by=updated_at";
        }


        if (DocsCache.currentSortOrder == 1) {
            strUrl += "&order=desc";
        } else {
            strUrl += "&order=asc";
        }

        if (mQObj != null) {
            // Setting requestStatus to 1 marks the folder as having a load in progress, before the
            // request is queued.
            MFolder mWikiModel = (MFolder) mQObj;
            mWikiModel.requestStatus = 1;

            String nextPageQuery = "";

            // The page index is sent as a string, for example page 2 becomes "2".
            String[] getParams = new String[]{CommonHelpers.concat(nextPageQuery, nextPageIndex)};

            strFeedUrl = new StringBuilder();

            strFeedUrl.append(Constants.JSON_GET_URL).append("folders").append("/").append(folderId).append(strUrl).append("&limit=50&page=").append(nextPageIndex);

            strUrl = strFeedUrl.toString();


            Transaction tTransaction = new Transaction(1, "GET", strUrl,
                    Utility.getCookie(), 278, getParams, Cache.responseHandler, iCacheModifiedListener
                    , folderId, 1);

            TransactionQManager.getInstance().addRoRToQueue(tTransaction);
        }
    }

    /**
     * Follows a hashtag with PUT. The arguments are marked nullable, but a null hashTag_id ends up
     * in the URL as built by appendAndBuild.
     */
    public static void sendFollowHashTag(@Nullable ICacheModifiedListener iCacheModifiedListener, @Nullable String hashTag_id) {
        String[] PARAMS = {Engage.sessionId};
        String IMG_UPLOAD_URL = CommonHelpers.appendAndBuild(new StringBuilder(),
                Constants.JSON_GET_URL, "hash_tags/",
                hashTag_id, "/follow.json");
        Transaction transaction = new Transaction(1, "PUT",
                IMG_UPLOAD_URL,
                Utility.getCookie(),
                612, PARAMS, Cache.responseHandler,
                iCacheModifiedListener, hashTag_id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Sends a password-reset request straight to the domain given, over https, with no cookie. A
     * null or blank domainSuffix queues nothing.
     */
    public static void sendForgotPasswordRequest(ICacheModifiedListener listener
            , Context mContext, String loginName, String domainSuffix) {

        String strUrl;
        String[] postParams;

        if (domainSuffix != null && domainSuffix.trim().length() > 0) {
            strUrl = CommonHelpers.concat("https://", domainSuffix, "/api/forgot_password.json");
            postParams = new String[]{loginName};
            Transaction tTransaction = new Transaction(1, "POST", strUrl,
                    null, 252, postParams, Cache.responseHandler,
                    listener, loginName, 1);
            TransactionQManager.getInstance().addRoRToQueue(tTransaction);
        }
    }


    /**
     * Acknowledges a workflow message. The third parameter is "true" only while
     * Cache.isHTTPFallback is set. The message ID and session go to the handler as extra data.
     */
    public static void sendGetAckMsgRequest(String sessionId, EngageMMessage engageMMessage
            , String traceId, ICacheModifiedListener iCacheModifiedListener) {
        String strUrl = CommonHelpers.appendAndBuild(new StringBuilder(), Constants.JSON_GET_URL, "workflows/acknowledge_message.json");

        String[] POST_PARAM =
                new String[]{engageMMessage.id
                        , traceId, "false", sessionId};

        if (Cache.isHTTPFallback) {
            POST_PARAM[2] = "true";

        }

        String[] extraDataParam = new String[]{engageMMessage.id, sessionId};

        Transaction transaction = new Transaction(1, "POST", strUrl,
                Utility.getCookie(), 279, POST_PARAM, Utility.getresponseHandler(),
                iCacheModifiedListener, extraDataParam, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    /**
     * Pages through archived posts. Offset 0 uses type 653 and later pages use 654, and the offset
     * is also the transaction's extra data.
     */
    public static void sendGetArchivedPostListRequest(ICacheModifiedListener iCacheModifiedListener, int i) {

        String[] getParams;

        int transactionType;

        getParams = new String[]{Engage.sessionId};

        String strUrl = Constants.JSON_GET_URL + "posts/get_all_posts.json?" + "filter_by=" + "archived" + "&offset=" + i;

        if (i != 0) {
            transactionType = 654;
        } else {
            transactionType = 653;
        }

        Transaction tTransaction = new Transaction(1, "GET", strUrl,
                Utility.getCookie(), transactionType, getParams, Cache.responseHandler,
                iCacheModifiedListener, i, 1);

        TransactionQManager.getInstance().addRoRToQueue(tTransaction);
    }

}
