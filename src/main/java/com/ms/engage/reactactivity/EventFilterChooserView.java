/*
 * Activity that lets the user pick a calendar event filter and returns it as the
 * "SELECTED_EVENT_FILTER" extra. onCreate builds a tree with a root under id "0" and parent "-1",
 * with the top-level categories beneath it. Under the custom category it adds one child per cached
 * custom setting whose event category is "U", and every node goes into masterEventFilter by id.
 * The adapter shows one level at a time, with tempCategoryID naming that level, and back
 * navigation climbs to the parent until the root's "-1" ends the activity. Done reads the
 * adapter's selection in its current mode and finishes with RESULT_OK.
 */
package com.ms.engage.reactactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.CustomEventSettingItem;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventFilterChooserView extends EngageBaseActivity implements View.OnClickListener {

    MAToolBar toolBar;
    EventChooserViewItemCheckboxBaseAdapter adapter;
    /**
     * Id of the category whose children are shown; "0" is the root built in onCreate.
     */
    public String tempCategoryID = "0";
    protected SoftReference<EventFilterChooserView> _instance;
    ListView listView;
    /**
     * Filter id passed in by the caller; empty when the intent carries none.
     */
    public String selectedFilterMenu = "";

    /**
     * Comma-separated ids of custom events chosen earlier, read from preferences only when the
     * preselected filter is the custom one.
     */
    String customFilterSelection = "";

    /**
     * Every node of the tree keyed by id, including the root under "0"; used to find parents and
     * to resolve preselected ids.
     */
    public HashMap<String, EventFilterCategory> masterEventFilter = new HashMap<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new SoftReference<>(this);
        Intent intent = getIntent();



        if(intent!=null && intent.getExtras()!=null){
            Bundle extras = intent.getExtras();
            if(extras!=null && extras.containsKey(Constants.SELECTED_LOCATION)){

                selectedFilterMenu = extras.getString(Constants.SELECTED_LOCATION);

                if(selectedFilterMenu.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom)))
                    customFilterSelection = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("calendar_custom_filter_selected","");
            }
        }

        setContentView(R.layout.category_chooser_list_layout);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.headerBar);
        this.toolBar = new MAToolBar(_instance.get(), mToolBar);

        toolBar.setActivityName(this.getString(R.string.select_event_type),_instance.get(), true);

        // The Done button is shown from the start.
        toolBar.setTextButtonAction(R.string.done, this.getString(R.string.done), _instance.get());

        // The names in this array decide which top-level categories exist; a name that matches
        // none of the known strings below is skipped.
        String[] values = this.getResources().getStringArray(R.array.calendar_list_filters_new);

        listView = (ListView) this.findViewById(R.id.list_view_with_checkbox);

        this.findViewById(R.id.progress_large).setVisibility(View.GONE);

        ArrayList<EventFilterCategory> categoryList = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            String filterName = values[i];

            EventFilterCategory category = new EventFilterCategory();

            // Each known filter becomes a top-level node under "0" whose id and text are the same
            // localized string.
            if (filterName.equalsIgnoreCase(getString(R.string.everything_str))) {
                category.setItemID(this.getString(R.string.everything_str));
                category.setItemText(this.getString(R.string.everything_str));
                category.parentID = "0";
                categoryList.add(category);

                masterEventFilter.put(category.getItemID(), category);
            }
            else if (filterName.equalsIgnoreCase(getString(R.string.str_calendar_filter_specialDate))) {
                category.setItemID(this.getString(R.string.str_calendar_filter_specialDate));
                category.setItemText(this.getString(R.string.str_calendar_filter_specialDate));
                category.parentID = "0";
                categoryList.add(category);

                masterEventFilter.put(category.getItemID(), category);
            }
            else if (filterName.equalsIgnoreCase(getString(R.string.str_calendar_filter_birthday))) {
                category.setItemID(this.getString(R.string.str_calendar_filter_birthday));
                category.setItemText(this.getString(R.string.str_calendar_filter_birthday));
                category.parentID = "0";
                categoryList.add(category);

                masterEventFilter.put(category.getItemID(), category);
            }
            else if (filterName.equalsIgnoreCase(getString(R.string.str_calendar_filter_reminder))) {
                category.setItemID(this.getString(R.string.str_calendar_filter_reminder));
                category.setItemText(this.getString(R.string.str_calendar_filter_reminder));
                category.parentID = "0";
                categoryList.add(category);

                masterEventFilter.put(category.getItemID(), category);
            }
            else if (filterName.equalsIgnoreCase(getString(R.string.str_calendar_filter_event))) {
                category.setItemID(this.getString(R.string.str_calendar_filter_event));
                category.setItemText(this.getString(R.string.str_calendar_filter_event));
                category.parentID = "0";
                categoryList.add(category);

                masterEventFilter.put(category.getItemID(),category);
            }
            else if (filterName.equalsIgnoreCase(getString(R.string.str_calendar_filter_allevent))) {
                category.setItemID(this.getString(R.string.str_calendar_filter_allevent));
                category.setItemText(this.getString(R.string.str_calendar_filter_allevent));
                category.parentID = "0";
                categoryList.add(category);

                masterEventFilter.put(category.getItemID(),category);
            } else if (filterName.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) {
                category.setItemID(this.getString(R.string.str_calendar_filter_custom));
                category.setItemText(this.getString(R.string.str_calendar_filter_custom));
                category.parentID = "0";
                // The custom category is the only one whose children are chosen with multiple
                // selection.
                category.selectionMode = EventChooserViewItemCheckboxBaseAdapter.MULTIPLE_CHOICE;
                categoryList.add(category);

                masterEventFilter.put(category.getItemID(),category);

                if(Cache.customEventSettings.size() > 0){
                    for (int j = 0; j < Cache.customEventSettings.size(); j++) {
                        CustomEventSettingItem item = Cache.customEventSettings.get(j);
                        // Only settings with event category "U" become children; their ids are the
                        // settings' own ids, which share one key space with the top-level names in
                        // masterEventFilter.
                        if(item.getEventCategory().equalsIgnoreCase("U")){
                            EventFilterCategory child = new EventFilterCategory();
                            child.parentID = category.getItemID();
                            child.setItemID(item.getID());
                            child.setItemText(item.getName());
                            category.childrenList.add(child);

                            masterEventFilter.put(item.getID(),child);
                        }

                    }
                }

            }

        }
        // The root has no id set and is stored under key "0"; its parent "-1" marks the top for
        // back navigation.
        EventFilterCategory rootCategory = new EventFilterCategory();
        rootCategory.parentID = "-1";
        rootCategory.childrenList = categoryList;
        masterEventFilter.put("0",rootCategory);


        adapter = new EventChooserViewItemCheckboxBaseAdapter(_instance.get(), categoryList);

        // The caller's filter id overrides the cached one the adapter started with.
        if(this.selectedFilterMenu.length() > 0){
            adapter.selectedCat = this.selectedFilterMenu;

            if(selectedFilterMenu.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))){
                if(!customFilterSelection.isEmpty()){
                    // For example, "12,15," splits into 12 and 15, because split drops trailing
                    // empty strings; ids not found in masterEventFilter are ignored.
                    String[] eventFilterIds = customFilterSelection.split(",");

                    for (int i = 0; i < eventFilterIds.length; i++) {
                        String key = eventFilterIds[i];

                        EventFilterCategory category =  masterEventFilter.get(key);
                        if(category!=null){
                            adapter.selectedCategoryMap.put(key, category);
                        }
                    }
                }

            }
        }

        // The empty-state view shows only when the array matched no known filter.
        if(categoryList.size() == 0)
        {
            this.findViewById(R.id.viewNoCategory).setVisibility(View.VISIBLE);
        }
        else
            this.findViewById(R.id.viewNoCategory).setVisibility(View.GONE);

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // After 300 ms, by which time getView may have set selectedPosition for the preselected
        // row, the list scrolls to that row.
        mHandler.postDelayed(() -> {
            if(adapter!=null && listView!=null)
                if(adapter.selectedPosition != -1){
                    listView.setSelection(adapter.selectedPosition);
                    adapter.notifyDataSetChanged();
                }
        },300);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key climbs one level: the parent becomes the shown level, with its
            // children, its selection mode and a cleared multiple-choice map. A missing entry
            // counts as the top, and at the top parent "-1" cancels the activity.
            EventFilterCategory item = masterEventFilter.get(tempCategoryID);
            String parentID = "-1";
            if(item!=null)
                parentID = item.parentID;

            if(parentID.equals("-1")){
                navigateBack(RESULT_CANCELED,null);
                return true;
            }
            tempCategoryID = parentID;
            if(adapter!=null){
                adapter.setData(masterEventFilter.get(tempCategoryID).childrenList);
                adapter.selectionMode = masterEventFilter.get(tempCategoryID).selectionMode;
                adapter.selectedCategoryMap.clear();
            }
            // Back at the root, the toolbar again reflects the single-choice selection.
            if("0".equals(tempCategoryID) && adapter!=null){
                if (this.adapter.selectedCategory == null)
                    toolBar.removeAllActionViews();
                else
                    updateHeaderBar();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes through navigateBack, which climbs one level first if a child
            // level is shown.
            case android.R.id.home:
                navigateBack(RESULT_CANCELED,null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Climbs one level like the back key; it finishes with resultCode only when already at the
     * top, and otherwise it just shows the parent level and returns.
     */
    private void navigateBack(int resultCode , Intent intent) {
        EventFilterCategory item = masterEventFilter.get(tempCategoryID);

        String parentID = "-1";
        if(item!=null)
            parentID = item.parentID;

        if(parentID != null && !parentID.equals("-1")){
            tempCategoryID = parentID;
            if(adapter!=null){
                adapter.setData(masterEventFilter.get(tempCategoryID).childrenList);
                adapter.selectionMode = masterEventFilter.get(tempCategoryID).selectionMode;
                adapter.selectedCategoryMap.clear();
            }
            if(tempCategoryID == "0"){
                if (this.adapter.selectedCategory == null)
                    toolBar.removeAllActionViews();
                else
                    updateHeaderBar();
            }
            return;
        }
        this.isActivityPerformed = true;
        if(intent!=null)
            setResult(resultCode,intent);
        else
            setResult(resultCode);
        this.finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_title_logo|| v.getId() == R.id.app_header_logo || v.getId() == R.id.action_cancel) {
            navigateBack(RESULT_CANCELED,null);
        }else if(v.getId()==R.id.action_btn){

            // "0" is returned when nothing is selected.
            String selectedEventFilterID = "0";
            Intent intent = new Intent();
            if(adapter != null)
            {
                if (adapter.selectionMode == EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE)
                {
                    if (adapter.getSelectedCategory() != null)
                        selectedEventFilterID = adapter.getSelectedCategory().getItemID();
                }
                else
                {
                    // Joins the selected ids with commas in HashMap key order, not click order. A
                    // single id gets a trailing comma, so {"12"} gives "12,", and the result in
                    // this mode always contains a comma.
                    if (adapter.selectedCategoryMap.size() > 0)
                    {

                        List<String> keysList = new ArrayList<>(adapter.selectedCategoryMap.keySet());
                        String ids = TextUtils.join(",", keysList);

                        selectedEventFilterID = ids;
                        if(!selectedEventFilterID.contains(","))
                            selectedEventFilterID = CommonHelpers.concatTwo(selectedEventFilterID,",");
                    }
                }

            }

            // In single-choice mode this is the category id, which for top-level filters is its
            // display string.
            intent.putExtra("SELECTED_EVENT_FILTER", selectedEventFilterID);

            setResult(RESULT_OK, intent);
            this.isActivityPerformed = true;
            finish();

        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the toolbar actions and adds the Done button back; this is the toolbar state used
     * whenever a selection exists.
     */
    void updateHeaderBar()
    {
        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.done, this.getString(R.string.done), _instance.get());
    }
}
