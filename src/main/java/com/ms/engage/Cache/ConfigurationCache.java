/*
 * Holds app-wide display names (singular, plural and label forms of each content type) and feature
 * switches as mutable static fields that start at built-in defaults. restoreConfigurationSetting
 * loads them from the SharedPreferences held by ConfigurationPreferencesManager, using the same
 * defaults for absent keys, and derives most Label fields from a singular or plural value just
 * read. storeInConfigurationCache writes a subset back under the keys restore reads, so a value
 * survives a restart only if both methods use the same key string.
 * storeMediaGallerySettingsConfigurationCache writes only the media settings, and clear resets
 * selected session flags and texts in memory without touching stored preferences. Every member is
 * static, so all callers share one copy of this state with no synchronisation.
 */
package com.ms.engage.Cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.engage.storage.ConfigurationPreferencesManager;

/**
 * Never instantiated by the code shown; every member is static and reached through the class name.
 */
public class ConfigurationCache {
	/**
	 * After a restore, InboxLabel is copied from the singular name, not kept separately.
	 */
	public static String InboxSingularName = "News Feed";
	public static String InboxPluralName = "News Feeds";
	public static String InboxLabel = "News Feed";
	/**
	 * After a restore, MessageLabel and MessagePluralName both come from the stored
	 * "MessagePluralName" key, so they always match.
	 */
	public static String MessageLabel = "Messages";
	public static String MessageSingularName = "Message";
	public static String MessagePluralName = "Messages";
	public static String MessageActionName = "Message";
	public static String CompanySingularName = "Company";
	public static String CompanyPluralName = "Companies";
	public static String CompanyNewsLabelName = "Company News";
	public static String CompanyInfoLabelName = "Company";
	/**
	 * After a restore, ProjectLabel and GroupLabel take the singular name, while DepartmentLabel
	 * and ColleagueLabel take the plural, so a stored Project singular "Initiative" makes
	 * ProjectLabel "Initiative".
	 */
	public static String ProjectSingularName = "Project";
	public static String ProjectPluralName = "Projects";
	public static String ProjectLabel = "Projects";
	public static String GroupSingularName = "Group";
	public static String GroupPluralName = "Groups";
	public static String GroupLabel = "Groups";
	public static String DepartmentSingularName = "Department";
	public static String DepartmentPluralName = "Departments";
	public static String DepartmentLabel = "Departments";
	public static String ColleagueSingularName = "Person";
	public static String ColleaguePluralName = "People";
	public static String ColleagueLabel = "People";
	/**
	 * These label defaults are singular, but restore sets each label to the plural; with no stored
	 * keys, WorkSchedulesLabel goes from "Schedule" to "Schedules" after the first restore.
	 */
	public static String WorkSchedulesSingularName = "Schedules";
	public static String WorkSchedulesPluralName = "Schedules";
	public static String WorkSchedulesLabel = "Schedule";
	public static String CalendarSingularName = "Calendars";
	public static String CalendarPluralName = "Calendars";
	public static String CalendarLabel = "Calendar";
	public static String ToDoSingularName = "To-Do";
	public static String ToDoPluralName = "Chats";
	public static String ToDoLabel = "To-Dos";
	public static String ChatSingularName = "Chat";
	public static String ChatPluralName = "Chats";
	public static String ChatLabel = "Chats";
	public static String DashboardLabel = "Dashboard";

	/**
	 * Greetings, HashTag, Question and Post names are not read, written or reset by any method
	 * here; they hold these values unless assigned elsewhere.
	 */
	public static String GreetingsLabel = "Greetings";
	public static String GreetingsSingularName = "Greeting";
	public static String GreetingsPluralName = "Greetings";

	public static String HashTagLabel = "HashTag";
	public static String HashTagSingularName = "HashTag";
	public static String HashTagPluralName = "HashTag";

	public static String QuestionLabel = "Questions";
	public static String QuestionSingularName = "Question";
	public static String QuestionPluralName = "Questions";

	public static String PostLable = "Posts";
	public static String PostSingularName = "Post";
	public static String PostPluralName = "Posts";

	/**
	 * After a restore, LibraryLabel and TrackersLabel follow the plural name and LearnsLabel
	 * follows the singular.
	 */
	public static String LibraryPluralName = "Libraries";
	public static String LibrarySingularName = "Library";
	public static String LibraryLabel = "Libraries";

	public static String LearnsPluralName = "Learns";
	public static String LearnsSingularName = "Learn";
	public static String LearnsLabel = "Learn";

	public static String TrackersPluralName = "Trackers";
	public static String TrackersSingularName = "Tracker";
	public static String TrackersLabel = "Trackers";

	/**
	 * The stored keys are spelled "WikisSingularName" and "WikisPluralName", not after these field
	 * names.
	 */
	public static String WikiSingularName = "Wiki";
	public static String WikiPluralName = "Wikis";
	public static String WikisLabel = "Wikis";

