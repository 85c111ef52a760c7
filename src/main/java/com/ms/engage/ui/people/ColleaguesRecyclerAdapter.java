/*
 * Shows a list of EngageUser rows in a RecyclerView, with an optional footer row that asks for
 * more data when it scrolls into view. Two vectors are kept: originalData is the full list that
 * searches read, and data is what the rows show. The nested filter matches users locally, swaps
 * data for the matches and, when few match, asks the server for more through RequestUtility. Each
 * row shows a name, extra info, a role label, a presence icon, a photo and an optional
 * gamification badge. setProject switches role labels and searches to team scope, and setData
 * replaces both lists at once.
 */
package com.ms.engage.ui.people;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.DecorationCallBack;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import app.text.CommonHelpers;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;

public class ColleaguesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{

    /**
     * Rows currently shown. After filtering this is replaced by the filter's result vector, which
     * is a new vector, never originalData itself.
     */
    private Vector<EngageUser> data = new Vector<>();
	private boolean showRightArrow = false;
	private boolean showCustomStatus;
	private View.OnClickListener itemClickListener;
	private ICacheModifiedListener cacheModifiedListener;
	private boolean showFooter;
	private WeakReference<Activity> activityRef;
	private SoftReference<Context> contextRef;
	private final int layoutId;
	private final boolean showBadge;
	private ColleagueFilter filter;
    /**
     * Full list that the filter searches. The constructors store the caller's own vector here, so
     * later changes the caller makes show up in the next search. setData points it at the data
     * vector instead.
     */
    private Vector<EngageUser> originalData;
	public OnLoadMoreListener onLoadMoreListener;
	private DecorationCallBack decorationCallBack;
	private Project project;
	/**
	 * Only read in publishResults, where it decides whether Cache.selectedLocations is joined into
	 * a comma list for the colleague search.
	 */
	private boolean filterLocationEnable;
	/**
	 * Stays empty until setProject fills it. It is used for the team-admin label in
	 * onBindViewHolder.
	 */
	private String adminLabelText = "";

	public void isFilterLocationEnable(boolean isFilterLocationEnable)
	{
		this.filterLocationEnable = isFilterLocationEnable;
	}

	/**
	 * Footer row, used as view type 2. Its text is the fetch-more string followed by the plural
	 * colleague name. It reads contextRef, so it must be created before clear() runs.
	 */
	public class FooterHolder extends RecyclerView.ViewHolder
	{
		final TextView footerText;

