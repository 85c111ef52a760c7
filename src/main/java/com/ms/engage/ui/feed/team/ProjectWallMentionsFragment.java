/*
 * Shows a team wall's mentions feed inside ProjectWallScreen, reading items from the parent's
 * project.mentionTeamfeeds. The static Cache.isProjectMentionRefreshFeedsRequestsent flag records
 * whether the first page was requested: once set, buildFeedsList shows the list or an empty state;
 * before that an empty list shows a spinner and calls sendRequest. refreshFeeds re-requests page 0
 * and sendOldFeedsRequest pages onward, with the static olderFeedsRequested flag, shared by all
 * instances, blocking repeat paging.
 */
package com.ms.engage.ui.feed.team;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class ProjectWallMentionsFragment extends BaseProjectWallFeedsListFragment {

    private static final String LOG_TAG2 = ProjectWallMentionsFragment.class.getSimpleName();
    /**
     * boolean for identifying whether feed paging is requested or not.
     **/
    private static boolean olderFeedsRequested = false;

    private boolean loadPending;

    /**
     * Sends page 0 with an empty date only when no first-page request is outstanding and the user
     * is a member or the project is not private. Otherwise a non-member gets the parent's join
     * fragment, and a null project does nothing.
     */
    private void sendRequest() {
        final ProjectWallScreen ac = getParentActivity();

        if (!Cache.isProjectMentionRefreshFeedsRequestsent && ac.project != null && (ac.project.isMyGroup || !ac.project.isPrivate)) {
            RequestUtility.sendTeamWallMentionTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            Cache.isProjectMentionRefreshFeedsRequestsent = true;
        } else if (ac.project != null && !ac.project.isMyGroup) {
            parentActivity.setJointFragment();
        }
    }

    /**
     * After a request has gone out it shows the empty layout or the list; before that an empty
     * list means loading, so the spinner shows and sendRequest fires; a cached non-empty list is
     * shown at once. markAsRead only decides whether the empty state offers click-to-reload.
     */
    @Override
    protected void buildFeedsList(final boolean markAsRead) {
        // if instance is null just return
        if (_instance == null || _instance.get() == null) {
            return;
        }

        Log.d(LOG_TAG2, "I am in " + _instance.get().getClass());

        // Rebinds feedsList so every check below sees the project's current mentionTeamfeeds.
        setFeedListForChild();

        if (Cache.isProjectMentionRefreshFeedsRequestsent) {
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
                // For a non-member the empty label is hidden and the parent switches to its join
                // fragment.
                if (getView() != null && ac != null && (!ac.project.isMyGroup && (feedsList == null || feedsList.isEmpty()))) {
                    mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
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
            if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
            }
            feedRecyclerView.setVisibility(View.VISIBLE);

            super.buildFeedsList(false);
            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            // Once cached items are visible, the parent's feedContainer is hidden.
            if (parentActivity.findViewById(R.id.feedContainer).getVisibility() == View.VISIBLE) {
                parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void clearData() {
    }

    /**
     * Refreshes only when the list exists, is empty and no request is outstanding; a null list or
     * any cached item skips it.
     */
    @Override
    protected void forceRefresh() {
        if (getParentActivity().project.mentionTeamfeeds != null
                && getParentActivity().project.mentionTeamfeeds.isEmpty()
                && !Cache.isProjectMentionRefreshFeedsRequestsent) {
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

    protected void loadFeeds() {
        if (loadPending) {
            setFeedListForChild();
            buildFeedsList(false);
        }
    }

    /**
     * Collects the id and removes it from FeedsCache's shared unreadPrimaryFeedsList;
     * handleMarkAsReadRequest does nothing in this class.
     */
    @Override
    public void markFeedAsRead(String id) {
        readFeedIDList.add(id);
        FeedsCache.getInstance().removeFeedFromCollection(id, FeedsCache.unreadPrimaryFeedsList);
    }

    /**
     * Proceeds when no request is outstanding or when forced, so a forced call resends page 0 even
     * with one pending. It posts what 2 with both args -130 to the parent's handler before
     * requesting.
     */
    @Override
    protected void refreshFeeds(final boolean forcedRefresh) {

        if ((!Cache.isProjectMentionRefreshFeedsRequestsent) || forcedRefresh) {
            Message mesg = getParentActivity().mHandler.obtainMessage(2, -130, -130);
            getParentActivity().mHandler.sendMessage(mesg);
            RequestUtility.sendTeamWallMentionTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            Cache.isProjectMentionRefreshFeedsRequestsent = true;
        }
    }

    /**
     * The swipe indicator spins until the first request has been sent.
     */
    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(!Cache.isProjectMentionRefreshFeedsRequestsent);
        }
    }

    /**
     * The base class sees each response first; unhandled ones reach the parent's handler as what 1
     * with the request type, and arg2 4 on error or 3 otherwise.
     */
    @Override
    public MResponse cacheModified(MTransaction iMessage) {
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

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // buildFeedsList returns early until this weak self-reference exists.
        _instance = new WeakReference<>(this);
        readFeedIDList = new ArrayList<>();

        Log.d(LOG_TAG2, "onCreateView() - end");
        return mainLayout;
    }

    @Override
    protected boolean setIsOlderFeedsRequested(final boolean isOlderFeedsRequested) {
        // Writes the class-wide flag, so clearing it re-enables paging for every instance; returns
        // the new value.
        return olderFeedsRequested = isOlderFeedsRequested;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG2, "onDestroy() - begin" + this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a view nothing is rebuilt and isFromOnActivityResult stays as it was.
        if (getView() == null) {
            return;
        }

        if (PushService.isRunning && !isFromOnActivityResult) {
            updateUI();
        }
        // Reset so only the resume right after an activity result skips the rebuild.
        isFromOnActivityResult = false;
    }

    /**
     * When sendRequest fires, the flag it sets makes the following build show the list or empty
     * state instead of the spinner.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        Log.d(LOG_TAG2, "parentActivity.project.mentionTeamfeeds " + getParentActivity().project.mentionTeamfeeds);
        setFeedListForChild();
        sendRequest();
        buildFeedsList(false);
    }

    /**
     * Offset is the loaded count and the date is the last item's updatedAt, e.g. 25 items give
     * offset 25 and item 24's date. Nothing is sent at 200 items, for a null list, or while paging
     * is pending; an empty list sends offset 0 and an empty date.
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
                RequestUtility.sendTeamWallMentionTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), offset, oldestVisibleFeeddate);
                olderFeedsRequested = true;
            }
        }
    }

    @Override
    protected void setFeedListForChild() {

        setFeedsList(getParentActivity().project.mentionTeamfeeds);
    }

    @Override
    protected void updateUI() {
        if (getView() == null) {
            return;
        }
        // No network makes the empty state offer click-to-reload.
        buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
    }

}
