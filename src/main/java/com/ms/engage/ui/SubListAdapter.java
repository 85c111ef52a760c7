package com.ms.engage.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.widget.SectionedAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checkable rows built from name/email maps. Checked positions live in SectionedAdapter.hashMap
 * under key, not in this adapter.
 */
public class SubListAdapter extends BaseAdapter implements android.view.View.OnClickListener{

	protected Context context=null;
	protected ArrayList<HashMap<String, String>> arrayList;
	protected int key=0;


	public SubListAdapter(Context context,ArrayList<HashMap<String, String>> arrayList,int key)
	{
		this.context=context;
		this.arrayList=arrayList;
		this.key=key;

	}
	/**
	 * Observer calls do nothing. onClick refreshes the list through the ListView's
	 * SectionedAdapter.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		return arrayList.size();
	}

	/**
	 * Get the item for the specified position in the data set.
	 * 
	 * @param position
	 *            Position of the item within the adapter's data set.
	 * @return The position itself.
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * All rows share a single view type.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the cell's root
	 * layout (convertView), or if the cell layout has not been inflated yet,
	 * the default layout parameters of the parent view.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to.
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SubListViewHolder holder =null;
		if (convertView == null) {

			/*
			 * Inflate the row layout.
			 */

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.invite_contact_list_item,parent,false);

			holder = new SubListViewHolder();
			holder.checkBox = (CheckedTextView) (convertView.findViewById(R.id.checkbox_btn));
			holder.emailView = (TextView) convertView.findViewById(R.id.contact_name);

			// The holder is stored under a keyed tag so that the checkbox's plain tag can carry
			// the row position.
			convertView.setTag(R.string.tags_title, holder);

		}else {

			/*
			 * Get the holder List.
			 */
			holder = (SubListViewHolder) convertView
					.getTag(R.string.tags_title);
		}

		// Set on every bind because recycled rows change position, and onClick reads this tag
		// back. The checked state is then taken from the shared set.
		holder.checkBox.setTag(position);
		convertView.setOnClickListener(this);

		/*
		 * Render the item with its checked state.
		 */
		
		if(SectionedAdapter.hashMap.get(key).contains(position)){
			holder.checkBox.setChecked(true);
		}
		else{
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setText(arrayList.get(position).get("name"));
		holder.emailView.setText(arrayList.get(position).get("email"));
		return convertView;

	}

	/**
	 * This method should return the number of types of Views that will be
	 * created by getView
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Whether or not this adapter uses stable IDs or not. A stable ID is one
	 * that does not change, like the id for a record in a database.
	 * 
	 * @return True if the items in the data set represented by this adapter have
	 *         stable IDs, false otherwise. Otherwise, false.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * This adapter never reports itself as empty.
	 * 
	 * @return always false
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * 
	 *      Toggles the selection of the clicked row.
	 */
	@Override
	public void onClick(View v) {

		CheckedTextView	 checkBox=(CheckedTextView) v.findViewById(R.id.checkbox_btn);
		// Toggle: a position missing from the set is added, and one already present is removed.
		if(!SectionedAdapter.hashMap.get(key).contains((Integer) checkBox.getTag()))
			SectionedAdapter.hashMap.get(key).add((Integer) checkBox.getTag());
		else
			SectionedAdapter.hashMap.get(key).remove((Integer) checkBox.getTag());
		
		

		// The row's parent ListView must be backed by a SectionedAdapter. Refreshing it redraws
		// the check states of every section.
		SectionedAdapter adapter=(SectionedAdapter)((ListView) v.getParent()).getAdapter();
		adapter.notifyDataSetChanged();
	}
	static class SubListViewHolder{
		CheckedTextView checkBox;
		TextView emailView;
	}
}
