/*
 * Builds the schema from fixed CREATE statements: onCreate runs each entry of CREATE_STATEMENTS,
 * which includes the users statement, and onUpgrade runs onCreate again. Every statement uses IF
 * NOT EXISTS, so a rerun creates only the missing tables and leaves existing tables, columns and
 * rows untouched. The users statement sits in its own constant so createUsersTable can rebuild
 * that table with the same schema. The feed, primary, secondary, my, unread, watched, mention and
 * direct-message feed tables repeat one column list, and company_news_feed_table puts its own
 * columns first. The wiki tables copy post_table without its UNIQUE, so each copy has to be
 * changed separately.
 */
package com.ms.engage.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Opens the app's SQLite database, which the storage *Table helpers read and write. Each table has
 * the columns its helper stores (text, or integer where the helper stores and reads numbers) and an
 * _id key; the key column of a helper that relies on insertOrThrow failing for a known row is
 * unique.
 */
public class DBManager extends SQLiteOpenHelper implements BaseColumns {

    /**
     * Tag for the log line in onCreate; filter logcat by it to see when the schema statements run.
     */
    private static final String TAG = "DBManager";
    /**
     * SQLiteOpenHelper stores this number in the database file. A new file runs onCreate, a stored
     * number below this one runs onUpgrade, and a stored number above it makes the default
     * onDowngrade throw. An installed database runs the statements again only when this number is
     * raised, and even then only new tables appear.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * File name under the app's databases directory; a different name opens a separate, empty
     * database and leaves the old file where it was.
     */
    public static final String DATABASE_NAME = "engage_db";

    /**
     * Every column here has TEXT affinity, counts included, so a number written to follower_count
     * comes back as a string and sorts as text, with "10" before "9". user_id has no UNIQUE
     * constraint, so storing the same user twice yields two rows unless the writing helper removes
     * the old one first.
     */
    private static final String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS users_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "about_me TEXT, "
            + "active_at TEXT, "
            + "aka TEXT, "
            + "contact_id TEXT, "
            + "conversation_id TEXT, "
            + "email_id TEXT, "
            + "follower_count TEXT, "
            + "following_count TEXT, "
            + "following_me TEXT, "
            + "image_url TEXT, "
            + "im_following TEXT, "
            + "platform TEXT, "
            + "presence TEXT, "
            + "presence_str TEXT, "
            + "server_email_id TEXT, "
            + "human_mention TEXT, "
            + "user_id TEXT, "
            + "mention_name TEXT, "
            + "user_name TEXT, "
            + "user_type TEXT)";

