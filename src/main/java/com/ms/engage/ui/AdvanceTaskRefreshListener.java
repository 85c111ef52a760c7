/*
 * Handles a swipe-to-refresh on the task view by clearing its filter text, if the field exists,
 * and then creating and executing a new RefreshTask on that view.
 */
package com.ms.engage.ui;

import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class AdvanceTaskRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
    final AdvanceTaskView taskView;
    AdvanceTaskRefreshListener(AdvanceTaskView p_taskView) {
        taskView=p_taskView;
    }

    @Override
    public void onRefresh() {
        EditText filterEditText = taskView.filterEditText;
        if(filterEditText != null)
        {
            // The watcher is detached around setText so clearing the field does not trigger its
            // text-change callbacks.
            filterEditText.removeTextChangedListener(taskView.filterWatcher);
            taskView.filterEditText.setText("");
            taskView.filterEditText.addTextChangedListener(taskView.filterWatcher);
        }
        taskView.refreshTask = taskView.new RefreshTask();
        taskView.refreshTask.execute();
    }

}
