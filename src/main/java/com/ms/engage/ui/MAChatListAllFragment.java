package com.ms.engage.ui;

/**
 * "All" tab of the chat list (servers before 15.5): every conversation, important ones first.
 * The state of the list request is read from Cache.inboxRequestResponse: -1 not requested,
 * 1 sent, 2 done, 3 failed.
 */
public class MAChatListAllFragment extends MAChatListTabFragment {

    public MAChatListAllFragment() {
        super(SHOW_ALL);
    }

    @Override
    protected void showMessages() {
        showTab();
    }
}
