package com.ms.engage.widget.recycler;

/** Called by a list when its last row comes into view, to fetch the next page. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
