package com.ms.engage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.Utility;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

/**
 * A tab of the chat list (servers before 15.5), important conversations first: every conversation when
 * currentHeader is SHOW_ALL, the unread ones when it is UNREAD. The state of the list request is read from
 * Cache.inboxRequestResponse or Cache.unreadInboxRequestResponse: -1 not requested, 1 sent, 2 done, 3 failed.
 */
abstract class MAChatListTabFragment extends MAChatListBaseFragment {

    private final String TAG = getClass().getSimpleName();

    private final int header;

    MAChatListTabFragment(int header) {
        this.header = header;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentHeader = header;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            if (messangerFilterEdittext != null)
                messangerFilterEdittext.setText("");
            showTab();
        }
    }

    /** The all tab's showMessages and the unread tab's showUnreadMessages. */
    protected void showTab() {
        if (root == null || chatListView == null) {
            return;
        }
        final boolean unread = header == UNREAD;
        MModelVector<MConversation> list = unread ? getSortedUnreadTempList() : getSortedReadTempList();
        if (!list.isEmpty()) {
            setUpListAdapter(list);
        }
        final int requestResponse = unread ? Cache.unreadInboxRequestResponse : Cache.inboxRequestResponse;
        Log.d(TAG, (unread ? "showUnreadMessages() : unreadInboxRequestResponse " : "showMessages() : inboxRequestResponse ") + requestResponse);
        switch (requestResponse) {
            case -1:
                handleInvalidRequest(list);
                if (Utility.isNetworkAvailable(chatListView)) {
                    refreshView();
                }
                break;
            case 1:
                handleRequestSent(list);
                break;
            case 2:
                if (list.isEmpty()) {
                    if (unread) {
                        handleEmptyUnreadConvList();
                    } else {
                        handleEmptyConvList();
                    }
                }
                break;
            case 3:
                handleRequestFailure(list, (View v) -> {
                    refreshView();
                    showTab();
                });
                break;
        }
    }
}
