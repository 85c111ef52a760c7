/*
 * Shows the core values held in Cache.coreValueList as a checkable list and returns the ones the
 * user picks to the calling activity. onCreate seeds selectedCoreValues from the launching intent.
 * onResume either shows the cached list at once or requests it, and then cacheModified and
 * handleUI turn the response into a rebuilt list. The adapter's row clicks and the Done handler in
 * onClick share selectedCoreValues: the adapter adds and removes models, and onClick sends the
 * final list back as the activity result.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectCoreValueListScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private CoreValuesAdapter adapter;
    private EmptyRecyclerView coreValueRecycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private MAToolBar toolBar;

    /**
     * Starts empty and is replaced in onCreate when the intent carries a prior selection.
     * Membership checks, removals and the checked state all go through CoreValue.equals, so a
     * passed-in copy of a cached value counts as selected only if equals matches it.
     */
    private ArrayList<CoreValue> selectedCoreValues = new ArrayList<>();

    /**
     * Adapter for the core value list
     */
    public class CoreValuesAdapter extends RecyclerView.Adapter<CoreValuesAdapter.ViewHolder> {

        /**
         * List of core values to be shown
         */
        private List<CoreValue> values;

        /**
         * The default constructor
         *
         * @param list list of items to be shown
         */
        public CoreValuesAdapter(List<CoreValue> list) {
            // Keeps the list reference without copying it; the activity passes Cache.coreValueList
            // itself.
            values = list;
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int pos) {
            // The local name shadows the values field; from here on it means the single model at
            // this position.
            final CoreValue values = this.values.get(pos);
            viewHolder.nameView.setText(values.name);
            viewHolder.nameView.setTag(values);
            // Reads the model back from the tag rather than capturing the position, so a recycled
            // row always toggles the item it currently shows.
            viewHolder.nameView.setOnClickListener(view -> {
            	CheckedTextView chkView = (CheckedTextView) view;
        		if (chkView.isChecked()) {
                    chkView.setChecked(false);
                    selectedCoreValues.remove((CoreValue) chkView.getTag());
        		} else {
        			chkView.setChecked(true);
                    selectedCoreValues.add((CoreValue) chkView.getTag());
        		}
            });
            
            // Set on every bind because rows are recycled; without it a reused row would keep the
            // check mark of the item it showed before.
            viewHolder.nameView.setChecked(selectedCoreValues.contains(values));
            viewHolder.colorBar.setVisibility(View.VISIBLE);
            // The stored colour lacks the leading hash, so it is prefixed before parsing, e.g.
            // "3A7BD5" becomes "#3A7BD5". Color.parseColor throws IllegalArgumentException on a
            // value it cannot parse.
            viewHolder.colorBar.setBackgroundColor(Color.parseColor(CommonHelpers.newBuilderFromString("#").append(values.color).toString()));
        }

        @NonNull
        @Override
        public CoreValuesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_skills_item, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * Sets new data to the adapter
         *
         * @param list of core values to show
         */
        public void setData(List<CoreValue> list) {
            values = list;
            // Rebinds every row, which also reapplies the checked state from selectedCoreValues.
            notifyDataSetChanged();
        }

        /**
         * CoreValuesAdapter view holder
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * View to show the core value's name
             */
            AppCompatCheckedTextView nameView;
            ImageView colorBar;

            /**
             * Default constructor
             *
             * @param view root view of the single row
             */
            public ViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
                colorBar = view.findViewById(R.id.item_img);
            }
        }
    }

    @Override
    public void onRefresh() {
		// Pull-to-refresh only resends the request; the spinner is stopped later in handleUI once
		// cacheModified reports the response.
		RequestUtility.sendCoreValuesRequest(this);
    }
    @Override
    protected void onCreate (final Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_core_values);
        coreValueRecycler = findViewById(R.id.core_value_list);
        swipeRefreshLayout  = findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = findViewById(R.id.progressBar);

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, this);
        UiUtility.setRecyclerDecoration(coreValueRecycler, R.id.emptyView, this, swipeRefreshLayout);
        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(this, headerBar);
        toolBar.setActivityName(getString(R.string.str_give_an_award), this,true);
		headerBar.setNavigationOnClickListener(v -> {
					isActivityPerformed = true;
					finish();
		});
        // This activity is registered as the listener for the Done text button.
        toolBar.setTextButtonAction(R.string.done, getString(R.string.done), this);
        // Without this key the selection stays the empty list created at the field.
        if(getIntent().getExtras().containsKey("selectedCoreValues")) {
            selectedCoreValues = getIntent().getExtras().getParcelableArrayList("selectedCoreValues");
        }

        TextView title_view = findViewById(R.id.title_view);
        title_view.setText(String.format(getString(R.string.str_select_formatted),ConfigurationCache.CoreValuesLabel));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.hideKeyboard(this);
        // An empty or null cache falls through to a network request with a visible progress bar,
        // so the list is filled only after the response arrives.
        Vector<CoreValue> copy = Cache.coreValueList;
        if (copy != null && !copy.isEmpty()) {
            restoreRecentModels();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            RequestUtility.sendCoreValuesRequest(this);
        }
    }

    /**
     * Creates the adapter on the first call and only swaps its data afterwards, so the recycler
     * keeps a single adapter instance. The empty-view text is set here with the configured label,
     * for the case where the cache comes back empty.
     */
    private void restoreRecentModels() {
        if (adapter != null) {
            adapter.setData(Cache.coreValueList);
        } else {
            adapter = new CoreValuesAdapter(Cache.coreValueList);
            coreValueRecycler.setAdapter(adapter);
        }
		progressBar.setVisibility(View.GONE);
        TextView title_view = findViewById(R.id.emptyView);
        title_view.setText(String.format(getString(R.string.str_format_no_available),ConfigurationCache.CoreValuesLabel));
    }

    @Override
    public MResponse cacheModified(final MTransaction mTransaction) {
    	// The base class handles the response first. Only request type 100 is turned into a UI
    	// message: what 1, arg1 the request type, and arg2 4 on error or 3 on success.
    	MResponse mresponse = super.cacheModified(mTransaction);
        final int requestType = mTransaction.requestType;
        if (requestType == 100) {
		    // For example, a failed request 100 posts (1, 100, 4), and handleUI then stops the
		    // spinners without rebuilding the list.
		    Message message = mresponse.isError ? mHandler.obtainMessage(1,requestType, 4) : mHandler.obtainMessage(1,requestType, 3);
		    mHandler.sendMessage(message);
        }
        return mresponse;
    }

    @Override
    public void handleUI(Message message) {
    	super.handleUI(message);
        if (message.what == 1) {
			if (message.arg1 == 100) {
				// Both indicators are cleared for success and failure alike, so a failed refresh
				// does not leave a spinner running.
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				// Only a success code rebuilds the list from the updated cache.
				if (message.arg2 != 4 && message.arg2 == 3) {
					restoreRecentModels();
				}
			}
        }
    }

    @Override
    public void onClick (final View view) {
        switch (view.getId()) {
            case R.id.action_btn: {
                Intent data = new Intent();
                // Returns the selection under the same key that onCreate reads, so passing it back
                // into a new launch restores the checks.
                data.putExtra("selectedCoreValues",selectedCoreValues);
                isActivityPerformed=true;
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            }
        }
        // Runs for every click, including after finish has been requested for Done.
        super.onClick(view);
    }


}
