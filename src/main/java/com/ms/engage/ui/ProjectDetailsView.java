/*
 * Shows one team. onCreate reads the team id and module flags from the intent, looks the team up
 * in MATeamsCache, and requests its details unless a feature flag or the team's sub type closes
 * the screen. cacheModified handles the reply: it rebuilds the shared
 * Cache.tempprojectActionsList, then shows a join view or calls setupTabs to host the landing
 * module's activity in one tab through a LocalActivityManager. The drawer, header and compose
 * buttons start other screens, while header taps and activity results go to the tab's activity.
 * Lookups index that list with project.landingPageIndex, so the list must be rebuilt for this team
 * first.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.tour.MaterialShowcaseView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Listens for its own views, the tab host, the drawer list and the compose button. It registers
 * itself through activityRef.get() rather than through this.
 */
@SuppressLint({"NewApi"})
public class ProjectDetailsView extends EngageBaseActivity implements View.OnClickListener, TabHost.OnTabChangeListener, AdapterView.OnItemClickListener, OnHeaderItemClickListener, OnComposeActionTouch {

    // Set from the optional "fromChat" extra. When true, the send IM button, the start chat
    // compose option and the send IM drawer entry close this screen instead of opening a chat.
    private boolean fromChat;
    // Set from the optional "FROM_LINK" extra. When true and the team is not cached,
    // requestProjectDetails builds a placeholder Project. It is also copied into child intents, it
    // replaces any failure message with team_info_not_available, and it makes onResume skip the
    // tab indicator refresh. buildActionIntent sets it back to false for the media gallery,
    // trackers and learns tabs, and it stays false for later intents.
    private boolean fromLink;
    // Assigned only on the member path of setupTabs. On join views it stays null, which is why
    // every forwarding method checks it before reading the current tab tag.
    TabHost tabHost;
    private TabWidget tabWidget;
    // Starts as an empty string. The "projectId" extra overwrites it, and when that extra gives
    // null the "ID_FROM_LINK" extra is used instead.
    private String projectId = "";
    // Set from the "join" extra. While true, setupTabs shows the join view instead of tabs,
    // onCreate requests details without waiting for the tour tip, and the header menu button does
    // nothing. handleUI clears it after a successful join.
    private boolean joinRequest;
    // Set from the "isAdhoc" extra. When true, setupTabs hosts only the members tab and
    // refreshDrawerOptions lists no modules from the action list.
    private boolean isAdhoc;
    private ListView optionsList;
    private View profileHeaderView;
    private LayoutInflater inflater;
    // Each show flag comes from the extra of the same name. It asks cacheModified to open that
    // module as a separate screen once details arrive, provided the module is enabled and is not
    // already the landing tab.
    boolean showTask, showPost, showWiki, showIdea, showFile, showChat, showPage,showMediaGallery,showTrackers,showLearns;
    // These work like the show flags but are checked first. Together they also set the
    // "fromTeamShortcut" extra of the pages tab.
    boolean openCalendar, openMembers, openTeamFeeds;
    // Static, so every instance shares it. setupTabs reassigns it before createTabIndicator reads
    // it, giving each indicator full width, wrapped height and weight 0.5.
    private static LinearLayout.LayoutParams tabLayoutParams;
    // Hosts the tab's child activity. It is null until setupTabs runs. The lifecycle callbacks
    // below forward pause, resume, stop and destroy to it, so the child follows this activity.
    LocalActivityManager mLocalActivityManager;
    // Holds the intent most recently built by buildActionIntent; each call replaces it.
    private Intent pendingIntent = null;
    protected Project project;
    // True between onPause and onResume. Hosted screens can read it through isParentOnPauseCalled.
    private boolean isPaused = false;
    // Records whether the action list holds the wall module. cacheModified sets it after
    // setupTabs. isPasscodeExpired attaches this team's id to general share intents only when it
    // is true.
    private boolean hasWallModule = false;
    private TextView noModuleEnabledText;
    // When true, every set-up header method except setupTasksHeader leaves the header bar alone,
    // and cacheModified only renames the header instead of rebuilding it.
    boolean isHeaderLocked;
    // Comma text from the "mediaGalleryFilters" extra. It is translated into Cache.teamMediaFilter
    // whenever the media gallery is opened.
    private String mediaGalleryFilters = "";
    // The join header last inflated by createJoinFooter. It is kept so the next refresh or join
    // tap can remove that exact view from the options list before adding a new one.
    private View mJoinFooterView;
    // Kept from onCreate because setupTabs runs later, from the details reply or a successful
    // join, and needs it for LocalActivityManager.dispatchCreate.
    private Bundle savedBundle;
    // Weak reference to this screen, used as the context and listener throughout.
    // checkActivityInstance recreates it when it is null or cleared.
    private WeakReference<ProjectDetailsView> activityRef;
    // Folder id stored through updateCurrentDocId. An empty value or "0" means an upload gets no
    // target folder.
    private String currentDocId = "";
    // True only when Utility.isLatestServer returns 1. It chooses the upload screen and the public
    // department join message, and it lets a public join rebuild the tabs.
    private boolean isLatestServer;
    public MAToolBar headerBar;
    // Set only when bottom navigation is off. With bottom navigation the drawer is the
    // DrawerLayout driven by toggleDrawerLayoutNew, so every use of this field is null checked.
    private MenuDrawer menuDrawer;
    // Compose dialog options, rebuilt by updateUniversalComposeOptions on each compose tap and by
    // onMoreClick.
    protected ArrayList<String> list;
    // Label of the module shown in the tab. Drawer clicks compare against it, so picking the
    // module already on screen only closes the drawer instead of starting it again.
    private String landingPageName = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityRef must exist before setMenuDrawer runs, because setMenuDrawer registers
        // activityRef.get() as the listener of the drawer list.
        activityRef = new WeakReference<>(this);
        // Bottom navigation uses a layout with a navigation view; otherwise a MenuDrawer is
        // attached on the right. project is still null at this point, so the refreshDrawerOptions
        // call inside setMenuDrawer returns without filling the list.
        setMenuDrawer(isBottomNavigationOn ? R.layout.project_details_layout_navigation : R.layout.project_details_layout);
        savedBundle = savedInstanceState;
        // Cleared at each creation, so onResume only restarts the screen for a join recorded after
        // this screen opened.
        Cache.isTeamJoin = false;
        Intent intent = getIntent();

        Bundle bundleObj = intent.getExtras();

        // Without extras every flag keeps its default and projectId stays empty.
        if (bundleObj != null) {
            projectId = bundleObj.getString("projectId");
            joinRequest = bundleObj.getBoolean("join");
            this.isAdhoc = bundleObj.getBoolean("isAdhoc");
            if (bundleObj.containsKey("fromChat")) {
                fromChat = bundleObj.getBoolean("fromChat");
            }
            if (bundleObj.containsKey("FROM_LINK")) {
                fromLink = bundleObj.getBoolean("FROM_LINK");
            }
            // A shared link can carry the id under a different key. That key is read only when the
            // regular key gave null.
            if (projectId == null && bundleObj.containsKey("ID_FROM_LINK"))
                projectId = bundleObj.getString("ID_FROM_LINK");

            if (bundleObj.containsKey("openCalendar")) {
                openCalendar = bundleObj.getBoolean("openCalendar");
            }
            if (bundleObj.containsKey("openMembers")) {
                openMembers = bundleObj.getBoolean("openMembers");
            }
            if (bundleObj.containsKey("openTeamFeeds")) {
                openTeamFeeds = bundleObj.getBoolean("openTeamFeeds");
            }

            if (bundleObj.containsKey("showWiki")) {
                showWiki = bundleObj.getBoolean("showWiki");
            }

            if (bundleObj.containsKey("showPost")) {
                showPost = bundleObj.getBoolean("showPost");
            }

            if (bundleObj.containsKey("showFile")) {
                showFile = bundleObj.getBoolean("showFile");
            }

            if (bundleObj.containsKey("showIdea")) {
                showIdea = bundleObj.getBoolean("showIdea");
            }

            if (bundleObj.containsKey("showTask")) {
                showTask = bundleObj.getBoolean("showTask");
            }

            if (bundleObj.containsKey("showChat")) {
                showChat = bundleObj.getBoolean("showChat");
            }

            if (bundleObj.containsKey("showPage")) {
                showPage = bundleObj.getBoolean("showPage");
            }
            if (bundleObj.containsKey("showMediaGallery")) {
                showMediaGallery = bundleObj.getBoolean("showMediaGallery");
            }
            if (bundleObj.containsKey("showTrackers")) {
                showTrackers = bundleObj.getBoolean("showTrackers");
            }
            if (bundleObj.containsKey("showLearns")) {
                showLearns = bundleObj.getBoolean("showLearns");
            }

            // A missing key keeps the empty string here, where getString would otherwise have
            // returned null.
            if (bundleObj.containsKey("mediaGalleryFilters")) {
                mediaGalleryFilters = bundleObj.getString("mediaGalleryFilters");
            }

        }

