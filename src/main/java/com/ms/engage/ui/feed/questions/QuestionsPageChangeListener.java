/*
 * Tracks which question filter tab is selected, saving its index in shared preferences under
 * QUESTION_SELECTED_POS and copying it into the activity's selectedFilterPosition. It then expands
 * the tab layout, and scroll events are ignored.
 */
package com.ms.engage.ui.feed.questions;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.utils.PulsePreferencesUtility;

class QuestionsPageChangeListener implements ViewPager.OnPageChangeListener{

    final QuestionsActivity activity;

    QuestionsPageChangeListener(QuestionsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Nothing is saved or copied while the activity has no current fragment, so that page
        // change is lost.
        if (activity.getCurrentFragment() != null) {
            final SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) activity.activityRef.get());
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("QUESTION_SELECTED_POS", position);
            activity.selectedFilterPosition = position;
            editor.apply();
            activity.expandTabLayout();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
