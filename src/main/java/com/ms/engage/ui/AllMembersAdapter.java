/*
 * ListView adapter that shows members as rows with a name, an avatar and a role badge. It keeps
 * its own copy of the given MMember vector and treats each member's user as an EngageUser. setData
 * swaps in new contents, and the activity is held through a weak reference.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.model.MMember;

public class AllMembersAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private Vector<MMember> members;
	/**
	 * Weak so the adapter does not keep the activity alive; getView calls get() on it and expects
	 * the activity to still exist.
	 */
	private WeakReference<Activity> activityRef = null;

	public AllMembersAdapter(Vector<MMember> members_, Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.members = new Vector<>();
		// Copied, so later changes to the caller's vector have no effect until setData is called.
		this.members.addAll(members_);
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int i) {
		return members.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		// Views are recycled, so each field set below overwrites what the previous row left.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.plain_member_item, null);

		SimpleDraweeView memberImage = convertView.findViewById(R.id.member_image);
		ImageView imgRole = convertView.findViewById(R.id.img_role);
		TextView imgRoleName = convertView.findViewById(R.id.txt_user_role);

		MMember mmember = (MMember) getItem(position);
		EngageUser mUser = (EngageUser) mmember.user;

		// The row whose user id matches Engage.felixId, ignoring case, gets no background; every
		// other row gets the selector.
		if (mUser.id.equalsIgnoreCase(Engage.felixId)) {
			convertView.findViewById(R.id.main_layout).setBackgroundResource(0);

		} else {
			convertView.findViewById(R.id.main_layout).setBackgroundResource(R.drawable.custom_selector);
		}
		
		((TextView) convertView.findViewById(R.id.member_name_txt)).setText(mUser.name);

		// Photo shape 2 makes avatars circular, but only when the image hierarchy already has
		// rounding params.
		if (Utility.getPhotoShape(this.activityRef.get()) == 2) {
			RoundingParams params = memberImage.getHierarchy().getRoundingParams();
			if (params != null) {
				params.setRoundAsCircle(true);
				memberImage.getHierarchy().setRoundingParams(params);
			}
		}
		// The placeholder is built from the user's name and shows until a photo loads, or in place
		// of one.
		memberImage.getHierarchy()
				.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(this.activityRef.get(), mUser));

		if (mmember.user != null && ((EngageUser) mmember.user).userRole != null) {
			EngageUser user = (EngageUser) mmember.user;
			// Roles are compared ignoring case: "S", or "C" with user type "S", means domain
			// admin; any other "G" or "C" means group admin; anything else hides the badge. So
			// role "c" with type "s" is domain admin, and role "C" with type "G" is group admin.
			if (user.userRole.equalsIgnoreCase("S") || (user.userRole.equalsIgnoreCase("C")
					&& user.userType.equalsIgnoreCase("S"))) {
				imgRole.setVisibility(View.VISIBLE);
				imgRoleName.setVisibility(View.VISIBLE);
				imgRole.setImageResource(R.drawable.ic_domainadmin);
				imgRoleName.setText(this.activityRef.get().getString(R.string.str_domain_admin_cap));

			} else if (user.userRole.equalsIgnoreCase("G")
					|| user.userRole.equalsIgnoreCase("C")) {
				imgRole.setVisibility(View.VISIBLE);
				imgRole.setImageResource(R.drawable.ic_groupadmin);
				imgRoleName.setVisibility(View.VISIBLE);
				imgRoleName.setText(this.activityRef.get().getString(R.string.str_group_admin));

			} else {
				imgRole.setVisibility(View.GONE);
				imgRole.setImageResource(0);
				imgRoleName.setVisibility(View.GONE);
				imgRoleName.setText("");

			}

		}

		Uri url;
		// A default photo or an empty URL gives Uri.EMPTY, leaving only the placeholder; spaces in
		// the URL are encoded as %20.
		if (mUser.hasDefaultPhoto || mUser.imageUrl == null || mUser.imageUrl.length() == 0)
			url = Uri.EMPTY;
		else
			url = Uri.parse(mUser.imageUrl.replaceAll(" ", "%20"));
		memberImage.setImageURI(url);
		return convertView;
	}

	/**
	 * Replaces the contents in place without notifying the list, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(Vector<MMember> members_) {
		if (members == null)
			members = new Vector<>();
		else
			members.clear();
		members.addAll(members_);
	}
}
