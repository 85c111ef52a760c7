/*
 * Keeps the feed activity's selected tab in step with the ViewPager. On each page selection it
 * records the index and maps the tab key to its canonical name. It then saves that name under
 * "SELECTED_TAB" in preferences, reopens the team filter, and refreshes the tab when the current
 * fragment is a feed list or activities fragment. The scroll callbacks do nothing.
 */
package com.ms.engage.ui.feed;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.utils.PulsePreferencesUtility;

class FeedPageChangeListener implements ViewPager.OnPageChangeListener {
    final BaseFeedListActivity activity;
    FeedPageChangeListener(BaseFeedListActivity feedListActivity){
        activity = feedListActivity;
    }
    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The position indexes activity.tabList, so tabList must follow the pager's page order.
     */
    public void onPageSelected(int position) {
        activity.currentTabIndex = position;
        // The comparison ignores case but stores the upper-case key. A key matching none of the
        // seven leaves selectedTab at its previous value, and that older value is still saved
        // below.
        if(activity.tabList.get(position).equalsIgnoreCase("PRIMARY_NEWS_FEED"))
        {
            activity.selectedTab = "PRIMARY_NEWS_FEED";
        }
        else if(activity.tabList.get(position).equalsIgnoreCase("SECONDARY_NEWS_FEED"))
        {
            activity.selectedTab = "SECONDARY_NEWS_FEED";
        }
        else if(activity.tabList.get(position).equalsIgnoreCase("MENTIONS"))
        {
            activity.selectedTab = "MENTIONS";
        }
        else if(activity.tabList.get(position).equalsIgnoreCase("PINNED_FEEDS"))
        {
            activity.selectedTab = "PINNED_FEEDS";
        }
        else if(activity.tabList.get(position).equalsIgnoreCase("MY_FEEDS")) {
            activity.selectedTab = "MY_FEEDS";
        }
        else if(activity.tabList.get(position).equalsIgnoreCase("ACTIVITIES"))
        {
            activity.selectedTab = "ACTIVITIES";
        }
        else if(activity.tabList.get(position).equalsIgnoreCase("UNREAD"))
        {
            activity.selectedTab = "UNREAD";
        }
        PulsePreferencesUtility.INSTANCE.get(activity.contextReference.get()).edit().putString("SELECTED_TAB", activity.selectedTab).apply();
        activity.openTeamFilter();
        // && binds tighter than ||, so this reads as (non-null and a feed list fragment) or
        // (non-null and an activities fragment).
        if(activity.getCurrentFragment()!=null && activity.getCurrentFragment() instanceof BaseFeedsListFragment || activity.getCurrentFragment() !=null && activity.getCurrentFragment() instanceof ActivitiesFragment)
        {
            activity.updateTab(activity.currentTabIndex);
        }
        // This is computed last, after currentTabIndex, selectedTab and the saved preference have
        // all been updated.
        activity.lastSessionTabSelect = activity.computeLastSessionTab();
    }
}
