/*
 * Keeps a notification pager's content and unread count current whenever the user switches pages.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

class NotificationPageChangeListener implements ViewPager.OnPageChangeListener {
    final NotificationListView listView;

    NotificationPageChangeListener(NotificationListView listView) {
        this.listView = listView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

        // Re-runs the newly current fragment's onResume so it reloads its contents.
        if (listView.getCurrentFragment() != null) {
            listView.getCurrentFragment().onResume();

        }

        listView.refereshUnreadCount();
    }

}
