/*
 * Opens a member picker for the award screen, and a boolean resource chooses which one: the YMCA
 * picker when isYMCAApp is set, or else the project member picker called with true.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.R;

final class AwardSelectionClickListener implements View.OnClickListener {
    final AwardSelectionMemberScreen screen;

    AwardSelectionClickListener(AwardSelectionMemberScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        if (screen.getResources().getBoolean(R.bool.isYMCAApp)) {
            screen.openYMCAMemberPicker();
        } else {
            screen.openProjectMember(true);
        }
    }
}
