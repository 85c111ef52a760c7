/*
 * Sends every click on the attached view to the page detail activity's handleClick, whichever view
 * was clicked.
 */
package com.ms.engage.ui;

import android.view.View;

final class PageDetailClickListener implements View.OnClickListener {
    final PageDetailActivity activity;

    PageDetailClickListener(PageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.handleClick();
    }
}
