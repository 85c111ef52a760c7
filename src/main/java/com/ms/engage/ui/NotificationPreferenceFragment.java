/*
 * Builds the notification settings screen from an XML preference resource and keeps it in step
 * with stored values and the system notification channels. onCreatePreferences reads saved flags,
 * sounds and the non-team option from the settings SharedPreferences, binds each preference, and
 * removes whole categories depending on server version, app type and chat mode. Clicks on a sound
 * row open either the ringtone picker (below Android O) or the channel settings screen (O and
 * above), and onActivityResult writes the chosen sound back to storage and to the row summary.
 * updateNotificationSettingsRequest sends the current choices to the server under progress dialog
 * id "1", and cacheModified dismisses that dialog, shows the outcome and finishes the host
 * activity on success.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceCategory;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationPreferenceFragment extends PreferenceFragmentCompat implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

	/**
	 * Each IconCheckBoxPreference is hidden by applyIconAndHide in onCreatePreferences, so its
	 * checked state comes only from stored prefs and onPreferenceChange, not from direct taps.
	 */
	private IconCheckBoxPreference primaryUpdatesPreference;
	private IconCheckBoxPreference secondaryUpdatesPreference;
	private IconCheckBoxPreference mentionUpdatesPreference;
	private IconCheckBoxPreference directMessagesUpdatePreference;
	private IconCheckBoxPreference teamImUpdatePreference;
	private IconCheckBoxPreference oneOnOneUpdatePreference;
	private IconCheckBoxPreference reminderNotifPreference;
	private CustomPreference oneOnOneImSoundPreference;
	private CustomPreference teamImSoundPreference;
	private CustomPreference nonTeamNotifPreference;
	private CustomPreference reminderInfoPreference;
	/**
	 * Server-side value for non-team notifications, set only by handleNonTeamPrefUI and sent as
	 * the fourth parameter of the supported-version request.
	 */
	private String nonTeamOption;
	/**
	 * Bound to the thread that creates the fragment; cacheModified posts its toasts through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stored sound URIs as strings, re-read from prefs before each picker launch; the value "NONE"
	 * marks a silent choice.
	 */
	private String teamSound = "";
	private String colleagueSound = "";
	private SharedPreferences preferences;
	public static String TAG = "NotificationPreferenceFragment";
	private NotificationsPreferences parentActivity;
	/**
	 * 0 = everything, 1 = important only, 2 = nothing; forwarded to NotificationSetting as the
	 * "selectedOpt" extra.
	 */
	int selectedOption = 0;

	/**
	 * Sets the acknowledgement icon and then hides the row, so the preference still holds a value
	 * for requests while the user never sees it.
	 */
	private void applyIconAndHide(IconCheckBoxPreference preference) {
		preference.setIcon(ContextCompat.getDrawable(getParentActivity(), R.drawable.ack_small));
		preference.setVisibility(View.GONE);
	}

	/**
	 * Opens the system settings page for one notification channel and maps the channel id to the
	 * request code onActivityResult checks: "team_chat_2" gives 501, "private_chat_2" gives 502,
	 * any other id gives 0, which onActivityResult ignores.
	 */
	private void launchChannelSettings(String channelId, CharSequence title, SharedPreferences preferences) {
		int id = 0;
		if (channelId.equalsIgnoreCase("team_chat_2"))
			id = 501;
		else if (channelId.equalsIgnoreCase("private_chat_2"))
			id = 502;

		colleagueSound = preferences.getString("colleague_sound", null);

		Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, getParentActivity().getPackageName());
		intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
		if (colleagueSound != null)
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(colleagueSound));

		// The settings page returns no data, so onActivityResult reads the sound back from the
		// channel itself rather than from the result intent.
		startActivityForResult(intent, id);
	}

	/**
	 * Casts and caches the host activity on first use; if the fragment is not attached yet, null
	 * is returned and nothing is cached, so the next call tries again.
	 */
	private NotificationsPreferences getParentActivity() {
		if (this.parentActivity == null) {
			this.parentActivity = (NotificationsPreferences) getActivity();
		}

		return this.parentActivity;
	}

	/**
	 * Handles the save response: a map with "error_code" equal to "200" and an "error" map shows
	 * that error's message; "200" without "error" shows the saved message and finishes the
	 * activity; any other code shows the malformed-URL message. A response without "error_code"
	 * does nothing. It always returns null.
	 */
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d("", "Settings Response " + mTransaction.mResponse.response);
		if(mTransaction.mResponse.response != null
				&& mTransaction.mResponse.response.containsKey("error_code")){
			String errorCode = (String) mTransaction.mResponse.response.get("error_code");
			if(errorCode.equals("200")){
				final String savedMessage = getString(R.string.settings_saved_successfully);
				if(mTransaction.mResponse.response.containsKey("error")){
					HashMap<?,?> errorResponse = (HashMap<?,?>) mTransaction.mResponse.response.get("error");
					final String errorMessage = (String) errorResponse.get("message");
					// Toasts are posted to the handler so they run on its thread, not on whatever
					// thread delivered the response.
					handler.post(new Runnable() {
						@Override
						public void run() {

							if(errorMessage != null && errorMessage.trim().length() != 0){
								MAToast.makeText(getParentActivity(), errorMessage, Toast.LENGTH_SHORT);
							}
						}
					});

				}else{
					HashMap<?, ?> hashMap = (HashMap<?, ?>) mTransaction.mResponse.response.get("data");
					handler.post(new Runnable() {
						@Override
						public void run() {

							if(savedMessage != null && savedMessage.trim().length() != 0){
								MAToast.makeText(getParentActivity(), savedMessage, Toast.LENGTH_SHORT);
							}
						}
					});
					// The activity is flagged and finished right after the toast is queued, so the
					// toast uses the activity context while it is finishing.
					getParentActivity().isActivityPerformed = true;
					getParentActivity().finish();
				}
				// Dismisses the dialog shown with the same id "1" by
				// updateNotificationSettingsRequest, for both "200" outcomes.
				ProgressDialogHandler.dismiss(getParentActivity(), "1");
			}else{
				final String malformedMessage = getString(R.string.EXP_MALFORMED_URL);
				// The dismiss and the toast run only when the string resource is not blank; with a
				// blank string the progress dialog stays open.
				if(malformedMessage.trim().length() > 0){
					ProgressDialogHandler.dismiss(getParentActivity(), "1");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(malformedMessage.trim().length() > 0){
								MAToast.makeText(getParentActivity(), malformedMessage, Toast.LENGTH_LONG);
							}
						}
					});
				}
			}
		}

		return null;
	}

	@Override
	public Fragment getCallbackFragment() {
		return this;
	}

	/**
	 *  set summary and tittle text for non team notification preference 
	 * @param selectedOpt
	 */
	protected void handleNonTeamPrefUI(int selectedOpt) {

		this.selectedOption = selectedOpt;

		// Values other than 0, 1 and 2 leave the title, summary and nonTeamOption unchanged,
		// although selectedOption still records the value.
		switch(selectedOpt){
		case 0:
			nonTeamNotifPreference.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.everything_str)));
			nonTeamNotifPreference.setSummary(R.string.everything_notification_desc);
			nonTeamOption = Constants.EVERYTHING_STR;
			break;
		case 1:
			nonTeamNotifPreference.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.important_items_only_str)));
			nonTeamNotifPreference.setSummary(R.string.important_notification_desc);
			nonTeamOption = Constants.IMPORTANT_STR;
			break;
		case 2:
			nonTeamNotifPreference.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.nothing_str)));
			nonTeamNotifPreference.setSummary(R.string.nothing_notification_desc);
			nonTeamOption = Constants.NOTHING_STR;
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two separate checks run in turn, not an if/else: the first handles a picker result
		// carrying data, the second handles the data-less return from channel settings on Android
		// O and above.
		SharedPreferences settingsSharedPreferences = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingsSharedPreferences.edit();
		String soundSet;
		Uri defaultSound = Uri.parse(new StringBuilder("android.resource://").append(getParentActivity().getPackageName()).append("/").append(R.raw.notifier).toString());
		NotificationChannel notificationChannel;
		// Only the ringtone picker launched with codes 100 or 101 returns RESULT_OK with data; the
		// channel settings screen returns no data and skips this branch.
		if(resultCode == Activity.RESULT_OK && data != null){//for below oreo
			soundSet = "";
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			String title;

			// A null picked URI means the user chose silence, stored as "NONE" with an empty
			// summary; onCreatePreferences skips "NONE" when it builds summaries.
			if (uri != null) {

				Ringtone ringtone = RingtoneManager.getRingtone(getParentActivity(), uri);
				title = ringtone.getTitle(getParentActivity());
				soundSet = uri.toString();

			} else {
				title = "";
				soundSet = "NONE";
			}

			// 100 is the team picker and 501 the team channel; every other code here, in practice
			// 101, updates the one-on-one sound.
			if (requestCode == 100 || requestCode == 501) {
				editor.putString("team_sound", soundSet);
				teamImSoundPreference.setSummary(title);

			} else {
				editor.putString("colleague_sound", soundSet);
				oneOnOneImSoundPreference.setSummary(title);
			}
			editor.apply();
		} if(data == null && Utility.isAndroidO(getParentActivity())){//for oreo and above
			NotificationManager mNotificationManager = (NotificationManager) getParentActivity().
							getSystemService(Context.NOTIFICATION_SERVICE);
			// Reads the sound the user set on the channel, because the app cannot see what changed
			// in system settings except through the channel.
			if (requestCode == 501 && mNotificationManager != null) {
				notificationChannel = mNotificationManager.getNotificationChannel("team_chat_2");

				Uri sound = null;

				if (notificationChannel != null)
					sound = notificationChannel.getSound();

				// A missing channel, a channel without sound, or one still on the bundled notifier
				// clears the stored key (null) and blanks the summary instead of storing the
				// default URI.
				if (sound == null || sound.equals(defaultSound)) {
					editor.putString("team_sound", null);
					editor.apply();
					teamImSoundPreference.setSummary("");

				} else {
					String title = RingtoneManager.getRingtone(getParentActivity(), sound).getTitle(getParentActivity());
					editor.putString("team_sound", sound.toString());
					editor.apply();

					teamImSoundPreference.setSummary(title);

				}

			} else if (requestCode == 502 && mNotificationManager != null) {
				notificationChannel = mNotificationManager.getNotificationChannel("private_chat_2");
				Uri sound = null;

				if (notificationChannel != null)
					sound = notificationChannel.getSound();

				// Same rule as the team channel, applied to "private_chat_2" and the
				// colleague_sound key.
				if (sound == null || sound.equals(defaultSound)) {
					editor.putString("colleague_sound", null);
					editor.apply();
					oneOnOneImSoundPreference.setSummary("");

				} else {
					String title = RingtoneManager.getRingtone(getParentActivity(), sound).getTitle(getParentActivity());
					editor.putString("colleague_sound", sound.toString());
					editor.apply();

					oneOnOneImSoundPreference.setSummary(title);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    	// Preferences must be inflated by addPreferencesFromResource before any findPreference
    	// call below, or each lookup returns null.
    	parentActivity = getParentActivity();
    	WeakReference<NotificationPreferenceFragment> weakReference = new WeakReference<NotificationPreferenceFragment>(this);
		addPreferencesFromResource(R.xml.notification_settings_preference);
		preferences = SettingPreferencesUtility.INSTANCE.get(getParentActivity());
		SharedPreferences.Editor editedPrefs = preferences.edit();

		// Checkbox flags default to false, the reminder flag to true, and the non-team option to
		// Constants.IMPORTANT_STR when nothing has been saved.
		boolean primary_updates_val = preferences.getBoolean("primary_updates_val_pref", false);
		boolean secondary_updates_val = preferences.getBoolean("secondary_updates_val_pref", false);
		boolean mention_updates_val = preferences.getBoolean("mention_updates_val_pref", false);
		boolean direct_message_val = preferences.getBoolean("send_direct_messages", false);
		boolean team_chats_val = preferences.getBoolean("team_chats_val_pref", false);
		boolean one_o_one_val = preferences.getBoolean("one_o_one_val_pref", false);
		boolean reminderNotifyVal = preferences.getBoolean("reminder_notify_on_mobile", true);
		String notify_on_mobile = preferences.getString("notify_on_mobile", Constants.IMPORTANT_STR);

		primaryUpdatesPreference = (IconCheckBoxPreference) findPreference("primary_updates_preference");
		primaryUpdatesPreference.setOnPreferenceChangeListener(weakReference.get());
		primaryUpdatesPreference.setChecked(primary_updates_val);
		applyIconAndHide(primaryUpdatesPreference);

		secondaryUpdatesPreference = (IconCheckBoxPreference) findPreference("secondary_updates_preference");
		secondaryUpdatesPreference.setOnPreferenceChangeListener(weakReference.get());
		secondaryUpdatesPreference.setChecked(secondary_updates_val);
		applyIconAndHide(secondaryUpdatesPreference);

		mentionUpdatesPreference = (IconCheckBoxPreference) findPreference("mention_updates_preference");
		mentionUpdatesPreference.setOnPreferenceChangeListener(weakReference.get());
		mentionUpdatesPreference.setChecked(mention_updates_val);
		applyIconAndHide(mentionUpdatesPreference);

		directMessagesUpdatePreference = (IconCheckBoxPreference)findPreference("direct_messages_update_preference");
		directMessagesUpdatePreference.setOnPreferenceChangeListener(weakReference.get());
		directMessagesUpdatePreference.setChecked(direct_message_val);
		directMessagesUpdatePreference.setTitle(ConfigurationCache.MessageLabel);
		applyIconAndHide(directMessagesUpdatePreference);

		nonTeamNotifPreference = (CustomPreference) findPreference("non_team_notif_pref");
		nonTeamNotifPreference.setOnPreferenceClickListener(weakReference.get());

		// Case-insensitive mapping of the stored option to an index: IMPORTANT_STR gives 1,
		// NOTHING_STR gives 2, any other value, including EVERYTHING_STR, gives 0.
		selectedOption = 0;
		if(notify_on_mobile.equalsIgnoreCase(Constants.IMPORTANT_STR))
			selectedOption = 1;
		else if(notify_on_mobile.equalsIgnoreCase(Constants.NOTHING_STR))
			selectedOption = 2;

		handleNonTeamPrefUI(selectedOption);
		


		reminderNotifPreference = (IconCheckBoxPreference) findPreference("reminder_notif_pref");
		reminderNotifPreference.setOnPreferenceChangeListener(weakReference.get());
		reminderNotifPreference.setChecked(reminderNotifyVal);
		applyIconAndHide(reminderNotifPreference);
		

		reminderInfoPreference = (CustomPreference) findPreference("reminder_info_pref");
		reminderInfoPreference.setOnPreferenceClickListener(weakReference.get());


		teamImUpdatePreference = (IconCheckBoxPreference)findPreference("team_im_update_preference");
		teamImUpdatePreference.setOnPreferenceChangeListener(weakReference.get());
		teamImUpdatePreference.setChecked(team_chats_val);
		applyIconAndHide(teamImUpdatePreference);

		oneOnOneUpdatePreference= (IconCheckBoxPreference)findPreference("one_o_one_update_preference");
		oneOnOneUpdatePreference.setOnPreferenceChangeListener(weakReference.get());
		oneOnOneUpdatePreference.setChecked(one_o_one_val);
		applyIconAndHide(oneOnOneUpdatePreference);

		oneOnOneImSoundPreference = (CustomPreference)findPreference("one_o_one_im_sound_preference");
		oneOnOneImSoundPreference.setOnPreferenceClickListener(weakReference.get());
		colleagueSound = preferences.getString("colleague_sound", null);
		// A saved "NONE" or a missing value leaves the summary set in the XML; otherwise the
		// ringtone title is looked up from the stored URI.
		if (colleagueSound != null && !(colleagueSound.equalsIgnoreCase("NONE"))) {
			Uri ringtoneUri = Uri.parse(colleagueSound);
			Ringtone ringtoneColleague = RingtoneManager.getRingtone(getParentActivity(), ringtoneUri);
			String title = ringtoneColleague.getTitle(getParentActivity());
			oneOnOneImSoundPreference.setSummary(title);
		}

		teamImSoundPreference = (CustomPreference )findPreference("team_im_sound_preference");
		teamImSoundPreference.setOnPreferenceClickListener(weakReference.get());
		teamSound = preferences.getString("team_sound", null);
		if (teamSound != null && !(teamSound.equalsIgnoreCase("NONE"))) {
			Uri ringtoneUriTeam = Uri.parse(teamSound);
			Ringtone ringtoneTeam = RingtoneManager.getRingtone(getParentActivity(), ringtoneUriTeam);
			String title = ringtoneTeam.getTitle(getParentActivity());
			teamImSoundPreference.setSummary(title);
		}

		//hiding preferences regarding version based
		PreferenceScreen rootPreferences = (PreferenceScreen) findPreference("root_preferences");
		CustomPreferenceCategory notificationOptionPreferenceCategory, preferenceCategory;
		// On a supported version the four hidden update checkboxes are removed from their category
		// first; the later checks may then remove whole categories.
		if(getParentActivity().isVersionSupported){
			notificationOptionPreferenceCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("type_of_notification_category");
			notificationOptionPreferenceCategory.removePreference(primaryUpdatesPreference);
			notificationOptionPreferenceCategory.removePreference(secondaryUpdatesPreference);
			notificationOptionPreferenceCategory.removePreference(mentionUpdatesPreference);
			notificationOptionPreferenceCategory.removePreference(directMessagesUpdatePreference);

			// App type 7 keeps only the non-team category and retitles it as plain notifications
			// in upper case.
			if(EngageApp.getAppType() == 7){
				rootPreferences.removePreference(notificationOptionPreferenceCategory);
				rootPreferences.removePreference(getPreferenceScreen().findPreference("REMINDER_NOTIFITIONS"));
				rootPreferences.removePreference((CustomPreferenceCategory) getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS"));
				((CustomPreferenceCategory) getPreferenceScreen().findPreference("NON_TEAM_NOTIFITIONS")).setTitle(getString(R.string.str_notifications).toUpperCase());

			}


			// For server version 13.2 the screen keeps only the reminder section, so the toolbar
			// is retitled to match.
			if(Utility.isServerVersion13_2(getParentActivity())) {
				preferenceCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("NON_TEAM_NOTIFITIONS");
				rootPreferences.removePreference(preferenceCategory);
				rootPreferences.removePreference(notificationOptionPreferenceCategory);
				// app type 7 has taken the sound category out already
				preferenceCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS");
				if(preferenceCategory != null)
					rootPreferences.removePreference(preferenceCategory);

				getParentActivity().toolBar.removeAllActionViews();
				getParentActivity().toolBar
						.setActivityName(getResources().getString(R.string.str_chat_reminder_settings_title), getParentActivity(), true);
			}

			if(!AppManager.isMangoChat){
				rootPreferences.removePreference(notificationOptionPreferenceCategory);
				// Null check because the app type 7 or version 13.2 branch may already have
				// removed this category.
				preferenceCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS");
				if(preferenceCategory != null)
					rootPreferences.removePreference(preferenceCategory);
			}
		}else{
			// Unsupported versions lose the non-team and reminder categories and keep the older
			// checkbox and sound sections.
			preferenceCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("NON_TEAM_NOTIFITIONS");
			rootPreferences.removePreference(preferenceCategory);
			rootPreferences.removePreference(getPreferenceScreen().findPreference("REMINDER_NOTIFITIONS"));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		Log.d("", "PREF "+preference + " NEW VAL ");

		if (preference.getKey().equalsIgnoreCase("primary_updates_preference")) {
			primaryUpdatesPreference.setChecked((boolean) newValue);
		}else if (preference.getKey().equalsIgnoreCase("secondary_updates_preference")) {
			secondaryUpdatesPreference.setChecked((boolean) newValue);
		}else if (preference.getKey().equalsIgnoreCase("mention_updates_preference")) {
			mentionUpdatesPreference.setChecked((boolean) newValue);
		}else if (preference.getKey().equalsIgnoreCase("direct_messages_update_preference")) {
			directMessagesUpdatePreference.setChecked((boolean) newValue);
		}else if (preference.getKey().equalsIgnoreCase("team_im_update_preference")) {
			teamImUpdatePreference.setChecked(false);
		}else if (preference.getKey().equalsIgnoreCase("one_o_one_update_preference")) {
			oneOnOneUpdatePreference.setChecked((boolean) newValue);
		}

		return true;
	}


	@Override
	public boolean onPreferenceClick(Preference p) {

		Log.d("", "Preference Clicked "+p);

		SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(getParentActivity());

		if(p.getKey().equalsIgnoreCase("team_im_sound_preference")){

			if(!Utility.isAndroidO(getParentActivity())){
				Intent teamIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				teamIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				teamIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, p.getTitle());
				// Passes the current stored sound so the picker opens with it preselected.
				teamSound = preferences.getString("team_sound", null);
				if (teamSound != null) {
					teamIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(teamSound));
				}
				startActivityForResult(teamIntent, 100);
			}else
				launchChannelSettings("team_chat_2", p.getTitle(), preferences);

		}else if(p.getKey().equalsIgnoreCase("one_o_one_im_sound_preference")){

			if(!Utility.isAndroidO(getParentActivity())){
				Intent g2gIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				g2gIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				g2gIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, p.getTitle());
				colleagueSound = preferences.getString("colleague_sound", null);
				if (colleagueSound != null) {
					g2gIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(colleagueSound));
				}
				startActivityForResult(g2gIntent, 101);
			}else
				launchChannelSettings("private_chat_2", p.getTitle(), preferences);

		}else if(p.getKey().equalsIgnoreCase("non_team_notif_pref")){
			Intent nonTeamIntent = new Intent(getParentActivity(),NotificationSetting.class);
			nonTeamIntent.putExtra("selectedOpt", selectedOption);
			getParentActivity().isActivityPerformed = true;
			// Started from the activity rather than the fragment, so the result for code 102 is
			// delivered to the activity's onActivityResult, not to this fragment's.
			getParentActivity().startActivityForResult(nonTeamIntent, 102);
		} else if (p.getKey().equalsIgnoreCase("reminder_info_pref")) {
			getParentActivity().isActivityPerformed = true;
			Intent intent = new Intent(getParentActivity(), AppIntroAnimation.class);
			intent.putExtra("fromReminder",true);
			startActivity(intent);
		} else {
			return false;
		}
		getParentActivity().isActivityPerformed = true;
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// reminderNotifPreference and preferences are both set in onCreatePreferences, so this
		// check also guards preferences.
		if(reminderNotifPreference != null){
			boolean reminderNotifyVal = preferences.getBoolean("reminder_notify_on_mobile", true);

			if(!WidgetProvider.isWidgetActive(getParentActivity()))
				reminderNotifPreference.setSummary(R.string.str_widget_off_info);
			else
				reminderNotifPreference.setSummary("");
			reminderNotifPreference.setChecked(reminderNotifyVal);
		}
	}

	/**
	 *  Request for Save Notification Settings
	 */
	protected void updateNotificationSettingsRequest() {

		ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "1");

		if(getParentActivity().isVersionSupported) {
			// nonTeamOption is never null here, because onCreatePreferences always calls
			// handleNonTeamPrefUI with an index of 0, 1 or 2.
			String[] params = {Engage.deviceToken, Engage.app_id, Utility.getDeviceId(getParentActivity().getApplicationContext())
					,String.valueOf(nonTeamOption), String.valueOf(reminderNotifPreference.isChecked()),
					String.valueOf(oneOnOneUpdatePreference.isChecked()),
					String.valueOf(teamImUpdatePreference.isChecked()), "true"
			};

			RequestUtility.sendUserNotificationSettingRequest(getParentActivity(), params);

		} else{
			// Older servers get the full legacy set: stored flags for sections not shown on this
			// screen, defaulting to true, mixed with the hidden checkbox values and fixed "true",
			// "false" and empty entries at set positions.
			String[] params = {Engage.deviceToken, Engage.app_id, Utility.getDeviceId(getParentActivity().getApplicationContext())
					,"true", String.valueOf(preferences.getBoolean("status_updates_val_pref", true)),
					String.valueOf(preferences.getBoolean("colleague_wall_updates_val_pref", true)),
					String.valueOf(directMessagesUpdatePreference.isChecked()), String.valueOf((preferences.getBoolean("team_wall_updates_val_pref", true))),
					"false", String.valueOf(preferences.getBoolean("task_updates_val_pref", true)),
					String.valueOf((preferences.getBoolean("app_feeds_val_pref", true))),
					String.valueOf((preferences.getBoolean("file_updates_val_pref", true))),
					String.valueOf(teamImUpdatePreference.isChecked()),
					String.valueOf(oneOnOneUpdatePreference.isChecked()),
					"false", "", "", "",
					String.valueOf(primaryUpdatesPreference.isChecked()), String.valueOf(secondaryUpdatesPreference.isChecked()),
					String.valueOf(mentionUpdatesPreference.isChecked())
			};

			// The request is queued through TransactionQManager rather than sent inline, and its
			// reply is routed to Cache.responseHandler.
			Transaction trasaction = new Transaction(1, "POST", Constants.JSON_UPDATE_NOTIFICATION_SETTINGS,
					Utility.getCookie(), 132, params, Cache.responseHandler,
					getParentActivity(), null, 1);
			TransactionQManager.getInstance().addRoRToQueue(trasaction);
		}
	}
}
