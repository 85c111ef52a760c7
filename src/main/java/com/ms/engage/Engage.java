/*
 * Launcher activity that shows a splash layout, registers itself for the background database
 * callback, and uses that callback to pick between the login screen and the post-login flow
 * through handler messages. After that it chains child screens with startActivityForResult:
 * request code 1 for login, set-password and the landing screen, SET_UP_PROFILE for the photo
 * set-up screen, and 6 for the app tour. onActivityResult reads the returned codes to move to the
 * next screen, or to detach listeners and finish when a child is cancelled. Many public static
 * fields hold session, server and permission state that other classes read and write. The activity
 * keeps a SoftReference to itself for callers that reach it through getInstance.
 */
package com.ms.engage;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.text.CommonHelpers;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.breceiver.NetworkStateReceiver;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChangePhotoScreen;
import com.ms.engage.ui.SetPasswordScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class Engage extends BaseActivity implements IBackgroundDBProcess {

    /**
     * Set in onCreate, re-created by checkActivityInstance only when absent or cleared, and nulled
     * in onDestroy, so readers must expect null.
     */
    public static SoftReference<Engage> _instance;
    public static EngageUser myUser;
    /**
     * Default display patterns; they are mutable statics, so other code may replace them at
     * runtime.
     */
    public static String dateFormat = "EEE MMM dd, yyyy";
    public static String timeFormat = "h:mm a";
    public static String pollTimeFormat = "h:mm a";
    public static String commentsOrder = "NTO";
    public static String storageLocation = "";
    /**
     * Holds the intent last built by showLandingScreen; being static, it outlives any single
     * activity instance.
     */
    public static Intent i = null;

    /**
     * Request code for the photo set-up screen. Its results share the code-1 branch in
     * onActivityResult, but only this code may go on to the tour or landing screen.
     */
    public final int SET_UP_PROFILE = 7;

    /**
     * Created lazily in onStart; a non-null value means it was registered, which onDestroy checks
     * before unregistering.
     */
    NetworkStateReceiver networkStateReceiver;

    /**
     * Returns null both after onDestroy and when the garbage collector has cleared the soft
     * reference.
     */
    public static Engage getInstance() {
        if (_instance != null)
            return _instance.get();
        else
            return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Engage","onActivityResult resultCode :: "+resultCode+"  requestCode :: "+requestCode);
        // Trace: the photo screen returns RESULT_OK under code 7, which leads to the tour or the
        // landing screen. The landing screen later returns RESULT_CANCELED under code 1, which
        // finishes this launcher.
        switch (requestCode) {
            case 1:
            case SET_UP_PROFILE:
                switch (resultCode) {
                    // Both a cancelled result and code 1020 from the child end the launcher,
                    // after first detaching the background DB listener and the feed listener so
                    // nothing calls back into a finishing activity.
                    case RESULT_CANCELED:
                    case 1020:
                        unRegisterBackgroundDBProcess();
                        Cache.feedsListner = null;
                        Cache.exitFromApp = false;
                        finish();
                        break;

                    case RESULT_OK:
                        // Only the profile set-up screen continues to the app tour or landing screen
                        if (requestCode != SET_UP_PROFILE) {
                            break;
                        }
                        // The tour runs only when its preference sequence was never started and
                        // the package name equals the base id; builds under any other package go
                        // straight to the landing screen.
                        if(new PrefsManager(_instance.get(), "app_tour").getSequenceStatus() == Constants.SEQUENCE_NEVER_STARTED && getPackageName().equals("com.ms.engage"))
                        {
                            Intent appintroanitmation = new Intent(_instance.get(), AppIntroAnimation.class);
                            appintroanitmation.putExtra("from_login", true);
                            isActivityPerformed=true;
                            // The tour reports back under code 6, and both OK and cancel then open
                            // the landing screen.
                            startActivityForResult(appintroanitmation, 6);
                        }else{
                            showLandingScreen();
                        }
                        break;
                }
                break;

            // Result codes other than OK or cancelled from the tour are ignored.
            case 6:
                switch (resultCode) {
                    case RESULT_OK:
                    case RESULT_CANCELED:
                        showLandingScreen();
                        break;
                }
                break;
        }
    }

    private void showLandingScreen()
    {

        // The target is chosen from "domain_landing_page": "I" opens company info, "O" a dashboard
        // web view, "D" (also the default when unset) the last selected screen, and any other
        // value defers to Utility.getLandingPageIntent. The comparison ignores case, so "o" also
        // picks the web view.
        final SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());

        // The stored menu position is applied to the drawer and the active-screen setting before
        // launch, so the highlighted item matches the opened screen.
        int landingScreenPosition = pref.getInt("landing_page_index",Constants.DEFAULT_MODEL_POSITION);

        String landingScreenType = pref.getString("domain_landing_page","D");

        if(landingScreenType.equalsIgnoreCase("I")){
            i = new Intent(_instance.get(), CompanyInfoActivity.class);
            i.putExtra("from_side_navigation", true);
        }else  if(landingScreenType.equalsIgnoreCase("O")){
            i = new Intent(_instance.get(), DashboardWebView.class);
            i.putExtra("from_side_navigation", true);
            String dashBoardURL = "https://"+Utility.getDomainUrl(_instance.get())+"/mobile/pages/dashboard";
            if(Cache.shourtcutUrlMap.containsKey("HOME_URL")){
                dashBoardURL=Cache.shourtcutUrlMap.get("HOME_URL");
            }
            i.putExtra("url", dashBoardURL);
            i.putExtra("headertitle",ConfigurationCache.DashboardLabel);
        }else  if(landingScreenType.equalsIgnoreCase("D")){
            Class lastSelectedClass = Utility.getLastSelectedClass();
            i = new Intent(_instance.get(), lastSelectedClass);
            i.putExtra("FromLogin", true);
            i.putExtra("fromFilter", true);
            i.putExtra("showAppListDialog", false);
        }else{
            i = Utility.getLandingPageIntent(_instance.get());
        }
        MenuDrawer.setSelectedIndex(landingScreenPosition);
        Utility.setActiveScreenPosition(getApplicationContext(), landingScreenPosition);

        // Launched with request code 1, so when the landing screen ends with cancel or 1020,
        // onActivityResult finishes this launcher too.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, 1);
    }


    public void appStateCleanUp() {
        Log.d("Engage", "appStateCleanUp() ");

        // Marks the user as logged out: last_logged_in set to true makes the next
        // onBackgroundDBProcessCompleted route to the login screen. commit writes synchronously,
        // so the values are stored before the method returns.
        final SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
        editor.putBoolean("last_logged_in", true);
        editor.putString("session_id", "");
        editor.putString("felix_id", "");
        editor.putString("my_name", "");

        editor.putBoolean("skip_dialog", false);
        editor.commit();
    }

    /**
     * Method used as part of creating single instance of this activity
     */
    protected void checkActivityInstance() {
        // Replaces the reference only when it is missing or cleared, so a live one is kept.
        if (_instance == null || _instance.get() == null)
            _instance = new SoftReference<>(Engage.this);
    }

    @Override
    public void handleUI(final Message msg) {
        // Only messages with what == 2 are handled. arg1 -198 opens the dashboard flow, -199 opens
        // login with auto-login on, and -206 goes to the superclass; any other arg1 is ignored.
        if (msg.what == 2) {
            if (msg.arg1 == -198) {
                checkActivityInstance();
                showDashboard();
            } else if (msg.arg1 == -199) {
                checkActivityInstance();
                showLoginScreen(true);
            } else if (msg.arg1 == -206) {
                super.handleUI(msg);
            }
        }
    }

    @Override
    public void onBackgroundDBProcessCompleted() {
        Log.d("Engage", "onBackgroundDBProcessCompleted() - begin ");
        final SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        // Defaults to true, so with no stored value, as on a first run, the user is sent to the
        // login screen.
        final boolean loggedOut = pref.getBoolean("last_logged_in", true);
        CommonHelpers.logWithBoolean("onBackgroundDBProcessCompleted() - begin logout ", loggedOut, "Engage");

        // Posting through the handler defers the screen change to its looper instead of running it
        // inside this callback. The code is placed in both arg1 and arg2, but handleUI reads only
        // arg1.
        if (loggedOut)
            mHandler.sendMessage(mHandler.obtainMessage(2, -199, -199));
        else
            mHandler.sendMessage(mHandler.obtainMessage(2, -198, -198));
        Log.d("Engage", "onBackgroundDBProcessCompleted() - end ");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        Log.d("Engage", "onCreate() - BEGIN");
        _instance = new SoftReference<>(Engage.this);

        // A pending exit request is consumed here, and the activity finishes before any layout,
        // listener or receiver is set up.
        if (Cache.exitFromApp) {
            Cache.exitFromApp = false;
            finish();
            return;
        }

        setContentView(R.layout.splash_screen_view);
        showSplash();

        app_id = Utility.getAppID();

        // Completion of the background DB process calls onBackgroundDBProcessCompleted, which
        // starts routing. The listener is removed in onDestroy and before finishing in
        // onActivityResult.
        registerBackgroundDBProcess(_instance.get());
        Log.d("Engage", "PushService.isRunning " + PushService.isRunning);

        // freeMemory reports the free space in the JVM's current heap, not the device's total free
        // memory.
        Cache.memAvailable = Runtime.getRuntime().freeMemory();

        isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);

        Utility.setApplicationLocale(getBaseContext());

        Log.d("Engage", "onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("Engage", "Engage :: onDestroy() : START");
        super.onDestroy();
        //remove registered background process
        unRegisterBackgroundDBProcess();
        // Stops profile-image work tied to this activity before the instance reference is dropped.
        Cache.imageProcessor.clear();
        if(networkStateReceiver!=null)unregisterReceiver(networkStateReceiver);

        // From here on getInstance returns null.
        _instance = null;
        Log.d("Engage", "Engage :: onDestroy() : END");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("Engage", "*********************MEMORY IS LOW*********************** ");
    }

    @Override
    protected void onPause() {
        Log.d("Engage", "onPause() - begin");
        super.onPause();
        Log.d("Engage", "onPause() - end");
    }

    @Override
    protected void onResume() {
        Log.d("Engage", "onResume() - begin");
        super.onResume();
        Log.d("Engage", "onResume() - end");
    }


    @Override
    public void onServiceStartCompleted() {
        Log.d("Engage", "onServiceStartCompleted() - begin ");
        // Re-registers for the DB callback once the service is up. When an image processor exists,
        // it is cleared and swapped for a fresh instance.
        registerBackgroundDBProcess(_instance.get());
        super.onServiceStartCompleted();

        /*
         * Clear Profile Image download thread
         */
        if (Cache.imageProcessor != null) {
            Cache.imageProcessor.clear();
            Cache.imageProcessor = new ImageProcessor();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Engage", "onStart() - begin");
        Log.d("Engage", "Cache.isDataAvailable()"+Cache.isDataAvailable());
        // Runs only while the push service is marked running: with no cached data, state is
        // restored from preferences; with cached data, cleanDB is called instead.
        if (PushService.isRunning) {
            if (!Cache.isDataAvailable()) {
                restoreAndRefresh(PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()));
            } else {
                cleanDB();
            }
        }

        // A NetworkStateReceiver is registered on the first onStart and kept until onDestroy.
        if (networkStateReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkStateReceiver = new NetworkStateReceiver();
            registerReceiver(networkStateReceiver, filter);
        }

        // On each start the crash reports are tagged with the felix ID and domain, skipped when
        // there is no activity instance.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (crashlytics != null && _instance != null) {
            crashlytics.setUserId(Utility.getFelixID(_instance.get()));
            crashlytics.setCustomKey("domain" /* key */, Utility.getDomainUrl(_instance.get()) /* value */);
        }

        Log.d("Engage", "onStart() - end");
    }

    @Override
    protected void onStop() {
        Log.d("Engage", "onStop() - begin");
        super.onStop();
        Log.d("Engage", "onStop() - end");
    }

    public void showDashboard() {

        Log.d("Engage", "showDashboard() begin");
        // Stops the background job, or flags it off, before any post-login screen opens.
        updateBackgroundJobFlag();
        final Intent i = getIntent();
        if (i != null) {
            if (i.getExtras() != null) {
                isActivityPerformed = !i.getExtras().getBoolean("isMinimized");
            }
        }


        SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
        boolean isPinRequired = pref.getBoolean("pin_required", false);
        String passcodePreference = settingPref.getString("passcode_lock_string", "");

        // Example: pin required with an empty passcode gives false; every other combination gives
        // true. A non-empty passcode then forces true again below.
        if (isPinRequired) {
            isActivityPerformed = !passcodePreference.isEmpty();
        } else {
            isActivityPerformed = true;
        }

        //after loggedIN if password settings exist then show Requested password Settings
        if (!passcodePreference.isEmpty()) {
            isActivityPerformed = true;
            // Marks the passcode screen as not yet shown, so it can be requested after login.
            Utility.setIsPasscodeScreenShown(false, getApplicationContext());
        }
        startAutoRefresh();
        // Kept in statics so other classes can read the login state without preferences.
        isFirstTimeLogin = pref.getBoolean("first_login", false);
        isAlreadyLoggedin= pref.getBoolean("user_already_logged_in", false);

        PrefsManager prefsManager= new PrefsManager(_instance.get(), "app_tour");
        prefsManager.getSequenceStatus();
        Intent favoriteScreenIntent, changePhotoScreenIntent;
        // Routing: a first login goes to the set-password screen; an already-logged-in user goes
        // to the landing screen; anyone else goes to photo set-up, which later leads to the tour
        // or landing screen.
        if (isFirstTimeLogin) {
            favoriteScreenIntent = new Intent(_instance.get(), SetPasswordScreen.class);
            isActivityPerformed = true;

            // Its OK result returns under code 1, on which onActivityResult takes no action; only
            // cancel or 1020 finish the launcher.
            startActivityForResult(favoriteScreenIntent, 1);
        } else {

            if(isAlreadyLoggedin) {
                showLandingScreen();
            }else {

                changePhotoScreenIntent = new Intent(_instance.get(), MAChangePhotoScreen.class);
                isActivityPerformed = true;
                startActivityForResult(changePhotoScreenIntent, SET_UP_PROFILE);
            }


        }


        Log.d("Engage", "showDashboard() end");
    }

    /**
     * Method definition used to initialize Login Screen
     */
    protected void showLoginScreen(final boolean auto) {
        // The background job is stopped or flagged off before leaving for login.
        updateBackgroundJobFlag();
        isActivityPerformed = true;
        Log.d("Engage", "showLoginScreen() : isAutoLogin" + auto);
        final Intent intent = new Intent(_instance.get(), LoginView.class);
        intent.putExtra("isAutoLogin", auto);
        // Request code 1, so cancelling the login screen finishes this launcher.
        startActivityForResult(intent, 1);
    }

    /**
     * Method definition used to initialize Splash Screen
     */
    protected void showSplash() {
    }

    /**
     * Method Definition to update background job flag
     */
    protected void updateBackgroundJobFlag() {
        // With a running service instance the job is stopped directly; otherwise only the stored
        // flag is cleared so the job is seen as not triggered.
        if (PushService.getPushService() != null) {
            PushService.getPushService().stopBackgroundJob();
        } else {
            final SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
            editor.putBoolean("isBGJobTriggered", false).commit();
        }
    }
    //***************** CUSTOM STATUS ***************//
    public static CustomStatusModel customStatusModel;
    public static String myFullName;

    public static String myCustomStatus;
    //***********************************************//
    //***************** GUEST USER ***************//
    public static boolean isGuestUser = false;
    public static String completeUrl;
    public static String loginId;
    //***********************************************//

    public static boolean isDemo = false;
    public static String password;
    public static String myName;
    public static String myMentionName;
    //***************** <STORY> *******************//
    public static ArrayList<Feed> myWallFeeds = new ArrayList<>();
    //***********************************************//
    public static String deviceToken = "";
    /*
     * Sever Related Information
     */
    public static String domain, url, loginUrl, felixId, sessionId = "", app_id = "com.ms.engage";

    /**
     * Push endpoints are kept as unsecure and secure pairs plus a separate pushUrl and pushPort;
     * the ports stay 0 until assigned.
     */
    public static String unsecurePushUrl, securePushUrl, pushUrl;
    public static int unsecurePushPort = 0, securePushPort = 0, pushPort = 0;

    public static boolean isAdmin = false;
    public static boolean userChanged = true;
    public static boolean isDomainLDAPDisabled = false;

    public static String inviteOtherEmployeesAccess = "";
    public static boolean isInviteAllowedToOtherContacts = false;
    public static int autoLoginCounter = 0;
    public static boolean isAckSettingsEnable = false;
    public static boolean isDomainUpgrade = false;
    public static boolean isGIFEnabled = true;
    public static boolean isOfficeLocation = false;
    public static boolean canExternalShare = false;
    public static boolean canSendImportantMessage = true;
    public static String timeZone = "NA";
    /**
     * Overwritten by showDashboard from the first_login preference.
     */
    public static boolean isFirstTimeLogin = false;
    /**
     * Overwritten by showDashboard from the user_already_logged_in preference; true sends the user
     * straight to the landing screen.
     */
    public static boolean isAlreadyLoggedin = false;
    public static boolean isIntranetAdmin = false;
    public static String teamChatSettings = "U";
    public static boolean autoDestruct = false;
    public static String privateChatSettings = "U";
    public static int alreadyLoggedInWithBox = -1;
    public static boolean canSendSpecialMessage = true;
    public static String teamCreationSettings = Constants.ANY_DOMAIN_USER;
    /**
     * Separate from dateFormat and timeFormat and written with other tokens; these two fields are
     * not read anywhere in this class.
     */
    public static String orignalDateFormat = "YYYY/MM/DD";
    public static String orignalTimeFormat = "hh:mm A";
    public static boolean isFeedTeamFilterEnable = false;
    public static boolean canCreateSecretProject = true;
    public static boolean canCreateSecretGroup = true;
    public static boolean canCreatePublicEvent = true;
    public static boolean canCreatePrivateEvent = true;
    public static boolean emailProfileSubfieldEnabled = true;
    public static boolean canInviteOONUsersToEvent = false;
    public static boolean canCreateHashTags = false;
    public static boolean canApplySuperHashTags = false;
    public static boolean canCreateHashTagFromCompose = false;

}
