package com.ms.engage.ui.people;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.MAAddInviteColleagueScreen;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.TeamBaseView;
import com.ms.engage.ui.people.fragment.BaseColleaguesFragment;
import com.ms.engage.ui.people.fragment.EveryoneColleagueFragment;
import com.ms.engage.ui.people.fragment.FilterColleagueFragment;
import com.ms.engage.ui.people.fragment.IAmFollowingColleagueFragment;
import com.ms.engage.ui.people.fragment.MyFollowerColleagueFragment;
import com.ms.engage.ui.people.fragment.RecentColleagueFragment;
import com.ms.engage.ui.people.fragment.SearchColleagueFragment;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * People directory: tabs "I am following", "My followers", "Everyone" and recently viewed people,
 * plus a search overlay. The chosen tab is kept under "colleague_filter" (0 following, 1 followers,
 * 2 everyone, as before). Opened with "filter_users", it shows only the people matching that filter.
 */
public class ColleaguesListView extends EngageBaseActivity implements SearchBarListener, RecentItemClick {

    public WeakReference<ColleaguesListView> instance;
    public SharedPreferences mPrefs;
    /** Name filter of the people list ("filter_users" extra); empty for the tabs. */
    public String filterUsers = "";
    private boolean followingFlag;
    private MAToolBar headerBar;
    private TeamBaseView.ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        setMenuDrawer(R.layout.colleagues_list_view);
        mPrefs = PulsePreferencesUtility.INSTANCE.get(this);

        Bundle extras = getIntent().getExtras();
        boolean fromLink = false;
        if (extras != null) {
            openScreenFromPendingIntent(getIntent());
            followingFlag = extras.getBoolean("following", false);
            if (extras.getString("filter_users") != null)
                filterUsers = extras.getString("filter_users");
            if (extras.getStringArrayList("locationList") != null)
                Cache.selectedLocations = extras.getStringArrayList("locationList");
            fromLink = extras.getBoolean("FROM_LINK", false);
        }

        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(instance.get(), toolbar);
        updateHeaderBar();
        if (fromLink) {
            headerBar.setActivityName(ConfigurationCache.ColleaguePluralName, instance.get(), true);
            toolbar.setNavigationOnClickListener(new ActivityFinishClickListener(this));
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        NonSwipeableViewPager viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new TeamBaseView.ViewPagerAdapter(getSupportFragmentManager());
        if (!filterUsers.isEmpty()) {
            pagerAdapter.addFragment(new FilterColleagueFragment(), ConfigurationCache.ColleaguePluralName);
            tabLayout.setVisibility(View.GONE);
        } else {
            pagerAdapter.addFragment(new IAmFollowingColleagueFragment(), getString(R.string.str_i_am_following));
            pagerAdapter.addFragment(new MyFollowerColleagueFragment(), getString(R.string.my_followers));
            pagerAdapter.addFragment(new EveryoneColleagueFragment(), getString(R.string.everyone));
            pagerAdapter.addFragment(new RecentColleagueFragment(), getString(R.string.str_recent));
            MAThemeUtil.INSTANCE.setTabLayoutColor(instance.get(), tabLayout);
        }
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ColleaguesPageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);
        int position = mPrefs.getInt("colleague_filter", 2);
        if (position >= 0 && position < pagerAdapter.getCount())
            viewPager.setCurrentItem(position);

        headerBar.setSearchBar(instance.get());
    }

    public MAToolBar getHeaderBar() {
        return headerBar;
    }

    public boolean getFollowingColleaguesFlag() {
        return followingFlag;
    }

    public void updateHeaderBar() {
        headerBar.removeAllActionViews();
        headerBar.setActivityName(ConfigurationCache.ColleaguePluralName, instance.get(), false, false, true);
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        if (!Engage.isGuestUser && !Engage.isDomainLDAPDisabled && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D"))
            headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_plus_circle, instance.get());
        headerBar.setSearchBar(instance.get());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_action_btn) {
            Intent intent = new Intent(instance.get(), MAAddInviteColleagueScreen.class);
            intent.putExtra("invite_coll", true);
            isActivityPerformed = true;
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    public void expandTabLayout() {
        AppBarLayout appBar = findViewById(R.id.appBar);
        if (appBar != null)
            appBar.setExpanded(true, true);
    }

    private boolean isSearchOpen() {
        return findViewById(R.id.colleagueContainer).getVisibility() == View.VISIBLE;
    }

    private BaseColleaguesFragment getCurrentFragment() {
        NonSwipeableViewPager viewPager = findViewById(R.id.viewpager);
        return (BaseColleaguesFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    private SearchColleagueFragment getSearchFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchColleagueFragment.TAG);
        return fragment != null && fragment.getView() != null ? (SearchColleagueFragment) fragment : null;
    }

    @Override
    public String getHintText() {
        return getString(R.string.str_search_in) + " " + ConfigurationCache.ColleaguePluralName;
    }

    @Override
    public void isSearchUIEnable(boolean isEnable) {
        FrameLayout container = findViewById(R.id.colleagueContainer);
        if (isEnable) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchColleagueFragment.TAG);
            if (fragment == null)
                fragment = new SearchColleagueFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.colleagueContainer, fragment, SearchColleagueFragment.TAG).commit();
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(filterUsers.isEmpty() ? View.VISIBLE : View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            updateHeaderBar();
            BaseColleaguesFragment current = getCurrentFragment();
            if (current.getView() != null)
                current.setListData(false);
        }
    }

    @Override
    public void filterQuery(String searchQuery) {
        SearchColleagueFragment search = getSearchFragment();
        if (search != null)
            search.doFilter(searchQuery);
    }

    @Override
    public void searchOnServer(String query) {
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);
        RequestUtility.sendSearchColleagueRequest(query, instance.get(), instance.get(), false, "");
        SearchColleagueFragment search = getSearchFragment();
        if (search != null)
            search.setServerSearchingHint();
    }

    @Override
    public void searchItem(String searchKey) {
        headerBar.setSearchQuery(searchKey);
        searchOnServer(searchKey);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            int requestType = transaction.requestType;
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0)
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            Object extra = transaction.extraInfo;
            if (requestType == 290 && extra instanceof HashMap)
                extra = ((HashMap) extra).get("searchString");
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, response.isError ? 4 : 3, extra));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 290) {
                SearchColleagueFragment search = getSearchFragment();
                if (search != null && msg.arg2 == 3 && msg.obj != null)
                    search.setSearchData(msg.obj.toString());
                return;
            }
            // Pages of people (following, followers, everyone, filtered) are drawn by the tab on
            // screen from the cache.
            BaseColleaguesFragment current = getCurrentFragment();
            if (current.getView() != null)
                current.setListData(true);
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
