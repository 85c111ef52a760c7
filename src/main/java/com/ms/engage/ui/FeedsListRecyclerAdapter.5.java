package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.piechart.Utils;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
	private OnLoadMoreListener loadMoreListener;
	private View.OnClickListener itemClickListener;
	/**
	 * A soft reference may be cleared, so contextRef.get() can return null.
	 */
	private SoftReference<Context> contextRef;
	private Resources resources;
	private WeakReference<Activity> activityRef;
	private OnChartValueSelectedListener chartValueListener;
	private int highlightColor;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void bindPollView(TextView pollText, LinearLayout pollView, Feed feed, int position) {
		long timeMillis;
		String formatTimeOfFeedToString;
		StringBuilder closePollTimeValue;

		// Only category 6 shows the poll block; any other feed, or a null feed, hides it.
		if (feed != null && feed.intCategory == 6) {

			Set<Map.Entry<Integer, Integer>> polslSet = feed.pollOptionsValuesMap.entrySet();

			pollView.setVisibility(View.VISIBLE);
			pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
			pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
			LinearLayout voteLayout = pollView.findViewById(R.id.voteLayout);


			int totalVotes = 0;
            // With no close time, only a closed poll shows a line of text.
            if(feed.pollCloseTime == null || feed.pollCloseTime.isEmpty()) {
            	if(!feed.isPollClosed){
					pollText.setVisibility(View.GONE);
				}else{
					pollText.setText(R.string.poll_closed_txt);
					pollText.setTextColor(resources.getColor(R.color.light_red));
					pollText.setVisibility(View.VISIBLE);
				}
            }else{
            	if(!feed.isPollClosed) {

					// Throws NumberFormatException if the close time is not a whole number.
					timeMillis = Long.parseLong(feed.pollCloseTime);
					// a 10-digit close time is in seconds
					if (new StringBuilder(CommonHelpers.newBuilderFromString("").append(feed.pollCloseTime).toString()).length() == 10) {
						timeMillis *= 1000;
					}
					formatTimeOfFeedToString = TimeUtility.formatTimeOfFeedToString(timeMillis, Engage.pollTimeFormat);
					closePollTimeValue = new StringBuilder();
					closePollTimeValue.append(resources.getString(R.string.voting_closes));
					closePollTimeValue.append(" ");
					closePollTimeValue.append(formatTimeOfFeedToString);
					pollText.setText(closePollTimeValue.toString());
					pollText.setTextColor(resources.getColor(R.color.grey));
					pollText.setVisibility(View.VISIBLE);
				}else{
					pollText.setText(R.string.poll_closed_txt);
					pollText.setTextColor(resources.getColor(R.color.light_red));
					pollText.setVisibility(View.VISIBLE);
				}
			}

			// Results are shown once the poll is closed or the user has voted; otherwise the
			// voting controls are shown.
			if(feed.isPollClosed || (!(feed.yourVote == null || feed.yourVote.isEmpty()))) {

				voteLayout.setVisibility(View.VISIBLE);
				LinearLayout pollMultiVoteLayout = voteLayout.findViewById(R.id.voteMultiChoiceLayout);
				// Clears choices left over from a recycled row; only the results are shown here.
				pollMultiVoteLayout.removeAllViews();
				pollMultiVoteLayout.setVisibility(View.VISIBLE);
				voteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
				Button voteBtn = pollView.findViewById(R.id.voteBtn);
				voteBtn.setVisibility(View.GONE);
				// A copy, so dropping the blank entry below leaves feed.pollOptionsList unchanged
				// for the index lookups.
				ArrayList<String> pollOptions = new ArrayList<>(feed.pollOptionsList);
				pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);

				// [start] to display Poll Chart
				PieChart pieChart = pollView.findViewById(R.id.chart1);
				LinearLayout barChartLayout = pollView.findViewById(R.id.barChartLayout);

				// calculate total votes
				for(Map.Entry<Integer, Integer> entry: polslSet) {
					totalVotes = totalVotes + entry.getValue();
				}
				
				// to avoid divide by zero
				if(totalVotes != 0) {
					if (feed.chartResultFormat.equalsIgnoreCase("pie")) {
						barChartLayout.setVisibility(View.GONE);
						pieChart.setVisibility(View.VISIBLE);

						pieChart.setUsePercentValues(true);
						pieChart.getDescription().setEnabled(false);
						pieChart.setExtraOffsets(5, 10, 5, 5);

						pieChart.setDragDecelerationFrictionCoef(0.95f);

						pieChart.setDrawHoleEnabled(false);
						pieChart.setTransparentCircleAlpha(110);
						pieChart.setTransparentCircleRadius(32f);
						pieChart.setDrawCenterText(true);
						pieChart.setRotationAngle(270);
						pieChart.setRotationEnabled(false);
						pieChart.setHighlightPerTapEnabled(true);
						pieChart.getLegend().setEnabled(false);
						pieChart.setEntryLabelColor(Color.WHITE);
						pieChart.setEntryLabelTextSize(Utils.convertDpToPixel(12F));
						ArrayList<PieEntry> yVals1 = new ArrayList<>();
						// A four-entry list with a blank first entry has that entry dropped, so
						// only real options get slices.
						if(pollOptions.size() == 4 && pollOptions.get(0).isEmpty()){
							pollOptions.remove(0);
						}
						for (int i = 0; i < pollOptions.size(); i++) {
							int optPosition = i;
							// Checks the feed's own list, not the copy, because the copy may
							// already have lost its blank first entry. With ["", "A", "B", "C"], i
							// = 0 reads map key 1, so labels stay matched to vote counts.
							if(feed.pollOptionsList.size() == 4){
								String post = feed.pollOptionsList.get(0);
								if(post.isEmpty()){
									optPosition = i+1;
								}
							}
							// An option with no entry in the map counts as zero votes.
							Integer valInt = feed.pollOptionsValuesMap.get(optPosition);
							if (valInt == null) valInt = 0;
							// 3 of 8 votes gives 37.5; the label shows the count and the rounded
							// value, e.g. "A 3 [38%]".
							float votePerct = (valInt * 100.0f) / totalVotes;
							yVals1.add(new PieEntry(votePerct, pollOptions.get(i) + " " + valInt + " [" + Math.round(votePerct) + "%]", optPosition, feed.id));
						}

						PieDataSet dataSet = new PieDataSet(yVals1, "");
						dataSet.setColors(FeedDetailsView.pieColors,contextRef.get());
						dataSet.setSliceSpace(2f);
						dataSet.setSelectionShift(1f);

						PieData data = new PieData(dataSet);
						data.setValueFormatter(new PercentFormatter());
						data.setValueTextSize(5f);
						data.setValueTextColor(Color.WHITE);
						pieChart.setData(data);
						pieChart.invalidate();
						pieChart.getLegend().setEnabled(false);

						// To display poll options
						RecyclerView optionsRecycler = pollView.findViewById(R.id.optionsRecycler);
						optionsRecycler.setVisibility(View.VISIBLE);
						optionsRecycler.setNestedScrollingEnabled(false);
						optionsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get()));
						PollOptionAdapter pollOptionAdapter = new PollOptionAdapter(contextRef.get(), yVals1, chartValueListener);
						optionsRecycler.setAdapter(pollOptionAdapter);
						// [end] To display poll options

						pieChart.setOnChartValueSelectedListener(chartValueListener);
						// [end] to display pie Chart
					} else {
						pieChart.setVisibility(View.GONE);
						barChartLayout.setVisibility(View.VISIBLE);

						if(pollOptions.size() == 4 && pollOptions.get(0).isEmpty()){
							pollOptions.remove(0);
						}
						barChartLayout.removeAllViews();
						ArrayList<Integer> percentValues = new ArrayList<>();
						for (int i = 0; i < pollOptions.size(); i++) {
							int optPosition = i;
							if(feed.pollOptionsList.size() == 4){
								String post = feed.pollOptionsList.get(0);
								if(post.isEmpty()){
									optPosition = i+1;
								}
							}
							Integer votes = feed.pollOptionsValuesMap.get(optPosition);
							int votesInt = (votes != null ? votes : 0);
							// Each bar is rounded on its own, so the bars need not total 100.
							// Three equal options give 33 each, totalling 99.
							int percntTxt = Math.round((votesInt * 100.0f) / totalVotes);
							percentValues.add(percntTxt);
						}
						
						for(int i =0; i< pollOptions.size(); i++) {
							// Gives the same result on every pass. Every bar equal to the top
							// value is highlighted, so ties colour several bars.
							int maxValue = Collections.max(percentValues);

							View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.bar_chart_item_layout,null);
							TextView percentTxt = view.findViewById(R.id.optionLabel);
							percentTxt.setText(percentValues.get(i)+"%");

							ProgressBar progressBar = view.findViewById(R.id.barItem);
							progressBar.setProgress(percentValues.get(i));

							TextView optionTxt = view.findViewById(R.id.barLabel);

							if(maxValue <= percentValues.get(i)) {
								progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_IN));
							}

							optionTxt.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.poll_bar_txt_color));
							progressBar.setOnClickListener(view1 -> {

								String feedId = feed.feedId;
                                // Every bar opens the comment list with option id "-1", whichever
                                // bar was tapped.
                                String optId = "-1";

                                Intent intent = new Intent(contextRef.get(), PollCommentsList.class);
                                intent.putExtra("feedId", feedId);
                                intent.putExtra("optionId", optId);
                                if (activityRef.get() instanceof BaseFeedListActivity) {
                                    ((BaseFeedListActivity) activityRef.get()).isActivityPerformed = true;

                                    ((BaseFeedListActivity) activityRef.get()).startActivity(intent);
                                } else if (activityRef.get() instanceof ProjectWallScreen) {
                                    ((ProjectWallScreen) activityRef.get()).isActivityPerformed = true;
                                    ((ProjectWallScreen) activityRef.get()).startActivity(intent);
                                }
							});
							optionTxt.setText(pollOptions.get(i));
							barChartLayout.addView(view);
						}
					}
				} else {
					// With no votes at all, neither chart is shown.
					pieChart.setVisibility(View.GONE);
					barChartLayout.setVisibility(View.GONE);
				}


			}else{
				// when poll is open
				voteLayout.setVisibility(View.VISIBLE);
				voteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
				LinearLayout pollMultiVoteLayout = voteLayout.findViewById(R.id.voteMultiChoiceLayout);
				RadioGroup pollRadioLayout = voteLayout.findViewById(R.id.voteRadioGrpLayout);
				if(feed.pollMultiplVoteAllowed) {
					pollMultiVoteLayout.removeAllViews();
					pollMultiVoteLayout.setVisibility(View.VISIBLE);
					pollRadioLayout.setVisibility(View.GONE);
					for (int i = 0; i < feed.pollOptionsList.size(); i++) {
						LayoutInflater inflater1 = LayoutInflater.from(contextRef.get());
						View view = inflater1.inflate(R.layout.checkbox_layout, null);
						CheckBox optionRadioButton =  view.findViewById(R.id.checktxtview);
						optionRadioButton.setText(feed.pollOptionsList.get(i));
						// The id is the option's index. Blank options are not skipped here, so a
						// child's position in the layout equals its option index.
						optionRadioButton.setId(i);
						MAThemeUtil.INSTANCE.setCheckBoxColor(optionRadioButton);
						// The CheckBox itself is added, because the vote click casts every child
						// of this layout to CheckBox.
						pollMultiVoteLayout.addView(optionRadioButton);
					}
				}else{
					pollMultiVoteLayout.setVisibility(View.GONE);
					pollRadioLayout.setVisibility(View.VISIBLE);

					// Cleared before the buttons are removed, so a recycled row doesn't keep the
					// previous feed's selection.
					pollRadioLayout.clearCheck();
					pollRadioLayout.removeAllViews();
					for (int i = 0; i < feed.pollOptionsList.size(); i++) {
						String option = feed.pollOptionsList.get(i);
						if (option != null && !option.isEmpty()) {
							RadioButton optionRadioButton;
							LayoutInflater inflater1 = LayoutInflater.from(contextRef.get());
							View view = inflater1.inflate(R.layout.checkbox_radio_button, null);
							optionRadioButton = view.findViewById(R.id.radio_button);
							optionRadioButton.setText(option);
							// The id is the option's index in pollOptionsList, which the vote
							// click uses as a list index. Blank options are skipped but keep their
							// original index.
							optionRadioButton.setId(i);
							MAThemeUtil.INSTANCE.setRadioColor(optionRadioButton); //optional button theme
							pollRadioLayout.addView(view);
						}
					}
				}
				
				Button voteBtn = pollView.findViewById(R.id.voteBtn);
				voteBtn.setTag(feed);
				// The row position is kept under its own key, next to the feed tag.
				voteBtn.setTag(R.id.voteBtn, position);
				voteBtn.setVisibility(View.VISIBLE);
				MAThemeUtil maThemeUtil = MAThemeUtil.INSTANCE;
				maThemeUtil.setThemeSelectorBackground(voteBtn);
				voteBtn.setOnClickListener(view -> {
					HashMap<String, Object> data1 = new HashMap<>();
					data1.put("feed", feed);
					// Whichever group is visible decides between a single-choice and a
					// multi-choice vote.
					if(pollRadioLayout.getVisibility() == View.VISIBLE) {
						int selectedPollOption = pollRadioLayout.getCheckedRadioButtonId();
						if (selectedPollOption != -1) {
							String optionName = feed.pollOptionsList.get(selectedPollOption);
							data1.put("optionID", "" + selectedPollOption);
							data1.put("optionString", optionName);
							// Replaces the feed tag with the map, so itemClickListener receives
							// the map on a vote.
							view.setTag(data1);
							itemClickListener.onClick(view);
						} else {
							MAToast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.str_select_poll_choice), 0);
						}
					} else if(pollMultiVoteLayout.getVisibility() == View.VISIBLE){
						StringBuilder selectedMultiOption = new StringBuilder();
						int size = pollMultiVoteLayout.getChildCount();
						for (int i = 0; i < size; i++) {
							CheckBox item = (CheckBox) pollMultiVoteLayout.getChildAt(i);
							if(item.isChecked()){
								selectedMultiOption.append(i).append(",");
							}
						}
						if(selectedMultiOption.length() > 0){
							// Drops the trailing comma: "0,2," becomes "0,2".
							selectedMultiOption = new StringBuilder(selectedMultiOption.substring(0, selectedMultiOption.length() - 1));
							data1.put("optionID", selectedMultiOption.toString());
							view.setTag(data1);
							itemClickListener.onClick(view);
						}else {
							MAToast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.str_select_poll_choice), 0);
						}
					}
				});
				pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
				pollView.findViewById(R.id.barChartLayout).setVisibility(View.GONE);
			}
		}else {
			pollView.setVisibility(View.GONE);
			pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
			pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
		}
	}

}
