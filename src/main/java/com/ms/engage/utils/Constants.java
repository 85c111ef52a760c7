/*
 * Gathers the string and number values other classes share: API base and path pieces, preference
 * file names and keys, server field values, intent extras and actions, request codes, page sizes
 * and resource-based action ids. Most fields are final. The exceptions are JSON_GET_URL, the whole
 * URLs joined from it, the temp id counters and two feature flags, all plain statics that other
 * code can reassign. The whole URLs are built once, when the class initialises, so they hold the
 * base from that moment. Assigning a new JSON_GET_URL later leaves them unchanged unless they are
 * reassigned too.
 */
package com.ms.engage.utils;

import com.ms.engage.Engage;
import com.ms.engage.R;

/**
 * Keys, codes and URL pieces shared across the app.
 *
 * JSON_GET_URL is the base of every API request, https://<domain>.<server_url>/api/, built from
 * Engage.domain and Engage.url; the request helpers rebuild it whenever those change. The *_URL
 * pieces below are appended to it (feeds/<id>/like.json and so on); the few that callers use
 * on their own are whole URLs made from the base when this class is first used.
 */
public class Constants {

    // --- server ---
    public static String JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";

    /**
     * Segments with a trailing slash take an id next, as in feeds/ followed by an id and then one
     * of the leading-slash suffixes below.
     */
    public static final String JSON_FEEDS = "feeds/";
    public static final String JSON_COMMENT_URL = "comments/";
    /**
     * Pieces that begin with a slash go directly after an id, so they must be joined to a path
     * that ends in the id, not in a slash.
     */
    public static final String JSON_LIKE_URL = "/like.json";
    public static final String JSON_UNDO_LIKE_URL = "/unlike.json";
    public static final String JSON_BOOKMARK_URL = "/bookmark.json";
    public static final String JSON_BOOKMARK_FEEDS_URL = "/bookmark_feed.json";
    public static final String JSON_COMMENT_REQUEST_URL = "/comments.json";
    /**
     * These end in ?id=, so the feed id is appended as a query value rather than as a path
     * segment.
     */
    public static final String JSON_UNREAD_FEEDS_URL = "feeds/mark_as_read.json?id=";
    public static final String JSON_MARK_AS_UNREAD_FEEDS_URL = "feeds/mark_as_unread.json?id=";
    public static final String JSON_FEEDS_CREATE_POLL_URL = "feeds/create_poll.json";
    public static final String JSON_FEEDS_ASK_QUESTION_URL = "feeds/ask_question.json";
    /**
     * Relative to JSON_GET_URL, like the other final pieces above; none of them contains the base.
     */
    public static final String JSON_WRITE_POST_URL = "posts.json";
    public static final String JSON_GET_TASK_MILESTONE_URL = "/milestones.json";

    // Whole URLs (callers use them without the base)
    public static String JSON_ADD_TASK_URL = JSON_GET_URL + "tasks.json";
    /**
     * These four hold equal text but are separate non-final fields, so reassigning one leaves the
     * others as they are.
     */
    public static String JSON_GET_TASK_URL = JSON_GET_URL + "tasks/";
    public static String JSON_DELETE_TASK_URL = JSON_GET_URL + "tasks/";
    public static String JSON_ACTION_TASK_URL = JSON_GET_URL + "tasks/";
    public static String JSON_GET_TASK_FEED_URL = JSON_GET_URL + "tasks/";
    public static String JSON_POST_IDEA_URL = JSON_GET_URL + "ideas.json";
    public static String JSON_GET_NOTIFICATION_SETTINGS = JSON_GET_URL + "users/get_notification_settings.json";
    /**
     * Notification settings are read and written through two separate paths under users/.
     */
    public static String JSON_UPDATE_NOTIFICATION_SETTINGS = JSON_GET_URL + "users/update_notification_settings.json";

