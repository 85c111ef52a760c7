/*
 * Shows the primary feed tab inside a BaseFeedListActivity, taking either the unread list or the
 * full list from FeedsCache according to the activity's selectedFilterPosition (0 is unread, 1 is
 * all). Loads go out through RequestUtility with request types 304/305 for a first or older page
 * and 309/310 for a pull refresh. The requestInFlight flag blocks a second request until
 * cacheModified or onStop clears it. updateUI, onResume and onServiceStartCompleted pick the list,
 * then either build it or send a request, depending on the Cache refresh flags read through
 * releaseVideoPlayers.
 */
package com.ms.engage.ui.feed;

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

public class PrimaryFeedListFragment extends BaseFeedsListFragment {

    private static final String TAG = PrimaryFeedListFragment.class.getSimpleName();
    /**
     * Set when a feed request is queued and cleared when any response arrives or the fragment
     * stops, so at most one load from this fragment is pending at a time.
     */
    private boolean requestInFlight = false;

    private void sendRequest() {
        // When this tab was the last one visible, the call only resets the marker to
        // FeedsList.class, so it skips exactly one load and the next call proceeds.
        if (Cache.lastVisibleFeedTab != PrimaryFeedListFragment.class) {
            // Sends only if nothing is pending, an activity exists and it was not opened from a
            // notification, and either the preferences allow a primary feed request or the refresh
            // flag for the current filter is false.
            if (!requestInFlight && getParentActivity() !=null && !parentActivity.isFromNotification()
                    && (RequestPreferencesManager.getInstance(parentActivity).canSendPrimaryFeedReq() || !releaseVideoPlayers())) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                // Filter 1 asks for all primary feeds (type 304); any other filter asks for unread
                // ones (type 305), both from offset 0 with no anchor feed id.
                if (parentActivity.selectedFilterPosition == 1) {
                    RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, 0, 304, "");
                }else {
                    RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, 0, 305, "");
                }
                requestInFlight = true;
            }
        }else {
            Cache.lastVisibleFeedTab = FeedsList.class;
        }
    }

    // Returns whether the refresh request for the current filter (unread or all) has not been sent yet
    private boolean releaseVideoPlayers(){
        parentActivity = getParentActivity();
        // The ternary applies to the whole && test, so a null activity also falls to the all-feeds
        // flag rather than the unread one.
        return (parentActivity != null) && (parentActivity.selectedFilterPosition == 0)?
                Cache.refreshUnreadFeedsRequestNotSent:Cache.refreshFeedsRequestNotSent;
    }

    @Override
    public MResponse cacheModified(final MTransaction iMTransaction) {
        final MResponse iMResponse = super.cacheModified(iMTransaction);
        final int requestType = iMTransaction.requestType;
        // Cleared before the null check so that a response arriving after the fragment has
        // detached still unblocks later requests.
        requestInFlight = false;
        parentActivity = getParentActivity();
        if (parentActivity == null) {
            return iMResponse;
        }
        if (!iMResponse.isHandled) {
            // Unhandled responses go to the activity as message what 1, arg1 the request type, and
            // arg2 3 for success or 4 for an error.
            int isError = 3;
            if (iMResponse.isError) {
                isError = 4;
            }
            Message message = parentActivity.mHandler.obtainMessage(1, requestType, isError);
            parentActivity.mHandler.sendMessage(message);
        }
        return iMResponse;
    }

    @Override
    public void callParentBuildFeedsList(boolean isFromPush) {
        super.buildFeedsList(isFromPush);
    }

    @Override
    protected void clearData() {
    }

    @Override
    protected void forceRefresh() {
        ArrayList<Feed> list = FeedsCache.unreadPrimaryFeedsList;
        // Refreshes only when the cached unread list is empty while the unread count is non-zero,
        // which means the cache is behind the server; for example, an empty list with a count of 5
        // triggers refreshFeeds(true).
        if (list!=null && list.isEmpty() && !requestInFlight && Cache.primaryUnreadFeedCount!=0) {
            refreshFeeds(true);
        }
    }

    @Override
    public BaseFeedListActivity getParentActivity(){
        if(parentActivity == null)
           parentActivity = (BaseFeedListActivity) getActivity();
        return parentActivity;
    }

    @Override
    protected void handleMarkAsReadRequest(){
        if(feedsList!= null && !feedsList.isEmpty()){
            Feed feed;
            String feedId;

            for (int i = 0; i < feedsList.size(); i++) {
                feed = feedsList.get(i);
                // In the unread filter every listed feed is marked read; in the all filter only
                // feeds still flagged unseen are marked.
                if(feed.isUnseen || parentActivity.selectedFilterPosition == 0) {
                    feedId = feed.feedId;
                    feed.isUnseen = false;
                    readFeedIDList.add(feedId);
                    // The read feed is also recorded in FeedsCache.unreadFeedsList under its id.
                    FeedsCache.unreadFeedsList.put(feedId+"", feed);
                }
            }
            // In the unread filter the older-page flag is reset after marking everything read.
            if(parentActivity.selectedFilterPosition == 0){
                isOlderFeedsRequested = false;
            }
            parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList,"tab1");
            buildFeedsList(false);
        }
    }

    @Override
    public void markFeedAsRead(String feedId) {
        // The id is queued for the next mark-as-read request and the feed is dropped from the
        // cached unread primary list at once.
        readFeedIDList.add(feedId);
        FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        if (parentActivity!=null && mainLayout!=null) {
            // Builds only when the layout already exists; the argument is true when there is no
            // network.
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The weak reference lets other code reach this fragment without keeping it alive.
        _instance = new WeakReference<>(this);
        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();
        Log.d(TAG, "onCreate() - end");
        return mainLayout;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() - begin" +this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

       if(getView()!=null) {
           // Skips the refresh when returning from a started activity's result; the flag is
           // consumed on every resume with a view.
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
        if(parentActivity == null){
            return;
        }
        parentActivity.customizeHeaderBar();
        Log.d(TAG, "FeedsCache.primaryFeedsList " + FeedsCache.primaryFeedsList);
        setFeedListByFilter(parentActivity.selectedFilterPosition);
        updateUI(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A request interrupted by stopping would otherwise leave requestInFlight set and block
        // every later load.
        requestInFlight = false;
    }

    @Override
    protected void refreshFeeds(boolean uiUpdationRequired) {
        // uiUpdationRequired forces a refresh even while another request is pending, as
        // forceRefresh does.
        if (!requestInFlight || uiUpdationRequired) {
            if (parentActivity==null) {
                parentActivity = getParentActivity();
            }
            if(parentActivity == null){
                return;
            }
            // Tells the activity through what 2 with both args -130 before the refresh request is
            // sent.
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, 0, 309, "");
            }else {
                RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, 0, 310, "");
            }
            requestInFlight = true;
            // A refresh starts paging from offset 0 again, so the footer may be shown once more.
            isFooterRemoved = false;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int i, String feedID) {
        // Older pages use the same request types as the first load but pass the page index i and
        // the anchor feed id.
        if (!requestInFlight && getParentActivity()!=null) {
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, i, 304, feedID);
            }else {
                RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, i, 305, feedID);
            }
            requestInFlight = true;
        }
    }

    @Override
    protected void setFeedListByFilter(int selectedFilter) {
        ArrayList<Feed> list = (selectedFilter == 0)? FeedsCache.unreadPrimaryFeedsList: FeedsCache.primaryFeedsList;
        setFeedsList(list);
    }

    @Override
    protected void setFeedsListState(){
        // The spinner is stopped only while the refresh flag for the current filter is still set.
        if (mSwipeRefreshLayout != null && releaseVideoPlayers()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void updateUI(boolean isRecreated) {
        if (getParentActivity() != null) {
            final boolean flag = releaseVideoPlayers();
            setFeedListByFilter(parentActivity.selectedFilterPosition);
            // An empty list on a fresh start, when it is not already known to be empty, sends a
            // request unless the refresh flag is set, and shows the progress bar either way.
            if (feedsList.isEmpty() && !isRecreated && !isFeedListEmpty) {
                if (!flag) {
                    sendRequest();
                }
                showProgressBar(true);
            } else {
                buildFeedsList(false);
                // With data already shown, a request is sent only when the refresh flag is false,
                // the fragment came from a notification, and the activity reports
                // restoreRecentModels as true.
                if (!flag && getFromNotificationFlag() && getParentActivity().restoreRecentModels()){
                    sendRequest();
                }
            }
        }
    }
}
