/*
 * Shows a project wall's pinned feeds, read from the parent activity's project.pinnedTeamFeeds,
 * using the shared project-wall list base class. The global flag
 * Cache.isProjectPinnedRefreshFeedsRequestsent records that the first-page pinned request has gone
 * out. buildFeedsList reads that flag to choose between two paths: show a spinner and call
 * sendRequest, or show the list or an empty state. onResume, onServiceStartCompleted and loadFeeds
 * all reload the cached list and then go through buildFeedsList. Paging relies on a static flag,
 * shared by every instance of this class, that is set once an older-feeds request is sent.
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

public class ProjectWallPinnedFragment extends BaseProjectWallFeedsListFragment {
	private static final String logTag = ProjectWallPinnedFragment.class.getSimpleName();
	/**
	 * Static, so one paging flag serves every instance of this class; sendOldFeedsRequest sends
	 * nothing while it is true.
	 */
	private static boolean olderFeedsRequested;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// buildFeedsList does nothing while this reference is null or cleared; the read-ID list
		// starts empty on each new view.
		_instance = new WeakReference<>(ProjectWallPinnedFragment.this);
		readFeedIDList = new ArrayList<>();
	    Log.d(logTag, "onCreateView() - end");
	    return mainLayout;
	}
	
	/**
	 * Sends the first-page request (offset 0, empty timestamp) only while the Cache flag is false,
	 * and only for a member or a non-private project; setting the flag stops repeats. A non-member
	 * who fails these checks is moved to the join fragment instead.
	 */
	private void sendRequest() {
		if (!Cache.isProjectPinnedRefreshFeedsRequestsent && getView() != null && (null != getParentActivity().project && (getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate))) {
			RequestUtility.sendTeamWallPinnedStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
			Cache.isProjectPinnedRefreshFeedsRequestsent = true;
		} else if (getParentActivity().project != null && !getParentActivity().project.isMyGroup) {
			parentActivity.setJointFragment();
		}
	}

	@Override
	protected void updateUI() {
		if (getView() != null) {
			// Passing true when offline means the empty state offers a click-to-reload button only
			// when there is no network.
			buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
		}
	}

	@Override
	protected void setFeedListForChild() {
		if(getParentActivity() !=null){
			if(getParentActivity().project != null){
				setFeedsList(getParentActivity().project.pinnedTeamFeeds);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void buildFeedsList(boolean showReload) {
		if (_instance != null && _instance.get() != null) {
			Log.d(logTag, "I am in " + _instance.get().getClass());
			setFeedListForChild();

			// With the flag set, a refresh is pending or done, so an empty list is shown as a real
			// empty state rather than starting another request.
			if (Cache.isProjectPinnedRefreshFeedsRequestsent) {
				if (feedsList == null || feedsList.isEmpty()) {
					// Show the no received uis.
								mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
								mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);

								// Offline, the reload button is shown and its clicks go to this
								// fragment; online, both the view-all link and the reload button
								// are hidden.
								if (showReload) {
									((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);

									mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
									mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
								} else {
									((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);

									mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
									mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
								}

								feedRecyclerView.setVisibility(View.VISIBLE); //
								// and
								// hide
								// the
								// progress
								// label.
								mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
								
								// A non-member with nothing to show is sent to the join fragment.
								if (getView() != null && parentActivity!=null &&!parentActivity.project.isMyGroup && (feedsList == null || feedsList.isEmpty())) {
								parentActivity.setJointFragment();
								}
								return;
							}

				// Clears any leftover empty state before the base class draws the list.
				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {

					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

				}

				super.buildFeedsList(false);
				feedRecyclerView.setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				
			}  else {
				// No request flagged yet: an empty cache shows the spinner and triggers the first
				// request, while a non-empty cache is shown at once and the parent's feedContainer
				// is hidden.
				if (feedsList == null || feedsList.isEmpty()) {
					if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {

						mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

					}
					mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					sendRequest();
					return;
				} else {
					if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
						mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

					}
					feedRecyclerView.setVisibility(View.VISIBLE);
					super.buildFeedsList(false);
					mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
					if(parentActivity.findViewById(R.id.feedContainer).getVisibility()==View.VISIBLE)
						parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {		
		super.onResume();
		
		/*
		 * Update the UI only when not returning from onActivityResult(...).
		 */

		if (null != getView()) {
		// Refresh is skipped when returning from onActivityResult; the flag is reset on every
		// resume that has a view, so the next resume refreshes again.
		if (PushService.isRunning && !isFromOnActivityResult) {
			
			updateUI();
			
		}
		isFromOnActivityResult = false; // Revert to original state. 
		}
	}

	

	@Override
	protected void refreshFeeds(boolean showViewAllLayout) {
		if (showViewAllLayout) {
			// Only a true argument sends anything; setting the Cache flag makes buildFeedsList
			// treat an empty result as empty instead of re-requesting.
			RequestUtility.sendTeamWallPinnedStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
			Cache.isProjectPinnedRefreshFeedsRequestsent = true;
		}
	}

	@Override
	protected void sendOldFeedsRequest() {
		int feedsSize = 0;

		if (!isOlderFeedsRequested()) {
			if (feedsList != null) {

				if (feedsList.size() > 0) {
					feedsSize = feedsList.size();
				}

				// Next page uses the list size as offset and the last item's updatedAt. For
				// example, 40 feeds send offset 40 with feedsList.get(39).updatedAt. At 200 or
				// more feeds, or with a null list, nothing is sent.
				if (feedsSize < 200) {
					String updatedAt = "";

					if (feedsSize != 0) {
						updatedAt = feedsList.get(feedsSize - 1).updatedAt;
					}

					RequestUtility.sendTeamWallPinnedStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), feedsSize, updatedAt);
					// Blocks further paging requests until the flag is set back to false.
					setIsOlderFeedsRequested(true);
				}
			}
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		
		// Order matters: the list is taken from the project first, then the first request goes out
		// if needed and sets the Cache flag, and then the UI is built against that flag.
		setFeedListForChild();
			sendRequest();
			buildFeedsList(false);
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		
		// Only responses the base class left unhandled go to the parent's handler, as message 1
		// carrying the request type, with arg2 4 on error and 3 otherwise.
		if (!response.isHandled && getParentActivity() != null && getParentActivity().mHandler != null) {	
			if (response.isError) {
				Message message = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 4);
				getParentActivity().mHandler.sendMessage(message);
			} else {
				Message message = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 3);
				getParentActivity().mHandler.sendMessage(message);
			}
		}
		return response;
	}
	
	protected void loadFeeds() {
		setFeedListForChild();
		buildFeedsList(false);
	}
 
	@Override protected void forceRefresh() {
		// Sends a first-page refresh only when the project's pinned list is empty and no refresh
		// is flagged yet.
		if(getParentActivity().project.primaryTeamfeeds!=null && getParentActivity().project.pinnedTeamFeeds.isEmpty() && !Cache.isProjectPinnedRefreshFeedsRequestsent){
			refreshFeeds(true);
		}
	}

	@Override
	protected boolean isOlderFeedsRequested() {
		return olderFeedsRequested;
	}
	
	@Override
	protected boolean setIsOlderFeedsRequested(boolean isOlderFeedsRequested) {
		olderFeedsRequested=isOlderFeedsRequested;
		// Returns the value it was given, not the previous one.
		return isOlderFeedsRequested;
	}
	
	@Override
	protected void handleMarkAsReadRequest() { // No implementation required in this class.
	}

	@Override
	public void markFeedAsRead(String feedId) {
	// Remembers the ID locally and drops it from FeedsCache's shared unreadPrimaryFeedsList
	// collection.
	readFeedIDList.add(feedId);
		FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList);
	}
 }
