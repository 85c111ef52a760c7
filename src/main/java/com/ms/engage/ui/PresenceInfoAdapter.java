/*
 * Turns three parallel arrays of resource ids (icons, label strings and note strings) into list
 * rows inflated from a given layout. The row count comes from the icon array, so the other two
 * arrays must be at least as long.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;

public class PresenceInfoAdapter extends BaseAdapter {

	private int[] img;
	private int[] text;
	private int[] note;
	private Context cont;
	private int id;

	public PresenceInfoAdapter(Context context, int resource, int[] imgs, int[] texts, int[] notes) {
		cont = context;
		id = resource;
		img = imgs;
		text = texts;
		note = notes;
	}

	@Override
	public int getCount() {
		return img.length;
	}

	@Override
	public Object getItem(int position) {
		// Both the item and the item id are the drawable resource id at that position, not the row
		// index.
		return img[position];
	}

	@Override
	public long getItemId(int id) {
		return img[id];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row is inflated from the layout id given to the constructor and filled by position
		// from all three arrays.
		convertView = li.inflate(cont.getResources().getLayout(id), parent,false);

		ImageView rowimg = (ImageView) convertView.findViewById(R.id.presence_icon);
		rowimg.setImageDrawable(cont.getResources().getDrawable(img[position]));

		TextView presenceView = (TextView) convertView.findViewById(R.id.presence_text);
		presenceView.setText(cont.getResources().getString(text[position]));

		TextView infoView = (TextView) convertView.findViewById(R.id.presence_info_view);
		infoView.setText(cont.getResources().getString(note[position]));

		return convertView;
	}
}
