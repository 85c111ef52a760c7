/*
 * Flags a team filter change on the screen whenever the toggle flips, setting it to true whatever
 * the new checked state is.
 */
package com.ms.engage.ui.feed.setting;

import android.widget.CompoundButton;

final class TeamFilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FeedSettingScreen screen;

    TeamFilterCheckListener(final FeedSettingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        screen.setTeamFilterChange(true);
    }
}
