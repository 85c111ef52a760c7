/*
 * Shows a list of AdvancedTask rows in a RecyclerView, with an optional trailing footer row that
 * asks the host activity for the next page. The tasks vector and the hasFooter flag drive the item
 * count and the view types. setData, setTasksList, setNoHeader and the filter's publishResults all
 * change them. The filter matches typed text against the start of title words in the local list.
 * When few rows match, it also sends a server search whose reply goes to the host activity as
 * cache listener. Row taps open the task's details for result.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Task;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;

public class TaskRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Row layout inflated for task rows; the footer always uses old_feeds_footer_layout instead.
     */
    private int layoutResId;
    private SoftReference<Context> contextRef;
    private Vector<AdvancedTask> tasks;
    WeakReference<Activity> activityRef = null;
    private taskFilter filter;
    /**
     * When true, one extra footer item follows the tasks at index tasks.size().
     */
    private boolean hasFooter;
    /**
     * Sent with the server search in publishResults, together with projectId.
     */
    private String bucket = "";
    ICacheModifiedListener cacheListener;
    private OnLoadMoreListener loadMoreListener;
    String projectId = "";
    /**
     * Read by the footer binding to find which rows are visible.
     */
    final LinearLayoutManager layoutManager;
    public TaskRecyclerViewAdapter(Activity activity, Context context, int rowLayout, Vector<AdvancedTask> tasks, RecyclerView recyclerView) {

        layoutResId = rowLayout;
        this.contextRef = new SoftReference<Context>(context);
        // The list is copied, so later changes to the caller's vector do not show here. With null
        // input, tasks stays null until setData creates it. An empty list starts with no footer.
        if (tasks != null) {
            this.tasks = new Vector<AdvancedTask>(tasks);
            hasFooter = tasks.size() != 0;
        }
        activityRef = new WeakReference<Activity>(activity);
        // The activity must implement ICacheModifiedListener and OnLoadMoreListener, or these
        // casts throw ClassCastException. Row taps also cast it to BaseActivity.
        cacheListener = (ICacheModifiedListener) activityRef.get();
        loadMoreListener = (OnLoadMoreListener) activityRef.get();
        // Requires the RecyclerView to already have a LinearLayoutManager.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    public void setLoading(boolean is) {
    }

    public Object getCurrentItem(int arg0) {
        return tasks.get(arg0);
    }

    public Task getData(int position) {
        // Returns null for positions past the tasks, such as the footer's position.
        if (position < tasks.size())
            return tasks.get(position);
        return null;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new taskFilter();
        return filter;
    }

    @Override
    public int getItemCount() {
        // For example, 5 tasks with a footer give 6 items; position 5 is the footer (type 2), and
        // every other position is a task row (type 1).
        return hasFooter ? tasks.size() + 1 : tasks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter && tasks.size() == position ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            TaskViewHolder viewHolder = (TaskViewHolder) holder;
            String title = tasks.get(position).title;
            String pId = tasks.get(position).priorityID;
            int priorityImage = tasks.get(position).priority;

            String priorityColor = null;
            // The priority id looks up a string array in TaskCache.taskPriorityList, whose index 1
            // is a colour string. An unknown id, an empty array or a missing id falls back to the
            // colour of the "none" priority.
            if (pId != null) {
                String[] priorityArray = TaskCache.taskPriorityList.get(pId);
                if (priorityArray == null || priorityArray.length == 0) {
                    priorityColor = TaskCache.getTaskPriorityColor(contextRef.get().getString(R.string.str_none));
                }else {
                    priorityColor = priorityArray[1];
                }
            }else{
                priorityColor = TaskCache.getTaskPriorityColor(contextRef.get().getString(R.string.str_none));
            }
            viewHolder.profileImage.setBackgroundColor(Color.parseColor(priorityColor));

            viewHolder.titleView.setText(KUtility.INSTANCE.fromHtml(title));
            Utility.linkifyTextView(viewHolder.titleView, activityRef.get(), false, true);

            viewHolder.notesView.setVisibility(View.GONE);
            View view = viewHolder.itemView;

            // Priority 0 tints the row with task_overdue and 1 with task_today, both at alpha 100
            // of 255. Any other value clears the background, so a recycled view does not keep an
            // old tint.
            switch (priorityImage) {
                case 0:
                    view.setBackgroundColor(contextRef.get().getResources().getColor(R.color.task_overdue));
                    view.getBackground().setAlpha(100);
                    break;
                case 1:
                    view.setBackgroundColor(contextRef.get().getResources().getColor(R.color.task_today));
                    view.getBackground().setAlpha(100);
                    break;
                default:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            // A tap opens the task's details (its id as "task_id"), as the task tabs' rows do.
            final String taskId = tasks.get(position).id;
            view.setOnClickListener(v -> {
                ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                activityRef.get().startActivityForResult(new android.content.Intent(activityRef.get(), AdvancedTaskDetails.class).putExtra("task_id", taskId), 1);
            });

        } else {

            // Footer binding starts here; with no tasks there is nothing to page.
            if (tasks.size() == 0){
                return;
            }

            // Test if the last item is visible to the user
            int lastItemVisible = layoutManager.findLastCompletelyVisibleItemPosition();

            // The footer is dropped when the last task is fully in view and the list is not
            // exactly 10 long. Example: with 7 tasks and the last fully visible at index 6, 7 >=
            // 7, so the footer goes. With exactly 10 tasks the footer stays and the load-more
            // branch is tried instead.
            if (lastItemVisible + 1 >= tasks.size() && tasks.size() != 10) {
                // The refresh is posted rather than called directly because RecyclerView does not
                // allow a data change notification while it is binding.
                hasFooter = false;
                // Refresh the list on the next pass of the main loop
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            } else if (layoutManager.findLastVisibleItemPosition() == (position - 1)) {
                // Otherwise more tasks are requested when the row just above the footer is the
                // last visible one; for example, with the footer at 10 and last visible 9,
                // onLoadMore is called.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 is a task row; any other type gets the footer.
        if (viewType == 1) {
            View view = LayoutInflater.from(contextRef.get()).inflate(layoutResId, parent, false);
            return new TaskViewHolder(view);
        } else {
            View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(view);
        }
    }

    public void setCurrentBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * Replaces the contents without notifying the RecyclerView, so the caller has to trigger a
     * refresh. Null input is ignored.
     */
    public void setData(Vector<AdvancedTask> searchedFilteredTasks) {
        if (searchedFilteredTasks != null) {
            if (tasks == null)
                tasks = new Vector<AdvancedTask>();
            tasks.clear();
            tasks.addAll(searchedFilteredTasks);
        }

    }

    /**
     * Sets hasFooter, which decides whether the trailing footer row is shown.
     */
    public void setNoHeader(boolean b) {
        hasFooter = b;
    }

    public void setProjectID(String projectID) {
        this.projectId = projectID;
    }

    /**
     * Needs tasks to be non-null already, from the constructor or setData. Unlike setData, it
     * notifies the RecyclerView.
     */
    public void setTasksList(Vector<AdvancedTask> filteredTasks) {
        if (filteredTasks != null) {
            tasks.clear();
            tasks.addAll(filteredTasks);
            notifyDataSetChanged();
        }
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {

        /**
         * Task title view
         */
        TextView titleView = null;
        /**
         * Task notes view
         */
        TextView notesView;
        /**
         * Image view coloured by the task priority
         */
        ImageView profileImage;

        public TaskViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.task_title);
            profileImage = (ImageView) view.findViewById(R.id.task_profile_img);
            notesView = (TextView) view.findViewById(R.id.notes_txt);
        }

    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText = null;

        public FooterViewHolder(View view) {
            super(view);

            footerText = (TextView) view.findViewById(R.id.old_feeds_id);
            // The footer text is the fetching-older string plus TaskCache's plural task name and
            // "...". The activity reference must still be alive here.
            footerText.setText(activityRef.get().getString(R.string.fetching_older) + " "+TaskCache.taskNamePlural+"...");
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar));
        }

    }

    public class taskFilter extends Filter {

        /**
         * lastQuery is the previous constraint and count is the size of the last published result;
         * both gate the server search.
         */
        CharSequence lastQuery = "";
        int count = 0;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread over the current tasks vector, which
            // publishResults replaces with each result. A blank query returns a copy of all
            // current tasks. Otherwise each lower-cased title is split on single spaces, and a
            // task is kept once if any word starts with the lower-cased query; for example, "rev"
            // keeps "Code Review".
            if (constraint == null)
                constraint = "";
            String prefix = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            Vector<Task> temp = new Vector<Task>();
            int size;

            if (!TextUtils.isEmpty(prefix.trim())) {
                if (!tasks.isEmpty()) {
                    for (int i = 0; i < tasks.size(); i++) {
                        Task task = tasks.get(i);
                        String str = task.title.toLowerCase();
                        String[] str_array = str.split(" ");
                        for (int a = 0; a < str_array.length; a++) {
                            if (str_array[a].startsWith(prefix) == true || str_array[a].equalsIgnoreCase(prefix)) {
                                temp.add(task);
                                break;
                            }
                        }
                    }
                }
                results.values = temp;
                size = temp.size();
            } else {
                temp.addAll(tasks);
                results.values = temp;
                size = tasks.size();
            }
            results.count = size;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread: the result becomes tasks, and the footer shows only for a
            // non-empty result.
            if (results.values != null) {
                tasks = (Vector<AdvancedTask>) results.values;
                count = results.count;
                hasFooter = results.count != 0;
            }
            notifyDataSetChanged();
            // A server search (request code 326, page 1) follows when at most 3 rows matched and
            // the previous and current queries are both non-empty and differ ignoring case. For
            // example, typing "ab" after "a" with 2 local matches sends "ab". The first query
            // after an empty one never triggers it.
            if (count <= 3 && lastQuery != null && lastQuery.length() > 0 && constraint.length() > 0 && !lastQuery.toString().equalsIgnoreCase(constraint.toString())) {
                RequestUtility.searchAdvancedTaskRequest(cacheListener, 326, bucket, 1, constraint.toString(), projectId);
            }

            // Stored after the check, so the next call compares against this query.
            lastQuery = constraint;
        }
    }

}
