/*
 * Feeds the home-screen reminder list widget, one row per reminder. The constructor and each
 * onDataSetChanged call take a snapshot of the static list held by
 * ReminderWidgetFetchJobIntentService, and getCount and getViewAt read only that snapshot. Each
 * row gets a heading, a start time, an optional background color and a fill-in intent whose extras
 * identify the reminder when the row is tapped.
 */
package com.ms.engage.reminderwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.text.CommonHelpers;

import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.StringUtils;

import java.util.ArrayList;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory
{
	/**
	 * Private snapshot of the shared reminder list; it is replaced as a whole by populateListItem
	 * and never mutated in place.
	 */
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	private Context context = null;

	public ListProvider(Context context, Intent intent)
	{
		this.context = context;
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		populateListItem();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public long getItemId(int position)
	{
		// Row ids are list positions, so an id names a slot in the current snapshot, not a
		// particular reminder.
		return position;
	}
	
	@Override
	public RemoteViews getLoadingView()
	{
		// Returning null lets the platform show its default loading row.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position)
	{
		final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.list_row);
		ListItem listItem = items.get(position);
		// Heading fallback order is the plain-text short note, then the source text, then the
		// link; for example, an empty note and a null source text give the reminder_mlink as the
		// heading.
		String shortnote = KUtility.INSTANCE.fromHtml(listItem.reminder_short_note).toString();
		String source_text = listItem.reminder_source_text;
		if(shortnote != null && !TextUtils.isEmpty(shortnote)){
			source_text = shortnote;
		}	
		if(source_text == null || TextUtils.isEmpty(source_text)){
			source_text = listItem.reminder_mlink;
		}
		remoteView.setTextViewText(R.id.remheading, source_text);
		remoteView.setTextViewText(R.id.remtime, listItem.reminder_starttime);
		String reminder_color = listItem.reminder_color;
		// Expand short "#rgb" colors to "#rrggbb"
		if(reminder_color != null && reminder_color.length() == 4){
			StringBuilder builder = CommonHelpers.newBuilderFromString("#");
			// Only the characters at indexes 1 to 3 are doubled and a fresh "#" is prepended, so
			// "#f0a" becomes "#ff00aa"; strings of any other length pass through unchanged.
			builder.append(StringUtils.repeat(reminder_color.substring(1, 2),2))
			.append(StringUtils.repeat(reminder_color.substring(2, 3),2))
			.append(StringUtils.repeat(reminder_color.substring(3, 4),2));
			reminder_color = builder.toString();
		}
		// A null or empty color is skipped, so the row keeps the layout's background.
		if(!TextUtils.isEmpty(reminder_color)){
			try{
				remoteView.setInt(R.id.rlv1, "setBackgroundColor", Color.parseColor(reminder_color));
			}catch(IllegalArgumentException e){
				// Unrecognised color string: keep the layout's default background.
			}
		}
		
		// The platform merges these extras into the collection's pending-intent template; the
		// source extra carries reminder_actual_source, not reminder_source, and the keys match
		// those ReminderRowActivity reads.
		Intent fillInIntent = new Intent();
		fillInIntent.putExtra("com.ms.engage.REMINDER_MLINK", listItem.reminder_mlink);
		fillInIntent.putExtra("com.ms.engage.REMINDER_SHORT_NOTE", listItem.reminder_short_note);
		fillInIntent.putExtra("com.ms.engage.REMINDER_SOURCE_TEXT", listItem.reminder_source_text);
		fillInIntent.putExtra("com.ms.engage.REMINDER_SOURCEID", listItem.reminder_source_id);
		fillInIntent.putExtra("com.ms.engage.REMINDER_SOURCE", listItem.reminder_actual_source);
		fillInIntent.putExtra("com.ms.engage.REMINDER_SOURCE_FEED_ID", listItem.reminder_source_feed_id);
		remoteView.setOnClickFillInIntent(R.id.reminderRow, fillInIntent);

		return remoteView;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public void onDataSetChanged()
	{
		// Takes a fresh snapshot so that the widget's next getCount and getViewAt calls see the
		// list as it is now.
		populateListItem();
	}
	
	@Override
	public void onDestroy()
	{
	}
	
	/**
	 * The clone is a shallow copy: later adds or removes on the shared list do not change this
	 * factory's count between refreshes, though the ListItem objects themselves are shared; a null
	 * shared list yields an empty widget.
	 */
	public void populateListItem()
	{
		final ArrayList<ListItem> remList = ReminderWidgetFetchJobIntentService.listItemList;
		if(remList != null){
			items = (ArrayList<ListItem>) remList.clone();
		}else{
			items = new ArrayList<ListItem>();
		}
	}
}
