package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that each build one Transaction and enqueue it. Network work happens later on the
 * queue; each method only fixes the URL, the parameter array, the request code and who receives
 * the result.
 */
public class RequestUtility {

    public static void sendUnFollowHashTag(@Nullable ICacheModifiedListener iCacheModifiedListener, @Nullable String hashtag) {

        String[] aTransactionParams = new String[]{Engage.sessionId};

        String serverUrl = Constants.JSON_GET_URL + "hash_tags/" + hashtag + "/unfollow.json";
        Transaction transaction = new Transaction(1,
                "DELETE",
                serverUrl,
                Utility.getCookie(),
                613,
                aTransactionParams,
                Cache.responseHandler,
                iCacheModifiedListener,
                hashtag,
                1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    public static void sendUnHideFeedReedRequest(String feedid, ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "feeds/unhide_entity?entity=feed&entityVal=" + feedid;
        Transaction muteTopcTransaction = new Transaction(1, "POST", url, Utility.getCookie(), 99,
                new String[]{}, Cache.responseHandler, listener, feedid, 1);
        TransactionQManager.getInstance().addRoRToQueue(muteTopcTransaction);
    }

    public static void sendUnSubscribeOverHttp(Context context, String notificationChannelId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Request code 5 is encoded with "false" in the sixth slot. The other overload uses code
        // 293 and "true" there, and the parameter order must match what RequestEncoder expects for
        // each code.
        String registerBody = RequestEncoder.getInstance().encode(5,
                new String[]{Engage.felixId, Engage.sessionId, Engage.myFullName, Utility.getDeviceId(context), Utility.getDeviceToken(context), "false", Utility.getAppID(), Utility.getAppVersion(context), String.valueOf(notificationManager.areNotificationsEnabled()), "true"});
        String serverUrl = Constants.JSON_GET_URL + "httpsMessaging";
        String[] aTransactionParams = new String[]{Engage.felixId, Engage.sessionId, registerBody};
        Transaction transaction = new Transaction(1, "POST", serverUrl, Utility.getCookie(), 5, aTransactionParams, Utility.getresponseHandler(), null, 1);
        // This goes through the HTTP messaging queue, not the RoR queue used by the other
        // requests.
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
        // The subscribed flag is cleared as soon as the request is queued, without waiting for the
        // server to answer.
        Cache.isPushSubscribedSuccessfully = false;

    }

    public static void sendUnSubscribeOverHttp(Context context, IHttpTransactionListener handler) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        String registerBody = RequestEncoder.getInstance().encode(293,
                new String[]{Engage.felixId, Engage.sessionId, Engage.myFullName, Utility.getDeviceId(context), Utility.getDeviceToken(context), "true", Utility.getAppID(), Utility.getAppVersion(context), String.valueOf(notificationManager.areNotificationsEnabled()), "true"});
        String serverUrl = Constants.JSON_GET_URL + "httpsMessaging";
        String[] aTransactionParams = new String[]{Engage.felixId, Engage.sessionId, registerBody};

        Transaction transaction = new Transaction(1,
                "POST",
                serverUrl,
                Utility.getCookie(),
                293,
                aTransactionParams,
                handler,
                null,
                1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
        // The flag is cleared at queue time here as well, so the caller's handler cannot observe
        // it still set.
        Cache.isPushSubscribedSuccessfully = false;
    }

    public static void sendUnansweredQuestionFeedRequest(ICacheModifiedListener listener, int skip, Context context, String questionId, String type) {
        if (Engage.completeUrl != null) {
            String serverUrl = String.format("%sfeeds/get_questions.json?filter=%s", Constants.JSON_GET_URL, "UNANSWERED_QUES");
            // Paging parameters are added only when skip is non-zero, so the first page uses the
            // server's default size. The request is silently dropped when Engage.completeUrl is
            // null.
            if (skip != 0) {
                serverUrl = serverUrl + "&?limit=20&offset=" + skip;
            }
            Transaction transaction = new Transaction(1, "GET", serverUrl, Utility.getCookie(), 79,
                    null, Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendUndoLikeFeedRequest(Feed item, ICacheModifiedListener iCacheModifiedListener, String likeType) {
        // server update
        String serverUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS
                + item.feedId + Constants.JSON_UNDO_LIKE_URL;

        // The value "ALL" omits the type query parameter entirely, so the server undoes every
        // reaction. Any other value is passed through as ?type=<likeType>.
        if (!likeType.equals("ALL")) {
            serverUrl = serverUrl + "?type=" + likeType;
        }

        String[] aTransactionParams = new String[]{};
        Cache.getInstance();
        // The post page tied to this feed, if one is cached, is kept in step so both views show
        // the same counts.
        PostPageBaseModel wikiPage = Cache.getPostFromFeedID(item.feedId);
        Transaction transaction = new Transaction(1, "POST", serverUrl, Utility.getCookie(), 342,
                aTransactionParams, Cache.responseHandler, iCacheModifiedListener, null, 1);

        // The local model is updated before the request is queued, so the UI reflects the undo at
        // once. Only the named reaction types change counts. "ALL" or any unknown type sends the
        // request but leaves the local counts untouched.
        if (likeType.equals("Like")) {
            item.isLiked = false;
            // The Feed count is decremented without a floor, so undoing twice or starting from 0
            // goes negative. The linked post page is guarded at 0 below.
            item.likeCount = item.likeCount - 1;
            if (wikiPage != null) {
                wikiPage.isLiked = false;
                if (wikiPage.likeCount != 0)
                    wikiPage.likeCount = wikiPage.likeCount - 1;
            }
        } else if (likeType.equals("SuperLike")) {
            item.isSuperliked = false;
            item.superlikeCount = item.superlikeCount - 1;
            if (wikiPage != null) {
                wikiPage.isSuperliked = false;
                if (wikiPage.superlikeCount != 0)
                    wikiPage.superlikeCount = wikiPage.superlikeCount - 1;
            }
        } else if (likeType.equals("Haha")) {
            item.isHaha = false;
            item.hahaCount = item.hahaCount - 1;
            if (wikiPage != null) {
                wikiPage.isHaha = false;
                if (wikiPage.hahaCount != 0)
                    wikiPage.hahaCount = wikiPage.hahaCount - 1;
            }
        } else if (likeType.equals("Yay")) {
            item.isYay = false;
            item.yayCount = item.yayCount - 1;
            if (wikiPage != null) {
                wikiPage.isYay = false;
                if (wikiPage.yayCount != 0)
                    wikiPage.yayCount = wikiPage.yayCount - 1;
            }
        } else if (likeType.equals("Wow")) {
            item.isWow = false;
            item.wowCount = item.wowCount - 1;
            if (wikiPage != null) {
                wikiPage.isWow = false;
                if (wikiPage.wowCount != 0)
                    wikiPage.wowCount = wikiPage.wowCount - 1;
            }
        } else if (likeType.equals("Sad")) {
            item.isSad = false;
            item.sadCount = item.sadCount - 1;
            if (wikiPage != null) {
                wikiPage.isSad = false;
                if (wikiPage.sadCount != 0)
                    wikiPage.sadCount = wikiPage.sadCount - 1;
            }
        }

        // The response handler reads the feed and reaction type back from extraInfo. These key
        // names must match what it looks for.
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("feed", item);
        extraInfo.put("type", likeType);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUndoLikeWikiRequest(PostPageBaseModel item, ICacheModifiedListener iCacheModifiedListener, String likeType) {
        // server update
        String serverUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS
                + item.assocFeedID + Constants.JSON_UNDO_LIKE_URL;

        if (!likeType.equals("ALL")) {
            serverUrl = serverUrl + "?type=" + likeType;
        }


        String[] aTransactionParams = new String[]{};
        Transaction transaction = new Transaction(1, "POST", serverUrl, Utility.getCookie(), 342,
                aTransactionParams, Cache.responseHandler, iCacheModifiedListener, null, 1);

        // This is the mirror of the feed version. The cached Feed for the post's associated feed
        // id is updated alongside the post.
        Feed feedItem = FeedsCache.getInstance().getFeed(item.assocFeedID);

        if (likeType.equals("Like")) {
            item.isLiked = false;
            // Only Like and SuperLike guard the post's own count at 0. The other reaction types
            // decrement the post without a floor; only the Feed copy is guarded.
            if (item.likeCount != 0)
                item.likeCount = item.likeCount - 1;

            if (feedItem != null) {
                feedItem.isLiked = false;
                if (feedItem.likeCount != 0)
                    feedItem.likeCount = feedItem.likeCount - 1;
            }
        } else if (likeType.equals("SuperLike")) {
            item.isSuperliked = false;
            if (item.superlikeCount != 0)
                item.superlikeCount = item.superlikeCount - 1;

            if (feedItem != null) {
                feedItem.isSuperliked = false;
                if (feedItem.superlikeCount != 0)
                    feedItem.superlikeCount = feedItem.superlikeCount - 1;
            }
        } else if (likeType.equals("Haha")) {
            item.isHaha = false;
            item.hahaCount = item.hahaCount - 1;
            if (feedItem != null) {
                feedItem.isHaha = false;
                if (feedItem.hahaCount != 0)
                    feedItem.hahaCount = feedItem.hahaCount - 1;
            }
        } else if (likeType.equals("Yay")) {
            item.isYay = false;
            item.yayCount = item.yayCount - 1;
            if (feedItem != null) {
                feedItem.isYay = false;
                if (feedItem.yayCount != 0)
                    feedItem.yayCount = feedItem.yayCount - 1;
            }
        } else if (likeType.equals("Wow")) {
            item.isWow = false;
            item.wowCount = item.wowCount - 1;
            if (feedItem != null) {
                feedItem.isWow = false;
                if (feedItem.wowCount != 0)
                    feedItem.wowCount = feedItem.wowCount - 1;
            }
        } else if (likeType.equals("Sad")) {
            item.isSad = false;
            item.sadCount = item.sadCount - 1;
            if (feedItem != null) {
                feedItem.isSad = false;
                if (feedItem.sadCount != 0)
                    feedItem.sadCount = feedItem.sadCount - 1;
            }
        }

        HashMap<String, Object> extraInfo = new HashMap<>();
        // The response handler reads the post and reaction type back from extraInfo. These keys
        // must match what it looks for.
        extraInfo.put("post", item);
        extraInfo.put("type", likeType);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    public static void sendUndoReactionCommentRequest(Comment item, ICacheModifiedListener iCacheModifiedListener, String likeType) {
        // server update
        String serverUrl = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL
                + item.id + Constants.JSON_UNDO_LIKE_URL;

        if (!likeType.equals("ALL")) {
            serverUrl = serverUrl + "?type=" + likeType;
        }

        String[] aTransactionParams = new String[]{};
        Transaction transaction = new Transaction(1, "POST", serverUrl, Utility.getCookie(), 351,
                aTransactionParams, Cache.responseHandler, iCacheModifiedListener, null, 1);

        // Comment counts are decremented without any floor. The Like flag on Comment is the field
        // named iLiked, not isLiked.
        if (likeType.equals("Like")) {
            item.iLiked = false;
            item.likeCount = item.likeCount - 1;
        } else if (likeType.equals("SuperLike")) {
            item.isSuperliked = false;
            item.superlikeCount = item.superlikeCount - 1;
        } else if (likeType.equals("Haha")) {
            item.isHaha = false;
            item.hahaCount = item.hahaCount - 1;
        } else if (likeType.equals("Yay")) {
            item.isYay = false;
            item.yayCount = item.yayCount - 1;
        } else if (likeType.equals("Wow")) {
            item.isWow = false;
            item.wowCount = item.wowCount - 1;
        } else if (likeType.equals("Sad")) {
            item.isSad = false;
            item.sadCount = item.sadCount - 1;
        }

        // The key here is "comment", which the response handler must recognise alongside "feed"
        // and "post".
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("comment", item);
        extraInfo.put("type", likeType);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendUnmuteConversationRequest(String arr, ICacheModifiedListener listener, IHttpTransactionListener handler) {
        // If the base URL is not set, nothing is queued and the listener is never called.
        if (Constants.JSON_GET_URL != null) {
            String[] aTransactionParams = new String[]{};
            String serverUrl = Constants.JSON_GET_URL + "conversations/" + arr + "/unmute.json";
            Transaction transaction = new Transaction(1, "POST", serverUrl, Utility.getCookie(),
                    287, aTransactionParams, handler, listener, arr, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * This method is intentionally empty; calling it sends no request.
     */
    public static void sendUpdateCheckRequest(ICacheModifiedListener iCacheModifiedListener, final Context mContext) {
    }


    public static void sendUpdateDeviceTokenRequest(final Context mContext) {
        String url = Constants.JSON_GET_URL + "users/update_mobile_device.json";
        String token = Utility.getDeviceToken(mContext);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
       String isEnabled;
        // On KITKAT and later, the system notification setting is used. On earlier versions the
        // app's own preference is used instead, defaulting to true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            isEnabled =  notificationManager.areNotificationsEnabled()?"true":"false";
        }else {
            isEnabled = SettingPreferencesUtility.INSTANCE.get(mContext).getBoolean("push_notification_pref", true) ?
                    "true" : "false";
        }
        // Position matters in this array. The first element chooses the client name by app type: 6
        // maps to "OfficeChat", and anything else maps to "MangoMobile".
        String[] aTransactionParams = new String[]{((EngageApp.getAppType() == 6) ? "OfficeChat" : "MangoMobile"),
                Utility.getAppVersion(mContext), Utility.getDeviceId(mContext), token, "android", isEnabled, Utility.getAppID()};
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 303,
                aTransactionParams, Utility.getresponseHandler(), null, null, 1);
        TransactionQManager transactionManager = TransactionQManager.getInstance();
        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUpdateFeedActionMessageRequest(ICacheModifiedListener iCacheModifiedListener, String assoc_value, String action_msg) {
        String url = Constants.JSON_GET_URL + "v2/recognitions/update_feed_action_message.json?id=" + assoc_value;
        String[] aTransactionParams = new String[]{action_msg};
        Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 527,
                aTransactionParams, Cache.responseHandler, iCacheModifiedListener, null, 1);

        TransactionQManager transactionManager = TransactionQManager.getInstance();

        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUpdateNotificationRequest(Context mContext, ICacheModifiedListener type, boolean isChecked, IHttpTransactionListener handler) {
        String aTransactionParams[];

        // When notifications are turned off, only the four identity fields and the flag are sent.
        // When they are on, the full per-category list follows.
        if (!isChecked) {
            aTransactionParams = new String[]{Utility.getDeviceToken(mContext), Utility.getAppID(), Utility.getDeviceId(mContext.getApplicationContext()), "" + isChecked};
        } else {
            SharedPreferences preference = SettingPreferencesUtility.INSTANCE.get(mContext);
            // Every preference defaults to true when unset. The literal "false" and "" entries
            // keep fixed slots, so the request encoder reads each value by position. Do not
            // reorder or remove them.
            aTransactionParams = new String[]{Utility.getDeviceToken(mContext), Utility.getAppID(),
                    Utility.getDeviceId(mContext.getApplicationContext()),
                    "" + isChecked, preference.getBoolean("status_updates_val_pref",
                    true) + "", preference.getBoolean("colleague_wall_updates_val_pref",
                    true) + "", preference.getBoolean("send_direct_messages",
                    true) + "", preference.getBoolean("team_wall_updates_val_pref",
                    true) + "", "false", preference.getBoolean("task_updates_val_pref",
                    true) + "", preference.getBoolean("app_feeds_val_pref", true) + "",
                    preference.getBoolean("file_updates_val_pref", true) + "",
                    preference.getBoolean("team_chats_val_pref", true) + "",
                    preference.getBoolean("one_o_one_val_pref", true) + "", "false", "", "", "",
                    preference.getBoolean("primary_updates_val_pref", true) + "",
                    preference.getBoolean("secondary_updates_val_pref", true) + "",
                    preference.getBoolean("mention_updates_val_pref", true) + ""};
        }

        Transaction transaction = new Transaction(1, "POST",
                Constants.JSON_UPDATE_NOTIFICATION_SETTINGS, Utility.getCookie(), 132,
                aTransactionParams, handler, type, null, 1);
        TransactionQManager transactionManager = TransactionQManager.getInstance();
        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUpdateProfile(ICacheModifiedListener type, String value, String string, boolean isMobile, Object extra, String key, Context context) {
        String aTransactionParams[] = null;

        // For mobile profile fields, a third empty parameter is added; other fields send only the
        // name and the value.
        if (isMobile) {
            aTransactionParams = new String[]{string, value, ""};
        } else {
            aTransactionParams = new String[]{string, value};
        }

        String serviceUrl;
        // Newer servers expose a dedicated update_profile endpoint. Older ones take the PUT on the
        // user resource itself.
        if (Utility.isServerVersionLatest(context)) {
            serviceUrl = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + "/update_profile.json";
        } else {
            serviceUrl = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + ".json";
        }

        String url = serviceUrl;
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 438, aTransactionParams, Cache.responseHandler, type, extra, 1);

        // extraInfo carries the profile key and data for the response handler. The same extra
        // object is also passed as the transaction tag.
        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("key", key);
        extraInfo.put("data", extra);
        transaction.extraInfo = extraInfo;
        TransactionQManager transactionManager = TransactionQManager.getInstance();
        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUpdateStoryRequest(ICacheModifiedListener type, String stroy_id, String collaboration_request_id, String share, String comment) {
        String aTransactionParams[] = new String[]{stroy_id, collaboration_request_id, share, comment};
        String serviceUrl = Constants.JSON_GET_URL + "v2/story_collection_requests/share_story_reply.json";
        String url = serviceUrl;
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 572, aTransactionParams, Cache.responseHandler, type, stroy_id, 1);
        TransactionQManager transactionManager = TransactionQManager.getInstance();
        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUpdateTeam(String type, ArrayList<String> params, ICacheModifiedListener listener, Project team) {

        String aTransactionParams[] = null;
        String url = Constants.JSON_GET_URL;

        // The entity name is inserted at index 0, so the caller's params list is changed in place.
        // Reusing that list for a second call would add the name again. If type is null or
        // unrecognised, the URL stays the bare base, no name is added, and the request is still
        // sent.
        if (type != null && type.equalsIgnoreCase("GRP")) {
            url = url + "groups" + "/" + team.id + ".json";
            params.add(0, "group");
        } else if (type != null && type.equalsIgnoreCase("PRJ")) {
            url = url + "projects" + "/" + team.id + ".json";
            params.add(0, "project");
        } else if (type != null && type.equalsIgnoreCase("DEP")) {
            url = url + "departments/" + team.id + ".json";
            params.add(0, "department");
        }

        aTransactionParams = params.toArray(new String[params.size()]);
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 433, aTransactionParams, Cache.responseHandler, listener, type, 1);
        TransactionQManager transactionManager = TransactionQManager.getInstance();
        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUploadFilesRequest(String reference_id, String doc_ids, String description, String tags, ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "files/assign_file_metadata.json";
        String aTransactionParams[] = new String[]{reference_id, doc_ids, description, tags, ""};
        Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 352,
                aTransactionParams, Cache.responseHandler, listener, reference_id, 1);

        TransactionQManager transactionManager = TransactionQManager.getInstance();

        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUploadFilesRequest(String reference_id, String doc_ids, ArrayList<String> descriptions, ArrayList<String> tags, ICacheModifiedListener listener) {

        // This logs at error level and includes the folder id, the attachment ids and the
        // description list in the message.
        Log.e("", "sendUploadFilesRequest() folderId: " + reference_id + ", attachmentIds: " + doc_ids + ", description: " + descriptions);

        String url = Constants.JSON_GET_URL + "files/assign_file_metadata.json?multiple_dimention=1";

        String descriptionJson = "", tagsJson = "";
        Vector<String> attachmentList = Utility.decodeString(doc_ids, ",");
        // Descriptions take priority. When descriptions is non-empty, tags is ignored entirely and
        // tagsJson stays "", so a caller cannot send both in one request.
        if (!descriptions.isEmpty()) {
            // {\"doc_attachment_1\":{\"tag\":\"\",\"description\":\"\"}}
            StringBuffer descriptionValue = new StringBuffer("[");
            // The loop runs over the ids parsed from doc_ids and reads descriptions.get(i) for
            // each one, so descriptions must have at least as many entries as doc_ids has
            // comma-separated ids. A shorter list throws IndexOutOfBoundsException before anything
            // is queued.
            for (int i = 0, a = attachmentList.size(); i < a; i++) {

                // Each entry has the form {"<id>":{"tag":"","description":"<text>"}}. The tag is
                // always sent empty in this branch. For example, ids "a,b" give
                // [{"a":{...}},{"b":{...}}].
                descriptionValue.append("{").append("\"").append(attachmentList.get(i)).append("\"").append(":")
                        .append("{").append("\"tag\":").append("\"\"").append(",")
                        .append("\"description\":").append("\"").append(Utility.encodeTags(descriptions.get(i))).append("\"")
                        .append("")
                        .append("}}");

                // A comma goes between entries but not after the last one, so the array stays
                // valid JSON. If doc_ids yields no ids, the result is "[]".
                if (i != (a - 1)) {
                    descriptionValue.append(",");
                }
            }
            descriptionValue.append("]");
            descriptionJson = descriptionValue.toString();
        } else if (!tags.isEmpty()) {

            // {\"doc_attachment_1\":\"\"}
            StringBuffer tagsValue = new StringBuffer("[");
            // The same length rule applies here: tags must have at least as many entries as there
            // are parsed attachment ids.
            for (int i = 0, a = attachmentList.size(); i < a; i++) {

                // Each entry has the form {"<id>":"<tags>"}. Tag text passes through
                // Utility.encodeTags, but the ids are inserted as they are.
                tagsValue.append("{").append("\"").append(attachmentList.get(i)).append("\"").append(":")
                        .append("\"").append(Utility.encodeTags(tags.get(i))).append("\"")
                        .append("")
                        .append("}");

                if (i != (a - 1)) {
                    tagsValue.append(",");
                }
            }
            tagsValue.append("]");
            tagsJson = tagsValue.toString();
        }

        // When both lists are empty, the two JSON parameters are sent as empty strings.
        String aTransactionParams[] = new String[]{reference_id, doc_ids, descriptionJson, tagsJson};
        Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 352,
                aTransactionParams, Cache.responseHandler, listener, reference_id, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUploadNewVersionOfFileNotifyRequest(ICacheModifiedListener listener, Context context, final String fileId, final String msg) {
        String url = Constants.JSON_GET_URL + "v2/files/" + fileId +
                "/replace.json";

        String aTransactionParams[] = new String[]{msg};
        Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 421,
                aTransactionParams, Cache.responseHandler, listener, fileId, 1);

        TransactionQManager transactionManager = TransactionQManager.getInstance();

        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendUserNotificationSettingRequest(ICacheModifiedListener type, String[] aTransactionParams) {

        String url = Constants.JSON_GET_URL + "v2/users/notifications/save_settings.json";

        Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 418,
                aTransactionParams, Cache.responseHandler, type, null, 1);

        TransactionQManager transactionManager = TransactionQManager.getInstance();

        transactionManager.addRoRToQueue(transaction);
    }

    public static void sendViewFileActivityRequest(MFile file, ICacheModifiedListener iCacheModifiedListener) {


        String viewActivityURL = Constants.JSON_GET_URL + "files/" + file.id + "/feed.json";
        Transaction mViewActivityTransaction = new Transaction(1, "GET", viewActivityURL, Utility.getCookie(), 349,
                new String[]{}, Cache.responseHandler, iCacheModifiedListener, file, 1);
        TransactionQManager.getInstance().addRoRToQueue(mViewActivityTransaction);
    }


    public static void sendWallFeedRequest(ICacheModifiedListener iCacheModifiedListener, final Context mContext) {

        String serverUrl = Constants.JSON_GET_URL + "feeds/" + "wall.json"
                + "?all_comments=N&wall_user_id=" + Engage.felixId;

        // The fixed values request the first page, starting at offset 0 with 20 items, for the
        // current user's wall.
        String[] aTransactionParams = new String[]{Engage.sessionId, "0", "20", "2", Engage.felixId};

        Transaction transaction = new Transaction(1, "GET",
                serverUrl, Utility.getCookie(), 174,
                aTransactionParams, Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

}
