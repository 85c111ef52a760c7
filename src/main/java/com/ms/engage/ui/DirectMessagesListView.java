package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.ui.feed.search.SearchCommonFragment;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Direct messages (private feed messages), one tab per list: inbox, pinned, drafts, approvals and
 * archived. Each tab fragment requests its own list; the tab last chosen is kept in
 * "dm_feed_filter".
 */
public class DirectMessagesListView extends EngageBaseActivity implements SearchBarListener, RecentItemClick {

    private WeakReference<DirectMessagesListView> instance;
    public MAToolBar headerBar;
    public SharedPreferences preferences;
    public int currentHeader;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private final int[] tabTitles = {R.string.str_inbox, R.string.str_my_pinned, R.string.str_dm_draft_list,
            R.string.str_approvals, R.string.str_archived};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setMenuDrawer(R.layout.new_feeds_home_layout);
        preferences = PulsePreferencesUtility.INSTANCE.get(instance.get());
        currentHeader = preferences.getInt("dm_feed_filter", 0);

        Toolbar toolbar = findViewById(R.id.headerBarFeed);
        headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setSearchBar(this);
        findViewById(R.id.team_filter).setVisibility(View.GONE);
        findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
        findViewById(R.id.filter_edit_text).setOnClickListener(v -> headerBar.activateSearch());
        getHintText();
        updateHeaderBar();

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        MAThemeUtil.INSTANCE.setTabLayoutColor(instance.get(), tabLayout);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new DmPagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new DirectMessagesPageChangeListener(this));
        viewPager.setCurrentItem(Math.min(Math.max(currentHeader, 0), tabTitles.length - 1));
        findViewById(R.id.feedContainer).setVisibility(View.GONE);
        Utility.setComposeBtnColor(instance.get(), findViewById(R.id.compose_btn));
        findViewById(R.id.compose_btn).setOnTouchListener(instance.get());
    }

    /** The compose button writes a direct message, as the compose list's entry for it does. */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (v.getId() != R.id.compose_btn)
            return super.onTouch(v, ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(instance.get(), ShareScreen.class);
            intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
            isActivityPerformed = true;
            startActivity(intent);
        }
        return true;
    }

    public Fragment getCurrentFragment() {
        if (viewPager == null) {
            return null;
        }
        return getSupportFragmentManager().findFragmentByTag(CommonHelpers.newBuilderFromString("android:switcher:")
                .append(viewPager.getId()).append(":").append(viewPager.getCurrentItem()).toString());
    }

    public void updateHeaderBar() {
        headerBar.removeAllActionViews();
        headerBar.setActivityName(ConfigurationCache.MessageLabel, instance.get(), true);
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
    }

    /** Tab titles show how many unread messages the inbox holds. */
    public void updateTabsView() {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                String title = getString(tabTitles[i]);
                if (i == 0 && Cache.dirMsgFeedCount > 0) {
                    title = title + " (" + Cache.dirMsgFeedCount + ")";
                }
                tab.setText(title);
            }
        }
    }

    /** After a list changed: tab counts and the side menu's counts. */
    public void notifyTabsAndBottomBar() {
        updateTabsView();
        notifyBottomMenuAdapter();
        notifyMenuAdapter();
    }

    /** Back to the inbox tab, e.g. after a message was deleted elsewhere. */
    public void attachAllDmFragment() {
        viewPager.setCurrentItem(0);
    }

    public void expandTabLayout() {
        AppBarLayout appBar = findViewById(R.id.appBar);
        if (appBar != null) {
            appBar.setExpanded(true, true);
        }
    }

    public MResponse superCacheModified(MTransaction transaction) {
        return super.cacheModified(transaction);
    }

    public void superHandleUI(Message msg) {
        super.handleUI(msg);
    }

    @Override
    public void handleUI(Message msg) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseDmFragment && fragment.isAdded()) {
            ((BaseDmFragment) fragment).handleUI(msg);
        } else {
            super.handleUI(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuDrawer != null && (mMenuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN || mMenuDrawer.getDrawerState() == MenuDrawer.STATE_OPENING)) {
                mMenuDrawer.closeMenu();
                return true;
            }
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void isSearchUIEnable(boolean enable) {
        findViewById(R.id.feedContainer).setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.feedContainer, new SearchCommonFragment(), "SearchCommonFragment").commitAllowingStateLoss();
        } else {
            headerBar.hideSearchIcon();
        }
        tabLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
        viewPager.setVisibility(enable ? View.GONE : View.VISIBLE);
        findViewById(R.id.searchBarToolBar).setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    @NotNull
    @Override
    public String getHintText() {
        String hint = getString(R.string.str_search_in) + " " + ConfigurationCache.MessageLabel;
        ((TextView) findViewById(R.id.filter_edit_text)).setText(hint);
        return hint;
    }

    @Override
    public void filterQuery(@NotNull String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (fragment instanceof SearchCommonFragment && query.trim().isEmpty()) {
            ((SearchCommonFragment) fragment).attacheRecent();
        }
    }

    @Override
    public void searchOnServer(@NotNull String query) {
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);
        Utility.hideKeyboard(instance.get());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (fragment instanceof SearchCommonFragment) {
            ((SearchCommonFragment) fragment).doFilter(query);
        }
    }

    @Override
    public void searchItem(@NotNull String query) {
        headerBar.setSearchQuery(query);
        searchOnServer(query);
    }

    private class DmPagerAdapter extends FragmentPagerAdapter {
        DmPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new PinnedDmFragment();
                case 2:
                    return new DraftDmFragment();
                case 3:
                    return new ApprovalsDmFragment();
                case 4:
                    return new ArchivedDmFragment();
                default:
                    return new InboxDmFragment();
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }
}
