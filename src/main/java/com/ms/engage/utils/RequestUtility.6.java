package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Builds and queues the app's HTTP requests: each method assembles a URL and request data, wraps
 * them in a Transaction and hands it to TransactionQManager without waiting for a reply. The
 * integer passed after the cookie identifies the request type to the response handler, so it must
 * stay paired with the matching response handling.
 */
public class RequestUtility {

    /**
     * Acknowledges a received chat message through the HTTP messaging endpoint. values must hold
     * at least eight entries, since indexes 3, 5 and 7 are copied next to the encoded message.
     */
    public static void sendAckMsgOverHttp(String[] values, EngageMMessage msg, IHttpTransactionListener ackTransactionResponseListener) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String jsonMsg = RequestEncoder.getInstance().encode(66, values);
        String[] requestData = {Engage.felixId, Engage.sessionId, jsonMsg, values[5], values[3], values[7]};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(),
                66,
                requestData, ackTransactionResponseListener, msg, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }

    public static void sendAckPostRequest(ICacheModifiedListener changeListener, Context context, String postId, String userId) {
        StringBuilder pendingUrl;
        pendingUrl = new StringBuilder();
        pendingUrl.append(Constants.JSON_GET_URL).append("posts/post_acknowledgement.json?post_id=").append(postId).append("&user_id=").append(userId);
        final String pendingURL = pendingUrl.toString();
        Transaction transaction = new Transaction(1, "PUT", pendingURL, Utility.getCookie(),
                343, new String[1], Cache.responseHandler, changeListener, postId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendActivateUserRequest(String userIds, ICacheModifiedListener cacheChangeListener) {
        // Sets the given users to the active state "A". userIds is placed in the URL as it stands.
        final String url = Constants.JSON_GET_URL + "users/change_user_state.json?user_ids=" + userIds + "&new_state=A";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 281, new String[0],
                Cache.responseHandler, cacheChangeListener, userIds, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAddCoworkerRequest(String userID, String values, String url, Feed feed, Comment tempComment, ICacheModifiedListener cacheChangeListener) {
        // The selected colleagues, the feed as a DirectMessage and the temporary comment travel
        // with the request so the response can update the right conversation. feed must be a
        // DirectMessage or the cast throws.
        final HashMap<String, Object> extraInfo = CommonHelpers.newHashMapPair("selectedColleagueList", values);
        extraInfo.put("directMessage", (DirectMessage) feed);
        extraInfo.put("tempComment", tempComment);

        final String[] requestData = {userID, values, "direct", url};

        String messageURL = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("feeds/direct_messages/"), feed.id, "/invite.json");
        Transaction transaction = new Transaction(1, "POST",
                messageURL, Utility.getCookie(), 220, requestData,
                Cache.responseHandler, cacheChangeListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAllGreetingRequest(ICacheModifiedListener cacheChangeListener, int offset) {
        final String[] requestData = {Engage.sessionId};
        String pendingURL = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/greetings/get_greeting_feeds.json?time=", "all");
        int tranID;
        if (offset != 0) {
            pendingURL = CommonHelpers.concatStringIntSuffix(pendingURL, "&limit=20&offset=", offset);
            tranID = 500;
        } else {
            pendingURL = CommonHelpers.concatTwo(pendingURL, "&limit=20");
            tranID = 499;
        }
        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                tranID, requestData, Cache.responseHandler, cacheChangeListener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Fetches one page of teams of the given type, continuing from what MATeamsCache already
     * holds. A null or empty type keeps the category at "0", and the type is still written into
     * the URL as it stands.
     */
    public static void sendAllGroupsRequest(ICacheModifiedListener cacheChangeListener, Context contect, String type) {
        final int trasnID = 24;
        String selectedGroupID = "0";
        if (type != null && !type.isEmpty()) {
            if (type.equalsIgnoreCase("groups")) {
                selectedGroupID = Cache.selectedGroupCategoryID;
            } else if (type.equalsIgnoreCase("depts")) {
                selectedGroupID = Cache.selectedDepartmentCategoryID;
            } else if (type.equalsIgnoreCase("projects")) {
                selectedGroupID = Cache.selectedProjectCategoryID;
            }
        }
        int limit;
        int pageNo = 1;
        int paginator = 1000;
        // "0" means no category is selected, so paging follows the count of all cached teams of
        // this type; any other value pages through the filtered projects instead.
        if (selectedGroupID.equals("0")) {
            int size = MATeamsCache.getInstance().getSizeByType(type);
            // Smaller pages are requested once the cache already holds 1000 or more teams
            if (size >= 1000) {
                paginator = 200;
                // Page after the ones already cached: 1000 teams at 200 per page gives 1000 / 200
                // + 1 = 6, and 1050 gives 5 + 1, then 6 + 1 = 7 for the partial page.
                pageNo = size / paginator + 1;
                final int reminder = (size % paginator);
                if (reminder != 0) {
                    pageNo++;
                }
            }
        } else {
            // With a category selected the page size starts at 1000, so 0 to 999 filtered projects
            // give page 1 or 2, and only page 1 keeps the 1000 limit.
            final int size = MATeamsCache.allFilteredProjects.size();
            pageNo = size / paginator + 1;
            final int reminder = (size % paginator);
            if (reminder != 0) {
                pageNo++;
            }
        }
        // The first page is fetched with the current paginator and every later page with 200, so
        // limit and page number stay consistent with how the page index was computed.
        limit = (pageNo == 1) ? paginator : 200;
        // Set before the request is queued so the response side can see that a projects request is
        // in flight.
        Cache.projectsRequestResponse = 1;
        String pendingURL = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + type + "&limit=" + limit + "&page=" + (pageNo) + "&order=alphabetical";
        if (!selectedGroupID.equals("0")) {
            pendingURL = CommonHelpers.concatThree(pendingURL, "&category_id=", selectedGroupID);
        }

        final String[] requestData = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                trasnID, requestData, Cache.responseHandler, cacheChangeListener, type, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Newer variant of the team listing that groups results and reports the requested page back
     * through the extra info.
     */
    public static void sendAllGroupsRequestNew(ICacheModifiedListener cacheChangeListener, Context contect, String type) {
        int trasnID = 519;
        String selectedGroupID = "0";
        if (type != null && !type.isEmpty()) {
            if (type.equalsIgnoreCase("groups")) {
                selectedGroupID = Cache.selectedGroupCategoryID;
            } else if (type.equalsIgnoreCase("depts")) {
                selectedGroupID = Cache.selectedDepartmentCategoryID;
            } else if (type.equalsIgnoreCase("projects")) {
                selectedGroupID = Cache.selectedProjectCategoryID;
            }
        }
        int limit;
        int pageNo = 1;
        if (selectedGroupID.equals("0")) {
            final int size = MATeamsCache.getAllProjectsWithPinned().size();
            if (size >= 1000) {
                limit = 200;
                // Unlike sendAllGroupsRequest there is no +1 here: 1000 cached teams give page 5
                // and 1050 give page 6, counted against teams including pinned ones.
                pageNo = size / limit;
                final int reminder = (size % limit);
                if (reminder != 0) {
                    pageNo++;
                }
            } else {
                // Below 1000 cached teams pageNo stays 1, so the whole list is requested as a
                // single 1000-item page.
                limit = 1000;
            }
        } else {
            int size = MATeamsCache.allFilteredProjects.size();
            limit = 1000;
            // With 0 filtered projects this yields page 0; 1 to 1000 yield page 1 and 1001 yield
            // page 2.
            pageNo = size / limit;
            final int reminder = (size % limit);
            if (reminder != 0) {
                pageNo++;
            }
        }
        // Overrides the limits chosen above: page 1 always asks for 1000 items, any other page for
        // 200.
        limit = (pageNo == 1) ? 1000 : 200;
        Cache.projectsRequestResponse = 1;
        String pendingURL = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + type + "&limit=" + limit + "&page=" + (pageNo) + "&order=alphabetical&show_by=group";
        if (!selectedGroupID.equals("0")) {
            pendingURL = pendingURL + "&category_id=" + selectedGroupID;
        }

        final String[] requestData = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                trasnID, requestData, Cache.responseHandler, cacheChangeListener, new String[]{type, pageNo + "", selectedGroupID}, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAllNotificationsRequest(ICacheModifiedListener cacheChangeListener, int noNotifications, Context context) {
        // Nothing is queued until the server URL is known.
        if (Engage.completeUrl != null) {
            int tranID;
            String pendingURL;
            pendingURL = Constants.JSON_GET_URL + "v2/users/notifications.json?limit=10";
            // The team filter is only sent to servers that report version 13.2 support and only
            // when at least one team is selected.
            if (Utility.isServerVersion13_2(context) && !Cache.selectedFilterTeam.isEmpty()) {
                pendingURL = pendingURL + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }
            // A zero count means a fresh load on page 1 with its own transaction id (410),
            // separate from the load-more id (411).
            if (noNotifications != 0) {
                // Ten notifications per page: 25 already loaded gives page 25 / 10 + 1 = 3. A
                // count that is not a multiple of ten rounds down, so the last partial page is
                // requested again.
                pendingURL = CommonHelpers.concatStringIntSuffix(pendingURL, "&page=", ((noNotifications / 10) + 1));
                tranID = 411;
            } else {
                pendingURL = CommonHelpers.concatStringIntSuffix(pendingURL, "&page=", 1);
                tranID = 410;
            }
            Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                    tranID, new String[1], Cache.responseHandler, cacheChangeListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Same paging as the overload above, but the conversation filter comes from the caller, and a
     * null or empty ids skips it. The ids are also passed as extra info for the response.
     */
    public static void sendAllNotificationsRequest(ICacheModifiedListener cacheChangeListener, int noNotifications, Context context, String ids) {
        if (Engage.completeUrl != null) {
            String pendingURL;
            pendingURL = Constants.JSON_GET_URL + "v2/users/notifications.json?limit=10";
            if (ids != null && !ids.isEmpty()) {
                pendingURL = CommonHelpers.concatThree(pendingURL, "&conversation_ids=", ids);
            }
            int tranID;
            if (noNotifications != 0) {
                pendingURL = CommonHelpers.concatStringIntSuffix(pendingURL, "&page=", ((noNotifications / 10) + 1));
                tranID = 411;
            } else {
                pendingURL = CommonHelpers.concatStringIntSuffix(pendingURL, "&page=", 1);
                tranID = 410;
            }
            Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                    tranID, new String[1], Cache.responseHandler, cacheChangeListener, ids, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendAllPostRequest(ICacheModifiedListener cacheChangeListener, int offset) {
        final String[] requestData = {Engage.sessionId};

        final String filter_by = "all";
        String pendingURL = Constants.JSON_GET_URL + "posts/get_all_posts.json?" + "filter_by=" + filter_by + "&offset=" + offset;
        // Category "0" means no category filter, and allowEmoji is appended on both branches.
        if (!Cache.selectedPostCategoryID.equals("0")) {
            pendingURL = CommonHelpers.concatThree(pendingURL, new StringBuilder().append("&category_id=").append(Cache.selectedPostCategoryID).toString(), "&allowEmoji=true");
        } else {
            pendingURL = pendingURL + "&allowEmoji=true";
        }
        int trancID;
        // Offset 0 is the first page and uses a different transaction id than later pages, so the
        // response can replace the list rather than append to it.
        if (offset != 0) {
            trancID = 487;
        } else {
            trancID = 486;
        }
        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                trancID, requestData, Cache.responseHandler, cacheChangeListener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAllQuestionRequest(ICacheModifiedListener cacheChangeListener, int postCount, Context context, String category, String sort) {
        if (Engage.completeUrl != null) {
            String pendingURL = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "feeds/get_questions.json");
            if (postCount != 0) {
                // The first page is requested with no query string at all; only later pages carry
                // the limit and offset.
                pendingURL = CommonHelpers.concatStringIntSuffix(pendingURL, "?limit=20&offset=", postCount);
            }
            Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                    73, null, Cache.responseHandler, cacheChangeListener, category, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendAnnouncementPostRequest(ICacheModifiedListener cacheChangeListener, int offset) {
        final String[] requestData = {Engage.sessionId};

        final String filter_by = "announcements";
        String pendingURL = Constants.JSON_GET_URL + "posts/get_all_posts.json?" + "filter_by=" + filter_by + "&offset=" + offset;
        int trancID;
        if (offset != 0) {
            trancID = 492;
        } else {
            trancID = 491;
        }
        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                trancID, requestData, Cache.responseHandler, cacheChangeListener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAnsweredQuestionFeedRequest(ICacheModifiedListener cacheChangeListener, int postCount, Context context, String category, String sort) {
        if (Engage.completeUrl != null) {
            String pendingURL = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "feeds/get_questions.json", "?filter=", "ANSWERED_QUES");
            if (postCount != 0) {
                // The limit is appended after an existing "?filter=" query, so the separator here
                // differs from the one in sendAllQuestionRequest.
                pendingURL = CommonHelpers.concatStringIntSuffix(pendingURL, "&?limit=20&offset=", postCount);
            }
            Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                    75, null, Cache.responseHandler, cacheChangeListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendApprovalRequestToManager(ICacheModifiedListener cacheChangeListener, boolean hasAudience, String manager_msg,
                                                    String toEmail, String receiver_msg, String share_wall, String isManagerApprovalRequired,
                                                    String noOfPointsINput, String noOfPoints, String awardId) {
        // The first field is "T" when the award has an audience and "C" otherwise; the order of
        // the fields is the order the request encoder reads them.
        final String[] requestData = {hasAudience ? "T" : "C", manager_msg, toEmail, receiver_msg, share_wall, isManagerApprovalRequired, noOfPointsINput, noOfPoints, awardId};
        String pendingURL = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/recognitions/send_approval_request_to_manager.json");

        final HashMap<String, Object> extraInfo = new HashMap<>();
        // A string resource id selected by hasAudience, stored for use once the response arrives.
        extraInfo.put("tagValue", hasAudience ? R.string.share_with_team : R.string.to_all_my_followers);
        extraInfo.put("ProjectID", toEmail);
        Transaction transaction = new Transaction(1, "POST", pendingURL, Utility.getCookie(),
                524, requestData, Cache.responseHandler, cacheChangeListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Switches a direct message between archived and unarchived. Nothing happens while offline.
     */
    public static void sendArchiveUnarchiveDirectMessageRequest(ICacheModifiedListener cacheChangeListener, Feed feed, Context context) {

        if (Utility.isNetworkAvailable(context)) {
            DirectMessage tempFeed = ((DirectMessage) feed);

            boolean flag = tempFeed.isArchived;

            // The state sent is the opposite of the current one: an archived feed is sent
            // "Unarchived".
            final String archive_Me = CommonHelpers.newBuilderFromString("&archive_me=").append(flag ? "Unarchived" : "Archived").toString();
            final String url = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("feeds/direct_messages/archived_msg.json?feed_id="), tempFeed.id, archive_Me);

            final int tranID = 467;

            Transaction transaction = new Transaction(1,
                    "PUT", url, Utility.getCookie(), tranID, new String[0],
                    Cache.responseHandler, cacheChangeListener, feed, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The local flag is toggled right after queueing, before any server reply, so the UI
            // reflects the new state at once. The feed must be a DirectMessage or the cast above
            // throws.
            tempFeed.isArchived = !flag;
        }

    }

    /**
     * Asks the server to start a two-factor check for the user; sendAuthVerifyReq then submits the
     * code the user received.
     */
    public static void sendAuthGenerationReq(@NotNull ICacheModifiedListener cacheChangeListener, String user_id) {
        String[] params = new String[]{user_id};
        String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/vaults/ask_for_two_fa.json");
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(),
                676, params, Cache.responseHandler, cacheChangeListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAuthVerifyReq(@NotNull ICacheModifiedListener cacheChangeListener, String user_id, String auth_code) {
        String[] params = new String[]{user_id, auth_code};
        String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/vaults/accept_two_fa.json");
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(),
                677, params, Cache.responseHandler, cacheChangeListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAwardApprovedRequest(ICacheModifiedListener cacheChangeListener, String awardRequestId) {
        String pendingURL = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/recognitions/award_request_approved.json?id=", awardRequestId);

        Transaction transaction = new Transaction(1, "POST", pendingURL, Utility.getCookie(),
                525, null, Cache.responseHandler, cacheChangeListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendAwardCategoryListRequest(ICacheModifiedListener cacheChangeListener, boolean flag) {
        String pendingURL = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/recognitions/get_award_categories.json");

        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                77, new String[0], Cache.responseHandler, cacheChangeListener, flag, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);


    }

    public static void sendAwardDeclinedRequest(ICacheModifiedListener cacheChangeListener, String awardRequestId, String manager_reason_text) {
        String pendingURL = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/recognitions/award_request_declined.json?id=", awardRequestId);

        final String[] requestData = {manager_reason_text};
        Transaction transaction = new Transaction(1, "POST", pendingURL, Utility.getCookie(),
                526, requestData, Cache.responseHandler, cacheChangeListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAwardSubCategoryListRequest(ICacheModifiedListener cacheChangeListener, String id, boolean isRefresh) {
        // The category id sits in the path before ".json"; isRefresh tells the response handler
        // whether to replace the cached list.
        String pendingURL = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/recognitions/get_awards_list?category_id=", id, ".json");

        final HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("isRefresh", isRefresh);
        extraInfo.put("awardCategoryId", id);


        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                78, new String[0], Cache.responseHandler, cacheChangeListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }


    public static void sendChatAckMsgRequest(String rcMsgID, String sndr_id, String convID, ICacheModifiedListener cacheChangeListener, String from_userId) {
        String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "workflows/acknowledge_message.json");
        final String[] requestData = {sndr_id, convID, "false", rcMsgID};
        // The third field tells the server whether the acknowledgement is sent because the client
        // fell back to HTTP.
        if (Cache.isHTTPFallback)
            requestData[2] = "true";

        final String[] extraInfo = {sndr_id, rcMsgID, from_userId};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(),
                683, requestData, Utility.getresponseHandler(), cacheChangeListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Sends a chat message over HTTP instead of the socket, on the separate HTTP message queue.
     * values needs at least five entries.
     */
    public static void sendChatMsgOverHttp(String[] values, EngageMMessage eMsg, ICacheModifiedListener sendChatMsgListener) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";

        String jsonMsg = RequestEncoder.getInstance().encode(12, values);
        String[] requestData = {Engage.felixId, Engage.sessionId, jsonMsg, values[1], values[4]};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 12, requestData,
                Utility.getresponseHandler(), sendChatMsgListener, eMsg, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }

    /**
     * Same request id (12) and fields as sendChatMsgOverHttp, but the message is encoded under
     * code -210 and the reply goes to the caller's HTTP listener instead of the shared handler.
     */
    public static void sendChatMsgOverHttpInBackground(String[] values, EngageMMessage eMsg, ICacheModifiedListener sendChatMsgListener, IHttpTransactionListener IHttpListener) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String jsonMsg = RequestEncoder.getInstance().encode(-210, values);
        String[] requestData = {Engage.felixId, Engage.sessionId, jsonMsg, values[1], values[4]};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 12, requestData,
                IHttpListener, sendChatMsgListener, eMsg, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }

    public static void sendChatReactionOverHttp(String[] values, EngageMMessage eMsg, ICacheModifiedListener cacheModifiedListener) {

        String url = Constants.JSON_GET_URL + "httpsMessaging";

        String jsonMsg = RequestEncoder.getInstance().encode(688, values);

        // Reactions read indexes 2 and 5 from values, so values needs at least six entries.
        String[] requestData = {Engage.felixId, Engage.sessionId, jsonMsg, values[2], values[5]};

        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 688, requestData,
                Utility.getresponseHandler(), cacheModifiedListener, eMsg, 1);

        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);


    }

    public static void sendColleagueAwardsListRequest(ICacheModifiedListener cacheChangeListener, EngageUser colleagueGB, Context context, int pageNo) {
        String url = Constants.JSON_GET_URL + "v2/recognitions/get_profile_awards.json?user_id=" + colleagueGB.id + "&page=" + pageNo;
        // If the domain or server URL has been lost, both are reloaded from preferences and the
        // base API URL is rebuilt before the request URL is formed again; otherwise the URL would
        // start with a broken base.
        if (Engage.domain == null || Engage.domain.trim().length() == 0 || Engage.url == null || Engage.url.trim().length() == 0) {
            SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(context);
            Engage.domain = pref.getString("domain", "");
            Engage.url = pref.getString("server_url", "");
            Constants.JSON_GET_URL = CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("https://").append(Engage.domain).append("."), Engage.url, "/api/");
            url = Constants.JSON_GET_URL + "v2/recognitions/get_profile_awards.json?user_id=" + colleagueGB.id + "&page=" + pageNo;
        }

        // Selected core values narrow the listed awards to those tags, as a comma-separated list.
        if (!Cache.selectedCoreValues.isEmpty()) {
            url = url + "&tag_ids=" + TextUtils.join(",", Cache.selectedCoreValues);
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(),
                485, new String[0], Utility.getresponseHandler(), cacheChangeListener, colleagueGB, 1);
        HashMap<String, Object> ma = new HashMap<>();
        ma.put("user", colleagueGB);
        ma.put("pageNo", pageNo);
        // Replaces the user passed to the constructor with a map that also holds the page number,
        // so the response knows which page it belongs to.
        transaction.extraInfo = ma;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendColleagueWallRequest(String user_id, String fName, String call_for, String tempFeedId, String message_guid, String tag, ICacheModifiedListener cacheChangeListener) {
        // The empty second field keeps the positions that the request encoder expects.
        final String[] requestData = {user_id, "", fName, message_guid, tag};
        String pendingURL = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "users/", call_for, "/wall.json");

        Transaction transaction = new Transaction(1, "POST", pendingURL, Utility.getCookie(),
                203, requestData, Cache.responseHandler, cacheChangeListener, null, 1);

        // The posted text and the temporary feed id are kept so the local placeholder post can be
        // matched with the server's reply.
        HashMap<String, Object> ma = new HashMap<String, Object>();
        ma.put("myMsg", fName);
        ma.put("colleagueId", call_for);
        ma.put("tempFeedId", tempFeedId);

        transaction.extraInfo = ma;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendColleagueWallRequest(String user_id, String call_for, ICacheModifiedListener cacheChangeListener, String url) {
        String pendingURL = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "feeds/wall.json?all_comments=N&wall_user_id=", user_id);

        // url is an extra query fragment added unchanged; it must not be null, and an empty string
        // adds nothing.
        if (!url.isEmpty())
            pendingURL = CommonHelpers.concatTwo(pendingURL, url);
        final String[] requestData = {Engage.sessionId, "0", "20", "2", call_for};

        Transaction transaction = new Transaction(1, "GET", pendingURL, Utility.getCookie(),
                20, requestData, Cache.responseHandler, cacheChangeListener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


}
