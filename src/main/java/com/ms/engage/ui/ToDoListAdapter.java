package com.ms.engage.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToDoListAdapter extends BaseAdapter{
    private final WeakReference<ToDoListActivityOld> activityRef;
    private ArrayList<ToDoModel> itemList;
    private final View.OnClickListener itemClickListener;
    /**
     * A single span instance is shared by every completed row.
     */
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    public ToDoListAdapter(ArrayList<ToDoModel> itemList,WeakReference<ToDoListActivityOld> activityRef,View.OnClickListener itemClickListener) {
        this.itemList = itemList;
        Log.d("ToDoListAdapter"," itemList "+this.itemList);
        this.activityRef=activityRef;
        this.itemClickListener=itemClickListener;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the item at position i.
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (itemList.get(i) != null && itemList.get(i) instanceof ToDoItem) {

            final ToDoItem item = (ToDoItem) itemList.get(i);
                // A new row is inflated on every call and the recycled view passed in is ignored.
                view = ((LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.todo_item_layout,viewGroup,false);

                view.setOnClickListener(itemClickListener);
                final TextView displayName = view.findViewById(R.id.todo_txt_item);
                CheckBox todoCompletion = view.findViewById(R.id.todo_item);
                // The checkbox carries the title view and the title view carries the item id, so
                // the check-change handler can reach the item from the checkbox alone.
                todoCompletion.setTag(displayName);

                final ToDoListAdapter.CheckViewHolder holder = new ToDoListAdapter.CheckViewHolder();
                view.setTag(holder);

            String todoTitle = KUtility.INSTANCE.fromHtml(item.title).toString().trim();
            // The SPANNABLE buffer type lets getText() be cast to Spannable for the strikethrough,
            // which covers the whole trimmed title.
            displayName.setText(todoTitle, TextView.BufferType.SPANNABLE);
            displayName.setTag(item.id);

                if (item.isCompleted == true) {
                    ((Spannable) displayName.getText()).setSpan(strikethroughSpan, 0,todoTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    todoCompletion.setChecked(true);
                    displayName.setTextColor(activityRef.get().getResources().getColor(R.color.grey_about));
                } else {
                    todoCompletion.setChecked(false);
                    displayName.setTextColor(activityRef.get().getResources().getColor(R.color.black));

                }

                // The listener is attached after setChecked, so setting the initial state does not
                // fire it.
                todoCompletion.setOnCheckedChangeListener(activityRef.get());

        }
        else
        {
            ToDoItem.Priority priority = (ToDoItem.Priority) itemList.get(i);
            view = ((LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.todos_list_row_layout,viewGroup,false);
            TextView priorityLabel = view.findViewById(R.id.todo_label_item);
            ImageView priorityIcon  = view.findViewById(R.id.todo_priority_img);
            int icon;
            // Priority 1 is low, 2 is medium and 3 is high. Any other number shows "none".
            switch (priority.priority) {
                case 1:
                    priorityLabel.setText(activityRef.get().getString(R.string.todos_priority_low));
                    icon = R.drawable.todo_priority_low;
                    break;
                case 2:
                    priorityLabel.setText(activityRef.get().getString(R.string.todos_priority_medium));
                    icon = R.drawable.todo_priority_medium;
                    break;
                case 3:
                    priorityLabel.setText(activityRef.get().getString(R.string.todos_priority_high));
                    icon = R.drawable.todo_priority_high;
                    break;
                default:
                    priorityLabel.setText(activityRef.get().getString(R.string.str_none));
                    icon = R.drawable.todo_priority_none;
            }
            priorityIcon.setImageResource(icon);
        }
        return view;
    }

    public class CheckViewHolder {

    }

    public void insertItem(int savedPosition,ToDoItem newItem )
    {
        // The insert index is savedPosition - 1, but never below 1. For example, savedPosition 0
        // or 1 inserts at 1, and savedPosition 5 inserts at 4. The same index is used in the cache
        // list and the adapter list.
        if (savedPosition-1<=0){
            ToDosCache.pendingToDos.add(1,newItem);
            itemList.add(1,newItem);}
        else {
            ToDosCache.pendingToDos.add(savedPosition-1,newItem);
            itemList.add(savedPosition-1,newItem);
        }
    }

    /**
     * The item is removed from both the adapter list and the cached pending list.
     */
    public void removeItem(ToDoItem item)
    {
        itemList.remove(item);
        ToDosCache.pendingToDos.remove(item);
    }
    /**
     * Only the reference is swapped. The caller decides when the view is refreshed.
     */
    public void updateList(ArrayList<ToDoModel> itemList)
    {
        this.itemList=itemList;
    }
}
