package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.text.CommonHelpers;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.ColorDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ToDoRecyclerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and tested again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM_PRIORITY = 1;
    private static final int ITEM_TODOS = 2;
    private final Context context;
    private final View.OnClickListener clickListener;
    public ArrayList<ToDoModel> itemList;
    public boolean isCompleteList;
    /**
     * Holds the info popup while it is showing; the dismiss listener sets it back to null.
     */
    public RelativePopupWindow pw;
    /**
     * One span instance is shared by every completed row, because each bind builds a fresh
     * Spannable for the text.
     */
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
    /**
     * Null until setListener is called; checkboxes get whatever listener is set at the time they
     * are bound.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private BaseActivity activity;
    private boolean pendingOthers;
    /**
     * 40dp converted to pixels once, then used as both popup offsets; at density 2.0 that is 80px.
     */
    private int anchorOffset;
    /**
     * When 1, header share icons are hidden; when 0, share type "1" uses the "your manager"
     * message, and any other value uses the general manager message.
     */
    private int mode;

    public ToDoRecyclerAdapterNew(ArrayList<ToDoModel> itemList, WeakReference<Context> context, View.OnClickListener listener, BaseActivity activity) {
        this.itemList = itemList;
        Log.d("ToDoRecyclerAdapterNew"," itemList "+this.itemList);
        // The Context is taken out of the WeakReference once and kept in a final field from then
        // on.
        this.context = context.get();
        this.clickListener = listener;
        this.activity = activity;
        anchorOffset = UiUtility.dpToPx(activity, 40);
    }
    
    private void showInfoPopup(int message_id, View anchor) {
        View viewTagList = LayoutInflater.from(activity).inflate(R.layout.todo_info, null);

        // On API 21 and 22 the popup is built with an explicit wrap-content size and the focusable
        // flag; on other versions it is built from the activity and given its content afterward.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {

            pw = new RelativePopupWindow(viewTagList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            pw = new RelativePopupWindow(activity);
            pw.setContentView(viewTagList);
        }

        pw.setOutsideTouchable(true);

        TextView info = viewTagList.findViewById(R.id.info);
        info.setText(message_id);
        // Clearing pw on dismiss keeps the field pointing only at a popup that is still showing.
        pw.setOnDismissListener(() -> {
            if (pw != null) {
                pw.dismiss();
                pw = null;
            }
        });

        // Together with setOutsideTouchable, a background drawable is what lets outside taps
        // dismiss a PopupWindow on older Android versions.
        pw.setBackgroundDrawable(new ColorDrawable());

        // Shifts the popup by +anchorOffset horizontally and -anchorOffset vertically from the
        // anchor.
        pw.showOnAnchor(anchor, 2, 1, anchorOffset, -anchorOffset);
    }

    public int getCount() {
        return itemList.size();
    }

    /**
     * Not part of the RecyclerView contract; the argument is a plain list index.
     */
    public Object getItem(int height) {
        return itemList.get(height);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (itemList.get(position) != null && itemList.get(position) instanceof ToDoItem.Priority)
            return ITEM_PRIORITY;
        else
            return ITEM_TODOS;
    }

    /**
     * A setter: the flag is read when header rows are bound and hides their share area.
     */
    public void isPendingOthers(boolean isPendingOthers) {
        this.pendingOthers = isPendingOthers;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_PRIORITY) {
            return new PriorityViewHolder(LayoutInflater.from(context).inflate(R.layout.todos_list_row_layout, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.todo_item_layout_new, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Item-row branch. Every view property is set on each bind, because the holder may still
        // carry values from another item.
        if (holder.getItemViewType() == ITEM_TODOS) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ToDoItem currentItem = (ToDoItem) itemList.get(position);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setTag(itemViewHolder.text);
            holder.itemView.setTag(itemViewHolder);

            holder.itemView.findViewById(R.id.todo_list_item_id).setTag(itemViewHolder.text);

            // INVISIBLE rather than GONE keeps the checkbox's space, so restricted and normal rows
            // stay aligned.
            if (currentItem.isRestrict)
                itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
            else
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
            // The HTML title is reduced to trimmed plain text; its length later bounds the
            // strikethrough span.
            String itemText = KUtility.INSTANCE.fromHtml(currentItem.title).toString().trim();
            // The SPANNABLE buffer type is what allows getText() to be cast to Spannable when the
            // strikethrough is applied.
            itemViewHolder.text.setText(itemText, TextView.BufferType.SPANNABLE);
            // The item id sits on the text view, and both the row's inner view and the checkbox
            // are tagged with this text view, so listeners can reach the id through it.
            itemViewHolder.text.setTag(currentItem.id);
            // The default colour is reset here because a recycled row may still have a
            // server-supplied colour from an earlier bind.
            itemViewHolder.dueDate.setTextColor(ContextCompat.getColor(context, R.color.msg_summary_color));
            // Server-provided readable text takes priority. Without it, the raw dueDate timestamp
            // is formatted, and a dueDate of 0 hides the field.
            if (currentItem.dueDateReadable == null || currentItem.dueDateReadable.isEmpty()) {
                if (currentItem.dueDate == 0) {
                    itemViewHolder.dueDate.setVisibility(View.GONE);
                } else {
                    String dueDate = context.getString(R.string.str_due_date);
                    String activityStatus = currentItem.activityStatus;

                    // A negative diff on an incomplete item wraps the date in red HTML font. For
                    // example, a task due yesterday with status "Past Due" renders as "<due label>
                    // : <date> (Past Due)" in red. isStatus is true only for "Past Due", ignoring
                    // case.
                    int diff = TimeUtility.compareDayWithCurrent(currentItem.dueDate);
                    boolean isStatus = activityStatus != null && !activityStatus.isEmpty() && activityStatus.equalsIgnoreCase("Past Due");
                    String result = "";
                    if (diff < 0 && !currentItem.isCompleted)
                        result = CommonHelpers.appendAll(CommonHelpers.builderOf(dueDate, " : <font color=\"#ff0000\">").append(TimeUtility.formatTimeOfByUserDate(currentItem.dueDate)), isStatus ? CommonHelpers.concat(" (", activityStatus, ")") : "", "</font>");
                    else
                        result = CommonHelpers.builderOf(dueDate, " : ").append(TimeUtility.formatTimeOfByUserDate(currentItem.dueDate)).append(isStatus ? CommonHelpers.concat(" (", activityStatus, ")") : "").toString();
                    itemViewHolder.dueDate.setText(KUtility.INSTANCE.fromHtml(result));
                    itemViewHolder.dueDate.setVisibility(View.VISIBLE);
                }

            } else {
                // An incomplete item shows the readable text as-is. A completed one wraps it in
                // the str_completed_on_date format and keeps the default colour.
                if (!currentItem.isCompleted) {
                    itemViewHolder.dueDate.setText(currentItem.dueDateReadable);
                    // Only colour strings starting with "#" reach Color.parseColor, which throws
                    // on text it cannot parse.
                    if (currentItem.duedateColor != null && !currentItem.duedateColor.isEmpty() && currentItem.duedateColor.startsWith("#"))
                        itemViewHolder.dueDate.setTextColor(Color.parseColor(currentItem.duedateColor));
                } else {
                    String completedDueDate = String.format(activity.getString(R.string.str_completed_on_date), currentItem.dueDateReadable);
                    itemViewHolder.dueDate.setText(completedDueDate);
                }
                itemViewHolder.dueDate.setVisibility(View.VISIBLE);
            }

            if (currentItem.category == null || currentItem.category.isEmpty())
                itemViewHolder.category.setVisibility(View.GONE);
            else {
                StringBuilder categoryBuilder = new StringBuilder();
                // Builds "<category label> : " and then appends the category before HTML parsing,
                // so markup inside the category is rendered.
                CommonHelpers.appendResourceString(context, R.string.str_category, categoryBuilder, " : ");
                itemViewHolder.category.setText(KUtility.INSTANCE.fromHtml(categoryBuilder.append(currentItem.category).toString()));
                itemViewHolder.category.setVisibility(View.VISIBLE);
            }

            // Detaching the listener first stops setChecked below from firing the callback for a
            // recycled row.
            itemViewHolder.checkBox.setOnCheckedChangeListener(null);

            if (currentItem.isCompleted) {
                // if todos complete list then dont show strikethrough
                if (!isCompleteList)
                    ((Spannable) itemViewHolder.text.getText()).setSpan(strikethroughSpan, 0, itemText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                itemViewHolder.checkBox.setChecked(true);
                itemViewHolder.text.setTextColor(context.getResources().getColor(R.color.grey_about));
            } else {
                itemViewHolder.checkBox.setChecked(false);
                itemViewHolder.text.setTextColor(context.getResources().getColor(R.color.black));
            }

            // This runs after the completion colour is set: clickable rows become
            // hyperlink-coloured, other rows stay grey when completed and black otherwise.
            if (currentItem.isClickable) {
                itemViewHolder.text.setOnClickListener(clickListener);
                itemViewHolder.text.setTextColor(context.getResources().getColor(R.color.mt_hyperlink_color));
            } else {
                itemViewHolder.text.setOnClickListener(null);
                itemViewHolder.text.setTextColor(context.getResources().getColor(currentItem.isCompleted ? R.color.grey_about : R.color.black));
            }

            // The listener is reattached only after the checked state matches the current item.
            itemViewHolder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
            itemViewHolder.checkBox.setTag(itemViewHolder.text);
            MAThemeUtil.INSTANCE.setCheckBoxColor(itemViewHolder.checkBox);

        } else {

            // Header branch: priority.color must be a string that Color.parseColor accepts.
            ToDoItem.Priority priority = (ToDoItem.Priority) itemList.get(position);

            PriorityViewHolder h = (PriorityViewHolder) holder;
            h.label.setText(priority.name);
            h.priorityImage.setBackgroundColor(Color.parseColor(priority.color));


            ImageView img = h.shareImage;
            View layOut = h.shareLayout;

            // Mode 1 hides both share views and returns early, so the block below only runs for
            // other modes, with the icon made visible first.
            if (mode == 1) {
                img.setVisibility(View.GONE);
                layOut.setVisibility(View.GONE);
                return;
            } else
                img.setVisibility(View.VISIBLE);
            {
                layOut.setVisibility(View.VISIBLE);

                // Clears any icon click listener left on a recycled holder; the share layout's
                // listener is set per share type below.
                img.setOnClickListener(null);
                // While pendingOthers is set, the whole share area is hidden and no share type is
                // handled.
                if (!pendingOthers) {

                    // Share types are string codes "0" to "3"; any other value leaves the icon and
                    // listener unchanged.
                    switch (priority.shareType) {
                        case "0":
                            img.setImageResource(R.drawable.todo_me_only);
                            layOut.setOnClickListener(v -> showInfoPopup(R.string.str_visible_to_you_only, v));
                            break;

                        case "1":
                            int message = R.string.str_visible_to_your_manager;
                            if (mode == 0)
                                message = R.string.str_visible_to_your_manager;
                            else
                                message = R.string.str_visible_to_manager;

                            img.setImageResource(R.drawable.todo_manager);

                            // An effectively final copy is needed because the lambda captures it.
                            int finalMessage = message;
                            layOut.setOnClickListener(v -> showInfoPopup(finalMessage, v));
                            break;

                        case "2":

                            img.setImageResource(R.drawable.todo_share);
                            // Opens LikeMembersListView for this priority and passes mode along;
                            // isActivityPerformed is set on the activity before the launch.
                            layOut.setOnClickListener(v -> {
                                Intent intent = new Intent(context, LikeMembersListView.class);
                                intent.putExtra("selectedTodoPriority", priority.priority);
                                intent.putExtra("isTodoPriority", true);
                                intent.putExtra("mode", mode);
                                activity.isActivityPerformed = true;
                                activity.startActivity(intent);
                            });
                            break;
                        case "3":
                            // Type "3" with an empty shareUsersList hides the share area.
                            // Otherwise it opens the same screen, without the mode extra.
                            if (priority.shareUsersList.size() == 0) {
                                img.setVisibility(View.GONE);
                                layOut.setVisibility(View.GONE);
                                img.setImageResource(R.drawable.black_drawable);
                                img.setOnClickListener(null);
                            } else {
                                img.setImageResource(R.drawable.todo_share);
                                layOut.setOnClickListener(v -> {
                                    Intent intent = new Intent(context, LikeMembersListView.class);
                                    intent.putExtra("selectedTodoPriority", priority.priority);
                                    intent.putExtra("isTodoPriority", true);
                                    activity.isActivityPerformed = true;
                                    activity.startActivity(intent);
                                });
                            }
                            break;

                        default:
                            break;

                    }
                } else {
                    layOut.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Swaps only the list reference; the caller must notify the adapter for rows to redraw.
     */
    public void setData(@NotNull ArrayList<ToDoModel> _itemList) {
        this.itemList = _itemList;
    }

    public void setListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }



    /**
     * Holds the header row's label, colour swatch, share icon and the share layout that takes
     * taps.
     */
    class PriorityViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView priorityImage;
        ImageView shareImage;
        View shareLayout;

        public PriorityViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.todo_label_item);
            priorityImage = view.findViewById(R.id.todo_priority_img);
            shareImage = view.findViewById(R.id.todo_share_desc);
            view.findViewById(R.id.todo_label_item_separator);
            shareLayout = view.findViewById(R.id.todoShareLayout);
        }
    }


    /**
     * Caches the item row's title, category and due-date text views and its completion checkbox.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView text, category, dueDate;
        CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.todo_txt_item);
            category = itemView.findViewById(R.id.category_txt);
            dueDate = itemView.findViewById(R.id.due_date_txt);
            checkBox = (CheckBox) itemView.findViewById(R.id.todo_item);
        }
    }


    /**
     * Has the same effect as setData and also requires the caller to notify the adapter.
     */
    void updateList(ArrayList<ToDoModel> listToDo) {
        this.itemList = listToDo;
    }


}
