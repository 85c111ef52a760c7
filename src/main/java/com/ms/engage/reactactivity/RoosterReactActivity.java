/*
 * Hosts a React Native screen named "RoosterApp" for the work schedule, calendar, event details,
 * event and reminder editing, holiday and search views, and picks the layout, header and initial
 * props from the intent's screenType. onCreate builds a ReactInstanceManager and fills
 * reactInitialProps with session, theme, permission and team data. It then starts the React
 * application at once or, on newer servers for calendar and event screens, only once custom event
 * settings are cached and copied in by storeRecentModels. Native choices such as filter changes,
 * member or team picks and event menu actions reach the JavaScript side as local broadcasts with
 * action "my-custom-event" and a "my-extra-data" extra. Event permissions arrive through
 * setEventDetailsFlag and shape the header's more-options menu, while lifecycle, back and
 * activity-result calls are forwarded to the React instance.
 */
package com.ms.engage.reactactivity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomEventSettingItem;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectBaseActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.oblador.vectoricons.VectorIconsPackage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * One activity class serves every screenType. Its fields hold the state that the React side and
 * the native header share: the calendar filter, server-version flags, the launch props and the
 * permissions of the event currently shown.
 */
@SuppressWarnings("unchecked")
public class RoosterReactActivity extends ProjectBaseActivity implements DefaultHardwareBackBtnHandler, IUpdateFeedCountListener, OnHeaderItemClickListener, View.OnClickListener, OnComposeActionTouch {
    public MAToolBar headerBar;
    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;
    /**
     * Tracks the host lifecycle, set by onPause and onResume. Only its value at build time in
     * onCreate reaches the React instance, as the initial lifecycle state.
     */
    private LifecycleState reactLifecycleState;
    /**
     * Most calls pass activityRef.get() rather than this as the context, listener or React host,
     * so everything goes through this reference.
     */
    WeakReference<RoosterReactActivity> activityRef;
    /**
     * Filter code persisted under "calendar_filter". Code 1 (special dates) has no named constant,
     * and any code not matched in the title chains, such as ALLEVENTS, is shown as "all events".
     */
    private int calendarFilter;
    public static final int EVERYTHING = 0;
    public static final int BIRTHDAY = 2;
    public static final int REMINDER = 3;
    public static final int EVENTS = 4;
    public static final int ALLEVENTS = 5;
    public static final int CUSTOMEVENTS = 6;
    private final String logTag3 = RoosterReactActivity.class.getSimpleName();
    String screenType;
    public boolean isCalendarModuleActivated = false;
    boolean isTeamMode;
    String convId = "";
    String convName = "";
    String agendaText = "";
    /**
     * Set from compareVersion in onCreate and never both true, because the newer flag clears the
     * older one. Both are passed to React and gate the filter UI and the deferred start.
     */
    boolean isLatestServer1212 = false;
    boolean isLatestServer1300 = false;
    /**
     * Props are read once, by startReactApplication, so every put must happen before that call.
     * This is why storeRecentModels always runs just before each start.
     */
    Bundle reactInitialProps;
    String eventId;
    boolean fromEventDetailsScreen = false;
    Dialog addEventDialog;
    /**
     * Set once a custom event settings request is actually sent, so onServiceStartCompleted does
     * not send a second one.
     */
    boolean customEventSettingsRequested = false;
    /**
     * Becomes true only in setEventDetailsFlag. Until then the more-options button does nothing.
     */
    boolean hasEventDetails = false;
    boolean canEditEvent, canCancelEvent, canRsvpEvent, canJoinEvent, canRequestJoinEvent, joinRequestSent, canViewComments, canRsvpOnBehalfOf;
  String rsvpStatus = "";
    String locationId = "";
    String customFilterSelected = "";
    int calendarMode = 0;
    String reminderEventId = "";
    String reminderTitle = "";
    String reminderId = "";
    String feedId;
    /**
     * Event fields filled by setEventDetailsFlag and used by the add-to-calendar action. The begin
     * and end times must be numeric strings by then.
     */
    String eventTitle = "", eventLocation = "", eventDescription = "";
    String eventBeginTime = "", eventEndTime = "";

    private PopupWindow moreOptionsPopup;
    private ProgressBar progressBar;