	/**
	 * IdeaLabel starts as "Idea" but restore sets it to the plural, "Ideas" by default.
	 */
	public static String IdeaSingularName = "Idea";
	public static String IdeaPluralName = "Ideas";
	public static String IdeaLabel = "Idea";

	/**
	 * Quiz and Survey have no label field; only their two names are persisted and restored.
	 */
	public static String QuizPluralName = "Quizzes";
	public static String QuizSingularName = "Quiz";


	public static String SurveyPluralName = "Surveys";
	public static String SurveySingularName = "Survey";

	/**
	 * Restore sets RecognitionLabel to the singular name.
	 */
	public static String RecognitionSingularName = "Recognition";
	public static String RecognitionPluralName = "Recognitions";
	public static String RecognitionLabel = "Recognition";

	/**
	 * FilesLabel follows the plural after a restore, and store writes the "FilePluralName" key
	 * from FilesLabel.
	 */
	public static String FilesLabel = "Files";
	public static String FileSingularName = "File";
	public static String FilePluralName = "Files";

	/**
	 * A boxed Boolean, unlike its neighbours: store unboxes it with booleanValue(), which throws
	 * NullPointerException if it is ever null; clear and restore both set a non-null false.
	 */
	public static Boolean canHideFeed = false;
	public static boolean coreValuesEnabled = false;
	public static boolean activitiesOnlyFilterEnabled = true;

	/**
	 * Award and reward flags are persisted, restored with false as fallback, and reset by clear.
	 */
	public static boolean allowColleagueAwards = false;
	public static boolean allowTeamAwards = false;
	public static boolean notifyFollowersInAwards = false;
	public static boolean enableRewardPoints = false;

	/**
	 * Empty until set; restore falls back to "" and clear resets to "".
	 */
	public static String rewardRedeemUrl = "";
	public static String NotesSingularName = "Note";
	public static String NotesPluralName = "Notes";
	public static String NotesLabel = "Notes";
	/**
	 * Course and chapter labels are not persisted here; they keep these values unless assigned
	 * elsewhere.
	 */
	public static String lmsCourseLabelSingular = "Course";
	public static String lmsCourseLabelPlural = "Courses";
	public static String lmsChapterLabelSingular = "Chapter";
	public static String lmsChapterLabelPlural = "Chapters";
	public static String CoreValuesLabel = "Core Values";

	/**
	 * Not persisted here; clear is the only method that resets it.
	 */
	public static boolean AllowUserToWriteOnWall = false;
	/**
	 * Reset to "" by clear and not persisted here.
	 */
	public static String domainSupportEmail = "";
	/**
	 * These LMS visibility flags default to true both here and in restore, so a missing key shows
	 * the feature.
	 */
	public static boolean isLMSReviewRatingShown = true;
	public static boolean isLMSCourseViewsShown = true;
	public static boolean isLearnerListShown = true;
	public static boolean isMyLMSSummaryShown = true;
	public static boolean isTrainingTimeShown = true;
	/**
	 * Restore uses the field's current value as fallback for each LMS label and colour, so an
	 * absent key keeps whatever is in memory, not necessarily this literal.
	 */
	public static String lmsCurriculumLabel = "Curriculum";
	/**
	 * Label colours are hex strings of the form "#RRGGBB".
	 */
	public static String lmsCurriculumLabelColor = "#DD20D5";
	public static String lmsSelfPacedLearningLabel = "Self Paced Learning";
	public static String lmsSelfPacedLearningLabelColor = "#1A9250";
	public static String lmsStepLabel = "Steps";
	public static String lmsILTLabel = "Instructor Led Training";
	public static String lmsILTLabelColor = "#F51BAC";
	public static String lmsSessionLabelSingular = "Session";
	public static String lmsSessionLabelPlural = "Sessions";
	public static boolean isEnabledShareUpdate = true;
	public static boolean isLMSMyTranscriptsShown = true;

	/**
	 * Starts at -1 and clear returns it to -1; no method here persists it.
	 */
	public static int isLatestServer = -1;
	/**
	 * No initializer, so Java makes it false; clear sets it false again.
	 */
	public static boolean isEmailEditAllowed;

