/*
 * Page-change listener for the chat list tabs. On each selection it refreshes the team filter and
 * tabs and saves the chosen filter; scroll callbacks do nothing.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.ConfigurationCache;

class ChatPageChangeListener implements ViewPager.OnPageChangeListener {
    final MAChatListView chatListView;

    ChatPageChangeListener(MAChatListView machatlistview) {
        super();
        chatListView = machatlistview;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Selections are ignored until the chat list has a current fragment.
        if (chatListView.getCurrentFragment() != null) {
            chatListView.openTeamFilter();
            // Selecting page 1 clears the new-chat marker only when isServerVersion155 is set.
            if (chatListView.isServerVersion155 && position == 1)
                ConfigurationCache.isNewChatNotification = false;

            chatListView.updateTabs(position);
            chatListView.saveMessengerFilter(position);
        }
    }
}
