/*
 * Clears PageDetailActivity's popup when clicked, the same step PageDismissListener runs when the
 * popup window is dismissed.
 */
package com.ms.engage.ui;

import android.view.View;

final class PageClearPopupClickListener implements View.OnClickListener {
    PageClearPopupClickListener(final PageDetailActivity activity) {
        this.activity = activity;
    }

    final PageDetailActivity activity;

    public final void onClick(View view) {
        PageDetailActivity.clearPopup(this.activity);
    }
}