	/**
	 * Terms-of-service and privacy-policy fields live only in memory; clear resets each one, and
	 * none is persisted here.
	 */
	public static boolean isTOSEnabled;
	public static boolean isQuesAnsShown = true;
	public static boolean isRatingReviewAnonymous = true;
	public static String tosTitle = "";
	public static String tosContent = "";
	public static boolean tosAcceptanceNeeded = true;
	public static String tosAcceptanceNeededTxt = "";
	/**
	 * privacyPolicyAccepted and isPrivacyPolicyAccepted are separate fields; clear sets both to
	 * false.
	 */
	public static boolean privacyPolicyAccepted = false;
	public static boolean isPrivacyPolicyEnabled = false;
	public static boolean isPrivacyPolicyAccepted;
	public static String privacyPolicyAcceptedText = "";
	public static String privacyPolicyTitle = "";
	public static String privacyPolicyContent = "";
	/**
	 * Clear resets it to true, matching this initial value.
	 */
	public static boolean isImplicitLoginSupported = true;
	/**
	 * Both default to false through Java field initialisation and are reset to false by clear.
	 */
	public static boolean dmHasSubject;
	public static boolean dmTopicBaseEnabled;
	/**
	 * Clear resets isPublicShareEnabled and isStatusUpdateEnabled to true and
	 * isPersonalTaskAllowed to false.
	 */
	public static boolean isPublicShareEnabled = true;
	public static boolean isPersonalTaskAllowed;
	public static boolean isStatusUpdateEnabled = true;
	public static boolean mentionsOnlyFilterEnabled = true;
	public static boolean pinnedOnlyFilterEnabled = true;
	public static boolean myFeedsFilterEnabled = true;
	/**
	 * Persisted under "private_message_reply_order" with "OTN" as the fallback when the key is
	 * absent.
	 */
	public static String dmRepliesOrder="OTN";
	/**
	 * Not read, written or reset by any method here.
	 */
	public static String translationCode="";


	/**
	 * Clear resets these four, plus the mentions and pinned flags, to true; myFeedsFilterEnabled,
	 * unreadOnlyFilterEnabled and activitiesOnlyFilterEnabled are left as they are.
	 */
	public static boolean myFeedsPrimaryFilterEnabled = true;
	public static boolean myFeedsSecondaryFilterEnabled = true;
	public static boolean primaryOnlyFilterEnabled = true;
	public static boolean secondaryOnlyFilterEnabled = true;

	public static boolean unreadOnlyFilterEnabled = true;

	/**
	 * Restore reads it from "enable_compose_box" with fallback true; store does not write that
	 * key.
	 */
	public static boolean enableComposeBox = true;
	/**
	 * Delete permissions start false and clear returns them to false.
	 */
	public static boolean canDeleteProject = false;
	public static boolean canDeleteGroup = false;
	public static boolean canDeleteDept = false;

    //	For library item height
	public static String libraryItemHeight = "";
	public static boolean postViewCountVisibility = true;

	/**
	 * Reset to false by clear and not persisted here.
	 */
	public static boolean allowPostSubscription = false;
	/**
	 * Reset to "" by clear and not persisted here.
	 */
	public static String IntranetConvId = "";
	/**
	 * Not read, written or reset by any method here.
	 */
	public static String defaultHintMessage = "What are you working on right now?";
	/**
	 * Not persisted; clear puts it back to "light".
	 */
	public static String postCardColor = "light";
	/**
	 * Update fields round-trip through store and restore, and clear empties them all except
	 * releaseNotes, which is stored under "release_notes".
	 */
	public static String app_version = "";
	public static String app_pkg_name = "";
	public static String mobileAppDescription = "";
	public static boolean is_mandatory_upgrade = false;
	public static String last_mandatory_version = "";
	public static String download_url = "";
	public static String releaseNotes = "";
	public static int notesSorting = -1; 				// flag to maintain notes sorting order
	public static int notesFilter = -1; 				// flag to maintain notes filter
	public static int wikiFilter = -1; 					// flag to maintain wiki filter
	public static int trackerFilter = 0; 				// flag to maintain tracker filter
	public static boolean inlineTranslationEnabled = false; 				// flag to maintain inline translation flag
	/**
	 * Round-trips under the key "domainUIName" with "" as fallback.
	 */
	public static String domainUIName = "";

	//media gallery
	public static String mediaGalleryLabel = "Media Gallery";
	public static String mediaGallerySingularName = "Media Gallery";
	public static String mediaGalleryPluralName = "Media Gallery";
	/**
	 * Written by both store methods and restored with these same fallbacks.
	 */
	public static String mediaThumbnailSize = "small";
	public static int mediaThumbnailStyle = 0;
	public static int mediaUploadAccess = 0;
	public static boolean mediaAutoCollect = true;
	public static boolean mediaincludeTinytakeFiles = false;
	public static int fontAwesomeIconStyle = -1; // this flag is used currently to maintain the fontawesome style
	/**
	 * Persisted under "isDirectS3Upload", a key that differs from the field name; clear resets it
	 * to false.
	 */
	public static boolean isDirectS3UploadEnabled = false;
	public static boolean allowCommentOnCompanyPost =  false;
	public static int dashboardSitePagePresent =  -1; // flag to maintain dashboard site page is present for user or not

	/**
	 * The text-to-speech flag and the feed tab settings below are not read, written or reset by
	 * any method here.
	 */
	public static boolean textToSpeechConfig =  false;
	public static String unreadFeedAppear =  "ALL_PRIMARY_SECONDARY_FEEDS";
	public static boolean isSingleTab =  true;
	public static String primaryTabName =  "Primary";
	public static String secondaryTabName = "Secondary";
	public static String myFeedTabName = "My Feeds";
	/**
	 * A comma-separated list of tab identifiers; nothing in this class splits or checks it.
	 */
	public static String feedTabOrder = "PINNED_FEEDS,UNREAD,MY_FEEDS,ACTIVITIES,MENTIONS";

