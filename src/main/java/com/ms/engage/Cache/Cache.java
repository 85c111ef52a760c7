/*
 * Keeps the app's shared in-memory state in static fields of one class: chat conversations, feeds,
 * posts, ideas, notifications, documents, colleague presence, filter selections and request-state
 * flags, plus single-slot listener references that other classes register and clear. Parsers feed
 * data in through merge-or-insert helpers that keep one canonical object per id in a master map,
 * while separate lists keep display order. Lookups scan those lists linearly and return the first
 * match. Pushed chat messages flow through addPushedMessageToConversation, which updates chatList,
 * pushMsgIdTable, gotIMPushed and whatsnewChatMessages together. clear() resets a large share of
 * this state on logout, and the instance methods and inner comparators run on the lazily created
 * instance from getInstance.
 */
package com.ms.engage.Cache;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.text.CommonHelpers;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadStatusListener;
import com.ms.engage.callback.IGCMCallbackListener;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IGotPresenceListener;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushQueueSizeNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.callback.IUIStaleListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnFilterTextChange;
import com.ms.engage.communication.HttpResponseHandler;
import com.ms.engage.model.AccessModel;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.CertificateModel;
import com.ms.engage.model.ClearAfter;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.CourseCategoryModel;
import com.ms.engage.model.CourseQuestionsModel;
import com.ms.engage.model.CustomEventSettingItem;
import com.ms.engage.model.DocumentRole;
import com.ms.engage.model.FilterTeamCategory;
import com.ms.engage.model.GifUrl;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.model.LearnUserModel;
import com.ms.engage.model.LibraryModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.MyStaffLearningModel;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.OfficeLocationModel;
import com.ms.engage.model.OfficeLocationModelLite;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.SessionLocationFilterModel;
import com.ms.engage.model.ShareUser;
import com.ms.engage.model.SkillModel;
import com.ms.engage.model.SsoProvider;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.model.TeamModule;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.model.TrackerSubmission;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.TranscriptTemplateModel;
import com.ms.engage.model.TranscriptsModel;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.model.VaultModel;
import com.ms.engage.model.VaultTabModel;
import com.ms.engage.model.WikiViewer;
import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.search.SearchCache;
import com.ms.engage.storage.DocumentsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ChatNotificationModel;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.FilterCategoryModel;
import com.ms.engage.ui.MediaCategoryModel;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to cache maintained team and colleagues in application
 * cycle
 *
 */
public class Cache {

    /**
     * Set back to false by clear(). In this class the only place that sets it to true is
     * setResponseFailureFlags for request type 14, so a true value does not by itself mean
     * colleague data arrived.
     */
    public static boolean colleaguesCached = false;

    // Filter result listener
    public static OnFilterTextChange onFilterTextChange;
    public static String ideaCampaignRefreshId = "";
    public static ArrayList<DocumentRole> tempDocRoles = new ArrayList<>();
    public static ArrayList<String> importantDatesIds = new ArrayList<>();
    public static boolean forceRefreshWebView = false;
    public static HttpResponseHandler responseHandler;
    // Chat Vector
    public static Vector<MConversation> chatList = new Vector<>();
    public static boolean fromSocketError;
    public static Vector<BaseGridModel> colleaguesActionsGridItemlist;
    // Project List
    public static Vector<Integer> projectActionsList;
    /**
     * Filled by initPresenceList with two entries, Online and Busy, and only while the list is
     * empty. clear() empties it, so the next profile load builds it again. currentPresencePosition
     * below holds the index of the checked entry, 0 or 1.
     */
    public static Vector<Presence> presenceList = new Vector<>();
    public static int currentPresencePosition;
    public static boolean requestInProgress = false;
    /**
     * Ids of conversations that received a pushed message while closed.
     * addPushedMessageToConversation calls isMsgPushedUnread before addConvToPushNotif, so that
     * path stores each id once. addConvToPushNotif does not check for duplicates itself.
     */
    public static Vector<String> gotIMPushed = new Vector<>();
    // Documents Vector
    public static ArrayList<Document> docs = new ArrayList<>();
    public static CompanyInfoModel rootCompanyInfo = new CompanyInfoModel("-1");
    public static CompanyInfoModel tempRootCompanyInfo = new CompanyInfoModel("-2");
    public static Hashtable<String, CompanyInfoModel> masterCompanyInfo = new Hashtable<>();
    /**
     * Keyed by Document.id. addDocs and addDoc put entries and no method here removes them, so
     * entries outlive a later addDocs reload and clear().
     */
    public static HashMap<String, Document> docHashMap = new HashMap<>();
    public static Vector<BaseGridModel> appList = new Vector<>();
    /**
     * The request-state ints start at -1, and clear() puts -1 back. setResponseFailureFlags writes
     * 3 into the colleagues, docs and projects states. These are the only values this class writes
     * to them.
     */
    public static int colleaguesRequestResponse = -1;
    public static int docsRequestResponse = -1;
    public static int projectsRequestResponse = -1;
    public static int tasksRequestResponse = -1;
    public static int delegatedTaskRequestResponse = -1;
    public static boolean isWhatsNewRequestSent;
    public static IFileUploadStatusListener fileUploadStatusListener;
    public static IGCMCallbackListener gcmCallbackListener;
    public static IGotColleaguesListener listener;
    public static IGotConversationsListener conversationsListener;
    public static IGotConversationDetailsListener gotConvDetailsListener;
    public static IGotFeedsList feedsListner;
    public static IGotPresenceListener presenceListener;
    public static IGotProjectsList projectListener;
    public static IGotDocsList docsListener;
    public static IMsgAckUpdateNotifier iMsgAckNotifier;
    public static IMSettingsPushNotifier imSettingNotifier;
    public static IUpdateFeedCountListener notifier;
    public static ITypingTimeoutListener typingTimeoutListener;
    /**
     * addDownloadedAttachment removes an equal attachment before appending. The most recently
     * added one is therefore last, and an attachment added only through that method appears once.
     */
    public static Vector<Attachment> donwLoadAttachments = new Vector<>();
    public static ArrayList<Document> downloadedDocs = new ArrayList<>();
    public static boolean isRecentWikiParse = false;
    public static boolean isPinnedWikiParse = false;
    public static boolean isDraftWikiParse = false;
    public static boolean isMyWikiParse = false;
    public static boolean isAllWikiParse = false;
    public static Post recentWikis;
    public static Post pinnedWikis;
    public static Post draftWikis;
    public static Post myWikis;
    public static Post allWikis;
    /**
     * 1024 * 1024 * 3 = 3,145,728 bytes as the starting value; MAX_LOW_MEMORY below is 1024 * 1024
     * = 1,048,576 bytes.
     */
    public static long memAvailable = (1024 * 1024 * 3);
    public static final long MAX_LOW_MEMORY = (1024 * 1024);
    public static Object lock = new Object();
    public static Object colleaguesLock = new Object();
    public static Object pushQLock = new Object();
    public static Vector<EngageUser> searchColleagues = new Vector<>();
    public static Vector<Project> searchTeams;
    public static Vector<EngageUser> searchTeamMembers;
    public static int allUnreadNotifyCount = 0;
    public static int feedUnreadCount = 0;
    public static int dirMsgFeedCount = 0;
    public static int mentionFeedCount = 0;
    public static boolean isUnreadNotificationCount = false;
    public static boolean isImportantDates = false;
    public static boolean isUnreadConv = false;
    public static int primaryUnreadFeedCount = 0;
    public static int secondaryUnreadFeedCount = 0;
    public static IPushQueueSizeNotifier queueNotifier;
    public static String prevConvIDForMessageSettings = "";
    /**
     * Holds every pushed chat message id seen since the last clear().
     * addPushedMessageToConversation merges a repeated id into the stored message and returns that
     * message instead of adding a second copy to the conversation.
     */
    public static HashMap<String, EngageMMessage> pushMsgIdTable = new HashMap<>();
    public static HashMap<String, EngageMMessage> pushAckMsgIdTable = new HashMap<>();
    public static int messageSettings = 0;
    public static Hashtable<String, EngageMMessage> msgAckTable = new Hashtable<>();
    /**
     * addPushedMessageToConversation keeps one message per conversation here. It replaces a
     * conversation's entry in place through setWhatsnewChatMessage, or appends when that
     * conversation has no entry yet.
     */
    public static ArrayList<EngageMMessage> whatsnewChatMessages = new ArrayList<>();
    public static boolean whatsnewFeedRequestResponse;
    public static boolean whatsnewChatRequestResponse;
    public static Object chatUILock = new Object();
    public static boolean wallFeedRequestResponse;
    public static boolean mentionFeedRequestResponse;
    public static boolean unreadMentionFeedRequestResponse;
    /**
     * setLikeMembers and setFileLikeMembers only append to this vector, and it is emptied by
     * clear(). Code that reloads likes into it has to empty it first, or the earlier users remain.
     */
    public static Vector<EngageUser> likeList = new Vector<>();
    public static LinkedHashMap<String, List<EngageUser>> allLikeList = new LinkedHashMap<>();
    public static String emailDomainID = null;
    public static ArrayList<EngageNotification> notificationsList = new ArrayList<>();
    public static ArrayList<EngageNotification> allNotificationsList = new ArrayList<>();
    public static HashMap<String,EngageNotification> masterNotification = new HashMap<>();
    public static ArrayList<EngageNotification> specialNotificationsList = new ArrayList<>();
    public static ArrayList<String> deletedSpecialNotificationsList = new ArrayList<>();
    public static ArrayList<EngageNotification> dirMsgNotificationsList = new ArrayList<>();
    public static boolean isNotificationReqSend;
    public static ArrayList<BaseGridModel> sectionMenuList3 = new ArrayList<>();
    public static ArrayList<Post> posts = new ArrayList<>();
    public static ArrayList<Post> wikis = new ArrayList<>();
    public static ArrayList<Post> searchPosts = new ArrayList<>();
    public static ArrayList<Post> searchWikis = new ArrayList<>();
    public static ArrayList<Post> draftPost = new ArrayList<>();
    public static ArrayList<Post> schedulePost = new ArrayList<>();
    public static boolean isDraftPostParse = false;
    public static boolean isSchedulePostParse = false;
    public static boolean isPinnedChatListDirty = false;
    public static boolean isPinnedExpand = false;
    public static boolean isActiveExpand = false;
    public static int pinnedMode = 0;
    public static int activeMode = 0;
    public static ImageProcessor imageProcessor = new ImageProcessor();
    public static boolean minValueSetbyObserver = false;
    public static boolean watchedFeedRequestResponse;
    public static boolean unreadSecondaryFeedRequestResponse;
    public static boolean secondaryFeedRequestResponse;
    public static boolean unreadMyFeedRequestResponse;
    public static boolean refreshFeedsRequestNotSent;
    public static boolean refreshUnreadFeedsRequestNotSent;
    public static boolean refreshMyFeedsRequestNotSent;
    public static boolean urgentWatchedFeedRequestResponse;
    public static boolean importantWatchedFeedRequestResponse;
    public static boolean followWatchedFeedRequestResponse;
    public static boolean rememberWatchedFeedRequestResponse;
    public static boolean allWatchedFeedRequestResponse;
    public static boolean colleagueawardFeedListRequestResponse;
    public static boolean teamawardFeedListRequestResponse;
    public static int inboxRequestResponse = -1;
    public static int unreadInboxRequestResponse = -1;
    public static HashMap<String, String> selectedComposeUsers = new HashMap<>();
    public static HashMap<String, String> selectedProjects = new HashMap<>();
    public static HashMap<String, OfficeLocationModelLite> selectedLocation = new HashMap<>();
    public static Vector<CustomStatusModel> customStatusOptions = new Vector<>();
    public static boolean isHTTPFallback = false;
    public static boolean isPushSubscribedSuccessfully = false;
    /**
     * Maps a notification tag to the extra notification ids posted under it.
     * addNotificationIDToCache appends to the list, and removeNotificationFromCache cancels the
     * ids and leaves an empty list under the tag.
     */
    public static Hashtable<String, ArrayList<Integer>> collectionOfNotificationTags = new Hashtable<>();
    public static Vector<Integer> tempprojectActionsList = new Vector<>();
    public static String updateUrl = "";
    public static boolean isUpdateAvailable = false;
    public static long lastupdatedRequestTime;
    public static HashMap<String, PostPageBaseModel> tempPagePostHashMap = new HashMap<>();
    public static MModelVector<Comment> tempCommentList = new MModelVector<>();
    public static Comment tempComment;
    public static boolean exitFromApp = false;
    /**
     * Single private slot. setHandlerListener replaces whatever was stored and getHandlerListener
     * reads it; no method here sets it back to null.
     */
    private static IUIHandlerListener handlerListener;
    public static boolean isChatNotificationVisible = false;
    /**
     * Only integer keys 0 and 1 are used in this class. Key 0 holds the decoded blank placeholder
     * and key 1 its scaled copy, which getAttachementPlaceHolder returns. clear() does not touch
     * this table.
     */
    public static Hashtable<Integer, Bitmap> bitmapCache = new Hashtable<>();
    public static boolean getNotifRequestSent = false;
    public static boolean unsubOverSocketSent = false;
    public static int unsubRequestType = -1;
    public static Vector<CustomDrawable> attachmentDrawable = new Vector<>();
    public static int fromScreen = -1;
    /**
     * Built once at 140 by 140 pixels by cacheSystemImagePlaceHolder or getSystemPlaceHolder and
     * reused after that; clear() does not reset it.
     */
    public static Bitmap systemBitmapCache; // Placeholder for System message
    public static ArrayList<TaskMileStone> tempTaskMileStoneList = new ArrayList<>();
    public static HashMap<String, IntegrationUser> integrationsUserList = new HashMap<>();
    public static Hashtable<String, UserMentionModel> userMentionTags = new Hashtable<>();
    public static String tempProjectID = "";
    public static String lastUploadFolderId = "0";
    /**
     * One canonical Idea per id, maintained by addIdea. allIdeasList below keeps list order and
     * leaves out ideas added with skipList set. clear() replaces both with new empty containers.
     */
    public static HashMap<String, Idea> masterIdeaList = new HashMap<>();
    public static MModelVector<Idea> allIdeasList = new MModelVector<>();
    public static MModelVector<AwardCategoryModel> awardCategoryList = new MModelVector<>();
    public static MModelVector<AwardCategoryModel> greetingCategoryList = new MModelVector<>();
    public static boolean isAwardCategoryListFetched;
    public static MModelVector<CoreValue> coreValueList = new MModelVector<>();
    public static MModelVector<SkillModel> skillsList = new MModelVector<>();
    public static ArrayList<HashtagModel> hashtagList = new ArrayList<>();
    public static boolean hashtagsForceRefresh;
    public static int superHashTagItemCount;
    /**
     * Uses the same scheme as masterIdeaList for campaigns, maintained by addIdeaCampaign.
     * ideaCampaignList holds the listed campaigns, and ideaCampaignListLite feeds
     * getIdeaCampaignsForShare.
     */
    public static HashMap<String, IdeaCampaign> masterIdeaCampaignList = new HashMap<>();
    public static MModelVector<IdeaCampaign> ideaCampaignList = new MModelVector<>();
    public static MModelVector<IdeaCampaign> ideaCampaignListLite = new MModelVector<>();
    public static MModelVector<IdeaCampaign> searchIdeaCampaignList = new MModelVector<>();
    public static HashMap<String, String> selectedIdeaCampaigns = new HashMap<>();
    public static HashMap<String, String> shourtcutUrlMap = new HashMap<>();
    public static int SELECTED_ATTACHMENT_COUNT = 0;
    /** Reaction type sent when a comment is liked (the "Like" reaction of the reaction requests). */
    public static final String FEED_STREAM_ID_LIKE = "Like";
    public static ArrayList<CustomGalleryActivity.AlbumEntry> albumsSorted = new ArrayList<>();
    public static HashMap<Integer, CustomGalleryActivity.AlbumEntry> albums = new HashMap<>();
    public static int albumsLastSelected = -1;
    public static int everyonePplReqSend = -1;
    public static int myFollowerPplReqSend = -1;
    public static HashMap<Integer, Transaction> fileUploadTransactionHashMap = new HashMap<>();
    public static ArrayList<AccessModel> tempAccessModelHistory = new ArrayList<>();
    public static int isAppKilledState;
    public static boolean isIdeaCampaignListFetched;
    public static int loginRequestSend = -1;
    public static boolean isLoginReqSend;
    public static boolean isPasscodeScreenShown = false;
    public static String deviceDisableStatus = "";
    public static String tempProjectName = "";
    public static boolean isProjectPinnedRefreshFeedsRequestsent;
    /**
     * Canonical Post per id for addWikis and addWikisProject. getPost reads it when screenNum is 3
     * and the team lookup found nothing.
     */
    public static Hashtable<String, Post> masterPostList = new Hashtable<>();
    public static Hashtable<String, Post> masterPostDraftList = new Hashtable<>();
    public static ArrayList<WikiViewer> wikisViewerList = new ArrayList<>();
    /**
     * Filled only by addWikisProject. getPost reads it for screenNum 3 when a team id resolves to
     * a project.
     */
    public static Hashtable<String, Post> masterPostListProject = new Hashtable<>();
    public static ArrayList<EngageUser> quizPlayerList = new ArrayList<>();
    public static boolean isProjectMentionRefreshFeedsRequestsent = false;
    public static boolean isProjectPrimaryiRefreshFeedsRequestsent = false;
    public static boolean isProjectSecondRefreshFeedsRequestsent = false;
    public static boolean isProjectMyFeedsRefreshFeedsRequestsent = false;
    public static boolean isProjectUnreadRefreshFeedsRequestsent = false;
    public static HashMap<String, String> convertedUrl = new HashMap<>();
    public static ArrayList<GifUrl> gifUrl = new ArrayList<>();
    public static String nextIndex = "";
    public static String teamLastIdeaCampaignID = "";
    public static ArrayList<Reminder> reminderArrayList = new ArrayList<>(); // For user reminders
    public static boolean allQuestionsFeedRequestResponse;
    public static boolean answeredQuestionsFeedRequestResponse;
    public static boolean unansweredQuestionsFeedRequestResponse;
    public static boolean pinnedQuestionsFeedRequestResponse;
    /**
     * The LinkedHashSet keeps insertion order and ignores a second add of the same string.
     */
    public static Set<String> selectedFilterTeam = new LinkedHashSet<>();
    public static ArrayList<TeamModule> tempTeamModule = new ArrayList<>();
    public static boolean isDirectMessageNotificationAvailable;
    public static boolean isDirectMessageReqSend = false;
    public static boolean isCompleteProjectListFetched;
    public static boolean isCatlogParse;
    public static boolean isLibraryReqSent;
    public static Class lastVisibleFeedTab = FeedsList.class;
    public static ArrayList<SsoProvider> providerList = new ArrayList<>();
    public static HashMap<String, Object> mfaFactor;
    public static HashMap<String, Object> selectionMap;
    public static Hashtable<String, OfficeLocationModel> officeLocationMaster = new Hashtable<>();
    public static ArrayList<OfficeLocationModel> officeLocationLists = new ArrayList<>();
    public static ArrayList<OfficeLocationModel> filterOfficeLocationLists = new ArrayList<>();
    public static ArrayList<OfficeLocationModel> searchOfficeLocationLists = new ArrayList<>();
    public static ArrayList<Feed> draftMessagesList = new ArrayList<>();
    public static ArrayList<Feed> archivedMessagesList = new ArrayList<>();
    public static Hashtable<String, OfficeLocationModelLite> officeLocationMasterLite = new Hashtable<>();
    public static ArrayList<OfficeLocationModelLite> officeLocationListsLite = new ArrayList<>();
    public static ArrayList<OfficeLocationModelLite> searchOfficeLocationListsLite = new ArrayList<>();

