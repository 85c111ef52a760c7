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
 * "All" tab of the chat list (servers before 15.5): every conversation, important ones first.
 * The state of the list request is read from Cache.inboxRequestResponse: -1 not requested,
 * 1 sent, 2 done, 3 failed.
 */
public class MAChatListAllFragment extends MAChatListBaseFragment {

    private static final String TAG = MAChatListAllFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentHeader = SHOW_ALL;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            if (messangerFilterEdittext != null)
                messangerFilterEdittext.setText("");
            showMessages();
        }
    }

    @Override
    protected void showMessages() {
        if (root == null || chatListView == null) {
            return;
        }
        MModelVector<MConversation> list = getSortedReadTempList();
        if (!list.isEmpty()) {
            setUpListAdapter(list);
        }
        Log.d(TAG, "showMessages() : inboxRequestResponse " + Cache.inboxRequestResponse);
        switch (Cache.inboxRequestResponse) {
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
                    handleEmptyConvList();
                }
                break;
            case 3:
                handleRequestFailure(list, (View v) -> {
                    refreshView();
                    showMessages();
                });
                break;
        }
    }
}
