/*
 * Builds the app's settings screen from the preferences XML and seeds its items from a settings
 * SharedPreferences store. It then removes items depending on package name, build resource flags,
 * stored server version and login type, and sets itself as listener on most of what remains. On
 * start it asks the server once for notification settings, and cacheModified stores the answer and
 * refreshes the notifications switch. The same callback also handles the reply to a language
 * change and restarts the app. Clicks open dialogs or other screens, some for a result that
 * onActivityResult handles by request code. Checkbox values are saved on each change and again on
 * pause.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomCheckBoxPreference;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceCategory;
import com.ms.engage.widget.CustomSwitchPreference;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.engage.widget.MAToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * One instance serves as every listener kind it implements: preference clicks, preference value
 * changes, the push-notification toggle, and the yes/no buttons of the clear-files dialog, which
 * onClick tells apart by view id.
 */
public class PreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, CompoundButton.OnCheckedChangeListener, Preference.OnPreferenceChangeListener, View.OnClickListener {
    /**
     * Uses the hosting Preferences activity's simple name, so log lines from this fragment carry
     * that activity's name.
     */
    protected static final String TAG = Preferences.class.getSimpleName();
    /**
     * Assigned in onCreatePreferences and read by almost every other method, so nothing that
     * touches it may run before the preferences are created.
     */
    SharedPreferences settingsPrefs;
    private NotificationManagerCompat notificationManager;
    /**
     * Cached copies of stored flags, loaded in onCreatePreferences; onPause writes most of them
     * back from the checkboxes, and passcodeLock is reloaded from settings by
     * updatePasscodePreference.
     */
    private boolean notifyVibrate, notifyInAppToaster, notifyPlaySound,
            pushNotificationEnabled, cacheViewedFiles, passcodeLock, cacheViewedWikis, openInAppBrowser;
    private Resources resources;
    private Dialog passcodeDialog;
    AppCompatDialog clearWikisDialog;
    private AppCompatDialog clearFilesDialog;
    /**
     * True when the stored server version compares at or above 12.0; it picks the newer settings
     * request in onStart and keeps the in-app notifications item.
     */
    private boolean isNewServer;
    /**
     * Every listener registration passes weakFragment.get(), and cacheModified checks that both
     * the reference and its referent are non-null before acting on a language-change reply.
     */
    private WeakReference<PreferencesFragment> weakFragment;
    private CustomSwitchPreference notificationsPreference;
    private IconCheckBoxPreference inAppToastPreference;
    private IconCheckBoxPreference vibratePreference;
    private IconCheckBoxPreference playSoundPreference;
    private IconCheckBoxPreference cacheViewedFilesPreference;
    private IconCheckBoxPreference cacheWikisPreference;
    private IconCheckBoxPreference openInBrowserPreference;
    private CustomPreference inAppNotifPreference;
    private CustomPreference passcodePreference;
    private CustomPreference changePasswordPreference;
    private CustomPreference clearCacheFilesPreference;
    private CustomPreference clearCacheWikisPreference;
    private CustomPreference reportProblemPreference;
    private CustomPreference tourPreference;
    private CustomPreference shareFeedbackPreference;
    private CustomPreference aboutPreference;
    private CustomPreference logoutPreference;
    private CustomPreference upgradeAvailablePreference;
    private CustomPreference upgradeNowPreference;
    private CustomPreference setHomeIconPreference;
    private CustomCheckBoxPreference hyperRealTimePreference;
    CustomPreference autoPlayVideoPreference;
    private CustomPreference languageChangePreference;
    /**
     * Index into the auto-play option list, so its meaning depends on hasNetworkInfo: with mobile
     * info 0 is always, 1 only on Wi-Fi and 2 never; without it 0 is only on Wi-Fi and 1 never.
     */
    int autoPlayVideoMode = 1;
    private String userLocale = Constants.LANGUAGE_DEFAULT;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; cacheModified posts its error toasts through it.
     */
    private final Handler handler = new Handler();
    /**
     * True when the connectivity manager returns an entry for the mobile network type; it decides
     * whether the auto-play list has three options or two.
     */
    private boolean hasNetworkInfo;
    /**
     * Stored "Selected App" value; the home-icon item can only be shown when it is non-empty.
     */
    private String selectedApp;
    /**
     * Tag given to ProgressDialogHandler.dismiss when a language-change reply arrives.
     */
    String progressTag = "1";
    /**
     * Cached host activity, filled lazily by getParentActivity and used directly in many places
     * once set.
     */
    Preferences activity;

