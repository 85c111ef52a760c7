package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.Transaction;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

/**
 * Sending requests
 */
@SuppressWarnings(value = {"StringConcatenationMissingWhitespace"})
public class RequestUtility {

    public static void sendOCEditProfileRequest(ICacheModifiedListener owner, Context context, String[] fields, IHttpTransactionListener listeners){
        String url = Constants.JSON_GET_URL + "users" + ".json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 266, fields, listeners, owner, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOCGetConversationsRequest(ICacheModifiedListener owner, int responseType, Context context, String updatedFromTs, IHttpTransactionListener handler) {
        if (Constants.JSON_GET_URL != null) {
            String limit = offsetParam(responseType, updatedFromTs);
            String url = Constants.JSON_GET_URL + "conversations" + ".json?limit=" + limit;

            // updated_from is added only for incremental loads: responseType 0, or a timestamp of
            // "0", means a full fetch. updatedFromTs must not be null when responseType is
            // non-zero.
            if (responseType != 0 && !updatedFromTs.equals("0"))
                url = CommonHelpers.concatThree(url, "&updated_from=", updatedFromTs);


            String[] getParameters = {};
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 263, getParameters, handler, owner, responseType, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The marker is set after queuing to record that an inbox request is in flight.
            Cache.inboxRequestResponse = 1;
        }

    }

    public static void sendOCGetTeamMembersRequest(ICacheModifiedListener owner, Context context, MConversation conversation, IHttpTransactionListener handler) {
        if (Constants.JSON_GET_URL != null) {
            String[] getParameters = {};
            String url = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/members.json";
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 268, getParameters, handler, owner, conversation, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }

    }

    public static void sendOCGetUnreadConversationsRequest(ICacheModifiedListener owner, int responseType, Context context, String updatedFromTime, boolean starType, IHttpTransactionListener handler) {
        if (Constants.JSON_GET_URL != null) {
            String url = Constants.JSON_GET_URL + "conversations/unread.json?limit=";
            String limit = offsetParam(responseType, updatedFromTime);
            // starType goes in the parameters as "true" or "false" rather than in the URL.
            String[] getParameters = {String.valueOf(starType)};
            url += limit;
            // Same rule as the conversation list: a non-zero responseType with a real timestamp
            // adds updated_from.
            if (responseType != 0 && !updatedFromTime.equals("0")) {
                url = CommonHelpers.concatThree(url, "&updated_from=", updatedFromTime);
            }

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 275, getParameters, handler, owner, responseType, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // Records that an unread-inbox request is in flight.
            Cache.unreadInboxRequestResponse = 1;
        }

    }

    public static void sendOCGroupInviteColleagueRequest(ICacheModifiedListener owner, IHttpTransactionListener handler, String inviteUserIds, Project project) {
        if (Constants.JSON_GET_URL != null) {
            // Invite, add-user and important-message requests share this PUT URL and differ only
            // in request codes 271, 419 and 444.
            String url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            String[] getParameters = {inviteUserIds};
            Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 271, getParameters, handler, owner, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

        }
    }


