/*
 * Feeds a RecyclerView with award rows and an optional trailing footer that acts as a load-more
 * trigger. Positions below items.size() are content rows bound by AwardListViewHolder, and the
 * position equal to items.size() is the footer, present only while footerEnabled is true.
 * Attaching the footer view calls onLoadMore, so scrolling to the end asks for the next page.
 */
package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class AwardListAdapter extends RecyclerView.Adapter {

    private static final int FOOTER = 1;
    private static final int CONTENT = 2;
    private List<AwardListViewModel> items = new ArrayList<>();
    private View.OnClickListener clickListener;
    /**
     * Starts false when the constructor receives null or empty items; setFooterFlag changes it
     * later.
     */
    private boolean footerEnabled = true;
    OnLoadMoreListener loadMoreListener;
    /**
     * Copies the given items into the adapter's own list.
     */
    public AwardListAdapter(List<AwardListViewModel> items, View.OnClickListener clickListener, OnLoadMoreListener loadMoreListener) {
        this.clickListener = clickListener;
        this.loadMoreListener = loadMoreListener;
        if(items!=null) {
            this.items.addAll(items);
        }
        if(items == null || items.isEmpty()){
            footerEnabled = false;
        }
    }

    @Override
    public int getItemCount() {
        // The footer takes one extra slot: 10 items give 11 positions, and position 10 is the
        // footer.
        if(footerEnabled) {
            return items.size() + 1;
        }else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The footer is identified by position alone, so it only exists in practice when
        // getItemCount includes the extra slot.
        if (position == items.size())
            return FOOTER;
        return CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder.getItemViewType() == CONTENT) {
            ((AwardListViewHolder) holder).bindData(items.get(pos));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CONTENT)
            return new AwardListViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.awardlist_simple_itemview, parent, false), clickListener);
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false);

            ((TextView)view.findViewById(R.id.old_feeds_id)).setText(R.string.fetching_older);
            return new FooterAwardHolder(view);

        }

    }

    /**
     * Keeps the passed list object itself rather than copying it as the constructor does, and
     * leaves footerEnabled as it was.
     */
    public void setData(List<AwardListViewModel> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Fires on every attach of a footer view, not once per list, so a footer scrolled back
        // into view asks for more again.
        if(holder instanceof FooterAwardHolder) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }


    public class FooterAwardHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        FooterAwardHolder(@NonNull View v) {
            super(v);
            footerText = v.findViewById(R.id.old_feeds_id);
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) v.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }

    /**
     * Does not notify the RecyclerView; the caller has to trigger a refresh for the count to
     * change on screen.
     */
    public void setFooterFlag(boolean isFooterEnabled){
        footerEnabled = isFooterEnabled;
    }
}