    /**
     * Runs only on KitKat and above. When the system blocks this app's notifications, the switch
     * shows its warning text, plus the important-message warning if that flag is on. Otherwise the
     * switch is checked and enabled with warnings hidden.
     */
    private void refreshNotificationPreference() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!notificationManager.areNotificationsEnabled()) {
                notificationsPreference.visibleWaringString(View.VISIBLE);
                if (Engage.canSendImportantMessage)
                    notificationsPreference.visibleImportantMessageWaringString(View.VISIBLE);
                // Registering the click listener here sends taps on the blocked switch to the
                // notifications branch of onPreferenceClick, which opens the system notification
                // settings.
                notificationsPreference.setOnPreferenceClickListener(weakFragment.get());
            } else {
                notificationsPreference.setChecked(true);
                notificationsPreference.visibleWaringString(View.GONE);
                notificationsPreference.setEnabled(true);
                updateImportantMessageWarning();
            }
        }
    }

    /**
     * Does nothing without a network. The value sent is the stored push_notification_pref, not the
     * button's new state b. The switch stays disabled until a reply reaches cacheModified, which
     * re-enables it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (Utility.isNetworkAvailable(getParentActivity())) {
            if (getParentActivity().toolBar != null)
                getParentActivity().toolBar.showProgressLoaderInUI();
            boolean enable = settingsPrefs.getBoolean("push_notification_pref", true);
            RequestUtility.sendUpdateNotificationRequest(getParentActivity().getApplicationContext(), getParentActivity(), enable, Cache.responseHandler);
            notificationsPreference.setEnabled(false);
            // Keeps the in-app notifications item in step with the system-level permission while
            // the request is pending.
            refreshInAppPreferenceEnabled();
        }
    }

    /**
     * Order matters here: the activity and weak reference must exist before resources are read and
     * listeners registered, and addPreferencesFromResource must run before any findPreference
     * call.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        activity = getParentActivity();
        weakFragment = new WeakReference<>(this);
        resources = activity.getResources();
        addPreferencesFromResource(R.xml.preferences);
        settingsPrefs = SettingPreferencesUtility.INSTANCE.get(getParentActivity());
        notifyVibrate = settingsPrefs.getBoolean("notify_vibrate", false);
        notifyInAppToaster = settingsPrefs.getBoolean("notify_in_app_toaster", true);
        notifyPlaySound = settingsPrefs.getBoolean("notify_play_sound", false);
        this.pushNotificationEnabled = settingsPrefs.getBoolean("push_notification_pref", true);
        cacheViewedFiles = settingsPrefs.getBoolean("cache_viewed_files", true);
        cacheViewedWikis = settingsPrefs.getBoolean("cache_viewed_wikis", true);
        // getNetworkInfo for the mobile type returns null on devices without that network type,
        // and a null manager is treated the same way; either case leaves hasNetworkInfo false.
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (conMgr != null)
            networkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Default mode when nothing is stored: with mobile info, 1 when the resource flag is on
        // and 2 when off; without it, 0 when on and 1 when off. Both defaults map to "only on
        // Wi-Fi" when the flag is on and to "never" when off.
        boolean needVideoAutoPlayByDefaultON = getResources().getBoolean(R.bool.videoAutoPlayDefaultON);
        if (networkInfo != null) {
            hasNetworkInfo = true;
            autoPlayVideoMode = settingsPrefs.getInt("is_auto_play_video", needVideoAutoPlayByDefaultON ? 1 : 2);
        } else {
            hasNetworkInfo = false;
            autoPlayVideoMode = settingsPrefs.getInt("is_auto_play_video", needVideoAutoPlayByDefaultON ? 0 : 1);
        }

        userLocale = settingsPrefs.getString("user_locale", activity.getString(R.string.default_lang));
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activity);
        // Versions are compared part by part as numbers, so "9.0" is below "12.0", and "0.0" is
        // the value used when nothing is stored.
        String currentVersion = prefs.getString("mangoapps_current_version", "0.0");
        // Example: "11.9" against "12.0" compares "11" with "12" at the first part, same length,
        // so the result is negative and isNewServer stays false.
        if (compareVersions(currentVersion, "12.0") >= 0) {
            isNewServer = true;
        }
        // Read to seed the hyper-real-time checkbox, whose category is removed from the screen
        // further down.
        boolean hyperRealTime = settingsPrefs.getBoolean("hyper_real_time", false);
        openInAppBrowser = settingsPrefs.getBoolean("open_in_app_browser", getResources().getBoolean(R.bool.openInAppBrowser));

        // The switch is hidden right away with the widget's own setVisibility, yet it is still
        // configured, refreshed and read below and in other callbacks.
        notificationsPreference = (CustomSwitchPreference) getPreferenceScreen().findPreference("Notif prf key");
        notificationsPreference.setVisibility(View.GONE);
        inAppNotifPreference = (CustomPreference) getPreferenceScreen().findPreference("in_app notif_prf key");
        inAppNotifPreference.setOnPreferenceClickListener(weakFragment.get());
        // When Utility.isServerVersion13_2 returns true, the in-app item is retitled for chat
        // reminders and its summary is blanked.
        boolean serverVersion = Utility.isServerVersion13_2(getParentActivity());
        if (serverVersion) {
            inAppNotifPreference.setTitle(R.string.str_chat_reminder_settings);
            inAppNotifPreference.setSummary("");
        }
        vibratePreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference("notify_vibrate_checkbox_preference");
        // hideCheckBoxPreference sets the item's icon and hides it through the widget's own
        // visibility call; the item stays in the preference tree.
        hideCheckBoxPreference(vibratePreference);
        vibratePreference.setOnPreferenceChangeListener(weakFragment.get());
        vibratePreference.setChecked(notifyVibrate);

        playSoundPreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference("notify_playsound_checkbox_preference");
        hideCheckBoxPreference(playSoundPreference);
        playSoundPreference.setOnPreferenceChangeListener(weakFragment.get());
        playSoundPreference.setChecked(notifyPlaySound);
        inAppToastPreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference("show_inapp_toast_checkbox_preference");
        PreferenceGroup preferenceGroup = (CustomPreferenceCategory) getPreferenceScreen().findPreference("notif_key");
        // Three outcomes for the notification category. If the 13.2 check is true, only vibrate is
        // removed and the in-app toast box is set up. If it is false and Utility.isAndroidO is
        // true, vibrate, play sound and toast are all removed. If both are false, only toast is
        // removed.
        if (!serverVersion && Utility.isAndroidO(getParentActivity())) {
            preferenceGroup.removePreference(vibratePreference);
            preferenceGroup.removePreference(playSoundPreference);
        }
        if (serverVersion) {
            preferenceGroup.removePreference(vibratePreference);
            hideCheckBoxPreference(inAppToastPreference);
            inAppToastPreference.setOnPreferenceChangeListener(weakFragment.get());
            inAppToastPreference.setChecked(notifyInAppToaster);
        } else {
            // Removed items keep their Java objects, so onPause still reads their checked state.
            preferenceGroup.removePreference(inAppToastPreference);
        }

        // The passcode item is a plain clickable preference; its title is set later by
        // updatePasscodePreference, which onResume calls.
        passcodePreference = (CustomPreference) getPreferenceScreen().findPreference("passcode_checkbox_preference");
        passcodePreference.setOnPreferenceClickListener(weakFragment.get());
        changePasswordPreference = (CustomPreference) getPreferenceScreen().findPreference("change_password_preference");
        changePasswordPreference.setOnPreferenceClickListener(weakFragment.get());
        // The category is looked up before its child is configured because the whole category is
        // removed unconditionally further down.
        CustomPreferenceCategory hyperRealTimeCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("hyper_real_time_category");
        hyperRealTimePreference = (CustomCheckBoxPreference) getPreferenceScreen().findPreference("hyper_real_time_preference");
        hyperRealTimePreference.setVisibility(View.GONE);
        hyperRealTimePreference.setTitleText(resources.getString(R.string.hyper_real_time_preference_text));

        hyperRealTimePreference.setOnPreferenceChangeListener(weakFragment.get());
        hyperRealTimePreference.setChecked(hyperRealTime);
        cacheViewedFilesPreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference("cache_viewed_files_checkbox_preference");
        hideCheckBoxPreference(cacheViewedFilesPreference);
        cacheViewedFilesPreference.setOnPreferenceChangeListener(weakFragment.get());
        cacheViewedFilesPreference.setChecked(cacheViewedFiles);
        clearCacheFilesPreference = (CustomPreference) getPreferenceScreen().findPreference("clear_cache_files_preference");
        clearCacheFilesPreference.setOnPreferenceClickListener(weakFragment.get());
        autoPlayVideoPreference = (CustomPreference) getPreferenceScreen().findPreference("auto_play_video");
        autoPlayVideoPreference.setOnPreferenceClickListener(weakFragment.get());
        // Summary comes from the current mode through getAutoPlayVideoLabelResId, so it follows
        // the same index meaning as the list dialog.
        autoPlayVideoPreference.setSummary(getAutoPlayVideoLabelResId(autoPlayVideoMode));
        languageChangePreference = (CustomPreference) getPreferenceScreen().findPreference("language_change");
        languageChangePreference.setOnPreferenceClickListener(weakFragment.get());
        // The label needs a case-insensitive exact match on the locale code; any other stored
        // value shows as English.
        languageChangePreference.setSummary(getLanguageNameResId(userLocale));
        PreferenceGroup preferenceGroup2 = (CustomPreferenceCategory) getPreferenceScreen().findPreference("security");
        openInBrowserPreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference("open_in_external_browser");
        openInBrowserPreference.setOnPreferenceChangeListener(weakFragment.get());
        // The checkbox writes "open_in_app_browser" in onPreferenceChange; its default when
        // nothing is stored comes from a build resource.
        openInBrowserPreference.setChecked(openInAppBrowser);
        // The language category appears only when the stored server version string is "12.3" or
        // above, using the same numeric comparison as for 12.0.
        if (compareVersions(currentVersion, "12.3") < 0) {
            getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("language_change_category"));
        }
        // The wiki cache items are set up here even when they are removed later for servers where
        // Utility.isCurrentSever returns false.
        cacheWikisPreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference("cache_wikis_checkbox_preference");
        hideCheckBoxPreference(cacheWikisPreference);
        cacheWikisPreference.setOnPreferenceChangeListener(weakFragment.get());
        cacheWikisPreference.setChecked(cacheViewedWikis);
        clearCacheWikisPreference = (CustomPreference) getPreferenceScreen().findPreference("clear_cache_wikis_preference");
        clearCacheWikisPreference.setOnPreferenceClickListener(weakFragment.get());
        reportProblemPreference = (CustomPreference) getPreferenceScreen().findPreference("report_problem_preference");
        reportProblemPreference.setOnPreferenceClickListener(weakFragment.get());
        tourPreference = (CustomPreference) getPreferenceScreen().findPreference("tour_preference");
        tourPreference.setOnPreferenceClickListener(weakFragment.get());
        PreferenceGroup preferenceGroup1 = (CustomPreferenceCategory) getPreferenceScreen().findPreference("pref_info_category");
        shareFeedbackPreference = (CustomPreference) getPreferenceScreen().findPreference("share_feedback_preference");
        shareFeedbackPreference.setOnPreferenceClickListener(weakFragment.get());
        aboutPreference = (CustomPreference) getPreferenceScreen().findPreference("about_preference");
        aboutPreference.setOnPreferenceClickListener(weakFragment.get());
        logoutPreference = (CustomPreference) getPreferenceScreen().findPreference("logout_preference");
        logoutPreference.setOnPreferenceClickListener(weakFragment.get());

        upgradeAvailablePreference = (CustomPreference) getPreferenceScreen().findPreference("upgrade_available");
        upgradeNowPreference = (CustomPreference) getPreferenceScreen().findPreference("upgrade_now");
        setHomeIconPreference = (CustomPreference) getPreferenceScreen().findPreference("set_home_icon_prf_key");
        setHomeIconPreference.setOnPreferenceClickListener(weakFragment.get());
        selectedApp = settingsPrefs.getString("Selected App", null);
        // The home-icon item shows only when an app is selected and IS_HOME_ICON_SET is not true;
        // onResume repeats this check so it updates after returning from the home-icon screen.
        if (selectedApp != null && !selectedApp.isEmpty()) {
            setHomeIconPreference.setVisible(!settingsPrefs.getBoolean("IS_HOME_ICON_SET", false));
        } else {
            setHomeIconPreference.setVisible(false);
        }
        // The upgrade category is removed for the main package, for store builds, when no
        // configured version is known, or when the configured version is not newer than the
        // installed one. Parts are compared as numbers, so "10.0" counts as newer than "9.0".
        if (getParentActivity().getPackageName().equals("com.ms.engage") || Utility.isStoreVersion(getParentActivity()) || ConfigurationCache.app_version.isEmpty() || compareVersions(ConfigurationCache.app_version, Utility.getAppVersion(getParentActivity())) <= 0) {
            CustomPreferenceCategory preferenceCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("upgrade_available_category");
            getPreferenceScreen().removePreference(preferenceCategory);
        } else {
            // Listeners for both upgrade items are attached only when their category stays, and
            // the available version is formatted into the title string.
            upgradeAvailablePreference.setOnPreferenceClickListener(weakFragment.get());
            upgradeAvailablePreference.setTitle(String.format(getString(R.string.version_available), ConfigurationCache.app_version));
            upgradeNowPreference.setOnPreferenceClickListener(weakFragment.get());
            upgradeNowPreference.setTitleColor(R.color.theme_selector);
        }

        // For packages other than the main one that are not the team-health build, feedback
        // sharing and the tour are dropped from the info category.
        if (!getParentActivity().getPackageName().equals("com.ms.engage") && !getResources().getBoolean(R.bool.isTeamHealthApp)) {
            preferenceGroup1.removePreference(shareFeedbackPreference);
            preferenceGroup1.removePreference(tourPreference);
        }

        getPreferenceScreen().removePreference(hyperRealTimeCategory);

        // Accounts that logged in with Google lose the change-password item from the security
        // category.
        if (prefs.getBoolean("is_google_login", false)) {
            preferenceGroup2.removePreference(changePasswordPreference);
        }

        if (!getParentActivity().getPackageName().equals("com.ms.engage") && !getResources().getBoolean(R.bool.isTeamHealthApp)) {
            preferenceGroup1.removePreference(shareFeedbackPreference);
        }

        // Either build flag removes the in-app browser option from the security category.
        if (getResources().getBoolean(R.bool.isTeamHealthApp) || getResources().getBoolean(R.bool.isAsiaWatson)) {
            preferenceGroup2.removePreference(openInBrowserPreference);
        }
        // Set late in creation, but onStart, refreshNotificationPreference and
        // refreshInAppPreferenceEnabled all call it, which is fine because onCreatePreferences
        // runs before onStart.
        notificationManager = NotificationManagerCompat.from(getParentActivity());
        // On KitKat and above the switch's own toggle is disabled, so the user changes
        // notifications through the system settings page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            notificationsPreference.setSwitchEnable(false);
        } else {
            notificationsPreference.setSwitchEnable(true);
        }
        // When Utility.isCurrentSever returns false, the wiki cache checkbox and its clear action
        // are removed from the wiki category.
        if (!Utility.isCurrentSever(weakFragment.get().activity)) {
            PreferenceGroup wikiPreferenceCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("pref_wiki_category");
            wikiPreferenceCategory.removePreference(cacheWikisPreference);
            wikiPreferenceCategory.removePreference(clearCacheWikisPreference);
        }
        // Older servers lose the in-app notifications item; newer ones keep it and have the
        // switch's drawables cleared.
        if (!isNewServer) {
            preferenceGroup.removePreference(inAppNotifPreference);
        } else
            notificationsPreference.clearDrawbles();
    }

    /**
     * Matches the clicked item with Preference.compareTo returning zero, checked in the order
     * written. Branches that open a dialog or need a result return early; the others only build an
     * intent and fall through to the shared startActivity at the end. Every path returns false.
     */
    @SuppressLint("InlinedApi")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = null;
        if (preference.compareTo(aboutPreference) == 0) {
            // The parent's isActivityPerformed flag is set before each screen this method
            // launches.
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), About.class);
        } else if (preference.compareTo(logoutPreference) == 0) {
            UiUtility.showLogOutDialog(getParentActivity());
            return false;
        } else if (preference.compareTo(clearCacheFilesPreference) == 0) {
            // This fragment is passed as the dialog's listener; onClick then cancels the dialog
            // and clears the documents folder on yes.
            clearFilesDialog = UiUtility.getDialogBox(activity, weakFragment.get(), R.string.str_clear_cached_files, R.string.clear_files_dialog_txt);
            clearFilesDialog.show();
            return false;
        } else if (preference.compareTo(clearCacheWikisPreference) == 0) {
            // Here no listener is passed, and the yes and no buttons are wired by id right after
            // show(), since findViewById on the dialog is done after it is shown.
            clearWikisDialog = UiUtility.getDialogBox(activity, null, R.string.str_clear_cached_wikis, R.string.clear_wikis_dialog_txt);
            clearWikisDialog.show();
            View btnYes = clearWikisDialog.findViewById(R.id.signout_yes_btn_id);
            btnYes.setOnClickListener(new PreferencesClearCacheListener(this));
            View btnNo = clearWikisDialog.findViewById(R.id.signout_no_btn_id);
            btnNo.setOnClickListener(new PreferencesDismissListener(this));
            return false;
        } else if (preference.compareTo(notificationsPreference) == 0) {
            // When EngageApp.getAppType() is 7, the tap does nothing unless the clicked item also
            // compares equal to the in-app notifications item.
            if (EngageApp.getAppType() == 7 && preference.compareTo(inAppNotifPreference) != 0)
                return false;
            getParentActivity().isActivityPerformed = true;
            // Opens the settings page only while the system blocks this app's notifications. Above
            // API 25 it uses the official action with the package extra. From 21 to 25 it uses the
            // same action string with package and uid extras. Older versions get the app details
            // page.
            if (!notificationManager.areNotificationsEnabled()) {
                Context context = getParentActivity();
                Intent intentMain = new Intent();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    intentMain.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intentMain.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intentMain.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intentMain.putExtra("app_package", context.getPackageName());
                    intentMain.putExtra("app_uid", context.getApplicationInfo().uid);
                } else {
                    intentMain.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intentMain.addCategory(Intent.CATEGORY_DEFAULT);
                    intentMain.setData(Uri.parse("package:" + context.getPackageName()));
                }
                // onActivityResult has no branch for 901; onStart, which runs again when the
                // fragment returns to view, refreshes the switch.
                startActivityForResult(intentMain, 901);
            }
            return false;
        } else if (preference.compareTo(shareFeedbackPreference) == 0) {
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), ShareFeedbackPreferences.class);
        } else if (preference.compareTo(passcodePreference) == 0) {
            // Three cases. PIN required with passcode on opens TouchIDPreferences for result 300.
            // Passcode off opens SetPasscodeScreen for result 200. Passcode on without a required
            // PIN opens TouchIDPreferences through the shared startActivity.
            boolean isPinSet = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean("pin_required", false);
            if (isPinSet && passcodeLock) {
                intent = new Intent(getParentActivity(), TouchIDPreferences.class);
                getParentActivity().isActivityPerformed = true;
                intent.putExtra("extraInfo", 1);
                startActivityForResult(intent, 300);
                return false;
            } else if (!passcodeLock) {
                intent = new Intent(getParentActivity(), SetPasscodeScreen.class);
                getParentActivity().isActivityPerformed = true;
                intent.putExtra("extraInfo", 1);
                startActivityForResult(intent, 200);
                return false;
            } else {
                intent = new Intent(getParentActivity(), TouchIDPreferences.class);
                getParentActivity().isActivityPerformed = true;
            }
        } else if (preference.compareTo(tourPreference) == 0) {
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), AppIntroAnimation.class);
        } else if (preference.compareTo(changePasswordPreference) == 0) {
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), ChangePasswordScreen.class);
            // Result code 1020 from this screen logs the user out in onActivityResult.
            startActivityForResult(intent, 1003);
            return false;
        } else if (preference.compareTo(reportProblemPreference) == 0) {
            // Feedback needs storage permission. If it is missing, the request is made and
            // onRequestPermissionsResult sends the feedback for PERMISSION_REQUEST_CODE once access is
            // granted.
            if (PermissionUtil.checkStoragePermission(getParentActivity())) {
                getParentActivity().isActivityPerformed = true;
                Utility.sendFeedback(getParentActivity(), Utility.getUserEmailID(getParentActivity()), Utility.getServerUrl(getParentActivity()), Utility.getUserRole(getParentActivity()), Utility.getCurrentChannel(getParentActivity()));
            } else {
                // Without storage permission, nothing is sent now; the permission result callback
                // sends the feedback after a grant.
                PermissionUtil.askStorageStatePermission(getParentActivity());
            }
            return false;
        } else if (preference.compareTo(autoPlayVideoPreference) == 0) {
            // The option list mirrors getAutoPlayVideoLabelResId, so autoPlayVideoMode can be used
            // directly as the checked index.
            String[] items;
            if (hasNetworkInfo) {
                items = new String[]{getString(R.string.str_always), getString(R.string.str_only_on_wifi), getString(R.string.never)};
            } else {
                items = new String[]{getString(R.string.str_only_on_wifi), getString(R.string.never)};
            }
            AlertDialog.Builder listBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            listBuilder.setIcon(0);
            listBuilder.setTitle(getString(R.string.preference_auto_play_video));
            listBuilder.setSingleChoiceItems(items, autoPlayVideoMode, new PreferencesAutoPlayClickListener(this));
            Dialog fileListDialog = listBuilder.show();
            fileListDialog.setCanceledOnTouchOutside(true);
            fileListDialog.setOnDismissListener(new PreferencesDialogDismissListener(this));
            return false;
        } else if (preference.compareTo(languageChangePreference) == 0) {
            // Without a network the tap has no visible effect.
            if (Utility.isNetworkAvailable(activity)) {
                String[] items = getResources().getStringArray(R.array.language);
                // When Utility.isServerVersion15_5 returns false, the last language in the array
                // is dropped from the list.
                if (!Utility.isServerVersion15_5(activity)) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(items));
                    list.remove(list.size() - 1);
                    items = new String[list.size()];
                    list.toArray(items);
                }
                AlertDialog.Builder listBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                // Set default check box item.
                int which = 0;
                // The preselected index assumes R.array.language keeps this order, with the
                // default language at 0. The matching uses startsWith, while the summary label in
                // getLanguageNameResId needs an exact case-insensitive match.
                if (userLocale.startsWith(Constants.LANGUAGE_DUTCH)) {
                    which = 1;
                } else if (userLocale.startsWith(Constants.LANGUAGE_GERMAN)) {
                    which = 2;
                } else if (userLocale.startsWith(Constants.LANGUAGE_FRENCH)) {
                    which = 3;
                } else if (userLocale.startsWith(Constants.LANGUAGE_SPANISH)) {
                    which = 4;
                } else if (userLocale.startsWith(Constants.LANGUAGE_CHINESE)) {
                    which = 5;
                } else if (userLocale.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    which = 6;
                }
                listBuilder.setIcon(0);
                listBuilder.setTitle(getString(R.string.change_language));
                // LanguageSelectionClickListener gets this fragment and the starting index. A
                // successful change reply comes back through cacheModified as request type 425.
                listBuilder.setSingleChoiceItems(items, which, new LanguageSelectionClickListener(this, which));
                Dialog fileListDialog = listBuilder.show();
                fileListDialog.setCanceledOnTouchOutside(true);
                fileListDialog.setOnDismissListener(new PreferencesDialogDismissAltListener(this));
            }
            return false;
        } else if (preference.compareTo(inAppNotifPreference) == 0) {
            if (EngageApp.getAppType() == 7 && preference.compareTo(inAppNotifPreference) != 0)
                return false;
            getParentActivity().isActivityPerformed = true;
            // Request 102 makes onActivityResult reload push_notification_pref and refresh the
            // switch and the in-app item.
            intent = new Intent(getParentActivity(), NotificationsPreferences.class);
            startActivityForResult(intent, 102);
            return false;
        } else if (preference.compareTo(upgradeNowPreference) == 0) {
            // Both the direct upgrade item and the release-notes dialog's upgrade button call the
            // same activity method.
            activity.restoreConfigSetting();
            return false;
        } else if (preference.compareTo(upgradeAvailablePreference) == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.str_release_notes));
            // Literal backslash-n pairs in the stored release notes become real line breaks, and
            // blank lines pad the text.
            builder.setMessage("\n" + ConfigurationCache.releaseNotes.replace("\\n", "\n") + "\n\n");
            builder.setPositiveButton(getString(R.string.upgrade), (dialog, which) -> {
                activity.restoreConfigSetting();
                dialog.dismiss();
            });
            builder.setNegativeButton(getString(R.string.str_not_now), (dialog, which) -> dialog.dismiss());

            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            alertDialog.show();
            return false;
        } else if (preference.compareTo(setHomeIconPreference) == 0) {
            // Targets an explicit activity class in another package, marked as coming from the
            // shortcut setting, and is launched by the shared startActivity below.
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.ms.portal", "com.ms.portal.PersonalizeHomeIconActivity");
            intent.putExtra("fromShortSetting", true);
            getParentActivity().isActivityPerformed = true;
        } else {
            return false;
        }
        // Reached only by branches that set intent without returning, so intent is non-null here.
        startActivity(intent);
        return false;
    }

    /**
     * The fetch runs only with a network and while the static Cache.getNotifRequestSent is false.
     * The flag is set before sending, so later starts skip it for as long as it stays true. The
     * switch is disabled during the fetch and re-enabled by the lines below.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Utility.isNetworkAvailable(getParentActivity())) {
            if (!Cache.getNotifRequestSent) {
                Cache.getNotifRequestSent = true;
                if (getParentActivity().toolBar != null)
                    getParentActivity().toolBar.showProgressLoaderInUI();
                notificationsPreference.setEnabled(false);
                refreshInAppPreferenceEnabled();
                // An empty Engage.app_id falls back to Utility.getAppID().
                String appID = Engage.app_id.equals("") ? Utility.getAppID() : Engage.app_id;
                String[] params = new String[]{Engage.deviceToken, appID, Utility.getDeviceId(getParentActivity().getApplicationContext())};
                // Newer servers go through RequestUtility. Older ones get a POST transaction
                // queued with the shared response handler, carrying device token, app id and
                // device id.
                if (isNewServer) {
                    RequestUtility.getUserNotificationSettingRequest(getParentActivity(),
                            params);
                } else {
                    Transaction transaction = new Transaction(1, "POST",
                            Constants.JSON_GET_NOTIFICATION_SETTINGS,
                            Utility.getCookie(),
                            133, params,
                            Cache.responseHandler,
                            getParentActivity(), null, 1);
                    TransactionQManager.getInstance().addRoRToQueue(transaction);
                }
            }
        }
        // These steps run on every start, whether or not a request went out. They leave the switch
        // checked from the cached flag and enabled, and then refreshNotificationPreference adds
        // the warning if the system blocks notifications.
        notificationsPreference.setChecked(pushNotificationEnabled);
        notificationsPreference.visibleWaringString(View.GONE);
        updateImportantMessageWarning();
        notificationsPreference.setEnabled(true);
        refreshNotificationPreference();
        refreshInAppPreferenceEnabled();
    }

    /**
     * The in-app item is usable only while the system allows this app's notifications.
     */
    private void refreshInAppPreferenceEnabled() {
        inAppNotifPreference.setEnabled(notificationManager.areNotificationsEnabled());
    }

    /**
     * Reloads passcodeLock from settings, which the passcode click branch relies on. The title
     * shows Touch ID with PIN only when hasFingerPrintHardwareSupport is exactly 1.
     */
    private void updatePasscodePreference() {
        SharedPreferences prefs = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        boolean isPinSet = prefs.getBoolean("pin_required", false);
        passcodeLock = settingsPrefs.getBoolean("passcode_lock", false);
        if (EngageApp.hasFingerPrintHardwareSupport != 1)
            passcodePreference.setTitle(R.string.str_pin);
        else
            passcodePreference.setTitle(R.string.touch_id_and_pin_str);
    }

    private void hideCheckBoxPreference(IconCheckBoxPreference preference) {
        preference.setIcon(ContextCompat.getDrawable(getParentActivity(), R.drawable.ack_small));
        preference.setVisibility(View.GONE);
    }

    /**
     * Returns only a sign that matters: negative, zero or positive. Each part is cut at its first
     * non-digit, has its leading zeros stripped, and missing parts count as empty. A longer digit
     * string wins, and equal lengths compare character by character. Example: "12.10" against
     * "12.9" gives 2 against 1 characters, so it returns positive. "12.0" against "12" gives empty
     * against empty, so it returns 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            String y = i < pb.length ? pb[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            if (x.length() != y.length())
                return x.length() - y.length();
            int c = x.compareTo(y);
            if (c != 0)
                return c;
        }
        return 0;
    }

    /**
     * Any code outside the six listed, including the default language, maps to English.
     */
    private int getLanguageNameResId(String language) {
        int languageNameId;
        if (language.equalsIgnoreCase(Constants.LANGUAGE_DUTCH))
            languageNameId = R.string.str_dutch;
        else if (language.equalsIgnoreCase(Constants.LANGUAGE_GERMAN))
            languageNameId = R.string.str_german;
        else if (language.equalsIgnoreCase(Constants.LANGUAGE_FRENCH))
            languageNameId = R.string.str_french;
        else if (language.equalsIgnoreCase(Constants.LANGUAGE_SPANISH))
            languageNameId = R.string.str_spanish;
        else if (language.equalsIgnoreCase(Constants.LANGUAGE_CHINESE))
            languageNameId = R.string.str_chinese;
        else if (language.equalsIgnoreCase(Constants.LANGUAGE_CHINESE_SIMPLIFIED))
            languageNameId = R.string.str_chinese_simplified;
        else
            languageNameId = R.string.str_english;
        return languageNameId;
    }

    /**
     * With mobile info 0 is always, 1 only on Wi-Fi and anything else never; without it 0 is only
     * on Wi-Fi and anything else, even negative, never.
     */
    int getAutoPlayVideoLabelResId(int which) {
        int labelId = R.string.str_always;
        if (hasNetworkInfo) {
            if (which == 0)
                labelId = R.string.str_always;
            else if (which == 1)
                labelId = R.string.str_only_on_wifi;
            else
                labelId = R.string.never;
        } else {
            if (which == 0)
                labelId = R.string.str_only_on_wifi;
            else
                labelId = R.string.never;
        }
        return labelId;
    }

    /**
     * Casts getActivity() on first use and caches it. It returns null before the fragment is
     * attached, and the cast throws if the host is not a Preferences activity.
     */
    final Preferences getParentActivity() {
        if (activity == null) {
            activity = (Preferences) getActivity();
        }
        return activity;
    }

    /**
     * Only ever hides the important-message warning, and only when Engage.canSendImportantMessage
     * is set.
     */
    private void updateImportantMessageWarning(){
        if(Engage.canSendImportantMessage)
            notificationsPreference.visibleImportantMessageWaringString(View.GONE);
    }

    /**
     * A null response map is ignored entirely, leaving the loader up. Otherwise error_code must
     * equal the string "200". Without an "error" key, request type 425 applies the new locale and
     * restarts the app, and other types save notification settings. With "error", type 425 just
     * dismisses the progress dialog and others toast the error string. Any other code shows a
     * malformed-URL toast. Always returns null.
     */
    public MResponse cacheModified(MTransaction mTransaction) {
        CommonHelpers.appendAndLog(CommonHelpers.builderOf("GET Settings Response "), mTransaction.mResponse.response, "");
        if (mTransaction.mResponse.response != null) {
            if (mTransaction.mResponse.response.containsKey("error_code")) {
                if (((String) mTransaction.mResponse.response.get("error_code")).equals("200")) {
                    if (!mTransaction.mResponse.response.containsKey("error")) {
                        if (mTransaction.requestType == 425){
                            if(weakFragment != null && weakFragment.get() != null){
                                // The app locale is applied before the summary is updated and the
                                // app restarts, so the relaunched screens use the chosen language.
                                Utility.setApplicationLocale(getParentActivity());
                                String preferredLocale = (String)mTransaction.extraInfo;
                                languageChangePreference.setSummary(getLanguageNameResId(preferredLocale));
                                userLocale = preferredLocale;
                                if (activity != null){
                                    ProgressDialogHandler.dismiss(getParentActivity(), progressTag);
                                    // Relaunches the app's launch activity with CLEAR_TOP and
                                    // NEW_TASK; if there is no launch intent, the activity is
                                    // still finished.
                                    Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                                    if (i!=null) {
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(i);
                                    }
                                    activity.finish();
                                }
                            }
                        } else {
                            // A missing "data" entry leaves stored settings untouched.
                            HashMap<String, Object> datamap = (HashMap) mTransaction.mResponse.response.get("data");
                            if (datamap != null) {
                                final SharedPreferences.Editor editor = settingsPrefs.edit();
                                // If saving throws, apply is skipped, so none of that response's
                                // edits are kept.
                                try {
                                    Utility.saveNotificationSettingsPrefsFromResponse(datamap, settingsPrefs, editor, getParentActivity());
                                    editor.apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if (mTransaction.requestType == 425){
                            if(weakFragment != null && weakFragment.get() != null){
                                if (activity != null){
                                    ProgressDialogHandler.dismiss(activity, progressTag);
                                }
                            }
                        } else {
                            String errMsg = mTransaction.mResponse.errorString;

                            if (errMsg != null && errMsg.trim().length() > 0) {
                                // Posted through the handler, so the toast is made on the
                                // handler's thread instead of the calling thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (errMsg.trim().length() > 0) {
                                            MAToast.makeText(getParentActivity(), errMsg, Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                            }
                        }

                    }
                } else {
                    // Any error_code other than "200" shows this one fixed message, whatever the
                    // server sent.
                    final String errMsg1 = resources.getString(R.string.EXP_MALFORMED_URL);
                    if (errMsg1.trim().length() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (errMsg1.trim().length() > 0) {
                                    MAToast.makeText(getParentActivity(), errMsg1, Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }
            }
            // Runs for every non-null response, with or without error_code. It hides the loader
            // and rebuilds the switch from the stored push flag, and it also runs after a language
            // restart.
            if (getParentActivity().toolBar != null)
                getParentActivity().toolBar.hideProgressLoaderInUI();
            pushNotificationEnabled = settingsPrefs.getBoolean("push_notification_pref", true);
            if (notificationsPreference != null) {
                notificationsPreference.setChecked(pushNotificationEnabled);
                notificationsPreference.setEnabled(true);
                notificationsPreference.visibleWaringString(View.GONE);
                updateImportantMessageWarning();
            }
            refreshNotificationPreference();
            refreshInAppPreferenceEnabled();
        }
        return null;
    }

    /**
     * Returning this makes the fragment itself the one PreferenceFragmentCompat checks for its
     * callbacks.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 returns from the in-app notification screen, and the switch is rebuilt from the
        // stored push flag.
        if (requestCode == 102) {
            pushNotificationEnabled = settingsPrefs.getBoolean("push_notification_pref", true);
            if (notificationsPreference != null) {
                notificationsPreference.setChecked(pushNotificationEnabled);
                notificationsPreference.visibleWaringString(View.GONE);
                updateImportantMessageWarning();
                notificationsPreference.setEnabled(true);
            }
            refreshNotificationPreference();
            refreshInAppPreferenceEnabled();
        } else if (requestCode == 200) {
            if (resultCode == 200) {
                passcodeLock = true;
                updatePasscodePreference();
                settingsPrefs.edit().putBoolean("isLocalPINSet", true).apply();
                // commit writes pin_value synchronously, unlike the settings edits above, which
                // apply in the background.
                getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                activity.isActivityPerformed = true;
                if (!Utility.getTouchIDValue(activity))
                    MAToast.makeText(activity, getString(R.string.str_pin_set), Toast.LENGTH_LONG);
                else
                    MAToast.makeText(activity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG);
            } else if (resultCode == 100) {
                passcodeLock = true;
                updatePasscodePreference();
                settingsPrefs.edit().putBoolean("isLocalPINSet", true).apply();
                getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                if (!Utility.getTouchIDValue(activity))
                    MAToast.makeText(activity, getString(R.string.str_pin_set), Toast.LENGTH_LONG);
                else
                    MAToast.makeText(activity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG);
            } else if (resultCode == 400) {
                passcodeLock = true;
                updatePasscodePreference();
                settingsPrefs.edit().putBoolean("isLocalPINSet", true).apply();
                getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                activity.isActivityPerformed = true;
                Intent intentMain = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intentMain, 500);
            }
        } else if (requestCode == 500) {
            if (!Utility.checkForTouchIDPermission(activity)) {
                SharedPreferences.Editor editor = settingsPrefs.edit();
                editor.putBoolean("isTouchIDSet", false);
                editor.commit();
                MAToast.makeText(activity, getString(R.string.str_pin_set), Toast.LENGTH_LONG);
            } else {
                SharedPreferences.Editor editor = settingsPrefs.edit();
                editor.putBoolean("isTouchIDSet", true);
                editor.commit();
                MAToast.makeText(activity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG);
            }
        } else if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                passcodeLock = false;
                passcodeDialog.dismiss();
                settingsPrefs.edit().putString("passcode_lock_string", "").apply();
                settingsPrefs.edit().putBoolean("passcode_lock", passcodeLock).apply();
                settingsPrefs.edit().putBoolean("isLocalPINSet", false).apply();
                updatePasscodePreference();
                SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activity).edit();
                editor.putBoolean("ENTER_PIN_SHOWN", false);
                editor.apply();
            }
        } else if (requestCode == 1003) {
            // A failed logout is only printed; the screen stays as it is.
            if (resultCode == 1020) {
                try {
                    Utility.logOutPulse(getParentActivity().getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.signout_yes_btn_id) {
            // The dialog is cancelled first, so it closes whether or not the clear goes ahead.
            clearFilesDialog.cancel();
            if (PermissionUtil.checkStoragePermission(getParentActivity())) {
                try {
                    // The path is built by appending the resource string to the internal files
                    // directory, so that string must begin with a separator. The folder is deleted
                    // and then recreated empty.
                    Utility.deleteFolder(new File(
                            requireContext().getFilesDir() + resources.getString(R.string.sdcard_docs_path)));
                    Utility.createDirectory(requireContext().getFilesDir() + resources.getString(R.string.sdcard_docs_path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without storage permission the folder is left as it is and the permission is
                // requested.
                PermissionUtil.askStorageStatePermission(getParentActivity());
            }
        } else if (id == R.id.signout_no_btn_id) {
            clearFilesDialog.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checked states are read from every checkbox object, including ones removed from the
        // screen. passcode_lock is reloaded and written back unchanged.
        notifyInAppToaster = inAppToastPreference.isChecked();
        notifyVibrate = vibratePreference.isChecked();
        notifyPlaySound = playSoundPreference.isChecked();
        cacheViewedFiles = cacheViewedFilesPreference.isChecked();
        cacheViewedWikis = cacheWikisPreference.isChecked();
        passcodeLock = settingsPrefs.getBoolean("passcode_lock", false);
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("notify_in_app_toaster", notifyInAppToaster);
        editor.putBoolean("notify_play_sound", notifyPlaySound);
        editor.putBoolean("cache_viewed_files", cacheViewedFiles);
        editor.putBoolean("cache_viewed_wikis", cacheViewedWikis);
        editor.putBoolean("passcode_lock", passcodeLock);
        editor.apply();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each matched checkbox saves its own key at once. Turning vibrate on vibrates the device
        // and turning sound on plays media as a preview. isManualPreferenceChange is set for any
        // change, matched or not, and returning true lets the checkbox take the new value.
        SharedPreferences.Editor editor = settingsPrefs.edit();
        if (preference.compareTo(inAppToastPreference) == 0) {
            // The cast needs a Boolean, which is what the checkbox preferences registered here
            // pass.
            boolean vi = (boolean) newValue;
            editor.putBoolean("notify_in_app_toaster", vi);
            editor.apply();
        } else if (preference.compareTo(vibratePreference) == 0) {
            boolean vi = (boolean) newValue;
            editor.putBoolean("notify_vibrate", vi);
            editor.apply();
            if (vi)
                Utility.vibrateDevice(getParentActivity());
        } else if (preference.compareTo(playSoundPreference) == 0) {
            boolean vi = (boolean) newValue;
            editor.putBoolean("notify_play_sound", vi);
            editor.apply();
            if (vi)
                Utility.playMedia(getParentActivity(), false);
        } else if (preference.compareTo(hyperRealTimePreference) == 0) {
            boolean vi = (boolean) newValue;
            editor.putBoolean("hyper_real_time", vi);
            editor.apply();
        } else if (preference.compareTo(openInBrowserPreference) == 0) {
            boolean vi = (boolean) newValue;
            editor.putBoolean("open_in_app_browser", vi);
            editor.apply();
        }
        editor.putBoolean("isManualPreferenceChange", true);
        editor.apply();
        return true;
    }

    /**
     * For PERMISSION_REQUEST_CODE, feedback is sent only if the last permission checked is granted with no
     * rationale pending. A permission that is denied for good opens the settings dialog and stops
     * the loop. An empty permissions array leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isPermissionGranted = false;
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    isPermissionGranted = false;
                } else {
                    if (ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED)
                        isPermissionGranted = true;
                    else {
                        PermissionUtil.showPermissionDialogSetting(activity, permissions[i], false);
                        isPermissionGranted = false;
                        break;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Feedback is sent with the same arguments as the direct path in onPreferenceClick.
        if (isPermissionGranted) {
            getParentActivity().isActivityPerformed = true;
            Utility.sendFeedback(getParentActivity(), Utility.getUserEmailID(getParentActivity()), Utility.getServerUrl(getParentActivity()), Utility.getUserRole(getParentActivity()), Utility.getCurrentChannel(getParentActivity()));
        }
    }

    /**
     * Runs on each return to the screen, refreshing the passcode title and passcodeLock, the
     * cached push flag and the home-icon visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePasscodePreference();
        this.pushNotificationEnabled = settingsPrefs.getBoolean("push_notification_pref", true);
        if (selectedApp != null && !selectedApp.isEmpty()) {
            setHomeIconPreference.setVisible(!settingsPrefs.getBoolean("IS_HOME_ICON_SET", false));
        } else {
            setHomeIconPreference.setVisible(false);
        }
    }

    @Override
    public void onStop() {
        // Only logs before handing off to the base class.
        Log.d(TAG, "onStop");
        super.onStop();
    }
}
