/*
 * Turns a tap on the watch-category list into a one-letter watch code stored on the feeds screen,
 * then applies the change and closes the watch dialog.
 */
package com.ms.engage.ui.feed;

import app.text.CommonHelpers;

import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.R;

class CategoryClickListener implements AdapterView.OnItemClickListener {
    final FeedsList feedsList;
    final String[] categories;

    CategoryClickListener(FeedsList list, String[] categoryNames) {
        feedsList = list;
        categories = categoryNames;
    }

    public void onItemClick(AdapterView<?> parent, View view, int cat, long id) {
        // The tapped position indexes the names given at construction, so that array must be in
        // the same order as the list's adapter.
        String type = categories[cat];
        CommonHelpers.logDConcatTwo("type:", type, "catListview onItemClick");
        // Names are matched case-insensitively against localized strings, so tapping the entry
        // equal to R.string.str_urgent stores "U". A name matching none of the five leaves
        // pendingWatchCategory unchanged, yet applyWatchChange still runs.
        if (type.equalsIgnoreCase(feedsList.getString(R.string.str_important))) {
            feedsList.pendingWatchCategory = "I";
        } else if (type.equalsIgnoreCase(feedsList.getString(R.string.str_urgent))) {
            feedsList.pendingWatchCategory = "U";
        } else if (type.equalsIgnoreCase(feedsList.getString(R.string.str_follow_up))) {
            feedsList.pendingWatchCategory = "F";
        } else if (type.equalsIgnoreCase(feedsList.getString(R.string.str_remember))) {
            feedsList.pendingWatchCategory = "R";
        } else if (type.equalsIgnoreCase(feedsList.getString(R.string.str_unwatch))) {
            feedsList.pendingWatchCategory = "N";
        }
        feedsList.applyWatchChange();
        feedsList.watchDialog.dismiss();
    }
}
