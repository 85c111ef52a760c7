package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.ClearAfter;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ConfigurationPreferencesManager
{
	/**
	 * Log tag used for the begin and end markers that restoreSetting writes.
	 */
	public final String TAG=ConfigurationPreferencesManager.class.getSimpleName();
	/**
	 * Kept for two later uses: reading the default hint string from resources and passing to
	 * ConfigurationCache.restoreConfigurationSetting.
	 */
	private final Context context;
	/**
	 * Only read or assigned inside the synchronized static methods, so concurrent first calls
	 * still construct a single instance.
	 */
	private static ConfigurationPreferencesManager instance;

	/**
	 * Public, so other code can read or edit this same file directly, bypassing the helpers below.
	 */
	public final SharedPreferences mPref;

	/**
	 * For callers that have no Context at hand; it fails loudly with IllegalStateException instead
	 * of returning null when no instance exists yet.
	 */
	public static synchronized ConfigurationPreferencesManager getInstance()
	{
		if(instance == null)
			throw new IllegalStateException(ConfigurationPreferencesManager.class.getSimpleName() +
					" is not initialized, call initializeInstance(..) method first.");

		return instance;
	}

	/**
	 * Creates the instance from the given context on the first call only; on later calls the
	 * argument is ignored and the existing instance is returned.
	 */
	public static synchronized ConfigurationPreferencesManager getInstance(Context context)
	{
		if(instance == null)
		{
			initializeInstance(context);
		}
		return instance;
	}

	/**
	 * Idempotent: a second call, even with a different context, leaves the first instance in
	 * place.
	 */
	public static synchronized void initializeInstance(Context context)
	{
		if(instance == null)
		{
			instance = new ConfigurationPreferencesManager(context);
		}
	}

	/**
	 * The preferences file is opened once here and reused for every read and write that follows.
	 */
	private ConfigurationPreferencesManager(Context context)
	{
		this.context = context;
		// Private mode: the file is readable only by this app.
		mPref = context.getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * apply updates the in-memory map at once and writes to disk in the background, so a read
	 * through mPref right after this sees the new value, but the disk write is not finished when
	 * the method returns.
	 */
	public void setValue(String key,String value)
	{
		mPref.edit().putString(key, value).apply();
	}
	public void setValue(String key,long value)
	{
		mPref.edit().putLong(key, value).apply();
	}
	public void setValue(String key,int value)
	{
		mPref.edit().putInt(key, value).apply();
	}
	public void setValue(String key,boolean value)
	{
		mPref.edit().putBoolean(key, value).apply();
	}

	public void remove(String key)
	{
		mPref.edit().remove(key).apply();
	}

	public void clear()
	{
		// Removes every key in this file, so a following restoreSetting gives each field its
		// fallback value.
		mPref.edit().clear().apply();
	}

	/**
	 * Each read passes the field's current value as the default, so a missing key leaves the field
	 * as it was; e.g. canDeleteProject true with no stored key stays true.
	 */
	public void restoreNewSetting()
	{
		ConfigurationCache.canDeleteProject = mPref.getBoolean(Constants.CAN_DELETE_PROJECT, ConfigurationCache.canDeleteProject);
		ConfigurationCache.canDeleteGroup = mPref.getBoolean(Constants.CAN_DELETE_GROUP, ConfigurationCache.canDeleteGroup);
		ConfigurationCache.allowCommentOnCompanyPost = mPref.getBoolean("site_post_comments_flag", ConfigurationCache.allowCommentOnCompanyPost);
		ConfigurationCache.textToSpeechConfig = mPref.getBoolean("text_to_speech_config", ConfigurationCache.textToSpeechConfig);
		ConfigurationCache.canDeleteDept = mPref.getBoolean(Constants.CAN_DELETE_DEPARTMENT, ConfigurationCache.canDeleteDept);

		// getInt throws ClassCastException when the key was stored as another type; the catch
		// deletes that entry so later restores do not hit it again, and fontAwesomeIconStyle keeps
		// its prior value.
		if (mPref.contains(Constants.FA_ICON_STYLE))
		{
			try
			{
				ConfigurationCache.fontAwesomeIconStyle =	mPref.getInt(Constants.FA_ICON_STYLE, ConfigurationCache.fontAwesomeIconStyle);
			}
			catch (Exception e)
			{
				mPref.edit().remove(Constants.FA_ICON_STYLE).apply();
			}
		}
	}

	/**
	 * Most flags fall back to false when their key is absent, so a missing entry turns the module
	 * or permission off. Each JSON list below is parsed in its own try block, so one malformed
	 * value does not stop the rest of the restore.
	 */
	public void restoreSetting()
	{
		Log.d(TAG, "restoreSetting---- BEGIN");

		Engage.isDomainLDAPDisabled = mPref.getBoolean("ISD", false);
		Engage.isDomainLDAPDisabled = mPref.getBoolean("is_synched_domain", false);
		Engage.inviteOtherEmployeesAccess = mPref.getString("invitation_privacy", "");
		Engage.isInviteAllowedToOtherContacts = mPref.getBoolean("can_invite_without_company_email",false);
		Engage.isFeedTeamFilterEnable = mPref.getBoolean("enable_news_feed_filter",false);
		Engage.isGIFEnabled=mPref.getBoolean("is_gif_enabled",false);

		Engage.isOfficeLocation=mPref.getBoolean("enable_office_location",false);
		ConfigurationCache.postCardColor = mPref.getString("post_card_color", "light");

		AppManager.isMangoTasks = mPref.getBoolean("enable_tasks_module",false);
		AppManager.isMangoProjects = mPref.getBoolean("enable_project_module",false);
		AppManager.isMangoGroups = mPref.getBoolean("enable_group_module",false);
		AppManager.isMangoIdeas = mPref.getBoolean("enable_idea_module",false);
		AppManager.isMangoCompanyNews = mPref.getBoolean("enable_company_news",false);
		AppManager.isMangoCompanyInfo = mPref.getBoolean("enable_company_info",false);
		AppManager.isMangoDepartments = mPref.getBoolean("enable_department_module",false);
		AppManager.isMangoWikis = mPref.getBoolean("enable_wiki_module",false);
		AppManager.isMangoDocs = mPref.getBoolean("enable_document_module",false);
		AppManager.isMangoAwards = mPref.getBoolean("enable_awards_app",false);
		AppManager.isMangoCompany = mPref.getBoolean("enable_company_module",false);
		AppManager.isGamification = mPref.getBoolean("enable_gamification",false);
		AppManager.isMangoQuestions = mPref.getBoolean("enable_question_app",false);
		AppManager.isMangoPoll = mPref.getBoolean("enable_poll_app",false);
		AppManager.isMangoMessages = mPref.getBoolean("enable_messages",false);
		AppManager.isMangoDashboard = mPref.getBoolean("enable_dashboard",false);
		AppManager.isMangoPeople = mPref.getBoolean("enable_people",false);
		AppManager.isWorkSchedule = mPref.getBoolean("enable_work_schedules",false);
		AppManager.isMangoCalendar = mPref.getBoolean("enable_events_app",false);
		AppManager.canCreateProject = mPref.getBoolean("can_create_project",false);
		AppManager.canCreateGroup = mPref.getBoolean("can_create_group",false);
		AppManager.canCreateDepartment = mPref.getBoolean("can_create_department",false);
		//set the default value as true if there is no entry present in the db.
		AppManager.isPostEnable = mPref.getBoolean("enable_posts_module",true);
		AppManager.isMangoGreeting = mPref.getBoolean("enable_greetings",true);
		AppManager.isMangoLearns = mPref.getBoolean("enable_learn",true);
		AppManager.isMangoHashTag = mPref.getBoolean("enable_hashtag_module",true);
		AppManager.isMangoLibrary = mPref.getBoolean("enable_library_module",true);
		AppManager.isMangoVault = mPref.getBoolean("enable_vault_module",true);

		Engage.canCreateHashTags = mPref.getBoolean("can_create_hashtags",false);
		Engage.canApplySuperHashTags = mPref.getBoolean("can_create_super_hashtags",false);
		Engage.canCreateHashTagFromCompose = mPref.getBoolean("can_show_popularhashtag_in_composer",false);
		Engage.canCreateSecretGroup = mPref.getBoolean("can_create_secret_group",false);
		Engage.canCreateSecretProject = mPref.getBoolean("can_create_secret_project",false);
		Engage.canCreatePublicEvent = mPref.getBoolean("can_create_public_event",false);
		Engage.canCreatePrivateEvent = mPref.getBoolean("can_create_private_event",false);
		AppManager.isMangoChat = mPref.getBoolean("enable_chat",false);
		Engage.emailProfileSubfieldEnabled = mPref.getBoolean("email_profile_subfield_enabled",false);

		// MessageActionName is only replaced when a non-empty label is stored; otherwise it keeps
		// whatever value it already had.
		if(!(mPref.getString("message_action_label", "").isEmpty()))
		{
			ConfigurationCache.MessageActionName = mPref.getString("message_action_label","");
		}

		// Without stored keys the fallbacks are the date pattern "EEE MMM dd, yyyy", the time
		// pattern "h:mm a" and the time zone "NA".
		Engage.dateFormat = mPref.getString("date_format","EEE MMM dd, yyyy");
		Engage.timeZone = mPref.getString("time_zone", "NA");
		Engage.timeFormat = mPref.getString("time_format", "h:mm a");
		Cache.feedUnreadCount = mPref.getInt("whats_new_count", 0);
		Cache.feedUnreadCount = mPref.getInt("unread_feeds_count", 0);
		Cache.primaryUnreadFeedCount = mPref.getInt("primary_unread_count", 0);
		Cache.secondaryUnreadFeedCount = mPref.getInt("secondary_unread_count", 0);
		Cache.mentionFeedCount = mPref.getInt("mention_count", 0);
		Cache.allUnreadNotifyCount = mPref.getInt("unread_notification_count", 0);
		MAConversationCache.convUnreadCount = mPref.getInt("convUnreadCount", 0);
		Cache.dirMsgFeedCount = mPref.getInt("dirMsgFeedCount", 0);

		// The fallback hint comes from app string resources, which is one reason the context field
		// is held.
		ConfigurationCache.defaultHintMessage = mPref.getString("default_message_prompt", context.getResources().getString(R.string.str_my_followers_hint));
		ConfigurationCache.domainSupportEmail = mPref.getString("domain_cust_support_email","");
		Engage.commentsOrder=mPref.getString("comments_order","NTO");


		ConfigurationCache.IntranetConvId=mPref.getString("intranet_conversation_id","");
		ConfigurationCache.isStatusUpdateEnabled=mPref.getBoolean("enable_status_update",false);
		ToDosCache.newTodoAddPosition = mPref.getInt("todo_settings",0);
		TaskCache.milestonePlural = mPref.getString("label_for_milestone_plural","");
		// The singular milestone name has its own key; without it the screens use their own label.
		TaskCache.milestoneNameSingular = mPref.getString("label_for_milestone", null);
		TaskCache.taskNamePlural = mPref.getString("label_for_task_plural","");
		TaskCache.taskNameSingular = mPref.getString("label_for_task","");

		ConfigurationCache.isPersonalTaskAllowed=mPref.getBoolean("enable_personal_tasks",false);
		ConfigurationCache.isImplicitLoginSupported = mPref.getBoolean("enable_tasks_module",false);
		ConfigurationCache.dmHasSubject = mPref.getBoolean("dm_have_subject",false);
		ConfigurationCache.dmTopicBaseEnabled=mPref.getBoolean("is_topic_based",false);
		Engage.canSendSpecialMessage=mPref.getBoolean("enable_special_effects",false);
		Engage.isFeedTeamFilterEnable=mPref.getBoolean("recentSelectedTeam_enable",false);

		ConfigurationCache.myFeedsPrimaryFilterEnabled=mPref.getBoolean(Constants.MY_FEEDS_PRIMARY_FILTER,true);
		ConfigurationCache.myFeedsSecondaryFilterEnabled=mPref.getBoolean(Constants.MY_FEEDS_SECONDARY_FILTER,true);
		ConfigurationCache.primaryOnlyFilterEnabled=mPref.getBoolean(Constants.PRIMARY_ONLY_FILTER,true);
		ConfigurationCache.secondaryOnlyFilterEnabled=mPref.getBoolean(Constants.SECONDARY_ONLY_FILTER,true);
		ConfigurationCache.mentionsOnlyFilterEnabled=mPref.getBoolean(Constants.MENTIONS_ONLY_FILTER,true);
		ConfigurationCache.pinnedOnlyFilterEnabled=mPref.getBoolean(Constants.PINNED_ONLY_FILTER,true);
		ConfigurationCache.allowPostSubscription=mPref.getBoolean("allow_posts_subscription",false);
		Engage.canInviteOONUsersToEvent=mPref.getBoolean("invite_oon_users_in_event",false);
		ConfigurationCache.isQuesAnsShown=mPref.getBoolean("enable_learn_que_n_ans_section",true);
		ConfigurationCache.isRatingReviewAnonymous=mPref.getBoolean("enable_anonymous_rating_n_review",true);
		// The LMS labels use their current values as defaults, so a missing key keeps the built-in
		// label rather than blanking it.
		ConfigurationCache.lmsCourseLabelSingular=mPref.getString("lms_course_label_singular",ConfigurationCache.lmsCourseLabelSingular);
		ConfigurationCache.lmsCourseLabelPlural=mPref.getString("lms_course_label_plural",ConfigurationCache.lmsCourseLabelPlural);
		ConfigurationCache.lmsChapterLabelSingular=mPref.getString("lms_chapter_label_singular",ConfigurationCache.lmsChapterLabelSingular);
		ConfigurationCache.lmsChapterLabelPlural=mPref.getString("lms_chapter_label_plural",ConfigurationCache.lmsChapterLabelPlural);

		// Runs after the flat fields above and before the JSON lists are decoded.
		ConfigurationCache.restoreConfigurationSetting(context);

		try
		{
			// An empty string means no list was stored, and parsing is skipped. Gson fills a
			// LinkedHashMap, which keeps the JSON key order; e.g. {"k1":["a","b"]} yields key "k1"
			// mapped to the array ["a","b"]. Any exception is swallowed and taskTypeList keeps its
			// previous value.
			String Tclass = mPref.getString("taskTypeList", "");
			if (!Tclass.isEmpty())
			{
				// The empty anonymous subclass captures the full generic type, which Gson needs
				// because erasure removes it from a plain class literal.
				Type listType = new TypeToken<LinkedHashMap<String, String[]>>()
				{
				}.getType();
				TaskCache.taskTypeList = Utility.gson.fromJson(Tclass, listType);
			}
		}
		catch (Exception ignored)
		{
		}

		try
		{
			String Tclass = mPref.getString("taskPriorityList", "");
			if (!Tclass.isEmpty())
			{
				Type listType = new TypeToken<LinkedHashMap<String, String[]>>()
				{
				}.getType();
				TaskCache.taskPriorityList = Utility.gson.fromJson(Tclass, listType);
			}
		}
		catch (Exception ignored)
		{
		}

		try
		{
			// Decoded as a list of CustomStatusModel; on an empty value or a parse error
			// suggestionStatus is left as it was.
			String Tclass = mPref.getString("default_custom_statuses", "");
			if (!Tclass.isEmpty())
			{
				Type listType = new TypeToken<ArrayList<CustomStatusModel>>()
				{
				}.getType();
				Cache.suggestionStatus = Utility.gson.fromJson(Tclass, listType);
			}
		}
		catch (Exception ignored)
		{
		}

		try
		{
			String Tclass = mPref.getString("recent_custom_statuses", "");
			if (!Tclass.isEmpty())
			{
				Type listType = new TypeToken<ArrayList<CustomStatusModel>>()
				{
				}.getType();
				Cache.recentStatus = Utility.gson.fromJson(Tclass, listType);
			}
		}
		catch (Exception ignored)
		{
		}

		try
		{
			String Tclass = mPref.getString("clear_after_values", "");
			if (!Tclass.isEmpty())
			{
				Type listType = new TypeToken<ArrayList<ClearAfter>>()
				{
				}.getType();
				// fromJson runs before clearAftersMaster is cleared, so a parse error leaves the
				// old lookup intact. On success the lookup is rebuilt by key, and with duplicate
				// keys the last entry wins.
				Cache.clearAfters = Utility.gson.fromJson(Tclass, listType);
				Cache.clearAftersMaster.clear();
				for (ClearAfter ca: Cache.clearAfters)
				{
					Cache.clearAftersMaster.put(ca.getKey(),ca);
				}
			}
		}
		catch (Exception ignored)
		{
		}

		// Called last, after every other restore step.
		restoreNewSetting();

		Log.d(TAG, "restoreSetting---- END");
	}
}
