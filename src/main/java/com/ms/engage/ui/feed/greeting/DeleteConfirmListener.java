/*
 * Closes the dialog, then has the stored greeting feed fragment send its delete request, so the
 * request goes out only after the user confirms.
 */
package com.ms.engage.ui.feed.greeting;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final BaseGreetingFeedFragment fragment;

    DeleteConfirmListener(BaseGreetingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.sendDeleteRequest();
    }

}
