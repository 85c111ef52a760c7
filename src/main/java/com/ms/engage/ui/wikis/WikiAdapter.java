/*
 * Maps a list of Post objects to RecyclerView rows, plus an optional footer row at the end.
 * allWikis holds the full list given to the constructor or to setData, and wikis is the copy on
 * screen. WikiFilter builds a new wikis from allWikis off the main thread and then publishes it,
 * and every bound position indexes wikis. When hasFooter is set, the footer sits at index
 * wikis.size(), and binding it is what asks the OnLoadMoreListener for the next page. Ticked posts
 * collect in selectedPosts across binds, filters and setData calls.
 */
package com.ms.engage.ui.wikis;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Rows of the wiki lists (WikiListView tabs, the wiki search and a team's wikis in PostView),
 * with an optional "fetching older" footer that asks the OnLoadMoreListener for the next page.
 * Taps on a row, its children line, its more-action button and its check box are handed to the
 * click listener, which reads the Post (or the position, for the more-action button) from the
 * view's tag.
 */
public class WikiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * getItemViewType returns VIEW_FOOTER only for position wikis.size(), and that index exists
     * only while hasFooter adds the extra row.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_FOOTER = 2;

    private final Context context;
    private final View.OnClickListener clickListener;
    private final OnLoadMoreListener loadMoreListener;
    /**
     * Only bindFooter reads this, to ask its layout manager which rows are visible.
     */
    private final RecyclerView recyclerView;
    /** Rows on screen; may be a filtered subset of allWikis. */
    private ArrayList<Post> wikis;
    /**
     * Unfiltered source for WikiFilter. The constructor and setData keep the caller's list itself
     * rather than a copy, so later changes the caller makes to it show up the next time the filter
     * runs.
     */
    private ArrayList<Post> allWikis;
    /**
     * Adds one row to getItemCount. Besides the two setters, bindFooter clears it when every wiki
     * already fits on screen.
     */
    private boolean hasFooter;
    /**
     * Compared with the bound position, which indexes wikis, so after filtering it points into the
     * filtered list.
     */
    private int selectedPosition = -1;
    /**
     * Stays empty until setWikisId is called, so rows bind as ordinary wiki rows by default.
     */
    private String wikisId = "";
    /**
     * A LinkedHashSet keeps the order of ticking and ignores a second add of the same post.
     * Membership follows Post's equals and hashCode, and nothing in this adapter clears the set.
     */
    private final LinkedHashSet<Post> selectedPosts = new LinkedHashSet<>();
    /**
     * Created on the first getFilter call and reused after that.
     */
    private WikiFilter filter;

    public WikiAdapter(ArrayList<Post> wikis, Context context, View.OnClickListener clickListener,
                       OnLoadMoreListener loadMoreListener, RecyclerView recyclerView) {
        this.context = context;
        this.clickListener = clickListener;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        // A null list becomes an empty one. wikis starts as a separate copy, so publishing filter
        // results replaces wikis without touching allWikis.
        this.allWikis = wikis != null ? wikis : new ArrayList<>();
        this.wikis = new ArrayList<>(this.allWikis);
    }

    /**
     * Replaces the source and drops any filtered view without notifying, so callers must redraw. A
     * query typed earlier is not applied again until the filter runs again.
     */
    public void setData(ArrayList<Post> list) {
        allWikis = list != null ? list : new ArrayList<>();
        wikis = new ArrayList<>(allWikis);
    }

    /**
     * Positions index wikis, the possibly filtered list, so the footer position wikis.size() has
     * no Post.
     */
    public Post getItem(int position) {
        return wikis.get(position);
    }

    /** Shows (true) or hides the load-more footer. */
    public void setFooter(boolean footer) {
        hasFooter = footer;
        notifyDataSetChanged();
    }

    /** Same meaning as setFooter, without redrawing; the caller refreshes the list afterwards. */
    public void setNoFooter(boolean footer) {
        hasFooter = footer;
    }

    /**
     * The list the rows belong to; Constants.ALL_WIKIS_ID marks the "recent" list, whose rows are
     * teams and offer no actions of their own.
     */
    public void setWikisId(String id) {
        wikisId = id != null ? id : "";
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Row highlighted while its action sheet is open; -1 for none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** Wikis ticked for the bulk delete / move actions. */
    public LinkedHashSet<Post> getSelectedPost() {
        return selectedPosts;
    }

    @Override
    public int getItemCount() {
        // For example, 20 wikis with the footer give 21 rows, with the footer at index 20.
        return hasFooter ? wikis.size() + 1 : wikis.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == wikis.size() ? VIEW_FOOTER : VIEW_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_ITEM) {
            return new WikiViewHolder(inflater.inflate(R.layout.wiki_list_item, parent, false));
        }
        return new FooterViewHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != VIEW_ITEM) {
            bindFooter(position);
            return;
        }
        final Post post = wikis.get(position);
        WikiViewHolder row = (WikiViewHolder) holder;
        // Rows of the list marked by ALL_WIKIS_ID are team rows: they hide the icon, description,
        // author, children line and actions.
        boolean isTeamRow = Constants.ALL_WIKIS_ID.equals(wikisId);

        row.title.setText(post.name);
        // iconProperties must contain a colon. The part before it names the glyph resource, and
        // the part after it is a colour string for Color.parseColor. Parts after the second are
        // ignored.
        String[] icon = post.iconProperties != null && post.iconProperties.contains(":") ? post.iconProperties.split(":") : null;
        row.icon.setVisibility(icon != null && !isTeamRow ? View.VISIBLE : View.GONE);
        if (icon != null) { // its icon's glyph on its colour
            Utility.getStringResourceByName(context, icon[0], row.icon);
            row.icon.setBackgroundColor(Color.parseColor(icon[1]));
        }
        // Each optional line is set either visible or gone on every bind because holders are
        // recycled. Otherwise a row could keep text from the post it showed before.
        if (!TextUtils.isEmpty(post.stripDesc) && !isTeamRow) {
            row.description.setText(post.stripDesc);
            row.description.setVisibility(View.VISIBLE);
        } else {
            row.description.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(post.updatedByName) && !isTeamRow) {
            row.createdBy.setText(String.format(context.getString(R.string.str_format_by), post.updatedByName));
            row.createdBy.setVisibility(View.VISIBLE);
        } else {
            row.createdBy.setVisibility(View.GONE);
        }
        // A missing or non-numeric updatedAt shows as empty text instead of throwing.
        row.createdAt.setText(formatTime(post.updatedAt));

        // The click listener reads this Post from the tag. The children line below gets the same
        // tag, so both taps resolve to the same post.
        row.container.setTag(post);
        row.container.setOnClickListener(clickListener);
        // Only the row whose index equals selectedPosition is highlighted; -1 matches no row.
        row.container.setSelected(position == selectedPosition);

        // A post with 3 children shows 3 followed by the localised pages label.
        if (post.children_count > 0 && !isTeamRow) {
            row.children.setText(post.children_count + " " + context.getString(R.string.str_pages));
            row.children.setTag(post);
            row.children.setOnClickListener(clickListener);
            row.children.setVisibility(View.VISIBLE);
        } else {
            // Removing the listener stops a hidden, recycled children line from still reporting
            // taps.
            row.children.setOnClickListener(null);
            row.children.setVisibility(View.GONE);
        }

        // Team rows return before the action wiring, so this bind leaves the more-action button
        // and the check box hidden.
        if (isTeamRow) {
            row.moreAction.setVisibility(View.GONE);
            row.checkBox.setVisibility(View.GONE);
            return;
        }
        row.moreAction.setVisibility(View.VISIBLE);
        // The tag is an index into wikis, so the listener finds the post through getItem, and the
        // index holds only until the list changes.
        row.moreAction.setTag(position);
        row.moreAction.setOnClickListener(clickListener);

        // Only wikis that can be deleted or moved can take part in the bulk actions.
        if (post.canDelete || post.canMove) {
            row.checkBox.setVisibility(View.VISIBLE);
            // The toggle is wired as a click listener, which setChecked does not fire. Restoring
            // the tick from selectedPosts on a recycled row therefore never changes the set.
            row.checkBox.setOnCheckedChangeListener(null);
            row.checkBox.setChecked(selectedPosts.contains(post));
            row.checkBox.setOnClickListener(v -> {
                // By the time the click arrives, the box has already toggled, so isChecked is the
                // new state. The outer listener is called only after the set is updated.
                if (((CheckBox) v).isChecked()) {
                    selectedPosts.add(post);
                } else {
                    selectedPosts.remove(post);
                }
                clickListener.onClick(v);
            });
        } else {
            row.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Returns empty for a null, empty or non-numeric value. Otherwise the string is parsed as a
     * long and formatted by TimeUtility.
     */
    private String formatTime(String updatedAt) {
        if (TextUtils.isEmpty(updatedAt)) {
            return "";
        }
        try {
            return TimeUtility.formatActiveAtTime(Long.parseLong(updatedAt), true);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Asks for the next page when the footer becomes the last visible row; when every wiki fits
     * on screen there is nothing more to page and the footer is dropped.
     */
    private void bindFooter(int position) {
        // Without rows or a LinearLayoutManager there are no positions to compare, so the footer
        // is left as it is.
        if (wikis.isEmpty() || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // With 8 wikis and index 7 completely visible, 7 + 1 >= 8, so the footer is dropped. The
        // redraw is posted 200 ms later because RecyclerView does not accept change notifications
        // while it is binding.
        if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= wikis.size()) {
            hasFooter = false;
            new Handler().postDelayed(this::notifyDataSetChanged, 200);
            return;
        }
        // The footer sits at wikis.size(). With 20 wikis it is position 20, and the next page is
        // requested when the last visible index reported is 19.
        if (layoutManager.findLastVisibleItemPosition() + 1 == position && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new WikiFilter();
        }
        return filter;
    }

    static class WikiViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final TextAwesome icon;
        final TextView title;
        final TextView description;
        final TextView createdBy;
        final TextView createdAt;
        final TextView children;
        final View moreAction;
        final CheckBox checkBox;

        WikiViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.post_container);
            icon = itemView.findViewById(R.id.wiki_icon);
            title = itemView.findViewById(R.id.company_title);
            description = itemView.findViewById(R.id.company_description);
            createdBy = itemView.findViewById(R.id.created_by);
            createdAt = itemView.findViewById(R.id.created_at);
            children = itemView.findViewById(R.id.sub_post_container);
            moreAction = itemView.findViewById(R.id.more_action_wiki);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Not static because it reads the adapter's context. The label and colours are set once, when
     * the holder is created.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
            TextView text = itemView.findViewById(R.id.old_feeds_id);
            text.setText(context.getString(R.string.fetching_older));
            MAThemeUtil.INSTANCE.setThemColorTextSelector(text);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }

    /** Keeps the wikis whose name contains the typed text, ignoring case. */
    class WikiFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is trimmed and lowercased in the default locale, so "  Guide " becomes
            // guide and matches a wiki named User Guide. An empty query keeps every wiki.
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            List<Post> result = new ArrayList<>();
            if (query.isEmpty()) {
                result.addAll(allWikis);
            } else {
                for (Post post : allWikis) {
                    // Posts without a name never match a non-empty query.
                    if (post.name != null && post.name.toLowerCase().contains(query)) {
                        result.add(post);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and copies the result into wikis. allWikis stays whole, so
            // clearing the query brings every wiki back; selectedPosition is not reset.
            wikis = new ArrayList<>((List<Post>) results.values);
            notifyDataSetChanged();
        }
    }
}
