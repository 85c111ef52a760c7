package com.ms.engage.ui.feed.recognition;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the screen's current page in step with the pager and brings the collapsed tab bar back
 * when the user switches between Awards and Leaderboard.
 */
class RecognitionPageChangeListener implements ViewPager.OnPageChangeListener {

    final RecognitionListView activity;

    RecognitionPageChangeListener(RecognitionListView activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page itself is saved to preferences by restoreRecentModels when the screen goes away.
        activity.currentHeader = position;
        activity.expandTabLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
