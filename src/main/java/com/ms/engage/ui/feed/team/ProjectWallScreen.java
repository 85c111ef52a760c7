/*
 * Shows a project's feed wall as a row of tabs, each backed by its own feed fragment. onCreate
 * reads the project id from the launch extras and looks the project up in MATeamsCache, falling
 * back to MATeamsCache.tempProject when opened from a link. It then builds the tab list from a
 * saved order, filtered by ConfigurationCache flags and the server version, and feeds it to
 * FeedTabsAdapter on a non-swipeable pager. Push data and UIStale codes become handler messages,
 * and handleUI and cacheModified pass what the base class leaves to the fragment of the visible
 * tab. When hosted inside a ProjectDetailsView, it borrows that parent's header bar and hides its
 * own toolbar.
 */
package com.ms.engage.ui.feed.team;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectBaseActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.TeamActivitiesFragment;
import com.ms.engage.ui.feed.BaseFeedsListFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Acts as the push listener, the dialog cancel listener, the click and touch handler, and the
 * header-item callback for the wall, so events from all of these arrive in this one activity.
 */
public class ProjectWallScreen extends ProjectBaseActivity implements IPushNotifier, DialogInterface.OnCancelListener, View.OnClickListener, OnHeaderItemClickListener, OnComposeActionTouch {

    /**
     * Set from the "projectId" extra in onCreate and reset to an empty string in onDestroy.
     */
    public String projectId = "";
    /**
     * Stays null if the id is not in MATeamsCache and the screen was not opened with FROM_LINK;
     * setJointFragment dereferences it without a check.
     */
    public Project project;

    /**
     * Pixel height of the system "status_bar_height" dimen, or 0 when the platform has no such
     * resource.
     */
    public int statusBarHeight;
    /**
     * When false, the home button is not handled here and falls through to the base class.
     */
    private boolean showHeader = true;
    private boolean fromLink = false;

    /**
     * Set by makeActivityPerfromed and cleared at the start of onResume; while set, onPause does
     * not recompute isActivityPerformed from the parent.
     */
    public boolean isKeyPressed = false;

    private static final String TAG = ProjectWallScreen.class.getSimpleName();

    private ProjectWallScreen.FeedTabsAdapter pagerAdapter;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Read and written only by handleListFilterActions and restoreRecentModels; the pager's tab
     * changes do not update it.
     */
    String currentFeedType = "PRIMARY_NEWS_FEED";
    public MAToolBar headerBar;
    /**
     * Created in onCreate, so onResume and onStop check it for null before use.
     */
    private WeakReference<ProjectWallScreen> weakActivity;
    /**
     * Computed once in onCreate; it gates the MY_FEEDS, ACTIVITIES and UNREAD tabs and switches
     * three tab titles to the names configured on the server.
     */
    boolean isServerVersion13_2 = false;

    /*Expand the app bar of the given screen*/
    static void expandAppBar(ProjectWallScreen screen) {
        ((AppBarLayout) screen.findViewById(R.id.appBar)).setExpanded(true, true);
    }

    @Override
    protected void onDestroy() {
        // The five static "refresh request sent" flags for project feeds live in Cache, so they
        // are reset here rather than left set after this screen is gone.
        super.onDestroy();
        projectId = "";
        Cache.isProjectMentionRefreshFeedsRequestsent = false;
        Cache.isProjectSecondRefreshFeedsRequestsent = false;
        Cache.isProjectPrimaryiRefreshFeedsRequestsent = false;
        Cache.isProjectUnreadRefreshFeedsRequestsent = false;
        Cache.isProjectMyFeedsRefreshFeedsRequestsent = false;
    }