        // The server check returns an int, and only 1 counts as the latest server.
        isLatestServer = Utility.isLatestServer(activityRef.get()) == 1;
        MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) findViewById(R.id.progressloader));
        MATeamsCache.getInstance();
        // May be null for a team that is not cached yet. requestProjectDetails later falls back to
        // the search results or a link placeholder.
        project = MATeamsCache.getProject(projectId);


        Log.d("ProjectDetailsView","project :: "+project);

        // Decides whether the feature flags allow this team. With no cached team, the screen stays
        // open if any of the projects, groups or departments flags is on. With a cached team, team
        // types 1, 2 and 3 each need their own flag. For example, a type 2 team while
        // AppManager.isMangoGroups is false closes the screen. A type outside 1 to 3 is never
        // closed here.
        boolean isFinishActivity = false;
        if (project == null) {
            if (!AppManager.isMangoProjects && !AppManager.isMangoGroups && !AppManager.isMangoDepartments)
                isFinishActivity = true;
        } else if ((project.teamType == 1 && !AppManager.isMangoProjects) || (project.teamType == 2 && !AppManager.isMangoGroups) || (project.teamType == 3 && !AppManager.isMangoDepartments)) {
            isFinishActivity = true;
        }
        if (isFinishActivity) {
            markActivityAsPerformed();
            finish();
            return;
        } else if (null != this.project && null != this.project.convSubType && this.project.convSubType.equalsIgnoreCase("C")) {
            markActivityAsPerformed();
            finish();
            return;
        }


        noModuleEnabledText = findViewById(R.id.no_module_enabled_txt);

        // Colors the compose button and sends its touches to onTouch, which animates it and opens
        // the compose dialog.
        View uniComposeBtn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(), uniComposeBtn);
        uniComposeBtn.setOnTouchListener(activityRef.get());

        String action = intent.getAction();

        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // A missing preference reads as true.
        boolean isLastLogin = preferences.getBoolean("last_logged_in", true);

        // A launcher shortcut opened while last_logged_in is true goes to the login screen with
        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED. The screen closes without requesting details.
        if ("com.ms.engage.action.SHORTCUT_CLICKED".equals(action) && isLastLogin) {
            Intent loginIntent = new Intent(getApplicationContext(), LoginView.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(loginIntent);
            markActivityAsPerformed();
            finish();
        } else {

            // Creates the header bar with an empty title before anything reads headerBar.
            setHeaderBarUI("");

            // On a shortcut launch the action list is built now for the cached team, so the
            // compose options below are computed from it.
            if ("com.ms.engage.action.SHORTCUT_CLICKED".equals(action)) {
                Cache.getInstance().buildProjectActionList(getApplicationContext(), project);
            }
            // Hides the compose button when no compose option applies to this team.
            updateUniversalComposeOptions();
            if (!joinRequest) {
                // Without a join request, the details request is tied to the one-time tour tip for
                // the compose button. It happens only when the header shows the menu button.
                if (headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo) != null) {
                    MaterialShowcaseView singleShowcaseView = new MaterialShowcaseView.Builder(activityRef.get())
                            .setGravity(Gravity.TOP | Gravity.RIGHT)
                            .setShapePadding(-10)
                            .setTarget(findViewById(R.id.compose_btn)) // the tip tells of the compose button
                            .setDismissText(getResources().getString(R.string.showcase_dismiss_text))
                            .setContentText(getResources().getString(R.string.project_showcase_text_one))
                            .setDelay(100)
                            .singleUse("projects")
                            .setDismissOnTouch(false)
                            .setListener(new ProjectShowcaseListener(this)) // its dismissal asks for the team's details
                            .show();
                    // If the tip is not visible after 200 ms, for example because it was already
                    // shown once under the "projects" key, the details are requested here instead.
                    mHandler.postDelayed(() -> {
                        if (singleShowcaseView.getVisibility() != View.VISIBLE) {
                            requestProjectDetails();
                        }
                    }, 200);
                }
            }
            else {
                // A join request needs no tour, so the details are requested at once.
                requestProjectDetails();
            }
        }
    }

    // Inflates a tab label for a module id. Module ids are string resource ids, so unknown ids
    // fall back to getString. -1 gets the fixed text "More Modules", and wall, tasks, pages, media
    // gallery, trackers and learns take their configured labels. The indicator is returned hidden,
    // and tabLayoutParams must already have been set by setupTabs.
    private View createTabIndicator(int tabName) {
        View tabIndicator = inflater.inflate(R.layout.info_tab_layout, tabWidget, false);
        tabIndicator.setLayoutParams(tabLayoutParams);
        final TextView tabLabel = (TextView) tabIndicator.findViewById(R.id.tabLabel);
        String moduleName;
        if (tabName == -1)
            moduleName = "More Modules";
        else if (tabName == Constants.PROJECT_ACTIONS_WALL)
            moduleName = getResources().getString(R.string.tab_feeds_str);
        else if (tabName == Constants.PROJECT_ACTIONS_GET_TASKS)
            moduleName = TaskCache.taskNamePlural;
        else if (tabName == Constants.PROJECT_ACTIONS_GET_PAGES)
            moduleName = getString(R.string.str_pages);
        else if (tabName == Constants.PROJECT_ACTIONS_MEDIA_GALLERY)
            moduleName = ConfigurationCache.mediaGalleryLabel;
        else if (tabName == Constants.PROJECT_ACTIONS_TRACKERS)
            moduleName = ConfigurationCache.TrackersLabel;
        else if (tabName == Constants.PROJECT_ACTIONS_LEARNS)
            moduleName = ConfigurationCache.LearnsLabel;
        else
            moduleName = getResources().getString(tabName);

        tabLabel.setText(moduleName);
        tabIndicator.setVisibility(View.GONE);
        return tabIndicator;
    }

    /**
     * Sets up the tab host with the landing module of the team, or shows the join view.
     */

    private void setupTabs(Bundle savedInstanceState) {
        // A guest may only open teams they belong to. Any other team shows a toast and the screen
        // closes.
        if (Engage.isGuestUser && (!this.project.isMyGroup)) {
            MAToast.makeText(ProjectDetailsView.this, getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT);
            isActivityPerformed = true;
            finish();
            return;
        }
        // Built before the branches, so the drawer header shows the team even on the join paths.
        setupProfileHeader();

        // A non-member sees the messenger title and the join fragment instead of tabs when the
        // team's landing page is the default and its first module preference is chats.
        if (!project.isMyGroup && project.landingPage != null && project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_DEFAULT) && !project.modulePrefs.isEmpty() && project.modulePrefs.get(0).equalsIgnoreCase("chats")) {
            setHeaderBarName(getString(R.string.str_messenger));
            showJoinFragment();
            return;
        }
        // A private team the user has not joined gets the join fragment when launchCameraCapture
        // reports a landing module other than wikis, pages or files.
        if (this.project.isPrivate && !this.project.isMyGroup && launchCameraCapture()) {
            showJoinFragment();
            return;
        }

        if (!joinRequest) {
            findViewById(R.id.join_layout).setVisibility(View.GONE);
            findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabWidget = (TabWidget) findViewById(android.R.id.tabs);
            // The manager runs in single-activity mode and must receive dispatchCreate with the
            // saved state before tabHost.setup uses it.
            mLocalActivityManager = new LocalActivityManager(activityRef.get(), true);
            mLocalActivityManager.dispatchCreate(savedInstanceState);
            tabHost.setup(mLocalActivityManager);
            // Each indicator takes full width, wrapped height and weight 1/2 = 0.5.
            tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f / 2f);

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // An ad hoc team shows only its members tab, and landingPageName becomes members_txt.
            if (isAdhoc) {
                tabHost.addTab(tabHost.newTabSpec("tab1")
                        .setIndicator(createTabIndicator(R.string.members_txt))
                        .setContent(buildActionIntent(Constants.PROJECT_ACTIONS_MEMBERS)));
                landingPageName = getString(R.string.members_txt);
                if (null != project)
                    mLocalActivityManager.dispatchResume();
            } else if (Cache.tempprojectActionsList.size() > 0) {
                // The landing index is used only when the landing page is pages or wall; any other
                // landing page shows the first module. For example, with actions [tasks, wall],
                // landingPageIndex 1 and a wall landing page, the tab is wall; with another
                // landing page it is tasks. Because module ids are string resources, getString
                // gives both the tab tag and landingPageName.
                if (project.landingPage != null && (project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_PAGES) || project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_WALL))) {

                    landingPageName = getString(Cache.tempprojectActionsList.get(project.landingPageIndex));
                    tabHost.addTab(tabHost.newTabSpec(landingPageName)
                            .setIndicator(createTabIndicator(Cache.tempprojectActionsList.get(project.landingPageIndex)))
                            .setContent(buildActionIntent(Cache.tempprojectActionsList.get(project.landingPageIndex))));
                } else {
                    landingPageName = getString(Cache.tempprojectActionsList.get(0));
                    tabHost.addTab(tabHost.newTabSpec(landingPageName)
                            .setIndicator(createTabIndicator(Cache.tempprojectActionsList.get(0)))
                            .setContent(buildActionIntent(Cache.tempprojectActionsList.get(0))));
                }
                // Resumes the manager so the new tab's activity reaches the resumed state.
                if (null != project)
                    mLocalActivityManager.dispatchResume();
            }

            tabHost.setOnTabChangedListener(activityRef.get());

            // An ad hoc screen always shows its tab. Any other screen shows the first tab only
            // when the action list is not empty; an empty list shows the no-module text and hides
            // the tab host.
            if(this.isAdhoc)
            {
                noModuleEnabledText.setVisibility(View.GONE);
                findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
                updateTabIndicators();
            } else if (Cache.tempprojectActionsList.size() >= 1) {
                tabHost.setCurrentTab(0);
                updateTabIndicators();
                noModuleEnabledText.setVisibility(View.GONE);
                findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
            } else {
                noModuleEnabledText.setVisibility(View.VISIBLE);
                findViewById(android.R.id.tabhost).setVisibility(View.GONE);
            }
        } else {
            showJoinView();
        }

    }

    /**
     * Builds the intent of the activity shown in the tab for the given module.
     *
     * @param action module id
     * @return intent for the tab content
     */
    private Intent buildActionIntent(int action) {
        // The task tab starts with a fresh project task map and "extra_info" 1. The separate task
        // screen from openTaskListScreen uses 7 instead.
        if (action == Constants.PROJECT_ACTIONS_GET_TASKS) {
            TaskCache.initProjectTaskMap();
            pendingIntent = new Intent(activityRef.get(), TaskListNewScreen.class);
            pendingIntent.putExtra("project_id", this.projectId);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("fromProject", true);
            pendingIntent.putExtra("hName", "");
            pendingIntent.putExtra("project_id", this.projectId);
            pendingIntent.putExtra("extra_info", 1);
            setupTasksHeader();
        } else if (action == Constants.PROJECT_ACTIONS_GET_FILES) {
            pendingIntent = new Intent(activityRef.get(), TeamFiles.class);
            pendingIntent.putExtra("showHeader", false);
            // The tab opens the team's root folder only when DocsCache already holds it. Otherwise
            // the intent carries no "intentDocId" and the upload button stays hidden.
            MFolder teamDoc = DocsCache.getInstance().getDocFromTeamId(this.projectId, project.folderID);
            if (null != teamDoc) {
                // The team folder gets parent "0" before it is passed on, as openGalleryPicker
                // also does.
                teamDoc.parentDocID = "0";
                pendingIntent.putExtra("intentDocId", teamDoc.id);
                pendingIntent.putExtra("isShareFlow", false);
                pendingIntent.putExtra("isShortcutFlow", false);
                pendingIntent.putExtra("isFromProjectAction", true);
                showHeaderBarUploadAction();
            }

            // During a join request the header is titled with the team name.
            if (this.joinRequest) {
                setHeaderBarUI(project.name);
            }
        } else if (action == Constants.PROJECT_ACTIONS_GET_WIKIS) {
            // Wikis use PostView or PostViewOld depending on the server check, with type 1. Posts
            // always use PostView with type 0.
            pendingIntent = new Intent(activityRef.get(), Utility.isCurrentSever(activityRef.get()) ? PostView.class : PostViewOld.class);
            pendingIntent.putExtra("id", project.id);
            pendingIntent.putExtra("action", "Wikis");
            pendingIntent.putExtra("type", 1);
            pendingIntent.putExtra("showHeader", false);
        } else if (action == Constants.PROJECT_ACTIONS_GET_POSTS) {
            pendingIntent = new Intent(activityRef.get(), PostView.class);
            pendingIntent.putExtra("action", "Posts");
            pendingIntent.putExtra("id", project.id);
            pendingIntent.putExtra("type", 0);
            pendingIntent.putExtra("showHeader", false);
        } else if (action == Constants.PROJECT_ACTIONS_GET_PAGES) {
            pendingIntent = new Intent(activityRef.get(), CompanyInfoActivity.class);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("isProjectLanding", true);
            pendingIntent.putExtra("isTemp", true);
            pendingIntent.putExtra("teamType", project.teamType);
            pendingIntent.putExtra("headerName", getString(R.string.str_pages));
            pendingIntent.putExtra("showHeader", false);
            // Any of the three open flags marks the pages tab as opened from a team shortcut.
            pendingIntent.putExtra("fromTeamShortcut", openCalendar | openMembers | openTeamFeeds);

        } else if (action == Constants.PROJECT_ACTIONS_MEMBERS) {
            pendingIntent = new Intent(activityRef.get(), ProjectMembersScreen.class);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK", fromLink);
            pendingIntent.putExtra("showHeader", false);
            setupMembersHeader();
        } else if (action == Constants.PROJECT_ACTIONS_SUMMARY) {
            pendingIntent = new Intent(activityRef.get(), ProjectSummaryScreen.class);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK", fromLink);
            pendingIntent.putExtra("showHeader", false);
        } else if (action == Constants.PROJECT_ACTIONS_WALL) {
            pendingIntent = new Intent(activityRef.get(), ProjectWallScreen.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK", fromLink);
        } else if (action == Constants.PROJECT_ACTIONS_GET_IDEAS) {
            pendingIntent = new Intent(activityRef.get(), IdeaListView.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK", fromLink);
            setupIdeasHeader();
        } else if (action == Constants.PROJECT_ACTIONS_CHAT) {
            pendingIntent = new Intent(activityRef.get(), MAComposeScreen.class);

            // A team with a non-blank id and no conversation in Cache is added to Cache as a chat,
            // marked stale, before the compose screen is set up.
            if (null != project.id && project.id.trim().length() != 0) {

                if (Cache.getConversation(project.id) == null) {

                    project.isDataStale = true;
                    Cache.getInstance().addChat(project);
                }
            }
            pendingIntent.putExtra("conv_id", project.id);
            pendingIntent.putExtra("conv_name", project.name);
            pendingIntent.putExtra("isNewConversation", false);
            pendingIntent.putExtra("fromInfo", true);
            pendingIntent.putExtra("fromProject", true);
            // Lifts the compose button 25 dp for the chat tab.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.compose_btn).getLayoutParams();
            layoutParams.bottomMargin = UiUtility.dpToPx(activityRef.get(), 25);
        } else if (action == Constants.PROJECT_ACTIONS_CALENDAR) {

            // The calendar intent is built only for a non-blank team id and opens the React
            // calendar screen for this team.
            if (null != project.id && project.id.trim().length() != 0) {

                pendingIntent = new Intent(activityRef.get(), RoosterReactActivity.class);
                pendingIntent.putExtra("conv_id", project.id);
                pendingIntent.putExtra("screenType", "calendarproject");
                pendingIntent.putExtra("conv_name", project.name);
            }
        } else if (action == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
            pendingIntent = new Intent(activityRef.get(), MediaGalleryListActivity.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            // Media gallery, trackers and learns send FROM_LINK as false, and the field stays
            // false for intents built later.
            fromLink = false;
            // Translates filter codes by substring: "4" adds "0", "6" adds "1", "5" adds "2" and
            // "2,8" adds "3", joined with commas in that order. For example, "5,4" gives "0,2" and
            // "2,8,6" gives "1,3". A null or empty value leaves Cache.teamMediaFilter unchanged.
            if (mediaGalleryFilters != null && !mediaGalleryFilters.isEmpty()) {
                ArrayList<String> list = new ArrayList<>();
                if (mediaGalleryFilters.contains("4"))
                    list.add("0");
                if (mediaGalleryFilters.contains("6"))
                    list.add("1");
                if (mediaGalleryFilters.contains("5"))
                    list.add("2");
                if (mediaGalleryFilters.contains("2,8"))
                    list.add("3");
                Cache.teamMediaFilter = TextUtils.join(",", list);
            }
            setupMediaGalleryHeader();
        } else if (action == Constants.PROJECT_ACTIONS_TRACKERS) {
            pendingIntent = new Intent(activityRef.get(), TrackersListView.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            fromLink = false;
            setupTrackersHeader();
        } else if (action == Constants.PROJECT_ACTIONS_LEARNS) {
            pendingIntent = new Intent(activityRef.get(), LMSActivity.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            fromLink = false;

            // Learns sets up its header inline, with the same null and lock check as the other
            // set-up header methods.
            if(headerBar!=null && !isHeaderLocked) {
                headerBar.removeAllActionViews();
                headerBar.setActivityName(ConfigurationCache.LearnsLabel, activityRef.get(), true);
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());

            if (menuDrawer != null)
                menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                    // The open and opening drawer states are the ones onClick treats as open; entering either
                    // rebuilds the module list.
                    if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                        refreshDrawerOptions();
                    }
                });
            }
        } else if (action == -1) {
            // -1 hosts EmptyActivity.
            pendingIntent = new Intent(activityRef.get(), EmptyActivity.class);
        }

        // Every branch ends by adding the team id and the current FROM_LINK, overwriting any
        // earlier value of these extras.
        pendingIntent.putExtra("projectId", project.id);
        pendingIntent.putExtra("FROM_LINK", fromLink);
        return pendingIntent;
    }

    // Sets up the members tab header: the title, an add button for users allowed to invite, and
    // the drawer menu button.
    final void setupMembersHeader() {

        if(headerBar!=null && !isHeaderLocked) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(getString(R.string.members_txt), activityRef.get(), true);

            // Special teams and non-members never get the add button.
            if (project.isMyGroup && !this.project.convSpecialType) {
                if (!Engage.isGuestUser) {
                    // Inside the non-guest branch, showCreateButton reduces to isGuestEnabled &&
                    // isMyGroup. When it is false, isGuestAdminFlow still allows the button for a
                    // domain admin, a team admin, or a member with both canInviteMembers and
                    // invitationSettings.
                    boolean showCreateButton = (!Engage.isGuestUser || (Engage.isGuestUser && project.canGuestInviteMembers)) && project.isGuestEnabled && project.isMyGroup;
                    boolean isGuestAdminFlow = false;
                    if (!showCreateButton)
                        isGuestAdminFlow = (Utility.isDomainAdmin(activityRef.get()) || project.isTeamAdmin || (project.canInviteMembers && project.invitationSettings)) && (!Engage.isGuestUser && project.isMyGroup);

                    if (showCreateButton || isGuestAdminFlow)
                        headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, activityRef.get());
                }
            }

            // Both branches add the same menu button and refresh the drawer list whenever the
            // drawer starts to open.
            if (BaseActivity.isBottomNavigationOn) {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
                if (menuDrawer != null)
                    menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshDrawerOptions();
                        }
                    });

            } else {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
                if (menuDrawer != null)
                    menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

                        @Override
                        public void onDrawerStateChange(int previousState, int newState) {
                            if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                                refreshDrawerOptions();
                            }
                        }
                    });
            }
        }
    }

    // Handles server replies after the base class. Only replies the base left unhandled reach the
    // switches. Successful replies act by request type. Failures dismiss the "3" progress dialog,
    // adjust the message and, for some types, close the screen.
    @Override
    public MResponse cacheModified(MTransaction mtransaction) {
        HashMap<String, Object> response = mtransaction.mResponse.response;
        Log.d("ProjectDetailsView", "cacheModified() " + response);

        MResponse baseHandled = super.cacheModified(mtransaction);
        int requestType = mtransaction.requestType;

        if (!baseHandled.isHandled) {
            if (!baseHandled.isError) {
                switch (requestType) {
                    case 121: {
                        boolean isFromLink = false;
                        // extraInfo is a map. "isFromLink" switches to MATeamsCache.tempProject,
                        // and "conv" supplies the id when no team was known yet.
                        HashMap<String, Object> dataMaps = (HashMap<String, Object>) mtransaction.extraInfo;
                        if (dataMaps.get("isFromLink") != null) {
                            isFromLink = (boolean) dataMaps.get("isFromLink");
                        }
                        if (isFromLink) {
                            this.project = MATeamsCache.tempProject;
                        }
                        // Re-reads the team from MATeamsCache by id, so the later steps use the
                        // cached object for that id.
                        if (this.project == null) {
                            if (dataMaps.get("conv") != null) {
                                MConversation conv = (MConversation) dataMaps.get("conv");
                                String teamId = conv.id;
                                this.project = MATeamsCache.getProject(teamId);
                            }
                        } else {
                            String teamId = this.project.id;
                            this.project = MATeamsCache.getProject(teamId);
                        }
                        if (this.project != null) {
                            // Rebuilds the shared action list for this team before any
                            // landingPageIndex lookup below.
                            Cache.getInstance().buildProjectActionList(activityRef.get(), this.project);
                            Project conv = this.project;
                            // A private team the user has not joined, whose landing module is not
                            // wikis, pages or files, gets the join view.
                            if ((!conv.isMyGroup) && (conv.isPrivate) && launchCameraCapture()) {
                                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                                this.project.isPrivate = true;
                                showJoinView();
                                // Before server 13.1 the join view is inline. The drawer header is
                                // hidden, the MenuDrawer can no longer be swiped, the header loses
                                // its buttons, and hasWallModule becomes false.
                                if (!Utility.isServerVersion13_1(activityRef.get())) {
                                    setupProfileHeader();    //setup header for team
                                    headerBar.removeAllActionViews();


                                    if (this.menuDrawer != null && this.profileHeaderView != null) {
                                        this.profileHeaderView.setVisibility(View.GONE);
                                        this.menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
                                    }
                                    this.hasWallModule = false;
                                }
                            } else {
                                // A locked header only gets the team name; otherwise the whole
                                // header is rebuilt.
                                if (isHeaderLocked) {
                                    setHeaderBarName(this.project.name);
                                } else {
                                    setHeaderBarUI(this.project.name);
                                }
                                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                                // Starts as true and becomes false only when none of the branches
                                // below opens a screen.
                                boolean isOpenActivityCalled = true;
                                setupTabs(savedBundle);
                                this.hasWallModule = this.hasWallAction();
                                // After the tab is set up, at most one extra screen opens. The
                                // order tried is members, calendar, wall, wikis, files, ideas,
                                // posts, tasks, chat, pages, media gallery, trackers, learns. Each
                                // needs its flag, its module enabled, and a different landing
                                // module, so the tab is not opened twice. For example,
                                // openCalendar with the calendar enabled and a wall landing page
                                // opens the calendar; with a calendar landing page it falls
                                // through.
                                if (this.project.isMyGroup && this.project.landingPageIndex != -1) {
                                    if (((this.openMembers) && (this.project.isMemberEnabled)
                                            && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_MEMBERS)) {
                                        openMembers();
                                    } else if (((this.openCalendar) && (this.project.isCalendarEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_CALENDAR)) {
                                        openCalendar();
                                    } else if (((this.openTeamFeeds) && (this.hasWallModule) && (Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_WALL))) {
                                        openWall();
                                    } else if (((this.showWiki) && (this.project.isWikiEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_WIKIS)) {
                                        Intent staticLandingIntent = new Intent(activityRef.get(), Utility.isCurrentSever(activityRef.get()) ? PostView.class : PostViewOld.class);
                                        staticLandingIntent.putExtra("action", getString(R.string.str_wikis));
                                        staticLandingIntent.putExtra("type", 1);
                                        staticLandingIntent.putExtra("id", this.project.id);
                                        markActivityAsPerformed();
                                        startActivity(staticLandingIntent);
                                    } else if (((this.showFile) && (this.project.isFileEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_FILES)) {
                                        // The files entry goes through openGalleryPicker, which
                                        // may first have to request the folder.
                                        openGalleryPicker();

                                    } else if (((this.showIdea) && (this.project.isIdeaEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_IDEAS)) {
                                        openIdeas();
                                    } else if (((this.showPost) && (this.project.isPostEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_POSTS)) {
                                        Intent staticLandingIntent = new Intent(activityRef.get(), Utility.isCurrentSever(activityRef.get()) ? PostView.class : PostViewOld.class);
                                        staticLandingIntent.putExtra("action", "Posts");
                                        staticLandingIntent.putExtra("type", 0);
                                        staticLandingIntent.putExtra("id", this.project.id);
                                        markActivityAsPerformed();
                                        startActivity(staticLandingIntent);
                                    } else if (((this.showTask) && (this.project.isTaskEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_TASKS)) {
                                        openTaskListScreen(false);
                                    } else if (((this.showChat) && (this.project.isChatEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_CHAT)) {
                                        openChat();
                                    } else if (((this.showPage) && (this.project.isPageEnabled) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_PAGES)) {
                                        openPages();
                                    } else if (((this.showMediaGallery) && (AppManager.isMangoMediaGallery) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_MEDIA_GALLERY)) {
                                        openMediaGallery();
                                    } else if (((this.showTrackers) && (AppManager.isMangoTrackers) && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_TRACKERS)) {
                                        openTrackers();
                                    } else if (((this.showLearns) && (AppManager.isMangoLearns) && Utility.isServerVersion14_3(activityRef.get()) && Constants.isLMSEnable && Cache.tempprojectActionsList.get(this.project.landingPageIndex) != Constants.PROJECT_ACTIONS_LEARNS)) {
                                        openLearns();
                                    }else
                                        isOpenActivityCalled = false;

                                    // A linked team landing on a pages tab closes this screen
                                    // after one second once another screen was opened. This does
                                    // not happen when it came from the menu drawer or when the
                                    // showCompanyListAsLanding resource is true.
                                    Activity currentActivity = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
                                    if (getIntent() != null && !getIntent().hasExtra("from_menu_drawer") && isFromLink && !getResources().getBoolean(R.bool.showCompanyListAsLanding) && currentActivity instanceof CompanyInfoActivity && isOpenActivityCalled) {
                                        mHandler.postDelayed(() -> {
                                        markActivityAsPerformed();
                                        finish();
                                        }, 1000);
                                    }
                                }
                            }
                        } else {
                            // With no team found, the MenuDrawer can no longer be swiped open.
                            if (this.menuDrawer != null) {
                                this.menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
                            }
                        }
                        return baseHandled;
                    }
                    case 126: {
                        // For a public team, isDetailsAvailable is cleared and the screen restarts
                        // with its own intent.
                        if (!this.project.isPrivate) {
                            this.project.isDetailsAvailable = false;
                            markActivityAsPerformed();
                            finish();
                            startActivity(getIntent());
                            return baseHandled;
                        }
                        // For a private team the reply data goes to handleUI through a what 1
                        // message, with the request type as arg1 and 3 as arg2.
                        ProgressDialogHandler.dismiss(activityRef.get(), "3");
                        findViewById(R.id.loader_layout).setVisibility(View.GONE);
                        HashMap<String, Object> dataMap = (HashMap<String, Object>) mtransaction.extraInfo;
                        Project selProject = (Project) dataMap.get("project");
                        Project joinedProjet = (Project) dataMap.get("addedProject");
                        HashMap<String, Object> dmap = (HashMap<String, Object>) response.get("data");

                        HashMap<String, Object> addedElements = new HashMap<>();
                        addedElements.put("selProject", selProject);
                        addedElements.put("addedProject", joinedProjet);
                        addedElements.put("successString", dmap.get("message"));
                        Message msg = mHandler.obtainMessage(1, requestType, 3, addedElements);

                        mHandler.sendMessage(msg);

                        // A pending private join is remembered by team id with the server message.
                        // createJoinFooter later shows that message instead of the join button.
                        if (joinedProjet != null && joinedProjet.isPrivate) {
                            Cache.jointReqTeamList.put(projectId, dmap.get("message") + "");
                        }
                        return baseHandled;
                    }
                    case 154: {
                        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                        boolean isLastLogin = preferences.getBoolean("last_logged_in", true);
                        // When last_logged_in is false, the reply is marked handled.
                        if (!isLastLogin) {
                            baseHandled.isHandled = true;
                        }
                        ProgressDialogHandler.dismiss(activityRef.get(), "3");
                        break;
                    }
                    case 278: {
                        ProgressDialogHandler.dismiss(activityRef.get(), "3");

                        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                        boolean isLastLogin = preferences.getBoolean("last_logged_in", true);
                        // extraInfo is the key of the requested folder in
                        // DocsCache.masterDocsList. A found folder opens in TeamFiles; otherwise
                        // an empty-list message goes to the handler with what -1.
                        if (!isLastLogin) {
                            Object currentGroupFolder = mtransaction.extraInfo;
                            MFolder folder = (MFolder) DocsCache.masterDocsList.get(currentGroupFolder);
                            baseHandled.isHandled = true;
                            if (null != folder) {
                                openTeamFiles(folder);
                            } else {
                                Message message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.empty_doc_list_msg));
                                mHandler.sendMessage(message);
                            }
                        }
                        break;
                    }
                    case 286:
                    case 287: {
                        // Both types reach handleUI with arg2 set to 3, which shows the mute or
                        // unmute toast.
                        Message message = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(message);
                        break;
                    }
                    case 283:
                        // Returns result 1015 to the caller and closes.
                        setResult(1015);
                        markActivityAsPerformed();
                        finish();
                        break;
                }
            } else {
                ProgressDialogHandler.dismiss(activityRef.get(), "3");
                String code = baseHandled.code;
                if (code != null && code.trim().length() > 0) {
                    // Error code "1003" suppresses the message. A link launch then replaces any
                    // message, including a suppressed one, with team_info_not_available.
                    if (code.equalsIgnoreCase("1003"))
                        baseHandled.errorString = null;
                }
                if (fromLink) {
                    baseHandled.errorString = getApplicationContext()
                            .getString(R.string.team_info_not_available);
                }
                String errorString = baseHandled.errorString;
                String msgStr = "";
                // The text of the error map's "status" field is what identifies a not-member reply
                // below.
                if (response.get("error") != null) {
                    HashMap<String, Object> responseMapStatus = (HashMap<String, Object>) response
                            .get("error");

                    msgStr = responseMapStatus.get("status") + "";
                }
                switch (requestType) {
                    case 121:
                        // A not-member status turns this screen into the join view and returns
                        // without closing it.
                        if (msgStr.equals(getApplicationContext().getString(R.string.not_member_status))) {

                            findViewById(R.id.loader_layout).setVisibility(View.GONE);
                            this.project.isPrivate = true;
                            showJoinView();

                            if (!Utility.isServerVersion13_1(activityRef.get())) {
                                setupProfileHeader();    //setup header for team
                                headerBar.removeAllActionViews();

                                if (this.menuDrawer != null && this.profileHeaderView != null) {
                                    this.profileHeaderView.setVisibility(View.GONE);
                                    this.menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
                                }
                                this.hasWallModule = this.hasWallAction();
                            }
                            return baseHandled;
                        } else {
                            // Any other failure of this type shows the message if there is one
                            // and, after the break, closes the screen.
                            if (errorString != null && errorString.trim().length() > 0) {
                                Message message = mHandler.obtainMessage(-1, 0,
                                        0, errorString);
                                mHandler.sendMessage(message);
                            }
                        }
                        break;
                    case 126:
                        // A join failure keeps the screen open. It shows the message unless that
                        // message is group_info_not_available.
                        if (errorString != null
                                && errorString.trim().length() > 0
                                && !errorString
                                .equals(getApplicationContext().getString(
                                        R.string.group_info_not_available))) {
                            Message message = mHandler.obtainMessage(-1, 0,
                                    0, errorString);
                            mHandler.sendMessage(message);
                        }
                        findViewById(R.id.loader_layout).setVisibility(View.GONE);
                        return baseHandled;
                    // Failures of other types return without closing.
                    default:
                        return baseHandled;
                }
                markActivityAsPerformed();
                finish();
            }
        }

        return baseHandled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Routes each request code either to this screen's own handling or to the matching
        // activity in the current tab. super runs after every branch.
        Log.d("ProjectDetailsView", "onActivityResult() BEGIN" + requestCode + resultCode);

        // 55 comes from the share screens started by isPasscodeExpired and by the write-a-post
        // option. On success a members tab reloads its list; other tabs, including the wall, do
        // nothing.
        if (requestCode == 55) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != this.mLocalActivityManager) {

                    Activity activityToBeLaunched = this.mLocalActivityManager
                            .getActivity(this.tabHost.getCurrentTabTag());
                    if (!(activityToBeLaunched instanceof ProjectWallScreen)) {
                        if (activityToBeLaunched instanceof ProjectMembersScreen) {
                            ((ProjectMembersScreen) activityToBeLaunched)
                                    .refreshTeamMembers();
                        }
                    }
                }
            }
        } else if (requestCode == 53 || requestCode == 52) {
            // On success the team's cached member list is cleared.
            if (resultCode == Activity.RESULT_OK) {
                project.members.clear();
            }
        } else if (requestCode == 5001 || requestCode == 5000) {
            // Any result cleans the team data and closes the screen.
            Utility.cleanProjectData(this.project);
            markActivityAsPerformed();
            finish();
        } else if (requestCode == 54) {
            // 54 comes from the settings screen. 1015 cleans the data, passes 1015 on and closes.
            // 1016 restarts this screen with its own intent. Other codes do nothing.
            if (resultCode == 1015) {
                Utility.cleanProjectData(this.project);
                markActivityAsPerformed();
                setResult(1015);
                finish();
            } else if (resultCode == 1016) {
                markActivityAsPerformed();
                finish();
                Intent intent = getIntent();
                startActivity(intent);
            }
        } else if (requestCode == 1) {
            // Forwarded only when the tab hosts the task list.
            if (this.mLocalActivityManager != null && tabHost != null && this.tabHost.getCurrentTabTag() != null) {
                Activity activityToBeLaunched = this.mLocalActivityManager
                        .getActivity(this.tabHost.getCurrentTabTag());

                if (activityToBeLaunched != null) {
                    if (activityToBeLaunched instanceof TaskListNewScreen) {
                        ((TaskListNewScreen) activityToBeLaunched).onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } else if (requestCode == 103 || requestCode == 107 || requestCode == 6 || requestCode == 8 || requestCode == 2) {
            // Forwarded to a files or compose tab. 103 covers the upload started from the header.
            if (this.mLocalActivityManager != null && tabHost != null && this.tabHost.getCurrentTabTag() != null) {
                Activity activityToBeLaunched = this.mLocalActivityManager
                        .getActivity(this.tabHost.getCurrentTabTag());

                if (activityToBeLaunched != null) {
                    if (activityToBeLaunched instanceof TeamFiles) {
                        ((TeamFiles) activityToBeLaunched).onActivityResult(requestCode, resultCode, data);
                    } else if (activityToBeLaunched instanceof MAComposeScreen) {
                        ((MAComposeScreen) activityToBeLaunched).onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } else if (requestCode == 10001 || requestCode == 40001) {
            // Forwarded to a posts or compose tab.
            if (this.mLocalActivityManager != null && tabHost != null && this.tabHost.getCurrentTabTag() != null) {
                Activity activityToBeLaunched = this.mLocalActivityManager
                        .getActivity(this.tabHost.getCurrentTabTag());

                if (activityToBeLaunched != null) {
                    if (activityToBeLaunched instanceof PostView) {
                        ((PostView) activityToBeLaunched).onActivityResult(requestCode, resultCode, data);
                    } else if (activityToBeLaunched instanceof MAComposeScreen) {
                        ((MAComposeScreen) activityToBeLaunched).onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } else {
            // Any other code goes to a compose tab when one is shown.
            if (this.mLocalActivityManager != null && tabHost != null && this.tabHost.getCurrentTabTag() != null
                    && this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag()) instanceof MAComposeScreen) {
                Activity activityToBeLaunched = this.mLocalActivityManager
                        .getActivity(this.tabHost.getCurrentTabTag());

                if (activityToBeLaunched instanceof MAComposeScreen) {
                    ((MAComposeScreen) activityToBeLaunched)
                            .onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // The special-effect result is forwarded only to an embedded compose screen and only with data.
                if (resultCode == MAComposeScreen.RESULT_SPECIAL_EFFECT_PREVIEW) {
                    if (data != null) {
                        Activity activityToBeLaunched = this.mLocalActivityManager
                                .getActivity(this.tabHost.getCurrentTabTag());

                        if (activityToBeLaunched instanceof MAComposeScreen) {
                            ((MAComposeScreen) activityToBeLaunched)
                                    .onActivityResult(requestCode, resultCode, data);
                        }
                    }
                } else if (requestCode == 1200) { //filters
                    // 1200 comes from the filter screen started from the media gallery header, and
                    // its result goes to the gallery tab.
                    Activity activityToBeLaunched = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                    if (activityToBeLaunched != null) {
                        if (activityToBeLaunched instanceof MediaGalleryListActivity) {
                            ((MediaGalleryListActivity) activityToBeLaunched).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View item) {
        // Dispatches by view id. Header buttons share one id and are told apart by their drawable
        // tag.
        int id = item.getId();
        if (id == R.id.image_action_btn) {
            int tag = (int) item.getTag();

            // The menu button is ignored during a join request. With bottom navigation it toggles
            // the DrawerLayout. Otherwise the MenuDrawer opens, or closes when it is already open
            // or opening.
            if (tag == R.drawable.main_menu_logo) {
                if (!joinRequest) {
                    Utility.hideKeyboard(activityRef.get());

                    if (isBottomNavigationOn)
                        toggleDrawerLayoutNew();
                    else if (menuDrawer != null) {
                        int drawerState = menuDrawer.getDrawerState();
                        if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {
                            menuDrawer.openMenu();
                        } else {
                            menuDrawer.closeMenu();
                        }
                    }
                }
            } else if (tag == R.drawable.md_upload) {
                // Uploads need Utility.canShowImage; otherwise an alert is shown and nothing
                // starts.
                if (!Utility.canShowImage(activityRef.get())) {
                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                    return;
                }
                Intent uploadIntent;
                // Newer servers upload through ShareScreen with shareValue 230; older ones use
                // UploadImportedDocument.
                if (isLatestServer) {
                    uploadIntent = new Intent(activityRef.get(), ShareScreen.class);
                    uploadIntent.putExtra("isProject", true);
                    uploadIntent.putExtra("shareValue", 230);
                } else {
                    uploadIntent = new Intent(getApplicationContext(), UploadImportedDocument.class);
                    uploadIntent.putExtra("isShareFlow", true);
                }
                // A current folder other than "0" becomes the upload target. It is looked up in
                // the master list, then in the search results; a document that is not a folder
                // adds nothing.
                if (currentDocId != null && !currentDocId.equalsIgnoreCase("0")) {
                    AdvancedDocument doc = DocsCache.masterDocsList.get(currentDocId);
                    if (null == doc) {
                        doc = DocsCache.searchDocsList.getElement(currentDocId);
                    }
                    if (null != doc && doc.isFolder) {
                        Project project = MATeamsCache.getProjectByFolderId(currentDocId);
                        // A folder whose team has uploadAccess 1 blocks the upload with a dialog
                        // for anyone who is not its creator, a domain admin or a team admin. The
                        // dialog names the team when it is cached.
                        if (project != null && project.uploadAccess == 1 && !Engage.felixId.equals(project.creatorID) && !Utility.isDomainAdmin(activityRef.get()) && !project.isTeamAdmin) {
                            MConversation conv = MATeamsCache.getProject(project.id);
                            String showMessage = getString(R.string.str_disbale_upload_access);
                            if (conv != null)
                                showMessage = String.format(getString(R.string.str_restricted_access), conv.name);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.customMaterialDialogNoTiitle);
                            builder.setMessage(showMessage)
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }
                        uploadIntent.putExtra("docFolderPath", doc.name);
                        uploadIntent.putExtra("folderId", currentDocId);
                    }
                }
                markActivityAsPerformed();
                // Result 103 is forwarded to the files tab in onActivityResult.
                startActivityForResult(uploadIntent, 103);
            } else if (tag == R.drawable.action_add) {
                // The add button acts in whichever supported activity the tab hosts. Files show an
                // options dialog; the others receive the click itself.
                if ((this.mLocalActivityManager != null) && (null != this.tabHost)) {
                    Activity activityToBeLaunched = this.mLocalActivityManager
                            .getActivity(this.tabHost.getCurrentTabTag());
                    if (activityToBeLaunched instanceof TeamFiles) {
                        ((TeamFiles) activityToBeLaunched).showOptionDialog(headerBar);
                    } else if (activityToBeLaunched instanceof IdeaListView) {
                        ((IdeaListView) activityToBeLaunched).onClick(item);
                    } else if (activityToBeLaunched instanceof RoosterReactActivity) {
                        ((RoosterReactActivity) activityToBeLaunched).onClick(item);
                    } else if (activityToBeLaunched instanceof ProjectMembersScreen) {
                        ((ProjectMembersScreen) activityToBeLaunched).onClick(item);
                    } else if (activityToBeLaunched instanceof TaskListNewScreen) {
                        ((TaskListNewScreen) activityToBeLaunched).onClick(item);
                    }
                }
            } else if (tag == R.drawable.sort_action) {
                // Sort goes to a files tab with the current sort position, or to a trackers tab as
                // a sort popup.
                if ((this.mLocalActivityManager != null) && (null != this.tabHost)) {
                    Activity activityToBeLaunched = this.mLocalActivityManager
                            .getActivity(this.tabHost.getCurrentTabTag());
                    if (activityToBeLaunched instanceof TeamFiles) {
                        ((TeamFiles) activityToBeLaunched).showPopWindowForSortOpt(DocsCache.currentSortPos, headerBar);
                    } else if (activityToBeLaunched instanceof TrackersListView) {
                        ((TrackersListView) activityToBeLaunched).showSortPopup(item);
                    }
                }
            } else if (tag == R.drawable.feed_filter) {
                if ((this.mLocalActivityManager == null) || (null == this.tabHost)) {
                    return;
                }
                Activity activityToBeLaunched = this.mLocalActivityManager
                        .getActivity(this.tabHost.getCurrentTabTag());
                // The filter button works only on a media gallery tab. Before server 14.4 the tab
                // shows its own dialog; later servers open MediaFilterActivity for result 1200.
                if (!(activityToBeLaunched instanceof MediaGalleryListActivity)) {
                    return;
                }
                if (!Utility.isServerVersion14_4(activityRef.get())) {
                    ((MediaGalleryListActivity) activityToBeLaunched).showMediaFilterDialog();
                } else {
                    Intent i = new Intent(activityRef.get(), MediaFilterActivity.class);
                    i.putExtra("projectId", projectId);
                    markActivityAsPerformed();
                    startActivityForResult(i, 1200);
                }
            } else if (tag == R.drawable.more_action) {
                if ((this.mLocalActivityManager == null) || (null == this.tabHost)) {
                    return;
                }
                Activity activityToBeLaunched = this.mLocalActivityManager
                        .getActivity(this.tabHost.getCurrentTabTag());
                if (activityToBeLaunched instanceof MediaGalleryListActivity) {
                    ((MediaGalleryListActivity) activityToBeLaunched).showMoreOptionDialog();
                }
            }
        } else if (id == R.id.profile_layout) {
            // The drawer's team header opens the summary screen, then toggles the DrawerLayout if
            // the layout has one.
            Intent intent = new Intent(activityRef.get(), ProjectSummaryScreen.class);
            intent.putExtra("projectId", project.id);
            intent.putExtra("FROM_LINK", fromLink);
            markActivityAsPerformed();
            startActivity(intent);
            toggleDrawerLayoutNew();
        } else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            markActivityAsPerformed();
            finish();
        } else if (id == R.id.join_btn) {
            // Guests cannot join, and without network the tap does nothing.
            if (Engage.isGuestUser) {
                MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
                return;
            }
            if (Utility.isNetworkAvailable(activityRef.get())) {
                // The MenuDrawer closes. Without it, the DrawerLayout toggles only when the button
                // carries a tag, which createJoinFooter sets and the inline join view does not.
                if (menuDrawer != null)
                    menuDrawer.closeMenu();
                else {
                    if (item.getTag() != null)
                        toggleDrawerLayoutNew();
                }
                // The join header is removed before the request. The reply, type 126, is handled
                // in cacheModified and then in handleUI.
                if (optionsList.getHeaderViewsCount() != 0)
                    optionsList.removeHeaderView(mJoinFooterView);
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "3");
                RequestUtility.sendTeamJoinRequest(activityRef.get(), this.project, 126);
            }
        } else if (id == R.id.status_update_btn) {
            String filterString = getString(R.string.share_an_update);
            isPasscodeExpired(filterString);
        } else if (id == R.id.send_im_btn) {
            // Opens chat unless the screen was opened from a chat, in which case it only closes.
            if (!fromChat) {
                openChat();
                return;
            }
            markActivityAsPerformed();
            finish();
        } else if (id == R.id.compose_title ||
                id == R.id.compose_image) {
            // Compose options carry their label as tag, and the branches below match on that text.
            String filter = (String) item.getTag();

            // Labels that start with the "create a" text are handled here. Wiki and poll go to the
            // share screen, note opens a dialog, write-a-post opens ShareScreen, and any other
            // such label creates a task.
            if (filter.startsWith(getString(R.string.str_create_a))) {
                if ((filter.equalsIgnoreCase(this.getString(R.string.create_a_wiki))) || (filter.equalsIgnoreCase(getString(R.string.str_create_a_poll)))) {
                    isPasscodeExpired(filter);
                } else if (filter.equalsIgnoreCase(this.getString(R.string.create_a_note))) {
                    UiUtility.showNoteDialog(activityRef.get(), null, 538);
                } else if (filter.equalsIgnoreCase(this.getString(R.string.str_write_a_post))) {
                    checkActivityInstance();
                    if (null != project) {
                        Intent postIntent = new Intent(activityRef.get(), ShareScreen.class);
                        postIntent.putExtra("FILTER_STRING", filter);
                        // The post targets this team only when the team is not ad hoc or archived,
                        // posts are enabled, and the user is a member, the team is in
                        // MATeamsCache.projects, or the team is public. Otherwise ShareScreen gets
                        // no team.
                        if ((!Utility.isAdhocGroup(project)) && (project.isPostEnabled) && !project.isArchived && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate)) {
                            postIntent.putExtra("projectId", project.id);

                        }
                        postIntent.putExtra("isProject", true);
                        markActivityAsPerformed();
                        startActivityForResult(postIntent, 55);
                    }
                } else {
                    Intent createTaskIntent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
                    createTaskIntent.putExtra("feed_to_task", false);
                    // The same rule, with tasks enabled instead of posts, decides whether the new
                    // task is tied to this team.
                    if ((null != project) && (!Utility.isAdhocGroup(project)) && (!project.isArchived) && (project.isTaskEnabled) && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate)) {
                        createTaskIntent.putExtra("createTaskForProjectID", project.id);
                    }
                    markActivityAsPerformed();
                    startActivity(createTaskIntent);
                }
            } else if (filter.equals(getString(R.string.add_to_media_lib))) {
                // The add media dialog gets this team's id only when the team allows media uploads
                // and lists the media galleries module.
                if (null != project && Utility.canUploadTeamMedia(project) && project.modulePrefs.contains(getString(R.string.str_media_galleries))) {
                    UiUtility.showAddMediaDialog(this, this.projectId);
                } else {
                    UiUtility.showAddMediaDialog(this, null);
                }
            } else if (filter.equalsIgnoreCase(this.getString(R.string.add_a_todo))) {
                UiUtility.showAddTODOs(activityRef.get());

            } else if (filter.startsWith(getString(R.string.str_set_reminder))) {
                Intent aIntent = new Intent(activityRef.get(), RoosterReactActivity.class);
                aIntent.putExtra("eventID", "");
                aIntent.putExtra("conv_id", this.projectId);
                aIntent.putExtra("screenType", "setreminder");
                markActivityAsPerformed();
                startActivity(aIntent);

            } else if ((filter.startsWith(getString(R.string.start_chat)))) {
                if (!fromChat) {
                    openChat();
                } else {
                    markActivityAsPerformed();
                    finish();
                }
            } else if ((filter.startsWith(getString(R.string.str_post_photo_video)))) {
                String folderId = null;
                if (null != project) {
                    folderId = project.folderID;
                }
                UiUtility.showTakePhotoVideoDialog(activityRef.get(), folderId, projectId);
            } else if ((filter.startsWith(getString(R.string.str_plan_an_event)))) {
                // Event creation is refused when a team is known and its event category is
                // disabled, or when the event category is null.
                if ((project != null && !Utility.checkTeamEventCategoryIsEnabled()) || Utility.checkEventCategoryIsNull()) {
                    Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(), getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG);
                    return;
                }
                Intent aIntent = new Intent(activityRef.get(), RoosterReactActivity.class);
                aIntent.putExtra("eventID", "");
                aIntent.putExtra("screenType", "createevent");
                // The event is tied to the team only when the team's calendar is enabled.
                if ((null != project) && project.isCalendarEnabled) {
                    aIntent.putExtra("conv_id", project.id);

                    aIntent.putExtra("conv_name", project.name);
                }
                startActivity(aIntent);
            } else {
                // Any other label goes to the share screen with that label as its filter.
                isPasscodeExpired(filter);
            }
        } else if (id == R.id.activity_title) {
            // Tapping the title opens the flyout of a files or posts tab.
            if (this.mLocalActivityManager != null && null != tabHost) {
                Activity activity = this.mLocalActivityManager
                        .getActivity(this.tabHost.getCurrentTabTag());
                if (activity instanceof TeamFiles) {
                    ((TeamFiles) activity).showFlyout();
                } else if (activity instanceof PostView) {
                    ((PostView) activity).showFlyout();
                }
            }
        }
    }

    // Fills the drawer header with the team name, the last activity time and the photo. The view
    // is inflated once and reused, so repeated calls only refresh its content.
    @SuppressLint("SetTextI18n")
    private void setupProfileHeader() {
        if (profileHeaderView == null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            profileHeaderView = inflater.inflate(R.layout.team_profile_heder_layout, null, false);
        }
        profileHeaderView.findViewById(R.id.profile_layout).setOnClickListener(activityRef.get());

        SimpleDraweeView iv = (SimpleDraweeView) profileHeaderView
                .findViewById(R.id.profile_image);
        TextView tv = (TextView) profileHeaderView.findViewById(R.id.project_name);
        tv.setText(this.project.name);
        TextView timeStamp = (TextView) profileHeaderView.findViewById(R.id.last_active_time);
        timeStamp.setText(getString(R.string.last_activity) + " " +
                TimeUtility.formatTime(this.project.getTimeOfLastActivity()));
        GenericDraweeHierarchy Ibuilder = iv.getHierarchy();
        iv.setVisibility(View.VISIBLE);

        // Photo shape 2 rounds the image into a circle when the hierarchy has rounding parameters.
        if (Utility.getPhotoShape(activityRef.get()) == 2) {

            RoundingParams roundingParams = Ibuilder.getRoundingParams();
            if (null != roundingParams) {
                roundingParams.setRoundAsCircle(true);
                Ibuilder.setRoundingParams(roundingParams);
            }
        }

        // A zero bgColor is given the next color before the placeholder drawable is built from the
        // team.
        if (this.project.bgColor == 0)
            this.project.bgColor = UiUtility.getNextColor();

        Drawable drawable = Cache.getDefaultDrawableFromConvName(activityRef.get(),
                this.project,
                UiUtility.dpToPx(activityRef.get(), 110));
        Ibuilder.setPlaceholderImage(drawable);
        Uri imageUri;
        // Spaces in the photo URL become %20. A default photo or a null URL gives Uri.EMPTY, so
        // only the placeholder shows.
        if ((this.project.hasDefaultPhoto == false)
                && (this.project.profileImageUrl != null))
            imageUri = Uri
                    .parse(this.project.profileImageUrl.replaceAll(" ",
                            "%20"));
        else
            imageUri = Uri.EMPTY;

        iv.setImageURI(imageUri);
    }

    // Opens the team conversation. Archived teams, non-members and teams without chat get
    // MAConversationScreen with no extras; all others get the compose screen for this team.
    private void openChat() {
        Intent intent;
        checkActivityInstance();
        if (null != project) {
            if ((project != null && (project.isArchived || !project.isMyGroup)) || (!project.isChatEnabled))
                intent = new Intent(activityRef.get(), MAConversationScreen.class);
            else {
                intent = new Intent(activityRef.get(), MAComposeScreen.class);
                if (null != project.id && project.id.trim().length() != 0) {

                    // A team with no conversation in Cache is added to it and marked stale.
                    if (Cache.getConversation(project.id) == null) {
                        project.isDataStale = true;
                        Cache.getInstance().addChat(project);
                    }
                }
                intent.putExtra("conv_id", project.id);
                intent.putExtra("conv_name", project.name);
                intent.putExtra("isNewConversation", false);
                intent.putExtra("fromInfo", true);
                intent.putExtra("fromProject", true);

                // FROM_NOTIFICATION is added only when the data is not stale, so never for a
                // conversation that was just added above.
                if (!project.isDataStale)
                    intent.putExtra("FROM_NOTIFICATION", true);

            }
            markActivityAsPerformed();
            startActivity(intent);
        }
    }

    // Opens the team's files only when MATeamsCache holds the team. A cached root folder opens at
    // once. Otherwise the folder is requested behind a progress dialog, and cacheModified handles
    // the reply and can open TeamFiles.
    private void openGalleryPicker() {
        if (null != project) {
            MATeamsCache.getInstance();
            if (null != MATeamsCache.getProject(projectId)) {
                MFolder teamDoc = DocsCache.getInstance().getDocFromTeamId(this.projectId,
                        project.folderID);

                if (null == teamDoc) {
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "3");
                    RequestUtility.sendDocFolderRequestWithTeamID(activityRef.get(), project.folderID, getApplicationContext());
                } else {
                    teamDoc.parentDocID = "0";
                    openTeamFiles(teamDoc);
                }
            }
        }
    }

    // Starts TeamFiles as its own screen at the given folder, for this team.
    private void openTeamFiles(MFolder doc) {

        Intent intent = new Intent(activityRef.get(), TeamFiles.class);
        intent.putExtra("intentDocId", doc.id);
        intent.putExtra("isShareFlow", false);
        intent.putExtra("isShortcutFlow", false);
        intent.putExtra("isFromProjectAction", true);
        intent.putExtra("projectId", projectId);
        markActivityAsPerformed();
        startActivity(intent);
    }

    // Opens the pages screen on its own. Unlike the tab intent, it has no isProjectLanding or
    // showHeader extra.
    private void openPages() {
        Intent pagesIntent = new Intent(activityRef.get(), CompanyInfoActivity.class);
        pagesIntent.putExtra("projectId", project.id);
        pagesIntent.putExtra("isTemp", true);
        pagesIntent.putExtra("teamType", project.teamType);
        pagesIntent.putExtra("headerName", getString(R.string.str_pages));
        markActivityAsPerformed();
        startActivity(pagesIntent);
    }

    // openIdeas, openMembers and openWall start the module as its own screen with showHeader true,
    // while the tab versions pass false.
    private void openIdeas() {
        Intent ideaIntent = new Intent(activityRef.get(), IdeaListView.class);
        ideaIntent.putExtra("projectId", project.id);
        ideaIntent.putExtra("FROM_LINK", fromLink);
        ideaIntent.putExtra("showHeader", true);
        markActivityAsPerformed();
        startActivity(ideaIntent);
    }

    private void openMembers() {
        Intent memIntent = new Intent(activityRef.get(), ProjectMembersScreen.class);
        memIntent.putExtra("projectId", project.id);
        memIntent.putExtra("FROM_LINK", fromLink);
        memIntent.putExtra("showHeader", true);
        markActivityAsPerformed();
        startActivity(memIntent);
    }

    private void openWall() {
        Intent wallIntent = new Intent(activityRef.get(), ProjectWallScreen.class);
        wallIntent.putExtra("showHeader", true);
        wallIntent.putExtra("projectId", project.id);
        wallIntent.putExtra("FROM_LINK", fromLink);
        markActivityAsPerformed();
        startActivity(wallIntent);
    }

    // Rebuilds the drawer: the action list, the team header, the module entries, the members and
    // settings entries, a join header when needed, and a new adapter. It returns at once without a
    // team, which is the case when setMenuDrawer calls it from onCreate.
    final void refreshDrawerOptions() {
        if (this.project == null)
            return;

        Cache.getInstance().buildProjectActionList(activityRef.get(), project);

        // Removes the team header whenever any header is present and adds it again, so it never
        // appears twice.
        if (optionsList.getHeaderViewsCount() != 0)
            optionsList.removeHeaderView(this.profileHeaderView);
        if (this.profileHeaderView != null)
            optionsList.addHeaderView(this.profileHeaderView);
        else {
            setupProfileHeader();    //setup header for team
            optionsList.addHeaderView(this.profileHeaderView);
        }
        int optionsIndex = project.landingPageIndex;
        ArrayList<Integer> sideDrawerOptions = new ArrayList<>();
        ArrayList<String> sideDrawerText = new ArrayList<>();
        // Ad hoc screens list no modules from the action list.
        if (!this.isAdhoc) {
            if (Cache.tempprojectActionsList.size() > 0) {
                int[] optionsArr = new int[Cache.tempprojectActionsList.size()];
                for (int i = 0; i < Cache.tempprojectActionsList.size(); i++) {
                    int action = Cache.tempprojectActionsList.get(i);
                    // Wall and calendar ids are swapped for other string ids, which are used for
                    // the fallback label and the icon; other ids are used unchanged.
                    if (action == Constants.PROJECT_ACTIONS_WALL)
                        optionsArr[i] = R.string.tab_feeds_str;
                    else if (action == Constants.PROJECT_ACTIONS_CALENDAR)
                        optionsArr[i] = R.string.str_calendar;
                    else
                        optionsArr[i] = action;

                    // The default label is swapped for a configured name where one exists. For
                    // example, the str_tasks id shows TaskCache.taskNamePlural with the
                    // far_fa_tasks icon. Labels with no configured name fall back to getString of
                    // the swapped id.
                    String optionName = getString(action);
                    if (optionName.equalsIgnoreCase(getString(R.string.str_pages)))
                        optionName = project.pageLable;
                    else if (optionName.equalsIgnoreCase(getString(R.string.str_tasks)))
                        optionName = TaskCache.taskNamePlural;
                    else if (optionName.equalsIgnoreCase(getString(R.string.str_media_galleries)))
                        optionName = ConfigurationCache.mediaGalleryLabel;
                    else if (optionName.equalsIgnoreCase(getString(R.string.str_trackers_module_title)))
                        optionName = ConfigurationCache.TrackersLabel;
                    else if (optionName.equalsIgnoreCase(getString(R.string.str_learns_module_project)))
                        optionName = ConfigurationCache.LearnsLabel;
                    else if (optionName.equalsIgnoreCase(getString(R.string.str_wikis)))
                        optionName = ConfigurationCache.WikisLabel;
                    else if (optionName.equalsIgnoreCase(getString(R.string.tab_wall_str)))
                        optionName = ConfigurationCache.InboxLabel;
                    else if (optionName.equalsIgnoreCase(getString(R.string.str_files)))
                        optionName = ConfigurationCache.FilesLabel;
                    else if (optionName.equalsIgnoreCase(getString(R.string.str_posts)))
                        optionName = ConfigurationCache.PostLable;
                    else
                        optionName = getString(optionsArr[i]);

                    sideDrawerText.add(optionName);
                    sideDrawerOptions.add(getActionIconRes(optionsArr[i]));
                }
            }
        }
        // An ad hoc group gets a members entry, and a team in MATeamsCache.master gets a settings
        // entry.
        if (Utility.isAdhocGroup(project)) {
            sideDrawerText.add(getString(R.string.members_txt));
            sideDrawerOptions.add(getActionIconRes(R.string.members_txt));
        }
        if (MATeamsCache.master.contains(this.project)) {
            sideDrawerText.add(getString(R.string.settings_str));
            sideDrawerOptions.add(getActionIconRes(R.string.settings_str));
        }

        // There is no join header for app type 7 when the user created the team. Otherwise a
        // public team shows it during a join request or to non-members, and a private team shows
        // it to non-members. Each branch first removes the previous join header.
        if(!(EngageApp.getAppType() == 7 && project.creatorID.equals(Engage.felixId))) {
            if (!this.project.isPrivate) {
                if (joinRequest || !this.project.isMyGroup) {
                    if (optionsList.getHeaderViewsCount() != 0)
                        optionsList.removeHeaderView(mJoinFooterView);
                    optionsList.addHeaderView(createJoinFooter());
                } else {
                    if (optionsList.getHeaderViewsCount() != 0)
                        optionsList.removeHeaderView(mJoinFooterView);
                }
            } else {
                if (this.project.isMyGroup) {
                    if (optionsList.getHeaderViewsCount() != 0)
                        optionsList.removeHeaderView(mJoinFooterView);
                } else {
                    if (optionsList.getHeaderViewsCount() != 0)
                        optionsList.removeHeaderView(mJoinFooterView);
                    optionsList.addHeaderView(createJoinFooter());
                }
            }
        }

        // The adapter receives the landing index and landingPageName to mark the current module.
        RHSCustomOptionAdapter drawerAdapter = new RHSCustomOptionAdapter(sideDrawerText, sideDrawerOptions, optionsIndex, activityRef.get());
        drawerAdapter.setLandingPage(landingPageName);
        optionsList.setAdapter(drawerAdapter);
    }

    // Shows the container and replaces its content with a join fragment for this team, tagged
    // "tag".
    void showJoinFragment() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        ProjectJoinFragment fragment = new ProjectJoinFragment();
        fragment.setProject(project);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tag").commit();

    }

    // Builds a new join header on each call and stores it, so later removal finds it. The text is
    // the team description, or getJoinMessage when the description is null or empty.
    private View createJoinFooter() {
        mJoinFooterView = ((LayoutInflater) (activityRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.join_footer_layout, null, false);
        mJoinFooterView.setVisibility(View.VISIBLE);
        TextView tv = (TextView) mJoinFooterView.findViewById(R.id.join_txt);
        boolean isDepartment = false;

        if (this.project.teamType == 3) {
            isDepartment = true;
        }
        String description = this.project.description;

        description = (description == null || description.isEmpty()) ? getJoinMessage() : this.project.description;

        // The join button shows only for non-special teams that others can join and that are not
        // departments (type 3). Its "from" tag lets onClick toggle the DrawerLayout.
        if ((!this.project.convSpecialType) && this.project.otherUsersCanJoin && !isDepartment) {
            mJoinFooterView.findViewById(R.id.join_btn).setVisibility(View.VISIBLE);
            mJoinFooterView.findViewById(R.id.join_btn).setTag("from");
            mJoinFooterView.findViewById(R.id.join_btn).setOnClickListener(activityRef.get());
        } else {
            mJoinFooterView.findViewById(R.id.join_btn).setVisibility(View.GONE);
        }

        // A pending join request replaces the button with the stored server message.
        if (Cache.jointReqTeamList.containsKey(this.project.id)) {
            mJoinFooterView.findViewById(R.id.join_btn).setVisibility(View.GONE);
            String msg = Cache.jointReqTeamList.get(this.project.id);
            TextView summary = mJoinFooterView.findViewById(R.id.joinSummary);
            summary.setText(msg);
            summary.setVisibility(View.VISIBLE);
        }
        tv.setText(description);

        return mJoinFooterView;
    }

    // Builds the join prompt from the privacy, the team type and the configured singular names;
    // types other than 1, 2 and 3 use the word "Opportunity". For a private, joinable type 1 team
    // named Alpha, the first format argument is "'Alpha' " followed by ProjectSingularName, and
    // the singular name is passed three more times. Special or closed teams use
    // str_special_team_join_msg instead.
    private String getJoinMessage() {

        String description;
        if (this.project.isPrivate) {
            if (this.project.teamType == 1) {
                if ((!this.project.convSpecialType) && this.project.otherUsersCanJoin) {
                    description = this.project.name;

                    description = "'" + description + "' " + ConfigurationCache.ProjectSingularName;
                    String message = getResources().getString(R.string.str_join_private_team);
                    description = String.format(message, description, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName);

                } else {
                    description = this.project.name;

                    description = '\'' + description + "' ";

                    String message = getResources().getString(R.string.str_special_team_join_msg);
                    description = String.format(message, description, ConfigurationCache.ProjectSingularName);
                }
            } else if (this.project.teamType == 2) {
                if ((!this.project.convSpecialType) && this.project.otherUsersCanJoin) {
                    description = this.project.name;

                    description = "'" + description + "' " + ConfigurationCache.GroupSingularName;
                    String message = getResources().getString(R.string.str_join_private_team);
                    description = String.format(message, description, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName);
                } else {
                    description = this.project.name;

                    description = '\'' + description + "' ";

                    String message = getResources().getString(R.string.str_special_team_join_msg);
                    description = String.format(message, description, ConfigurationCache.GroupSingularName);
                }

            } else if (this.project.teamType == 3) {
                // Private departments use their own string with no joinable check, taking the
                // quoted name and the singular name twice.
                description = this.project.name;

                description = '\'' + description + "' " + ConfigurationCache.DepartmentSingularName;


                description = String.format(getResources().getString(R.string.str_join_pvt_dept), description, ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);

            } else {
                description = this.project.name;

                description = "'" + description + "' " + "Opportunity";

                description = String.format(getResources().getString(R.string.str_join_private_team), description, "Opportunity", "Opportunity", "Opportunity");
            }
        } else {
            // Public prompts only pass the type's singular name twice. Departments use a different
            // string on older servers.
            if (this.project.teamType == 1) {
                description = String.format(getResources().getString(R.string.str_join_public_team), ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName);
            } else if (this.project.teamType == 2) {
                description = String.format(getResources().getString(R.string.str_join_public_team), ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName);
            } else if (this.project.teamType == 3) {
                if (!isLatestServer) {
                    description = String.format(getResources().getString(R.string.str_join_public_dept_old_server), ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
                } else {
                    description = String.format(getResources().getString(R.string.str_join_public_dept), ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
                }
            } else {
                description = String.format(getResources().getString(R.string.str_join_public_team), "Opportunity", "Opportunity");
            }
        }
        return description;
    }

    // Returns true when any entry of the action list is the wall module, checking index 0 first
    // and then the rest. For example, [files, wall] gives true, while an empty or null list gives
    // false.
    private boolean hasWallAction() {
        boolean hasWallModule = false;
        if (Cache.tempprojectActionsList != null && Cache.tempprojectActionsList.size() > 0) {
            if (Cache.tempprojectActionsList.get(0) == Constants.PROJECT_ACTIONS_WALL) {
                hasWallModule = true;
            }
            if (!hasWallModule) {
                for (int i = 1; i < Cache.tempprojectActionsList.size(); i++) {
                    int action = Cache.tempprojectActionsList.get(i);
                    if (action == Constants.PROJECT_ACTIONS_WALL) {
                        hasWallModule = true;
                        break;
                    }
                }
            }
        }
        return hasWallModule;
    }

    // Opens the team task list as its own screen with "extra_info" 7. sendIndividually adds
    // "isChat"; the send IM and chat drawer entries use it for non-members.
    private void openTaskListScreen(boolean sendIndividually) {
        Intent taskListIntent = new Intent(activityRef.get(), TaskListNewScreen.class);
        taskListIntent.putExtra("fromProject", true);
        if (sendIndividually)
            taskListIntent.putExtra("isChat", true);
        taskListIntent.putExtra("extra_info", 7);
        taskListIntent.putExtra("hName", "");
        taskListIntent.putExtra("project_id", projectId);
        markActivityAsPerformed();
        startActivity(taskListIntent);
    }

    // Opens ShareScreen with the given label as its filter, for result 55. It attaches this team's
    // id only when that kind of content may be shared to the team.
    private void isPasscodeExpired(String fromString) {
        checkActivityInstance();

        Intent postSharingIntent = new Intent(activityRef.get(), ShareScreen.class);
        postSharingIntent.putExtra("FILTER_STRING", fromString);
        // Wikis and ideas each need their module enabled. Every case needs a team that is not ad
        // hoc or archived and that the user belongs to, that is in MATeamsCache.projects, or that
        // is public.
        if ((getString(R.string.create_a_wiki)).equalsIgnoreCase(fromString)) {
            if ((null != this.project) && (!Utility.isAdhocGroup(project)) && (this.project.isWikiEnabled) && !this.project.isArchived && (this.project.isMyGroup || MATeamsCache.projects.contains(this.project) || !this.project.isPrivate)) {
                postSharingIntent.putExtra("projectId", this.project.id);
            }
        } else if ((getString(R.string.post_an_idea)).equalsIgnoreCase(fromString)) {
            if ((null != this.project) && !Utility.isAdhocGroup(project) && !this.project.isArchived && (this.project.isIdeaEnabled) && (this.project.isMyGroup || MATeamsCache.projects.contains(this.project) || !this.project.isPrivate)) {
                postSharingIntent.putExtra("projectId", this.project.id);
            }
        } else {
            // Other labels need the wall module. On server 13.1 and later, an award goes to the
            // team, with "allMember", only if team awards are allowed and the team is not secret.
            if ((null != this.project) && !Utility.isAdhocGroup(project) && (!project.isArchived) && this.hasWallModule && (this.project.isMyGroup || MATeamsCache.projects.contains(this.project) || !this.project.isPrivate)) {
                if (Utility.isServerVersion13_1(activityRef.get()) && getString(R.string.str_give_an_award).equalsIgnoreCase(fromString)) {
                    if(ConfigurationCache.allowTeamAwards && !this.project.isSecret) {
                        postSharingIntent.putExtra("projectId", this.project.id);
                        postSharingIntent.putExtra("allMember", true);
                    }
                }else
                postSharingIntent.putExtra("projectId", this.project.id);
            }
        }
        markActivityAsPerformed();
        startActivityForResult(postSharingIntent, 55);
    }


    @Override
    public void onTabChanged(String tabId) {
        // Resumes the hosted activity, then restyles the indicators.
        if (null != this.mLocalActivityManager) {
            this.mLocalActivityManager.dispatchResume();
        }
        updateTabIndicators();
    }

    // Resets every indicator to unselected, then marks the current one with its divider and the
    // theme color.
    private void updateTabIndicators() {

        if (null != this.tabWidget)
            for (int i = 0; i < this.tabWidget.getChildCount(); i++) {
                View tabIndicator = this.tabWidget.getChildAt(i);
                tabIndicator.findViewById(R.id.tabSelectedDivider).setVisibility(
                        View.GONE); // unselected

                final TextView tabLabel = (TextView) tabIndicator
                        .findViewById(R.id.tabLabel);
                tabLabel.setTextColor(getResources().getColor(
                        R.color.chat_bubble_text_color));

            }
        if (null != this.tabHost) {
            View currentTabIndicator = this.tabHost.getCurrentTabView();
            if (null != currentTabIndicator) {
                currentTabIndicator.findViewById(R.id.tabSelectedDivider)
                        .setVisibility(View.VISIBLE); // selected
                final TextView currentTabLabel = (TextView) currentTabIndicator
                        .findViewById(R.id.tabLabel);
                currentTabLabel.setTextColor(getResources().getColor(
                        R.color.theme_color));

                // Once a current tab exists, the screen is marked performed. The preferences
                // record isMinimized false and isPasscodeScreenShown true, written synchronously
                // through commit.
                isActivityPerformed = true;

                SharedPreferences preferncesHandler = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                SharedPreferences.Editor spEditor = preferncesHandler.edit();
                spEditor.putBoolean("isMinimized", false);
                spEditor.putBoolean("isPasscodeScreenShown", true);
                spEditor.commit();
            }
        }
    }

    // Returns true when a landing module exists and is not wikis, pages or files; callers show a
    // join view to private non-members in that case. For example, with actions [wall, files],
    // index 1 gives false and index 0 gives true. Index -1 or an empty list gives false.
    private boolean launchCameraCapture() {
        boolean result = false;

        if (project.landingPageIndex != -1 && !Cache.tempprojectActionsList.isEmpty()) {

            int projectModule = Cache.tempprojectActionsList.get(project.landingPageIndex);
            if (projectModule != Constants.PROJECT_ACTIONS_GET_WIKIS &&
                    projectModule != Constants.PROJECT_ACTIONS_GET_PAGES && projectModule != Constants.PROJECT_ACTIONS_GET_FILES)
                result = true;

        }

        return result;
    }

    @Override
    protected void onPause() {
        // Marks the pause for isParentOnPauseCalled. The hosted activity pauses with this one and
        // is told whether the screen is finishing.
        isPaused = true;
        super.onPause();
        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchPause(isFinishing());
        }
    }

    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
        // The hosted activity resumes with this one.
        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchResume();
        }
        // Link launches skip the indicator refresh.
        if (!this.fromLink) {
            updateTabIndicators();
        }
        // A join recorded in Cache.isTeamJoin restarts this screen once the team shows the user as
        // a member, and the flag is then cleared.
        if (Cache.isTeamJoin) {
            if (project != null) {
                if (project.isMyGroup) {
                    markActivityAsPerformed();
                    finish();
                    Cache.isTeamJoin = false;
                    Intent intent = getIntent();
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void handleUI(Message message) {
        // Shows results that cacheModified posted: join (126), and mute (286) or unmute (287) with
        // arg2 3. Everything else goes to the base class.
        if (message.what == 1) {
            int requestType = message.arg1;
            if (requestType == 126) {
                HashMap<String, Object> dataMap = (HashMap<String, Object>) message.obj;

                String successString;
                Project joinedTeam = (Project) dataMap.get("addedProject");
                Project selectedParms = (Project) dataMap.get("selProject");

                // A returned team means the join succeeded. The selected team is marked as joined,
                // the action list is rebuilt for the joined team, and joinRequest clears. For a
                // group named Alpha the toast reads str_you_have_joined, then " 'Alpha' ",
                // GroupPluralName, a space, "successfully" and a period.
                if (joinedTeam != null) {
                    selectedParms.isMyGroup = true;
                    StringBuilder joinSuccessBuilder = new StringBuilder();
                    joinSuccessBuilder.append(getString(R.string.str_you_have_joined));
                    joinSuccessBuilder.append(" '").append(selectedParms.name).append("' ");
                    String suffix = ConfigurationCache.ProjectPluralName;
                    if (selectedParms.teamType == 2) {
                        suffix = ConfigurationCache.GroupPluralName;
                    } else if (selectedParms.teamType == 3) {
                        suffix = ConfigurationCache.DepartmentPluralName;
                    }
                    joinSuccessBuilder.append(suffix).append(" ").append(getString(R.string.successfully)).append(".");
                    Cache.getInstance().buildProjectActionList(getApplicationContext(), joinedTeam);
                    successString = joinSuccessBuilder.toString();
                    this.joinRequest = false;
                    setHeaderBarUI(selectedParms.name);
                    // Tabs are rebuilt here only on the latest server or for a private team.
                    if (isLatestServer || selectedParms.isPrivate)
                        setupTabs(savedBundle);
                } else {
                    successString = (String) dataMap.get("successString");
                }
                // A private team's message is remembered for the join header.
                if (selectedParms != null && selectedParms.isPrivate)
                    Cache.jointReqTeamList.put(projectId, successString);

                MAToast.makeText(activityRef.get(), successString, Toast.LENGTH_SHORT);
                // The check uses this screen's team, not the joined one. A public team restarts
                // the screen; a private one shows the join fragment.
                if(!project.isPrivate) {
                    markActivityAsPerformed();
                    finish();
                    Intent intent = getIntent();
                    startActivity(intent);
                }else
                    showJoinFragment();
                return;

            } else if (requestType == 286) {
                int code = message.arg2;
                if (code == 3) {
                    String showMessage = getResources().getString(R.string.str_mute_response_success);
                    // For a group muted until a time other than "0", muteEndTime is parsed as
                    // milliseconds. The toast then adds "until" and the end time formatted with
                    // the local time zone offset.
                    if (project != null && project.isGroup && project.muteEndTime.length() != 0 && !project.muteEndTime.equals("0")) {
                        long endTimeInMillis = Long.parseLong(project.muteEndTime);
                        String muteEndTime = TimeUtility.formatTimeForMute(endTimeInMillis);

                        String muteMessage = getResources().getString(R.string.str_mute_response_success);
                        showMessage = muteMessage + " " + getString(R.string.str_until) + " "
                                + TimeUtility.formatTimeForMuteNotification(muteEndTime, new StringBuilder().append(TimeUtility.getTimeZoneOffset()).toString());
                    }
                    Utility.showHeaderToast(activityRef.get(), showMessage, Toast.LENGTH_SHORT);
                }
                return;

            } else if (requestType == 287) {
                int code = message.arg2;
                if (code == 3) {
                    Utility.showHeaderToast(activityRef.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
                }
                return;
            }
        }
        super.handleUI(message);
    }

    @Override
    public void hideComposeBtn() {
        // Hides the button through alpha only, so it keeps its place in the layout.
        findViewById(R.id.compose_btn).setAlpha(0f);
    }

    public void hideHeaderBarUploadAction() {
        // Hides the upload button if the header has one. headerBar must already exist.
        ImageView uploadBtn = headerBar.getActionBtnByTag(R.drawable.md_upload);
        if (uploadBtn != null) {
            uploadBtn.setVisibility(View.GONE);
        }
    }

    public boolean isParentOnPauseCalled() {
        return isPaused;
    }

    // Marks this screen and the current tab's activity as performed. It is called here before each
    // start or finish.
    public void markActivityAsPerformed() {
        isActivityPerformed = true;
        updateChildActivityPerformed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change closes whichever drawer is in use.
        if (menuDrawer != null) {
            menuDrawer.closeMenu();
        } else if (findViewById(R.id.drawer_layout) != null) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.END);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != this.mLocalActivityManager) {
            // The manager destroys the hosted activity before this one is destroyed.
            this.mLocalActivityManager.dispatchDestroy(true);
        }
        super.onDestroy();
    }

    // Back cleans the team data before leaving the screen.
    public void handleBackKey() {
        markActivityAsPerformed();
        Utility.cleanProjectData(project);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A screen opened from the menu drawer restores the drawer selection to the stored
            // landing_page_index, defaulting to Constants.DEFAULT_MODEL_POSITION.
            if (getIntent() != null && getIntent().hasExtra("from_menu_drawer"))
                MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Log.d("ProjectDetailsView", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("ProjectDetailsView", "onLowMemory : END");
    }

    @Override
    public void onMoreClick() {
        // Builds the compose options in extended form and opens the dialog. When the options hold
        // no "More" entry, chat is added for guests allowed to chat, or removed when the team has
        // chat off, and an award entry may go first.
        String composeStr[] = Utility.getAppsRelatedShareActions(activityRef.get(), canShowPrompts(), true, project);
        list = new ArrayList<>(Arrays.asList(composeStr));
        if (!list.contains(getString(R.string.str_more))) {

            if (Engage.isGuestUser && AppManager.isMangoChat && project != null && project.isChatEnabled && project.canGuestDoChat) {
                // The team health build inserts chat before the last option, so [A, B] becomes [A,
                // start_chat, B]; other builds append it.
                if (getResources().getBoolean(R.bool.isTeamHealthApp))
                    list.add(list.size() - 1, getString(R.string.start_chat));
                else
                    list.add(getString(R.string.start_chat));

            } else if (project != null) {
                if (!project.isChatEnabled)
                    list.remove(getString(R.string.start_chat));
            }


            // An award entry needs the team health build, the latest server, awards and team
            // awards turned on, and a member or public team that is not secret.
            if (getResources().getBoolean(R.bool.isTeamHealthApp) && Utility.isServerVersionLatest(activityRef.get()) && AppManager.isMangoAwards) {
                if (ConfigurationCache.allowTeamAwards) {
                    if (project != null) {
                        if ((project.isMyGroup || !project.isPrivate) && !project.isSecret) {
                            list.add(0, getString(R.string.str_give_an_award));
                        }
                    }
                }
            }
        }

        Utility.openComposeDialog(activityRef.get(), list).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home goes to a files, posts or learns tab when one is shown; otherwise it acts as
            // back. super still runs afterwards.
            case android.R.id.home:
                if (null != this.mLocalActivityManager && null != tabHost && null != this.tabHost.getCurrentTabTag()) {
                    Activity activity = this.mLocalActivityManager
                            .getActivity(this.tabHost.getCurrentTabTag());
                    if (activity != null) {
                        if (activity instanceof TeamFiles || activity instanceof PostView || activity instanceof LMSActivity) {
                            activity.onOptionsItemSelected(item);
                        } else
                            handleBackKey();
                    } else
                        handleBackKey();
                } else
                    handleBackKey();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to a compose tab as well as to the base class.
        if ((this.mLocalActivityManager != null) && (null != this.tabHost)) {
            Activity activity = this.mLocalActivityManager
                    .getActivity(this.tabHost.getCurrentTabTag());
            if (activity instanceof MAComposeScreen) {
                (((MAComposeScreen) activity))
                        .onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The action list is a static field of Cache, so it is rebuilt for this team on every
        // start.
        if (null != project) {
            Cache.getInstance().buildProjectActionList(activityRef.get(), project);
        }
        Log.d("ProjectDetailsView", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The hosted activity stops with this one.
        if (null != this.mLocalActivityManager) {
            this.mLocalActivityManager.dispatchStop();
        }
    }

    @Override
    public void setFilterListActions(String filter) {
        // This screen takes no list filter text.
        return;
    }

    // Creates the header bar on first use, sets the title and makes the toolbar visible.
    @SuppressWarnings("deprecation")
    public void setHeaderBarName(String headerTitle) {
        if (headerBar == null) {
            if (headerBar == null) {
                Toolbar toolbar = findViewById(R.id.header_bar);
                headerBar = new MAToolBar(activityRef.get(), toolbar);
            }
        }

        headerBar.setActivityName(headerTitle, activityRef.get(), true);
        headerBar.toolbar.setVisibility(View.VISIBLE);
    }

    // Rebuilds the header. It clears the buttons, sets the title, adds sort for a files landing
    // page, relabels the title after the landing module, adds the menu button with its drawer
    // listener, and hides upload.
    @SuppressWarnings("deprecation")
    protected void setHeaderBarUI(String headerTitle) {
        if (headerBar == null) {
            Toolbar toolbar = findViewById(R.id.header_bar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
        }


        headerBar.removeAllActionViews();
        headerBar.setActivityName(headerTitle, activityRef.get(), true);

        if (Cache.tempprojectActionsList.size() > 0) {
            if (project != null && project.isMyGroup) {
                // The sort button appears only for members whose landing module is files.
                if (project.landingPageIndex != -1 && (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_FILES || Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CALENDAR) && Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_FILES) {
                    headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, activityRef.get());
                }
            }
        }
        ((TextView) headerBar.getTitleView()).setSingleLine(true);
        ((TextView) headerBar.getTitleView()).setEllipsize(TextUtils.TruncateAt.END);

        // With a non-empty action list, the title passed in is replaced: by the landing module's
        // label when details are available, otherwise by an empty string. For example, a wall
        // landing page shows str_feeds_module_title, and pages show pageLable only to private
        // non-members.
        if (Cache.tempprojectActionsList.size() > 0) {
            String lableText = "";
            if (project != null) {
                if (project.landingPageIndex != -1 && project.isDetailsAvailable) {
                    int projectModule = Cache.tempprojectActionsList.get(project.landingPageIndex);
                    if (projectModule == Constants.PROJECT_ACTIONS_GET_POSTS)
                        lableText = ConfigurationCache.PostLable;
                    else if (projectModule == Constants.PROJECT_ACTIONS_GET_WIKIS)
                        lableText = ConfigurationCache.WikisLabel;
                    else if (projectModule == Constants.PROJECT_ACTIONS_CHAT)
                        lableText = getString(R.string.str_messenger);
                    else if (projectModule == Constants.PROJECT_ACTIONS_GET_PAGES) {
                        if (!project.isMyGroup && project.isPrivate) {
                            lableText = project.pageLable;
                        }
                    } else if (projectModule == Constants.PROJECT_ACTIONS_CALENDAR)
                        lableText = getString(R.string.str_calendar);
                    else if (projectModule == Constants.PROJECT_ACTIONS_WALL)
                        lableText = getString(R.string.str_feeds_module_title);
                    else if (projectModule == Constants.PROJECT_ACTIONS_MEDIA_GALLERY)
                        lableText = ConfigurationCache.mediaGalleryLabel;
                    else if (projectModule == Constants.PROJECT_ACTIONS_TRACKERS)
                        lableText = ConfigurationCache.TrackersLabel;
                    else if (projectModule == Constants.PROJECT_ACTIONS_LEARNS)
                        lableText = ConfigurationCache.LearnsLabel;
                    else if (projectModule == Constants.PROJECT_ACTIONS_GET_FILES)
                        lableText = ConfigurationCache.FilesLabel;
                    else {
                        // Any other module uses its string id as the label.
                        projectModule = Cache.tempprojectActionsList.get(project.landingPageIndex);
                        lableText = getString(projectModule);
                    }

                }
            }
            headerBar.setActivityName(lableText, activityRef.get(), true);
        }

        if (BaseActivity.isBottomNavigationOn)
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
        else
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());

        TextView tvOptions = headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo);

        // The drawer listener is set only with a MenuDrawer and a menu button, so opening the
        // drawer refreshes its list.
        if (tvOptions != null && menuDrawer != null) {
            tvOptions.setVisibility(View.VISIBLE);

            if (BaseActivity.isBottomNavigationOn)
                menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                    if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                        refreshDrawerOptions();
                    }
                });

            else
                menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
                    @Override
                    public void onDrawerStateChange(int previousState, int newState) {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshDrawerOptions();
                        }
                    }
                });
        }

        // Upload starts hidden. showHeaderBarUploadAction shows it again, as buildActionIntent
        // does once the team folder is known.
        ImageView btn = headerBar.getActionBtnByTag(R.drawable.md_upload);

        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
    }

    // Sets up the ideas tab header: the title and the menu button, with the drawer list refreshed
    // as the drawer opens.
    final void setupIdeasHeader() {

        if(headerBar!=null && !isHeaderLocked) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(getString(R.string.str_ideas), activityRef.get(), true);

            if (BaseActivity.isBottomNavigationOn) {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
                if (menuDrawer != null)
                    menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshDrawerOptions();
                        }
                    });
            } else {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
                if (menuDrawer != null)
                    menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

                        @Override
                        public void onDrawerStateChange(int previousState, int newState) {
                            if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                                refreshDrawerOptions();
                            }
                        }
                    });
            }
        }
    }

    final void setupMediaGalleryHeader() {
        if(headerBar!=null && !isHeaderLocked) {

            headerBar.removeAllActionViews();
            headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, activityRef.get(), true);
            // The filter and more buttons appear only for members while the media gallery feature
            // is on; the menu button always appears.
            if (AppManager.isMangoMediaGallery && project.isMyGroup) {
                headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());
                headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
            }


            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
            if (menuDrawer != null)
                menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

                    @Override
                    public void onDrawerStateChange(int previousState, int newState) {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshDrawerOptions();
                        }
                    }
                });
        }
    }

    // Computes the compose options for the landing context, and hides the compose button when
    // there are none. While an audio player exists, the button sits 90 dp from the bottom.
    private void updateUniversalComposeOptions() {
        String composeStr[] = Utility.getAppsRelatedShareActions(activityRef.get(), canShowPrompts(), false, project);
        list = new ArrayList<>(Arrays.asList(composeStr));
        if (list.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            if (AudioExoService.Companion.getPlayer() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.compose_btn).getLayoutParams();
                layoutParams.bottomMargin = UiUtility.dpToPx(activityRef.get(), 90);
            }
        }
    }

    // Sets isActivityPerformed on the current tab's activity. It also sets isKeyPressed for every
    // supported type except compose and the React screen. The media gallery is checked in a
    // separate if.
    public void updateChildActivityPerformed() {
        if ((mLocalActivityManager != null) && (null != tabHost) && (null != tabHost.getCurrentTabTag())) {
            Activity activityToBeLaunched = this.mLocalActivityManager
                    .getActivity(this.tabHost.getCurrentTabTag());
            if (activityToBeLaunched != null) {
                if (activityToBeLaunched instanceof ProjectWallScreen) {
                    ProjectWallScreen childActivity = (ProjectWallScreen) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof ProjectMembersScreen) {
                    ProjectMembersScreen childActivity = (ProjectMembersScreen) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof ProjectSummaryScreen) {
                    ProjectSummaryScreen childActivity = (ProjectSummaryScreen) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof TaskListNewScreen) {
                    TaskListNewScreen childActivity = (TaskListNewScreen) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof TeamFiles) {
                    TeamFiles childActivity = (TeamFiles) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof PostView) {
                    PostView childActivity = (PostView) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof CompanyInfoActivity) {
                    CompanyInfoActivity childActivity = (CompanyInfoActivity) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof IdeaListView) {
                    IdeaListView childActivity = (IdeaListView) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed = true;
                } else if (activityToBeLaunched instanceof MAComposeScreen) {
                    MAComposeScreen childActivity = (MAComposeScreen) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                } else if (activityToBeLaunched instanceof RoosterReactActivity) {
                    RoosterReactActivity childActivity = (RoosterReactActivity) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                }
                if (activityToBeLaunched instanceof MediaGalleryListActivity) {
                    MediaGalleryListActivity childActivity = (MediaGalleryListActivity) activityToBeLaunched;
                    childActivity.isActivityPerformed = true;
                    childActivity.isKeyPressed=true;
                }
            }
        }
    }

    // Recreates the weak self reference when it is missing or cleared, before it is used as a
    // context.
    private void checkActivityInstance() {
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference<>(this);
        }
    }

    // Private non-members get ProjectDummyActivity with an empty tag. Others open the gallery,
    // with filters translated as in buildActionIntent.
    private void openMediaGallery() {
        Intent intent;
        checkActivityInstance();
        if (null != project) {
            if ((!project.isMyGroup) && (project.isPrivate)) {
                intent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);
            } else {
                intent = new Intent(activityRef.get(), MediaGalleryListActivity.class);
                intent.putExtra("projectId", project.id);
                intent.putExtra("projectName", project.name);
                if (mediaGalleryFilters != null && !mediaGalleryFilters.isEmpty()) {
                    ArrayList<String> list = new ArrayList<>();
                    if (mediaGalleryFilters.contains("4"))
                        list.add("0");
                    if (mediaGalleryFilters.contains("6"))
                        list.add("1");
                    if (mediaGalleryFilters.contains("5"))
                        list.add("2");
                    if (mediaGalleryFilters.contains("2,8"))
                        list.add("3");
                    Cache.teamMediaFilter = TextUtils.join(",", list);
                }
            }

            markActivityAsPerformed();
            startActivity(intent);
        }
    }

    // Maps a label's string id to an icon string id by comparing localized text, and also
    // recognises configured labels; calendar, media, trackers and learns match by prefix. Anything
    // unmatched gets the inbox icon. For example, str_files gives far_fa_file and settings_str
    // gives far_fa_cog.
    private int getActionIconRes(int actionString) {
        String own_string = getString(actionString);
        int charCode = R.string.far_fa_inbox;
        String temp_string;

        temp_string = getString(R.string.members_txt);
        if (own_string.equalsIgnoreCase(temp_string)) {
            charCode = R.string.far_fa_user;
        } else {
            temp_string = getString(R.string.tab_wall_str);
            if (own_string.equalsIgnoreCase(temp_string)) {
                charCode = R.string.far_fa_inbox;
            } else {
                temp_string = getString(R.string.str_files);
                if (own_string.equalsIgnoreCase(temp_string)) {
                    charCode = R.string.far_fa_file;
                } else {
                    temp_string = getString(R.string.str_tasks);
                    if (own_string.equalsIgnoreCase(temp_string)) {
                        charCode = R.string.far_fa_tasks;
                    } else {
                        temp_string = TaskCache.taskNamePlural;
                        if (own_string.equalsIgnoreCase(temp_string)) {
                            charCode = R.string.far_fa_tasks;
                        } else {
                            temp_string = getString(R.string.str_posts);
                            if (own_string.equalsIgnoreCase(temp_string)) {
                                charCode = R.string.far_fa_quote_left;
                            } else {
                                temp_string = getString(R.string.str_wikis);
                                if (own_string.equalsIgnoreCase(temp_string) || own_string.startsWith(ConfigurationCache.WikisLabel)) {
                                    charCode = R.string.far_fa_file_word;
                                } else {
                                    temp_string = getString(R.string.settings_str);

                                    if (own_string.equalsIgnoreCase(temp_string)) {
                                        charCode = R.string.far_fa_cog;
                                    }else {
                                        temp_string = getString(R.string.str_pages);
                                        if (own_string.equalsIgnoreCase(temp_string)|| own_string.equalsIgnoreCase(project.pageLable)) {
                                            charCode = R.string.far_fa_file;
                                        } else {
                                            if (own_string.equalsIgnoreCase(ConfigurationCache.IdeaLabel) || own_string.equalsIgnoreCase(getString(R.string.str_ideas))) {
                                                charCode = R.string.far_fa_lightbulb;
                                            } else {

                                                temp_string = getString(R.string.str_messenger);
                                                if (own_string.equalsIgnoreCase(temp_string)) {
                                                    charCode = R.string.far_fa_comment;
                                                } else {

                                                    temp_string = getString(R.string.str_calendar);

                                                    if (own_string.startsWith(temp_string)) {
                                                        charCode = R.string.far_fa_calendar;
                                                    } else {
                                                        temp_string = getString(R.string.str_media_galleries);
                                                        if (own_string.startsWith(ConfigurationCache.mediaGalleryLabel) || own_string.startsWith(getString(R.string.str_media_gallery)) || own_string.startsWith(temp_string)) {
                                                            charCode = R.string.far_fa_video;
                                                        } else {

                                                            temp_string = ConfigurationCache.TrackersLabel;
                                                            if (own_string.startsWith(temp_string) || own_string.startsWith(getString(R.string.str_trackers_module_title))) {
                                                                charCode = R.string.far_fa_table;
                                                            } else {

                                                                temp_string = ConfigurationCache.LearnsLabel;
                                                                if (own_string.startsWith(temp_string) || own_string.startsWith(getString(R.string.str_learns_module_title))) {

                                                                    charCode = R.string.far_fa_book_reader;
                                                                } else {
                                                                    charCode = R.string.far_fa_inbox;
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return charCode;
    }

    // Type 1 opens posts on PostView. Type 2 opens wikis on PostView or PostViewOld. Any other
    // type starts PostView with only the team id.
    private void openPostsOrWikis(int type) {
        Intent intent = new Intent(activityRef.get(), PostView.class);
        switch (type) {
            case 1:
                intent.putExtra("action", getString(R.string.str_posts));
                intent.putExtra("type", 0);
                break;
            case 2:
                intent = new Intent(activityRef.get(), Utility.isCurrentSever(activityRef.get()) ? PostView.class : PostViewOld.class);
                intent.putExtra("action", ConfigurationCache.WikisLabel);
                intent.putExtra("type", 1);
                break;
            default:
                break;
        }
        intent.putExtra("id", this.project.id);
        markActivityAsPerformed();
        startActivity(intent);
    }

    // Private non-members get ProjectDummyActivity; everyone else gets the trackers list for this
    // team.
    private void openTrackers() {
        Intent intent;
        checkActivityInstance();
        if (null != project) {
            if ((!project.isMyGroup) && (project.isPrivate)) {
                intent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);

            } else {
                intent = new Intent(activityRef.get(), TrackersListView.class);
                intent.putExtra("projectId", project.id);
                intent.putExtra("projectName", project.name);
            }
            markActivityAsPerformed();
            startActivity(intent);

        }
    }

    // Unlike the other header methods, it ignores isHeaderLocked and keeps the existing buttons,
    // setting only the title and the drawer listener.
    private void setupTasksHeader() {
        if(headerBar!=null){
            headerBar.setActivityName(TaskCache.taskNamePlural, activityRef.get(), true);

            if (menuDrawer != null)
                menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

                    @Override
                    public void onDrawerStateChange(int previousState, int newState) {

                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshDrawerOptions();
                        }

                    }
                });
        }
    }

    // The sort button appears only for members while the trackers feature is on.
    final void setupTrackersHeader() {

        if(headerBar!=null && !isHeaderLocked){
            headerBar.removeAllActionViews();
            headerBar.setActivityName(ConfigurationCache.TrackersLabel, activityRef.get(), true);
            if (AppManager.isMangoTrackers && project.isMyGroup)
                headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, activityRef.get());

            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());

            if (menuDrawer != null)
                menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

                    @Override
                    public void onDrawerStateChange(int previousState, int newState) {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshDrawerOptions();
                        }
                    }
                });
        }
    }

    // Before server 13.1, the join layout is filled inline and the tabs are hidden. Later servers
    // reset the header and show the join fragment.
    @SuppressLint("StringFormatMatches")
    private void showJoinView() {
        if (!Utility.isServerVersion13_1(activityRef.get())) {
            setHeaderBarName("");
            LinearLayout profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
            findViewById(R.id.join_layout).setVisibility(View.VISIBLE);
            findViewById(android.R.id.tabhost).setVisibility(View.GONE);
            TextView tv = (TextView) profileLayout.findViewById(R.id.join_txt);
            // A link placeholder named "tempProject" takes Cache.tempProjectName once, and that
            // name is then cleared.
            if (this.project.name != null && this.project.name.equalsIgnoreCase("tempProject")) {
                this.project.name = Cache.tempProjectName;
                Cache.tempProjectName = "";
            }
            // Departments never get the join button here.
            if (this.project.teamType == 3)
                profileLayout.findViewById(R.id.join_btn).setVisibility(View.GONE);

            String description = this.project.description;

            description = (description != null && !description.isEmpty()) ? this.project.description : getJoinMessage();
            if ((!this.project.convSpecialType) && this.project.otherUsersCanJoin) {
                profileLayout.findViewById(R.id.join_btn)
                        .setOnClickListener(activityRef.get());
            } else {
                profileLayout.findViewById(R.id.join_btn).setVisibility(
                        View.GONE);
            }
            tv.setText(description);
            SimpleDraweeView iv = profileLayout.findViewById(R.id.profile_img);
            TextView nameView = profileLayout.findViewById(R.id.project_name);
            nameView.setText(this.project.name);
            GenericDraweeHierarchy hierarchy;
            iv.setVisibility(View.VISIBLE);
            hierarchy = iv.getHierarchy();
            if (Utility.getPhotoShape(activityRef.get()) == 2) {
                RoundingParams roundingParams = hierarchy.getRoundingParams();
                if (null != roundingParams) {
                    roundingParams.setRoundAsCircle(true);
                    hierarchy.setRoundingParams(roundingParams);
                }
            }
            if (this.project.bgColor == 0)
                this.project.bgColor = UiUtility.getNextColor();


            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromConvName(activityRef.get(),
                    this.project), ScalingUtils.ScaleType.CENTER_CROP);
            Uri imageUri;
            if ((this.project.hasDefaultPhoto == false)
                    && (this.project.profileImageUrl != null))
                imageUri = Uri
                        .parse(this.project.profileImageUrl.replaceAll(" ",
                                "%20"));
            else
                imageUri = Uri.EMPTY;

            iv.setImageURI(imageUri);
        } else {
            setHeaderBarUI("");
            showJoinFragment();
        }
    }

    // Makes sure a team object exists, then sends the details request, whose reply cacheModified
    // handles. It returns true only when it closed the screen instead.
    final boolean requestProjectDetails() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();


        // A link to an uncached team uses a placeholder built from the id and the "projectName"
        // extra, or "tempProject", and shows the loader.
        if (this.fromLink && this.project==null) //Shared Link
        {
            findViewById(R.id.join_layout).setVisibility(View.GONE);
            findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            String teamname = "tempProject";
            if (bundle != null && bundle.containsKey("projectName")) {
                teamname = new StringBuilder("")
                        .append(bundle.getString("projectName")).toString();
            }
            this.project = new Project(projectId, teamname);

        } else {
            if (this.project == null) {
                // Otherwise a missing team is looked up in the search results.
                if (null != Cache.searchTeams && !Cache.searchTeams.isEmpty()) {

                    MATeamsCache.getInstance();
                    this.project = MATeamsCache.getProject(Cache.searchTeams,
                            projectId);

                }
            }

            if (null == this.project) {
                markActivityAsPerformed();
                finish();
                return true;
            }

            if ((null != this.project) && (null != this.project.convSubType) && (this.project.convSubType.equalsIgnoreCase("C"))) {
                markActivityAsPerformed();
                finish();
                return true;
            }

            // Fills the drawer header, shows the loader and clears Project.masterTeamFeedsList
            // before the request.
            setupProfileHeader();
            findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            Project.masterTeamFeedsList.clear();
        }

        RequestUtility.sendTeamDetailsRequest(activityRef.get(), this.project, activityRef.get(), this.fromLink);
        return false;
    }

    @Override
    public void handleListFilterActions(String filter) {
        return;
    }

    @Override
    public void handleListFilterActions(int filter) {
        // Only a task tab handles number filters, and its header is set up again before
        // forwarding.
        if ((this.mLocalActivityManager != null) &&
                (null != this.tabHost) && (null != this.tabHost.getCurrentTabTag())) {
            Activity activityToBeLaunched = this.mLocalActivityManager
                    .getActivity(this.tabHost.getCurrentTabTag());
            if (activityToBeLaunched instanceof TaskListNewScreen) {
                setupTasksHeader();
                ((TaskListNewScreen) activityToBeLaunched)
                        .handleListFilterActions(filter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // Drawer entries carry their label as tag. A module entry closes the MenuDrawer when it is
        // already the landing module; otherwise it opens the module as its own screen. Either way
        // it then toggles the DrawerLayout if the layout has one.
        if (view.getTag() != null) {
            String action = view.getTag().toString();
            boolean isDummyActivity = false;
            // Private non-members go to ProjectDummyActivity, with the label and position, for any
            // entry except settings, wikis, files and pages.
            if (!action.equals(getString(Constants.PROJECT_ACTIONS_SETTINGS)) && !action.equals(getString(Constants.PROJECT_ACTIONS_GET_WIKIS)) && !action.equals(getString(Constants.PROJECT_ACTIONS_GET_FILES)) && !action.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES)) &&  !this.project.isMyGroup && this.project.isPrivate) {
                isDummyActivity = true;
            }

            if (isDummyActivity) {
                toggleDrawerLayoutNew();
                Intent intent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", action);
                intent.putExtra("selTagIndex", position);
                markActivityAsPerformed();
                startActivity(intent);
                return;
            }

            if (action.equals(getString(Constants.PROJECT_ACTIONS_GET_TASKS)) || action.equals(TaskCache.taskNamePlural)) {
                // When the landing module matches but there is no MenuDrawer, the code falls
                // through and only toggles the DrawerLayout.
                if (landingPageName.equals(getString(Constants.PROJECT_ACTIONS_GET_TASKS)) || landingPageName.equals(TaskCache.taskNamePlural)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else {
                    TaskCache.initProjectTaskMap();
                    openTaskListScreen(false);
                }
                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_GET_FILES)) || action.equals(ConfigurationCache.FilesLabel)) {
                if (landingPageName.equals(action)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else {
                    // Files need the same storage check as uploads.
                    if (!Utility.canShowImage(activityRef.get())) {
                        UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                        return;
                    }
                    openGalleryPicker();
                }
                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_GET_WIKIS)) || action.equals(ConfigurationCache.WikisLabel)) {
                if (landingPageName.equals(action)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openPostsOrWikis(2);

                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_GET_POSTS)) || action.equals(ConfigurationCache.PostLable)) {
                if (landingPageName.equals(action)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openPostsOrWikis(1);

                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_WALL)) || action.equals(getString(R.string.tab_feeds_str)) || action.equals(ConfigurationCache.InboxLabel)) {
                if (landingPageName.equals(getString(Constants.PROJECT_ACTIONS_WALL)) || landingPageName.equals(getString(R.string.tab_feeds_str))) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openWall();

                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_MEMBERS))) {
                if (landingPageName.equals(getString(Constants.PROJECT_ACTIONS_MEMBERS))) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openMembers();

                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_GET_IDEAS))) {
                if (landingPageName.equals(getString(Constants.PROJECT_ACTIONS_GET_IDEAS))) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openIdeas();

                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_SETTINGS))) {
                if (landingPageName.equals(getString(Constants.PROJECT_ACTIONS_SETTINGS))) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else {
                    Intent intent = new Intent(activityRef.get(), MAGroupSettingsScreen.class);
                    intent.putExtra("projectId", this.project.id);
                    markActivityAsPerformed();
                    startActivityForResult(intent, 54);
                }
                toggleDrawerLayoutNew();
            } else if (action.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES)) || action.equals(this.project.pageLable)) {
                if (landingPageName.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES)) || landingPageName.equals(this.project.pageLable)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openPages();

                toggleDrawerLayoutNew();
            } else if (action.equals(getString(R.string.share_an_update))) {
                String filterString = action;
                isPasscodeExpired(filterString);
            } else if ((action.equals(getString(R.string.str_send_im)))) {
                // Send IM lets members chat, or closes the screen when it was opened from a chat.
                // Non-members open the task list with isChat.
                if (project.isMyGroup) {
                    if (fromChat) {
                        markActivityAsPerformed();
                        finish();
                    } else {
                        openChat();
                    }
                    return;
                }
                openTaskListScreen(true);
                toggleDrawerLayoutNew();
            } else if (action.equals(getString(R.string.str_join))) {
                // Join closes the drawer, blocks guests, then sends the same type 126 request as
                // the join button.
                if (menuDrawer != null)
                    menuDrawer.closeMenu();
                else
                    toggleDrawerLayoutNew();
                if (Engage.isGuestUser) {
                    MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
                    return;
                }
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "3");
                RequestUtility.sendTeamJoinRequest(activityRef.get(), this.project, 126);
                toggleDrawerLayoutNew();
            } else if ((action.equals(getString(Constants.PROJECT_ACTIONS_CHAT)))) {
                if (project.isMyGroup) {
                    if (landingPageName.equals(getString(Constants.PROJECT_ACTIONS_CHAT))) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                            return;
                        }
                    } else
                        openChat();
                    toggleDrawerLayoutNew();
                } else {
                    openTaskListScreen(true);
                    toggleDrawerLayoutNew();
                }
            } else if ((action.equals(getString(Constants.PROJECT_ACTIONS_CALENDAR))) || action.equals(getString(R.string.str_calendar))) {
                // Calendar matches the landing name by prefix, so a landing label that starts with
                // the entry's text counts as the same module.
                if (landingPageName.startsWith(action)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openCalendar();
                toggleDrawerLayoutNew();
            } else if ((action.equals(getString(Constants.PROJECT_ACTIONS_MEDIA_GALLERY))) || action.equals(getString(R.string.str_media_gallery)) || action.equals(ConfigurationCache.mediaGalleryLabel)) {
                if (landingPageName.equals(action)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openMediaGallery();

                toggleDrawerLayoutNew();
            } else if ((action.equals(getString(Constants.PROJECT_ACTIONS_TRACKERS))) || action.equals(getString(R.string.str_trackers_module_title)) || action.equals(ConfigurationCache.TrackersLabel)) {
                if (landingPageName.equals(action)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else
                    openTrackers();

                toggleDrawerLayoutNew();
            } else if ((action.equals(getString(Constants.PROJECT_ACTIONS_LEARNS))) || action.equals(getString(R.string.str_learns_module_title)) || action.equals(ConfigurationCache.LearnsLabel)) {
                if (landingPageName.equals(action)) {
                    if(menuDrawer != null) {
                        menuDrawer.closeMenu();
                        return;
                    }
                } else {
                    openLearns();
                }

                toggleDrawerLayoutNew();
            }
        }
    }

    // Opens the calendar screen with calendar_mode 2. Private non-members get ProjectDummyActivity
    // instead.
    private void openCalendar() {
        Intent intent;
        checkActivityInstance();
        if (null != project) {
            if ((!project.isMyGroup) && (project.isPrivate)) {
                intent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);
            } else {
                intent = new Intent(activityRef.get(), RoosterReactActivity.class);
                intent.putExtra("conv_id", project.id);
                intent.putExtra("screenType", "calendarproject");
                intent.putExtra("conv_name", project.name);
                intent.putExtra("calendar_mode", 2);
            }
            markActivityAsPerformed();
            startActivity(intent);
        }
    }

    // Private non-members get ProjectDummyActivity; everyone else gets the learning screen for
    // this team.
    private void openLearns() {
        Intent intent;
        checkActivityInstance();
        if (null != project) {
            if ((!project.isMyGroup) && (project.isPrivate)) {
                intent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);
            } else {
                intent = new Intent(activityRef.get(), LMSActivity.class);
                intent.putExtra("projectId", project.id);
                intent.putExtra("projectName", project.name);
            }
            markActivityAsPerformed();
            startActivity(intent);
        }
    }

    // Acts only when the layout has a DrawerLayout. Opening rebuilds the action list and the
    // drawer entries; closing does not.
    protected void toggleDrawerLayoutNew() {
        if (findViewById(R.id.drawer_layout) != null) {
            if (((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END))
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.END);
            else {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);
                if (project != null)
                    Cache.getInstance().buildProjectActionList(activityRef.get(), project);
                refreshDrawerOptions();
            }
        }
    }

    // Returns a context key for the landing module, passed to Utility.getAppsRelatedShareActions.
    // Without a team, a landing index, details or actions, the key is "Messages"; for example, a
    // posts landing page gives "Posts".
    @NonNull
    private String canShowPrompts() {
        String context = "Messages";
        if ((null != project) && (project.landingPageIndex != -1) && (project.isDetailsAvailable) && !Cache.tempprojectActionsList.isEmpty()) {

            if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_POSTS) {
                context = "Posts";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_WIKIS) {
                context = "Wikis";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CHAT) {
                context = "MangoTalk";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_PAGES) {
                context = "Company";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CALENDAR) {
                context = "Calendar";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_WALL) {
                // the wall keeps the default context
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_MEMBERS) {
                context = "Colleagues";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_FILES) {
                context = "MangoDocs";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_TASKS) {
                context = "MangoTasks";
            } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_IDEAS) {
                context = "Ideas";
            }else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                context = "Media Gallery";
            }else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_TRACKERS) {
                context = "Trackers";
            }else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_LEARNS) {
                context = "Learns";
            }

        }
        return context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The compose button dims to half opacity on press and returns to full on release or
        // cancel. Release also rebuilds the options and opens the compose dialog if the activity
        // is alive. Other views go to the base class, and returning true consumes every event.
        if (v.getId() == R.id.compose_btn) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f));
                    break;
                case MotionEvent.ACTION_UP:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f));
                    if (v.getId() == R.id.compose_btn) {
                        updateUniversalComposeOptions();
                        if (UiUtility.isActivityAlive(activityRef.get())) {
                            Utility.openComposeDialog(activityRef.get(), list).show();
                        }
                    }
                    break;
            }
        } else
            super.onTouch(v, event);
        return true;
    }

    @Override
    public void showComposeBtn() {
        // Restores the compose button's full opacity.
        findViewById(R.id.compose_btn).setAlpha(1f);
    }

    public void showHeaderBarUploadAction() {
        // Shows the upload button if the header has one. headerBar must already exist.
        ImageView uploadBtn = headerBar.getActionBtnByTag(R.drawable.md_upload);
        if (uploadBtn != null) {
            uploadBtn.setVisibility(View.VISIBLE);
        }
    }

    // Stores the folder that the upload button targets.
    public void updateCurrentDocId(String mContextId) {
        currentDocId = mContextId;
    }

    // With bottom navigation, the base layout is used and its nav_view holds the options list.
    // Otherwise a right-side MenuDrawer wraps the content and inflates team_modules_right_drawer.
    // Either way, the list's item clicks go to onItemClick.
    @Override
    protected void setMenuDrawer(int menuId) {
        if (BaseActivity.isBottomNavigationOn) {
            super.setMenuDrawer(menuId);
            optionsList = (ListView) findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
            optionsList.setOnItemClickListener(activityRef.get());
            refreshDrawerOptions();
        } else {
            menuDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
            menuDrawer.setContentView(menuId);
            View layout = getLayoutInflater().inflate(R.layout.team_modules_right_drawer, null);
            menuDrawer.setMenuView(layout);
            optionsList = (ListView) menuDrawer.findViewById(R.id.options_list_id);
            optionsList.setOnItemClickListener(activityRef.get());
        }
    }

}