    public static ArrayList<OfficeLocationModel> associateOfficeLocationLists = new ArrayList<>();

    //PROJECT PARTITION
    public static ArrayList<FilterTeamCategory> categoryProjectlistItems = new ArrayList<>();
    public static HashMap<String, FilterTeamCategory> masterProjectCategorylist = new HashMap<>();

    //GROUP PARTITION
    public static ArrayList<FilterTeamCategory> categoryGrouplistItems = new ArrayList<>();
    public static HashMap<String, FilterTeamCategory> masterGroupCategorylist = new HashMap<>();

    //DEPARTMENT PARTITION
    public static ArrayList<FilterTeamCategory> categoryDepartmentlistItems = new ArrayList<>();
    public static HashMap<String, FilterTeamCategory> masterDepartmentCategorylist = new HashMap<>();

    // POST FILTER PARTITION
    public static ArrayList<FilterTeamCategory> categoriesPostFilter = new ArrayList<>();

    public static HashMap<String, FilterTeamCategory> masterCategoriesPostFilter = new HashMap<>();

    //COURSE CATEGORY
    public static HashMap<String, ArrayList<CourseCategoryModel>> courseCategoriesHashMap = new HashMap<>();
    public static HashMap<String, CourseCategoryModel> courseCategoriesMaster = new HashMap<>();
    public static ArrayList<LearnUserModel> courseOngoingUsersList = new ArrayList<>();
    public static ArrayList<LearnUserModel> courseCompletedUsersList = new ArrayList<>();

    /**
     * clear() puts "0" back into the project, group, department and post ids;
     * selectedCourseCategoryID is not reset there.
     */
    public static String selectedProjectCategoryID = "0";
    public static String selectedGroupCategoryID = "0";
    public static String selectedDepartmentCategoryID = "0";
    public static String selectedPostCategoryID = "0";
    public static String selectedCourseCategoryID = "0";
    @SuppressWarnings("rawtypes")
    public static ArrayList userLeaderBoardList = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    public static ArrayList teamLeaderBoardList = new ArrayList<>();
    public static MFile tempFileMetaData = null;
    public static ArrayList<HashtagModel> searchHashtagList = new ArrayList<>();
    public static MModelVector<CustomEventSettingItem> customEventSettings = new MModelVector<>();
    public static boolean iscustomEventSettingsListFetched;
    public static String selectedEventFilterMenu = "0";
    public static boolean isCertificateRefresh;
    public static boolean isImplicitLoginRequest = false;
    public static ArrayList<String> selectedLocations = new ArrayList<>();
    public static boolean forceLoadFeeds = false;
    public static boolean isTeamJoin;
    public static HashMap<String, String> jointReqTeamList = new HashMap<>();
    public static ArrayList<Integer> selectedCoreValues = new ArrayList<>();
    public static ArrayList<NoteModel> allNotes = new ArrayList<>();
    public static ArrayList<NoteModel> myNotes = new ArrayList<>();
    public static ArrayList<NoteModel> pinnedNotes = new ArrayList<>();
    public static ArrayList<NoteModel> sharedNotes = new ArrayList<>();
    public static HashMap<String, NoteModel> masterNotes = new HashMap<>();
    public static boolean allNotesForceRefresh;
    public static boolean myNotesForceRefresh;
    public static boolean pinnedNotesForceRefresh;
    public static HashMap<String, ArrayList<Attachment>> masterAttachment = new HashMap<>();
    public static boolean isNotePinUnpinPerformed = false;
    public static HashMap<String, MediaGalleryItem> mediaGalleryMasterList = new HashMap<>();
    public static ArrayList<MediaGalleryItem> mainMediaGalleryItems = new ArrayList<>();
    public static ArrayList<MediaGalleryItem> projectMediaGalleryItems = new ArrayList<>();
    public static ArrayList<MediaGalleryItem> tempMediaGalleryItems = new ArrayList<>();
    public static ArrayList<MediaGalleryItem> searchMediaGalleryItems = new ArrayList<>();
    public static boolean recognitionFeedRequestResponse;
    public static boolean greetingsForceRefresh;
    public static HashMap<String, ArrayList<Comment>> masterStory = new HashMap<>();
    public static String teamMediaFilter = "";
    public static int teamMediaSortBy = 0;
    public static boolean mediaGalleryForceRefresh;
    public static ArrayList<TrackerModel> allTrackerList = new ArrayList<>();
    public static ArrayList<TrackerModel> pinnedTrackerList = new ArrayList<>();
    public static ArrayList<TrackerModel> projectTrackerList = new ArrayList<>();
    public static HashMap<String, TrackerModel> masterTracker = new HashMap<>();
    public static boolean trackerForceRefreshAll;
    public static boolean trackerForceRefreshPinned;
    public static ArrayList<com.ms.engage.model.CustomStatusModel> suggestionStatus = new ArrayList<>();
    public static ArrayList<com.ms.engage.model.CustomStatusModel> recentStatus = new ArrayList<>();
    public static ArrayList<ClearAfter> clearAfters = new ArrayList<>();
    public static HashMap<Integer, ClearAfter> clearAftersMaster = new HashMap<>();
    public static ArrayList<String> primaryConfigItems = new ArrayList<>();
    public static ArrayList<String> secondaryConfigItems = new ArrayList<>();
    public static ArrayList<LearnSectionModel> myLearningList = new ArrayList<>();
    public static ArrayList<LearnSectionModel> otherCourse = new ArrayList<>();
    public static ArrayList<LearnSectionModel> recommandedCourse = new ArrayList<>();
    public static ArrayList<LearnSectionModel> teamLearningList = new ArrayList<>();
    public static HashMap<String, LearnModel> learnMasterMap = new HashMap<>();
    public static HashMap<String, LearnSectionModel> learnSectionMasterMap = new HashMap<>();
    public static HashMap<String, LearnSectionModel> otherLearnSectionMasterMap = new HashMap<>();
    public static ArrayList<String> selectedSkillLearnList = new ArrayList<>();
    public static ArrayList<CourseQuestionsModel> tempCourseQuestionList = new ArrayList<>();
    public static ArrayList<ReviewsModel> tempReviewsList = new ArrayList<>();
    public static ArrayList<LearnModel> allCatalogCourses = new ArrayList<>();
    public static HashMap<String, CourseQuestionsModel> questionMaster = new HashMap<>();
    public static ArrayList<String> selectedHashTagCategories = new ArrayList<>();
    public static ArrayList<String> tempSelectedHashTagCategories = new ArrayList<>();
    public static String totalTrainingTime = "";
    public static int ongoingCourseCount = 0;
    public static int completedCourseCount = 0;
    public static int assignedCourseCount = 0;
    public static int creditsEarnedCount = 0;
    public static boolean isCustomTabOpen = false;
    public static String selectedHashTag = "";
    public static String lastReqForHashTag = "";
    public static ArrayList<HashtagModel> searchHashTags = new ArrayList<>();
    public static HashMap<String, HashtagModel> selectedHashTagsForCompose = new HashMap<>();
    public static HashMap<String, HashtagModel> masterOfHashTags = new HashMap<>();
    public static HashMap<String, HashtagModel> hashTagsMasterWithName = new HashMap<>();
    public static HashMap<String, ArrayList<HashtagModel>> hashTagCatList = new HashMap<>();
    public static String alertPostID = "";
    public static HashMap<String, String> currentAlertPostDetails = new HashMap<>();
    public static ArrayList<ShareUser> alertAcknowledgedList = new ArrayList<>();
    public static ArrayList<ShareUser> alertNonAcknowledgedList = new ArrayList<>();
    public static int nonAckCount = 0;
    public static ArrayList<String> acknowledgedModeList = new ArrayList<>();
    public static int totalUserRatings = 0;
    public static double averageRating = 0;
    public static double myRating = 0;
    public static HashMap<String, String> ratingStars = new HashMap<>();
    public static boolean isFromPostNotification = false;
    public static ArrayList<ShareUser> upvoteList = new ArrayList<>();
    public static ArrayList<ShareUser> downvoteList = new ArrayList<>();
    public static ArrayList<LibraryModel> libraryModelList = new ArrayList<>();
    public static ArrayList<TrackerSubmission> allMySubmission = new ArrayList<>();
    public static ArrayList<FilterCategoryModel> teamFilterCategoryModelArrayList = new ArrayList<>();
    public static ArrayList<FilterCategoryModel> filterCategoryModelArrayList = new ArrayList<>();
    public static HashMap<String, ArrayList<String>> selectedFilterHashMap = new HashMap<>();
    public static HashMap<String, ArrayList<String>> teamSelectedFilterHashMap = new HashMap<>();
    public static String ongoingText = "";
    public static String completedText = "";
    public static String assignedText = "";
    public static ArrayList<CertificateModel> certificateModelArrayList = new ArrayList<>();
    public static ArrayList<CertificateModel> profileCertificateModelArrayList = new ArrayList<>();
    public static String selectedCertificateFilter = "all";
    public static ArrayList<EngageUser> dmMemberList = new ArrayList<>();
    public static String lastVisitedDMUserListFeedId = "";
    public static ArrayList<String> selectedPostCategory = new ArrayList<>();
    public static ArrayList<MediaCategoryModel> postCategoryModelArraylist = new ArrayList<>();
    public static boolean isCurriculumRatingShown = false;
    public static HashMap<String, HashMap<String, String>> masterCompanyOTA = new HashMap<>();
    public static String selectedTranscriptTemplate = "";
    public static ArrayList<TranscriptsModel> transcriptsModelArrayList = new ArrayList<>();
    public static ArrayList<TranscriptTemplateModel> transcriptTemplateModelArrayList = new ArrayList<>();
    public static boolean forceRefreshTranscript = false;
    public static ArrayList<SessionLocationFilterModel> sessionOfficeLocationModelArrayList = new ArrayList<>();
    public static ArrayList<VaultTabModel> vaultFolder = new ArrayList<>();
    public static HashMap<String, ArrayList<VaultModel>> vaultFolderData = new HashMap<>();
    public static ArrayList<ChatNotificationModel> notificationsConvList = new ArrayList<>();
    public static ArrayList<MyStaffLearningModel> myStaffLearningArrayList = new ArrayList<>();
    public static boolean forceRefreshLearnList = false;
    public static String companyInfoBannerURL;
    public static String notifSoundPath;
    public static Editable lastComposeMsg;

    static {
        // At class load the field has no earlier value, so one handler is created here. The field
        // stays public, and other code may replace it.
        if (responseHandler == null) {
            responseHandler = new HttpResponseHandler();
        }
    }