	// Content moderation Code
	public static String contentModerationValue = "NO_MODERATION";
	/**
	 * After a restore, VaultLabel and VaultSingularName both come from the "VaultSingularName"
	 * key.
	 */
	public static String VaultLabel = "Vault";
	public static String VaultSingularName = "Vault";
	public static String VaultPluralName = "Vaults";

	/**
	 * Not read, written or reset by any method here.
	 */
	public static String vault2FaType = "NO";
	public static boolean isTwoFa = false;
	/**
	 * Persisted under "is_former_emp" with fallback false.
	 */
	public static boolean isFormerEmployee = false;
	public static String showMustReadPostOption = "ADMINS_AND_CREATORS";

	/**
	 * Restore reads it from "post_view_count_link_config", but store does not write that key.
	 */
	public static boolean isPostViewCountLinkConfig = true;
	public static boolean canShowLMSCategoryView = true;
	public static boolean isOrgChartEnable = false;
	public static boolean canShowMyStaffLearning = false;
	/**
	 * Both chat flags round-trip through store and restore with fallback false.
	 */
	public static boolean isChatReactionEnabled = false;
	public static boolean isNewChatNotification = false;
	public static String domainIconProperties = "";

	/**
	 * Resets in memory only, covering session flags, policy texts, filters, permissions and update
	 * info; display names and labels keep their current values, and stored preferences are
	 * unchanged, so a later restore can bring values back.
	 */
	public static void clear() {
		AllowUserToWriteOnWall = false;
		// The field is declared further down the class, which is allowed because the body of a
		// method may refer to a static field declared after it.
		InviteColleagueLable = "Invite Colleagues";
		domainSupportEmail = "";
		tosAcceptanceNeeded = true;
		privacyPolicyAccepted = false;
		isImplicitLoginSupported = true;
		IntranetConvId = "";
		isPublicShareEnabled = true;
		isPersonalTaskAllowed = false;
		isStatusUpdateEnabled = true;
		dashboardSitePagePresent = -1;
		isLatestServer = -1;
		isEmailEditAllowed = false;
		isTOSEnabled = false;
		tosTitle = "";
		tosContent = "";
		tosAcceptanceNeededTxt = "";
		isPrivacyPolicyEnabled = false;
		privacyPolicyTitle = "";
		privacyPolicyContent = "";
		isPrivacyPolicyAccepted = false;
		privacyPolicyAcceptedText = "";
		dmHasSubject = false;
		dmTopicBaseEnabled = false;
		myFeedsPrimaryFilterEnabled = true;
		myFeedsSecondaryFilterEnabled = true;
		primaryOnlyFilterEnabled = true;
		secondaryOnlyFilterEnabled = true;
		mentionsOnlyFilterEnabled = true;
		pinnedOnlyFilterEnabled = true;
		canDeleteProject = false;
		canDeleteGroup = false;
		canDeleteDept = false;
		allowPostSubscription = false;
		fontAwesomeIconStyle = -1;
		postCardColor = "light";
		// Resetting to false rather than null keeps the later unboxing in store from throwing.
		canHideFeed = false;
		coreValuesEnabled   = false;
		allowColleagueAwards = false;
		allowTeamAwards = false;
		notifyFollowersInAwards = false;
		enableRewardPoints =false;
		rewardRedeemUrl = "";
		app_version = "";
		app_pkg_name = "";
		mobileAppDescription = "";
		is_mandatory_upgrade = false;
		last_mandatory_version = "";
		download_url = "";
		isDirectS3UploadEnabled = false;

	}

