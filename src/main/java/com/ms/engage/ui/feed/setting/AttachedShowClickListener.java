/*
 * Forwards any click on its view to the screen's attachedShowInFeed method; the clicked view
 * itself is ignored.
 */
package com.ms.engage.ui.feed.setting;

import android.view.View;

final class AttachedShowClickListener implements View.OnClickListener {
    final FeedSettingScreen screen;

    AttachedShowClickListener(final FeedSettingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(final View view) {
        screen.attachedShowInFeed();
    }
}
