package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.MAToolBar;

/**
 * Opens the search mode of the chat list toolbar when clicked.
 */
class SearchClickListener2 implements View.OnClickListener {
    final MAChatListView chatListView;

    SearchClickListener2(MAChatListView machatlistview) {
        super();
        chatListView = machatlistview;
    }

    public void onClick(View view) {
        MAToolBar headerBar = chatListView.headerBar;
        // The toolbar may not exist yet, so the click does nothing then.
        if (headerBar != null) {
            headerBar.activateSearch();
        }
    }
}
