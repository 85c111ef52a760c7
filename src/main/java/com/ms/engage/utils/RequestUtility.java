package com.ms.engage.utils;

import app.text.CommonHelpers;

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

/**
 * Builds and queues server requests. Each method assembles a URL under Constants.JSON_GET_URL (or
 * a task URL constant), packs its values into a request-param array, and hands a Transaction to
 * TransactionQManager. Results arrive through Cache.responseHandler and the listener passed in.
 * The numeric request type tells the handler which response it is parsing, so it must stay paired
 * with its URL.
 */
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
        // The page number is also passed to the transaction as its extra data, so the handler
        // knows which page the rows belong to.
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
}