    public IUIStaleListener UIStaleListener;
    public int photoShape = 0;
    /**
     * Created on the first getInstance call. The instance methods and every inner comparator class
     * need it, which is why the static sort helpers build comparators through getInstance().new.
     */
    private static Cache instance;
    /**
     * Private and changed only through setDataAvailable; clear() sets it to false.
     */
    private static boolean dataAvailable;

    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }

        return instance;
    }

    /**
     * Resets the cached data, e.g. on logout.
     */
    public static void clear() {
        // Resets session state in place. Some collections are cleared and others are replaced with
        // new empty instances. A reference taken before the call keeps the old contents when the
        // field was replaced, but sees an empty collection when it was cleared. chatList itself,
        // docHashMap, downloadedDocs, bitmapCache and systemBitmapCache are not reset here.
        Log.d("Cache", "Clear() : BEGIN");
        msgAckTable.clear();
        MATeamsCache.getInstance();
        MATeamsCache.clearCacheData();
        gotIMPushed.clear();
        presenceList.clear();
        donwLoadAttachments.clear();
        messageSettings = 0;
        appList.clear();
        docs.clear();
        prevConvIDForMessageSettings = "";
        DocsCache.getInstance().clearAll();
        isCompleteProjectListFetched = false;
        docsRequestResponse = -1;
        projectsRequestResponse = -1;
        tasksRequestResponse = -1;
        colleaguesRequestResponse = -1;
        delegatedTaskRequestResponse = -1;
        watchedFeedRequestResponse = false;
        refreshFeedsRequestNotSent = false;
        refreshUnreadFeedsRequestNotSent = false;
        unreadMyFeedRequestResponse = false;
        refreshMyFeedsRequestNotSent = false;
        Engage.myUser = null;
        Engage.myWallFeeds.clear();
        AppManager.reset();
        SearchCache.clear();
        FeedsCache.getInstance().clear();
        // Only the message lists of each conversation are emptied; the conversation objects stay
        // in chatList. Null entries and entries with a null convers are skipped.
        for (int i = 0; i < chatList.size(); i++) {
            MConversation conv = chatList.get(i);
            if (conv != null && conv.convers != null) {
                conv.convers.clear();
            }
        }
        setDataAvailable(false);
        allUnreadNotifyCount = 0;
        feedUnreadCount = 0;
        dirMsgFeedCount = 0;
        mentionFeedCount = 0;
        primaryUnreadFeedCount = 0;
        secondaryUnreadFeedCount = 0;
        attachmentDrawable.clear();
        whatsnewFeedRequestResponse = false;
        whatsnewChatRequestResponse = false;
        whatsnewChatMessages.clear();
        pushMsgIdTable.clear();
        pushAckMsgIdTable.clear();
        isWhatsNewRequestSent = false;
        wallFeedRequestResponse = false;
        mentionFeedRequestResponse = false;
        unreadMentionFeedRequestResponse = false;
        likeList.clear();
        emailDomainID = "";
        // These are new list objects, unlike the neighbouring clear() calls. Screens still holding
        // the previous notificationsList or dirMsgNotificationsList keep their old items.
        notificationsList = new ArrayList<>();
        dirMsgNotificationsList = new ArrayList<>();
        FeedsCache.screenTimeMap = new HashMap<>();
        // Set to null rather than emptied, so any reader of sectionMenuList3 after logout has to
        // handle null.
        sectionMenuList3 = null;
        posts.clear();
        wikis.clear();
        colleaguesCached = false;
        MAColleaguesCache.getInstance();
        MAColleaguesCache.clearColleaguesCacheData();
        inboxRequestResponse = -1;
        customStatusOptions = new Vector<>();
        // The root company info object itself is kept; only its subpages list is emptied.
        rootCompanyInfo.subpages.clear();
        fromSocketError = false;
        urgentWatchedFeedRequestResponse = false;
        importantWatchedFeedRequestResponse = false;
        followWatchedFeedRequestResponse = false;
        rememberWatchedFeedRequestResponse = false;
        allWatchedFeedRequestResponse = false;
        unreadSecondaryFeedRequestResponse = false;
        secondaryFeedRequestResponse = false;
        updateUrl = "";
        isUpdateAvailable = false;
        lastupdatedRequestTime = 0L;
        tempPagePostHashMap.clear();
        tempCommentList.clear();
        masterCompanyInfo.clear();
        exitFromApp = false;
        getNotifRequestSent = false;
        unsubOverSocketSent = false;
        unsubRequestType = -1;
        fromScreen = -1;
        tempTaskMileStoneList = new ArrayList<>();
        specialNotificationsList = new ArrayList<>();
        deletedSpecialNotificationsList = new ArrayList<>();
        userMentionTags = new Hashtable<>();
        tempProjectID = "";
        lastUploadFolderId = "0";
        masterIdeaList = new HashMap<>();
        allIdeasList = new MModelVector<>();
        masterIdeaCampaignList = new HashMap<>();
        ideaCampaignList = new MModelVector<>();
        searchIdeaCampaignList = new MModelVector<>();
        selectedIdeaCampaigns = new HashMap<>();
        shourtcutUrlMap = new HashMap<>();
        isIdeaCampaignListFetched = false;
        SELECTED_ATTACHMENT_COUNT = 0;
        loginRequestSend = -1;
        isPasscodeScreenShown = false;
        deviceDisableStatus = "";
        tempProjectName = "";
        albumsSorted.clear();
        albums.clear();
        tempAccessModelHistory.clear();
        tempDocRoles.clear();
        masterPostList.clear();
        wikisViewerList.clear();
        masterPostListProject.clear();
        quizPlayerList.clear();
        isProjectMentionRefreshFeedsRequestsent = false;
        isProjectPrimaryiRefreshFeedsRequestsent = false;
        isProjectSecondRefreshFeedsRequestsent = false;
        isProjectPinnedRefreshFeedsRequestsent = false;
        convertedUrl.clear();
        gifUrl.clear();
        nextIndex = "";
        ideaCampaignListLite = new MModelVector<>();
        reminderArrayList = new ArrayList<>();
        masterNotification.clear();
        allNotificationsList.clear();
        BaseActivity.selectedModel = null;
        selectedFilterTeam.clear();
        tempTeamModule.clear();
        ToDosCache.shareUser.clear();
        ToDosCache.isShareUserReqSend = false;
        ToDosCache.init();
        isDirectMessageReqSend = false;
        lastVisibleFeedTab = FeedsList.class;
        tempComment = null;
        officeLocationLists = new ArrayList<>();
        searchOfficeLocationLists = new ArrayList<>();
        officeLocationMaster = new Hashtable<>();
        selectedLocation.clear();
        officeLocationMasterLite = new Hashtable<>();
        officeLocationListsLite = new ArrayList<>();
        searchOfficeLocationListsLite = new ArrayList<>();
        associateOfficeLocationLists = new ArrayList<>();
        allQuestionsFeedRequestResponse = false;
        answeredQuestionsFeedRequestResponse = false;
        unansweredQuestionsFeedRequestResponse = false;
        pinnedQuestionsFeedRequestResponse = false;
        skillsList.clear();
        hashtagList.clear();
        categoryProjectlistItems = new ArrayList<>();
        masterProjectCategorylist = new HashMap<>();
        categoryGrouplistItems = new ArrayList<>();
        masterGroupCategorylist = new HashMap<>();
        categoryDepartmentlistItems = new ArrayList<>();
        masterDepartmentCategorylist = new HashMap<>();
        masterCategoriesPostFilter = new HashMap<>();
        categoriesPostFilter = new ArrayList<>();
        selectedProjectCategoryID = "0";
        selectedGroupCategoryID = "0";
        selectedDepartmentCategoryID = "0";
        searchHashtagList = new ArrayList<>();
        userLeaderBoardList = new ArrayList<>();
        teamLeaderBoardList = new ArrayList<>();
        customEventSettings.clear();
        selectedPostCategoryID = "0";
        isImplicitLoginRequest = false;
        selectedLocations = new ArrayList<>();
        forceLoadFeeds = false;
        jointReqTeamList = new HashMap<>();
        coreValueList.clear();
        selectedCoreValues = new ArrayList<>();
        allNotes = new ArrayList<>();
        myNotes = new ArrayList<>();
        pinnedNotes = new ArrayList<>();
        sharedNotes = new ArrayList<>();
        masterNotes = new HashMap<>();
        isNotePinUnpinPerformed = false;
        ConfigurationCache.clear();
        BaseActivity.selectedModelName = null;
        recognitionFeedRequestResponse = false;
        mediaGalleryMasterList = new HashMap<>();
        mainMediaGalleryItems = new ArrayList<>();
        projectMediaGalleryItems = new ArrayList<>();
        tempMediaGalleryItems = new ArrayList<>();
        teamMediaFilter = "";
        teamMediaSortBy = 0;
        mediaGalleryForceRefresh = false;
        draftPost = new ArrayList<>();
        schedulePost = new ArrayList<>();
        masterStory.clear();
        allTrackerList = new ArrayList<>();
        pinnedTrackerList = new ArrayList<>();
        projectTrackerList = new ArrayList<>();
        masterTracker.clear();
        suggestionStatus.clear();
        recentStatus.clear();
        clearAfters = new ArrayList<>();
        clearAftersMaster.clear();
        primaryConfigItems.clear();
        secondaryConfigItems.clear();
        myLearningList = new ArrayList<>();
        learnMasterMap = new HashMap<>();
        selectedSkillLearnList = new ArrayList<>();
        courseCategoriesHashMap.clear();
        learnSectionMasterMap.clear();
        recommandedCourse.clear();
        otherCourse.clear();
        teamLearningList = new ArrayList<>();
        tempReviewsList = new ArrayList<>();
        tempCourseQuestionList.clear();
        otherLearnSectionMasterMap.clear();
        questionMaster.clear();
        courseCategoriesMaster.clear();
        courseOngoingUsersList.clear();
        courseCompletedUsersList.clear();
        selectedHashTagCategories.clear();
        tempSelectedHashTagCategories.clear();
        searchHashTags = new ArrayList<>();
        selectedHashTagsForCompose.clear();
        hashTagCatList.clear();
        alertPostID = "";
        currentAlertPostDetails.clear();
        hashTagsMasterWithName.clear();
        alertAcknowledgedList.clear();
        alertNonAcknowledgedList.clear();
        acknowledgedModeList.clear();
        nonAckCount = 0;
        isRecentWikiParse = false;
        isPinnedWikiParse = false;
        isDraftWikiParse = false;
        isMyWikiParse = false;
        isAllWikiParse = false;
        isDraftPostParse = false;
        isSchedulePostParse = false;
        upvoteList.clear();
        downvoteList.clear();
        libraryModelList.clear();
        allMySubmission = new ArrayList<>();
        filterCategoryModelArrayList.clear();
        selectedFilterHashMap.clear();
        teamSelectedFilterHashMap.clear();
        teamFilterCategoryModelArrayList.clear();
        certificateModelArrayList.clear();
        profileCertificateModelArrayList.clear();
        selectedCertificateFilter = "all";
        dmMemberList.clear();
        isCertificateRefresh = false;
        selectedPostCategory.clear();
        postCategoryModelArraylist.clear();
        isCurriculumRatingShown = false;
        transcriptsModelArrayList.clear();
        transcriptTemplateModelArrayList.clear();
        forceRefreshTranscript = false;
        sessionOfficeLocationModelArrayList.clear();
        vaultFolder.clear();
        vaultFolderData.clear();
        allCatalogCourses.clear();
        myStaffLearningArrayList.clear();
        notificationsConvList.clear();
        OrgUserCache.INSTANCE.clear();
        isPinnedChatListDirty = false;
        isPinnedExpand = false;
        isActiveExpand = false;
        pinnedMode = 0;
        activeMode = 0;
        Log.d("Cache", "Clear() : END");
    }

    /**
     * The listener fields are single slots. Registering replaces the previous listener and the
     * unregister methods set null, so code that notifies them has to null-check, as
     * setResponseFailureFlags does.
     */
    public static void registerGotColleaguesListener(IGotColleaguesListener _listener) {
        listener = _listener;
    }

    public static void unRegisterGotColleaguesListener() {
        listener = null;
    }

    public static void registerGotConversationsListener(IGotConversationsListener reChcktListener) {
        conversationsListener = reChcktListener;
    }

    public static void unregisterGotConversationsListener() {
        conversationsListener = null;
    }

    public static void setTypingTimeoutListener(ITypingTimeoutListener _typingTimeoutListener) {
        typingTimeoutListener = _typingTimeoutListener;
    }

    public static void removeTypingTimeoutListener() {
        typingTimeoutListener = null;
    }

    public static void setOnFilterTextChange(OnFilterTextChange _onFilterTextChange) {
        onFilterTextChange = _onFilterTextChange;
    }

    public static void removeOnFilterTextChange() {
        onFilterTextChange = null;
    }


    /**
     * Is used to register handler listener
     *
     * @param _handlerListener
     */
    public static void setHandlerListener(IUIHandlerListener _handlerListener) {
        handlerListener = _handlerListener;
    }

    public static void registerGotConversationDetailsListener(IGotConversationDetailsListener _gotConvDetailsListner) {
        gotConvDetailsListener = _gotConvDetailsListner;
    }

    public static void unregisterGotConversationDetailsListener() {
        gotConvDetailsListener = null;
    }

    public static boolean isDataAvailable() {
        return dataAvailable;
    }

    public static void setDataAvailable(boolean val) {
        dataAvailable = val;
    }

    /**
     * For app type 1 the field is left as it was, which is null before any build. Other app types
     * get a new empty vector, so getColleaguesGridModel finds nothing until items are added to it.
     */
    public void buildColleaguesActionList(Context _context) {
        if (EngageApp.getAppType() != 1) {
            colleaguesActionsGridItemlist = new Vector<>();
        }
    }

    /**
     * Scans the values for the first non-null entry whose assocFeedID equals feedId. A null or
     * empty feedId returns null without scanning. Hashtable iteration order is unspecified, so
     * when two entries share a feed id either may be returned.
     */
    public static CompanyInfoModel getObjectFromCompanyInfoMap(String feedId, Hashtable colleagues) {
        if (feedId != null && feedId.length() != 0) {
            for (Object ob : colleagues.values()) {
                CompanyInfoModel c = (CompanyInfoModel) ob;
                if (c != null && c.assocFeedID != null && c.assocFeedID.equals(feedId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Runs the same scan as getObjectFromCompanyInfoMap over a HashMap of PostPageBaseModel
     * values, with the same handling of null and empty ids.
     */
    public static PostPageBaseModel getObjectFromTempPostMap(String feedId, HashMap colleagues) {
        if (feedId != null && feedId.length() != 0) {
            for (Object ob : colleagues.values()) {
                PostPageBaseModel c = (PostPageBaseModel) ob;
                if (c != null && c.assocFeedID != null && c.assocFeedID.equals(feedId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Searches in a fixed order and returns the first hit: wikis, searchWikis, posts, searchPosts,
     * masterCompanyInfo values, then tempPagePostHashMap values. A wiki and a post sharing a feed
     * id therefore resolve to the wiki. Returns null when nothing matches.
     */
    public static PostPageBaseModel getPostFromFeedID(String assocFeedId) {
        PostPageBaseModel c;
        if (wikis != null) {
            c = findPostByAssocFeedId(assocFeedId, wikis);
            if (c == null) c = findPostByAssocFeedId(assocFeedId, searchWikis);

            if (c != null) {
                return c;
            }
        }

        if (posts != null) {
            c = findPostByAssocFeedId(assocFeedId, posts);
            if (c == null) c = findPostByAssocFeedId(assocFeedId, searchPosts);

            if (c != null) {
                return c;
            }
        }

        if (!masterCompanyInfo.isEmpty()) {
            c = getObjectFromCompanyInfoMap(assocFeedId, masterCompanyInfo);
            if (c != null) {
                return c;
            }
        }

        if (!tempPagePostHashMap.isEmpty()) {
            c = getObjectFromTempPostMap(assocFeedId, tempPagePostHashMap);
            if (c != null) {
                return c;
            }
        }

        return null;
    }

    /**
     * With a non-empty team id, looks first in that project's wikis and then in its posts, as held
     * by MATeamsCache. A miss there, an unknown team or no team id all fall back to the global
     * search of the one-argument overload.
     */
    public static PostPageBaseModel getPostFromFeedID(String assocFeedId, String mTeamID) {
        PostPageBaseModel c;
        if (mTeamID != null && !mTeamID.isEmpty()) {
            MATeamsCache tCache = MATeamsCache.getInstance();
            Project iProject = tCache.getProject(mTeamID);

            if (iProject != null && iProject.wikis != null) {
                c = findPostByAssocFeedId(assocFeedId, iProject.wikis);
                if (c != null) {
                    return c;
                }
            }

            if (iProject != null && iProject.posts != null) {
                c = findPostByAssocFeedId(assocFeedId, iProject.posts);
                if (c != null) {
                    return c;
                }
            }
        }

        return getPostFromFeedID(assocFeedId);
    }

    /**
     * screenNum selects the store. 3 reads the post maps, 2 the posts lists and 4
     * masterCompanyInfo. Any other value skips both passes below, so only the temp map is tried.
     */
    public static PostPageBaseModel getPost(String postID, int screenNum, String mTeamID) {
        PostPageBaseModel mPost = null;
        if (mTeamID != null && !mTeamID.isEmpty()) {
            MATeamsCache tCache = MATeamsCache.getInstance();
            Project iProject = tCache.getProject(mTeamID);

            // Team pass. Value 3 reads masterPostListProject and value 2 searches the project's
            // own posts, each only when the team id resolves to a project. Value 4 reads
            // masterCompanyInfo whether or not a project was found.
            if (screenNum == 3) {
                if (iProject != null && masterPostListProject != null) {
                    mPost = masterPostListProject.get(postID);
                }
            } else if (screenNum == 2) {
                if (iProject != null && iProject.posts != null) {
                    mPost = findPostById(postID, iProject.posts);
                }
            } else if (screenNum == 4) {
                if (!masterCompanyInfo.isEmpty()) {
                    mPost = masterCompanyInfo.get(postID);
                }
            }
        }

        // Global pass, reached when the team pass found nothing or no team id was given. Example:
        // screenNum 2 with team "T1" whose posts lack "p5". The project search misses, then posts
        // and then searchPosts are tried, and finally the temp map.
        if (mPost == null) {
            Post tempPost;
            if (screenNum == 3) {
                if (masterPostList != null) {
                    if ((tempPost = masterPostList.get(postID)) == null) {
                        tempPost = findPostById(postID, searchWikis);
                    }
                    mPost = tempPost;
                }
            } else if (screenNum == 2) {
                if (posts != null) {
                    if ((tempPost = findPostById(postID, posts)) == null) {
                        tempPost = findPostById(postID, searchPosts);
                    }
                    mPost = tempPost;
                }
            } else if (screenNum == 4) {
                if (!masterCompanyInfo.isEmpty()) {
                    mPost = masterCompanyInfo.get(postID);
                }
            }
        }

        // Last resort for every screenNum, keyed by post id.
        if (mPost == null && !tempPagePostHashMap.isEmpty()) {
            mPost = tempPagePostHashMap.get(postID);
        }

        return mPost;
    }

    /**
     * Uses the same order as getPostFromFeedID but matches the post id: wikis, then searchWikis,
     * posts, searchPosts, masterCompanyInfo keyed by id, and tempPagePostHashMap. Each later store
     * is consulted only while the result is still null.
     */
    public static PostPageBaseModel getPostFromId(String postId) {
        PostPageBaseModel c = null;

        if (wikis != null) {
            Post temp;
            if ((temp = findPostById(postId, wikis)) == null) {
                temp = findPostById(postId, searchWikis);
            }
            c = temp;
        }
        if (posts != null && c == null) {
            Post temp;
            if ((temp = findPostById(postId, posts)) == null) {
                temp = findPostById(postId, searchPosts);
            }
            c = temp;
        }
        if (!masterCompanyInfo.isEmpty() && c == null) {
            c = masterCompanyInfo.get(postId);
        }

        // fall back to the temporary post map
        if (c == null) {
            if (!tempPagePostHashMap.isEmpty()) {
                c = tempPagePostHashMap.get(postId);
            }
        }

        return c;
    }

    /**
     * Skips posts whose assocFeedID is null, but every element must itself be non-null. Returns
     * the first match or null.
     */
    private static Post findPostByAssocFeedId(String assocFeedId, ArrayList<Post> postList) {
        int size = postList.size();
        Post tempPost;
        for (int i = 0; i < size; i++) {
            tempPost = postList.get(i);
            if (tempPost.assocFeedID != null) {
                if (tempPost.assocFeedID.equals(assocFeedId)) {
                    return tempPost;
                }
            }

        }
        return null;
    }

    /**
     * Compares with tempPost.id.equals, so each post scanned before a match needs a non-null id. A
     * null id argument simply never matches.
     */
    private static Post findPostById(String id, ArrayList<Post> postList) {
        int size = postList.size();
        Post tempPost;
        for (int i = 0; i < size; i++) {
            tempPost = postList.get(i);
            if (tempPost.id.equals(id)) {
                return tempPost;
            }
        }
        return null;
    }

    /**
     * <p>adds chat to chat Vector let max chat upto 10 so to all chat windows
     * belongs to 10 users or groups</p>
     *
     * @param id
     * @param membersIds
     * @return
     */
    public MConversation addChat(String id, String[] membersIds) {
        // "chat" is a marker name that addChatMembers replaces with the name of the first member
        // that is not Engage.felixId. The new conversation is flagged isDataStale and placed at
        // the front of chatList. When any member id is unknown, null is returned and nothing is
        // added.
        String name = "chat";

        MConversation conv = new MConversation(id, name, 0);
        conv = addChatMembers(conv, membersIds);
        if (conv != null) {
            conv.isDataStale = true;
            addChat(conv);
        }

        return conv;
    }

    /**
     * <p>add all conversation members to conversation</p>
     *
     * @param conv
     * @param memberIds
     * @return
     */
    public static MConversation addChatMembers(MConversation conv, String[] memberIds) {
        // Builds one MMember per id, with member ids "0", "1" and so on taken from the loop index.
        // Each id is looked up in MAColleaguesCache, and Engage.myUser is used when the id equals
        // Engage.felixId and no cached colleague exists. The first unknown id returns null at
        // once, even if earlier members were already added to conv. Example: {felixId, "u7"} gives
        // count 1 and a conversation named after u7, whose conversationId becomes conv.id.
        EngageUser tempColleagues = null;

        if (memberIds != null) {
            int count = 0;

            for (int i = 0; i < memberIds.length; i++) {
                MAColleaguesCache maCache = MAColleaguesCache.getInstance();
                tempColleagues = maCache.getColleague(memberIds[i]);

                if (tempColleagues == null && memberIds[i] != null) {
                    if (memberIds[i].equals(Engage.felixId))
                        tempColleagues = Engage.myUser;
                }

                if (tempColleagues == null) {
                    return null;
                }

                // Members other than Engage.felixId are linked to this conversation. The name is
                // only taken while it is still "chat", so the first such member names the
                // conversation.
                if (!tempColleagues.id.equalsIgnoreCase(Engage.felixId)) {
                    tempColleagues.conversationId = conv.id;
                    if (conv.name.equalsIgnoreCase("chat"))
                        conv.name = tempColleagues.name;
                } else {
                    count++;
                }

                conv.addMember(new MMember(CommonHelpers.concatStringInt("", i), tempColleagues, 0, 0, "", (byte) 0, false, (byte) 0));
            }

            // count reaches 2 only when two of the ids matched Engage.felixId; the last member
            // handled then also gets this conversation id.
            if (count == 2) {
                if (tempColleagues != null)
                    tempColleagues.conversationId = conv.id;
            }
        }

        return conv;
    }

    /**
     * Linear scan of chatList for an equal id; null entries and entries without an id are skipped.
     * Returns null when no entry matches.
     */
    public static MConversation getConversation(String id) {
        MConversation conv = null;

        for (int i = 0; i < chatList.size(); i++) {
            conv = chatList.get(i);
            if (conv != null && conv.id != null && conv.id.equals(id)) {
                return conv;
            }
        }

        return null;
    }

    /**
     * Expects the conversation id under "OI" and the messages under data.CHAT_MESSAGE_LIST, and
     * "data" must be present. Nothing changes when the conversation is not in chatList. With
     * addAtTop the batch is inserted at index 0 in one call, which keeps the batch order: existing
     * [m3] plus batch [m1, m2] gives [m1, m2, m3]. Otherwise each message goes through
     * conv.addMessage.
     */
    public static void addMessagesToConversation(HashMap response, boolean addAtTop) {
        MConversation conv = getConversation((String) response.get("OI"));
        ArrayList messageList = (ArrayList) ((HashMap) response.get("data")).get("CHAT_MESSAGE_LIST");
        ArrayList topMessages = new ArrayList<>();
        if (conv != null) {
            if (messageList != null) {
                for (int i = 0; i < messageList.size(); i++) {
                    EngageMMessage message = (EngageMMessage) messageList.get(i);
                    if (addAtTop) {
                        topMessages.add(message);
                    } else {
                        conv.addMessage(message);
                    }
                }
            }
            if (addAtTop) {
                conv.convers.addAll(0, topMessages);
            }
        }
    }

    /**
     * Exact, case-sensitive match on userMentionName. The first match wins; null when none
     * matches.
     */
    public static String getUserIdFromMentionName(String mentionName, Vector<EngageUser> users) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i) != null && users.get(i).userMentionName != null) {
                if (users.get(i).userMentionName.equals(mentionName)) {
                    return users.get(i).id;
                }
            }
        }
        return null;
    }

    /**
     * Case-insensitive email match; entries with no email are skipped.
     */
    public static EngageUser getColleagueFromEmailID(Vector<EngageUser> users, String emailID) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i) != null && users.get(i).emailId != null) {
                if (users.get(i).emailId.equalsIgnoreCase(emailID)) {
                    return users.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null id or when the id is absent. Every entry checked before the match must
     * be non-null with a non-null id. setColleaguePresence relies on -1 to skip its update.
     */
    public static int getColleaguePosition(Vector<EngageUser> users, String id) {
        int index = -1;
        if (id != null) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).id.equals(id)) {
                    index = i;
                    break;
                }

            }
        }
        return index;
    }

    /**
     * Removes only the first entry whose email matches, ignoring case. Entries before it must have
     * a non-null emailId.
     */
    public static void removeColleagueFromList(Vector<EngageUser> users, String emailID) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i) != null && users.get(i).emailId.equalsIgnoreCase(emailID)) {
                users.remove(i);
                return;
            }
        }
    }

    /**
     * Exact name match over appList; null when no entry matches.
     */
    public static BaseGridModel getAppModel(String appName) {
        for (int i = 0; i < appList.size(); i++) {
            BaseGridModel gridModel = appList.get(i);
            if (gridModel.name.equals(appName)) {
                return gridModel;
            }
        }
        return null;
    }

    /**
     * Matches on the grid model's action value. It reads colleaguesActionsGridItemlist, which
     * buildColleaguesActionList has to create first.
     */
    public static BaseGridModel getColleaguesGridModel(int action) {
        for (int i = 0; i < colleaguesActionsGridItemlist.size(); i++) {
            BaseGridModel gridModel = colleaguesActionsGridItemlist.get(i);
            if (gridModel.action == action) {
                return gridModel;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first attachment with this id, or -1 for a null id or no match.
     */
    public static int getAttachmnetPosition(ArrayList<Attachment> attachments, String id) {
        if (id != null) {
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i).id.equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void registerGotProjectListener(IGotProjectsList listener1) {
        projectListener = listener1;
    }

    public static void unRegisterGotProjectListener() {
        projectListener = null;
    }

    public static void setIMsgAckNotifier(IMsgAckUpdateNotifier ackNotifier) {
        iMsgAckNotifier = ackNotifier;
    }

    /**
     * Keeps one object per id. An existing idea absorbs the new data through merge, and that
     * existing object is what goes into the list and is returned, so callers should use the return
     * value. skipList true updates only the master map. Example: adding id "9" twice leaves one
     * map entry and, because contains finds it, one list entry.
     */
    public static Idea addIdea(Idea iIdea, boolean skipList) {
        if (masterIdeaList.containsKey(iIdea.id)) {
            masterIdeaList.get(iIdea.id).merge(iIdea);
            iIdea = masterIdeaList.get(iIdea.id);
        } else {
            masterIdeaList.put(iIdea.id, iIdea);
        }
        if (!allIdeasList.contains(iIdea) && !skipList) {
            allIdeasList.add(iIdea);
        }
        return iIdea;
    }

    /**
     * Applies the same merge-or-insert rule as addIdea to masterIdeaCampaignList and
     * ideaCampaignList.
     */
    public static IdeaCampaign addIdeaCampaign(IdeaCampaign iCampaign, boolean skipList) {
        if (masterIdeaCampaignList.containsKey(iCampaign.id)) {
            masterIdeaCampaignList.get(iCampaign.id).merge(iCampaign);
            iCampaign = masterIdeaCampaignList.get(iCampaign.id);
        } else {
            masterIdeaCampaignList.put(iCampaign.id, iCampaign);
        }
        if (!ideaCampaignList.contains(iCampaign) && !skipList) {
            ideaCampaignList.add(iCampaign);
        }
        return iCampaign;
    }

    /**
     * Returns null for a null id or an empty map; otherwise a plain map lookup.
     */
    public static Idea getIdea(String ideaId) {
        if (ideaId != null && masterIdeaList != null && masterIdeaList.size() > 0) {
            return masterIdeaList.get(ideaId);
        }
        return null;
    }

    public static IdeaCampaign getIdeaCampaign(String campaignId) {
        if (campaignId != null && masterIdeaCampaignList != null && masterIdeaCampaignList.size() > 0) {
            return masterIdeaCampaignList.get(campaignId);
        }
        return null;
    }

    /**
     * When the search list is non-empty, delegates to MModelVector.getElement with the campaign
     * id; otherwise returns null.
     */
    public static IdeaCampaign getIdeaCampaignFromSearchList(String campaignId) {
        return searchIdeaCampaignList != null && searchIdeaCampaignList.size() > 0
                ? searchIdeaCampaignList.getElement(campaignId) : null;
    }

    /**
     * Scans masterIdeaCampaignList for a campaign whose assocFeedID equals feedId, ignoring case.
     * Each campaign scanned needs a non-null assocFeedID. Returns null when none matches.
     */
    public static IdeaCampaign getIdeaCampaignWithFeedID(String feedId) {
        if (masterIdeaList == null && masterIdeaList.size() == 0) {
            return null;
        }
        for (Map.Entry<String, IdeaCampaign> entry : masterIdeaCampaignList.entrySet()) {
            IdeaCampaign campaign = entry.getValue();
            if (campaign.assocFeedID.equalsIgnoreCase(feedId)) {
                return campaign;
            }
        }
        return null;
    }

    /**
     * @return campaigns that are not closed
     */
    public static MModelVector<IdeaCampaign> getIdeaCampaignsForShare() {
        // Builds a new vector on every call from ideaCampaignListLite. status is compared to
        // "closed" ignoring case, so "Closed" is excluded too, and every campaign needs a non-null
        // status.
        MModelVector<IdeaCampaign> openCampaigns = new MModelVector<>();
        for (IdeaCampaign campaign : ideaCampaignListLite) {
            if (!campaign.status.equalsIgnoreCase("closed")) {
                openCampaigns.add(campaign);
            }
        }
        return openCampaigns;
    }

    /**
     * Merge-or-insert into masterPostList only; the returned Post is the canonical instance for
     * that id.
     */
    public Post addWikis(Post iPost) {
        if (masterPostList.containsKey(iPost.id)) {
            Post mPost = masterPostList.get(iPost.id);
            mPost.merge(iPost);
            iPost = mPost;
        } else {
            masterPostList.put(iPost.id, iPost);
        }

        return iPost;
    }

    /**
     * First makes iPost the canonical instance in masterPostListProject, then merges it into
     * masterPostList. When masterPostList had no entry, both maps share one object. When it
     * already held a different object for the id, each map keeps its own instance and only
     * masterPostList's copy receives the merge.
     */
    public void addWikisProject(Post iPost) {
        Post temp = null;
        if (masterPostListProject.containsKey(iPost.id)) {
            temp = masterPostListProject.get(iPost.id);
            temp.merge(iPost);
            iPost = temp;
        } else {
            masterPostListProject.put(iPost.id, iPost);
        }

        if (masterPostList.containsKey(iPost.id)) {
            temp = masterPostList.get(iPost.id);
            temp.merge(iPost);
            temp = masterPostList.get(iPost.id);
        } else {
            masterPostList.put(iPost.id, iPost);
        }
    }

    /**
     * <p>removes from the colleagues cache the users added only as team members</p>
     *
     * @param project
     */
    public static void removeTeamMembers(Project project) {
        // Empties the project's member list, then rebuilds MAColleaguesCache.allColleagues from a
        // snapshot taken before clearing. An entry is left out only when IAmFollowing is exactly
        // "N" and isDetailsAvailable is false, the marking storeMembers gives to members that were
        // not already cached. Example: IAmFollowing "N" with no details is dropped, while
        // IAmFollowing null is kept.
        if (project != null) {
            project.members.clear();
            MAColleaguesCache maCache = MAColleaguesCache.getInstance();
            Object[] keySet = maCache.allColleagues.toArray();
            maCache = MAColleaguesCache.getInstance();
            maCache.allColleagues.clear();

            EngageUser colleague = null;
            for (Object anOldColleaguesList : keySet) {
                colleague = (EngageUser) anOldColleaguesList;
                if (colleague == null || colleague.IAmFollowing == null || !colleague.IAmFollowing.equals("N") || colleague.isDetailsAvailable) {
                    maCache = MAColleaguesCache.getInstance();
                    maCache.addColleaguetoAll(colleague);
                } else {
                    Log.v("Cache", "removeTeamMembers :: removed " + colleague);
                }
            }
        }
    }

    /**
     * Copies each member's user into a new vector, cast to EngageUser. A null project gives null
     * rather than an empty vector.
     */
    public static Vector<EngageUser> getProjectMembers(Project project) {
        if (project != null) {
            Vector<EngageUser> members = new Vector<>();
            for (int i = 0; i < project.members.size(); i++) {
                members.add((EngageUser) project.members.get(i).user);
            }
            return members;
        }
        return null;
    }

    /**
     * <p>add all team members to the team</p>
     *
     * @param team
     */
    public static void getTeamMembers(ArrayList list, Project team) {
        // Parses each server map into a user and appends an MMember to team.members. The list is
        // not cleared first, so repeated calls append again. A colleague already cached absorbs
        // the parsed data through merge and is the object added; otherwise the new user goes into
        // the master list. setLikeMembers and setLikeMembersAll repeat this parsing with different
        // caching rules.
        String memberId;
        int length = list.size();
        EngageUser tempMemberColleague;
        EngageUser tempPushedColleague;

        for (int i = 0; i < length; i++) {
            StringBuilder buWder = CommonHelpers.newBuilderFromString("");
            memberId = CommonHelpers.appendMapValue((HashMap) list.get(i), "id", buWder);

            String memberName = Utility.decodeUnicode((String) ((HashMap) list.get(i)).get("name")).trim();

            MAColleaguesCache maCache = MAColleaguesCache.getInstance();
            tempMemberColleague = maCache.getColleague(memberId);
            tempPushedColleague = new EngageUser(memberId, memberName);
            tempPushedColleague.IAmFollowing = null;
            tempPushedColleague.imageUrl = (String) ((HashMap) list.get(i)).get("photo");

            if (tempPushedColleague.imageUrl != null)
                tempPushedColleague.imageUrl = Utility.convertToHDImage(tempPushedColleague.imageUrl);

            tempPushedColleague.emailId = (String) ((HashMap) list.get(i)).get("email");
            tempPushedColleague.userType = (String) ((HashMap) list.get(i)).get("user_type");

            StringBuilder buWder1 = CommonHelpers.newBuilderFromString("@");
            // userMentionName becomes "@" followed by the user_mention value. human_mention falls
            // back to user_mention when it is missing or the literal text "null".
            tempPushedColleague.userMentionName = CommonHelpers.appendMapValue((HashMap) list.get(i), "user_mention", buWder1);
            tempPushedColleague.userHumanMentionName = (String) ((HashMap) list.get(i)).get("human_mention");

            if (tempPushedColleague.userHumanMentionName == null || tempPushedColleague.userHumanMentionName.equals("null")) {
                tempPushedColleague.userHumanMentionName = (String) ((HashMap) list.get(i)).get("user_mention");
            }

            if (memberName != null)
                tempPushedColleague.name = memberName;
            else
                tempPushedColleague.name = "";

            // parseInt throws NumberFormatException for a null or non-numeric value, so a missing
            // presence_option_id leaves zv at 1.
            String presence = (String) ((HashMap) list.get(i)).get("presence_option_id");
            int zv = 1;
            try {
                zv = Integer.parseInt(presence);
            } catch (NumberFormatException e) {
            }
            String presenceStr = "";

            // A server presence_string wins. Otherwise 3, 4, 5 and 6 map to Online, Busy,
            // Invisible and Idle, 1 leaves the string empty, and any other value gives Offline.
            // Example: presence_option_id "4" with no presence_string gives presence 4 and "Busy".
            if (((HashMap) list.get(i)).get("presence_string") != null) {
                presenceStr = (String) ((HashMap) list.get(i)).get("presence_string");
            } else {
                if (zv == 3) {
                    presenceStr = "Online";
                } else if (zv == 4) {
                    presenceStr = "Busy";
                } else if (zv == 5) {
                    presenceStr = "Invisible";
                } else if (zv == 6) {
                    presenceStr = "Idle";
                } else if (zv != 1) {
                    presenceStr = "Offline";
                }
            }

            tempPushedColleague.presence = (byte) zv;
            tempPushedColleague.presenceStr = presenceStr;

            // Presence 2 always displays as "Offline", even when the server sent a different
            // string.
            if (tempPushedColleague.presence == 2) {
                tempPushedColleague.presenceStr = "Offline";
            }

            if (tempPushedColleague.imageUrl != null && tempPushedColleague.imageUrl.length() > 0)
                tempPushedColleague.hasDefaultPhoto = Utility.isDefaultPhoto(tempPushedColleague.imageUrl);

            // Unknown users are added to the master colleague list. A cached user takes the parsed
            // fields via merge and replaces the temporary object, so team members share the cached
            // instance.
            if (tempMemberColleague == null) {
                maCache = MAColleaguesCache.getInstance();
                maCache.addColleaguetoMasterAll(tempPushedColleague);
            } else {
                tempMemberColleague.merge(tempPushedColleague);
                tempPushedColleague = tempMemberColleague;
            }

            if (tempPushedColleague.userMentionName != null
                    && tempPushedColleague.userHumanMentionName != null) {
                if (tempPushedColleague.userMentionName.length() > 0 && tempPushedColleague.userHumanMentionName.length() > 0) {
                    // A mention tag is registered only when both mention names are non-empty and
                    // userMentionTags does not hold the key yet, so the first registration for a
                    // mention name is kept.
                    if (Cache.userMentionTags != null && !Cache.userMentionTags.containsKey(tempPushedColleague.userMentionName)) {
                        UiUtility.addMentionToTable(tempPushedColleague.userMentionName, tempPushedColleague.userHumanMentionName, tempPushedColleague.id, true);
                    }
                }
            }

            team.members.add(new MMember(memberId, tempPushedColleague, 0, 0, "", (byte) 0, false, (byte) 0));
        }
    }

    /**
     * <p>stores the members of the list in the project</p>
     *
     * @param project
     */
    public static void storeMembers(ArrayList list, Project project) {
        // The vector starts at capacity 1 and grows by 100. A fresh member vector is assigned only
        // when list is non-null, so a null list leaves project.members unchanged. FD gives the
        // member id, BN the trimmed name and BI the MMember id. A cached colleague is reused. An
        // unknown one is created with IAmFollowing "N" and added to MAColleaguesCache, which lets
        // removeTeamMembers drop it later.
        Vector<MMember> v = new Vector<MMember>(1, 100);
        EngageUser projUser;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String memberId = (String) (((HashMap) list.get(i)).get("FD"));
                String memberName = "";
                if (((HashMap) list.get(i)).get("BN") != null)
                    memberName = ((String) ((HashMap) list.get(i)).get("BN"))
                            .trim();

                String convId = (String) (((HashMap) list.get(i)).get("BI"));

                String presence = (String) (((HashMap) list.get(i)).get("ZV"));

                if (presence != null && presence.trim().length() > 0) {
                    Integer.parseInt(presence);
                }

                MAColleaguesCache maCache = MAColleaguesCache.getInstance();
                projUser = maCache.getColleague(memberId);

                if (projUser != null) {
                    v.add(new MMember(convId, projUser, 0, 0, "", (byte) 0, false, (byte) 0));
                } else {
                    projUser = new EngageUser(memberId, memberName);
                    projUser.IAmFollowing = "N";

                    v.add(new MMember(convId, projUser, 0, 0, "", (byte) 0, false, (byte) 0));
                    maCache = MAColleaguesCache.getInstance();
                    maCache.addColleague(projUser);
                }

            }

            project.members = v;
        }
    }

    /**
     * <p>removes the feed from the feed lists of the project</p>
     *
     * @param project
     * @param feedId
     */
    public static void deleteProjectFeed(Project project, String feedId) {
        // Looks up the feed first in Project.masterTeamFeedsList, then in FeedsCache. A null
        // project or an unknown feed changes nothing. statusType 1 selects primaryTeamfeeds, 2
        // selects secondaryTeamfeeds, and any other value gives an empty list.
        if (project == null) {
            return;
        }

        Feed feed = Project.masterTeamFeedsList.get(feedId);
        if (feed == null) {
            feed = FeedsCache.getInstance().getFeed(feedId);
        }
        if (feed == null) {
            return;
        }
        ArrayList<Feed> feeds = new ArrayList<>();
        if (feed.statusType == 1) {
            feeds = project.primaryTeamfeeds;
        } else if (feed.statusType == 2) {
            feeds = project.secondaryTeamfeeds;
        }

        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).id.equals(feedId)) {
                feeds.remove(i);
            }
        }

        // The mention, pinned, unread and my-feeds lists are checked in that order, and the method
        // returns right after the first removal among them.
        for (int i = 0; i < project.mentionTeamfeeds.size(); i++) {
            if (project.mentionTeamfeeds.get(i).id.equals(feedId)) {
                project.mentionTeamfeeds.remove(i);
                return;
            }
        }
        for (int i = 0; i < project.pinnedTeamFeeds.size(); i++) {
            if (project.pinnedTeamFeeds.get(i).id.equals(feedId)) {
                project.pinnedTeamFeeds.remove(i);
                return;
            }
        }
        for (int i = 0; i < project.unreadTeamFeeds.size(); i++) {
            if (project.unreadTeamFeeds.get(i).id.equals(feedId)) {
                project.unreadTeamFeeds.remove(i);
                return;
            }
        }
        for (int i = 0; i < project.myFeedsTeamfeeds.size(); i++) {
            if (project.myFeedsTeamfeeds.get(i).id.equals(feedId)) {
                project.myFeedsTeamfeeds.remove(i);
                return;
            }
        }
    }

    /**
     * For each map, builds a Document, indexes it in docHashMap by id and writes one row through
     * DocumentsTable.addRecord, with size and followerCount turned into strings. docs is replaced
     * by the new batch only after the loop. A null list changes nothing. The method does not open,
     * close or wrap db in a transaction.
     */
    public void addDocs(ArrayList<HashMap<String, String>> documentList, SQLiteDatabase db) {
        HashMap<String, String> map;
        Vector<Document> v = new Vector<Document>();
        if (documentList != null) {

            for (int i = 0; i < documentList.size(); i++) {
                map = documentList.get(i);
                Document document = new Document(map);
                v.add(document);
                docHashMap.put(document.id, document);
                DocumentsTable.addRecord(db, document.name, document.imgUrl, document.documentUrl, document.fromUserId, CommonHelpers.newBuilderFromString("").append(document.size).toString(), CommonHelpers.newBuilderFromString("").append(document.followerCount).toString(), document.toUserId, document.updatedAt, document.convId, document.id, document.mLink);
            }
            docs.clear();
            docs.addAll(v);
            v.clear();
        }
    }

    /**
     * Matches on documentId, not on id, which is the docHashMap key; returns null when no document
     * matches.
     */
    public Document getDoc(String id) {
        Document doc;
        for (int i = 0; i < docs.size(); i++) {
            doc = docs.get(i);
            if (doc.documentId.equals(id)) {
                return doc;
            }
        }
        return null;
    }

    /**
     * Appends without a duplicate check and indexes the document by id.
     */
    public static void addDoc(Document doc) {
        docs.add(doc);
        docHashMap.put(doc.id, doc);
    }

    public static void addDownloadedDocument(Document doc) {
        downloadedDocs.add(doc);
    }

    public static Document getDownloadedDocument(String id) {
        Document download;
        for (int i = 0; i < downloadedDocs.size(); i++) {
            download = downloadedDocs.get(i);
            if (download.id.equals(id)) {
                return download;
            }
        }
        return null;
    }

    /**
     * <p>adds the attachment at the end of the downloaded list, replacing a previous entry</p>
     *
     * @param attachment
     */
    public static void addDownloadedAttachment(Attachment attachment) {
        // Relies on Attachment equality. An equal entry is removed, so the new one ends up at the
        // end of the list.
        if (donwLoadAttachments.contains(attachment)) {
            donwLoadAttachments.remove(attachment);
        }
        donwLoadAttachments.add(attachment);
    }

    public static Attachment getDownloadedAttachment(String documentId) {
        Attachment download;
        for (int i = 0; i < donwLoadAttachments.size(); i++) {
            download = donwLoadAttachments.get(i);
            if (download.id.equals(documentId)) {
                return download;
            }
        }
        return null;
    }

    /**
     * Removes only the first conversation with this id; every entry scanned needs a non-null id.
     */
    public static void removeChat(String conversationId) {
        MConversation c;
        for (int i = 0; i < chatList.size(); i++) {
            c = chatList.get(i);
            if (c.id.equals(conversationId)) {
                chatList.remove(i);
                return;
            }
        }

    }

    /**
     * Scans MAColleaguesCache.allColleagues for the first user whose conversationId equals convID;
     * users without one are skipped.
     */
    public static EngageUser getUserFromConvID(String convID) {
        EngageUser user;
        MAColleaguesCache maCache;
        for (int i = 0; i < MAColleaguesCache.getInstance().allColleagues.size(); i++) {
            maCache = MAColleaguesCache.getInstance();
            user = maCache.allColleagues.get(i);
            if (user != null && user.conversationId != null) {
                if (user.conversationId.equals(convID)) {
                    return user;
                }
            }

        }
        return null;
    }

    public static void updateSelfPresenceStatus(String emailId, int presence,
                                                String presenceStr, Context context) {
        // Acts only when emailId equals Engage.felixId ignoring case and Engage.myUser exists. The
        // stored string is derived from the numeric presence by getMyPresenceStringFromValue. The
        // preference keys self_presence and last_known_presence_status both get that string and
        // are written with commit, which writes synchronously.
        if (Engage.felixId.equalsIgnoreCase(emailId)) {
            MUser myMember = Engage.myUser;
            if (myMember != null) {
                myMember.presence = (byte) presence;
                myMember.presenceStr = Utility
                        .getMyPresenceStringFromValue(myMember.presence);
                CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("updateSelfPresenceStatus():: presence ").append(Engage.myUser.presence).append(" presenceString "), Engage.myUser.presenceStr, "Cache");

                SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(context)
                        .edit();
                editor.putString("self_presence",
                        Engage.myUser.presenceStr);
                Cache.getInstance().storeMyLastKnownPresence(editor, Engage.myUser.presenceStr);
                editor.commit();
            }
        }
    }

    /**
     * Only puts the value. The caller's editor still has to be committed or applied, as
     * updateSelfPresenceStatus does.
     */
    public void storeMyLastKnownPresence(SharedPreferences.Editor editor, String presenceStr) {
        Log.d("Cache", "storeMyLastKnownPresence() :: presence :: " + presenceStr);
        editor.putString("last_known_presence_status", presenceStr);
    }

    /**
     * <p>adds chat to chat Vector let max chat upto 10 so to all chat windows
     * belongs to 10 users or groups</p>
     *
     * @param conv
     * @param membersIds
     * @return
     */
    public MConversation addChat(MConversation conv, String[] membersIds) {
        // Adds the members first. When any member is unknown, the result is null and chatList is
        // not changed.
        conv = addChatMembers(conv, membersIds);
        if (conv != null)
            addChat(conv);
        return conv;
    }

    /**
     * <p>adds chat to chat Vector let max chat upto 10 so to all chat windows
     * belongs to 10 users or groups</p>
     *
     * @param conv
     */
    public void addChat(MConversation conv) {
        // Caps chatList at 10. With 10 held, the element at index 9 is removed and the new
        // conversation goes to index 0, leaving 10. No duplicate check is made, so adding a
        // conversation that is already present keeps both copies.
        if (chatList.size() >= 10) {
            chatList.remove(chatList.size() - 1);
        }
        chatList.insertElementAt(conv, 0);
    }

    /**
     * <p>adds conversation to list of Conversation</p>
     *
     * @param conv
     */
    public void addConversation(MConversation conv) {
        // Inserts at the front with no cap, so chatList can grow beyond 10 through this path.
        chatList.insertElementAt(conv, 0);
    }

    /**
     * <p>set presence value in string</p>
     *
     * @param users
     * @param presence
     * @param context
     */
    public static void setColleaguePresence(Vector<EngageUser> users, HashMap presence,
                                            Context context) {
        // Reads from, status and show; show must be numeric or parseInt throws. A literal "null"
        // status is replaced by the string for show. When from is Engage.felixId and show is 2 or
        // 6, position is forced to -1 so the list entry is left alone. Example: colleague "u3"
        // with show 4 and status "null" gets presence 4 and the string getPresenceStringFromValue
        // returns for 4.
        String from = (String) presence.get("from");
        int position = Cache.getColleaguePosition(users, from);
        String status = (String) presence.get("status");
        String str1 = (String) presence.get("show");
        int show = Integer.parseInt(str1);
        if (status != null && status.equalsIgnoreCase("null")) {
            status = Utility.getPresenceStringFromValue(show);
        }
        if (from.equalsIgnoreCase(Engage.felixId)) {
            if (show == 2 || show == 6) {
                position = -1;
            }
        }

        if (position != -1) { // -1 when user not a colleague
            users.get(position).setPresenceString(status);
            users.get(position).setPresence((byte) show);
        }

        // The own-user update also skips 2 and 6, so those two values never reach the preferences
        // through this path.
        if (Engage.myUser != null && Engage.myUser.id.equalsIgnoreCase(from)) {
            if (show != 2 && show != 6) {
                Cache.updateSelfPresenceStatus(from, show, status, context);
            }
        }

    }


    /**
     * make all the colleagues offline
     *
     * @param users
     */
    public static void makeColleaguesOffline(Vector<EngageUser> users) {
        // Every entry gets presence 2 and "Offline"; entries must be non-null.
        MUser user;
        for (int i = 0; i < users.size(); i++) {
            user = (MUser) users.get(i);
            user.presence = 2;
            user.presenceStr = "Offline";
        }
    }

    /**
     * <p>this function initialize presence values</p>
     */
    public static void initPresenceList(int zvValue) {
        // Builds the two options only while the list is empty, so later calls keep the first
        // selection. zvValue 4 checks Busy and sets currentPresencePosition to 1; any other value
        // checks Online at 0. addProfileInfo calls this with the parsed profile presence.
        if (presenceList.size() == 0) {
            Presence p = new Presence("Online");
            presenceList.add(p);

            p = new Presence("Busy");
            presenceList.add(p);

            if (zvValue == 4) {
                presenceList.get(1).checked = true;
                currentPresencePosition = 1;
            } else {

                presenceList.get(0).checked = true;
                currentPresencePosition = 0;
            }
        }
    }


    /**
     * Caches the placeholder bitmaps used for chat attachments
     */
    public static void cacheAttachementPlaceHolder(final Context context) {
        // Fills key 0 with the decoded resource if it is absent, and key 1 with a copy scaled to
        // the same square edge. The edge comes from R.dimen.chat_image_max_width, truncated to
        // int. Slots that are already filled are reused.
        int bitmapSize = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
        Bitmap thumbNail = null;

        Integer key = 0;
        if (bitmapCache.get(key) != null) {
            thumbNail = bitmapCache.get(key);
        } else {
            thumbNail = FileUtility.decodeResource(context.getResources(), R.drawable.place_holder_blank_bg, bitmapSize, bitmapSize);
            if (thumbNail != null) {
                bitmapCache.put(key, thumbNail);
            }
        }
        if (bitmapCache.get(1) == null) {
            Bitmap scaledThumbNail = FileUtility.createScaledBitmap(thumbNail, bitmapSize, bitmapSize);
            if (scaledThumbNail != null) {
                bitmapCache.put(1, scaledThumbNail);
            }
        }

        // The source bitmap is recycled only when no cache entry still holds it.
        if (thumbNail != null && thumbNail != bitmapCache.get(key) && thumbNail != bitmapCache.get(1)) thumbNail.recycle();
    }

    public static Bitmap getAttachementPlaceHolder(Context context) {
        // Returns key 1 when present. Otherwise it scales key 0, or first decodes the resource
        // into key 0, stores the scaled copy in key 1 and returns it. Null only when bitmapCache
        // itself is null.
        if (bitmapCache != null) {
            if (bitmapCache.get(1) != null) {
                return bitmapCache.get(1);
            } else {
                Bitmap thumNail = null;
                int bitmapSize = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
                if (bitmapCache.get(0) != null) {
                    thumNail = FileUtility.createScaledBitmap(bitmapCache.get(0), bitmapSize, bitmapSize);
                    bitmapCache.put(1, thumNail);
                    return thumNail;
                } else {
                    thumNail = FileUtility.decodeResource(context.getResources(), R.drawable.place_holder_blank_bg, bitmapSize, bitmapSize);
                    bitmapCache.put(0, thumNail);
                    thumNail = FileUtility.createScaledBitmap(thumNail, bitmapSize, bitmapSize);
                    bitmapCache.put(1, thumNail);
                    return thumNail;
                }

            }
        } else {
            return null;
        }
    }

    public static void cacheSystemImagePlaceHolder(final Context context) {
        // Created at most once; a later call keeps the existing bitmap. The colour is read through
        // ContextCompat here, while getSystemPlaceHolder reads the same colour from resources
        // directly.
        if (systemBitmapCache == null) {
            systemBitmapCache = getDefaultDrawableFromMessageSenderName(context, "S",
                    140, ContextCompat.getColor(context, R.color.gray_holo_light));
        }
    }

    public static Bitmap getSystemPlaceHolder(Context context) {
        // Uses the same lazy creation as cacheSystemImagePlaceHolder, so whichever runs first
        // builds the single shared bitmap.
        if (systemBitmapCache != null) {
            return systemBitmapCache;
        }

        systemBitmapCache = getDefaultDrawableFromMessageSenderName(context, "S",
                140,
                context.getResources().getColor(R.color.gray_holo_light));

        return systemBitmapCache;
    }

    public static Bitmap getDefaultDrawableFromMessageSenderName(Context mContext, String message, int size, int color) {
        // Draws the whole message, upper-cased, in white on a square filled with color. Text size
        // is height / 2.5, which is 56 px for size 140. The centre is x = 70, y = 70. The baseline
        // is shifted by minus half of (ascent + descent); ascent is negative, so this centres the
        // glyphs vertically.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(color);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(false);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // text size in pixels
        int width = c.getWidth();
        int height = c.getHeight();
        textPaint.setTextSize((float) (height / 2.5));
        message = message.toUpperCase();

        // draw text to the Canvas center
        float x = width / 2;
        float y = height / 2;
        float h = (textPaint.ascent() + textPaint.descent());
        c.drawText(message, x, y - h / 2, textPaint);

        return b;
    }

    public static TextDrawable getDefaultDrawableFromMessageSenderName(Context mContext, String message, int size) {
        // Uses only the first character, upper-cased, or an empty label for an empty message. Text
        // size is size / 2.5. The colour comes from UiUtility.getNextColor on every call, so
        // repeated calls need not give the same colour.
        return TextDrawable.createDrawable(mContext,
                !message.isEmpty() ? String.valueOf(message.toUpperCase().charAt(0)) : "",
                (double) size / 2.5,
                UiUtility.getNextColor(),
                size);
    }

    public static TextDrawable getDefaultDrawableFromMessageSenderName(Context mContext, String message) {
        // Delegates to getDefaultDrawableFromSenderName at size 150. The label therefore comes
        // from Utility.getDefaultSingleConversationName rather than from the first character, as
        // in the three-argument overload.
        return getDefaultDrawableFromSenderName(mContext, message, 150);
    }

    public static TextDrawable getDefaultDrawableFromSenderName(Context mContext, String message, int size) {
        // Works like the first-letter overload, except the label comes from
        // Utility.getDefaultSingleConversationName. An empty message gives an empty label.
        return TextDrawable.createDrawable(mContext,
                !message.isEmpty() ? Utility.getDefaultSingleConversationName(message) : "",
                (double) size / 2.5,
                UiUtility.getNextColor(),
                size);
    }

    public static TextDrawable getDefaultDrawableFromUserName(Context mContext, EngageUser iProf) {
        // Default size 150, which gives a text size of 60.
        return getDefaultDrawableFromUserName(mContext, iProf, 150);
    }

    /**
     * <p>gets default drawable from user name</p>
     *
     * @param mContext
     * @param iProf
     * @param size
     * @return
     */
    public static TextDrawable getDefaultDrawableFromUserName(Context mContext, EngageUser iProf, int size) {
        // bgColor 0 means no colour is assigned yet. The first call picks a colour and stores it
        // on the user, so later drawables for that user keep the same colour. Text size for size
        // 150 is 150 / 2.5 = 60.
        if (iProf.bgColor == 0) {
            iProf.bgColor = UiUtility.getNextColor();
        }
        return TextDrawable.createDrawable(mContext,
                Utility.getDefaultSingleConversationName(iProf.name),
                (double) size / 2.5,
                iProf.bgColor,
                size);
    }

    public static TextDrawable getDefaultDrawableFromUserNameChat(Context mContext, EngageUser iProf) {
        // Matches getDefaultDrawableFromUserName at size 150 but goes through createDrawableChat.
        // It also writes "Unknown" into a null or empty name on the user object itself, and later
        // readers of iProf.name see that value.
        if (iProf.bgColor == 0) {
            iProf.bgColor = UiUtility.getNextColor();
        }
        if (iProf.name == null || iProf.name.isEmpty()) {
            Log.d("getDefaultDrawableFromUserNameChat", "updated user name to Unknown" + mContext);
            iProf.name = "Unknown";
        }
        int size = 150;
        return TextDrawable.createDrawableChat(mContext,
                Utility.getDefaultSingleConversationName(iProf.name),
                size / 2.5,
                iProf.bgColor,
                size);
    }

    public static TextDrawable getDefaultDrawableFromUserName(Context mContext, String senderName, int size, int bgColor) {
        // The colour is not stored anywhere here, so with bgColor 0 every call may pick a
        // different one.
        if (bgColor == 0) {
            bgColor = UiUtility.getNextColor();
        }
        return TextDrawable.createDrawable(mContext,
                Utility.getDefaultSingleConversationName(senderName),
                (double) size / 2.5,
                bgColor,
                size);
    }

    /**
     * <p>gets default drawable from conversation name</p>
     *
     * @param mContext
     * @param iConversation
     * @return
     */
    public static TextDrawable getDefaultDrawableFromConvName(Context mContext,
                                                              MConversation iConversation) {
        // Default size 150.
        return getDefaultDrawableFromConvName(mContext, iConversation, 150);
    }

    /**
     * <p>gets default drawable from conversation name</p>
     *
     * @param mContext
     * @param iConversation
     * @param size
     * @return
     */
    public static TextDrawable getDefaultDrawableFromConvName(Context mContext,
                                                              MConversation iConversation, int size) {

        // iconProperties is read as three ':'-separated parts: background colour, text colour and
        // label, with both colours parsed by Color.parseColor. Text size is size / 2 in integer
        // division, 75 for size 150. Fewer than three parts or an unparseable colour throws, and
        // the catch block supplies the fallback.
        if (iConversation.iconProperties != null && !iConversation.iconProperties.isEmpty()) {
            try {
                String[] propertes = iConversation.iconProperties.split(":");
                String hexColor = propertes[0];
                String textColor = propertes[1];
                String text = propertes[2];
                return TextDrawable.createDrawable(mContext, text, (double) (size / 2), Color.parseColor(textColor), size, Color.parseColor(hexColor));

            } catch (Exception e) {
                // The fallback draws the first letter of the name on the stored or newly assigned
                // bgColor, still at size / 2 (75 for 150). The no-properties branch divides by 2.5
                // instead (60 for 150). A null or empty name becomes "Unknown" on the conversation
                // itself.
                if (iConversation.bgColor == 0) {
                    iConversation.bgColor = UiUtility.getNextColor();
                }
                if (iConversation.name == null || iConversation.name.isEmpty())
                    iConversation.name = "Unknown";

                return TextDrawable.createDrawable(mContext,
                        String.valueOf(iConversation.name.toUpperCase().charAt(0)),
                        (double) (size / 2),
                        iConversation.bgColor,
                        size);
            }
        } else {
            if (iConversation.bgColor == 0) {
                iConversation.bgColor = UiUtility.getNextColor();
            }
            if (iConversation.name == null || iConversation.name.isEmpty())
                iConversation.name = "Unknown";
            return TextDrawable.createDrawable(mContext,
                    String.valueOf(iConversation.name.toUpperCase().charAt(0)),
                    (double) size / 2.5,
                    iConversation.bgColor,
                    size);
        }
    }

    /**
     * <p>sets the presence of a user from the list entry at the given index</p>
     *
     * @param users
     * @param f
     * @param i
     */
    public static void setMyfollowersColleaguePresence(ArrayList users, EngageUser f, int i) {
        // Presence defaults to 2 when presence_option_id is missing or not numeric.
        // presence_string wins when present; otherwise the string is derived from the value.
        // Presence 2 always ends as "Offline". Example: a missing id gives 2 and "Offline", even
        // when the server sent a string.
        if (((HashMap) users.get(i)).get("presence_option_id") != null) {
            String pId = (String) ((HashMap) users.get(i)).get("presence_option_id");
            try {
                f.presence = (byte) Integer.parseInt(pId);
            } catch (NumberFormatException e) {
                f.presence = 2;
            }
        } else {
            f.presence = 2;
        }

        if (((HashMap) users.get(i)).get("presence_string") != null) {
            f.presenceStr = (String) ((HashMap) users.get(i)).get("presence_string");
        } else {
            f.presenceStr = Utility.getPresenceStringFromValue(f.presence);
        }
        if (f.presence == 2) {
            f.presenceStr = "Offline";
        }
    }

    /**
     * <p>set likes in a vector colleagues list liked a post </p>
     *
     * @param users
     */
    public static void setLikeMembers(ArrayList users) {
        // Appends one user per map to the static likeList without clearing it. Parsing matches
        // getTeamMembers, except that IAmFollowing is "N". For a cached colleague, the cached
        // object itself goes into likeList unchanged, so the parsed fields are not applied to it.
        // An unknown user is added to the master list with the parsed presence.
        EngageUser colleague = null;
        EngageUser tempColleague;
        int length = users.size();

        for (int i = 0; i < length; i++) {
            StringBuilder buWder = CommonHelpers.newBuilderFromString("");
            String memberId = CommonHelpers.appendMapValue((HashMap) users.get(i), "id", buWder);

            String name = Utility.decodeUnicode((String) ((HashMap) users.get(i)).get("name")).trim();

            MAColleaguesCache maCache = MAColleaguesCache.getInstance();
            colleague = maCache.getColleague(memberId);
            tempColleague = new EngageUser(memberId, name);

            tempColleague.IAmFollowing = "N";
            tempColleague.imageUrl = (String) ((HashMap) users.get(i)).get("photo");

            if (tempColleague.imageUrl != null)
                tempColleague.imageUrl = Utility.convertToHDImage(tempColleague.imageUrl);

            tempColleague.emailId = (String) ((HashMap) users.get(i)).get("email");

            tempColleague.userType = (String) ((HashMap) users.get(i)).get("user_type");

            StringBuilder buWder3 = CommonHelpers.newBuilderFromString("@");
            tempColleague.userMentionName = CommonHelpers.appendMapValue((HashMap) users.get(i), "user_mention", buWder3);
            tempColleague.userHumanMentionName = (String) ((HashMap) users.get(i)).get("human_mention");

            if (tempColleague.userHumanMentionName == null || tempColleague.userHumanMentionName.equals("null")) {
                tempColleague.userHumanMentionName = (String) ((HashMap) users.get(i)).get("user_mention");
            }

            if (name != null)
                tempColleague.name = name;
            else
                tempColleague.name = "";

            String presence = (String) ((HashMap) users.get(i)).get("presence_option_id");
            int zv = 1;
            try {
                zv = Integer.parseInt(presence);
            } catch (NumberFormatException e) {
            }

            String presenceStr = "";

            if (((HashMap) users.get(i)).get("presence_string") != null) {
                presenceStr = (String) ((HashMap) users.get(i)).get("presence_string");
            } else {

                if (zv == 3) {
                    presenceStr = "Online";
                } else if (zv == 4) {
                    presenceStr = "Busy";
                } else if (zv == 5) {
                    presenceStr = "Invisible";
                } else if (zv == 6) {
                    presenceStr = "Idle";
                } else if (zv != 1) {
                    presenceStr = "Offline";
                }
            }

            // Presence and its string come from the cache for a known colleague, through
            // getMyPresenceStringFromValue. The payload's presence is used only for users not yet
            // cached.
            if (colleague == null)
                tempColleague.presence = (byte) zv;
            else
                tempColleague.presence = colleague.presence;

            if (colleague == null)
                tempColleague.presenceStr = presenceStr;
            else
                tempColleague.presenceStr = Utility.getMyPresenceStringFromValue(colleague.presence);

            if (tempColleague.presence == 2) {
                tempColleague.presenceStr = "Offline";
            }

            tempColleague.hasDefaultPhoto = Utility.isDefaultPhoto(tempColleague.imageUrl);

            if (colleague == null) {
                maCache = MAColleaguesCache.getInstance();
                maCache.addColleaguetoMasterAll(tempColleague);
            } else {
                tempColleague = colleague;
            }

            if (tempColleague.userMentionName != null
                    && tempColleague.userHumanMentionName != null) {
                if (tempColleague.userMentionName.length() > 0 && tempColleague.userHumanMentionName.length() > 0) {
                    if (Cache.userMentionTags != null && !Cache.userMentionTags.containsKey(tempColleague.userMentionName)) {
                        UiUtility.addMentionToTable(tempColleague.userMentionName, tempColleague.userHumanMentionName, tempColleague.id, true);
                    }
                }
            }

            MMember member = new MMember(memberId, tempColleague, 0, 0, "", (byte) 0, false, (byte) 0);
            likeList.add((EngageUser) member.user);

        }// for
    }// method

    /**
     * <p>returns the list of colleagues who liked a post</p>
     *
     * @param users
     */
    public static ArrayList<EngageUser> setLikeMembersAll(ArrayList users) {
        // Applies the same parsing and caching rules as setLikeMembers, but the users go into a
        // new list that is returned, and likeList is left untouched. An empty input gives an empty
        // list.
        ArrayList<EngageUser> engUsers = new ArrayList<>();
        EngageUser colleague = null;
        EngageUser tempColleague;
        int length = users.size();
        for (int i = 0; i < length; i++) {
            StringBuilder buWder = CommonHelpers.newBuilderFromString("");
            String memberId = CommonHelpers.appendMapValue((HashMap) users.get(i), "id", buWder);

            String name = Utility.decodeUnicode((String) ((HashMap) users.get(i)).get("name")).trim();

            MAColleaguesCache maCache = MAColleaguesCache.getInstance();
            colleague = maCache.getColleague(memberId);
            tempColleague = new EngageUser(memberId, name);

            tempColleague.IAmFollowing = "N";
            tempColleague.imageUrl = (String) ((HashMap) users.get(i)).get("photo");

            if (tempColleague.imageUrl != null)
                tempColleague.imageUrl = Utility.convertToHDImage(tempColleague.imageUrl);

            tempColleague.emailId = (String) ((HashMap) users.get(i)).get("email");

            tempColleague.userType = (String) ((HashMap) users.get(i)).get("user_type");

            StringBuilder buWder3 = CommonHelpers.newBuilderFromString("@");
            tempColleague.userMentionName = CommonHelpers.appendMapValue((HashMap) users.get(i), "user_mention", buWder3);
            tempColleague.userHumanMentionName = (String) ((HashMap) users.get(i)).get("human_mention");

            if (tempColleague.userHumanMentionName == null || tempColleague.userHumanMentionName.equals("null")) {
                tempColleague.userHumanMentionName = (String) ((HashMap) users.get(i)).get("user_mention");
            }

            if (name != null)
                tempColleague.name = name;
            else
                tempColleague.name = "";

            String presence = (String) ((HashMap) users.get(i)).get("presence_option_id");
            int zv = 1;
            try {
                zv = Integer.parseInt(presence);
            } catch (NumberFormatException e) {
            }

            String presenceStr = "";

            if (((HashMap) users.get(i)).get("presence_string") != null) {
                presenceStr = (String) ((HashMap) users.get(i)).get("presence_string");
            } else {

                if (zv == 3) {
                    presenceStr = "Online";
                } else if (zv == 4) {
                    presenceStr = "Busy";
                } else if (zv == 5) {
                    presenceStr = "Invisible";
                } else if (zv == 6) {
                    presenceStr = "Idle";
                } else if (zv != 1) {
                    presenceStr = "Offline";
                }
            }

            if (colleague == null)
                tempColleague.presence = (byte) zv;
            else
                tempColleague.presence = colleague.presence;

            if (colleague == null)
                tempColleague.presenceStr = presenceStr;
            else
                tempColleague.presenceStr = Utility.getMyPresenceStringFromValue(colleague.presence);

            if (tempColleague.presence == 2) {
                tempColleague.presenceStr = "Offline";
            }

            tempColleague.hasDefaultPhoto = Utility.isDefaultPhoto(tempColleague.imageUrl);

            if (colleague == null) {
                maCache = MAColleaguesCache.getInstance();
                maCache.addColleaguetoMasterAll(tempColleague);
            } else {
                tempColleague = colleague;
            }

            if (tempColleague.userMentionName != null
                    && tempColleague.userHumanMentionName != null) {
                if (tempColleague.userMentionName.length() > 0 && tempColleague.userHumanMentionName.length() > 0) {
                    if (Cache.userMentionTags != null && !Cache.userMentionTags.containsKey(tempColleague.userMentionName)) {
                        UiUtility.addMentionToTable(tempColleague.userMentionName, tempColleague.userHumanMentionName, tempColleague.id, true);
                    }
                }
            }

            MMember member = new MMember(memberId, tempColleague, 0, 0, "", (byte) 0, false, (byte) 0);
            engUsers.add((EngageUser) member.user);

        }// for
        return engUsers;
    }

    /**
     * <p>set likes in a vector colleagues list liked a file </p>
     *
     * @param users
     */
    public static void setFileLikeMembers(ArrayList users) {
        // A reduced form of setLikeMembers that reads no user type, mention names or server
        // presence. A cached colleague's presence is copied onto the temporary object, but the
        // MMember wraps the cached colleague itself. An unknown user keeps the presence its
        // constructor gave and is added to the master list. Results are appended to likeList.
        EngageUser colleague = null;

        int length = users.size();
        EngageUser tempColleague;
        for (int i = 0; i < length; i++) {

            StringBuilder buWder = CommonHelpers.newBuilderFromString("");
            String memberId = CommonHelpers.appendMapValue((HashMap) users.get(i), "id", buWder);

            String name = Utility.decodeUnicode((String) ((HashMap) users.get(i)).get("name")).trim();

            MAColleaguesCache maCache = MAColleaguesCache.getInstance();
            colleague = maCache.getColleague(memberId);
            tempColleague = new EngageUser(memberId, name);

            tempColleague.IAmFollowing = "N";
            tempColleague.imageUrl = (String) ((HashMap) users.get(i)).get("photo");

            if (tempColleague.imageUrl != null)
                tempColleague.imageUrl = Utility.convertToHDImage(tempColleague.imageUrl);

            tempColleague.emailId = (String) ((HashMap) users.get(i)).get("email");
            if (name != null)
                tempColleague.name = name;
            else
                tempColleague.name = "";

            if (colleague != null) {
                tempColleague.presence = colleague.presence;
                tempColleague.presenceStr = Utility.getMyPresenceStringFromValue(colleague.presence);
            }

            if (tempColleague.presence == 2) {
                tempColleague.presenceStr = "Offline";
            }

            tempColleague.hasDefaultPhoto = Utility.isDefaultPhoto(tempColleague.imageUrl);

            if (colleague == null) {
                maCache = MAColleaguesCache.getInstance();
                maCache.addColleaguetoMasterAll(tempColleague);
                colleague = tempColleague;
            }

            MMember member = new MMember(memberId, colleague, 0, 0, "", (byte) 0, false, (byte) 0);
            likeList.add((EngageUser) member.user);

        }// for
    }// method

    /**
     * sort list on the basis of creation time parameter
     *
     * @param list
     */
    public void sortListByUpdatedTime(ArrayList<CustomGalleryItem> list) {
        // Sorts newest first by updatedAt through ListComparer. Any exception is printed and not
        // rethrown.
        try {
            Collections.sort(list, getInstance().new ListComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sort colleagues on the basis of name
     *
     * @param list
     */
    public static void sortColleaguesByName(Vector<EngageUser> list) {
        // Sorts by name, ascending and case-insensitive. Exceptions, such as one from a null name,
        // are printed and swallowed.
        try {
            Collections.sort(list, getInstance().new ColleagueNameComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sort colleagues on the basis of presence
     *
     * @param list
     */
    public static void sortColleaguesByPresence(Vector<EngageUser> list) {
        // The order is defined by ColleaguePresenceComparer. Exceptions are printed and swallowed.
        try {
            Collections.sort(list, getInstance().new ColleaguePresenceComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sort comments on the basis of updated time
     *
     * @param list
     */
    public static void sortFeedComments(MModelVector<Comment> list) {
        // The direction depends on Engage.commentsOrder; see CommentTimeComparer. A non-numeric
        // updatedAt throws inside the sort, and the exception is printed.
        try {
            Collections.sort(list, getInstance().new CommentTimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sort comments on the basis of updated time
     *
     * @param list
     */
    public static void sortFeedComments(ArrayList<Comment> list) {
        // ArrayList overload with the same comparator and the same exception handling.
        try {
            Collections.sort(list, getInstance().new CommentTimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sort advanced documents on the basis of updated time in descending order
     *
     * @param list
     */
    public static void sortAdvancedDocuments(Vector list) {
        // Sorts newest first by updatedAt. The raw Vector type skips compile-time checks, so
        // elements that are not AdvancedDocument fail at run time, and the exception is printed.
        try {
            Collections.sort(list, getInstance().new AdvancedDocTimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sort advanced documents on the basis of name
     *
     * @param list
     */
    public static void sortAdvancedDocumentsByName(Vector<MFolder> list) {
        // Sorts by name, ascending and case-insensitive.
        try {
            Collections.sort(list, getInstance().new AdvancedDocNameComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>compare two reminders with respect to their reminder date</p>
     */
    public class AdvancedDateComparator implements Comparator<Reminder> {

        /**
         * Parses both trimmed reminder_date values with the pattern yyyy-MM-dd'T'HH:mm and orders
         * them ascending. Equal instants give 0, a later first date gives 1 and an earlier one -1.
         * A parse failure is printed and also yields -1.
         */
        @Override
        public int compare(Reminder p0, Reminder p1) {
            int result = -1;
            try {
                String date0 = p0.reminder_date.trim();
                String date1 = p1.reminder_date.trim();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                Date d0 = format.parse(date0);
                Date d1 = format.parse(date1);
                Calendar c0 = Calendar.getInstance();
                c0.setTime(d0);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(d1);
                if (c0.getTimeInMillis() == c1.getTimeInMillis()) {
                    result = 0;
                } else if (c0.getTimeInMillis() >= c1.getTimeInMillis()) {
                    result = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * <p>compare two gallery items with respect to their updatedAt</p>
     */
    public class ListComparer implements Comparator<CustomGalleryItem> {

        /**
         * Descending by updatedAt: 200 against 100 returns -1, so the newer item sorts first.
         */
        @Override
        public int compare(CustomGalleryItem p0, CustomGalleryItem p1) {
            long c1 = p0.updatedAt;
            long c2 = p1.updatedAt;

            if (c1 == c2) {
                return 0;
            }

            return (c1 > c2) ? -1 : 1;
        }

    }

    /**
     * <p>compare two post with respect to their updatedAt</p>
     */
    public class PostTimeComparer implements Comparator<Post> {

        /**
         * updatedAt is a string parsed as a long on every comparison, and a non-numeric value
         * throws NumberFormatException. Newer posts sort first.
         */
        @Override
        public int compare(Post p0, Post p1) {
            long c1 = Long.parseLong(p0.updatedAt);
            long c2 = Long.parseLong(p1.updatedAt);

            if (c1 == c2) {
                return 0;
            }

            return (c1 > c2) ? -1 : 1;
        }

    }

    /**
     * <p>compare two conversation with respect to their updated time</p>
     */
    public class ConvTimeComparer implements Comparator<MConversation> {

        /**
         * Applies the same newest-first rule to the updatedTime strings.
         */
        @Override
        public int compare(MConversation p0, MConversation p1) {
            long c1 = Long.parseLong(p0.updatedTime);
            long c2 = Long.parseLong(p1.updatedTime);

            if (c1 == c2) {
                return 0;
            }

            return (c1 > c2) ? -1 : 1;
        }

    }

    /**
     * <p>compare two notifications with respect to their updateTime</p>
     */
    public class NotificationTimeComparer implements Comparator<EngageNotification> {

        /**
         * Applies the same newest-first rule to the updatedAt strings.
         */
        @Override
        public int compare(EngageNotification p0, EngageNotification p1) {
            long c1 = Long.parseLong(p0.updatedAt);
            long c2 = Long.parseLong(p1.updatedAt);

            if (c1 == c2) {
                return 0;
            }

            return (c1 > c2) ? -1 : 1;
        }

    }

    /**
     * <p>compare two colleagues with respect to their name</p>
     */
    class ColleagueNameComparer implements Comparator {

        /**
         * Compares lower-cased names with compareTo, so "abc" and "ABC" tie; names must be
         * non-null.
         */
        @Override
        public int compare(Object object0, Object object1) {

            EngageUser p0 = (EngageUser) object0;
            EngageUser p1 = (EngageUser) object1;

            String c1 = p0.name.toLowerCase();
            String c2 = p1.name.toLowerCase();

            return c1.compareTo(c2);
        }

    }

    /**
     * <p>compare two colleagues with respect to their presence, then their name</p>
     */
    class ColleaguePresenceComparer implements Comparator {

        /**
         * The order has three steps. If Engage.myUser is the user matching Engage.felixId and is
         * offline (2), plain name order is used. Equal presence values fall back to name order.
         * Otherwise 3 ranks before 4, 4 before 6, and 3, 4 and 6 before every other value.
         * Examples: 4 against 3 gives 1, 3 against 5 gives -1, and 6 against 4 gives 1.
         */
        @Override
        public int compare(Object object0, Object object1) {
            int result = -1;
            EngageUser p0 = (EngageUser) object0;
            EngageUser p1 = (EngageUser) object1;

            byte c1 = p0.presence;
            byte c2 = p1.presence;

            String name1 = p0.name;
            String name2 = p1.name;

            if (Engage.myUser != null && Engage.myUser.id.equalsIgnoreCase(Engage.felixId)) {
                if (Engage.myUser.presence == 2) {
                    result = name1.toLowerCase().compareTo(name2.toLowerCase());
                    return result;
                }
            }

            if (c1 == c2) {
                result = name1.toLowerCase().compareTo(name2.toLowerCase());
                return result;
            }

            if (c1 == 3 || c1 == 4 || c1 == 6) {
                result = -1;
                if (c1 == 4 && c2 == 3) {
                    result = 1;
                }
                if (c1 == 6 && c2 == 4) {
                    result = 1;
                }
                if (c1 == 6 && c2 == 3) {
                    result = 1;
                }
            } else {
                result = 1;
            }

            return result;
        }
    }

    /**
     * <p>compare two Model with respect to their time of last activity</p>
     */
    public class TimeComparer implements Comparator<MModel> {

        /**
         * Newest activity first, using getTimeOfLastActivity.
         */
        @Override
        public int compare(MModel p0, MModel p1) {
            long c1 = p0.getTimeOfLastActivity();
            long c2 = p1.getTimeOfLastActivity();

            if (c1 == c2) {
                return 0;
            }

            return (c1 > c2) ? -1 : 1;
        }
    }

    /**
     * <p>compare two comments with respect to their updatedAt</p>
     */
    public class CommentTimeComparer implements Comparator<Comment> {

        /**
         * Ties return 0. With commentsOrder "OTN" in any case, older comments come first: 100
         * against 200 gives -1. Any other setting puts newer comments first: 100 against 200 gives
         * 1.
         */
        @Override
        public int compare(Comment p0, Comment p1) {
            long c1 = Long.parseLong(p0.updatedAt);
            long c2 = Long.parseLong(p1.updatedAt);

            if (c1 == c2) {
                return 0;
            }

            if (Engage.commentsOrder.equalsIgnoreCase("OTN")) {
                return (c1 > c2) ? 1 : -1;
            } else {
                return (c1 <= c2) ? 1 : -1;
            }

        }

    }

    /**
     * <p>compare two ChatMessages with respect to their sentTime</p>
     */
    public class ChatMessageTimeComparer implements Comparator<MMessage> {

        /**
         * Ascending by dateTime, so chat messages run from oldest to newest.
         */
        @Override
        public int compare(MMessage p0, MMessage p1) {
            long c1 = p0.dateTime;
            long c2 = p1.dateTime;

            if (c1 == c2) {
                return 0;
            }

            return (c1 < c2) ? -1 : 1;
        }

    }

    /**
     * <p>compare two advanced docs with respect to their updatedTime</p>
     */
    public class AdvancedDocTimeComparer implements Comparator<AdvancedDocument> {

        /**
         * Newest first, using the updatedAt strings parsed as longs.
         */
        @Override
        public int compare(AdvancedDocument p0, AdvancedDocument p1) {
            long c1 = Long.parseLong(p0.updatedAt);
            long c2 = Long.parseLong(p1.updatedAt);

            if (c1 == c2) {
                return 0;
            }

            return (c1 > c2) ? -1 : 1;
        }

    }

    /**
     * <p>compare two advanced docs with respect to their name</p>
     */
    public class AdvancedDocNameComparator implements Comparator<AdvancedDocument> {

        /**
         * Case-insensitive ascending order; both names must be non-null.
         */
        @Override
        public int compare(AdvancedDocument p0, AdvancedDocument p1) {
            String name1 = p0.name;
            String name2 = p1.name;

            return name1.toLowerCase().compareTo(name2.toLowerCase());
        }

    }

    /**
     * Replaces the whatsnew entry of the message's conversation with the message
     */
    public static void setWhatsnewChatMessage(EngageMMessage _message) {
        // Replaces the entry for the message's conversation at the same index. When that
        // conversation has no entry yet nothing is added, which is why
        // addPushedMessageToConversation checks getWhatsnewChatMessages first and appends
        // otherwise.
        int index = removeWhatsNewChatFromConvID(_message.conv.id);
        if (index != -1)
            whatsnewChatMessages.add(index, _message);
    }

    /**
     * conversation ID for witch whatsnew response need to be remove
     *
     * @param conversationID
     */
    public static int removeWhatsNewChatFromConvID(String conversationID) {
        // Removes the first entry for the conversation and returns its former index, or -1 when
        // there is none.
        int retval = -1;
        int size = whatsnewChatMessages.size();
        for (int i = 0; i < size; i++) {
            EngageMMessage msg = whatsnewChatMessages.get(i);
            if (msg.conv.id.equals(conversationID)) {
                retval = i;
                whatsnewChatMessages.remove(i);
                break;
            }
        }

        return retval;
    }

    /**
     * Add new notification if not already exist.
     *
     * @param notification
     */
    public void addEngageNotification(EngageNotification notification) {
        // Appends only when no equal notification is present, using EngageNotification.equals.
        if (!notificationsList.contains(notification)) {
            notificationsList.add(notification);
        }
    }

    public void addEngageNotification(EngageNotification notification, ArrayList<EngageNotification> dirMsgnotificationsList) {
        // Uses the same duplicate rule, but inserts at index 0 of the given list, so the newest
        // sits first.
        if (!dirMsgnotificationsList.contains(notification)) {
            dirMsgnotificationsList.add(0, notification);
        }
    }

    /**
     * Merges the notification into the master table and adds it to the full list
     * unless it was deleted or is already there.
     *
     * @param notification
     */
    public static void addNotification(EngageNotification notification) {
        // A known id is merged into the stored notification, and a new id is stored as given. The
        // argument itself, not the stored object, is then appended to allNotificationsList, unless
        // its id is in deletedSpecialNotificationsList or an equal object is already listed.
        if (masterNotification != null && !masterNotification.isEmpty()
                && masterNotification.containsKey(notification.id)) {
            masterNotification.get(notification.id).merge(notification);
        } else {
            masterNotification.put(notification.id, notification);
        }
        if ((deletedSpecialNotificationsList == null || deletedSpecialNotificationsList.size() <= 0
                || !deletedSpecialNotificationsList.contains(notification.id))
                && !allNotificationsList.contains(notification)) {
            allNotificationsList.add(notification);
        }
    }

    public static void addNotificationIDToCache(String tag, int notificationId) {
        // Ids under one tag accumulate in call order, and the same id can be stored twice.
        if (collectionOfNotificationTags.get(tag) != null) {
            collectionOfNotificationTags.get(tag).add(Integer.valueOf(notificationId));
        } else {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(Integer.valueOf(notificationId));
            collectionOfNotificationTags.put(tag, ids);
        }
    }

    /**
     * Cancels the notification with this tag and all notifications cached under it.
     */
    public static void removeNotificationFromCache(NotificationManager manager, String tag) {
        // The tag must be numeric: it is parsed and cancelled as a notification id before each
        // cached id. Example: tag "42" with cached [7, 8] cancels 42, 7 and 8. The tag then maps
        // to an empty list instead of being removed.
        if (tag != null && !tag.isEmpty()) {
            ArrayList<Integer> ids = collectionOfNotificationTags.get(tag);
            manager.cancel(Integer.parseInt(tag));
            if (ids != null && !ids.isEmpty()) {
                for (Integer id : ids) {
                    manager.cancel(id.intValue());
                }
            }
            collectionOfNotificationTags.put(tag, new ArrayList<>());
        }
    }

    /**
     * empty notifications
     */
    public void emptyEngageNotifications() {
        notificationsList.clear();
    }

    /**
     * remove a reminder from the list if exist.
     *
     * @param reminder
     */
    public void removeReminderNotification(Reminder reminder) {
        // Removes the first reminder whose reminder_id equals the argument's.
        int size = reminderArrayList.size();
        Reminder tempReminder = null;
        for (int i = 0; i < size; i++) {
            tempReminder = reminderArrayList.get(i);
            if (tempReminder.reminder_id.equals(reminder.reminder_id)) {
                reminderArrayList.remove(i);
                break;
            }
        }

    }

    /**
     * remove a notification from list if exist.
     *
     * @param notification
     */
    public void removeEngageNotification(EngageNotification notification) {
        // Uses equals and removes only the first match.
        int size = notificationsList.size();
        for (int i = 0; i < size; i++) {
            if (notificationsList.get(i).equals(notification)) {
                notificationsList.remove(i);
                break;
            }
        }
    }

    /**
     * remove a notification from list if exist.
     *
     * @param feedID
     */
    public void removeEngageNotificationbyFeedId(String feedID) {
        // Matches on feedID; entries before the match need a non-null feedID.
        int size = notificationsList.size();
        for (int i = 0; i < size; i++) {
            if (notificationsList.get(i).feedID.equals(feedID)) {
                notificationsList.remove(i);
                break;
            }
        }
    }

    /**
     * remove a special notification and remember it as deleted in the preferences.
     *
     * @param notification
     * @param context
     */
    public void removeEngageSpecialNotification(EngageNotification notification, Context context) {
        // Copies the stored string set into a new HashSet before adding to it, because the set
        // returned by getStringSet must not be modified in place. The id also goes into
        // deletedSpecialNotificationsList, which addNotification consults, and the notification
        // leaves specialNotificationsList and allNotificationsList. The set is written back and
        // committed even when nothing matched.
        int size = specialNotificationsList.size();
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(context);
        SharedPreferences.Editor editor = preferences.edit();
        HashSet<String> deletedIds = new HashSet<>(preferences.getStringSet("deletedSpecialNotificationsList",
                new HashSet<>()));
        for (int i = 0; i < size; i++) {
            EngageNotification special = specialNotificationsList.get(i);
            if (special.equals(notification)) {
                if (!deletedIds.contains(special.id)) {
                    deletedIds.add(special.id);
                }
                deletedSpecialNotificationsList.add(special.id);
                specialNotificationsList.remove(i);
                allNotificationsList.remove(special);
                break;
            }
        }
        editor.putStringSet("deletedSpecialNotificationsList", deletedIds);
        editor.commit();
    }

    /**
     * Add direct msg notification if not already exist.
     *
     * @param notification
     */
    public void addEngageDirectMsgNotification(EngageNotification notification) {
        // Appends only when no equal notification is present.
        if (!dirMsgNotificationsList.contains(notification)) {
            dirMsgNotificationsList.add(notification);
        }
    }

    /**
     * Add direct msg notification at the top if not already exist.
     *
     * @param notification
     */
    public void addEngageDirectMsgNotification(EngageNotification notification, int position) {
        // Inserts at index 0 when no equal notification is present.
        if (!dirMsgNotificationsList.contains(notification)) {
            dirMsgNotificationsList.add(0, notification);
        }
    }

    /**
     * empty diretct msg notifications
     */
    public void emptyEngageDirectMsgNotifications() {
        dirMsgNotificationsList.clear();
    }

    /**
     * remove a direct msg notification from list if exist.
     *
     * @param notification
     */
    public void removeEngageDirectMsgNotification(EngageNotification notification) {
        // Matches by feedID rather than by equals, so the first entry for the same feed is
        // removed.
        int size = dirMsgNotificationsList.size();
        for (int i = 0; i < size; i++) {
            if (dirMsgNotificationsList.get(i).feedID.equals(notification.feedID)) {
                dirMsgNotificationsList.remove(i);
                break;
            }
        }
    }

    /**
     * remove a direct msg notification from list if exist.
     *
     * @param feedID
     */
    public void removeEngageDirectMsgNotificationbyFeedId(String feedID) {
        int size = dirMsgNotificationsList.size();
        for (int i = 0; i < size; i++) {
            if (dirMsgNotificationsList.get(i).feedID.equals(feedID)) {
                dirMsgNotificationsList.remove(i);
                break;
            }
        }
    }

    public static EngageMMessage getWhatsnewChatMessages(String _convID) {
        // Returns the first entry whose conversation id equals _convID, or null.
        EngageMMessage msg = null;
        int size = whatsnewChatMessages.size();
        for (int i = 0; i < size; i++) {
            if (whatsnewChatMessages.get(i).conv.id.equals(_convID)) {
                msg = whatsnewChatMessages.get(i);
                break;
            }
        }
        return msg;
    }

    public static EngageMMessage getMessage(String msgID) {
        // Scans every message of every conversation, using getSize for the count and convers for
        // the items, each cast to EngageMMessage. Ids are compared ignoring case. The cost grows
        // with the total number of cached messages.
        EngageMMessage engMsg = null;
        Cache.getInstance();
        int totalConv = chatList.size();
        for (int i = 0; i < totalConv; i++) {
            Cache.getInstance();
            MConversation mcon = chatList.get(i);
            int totalMsg = mcon.getSize();

            for (int j = 0; j < totalMsg; j++) {
                engMsg = (EngageMMessage) mcon.convers.get(j);

                if (engMsg.id.equalsIgnoreCase(msgID)) {
                    return engMsg;
                }
            }

        }
        return null;
    }

    /**
     * <p>sets message to conversation</p>
     *
     * @param pushedMessage
     * @param context
     */
    public EngageMMessage addPushedMessageToConversation(HashMap pushedMessage,
                                                         Context context) {

        // Turns a pushed chat payload into an EngageMMessage. Payloads with a msgSubType are
        // handled by subtype; plain ones become type 0 messages from the "from" sender. A repeated
        // msgID is merged into the stored message, which is returned. A new message is added to
        // its resolved or newly created conversation, the conversation is marked in gotIMPushed
        // when closed, and whatsnewChatMessages is updated. Null is returned for the control
        // subtypes and for unhandled subtypes.
        String conversationID = (String) pushedMessage.get("to");
        String senderID = (String) pushedMessage.get("from");
        String senderName;
        EngageMMessage newMessage = null;
        String message_sub_type = "";
        String platformStatus = "-1";

        if (pushedMessage.containsKey("msgSubType")) {
            message_sub_type = (String) pushedMessage.get("msgSubType");

            // For these two subtypes the sender comes from userId and userName and the message
            // type byte is 1. The platform value stays -1.
            if (message_sub_type.equalsIgnoreCase("UFO") || message_sub_type.equalsIgnoreCase("COF")) {
                senderID = (String) pushedMessage.get("userId");
                senderName = (String) pushedMessage.get("userName");
                newMessage = new EngageMMessage(senderID, (String) pushedMessage.get("msgID"), ((String) pushedMessage.get("body")).getBytes(), (byte) 1, Byte.parseByte(platformStatus), System.currentTimeMillis(), senderName);
                // UFO messages carry a file. The type becomes 16, and an MFile is looked up in
                // DocsCache.masterDocsList by attachmentId, or built from the payload and
                // registered there, so later pushes of the same file reuse it.
                if (message_sub_type.equalsIgnoreCase("UFO")) {
                    newMessage.type = 16;
                    String link = (String) pushedMessage.get("mlink");
                    newMessage.mLink = link;

                    String attachmentId = (String) pushedMessage.get("attachmentId");
                    String preview_medium = (String) pushedMessage.get("preview_medium");
                    String size = (String) pushedMessage.get("size");
                    String content_type = (String) pushedMessage.get("contentType");
                    String download_url = (String) pushedMessage.get("download_url");
                    String attachmentName = (String) pushedMessage.get("attachmentName");

                    MFile mfile = (MFile) DocsCache.masterDocsList.get(attachmentId);
                    if (mfile == null) {
                        mfile = new MFile(attachmentId, CommonHelpers.concatStrings("", attachmentName),
                                "", download_url,
                                preview_medium,
                                CommonHelpers.newBuilderFromString("").append(newMessage.dateTime).toString(),
                                size,
                                "", CommonHelpers.newBuilderFromString("").append(newMessage.sender).toString(),
                                "",
                                "",
                                content_type,
                                newMessage.fromUserName,
                                "", "", "", "", "N", "N", "N", "", "");

                        // The mobile video URL is kept only when it is non-empty and not the
                        // literal "null".
                        if (pushedMessage.containsKey("videoURLMobile")) {
                            String mobileVideoURL = CommonHelpers.appendMapValue(pushedMessage, "videoURLMobile", CommonHelpers.newBuilderFromString(""));
                            if (mobileVideoURL.length() != 0) {
                                if (!mobileVideoURL.equalsIgnoreCase("null"))
                                    mfile.videoMobileURL = mobileVideoURL;
                            }
                        }

                        DocsCache.masterDocsList.put(mfile.id, mfile);
                    }

                    newMessage.mfile = mfile;

                    newMessage.data = mfile.name.getBytes();

                    // Content types starting with image or video get bubble type 1 and all others
                    // 2. The message data is the file name's bytes.
                    if (newMessage.mfile.contentType.startsWith("image") || newMessage.mfile.contentType.startsWith("video")) {
                        newMessage.bubbleUIFileType = 1;
                    } else {
                        newMessage.bubbleUIFileType = 2;
                    }

                }

            } else if (message_sub_type.equalsIgnoreCase("USC") ||
                    message_sub_type.equalsIgnoreCase("UUP") ||
                    (((String) pushedMessage.get("type")).equalsIgnoreCase("huddle")) || message_sub_type.equalsIgnoreCase("VEG")) {
                // These subtypes, and payloads of type huddle, produce no message. USC also calls
                // logoutOnDeviceDisabled on the activity held by BaseActivity.baseIntsance when
                // there is one, and any exception from that call is printed.
                if (message_sub_type.equalsIgnoreCase("USC")) {
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        try {
                            BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

        } else {
            if (pushedMessage.get("platform") != null) {
                // platform defaults to "-1". Byte.parseByte throws when the value is not a number
                // in the range -128 to 127.
                platformStatus = (String) pushedMessage.get("platform");
            }

            newMessage = new EngageMMessage(senderID, (String) pushedMessage.get("msgID"), ((String) pushedMessage.get("body")).getBytes(), (byte) 0, Byte.parseByte(platformStatus), System.currentTimeMillis(), (String) pushedMessage.get("userName"));
        }
        MConversation conv = getConversation(conversationID);
        // Null here means an unhandled subtype; no cached state has been changed at this point.
        if (newMessage == null) {
            return newMessage;
        }

        // For a duplicate push, the stored message absorbs the new fields and keeps its place in
        // its conversation; only the whatsnew entry is refreshed.
        if (pushMsgIdTable.containsKey(newMessage.id)) {
            EngageMMessage msg = pushMsgIdTable.get(newMessage.id);
            msg.merge(newMessage);

            if (getWhatsnewChatMessages(msg.conv.id) != null) {
                setWhatsnewChatMessage(msg);
            } else {
                whatsnewChatMessages.add(msg);
            }
            return msg;
        }

        // The id is recorded before the conversation is resolved, so it counts as seen even when
        // no conversation can be found below.
        pushMsgIdTable.put(newMessage.id, newMessage);

        Log.d("Cache", "addPushedMessageToConversation :: conv :: " + conv);
        // An unknown conversation id is resolved in this order. A team with that id becomes the
        // conversation. A groupchat payload creates an "Unknown" group and requests team details.
        // Otherwise a colleague whose conversationId matches gets a two-member chat. Failing that,
        // a minimal user is built from the payload, put in the colleague master map, its details
        // are requested, and a chat is opened with it.
        if (conv == null) {
            MATeamsCache mCache = MATeamsCache.getInstance();
            Project project = mCache.getProject(conversationID);
            Log.d("Cache", "addPushedMessageToConversation :: project :: " + project);
            if (project != null) {
                addChat(project);
                conv = project;
            } else {
                String type = (String) pushedMessage.get("type");
                Log.d("Cache", "addPushedMessageToConversation :: type :: " + type);
                if (type.equalsIgnoreCase("groupchat")) {
                    conv = new MConversation(conversationID, "Unknown", 0);
                    conv.isGroup = true;
                    addChat(conv);
                    Utility.sendTeamDetailsRequest(conv, context);
                } else {
                    MModel colleague = Cache.getUserFromConvID(conversationID);
                    Log.d("Cache", "addPushedMessageToConversation :: user :: " + colleague);
                    if (colleague != null) {
                        Log.d("Cache", "addPushedMessageToConversation :: ----1 ");
                        String[] membersID = {Engage.felixId, colleague.id};
                        conv = addChat(conversationID, membersID);
                        Log.d("Cache", "addPushedMessageToConversation :: from me conv :: " + conv);
                    } else {
                        Log.d("Cache", "addPushedMessageToConversation :: ----2 ");
                        String name = (String) pushedMessage.get("userName");
                        name = name.trim();
                        EngageUser user = new EngageUser(senderID, name);
                        user.conversationId = conversationID;
                        user.presence = 1;
                        user.presenceStr = "";

                        MAColleaguesCache maCache = MAColleaguesCache.getInstance();
                        maCache.master.put(user.id, user);
                        Utility.sendColleagueDetailsRequest(user);


                        String[] membersID = {Engage.felixId, user.id};
                        Cache.getInstance().addChat(conversationID, membersID);
                        conv = getConversation(conversationID);
                        Log.d("Cache", "addPushedMessageToConversation :: from other colleague conv :: " + conv);
                    }

                }
            }
        }

        // conv can still be null here when addChat returned null. In that case the message is
        // recorded only in pushMsgIdTable and is still returned.
        if (conv != null) {
            conv.addMessage(newMessage);


            // A closed conversation is marked unread once; an open one is not marked.
            if (!conv.isOpen) {

                if (!isMsgPushedUnread(conv.id)) {
                    addConvToPushNotif(conv.id);
                }
            }

            // Keeps one whatsnew entry per conversation: an existing entry is replaced in place,
            // otherwise the message is appended.
            if (getWhatsnewChatMessages(newMessage.conv.id) != null) {
                setWhatsnewChatMessage(newMessage);
            } else {
                whatsnewChatMessages.add(newMessage);
            }
        }
        return newMessage;
    }

    /**
     * @param convId
     */
    public static void addConvToPushNotif(String convId) {
        // No duplicate check is made here; addPushedMessageToConversation tests isMsgPushedUnread
        // first.
        gotIMPushed.add(convId);
    }

    /**
     * @param convId
     */
    public static void removeConvFromPushNotif(String convId) {
        // Removes entries equal to convId.
        for (int i = 0; i < gotIMPushed.size(); i++) {
            if (gotIMPushed.get(i).equals(convId)) {
                gotIMPushed.remove(i);
            }

        }
    }

    /**
     * @param convId
     * @return
     */
    public static boolean isMsgPushedUnread(String convId) {
        // Returns true as soon as one entry equals convId.
        int size = gotIMPushed.size();

        for (int i = 0; i < size; i++) {
            if (gotIMPushed.get(i).equals(convId)) return true;
        }

        return false;
    }// method

    /**
     * @return 1 for an unread direct message of sub category "H", 2 for any other unread one, else 0
     */
    public static int isDirectFeedPushedUnread() {
        // The first unseen feed decides. Sub category "H" gives 1 and any other gives 2. A list
        // with no unseen feed gives 0. Example: [seen, unseen "X", unseen "H"] returns 2.
        for (int i = 0; i < FeedsCache.directMessagesList.size(); i++) {
            Feed f = FeedsCache.directMessagesList.get(i);
            if (f.isUnseen && f.subCategory != null && f.subCategory.equals("H")) {
                return 1;
            }
            if (f.isUnseen) {
                return 2;
            }
        }
        return 0;
    }

    public static boolean isFeedPushedUnread() {
        // True when any feed in FeedsCache.myFeedsList is unseen.
        for (int i = 0; i < FeedsCache.myFeedsList.size(); i++) {
            if (FeedsCache.myFeedsList.get(i).isUnseen) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWallFeedPushedUnread() {
        // True when any feed in FeedsCache.myWallFeedsList is unseen.
        for (int i = 0; i < FeedsCache.myWallFeedsList.size(); i++) {
            if (FeedsCache.myWallFeedsList.get(i).isUnseen) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return
     */
    public static IUIHandlerListener getHandlerListener() {
        return handlerListener;
    }


    /**
     * <p>fills my user from the profile response</p>
     *
     * @param response
     */
    public static void addProfileInfo(HashMap response) {
        // Fills Engage.myUser from a profile map. The user is Engage.myUser when set, else the
        // cached colleague with the FD id, else a new EngageUser. Phones, faxes and addresses are
        // appended to the user's existing lists, so a second call adds them again. Presence
        // defaults to 1 when ZV is missing or blank and must otherwise be numeric. The method ends
        // by seeding presenceList through initPresenceList.
        Log.d("", "Adding profile info.............");
        String userName = "";
        if (response.get("ME") != null) {
            userName = (String) response.get("ME");
            userName = userName.trim();
        }
        String userID = (String) response.get("FD");
        String userImage = (String) response.get("UU");

        String followingMe = (String) response.get("FW");
        String iAmFollowing = (String) response.get("IC");
        String aka = (String) response.get("NM");
        String followerCount = (String) response.get("FH");
        String followingCount = (String) response.get("FK");
        // Counts default to "0" and are stored with their labels: an FH value of "12" becomes "12
        // Followers, ".
        if (followerCount == null)
            followerCount = "0";
        if (followingCount == null)
            followingCount = "0";

        String expertise = (String) response.get("EP");
        String title = (String) response.get("JT");
        ArrayList phoneList = (ArrayList) response.get("PHONE_LIST");
        ArrayList faxList = (ArrayList) response.get("FAX_LIST");
        ArrayList addressList = (ArrayList) response.get("ADDRESS_LIST");
        String contactId = (String) response.get("ND");
        String emailID = (String) response.get("EI");
        String aboutMe = (String) response.get("BM");
        String presenceStr = (String) response.get("ZT");
        String zv = (String) (response.get("ZV"));

        int presence = 1;

        if (zv != null && zv.trim().length() > 0) {
            presence = Integer.parseInt(zv);
        }

        if (Engage.myUser == null) {
            MAColleaguesCache maCache = MAColleaguesCache.getInstance();
            Engage.myUser = maCache.getColleague(userID);
        }

        if (Engage.myUser == null) {
            Engage.myUser = new EngageUser(userID, userName);
        }

        if (phoneList != null) {
            for (int k = 0; k < phoneList.size(); k++) {
                String num = (String) ((HashMap) phoneList.get(k)).get("FN");
                String type = (String) ((HashMap) phoneList.get(k)).get("YE");
                Phone phone = new Phone(num, type);
                Engage.myUser.phone.add(phone);
                Log.d("", "phoneCache " + phone);
            }
        }

        if (faxList != null) {
            for (int k = 0; k < faxList.size(); k++) {
                String num = (String) ((HashMap) faxList.get(k)).get("XN");
                String type = (String) ((HashMap) faxList.get(k)).get("YX");
                Fax fax = new Fax(num, type);
                Engage.myUser.fax.add(fax);
            }
        }

        if (addressList != null) {
            for (int k = 0; k < addressList.size(); k++) {
                String addressValue = (String) ((HashMap) addressList.get(k)).get("OS");
                addressValue = Utility.decodeUnicode(addressValue);
                String type = (String) ((HashMap) addressList.get(k)).get("DP");
                Address address = new Address(addressValue, type);
                Engage.myUser.address.add(address);
                Log.d("", "addressCache " + addressValue);
            }
        }

        // The HD conversion runs only for a non-null image URL; a null URL stays null.
        if (userImage != null)
            Engage.myUser.imageUrl = Utility.convertToHDImage(userImage);
        else
            Engage.myUser.imageUrl = userImage;

        // platform is always set to the same fixed text.
        Engage.myUser.platform = "Active from Android";
        Engage.myUser.aka = aka;
        Engage.myUser.followerCount = CommonHelpers.concatStrings(followerCount, " Followers, ");
        Engage.myUser.followingCount = CommonHelpers.concatStrings(followingCount, " Following ");
        Engage.myUser.setPresenceString(presenceStr);
        Engage.myUser.setPresence((byte) presence);
        Engage.myUser.conversationId = (String) response.get("OI");

        Engage.myUser.IAmFollowing = iAmFollowing;
        Engage.myUser.contactId = contactId;
        Engage.myUser.emailId = emailID;
        Engage.myUser.aboutMe = aboutMe;
        Engage.myUser.followingMe = followingMe;
        Engage.myUser.title = title;
        Engage.myUser.expertise = expertise;
        Engage.myUser.isDetailsAvailable = true;

        // UT "S", in any case, sets Engage.isAdmin to true; no branch here sets it back to false.
        if (response.containsKey("UT")) {
            Engage.myUser.userType = (String) response.get("UT");
            if (Engage.myUser.userType.equalsIgnoreCase("S")) {
                Engage.isAdmin = true;
            }
        }

        // The mention name is "@" plus UM, set only for a non-blank value; otherwise the earlier
        // mention name stays.
        if (response.containsKey("UM")) {
            String user_mention_name = (String) response.get("UM");
            if (user_mention_name != null && user_mention_name.trim().length() != 0) {
                Engage.myUser.userMentionName = CommonHelpers.concatStrings("@", user_mention_name);
            }
        }

        Log.d("", CommonHelpers.newBuilderFromString("my user ").append(Engage.myUser).toString());
        initPresenceList(presence);
    }

    public void init() {

    }

    public static String getPreviousConversationID() {
        return prevConvIDForMessageSettings;
    }

    public static void addIMFollowingColleagues(ArrayList iMFollowingColleagues) {
        // Does nothing when MAColleaguesCache.colleaguesList already holds colleagues. Otherwise
        // each element, cast to EngageUser, is added through addColleague.
        MAColleaguesCache.getInstance();
        if (MAColleaguesCache.colleaguesList != null && MAColleaguesCache.colleaguesList.size() != 0) {
            return; // colleagues already in cache
        }
        for (int i = 0; i < iMFollowingColleagues.size(); i++) {
            MAColleaguesCache maCache = MAColleaguesCache.getInstance();
            maCache.addColleague((EngageUser) iMFollowingColleagues
                    .get(i));
        }

    }

    public static void removeMediaGallaryItem(@NotNull MediaGalleryItem item) {
        // Removes the map entry keyed by the item's id and drops the item from RecentCache's
        // recently accessed media.
        mediaGalleryMasterList.remove(item);
        mediaGalleryMasterList.remove(item.id);
        RecentCache.INSTANCE.getRecentlyAccessedMedia().remove(item);
    }

    /**
     * <p>marks the failed request types and notifies the listeners</p>
     *
     * @param requestType
     */
    public static void setResponseFailureFlags(int requestType) {
        // Request type 14 marks colleagues failed (3) and sets colleaguesCached. Types 31 and 55
        // mark docs failed and notify docsListener. Type 24 marks both docs and projects failed
        // and notifies both listeners with 3. Other types change nothing, and listeners are
        // notified only when registered.
        if (requestType == 14) {
            colleaguesRequestResponse = 3;
            colleaguesCached = true;
        } else if (requestType == 31 || requestType == 55) {
            docsRequestResponse = 3;
            if (docsListener != null) {
                docsListener.gotDocsList(3);
            }
        } else if (requestType == 24) {
            docsRequestResponse = 3;
            if (docsListener != null) {
                docsListener.gotDocsList(3);
            }
            projectsRequestResponse = 3;
            if (projectListener != null) {
                projectListener.gotProjectList(3);
            }
        }
    }

    /**
     * <p>builds the list of actions shown for the project and its landing page</p>
     *
     * @param context
     * @param project
     */
    public void buildProjectActionList(Context context, Project project) {
        // Builds projectActionsList from Constants.PROJECT_DEFAULT_MODULE_LIST, filtered by
        // project and AppManager flags. It then orders the kept actions into the shared
        // tempprojectActionsList by the project's module preference names and sets
        // project.landingPageIndex within that ordered list. Both lists are static and rebuilt on
        // every call, so they describe the last project passed in.
        projectActionsList = new Vector<>();
        for (int action : Constants.PROJECT_DEFAULT_MODULE_LIST) {
            // An action is kept only when every rule for it passes. Files need the project file
            // flag and the AppManager docs flag. Tasks are dropped for teamType 2 and 3 and need
            // isTaskEnabled for teamType 1. Archived projects lose invite and remove member.
            // Members need isMemberEnabled and, for guests, canGuestViewMembers. The summary
            // action skips the final group of rules, which covers ideas, chat, calendar, media
            // gallery, trackers and learns.
            if ((action != Constants.PROJECT_ACTIONS_GET_FILES || project.isFileEnabled && AppManager.isMangoDocs)
                    && (action != Constants.PROJECT_ACTIONS_GET_TASKS || project.teamType != 2)
                    && (action != Constants.PROJECT_ACTIONS_GET_TASKS || project.teamType != 1 || project.isTaskEnabled)
                    && (!project.isArchived
                    || action != Constants.PROJECT_ACTIONS_INVITE_MEMBER && action != Constants.PROJECT_ACTIONS_REMOVE_MEMBER)
                    && (action != Constants.PROJECT_ACTIONS_GET_TASKS || project.teamType != 3)
                    && (action != Constants.PROJECT_ACTIONS_GET_PAGES || project.isPageEnabled)
                    && (action != Constants.PROJECT_ACTIONS_GET_WIKIS || project.isWikiEnabled)
                    && (action != Constants.PROJECT_ACTIONS_GET_POSTS || AppManager.isPostEnable && project.isPostEnabled)
                    && (action != Constants.PROJECT_ACTIONS_MEMBERS
                    || project.isMemberEnabled && (!Engage.isGuestUser || project.canGuestViewMembers))
                    && (action != Constants.PROJECT_ACTIONS_WALL && action != Constants.PROJECT_ACTIONS_WRITE_ON_WALL
                    || project.isWallEnabled)
                    && (action == Constants.PROJECT_ACTIONS_SUMMARY
                    || (action != Constants.PROJECT_ACTIONS_GET_IDEAS || project.isIdeaEnabled || AppManager.isMangoIdeas)
                    && (action != Constants.PROJECT_ACTIONS_CHAT || AppManager.isMangoChat && project.isChatEnabled)
                    && (action != Constants.PROJECT_ACTIONS_CALENDAR || AppManager.isMangoCalendar && project.isCalendarEnabled)
                    && (action != Constants.PROJECT_ACTIONS_MEDIA_GALLERY || AppManager.isMangoMediaGallery)
                    && (action != Constants.PROJECT_ACTIONS_TRACKERS || AppManager.isMangoTrackers)
                    && (action != Constants.PROJECT_ACTIONS_LEARNS || Utility.isServerVersion14_3(context)
                    || AppManager.isMangoLearns || project.isLearnEnabled || Constants.isLMSEnable))) {
                projectActionsList.add(Integer.valueOf(action));
            }
        }

        // Empty preferences are seeded with the localized name of every default action, so the
        // ordering then follows PROJECT_DEFAULT_MODULE_LIST.
        if (project.modulePrefs.size() == 0) {
            for (int action : Constants.PROJECT_DEFAULT_MODULE_LIST) {
                project.modulePrefs.add(Utility.getStringByLocal(context, action));
            }
        }

        // order the available actions by the module preferences
        if (project.modulePrefs != null && project.modulePrefs.size() > 0) {
            // Matching uses localized names: each preference moves the first action with that name
            // from projectActionsList to tempprojectActionsList. Example: preferences [W, M] with
            // kept actions [S, M, W] give [W, M]. S stays in projectActionsList and never reaches
            // the ordered list.
            tempprojectActionsList.clear();
            for (int i = 0; i < project.modulePrefs.size(); i++) {
                for (int j = 0; j < projectActionsList.size(); j++) {
                    String actionName = Utility.getStringByLocal(context, projectActionsList.get(j).intValue());
                    if (project.modulePrefs.get(i).equals(actionName)) {
                        tempprojectActionsList.add(projectActionsList.get(j));
                        projectActionsList.remove(j);
                        break;
                    }
                }
            }
        }

        // A landingPage equal to the pages or wall constant selects that action's localized name;
        // any other value leaves the name empty.
        String landingPageName = "";
        if (project.landingPage != null) {
            if (project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_PAGES)) {
                landingPageName = Utility.getStringByLocal(context, Constants.PROJECT_ACTIONS_GET_PAGES);
            } else if (project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_WALL)) {
                landingPageName = Utility.getStringByLocal(context, Constants.PROJECT_ACTIONS_WALL);
            }
        }

        if (landingPageName != null && !landingPageName.isEmpty()) {
            for (int i = 0; i < tempprojectActionsList.size(); i++) {
                if (Utility.getStringByLocal(context, tempprojectActionsList.get(i).intValue()).equals(landingPageName)) {
                    project.landingPageIndex = i;
                    break;
                }
            }
            // When no action matches, the previous landingPageIndex is kept unless it is -1, which
            // becomes 0. An empty landing name always gives 0.
            if (project.landingPageIndex == -1) {
                project.landingPageIndex = 0;
            }
        } else {
            project.landingPageIndex = 0;
        }

        // For teamType 4 the ordered list ends empty, whatever was kept above.
        if (project.teamType == 4) {
            tempprojectActionsList.clear();
        }
        // Called last, after every getStringByLocal lookup in this method.
        Utility.setApplicationLocale(context);
    }
}
