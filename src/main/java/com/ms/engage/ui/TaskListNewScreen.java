/*
 * Hosts the task list, either on its own or inside a ProjectDetailsView parent, as a pager of
 * three tab fragments (pending, delegated, completed) or, in chat mode, a single project join
 * view. onCreate reads the intent extras and the stored tab, then builds the pager, the header
 * actions, search and the compose options, in that order. Search replaces the pager with a
 * SearchTaskFragment; server replies come through cacheModified as handler messages that handleUI
 * passes to that fragment. Cache-stale events and pushes refresh the tab on screen, the sort
 * dialog sets sortMode and asks the current tab to re-sort, and the selected tab is kept in
 * preferences under TASK_SELECTED_POS.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

import app.text.CommonHelpers;

/**
 * getParent() is checked throughout: when non-null it is cast to ProjectDetailsView, and that
 * parent's headerBar, drawer, back key and activity launching are used in place of this activity's
 * own.
 */
public class TaskListNewScreen extends ProjectBaseActivity implements
        View.OnClickListener, IUpdateFeedCountListener, IPushNotifier, OnHeaderItemClickListener, OnComposeActionTouch, SearchBarListener,
        RecentItemClick {

    private static final String LOG_TAG = TaskListNewScreen.class.getSimpleName();

    private TabLayout tabLayout;
    private NonSwipeableViewPager nonSwipeViewPager;
    private TaskPagerAdapter taskPagerAdapter;

    /**
     * Set first thing in onCreate and used everywhere this activity is passed on: it is what gets
     * registered as push notifier, IM listener and feed count listener. cacheModified returns null
     * once it has been cleared.
     */
    private WeakReference<TaskListNewScreen> activityRef;

    private Dialog sortDialog;
    SharedPreferences prefs;

    /**
     * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; onPause
     * only sets isActivityPerformed itself when this is false and a parent exists.
     */
    public boolean isKeyPressed = false;
    /**
     * Empty means the list is not scoped to a project. It is set from the "project_id" extra in
     * onCreate and then forces the Pending tab, adds the list button to the header, and is sent
     * with server searches and task creation.
     */
    protected String projID = "";

    /**
     * Read from the intent extras in onCreate. isChat swaps the tab pager for the project join
     * view, isPending forces the Pending tab, and fromProject is handed to each tab fragment and
     * to the server search.
     */
    boolean isPending, fromProject, isChat;

    // 0 = by sequence, 1 = by priority, 2 = by due date
    int sortMode = 0;
    /**
     * These match the tab positions in TaskPagerAdapter: 0 is Pending and 2 is Completed, while
     * position 1, Delegated, has no constant here.
     */
    public static final int PENDING = 0;
    public static final int COMPLETED = 2;

    /**
     * Index of the selected tab. In onCreate it is 0 for a project or for isPending, and otherwise
     * the stored TASK_SELECTED_POS; handleListFilterActions updates it.
     */
    protected int currentHeader = 0;
    public MAToolBar headerBar;

    public String landingPage;

    /**
     * Filled by updateUniversalComposeOptions with the share actions for "MangoTasks". An empty
     * list hides the compose button, and the compose dialog opened in onTouch lists these entries.
     */
    private ArrayList<String> composeOptions;

    private ViewPager viewPager;
    TaskPagerAdapter pagerAdapter;

    /**
     * Maps the three fixed tab positions to their fragment classes and titles; any other position
     * gives a null fragment and an empty title.
     */
    private class TaskPagerAdapter extends FragmentPagerAdapter {
        TaskPagerAdapter(FragmentManager fm) {
            // With this behavior only the fragment on the current tab reaches the resumed state
            // and the others stop at started, so a tab fragment's onResume work runs when its tab
            // is shown.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Three fixed tabs; the offscreen limit of 3 set in onCreate keeps all of them
            // attached once created.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            BaseTaskFragment fragment;
            switch (position) {
                case 0:
                    fragment = new TaskPendingListFragment();
                    break;
                case 1:
                    fragment = new TaskDelegatedListFragment();
                    break;
                case 2:
                    fragment = new TaskCompletedListFragment();
                    break;
                default:
                    return null;
            }
            // Runs as the pager creates each page, so projID and fromProject must already be read
            // from the intent; onCreate reads them before it calls setAdapter.
            fragment.setProjectDetailsParameters(projID, fromProject);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.pending);
                case 1:
                    return getString(R.string.delegated_task_title);
                case 2:
                    return getString(R.string.completed);
                default:
                    return "";
            }
        }
    }


    /**
     * Called from onDestroy and from the back key path that leaves the screen. In chat mode
     * taskPagerAdapter is null, so nothing is saved.
     */
    private void restoreRecentModels() {
        if (taskPagerAdapter != null) {
            // Saves the current tab so the next launch outside a project reopens it; this runs
            // only when taskPagerAdapter is set, and the position comes from nonSwipeViewPager.
            SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
            editor.putInt("TASK_SELECTED_POS", nonSwipeViewPager.getCurrentItem());
            editor.apply();
        }
    }

    /**
     * Clears every action view on the visible header, then adds the title and the buttons for the
     * current mode. It runs from onCreate and again on each tab change in handleListFilterActions.
     */
    private void storeRecentModels() {
        MAToolBar headerViewBar = headerBar;
        // When hosted, the parent's toolbar is the one on screen, so the title and actions go
        // there.
        if (getParent() != null && getParent() instanceof ProjectDetailsView) {
            headerViewBar = ((ProjectDetailsView) getParent()).headerBar;
        }
        headerViewBar.removeAllActionViews();
        if (fromProject || isChat)
            headerViewBar.setActivityName(isChat ? getString(R.string.str_messenger) : TaskCache.taskLabel, activityRef.get(), (fromProject || isChat));
        else
            headerViewBar.setActivityName(isChat ? getString(R.string.str_messenger) : TaskCache.taskLabel, activityRef.get(), false, false, true);

        // Only the screen outside a project shows the unread notification and conversation counts.
        if (projID == null || projID.isEmpty())
            headerViewBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        // onClick matches the sort_action drawable against the button's tag to open the sort
        // dialog, and updateHeaderBarUI looks up the same tag.
        if (!isChat && AppManager.isMangoTasks)
            headerViewBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, activityRef.get());
        // A hosted activity shows the parent's toolbar, so its own action bar is hidden.
        if (getParent() != null) {
            getSupportActionBar().hide();
        }
        // Inside a project the list icon toggles the drawer, because onClick matches its
        // main_menu_logo tag.
        if (projID != null && !projID.isEmpty())
            headerViewBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
    }


    @Override
    protected void onResume() {
        isKeyPressed = false;
        super.onResume();

        // A search intent hides the large progress view; view intents skip this check.
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            String action = getIntent().getAction();
            boolean isActionSearch = Intent.ACTION_SEARCH.equals(action);

            if (isActionSearch)
                findViewById(R.id.progress_large).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Drops the IM listener that onStart set while the screen is paused. The push notifier
        // stays registered until onStop.
        PushService ps = PushService.getPushService();

        if (ps != null)
            ps.setGotIMListener(null);

        // When hosted and isKeyPressed is false, isActivityPerformed is still set here, so a
        // hosted screen marks it on every pause.
        if (!isKeyPressed && this.getParent() != null)
            isActivityPerformed = true;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are registered only while the push service is running, but onStop unregisters
        // them whenever a service instance exists.
        if (PushService.isRunning) {
            PushService ps = PushService.getPushService();

            if (ps != null) {
                ps.registerPushNotifier(activityRef.get());
                ps.setGotIMListener(activityRef.get());
            }
            registerFeedCountListener(activityRef.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService ps = PushService.getPushService();
        if (ps != null) {
            ps.unRegisterPushNotifier(activityRef.get());
            unRegisterFeedCountListener();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy() - begin" + this);
        restoreRecentModels();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any other step, because the preference lookup, the toolbar and every
        // listener registration below use activityRef.get().
        activityRef = new WeakReference<>(this);
        Intent parentIntent = getIntent();
        Log.d(LOG_TAG, "onCreate:");

        prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        landingPage = prefs.getString("domain_landing_page", "D");

        //set menu drawer according to interface type
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("project_id") != null)
            setProjectMenuDrawer(R.layout.mangotask_layout_navigation, true);
        else if (isBottomNavigationOn || getIntent().hasExtra("from_side_navigation"))
            super.setMenuDrawer(R.layout.tasklist_new_tab_layout);
        else
            setContentView(R.layout.tasklist_new_tab_layout);

        // finish() does not return from onCreate, so an intent without extras still runs the rest
        // of the setup below.
        Bundle extras = parentIntent.getExtras();
        if (extras != null) {
            // Runs before the flags below are read from the extras.
            openScreenFromPendingIntent(parentIntent);
            if (extras.containsKey("fromProject"))
                fromProject = extras.getBoolean("fromProject");
            if (extras.containsKey("isChat"))
                isChat = extras.getBoolean("isChat");
            if (extras.containsKey("isPending"))
                isPending = extras.getBoolean("isPending");
            if (extras.getString("project_id") != null)
                projID = activityRef.get().getIntent().getExtras().getString("project_id");
        } else {
            makeActivityPerfromed();
            finish();
        }

        // Example: with no project, a stored TASK_SELECTED_POS of 2 and isPending false, the
        // screen opens on Completed; with isPending true the same case opens on Pending.
        if (projID != null && !projID.isEmpty()) {
            currentHeader = PENDING;
        } else {
            currentHeader = prefs.getInt("TASK_SELECTED_POS", PENDING);
        }

        if (isPending)
            currentHeader = PENDING;

        Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);
        TaskCache.initProjectTaskMap();

        // Chat mode has no pager, so nonSwipeViewPager and taskPagerAdapter stay null;
        // getCurrentFragment, refreshView and restoreRecentModels check for that.
        if (isChat) {
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.searchBtn).setVisibility(View.GONE);
            setJointFragment();
        } else {
            tabLayout = findViewById(R.id.tabs);
            MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
            tabLayout.setVisibility(View.VISIBLE);
            nonSwipeViewPager = findViewById(R.id.viewpager);
            nonSwipeViewPager.setVisibility(View.VISIBLE);
            nonSwipeViewPager.setOffscreenPageLimit(3);
            taskPagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
            nonSwipeViewPager.setAdapter(taskPagerAdapter);
            // The change listener gets this activity, and setupWithViewPager takes the tab titles
            // from getPageTitle.
            nonSwipeViewPager.addOnPageChangeListener(new TaskListPageChangeListener(this));
            tabLayout.setupWithViewPager(nonSwipeViewPager);
            // The tab is selected only after the adapter and the tabs are wired, so the stored or
            // forced tab is the first one shown.
            nonSwipeViewPager.setCurrentItem(currentHeader);
            View composeBtn = findViewById(R.id.compose_btn);
            Utility.setComposeBtnColor(activityRef.get(), composeBtn);
            // Only the side navigation entry makes this activity the compose button's touch
            // listener, which lets onTouch open the compose dialog.
            if (getIntent().hasExtra("from_side_navigation")) {
                composeBtn.setVisibility(View.VISIBLE);
                composeBtn.setOnTouchListener(activityRef.get());
            } else if (fromProject) {
                composeBtn.setVisibility(View.VISIBLE);
            } else
                composeBtn.setVisibility(View.GONE);
        }

        // Search is attached to whichever header bar is on screen, the parent's when hosted, and
        // tapping the search container activates it there.
        if (!isChat) {
            (getParent() != null ? ((ProjectDetailsView) getParent()).headerBar : headerBar).setSearchBar(activityRef.get());
            MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.searchBar));
            MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchContainer));
            findViewById(R.id.searchContainer).setOnClickListener(view -> (getParent() != null ? ((ProjectDetailsView) getParent()).headerBar : headerBar).activateSearch());
        }
        // Header actions are built once the header bar exists. Compose options come last so that
        // an empty list can hide the compose button made visible above.
        storeRecentModels();
        updateUniversalComposeOptions();
    }

    @Override
    public void isSearchUIEnable(boolean isSearchEnable) {
        // While searching, the pager and its controls are hidden and a new SearchTaskFragment
        // fills the container, with any old one removed first. commitNow lets filterQuery,
        // searchOnServer and handleUI find it by tag at once.
        if (isSearchEnable) {
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.searchBtn).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchTaskFragment");
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

            SearchTaskFragment fragment2 = new SearchTaskFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment2, "SearchTaskFragment").commitNow();
        } else {
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            // The compose button comes back only when there are compose options, matching the rule
            // in updateUniversalComposeOptions.
            if (!composeOptions.isEmpty())
                findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    final BaseTaskFragment getCurrentFragment() {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and
        // with the default item id equal to the position this finds the fragment on the current
        // tab. It returns null before the pager has attached that page, and in chat mode, where
        // nonSwipeViewPager is not set.
        if (nonSwipeViewPager == null)
            return null;
        return (BaseTaskFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + nonSwipeViewPager.getId() + ":" + nonSwipeViewPager.getCurrentItem());
    }

    @Override
    public void UIStale(int event) {
        // Only these four event codes are passed on, as message what 1 with the event in arg1;
        // handleUI refreshes the current tab for 103, 104 and 105.
        switch (event) {
            case 154:
            case 103:
            case 104:
            case 105:
                Message msg = mHandler.obtainMessage(1, event, event);
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public MResponse cacheModified(MTransaction trn) {
        // The base class runs first and keeps the response when it marks it handled. Only request
        // type 326 is processed here; every other type returns the response untouched.
        if (activityRef.get() == null)
            return null;
        MResponse response = super.cacheModified(trn);
        int requestType = trn.requestType;
        if (response.isHandled)
            return response;

        Message msg;
        if (!response.isError) {
            switch (requestType) {
                case 326:
                    HashMap<String, String> map = (HashMap<String, String>) trn.extraInfo;
                    String searchString = map.get("searchString");
                    // On success the message is what 2, arg1 3, arg2 the request type and obj the
                    // search string: the codes handleUI checks before it passes the string to
                    // SearchTaskFragment.
                    msg = mHandler.obtainMessage(2, 3, requestType, searchString);
                    break;
                default:
                    return response;
            }
        } else {
            String reason = response.errorString;
            switch (requestType) {
                case 326:
                    // A non-blank error reason is posted first as a what -1 message; a what 2
                    // message is sent after it either way.
                    if (reason != null && reason.trim().length() > 0) {
                        msg = mHandler.obtainMessage(-1, 0, 0, reason);
                        mHandler.sendMessage(msg);
                    }
                    msg = mHandler.obtainMessage(2, requestType, 4);
                    break;
                default:
                    return response;
            }
        }
        mHandler.sendMessage(msg);

        return response;
    }

    String getSearchQuery() {
        // Reads from the parent's header bar when hosted, since onCreate attached the search field
        // there.
        return (getParent() != null ? ((ProjectDetailsView) getParent()).headerBar : headerBar).searchQuery();
    }

    @Override
    public void filterQuery(@NotNull String query) {
        // Filtering stays local to the search fragment; the query is dropped when no such fragment
        // is attached.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchTaskFragment");
        if (fragment != null) {
            ((SearchTaskFragment) fragment).doFilter(query);
        }
    }

    @Override
    public void searchOnServer(@NotNull String query) {
        // Records the query in the recent search hints before the request. The request carries
        // projID and fromProject, so the search runs with this screen's project context.
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchTaskFragment");
        if (fragment != null) {
            ((SearchTaskFragment) fragment).setServerSearchingHint();
        }
        RequestUtility.getSearchTaskList(activityRef.get(), query, projID, fromProject);
    }

    @Override
    public void searchItem(@NotNull String query) {
        // Puts the query into the search field of the visible header bar, then runs the same
        // server search as typed input. Nothing happens while headerBar is not yet built.
        if (headerBar != null) {
            (getParent() != null ? ((ProjectDetailsView) getParent()).headerBar : headerBar).setSearchQuery(query);
            searchOnServer(query);
        }
    }

    @NotNull
    @Override
    public String getHintText() {
        // Besides returning the hint, it writes the same text into filter_edit_text.
        String text = getString(R.string.str_search_in) + " " + TaskCache.taskNamePlural;
        ((TextView) findViewById(R.id.filter_edit_text)).setText(text);
        return text;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View selectedView, int arg2, long arg3) {
        super.onItemClick(arg0, selectedView, arg2, arg3);
    }

    @Override
    public void gotPush(HashMap map) {

        CommonHelpers.logMapValue("gotPush - begin -", map, LOG_TAG);
        // A push with no pushType is ignored; types 1, 3 and 5 update the notification list and
        // every other type is ignored.
        if (map != null && map.size() > 0 && map.containsKey("pushType")) {
            int pushType = ((Integer) map.get("pushType")).intValue();
            switch (pushType) {
                case 1:
                case 3:
                case 5:
                    updateNotificationList(pushType);
                    break;
                default:
                    break;
            }
        }

    }

    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    @Override
    public void handleUI(Message msg) {
        int category = msg.what;
        switch (category) {
            case 1:
                switch (msg.arg1) {
                    case 103:
                    case 104:
                    case 105:
                        // All three tabs' request-sent flags are cleared, not only the current
                        // tab's, before the tab on screen refreshes. A null fragment means the
                        // page is not attached yet or the screen is in chat mode.
                        TaskCache.isPendingTaskRequestSent = false;
                        TaskCache.isDelegatedTaskRequestSent = false;
                        TaskCache.isCompletedTaskRequestSent = false;
                        BaseTaskFragment fragment = getCurrentFragment();
                        if (fragment != null)
                            fragment.onRefresh();
                        break;
                }
                break;
            case 2:
                Fragment fragment = null;
                switch (msg.arg1) {
                    case 3:
                        switch (msg.arg2) {
                            case 326:
                                fragment = getSupportFragmentManager().findFragmentByTag("SearchTaskFragment");
                                if (fragment != null) {
                                    String searchText = msg.obj.toString();
                                    headerBar.searchQuery();
                                    if (getParent() != null)
                                        ((ProjectDetailsView) getParent()).headerBar.searchQuery();
                                    ((SearchTaskFragment) fragment).setServerData(searchText);
                                }
                                break;
                            default:
                        }
                        break;


                    default:
                }
                break;

            default:
        }
    }

    public void superHandleUI(Message msg) {
        super.handleUI(msg);
    }

    @Override
    public void handleListFilterActions(String s) {
        CommonHelpers.logStringValue("setFilterListActions 11>>>>>>>>", s, "ReactActivity");
    }

    @Override
    public void handleListFilterActions(int position) {
        CommonHelpers.logIntValue("handleListFilterActions>>>>>>>>", position, "ReactActivity");
        // Picking the current tab again does nothing. Otherwise the sort resets to sequence and
        // the tab is stored, then the header is rebuilt before the pager moves; going from tab 0
        // to 2 stores TASK_SELECTED_POS 2 and shows Completed.
        if (currentHeader != position) {
            sortMode = 0;
            final SharedPreferences.Editor editor = prefs.edit();
            currentHeader = position;
            editor.putInt("TASK_SELECTED_POS", currentHeader);
            editor.apply();
            storeRecentModels();
            nonSwipeViewPager.setCurrentItem(currentHeader);
        }
    }

    @Override
    public void setFilterListActions(String s) {
        CommonHelpers.logStringValue("setFilterListActions>>>>>>>>", s, "ReactActivity");
    }

    @Override
    public void onClick(final View v) {
        final int vId = v.getId();
        if (vId == R.id.image_action_btn) {
            // The tag holds a drawable resource id, compared against the ones passed to
            // setTextAwesomeButtonAction in storeRecentModels.
            int tag = (int) v.getTag();
            if (tag == R.drawable.main_menu_logo) {
                if (this.getParent() != null) {
                    ((ProjectDetailsView) this.getParent()).toggleDrawerLayoutNew();
                } else {
                    toggleDrawerLayoutNew();
                }
            } else if (tag == R.drawable.sort_action) {
                // The dialog puts a checkmark on the current sort mode: 0 is sequence, 1 is
                // priority, and any other value is due date.
                int mode = sortMode;

                sortDialog = new Dialog(this);
                sortDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                sortDialog.setContentView(R.layout.task_sort_layout);
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                sortDialog.setCanceledOnTouchOutside(true);

                TextView bySequence = sortDialog.findViewById(R.id.by_sequence);
                TextView byPriority = sortDialog.findViewById(R.id.by_priority);
                TextView byDueDate = sortDialog.findViewById(R.id.by_due_date);

                // Inside a project the dialog's arrow gets 50 dp of right padding.
                if (projID != null && !projID.isEmpty()) {
                    sortDialog.findViewById(R.id.arrow_up).setPadding(0, 0, UiUtility.dpToPx(activityRef.get(), 50.0f), 0);
                }

                // The three options call back into this same onClick, where the else branch below
                // changes sortMode.
                bySequence.setOnClickListener(this);
                byPriority.setOnClickListener(this);
                byDueDate.setOnClickListener(this);

                PressEffectHelper.attach(bySequence);
                PressEffectHelper.attach(byPriority);
                PressEffectHelper.attach(byDueDate);

                TextView dialogSelectedInfo = bySequence;


                switch (mode) {
                    case 0:
                        dialogSelectedInfo = bySequence;
                        break;
                    case 1:
                        dialogSelectedInfo = byPriority;
                        break;
                    default:
                        dialogSelectedInfo = byDueDate;
                        break;
                }

                dialogSelectedInfo.setEms(8);
                dialogSelectedInfo.setCompoundDrawablePadding(4);
                Drawable rightDrawable = getResources().getDrawable(R.drawable.checkmark);
                // App type 6 keeps the checkmark's own colors; every other type tints it with the
                // theme color.
                if (EngageApp.getAppType() != 6) {
                    rightDrawable.setColorFilter(activityRef.get().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);
                }
                dialogSelectedInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

                // The dialog is anchored top-left at the tapped button's window position, shifted
                // 5 px left; a button at (900, 60) gives x 895 and y 60.
                final WindowManager.LayoutParams layoutParams = sortDialog.getWindow().getAttributes();
                int[] markingIconLocation = new int[2];
                v.getLocationInWindow(markingIconLocation);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = markingIconLocation[0] - 5;
                layoutParams.y = markingIconLocation[1];

                sortDialog.setOnDismissListener(DialogInterface::dismiss);
                sortDialog.show();
            } else {
                // Any other header action opens AdvancedTaskDetails with request code 1, with the
                // project id when there is one. When hosted, the parent launches it.
                Intent intent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
                makeActivityPerfromed();
                if (projID != null && projID.trim().length() > 0)
                    intent.putExtra("createTaskForProjectID", projID);
                if (this.getParent() != null) {
                    getParent().startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 1);
                }
            }

        } else {
            // A sort choice expands the app bar, stores the mode, closes the dialog and asks the
            // current tab to re-sort. These ids exist only in the sort dialog, so sortDialog is
            // already set when this branch runs.
            if (vId == R.id.by_sequence) {
                openTeamFilter();
                sortMode = 0;


            } else if (vId == R.id.by_priority) {
                openTeamFilter();
                sortMode = 1;

            } else if (vId == R.id.by_due_date) {
                openTeamFilter();
                sortMode = 2;

            } else {
                // Clicks not handled here go to the base class and skip the dismiss and sort
                // steps.
                super.onClick(v);
                return;
            }
            sortDialog.dismiss();
            getCurrentFragment().sortList();

        }
    }

    public void openTeamFilter() {
        ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home marks the activity as performed and finishes. Every other menu item is consumed
        // here without reaching the base class.
        if (item.getItemId() == android.R.id.home) {
            makeActivityPerfromed();
            finish();
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When hosted, back is forwarded to the parent first and is then still handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getParent() != null) {
                getParent().onKeyDown(keyCode, event);
            }
            if (this.mMenuDrawer != null) {
                int drawerState = this.mMenuDrawer.getDrawerState();

                // When the menu is open or opening, back closes the
                // drawer; otherwise back leaves the screen.
                if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {

                    SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    String landPage = pref.getString("domain_landing_page", "D");
                    // Unless tasks is the landing page, the drawer selection and the active screen
                    // go back to the stored landing index, and the current tab is saved before the
                    // screen closes.
                    if (!landPage.equalsIgnoreCase("TASK")) {
                        int pos = pref.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(pos);
                        Utility.setActiveScreenPosition(activityRef.get(), pos);
                        restoreRecentModels();
                        makeActivityPerfromed();
                    }
                    finish();
                    return true;
                }
                mMenuDrawer.closeMenu();
                return true;
            }
        }
        // Keys other than back, and back when there is no drawer, are left to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the tab on screen; the other tabs do not receive them.
        BaseTaskFragment fragment = getCurrentFragment();
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    protected void updateHeaderBarUI(int position) {
        // Does nothing while search is open. Otherwise the sort button on the visible header is
        // made visible, and the search button is shown only when that button exists and the
        // header's search view is hidden; chat mode always hides it.
        if (isSearchActive())
            return;

        if (!isChat) {
            MAToolBar actionBar;
            View textView;
            if (getParent() != null && this.headerBar != null) {
                actionBar = ((ProjectDetailsView) getParent()).headerBar;
                textView = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.sort_action);
                if (textView == null) return;
                textView.setVisibility(View.VISIBLE);
                if (((ProjectDetailsView) getParent()).headerBar.isSearchViewVisible())
                    return;
            } else {
                actionBar = this.headerBar;
                if (actionBar == null) return;
                textView = this.headerBar.getActionBtnTextByTag(R.drawable.sort_action);
                if (textView == null) return;
                textView.setVisibility(View.VISIBLE);
                if (this.headerBar.isSearchViewVisible())
                    return;
            }
            findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.searchBtn).setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        isKeyPressed = false;
    }

    /**
     * Marks that this screen started the navigation. isKeyPressed is read in onPause and reset in
     * onResume and onServiceStartCompleted.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
    }

    @Override
    protected void refreshView() {
        if (getSupportFragmentManager() != null && taskPagerAdapter != null) {
            // Calls onResume on the fragment attached for the tab on screen.
            Fragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.onResume();
            }
        }
        // The base refresh runs after the tab on screen has been resumed.
        super.refreshView();
    }

    @Override
    public void updateWhatsNewChats() {
    }

    @Override
    public void updateCounts() {
        // Posts a what 2 message with both args set to -133 to mHandler.
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    public void setJointFragment() {
        // Used in chat mode in place of the pager: it shows the container and attaches the join
        // view for the project found by projID. Any exception is printed and swallowed, so the
        // screen still opens without that view.
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        Project mProject = MATeamsCache.getProject(projID);
        try {
            attacheProjectJoinFragment(R.id.container, mProject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    public boolean isSearchActive() {
        // Checks this activity's header bar first and then the parent's when hosted; headerBar
        // must already be built, as it is from onCreate on.
        if (headerBar.isSearchViewVisible())
            return true;
        else if (getParent() != null)
            return ((ProjectDetailsView) getParent()).headerBar.isSearchViewVisible();

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The compose button shrinks to half scale on press and grows back on cancel. On release
        // the dialog opens only when animateAndGetId reports the compose button, and every event
        // is consumed, including those for other views after the base class sees them.
        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    int clickedViewId = CommonHelpers.animateAndGetId(1.0f, 0.5f, v);
                    if (clickedViewId == R.id.compose_btn)
                        Utility.openComposeDialog(activityRef.get(), composeOptions).show();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
            }
            return true;
        } else
            super.onTouch(v, event);
        return true;
    }


    @Override
    public void hideComposeBtn() {
        // Alpha hides the button without changing its visibility or its place in the layout,
        // unlike the GONE used during search.
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    @Override
    public void onMoreClick() {
        // Builds the share dialog from the same "MangoTasks" actions as the compose options, but
        // with the flag set to true.
        String[] handlerAppsList = Utility.getAppsRelatedShareActions(activityRef.get(), "MangoTasks", true);
        Dialog shareDialog = Utility.openComposeDialog(activityRef.get(), new ArrayList<>(Arrays.asList(handlerAppsList)));
        shareDialog.show();
    }

    @Override
    public void updateUniversalComposeOptions() {
        String[] handlerAppsList = Utility.getAppsRelatedShareActions(activityRef.get(), "MangoTasks", false);
        composeOptions = new ArrayList<>(Arrays.asList(handlerAppsList));
        // An empty list hides the compose button; a non-empty one leaves whatever visibility
        // onCreate set.
        if (composeOptions.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

}