    // Okta authentication API, appended to the Okta organisation URL kept in preferences
    public static final String OKTA_AUTH_API = "/api/v1/authn";
    public static final String OKTA_USER_API = "/api/v1/users/me";
    public static final String OKTA_GET_SESSION_COOKIE_API = "/login/sessionCookieRedirect?token=";
    /**
     * HTTP method names, in the upper case the HTTP standard uses.
     */
    public static final String REQUEST_TYPE_GET = "GET";
    public static final String REQUEST_TYPE_POST = "POST";
    /**
     * A fixed browser-style string; nothing here adds device or version details to it.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";

    // --- preference files and keys ---
    public static final String PULSE_PREF = "pulse_pref";
    public static final String SETTINGS_SHARED_PREF_NAME = "settings_pref";
    public static final String REQUEST_TIME_PREF_NAME = "request_time_pref";
    public static final String LINKEDIN_AUTH_PREF_NAME = "linkedin_auth_pref";
    public static final String DOMAIN_URL_PREF = "domain_url_pref";
    public static final String TIME_STAMP = "time_stamp";
    public static final String FA_ICON_STYLE = "fa_icon_style";
    public static final String COVER_IMAGE_URL = "cover_image_url";
    public static final String MY_FEEDS_PRIMARY_FILTER = "my_feeds_primary_filter";
    public static final String MY_FEEDS_SECONDARY_FILTER = "my_feeds_secondary_filter";
    public static final String PRIMARY_ONLY_FILTER = "primary_only_filter";
    public static final String SECONDARY_ONLY_FILTER = "secondary_only_filter";
    public static final String MENTIONS_ONLY_FILTER = "mentions_only_filter";
    public static final String PINNED_ONLY_FILTER = "pinned_only_filter";
    public static final String CAN_DELETE_PROJECT = "can_delete_project";
    public static final String CAN_DELETE_GROUP = "can_delete_group";
    public static final String CAN_DELETE_DEPARTMENT = "can_delete_department";

    // Passcode timeout ("pin_value") and post expiry
    public static final String ALWAYS = "ALWAYS";
    /**
     * Upper case, unlike most values here, so comparisons with stored values must match case
     * exactly.
     */
    public static final String NEVER = "NEVER";

    // notify_on_mobile choices
    public static final String EVERYTHING_STR = "everything";
    public static final String IMPORTANT_STR = "important";
    public static final String NOTHING_STR = "nothing";

    // user_locale values
    public static final String LANGUAGE_DEFAULT = "en";
    /**
     * Bare language codes; the two Chinese values below also carry a region.
     */
    public static final String LANGUAGE_DUTCH = "nl";
    public static final String LANGUAGE_GERMAN = "de";
    public static final String LANGUAGE_FRENCH = "fr";
    public static final String LANGUAGE_SPANISH = "es";
    /**
     * zh-TW and zh-CN differ only in region, so comparisons must use the full tag; neither equals
     * a bare zh.
     */
    public static final String LANGUAGE_CHINESE = "zh-TW";
    public static final String LANGUAGE_CHINESE_SIMPLIFIED = "zh-CN";

    // --- intent / bundle extras and request codes ---
    public static final String SELECTED_LOCATION = "selected_location";
    public static final String MUST_READ = "must_read";
    public static final String MUST_READ_OPT = "must_read_opt";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String COMMENT_ENABLE = "comment_enable";
    public static final String EXPIRE_ON = "expire_on";
    public static final int FILTER_LOCATION = 1101;

    /**
     * Each action string starts with the app's package name, so it cannot clash with other apps'
     * actions. Sender and receiver must use the same constant.
     */
    public static final String VIEW_FEED_REMINDER_ACTION = "com.ms.engage.VIEW_FEED_REMINDER";
    public static final String CANCEL_FEED_REMINDER_ACTION = "com.ms.engage.CANCEL_FEED_REMINDER";
    public static final String REMINDER_AFTER_15_MIN_ACTION = "com.ms.engage.REMINDER_AFTER_15_MIN";
    public static final String REMINDER_TOMORROW_ACTION = "com.ms.engage.REMINDER_TOMORROW";

    // --- ids and sizes ---
    public static int tempId = -1;
    public static int tempColleagueId = -1;
    public static int tempFileId = -1;
    /**
     * False until set at runtime, and false again whenever the process restarts.
     */
    public static boolean showGamificationPoints = false;
    public static boolean isLMSEnable = false;

