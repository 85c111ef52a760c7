/*
 * In the message list's selection mode, a tap on a system message toggles whether it is marked for
 * deletion and refreshes its row. Outside selection mode, taps do nothing. The tapped view's tag
 * must hold the EngageMMessage.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class SystemMessageClickListener implements View.OnClickListener {
    final MessageListRecyclerView listView;

    SystemMessageClickListener(MessageListRecyclerView listView) {
        this.listView = listView;
    }

    public void onClick(View v) {
        if (listView.selectionMode) {
            EngageMMessage message=(EngageMMessage) v.getTag();
            listView.toggleToBeDeleteMessage(message);
            listView.notifyListItemChanged(message);
        }
    }
};
