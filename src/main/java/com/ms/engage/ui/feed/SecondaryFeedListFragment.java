/*
 * Shows the secondary feed tab's list from the shared FeedsCache secondary lists and sends its
 * network requests. The host BaseFeedListActivity's selectedFilterPosition chooses which list is
 * shown and which RequestUtility call is sent, and responses come back through cacheModified,
 * which passes them to the activity's handler. The requestInProgress flag allows one request at a
 * time: sendRequest, sendOldFeedsRequest and refreshFeeds set it, and cacheModified and onStop
 * clear it. Whether a response has already arrived is read from static flags on Cache, and
 * updateUI only sends a request while that flag is still false.
 */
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
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SecondaryFeedListFragment extends BaseFeedsListFragment {

    private static final String TAG = SecondaryFeedListFragment.class.getSimpleName();

    /**
     * True from the moment a feed request is sent until cacheModified sees a response or the
     * fragment stops; while it is set, sendRequest and sendOldFeedsRequest do nothing, and
     * refreshFeeds runs only when forced.
     */
    private boolean requestInProgress = false;

    /**
     * Passes the caller's flag straight to the base class's buildFeedsList.
     */
    @Override
    public void callParentBuildFeedsList(boolean isOnConfigChange) {
        super.buildFeedsList(isOnConfigChange);
    }

    private void sendRequest() {
        // A one-shot skip: when lastVisibleFeedTab names this class, it is reset to FeedsList and
        // no request goes out, so only the next call reaches the network.
        if (Cache.lastVisibleFeedTab == SecondaryFeedListFragment.class) {
            Cache.lastVisibleFeedTab = FeedsList.class;
            return;
        }

        // Sends only when no request is in flight, the host activity is attached, and either the
        // stored preferences allow a secondary request or no response has arrived yet for the
        // current filter.
        if (!requestInProgress && getParentActivity() != null
                && (RequestPreferencesManager.getInstance(parentActivity).canSendSecondaryFeedReq()
                || !releaseVideoPlayers())) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            // Filter 1 asks for the full secondary feed and any other filter for the unread one,
            // from index 0 with no anchor feed id, unlike sendOldFeedsRequest, which pages from a
            // given feed.
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, 0,
                        306, "");
            } else {
                RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity, 0,
                        307, "");
            }
            requestInProgress = true;
        }
    }

    @Override
    public BaseFeedListActivity getParentActivity() {
        // Caches the host activity on first use; the result is null while the fragment is not
        // attached, so callers check it.
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        return parentActivity;
    }

    @Override
    protected void setFeedListByFilter(int type) {
        // Filter 0 shows the unread secondary list and every other value shows the full list.
        setFeedsList(type == 0
                ? FeedsCache.unreadSecondaryFeedsList
                : FeedsCache.secondaryFeedsList
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no view, onCreateView has not built the layout yet, so there is nothing to refresh.
        if (getView() == null) {
            return;
        }

        // The UI is refreshed only once the push service exists, and not on the resume that
        // follows an activity result; the flag is then cleared so later resumes refresh again.
        if (PushService.getPushService() != null && !isFromOnActivityResult) {
            updateUI(false);
        }

        isFromOnActivityResult = false;
    }

    @Override
    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            // The pull-to-refresh spinner is stopped only once the response for the current filter
            // has arrived.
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
        // mainLayout is set only by onCreateView, so this rebuilds the list when an already built
        // fragment is attached again; the flag passed is true when the network is unavailable.
        if (this.parentActivity != null && mainLayout != null) {
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Held weakly, so the static slot does not keep the fragment alive after it is destroyed.
        _instance = new WeakReference<>(this);
        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();
        Log.d(TAG, "onCreate() - end");
        return mainLayout;
    }

    @Override
    protected void forceRefresh() {
        // Refreshes only when Cache reports unread secondary feeds while the cached unread list is
        // empty and no request is in flight; passing true lets refreshFeeds run past its own
        // in-flight check.
        if (FeedsCache.unreadSecondaryFeedsList.isEmpty() && !requestInProgress
                && Cache.secondaryUnreadFeedCount != 0) {
            refreshFeeds(true);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Any response, handled or not, ends the in-flight state so the next request can go out.
        requestInProgress = false;

        if (!response.isHandled) {
            parentActivity = getParentActivity();
            if (parentActivity == null) {
                return response;
            }

            // A response the base class did not handle is posted to the activity's handler as
            // message 1, with the request type in arg1 and, in arg2, 4 for an error or 3
            // otherwise.
            Message message = parentActivity.mHandler
                    .obtainMessage(1, transaction.requestType,
                            ((response.isError) ? 4 : 3));
            parentActivity.mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    protected void updateUI(boolean scroll) {
        final BaseFeedListActivity parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }

        // Read once here; it decides both whether an empty list sends a request and whether a
        // notification-driven request is sent.
        boolean isResposneReceived = releaseVideoPlayers();
        // This uses the list for the currently selected filter.
        setFeedListByFilter(parentActivity.selectedFilterPosition);

        // An empty list, when not scrolling and not already known to be empty, still needs data:
        // request it unless a response already came, show the progress bar, and skip building the
        // list.
        if (feedsList.isEmpty() && !scroll && !isFeedListEmpty) {
            if (!isResposneReceived) {
                sendRequest();
            }
            showProgressBar(true);
            return;
        }

        buildFeedsList(false);
        // With data shown, a request is still sent when no response has arrived, the fragment was
        // opened from a notification, and the activity restores its recent models.
        if (!isResposneReceived && getFromNotificationFlag() && getParentActivity().restoreRecentModels()) {
            sendRequest();
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();

        parentActivity= getParentActivity();
        if (parentActivity == null) {
            return;
        }

        // Once the service has started, the header is customised and the list for the current
        // filter is shown through updateUI, which may also send the first request.
        parentActivity.customizeHeaderBar();

        CommonHelpers.logBuilderList(CommonHelpers.newBuilderFromString("FeedsCache.secondaryFeedsList "), FeedsCache.secondaryFeedsList, TAG);

        setFeedListByFilter(parentActivity.selectedFilterPosition);
        updateUI(false);
    }

    @Override
    public void markFeedAsRead(String feedId) {
        // This adds the given feedId.
        readFeedIDList.add(feedId);
        // Removing it from the unread secondary list stops the unread filter from showing it
        // again.
        FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.unreadSecondaryFeedsList);
    }

    @Override
    protected void sendOldFeedsRequest(int index, String feedId) {

        // Older pages are requested only when idle; getParentActivity also fills the
        // parentActivity field used below.
        if (requestInProgress || getParentActivity() == null) {
            return;
        }

        // index and feedId tell the request where the next page starts, with the same filter split
        // as sendRequest.
        if (parentActivity.selectedFilterPosition == 1) {
            RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, index,
                    306, feedId);
        } else {
            RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity,
                    index, 307, feedId);
        }
        requestInProgress = true;
    }

    @Override
    protected void refreshFeeds(final boolean isResposneReceived) {

        // Runs when idle, or whenever the caller passes true, which forceRefresh uses to bypass
        // the in-flight check.
        if (!requestInProgress || isResposneReceived) {
            if (getView() == null) {
                return;
            }
            requestInProgress = true;
            parentActivity = getParentActivity();
            if (parentActivity == null) {
                return;
            }

            // Message 2, with -130 in both args, is posted to the activity's handler before the
            // request goes out.
            Message message = parentActivity.mHandler
                    .obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);

            // Same filter split as sendRequest, from index 0, but with codes 311 and 312 in place
            // of 306 and 307.
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity,
                        0, 311, "");
            } else {
                RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity,
                        0, 312, "");
            }

            requestInProgress = true;

            isFooterRemoved = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so that a request left unanswered while stopped cannot block requests once the
        // fragment comes back.
        requestInProgress = false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() - begin" + this);
        super.onDestroy();
    }

    @Override
    protected void handleMarkAsReadRequest() {

        if (feedsList == null || feedsList.isEmpty()) {
            return;
        }

        for (int i = 0; i < feedsList.size(); i++) {
            Feed feed = feedsList
                    .get(i);
            // On the unread filter (0) every listed feed is marked; on other filters only feeds
            // still unseen are. For feeds A (unseen) and B (seen) under filter 1 only A is added,
            // and under filter 0 both are.
            if (!feed.isUnseen && parentActivity.selectedFilterPosition != 0) {
                continue;
            }
            final String feedId = feed.feedId;
            feed.isUnseen = false;
            readFeedIDList.add(feedId);
            FeedsCache.unreadFeedsList.put(feedId + "", feed);
        }

        if (parentActivity.selectedFilterPosition == 0) {
            isOlderFeedsRequested = false;
        }

        // All collected ids, including any added earlier by markFeedAsRead, go out in one request
        // tagged "tab3", and then the list is rebuilt with the updated flags.
        parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab3");
        buildFeedsList(false);
    }

    // Whether the feed request for the current filter has already received its response.
    private boolean releaseVideoPlayers() {
        parentActivity = getParentActivity();

        // Filter 0 reads the unread-response flag on Cache; any other filter, or a detached
        // fragment, reads the full-feed flag.
        if (parentActivity != null && parentActivity.selectedFilterPosition == 0) {
            return Cache.unreadSecondaryFeedRequestResponse;
        }

        return Cache.secondaryFeedRequestResponse;
    }

    @Override
    protected void clearData() {
    }
}
