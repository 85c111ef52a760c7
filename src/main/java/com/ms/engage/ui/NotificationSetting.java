/*
 * Shows and saves notification preferences in one of three modes chosen from the intent extras: a
 * team's notification level (everything, importance, nothing, admin), a standalone pick of the
 * same levels that is handed back to the caller, or feed filter switches when opened from feed
 * settings. On 13.2 servers the team mode is replaced by TeamNotificationSettingsFragment, and the
 * feed mode can open MyFeedFilterSettingsFragment in the same fragment container. Save taps send
 * requests through RequestUtility behind a progress dialog. cacheModified turns each unhandled
 * response into a handler message, and handleUI uses it to update caches, reset switches or leave.
 * Leaving mostly goes through handleBack or handleBackKey, which offer a discard dialog when edits
 * are pending and otherwise return selectedOpt with RESULT_OK.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.util.prefs.version.VersionCompareHelper;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Acts as the listener for its own option rows, toolbar buttons and feed switches. onClick
 * dispatches on view id, and onCheckedChanged only records that something changed.
 */
public class NotificationSetting extends EngageBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Passed to views, dialogs, requests and preferences in place of this; it is set first thing
     * in onCreate, before any use.
     */
    private WeakReference<NotificationSetting> activityRef;

    /**
     * Notification level: 0 everything, 1 importance, 2 nothing, 3 admin, as mapped in init and
     * onClick. It is sent to the server as a string and returned to the caller as selectedOpt.
     */
    int selectedOption = 0;
    /**
     * The team's level when the screen opened. Save and the discard prompt appear only while
     * selectedOption differs from it. It stays 0 when the launch came with selectedOpt or the team
     * was not found.
     */
    int originalOption = 0;
    /**
     * Set in standalone mode so that the first, synthesized click from init reaches handleBack and
     * only clears it; later taps then return the choice at once.
     */
    boolean isStandalone = false;
    boolean isTeamNotification;
    String teamId, teamName;
    protected MAToolBar headerBar;
    SwitchCompat teamFeedFilterSwitch;
    SwitchCompat primaryFilterSwitch;
    SwitchCompat secondaryFilterSwitch;
    SwitchCompat mentionsFilterSwitch;
    SwitchCompat pinnedFilterSwitch;
    SharedPreferences preferences;

    /**
     * Set by any watched switch toggle. The feed-mode save and back paths use it to decide whether
     * there is anything to send or discard; it is cleared after a successful feed filter save made
     * while the fragment is open.
     */
    boolean hasChanges;
    private boolean canShowAdmin;
    boolean isFromFeedSettings = false;
    /**
     * The same id is passed to show and dismiss, so cacheModified closes the dialog opened by a
     * save.
     */
    String progressDialogId = "1";
    private boolean isMyFeedsEnabled = false;
    /**
     * Gates the minimum-selection check before a feed filter save.
     */
    boolean isServerVersion13_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        // With bottom navigation on, the layout is wrapped in the menu drawer instead of being set
        // directly.
        if (BaseActivity.isBottomNavigationOn) {
            setMenuDrawer(R.layout.activity_notification_setting);
        } else {
            setContentView(R.layout.activity_notification_setting);
        }
        selectedOption = 0;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // selectedOpt wins over teamID: when both extras are present, the team is never looked
            // up and the screen runs in standalone mode.
            if (bundle.containsKey("selectedOpt")) {
                selectedOption = bundle.getInt("selectedOpt", 0);
            } else if (bundle.containsKey("teamID")) {
                teamId = bundle.getString("teamID", "");
                // If the team is missing from the cache, teamName stays null and
                // isTeamNotification stays false, so init falls back to standalone mode.
                Project team = MATeamsCache.getTeam(teamId);
                if (team != null) {
                    teamName = team.getName();

                    selectedOption = team.notificationSetting;
                    originalOption = selectedOption;
                }
                if (teamName != null && teamName.length() > 0) {
                    isTeamNotification = true;
                }
            }
            if (bundle.containsKey("fromFeedSettings")) {
                isFromFeedSettings = bundle.getBoolean("fromFeedSettings", false);
            }
        }
        preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // This stored value feeds both version gates below; each flag turns on when compare
        // returns 0 or more.
        String versionName = preferences.getString(
                "mangoapps_current_version", "0.0");
        // Feature availability depends on the stored server version
        canShowAdmin = VersionCompareHelper.compare(versionName, "12.91") > -1;

        // Same version rule as above, with a higher threshold. This flag picks between the
        // multi-switch save path and the single team-switch path in onClick and init.
        isMyFeedsEnabled = VersionCompareHelper.compare(versionName, "12.92") > -1;
        isServerVersion13_1 = Utility.isServerVersion13_1(TimeUtility.getContext());
        // init reads every mode flag set above, so it has to run last.
        init();
    }

    /**
     * Builds the UI for the mode picked in onCreate and marks the starting choice. It must run
     * after the flags in onCreate are set.
     */
    void init() {
        final Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);

        if (!isFromFeedSettings) {

            // On 13.2 servers the option list is hidden and the team fragment takes over. The
            // early return skips the title, the listeners and the initial selection below, so back
            // handling then relies on handleBackKey's fragment check.
            if (Utility.isServerVersion13_2(activityRef.get())) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    findViewById(R.id.main_act_content).setVisibility(View.GONE);
                    findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);

                    TeamNotificationSettingsFragment fragment = new TeamNotificationSettingsFragment();
                    Bundle args = new Bundle();
                    args.putString("teamId", teamId);
                    // teamId is null here when the screen was opened with selectedOpt rather than
                    // teamID.
                    fragment.setArguments(args);

                    fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment,
                            TeamNotificationSettingsFragment.TAG).commitAllowingStateLoss();
                }

                return;
            }


            headerBar.setActivityName(getString(R.string.str_selct_notif_pref_title), activityRef.get(), true);


            findViewById(R.id.everything).setOnClickListener(activityRef.get());
            findViewById(R.id.importance).setOnClickListener(activityRef.get());
            findViewById(R.id.nothing).setOnClickListener(activityRef.get());
            // Team mode puts the team name into each option's description; the admin option exists
            // only from server 12.91.
            if (isTeamNotification) {
                ((TextView) findViewById(R.id.importance_text)).setText(String.format(getString(R.string.important_notification_team_desc), teamName));
                ((TextView) findViewById(R.id.everything_desc)).setText(String.format(getString(R.string.everything_notification_team_desc), teamName));
                ((TextView) findViewById(R.id.nothing_desc)).setText(String.format(getString(R.string.nothing_notification_team_desc), teamName));
                ((TextView) findViewById(R.id.admin_text)).setText(String.format(getString(R.string.admin_item_notification_desc), teamName));
                if (canShowAdmin) {
                    findViewById(R.id.admin).setVisibility(View.VISIBLE);
                    findViewById(R.id.admin).setOnClickListener(activityRef.get());
                } else {
                    findViewById(R.id.admin).setVisibility(View.GONE);
                }
                // Clears the toolbar actions; since nothing has changed yet, no Save button is
                // added.
                canShowPrompts();
            } else {
                findViewById(R.id.admin).setVisibility(View.GONE);
                // Marks the synthesized click below, so that it does not immediately return a
                // result.
                isStandalone = true;
            }
            // A throwaway view carrying the id of the current option lets onClick draw the check
            // mark. Example: selectedOption 2 gives R.id.nothing, so only checkbox_btn3 shows. A
            // value outside 0 to 3 leaves the view without an id, and onClick passes it to the
            // base class.
            View view = new View(this);
            if (selectedOption == 0)
                view.setId(R.id.everything);
            if (selectedOption == 1)
                view.setId(R.id.importance);
            if (selectedOption == 2)
                view.setId(R.id.nothing);
            if (selectedOption == 3)
                view.setId(R.id.admin);
            onClick(view);
        } else {

            headerBar.setActivityName(getString(R.string.settings_str), activityRef.get(), true);
            headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.save_txt), activityRef.get());
            // The level list is hidden; only the switches remain.
            findViewById(R.id.options_layout).setVisibility(View.GONE);

            teamFeedFilterSwitch = findViewById(R.id.feed_filter_setting_switch);
            findViewById(R.id.feed_filter_setting_switch_layout).setVisibility(View.VISIBLE);

            // Switches are set before their listeners are attached further down, so loading the
            // stored values does not set hasChanges.
            teamFeedFilterSwitch.setChecked(Engage.isFeedTeamFilterEnable);
            teamFeedFilterSwitch.setEnabled(true);
            // Below 12.92 only the team switch is shown and it gets no listener; the save path
            // then compares it with Engage.isFeedTeamFilterEnable instead of using hasChanges.
            if (isMyFeedsEnabled) {
                headerBar.setActivityName(String.format(getString(R.string.str_news_setting_title_format), ConfigurationCache.InboxLabel), activityRef.get(), true);
                findViewById(R.id.feed_filter_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.my_feeds_filter_layout).setOnClickListener(activityRef.get());
                primaryFilterSwitch = findViewById(R.id.primary_feed_filter_setting_switch);
                secondaryFilterSwitch = findViewById(R.id.secondary_feed_filter_setting_switch);
                mentionsFilterSwitch = findViewById(R.id.mentions_feed_filter_setting_switch);
                pinnedFilterSwitch = findViewById(R.id.pinned_feed_filter_setting_switch);


                primaryFilterSwitch.setChecked(ConfigurationCache.primaryOnlyFilterEnabled);
                secondaryFilterSwitch.setChecked(ConfigurationCache.secondaryOnlyFilterEnabled);
                mentionsFilterSwitch.setChecked(ConfigurationCache.mentionsOnlyFilterEnabled);
                pinnedFilterSwitch.setChecked(ConfigurationCache.pinnedOnlyFilterEnabled);

                primaryFilterSwitch.setOnCheckedChangeListener(activityRef.get());
                secondaryFilterSwitch.setOnCheckedChangeListener(activityRef.get());
                mentionsFilterSwitch.setOnCheckedChangeListener(activityRef.get());
                pinnedFilterSwitch.setOnCheckedChangeListener(activityRef.get());

                teamFeedFilterSwitch.setOnCheckedChangeListener(activityRef.get());
            }
        }

    }

    /**
     * Handles option rows, the toolbar save, the my-feeds row and everything else by view id,
     * checked in that order.
     */
    @Override
    public void onClick(View view) {
        // Each option branch shows one of four check marks and records the level. Outside team
        // mode the pick goes straight to handleBack, which either consumes the init click or
        // returns the result. In team mode, control falls through to canShowPrompts at the end.
        if (view.getId() == R.id.everything) {
            findViewById(R.id.checkbox_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);

            selectedOption = 0;
            if (!isTeamNotification) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.importance) {
            findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.VISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);

            selectedOption = 1;
            if (!isTeamNotification) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.nothing) {
            findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.VISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);

            selectedOption = 2;
            if (!isTeamNotification) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.admin) {
            findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.VISIBLE);

            selectedOption = 3;
            if (!isTeamNotification) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.action_btn || view.getId() == R.id.image_action_btn) {
            // The button's tag holds the resource it was created with; only the save text or the
            // done icon count as a save, and other tags return without doing anything.
            int resId = Utility.getViewTag(view);
            if (resId == R.string.save_txt || resId == R.drawable.done) {
                if (!isTeamNotification) {
                    if (isMyFeedsEnabled) {
                        // While the filter fragment is open, saving is delegated to it and nothing
                        // is sent from here.
                        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
                            ((MyFeedFilterSettingsFragment) getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).sendSaveData();
                            return;
                        }
                        if (hasChanges) {
                            // On 13.1 servers at least one feed must stay on. The count adds one
                            // if either cached my-feeds filter is on, then one for each checked
                            // switch. Example: both cached flags off and all four switches off
                            // gives 0, so the alert shows and nothing is sent.
                            if (isServerVersion13_1) {
                                int count = 0;
                                if (ConfigurationCache.myFeedsPrimaryFilterEnabled || ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                                    count++;
                                }
                                if (primaryFilterSwitch.isChecked()) {
                                    count++;
                                }
                                if (secondaryFilterSwitch.isChecked()) {
                                    count++;
                                }
                                if (mentionsFilterSwitch.isChecked()) {
                                    count++;
                                }
                                if (pinnedFilterSwitch.isChecked()) {
                                    count++;
                                }

                                if (count < 1) {
                                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.min_feed_count), "").show();
                                    return;
                                }
                            }

                            // The result arrives later through cacheModified and handleUI; the
                            // return keeps the screen open until then.
                            boolean teamFeedChecked = teamFeedFilterSwitch.isChecked();
                            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, progressDialogId);

                            RequestUtility.setFeedFilterChange(activityRef.get(), teamFeedChecked,
                                    ConfigurationCache.myFeedsPrimaryFilterEnabled,
                                    ConfigurationCache.myFeedsSecondaryFilterEnabled,
                                    primaryFilterSwitch.isChecked(),
                                    secondaryFilterSwitch.isChecked(),
                                    mentionsFilterSwitch.isChecked(),
                                    pinnedFilterSwitch.isChecked());
                            return;
                        }
                    } else {
                        // Without my-feeds support, the only change that matters is the team
                        // switch differing from the global flag.
                        boolean switchFeedStatus = teamFeedFilterSwitch.isChecked();
                        if (switchFeedStatus != Engage.isFeedTeamFilterEnable) {
                            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, progressDialogId);
                            RequestUtility.setFeedFilterChange(activityRef.get(), switchFeedStatus);
                            return;
                        }
                    }
                    // There is nothing to send, so this leaves as a back press would.
                    handleBack();
                    return;
                }
                // Team mode: an unchanged level simply returns the result. A changed level is sent
                // to the server, and handleUI updates the team cache and finishes on success.
                if (originalOption == selectedOption)
                    storeRecentModels();
                else {
                    // The level is sent as its decimal string, for example "3" for admin.
                    RequestUtility.setGroupNotificationSetting(activityRef.get(), selectedOption + "", teamId);
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, progressDialogId);
                }
            }
            return;
        } else if (view.getId() == R.id.my_feeds_filter_layout) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                findViewById(R.id.main_act_content).setVisibility(View.GONE);
                findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);
                Bundle args = new Bundle();
                // Flags 0 to 3 are the primary, secondary, mentions and pinned switches; flag 4 is
                // the team switch, which is not counted as a tab. Example: primary, pinned and
                // team on gives [true, false, false, true, true] and a count of 2.
                boolean[] arr = new boolean[5];
                int countActiveTabs = 0;
                if (primaryFilterSwitch.isChecked()) {
                    arr[0] = true;
                    countActiveTabs++;
                }
                if (secondaryFilterSwitch.isChecked()) {
                    countActiveTabs++;
                    arr[1] = true;
                }
                if (mentionsFilterSwitch.isChecked()) {
                    countActiveTabs++;
                    arr[2] = true;
                }
                if (pinnedFilterSwitch.isChecked()) {
                    countActiveTabs++;
                    arr[3] = true;
                }
                if (teamFeedFilterSwitch.isChecked()) {
                    arr[4] = true;
                }
                args.putBooleanArray("updated_flags", arr);
                MyFeedFilterSettingsFragment fragment = new MyFeedFilterSettingsFragment();
                fragment.setPreviousSelectedTabCount(countActiveTabs);
                fragment.setArguments(args);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved.
                fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, MyFeedFilterSettingsFragment.TAG).commitAllowingStateLoss();
            }
            return;
        } else {
            // Other ids go to the base activity.
            super.onClick(view);
            return;
        }
        // Reached only from the option branches in team mode, to add or remove Save.
        canShowPrompts();
    }

    /**
     * Copies the switches into the global filter flags and writes them to preferences. It is
     * called only after a feed filter request succeeds, so memory and storage follow the switches
     * that were sent.
     */
    private void restoreRecentModels() {

        ConfigurationCache.primaryOnlyFilterEnabled = primaryFilterSwitch.isChecked();
        ConfigurationCache.secondaryOnlyFilterEnabled = secondaryFilterSwitch.isChecked();
        ConfigurationCache.mentionsOnlyFilterEnabled = mentionsFilterSwitch.isChecked();
        ConfigurationCache.pinnedOnlyFilterEnabled = pinnedFilterSwitch.isChecked();
        Engage.isFeedTeamFilterEnable = teamFeedFilterSwitch.isChecked();


        SharedPreferences.Editor preferencesEditor = (preferences.edit());
        preferencesEditor.putBoolean(Constants.PRIMARY_ONLY_FILTER, ConfigurationCache.primaryOnlyFilterEnabled);
        preferencesEditor.putBoolean(Constants.SECONDARY_ONLY_FILTER, ConfigurationCache.secondaryOnlyFilterEnabled);
        preferencesEditor.putBoolean(Constants.MENTIONS_ONLY_FILTER, ConfigurationCache.mentionsOnlyFilterEnabled);
        preferencesEditor.putBoolean(Constants.PINNED_ONLY_FILTER, ConfigurationCache.pinnedOnlyFilterEnabled);
        preferencesEditor.putBoolean("recentSelectedTeam_enable", Engage.isFeedTeamFilterEnable);
        // commit writes synchronously, so the values are stored before handleBack may finish the
        // activity.
        preferencesEditor.commit();

    }

    /**
     * Returns the level as selectedOpt with RESULT_OK and closes. This replaces any result set
     * earlier, such as the plain RESULT_OK set in handleUI.
     */
    private void storeRecentModels() {
        Intent intent = new Intent();
        intent.putExtra("selectedOpt", selectedOption);
        setResult(RESULT_OK, intent);
        isActivityPerformed = true;
        finish();
    }

    /**
     * Shows a discard prompt. Yes closes without setting a result here; no keeps the user editing.
     */
    private void launchCameraCapture() {
        final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, R.string.str_cancel_edit_text);

        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isActivityPerformed = true;
                finish();
            }
        });
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the toolbar actions from scratch, so repeated option taps do not stack Save
     * buttons.
     */
    private void canShowPrompts() {
        headerBar.removeAllActionTextViews();
        if (originalOption != selectedOption) {
            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), activityRef.get());

        }

    }

    /**
     * Runs once for each completed transaction. It closes the progress dialog, lets the base class
     * handle the response and, if the base class did not, posts messages for handleUI. Success
     * posts what 2 with arg1 set to the request type and arg2 set to 3; failure uses arg2 4.
     */
    @Override
    public MResponse cacheModified(final MTransaction transaction) {
        ProgressDialogHandler.dismiss(activityRef.get(), progressDialogId);
        Log.i("NotificationSetting", "cacheModified() " + transaction.mResponse.response);
        MResponse result = super.cacheModified(transaction);
        Message msg = null;
        int requestType = transaction.requestType;


        if (!result.isHandled) {
            if (result.isError) {
                String error = result.errorString;


                // For 439 and 440 errors with text, the error text is posted first with arg1 0,
                // which handleUI passes to the base class. A 439 error then also gets arg2 4, so
                // the team switch is reset. An empty error posts nothing.
                if (requestType == 439 || requestType == 440) {
                    if (error != null && !error.isEmpty()) {
                        msg = mHandler.obtainMessage(-1, 0, 0, error);
                        mHandler.sendMessage(msg);
                        if (requestType == 439) {
                            msg = mHandler.obtainMessage(2, requestType, 4);
                            mHandler.sendMessage(msg);
                        }
                    }
                } else if (requestType == 455) {
                    // handleUI ignores arg2 4 for 455, so on that error only the dialog dismissal
                    // above is visible.
                    msg = mHandler.obtainMessage(2, requestType, 4);
                    mHandler.sendMessage(msg);
                }

            } else {

                // Unhandled successes of any type post arg2 3; types other than 439, 440 and 455
                // end up in the base handleUI.
                msg = mHandler.obtainMessage(2, requestType, 3);
                mHandler.sendMessage(msg);
            }
        }

        return result;
    }

    /**
     * Called after option picks, saves and successful feed filter saves. In feed mode an open
     * filter fragment is closed and the activity stays; otherwise the activity finishes with the
     * current result. In standalone mode a call made while isStandalone is set only clears it. In
     * team mode a pending change asks before discarding; otherwise the result is returned.
     */
    protected void handleBack() {
        if (isStandalone || isFromFeedSettings) {
            if (!isFromFeedSettings) {
                isStandalone = false;
                return;
            }
            // Closing the fragment restores the switch view and removes the fragment by tag.
            if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
                findViewById(R.id.main_act_content).setVisibility(View.VISIBLE);
                findViewById(R.id.fragment_content).setVisibility(View.GONE);

                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).commit();
                }
                return;
            }
            isActivityPerformed = true;
        } else {
            // A changed but unsaved team level must be confirmed before it is thrown away.
            if (isTeamNotification && originalOption != selectedOption) {
                launchCameraCapture();
                return;
            }
        }
        storeRecentModels();
    }

    /**
     * The back key and the toolbar home button both arrive here.
     */
    protected void handleBackKey() {
        // When a team settings fragment is shown, its data is sent and the activity finishes with
        // the current level before the checks below run.
        if (findViewById(R.id.fragment_content).getVisibility() == View.VISIBLE) {
            TeamNotificationSettingsFragment teamSettingsFragment = (TeamNotificationSettingsFragment) getSupportFragmentManager().findFragmentByTag(TeamNotificationSettingsFragment.TAG);
            if(teamSettingsFragment!=null){
                teamSettingsFragment.sendSaveData();
                storeRecentModels();
            }
        }


        // Without braces on the outer if, the first else pairs with the inner if and the final
        // else pairs with the outer one.
        if (isStandalone || isFromFeedSettings)

            if (isFromFeedSettings) {
                if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
                    // isDirty comes from the fragment; a clean fragment closes without asking.
                    if (!((MyFeedFilterSettingsFragment)getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).isDirty) {
                        findViewById(R.id.main_act_content).setVisibility(View.VISIBLE);
                        findViewById(R.id.fragment_content).setVisibility(View.GONE);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        if (fragmentManager != null) {
                            fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).commit();
                        }
                        return;
                    }

                    // Discarding here only closes the fragment and returns to the switches; the
                    // activity stays open.
                    final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, R.string.str_cancel_edit_text);

                    dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            findViewById(R.id.main_act_content).setVisibility(View.VISIBLE);
                            findViewById(R.id.fragment_content).setVisibility(View.GONE);

                            FragmentManager fragmentManager = getSupportFragmentManager();
                            if (fragmentManager != null) {
                                fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).commit();
                            }
                        }
                    });
                    dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // With no toggles since opening, back simply finishes without setting a
                    // result.
                    if (!hasChanges) {
                        isActivityPerformed = true;
                        finish();
                        return;
                    }
                    final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, R.string.str_cancel_edit_text);

                    dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            isActivityPerformed = true;
                            finish();
                        }
                    });
                    dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else {
                // Reached while isStandalone is still set: back only clears it, so a second back
                // returns the result.
                isStandalone = false;
            }
        else {
            if (isTeamNotification && originalOption != selectedOption)
                launchCameraCapture();
            else
                storeRecentModels();
        }
    }

    /**
     * Reacts to messages posted by cacheModified. arg1 is the request type, and arg2 is 3 for
     * success or 4 for failure.
     */
    @Override
    public void handleUI(final Message msg) {

        int tranType=msg.arg1;
        if(tranType== 439 ||tranType== 440){
            // The loader is hidden and the switch re-enabled on entry, and again after the
            // branches below.
            headerBar.hideProgressLoaderInUI();
            teamFeedFilterSwitch.setEnabled(true);
            if (msg.arg2 == 4) {
                // A toast appears only when the message carries non-blank text.
                if(msg.obj !=null) {
                    String error = msg.obj + "";
                    if (error.trim().length() > 0)
                        MAToast.makeText(activityRef.get(), error, Toast.LENGTH_SHORT);
                }
                if (msg.arg1 == 439) {
                    // Sets the team switch back to the stored value after the failed request.
                    teamFeedFilterSwitch.setChecked(Engage.isFeedTeamFilterEnable);
                }
            }
            else  if (msg.arg2 == 3) {
                switch (msg.arg1) {
                    case 440:
                        teamFeedFilterSwitch.setChecked(Engage.isFeedTeamFilterEnable);
                        break;
                    // After a feed filter save succeeds, the fragment's own settings are saved
                    // first if it is open. Without the fragment, the recent team selections are
                    // also cleared.
                    case 439:

                        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
                            ((MyFeedFilterSettingsFragment) getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).saveFeedFilterSettings();
                            restoreRecentModels();
                            hasChanges = false;
                        } else {
                            restoreRecentModels();
                            MATeamsCache.recentActiveTeam.clear();
                            Cache.selectedFilterTeam.clear();
                        }
                        // handleBack follows. With the fragment open it only closes the fragment;
                        // otherwise storeRecentModels replaces this result with one carrying
                        // selectedOpt and finishes.
                        setResult(RESULT_OK);
                        handleBack();
                        break;
                }
            }
            headerBar.hideProgressLoaderInUI();
            teamFeedFilterSwitch.setEnabled(true);
        }

        else if (msg.arg1 == 455) {
            if (msg.arg2 == 3) {
                // A successful level change updates the cached team, then returns the level to the
                // caller.
                MATeamsCache.getTeam(teamId).notificationSetting = selectedOption;
                storeRecentModels();
            }
        }else {
            super.handleUI(msg);
        }


    }

    /**
     * Only records that a watched switch changed; the new state is read from the switches at save
     * time.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        hasChanges = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. Other keys return false without reaching the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
            return true;
        }
        return false;
    }

}
