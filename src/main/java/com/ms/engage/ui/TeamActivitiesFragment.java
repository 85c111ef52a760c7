/*
 * Shows a project's team activity notifications in a swipe-to-refresh, paged list built from the
 * shared Project.allTeamNotificationsList. loadNotifications either fetches the first page, when
 * that shared list is empty and no request is pending, or copies the list into the adapter.
 * cacheModified runs when a request completes and turns selected request types into handler
 * messages on the host ProjectWallScreen, with arg2 4 for errors and 3 for success. handleUI
 * consumes those messages, updates the paging state and reloads, and passes every message except
 * what 2 on to the activity. The flags requestSent, isLoading and hasMoreItems link these steps,
 * and the host activity is cast to ProjectWallScreen throughout.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class TeamActivitiesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,OnLoadMoreListener {
	SwipeRefreshLayout swipeRefresh;
	SwipeMenuRecyclerView notificationList;
	private View rootView;
	/**
	 * Set in onCreateView, so init, loadNotifications, onLoadMore and onRefresh must not run
	 * before the view is created.
	 */
	private WeakReference<TeamActivitiesFragment> fragmentRef;

	NotificationsRecyclerAdapter notificationAdapter;
	ArrayList<EngageNotification> notifications = new ArrayList<>();
	/**
	 * Special-notification count taken from the last paging reply that carried one; onLoadMore
	 * adds it to the paging offset.
	 */
	private int specialCount;
	/**
	 * Becomes false once a page returns fewer than 10 items, and is consulted only when the
	 * existing adapter is reused.
	 */
	private boolean hasMoreItems = true;
	/**
	 * Stops loadNotifications from sending the first-page requests again while the shared list is
	 * still empty; handleListFilterActions clears it to force a new fetch.
	 */
	boolean requestSent = false;
	/**
	 * Guards onLoadMore and onRefresh against overlapping requests; handleUI clears it only when a
	 * reply for 410, 411, 137 or 138 arrives.
	 */
	private boolean isLoading = false;
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init reads rootView and fragmentRef, which onCreateView has already set by this point.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getView()!=null){
			loadNotifications();
		}
	}
	
	private void loadNotifications() {
		// The local list is rebuilt from the shared cache on every call, so clearing it first
		// avoids duplicate rows.
		notifications.clear();
		ProjectWallScreen activity = (ProjectWallScreen) fragmentRef.get().getActivity();

		// With an empty cache the spinner is shown; if the network is down no request goes out and
		// requestSent stays false, so the next call tries again.
		if (Project.allTeamNotificationsList.isEmpty() && !requestSent) {
			rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			if (Utility.isNetworkAvailable(fragmentRef.get().getContext()) && getView() != null) {
				RequestUtility.sendSpecialNotificationsRequest(activity);
				RequestUtility.sendAllNotificationsRequest(activity, 0, fragmentRef.get().getContext(), activity.projectId);
				requestSent = true;
			}
		} else {
			notifications.addAll(Project.allTeamNotificationsList);
			// The footer needs at least one full page: 10 items show it, 9 do not.
			boolean showLoadMore = notifications.size()>9;
			TextView tv = rootView.findViewById(R.id.empty_text);
			tv.setText(R.string.str_no_team_activities_availble);
			// A new adapter is built when none exists or the list holds a different one; its first
			// footer ignores hasMoreItems.
			if (notificationAdapter == null || notificationList.getAdapter() != notificationAdapter) {
				notificationAdapter = new NotificationsRecyclerAdapter(fragmentRef.get().getActivity(), fragmentRef.get().getContext(), notifications, fragmentRef.get(), notificationList);
				notificationAdapter.setDeleteMode(false);
				notificationAdapter.setFooter(showLoadMore);
				notificationList.setAdapter(notificationAdapter);
			} else {
				notificationAdapter.setDeleteMode(false);
				// On reuse the footer also needs hasMoreItems, so a short last page hides it.
				notificationAdapter.setFooter(showLoadMore && hasMoreItems);
				notificationAdapter.notifyDataSetChanged();
			}
			
			swipeRefresh.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		}
	}

	public MResponse cacheModified(MTransaction transaction) {
		// Cleared on every completion, whether the response was handled, failed or succeeded.
		Cache.requestInProgress = false;
		MResponse mResponse = transaction.mResponse;
		int requestType = transaction.requestType;
		Handler mHandler = ((ProjectWallScreen) getActivity()).mHandler;

		if (mResponse.isHandled) {
			
		} else if (mResponse.isError) {
			Message message;
			// For these types the error text itself travels as the message object.
			if (requestType == 457 || requestType == 410 || requestType == 411) {
				message = mHandler.obtainMessage(1, requestType, 4, mResponse.errorString);
			} else if (requestType == 413) {
				// True when the response has no error code at any level, so only a code-less 413
				// error posts a message, carrying extraInfo.
				boolean isErrorRes = (mResponse.response == null || mResponse.response.get("error") == null || ((HashMap) mResponse.response.get("error")).get("code") == null);
				// An error carrying a code is left unhandled here
				if (!isErrorRes) {
					return mResponse;
				}
				message = mHandler.obtainMessage(1, requestType, 4, transaction.extraInfo);
			} else {
				return mResponse;
			}

			mHandler.sendMessage(message);
		} else {
			Message message;
			// Paging types carry extraInfo so handleUI can read listCount and specialCount from
			// it.
			if (requestType == 410 || requestType == 411 || requestType == 137 || requestType == 138) {
				message = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
			} else if (requestType == 457 || requestType == 414 || requestType == 415) {
				// These success messages carry no payload; handleUI only refreshes the adapter for
				// them.
				message = mHandler.obtainMessage(1, requestType, 3);
			} else {
				return mResponse;
			}
			mHandler.sendMessage(message);
		}
		return mResponse;
	}

	public void handleListFilterActions() {
		// Resetting the flag lets loadNotifications request fresh data if the shared list is
		// empty.
		requestSent = false;
		loadNotifications();
	}

	@SuppressWarnings("unchecked")
	public void handleUI(Message message){
		if(message.what == 1){
			if(message.arg1!=410 && message.arg1!=411 && message.arg1!=137 && message.arg1!=138){
				// A 413 error carries the notification and its position, and the notification is
				// put back into the adapter at that index.
				if(message.arg1==413 ){
					if(message.arg2 == 4){
						if(message.obj!=null) {
							HashMap<String, Object> dataObj = (HashMap<String, Object>) message.obj;
							int index = (int) dataObj.get("position");
							EngageNotification notification = (EngageNotification) dataObj.get("notification");

							if(notificationAdapter!=null)
								notificationAdapter.addNotification(notification,index);
						}
					}

				}else {
					if (message.arg1==457 || message.arg1==414 || message.arg1==415) {
						// Only a 457 error shows a toast; 457 success, 414 and 415 just refresh
						// the adapter.
						if (message.arg2 == 4 && message.arg1 == 457) {
							MAToast.makeText(fragmentRef.get().getContext(), (String) message.obj, Toast.LENGTH_LONG);
						} else {
							if (notificationAdapter != null) {
								notificationAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}else{
				// A paging reply ends the current load or refresh whether it failed or not.
				isLoading = false;
				swipeRefresh.setRefreshing(false);
				if(message.arg2 == 4){
					MAToast.makeText(fragmentRef.get().getContext(), (String) message.obj, Toast.LENGTH_LONG);
				}else {
					if(message.obj!=null){
						HashMap<String, Object> dataObj = (HashMap<String, Object>) message.obj;
						if(dataObj.containsKey("specialCount")) {

							specialCount = (int) dataObj.get("specialCount");
						}

						int listCount = (int) dataObj.get("listCount");
						// listCount below 10 marks the last page: 7 sets hasMoreItems false, while
						// 10 keeps it true.
						if (listCount < 10) {
							hasMoreItems = false;
						} else {
							hasMoreItems = true;
						}
					}
					// Marked as sent so that an empty result shows the empty text instead of
					// sending the first-page requests again.
					requestSent = true;
					loadNotifications();
				}
			}
		}

		// what 2 only reloads; every other message, including what 1 after the handling above,
		// goes to the activity.
		if(message.what==2){
			loadNotifications();

		}else{
		if(getActivity()!=null)
			((ProjectWallScreen) getActivity()).callParentHandleUi(message);
		}
	}

	void init(){
		notificationList=rootView.findViewById(R.id.notification_list);
		swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setOnRefreshListener(fragmentRef.get());
		UiUtility.setSwipeRefreshLayoutColor(swipeRefresh,fragmentRef.get().getContext());
		UiUtility.setRecyclerDecoration(notificationList, R.id.empty_text,fragmentRef.get().getActivity(),swipeRefresh);

		// The empty_text view replaces the list whenever the adapter has no rows.
		notificationList.setEmptyView(rootView.findViewById(R.id.empty_text));
		notificationList.addItemDecoration(new SimpleDividerItemDecoration(fragmentRef.get().getActivity()));
	}
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView =  LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_list,container,false);
		fragmentRef = new WeakReference<>(this);
		return rootView;
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			isLoading = true;
			ProjectWallScreen activity = (ProjectWallScreen) fragmentRef.get().getActivity();
			// The offset skips both the shown rows and the special ones: 20 shown plus 3 special
			// gives 23.
			int offset = notifications.size();
			if (specialCount != 0) {
				offset = offset + specialCount;
			}

			if (activity != null) {
				RequestUtility.sendAllNotificationsRequest(activity, offset, fragmentRef.get().getContext(), activity.projectId);
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh is ignored while a load runs; isLoading stays set until handleUI gets a paging
		// reply.
		if (!isLoading) {
			isLoading = true;
			ProjectWallScreen activity = (ProjectWallScreen) fragmentRef.get().getActivity();
			if (activity != null) {
				RequestUtility.sendSpecialNotificationsRequest(activity);
				RequestUtility.sendAllNotificationsRequest(activity, 0, fragmentRef.get().getContext(), activity.projectId);
			}
		}
	}
}
