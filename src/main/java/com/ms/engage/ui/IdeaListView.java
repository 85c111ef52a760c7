/*
 * Hosts the idea screens as a two-tab pager, with an idea box list and a campaign list, and can
 * swap that pager for a search fragment in a separate container. Setup in onCreate runs only when
 * a push service instance exists; otherwise the intent is handed straight to
 * openScreenFromPendingIntent. projectId decides the layout, header and compose rules, and whether
 * the last tab is saved to the "idea_filter" preference. Handler messages reach handleUI, which
 * either refreshes the header icon or forwards the message to the visible tab fragment. Push and
 * feed-count listeners are registered in onStart and removed in onStop.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.text.CommonHelpers;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

/**
 * Works standalone or embedded under a parent activity; parent-aware methods cast that parent to
 * ProjectDetailsView to reach its toolbar and flags.
 */
public class IdeaListView extends ProjectBaseActivity implements View.OnClickListener, IUpdateFeedCountListener, IPushNotifier, OnComposeActionTouch, SearchBarListener, RecentItemClick {
    private static final String TAG6 = IdeaListView.class.getSimpleName();
    public static final int IDEAS = 0;
    /**
     * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; onPause
     * reads it to decide whether to copy the parent's pause state.
     */
    public boolean isKeyPressed = false;
    @NonNull
    public MAToolBar headerBar;
    /**
     * Tab index to open: read from the "idea_filter" preference, but forced to 0 when a project is
     * given.
     */
    protected int currentHeader = 0;
    @NonNull
    public String projectId;
    @NonNull
    public Project project;
    IdeaListView.TabPagerAdapter pagerAdapter;
    /**
     * Weak self-reference handed to the toolbar, utilities and push listeners in place of a direct
     * this.
     */
    private WeakReference<IdeaListView> activityRef;
    private ViewPager viewPager;
    /**
     * Compose options from updateUniversalComposeOptions; an empty list keeps the compose button
     * hidden, and onTouch passes the list to the compose dialog.
     */
    private ArrayList<String> shareActions;
    /**
     * True only when the intent carried a non-empty projectId; it picks the project drawer layout
     * and the compose button rule.
     */
    private boolean hasProjectExtra;
    /**
     * From the FROM_LINK extra; when true and the project is not cached, MATeamsCache.tempProject
     * is used instead.
     */
    private boolean fromLink2;

    @Override
    public void isSearchUIEnable(boolean flag) {
        if (flag) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            // Removing the old fragment first leaves only one fragment tagged
            // "SearchIdeaFragment", which filterQuery and searchOnServer look up by that tag.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchIdeaFragment");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            Fragment idea = new SearchIdeaFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, idea, "SearchIdeaFragment").commit();
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.tabsLayout).setVisibility(View.GONE);
            findViewById(R.id.searchBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
        } else {
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.tabsLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        Intent intent = getIntent();
        Log.d(TAG6, "onCreate:");
        // Without a push service instance, none of the views below are built.
        if (null != PushService.getPushService()) {
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().getString("projectId") != null
                    && !intent.getExtras().getString("projectId").isEmpty()) {
                setProjectMenuDrawer(R.layout.idea_view_navigation, true);
                hasProjectExtra = true;
            } else {
                // The drawer layout is used only with bottom navigation on or when opened from the
                // side navigation; otherwise the plain layout is set.
                if (BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation")) {
                    setMenuDrawer(R.layout.idea_view);
                } else {
                    setContentView(R.layout.idea_view);
                }
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                openScreenFromPendingIntent(intent);
                projectId = bundle.getString("projectId");
                if (bundle.containsKey("FROM_LINK")) {
                    fromLink2 = bundle.getBoolean("FROM_LINK");
                }
                project = MATeamsCache.getProject(projectId);
                // Example: a link opens with projectId "p1" that is not in MATeamsCache, so the
                // temporary project stands in for it.
                if (project == null && fromLink2) {
                    project = MATeamsCache.tempProject;
                }
            } else {
                // Without extras the screen is marked as navigated and finishing is requested, but
                // the setup below still runs.
                makeActivityPerfromed();
                finish();
            }
            // These two must run before the compose visibility check below, since
            // updateUniversalComposeOptions fills shareActions.
            readIntent();
            updateUniversalComposeOptions();
            viewPager = findViewById(R.id.viewpager);
            // With only two tabs, a limit of 2 keeps both tab fragments created while either one
            // is shown.
            viewPager.setOffscreenPageLimit(2);
            TabLayout tabLayout = findViewById(R.id.tabs);

            MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);

