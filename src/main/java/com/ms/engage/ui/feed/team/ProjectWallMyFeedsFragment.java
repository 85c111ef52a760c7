/*
 * Shows a team wall's "my feeds" list inside ProjectWallScreen, reading items from the parent's
 * project.myFeedsTeamfeeds. The static Cache.isProjectMyFeedsRefreshFeedsRequestsent flag records
 * whether page 0 was requested: once set, buildFeedsList shows the list or an empty state, while
 * before that an empty list shows a spinner and triggers sendRequest. refreshFeeds forces page 0
 * again, sendOldFeedsRequest pages from the current list size, and a static olderFeedsRequested
 * flag shared by all instances gates paging. The fragment retains its instance across
 * configuration changes.
 */
package com.ms.engage.ui.feed.team;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ProjectWallMyFeedsFragment extends BaseProjectWallFeedsListFragment {

    private static final String LOG_TAG3 = ProjectWallMyFeedsFragment.class.getSimpleName();
    /**
     * boolean for identifying whether feed paging is requested or not.
     **/
    private static boolean olderFeedsRequested = false;
    /**
     * Package-visible; loadFeeds only rebinds and rebuilds while it is true.
     */
    boolean loadPending;

    /**
     * Requests page 0 with an empty date only if no first-page request is outstanding and the user
     * is a member or the project is public. Failing that, a non-member gets the parent's join
     * fragment; a null project leads to no action.
     */
    private void sendRequest() {
        final ProjectWallScreen ac = getParentActivity();

        if (!Cache.isProjectMyFeedsRefreshFeedsRequestsent && ac.project != null && (ac.project.isMyGroup || !ac.project.isPrivate)) {
            RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            // Marking the request as sent keeps later builds from sending the same first page
            // again.
            Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
        } else if (ac.project != null && !ac.project.isMyGroup) {
            parentActivity.setJointFragment();
        }
    }

    /**
     * Three states: after the first request it shows the empty layout or the list; before it an
     * empty list shows the spinner and calls sendRequest; a cached non-empty list is drawn
     * immediately and the parent's feedContainer hidden. markAsRead only chooses whether the empty
     * state offers click-to-reload.
     */
    @Override
    protected void buildFeedsList(final boolean markAsRead) {
        // if instance is null just return
        if (_instance == null || _instance.get() == null) {
            return;
        }

        Log.d(LOG_TAG3, "I am in " + _instance.get().getClass());

        // Rebinds feedsList so the checks below see the project's current myFeedsTeamfeeds.
        setFeedListForChild();

        if (Cache.isProjectMyFeedsRefreshFeedsRequestsent) {

            if (feedsList == null || feedsList.isEmpty()) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);

                if (markAsRead) {

                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
                } else {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                }
                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                final ProjectWallScreen ac = parentActivity;
                // For a non-member the empty layout stays visible with its label while the parent
                // switches to the join fragment.
                if (getView() != null && ac != null && (!ac.project.isMyGroup && (feedsList == null || feedsList.isEmpty()))) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                    parentActivity.setJointFragment();
                }
            } else {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                }
                super.buildFeedsList(false);
                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            }

        } else if (feedsList == null || feedsList.isEmpty()) {
            if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
            }
            mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            sendRequest();
        } else {
            // A leftover empty state from an earlier build is hidden before cached items are
            // drawn.
            if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
            }
            feedRecyclerView.setVisibility(View.VISIBLE);
            super.buildFeedsList(false);
            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            if (parentActivity.findViewById(R.id.feedContainer).getVisibility() == View.VISIBLE) {

                parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void clearData() {
    }

    /**
     * Refreshes only for an existing but empty list with no request outstanding; a null list or
     * any cached item skips it.
     */
    @Override
    protected void forceRefresh() {
        if (getParentActivity().project.myFeedsTeamfeeds != null
                && getParentActivity().project.myFeedsTeamfeeds.isEmpty()
                && !Cache.isProjectMyFeedsRefreshFeedsRequestsent) {
            refreshFeeds(true);
        }
    }

    @Override
    protected void handleMarkAsReadRequest() {
    }

    @Override
    protected boolean isOlderFeedsRequested() {
        return olderFeedsRequested;
    }

    /**
     * Lets package code defer a rebuild through loadPending and run it later.
     */
    protected void loadFeeds() {
        if (loadPending) {
            setFeedListForChild();
            buildFeedsList(false);
        }
    }

    /**
     * Stores the id locally and removes it from FeedsCache's shared unreadPrimaryFeedsList; no
     * mark-as-read request is sent here.
     */
    @Override
    public void markFeedAsRead(final String id) {
        readFeedIDList.add(id);
        FeedsCache.getInstance().removeFeedFromCollection(id, FeedsCache.unreadPrimaryFeedsList);
    }

    /**
     * Runs when nothing is outstanding or when forced, so forcing resends page 0 even with a
     * request pending; the handler gets what 2 with both args -130 first.
     */
    @Override
    protected void refreshFeeds(final boolean forcedRefresh) {

        if ((!Cache.isProjectMyFeedsRefreshFeedsRequestsent) || forcedRefresh) {
            Message mesg = getParentActivity().mHandler.obtainMessage(2, -130, -130);
            getParentActivity().mHandler.sendMessage(mesg);
            RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
        }
    }

    /**
     * Swipe refresh spins only while the first request is still unsent.
     */
    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(!Cache.isProjectMyFeedsRefreshFeedsRequestsent);
        }
    }

    /**
     * Responses the base class leaves unhandled go to the parent's handler as what 1 with the
     * request type, arg2 4 for an error and 3 for success.
     */
    @Override
    public MResponse cacheModified(final MTransaction iMessage) {
        final MResponse aResponse = super.cacheModified(iMessage);

        if (!aResponse.isHandled) {
            Message mesg;
            if (aResponse.isError) {
                mesg = getParentActivity().mHandler.obtainMessage(1, iMessage.requestType, 4);
                getParentActivity().mHandler.sendMessage(mesg);
            } else {
                mesg = getParentActivity().mHandler.obtainMessage(1, iMessage.requestType, 3);
                getParentActivity().mHandler.sendMessage(mesg);
            }
        }
        return aResponse;
    }

    /**
     * Retaining the instance keeps this fragment and its fields across configuration changes.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // buildFeedsList does nothing until this weak self-reference is set.
        _instance = new WeakReference<>(this);
        readFeedIDList = new ArrayList<>();

        Log.d(LOG_TAG3, "onCreateView() - end");
        return mainLayout;
    }

    @Override
    protected void setFeedListForChild() {
        setFeedsList(getParentActivity().project.myFeedsTeamfeeds);
    }

    /**
     * Sets the class-wide flag, so clearing it re-enables paging for all instances; returns the
     * value written.
     */
    @Override
    protected boolean setIsOlderFeedsRequested(final boolean isOlderFeedsRequested) {
        return olderFeedsRequested = isOlderFeedsRequested;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG3, "onDestroy() - begin" + this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no view, nothing is rebuilt and the activity-result flag is not reset.
        if (getView() == null) {
            return;
        }

        if (PushService.isRunning && !isFromOnActivityResult) {
            updateUI();
        }
        // Cleared so only the resume directly after an activity result skips the rebuild.
        isFromOnActivityResult = false;
    }

    /**
     * sendRequest runs before the build so that, if it fires, the build sees the sent flag and
     * shows content or the empty state rather than the spinner.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        Log.d(LOG_TAG3, "parentActivity.project.myFeedsTeamfeeds " + getParentActivity().project.myFeedsTeamfeeds);
        setFeedListForChild();
        sendRequest();
        buildFeedsList(false);
    }

    /**
     * Offset equals the loaded count and the date is the last item's updatedAt; e.g. 40 items give
     * offset 40 with item 39's date. Nothing is sent at 200 or more items, for a null list, or
     * while paging is pending; an empty list sends offset 0 and an empty date.
     */
    @Override
    protected void sendOldFeedsRequest() {

        if (!olderFeedsRequested) {

            if (feedsList == null) {
                return;
            }
            int offset = feedsList.size();
            if (offset <= 0) {
                offset = 0;
            }
            if (offset < 200) {
                String oldestVisibleFeeddate = offset == 0 ? "" : feedsList.get(offset - 1).updatedAt;
                RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), offset, oldestVisibleFeeddate);
                olderFeedsRequested = true;
            }
        }
    }

    /**
     * Builds with markAsRead true when the network is down, which adds click-to-reload to the
     * empty state.
     */
    @Override
    protected void updateUI() {
        if (getView() == null) {
            return;
        }
        buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
    }
}
