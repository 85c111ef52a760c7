/*
 * Hosts the posts tabs on a shared feed layout. onCreate reads the stored tab index and clamps it
 * to the tab range. It then wires a ViewPager whose PostPagerAdapter creates one fragment per tab,
 * and the TabLayout takes its titles from that adapter. Page changes go to a
 * PostListPageChangeListener built with this activity, and compose-button touches come back to
 * onTouch, which opens the compose dialog. UIStale pushes a redraw message straight into the
 * handler of any live AllPostFragment, while the public expandTabLayout, hideComposeBtn and
 * showComposeBtn change only this screen's views.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import app.text.CommonHelpers;

/**
 * Posts (blogs and company news), one tab per list: all, announcements, pinned, drafts,
 * scheduled and archived. Each tab fragment requests and shows its own list; the tab last chosen
 * is kept in "POST_SELECTED_POS".
 */
public class PostListView extends EngageBaseActivity {

    /**
     * Set first in onCreate; instance.get() serves as context, listener and owner in every later
     * call, so nothing may use it before that line runs.
     */
    private WeakReference<PostListView> instance;
    public MAToolBar headerBar;
    public SharedPreferences mPrefs;
    /**
     * Index of the tab shown on start, always within 0..tabTitles.length-1 once onCreate has
     * clamped it.
     */
    public int currentFilter;
    /**
     * Order must match the positions in PostPagerAdapter.getItem, and the length is the page
     * count; each entry is a format string that receives the posts label.
     */
    private final int[] tabTitles = {R.string.str_all_post, R.string.str_announcements, R.string.str_my_pinned,
            R.string.str_drafts, R.string.str_schedule, R.string.str_archived};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setMenuDrawer(R.layout.new_feeds_home_layout);
        mPrefs = PulsePreferencesUtility.INSTANCE.get(instance.get());
        // Clamping keeps setCurrentItem in range even if the stored value is stale: a stored 9
        // gives min(max(9,0),5)=5, and -1 gives 0.
        currentFilter = Math.min(Math.max(mPrefs.getInt("POST_SELECTED_POS", 0), 0), tabTitles.length - 1);

        Toolbar toolbar = findViewById(R.id.headerBarFeed);
        headerBar = new MAToolBar(instance.get(), toolbar);
        // The shared layout also carries a team filter, a search bar and a feed container that
        // this screen does not use.
        findViewById(R.id.team_filter).setVisibility(View.GONE);
        findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
        findViewById(R.id.feedContainer).setVisibility(View.GONE);
        // Needs headerBar from the line above, so it cannot move earlier.
        updateHeaderBar();

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        MAThemeUtil.INSTANCE.setTabLayoutColor(instance.get(), tabLayout);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager so the tabs are created from its page
        // titles.
        viewPager.setAdapter(new PostPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // The page listener is added only after this call, so restoring the saved tab is not
        // reported to it.
        viewPager.setCurrentItem(currentFilter);
        viewPager.addOnPageChangeListener(new PostListPageChangeListener(this));
        findViewById(R.id.compose_btn).setOnTouchListener(instance.get());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the compose button is handled here; any other view keeps the base class behaviour.
        if (v.getId() != R.id.compose_btn)
            return super.onTouch(v, event);
        // Press shows the pressed animation; the dialog opens on release only when
        // CommonHelpers.animateViewId returns the compose button's id, with the share actions
        // copied into a mutable list.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
        else if (event.getAction() == MotionEvent.ACTION_UP && CommonHelpers.animateViewId(1.0f, 0.5f, v) == R.id.compose_btn)
            Utility.openComposeDialog(instance.get(), new ArrayList<>(Arrays.asList(Utility.getAppsRelatedShareActions(instance.get())))).show();
        // Consuming every event, including ACTION_DOWN, is what lets the button receive the later
        // ACTION_UP.
        return true;
    }

    /** A post published while this screen is in front (486: All Posts changed): its All Posts page draws its list again. */
    @Override
    public void UIStale(int operation) {
        // Any fragment whose view is null is skipped, so only an All Posts page with a created
        // view gets the message; other operations are ignored.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (operation == 486 && fragment instanceof AllPostFragment && fragment.getView() != null)
                ((AllPostFragment) fragment).mHandler.sendMessage(((AllPostFragment) fragment).mHandler.obtainMessage(2, 486, 3));
    }

    public void updateHeaderBar() {
        // Clearing first means repeated calls rebuild the bar instead of stacking action views.
        headerBar.removeAllActionViews();
        headerBar.setActivityName(getString(R.string.str_posts), instance.get(), true);
        // Shows the current unread notification and conversation counts from the caches.
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
    }

    public void expandTabLayout() {
        AppBarLayout appBar = findViewById(R.id.appBar);
        // Guarded because findViewById returns null when the layout has no appBar.
        if (appBar != null) {
            appBar.setExpanded(true, true);
        }
    }

    public void hideComposeBtn() {
        // Changes only opacity; layout and visibility stay as they were.
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes a drawer that is open or opening and stops there; a second back
            // then leaves the screen.
            if (mMenuDrawer != null && (mMenuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN || mMenuDrawer.getDrawerState() == MenuDrawer.STATE_OPENING)) {
                mMenuDrawer.closeMenu();
                return true;
            }
            // The flag is set before finish, as in the other exits of this screen.
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FragmentPagerAdapter keeps every page fragment once made; with this behavior only the
     * current page reaches RESUMED and the others stop at STARTED.
     */
    private class PostPagerAdapter extends FragmentPagerAdapter {
        PostPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0, and any position outside 1..5, yields the All Posts page.
            switch (position) {
                case 1:
                    return new AnnounceFragment();
                case 2:
                    return new PinnedPostFragment();
                case 3:
                    return new DraftPostFragment();
                case 4:
                    return new SchedulePostFragment();
                case 5:
                    return new ArchivedPostFragment();
                default:
                    return new AllPostFragment();
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For example, position 0 formats str_all_post with the str_posts label.
            return getString(tabTitles[position], getString(R.string.str_posts));
        }
    }
}
