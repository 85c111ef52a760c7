/*
 * Lists the people who reacted or voted, grouped by reaction key: each key of the linked map
 * becomes a header with a label, a count and, except for the yes and no vote groups, an icon, and
 * its user list becomes the child rows with name, guest marker and photo. Group positions are
 * turned into keys through groupKeys, which the constructor fills in the map's iteration order.
 * The chatReaction flag, set through setIsChatReaction, switches the super-like label and adds a
 * presence indicator to each row.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpandableLikeAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private LinkedHashMap<String, List<EngageUser>> dataMap;
	/**
	 * Position-to-key index into dataMap; with a LinkedHashMap the group order is the map's
	 * insertion order.
	 */
	private final ArrayList<String> groupKeys = new ArrayList<>();
	static class LikeViewHolder {

		TextView messageText;
		SimpleDraweeView profileImage;
		TextView guestText;
		ImageView presenceImage;
	}

	public final class GroupViewHolder {

		TextView nameText;
		TextView countText;
		ImageView reactionImage;
	}

	/**
	 * Matches keys case-insensitively; -1 marks the two vote groups, which getGroupView shows with
	 * no icon, and any unrecognised key falls through to the sad icon.
	 */
	private int getReactionIcon(String reactionType) {
		if (reactionType.equalsIgnoreCase("liked_list")) {
			return R.drawable.like_list_icon;
		} else if (reactionType.equalsIgnoreCase("superlike_list")) {
			return R.drawable.superlike_list_icon;

		} else if (reactionType.equalsIgnoreCase("haha_list")) {
			return R.drawable.haha_list_icon;

		} else if (reactionType.equalsIgnoreCase("yay_list")) {
			return R.drawable.yay_list_icon;

		} else if (reactionType.equalsIgnoreCase("wow_list")) {
			return R.drawable.wow_list_icon;

		} else if(reactionType.equalsIgnoreCase("yes_votes")){
			return -1;
		}else if(reactionType.equalsIgnoreCase("no_votes")){
			return -1;
		}else {
			return R.drawable.sad_list_icon;
		}
	}

	public ExpandableLikeAdapter(Context context, LinkedHashMap<String, List<EngageUser>> dataMap) {
		this.context = context;
		this.dataMap = dataMap;
		for(Map.Entry<String, List<EngageUser>> item : this.dataMap.entrySet()){
			groupKeys.add(String.valueOf(item.getKey()));
		}
	}

	@Override
	public EngageUser getChild(int groupPosition, int childPosition) {
		return dataMap.get(groupKeys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		LikeViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.colleague_item_basic, parent, false);
			viewHolder = new LikeViewHolder();
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.msg_txt);
			viewHolder.profileImage =  convertView.findViewById(R.id.profile_img);
			TextView status = (TextView) convertView.findViewById(R.id.status_txt);
			viewHolder.guestText = convertView.findViewById(R.id.guest_text);
			viewHolder.presenceImage = (ImageView) convertView.findViewById(R.id.presence_bottom_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LikeViewHolder) convertView.getTag();
		}
		EngageUser object = dataMap.get(groupKeys.get(groupPosition)).get(childPosition);
		if (object != null) {
			viewHolder.messageText.setText(object.name);
			// A userType of "G" in any case shows the guest label; the else branch hides it again
			// on recycled rows.
			if (object.userType!=null && object.userType.equalsIgnoreCase("G")) {
				viewHolder.guestText.setVisibility(View.VISIBLE);
			}else {
				viewHolder.guestText.setVisibility(View.GONE);
			}
			SimpleDraweeView pulseSelectionImageView = viewHolder.profileImage;
			pulseSelectionImageView.setVisibility(View.VISIBLE);
			// 2 = circular photo shape
			if (Utility.getPhotoShape(context) == 2) {
				RoundingParams roundingParams = pulseSelectionImageView.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					pulseSelectionImageView.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			pulseSelectionImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context,object));
			// Spaces in the URL are encoded as %20 before parsing; a user with a default photo or
			// no URL gets Uri.EMPTY, leaving the placeholder from
			// Cache.getDefaultDrawableFromUserName.
			pulseSelectionImageView.setImageURI(!object.hasDefaultPhoto && (object.imageUrl != null) ? Uri.parse(object.imageUrl.replaceAll(" ", "%20")) : Uri.EMPTY);
			if(chatReaction){
				ImageView presenceImage = viewHolder.presenceImage;
				String selfPresence;
				// The viewer's own presence, read as "Offline" when unset, decides the case: an
				// offline viewer sees the offline bullet for every user, otherwise each user's own
				// status icon is used.
				selfPresence = PulsePreferencesUtility.INSTANCE.get(context).getString("self_presence", "Offline");
				String presenceStr = object.presenceStr;

				presenceImage.setVisibility(View.VISIBLE);
				if(!selfPresence.equalsIgnoreCase("Offline")){
					presenceImage.setImageResource(UiUtility.getPresenceStatusIcon(object));
					// A presence text of "On mobile" or "Online on mobile" replaces that icon with
					// the mobile bullet and also writes 3 into the user's presence field.
					if((presenceStr.length() != 0) && (presenceStr.equalsIgnoreCase("On mobile") || presenceStr.equalsIgnoreCase("Online on mobile"))) {
						presenceImage.setImageResource(R.drawable.onmobile_bullet);
						object.presence=3;
					}
				}else{
					presenceImage.setImageResource(R.drawable.offline_bullet);
				}
			}
		}
		// Keeps the row non-clickable, so touches are left to the list's child click handling
		// rather than taken by the row view itself.
		convertView.setClickable(false);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A key mapped to null counts as an empty group.
		if(dataMap.get(groupKeys.get(groupPosition)) == null)
			return 0;
		else
			return dataMap.get(groupKeys.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataMap.get(groupKeys.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return dataMap.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.all_like_header_layout, parent, false);
			viewHolder = new GroupViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.reaction_name);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.reaction_count);
			viewHolder.reactionImage = (ImageView) convertView.findViewById(R.id.reaction_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}

		String group = groupKeys.get(groupPosition);
		String reaction;

		TextView reactionTextView = viewHolder.nameText;
		
		// Labels come from string resources chosen by key; super-like uses a different string in
		// chat, the vote labels get a trailing space, and unknown keys read as sad, matching the
		// icon fallback in getReactionIcon.
		if (group.equalsIgnoreCase("liked_list")) {
			reaction = context.getResources().getString(R.string.str_like);
		} else if (group.equalsIgnoreCase("superlike_list")) {
			if(chatReaction)
				reaction = context.getResources().getString(R.string.str_super_like);
			else
				reaction = context.getResources().getString(R.string.super_like);
		} else if (group.equalsIgnoreCase("haha_list")) {
			reaction = context.getResources().getString(R.string.ha_ha);
		} else if (group.equalsIgnoreCase("yay_list")) {
			reaction = context.getResources().getString(R.string.yay);
		} else if (group.equalsIgnoreCase("wow_list")) {
			reaction = context.getResources().getString(R.string.wow);
		}else if (group.equalsIgnoreCase("yes_votes")) {
			reaction = context.getString(R.string.ppl_who_u_vote)+" ";
		}else if(group.equalsIgnoreCase("no_votes")){
			reaction = context.getString(R.string.ppl_who_d_vote)+" ";
		} else {
			reaction = context.getResources().getString(R.string.sad);
		}

		reactionTextView.setText(reaction);

		// The header count is the number of users in the group's list.
		viewHolder.countText.setText(String.valueOf(dataMap.get(groupKeys.get(groupPosition)).size()));

		int iconDrawable = getReactionIcon(groupKeys.get(groupPosition));

		if(iconDrawable != -1) {
			viewHolder.reactionImage.setImageDrawable(ContextCompat.getDrawable(context, getReactionIcon(groupKeys.get(groupPosition))));
			viewHolder.reactionImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.reactionImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	public EngageUser getUser(int groupPosition, int childPosition) {
		return dataMap.get(groupKeys.get(groupPosition)).get(childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setData(LinkedHashMap<String, List<EngageUser>> dataMap) {
		this.dataMap = dataMap;
	}
	/**
	 * Defaults to false, so rows show no presence and the plain super-like label until
	 * setIsChatReaction(true) is called.
	 */
	private boolean chatReaction = false;
	public void setIsChatReaction(boolean  chatReaction) {
		this.chatReaction = chatReaction;
	}
}
