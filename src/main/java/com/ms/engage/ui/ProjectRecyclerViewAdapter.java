/*
 * Shows projects in a RecyclerView with an optional trailing footer that asks for more items when
 * it comes into view, and a Filter that narrows the list by name. Two vectors are involved:
 * projects is what is shown, and filteredProjects is the source the filter searches, which
 * setServerSearch assigns; it starts empty, so filtering before setServerSearch shows no rows.
 * After a filter pass with three or fewer matches, a server search may be started through the
 * TeamBaseView. Each row's main layout carries its position as a tag for the click listener set
 * through setItemClick.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

public class ProjectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Captured by each ProjectViewHolder when it is created, so setItemClick must be called before
     * rows are inflated; holders made earlier keep the old listener.
     */
    View.OnClickListener itemClickListener;
    private ProjectsFilter filter;
    private int position;
    /**
     * isFooter adds one extra row after the projects; isPinnedList stops the filter from starting
     * a server search.
     */
    public boolean isFooter, loading, isPinnedList;
    private OnLoadMoreListener loadMoreListener;
    private SoftReference<Context> contextRef;
    /**
     * The shown list. The filter replaces this reference with its results, and setData refills
     * whatever vector it refers to at that moment.
     */
    private Vector<Project> projects = new Vector<Project>();
    /**
     * The filter's source, not its output; set by setServerSearch, either to projects itself or to
     * a copy of server results.
     */
    private Vector<Project> filteredProjects = new Vector<Project>();
    /**
     * Turned off by setServerSearch when server results are supplied, so the filter then only
     * narrows those.
     */
    private boolean useServerSearch = true;
    private int itemLayoutRes = R.layout.project_item_basic;
    HeaderDecorable decorationCallback;
    RecyclerView recyclerView;
    private TeamBaseView teamView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);

            return new ProjectViewHolder(rootView);

        } else {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Load more fires when the footer is attached as the last visible row; the recyclerView
        // must use a LinearLayoutManager, since its manager is cast. With no projects or no
        // recyclerView nothing is requested.
        if (holder instanceof FooterHolder && recyclerView != null && !projects.isEmpty()) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (projects.size() == 0) return;
            if (layoutManager.findLastVisibleItemPosition() == holder.getAdapterPosition()) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Without a footer every row is type 1; with one, only the position equal to the project
        // count is type 2, e.g. 5 projects put the footer at 5.
        if (isFooter) {
            if (position < projects.size()) {
                return 1;
            } else {
                return 2;
            }

        } else {
            return 1;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {

            ProjectViewHolder viewHolder = (ProjectViewHolder) holder;

            // getItem returns null past the end of projects, so such a row keeps its old contents
            // but still gets a position tag.
            final Project project = getItem(position);
            if (project != null) {

                viewHolder.upperName = project.name.trim().toUpperCase();
                viewHolder.nameText.setText(project.name);
                viewHolder.privateIcon.setVisibility(project.isPrivate ? View.VISIBLE : View.GONE);
                // The chat bubble is always hidden in this list.
                viewHolder.chatBubble.setVisibility(View.GONE);
                viewHolder.secretIcon.setVisibility(project.isSecret ? View.VISIBLE : View.GONE);
                viewHolder.pinnedIcon.setVisibility(project.isPinned ? View.VISIBLE : View.GONE);
                processView(viewHolder.profileImage, position);
            }

            // Makes this position available to the click listener attached to mainLayout in the
            // holder.
            viewHolder.mainLayout.setTag(position);

        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // A long-click listener set on a row is dropped when the row is recycled, so it cannot
        // fire for the next project shown there.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView profileImage;
        public TextView nameText;
        public View privateIcon;
        public View chatBubble;
        public View secretIcon;
        public TextAwesome pinnedIcon;
        public RelativeLayout mainLayout;
        public String upperName;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            nameText = (TextView) itemView.findViewById(R.id.name_txt);
            privateIcon = itemView.findViewById(R.id.private_project_img);
            chatBubble = itemView.findViewById(R.id.active_chat_bubble_img);
            secretIcon = itemView.findViewById(R.id.secret_project_img);
            pinnedIcon = itemView.findViewById(R.id.pinnedProject);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.project_main_layout);
            mainLayout.setOnClickListener(itemClickListener);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(pinnedIcon);

        }

    }

    /**
     * Copies objects into projects, so later changes to the caller's vector are not seen. A footer
     * is kept only when requested and the list is non-empty; with 0 projects isFooter ends false.
     * recyclerView, the load-more listener and teamBaseView may be null.
     */
    public ProjectRecyclerViewAdapter(Context context, Vector<Project> objects, RecyclerView recyclerView, OnLoadMoreListener onLoadMoreListener, TeamBaseView teamBaseView, boolean isFooter) {

        this.contextRef = new SoftReference<Context>(context);
        projects.clear();
        projects.addAll(objects);
        this.isFooter = isFooter;
        this.teamView = teamBaseView;
        if (isFooter) {
            if (projects.size() == 0) {
                this.isFooter = false;
            } else {
                this.isFooter = true;
            }
        }
        this.recyclerView = recyclerView;
        this.loadMoreListener = onLoadMoreListener;
    }

    /**
     * Starts empty, with no footer; the caller sets the data and listeners afterwards.
     */
    public ProjectRecyclerViewAdapter(Context context) {
        this(context, new Vector<>(), null, null, null, false);
    }

    public void setTeamType(String teamType) {
    }

    public void setItemClick(View.OnClickListener lis) {
        this.itemClickListener = lis;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ProjectsFilter();
        }
        return filter;
    }

    /**
     * Returns null instead of throwing for the footer position or beyond.
     */
    public Project getItem(int position) {
        if (position < projects.size()) {
            return projects.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return isFooter ? projects.size() + 1 : projects.size();
    }


    public void notifyData() {
        notifyDataSetChanged();

    }

    /**
     * Null is ignored. The vector is cleared and refilled in place, so when filteredProjects is
     * that same object the filter source changes too. The footer can be turned off here when the
     * list is empty but is never turned on, and no notify is sent apart from the header decoration
     * callback.
     */
    public void setData(Vector<Project> objects) {
        if (objects != null) {
            if (this.projects == null) {
                this.projects = new Vector<Project>();
            }
            this.projects.clear();
            this.projects.addAll(objects);
            if (isFooter) {
                isFooter = this.projects.size() != 0;
            }
            if (this.decorationCallback != null) {
                decorationCallback.setHeaderDecorator();
            }
        }
    }

    public void setDecorationCallBack(HeaderDecorable callBack) {
        decorationCallback = callBack;
    }

    public void isPinnedList(boolean isPinnedList) {
        this.isPinnedList = isPinnedList;
    }

    /**
     * Substring match on each project's text over filteredProjects; an empty or blank query
     * returns filteredProjects itself, so projects and the filter source then become one vector.
     */
    public class ProjectsFilter extends Filter {
        CharSequence lastQuery = "";
        int lastCount = 0;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = (constraint == null) ? "" : constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (!TextUtils.isEmpty(filterString.trim())) {
                Vector<Project> filterArray = new Vector<Project>();

                if (!filteredProjects.isEmpty()) {

                    // Iterates over a copy, since performFiltering runs on a worker thread while
                    // filteredProjects can be reassigned on the main thread.
                    for (Project project : new Vector<Project>(filteredProjects)) {
                        // The query is matched as plain text anywhere in the name. Matching is
                        // against project.toString(), lowercased.
                        if (project.toString().toLowerCase().contains(filterString.toLowerCase())) {
                            filterArray.add(project);
                        }
                    }
                }
                // Example: the query "Ale" is lowercased to "ale", so a project whose text is
                // "Sales Team" is kept and "Marketing" is not.
                results.values = filterArray;
                results.count = filterArray.size();
            } else {
                results.values = filteredProjects;
                results.count = filteredProjects.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                projects = (Vector<Project>) results.values;
                lastCount = results.count;

                // An empty result removes the footer; nothing in the filter puts it back, so
                // setFooter is needed after a later non-empty result.
                if (lastCount == 0) {
                    isFooter = false;
                }
            }
            ProjectRecyclerViewAdapter.this.notifyDataSetChanged();
            if (decorationCallback != null) {
                decorationCallback.setHeaderDecorator();
            }

            // The context given to the constructor must be a TeamBaseView, since it is cast here
            // on every publish.
            String val = ((TeamBaseView) contextRef.get()).getFilterCatID();

            // A server search needs all of: server search enabled, category "0", three or fewer
            // matches, a non-guest user, a non-empty query different from the last one, and a list
            // that isn't pinned. An empty lastQuery still passes, so the first letter typed can
            // send one. Example: lastQuery "ab", constraint "abc", 2 matches, category "0" calls
            // searchOnServer("abc") on teamView when set, else on the context.
            if (useServerSearch && val.equals("0") && lastCount <= 3 && !Engage.isGuestUser && lastQuery != null
                    && constraint.length() > 0 && !lastQuery.toString().equalsIgnoreCase(constraint.toString()) && !isPinnedList) {
                (teamView != null ? teamView : (TeamBaseView) contextRef.get()).searchOnServer(constraint.toString().trim());
            }
            lastQuery = constraint;
        }

    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }


    /**
     * isFilteredValues true makes the current projects vector the filter source and takes the
     * given flag. Otherwise a non-empty response becomes the source as a copy and server search is
     * turned off, while an empty response falls back to projects with server search on. Example: 4
     * server results mean later queries only narrow those 4 locally.
     */
    public void setServerSearch(boolean canUseServerSearch, boolean isFilteredValues, ArrayList<Project> response) {
        if (isFilteredValues) {
            this.useServerSearch = canUseServerSearch;
            filteredProjects = projects;
        } else {
            if (!response.isEmpty()) {
                filteredProjects = new Vector<Project>(response);
                this.useServerSearch = false;
            } else {
                filteredProjects = projects;
                this.useServerSearch = true;
            }
        }
    }


    /**
     * Binds the avatar for projects.get(position), so position must be below the project count.
     */
    public void processView(SimpleDraweeView viewHolder, int position) {
        if (viewHolder != null) {
            MConversation project = projects.get(position);
            if (project != null) {

                viewHolder.setVisibility(View.VISIBLE);

                // When the photo-shape setting returns 2 the image is rounded to a circle, but
                // only if the hierarchy already has rounding parameters.
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    RoundingParams roundingParams = viewHolder.getHierarchy().getRoundingParams();

                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        viewHolder.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                // A missing background color is picked once and stored on the project, so it stays
                // the same across rebinds.
                if (project.bgColor == 0) {
                    project.bgColor = UiUtility.getNextColor();
                }

                viewHolder.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), project));

                // Uri.EMPTY stays when the project has its default photo or no URL, which clears
                // any image left on a recycled row; spaces in the URL are encoded as %20 before
                // parsing.
                Uri uri = Uri.EMPTY;

                if (!project.hasDefaultPhoto && project.profileImageUrl != null) {
                    uri = Uri.parse(project.profileImageUrl.replaceAll(" ", "%20"));
                }

                viewHolder.setImageURI(uri);

            }
        }
    }

    /**
     * Returns the value it was given; the caller must still request a refresh for the row count to
     * change on screen.
     */
    public boolean setFooter(boolean isFooter) {
        this.isFooter = isFooter;
        return isFooter;
    }

    public void setCacheModifiedListener(ICacheModifiedListener responseListener) {
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        TextView t;

        public FooterHolder(View baseView) {
            super(baseView);
            t = (TextView) baseView.findViewById(R.id.old_feeds_id);
            // The label comes from the constructor's context, so it must still be held when a
            // footer is created.
            t.setText(contextRef.get().getString(R.string.load_more_str));
            MAThemeUtil.INSTANCE.setThemColorTextSelector(t);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) baseView.findViewById(R.id.old_feeds_footer_progressbar));
        }

    }

    /**
     * Returns the live vector the adapter shows, not a copy; changing it changes the rows without
     * any notify.
     */
    public Vector<Project> getdata() {
        return projects;
    }

}
