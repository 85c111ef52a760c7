package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

import org.jetbrains.annotations.NotNull;

/**
 * Builds HTTP requests and hands them to the shared TransactionQManager queue. Every method
 * returns right after queuing, and results arrive through the listeners passed in. When a guard
 * fails (no network, null URL, blank domain), nothing is queued and no listener is called.
 */
public class RequestUtility {
    //like a wiki with the given reaction type
    public static void sendLikeWikiRequest(PostPageBaseModel post, ICacheModifiedListener listener, String type) {
        // "ALL" sends the like with no type query; any other value is appended, e.g. "Haha" gives
        // ".../like...?type=Haha".
        String urlls = Constants.JSON_GET_URL + Constants.JSON_FEEDS + (post.assocFeedID) + Constants.JSON_LIKE_URL;
        if (!type.equals("ALL")) {
            urlls = urlls + "?type=" + type;
        }
        // The feed may not be in FeedsCache, in which case it is null and only the post is
        // updated. When it is present, the post and its feed are both updated so the two cached
        // copies agree.
        Feed feed = FeedsCache.getInstance().getFeed(post.assocFeedID);
        Transaction transaction = new Transaction(1, "POST", urlls, Utility.getCookie(), 6, new String[]{}, Cache.responseHandler, listener, null, 1);

        // Local state is updated optimistically before the request is queued, so the screen shows
        // the new count at once. Nothing in this method reverts these counts if the request later
        // fails.
        if (type.equals("Like")) {
            post.isLiked = true;
            post.likeCount++;
            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount++;
            }
        } else if (type.equals("SuperLike")) {
            post.isSuperliked = true;
            post.superlikeCount++;
            if (feed != null) {
                feed.isSuperliked = true;
                feed.superlikeCount++;
            }
        } else if (type.equals("Haha")) {
            post.isHaha = true;
            post.hahaCount++;
            if (feed != null) {
                feed.isHaha = true;
                feed.hahaCount++;
            }
        } else if (type.equals("Yay")) {
            post.isYay = true;
            post.yayCount++;
            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount++;
            }
        } else if (type.equals("Wow")) {
            post.isWow = true;
            post.wowCount++;
            if (feed != null) {
                feed.isWow = true;
                feed.wowCount++;
            }
        } else if (type.equals("Sad")) {
            post.isSad = true;
            post.sadCount++;
            if (feed != null) {
                feed.isSad = true;
                feed.sadCount++;
            }
        } else if (type.equals("ALL")) {
            post.isLiked = true;
            post.likeCount++;
            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount++;
            }
        }

        // The same post object updated above and the reaction type ride along with the
        // transaction, so the response side sees exactly what was changed here.
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("post", post);
        extraInfo.put("type", type);

        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //login
    public static void sendLoginRequest(ICacheModifiedListener listener, Context context, String userName, String password) {
        // The flag is set before the executor starts and the request is queued, so anything that
        // checks it sees the login as already sent.
        Cache.isLoginReqSend = true;
        // The executor is started here because login can be the first request of a session, and
        // the queue needs a running executor.
        TransactionQManager.getInstance().startThreadExecutor();
        String urlString = "https://" + Engage.domain + "." + Engage.url + "/api/" + "login.json";

        // NO_WRAP keeps the Base64 output on one line, so no newline ends up inside the form
        // value, e.g. "abc" becomes "YWJj". This is an encoding and can be reversed.
        String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(context);
        // The parameters are positional, so their order must match what the transaction expects.
        // The push preference defaults to true and is sent as the text "true" or "false".
        String[] strParam = {"NimbusClient", userName, Utility.getAppVersion(context), encodedPassword.trim(),
                Utility.getDeviceId(context), Utility.getDeviceToken(context),
                "android", Utility.getAppID(), new StringBuilder().append(prefs.getBoolean("push_notification_pref", true)).toString(),
                "Android", Build.VERSION.RELEASE};
        Transaction transaction = new Transaction(1, "POST",
                urlString, Utility.getCookie(), 1, strParam,
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendLogoutRequest(ICacheModifiedListener listener, Context context) {
        Log.e("RequestUtility", "listener is:: " + listener + ":: Context is " + context);
        String urlString = Constants.JSON_GET_URL + "logout.json";
        String[] param = {"NimbusClient", Utility.getDeviceId(context), Utility.getDeviceToken(context),
                "android", Utility.getAppID()};
        Transaction transaction = new Transaction(1, "POST",
                urlString, Utility.getCookie(), 10, param,
                Cache.responseHandler, listener, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //ma change password
    public static void sendMAChangePasswordRequest(ICacheModifiedListener listener,
                                                   Context context, String currentPwd,
                                                   String newPwd) {
        String urlstr = Constants.JSON_GET_URL + "users/change_password.json";
        String encodedPwd = Base64.encodeToString(newPwd.getBytes(), Base64.NO_WRAP);
        String encodedCurrentPwd = Base64.encodeToString(currentPwd.getBytes(), Base64.NO_WRAP);
        // Only app type 6 identifies itself as "NimbusTalk"; every other type sends
        // "NimbusClient".
        String[] strparam = {EngageApp.getAppType() == 6
                ? "NimbusTalk" : "NimbusClient", encodedCurrentPwd, encodedPwd};
        Transaction trans = new Transaction(1, "PUT",
                urlstr, Utility.getCookie(),
                288, strparam,
                Utility.getresponseHandler(), listener, newPwd, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    //ma domain available
    public static void sendMADomainAvailableRequest(ICacheModifiedListener listener, Context context, String str, boolean bstress) {
        if (Utility.isNetworkAvailable(context)) {
            // If the domain preference was never saved, 2 is used to choose the sign-up host.
            int pref = SettingPreferencesUtility.INSTANCE.get(context).getInt(Constants.DOMAIN_URL_PREF, 2);
            String requestUrl = Utility.getSignUpUrl(pref);
            String urlstr = (bstress) ? "https://" + requestUrl + "/api/v2/find_your_domain.json" : "https://" + requestUrl + "/api/v2/find_your_domain.json";
            // The same array is sent as the form parameters and also passed as the transaction's
            // payload object.
            String[] strParams = {str};
            Transaction trans = new Transaction(1, "POST", urlstr, null,
                    442, strParams, Cache.responseHandler, listener, strParams, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }

    }

    //ma forgot password
    public static void sendMAForgotPasswordRequest(ICacheModifiedListener listener, Context context, String userName, String domain) {
        // A null or blank domain means no URL can be formed, so the call does nothing.
        if (domain != null && domain.trim().length() > 0) {
            String urlStr = "https://" + domain + "/api/forgot_password.json";
            String[] strParam = {userName};
            Transaction transaction = new Transaction(1, "POST",
                    urlStr, null, 252, strParam,
                    Cache.responseHandler, listener, userName, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    //mark chat unread
    public static void sendMarkChatsAsUnreadRequest(ICacheModifiedListener listener, String conversationId) {
        // Skipped until Engage.completeUrl is set, which means no server is configured yet.
        if (Engage.completeUrl != null) {
            String str = Constants.JSON_GET_URL + "httpsMessaging";
            String[] strparam = {Engage.felixId, conversationId};
            Transaction trans = new Transaction(1, "POST", str, Utility.getCookie(),
                    535, strparam,
                    Cache.responseHandler, listener, conversationId, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }

    }

    //mark everything as read
    public static void sendMarkEverythingAsReadRequest(ICacheModifiedListener listener, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String urlString = Constants.JSON_GET_URL + "feeds/mark_all_unread_as_read.json";
            Transaction transaction = new Transaction(1, "PUT",
                    urlString, Utility.getCookie(),
                    380, null,
                    Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }

    }

    //mark feed as read
    public static void sendMarkFeedAsReadRequest(ICacheModifiedListener listener, Context context, String id, Hashtable hashtable) {
        String[] params = {Engage.sessionId, id};
        String url = Constants.JSON_GET_URL + Constants.JSON_UNREAD_FEEDS_URL + id;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 63, params, Cache.responseHandler, listener, hashtable, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //mark feed as unread
    public static void sendMarkFeedAsUnreadRequest(ICacheModifiedListener listener, Context context, String id, Hashtable hashtable) {
        String[] params = {Engage.sessionId, id};
        // The id leaves the local unread list before the request is even queued, so the list
        // changes even if the request fails.
        FeedsCache.unreadFeedsList.remove(id);
        String url = Constants.JSON_GET_URL + Constants.JSON_MARK_AS_UNREAD_FEEDS_URL + id;
        Transaction trans = new Transaction(1, "PUT", url,
                Utility.getCookie(), 84, params, Cache.responseHandler,
                listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    //mark notification as read
    public static void sendMarkNotificationAsReadRequest(ICacheModifiedListener listener, String id, boolean bFlag) {
        int requestmode;
        // The single-id URL is the default. When bFlag is set, it is replaced by the mark-all URL
        // and the ids are no longer sent in the query.
        String url = Constants.JSON_GET_URL + "users/notifications/mark_as_read.json?ids=" + id;
        if (bFlag) {
            requestmode = 415;
            url = Constants.JSON_GET_URL + "users/notifications/mark_all_as_read.json";
        } else {
            requestmode = 414;
        }
        // The flag is raised for every call, whether one notification or all are marked.
        Cache.isNotificationReqSend = true;
        Transaction trans = new Transaction(1, "PUT",
                url, Utility.getCookie(),
                requestmode, null, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    //mentioned feed
    public static void sendMentionedFeedRequest(ICacheModifiedListener listener, int mOffset, int requestMode, Context context, String updatedFrom) {
        if (Engage.completeUrl != null) {
            String urlls;
            // The params always carry the page size "20" and the given offset. The URL carries its
            // own offset only after the first page.
            String[] params = {Engage.sessionId, "" + mOffset, "20", "2", "", "Y"};
            urlls = Constants.JSON_GET_URL + "feeds/mentions.json?all_comments=N";

            // The team filter is added only when teams are selected and the feature is on, e.g.
            // teams a and b give "&conversation_ids=a,b".
            if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable)
                urlls += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());

            // The first page (offset 0) is sent without offset or updated_from, so updatedFrom is
            // ignored there.
            if (mOffset != 0) {
                urlls += "&offset=" + mOffset + "&updated_from=" + updatedFrom;
            }
            Transaction transaction = new Transaction(1, "GET", urlls, Utility.getCookie(), requestMode, params, Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    // get unseen list of mentions
    public static void sendMentionsUnreadFeedRequest(ICacheModifiedListener listener, Context context, int mOffset, int requestMode, String updatedFrom) {
        // The params always use offset "0". The actual offset reaches the server only through the
        // URL below.
        String[] params = {Engage.sessionId, "0", "20", "2", "", "", "", "", Engage.domain, "", "", "N", "", "", ""};
        String urlls = Constants.JSON_GET_URL + "feeds/mentions.json?all_comments=N" + "&filter=unread";
        // url filter applied
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable)
            urlls += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());

        if (mOffset != 0) {
            urlls += "&offset=" + mOffset + "&updated_from=" + updatedFrom;
        }
        Transaction transaction = new Transaction(1, "GET", urlls, Utility.getCookie(), requestMode, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //move file request
    public static void sendMoveFileRequest(ICacheModifiedListener listener, ArrayList<String> fileIds, String destinationFolderId, String fromFolderId) {
        String urlString = Constants.JSON_GET_URL + "files/move.json";
        // The ids are encoded into a single parameter. The raw list is also kept in extraInfo with
        // the source folder, so the response side knows which items moved and where from.
        String[] params = {Utility.encodeData(fileIds), destinationFolderId};
        Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 369, params, Cache.responseHandler, listener, null, 1);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("ids", fileIds);
        extraInfo.put("fromId", fromFolderId);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //move folder request
    public static void sendMoveFolderRequest(ICacheModifiedListener listener, ArrayList<String> folderIds, String destinationFolderId, String fromFolderId) {
        String urlString = Constants.JSON_GET_URL + "folders/move.json";
        String[] params = {Utility.encodeData(folderIds), destinationFolderId};
        Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 373, params, Cache.responseHandler, listener, null, 1);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("ids", folderIds);
        extraInfo.put("fromId", fromFolderId);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //v2 move wiki
    public static void sendMoveWiki(ICacheModifiedListener listener, String srcId, String targetId, String sectionId, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String[] strParams = {srcId, targetId, sectionId};
            String urlString = Constants.JSON_GET_URL + "v2/wikis/move_wiki_page.json";
            Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 392, strParams, Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    //must read request
    public static void sendMustReadRequest(ICacheModifiedListener listener, int currentOffset) {
        String[] strParam = {Engage.sessionId};
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.JSON_GET_URL);
        builder.append("posts/get_all_posts.json");
        builder.append("?");
        builder.append("filter_by=");
        builder.append("must_read");
        builder.append("&offset=").append(currentOffset);
        String urlstr = builder.toString();
        // The first page uses mode 493 and later pages use 494. The offset is always in the URL,
        // e.g. offset 0 gives "&offset=0".
        int requestType = currentOffset != 0 ? 494 : 493;

        Transaction trans = new Transaction(1, "GET", urlstr, Utility.getCookie(),
                requestType, strParam, Cache.responseHandler, listener, currentOffset, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    //mute coversation
    public static void sendMuteConversationRequest(String id, String msgId, String muteMyConversation, String sessionId, ICacheModifiedListener listener, IHttpTransactionListener isAudioUpload) {
        if (Constants.JSON_GET_URL != null) {
            String urlls = "";
            String[] strparam = {msgId, muteMyConversation, sessionId};
            urlls = Constants.JSON_GET_URL + "conversations/" + id + "/mute.json";
            Transaction trans = new Transaction(1, "POST", urlls, Utility.getCookie(), 286, strparam, isAudioUpload, listener, id, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);

        }
    }

    //mute unmute direct message
    public static void sendMuteUnMuteDirectMessageRequest(ICacheModifiedListener listener, Feed feed, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            DirectMessage entry = (DirectMessage) feed;
            // The query asks for the opposite of the current state, e.g. isMute true gives
            // "&mute_me=Unmute".
            String muteMe = "&mute_me=" + (entry.isMute ? "Unmute" : "Mute");
            String urlString = Constants.JSON_GET_URL + "feeds/direct_messages/mute_my_msg.json?feed_id=" + entry.id + muteMe;
            Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 466, new String[]{}, Cache.responseHandler, listener, feed, 1);
            // The request is queued before the flag flips, so the URL built above reflects the
            // state before toggling.
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The local flag is flipped right after queuing, without waiting for the response.
            entry.isMute = !entry.isMute;
        }

    }

    //my followers request
    public static void sendMyFollowersRequest(ICacheModifiedListener listener, String offset, String filter, boolean isNewStream) {
        String[] strParam = {Engage.sessionId};
        int reqType = isNewStream ? 356 : 110;
        String urlstr = Constants.JSON_GET_URL + "users/followers.json";
        Transaction trans;
        // If either value is non-null, both are sent, so one of the two parameters may be null.
        if (offset != null || filter != null)
            trans = new Transaction(1, "GET", urlstr, Utility.getCookie(),
                    reqType, new String[]{offset, filter}, Cache.responseHandler, listener, null);
        else
            trans = new Transaction(1, "GET", urlstr, Utility.getCookie(),
                    reqType, new String[]{}, Cache.responseHandler, listener, null);
        // Limit and offset query parameters are added by the shared helper after the transaction
        // is built.
        appendLimitOffsetQuery(trans);
        // The follower flag is set to 1 before the request is queued.
        Cache.myFollowerPplReqSend = 1;
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    //new docs request
    public static void sendNewDocsDetails(ICacheModifiedListener listener, String folderId, Context context, int offset) {
        if (Utility.isNetworkAvailable(context)) {
            StringBuilder urlBuilder = new StringBuilder();
            // The offset argument is used as a page number with 50 items per page, e.g. offset 3
            // gives "...json?limit=50&page=3".
            urlBuilder.append(Constants.JSON_GET_URL).append("v2/folders/").append(folderId).append(".json?limit=50&page=");
            String urlString = urlBuilder.append(offset).toString();
            String[] strParam = {"" + offset};
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 382, strParam, Cache.responseHandler, listener, folderId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    //CURD note request
    public static void sendNoteCURD(@NotNull String title, ICacheModifiedListener listener, String id, int requestType) {
        String[] strParams = {title};
        String urlString = "";
        String reqMethod = "";
        // Only 538, 542, 543 and 544 set a URL and method. Any other requestType queues a
        // transaction with both left empty. Create (538) is the only case that does not use id.
        switch (requestType) {
            // create
            case 538:
                urlString = Constants.JSON_GET_URL + "v2/notes.json";
                reqMethod = "POST";
                break;
            // duplicate
            case 543:
                urlString = Constants.JSON_GET_URL + "v2/notes/" + id + "/duplicate.json";
                reqMethod = "POST";
                break;
            // rename
            case 542:
                urlString = Constants.JSON_GET_URL + "v2/notes/" + id + "/rename.json";
                reqMethod = "PUT";
                break;
            // delete
            case 544:
                urlString = Constants.JSON_GET_URL + "v2/notes/" + id + ".json";
                reqMethod = "DELETE";
                break;

        }
        Transaction transaction = new Transaction(1, reqMethod, urlString, Utility.getCookie(), requestType, strParams, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    //turn link sharing of a note on or off
    public static void sendNoteLinkSharing(ICacheModifiedListener listener, boolean isLinkSharing, @NotNull String id, boolean isDefaultPermission) {
        String urlString = Constants.JSON_GET_URL + "v2/notes/" + id + "/on_off_link_sharing.json";
        // The values are positional, e.g. link sharing on with the default permission off gives
        // {"ON","false"}.
        String[] param = {isLinkSharing ? "ON" : "OFF", "" + isDefaultPermission};
        Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 547, param, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    //notifications feeds
    public static void sendNotificationsFeedRequest(ICacheModifiedListener listener, Context context, int mOffset, String updatedFrom) {

        String urlAppend = "feeds.json?all_comments=N";

        String urlls = Constants.JSON_GET_URL + urlAppend;
        // The first page omits offset and updated_from. The offset is always passed as the payload
        // so the response can tell pages apart.
        if (mOffset != 0) {
            urlls += "&offset=" + mOffset + "&updated_from=" + updatedFrom;
        }
        Transaction transaction = new Transaction(1, "GET", urlls, Utility.getCookie(), 341, new String[]{}, Cache.responseHandler, listener, mOffset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //notifications flag request
    public static void sendNotificationsFlagsRequest(ICacheModifiedListener listener) {
        if (Engage.completeUrl != null) {
            String str = Constants.JSON_GET_URL + "v2/users/notifications/check_bell_notification.json";
            // The parameter array has one element that is left null.
            Transaction trans = new Transaction(1, "GET",
                    str, Utility.getCookie(), 517,
                    new String[1], Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }

    }

    //notifications request
    public static void sendNotificationsRequest(ICacheModifiedListener listener, int currentOffset, Context context) {
        if (Engage.completeUrl != null) {
            String urlstr = Constants.JSON_GET_URL + "users/notifications.json?limit=10";
            int requestMode;
            // A non-zero offset switches the mode from 137 to 138 and adds the offset. The page
            // size stays at 10 in both cases.
            if (currentOffset != 0) {
                urlstr += "&offset=" + currentOffset;
                requestMode = 138;
            } else {
                requestMode = 137;
            }

            Transaction trans = new Transaction(1, "GET",
                    urlstr, Utility.getCookie(), requestMode,
                    new String[1], Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }

    }

    //oc add colleagues to chat
    public static void sendOCAddColleaguesToChat(ICacheModifiedListener listener, Context context, String str, String felixId, MConversation mConversation, IHttpTransactionListener isAudioUpload) {
        String urlls = "";
        // The member list is not requested back (send_member_list=false), and the conversation
        // object is passed as the payload.
        urlls = Constants.JSON_GET_URL + "conversations/" + mConversation.id + "/manage.json?send_member_list=false";
        String[] strparam = {str, felixId};
        Transaction trans = new Transaction(1, "POST", urlls,
                Utility.getCookie(), 267,
                strparam, isAudioUpload, listener, mConversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    //oc can view member list group request
    public static void sendOCCanViewMemberListGroupRequest(ICacheModifiedListener listener, IHttpTransactionListener context, String loggedInUserFelixId, Project mConversation) {
        if (Constants.JSON_GET_URL != null) {
            String urlls;
            String[] strparam = {loggedInUserFelixId};
            urlls = Constants.JSON_GET_URL + "conversations/" + mConversation.id + ".json";
            // The response goes to the given transaction listener, not to Cache.responseHandler,
            // and the project is passed as the payload.
            Transaction trans = new Transaction(1, "PUT", urlls, Utility.getCookie(), 441, strparam, context, listener, mConversation, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }
    }

    //oc colleagues request
    public static void sendOCColleaguesRequest(ICacheModifiedListener listener, Context context, IHttpTransactionListener isAudioUpload) {
        // colleaguesRequestResponse is set to 1 before queuing, so anything that checks it sees
        // the request as pending.
        Cache.colleaguesRequestResponse = 1;
        String urlls = Constants.JSON_GET_URL + "users.json?limit=250";
        String[] strparam = {};
        Transaction trans = new Transaction(1, "GET", urlls,
                Utility.getCookie(), 289,
                strparam, isAudioUpload, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    //oc colleagues teams request
    public static void sendOCColleaguesTeamsRequest(ICacheModifiedListener listener, Context context, IHttpTransactionListener isAudioUpload, int mOffset) {
        Cache.colleaguesRequestResponse = 1;
        // mOffset is not placed in the URL. It only travels as the payload object, and the page
        // size stays fixed at 250.
        String urlls = Constants.JSON_GET_URL + "conversations/get_teams_colleagues.json?limit=250";
        String[] strparam = {};
        Transaction trans = new Transaction(1, "GET", urlls,
                Utility.getCookie(), 256,
                strparam, isAudioUpload, listener, mOffset, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }


}
