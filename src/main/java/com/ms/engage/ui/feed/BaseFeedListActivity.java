/*
 * Builds the feed screen's tabs from a saved comma-separated order, filtered by server
 * configuration and server version. After that the activity routes events: clicks, handler
 * messages, cache results, push events and stale notices go to the page getCurrentFragment finds
 * (a BaseFeedsListFragment or an ActivitiesFragment), and otherwise fall back to the base
 * activity. The pages share two pieces of state: selectedFilterPosition, saved as
 * FEED_FILTER_POSITION and flipped by tapping the title, and the team strip. lastSessionTabSelect
 * is saved as SELECTED_TAB on pause and read back on the next onCreate. Search mode swaps the
 * pager for a SearchCommonFragment.
 */
package com.ms.engage.ui.feed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.feed.search.SearchCommonFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The news feed, the app's default landing screen ("D"). One tab per feed list enabled by the
 * server configuration, in the order saved in the "feed_tab_order" preference (Primary,
 * Secondary, Mentions, Pinned, My Feeds, Activities, Unread). The header title switches every
 * tab between unread feeds (filter 0) and all feeds (filter 1); with the team filter enabled a
 * strip of recent teams narrows the lists to the chosen teams.
 */
public class BaseFeedListActivity extends EngageBaseActivity implements IUpdateFeedCountListener, IPushNotifier,
        OnComposeActionTouch, SearchBarListener, RecentItemClick {

    private static final String TAG = BaseFeedListActivity.class.getSimpleName();
    /** Filter positions: unread feeds only, or every feed. */
    public static final int UNREAD = 0;
    public static final int SHOW_ALL = 1;

    /**
     * Weak handle to this activity, used as the context and listener for the toolbar, preferences,
     * requests and push service.
     */
    public WeakReference<BaseFeedListActivity> contextReference;
    public MAToolBar headerBar;
    /** Keys of the tabs shown, in pager order. */
    public ArrayList<String> tabList = new ArrayList<>();
    /** Key of the tab on screen. */
    public String selectedTab = "";
    /**
     * Pager position of selectedTab, set in onCreate and passed to setCurrentItem.
     */
    public int currentTabIndex;
    /** Tab key stored for the next session. */
    public String lastSessionTabSelect = "";
    /**
     * Starts at SHOW_ALL, and onCreate replaces it with the saved FEED_FILTER_POSITION. Within
     * this class only handleListFilterActions changes it afterwards.
     */
    public int selectedFilterPosition = SHOW_ALL;
    /**
     * Landing page code from the domain_landing_page preference, "D" when none is stored;
     * onKeyDown uses it to decide what Back does.
     */
    public String landingPage;
    /**
     * Read once in onCreate. It gates the My Feeds, Activities and Unread tabs and the
     * server-supplied tab titles.
     */
    public boolean isServer13_2;
    public TeamFilterAdapter teamFilterAdapter;
    public boolean isViewAllSelected;
    public boolean isFeedUpdating;
    public boolean showDmUnwatchOption;
    /**
     * Holds the last query passed to searchOnServer.
     */
    public String query = "";

    private SharedPreferences prefs;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FeedTabsAdapter pagerAdapter;
    private View composeButton;
    /**
     * Compose actions for messages. When the list is empty the compose button stays hidden, both
     * here and after every search closes.
     */
    private ArrayList<String> shareActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextReference = new WeakReference<>(this);
        // Runs after contextReference is set because the preference, toolbar and theme calls below
        // read it.
        super.setMenuDrawer(R.layout.new_feeds_home_layout);
        prefs = PulsePreferencesUtility.INSTANCE.get(contextReference.get());
        landingPage = prefs.getString("domain_landing_page", "D");
        selectedFilterPosition = prefs.getInt("FEED_FILTER_POSITION", SHOW_ALL);
        isServer13_2 = Utility.isServerVersion13_2(contextReference.get());

        Toolbar toolbar = findViewById(R.id.headerBarFeed);
        headerBar = new MAToolBar(contextReference.get(), toolbar);
        headerBar.setSearchBar(this);
        CollapsingToolbarLayout searchBar = findViewById(R.id.searchBarToolBar);
        searchBar.setVisibility(View.VISIBLE);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(searchBar);
        MAThemeUtil.INSTANCE.setSearchBtnTheme(findViewById(R.id.searchContainer));
        // Tapping the static search field in the collapsing bar opens the header's real search
        // view.
        findViewById(R.id.filter_edit_text).setOnClickListener(v -> {
            if (headerBar != null) {
                headerBar.activateSearch();
            }
        });
        // Called for its side effect of writing the hint into filter_edit_text; the returned text
        // is discarded here.
        getHintText();
        customizeHeaderBar();

        composeButton = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(contextReference.get(), composeButton);
        // This list decides whether the compose button is shown, now and after each search;
        // touches on the button are handled in onTouch.
        shareActions = new ArrayList<>(Arrays.asList(Utility.getAppsRelatedShareActions(contextReference.get(), "Messages", false)));
        if (shareActions.isEmpty()) {
            composeButton.setVisibility(View.GONE);
        } else {
            composeButton.setOnTouchListener(contextReference.get());
        }

        RecyclerView teamList = findViewById(R.id.team_filter_list);
        teamList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        teamFilterAdapter = new TeamFilterAdapter(this);
        teamList.setAdapter(teamFilterAdapter);

        // Must run before the adapter is set, because the adapter's getCount, getItem and
        // getPageTitle all read tabList.
        buildTabList();
        tabLayout = findViewById(R.id.tabs);
        MAThemeUtil.INSTANCE.setTabLayoutColor(contextReference.get(), tabLayout);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        findViewById(R.id.feedContainer).setVisibility(View.GONE);
        pagerAdapter = new FeedTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Kept at least 1; buildTabList never leaves tabList empty in any case. With N tabs, N
        // offscreen pages are kept, so switching tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(Math.max(1, tabList.size()));
        tabLayout.setupWithViewPager(viewPager);
        // A single tab hides the strip, exactly two tabs use fixed-width tabs, and three or more
        // tabs scroll.
        if (tabList.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(tabList.size() == 2 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        }

        // Reopens the tab of the last session (or the one a notification asks for).
        String startTab = getIntent().hasExtra("SELECTED_TAB") ? getIntent().getStringExtra("SELECTED_TAB")
                : prefs.getString("SELECTED_TAB", "");
        // An unknown or empty key gives -1 from indexOfTab and falls back to the first tab; for
        // example, a saved "PINNED_FEEDS" opens tab 0 when no pinned tab was built.
        currentTabIndex = Math.max(0, indexOfTab(startTab));
        selectedTab = tabList.isEmpty() ? "" : tabList.get(currentTabIndex);
        lastSessionTabSelect = selectedTab;
        // The listener is added before setCurrentItem, so restoring any tab but the first goes
        // through it. Index 0 fires no page change because the pager is already there.
        viewPager.addOnPageChangeListener(new FeedPageChangeListener(this));
        viewPager.setCurrentItem(currentTabIndex);
        // Runs after selectedTab is set, because the strip stays hidden on the Activities tab.
        openTeamFilter();
        openScreenFromPendingIntent(getIntent());
    }

    /**
     * Reads the saved tab order and keeps the tabs the configuration enables; the newer tabs need
     * the matching server versions. With nothing enabled the primary feed is shown.
     */
    private void buildTabList() {
        tabList.clear();
        // Order used when nothing is saved: primary, mentions, secondary, pinned.
        String order = prefs.getString("feed_tab_order", "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");
        boolean isServer13_1 = Utility.isServerVersion13_1(contextReference.get());
        // Keys are trimmed and upper-cased, so " mentions" matches MENTIONS. Unknown keys are
        // dropped, and a repeated key is kept once, at its first position.
        for (String key : order.split(",")) {
            String tab = key.trim().toUpperCase();
            boolean enabled;
            switch (tab) {
                case "PRIMARY_NEWS_FEED":
                    enabled = ConfigurationCache.primaryOnlyFilterEnabled;
                    break;
                case "SECONDARY_NEWS_FEED":
                    enabled = ConfigurationCache.secondaryOnlyFilterEnabled;
                    break;
                case "MENTIONS":
                    enabled = ConfigurationCache.mentionsOnlyFilterEnabled;
                    break;
                case "PINNED_FEEDS":
                    // Pinned needs a 13.1 server; My Feeds, Activities and Unread need
                    // isServer13_2.
                    enabled = isServer13_1 && ConfigurationCache.pinnedOnlyFilterEnabled;
                    break;
                case "MY_FEEDS":
                    enabled = isServer13_2 && ConfigurationCache.myFeedsFilterEnabled;
                    break;
                case "ACTIVITIES":
                    enabled = isServer13_2 && ConfigurationCache.activitiesOnlyFilterEnabled;
                    break;
                case "UNREAD":
                    enabled = isServer13_2 && ConfigurationCache.unreadOnlyFilterEnabled;
                    break;
                default:
                    enabled = false;
            }
            if (enabled && !tabList.contains(tab)) {
                tabList.add(tab);
            }
        }
        // Primary is the fallback even when its own filter is off, so the pager never has zero
        // pages.
        if (tabList.isEmpty()) {
            tabList.add("PRIMARY_NEWS_FEED");
        }
    }

    /**
     * Case-insensitive linear search that returns -1 when the key is absent; onCreate clamps that
     * to 0.
     */
    private int indexOfTab(String key) {
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).equalsIgnoreCase(key)) {
                return i;
            }
        }
        return -1;
    }

    /** Tab key to save for the next session: the tab on screen. */
    public String computeLastSessionTab() {
        return selectedTab;
    }

    /**
     * The visible tab's fragment, found by the tag FragmentPagerAdapter gives its pages
     * ("android:switcher:" + pager id + ":" + position).
     */
    public Fragment getCurrentFragment() {
        if (viewPager == null) {
            return null;
        }
        // Null while the page at the current position has no registered fragment.
        return getSupportFragmentManager().findFragmentByTag(CommonHelpers.newBuilderFromString("android:switcher:")
                .append(viewPager.getId()).append(":").append(viewPager.getCurrentItem()).toString());
    }

    /** Redraws the tab at index after it was selected. */
    public void updateTab(int index) {
        Fragment fragment = getCurrentFragment();
        // Ignores stale calls: the index must still be the pager's current item and the fragment
        // must be attached.
        if (fragment == null || !fragment.isAdded() || index != viewPager.getCurrentItem()) {
            return;
        }
        if (fragment instanceof BaseFeedsListFragment) {
            BaseFeedsListFragment feedFragment = (BaseFeedsListFragment) fragment;
            // The page gets the shared filter before updateUI(false), so it draws with the filter
            // that was chosen on another tab.
            feedFragment.setFeedListByFilter(selectedFilterPosition);
            feedFragment.updateUI(false);
        }
        customizeHeaderBar();
        // Reopens the collapsed app bar so the new tab's header and strip can be seen.
        expandTabLayout();
    }

    /** Title shows the feed label and the current filter; tapping it opens the filter choice. */
    public void customizeHeaderBar() {
        if (headerBar == null) {
            return;
        }
        // Cleared first because this runs on every tab and filter change and rebuilds the header
        // each time.
        headerBar.removeAllActionViews();
        // The title becomes InboxLabel followed by the unread-only or all text in parentheses;
        // tapping the title toggles between the two through onClick.
        String filter = getString(selectedFilterPosition == UNREAD ? R.string.str_unread_only : R.string.all);
        headerBar.setActivityName(ConfigurationCache.InboxLabel + " (" + filter + ")", contextReference.get(), false, false, true);
        headerBar.setWhatsNewIcon(contextReference.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
    }

    protected void expandTabLayout() {
        AppBarLayout appBar = findViewById(R.id.appBar);
        if (appBar != null) {
            appBar.setExpanded(true, true);
        }
    }

    /** Alternates between unread-only and all feeds, the two filters of the title. */
    private void toggleFilter() {
        // Any position other than UNREAD counts as showing all, so toggling alternates 0 and 1.
        handleListFilterActions(selectedFilterPosition == UNREAD ? SHOW_ALL : UNREAD);
    }

    /**
     * Applies a filter position to the visible tab and remembers it; choosing the current filter
     * does nothing.
     */
    public void handleListFilterActions(int filterPos) {
        // An equal position returns early: the preference, header and page are left untouched and
        // no refresh runs.
        if (selectedFilterPosition == filterPos) {
            return;
        }
        selectedFilterPosition = filterPos;
        // Saved at once, so the next onCreate starts with the same filter.
        prefs.edit().putInt("FEED_FILTER_POSITION", filterPos).apply();
        customizeHeaderBar();
        headerBar.hideProgressLoaderInUI();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded()) {
            BaseFeedsListFragment listView = (BaseFeedsListFragment) fragment;
            listView.setFeedListByFilter(filterPos);
            listView.updateUI(false);
            // With any team selected, the page's lastRefresh is reset to empty before
            // teamChangeRefresh; with no team selected it is kept.
            if (!Cache.selectedFilterTeam.isEmpty()) {
                listView.lastRefresh = "";
            }
            listView.teamChangeRefresh();
        } else if (fragment instanceof ActivitiesFragment && fragment.isAdded()) {
            ((ActivitiesFragment) fragment).handleListFilterActions();
        }
    }

    /** Shows the team strip when the team filter is on, there are teams, and a feed tab is shown. */
    public void openTeamFilter() {
        // The strip also needs at least one recent team, so it stays hidden when recentActiveTeam
        // is empty even with the filter enabled.
        boolean show = Engage.isFeedTeamFilterEnable && !MATeamsCache.recentActiveTeam.isEmpty()
                && !"ACTIVITIES".equals(selectedTab);
        setTeamFilterView(show);
    }

    public void setTeamFilterView(boolean show) {
        View teamFilter = findViewById(R.id.team_filter);
        if (teamFilter != null) {
            // The feature flag is checked again here, so a direct call with true still hides the
            // strip when team filtering is off.
            teamFilter.setVisibility(show && Engage.isFeedTeamFilterEnable ? View.VISIBLE : View.GONE);
        }
    }

    /** Reloads the team strip from the recent teams. */
    public void updateTeamFilter() {
        if (teamFilterAdapter != null) {
            // The adapter reloads its data before the change is announced; openTeamFilter then
            // checks again whether the strip should show.
            teamFilterAdapter.setData();
            teamFilterAdapter.notifyDataSetChanged();
        }
        openTeamFilter();
    }

    /** A team was ticked or unticked in the strip: the visible tab reloads for the new choice. */
    public void filterTeamChange() {
        // A team choice clears the view-all selection before the visible page reloads.
        isViewAllSelected = false;
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded()) {
            ((BaseFeedsListFragment) fragment).teamChangeRefresh();
        } else if (fragment instanceof ActivitiesFragment && fragment.isAdded()) {
            ((ActivitiesFragment) fragment).teamChangeRefresh();
        }
    }

    /**
     * Marks the given feeds read on the server (feeds/mark_as_read.json) and empties the list;
     * fromTab names the tab that asked, for the response handling.
     */
    public void sendMarkAsReadFeedsRequest(ArrayList<String> feedIds, String fromTab) {
        // A null or empty list sends nothing.
        if (feedIds == null || feedIds.isEmpty()) {
            return;
        }
        Hashtable<String, Object> extraInfo = new Hashtable<>();
        extraInfo.put("from", 9);
        extraInfo.put("isDirectMessage", false);
        extraInfo.put("fromTab", fromTab);
        // The ids are sent as one comma-joined string, so ["12","15"] becomes "12,15". The
        // activity is passed as both context and listener.
        RequestUtility.sendMarkFeedAsReadRequest(contextReference.get(), contextReference.get(), TextUtils.join(",", feedIds), extraInfo);
        // The caller's list is emptied after sending, so its ids are gone once this returns.
        feedIds.clear();
    }

    /**
     * True once per notification: a screen opened from a notification has its tab refresh the
     * list although cached feeds are shown.
     */
    public boolean restoreRecentModels() {
        // Reading consumes the flag: the field is reset and the FROM_NOTIFICATION extra removed,
        // so the intent no longer marks a later call.
        boolean refresh = fromNotification || isFromNotification();
        fromNotification = false;
        if (getIntent() != null) {
            getIntent().removeExtra("FROM_NOTIFICATION");
        }
        return refresh;
    }

    /** Moves to the next tab, when there is one. */
    public void moveToNext() {
        // Does nothing on the last tab; with four tabs, a call at index 3 is ignored.
        if (viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() + 1 < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    public void onLongRecyclerItem(View view, int position) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded()) {
            ((BaseFeedsListFragment) fragment).onLongRecyclerItem(view, position);
        }
    }

    /**
     * Calls the base handleUI directly, bypassing the routing below. A page that got a message
     * from that routing can pass it on here without it coming back to the page.
     */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    /** Messages 1 and 2 belong to the visible tab; the rest go to the base activity. The header's bell is redrawn on every tab. */
    @Override
    public void handleUI(Message msg) {
        // The counts message that updateCounts posts (what 2, arg1 -133) redraws the header bell
        // before the message goes on to the page.
        if (msg.what == 2 && msg.arg1 == -133 && headerBar != null)
            headerBar.setWhatsNewIcon(contextReference.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        if (msg.what == 1 || msg.what == 2) {
            Fragment fragment = getCurrentFragment();
            // A message taken by a page stops here; with no attached page of either kind it falls
            // through to the base class.
            if (fragment instanceof BaseFeedsListFragment && fragment.isAdded()) {
                ((BaseFeedsListFragment) fragment).handleUI(msg);
                return;
            } else if (fragment instanceof ActivitiesFragment && fragment.isAdded()) {
                ((ActivitiesFragment) fragment).handleUI(msg);
                return;
            }
        }
        super.handleUI(msg);
    }

    /** A list gone stale (a new item's answer) is the visible tab's to redraw. */
    @Override
    public void UIStale(int operation) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded())
            ((BaseFeedsListFragment) fragment).UIStale(operation);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Results the base class handled are not offered to a page; otherwise the page's response
        // replaces the base one.
        MResponse response = super.cacheModified(transaction);
        if (response.isHandled) {
            return response;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded()) {
            return ((BaseFeedsListFragment) fragment).cacheModified(transaction);
        } else if (fragment instanceof ActivitiesFragment && fragment.isAdded()) {
            return ((ActivitiesFragment) fragment).cacheModified(transaction);
        }
        return response;
    }

    @Override
    public void gotPush(HashMap parameters) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded()) {
            ((BaseFeedsListFragment) fragment).gotPush(parameters);
        } else if (parameters != null && parameters.get("pushType") instanceof Integer) {
            updateNotificationList((Integer) parameters.get("pushType"));
        }
    }

    @Override
    public void updateCounts() {
        // Counts are redrawn on the UI thread through mHandler, where handleUI recognises what 2
        // with arg1 -133.
        mHandler.sendMessage(mHandler.obtainMessage(2, -133, -133));
    }

    @Override
    public void updateWhatsNewChats() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title, its icon and the filter layout all toggle between unread and all.
        if (id == R.id.activity_title || id == R.id.activity_title_img || id == R.id.feed_filter_action_layout) {
            toggleFilter();
            return;
        }
        super.onClick(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens only while the push service reports running, but onStop unregisters
        // without that check.
        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                pushService.registerPushNotifier(contextReference.get());
                pushService.setGotIMListener(contextReference.get());
            }
        }
        prefs.edit().putInt("last_active_screen", 0).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier(contextReference.get());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Feed count updates are received only while the screen is resumed; onPause removes the
        // listener.
        registerFeedCountListener(contextReference.get());
        // Refreshed on every resume so the strip matches recentActiveTeam as it stands on return.
        updateTeamFilter();
    }

    @Override
    protected void onPause() {
        unRegisterFeedCountListener();
        // lastSessionTabSelect is saved here, not selectedTab; onCreate reads it back under the
        // same key.
        prefs.edit().putString("SELECTED_TAB", lastSessionTabSelect).apply();
        super.onPause();
    }

    @Override
    public void exitApp() {
        prefs.edit().putBoolean("last_logged_in", false).apply();
        isActivityPerformed = true;
        stopAutoRefreshThread();
        Cache.refreshFeedsRequestNotSent = true;
        Cache.refreshUnreadFeedsRequestNotSent = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open or opening drawer, then an open search, and only then
            // leaves the screen.
            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();
                if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                    return true;
                }
            }
            if (headerBar != null && headerBar.isSearchViewVisible()) {
                headerBar.cancelSearchView();
                return true;
            }
            // The feed is the landing page: Back leaves the app through the exit prompt; from
            // another landing page it returns there.
            if (landingPage.equalsIgnoreCase("D")) {
                if (!showExitDialog()) {
                    exitApp();
                }
            } else {
                // Before finishing, the drawer selection and active screen are set to the saved
                // landing index, or DEFAULT_MODEL_POSITION when none is stored.
                int landingIndex = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(landingIndex);
                Utility.setActiveScreenPosition(contextReference.get(), landingIndex);
                isActivityPerformed = true;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Other views get the base handling, but the touch is still reported as consumed.
        if (view.getId() != R.id.compose_btn) {
            super.onTouch(view, event);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing starts the animation from 1.0 to 0.5, and a cancel runs it back from
                // 0.5 to 1.0.
                view.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                break;
            case MotionEvent.ACTION_UP:
                // The compose dialog opens only when animateViewId returns the compose button's
                // id.
                if (R.id.compose_btn == CommonHelpers.animateViewId(1.0f, 0.5f, view)) {
                    Utility.openComposeDialog(contextReference.get(), shareActions).show();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                view.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                break;
        }
        return true;
    }

    @Override
    public void showComposeBtn() {
        // Showing and hiding change only alpha; the button's visibility and layout stay as they
        // are.
        composeButton.setAlpha(1.0f);
    }

    @Override
    public void hideComposeBtn() {
        composeButton.setAlpha(0.0f);
    }

    @Override
    public void onMoreClick() {
        // The more action fetches the share actions again with true, rather than using the list
        // read in onCreate.
        String[] actions = Utility.getAppsRelatedShareActions(contextReference.get(), "Messages", true);
        Utility.openComposeDialog(contextReference.get(), new ArrayList<>(Arrays.asList(actions))).show();
    }

    /** The search replaces the tabs with the feed search fragment, and restores them after. */
    @Override
    public void isSearchUIEnable(boolean enable) {
        if (enable) {
            findViewById(R.id.feedContainer).setVisibility(View.VISIBLE);
            // A new SearchCommonFragment replaces the container's content each time search opens;
            // commitAllowingStateLoss lets this commit even after the activity's state was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.feedContainer, new SearchCommonFragment(), "SearchCommonFragment").commitAllowingStateLoss();
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            composeButton.setVisibility(View.GONE);
            setTeamFilterView(false);
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.GONE);
        } else {
            headerBar.hideSearchIcon();
            findViewById(R.id.feedContainer).setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // Restores what onCreate set up: tabs only when there is more than one, and the
            // compose button only when share actions exist.
            tabLayout.setVisibility(tabList.size() > 1 ? View.VISIBLE : View.GONE);
            composeButton.setVisibility(shareActions.isEmpty() ? View.GONE : View.VISIBLE);
            openTeamFilter();
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.VISIBLE);
        }
    }

    @NotNull
    @Override
    public String getHintText() {
        String hint = getString(R.string.str_search_in) + " " + ConfigurationCache.InboxLabel;
        ((TextView) findViewById(R.id.filter_edit_text)).setText(hint);
        return hint;
    }

    @Override
    public void filterQuery(@NotNull String searchQuery) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        // A blank query shows the recent searches again. Non-blank text is not filtered here;
        // filtering happens on submit through searchOnServer.
        if (fragment instanceof SearchCommonFragment && searchQuery.trim().isEmpty()) {
            ((SearchCommonFragment) fragment).attacheRecent();
        }
    }

    @Override
    public void searchOnServer(@NotNull String searchQuery) {
        query = searchQuery;
        RecentCache.INSTANCE.getRecentlySearchHints().add(searchQuery);
        Utility.hideKeyboard(contextReference.get());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (fragment instanceof SearchCommonFragment) {
            ((SearchCommonFragment) fragment).doFilter(searchQuery);
        }
    }

    @Override
    public void searchItem(@NotNull String searchKey) {
        // Without a header bar the item is ignored and no search runs.
        if (headerBar != null) {
            headerBar.setSearchQuery(searchKey);
            searchOnServer(searchKey);
        }
    }

    /** One page per tab key; the titles follow the server's tab names from 13.2 on. */
    class FeedTabsAdapter extends FragmentPagerAdapter {

        FeedTabsAdapter(FragmentManager fm) {
            // With this behaviour only the selected page is resumed; the other kept pages stay
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // Any unmatched key, PRIMARY_NEWS_FEED included, gives the primary list.
            switch (tabList.get(position)) {
                case "SECONDARY_NEWS_FEED":
                    return new SecondaryFeedListFragment();
                case "MENTIONS":
                    return new MentionFeedListFragment();
                case "PINNED_FEEDS":
                    return new WatchFeedListFragment();
                case "MY_FEEDS":
                    return new MyFeedListFragment();
                case "ACTIVITIES":
                    return new ActivitiesFragment();
                case "UNREAD":
                    return new UnreadFeedListFragment();
                default:
                    return new PrimaryFeedListFragment();
            }
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Only primary, secondary and My Feeds take server-supplied names, and only on 13.2
            // servers; an unknown key gives an empty title.
            switch (tabList.get(position)) {
                case "PRIMARY_NEWS_FEED":
                    return isServer13_2 ? ConfigurationCache.primaryTabName : getString(R.string.str_primary);
                case "SECONDARY_NEWS_FEED":
                    return isServer13_2 ? ConfigurationCache.secondaryTabName : getString(R.string.str_secondary);
                case "MENTIONS":
                    return getString(R.string.str_my_mentioned);
                case "PINNED_FEEDS":
                    return getString(R.string.unwatch);
                case "MY_FEEDS":
                    return isServer13_2 ? ConfigurationCache.myFeedTabName : getString(R.string.i_am_following_str);
                case "ACTIVITIES":
                    return getString(R.string.str_activities);
                case "UNREAD":
                    return getString(R.string.str_unread);
                default:
                    return "";
            }
        }
    }
}
