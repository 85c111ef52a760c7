/*
 * Adapts a team list for a RecyclerView and lets the user mark teams, with the marks held in the
 * shared Cache.selectedProjects map rather than in the adapter. allItems keeps the full list given
 * to setData, and items is the filtered view that binding and counting read. The filter replaces
 * items when it publishes, and every change redraws all rows. Row taps go through toggle, which
 * either hands the team to the share screen or edits the shared map, so the host reads its result
 * from that map when the user is done.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * Team rows to pick from, with a check box (mode 1, several teams) or a radio button (mode 0, one
 * team). The picked teams live in Cache.selectedProjects (id to name). A tap on a row also reaches
 * the share screen when that is the host. The filter matches any word of the team name; three or
 * fewer local matches ask the server for more (request 423, answered to the listener).
 */
public class SelectProjectRecyclerAdapter extends RecyclerView.Adapter<SelectProjectRecyclerAdapter.ProjectHolder> implements Filterable {

    /**
     * onBindViewHolder shows a check box only for MODE_MULTIPLE and a radio button for any other
     * value, while toggle clears earlier picks only for MODE_SINGLE.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTIPLE = 1;

    private final Context context;
    private final int layoutId;
    private final int mode;
    /**
     * Full list that filtering never shrinks; items is either a copy of it or a filtered subset.
     */
    private final ArrayList<Project> allItems = new ArrayList<>();
    private List<Project> items = new ArrayList<>();
    /**
     * Needed only for the server search; while it is null, no request 423 is sent.
     */
    private ICacheModifiedListener cacheModifiedListener;
    /**
     * Trimmed text of the last published filter, compared ignoring case, so the same query is not
     * sent to the server twice in a row.
     */
    private String lastQuery = "";

    public SelectProjectRecyclerAdapter(Context context, int layoutId, List<Project> projects, int mode) {
        this.context = context;
        this.layoutId = layoutId;
        this.mode = mode;
        setData(projects);
    }

    /**
     * Replaces the whole list and resets items to all teams, which drops any active filter. A null
     * list leaves the adapter empty. It does not notify, so the caller must redraw or run the
     * filter afterwards.
     */
    public void setData(List<Project> projects) {
        allItems.clear();
        if (projects != null)
            allItems.addAll(projects);
        // A separate copy, so items and allItems never share one list.
        items = new ArrayList<>(allItems);
    }

    public void setCacheModifiedListener(ICacheModifiedListener listener) {
        this.cacheModifiedListener = listener;
    }

    /** Redraws the rows after the selection changed outside the list (chips removed, ...). */
    public void notifyData() {
        notifyDataSetChanged();
    }

    public Project getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ProjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProjectHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ProjectHolder holder, int position) {
        Project project = items.get(position);
        holder.name.setText(project.name);
        // The checked state comes from the shared map keyed by team id, so rows stay right after
        // filtering or when picks change outside the adapter.
        boolean selected = Cache.selectedProjects.get(project.id) != null;
        if (mode == MODE_MULTIPLE) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.radioButton.setVisibility(View.GONE);
            holder.checkBox.setChecked(selected);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.radioButton.setChecked(selected);
        }
        // The row's click listener is set once per holder, so it reads the currently bound team
        // from this tag.
        holder.itemView.setTag(project);
    }

    /**
     * On the share screen, the screen handles the tap and the map is not touched here. Otherwise a
     * picked team is unpicked, and an unpicked one is added; in single mode the map is cleared
     * first, so it then holds only this team. Example: in single mode with A picked, tapping B
     * leaves only B, and tapping B again leaves none.
     */
    private void toggle(Project project) {
        if (context instanceof MAColleagueTeamShare) {
            ((MAColleagueTeamShare) context).onItemClick(project);
        } else if (Cache.selectedProjects.get(project.id) != null) {
            Cache.selectedProjects.remove(project.id);
        } else {
            if (mode == MODE_SINGLE)
                Cache.selectedProjects.clear();
            Cache.selectedProjects.put(project.id, project.name);
        }
        // Redraws every row because in single mode another row's radio button may have changed.
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Null or blank text shows every team.
                String query = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                ArrayList<Project> matches = new ArrayList<>();
                if (TextUtils.isEmpty(query)) {
                    matches.addAll(allItems);
                } else {
                    for (Project project : allItems) {
                        if (project.name == null)
                            continue;
                        // Matches a prefix of each word. The query "pro" matches "Sales Projects"
                        // through "projects", but "ject" matches nothing. Words are split on
                        // spaces, so a query with a space inside never matches.
                        for (String word : project.name.toLowerCase().split(" ")) {
                            if (word.startsWith(query)) {
                                matches.add(project);
                                // Stops a team from being added once for each matching word.
                                break;
                            }
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the list built by performFiltering and redraws.
                items = (List<Project>) results.values;
                notifyDataSetChanged();
                String query = constraint == null ? "" : constraint.toString().trim();
                // Example: the query "qa" with two local matches and a different last query sends
                // request 423 with "qa". Typing "QA" next sends nothing, because the comparison
                // ignores case.
                if (results.count <= 3 && !query.isEmpty() && !query.equalsIgnoreCase(lastQuery) && cacheModifiedListener != null) {
                    RequestUtility.sendSearchTeamForShareRequest(query, cacheModifiedListener);
                }
                // Updated even when no request is sent, so only a change of text can trigger the
                // next request.
                lastQuery = query;
            }
        };
    }

    class ProjectHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox checkBox;
        final RadioButton radioButton;

        ProjectHolder(View view) {
            super(view);
            name = view.findViewById(R.id.project_name);
            checkBox = view.findViewById(R.id.checkBox);
            radioButton = view.findViewById(R.id.radio_btn);
            view.findViewById(R.id.project_item_layout).setVisibility(View.GONE);
            // The controls only show the state; the row takes the tap.
            checkBox.setClickable(false);
            radioButton.setClickable(false);
            // Reads the team from the tag at tap time, since the holder is reused for other rows.
            view.setOnClickListener(v -> toggle((Project) v.getTag()));
        }
    }
}
