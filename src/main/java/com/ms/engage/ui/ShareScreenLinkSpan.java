/*
 * Clickable text span that opens the feed details screen for the feed the share screen has just
 * created.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class ShareScreenLinkSpan extends ClickableSpan {
    final ShareScreen screen;

    ShareScreenLinkSpan(ShareScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Before a feed has been created the id is null and the click does nothing.
        if (screen.createdFeedId != null) {
            Intent intent = new Intent((Context) screen.activityRef.get(), FeedDetailsView.class);
            intent.putExtra("feedId", screen.createdFeedId);
            intent.putExtra("FROM_LINK", true);
            intent.putExtra("dm_hint", true);
            intent.putExtra("fromReadOnlyDMView", true);
            // Flagged before starting the new activity so the share screen treats leaving as a
            // user action.
            screen.isActivityPerformed = true;
            screen.startActivity(intent);
        }
    }
}
