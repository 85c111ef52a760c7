/*
 * Shows the question feed as four filter tabs (all, answered, unanswered, pinned). Each tab is a
 * QuestionsFeedListViewFragment in a view pager, and a search screen can replace the tabs. The
 * chosen filter index is kept in selectedFilterPosition and saved under "QUESTION_SELECTED_POS".
 * It can be changed from the popup list, from handleListFilterActions, or restored in onCreate to
 * pick the starting tab. Cache changes, handler messages and long presses go to whichever page is
 * current, found through getCurrentFragment. Search calls reach the SearchCommonFragment only
 * while it is attached under that tag.
 */
package com.ms.engage.ui.feed.questions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.MoreOptionsAdapter;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.search.SearchCommonFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.ColorDrawable;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

import app.text.CommonHelpers;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class QuestionsActivity extends EngageBaseActivity implements IUpdateFeedCountListener, OnComposeActionTouch, SearchBarListener, RecentItemClick {
    public static final int SHOW_ALL = 1;
    protected static final int UNREAD = 0;
    Integer lastClickedPosition;
    public boolean isUpdating;
    public int statusBarHeight;
    public MAToolBar headerBar;
    public int selectedFilterPosition;
    String currentVersion;
    public String landingPage;
    int[] filterTitles = new int[4];
    /**
     * Popup row handler. It always dismisses the popup first, and acts only when the clicked row
     * has a tag. If the current page is a question list, it sets that page's filter and reloads
     * it, commits the index to preferences synchronously, and redraws the header. The view pager's
     * current tab is not changed here.
     */
    AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unused")
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (filterPopup != null) {
                filterPopup.dismiss();
                filterPopup = null;
            }
            if (v.getTag() != null) {
                lastClickedPosition = position;
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof QuestionsFeedListViewFragment) {
                    selectedFilterPosition = position;
                    QuestionsFeedListViewFragment questionsFeedListViewFragment = (QuestionsFeedListViewFragment) fragment;
                    questionsFeedListViewFragment.selectedFilterPosition = position;
                    questionsFeedListViewFragment.setCurrentRequestFlag();
                    questionsFeedListViewFragment.loadFeeds();
                    Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                    editor.putInt("QUESTION_SELECTED_POS", position);
                    editor.commit();
                    customizeHeaderBar();
                }
            }
        }
    };
    /**
     * Every context lookup in this class goes through this reference, which onCreate sets to this
     * activity before anything else reads it.
     */
    SoftReference<QuestionsActivity> activityRef;
    private ArrayList<String> shareActions = null;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private View composeButton;
    private FilterPagerAdapter pagerAdapter;
    private SharedPreferences prefs;
    /**
     * Non-null only while the filter popup is showing. The dismiss listener clears it, so each
     * open builds a fresh popup.
     */
    RelativePopupWindow filterPopup;

    /**
     * Builds and shows the filter popup under the header toolbar, listing the four question
     * filters with the current one highlighted. Clicks go to filterItemClickListener.
     */
    private void storeRecentModels() {
        // Popup width is the measured width of the longest filter label, taken in dp, plus 60dp of
        // padding, and that sum is then converted to pixels once with dpToPx.
        int width = (int) (new Paint().measureText(getString(R.string.str_unanswered_questions)) / getResources().getDisplayMetrics().density) + 60;
        width = UiUtility.dpToPx(activityRef.get(), width);
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        View contentView = inflater.inflate(R.layout.pinned_filter_layout, null);
        // On API 21 and 22 the popup is made through the constructor with focusable set to true.
        // Other levels use the context constructor and set content and width afterwards.
        if (Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP_MR1 == Build.VERSION.SDK_INT) {
            filterPopup = new RelativePopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            filterPopup = new RelativePopupWindow(activityRef.get());
            filterPopup.setContentView(contentView);
            filterPopup.setWidth(width);
        }
        filterPopup.setOutsideTouchable(true);
        // Index order here must match the pager tabs: 0 all, 1 answered, 2 unanswered, 3 pinned,
        // because a row position is used directly as the filter index.
        filterTitles[0] = R.string.str_all_questions;
        filterTitles[1] = R.string.str_answered_questions;
        filterTitles[2] = R.string.str_unanswered_questions;
        filterTitles[3] = R.string.str_pinned_questions;
        MoreOptionsAdapter moreOptionsAdapter = new MoreOptionsAdapter(activityRef.get(), filterTitles, R.color.list_item_text_selector);
        moreOptionsAdapter.setSelPosition(selectedFilterPosition);
        ListView filterList = contentView.findViewById(R.id.more_option_list);
        filterList.setAdapter(moreOptionsAdapter);
        filterList.setOnItemClickListener(filterItemClickListener);
        filterPopup.setOnDismissListener(() -> {
            if (filterPopup != null) {
                filterPopup.dismiss();
                filterPopup = null;
            }
        });
        filterPopup.setBackgroundDrawable(new ColorDrawable());
        filterPopup.showOnAnchor(headerBar.toolbar, 2, 0, false);
    }

    /**
     * Super always runs first, so the base class handles every transaction. When the current page
     * is a BaseQuestionsFeedListFragment, that page's response is returned in place of super's.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (getSupportFragmentManager() == null) {
            return response;
        }
        if (adapter == null) {
            return response;
        }
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return response;
        }
        if (currentFragment instanceof BaseQuestionsFeedListFragment) {
            return ((BaseQuestionsFeedListFragment) (currentFragment)).cacheModified(transaction);
        } else {
            return response;
        }
    }

    @Override
    public void updateWhatsNewChats() {
    }

    /**
     * Clears action views before rebuilding, so repeated calls after each filter change do not
     * stack icons. Title and badge counts come from global caches.
     */
    protected void customizeHeaderBar() {
        headerBar.removeAllActionViews();
        headerBar.setActivityName(ConfigurationCache.QuestionLabel, activityRef.get(), false, false, true);
        headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
    }

    /**
     * Marks the user as not last logged in and stops auto refresh. It sets both Cache refresh
     * flags to true, then finishes with RESULT_CANCELED.
     */
    @Override
    public void exitApp() {
        Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
        editor.putBoolean("last_logged_in", false);
        editor.commit();
        isActivityPerformed = true;
        stopAutoRefreshThread();
        Cache.refreshFeedsRequestNotSent = true;
        Cache.refreshUnreadFeedsRequestNotSent = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void expandTabLayout() {
        ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true, true);
    }

    /**
     * Only an empty or whitespace-only query does anything here: it makes the attached search
     * fragment show recent items again. Real searches go through searchOnServer.
     */
    @Override
    public void filterQuery(@NotNull String query) {
        Fragment fragmentInActivity = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (fragmentInActivity != null && query.trim().isEmpty()) {
            ((SearchCommonFragment) fragmentInActivity).attacheRecent();
        }
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager id>:<item>".
     * For example, tab 2 is looked up as "android:switcher:" plus the pager id plus ":2". The
     * result is null before the page is created or when there is no pager.
     */
    public Fragment getCurrentFragment() {
        if (viewPager != null) {
            return getSupportFragmentManager().findFragmentByTag(CommonHelpers.newBuilderFromString("android:switcher:").append(viewPager.getId())
                    .append(":").append(viewPager.getCurrentItem()).toString());
        } else {
            return null;
        }
    }

    /**
     * Besides returning the hint, for example "Search in" plus a space plus the configured plural
     * name, this also writes it into the filter text field.
     */
    @Override
    @NotNull
    public String getHintText() {
        String hint = getString(R.string.str_search_in) + " " + ConfigurationCache.QuestionPluralName;
        ((TextView) findViewById(R.id.filter_edit_text)).setText(hint);
        return hint;
    }

    public void handleListFilterActions(int filterPos) {
        // Re-selecting the current filter does nothing, so no refresh or preference write happens.
        // selectedFilterPosition is set before the fragment lookup, so it changes even when
        // no page is attached.
        if (selectedFilterPosition == filterPos) return;
        selectedFilterPosition = filterPos;
        customizeHeaderBar();
        Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
        editor.putInt("QUESTION_SELECTED_POS", filterPos);
        selectedFilterPosition = filterPos;
        editor.commit();
        headerBar.hideProgressLoaderInUI();
        if (getSupportFragmentManager() == null) return;
        // A missing or non-question page leaves the new index saved but refreshes nothing.
        Fragment frag = getCurrentFragment();
        if (frag == null) return;
        if (frag instanceof BaseQuestionsFeedListFragment) {
            BaseQuestionsFeedListFragment listView = ((BaseQuestionsFeedListFragment) frag);
            listView.updateUI();
            // When a team filter is set, the page's lastRefresh is emptied before
            // teamChangeRefresh runs.
            if (!Cache.selectedFilterTeam.isEmpty()) {
                listView.lastRefresh = "";
            }
            listView.teamChangeRefresh();
        }
    }

    /**
     * Forwards the message only to a current page that is attached and is a question list. This
     * override does not call super, which is why handleUIinParent exists.
     */
    @Override
    public void handleUI(Message msg) {
        if (getSupportFragmentManager() == null) return;
        if (adapter == null) return;
        Fragment currentFrag = getCurrentFragment();
        if (currentFrag == null) return;
        if (!currentFrag.isAdded()) return;
        if (currentFrag instanceof BaseQuestionsFeedListFragment) {
            ((BaseQuestionsFeedListFragment) (currentFrag)).handleUI(msg);
        }
    }

    /** A new question's answer (68): the visible tab redraws its list. */
    @Override
    public void UIStale(int operation) {
        // Any other operation code is ignored. Code 68 posts message 1 to mHandler with the
        // operation as arg1 and 3 as arg2.
        if (operation == 68)
            mHandler.sendMessage(mHandler.obtainMessage(1, operation, 3));
    }

    /**
     * Lets pages reach the base-class handleUI, which the override above bypasses.
     */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    /**
     * Only the alpha changes. Visibility, which isSearchUIEnable controls, is left as it is.
     */
    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    /**
     * Enabling puts a new SearchCommonFragment into feedContainer under the "SearchCommonFragment"
     * tag that filterQuery and searchOnServer look up. It uses commitAllowingStateLoss so the
     * commit does not throw after state is saved. Disabling hides the container and restores the
     * tab UI, but does not remove that fragment.
     */
    @Override
    public void isSearchUIEnable(boolean enable) {
        if (enable) {
            findViewById(R.id.feedContainer).setVisibility(View.VISIBLE);
            FragmentManager feedFragment = getSupportFragmentManager();
            if (feedFragment != null) {
                feedFragment.beginTransaction().replace(R.id.feedContainer, new SearchCommonFragment(), "SearchCommonFragment").commitAllowingStateLoss();
            }
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            composeButton.setVisibility(View.GONE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.GONE);
        } else {
            headerBar.hideSearchIcon();
            findViewById(R.id.feedContainer).setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            composeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        int clickedViewId = view.getId();
        // The filter layout, the title and the title image all open the filter popup. The three
        // rating buttons update the app-rating preferences.
        switch (clickedViewId) {
            case R.id.feed_filter_action_layout:
                storeRecentModels();
                break;
            case R.id.activity_title:
            case R.id.activity_title_img:
                storeRecentModels();
                break;
            case R.id.no_thanks_btn_id:
                // "No thanks" saves the shown flag with apply(). The rate button below uses
                // commit() so the flag is written before the store page opens.
                SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putBoolean("isAppRaterDlgShown", true);
                editor.apply();
                break;
            case R.id.remind_later_btn_id:
                Utility.setAppRatingTriggerTime(activityRef.get(), 172800000L);
                break;
            case R.id.rate_app_btn_id:
                isActivityPerformed = true;
                pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
                editor = pref.edit();
                editor.putBoolean("isAppRaterDlgShown", true);
                editor.commit();
                // The store link is the get_suite_uri string followed by this app's package name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri) + getPackageName()));
                startActivity(intent);
                break;
        }
        // This runs after the switch. Every id except image_action_btn, including those handled
        // above, also goes to super.onClick.
        if (clickedViewId == R.id.image_action_btn) {
            Intent questionDialogIntent = new Intent(activityRef.get(), ShareScreen.class);
            questionDialogIntent.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
            isActivityPerformed = true;
            startActivity(questionDialogIntent);
        } else {
            super.onClick(view);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int drawerState = mMenuDrawer.getDrawerState();
            // When the drawer is open or opening, Back only closes the
            // drawer.
            if ((drawerState == MenuDrawer.STATE_OPEN)
                    || (drawerState == MenuDrawer.STATE_OPENING)) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                // When questions are not the domain landing page (compared case-insensitively; the
                // default read in onCreate is "D"), the drawer selection and active screen go back
                // to the saved landing index before finishing.
                if (!landingPage.equalsIgnoreCase("QUESTION")) {
                    int landingIndex = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(landingIndex);
                    Utility.setActiveScreenPosition(activityRef.get(), landingIndex);
                    isActivityPerformed = true;
                }
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            boolean consumed = showExitDialog();
            if (!consumed) {
                exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards a long press to the current page only when it is a question list.
     */
    public void onLongRecyclerItem(View view, int position) {
        if (getSupportFragmentManager() == null) return;
        if (adapter == null) return;
        Fragment fragment = getCurrentFragment();
        if (fragment == null) return;
        if (fragment instanceof BaseQuestionsFeedListFragment) {
            ((BaseQuestionsFeedListFragment) (fragment)).onLongRecyclerItem(view, position);
        }
    }

    @Override
    public void onMoreClick() {
        // Passes true as the third argument, while onCreate builds shareActions with false. Each
        // call makes a new list for the dialog.
        String[] defaultPageActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Questions", true);
        Utility.openComposeDialog(activityRef.get(), new ArrayList<>(Arrays.asList(defaultPageActions))).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here, so it must come before every findViewById below.
        super.setMenuDrawer(R.layout.new_feeds_home_layout);
        activityRef = new SoftReference<>(this);
        prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        landingPage = prefs.getString("domain_landing_page", "D");
        currentVersion = prefs.getString("mangoapps_current_version", "0.0");
        currentVersion.compareTo("12.92");

        // Reads the system status bar height dimension, leaving 0 when the platform does not
        // define it.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }

        View teamFilter = findViewById(R.id.team_filter);
        teamFilter.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.headerBarFeed);
        // The saved filter index, 0 by default, is read before the pager is built, so
        // setCurrentItem below reopens the last tab.
        selectedFilterPosition = prefs.getInt("QUESTION_SELECTED_POS", 0);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.searchBarToolBar);
        collapsingToolbarLayout.setVisibility(View.VISIBLE);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(collapsingToolbarLayout);
        MAThemeUtil.INSTANCE.setSearchBtnTheme(findViewById(R.id.searchContainer));
        findViewById(R.id.filter_edit_text).setOnClickListener(v -> {
            if (headerBar != null) {
                headerBar.activateSearch();
            }
        });
        // The header bar must exist before customizeHeaderBar, which dereferences it.
        headerBar = new MAToolBar(activityRef.get(), toolbar);
        headerBar.setSearchBar(QuestionsActivity.this);
        composeButton = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(), composeButton);
        customizeHeaderBar();

        String[] defaultPageActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Questions", false);
        shareActions = new ArrayList<String>(Arrays.asList(defaultPageActions));
        // With no share actions the compose button is hidden. Otherwise this activity's onTouch
        // handles it, using shareActions.
        if (shareActions.isEmpty()) {
            composeButton.setVisibility(View.GONE);
        } else composeButton.setOnTouchListener(activityRef.get());
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        findViewById(R.id.feedContainer).setVisibility(View.GONE);
        // With four tabs, a limit of 4 keeps every other page alive instead of destroying it when
        // it scrolls away.
        viewPager.setOffscreenPageLimit(4);
        filterTitles[0] = R.string.str_all_questions;
        filterTitles[1] = R.string.str_answered_questions;
        filterTitles[2] = R.string.str_unanswered_questions;
        filterTitles[3] = R.string.str_pinned_questions;
        // The adapter holds this same filterTitles array, so its length gives the tab count.
        pagerAdapter = new FilterPagerAdapter(getSupportFragmentManager(), filterTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new QuestionsPageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedFilterPosition);
        openScreenFromPendingIntent(getIntent());

    }

    /**
     * Each start records 1 as last_active_screen and closes an open drawer. If the push service is
     * running, it registers this activity as its IM listener.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if ((activityRef.get() != null) && (mMenuDrawer != null)) {
            int currentSelectedItem = 1;
            PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit().putInt("last_active_screen", currentSelectedItem).apply();
            int drawerState = mMenuDrawer.getDrawerState();
            if ((drawerState == MenuDrawer.STATE_OPEN) || (drawerState == MenuDrawer.STATE_OPENING)) {
                mMenuDrawer.closeMenu();
            }
            if (PushService.isRunning) {
                PushService pushService = PushService.getPushService();
                if (pushService != null) pushService.setGotIMListener(activityRef.get());
            }
        }
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    /**
     * For the compose button, press shrinks it, cancel restores it, and release opens the compose
     * dialog when animateViewId returns the button's id. It returns true for every view, so all
     * touches are consumed even after super.onTouch.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    if (R.id.compose_btn == CommonHelpers.animateViewId(1.0f, 0.5f, view)) {
                        Utility.openComposeDialog(activityRef.get(), shareActions).show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
            }
        } else super.onTouch(view, event);
        return true;
    }

    /**
     * Does nothing until headerBar exists. It then puts the query in the bar and runs the same
     * path as a submitted search.
     */
    @Override
    public void searchItem(@NotNull String query) {
        if (null != headerBar) {
            headerBar.setSearchQuery(query);
            searchOnServer(query);
        }
    }

    /**
     * The query is added to recent hints and the keyboard hidden even when no search fragment is
     * attached.
     */
    @Override
    public void searchOnServer(@NotNull String query) {
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);
        Utility.hideKeyboard(activityRef.get());
        Fragment fragmentInActivity = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (fragmentInActivity != null) {
            ((SearchCommonFragment) fragmentInActivity).doFilter(query);
        }
    }

    @Override
    public void updateCounts() {
        // Posts message 2 with -133 in both arguments to mHandler, for the base handler to
        // process.
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    /**
     * Uses BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible question page reaches the
     * resumed state. The others stay started.
     */
    class FilterPagerAdapter extends FragmentPagerAdapter {

        private int[] titles;

        FilterPagerAdapter(FragmentManager fm, int[] titles) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Called only when no page exists yet under the pager's tag. Each new page gets its
         * position as its filter index, so tab index and filter index stay the same.
         */
        @Override
        public Fragment getItem(int position) {
            QuestionsFeedListViewFragment questionsFeedListViewFragment = new QuestionsFeedListViewFragment();
            questionsFeedListViewFragment.selectedFilterPosition = position;
            return questionsFeedListViewFragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (titles[position] == R.string.str_all_questions) {
                title = String.format(getResources().getString(R.string.str_all_questions), "");
            } else if (titles[position] == R.string.str_answered_questions) {
                title = String.format(getResources().getString(R.string.str_answered_questions), "");
            } else if (titles[position] == R.string.str_unanswered_questions) {
                title = String.format(getResources().getString(R.string.str_unanswered_questions), "");
            } else if (titles[position] == R.string.str_pinned_questions) {
                title = String.format(getResources().getString(R.string.str_pinned_questions), "");
            }
            return title;
        }

    }
}