    @Override
    public void gotPush(HashMap data) {
        // Two kinds of push are handled: a status payload with a "code" key, and a feed payload
        // with a "pushType" key; when both keys are present, only "code" is looked at.
        if (data != null && data.size() > 0) {
            Message msg;
            if (data.containsKey("code")) {
                String code = (String) data.get("code");
                // Only these four codes produce a message: what -1 with the "text" value as its
                // object. Because handleUI does not match -1, it goes to the base class. Any other
                // code is dropped.
                if (code.equals("MSSUB_001") || code.equals("MSSUB_002")
                        || code.equals("ERR_001") || code.equals("ERR_002")) {
                    String text = (String) data.get("text");
                    msg = mHandler.obtainMessage(-1, 1, 1, text);// arg1,
                    // arg2
                    mHandler.sendMessage(msg);
                }

            } else if (data.size() > 0 && data.containsKey("pushType")) {
                int type = (int) data.get("pushType");

                // Feed pushes of types 1–5 and 8 become message what 2, with arg1 -129, arg2 the
                // push type and the feed id as the object. For example, type 3 with no feedId
                // posts (2, -129, 3, null), which handleUI passes to the current tab. Other types
                // are ignored.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 8: {
                        String feedId = null;

                        if (data.get("feedId") != null) {
                            StringBuilder stringbuilder = CommonHelpers.newBuilderFromString("");
                            feedId = CommonHelpers.appendMapValue(data, "feedId", stringbuilder);
                        }
                        msg = mHandler.obtainMessage(2, -129, type, feedId);
                        mHandler.sendMessage(msg);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a parent activity the screen runs on its own and gets the navigation-drawer
        // layout. When hosted inside another activity, it uses the plain layout.
        if (getParent() == null) {
            setProjectMenuDrawer(R.layout.project_wall_layout_navigation, true);
        } else {
            setContentView(R.layout.project_wall_layout);
        }
        weakActivity = new WeakReference<>(this);

        Bundle bundle = getIntent().getExtras();

        // Without extras, the screen marks itself performed and calls finish, but the rest of
        // onCreate still runs, because finish does not return early.
        if (bundle != null) {
            projectId = bundle.getString("projectId");

            if (bundle.containsKey("FROM_LINK")) {
                fromLink = bundle.getBoolean("FROM_LINK");
            }
            project = MATeamsCache.getProject(projectId);
            if (project == null && fromLink) {
                project = MATeamsCache.tempProject;
            }

            if (bundle.containsKey("showHeader")) {
                showHeader = bundle.getBoolean("showHeader");

            }
        } else {
            isActivityPerformed = true;
            finish();
        }
        // A result of 0 from getIdentifier means the dimen does not exist.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        } else {
            statusBarHeight = 0;
        }
        isServerVersion13_2 = Utility.isServerVersion13_2(weakActivity.get());
        readIntent();

        Toolbar toolbar = findViewById(R.id.headerBar);
        // A hosted screen reuses the parent's MAToolBar so only one header is drawn. A standalone
        // screen wraps its own toolbar.
        if (getParent() != null) {
            headerBar = ((ProjectDetailsView) getParent()).headerBar;
            toolbar.setVisibility(View.GONE);
        } else {
            headerBar = new MAToolBar(weakActivity.get(), toolbar);
        }

        // The saved order is a comma-separated list of feed keys. When nothing is stored, the
        // default gives four candidate tabs.
        String feedTabOrder = getSharedPreferences(Constants.PULSE_PREF, Activity.MODE_PRIVATE).
                getString("feed_tab_order", "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");

        boolean isServerVersion13_1 = Utility.isServerVersion13_1(weakActivity.get());
        List<String> feedTabOrderList = Arrays.asList(feedTabOrder.split(","));
        ArrayList<String> feedTabs = new ArrayList<>();
        // Each key is kept only if its ConfigurationCache flag is on. PINNED_FEEDS also needs a
        // 13.1 server, and MY_FEEDS, ACTIVITIES and UNREAD need 13.2; unknown keys are dropped and
        // the stored order is kept. For example, "MENTIONS,UNREAD,PRIMARY_NEWS_FEED" on a pre-13.2
        // server with all flags on yields [MENTIONS, PRIMARY_NEWS_FEED].
        for (String filter : feedTabOrderList) {
            boolean addToList;
            /*Find if filter is enabled*/
            if (filter.equalsIgnoreCase("PRIMARY_NEWS_FEED")) {
                addToList = ConfigurationCache.primaryOnlyFilterEnabled;
            } else if (filter.equalsIgnoreCase("SECONDARY_NEWS_FEED")) {
                addToList = ConfigurationCache.secondaryOnlyFilterEnabled;
            } else if (filter.equalsIgnoreCase("MENTIONS")) {
                addToList = ConfigurationCache.mentionsOnlyFilterEnabled;
            } else if (isServerVersion13_1 && filter.equalsIgnoreCase("PINNED_FEEDS")) {
                addToList = ConfigurationCache.pinnedOnlyFilterEnabled;
            } else if (isServerVersion13_2 && filter.equalsIgnoreCase("MY_FEEDS")) {
                addToList = ConfigurationCache.myFeedsFilterEnabled;
            } else if (isServerVersion13_2 && filter.equalsIgnoreCase("ACTIVITIES")) {
                addToList = ConfigurationCache.activitiesOnlyFilterEnabled;
            } else if (isServerVersion13_2 && filter.equalsIgnoreCase("UNREAD")) {
                addToList = ConfigurationCache.unreadOnlyFilterEnabled;
            } else {
                addToList = false;
            }
            /*Add filter to list*/
            if (addToList) {
                feedTabs.add(filter);
            }
        }

        /*Initialize Tablayout*/
        tabLayout = findViewById(R.id.tabs);
        MAThemeUtil.INSTANCE.setTabLayoutColor(weakActivity.get(), tabLayout);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new FeedTabsAdapter(getSupportFragmentManager(), feedTabs);
        viewPager.setAdapter(pagerAdapter);

        /*Attach Tablayout to viewpage*/
        tabLayout.setupWithViewPager(viewPager);

        int tablimit = feedTabs.size();
        // The limit equals the tab count, so every tab's fragment stays alive when off screen and
        // getCurrentFragment can find it by tag.
        viewPager.setOffscreenPageLimit(tablimit);

        // Two tabs share the width, a single tab hides the tab strip, and zero or three or more
        // tabs scroll.
        if (tablimit == 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else if (tablimit == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        viewPager.addOnPageChangeListener(new ProjectWallPageChangeListener(this));
        // Sets up the header bar once the toolbar wrapper exists; the method dereferences
        // headerBar, so it must run after that assignment.
        storeRecentModels();
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so a later onPause again decides isActivityPerformed from
        // the parent.
        isKeyPressed = false;
        super.onResume();
        /*Register PushNotifier*/
        PushService pushService = PushService.getPushService();
        if (pushService != null && weakActivity != null && weakActivity.get() != null) {
            pushService.registerPushNotifier(weakActivity.get());
        }
        AppBarLayout appBar = findViewById(R.id.appBar);
        // Always reopens the collapsing app bar when the screen comes back.
        appBar.setExpanded(true, true);
    }

    /*Replace the feed container with the fragment of the current feed type*/
    private void restoreRecentModels() {
        Fragment fragment = null;
        String TAG = null;
        // Only the PINNED_FEEDS branch checks the server version. Every matched branch refreshes
        // the header before the swap, and an unmatched type leaves the container unchanged.
        if (currentFeedType.equals("PRIMARY_NEWS_FEED")) {
            fragment = new ProjectWallPrimaryFragment();
            TAG = "PRIMARY_NEWS_FEED";
            storeRecentModels();
        } else if (currentFeedType.equals("SECONDARY_NEWS_FEED")) {
            fragment = new ProjectWallSecondaryFragment();
            TAG = "SECONDARY_NEWS_FEED";
            storeRecentModels();
        } else if (currentFeedType.equals("MENTIONS")) {
            fragment = new ProjectWallMentionsFragment();
            TAG = "MENTIONS";
            storeRecentModels();
        } else if (Utility.isServerVersion13_1(weakActivity.get()) && currentFeedType.equals("PINNED_FEEDS")) {
            fragment = new ProjectWallPinnedFragment();
            TAG = "PINNED_FEEDS";
            storeRecentModels();
        } else if (currentFeedType.equals("MY_FEEDS")) {
            fragment = new ProjectWallMyFeedsFragment();
            TAG = "MY_FEEDS";
            storeRecentModels();
        } else if (currentFeedType.equals("UNREAD")) {
            fragment = new ProjectWallUnreadFragment();
            TAG = "UNREAD";
            storeRecentModels();
        } else if (currentFeedType.equals("ACTIVITIES")) {
            fragment = new TeamActivitiesFragment();
            TAG = "ACTIVITIES";
            storeRecentModels();
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.feedContainer, fragment, TAG).commit();
        }

    }

    /**
     * Refreshes the header bar rather than any model data. A standalone screen first clears its
     * action views, so repeated calls from restoreRecentModels and handleListFilterActions start
     * from an empty bar, and then re-adds the menu button. A hosted screen hides the support
     * action bar.
     */
    private void storeRecentModels() {
        if (getParent() == null) {
            headerBar.removeAllActionViews();
        }
        /*Set Logo and Name on headerBar*/
        headerBar.setActivityName(ConfigurationCache.InboxLabel, weakActivity.get(), true);

        if (getParent() == null) {
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, weakActivity.get());
        }
        if (getParent() != null && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void UIStale(int obj) {
        Message msg = null;
        // The listed request codes become message what 1, with arg1 the code and arg2 3; code 403
        // becomes what 2 with the code in both args. Both reach the current tab through handleUI,
        // and all other codes are dropped.
        switch (obj) {
            case 202:
            case 201:
            case 209:
            case 221:
            case 216:
            case 473:
            case 514:
            case 44:
            case 8:
            case 68:
            case 331:
            case 56:
            case 400:
            case 343:
                msg = mHandler.obtainMessage(1, obj, 3);
                break;
            case 403:
                msg = mHandler.obtainMessage(2, obj, obj);
                break;
            default:
                break;
        }
        if (msg != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The progress dialog is dismissed before any handling, so it closes whether or not the
        // response is handled.
        ProgressDialogHandler.dismiss(weakActivity.get(), "3");

        CommonHelpers.logWithMap("cacheModified() ", transaction.mResponse.response, "ProjectWallScreen");
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        // Only responses the base activity leaves unhandled are passed on, and only to an attached
        // fragment of one of the two known feed types; the same MResponse is returned either way.
        if (!mResponse.isHandled) {
            Fragment f = getCurrentFragment();
            if (f != null && f.isAdded()) {
                if (f instanceof BaseProjectWallFeedsListFragment) {
                    ((BaseProjectWallFeedsListFragment) f).cacheModified(transaction);
                } else if (f instanceof TeamActivitiesFragment) {
                    ((TeamActivitiesFragment) f).cacheModified(transaction);
                }
            }

        }
        return mResponse;
    }

    /**
     * Lets a caller reach ProjectBaseActivity's handleUI directly, skipping this class's
     * forwarding to the tab fragment.
     */
    public void callParentHandleUi(final Message msg) {
        super.handleUI(msg);
    }

    /**
     * Relies on FragmentPagerAdapter tagging each page fragment
     * "android:switcher:<pagerId>:<position>"; for example, pager id 42 with item 1 selected looks
     * up "android:switcher:42:1". Returns null before onCreate sets the pager, or if that page has
     * not been created yet.
     */
    public Fragment getCurrentFragment() {
        if (viewPager != null) {
            return getSupportFragmentManager().findFragmentByTag(CommonHelpers.newBuilderFromString("android:switcher:").append(viewPager.getId()).append(":").append(viewPager.getCurrentItem()).toString());
        }
        return null;
    }

    @Override
    public void handleListFilterActions(String str) {
        // Matches the label against the localized tab names. Any label other than the first three
        // falls through to PINNED_FEEDS. Choosing the type already shown returns without changes.
        String feedType = null;
        if (str.equals(getString(R.string.str_primary))) {
            feedType = "PRIMARY_NEWS_FEED";
            if (this.currentFeedType.equals(feedType)) {
                return;
            }
        } else if (str.equals(getString(R.string.str_secondary))) {
            feedType = "SECONDARY_NEWS_FEED";
            if (this.currentFeedType.equals(feedType)) {
                return;
            }
        } else if (str.equals(getString(R.string.str_my_mentioned))) {
            feedType = "MENTIONS";
            if (this.currentFeedType.equals(feedType)) {
                return;
            }
        } else {
            feedType = "PINNED_FEEDS";
            if (this.currentFeedType.equals(feedType)) {
                return;
            }
        }
        // The new type is stored first, because restoreRecentModels reads currentFeedType to pick
        // the fragment that replaces the feed container.
        this.currentFeedType = feedType;
        storeRecentModels();
        restoreRecentModels();
    }

    @Override
    public void handleListFilterActions(int flag) {
    }

    @Override
    public void handleUI(final Message msg) {
        // Messages 1 and 2, the ones built by gotPush and UIStale for feed updates, go to the
        // visible tab's fragment. Everything else, including -1 from gotPush, goes to the base
        // class.
        switch (msg.what) {
            case 1:
            case 2:
                Fragment f = getCurrentFragment();
                if (f != null && f.isAdded()) {
                    if (f instanceof BaseProjectWallFeedsListFragment) {
                        ((BaseProjectWallFeedsListFragment) f).handleUI(msg);
                    } else if (f instanceof TeamActivitiesFragment) {
                        ((TeamActivitiesFragment) f).handleUI(msg);
                    }
                }
                break;
            default:
                super.handleUI(msg);
        }
    }

    /*Hide Compose button*/
    @Override
    public void hideComposeBtn() {
        // Only the opacity changes: the button keeps its place in the layout and still receives
        // touches.
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    /**
     * Marks the action as performed both here and on a hosting ProjectDetailsView. Setting
     * isKeyPressed stops the next onPause from overwriting the flag.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
        if (getParent() != null) {
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
        }
    }

    /*Move to the second tab*/
    public void moveToNext() {
        // This adapter's getItem builds a new fragment on each call, so the first check only tests
        // that the first tab's key maps to a known type; the fragment is not attached.
        if (pagerAdapter.getItem(0) != null && pagerAdapter.getCount() > 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        int actionId = v.getId();
        if (actionId == R.id.action_btn) {
            // The share button's tag holds a string resource id, and only the "share an update"
            // tag is acted on.
            if (((Integer) v.getTag()) == R.string.share_an_update) {
                Intent intent = new Intent(weakActivity.get(), ShareScreen.class);
                intent.putExtra("FILTER_STRING", getString(R.string.share_an_update));

                // The project id is passed to ShareScreen only for a project that is not ad hoc
                // and not archived, and that is the user's own, in the cached project list, or not
                // private. Otherwise ShareScreen opens with no project.
                if (this.project != null && !Utility.isAdhocGroup(this.project)) {
                    if (!this.project.isArchived && (this.project.isMyGroup || MATeamsCache.projects.contains(this.project) || !this.project.isPrivate)) {
                        intent.putExtra("projectId", ((MModel) this.project).id);
                    }
                }
                makeActivityPerfromed();
                startActivity(intent);
            }
        } else if (actionId == R.id.image_action_btn) {
            toggleDrawerLayoutNew();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the action is marked performed, a hosted screen cleans up the
        // project's data, and the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            makeActivityPerfromed();
            if (getParent() != null) {
                Utility.cleanProjectData(project);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onLongRecyclerItem(View view, int position) {
        Log.d(TAG, CommonHelpers.newBuilderFromString("onLongRecyclerItem :: ").append(view.getId()).toString());
        Fragment f = getCurrentFragment();
        // Only fragments that extend BaseFeedsListFragment get the long-press.
        if (f != null && f.isAdded()) {
            if (f instanceof BaseFeedsListFragment) {
                ((BaseFeedsListFragment) f).onLongRecyclerItem(view, position);
            }
        }
    }

    @Override
    public void onMoreClick() {
        // Builds the same compose dialog as the compose button in onTouch, but passes true as the
        // third argument instead of false.
        String[] appsShareActionsList = Utility.getAppsRelatedShareActions(weakActivity.get(), "Messages", true);
        ArrayList<String> composeActionsList = new ArrayList<>(Arrays.asList(appsShareActionsList));
        Utility.openComposeDialog(weakActivity.get(), composeActionsList).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // With showHeader false, home is left to the base class.
            if (showHeader) {
                makeActivityPerfromed();
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unless a user action set isKeyPressed, a hosted screen counts as performed exactly when
        // the parent's pause has not been called.
        if (!isKeyPressed) {
            if (getParent() != null) {
                isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        /*Un-Register PushNotifier*/
        PushService pushService = PushService.getPushService();
        // Unregisters even if the weak reference has been cleared.
        if (pushService != null && weakActivity != null) {
            pushService.unRegisterPushNotifier(weakActivity.get());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The compose button dims to half opacity on press and fades back on cancel. On release,
        // the compose dialog opens only if animateViewId returns the compose button's id. The
        // method returns true, so every touch is consumed, whichever view it is for.
        if (view.getId() == R.id.compose_btn) {
            float initialAlpha = 1f;
            float insetAlpha = 0.5f;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.startAnimation(UiUtility.getAnimation(initialAlpha, insetAlpha));
                }
                break;
                case MotionEvent.ACTION_UP: {
                    int id = CommonHelpers.animateViewId(initialAlpha, insetAlpha, view);
                    if (id == R.id.compose_btn) {
                        String[] appsShareActionsList = Utility.getAppsRelatedShareActions(weakActivity.get(), "Messages", false);
                        ArrayList<String> composeActionsList = new ArrayList<>(Arrays.asList(appsShareActionsList));
                        Utility.openComposeDialog(weakActivity.get(), composeActionsList).show();
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL: {
                    view.startAnimation(UiUtility.getAnimation(insetAlpha, initialAlpha));
                }
                break;
            }
        } else {
            super.onTouch(view, event);
        }
        return true;
    }

    @Override
    public void setFilterListActions(String filterItem) {
    }

    public void setJointFragment() {
        findViewById(R.id.feedContainer).setVisibility(View.VISIBLE);

        // Private projects hide the tab strip so only the join fragment is shown in the container.
        if (project.isPrivate) {
            findViewById(R.id.tabs).setVisibility(View.GONE);
        }

        try {
            // Failures while attaching the join fragment are printed and otherwise ignored,
            // leaving the container visible.
            attacheProjectJoinFragment(R.id.feedContainer, project);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Show Compose button*/
    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    @Override
    public void startActivity(Intent intent) {
        boolean showLinkifyDialog = false;
        // Only VIEW intents whose Browser.EXTRA_APPLICATION_ID equals this app's package go to
        // LinkifyWithMangoApps. When it returns true, the link is handled in-app and the intent is
        // not started. Other intents, such as the ShareScreen one from onClick, pass straight
        // through.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            final String packageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), packageName)) {
                showLinkifyDialog = new LinkifyWithMangoApps(weakActivity.get(), intent).handleLinkifyText();
                if (showLinkifyDialog) {
                    makeActivityPerfromed();
                }
            }
        }
        if (!showLinkifyDialog) {
            super.startActivity(intent);
        }
    }

    @Override
    public void updateUniversalComposeOptions() {
        String[] appsShareActionsList = Utility.getAppsRelatedShareActions(this, "Messages", false);
        ArrayList<String> composeActionsList = new ArrayList<>(Arrays.asList(appsShareActionsList));
        // With no compose actions available, the button is removed from the layout. Otherwise it
        // is shown and routed to onTouch.
        if (composeActionsList.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.compose_btn).setOnTouchListener(this);
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment reaches the
     * resumed state, and the others stay started. It uses the list built in onCreate without
     * making its own copy.
     */
    class FeedTabsAdapter extends FragmentPagerAdapter {

        private ArrayList<String> feedKeys;

        public FeedTabsAdapter(FragmentManager fm, ArrayList<String> feedKeys) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.feedKeys = feedKeys;
        }

        @Override
        public Fragment getItem(int position) {
            String feedType = feedKeys.get(position);
            Fragment fragment;
            // Keys are matched case-sensitively here, while onCreate filtered them ignoring case.
            // A key not listed gives a null fragment.
            switch (feedType) {
                case "PRIMARY_NEWS_FEED":
                    fragment = new ProjectWallPrimaryFragment();
                    break;
                case "SECONDARY_NEWS_FEED":
                    fragment = new ProjectWallSecondaryFragment();
                    break;
                case "MENTIONS":
                    fragment = new ProjectWallMentionsFragment();
                    break;
                case "PINNED_FEEDS":
                    fragment = new ProjectWallPinnedFragment();
                    break;
                case "MY_FEEDS":
                    fragment = new ProjectWallMyFeedsFragment();
                    break;
                case "UNREAD":
                    fragment = new ProjectWallUnreadFragment();
                    break;
                case "ACTIVITIES":
                    fragment = new TeamActivitiesFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return feedKeys.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String feedType = feedKeys.get(position);
            String title;
            // On a 13.2 server, the primary, secondary and my-feeds titles come from names
            // configured in ConfigurationCache; otherwise they use local strings. PINNED_FEEDS
            // takes its title from R.string.unwatch, and unknown keys get an empty title.
            switch (feedType) {
                case "PRIMARY_NEWS_FEED":
                    title = isServerVersion13_2 ? ConfigurationCache.primaryTabName : getString(R.string.str_primary);
                    break;
                case "SECONDARY_NEWS_FEED":
                    title = isServerVersion13_2 ? ConfigurationCache.secondaryTabName : getString(R.string.str_secondary);
                    break;
                case "MENTIONS":
                    title = getString(R.string.str_my_mentioned);
                    break;
                case "PINNED_FEEDS":
                    title = getString(R.string.unwatch);
                    break;
                case "MY_FEEDS":
                    title = isServerVersion13_2 ? ConfigurationCache.myFeedTabName : getString(R.string.i_am_following_str);
                    break;
                case "UNREAD":
                    title = getString(R.string.str_unread);
                    break;
                case "ACTIVITIES":
                    title = getString(R.string.str_activities);
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }
    }
}
