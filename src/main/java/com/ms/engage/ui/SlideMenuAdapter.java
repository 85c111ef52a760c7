package com.ms.engage.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.util.ArrayList;

import ms.imfusion.model.BaseGridModel;

/**
 * Adapter for the slide-out menu. Row 0 is always the profile row, and every other row is a menu
 * entry. Child entries are flattened into the same list right after their parent. A child row is
 * only shown while selParentID equals its modelParentID.
 */
public class SlideMenuAdapter extends BaseAdapter
{
	MenuDrawer menuDrawer=null;
	private final Activity activity;
	ArrayList<BaseGridModel> items = new ArrayList<>();
	SharedPreferences prefs;
	int indentPx;
	public static String selParentID="-1";
	boolean showProfileProgress=false;
	boolean isServerVersion13_2 = false;

	/**
	 * Copies the list rather than keeping the caller's. Each parent is followed by its children,
	 * so a parent with two children takes three consecutive positions.
	 */
	public SlideMenuAdapter(Activity activity,ArrayList<BaseGridModel> items,MenuDrawer menuDrawer) {
		this.activity = activity;
		for (BaseGridModel baseGridModel : items)
		{
			this.items.add(baseGridModel);
			//prepare the parent and child structure
			if(baseGridModel.hasChild){
				// The children are added even when childGridModels is empty. With hasChild set on
				// a parent with no children, nothing extra is added, and the row shows no drop
				// icon (see the isEmpty check in getView).
				this.items.addAll(baseGridModel.childGridModels);
			}
		}
		prefs = PulsePreferencesUtility.INSTANCE.get(activity);
		this.menuDrawer=menuDrawer;
		indentPx = UiUtility.dpToPx(activity,35);
		UiUtility.dpToPx(activity,5);
		// selParentID is static, so an expanded group survives across adapter instances. It is
		// reset to collapsed only when nothing is selected in the drawer.
		if(MenuDrawer.getSelectedIndex()==-1)
			selParentID="-1";

		isServerVersion13_2 = Utility.isServerVersion13_2(activity);
	}