    /**
     * Each table gets _id INTEGER PRIMARY KEY AUTOINCREMENT, so row ids only rise and are not
     * reused after deletes. The entries are sorted by table name, and no statement refers to
     * another table, so their order has no effect. Four columns are UNIQUE: document_id of
     * advanced_documents_table, id of message_table, post_id of post_table and img_url of
     * recent_gif_table. A second row with the same value makes insertOrThrow throw
     * SQLiteConstraintException and makes insert return -1. SQLite lets any number of rows hold
     * NULL in a UNIQUE column.
     */
    private static final String[] CREATE_STATEMENTS = {
            // AdvancedDocumentsTable
            "CREATE TABLE IF NOT EXISTS advanced_documents_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, carrierFeedId TEXT, contentType TEXT, "
                    + "conversation_id TEXT, creator_id TEXT, submission_date TEXT, document_id TEXT UNIQUE, "
                    + "doc_description TEXT, docFeedId TEXT, doc_role TEXT, doc_type TEXT, download_url TEXT, "
                    + "fileCount INTEGER, can_upload TEXT, folderCount INTEGER, folder_rel TEXT, "
                    + "followers_count INTEGER, isCollEnabled TEXT, isDownloaded TEXT, isExplored TEXT, "
                    + "isFavourite TEXT, isFolder TEXT, localStoragePath TEXT, message TEXT, mlink_url TEXT, "
                    + "name TEXT, parentDocID TEXT, preview_img_url TEXT, upload_access TEXT, type TEXT, "
                    + "uploaded_by TEXT, versionNumber TEXT)",
            // DownloadedAdvancedDocumentsTable
            "CREATE TABLE IF NOT EXISTS advanced_download_documents_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, carrierFeedId TEXT, contentType TEXT, "
                    + "conversation_id TEXT, creator_id TEXT, submission_date TEXT, document_id TEXT, "
                    + "doc_description TEXT, docFeedId TEXT, doc_type TEXT, download_url TEXT, "
                    + "followers_count INTEGER, isCollEnabled TEXT, isFavourite TEXT, localStoragePath TEXT, "
                    + "message TEXT, name TEXT, parentDocID TEXT, preview_img_url TEXT, upload_access TEXT, "
                    + "uploaded_by TEXT, versionNumber TEXT)",
            // AppsTable
            "CREATE TABLE IF NOT EXISTS apps_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, app_action_class TEXT, app_has_child TEXT, "
                    + "app_id TEXT, app_index INTEGER, app_level INTEGER, app_model_id TEXT, app_parent_id TEXT, "
                    + "app_screen_number INTEGER, app_type INTEGER, bundle_id TEXT, bundle_keys TEXT, "
                    + "menu_values TEXT, display_name TEXT, icon_id INTEGER, is_shortcut INTEGER, "
                    + "menu_icon TEXT, app_name TEXT, update_icon_id TEXT)",
            // AttachmentTable
            "CREATE TABLE IF NOT EXISTS attachment_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, comment_id TEXT, feed_id TEXT, col_id TEXT, "
                    + "att_download_flag INTEGER, name TEXT, repositoryType TEXT, short_url TEXT, size INTEGER)",
            // CommentTable
            "CREATE TABLE IF NOT EXISTS comment_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, comment_id TEXT, feed_message TEXT, "
                    + "comment_type INTEGER, created_at INTEGER, feed_id TEXT, from_user_id TEXT, "
                    + "isDocComment TEXT, isDocSaved TEXT, i_like_it INTEGER, like_count INTEGER, name TEXT, "
                    + "platform TEXT, sender_img_url TEXT, title TEXT, title_for_feed TEXT, updated_at INTEGER)",
            // CompanyInfoTable
            "CREATE TABLE IF NOT EXISTS company_info_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, company_info_cover_color TEXT, "
                    + "external_page_url TEXT, company_info_has_sub_pages TEXT, company_info_icon_class TEXT, "
                    + "company_info_icon_color INTEGER, company_info_id TEXT, is_external_page TEXT, "
                    + "company_info_is_news_page TEXT, company_info_is_system TEXT, company_info_lang TEXT, "
                    + "company_info_mobile_url TEXT, company_info_name TEXT, "
                    + "company_info_non_member_page_access TEXT, company_info_page_type TEXT, "
                    + "company_info_position TEXT, company_info_short_name TEXT, company_info_tile_name TEXT, "
                    + "company_info_tile_url TEXT)",
            // CompanyNewsFeedTable
            "CREATE TABLE IF NOT EXISTS company_news_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, are_comments_enabled TEXT, "
                    + "company_news_header TEXT, post_view_count INTEGER, post_voice_url TEXT, "
                    + "is_announcement TEXT, is_company_announcement TEXT, is_company_must_read TEXT, "
                    + "is_department_must_read TEXT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // MAConversationTable
            "CREATE TABLE IF NOT EXISTS conversation_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, can_invite TEXT, canViewMember TEXT, conv_id TEXT, "
                    + "conv_img_url TEXT, has_default_photo TEXT, has_important_message INTEGER, "
                    + "important_message_count TEXT, invitationSettings TEXT, is_default TEXT, is_grp TEXT, "
                    + "is_mute TEXT, is_open TEXT, is_unread TEXT, last_animated_id TEXT, last_msg TEXT, "
                    + "last_msg_sender_id TEXT, last_msg_status INTEGER, last_msg_time INTEGER, "
                    + "last_updated_at TEXT, mute_end_time TEXT, name TEXT, im_permission TEXT, "
                    + "member_count INTEGER, updated_at INTEGER, user_id TEXT)",
            // DelegatedTasksTable
            "CREATE TABLE IF NOT EXISTS delegated_tasks_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, assignee_id TEXT, assigner_id TEXT, "
                    + "is_private TEXT, is_project TEXT, notes TEXT, priority INTEGER, status TEXT, "
                    + "task_date TEXT, task_id TEXT, task_title TEXT)",
            // DirectMessageFeedTable
            "CREATE TABLE IF NOT EXISTS direct_message_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // DocFollowingTable
            "CREATE TABLE IF NOT EXISTS doc_follow_colleagues_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, doc_id TEXT, felix_id TEXT)",
            // DocumentsTable
            "CREATE TABLE IF NOT EXISTS documents_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id TEXT, creator_id TEXT, "
                    + "submission_date TEXT, document_id TEXT, download_url TEXT, followers TEXT, name TEXT, "
                    + "preview_img_url TEXT, upload_access TEXT, uploaded_by TEXT, url TEXT)",
            // DownloadedAttachmentTable
            "CREATE TABLE IF NOT EXISTS downloaded_attachment_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id TEXT, commentID TEXT, "
                    + "downloaded_at INTEGER, feedID TEXT, name TEXT, short_url TEXT, size INTEGER)",
            // DownloadedDocsTable
            "CREATE TABLE IF NOT EXISTS downloaded_document_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, doc_id TEXT, downloaded_path TEXT, "
                    + "download_url TEXT, doc_name TEXT, url TEXT)",
            // FeedNotificationTable
            "CREATE TABLE IF NOT EXISTS feed_notification_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_id TEXT, message TEXT, sender_id TEXT, "
                    + "sender_img_url TEXT, updated_at TEXT)",
            // FeedTable
            "CREATE TABLE IF NOT EXISTS feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // FollowingColleaguesTable
            "CREATE TABLE IF NOT EXISTS follow_colleagues_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, active_at INTEGER, conv_id TEXT, "
                    + "custom_status TEXT, email_id TEXT, felix_id TEXT, has_default_photo TEXT, image TEXT, "
                    + "img_url TEXT, name TEXT, server_email_id TEXT)",
            // IntegrationUserTable
            "CREATE TABLE IF NOT EXISTS integration_user_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, icon TEXT, name TEXT)",
            // LikeTable
            "CREATE TABLE IF NOT EXISTS like_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_id TEXT, felix_id TEXT)",
            // MAAttachmentTable
            "CREATE TABLE IF NOT EXISTS ma_attachment_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, ack TEXT, att_id TEXT, att_name TEXT, "
                    + "att_size TEXT, att_type TEXT, conv_id TEXT, download_url TEXT, from_user_name TEXT, "
                    + "iscomment_enabled TEXT, isfav_string TEXT, isfolder TEXT, message_sender TEXT, "
                    + "message_time TEXT, preview_url TEXT)",
            // MAConversationMembersTable, MembersTable
            "CREATE TABLE IF NOT EXISTS members_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id TEXT, user_id TEXT, "
                    + "member_id TEXT, user_name TEXT)",
            // MentionFeedTable
            "CREATE TABLE IF NOT EXISTS mention_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // MAMessagesTable
            "CREATE TABLE IF NOT EXISTS message_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, ack INTEGER, workflow_participants_count INTEGER, "
                    + "att_id TEXT, conv_id TEXT, data TEXT, external_title TEXT, from_user_name TEXT, "
                    + "have_i_acked INTEGER, id TEXT UNIQUE, integration_url TEXT, msg_ack_type INTEGER, "
                    + "platform TEXT, sender TEXT, message_sub_type TEXT, time INTEGER, type TEXT)",
            // FeedTable, MyFeedTable
            "CREATE TABLE IF NOT EXISTS my_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // PostTable
            "CREATE TABLE IF NOT EXISTS my_wiki_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, children_count TEXT, commentCount INTEGER, "
                    + "convID INTEGER, created_at TEXT, created_id TEXT, create_name TEXT, desc TEXT, "
                    + "associated_feed_id TEXT, isLike TEXT, isPinned TEXT, likeCount TEXT, mlink TEXT, "
                    + "parent_id TEXT, post_id TEXT, post_title TEXT, stripped_desc TEXT, type INTEGER, "
                    + "updated_at TEXT, updated_id TEXT, updated_name TEXT, url TEXT)",
            // PostTable
            "CREATE TABLE IF NOT EXISTS pinned_wiki_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, children_count TEXT, commentCount INTEGER, "
                    + "convID INTEGER, created_at TEXT, created_id TEXT, create_name TEXT, desc TEXT, "
                    + "associated_feed_id TEXT, isLike TEXT, isPinned TEXT, likeCount TEXT, mlink TEXT, "
                    + "parent_id TEXT, post_id TEXT, post_title TEXT, stripped_desc TEXT, type INTEGER, "
                    + "updated_at TEXT, updated_id TEXT, updated_name TEXT, url TEXT)",
            // PostTable
            "CREATE TABLE IF NOT EXISTS post_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, children_count TEXT, commentCount INTEGER, "
                    + "convID INTEGER, created_at TEXT, created_id TEXT, create_name TEXT, desc TEXT, "
                    + "associated_feed_id TEXT, isLike TEXT, isPinned TEXT, likeCount TEXT, mlink TEXT, "
                    + "parent_id TEXT, post_id TEXT UNIQUE, post_title TEXT, stripped_desc TEXT, type INTEGER, "
                    + "updated_at TEXT, updated_id TEXT, updated_name TEXT, url TEXT)",
            // PrimaryFeedTable
            "CREATE TABLE IF NOT EXISTS primary_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // ProjectsTable
            "CREATE TABLE IF NOT EXISTS project_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id TEXT, name TEXT, img_url TEXT, "
                    + "is_private TEXT, is_project INTEGER, can_invite_members TEXT, upload_access INTEGER, "
                    + "description TEXT, creatorId TEXT, is_guest TEXT, is_task TEXT, is_file TEXT, "
                    + "is_secret TEXT, is_opportunity TEXT, is_archive TEXT, last_updated TEXT, folderId TEXT, "
                    + "conv_sub_type TEXT, can_post INTEGER, is_wall TEXT, is_post TEXT, is_wiki TEXT, "
                    + "isMyGroup TEXT, hasGuestUsers TEXT, is_idea_enabale TEXT, is_pinned TEXT)",
            // MARecentGifTable
            "CREATE TABLE IF NOT EXISTS recent_gif_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, img_url TEXT UNIQUE, small_img_url TEXT)",
            // PostTable
            "CREATE TABLE IF NOT EXISTS recent_wiki_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, children_count TEXT, commentCount INTEGER, "
                    + "convID INTEGER, created_at TEXT, created_id TEXT, create_name TEXT, desc TEXT, "
                    + "associated_feed_id TEXT, isLike TEXT, isPinned TEXT, likeCount TEXT, mlink TEXT, "
                    + "parent_id TEXT, post_id TEXT, post_title TEXT, stripped_desc TEXT, type INTEGER, "
                    + "updated_at TEXT, updated_id TEXT, updated_name TEXT, url TEXT)",
            // ReminderWidgetTable
            "CREATE TABLE IF NOT EXISTS reminder_widget_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, reminder_id TEXT, reminder_color TEXT, "
                    + "reminder_source TEXT, reminder_actual_source TEXT, reminder_link TEXT, source_text TEXT, "
                    + "short_note TEXT, source_id TEXT, reminder_icon TEXT, reminder_date TEXT, start_time TEXT, "
                    + "end_time TEXT, dayOfMonth TEXT, source_feed_id TEXT)",
            // SavedDocsTables
            "CREATE TABLE IF NOT EXISTS saved_documents_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, carrierFeedId TEXT, contentType TEXT, "
                    + "conversation_id TEXT, creator_id TEXT, submission_date TEXT, document_id TEXT, "
                    + "doc_description TEXT, docFeedId TEXT, doc_role TEXT, doc_type TEXT, download_url TEXT, "
                    + "followers_count INTEGER, isCollEnabled TEXT, isFavourite TEXT, localStoragePath TEXT, "
                    + "message TEXT, mlink_url TEXT, name TEXT, parentDocID TEXT, preview_img_url TEXT, "
                    + "upload_access TEXT, uploaded_by TEXT, versionNumber TEXT)",
            // FeedTable, SecondaryFeedTable
            "CREATE TABLE IF NOT EXISTS secondary_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // SecureSettingsTable
            "CREATE TABLE IF NOT EXISTS secure_settings_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, encrypted_value TEXT, key TEXT, secure_key TEXT)",
            // CustomStatusTable
            "CREATE TABLE IF NOT EXISTS status_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, status_name TEXT)",
            // ConfigurableModuleNamesTable
            "CREATE TABLE IF NOT EXISTS task_bucket_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, task_bucket_id TEXT, task_bucket_name TEXT)",
            // TasksTable
            "CREATE TABLE IF NOT EXISTS tasks_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, assignee_id TEXT, assigner_id TEXT, "
                    + "is_private TEXT, is_project TEXT, notes TEXT, priority INTEGER, status TEXT, "
                    + "task_date TEXT, task_id TEXT, task_title TEXT)",
            // MATeamsTable
            "CREATE TABLE IF NOT EXISTS teams_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, can_invite TEXT, creator_id TEXT, "
                    + "has_default_photo TEXT, img_url TEXT, is_default TEXT, name TEXT, team_id TEXT, "
                    + "updated_at TEXT)",
            // MAThirdPartyColleaguesTable
            "CREATE TABLE IF NOT EXISTS thirdparty_colleagues_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, about_me TEXT, email_id TEXT, felix_id TEXT, "
                    + "img_url TEXT, name TEXT, type TEXT)",
            // FeedTable, UnreadFeedTable
            "CREATE TABLE IF NOT EXISTS unread_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
            // UserAddressTable
            "CREATE TABLE IF NOT EXISTS user_address_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, address_type TEXT, felix_id TEXT)",
            // UserEmailTable
            "CREATE TABLE IF NOT EXISTS user_email_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, email_id TEXT, email_type TEXT, felix_id TEXT)",
            // UserFaxTable
            "CREATE TABLE IF NOT EXISTS user_fax_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, fax_number TEXT, fax_type TEXT, felix_id TEXT)",
            // UserPhoneTable
            "CREATE TABLE IF NOT EXISTS user_phone_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, felix_id TEXT, phone_number TEXT, phone_type TEXT)",
            CREATE_USERS_TABLE, // UsersTable
            // WatchedFeedTable
            "CREATE TABLE IF NOT EXISTS watched_feed_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, act_img_url TEXT, quiz_ans_count INTEGER, "
                    + "bookmark_subcat TEXT, category TEXT, comment_count INTEGER, conv_id TEXT, conv_name TEXT, "
                    + "created_at INTEGER, doc_id TEXT, feed TEXT, colorCode TEXT, convHasGuestUsers TEXT, "
                    + "feed_event_end_Date TEXT, feed_event_ID TEXT, feed_event_location TEXT, "
                    + "feed_event_note TEXT, feed_event_RSVPValue TEXT, feed_event_start_date TEXT, "
                    + "feed_event_title TEXT, extraPropertiesMap TEXT, hashTags TEXT, iconProperties TEXT, "
                    + "icon_url TEXT, feed_id TEXT, is_acknowledged TEXT, is_ack_required TEXT, "
                    + "isAutomationFeed TEXT, isBoostPostDm TEXT, feed_message TEXT, "
                    + "full_details_mobile_url TEXT, msgContentType TEXT, msgContentUrl TEXT, "
                    + "poll_close_time TEXT, is_poll_comment_allow TEXT, is_multi_vote_allow TEXT, "
                    + "poll_options_list TEXT, vote_count_list TEXT, raw_title TEXT, feed_status_type INTEGER, "
                    + "strippedDesc TEXT, feed_subcategory TEXT, feed_type TEXT, from_user_id TEXT, "
                    + "image_Url TEXT, is_direct_message INTEGER, is_liked TEXT, is_locked TEXT, "
                    + "is_poll_closed TEXT, is_pushed TEXT, is_quiz_completed INTEGER, is_quiz_enabled TEXT, "
                    + "is_quiz_man TEXT, is_secret TEXT, is_updating TEXT, is_watched TEXT, lable1 TEXT, "
                    + "lable1_vote INTEGER, lable2 TEXT, lable2_vote INTEGER, lable3 TEXT, lable3_vote INTEGER, "
                    + "like_count INTEGER, milestone_duedate TEXT, milestone_status TEXT, name TEXT, "
                    + "quiz_ques_count INTEGER, platform TEXT, quiz_players_hidden_count TEXT, "
                    + "quiz_players_name TEXT, prj_feed_visibility TEXT, quiz_end_date TEXT, quiz_id TEXT, "
                    + "quiz_compl_time TEXT, tile_url TEXT, title TEXT, to_user_id TEXT, to_user_idlist TEXT, "
                    + "to_user_name TEXT, to_user_namelist TEXT, updated_at INTEGER, url TEXT, your_vote TEXT)",
    };

