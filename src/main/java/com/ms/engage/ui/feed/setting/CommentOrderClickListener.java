/*
 * Forwards any click on its view to the screen's handleCommentOrder method; the clicked view
 * itself is ignored.
 */
package com.ms.engage.ui.feed.setting;

import android.view.View;

final class CommentOrderClickListener implements View.OnClickListener {
    final FeedSettingScreen screen;

    CommentOrderClickListener(final FeedSettingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(final View view) {
        screen.handleCommentOrder();
    }
}
