/*
 * Page listener for the task list pager that refreshes the team filter on page selection and saves
 * the selected page in preferences.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

class TaskListPageChangeListener implements ViewPager.OnPageChangeListener {
    final TaskListNewScreen screen;

    TaskListPageChangeListener(TaskListNewScreen taskListNewScreen) {
        this.screen = taskListNewScreen;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int currentHeader) {
        // With no current fragment, the selection is neither recorded on the screen nor saved.
        if (screen.getCurrentFragment() != null) {
            // Runs while currentHeader still holds the previous page.
            screen.openTeamFilter();
            SharedPreferences.Editor editor = screen.prefs.edit();
            screen.currentHeader = currentHeader;
            editor.putInt("TASK_SELECTED_POS", screen.currentHeader);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
        }
    }
}
