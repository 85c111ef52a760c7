package com.ms.engage.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.utils.Utility;

/**
 * Pull to refresh on the company pages: asks the server for the pages again.
 */
class CompanyInfoRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final CompanyInfoActivity activity;

    CompanyInfoRefreshListener(CompanyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(activity)) {
            activity.refreshView();
        } else {
            activity.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
