/*
 * Handles a tap on a GIF grid item by setting the parent activity's isItemClick flag and passing
 * the adapter's item at that position to the fragment's onGifSelected.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.recycler.RecyclerItemClickListener;

class GifItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    final GifGridfragment fragment;
    GifItemClickListener(GifGridfragment gifGridfragment) {
        this.fragment = gifGridfragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        fragment.getParentActivity().isItemClick = true;
        fragment.onGifSelected(fragment.adapter.getItem(position));
    }
}
