/*
 * Shows access-history entries in a RecyclerView and can add a footer row after the last entry
 * that says older entries are being fetched. Paging is driven by binding the footer. When all
 * entries fit on screen the footer hides itself; otherwise, if the footer sits just past the last
 * visible row, it asks the OnLoadMoreListener for more. Callers change the data with setData and
 * setFooter. Neither method notifies the adapter, so the caller must do it.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.AccessModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class AccessHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<AccessModel> items = new ArrayList<>();

    Context context;
    OnLoadMoreListener loadMoreListener;
    EmptyRecyclerView recyclerView;
    boolean footerVisible = true;

    public AccessHistoryAdapter(Context context, ArrayList<AccessModel> accessHistory, OnLoadMoreListener loadMoreListener,EmptyRecyclerView recyclerView) {
        this.context=context;
        // The given entries are copied into items, so later changes to accessHistory do not reach
        // the adapter until setData is called.
        this.items.addAll(accessHistory);
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
    }
    @Override
    public int getItemViewType(int position) {
        // 2 = footer row, 1 = history entry
        return position == items.size() ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // The footer takes the one slot after the last entry. With 10 entries and the footer on,
        // the count is 11 and position 10 gets view type 2.
        return footerVisible ? items.size()+1 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not stay with its entry when the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == 1) {
            AccessModel accessModel = items.get(position);
            int icon = UiUtility.getAccessHistoryIcon(accessModel.accessType);
            AccessViewHolder viewHolder = (AccessViewHolder)holder;
            viewHolder.icon.getHierarchy().setPlaceholderImage(icon);
            viewHolder.title.setText(KUtility.INSTANCE.fromHtml(accessModel.accessType));
            // accessTime must hold a numeric string, or Long.parseLong throws
            // NumberFormatException.
            String formatedDate = TimeUtility.formatTime(Long.parseLong( accessModel.accessTime));
            viewHolder.subtitle.setText(formatedDate + " " + KUtility.INSTANCE.fromHtml(accessModel.accessStr));
        } else {
            // This cast needs the RecyclerView to use a LinearLayoutManager, because the footer
            // logic reads its visible range.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()+1;
            Log.d("last Visible item ", "" + lastVisibleItemPosition);
            Log.d("position ", "" + position);
            // With no entries the footer stays shown and no more data is requested.
            if(items.size() == 0 )
                return;
            int recyclerPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // If the last fully visible row is the last entry or later, every entry fits on screen
            // and the footer is turned off. For example, with 5 entries and row 4 fully visible, 4
            // + 1 >= 5.
            if((recyclerPosition+1) >= items.size()) {
                footerVisible = false;
                // The refresh is posted 200 ms later instead of called here, because RecyclerView
                // does not allow the adapter to be notified while it is binding a row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
            } else if(linearLayoutManager.findLastVisibleItemPosition() + 1 == position) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.access_history_layout, parent, false);
            return new AccessViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(v);
        }
    }

    /**
     * The footer label joins two strings with a space, and the text and progress bar are colored
     * by the theme.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {


        final TextView footerText;

        public FooterViewHolder(View rowView) {
            super(rowView);
            footerText = rowView.findViewById(R.id.old_feeds_id);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(context.getString(R.string.fetching_older)).append(" ").append(context.getString(R.string.access_history));
            footerText.setText(stringBuilder.toString());
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            ProgressBar bar = rowView.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setProgressBarColor(bar);
        }
    }

    /**
     * Each entry reuses a file-row layout, lets the title wrap to four lines, and always shows the
     * divider and the title block.
     */
    class AccessViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        SimpleDraweeView icon;
        View docTitleLayout;

        public AccessViewHolder(View rowView) {
            super(rowView);
            icon = rowView.findViewById(R.id.profile_img);
             title = rowView.findViewById(R.id.file_name_view);
             subtitle = rowView.findViewById(R.id.by_name);
            docTitleLayout = rowView.findViewById(R.id.doc_title_layout);
            title.setMaxLines(4);
            View divider = rowView.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
            docTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setData(ArrayList<AccessModel> accessHistory) {
        items.clear();
        items.addAll(accessHistory);
    }

    /**
     * getItemCount changes as soon as this flag does, so notify the adapter right after calling
     * this to keep RecyclerView's item count in step.
     */
    public void setFooter(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
}
