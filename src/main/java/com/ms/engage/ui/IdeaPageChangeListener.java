package com.ms.engage.ui;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.utils.PulsePreferencesUtility;

/**
 * Remembers the tab shown (ideas or campaigns) as currentHeader; outside a team it is saved as
 * "idea_filter", so the list opens on it next time.
 */
class IdeaPageChangeListener implements ViewPager.OnPageChangeListener {
    final IdeaListView view;

    IdeaPageChangeListener(IdeaListView view) {
        this.view = view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        view.currentHeader = position;
        if (view.projectId == null || view.projectId.isEmpty()) {
            SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(view).edit();
            editor.putInt("idea_filter", position);
            editor.apply();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
