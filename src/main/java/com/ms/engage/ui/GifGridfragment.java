/*
 * Shows one page of GIFs in a sideways-scrolling grid inside `GifListActivity`, one fragment per
 * page number stored in its arguments by `getInstance`. `loadPage` cuts a 24-item slice from the
 * list matching the activity's `gifMode`: `Cache.gifUrl` for trending, or the activity's search or
 * recent list. The grid is built once and kept in `rootView`, and `onResume` retries the load
 * while no page has arrived. `onGifSelected` replaces the activity's captured list with one item
 * built from the GIF and asks the activity to show it.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.model.GifUrl;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GifGridfragment extends Fragment {
	
	View rootView;
	private EmptyRecyclerView recyclerView;
	private GifListActivity parentActivity;
	/**
	 * Zero-based page number read from the "num" argument, 0 when there are no arguments.
	 */
	int pageIndex;
	GiphyImageLoadingRecyclerAdapter adapter;
	/**
	 * Set once a non-empty slice reaches the adapter; while it is false, `onResume` loads again.
	 */
	boolean dataLoaded = false;
	private int pageSize = 24;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pageIndex = getArguments() != null ? getArguments().getInt("num") : 0;

		// The view is inflated once and kept. A later `onCreateView` on the same instance returns
		// it without loading again.
		if(rootView ==null) {
			rootView = inflater.inflate(R.layout.gif_grid_item, container, false);
			recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.gif_list);
			// Six rows scrolling sideways, so a full page of 24 fills four columns.
			recyclerView.setLayoutManager(new GridLayoutManager(getParentActivity(), 6,GridLayoutManager.HORIZONTAL,false));
			recyclerView.getItemAnimator().setChangeDuration(0);
			recyclerView.setEmptyView(rootView.findViewById(R.id.messenger_empty_list_label));
			recyclerView.setHasFixedSize(true);
			recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getParentActivity(), new GifItemClickListener(this)));
			initAdapter();
			loadPage(pageIndex);
		}
		return rootView ;
	}



    void onGifSelected(GifUrl url) {
        CustomGalleryItem item = new CustomGalleryItem();
        item.sdcardPath = url.originalUrl;
        item.mimeType = "gif";
        // The id comes from `CommonHelpers` built on the current time and empty text. The file
        // name is empty, so the type is taken from an empty name.
        item.id = CommonHelpers.appendTimeAndText(new StringBuilder(), "");
        item.fileName = "";
        item.fileSize = "";
        item.updatedAt = System.currentTimeMillis();
        item.isSeleted = false;
        item.gifSmallUrl = url.smallUrl;
        item.type = FileUtility.getExtentionOfFile(item.fileName);

        // The list is cleared first, so the activity always holds just the one chosen GIF.
        getParentActivity().capturedList.clear();
        getParentActivity().capturedList.add(item);
        getParentActivity().showGif();
    }

	public static GifGridfragment getInstance(int position) {
		GifGridfragment f = new GifGridfragment();
		Bundle args = new Bundle();
		args.putInt("num", position);
		f.setArguments(args);
		return f;
	}

	/**
	 * Caches the host cast to `GifListActivity`. It stays null until the fragment is attached.
	 */
	final GifListActivity getParentActivity() {
		if (parentActivity == null)
			parentActivity = (GifListActivity) getActivity();
		return parentActivity;
	}

	private void initAdapter() {

			GifListActivity activity = getParentActivity();
			if (activity != null) {
				adapter = new GiphyImageLoadingRecyclerAdapter(activity, recyclerView);
				recyclerView.setAdapter(adapter);
			}
	}

	void loadPage(int pageIndex) {
		// Takes the page of gifs for the current mode from the loaded lists
		List<GifUrl> gifs = new ArrayList<>();
		// The first index of the page: page 2 starts at 48.
		int start = pageIndex *pageSize;
		// A start at or past the end gives an empty page. With 50 trending GIFs, page 2 is the
		// slice 48 to 50, so two GIFs, and `subList` returns a view of the backing list rather
		// than a copy.
		if(getParentActivity().gifMode == getParentActivity().CONSTANT_TRENDING && Cache.gifUrl.size()!=0){
			if(Cache.gifUrl.size() <= start)
				gifs  = new ArrayList<>();
			else
				gifs = Cache.gifUrl.subList(start, Math.min(pageSize+start, Cache.gifUrl.size()));
		}
		else if(getParentActivity().gifMode == getParentActivity().CONSTANT_SEARCH && getParentActivity().searchGifUrl.size()!=0){
			if(getParentActivity().searchGifUrl.size() <= start)
				gifs  = new ArrayList<>();
			else {
				gifs = (pageSize + start <= getParentActivity().searchGifUrl.size()) ? getParentActivity().searchGifUrl.subList(start, pageSize + start) : getParentActivity().searchGifUrl.subList(start, getParentActivity().searchGifUrl.size());
			}
		}
		else if(getParentActivity().gifMode == getParentActivity().CONSTANT_RECENT && getParentActivity().recentGifUrl.size()!=0){
			if(getParentActivity().recentGifUrl.size() > start)
				gifs = (pageSize + start <= getParentActivity().recentGifUrl.size()) ? getParentActivity().recentGifUrl.subList(start, pageSize + start) : getParentActivity().recentGifUrl.subList(start, getParentActivity().recentGifUrl.size());
		}
		// An empty slice leaves `dataLoaded` false and the adapter untouched, so the next
		// `onResume` tries the same page again.
		if(gifs.size() != 0){
			dataLoaded = true;
			updateAdapter(gifs);
		}


	}

	@Override
  public void onResume() {
    super.onResume();
    getParentFragment();


    // Retries only after the view exists and while no page has loaded, so a page that arrived once
    // is not rebound.
    if (getView() != null && !dataLoaded)
    	loadPage(pageIndex);

	}

    public void updateAdapter(List<GifUrl> items) {
        if (adapter == null) {
            initAdapter();
        }
        // A page made before the pager attaches it loads its slice in onCreateView.
        if (adapter == null)
            return;

        adapter.setData(items);
        adapter.notifyDataSetChanged();

    }
}