    /**
     * Only records the name and version. SQLiteOpenHelper opens or creates the file on the first
     * getReadableDatabase or getWritableDatabase, and that is where onCreate or onUpgrade runs.
     */
    public DBManager(Context context) {
        // The null factory makes queries return the platform's default cursor; this one call
        // decides which file is opened and whether onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this for a file with no stored version, inside a transaction it
     * opened. If any statement throws, the tables created so far roll back and no version is
     * stored, so the next open tries the whole schema again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Also logged each time onUpgrade runs the statements again, since it calls this method.
        Log.d(TAG, "onCreate() : BEGIN");
        // One statement per execSQL call, since execSQL runs a single SQL statement, and joining
        // the entries with semicolons would not run them all.
        for (String statement : CREATE_STATEMENTS) {
            db.execSQL(statement);
        }
    }

    /**
     * Raising DATABASE_VERSION adds new tables but never a new column to a table that already
     * exists. That table keeps its old column list, so a helper writing the new column gets an
     * error: insert returns -1 and insertOrThrow throws. Nothing is dropped, so rows survive the
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; the statements create whatever table is missing.
        onCreate(db);
    }

    /**
     * Creates the users table again after a caller dropped it (a stored row could not be read).
     */
    public void createUsersTable(SQLiteDatabase db) {
        // Runs the same statement that onCreate uses, so the rebuilt table matches a fresh
        // install; with IF NOT EXISTS it does nothing while the table is still present. It touches
        // only users_table and leaves the database, and any open transaction, to the caller.
        db.execSQL(CREATE_USERS_TABLE);
    }
}
