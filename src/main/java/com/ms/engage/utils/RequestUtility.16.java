package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;

public class RequestUtility {

    public static void sendWatchedFeedRequest(ICacheModifiedListener listener, int offset, Context ctx,
                                              String feedsFilterType, String updatedFrom) {
        // Skips the request before any URL is built when no server URL is known yet.
        if (Engage.completeUrl == null)
            return;

        // The fixed params pass the session id, the offset, a page size of 20 and constant flags
        // that the response handler reads by position.
        String[] params = {Engage.sessionId, "" + offset, "20", "2", "", "Y"};
        StringBuilder whatsnewUrlBuilder = new StringBuilder();
        whatsnewUrlBuilder.append(Constants.JSON_GET_URL).append("feeds/watched.json?all_comments=N").append("&exclude_dm=true");
        String watchedUrl = whatsnewUrlBuilder.toString();

        // Only later pages carry offset and updated_from, so the first page (offset 0) ignores
        // updatedFrom and it may be null there.
        if (offset != 0) {
            watchedUrl = watchedUrl + "&offset=" + offset + "&updated_from=" + updatedFrom;
        }

        // Blank or whitespace-only filter types are left out of the URL. The unmodified value is
        // also passed as the transaction's extra data.
        if (feedsFilterType != null && feedsFilterType.trim().length() != 0) {
            watchedUrl = watchedUrl + "&marked_as=" + feedsFilterType;
        }

        // The selected team filter narrows results to those conversations, sent as a comma-joined
        // id list such as "12,34".
        if (!Cache.selectedFilterTeam.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(watchedUrl);
            urlBuilder.append("&conversation_ids=");
            urlBuilder.append(TextUtils.join(",", Cache.selectedFilterTeam.toArray()));
            watchedUrl = urlBuilder.toString();
        }

        Transaction feedsQryObj = new Transaction(1, "GET", watchedUrl,
                Utility.getCookie(), 43, params, Cache.responseHandler,
                listener, feedsFilterType, 1);
        TransactionQManager.getInstance().addRoRToQueue(feedsQryObj);
    }

    public static void sendWhatsNewChatRequest(ICacheModifiedListener listener, Context ctx) {
        // Clears the response flag before queuing so callers can tell when this round's reply has
        // arrived.
        Cache.whatsnewChatRequestResponse = false;
        // If no time was saved, the current time in milliseconds is sent, so only items newer than
        // now are requested.
        String time = ctx.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("whats_new_time", "" + System.currentTimeMillis());
        String whatsnewChat = Constants.JSON_GET_URL + "chats/whats_new.json?time=" + time;

        Transaction whatsnewChatTransaction = new Transaction(1, "GET", whatsnewChat,
                Utility.getCookie(), 67, new String[0], Cache.responseHandler,
                listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(whatsnewChatTransaction);
    }

    public static void sendWhatsNewRefreshRequest(IHttpTransactionListener listener, Context ctx) {
        // Clears the response flag before queuing so callers can tell when this round's reply has
        // arrived.
        Cache.whatsnewFeedRequestResponse = false;
        StringBuilder whatsnewUrlBuilder = new StringBuilder();
        whatsnewUrlBuilder.append(Constants.JSON_GET_URL).append("feeds/whats_new.json?all_comments=N&feeds_only=true");

        String[] params = {Engage.sessionId, "0", "20", "2", "", "Y"};
        Transaction whatsnewTransaction = new Transaction(1, "GET", whatsnewUrlBuilder.toString(),
                Utility.getCookie(), 62, params, listener,
                null, 1);
        TransactionQManager.getInstance().addRoRToQueue(whatsnewTransaction);
    }

    public static void sendWhatsNewRequest(ICacheModifiedListener listener, Context context, boolean isPagination, boolean isFromRefresh) {
        Cache.whatsnewFeedRequestResponse = false;
        String url = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("feeds/whats_new.json?all_comments=N&feeds_only=true").toString();

        if (!Cache.selectedFilterTeam.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            urlBuilder.append("&conversation_ids=");
            urlBuilder.append(TextUtils.join(",", Cache.selectedFilterTeam.toArray()));
            url = urlBuilder.toString();
        }

        // The status filter is added only on refresh and only when exactly one of the two filters
        // is enabled. With both enabled, or both disabled, no feed_status_type parameter is sent.
        if (isFromRefresh && (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled)) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                url = new StringBuilder().append(url).append("&feed_status_type=P").toString();
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                url = new StringBuilder().append(url).append("&feed_status_type=S").toString();
            }
        }

