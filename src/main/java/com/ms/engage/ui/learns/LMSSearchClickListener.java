/*
 * Click handler that turns on search mode in the learning screen's header bar when its search
 * control is tapped.
 */
package com.ms.engage.ui.learns;

import android.view.View;

final class LMSSearchClickListener implements View.OnClickListener {
    final LMSActivity activity;

    LMSSearchClickListener(LMSActivity lMSActivity) {
        this.activity = lMSActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.getHeaderBar().activateSearch();
    }
}
