/*
 * Binds each LeaderboardItem of a fixed list to a grid cell. A cell's holder is created only when
 * the cell is new, and is taken back from the view's tag when the cell is recycled.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of a leaderboard grid: picture, rank and name, and the award count. Each cell's tag is its
 * ViewHolder, whose e is the cell's item.
 */
public class LeaderBoardGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<LeaderboardItem> items;

	public LeaderBoardGridAdapter(Context context, List<LeaderboardItem> items) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.items = items != null ? items : new ArrayList<>();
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
		// Ids are positions, not item identities.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.leaderboard_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.leaderboard_image);
			holder.name = convertView.findViewById(R.id.leaderboard_name);
			holder.count = convertView.findViewById(R.id.leaderboard_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LeaderboardItem item = items.get(position);
		// e is reassigned on every bind, so a recycled cell's holder always refers to the item now
		// shown.
		holder.e = item;
		String rank = item.getRank();
		// With a rank the text reads like "3. Name"; a null or empty rank shows the name alone.
		holder.name.setText(rank != null && !rank.isEmpty() ? rank + ". " + item.getName() : item.getName());
		holder.count.setText(item.award_count);
		// Every bind sets a URI, an empty one when the item has no image, so a recycled cell's
		// earlier URI is always replaced.
		if (item.getImage() != null && !item.getImage().isEmpty())
			holder.image.setImageURI(item.getImage());
		else
			holder.image.setImageURI("");
		return convertView;
	}

	static class ViewHolder {
		LeaderboardItem e;
		SimpleDraweeView image;
		TextView name;
		TextView count;
	}
}
