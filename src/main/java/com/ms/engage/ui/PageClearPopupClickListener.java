package com.ms.engage.ui;

import android.view.View;

/**
 * Clears the page popup when the view is clicked.
 */
final class PageClearPopupClickListener implements View.OnClickListener {
    PageClearPopupClickListener(final PageDetailActivity paramPageDetailActivity) {
        activity = paramPageDetailActivity;
    }

    final PageDetailActivity activity;

    public final void onClick(View paramView) {
        PageDetailActivity.access$clearPopup(this.activity);
    }
}
