/*
 * Lists Project entries by name and photo, and narrows them by word-prefix search.
 * unfilteredProjects is the source for filtering, and displayedProjects is what getCount, getItem
 * and getView read. MyFilter builds the match list and publishResults swaps it into
 * displayedProjects. setContactList replaces both lists only when no non-blank query is applied,
 * and it checks this through the filter that getFilter created most recently.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class ProjectPickerAdapter extends ArrayAdapter<Project> implements Filterable {

	/**
	 * Holds either the caller's list, a filter result, or the same object as unfilteredProjects
	 * after an empty query.
	 */
	private ArrayList<Project> displayedProjects;
	/**
	 * Shallow copy of the last list given to the constructor or setContactList. Filtering always
	 * starts from it, so narrowing a query never drops entries for good.
	 */
	private ArrayList<Project> unfilteredProjects;
	public MyFilter contactFilter;
	private final LayoutInflater     inflater;
	private final Context context;
	private final int         itemLayoutId;

	public static class Holder {
		public TextView name;
		public TextView email;
		public SimpleDraweeView profileImgView;
		public ImageView userTypeImgView;
		public TextView defaultTextView;
	}

	public ProjectPickerAdapter(Context context, int textViewResourceId, ArrayList<Project> convList,
	                            int bottomLayoutId){

		// The superclass is given no objects; counts and items come from the overrides reading
		// displayedProjects.
		super(context, textViewResourceId);
		displayedProjects = convList;
		this.context = context;
		unfilteredProjects = (ArrayList<Project>) displayedProjects.clone();
		itemLayoutId = bottomLayoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return displayedProjects.size();
	}

	@Override
	public MyFilter getFilter() {
		// Each call replaces the previous filter, so setContactList reads the flag of the filter
		// created last.
		contactFilter = new MyFilter();
		return contactFilter;
	}

	public class MyFilter extends Filter {

		public boolean isFilteringON=false;

		/**
		 * Turns a chosen Project into its name.
		 */
		public CharSequence convertResultToString(Object resultValue) {
			return ((Project)resultValue).name;
		}

		/**
		 * Method used to check if the filter is applied or removed
		 * @return boolean return value on applied and removed filter
		 */
		public boolean ifFilteringON() {
			return isFilteringON;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The query is lowercased and trimmed, and null is treated as empty.
			String filterSeq = constraint == null ? "" : constraint.toString().toLowerCase().trim();

			FilterResults result = new FilterResults();
			int filtercount = 0;
			if (!TextUtils.isEmpty(filterSeq)) {
				ArrayList<Project> filter = new ArrayList<>();

				for (Project rowElem :  unfilteredProjects) {
					// A name matches when any of its space-separated words starts with the query.
					// For example, "sales team alpha" matches "tea" through "team" but not "am". A
					// query that contains a space, such as "sales team", matches no word.
					String[] tokens = rowElem.name.toLowerCase().split(" ");
					for (String token : tokens) {
						if (token.startsWith(filterSeq) || token.equalsIgnoreCase(filterSeq)) {
							filter.add(rowElem);
							break;
						}
					}
				}
				result.values = filter;
				filtercount = filter.size();
			} else {
				// For an empty query the unfiltered list itself is returned, not a copy, so both
				// fields then refer to one list object.
				result.values = unfilteredProjects;
				filtercount = unfilteredProjects.size();
			}

			result.count = filtercount;
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Object filtered = results.values;
			if(filtered!=null) // to avoid crash when filter object is null
			{
				// Set to true only while a non-blank query is applied, so setContactList
				// keeps replacing the lists for the unfiltered result.
				isFilteringON = constraint != null && !TextUtils.isEmpty(constraint.toString().trim());
				displayedProjects = (ArrayList<Project>) filtered;
				notifyDataSetChanged();
			}
			else
			{
				// With null results the displayed list and the views stay as they were.
				isFilteringON=false;
			}
		}
	}

	@Override
	public Project getItem(int position) {
		return displayedProjects.get(position);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (null == view) {
			view = inflater.inflate(itemLayoutId, null);
			holder = new Holder();
			// The checkbox view is hidden and held in the email slot; it is hidden again on every
			// bind.
			view.findViewById(R.id.checkbox_btn).setVisibility(View.GONE);
			holder.email = (TextView) view.findViewById(R.id.checkbox_btn);
			holder.name = (TextView) view.findViewById(R.id.contact_name);
			holder.profileImgView = (SimpleDraweeView) view.findViewById(R.id.contact_item_image);
			view.findViewById(R.id.bottom_imageview).setVisibility(View.VISIBLE);
			holder.userTypeImgView=(ImageView) view.findViewById(R.id.bottom_imageview);
			holder.defaultTextView=(TextView)view.findViewById(R.id.default_img);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		Project item = getItem(position);
		holder.email.setVisibility(View.GONE);
		holder.name.setText(item.name);
		holder.profileImgView.setVisibility(View.VISIBLE);
		// Circle rounding is applied only when Utility.getPhotoShape returns 2 and the image
		// hierarchy already has rounding params; otherwise the layout's shape stays.
		if(Utility.getPhotoShape(context) == 2){
			RoundingParams roundingParams = holder.profileImgView.getHierarchy().getRoundingParams();
			if (roundingParams != null) {
				roundingParams.setRoundAsCircle(true);
				holder.profileImgView.getHierarchy().setRoundingParams(roundingParams);
			}
		}
		// The placeholder is set on every bind, so a recycled row does not keep the previous
		// project's image.
		holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context,item));
		if(!item.hasDefaultPhoto && item.profileImageUrl !=null){
			// Spaces are encoded before parsing, so "a b.png" becomes "a%20b.png". Uri.EMPTY in
			// the other branch clears any image left in a recycled row.
			String urlWithString = item.profileImageUrl.replaceAll(" ", "%20");
			holder.profileImgView.setImageURI(Uri.parse(urlWithString));
		}else{
			holder.profileImgView.setImageURI(Uri.EMPTY);
		}
		holder.userTypeImgView.setVisibility(View.GONE);
		return view;
	}
	public void setContactList(ArrayList<Project> contacts) {
		// If getFilter was never called, contactFilter is still null and the lists are replaced.
		// While filtering, new contacts are dropped and only a redraw happens.
		if(contactFilter == null || !contactFilter.ifFilteringON()) {
			displayedProjects = contacts;
			unfilteredProjects = (ArrayList<Project>) displayedProjects.clone();
		}
		// Redraws in both cases, so a change made to the current list objects still shows.
		notifyDataSetChanged();
	}
}
