package com.ms.engage.utils;

import app.text.CommonHelpers;
import app.util.prefs.version.VersionCompareHelper;

import android.content.Context;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Transaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.FeedsCache;
import java.util.Hashtable;
import ms.imfusion.model.MModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.ui.BaseActivity;
import ms.imfusion.comm.IHttpTransactionListener;
import com.ms.engage.model.LearnModel;
import java.util.ArrayList;
import android.text.TextUtils;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.ReviewsModel;
import android.content.SharedPreferences;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.EngageApp;
import java.util.Enumeration;
import android.util.Log;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.ui.ListMemberReactionFragmentNew;
import android.os.Build;
import android.util.Base64;
import ms.imfusion.model.MConversation;
import com.ms.engage.Cache.Post;
import static app.text.CommonHelpers.concatStringInt;
import static app.text.CommonHelpers.concatTwo;
import static app.text.CommonHelpers.newBuilderConcatTwo;
import static com.ms.engage.utils.Constants.JSON_ACTION_TASK_URL;
import static com.ms.engage.utils.Constants.JSON_BOOKMARK_FEEDS_URL;
import static com.ms.engage.utils.Constants.JSON_BOOKMARK_URL;
import static com.ms.engage.utils.Constants.JSON_COMMENT_REQUEST_URL;
import static com.ms.engage.utils.Constants.JSON_FEEDS;
import static com.ms.engage.utils.Constants.JSON_GET_URL;
import com.ms.engage.ui.MAConversationScreen;
import com.ms.engage.communication.PushService;
import androidx.core.app.NotificationManagerCompat;
import java.util.Vector;
import com.ms.engage.model.QuizSurveyModel;

// Static helpers that build and queue server requests for courses, documents, feeds, tasks and chats.
/**
 * Static builders that each assemble one REST URL plus a request-parameter array, wrap them in a
 * Transaction and hand it to TransactionQManager; every request is queued with
 * Cache.responseHandler, so the numeric request id passed to Transaction is what tells the shared
 * handler which response parser to run.
 */
/**
 * Builds and queues the app's HTTP requests: each method assembles a URL and request data, wraps
 * them in a Transaction and hands it to TransactionQManager without waiting for a reply. The
 * integer passed after the cookie identifies the request type to the response handler, so it must
 * stay paired with the matching response handling.
 */
/**
 * Builds request Transactions for the server's JSON API and queues them on TransactionQManager; no
 * method here sends anything itself or waits for a response. Results come back through
 * Cache.responseHandler or Utility.getresponseHandler() to the listener passed in, keyed by the
 * integer request type given to each Transaction.
 */
/**
 * Static helpers that each build one request URL and its parameters, wrap them in a Transaction
 * and put it on the shared TransactionQManager queue; none of them waits for the response.
 */
/**
 * Builds HTTP requests and hands them to the shared TransactionQManager queue. Every method
 * returns right after queuing, and results arrive through the listeners passed in. When a guard
 * fails (no network, null URL, blank domain), nothing is queued and no listener is called.
 */
/**
 * Sending requests
 */
/**
 * Builds the server requests: each method forms a URL under JSON_GET_URL, wraps it in a
 * Transaction with a numeric request type and queues it; the request type, not the URL, is what
 * tells the response side how to handle the reply.
 */
/**
 * Builds and enqueues team-related HTTP requests; every method ends by handing a Transaction to
 * TransactionQManager instead of sending it directly, so the calls do not block on the network.
 */
/**
 * Static helpers that each build one Transaction and enqueue it. Network work happens later on the
 * queue; each method only fixes the URL, the parameter array, the request code and who receives
 * the result.
 */
/**
 * Builds and queues server requests. Each method assembles a URL under Constants.JSON_GET_URL (or
 * a task URL constant), packs its values into a request-param array, and hands a Transaction to
 * TransactionQManager. Results arrive through Cache.responseHandler and the listener passed in.
 * The numeric request type tells the handler which response it is parsing, so it must stay paired
 * with its URL.
 */
@SuppressWarnings({ "unchecked"})
public class RequestUtility {
    public static void sendAdvancedProjectTaskRequest(ICacheModifiedListener iCacheModifiedListener, int requestType,
                                                      String tabTitle, int page, String buid, int pageSize) {
        StringBuilder builder = new StringBuilder();
        CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "projects/", buid, "/");
        // The result is ".../tasks/new_index.json?filter=<tabTitle>&limit=<pageSize>&page=<page>".
        // The tab title is not encoded.
        String requestUrl = CommonHelpers.concatStringIntSuffix(CommonHelpers.concatStringIntSuffix(CommonHelpers.concatThree(builder
                .append("tasks/new_index.json").toString(), "?filter=", tabTitle), "&limit=", pageSize), "&page=", page);
        String[] requestParam = new String[1];
        Transaction transaction = new Transaction(1,
                "GET", requestUrl,
                Utility.getCookie(),
                requestType, requestParam, Cache.responseHandler, iCacheModifiedListener, tabTitle);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAdvancedTaskRequest(ICacheModifiedListener iCacheModifiedListener, int requestType,
                                               String tabTitle, int page, int pageSize) {
        // This has the same query as the project variant but no project segment, so it lists tasks
        // across projects.
        String requestUrl = CommonHelpers.concatStringIntSuffix(CommonHelpers.concatStringIntSuffix(CommonHelpers.concatThree(CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL,
                "tasks/new_index.json"), "?filter=", tabTitle), "&limit=", pageSize), "&page=", page);
        String[] requestParam = new String[1];

