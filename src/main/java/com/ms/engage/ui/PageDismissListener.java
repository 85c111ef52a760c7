/*
 * Clears PageDetailActivity's popup once its popup window is dismissed, the same step
 * PageClearPopupClickListener runs on a click.
 */
package com.ms.engage.ui;

import android.widget.PopupWindow;

final class PageDismissListener implements PopupWindow.OnDismissListener {
    PageDismissListener(final PageDetailActivity activity) {
        this.activity = activity;
    }

    final PageDetailActivity activity;

    public final void onDismiss() {
        PageDetailActivity.clearPopup(this.activity);
    }
}
