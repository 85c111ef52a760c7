/*
 * Keeps pull-to-refresh on the media gallery enabled only while the list sits at its top: on each
 * scroll it finds the first fully visible item and switches the fragment's swipe refresh layout on
 * or off.
 */
package com.ms.engage.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

class MediaGalleryScrollListener extends RecyclerView.OnScrollListener {

    final MediaGalleryListFragment fragment;
    MediaGalleryScrollListener(final MediaGalleryListFragment fragment) {
        super();
        this.fragment = fragment;

    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(fragment.recyclerView.getLayoutManager() != null) {
            int scrollPosition = 0;
            if (fragment.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                scrollPosition = ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            } else {
                int[] firstVisibleItems = null;
                // A staggered grid reports one position per span, and only the first span's entry
                // is used.
                firstVisibleItems = ((StaggeredGridLayoutManager) fragment.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    scrollPosition = firstVisibleItems[0];
                }
            }
            // When no item is fully visible the position is -1, which counts as not at the top; an
            // empty list always re-enables refresh.
            if((dy<= 0 && scrollPosition == 0) || fragment.recyclerView.getChildCount() == 0) {
                // Enabling is delayed by 500 ms, while disabling is posted to run as soon as
                // possible.
                fragment.swipeRefreshLayout.postDelayed(() -> fragment.swipeRefreshLayout.setEnabled(true), 500);
            } else {
                fragment.swipeRefreshLayout.post(() -> fragment.swipeRefreshLayout.setEnabled(false));
            }
        }
    }
}