        Transaction transaction = new Transaction(1,
                "GET", requestUrl
                , Utility.getCookie(),
                requestType, requestParam, Cache.responseHandler, iCacheModifiedListener, tabTitle);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendWikiPostRequest(ICacheModifiedListener iCacheModifiedListener, Context context,
                                           int requestType, String identifier) {
        String requestUrl = Constants.JSON_GET_URL;
        StringBuilder builder;

        // Only types 314, 315 and 316 get a path. Any other type is sent to the bare base URL.
        switch (requestType) {
            case 314:
                builder = CommonHelpers.newBuilderFromString(requestUrl);
                CommonHelpers.appendThreeToBuilder(builder, "posts/", identifier, ".json?allowEmoji=true");
                requestUrl = builder.toString();
                break;
            case 315:
                // The current server uses the v2 wiki endpoint with emoji support. Others use the
                // older path without it.
                if (Utility.isCurrentSever(context)) {
                    builder = CommonHelpers.newBuilderFromString(requestUrl);
                    CommonHelpers.appendThreeToBuilder(builder, "v2/wikis/", identifier, ".json?allowEmoji=true");
                    requestUrl = builder.toString();
                } else {
                    builder = CommonHelpers.newBuilderFromString(requestUrl);
                    CommonHelpers.appendThreeToBuilder(builder, "wikis/", identifier, ".json");
                    requestUrl = builder.toString();
                }
                break;
            case 316:
                builder = CommonHelpers.newBuilderFromString(requestUrl);
                CommonHelpers.appendThreeToBuilder(builder, "site_pages/", identifier, ".json");
                requestUrl = builder.toString();
                break;
        }

        Transaction transaction = new Transaction(1,
                "GET", requestUrl
                , Utility.getCookie(), requestType, new String[1],
                Cache.responseHandler, iCacheModifiedListener,
                identifier, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    // When fetchNext is "0" and lastOffset is at least 20, returns lastOffset as text; otherwise "20".
    private static String offsetParam(int lastOffset, String fetchNext) {
        // lastOffset == 0 is already covered by the < 20 test, so any offset below 20 yields "20".
        if (fetchNext.equals("0")) {
            if (lastOffset == 0 || lastOffset < 20)
                return "20";
            else
                return CommonHelpers.concatStringInt("", lastOffset);
        } else
            return "20";
    }

    // For request types 110 and 112, appends the first two request params to the url as limit and offset.
    static void appendLimitOffsetQuery(MTransaction transaction) {
        // Only request types 110 and 112 get limit and offset appended. Other types pass through
        // unchanged.
        if (transaction.requestParam != null && transaction.requestParam.length > 0 && (transaction.requestType == 110 || transaction.requestType == 112)) {
            try {
                String query = String.format("limit=%s&offset=%s",
                        URLEncoder.encode(transaction.requestParam[0]),
                        URLEncoder.encode(transaction.requestParam[1], "UTF-8"));
                // The query starts with "?", so the URL must not already contain one.
                transaction.url += "?" + query;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public static void acceptCourseAnswer(ICacheModifiedListener iCacheModifiedListener, String questionId, String answerId) {
        String[] parameters = new String[1];
        // The answer id appears both in the path and as the sole parameter.
        parameters[0] = answerId;
        StringBuilder builder = new StringBuilder();
        CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL,
                "v2/learn/course_questions/", questionId, "/course_answers/");
        String url = CommonHelpers.appendTwoAndString(builder, answerId, "/accept_answer.json");
        final Transaction transaction = new Transaction(1,
                "PUT", url
                , Utility.getCookie(), 639, parameters,
                Cache.responseHandler, iCacheModifiedListener, questionId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void acceptRejectTeamJoinRequest(ICacheModifiedListener iCacheModifiedListener, boolean isAccept, EngageNotification pushNotification) {
        // The conversation id comes from the notification's extra map under "conversation_id".
        String conversationId = CommonHelpers.appendMapValue(pushNotification.extra, "conversation_id", CommonHelpers.newBuilderFromString(""));
        String[] requestParam = new String[5];
        // The first entry is "true" or "false" from the boolean. The fixed "N" in slot 3 and the
        // order of the others are read by position by the handler.
        requestParam[0] = isAccept + "";
        requestParam[1] = pushNotification.uniueUserID;
        requestParam[2] = pushNotification.id;
        requestParam[3] = "N";
        requestParam[4] = pushNotification.senderID;
        String requestUrl = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,
                "v2/conversations/", conversationId, "/join_request.json");

        Transaction transaction = new Transaction(1,
                "PUT", requestUrl, Utility.getCookie(),
                457, requestParam, Cache.responseHandler,
                iCacheModifiedListener, pushNotification, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }


    public static void addEditHashtag(ICacheModifiedListener iCacheModifiedListener, HashtagModel entity) {
        // The array is empty; the hashtag data is carried by the entity passed as extra.
        String[] requestParamStrings = new String[0];
        String url = CommonHelpers.appendTwoAndString(
                new StringBuilder(), Constants.JSON_GET_URL, "v2/hashtag/");
        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(),
                620,
                requestParamStrings, Cache.responseHandler, iCacheModifiedListener, entity, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addPriorityRequest(ICacheModifiedListener iCacheModifiedListener, String[] requestParam) {
        String url = CommonHelpers.appendTwoAndString(
                new StringBuilder(), Constants.JSON_GET_URL, "todos/create_section.json");
        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(),
                449,
                requestParam, Cache.responseHandler, iCacheModifiedListener, requestParam, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addToDo(ToDoItem newTodoItem, ICacheModifiedListener iCacheModifiedListener) {

        String parameter[] = new String[3];
        parameter[0] = Engage.sessionId;
        parameter[1] = newTodoItem.title;
        parameter[2] = "0";

        Transaction transaction = new Transaction(1,
                "POST",
                CommonHelpers.appendTwoAndString(new StringBuilder(),
                        Constants.JSON_GET_URL, "todos.json"),
                Utility.getCookie(),
                163, parameter, Cache.responseHandler, iCacheModifiedListener, newTodoItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
        // The item goes into the pending list as soon as the request is queued, before any
        // response. The index is computed from the list's size before the insert.
        ToDosCache.insertToPending(newTodoItem, ToDosCache.pendingToDos.size() - 1);
    }

    public static void answerCourseQuestion(@NotNull ICacheModifiedListener iCacheModifiedListener, @NotNull String answer,
                                            @Nullable String questionId, String courseId) {
        String[] requestParamStrings = new String[2];
        requestParamStrings[0] = questionId;
        requestParamStrings[1] = answer;

        StringBuilder builder = new StringBuilder();
        CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL,
                "v2/learn/courses/", courseId, "/course_questions/");
        String url = CommonHelpers.appendTwoAndString(builder, questionId, "/course_answers.json");
        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(),
                605,
                requestParamStrings, Cache.responseHandler, iCacheModifiedListener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void askCourseQuestion(@NotNull ICacheModifiedListener iCacheModifiedListener, @NotNull String question, @Nullable String courseId) {
        String[] requestParamStrings = new String[1];
        requestParamStrings[0] = question;
        String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,
                "v2/learn/courses/", courseId, "/course_questions.json");

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(),
                604,
                requestParamStrings, Cache.responseHandler, iCacheModifiedListener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void cancelWikiEditRequest(ICacheModifiedListener iCacheModifiedListener, String wikiId) {
        String[] requestParam = new String[1];
        requestParam[0] = Engage.sessionId;
        String requestUrl = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,
                "wikis/", wikiId, "/release_lock.json");
        Transaction transaction = new Transaction(1,
                "PUT", requestUrl, Utility.getCookie(),
                571, requestParam, Cache.responseHandler, iCacheModifiedListener, wikiId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void clearCustomStatus(ICacheModifiedListener iCacheModifiedListener) {
        String requestUrl = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL,
                "v2/custom_status");

        // No body params; the DELETE path alone identifies the action. It shares type 582 with
        // deleting a saved status.
        String[] rParams = new String[0];
        Transaction transaction = new Transaction(1,
                "DELETE", requestUrl,
                Utility.getCookie(), 582,
                rParams, Cache.responseHandler, iCacheModifiedListener, null, 1);
        // Local custom status is cleared right after queuing, without waiting for the DELETE to
        // succeed. A failed request leaves the UI showing no status while the server still has
        // one.
        TransactionQManager.getInstance().addRoRToQueue(transaction);
        Engage.myUser.customStatusModel = null;
        // The current user also appears in the colleagues cache, so both copies are cleared to
        // stay consistent. The colleague may be absent, hence the null check.
        EngageUser colleague = MAColleaguesCache.getColleague(Engage.felixId);
        if (colleague != null)
            colleague.customStatusModel = null;
        Engage.customStatusModel = null;
    }

    public static void colleaguesOlderMessagesRequest(String userId, int loadingRow,
                                                      String state, String filterString, ICacheModifiedListener fileAttAdapter, String uniqueId) {
        StringBuilder url = new StringBuilder();

        CommonHelpers.appendFourToBuilder(url,
                Constants.JSON_GET_URL, "feeds/wall.json?all_comments=N&wall_user_id=",
                userId, "&offset=");
        String requestUrl;
        requestUrl = url.append(loadingRow).toString();

        // uniqueId is appended verbatim, so it must already carry its own "&name=" prefix. A null
        // value throws here.
        if (!uniqueId.isEmpty())
            requestUrl = CommonHelpers.concatTwo(requestUrl, uniqueId);

        // updated_from is sent only on later pages. The first load (row 0) fetches from the top
        // without it.
        if (loadingRow != 0) {
            requestUrl = CommonHelpers.concatThree(requestUrl, "&updated_from=", state);
        }
        // The five entries are session id, starting row, page size 20, a fixed "2", and the filter
        // string. The handler reads them by position.
        String requestParam[] = new String[5];
        requestParam[0] = Engage.sessionId;
        requestParam[1] = CommonHelpers.concatStringInt("", loadingRow);
        requestParam[2] = "20";
        requestParam[3] = "2";
        requestParam[4] = filterString;

        Transaction transaction = new Transaction(
                1, "GET",
                requestUrl, Utility.getCookie(), 58,
                requestParam, Cache.responseHandler, fileAttAdapter, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void createDocumentPublicLinkRequest(ICacheModifiedListener iCacheModifiedListener, Context context, String fileId, boolean isFolder) {
        // With no network nothing is queued and the listener is never called back.
        if (Utility.isNetworkAvailable(context)) {
            String requestUrl;

            if (isFolder)
                requestUrl = CommonHelpers.appendThreeBuilderStrings(new StringBuilder()
                                .append(Constants.JSON_GET_URL), "v2/folders/",
                        fileId, "/make_public.json");
            else
                requestUrl = CommonHelpers.appendThreeBuilderStrings(new StringBuilder()
                                .append(Constants.JSON_GET_URL), "v2/files/",
                        fileId, "/make_public.json");

            Transaction transaction = new Transaction(1,
                    "POST", requestUrl,
                    Utility.getCookie(), 447, null, Cache.responseHandler, iCacheModifiedListener, fileId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void deleteAdvanceTask(String id, ICacheModifiedListener iCacheModifiedListener, AdvancedTask task) {

        // The delete-task URL constant already ends where the id begins.
        String requestUrl = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(),
                Constants.JSON_DELETE_TASK_URL, id,
                ".json");
        String[] requestParam = new String[1];
        Transaction transaction = new Transaction(1,
                "DELETE", requestUrl
                , Utility.getCookie(),
                105, requestParam, Cache.responseHandler, iCacheModifiedListener, task);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseAnswer(ICacheModifiedListener iCacheModifiedListener, String courseId, String answerId, String answer) {
        String[] parameters = new String[1];
        parameters[0] = answer;
        StringBuilder url = new StringBuilder();
        CommonHelpers.appendFourToBuilder(url, Constants.JSON_GET_URL,
                "v2/learn/courses/", courseId, "/course_questions/");
        String requestUrl = CommonHelpers.appendThreeBuilderStrings(url, answerId, "/course_answers/", answer);

        Transaction transaction = new Transaction(1,
                "DELETE", requestUrl
                , Utility.getCookie(), 634, parameters,
                Cache.responseHandler, iCacheModifiedListener, answerId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseQuestion(ICacheModifiedListener iCacheModifiedListener, String courseId, String questionId) {
        String[] parameters = new String[1];
        parameters[0] = questionId;
        StringBuilder url = new StringBuilder();
        CommonHelpers.appendFourToBuilder(url, Constants.JSON_GET_URL,
                "v2/learn/courses/", courseId, "/course_questions/");
        String requestUrl = CommonHelpers.appendTwoAndString(url, questionId, ".json");

        Transaction transaction = new Transaction(1,
                "DELETE", requestUrl,
                Utility.getCookie(), 644, parameters,
                Cache.responseHandler, iCacheModifiedListener, questionId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseReview(ICacheModifiedListener iCacheModifiedListener, String courseId, String reviewId) {
        String[] parameters = new String[1];
        parameters[0] = reviewId;
        StringBuilder url = new StringBuilder();
        CommonHelpers.appendFourToBuilder(url, Constants.JSON_GET_URL,
                "v2/learn/courses/", courseId, "/learn_ratings/");

        String requestUrl = CommonHelpers.appendTwoAndString(url, reviewId, ".json");

        Transaction transaction = new Transaction(1,
                "DELETE", requestUrl,
                Utility.getCookie(), 625, parameters,
                Cache.responseHandler, iCacheModifiedListener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCustomStatusList(ICacheModifiedListener iCacheModifiedListener, CustomStatusModel data, int index) {
        // Type 582 is shared with clearing the current status. The model passed as extra lets the
        // handler tell the two apart.
        String requestUrl = Constants.JSON_GET_URL + "v2/custom_status/" + data.getId() + ".json";
        String[] rParams = new String[0];
        Transaction transaction = new Transaction(1,
                "DELETE", requestUrl,
                Utility.getCookie(), 582,
                rParams, Cache.responseHandler, iCacheModifiedListener, data, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void deletePriorityRequest(ICacheModifiedListener iCacheModifiedListener, ToDoItem.Priority priority) {

        String requestUrl = CommonHelpers.appendTwoAndString(
                new StringBuilder().append(Constants.JSON_GET_URL).append("todos/"), priority.id,
                "/delete_section.json");

        Transaction transaction = new Transaction(1,
                "DELETE", requestUrl, Utility.getCookie(),
                448, null, Cache.responseHandler, iCacheModifiedListener, priority, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteTranscript(ICacheModifiedListener iCacheModifiedListener, String transcriptId) {
        String[] parameters = new String[1];
        parameters[0] = transcriptId;
        String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,
                "v2/learn/transcripts/", transcriptId, ".json");

        Transaction transaction = new Transaction(1,
                "DELETE", url,
                Utility.getCookie(), 664, parameters,
                Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    public static void downloadVCard(DownloadTransaction dTransaction, String otherUserId, MFile contact_mFile) {
        String requestLink = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,
                "/v2/users/", otherUserId, ".json?get_vcard=true");

        // The URL and content type are set on the file even when no download is queued, so later
        // reads of this MFile see the vCard link.
        contact_mFile.documentUrl = requestLink;
        // The explicit vCard type tells the download path how to treat the file.
        contact_mFile.contentType = "text/x-vcard";
        // A download is queued only when the status is neither 1 nor 0. Any other status, such as
        // a fresh or failed file, triggers a new fetch.
        if (contact_mFile.fileDownloadStatus != 1 && contact_mFile.fileDownloadStatus != 0) {
            contact_mFile.isSavedOnly = false;
            TransactionQManager.getInstance().addDownloadAttToQueue(dTransaction, contact_mFile);
        }
    }

    public static void editCourseAnswer(ICacheModifiedListener iCacheModifiedListener, String courseId, String answerId, String questionId, String answer) {
        String[] parameters = new String[1];
        parameters[0] = answer;
        StringBuilder url = new StringBuilder();
        CommonHelpers.appendFourToBuilder(url, Constants.JSON_GET_URL,
                "v2/learn/courses/", courseId, "/course_questions/");
        String requestUrl = CommonHelpers.appendFourBuilderStrings(url, answerId, "/course_answers/", questionId, ".json");

        Transaction transaction = new Transaction(1,
                "PUT", requestUrl,
                Utility.getCookie(), 633, parameters,
                Cache.responseHandler, iCacheModifiedListener, answerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void editCourseQuestion(ICacheModifiedListener iCacheModifiedListener, String questionId, String courseId, String question) {
        String[] parameters = new String[1];
        parameters[0] = question;
        StringBuilder url = new StringBuilder();
        CommonHelpers.appendFourToBuilder(url, Constants.JSON_GET_URL,
                "v2/learn/courses/", questionId, "/course_questions/");
        String requestUrl = CommonHelpers.appendTwoAndString(url, courseId, ".json");

        Transaction transaction = new Transaction(1,
                "PUT", requestUrl,
                Utility.getCookie(), 643, parameters,
                Cache.responseHandler, iCacheModifiedListener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void editTeamRequest(String team, ICacheModifiedListener iCacheModifiedListener, HashMap map,
                                       String name, String description, boolean private_team, boolean restrict_tab, int approveMode) {
        String requestUrl = CommonHelpers.appendFourBuilderStrings(new StringBuilder(),
                Constants.JSON_GET_URL, "conversations/", team, ".json");

        String parameters[] = new String[5];
        parameters[0] = name;
        parameters[1] = description;
        // The server codes are: "R" for a private team, "P" for public, "Y"/"N" for the tab
        // restriction, and "E" when approveMode is 0, "A" for any other value.
        parameters[2] = (private_team ? "R" : "P");
        parameters[3] = (restrict_tab ? "Y" : "N");
        parameters[4] = (approveMode == 0) ? "E" : "A";

        Transaction transaction = new Transaction(1,
                "PUT", requestUrl, Utility.getCookie(),
                30, parameters, Cache.responseHandler,
                iCacheModifiedListener, map, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void enrollUnerollSession(ICacheModifiedListener iCacheModifiedListener, String courseId, String sessionId, boolean value) {
        StringBuilder url = new StringBuilder();
        CommonHelpers.appendFourToBuilder(url, Constants.JSON_GET_URL,
                "v2/learn/courses/", courseId, "/course_sessions/");
        url.append(sessionId).append((value ? "/enroll_session.json" : "/unenroll_from_session.json"));
        String[] parameters = new String[2];
        parameters[0] = courseId;
        parameters[1] = sessionId;

        // Enroll and unenroll differ in HTTP method and request type as well as path. All three
        // must change together.
        Transaction transaction = new Transaction(1, value ?
                "POST" : "DELETE", url.toString(),
                Utility.getCookie(), value ? 671 :
                672, parameters,
                Cache.responseHandler, iCacheModifiedListener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void flagCourseAnswer(ICacheModifiedListener iCacheModifiedListener, String reason, String courseId, String answerId) {
        String[] parameters = new String[3];
        parameters[0] = courseId;
        // Leading and trailing spaces are removed from the reason. A null reason throws.
        parameters[1] = reason.trim();
        parameters[2] = answerId;
        String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,
                "v2/learn/course_answers/", answerId, "/flagged.json");


        Transaction transaction = new Transaction(1,
                "POST", url,
                Utility.getCookie(), 640,
                parameters, Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void flagCourseReview(ICacheModifiedListener iCacheModifiedListener, String reason, String courseId, String reviewId) {
        String[] parameters = new String[3];
        parameters[0] = courseId;
        // Leading and trailing spaces are removed from the reason. A null reason throws.
        parameters[1] = reason.trim();
        parameters[2] = reviewId;
        String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,
                "v2/learn/reviews/", reviewId, "/flagged.json");

        Transaction transaction = new Transaction(1,
                "POST", url,
                Utility.getCookie(), 630,
                parameters, Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The array has 4 entries when a report id is present and 2 otherwise. The handler can tell
     * which form was sent from its length.
     */
    public static void generateTranscript(ICacheModifiedListener iCacheModifiedListener, String criteriaId, String templateId, String reportId, String path) {
        String[] parameters;
        // A null or empty reportId both select the two-entry form, and path is then ignored.
        if (reportId != null && !reportId.isEmpty()) {
            parameters = new String[4];
            parameters[2] = reportId;
            parameters[3] = path;
        } else {
            parameters = new String[2];
        }
        parameters[0] = criteriaId;
        parameters[1] = templateId;
        String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL,
                "v2/learn/transcripts.json");

        Transaction transaction = new Transaction(1,
                "POST", url,
                Utility.getCookie(), 665,
                parameters, Cache.responseHandler, iCacheModifiedListener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAWSCredentials(ICacheModifiedListener iCacheModifiedListener) {
        // No request is made until the complete server URL is known.
        if (Engage.completeUrl != null) {
            StringBuilder url = new StringBuilder();
            url.append(Constants.JSON_GET_URL);
            url.append("aws_creds.json");
            // The token is appended without URL encoding.
            url.append("?_token=" + ConfigurationCache.translationCode);
            Transaction transaction = new Transaction(1,
                    "POST", url.toString(),
                    Utility.getCookie(), 645, new String[1],
                    Cache.responseHandler, iCacheModifiedListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getAckList(ICacheModifiedListener iCacheModifiedListener, String postId, String type, int offset) {
        String parameters[] = new String[2];
        parameters[0] = postId;
        parameters[1] = type;

        StringBuilder url = new StringBuilder();
        CommonHelpers.appendFourToBuilder(url,
                Constants.JSON_GET_URL, "posts/", postId, "/audience.json?type=");

        // The limit is fixed at 50. An offset of 0 leaves the offset parameter out entirely.
        String requestUrl = url.append(type)
                .append("&limit=").append(50).append((offset != 0 ? CommonHelpers.concatStringInt("&offset=", offset) : ""))
                .toString();

        Transaction transaction = new Transaction(1,
                "GET", requestUrl, Utility.getCookie(),
                type.equalsIgnoreCase("ack") ? 618 : 619, parameters, Cache.responseHandler,
                iCacheModifiedListener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAdvancedTaskRequest(String taskId, ICacheModifiedListener taskFetchListener) {
        String requestUrl = CommonHelpers.appendThreeBuilderStrings(
                new StringBuilder(), Constants.JSON_GET_TASK_URL, taskId, ".json");
        // The array is never filled. It only satisfies the constructor.
        String[] requestParam = new String[1]; // Dummy parameters
        Transaction transaction = new Transaction(
                1,
                "GET", requestUrl, Utility.getCookie(), 107,
                requestParam, Cache.responseHandler, taskFetchListener,
                null);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }


    public static void getAllCertificates(ICacheModifiedListener iCacheModifiedListener, String certificateId, Boolean onlyValidLearners, String profileId) {
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL);
        // A null profileId falls back to the current user's id.
        url.append("v2/learn/certificates.json?profile_id=").append((profileId == null ? Engage.felixId : profileId))
                .append(!onlyValidLearners ? CommonHelpers.concatTwo("&status=", certificateId) : "");
        String requestUrl = url.toString();

        Transaction transaction = new Transaction(1, "GET", requestUrl,
                Utility.getCookie(), 651,
                new String[1], Cache.responseHandler, iCacheModifiedListener, onlyValidLearners, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAllMySubmissionsList(ICacheModifiedListener iCacheModifiedListener, String tracker_id, int offset) {
        // No request is made until the complete server URL is known. Each call asks for up to 500
        // submissions starting at offset.
        if (Engage.completeUrl != null) {
            StringBuilder url = new StringBuilder();
            CommonHelpers.appendFourToBuilder(url,
                    Constants.JSON_GET_URL, "v2/tracker_views/", tracker_id,
                    "/get_submissions.json?limit=500&offset=");

            String requestUrl = url.append(offset)
                    .toString();
            Transaction transaction = new Transaction(1,
                    "GET", requestUrl, Utility.getCookie(),
                    648, new String[1], Cache.responseHandler,
                    iCacheModifiedListener, offset, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Pages are 200 rows. Row 0 is page 1. A loadingRow that is an exact multiple of 200 gets one
     * page added, and any remainder gets two. For example, 200 gives page 2 and 250 gives page 3.
     */
    public static void getAllNotes(ICacheModifiedListener iCacheModifiedListener, int loadingRow, String state) {

        String requestUrl = CommonHelpers.appendFourBuilderStrings(new StringBuilder(),
                Constants.JSON_GET_URL,
                "v2/notes.json?note_filter=All Notes", "&note_sort=", state);

        int page = 1;
        if (loadingRow != 0) {
            // Integer division truncates, so 199 / 200 is 0 and 450 / 200 is 2 before the
            // adjustments.
            page = loadingRow / 200 + 1;
            if (loadingRow % 200 != 0) {
                page += 1;
            }
        }
        requestUrl += "&page=" + page + "&limit=200";

        String[] requestParam = new String[5];
        requestParam[0] = Engage.sessionId;
        requestParam[1] = CommonHelpers.concatStringInt("", loadingRow);
        requestParam[2] = "20";
        requestParam[3] = "2";
        requestParam[4] = "Y";
        Transaction transaction = new Transaction(
                1, "GET",
                requestUrl, Utility.getCookie(),
                528,
                requestParam, Cache.responseHandler, iCacheModifiedListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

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

	public static void getLibraryItemsList(ICacheModifiedListener iCacheModifiedListener, String projectId, LibraryCategoryModel model, boolean isComplete) {
		// Nothing is queued until Engage.completeUrl is set. Before that the call does nothing and
		// calls no listener.
		if (Engage.completeUrl != null) {
			// A complete reload starts from offset 0. Otherwise the offset is the number of items
			// already held in the model, so the next batch of up to 200 follows on from what was
			// loaded.
			int page = isComplete ? 0 : model.getItemList().size();
			StringBuilder builder = new StringBuilder();
			String url = builder
					.append(Constants.JSON_GET_URL)
					.append("users/libraries/")
					.append(projectId)
					.append("/categories/")
					.append(model.getId())
					.append("/library_items/get_library_items.json?")
					.append("limit=").append(200)
					.append("&offset=").append(page)
					.toString();
			final HashMap<String, Object> map = new HashMap<>();
			// The model and the offset travel with the transaction so the response handler knows
			// which category to fill and whether to append or replace.
			map.put("model", model);
			map.put("page", page);
			Transaction transaction = new Transaction(1, "GET", url,
					Utility.getCookie(), 647, new String[1],
					Cache.responseHandler, iCacheModifiedListener, map,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getLibraryList(ICacheModifiedListener iCacheModifiedListener) {
		if (Engage.completeUrl != null) {
			String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "users/libraries/get_libraries.json");
			Transaction transaction = new Transaction(1, "GET", url,
					Utility.getCookie(), 646, new String[1],
					Cache.responseHandler, iCacheModifiedListener, null,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getMediaGalleryFilters(ICacheModifiedListener iCacheModifiedListener, String projectId) {
		Transaction transaction;
		String url;

		HashMap<String, Object> map = CommonHelpers.newHashMapPair("projectId", projectId);
		// The flag starts false on every request and travels with the projectId in the extra map.
		map.put("filterDataChanged", false);

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("v2/media_gallery/");

		// With no projectId the URL becomes v2/media_gallery/filters.json. A projectId adds one
		// path segment before the file name.
		if (projectId != null) {
			builder.append(CommonHelpers.concatTwo(projectId, "/"));
		}

		builder.append("filters.json");
		url = builder.toString();

		transaction = new Transaction(1, "GET", url,
				Utility.getCookie(), 650, new String[1],
				Cache.responseHandler, iCacheModifiedListener, map,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMediaGalleryItemRelatedActionsRequest(ICacheModifiedListener iCacheModifiedListener, Context context, MediaGalleryItem item) {
		// With no network the request is dropped silently and the listener hears nothing.
		if (Utility.isNetworkAvailable(context)) {
			String url = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("v2/files/"), item.id, "/user_actions.json");
			Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 381, null, Cache.responseHandler, iCacheModifiedListener, item, 1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getMediaGalleryItems(ICacheModifiedListener iCacheModifiedListener, String projectId, String filterQuery, int sortBy, int page, String dateBucket) {
		Transaction transaction;
		String url = CommonHelpers.appendStrInt(new StringBuilder().append(Constants.JSON_GET_URL).append("v2/media_gallery/media.json")
				.append("?page=").append(page), "&limit=", 200);

		// The request type separates the global gallery from a project's gallery. A non-null
		// dateBucket overrides both with 649, so the date-refined path wins whatever projectId is.
		int requestType = projectId == null ? 562 : 564;

		if (sortBy == 1) {
			url = CommonHelpers.concatTwo(url, "&sort_by=pinned");
		}

		if (projectId != null) {
			url = CommonHelpers.concatThree(url, "&conversation_id=", projectId);
		}

		// The bucket is sent as the refine parameter and also passed in the params array. That
		// array is null when there is no bucket.
		if (dateBucket != null) {
			url = CommonHelpers.concatThree(url, "&refine=", dateBucket);
			requestType = 649;
		}

		// filterQuery is appended after a bare "&", so it must already be in key=value form. Null
		// and empty are both skipped.
		if (filterQuery != null && !filterQuery.isEmpty()) {
			url = CommonHelpers.concatThree(url, "&", filterQuery);
		}

		// The page number is the extra object, which lets results be merged per page.
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, dateBucket != null ? new String[]{dateBucket} : null, Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyChatNotifications(ICacheModifiedListener iCacheModifiedListener, int page) {
		// The query string begins with "?&", and the page size is fixed at 50.
		String url = Constants.JSON_GET_URL + "chats/list.json?&page=" + page + "&limit=" + 50;
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 682, new String[1],
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyLearning(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/learn/my_learning.json");
		// my_learning.json is requested here with type 593. getRecommendedLearning requests the
		// same URL with 597, so only the type tells the two responses apart.
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 593, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyNotes(ICacheModifiedListener iCacheModifiedListener, int offset, String sort) {
		Transaction transaction;
		String url;
		int noteDisplayLimit = 200;

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("v2/notes.json?note_filter=Created By Me");

		builder.append("&note_sort=");
		builder.append(sort);

		url = builder.toString();

		// Pages are 1-based and sized by noteDisplayLimit. An offset of 0 gives page 1, and an
		// offset of 200 gives page 2. An offset that is not a multiple of 200 is bumped one page
		// further, so 250 gives page 3, because 250/200+1 = 2 and then the remainder adds 1.
		int page = offset != 0 ? ((offset / noteDisplayLimit) + 1) : 1;

		if ((offset % noteDisplayLimit) != 0) {
			page++;
		}

		url += "&page=" + page + "&limit=" + noteDisplayLimit;

		// The extra params for note listing hold the session id and the raw offset, followed by
		// three fixed values.
		String[] params = new String[5];
		params[0] = Engage.sessionId;
		params[1] = offset + "";
		params[2] = "20";
		params[3] = "2";
		params[4] = "Y";

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 529, params, Cache.responseHandler, iCacheModifiedListener, page,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyStaffLearning(ICacheModifiedListener iCacheModifiedListener, int page) {
		String url = Constants.JSON_GET_URL + "v2/learn/staff_learning.json?limit=50&page=" + page;
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 684, new String[1],
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyTranscripts(ICacheModifiedListener iCacheModifiedListener, int page) {
		String url = Constants.JSON_GET_URL + "v2/learn/transcripts.json?user_id=" + Engage.felixId + "&page=" + page + "&per_page=50";
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 662, new String[1],
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getNavigateTopOrgChart(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/users/top_org_chart.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 686, new String[0],
				Cache.responseHandler, iCacheModifiedListener, "0", 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getNoteDetail(@Nullable ICacheModifiedListener iCacheModifiedListener, @NotNull String id, boolean isForResponse) {
		String url;
		Transaction transaction;

		if (Engage.completeUrl != null) {
			url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/notes/").append(id).append(".json").toString();
			// isForResponse comes back to the handler as the extra object.
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), 532, new String[1], Cache.responseHandler, iCacheModifiedListener, isForResponse,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getNoteShareUser(ICacheModifiedListener iCacheModifiedListener, @NotNull String noteId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/notes/", noteId, "/collaborators.json");
		Transaction transaction;
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 549, new String[0],
				Cache.responseHandler, iCacheModifiedListener, noteId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOCGroupInviteColleagueRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, Project ocGroupData) {
		if (Constants.JSON_GET_URL != null) {
			Transaction transaction;
			String url = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("conversations/"), ocGroupData.id, "/settings.json");
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), 272, new String[0], Utility.getresponseHandler(), iCacheModifiedListener, ocGroupData,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getOfficeLocation(ICacheModifiedListener iCacheModifiedListener, int page, String searchString) {

		// A null searchString adds nothing to the URL, but it is still placed in the params array
		// as a single null element. A non-null searchString is appended after "&" as it stands, so
		// it must already be a query fragment.
		String url = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_list.json?" + "limit=" + Constants.LOCATION_LIMIT_SIZE + "&page=" + page
				+ (searchString != null ? CommonHelpers.concatTwo("&", searchString) : "");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 459, new String[]{searchString},
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOfficeLocationDetails(ICacheModifiedListener iCacheModifiedListener, String locationId) {
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/office_locations/get_office_location_details?id=", locationId);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 460, null, Cache.responseHandler,
				iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOfficeLocationDetailsWithSection(ICacheModifiedListener iCacheModifiedListener, String locationId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/office_locations/get_office_location_details?id=", locationId, "&showSections=true");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 501, null, Cache.responseHandler,
				iCacheModifiedListener, null, 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOfficeLocationLite(ICacheModifiedListener iCacheModifiedListener, int page) {
		String url = CommonHelpers.appendIntStrInt(new StringBuilder().append(Constants.JSON_GET_URL).append("v2/office_locations/get_list_with_search.json?").append("limit="), Constants.LOCATION_LITE_LIMIT_SIZE, "&page=", page);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 469, null, Cache.responseHandler,
				iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOtherLearning(ICacheModifiedListener iCacheModifiedListener, String messageId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/learn/my_learning/profile_courses.json?profile_id=", messageId, "&loc=P");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 598, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPendingToDoListOther(ICacheModifiedListener iCacheModifiedListener, String userId) {
		// The query string is built from separate pieces, so the share_user_id follows directly
		// after pending.json.
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "todos/pending.json", "?share_user_id=", userId);
		String[] params = new String[1];
		params[0] = Engage.sessionId;
		Transaction transaction;
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 453, params, Cache.responseHandler, iCacheModifiedListener, null,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPendingTodoList(boolean isFromSession, ICacheModifiedListener iCacheModifiedListener) {
		String url;
		Transaction transaction;

		String[] params = new String[1];
		params[0] = Engage.sessionId;

		// The force-refresh flag is added only when the call comes from session handling.
		// Otherwise the plain pending list is asked for.
		url = Constants.JSON_GET_URL + "todos/pending.json" + (isFromSession ? "?is_force_refresh=true" : "");

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 162, params, Cache.responseHandler, iCacheModifiedListener, null,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPinnedActiveConvRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, IHttpTransactionListener iHttpTransactionListener, boolean isForPinning) {
		if (Constants.JSON_GET_URL != null) {
			Transaction inboxTrans;
			String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "chats/consolidate_list.json");
			inboxTrans = new Transaction(1, "GET", url, Utility.getCookie(), 691, null, iHttpTransactionListener, iCacheModifiedListener,
					isForPinning, 1);
			TransactionQManager.getInstance().addRoRToQueue(inboxTrans);
			// This is set only after the transaction is queued, and only when JSON_GET_URL is
			// non-null. The response is delivered to the passed IHttpTransactionListener instead
			// of Cache.responseHandler.
			Cache.inboxRequestResponse = 1;
		}
	}

	public static void getPinnedNotes(ICacheModifiedListener iCacheModifiedListener, int offset, String sort) {
		int page;
		Transaction transaction;
		String url;
		int noteDisplayLimit = 200;

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("v2/notes.json?note_filter=Pinned By Me");

		builder.append("&note_sort=");
		builder.append(sort);

		url = builder.toString();

		page = offset != 0 ? ((offset / noteDisplayLimit) + 1) : 1;

		// Same paging rule as getMyNotes. An offset of 400 gives page 3, and 450 gives page 4,
		// since a partial page pushes the request past the page that holds the offset.
		if ((offset % noteDisplayLimit) != 0) {
			page++;
		}

		url += "&page=" + page + "&limit=" + noteDisplayLimit;

		String[] params = new String[5];
		params[0] = Engage.sessionId;
		params[1] = offset + "";
		params[2] = "20";
		params[3] = "2";
		params[4] = "Y";

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 530, params, Cache.responseHandler, iCacheModifiedListener, page,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPinnedTracker(@NotNull ICacheModifiedListener iCacheModifiedListener, int pageNumber) {
		String sortOrder;
		String sortBy;

		// A trackerFilter of 0 sorts ascending by name. Any other value sorts descending by last
		// activity.
		if (ConfigurationCache.trackerFilter == 0) {
			sortOrder = "A";
			sortBy = "name";
		} else {
			sortOrder = "D";
			sortBy = "last_activity";
		}

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		// The URL ends in "?" and the next append starts with "&", so the query string begins with
		// "?&". The order parameter still follows after that.
		builder.append("v2/trackers.json?");
		builder
				.append("&order=")
				.append(sortOrder)
				.append("&order_by=")
				.append(sortBy)
				.append("&filter=pinned&status=active&page=");

		String url = builder
				.append(pageNumber)
				.append("&limit=").append(200)
				.toString();
		Transaction regulartrans = new Transaction(1, "GET", url, Utility.getCookie(), 576, new String[0],
				Cache.responseHandler, iCacheModifiedListener, pageNumber, 1);
		TransactionQManager.getInstance().addRoRToQueue(regulartrans);
	}

	public static void getPodCastMetaData(String postId) {
		Transaction transaction = new Transaction(1, "GET",
				CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "posts/", postId, "/get_post_voice_data.json"),
				Utility.getCookie(), 495, new String[0], Cache.responseHandler, (ICacheModifiedListener) BaseActivity.getBaseInstance().get(), "POSTCATEGORY",
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPostCategories(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "posts/get_post_categories.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 658, new String[1],
				Cache.responseHandler, iCacheModifiedListener, null, 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPostReviewHistory(ICacheModifiedListener iCacheModifiedListener, String postId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "posts/", postId, "/review_history.json");
		Transaction transaction;
		String[] params = new String[0];

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 679, params, Cache.responseHandler, iCacheModifiedListener, postId,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPostReviewSettingsRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, int isForPause, String postId, String projectId) {
		String url;
		Transaction transaction;

		StringBuilder builder = new StringBuilder();
		builder
				.append(Constants.JSON_GET_URL)
				.append("/posts/")
				.append(postId)
				.append("/get_review_settings.json?feed_id=")
				.append(projectId);

		url = builder.toString();

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 681, new String[1], Cache.responseHandler, iCacheModifiedListener, postId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getProjectPostsOrWikis(ICacheModifiedListener iCacheModifiedListener, String projectId, Context activity, int requestType, int page, int limit) {
		Transaction transaction;
		String url = "";
		// Each request type shares its URL with one partner type: 175/181 project wikis, 176/182
		// project posts, 177/180 all wikis, 178/179 all posts. Any other type leaves the URL empty
		// but still queues the transaction.
		switch (requestType) {
			case 175:
			case 181:
				StringBuilder builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("wikis.json?conversation_id=");
				url = builder.append(projectId).append("&page=").append(page).append("&limit=").append(limit).toString();
				break;

			case 176:
			case 182:
				builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("posts.json?all_post=T&conversation_id=");
				url = builder.append(projectId).append("&page=").append(page).append("&limit=").append(limit).append("&allowEmoji=true").toString();
				break;

			case 177:
			case 180:
				builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("wikis.json");
				url = builder.append("?page=").append(page).append("&limit=").append(limit).toString();
				break;

			case 178:
			case 179:
				builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("posts.json");
				builder.append("?all_post=T");
				url = builder.append("&page=").append(page).append("&limit=").append(limit).append("&allowEmoji=true").toString();
				break;

			default:
				break;
		}

		// projectId and page are passed in both params and the extra object so the handler can
		// tell pages and projects apart.
		String[] params = new String[3];
		params[0] = Engage.sessionId;
		params[1] = projectId;
		params[2] = page + "";

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, params, Cache.responseHandler, iCacheModifiedListener, projectId, 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getQuizPlayer(ICacheModifiedListener iCacheModifiedListener, String contentId, int pageCount, Context activity, String type, boolean isAudience) {
		// With no network nothing is queued and the listener gets no callback.
		if (Utility.isNetworkAvailable(activity)) {
			Transaction transaction;
			String url;

			StringBuffer stringBuf = new StringBuffer();
			stringBuf.append(Constants.JSON_GET_URL);

			// Only "QZ", in any case, selects the quiz path. Every other type is treated as a
			// survey, and a null type throws.
			if (type.equalsIgnoreCase("QZ")) {
				stringBuf.append("v2/quiz/");
			} else {
				stringBuf.append("v2/survey/");
			}

			stringBuf.append(contentId);

			if (isAudience) {
				stringBuf.append("/audience.json?limit=20&page="); // Default page limit is 20.
			} else {
				stringBuf.append("/players.json?limit=20&page="); // Default page limit is 20.
			}

			stringBuf.append(pageCount + "");
			url = stringBuf.toString();

			transaction = new Transaction(1, "GET", url, Utility.getCookie(), 394, null, Cache.responseHandler, iCacheModifiedListener, null,
					1);

			// The page count is carried in extraInfo because the extra object is null for this
			// request.
			transaction.extraInfo = pageCount;

			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getRecentDirectMessagesRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, String[] params) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "feeds/direct_messages/check_append_msg.json");
		Transaction transaction;
		// This is a POST whose params array is used both as the request parameters and as the
		// extra object handed back with the response.
		transaction = new Transaction(1, "POST", url, Utility.getCookie(), 422, params, Cache.responseHandler, iCacheModifiedListener, params,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getRecentStatusList(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/custom_status.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 580, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getRecommendedLearning(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/learn/my_learning.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 597, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getReviewVoteList(ICacheModifiedListener iCacheModifiedListener, String reviewId, int votingType, int postId) {
		String url;
		Transaction transaction;

		String[] params = new String[1];
		params[0] = reviewId;

		StringBuilder builder = new StringBuilder();
		builder
				.append(Constants.JSON_GET_URL)
				.append("v2/learn/reviews/")
				.append(reviewId)
				.append("/votings.json?vote=")
				.append(votingType);

		url = builder.toString();
		// A votingType of 1 maps to request type 631, and every other value maps to 632. The raw
		// votingType is still sent in the URL.
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), votingType == 1 ? 631 : 632, params, Cache.responseHandler,
				iCacheModifiedListener, postId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getSearchTaskList(ICacheModifiedListener iCacheModifiedListener, String searchText, String projectID, boolean isProjectTask) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "tasks/new_index.json?query=", searchText, "&global_like_search=Y");

		// A project task search replaces the global URL with one scoped under
		// projects/{projectID}. It keeps the same query and like-search flag.
		if (isProjectTask) {
			StringBuilder builder = new StringBuilder();
			url = builder.append(Constants.JSON_GET_URL).append("projects/").append(projectID).append("/tasks/new_index.json?query=").append(searchText).append("&global_like_search=Y").toString();
		}

		// The search text goes with the request so the handler can match the response to the query
		// that produced it.
		HashMap<String, Object> params = CommonHelpers.newHashMapPair("searchString", searchText);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 326, new String[1],
				Cache.responseHandler, iCacheModifiedListener, params, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getSessionOfficeLocations(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "office_locations.json?lite=true");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 670, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

    public static void getSharedNotes(ICacheModifiedListener listener, int offset, String sortBy) {
        String url = Constants.JSON_GET_URL + "v2/notes.json?note_filter=Shared With Me"
                + "&note_sort=" + sortBy;

        // Page number derived from the number of notes already loaded
        int page = 1;
        if (offset != 0) {
            // Pages are 200 items long and the page sent is the one after those already loaded:
            // offset 200 gives page 2, offset 250 gives 1 + 1 + 1 = 3. An offset of 0 keeps page
            // 1.
            page = 1 + offset / 200;
            if (offset % 200 != 0) page++;
        }

        // The limit of 200 must match the divisor used for the page above, or pages will overlap
        // or skip notes.
        url = url + "&page=" +page + "&limit=" + 200;

        // Offset and the literal 20 travel in requestParam separately from the URL's page and
        // limit, so changing the URL paging does not change these values.
        String[] requestParam = {Engage.sessionId, String.valueOf(offset), String.valueOf(20), "2", String.valueOf('Y')};

        // The computed page is passed as the transaction's extra object so the response side can
        // tell which page came back.
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 531, requestParam,
                Cache.responseHandler, listener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getSubWikisById(ICacheModifiedListener listener, String wikiURL, Context context, int searchPageCount, int offset) {
        // wikiURL is placed in the query unencoded and is also stored as extraInfo, so the
        // response can be matched to the parent it was requested for.
        String url = Constants.JSON_GET_URL + "v2/wikis/get_children_wikis.json?hierarchy=lru&parent_id=" + wikiURL + "&mode=all";
        String[] requestParam = {String.valueOf(searchPageCount)};
        // Without network nothing is queued and the listener is never called.
        if(Utility.isNetworkAvailable(context)) {
            Transaction transaction = new Transaction(1,
                    "GET", url, Utility.getCookie(), 384, requestParam,
                    Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiURL;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }


    public static void getTeamLearning(ICacheModifiedListener listener, String teamId) {
        String[] requestParam = {};
        String url = Constants.JSON_GET_URL + "v2/learn/teams/" + teamId+"/courses.json";
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 599, requestParam,
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTeamTracker(@NotNull ICacheModifiedListener listener, int offset, String trackerId, int trackerSortBy) {
        // Any non-zero sort value switches to newest-activity-first; only 0 gives ascending by
        // name.
        String order = "A";
        String orderBy = "name";
        if(trackerSortBy != 0) {
            order = "D";
            orderBy = "last_activity";
        }

        // offset is sent directly as the page number here, not converted from an item count, and
        // the same value is passed as the transaction's extra object.
        String url = Constants.JSON_GET_URL + "v2/trackers.json?" + "&order=" + order + "&order_by=" + orderBy + "&status=active&page=" + offset + "&limit=" + 200 + "&conversation_id=" + trackerId;
        String[] requestParam = {};
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 577, requestParam,
                Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTempMediaGalleryItems(ICacheModifiedListener listener,
                                                String id, String appliedFilter,
                                                String mlink,
                                                int sortType, int pageCount) {
        String urlWithoutEncoding  = Constants.JSON_GET_URL + "v2/media_gallery/media.json"
                + "?page=" + pageCount
                + "&limit=" + 200;

        if(sortType == 1)
            urlWithoutEncoding  = urlWithoutEncoding  + "&sort_by=pinned";

        if (id != null)
            urlWithoutEncoding  = urlWithoutEncoding  + "&conversation_id=" + id;

        // appliedFilter is appended as a raw query fragment, so it must already be in key=value
        // form, possibly several joined by '&'.
        if (appliedFilter != null && !appliedFilter.isEmpty())
            urlWithoutEncoding  = urlWithoutEncoding  + "&" + appliedFilter;

        if (mlink != null && !mlink.isEmpty())
            urlWithoutEncoding = urlWithoutEncoding + "&mlink=" + mlink;

        // A null request-parameter array is passed here, unlike most builders, which pass an empty
        // array.
        Transaction transaction = new Transaction(1,
                "GET", urlWithoutEncoding , Utility.getCookie(), 565, null,
                Cache.responseHandler, listener, pageCount, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getToDoShareUserRequest(ICacheModifiedListener listener) {
        Transaction transaction;
        // The flag is set before the request is queued, so it reads true even if the request later
        // fails.
        ToDosCache.isShareUserReqSend = true;
        String[] requestParam = {};
        String url = Constants.JSON_GET_URL + "todos/get_shared_to.json";
        transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 452, requestParam,
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTrackerDetails(ICacheModifiedListener listener, String trackerId) {
        String url = Constants.JSON_GET_URL + "v2/trackers/"+trackerId+".json";

        String[] requestParam = {};
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 578, requestParam,
                Cache.responseHandler, listener, trackerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTranscriptTemplates(ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "v2/learn/transcript_templates.json"+"?user_id="+Engage.felixId;

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 663, new String[1],
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUnreadDirectMessageRequest(ICacheModifiedListener listener) {
        String urlWithoutEncoding;
        Transaction transaction;

        // The unread list size drives paging: when empty, the request is the first page with no
        // offset or updated_from.
        final int size = FeedsCache.unreadDirectMessagesList.size();
        urlWithoutEncoding = Constants.JSON_GET_URL + "feeds/direct_messages.json"+"?"+"all_comments="+"N";

        if (size != 0)
        {
            // updated_from is added only with two or more cached items and uses the last item's
            // updatedAt; with exactly one item only the offset is sent.
            if (size != 0 && size > 1)
            {
                urlWithoutEncoding = urlWithoutEncoding + "&updated_from=" + FeedsCache.unreadDirectMessagesList.get(size-1).updatedAt;
            }
            urlWithoutEncoding = urlWithoutEncoding + "&offset=" + size;

        }
        urlWithoutEncoding = urlWithoutEncoding + "&filter=" + "U";
        // size is repeated in requestParam so it matches the offset sent in the URL.
        String[] requestParam = {Engage.sessionId, String.valueOf(size), String.valueOf(20), "2", String.valueOf('Y')};
        transaction = new Transaction(1,
                "GET", urlWithoutEncoding, Utility.getCookie(), 301, requestParam,
                Cache.responseHandler,
                listener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUserNotificationSettingRequest(ICacheModifiedListener listener, String[] requestParam) {
        String url = Constants.JSON_GET_URL + "v2/users/notifications/get_settings.json";

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 417, requestParam,
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUserOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        int requestId;
        String url = Constants.JSON_GET_URL + "v2/users/"+userId+"/get_reportees.json"+"?limit="+50+"&offset="+offset;
        url = url+"&send_siblings=true&siblings_limit="+50+"&siblings_offset=0";

        // The first page and later pages use different request ids, 685 and 690, so the handler
        // can decide whether to replace or append results; the siblings window always starts at 0
        // here.
        if(offset == 0) {
            requestId = 685;
        }
        else {
            requestId = 690;
        }

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), requestId, new String[0],
                Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUserSiblingOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        int requestId;
        String url = Constants.JSON_GET_URL + "v2/users/"+userId+"/get_reportees.json";
        // Offset 0 pages the reportees themselves (id 692); any other offset pages only the
        // siblings (id 693), using offset as siblings_offset.
        if(offset == 0) {
            requestId = 692;
            url = url+"?limit="+50;
            url = url+"&offset="+offset;
        } else {
            url = url+"?send_siblings=true&siblings_limit="+50;
            url = url+"&siblings_offset="+offset;
            requestId = 693;
        }


        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), requestId, new String[0],
                Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getVaultData(ICacheModifiedListener listener, @NotNull String projectId, int pageNo) {
        // Ten vault items per page; pageNo is also returned as the transaction's extra object.
        String url = Constants.JSON_GET_URL + "v2/vaults.json?fid=" + projectId + "&page=" + pageNo + "&limit=" + 10;
        String[] requestParams = {projectId};
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 674, requestParams,
                Cache.responseHandler, listener, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getWikisById(ICacheModifiedListener listener, String wikiId, String projectId,
                                    Context context, int offset,
                                    int searchPageCount, boolean moveMenuWiki) {
        int wikisLimit = Constants.WIKIS_LIMIT;
        String url;
        // The recent-wikis mode is fetched without limit or offset, so it is not paged.
        if(wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?&hierarchy=lru&mode=" + wikiId;
        } else {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&limit=" + wikisLimit + "&hierarchy=lru&offset=" + offset;
        }

        int requestId = 384;
        // Network is checked before the branches below, so when offline no URL variant is queued
        // at all.
        if(Utility.isNetworkAvailable(context)) {
            // Moving a wiki takes precedence over the project and all-wikis branches; in that case
            // wikiId is sent as project_id and request id stays 384.
            if(moveMenuWiki) {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=all&project_id=" + wikiId;
                url = url + "&hierarchy=lru&limit=" + Constants.WIKIS_LIMIT + "&offset=" + offset ;
            } else if(projectId != null && !projectId.isEmpty()) {
                // Project-scoped requests use id 389 so the handler can tell them from plain wiki
                // lists.
                requestId = 389;

                if (wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID))
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId;
                else
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId
                            + "&limit=" + Constants.WIKIS_LIMIT
                            + "&offset=" + offset;
            } else if(wikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
                url = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?"+"limit="+Constants.WIKIS_LIMIT+"&offset="+offset;
            }
            // projectId may be null or empty here and is still placed in requestParam; extraInfo
            // carries wikiId for matching the response.
            String[] requestParam = {String.valueOf(offset), projectId};
            Transaction transaction = new Transaction(1,
                    "GET", url, Utility.getCookie(), requestId, requestParam,
                    Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Same URL selection as getWikisById, except the caller chooses the request id; that id is
     * overridden to 389 whenever a non-empty projectId is given and moveMenuWiki is false.
     */
    public static void getWikisByIdType(ICacheModifiedListener listener, String wikiId, String projectId,
                                        Context context, int requestId, int offset,
                                        int searchPageCount, boolean moveMenuWiki) {
        int wikisLimit = Constants.WIKIS_LIMIT;
        String url;
        if(wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?&hierarchy=lru&mode=" + wikiId;
        } else {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&limit=" + wikisLimit + "&hierarchy=lru&offset=" + offset;
        }
        if(Utility.isNetworkAvailable(context)) {
            if(moveMenuWiki) {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=all&project_id=" + wikiId;
                url = url + "&hierarchy=lru&limit=" + Constants.WIKIS_LIMIT + "&offset=" + offset ;
            } else if(projectId != null && !projectId.isEmpty()) {
                requestId = 389;
                if (wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID))
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId;
                else {
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId
                            + "&limit=" + Constants.WIKIS_LIMIT
                            + "&offset=" + offset;
                }
            } else {
                if(wikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
                    url = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?"+"limit="+Constants.WIKIS_LIMIT+"&offset="+offset;
                }
            }


            String[] requestParam = {String.valueOf(offset), projectId};
            Transaction transaction = new Transaction(1,
                    "GET", url, Utility.getCookie(), requestId, requestParam,
                    Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void giveRatingCourse(@NotNull ICacheModifiedListener listener, @NotNull String rating, @Nullable String comment, String courseId, boolean isToshow) {
        // In the order request 606 reads them: rating, comment, anonymous_review (not showing the
        // name). comment may be null and is passed through unchanged; only rating is run through
        // encodeTags.
        String[] requestParams = {Utility.encodeTags(rating), comment, String.valueOf(!isToshow)};
        String url = Constants.JSON_GET_URL + "v2/learn/courses/"+courseId+"/learn_ratings.json";
        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 606, requestParams,
                Cache.responseHandler, listener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void inviteGuestUsers(ICacheModifiedListener listener, String members, String id, int type, String message) {
        String[] requestParams = {"", "", members, message};
        // Types other than 1, 2 or 3 keep an empty URL and blank leading parameters, yet the
        // request is still queued.
        String url = "";
        if (type == 2)
        {
            requestParams = new String[]{"group", "", members, message};
            url = Constants.JSON_GET_URL+"groups"+"/"+id+"/"+"members"+"/"+"manage.json?send_member_list=" + false;
        }
        else if(type == 1)
        {
            requestParams = new String[]{"project", "", members, message};
            url = Constants.JSON_GET_URL+"projects"+"/"+id+"/"+"members"+"/"+"manage.json?send_member_list=" + false;
        }
        else if(type == 3)
        {
            requestParams = new String[]{"department", "", members, message};
            url = Constants.JSON_GET_URL+"departments"+"/"+id+"/"+"members"+"/"+"manage.json?send_member_list=" + false;
        }

        // The extra object carries an empty colleague list and the target id under "project_id"
        // for every type, including groups and departments.
        HashMap<String, Object> selectedItems = new HashMap<>();
        ArrayList<String> items = new ArrayList<>();
        selectedItems.put("selectedColleagueList", items);
        selectedItems.put("project_id", id);

        Transaction transaction = new Transaction(1,
                "PUT", url, Utility.getCookie(), 456, requestParams,
                Cache.responseHandler, listener, selectedItems, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void makePostArchiveUnarchiveRequest(ICacheModifiedListener listener, String id, boolean isPostArchived) {
        String url = Constants.JSON_GET_URL+"posts"+"/"+id;
        String[] requestParam = {};
        // The flag describes the current state: an archived post is sent to unarchive (id 656),
        // otherwise to archive (id 655).
        url += isPostArchived ? "/unarchive.json" : "/archive.json";

        int requestId = isPostArchived ? 656 : 655;

        Transaction transaction = new Transaction(1, "PUT", url,
                Utility.getCookie(), requestId, requestParam, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void markAsCompleteTodo(ToDoItem toDoItem, ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "todos/"+ toDoItem.id+ "/mark_completed.json";
        String[] requestParam = {Engage.sessionId};

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 164, requestParam,
                Cache.responseHandler, listener, toDoItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void markDMAsUnread(String id,  ICacheModifiedListener listener, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            final String url = Constants.JSON_GET_URL + "feeds/direct_messages/mark_as_unread.json" + "?" + "feed_id=" + id + "&" + "mark_as=" + "Unread";
            Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 472, null, Cache.responseHandler, listener, id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void pinUnpinChatConversation(ICacheModifiedListener listener, String convId) {
        String[] requestParam = new String[]{convId};
        String url = Constants.JSON_GET_URL+"v2/chats/pin_unpin_chat.json";

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 689, requestParam,
                Cache.responseHandler, listener, convId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinCourse(ICacheModifiedListener listener, LearnModel object) {
        String pinUnpinCourseMethod = "v2/learn/my_learning/pin_unpin_course.json";
        String url = Constants.JSON_GET_URL + pinUnpinCourseMethod;
        String[] requestParam = {object.getId()};

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 602, requestParam,
                Cache.responseHandler, listener, object, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinNote(@Nullable ICacheModifiedListener listener, boolean isNotePinned, @NotNull String noteId) {
        // Requests are skipped when completeUrl is null; the listener is not notified.
        if (Engage.completeUrl == null) {
            return;
        }

        final String url;
        final String requestMethod;
        final int requestId;
        // Pinning uses POST to pin.json with id 533, and unpinning uses DELETE to unpin.json with
        // id 534, so method and id must change together.
        if (isNotePinned) {
            url = Constants.JSON_GET_URL+ "v2/notes/" + noteId + "/pin.json";
            requestId = 533;
            requestMethod = "POST";
        } else {
            url = Constants.JSON_GET_URL+ "v2/notes/" + noteId + "/unpin.json";
            requestId = 534;
            requestMethod = "DELETE";
        }

        Transaction transaction = new Transaction(1,
                requestMethod, url, Utility.getCookie(), requestId, new String[1],
                Cache.responseHandler, listener, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinTracker(@Nullable ICacheModifiedListener listener, boolean isTrackerPinned, @NotNull String trackerId) {
        if (Engage.completeUrl == null) {
            return;
        }

        final String url;
        // Trackers use PUT for both directions and share request id 579; only the path differs.
        if (isTrackerPinned) {
            url = Constants.JSON_GET_URL+ "v2/trackers/" + trackerId + "/pin.json";
        } else {
            url = Constants.JSON_GET_URL+ "v2/trackers/" + trackerId + "/unpin.json";
        }

        Transaction transaction = new Transaction(1,
                "PUT", url, Utility.getCookie(), 579, new String[1],
                Cache.responseHandler, listener, trackerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void refreshColleaguesRequest(ICacheModifiedListener listener) {
        String[] requestParam = {Engage.sessionId};
        String url = Constants.JSON_GET_URL+"users/following.json";

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 54, requestParam,
                Cache.responseHandler, listener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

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

	public static void sendColleaguesPresenceRequest(ICacheModifiedListener iCacheModifiedListenerObj, IHttpTransactionListener iHttpTransactionListener) {
		
		String url = Constants.JSON_GET_URL;
		// App type 6 uses the dedicated online-colleagues endpoint. All other types filter the
		// following list to online users.
		if(EngageApp.getAppType() == 6)
			url += "users/colleagues/online_colleagues.json";
		else
			url += "users/following.json?filter=online";
		
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), 51, new String[0], iHttpTransactionListener, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendColleaguesRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context) {
		String[] requestParam = { Engage.sessionId };

		String url = Constants.JSON_GET_URL + "users/following.json";
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), 14, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
		// Marks the colleagues request as in flight; this flag is set right after queuing.
		Cache.colleaguesRequestResponse = 1;

	}

	public static void sendCompanyInfoRequest(String param, String convId, ICacheModifiedListener iCacheModifiedListenerObj, CompanyInfoModel parent, boolean isInternetAvailable, boolean isSubPageRequest) {
		String url = null;
		int requestId = -1;
		if (convId == null) {

			// "-1" and "-2" both request the intranet root instead of a site page.
			if (!param.trim().equals("-1") && !param.trim().equals("-2")) {
				url = Constants.JSON_GET_URL + "site_pages/";
				StringBuilder sb;
				// A param such as "abc?x=1" becomes "site_pages/abc.json?x=1". If split gives
				// anything other than two parts, the part after the first '?' is dropped.
				if(param.contains("?")) {
					String[] parts = param.split("\\?");
					if(parts.length == 2) {
						url = url + parts[0] + ".json";
						sb = new StringBuilder(url);
						sb.append("?");
						sb.append(parts[1]);
						url = sb.toString();
					}else {
						url = url + parts[0] + ".json";
					}
				}else {
					url = url + param +".json";
				}
				requestId = 327;
				if(parent != null) {
					String lang = parent.lang;
					// The language is joined with '?' even when the param already carried a query,
					// so "abc?x=1" ends up as "...abc.json?x=1?lang=en".
					if(lang != null && !lang.isEmpty()) {
						url = url + "?lang="+parent.lang;
					}
				}
			} else {
				url = Constants.JSON_GET_URL + "intranet.json";
				requestId = 330;
			}
		} else {
			url = Constants.JSON_GET_URL + "site_pages.json?conversation_id=" + convId;
			if(parent != null) {
				String lang = parent.lang;
				if(lang != null && !lang.isEmpty()) {
					url = url + "&lang="+parent.lang;
				}
			}
			requestId = 328;
		}
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), requestId, new String[0], Cache.responseHandler, iCacheModifiedListenerObj, parent, 1);
		// The handler reads the parent, the temp flag and the sub-page flag from this map, so
		// these keys must stay as they are.
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("parent" , parent);
		extraInfo.put("isTemp" , isInternetAvailable);
		extraInfo.put("isSubPageRequest" , isSubPageRequest);
		tObj.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCompanyNewsServerRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context, int index, boolean hasMore, int from, String error) {

		String[] requestParam;
		String url;
		if (from == 2) {
			requestParam = new String[]{Engage.sessionId};
			// from == 2 fetches intranet posts. Any other value treats the error argument as a
			// conversation id, despite its name.
			url = Constants.JSON_GET_URL + "posts/get_post_feeds.json?" + "intranet=true&all_comments=N&offset=";
		} else {
			requestParam = new String[]{Engage.sessionId};
			url = Constants.JSON_GET_URL + "posts/get_post_feeds.json?" + "&conversation_id=" + error + "&all_comments=N&offset=";
		}

		url = url + index;

		// The page index is passed as the transaction payload so the response can be matched to
		// the page it answers.
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), 324, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, Integer.valueOf(index), 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendConfigurationRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context, boolean lastCached) {
		String url;
		url = Constants.JSON_GET_URL + "configuration.json";
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), 135, new String[0],
				Cache.responseHandler, iCacheModifiedListenerObj, lastCached, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCoreValuesRequest(ICacheModifiedListener iCacheModifiedListenerObj) {
		String url;
		url = Constants.JSON_GET_URL + "/v2/recognitions/get_core_value_tags.json";
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), 100, null,
				Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateFolderRequest(ICacheModifiedListener iCacheModifiedListenerObj, String folderName, String parentFolderId) {
		String url = Constants.JSON_GET_URL;

		url = url + "folders.json";
		String[] requestParam = { folderName, parentFolderId };
		Transaction tObj = new Transaction(1, "POST", url,
				Utility.getCookie(), 372, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreatePollFeedRequest(String myMsg, ArrayList<String> teamId, String checkedProjType, String option1, String option2, String option3, String option4, String option5, String option6, int extraTagValue, String extraFilterId, ICacheModifiedListener iCacheModifiedListenerObj, String endDate, String isNotify, String graphType) {
		String msg = myMsg;
		String[] requestParamJson;

		// Servers that pass the 15_2 version check take a thirteenth parameter for the chart type,
		// "pie" or "bar". Older servers get twelve parameters.
		if (Utility.isServerVersion15_2(EngageApp.baseAppIntsance.get().getApplicationContext()))
			requestParamJson = new String[]{msg, "", "", checkedProjType, option1, option2, option3, option4, option5, option6, endDate, isNotify, graphType.equalsIgnoreCase(EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.str_pie_chart)) ? "pie" : "bar"};
		else
			requestParamJson = new String[]{msg, "", "", checkedProjType, option1, option2, option3, option4, option5, option6, endDate, isNotify};

		String visibility = "";
		if (checkedProjType != null && !checkedProjType.equals("null")) {
			visibility = checkedProjType;
		} else {
			visibility = "DEFAULT";
		}

		HashMap hashMap = new HashMap();

		// Only these two audience choices send a poll; any other tag value returns without queuing
		// anything.
		if (extraTagValue == R.string.to_all_my_followers || extraTagValue == R.string.share_with_team) {
			// With teams chosen, slots 1 and 2 carry the comma-joined team ids and "project".
			// Without teams the poll is sent as a plain "status" post.
			if (teamId != null && !teamId.isEmpty()) {
				String arrayValues = TextUtils.join(",", teamId);
				requestParamJson[1] = arrayValues;
				requestParamJson[2] = "project";

				hashMap.put("visibility", visibility);
				hashMap.put("ProjectID", arrayValues);
			} else {
				requestParamJson[2] = "status";
			}
		} else {
			return;
		}

		String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS_CREATE_POLL_URL;
		Transaction tObj = new Transaction(1, "POST", url, Utility.getCookie(),
				331, requestParamJson,
				Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);

		hashMap.put("tagValue", extraTagValue);
		hashMap.put("myMsg", msg);
		hashMap.put("tempFeedId", extraFilterId);

		tObj.extraInfo = hashMap;
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateTaskRequest(final AdvancedTask mTask, final ICacheModifiedListener iCacheModifiedListenerObj, String prId, String msId) {

		String url = Constants.JSON_ADD_TASK_URL;

		// The placeholder one-slot array is replaced below once the transaction id can be read.
		Transaction tObj = new Transaction(1, "POST", url, Utility.getCookie(),
				103, new String[1], Cache.responseHandler,
				iCacheModifiedListenerObj, mTask);

		ArrayList<String> inviteeUserIds = new ArrayList<>();
		if(mTask.reviewerList != null && mTask.reviewerList.size() > 0){
			// Reviewer ids are gathered only when the colleagues cache list is non-null. Otherwise
			// the invitee list is encoded empty even if reviewers were chosen.
			if (MAColleaguesCache.getInstance().colleaguesList != null) {
				Enumeration e = mTask.reviewerList.elements();
				while (e.hasMoreElements()) {
					EngageUser user = (EngageUser) e.nextElement();
					if (user != null && user.id != null && !user.id.isEmpty()) {
						inviteeUserIds.add(user.id);
					}
				}
			}
		}
		String inviteeUserId = UiUtility.encodeData(inviteeUserIds);
		// The request parameters are built after the Transaction exists because the first entry is
		// the transaction's own id. A best or worst case of -1 is sent as an empty string.
		tObj.requestParam = new String[]{tObj.id + "", mTask.title, mTask.notes,
				(mTask.bestCase == -1 ? "" : mTask.bestCase + ""), mTask.bestCaseUnit, (mTask.worstCase == -1 ? "" : mTask.worstCase + ""),
				mTask.worstCaseUnit, mTask.assigneeId, mTask.taskDue, mTask.date, mTask.type, mTask.taskVisibility,inviteeUserId,mTask.projectId,mTask.feedId,mTask.priorityID,mTask.mileStoneID,prId,msId};
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateTeam(String filterId, ArrayList<String> teamAdd, ICacheModifiedListener iCacheModifiedListenerObj) {
		String url = Constants.JSON_GET_URL;

		if (filterId != null && filterId.equalsIgnoreCase("GRP")) {
			url = url + "groups" + ".json";
			// The team type word is put at index 0 of the caller's own list, so the caller sees
			// the list grow by one. An unknown or null filterId leaves the URL at the bare base
			// and adds no type word.
			teamAdd.add(0, "group");
		} else if (filterId != null && filterId.equalsIgnoreCase("PRJ")) {
			url = url + "projects" + ".json";
			teamAdd.add(0, "project");
		} else if (filterId != null && filterId.equalsIgnoreCase("DEP")) {
			url = url + "departments.json";
			teamAdd.add(0, "department");
		}

		String[] strArray = teamAdd.toArray(new String[teamAdd.size()]);

		Transaction tObj = new Transaction(1, "POST", url, Utility.getCookie(),
				433, strArray, Cache.responseHandler, iCacheModifiedListenerObj, filterId, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateWikiRequest(String teamId, String title, String summary, String filterProjectId, ICacheModifiedListener iCacheModifiedListenerObj, boolean isPublished, String draftWikiId, boolean isDraftWiki, String extraTagValue, String visibility) {
		String status = "P";

		// A published non-draft wiki gets status "D"; every other combination gets "P". The
		// "isDraft" extra entry below holds isPublished, not isDraftWiki.
		if (isPublished && !isDraftWiki) {
			status = "D";
		}

		String[] requestParam = new String[]{title, summary, filterProjectId != null && !filterProjectId.isEmpty() ? filterProjectId : "", teamId, status,extraTagValue,visibility};
		String requestType = "POST";
		String url = Constants.JSON_GET_URL;
		url = url + "wikis.json";
		// draftWikiId must be non-null. An empty id creates a new wiki by POST to wikis.json. A
		// non-empty id either publishes the draft (POST .../publish.json) or updates the wiki in
		// place (PUT .../<id>.json).
		if (!draftWikiId.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.JSON_GET_URL);
			sb.append("wikis/");
			sb.append(draftWikiId);
			if (isDraftWiki) {
				sb.append("/publish.json");
			} else {
				sb.append(".json");
			}
			url = sb.toString();
			if (!isDraftWiki) {
				requestType = "PUT";
			} else {
				requestType = "POST";
			}
		}

		HashMap hashMap = new HashMap();
		hashMap.put("projectID", filterProjectId);
		hashMap.put("isDraft", isPublished);
		hashMap.put("wikiDraftId", draftWikiId);
		hashMap.put("name", title);
		hashMap.put("status", status);
		Transaction tObj = new Transaction(1, requestType, url,
				Utility.getCookie(), 537, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, hashMap,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCustomEventSettingsRequest(ICacheModifiedListener iCacheModifiedListenerObj, boolean createDetaultCal) {
		String url = Constants.JSON_GET_URL + "events/get_event_setting_details.json";
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), 497, new String[0],
				Cache.responseHandler, iCacheModifiedListenerObj, createDetaultCal,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCustomStatusOverHttp(String[] param, ICacheModifiedListener iCacheModifiedListenerObj, IHttpTransactionListener iHttpTransactionListener) {
		String url = Constants.JSON_GET_URL;
		url = url + "httpsMessaging";
		// The message is encoded as XML under request id 214 and sent through the HTTP message
		// queue, not the REST queue. param needs at least eight entries, since index 7 is read.
		String xml = RequestEncoder.getInstance().encode(214, param);
		String[] requestParam = new String[] { Engage.felixId, Engage.sessionId, xml, param[7] };
		Transaction tObj = new Transaction(1, "POST", url,
				Utility.getCookie(), 214, requestParam,
				iHttpTransactionListener, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addHttpMsgToQueue(tObj);
	}

	public static void sendDMWatchedFeedRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context, int type) {
		String url;
		int offset = 0;
		int dmOffsetRequest = 20;
		String updatedFrom = "";
		// Returns without queuing anything until a complete URL is known, so callers get no
		// response for this call.
		if (Engage.completeUrl == null)
			return;
		url = Constants.JSON_GET_URL;
		if (type == 337
				|| type == 338) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=P";
			offset = FeedsCache.pinnedDirectMessagesList.size();
			// The 338 type reloads from the start: it skips paging even when the pinned list
			// already holds items, so the server returns the first page.
			if (offset != 0 && type != 338) {
				// Paging only starts once the list holds at least two items; with exactly one
				// cached item the request goes out without updated_from or offset, asking again
				// from the top. With 5 items the cursor is item 4's updatedAt and offset=5.
				if (offset > 1) {
					updatedFrom = FeedsCache.pinnedDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else if (type == 462
				|| type == 464) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=D";
			offset = FeedsCache.draftDirectMessagesList.size();
			// Same rule for drafts: 464 always reloads from the start; 462 pages only when two or
			// more drafts are cached.
			if (offset != 0 && type != 464) {
				if (offset > 1) {
					updatedFrom = FeedsCache.draftDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else if (type == 463
				|| type == 465) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=R";
			offset = FeedsCache.archivedDirectMessagesList.size();
			// Same rule for archived messages: 465 reloads from the start; 463 pages from the last
			// cached item.
			if (offset != 0 && type != 465) {
				if (offset > 1) {
					updatedFrom = FeedsCache.archivedDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else if (type == 521
				|| type == 522) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=AR";
			offset = FeedsCache.approvalsDirectMessagesList.size();
			// Same rule for approvals: 522 reloads from the start; 521 pages from the last cached
			// item.
			if (offset != 0 && type != 522) {
				if (offset > 1) {
					updatedFrom = FeedsCache.approvalsDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else {
			// any other type falls back to the pinned list without paging
			url = url + "feeds/direct_messages.json?all_comments=N&filter=P";
			offset = FeedsCache.pinnedDirectMessagesList.size();
		}

		// The offset sent here is the list size even when the URL carried no offset, so a
		// first-page reload still reports how many items are cached. The page size is fixed at 20.
		String[] requestParam = { Engage.sessionId, String.valueOf(offset) + "", String.valueOf(dmOffsetRequest), "2",
				"", "Y" };
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), type, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeactivateUserRequest(String userId, ICacheModifiedListener iCacheModifiedListenerObj) {
		String url = Constants.JSON_GET_URL + "users/change_user_state.json?user_ids="
				+ userId + "&new_state=S";
		Transaction tObj = new Transaction(1, "PUT", url,
				Utility.getCookie(), 282, new String[0],
				Cache.responseHandler, iCacheModifiedListenerObj, userId, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeclineStoryRequest(ICacheModifiedListener iCacheModifiedListenerObj, String data) {
		String[] requestParam = { data };
		String url = Constants.JSON_GET_URL + "v2/story_collection_requests/decline_story_request.json";
		Transaction tObj = new Transaction(1, "POST", url,
				Utility.getCookie(), 573, requestParam, Cache.responseHandler,
				iCacheModifiedListenerObj, data, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteAllNotifications(ICacheModifiedListener iCacheModifiedListenerObj) {
		String url = Constants.JSON_GET_URL + "users/notifications/delete_all.json";
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 592, null,
				Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteCommentRequest(final Comment com,
			ICacheModifiedListener iCacheModifiedListenerObj, String feedId) {

		String url = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + com.id + ".json";

		String[] requestParam = { com.optionID, feedId, com.parentID };
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 9, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, com.id, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteConversationMessageRequest(String convId, String msgId,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		// Nothing is queued while the base JSON URL is unset. The parameter array is also passed
		// as payload so the response handler can find the message and conversation.
		if (Constants.JSON_GET_URL != null) {

			String url = Constants.JSON_GET_URL + "conversations/" + convId + "/delete_conv_msg.json";
			String[] requestParam = { msgId, convId };
			Transaction tObj = new Transaction(1, "POST", url,
					Utility.getCookie(), 285, requestParam,
					Utility.getresponseHandler(), iCacheModifiedListenerObj, requestParam,
					1);
			TransactionQManager.getInstance().addRoRToQueue(tObj);
		}
	}

	public static void sendDeleteConversationMultipleMessageRequest(String convId, String msgIds,boolean allMessage,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		// Nothing is queued while the base JSON URL is unset. allMessage is sent as the string
		// "true" or "false".
		if (Constants.JSON_GET_URL != null) {

			String url = Constants.JSON_GET_URL + "conversations/" + convId + "/delete_conv_msgs.json";
			String[] requestParam = { msgIds, convId,allMessage+""};
			Transaction tObj = new Transaction(1, "POST", url,
					Utility.getCookie(), 353, requestParam,
					Utility.getresponseHandler(), iCacheModifiedListenerObj, requestParam,
					1);
			TransactionQManager.getInstance().addRoRToQueue(tObj);
		}
	}

	public static void sendDeleteConversationRequest(String conId,
			ICacheModifiedListener iCacheModifiedListenerObj,
			IHttpTransactionListener iHttpTransactionListener) {

		String url = Constants.JSON_GET_URL + "teams/" + conId + ".json";
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 283, new String[0],
				iHttpTransactionListener, iCacheModifiedListenerObj, conId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);

	}

	public static void sendDeleteFeedRequest(Feed feed, String feedId,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		// The URL uses feed.feedId, while the separate feedId argument goes only into the request
		// parameters.
		String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + ".json";
		String[] requestParam = { feedId };

		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 7, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, feed.feedId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}
	
	public static void sendDeleteFeedRequest(Feed feed,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + ".json";
		String[] requestParam = new String[]{};
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 7, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, feed.feedId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteFolderFileRequest(ICacheModifiedListener iCacheModifiedListenerObj, String folderOrFileId, boolean isFolder) {
		String url = Constants.JSON_GET_URL;

		if (isFolder)
			url = url + "folders/" + folderOrFileId + ".json";
		else
			url = url + "files/" + folderOrFileId + ".json";

		String[] requestParam = { folderOrFileId };

		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 368, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteNotification(ICacheModifiedListener iCacheModifiedListenerObj, EngageNotification notificationBean, int position) {
		String url = Constants.JSON_GET_URL + "users/notifications/";

		url = url + notificationBean.id + ".json";
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 413, null,
				Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);
		// Position is kept with the notification so the handler can remove the right row after the
		// delete.
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("notification", notificationBean);
		extraInfo.put("position", position);
		tObj.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeletePost(ICacheModifiedListener iCacheModifiedListenerObj, String postId, Context context, boolean isPostOrWikiFeed, String inResponseOfFeedId,String inResponseOfProjectId) {
		// Nothing is queued when the network is down, and no error is reported back to the caller.
		// isPostOrWikiFeed chooses between the v2 wikis endpoint and the posts endpoint.
		if (Utility.isNetworkAvailable(context)) {
			String postUrl = Constants.JSON_GET_URL + "v2/wikis/" + postId + ".json";
			if (!isPostOrWikiFeed) {
				postUrl = Constants.JSON_GET_URL + "posts/" + postId + ".json";
			}

			Transaction tObj = new Transaction(1, "DELETE", postUrl,
					Utility.getCookie(), 387, null, Cache.responseHandler,
					iCacheModifiedListenerObj, postId, 1);
			HashMap<String, Object> extraInfo = new HashMap<>();
			extraInfo.put("postID" , postId);
			extraInfo.put("feedID" , inResponseOfFeedId);
			extraInfo.put("projectID" , inResponseOfProjectId);
			tObj.extraInfo = extraInfo;
			TransactionQManager.getInstance().addRoRToQueue(tObj);
		}
	}

	public static void sendDeviceWipedOut(ICacheModifiedListener iCacheModifiedListenerObj, Context context, String isWipedByUser, String baseDomain) {
		String requestParam[] = new String[] { Utility.getDeviceId(context), isWipedByUser, baseDomain };

		// This URL is built from the domain and url fields rather than JSON_GET_URL, so it does
		// not depend on that base being set.
		String url = "https://" + Engage.domain + "." + Engage.url +"/api/access.json";
		Transaction tObj = new Transaction(1, "PUT", url,
				Utility.getCookie(), 57, requestParam,
				Utility.getresponseHandler(), iCacheModifiedListenerObj, null,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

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

	public static void sendGetFeedDetailsRequest(ICacheModifiedListener aryListener, Context ctx, String feedID, boolean forFeedDetail){
		Transaction transaction = new Transaction(1,"GET", CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "feeds/", feedID, ".json?all_comments=N"), Utility.getCookie(), 136, new String[]{feedID}, Cache.responseHandler, aryListener, forFeedDetail, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


	// At least 20 items are requested: a requestedPage of 5 still sends limit=20, while 50 sends
	// limit=50. Page 0 is treated as page 1, since pages are numbered from 1.
	public static void sendGetIdeaCampaignRequest(ICacheModifiedListener aryListener, int page, int requestedPage, boolean descriptionRequire, String conversationID){
		int count =  requestedPage;
		if(requestedPage<20){	
			count = 20;
		}
		String url_part = Constants.JSON_GET_URL + "campaigns.json?limit=" + count;
		int request_type;
		if(page==0) {
			page = 1;
		}

		// Limiting the request to one conversation changes the request type to 405, which lets the
		// response handler tell it apart from the full campaign list (363).
		if (null != conversationID && !conversationID.isEmpty()) {
			url_part = CommonHelpers.concatThree(url_part, "&conversation_id=", conversationID);
			request_type = 405;
		} else {
			request_type = 363;
		}

		url_part = CommonHelpers.concatStringIntSuffix(url_part,"&page=",page);
		Transaction transaction = new Transaction(1,"GET", url_part, Utility.getCookie(), request_type, new String[0], Cache.responseHandler, aryListener, descriptionRequire, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// Same as sendGetIdeaCampaignRequest but asks for filter=minimal; the request types are 407
	// for one conversation and 406 otherwise.
	public static void sendGetIdeaCampaignRequestLite(ICacheModifiedListener aryListener, int page, int requestedPage, boolean descriptionRequire, String conversationID){
		int count =  requestedPage;
		if(requestedPage<20){
			count = 20;
		}
		String url_part = Constants.JSON_GET_URL + "campaigns.json?filter=minimal&limit=" + count;
		int request_type;
		if(page==0) {
			page = 1;
		}

		if (null != conversationID && !conversationID.isEmpty()) {
			url_part = CommonHelpers.concatThree(url_part, "&conversation_id=", conversationID);
			request_type = 407;
		} else {
			request_type = 406;
		}
		url_part = CommonHelpers.concatStringIntSuffix(url_part,"&page=",page);

		Transaction transaction = new Transaction(1,"GET", url_part, Utility.getCookie(), request_type, new String[0], Cache.responseHandler, aryListener, descriptionRequire, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetMsgAckMembersRequest(String serverVersionOwnerID, String msgID, ICacheModifiedListener ICModifiedListener){
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "workflows/get_acknowledge_report.json?conversation_msg_id=", msgID);
		String[] params = new String[2];
		params[0] = msgID;
		params[1] = serverVersionOwnerID;
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 280, new String[0], Utility.getresponseHandler(), ICModifiedListener, params, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


	public static void sendGetVideoStreamingURLRequest(ICacheModifiedListener listener, String videoFileID, Object objectToSend) {
		// This URL is built from Engage.domain and Engage.url over https rather than from
		// Constants.JSON_GET_URL.
		final String host = new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).append("/ce/pulse/files/video_status.json?id=").append(videoFileID).append("&include_convertion_status=true").toString();
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), 403, new String[0], Utility.getresponseHandler(), listener, objectToSend, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	// message.mfile must be set, because its id is read without a check.
	public static void sendGetVideoThumbnailUrlRequest(ICacheModifiedListener listener, Context ctx, EngageMMessage message) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("files/"), ((MModel) message.mfile).id, "/video_thumbnail.json");
		String[] params = new String[1];
		Transaction tran = new Transaction(1, "GET", url, Utility.getCookie(), 270, params, Utility.getresponseHandler(), listener, message, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendGreeting(ICacheModifiedListener AryListener, boolean isShareMode, String message, String aryID, String fileID, String imgUrl, String feedID, String cardType) {
		// The share mode is sent as "T" when shared with the team and "C" otherwise. The label
		// resource chosen below follows the same flag.
		String sharedMode = isShareMode ? "T" : "C";
		String params[] = new String[]{sharedMode, message, aryID, fileID, imgUrl, feedID,cardType};
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/greetings.json");
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("tagValue", isShareMode ? R.string.share_with_team : R.string.to_all_my_followers);
		extraInfo.put("ProjectID",aryID);
		Transaction tran = new Transaction(1, "POST", url, Utility.getCookie(), 514, params, Cache.responseHandler, AryListener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendGreetingCategoryListRequest(ICacheModifiedListener aryListener, boolean isTopGreetings){
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/greetings/get_greeting_categories.json");
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 512, new String[0], Cache.responseHandler, aryListener, isTopGreetings, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGreetingSubCategoryListRequest(ICacheModifiedListener aryListener, String caegoryID, boolean isRefresh){
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("isRefresh", isRefresh);
		extraInfo.put("awardCategoryId", caegoryID);
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/greetings/get_greetings_list.json?category_id=", caegoryID);
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 513, new String[0], Cache.responseHandler, aryListener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// The request type depends on canFetchFavorite: 518 for the grouped (favorite) listing, which
	// also carries the category and source as extra info, and 24 for the plain listing.
	public static void sendGroupsRequest(ICacheModifiedListener aryListener, Context ctx, String requestFrom, boolean canFetchFavorite){
		Cache.projectsRequestResponse = 1;
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json");
		if(canFetchFavorite){
			// This URL already has a query string, so the category is appended with "&" instead of
			// "?".
			url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json?show_by=group");
		}
		String category_ID = "0";
		// requestFrom picks which cached category selection applies. "0" means no category filter,
		// and unknown or empty sources fall back to it.
		if(requestFrom != null && !requestFrom.isEmpty()){
			if(requestFrom.equalsIgnoreCase("groups")){
				category_ID = Cache.selectedGroupCategoryID;
			}else if(requestFrom.equalsIgnoreCase("depts")){
				category_ID = Cache.selectedDepartmentCategoryID;
			}else if(requestFrom.equalsIgnoreCase("projects")){
				category_ID = Cache.selectedProjectCategoryID;
			}else{
				category_ID = "0";
			}
			// The category value read from Cache is compared without a null check, so it must not
			// be null when one of these sources is selected.
			if(!category_ID.equals("0")){
				StringBuilder builder = CommonHelpers.newBuilderFromString(url);
				if(canFetchFavorite){
					builder.append("&category_id=");
				}else{
					builder.append("?category_id=");
				}
				builder.append(category_ID);
				url = builder.toString();
			}
		}
		String[] params = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), canFetchFavorite?518:24, params, Cache.responseHandler, aryListener, canFetchFavorite?new String[]{category_ID,requestFrom}: null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// Overload that sends the response to a raw IHttpTransactionListener instead of
	// Cache.responseHandler, and always uses the plain listing with no category.
	public static void sendGroupsRequest(IHttpTransactionListener aryListener, Context ctx){
		Cache.projectsRequestResponse = 1;
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json");
		String[] params = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 24, params, aryListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGroupsRequestCache(ICacheModifiedListener aryListener, Context ctx){
		Cache.projectsRequestResponse = 1;
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json");
		String[] params = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 24, params, Cache.responseHandler, aryListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// The requested tag is stored in Cache, probably so the response can be checked against the
	// latest request.
	public static void sendHashTagsRequest(ICacheModifiedListener ary, String HashTagID, int page){
		Cache.lastReqForHashTag = HashTagID;
		String[] params = {Engage.sessionId};
		String extendedUrl = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "hash_tags/feeds.json");
		if (null != HashTagID && !HashTagID.isEmpty()) {
			// "ALL_SUPER_TAG" stands for every super tag rather than one tag id, and asks for
			// type=S.
			if (HashTagID.equalsIgnoreCase("ALL_SUPER_TAG"))
				extendedUrl = CommonHelpers.concatTwo(extendedUrl, "?type=S");
			else 
				extendedUrl = CommonHelpers.concatThree(extendedUrl, "?tag_id=", HashTagID);
		}
		// The separator is chosen from what came before: "?" when no tag filter was added and "&"
		// otherwise, so the limit parameter always forms a valid query.
		extendedUrl = CommonHelpers.concatTwo(extendedUrl, extendedUrl.contains("?") ? "&":"?");	
		int transactionType;
		// Despite its name, page is sent as the offset. A nonzero value marks a follow-up page
		// (type 610) rather than the first load (609), so the handler can append instead of
		// replace.
		if (page != 0) {
			extendedUrl = CommonHelpers.concatStringIntSuffix(extendedUrl, "limit=20&offset=", page);
			transactionType = 610;
		} else {
			extendedUrl = CommonHelpers.concatTwo(extendedUrl, "limit=20");
			transactionType = 609;
		}
		Transaction trans = new Transaction(1, "GET", extendedUrl, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendHashtagRequest(ICacheModifiedListener aryListener, boolean feedResponse, int type, String searchString){
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "hash_tags.json?limit=100");
		// searchString must not be null, because isEmpty is called on it directly. An empty string
		// lists tags without a search filter.
		if(!searchString.isEmpty()){
			url = CommonHelpers.concatThree(url,"&search_by=", searchString);
		}
		String params[] = new String[]{searchString};
		Transaction tran = new Transaction(1,"GET", url, Utility.getCookie(), 85, params, Cache.responseHandler, aryListener, feedResponse, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendHideFeedReedRequest(Feed feedObj, ICacheModifiedListener ary){
		String currentURL = Constants.JSON_GET_URL + "feeds/hide_entity?entity=feed&entityVal=" + feedObj.feedId;
		Transaction trans = new Transaction(1, "POST", currentURL, Utility.getCookie(), 88, new String[0], Cache.responseHandler, ary, feedObj.feedId, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendIdeaCampaignRequest(String youOptions, String startDate, String expectResults, String thirdPartyKey, ICacheModifiedListener aryListener) {
		String[] params;
		// A missing third-party key is sent as an empty string, so the parameter array always
		// keeps four positions.
		if (null != thirdPartyKey && !thirdPartyKey.isEmpty())
			params = new String[]{startDate, expectResults, thirdPartyKey, youOptions};
		else
			params = new String[]{startDate, expectResults, "", youOptions};
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "campaigns.json");
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 536, params, Cache.responseHandler, aryListener, params, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// Both cached like lists are cleared fully before the voter list for this idea is fetched.
	public static void sendIdeaLikeMembersRequest(ICacheModifiedListener aryListener, String ideaID, int request_type, Object extraInfo){
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,"ideas/get_idea_votes.json?id=",ideaID);
		String[] params = new String[]{};
		Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), request_type, params, Cache.responseHandler, aryListener, extraInfo);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	
	// Up- and down-votes go to different endpoints and request types (360 and 361). The idea ID is
	// set as extra info so the handler knows which idea to update.
	public static void sendIdeaLikeRequest(String ideaID, ICacheModifiedListener aryListener, boolean isUpVoted){
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "ideas/", ideaID);
		int req_type;
		if (isUpVoted) {
			url = CommonHelpers.concatTwo(url, "/upvote_idea.json");
			req_type = 360;
		} else {
			url = CommonHelpers.concatTwo(url, "/downvote_idea.json");
			req_type = 361;
		}
		Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(), req_type, new String[0], Cache.responseHandler, aryListener, null, 1);
		trans.extraInfo = (ideaID);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	// The transaction is created first so that its id can be sent as the first request parameter.
	// Missing campaign or project IDs go as empty strings, so the array always holds eight entries
	// in the same order.
	public static void sendIdeaRequest(String title, String type, String content, String thirdPartyKey, String tempFeedId, ICacheModifiedListener aryListener, String ideaCampaignID, String projectID){
		Transaction transaction = new Transaction(1, "POST", Constants.JSON_POST_IDEA_URL, Utility.getCookie(), 60, new String[1], Cache.responseHandler, aryListener, null, 1);
		if(null != ideaCampaignID && !ideaCampaignID.isEmpty()){
			if (null != projectID && !projectID.isEmpty())
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, ideaCampaignID, projectID};
			else
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, ideaCampaignID, ""};
		}else{
			if (null != projectID && !projectID.isEmpty())
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, "", projectID};
			else
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, "", ""};
		}
		
		// The posted content and the temporary feed ID go along with the request so the handler
		// can match the response to the placeholder post. The campaign and project values may be
		// null here.
		HashMap<String, String> extraInfo = new HashMap<>();
		extraInfo.put("myMsg", content);
		extraInfo.put("tempFeedId", tempFeedId);
		extraInfo.put("ideaCampId", ideaCampaignID);
		extraInfo.put("projectid", projectID);
		transaction.extraInfo = (extraInfo);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendImportantChatsRequest(ICacheModifiedListener aryListener, String ConversationID, Context ctx, IHttpTransactionListener aryListener1){
		String url_frag1 = "conversations/";
		String url_frag2 = "/message/get_important_messages.json";
		String currentURL = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, url_frag1, ConversationID, url_frag2);

		String params[] = new String[]{Engage.sessionId, ConversationID};
		// The server version check is kept with the conversation ID so the handler can parse the
		// response in the matching format.
		HashMap<String, Object> extraInfoImportantZone = CommonHelpers.newHashMapPair("convId", ConversationID);
		extraInfoImportantZone.put("serverVersion", Utility.isServerVersion15_5(ctx));

		Transaction tran = new Transaction(1, "GET", currentURL, Utility.getCookie(), 445, params, aryListener1, aryListener, extraInfoImportantZone, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);

	}

	public static void sendInviteColleagueRequest(ICacheModifiedListener aryListener, Context ctx, String email, String name, IHttpTransactionListener aryListener1){
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "users.json");
		String[] params = new String[]{email, name};

		Transaction tran = new Transaction(1,"POST", url, Utility.getCookie(), 134, params, aryListener1, aryListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	// Offset 0 is the first page of one year of greetings (type 502); any other offset is a
	// follow-up page (503). The 3- and 6-month variants below use the same pattern with their own
	// type pairs.
	public static void sendLast1yrGreetingRequest(ICacheModifiedListener ary, int offset) {
		String[] params = new String[] {Engage.sessionId};
		String host = CommonHelpers.newBuilderFromString(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append(CommonHelpers.newBuilderFromString("1").append("year").toString()).toString();
		int transactionType;
		if (offset != 0) {
			host = CommonHelpers.concatStringIntSuffix(host, "&limit=20&offset=", offset);
			transactionType = 503;
		} else {
			host = CommonHelpers.concatTwo(host, "&limit=20");
			transactionType = 502;
		}
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendLast3MonthsGreetingRequest(ICacheModifiedListener ary, int offset) {
		String[] params = new String[] {Engage.sessionId};
		String host = CommonHelpers.newBuilderFromString(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append(CommonHelpers.newBuilderFromString("3").append("month").toString()).toString();
		int transactionType;
		if (offset != 0) {
			host = CommonHelpers.concatStringIntSuffix(host, "&limit=20&offset=", offset);
			transactionType = 507;
		} else {
			host = CommonHelpers.concatTwo(host, "&limit=20");
			transactionType = 506;
		}
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendLast6MonthsGreetingRequest(ICacheModifiedListener ary, int offset) {
		String[] params = new String[] {Engage.sessionId};
		String host = CommonHelpers.newBuilderFromString(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append(CommonHelpers.newBuilderFromString("6").append("month").toString()).toString();
		int transactionType;
		if (offset != 0) {
			host = CommonHelpers.concatStringIntSuffix(host, "&limit=20&offset=", offset);
			transactionType = 505;
		} else {
			host = CommonHelpers.concatTwo(host, "&limit=20");
			transactionType = 504;
		}
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}
	
	// The request is queued before the comment is marked as liked and before extraInfo is
	// attached. Anything that reads the transaction must not assume those values are already in
	// place when it is queued.
	public static void sendLikeCommentRequest(Comment commentObj, ICacheModifiedListener ary){
		String currentURL = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + commentObj.id + Constants.JSON_LIKE_URL;
		Transaction trans = new Transaction(1, "POST", currentURL, Utility.getCookie(), 123, new String[0], Cache.responseHandler, ary, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
		commentObj.iLiked = true;
		commentObj.likeCount++;
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("comment", commentObj);
		extraInfo.put("type","Like");
		trans.extraInfo = (extraInfo);
	}
	
	// The counters on the Feed, and on the cached post for the same feedId if there is one, are
	// raised before the request is queued, so the UI shows the reaction at once. The Feed itself
	// travels in extraInfo so the response handler can reach it. A type that matches none of the
	// branches still sends the request but changes no counter.
	public static void sendLikeFeedRequest(Feed feedObj, ICacheModifiedListener ary, String type){
		String currentURL = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feedObj.feedId + Constants.JSON_LIKE_URL;
		// "ALL" sends no type parameter, and the server gets a plain like; the "ALL" branch below
		// raises the like counters the same way "Like" does.
		if(!type.equals("ALL")){
			currentURL= CommonHelpers.concatThree(currentURL,"?type=",type);
		}
		Cache.getInstance();
		// The same item can be held both as a Feed and as a PostPageBaseModel, and both copies
		// have to be updated or they disagree on screen.
		PostPageBaseModel model = Cache.getPostFromFeedID(feedObj.feedId);
		Transaction trans = new Transaction(1, "POST", currentURL, Utility.getCookie(), 6, new String[0], Cache.responseHandler, ary, null, 1);
		if(type.equals("Like")){
			feedObj.isLiked = true;
			feedObj.likeCount++;
			if(model != null){
				model.isLiked = true;
				model.likeCount++;
			}
		}else if(type.equals("SuperLike")){
			feedObj.isSuperliked = true;
			feedObj.superlikeCount++;
			if(model != null){
				model.isSuperliked = true;
				model.superlikeCount++;
			}
		}else if(type.equals("Haha")){
			feedObj.isHaha = true;
			feedObj.hahaCount++;
			if(model != null){
				model.isHaha = true;
				model.hahaCount++;
			}
		}else if(type.equals("Yay")){
			feedObj.isYay = true;
			feedObj.yayCount++;
			if(model != null){
				model.isYay = true;
				model.yayCount++;
			}
		}else if(type.equals("Wow")){
			feedObj.isWow = true;
			feedObj.wowCount++;
			if(model != null){
				model.isWow = true;
				model.wowCount++;
			}
		}else if(type.equals("Sad")){
			feedObj.isSad = true;
			feedObj.sadCount++;
			if(model != null){
				model.isSad = true;
				model.sadCount++;
			}
		}else if(type.equals("ALL")){
			feedObj.isLiked = true;
			feedObj.likeCount++;
			if(model != null){
				model.isLiked = true;
				model.likeCount++;
			}
		}
		
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("feed", feedObj);
		extraInfo.put("type", type);
		trans.extraInfo = (extraInfo);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	
	//this method is used send request for like
	public static void sendLikeFileRequest(MFile mFileObj, ICacheModifiedListener ary){
		String tempURL = Constants.JSON_GET_URL+"likes.json";
		String [] reqParams = new String[]{mFileObj.id, "Attachment"};
		Transaction trans = new Transaction(1, "POST", tempURL, Utility.getCookie(), 347, reqParams, Cache.responseHandler, ary, mFileObj, 1);
		mFileObj.isLiked = true;
		mFileObj.likeCount ++ ;
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	
	// Clears the cached like lists before queuing, so the screen starts empty instead of mixing in
	// the previous item's members. When commentID is set it takes priority over feedID; with both
	// null the builder stays empty and nothing is queued.
	public static void sendLikeMembersRequest(ICacheModifiedListener aryListener, String feedID, String commentID, int request_type, Object extraInfo, String type){
		Cache.likeList.clear();
	    // Only the list for this reaction type is cleared, and only if it exists; lists for the
	    // other reaction types stay as they were.
	    if(Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type))!=null)
	        Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type)).clear();
    	StringBuilder builder = new StringBuilder();
    	if(null != commentID){
			if(type.isEmpty()){
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "comments/", commentID, "/likes.json");
			}
			else{
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "comments/", commentID, "/likes.json?type=");
				builder.append(type);
			}
		}else if(null != feedID){
			if(type.isEmpty()){
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "feeds/", feedID, "/likes.json");
			}
			else{
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "feeds/", feedID, "/likes.json?type=");
				builder.append(type);
			}
		}
    	String url = builder.toString();
    	// An empty URL here means neither a comment nor a feed ID was given, so the method returns
    	// without sending anything.
    	if(url.trim().length() == 0){
    		return;
    	}
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), request_type, new String[0], Cache.responseHandler, aryListener, extraInfo);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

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
                    // compare(...) > -1 is true when the stored server version is, number by
                    // number, at or after the given one; with no stored value, "0.0" is before both.
                    isServerVersion12_4_or_Above = VersionCompareHelper.compare(appVersion, "12.4") > -1;
                    isServerVersion12_6_or_Above = VersionCompareHelper.compare(appVersion, "12.6") > -1;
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
    public static void sendRenamePost(ICacheModifiedListener currentActivity, String threadId, String newTitle, Context mContext, String iconColor, String iconClass) {
        if(Utility.isNetworkAvailable(mContext)) {
            String[] param = new String[]{threadId, newTitle, iconColor, iconClass};
            String URL = Constants.JSON_GET_URL+"v2/wikis/rename.json";
            Transaction t = new Transaction(1, "PUT", URL, Utility.getCookie(),
                    386, param, Cache.responseHandler, currentActivity, threadId, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }

	public static void sendReopenClosePollRequest(String id, int reqType, ICacheModifiedListener listener){

		Feed dataObject = FeedsCache.getInstance().getFeed(id);
		// A missing feed or a feed with no close time still sends one parameter, an empty string,
		// so the params array always has exactly one element.
		String[] params = { dataObject != null && dataObject.pollCloseTime != null ? dataObject.pollCloseTime : "" };

		// request type 333 closes the poll, any other one reopens it
		StringBuilder feedStr = new StringBuilder().
				append(JSON_GET_URL)
				.append(JSON_FEEDS)
				.append("poll/")
				.append(id)
				.append(reqType == 333 ? "/close" : "/reopen")
				.append(".json");

		// The feed id goes along as the transaction's extra data so the response can be tied back
		// to the poll it changed.
		Transaction addFeed = new Transaction(1,"GET", feedStr.toString(),
				Utility.getCookie(),reqType,params,Cache.responseHandler,listener,id,1);
		TransactionQManager.getInstance().addRoRToQueue(addFeed);
	}

	/**
	 * Requires a non-null myComment with a non-null gifList; only its first gif, if any, is sent,
	 * and a null gifPath is sent as an empty string.
	 */
	public static void sendReplyOnCommentRequest(String msg, String feedId, Comment myComment, Comment parentComment, ICacheModifiedListener parent, String gifPath, String parentID){

		String[] params = new String[]{parentID,msg,myComment.parentID,myComment.gifList.isEmpty() ? "" : myComment.gifList.get(0),(gifPath != null) ? gifPath : ""};

		String httpurl = JSON_GET_URL +
				JSON_FEEDS +
				feedId +
				JSON_COMMENT_REQUEST_URL;

		// Request type 323 always; the listener gets the reply through Cache.responseHandler.
		Transaction addFeed = new Transaction(1,"POST", httpurl,
				Utility.getCookie(),323,params,Cache.responseHandler,parent,null,1);

		// The placeholder comment and its parent ride along in extraInfo, replacing the null
		// passed to the constructor, so the response side can find the local copy that this reply
		// stands for.
		HashMap<String, Object> map = new HashMap<>();
		map.put("feedId", feedId);
		map.put("myMsg", msg);
		map.put("dummyComment", myComment);
		map.put("parentComment", parentComment);
		addFeed.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(addFeed);
	}

	/**
	 * Requires non-null isSticky, isWatch and dataObject; isWatch "N" (any case) turns the call
	 * into a DELETE on the bookmark URL, any other value a POST on the bookmark-feeds URL.
	 */
	public static void sendRequestForWatchUnwatchFeed(String isSticky, String isWatch, Feed dataObject, ICacheModifiedListener listener) {

		String val = "Y";

		// Any isSticky other than "N" in some case is sent as "Y", so the sticky flag in params is
		// always exactly "Y" or "N".
		if(isSticky.equalsIgnoreCase("N"))
			val = "N";

		// The id goes through a StringBuilder so a non-string id is turned into its text form.
		String[] params = new String[]{Engage.sessionId,new StringBuilder().append(dataObject.id).toString(),val, isWatch};
		Hashtable<String, Object> extraInfo = new Hashtable<String, Object>();
		extraInfo.put("watch_status", isWatch);
		extraInfo.put("watch_category", isSticky);
		// The original, unnormalised isSticky and isWatch values are kept in extraInfo next to the
		// feed itself for the response side.
		extraInfo.put("FJ", dataObject);
		// The path uses dataObject.feedId while params carry dataObject.id; the two fields are
		// read separately.
		String httpurl = new StringBuilder().append(JSON_GET_URL).
				append(JSON_FEEDS).
				append(dataObject.feedId).
				append(isWatch.equalsIgnoreCase("N")? JSON_BOOKMARK_URL:JSON_BOOKMARK_FEEDS_URL).
				toString();
		Transaction searchColleague = new Transaction(1, isWatch.equalsIgnoreCase("N")?"DELETE":"POST", httpurl,Utility.getCookie(),44, params,Cache.responseHandler,listener,extraInfo,1);
		TransactionQManager.getInstance().addRoRToQueue(searchColleague);
	}

	public static void sendRequestToGetIdeaCampaignDetails(ICacheModifiedListener listener, String ideaCampId, boolean isRefresh) {

		StringBuilder campaignDetailBuilder =new StringBuilder().
				append(JSON_GET_URL).append("campaigns/")
				.append(ideaCampId).append(".json");

		// isRefresh is passed as the extra data so the response side knows whether to replace or
		// add to what it holds.
		Transaction tran = new Transaction(1, "GET", campaignDetailBuilder.toString(), Utility.getCookie(), 364, new String[]{},Cache.responseHandler, listener,isRefresh,1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendRequestToGetIdeaDetails(ICacheModifiedListener listener, String ideaId, boolean isRefresh) {

		StringBuilder ideaDetailBuilder =new StringBuilder().
				append(JSON_GET_URL).append("ideas/")
				.append(ideaId).append(".json");

		Transaction tran =new Transaction(1, "GET", ideaDetailBuilder.toString(), Utility.getCookie(), 362, new String[]{},Cache.responseHandler, listener,isRefresh,1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	/**
	 * offset is used as a page number, not a row count: 0 and 1 both ask for page 1, 2 asks for
	 * page 2.
	 */
	public static void sendRequestToGetIdeas(ICacheModifiedListener listener, int offset, int limit, boolean calledFromPullToRefresh, String selectedFilterId) {

		// Limits below 20 are raised to 20, so a limit of 5 still asks for 20 ideas; larger limits
		// pass through.
		if(limit < 20)
			limit = 20;

		String ideaRequestFormattedUrl= JSON_GET_URL+"ideas/get_ideas.json?limit="+limit +"&filter=all_ideas";

		ideaRequestFormattedUrl = ideaRequestFormattedUrl + "&page=" + (offset == 0 ? 1 : offset);

		int reqType = 357;

		// filtering by conversation uses its own request type
		if(selectedFilterId != null && !selectedFilterId.isEmpty()){
			// A non-empty conversation filter switches the request type from 357 to 404; null and
			// empty strings both mean no filter.
			ideaRequestFormattedUrl += "&conversation_id=" + selectedFilterId;
			reqType = 404;
		}

		Transaction ideaTransaction=new Transaction(1, "GET", ideaRequestFormattedUrl,Utility.getCookie(), reqType, new String[]{},Cache.responseHandler, listener,calledFromPullToRefresh, 1);
		TransactionQManager.getInstance().addRoRToQueue(ideaTransaction);

	}

	/**
	 * Unlike sendRequestToGetIdeas, limit is sent unchanged; offset 0 still maps to page 1.
	 */
	public static void sendRequestToGetIdeasUnderIdeaCampaign(ICacheModifiedListener listener, int offset, int limit, boolean calledFromPullToRefresh, String parentCampId) {

		StringBuilder allCampIdeaListBuilder =new StringBuilder().
				append(JSON_GET_URL).append("campaigns/")
				.append(parentCampId).append("/ideas.json?limit=").append(limit);

		String allCampIdeaListURl = allCampIdeaListBuilder.append("&page=" + (offset == 0 ? 1 : offset)).toString();

		Transaction tran=new Transaction(1, "GET", allCampIdeaListURl,Utility.getCookie(), 365, new String[]{},Cache.responseHandler, listener,null,1);

		// The refresh flag and campaign id go in extraInfo, replacing the null passed to the
		// constructor, so the response can be stored under the right campaign.
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("isRefresh", Boolean.valueOf(calledFromPullToRefresh));
		map.put("ideaCampId", parentCampId);
		tran.extraInfo=map;

		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	/**
	 * Does nothing when the docs list is empty or has no entry "0"; the entry under "0" must be an
	 * MFolder or the cast throws.
	 */
	public static void sendRootDocRequest(ICacheModifiedListener listener, Context context){

		Hashtable<String, AdvancedDocument> masterDocsList = DocsCache.masterDocsList;
		if(masterDocsList != null && !masterDocsList.isEmpty()){
			MFolder parentFolder = (MFolder)masterDocsList.get("0");

			if(parentFolder != null){
				// The root folder is marked with requestStatus 1 before queuing, so the status is
				// set even before the reply comes back.
				parentFolder.requestStatus = 1;

				StringBuilder docUrlBuilder = new StringBuilder();

				docUrlBuilder.append(JSON_GET_URL).
				append("folders").
				append(".json");

				// "0" is passed as the extra data to mark the reply as the root folder's contents.
				Transaction rootDocTrans = new Transaction(1,"GET", docUrlBuilder.toString(),
						Utility.getCookie(), 277, new String[]{}, Cache.responseHandler, listener, "0",1);

				TransactionQManager.getInstance().addRoRToQueue(rootDocTrans);
			}
		}
	}

	public static void sendSaveMetaDataRequest(String fileId, ICacheModifiedListener listener, String isBookMark, String title, String description) {

		StringBuilder url =new StringBuilder().
				append(JSON_GET_URL).append("v2/files/")
				.append(fileId).append("/save_metedata.json");

		String[] params = new String[]{isBookMark,title, description};
		Transaction docBookMark = new Transaction(1,"PUT",url.toString(),Utility.getCookie(),87, params,Cache.responseHandler,listener,fileId,1);
		TransactionQManager.getInstance().addRoRToQueue(docBookMark);
	}

	/**
	 * offset goes into the URL as a plain offset, not a page, and is also passed as the extra
	 * data.
	 */
	public static void sendSchedulePostRequest(ICacheModifiedListener listener, int offset){

		final String[] params = new String[]{Engage.sessionId};
		String postHttpUrl = JSON_GET_URL+"posts/scheduled_posts.json?offset="+offset;

		// The base instance reference must hold a live Context here; include_all is added only
		// when the server version check passes.
		boolean isServerVersion = Utility.isServerVersion15_2((Context) BaseActivity.getBaseInstance().get());
		if(isServerVersion)
			postHttpUrl = concatTwo(postHttpUrl, "&include_all=true");

		// first page and further pages use different request types
		int reqType = 545;
		// Offset 0 uses request type 545 and any other offset 546.
		if(offset !=0)
			reqType = 546;

		Transaction schedule = new Transaction(1,"GET",postHttpUrl,Utility.getCookie(),reqType,params,Cache.responseHandler,listener,offset,1);
		TransactionQManager.getInstance().addRoRToQueue(schedule);
	}

	/**
	 * Sends nothing when there is no network. filterby must be non-null; an empty filterby leaves
	 * out the location filter.
	 */
	public static void sendSearchColleagueRequest(String str, ICacheModifiedListener listener, Context context, boolean showByTeam, String filterby){

		if (Utility.isNetworkAvailable(context)){

			// Only spaces are encoded, as %20, over the whole URL after it is built; other special
			// characters in str or filterby go through as they are.
			String httpurl = new StringBuilder().
			  				append(JSON_GET_URL)
			  				.append("users/colleagues.json?query=")
			  				.append(str)
			  				.append(filterby.isEmpty() ? "" : concatTwo("&filter_by_location=" , filterby))
			  				.toString().replaceAll(" ","%20");

			if(Utility.isServerVersion13_1(context) && showByTeam)
				httpurl = concatTwo(httpurl, "&team_included=true");

			// Ad hoc results are asked for only when the listener is the conversation screen and
			// the server version check passes.
			if(listener instanceof MAConversationScreen && Utility.isServerVersion15_5(context))
				httpurl = concatTwo(httpurl, "&include_adhoc=true");

			HashMap<String, Object> map=new HashMap<>();
			map.put("searchString",str);
			map.put("teamMention",showByTeam);
			// fromTo false marks this as the general search; sendSearchColleagueRequestforToField
			// sends the same request type 290 with fromTo true, and that flag is what lets the
			// reply be told apart.
			map.put("fromTo",false);
			
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),290, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}
  
	/**
	 * Same as sendSearchColleagueRequest apart from the fromTo flag and never asking for ad hoc
	 * results.
	 */
	public static void sendSearchColleagueRequestforToField(String str, ICacheModifiedListener listener, Context context, boolean showByTeam, String filterby){

		if (Utility.isNetworkAvailable(context)){

			String httpurl = new StringBuilder().
	  				append(JSON_GET_URL)
	  				.append("users/colleagues.json?query=")
	  				.append(str)
	  				.append(filterby.isEmpty() ? "" : concatTwo("&filter_by_location=" , filterby))
	  				.toString().replaceAll(" ","%20");

			if(Utility.isServerVersion13_1(context) && showByTeam)
				httpurl = concatTwo(httpurl, "&team_included=true");

			HashMap<String, Object> map=new HashMap<>();
			map.put("searchString",str);
			map.put("teamMention",showByTeam);
			map.put("fromTo",true);
			
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),290, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}
	
	/**
	 * Posts to Engage.completeUrl with a fixed page size of "10"; the page number is sent as text,
	 * for example pageNo 3 becomes "3".
	 */
	public static void sendSearchCollegueRequestXML(int requestType, String searchText, String searchKeyword, int pageNo, ICacheModifiedListener listener){

		final String[] params=new String[]{Engage.sessionId,searchText,searchKeyword,"10",concatStringInt("",pageNo)};
		Transaction includeMyTeam = new Transaction(requestType,"POST",Engage.completeUrl,Utility.getCookie(),38,params,Cache.responseHandler,listener,searchKeyword,0);
		TransactionQManager.getInstance().addRoRToQueue(includeMyTeam);
	}
  
	public static void sendSearchHashTagsRequest(String str, ICacheModifiedListener listener, Context context){

		if (Utility.isNetworkAvailable(context)){

			// The limit of 10 is fixed; spaces are encoded over the whole URL after it is built.
			String httpurl = new StringBuilder().
	  				append(JSON_GET_URL)
	  				.append("hash_tags/search.json?query=")
	  				.append(str)
	  				.append("&limit=10")
	  				.toString().replaceAll(" ","%20");

			HashMap<String, Object> map=new HashMap<>();
			map.put("searchString",str);
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),611, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}

	public static void sendSearchIdeaCampaignRequest(String searchStr, ICacheModifiedListener listener, Context context, String selectedFilterId){
		if (Utility.isNetworkAvailable(context)){

			StringBuilder campaignDetailBuilder = new StringBuilder()
					.append(JSON_GET_URL)
					.append("campaigns.json")
					.append("?filter=")
					.append("minimal")
					.append("&query=")
					.append(searchStr);

			// The conversation filter is added only for a non-null, non-empty id, before spaces
			// are encoded, so the filter id is encoded as well.
			if(selectedFilterId != null && !selectedFilterId.isEmpty())
				campaignDetailBuilder.append("&conversation_id=").append(selectedFilterId);

			String httpurl = campaignDetailBuilder.toString().replaceAll(" ","%20");
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),366, null,Cache.responseHandler,listener,searchStr,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}

	public static void sendSearchProjectRequest(String str, String strToSearch, ICacheModifiedListener listener, Context context, boolean showByTeam){

		if (Utility.isNetworkAvailable(context)){
			StringBuilder builder = new StringBuilder();
			builder.append(JSON_GET_URL).
			append("teams/search.json?query=").
			append(strToSearch).
			append("&team_type=").
			append(str);

			String strURl = builder.toString().replaceAll(" ","%20");

			final HashMap<String, Object> map= new HashMap<>();
			map.put("fromCompose",showByTeam);
			map.put("strToBeSearch",strToSearch);
			
			// When the version check passes, the URL asks for group display and the same flag is
			// stored in the map so the response side reads the reply in the same mode.
			boolean showByGroup = Utility.isServerVersion13_1(context);
			map.put("showByGroup", showByGroup);
			if(showByGroup)
				strURl = concatTwo(strURl, "&show_by=group");
			
			Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),291, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchTeam);
		}
	}

	public static void sendSearchProjectRequestForCompose(String str, ICacheModifiedListener listener, Context context, String filterString){

		if (Utility.isNetworkAvailable(context)){

			StringBuilder builder = new StringBuilder();
			builder.append(JSON_GET_URL).
					append("teams/search.json?query=").
					append(str);

			final String strURl = builder.toString().replaceAll(" ","%20");

			HashMap<String, Object> map=new HashMap<>();
			map.put("FilterString",filterString);
			map.put("searchString",str);

			Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),539, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchTeam);
		}
	}

	/**
	 * The search text is added without any encoding, spaces included, unlike the other search
	 * methods; the limit of 250 is fixed.
	 */
	public static void sendSearchTeamForShareRequest(String checkText, ICacheModifiedListener listener){

		StringBuilder builder = new StringBuilder();
		builder.append(JSON_GET_URL)
				.append("conversations/get_teams_colleagues.json?limit=250&search_type=teams&search_query=")
				.append(checkText)
				.append("&sub_type=A");

		String strURl = builder.toString();
		Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),423, null,Cache.responseHandler,listener,checkText,1);
		TransactionQManager.getInstance().addRoRToQueue(searchTeam);
	}

	public static void sendSearchUserForShareRequest(String checkText, ICacheModifiedListener listener){

		StringBuilder builder = new StringBuilder();
		builder.append(JSON_GET_URL)
				.append("conversations/get_teams_colleagues.json?limit=250&search_type=colleagues&search_query=")
				.append(checkText)
				.append("&sub_type=A");

		String strURl = builder.toString();

		Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),424, null,Cache.responseHandler,listener,checkText,1);
		TransactionQManager.getInstance().addRoRToQueue(searchTeam);
	}

	public static void sendSecondaryFeedRequest(ICacheModifiedListener listener, Context mContext, int offset, int requestType, String updatedDate){
		String[] params;
		// The fixed fifteen-entry params array is identical to the one in
		// sendSecondaryUnreadFeedRequest.
		params = new String[]{Engage.sessionId,"0","20","2","","","","",Engage.domain,"","","N","","",""};

		String extras = "";
		extras = extras + "&feed_status_type=S";
		String httpurl = new StringBuilder().append(JSON_GET_URL).append("feeds.json?all_comments=N").append(extras).toString();

		// The team filter is added only when teams are selected and the feature is on; ids are
		// joined with commas, so teams 4 and 9 give "&conversation_ids=4,9".
		if(!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable)
			httpurl = newBuilderConcatTwo(httpurl, "&conversation_ids=").append(TextUtils.join(",", Cache.selectedFilterTeam.toArray())).toString();

		// The first page (offset 0) sends neither offset nor updated_from; later pages send both,
		// so updatedDate is only read when offset is non-zero.
		if(offset !=0)
			httpurl += "&offset=" + offset + "&updated_from=" + updatedDate;

		Transaction allFeeds = new Transaction(1,"GET",httpurl,Utility.getCookie(),requestType,params,Cache.responseHandler,listener,null,1);
		TransactionQManager.getInstance().addRoRToQueue(allFeeds);
	}

	/**
	 * Same as sendSecondaryFeedRequest but aimed at the what's new list with feeds only.
	 */
	public static void sendSecondaryUnreadFeedRequest(ICacheModifiedListener listener, Context mContext, int offset, int requestType, String updatedDate) {
		String[] params;
		params = new String[]{Engage.sessionId,"0","20","2","","","","",Engage.domain,"","","N","","",""};

		String extras = "";
		extras = extras + "&feed_status_type=S";
		String httpurl = new StringBuilder().append(JSON_GET_URL).append("feeds/whats_new.json?all_comments=N&feeds_only=true").append(extras).toString();

		if(!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable)
			httpurl = newBuilderConcatTwo(httpurl, "&conversation_ids=").append(TextUtils.join(",", Cache.selectedFilterTeam.toArray())).toString();

		if(offset !=0)
			httpurl += "&offset=" + offset + "&updated_from=" + updatedDate;

		Transaction getWhatsNew = new Transaction(1,"GET",httpurl,Utility.getCookie(),requestType,params,Cache.responseHandler,listener,null,1);
		TransactionQManager.getInstance().addRoRToQueue(getWhatsNew);
	}

	/**
	 * The caller supplies params; folderId is used as a folder or a file id depending on isFolder.
	 * Nothing is sent without a network.
	 */
	public static void sendShareDocumentRequest(ICacheModifiedListener listener, String folderId, Context context,  String[] params, boolean isFolder){
		if (Utility.isNetworkAvailable(context)){

			String httpurl;
			if(isFolder)
				httpurl	= new StringBuilder().append(JSON_GET_URL).append("v2/folders/").append(folderId +"/share.json").toString();
			else
				httpurl	= new StringBuilder().append(JSON_GET_URL).append("v2/files/").append(folderId +"/share.json").toString();

			Transaction shareDocument = new Transaction(1,"PUT",httpurl,Utility.getCookie(),120, params,Cache.responseHandler,listener,folderId,1);
			TransactionQManager.getInstance().addRoRToQueue(shareDocument);
		}
	}

	public static void sendSkillsRequest(ICacheModifiedListener listener, boolean isPullToRefresh, int offset){

		StringBuilder skillsUrl =new StringBuilder().
				append(JSON_GET_URL).
				append("v2/skills/get_skills.json?limit=20");

		String skillsUrlFormatted = skillsUrl.toString();
		// The first page leaves the offset out; the page size stays 20.
		if(offset != 0)
			skillsUrlFormatted = skillsUrlFormatted + "&offset=" + offset;
		
		Transaction skillsRequest=new Transaction(1,"GET", skillsUrlFormatted,Utility.getCookie(),83, new String[]{},Cache.responseHandler,listener,Boolean.valueOf(isPullToRefresh),1);
		TransactionQManager.getInstance().addRoRToQueue(skillsRequest);
	}

	public static void sendSpecialNotificationsRequest(ICacheModifiedListener parent){

		// No request is queued until Engage.completeUrl is set.
		if (Engage.completeUrl != null) {
			StringBuilder feedStr = new StringBuilder()
					.append(JSON_GET_URL)
					.append("users/notifications/get_important_dates.json");

			// new String[1] sends one null parameter, not an empty array.
			Transaction feedDetail = new Transaction(1,"GET", feedStr.toString(),
					Utility.getCookie(),346, new String[1],Cache.responseHandler,parent,null,1);
			TransactionQManager.getInstance().addRoRToQueue(feedDetail);
		}
	}

	/**
	 * listener here is a String, not a callback, and the transaction goes through the HTTP
	 * messaging queue rather than the RoR queue.
	 */
	public static void sendSubscribeOverHttp(String sessionId, final String listener) {
		Log.d("RequestUtility", "sendSubscribeOverHttp : BEGIN");
		StringBuilder feedStr = new StringBuilder()
				.append(JSON_GET_URL)
				.append("httpsMessaging");

		String[] params = new String[]{Engage.felixId,Engage.sessionId,sessionId};

		Transaction socketModeTrans = new Transaction(1,"POST", feedStr.toString(),
				Utility.getCookie(), 4, params,Utility.getresponseHandler(),listener, 1);

		TransactionQManager.getInstance().addHttpMsgToQueue(socketModeTrans);
	}

	public static void sendSubscribePodcastRequest(ICacheModifiedListener listener, String action, String userId){

		StringBuilder url =new StringBuilder().
				append(JSON_GET_URL).
				append("posts/subscribe_podcasts.json?subscribe_to=")
				.append(action)
				.append("&filter_by=")
				.append(userId);

		Transaction transaction = new Transaction(1,"POST",url.toString(),Utility.getCookie(),496, new String[0],Utility.getresponseHandler(),listener,null,1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendSufficientRewardPointsRequest(ICacheModifiedListener listener, boolean isTeamFlag, String teamIds,
														 String teamNames, String selectedRewardId, String teamUrlImage,
														 String ecardTitle, String ecardMessage, String comment){

		String visibility = isTeamFlag ? "T" : "C";
		String[] params = new String[]{visibility, teamIds,teamNames,selectedRewardId,teamUrlImage,ecardTitle,ecardMessage,comment};

		StringBuilder feedStr = new StringBuilder().
				append(JSON_GET_URL).
				append("v2/recognitions/sufficient_rewards_points_available.json");

		HashMap<String,Object> map = new HashMap<>();
		// The stored tag is a string resource id chosen by isTeamFlag, matching the "T" or "C"
		// visibility sent in params.
		map.put("tagValue",isTeamFlag ? R.string.share_with_team : R.string.to_all_my_followers);
		map.put("ProjectID", teamNames);

		Transaction addFeed = new Transaction(1,"POST",feedStr.toString(),
				Utility.getCookie(),523,params,Cache.responseHandler,listener, map,1);

		TransactionQManager.getInstance().addRoRToQueue(addFeed);
	}

	/**
	 * The reply goes to the given transactionListener instead of Cache.responseHandler.
	 */
	public static void sendSurveyDetailRequest(ICacheModifiedListener listener, String svId, IHttpTransactionListener transactionListener, String qpo){

		StringBuilder feedStr = new StringBuilder()
				.append(JSON_GET_URL)
				.append("v2/survey/")
				.append(svId)
				.append("/play.json");

		String[] params = new String[]{Engage.sessionId,svId,qpo};

		Transaction svDetails = new Transaction(1,"GET", feedStr.toString(),
				Utility.getCookie(),398, params,transactionListener,listener,svId,1);

		TransactionQManager.getInstance().addRoRToQueue(svDetails);
	}

	public static void sendTOSAccept(ICacheModifiedListener listener){

		StringBuilder tosAgreeUrl = new StringBuilder().append(JSON_GET_URL).append("users/tos.json");
		Transaction passTransaction = new Transaction(1,"PUT",tosAgreeUrl.toString(),Utility.getCookie(),443,new String[]{"true"},Cache.responseHandler,listener,null,1);
		TransactionQManager.getInstance().addRoRToQueue(passTransaction);
	}

	public static void sendTaskActions(String actionType, String taskId, String title, String bucket, ICacheModifiedListener listener){

		String[] params = new String[]{taskId,actionType,title};
		HashMap<String,Object> map = new HashMap<>();
		map.put("bucket", bucket);
		map.put("action", actionType);

		// Unlike the other methods, this Transaction is built without the trailing 1 argument, and
		// the URL starts from JSON_ACTION_TASK_URL rather than JSON_GET_URL.
		Transaction taskActionTransaction=new Transaction(1,"PUT",new StringBuilder().append(JSON_ACTION_TASK_URL).append(taskId).append("/lifecycle.json").toString(),Utility.getCookie(),106,params,Cache.responseHandler, listener,map);
		TransactionQManager.getInstance().addRoRToQueue(taskActionTransaction);
	}

	public static void sendTeamAwardListRequest(ICacheModifiedListener listener, MConversation conversation,
			Context context, int page) {
		String url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id=" + conversation.id
				+ "&page=" + page;
		String domain = Engage.domain;
		String serverUrl;
		if (domain == null || domain.trim().length() == 0 || (serverUrl = Engage.url) == null
				|| serverUrl.trim().length() == 0) {
			// Domain or server got lost, restore them from the stored preferences
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(context);
			Engage.domain = preferences.getString("domain", "");
			Engage.url = preferences.getString("server_url", "");
			Constants.JSON_GET_URL = CommonHelpers.appendTwo(
					CommonHelpers.newBuilder("https://").append(Engage.domain).append("."), Engage.url, "/api/");
			// The URL has to be rebuilt here because the first one was made from the stale base
			// before the restore.
			url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id=" + conversation.id
					+ "&page=" + page;
		}
		// Selected core values narrow the award list; with an empty selection no tag_ids parameter
		// is added at all rather than an empty one.
		String requestUrl = !Cache.selectedCoreValues.isEmpty()
				? CommonHelpers.builderOf(url, "&tag_ids=").append(TextUtils.join(",", Cache.selectedCoreValues))
						.toString()
				: url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 484, new String[0],
				Utility.getresponseHandler(), listener, conversation, 1);
		HashMap<String, Object> map = new HashMap<>();
		map.put("conv", conversation);
		map.put("pageNo", page);
		transaction.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamDetailsRequest(ICacheModifiedListener listener, MConversation conversation,
			Context context, boolean isFromLink) {
		String url = CommonHelpers.appendTwo(new StringBuilder().append(Constants.JSON_GET_URL).append("teams/"),
				conversation.id, ".json");
		String apiUrl = CommonHelpers.newBuilder("https://").append(Utility.getDomainUrl(context)).append("/api/")
				.toString();
		// If the stored domain is missing, the string concatenation puts the text "null" into
		// apiUrl. In that case the current base URL is kept and the shared constant is not
		// overwritten.
		if (!apiUrl.contains("null")) {
			Constants.JSON_GET_URL = apiUrl;
			url = CommonHelpers.appendTwo(new StringBuilder().append(Constants.JSON_GET_URL).append("teams/"),
					conversation.id, ".json");
		}
		String detailsUrl = CommonHelpers.concat(url, "?skip_member_check=true&send_details=true");
		// Newer servers also return every module in the team details. Older servers get the plain
		// details URL.
		String requestUrl = Utility.isServerVersion13_1(context)
				? CommonHelpers.concat(detailsUrl, "&include_all_modules=true")
				: detailsUrl;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 121, new String[0],
				Utility.getresponseHandler(), listener, conversation, 1);
		HashMap<String, Object> map = new HashMap<>();
		map.put("conv", conversation);
		// Records whether the details request came from a link, so the response side can act on
		// it.
		map.put("isFromLink", isFromLink);
		transaction.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * The path depends on the team type: 1 uses projects/, 3 uses departments/, and any other
	 * value keeps the default groups/ URL.
	 */
	public static void sendTeamJoinRequest(ICacheModifiedListener listener, Project project, int requestType) {
		String url = CommonHelpers.appendTwo(new StringBuilder().append(Constants.JSON_GET_URL).append("groups/"),
				project.id, "/members.json");
		int teamType = project.teamType;
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendTwo(builder.append(path), project.id, "/members.json");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendTwo(builder.append(path), project.id, "/members.json");
		}
		// Sends the session id and team id as POST parameters. The caller picks the request type,
		// so the same builder serves different join actions.
		String[] params = {Engage.sessionId, project.id};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, project, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * A null limit and a null offset together mean the request carries no paging parameters.
	 */
	public static void sendTeamMembersRequest(ICacheModifiedListener listener, String limit, String offset,
			Project project, int requestType, Object original) {
		StringBuilder builder = new StringBuilder().append(Constants.JSON_GET_URL);
		String path = "groups/";
		String url = CommonHelpers.appendTwo(builder.append("groups/"), project.id, "/members.json");
		int teamType = project.teamType;
		StringBuilder teamBuilder;
		if (teamType == 1) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 3) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 4) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "conversations/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		}
		Transaction transaction;
		if (limit == null && offset == null) {
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, new String[0],
					Cache.responseHandler, listener, original);
		} else {
			// When only one of limit and offset is given, the other is passed on as null inside
			// the params array.
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType,
					new String[]{limit, offset}, Cache.responseHandler, listener, original);
		}
		HashMap<String, Object> map = new HashMap<>();
		map.put("ProjectId", project.id);
		map.put("original", original);
		// Only a non-zero offset is flagged, so the handler can treat that response as a further
		// page rather than the first one.
		if (offset != null && !offset.equalsIgnoreCase("0")) {
			map.put("offset", true);
		}
		transaction.extraInfo = map;
		// appendLimitOffsetQuery runs before queueing, so the paging query is in the url when the
		// transaction is sent.
		appendLimitOffsetQuery(transaction);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamMembersSearchRequest(ICacheModifiedListener listener, Project project,
			String searchString) {
		StringBuilder builder = new StringBuilder().append(Constants.JSON_GET_URL);
		String path = "groups/";
		String url = CommonHelpers.appendTwo(builder.append("groups/"), project.id, "/members.json");
		int teamType = project.teamType;
		StringBuilder teamBuilder;
		if (teamType == 1) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 3) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 4) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			url = CommonHelpers.appendTwo(teamBuilder.append("conversations/"), project.id, "/members.json");
		}
		// The search text goes into the URL exactly as given, with no encoding. A null search
		// string sends the plain member list URL.
		String requestUrl = searchString != null ? CommonHelpers.concatThree(url, "?search=", searchString) : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 412, new String[0],
				Cache.responseHandler, listener, null);
		HashMap<String, Object> map = new HashMap<>();
		map.put("ProjectId", project.id);
		map.put("searchString", searchString);
		transaction.extraInfo = map;
		appendLimitOffsetQuery(transaction);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Team type codes GRP, PRJ and DEP are matched without regard to case. Any other code, or
	 * null, leaves url as the bare base URL with no modules path.
	 */
	public static void sendTeamModule(String teamType, ICacheModifiedListener listener, Project project) {
		String url = Constants.JSON_GET_URL;
		StringBuilder builder;
		String path;
		if (teamType != null && teamType.equalsIgnoreCase("GRP")) {
			builder = CommonHelpers.newBuilder(url);
			path = "groups";
			url = CommonHelpers.appendTwo(builder.append(path).append("/"), project.id, "/modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("PRJ")) {
			builder = CommonHelpers.newBuilder(url);
			path = "projects";
			url = CommonHelpers.appendTwo(builder.append(path).append("/"), project.id, "/modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("DEP")) {
			builder = CommonHelpers.newBuilder(url);
			path = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
			url = CommonHelpers.appendTwo(builder.append(path).append("/"), project.id, "/modules.json");
		}
		// The team type code is passed as the transaction's context object, so the response can be
		// matched to the kind of team it came from.
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 434, null,
				Cache.responseHandler, listener, teamType, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Replaces a team's module set with a PUT. The module names become the request parameters,
	 * kept in list order.
	 */
	public static void sendTeamModule(String teamType, ICacheModifiedListener listener, ArrayList<String> modules,
			String teamId) {
		String url = Constants.JSON_GET_URL;
		StringBuilder builder;
		String path;
		if (teamType != null && teamType.equalsIgnoreCase("GRP")) {
			builder = CommonHelpers.newBuilder(url);
			path = "groups";
			url = CommonHelpers.appendFour(builder, path, "/", teamId, "/manage_modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("PRJ")) {
			builder = CommonHelpers.newBuilder(url);
			path = "projects";
			url = CommonHelpers.appendFour(builder, path, "/", teamId, "/manage_modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("DEP")) {
			builder = CommonHelpers.newBuilder(url);
			path = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
			url = CommonHelpers.appendFour(builder, path, "/", teamId, "/manage_modules.json");
		}
		// An empty module list produces an empty parameter array. A null list throws before
		// anything is queued.
		String[] params = modules.toArray(new String[modules.size()]);
		Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 435, params,
				Cache.responseHandler, listener, teamType, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamRequest(String feedType, String message, int requestType, ArrayList<String> projectIds,
			String tempFeedId, String attachmentIds, String mentionIds, ICacheModifiedListener listener,
			boolean sendNotification, String extraValue) {
		// The notification flag is only understood by newer servers
		String notificationFlag = Utility.isServerVersion13_1(EngageApp.baseAppIntsance.get().getApplicationContext())
				? String.valueOf(sendNotification) : "";
		// The parameter order here is positional, so it must stay as it is. Project ids are joined
		// with commas, for example ids 5 and 9 become "5,9".
		String[] params = {feedType, "project", TextUtils.join(",", projectIds), attachmentIds, message, mentionIds,
				notificationFlag, extraValue};
		String url = CommonHelpers.appendTwo(new StringBuilder(), Constants.JSON_GET_URL, "feeds.json");
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, null, 1);
		HashMap<String, Object> map = CommonHelpers.mapOf("myMsg", message);
		map.put("projectid", TextUtils.join(",", projectIds));
		// The temporary feed id goes with the request, so the response can replace the locally
		// shown placeholder feed.
		map.put("tempFeedId", tempFeedId);
		transaction.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallMentionTypeRequest(String teamId, int teamType, ICacheModifiedListener listener,
			int offset, String updatedFrom) {
		// The fixed values "0", "20", "2" sit next to the session and team ids as wall parameters.
		// Every wall request below sends the same set.
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/mentions.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/mentions.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/mentions.json?all_comments=N");
		}
		// Paging is added only for a non-zero offset. The base URL already has a query, so the
		// paging parameters are joined with "&".
		String requestUrl = offset != 0 ? url + "&offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 402, params,
				Cache.responseHandler, listener, null, 1);
		// The offset is stored as the extra info, so the handler can tell the first page from a
		// later one.
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallMyFeedsRequest(String teamId, int teamType, ICacheModifiedListener listener,
			int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/my_feeds.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/my_feeds.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/my_feeds.json?all_comments=N");
		}
		String requestUrl = offset != 0 ? url + "&offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 590, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallPinnedStatusTypeRequest(String teamId, int teamType,
			ICacheModifiedListener listener, int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/pinned.json");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/pinned.json");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/pinned.json");
		}
		// The pinned URL has no query string of its own, so its paging parameters start with "?"
		// instead of "&".
		String requestUrl = offset != 0 ? url + "?offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 498, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallPrimaryStatusTypeRequest(String teamId, int teamType,
			ICacheModifiedListener listener, int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		}
		// The status type P is always added, including on the first page. S on the secondary wall
		// works the same way; the two differ only in this flag and in the request type.
		String statusUrl = CommonHelpers.concat(url, "&feed_status_type=P");
		String requestUrl = offset != 0 ? statusUrl + "&offset=" + offset + "&updated_from=" + updatedFrom
				: statusUrl;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 400, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Loads the first page of the wall only. It adds no offset and no status filter and stores no
	 * extra info.
	 */
	public static void sendTeamWallRequest(String teamId, int teamType, ICacheModifiedListener listener) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		}
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 56, params,
				Cache.responseHandler, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallSecondaryStatusTypeRequest(String teamId, int teamType,
			ICacheModifiedListener listener, int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		}
		String statusUrl = CommonHelpers.concat(url, "&feed_status_type=S");
		String requestUrl = offset != 0 ? statusUrl + "&offset=" + offset + "&updated_from=" + updatedFrom
				: statusUrl;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 401, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallUnreadFeedRequest(String teamId, int teamType, ICacheModifiedListener listener,
			int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/unread.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/unread.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/unread.json?all_comments=N");
		}
		String requestUrl = offset != 0 ? url + "&offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 591, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Both calls ask for 20 greetings a page. The time window is one month here and one week in
	 * the week variant.
	 */
	public static void sendThisMonthsGreetingRequest(ICacheModifiedListener listener, int offset) {
		String[] params = {Engage.sessionId};
		String url = CommonHelpers.appendThree(new StringBuilder(), Constants.JSON_GET_URL,
				"v2/greetings/get_greeting_feeds.json?time=", "1month");
		String requestUrl;
		int requestType;
		// Paging requests use their own request type
		if (offset != 0) {
			// An offset of 40, for example, gives "...time=1month&limit=20&offset=40".
			requestUrl = CommonHelpers.concatWithNumber(url, "&limit=20&offset=", offset);
			requestType = 509;
		} else {
			requestUrl = CommonHelpers.concat(url, "&limit=20");
			requestType = 508;
		}
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, Integer.valueOf(offset), 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendThisWeekGreetingRequest(ICacheModifiedListener listener, int offset) {
		String[] params = {Engage.sessionId};
		String url = CommonHelpers.appendThree(new StringBuilder(), Constants.JSON_GET_URL,
				"v2/greetings/get_greeting_feeds.json?time=", "1week");
		String requestUrl;
		int requestType;
		// Paging requests use their own request type
		if (offset != 0) {
			requestUrl = CommonHelpers.concatWithNumber(url, "&limit=20&offset=", offset);
			requestType = 511;
		} else {
			requestUrl = CommonHelpers.concat(url, "&limit=20");
			requestType = 510;
		}
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, Integer.valueOf(offset), 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTrackerApproval(ICacheModifiedListener listener, boolean approve, String itemId,
			String remarks) {
		// The approve flag becomes the action word, which goes first and is followed by the item
		// id and the remarks.
		String[] params = {approve ? "approve" : "decline", itemId, remarks};
		String url = CommonHelpers.appendTwo(new StringBuilder(), Constants.JSON_GET_URL,
				"v2/tracker/automations/appove_or_decline.json");
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 678, params,
				Cache.responseHandler, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Typing status is sent only when the stored "last_logged_in" flag is false; if the key is
	 * missing it defaults to true, so nothing is sent. The status travels over HTTP when the
	 * fallback is on, and otherwise through the push service.
	 */
	public static void sendTypingStatus(EngageMMessage message, String[] params) {
		if (!PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get())
				.getBoolean("last_logged_in", true)) {
			if (Cache.isHTTPFallback) {
				sendTypingStatusOverHttp(params, message);
			} else {
				PushService pushService = PushService.getPushService();
				// When the push service is not running, the status is dropped without any error.
				if (pushService != null) {
					pushService.sendTypingStatus(params, message);
				}
			}
		}
	}

	public static void sendTypingStatusOverHttp(String[] params, EngageMMessage message) {
		String url = CommonHelpers.appendTwo(new StringBuilder(), Constants.JSON_GET_URL, "httpsMessaging");
		// The typing payload is encoded as message type 264 and sent together with the felix and
		// session ids to the HTTP messaging endpoint.
		String encoded = RequestEncoder.getInstance().encode(264, params);
		String[] httpParams = {Engage.felixId, Engage.sessionId, encoded};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 264, httpParams,
				Utility.getresponseHandler(), message, 1);
		// Goes on the HTTP message queue, not the request queue used everywhere else in this
		// class.
		TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
	}

	public static void sendTypingText(EngageMMessage message, String[] params) {
		// Typing text goes only through the push service. With no service, nothing is sent, and
		// there is no HTTP fallback here.
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.sendTypingText(params, message);
		}
	}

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
