package com.ms.engage.widget.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives the section headers of a list: rows with the same header id share one header, shown above
 * the first of them and kept at the top while they scroll.
 */
public interface StickyHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    VH onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(VH holder, int position);

    long getHeaderId(int position);
}
