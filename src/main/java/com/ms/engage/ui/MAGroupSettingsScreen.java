/*
 * Shows and edits the settings of one team or conversation, chosen by the projectId extra: mute,
 * pin, invite permission, notification preference, link and email copy, edit, leave and delete.
 * onCreate looks the team up in MATeamsCache, then in MAConversationCache, works out ownership and
 * delete rights, and shows or hides each section by team kind and server version. User actions
 * send requests through RequestUtility. cacheModified receives the results and posts message codes
 * through mHandler, and handleUI then refreshes the mute, pin and invite views. The switch
 * listeners, dialogs and refresh helpers all share the team object, whose isMute, muteEndTime and
 * isPinned fields drive what the views show.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;
import app.util.prefs.version.VersionCompareHelper;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class MAGroupSettingsScreen extends ProjectBaseActivity implements View.OnClickListener {
	public static final String TAG = "GroupSettingsScreen";

	/**
	 * Resolved in onCreate; if it stays null the activity finishes at once, so the other methods
	 * read it without null checks.
	 */
	Project team;
	/**
	 * Last known server value of the invite permission; the invite switch is reset to it when the
	 * network is missing and when request 272 refreshes it.
	 */
	private boolean canInvite;
	boolean isOwner;
	private Dialog confirmDialog;
	/**
	 * "Y" or "N", the invite state last confirmed by the server; the invite listener compares
	 * against it so that setting the switch to the same value sends no request.
	 */
	private String inviteFlag;
	private String teamId;
	private TextView pinText;
	private boolean notifySettingsEnabled;
	/**
	 * Starts as team.notificationSetting and is then reassigned inside getModuleIcon for the cases
	 * it renders.
	 */
	private int notificationSetting;
	private TextView notifyTitle;
	private TextView notifySummary;

	private MAToolBar toolBar;
	private Dialog muteDialog;
	private SwitchCompat muteSwitch;
	private TextView muteStatusText;
	private SwitchCompat inviteSwitch;

	/**
	 * Every view, request and dialog reaches the activity through this reference, which onCreate
	 * sets before anything else uses it.
	 */
	protected SoftReference<MAGroupSettingsScreen> _instance;

	/**
	 * Decides whether a switch change opens the mute dialog. Turning it on while unmuted opens the
	 * dialog right away. Turning it off while muted opens the unmute dialog only when the network
	 * is up. Turning it off while already unmuted returns without doing anything. A dialog that is
	 * not opened leaves the switch as the user set it until openGalleryPicker syncs it again.
	 */
	CompoundButton.OnCheckedChangeListener muteSwitchListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (!isChecked || team.isMute) {
				if (!Utility.isNetworkAvailable(_instance.get())) {
					return;
				}
				if (!team.isMute) {
					return;
				}
			}
			showMuteOptionsDialog();
		}
	};
	CompoundButton.OnCheckedChangeListener inviteSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Offline, the switch is put back to canInvite and a no-network message is shown, so
			// the view never drifts from the server state.
			if (Utility.isNetworkAvailable(_instance.get())) {
				String inviteFlag = isChecked ? "Y" : "N";
				// For example, with the field at "Y", turning the switch off gives "N", which
				// differs, so a progress dialog appears and the request is sent; the result
				// arrives in cacheModified as request type 271.
				if (!inviteFlag.equalsIgnoreCase(MAGroupSettingsScreen.this.inviteFlag)) {
					showProgressDialog();
					RequestUtility.sendOCGroupInviteColleagueRequest(_instance.get(),
							getIHttpTransactionListener(), inviteFlag, team);
				}
			}
			else {
				inviteSwitch.setChecked(canInvite);
				handleNoNetworkMessage("");
			}
		}
	};
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks from the toolbar logo, pin label, link, notification row, edit rows, leave and
		// delete rows and the confirmation dialog's No button all come here, because each of those
		// views registers this activity as its listener.
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			handleBackKey(false);
		} else if (id == R.id.leave_conv_btn) {
			// launchCameraCapture shows the leave-conversation confirmation dialog; the request is
			// sent only from its Yes button.
			launchCameraCapture();
		} else if (id == R.id.delete_conv_btn || id == R.id.delete_team_layout_line) {
			// storeRecentModels shows the delete confirmation dialog; the delete request is sent
			// only after Yes.
			storeRecentModels();
		} else if (id == R.id.leave_team_layout_line) {
			// the owner deletes the team, other members leave it
			if (isOwner) {
				storeRecentModels();
			} else {
				launchCameraCapture();
			}
		} else if (id == R.id.signout_no_btn_id) {
			// The No button of both confirmation dialogs is wired to this activity, so cancelling
			// here closes whichever dialog is open.
			if (confirmDialog != null) {
				confirmDialog.cancel();
			}
		} else if (id == R.id.edit_team_layout) {
			// The "teamEdit" tag is set in onCreate for owned non-adhoc teams and for teams with
			// canEdit; without it the edit row opens the conversation details editor instead.
			if (v.getTag() != null && v.getTag().equals("teamEdit")) {
				Intent edit_it = new Intent(_instance.get(),
						AddEditTeamScreen.class);
				String whichTeam;
				// teamType 1 is sent as "PRJ", 2 as "GRP", and any other value as "DEP".
				if (team.teamType == 1)
					whichTeam = "PRJ";
				else if (team.teamType == 2)
					whichTeam = "GRP";
				else
					whichTeam = "DEP";
				edit_it.putExtra("whichTeam", whichTeam);
				edit_it.putExtra("projectID", ((MModel) team).id);
				isActivityPerformed = true;
				// Request code 100; a result of 1015 or 1016 from the edit screen is forwarded and
				// closes this screen in onActivityResult.
				startActivityForResult(edit_it, 100);
			} else {
				isActivityPerformed = true;
				Intent intent = new Intent(getApplicationContext(),
						MAEditConvDetailsActivity.class);
				intent.putExtra("convId", teamId);
				startActivity(intent);
				UiUtility.startActivityTransition(_instance.get());
			}
		} else if (id == R.id.getLink) {
			if (team != null && team.mlink != null) {
				Utility.copytext(team.mlink, _instance.get());
				MAToast.makeText(_instance.get(), getString(R.string.copy_to_clipboard),
						Toast.LENGTH_SHORT);
			}
		} else if (id == R.id.pin_it) {
			// The pin label is refreshed right away from team.isPinned. It is refreshed again
			// when request 430 completes in handleUI.
			RequestUtility.sendPinProjectRequest(_instance.get(), team, _instance.get());
			canShowPrompts();
		} else if (id == R.id.notify_details) {
			Intent notificationPref_it = new Intent(_instance.get(),
					NotificationSetting.class);
			// Opened with request code 102, so onActivityResult redraws the notification summary
			// when it returns with data.
			notificationPref_it.putExtra("teamID", ((MModel) team).id);
			(_instance.get()).isActivityPerformed = true;
			(_instance.get()).startActivityForResult(notificationPref_it, 102);
		} else if (id == R.id.image_action_btn) {
			toggleDrawerLayoutNew();
		}
	}

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState If the activity is being re-initialized after
	 *                           previously being shut down then this Bundle contains the data it most
	 *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is
	 *                           null.</b>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		_instance = new SoftReference<>(this);
		// Inflates the settings layout inside the project drawer; every findViewById below depends
		// on this layout being set first.
		setProjectMenuDrawer(R.layout.ma_group_settings_layout_navigation, true);
		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		String activityName = getString(R.string.settings_str);
		toolBar.setActivityName(activityName, _instance.get(), true);

		Intent intent = getIntent();
		// Without extras teamId and team stay null, and the null branch at the end of onCreate
		// closes the screen.
		if (intent != null && intent.getExtras() != null) {
			teamId = intent.getStringExtra("projectId");

			// canInvite is read only when the extra is present; otherwise it keeps its default
			// false and inviteFlag stays null until the server answers.
			if (intent.getExtras().containsKey("canInvite")) {
				canInvite = intent.getBooleanExtra("canInvite", false);
				inviteFlag = canInvite ? "Y" : "N";
			}

			team = MATeamsCache.getInstance().getTeam(teamId);

			if (team == null) {
				// Falls back to the conversation cache, but only a conversation that is also a
				// Project is used, because the rest of the screen reads Project fields.
				MConversation conv = MAConversationCache.master.get(teamId);
				if (conv != null && conv instanceof Project) {
					team = (Project) conv;
				}
			}

			// Adhoc groups are treated as the user's own group, which makes the mute section below
			// visible for them when chat is enabled.
			if (Utility.isAdhocGroup(team)){
				team.isMyGroup = true;
			}
			if (EngageApp.getAppType() == 7) {
				findViewById(R.id.mute_conv_layout).setVisibility(View.GONE);
				findViewById(R.id.mute_team_text).setVisibility(View.GONE);
			} else {
				// The mute switch is set up only for the user's own chat-enabled groups; in the
				// other branches muteSwitch and muteStatusText stay null.
				if (team == null || (team.isMyGroup && team.isChatEnabled)) {
					findViewById(R.id.mute_conv_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.mute_team_text).setVisibility(View.VISIBLE);
					muteStatusText = findViewById(R.id.mute_conv_textview);
					muteSwitch = findViewById(R.id.mute_conv_checkview);
					MAThemeUtil.INSTANCE.setSwitchColor(muteSwitch);
					muteSwitch.setVisibility(View.VISIBLE);
					// Syncs the switch with team before the listener is attached, so this initial
					// setChecked cannot open the mute dialog.
					openGalleryPicker();
					muteSwitch.setOnCheckedChangeListener(muteSwitchListener);
				} else {
					findViewById(R.id.mute_conv_layout).setVisibility(View.GONE);
					findViewById(R.id.mute_team_text).setVisibility(View.GONE);
				}
			}

		}

		readIntent();

		if (team != null) {
			// A team counts as owned when its creator is the signed-in user or has no creator ID;
			// a null creatorID never counts. For example, creatorID "" makes isOwner true, and
			// another user's ID makes it false.
			isOwner = team.creatorID != null
					&& (team.creatorID.equals(Engage.felixId) || team.creatorID.isEmpty());

			if (isOwner) {

				// Owners of an adhoc group get the edit row without a tag, which opens the
				// conversation details editor, plus delete and the invite switch instead of leave.
				if (Utility.isAdhocGroup(team)) {

					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(this);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.delete_conv_btn).setOnClickListener(this);
					findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE); 
					((TextView)findViewById(R.id.delete_team_txt)).setText(
							getString(R.string.str_delete_conv).toUpperCase());
					((TextView)findViewById(R.id.delete_text)).setText(KUtility.INSTANCE.fromHtml(
							getString(R.string.str_confirm_delete_conversation)));
					findViewById(R.id.new_member_setting_txt).setVisibility(View.VISIBLE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.action_header).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
					
					// Shows the invite switch with the intent value, then asks the server for the
					// current setting; its reply, request type 272, updates canInvite in handleUI.
					restoreRecentModels();
					
					RequestUtility.getOCGroupInviteColleagueRequest(_instance.get(),_instance.get(), team);
				}
				else {
					String editTeam = getString(R.string.str_edit)+ " "+ getString(R.string.team_txt);
					((TextView) findViewById(R.id.edit_team)).setText(editTeam);
					findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
					findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(this);
					findViewById(R.id.edit_team_layout).setTag("teamEdit");

					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
					findViewById(R.id.action_header).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.editTeamLayout).setVisibility(View.GONE);

					findViewById(R.id.editTeamLayout).setOnClickListener(this);
				}
			} else if (Utility.isAdhocGroup(team)){

				findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.edit_team_layout).setOnClickListener(this);
				findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
				findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE); 
				((TextView)findViewById(R.id.delete_team_txt)).setText(
						getString(R.string.str_leave_conv).toUpperCase());
				findViewById(R.id.leave_team_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.leave_conv_btn).setOnClickListener(this);
				findViewById(R.id.pin_header_layout1).setVisibility(View.GONE);
				findViewById(R.id.action_header).setVisibility(View.GONE);
				findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
				findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
				

			} else {
				// A member of a non-adhoc group gets only the leave row; the layout's click leads
				// to launchCameraCapture, because isOwner is false here.
				if (team.isMyGroup) {
					findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
					findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.leave_team_txt_line)).setText(
							getString(R.string.str_leave_conv));
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setOnClickListener(this);
					findViewById(R.id.leave_conv_btn).setOnClickListener(this);

				} else {
					findViewById(R.id.edit_team_layout).setVisibility(
							View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(
							View.GONE);
					findViewById(R.id.delete_team_txt).setVisibility(
							View.GONE);
					findViewById(R.id.leave_team_layout).setVisibility(
							View.GONE);
					findViewById(R.id.action_header).setVisibility(
							View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(
							View.GONE);
					findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
				}
				findViewById(R.id.action_header).setVisibility(View.GONE);
				findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
				// canEdit brings back the edit row with the "teamEdit" tag even though the user is
				// not the owner, so the team edit screen opens.
				if (team.canEdit) {
					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(this);
					findViewById(R.id.edit_team_layout).setTag("teamEdit");

				}
			}

			// Guests and adhoc groups are never offered team deletion. For other teams three
			// checks must all pass: the configuration must allow deleting this team type, the user
			// must be the owner, an admin or a team admin, and the team must be the user's own
			// group or a public one seen by an admin.
			boolean isDeleteTeamEnabled = false;
			if(!Engage.isGuestUser && !Utility.isAdhocGroup(team)){

				isDeleteTeamEnabled =  (team.teamType == 1
						&& ConfigurationCache.canDeleteProject)
						|| (team.teamType == 2
						&& ConfigurationCache.canDeleteGroup)
						|| (team.teamType == 3
						&& ConfigurationCache.canDeleteDept);


				// For example, teamType 2 with canDeleteGroup set and the user a team admin passes
				// this step, yet fails the next one when team.isMyGroup is false and the user is
				// not an admin.
				if (isDeleteTeamEnabled)
					isDeleteTeamEnabled = isOwner || Engage.isAdmin
							|| team.isTeamAdmin;

				if (isDeleteTeamEnabled)
					isDeleteTeamEnabled = team.isMyGroup ||  (Engage.isAdmin && !team.isPrivate);

			}

			// The tag marks the delete row; its click leads to storeRecentModels no matter who the
			// user is.
			if (isDeleteTeamEnabled) {
				findViewById(R.id.delete_team_layout_line).setVisibility(View.VISIBLE);
				findViewById(R.id.delete_team_layout_line).setOnClickListener(this);
				findViewById(R.id.delete_team_layout_line).setTag("DELETE_TEAM");
			} else if (!isOwner && !Utility.isAdhocGroup(team)) {
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout_line).setVisibility(View.GONE);
			}

			if (team.mlink != null && !team.mlink.isEmpty()) {
				findViewById(R.id.getLink).setVisibility(View.VISIBLE);
				findViewById(R.id.getLink).setOnClickListener(this);
				findViewById(R.id.action_header).setVisibility(View.VISIBLE);
			}

			if(team.emailID != null  && !team.emailID.isEmpty()){
				findViewById(R.id.conv_email_view_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.conv_email_view).setOnClickListener(v -> {
					if(Utility.copytext(team.emailID, _instance.get()))
						MAToast.makeText(_instance.get(), getString(R.string.copy_to_clipboard),
							Toast.LENGTH_SHORT);
				});
			}

			// Teams with convSpecialType can be neither left nor deleted, whatever the earlier
			// branches set.
			if (team.convSpecialType) {
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
				findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout_line).setVisibility(View.GONE);
			}
			// check for pinning a channel
			SharedPreferences sp = PulsePreferencesUtility.INSTANCE.get(_instance.get());
			// The server version is compared number by number, and a missing value counts as
			// "0.0". For example, "13.0" and "12.5" pass the check, while "12.3" and "0.0" do not.
			boolean showOption = VersionCompareHelper.compare(sp.getString("mangoapps_current_version", "0.0"), "12.4") > -1;
			pinText = (TextView) findViewById(R.id.pin_it);
			// On an older server, and for adhoc groups, the pin label, its header, the actions
			// header and the link are hidden together, even when a link was shown above.
			if (showOption && !Utility.isAdhocGroup(team)) {
				canShowPrompts();
				findViewById(R.id.action_header).setVisibility(View.VISIBLE);
			} else {
				pinText.setVisibility(View.GONE);
				findViewById(R.id.pin_header_layout1).setVisibility(View.GONE);
				findViewById(R.id.action_header).setVisibility(View.GONE);
				findViewById(R.id.getLink).setVisibility(View.GONE);
			}
			 notificationSetting = team.notificationSetting;
			 // This uses the same comparison against "12.91". For example, "12.95" enables
			 // notification settings, while "12.9" does not.
			 notifySettingsEnabled = VersionCompareHelper.compare(sp.getString("mangoapps_current_version", "0.0"),
					 "12.91") > (-1);
			// The notification row appears only for the user's own non-adhoc groups that are not
			// convSpecialType, on a server that passes the version check.
			if (notifySettingsEnabled && !Utility.isAdhocGroup(team) && team.isMyGroup && !team.convSpecialType) {
				findViewById(R.id.notify_label).setVisibility(View.VISIBLE);
				findViewById(R.id.notify_details).setVisibility(View.VISIBLE);
				findViewById(R.id.notify_details).setOnClickListener(this);
				notifyTitle = (TextView) findViewById(R.id.notify_title);
				notifySummary = (TextView) findViewById(R.id.notify_summary);
				getModuleIcon(notificationSetting);
			} else {
				findViewById(R.id.notify_label).setVisibility(View.GONE);
				findViewById(R.id.notify_details).setVisibility(View.GONE);
			}
			// Adhoc groups get no drawer menu button in the toolbar.
			if (!Utility.isAdhocGroup(team))
				toolBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, _instance.get());
		} else {
			// No team could be found for the given ID, so the screen closes before any view uses
			// team.
			isActivityPerformed = true;
			finish();
		}
	}

	private void getModuleIcon(int notificationSetting) {
		// On a server that passes isServerVersion13_2 the row shows only a fixed summary, and the
		// stored setting is not rendered.
		if (Utility.isServerVersion13_2(_instance.get())){
			notifyTitle.setVisibility(View.GONE);
			notifySummary.setText(R.string.str_edit_team_notification);

		}
		else{
			String title = getString(R.string.non_team_notif_pref_title);
			String moduleName=getString(R.string.non_team_notif_pref_title);
			int color=getResources().getColor(R.color.grey_company_news);
			// Each case fills the title format with a level name and fills the summary with the
			// team name. -1 clears the title and shows the default summary in black. For values
			// not listed, title and summary keep the unformatted title string.
			switch (notificationSetting) {
				case 0:
					title = String.format(getString(R.string.non_team_notif_pref_title),
							getString(R.string.everything_str));
					moduleName = String.format(getString(R.string.everything_notification_team_desc), team.name);
					this.notificationSetting = 0;
					break;
				case 1:
					title = String.format(getString(R.string.non_team_notif_pref_title),
							getString(R.string.important_items_only_str));
					moduleName = String.format(getString(R.string.important_notification_team_desc), team.name);
					this.notificationSetting = 1;
					break;
				case 2:
					title = String.format(getString(R.string.non_team_notif_pref_title),
							getString(R.string.nothing_str));
					moduleName = String.format(getString(R.string.nothing_notification_team_desc), team.name);
					this.notificationSetting = 2;
					break;
				case 3:
					title = String.format(getString(R.string.non_team_notif_pref_title),
							getString(R.string.admin_item_only));
					moduleName = String.format(getString(R.string.admin_item_notification_desc), team.name);
					this.notificationSetting = 4;
					break;
				case -1:
					title = "";
					moduleName = getString(R.string.str_default_team_notification_setting);
					color=getResources().getColor(R.color.black);
					break;
			}
			// Only case -1 empties the title, so only then is the title view hidden.
			if(title.isEmpty()) {
				notifyTitle.setVisibility(View.GONE);
			}
			else {
				notifyTitle.setText(title);
				notifyTitle.setVisibility(View.VISIBLE);
			}
			notifySummary.setText(moduleName);
			notifySummary.setTextColor(color);
		}
	}

	/**
	 * Sets up the invite switch. The listener is removed while the stored value is applied, so
	 * this programmatic change sends no request, and is then attached again.
	 */
	private void restoreRecentModels() {
		inviteSwitch = findViewById(R.id.grp_settings_checkbox);
		MAThemeUtil.INSTANCE.setSwitchColor(inviteSwitch);
		inviteSwitch.setVisibility(View.VISIBLE);
		inviteSwitch.setOnCheckedChangeListener(null);
		inviteSwitch.setChecked(canInvite);
		inviteSwitch.setOnCheckedChangeListener(inviteSwitchListener);
	}

	/**
	 * Builds the delete confirmation. Yes runs handleDeleteConvConfirmAction, and No goes through
	 * onClick, which cancels confirmDialog.
	 */
	private void storeRecentModels() {
		confirmDialog = null;
		confirmDialog = UiUtility.getDialogBox(_instance.get(),
				null, getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you)+" "+getString(R.string.team_txt).toLowerCase()
				+ " ?");

		confirmDialog.findViewById(R.id.signout_yes_btn_id)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleDeleteConvConfirmAction();
					}
				});
		confirmDialog.findViewById(R.id.signout_no_btn_id)
				.setOnClickListener(this);
		confirmDialog.show();
	}

	/**
	 * Builds the leave confirmation. Yes cancels the dialog, shows progress and sends the leave
	 * request; its result arrives in cacheModified and handleLeaveConversation.
	 */
	private void launchCameraCapture() {
		confirmDialog = UiUtility.getDialogBox(_instance.get(),
				null, R.string.str_leave_conv, R.string.str_confirm_leave_conv);

		confirmDialog.findViewById(R.id.signout_yes_btn_id)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.cancel();
						showProgressDialog();
						RequestUtility.sendOCLeaveConversationRequest(_instance.get(),
								getApplicationContext(), team,
								Cache.responseHandler);
					}
				});
		confirmDialog.findViewById(R.id.signout_no_btn_id)
				.setOnClickListener(this);
		confirmDialog.show();
	}

	/**
	 * updateModel true sets result 1015 before finishing; cacheModified passes true after a leave
	 * or delete succeeds.
	 */
	private void handleBackKey(boolean updateModel) {
		isActivityPerformed = true;
		
		if(updateModel){
			setResult(1015);
		}
		
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}

	/**
	 * Also re-registers the click listener, then labels the action by the cached isPinned flag,
	 * followed by the team word: unwatch when pinned and pin otherwise.
	 */
	private void canShowPrompts() {
		pinText.setOnClickListener(_instance.get());
		String pin = (team.isPinned) ? getString(R.string.str_dm_unwatch)
				: getString(R.string.str_pin);
		pin += " " + getString(R.string.team_txt);
		pinText.setText(pin);
	}

	/**
	 * Syncs the mute switch and status text with team. muteEndTime holds epoch milliseconds as
	 * text. "0" means muted until turned back on, and an empty value shows the plain mute text.
	 * The switch listener stays attached here, so callers that must not open the dialog detach it
	 * first.
	 */
	private void openGalleryPicker() {
		if (team != null && team.isMute) {
			muteStatusText.setVisibility(View.VISIBLE);
			String str = "";
			// muteEndTime is non-empty and not "0", so it holds the end time in milliseconds,
			// which is shown formatted in the user's time zone offset.
			if (team.muteEndTime.length() != 0
					&& !team.muteEndTime.equals("0")) {
				Long epochTime = Long.parseLong(team.muteEndTime);
				String until = TimeUtility.formatTimeForMute(epochTime);
				until = TimeUtility.formatTimeForMuteNotification(until,
						CommonHelpers.newBuilderFromString("")
								.append(TimeUtility.getTimeZoneOffset()).toString());
				str = String.format(getString(R.string.str_notif_paused_until_format), until);
				muteStatusText.setText(str);
			} else if (!team.muteEndTime.equals("0")) {
				str = getString(R.string.str_mute);
				muteStatusText.setText(str);
			} else {
				str = String.format(getString(R.string.str_notif_paused_until_format),
						getString(R.string.str_turn_it_on));
				muteStatusText.setText(str);
			}
			// This runs with the mute listener attached unless the caller detached it; a changed
			// state here goes through muteSwitchListener.
			muteSwitch.setChecked(true);
		} else {
			muteSwitch.setChecked(false);

			muteStatusText.setVisibility(View.GONE);
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		
		
		Log.d(TAG, "cacheModified() : BEGIN");

        /*------Start: Cancel the dialog in case of success as well as error--------*/
		if (this.progressDialog_new != null) {
			this.progressDialog_new.cancel();
		}
        /*------End: Cancel the dialog in case of success as well as error--------*/

		HashMap<String, Object> mResponse = transaction.mResponse
				.response;                  // -- Response corresponding to request sent in this transaction
		// The base class handles the response first; everything below runs only for results it
		// left unhandled.
		MResponse mFinalResponse = super.cacheModified(transaction);   // -- Base class implementation of cacheModified returns the final response for request sent
		int requestType = transaction.requestType;                 // -- Request type of request sent in this transaction

		if (!mFinalResponse.isHandled) {
			if (mFinalResponse.isError) {

				if (mFinalResponse.errorString != null
						&& mFinalResponse.errorString.trim().length() > 0) {
					// Non-empty error text is posted with what -1 and arg1 -162, which the base
					// handleUI receives because this class handles only what 1.
					Message mMessage = mHandler.obtainMessage(
							-1,
							-162, 0,
							mFinalResponse.errorString);
					mHandler.sendMessage(mMessage);
				}

				// For request types 269 and 283 the server's error map message is posted as well,
				// so two messages can be posted for one failure.
				if (requestType == 269
						|| requestType == 283) {
					HashMap<String, String> errorMap = (HashMap<String, String>) mResponse
							.get("error"); // -- Holds error data returned by server
											// for failed requests
					if (errorMap != null) {
						String message = errorMap.get("message");
						Message mMessage = mHandler
								.obtainMessage(
										-1,
										-162,
										0, message);
						mHandler.sendMessage(mMessage);
					}
				}
				// Request 430 is posted even on failure, so the pin label is redrawn from
				// team.isPinned in either case.
				if (requestType == 430) {
					Message message = mHandler.obtainMessage(1,
							requestType, 3);
					mHandler.sendMessage(message);
				}

			} else {
				if (requestType == 269
						|| requestType == 283) {
					// Success for request types 269 and 283 closes the screen with result 1015,
					// which tells the caller the model changed; a conversation left or deleted leaves the cache.
					MAConversationCache.getInstance().deleteConv(((MModel) team).id, getApplicationContext());
					handleBackKey(true);
				} else if (requestType == 430) {
					Message message = mHandler.obtainMessage(
							1,
							requestType, 3);
					mHandler.sendMessage(message);

				} else if(requestType == 271){
					// The first request parameter is the "Y" or "N" that the invite listener sent;
					// it becomes the new confirmed inviteFlag.
					String[] params = transaction.requestParam;
					boolean canInvite = params[0].equalsIgnoreCase("Y") ? true
							: false;
					inviteSwitch.setChecked(canInvite);
					inviteFlag = params[0];
				} else if (requestType == 272
						|| requestType == 286
						|| requestType == 287) {
					// Posted as what 1 with arg2 3, which handleUI treats as the success case for
					// each of these request types.
					Message message = mHandler.obtainMessage(1, requestType,
							3);
					mHandler.sendMessage(message);
				}
			}
		}

		Log.d(TAG, "cacheModified() : END");

		return mFinalResponse;
	}

	@Override
	public void gotIM(EngageMMessage incomingimsg) {

		Log.d(TAG, "gotIM() BEGIN");

		// Any incoming message clears this conversation's pending push notification while the
		// screen is open.
		Cache.removeConvFromPushNotif(teamId);

		// Only messages of subType 5 are passed on to the base class; every other subType stops
		// here.
		if (incomingimsg.subType == 5) {

			super.gotIM(incomingimsg);

		}


	}

	protected void handleDeleteConvConfirmAction() {

		confirmDialog.cancel();
		showProgressDialog();
		// Sends the delete for the team's ID; a success in cacheModified removes the conversation
		// from the cache and closes with result 1015.
		RequestUtility.sendDeleteConversationRequest(((MModel) team).id, _instance.get(),
				Cache.responseHandler);
	}

	@Override
	protected void handleLeaveConversation(EngageMMessage incomingimsg) {

		super.handleLeaveConversation(incomingimsg);

		// Closes only when the leave event is for the conversation shown here, comparing IDs
		// without regard to case.
		if (teamId != null
				&& ((MModel) incomingimsg.conv).id.equalsIgnoreCase(teamId)) {

			setResult(1015);
			isActivityPerformed = true;
			finish();
		}
	}

	/**
	 * index is the list position in the mute dialog: 0 to 4 mute for 30 minutes, 1 hour, 8 hours,
	 * a day or a week. Any other index, such as 5 for until unmuted, leaves endTime at 0 and both
	 * time strings empty.
	 */
	protected void handleMuteConversation(int index) {

		String muteUntil = "";
		String unmuteUntil = "";
		long endTime = 0;
		int timeZoneOffset;

		timeZoneOffset = TimeUtility.getTimeZoneOffset();

		switch (index) {
			case 0:
				muteUntil = TimeUtility
						.formatTimeForMute(System.currentTimeMillis());
				// 30 * 60 * 1000 is 1,800,000 ms; the (long) cast makes the multiplication long,
				// which matters for the week case, 604,800,000 ms.
				endTime = System.currentTimeMillis()
						+ (30 * 60 * (long) 1000);
				unmuteUntil = TimeUtility.formatTimeForMute(endTime);
				endTime = System.currentTimeMillis()
						+ (30 * 60 * (long) 1000);
				break;

			case 1:
				muteUntil = TimeUtility
						.formatTimeForMute(System.currentTimeMillis());
				endTime = System.currentTimeMillis()
						+ (1 * 60 * 60 * (long) 1000);
				unmuteUntil = TimeUtility.formatTimeForMute(endTime);
				endTime = System.currentTimeMillis()
						+ (1 * 60 * 60 * (long) 1000);
				break;

			case 2:
				muteUntil = TimeUtility
						.formatTimeForMute(System.currentTimeMillis());
				endTime = System.currentTimeMillis()
						+ (8 * 60 * 60 * (long) 1000);
				unmuteUntil = TimeUtility.formatTimeForMute(endTime);
				endTime = System.currentTimeMillis()
						+ (8 * 60 * 60 * (long) 1000);
				break;

			case 3:
				muteUntil = TimeUtility
						.formatTimeForMute(System.currentTimeMillis());
				endTime = System.currentTimeMillis()
						+ (24 * 60 * 60 * (long) 1000);
				unmuteUntil = TimeUtility.formatTimeForMute(endTime);
				endTime = System.currentTimeMillis()
						+ (24 * 60 * 60 * (long) 1000);
				break;

			case 4:
				muteUntil = TimeUtility
						.formatTimeForMute(System.currentTimeMillis());
				endTime = System.currentTimeMillis()
						+ (24 * 7 * 60 * 60 * (long) 1000);
				unmuteUntil = TimeUtility.formatTimeForMute(endTime);
				endTime = System.currentTimeMillis()
						+ (24 * 7 * 60 * 60 * (long) 1000);
				break;
			default:
				break;
		}

		// Offline, nothing is changed or sent; the mute dialog's dismiss listener then resets the
		// switch from team.
		if (Utility.isNetworkAvailable(_instance.get())) {
			
			// team is updated before the request is sent, so the switch and status text show the
			// new state at once; the server's reply then arrives as request 286.
			team.isMute = true;
			team.muteEndTime = CommonHelpers.concatLong("", endTime);
			openGalleryPicker();
			RequestUtility.sendMuteConversationRequest(((MModel) team).id, muteUntil, unmuteUntil,
					CommonHelpers.concatStringInt("", timeZoneOffset), _instance.get(),
					Cache.responseHandler);
		}
	}

	@Override
	public void handleUI(Message message) {

		// Only what 1, posted by cacheModified, is handled here; 286 has no return, so the base
		// handleUI also receives it.
		if (message.what == 1) {
			
			if (message.arg1 == 286) {
				// arg2 4 resyncs the switch and text from team; arg2 3 is the success that
				// cacheModified posts.
				if (message.arg2 == 4) {
					openGalleryPicker();
				} else if (message.arg2 == 3) {
					String formatTime = "";
					String successMessgae = getResources()
							.getString(R.string.str_mute_response_success);
					// The end time is added to the toast only for groups with a timed mute; for a
					// mute until turned back on, muteEndTime is "0" and the toast has no time.
					if (team != null
							&& team.isGroup
							&& team.muteEndTime.length() != 0
							&& !team.muteEndTime.equals("0")) {
						Long epoch = Long.parseLong(team.muteEndTime);
						formatTime = TimeUtility.formatTimeForMute(epoch);
						formatTime = TimeUtility.formatTimeForMuteNotification(
								formatTime, CommonHelpers.newBuilderFromString("")
										.append(TimeUtility.getTimeZoneOffset())
										.toString());
						successMessgae = getResources()
								.getString(R.string.str_mute_response_success)
								+ " "
								+ getString(R.string.str_until)
								+ " "
								+ formatTime;
					}
					Utility.showHeaderToast(_instance.get(), successMessgae,
							Toast.LENGTH_SHORT);
				}
			}

			if (message.arg1 == 430) {
				// update pin text
				canShowPrompts();
				return;
			}
			if (message.arg1 == 287) {
				if (message.arg2 == 4) {
					openGalleryPicker();
				} else if (message.arg2 == 3) {
					Utility.showHeaderToast(_instance.get(),
							getResources().getString(
									R.string.str_unmute_response_success),
							Toast.LENGTH_SHORT);
				}
				return;
			}
			if(message.arg1 == 272){
				// Only owners have the invite switch, so only they copy the server value into
				// canInvite and set the switch again without triggering its listener.
				if(isOwner){
					canInvite = team.canInviteMembers;
					restoreRecentModels();
				}
				return;
			}
		}
		super.handleUI(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() BEGIN");
		// A child screen that changed or removed the team returns 1015; this screen passes it on
		// with convId and closes.
		if (resultCode == 1015) {

			isActivityPerformed = true;


			Intent intent = new Intent();
			intent.putExtra("convId", teamId);


			setResult(1015, intent);
			finish();
			UiUtility.endActivityTransition(_instance.get());

		} else if (resultCode == 1016) {
			isActivityPerformed = true;
			setResult(1016);
			finish();
			UiUtility.endActivityTransition(_instance.get());
		} else if (requestCode == 102 && data != null) {
			getModuleIcon(team.notificationSetting);
		}
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult() END");
	}

	@Override
	protected void onDestroy() {

		Log.d(TAG, "onDestroy() BEGIN");

		super.onDestroy();


		// A progress dialog still open when a request is pending is cancelled here, so it is not
		// left attached to the destroyed activity.
		if (progressDialog_new != null) {
			progressDialog_new.cancel();
			progressDialog_new = null;
		}

		Log.d(TAG, "onDestroy() END");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown() BEGIN");
		// Back is consumed and closes the screen through handleBackKey, with no result code and
		// with the exit transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button finishes without the exit transition that handleBackKey runs.
			isActivityPerformed = true;
			this.finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {

		Log.d(TAG, "onPause() BEGIN");

		super.onPause();

		// Incoming messages reach gotIM only while the screen is in the foreground; the listener
		// is removed on pause and set again on resume.
		if (PushService.getPushService() != null) {

			PushService.getPushService().setGotIMListener(null);
		}
		Log.d(TAG, "onPause() END");

	}

	@Override
	protected void onResume() {

		Log.d(TAG, "onResume() BEGIN");

		super.onResume();

		if (PushService.isRunning && PushService.getPushService() != null) {
			PushService.getPushService().setGotIMListener(_instance.get());
		}
		Log.d(TAG, "onResume() END");

	}

	protected void showMuteOptionsDialog() {
		// One dialog serves both actions: while unmuted it lists mute durations, and while muted
		// it asks to confirm unmute.
		muteDialog = UiUtility.getDialogBox(_instance.get(), null, 0, 0);
		TextView message = muteDialog.findViewById(R.id.message_txt);
		TextView title = muteDialog.findViewById(R.id.title);
		MAThemeUtil.INSTANCE.setTextViewThemeColor(title);
		MAThemeUtil.INSTANCE.setTextViewThemeColor(message);
		if (team.isMute) {
			muteDialog.findViewById(R.id.dialog_layout).setVisibility(
					View.VISIBLE);
			title.setText(R.string.str_unmute);
			message.setText(R.string.str_unmute_notif_title);
		} else {
			message.setVisibility(View.GONE);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(16);
			title.setText(getString(R.string.str_mute_text_settings) + "?");
			title.setPadding(Utility.convertPixelsToDP(0, _instance.get()),
					Utility.convertPixelsToDP(15, _instance.get()), 0,
					Utility.convertPixelsToDP(15, _instance.get()));
		}
		if (!team.isMute) {

			// The order of these labels sets the positions passed to handleMuteConversation: 0 for
			// 30 minutes up to 5 for until unmuted.
			int txtId[] = { R.string.str_for_30_mins, R.string.str_for_1_hour,
					R.string.str_for_8_hours, R.string.str_for_a_day,
					R.string.str_for_a_week, R.string.str_until_unmuted };

			MoreOptionsAdapter moreOptionsAdapter = new MoreOptionsAdapter(
					_instance.get(), txtId, -1, true);
			final ListView moreOptionsListView = new ListView(_instance.get());
			moreOptionsListView.setBackgroundColor(0xfff5f5f5);
			moreOptionsListView.setAdapter(moreOptionsAdapter);

			moreOptionsListView.setClickable(true);
			moreOptionsListView.setItemsCanFocus(false);

			moreOptionsListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {

							// The request is sent before the dialog is dismissed, so the dismiss
							// listener syncs the switch with the already updated team.
							handleMuteConversation(position);
							muteDialog.dismiss();
						}
					});
			((ViewGroup) muteDialog.findViewById(R.id.delete_txt_layout))
					.addView(moreOptionsListView, 2);
			muteDialog.findViewById(R.id.signout_btn_layout)
					.setVisibility(View.GONE);
			muteDialog.findViewById(R.id.seperator_line1).setVisibility(
					View.VISIBLE);
		} else {
			muteDialog.findViewById(R.id.signout_btn_layout)
					.setVisibility(View.VISIBLE);
			muteDialog.findViewById(R.id.seperator_line1).setVisibility(
					View.GONE);
			((Button) muteDialog.findViewById(R.id.signout_yes_btn_id))
					.setText(R.string.unmute);
			((Button) muteDialog.findViewById(R.id.signout_yes_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()));
			((Button) muteDialog.findViewById(R.id.signout_no_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()));
			((Button) muteDialog.findViewById(R.id.signout_no_btn_id))
					.setText(R.string.cancel_txt);
			muteDialog.findViewById(R.id.signout_yes_btn_id)
					.setOnClickListener(_instance.get());
			muteDialog.findViewById(R.id.signout_no_btn_id)
					.setOnClickListener(_instance.get());
			muteDialog.findViewById(R.id.signout_yes_btn_id)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Offline, team stays muted and no request is sent; the dialog still
							// closes and the dismiss listener turns the switch back on.
							if (Utility.isNetworkAvailable(_instance.get())) {
								team.isMute = false;
								openGalleryPicker();
								RequestUtility.sendUnmuteConversationRequest(
										((MModel) team).id, _instance.get(),
										Cache.responseHandler);
							}
							muteDialog.dismiss();
						}
					});
			muteDialog.findViewById(R.id.signout_no_btn_id)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							muteDialog.dismiss();
						}
					});
		}
		// When the dialog closes by any path, including a back press, the switch is synced with
		// team again. The listener is detached during this so the resync does not open another
		// dialog.
		muteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (muteSwitch != null) {
					muteSwitch.setOnCheckedChangeListener(null);
				}
				openGalleryPicker();
				if (muteSwitch != null) {
					muteSwitch.setOnCheckedChangeListener(muteSwitchListener);
				}

			}
		});
		muteDialog.show();
	}
}