        Transaction whatsnewTransaction = new Transaction(1, "GET", url,
                Utility.getCookie(), 61, new String[0],
                Cache.responseHandler, listener, Boolean.valueOf(isPagination), 1);
        TransactionQManager.getInstance().addRoRToQueue(whatsnewTransaction);
    }

    public static void sendWikiAction(ICacheModifiedListener listener, Post feed, Context ctx) {
        // Returns silently with nothing queued when offline, so the listener is never called.
        if (!Utility.isNetworkAvailable(ctx)) {
            return;
        }
        String postCommentUrl = Constants.JSON_GET_URL + "v2/wikis/get_permissions.json?wiki_id=" + feed.id;
        Transaction editNotifyObj = new Transaction(1, "GET", postCommentUrl,
                Utility.getCookie(), 390, null, Cache.responseHandler,
                listener, null, 1);
        // The wiki id is set as extraInfo here because the constructor received null for it.
        editNotifyObj.extraInfo = feed.id;
        TransactionQManager.getInstance().addRoRToQueue(editNotifyObj);
    }

    public static void sendWikiCheckOrAssignLockRequest(ICacheModifiedListener listener, String wikiID) {
        String[] params = {Engage.sessionId};
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("wikis/").append(wikiID).append("/check_or_assign_lock.json");

        Transaction contentCheckLockObj = new Transaction(1, "GET", url.toString(),
                Utility.getCookie(), 568, params, Cache.responseHandler,
                listener, wikiID, 1);
        TransactionQManager.getInstance().addRoRToQueue(contentCheckLockObj);
    }

    public static void sendWikiInfoRequest(ICacheModifiedListener listener, Post feed, Context ctx) {
        // Returns silently with nothing queued when offline.
        if (!Utility.isNetworkAvailable(ctx)) {
            return;
        }
        String postCommentUrl = Constants.JSON_GET_URL + "v2/wikis/get_info.json?wiki_id=" + feed.id;
        Transaction editNotifyObj = new Transaction(1, "GET", postCommentUrl,
                Utility.getCookie(), 391, null, Cache.responseHandler, listener,
                feed.id, 1);
        editNotifyObj.extraInfo = feed.id;
        TransactionQManager.getInstance().addRoRToQueue(editNotifyObj);
    }

    public static void sendWikiViewers(ICacheModifiedListener listener, String resource, String resourceId, Context ctx, int offset) {
        // Returns silently with nothing queued when offline. Pages hold 20 entries, so offset is
        // expected to advance in steps of 20.
        if (!Utility.isNetworkAvailable(ctx)) {
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("v2/analytics/get_object_views?resource=").append(resource).append("&resource_id=").append(resourceId).append(".json?limit=20&offset=").append(offset);

        Transaction editNotifyObj = new Transaction(1, "GET", url.toString(),
                Utility.getCookie(), 388, null, Cache.responseHandler, listener,
                null, 1);
        TransactionQManager.getInstance().addRoRToQueue(editNotifyObj);
    }

    // The request parameters depend on the server version and on whether the post is a 140-char post
    public static void sendWritePostRequest(String recipientType, String myMsg,
                                            int visibilityPrefs, Project prj, String visibilityType, String idempotentToken,
                                            String recipientID, String postAs, String shared_name, final String externalUrl,
                                            final String shared_icon, final String shared_type, final String shared_id,
                                            ICacheModifiedListener listener, String ccTeamIds, String via_name,
                                            String via_name_chat_id, String postStatus, String is_socialised,
                                            final String localTime, boolean isDraft, String draftID, boolean isPublish,
                                            boolean isScheduled, String utcOfLocalTime, String metaInfo, String ocID,
                                            boolean is140Char, boolean isSendPostForReview) {
        String visibility = visibilityType;
        String scheduledStatus = postStatus;
        // The status is rewritten only when saving a draft or publishing; otherwise the caller's
        // postStatus is sent unchanged. A scheduled post that is both draft and publish becomes
        // "Published", publish alone keeps "Scheduled", and a scheduled draft that is not
        // published keeps "Scheduled" too. Any other status becomes "Published" on publish and
        // "Draft" otherwise. postStatus must not be null when either flag is set.
        if (isDraft || isPublish) {
            if (postStatus.equalsIgnoreCase("Scheduled")) {
                if (isPublish) {
                    if (isDraft) {
                        scheduledStatus = "Published";
                    } else {
                        scheduledStatus = "Scheduled";
                    }
                }
            } else {
                if (isPublish) {
                    scheduledStatus = "Published";
                } else {
                    scheduledStatus = "Draft";
                }
            }
        }
        String via_name_obj = "";
        String[] params;
        // The params array layout depends on the server version and post kind, and the receiving
        // transaction reads it by position. Older servers get 12 entries, the 140-char form 14,
        // and the full form 20. Adding, removing or reordering an entry shifts every later field.
        if (Utility.isServerVersion13_2((Context) BaseActivity.getBaseInstance().get())) {
            String scheduleDue = "";
            String scheduleTime = "";
            if (isScheduled) {
                // With scheduling on, an empty UTC time sends "N" and an empty time, while a
                // non-empty one sends "D" and that time. Without scheduling both fields stay
                // empty. utcOfLocalTime must not be null when isScheduled is true.
                scheduleDue = utcOfLocalTime.isEmpty() ? "N" : "D";
                scheduleTime = utcOfLocalTime;
            }

            String metaData = null;
            // metaInfo is passed only to servers that pass the 14.4 check; older servers get null
            // in that slot so the array length stays the same.
            if (Utility.isServerVersion14_4((Context) BaseActivity.getBaseInstance().get())) {
                metaData = metaInfo;
            }
            if (is140Char) {
                params = new String[]{postAs, shared_name, externalUrl, shared_icon, shared_type, shared_id,
                        via_name_chat_id, scheduledStatus, is_socialised, localTime, scheduleDue, scheduleTime,
                        metaData, ocID != null ? ocID : via_name_obj};
            } else {
                params = new String[]{recipientType, recipientID, myMsg, "",
                        postAs, shared_name, externalUrl, shared_icon, shared_type, shared_id,
                        ccTeamIds, via_name == null ? "" : via_name,
                        via_name_chat_id, scheduledStatus, is_socialised, localTime, scheduleDue,
                        scheduleTime, metaData, ocID != null ? ocID : via_name_obj};
            }
        } else {
            params = new String[]{recipientType, recipientID, myMsg, "",
                    postAs, shared_name, externalUrl, shared_icon, shared_type, shared_id,
                    ccTeamIds, via_name != null ? via_name : via_name_obj};
        }

        // A literal "null" string is treated the same as a missing value.
        if (visibilityType == null || visibilityType.equals("null")) {
            visibility = "DEFAULT";
        }

        HashMap<String, Object> extraInfoMap = new HashMap<>();
        // A request is queued only for these three visibility choices; any other visibilityPrefs
        // value returns without sending anything.
        if (visibilityPrefs == R.string.to_everyone || visibilityPrefs == R.string.share_with_team
                || visibilityPrefs == R.string.to_all_my_followers) {
            if (prj != null) {
                // Index 3 is the empty placeholder in the full and older layouts, so it carries
                // the project id for team shares. The 140-char layout is excluded because its
                // index 3 is shared_icon.
                if (visibilityPrefs == R.string.share_with_team && !is140Char) {
                    params[3] = prj.id;
                }
                extraInfoMap.put("visibility", visibility);
                extraInfoMap.put("ProjectID", prj.id);
            }

            String post_message_url = Constants.JSON_GET_URL
                    + Constants.JSON_WRITE_POST_URL;

            // A non-empty draftID updates that draft with PUT at posts/<draftID>.json instead of
            // creating a new post with POST. draftID must not be null.
            if (!draftID.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                builder.append(Constants.JSON_GET_URL)
                        .append("posts/")
                        .append(draftID)
                        .append(".json");
                post_message_url = builder.toString();
            }

            Transaction writeMsgReq_obj = new Transaction(1,
                    draftID.isEmpty() ? "POST" : "PUT", post_message_url, Utility.getCookie(),
                    is140Char ? 680 : 340, params,
                    Cache.responseHandler, listener, null, 1);
            // These entries travel with the transaction so the response handler can match the
            // temporary post by tempFeedId and know its draft, publish and schedule state.
            // isSchedule is derived from the final status, not from the isScheduled argument.
            extraInfoMap.put("tagValue", visibilityPrefs);
            extraInfoMap.put("myMsg", myMsg);
            extraInfoMap.put("tempFeedId", idempotentToken);
            extraInfoMap.put("CCTeamIDs", ccTeamIds);
            extraInfoMap.put("isDraft", isDraft);
            extraInfoMap.put("draftID", draftID);
            extraInfoMap.put("isPublish", isPublish);
            extraInfoMap.put("isSchedule", "Scheduled".equalsIgnoreCase(scheduledStatus));
            extraInfoMap.put("status", scheduledStatus);
            extraInfoMap.put("isSendPostForReview", isSendPostForReview);
            writeMsgReq_obj.extraInfo = extraInfoMap;
            TransactionQManager.getInstance().addRoRToQueue(writeMsgReq_obj);
        }
    }

    public static void setCustomStatusList(ICacheModifiedListener listener, CustomStatusModel model) {
        String url = Constants.JSON_GET_URL
                + "v2/custom_status.json";
        // Booleans and the clear-after value are sent as their string forms, such as "true" or
        // "15". The last field is always "false".
        String[] param = {model.getEmoji(), model.getName(), model.isDND() + "", model.getClearAfter() + "", "false"};
        Transaction requestObj = new Transaction(1, "POST", url,
                Utility.getCookie(), 581, param, Cache.responseHandler,
                listener, null,
                1);

        TransactionQManager.getInstance().addRoRToQueue(requestObj);
    }

    public static void setFeedFilterChange(ICacheModifiedListener listener, boolean marked_package) {
        String setFilterFeedsUrl = Constants.JSON_GET_URL
                + "v2/feeds/save_settings.json";
        // This form sends only the package flag. The overload below posts the full set of seven
        // flags to the same endpoint under the same request type.
        String[] param = {marked_package + ""};
        Transaction setFilterFeedsObj = new Transaction(
                1, "POST", setFilterFeedsUrl, Utility.getCookie(),
                439, param, Cache.responseHandler,
                listener, Boolean.valueOf(marked_package), 1);
        TransactionQManager.getInstance().addRoRToQueue(setFilterFeedsObj);
    }

    public static void setFeedFilterChange(ICacheModifiedListener listener, boolean marked_approval,
                                           boolean marked_watch, boolean marked_promotions, boolean marked_praise, boolean marked_secondary_custom_event,
                                           boolean marked_whaxapp, boolean marked_package) {
        String setFilterFeedsUrl = Constants.JSON_GET_URL
                + "v2/feeds/save_settings.json";
        // The server reads these flags by position, so their order must match the argument order.
        String[] param = {marked_approval + "", marked_watch + "", marked_promotions + "", marked_praise
                + "", marked_secondary_custom_event +"", marked_whaxapp +"", marked_package +""};
        Transaction setFilterFeedsObj = new Transaction(
                1, "POST", setFilterFeedsUrl, Utility.getCookie(),
                439, param, Cache.responseHandler,
                listener, Boolean.valueOf(marked_approval), 1);
        TransactionQManager.getInstance().addRoRToQueue(setFilterFeedsObj);
    }

    public static void setGroupNotificationSetting(ICacheModifiedListener listener, String notificationSetting, String teamId) {
        String[] param = {notificationSetting};
        // teamId is placed in the URL path and also passed as extra data to identify the team in
        // the response.
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.JSON_GET_URL)
                .append("teams")
                .append("/")
                .append(teamId)
                .append("/create_notification_setting_for_user.json");
        Transaction changePrefObj = new Transaction(1, "POST",
                builder.toString(), Utility.getCookie(), 455,
                param, Cache.responseHandler, listener, teamId, 1);
        TransactionQManager.getInstance().addRoRToQueue(changePrefObj);
    }

    public static void setLanguageChange(ICacheModifiedListener listener,
                                         String selectedLangCode) {
        String setLanguageFeedUrl = Constants.JSON_GET_URL
                + "users/language_settings.json";
        String[] param = {selectedLangCode};
        Transaction setFilterFeedsObj = new Transaction(
                1, "POST", setLanguageFeedUrl, Utility.getCookie(),
                425, param, Cache.responseHandler,
                listener, selectedLangCode, 1);
        TransactionQManager.getInstance().addRoRToQueue(setFilterFeedsObj);
    }

    public static void shareNoteSharableType(ICacheModifiedListener listener, @NotNull String noteId, String sharable_type) {
        String url = Constants.JSON_GET_URL +
                "v2/notes/" +
                noteId +
                "/link_permission_change.json";

        Transaction shareNoteSharableTypeTransaction = new Transaction(1,
                "PUT", url,
                Utility.getCookie(),
                561,
                new String[]{sharable_type}, Cache.responseHandler,
                listener, noteId, 1);

        TransactionQManager.getInstance().addRoRToQueue(shareNoteSharableTypeTransaction);
    }

    public static void shareNoteUserUpdateRole(ICacheModifiedListener listener, @NotNull String noteId, String userId, String role) {
        String url = Constants.JSON_GET_URL +
                "v2/notes/" +
                noteId +
                "/update_role.json";

        Transaction shareNoteUserUpdateRoleTransaction = new Transaction(1,
                "PUT", url,
                Utility.getCookie(),
                560,
                new String[]{role, userId}, Cache.responseHandler,
                listener, noteId, 1);

        TransactionQManager.getInstance().addRoRToQueue(shareNoteUserUpdateRoleTransaction);
    }

    public static void shareNoteWithUsers(ICacheModifiedListener listener, @NotNull String noteId, String teamId, String nonEngageEmail, String conversationType, String userId) {
        String url = Constants.JSON_GET_URL +
                "v2/notes/" +
                noteId +
                "/share_note.json";

        Transaction shareNoteWithUsersTransaction = new Transaction(1,
                "POST", url,
                Utility.getCookie(),
                548,
                new String[]{conversationType, userId, teamId, nonEngageEmail}, Cache.responseHandler,
                listener, noteId, 1);

        TransactionQManager.getInstance().addRoRToQueue(shareNoteWithUsersTransaction);
    }

    public static void startCurriculumCourse(ICacheModifiedListener listener, String courseId) {
        String[] params = new String[]{};
        String url = Constants.JSON_GET_URL + "v2/learn/curriculum/" + courseId + "/course_users/start.json";

        Transaction transaction = new Transaction(1,
                "POST", url,
                Utility.getCookie(),
                661,
                params, Cache.responseHandler,
                listener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void startNewConversation(String url, Context context, ICacheModifiedListener listener) {
        String ServiceURL = Constants.JSON_GET_URL
                + "chats.json";
        // A null url queues nothing.
        if (url != null) {
            String[] params = {Engage.sessionId, url};
            Transaction chatTransObj = new Transaction(
                    1, "POST", ServiceURL,
                    Utility.getCookie(),
                    257, params,
                    Utility.getresponseHandler(), listener, url, 1);
            TransactionQManager.getInstance().addRoRToQueue(chatTransObj);
        }
    }

    public static void startOCNewConversationRequest(ICacheModifiedListener modifiedListener, Context context, String sessionId, String message, String memberIds, String messageId, int type, String topic, String messageType, String hash, IHttpTransactionListener listener) {
        String tagString = Utility.encodeTags(memberIds);
        String url = Constants.JSON_GET_URL + "conversations.json";

        String[] params = new String[]{sessionId, message, tagString, messageId, topic, messageType, hash};
        Transaction initTaskObj = new Transaction(
                1, "POST", url, Utility.getCookie(),
                261, params, listener, modifiedListener, Integer.valueOf(type), 1);
        TransactionQManager.getInstance().addRoRToQueue(initTaskObj);
    }

    public static void startOCNewGroupConversationRequest(ICacheModifiedListener modifiedListener, Context context, String sessionId, String message,
                                                          String messageId, String memberIds, String groupId,
                                                          int type, String topic, String ocId, String hash, IHttpTransactionListener listener) {
        String tagString = Utility.encodeTags(memberIds);
        String url = Constants.JSON_GET_URL + "conversations.json";
        // "-1" is the marker for no group and is sent as an empty string.
        if (groupId.equals("-1")) {
            groupId = "";
        }

        String ocIdValue = "";
        // "-1" is likewise the marker for no ocId. Neither groupId nor ocId may be null, because
        // equals is called on them.
        if (!ocId.equals("-1")) {
            ocIdValue = ocId;
        }

        String[] params = new String[]{sessionId, message, messageId, tagString, groupId, topic, ocIdValue, hash};
        Transaction initTaskObj = new Transaction(
                1, "POST", url, Utility.getCookie(),
                335, params, listener, modifiedListener, Integer.valueOf(type), 1);
        TransactionQManager.getInstance().addRoRToQueue(initTaskObj);
    }

    public static void stopPushNotification(String tokenNo, Context ctx) {

    }

    public static void submitQuizAnswerRequest(ICacheModifiedListener listener, QuizSurveyModel quiz, int questionPos, String data, boolean fromCourseCenter, boolean showCorrectAnswer) {
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("quiz", quiz);
        extraInfo.put("questionPos", questionPos);
        // questionPos must be a valid index into quiz.questions, or the get call throws before
        // anything is queued.
        String questionID = quiz.questions.get(questionPos).questionID;

        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("v2/quiz/").append(quiz.id).append("/question/").append(questionID).append("/answer.json");

        String[] params = {questionID, data, fromCourseCenter + "", quiz.id, showCorrectAnswer + ""};
        Transaction initTaskObj = new Transaction(1, "POST", url.toString(),
                Utility.getCookie(), 396,
                params, Cache.responseHandler, listener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(initTaskObj);
    }

    public static void submitSurveyAnswerRequest(ICacheModifiedListener listener, QuizSurveyModel quiz, int questionPos, String data, boolean fromCourseCenter) {
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("quiz", quiz);
        extraInfo.put("questionPos", questionPos);
        // Marks the answer as skipped when the data contains the quoted "::skipped::" marker, so
        // the handler can treat it differently from a real answer.
        extraInfo.put("isSkipped", data.contains("\"::skipped::"));
        // questionPos must be a valid index into quiz.questions.
        String questionID = quiz.questions.get(questionPos).questionID;

        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("v2/survey/").append(quiz.id).append("/question/").append(questionID).append("/answer.json");

        String[] params = {questionID, data, fromCourseCenter + "", quiz.id};
        Transaction initTaskObj = new Transaction(1, "POST", url.toString(),
                Utility.getCookie(), 399,
                params, Cache.responseHandler, listener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(initTaskObj);
    }

    public static void unmarkAsCompleteTodo(ToDoItem todoItem, ICacheModifiedListener listener) {
        String[] params = new String[]{Engage.sessionId};

        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("todos/").append(todoItem.id).append("/undo_complete.json");

        // Undoing a completion is sent as a GET with the session id. The item is passed along so
        // the handler can update it.
        Transaction markAsCompleteTodoTransaction = new Transaction(1,
                "GET", url.toString(),
                Utility.getCookie(), 165, params, Cache.responseHandler,
                listener, todoItem, 1);

        TransactionQManager.getInstance().addRoRToQueue(markAsCompleteTodoTransaction);
    }

    public static void updatePriorityRequest(ICacheModifiedListener listener, String[] params) {
        String setFilterFeedsUrl = Constants.JSON_GET_URL + "todos/update_section.json";

        // The caller supplies the full parameter array, which is also passed as extra data for the
        // response.
        Transaction setFilterFeedsObj = new Transaction(
                1, "PUT", setFilterFeedsUrl,
                Utility.getCookie(), 450, params,
                Cache.responseHandler, listener, params,
                1);

        TransactionQManager.getInstance().addRoRToQueue(setFilterFeedsObj);
    }

    public static void upvoteDownvoteAnswer(ICacheModifiedListener listener, AnswersModel answer, int vote) {
        String[] params = new String[]{answer.getId(), String.valueOf(vote)};
        String url = Constants.JSON_GET_URL + "v2/learn/course_answers/" + answer.getId() + "/votings.json";
        // A vote of 1 uses the upvote request type; any other value uses the downvote type.
        Transaction upvoteDownvoteTransaction = new Transaction(1, "POST", url,
                Utility.getCookie(), vote == 1 ? 635 : 636, params, Cache.responseHandler,
                listener, answer, 1);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("model", answer);
        // The previous self vote is kept so the handler can restore or adjust the count after the
        // reply.
        extraInfo.put("lastVote", answer.getSelfVote());
        upvoteDownvoteTransaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(upvoteDownvoteTransaction);
    }

    public static void upvoteDownvoteReview(ICacheModifiedListener listener, ReviewsModel review, int vote) {
        String[] params = new String[]{review.getId(), String.valueOf(vote)};
        String url = Constants.JSON_GET_URL + "v2/learn/reviews/" + review.getId() + "/votings.json";
        Transaction upvoteDownvoteTransaction = new Transaction(1, "POST", url,
                Utility.getCookie(), vote == 1 ? 626 : 627, params, Cache.responseHandler,
                listener, review, 1);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("model", review);
        // The previous self vote is kept so the handler can restore or adjust the count after the
        // reply.
        extraInfo.put("lastVote", review.getSelfVote());
        upvoteDownvoteTransaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(upvoteDownvoteTransaction);
    }

    public static void userFollowingUnfollow(String userId, ICacheModifiedListener listener,
                                             boolean addToFriends) {
        String[] params = {Engage.sessionId, userId, "Y"};
        StringBuilder url = new StringBuilder();
        // This request goes to the tenant host built from domain and url, not to JSON_GET_URL.
        url.append("https://").append(Engage.domain).append(".").append(Engage.url)
                .append("/follow?follower_id=").append(userId);

        // Unfollowing switches both the flag param to "N" and the path to /unfollow; the two must
        // change together.
        if (!addToFriends) {
            params[2] = "N";
            url = new StringBuilder();
            url.append("https://").append(Engage.domain).append(".")
                    .append(Engage.url).append("/unfollow?follower_id=")
                    .append(userId);
        }

        Transaction userFollowUnfollowObj = new Transaction(
                1, "GET", url.toString(),
                Utility.getCookie(), 15,
                params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(userFollowUnfollowObj);
    }
}
