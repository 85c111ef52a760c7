/*
 * Shows a project wall's primary feeds, read from the parent activity's project.primaryTeamfeeds,
 * using the shared project-wall list base class. The global flag
 * Cache.isProjectPrimaryiRefreshFeedsRequestsent marks that the first-page primary request has
 * been sent. buildFeedsList uses it to decide between requesting (spinner plus sendRequest) and
 * drawing either the list or an empty state. onResume, onServiceStartCompleted and loadFeeds each
 * refresh the list from the project and then call buildFeedsList. Older pages are fetched in
 * steps, guarded by a static flag common to every instance of this class.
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

public class ProjectWallPrimaryFragment extends BaseProjectWallFeedsListFragment{
	private static final String logTag = ProjectWallPrimaryFragment.class.getSimpleName();
	/**
	 * Static, so every instance of this class shares one paging flag; while it is true no
	 * older-feeds request is sent.
	 */
	private static boolean olderFeedsRequested;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// buildFeedsList returns early when this reference is null or cleared; the read-ID list is
		// recreated empty with each view.
		_instance = new WeakReference<>(ProjectWallPrimaryFragment.this);
		readFeedIDList = new ArrayList<>();
	    Log.d(logTag, "onCreateView() - end");
	    return mainLayout;
	}
	
	@Override
	protected void clearData() {
	}
	
	/**
	 * Sends the first-page request (offset 0, empty timestamp) only when the Cache flag is still
	 * false, the view exists, and the user is a member or the project is not private; the flag is
	 * then set so the request is not repeated. A non-member who fails these checks is switched to
	 * the join fragment.
	 */
	private void sendRequest() {
		if (!Cache.isProjectPrimaryiRefreshFeedsRequestsent && getView() != null && (null != getParentActivity().project && (getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate))) {
			RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
			Cache.isProjectPrimaryiRefreshFeedsRequestsent = true;
		} else if (getParentActivity().project != null && !getParentActivity().project.isMyGroup) {
			parentActivity.setJointFragment();
		}
	}

	@Override
	protected void updateUI() {
		if (getView() != null) {
			// Passing true when there is no network makes an empty list offer a click-to-reload
			// button.
			buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
		}
	}

	@Override
	protected void setFeedListForChild() {
		if(getParentActivity() !=null){
			if(getParentActivity().project != null){
				setFeedsList(getParentActivity().project.primaryTeamfeeds);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void buildFeedsList(boolean showReload) {
		
		if (_instance != null && _instance.get() != null) {
			Log.d(logTag, "I am in " + _instance.get().getClass());
			setFeedListForChild();

			// Once the flag is set, an empty list means the server had nothing, so the empty
			// message is shown instead of another request.
			if (Cache.isProjectPrimaryiRefreshFeedsRequestsent) {
				if (feedsList == null || feedsList.isEmpty()) {
					// Show the no received uis.
								mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
								mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);

								// Offline adds a reload button whose clicks go to this fragment;
								// online hides both the view-all link and the reload button.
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
								
								// A non-member left with an empty list is moved to the join
								// fragment.
								if (getView() != null && parentActivity!=null &&!parentActivity.project.isMyGroup && (feedsList == null || feedsList.isEmpty())) {
								parentActivity.setJointFragment();
								}
								return;
							}

				// Hides a leftover empty state so it does not cover the list the base class draws.
				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {

					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

				}

				super.buildFeedsList(false);
				feedRecyclerView.setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				
			}  else {
				// Before any request is flagged, an empty cache shows the spinner and sends the
				// first request, while cached feeds are drawn at once and the parent's
				// feedContainer is hidden.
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
		// No refresh after onActivityResult; the flag is cleared on every resume with a view, so
		// only that one resume is skipped.
		if (PushService.isRunning && !isFromOnActivityResult) {
			
			updateUI();
			
		}
		isFromOnActivityResult = false; // Revert to original state. 
		}
	}

	@Override
	protected void refreshFeeds(boolean showViewAllLayout) {
		if (showViewAllLayout) {
			// Does nothing for false; for true it requests the first page and sets the Cache flag
			// so buildFeedsList treats the answer as final.
			RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
			Cache.isProjectPrimaryiRefreshFeedsRequestsent = true;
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

				// Pages on from the end of the current list, using its size as offset and the last
				// item's updatedAt. For example, 25 feeds send offset 25 with
				// feedsList.get(24).updatedAt, while an empty list sends offset 0 and an empty
				// timestamp. Nothing is sent at 200 feeds or more, or when the list is null.
				if (feedsSize < 200) {
					String updatedAt = "";

					if (feedsSize != 0) {
						updatedAt = feedsList.get(feedsSize - 1).updatedAt;
					}

					RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), feedsSize, updatedAt);
					// Stops further older-feeds requests until the flag is cleared.
					setIsOlderFeedsRequested(true);
				}
			}
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		
		Log.d(logTag, "parentActivity.project.primaryTeamfeeds " + getParentActivity().project.primaryTeamfeeds);
		
		// The list is read first, then the first request goes out if needed and sets the Cache
		// flag, and only then is the UI built, so buildFeedsList sees the updated flag.
		setFeedListForChild();
			sendRequest();
			buildFeedsList(false);
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		
		// Unhandled responses are passed to the parent's handler as message 1 with the request
		// type, arg2 4 on error and 3 on success.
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
		// Requests the first page only when the primary list exists but is empty and no refresh
		// has been flagged.
		if(getParentActivity().project.primaryTeamfeeds!=null && getParentActivity().project.primaryTeamfeeds.isEmpty() && !Cache.isProjectPrimaryiRefreshFeedsRequestsent){
			refreshFeeds(true);
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(logTag, "onDestroy() - begin" + this);
		super.onDestroy();
	}

	@Override
	protected boolean isOlderFeedsRequested() {
		return olderFeedsRequested;
	}
	
	@Override
	protected boolean setIsOlderFeedsRequested(boolean isOlderFeedsRequested) {
		olderFeedsRequested=isOlderFeedsRequested;
		// Returns the value passed in, not the earlier one.
		return isOlderFeedsRequested;
	}
	
	@Override
	protected void handleMarkAsReadRequest() { // No implementation required in this class.
	}

	@Override
	public void markFeedAsRead(String feedId) {
	// Records the ID locally and removes it from FeedsCache's shared unreadPrimaryFeedsList
	// collection.
	readFeedIDList.add(feedId);
		FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList);
	} 
 }
