package com.ms.engage.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pull to refresh is only possible while the list shows its first row.
 */
class CompanyInfoScrollListener extends RecyclerView.OnScrollListener {
    final CompanyInfoActivity activity;

    CompanyInfoScrollListener(CompanyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        boolean atTop = manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition() <= 0
                : !recyclerView.canScrollVertically(-1);
        activity.swipeRefreshLayout.setEnabled(atTop);
    }
}