    public static final int DEFAULT_MODEL_POSITION = 0;
    public static final int BOTTOM_NAVIGATION_COUNT = 4;
    /**
     * Several sizes share the value 20 but are separate constants, so one can change without the
     * others.
     */
    public static final int TASK_PAGE_LIMIT = 20;
    public static final int WIKIS_LIMIT = 20;
    public static final int SEARCH_COUNT_POST_WIKI = 20;
    public static final int LOCATION_LIMIT_SIZE = 20;
    public static final int LOCATION_LITE_LIMIT_SIZE = 20;
    public static final int LOCATION_ASSOCIATE_SIZE = 20;
    public static final int TEAM_CHAT_ENABLE_COUNT = 1;
    public static final int SEQUENCE_NEVER_STARTED = 0;
    // Audio recording limits: 10 MB, and 10 s that callers triple to 30 s
    public static final long MAX_FILE_SIZE_RECORD = 10 * 1024 * 1024;
    public static final int MAX_DURATION_RECORD = 10000;

    // Feed rows in the feed tables: is_direct_message column
    public static final int IS_FEED = 0;
    public static final int IS_DIRECTMESSAGE = 1;
    public static final int IS_APPMESSAGE = 2;

    // Survey / quiz question types (0 single choice and 1 multiple choice are used as numbers)
    public static final int DESCRIPTIVE = 2;
    /**
     * With single and multiple choice at 0 and 1, the question types run from 0 to 7 without gaps.
     */
    public static final int RATING_STAR = 3;
    public static final int SEEKBAR = 4;
    public static final int DATE_TYPE = 5;
    public static final int USER_LIST_TYPE = 6;
    public static final int TEAM_LIST_TYPE = 7;

    // Feed category codes; a feed's intCategory is its index here, as the feed cards read it: 9 a blog (G), 12 an
    // event (V), 13 an idea campaign (S), 15 a page (C)
    public static final String[] STR_CATEGORY_ARRAY = {"E", "K", "B", "I", "M", "T", "O", "D", "P", "G", "BL",
            "W", "V", "S", "Q", "C", "TR", "GR", "Z", "QZ", "SU", "U", "GM", "RC"};

    // --- team / conversation permissions and roles ---
    public static final String ANY_USER = "any_user";
    /**
     * Values as the server spells them, in lower case with underscores.
     */
    public static final String ANY_DOMAIN_USER = "any_domain_user";
    public static final String ONLY_ADMIN = "only_admin";
    public static final String ONLY_ADMIN_GROUP_CREATOR = "only_admin_group_creator";
    public static final String OWNER = "owner";
    public static final String EDITOR = "editor";
    public static final String VIEWER_NO_DOWNLOAD = "viewer_no_download";
    public static final String NOTIFY_JOIN_REQUEST = "join_request";
    public static final String NOTIFY_MODERATION_CONTENT = "moderation_content";

    // Project landing page values
    public static final String PROJECT_LANDING_PAGE_DEFAULT = "D";
    /**
     * Single-letter codes. W and P also appear among the feed category codes, but the two sets are
     * separate and not interchangeable.
     */
    public static final String PROJECT_LANDING_PAGE_WALL = "W";
    public static final String PROJECT_LANDING_PAGE_PAGES = "P";

    // Project actions: each is the label resource of its tab, so getString(action) names it
    public static final int PROJECT_ACTIONS_WALL = R.string.tab_wall_str;
    /**
     * These are generated resource ids, so the numbers can change from one build to the next and
     * are not stable values to store or send.
     */
    public static final int PROJECT_ACTIONS_WRITE_ON_WALL = R.string.write_on_wall_txt;
    public static final int PROJECT_ACTIONS_MEMBERS = R.string.members_txt;
    public static final int PROJECT_ACTIONS_INVITE_MEMBER = R.string.add_member;
    public static final int PROJECT_ACTIONS_REMOVE_MEMBER = R.string.remove_member_project_str;
    public static final int PROJECT_ACTIONS_CHAT = R.string.str_messenger;
    public static final int PROJECT_ACTIONS_GET_FILES = R.string.str_files;
    public static final int PROJECT_ACTIONS_GET_TASKS = R.string.str_tasks;
    public static final int PROJECT_ACTIONS_GET_WIKIS = R.string.str_wikis;
    public static final int PROJECT_ACTIONS_GET_POSTS = R.string.str_posts;
    public static final int PROJECT_ACTIONS_GET_PAGES = R.string.str_pages;
    public static final int PROJECT_ACTIONS_GET_IDEAS = R.string.str_ideas;
    public static final int PROJECT_ACTIONS_CALENDAR = R.string.str_calendar_filter_event;
    public static final int PROJECT_ACTIONS_MEDIA_GALLERY = R.string.str_media_galleries;
    public static final int PROJECT_ACTIONS_TRACKERS = R.string.str_trackers_module_title;
    public static final int PROJECT_ACTIONS_LEARNS = R.string.str_learns_module_project;
    public static final int PROJECT_ACTIONS_SUMMARY = R.string.summary_str;
    public static final int PROJECT_ACTIONS_SETTINGS = R.string.settings_str;