	/**
	 * Not persisted; clear is the only method that resets it.
	 */
	public static String InviteColleagueLable = "Invite Colleagues";
	/**
	 * Reads every key with getString, getBoolean or getInt, which return the second argument when
	 * the key is absent, then copies some values into Label fields. A key saved with a different
	 * type makes that SharedPreferences getter throw ClassCastException.
	 */
	public static void restoreConfigurationSetting(Context context)
	{
		// Each method here runs initializeInstance with the given context before getInstance
		// instead of relying on an earlier setup step.
		ConfigurationPreferencesManager.initializeInstance(context);
		ConfigurationPreferencesManager configManager = ConfigurationPreferencesManager.getInstance();
		// Reads straight from the manager's SharedPreferences field, while store writes only
		// through setValue.
		SharedPreferences mPref=configManager.mPref;

		InboxSingularName = mPref.getString("InboxSingularName", "News Feed");
		// Must stay after the singular is read, or the label would copy the previous in-memory
		// value instead of the restored one.
		InboxLabel = InboxSingularName;
		InboxPluralName = mPref.getString("InboxPluralName", "News Feeds");
		// Reads the "MessagePluralName" key into the label first, then copies the label into
		// MessagePluralName.
		MessageLabel = mPref.getString("MessagePluralName", "Messages");
		MessageSingularName = mPref.getString("MessageSingularName", "Message");
		MessagePluralName = MessageLabel;
		MessageActionName = mPref.getString("MessageActionName", "Message");
		CompanySingularName = mPref.getString("CompanySingularName", "Company");
		CompanyPluralName = mPref.getString("CompanyPluralName", "Companies");
		CompanyNewsLabelName = mPref.getString("CompanyNewsLabelName", "Company News");
		CompanyInfoLabelName = mPref.getString("CompanyInfoLabelName", "Company");
		ProjectSingularName = mPref.getString("ProjectSingularName", "Project");
		ProjectPluralName = mPref.getString("ProjectPluralName", "Projects");
		ProjectLabel = ProjectSingularName;
		GroupSingularName = mPref.getString("GroupSingularName", "Group");
		GroupPluralName = mPref.getString("GroupPluralName", "Groups");
		GroupLabel = GroupSingularName;
		DepartmentSingularName = mPref.getString("DepartmentSingularName", "Department");
		DepartmentPluralName = mPref.getString("DepartmentPluralName", "Departments");
		DepartmentLabel = DepartmentPluralName;
		ColleagueSingularName = mPref.getString("ColleagueSingularName", "Person");
		ColleaguePluralName = mPref.getString("ColleaguePluralName", "People");
		ColleagueLabel = ColleaguePluralName;
		WorkSchedulesSingularName = mPref.getString("WorkSchedulesSingularName", "Schedules");
		WorkSchedulesPluralName = mPref.getString("WorkSchedulesPluralName", "Schedules");
		WorkSchedulesLabel = WorkSchedulesPluralName;
		CalendarSingularName = mPref.getString("CalendarSingularName", "Calendars");
		CalendarPluralName = mPref.getString("CalendarPluralName", "Calendars");
		CalendarLabel = CalendarPluralName;
		ToDoSingularName = mPref.getString("ToDoSingularName", "To-Do");
		ToDoPluralName = mPref.getString("ToDoPluralName", "Chats");
		ToDoLabel = ToDoSingularName;
		ChatSingularName = mPref.getString("ChatSingularName", "Chat");
		ChatPluralName = mPref.getString("ChatPluralName", "Chats");
		ChatLabel = ChatPluralName;
		DashboardLabel = mPref.getString("DashboardLabel", "Dashboard");

		QuizSingularName = mPref.getString("QuizSingularName", "Quiz");
		QuizPluralName = mPref.getString("QuizPluralName", "Quizzes");

		SurveySingularName = mPref.getString("SurveySingularName", "Survey");
		SurveyPluralName = mPref.getString("SurveyPluralName", "Surveys");


		IdeaSingularName = mPref.getString("IdeaSingularName", "Idea");
		IdeaPluralName = mPref.getString("IdeaPluralName", "Ideas");
		IdeaLabel = IdeaPluralName;

		// Every boolean falls back to false here, matching the field defaults and clear.
		canHideFeed = mPref.getBoolean("canHideFeed", false);
		coreValuesEnabled = mPref.getBoolean("coreValuesEnabled",false);
		allowColleagueAwards = mPref.getBoolean("allowColleagueAwards",false);
		allowTeamAwards	= mPref.getBoolean("allowTeamAwards",false);
		notifyFollowersInAwards	= mPref.getBoolean("notifyFollowersInAwards",false);
		enableRewardPoints = mPref.getBoolean("enableRewardPoints",false);

		NotesSingularName = mPref.getString("NotesSingularName","Note");
		NotesPluralName = mPref.getString("NotesPluralName","Notes");
		NotesLabel = NotesPluralName;
		// The stored key is "CoreValuesLabelDefault", matching the key store writes.
		CoreValuesLabel = mPref.getString("CoreValuesLabelDefault","Core Values");

		// -1 when absent, the same as the field defaults.
		notesSorting = mPref.getInt("default_notes_sorting", -1);
		notesFilter = mPref.getInt("default_notes_filter", -1);

		rewardRedeemUrl = mPref.getString("rewardRedeemUrl","");

		mediaGallerySingularName = mPref.getString("MediaGallerySingularName","Media Gallery");
		mediaGalleryPluralName = mPref.getString("MediaGalleryPluralName","Media Gallery");
		mediaGalleryLabel = mPref.getString("MediaGalleryLabel","Media Gallery");
		mediaThumbnailSize = mPref.getString("mediaThumbnailSize","small");
		mediaThumbnailStyle = mPref.getInt("mediaThumbnailStyle", 0);
		mediaUploadAccess= mPref.getInt("mediaUploadAccess", 0);
		mediaAutoCollect = mPref.getBoolean("mediaAutoCollect",true);
		mediaincludeTinytakeFiles = mPref.getBoolean("mediaincludeTinytakeFiles",false);

		app_version =  mPref.getString("app_version","");
		app_pkg_name =  mPref.getString("app_pkg_name", "");
		mobileAppDescription =  mPref.getString("mobileAppDescription", "");
		is_mandatory_upgrade = mPref.getBoolean("is_mandatory_upgrade",false);
		last_mandatory_version				=	mPref.getString("last_mandatory_version","");
		download_url					=	mPref.getString("download_url","");
		releaseNotes							=	mPref.getString("release_notes","");
		isDirectS3UploadEnabled = mPref.getBoolean("isDirectS3Upload",false);


		// Keys use the "Wikis" spelling; store must write the same strings for the values to come
		// back.
		WikiSingularName = mPref.getString("WikisSingularName","Wiki");
		WikiPluralName = mPref.getString("WikisPluralName","Wikis");
		WikisLabel = WikiPluralName;

		TrackersSingularName = mPref.getString("TrackersSingularName","Tracker");
		TrackersPluralName = mPref.getString("TrackersPluralName","Trackers");
		TrackersLabel = TrackersPluralName;

		LearnsSingularName = mPref.getString("LearnsSingularName","Learn");
		LearnsPluralName = mPref.getString("LearnsPluralName","Learns");
		LearnsLabel = LearnsSingularName;
		LibrarySingularName = mPref.getString("LibrarySingularName","Library");
		LibraryPluralName = mPref.getString("LibraryPluralName","Libraries");
		LibraryLabel = LibraryPluralName;

		// Falls back to 0, unlike the -1 used for notes.
		trackerFilter = mPref.getInt("default_tracker_filter", 0);
		inlineTranslationEnabled = mPref.getBoolean("inline_translation_enabled",false);
		domainUIName = mPref.getString("domainUIName", "");
		dmRepliesOrder = mPref.getString("private_message_reply_order", "OTN");
		isQuesAnsShown = mPref.getBoolean("enable_learn_que_n_ans_section", true);
		isRatingReviewAnonymous = mPref.getBoolean("enable_anonymous_rating_n_review", true);
		// Falls back to "l" when the key is absent, so after a restore the field is "l" rather
		// than its initial empty string.
		libraryItemHeight=mPref.getString("library_item_height", "l");
		enableComposeBox = mPref.getBoolean("enable_compose_box", true);

		FileSingularName = mPref.getString("FileSingularName","File");
		FilePluralName = mPref.getString("FilePluralName","Files");
		FilesLabel = FilePluralName;

		RecognitionSingularName = mPref.getString("RecognitionSingularName","Recognition");
		RecognitionPluralName = mPref.getString("RecognitionPluralName","Recognitions");
		RecognitionLabel = RecognitionSingularName;
		isLMSReviewRatingShown = mPref.getBoolean("enable_ratings_and_reviews", true);
		isLMSCourseViewsShown = mPref.getBoolean("enable_page_views", true);
		isLearnerListShown = mPref.getBoolean("show_learner_list", true);
		isMyLMSSummaryShown = mPref.getBoolean("enable_course_summary", true);
		isTrainingTimeShown = mPref.getBoolean("enable_training_time", true);
		isLMSMyTranscriptsShown = mPref.getBoolean("allow_transcripts_access_to_user", true);
		isEnabledShareUpdate = mPref.getBoolean("enable_share_update", true);
		// Passing the field itself as fallback means a missing key leaves it unchanged; if
		// lmsStepLabel was "Modules" in memory and nothing is stored, it stays "Modules".
		lmsCurriculumLabel = mPref.getString("lms_curriculum_label", lmsCurriculumLabel);
		lmsCurriculumLabelColor = mPref.getString("lms_curriculum_label_color", lmsCurriculumLabelColor);
		lmsSelfPacedLearningLabel = mPref.getString("lms_online_learning_label", lmsSelfPacedLearningLabel);
		lmsSelfPacedLearningLabelColor = mPref.getString("lms_online_learning_label_color", lmsSelfPacedLearningLabelColor);
		lmsStepLabel = mPref.getString("lms_step_label", lmsStepLabel);
		lmsILTLabel = mPref.getString("lms_instructor_led_training", lmsILTLabel);
		lmsILTLabelColor = mPref.getString("lms_instructor_led_training_label_color", lmsILTLabelColor);
		lmsSessionLabelSingular = mPref.getString("lms_session_label", lmsSessionLabelSingular);
		lmsSessionLabelPlural = mPref.getString("lms_session_label_plural", lmsSessionLabelPlural);

		// Falls back to "NO_MODERATION", the same as the field default.
		contentModerationValue = mPref.getString("moderation_setting", "NO_MODERATION");

		VaultLabel = mPref.getString("VaultSingularName", "Vault");
		VaultSingularName = VaultLabel;
		VaultPluralName = mPref.getString("VaultPluralName", "Vaults");
		isFormerEmployee=mPref.getBoolean("is_former_emp", false);

		showMustReadPostOption = mPref.getString("must_read_post_configuration", "ADMINS_AND_CREATORS");
		// These flags fall back to true for the category view and false for the org chart and
		// staff learning.
		isPostViewCountLinkConfig = mPref.getBoolean("post_view_count_link_config", true);
		canShowLMSCategoryView = mPref.getBoolean("enable_category_view_in_catalog", true);
		isOrgChartEnable = mPref.getBoolean("enable_org_chart_app", false);
		canShowMyStaffLearning = mPref.getBoolean("show_my_staffs_learning", false);
		isChatReactionEnabled = mPref.getBoolean("enable_chat_reaction", false);
		isNewChatNotification = mPref.getBoolean("isNewChatNotification", false);
		domainIconProperties = mPref.getString("domainIconProperties", "");


	}

