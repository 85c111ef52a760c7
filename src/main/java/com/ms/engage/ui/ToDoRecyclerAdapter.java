package com.ms.engage.ui;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.CommonHelpers;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToDoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    protected ArrayList<ToDoModel> itemList;
    /**
     * A weak reference, so the adapter does not keep the activity alive; every get() below assumes
     * the activity still exists.
     */
    private final WeakReference<ToDoListActivityOld> activityRef;
    private final View.OnClickListener clickListener;
    /**
     * One span instance is reused for every completed title.
     */
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    public ToDoRecyclerAdapter(ArrayList<ToDoModel> pMaster, WeakReference<ToDoListActivityOld> context, View.OnClickListener onClickListener) {
        this.itemList = pMaster;
        CommonHelpers.logBuilderList(CommonHelpers.newBuilderFromString(" itemList "), itemList, "ToDoListAdapter");
        activityRef = context;
        clickListener = onClickListener;
    }

    /**
     * getCount and getItem mirror a ListView adapter's accessors over the same list.
     */
    public int getCount() {
        return itemList.size();
    }

    public Object getItem(int id) {
        return itemList.get(id);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Priority entries give type 1 (a section row); anything else, null included, gives type 2
        // (a to-do row).
        if(itemList.get(position)!=null)
        {
            if(itemList.get(position) != null) {
                if(itemList.get(position) instanceof ToDoItem.Priority)
                    return 1;
            }
        }
        return 2;

    }


    /** INSERTING NEW ITEM IN THE LIST **/
    public void insertItem(int toPos, ToDoItem todo) {
        // The item is removed from both lists first, so moving an item that is already present
        // does not leave a duplicate.
        itemList.remove(todo);
        ToDosCache.pendingToDos.remove(todo);
        // The target index is toPos - 1 but never below 1, so index 0 keeps its place: toPos 0 or
        // 1 inserts at 1, and toPos 5 inserts at 4.
        if (toPos - 1 <= 0) {
            ToDosCache.pendingToDos.add(1, todo);
            itemList.add(1, todo);
        } else {
            ToDosCache.pendingToDos.add((toPos - 1), todo);
            itemList.add((toPos - 1), todo);
        }


    }


    /**   Binding Xml, Title, Checkbox, TodoModel to the Elements  **/
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == 2) {
            TodoItemViewHolder personHolder = (TodoItemViewHolder) holder;

            ToDoItem todoItem = (ToDoItem) itemList.get(position);
            holder.itemView.setOnClickListener(clickListener);

            holder.itemView.setTag(personHolder.titleText);
            /**    Binding ViewHolder to the ItemView   **/
            holder.itemView.setTag(personHolder);
            holder.itemView.findViewById(R.id.todo_list_item_id).setTag(personHolder.titleText);
            /** Decoding HTML From Text  **/
            String title = KUtility.INSTANCE.fromHtml(todoItem.title).toString().trim();
            // BufferType.SPANNABLE makes getText() return a Spannable, which the strikethrough
            // cast below relies on.
            personHolder.titleText.setText(title, TextView.BufferType.SPANNABLE);
            personHolder.titleText.setTag(todoItem.id);

            /** TITLE TEXT STRUCK THROUGH IF TODO GETS COMPLETED  **/
            if(todoItem.isCompleted) {
                ((Spannable) personHolder.titleText.getText())
                        .setSpan(strikethroughSpan, 0,
                                title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                personHolder.checkBox.setChecked(true);
                personHolder.titleText
                        .setTextColor(activityRef.get().getResources().getColor(R.color.grey_about));
            } else {
                // Incomplete rows get freshly set text with no span, so a recycled row loses an
                // earlier strikethrough, and its colour is reset to black.
                personHolder.checkBox.setChecked(false);
                personHolder.titleText
                        .setTextColor(activityRef.get().getResources().getColor(R.color.black));

            }
            // The activity acts as the checkbox listener; the checkbox tag is the title view,
            // whose tag is the to-do id, so the listener can find which to-do changed.
            personHolder.checkBox.setOnCheckedChangeListener(activityRef.get());
            personHolder.checkBox.setTag(personHolder.titleText);
        }
        else {

            ToDoItem.Priority priority=(ToDoItem.Priority) itemList.get(position);

            PriorityRowHolder priorityRowHolder = (PriorityRowHolder) holder;
            // priority.priority values 1, 2 and 3 map to low, medium and high; any other value
            // shows the none label and image.
            switch (priority.priority) {
                case 1:
                    priorityRowHolder.label.setText(activityRef.get().getString(R.string.todos_priority_low));
                    priorityRowHolder.priorityImage.setImageResource(R.drawable.todo_priority_low);
                    break;

                case 2:
                    priorityRowHolder.label.setText(activityRef.get().getString(R.string.todos_priority_medium));
                    priorityRowHolder.priorityImage.setImageResource(R.drawable.todo_priority_medium);
                    break;

                case 3:
                    priorityRowHolder.label.setText(activityRef.get().getString(R.string.todos_priority_high));
                    priorityRowHolder.priorityImage.setImageResource(R.drawable.todo_priority_high);
                    break;

                default:
                    priorityRowHolder.label.setText(activityRef.get().getString(R.string.str_none));
                    priorityRowHolder.priorityImage.setImageResource(R.drawable.todo_priority_none);
                    break;
            }
        }
    }


    /**    Returning the View Holder for Different Rows  **/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts are inflated with the activity's application context.
        if( viewType == 1) {
            View itemView = LayoutInflater.from(activityRef.get().getApplicationContext()).inflate
                    ( R.layout.todos_list_row_layout, viewGroup, false);
            PriorityRowHolder priorityRowHolder = new ToDoRecyclerAdapter.PriorityRowHolder(itemView);
            return priorityRowHolder;
        } else {
            View itemView = LayoutInflater.from(activityRef.get().getApplicationContext()).inflate
                    ( R.layout.todo_item_layout, viewGroup, false);
            TodoItemViewHolder todoRow = new TodoItemViewHolder(itemView);
            return  todoRow;
        }
    }

    /**     Class for the TodoItem Row     **/
    class TodoItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        CheckBox checkBox;
        public TodoItemViewHolder(View itemView) {
            super(itemView);
            titleText  = (TextView) itemView.findViewById(R.id.todo_txt_item);
            checkBox = (CheckBox) itemView.findViewById(R.id.todo_item);
        }
    }

    /**   Class for the Priority Row  **/
    class PriorityRowHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView priorityImage;

        public PriorityRowHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.todo_label_item);
            priorityImage = (ImageView) itemView.findViewById(R.id.todo_priority_img);
        }
    }

    /**  REMOVING THE TODOMODEL ITEM FROM THE LIST   **/
    public void removeItem(ToDoItem item) {
        // Removes the item from both the shown list and the cache; no change notification is sent
        // here.
        itemList.remove(item);
        ToDosCache.pendingToDos.remove(item);
    }


    /**   SETTING THE NEW DATA TO THE LIST   **/
    public void updateList(ArrayList<ToDoModel> updateList) {
        // Swaps in the given list reference rather than copying it, so later edits to updateList
        // show through; no notification is sent here.
        itemList = updateList;
    }

}
