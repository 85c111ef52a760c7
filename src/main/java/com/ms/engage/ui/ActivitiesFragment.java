/*
 * Shows the user's activity notifications from the shared Cache.allNotificationsList in a
 * swipe-to-refresh list that pages in more items. Refreshing and loading more send notification
 * requests through RequestUtility. Replies reach cacheModified, which turns them into Messages on
 * the parent activity's handler. handleUI then rebuilds the list, updates the adapter or shows a
 * toast. isLoading blocks overlapping requests and is cleared only when a reply for request 410,
 * 411, 137 or 138 reaches handleUI.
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
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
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

public class ActivitiesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Passed to the adapter's constructor and then cleared and refilled in place rather than
     * replaced, so the adapter keeps working on the same list object.
     */
    public final ArrayList<EngageNotification> notificationsList = new ArrayList<>();
    private SwipeMenuRecyclerView recyclerView;
    private NotificationsRecyclerAdapter adapter;
    private boolean pendingRefresh;
    /**
     * Count taken from a reply map that carries "specialCount"; it is added to the paging offset
     * in onLoadMore.
     */
    private int specialCount;
    /**
     * Set false once a reply reports fewer than 10 items, which hides the load-more footer on
     * later rebuilds.
     */
    private boolean hasMoreItems = true;
    private boolean isLoading = false;

    private View rootView;
    /**
     * Set in onCreateView, so every method that dereferences it needs the view to have been
     * created first.
     */
    private WeakReference<ActivitiesFragment> fragmentRef;
    BaseFeedListActivity parentActivity;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * With arrangeListAgain true the cache is copied even when empty, so an empty reply shows the
     * empty text instead of a spinner. With false and an empty cache it shows the progress bar and
     * asks for the first page.
     */
    private void populateNotifications(boolean arrangeListAgain) {

        notificationsList.clear();

        if (!Cache.allNotificationsList.isEmpty() || arrangeListAgain) {

            notificationsList.addAll(Cache.allNotificationsList);

            // The footer needs at least 10 items: 10 gives true and 9 gives false. When the
            // adapter is first created, hasMoreItems is not consulted.
            boolean hasResults = notificationsList.size() > 9;

            ((TextView) rootView.findViewById(R.id.empty_text)).setText(R.string.str_no_user_activities_availble);

            if (adapter == null) {
                adapter = new NotificationsRecyclerAdapter(fragmentRef.get().getActivity(), fragmentRef.get().getContext(), notificationsList, fragmentRef.get(), recyclerView);
                adapter.setDeleteMode(true);
                adapter.setFooter(hasResults);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setDeleteMode(true);
                adapter.setFooter(hasResults && hasMoreItems);
                adapter.notifyDataSetChanged();
            }

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        } else {

            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // Without a network nothing is sent, and the progress bar stays visible until a later
            // refresh.
            if (Utility.isNetworkAvailable(fragmentRef.get().getContext())) {
                RequestUtility.sendAllNotificationsRequest(fragmentRef.get().getParentActivity(), 0, fragmentRef.get().getContext());
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_list, container, false);
        fragmentRef = new WeakReference<>(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = rootView.findViewById(R.id.notification_list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(fragmentRef.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, fragmentRef.get().getContext());

        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_text, fragmentRef.get().getActivity(),swipeRefreshLayout);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_text));

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(fragmentRef.get().getActivity()));

        // Makes the first onResume after the view is built fetch fresh data even when the cache
        // already holds items.
        pendingRefresh = true;

    }

    @Override
    public void onLoadMore() {
        // ignore while a request is already running
        if (!isLoading) {
            isLoading = true;
            // The offset skips both cached and special items, e.g. 20 cached plus specialCount 3
            // gives an offset of 23.
            int offset = Cache.allNotificationsList.size();
            if (specialCount != 0)
                offset = offset + specialCount;
            RequestUtility.sendAllNotificationsRequest(fragmentRef.get().getParentActivity(), offset, fragmentRef.get().getContext());
        }
    }

    private BaseFeedListActivity getParentActivity() {
        if (parentActivity == null)
            parentActivity = (BaseFeedListActivity) getActivity();
        return parentActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        getParentActivity().registerFeedCountListener(getParentActivity()); // the counts (the bell) come here too: the feed tab it replaced unregistered them in its onPause

        // Before the views exist, only the listener registration above happens.
        if (getView() == null || getView() == null || swipeRefreshLayout == null) {
            return;
        }

        // With nothing cached, the list is hidden behind the progress bar until the refresh reply
        // arrives.
        if (Cache.allNotificationsList.size() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            onRefresh();
        } else if (pendingRefresh) {
            // Cached items are shown at once while the server refresh runs in the background.
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
            pendingRefresh = false;
            populateNotifications(false);
        } else {
            populateNotifications(false);
        }

    }

    @Override
    public void onRefresh() {
        // ignore while a request is already running
        if (!isLoading) {
            isLoading = true;
            RequestUtility.sendSpecialNotificationsRequest(fragmentRef.get().getParentActivity());
            RequestUtility.sendAllNotificationsRequest(fragmentRef.get().getParentActivity(), 0, fragmentRef.get().getContext());
        }
    }

    /**
     * Handles what == 1 messages posted by cacheModified, where arg1 is the request id and arg2 is
     * 4 for an error or 3 for success. Any other message goes to the parent activity if one is
     * attached.
     */
    public void handleUI(@NonNull Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 410
                    || msg.arg1 == 411
                    || msg.arg1 == 137
                    || msg.arg1 == 138) {

                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);

                // In this error case obj holds the error string rather than a map, so the list is
                // left as it was.
                if (msg.arg2 == 4) {
                    MAToast.makeText(fragmentRef.get().getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    return;
                }
                if (msg.obj != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

                    if (map.containsKey("specialCount"))
                        specialCount = (int) map.get("specialCount");

                    // The map is expected to hold "listCount" whenever it is present, e.g. 10
                    // keeps paging on and 7 stops it.
                    int listCount = (int) map.get("listCount");
                    hasMoreItems = listCount >= 10;
                }
                populateNotifications(true);
            } else if (msg.arg1 == 413) {

                // Only the error reply is acted on here. Its extraInfo map supplies the
                // notification and the index at which the adapter adds it.
                if (msg.arg2 == 4) {
                    if (msg.obj == null)
                        return;

                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    int position = (int) map.get("position");
                    EngageNotification notification = (EngageNotification) map.get("notification");

                    if (adapter != null)
                        adapter.addNotification(notification, position);
                }

            } else if (msg.arg1 == 457) {
                if (msg.arg2 == 4) {
                    MAToast.makeText(fragmentRef.get().getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    return;
                }

                if (adapter == null)
                    return;

                adapter.notifyDataSetChanged();

            } else if (msg.arg1 == 414 || msg.arg1 == 415) {
                // Both ids hide the header bar's loader before the list is redrawn.
                getParentActivity().headerBar.hideProgressLoaderInUI();
                if (adapter == null)
                    return;

                adapter.notifyDataSetChanged();
            } else if (msg.arg1 == 592) {
                populateNotifications(true);
            }
        } else if (getActivity() != null) {
            getParentActivity().handleUIinParent(msg);
        }
    }

    @NonNull
    public MResponse cacheModified(@NonNull MTransaction transaction) {
        // Cleared for every transaction, including ones that are then passed through without a
        // message.
        Cache.requestInProgress = false;
        MResponse mt = transaction.mResponse;
        int requestID = transaction.requestType;
        Handler uiHandler = getParentActivity().mHandler;
        Message msg;

        // Replies already marked handled are returned untouched and produce no UI message.
        if (mt.isHandled) return mt;

        if (mt.isError) {
            // These errors carry the error text for a toast. Errors for other ids, apart from 413,
            // return without a message.
            if (requestID == 457 || requestID == 410 || requestID == 411) {
                msg = uiHandler.obtainMessage(1, requestID, 4, mt.errorString);
            } else if (requestID == 413) {
                HashMap<String, Object> response = mt.response;
                // an error that carries a code is not passed on to the list
                if (response != null && response.get("error") != null
                        && ((HashMap) response.get("error")).get("code") != null)
                    return mt;
                msg = uiHandler.obtainMessage(1, requestID, 4, transaction.extraInfo);
            } else {
                return mt;
            }
        } else {
            switch (requestID) {
                case 410:
                case 411:
                case 137:
                case 138:
                    // extraInfo carries the map that handleUI reads for "listCount" and
                    // "specialCount".
                    msg = uiHandler.obtainMessage(1, requestID, 3,
                            transaction.extraInfo);
                    break;
                case 457:
                case 414:
                case 415:
                    msg = uiHandler.obtainMessage(1, requestID, 3);
                    break;
                // This reply dismisses the progress dialog and is posted with what 2, so handleUI
                // forwards it to the parent activity.
                case 592:
                    ProgressDialogHandler.dismiss(getParentActivity(), "3");
                    msg = uiHandler.obtainMessage(2, requestID, 3);
                    break;
                default:
                    return mt;
            }
        }
        // Posting to the handler moves the reply onto the handler's thread before any views are
        // touched.
        uiHandler.sendMessage(msg);
        return mt;
    }

    public void teamChangeRefresh() {
        // Refreshes right away and clears pendingRefresh, so the next onResume does not send a
        // second refresh.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
        pendingRefresh = false;
    }

    public void handleListFilterActions() {

    }
}
