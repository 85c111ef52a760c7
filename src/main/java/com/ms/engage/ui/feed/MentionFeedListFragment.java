/*
 * Shows the feeds that mention the user inside a BaseFeedListActivity. The activity's
 * selectedFilterPosition chooses the list: 0 picks the unread mentions from FeedsCache. When the
 * chosen list is empty and the cached response flag for that filter is false, the fragment asks
 * RequestUtility for the first page, and sendOldFeedsRequest pages back from a thread id. The
 * requestInFlight flag allows one request at a time: each send sets it, and cacheModified and
 * onStop clear it. Results the base class leaves unhandled are passed on to the activity's
 * handler.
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

public class MentionFeedListFragment extends BaseFeedsListFragment {

    /**
     * While true, sendRequest, sendOldFeedsRequest and forceRefresh send nothing, and refreshFeeds
     * sends only when told to replace data.
     */
    private boolean requestInFlight = false;

    /**
     * If this fragment is recorded as the last visible feed tab, the call only resets that record
     * to FeedsList and sends nothing, so the next call can go through. Otherwise it needs an idle
     * fragment and an attached activity. It then sends if the request preferences allow it or the
     * filter's response flag is still false.
     */
    private void sendRequest() {
        if (Cache.lastVisibleFeedTab == MentionFeedListFragment.class) {
            Cache.lastVisibleFeedTab = FeedsList.class;
        } else if (!requestInFlight && getParentActivity() != null) {
            if (RequestPreferencesManager.getInstance(parentActivity).canSendMentionFeedReq()
                    || !releaseVideoPlayers()) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }

                // Filter 1 loads all mentions and any other value loads the unread ones. Both
                // start at thread id 0 with an empty lookup key, the slots sendOldFeedsRequest
                // fills when paging.
                if (parentActivity.selectedFilterPosition == 1) {
                    RequestUtility.sendMentionedFeedRequest(parentActivity, 0,
                            45, parentActivity, "");
                } else {
                    RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, 0,
                            308, "");
                }
                requestInFlight = true;
            }
        }
    }

    /**
     * Reads a static Cache flag: the unread-mention flag when filter 0 is selected, and the
     * all-mentions flag otherwise, including when no activity is attached. It also refreshes
     * parentActivity as a side effect.
     */
    private boolean releaseVideoPlayers() {
        parentActivity = getParentActivity();
        if (parentActivity != null && parentActivity.selectedFilterPosition == 0) {
            return Cache.unreadMentionFeedRequestResponse;
        }
        return Cache.mentionFeedRequestResponse;
    }

    @Override
    public MResponse cacheModified(MTransaction aTransaction) {
        MResponse ret = super.cacheModified(aTransaction);

        // Cleared whatever the outcome, so a failed response still lets the next request go out.
        requestInFlight = false;

        parentActivity = getParentActivity();

        // Unhandled results are posted as message 1, with the request type as arg1 and, as arg2, 4
        // on error or 3 otherwise.
        if (parentActivity != null && !ret.isHandled) {
            Message msg = parentActivity.mHandler.obtainMessage(1,
                    aTransaction.requestType, ret.isError ? 4 : 3);
            parentActivity.mHandler.sendMessage(msg);
        }
        return ret;
    }

    /**
     * Calls super.buildFeedsList directly, so the base build runs even where buildFeedsList is
     * overridden.
     */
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
        // For example, a mention count of 3 with an empty unread list and no request in flight
        // forces refreshFeeds(true). The unread list is checked whichever filter is shown.
        if (FeedsCache.unreadmyMentionedFeedsList.isEmpty() && !requestInFlight && Cache.mentionFeedCount != 0) {
            refreshFeeds(true);
        }
    }

    @Override
    public BaseFeedListActivity getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        return parentActivity;
    }

    /**
     * With filter 0 every listed feed is taken, otherwise only unseen ones. For example, 5 feeds
     * with 2 unseen under filter 1 add 2 ids. Each taken feed is stored in
     * FeedsCache.unreadFeedsList under its id string, and then one request tagged tab2 goes out
     * and the list is rebuilt.
     */
    @Override
    protected void handleMarkAsReadRequest() {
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
            parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab2");
            buildFeedsList(false);
        }
    }

    @Override
    public void markFeedAsRead(String aFeedID) {
        // Queues the id for the next mark-as-read request and removes the feed from the unread
        // mention collection.
        readFeedIDList.add(aFeedID);
        FeedsCache.getInstance().removeFeedFromCollection(aFeedID, FeedsCache.unreadmyMentionedFeedsList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }

        // Passes true, which builds the list in offline mode, when no network is available.
        if (parentActivity != null && mainLayout != null) {
            // shifted from onCreate(), because it used to get build whenever Activity
            // is
            // destroyed and re-created, for example, on rotating screen,
            // this method will not get called when activity is re-created.
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity));

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A weak reference, so this shared registration does not keep the fragment alive.
        _instance = new WeakReference<>(this);

        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();

        Log.d("MentionFeedList", "onCreate() - end");
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("MentionFeedList", "onDestroy() - begin" + this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The result flag is cleared on every resume that has a view, so returning from an
        // activity result suppresses only one update.
        if (getView() != null) {
            // if activity is coming from recently resumed state then restore the feeds ui
            // if service was already started
            if (PushService.isRunning && !isFromOnActivityResult) {
                updateUI(false);
            }
            isFromOnActivityResult = false;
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

        CommonHelpers.logBuilderList(CommonHelpers.newBuilderFromString("FeedsCache.myMentionedFeedsList "),
                FeedsCache.myMentionedFeedsList, "");

        setFeedListByFilter(parentActivity.selectedFilterPosition);

        updateUI(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A request still pending at stop would otherwise block every later send.
        requestInFlight = false;
    }

    @Override
    protected void refreshFeeds(boolean aIsReplaceDataOnResponseReceived) {
        // Passing true sends even while a request is in flight. Message 2 with both args -130 is
        // posted to the activity before the request is sent.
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
                RequestUtility.sendMentionedFeedRequest(parentActivity, 0, 48,
                        parentActivity, "");
            } else {
                RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, 0,
                        313, "");
            }
            requestInFlight = true;
            isFooterRemoved = false;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int aThreadID, String aLookUpKey) {
        // Pages back only when idle and attached; getParentActivity sets the parentActivity that
        // the branches read.
        if (!requestInFlight && getParentActivity() != null) {
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendMentionedFeedRequest(parentActivity, aThreadID, 45, parentActivity,
                        aLookUpKey);
            } else {
                RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, aThreadID,
                        308, aLookUpKey);
            }
            requestInFlight = true;
        }
    }

    @Override
    protected void setFeedListByFilter(int aFilter) {
        setFeedsList(aFilter == 0 ? FeedsCache.unreadmyMentionedFeedsList
                : FeedsCache.myMentionedFeedsList);
    }

    @Override
    protected void setFeedsListState() {
        // Stops the refresh spinner only once the filter's response flag is true.
        if (mSwipeRefreshLayout != null && releaseVideoPlayers()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void updateUI(boolean isRefresh) {

        if (getParentActivity() != null) {

            boolean releaseVideoPlayers = releaseVideoPlayers();

            // Loads the mention list matching the selected filter.
            setFeedListByFilter(getParentActivity().selectedFilterPosition);


            // An empty list that is neither a refresh nor already known to be empty shows
            // progress, and it requests data only if the flag is false. For example, filter 0 with
            // no unread mentions and the flag false calls sendRequest.
            if (feedsList.isEmpty() && !isRefresh && !isFeedListEmpty) {

                if (!releaseVideoPlayers) {
                    sendRequest();
                }
                showProgressBar(true);
            } else {
                buildFeedsList(false);

                // With data present, a request still goes out when the fragment was opened from a
                // notification and restoreRecentModels returns true.
                if (!releaseVideoPlayers && getFromNotificationFlag()) {
                    if (getParentActivity().restoreRecentModels()) {
                        sendRequest();
                    }
                }
            }
        }
    }

}
