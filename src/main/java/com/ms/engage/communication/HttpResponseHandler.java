package com.ms.engage.communication;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.OrgUser;
import com.ms.engage.Cache.OrgUserCache;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.WikiViewer;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.LeaderboardItem;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.LibraryItemModel;
import com.ms.engage.model.LibraryModel;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.CurriculumStepsModel;
import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.model.MyStaffLearningModel;
import com.ms.engage.model.LocationExtraInfoModel;
import com.ms.engage.model.OfficeLocationModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.model.TrackerSubmission;
import com.ms.engage.model.VaultModel;
import com.ms.engage.model.VaultTabModel;
import com.ms.engage.ui.FilterCategoryModel;
import com.ms.engage.ui.MediaCategoryModel;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ChatNotificationModel;
import com.ms.engage.ui.MessageAckMembersList;
import com.ms.engage.ui.UserReactionModel;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.SSOAppsWebView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Receives every answered (or failed) transaction on the main thread. It first works out whether
 * the answer is an error and which kind (no network, session expired, device disabled or wiped,
 * service down, an error the server reported), then turns the answer of the request types that
 * screens read into the app's models and caches, and last hands the transaction to its cache
 * listener (the screen's cacheModified).
 *
 * Answers are read in the keys the models read: feeds as the short-code maps Feed(HashMap) takes,
 * teams and colleagues as the maps MATeamsCache.addTeamsToCache and
 * MAColleaguesCache.addColleaguesToMainList take, chat messages as the maps a pushed chat message
 * carries. "data" is always an object.
 */
public class HttpResponseHandler implements IHttpTransactionListener {

    private static final String TAG = "HttpResponseHandler";

    /** Set while a sign-in started for an expired session is under way, so it starts once. */
    private static boolean sessionRenewPending;

    @Override
    public void gotResponse(MTransaction transaction) {
        if (transaction == null)
            return;
        Log.d(TAG, "gotResponse() : BEGIN requestType " + transaction.requestType);
        MResponse mResponse = transaction.mResponse;
        if (mResponse.response == null)
            mResponse.response = new HashMap<String, Object>();
        Context context = getContext();

        boolean serviceDown = markErrors(transaction, context);
        if (!mResponse.isError && !serviceDown) {
            try {
                handleAnswer(transaction, context);
            } catch (RuntimeException e) {
                // An answer in an unexpected shape must not take the app down; the screen still
                // hears of it and reads what it can.
                Log.e(TAG, "gotResponse() : answer of requestType " + transaction.requestType + " not read: " + e);
            }
        } else if (mResponse.isError) {
            handleFailure(transaction);
        }

        if (transaction.cacheModifiedListener != null) {
            transaction.cacheModifiedListener.cacheModified(transaction);
        }
        Log.d(TAG, "gotResponse() : END requestType " + transaction.requestType);
    }

    private static Context getContext() {
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            return BaseActivity.baseIntsance.get();
        if (PushService.getPushService() != null)
            return PushService.getPushService();
        if (EngageApp.baseAppIntsance != null)
            return EngageApp.baseAppIntsance.get();
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Errors
    // ------------------------------------------------------------------------------------------

    /**
     * Sets isError, errorString and code for every kind of failure, and "error_code" in the
     * answer (the HTTP status, "200" for an answer that came through). Returns true for a
     * service-down answer, which stays a non-error so the screens' service-down path reads it.
     */
    private boolean markErrors(MTransaction transaction, Context context) {
        MResponse mResponse = transaction.mResponse;
        HashMap<String, Object> response = mResponse.response;

        // No answer at all: the offline path of TransactionRunnable sets only "gotResponse" to
        // the reason; MHttpManager adds "errorMessage".
        if (response.containsKey("gotResponse")) {
            String reason = "" + response.get("gotResponse");
            String message = response.get("errorMessage") != null ? "" + response.get("errorMessage") : null;
            if (reason.equals("exception") || reason.equals("host_exception") || reason.equals("errorMessage")) {
                mResponse.errorString = message != null ? message : mResponse.errorString;
            } else if (reason.equals("In Airplane mode") && context != null) {
                mResponse.errorString = context.getString(R.string.in_airplane_mode) + " " + context.getString(R.string.app_name);
            } else {
                mResponse.errorString = reason;
            }
            if (mResponse.errorString == null && context != null)
                mResponse.errorString = context.getString(R.string.network_error);
            mResponse.isError = true;
            return false;
        }

        if (!response.containsKey("error_code"))
            response.put("error_code", mResponse.code != null ? mResponse.code : "200");

        // Service down: {"data": {"Service_Down": "15"}}, whatever the status.
        Object data = response.get("data");
        if (data instanceof HashMap && ((HashMap) data).containsKey("Service_Down")) {
            ((HashMap) data).put("Service_Down", "" + ((HashMap) data).get("Service_Down"));
            mResponse.isError = false;
            mResponse.errorString = null;
            return true;
        }

        String co = response.get("CO") != null ? "" + response.get("CO") : "";

        // Device disabled or wiped by an admin: "access": {"status": "DP"|"D"|"WP"|"WO", "message"}
        // or "CO": "DEVICE_DISABLED"|"WIPEOUT_DEVICE".
        String accessStatus = "";
        if (response.get("access") instanceof HashMap && ((HashMap) response.get("access")).get("status") != null)
            accessStatus = "" + ((HashMap) response.get("access")).get("status");
        if (co.equals("DEVICE_DISABLED") || accessStatus.equalsIgnoreCase("DP") || accessStatus.equalsIgnoreCase("D")) {
            mResponse.isError = true;
            mResponse.errorString = "DEVICE_DISABLED";
            return false;
        }
        if (co.equals("WIPEOUT_DEVICE") || accessStatus.equalsIgnoreCase("WP") || accessStatus.equalsIgnoreCase("WO")) {
            mResponse.isError = true;
            mResponse.errorString = "WIPEOUT_DEVICE";
            return false;
        }

        // Session expired (401): every request but the sign-in itself signs in again; screens read
        // the handled marker and close quietly.
        if (co.equals("INVALID_SESSION")) {
            mResponse.isError = true;
            if (transaction.requestType == 1) {
                String message = serverMessage(response);
                mResponse.errorString = message != null ? message
                        : (context != null ? context.getString(R.string.error_txt) : "");
                sessionRenewPending = false;
            } else if (transaction.requestType != 10) {
                response.put("CO", "HANDLE_INVALID_SESSION");
                mResponse.errorString = "";
                mResponse.code = "401";
                if (!sessionRenewPending && BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                    sessionRenewPending = true;
                    BaseActivity.baseIntsance.get().onSessionExpiry();
                }
            }
            return false;
        }

        // An error the server reported, with or without an error status.
        boolean reportsError = response.get("error") instanceof HashMap || response.get("errors") instanceof HashMap;
        if (mResponse.isError || reportsError) {
            mResponse.isError = true;
            String message = serverMessage(response);
            if (message != null)
                mResponse.errorString = message;
            else if (mResponse.errorString == null && response.get("server_error_msg") != null)
                mResponse.errorString = "" + response.get("server_error_msg");
            else if (mResponse.errorString == null && context != null)
                mResponse.errorString = context.getString(R.string.error_txt);
        }
        return false;
    }

    /** The message of an error answer: error.message, error.status, errors.error[.message], message. */
    private static String serverMessage(HashMap<String, Object> response) {
        Object error = response.get("error");
        if (error instanceof HashMap) {
            Object message = ((HashMap) error).get("message");
            if (message == null)
                message = ((HashMap) error).get("status");
            if (message != null && !("" + message).trim().isEmpty())
                return "" + message;
        } else if (error instanceof String && !((String) error).trim().isEmpty()) {
            return (String) error;
        }
        Object errors = response.get("errors");
        if (errors instanceof HashMap) {
            Object inner = ((HashMap) errors).get("error");
            if (inner instanceof ArrayList && !((ArrayList) inner).isEmpty())
                inner = ((ArrayList) inner).get(0);
            if (inner instanceof HashMap && ((HashMap) inner).get("message") != null)
                return "" + ((HashMap) inner).get("message");
            if (inner instanceof String)
                return (String) inner;
        }
        if (response.get("errorMessage") != null)
            return "" + response.get("errorMessage");
        if (response.get("message") instanceof String && !((String) response.get("message")).trim().isEmpty())
            return (String) response.get("message");
        return null;
    }

    /** Marks the request flags of a failed list request and tells the waiting lists. */
    private void handleFailure(MTransaction transaction) {
        switch (transaction.requestType) {
            case 1:
                sessionRenewPending = false;
                break;
            case 2:
            case 46:
            case 61:
                Cache.isWhatsNewRequestSent = false;
                Cache.refreshFeedsRequestNotSent = true;
                break;
            case 263:
            case 691:
                Cache.inboxRequestResponse = 3;
                break;
            case 275:
                Cache.unreadInboxRequestResponse = 3;
                break;
            case 256:
            case 289:
                Cache.colleaguesRequestResponse = 3;
                if (Cache.listener != null)
                    Cache.listener.gotColleaguesData();
                break;
            case 354:
            case 355:
                Cache.everyonePplReqSend = 3;
                break;
            case 53:
                Cache.projectsRequestResponse = 3;
                if (Cache.projectListener != null)
                    Cache.projectListener.gotProjectList(3);
                break;
            case 277:
            case 278:
                Cache.docsRequestResponse = 3;
                if (Cache.docsListener != null && transaction.extraInfo instanceof String)
                    Cache.docsListener.gotDocsList(3, (String) transaction.extraInfo);
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Answers
    // ------------------------------------------------------------------------------------------

    private void handleAnswer(MTransaction transaction, Context context) {
        HashMap<String, Object> response = transaction.mResponse.response;
        int requestType = transaction.requestType;
        switch (requestType) {
            case 1:
                handleLogin(transaction, context);
                break;
            case 126: {
                // a team joined: its screens read the team asked for and the team joined (none while a private team's
                // request waits for its owner)
                Project team = (Project) transaction.extraInfo;
                HashMap<String, Object> joined = new HashMap<>();
                joined.put("project", team);
                joined.put("addedProject", team.isPrivate ? null : team);
                transaction.extraInfo = joined;
                break;
            }
            case 135:
                handleConfiguration(transaction, context);
                handleVaultFolders(transaction);
                break;
            // feed lists
            case 2:
            case 46:
                handleFeedList(transaction, FeedsCache.myFeedsList);
                if (requestType == 46) {
                    // the refresh is the feed the All tab shows (it redraws from primaryFeedsList on 46)
                    handleFeedList(transaction, FeedsCache.primaryFeedsList);
                    Cache.refreshFeedsRequestNotSent = true;
                    if (Cache.feedsListner != null)
                        Cache.feedsListner.gotFeedsList(requestType, -129);
                }
                break;
            case 61:
            case 62:
                Cache.whatsnewFeedRequestResponse = true;
                Cache.isWhatsNewRequestSent = false;
                handleFeedList(transaction, FeedsCache.myUnreadFeedsList);
                break;
            case 43:
                Cache.watchedFeedRequestResponse = true;
                handleFeedList(transaction, FeedsCache.myWatchedFeedsList);
                break;
            // a colleague's wall (first and older pages)
            case 20:
            case 58:
                handleFeedList(transaction, FeedsCache.colleaguesFeedsList);
                break;
            // a feed deleted (its id is the request's extra): taken out of every feed list
            case 7:
                FeedsCache.getInstance().deleteFeed((String) transaction.extraInfo);
                break;
            // who liked a feed, a comment or a file: the list the likes page shows
            case 321:
            case 348:
                if (dataMap(response) != null && dataMap(response).get("users") instanceof ArrayList)
                    Cache.setLikeMembers((ArrayList) dataMap(response).get("users"));
                break;
            // questions: all, answered, unanswered, pinned (first page, later page)
            case 73:
            case 74:
                Cache.allQuestionsFeedRequestResponse = true;
                handleFeedList(transaction, FeedsCache.allQuestions);
                break;
            case 75:
            case 76:
                Cache.answeredQuestionsFeedRequestResponse = true;
                handleFeedList(transaction, FeedsCache.answeredQuestions);
                break;
            case 79:
            case 80:
                Cache.unansweredQuestionsFeedRequestResponse = true;
                handleFeedList(transaction, FeedsCache.unansweredQuestions);
                break;
            case 81:
            case 82:
                Cache.pinnedQuestionsFeedRequestResponse = true;
                handleFeedList(transaction, FeedsCache.pinnedQuestions);
                break;
            case 499:
            case 500:
                handleFeedList(transaction, FeedsCache.allGreetring);
                break;
            // a greeting sent (v2/greetings.json): its feed, data.FEED, heads the greetings kept
            case 514:
                handleNewGreeting(transaction);
                break;
            // an award given (v2/recognitions.json): its feed, data.FEED, heads the recognitions kept
            case 473:
                handleNewAward(transaction);
                break;
            case 45:
            case 48:
                Cache.mentionFeedRequestResponse = true;
                handleFeedList(transaction, FeedsCache.myMentionedFeedsList);
                break;
            case 308:
            case 313:
                handleFeedList(transaction, FeedsCache.unreadmyMentionedFeedsList);
                break;
            case 304:
            case 309:
                handleFeedList(transaction, FeedsCache.primaryFeedsList);
                break;
            case 305:
            case 310:
                handleFeedList(transaction, FeedsCache.unreadPrimaryFeedsList);
                break;
            case 306:
            case 311:
                handleFeedList(transaction, FeedsCache.secondaryFeedsList);
                break;
            case 307:
            case 312:
                handleFeedList(transaction, FeedsCache.unreadSecondaryFeedsList);
                break;
            // direct messages: the inbox (first or next page, refresh)
            case 41:
            case 49:
                handleDirectMessages(transaction, FeedsCache.directMessagesList);
                FeedsCache.directMessagesParsed = true;
                break;
            // the Messages tabs: pinned, drafts, archived, approvals (first or next page, refresh)
            case 337:
            case 338:
                handleDirectMessages(transaction, FeedsCache.pinnedDirectMessagesList);
                FeedsCache.isPinnedDirectMessagesParsed = true;
                break;
            case 462:
            case 464:
                handleDirectMessages(transaction, FeedsCache.draftDirectMessagesList);
                FeedsCache.isDraftDirectMessagesParsed = true;
                break;
            case 463:
            case 465:
                handleDirectMessages(transaction, FeedsCache.archivedDirectMessagesList);
                FeedsCache.isArchiveDirectMessagesParsed = true;
                break;
            case 521:
            case 522:
                handleDirectMessages(transaction, FeedsCache.approvalsDirectMessagesList);
                FeedsCache.isActionItemDirectMessagesParsed = true;
                break;
            // the status screen's suggested and recent statuses
            case 580:
                Cache.suggestionStatus.clear();
                Cache.suggestionStatus.addAll(statusModels(dataMap(response), "suggestions", true));
                Cache.recentStatus.clear();
                Cache.recentStatus.addAll(statusModels(dataMap(response), "custom_status", false));
                break;
            // a hashtag's feeds
            case 609:
            case 610:
                handleFeedList(transaction, FeedsCache.hashTagsFeeds);
                break;
            // hashtags: a search (611), a category's list, its first page (614) or a next one (615)
            case 611:
            case 614:
            case 615:
                handleHashTags(transaction);
                break;
            // the company's posts (company news)
            case 324:
                handleCompanyNews(transaction, FeedsCache.companyNewsFeedsList);
                break;
            // the Posts screen's tabs: all, announcements, pinned, archived (first page, later page)
            case 486:
            case 487:
                handleCompanyNews(transaction, FeedsCache.postAll);
                FeedsCache.isAllPostParse = true;
                break;
            case 491:
            case 492:
                handleCompanyNews(transaction, FeedsCache.postAnnouncement);
                FeedsCache.isAnnouncementPostParse = true;
                break;
            case 489:
            case 490:
                handleCompanyNews(transaction, FeedsCache.postPinned);
                FeedsCache.isPinnedPostParse = true;
                break;
            case 653:
            case 654:
                handleCompanyNews(transaction, FeedsCache.postArchivedList);
                FeedsCache.isArchivedPostParse = true;
                break;
            // the Posts screen's drafts and scheduled posts (first page, later page)
            case 540:
            case 541:
                handlePostList(transaction, Cache.draftPost);
                Cache.isDraftPostParse = true;
                break;
            case 545:
            case 546:
                handlePostList(transaction, Cache.schedulePost);
                Cache.isSchedulePostParse = true;
                break;
            // a new post or status update, a new poll
            case 200:
            case 340:
            case 680:
            case 331:
            case 68:
                handleNewFeed(transaction);
                handleSavedPost(transaction);
                // the screen in front (the feed, Questions) redraws its list with the new poll or question
                if ((requestType == 331 || requestType == 68) && Cache.getInstance().UIStaleListener != null)
                    Cache.getInstance().UIStaleListener.UIStale(requestType);
                break;
            // one feed with its comments
            case 136:
                handleFeedDetails(transaction);
                break;
            // a new comment, or a reply to one
            case 8:
            case 33:
            case 323:
                handleNewComment(transaction);
                break;
            // a comment deleted: dropped from its feed (requestParam: option id, feed id, parent id; extraInfo its id)
            case 9:
                FeedsCache.getInstance().deleteComment(FeedsCache.getInstance().getFeed(transaction.requestParam[1]), (String) transaction.extraInfo);
                break;
            // chats
            case 263:
                handleConversations(transaction);
                Cache.inboxRequestResponse = 2;
                break;
            case 275:
                handleConversations(transaction);
                Cache.unreadInboxRequestResponse = 2;
                break;
            case 67:
                handleConversations(transaction);
                Cache.whatsnewChatRequestResponse = true;
                break;
            case 691:
                handlePinnedActiveConversations(transaction);
                Cache.inboxRequestResponse = 2;
                break;
            case 258:
                handleChatHistory(transaction);
                break;
            // a chat's unread important messages (conversations/<id>/message/get_important_messages.json): the list its screen shows
            case 445:
                handleImportantMessages(transaction);
                break;
            // the chat list's notifications tab, and a notification acknowledged there
            case 682:
                handleChatNotifications(transaction);
                break;
            case 683:
                handleChatNotificationAcked(transaction);
                break;
            // an ack message's report: who acknowledged it and who not
            case 280:
                handleAckReport(transaction);
                break;
            case 257:
                handleStartedChat(transaction, context);
                break;
            // a chat created with a colleague (a message forwarded or shared to one with no chat yet): cached with its
            // members, so the colleague carries its id, and handed to the screen as the transaction's extraInfo
            case 261:
                handleCreatedGroupChat(transaction);
                if (transaction.extraInfo instanceof MConversation && !((MConversation) transaction.extraInfo).isGroup) {
                    MConversation chat = (MConversation) transaction.extraInfo;
                    transaction.extraInfo = MAConversationCache.getInstance().addChat(chat.id, new String[]{com.ms.engage.Engage.felixId, chat.otherUserID}, context, true, true, chat.name);
                }
                break;
            case 335:
                handleCreatedGroupChat(transaction);
                break;
            // colleagues
            case 289:
            case 256:
            // the colleagues the user follows (the People screen's "I am following")
            case 54:
                handleColleagues(transaction);
                break;
            // the online colleagues (RequestUtility.sendColleaguesPresenceRequest)
            case 51:
                handleOnlineColleagues(transaction);
                break;
            case 110:
                handleFollowers(transaction);
                break;
            // the People screen's "My followers"
            case 356:
                handleFollowers(transaction);
                handleMyFollowers(transaction);
                break;
            case 354:
            case 355:
                handleEveryone(transaction);
                break;
            case 290:
            case 412:
                handleColleagueSearch(transaction);
                break;
            case 474:
                handleProfile(transaction, context);
                break;
            // office locations: a page of the list, one location's details
            case 459:
            case 460:
                handleOfficeLocations(transaction);
                break;
            // org chart
            case 685:
            case 690:
            case 692:
            case 693:
            case 686:
                handleOrgChart(transaction);
                break;
            // teams
            case 53:
                handleTeams(transaction);
                break;
            // teams/search.json: the teams matching the search (291 from the team lists, 539 from the composer's team picker)
            case 291:
            case 539:
                handleTeamSearch(transaction);
                break;
            // conversations/get_teams_colleagues.json searched for teams (423, a team picker's filter): the teams found, in MATeamsCache.searchListForShare
            case 423: {
                HashMap data = dataMap(transaction.mResponse.response);
                MATeamsCache.searchListForShare.clear();
                if (data != null && data.get("teams") instanceof ArrayList)
                    for (Object item : (ArrayList) data.get("teams")) {
                        Project team = item instanceof HashMap ? readTeam((HashMap) item) : null;
                        if (team != null)
                            MATeamsCache.searchListForShare.add(team);
                    }
                break;
            }
            case 121:
                handleTeamDetails(transaction);
                break;
            case 112:
                handleTeamMembers(transaction);
                break;
            case 29:
            case 267: // colleagues added to a group chat (conversations/<id>/manage.json)
                handleAddedTeamMembers(transaction);
                break;
            case 433:
                handleSavedTeam(transaction);
                break;
            // a team deleted (DELETE teams/<id>.json, its id the request's extra): out of every team list
            case 283:
                MATeamsCache.removeProjectFromList((String) transaction.extraInfo);
                break;
            case 434:
                handleTeamModules(transaction);
                break;
            // a to-do section added, updated, deleted or the sections reordered: the user's sections as they now stand
            case 448: // the deleted section (the request's extra, its to-dos sorted into it first): they move to None at once
                ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList());
                ToDosCache.deleteTodoPriority((ToDoItem.Priority) transaction.extraInfo);
                ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList());
            case 449:
            case 450:
            case 451:
                handleToDoSections(dataMap(transaction.mResponse.response), false);
                break;
            // the people who share to-do sections with the user (todos/get_shared_to.json): the Shared with me tab's list
            case 452: {
                HashMap data = dataMap(transaction.mResponse.response);
                if (data != null && data.get("users") instanceof ArrayList) {
                    ToDosCache.shareUser.clear();
                    ToDosCache.shareUser.addAll(colleagueModels((ArrayList) data.get("users")));
                }
                break;
            }
            case 372:
                handleNewFolder(transaction);
                break;
            // a file's details (files/{id}.json): data.file kept in DocsCache, where the file's screen reads it
            case 124: {
                HashMap data = dataMap(transaction.mResponse.response);
                if (data == null || !(data.get("file") instanceof HashMap))
                    break;
                HashMap map = (HashMap) data.get("file");
                Object known = DocsCache.masterDocsList.get(text(map, "id"));
                MFile file = known instanceof MFile ? (MFile) known : new MFile(text(map, "id"), text(map, "name"));
                file.name = text(map, "name");
                file.size = text(map, "size");
                file.uploadedBy = text(map, "owner_name");
                file.updatedAt = text(map, "updated_at");
                file.parentDocID = text(map, "folder_id");
                file.docRole = text(map, "role_name");
                file.mLink = text(map, "mlink");
                DocsCache.masterDocsList.put(text(map, "id"), file);
                break;
            }
            // a file's comments (files/{id}/comments.json), replies under their comment: the screen's list (page 1 anew) and its "comments"
            case 370: {
                java.util.Vector<Comment> comments = DocsCache.getInstance().addComments(new java.util.Vector<>(), dataMap(response) != null ? dataMap(response) : new HashMap());
                if ("1".equals(transaction.requestParam[0]))
                    Cache.tempCommentList.clear();
                Cache.tempCommentList.addAll(comments);
                HashMap<String, Object> info = new HashMap<>();
                info.put("comments", new ArrayList<>(comments));
                transaction.extraInfo = info;
                break;
            }
            // who viewed a post (v2/analytics/get_object_views): data.views fill the viewers' list (a first page, offset=1, anew), extraInfo how many came
            case 388: {
                ArrayList rows = dataMap(response) != null && dataMap(response).get("views") instanceof ArrayList ? (ArrayList) dataMap(response).get("views") : new ArrayList();
                if (transaction.url.endsWith("offset=1"))
                    Cache.wikisViewerList.clear();
                for (Object row : rows) {
                    WikiViewer viewer = new WikiViewer();
                    viewer.userID = text((HashMap) row, "user_id");
                    viewer.name = text((HashMap) row, "name");
                    viewer.userImageUrl = text((HashMap) row, "photo");
                    viewer.userViewCount = Integer.parseInt(text((HashMap) row, "view_count"));
                    viewer.updatedAt = text((HashMap) row, "viewed_at");
                    if (((HashMap) row).get("platforms") instanceof ArrayList)
                        for (Object platform : (ArrayList) ((HashMap) row).get("platforms"))
                            viewer.platforms.add("" + platform);
                    Cache.wikisViewerList.add(viewer);
                }
                transaction.extraInfo = rows.size();
                break;
            }
            // a file's access history (v2/files/{id}/access_history.json): its rows added to the screen's list, and how many came
            case 377: {
                HashMap data = dataMap(response) != null ? dataMap(response) : new HashMap();
                ArrayList rows = data.get("access_history") instanceof ArrayList ? (ArrayList) data.get("access_history") : new ArrayList();
                for (Object row : rows) {
                    com.ms.engage.model.AccessModel access = new com.ms.engage.model.AccessModel();
                    access.userId = text((HashMap) row, "user_id");
                    access.userName = text((HashMap) row, "user_name");
                    access.accessType = text((HashMap) row, "access_type");
                    access.accessTime = text((HashMap) row, "access_time");
                    access.accessStr = access.userName;
                    Cache.tempAccessModelHistory.add(access);
                }
                data.put("serverListSize", rows.size());
                response.put("data", data);
                break;
            }
            // a renamed file: the cached file takes the server's name
            case 371:
                if (dataMap(response) != null && dataMap(response).get("file") instanceof HashMap) {
                    HashMap file = (HashMap) dataMap(response).get("file");
                    if (DocsCache.masterDocsList.get(text(file, "id")) instanceof MFile)
                        DocsCache.masterDocsList.get(text(file, "id")).name = Utility.decodeTags(text(file, "name"));
                }
                break;
            // a renamed folder: the cached folder takes the server's name
            case 376:
                if (dataMap(response) != null && dataMap(response).get("folder") instanceof HashMap) {
                    HashMap folder = (HashMap) dataMap(response).get("folder");
                    if (DocsCache.masterDocsList.get(text(folder, "id")) instanceof MFolder)
                        DocsCache.masterDocsList.get(text(folder, "id")).name = Utility.decodeTags(text(folder, "name"));
                }
                break;
            // moved files or folders: the folder they came from (the request's fromId) no longer holds them
            case 369:
            case 373:
                if (transaction.extraInfo instanceof HashMap && DocsCache.masterDocsList.get((String) ((HashMap) transaction.extraInfo).get("fromId")) instanceof MFolder) {
                    MFolder from = (MFolder) DocsCache.masterDocsList.get((String) ((HashMap) transaction.extraInfo).get("fromId"));
                    for (Object id : (ArrayList) ((HashMap) transaction.extraInfo).get("ids")) {
                        Object moved = DocsCache.masterDocsList.get((String) id);
                        from.folders.remove(moved);
                        from.uploadFolders.remove(moved);
                        from.files.remove(moved);
                    }
                }
                break;
            // the user's role on a file or folder (its sheet's actions): the cached document keeps it
            case 381: {
                Object doc = transaction.extraInfo instanceof String ? DocsCache.masterDocsList.get((String) transaction.extraInfo) : transaction.extraInfo;
                if (doc instanceof com.ms.engage.Cache.AdvancedDocument && response.containsKey("role_name"))
                    ((com.ms.engage.Cache.AdvancedDocument) doc).docRole = text(response, "role_name");
                break;
            }
            // a team's wall: primary, secondary, mentions, pinned, my posts, unread
            case 400:
            case 401:
            case 402:
            case 498:
            case 590:
            case 591:
                handleTeamWall(transaction);
                break;
            case 24:
            case 518:
            case 519:
                handleTeamPage(transaction, context);
                break;
            // the calendar's event types (events/get_event_setting_details.json)
            case 497:
                handleCustomEventSettings(transaction);
                break;
            // documents: the root folder (folders.json), one folder's contents, the Files screen's tabs (v2/folders/{id}.json)
            case 277:
            case 278:
            case 382:
                handleFolderDocs(transaction);
                break;
            // learning
            case 593:
                handleMyLearning(transaction, Cache.myLearningList);
                break;
            case 598:
                handleMyLearning(transaction, Cache.otherCourse);
                break;
            case 599:
                handleMyLearning(transaction, Cache.teamLearningList);
                break;
            case 600:
            case 624:
                handleCourse(transaction);
                break;
            case 594:
                handleCourseCatalog(transaction);
                break;
            case 673:
                handleCourseSearch(transaction);
                break;
            case 659:
            case 660:
                handleCurriculum(transaction);
                break;
            case 684:
                handleMyStaffLearning(transaction);
                break;
            case 662:
                handleTranscripts(transaction);
                break;
            case 651:
                handleCertificates(transaction);
                break;
            // the bell's notifications (410, 411: the Activities tab's), and marking them read
            case 137:
            case 138:
            case 410:
            case 411:
                handleNotifications(transaction);
                break;
            case 414:
            case 415:
                handleNotificationsRead(transaction);
                break;
            // media gallery
            case 562:
                handleMediaItems(transaction, Cache.mainMediaGalleryItems);
                break;
            case 564:
                handleMediaItems(transaction, Cache.projectMediaGalleryItems);
                break;
            case 565:
                handleMediaItems(transaction, Cache.tempMediaGalleryItems);
                break;
            case 650:
                handleMediaFilters(transaction);
                break;
            // task lists: pending, delegated, completed (first and next pages), the same for a team
            case 141:
            case 142:
            case 147:
            case 148:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 158:
            case 159:
            case 160:
                handleTasks(transaction);
                break;
            // an added to-do
            case 163:
                handleNewToDo(transaction);
                break;
            // wiki lists: mine, pinned, recent, drafts, all
            case 177:
            case 183:
            case 184:
            case 185:
            case 384:
                handleWikiList(transaction);
                break;
            // a team's wikis and posts (first and next pages)
            case 175:
            case 181:
            case 176:
            case 182:
                handleTeamPostsOrWikis(transaction);
                break;
            // notes: all of them, mine, pinned, shared with me, and a new one
            case 528:
                handleNotes(transaction, Cache.allNotes);
                break;
            case 529:
                handleNotes(transaction, Cache.myNotes);
                break;
            case 530:
                handleNotes(transaction, Cache.pinnedNotes);
                break;
            case 531:
                handleNotes(transaction, Cache.sharedNotes);
                break;
            case 538:
                if (dataMap(response) != null && dataMap(response).get("note") instanceof HashMap) {
                    NoteModel note = noteModel((HashMap) dataMap(response).get("note"));
                    dataMap(response).put("note", note);
                    Cache.allNotes.remove(note);
                    Cache.allNotes.add(0, note);
                    Cache.myNotes.remove(note);
                    Cache.myNotes.add(0, note);
                }
                break;
            // a renamed note: the cached note takes the server's copy; a deleted one leaves the lists
            case 542:
                if (dataMap(response) != null && dataMap(response).get("note") instanceof HashMap)
                    dataMap(response).put("note", noteModel((HashMap) dataMap(response).get("note")));
                break;
            case 544:
                if (transaction.extraInfo instanceof String) {
                    NoteModel deleted = Cache.masterNotes.remove((String) transaction.extraInfo);
                    if (deleted != null) {
                        Cache.allNotes.remove(deleted);
                        Cache.myNotes.remove(deleted);
                        Cache.sharedNotes.remove(deleted);
                    }
                }
                break;
            // one post
            case 314:
                if (dataMap(response) != null && dataMap(response).get("post") instanceof HashMap) {
                    Post post = new Post((HashMap<String, Object>) dataMap(response).get("post"), 2);
                    Cache.masterPostList.put(post.id, post);
                }
                break;
            // one wiki page
            case 315:
                if (dataMap(response) != null && dataMap(response).get("wiki") instanceof HashMap)
                    cachedWiki((HashMap) dataMap(response).get("wiki")).canDelete = text((HashMap) dataMap(response).get("wiki"), "can_delete").equals("true"); // the page offers Delete by it
                break;
            // what the viewer may do with a wiki: its sheet offers the actions these allow
            case 390:
                if (dataMap(response) != null && Cache.masterPostList.get("" + transaction.extraInfo) != null) {
                    Cache.masterPostList.get("" + transaction.extraInfo).canEdit = text(dataMap(response), "can_edit").equals("true");
                    Cache.masterPostList.get("" + transaction.extraInfo).canDelete = text(dataMap(response), "can_delete").equals("true");
                }
                break;
            // a renamed wiki (386) takes the server's copy; a deleted one (387) leaves every list; a duplicate (393) heads
            // the lists that hold its original (extraInfo), as the newest
            case 386:
                if (dataMap(response) != null && dataMap(response).get("wiki") instanceof HashMap)
                    cachedWiki((HashMap) dataMap(response).get("wiki"));
                break;
            case 387:
                if (transaction.extraInfo instanceof HashMap && Cache.masterPostList.get("" + ((HashMap) transaction.extraInfo).get("postID")) != null) {
                    Post gone = Cache.masterPostList.remove("" + ((HashMap) transaction.extraInfo).get("postID"));
                    for (Post list : Cache.masterPostList.values())
                        list.posts.remove(gone);
                }
                break;
            case 393:
                if (dataMap(response) != null && dataMap(response).get("wiki") instanceof HashMap) {
                    Post copy = cachedWiki((HashMap) dataMap(response).get("wiki"));
                    for (Post list : new ArrayList<>(Cache.masterPostList.values()))
                        if (list.posts.contains(Cache.masterPostList.get("" + transaction.extraInfo)) && !list.posts.contains(copy))
                            list.posts.add(0, copy);
                }
                break;
            // the wikis a search found (wikis.json?search_string=)
            case 297:
                if (dataMap(response) != null && dataMap(response).get("wikis") instanceof ArrayList) {
                    Cache.searchWikis.clear();
                    for (Object item : (ArrayList) dataMap(response).get("wikis"))
                        if (item instanceof HashMap)
                            Cache.searchWikis.add(cachedWiki((HashMap) item));
                }
                break;
            // the company's pages, a team's pages, and one of them
            case 330:
            case 328:
                handleCompanyPages(transaction);
                break;
            case 316:
                if (dataMap(response) != null && dataMap(response).get("site_page") instanceof HashMap) {
                    Post page = new Post((HashMap<String, Object>) dataMap(response).get("site_page"), 4);
                    Cache.masterPostList.put(page.id, page);
                }
                break;
            // trackers
            case 575:
                handleTrackers(transaction, Cache.allTrackerList);
                break;
            case 576:
                handleTrackers(transaction, Cache.pinnedTrackerList);
                break;
            case 577:
                handleTrackers(transaction, Cache.projectTrackerList);
                break;
            // library
            case 646:
                handleLibraries(transaction);
                break;
            case 647:
                handleLibraryItems(transaction);
                break;
            // a tracker's submissions of the user
            case 648:
                handleMySubmissions(transaction);
                break;
            // vault: the second factor was accepted; a folder's files
            case 677:
                handleVaultTwoFaAccepted(transaction);
                break;
            case 674:
                handleVaultFiles(transaction);
                break;
            // the bell: how many notifications are unread
            case 517:
                if (dataMap(response) != null) {
                    Cache.allUnreadNotifyCount = (int) toLong(text(dataMap(response), "unread_count"));
                    if (Cache.notifier != null)
                        Cache.notifier.updateCounts();
                }
                break;
            // a quiz (or a survey, 398) to play, its results, and an answer the server took (399 a survey's)
            case 395:
            case 397:
            case 398:
                handleQuiz(transaction);
                break;
            case 396:
            case 399:
                if (transaction.extraInfo instanceof HashMap && ((HashMap) transaction.extraInfo).get("quiz") instanceof QuizSurveyModel)
                    ((QuizSurveyModel) ((HashMap) transaction.extraInfo).get("quiz")).questions
                            .get((Integer) ((HashMap) transaction.extraInfo).get("questionPos")).requestStatus = 2;
                break;
            // the stories of a feed
            case 574:
                handleStories(transaction);
                break;
            // ideas: all of them, a team's
            case 357:
            case 404:
                handleIdeas(transaction, requestType == 357 ? Cache.allIdeasList : Project.teamIdeaList);
                break;
            // one idea's details (ideas/<id>.json: data.idea), kept in the ideas' cache
            case 362:
                if (dataMap(response) != null && dataMap(response).get("idea") instanceof HashMap)
                    Cache.addIdea(readIdea((HashMap) dataMap(response).get("idea")), true);
                break;
            // a new idea (ideas.json: data.idea): first in the Idea box's list, once that list is loaded
            case 60:
                if (!Cache.allIdeasList.isEmpty() && dataMap(response) != null && dataMap(response).get("idea") instanceof HashMap)
                    Cache.allIdeasList.add(0, Cache.addIdea(readIdea((HashMap) dataMap(response).get("idea")), true));
                break;
            // idea campaigns: all of them, a team's, one campaign's details, one campaign's ideas
            case 363:
            case 405:
                handleIdeaCampaigns(transaction, requestType == 363 ? Cache.ideaCampaignList : Project.teamIdeaCampaignList);
                break;
            // the lighter campaign lists (filter=minimal): all of them, a team's
            case 406:
                Cache.isIdeaCampaignListFetched = true;
            case 407:
                handleIdeaCampaigns(transaction, requestType == 406 ? Cache.ideaCampaignListLite : Project.teamIdeaCampaignListLite);
                break;
            case 364:
                handleIdeaCampaigns(transaction, null);
                break;
            case 365:
                if (transaction.extraInfo instanceof HashMap && Cache.masterIdeaCampaignList.get("" + ((HashMap) transaction.extraInfo).get("ideaCampId")) != null)
                    handleIdeas(transaction, Cache.masterIdeaCampaignList.get("" + ((HashMap) transaction.extraInfo).get("ideaCampId")).ideas);
                break;
            // awards: the categories, one category's awards, the award feeds (first page, refresh);
            // greetings: the card categories and one category's cards, read the same way
            case 77:
            case 512:
                handleAwardCategories(transaction, requestType == 77 ? Cache.awardCategoryList : Cache.greetingCategoryList);
                break;
            case 78:
            case 513:
                handleAwards(transaction, requestType == 78 ? Cache.awardCategoryList : Cache.greetingCategoryList);
                break;
            case 479:
            case 480:
                Cache.recognitionFeedRequestResponse = true;
                handleFeedList(transaction, FeedsCache.recognitionFeedList);
                break;
            // a colleague's awards (a page of v2/recognitions/get_profile_awards.json)
            case 485: {
                // a page after the first adds to the awards listed
                ArrayList<Feed> earlier = transaction.url.matches(".*[?&]page=1(&.*)?") ? new ArrayList<Feed>() : new ArrayList<Feed>(FeedsCache.colleagueAwardFeedList);
                handleFeedList(transaction, FeedsCache.colleagueAwardFeedList);
                earlier.removeAll(FeedsCache.colleagueAwardFeedList);
                FeedsCache.colleagueAwardFeedList.addAll(0, earlier);
                break;
            }
            // the leaderboard of the period asked (v2/recognitions/get_leaderboard_info.json): users, teams
            case 482:
            case 483:
                handleLeaderboard(transaction, requestType == 482 ? Cache.userLeaderBoardList : Cache.teamLeaderBoardList);
                break;
            default:
                // The screen that sent it reads the answer itself; a to-do list among them gets
                // its items as ToDoItem objects.
                handleToDoList(transaction);
                break;
        }
    }

    /** A leaderboard answer: data.leaderboard, rows of id, name, user_image, award_count, rank and type, in place of the list's. */
    @SuppressWarnings("unchecked")
    private static void handleLeaderboard(MTransaction transaction, ArrayList list) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("leaderboard") instanceof ArrayList))
            return;
        list.clear();
        for (Object item : (ArrayList) data.get("leaderboard")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            list.add(new LeaderboardItem(text(map, "id"), text(map, "name"), text(map, "user_image"), text(map, "award_count"),
                    text(map, "rank"), text(map, "type")));
        }
    }

    /**
     * A quiz to play (v2/quiz/<id>/play.json) or its results (results.json): data.quiz holds id,
     * title, description, success_message, failure_message, end_time, passing_percentage,
     * answered_count, is_completed, can_retake, correct_count, my_percentage and questions (id,
     * question, type 0 one answer / 1 several / 2 descriptive, options, is_mandatory, your_answer,
     * correct_answer, is_correct). It is put in the answer as the QuizSurveyModel "quizdata".
     */
    private void handleQuiz(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("quiz") instanceof HashMap))
            return;
        HashMap map = (HashMap) data.get("quiz");
        QuizSurveyModel quiz = new QuizSurveyModel(text(map, "id"));
        quiz.quizTitle = Utility.decodeTags(text(map, "title"));
        quiz.quizDesc = text(map, "description");
        quiz.successMsg = text(map, "success_message");
        quiz.failureMsg = text(map, "failure_message");
        quiz.quizEndTime = toLong(text(map, "end_time"));
        quiz.passingPercentage = (int) toLong(text(map, "passing_percentage"));
        quiz.passingCriteria = quiz.passingPercentage > 0;
        quiz.totalQuestionAnswered = (int) toLong(text(map, "answered_count"));
        quiz.isCompleted = text(map, "is_completed").equals("true");
        quiz.canRetakeQuiz = text(map, "can_retake").equals("true");
        quiz.totalCorrectCount = (int) toLong(text(map, "correct_count"));
        quiz.myPercentage = (int) toLong(text(map, "my_percentage"));
        quiz.questions = new ArrayList<QuestionsModel>();
        for (Object item : map.get("questions") instanceof ArrayList ? (ArrayList) map.get("questions") : new ArrayList()) {
            HashMap q = (HashMap) item;
            QuestionsModel question = new QuestionsModel();
            question.questionID = text(q, "id");
            question.questinName = Utility.decodeTags(text(q, "question"));
            question.questionType = (int) toLong(text(q, "type"));
            question.isMandatory = text(q, "is_mandatory").equals("true");
            question.answerList = texts(q.get("options"));
            question.correctAnswer = texts(q.get("correct_answer"));
            question.correctAnswerMaxSize = new ArrayList<Integer>(java.util.Collections.nCopies(question.correctAnswer.size(), 0));
            question.isCorrect = text(q, "is_correct").equals("true");
            if (q.get("your_answer") != null) {
                question.yourAnswerList = texts(q.get("your_answer"));
                question.yourAnswerText = question.yourAnswerList.isEmpty() ? "" : question.yourAnswerList.get(0);
                question.requestStatus = 2;
            }
            quiz.questions.add(question);
        }
        quiz.totalQuestions = quiz.questions.size();
        data.put("quizdata", quiz);
    }

    private static ArrayList<String> texts(Object list) {
        ArrayList<String> texts = new ArrayList<String>();
        if (list instanceof ArrayList)
            for (Object item : (ArrayList) list)
                texts.add(Utility.decodeTags("" + item));
        else if (list != null)
            texts.add(Utility.decodeTags("" + list));
        return texts;
    }

    /**
     * The stories posted to a feed (view_all_stories.json): data.stories holds comment maps (see
     * Comment(HashMap)), kept in Cache.masterStory under the feed id of extraInfo, a first page
     * (offset 0) replacing what was there. extraInfo then becomes whether no more are left.
     */
    private void handleStories(MTransaction transaction) {
        HashMap info = transaction.extraInfo instanceof HashMap ? (HashMap) transaction.extraInfo : new HashMap();
        transaction.extraInfo = Boolean.TRUE;
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("stories") instanceof ArrayList))
            return;
        String feedId = "" + info.get("feedId");
        ArrayList<Comment> stories = Cache.masterStory.get(feedId);
        if (stories == null || Integer.valueOf(0).equals(info.get("offset"))) {
            stories = new ArrayList<Comment>();
            Cache.masterStory.put(feedId, stories);
        }
        for (Object item : (ArrayList) data.get("stories"))
            stories.add(new Comment((HashMap) item));
        transaction.extraInfo = stories.size() >= toLong(text(data, "total_count"));
    }

    /**
     * A to-do list (todos/pending.json, todos/completed.json): data.TODO_LIST holds maps with id,
     * title, priority, position, updated_at (milliseconds) and is_completed ("true"/"false"); they
     * are replaced in the answer by ToDoItem objects and kept in ToDosCache.masterToDos (the other
     * user's list, asked for with share_user_id, in masterToDosOther). The user's own lists also
     * fill the pending or completed list and the sections (data.sections: id, priority,
     * priority_name, color, is_readonly, is_enable).
     */
    /**
     * The user's to-do sections (data.sections: id, priority, priority_name, description, color, is_readonly,
     * is_enable, share_with and share_users, the colleagues a section is shared with), as a to-do list and each
     * section's add, update, delete and reorder (448 to 451) answer them; a sharer's list (other), the sections they share.
     */
    private static void handleToDoSections(HashMap data, boolean other) {
        if (data == null || !(data.get("sections") instanceof ArrayList))
            return;
        ArrayList<ToDoItem.Priority> sections = new ArrayList<>();
        java.util.LinkedHashMap<Integer, ToDoItem.Priority> byPriority = new java.util.LinkedHashMap<>();
        for (Object section : (ArrayList) data.get("sections")) {
            if (!(section instanceof HashMap))
                continue;
            HashMap map = (HashMap) section;
            ToDoItem.Priority priority = new ToDoItem.Priority((int) toLong(text(map, "priority")));
            priority.id = text(map, "id");
            priority.name = Utility.decodeTags(text(map, "priority_name"));
            priority.description = Utility.decodeTags(text(map, "description"));
            priority.color = text(map, "color");
            priority.is_readonly = text(map, "is_readonly").equalsIgnoreCase("true");
            priority.is_enable = !text(map, "is_enable").equalsIgnoreCase("false");
            if (!text(map, "share_with").isEmpty())
                priority.shareType = text(map, "share_with");
            priority.shareUsersList = new ArrayList<>();
            if (map.get("share_users") instanceof ArrayList)
                for (Object userId : (ArrayList) map.get("share_users"))
                    if (MAColleaguesCache.getColleague("" + userId) != null)
                        priority.shareUsersList.add(MAColleaguesCache.getColleague("" + userId));
            sections.add(priority);
            byPriority.put(priority.priority, priority);
        }
        if (other) {
            ToDosCache.toDoPriorityOther = sections;
            ToDosCache.toDoPriorityMasterOther = byPriority;
        } else {
            ToDosCache.toDoPriority = sections;
            ToDosCache.toDoPriorityMaster = byPriority;
        }
    }

    private void handleToDoList(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("TODO_LIST") instanceof ArrayList))
            return;
        boolean other = transaction.url != null && transaction.url.contains("share_user_id=");
        // the user's sections (priorities), under which ToDosCache sorts the pending list (a sharer's, theirs)
        handleToDoSections(data, other);
        ArrayList<ToDoItem> items = new ArrayList<ToDoItem>();
        for (Object item : (ArrayList) data.get("TODO_LIST")) {
            if (item instanceof ToDoItem) {
                items.add((ToDoItem) item);
            } else if (item instanceof HashMap) {
                HashMap map = (HashMap) item;
                String id = text(map, "id");
                if (id.isEmpty())
                    continue;
                ToDoItem toDo = new ToDoItem(id, Utility.decodeTags(text(map, "title")), (int) toLong(text(map, "priority")),
                        (int) toLong(text(map, "position")), toLong(text(map, "updated_at")),
                        text(map, "is_completed").equalsIgnoreCase("true"));
                toDo.dueDate = toLong(text(map, "due_date"));
                items.add(toDo);
                if (other)
                    ToDosCache.masterToDosOther.put(id, toDo);
                else
                    ToDosCache.masterToDos.put(id, toDo);
            }
        }
        data.put("TODO_LIST", items);
        // the user's own pending (162) and completed (169) lists are the ones the to-do tabs show
        if (!other && transaction.requestType == 162)
            ToDosCache.setPendingToDoList(items);
        else if (!other && transaction.requestType == 169)
            ToDosCache.setcompletedToDoList(items);
        // a sharer's pending (453) and completed (454) lists, which their to-do tabs show
        else if (transaction.requestType == 453)
            ToDosCache.addPendingTodoForOther(items);
        else if (transaction.requestType == 454)
            ToDosCache.addCompletedTodoForOther(items);
    }

    /**
     * An added to-do (todos.json): the item the list shows since the request was sent (the
     * transaction's extraInfo, under a temporary id) takes the id the server gave it.
     */
    private void handleNewToDo(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || text(data, "id").isEmpty() || !(transaction.extraInfo instanceof ToDoItem))
            return;
        ToDoItem item = (ToDoItem) transaction.extraInfo;
        ToDosCache.masterToDos.remove(item.id);
        item.id = text(data, "id");
        if (data.get("todo") instanceof HashMap) // its title as the lists read it (HTML), not as typed
            item.title = Utility.decodeTags(text((HashMap) data.get("todo"), "title"));
        ToDosCache.masterToDos.put(item.id, item);
        item.underProcessing = false;
    }

    /**
     * login.json: the session, the user and the company host are kept (Utility.handleLoginResponse)
     * and the configuration is asked for next, for the same listener; the sign-in screens wait for
     * it. "isLoginSuccess" tells them the answer was read.
     */
    private void handleLogin(MTransaction transaction, Context context) {
        sessionRenewPending = false;
        if (context == null)
            return;
        HashMap<String, Object> response = transaction.mResponse.response;
        boolean success = Utility.handleLoginResponse(context, response, transaction.cacheModifiedListener);
        response.put("isLoginSuccess", success);
        if (success) {
            RequestUtility.sendConfigurationRequest(transaction.cacheModifiedListener, context, false);
        } else {
            transaction.mResponse.isError = true;
            String message = serverMessage(response);
            transaction.mResponse.errorString = message != null ? message : context.getString(R.string.error_txt);
        }
    }

    /**
     * configuration.json: the sign-in screens keep the settings themselves; for every other screen
     * they are kept here.
     */
    private void handleConfiguration(MTransaction transaction, Context context) {
        if (context == null)
            return;
        Object listener = transaction.cacheModifiedListener;
        if (listener instanceof LoginView || listener instanceof SSOAppsWebView)
            return;
        Utility.handleConfigurationSettings(context, transaction.mResponse.response,
                transaction.cacheModifiedListener, transaction.extraInfo);
    }

    // ---- feeds ----

    /**
     * A feed list: data.FEED_LIST holds the feed maps (short codes, see Feed(HashMap)). They are
     * replaced in the answer by the cached Feed objects, and the first page replaces the screen's
     * list while a later page (an "offset=" other than 0 in the address) is added to it.
     */
    private void handleFeedList(MTransaction transaction, ArrayList<Feed> destination) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null)
            return;
        ArrayList<Feed> feeds = readFeeds(data.get("FEED_LIST"), transaction.requestType);
        data.put("FEED_LIST", feeds);
        if (isFirstPage(transaction.url))
            destination.clear();
        FeedsCache.getInstance().addFeedstoCollection(feeds, destination);
        // the cached objects stand in the answer as well
        for (int i = 0; i < feeds.size(); i++) {
            Feed cached = FeedsCache.getInstance().getFeed(feeds.get(i).feedId);
            if (cached != null)
                feeds.set(i, cached);
        }
    }

    /**
     * Company news (posts/get_post_feeds.json) and the Posts tabs (posts/get_all_posts.json): a feed list whose items also carry the post's title
     * (company_news_header), its voice address (post_voice_url) and how many viewed it (post_view_count), read as
     * CompanyNewsFeedTable reads its columns of the same names.
     */
    private void handleCompanyNews(MTransaction transaction, ArrayList<Feed> destination) {
        HashMap data = dataMap(transaction.mResponse.response);
        ArrayList items = data != null && data.get("FEED_LIST") instanceof ArrayList ? new ArrayList((ArrayList) data.get("FEED_LIST")) : new ArrayList();
        handleFeedList(transaction, destination);
        for (Object item : items) {
            Feed feed = item instanceof HashMap ? FeedsCache.getInstance().getFeed(text((HashMap) item, "HI")) : null;
            if (feed == null)
                continue;
            feed.companyNewsHeader = text((HashMap) item, "company_news_header");
            feed.postVoiceUrl = text((HashMap) item, "post_voice_url");
            feed.isPostVoiceEnabled = !feed.postVoiceUrl.isEmpty();
            feed.updatedAt = text((HashMap) item, "updated_at"); // the viewers' list heads the post with it
            feed.totalViewCount = text((HashMap) item, "post_view_count").isEmpty() ? 0 : Integer.parseInt(text((HashMap) item, "post_view_count"));
        }
    }

    /**
     * Drafts and scheduled posts (posts/get_drafts.json, posts/scheduled_posts.json): data.posts become Posts in the
     * answer (the tabs read them there) and in the tab's list; a first page replaces what it held.
     */
    private void handlePostList(MTransaction transaction, ArrayList<Post> destination) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("posts") instanceof ArrayList))
            return;
        ArrayList<Post> posts = new ArrayList<Post>();
        for (Object item : (ArrayList) data.get("posts"))
            if (item instanceof HashMap) {
                Post post = new Post((HashMap<String, Object>) item, 2);
                post.isCompanyPost = post.conversation_id == null; // a post of no team is to everyone
                posts.add(post);
            }
        data.put("posts", posts);
        if (isFirstPage(transaction.url))
            destination.clear();
        destination.addAll(posts);
    }

    /**
     * The user's direct messages (the inbox or one of the Messages tabs' lists): each FEED_LIST item
     * becomes a DirectMessage whose recipients are its members other than the sender (their names in
     * to_users_list); those of the Drafts and Archived tabs are marked drafts or archived.
     */
    private void handleDirectMessages(MTransaction transaction, ArrayList<Feed> destination) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null)
            return;
        ArrayList<Feed> messages = new ArrayList<Feed>();
        if (data.get("FEED_LIST") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("FEED_LIST")) {
                if (!(item instanceof HashMap))
                    continue;
                DirectMessage message = new DirectMessage((HashMap) item);
                message.updatedAt = text((HashMap) item, "updated_at");
                message.isDraft = destination == FeedsCache.draftDirectMessagesList;
                message.isArchived = destination == FeedsCache.archivedDirectMessagesList;
                StringBuilder ids = new StringBuilder();
                if (((HashMap) item).get("members") instanceof ArrayList)
                    for (Object id : (ArrayList) ((HashMap) item).get("members"))
                        if (!("" + id).equals(message.fromUserId))
                            ids.append(ids.length() > 0 ? "," : "").append(id);
                message.setUserIDList(ids.toString());
                messages.add(message);
            }
        data.put("FEED_LIST", messages);
        if (isFirstPage(transaction.url))
            destination.clear();
        FeedsCache.getInstance().addFeedstoCollection(messages, destination);
    }

    /** The statuses listed under data[key], read as the status list shows them. */
    private static ArrayList<com.ms.engage.model.CustomStatusModel> statusModels(HashMap data, String key, boolean suggestion) {
        ArrayList<com.ms.engage.model.CustomStatusModel> models = new ArrayList<>();
        if (data != null && data.get(key) instanceof ArrayList)
            for (Object item : (ArrayList) data.get(key)) {
                if (!(item instanceof HashMap))
                    continue;
                HashMap map = (HashMap) item;
                String clearAfter = text(map, "clear_after");
                models.add(new com.ms.engage.model.CustomStatusModel(text(map, "id"), Utility.decodeTags(text(map, "status_message")),
                        text(map, "emoji"), text(map, "do_not_disturb").equals("true"), clearAfter.matches("\\d+") ? Integer.parseInt(clearAfter) : 0,
                        text(map, "auto_respond_text"), suggestion));
            }
        return models;
    }

    private static boolean isFirstPage(String url) {
        if (url == null)
            return true;
        int index = url.indexOf("offset=");
        if (index < 0)
            return true;
        int end = url.indexOf('&', index);
        String offset = url.substring(index + 7, end < 0 ? url.length() : end);
        return offset.isEmpty() || offset.equals("0");
    }

    /** The feed maps of a feeds answer, each built in the class ResponseDecoder.addFeed chooses for the request type. */
    private static ArrayList<Feed> readFeeds(Object list, int requestType) {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        if (!(list instanceof ArrayList))
            return feeds;
        for (Object item : (ArrayList) list) {
            if (item instanceof Feed) {
                feeds.add((Feed) item);
            } else if (item instanceof HashMap) {
                try {
                    ResponseDecoder.addFeed((HashMap) item, feeds, requestType);
                    readPoll(feeds.get(feeds.size() - 1), (HashMap) item);
                } catch (RuntimeException e) {
                    Log.e(TAG, "readFeeds() : feed skipped " + e);
                }
            }
        }
        return feeds;
    }

    /**
     * A poll's choices as its card offers them (pollOptionsList, an option's index its id): the
     * answer's label1..label3, counted from 0 for the poll's own choices (is_custom_label "YES"),
     * from 1 for the default ones; then the votes its comments hold (OZ) are counted.
     */
    private static void readPoll(Feed feed, HashMap map) {
        if (!"O".equals(text(map, "TE")) || !feed.pollOptionsList.isEmpty())
            return;
        feed.hasCustomLabels = "YES".equalsIgnoreCase(text(map, "is_custom_label"));
        if (!feed.hasCustomLabels)
            feed.pollOptionsList.add("");
        for (String key : new String[]{"label1", "label2", "label3"})
            if (!text(map, key).isEmpty())
                feed.pollOptionsList.add(Utility.decodeTags(text(map, key)));
        for (int i = 0; i < feed.pollOptionsList.size(); i++)
            feed.pollOptionsValuesMap.put(i, 0);
        for (Comment comment : feed.comments)
            if (comment.optionID != null && !comment.optionID.isEmpty())
                feed.updatePoll(comment.optionID, com.ms.engage.Engage.felixId != null && com.ms.engage.Engage.felixId.equals(comment.fromUserId));
    }

    /**
     * A post, status update or poll the user wrote: data.FEED (or data itself) is the new feed; it takes
     * the place of the local placeholder (extraInfo tempFeedId) at the top of the feed.
     */
    private void handleNewFeed(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null)
            return;
        HashMap feedMap = data.get("FEED") instanceof HashMap ? (HashMap) data.get("FEED") : data;
        if (feedMap.get("HI") == null)
            return;
        Feed feed = new Feed(feedMap);
        readPoll(feed, feedMap);
        String tempFeedId = null;
        if (transaction.extraInfo instanceof HashMap && ((HashMap) transaction.extraInfo).get("tempFeedId") != null)
            tempFeedId = "" + ((HashMap) transaction.extraInfo).get("tempFeedId");
        if (tempFeedId != null && FeedsCache.getInstance().getFeed(tempFeedId) != null) {
            int index = FeedsCache.myFeedsList.indexOf(FeedsCache.getInstance().getFeed(tempFeedId));
            FeedsCache.getInstance().addFeed(feed, index < 0 ? 0 : index, tempFeedId);
        } else {
            FeedsCache.getInstance().addFeed(feed, 0);
        }
        // a published post (category P) is one of the Posts too, headed by its title
        if ("P".equals(text(feedMap, "TE"))) {
            FeedsCache.getInstance().getFeed(feed.feedId).companyNewsHeader = text(feedMap, "company_news_header");
            FeedsCache.getInstance().addAllPostFeed(FeedsCache.getInstance().getFeed(feed.feedId));
        }
        // a question heads the Questions screen's All list
        if ("Q".equals(text(feedMap, "TE")) && !FeedsCache.allQuestions.contains(FeedsCache.getInstance().getFeed(feed.feedId)))
            FeedsCache.allQuestions.add(0, FeedsCache.getInstance().getFeed(feed.feedId));
        // the feed's All tab lists primaryFeedsList: the new feed heads it
        if (!FeedsCache.primaryFeedsList.contains(FeedsCache.getInstance().getFeed(feed.feedId)))
            FeedsCache.primaryFeedsList.add(0, FeedsCache.getInstance().getFeed(feed.feedId));
        data.put("FEED", FeedsCache.getInstance().getFeed(feed.feedId));
    }

    /**
     * A post saved (340/680: extraInfo's status): a draft joins the drafts under its id, where the composer reopens it; a
     * published one leaves them, and All Posts (a draft's answer carries no feed) asks its list again, the screen in front at once.
     */
    private void handleSavedPost(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("post") instanceof HashMap) || !(transaction.extraInfo instanceof HashMap))
            return;
        Post post = new Post((HashMap<String, Object>) data.get("post"), 2);
        post.isCompanyPost = post.conversation_id == null;
        Cache.draftPost.remove(post);
        Cache.masterPostDraftList.remove(post.id);
        if ("Draft".equalsIgnoreCase("" + ((HashMap) transaction.extraInfo).get("status"))) {
            Cache.draftPost.add(0, post);
            Cache.masterPostDraftList.put(post.id, post);
        } else if ("Published".equalsIgnoreCase("" + ((HashMap) transaction.extraInfo).get("status"))) {
            FeedsCache.isAllPostParse = false;
            if (Cache.getInstance().UIStaleListener != null)
                Cache.getInstance().UIStaleListener.UIStale(486);
        }
    }

    /** A greeting the user sent: data.FEED, read as the greetings list reads its items, put first among the greetings kept; the screen in front is told (514). */
    private void handleNewGreeting(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("FEED") instanceof HashMap))
            return;
        for (Feed feed : readFeeds(new ArrayList<Object>(java.util.Collections.singletonList(data.get("FEED"))), 499)) {
            FeedsCache.getInstance().addFeedToMaster(feed);
            FeedsCache.addGreetingFeed(FeedsCache.getInstance().getFeed(feed.feedId));
        }
        if (Cache.getInstance().UIStaleListener != null)
            Cache.getInstance().UIStaleListener.UIStale(514);
    }

    /** An award the user gave: data.FEED, read as the recognition list reads its items, put first among the recognitions kept. */
    private void handleNewAward(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("FEED") instanceof HashMap))
            return;
        for (Feed feed : readFeeds(new ArrayList<Object>(java.util.Collections.singletonList(data.get("FEED"))), 479)) {
            FeedsCache.getInstance().addFeedToMaster(feed);
            if (!FeedsCache.recognitionFeedList.contains(FeedsCache.getInstance().getFeed(feed.feedId)))
                FeedsCache.recognitionFeedList.add(0, FeedsCache.getInstance().getFeed(feed.feedId));
        }
    }

    /**
     * One feed (feeds/<id>.json): data.FEED is the feed with its comments; it is merged into the
     * cached feed, which then stands in the answer.
     */
    private void handleFeedDetails(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("FEED") instanceof HashMap))
            return;
        Feed feed = new Feed((HashMap) data.get("FEED"));
        FeedsCache.getInstance().addFeedToMaster(feed);
        data.put("FEED", FeedsCache.getInstance().getFeed(feed.feedId));
    }

    /**
     * A comment the user wrote: the placeholder comment shown meanwhile (extraInfo dummyComment)
     * takes the id the server gave it (data.id, or data.comment.id); an idea commented on counts it.
     */
    private void handleNewComment(MTransaction transaction) {
        if (transaction.extraInfo instanceof String) { // no comment written: a page of the feed's earlier comments
            handleOlderComments(transaction);
            return;
        }
        if (!(transaction.extraInfo instanceof HashMap))
            return;
        Object dummy = ((HashMap) transaction.extraInfo).get("dummyComment");
        HashMap data = dataMap(transaction.mResponse.response);
        if (!(dummy instanceof Comment) || data == null)
            return;
        HashMap commentMap = data.get("comment") instanceof HashMap ? (HashMap) data.get("comment") : data;
        if (commentMap.get("id") != null)
            ((Comment) dummy).id = "" + commentMap.get("id");
        // a comment on an idea: the idea counts it
        Idea idea = transaction.requestType == 8 ? Cache.masterIdeaList.get("" + ((HashMap) transaction.extraInfo).get("feedId")) : null;
        if (idea != null)
            idea.commentCount++;
        // the screen in front redraws: the comment just sent takes taps (it has its id), an idea's page its count
        if (Cache.getInstance().UIStaleListener != null)
            Cache.getInstance().UIStaleListener.UIStale(transaction.requestType);
    }

    /**
     * A page of a feed's earlier comments (feeds/<id>/comments.json?limit=&page=, extraInfo the
     * feed id): data.COMMENT_LIST's comments the cached feed does not hold yet join it (a reply
     * under its comment), and its comments are put in the user's order again.
     */
    private void handleOlderComments(MTransaction transaction) {
        Feed feed = FeedsCache.getInstance().getFeed((String) transaction.extraInfo);
        HashMap data = dataMap(transaction.mResponse.response);
        if (feed == null || data == null || !(data.get("COMMENT_LIST") instanceof ArrayList))
            return;
        for (Object item : (ArrayList) data.get("COMMENT_LIST")) {
            Comment comment = new Comment((HashMap) item);
            Comment parent = comment.parentID.equals("-1") ? null : feed.getComment(comment.parentID);
            MModelVector<Comment> held = parent != null ? parent.childCommentList : feed.comments;
            if (held.getElement(comment.id) == null)
                held.add(parent != null ? 0 : held.size(), comment);
        }
        Cache.sortFeedComments(feed.comments);
    }

    // ---- chats ----

    /**
     * A conversation list: data.conversations holds one map per conversation: id, name,
     * is_group ("true"/"false"), other_user_id (1:1 chats), photo, has_default_photo,
     * unread ("true"/"false"), updated_at (milliseconds), creator_id, conv_sub_type,
     * is_muted, has_important_message ("1"/"0") and important_message_count, last_message (a chat message map, see
     * readMessage). The conversations go into MAConversationCache (convList, unreadConvList,
     * importnatConvList); a first page (no updated_from) clears what the server no longer lists, and
     * what is new in chats (67: the chats changed since a time) keeps the chats it does not list.
     */
    private void handleConversations(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("conversations") instanceof ArrayList))
            return;
        ArrayList<MConversation> received = new ArrayList<MConversation>();
        for (Object item : (ArrayList) data.get("conversations")) {
            if (item instanceof HashMap) {
                MConversation conversation = readConversation((HashMap) item);
                if (conversation != null)
                    received.add(conversation);
            }
        }
        MAConversationCache.getInstance().handleConversations(transaction, received);
        if (Cache.conversationsListener != null)
            Cache.conversationsListener.gotConversationsList(received.size());
    }

    /**
     * chats/consolidate_list.json: the conversation list as above, each with is_pinned
     * ("true"/"false"); the cached conversations are listed again in MAConversationCache's
     * pinnedConvList and activeConvList, most recent first, and extraInfo becomes their count,
     * which the chat list screen reads.
     */
    private void handlePinnedActiveConversations(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("conversations") instanceof ArrayList))
            return;
        ArrayList<MConversation> received = new ArrayList<MConversation>();
        for (Object item : (ArrayList) data.get("conversations")) {
            if (item instanceof HashMap) {
                MConversation conversation = readConversation((HashMap) item);
                if (conversation != null)
                    received.add(conversation);
            }
        }
        MAConversationCache.getInstance().handleConversations(transaction, received);
        MAConversationCache.pinnedConvList.clear();
        MAConversationCache.activeConvList.clear();
        for (MConversation conversation : received) {
            MConversation cached = MAConversationCache.getInstance().getConversationFromMaster(conversation.id);
            if (cached == null)
                continue;
            cached.isChatPinned = conversation.isChatPinned;
            if (cached.isChatPinned)
                MAConversationCache.pinnedConvList.add(cached);
            else
                MAConversationCache.activeConvList.add(cached);
        }
        transaction.extraInfo = MAConversationCache.pinnedConvList.size() + MAConversationCache.activeConvList.size();
    }

    /**
     * chats.json (the chat with one colleague, started or found): data.conversation is one
     * conversation map as readConversation takes it; it goes into MAConversationCache, where the
     * compose screen looks it up by data.group_id.
     */
    private void handleStartedChat(MTransaction transaction, Context context) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("conversation") instanceof HashMap))
            return;
        MConversation conversation = readConversation((HashMap) data.get("conversation"));
        if (conversation != null)
            MAConversationCache.getInstance().addConversationAtPosition(conversation, context, true);
    }

    /** conversations.json (a chat (261) or a named group chat (335) created): data.conversation, handed to the screen as the transaction's extraInfo. */
    private void handleCreatedGroupChat(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data != null && data.get("conversation") instanceof HashMap)
            transaction.extraInfo = readConversation((HashMap) data.get("conversation"));
    }

    private static MConversation readConversation(HashMap map) {
        String id = text(map, "id");
        if (id.isEmpty())
            return null;
        String name = text(map, "name");
        MConversation conversation;
        boolean isGroup = text(map, "is_group").equalsIgnoreCase("true");
        if (isGroup) {
            conversation = new Project(id, name);
            // a team's chat carries its team's sub type; any other group chat is an ad hoc group (4)
            String subType = text(map, "conv_sub_type");
            ((Project) conversation).teamType = subType.equalsIgnoreCase("P") ? 1 : subType.equalsIgnoreCase("G") ? 2
                    : subType.equalsIgnoreCase("D") ? 3 : 4;
            ((Project) conversation).isMyGroup = true; // the user's own chat (no join banner on its screens)
        } else {
            conversation = new MConversation(id, name, 0);
        }
        conversation.isGroup = isGroup;
        conversation.otherUserID = map.get("other_user_id") != null ? text(map, "other_user_id") : null;
        conversation.creatorID = text(map, "creator_id");
        conversation.convSubType = text(map, "conv_sub_type");
        conversation.imPermission = text(map, "im_permission"); // who may send important messages; empty: no limit
        String photo = text(map, "photo");
        conversation.profileImageUrl = photo.isEmpty() ? photo : Utility.convertToHDImage(photo);
        conversation.hasDefaultPhoto = photo.isEmpty() ? text(map, "has_default_photo").equalsIgnoreCase("true")
                : Utility.isDefaultPhoto(conversation.profileImageUrl);
        conversation.isUnread = text(map, "unread").equalsIgnoreCase("true");
        conversation.isMute = text(map, "is_muted").equalsIgnoreCase("true");
        conversation.isChatPinned = text(map, "is_pinned").equalsIgnoreCase("true");
        conversation.canInviteMembers = text(map, "allow_members_to_invite").equalsIgnoreCase("true");
        conversation.canViewMember = text(map, "can_view_member");
        conversation.hasImportantMessage = text(map, "has_important_message").equals("1") ? 1 : 0;
        conversation.importantMessageCount = (int) toLong(text(map, "important_message_count")); // those left to read, one less with each read
        if (isGroup) // the members a message goes to (all but its sender), as an acknowledgement report counts them
            conversation.memberTotalCount = (int) toLong(text(map, "members_count")) - 1;
        String updatedAt = text(map, "updated_at");
        conversation.updatedTime = updatedAt;
        long lastActive = toLong(updatedAt);
        if (lastActive != 0)
            conversation.setLastActiveAt(lastActive);
        if (map.get("last_message") instanceof HashMap) {
            HashMap messageMap = (HashMap) map.get("last_message");
            messageMap.put("to", id);
            EngageMMessage message = readMessage(messageMap);
            if (message != null) {
                message.conv = conversation;
                conversation.lastMessage = message;
            }
        }
        return conversation;
    }

    /**
     * Chat messages of one conversation (chats/get_history.json): data.CHAT_MESSAGE_LIST holds the
     * message maps; they are replaced in the answer by EngageMMessage objects. Older ones (a
     * message id as cursor) are put in front of the conversation's messages; the latest page
     * (cursor "0") is merged by id, which drops the cached ones the server no longer lists, as
     * one's own local copy of a sent file. The conversation id comes from the request; the answer
     * gets it as "OI".
     */
    private void handleChatHistory(MTransaction transaction) {
        HashMap<String, Object> response = transaction.mResponse.response;
        HashMap data = dataMap(response);
        if (data == null || !(transaction.extraInfo instanceof HashMap))
            return;
        String convId = "" + ((HashMap) transaction.extraInfo).get("convId");
        ArrayList<EngageMMessage> messages = new ArrayList<EngageMMessage>();
        if (data.get("CHAT_MESSAGE_LIST") instanceof ArrayList) {
            for (Object item : (ArrayList) data.get("CHAT_MESSAGE_LIST")) {
                if (item instanceof HashMap) {
                    ((HashMap) item).put("to", convId);
                    EngageMMessage message = readMessage((HashMap) item);
                    if (message != null)
                        messages.add(message);
                } else if (item instanceof EngageMMessage) {
                    messages.add((EngageMMessage) item);
                }
            }
        }
        data.put("CHAT_MESSAGE_LIST", messages);
        data.put("team_id", convId);
        response.put("OI", convId);
        MAConversationCache.getInstance().addMessagesToConversation(data, !"0".equals(transaction.requestParam[2]));
    }

    /** data.CHAT_MESSAGE_LIST, read as a chat's history, becomes MAConversationCache.importantMessages of the conversation (extra convId). */
    private void handleImportantMessages(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(transaction.extraInfo instanceof HashMap))
            return;
        String convId = "" + ((HashMap) transaction.extraInfo).get("convId");
        ArrayList<EngageMMessage> messages = new ArrayList<EngageMMessage>();
        MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
        for (Object item : data.get("CHAT_MESSAGE_LIST") instanceof ArrayList ? (ArrayList) data.get("CHAT_MESSAGE_LIST") : new ArrayList()) {
            EngageMMessage message = item instanceof HashMap ? readMessage((HashMap) item) : null;
            if (message != null) {
                message.conv = conversation;
                messages.add(message);
            }
        }
        MAConversationCache.importantMessages.put(convId, messages);
    }

    /**
     * The chat notifications (chats/list.json, page by page): data.notifications holds chat
     * message maps (msgID, from, userName, photo, body, created_at, conversation_id) with
     * conversation_name, is_team_chat ("Y"/"N"), ack_type ("T": asks for an acknowledgement),
     * is_acked, the reaction counts (like_count, superlike_count, haha_count, yay_count, wow_count,
     * sad_count) and, for a reaction, reaction {user_id, name, photo, reaction}. They go into
     * Cache.notificationsConvList (page 1 replaces it); the answer's extra info becomes whether the
     * page was empty, as the tab reads it.
     */
    private void handleChatNotifications(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("notifications") instanceof ArrayList))
            return;
        if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo == 1)
            Cache.notificationsConvList.clear();
        ArrayList items = (ArrayList) data.get("notifications");
        for (Object item : items) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            UserReactionModel reaction = new UserReactionModel();
            if (map.get("reaction") instanceof HashMap) {
                HashMap reactionMap = (HashMap) map.get("reaction");
                String photo = text(reactionMap, "photo");
                reaction = new UserReactionModel(text(reactionMap, "user_id"), text(reactionMap, "name"),
                        photo.isEmpty() ? photo : Utility.convertToHDImage(photo), text(reactionMap, "reaction"));
            }
            String photo = text(map, "photo");
            Cache.notificationsConvList.add(new ChatNotificationModel(text(map, "conversation_id"), text(map, "msgID"),
                    text(map, "from"), text(map, "userName"), photo.isEmpty() ? photo : Utility.convertToHDImage(photo),
                    (int) toLong(text(map, "sad_count")), (int) toLong(text(map, "wow_count")),
                    (int) toLong(text(map, "yay_count")), (int) toLong(text(map, "haha_count")),
                    (int) toLong(text(map, "like_count")), (int) toLong(text(map, "superlike_count")),
                    String.valueOf(toLong(text(map, "created_at"))), Utility.decodeTags(text(map, "conversation_name")),
                    text(map, "body"), text(map, "ack_type"), reaction, text(map, "is_team_chat"),
                    text(map, "is_acked").equalsIgnoreCase("true")));
        }
        transaction.extraInfo = items.isEmpty();
    }

    /** A notification acknowledged (workflows/acknowledge_message.json): its row, by its place in the list, is acked. */
    private void handleChatNotificationAcked(MTransaction transaction) {
        if (!(transaction.extraInfo instanceof String[]))
            return;
        int index = (int) toLong(((String[]) transaction.extraInfo)[2]);
        if (index >= 0 && index < Cache.notificationsConvList.size())
            Cache.notificationsConvList.get(index).setAcked(true);
    }

    /**
     * An ack message's report (workflows/get_acknowledge_report.json): data.acknowledge_users (id, name, photo,
     * acknowledged_at) and data.not_acknowledge_users (id, name, photo) become, in place, the lists of AckModel
     * that MessageAckMembersList reads.
     */
    private void handleAckReport(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null)
            return;
        for (String key : new String[]{"acknowledge_users", "not_acknowledge_users"}) {
            ArrayList<MessageAckMembersList.AckModel> members = new ArrayList<>();
            for (Object item : data.get(key) instanceof ArrayList ? (ArrayList) data.get(key) : new ArrayList()) {
                if (!(item instanceof HashMap))
                    continue;
                HashMap map = (HashMap) item;
                String photo = text(map, "photo");
                members.add(new MessageAckMembersList.AckModel(text(map, "id"), photo.isEmpty() ? photo : Utility.convertToHDImage(photo),
                        " ", text(map, "name"), toLong(text(map, "acknowledged_at"))));
            }
            data.put(key, members);
        }
    }

    /**
     * One chat message, in the keys of a pushed message: msgID (the time id, milliseconds),
     * from (sender id), userName, body, msgSubType ("GIF"), anim, ack_status ("D"/"Seen"/...), ack_type and
     * is_ack_required (an acknowledgement asked of the user), photo,
     * attachments (maps of id, fileName, size, contentType, as a file push's attachmentsList).
     */
    private static EngageMMessage readMessage(HashMap map) {
        String id = text(map, "msgID");
        if (id.isEmpty())
            id = text(map, "id");
        if (id.isEmpty())
            return null;
        String sender = text(map, "from");
        if (sender.isEmpty())
            sender = text(map, "userId");
        long time = toLong(text(map, "created_at"));
        if (time == 0)
            time = toLong(id);
        String body = Utility.decodeTags(text(map, "body"));
        EngageMMessage message = new EngageMMessage(sender, id, body.getBytes(), (byte) 0, (byte) 1, time,
                text(map, "userName"));
        message.senderId = sender;
        message.fromUserName = text(map, "userName");
        String photo = text(map, "photo");
        if (!photo.isEmpty())
            message.senderImageUrl = Utility.convertToHDImage(photo);
        message.ackStatus = map.get("ack_status") != null ? EngageMMessage.getAckStatus(text(map, "ack_status")) : 2;
        message.bubbleUIFileType = sender.equals(com.ms.engage.Engage.felixId) ? 7 : 6;
        message.anim = text(map, "anim");
        String ackType = text(map, "ack_type"); // as a pushed message's: T (read it), S, D (deleted once read), R
        message.messageAckType = ackType.equalsIgnoreCase("T") ? 1 : ackType.equalsIgnoreCase("S") ? 2 : ackType.equalsIgnoreCase("D") ? 3 : ackType.equalsIgnoreCase("R") ? 5 : 0;
        message.haveIAcked = !text(map, "is_ack_required").equalsIgnoreCase("true");
        if (text(map, "msgSubType").equalsIgnoreCase("GIF")) { // as a pushed GIF: the body is its address
            message.subType = 20;
            message.bubbleUIFileType = message.bubbleUIFileType == 7 ? 12 : 11;
        }
        ArrayList attachments = map.get("attachments") instanceof ArrayList ? (ArrayList) map.get("attachments") : new ArrayList();
        if (!attachments.isEmpty() && attachments.get(0) instanceof HashMap) { // as a pushed file's attachmentsList
            HashMap attach = (HashMap) attachments.get(0);
            MFile file = DocsCache.masterDocsList.get(text(attach, "id")) instanceof MFile ? (MFile) DocsCache.masterDocsList.get(text(attach, "id")) : null;
            if (file == null) {
                file = new MFile(text(attach, "id"), Utility.decodeUnicode(text(attach, "fileName")), "", text(attach, "shortUrl"),
                        text(attach, "previewURL2"), "" + time, text(attach, "size"), "", sender, "", "", text(attach, "contentType"),
                        message.fromUserName, "", "", "", "", "N", "N", "N", "", "");
                DocsCache.masterDocsList.put(file.id, file);
            }
            message.mfile = file;
            message.fileName = file.name; // what the chat list shows for a file with no text
            message.type = 2;
            com.ms.engage.utils.UiUtility.setAttachmentBubbleType(message);
        }
        return message;
    }

    // ---- colleagues ----

    /**
     * users.json: data.users holds one map per colleague as MAColleaguesCache.addColleaguesToMainList
     * reads them (id as a number, name, photo, email, has_default_photo, presence keys,
     * conversation_id, active_at).
     */
    private void handleColleagues(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data != null && data.get("users") instanceof ArrayList) {
            ArrayList<HashMap> users = new ArrayList<HashMap>();
            for (Object item : (ArrayList) data.get("users")) {
                if (item instanceof HashMap)
                    users.add((HashMap) item);
            }
            MAColleaguesCache.addColleaguesToMainList(users);
            Cache.colleaguesCached = true;
        }
        // get_teams_colleagues.json also answers the user's teams, each with its modules (the share screens list those with
        // chat, the wiki pickers those with wikis)
        if (data != null && data.get("teams") instanceof ArrayList) {
            MATeamsCache.addTeamsToCache((ArrayList) data.get("teams"));
            for (Object item : (ArrayList) data.get("teams")) {
                Project team = item instanceof HashMap ? MATeamsCache.getTeam(text((HashMap) item, "id")) : null;
                if (team != null && ((HashMap) item).get("modules") instanceof ArrayList) {
                    team.isChatEnabled = ((ArrayList) ((HashMap) item).get("modules")).contains("chat");
                    team.isWikiEnabled = ((ArrayList) ((HashMap) item).get("modules")).contains("wikis");
                }
            }
        }
        Cache.colleaguesRequestResponse = 2;
        if (Cache.listener != null)
            Cache.listener.gotColleaguesData();
    }

    /**
     * The online colleagues (51): each one's presence (MAColleaguesCache.setColleaguePresence) on its cached record,
     * or on a record kept for it, which a chat with the colleague (MAConversationCache.addChat) then reads.
     */
    private void handleOnlineColleagues(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("users") instanceof ArrayList))
            return;
        for (Object item : (ArrayList) data.get("users")) {
            if (!(item instanceof HashMap))
                continue;
            EngageUser user = MAColleaguesCache.getColleague(text((HashMap) item, "id"));
            if (user == null) {
                user = new EngageUser(text((HashMap) item, "id"), text((HashMap) item, "name"));
                user.isDetailsAvailable = false;
                MAColleaguesCache.addColleaguetoMaster(user);
            }
            MAColleaguesCache.setColleaguePresence((HashMap) item, user);
        }
    }

    /**
     * Followers and following lists: data.users holds colleague maps in short codes
     * (MAColleaguesCache.formColleagueModel); they are replaced in the answer by EngageUser objects.
     */
    private void handleFollowers(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("users") instanceof ArrayList))
            return;
        ArrayList<EngageUser> users = new ArrayList<EngageUser>();
        for (Object item : (ArrayList) data.get("users")) {
            if (item instanceof HashMap) {
                HashMap map = (HashMap) item;
                EngageUser cached = map.get("FD") != null ? MAColleaguesCache.getColleague("" + map.get("FD")) : null;
                EngageUser user = MAColleaguesCache.formColleagueModel(map, map.get("ZT") != null ? "" + map.get("ZT") : "Offline");
                users.add(cached != null ? cached : user);
            } else if (item instanceof EngageUser) {
                users.add((EngageUser) item);
            }
        }
        data.put("users", users);
    }

    /** The user's followers (356), read by handleFollowers into EngageUsers, become MAColleaguesCache.followers. */
    private void handleMyFollowers(MTransaction transaction) {
        Cache.myFollowerPplReqSend = 2;
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("users") instanceof ArrayList))
            return;
        MAColleaguesCache.followers.clear();
        for (Object user : (ArrayList) data.get("users"))
            if (user instanceof EngageUser && !MAColleaguesCache.followers.contains(user))
                MAColleaguesCache.followers.add((EngageUser) user);
    }

    /**
     * The people directory (users.json?limit=&offset=, 354 the first page, 355 the next): data.users
     * holds colleague maps (id, name, email, photo, user_type, user_mention, human_mention). They go
     * into MAColleaguesCache.everyone (locationBaseEveryone when asked with filter_by_location) and
     * the master, and are replaced in the answer by EngageUser objects.
     */
    private void handleEveryone(MTransaction transaction) {
        Cache.everyonePplReqSend = 2;
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("users") instanceof ArrayList))
            return;
        boolean byLocation = transaction.url != null && transaction.url.contains("filter_by_location=");
        Vector<EngageUser> list = byLocation ? MAColleaguesCache.locationBaseEveryone : MAColleaguesCache.everyone;
        if (transaction.requestType == 354)
            list.clear();
        ArrayList<EngageUser> page = colleagueModels((ArrayList) data.get("users"));
        for (EngageUser user : page) {
            if (!list.contains(user))
                list.add(user);
        }
        data.put("users", page);
    }

    /**
     * A profile (v2/users/<id>.json?new_profile=true, extraInfo.felixId): data holds the colleague
     * as MAColleaguesCache.mergeColleagueModel reads it and, in full_profile, the profile's
     * sections in order, each {key, label, fields: [{key, label, value, type, editable}]}. The
     * sections become the colleague's fullProfile (the signed-in user's also Engage.myUser's).
     */
    private void handleProfile(MTransaction transaction, Context context) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(transaction.extraInfo instanceof HashMap))
            return;
        String felixId = "" + ((HashMap) transaction.extraInfo).get("felixId");
        EngageUser colleague = MAColleaguesCache.getColleague(felixId);
        if (colleague == null) {
            colleague = new EngageUser(felixId, text(data, "name"));
            MAColleaguesCache.addColleaguetoMaster(colleague);
        }
        String presence = context != null ? com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get(context).getString("self_presence", "Offline") : "Offline";
        try {
            colleague = MAColleaguesCache.mergeColleagueModel(data, presence, colleague, context);
        } catch (RuntimeException e) {
            Log.d(TAG, "handleProfile() : " + e);
        }
        colleague.isDetailsAvailable = true;
        if (data.get("full_profile") instanceof ArrayList) {
            ArrayList<ProfileData> sections = new ArrayList<ProfileData>();
            for (Object item : (ArrayList) data.get("full_profile")) {
                if (!(item instanceof HashMap) || !(((HashMap) item).get("fields") instanceof ArrayList))
                    continue;
                HashMap map = (HashMap) item;
                ProfileData section = new ProfileData();
                section.key = text(map, "key");
                section.label = Utility.decodeTags(text(map, "label"));
                section.position = sections.size();
                for (Object f : (ArrayList) map.get("fields")) {
                    if (!(f instanceof HashMap))
                        continue;
                    HashMap fieldMap = (HashMap) f;
                    KeyValue field = new KeyValue(text(fieldMap, "key"), Utility.decodeTags(text(fieldMap, "label")),
                            Utility.decodeTags(text(fieldMap, "value")));
                    if (!text(fieldMap, "type").isEmpty())
                        field.type = text(fieldMap, "type");
                    field.editable = !text(fieldMap, "editable").equalsIgnoreCase("false");
                    field.man_id = text(fieldMap, "man_id");
                    section.other.add(field);
                }
                sections.add(section);
            }
            colleague.fullProfile = sections;
            if (felixId.equals(com.ms.engage.Engage.felixId) && com.ms.engage.Engage.myUser != null)
                com.ms.engage.Engage.myUser.fullProfile = sections;
        }
    }

    /**
     * Office locations: a page of v2/office_locations/get_office_location_list.json (459, extraInfo
     * the page; page 1 replaces Cache.officeLocationLists) in data.office_locations, or one
     * location's details (460, get_office_location_details) in data.office_location. A location
     * is {id, mlink, location_group, holidays_available, fields, details}, fields and details
     * being [{key, label, value, type, visibility_info}]; the models are kept by id in
     * Cache.officeLocationMaster, a later answer filling the one already known.
     */
    private void handleOfficeLocations(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null)
            return;
        ArrayList items = data.get("office_locations") instanceof ArrayList ? (ArrayList) data.get("office_locations") : new ArrayList();
        if (data.get("office_location") instanceof HashMap)
            items.add(data.get("office_location"));
        if (transaction.requestType == 459 && Integer.valueOf(1).equals(transaction.extraInfo))
            Cache.officeLocationLists.clear();
        for (Object item : items) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            OfficeLocationModel location = Cache.officeLocationMaster.get(text(map, "id"));
            if (location == null) {
                location = new OfficeLocationModel(text(map, "id"), "", new ArrayList<>(), new ArrayList<>());
                Cache.officeLocationMaster.put(location.getId(), location);
            }
            location.setMLink(text(map, "mlink"));
            location.setLocationGroup(text(map, "location_group"));
            location.setHolidaysAvailable(text(map, "holidays_available").equalsIgnoreCase("true"));
            if (map.get("fields") instanceof ArrayList)
                location.setDataList(locationFields((ArrayList) map.get("fields")));
            if (map.get("details") instanceof ArrayList)
                location.setDetailsList(locationFields((ArrayList) map.get("details")));
            if (transaction.requestType == 459 && !Cache.officeLocationLists.contains(location))
                Cache.officeLocationLists.add(location);
        }
    }

    private static ArrayList<LocationExtraInfoModel> locationFields(ArrayList list) {
        ArrayList<LocationExtraInfoModel> fields = new ArrayList<>();
        for (Object f : list) {
            if (!(f instanceof HashMap))
                continue;
            HashMap field = (HashMap) f;
            Object value = field.get("value") instanceof ArrayList ? field.get("value") : Utility.decodeTags(text(field, "value"));
            fields.add(new LocationExtraInfoModel(text(field, "key"), Utility.decodeTags(text(field, "label")),
                    value instanceof ArrayList, value, text(field, "type"), text(field, "visibility_info")));
        }
        return fields;
    }

    /**
     * The org chart (v2/users/<id>/get_reportees.json; 686 the top, v2/users/top_org_chart.json):
     * data.user is the person asked about, data.reportees the page of people reporting to them,
     * data.siblings the others under the same manager and data.manager their manager, each
     * {id, name, email, photo, reportees_count, title, has_default_photo, is_following,
     * is_multiple_hierarchy}. They go into OrgUserCache.master; the first page (685, 692)
     * replaces the lists, later pages (690 reportees, 693 siblings) add to them. The top of the
     * chart is the root entry "0", whose reportees are data.users.
     */
    /**
     * Notifications (users/notifications.json; 138 a later page): data.notifications holds maps with
     * id, message, is_read ("true"/"false"), created_at, actor_id, actor_name, type, entity_type,
     * entity_id and mlink (the app's link to what it is about, which a tap opens); they are kept in
     * Cache.notificationsList (the bell) and Cache.allNotificationsList.
     */
    private void handleNotifications(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("notifications") instanceof ArrayList))
            return;
        if (transaction.requestType == 137)
            Cache.getInstance().emptyEngageNotifications();
        for (Object item : (ArrayList) data.get("notifications")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            EngageNotification notification = new EngageNotification(text(map, "actor_id"), text(map, "entity_id"),
                    text(map, "photo"), text(map, "message"), text(map, "created_at"));
            notification.id = text(map, "id");
            notification.isRead = text(map, "is_read").equalsIgnoreCase("true");
            notification.userName = text(map, "actor_name");
            notification.userID = text(map, "actor_id");
            notification.extra = map;
            notification.mLink = text(map, "mlink");
            notification.actionText = "";
            Cache.getInstance().addEngageNotification(notification);
            Cache.addNotification(notification);
        }
        // the page's size, which the Activities lists read (listCount): a page under 10 is the last, its footer off
        HashMap<String, Object> page = new HashMap<>();
        page.put("listCount", ((ArrayList) data.get("notifications")).size());
        transaction.extraInfo = page;
    }

    /** Marked read on the server (users/notifications/mark_as_read.json?ids=a,b; 415 all of them). */
    private void handleNotificationsRead(MTransaction transaction) {
        List<String> ids = Arrays.asList(("" + transaction.extraInfo).split(","));
        for (EngageNotification notification : Cache.notificationsList)
            if (transaction.requestType == 415 || ids.contains(notification.id))
                notification.isRead = true;
    }

    private void handleOrgChart(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null)
            return;
        int requestType = transaction.requestType;
        if (requestType == 686) {
            OrgUser root = OrgUserCache.INSTANCE.getMaster().get("0");
            if (root == null) {
                root = new OrgUser("0", "", "", "", "", "", false, false, false);
                OrgUserCache.INSTANCE.getMaster().put("0", root);
            }
            root.getReportees().clear();
            root.getReportees().addAll(orgUsers(data.get("users")));
            return;
        }
        String url = transaction.url != null ? transaction.url : "";
        int at = url.indexOf("v2/users/");
        String userId = at < 0 ? "" : url.substring(at + "v2/users/".length(), url.indexOf('/', at + "v2/users/".length()));
        OrgUser user = OrgUserCache.INSTANCE.getMaster().get(userId);
        if (data.get("user") instanceof HashMap) {
            OrgUser fresh = orgUser((HashMap) data.get("user"));
            if (user == null) {
                user = fresh;
                OrgUserCache.INSTANCE.getMaster().put(userId, user);
            } else {
                user.merge(fresh);
            }
        }
        if (user == null)
            return;
        if (data.get("reportees") instanceof ArrayList) {
            if (requestType == 685 || requestType == 692)
                user.getReportees().clear();
            user.getReportees().addAll(orgUsers(data.get("reportees")));
        }
        if (data.get("siblings") instanceof ArrayList) {
            if (requestType != 693)
                user.getSiblings().clear();
            user.getSiblings().addAll(orgUsers(data.get("siblings")));
        }
        if (data.get("manager") instanceof ArrayList) {
            user.getManager().clear();
            user.getManager().addAll(orgUsers(data.get("manager")));
        }
    }

    /** Org chart people, each kept in OrgUserCache.master (a known one takes the new name and photo). */
    private static ArrayList<OrgUser> orgUsers(Object items) {
        ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        if (!(items instanceof ArrayList))
            return users;
        for (Object item : (ArrayList) items) {
            if (!(item instanceof HashMap))
                continue;
            OrgUser fresh = orgUser((HashMap) item);
            OrgUser known = OrgUserCache.INSTANCE.getMaster().get(fresh.getId());
            if (known != null) {
                known.merge(fresh);
                fresh = known;
            } else {
                OrgUserCache.INSTANCE.getMaster().put(fresh.getId(), fresh);
            }
            users.add(fresh);
        }
        return users;
    }

    private static OrgUser orgUser(HashMap map) {
        String photo = text(map, "photo");
        return new OrgUser(text(map, "id"), Utility.decodeTags(text(map, "name")), text(map, "email"),
                photo.isEmpty() ? photo : Utility.convertToHDImage(photo), text(map, "reportees_count").isEmpty() ? "0" : text(map, "reportees_count"),
                Utility.decodeTags(text(map, "title")), photo.isEmpty() || text(map, "has_default_photo").equalsIgnoreCase("true"),
                text(map, "is_following").equalsIgnoreCase("true") || text(map, "is_following").equalsIgnoreCase("Y"),
                text(map, "is_multiple_hierarchy").equalsIgnoreCase("true"));
    }

    /**
     * A colleague search (users/colleagues.json?query=) or a member search (.../members.json?search=): the answer's users become
     * MAColleaguesCache.searchColleaguesList.
     */
    private void handleColleagueSearch(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("users") instanceof ArrayList))
            return;
        ArrayList<EngageUser> found = colleagueModels((ArrayList) data.get("users"));
        MAColleaguesCache.searchColleaguesList.clear();
        MAColleaguesCache.searchColleaguesList.addAll(found);
    }

    /** Colleague maps as MAColleaguesCache.addColleaguesToSearchList reads them, kept in the master. */
    private static ArrayList<EngageUser> colleagueModels(ArrayList items) {
        ArrayList<HashMap> maps = new ArrayList<HashMap>();
        for (Object item : items) {
            if (item instanceof HashMap)
                maps.add((HashMap) item);
        }
        Vector<EngageUser> users = new Vector<EngageUser>();
        MAColleaguesCache.addColleaguesToSearchList(maps, users, false);
        for (EngageUser user : users) {
            if (MAColleaguesCache.getColleague(user.id) == null)
                MAColleaguesCache.addColleaguetoMaster(user);
        }
        return new ArrayList<EngageUser>(users);
    }

    // ---- teams ----

    /** teams.json: data.teams holds one map per team as MATeamsCache.addTeamsToCache reads them. */
    private void handleTeams(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data != null && data.get("teams") instanceof ArrayList)
            MATeamsCache.addTeamsToCache((ArrayList) data.get("teams"));
        Cache.projectsRequestResponse = 2;
        if (Cache.projectListener != null)
            Cache.projectListener.gotProjectList(2);
    }

    /** teams/search.json: data.teams, read as readTeam reads them, replace MATeamsCache.searchProjectsList (the text searched is in the extra info). */
    private void handleTeamSearch(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        ArrayList<Project> teams = new ArrayList<Project>();
        if (data != null && data.get("teams") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("teams"))
                if (item instanceof HashMap && readTeam((HashMap) item) != null)
                    teams.add(readTeam((HashMap) item));
        HashMap info = (HashMap) transaction.extraInfo;
        MATeamsCache.searchProjectsList.clear();
        MATeamsCache.addProjectsToSearchList(teams, MATeamsCache.searchProjectsList, false,
                String.valueOf(info.get(transaction.requestType == 291 ? "strToBeSearch" : "searchString")));
    }

    /**
     * A page of teams for the team lists: teams.json (24, or 518 grouped: the user's own teams of
     * every kind) and teams/get_all_teams.json (24 with the kind as extra info, or 519 with
     * {kind, page, category}: all teams of one kind). data.teams holds maps as readTeam reads them;
     * pinned teams go to the pinned lists, the rest to the "my" or "all" list of their kind (the
     * filtered list when a category is chosen). A first page replaces what the lists held.
     */
    private void handleTeamPage(MTransaction transaction, Context context) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data != null && data.get("teams") instanceof ArrayList) {
            String kind = null;
            boolean firstPage = true;
            boolean filtered = false;
            if (transaction.requestType == 24 && transaction.extraInfo instanceof String) {
                kind = (String) transaction.extraInfo;
            } else if (transaction.requestType == 519 && transaction.extraInfo instanceof String[]) {
                String[] info = (String[]) transaction.extraInfo;
                kind = info[0];
                firstPage = toLong(info[1]) <= 1;
                filtered = !"0".equals(info[2]);
            }
            ArrayList<Project> pinned = new ArrayList<Project>();
            ArrayList<Project> others = new ArrayList<Project>();
            for (Object item : (ArrayList) data.get("teams")) {
                Project team = item instanceof HashMap ? readTeam((HashMap) item) : null;
                if (team == null || (kind == null && !team.isMyGroup))
                    continue;
                if (team.isPinned && !filtered)
                    pinned.add(team);
                else
                    others.add(team);
            }
            MATeamsCache cache = MATeamsCache.getInstance();
            if (kind == null) {
                Cache.projectsRequestResponse = 2;
                cache.addProjectPinnedList(ofType(pinned, 1));
                cache.addMyProject(ofType(others, 1));
                cache.addGroupPinnedList(ofType(pinned, 2));
                cache.addMyGroup(ofType(others, 2));
                cache.addDepartmentPinnedList(ofType(pinned, 3));
                cache.addMyDepartment(ofType(others, 3));
            } else if (filtered) {
                if (firstPage)
                    MATeamsCache.allFilteredProjects.clear();
                for (Project team : others) {
                    MATeamsCache.addProject(team, null);
                    if (!MATeamsCache.allFilteredProjects.contains(team))
                        MATeamsCache.allFilteredProjects.add(team);
                }
            } else if (kind.equalsIgnoreCase("groups")) {
                cache.addGroupAllPinnedList(pinned, firstPage);
                cache.addAllGroups(others, firstPage);
            } else if (kind.equalsIgnoreCase("depts")) {
                cache.addDepartmentAllPinnedList(pinned, firstPage);
                cache.addAllDepartment(others, firstPage);
            } else {
                cache.addProjectAllPinnedList(pinned, firstPage);
                cache.addAllProject(others, firstPage);
            }
        }
        if (Cache.projectListener != null)
            Cache.projectListener.gotProjectList(2);
    }

    /**
     * The domain's event types for the calendar (events/get_event_setting_details.json):
     * data.event_settings holds one map per type (id, name, event_category, privacy,
     * additional_info, event_detail_hash, day_based_flag); they become Cache.customEventSettings.
     */
    private void handleCustomEventSettings(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("event_settings") instanceof ArrayList))
            return;
        Cache.customEventSettings.clear();
        for (Object item : (ArrayList) data.get("event_settings")) {
            if (item instanceof HashMap) {
                HashMap map = (HashMap) item;
                Cache.customEventSettings.add(new com.ms.engage.model.CustomEventSettingItem(text(map, "id"), text(map, "name"),
                        text(map, "event_category"), text(map, "privacy"), text(map, "day_based_flag").equalsIgnoreCase("true"),
                        text(map, "additional_info"), text(map, "event_detail_hash")));
            }
        }
        Cache.iscustomEventSettingsListFetched = true;
        Log.d(TAG, "handleCustomEventSettings() :: " + Cache.customEventSettings.size());
    }

    /**
     * teams/<id>.json?send_details=true: data.team is a team map (readTeam) with "modules", the
     * team's modules in their order ("wall", "chat", "files", "tasks", "wikis", "members", "posts",
     * "ideas", "calendar", "pages"). The cached team takes the details, the modules on and the wall
     * as its landing page when it has one; a team opened from a link is kept as tempProject.
     */
    private void handleTeamDetails(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("team") instanceof HashMap))
            return;
        HashMap map = (HashMap) data.get("team");
        Project details = readTeam(map);
        if (details == null)
            return;
        ArrayList modules = map.get("modules") instanceof ArrayList ? (ArrayList) map.get("modules") : new ArrayList();
        details.isWallEnabled = modules.contains("wall");
        details.isChatEnabled = modules.contains("chat");
        details.isFileEnabled = modules.contains("files");
        details.isTaskEnabled = modules.contains("tasks");
        details.isWikiEnabled = modules.contains("wikis");
        details.isMemberEnabled = modules.contains("members");
        details.isPostEnabled = modules.contains("posts");
        details.isIdeaEnabled = modules.contains("ideas");
        details.isCalendarEnabled = modules.contains("calendar");
        details.isPageEnabled = modules.contains("pages");
        details.landingPage = details.isWallEnabled ? Constants.PROJECT_LANDING_PAGE_WALL : Constants.PROJECT_LANDING_PAGE_DEFAULT;
        details.isTeamAdmin = details.canEdit;
        details.isDetailsAvailable = true;
        Project cached = MATeamsCache.getProject(details.id);
        if (cached != null) {
            cached.merge(details);
            details = cached;
        } else {
            MATeamsCache.addTeamToMaster(details);
        }
        MATeamsCache.tempProject = details;
    }

    /**
     * A team's wall (projects|groups|departments/<id>/wall...json): data.FEED_LIST as in
     * handleFeedList; the team (requestParam[4]) keeps the feeds in the list of that wall.
     */
    private void handleTeamWall(MTransaction transaction) {
        String teamId = transaction.requestParam != null && transaction.requestParam.length > 4 ? transaction.requestParam[4] : null;
        Project team = MATeamsCache.getProject(teamId);
        if (team == null)
            return;
        ArrayList<Feed> destination;
        switch (transaction.requestType) {
            case 401:
                destination = team.secondaryTeamfeeds;
                break;
            case 402:
                destination = team.mentionTeamfeeds;
                break;
            case 498:
                destination = team.pinnedTeamFeeds;
                break;
            case 590:
                destination = team.myFeedsTeamfeeds;
                break;
            case 591:
                destination = team.unreadTeamFeeds;
                break;
            default:
                destination = team.primaryTeamfeeds;
                break;
        }
        handleFeedList(transaction, destination);
        for (Feed feed : destination)
            Project.masterTeamFeedsList.put(feed.feedId, feed);
    }

    /**
     * A page of a team's members ({projects,groups,departments}/<id>/members.json, or an ad hoc
     * group chat's, conversations/<id>/members.json, requestParam {limit, offset}): data.members
     * holds user maps as Cache.getTeamMembers reads them; a first page (offset "0") replaces the
     * team's (or cached chat's) members.
     */
    private void handleTeamMembers(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        Matcher matcher = TEAM_PATH.matcher(transaction.url != null ? transaction.url : "");
        String id = matcher.find() ? matcher.group(1) : "";
        Project team = MATeamsCache.getProject(id);
        if (team == null && MAConversationCache.master.get(id) instanceof Project)
            team = (Project) MAConversationCache.master.get(id);
        if (data == null || team == null || !(data.get("members") instanceof ArrayList))
            return;
        if (transaction.requestParam == null || transaction.requestParam.length < 2 || "0".equals(transaction.requestParam[1]))
            team.members.clear();
        Cache.getTeamMembers((ArrayList) data.get("members"), team);
    }

    /**
     * Colleagues added to a team (PUT .../members/manage.json) or a group chat (conversations/<id>/manage.json): data.users, its members now,
     * replace its cached members, and the screen in front is told (the Members screen redraws).
     */
    private void handleAddedTeamMembers(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        Matcher matcher = TEAM_PATH.matcher(transaction.url != null ? transaction.url : "");
        Project team = matcher.find() ? MATeamsCache.getProject(matcher.group(1)) : null;
        if (team == null && matcher.find(0) && MAConversationCache.master.get(matcher.group(1)) instanceof Project) // a group chat
            team = (Project) MAConversationCache.master.get(matcher.group(1));
        if (data == null || team == null || !(data.get("users") instanceof ArrayList))
            return;
        team.members.clear();
        Cache.getTeamMembers((ArrayList) data.get("users"), team);
        if (Cache.getInstance().UIStaleListener != null)
            Cache.getInstance().UIStaleListener.UIStale(29);
    }

    private static final Pattern TEAM_PATH = Pattern.compile("/(?:projects|groups|departments|conversations)/([^/?]+)/");

    /**
     * A team created or changed (POST projects|groups|departments.json, PUT .../<id>.json):
     * data.team is the team map (readTeam); the team is cached, a new one among the user's teams
     * of its kind, and stands in the answer as data.teams, where the create screen reads it.
     */
    private void handleSavedTeam(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("team") instanceof HashMap))
            return;
        Project team = readTeam((HashMap) data.get("team"));
        if (team == null)
            return;
        Project cached = MATeamsCache.getProject(team.id);
        if (cached != null) {
            cached.merge(team);
            cached.name = team.name;
            team = cached;
        } else {
            MATeamsCache.getInstance().addProjectNew(team);
        }
        data.put("teams", team);
    }

    /**
     * projects|groups|departments/<id>/modules.json: data.modules holds one map per module (module_key, module_name,
     * title, description, enabled_at_team_level, enabled_at_domain_level), in the team's order; they become the
     * TeamModules the module list shows (Cache.tempTeamModule).
     */
    private void handleTeamModules(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("modules") instanceof ArrayList))
            return;
        Cache.tempTeamModule.clear();
        for (Object item : (ArrayList) data.get("modules")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            com.ms.engage.model.TeamModule module = new com.ms.engage.model.TeamModule();
            module.moduleKey = text(map, "module_key");
            module.moduleName = text(map, "module_name");
            module.title = text(map, "title");
            module.description = text(map, "description");
            module.enabledAtTeamLevel = text(map, "enabled_at_team_level").equalsIgnoreCase("true");
            module.enabledAtDomainLevel = text(map, "enabled_at_domain_level").equalsIgnoreCase("true");
            Cache.tempTeamModule.add(module);
        }
    }

    private static ArrayList<Project> ofType(ArrayList<Project> teams, int teamType) {
        ArrayList<Project> list = new ArrayList<Project>();
        for (Project team : teams)
            if (team.teamType == teamType)
                list.add(team);
        return list;
    }

    /**
     * One team: id, name, description, photo, has_default_photo, creator_id, conv_sub_type
     * ("P" project, "G" group, "D" department), privacy_type ("public"/"private"/"secret"),
     * is_member, is_pinned, is_admin, is_muted, allow_members_to_invite and other_users_can_join
     * ("true"/"false"), members_count, notify_on_mobile, updated_at, folder_id (the team's own folder), default_member_role
     * ("M" member, "A" admin), modules (a wiki is offered in the teams whose modules hold wikis).
     */
    private static Project readTeam(HashMap map) {
        String id = text(map, "id");
        if (id.isEmpty())
            return null;
        Project team = new Project(id, text(map, "name"));
        String subType = text(map, "conv_sub_type");
        team.convSubType = subType;
        team.teamType = subType.equalsIgnoreCase("P") ? 1 : subType.equalsIgnoreCase("G") ? 2 : subType.equalsIgnoreCase("D") ? 3 : 0;
        team.description = text(map, "description");
        team.creatorID = text(map, "creator_id");
        String photo = text(map, "photo");
        team.profileImageUrl = photo.isEmpty() ? photo : Utility.convertToHDImage(photo);
        team.hasDefaultPhoto = photo.isEmpty() ? text(map, "has_default_photo").equalsIgnoreCase("true") : Utility.isDefaultPhoto(photo);
        String privacy = text(map, "privacy_type");
        team.isPrivate = privacy.equalsIgnoreCase("private") || privacy.equalsIgnoreCase("secret");
        team.isSecret = privacy.equalsIgnoreCase("secret");
        team.defalutMembership = text(map, "default_member_role");
        team.isMyGroup = text(map, "is_member").equalsIgnoreCase("true");
        team.isPinned = text(map, "is_pinned").equalsIgnoreCase("true");
        team.canEdit = text(map, "is_admin").equalsIgnoreCase("true");
        team.isMute = text(map, "is_muted").equalsIgnoreCase("true");
        team.canInviteMembers = text(map, "allow_members_to_invite").equalsIgnoreCase("true");
        team.otherUsersCanJoin = text(map, "other_users_can_join").equalsIgnoreCase("true");
        team.memberTotalCount = (int) toLong(text(map, "members_count"));
        team.notificationSetting = (int) toLong(text(map, "notify_on_mobile"));
        team.folderID = text(map, "folder_id");
        team.isWikiEnabled = map.get("modules") instanceof ArrayList && ((ArrayList) map.get("modules")).contains("wikis");
        long updatedAt = toLong(text(map, "updated_at"));
        if (updatedAt != 0)
            team.setLastActiveAt(updatedAt);
        return team;
    }

    // ---- documents ----

    /**
     * The contents of one folder (folders/<id>/files.json, the root's folders.json): data.folders and data.files hold maps
     * with id and name (folders as FileUtility.createFolder reads them; files also in the short
     * codes of MFile(HashMap) when "IN" is given). They become the folder's children in DocsCache.
     */
    private void handleFolderDocs(MTransaction transaction) {
        String folderId = transaction.extraInfo instanceof String ? (String) transaction.extraInfo : null;
        HashMap data = dataMap(transaction.mResponse.response);
        MFolder folder = null;
        if (folderId != null) {
            Object cached = DocsCache.masterDocsList.get(folderId);
            if (cached == null)
                cached = DocsCache.searchDocsList.getElement(folderId);
            if (cached instanceof MFolder)
                folder = (MFolder) cached;
        }
        Project team = folder == null ? MATeamsCache.getProjectByFolderId(folderId) : null;
        if (team != null && data != null) {
            // a team's own folder, opened from the team's Files before any list held it
            folder = new MFolder(folderId, team.name, "Y", true, true, true, "", team.id);
            folder.parentDocID = "0";
            DocsCache.masterDocsList.put(folderId, folder);
        }
        if (folder != null && data != null) {
            // a folder's later pages (page=2 on) add to its list
            if (isFirstPage(transaction.url) && (transaction.url == null || !transaction.url.matches(".*[?&]page=([2-9]|[1-9][0-9]+)(&.*)?"))) {
                folder.folders.clear();
                folder.uploadFolders.clear();
                folder.files.clear();
                if (folder.id.equals("0")) { // the saved files' row, which the screen opens as the saved list (handleListItemClick)
                    folder.folders.add(new MFolder("Offline Files", "Offline Files", "Y"));
                    folder.folders.lastElement().parentDocID = "0";
                }
            }
            if (data.get("folders") instanceof ArrayList) {
                for (Object item : (ArrayList) data.get("folders")) {
                    if (!(item instanceof HashMap))
                        continue;
                    MFolder child = FileUtility.createFolder((HashMap) item);
                    Object known = DocsCache.masterDocsList.get(child.id);
                    if (known instanceof MFolder) {
                        ((MFolder) known).name = child.name;
                        child = (MFolder) known;
                    }
                    child.parentDocID = folder.id;
                    if (((HashMap) item).containsKey("role_name"))
                        child.docRole = text((HashMap) item, "role_name");
                    child.mLink = text((HashMap) item, "mlink");
                    DocsCache.masterDocsList.put(child.id, child);
                    if (!folder.folders.contains(child))
                        folder.folders.add(child);
                    if (child.canUpload && !folder.uploadFolders.contains(child))
                        folder.uploadFolders.add(child);
                }
            }
            if (data.get("files") instanceof ArrayList) {
                for (Object item : (ArrayList) data.get("files")) {
                    if (!(item instanceof HashMap))
                        continue;
                    HashMap map = (HashMap) item;
                    MFile file = map.containsKey("IN") ? new MFile(map) : new MFile(text(map, "id"), text(map, "name"));
                    Object known = DocsCache.masterDocsList.get(((MModel) file).id);
                    if (known instanceof MFile) {
                        if (map.containsKey("IN"))
                            ((MFile) known).merge(file);
                        file = (MFile) known;
                    }
                    file.parentDocID = folder.id;
                    if (map.containsKey("role_name"))
                        file.docRole = text(map, "role_name");
                    file.mLink = text(map, "mlink");
                    DocsCache.masterDocsList.put(((MModel) file).id, file);
                    if (!folder.files.contains(file))
                        folder.files.add(file);
                }
                // the files this page holds: fewer than a page (50) turns the screen's load-more footer off
                data.put("ServerFileSize", ((ArrayList) data.get("files")).size());
            }
        }
        Cache.docsRequestResponse = 2;
        if (Cache.docsListener != null && folderId != null)
            Cache.docsListener.gotDocsList(2, folderId);
    }

    // ---- learning ----

    /**
     * The user's learning (v2/learn/my_learning.json), or a team's (v2/learn/teams/<id>/courses.json):
     * data.sections holds {key, name, count, courses}; each becomes a LearnSectionModel of the list
     * (Cache.myLearningList, Cache.teamLearningList) with its courses, which are kept in Cache.learnMasterMap.
     */
    private void handleMyLearning(MTransaction transaction, ArrayList<LearnSectionModel> list) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("sections") instanceof ArrayList))
            return;
        ArrayList<LearnSectionModel> sections = new ArrayList<LearnSectionModel>();
        for (Object item : (ArrayList) data.get("sections")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            LearnSectionModel section = new LearnSectionModel(text(map, "key"), Utility.decodeTags(text(map, "name")),
                    (int) toLong(text(map, "count")));
            if (map.get("courses") instanceof ArrayList) {
                for (Object course : (ArrayList) map.get("courses")) {
                    if (course instanceof HashMap)
                        section.getCourses().add(cachedLearnModel((HashMap) course));
                }
            }
            sections.add(section);
        }
        list.clear();
        list.addAll(sections);
        // the list is fresh: the screen shows it without asking again in the background
        Cache.forceRefreshLearnList = true;
    }

    /**
     * A page of the user's staff and their learning (v2/learn/staff_learning.json, extra info the page): data.users, each
     * {id, name, photo, training_time_hours, training_time_minutes, assigned_courses, in_progress_courses,
     * completed_courses, overdue_courses, certificates_earned, no_learner_activity}, into Cache.myStaffLearningArrayList
     * (the first page replaces it).
     */
    private void handleMyStaffLearning(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("users") instanceof ArrayList))
            return;
        if (Integer.valueOf(1).equals(transaction.extraInfo))
            Cache.myStaffLearningArrayList.clear();
        for (Object item : (ArrayList) data.get("users")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            Cache.myStaffLearningArrayList.add(new MyStaffLearningModel(text(map, "id"), Utility.decodeTags(text(map, "name")),
                    (int) toLong(text(map, "training_time_hours")), text(map, "training_time_minutes"), text(map, "photo"),
                    (int) toLong(text(map, "assigned_courses")), (int) toLong(text(map, "in_progress_courses")),
                    (int) toLong(text(map, "completed_courses")), (int) toLong(text(map, "overdue_courses")),
                    (int) toLong(text(map, "certificates_earned")), "true".equals(text(map, "no_learner_activity"))));
        }
    }

    /**
     * A page of the user's transcripts (v2/learn/transcripts.json, extra info the page): data.transcripts, each {id, name,
     * start_date, end_date, generated_at, learner, creator (each {id, name, photo, designation}), attachment {id, short_url,
     * streaming_url}}, into Cache.transcriptsModelArrayList (the first page replaces it).
     */
    private void handleTranscripts(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("transcripts") instanceof ArrayList))
            return;
        if (Integer.valueOf(1).equals(transaction.extraInfo))
            Cache.transcriptsModelArrayList.clear();
        for (Object item : (ArrayList) data.get("transcripts")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            HashMap attachment = map.get("attachment") instanceof HashMap ? (HashMap) map.get("attachment") : new HashMap();
            Cache.transcriptsModelArrayList.add(new com.ms.engage.model.TranscriptsModel(text(map, "id"), Utility.decodeTags(text(map, "name")),
                    String.valueOf(toLong(text(map, "start_date"))), String.valueOf(toLong(text(map, "end_date"))),
                    String.valueOf(toLong(text(map, "generated_at"))), learnUser(map.get("learner")), learnUser(map.get("creator")),
                    new com.ms.engage.model.TranscriptAttachmentModel(text(attachment, "id"), text(attachment, "short_url"),
                            text(attachment, "streaming_url"))));
        }
    }

    /**
     * The user's certificates (v2/learn/certificates.json, extra info true for a profile's): data.certificates, each {id,
     * name, attachment_id, file_name, preview_url, download_url, course_id, course_name, obtained_at, validity,
     * expiring_text, status (0 valid, 1 expiring soon, 2 expired)}, replace Cache.certificateModelArrayList (a profile's:
     * Cache.profileCertificateModelArrayList).
     */
    private void handleCertificates(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("certificates") instanceof ArrayList))
            return;
        ArrayList<com.ms.engage.model.CertificateModel> list = Boolean.TRUE.equals(transaction.extraInfo)
                ? Cache.profileCertificateModelArrayList : Cache.certificateModelArrayList;
        list.clear();
        for (Object item : (ArrayList) data.get("certificates")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            list.add(new com.ms.engage.model.CertificateModel(text(map, "id"), Utility.decodeTags(text(map, "name")),
                    text(map, "attachment_id"), text(map, "file_name"), text(map, "preview_url"), text(map, "download_url"),
                    text(map, "course_id"), Utility.decodeTags(text(map, "course_name")), String.valueOf(toLong(text(map, "obtained_at"))),
                    text(map, "validity"), text(map, "expiring_text"), (int) toLong(text(map, "status"))));
        }
    }

    private static com.ms.engage.model.LearnUserModel learnUser(Object user) {
        if (!(user instanceof HashMap))
            return new com.ms.engage.model.LearnUserModel();
        HashMap map = (HashMap) user;
        return new com.ms.engage.model.LearnUserModel(text(map, "id"), Utility.decodeTags(text(map, "name")), text(map, "photo"),
                text(map, "designation"));
    }

    /** One course (v2/learn/courses/<id>.json): data.course is replaced by the LearnModel the screen reads. */
    private void handleCourse(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data != null && data.get("course") instanceof HashMap)
            data.put("course", learnModel((HashMap) data.get("course")));
    }

    /**
     * A page of the course catalog (v2/learn/course_catalog.json, extra info the page): data.courses
     * fill Cache.allCatalogCourses (page 1 replaces it), which the catalog tab lists.
     */
    private void handleCourseCatalog(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("courses") instanceof ArrayList))
            return;
        if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1)
            Cache.allCatalogCourses.clear();
        for (Object course : (ArrayList) data.get("courses")) {
            if (course instanceof HashMap) {
                LearnModel model = cachedLearnModel((HashMap) course);
                if (!Cache.allCatalogCourses.contains(model))
                    Cache.allCatalogCourses.add(model);
            }
        }
    }

    /** A course search's page (v2/learn/my_learning/search_courses.json): data.courses become the LearnModels LMSActivity lists. */
    private void handleCourseSearch(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("courses") instanceof ArrayList))
            return;
        ArrayList<LearnModel> found = new ArrayList<LearnModel>();
        for (Object course : (ArrayList) data.get("courses")) {
            if (course instanceof HashMap)
                found.add(cachedLearnModel((HashMap) course));
        }
        data.put("courses", found);
    }

    /**
     * A curriculum's steps (v2/learn/courses/<id>/curriculum_details.json, extra info the id):
     * data.is_sequential and data.steps ({id, name, description, take_course_count, is_sequential,
     * is_step_disable, is_step_complete, courses}) become the course's curriculumStepsList.
     */
    private void handleCurriculum(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        LearnModel curriculum = Cache.learnMasterMap.get(String.valueOf(transaction.extraInfo));
        if (data == null || curriculum == null || !(data.get("steps") instanceof ArrayList))
            return;
        curriculum.setSequential(text(data, "is_sequential").equalsIgnoreCase("true"));
        ArrayList<CurriculumStepsModel> steps = new ArrayList<CurriculumStepsModel>();
        for (Object item : (ArrayList) data.get("steps")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            CurriculumStepsModel step = new CurriculumStepsModel(text(map, "id"), Utility.decodeTags(text(map, "name")),
                    Utility.decodeTags(text(map, "description")), (int) toLong(text(map, "take_course_count")),
                    text(map, "is_sequential").equalsIgnoreCase("true"), text(map, "is_step_disable").equalsIgnoreCase("true"),
                    text(map, "is_step_complete").equalsIgnoreCase("true"));
            if (map.get("courses") instanceof ArrayList) {
                for (Object course : (ArrayList) map.get("courses")) {
                    if (course instanceof HashMap) // as the step offers it (its action), not merged into the cached course
                        step.getCourses().add(learnModel((HashMap) course));
                }
            }
            steps.add(step);
        }
        curriculum.getCurriculumStepsList().clear();
        curriculum.getCurriculumStepsList().addAll(steps);
    }

    /** A course of a list, merged into the one Cache.learnMasterMap holds. */
    private static LearnModel cachedLearnModel(HashMap map) {
        LearnModel fresh = learnModel(map);
        LearnModel known = Cache.learnMasterMap.get(fresh.getId());
        if (known == null) {
            Cache.learnMasterMap.put(fresh.getId(), fresh);
            return fresh;
        }
        known.merge(fresh);
        return known;
    }

    /** A course map: id, user_id, name (or title), description, image_url, stage, is_pinned, is_curriculum, delivery_mode, duration, start_course_url, course_action_id/name. */
    private static LearnModel learnModel(HashMap map) {
        LearnModel model = new LearnModel();
        model.setId(text(map, "id"));
        model.setUserId(text(map, "user_id"));
        model.setName(Utility.decodeTags(text(map, "name").isEmpty() ? text(map, "title") : text(map, "name")));
        model.setDescription(Utility.decodeTags(text(map, "description")));
        model.setImageUrl(text(map, "image_url"));
        model.setStage(text(map, "stage").isEmpty() ? -1 : (int) toLong(text(map, "stage")));
        model.setPinned(text(map, "is_pinned").equalsIgnoreCase("true"));
        model.setCurriculum(text(map, "is_curriculum").equalsIgnoreCase("true"));
        model.setDeliveryMode(text(map, "delivery_mode"));
        model.setEstimatedDuration(text(map, "duration"));
        model.setStartCourseUrl(text(map, "start_course_url"));
        model.setCourseActionId(text(map, "course_action_id"));
        model.setCourseActionName(text(map, "course_action_name"));
        // the course's lessons (the course player's contents list)
        for (Object chapter : map.get("chapters") instanceof ArrayList ? (ArrayList) map.get("chapters") : new ArrayList())
            if (chapter instanceof HashMap)
                model.getChapters().add(new com.ms.engage.model.ChaptersModel(text((HashMap) chapter, "id"), Utility.decodeTags(text((HashMap) chapter, "title")),
                        text((HashMap) chapter, "progress"), text((HashMap) chapter, "chapter_type"), text((HashMap) chapter, "icon_property")));
        return model;
    }

    /**
     * A folder created (POST folders.json, requestParam {name, parent id}): data.folder is the
     * folder map (FileUtility.createFolder); it joins its parent's folders in DocsCache and its id
     * becomes the transaction's extra info, which the create screen hands back.
     */
    private void handleNewFolder(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("folder") instanceof HashMap))
            return;
        MFolder folder = FileUtility.createFolder((HashMap) data.get("folder"));
        String parentId = transaction.requestParam != null && transaction.requestParam.length > 1 ? transaction.requestParam[1] : "0";
        folder.parentDocID = parentId;
        if (((HashMap) data.get("folder")).containsKey("role_name"))
            folder.docRole = text((HashMap) data.get("folder"), "role_name");
        DocsCache.masterDocsList.put(folder.id, folder);
        Object parent = DocsCache.masterDocsList.get(parentId);
        if (parent instanceof MFolder && !((MFolder) parent).folders.contains(folder))
            ((MFolder) parent).folders.add(folder);
        if (parent instanceof MFolder && folder.canUpload && !((MFolder) parent).uploadFolders.contains(folder))
            ((MFolder) parent).uploadFolders.add(folder);
        transaction.extraInfo = folder.id;
    }

    // ---- media gallery ----

    /**
     * A gallery page (v2/media_gallery/media.json): data.media holds the items; page 1 (the extra
     * info) replaces the list, later pages are added to it.
     */
    private void handleMediaItems(MTransaction transaction, ArrayList<MediaGalleryItem> list) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("media") instanceof ArrayList))
            return;
        if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1)
            list.clear();
        for (Object item : (ArrayList) data.get("media")) {
            if (item instanceof HashMap) {
                MediaGalleryItem media = mediaItem((HashMap) item);
                Cache.mediaGalleryMasterList.put(media.id, media); // the viewers find the item here by its id
                list.add(media);
            }
        }
    }

    /** A media map: id, name, type (Image, Video, Audio or another), urls, sizes, pin and counts. */
    private static MediaGalleryItem mediaItem(HashMap map) {
        MediaGalleryItem item = new MediaGalleryItem(text(map, "id"), Utility.decodeTags(text(map, "name")));
        item.type = text(map, "type");
        item.previewUrl = text(map, "preview_url");
        item.largePreviewUrl = text(map, "large_preview_url");
        item.aspectRatio = text(map, "aspect_ratio");
        item.downloadUrl = text(map, "download_url");
        item.contentType = text(map, "content_type");
        item.size = text(map, "size");
        item.viewCount = text(map, "view_count");
        item.isPinned = text(map, "is_pinned").equalsIgnoreCase("true");
        item.createdAt = text(map, "created_at");
        item.updatedAt = text(map, "updated_at");
        item.creatorID = text(map, "user_id");
        item.feedID = text(map, "feed_id");
        item.versionID = text(map, "version");
        item.mlink = text(map, "mlink");
        return item;
    }

    /**
     * The gallery's filter groups (v2/media_gallery[/<team>]/filters.json): data.filters holds
     * {id, name, options}, each option {id, name, options}; they fill
     * Cache.filterCategoryModelArrayList (a team's: teamFilterCategoryModelArrayList).
     */
    private void handleMediaFilters(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("filters") instanceof ArrayList))
            return;
        ArrayList<FilterCategoryModel> groups = new ArrayList<FilterCategoryModel>();
        for (Object item : (ArrayList) data.get("filters")) {
            if (item instanceof HashMap)
                groups.add(new FilterCategoryModel(text((HashMap) item, "id"), Utility.decodeTags(text((HashMap) item, "name")),
                        mediaOptions(((HashMap) item).get("options"))));
        }
        HashMap extra = transaction.extraInfo instanceof HashMap ? (HashMap) transaction.extraInfo : null;
        ArrayList<FilterCategoryModel> target = extra != null && extra.get("projectId") != null
                ? Cache.teamFilterCategoryModelArrayList : Cache.filterCategoryModelArrayList;
        target.clear();
        target.addAll(groups);
    }

    private static ArrayList<MediaCategoryModel> mediaOptions(Object options) {
        if (!(options instanceof ArrayList))
            return null;
        ArrayList<MediaCategoryModel> list = new ArrayList<MediaCategoryModel>();
        for (Object option : (ArrayList) options) {
            if (option instanceof HashMap)
                list.add(new MediaCategoryModel(text((HashMap) option, "id"), Utility.decodeTags(text((HashMap) option, "name")),
                        mediaOptions(((HashMap) option).get("options"))));
        }
        return list;
    }

    // ---- trackers ----

    /**
     * A trackers page (v2/trackers.json): data.trackers become TrackerModel objects, merged into
     * Cache.masterTracker; page 1 (the extra info) replaces the list, later pages are added.
     */
    private void handleTrackers(MTransaction transaction, ArrayList<TrackerModel> list) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("trackers") instanceof ArrayList))
            return;
        if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1)
            list.clear();
        for (Object item : (ArrayList) data.get("trackers")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            TrackerModel fresh = new TrackerModel(text(map, "id"), Utility.decodeTags(text(map, "name")),
                    text(map, "last_submission_date"), text(map, "is_pinned").equalsIgnoreCase("true"),
                    text(map, "color_code"), text(map, "icon_url"), text(map, "mlink"),
                    text(map, "conversation_id"), Utility.decodeTags(text(map, "conversation_name")));
            TrackerModel known = Cache.masterTracker.get(fresh.getId());
            if (known == null)
                Cache.masterTracker.put(fresh.getId(), fresh);
            else
                fresh = known.merge(fresh);
            list.add(fresh);
        }
    }

    /**
     * A task list (tasks/new_index.json, projects/<id>/tasks/new_index.json): data.task holds task
     * maps; each is kept in TaskCache (master and its bucket's list) and replaced in the answer by
     * its AdvancedTask, which the lists read; the task list on screen (TaskCache.taskListener) is told.
     */
    private void handleTasks(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("task") instanceof ArrayList))
            return;
        ArrayList<AdvancedTask> tasks = new ArrayList<AdvancedTask>();
        for (Object item : (ArrayList) data.get("task")) {
            if (item instanceof AdvancedTask) {
                tasks.add((AdvancedTask) item);
            } else if (item instanceof HashMap) {
                TaskCache.cacheAdvancedTask((HashMap) item);
                AdvancedTask task = TaskCache.master.get(text((HashMap) item, "id"));
                if (task != null)
                    tasks.add(task);
            }
        }
        data.put("task", tasks);
        if (TaskCache.taskListener != null)
            TaskCache.taskListener.OnParsingCompleted();
    }

    /**
     * Hashtags (data.hash_tags, each with id, tag_name, color, is_super_tag as a feed's hash_tags
     * carry them): a search's into Cache.searchHashtagList, a category's (extraInfo) into
     * Cache.hashTagCatList, a next page after the ones read; each is kept in Cache.masterOfHashTags.
     */
    private void handleHashTags(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        ArrayList<HashtagModel> tags = new ArrayList<>();
        if (transaction.requestType == 615 && Cache.hashTagCatList.get(transaction.extraInfo) != null)
            tags = Cache.hashTagCatList.get(transaction.extraInfo);
        if (data != null && data.get("hash_tags") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("hash_tags")) {
                if (!(item instanceof HashMap))
                    continue;
                HashMap map = (HashMap) item;
                HashtagModel tag = new HashtagModel(text(map, "id"), text(map, "tag_name"), text(map, "color"), "",
                        text(map, "is_super_tag").equals("true"), false, false);
                Cache.masterOfHashTags.put(tag.id, tag);
                tags.add(tag);
            }
        if (transaction.requestType == 611) {
            Cache.searchHashtagList.clear();
            Cache.searchHashtagList.addAll(tags);
        } else {
            Cache.hashTagCatList.put((String) transaction.extraInfo, tags);
        }
    }

    // ---- library ----

    /**
     * users/libraries/get_libraries.json: data.libraries (id, name, icon_property,
     * is_icon_property_enable, categories of id and name) replace Cache.libraryModelList.
     */
    /**
     * The company's pages (intranet.json), or a team's (site_pages.json?conversation_id=): data.site_pages
     * become the sub-pages of the root the request carried as "parent" (Cache.rootCompanyInfo), or of
     * Cache.tempRootCompanyInfo when it carried "isTemp", each kept in Cache.masterCompanyInfo.
     */
    private void handleCompanyPages(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("site_pages") instanceof ArrayList) || !(transaction.extraInfo instanceof HashMap)
                || !(((HashMap) transaction.extraInfo).get("parent") instanceof CompanyInfoModel))
            return;
        CompanyInfoModel root = Boolean.TRUE.equals(((HashMap) transaction.extraInfo).get("isTemp")) ? Cache.tempRootCompanyInfo
                : (CompanyInfoModel) ((HashMap) transaction.extraInfo).get("parent");
        ArrayList<CompanyInfoModel> pages = new ArrayList<>();
        for (Object item : (ArrayList) data.get("site_pages")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            String name = Utility.decodeTags(text(map, "name"));
            String shortName = text(map, "short_name");
            CompanyInfoModel page = new CompanyInfoModel(text(map, "id"), name, text(map, "position"),
                    text(map, "non_member_page_access").equals("true"), text(map, "is_system").equals("true"),
                    text(map, "has_subpages").equals("true"), text(map, "is_news_page").equals("true"),
                    text(map, "mobile_url"), shortName.isEmpty() ? name : Utility.decodeTags(shortName));
            page.tileName = text(map, "tile_name").isEmpty() ? name : Utility.decodeTags(text(map, "tile_name"));
            page.isLocationPage = text(map, "is_location_page").equals("true");
            page.parent = root;
            Cache.masterCompanyInfo.put(page.id, page);
            pages.add(page);
        }
        root.subpages.clear();
        root.subpages.addAll(pages);
    }

    private void handleLibraries(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("libraries") instanceof ArrayList))
            return;
        ArrayList<LibraryModel> libraries = new ArrayList<>();
        for (Object item : (ArrayList) data.get("libraries")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            LibraryModel library = new LibraryModel(text(map, "id"), Utility.decodeTags(text(map, "name")),
                    text(map, "icon_property"), text(map, "is_icon_property_enable").equalsIgnoreCase("true"));
            if (map.get("categories") instanceof ArrayList)
                for (Object category : (ArrayList) map.get("categories"))
                    if (category instanceof HashMap)
                        library.getCategoryList().add(new LibraryCategoryModel(text((HashMap) category, "id"),
                                Utility.decodeTags(text((HashMap) category, "name"))));
            libraries.add(library);
        }
        Cache.libraryModelList.clear();
        Cache.libraryModelList.addAll(libraries);
        Cache.isLibraryReqSent = true;
    }

    /**
     * A category's items (get_library_items.json): data.library_items go into the category model
     * the request carried (offset 0 replaces them); the screen is then told whether none came.
     */
    private void handleLibraryItems(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(transaction.extraInfo instanceof HashMap))
            return;
        HashMap request = (HashMap) transaction.extraInfo;
        if (!(request.get("model") instanceof LibraryCategoryModel))
            return;
        ArrayList<LibraryItemModel> items = ((LibraryCategoryModel) request.get("model")).getItemList();
        if (Integer.valueOf(0).equals(request.get("page")))
            items.clear();
        int count = 0;
        if (data.get("library_items") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("library_items")) {
                if (!(item instanceof HashMap))
                    continue;
                HashMap map = (HashMap) item;
                items.add(new LibraryItemModel(text(map, "id"), Utility.decodeTags(text(map, "name")), text(map, "description"),
                        text(map, "mlink"), text(map, "icon_property"), text(map, "type"), text(map, "image_url"), text(map, "link_id")));
                count++;
            }
        transaction.extraInfo = count == 0;
    }

    /**
     * v2/tracker_views/{id}/get_submissions.json: data.submissions (id, created_at, mlink) go into
     * Cache.allMySubmission (offset 0, the extra info, replaces them); the screen is then told
     * whether none came.
     */
    private void handleMySubmissions(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null)
            return;
        if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo == 0)
            Cache.allMySubmission.clear();
        int count = 0;
        if (data.get("submissions") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("submissions")) {
                if (!(item instanceof HashMap))
                    continue;
                HashMap map = (HashMap) item;
                long createdAt = 0;
                try {
                    createdAt = Long.parseLong(text(map, "created_at"));
                } catch (NumberFormatException ignored) {
                }
                Cache.allMySubmission.add(new TrackerSubmission(text(map, "id"), createdAt, text(map, "mlink")));
                count++;
            }
        transaction.extraInfo = count == 0;
    }

    // ---- ideas and awards ----

    /**
     * An idea list (ideas/get_ideas.json, for a team with conversation_id): data.ideas (id, title,
     * description, status, user_id, user_name, created_at, updated_at, upvote_idea_count,
     * is_upvote_idea, downvote_idea_count, is_downvote_idea) become the Ideas of
     * Cache.masterIdeaList and of the list; the first page replaces the list.
     */
    private void handleIdeas(MTransaction transaction, MModelVector<Idea> destination) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("ideas") instanceof ArrayList))
            return;
        if (transaction.url == null || transaction.url.matches(".*[?&]page=1(&.*)?"))
            destination.clear();
        for (Object item : (ArrayList) data.get("ideas")) {
            if (!(item instanceof HashMap))
                continue;
            Idea idea = Cache.addIdea(readIdea((HashMap) item), destination != Cache.allIdeasList);
            if (!destination.contains(idea))
                destination.add(idea);
        }
    }

    /** An idea of an answer: id, title, description, status, user_id, user_name, created_at, updated_at, vote counts and flags, comments_count, mobile_url (the page its detail screen loads). */
    private Idea readIdea(HashMap map) {
        Idea idea = new Idea(text(map, "id"), Utility.decodeTags(text(map, "title")));
        idea.description = text(map, "description");
        idea.strippedDesc = idea.description;
        idea.status = text(map, "status");
        idea.creatorId = text(map, "user_id");
        idea.creatorName = Utility.decodeTags(text(map, "user_name"));
        idea.createdAt = String.valueOf(toLong(text(map, "created_at")));
        idea.lastActiveAt = toLong(text(map, "updated_at"));
        idea.upvoteCount = (int) toLong(text(map, "upvote_idea_count"));
        idea.iUpvoted = "true".equals(text(map, "is_upvote_idea"));
        idea.downVoteCount = (int) toLong(text(map, "downvote_idea_count"));
        idea.iDownVoted = "true".equals(text(map, "is_downvote_idea"));
        idea.commentCount = (int) toLong(text(map, "comments_count"));
        idea.mobileUrl = text(map, "mobile_url");
        return idea;
    }

    /**
     * campaigns.json (data.campaigns) or campaigns/<id>.json (data.campaign): id, title,
     * description, status, user_id, user_name, created_at, updated_at, ideas_count, team_id,
     * team_name become IdeaCampaigns kept in Cache.masterIdeaCampaignList and, for a list, in the
     * list given (cleared for page 1).
     */
    private void handleIdeaCampaigns(MTransaction transaction, MModelVector<IdeaCampaign> destination) {
        HashMap data = dataMap(transaction.mResponse.response);
        ArrayList items = new ArrayList();
        if (data != null && destination != null && data.get("campaigns") instanceof ArrayList)
            items = (ArrayList) data.get("campaigns");
        else if (data != null && destination == null && data.get("campaign") instanceof HashMap)
            items.add(data.get("campaign"));
        else
            return;
        if (destination != null && (transaction.url == null || transaction.url.matches(".*[?&]page=1(&.*)?")))
            destination.clear();
        for (Object item : items) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            IdeaCampaign campaign = new IdeaCampaign(text(map, "id"), Utility.decodeTags(text(map, "title")));
            campaign.description = text(map, "description");
            campaign.strippedDesc = campaign.description;
            campaign.status = text(map, "status");
            campaign.creatorId = text(map, "user_id");
            campaign.creatorName = Utility.decodeTags(text(map, "user_name"));
            campaign.createdAt = String.valueOf(toLong(text(map, "created_at")));
            campaign.lastActiveAt = toLong(text(map, "updated_at"));
            campaign.ideasCount = (int) toLong(text(map, "ideas_count"));
            campaign.teamId = text(map, "team_id");
            campaign.teamName = Utility.decodeTags(text(map, "team_name"));
            campaign = Cache.addIdeaCampaign(campaign, true);
            if (destination != null && !destination.contains(campaign))
                destination.add(campaign);
        }
    }

    /**
     * v2/recognitions/get_award_categories.json (or v2/greetings/get_greeting_categories.json):
     * data.categories (id, name) replace the list given (Cache.awardCategoryList or greetingCategoryList).
     */
    private void handleAwardCategories(MTransaction transaction, MModelVector<AwardCategoryModel> list) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("categories") instanceof ArrayList))
            return;
        list.clear();
        for (Object item : (ArrayList) data.get("categories"))
            if (item instanceof HashMap)
                list.add(new AwardCategoryModel(text((HashMap) item, "id"), Utility.decodeTags(text((HashMap) item, "name"))));
    }

    /**
     * v2/recognitions/get_awards_list (or v2/greetings/get_greetings_list.json): data.awards (id,
     * name, description, attachment_url, points, reward_points) become the sub-awards of the
     * category of the list given that the request names (extraInfo awardCategoryId).
     */
    private void handleAwards(MTransaction transaction, MModelVector<AwardCategoryModel> list) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("awards") instanceof ArrayList) || !(transaction.extraInfo instanceof HashMap))
            return;
        AwardCategoryModel category = list.getElement("" + ((HashMap) transaction.extraInfo).get("awardCategoryId"));
        if (category == null)
            return;
        MModelVector<AwardSubCategoryModel> awards = new MModelVector<>();
        for (Object item : (ArrayList) data.get("awards")) {
            if (!(item instanceof HashMap))
                continue;
            HashMap map = (HashMap) item;
            AwardSubCategoryModel award = new AwardSubCategoryModel(text(map, "id"), Utility.decodeTags(text(map, "name")));
            award.description = text(map, "description");
            award.attachment_url = text(map, "attachment_url").isEmpty() ? null : text(map, "attachment_url");
            award.gamificationPoints = text(map, "points");
            award.rewardPoints = text(map, "reward_points");
            awards.add(award);
        }
        category.setSubAwards(awards);
    }

    // ---- vault ----

    /** v2/vaults/accept_two_fa.json: with data.success the vault no longer asks for the second factor. */
    private void handleVaultTwoFaAccepted(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data != null && "true".equals(text(data, "success")))
            ConfigurationCache.isTwoFa = false;
    }

    /** configuration.json: configuration.vault_folders (id, name) are the vault's folders, kept in Cache.vaultFolder. */
    private void handleVaultFolders(MTransaction transaction) {
        Object config = transaction.mResponse.response.get("configuration");
        if (!(config instanceof HashMap) || !(((HashMap) config).get("vault_folders") instanceof ArrayList))
            return;
        Cache.vaultFolder.clear();
        for (Object item : (ArrayList) ((HashMap) config).get("vault_folders"))
            Cache.vaultFolder.add(new VaultTabModel(text((HashMap) item, "id"), Utility.decodeTags(text((HashMap) item, "name"))));
    }

    /**
     * v2/vaults.json?fid=: data.vaults (id, name, download_url, user_name, created_at, ext, preview_url) are the files
     * of the folder requestParam[0], kept in Cache.vaultFolderData; page 1 (extraInfo) replaces what it held.
     * extraInfo then becomes whether the page brought none.
     */
    private void handleVaultFiles(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("vaults") instanceof ArrayList))
            return;
        ArrayList<VaultModel> files = Cache.vaultFolderData.get(transaction.requestParam[0]);
        if (files == null || Integer.valueOf(1).equals(transaction.extraInfo)) {
            files = new ArrayList<VaultModel>();
            Cache.vaultFolderData.put(transaction.requestParam[0], files);
        }
        for (Object item : (ArrayList) data.get("vaults")) {
            HashMap map = (HashMap) item;
            files.add(new VaultModel(text(map, "id"), Utility.decodeTags(text(map, "name")), text(map, "download_url"),
                    text(map, "user_name"), toLong(text(map, "created_at")), text(map, "ext"), text(map, "preview_url"),
                    text(map, "download_url"), ""));
        }
        transaction.extraInfo = ((ArrayList) data.get("vaults")).isEmpty();
    }

    /**
     * A wiki list (v2/wikis.json?mode=..., v2/wikis/conversation_for_tree.json): data.wikis become
     * the Posts of the list's root entry in Cache.masterPostList (the transaction's extraInfo names
     * it); a first page replaces what it held, and the list counts as read.
     */
    private void handleWikiList(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        Post root = transaction.extraInfo == null ? null : Cache.masterPostList.get("" + transaction.extraInfo);
        if (data == null || root == null || !(data.get("wikis") instanceof ArrayList))
            return;
        if (transaction.requestParam == null || "0".equals(transaction.requestParam[0]))
            root.posts.clear();
        for (Object item : (ArrayList) data.get("wikis")) {
            if (!(item instanceof HashMap))
                continue;
            Post wiki = cachedWiki((HashMap) item);
            if (!root.posts.contains(wiki))
                root.posts.add(wiki);
        }
        switch (transaction.requestType) {
            case 177: Cache.isMyWikiParse = true; break;
            case 183: Cache.isPinnedWikiParse = true; break;
            case 184: Cache.isRecentWikiParse = true; break;
            case 185: Cache.isDraftWikiParse = true; break;
            default: Cache.isAllWikiParse = true; break;
        }
        transaction.extraInfo = ((ArrayList) data.get("wikis")).size();
    }

    /**
     * A team's wikis (wikis.json?conversation_id=, 175/181) or posts (posts.json?conversation_id=,
     * 176/182): data.wikis or data.posts become the team's (extraInfo) wikis or posts; a first page replaces them.
     */
    private void handleTeamPostsOrWikis(MTransaction transaction) {
        HashMap data = dataMap(transaction.mResponse.response);
        Project team = MATeamsCache.getProject(transaction.extraInfo == null ? null : "" + transaction.extraInfo);
        boolean wikis = transaction.requestType == 175 || transaction.requestType == 181;
        Post tree = wikis ? Cache.masterPostList.get("" + transaction.extraInfo) : null; // a team's row under All Wikis lists them as its posts
        if (tree != null && data != null && data.get("wikis") instanceof ArrayList) {
            if (transaction.requestType == 175)
                tree.posts.clear();
            for (Object item : (ArrayList) data.get("wikis")) {
                Post wiki = item instanceof HashMap ? cachedWiki((HashMap) item) : null;
                if (wiki != null && !tree.posts.contains(wiki))
                    tree.posts.add(wiki);
            }
        }
        if (data == null || team == null || !(data.get(wikis ? "wikis" : "posts") instanceof ArrayList))
            return;
        if (team.wikis == null)
            team.wikis = new ArrayList<>();
        if (team.posts == null)
            team.posts = new ArrayList<>();
        ArrayList<Post> list = wikis ? team.wikis : team.posts;
        if (transaction.requestType == 175 || transaction.requestType == 176)
            list.clear();
        for (Object item : (ArrayList) data.get(wikis ? "wikis" : "posts")) {
            if (!(item instanceof HashMap))
                continue;
            Post post = wikis ? cachedWiki((HashMap) item) : new Post((HashMap<String, Object>) item, 2);
            if (!wikis)
                Cache.masterPostList.put(post.id, post);
            if (!list.contains(post))
                list.add(post);
        }
    }

    /** A notes list (v2/notes.json?note_filter=...): data.notes become the NoteModels of the tab's list; a first page replaces them. */
    private void handleNotes(MTransaction transaction, ArrayList<NoteModel> destination) {
        HashMap data = dataMap(transaction.mResponse.response);
        if (data == null || !(data.get("notes") instanceof ArrayList))
            return;
        if (transaction.requestParam == null || transaction.requestParam.length < 2 || "0".equals(transaction.requestParam[1]))
            destination.clear();
        for (Object item : (ArrayList) data.get("notes")) {
            if (!(item instanceof HashMap))
                continue;
            NoteModel note = noteModel((HashMap) item);
            if (!destination.contains(note))
                destination.add(note);
        }
        transaction.extraInfo = ((ArrayList) data.get("notes")).size();
    }

    /** A note as a NoteModel, kept in Cache.masterNotes (the note screen reads it there). */
    private static NoteModel noteModel(HashMap map) {
        String link = text(map, "mlink").isEmpty() ? text(map, "url") : text(map, "mlink");
        NoteModel note = new NoteModel(text(map, "id"), Utility.decodeTags(text(map, "title")),
                text(map, "pinned").equalsIgnoreCase("true"), link, text(map, "updated_at"),
                text(map, "last_updated_by_user_id"), Utility.decodeTags(text(map, "last_updated_by_user_name")),
                text(map, "user_role"), text(map, "is_shared").equalsIgnoreCase("true"), text(map, "shareable_type"),
                text(map, "is_ckeditor_collab").equalsIgnoreCase("true"));
        NoteModel known = Cache.masterNotes.get(note.getId());
        if (known != null) {
            known.merge(note);
            return known;
        }
        Cache.masterNotes.put(note.getId(), note);
        return note;
    }

    /** A wiki page as a Post, merged into the one Cache.masterPostList holds. */
    private static Post cachedWiki(HashMap map) {
        Post fresh = new Post((HashMap<String, Object>) map, 3);
        fresh.children_count = (int) toLong(text(map, "children_count"));
        fresh.isPinned = text(map, "pinned").equalsIgnoreCase("true"); // merged into the known one for its sheet's Pin
        if (!text(map, "class").isEmpty() && !text(map, "background-color").isEmpty())
            fresh.iconProperties = text(map, "class") + ":" + text(map, "background-color"); // its icon, "class:colour" as the rows and Rename read it
        Post known = Cache.masterPostList.get(fresh.id);
        if (known == null)
            Cache.masterPostList.put(fresh.id, fresh);
        Post wiki = known == null ? fresh : known.merge(fresh);
        if (!text(map, "parent_id").isEmpty())
            wiki.uiParentId = text(map, "parent_id"); // the page above it, which its title offers
        return wiki;
    }

    // ------------------------------------------------------------------------------------------

    private static HashMap dataMap(HashMap<String, Object> response) {
        Object data = response.get("data");
        return data instanceof HashMap ? (HashMap) data : null;
    }

    private static String text(HashMap map, String key) {
        Object value = map.get(key);
        if (value == null || "null".equals("" + value))
            return "";
        if (value instanceof Double && ((Double) value) == Math.floor((Double) value))
            return String.valueOf(((Double) value).longValue());
        return "" + value;
    }

    private static long toLong(String value) {
        if (value == null || value.isEmpty())
            return 0;
        try {
            long number = Long.parseLong(value);
            // seconds are taken as milliseconds
            return value.length() == 10 ? number * 1000 : number;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
