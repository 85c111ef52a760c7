/*
 * Page listener for the team share pager that refreshes the filter UI and resets both list
 * fragments whenever a page is selected.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

class TeamSharePageChangeListener implements ViewPager.OnPageChangeListener {
    final MAColleagueTeamShare teamShare;

    TeamSharePageChangeListener(MAColleagueTeamShare maColleagueTeamShare) {
        this.teamShare = maColleagueTeamShare;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both pages are reset whichever one is selected; the casts require item 0 to be the team
        // list and item 1 the colleague list.
        teamShare.updateFilterUI();
        ((TeamListFragment) teamShare.pagerAdapter.getItem(0)).resetData();
        ((ColleagueListFragment) teamShare.pagerAdapter.getItem(1)).resetData();
    }
}
