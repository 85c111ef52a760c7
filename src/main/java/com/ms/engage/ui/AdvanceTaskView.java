/*
 * Shows task lists in three buckets, pending, delegated and completed, either for the user or,
 * when projID is not blank, for one project. The int field action picks the bucket: 1 to 3 for
 * personal lists and 7 to 9 for project lists. Nearly every method switches on action to choose
 * the cache vector, request type, bucket name and request-sent flag. Server-side callbacks post
 * messages to mHandler, and handleUI rebuilds the list through createViews on the handler's
 * thread. Pull to refresh, scroll paging in fetchOlderTasks and the text filter all reuse the same
 * action-based lookups over the shared TaskCache state.
 */
package com.ms.engage.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.callback.IGotTasksList;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.Vector;

import app.text.CommonHelpers;

/**
 * Registered as TaskCache.taskListener in onCreate and unregistered in onDestroy, so the cache
 * layer reaches this instance through the IGotTasksList and IUpdateFeedCountListener callbacks.
 */
public class AdvanceTaskView extends MangoTaskListView implements IGotTasksList, IUpdateFeedCountListener {
    /**
     * Index into filterOptions of the selected bucket. handleListFilterActions keeps it at action
     * minus 1 for personal lists and action minus 7 for project lists. It sets the checked row of
     * the filter dialog and the drop-down label.
     */
    private int filterPos = 0;
    /**
     * Title read from the hName extra. It goes back into the pinned shortcut intent and is the
     * only text shown when updateHeaderBar is called with false.
     */
    private String headerName = "";

    /**
     * Drop-down labels indexed by filterPos. Only the array reference is final, so onCreate can
     * overwrite these constant-based labels with localized strings.
     */
    private final String[] filterOptions = {
            Constants.STR_PENDING + TaskCache.taskNamePlural,
            Constants.STR_DELEGATED + TaskCache.taskNamePlural,
            Constants.STR_COMPLETED + TaskCache.taskNamePlural
    };
    /**
     * Sorted copy of the current bucket's cache vector made by filterAndSortTasks. The adapter and
     * the filter read this copy, so sorting and onDestroy's clear never touch the shared TaskCache
     * vectors.
     */
    private Vector<AdvancedTask> taskList;
    private TextView emptyListLabel;
    /**
     * Last page number sent by fetchOlderTasks, so repeated scroll callbacks for the same page
     * send nothing. Reset to 0 when the bucket changes.
     */
    int lastRequestedPage = 0;
    /**
     * Every request, dialog and preference call in this class gets its Context through this
     * reference. It is set in onCreate right after super.onCreate.
     */
    private WeakReference<AdvanceTaskView> activityRef;

    @Override
    public void handleListFilterActions(int itemPos) {
        // Sort position and paging are reset first, so the new bucket starts unsorted by action
        // and at no requested page.
        posTaskSortList = 0;
        lastRequestedPage = 0;
        // Blank projID means personal lists. Row n becomes action n+1 and is saved under
        // task_filter, which onCreate reads to reopen the same bucket. Project lists use n+7 and
        // are not saved. Example: row 2, completed, gives action 3 personally and 9 in a project.
        if (projID.trim().length() == 0) {
            // Runs before action changes, so getRequestTypeForCurrentScreen still returns the
            // request type of the bucket being left. That bucket's request-sent flag is the one
            // set to true.
            resetFlag(getRequestTypeForCurrentScreen(false), false);
            action = itemPos + 1;
            filterPos = itemPos;
            SharedPreferences.Editor edit = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
            edit.putInt("task_filter", action);
            edit.apply();
        } else {
            resetFlag(getRequestTypeForCurrentScreen(false), false);
            filterPos = itemPos;
            action = itemPos + 7;
        }
        // Rebuilds the header so the drop-down shows filterOptions[filterPos] for the new bucket.
        updateHeaderBar(true);
        if (tasklistView != null) {
            // Replaces the lambda refresh listener that onCreate installed.
            tasklistView.setOnRefreshListener(new AdvanceTaskRefreshListener(this));
        }
        createViews();
        // The watcher is detached while the text is cleared, so clearing does not run the adapter
        // filter. It is attached again afterwards for later typing.
        if (filterEditText != null) {
            filterEditText.removeTextChangedListener(filterWatcher);
            filterEditText.setText("");
            filterEditText.addTextChangedListener(filterWatcher);
        }
        // Asks the activity to rebuild its options menu after the bucket change.
        GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        isActivityPerformed = true;
        int itemId = item.getItemId();

        // Pinning sends the launcher broadcast built by storeRecentModels, which adds a
        // home-screen shortcut to this list.
        if (itemId == R.id.pin_it) {
            Intent intent = storeRecentModels();
            sendBroadcast(intent);
        } else if (itemId == R.id.grid_default_search) {
            isActivityPerformed = true;
            final int state = mMenuDrawer
                    .getDrawerState();
            // menu drawer open or opening
            if (state == 8
                    || state == 4) {
                mMenuDrawer.closeMenu();
            }
            // The drawer is closed first so the search UI is not opened under an open menu.
            onSearchRequested();
        } else if (itemId == android.R.id.home) {
            isActivityPerformed = true;
            // On the standalone screen Home goes to the superclass handler. Inside a project it
            // just finishes this activity. Every other case reports the item as handled.
            if (!fromProject) {
                return super.onOptionsItemSelected(item);
            } else finish();
        }
        return true;
    }

