/*
 * Backs the event-type list with one row per EventFilterCategory: a checkbox, a name and, for
 * categories with children, an arrow that swaps the list to those children. Selection state lives
 * in the adapter. In single-choice mode it is the id in selectedCat plus selectedCategory; in
 * multiple-choice mode it is selectedCategoryMap, keyed by id. A row click updates that state,
 * refreshes the owning activity's toolbar through chooserView, then calls notifyDataSetChanged so
 * getView redraws every checkbox from the state. The activity reads the state back when Done is
 * pressed.
 */
package com.ms.engage.reactactivity;

import app.text.CommonHelpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventChooserViewItemCheckboxBaseAdapter extends BaseAdapter{

    /**
     * The adapter's own list, filled by copying; setData clears and refills it, so the list passed
     * in is never altered here.
     */
    private List<EventFilterCategory> categories = new ArrayList<>();
    private EventFilterChooserView chooserView=null;
    /**
     * Index of the row last drawn as the single-choice selection, or -1 if none; the activity
     * scrolls to it after a delay.
     */
    int selectedPosition=-1;
    /**
     * Id of the single-choice selection; it starts from Cache.selectedEventFilterMenu and the
     * activity may overwrite it before the list is shown.
     */
    public String selectedCat;

    /**
     * Set by row clicks, and also by getView when it draws the row whose id equals selectedCat.
     */
    EventFilterCategory selectedCategory;

    public static int SINGLE_CHOICE = 1;
    public static int MULTIPLE_CHOICE = 2;

    /**
     * Switched to the opened category's mode when drilling into its children, and reset by the
     * activity on back navigation.
     */
    int selectionMode = SINGLE_CHOICE;

    /**
     * Multiple-choice selections keyed by category id; a key is present exactly when that row is
     * drawn checked.
     */
    public HashMap<String,EventFilterCategory> selectedCategoryMap = new HashMap<>();

    public EventChooserViewItemCheckboxBaseAdapter(EventFilterChooserView chooserView, List<EventFilterCategory> categories) {
        this.chooserView = chooserView;
        this.categories.clear();
        this.categories.addAll(categories);
        selectedCat = Cache.selectedEventFilterMenu;
    }

    @Override
    public int getCount() {
        return 	this.categories!=null?this.categories.size():0;
    }

    @Override
    public Object getItem(int position) {
        return this.categories!=null?this.categories.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public EventFilterCategory getSelectedCategory() {
        return this.selectedCategory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        // Captured by the listeners below; listeners are set again on every bind, so a recycled
        // view always acts on the row it currently shows.
        EventFilterCategory category = this.categories.get(position);

        EventFilterListViewItemViewHolder viewHolder = null;
        if(convertView!=null){
            viewHolder = (EventFilterListViewItemViewHolder) convertView.getTag();
            view = convertView;
        }else{
            view = View.inflate(this.chooserView, R.layout.categorylistitem, null);
            viewHolder = new EventFilterListViewItemViewHolder();
            view.setTag(viewHolder);
        }



        // Views are looked up on every bind, even for recycled rows.
        viewHolder.itemTextView = (TextView) view.findViewById(R.id.list_view_item_text);
        viewHolder.itemCheckbox = (CheckBox) view.findViewById(R.id.list_view_item_checkbox);
        viewHolder.itemImageView = (ImageView) view.findViewById(R.id.list_view_right_arrow);
        viewHolder.subCategory = (TextView) view.findViewById(R.id.childCount);

        MAThemeUtil.INSTANCE.setCheckBoxColor(viewHolder.itemCheckbox);

        // Only categories with children get the arrow; the child-count text is filled in but stays
        // hidden.
        if(category.childrenList.size() > 0){
            viewHolder.itemImageView.setVisibility(View.VISIBLE);
            viewHolder.subCategory.setVisibility(View.GONE);
            viewHolder.subCategory.setText(String.format(chooserView.getString(R.string.str_custom_events), (category.childrenList.size()) + ""));
            viewHolder.itemImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CommonHelpers.logListSize(category.childrenList,  CommonHelpers.newBuilderFromString("Category Clicked>>>").append(category.name).append("::") , "CategoryListView");

                    // Records the opened category so back navigation in the activity can find its
                    // parent through masterEventFilter.
                    chooserView.tempCategoryID = category.id;
                    setData(category.childrenList);
                    selectionMode = category.selectionMode;
                    // With no multiple-choice selection, the toolbar actions are cleared.
                    if(selectedCategoryMap.isEmpty()){
                        chooserView.toolBar.removeAllActionViews();
                    }

                }
            });
        }else
        {
            viewHolder.itemImageView.setVisibility(View.GONE);
            viewHolder.subCategory.setVisibility(View.GONE);
        }

        final EventFilterListViewItemViewHolder holder = viewHolder;

        view.setOnClickListener(v -> {
            // A click on the checked row clears the selection; a click on another row selects it,
            // and the redraw after notifyDataSetChanged unchecks the previous row.
            if (selectionMode == SINGLE_CHOICE) {
                if (holder.itemCheckbox.isChecked()) {
                    selectedCat = null;
                    selectedCategory = null;
                }
                else {
                    selectedCat = category.id;
                    selectedCategory = category;
                    holder.itemCheckbox.setChecked(true);
                }

                // Toolbar actions appear only while something is selected; updateHeaderBar puts
                // the Done button back.
                if (selectedCategory == null)
                    chooserView.toolBar.removeAllActionViews();
                else
                    chooserView.updateHeaderBar();
            }
            else {
                // Toggles membership in the map by id; for example, clicking A, then B, then A
                // again leaves only B.
                if (selectedCategoryMap.get(category.id) != null) {
                    selectedCategoryMap.remove(category.id);
                    holder.itemCheckbox.setChecked(false);
                }
                else {
                    selectedCategoryMap.put(category.id,category);
                    holder.itemCheckbox.setChecked(true);
                }

                if (selectedCategoryMap.isEmpty())
                    chooserView.toolBar.removeAllActionViews();
                else
                    chooserView.updateHeaderBar();
            }
            // Redraws every row so all checkboxes match the new state.
            notifyDataSetChanged();

        });

        // The checkbox state comes from adapter state on every bind, because a recycled view still
        // carries the previous row's check.
        if (selectionMode == SINGLE_CHOICE) {
            if (selectedCat != null && selectedCat.equals(category.id)) {
                viewHolder.itemCheckbox.setChecked(true);
                // Binding turns a selection preset by id into a category object once its row is
                // drawn.
                selectedCategory = category;
                selectedPosition = position;
            }
            else {
                viewHolder.itemCheckbox.setChecked(false);
            }
        }
        else {
            if (selectedCategoryMap.get(category.id) != null)
                viewHolder.itemCheckbox.setChecked(true);
            else
                viewHolder.itemCheckbox.setChecked(false);

        }

        EventFilterCategory itemCategory = this.categories.get(position);
        viewHolder.itemTextView.setText(itemCategory.getItemText());

        return view;
    }
    /**
     * Replaces the rows shown, both when drilling into children and when returning to a parent;
     * selection state is not reset here.
     */
    protected void setData(ArrayList<EventFilterCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }
}
