package com.ms.engage.ui;

/**
 * "Unread only" tab of the chat list (servers before 15.5): unread conversations, important ones first.
 * The state of the list request is read from Cache.unreadInboxRequestResponse: -1 not requested,
 * 1 sent, 2 done, 3 failed.
 */
public class MAChatListUnreadFragment extends MAChatListTabFragment {

    public MAChatListUnreadFragment() {
        super(UNREAD);
    }

    @Override
    protected void showUnreadMessages() {
        showTab();
    }
}
