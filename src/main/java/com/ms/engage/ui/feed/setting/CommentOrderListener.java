/*
 * Handles a choice in the comment-order dialog by comparing the picked index with the one shown as
 * selected. A new choice sets the global comment order, passes it to RequestUtility with the
 * screen as listener, stores it under "comments_order" and flags the change on the screen; the
 * dialog is dismissed in either case.
 */
package com.ms.engage.ui.feed.setting;

import android.content.Context;
import android.content.DialogInterface;

import com.ms.engage.Engage;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.utils.RequestUtility;

import ms.imfusion.comm.ICacheModifiedListener;

final class CommentOrderListener implements DialogInterface.OnClickListener {
    final FeedSettingScreen screen;

    final int selectedIndex;

    CommentOrderListener(final FeedSettingScreen screen, final int selectedIndex) {
        this.screen = screen;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Picking the item that is already selected changes nothing.
        if (which != selectedIndex) {
            // Index 0 maps to "NTO" and any other index to "OTN", so picking item 1 stores "OTN".
            Engage.commentsOrder = which == 0 ? "NTO" : "OTN";
            screen.launchCameraCapture();
            RequestUtility.saveCommentOrderConfiguration((ICacheModifiedListener) screen.getInstance().get(), Engage.commentsOrder);

            final ConfigurationPreferencesManager preferencesManager = ConfigurationPreferencesManager.getInstance((Context) screen.getInstance().get());
            preferencesManager.setValue("comments_order", Engage.commentsOrder);

            screen.setCommentOrderChange(true);
        }
        dialog.dismiss();
    }
}
