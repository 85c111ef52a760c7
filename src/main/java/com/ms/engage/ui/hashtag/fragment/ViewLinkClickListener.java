/*
 * Dialog item handler that forwards the clicked position reported by the dialog to the feed
 * fragment, which opens the matching link.
 */
package com.ms.engage.ui.hashtag.fragment;

import android.content.DialogInterface;

final class ViewLinkClickListener implements DialogInterface.OnClickListener {
    final BaseHashTagFeedFragment fragment;

    ViewLinkClickListener(BaseHashTagFeedFragment baseHashTagFeedFragment) {
        this.fragment = baseHashTagFeedFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.viewLink(i);
    }
}