    /**
     * Defaults apply before onCreate, which overwrites eventId with the intent extra. That extra
     * may be null if the intent did not carry it.
     */
    public RoosterReactActivity() {
        reactLifecycleState = LifecycleState.BEFORE_RESUME;
        calendarFilter = EVERYTHING;
        isTeamMode = false;
        eventId = "";
        feedId = "";
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        Log.d("ReactActivity", "ReactActivity - onCreate - Start");
        super.onCreate(savedInstanceState);
        // A non-null parent means the activity is embedded in a host activity. It then uses a
        // theme without a title, and the action bar is hidden further down.
        if (getParent() != null) {
            setTheme(R.style.AppThemeNoTitle);
        }
        activityRef = new WeakReference<>(this);
        isTeamMode = false;
        Intent intent = getIntent();
        screenType = intent.getStringExtra("screenType");
        eventId = intent.getStringExtra("eventID");
        String organizerName = intent.getStringExtra("OrganizerName");
        // conv_id is read only when extras exist and lack FROM_NOTIFICATION. A notification launch
        // therefore keeps convId as "" and gets the plain layout unless screenType is a drawer
        // screen.
        if (intent.getExtras() != null && !intent.getExtras().containsKey("FROM_NOTIFICATION"))
            convId = intent.getStringExtra("conv_id");
        locationId = intent.getStringExtra("location_id");
        convName = intent.getStringExtra("conv_name");
        agendaText = intent.getStringExtra("agendaText");
        reminderEventId = intent.getStringExtra("reminder_eventID");
        reminderTitle = intent.getStringExtra("reminder_Title");
        reminderId = intent.getStringExtra("reminder_ID");
        calendarMode = intent.getIntExtra("calendar_mode", 0);
        fromEventDetailsScreen = intent.getBooleanExtra("fromEventDetailsScreen", false);

        // Normalising null to "" lets every later equalsIgnoreCase call run without a null check.
        // An unknown or empty type ends in the final else branch, which is treated as event
        // details.
        if (null == screenType) {
            screenType = "";
        }
        // requestWindowFeature must run before any content view is set, so this check has to stay
        // ahead of the layout calls below.
        if (screenType.equalsIgnoreCase("search")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        readIntent();
        // Top-level screens get the side menu drawer and a login session check one second later.
        // Team screens with a conversation id get the project drawer, and every other screen uses
        // the bare layout.
        if (screenType.equalsIgnoreCase("rooster") || screenType.equalsIgnoreCase("calendar") || screenType.equalsIgnoreCase("search") || screenType.equalsIgnoreCase("locationcalendar")) {
            super.setMenuDrawer(R.layout.roosterview_layout);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleOktaSessionLogin(PulsePreferencesUtility.INSTANCE.get(activityRef.get()), 0);
                }
            }, 1000);
        } else {
            if (null != convId && !convId.isEmpty()) {
                setProjectMenuDrawer(R.layout.roosterview_layout_navigation, true);
            } else {
                setContentView(R.layout.roosterview_layout);
            }
        }

        // The header wrapper depends on the toolbar view, so it can only be built after one of the
        // layouts above has been inflated.
        Toolbar headerBarActual = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), headerBarActual);

        if (getParent() != null && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        progressBar = findViewById(R.id.progress_bar);

        String mangoappsServerVersionStr = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("mangoapps_current_version", "0.0");
        // Version strings are compared numerically part by part, so "9.0" compares below "12.92";
        // keep that in mind before changing the thresholds or the stored format.
        isLatestServer1212 = compareVersion(mangoappsServerVersionStr, "12.92") > -1 ? true : false;
        // Example: a stored "12.93" compares 1 against "12.92" and -1 against "12.94", so only
        // isLatestServer1212 is true. A stored "12.94" sets both flags, and the next step then
        // clears the older one.
        isLatestServer1300 = compareVersion(mangoappsServerVersionStr, "12.94") > -1 ? true : false;
        if (isLatestServer1300) {
            isLatestServer1212 = false;
        }
        // Only calendar screens on the newer servers leave isReactPageLoadedSuccessfully
        // untouched. The create-event and reminder choices in the add dialog stay disabled until
        // that flag becomes true elsewhere.
        if (!screenType.equalsIgnoreCase("calendar") && !screenType.equalsIgnoreCase("calendarproject")) {
            isReactPageLoadedSuccessfully = true;
        }
        if (!((isLatestServer1212 || isLatestServer1300))) {
            isReactPageLoadedSuccessfully = true;
        }

        reactRootView = findViewById(R.id.react_rooster_rootview);
        // Developer support is off, so the JavaScript is loaded from the packaged asset
        // "index.android.bundle". RoosterReactPackage supplies the app's own native modules.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new RoosterReactPackage())
                .addPackage(new OrientationPackage())
                .addPackage(new VectorIconsPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(reactLifecycleState)
                .build();

        // Everything the JavaScript screen starts with comes from these props: cookie, user id,
        // domain URL, formats, time zone, permissions, colours, version flags and reminder
        // identifiers.
        reactInitialProps = new Bundle();
        reactInitialProps.putString("mangocookie", Utility.getCookie());
        reactInitialProps.putString("mangouserID", Engage.felixId);
        reactInitialProps.putString("mangodomainURL", "https://" + Engage.domain + "." + Engage.url);
        reactInitialProps.putString("screenType", screenType);
        reactInitialProps.putString("localeinfo", Utility.getSupportedLocale(activityRef.get()));
        if (getResources().getBoolean(R.bool.isStphApp)) {
            // Masking with 0xFFFFFF drops the alpha byte before six-digit hex formatting. For
            // example, opaque 0xFF2196F3 becomes "2196F3".
            reactInitialProps.putString("mangodomainthemeColor", String.format("%06X", 0xFFFFFF & ContextCompat.getColor(activityRef.get(), R.color.tab_indicator_color)));
        } else {
            reactInitialProps.putString("mangodomainthemeColor", String.format("%06X", 0xFFFFFF & ContextCompat.getColor(activityRef.get(), R.color.theme_color)));
        }
        reactInitialProps.putString("dateformat", Engage.orignalDateFormat);
        reactInitialProps.putString("timeformat", Engage.orignalTimeFormat);
        reactInitialProps.putString("timeZone", Engage.timeZone);
        reactInitialProps.putString("eventID", eventId);
        reactInitialProps.putBoolean("isAdmin", Utility.isDomainAdmin(activityRef.get()));
        reactInitialProps.putString("OrganizerName", organizerName);
        reactInitialProps.putString("conv_id", convId);
        reactInitialProps.putString("conv_name", convName);
        reactInitialProps.putString("agendaText", agendaText);
        reactInitialProps.putBoolean("canCreatePrivateEvent", Engage.canCreatePrivateEvent);
        reactInitialProps.putBoolean("canCreatePublicEvent", Engage.canCreatePublicEvent);
        reactInitialProps.putBoolean("canInviteOONUsersToEvent", Engage.canInviteOONUsersToEvent);
        reactInitialProps.putString("headerbarcolor", String.format("%06X", 0xFFFFFF & ContextCompat.getColor(activityRef.get(), R.color.theme_color_dark)));
        reactInitialProps.putString("header_bar_title_txt_color", String.format("%06X", 0xFFFFFF & ContextCompat.getColor(activityRef.get(), R.color.selected_tab_text_color)));
        reactInitialProps.putString("header_bar_title_txt_nonselected_color", String.format("%06X", 0xFFFFFF & ContextCompat.getColor(activityRef.get(), R.color.badge_date_grey)));
        reactInitialProps.putString("header_bar_tab_indicator_color", String.format("%06X", 0xFFFFFF & ContextCompat.getColor(activityRef.get(), R.color.tab_indicator_color)));
        reactInitialProps.putBoolean("isLatestServer_12_12", isLatestServer1212);
        reactInitialProps.putBoolean("isLatestServer_13_00", isLatestServer1300);
        reactInitialProps.putBoolean("fromEventDetailsScreen", fromEventDetailsScreen);
        reactInitialProps.putString("reminder_eventID", reminderEventId);
        reactInitialProps.putString("reminder_Title", reminderTitle);
        reactInitialProps.putString("reminder_ID", reminderId);
        reactInitialProps.putString("fontAwesomeIconStyle", ConfigurationCache.fontAwesomeIconStyle + "");
        reactInitialProps.putInt("calendar_mode", calendarMode);


        Log.d(logTag3, "MAColleaguesCache.master>>>>>>>>>" + MAColleaguesCache.master.size());
        ArrayList<String> teamList = new ArrayList<>();

        // Only teams with the calendar enabled are sent. Each entry is "name#:#id#:#creatorID", so
        // a team named "Ops" with id 42 and creator 7 becomes "Ops#:#42#:#7".
        for (Map.Entry<String, Project> entry : MATeamsCache.master.entrySet()) {
            Project project = entry.getValue();
            if (project != null && project.isCalendarEnabled) {
                Log.d(logTag3, "MAColleaguesCache.project.getName()>>>>>>>>>" + project.getName());
                teamList.add(project.getName() + "#:#" + project.id + "#:#" + project.creatorID);
            }
        }

        // The session cookie is pushed into the WebView cookie store. Any old session cookies are
        // removed first.
        if (null != Utility.getCookie()) {
            String cookie = Utility.getCookie();
            CookieSyncManager.createInstance(activityRef.get()).startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (null != cookie) {
                cookieManager.removeSessionCookie();
                String cookieIn = cookie;
                // The cookie is set twice: once on the domain URL with a Domain attribute naming
                // the base host, and once on the URL with a trailing slash without that attribute.
                cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url, cookieIn + " ; Domain=" + Engage.url);
                cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookieIn);
                CookieSyncManager.getInstance().sync();
                Log.d(logTag3, "session cookie set");
            }
        }
        String[] teamArray = teamList.toArray(new String[teamList.size()]);
        reactInitialProps.putStringArray("teams", teamArray);
        reactInitialProps.putString("profilephotoshape", "" + Utility.getPhotoShape(activityRef.get()));
        // This chain sets the header per screen. Only the calendar screen reads the saved filter
        // and adds "currentfiltermenu" to the props.
        if (screenType.equalsIgnoreCase("rooster")) {
            isCalendarModuleActivated = false;
            headerBar.setActivityName(ConfigurationCache.WorkSchedulesLabel, activityRef.get(), false, false, true);
            headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        } else if (screenType.equalsIgnoreCase("calendar")) {
            isCalendarModuleActivated = true;
            // The custom id list is read only when the saved filter is CUSTOMEVENTS. A saved
            // filter of 6 with ids "12,15" sends "6#12,15", and any other filter sends just its
            // number, such as "4".
            calendarFilter = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("calendar_filter", EVERYTHING);
            if (calendarFilter == CUSTOMEVENTS)
                customFilterSelected = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("calendar_custom_filter_selected", "");
            if (customFilterSelected.isEmpty())
                reactInitialProps.putString("currentfiltermenu", calendarFilter + "");
            else
                reactInitialProps.putString("currentfiltermenu", calendarFilter + "#" + customFilterSelected);
            // Passing true lets refreshFilterHeader start the React app when settings are already
            // cached. For the calendar on a newer server, that is the only start in onCreate.
            refreshFilterHeader(true);
        } else if (screenType.equalsIgnoreCase("search")) {
            isCalendarModuleActivated = false;
            headerBar.hide();
        } else if (screenType.trim().equalsIgnoreCase("eventedit")) {
            // Event editing on the newer server starts immediately through the general start
            // below, so the cached custom event settings are copied into the props first, if there
            // are any.
            if (isLatestServer1300)
                storeRecentModels();
            headerBar.setActivityName(getString(R.string.str_edit_event_details), activityRef.get(), true);
        } else if (screenType.trim().equalsIgnoreCase("reminderedit") ||
                screenType.trim().equalsIgnoreCase("editreminderforevent")) {
            headerBar.setActivityName(getString(R.string.str_edit_reminder_details), activityRef.get(), true);
        } else if (screenType.trim().equalsIgnoreCase("setreminder") ||
                screenType.trim().equalsIgnoreCase("setreminderforevent")) {
            headerBar.setActivityName(getString(R.string.str_set_reminder), activityRef.get(), true);
        } else if (screenType.trim().equalsIgnoreCase("calendarproject")) {
            headerBar.setActivityName(getString(R.string.str_calendar), activityRef.get(), true);
            // When settings are missing, restoreRecentModels requests them and the app starts
            // later in handleUI. Otherwise it starts right here.
            if (isLatestServer1300) {
                if (Cache.customEventSettings.size() == 0)
                    restoreRecentModels();
                else {
                    hideProgressBar();
                    if (this.screenType.equalsIgnoreCase("calendarproject")) {
                        storeRecentModels();
                        reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactInitialProps);
                    }
                }
            }
            // Team mode changes what the add button does in onClick. The menu button is added only
            // when the screen is not embedded in a parent.
            isTeamMode = true;
            if (getParent() == null)
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
        } else if (screenType.trim().equalsIgnoreCase("locationcalendar")) {
            reactInitialProps.putString("location_id", locationId);
            headerBar.setActivityName(getString(R.string.str_holidays), activityRef.get(), true);
        } else {
            // Event details and create-event screens use the same deferred start as the team
            // calendar on the newer server. Older servers just set the header title.
            hasEventDetails = false;
            if (isLatestServer1300) {
                if (Cache.customEventSettings.size() == 0)
                    restoreRecentModels();
                else {
                    hideProgressBar();
                    if (this.screenType.equalsIgnoreCase("showeventdetails") || screenType.equalsIgnoreCase("createevent")) {
                        storeRecentModels();
                        reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactInitialProps);
                    }
                }
                if (screenType.equalsIgnoreCase("showeventdetails")) {
                    headerBar.setActivityName(getString(R.string.str_event_details_header), activityRef.get(), true);
                    headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
                } else if (screenType.equalsIgnoreCase("createevent"))
                    headerBar.setActivityName(getString(R.string.str_plan_an_event), activityRef.get(), true);
            } else if (screenType.trim().equalsIgnoreCase("createevent"))
                headerBar.setActivityName(getString(R.string.str_plan_an_event), activityRef.get(), true);
            else
                headerBar.setActivityName(getString(R.string.str_event_details_header), activityRef.get(), true);
        }
        // Starts React for every screen except the four that, on the newer server, start in one of
        // the deferred paths. For example, "createevent" on "12.94" is skipped here, while
        // "eventedit" on "12.94" starts here.
        if (!isLatestServer1300 || (!screenType.equalsIgnoreCase("calendar") && !screenType.equalsIgnoreCase("calendarproject") &&
                !screenType.equalsIgnoreCase("showeventdetails") && !screenType.equalsIgnoreCase("createevent"))) {
            reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactInitialProps);
        }

        // A calendar launched with extras may have been opened from a pending intent, which is
        // handed to openScreenFromPendingIntent.
        if (getIntent().getExtras() != null) {
            if (screenType.equalsIgnoreCase("calendar"))
                openScreenFromPendingIntent(getIntent());
        }
        // Runs last because it reads isCalendarModuleActivated and screenType, both settled above.
        updateUniversalComposeOptions();
    }

    // Compares dot-separated version strings numerically; a non-numeric part counts as 0
    private static int compareVersion(String version, String threshold) {
        // Parts are compared pairwise, and missing parts count as 0. So "12.94" equals "12.94.0",
        // while "12.94.1" compares 1 against it.
        String[] a = version.split("\\.");
        String[] b = threshold.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x;
            try {
                // Only the stored version is guarded against non-numeric parts. The threshold is
                // parsed directly, so thresholds passed in must be plain dotted numbers.
                x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            } catch (NumberFormatException e) {
                x = 0;
            }
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * Flattens each cached custom event setting into seven "#:#"-joined fields (ID, name,
     * category, privacy, details hash, day-based flag, extra info) and stores them as the
     * "customEventArray" prop. With an empty cache the prop is left as it was.
     */
    private void storeRecentModels() {
        if (Cache.customEventSettings.size() > 0) {
            ArrayList<String> customEventArray = new ArrayList<>();
            for (int i = 0, j = Cache.customEventSettings.size(); i < j; i++) {
                CustomEventSettingItem customEventSettingItem = Cache.customEventSettings.get(i);
                customEventArray.add(customEventSettingItem.getID() + "#:#" +
                        customEventSettingItem.getName() + "#:#" +
                        customEventSettingItem.getEventCategory() + "#:#" +
                        customEventSettingItem.getPrivacy() + "#:#" +
                        customEventSettingItem.getEventDetailsHash() + "#:#" +
                        customEventSettingItem.getDayBasedFlag() + "#:#" +
                        customEventSettingItem.getAdditionalInfo());
            }
            String[] customEventArrayStr = customEventArray.toArray(new String[customEventArray.size()]);
            reactInitialProps.putStringArray("customEventArray", customEventArrayStr);
        }
    }

    /**
     * Only logs the value. String filter actions take no further effect in this screen.
     */
    @Override
    public void setFilterListActions(String value) {
        Log.d("ReactActivity", "setFilterListActions>>>>>>>>" + value);
    }

    @Override
    public void handleListFilterActions(String value) {
        Log.d("ReactActivity", "setFilterListActions 11>>>>>>>>" + value);
    }

    /**
     * Filter picked from the older dropdown. Nothing happens when the code is unchanged. Otherwise
     * the code is saved, the header title is redrawn, and for example code 4 is broadcast as
     * "filterMenu=4".
     */
    @Override
    public void handleListFilterActions(int value) {
        CommonHelpers.logDConcat("handleListFilterActions>>>>>>>>", value, "ReactActivity");
        if (calendarFilter != value) {
            SharedPreferences.Editor mEditor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
            calendarFilter = value;
            mEditor.putInt("calendar_filter", calendarFilter);
            mEditor.apply();
            refreshFilterHeader(false);
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
            Intent intentLocal = new Intent("my-custom-event");
            intentLocal.putExtra("my-extra-data", CommonHelpers.newBuilderFromString("filterMenu=").append(calendarFilter).toString());
            mgr.sendBroadcast(intentLocal);
        }
    }

    /**
     * Redraws the calendar header for the current filter and, on the newer server, also drives the
     * deferred React start. isFresh is true only from onCreate, so later filter changes never
     * start the app again.
     */
    private void refreshFilterHeader(Boolean isFresh) {
        String everything_str = getString(R.string.everything_str);
        // Maps the filter code to its label: 0 everything, 1 special dates, 2 birthdays, 3
        // reminders, 4 events, 6 custom. Any other code, including 5, shows the all-events label.
        String title = (calendarFilter == EVERYTHING) ? everything_str : ((calendarFilter == 1) ? getString(R.string.str_calendar_filter_specialDate) : ((calendarFilter == BIRTHDAY) ? getString(R.string.str_calendar_filter_birthday) : ((calendarFilter == REMINDER) ? getString(R.string.str_calendar_filter_reminder) : ((calendarFilter == EVENTS) ? getString(R.string.str_calendar_filter_event) : ((calendarFilter == CUSTOMEVENTS) ? getString(R.string.str_calendar_filter_custom) : getString(R.string.str_calendar_filter_allevent))))));
        // The newer server gets a title plus a filter button that opens EventFilterChooserView.
        // Older servers get a dropdown built from the calendar_list_filters array.
        if (isLatestServer1300) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(title, activityRef.get(), false, false, true);
            headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());
            headerBar.getActionBtnTextByTag(R.drawable.feed_filter).setTextColor(ContextCompat.getColor(activityRef.get(), Utility.getHeaderBarFilterColor(activityRef.get())));
        } else {
            headerBar.removeAllActionViews();
            headerBar.setActivityName("", activityRef.get(), false, false, true);
            String[] listItems = RoosterReactActivity.this.getResources().getStringArray(R.array.calendar_list_filters);
            headerBar.setDropDownButtonAction(listItems, title, activityRef.get());
        }
        // Without cached custom event settings, a request is made and the progress bar is shown.
        // With them, the progress bar is hidden and, on the first call for the calendar screen,
        // React is started with the settings in its props.
        if (isLatestServer1300) {
            if (Cache.customEventSettings.size() == 0)
                restoreRecentModels();
            else {
                hideProgressBar();
                if (isFresh && this.screenType.equalsIgnoreCase("calendar")) {
                    storeRecentModels();
                    reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactInitialProps);
                }
            }
        }
    }

    /**
     * Posts what 2 with arg1 -133. handleUI recognises this pair and refreshes the unread badge on
     * the UI thread.
     */
    @Override
    public void updateCounts() {
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateWhatsNewChats() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is first reported to a hosting parent, and is then still handled here.
            if (getParent() != null) {
                getParent().onKeyDown(keyCode, event);
            }
            // With no menu drawer, for example on plain event screens, the key falls through to
            // the superclass.
            if (mMenuDrawer != null) {
                int state = mMenuDrawer.getDrawerState();
                if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                    return true;
                } else {
                    SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    String domainDefaultLandingPage = settings.getString("domain_landing_page", "D");

                    // When back leaves a top-level schedule or calendar screen that is not the
                    // domain's landing page, the drawer selection is reset to the saved landing
                    // page index.
                    if ((screenType.equalsIgnoreCase("rooster") && !domainDefaultLandingPage.equalsIgnoreCase("WORK_SCHEDULE")) || (screenType.equalsIgnoreCase("calendar") && !domainDefaultLandingPage.equalsIgnoreCase("CALENDAR"))) {
                        int active_screen_position = settings.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(active_screen_position);
                        Utility.setActiveScreenPosition(activityRef.get(), active_screen_position);
                        isActivityPerformed = true;
                    }
                    // The back press goes to React first. If JavaScript does not consume it, React
                    // calls invokeDefaultOnBackPressed.
                    reactInstanceManager.onBackPressed();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by React when JavaScript leaves the back press unhandled. It must call super, not
     * this class's onBackPressed, which would hand the press back to React again.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        Log.d("ReactActivity", "ReactActivity - invokeDefaultOnBackPressed - Start");
        super.onBackPressed();
    }

    /**
     * The system back press is routed through React whenever an instance exists.
     */
    @Override
    public void onBackPressed() {
        Log.d("ReactActivity", "ReactActivity - onBackPressed - Start");
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The React host is paused after the activity. Any exception during the pause is only printed,
     * so onPause always completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ReactActivity", "ReactActivity - onPause - Start");
        try {
            reactLifecycleState = LifecycleState.BEFORE_RESUME;
            if (reactInstanceManager != null) {
                reactInstanceManager.onHostPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity is passed twice: as the host activity and as the DefaultHardwareBackBtnHandler
     * that React calls for unhandled back presses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ReactActivity", "ReactActivity - onResume - Start");
        reactLifecycleState = LifecycleState.RESUMED;
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(activityRef.get(), activityRef.get());
        }
    }

    /**
     * restoreRecentModels sends its request only while PushService is running. This retry covers
     * the case where the service finished starting after the screen had already asked.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        if (!customEventSettingsRequested) {
            restoreRecentModels();
        }
    }

    /**
     * React receives every result first. After that, request codes 70, 71 and 72 and result codes
     * 100 and 101 are handled natively, and anything else goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonHelpers.logDConcat("ReactActivity - onActivityResult - Start::", requestCode, "ReactActivity");
        if (reactInstanceManager != null) {
            reactInstanceManager.onActivityResult(activityRef.get(), requestCode, resultCode, data);
        }
        // 70 is the member picker opened from cacheModified. Each chosen id is mapped through the
        // colleague cache to "id#:#name", broadcast as "MemberData", and the shared selection
        // caches are then cleared.
        if (requestCode == 70) {
            if (null != data && (null != data.getExtras().getStringArrayList("data"))) {
                ArrayList<String> selected = data.getExtras().getStringArrayList("data");
                ArrayList<String> selectedUserIDs = new ArrayList<>();
                for (String id : selected) {
                    EngageUser _user = MAColleaguesCache.getInstance().getColleague(id);
                    selectedUserIDs.add(_user.id + "#:#" + _user.name);
                }
                LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
                Intent intentLocal = new Intent("my-custom-event");
                intentLocal.putExtra("my-extra-data", "MemberData");
                intentLocal.putStringArrayListExtra("members", selectedUserIDs);
                mgr.sendBroadcast(intentLocal);
                Cache.selectionMap.clear();
                Cache.selectedComposeUsers.clear();
            }
        } else if (requestCode == 71) {
            // 71 returns a team pick, and only its first id is used.
            if (null != data && (null != data.getExtras().getStringArrayList("data"))) {
                ArrayList<String> selected = data.getExtras().getStringArrayList("data");
                String teamId = "";
                if (selected != null) {
                    if (selected.isEmpty()) {
                        teamId = "";
                    } else {
                        teamId = CommonHelpers.newBuilderFromString("").append(selected.get(0)).toString();
                    }
                }
                // A real team found in the cache is sent as {"id":…,"name":…}. An empty pick or id
                // "-1" sends empty fields, and an id missing from the cache sends nothing.
                if (!teamId.isEmpty() && !teamId.equalsIgnoreCase("-1")) {
                    Project project = MATeamsCache.getInstance().getProject(teamId);
                    if (project != null) {
                        String selectedTeamDetails = CommonHelpers.newBuilderFromString("{\"id\":\"").append(project.id).append("\",\"name\":\"").append(project.name).append("\"}").toString();
                        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
                        Intent intentLocal3 = new Intent("my-custom-event");
                        intentLocal3.putExtra("my-extra-data", "SelectedTeamData");
                        intentLocal3.putExtra("selectedTeamDetails", selectedTeamDetails);
                        mgr.sendBroadcast(intentLocal3);
                    }
                } else {
                    String selectedTeamDetails = "{\"id\":\"\",\"name\":\"\"}";
                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
                    Intent intentLocal3 = new Intent("my-custom-event");
                    intentLocal3.putExtra("my-extra-data", "SelectedTeamData");
                    intentLocal3.putExtra("selectedTeamDetails", selectedTeamDetails);
                    mgr.sendBroadcast(intentLocal3);
                }
            }
        } else if (requestCode == 72) {
            // 72 works like 70 but feeds the search filter as "searchfiltermembers", and it leaves
            // the selection caches untouched.
            if (null != data && (null != data.getExtras().getStringArrayList("data"))) {
                ArrayList<String> selected = data.getExtras().getStringArrayList("data");
                ArrayList<String> selectedUserIDs = new ArrayList<>();
                for (String id : selected) {
                    EngageUser _user = MAColleaguesCache.getInstance().getColleague(id);
                    selectedUserIDs.add(_user.id + "#:#" + _user.name);
                }
                LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
                Intent intentLocal = new Intent("my-custom-event");
                intentLocal.putExtra("my-extra-data", "searchfiltermembers");
                intentLocal.putStringArrayListExtra("searchfiltermembersArray", selectedUserIDs);
                mgr.sendBroadcast(intentLocal);
            }
        } else if (resultCode == 100 || resultCode == 101) {
            isActivityPerformed = true;
            finish();
        } else if (requestCode == 8) {
            // 8 is the filter chooser. A reply of "0" is ignored, and other replies are a label or
            // a comma-separated list of custom event ids.
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("SELECTED_EVENT_FILTER")) {
                String selectedMenuList = data.getExtras().getString("SELECTED_EVENT_FILTER");
                if (!"0".equals(selectedMenuList)) {
                    int isCustom = 0;
                    String customIds = "";

                    // Example: "12,15" contains a comma, so "12,15" is saved as the custom
                    // selection and the label switches to the custom one. The result is filter 6
                    // and the broadcast "filterMenu=6#12,15".
                    if (selectedMenuList.contains(",")) {
                        isCustom = 1;
                        if (selectedMenuList.endsWith(",")) {
                            selectedMenuList = CommonHelpers.substringBeforeEnd(selectedMenuList, 1, 0);
                        }
                        customIds = selectedMenuList;
                        SharedPreferences.Editor mEditor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                        mEditor.putString("calendar_custom_filter_selected", customIds);
                        selectedMenuList = getString(R.string.str_calendar_filter_custom);
                        mEditor.apply();
                    }
                    String everything_str = getString(R.string.everything_str);
                    // Unknown labels fall back to EVERYTHING. Matching ignores case, and the
                    // labels come from the current locale's strings.
                    int newFilter = (selectedMenuList.equalsIgnoreCase(everything_str)) ? EVERYTHING : ((selectedMenuList.equalsIgnoreCase(getString(R.string.str_calendar_filter_specialDate))) ? 1 : ((selectedMenuList.equalsIgnoreCase(getString(R.string.str_calendar_filter_birthday))) ? BIRTHDAY : ((selectedMenuList.equalsIgnoreCase(getString(R.string.str_calendar_filter_reminder))) ? REMINDER : ((selectedMenuList.equalsIgnoreCase(getString(R.string.str_calendar_filter_event))) ? EVENTS : ((selectedMenuList.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) ? CUSTOMEVENTS : ((selectedMenuList.equalsIgnoreCase(getString(R.string.str_calendar_filter_allevent))) ? ALLEVENTS : EVERYTHING))))));
                    // A custom pick always refreshes, even when the filter is already custom,
                    // because the id list may have changed.
                    if (calendarFilter != newFilter || isCustom != 0) {
                        SharedPreferences.Editor mEditor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                        calendarFilter = newFilter;
                        mEditor.putInt("calendar_filter", calendarFilter);
                        // Leaving the custom filter clears the saved id list, so a later launch
                        // does not send stale ids in "currentfiltermenu".
                        if (calendarFilter != CUSTOMEVENTS)
                            mEditor.putString("calendar_custom_filter_selected", "");
                        mEditor.apply();
                        refreshFilterHeader(false);
                        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
                        Intent intentLocal = new Intent("my-custom-event");
                        intentLocal.putExtra("my-extra-data", (!customIds.isEmpty() ? (CommonHelpers.newBuilderFromString("filterMenu=").append(calendarFilter).append("#").append(customIds).toString()) : (CommonHelpers.newBuilderFromString("filterMenu=").append(calendarFilter).toString())));
                        mgr.sendBroadcast(intentLocal);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and uses the same session check that onCreate schedules for
        // drawer screens.
        handleOktaSessionLogin(PulsePreferencesUtility.INSTANCE.get(activityRef.get()), 0);
        try {
            Log.d("ReactActivity", "ReactActivity - onDestroy - Start");
            if (reactInstanceManager != null) {
                reactInstanceManager.destroy();
            }
            // Unmounting waits 200 ms after the instance is destroyed. Afterwards reactRootView is
            // null, so nothing may touch it once destruction has started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reactRootView.unmountReactApplication();
                    reactRootView = null;
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The feed count listener is registered only while the push service runs, and it is
        // removed on stop whenever a service instance exists.
        if (PushService.isRunning) {
            registerFeedCountListener(activityRef.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PushService.getPushService() != null) {
            unRegisterFeedCountListener();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View arg1, int pos, long arg3) {
        super.onItemClick(list, arg1, pos, arg3);
    }

    /**
     * On the schedule and calendar screens any menu item toggles the drawer. Elsewhere only Home
     * acts, and it backs out through React and the parent before finishing. The method always
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (screenType != null && (screenType.equalsIgnoreCase("rooster") || screenType.equalsIgnoreCase("calendar"))) {
            mMenuDrawer.toggleMenu();
        } else if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            reactInstanceManager.onBackPressed();
            if (getParent() != null) {
                ((ProjectDetailsView) getParent()).handleBackKey();
            }

            finish();
        }
        return true;
    }

    @Override
    public void UIStale(int data) {
        super.UIStale(data);
        // Code 135 rebuilds the side menu. Every code still goes through the superclass first.
        if (data == 135) {
            updateMenuDrawer(false);
        }
    }

    @Override
    public void hideComposeBtn() {
        // Alpha hides the button without changing its visibility, so it keeps its space and still
        // receives touches.
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    /**
     * Handles server replies after the superclass has had its chance. Only replies it left
     * unhandled are examined here.
     */
    @SuppressWarnings("UnusedReturnValue")
    @Override
    public MResponse cacheModified(MTransaction trans) {
        Log.d("AdvancedTaskDetails", "cacheModified(): BEGIN");
        Log.d("AdvancedTaskDetails", "cacheModified response: " + trans.mResponse.response);

        MResponse resp = super.cacheModified(trans);
        int requestType = trans.requestType;
        if (!resp.isHandled) {
            if (resp.isError) {
                String errorString = resp.errorString;
                ProgressDialogHandler.dismiss(activityRef.get(),"1");

                // A non-empty error text is shown through the handler. For request 107 the screen
                // then closes with RESULT_CANCELED.
                if (!errorString.isEmpty()) {
                    Message msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                    mHandler.sendMessage(msg);
                }
                if (requestType == 107) {
                    setResult(RESULT_CANCELED);
                    isActivityPerformed = true;
                    finish();
                }
            } else {
                // 112 opens the colleague picker for request 70. When the transaction's extra info
                // carries a ProjectId, the picker lists that team's members, with no footer and no
                // server search.
                if (requestType == 112) {
                    ProgressDialogHandler.dismiss(activityRef.get(),"1");
                    isActivityPerformed = true;
                    Intent taskDetail = new Intent(activityRef.get(), AddCoworkerScreen.class);
                    taskDetail.putExtra("action", 1);
                    taskDetail.putExtra("list_type", 0);

                    StringBuilder selectText = new StringBuilder(getString(R.string.select_str)).append(" ");
                    taskDetail.putExtra("list_title", selectText.append(ConfigurationCache.ColleaguePluralName).toString());

                    // extraInfo is cast to a string map without a check, so request 112 must
                    // always be sent with a HashMap holding these extras.
                    String projectId = ((HashMap<String, String>) (trans.extraInfo)).get("ProjectId");
                    if (projectId != null && !projectId.isEmpty()) {
                        taskDetail.putExtra("list_type", 1);
                        taskDetail.putExtra("projectId", projectId);
                        taskDetail.putExtra("isFooter", false);
                        taskDetail.putExtra("canServerSearch", false);
                    }
                    activityRef.get().startActivityForResult(taskDetail, 70);
                } else if (requestType == 497) {
                    Message message = mHandler.obtainMessage(2, requestType, 3, trans.extraInfo);
                    mHandler.sendMessage(message);
                }
            }
        }
        Log.d("AdvancedTaskDetails", "cacheModified(): END");
        return resp;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 2) {
            if (msg.arg1 == -133) {
                // The -133 refresh applies only to screens that show the unread badge. Its message
                // is consumed here and never reaches the superclass.
                if (headerBar != null && (this.screenType.equalsIgnoreCase("rooster") || this.screenType.equalsIgnoreCase("search"))) {
                    headerBar.removeAllActionViews();
                    MAConversationCache.getInstance();
                    headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                }
                return;
            } else if (msg.arg1 == 497) {
                hideProgressBar();
                if (this.screenType.equalsIgnoreCase("calendar") || this.screenType.equalsIgnoreCase("calendarproject") ||
                        this.screenType.equalsIgnoreCase("showeventdetails") || this.screenType.equalsIgnoreCase("createevent")) {
                    storeRecentModels();
                    // If React rejects the start, for example because this root view was already
                    // started by another path, an AssertionError is thrown. It is logged and
                    // ignored so the screen stays open.
                    try {
                        reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactInitialProps);
                    } catch (AssertionError r) {
                        Log.d(logTag3, "AssertionError ---> startReactApplication");
                    }
                }
                return;
            }
        }
        super.handleUI(msg);
    }

    /**
     * Reverses restoreRecentModels. The React view becomes visible again whether or not the app
     * has started.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        reactRootView.setVisibility(View.VISIBLE);
    }

    // Shows the progress bar and requests the custom event settings the React screen needs
    private void restoreRecentModels() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the React view's space in the layout while the progress
        // bar shows.
        reactRootView.setVisibility(View.INVISIBLE);
        // The visibility swap happens even when the service is not running. The request then waits
        // for onServiceStartCompleted.
        if (PushService.isRunning) {
            customEventSettingsRequested = true;
            RequestUtility.sendCustomEventSettingsRequest(this, false);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(logTag3, "onClick() :: BEGIN ");
        if (v.getId() == R.id.image_action_btn) {
            // The tag of the header action button records which drawable it shows, and that
            // decides the action taken.
            int btnTag = (int) v.getTag();

            if (btnTag == R.drawable.action_add) {
                // Outside team mode the add button opens a dialog offering an event or a reminder.
                // In team mode it goes straight to creating an event, but only once the React page
                // has loaded.
                if (!isTeamMode) {
                    addEventDialog = new Dialog(activityRef.get());
                    addEventDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addEventDialog.setContentView(R.layout.calendar_add_dialog_layout);
                    addEventDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    addEventDialog.setCanceledOnTouchOutside(true);
                    addEventDialog.setOnDismissListener(new DialogDismissListener(this));

                    addEventDialog.findViewById(R.id.create_event_layout).setOnClickListener(activityRef.get());
                    addEventDialog.findViewById(R.id.set_reminder_layout).setOnClickListener(activityRef.get());
                    // On newer servers both dialog choices stay disabled until the React page
                    // reports a successful load.
                    if (isLatestServer1212 || isLatestServer1300) {
                        addEventDialog.findViewById(R.id.create_event_txt).setEnabled(isReactPageLoadedSuccessfully);
                        addEventDialog.findViewById(R.id.create_reminder_txt).setEnabled(isReactPageLoadedSuccessfully);
                    }
                    addEventDialog.show();
                    return;
                } else {
                    if (!isReactPageLoadedSuccessfully)
                        return;
                }
            } else if (btnTag == R.drawable.main_menu_logo) {
                toggleDrawerLayoutNew();
                return;
            } else if (btnTag == R.drawable.feed_filter) {
                // The chooser receives the current filter's label and answers with request code 8,
                // which onActivityResult turns back into a filter code.
                Intent intent = new Intent(activityRef.get(), EventFilterChooserView.class);
                int calFilter = calendarFilter;
                String everything_str = getString(R.string.everything_str);
                intent.putExtra(Constants.SELECTED_LOCATION, getString((calFilter == EVERYTHING) ? R.string.everything_str : ((calFilter == 1) ? R.string.str_calendar_filter_specialDate : ((calFilter == BIRTHDAY) ? R.string.str_calendar_filter_birthday : ((calFilter == REMINDER) ? R.string.str_calendar_filter_reminder : ((calFilter == EVENTS) ? R.string.str_calendar_filter_event : ((calFilter == CUSTOMEVENTS) ? R.string.str_calendar_filter_custom : R.string.str_calendar_filter_allevent)))))));
                isActivityPerformed = true;
                startActivityForResult(intent, 8);
                return;
            } else if (btnTag == R.drawable.more_action) {
                // The menu opens only after the page has loaded and setEventDetailsFlag has
                // supplied permissions. Otherwise the tap is consumed with no effect.
                if (isReactPageLoadedSuccessfully) {
                    isActivityPerformed = true;
                    if (hasEventDetails) {
                        ArrayList<Integer> moreoptions_list = new ArrayList<>();

                        // At most one attendance entry is shown, in this priority: RSVP, request
                        // to join, join, request sent. The RSVP entry reads "RSVP now" only when
                        // rsvpStatus equals that label, and "change RSVP" otherwise.
                        if (canRsvpEvent) {
                            moreoptions_list.add(rsvpStatus.equalsIgnoreCase(getString(R.string.str_rsvp_now)) ? R.string.str_rsvp_now : R.string.str_change_rsvp);
                        } else if (canRequestJoinEvent)
                            moreoptions_list.add(R.string.str_event_send_join_request);
                        else if (canJoinEvent)
                            moreoptions_list.add(R.string.str_join);
                        else if (joinRequestSent)
                            moreoptions_list.add(R.string.str_join_request_sent);

                        if (canRsvpOnBehalfOf)
                            moreoptions_list.add(R.string.str_rsvp_onbehalf_of);

                        // Add-to-calendar and get-link are always present, so the popup never
                        // shows an empty list.
                        moreoptions_list.add(R.string.str_add_to_calendar);

                        if (canEditEvent)
                            moreoptions_list.add(R.string.str_edit);

                        if (feedId != null && feedId.length() > 0 && canViewComments)
                            moreoptions_list.add(R.string.str_view_comments);

                        if (canCancelEvent)
                            moreoptions_list.add(R.string.str_cancel_event);

                        moreoptions_list.add(R.string.str_get_link);

                        // The popup helper takes an int array, so the boxed list is copied into
                        // one.
                        int[] moreoptions = new int[moreoptions_list.size()];
                        for (int i = 0; i < moreoptions_list.size(); i++) {
                            moreoptions[i] = moreoptions_list.get(i);
                        }
                        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(moreoptions, activityRef.get(), new MoreOptionsItemListener(null), "Share an Update Share");
                        View anchorView = findViewById(R.id.image_action_btn);
                        // Anchored at the top right, the popup is offset right by arrow_padding
                        // and down by half the header height plus arrow_padding.
                        moreOptionsPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) (getResources().getDimension(R.dimen.arrow_padding)));
                    }
                }
                return;
            } else {
                return;
            }
        } else if (v.getId() == R.id.create_event_layout) {
            Log.d(logTag3, "onClick() :: create_event_layout ");
            if (!isReactPageLoadedSuccessfully)
                return;
            if (addEventDialog != null)
                addEventDialog.dismiss();
        } else if (v.getId() == R.id.set_reminder_layout) {
            Log.d(logTag3, "onClick() :: set_reminder_layout ");
            if (!isReactPageLoadedSuccessfully)
                return;
            if (addEventDialog != null)
                addEventDialog.dismiss();
            isActivityPerformed = true;
            Intent intent = new Intent(activityRef.get(), RoosterReactActivity.class);
            intent.putExtra("eventID", "");
            intent.putExtra("screenType", "setreminder");
            // The compose button is hidden before the reminder screen opens. The new activity
            // receives screenType "setreminder" and an empty event id.
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            startActivity(intent);
            return;
        } else {
            super.onClick(v);
            return;
        }

        // Reached only from team-mode add and the dialog's create-event choice. Every other branch
        // returns earlier.
        canShowPrompts();
    }

    // Opens the create event screen, unless event creation is not allowed here
    private void canShowPrompts() {
        // && binds tighter than ||, so creation is blocked when a team lacks team event
        // categories, or whenever the event category check reports null, whether or not a team is
        // involved.
        if (isTeamMode && !Utility.checkTeamEventCategoryIsEnabled() || Utility.checkEventCategoryIsNull()) {
            Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(), getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG);
        } else {
            isActivityPerformed = true;
            Intent intent = new Intent(activityRef.get(), RoosterReactActivity.class);
            intent.putExtra("eventID", "");
            intent.putExtra("screenType", "createevent");
            // A team event carries its conversation id and name, so the new screen opens the team
            // layout and passes them to React.
            if (isTeamMode) {
                intent.putExtra("conv_id", convId);
                intent.putExtra("conv_name", convName);
            }
            startActivity(intent);
        }
    }

    /**
     * Opens the device calendar's edit screen for a new event, prefilled from the fields set by
     * setEventDetailsFlag.
     */
    private void launchCameraCapture() {
        Intent calIntent = CommonHelpers.buildTypedIntent( "android.intent.action.EDIT", "vnd.android.cursor.item/event");
        calIntent.putExtra("title", eventTitle);
        calIntent.putExtra("eventLocation", eventLocation);
        calIntent.putExtra("description", eventDescription);
        // Long.parseLong throws on an empty or non-numeric time, so the times supplied to
        // setEventDetailsFlag must be numeric strings.
        calIntent.putExtra("beginTime", Long.parseLong(eventBeginTime));
        calIntent.putExtra("endTime", Long.parseLong(eventEndTime));
        isActivityPerformed = true;
        startActivity(calIntent);
    }

    /**
     * Turns a more-options pick into an action. Most picks are broadcast to React as
     * "EventActionSelected=<action>", while comments, add-to-calendar and get-link are handled
     * natively.
     */
    private class MoreOptionsItemListener implements AdapterView.OnItemClickListener {
        /**
         * The constructor argument is ignored.
         */
        MoreOptionsItemListener(Object o) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String boardAction = "";

            if (parent.getId() == R.id.more_option_list) {
                // Each row's tag is the string resource id that onClick put in the options array.
                int actionId = (int) view.getTag();
                if (actionId == R.string.str_rsvp_now || actionId == R.string.str_change_rsvp) {
                    moreOptionsPopup.dismiss();
                    boardAction = "RSVPNOW";
                } else if (actionId == R.string.str_join) {
                    moreOptionsPopup.dismiss();
                    boardAction = "Join";
                } else if (actionId == R.string.str_join_request_sent) {
                    moreOptionsPopup.dismiss();
                    boardAction = "JoinRequestSent";
                } else if (actionId == R.string.str_event_send_join_request) {
                    moreOptionsPopup.dismiss();
                    boardAction = "SendJoinRequest";
                } else if (actionId == R.string.str_rsvp_onbehalf_of) {
                    moreOptionsPopup.dismiss();
                    boardAction = "RSVPOnBehalfOf";
                } else if (actionId == R.string.str_edit) {
                    moreOptionsPopup.dismiss();
                    boardAction = "EditEvent";
                } else if (actionId == R.string.str_cancel_event) {
                    moreOptionsPopup.dismiss();
                    boardAction = "CancelEvent";
                } else if (actionId == R.string.str_view_comments) {
                    moreOptionsPopup.dismiss();
                    // The comments screen opens only when a feed id exists. Because of the return,
                    // nothing is broadcast for this choice.
                    if (feedId != null && feedId.length() > 0) {
                        Intent intentComment = new Intent(activityRef.get(), PostCommentListView.class);
                        intentComment.putExtra("feedId", feedId);
                        intentComment.putExtra("isPostRefreshed", true);
                        activityRef.get().isActivityPerformed = true;
                        startActivity(intentComment);
                    }
                    return;
                } else if (actionId == R.string.str_add_to_calendar) {
                    moreOptionsPopup.dismiss();
                    // Add-to-calendar and get-link leave boardAction empty, so neither sends a
                    // broadcast.
                    launchCameraCapture();
                } else if (actionId == R.string.str_get_link) {
                    moreOptionsPopup.dismiss();
                    // The link ends with the event id in standard Base64 without line wrapping.
                    if (Utility.copytext("https://" + Engage.domain + "." + Engage.url + "/mlink/event/" + Base64.encodeToString(eventId.getBytes(), Base64.NO_WRAP), activityRef.get())) {
                        String msg = getString(R.string.copy_to_clipboard);
                        // What -1 carries a text to show, as cacheModified also uses it for error
                        // texts. Here it is the copied-to-clipboard notice, shown only when
                        // copying succeeds.
                        Message msgicrnotification = mHandler.obtainMessage(-1, 0, 0, msg);
                        mHandler.sendMessage(msgicrnotification);
                    }
                }
            }

            if (!boardAction.isEmpty()) {
                LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(activityRef.get());
                Intent intentLocal = new Intent("my-custom-event");
                intentLocal.putExtra("my-extra-data", "EventActionSelected=" + boardAction);
                mgr.sendBroadcast(intentLocal);
            }
        }
    }

    @Override
    public void onMoreClick() {
        // The long-press compose menu uses the Calendar share actions when the calendar module is
        // active, and the Schedules actions otherwise.
        String[] composeTypes = Utility.getAppsRelatedShareActions(activityRef.get(), (isCalendarModuleActivated == true) ? "Calendar" : "Schedules", true);
        ArrayList<String> composeTypesList = new ArrayList<>(Arrays.asList(composeTypes));
        Utility.openComposeDialog(activityRef.get(), composeTypesList).show();
    }

    @Override
    public void updateUniversalComposeOptions() {
        // The team calendar also counts as Calendar here, although isCalendarModuleActivated is
        // false for it.
        String[] composeTypes = Utility.getAppsRelatedShareActions(activityRef.get(), (isCalendarModuleActivated == true || this.screenType.trim().equalsIgnoreCase("calendarproject")) ? "Calendar" : "Schedules", false);
        ArrayList<String> composeTypesList = new ArrayList<>(Arrays.asList(composeTypes));
        // Editing, creating and detail screens never show the compose button, and neither does any
        // screen with no share actions. These screen types must match exactly, including case.
        if (this.screenType.equals("setreminder") || this.screenType.equals("eventedit") || this.screenType.equals("reminderedit") || this.screenType.equals("createevent") || this.screenType.equals("showeventdetails") || composeTypesList.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            Utility.setComposeBtnColor(activityRef.get(), findViewById(R.id.compose_btn));
            findViewById(R.id.compose_btn).setOnTouchListener(activityRef.get());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                // Press and cancel animate the button between full and half alpha. Only release
                // opens the compose dialog.
                case MotionEvent.ACTION_DOWN: {
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // The dialog opens only when the helper returns the compose button's id for
                    // the released view.
                    if (CommonHelpers.animateViewId(1.0f, 0.5f, v) == R.id.compose_btn) {
                        String[] composeTypes = Utility.getAppsRelatedShareActions(activityRef.get(), (isCalendarModuleActivated == false && !this.screenType.trim().equalsIgnoreCase("calendarproject")) ? "Schedules" : "Calendar", false);
                        ArrayList<String> composeTypesList = new ArrayList<>(Arrays.asList(composeTypes));
                        Utility.openComposeDialog(activityRef.get(), composeTypesList).show();
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
                }
                default:
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        // Returning true consumes every touch event this listener receives, including those passed
        // to the superclass.
        return true;
    }

    /**
     * Stores the event's permissions and display data for the more-options menu and the
     * add-to-calendar action. It sets no header button itself, and the more button comes from
     * onCreate on newer servers.
     */
    public void setEventDetailsFlag(boolean canEditEventValue, boolean canCancelEventValue, boolean canRsvpEventValue, boolean canJoinEventValue, boolean canRequestJoinEventValue, boolean joinRequestSentValue, String rsvpStatusValue, String feedIdValue, boolean canViewCommentsValue, String event_title, String event_location, String event_description, String event_begin_time, String event_end_time, boolean canRsvpOnBehalfOfValue) {
        canEditEvent = canEditEventValue;
        canCancelEvent = canCancelEventValue;
        canRsvpEvent = canRsvpEventValue;
        canJoinEvent = canJoinEventValue;
        canRequestJoinEvent = canRequestJoinEventValue;
        joinRequestSent = joinRequestSentValue;
        rsvpStatus = rsvpStatusValue;
        feedId = feedIdValue;
        canViewComments = canViewCommentsValue;
        eventTitle = event_title;
        eventLocation = event_location;
        eventDescription = event_description;
        eventBeginTime = event_begin_time;
        eventEndTime = event_end_time;
        canRsvpOnBehalfOf = canRsvpOnBehalfOfValue;
        // When none of the eight flags is set, the header actions are removed on the UI thread, so
        // a viewer without rights sees no more button. A call may come from outside the UI thread,
        // hence runOnUiThread.
        if (canEditEvent == false && canCancelEvent == false && canRsvpEvent == false && canJoinEvent == false &&
                canRequestJoinEvent == false && joinRequestSent == false && canViewComments == false && canRsvpOnBehalfOf == false) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headerBar.removeAllActionViews();
                }
            });
        }
        // Set after the flags are stored, so the more-options menu never reads them half-written
        // from this call.
        hasEventDetails = true;
    }
}
