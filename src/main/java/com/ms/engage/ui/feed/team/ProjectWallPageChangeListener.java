package com.ms.engage.ui.feed.team;

import androidx.viewpager.widget.ViewPager;

/**
 * Expands the team wall's app bar whenever another feed tab is selected, so the tabs are visible
 * again after the previous list was scrolled. The selected tab's fragment refreshes itself in
 * onResume (the pager resumes only the current page).
 */
class ProjectWallPageChangeListener implements ViewPager.OnPageChangeListener {

    final ProjectWallScreen screen;

    ProjectWallPageChangeListener(ProjectWallScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ProjectWallScreen.expandAppBar(screen);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
