package com.ms.engage.ui.todos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.ManageTodoActivity;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.SearchTodoFragment;
import com.ms.engage.ui.TeamBaseView;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * To-do list: the user's pending and completed to-dos and the lists others share with them, or,
 * opened with "userID", the pending and completed to-dos another user shares. The header adds a
 * to-do, searches the pending ones and opens the section manager (request 700). The chosen tab is
 * kept under "todo_filter".
 */
public class ToDoListActivity extends EngageBaseActivity implements View.OnClickListener, SearchBarListener, RecentItemClick {

    public WeakReference<ToDoListActivity> instance;
    public SharedPreferences mPrefs;
    private MAToolBar headerBar;
    private TeamBaseView.ViewPagerAdapter pagerAdapter;
    /** Other user whose shared to-dos are shown; empty for the own list. */
    private String userID = "";
    /** Position the list scrolls to once drawn; -1 for none. */
    private int scrollTo = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        setMenuDrawer(R.layout.todo_list_view);
        mPrefs = PulsePreferencesUtility.INSTANCE.get(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            openScreenFromPendingIntent(getIntent());
            if (extras.getString("userID") != null)
                userID = extras.getString("userID");
        }

        headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
        updateHeaderBar();

        pagerAdapter = new TeamBaseView.ViewPagerAdapter(getSupportFragmentManager());
        if (userID.isEmpty()) {
            pagerAdapter.addFragment(PendingTodoFragment.Companion.getInstance(), getString(R.string.pending));
            pagerAdapter.addFragment(CompletedTodoFragment.Companion.getInstance(), getString(R.string.completed));
            pagerAdapter.addFragment(ShareWithMeTodoFragment.Companion.getInstance(), getString(R.string.str_shared_with_me));
        } else {
            ToDosCache.selectedUserId = userID;
            pagerAdapter.addFragment(PendingTodoShareWithMeFragment.Companion.getInstance(), getString(R.string.pending));
            pagerAdapter.addFragment(CompletedTodoShareWithMeFragment.Companion.getInstance(), getString(R.string.completed));
        }
        NonSwipeableViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ToDoPageChangeListener(this));
        TabLayout tabLayout = findViewById(R.id.tabs);
        MAThemeUtil.INSTANCE.setTabLayoutColor(instance.get(), tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        int position = userID.isEmpty() ? mPrefs.getInt("todo_filter", 0) : 0;
        if (position >= 0 && position < pagerAdapter.getCount())
            viewPager.setCurrentItem(position);
    }

    private void updateHeaderBar() {
        headerBar.removeAllActionViews();
        if (userID.isEmpty()) {
            headerBar.setActivityName(getString(R.string.str_to_dos), instance.get(), false, false, true);
            headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            headerBar.setSearchBar(instance.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, instance.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, instance.get());
        } else {
            EngageUser user = MAColleaguesCache.getColleague(userID);
            headerBar.setActivityName(user != null ? user.name : getString(R.string.str_to_dos), instance.get(), true);
        }
    }

    public int getScrollTo() {
        return scrollTo;
    }

    public void setScrollTo(int scrollTo) {
        this.scrollTo = scrollTo;
    }

    public String getUserID() {
        return userID;
    }

    public String getSearchQuery() {
        return headerBar.searchQuery();
    }

    private boolean isSearchOpen() {
        return findViewById(R.id.todoContainer).getVisibility() == View.VISIBLE;
    }

    private SearchTodoFragment getSearchFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchTodoFragment.TAG);
        return fragment != null && fragment.getView() != null ? (SearchTodoFragment) fragment : null;
    }

    private Fragment getCurrentFragment() {
        NonSwipeableViewPager viewPager = findViewById(R.id.viewpager);
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    private void refreshCurrentFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment.getView() == null)
            return;
        if (fragment instanceof BaseTodoFragment)
            ((BaseTodoFragment) fragment).setListData(true);
        else if (fragment instanceof ShareWithMeTodoFragment)
            ((ShareWithMeTodoFragment) fragment).setListData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_action_btn && view.getTag() instanceof Integer) {
            int tag = (Integer) view.getTag();
            if (tag == R.drawable.action_add) {
                UiUtility.showAddTODOs(instance.get());
                return;
            } else if (tag == R.drawable.more_action) {
                PopupMenu popup = new PopupMenu(instance.get(), view);
                popup.getMenu().add(R.string.str_manage_sections);
                popup.setOnMenuItemClickListener(item -> {
                    isActivityPerformed = true;
                    startActivityForResult(new Intent(instance.get(), ManageTodoActivity.class), 700);
                    return true;
                });
                popup.show();
                return;
            }
        }
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 700 && resultCode == RESULT_OK)
            refreshCurrentFragment();
    }

    @Override
    public String getHintText() {
        return getString(R.string.str_search_in) + " " + getString(R.string.str_to_dos);
    }

    @Override
    public void isSearchUIEnable(boolean isEnable) {
        FrameLayout container = findViewById(R.id.todoContainer);
        if (isEnable) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchTodoFragment.TAG);
            if (fragment == null)
                fragment = new SearchTodoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.todoContainer, fragment, SearchTodoFragment.TAG).commit();
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            updateHeaderBar();
            refreshCurrentFragment();
        }
    }

    @Override
    public void filterQuery(String searchQuery) {
        SearchTodoFragment search = getSearchFragment();
        if (search != null)
            search.doFilter(searchQuery);
    }

    /** To-dos are searched among those already loaded. */
    @Override
    public void searchOnServer(String query) {
        filterQuery(query);
    }

    @Override
    public void searchItem(String searchKey) {
        headerBar.setSearchQuery(searchKey);
        filterQuery(searchKey);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0)
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            // Lists, additions, completions: the tab on screen (and the search, if open) redraw
            // from ToDosCache.
            SearchTodoFragment search = getSearchFragment();
            if (search != null && isSearchOpen())
                search.doFilter(getSearchQuery());
            refreshCurrentFragment();
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isSearchOpen()) {
            headerBar.cancelSearchView();
            return true;
        }
        if (item.getItemId() == android.R.id.home && !userID.isEmpty()) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isSearchOpen()) {
            headerBar.cancelSearchView();
            return;
        }
        isActivityPerformed = true;
        super.onBackPressed();
    }
}