    /**
     * Fourteen default modules in this order. The write-on-wall, invite-member, remove-member and
     * settings actions are left out.
     */
    public static final int[] PROJECT_DEFAULT_MODULE_LIST = {PROJECT_ACTIONS_WALL, PROJECT_ACTIONS_CHAT,
            PROJECT_ACTIONS_MEMBERS, PROJECT_ACTIONS_GET_FILES, PROJECT_ACTIONS_GET_TASKS, PROJECT_ACTIONS_GET_WIKIS,
            PROJECT_ACTIONS_GET_POSTS, PROJECT_ACTIONS_GET_PAGES, PROJECT_ACTIONS_GET_IDEAS, PROJECT_ACTIONS_CALENDAR,
            PROJECT_ACTIONS_MEDIA_GALLERY, PROJECT_ACTIONS_TRACKERS, PROJECT_ACTIONS_LEARNS, PROJECT_ACTIONS_SUMMARY};

    // Wiki lists kept in Cache.masterPostList
    public static final String ALL_WIKIS_ID = "all_wikis";
    /**
     * Each id is distinct, so entries for different lists in the cache never collide. WikiAdapter
     * checks ALL_WIKIS_ID to draw its rows as teams.
     */
    public static final String RECENT_WIKI_ID = "recent_wikis";
    public static final String MY_WIKIS_ID = "my_wikis";
    public static final String PINNED_WIKI_ID = "pinned_wikis";
    public static final String DRAFT_WIKIS_ID = "draft_wikis";

    // Reader modes: the "resource" asked for in v2/analytics/get_object_views
    public static final String NEWS_VIEWER_MODE = "Feed";
    /**
     * Capitalised, unlike most values here. They are sent as the resource name, so their case must
     * match.
     */
    public static final String WIKI_VIEWER_MODE = "Wiki";
    public static final String PAGE_VIEWER_MODE = "Page";
    public static final String COURSE_VIEWER_MODE = "Course";

    // Platforms of a viewer
    public static final String PLATFORM_ANDROID_CODE = "android";
    /**
     * Lower-case codes; windows_phone is the only one with an underscore.
     */
    public static final String PLATFORM_IPHONE_CODE = "iphone";
    public static final String PLATFORM_IPAD_CODE = "ipad";
    public static final String PLATFORM_WEB_CODE = "web";
    public static final String PLATFORM_EMAIL_CODE = "email";
    public static final String PLATFORM_DESKTOP_CODE = "desktop";
    public static final String PLATFORM_MESSENGER_CODE = "messenger";
    public static final String PLATFORM_WINDOWSPH_CODE = "windows_phone";
    public static final String PLATFORM_MAC_CODE = "mac";

    // Task filters (followed by the plural task name)
    public static final String STR_PENDING = "Pending ";
    /**
     * Each ends in a space, so Pending followed by Tasks reads Pending Tasks without the caller
     * adding a separator.
     */
    public static final String STR_DELEGATED = "Delegated ";
    public static final String STR_COMPLETED = "Completed ";

    // Greeting words looked for in chat text
    public static final String HAPPY_BIRTHDAY = "happy birthday";
    /**
     * These are lower case, so they match only text that has been lowercased. congrats is not a
     * substring of congratulation, so a substring search needs both.
     */
    public static final String CONGRATULATION = "congratulation";
    public static final String CONGRATS = "congrats";

    // Feed text colours used inside <font color=...>
    public static final String COLOR_BLACK = "#000000";
    /**
     * Six-digit hex strings, the form an HTML font color attribute takes.
     */
    public static final String COLOR_FEED_TEXT = "#333333";

