/*
 * Shows to-do priorities in a RecyclerView, each row with its name, a colour swatch and a line
 * saying who can see it. setData copies the given priorities into the adapter's own list, and
 * onBindViewHolder reads each entry to set the text, colour, dimming and click listener. Read-only
 * priorities are drawn at half opacity with no click listener and no right icon, and their
 * visibility line starts with the domain-admin note. The view holder also changes its colours in
 * onItemSelected and onItemClear.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;

public class ToDoPriorityRecyclerAdapter extends RecyclerView.Adapter<ToDoPriorityRecyclerAdapter.PriorityViewHolder>{

    /**
     * The adapter's own list; setData refills it instead of keeping the caller's list, so later
     * changes to that list are not seen here.
     */
    protected ArrayList<ToDoItem.Priority> toDoPriorityMaster=new ArrayList<>();
    View.OnClickListener clickListener;
    private Context context;
    /**
     * Loaded once in the constructor and put in front of the visibility text of read-only
     * priorities.
     */
    String adminNote;
    protected ToDoPriorityRecyclerAdapter(Context context, ArrayList<ToDoItem.Priority> todoPriority, View.OnClickListener clickListener){
        this.context=context;
        this.clickListener=clickListener;
        this.adminNote =context.getString(R.string.str_setup_by_domain_admin);
        setData(todoPriority);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it alter what the adapter
     * shows.
     */
    public ArrayList<ToDoItem.Priority> getData(){
        return toDoPriorityMaster;
    }

    @Override
    public int getItemCount() {
        return toDoPriorityMaster.size();
    }

    @Override
    public ToDoPriorityRecyclerAdapter.PriorityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.todo_priority_item, parent, false);
        return new PriorityViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ToDoPriorityRecyclerAdapter.PriorityViewHolder holder, int position) {

        ToDoItem.Priority priority=toDoPriorityMaster.get(position);
        holder.label.setText(priority.name);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white, which stays in use when priority.color
        // cannot be parsed, for example a malformed colour string.
        int color = -1;
        try{
            color = Color.parseColor(priority.color);
        } catch (Exception ignore) {
        }
        holder.priorityImage.setBackgroundColor(color);
        holder.label.setTag(priority);

        // Both the label and the container carry the Priority, so the shared click listener can
        // tell which row was tapped.
        holder.container.setTag(priority);
        /* Read-only priorities are dimmed and not clickable */
        if(!priority.is_readonly){
            holder.label.setAlpha(1);
            // Each branch sets the listener, alpha and icon again because a recycled row may have
            // been bound to a priority with the other read-only state.
            holder.container.setOnClickListener(clickListener);
            holder.rightIcon.setVisibility(View.VISIBLE);
        } else {
            holder.label.setAlpha((float) 0.5);
            holder.container.setOnClickListener(null);
            holder.rightIcon.setVisibility(View.GONE);
        }
        String visibility="";
        TextView visibilityView=holder.visibilityText;
        // shareType is compared as a string: "1" picks the manager text, "2" a count of shared
        // users, "3" the specific-users text, and any other value the you-only text. For example,
        // shareType "2" with three shareUsersList entries fills the placeholder of
        // str_visible_to_users with "3".
        switch (priority.shareType){
            case "1":
                if (priority.is_readonly) {
                    visibility = adminNote + " " + context.getString(R.string.str_visible_to_manager);
                } else {
                    visibility = context.getString(R.string.str_visible_to_manager);
                }
                break;
            case "2":
                if (priority.is_readonly) {
                    visibility = adminNote + " " + String.format(context.getString(R.string.str_visible_to_users),""+priority.shareUsersList.size());
                } else {
                    visibility = String.format(context.getString(R.string.str_visible_to_users),""+priority.shareUsersList.size());
                }
                break;
            case "3":
                if (priority.is_readonly) {
                    visibility = adminNote + " " + String.format(context.getString(R.string.str_visible_to_users),context.getString(R.string.str_specific));
                } else {
                    visibility = String.format(context.getString(R.string.str_visible_to_users),context.getString(R.string.str_specific));
                }
                break;
            default:
                if (priority.is_readonly) {
                    visibility = adminNote + " " + context.getString(R.string.str_visible_to_you_only);
                } else {
                    visibility = context.getString(R.string.str_visible_to_you_only);
                }
                break;
        }
        visibilityView.setText(visibility);

    }





    /**
     * Clears the list first, so repeated calls replace the contents rather than append to them; no
     * change notification is sent here.
     */
    protected void setData(ArrayList<ToDoItem.Priority> categories){
        toDoPriorityMaster.clear();
        toDoPriorityMaster.addAll(categories);
    }

    class PriorityViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView label;
        View priorityImage;
        View container;
        View rightIcon;
        ImageView icon;
        TextView visibilityText;

        public PriorityViewHolder(View itemView) {
            super(itemView);
            label=(TextView)itemView.findViewById(R.id.todo_label_item);
            priorityImage=itemView.findViewById(R.id.todo_priority_img);
            container=itemView.findViewById(R.id.container);
            rightIcon=itemView.findViewById(R.id.rightIcon);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            visibilityText=(TextView) itemView.findViewById(R.id.todo_visibilty);
        }

        @Override
        public void onItemSelected() {
            // While the row is selected, the label and icon take the theme colour and the icon is
            // made visible.
            label.setTextColor(context.getResources().getColor(R.color.theme_color));
            icon.setVisibility(View.VISIBLE);
            icon.setColorFilter(context.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onItemClear() {
            // Resets the label text and icon tint to black; the icon stays visible because only
            // onItemSelected changes its visibility.
            label.setTextColor(context.getResources().getColor(R.color.black));
            icon.setColorFilter(context.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        }
    }
}
