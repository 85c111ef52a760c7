/*
 * Feeds an ExpandableListView of selectable users grouped under named headers, with a type-ahead
 * filter. The nested children vectors hold the rows. getChildView looks each row's user up in
 * MAColleaguesCache for its name, email and presence icon, and processView loads the photo.
 * UserFilter builds narrowed groups from originalChildren on Filter's worker thread, and
 * publishResults swaps them into children, so every count and view call afterwards reads the
 * filtered data. Checkbox state comes from mCheckBoxData, and on tab5 also from
 * Cache.selectedComposeUsers; tabKey picks the icons, the photo handling and whether the first
 * header is shown.
 */
package com.ms.engage.invitecontacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import app.text.CommonHelpers;
import ms.imfusion.model.MModel;

@SuppressWarnings("unchecked")
public class MASelectColleagueExpandableListAdapter extends BaseExpandableListAdapter implements Filterable
{
    public static final String TAG = MASelectColleagueExpandableListAdapter.class.getSimpleName();
	/**
	 * Held softly so the adapter does not keep the context alive; every contextRef.get() below
	 * assumes the context is still reachable while rows are drawn.
	 */
	private SoftReference<Context> contextRef;
    /**
     * Groups currently shown: the outer index is the group position and the inner index the child
     * position. publishResults replaces the whole vector after each filter pass.
     */
    private Vector<Vector<MModel>> children;
    /**
     * Unfiltered groups that UserFilter searches and hands back when the query is empty. The
     * constructor points it at the same vector as children, so both fields share one object until
     * the first filter result is published.
     */
    private Vector<Vector<MModel>> originalChildren;
    /**
     * Created lazily by getFilter and then reused, so all filter requests go through one Filter
     * instance.
     */
    public UserFilter userFilter;

    private int layoutResId;
    private String[] groupNames = null;
    /**
     * View ids in the child layout, read by position: 0 checkbox, 1 photo, 2 name, 3 bottom icon,
     * 4 email. It needs at least five entries or inflating a row throws.
     */
    private int[] childViewIds;
    /**
     * Holder of the row most recently bound by getChildView; it is reassigned on every call, so it
     * only describes the last row.
     */
    public ViewHolder holder;
    public UserFilter getFilter()
    {
        if(userFilter ==null)
            userFilter = new UserFilter();
    
        return userFilter;
    }
    private View currentView;
    /**
     * Check state per row, keyed by the model object itself; a missing key or false leaves the row
     * unchecked. This adapter only reads it, so callers keep it updated as boxes are toggled.
     */
    public HashMap<Object,Boolean> mCheckBoxData = new HashMap<>();

    /**
     * Cached in each row's tag so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder
    {
        public CheckBox title;
        public SimpleDraweeView img;
        public TextView name;
        public TextView emailView;
        public TextView defaultTextView;
        public ImageView bottomImageView;
    }
    /**
     * Selects per-tab behaviour: "tab2", "tab3" and "tab5" change photos, icons and headers below,
     * and other values take the default paths.
     */
    private String tabKey;
    public MASelectColleagueExpandableListAdapter(Activity activity,Context context, int layoutResId,int[] childViewIds,
            Vector<Vector<MModel>> children, String[] groupNames,
            String tabKey)
    {
        contextRef = new SoftReference<>(context);
        this.layoutResId = layoutResId;
        this.childViewIds = childViewIds;


        this.children = children; 

        originalChildren = new Vector<>();
        originalChildren =this.children;

        this.groupNames = groupNames;
        
        new WeakReference<>(activity);
        
        this.tabKey=tabKey;
    }

