/*
 * Opens FeedTabConfigurationScreen on click, first setting the screen's isActivityPerformed flag,
 * with request code 132 so the screen can match the returned result.
 */
package com.ms.engage.ui.feed.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class OpenTabConfigListener implements View.OnClickListener {
    final FeedSettingScreen screen;

    OpenTabConfigListener(final FeedSettingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent((Context) screen.getInstance().get(), FeedTabConfigurationScreen.class);
        screen.isActivityPerformed = true;
        screen.startActivityForResult(intent, 132);
    }
}
