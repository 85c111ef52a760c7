/*
 * Click handler that switches the chat list's toolbar into search, doing nothing while the list
 * has no toolbar.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.MAToolBar;

class ChatListSearchClickListener implements View.OnClickListener {
    final MAChatListView chatListView;

    ChatListSearchClickListener(MAChatListView chatListView) {
        this.chatListView = chatListView;
    }

    public void onClick(View view) {
        MAToolBar headerBar = chatListView.headerBar;
        if (headerBar != null) {
            headerBar.activateSearch();
        }
    }
}
