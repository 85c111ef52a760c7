package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Common screen of the task lists (the user's tasks, or a team's with "project_id"): header with
 * the filter drop-down, filter box, pull-to-refresh list and paging. The subclass decides which
 * bucket of tasks is asked for and shown; this class draws the list, pages on scroll and hands the
 * task answers back on the main thread (doPostRefreshTask, then the subclass's handleUI).
 */
public abstract class MangoTaskListView extends ProjectBaseActivity implements OnHeaderItemClickListener, OnLoadMoreListener {

    private static final String TAG = "MangoTaskListView";

    protected static WeakReference<MangoTaskListView> _instance;
    /** Bucket of tasks shown: 1 pending, 2 delegated, 3 completed; 7 to 9 the same for a team. */
    protected int action = 1;
    protected String currentBucket = "Pending_Tasks";
    protected String projID = "";
    protected boolean fromProject;
    protected boolean showHeader = true;
    protected boolean isPullToRefresh;
    /** Sort order picked in the sort dialog (TaskCache.sortTasksByAction). */
    protected int posTaskSortList;
    protected MAToolBar headerBar;
    protected EditText filterEditText;
    protected SwipeRefreshLayout tasklistView;
    protected EmptyRecyclerView listView;
    protected TaskRecyclerViewAdapter mListAdapter;

    protected abstract void createViews();

    protected abstract void doPostRefreshTask(int which);

    protected abstract void resetFlag(int requestType, boolean isNextPageFlag);

    protected abstract void sendRefreshRequest(boolean showHeaderLoader);

    protected abstract String getBucketNameForAction();

    protected abstract int getRequestTypeForCurrentScreen(boolean isNextPageRequest);

    protected abstract int getListSizeForCurrentScreen();

    protected abstract boolean getRequestFlagForCurrentScreen();

    protected abstract void fetchOlderTasks();

    public abstract void updateFilterUI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("project_id") != null) {
            projID = extras.getString("project_id");
            // Inside a team: the team's drawer (drawer_layout, nav_view with options_list_id).
            setProjectMenuDrawer(R.layout.mango_task_list_view, true);
        } else {
            setMenuDrawer(R.layout.mango_task_list_view);
        }
        headerBar = new MAToolBar(_instance.get(), (Toolbar) findViewById(R.id.headerBar));
        filterEditText = findViewById(R.id.filter_edit_text);
        tasklistView = findViewById(R.id.swipeRefreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(tasklistView, _instance.get());
        listView = findViewById(R.id.taskListView);
        listView.setLayoutManager(new LinearLayoutManager(_instance.get()));
        listView.setEmptyView(findViewById(R.id.mt_empty_list_label));
    }

    /** Shows the given tasks in the list, under the current bucket. */
    protected void renderListView(Vector<AdvancedTask> tasks) {
        Vector<AdvancedTask> shown = tasks != null ? tasks : new Vector<>();
        if (mListAdapter == null) {
            mListAdapter = new TaskRecyclerViewAdapter(_instance.get(), _instance.get(), R.layout.tasklist_new_itemview, shown, listView);
            mListAdapter.setProjectID(projID);
            mListAdapter.setCurrentBucket(currentBucket);
            listView.setAdapter(mListAdapter);
        } else {
            mListAdapter.setCurrentBucket(currentBucket);
            mListAdapter.setData(shown);
            mListAdapter.notifyDataSetChanged();
        }
        if (tasklistView != null)
            tasklistView.setRefreshing(false);
    }

    /** Reports a search that found nothing; other counts show in the list itself. */
    protected void setToastMessage(int count, boolean isSearch) {
        Log.d(TAG, "setToastMessage() - " + count);
        if (isSearch && count == 0)
            MAToast.makeText(_instance.get(), getString(R.string.str_no_data_found), Toast.LENGTH_SHORT);
    }

    @Override
    public void onLoadMore() {
        fetchOlderTasks();
    }

    @Override
    public void setFilterListActions(String heading) {
    }

    @Override
    public void handleListFilterActions(String filter) {
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0)
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            resetFlag(transaction.requestType, false);
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            isPullToRefresh = false;
            doPostRefreshTask(msg.arg1);
            return;
        }
        super.handleUI(msg);
    }
}
