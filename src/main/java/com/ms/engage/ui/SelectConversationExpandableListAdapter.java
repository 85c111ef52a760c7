/*
 * Feeds an ExpandableListView with groups of teams and people (vectors of MModel), narrows them
 * with a search filter, and draws each row with a selection checkbox, avatar, presence or status
 * line and an underlined name. The constructor stores the same group vectors as both the full
 * source (allItems) and the shown set (groupedItems). UserFilter.performFiltering builds new
 * groups from allItems and writes match positions into each item's indexList and the query into
 * searchText, and publishResults swaps the result into groupedItems. getChildView then reads
 * indexList and searchText through highlightName, and reads the Cache selection maps for checkbox
 * state. When the user group ends up with three or fewer entries, a colleague search request goes
 * through RequestUtility to the listener given to setCacheModifiedListener.
 */
package com.ms.engage.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class SelectConversationExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {
	public static final String TAG = SelectConversationExpandableListAdapter.class.getSimpleName();
	/**
	 * Unfiltered groups; performFiltering reads from here in both branches. It is the same Vector
	 * object as groupedItems from construction until a non-empty query publishes a new set.
	 */
	private Vector<Vector<MModel>> allItems;
	private WeakReference<Activity> activityRef;
	private ICacheModifiedListener cacheModifiedListener;
	/**
	 * Holder of the row bound most recently; highlightName writes into it, so getChildView must
	 * assign it before calling highlightName.
	 */
	public ViewHolder holder;
	private View itemView;

	private SoftReference<Context> contextRef;

	private int itemLayoutId;

	/**
	 * Groups currently shown; every count, group and child lookup reads this. Index 0 holds teams
	 * and index 1 users, as setTeamList and setUserList assume.
	 */
	private Vector<Vector<MModel>> groupedItems;

	private ArrayList<String> groupLabels = null;

	/**
	 * Trimmed query from the last filter pass, empty after a reset; its length is the width of
	 * every underline drawn by highlightName.
	 */
	private String searchText = "";

	/**
	 * "teamTab" and "conversationTab" decide how the checkbox is shown, and "tab2" changes avatar
	 * loading in processView; getChildView dereferences it directly.
	 */
	private String tabType;
	/**
	 * Negation of Engage.emailProfileSubfieldEnabled, taken once in the constructor; when true the
	 * email line is hidden in most row branches.
	 */
	boolean hideEmailView = false;
	public UserFilter userFilter;

	/**
	 * True selects substring matching of the whole name, false selects matching at the start of
	 * each word.
	 */
	boolean searchWithSpace = false;
	
	/**
	 * Body is empty; the flag has no effect here.
	 */
	public void includeAdhocTeamsInSearch(boolean flag){
		
	}

	/**
	 * Per the Android Filter contract, performFiltering runs on a worker thread and publishResults
	 * on the UI thread.
	 */
	public class UserFilter extends Filter {
		/**
		 * Previous constraint, compared case-insensitively so the remote colleague search is not
		 * re-sent for the same query.
		 */
		CharSequence lastConstraint = "";


		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null result keeps the current groups, but the list is still refreshed.
			if(results.values!=null){
				groupedItems=(Vector<Vector<MModel>>) results.values;
			}
			notifyDataSetChanged();
			
			
			//Live Search Request for colleagues
			if(EngageApp.getAppType() != 6 && groupedItems.size() > 1){
				// Example: query "ann" leaving 2 local users sends a search for "ann"; typing
				// "ANN" next does not, because it equals the last constraint ignoring case.
				if (groupedItems.get(1).size() <= 3) {
					if( lastConstraint!=null && constraint.length() > 0 && !lastConstraint.toString().equalsIgnoreCase(constraint.toString())){
						RequestUtility.sendSearchColleagueRequest(constraint.toString(), cacheModifiedListener, contextRef.get(), true, "");
					}
				}
				
				// Updated even when no request was sent, so the next pass compares against this
				// query.
				lastConstraint = constraint;
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String string ;
			

			// A null constraint takes the reset branch, like an empty one.
			if(constraint==null)
				string = "";
			else
				string = constraint.toString().trim().toLowerCase();

			MModel mc;
			
			final FilterResults oReturn = new FilterResults();
			String name = null;
			// Only the group vectors are new; the MModel objects are shared with allItems, so
			// indexList written here is seen through both.
			if(!TextUtils.isEmpty(string)) {
				Vector<MModel> teams = new Vector<MModel>();
				Vector<MModel> adhocs = new Vector<MModel>();
				Vector<MModel> users = new Vector<MModel>();
				Vector<MModel> departments = new Vector<MModel>();
				Vector<Vector<MModel>> values = new Vector<Vector<MModel>>();
				values.add(teams);
				
				// The group count follows allItems: 2 gives teams and users, 3 adds adhocs, 4 adds
				// departments. Source group 2 is placed in adhocs and source group 3 in
				// departments.
				int sz = allItems.size();
				// With one source group, or more than four, values holds only the team group.
				if(sz==2)
					values.add(users);
				else if(sz==3){
					values.add(users);
					values.add(adhocs);					
				}
				else if(sz==4){
					values.add(users);
					values.add(adhocs);
					values.add(departments);
				}
					
				
				for(int i = 0;i<sz;i++) {

					Vector<MModel> list = allItems.get(i);
					if(!list.isEmpty()) {
						for(int k=0; k<list.size();k++) {
							mc = list.get(k);
							// Cleared before matching so positions from an earlier query never
							// reach highlightName.
							mc.indexList = null;
							name = mc.getName().toLowerCase();
							// In space mode the query is matched as a substring of the whole name,
							// and the position of the match is recorded.
							if(searchWithSpace) {
								// Only the first occurrence is recorded, e.g. "an" in "joan
								// anders" gives position 2 and a single underline.
								if(null != string && name.contains(string.trim())) {
									if(mc.indexList==null)
										mc.indexList = new ArrayList<Integer>();
									mc.indexList.add(name.indexOf(string.trim()));
									// The source group index picks the target vector; the contains
									// check keeps an item from being added twice.
									if(i == 0) {
										if(!teams.contains(mc)) {
											teams.add(mc);
										}
									} else if(i == 1){
										if(!users.contains(mc))
											users.add(mc);
									}else if(i == 2){
										 if(!adhocs.contains(mc))
											 adhocs.add(mc);
									}else {
										 if(!departments.contains(mc))
											 departments.add(mc);
									}

								}
							} else {
								// Each word is tested separately, so one item can record several
								// positions, one per matching word; e.g. "ann annabel" with "ann"
								// records 0 and 4.
								String[] split = name.split(" ");
								for(int y=0; y<split.length; y++) {

									if(split[y].startsWith(string) || split[y].equalsIgnoreCase(string)) {
										// indexOf returns the first occurrence, which may sit
										// inside an earlier word.
										int index = name.indexOf(split[y], 0);

										if(mc.indexList==null){
											if(index>0){
												// Example: word "ann" in "joann ann" is first found
												// at 2, preceded by 'o', so the loop moves on to 6,
												// which follows a space.
												if(name.charAt(index-1) != ' ' ){
													int lastIndex = 0;

													// Move to the next occurrence that starts a word
													while (name.charAt(index-1)!=' ')
													{
														lastIndex    = index + 1;
														index         = name.indexOf(split[y], lastIndex);
													}

												}
											}
											else if(index<0){
												// A word not found falls back to position 0.
												index = 0;
											}
										}else {

											// With positions already recorded, the search resumes
											// after the last one so repeated words get distinct
											// positions.
											index = mc.indexList.get(mc.indexList.size()-1);

											// Example: "bo ann ann" records 3 for the first "ann";
											// for the second, last position 3 is above 0, so the
											// loop searches from 4, finds 7 after a space and
											// records 7.
											if(index>0){

												char endChar ;
												int lastIndex    = 0;
												String subString = split[y];
												do{
													lastIndex	= index + 1;
													index    = name.indexOf(subString, lastIndex);
													endChar = name.charAt(index-1);
												}
												while (!(endChar == ' '));
											}
											else {
												// Last position 0 means the first word matched, so
												// search from 1; e.g. "ann ann" gives 4 for the
												// second word.
												index = name.indexOf(split[y], 1);
												if(name.charAt(index-1) != ' ' ){
													int lastIndex = 1;

													// Move to the next occurrence that starts a word
													while (name.charAt(index-1)!=' ')
													{
														lastIndex    = index + 1;
														index         = name.indexOf(split[y], lastIndex);
													}

												}
											}

										}
										if(mc.indexList==null)
											mc.indexList = new ArrayList<Integer>();
										mc.indexList.add(index);
										if(i == 0) {
											if(!teams.contains(mc)) {
												teams.add(mc);
											}
										} else if(i == 1){
											if(!users.contains(mc))
												users.add(mc);
										}else if(i == 2){
											if(!adhocs.contains(mc))
												adhocs.add(mc);
										}else {
											if(!departments.contains(mc))
												departments.add(mc);
										}

									}
								}
							}
						}			
					}
				}

				// Stored here and read later on the UI thread when rows are bound.
				searchText = string.trim();
				oReturn.values = values;
				// Count is the number of groups, not of matched items.
				oReturn.count = values.size();
			} else {
				// An empty query restores the full groups and clears every indexList so no
				// underline is left.
				searchText = "";
				oReturn.values = allItems;
				oReturn.count = allItems.size();
				for(int i=0; i<allItems.size(); i++) {
					Vector<MModel> list = allItems.get(i);
					for(MModel m : list)
						m.indexList = null;
				}
			}
			return oReturn;
		}
	}

	public SelectConversationExpandableListAdapter(Activity activity, Context context,int resource,Vector<Vector<MModel>> objects,ArrayList<String> groupLabels,String tabType) {
		this.contextRef = new SoftReference<Context>(context);
		itemLayoutId = resource;
		// objects becomes both groupedItems and allItems, so the Vector created on the next line
		// is replaced at once; while no filter is active, setTeamList and setUserList also change
		// the filter source.
		this.groupedItems = objects;
		allItems = new Vector<Vector<MModel>>();
		allItems = groupedItems;

		this.groupLabels = groupLabels;
		activityRef = new WeakReference<Activity>(activity);		

		this.tabType = tabType;
		hideEmailView = !Engage.emailProfileSubfieldEnabled;
	}

	/**
	 * Underlines searchText.length() characters at each recorded position; e.g. "ann" with
	 * positions [0, 4] on "Ann Annabel" underlines 0–3 and 4–7, and a span that would pass the end
	 * of the name is skipped.
	 */
	private void highlightName(String name, MModel item) {
		SpannableString buffer = new SpannableString(name);
		if(searchText != null && searchText.length()> 0) {
			List<Integer> list = item.indexList;
			if(list != null) {
				for(int temp : list) {
					if(name.length() >= (temp + searchText.length()))
						buffer.setSpan(new UnderlineSpan(), temp, temp + searchText.length(), 0);
				}
			}
		} else {
			item.indexList = null;
		}

		holder.name.setText(buffer);
	}

	/**
	 * Returns null, not an exception, for positions outside groupedItems; getChildView and
	 * processView check for null.
	 */
	@Override
	public MModel getChild(int groupPosition, int childPosition) {
		if(this.groupedItems.isEmpty() || groupPosition >= this.groupedItems.size())
			return null;
		Vector<MModel> childs = this.groupedItems.get(groupPosition);
		if(childs.isEmpty() || childs.size() <= childPosition){
			return null;
		}

		return childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {		
		return 0;
	}

	/**
	 * Binds one row: reuses or inflates the view, sets the checkbox from the Cache selection maps,
	 * then fills avatar, second line and underlined name by objectType, 0 for EngageUser and 1 for
	 * Project.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		itemView = convertView;

		MModel childItem = getChild(groupPosition, childPosition);	
		// A fresh row gets a new holder tagged on the view, so a recycled view can give it back
		// later.
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater)activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			itemView = inflater.inflate(itemLayoutId,parent, false);

			holder.title = (CheckBox)itemView.findViewById(R.id.checkbox_btn);
			MAThemeUtil.INSTANCE.setCheckBoxColor(holder.title);

			// At inflation only "teamTab" shows the checkbox; "conversationTab" turns it on per
			// item further down.
			if(tabType!=null && tabType.equalsIgnoreCase("teamTab")) {
				holder.title.setTag(childItem);
				holder.title.setVisibility(View.VISIBLE);
			}
			else {
				holder.title.setVisibility(View.GONE);
			}

			holder.img=(SimpleDraweeView)itemView.findViewById(R.id.contact_item_image);
			holder.name = (TextView)itemView.findViewById(R.id.contact_name);
			holder.bottomImageView = (ImageView)itemView.findViewById(R.id.bottom_imageview);
			holder.emailView=(TextView)itemView.findViewById(R.id.contact_item_about_txt);

			itemView.setTag(holder);
			holder = (ViewHolder) itemView.getTag();
			// A null item returns the empty inflated row.
			if(childItem == null)  return itemView;
		}
		else
		{
			try
			{
				// A recycled view that is not a RelativeLayout fails this cast and is replaced in
				// the catch block by a freshly inflated row.
				RelativeLayout view = (RelativeLayout) convertView;
			}catch (Throwable th)
			{
				th.printStackTrace();
				LayoutInflater inflater = (LayoutInflater)activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				itemView = inflater.inflate(itemLayoutId,parent, false);

				holder.title = (CheckBox)itemView.findViewById(R.id.checkbox_btn);
				MAThemeUtil.INSTANCE.setCheckBoxColor(holder.title);

				// Unlike the path above, this path also shows the checkbox for "conversationTab".
				if(tabType!=null && (tabType.equalsIgnoreCase("teamTab") || tabType.equalsIgnoreCase("conversationTab"))) {
					holder.title.setTag(childItem);
					holder.title.setVisibility(View.VISIBLE);
				}
				else {
					holder.title.setVisibility(View.GONE);
				}

				holder.img=(SimpleDraweeView)itemView.findViewById(R.id.contact_item_image);
				holder.name = (TextView)itemView.findViewById(R.id.contact_name);
				holder.bottomImageView = (ImageView)itemView.findViewById(R.id.bottom_imageview);
				holder.emailView=(TextView)itemView.findViewById(R.id.contact_item_about_txt);

				itemView.setTag(holder);
				holder = (ViewHolder) itemView.getTag();
				if(childItem == null)  return itemView;

			}
			// The checkbox tag is reset so it carries the item now bound, not the one the recycled
			// view last showed.
			holder = (ViewHolder) itemView.getTag();
			holder.title.setTag(childItem);
		}

		String email;
		// In "teamTab" every item is treated as an EngageUser; checked means its emailId is a key
		// in Cache.selectedComposeUsers. It is set both ways because recycled rows keep the
		// previous state.
		if(tabType.equals("teamTab")) {
			EngageUser mUser = (EngageUser)childItem;
			email = mUser.emailId;
			if(Cache.selectedComposeUsers.get(email) == null) {
                holder.title.setChecked(false);
            } else
                holder.title.setChecked(true);
		} else if(tabType.equalsIgnoreCase("conversationTab")) {
			// Users are looked up by email in selectedComposeUsers, projects by id in
			// Cache.selectedProjects.
			if(childItem != null) {
				if (childItem.objectType == 0) {
					holder.title.setVisibility(View.VISIBLE);
					EngageUser mUser = (EngageUser) childItem;
					email = mUser.emailId;
					if (Cache.selectedComposeUsers.get(email) == null) {
						holder.title.setChecked(false);
					} else
						holder.title.setChecked(true);
				} else if (childItem.objectType == 1) {
					holder.title.setVisibility(View.VISIBLE);
					Project mConv = (Project) childItem;
					String zuid = mConv.id;
					if (Cache.selectedProjects.get(zuid) == null) {
						holder.title.setChecked(false);
					} else
						holder.title.setChecked(true);
				}
			}
		}


		if(childItem != null) {
			if(childItem.objectType == 0) {

				// Row data is re-read from MAColleaguesCache by id; with no cached colleague the
				// row is returned without name, avatar or second line being set.
				MAColleaguesCache.getInstance();
				EngageUser mUser= (EngageUser)childItem;
				EngageUser item = MAColleaguesCache.getColleague(mUser.id);
				if(item == null) return  itemView;

				String name	= item.name;
				email = item.emailId;

				processView(holder.img, groupPosition, childPosition);
			
				
				String type = item.userType;
				// "Google" users get an icon and the email line; people not in colleaguesList show
				// their email unless hidden and no indicator; colleagues get a presence indicator.
				if(type != null && type.equals("Google")) {
					holder.bottomImageView.setImageResource(R.drawable.google_contact_icon);
					holder.bottomImageView.setVisibility(View.VISIBLE);
					holder.emailView.setVisibility(View.VISIBLE);
				} else {
					MAColleaguesCache.getInstance();
					if(!MAColleaguesCache.colleaguesList.contains(item)) {
						if(hideEmailView){
							holder.emailView.setVisibility(View.GONE);
						}else{
							holder.emailView.setVisibility(View.VISIBLE);
							holder.emailView.setText(email);
						}

						holder.bottomImageView.setVisibility(View.GONE);
					} else {
						
						holder.bottomImageView.setVisibility(View.VISIBLE);
						byte online_status = item.presence;
						ImageView indicator_iv = holder.bottomImageView;
						String self_status = PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence", "Offline");
						String presenceStr = item.presenceStr;
						indicator_iv.setVisibility(View.VISIBLE);
						// Presence icons show only while the stored self presence is not
						// "Offline"; otherwise every colleague shows the offline bullet.
						if (!self_status.equalsIgnoreCase("Offline")) {
							indicator_iv.setImageResource(UiUtility.getPresenceStatusIcon(item));
							// A mobile presence text overrides the icon and sets presence to 3 on
							// the cached colleague.
							if (presenceStr.length() != 0 && (presenceStr.equalsIgnoreCase("On mobile")|| presenceStr.equalsIgnoreCase("Online on mobile"))) {
								indicator_iv.setImageResource(R.drawable.onmobile_bullet);
								item.presence =3;
							}
						} else indicator_iv.setImageResource(R.drawable.offline_bullet);
						
						if(hideEmailView){
							holder.emailView.setVisibility(View.GONE);
						}else{
							holder.emailView.setVisibility(View.VISIBLE);
						}
					}
				}
				// When this check passes for a non-"Addressbook" user, the second line shows
				// custom status: display status, then for DND a "| " do-not-disturb part, with the
				// formatted expiry time only when it is non-zero.
				if(Utility.isServerVersion13_2(contextRef.get()) && item.userType != null && !item.userType.equals("Addressbook")) {
					String about = item.customStatus;
					if(item.customStatusModel != null) {
						about = (item.customStatusModel.getDisplayStatus() + " ") + ((item.customStatusModel.isDND()) ? ("| " + contextRef.get().getString(R.string.str_do_not_distrub_until) + (item.customStatusModel.getStatusExpireTime() != 0 ? (" " + String.format(contextRef.get().getString(R.string.str_until_format), TimeUtility.getAckFormatTime(item.customStatusModel.getStatusExpireTime()))) : "")) : "");
					}

					holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.grey_about));
					if(about == null || about.isEmpty()) {
						// Empty status falls back to serverEmailId when non-null and not a valid
						// email, else to emailId; the color tells fallback text from a status.
						about = (mUser.serverEmailId != null) && (!Utility.isValidEmail( mUser.serverEmailId)) ? mUser.serverEmailId : email;
						holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.pull_to_refresh));

						if(hideEmailView){
							holder.emailView.setVisibility(View.GONE);
						}else{
							holder.emailView.setVisibility(View.VISIBLE);
						}

					}else{
						holder.emailView.setVisibility(View.VISIBLE);
					}

					holder.emailView.setText(about);
				}else {
					// Same email fallback as above, without any status.
					holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.pull_to_refresh));

					if((mUser.serverEmailId != null) && (!Utility.isValidEmail( mUser.serverEmailId))){
						holder.emailView.setText(mUser.serverEmailId);
					}else{
						holder.emailView.setText(email);
					}

					if(hideEmailView){
						holder.emailView.setVisibility(View.GONE);
					}else{
						holder.emailView.setVisibility(View.VISIBLE);
					}

				}


			
				
				
				highlightName(name, childItem);
			} else if(childItem.objectType == 1) {
				// Project rows read the name from MATeamsCache; no email line or indicator is
				// shown.
				MConversation team = MATeamsCache.getTeam(((Project)childItem).id);
				if(team==null) return  itemView;
				String name = team.name;

				
				holder.emailView.setVisibility(View.GONE);
				holder.bottomImageView.setVisibility(View.GONE);

				processView(holder.img, groupPosition, childPosition);
			
				
				highlightName(name, childItem);
			}

			else {
				// Other object types only have their match positions cleared.
				childItem.indexList = null;
			}
		}

		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions outside groupedItems give 0 through the caught exception.
		try{
		return (groupedItems.get(groupPosition)).size();
		}
		catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public UserFilter getFilter() {
		if(userFilter==null)
			userFilter = new UserFilter();
		return userFilter;
	}

	public TextView getGenericView() {

		// A 40dp-high single-line label with 40dp left padding, ellipsized at the end.
		AbsListView.LayoutParams			   lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.convertSizeInDP(contextRef.get(), 40));
		TextView view = new TextView(contextRef.get());
		view.setLayoutParams(lp);
		view.setGravity(Gravity.LEFT |   Gravity.CENTER_VERTICAL);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setPadding(Utility.convertSizeInDP(contextRef.get(), 40), 0, 0, 0);
		return view;
	}

	@Override
	public Vector getGroup(int groupPosition) {
		return groupedItems.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return groupedItems.size();
	}




	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View view, ViewGroup parent) {
		if(view==null) {
			LayoutInflater inflater = (LayoutInflater)contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.group_view_layout, null);
		}

		TextView tv = (TextView)view.findViewById(R.id.group_label);
		// Labels are matched by group position; a position without a label shows empty text.
		try {
			tv.setText(groupLabels.get(groupPosition));
		} catch (IndexOutOfBoundsException e) {
			tv.setText("");
		}
		ImageView iv = (ImageView)view.findViewById(R.id.group_refresh);
		iv.setVisibility(View.GONE);

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Sets the avatar on a Fresco SimpleDraweeView: the placeholder is drawn from the user or
	 * conversation name, and a real image is requested only when a usable URL exists.
	 */
	public void processView(SimpleDraweeView iv, int groupPosition, int childPosition) {
		if(iv != null) {
			MModel item = getChild(groupPosition, childPosition);
			iv.setVisibility(View.VISIBLE);
			String id = null;
			String imageUrl = null;
			Uri imgUri;
			if(item!=null) {
				if(item.objectType == 0) {
					imageUrl = ((com.ms.engage.Cache.EngageUser)item).imageUrl;
					id = ((com.ms.engage.Cache.EngageUser)item).id;
					// Checking profile photoShape type from the setting page
					if (Utility.getPhotoShape(contextRef.get()) == 2) {
						// Circle rounding applies only when the shape setting equals 2 and the
						// hierarchy already has RoundingParams.
						RoundingParams params = iv.getHierarchy().getRoundingParams();
						if (params != null) {
							params.setRoundAsCircle(true);
							iv.getHierarchy().setRoundingParams(params);
						}
					}
					// For "tab2" or "Addressbook" users, hasDefaultPhoto is not checked and a URL
					// ending in "/photo" keeps its trailing slash, e.g. "a/photo" becomes "a/".
					if (tabType != null && (tabType.equals("tab2") || (((com.ms.engage.Cache.EngageUser)item).userType != null && ((com.ms.engage.Cache.EngageUser)item).userType.equals("Addressbook")))) {
						iv.setVisibility(View.VISIBLE);
						iv.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),((com.ms.engage.Cache.EngageUser)item)));
						if (imageUrl == null || imageUrl.trim().length() == 0)
							imgUri = Uri.EMPTY;
						else {
							if (imageUrl.endsWith("/photo")) {
								int index = imageUrl.lastIndexOf("/photo") + 1;
								imageUrl = imageUrl.substring(0, index);
							}
							imgUri = Uri.parse(imageUrl);
						}
					} else {
						iv.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),((com.ms.engage.Cache.EngageUser)item)));
						if (imageUrl == null || imageUrl.trim().length() == 0 || ((com.ms.engage.Cache.EngageUser)item).hasDefaultPhoto)
							imgUri = Uri.EMPTY;
						else {
							// Spaces are encoded as %20 before parsing; Uri.EMPTY leaves only the
							// placeholder.
							imageUrl = imageUrl.replaceAll(" ", "%20");
							imgUri = Uri.parse(imageUrl);
						}
					}
				} else if (item.objectType == 1) {
						imageUrl = ((com.ms.engage.Cache.Project) item).profileImageUrl;
						id = ((com.ms.engage.Cache.Project)item).id;
						// Checking profile photoShape type from the setting page
						if (Utility.getPhotoShape(contextRef.get()) == 2) {
							RoundingParams params = iv.getHierarchy().getRoundingParams();
							if (params != null) {
								params.setRoundAsCircle(true);
								iv.getHierarchy().setRoundingParams(params);
							}
						}
						iv.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(),((com.ms.engage.Cache.Project) item)));
						if (imageUrl == null || imageUrl.trim().length() == 0 || ((com.ms.engage.Cache.Project) item).hasDefaultPhoto)
							imgUri = Uri.EMPTY;
						else {
							imageUrl = imageUrl.replaceAll(" ", "%20");
							imgUri = Uri.parse(imageUrl);
						}
					}
					else  imgUri = Uri.EMPTY;
				} else  imgUri = Uri.EMPTY;


				iv.setImageURI(imgUri);
		}
	}

	public void setCacheModifiedListener(ICacheModifiedListener cacheModifiedListener) {
		this.cacheModifiedListener = cacheModifiedListener;
	}

	public void setExpandableList(ExpandableListView expandableListView) {

	}

	public void setSearchWithSpace(boolean flag) {
		searchWithSpace = flag;
	}

	/**
	 * Replaces the team group's contents in place and refreshes; this does nothing when there are
	 * no groups.
	 */
	protected void setTeamList(ArrayList<Project> t_mList2) {
		if(groupedItems.size()>0){
			groupedItems.get(0).clear();
			groupedItems.get(0).addAll(t_mList2);
			notifyDataSetChanged();
		}
	}

	/**
	 * Same as setTeamList for the user group at index 1; this does nothing with fewer than two
	 * groups.
	 */
	protected void setUserList(ArrayList<EngageUser> list) {
		if(groupedItems.size()>1){
			groupedItems.get(1).clear();
			groupedItems.get(1).addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * title is the selection checkbox, name the underlined label, bottomImageView the presence or
	 * source icon, emailView the second line.
	 */
	public class ViewHolder {
		public TextView name;
		public CheckBox title;
		public ImageView bottomImageView;
		public SimpleDraweeView img;
		public TextView emailView;
	}
}
