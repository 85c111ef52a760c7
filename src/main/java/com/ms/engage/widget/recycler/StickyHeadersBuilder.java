package com.ms.engage.widget.recycler;

import androidx.recyclerview.widget.RecyclerView;

/** Puts together a {@link StickyHeadersItemDecoration} for a list, its adapter and its headers. */
public class StickyHeadersBuilder {

    private RecyclerView.Adapter<?> adapter;
    private RecyclerView recyclerView;
    private StickyHeadersAdapter<?> headersAdapter;

    public StickyHeadersBuilder setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public StickyHeadersBuilder setStickyHeadersAdapter(StickyHeadersAdapter<?> headersAdapter) {
        this.headersAdapter = headersAdapter;
        return this;
    }

    public StickyHeadersItemDecoration build() {
        if (headersAdapter == null) {
            throw new IllegalStateException("StickyHeadersBuilder: no headers adapter");
        }
        return new StickyHeadersItemDecoration(headersAdapter, adapter, recyclerView);
    }
}
