/*
 * Applies a choice from the unread-feed dialog. Choosing a different index updates
 * ConfigurationCache.unreadFeedAppear and passes it to RequestUtility with the screen as cache
 * listener; choosing the current index only closes the dialog.
 */
package com.ms.engage.ui.feed.setting;

import android.content.DialogInterface;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.utils.RequestUtility;

import ms.imfusion.comm.ICacheModifiedListener;

final class UnreadFeedAppearListener implements DialogInterface.OnClickListener {
    final FeedSettingScreen screen;

    final int selectedIndex;

    UnreadFeedAppearListener(final FeedSettingScreen screen, final int selectedIndex) {
        this.screen = screen;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (which != selectedIndex) {
            // Index 0 selects "ALL_PRIMARY_SECONDARY_FEEDS" and every other index
            // "ALL_PRIMARY_FEEDS".
            ConfigurationCache.unreadFeedAppear = which == 0 ?
                    "ALL_PRIMARY_SECONDARY_FEEDS" :
                    "ALL_PRIMARY_FEEDS";
            screen.launchCameraCapture();
            RequestUtility.saveUnreadTabConfiguration((ICacheModifiedListener) screen.getInstance().get(), ConfigurationCache.unreadFeedAppear);
        }
        dialog.dismiss();
    }
}
