/*
 * Shows the user's own feed inside a BaseFeedListActivity, taking the unread list from FeedsCache
 * when selectedFilterPosition is 0 and the full list for any other value. An empty list leads to
 * sendRequest, which asks RequestUtility for the feed (filter 1) or the what's-new data (other
 * values) unless the filter's cached response flag is true. refreshFeeds reloads the data, and
 * sendOldFeedsRequest pages back from a thread id. A requestInFlight flag, set by each send and
 * cleared by cacheModified and onStop, keeps to one request at a time. Results the base class
 * leaves unhandled go on to the activity's handler.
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
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MyFeedListFragment extends BaseFeedsListFragment {
    private static final String TAG = MyFeedListFragment.class.getSimpleName();

    /**
     * Blocks sendRequest, sendOldFeedsRequest and forceRefresh while set, and blocks refreshFeeds
     * unless it is asked to replace data.
     */
    private boolean requestInFlight = false;

    private void sendRequest() {
        // Without a view, the call only records FeedsList as the last visible feed tab. There is
        // no preference check: a request goes out only when nothing is in flight, an activity is
        // attached and the filter's response flag is false.
        if (getView() != null) {

            if (!requestInFlight && getParentActivity() != null) {
                if (!releaseVideoPlayers()) {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }

                    // These calls pass false where refreshFeeds passes true for the same requests.
                    if (parentActivity.selectedFilterPosition == 1) {
                        RequestUtility.sendFeedRequest(parentActivity, parentActivity, false);
                    } else {
                        RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity, false, true);
                    }
                    requestInFlight = true;
                }
            }
        } else {
            Cache.lastVisibleFeedTab = FeedsList.class;
        }
    }

    /**
     * Returns unreadMyFeedRequestResponse for filter 0, and refreshMyFeedsRequestNotSent for any
     * other filter or when detached. Callers send only while it is false.
     */
    private boolean releaseVideoPlayers() {
        parentActivity = getParentActivity();
        if (parentActivity != null && parentActivity.selectedFilterPosition == 0) {
            return Cache.unreadMyFeedRequestResponse;
        } else
            return Cache.refreshMyFeedsRequestNotSent;
    }

    @Override
    public MResponse cacheModified(MTransaction aTransaction) {
        MResponse ret = super.cacheModified(aTransaction);

        // Cleared before the null check, so even a result that arrives after detaching frees the
        // next send.
        requestInFlight = false;

        parentActivity = getParentActivity();
        if( parentActivity == null ) {
            return ret;
        }

        // Posts message 1 with the request type as arg1 and, as arg2, 4 on error or 3 otherwise.
        if (!ret.isHandled) {
            Message msg = parentActivity.mHandler.obtainMessage(1,
                    aTransaction.requestType, ret.isError ? 4 : 3);
            parentActivity.mHandler.sendMessage(msg);
        }

        return ret;
    }

    // rebuilds the feed list through the base class implementation
    @Override
    public void callParentBuildFeedsList(boolean aIsDummyNotificationFeed) {
        super.buildFeedsList(aIsDummyNotificationFeed);
    }

    @Override
    protected void clearData() {
        // do nothing
    }

    @Override
    protected void forceRefresh() {

        // The null check comes first. For example, an empty unread list with Cache.feedUnreadCount
        // at 2 and no request in flight calls refreshFeeds(true).
        if (FeedsCache.myUnreadFeedsList != null && FeedsCache.myUnreadFeedsList.isEmpty() && !requestInFlight
                && Cache.feedUnreadCount != 0) {
            refreshFeeds(true);
        }

    }

    @Override
    public BaseFeedListActivity getParentActivity() {
        // Caches the host activity once; it stays null while detached.
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        return parentActivity;
    }

    @Override
    protected void handleMarkAsReadRequest() {
        // Filter 0 takes every listed feed and other filters take only unseen ones. For example, 4
        // feeds with 1 unseen under filter 1 add one id. Taken feeds are stored in
        // FeedsCache.unreadFeedsList by their id string before a single request tagged tab4 goes
        // out.
        if (feedsList != null && !feedsList.isEmpty()) {
            for (int loopCount = 0; loopCount < feedsList.size(); loopCount++) {
                Feed tmpFeed = feedsList.get(loopCount);
                if (tmpFeed.isUnseen || parentActivity.selectedFilterPosition == 0) {
                    String feedID = tmpFeed.feedId;
                    tmpFeed.isUnseen = false;
                    readFeedIDList.add(feedID);
                    FeedsCache.unreadFeedsList.put("" + feedID, tmpFeed);
                }
            }
            if (parentActivity.selectedFilterPosition == 0) {
                isOlderFeedsRequested = false;
            }
            parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab4");
            buildFeedsList(false);
        }
    }

    @Override
    public void markFeedAsRead(String aFeedID) {
        // The id waits in readFeedIDList for the next request, and the feed leaves
        // myUnreadFeedsList at once.
        readFeedIDList.add(aFeedID);
        FeedsCache.getInstance().removeFeedFromCollection(aFeedID, FeedsCache.myUnreadFeedsList);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }

        // Builds in offline mode, passing true, when the network is unavailable.
        if (parentActivity != null && mainLayout != null) {
            // shifted from onCreate(), because it used to get build whenever Activity
            // is
            // destroyed and re-created, for example, on rotating screen,
            // this method will not get called when activity is re-created.
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity));

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Held weakly, so the shared reference does not keep this fragment alive.
        _instance = new WeakReference<>(this);

        // A new list per view, so ids queued before the view was rebuilt are dropped.
        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();

        Log.d(TAG, "onCreate() - end");
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() - begin" + this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates only while a push service instance exists. The flag is reset on each resume with
        // a view, so an activity result skips just one update.
        if (getView() != null) {
            // if activity is coming from recently resumed state then restore the feeds ui
            // if service was already started
            if (PushService.getPushService() != null && !isFromOnActivityResult) {
                updateUI(false);
            }
            isFromOnActivityResult = false;
        }

    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        parentActivity = getParentActivity();
        // Stops when detached, before the header or list is touched.
        if( parentActivity == null ) {
            return;
        }

        parentActivity.customizeHeaderBar();

        CommonHelpers.logBuilderList(CommonHelpers.newBuilderFromString("FeedsCache.feedsList "),
                FeedsCache.myFeedsList, TAG);

        setFeedListByFilter(parentActivity.selectedFilterPosition);

        updateUI(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Without this, a request pending at stop could block sends after restart.
        requestInFlight = false;
    }

    @Override
    protected void refreshFeeds(boolean aIsReplaceDataOnResponseReceived) {
        // True bypasses the in-flight guard. Message 2 with both args -130 reaches the activity
        // before the reload is sent.
        if (!requestInFlight || aIsReplaceDataOnResponseReceived) {
            parentActivity = getParentActivity();
            // the fragment may already be detached from its activity
            if (parentActivity == null) {
                return;
            }
            Message msg = parentActivity.mHandler.obtainMessage(2, -130,
                    -130);
            parentActivity.mHandler.sendMessage(msg);

            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendFeedRequest(parentActivity, parentActivity, true);
            } else {
                RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity, true, true);
            }
            requestInFlight = true;
            isFooterRemoved = false;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int aThreadID, String aLookUpKey) {
        // Filter 1 pages the feed through sendOlderMyFeedsRequest and other filters page
        // what's-new through sendOlderWhatsNewRequest.
        if (!requestInFlight && getParentActivity() != null) {
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendOlderMyFeedsRequest(parentActivity, aThreadID, aLookUpKey);
            } else {
                RequestUtility.sendOlderWhatsNewRequest(parentActivity, aThreadID, aLookUpKey, true);
            }
            requestInFlight = true;
        }
    }

    @Override
    protected void setFeedListByFilter(int aFilter) {
        // 0 picks the unread list; any other value picks the full list.
        setFeedsList(aFilter == 0 ? FeedsCache.myUnreadFeedsList
                : FeedsCache.myFeedsList);
    }

    @Override
    protected void setFeedsListState() {
        // Leaves the spinner running until the filter's response flag turns true.
        if (mSwipeRefreshLayout != null && releaseVideoPlayers()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void updateUI(boolean isRefresh) {

        if (getParentActivity() != null) {
            boolean releaseVideoPlayers = releaseVideoPlayers();

            // Switches to the list for the selected filter before checking whether it is empty.
            setFeedListByFilter(parentActivity.selectedFilterPosition);


            // For example, filter 0 with an empty unread list, no refresh and the flag false calls
            // sendRequest and shows the progress bar. If the flag is true, only the progress bar
            // shows.
            if (feedsList.isEmpty() && !isRefresh && !isFeedListEmpty) {

                if (!releaseVideoPlayers) {
                    sendRequest();
                }
                showProgressBar(true);
            } else {
                buildFeedsList(false);

                // Otherwise, after building, a notification-opened fragment requests again if
                // restoreRecentModels returns true.
                if (!releaseVideoPlayers && getFromNotificationFlag()) {
                    if (getParentActivity().restoreRecentModels()) {
                        sendRequest();
                    }
                }
            }
        }
    }
}