    // --- profile (full_profile sections and fields, as the server names them) ---
    public static final String COLLEAGUE_PROFILE_SEPARATOR_CHARACTER = "~~";
    /**
     * PROFILE_OVERVIEW equals PROFILE_SECTION_OVERVIEW, and PROFILE_CONTACT_DETAILS equals
     * PROFILE_SECTION_CONTACT_DETAILS, so a string comparison cannot tell either pair apart.
     */
    public static final String PROFILE_OVERVIEW = "overview";
    public static final String PROFILE_SECTION_OVERVIEW = "overview";
    public static final String PROFILE_SECTION_ABOUT_ME = "about_me";
    public static final String PROFILE_SECTION_EXPERIENCE = "experience";
    public static final String PROFILE_SECTION_EDUCATION = "education";
    public static final String PROFILE_SECTION_PERSONAL_DETAILS = "personal_details";
    public static final String PROFILE_SECTION_CONTACT_DETAILS = "contact_details";
    public static final String PROFILE_CONTACT_DETAILS = "contact_details";
    public static final String PROFILE_SECTION_ADDITIONAL_INFO = "additional_info";
    public static final String PROFILE_SECTION_PROFESSIONAL_BIO = "professional_bio";
    /**
     * The text address is also the value of PROFILE_PERSONAL_DETAILS_ADRESS.
     */
    public static final String PROFILE_SECTION_ADDRESS = "address";

    public static final String PROFILE_OVERVIEW_FIRST_NAME = "first_name";
    public static final String PROFILE_OVERVIEW_LAST_NAME = "last_name";
    public static final String PROFILE_OVERVIEW_MANAGER = "manager";
    public static final String PROFILE_OVERVIEW_PHONE_NUMBER = "phone_number";
    public static final String PROFILE_OVERVIEW_DESK_EXT = "desk_ext";
    public static final String PROFILE_OVERVIEW_MOBILE = "mobile";
    public static final String PROFILE_OVERVIEW_FAX = "fax";
    public static final String PROFILE_OVERVIEW_WORK_EMAIL = "work_email";
    public static final String PROFILE_OVERVIEW_ALTERNATE_EMAIL = "alternate_email";
    public static final String PROFILE_OVERVIEW_EMAIL_ID = "email";
    public static final String PROFILE_OVERVIEW_SKYPE_ID = "skype_id";
    public static final String PROFILE_OVERVIEW_LINKEDIN_ID = "linkedin_id";
    /**
     * Same text as PROFILE_OVERVIEW_WORK_EMAIL, so the field name alone does not show which
     * section it came from.
     */
    public static final String PROFILE_CONTACT_DETAILS_WORK_EMAIL = "work_email";
    public static final String PROFILE_CONTACT_DETAILS_WORK_MOBILE = "work_mobile";
    public static final String PROFILE_CONTACT_DETAILS_WORK_LANDLINE = "work_landline";
    public static final String PROFILE_CONTACT_DETAILS_WORK_FAX = "work_fax";
    public static final String PROFILE_ADDRESS_PRIMARY_ADDRESS = "primary_address";
    public static final String PROFILE_SUMMARY_BIO = "bio";
    public static final String PROFILE_ABOUT_ME_ALSO_KNOWN_AS = "aka";
    public static final String PROFILE_ABOUT_ME_EXPERTISE = "expertise";
    public static final String PROFILE_ABOUT_ME_SKILLS = "skills";
    public static final String PROFILE_ABOUT_ME_DEPARTMENTS = "departments";
    /**
     * dob and significant_other_dob are field names only; nothing here sets the date format of
     * their values.
     */
    public static final String PROFILE_PERSONAL_DETAILS_DOB = "dob";
    public static final String PROFILE_PERSONAL_DETAILS_GENDER = "gender";
    public static final String PROFILE_PERSONAL_DETAILS_REL_STATUS = "relationship_status";
    public static final String PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER = "significant_other";
    public static final String PROFILE_PERSONAL_DETAILS_SPOUSE_DOB = "significant_other_dob";
    public static final String PROFILE_PERSONAL_DETAILS_KIDS = "kids";
    public static final String PROFILE_PERSONAL_DETAILS_LANGUAGES = "languages";
    public static final String PROFILE_PERSONAL_DETAILS_ADRESS = "address";
}
