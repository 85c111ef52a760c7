/*
 * Backs a flat, filterable list of selectable users. getView binds each row from the colleague
 * cache, falling back to the row's own model, and processView loads the photo; tabKey decides
 * which extra views and icons each row shows. users holds what is displayed and allUsers the
 * unfiltered set. UserFilter matches names against a copy of allUsers off the UI thread, and
 * publishResults swaps the result into users. setData refills users in place and points allUsers
 * at it, and checkbox states are read from mCheckBoxData.
 */
package com.ms.engage.invitecontacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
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

import ms.imfusion.model.MModel;

public class MASelectColleagueListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Held softly; each contextRef.get() assumes the context is still reachable while rows are
     * drawn.
     */
    private SoftReference<Context> contextRef;
	private int layoutResId;
	public static final String TAG = "OCSelectColleagueListAdapter";
	/**
	 * View ids by position: 0 checkbox, 1 photo, 2 name, 3 presence image. The other views are
	 * looked up by fixed resource ids.
	 */
	private int[] viewIds;
	/**
	 * Users currently shown; publishResults replaces this vector and setData refills it.
	 */
	private Vector<EngageUser> users;
	/**
	 * Unfiltered users searched by UserFilter; the constructor and setData make it the same vector
	 * as users.
	 */
	private Vector<EngageUser> allUsers;
	public UserFilter userFilter;

	public UserFilter getFilter() {

		if (userFilter == null) {
			userFilter = new UserFilter();
		}

		return userFilter;
	}

	private View currentView;

	/**
	 * Check state keyed by the row's user object; a missing or false entry shows as unchecked.
	 * This adapter only reads it.
	 */
	public HashMap<Object, Boolean> mCheckBoxData = new HashMap<>();

	public class ViewHolder {
		public CheckBox title;
		public SimpleDraweeView img;
		public TextView name;
		public TextView aboutMe;
		public ImageView presenceImage;
		public ImageView bottomImageView;
		public TextView additionalInfo;
		public TextView defaultTextView;
	}
	/**
	 * Holder of the last row bound, reassigned on every getView call.
	 */
	private ViewHolder holder;
	private String tabKey;


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		currentView = convertView;

		MModel model = getItem(position);
		// New row: inflate it, look up its views, show the divider and store the holder in the
		// tag.
		if (currentView == null) {
			@SuppressWarnings("ConstantConditions")
			LayoutInflater vi = (LayoutInflater) contextRef.get().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			holder = new ViewHolder();

			currentView = vi.inflate(layoutResId, parent, false);

			holder.title = (CheckBox) currentView.findViewById(viewIds[0]);
			holder.title.setTag(model);
			holder.title.setVisibility(View.VISIBLE);

			holder.img = (SimpleDraweeView) currentView.findViewById(viewIds[1]);
			holder.name = (TextView) currentView.findViewById(viewIds[2]);
			holder.additionalInfo = (TextView) currentView.findViewById(R.id.additional_info_about_item);
			holder.presenceImage = (ImageView) currentView.findViewById(viewIds[3]);
			holder.bottomImageView = (ImageView) currentView.findViewById(R.id.bottom_imageview);
			holder.aboutMe = (TextView) currentView.findViewById(R.id.contact_item_about_txt);
			holder.defaultTextView=(TextView) currentView.findViewById(R.id.default_img);
			View divider = currentView.findViewById(R.id.contact_item_divider);
			divider.setVisibility(View.VISIBLE);


			currentView.setTag(holder);
			holder = (ViewHolder) currentView.getTag();

			if (model == null)
				return currentView;
		} else {
			try {

				// The cast fails for a recycled view that is not a RelativeLayout, and the catch
				// inflates a fresh row instead.
				RelativeLayout row = (RelativeLayout) convertView;
			} catch (Throwable th) {

				th.printStackTrace();
				@SuppressWarnings("ConstantConditions")
				LayoutInflater vi = (LayoutInflater) contextRef.get().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				holder = new ViewHolder();

				currentView = vi.inflate(layoutResId, parent, false);

				holder.title = (CheckBox) currentView.findViewById(viewIds[0]);
				holder.title.setTag(model);
				holder.title.setVisibility(View.VISIBLE);

				holder.img = (SimpleDraweeView) currentView.findViewById(viewIds[1]);
				Log.d("", "newly created holder.img "+holder.img);
				holder.name = (TextView) currentView.findViewById(viewIds[2]);
				holder.additionalInfo = (TextView) currentView.findViewById(R.id.additional_info_about_item);
				holder.presenceImage = (ImageView) currentView.findViewById(viewIds[3]);
				holder.bottomImageView = (ImageView) currentView.findViewById(R.id.bottom_imageview);
				holder.aboutMe = (TextView) currentView.findViewById(R.id.contact_item_about_txt);
				holder.defaultTextView=(TextView) currentView.findViewById(R.id.default_img);
				View divider = currentView.findViewById(R.id.contact_item_divider);
				divider.setVisibility(View.VISIBLE);


				currentView.setTag(holder);
				holder = (ViewHolder) currentView.getTag();

				if (model == null) {
					return currentView;
				}

			}
			// The holder comes from the row's tag, and the checkbox tag is pointed at the current
			// model.
			holder = (ViewHolder) currentView.getTag();
			holder.title.setTag(model);

		}


		// Set explicitly both ways because recycled rows keep their old check state.
		if((mCheckBoxData.get(model) != null && mCheckBoxData.get(model)))
		{
			holder.title.setChecked(true);
		}
		else{
			holder.title.setChecked(false);
		}

		// Stays null for a model that is not an EngageUser, which clears the name text.
		String nameStr = null;

		if(model instanceof EngageUser)
		{
			MAColleaguesCache.getInstance();
			// Fields shown in the row come from the colleague cache by id. A user that is not
			// cached, such as an address book contact, is shown from the row's own model.
			EngageUser user = MAColleaguesCache.getColleague(model.id);
			if (user == null)
				user = (EngageUser) model;

			if(user!=null)
			{
				// The extra info line appears only for non-empty additionalInfo; otherwise it is
				// hidden so a recycled row does not keep old text.
				if (user.additionalInfo != null && !user.additionalInfo.isEmpty()) {
                    holder.additionalInfo.setText(user.additionalInfo);
                    holder.additionalInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.additionalInfo.setVisibility(View.GONE);
                }

				nameStr = user.name;
				String emailId= user.emailId;
				byte newPresence= user.presence;

				processView(holder.img, user);

				// tab1 shows the email under the name, plus a presence bullet only when
				// AppManager.isMangoChat is set. tab3 shows the bottom icon without setting its
				// image, and tab4 shows the LinkedIn icon and the aboutMe text. Any other tab
				// hides the bottom icon, the presence image and the about line.
				if (tabKey!=null && tabKey.equals("tab1"))
				{
					if(AppManager.isMangoChat)
					{
						String selfPresence = PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence",
								"Offline");
						String presenceDescription = user.presenceStr;

						holder.bottomImageView.setVisibility(View.VISIBLE);
						// While the stored own presence is "Offline" (the default), every row
						// shows the offline bullet. Otherwise the status icon is shown, replaced
						// by the mobile bullet, with presence set to 3, for "On mobile" or "Online
						// on mobile".
						if (!selfPresence.equalsIgnoreCase("Offline"))
						{
							holder.bottomImageView.setImageResource(UiUtility.getPresenceStatusIcon(user));
							if (presenceDescription.length() != 0 && (presenceDescription.equalsIgnoreCase("On mobile") || presenceDescription.equalsIgnoreCase("Online on mobile")))
							{
								holder.bottomImageView.setImageResource(R.drawable.onmobile_bullet);
								user.presence = 3;
								holder.bottomImageView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							holder.bottomImageView.setImageResource(R.drawable.offline_bullet);
							holder.bottomImageView.setVisibility(View.VISIBLE);
						}
					}
					else {
						holder.bottomImageView.setVisibility(View.GONE);
					}

					holder.aboutMe.setVisibility(View.VISIBLE);
					holder.aboutMe.setText(emailId);
				}

				else if(tabKey!=null && tabKey.equals("tab3"))
				{
					holder.bottomImageView.setVisibility(View.VISIBLE);
					holder.aboutMe.setVisibility(View.GONE);
				}

				else if(tabKey!=null && tabKey.equals("tab4"))
				{
					holder.bottomImageView.setVisibility(View.VISIBLE);
					holder.bottomImageView.setImageResource(R.drawable.linkedin_contact_icon);

					holder.aboutMe.setVisibility(View.VISIBLE);
					holder.aboutMe.setText(user.aboutMe);
				}
				else {
					holder.bottomImageView.setVisibility(View.GONE);
					holder.presenceImage.setVisibility(View.GONE);
					holder.aboutMe.setVisibility(View.GONE);
				}
			}
		}

		holder.name.setText(nameStr);

		return currentView;
	}

	public MASelectColleagueListAdapter(Activity activity,Context context, int layoutResId, int[] viewIds,
			Vector<EngageUser> users,
			String tabKey) {
		this.contextRef = new SoftReference<>(context);
		this.layoutResId = layoutResId;
		this.viewIds = viewIds;
		this.users = users;
		this.allUsers = new Vector<>();
		this.allUsers = users;
		this.tabKey=tabKey;
		new WeakReference<>(activity);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public EngageUser getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		EngageUser user = getItem(position);
		// The id is the user's hashCode at the time of the call.
		return user.hashCode();
	}

	/**
	 * Does nothing for a null user. A user with hasDefaultPhoto or a null imageUrl gets an empty
	 * URI, so only the placeholder shows. Otherwise spaces in the URL are encoded as "%20".
	 */
	public void processView(SimpleDraweeView img,Object obj)
	{
		EngageUser user = (EngageUser) obj;

		Uri uri = null;
	
		if(user != null)
		{
			img.setVisibility(View.VISIBLE);
			
			// photo shape 2 shows round photos
			if(Utility.getPhotoShape(contextRef.get())== 2){
				RoundingParams roundingParams = img.getHierarchy().getRoundingParams();
				if(roundingParams!= null){
					roundingParams.setRoundAsCircle(true);
					img.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			
			img.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),user));
			if(!user.hasDefaultPhoto && user.imageUrl!=null){
				uri = Uri.parse(user.imageUrl.replaceAll (" ", "%20"));
			}
			else{
				uri = Uri.EMPTY;
			}

			img.setImageURI(uri);
		}
	}
	/**
	 * Null input is ignored. The input is copied first, so passing the adapter's own vector does
	 * not empty it at clear(). The copy then refills the current users vector in place under its
	 * lock, and allUsers is pointed at that same vector. No refresh is triggered here.
	 */
	public void setData(Vector<EngageUser> users)
	{
		if (users != null) {
			if (this.users == null) {
				this.users = new Vector<>();
			}
			Vector<EngageUser> source = new Vector<>(users);
			synchronized (this.users) {
				this.users.clear();
				this.users.addAll(source);
			}
			this.allUsers = this.users;
		}
	}

	public class UserFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence filterText)
		{

			String filterValue;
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
				Vector<EngageUser> arrayList = new Vector<>();

				// Iterates a copy taken once, so a setData call on the UI thread cannot change the
				// list in the middle of the loop.
				Vector<EngageUser> snapshot = new Vector<>(allUsers);
				for (int i = 0, l = snapshot.size(); i < l; i++) {
					EngageUser masterUser = snapshot.get(i);

					if (masterUser != null) {
						// The lowercased name is split on spaces, and a user matches when any word
						// starts with the query, e.g. "ja" matches "Mary Jane".
						String nameStr = masterUser.getName();
						nameStr = nameStr.toLowerCase();
						String[] parts = nameStr.split(" ");

						for (int count = 0; count < parts.length; count++) {
							if (parts[count].startsWith(filterValue) || parts[count].equalsIgnoreCase(filterValue)) {
								arrayList.add(masterUser);
								break;
							}
						}
					}
				}

				results.values = arrayList;
			}
			else
			{
				// An empty or null query returns the full set.
				results.values = allUsers;
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence contraint, FilterResults results)
		{
			// Null results keep the current users, and the list is refreshed either way.
			if (results.values != null)
			{
				users =(Vector<EngageUser>) results.values;
			}
			notifyDataSetChanged();
		}
	}
}
