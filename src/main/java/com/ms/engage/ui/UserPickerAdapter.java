/*
 * Array adapter and name filter for a list of users in a picker. It keeps two lists: items is what
 * the adapter shows, and allContacts is a copy taken whenever the list is set, which MyFilter
 * searches. A query matches names either as a substring (searchWithSpace) or as the start of any
 * space-separated word, and the matches replace items. setContactList only swaps in a new list
 * while no non-blank filter is showing. Rows reuse their views through Holder tags.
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
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserPickerAdapter extends ArrayAdapter<EngageUser> implements Filterable
{
    private final LayoutInflater inflater;
    /**
     * The list on display. getCount, getItem and getView read it, and publishResults replaces it
     * with filter output.
     */
    private ArrayList<EngageUser> items;
    private final int layoutResId;
    /**
     * The full list the filter searches. It is a shallow clone, so it is a separate list object
     * holding the same user objects.
     */
    private ArrayList<EngageUser> allContacts;
	public MyFilter contactFilter;
	private final Context context;
	/**
	 * Chooses the match mode in performFiltering. Its default, false, means word-prefix matching.
	 */
	boolean searchWithSpace = false;
    public UserPickerAdapter(Context context, int resource, ArrayList<EngageUser> userList, int layoutId)
    {
        // super gets no list. The overridden getCount and getItem serve data from items instead.
        super(context, resource);
        this.items = userList;
        this.context = context;
        // Cloning means that when filter results later replace items, the searched list is left as
        // it was.
        this.allContacts = (ArrayList<EngageUser>)items.clone();
        layoutResId = layoutId;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }
  
	@Override
    public MyFilter getFilter()
	{
		// Each call replaces contactFilter, which setContactList reads.
		contactFilter = new MyFilter();
		return contactFilter;
	}

    @Override
    public EngageUser getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        EngageUser contact;

        if(null == convertView)
        {
            convertView = inflater.inflate(layoutResId, null);
            holder = new Holder();
            // checkbox_btn is hidden here and then kept in the holder as the email field.
            convertView.findViewById(R.id.checkbox_btn).setVisibility(View.GONE);
            holder.email = (TextView) convertView.findViewById(R.id.checkbox_btn);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.profileImgView = (SimpleDraweeView) convertView.findViewById(R.id.contact_item_image);
            // The badge view is made visible on inflation; getView then sets it per user type for
            // every bind.
            convertView.findViewById(R.id.bottom_imageview).setVisibility(View.VISIBLE);
            holder.userTypeImgView = (ImageView) convertView.findViewById(R.id.bottom_imageview);
            holder.defaultTextView = (TextView) convertView.findViewById(R.id.default_img);
            convertView.setTag(holder);
        }
        else
            holder = (Holder)convertView.getTag();

        contact = getItem(position);
        holder.email.setText(contact.emailId);
        holder.name.setText(contact.name);
        holder.profileImgView.setVisibility(View.VISIBLE);
        if(Utility.getPhotoShape(context)==2){
            RoundingParams roundingParams = holder.profileImgView.getHierarchy().getRoundingParams();
            if(roundingParams!=null){
                roundingParams.setRoundAsCircle(true);
                holder.profileImgView.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        // The placeholder is set on each bind because the view may be recycled from another user's
        // row.
        holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context,contact));

        // Only users with a non-default photo and a URL load an image, with spaces encoded, e.g.
        // "a b.png" becomes "a%20b.png". Otherwise Uri.EMPTY clears any image left from a recycled
        // row and leaves the placeholder showing.
        if(!contact.hasDefaultPhoto && contact.imageUrl != null)
        {
            String url = contact.imageUrl.replaceAll(" ", "%20");
            holder.profileImgView.setImageURI(Uri.parse(url));
        }
        else
            holder.profileImgView.setImageURI(Uri.EMPTY);

        // The badge depends on the user type, compared case-sensitively. "Google" and "linkedin"
        // show their icons, while "Addressbook", any other value or null hides it, so a recycled
        // row never keeps a stale badge.
        String usertype = contact.userType;
        if(null != usertype) {
            if(usertype.equals("Google")) {
                holder.userTypeImgView.setVisibility(View.VISIBLE);
                holder.userTypeImgView.setImageResource(R.drawable.google_contact_icon);
            }
            else if(usertype.equals("Addressbook")) {
                holder.userTypeImgView.setVisibility(View.GONE);
            }
            else if(usertype.equals("linkedin")) {
                holder.userTypeImgView.setVisibility(View.VISIBLE);
                holder.userTypeImgView.setImageResource(R.drawable.linkedin_contact_icon);
            }
            else
                holder.userTypeImgView.setVisibility(View.GONE);
        } else
            holder.userTypeImgView.setVisibility(View.GONE);

        return convertView;
    }

    public void setContactList(ArrayList<EngageUser> list)
    {
		// While a filter is active the new list is dropped and only a refresh happens, so the
		// filtered view is not overwritten. Before any getFilter call the list is replaced.
		if(contactFilter == null || !contactFilter.ifFilteringON())
		{
			this.items = list;
            this.allContacts = (ArrayList<EngageUser>) items.clone();
		}
		// The refresh happens in both cases, including when a filter is active and the new list
		// was ignored.
		notifyDataSetChanged();
    }

    public void setSearchWithSpace(boolean searchWithSpace)
    {
        this.searchWithSpace = searchWithSpace;
    }

	/**
	 * isFilteringON is true only while a non-blank query's result is shown.
	 */
	public class MyFilter extends Filter
	{

		/**
		 * Public, so it can also be read directly, besides through ifFilteringON, which
		 * setContactList uses.
		 */
		public boolean isFilteringON = false;

		@Override
		public CharSequence convertResultToString(Object resultValue)
		{
			// When a result is turned into text, for example by an auto-complete field, the user's
			// name is used.
			return (((EngageUser)resultValue).name);
		}
		
		public boolean ifFilteringON()
		{
			return isFilteringON;
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// The query is lower-cased and trimmed, so "  Jo " becomes "jo", and a null constraint
			// counts as empty.
			String filterString = constraint == null ? "" : constraint.toString().toLowerCase().trim();

			FilterResults results = new FilterResults();

			// A non-empty query searches allContacts. An empty one returns allContacts itself,
			// unfiltered.
			if (!TextUtils.isEmpty(filterString))
			{
                List<EngageUser> filteredList;
                // Substring mode checks the whole lower-cased name, spaces included: "an" matches
                // "Joanna Smith", and so does "a s".
                if(searchWithSpace){

                    filteredList=new ArrayList<>();
                    for (EngageUser eObj:allContacts) {

                         String contactNameLowerCase=eObj.name.toLowerCase();
                            if(contactNameLowerCase.contains(filterString)){
                                filteredList.add(eObj);
                            }
                    }
                }else {
                    // Word mode splits the name on single spaces and adds a user at most once, on
                    // the first word that starts with the query. "sm" matches "Joanna Smith"
                    // through "smith", but "a s" matches nothing here because no word contains a
                    // space.
                    filteredList=new ArrayList<>();
                    for (EngageUser eObj:allContacts) {

                        String contactNameLowerCase=eObj.name.toLowerCase();
                        for (String eName : contactNameLowerCase.split(" ")) {
                            if ((eName.toLowerCase().startsWith(filterString)) || (eName.equalsIgnoreCase(filterString))) {
                                filteredList.add(eObj);
                                break;
							}
                      }

                    }
				}
				results.values = filteredList;
				results.count = filteredList.size();
			}
			else
			{
				//if there is no typed value, the initial values of datas have to be copied :
				results.values = allContacts;
                results.count = allContacts.size();
			}
			return results;


		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults)
		{
			if(filterResults.values != null)
			{
				// The flag follows the query text. A blank query such as "  " clears it, so
				// setContactList accepts new lists again.
				isFilteringON = charSequence != null && !TextUtils.isEmpty(charSequence.toString().trim());
                // For a blank query, items becomes the allContacts object itself, so the shown and
                // searched lists are the same object until setContactList clones again.
                items = (ArrayList<EngageUser>) filterResults.values;
                notifyDataSetChanged();
			}
			else
			{
				// Without result values the displayed list is left as it was, and only the flag is
				// cleared.
				isFilteringON = false;
			}

		}

	}

    /**
     * Row view references kept in each row view's tag, so reused rows skip the findViewById
     * lookups.
     */
    public static class Holder
    {
        public TextView email, name;
        public SimpleDraweeView profileImgView;
        public TextView defaultTextView;
        public ImageView userTypeImgView;
    }
}