    /**
     * Clears the filter text without triggering the watcher and makes the field unfocusable, so it
     * does not take focus on resume. The first touch makes it focusable again. Returning false
     * lets that touch reach the field, so it still gets focus and the cursor.
     */
    @Override
    public void updateFilterUI() {
        if (filterEditText == null) {
            // setFilterUI looks up filterEditText when it is still unset and also rebuilds its
            // icon hint.
            setFilterUI();
        }
        filterEditText.removeTextChangedListener(filterWatcher);
        filterEditText.setText("");
        filterEditText.addTextChangedListener(filterWatcher);
        if (filterEditText != null) {
            filterEditText.setCursorVisible(false);
            filterEditText.setFocusable(false);
            filterEditText.setFocusableInTouchMode(false);
        }

        filterEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (filterEditText != null) {
                    filterEditText.setCursorVisible(true);
                    filterEditText.setFocusable(true);
                    filterEditText.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
    }

    /**
     * Renders taskList, shows the swipe container, attaches the empty-list label and hides the
     * large spinner. Any exception in these steps is caught and printed rather than passed to the
     * caller.
     */
    protected void updateList() {
        try {
            renderListView(taskList);
            findViewById(R.id.swipeRefreshLayout).setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyListLabel);
            if (findViewById(R.id.mt_progress_large).getVisibility() == View.VISIBLE) {
                Log.d("AdvanceTaskView", "updateComponents hide mt_progress_large");
                findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
            }
            // The toast message is based on the size of the sorted copy for the current bucket.
            setToastMessage(taskList.size(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //this is used for sorting
    private Vector<AdvancedTask> filterAndSortTasks(Vector<AdvancedTask> completedTaskList) {
        // Copies the cache vector element by element, so the two sorts below reorder only the
        // copy. A null input gives an empty vector, so taskList is never null after createViews
        // assigns it.
        Vector<AdvancedTask> tempTaskList = new Vector<>();
        if (completedTaskList != null) {
            int countTaskList = completedTaskList.size();
            for (int i = 0; i < countTaskList; i++) {
                tempTaskList.add(completedTaskList.elementAt(i));
            }
            // The priority sort runs first and the sort by posTaskSortList second. The second pass
            // is also told whether this is a project list.
            TaskCache.sortTasksByPriority(tempTaskList, action);
            TaskCache.sortTasksByAction(tempTaskList, posTaskSortList, projID.trim().length() != 0);
        }

        return tempTaskList;
    }

    /**
     * Requests page 1 of the named bucket, from the project endpoint when projID is set. It then
     * marks that bucket's request-sent flag true, so the next createViews renders from the cache
     * instead of requesting again.
     */
    private void requestBucketTasks(int requestType, final String bucketName) {
        Utility.setURLs();
        if (projID.trim().length() == 0) {
            RequestUtility.sendAdvancedTaskRequest(activityRef.get(), requestType, bucketName, 1, Constants.TASK_PAGE_LIMIT);
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(activityRef.get(), requestType, bucketName, 1, projID, Constants.TASK_PAGE_LIMIT);
        }
        resetFlag(requestType, false);
    }

    /**
     * Builds a launcher INSTALL_SHORTCUT intent. Its inner intent relaunches this screen through
     * the working-tasks action, carrying headerName and extra_info 1. onCreate also returns it as
     * the result of a create-shortcut request.
     */
    private Intent storeRecentModels() {
        Intent intent = new Intent();
        intent.setClassName(this,
                "com.ms.engage.ui.CreateWTaskShortcuts");

        intent.putExtra("com.ms.engage.ui.CreateWTaskShortcuts",
                "ExampleCorp Provided This Shortcut");
        // NEW_TASK and CLEAR_TOP make a shortcut launch start a fresh task stack, or reuse an
        // existing one, rather than stacking on the current screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.ms.engage.action.LAUNCH_WORKING_TASKS");
        intent.putExtra("hName", headerName);
        intent.putExtra("extra_info", 1);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.my_task_list_str));
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.appicon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                iconResource);

        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return shortcut;
    }

    /**
     * Maps a request type, first-page or next-page, back to the action of its bucket, which makes
     * it the inverse of getRequestTypeForCurrentScreen. Example: 159 is the next-page code for
     * action 9 and maps back to 9. Any code not listed falls back to 1.
     */
    public static int getTaskBucketTypeForCurrentRequest(int requestType) {
        switch (requestType) {
            case 142:
            case 148:
                return 1;
            case 152:
            case 153:
                return 2;
            case 141:
            case 147:
                return 3;
            case 154:
            case 158:
                return 7;
            case 155:
            case 159:
                return 9;
            case 156:
            case 160:
                return 8;
        }
        return 1;
    }

    private void setFilterUI() {
        // The search box is made visible here, so calling this also reveals the filter field.
        findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
        if (filterEditText == null) {
            filterEditText = findViewById(R.id.filter_edit_text);

        }
        filterEditText.setHint(getString(R.string.quick_find));


        // The hint begins with spaces, and the span below replaces only character 0 with the
        // search icon.
        StringBuilder hint_with_image = CommonHelpers.newBuilderFromString("   ");
        String str_hint_with_image = CommonHelpers.appendHintText(filterEditText, hint_with_image);
        Spannable ss = new SpannableString(str_hint_with_image);
        Drawable d = ContextCompat.getDrawable(activityRef.get(), R.drawable.search_icon);

        // The icon is square and scaled to the text size. Example: 16px text gives a 20px icon
        // bounded at 0,0 to 20,20.
        int size = (int) (filterEditText.getTextSize() * 1.25);

        d.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(d);
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        filterEditText.setHint(ss);

    }

    /**
     * Creates the toolbar wrapper on the first call. When this screen is hosted inside a parent
     * activity that has an action bar, it hides that bar and returns without setting a title or a
     * drop-down.
     */
    private void updateHeaderBar(boolean showHeaderName) {
        if (headerBar == null) {
            Toolbar toolbar = findViewById(R.id.headerBar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
            if (getParent() != null && getSupportActionBar() != null) {
                getSupportActionBar().hide();
                return;
            }
        }
        headerBar.removeAllActionViews();
        // With the header name shown, the title is blank and the bucket drop-down carries the
        // current filter label. The unread badge is added only outside projects. Otherwise only
        // headerName is set as the title.
        if (showHeaderName) {
            headerBar.removeAllActionViews();
            if (fromProject) {
                headerBar.setActivityName("", activityRef.get(), fromProject);
            } else {
                headerBar.setActivityName("", activityRef.get());
            }
            headerBar.setDropDownButtonAction(filterOptions, filterOptions[filterPos], _instance.get());
            if (!fromProject) {
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            }
        } else {
            headerBar.setActivityName(headerName, activityRef.get());
        }
    }

    /**
     * Posts what=2, arg1=-205 rather than rebuilding directly, so createViews runs in handleUI on
     * mHandler's thread.
     */
    @Override
    public void OnParsingCompleted() {
        Message msg = mHandler.obtainMessage(2, -205, -205);
        mHandler.sendMessage(msg);
    }

    @Override
    public void UIStale(int requestType) {
        // Forwards only these six request types. handleUI's what=1 branch accepts the same six and
        // rebuilds the list for them.
        if (requestType == 154
                || requestType == 155
                || requestType == 156
                || requestType == 103
                || requestType == 104
                || requestType == 105) {
            Message message = mHandler.obtainMessage(1, requestType, requestType);
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void createViews() {
        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("createViews - BEGIN---"), action, "AdvanceTaskView");
        // A live pull-to-refresh task is cancelled before the bucket is rebuilt. Passing true also
        // interrupts its doInBackground if it is running.
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
        }
        // In each bucket case, a false request-sent flag means the bucket is not loaded yet. A
        // non-empty cache is shown at once and refreshed; an empty one shows the spinner, hides
        // sort and list, and requests page 1. Both paths return. A true flag breaks out to render
        // the cache below. Unknown actions render nothing.
        switch (action) {
            case 7:
                currentBucket = "Pending_Tasks";
                // Project buckets come from projectTempTaskList keyed by action. A missing entry
                // becomes an empty list in filterAndSortTasks.
                taskList = filterAndSortTasks(TaskCache.projectTempTaskList.get(action));
                if (!TaskCache.isPendingProjectTaskRequestSent) {
                    if (taskList != null && taskList.size() > 0) {
                        findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
                        updateList();
                        // Shows the header loader, re-requests page 1 of this bucket and sets its
                        // flag true.
                        sendRefreshRequest(true);
                    } else {
                        findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.sort_action).setVisibility(View.GONE);
                        findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
                        requestBucketTasks(154, "Pending_Tasks");
                    }
                    return;
                }
                break;
            case 1:
                taskList = filterAndSortTasks(TaskCache.currentTaskList);
                currentBucket = "Pending_Tasks";
                if (!TaskCache.isPendingTaskRequestSent) {
                    if (taskList != null && taskList.size() > 0) {
                        findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
                        updateList();
                        sendRefreshRequest(true);
                    } else {
                        findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.sort_action).setVisibility(View.GONE);
                        findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
                        // The personal buckets call initVector on their cache vector before the
                        // first request. The project buckets skip this step.
                        TaskCache.initVector(TaskCache.currentTaskList);
                        requestBucketTasks(142, "Pending_Tasks");
                    }
                    return;
                }
                break;
            case 2:
                currentBucket = "Tasks_as_creator";
                taskList = filterAndSortTasks(TaskCache.delegatedTaskList);
                if (!TaskCache.isDelegatedTaskRequestSent) {
                    if (taskList != null && taskList.size() > 0) {
                        findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
                        updateList();
                        sendRefreshRequest(true);
                    } else {
                        findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.sort_action).setVisibility(View.GONE);
                        findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
                        TaskCache.initVector(TaskCache.delegatedTaskList);
                        requestBucketTasks(152, "Tasks_as_creator");
                    }
                    return;
                }
                break;
            case 3:
                taskList = filterAndSortTasks(TaskCache.completedTaskList);
                currentBucket = "Completed_Tasks";
                if (!TaskCache.isCompletedTaskRequestSent) {
                    if (taskList != null && taskList.size() > 0) {
                        findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
                        updateList();
                        sendRefreshRequest(true);
                    } else {
                        findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.sort_action).setVisibility(View.GONE);
                        findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
                        TaskCache.initVector(TaskCache.completedTaskList);
                        requestBucketTasks(141, "Completed_Tasks");
                    }
                    return;
                }
                break;
            case 9:
                currentBucket = "Completed_Tasks";
                taskList = filterAndSortTasks(TaskCache.projectTempTaskList.get(action));
                if (!TaskCache.isCompletedProjectTaskRequestSent) {
                    if (taskList != null && taskList.size() > 0) {
                        findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
                        updateList();
                        sendRefreshRequest(true);
                    } else {
                        findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.sort_action).setVisibility(View.GONE);
                        findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
                        requestBucketTasks(155, "Completed_Tasks");
                    }