	/**
	 * Builds row 0 from the signed-in user's profile, and every other row from its BaseGridModel.
	 * Afterwards the selected or unselected state is applied according to
	 * MenuDrawer.getSelectedIndex().
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaseGridModel currentItem = getItem(position);
		if (currentItem != null) 
		{
			if (position == 0)
			{
				// The profile layout is reused only when the recycled view is tagged "profile".
				// Any other recycled view is a menu-entry layout that lacks the profile ids.
				if (convertView == null || convertView.getTag() == null || !convertView.getTag().equals("profile"))
				{
					convertView = activity.getLayoutInflater().inflate(R.layout.slidemenu_profile_listitem, parent, false);
					convertView.setTag("profile");
				}

				TextView lbl = (TextView) convertView.findViewById(R.id.profile_menu_label);

				lbl.setText(Engage.myFullName);
				convertView.setBackgroundResource(R.color.lhs_profile_bg_color);

				convertView.setContentDescription(currentItem.name);

				if(EngageApp.getAppType() != 7 && AppManager.isMangoChat){
					convertView.findViewById(R.id.presence_icon).setVisibility(View.VISIBLE);

					Drawable d2dd = ContextCompat.getDrawable(activity,UiUtility.getUserChatStatusDrawableId(prefs.getString("self_presence", "Online"), Engage.myUser));
					((ImageView)convertView.findViewById(R.id.presence_icon)).setImageDrawable(d2dd);
				}else
				{
					convertView.findViewById(R.id.presence_icon).setVisibility(View.GONE);
				}

				SimpleDraweeView selectedImageView =((SimpleDraweeView)convertView.findViewById(R.id.profile_menu_icon));
				selectedImageView.setVisibility(View.VISIBLE);
				// Uri.EMPTY stays in place when there is no user, when the user has the default
				// photo, or when the URL is null. In those cases only the placeholder set below is
				// shown.
				Uri uri = Uri.EMPTY;

				if(Engage.myUser !=null)
				{
					if (Utility.getPhotoShape(activity) == 2)
					{
						RoundingParams roundingParams = selectedImageView.getHierarchy().getRoundingParams();
						if(roundingParams!=null)
						{
							roundingParams.setRoundAsCircle(true);
							selectedImageView.getHierarchy().setRoundingParams(roundingParams);
						}
					}
					selectedImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activity, Engage.myUser));

					if(!Engage.myUser.hasDefaultPhoto){
						if(Engage.myUser.imageUrl != null){
							// Spaces in the URL are percent-encoded so that Uri.parse keeps the
							// path intact. For example, "a b.jpg" becomes "a%20b.jpg".
							uri =  Uri.parse(Engage.myUser.imageUrl.replaceAll(" ", "%20"));
						}
					}
				}
				else
				{
					if(Engage.myFullName !=null)
						selectedImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activity, Engage.myFullName));
					else
						selectedImageView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(activity,R.drawable.dash_profile));
				}
				selectedImageView.setImageURI(uri);
				MAThemeUtil.INSTANCE.setTextViewColor((TextView)convertView.findViewById(R.id.profile_menu_label), ContextCompat.getColor(activity, R.color.menu_label_text_color));
				MAThemeUtil.INSTANCE.setViewBackgroundColor(convertView.findViewById(R.id.divider),ContextCompat.getColor(activity, R.color.slidingmenu_list_divider));
				if(isServerVersion13_2 && !ConfigurationCache.isFormerEmployee)
				{
					convertView.findViewById(R.id.status).setVisibility(View.VISIBLE);
					
					if(Engage.customStatusModel != null){
						((TextView)convertView.findViewById(R.id.status)).setText(Engage.customStatusModel.getDisplayStatus());
					}else{
						((TextView)convertView.findViewById(R.id.status)).setText(R.string.str_status_txt);
					}
					MAThemeUtil.INSTANCE.setTextViewColor((TextView)convertView.findViewById(R.id.status), ContextCompat.getColor(activity, R.color.menu_label_text_color));
					if(activity.getResources().getBoolean(R.bool.isMatthewsAsiaApp))
						convertView.setBackgroundResource(R.color.lhs_profile_bg_color);
					else
						convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.sliding_menu_list_item_bg_default));
					
					if(showProfileProgress)
						convertView.findViewById(R.id.profile_photo_progressbar).setVisibility(View.VISIBLE);
					else
						convertView.findViewById(R.id.profile_photo_progressbar).setVisibility(View.GONE);
				}
				else
				{
					convertView.findViewById(R.id.status).setVisibility(View.GONE);
					lbl.setTextColor(activity.getResources().getColor(R.color.menu_label_text_color));
				}
			} 
			else
			{
				// Menu rows are always inflated fresh, and convertView is ignored. Reuse would
				// carry over the 1px height, GONE visibility or indent padding that the
				// collapsed-child branch applies below.
				convertView = activity.getLayoutInflater().inflate(R.layout.slidemenu_listitem, parent, false);
				convertView.setContentDescription(currentItem.name);
				RecyclerView subMenue = (RecyclerView) convertView.findViewById(R.id.subMenu);
				subMenue.setVisibility(View.GONE);

				if (currentItem.hasChild && !currentItem.childGridModels.isEmpty()) {
					convertView.findViewById(R.id.dropIcon).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.subMenuIcon).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.hFivider).setVisibility(View.VISIBLE);
					MAThemeUtil.INSTANCE.setTextViewColor((TextView)convertView.findViewById(R.id.subMenuIcon),ContextCompat.getColor(activity, R.color.sliding_drop_icon_color));
					final View view=convertView;
					// The arrow text shows the current state. If it shows "angle down", the group
					// is collapsed, and a click expands it by storing this modelID. Otherwise the
					// click collapses every group with "-1". Only one group can be open at a time.
					View.OnClickListener onClickListener = v -> {
						SlideMenuAdapter.selParentID = ((TextAwesome) view.findViewById(R.id.subMenuIcon)).getText().equals(activity.getString(R.string.far_fa_angle_down)) ? currentItem.modelID : "-1";
						notifyDataSetChanged();
					};
					convertView.findViewById(R.id.subMenuIcon).setOnClickListener(onClickListener);
					// A parent with no action of its own toggles on a click anywhere on the row. A
					// parent with an action keeps the row click for navigation and toggles only
					// through the arrow.
					if (currentItem.actionClass == null) {
						convertView.setOnClickListener(onClickListener);
						convertView.findViewById(R.id.hFivider).setVisibility(View.GONE);
					}

				} else {
					convertView.findViewById(R.id.dropIcon).setVisibility(View.GONE);
					convertView.findViewById(R.id.subMenuIcon).setVisibility(View.GONE);
					convertView.findViewById(R.id.hFivider).setVisibility(View.GONE);
				}


				// The comparison here ignores case, but the child visibility check below uses
				// exact equals. Both modelID and modelParentID must be given in the same case.
				if(selParentID.equalsIgnoreCase(currentItem.modelID))
					((TextAwesome)convertView.findViewById(R.id.subMenuIcon)).setText(R.string.far_fa_angle_up);
				else
					((TextAwesome)convertView.findViewById(R.id.subMenuIcon)).setText(R.string.far_fa_angle_down);

				// "-1" marks a top-level entry. Any other value is the modelID of the parent this
				// child belongs to.
				if(!currentItem.modelParentID.equals("-1"))
				{
					convertView.setTag(R.id.idea_info, currentItem);

					if (!selParentID.equals(currentItem.modelParentID)) {

						// A hidden child keeps a 1px AbsListView height instead of being removed,
						// so that the list positions stay stable. It returns early and skips the
						// label, icon and selection styling.
						convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
						convertView.setVisibility(View.GONE);
						return convertView;
					} else {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						convertView.setVisibility(View.VISIBLE);
						// Visible children are indented by 35dp, the value computed in the
						// constructor.
						convertView.setPadding(indentPx, 0, 0, 0);
						convertView.setLayoutParams(lp);

                        convertView.setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
						MAThemeUtil.INSTANCE.setSlideMenuStateSelector(activity,convertView);
					}
				}
				else{
					convertView.setPadding(0, 0, 0, 0);
				}
				
				//set presence icon invisible
				convertView.findViewById(R.id.presence_icon).setVisibility(View.GONE);

				// The badge rules below are matched on id, ignoring case, and only apply when the
				// app type is not 7. On servers older than 13.2, a "new" label is shown instead of
				// a number.
				String tag = currentItem.id;
				String displayTxt = currentItem.displayName;
				TextView count = (TextView)convertView.findViewById(R.id.count);
				count.setVisibility(View.GONE);
				String awIcon = currentItem.menuIcon;

				if(EngageApp.getAppType() != 7){
					if (tag.equalsIgnoreCase("Messages")) {
						if (Cache.feedUnreadCount > 0){
							count.setVisibility(View.VISIBLE);
							if(isServerVersion13_2)
								count.setText(String.valueOf(Cache.feedUnreadCount));
							else
								count.setText(R.string.str_new);
						}else
							count.setVisibility(View.GONE);
					}else if(tag.equalsIgnoreCase("DirectMessage"))
					{
						if(Cache.dirMsgFeedCount > 0 || Cache.isDirectMessageNotificationAvailable){
							count.setVisibility(View.VISIBLE);
							if(!isServerVersion13_2)
								((TextView)convertView.findViewById(R.id.count)).setText(R.string.str_new);
							else
							{
								if(Cache.dirMsgFeedCount > 0)
									count.setText(String.valueOf(Cache.dirMsgFeedCount));
								else
									count.setVisibility(View.GONE);
							}
						}else
							count.setVisibility(View.GONE);
					}else if(tag.equalsIgnoreCase("Chat")){
						// Chat shows a badge when there are unread conversations or the
						// isUnreadConv flag is set. On older servers with only a nonzero count,
						// the badge becomes visible without any text being set here.
						if(MAConversationCache.convUnreadCount > 0 || Cache.isUnreadConv){
							count.setVisibility(View.VISIBLE);
							if(!isServerVersion13_2){
								if(Cache.isUnreadConv)
									((TextView)convertView.findViewById(R.id.count)).setText(R.string.str_new);
							}
							else
							{
								if(MAConversationCache.convUnreadCount > 0)
									count.setText(String.valueOf(MAConversationCache.convUnreadCount));
								else
									count.setVisibility(View.GONE);
							}

						}else if(MAConversationCache.convUnreadCount == 0 && ConfigurationCache.isNewChatNotification){
							((TextView)convertView.findViewById(R.id.count)).setText(R.string.str_new);
							count.setVisibility(View.VISIBLE);
						}else
							count.setVisibility(View.GONE);
					}

					// The themed badge colours are applied only to badges that are shown and only
					// on 13.2+ servers.
					if(isServerVersion13_2 && count.getVisibility() == View.VISIBLE)
					{
						MAThemeUtil.INSTANCE.setTextViewColor(count,ContextCompat.getColor(count.getContext(), R.color.unread_count_text_color));
						MAThemeUtil.INSTANCE.setViewBackgroundColor(count,ContextCompat.getColor(count.getContext(), R.color.unreadCountColor));
					}
				}

								// A string resource id takes priority over displayName. A value of
								// 0 means no resource.
								if(currentItem.displayNameResID != 0)
					((TextView) convertView.findViewById(R.id.menu_label)).setText(currentItem.displayNameResID);
				else
					((TextView) convertView.findViewById(R.id.menu_label)).setText(displayTxt);

				MAThemeUtil.INSTANCE.setViewBackgroundColor(convertView.findViewById(R.id.divider),ContextCompat.getColor(activity, R.color.slidingmenu_list_divider));
				MAThemeUtil.INSTANCE.createColorStateList((TextView) convertView.findViewById(R.id.menu_label), false);

				TextAwesome slidingMenueIcon = ((TextAwesome) convertView.findViewById(R.id.menu_icon));

				// An entry that has a drawable icon hides the font icon and tints the drawable
				// with the label's colour state list. Otherwise the glyph in menuIcon is drawn
				// with the icon font.
				if(currentItem.updateIconResourceId != 0){
					((ImageView)convertView.findViewById(R.id.menu_drawable)).setImageResource(currentItem.updateIconResourceId);
					convertView.findViewById(R.id.menu_drawable).setVisibility(View.VISIBLE);
					ColorStateList colorStateList = AppCompatResources.getColorStateList(activity, R.color.menu_label_text_color);
					Drawable wrappedDrawable = DrawableCompat.wrap(((ImageView)convertView.findViewById(R.id.menu_drawable)).getDrawable());
					DrawableCompat.setTintList(wrappedDrawable, colorStateList);

					slidingMenueIcon.setVisibility(View.GONE);
				}
				else{
					slidingMenueIcon.setVisibility(View.VISIBLE);

					if(currentItem.isOldFont) {
						// Entries marked isOldFont get setFont(""). The others are re-initialised
						// and switch to the "fab" font when intentData has brandFont set.
						slidingMenueIcon.setFont("");
					}else {
						slidingMenueIcon.init();
						if(currentItem.intentData != null && currentItem.intentData.getBoolean("brandFont"))
							slidingMenueIcon.setFont("fab");
					}

					slidingMenueIcon.setText(awIcon);
					MAThemeUtil.INSTANCE.createColorStateList(slidingMenueIcon, false);
					slidingMenueIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
					convertView.findViewById(R.id.menu_drawable).setVisibility(View.GONE);
				}
			}
		}
		if (convertView != null) {
			// if the current view in the list is the
			// selected one
			if (position == MenuDrawer.getSelectedIndex()) {
				menuDrawer.setActiveView(convertView, position);
				// apply active Icon
				if (position != 0 
						&& convertView.findViewById(R.id.menu_label) != null
						&& convertView.findViewById(R.id.menu_icon) != null) {

					// A selected drawable icon is re-tinted with the selected colour list, because
					// setSelected is not used on it.
					if(currentItem != null && currentItem.updateIconResourceId != 0){
						((ImageView)convertView.findViewById(R.id.menu_drawable)).setImageResource(currentItem.updateIconResourceId);
						convertView.findViewById(R.id.menu_drawable).setVisibility(View.VISIBLE);

						ColorStateList colorStateList = AppCompatResources.getColorStateList(activity, R.color.menu_icon_text_color_selected);
						Drawable wrappedDrawable = DrawableCompat.wrap(((ImageView)convertView.findViewById(R.id.menu_drawable)).getDrawable());
						DrawableCompat.setTintList(wrappedDrawable, colorStateList);

						convertView.findViewById(R.id.menu_icon).setVisibility(View.GONE);
					}else{
						convertView.findViewById(R.id.menu_drawable).setVisibility(View.GONE);
						convertView.findViewById(R.id.menu_label).setSelected(true);
						convertView.findViewById(R.id.menu_icon).setSelected(true);
						// apply counter mode
						if (convertView.findViewById(R.id.count).getVisibility() == View.VISIBLE) {
							convertView.findViewById(R.id.count).setSelected(true);
						}
					}
				}
			} else {
				// turn off the current active view
				if (position != 0) {
					// apply default background color
					if(currentItem != null && currentItem.actionClass == null){
                        convertView.setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
						MAThemeUtil.INSTANCE.setSlideMenuStateSelector(activity,convertView);
					}
                    convertView.findViewById(R.id.main).setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
					MAThemeUtil.INSTANCE.setSlideMenuStateSelector(activity,convertView.findViewById(R.id.main));
				}
				
				if (convertView.findViewById(R.id.menu_label) != null
						&& convertView.findViewById(R.id.menu_icon) != null) {
					// apply default icon and text color
					convertView.findViewById(R.id.menu_label).setSelected(false);
					convertView.findViewById(R.id.menu_icon).setSelected(false);
					// apply default counter mode
					if (convertView.findViewById(R.id.count).getVisibility() == View.VISIBLE) {
						convertView.findViewById(R.id.count).setSelected(false);
					}
				}
			}
		}

		return convertView;
	}

	@Override
	public BaseGridModel getItem(int position) {
		if (items != null && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, clamped so that it is never negative.
		return Math.max(position, 0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row reports view type 0, even though getViewTypeCount says 2. The profile and menu
		// layouts are told apart by the "profile" tag instead.
		getItem(position);
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions past the end of the list return null from getItem and are reported as
		// disabled.
		return getItem(position) != null;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	/**
	 * Replaces the list as given, without expanding children the way the constructor does. The
	 * caller must call notifyDataSetChanged.
	 */
	public void updateItemList(ArrayList<BaseGridModel> items)
	{
		this.items.clear();
		this.items.addAll(items);
	}
}