		FooterHolder(View view)
		{
			super(view);

			footerText = view.findViewById(R.id.old_feeds_id);
            StringBuilder txt = new StringBuilder();

            // appends the "fetch more" text and a space
            CommonHelpers.appendContextStringAndText(contextRef.get(),R.string.fetch_more,txt," ");
			txt.append(ConfigurationCache.ColleaguePluralName);

			footerText.setText(txt.toString());
			MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
			MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar));
		}
	}

	public void isShowRightArrow(boolean showRightArrowIcon)
	{
		this.showRightArrow = showRightArrowIcon;
	}

	/**
	 * data gets a copy of the given users, while originalData keeps the caller's vector itself.
	 */
	public ColleaguesRecyclerAdapter(Activity context,Context appContext,int layoutId,Vector<EngageUser> data,boolean showBadge) {

		this.layoutId = layoutId;
		this.contextRef = new SoftReference<>(appContext);
		this.activityRef = new WeakReference<>(context);
		this.data.addAll(data);
        this.originalData = data;
		this.showBadge = showBadge;
	}

	public ColleaguesRecyclerAdapter(Activity context, Context appContext, int layoutId, Vector<EngageUser> data, boolean showBadge, boolean showCustomStatus) {

		this.layoutId = layoutId;
		this.contextRef = new SoftReference<>(appContext);
		this.activityRef = new WeakReference<>(context);
		this.data.addAll(data);
        this.originalData = data;
		this.showBadge = showBadge;
		this.showCustomStatus = showCustomStatus;

	}

	/**
	 * Builds the adapter through the five-argument constructor, then stores the load-more listener
	 * that the footer fires when attached.
	 */
	public ColleaguesRecyclerAdapter(Activity context, Context appContext, int layoutId, Vector<EngageUser> data, boolean showBadge, DecorationCallBack decorationCallBack, OnLoadMoreListener onLoadMoreListener, RecyclerView rcvData)
	{
		this(context,appContext,layoutId,data,showBadge);
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Empties and drops the context, activity and row references. setData recreates the row vector
	 * if it is called afterwards.
	 */
	public void clear()
	{
		this.contextRef.clear();
		this.contextRef = null;
		this.data.clear();
		this.data = null;
		this.activityRef.clear();
		this.activityRef = null;
	}

	public void setItemClick(View.OnClickListener itemClick)
	{
		this.itemClickListener = itemClick;
	}

	public void setFooter(boolean value)
	{
		this.showFooter = value;
	}

	public void setCacheModifiedListener(ICacheModifiedListener value)
	{
		this.cacheModifiedListener = value;
	}

	public Vector<EngageUser> getData()
	{
		return data;
	}


	/**
	 * Click listeners can map the position stored in the container's tag back to a user here.
	 */
	public EngageUser getItemAt(int position){
		return data.get(position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

		RecyclerView.ViewHolder holder;

		// Type 1 inflates the layoutId given to the constructor. Any other type, which in practice
		// is only 2, inflates the footer layout.
		if(viewType == 1){
			holder = new ColleagueViewHolder(LayoutInflater.from(contextRef.get()).inflate(layoutId, viewGroup, false));
		}
		else {
			holder = new FooterHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, viewGroup, false));
		}

		return holder;
	}

	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Attaching the footer is the paging trigger. Each time the footer scrolls into view,
		// onLoadMore is called once.
		if(holder instanceof FooterHolder)
		{
			if(onLoadMoreListener!=null)
			{
				onLoadMoreListener.onLoadMore();
			}
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder.getItemViewType() == 1) {

			ColleagueViewHolder subHolder = (ColleagueViewHolder)holder;

			EngageUser user = data.get(position);

			if(user!=null){
				if(user.additionalInfo!=null&&!user.additionalInfo.isEmpty()){
					subHolder.t2.setText(user.additionalInfo);
					subHolder.t2.setVisibility(View.VISIBLE);
				}
				else{
					subHolder.t2.setVisibility(View.GONE);
				}

				subHolder.t1.setText(user.name);

				// The first matching branch wins. Example: with a project set, a user with type
				// "S" and role "C" gets the network admin label from the second branch, not
				// adminLabelText. Without a project, type "S" alone is not enough; the role must
				// also be "C".
				if(user.userType!=null&&user.userType.equalsIgnoreCase("G")){
					subHolder.t5.setVisibility(View.VISIBLE);
					subHolder.t5.setText(R.string.str_guest_user);
				}
				else if(project!=null&&user.userType!=null&&user.userType.equalsIgnoreCase("S")){
					subHolder.t5.setVisibility(View.VISIBLE);
					subHolder.t5.setText(R.string.str_network_admin_cap);
				}
				else if((user.userRole != null && !user.userRole.isEmpty() && user.userRole.equalsIgnoreCase("C") && user.userType!=null && user.userType.equalsIgnoreCase("S"))){
					subHolder.t5.setVisibility(View.VISIBLE);
					subHolder.t5.setText(R.string.str_network_admin_cap);
				}
				else if(project!=null&&user.userRole != null && !user.userRole.isEmpty() && (user.userRole.equalsIgnoreCase("G") || user.userRole.equalsIgnoreCase("C"))){
					subHolder.t5.setVisibility(View.VISIBLE);
					subHolder.t5.setText(adminLabelText);
				}
				else
					subHolder.t5.setVisibility(View.GONE);

				String presenceInfo = user.presenceStr;
				// The icon shows only if the viewer's own stored "self_presence" is not "Offline"
				// (a missing value counts as "Offline"), the user's presence string is not blank,
				// and Utility.canShowPresence allows it.
				if(!PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence", "Offline").equalsIgnoreCase("Offline")&&presenceInfo.trim().length() > 0&& Utility.canShowPresence(user)){
					subHolder.icon1.setVisibility(View.VISIBLE);

					// App type 7 hides the presence icon even when every other condition passes.
					if(EngageApp.getAppType() != 7){
						subHolder.icon1.setVisibility(View.VISIBLE);
						subHolder.icon1.setImageResource(UiUtility.getPresenceStatusIcon(user));

						// For the mobile presence strings the icon is replaced and presence 3 is
						// written back into the shared user object, so the change outlasts this
						// bind.
						if(presenceInfo.length() != 0&&presenceInfo.equalsIgnoreCase("On mobile")||presenceInfo.equalsIgnoreCase("Online on mobile")){
							subHolder.icon1.setImageResource(R.drawable.onmobile_bullet);
							user.presence = 3;
						}
					}
					else
						subHolder.icon1.setVisibility(View.GONE);
				}
				else{
					subHolder.icon1.setVisibility(View.GONE);
				}
				// Some row layouts have no active_chat_bubble_img view, so icon2 can be null.
				if(subHolder.icon2 != null)
					subHolder.icon2.setVisibility(View.GONE);

				if(showCustomStatus) {
					if (user.customStatus != null && !user.customStatus.isEmpty()) {
						subHolder.t3.setText(user.customStatus);
						subHolder.t3.setVisibility(View.VISIBLE);
					} else {
						subHolder.t3.setVisibility(View.GONE);
					}
				}
				else
				{
					subHolder.t3.setVisibility(View.GONE);
				}
			}
			SimpleDraweeView profilePicImgView = subHolder.d1;
			if(user!=null){
				profilePicImgView.setVisibility(View.VISIBLE);
				// Photo shape 2 makes the picture round. This only happens when the hierarchy
				// already has rounding params to change.
				if(Utility.getPhotoShape(contextRef.get()) == 2) {
					RoundingParams roundingParams = profilePicImgView.getHierarchy().getRoundingParams();
					if (roundingParams!=null) {
						roundingParams.setRoundAsCircle(true);
						profilePicImgView.getHierarchy().setRoundingParams(roundingParams);
					}
				}
				profilePicImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),user));
			    Uri uri;
				// Spaces become %20 before parsing. Users with a default photo or no URL get
				// Uri.EMPTY rather than no call at all, which replaces whatever image a recycled
				// holder last showed.
				if(!user.hasDefaultPhoto&&user.imageUrl != null) {
					uri = Uri.parse(user.imageUrl.replaceAll(" ",  "%20"));
				}
				else {
					uri = Uri.EMPTY;
				}
				profilePicImgView.setImageURI(uri);
			}

			if(showBadge)
			{
				SimpleDraweeView score1profilePicImgView = subHolder.d2;
				// The badge needs three things: showBadge, gamification turned on, and a viewer
				// who is not a guest. A level image URL is loaded over the award placeholder.
				// Without a URL, a level other than null, empty or "0" shows just the placeholder;
				// otherwise the badge is hidden.
				if(AppManager.isGamification && !Engage.isGuestUser)
				{
					if(user!=null)
					{
						String imageUrl = user.currentLevelImgUrl;
						Drawable placeholderImage = ContextCompat.getDrawable(contextRef.get(),R.drawable.award);

						if(imageUrl!=null&&imageUrl.length()>0)
						{
							score1profilePicImgView.setVisibility(View.VISIBLE);
							try {
								String uri = imageUrl.replaceAll(" ",  "%20");
								score1profilePicImgView.getHierarchy().setPlaceholderImage(placeholderImage);
								score1profilePicImgView.setImageURI(Uri.parse(uri));
							}
							catch (Exception e) {
								e.printStackTrace();
								score1profilePicImgView.getHierarchy().setPlaceholderImage(placeholderImage);
								score1profilePicImgView.setImageURI(Uri.EMPTY);
							}
						}
						else if(!(user.currentLevel == null || user.currentLevel.equals("0")|| user.currentLevel.length() == 0))
						{
							score1profilePicImgView.setVisibility(View.VISIBLE);
							score1profilePicImgView.getHierarchy().setPlaceholderImage(placeholderImage);
							score1profilePicImgView.setImageURI(Uri.EMPTY);
						}
						else
						{
							score1profilePicImgView.setVisibility(View.GONE);
						}
					}
					else
					{
						score1profilePicImgView.setVisibility(View.GONE);
					}
				}
				else
				{
					score1profilePicImgView.setVisibility(View.GONE);
				}
			}
			else{
				subHolder.d2.setVisibility(View.GONE);
			}

			if(itemClickListener!=null){
				// The row position goes into the tag so one shared listener can tell which row was
				// tapped.
				subHolder.container.setTag(position);
				subHolder.container.setOnClickListener(itemClickListener);
			}

			if(showRightArrow)
				subHolder.rightArrow.setVisibility(View.VISIBLE);
			else
				subHolder.rightArrow.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// The footer adds one slot after the users. Example: 5 users with the footer on gives 6
		// items, and position 5 is the footer.
		if(showFooter)
			return data.size() + 1;
		else
			return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the slot just past the last user is the footer (type 2). Every other position is a
		// user row (type 1).
		return showFooter && position == data.size() ? 2 : 1;

	}

	/**
	 * ViewHolder class containing the Views for a single Row
	 */
	static class ColleagueViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Views of one colleague row. Not every field is present in every layout passed as
		 * layoutId.
		 */
		final TextView t1;
		final TextView t2;
		final ImageView icon1;
		final ImageView icon2;
		final SimpleDraweeView d2;
		final SimpleDraweeView d1;
		final TextView t3,t5;
		final View container;
		final View rightArrow;

		ColleagueViewHolder(View view) {
			super(view);

			t1 = view.findViewById(R.id.msg_txt);
			t2 = view.findViewById(R.id.additional_info_about_item);
			icon1 = view.findViewById(R.id.presence_bottom_imageview);
			icon2 = view.findViewById(R.id.active_chat_bubble_img);
			d2 = view.findViewById(R.id.colleague_badge_img);
			d1 = view.findViewById(R.id.profile_img);
			t3 = view.findViewById(R.id.status_txt);
			t5 = view.findViewById(R.id.guest_text);
			container = view.findViewById(R.id.colleague_container);
			rightArrow = view.findViewById(R.id.rightIcon);
		}
	}

	/**
	 * Reached only through getFilter. Filter runs performFiltering on a worker thread and
	 * publishResults on the UI thread. lastQuery and resultCount live on this one instance between
	 * searches.
	 */
	class ColleagueFilter extends Filter
	{
		CharSequence lastQuery = "";
		int resultCount = 0;
        @Override
		protected FilterResults performFiltering(CharSequence query)
		{
			// The query is lowercased once here. Null becomes an empty string, so a blank query
			// takes the else branch.
			String lastfilterQuery = (query == null) ? "" :
					query.toString().toLowerCase();

			FilterResults filterResults = new FilterResults();
			if (!TextUtils.isEmpty(lastfilterQuery.trim()))
			{
				Vector<EngageUser> filterList = new Vector<>();
				// Works on a copy, so the loop does not walk originalData directly while matching.
				Vector<EngageUser> snapshot = new Vector<>(originalData);
				int size = snapshot.size();
				if (!snapshot.isEmpty())
				{

					for (int i = 0; i < size; i++)
					{
						EngageUser user = snapshot.get(i);

						// Pattern.quote makes characters like "." or "+" in the query match
						// literally. The pattern is anchored as (.*)q(.*) because matches()
						// requires a full match. Both matches use the trimmed query.
						StringBuilder sBuilder = CommonHelpers.newBuilderFromString("(.*)");
						sBuilder.append(Pattern.quote(lastfilterQuery.toLowerCase().trim())).append("(.*)");

						// A user matches if their toString() or title, lowercased, contains the
						// trimmed query. Example: " Ann " becomes "ann" and matches a user named
						// "Joanne".
						if (user.toString().toLowerCase().matches(sBuilder.toString())||user.title.toLowerCase().contains(lastfilterQuery.toLowerCase().trim()))
						{
							filterList.add(user);
						}
					}

				}

				filterResults.values = filterList;
				filterResults.count = filterList.size();
			}
			else
			{
				// A blank query returns a copy of the full list, so data never becomes
				// originalData itself.
				filterResults.values = new Vector<>(originalData);
				filterResults.count = originalData.size();
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence query, FilterResults results)
		{
			if (results.values != null)
			{
				// Null values leave data and resultCount as they were.
				data = (Vector<EngageUser>) results.values;
				resultCount = results.count;
			}
			// The footer is turned off while a non-blank query is shown, so paging stops during
			// search. A blank query does not turn it back on.
			if (!query.toString().trim().isEmpty())
			{
				showFooter = false;
			}

			notifyData();
			if (decorationCallBack != null)
			{
				decorationCallBack.setHeaderDecorator();
			}
			// A server search runs only when there are at most 3 local matches and the query is
			// non-empty and differs, ignoring case, from the previous one. Example: "jo" with 2
			// matches after "j" sends a request; sending "jo" again does not.
			if ((resultCount <= 3) && (lastQuery != null)
					&& (query.length() > 0)
					&& !lastQuery.toString().equalsIgnoreCase(query.toString()))
			{
				// A project in scope switches the request to a team member search. Otherwise the
				// colleague search goes out only when the host activity is not ColleaguesListView.
				if (project != null)
					RequestUtility.sendTeamMembersSearchRequest(cacheModifiedListener, project, query.toString());
				else
				{
					String selectedLocations = "";
					if (filterLocationEnable)
					{
						if ((activityRef.get() instanceof ColleaguesListView))
						{
							if (!Cache.selectedLocations.isEmpty())
							{
								selectedLocations = TextUtils.join(",", Cache.selectedLocations);
							}
						}
					}
					if (!(activityRef.get() instanceof ColleaguesListView))
						RequestUtility.sendSearchColleagueRequest(query.toString(), cacheModifiedListener, contextRef.get(), true, selectedLocations);
				}
			}
			// Stored after every publish, including blank queries, so the next comparison is
			// always against the most recent query.
			lastQuery = query;
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	public void notifyData()
	{
		// A full refresh is used because filtering and setData can replace or refill the whole row
		// vector at once.
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter()
	{
		// The filter is created once and reused, so lastQuery survives between calls to
		// getFilter().
		if (filter == null)
			filter = new ColleagueFilter();
		return filter;
	}


	public void setProject(Project project)
	{
		this.project = project;
		// Picks the team word for the admin label: types 2 and 4 use the group name, 3 uses the
		// department name, and any other type keeps the project name. project must not be null,
		// and the context must still be held.
		this.adminLabelText = String.format(contextRef.get().getString(R.string.str_any_admin), ConfigurationCache.ProjectSingularName);
		if(project.teamType != 2 && project.teamType != 4)
		{
			if(project.teamType == 3)
				this.adminLabelText = String.format(contextRef.get().getString(R.string.str_any_admin), ConfigurationCache.DepartmentSingularName);
		}
		else
		{
			this.adminLabelText = String.format(contextRef.get().getString(R.string.str_any_admin), ConfigurationCache.GroupSingularName);
		}
	}

	public void setDecorationCallBack(DecorationCallBack decorationCallBack)
	{
		this.decorationCallBack = decorationCallBack;
	}

	/**
	 * A null argument is ignored. Otherwise the users are copied into the current data vector,
	 * created if clear() had dropped it, and originalData is pointed at that same vector so
	 * searches start from the new list.
	 */
	public void setData(Vector<EngageUser> data)
	{
		if(data!=null)
		{

			if(this.data == null)
				this.data = new Vector<>();

			this.data.clear();
			this.data.addAll(data);

			this.originalData = this.data;

			if(decorationCallBack!=null)
				decorationCallBack.setHeaderDecorator();
		}
	}
}
