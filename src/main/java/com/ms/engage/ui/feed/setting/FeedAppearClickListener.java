/*
 * Forwards any click on its view to the screen's handFeedAppearAsUnread method; the clicked view
 * itself is ignored.
 */
package com.ms.engage.ui.feed.setting;

import android.view.View;

final class FeedAppearClickListener implements View.OnClickListener {
    final FeedSettingScreen screen;

    FeedAppearClickListener(final FeedSettingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(final View view) {
        screen.handFeedAppearAsUnread();
    }
}