                    return;
                }
                break;

            case 8:
                currentBucket = "Tasks_as_creator";
                taskList = filterAndSortTasks(TaskCache.projectTempTaskList.get(action));
                if (!TaskCache.isDelegatedProjectTaskRequestSent) {
                    if (taskList != null && taskList.size() > 0) {
                        findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
                        updateList();
                        sendRefreshRequest(true);
                    } else {
                        findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.sort_action).setVisibility(View.GONE);
                        findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);

                        requestBucketTasks(156, "Tasks_as_creator");
                    }


                    return;
                }
                break;

            default:
                return;
        }
        // Reached only when the bucket's request-sent flag was already true, so the cached list is
        // rendered without a new request.
        findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
        updateList();
    }

    @Override
    protected void doPostRefreshTask(int which) {
        if (tasklistView != null) {
            tasklistView.setRefreshing(false);
        }
    }

    /**
     * Runs sendRefreshRequest(false) off the UI thread for pull to refresh, so no header-loader
     * message is posted. It returns null, and onPostExecute only logs around the superclass call.
     */
    class RefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Sends the refresh request on the background thread
         */
        @Override
        protected String[] doInBackground(Void... params) {
            String[] values = null;
            sendRefreshRequest(false);
            return values;
        }

        @Override
        protected void onPostExecute(String[] result) {
            Log.d("MangoTaskListView", "onPostExecute() - BEGIN");
            super.onPostExecute(result);
            Log.d("MangoTaskListView", "onPostExecute() - END");
        }
    }

    /**
     * The most recent pull-to-refresh task. createViews and onDestroy cancel it if it is still
     * live.
     */
    RefreshTask refreshTask;

    /**
     * Does nothing here. This class rebuilds its list from the OnParsingCompleted and UIStale
     * messages instead.
     */
    @Override
    public void gotTaskList(int size) {
    }

    /**
     * On each text change the adapter is first reloaded with the unfiltered taskList and current
     * bucket. Each filter pass therefore runs over the full list rather than the previous result,
     * with the trimmed text as the query.
     */
    final TextWatcher filterWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (s != null && mListAdapter != null) {
                mListAdapter.setData(taskList);
                mListAdapter.setCurrentBucket(currentBucket);
                mListAdapter.getFilter().filter(s.toString().trim());
            }

            // count is the number of characters just inserted. The sort control is hidden after
            // typing and shown again after a deletion.
            findViewById(R.id.sort_action).setVisibility(
                    (count == 0) ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * what=1 carries a stale request type, and what=2 carries a negative UI code. -205 rebuilds
     * the list, -148 shows the header progress loader and -133 refreshes the unread badges. An
     * unknown what returns without reaching super. Handled messages are passed to super.handleUI
     * afterwards.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 154:
                    case 155:
                    case 156:
                    case 103:
                    case 104:
                    case 105:
                        createViews();
                        break;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case -205:
                        createViews();
                        break;
                    case -148:
                        // When this screen is hosted inside ProjectDetailsView, the loader is
                        // shown on the parent's header bar rather than on this one's.
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView && ((ProjectDetailsView) getParent()).headerBar != null) {
                                ((ProjectDetailsView) getParent()).headerBar.showProgressLoaderInUI();
                            }
                        } else {
                            if (headerBar != null) {
                                headerBar.showProgressLoaderInUI();
                            }
                        }
                        break;
                    case -133:
                        if (headerBar != null) {
                            headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                        }
                        break;
                }
                break;
            default:
                return;
        }

        super.handleUI(msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The image action button's tag decides its role: add_symbol opens a new task, and
        // main_menu_logo toggles the navigation drawer.
        if (id == R.id.image_action_btn) {
            int tag = Utility.getViewTag(v);
            if (tag == R.string.add_symbol) {
                Intent createTask = new Intent(activityRef.get(), AdvancedTaskDetails.class);
                isActivityPerformed = true;
                if (projID != null && projID.trim().length() > 0) {
                    // A new task is tied to the project when one is open. Request code 1 lets
                    // onActivityResult rebuild the list on RESULT_OK.
                    createTask.putExtra("createTaskForProjectID", projID);
                }
                startActivityForResult(createTask, 1);
            } else if (tag == R.drawable.main_menu_logo) {
                if (getParent() != null) {
                    ((ProjectDetailsView) getParent()).toggleDrawerLayoutNew();
                } else {
                    toggleDrawerLayoutNew();
                }
            }
        } else if (id == R.id.action_btn) {
            int which = Utility.getViewTag(v);
            // The filter button opens the single-choice bucket dialog.
            if (which == R.string.filter_project_tasks) {
                setFilterListActions("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("AdvanceTaskView", "onCreate(): BEGIN");

        super.onCreate(savedInstanceState);

        // Set right after super.onCreate because the rest of onCreate, and most methods, read the
        // activity through this reference.
        activityRef = new WeakReference<>(this);

        Intent intent = getIntent();
        String act = intent.getAction();
        Bundle data = intent.getExtras();
        // Replaces the constant-based labels with localized text followed by the configured plural
        // task name.
        filterOptions[0] = getString(R.string.pending) + " " + TaskCache.taskNamePlural;
        filterOptions[1] = getString(R.string.delegated_task_title) + " " + TaskCache.taskNamePlural;
        filterOptions[2] = getString(R.string.completed) + " " + TaskCache.taskNamePlural;

        if (data != null) {
            openScreenFromPendingIntent(intent);

            if (data.containsKey("fromProject")) {
                fromProject = data.getBoolean("fromProject");
            }

            if (data.containsKey("filterPos")) {
                filterPos = data.getInt("filterPos");
            }

            if (data.get("extra_info") != null) {
                action = data.getInt("extra_info", 1);
            }

            if (data.getString("hName") != null) {
                headerName = data.getString("hName");
            }

            // With a project_id extra the screen shows project lists. Without one, the saved
            // task_filter preference, default 1, overrides any extra_info and filterPos extras.
            // Example: a stored 3 gives action 3 and filterPos 2.
            if (data.getString("project_id") != null) {
                projID = activityRef.get().getIntent().getExtras().getString("project_id");
            } else {
                action = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("task_filter", 1);
                filterPos = action - 1;
            }

            if (data.containsKey("showHeader")) {
                showHeader = data.getBoolean("showHeader");
            }
        }

        readIntent();

        Log.d("AdvanceTaskView", "onCreate(): act " + act);
        // A launcher create-shortcut request never shows the list. When the last_logged_in
        // preference is true, which is also its default, login is started instead. Otherwise the
        // shortcut intent is returned as the result. Both paths finish and return early, so
        // setFilterUI is skipped.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(act) == true) {
            if (PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true)) {
                Intent loginView = new Intent(this.getApplicationContext(),
                        LoginView.class);

                loginView.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(loginView);
                finish();
                return;
            } else {
                setResult(RESULT_OK, storeRecentModels());
                finish();
                return;
            }
        } else {

            RelativeLayout progress_bar = findViewById(R.id.mt_progress_large);
            emptyListLabel = findViewById(R.id.mt_empty_list_label);
            // The empty-list text uses the configured plural task name between two localized
            // words.
            String tempTaskName = getResources().getString(R.string.no_txt) + " " + TaskCache.taskNamePlural + " " + getResources().getString(R.string.available_txt);
            emptyListLabel.setText(tempTaskName);

            CommonHelpers.logBuilderText(new StringBuilder().append("onCreate(): BEGIN hName: "), headerName, "AdvanceTaskView");
            // A null header name falls back to the search-results title, and the header is built
            // without the bucket drop-down.
            if (headerName == null) {
                headerName = getString(R.string.str_search_results);
                updateHeaderBar(false);
            } else {
                updateHeaderBar(true);
            }
            // Registers this activity so TaskCache delivers parsing and staleness callbacks to it.
            TaskCache.taskListener = activityRef.get();
            progress_bar.setVisibility(View.VISIBLE);
            // Pull to refresh works only with a network connection: it clears the filter silently
            // and starts a RefreshTask. Without a network the spinner is stopped at once.
            tasklistView.setOnRefreshListener(() -> {
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    isPullToRefresh = true;
                    if (filterEditText != null) {
                        filterEditText.removeTextChangedListener(filterWatcher);
                        filterEditText.setText("");
                        filterEditText.addTextChangedListener(filterWatcher);
                    }
                    refreshTask = new RefreshTask();
                    refreshTask.execute();
                } else {
                    tasklistView.setRefreshing(false);
                }
            });
            // Builds the list for the action chosen above. This either renders from the cache or
            // starts the first request.
            createViews();

            // A view intent carries a task id as its data string. The details screen is opened and
            // this activity finishes at once, acting only as a pass-through.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String taskId = intent.getDataString();
                Intent advTaskIntent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
                advTaskIntent.putExtra("task_id", taskId);
                startActivityForResult(advTaskIntent, 1);
                finish();
            }
        }
        Log.d("AdvanceTaskView", "onCreate(): END");
        // Runs after createViews so the search box and its icon hint are ready for every
        // non-shortcut launch.
        setFilterUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskList != null) {
            // Clears only the sorted copy. The TaskCache vectors it was copied from keep their
            // contents.
            taskList.clear();
        }
        taskList = null;
        // Unregisters the listener so the cache stops calling into this destroyed activity.
        TaskCache.taskListener = null;
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears any filter text and makes the field unfocusable again until it is
        // touched.
        updateFilterUI();
    }

    /** The details screen (started with request code 1) answers OK after a task was created or deleted there. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK)
            createViews();
    }

    @Override
    protected void refreshView() {
        // Rebuilds from the current action, following the same cache-or-request path as any other
        // createViews call.
        Log.d("AdvanceTaskView", "refreshView()");
        createViews();
    }

    @Override
    protected void resetFlag(int requestType, boolean isNextPageFlag) {
        // Looks up the bucket of the request type and sets that bucket's flag: true after a
        // first-page request, false when isNextPageFlag is set. After a next-page request
        // fetchOlderTasks sends nothing more for the bucket until something sets the flag true
        // again.
        switch (getTaskBucketTypeForCurrentRequest(requestType)) {
            case 1:
                if (isNextPageFlag) {
                    TaskCache.isPendingTaskRequestSent = false;
                } else {
                    TaskCache.isPendingTaskRequestSent = true;
                }
                break;
            case 2:
                if (isNextPageFlag) {
                    TaskCache.isDelegatedTaskRequestSent = false;
                } else {
                    TaskCache.isDelegatedTaskRequestSent = true;
                }
                break;
            case 3:
                if (isNextPageFlag) {
                    TaskCache.isCompletedTaskRequestSent = false;
                } else {
                    TaskCache.isCompletedTaskRequestSent = true;
                }
                break;
            case 9:
                if (isNextPageFlag) {
                    TaskCache.isCompletedProjectTaskRequestSent = false;
                } else {
                    TaskCache.isCompletedProjectTaskRequestSent = true;
                }
                break;
            case 8:
                if (isNextPageFlag) {
                    TaskCache.isDelegatedProjectTaskRequestSent = false;
                } else {
                    TaskCache.isDelegatedProjectTaskRequestSent = true;
                }
                break;
            case 7:
                if (isNextPageFlag) {
                    TaskCache.isPendingProjectTaskRequestSent = false;
                } else {
                    TaskCache.isPendingProjectTaskRequestSent = true;
                }
                break;
        }
    }

    @Override
    protected void sendRefreshRequest(boolean showHeaderLoader) {
        Utility.setURLs();
        if (showHeaderLoader) {
            Message message = mHandler.obtainMessage(2, -148, -148);
            mHandler.sendMessage(message);
        }
        if (projID.trim().length() == 0) {
            RequestUtility.sendAdvancedTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(false), getBucketNameForAction(), 1, Constants.TASK_PAGE_LIMIT);
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(false), getBucketNameForAction(), 1, projID, Constants.TASK_PAGE_LIMIT);
        }
        // Marks the current bucket's first-page request as sent.
        resetFlag(getRequestTypeForCurrentScreen(false), false);
    }

    @Override
    protected String getBucketNameForAction() {
        // Personal and project buckets share server bucket names, pairing 1 with 7, 2 with 8 and 3
        // with 9. Any other action is treated as pending.
        switch (action) {
            case 9:
            case 3:
                return "Completed_Tasks";
            case 8:
            case 2:
                return "Tasks_as_creator";
            case 7:
            case 1:
                return "Pending_Tasks";
            default:
                return "Pending_Tasks";
        }
    }

    @Override
    protected int getRequestTypeForCurrentScreen(boolean isNextPageRequest) {
        if (!isNextPageRequest) {
            if (action == 1) {
                return 142;
            } else if (action == 2) {
                return 152;
            } else if (action == 3) {
                return 141;
            } else if (action == 7) {
                return 154;
            } else if (action == 8) {
                return 156;
            } else if (action == 9) {
                return 155;
            }
        } else {
            if (action == 1) {
                return 148;
            } else if (action == 2) {
                return 153;
            } else if (action == 3) {
                return 147;
            } else if (action == 7) {
                return 158;
            } else if (action == 8) {
                return 160;
            } else if (action == 9) {
                return 159;
            }
        }
        return 142;
    }

    @Override
    protected int getListSizeForCurrentScreen() {
        if (action == 1) {
            return TaskCache.currentTaskList.size();
        } else if (action == 2) {
            return TaskCache.delegatedTaskList.size();
        } else if (action == 3) {
            return TaskCache.completedTaskList.size();
        } else if (action == 7 || action == 8 || action == 9) {
            Vector<AdvancedTask> taskList = TaskCache.projectTempTaskList.get(action);
            if (taskList != null) {
                return taskList.size();
            }
        }
        return 0;
    }

    @Override
    protected boolean getRequestFlagForCurrentScreen() {
        if (action == 1) {
            return TaskCache.isPendingTaskRequestSent;
        } else if (action == 2) {
            return TaskCache.isDelegatedTaskRequestSent;
        } else if (action == 3) {
            return TaskCache.isCompletedTaskRequestSent;
        } else if (action == 7) {
            return TaskCache.isPendingProjectTaskRequestSent;
        } else if (action == 8) {
            return TaskCache.isDelegatedProjectTaskRequestSent;
        } else if (action == 9) {
            return TaskCache.isCompletedProjectTaskRequestSent;
        }
        return TaskCache.isPendingTaskRequestSent;
    }

    /**
     * Pages only while the bucket's flag is true and the computed page differs from
     * lastRequestedPage. The page is size/10 + 1, plus 1 more when the size is not a multiple of
     * 10. Example: 20 cached tasks give page 3, and 25 give page 4.
     */
    @Override
    protected void fetchOlderTasks() {
        if (getRequestFlagForCurrentScreen()) {
            Utility.setURLs();
            int page = ((getListSizeForCurrentScreen() / 10) + 1);
            int remainder = getListSizeForCurrentScreen() % 10;
            if (remainder != 0) {
                page += 1;
            }
            if (lastRequestedPage != page) {
                lastRequestedPage = page;
                // With filter text present, a search request of type 326 for page 1 of the current
                // bucket is sent instead of the next list page.
                String s = filterEditText.getText().toString().trim();
                if (s.length() == 0) {
                    if (projID.trim().length() == 0) {
                        RequestUtility.sendAdvancedTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(true), getBucketNameForAction(), page, Constants.TASK_PAGE_LIMIT);
                    } else {
                        RequestUtility.sendAdvancedProjectTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(true), getBucketNameForAction(), page, projID, Constants.TASK_PAGE_LIMIT);
                    }
                } else {
                    RequestUtility.searchAdvancedTaskRequest(activityRef.get(), 326, currentBucket, 1, CommonHelpers.getTrimmedText(filterEditText), projID);
                }
                // Sets the bucket flag false, so paging stops until a first-page request sets it
                // true again.
                resetFlag(getRequestTypeForCurrentScreen(true), true);
            }
        }
    }

    /**
     * Posts -133 so the unread badges are redrawn in handleUI on mHandler's thread.
     */
    @Override
    public void updateCounts() {
        Message message = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(message);
    }

    @Override
    public void setFilterListActions(String heading) {
        // A single-choice dialog over filterOptions with filterPos checked. Picking a row passes
        // its index to handleListFilterActions and then dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setIcon(0);
        AlertDialog menuDialog = builder.setSingleChoiceItems(filterOptions, filterPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                isActivityPerformed = true;
                handleListFilterActions(item);
                dialog.dismiss();
            }
        }).create();
        // The dialog is shown without a title bar, so only the bucket rows appear.
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.show();
    }

    /**
     * Does nothing on this screen. Unread badges are refreshed through updateCounts instead.
     */
    @Override
    public void updateWhatsNewChats() {
    }
}