    @Override
    public MModel getChild(int groupPosition, int childPosition)
    {
        Vector<MModel> children = null;
        MModel model = null;
        // Returns null for any position outside the current groups, e.g. groupPosition 2 when only
        // two groups exist, so callers must handle a null child.
        if(!this.children.isEmpty() && groupPosition<this.children.size())
        {
            children = this.children.get(groupPosition);
            if(!children.isEmpty() && children.size() > childPosition)
            {
                model = children.get(childPosition);
            }
        }
        return model;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent)
    {
        // Holds the row being bound for the rest of this call and is read only within this method.
        currentView = convertView;

        MModel model = getChild(groupPosition, childPosition);
        if (currentView == null)
        {
            LayoutInflater vi = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            currentView = vi.inflate(layoutResId, parent, false);
            holder.title = (CheckBox) currentView.findViewById(childViewIds[0]);
            // The checkbox tag is set to this row's model here and again in the reuse branch, so
            // it always matches the bound row.
            holder.title.setTag(model);
            holder.title.setVisibility(View.VISIBLE);
            holder.img = (SimpleDraweeView) currentView.findViewById(childViewIds[1]);
            holder.name = (TextView) currentView.findViewById(childViewIds[2]);
            holder.bottomImageView = (ImageView)currentView.findViewById(childViewIds[3]);
            holder.emailView = (TextView) currentView.findViewById(childViewIds[4]);
            holder.defaultTextView=(TextView) currentView.findViewById(R.id.default_img);

            currentView.setTag(holder);
            holder = (ViewHolder) currentView.getTag();
            // A position with no model gets a freshly inflated, unbound row.
            if (model == null) return currentView;
        } else
        {
            try
            {
                // A recycled view that is not a RelativeLayout makes this cast throw, and the
                // catch inflates a new row in its place; recycled RelativeLayouts keep their
                // tagged holder.
                RelativeLayout row = (RelativeLayout) convertView;
            } catch (Throwable th)
            {
                th.printStackTrace();
                LayoutInflater vi = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                currentView = vi.inflate(layoutResId, parent, false);
                holder.title = (CheckBox) currentView.findViewById(childViewIds[0]);
                holder.title.setTag(model);
                holder.title.setVisibility(View.VISIBLE);

                holder.img = (SimpleDraweeView) currentView.findViewById(childViewIds[1]);
                holder.name = (TextView) currentView.findViewById(childViewIds[2]);
                holder.bottomImageView = (ImageView)currentView.findViewById(childViewIds[3]);
                holder.emailView = (TextView) currentView.findViewById(childViewIds[4]);
                holder.defaultTextView=(TextView) currentView.findViewById(R.id.default_img);

                currentView.setTag(holder);
                holder = (ViewHolder) currentView.getTag();
                if (model == null) return currentView;
            }
            // Whether reused or newly made, the holder comes from the row's tag, and the checkbox
            // tag is pointed at the current model.
            holder = (ViewHolder) currentView.getTag();
            holder.title.setTag(model);
        }

        // Checked when mCheckBoxData marks the model true, or on tab5 when
        // Cache.selectedComposeUsers has an entry under the user's email. Otherwise it is set
        // unchecked explicitly because recycled rows keep their old state.
        if((mCheckBoxData.get(model) != null && mCheckBoxData.get(model)) || (tabKey.equals("tab5") && Cache.selectedComposeUsers.get(((EngageUser)model).emailId)!=null))
        {
            holder.title.setChecked(true);
        }
        else
            holder.title.setChecked(false);

        // These stay null when the model is not type 0 or is missing from the colleague cache, so
        // the setText calls at the end clear stale text from a recycled row.
        String nameStr = null;
        String emailId = null;
        if(model != null)
        {
            if(model.objectType == 0)
            {
                MAColleaguesCache.getInstance();
                // Name, email and presence come from the cached colleague with this id, not from
                // the list model.
                EngageUser user = MAColleaguesCache.getColleague(((EngageUser)model).id);
                if(user!=null)
                {
                    nameStr = user.name;
                    emailId = user.emailId;
                    
                    holder.emailView.setVisibility(View.VISIBLE);
                    
                    processView(holder.img, groupPosition, childPosition);
                    
                    if(tabKey!=null)
                    {
                        // On tab3 the Google icon is always shown, and other tabs show it for
                        // users whose userType is "Google". Otherwise a presence bullet appears
                        // only for users in the colleague list, and the icon is hidden for
                        // everyone else.
                        if(tabKey.equals("tab3"))
                        {
                        	holder.bottomImageView.setImageResource(R.drawable.google_contact_icon);
                        	holder.bottomImageView.setVisibility(View.VISIBLE);
                        }
                        else if(user.userType!=null && user.userType.equals("Google"))
                        {
                            holder.bottomImageView.setImageResource(R.drawable.google_contact_icon);
                            holder.bottomImageView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            MAColleaguesCache.getInstance();
                            if (MAColleaguesCache.colleaguesList.contains(user))
                            {
                                holder.bottomImageView.setVisibility(View.VISIBLE);
                                
                                byte newPresence = user.presence;
                                // Own presence from preferences, defaulting to "Offline"; while it
                                // is offline every colleague shows the offline bullet whatever
                                // their own state.
                                String selfPresence = PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence",
                                        "Offline");
                                String presenceDescription = user.presenceStr;
                                
                                holder.bottomImageView.setVisibility(View.VISIBLE);
                                if (!selfPresence.equalsIgnoreCase("Offline"))
                                {
                                	holder.bottomImageView.setImageResource(UiUtility.getPresenceStatusIcon(user));
                                    // A presence text of "On mobile" or "Online on mobile", in any
                                    // case, replaces the status icon with the mobile bullet and
                                    // sets the cached user's presence to 3. That change stays on
                                    // the shared cache object.
                                    if (presenceDescription.length() != 0 && (presenceDescription.equalsIgnoreCase("On mobile") || presenceDescription.equalsIgnoreCase("Online on mobile")))
                                    {
                                        holder.bottomImageView.setImageResource(R.drawable.onmobile_bullet);
                                        user.presence = 3;
                                    }
                                } 
                                else
                                {
                                    holder.bottomImageView.setImageResource(R.drawable.offline_bullet);
                                }
                            }
                            else
                            	holder.bottomImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        holder.name.setText(nameStr);
        holder.emailView.setText(emailId);
        return currentView;
    }
    
    @Override
    public int getChildrenCount(int groupPosition)
    {
        try
        {
            // A position outside children, such as a stale group index after filtering shrinks the
            // list, throws here and is reported as zero children.
            return children.get(groupPosition).size();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public Vector getGroup(int groupPosition)
    {
        // Unlike getChildrenCount there is no range check, so an out-of-range position throws.
        return children.get(groupPosition);
    }
    
    /**
     * Builds the group header: single-line text 40dp tall, ellipsized at the end and indented 40dp
     * from the left.
     */
    public TextView getGenericView() {
        // Layout parameters for the ExpandableListView
        android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, Utility.convertSizeInDP(contextRef.get(), 40));

        TextView textView = new TextView(contextRef.get());
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        
        textView.setPadding(Utility.convertSizeInDP(contextRef.get(), 40), 0, 0, 0);
        

        return textView;
    }

    @Override
    public int getGroupCount()
    {
        return children.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent)
    {
    	// On tab5 the first group gets an empty FrameLayout instead of a titled header, so only
    	// its rows are visible.
    	if (groupPosition == 0 && tabKey.equals("tab5")) {
    		return new FrameLayout(contextRef.get());
    	} else {
	        TextView textView = getGenericView();
	        textView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black));
	        textView.setBackgroundColor(ContextCompat.getColor(contextRef.get(),R.color.popup_list_color));
	        StringBuilder stringBuilder = new StringBuilder();
	        // The header shows the group name and its current child count. For example, name
	        // "Colleagues" with 12 children puts "Colleagues (12" in the builder, and the closing
	        // ")" is passed with the view to CommonHelpers.setTextFromBuilder. groupNames needs an
	        // entry for every group position.
	        stringBuilder.append(groupNames[groupPosition]).append(" (").append(getGroup(groupPosition).size());
	        CommonHelpers.setTextFromBuilder(stringBuilder, ")", textView);
	        return (textView);
    	}
    }
    

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }


    /**
     * Loads a child's photo into img. Only type-0 models, cast to EngageUser, get a placeholder
     * and a URL; any other model is shown with an empty URI.
     */
    public void processView(SimpleDraweeView img,int groupPosition, int childPosition)
    {
    	if(img!=null)
		{
    		MModel model = getChild(groupPosition, childPosition);
    		
            // Starts empty so a null or non-user model clears any photo left on a recycled view.
            Uri uri = Uri.EMPTY;
            img.setVisibility(View.VISIBLE);
            
            if(model != null && model.objectType == 0)
		    {
		    	Drawable profileImage;
		        String imageUrl;
		        String userId;
		        
		    	EngageUser eChatCollaboratorModel =  (EngageUser)model;
		    
		    	profileImage = eChatCollaboratorModel.profileImage;
		    	imageUrl = eChatCollaboratorModel.imageUrl;
		    	userId = eChatCollaboratorModel.id;

                // photo shape 2 shows round photos
                if(Utility.getPhotoShape(contextRef.get())== 2){
                    RoundingParams roundingParams = img.getHierarchy().getRoundingParams();
                    if(roundingParams!= null){
                        roundingParams.setRoundAsCircle(true);
                        img.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

    		    if(tabKey != null)
    		    {
                    // For tab2 and address book users, a URL ending in "/photo" is cut just after
                    // the slash before it, e.g. "a/b/photo" becomes "a/b/". Other URLs are used as
                    // they are, and blank ones give an empty URI.
                    if(tabKey.equals("tab2") || (eChatCollaboratorModel.userType !=null && eChatCollaboratorModel.userType.equals("Addressbook")))
                    {
                    	img.setVisibility(View.VISIBLE);
                    	img.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),eChatCollaboratorModel));
                    	if(imageUrl!=null && imageUrl.trim().length() !=0)
                    	{
                    		uri = Uri.parse(imageUrl.endsWith("/photo")? imageUrl.substring(0,imageUrl.lastIndexOf("/photo")+1):imageUrl);
                    	}
                    	else
                            uri = Uri.EMPTY;
                    }
                    else
                    {
                    	img.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),eChatCollaboratorModel));
                    	// For other users, a blank URL or hasDefaultPhoto gives an empty URI, so
                    	// only the placeholder shows. Otherwise spaces are encoded, e.g. "a b.png"
                    	// becomes "a%20b.png".
                    	if(imageUrl!=null && imageUrl.trim().length() !=0)
                    	{
                            if (eChatCollaboratorModel.hasDefaultPhoto) {
                                uri = Uri.EMPTY;
                            }else{
                                uri = Uri.parse(imageUrl.replaceAll (" ", "%20"));
                            }
                    	}
                        else
                            uri = Uri.EMPTY;
    				}
    		    }
    		    else
    		    {
    		    	// With no tabKey the same rules apply as for users outside the address book
    		    	// case.
    		    	img.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),eChatCollaboratorModel));
    		    	if(imageUrl!=null && imageUrl.trim().length() !=0)
    		    	{
                        if (eChatCollaboratorModel.hasDefaultPhoto) {
                            uri = Uri.EMPTY;
                        }else{
                            uri = Uri.parse(imageUrl.replaceAll (" ", "%20"));
                        }
    		    	}
                    else
                        uri = Uri.EMPTY;
    			}
		    } 
            // Called even with Uri.EMPTY, so a recycled view drops its earlier image.
            img.setImageURI(uri);
		}
    }

    /**
     * Keeps the users whose name has a word starting with the query and publishes the matching
     * groups in place of children.
     */
    public class UserFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence filterText)
        {
        	
        	String filterValue;
			// A null query counts as empty. Otherwise it is trimmed and lowercased once, and names
			// are lowercased too, so matching ignores case.
			if(filterText==null)
			{
				filterValue = "";
			}
			else
			{
				filterText = filterText.toString().trim().toLowerCase();
				filterValue = filterText.toString();
			}
			
        	
	   	     FilterResults results = new FilterResults();
	   	     // if the filter string is not null AND of length greater than zero
	   	   if (!TextUtils.isEmpty(filterValue))
		   	   {
			    	 Vector<MModel> groupOneList = new Vector<>();
			    	 Vector<MModel> groupTwoList = new Vector<>();
			    	 
			    	 // The output always has group one, and group two only when the original data
			    	 // has more than one group. Items from every original group past index 0 go
			    	 // into group two, so a third group would be merged into the second.
			    	 Vector<Vector<MModel>> userList = new Vector<>();
			    	 userList.add(groupOneList);
			    	 
			    	 int size = originalChildren.size();
			    	 if(size>1)
			    	 {
			    		 userList.add(groupTwoList); 
			    	 }
			    	     
			    	 for(int countGroup=0;countGroup<size;countGroup++)
			    	 {
		        	 // Searches originalChildren, not children, so each query starts from the full
		        	 // data and successive queries do not narrow each other.
		        	 Vector<MModel> items = originalChildren.get(countGroup);
		        	 if(!items.isEmpty()) 
		        	 {
			        	 for (int i = 0, l = items.size(); i < l; i++) 
				         {
				        	  	MModel item = items.get(i);
				        	  	
				               // Matching uses the item's toString() text split on single spaces.
				               // For example, "sm" matches "John Smith" through the word "smith",
				               // but "ohn" matches nothing because a word must start with the
				               // query.
				               String nameStr = item.toString();
				               
				               nameStr = nameStr.toLowerCase();
				               
				               String[] parts = nameStr.split(" ");
				               
				               for(int count=0;count<parts.length;count++)
				               {
				            	   if (parts[count].startsWith(filterValue) || parts[count].equalsIgnoreCase(filterValue))
					               {
					            	   if(countGroup == 0)
						            	   groupOneList.add(item);
					            	   else
					            		   groupTwoList.add(item);
						            	   
						            	   // Stops at the first matching word so an item is added
						            	   // at most once.
						            	   break;
					               } 
				               }
				         }
		        	 }
			    	 }
			         results.values = userList;
	   	       }
	   	     else
	   	     {
	   	    	 // An empty query restores the unfiltered groups.
	   	    	 results.values = originalChildren;
	   	     }
		     return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results)
        {
	        // Runs on the UI thread, so children is only swapped there. Null results leave the
	        // current groups in place, but the list is still refreshed.
	        if (results.values != null)
		    {
	        		children =(Vector<Vector<MModel>>) results.values;
	        }
		    notifyDataSetChanged();
        }
    }
}