            tabLayout.setupWithViewPager(viewPager);
            pagerAdapter = new IdeaListView.TabPagerAdapter(getSupportFragmentManager());
            // Both tabs receive the same empty Bundle, so they start with no arguments.
            Bundle tabArgs = new Bundle();
            Fragment fragment = new IdeaListFragment();
            fragment.setArguments(tabArgs);
            pagerAdapter.addFragment(fragment, getString(R.string.str_idea_box));
            Fragment campaignListFragment = new IdeaCampaignListFragment();
            campaignListFragment.setArguments(tabArgs);
            pagerAdapter.addFragment(campaignListFragment, getString(R.string.str_campaigns));
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new IdeaPageChangeListener(IdeaListView.this));
            SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            // Example: a user who left on campaigns (1) reopens on campaigns; inside a project the
            // tab is always the idea box (0).
            currentHeader = sharedPreferences.getInt("idea_filter", 0);
            if (projectId != null && !projectId.isEmpty()) {
                currentHeader = 0;
            }
            viewPager.setCurrentItem(currentHeader);
            View composeBtn = findViewById(R.id.compose_btn);

            Utility.setComposeBtnColor(activityRef.get(), composeBtn);

            // The touch listener that opens the compose dialog is attached only on the side
            // navigation path; on the project path this code only sets visibility.
            if (getIntent().hasExtra("from_side_navigation") && null != shareActions && !shareActions.isEmpty()) {
                composeBtn.setVisibility(View.VISIBLE);
                composeBtn.setOnTouchListener(activityRef.get());
            } else if (hasProjectExtra) {
                if (null != shareActions && !shareActions.isEmpty())
                    composeBtn.setVisibility(View.VISIBLE);
                else
                    composeBtn.setVisibility(View.GONE);
            } else
                composeBtn.setVisibility(View.GONE);

            Toolbar toolbar = findViewById(R.id.headerBar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
            headerBar.removeAllActionViews();
            headerBar.setSearchBar(activityRef.get());
            // Without a project the header shows the configured plural name and the what's-new
            // counts; with one it uses the project variant.
            if (projectId == null) {
                headerBar.setActivityName(ConfigurationCache.IdeaPluralName, activityRef.get(), false, false, true);
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
            } else
                headerBar.setActivityName(ConfigurationCache.IdeaPluralName, activityRef.get(), projectId != null);

            // When embedded, this activity's action bar is hidden.
            if (getParent() != null) {
                getSupportActionBar().hide();
            }
            // Standalone with a project, the header gets the ideas title and a list-icon button;
            // its tag is the main_menu_logo drawable, which onClick maps to toggling the drawer.
            if (getParent() == null && !(projectId == null || projectId.isEmpty())) {
                headerBar.setActivityName(getString(R.string.str_ideas), activityRef.get(), true);
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
            }

            MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.searchBar));

            MAThemeUtil.INSTANCE.setSearchBtnTheme(findViewById(R.id.searchContainer));

            // Tapping the search bar starts search in the toolbar; the resulting queries come back
            // through filterQuery, searchItem and searchOnServer.
            findViewById(R.id.searchBar).setOnClickListener(view -> headerBar.activateSearch());
        } else {
            openScreenFromPendingIntent(intent);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getParent() != null) {
                getParent().onKeyDown(keyCode, event);
            }
            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();
                // drawer open or opening: close it instead of leaving
                if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                } else {
                    SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    String defaultHomePage = prefs.getString("domain_landing_page", "D");
                    // The default "D" is not "IDEA", so unless ideas are the landing page, the
                    // drawer selection and active screen are reset to the stored landing index
                    // before finishing.
                    if (!("IDEA").equalsIgnoreCase(defaultHomePage)) {
                        int selected = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(selected);
                        Utility.setActiveScreenPosition(activityRef.get(), selected);
                        // Only outside a project is the current tab saved, so a project visit
                        // never changes the remembered tab.
                        if (pagerAdapter != null && projectId == null) {
                            SharedPreferences.Editor editor;
                            editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                            editor.putInt("idea_filter", viewPager.getCurrentItem());
                            editor.apply();
                        }
                        this.makeActivityPerfromed();
                    }
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void UIStale(int dataType) {
        // Only data type 60 triggers a refresh message; all others are ignored.
        if (dataType == 60)
            mHandler.sendMessage(mHandler.obtainMessage(2, -130, 3));
    }

    @NonNull
    @Override
    public MResponse cacheModified(@NonNull MTransaction transaction) {

        MResponse mResponse = transaction.mResponse;
        // Read before the base call, so success messages carry the transaction's own response
        // object.
        Object errorResponse = mResponse.response;
        MResponse response = super.cacheModified(transaction);
        int type = transaction.requestType;
        if (response.isHandled) {
            return response;
        }

        Message msg;

        if (response.isError) {
            errorResponse = response.errorString;
            msg = mHandler.obtainMessage(1, 4, type, errorResponse);
        }
        else if (type == 357
                || type == 363
                || type == 404
                || type == 405)
            msg = mHandler.obtainMessage(1, 3, type, errorResponse);
        else
            return response;

        mHandler.sendMessage(msg);
        return response;
    }

    void expandTabLayout() {
        // Called from onResume so the tab bar is shown expanded again after returning to the
        // screen.
        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void filterQuery(@NonNull String query) {

        if (query.isEmpty()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchIdeaFragment");
            if (fragment != null) {
                ((SearchIdeaFragment) fragment).attacheRecent();
            }
        }
    }

    @Override
    public String getHintText() {
        // Example: it joins the string from R.string.str_search_in, a space and the configured
        // plural name, writes the result into filter_edit_text and returns it.
        String hint = getString(R.string.str_search_in) + " " + ConfigurationCache.IdeaPluralName;
        ((TextView) findViewById(R.id.filter_edit_text)).setText(hint);
        return hint;
    }

    /**
     * When embedded, the query is read from the parent's toolbar, since that toolbar holds the
     * search.
     */
    String getSearchQuery() {
        MAToolBar headerBar;
        if (getParent() != null) {
            headerBar = ((ProjectDetailsView) getParent()).headerBar;
        } else {
            headerBar = this.headerBar;
        }

        return headerBar.searchQuery();
    }

    @Override
    public void gotPush(@NonNull HashMap pushtable) {
        Log.w(TAG6, "gotPush - begin -" + pushtable);
        if (null != pushtable && pushtable.size() > 0) {
            if (pushtable.containsKey("pushType")) {
                int pushType = (Integer) pushtable.get("pushType");
                if (pushType == 1 || pushType == 3 || pushType == 5) {
                    updateNotificationList(pushType);
                }
            }
        }
    }

    @Override
    public void handleUI(@NonNull Message msg) {
        if (msg.arg1 == -133 && null == projectId) {
            if (headerBar != null) {
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.feedUnreadCount, MAConversationCache.getInstance().convUnreadCount);
            }
        } else if (getSupportFragmentManager() != null && pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof IdeaListFragment) {
                    ((IdeaListFragment) fragment).handleUI(msg);
                } else {
                    ((IdeaCampaignListFragment) fragment).handleUI(msg);
                }
            }
        }
    }


    @Override
    public void hideComposeBtn() {
        // Alpha is changed instead of visibility, so the button keeps its place in the layout.
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    /**
     * Sets the navigation flags on this activity and, when embedded, on the parent as well.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
        if (getParent() != null) {
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.image_action_btn) {
            int filter = (Integer) v.getTag();
            if (filter == R.drawable.action_add) {
                Intent intent = new Intent(activityRef.get(), ShareScreen.class);
                intent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                if (projectId != null && !projectId.isEmpty()) {
                    intent.putExtra("projectId", projectId);
                }
                makeActivityPerfromed();
                startActivity(intent);
            } else if (filter == R.drawable.main_menu_logo) {
                toggleDrawerLayoutNew();
            }
        } else if (v.getId() == R.id.sort_action) {
            Log.e(TAG6, "sort ideas");
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onMoreClick() {
        String[] defaultActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Ideas", true);
        List<String> shareList = new ArrayList<>(Arrays.asList(defaultActions));
        Utility.openComposeDialog(activityRef.get(), (ArrayList<String>) shareList).show();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            makeActivityPerfromed();
            if (projectId == null) {
                return super.onOptionsItemSelected(item);
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.setGotIMListener(null);
        }
        if (!isKeyPressed && getParent() != null) {
            isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        isKeyPressed = false;
        super.onResume();
        String action = getIntent().getAction();
        if (!"android.intent.action.VIEW".equals(action)) {
            if (Intent.ACTION_SEARCH.equals(action)) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }
        expandTabLayout();
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        isKeyPressed = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if (null != pushService) {
                pushService.registerPushNotifier(activityRef.get());
                pushService.setGotIMListener(activityRef.get());
            }
            registerFeedCountListener(activityRef.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.unRegisterPushNotifier(activityRef.get());
            unRegisterFeedCountListener();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull final View v, @NonNull MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: //Press
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;

                case MotionEvent.ACTION_UP: //Release
                    int viewId = CommonHelpers.animateViewId(1, 0.5f, v);
                    if (viewId == R.id.compose_btn) {
                        Utility.openComposeDialog(activityRef.get(), shareActions).show();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL: //Cancel in any case
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;

                default:
                    break;
            }
        } else {
            super.onTouch(v, event);
        }

        return true;
    }

    @Override
    protected void refreshView() {
        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onResume();
            }
        }
        super.refreshView();
    }

    @Override
    public void searchItem(@NotNull String query) {

        if (null != headerBar) {
            MAToolBar tool;
            if (getParent() != null) {
                tool = ((ProjectDetailsView) getParent()).headerBar;
            } else {
                tool = headerBar;
            }
            tool.setSearchQuery(query);
            searchOnServer(query);
        }
    }

    @Override
    public void searchOnServer(@NonNull String query) {

        RecentCache.INSTANCE.getRecentlySearchHints().add(query);

        Utility.hideKeyboard(activityRef.get());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchIdeaFragment");
        if (fragment != null) {
            ((SearchIdeaFragment) fragment).doFilter(query);
        }
    }


    /**
     * Shows the container and attaches the project join fragment for the current project.
     */
    public void setJointFragment() {

        findViewById(R.id.container).setVisibility(View.VISIBLE);

        attacheProjectJoinFragment(R.id.container, project);
    }


    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    /**
     * Lets callers run the base class message handling directly, bypassing this class's forwarding
     * to the tab fragments.
     */
    public void superHandleUI(@NonNull Message msg) {

        super.handleUI(msg);
    }

    @Override
    public void updateCounts() {
        mHandler.sendMessage(mHandler.obtainMessage(2, -133, -133));
    }

    @Override
    public void updateUniversalComposeOptions() {

        String[] defaultActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Ideas", false);
        shareActions = new ArrayList<>(Arrays.asList(defaultActions));
        if (shareActions.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void updateWhatsNewChats() {
    }


    /**
     * Keeps fragments and titles in parallel lists, so index i of one matches index i of the
     * other; addFragment must be called before the adapter is set.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            // With this behaviour only the shown tab reaches the resumed state, while the other
            // stays at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of a new one, which handleUI and refreshView
            // rely on to reach the live fragment.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After a restore, the fragment manager can hand back a re-created fragment instead of
            // the one added; writing it into the list keeps getItem pointing at the fragment on
            // screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }
    }
}