	/**
	 * Writes the current in-memory values through setValue, one key per field, using the same key
	 * strings that restore reads. Label fields are not written except where they serve as the
	 * source of a plural key, and restore derives labels again afterwards.
	 */
	public static void storeInConfigurationCache(Context context)
	{
		ConfigurationPreferencesManager.initializeInstance(context);
		ConfigurationPreferencesManager configManager = ConfigurationPreferencesManager.getInstance();

		configManager.setValue("InboxSingularName", InboxSingularName);
		configManager.setValue("InboxPluralName", InboxPluralName);
		configManager.setValue("MessageSingularName", MessageSingularName);
		configManager.setValue("MessagePluralName", MessagePluralName);
		configManager.setValue("MessageActionName", MessageActionName);
		configManager.setValue("CompanySingularName", CompanySingularName);
		configManager.setValue("CompanyPluralName", CompanyPluralName);
		configManager.setValue("CompanyNewsLabelName", CompanyNewsLabelName);
		configManager.setValue("CompanyInfoLabelName", CompanyInfoLabelName);
		configManager.setValue("ProjectSingularName", ProjectSingularName);
		configManager.setValue("ProjectPluralName", ProjectPluralName);
		configManager.setValue("GroupSingularName", GroupSingularName);
		configManager.setValue("GroupPluralName", GroupPluralName);
		configManager.setValue("DepartmentSingularName", DepartmentSingularName);
		configManager.setValue("DepartmentPluralName", DepartmentPluralName);
		configManager.setValue("ColleagueSingularName", ColleagueSingularName);
		configManager.setValue("ColleaguePluralName", ColleaguePluralName);
		configManager.setValue("WorkSchedulesSingularName", WorkSchedulesSingularName);
		configManager.setValue("WorkSchedulesPluralName", WorkSchedulesPluralName);
		configManager.setValue("CalendarSingularName", CalendarSingularName);
		configManager.setValue("CalendarPluralName", CalendarPluralName);
		configManager.setValue("ToDoSingularName", ToDoSingularName);
		configManager.setValue("ToDoPluralName", ToDoPluralName);
		configManager.setValue("ChatSingularName", ChatSingularName);
		configManager.setValue("ChatPluralName", ChatPluralName);
		configManager.setValue("DashboardLabel", DashboardLabel);

		configManager.setValue("QuizSingularName", QuizSingularName);
		configManager.setValue("QuizPluralName", QuizPluralName);

		configManager.setValue("SurveySingularName", SurveySingularName);
		configManager.setValue("SurveyPluralName", SurveyPluralName);


		configManager.setValue("IdeaSingularName", IdeaSingularName);
		configManager.setValue("IdeaPluralName", IdeaPluralName);


		// Unboxes the Boolean, so canHideFeed must not be null when this runs.
		configManager.setValue("canHideFeed", canHideFeed.booleanValue());
		configManager.setValue("coreValuesEnabled", coreValuesEnabled);
		configManager.setValue("allowColleagueAwards",allowColleagueAwards);
		configManager.setValue("allowTeamAwards",allowTeamAwards);
		configManager.setValue("notifyFollowersInAwards",notifyFollowersInAwards);
		configManager.setValue("enableRewardPoints",enableRewardPoints);

		configManager.setValue("NotesSingularName",NotesSingularName);
		configManager.setValue("NotesPluralName", NotesPluralName);
		configManager.setValue("CoreValuesLabelDefault",CoreValuesLabel);
		configManager.setValue("rewardRedeemUrl", rewardRedeemUrl);

		// Notes sorting and filter are written as ints; restore reads them with getInt, so the
		// types must stay the same.
		configManager.setValue("default_notes_sorting", notesSorting);
		configManager.setValue("default_notes_filter", notesFilter);

		configManager.setValue("MediaGalleryLabel",mediaGalleryLabel);
		configManager.setValue("MediaGallerySingularName",mediaGallerySingularName);
		configManager.setValue("MediaGalleryPluralName", mediaGalleryPluralName);
		configManager.setValue("mediaThumbnailSize", mediaThumbnailSize);
		configManager.setValue("mediaThumbnailStyle", mediaThumbnailStyle);
		configManager.setValue("mediaUploadAccess", mediaUploadAccess);
		configManager.setValue("mediaAutoCollect",mediaAutoCollect);
		configManager.setValue("mediaincludeTinytakeFiles",mediaincludeTinytakeFiles);

		configManager.setValue("app_version",app_version);
		configManager.setValue("app_pkg_name",app_pkg_name);
		configManager.setValue("mobileAppDescription",mobileAppDescription);
		configManager.setValue("is_mandatory_upgrade",is_mandatory_upgrade);
		configManager.setValue("last_mandatory_version",last_mandatory_version);
		configManager.setValue("download_url",download_url);
		configManager.setValue("release_notes",releaseNotes);
		configManager.setValue("isDirectS3Upload",isDirectS3UploadEnabled);

		configManager.setValue("WikisSingularName",WikiSingularName);
		// Written from WikisLabel, which restore sets equal to WikiPluralName, so after a restore
		// both give the same value.
		configManager.setValue("WikisPluralName",WikisLabel);

		configManager.setValue("TrackersSingularName",TrackersSingularName);
		// Written from TrackersLabel, which restore sets equal to TrackersPluralName.
		configManager.setValue("TrackersPluralName",TrackersLabel);

		configManager.setValue("LearnsSingularName",LearnsSingularName);
		configManager.setValue("LearnsPluralName",LearnsPluralName);

		configManager.setValue("LibrarySingularName",LibrarySingularName);
		configManager.setValue("LibraryPluralName",LibraryPluralName);

		configManager.setValue("inline_translation_enabled",inlineTranslationEnabled);
		configManager.setValue("default_tracker_filter", trackerFilter);
		configManager.setValue("domainUIName",domainUIName);
		configManager.setValue("private_message_reply_order",dmRepliesOrder);
		configManager.setValue("enable_learn_que_n_ans_section",isQuesAnsShown);
		configManager.setValue("enable_anonymous_rating_n_review",isRatingReviewAnonymous);
		configManager.setValue("library_item_height",libraryItemHeight);

		configManager.setValue("FileSingularName",FileSingularName);
		// Written from FilesLabel, which restore sets equal to FilePluralName.
		configManager.setValue("FilePluralName",FilesLabel);

		configManager.setValue("RecognitionSingularName",RecognitionSingularName);
		configManager.setValue("RecognitionPluralName",RecognitionPluralName);

		configManager.setValue("enable_ratings_and_reviews", isLMSReviewRatingShown);
		configManager.setValue("enable_page_views", isLMSCourseViewsShown);
		configManager.setValue("show_learner_list", isLearnerListShown);
		configManager.setValue("enable_course_summary", isMyLMSSummaryShown);
		configManager.setValue("enable_training_time", isTrainingTimeShown);
		configManager.setValue("allow_transcripts_access_to_user", isLMSMyTranscriptsShown);
		configManager.setValue("lms_curriculum_label", lmsCurriculumLabel);
		configManager.setValue("lms_curriculum_label_color", lmsCurriculumLabelColor);
		configManager.setValue("lms_online_learning_label", lmsSelfPacedLearningLabel);
		configManager.setValue("lms_online_learning_label_color", lmsSelfPacedLearningLabelColor);
		configManager.setValue("lms_step_label", lmsStepLabel);
		configManager.setValue("lms_instructor_led_training", lmsILTLabel);
		configManager.setValue("lms_instructor_led_training_label_color", lmsILTLabelColor);
		configManager.setValue("lms_session_label", lmsSessionLabelSingular);
		configManager.setValue("lms_session_label_plural", lmsSessionLabelPlural);
		configManager.setValue("enable_share_update", isEnabledShareUpdate);

		configManager.setValue("moderation_setting", contentModerationValue);

		// Writes VaultSingularName; restore reads this key into both VaultLabel and
		// VaultSingularName.
		configManager.setValue("VaultSingularName",VaultSingularName);
		configManager.setValue("VaultPluralName",VaultPluralName);

		configManager.setValue("is_former_emp", isFormerEmployee);

		configManager.setValue("must_read_post_configuration", showMustReadPostOption);
		configManager.setValue("enable_category_view_in_catalog", canShowLMSCategoryView);
		configManager.setValue("enable_org_chart_app", isOrgChartEnable);
		configManager.setValue("show_my_staffs_learning", canShowMyStaffLearning);

		configManager.setValue("enable_chat_reaction", isChatReactionEnabled);
		configManager.setValue("isNewChatNotification", isNewChatNotification);
		configManager.setValue("domainIconProperties", domainIconProperties);
	}

	/**
	 * Writes only the five media settings, under the same keys as the full store, so both methods
	 * can save them without conflict.
	 */
	public static void storeMediaGallerySettingsConfigurationCache(Context context) {
		ConfigurationPreferencesManager.initializeInstance(context);
		ConfigurationPreferencesManager configManager = ConfigurationPreferencesManager.getInstance();
		configManager.setValue("mediaThumbnailSize", mediaThumbnailSize);
		configManager.setValue("mediaThumbnailStyle", mediaThumbnailStyle);
		configManager.setValue("mediaUploadAccess", mediaUploadAccess);
		configManager.setValue("mediaAutoCollect",mediaAutoCollect);
		configManager.setValue("mediaincludeTinytakeFiles",mediaincludeTinytakeFiles);
	}
}
