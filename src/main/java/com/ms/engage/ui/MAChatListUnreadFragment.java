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
 * "Unread only" tab of the chat list (servers before 15.5): unread conversations, important ones first.
 * The state of the list request is read from Cache.unreadInboxRequestResponse: -1 not requested,
 * 1 sent, 2 done, 3 failed.
 */
public class MAChatListUnreadFragment extends MAChatListBaseFragment {

    private static final String TAG = MAChatListUnreadFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentHeader = UNREAD;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            if (messangerFilterEdittext != null)
                messangerFilterEdittext.setText("");
            showUnreadMessages();
        }
    }

    @Override
    protected void showUnreadMessages() {
        if (root == null || chatListView == null) {
            return;
        }
        MModelVector<MConversation> list = getSortedUnreadTempList();
        if (!list.isEmpty()) {
            setUpListAdapter(list);
        }
        Log.d(TAG, "showUnreadMessages() : unreadInboxRequestResponse " + Cache.unreadInboxRequestResponse);
        switch (Cache.unreadInboxRequestResponse) {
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
                    handleEmptyUnreadConvList();
                }
                break;
            case 3:
                handleRequestFailure(list, (View v) -> {
                    refreshView();
                    showUnreadMessages();
                });
                break;
        }
    }
}
