/*
 * Drives an expandable leaderboard list in which each header row carries a duration filter spinner
 * and each group has exactly one child: a three-column grid of that group's LeaderboardItem
 * entries, looked up in the child map by the group's title. Group 0's spinner reads and writes the
 * parent fragment's user filter, and group 1's the team filter. The grid's height is worked out by
 * measuring every cell, and tapping a cell opens a user profile or team details screen depending
 * on the item's type.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;

import java.util.HashMap;
import java.util.List;

public class ExpandableLeaderBoardListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups;// header titles
	/**
	 * Keyed by group title, since getChildView looks up a group's items with the title that
	 * getGroup returns, so keys must equal the strings in groups.
	 */
	private HashMap<String, List<LeaderboardItem>> childMap;
	private LayoutInflater inflater;
	LeaderboardParentFragment parentFragment;
	BaseActivity activity;
	public ExpandableLeaderBoardListAdapter(Context context, List<String> groups, HashMap<String, List<LeaderboardItem>> childern, LeaderboardParentFragment leaderboardListFragment, BaseActivity activity) {
		this.context = context;
		this.groups = groups;
		this.childMap = childern;
		this.parentFragment = leaderboardListFragment;
        this.inflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	public Object getChild(int groupPosition, int childPosititon) {
		return childMap.get(groups.get(groupPosition)).size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.expandable_leaderboard_list_view, null);
		}
		View expandableLL = convertView;
		CustomLeaderBoardGridView gridview = expandableLL.findViewById(R.id.GridView_toolbar);
		 
		gridview.setNumColumns(3);
		gridview.setHorizontalSpacing(35);
		gridview.setVerticalSpacing(35);
		if (childMap != null && childMap.size() > 0) {
			LeaderBoardGridAdapter adapter = new LeaderBoardGridAdapter(context,childMap.get(getGroup(groupPosition)));

			gridview.setAdapter(adapter);
			
			int totalHeight=0, itemHeight=0;
            for (int i = 0; i < adapter.getCount(); i++)
            {
                // Each cell is built without a recycled view and measured with 0, 0 (unspecified)
                // to get its natural height; itemHeight ends as the last cell's height.
                LinearLayout listItem = (LinearLayout) adapter.getView(i, null, gridview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
                itemHeight = listItem.getMeasuredHeight();
            }
            if(itemHeight != 0){
                // Integer division of total by item height gives the cell count, then rows are
                // that count over 3 columns rounded up, plus 100 px: for 7 cells of 120 px,
                // 840/120 = 7, 7/3.0 = 2.33, a fraction remains, so height = 3*120+100 = 460.
                double numberOfRows = (totalHeight/itemHeight)/3.0;
                if((numberOfRows - (int)numberOfRows) > 0){
                    gridview.SetHeight(((int)numberOfRows+1)*itemHeight+100);
                }else{
                    gridview.SetHeight((int)numberOfRows*itemHeight+100);
                }
            }else{
            	// Reached when the grid has no cells or they measure zero high.
            	gridview.SetHeight(100);
            }			
		}

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// The item comes from the holder that LeaderBoardGridAdapter tags on each cell;
				// cells without a holder or item are ignored.
				LeaderBoardGridAdapter.ViewHolder holder = (LeaderBoardGridAdapter.ViewHolder) arg1.getTag();
				if (holder != null) {
					LeaderboardItem item = holder.e;
					if (item != null) {
						Intent intent = null;
						if (item.getType().equalsIgnoreCase("user")) {
							// The id is made a string to compare with the signed-in user's
							// Engage.felixId, which picks the self profile over a colleague
							// profile.
							String strVal = CommonHelpers.appendTwoAndString(new StringBuilder(), item.id, "");

							if (strVal.equals(Engage.felixId)) {
								intent = new Intent(context, SelfProfileView.class);
							} else {
								intent = new Intent(context, ColleagueProfileView.class);
							}
							intent.putExtra("felixId", strVal);
							intent.putExtra("following", "");
							intent.putExtra("currentTabNumber", 1);
							// Only the user intent gets FLAG_ACTIVITY_NEW_TASK; the team intent is
							// started from the same context without it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (activity != null) {
								activity.isActivityPerformed = true;
							}
						}else if (item.getType().equalsIgnoreCase("team")) {
							String strVal = CommonHelpers.appendTwoAndString(new StringBuilder(), item.id, "");
							intent = new Intent(context,ProjectDetailsView.class);
							intent.putExtra("projectId",strVal);
							intent.putExtra("FROM_LINK",true);
							if (activity != null) {
								activity.isActivityPerformed = true;
							}
						}
						else {
							return;
						}
						context.startActivity(intent);
					}
				}
			}
		});
        
        return convertView;
	}

	/**
	 * One child per group, because the whole group is shown by the single grid built in
	 * getChildView.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);

	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;

	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.leaderboard_expandablelist_group, null);
		}
		TextView lblListHeader = convertView.findViewById(R.id.tv_headder);
		final Spinner spinner = convertView.findViewById(R.id.spinner1);
		// The tag records which group this spinner serves; the listener below is attached only
		// once per view, so reading the tag on each selection makes a recycled header apply the
		// filter of the group it now shows.
		spinner.setTag(groupPosition);
		int pos = -1;
		if (groupPosition == 0) {
			pos = parentFragment.getSelectedUserFilterPosition();
			// Restores the fragment's stored choice without animation; the listener ignores a
			// position equal to the stored one, so this restore does not reapply the filter.
			spinner.setSelection(pos, false);
		} else if (groupPosition == 1) {
			pos = parentFragment.getSelectedTeamFilterPosition();
			spinner.setSelection(pos, false);
		}
		if (spinner.getOnItemSelectedListener() == null) {
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					int index = (int) spinner.getTag();
					if (index == 0) {
						if (position != parentFragment.getSelectedUserFilterPosition())
							parentFragment.setUserDurationFilter(position);
					} else if (index == 1) {
						if (position != parentFragment.getSelectedTeamFilterPosition())
							parentFragment.setTeamDurationFilter(position);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		((ExpandableListView) parent).expandGroup(groupPosition);
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