    public static void sendOCIMSendingInGroupRequest(ICacheModifiedListener owner, IHttpTransactionListener handler, String addUserId, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            String[] getParameters = {addUserId};
            Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 419, getParameters, handler, owner, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendOCImportantMessageRequest(ICacheModifiedListener owner, IHttpTransactionListener handler, String strUserID, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            String[] getParameters = {strUserID};
            Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 444, getParameters, handler, owner, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendOCLeaveConversationRequest(ICacheModifiedListener owner, Context context, MConversation conversation, IHttpTransactionListener handler) {
        if (Constants.JSON_GET_URL != null) {
            String[] getParameters = {};
            String url = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/leave.json";
            // The conversation id, not the whole conversation, is passed as the transaction
            // payload.
            Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 269, getParameters, handler, owner, conversation.id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendOCMakeGroupAdmin(ICacheModifiedListener owner, Context context, String userId, MConversation conversation, IHttpTransactionListener handler){
        // Make admin, remove admin and remove member all POST to the same manage URL; only the
        // request code (427, 431, 273) tells them apart.
        String url = Constants.JSON_GET_URL + "conversations"
                + "/" + conversation.id
                + "/manage.json?send_member_list=false";
        String adminId[] = {userId};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 427, adminId, handler, owner, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOCRemoveGroupAdmin(ICacheModifiedListener owner, Context context, String userId, MConversation conversation, IHttpTransactionListener handler){
        String url = Constants.JSON_GET_URL + "conversations"
                + "/" + conversation.id
                + "/manage.json?send_member_list=false";
        String adminId[] = {userId};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 431, adminId, handler, owner, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOCRenameConversationRequest(ICacheModifiedListener owner, Context context, MConversation conversation, String topic, IHttpTransactionListener listeners) {
        String url = Constants.JSON_GET_URL + "groups" + "/rename.json";
        String[] params = {topic, conversation.id};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 262, params, listeners, owner, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOCSetPasswordRequest(ICacheModifiedListener owner, Context context, String password) {
        String url = Constants.JSON_GET_URL + "users" + "/change_password.json";
        // NO_WRAP keeps the Base64 output on one line so it fits as a single form value. For
        // example, "abc" encodes to "YWJj".
        String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        // The stored password key is decrypted and then Base64-encoded the same way as the
        // password before sending.
        String passwordKey = Base64.encodeToString(EncryptDecryptUtility.getDecryptedValue("password_key", context).getBytes(), Base64.NO_WRAP);
        // The client name sent depends on the app type; type 6 reports as "OfficeChat".
        String appName = (EngageApp.getAppType() == 6) ? "OfficeChat" : "MangoMobile";
        String[] params = {appName, passwordKey, encodedPassword};
        // This request always reports to the shared response handler, and the raw password is the
        // transaction payload.
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 253, params, Utility.getresponseHandler(), owner, password,  1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOCremoveColleaguesFromChat(ICacheModifiedListener owner, Context context, String userId, MConversation conversation, IHttpTransactionListener handler){
        String url = Constants.JSON_GET_URL + "conversations"
                + "/" + conversation.id
                + "/manage.json?send_member_list=false";
        String removeId[] = {userId};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 273, removeId, handler, owner, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOfficeCardRequest(ICacheModifiedListener owner, String felixId, boolean isFromLink,
                                             boolean isCardView, IHttpTransactionListener handler, Context context) {
        String url = Constants.JSON_GET_URL + "users/" + felixId + ".json";
        int requestCode = 111;
        // When getAppType() is 6 the plain user URL is sent with no query string whatever
        // isCardView says.
        if (EngageApp.getAppType() != 6){
            if (!isCardView) {
                url += "?business_card=yes";
            } else {
                // Both version flags default to false, so without a context the older full-profile
                // URL is used.
                boolean isServerVersion12_6_or_Above = false;
                boolean isServerVersion12_4_or_Above = false;
                if(context!=null){
                    String appVersion = PulsePreferencesUtility.INSTANCE.get(context).getString("mangoapps_current_version", "0.0");
                    // compareTo(...) > -1 is true when the stored server version string sorts at
                    // or after the given one; with no stored value, "0.0" sorts before both.
                    isServerVersion12_4_or_Above = appVersion.compareTo("12.4") > -1;
                    isServerVersion12_6_or_Above = appVersion.compareTo("12.6") > -1;
                }
                // From 12.4 the card view moves to the v2 endpoint in edit mode and uses request
                // code 437 in place of 111, so its response is handled by a different path.
                if (isServerVersion12_4_or_Above) {
                    StringBuilder builder = new StringBuilder();
                    CommonHelpers.appendFour(builder, Constants.JSON_GET_URL, "v2/", "users/", felixId);
                    url = builder.append(".json?is_edit_mode=true").toString();
                    requestCode = 437;
                } else {
                    url += "?show_full_profile=yes";
                }
            }
        }
        String[] params = {};
        // This constructor call has no trailing 1, unlike most requests in this class.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, params, handler, owner, felixId);
        // felixId and isFromLink travel in extraInfo so the response handler can tie the profile
        // to the user and the way it was opened.
        HashMap<String, Object> extraInfo = CommonHelpers.newHashMapPair("felixId", felixId);
        extraInfo.put("isFromLink", isFromLink);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    public static void sendOfficeCardRequestNewV2(ICacheModifiedListener owner, String felixId, boolean isFromLink,
                                             boolean isCardView, IHttpTransactionListener handler, Context context) {
        String url = Constants.JSON_GET_URL + "v2/users/" + felixId + ".json" + "?new_profile=true";
        int requestCode = 474;
        String[] params = {};
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, params, handler, owner, felixId);
        HashMap<String, Object> extraInfo = CommonHelpers.newHashMapPair("felixId", felixId);
        extraInfo.put("isFromLink", isFromLink);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendOlderChatsRequest(ICacheModifiedListener owner, String convId, String timeStamp, String sizeLimit, Context ctx, IHttpTransactionListener listeners, boolean isFlag) {


        StringBuilder stringBuilder = new StringBuilder();
        CommonHelpers.appendFour(stringBuilder, Constants.JSON_GET_URL, "chats/get_history.json?conversation_id=", convId, "&created_at=");
        String url = stringBuilder.append(timeStamp).append("&limit=").append(sizeLimit).toString();
        // timeStamp goes both into the URL and into the parameters; concatTwo with "" turns it
        // into a string.
        String[] params = {Engage.sessionId, convId, CommonHelpers.concatTwo("", timeStamp), sizeLimit, isFlag + ""};
        HashMap<String, Object> extraInfo = CommonHelpers.newHashMapPair("convId", convId);
        // The server-version check is stored with the request so the response parser can pick the
        // matching history format.
        extraInfo.put("serverVersion", Utility.isServerVersion15_5(ctx));
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 258, params, listeners, owner, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOlderCommentsRequest(ICacheModifiedListener owner, String feedID, int responseCode) {
        // With a null feed id no request is sent.
        if (feedID != null) {
            String url = Constants.JSON_GET_URL + "feeds/" + feedID + "/comments.json";
            String[] getParameters = {};
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), responseCode, getParameters, Cache.responseHandler, owner, feedID, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendOlderCommentsRequest(ICacheModifiedListener owner, String feedID, int responseCode, int offset) {
        if (feedID != null) {
            StringBuilder stringBuilder = new StringBuilder();
            CommonHelpers.appendFour(stringBuilder, Constants.JSON_GET_URL, "feeds/", feedID, "/comments.json?limit=");
            // Pages are fixed at 20 comments; offset is used as a page number here, not a row
            // offset.
            String url = stringBuilder.append(20).append("&page=")
                    .append(offset).toString();
            String[] getParameters = {offset + ""};

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), responseCode, getParameters, Cache.responseHandler, owner, feedID, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendOlderMyFeedsRequest(ICacheModifiedListener owner, int offset, String updatedFrom1) {

        // The position of each entry in this array is fixed; the empty strings are placeholders
        // and must stay so later values keep their indexes.
        String[] getParameters = {Engage.sessionId, offset + "", 20 + "", "2", "", "", Engage.loginId, "", Engage.domain, "", "", "N", "", "", ""};

        String url = Constants.JSON_GET_URL + "feeds.json";
        url += "?all_comments=N";

        url += "&offset=" + offset;
        // updated_from is always added, even when updatedFrom1 is null, which then appears as the
        // text "null".
        url += "&updated_from=" + updatedFrom1;

        if (!Cache.selectedFilterTeam.isEmpty()) {
            // Cache.selectedFilterTeam limits feeds to the chosen teams as a comma-separated id
            // list, e.g. [12, 34] gives "12,34".
            url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        // With both filters enabled no status filter is sent
        if (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled) {
            // Only one status filter is sent at a time; P is checked first.
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                url += "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                url += "&feed_status_type=S";
            }
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 2, getParameters, Cache.responseHandler, owner, Boolean.FALSE, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendOlderTrackerEntryCommentsRequest(ICacheModifiedListener owner, String trackerEntryId, int responseCode, int offset) {
        if (trackerEntryId != null) {
            StringBuilder stringBuilder = new StringBuilder();
            CommonHelpers.appendFour(stringBuilder, Constants.JSON_GET_URL, "v2/tracker_data/", trackerEntryId, "/activities.json?limit=");
            // Tracker activity uses the same fixed page size of 20 as feed comments, with offset
            // as the page number.
            String url = stringBuilder.append(20).append("&page=")
                    .append(offset).toString();
            String[] getParameters = {offset + ""};
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), responseCode, getParameters, Cache.responseHandler, owner, trackerEntryId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendOlderWhatsNewRequest(ICacheModifiedListener owner, int offset, String updatedFrom, boolean remove) {
        String url;
        // With offset 0 the first page is fetched, so neither offset nor updated_from is sent.
        if (offset != 0) {
            url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
            url += "&offset=" + offset;
            url += "&updated_from=" + updatedFrom;
        } else url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";

        String[] getParameters = {};
        if (!Cache.selectedFilterTeam.isEmpty()) {
            url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        // With both filters enabled no status filter is sent
        if (remove && (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled)) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                url += "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                url += "&feed_status_type=S";
            }
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 61, getParameters, Cache.responseHandler, owner, Boolean.FALSE, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendOnUpgradeRequest(final ICacheModifiedListener cacheModifiedListener, Context context) {
        // This flag is set before queuing so other code can see that a login or configuration
        // request is already under way.
        Cache.isLoginReqSend = true;
        // The executor is started first because this may run before the queue has ever been
        // started.
        TransactionQManager.getInstance().startThreadExecutor();
        String[] params;
        String url = Constants.JSON_GET_URL + "configuration.json";

        String deviceId = Utility.getDeviceId(context);
        params = new String[]{"MangoMobile", Build.VERSION.RELEASE, "Android", Utility.getAppVersion(context), "android", deviceId};

        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 657, params, Cache.responseHandler, cacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPersonalTaskMileStoneRequest(ICacheModifiedListener owner, Context context) {
        String url = Constants.JSON_GET_URL + Constants.JSON_GET_TASK_MILESTONE_URL;
        String[] getParameters = {};
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 345, getParameters, Cache.responseHandler, owner, "", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPinAttemptsSurpassedRequest(ICacheModifiedListener owner, int pin_attempts) {
        // Nothing is sent until completeUrl is set, even though the URL is built from
        // JSON_GET_URL.
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "v2/users/" + Engage.felixId
                    + "/mpin_attempt.json?attempt_count=" + pin_attempts;

            // A one-element array of null is sent because the attempt count is already in the URL.
            String[] getParameters = new String[1];
            Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 520, getParameters, Cache.responseHandler, owner, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendPinDocumentRequest(ICacheModifiedListener owner, AdvancedDocument document, Context context, String currentDocName) {
        if (Utility.isNetworkAvailable(context)) {
            Transaction transaction;
            String url;
            if (document.isFolder)
                url = Constants.JSON_GET_URL + "v2/folders/";
            else
                url = Constants.JSON_GET_URL + "v2/files/";
            url = CommonHelpers.newBuilder(url + document.id).append(document.isPinned ? "/unpin_it.json" : "/pin_it.json").toString();

            String []params = {};
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("watch_status", document.isPinned);
            extraInfo.put("documentID", document.id);
            // The verb follows the state before the toggle: a pinned document is unpinned with
            // DELETE on /unpin_it.json, an unpinned one pinned with POST on /pin_it.json.
            transaction = new Transaction(1, document.isPinned ? "DELETE" : "POST", url, Utility.getCookie(), 420, params, Cache.responseHandler, owner, extraInfo, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);

            // The local flag flips right after the request is queued, not when it succeeds, so
            // extraInfo keeps the old value ("watch_status") to let the response side tell which
            // action was sent.
            document.isPinned = !document.isPinned;
            // The "PINNED" list in the docs cache is kept in step locally so it shows the change
            // without a refetch; it is left alone when it is itself the list being shown.
            MFolder currentDocumentCache = (MFolder) DocsCache.masterDocsList.get("PINNED");
            // currentDocName must not be null here, since equals is called on it.
            if (currentDocumentCache != null && !currentDocName.equals("PINNED")) {
                if (document.isPinned) {
                    if (document.isFolder) {
                        // Contains checks before add and remove stop duplicates and skip no-op
                        // removals; returning early is fine because nothing else follows in the
                        // method.
                        if (currentDocumentCache.folders.contains(document))
                            return;
                        currentDocumentCache.folders.add((MFolder) document);
                    } else {
                        if (currentDocumentCache.files.contains(document))
                            return;
                        currentDocumentCache.files.add((MFile) document);
                    }
                } else {
                    if (document.isFolder) {
                        if (!currentDocumentCache.folders.contains(document))
                            return;
                        currentDocumentCache.folders.remove(document);
                    } else {
                        if (!currentDocumentCache.files.contains(document))
                            return;
                        currentDocumentCache.files.remove(document);
                    }
                }
            }

        }
    }

    public static void sendPinGalleryItemRequest(ICacheModifiedListener owner, MediaGalleryItem mediaGalleryItem, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            Transaction transaction;
            String url = Constants.JSON_GET_URL + "v2/files/" + mediaGalleryItem.id;
            url = CommonHelpers.newBuilder(url).append(mediaGalleryItem.isPinned ? "/unpin_it.json" : "/pin_it.json").toString();
            String []params = {};
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("watch_status", mediaGalleryItem.isPinned);
            extraInfo.put("GalleryItemID", mediaGalleryItem.id);
            transaction = new Transaction(1, mediaGalleryItem.isPinned ? "DELETE" : "POST", url, Utility.getCookie(), 563, params, Cache.responseHandler, owner, extraInfo, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);

            // As with documents, the pinned flag is toggled as soon as the request is queued;
            // extraInfo holds the value from before the toggle.
            mediaGalleryItem.isPinned = !mediaGalleryItem.isPinned;

        }
    }

    public static void sendPinPostRequest(ICacheModifiedListener owner, Feed feed, Context ctx) {

        if (Utility.isNetworkAvailable(ctx)) {
            Transaction transaction;
            // "Y" asks to watch and "N" to stop, so the flag sent is always the opposite of the
            // current state.
            String watchStatus = feed.isWatched ? "N" : "Y";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(feed.id);
            String[] getParameters = {Engage.sessionId, stringBuilder.toString(), watchStatus, "U"};
            String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS
                    + feed.id + Constants.JSON_BOOKMARK_URL;
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("watch_status", watchStatus);
            extraInfo.put("Feed", feed);
            // DELETE removes an existing bookmark and POST adds one; this and watchStatus are both
            // taken from isWatched before it changes.
            String methodType = feed.isWatched ? "DELETE" : "POST";
            transaction = new Transaction(1, methodType, url, Utility.getCookie(),
                    385, getParameters, Cache.responseHandler, owner, extraInfo, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // isWatched ends up as the inverse of its old value, because watchStatus was built as
            // "Y" when the feed was not watched.
            feed.isWatched = watchStatus.equals("Y");

        }
    }


}
