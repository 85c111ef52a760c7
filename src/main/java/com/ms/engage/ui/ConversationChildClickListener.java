/*
 * Passes a tap on a child row of the conversation screen's expandable list to toEditText, which
 * handles it by group and child position.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.ExpandableListView;

class ConversationChildClickListener implements ExpandableListView.OnChildClickListener {
    final MAConversationScreen screen;

    ConversationChildClickListener(MAConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        screen.toEditText.handleItemClick(groupPosition, childPosition);
        // Returning true marks the click as consumed, so the list runs no default child-click
        // handling.
        return true;
    }
}
