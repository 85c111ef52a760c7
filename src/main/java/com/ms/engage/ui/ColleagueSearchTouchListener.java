/*
 * Touch handler for the colleague share list's filter field that asks the list to show the filter
 * cursor on every touch.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class ColleagueSearchTouchListener implements View.OnTouchListener {
    final MAColleagueListForShare listView;

    ColleagueSearchTouchListener(MAColleagueListForShare colleagueListForShare) {
        this.listView = colleagueListForShare;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        listView.updateFilterCursorVisibility(true);
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally.
        return false;
    }
}
