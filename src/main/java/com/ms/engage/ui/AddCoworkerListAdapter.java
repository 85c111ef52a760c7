/*
 * Backs a list of colleagues for picking one (radio buttons, selection mode 0) or many (check
 * boxes, any other mode). Each row shows the name, a guest tag, extra info, a photo and presence,
 * and is marked when its email id is a key in Cache.selectedComposeUsers. getView reads the
 * current users vector and a parallel sectionFlags array that caches whether each row shows an
 * initial-letter header; UserFilter replaces both together when it publishes. UserFilter matches a
 * query against allUsers locally. When the query is empty and server search is allowed, it instead
 * rebuilds the list from the colleague cache or the project members. It may then send a server
 * search, and it notifies this adapter and the linked section adapter.
 */
package com.ms.engage.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

public class AddCoworkerListAdapter extends BaseAdapter implements Filterable {
	/**
	 * Held as a SoftReference; every use calls get() at the moment it needs the context, including
	 * the MAColleagueTeamShare type checks.
	 */
	private final SoftReference<Context> contextRef;
	private final int layoutResId;
	protected UserFilter userFilter;
	/**
	 * One entry per row of users: 0 means not yet decided, 1 means show the letter header, 2 means
	 * hide it. getView fills entries lazily, and the constructor and publishResults recreate the
	 * array at the users size, so it must stay as long as users.
	 */
	private int[] sectionFlags;
	boolean canServerSearch = false;
	boolean searchSpace = false;
	boolean excludeGuests = false;
	private boolean fromTask;
	private boolean fromAward;
	/**
	 * 0 gives single choice with radio buttons; any other value gives check boxes.
	 */
	private final int selectionMode;
	private Project project;
	/**
	 * Rows currently shown, while allUsers is the base that local text search filters from.
	 */
	private Vector<EngageUser> users;
	private Vector<EngageUser> allUsers;
	public class ViewHolder {
		public String colleagueName;
		public TextView separator;
		public SimpleDraweeView profileImage;
		ImageView bottomImage;
		public TextView name;
		public TextView guestView;
		public TextView additionalInfo;
		public CheckBox checkbox;
		public RadioButton radioBtn;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EngageUser user = (EngageUser)getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutResId, parent, false);
			holder.separator = convertView.findViewById(R.id.separator);
			holder.profileImage = convertView.findViewById(R.id.contact_item_image);
			holder.bottomImage = (ImageView) convertView.findViewById(R.id.bottom_imageview);
			holder.name = convertView.findViewById(R.id.contact_name);
			holder.guestView = convertView.findViewById(R.id.contact_item_about_txt);
			holder.additionalInfo = convertView.findViewById(R.id.additional_info_about_item);
			// Only one of the two controls is visible per row, and the visible one carries the
			// row's user as its tag.
			if (selectionMode == 0){
				holder.checkbox = convertView.findViewById(R.id.checkbox_btn);
				holder.checkbox.setVisibility(View.GONE);
				holder.radioBtn = convertView.findViewById(R.id.radio_btn);
				holder.radioBtn.setTag(user);
				holder.radioBtn.setVisibility(View.VISIBLE);
			// When the app type is not 6, the stock material drawable is set and the theme tint
			// list is added only above KitKat, since setButtonTintList needs Lollipop.
			if(EngageApp.getAppType() != 6) {
				holder.radioBtn.setButtonDrawable(R.drawable.abc_btn_radio_material);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					holder.radioBtn.setButtonTintList(contextRef.get().getResources().getColorStateList(R.color.theme_selector));
				}
			}
			}else{
				holder.checkbox = convertView.findViewById(R.id.checkbox_btn);
				holder.checkbox.setTag(user);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.radioBtn = convertView.findViewById(R.id.radio_btn);
				holder.radioBtn.setVisibility(View.GONE);
				if(EngageApp.getAppType() != 6) {
					holder.checkbox.setButtonDrawable(R.drawable.abc_btn_check_material);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					holder.checkbox.setButtonTintList(contextRef.get().getResources().getColorStateList(R.color.theme_selector));
				}
				}
			}
			convertView.setTag(holder);
			holder = (ViewHolder) convertView.getTag();
			MAThemeUtil.INSTANCE.setRadioColor(holder.radioBtn);
			MAThemeUtil.INSTANCE.setCheckBoxColor(holder.checkbox);

			// A fresh view for a null item is returned without binding any data.
			if(user == null)
			return convertView;
		}else {
			// A recycled view that is not a LinearLayout makes the cast throw; a new row and
			// holder are then built in the catch block, without the app-type drawable and tint set
			// in the first branch.
			try{
				// A recycled view of another layout is inflated anew
				LinearLayout ll = (LinearLayout) convertView;
			}catch (Throwable e) {
				e.printStackTrace();
				LayoutInflater inflater = (LayoutInflater)contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(layoutResId, parent, false);
				holder.separator = convertView.findViewById(R.id.separator);
				holder.profileImage = convertView.findViewById(R.id.contact_item_image);
				holder.bottomImage = (ImageView) convertView.findViewById(R.id.bottom_imageview);
				holder.name = convertView.findViewById(R.id.contact_name);
				holder.guestView = convertView.findViewById(R.id.contact_item_about_txt);
				holder.additionalInfo = convertView.findViewById(R.id.additional_info_about_item);
				if (selectionMode == 0){
					holder.checkbox = convertView.findViewById(R.id.checkbox_btn);
					holder.checkbox.setVisibility(View.GONE);
					holder.radioBtn = convertView.findViewById(R.id.radio_btn);
					holder.radioBtn.setTag(user);
					holder.radioBtn.setVisibility(View.VISIBLE);	

				}else{
					holder.checkbox = convertView.findViewById(R.id.checkbox_btn);
					holder.checkbox.setTag(user);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.radioBtn = convertView.findViewById(R.id.radio_btn);
					holder.radioBtn.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
				holder = (ViewHolder) convertView.getTag();

			}
			if(user == null)
			return convertView;
			// Reads the holder again, covering both a recycled row and one just inflated in the
			// catch block, then retags the visible control, because a recycled tag still points at
			// an earlier user.
			holder = (ViewHolder) convertView.getTag();
			MAThemeUtil.INSTANCE.setRadioColor(holder.radioBtn);
			MAThemeUtil.INSTANCE.setCheckBoxColor(holder.checkbox);
			if (selectionMode == 0){
				holder.radioBtn.setTag(user);
			}else{
				holder.checkbox.setTag(user);
			}
		}		

		// The checked state is set both ways on every bind, so a recycled row does not keep the
		// previous user's tick.
		if(Cache.selectedComposeUsers.get(user.emailId) != null){
			if (selectionMode == 0){
				holder.radioBtn.setChecked(true);
			}else{
				holder.checkbox.setChecked(true);
			}
		}else{
			if (selectionMode == 0){
				holder.radioBtn.setChecked(false);

			}else{
				holder.checkbox.setChecked(false);
			}
		}		

		holder.colleagueName = user.name.trim().toUpperCase();
		boolean show = false;

		// The header decision is cached per position: a stored 1 or 2 is reused, and otherwise it
		// is computed by comparing this name's upper-cased first character with the previous
		// row's.
		switch (sectionFlags[position]) {
		case 1:
			show = true;
			break;
		case 2:
			show = false;
			break;
		default:
			if(position == 0){
				show = true;
			}else{
				EngageUser prevUser = (EngageUser) getItem(position-1);
				String prevColleagueName = "";
				if(prevUser != null && prevUser.name != null)
					prevColleagueName = prevUser.name.trim().toUpperCase();
				if(holder.colleagueName == null || holder.colleagueName.isEmpty() || prevColleagueName == null || prevColleagueName.isEmpty()){
					show = false;
				}else{
					// Two letter initials that differ start a new section, e.g. BOB after ALICE
					// shows a B header, while ADAM after ALICE shows none.
					if(Character.isLetter(holder.colleagueName.charAt(0)) && Character.isLetter(prevColleagueName.charAt(0))){
						if(prevColleagueName.charAt(0) == holder.colleagueName.charAt(0)){
							show = false;
						}else{
							show = true;
						}
					}else{
						// A letter after a non-letter starts a section, e.g. BOB after 42ND shows
						// B; a non-letter name gets no header here, so the # header appears only
						// when such a name sits at position 0.
						if(Character.isLetter(holder.colleagueName.charAt(0))){
							if(Character.isLetter(prevColleagueName.charAt(0))){
								show = false;
							}else{
								show = true;
							}
						}else{
							show = false;
						}
					}
				}
			}
			sectionFlags[position] = show ? 1 : 2;
			break;
		}
		if(show){
			// Empty or non-letter names go under #, and others under their upper-cased first
			// character.
			if(holder.colleagueName == null || holder.colleagueName.isEmpty() || !Character.isLetter(holder.colleagueName.charAt(0)))
				holder.separator.setText("#");
			else
				holder.separator.setText(holder.colleagueName.subSequence(0, 1));
			holder.separator.setVisibility(View.VISIBLE);
		}else{
			holder.separator.setVisibility(View.GONE);
		}			
		holder.name.setText(user.name);
		// This view is shown only for users with additional info and hidden otherwise.
		if(user.additionalInfo != null && !user.additionalInfo.isEmpty()){
			holder.additionalInfo.setText(user.additionalInfo);
			holder.additionalInfo.setVisibility(View.VISIBLE);
		}else{
			holder.additionalInfo.setVisibility(View.GONE);
		}
		if(user.userType != null && user.userType.equalsIgnoreCase("G")){
			holder.guestView.setText(KUtility.INSTANCE.fromHtml((contextRef.get().getString(R.string.str_guest))));
			holder.guestView.setVisibility(View.VISIBLE);
		}else{
			holder.guestView.setVisibility(View.GONE);
		}

		if (holder.profileImage != null){
			holder.profileImage.setVisibility(View.VISIBLE);
			// Photo shape 2 makes the existing rounding params round as a circle; nothing changes
			// if the hierarchy has no rounding params.
			if(Utility.getPhotoShape(contextRef.get())==2){
				RoundingParams roundingParams = holder.profileImage.getHierarchy().getRoundingParams();
				if(roundingParams != null){
					roundingParams.setRoundAsCircle(true);
					holder.profileImage.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			holder.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), user));
			// Spaces in the URL are encoded as %20; users with the default photo or no URL get
			// Uri.EMPTY, so only the name-based placeholder shows.
			holder.profileImage.setImageURI((!user.hasDefaultPhoto && user.imageUrl != null) ? Uri.parse(user.imageUrl.replaceAll(" ", "%20")) : Uri.EMPTY);		
			if(Utility.canShowPresence(user) && user.presence != -1){
				holder.bottomImage.setVisibility(View.VISIBLE);
				holder.bottomImage.setImageResource(UiUtility.getPresenceStatusIcon(user));
			}else
				holder.bottomImage.setVisibility(View.GONE);
		}

		// On the share screen a row tap informs the activity, records the user by email id and
		// redraws so the row appears checked; the listener is set again on each bind so it
		// captures this row's user.
		if(contextRef.get() instanceof MAColleagueTeamShare){			
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					((MAColleagueTeamShare)contextRef.get()).onItemClick(user);
					Cache.selectedComposeUsers.put(user.emailId, user.name);
					notifyDataSetChanged();
				}
			});			
		}
		return convertView;
	}
	/**
	 * allUsers gets its own copy of the entries, so local search keeps the starting list while
	 * users is later replaced by filter results.
	 */
	public AddCoworkerListAdapter(Context context, int resource, int selectionMode, Vector<EngageUser> objects) {
		this.contextRef = new SoftReference<>(context);
		layoutResId = resource;
		this.selectionMode = selectionMode;
		this.users = objects;
		allUsers = new Vector<>();
		allUsers.addAll(objects);
		sectionFlags = users == null ? null : new int[users.size()];
	}
	public void allowSearchSpace(boolean searchSpace) {
		this.searchSpace = searchSpace;
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}
	/**
	 * Created once and reused, so lastQuery carries over between filter calls.
	 */
	@Override
	public UserFilter getFilter() {

		if (userFilter == null) {
			userFilter = new UserFilter();
		}
		return userFilter;
	}
	@Override
	public MModel getItem(int position) {
		return users.get(position);
	}
	@Override
	public long getItemId(int position) {
		return users.get(position).hashCode();
	}

	/**
	 * Redraws this list and, when one was set, the section adapter that wraps it.
	 */
	public void notifyAdapters(){
		this.notifyDataSetChanged();
		if(sectionAdapter != null)
			sectionAdapter.notifyDataSetChanged();
	}

	private ICacheModifiedListener cacheModifiedListener;
	public void setCacheModifiedListener(ICacheModifiedListener cacheModifiedListener) {
		this.cacheModifiedListener = cacheModifiedListener;
	}

	public void setCanServerSearch(boolean canServerSearch) {
		this.canServerSearch = canServerSearch;
	}

	public void setFromTask(boolean fromTask) {
		this.fromTask = fromTask;
	}	
	public void setFromAward(boolean fromAward){
		this.fromAward = fromAward;
	}

	private SimpleSectionAdapter<String> sectionAdapter;
	public void setSectionAdapter(SimpleSectionAdapter<String> sectionAdapter) {
		this.sectionAdapter = sectionAdapter;
	}
	public void setProject(Project project) {
		this.project = project;
		
	}

	public class UserFilter extends Filter{
		String lastQuery = "";
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The query is trimmed and lower-cased, and a null constraint counts as empty.
			String searchQuery = constraint == null ? "" : constraint.toString().trim().toLowerCase();
			FilterResults result = new FilterResults();
			if(!TextUtils.isEmpty(searchQuery)){
				Vector<EngageUser> filter = new Vector<EngageUser>();
				for(int i = 0,l = allUsers.size(); i < l; i++)
				{
					EngageUser user =  allUsers.get(i);
					// With searchSpace the whole name is matched as a substring, so 'an sm'
					// matches 'Jan Smith'; otherwise the query must be a prefix of one
					// space-separated word, so 'smi' matches but 'ith' does not.
					if(searchSpace){
						if(user.name.toLowerCase().contains(searchQuery.toLowerCase()))
							filter.add(user);
					}else{
						if(user != null){
							String[] splittedName = user.name.toLowerCase().split(" ");
							for (String name : splittedName) {
								if(name.startsWith(searchQuery) || name.equalsIgnoreCase(searchQuery)){
									filter.add(user);
									break;
								}
							}
						}
					}

				}
				result.values = filter;
				result.count = filter.size();
			}else{
				// An empty query resets the list: without server search it falls back to allUsers,
				// and with it the list is rebuilt from the cache source that fits the screen.
				if(canServerSearch){					
					// Task mode takes every colleague whose user type is set, non-blank and not G,
					// and skips the user whose id equals Engage.felixId when fromAward is also
					// set; the shared colleague cache is sorted in place first.
					if(fromTask){	
						Cache.sortColleaguesByName(MAColleaguesCache.allColleagues);
						Vector<EngageUser> filter = new Vector<EngageUser>();
						for (EngageUser user : MAColleaguesCache.allColleagues) {
							if(fromTask && user.userType != null && user.userType.trim().length() != 0 && !user.userType.equalsIgnoreCase("G")){
								if(fromAward && user.id.equalsIgnoreCase(Engage.felixId)){
									continue;
								}else{
									filter.add(user);
								}
							}
						}
						result.values = filter;
						result.count = filter.size();
					}else if(project != null) {
						// Project mode uses the project's members, sorted, without the current
						// user when fromAward is set.
						final Vector<EngageUser> temp = Cache.getProjectMembers(project);
						Cache.sortColleaguesByName(temp);
						if(fromAward && Engage.myUser != null) {
							temp.remove(Engage.myUser);
						}
						result.values = new Vector<EngageUser>(temp);
						
						result.count = temp.size();
					}else{
						// Otherwise it takes all cached colleagues, leaving out user type G when
						// excludeGuests is set; results are new vectors, so later changes to the
						// cache do not alter the shown list.
						Cache.sortColleaguesByName(MAColleaguesCache.allColleagues);
						if(excludeGuests){
							List<EngageUser> allUsers = new ArrayList<EngageUser>();
							for (EngageUser colleague : MAColleaguesCache.allColleagues) {
								if(colleague.userType != null && colleague.userType.equalsIgnoreCase("G"))
									continue;
								allUsers.add(colleague);
							}
							result.values = new Vector<EngageUser>(allUsers);
							result.count = allUsers.size();
						}else{
							result.values = new Vector<EngageUser>(MAColleaguesCache.allColleagues);
							result.count = MAColleaguesCache.allColleagues.size();
						}
					}
				}else{
					result.values = allUsers;
					result.count = allUsers.size();
				}
			}
			return result;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults result) {
			// Null values leave the current list in place. With server search, allUsers becomes
			// the published list, so the next local query filters that reset list; sectionFlags is
			// recreated at the new size, which clears cached headers.
			if(result.values != null){
				users = (Vector<EngageUser>) result.values;
				if(canServerSearch){
					allUsers = new Vector<EngageUser>();
					allUsers.addAll(users);
				}
				sectionFlags = users == null ? null : new int[users.size()];
			}
			if(Cache.onFilterTextChange != null)
				Cache.onFilterTextChange.onFilterTextChange();
			// A server search is sent only when the result has at most 10 users, the query is
			// non-empty and it differs from the last query ignoring case and outer spaces, e.g.
			// 'jo' then 'jo ' does not resend. The request used is the share search, the team
			// member search or the colleague search, depending on the screen.
			if(result.count <= 10 && lastQuery != null && constraint.length() > 0 && !lastQuery.toString().trim().equalsIgnoreCase(constraint.toString().trim())){
				if(contextRef.get() instanceof MAColleagueTeamShare){
					RequestUtility.sendSearchUserForShareRequest(constraint.toString().trim(), cacheModifiedListener);
				}else if(canServerSearch && project != null){
					RequestUtility.sendTeamMembersSearchRequest(cacheModifiedListener,project, constraint.toString().trim());
				}else if(canServerSearch){
					RequestUtility.sendSearchColleagueRequest(constraint.toString().trim(), cacheModifiedListener, contextRef.get(), false, "");
				}
			}
			// Stored after the check so that the comparison above uses the previous query.
			lastQuery = constraint.toString().trim();
			notifyAdapters();
		}

	}	
}
