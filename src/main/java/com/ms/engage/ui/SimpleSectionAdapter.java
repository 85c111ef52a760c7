/*
 * Wraps a BaseAdapter and inserts one header row before the first item of each distinct section
 * title. computeSections maps each title to its row in the combined list. Every position-based
 * method converts a combined position to a wrapped index with getIndexForPosition. Header rows use
 * view type 0, are disabled, and show their title in a TextView from the given header layout.
 * Sections are computed in the constructor and again on each notifyDataSetChanged. The two filter
 * helpers require the wrapped adapter to be an AddCoworkerListAdapter.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleSectionAdapter<T> extends BaseAdapter {

	private Context context;

	private BaseAdapter listAdapter;

	private int layoutId;

	private int sectionTitleId;

	private Sectionizer<T> sectionizer;

	/**
	 * Maps each section title to its position in the combined list
	 */
	private LinkedHashMap<String, Integer> sectionPositions;

	public SimpleSectionAdapter(Context context, BaseAdapter baseAdapter, int sectionHeaderLayoutId, int sectionTitleId, Sectionizer<T> sectionizer) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null.");
		}

		if (baseAdapter == null) {
			throw new IllegalArgumentException("listAdapter cannot be null.");
		}

		if (sectionizer == null) {
			throw new IllegalArgumentException("sectionizer cannot be null.");
		}

		// The header layout is inflated once only to check that sectionTitleId is a TextView; a
		// wrong id fails here, not later while binding.
		View headerView = View.inflate(context, sectionHeaderLayoutId, null);
		if (!(headerView.findViewById(sectionTitleId) instanceof TextView)) {
			throw new IllegalArgumentException("sectionTitleTextViewId should be a TextView.");
		}

		this.context = context;
		this.listAdapter = baseAdapter;
		this.layoutId = sectionHeaderLayoutId;
		this.sectionTitleId = sectionTitleId;
		this.sectionizer = sectionizer;
		this.sectionPositions = new LinkedHashMap<>();

		computeSections();
	}

	@Override
	public int getCount() {
		// Example: with 3 items and 2 titles the combined list has 5 rows.
		return listAdapter.getCount() + sectionPositions.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view;

		SectionHolder holder;
		// view type 0 is a section header, the others belong to the wrapped adapter
		if (type != 0) {
			holder = null;
			view = listAdapter.getView(getIndexForPosition(position), convertView, parent);
		} else {
			if (convertView == null) {
				view = View.inflate(context, layoutId, null);
				holder = new SectionHolder();
				holder.titleView = (TextView) view.findViewById(sectionTitleId);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SectionHolder) view.getTag();
			}
		}

		if (holder != null) {
			String sectionTitle = null;
			// A header's title is found by reverse lookup on its combined position; if no title
			// matches, the title is set to null.
			for (Map.Entry<String, Integer> entry : sectionPositions.entrySet()) {
				if (entry.getValue() == position) {
					sectionTitle = entry.getKey();
					break;
				}
			}
			holder.titleView.setText(sectionTitle);
		}
		return view;
	}

	/**
	 * Each title is recorded once, at its first item; later items with an already-seen title get
	 * no new header, so grouping follows the wrapped adapter's order. Example: titles A, A, B put
	 * A at 0 and B at 3 (item 2 plus 1 earlier header).
	 */
	private void computeSections() {
		int sectionsCountAccumulator = 0;
		int count = listAdapter.getCount();
		sectionPositions.clear();
		for (int i = 0; i < count; i++) {
			// The sectionizer receives each item's toString() form, cast to T.
			String title = sectionizer.getSectionTitleForItem((T)listAdapter.getItem(i).toString());
			if (title != null && !sectionPositions.containsKey(title)) {
				sectionPositions.put(title, i + sectionsCountAccumulator);
				sectionsCountAccumulator++;
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Any header makes this false, because headers are disabled by isEnabled.
		return listAdapter.areAllItemsEnabled() && sectionPositions.size() == 0;
	}


	/**
	 * Hands the given section adapter to the wrapped list adapter, filters that adapter by title,
	 * then recomputes the headers.
	 */
	public void getFilter(String title, SimpleSectionAdapter<String> test) {
		((AddCoworkerListAdapter) listAdapter).setSectionAdapter(test);
		((AddCoworkerListAdapter) listAdapter).getFilter().filter(title);
		this.notifyDataSetChanged();
	}

	public int getIndexForPosition(int position) {
		int offset = 0;
		for (Map.Entry<String, Integer> entry : sectionPositions.entrySet()) {
			// Counts the headers placed before this row. Example: with headers at 0 and 3, row 4
			// maps to item 4 - 2 = 2.
			if (entry.getValue() < position) {
				offset++;
			}
		}
		return position - offset;
	}

	@Override
	public Object getItem(int position) {
		return listAdapter.getItem(getIndexForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return listAdapter.getItemId(getIndexForPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		int listPosition = getIndexForPosition(position);
		// Header rows are type 0; wrapped types are shifted up by one, so the two never collide.
		if (sectionPositions.values().contains(position)) {
			type = 0;
		} else {
			type = listAdapter.getItemViewType(listPosition) + 1;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return listAdapter.getViewTypeCount() + 1; // one extra view type for section headers
	}

	@Override
	public boolean isEnabled(int position) {
		return sectionPositions.values().contains(position) ? false : listAdapter.isEnabled(getIndexForPosition(position));
	}

	@Override
	public void notifyDataSetChanged() {
		// The wrapped adapter is refreshed first so that computeSections reads the new items
		// before the list view is told to redraw.
		listAdapter.notifyDataSetChanged();
		computeSections();
		super.notifyDataSetChanged();
	}

	public void setSectionAdapterToNotify(SimpleSectionAdapter<String> mAdapter) {
		((AddCoworkerListAdapter) listAdapter).setSectionAdapter(mAdapter);
	}

	static class SectionHolder {
		public TextView titleView;
	}
}
