/*
 * Forwards the dialog's which value to the greeting fragment's viewLink, without dismissing the
 * dialog itself.
 */
package com.ms.engage.ui.feed.greeting;

import android.content.DialogInterface;

final class LinkClickListener implements DialogInterface.OnClickListener {
    final BaseGreetingFeedFragment fragment;

    LinkClickListener(BaseGreetingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.viewLink(which);
    }

}
