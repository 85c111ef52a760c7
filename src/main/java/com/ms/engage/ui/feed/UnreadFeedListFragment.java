package com.ms.engage.ui.feed;

import app.text.CommonHelpers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Tab that lists the user's unread "what's new" feeds from FeedsCache.myUnreadFeedsList, whatever
 * filter is selected.
 */
public class UnreadFeedListFragment extends BaseFeedsListFragment {

    private static final String TAG = UnreadFeedListFragment.class.getSimpleName();
    private boolean requestInProgress = false;
    /**
     * Marks a request started from this tab, so handleUI can move on once it returns an empty
     * list.
     */
    protected boolean isRefreshing = false;

    @Override
    public void callParentBuildFeedsList(boolean isOnConfigChange) {
        super.buildFeedsList(isOnConfigChange);
    }

    private void sendRequest() {
        // With no view, the visible-tab marker is reset to FeedsList and nothing is sent.
        if (getView() == null) {
            Cache.lastVisibleFeedTab = FeedsList.class;
            return;
        }

        // Sends only when no request is pending and no unread response has arrived yet. Unlike the
        // secondary tab, preferences can't force a resend.
        if (!requestInProgress
                && getParentActivity() != null
                && !releaseVideoPlayers()) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            isRefreshing = true;
            RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity, false, false);
            requestInProgress = true;
        }
    }

    @Override
    public BaseFeedListActivity getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        return parentActivity;
    }

    @Override
    protected void setFeedListByFilter(int type) {
        // The filter type is ignored, since this tab always shows the unread list.
        setFeedsList(FeedsCache.myUnreadFeedsList);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() == null) {
            return;
        }

        if (PushService.getPushService() != null && !isFromOnActivityResult) {
            updateUI(false);
        }

        isFromOnActivityResult = false;
    }

    @Override
    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            if (releaseVideoPlayers()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.parentActivity == null) {
            this.parentActivity = (BaseFeedListActivity) getActivity();
        }
        if (this.parentActivity != null && mainLayout != null) {
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _instance = new WeakReference<>(this);
        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();
        Log.d(TAG, "onCreate() - end");
        return mainLayout;
    }

    @Override
    protected void forceRefresh() {
        // A refresh is forced only when the cached list is empty but the unread count says feeds
        // exist.
        if (FeedsCache.myUnreadFeedsList != null && FeedsCache.myUnreadFeedsList.isEmpty()
                && !requestInProgress && Cache.feedUnreadCount != 0) {
            refreshFeeds(true);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Any cache change ends the pending state, even one from an unrelated transaction.
        requestInProgress = false;

        // A null activity returns early, before the handled check.
        parentActivity = getParentActivity();
        if (parentActivity == null) {
            return response;
        }

        if (!response.isHandled) {
            // Unhandled responses are forwarded to the activity as message 1, with the request
            // type in arg1 and 4 for an error or 3 for success in arg2.
            Message message = parentActivity.mHandler
                    .obtainMessage(1, transaction.requestType,
                            ((response.isError) ? 4 : 3));
            parentActivity.mHandler.sendMessage(message);
        }

        return response;
    }

    @Override
    public void handleUI(Message msg) {
        super.handleUI(msg);

        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 61:
                        // When a response for request type 61 leaves the unread list empty after
                        // this tab's own request, the activity moves to the next tab once and the
                        // flag is cleared.
                        if (isRefreshing && FeedsCache.myUnreadFeedsList.isEmpty()) {
                            getParentActivity().moveToNext();
                            isRefreshing = false;
                        }
                }
                break;
        }
    }

    @Override
    protected void updateUI(boolean scroll) {
        final BaseFeedListActivity parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }

        boolean isResposneReceived = releaseVideoPlayers();
        setFeedListByFilter(0);

        // While waiting for the first response, the progress bar shows. Once the response is in
        // and the unread count is 0, the empty list is built so the empty state appears.
        if (feedsList.isEmpty() && !scroll && !isFeedListEmpty) {
            if (!isResposneReceived) {
                sendRequest();
                showProgressBar(true);
            } else if (Cache.feedUnreadCount == 0) {
                buildFeedsList(false);
            }
            return;
        }

        buildFeedsList(false);
        // After building, a fresh request is sent only when opened from a notification, no
        // response is in yet, and the activity restored its recent models.
        if (!isResposneReceived && getFromNotificationFlag() && getParentActivity().restoreRecentModels()) {
            sendRequest();
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }

        parentActivity.customizeHeaderBar();

        CommonHelpers.logBuilderList(CommonHelpers.newBuilderFromString("FeedsCache.feedsList "), FeedsCache.myFeedsList, TAG);

        setFeedListByFilter(0);
        updateUI(false);
    }

    @Override
    public void markFeedAsRead(String feedId) {
        readFeedIDList.add(feedId);
        FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.myUnreadFeedsList);
    }

    @Override
    protected void sendOldFeedsRequest(int index, String feedId) {

        // Paging requests are dropped while another request is pending. The caller gets no retry.
        if (requestInProgress || getParentActivity() == null) {
            return;
        }

        RequestUtility.sendOlderWhatsNewRequest(parentActivity, index, feedId, false);
        requestInProgress = true;
    }

    @Override
    protected void refreshFeeds(final boolean isResposneReceived) {

        // isResposneReceived lets a refresh go through even while a request is marked pending.
        if (!requestInProgress || isResposneReceived) {
            parentActivity = getParentActivity();
            if (parentActivity == null) {
                return;
            }

            Message message = parentActivity.mHandler
                    .obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);

            // Unlike sendRequest, this passes true as the first flag.
            RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity, true, false);
            requestInProgress = true;
            isFooterRemoved = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        requestInProgress = false;
    }

    @Override
    protected void handleMarkAsReadRequest() {

        if (feedsList == null || feedsList.isEmpty()) {
            return;
        }

        // Every feed in the list is marked read, whatever its unseen state.
        for (int i = 0; i < feedsList.size(); i++) {
            Feed feed = feedsList
                    .get(i);
            boolean isUnReadPositionSelected = feed.isUnseen;
            final String feedId = feed.feedId;
            feed.isUnseen = false;
            readFeedIDList.add(feedId);
            FeedsCache.unreadFeedsList.put(feedId + "", feed);
        }

        if (parentActivity.selectedFilterPosition == 0) {
            isOlderFeedsRequested = false;
        }

        // All collected ids, including ones from earlier calls, are sent under the "tab4" label.
        parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab4");
        buildFeedsList(false);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() - begin" + this);
        super.onDestroy();
    }

    // Whether the unread feed request has already received its response.
    private boolean releaseVideoPlayers() {
        // This refreshes the cached activity as a side effect. The result depends only on the
        // unread response flag.
        parentActivity = getParentActivity();
        return Cache.unreadMyFeedRequestResponse;
    }

    @Override
    protected void clearData() {
    }
}
