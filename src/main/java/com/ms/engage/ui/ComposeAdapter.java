/*
 * Shows a list of compose actions, where each item is a display string. On each bind the string is
 * matched against localized resource strings to choose an icon glyph, and for a few actions a
 * different displayed title. getView inflates compose_item only when no recycled row is given. At
 * that point it attaches the shared click listener to the container, title and icon, styles the
 * icon background, and keeps an ItemViewHolder in the row's tag. Every bind then stores the item
 * string in the icon and title tags so the listener can tell which action was tapped. setData
 * swaps the contents in place.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public class ComposeAdapter extends BaseAdapter{

	private final Context context;
	private final LayoutInflater inflater;
	private final View.OnClickListener clickListener;
	private ArrayList<String>items;
	/**
	 * The context must be an Activity because it is cast to get the inflater. A null list becomes
	 * an empty one, so getCount returns 0 instead of throwing.
	 */
	public ComposeAdapter(Context cntx, ArrayList<String>items, View.OnClickListener clickListener) {
		this.inflater = ((Activity) cntx).getLayoutInflater();
		this.items=items;
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		this.context = cntx;
		this.clickListener = clickListener;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow an item across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			view = inflater.inflate(R.layout.compose_item, parent, false);
			holder.containerView = (RelativeLayout) view.findViewById(R.id.compose_item_container);
			holder.titleView = (TextView) view.findViewById(R.id.compose_title);
			holder.titleView.setOnClickListener(clickListener);
			holder.titleView.setTag(items.get(position));
			holder.iconView = (TextAwesome) view.findViewById(R.id.compose_image);
			// The icon background is chosen once per inflated row from resource booleans. Portal
			// apps either tint compose_item_bg or defer to Utility.setComposeBtnColor. Other apps
			// only get a solid color when useDifferentComposeBGListColor is set.
			if(context.getResources().getBoolean(R.bool.isPortalApp)){
				if(context.getResources().getBoolean(R.bool.useDifferentComposeIConBGColor)){
					Drawable colorBgDrawable = ContextCompat.getDrawable(context, R.drawable.compose_item_bg);
					// SRC_IN keeps the drawable's shape and alpha but replaces its pixels with
					// compose_option_bg_color.
					colorBgDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.compose_option_bg_color), PorterDuff.Mode.SRC_IN));
					holder.iconView.setBackground(colorBgDrawable);
				}else{
					Utility.setComposeBtnColor(context,holder.iconView);
				}
			} else {
				if(context.getResources().getBoolean(R.bool.useDifferentComposeBGListColor)){
					int color = ContextCompat.getColor(context, R.color.compose_icon_list_bg_color);
					MAThemeUtil.INSTANCE.setViewBackgroundColor(holder.iconView, color);
				}
			}
			holder.iconView.setOnClickListener(clickListener);
			holder.iconView.setTag(items.get(position));
			holder.containerView.setOnClickListener(clickListener);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ItemViewHolder) view.getTag();
		}
				
		String value = items.get(position);
		// Any string that matches no branch below keeps this question-circle glyph.
		int iconTxt=R.string.far_fa_question_circle;
		holder.containerView.setVisibility(View.VISIBLE);
		holder.iconView.setVisibility(View.VISIBLE);
		holder.titleView.setVisibility(View.VISIBLE);
		String titleTxt = items.get(position);
		// Matching is exact and case-sensitive against the current locale's strings. The exact
		// str_more test comes before the startsWith test at the end. So the plain "More" text and
		// any longer label that begins with it both get the up-arrow glyph.
		if (value.equals(context.getString(R.string.str_ask_a_question))) {
			iconTxt = R.string.far_fa_question_circle;
		} else if (value.equals(context.getString(R.string.post_an_idea))) {
			iconTxt = R.string.far_fa_lightbulb;
			
		} else if (value.equals(context.getString(R.string.send_direct_messages))) {
			iconTxt = R.string.far_fa_envelope;
			
		} else if (value.equals(context.getString(R.string.start_chat))) {
			iconTxt = R.string.far_fa_comments;
			
		} else if (value.equals(context.getString(R.string.str_create_a)+" "+TaskCache.taskNameSingular)) {
			iconTxt = R.string.far_fa_tasks;
			
		} else if (value.equals(context.getString(R.string.str_create_a_poll))) {
			iconTxt = R.string.far_fa_chart_bar;
			
		} else if (value.equals(context.getString(R.string.share_an_update))) {
			iconTxt = R.string.far_fa_newspaper;
			
		} else if (value.equals(context.getString(R.string.str_write_a_post))) {
			iconTxt = R.string.far_fa_quote_left;
			
		} else if (value.equals(context.getString(R.string.str_update_team))) {
			iconTxt = R.string.far_fa_users;
			
		} else if (value.equals(context.getString(R.string.str_post_photo_video))) {
			iconTxt = R.string.far_fa_file_upload;
			
		} else if (value.equals(context.getString(R.string.str_give_an_award))) {
			iconTxt = R.string.far_fa_trophy;
			
		} else if (value.equals(context.getString(R.string.str_plan_an_event))) {
			iconTxt = R.string.far_fa_calendar_check;
			
		} else if (value.equals(context.getString(R.string.str_greeting))) {
			iconTxt = R.string.far_fa_gift_card;
			
		} else if (value.equals(context.getString(R.string.str_more))) {
			iconTxt = R.string.far_fa_arrow_alt_circle_up;
			
		} else if (value.equals(context.getString(R.string.start_an_idea_compaign))) {
			iconTxt = R.string.far_fa_lightbulb_exclamation;
			
		} else if (value.equals(context.getString(R.string.create_a_wiki)) || value.equals(context.getString(R.string.create_a_wiki))) {
			iconTxt = R.string.far_fa_file_word;
			
		} else if (value.equals(context.getString(R.string.str_set_reminder))) {
			iconTxt = R.string.far_fa_alarm_clock;
			
		} else if (value.equals(context.getString(R.string.create_a_note))) {
			iconTxt = R.string.far_fa_pencil_alt;
			
		} else if (value.equals(context.getString(R.string.add_a_todo))) {
			iconTxt = R.string.far_fa_list;
			
		} else if (value.equals(context.getString(R.string.add_to_media_lib))) {
			iconTxt = R.string.far_fa_image;
			
		} else if (value.startsWith(context.getString(R.string.str_more))) {
			iconTxt = R.string.far_fa_arrow_alt_circle_up;
		}
		
		
		
		// iconTxt is a string resource id, so the TextAwesome shows the glyph text that the
		// resource holds.
		holder.iconView.setText(iconTxt);
		holder.titleView.setText(titleTxt);
		// Tags are rewritten on every bind, so a recycled row hands its current item to the click
		// listener. The tag is the raw item string even when the shown title is replaced below.
		holder.iconView.setTag(titleTxt);
		holder.titleView.setTag(titleTxt);

		// These checks ignore case, unlike the icon matching. Direct messages shows
		// Utility.getDirectMessageName, greeting is formatted into send_a_direct_messages, and the
		// media library entry is formatted with ConfigurationCache.mediaGalleryLabel.
		if(titleTxt.equalsIgnoreCase(context.getString(R.string.send_direct_messages))) {
			holder.titleView.setText(Utility.getDirectMessageName(context));
		} else if(titleTxt.equalsIgnoreCase(context.getString(R.string.str_greeting))) {
			holder.titleView.setText(String.format(context.getString(R.string.send_a_direct_messages),context.getString(R.string.str_greeting) ));
		} else if(titleTxt.equalsIgnoreCase(context.getString(R.string.add_to_media_lib))) {
			holder.titleView.setText(String.format(context.getString(R.string.add_to_per), ConfigurationCache.mediaGalleryLabel));
		}
		
		return view;
	}
	
	/**
	 * Caches the three row views so a recycled row skips findViewById.
	 */
	class ItemViewHolder {
		RelativeLayout containerView;
		TextView titleView;
		TextAwesome iconView;
	}
	/**
	 * A null argument leaves the current items untouched. Otherwise the items are copied into the
	 * adapter's own list. Nothing here calls notifyDataSetChanged, so the caller must do that for
	 * the list to redraw.
	 */
	public void setData(ArrayList<String> items){
		if(items == null){
			return;
		}
		if(this.items == null){
			this.items = new ArrayList<>();
		}
		this.items.clear();
		this.items.addAll(items);
	}
}
