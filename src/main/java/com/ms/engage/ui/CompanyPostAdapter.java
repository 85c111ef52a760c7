/*
 * Lists company news feeds in a RecyclerView, with an optional footer row that asks for older
 * items. Feed rows use view type 1 and show title, preview, author, relative time, badges and a
 * tile image, and a tap goes to CompanyNewsScreen.onItemClick. When noFooter is true, the count
 * has one more row than there are feeds, and that row at position feeds.size() is the footer, type
 * 2. Binding the footer either requests more through OnLoadMoreListener or clears noFooter and
 * rebinds, depending on how far the list is scrolled. setFeedList replaces the feeds, and
 * setNoFooter switches the footer without a notify.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CompanyPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used in the constructor to get the inflater and load fonts from assets.
     */
    protected SoftReference<Context> context;
    Typeface regularTypeface, boldTypeface;
    /**
     * Weak reference to the screen. Strings, the footer label and clicks are all read through
     * get().
     */
    WeakReference<CompanyNewsScreen> screenRef=null;
    private final int itemLayout;
    private ArrayList<Feed> feeds;
    private LayoutInflater inflater;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Despite its name, true means the footer row is counted and shown.
     */
    private boolean noFooter=false;
    EmptyRecyclerView recyclerView;
    public CompanyPostAdapter(CompanyNewsScreen companyNewsScreen, Context context, int feedsListCompany, ArrayList<Feed> feedsList, EmptyRecyclerView recyclerView, OnLoadMoreListener loadMoreListener) {
        screenRef = new WeakReference<>(companyNewsScreen);
        this.context = new SoftReference<Context>(context);
        itemLayout = feedsListCompany;

        feeds = new ArrayList<>(feedsList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both fonts are loaded from assets once per adapter and reused for every bind.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "helvetica.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "HelveticaBold.otf");

        this.recyclerView=recyclerView;
        this.loadMoreListener=loadMoreListener;
        // The footer starts on only when the first list has more entries than
        // Constants.WIKIS_LIMIT.
        if(feedsList.size()> Constants.WIKIS_LIMIT){
            noFooter=true;
        }
    }


    public Object getItem(int location) {
        return feeds.get(location);
    }


    @Override
    public int getItemCount() {
        // For example, with 30 feeds and the footer on, the count is 31.
        if (noFooter) {
            return feeds.size() + 1;
        }else{
            return feeds.size();
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the extra row at index feeds.size() gets type 2, so the footer is always last.
        if (position == feeds.size()) {
            return 2;
        } else {
            return 1;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int a) {
        if (holder.getItemViewType() == 1) {
            final Feed item = (Feed) getItem(a);
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
            feedViewHolder.descriptionText.setTypeface(regularTypeface);
            // When a post needs acknowledgement and has not been acknowledged, a fixed preview
            // string stands in for its text.
            if (item.isAckRequired && !item.isAcknowledge) {
                feedViewHolder.descriptionText.setText(screenRef.get().getString(R.string.post_content_preview));
            } else {
                feedViewHolder.descriptionText.setText(Utility.encodeArrowTags(item.strippedDesc));
            }

            feedViewHolder.titleText.setTypeface(boldTypeface);
            feedViewHolder.titleText.setText(item.companyNewsHeader);

            String createdBy = String.format(screenRef.get().getString(R.string.str_format_by), item.name);
            feedViewHolder.createdByText.setText(createdBy);

            // updatedAt must hold a numeric timestamp string. Long.parseLong throws
            // NumberFormatException otherwise.
            String activeTimeStr = TimeUtility.formatActiveAtTime(Long.parseLong(item.updatedAt), true);
            // Removes the localized "ago" word from the relative time.
            activeTimeStr = activeTimeStr.replace(screenRef.get().getString(R.string.str_ago), "");

            feedViewHolder.createdAtText.setText(activeTimeStr);

            if (item.isAnnouncement || item.isCompanyAnnouncement) {
                feedViewHolder.announcementText.setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.announcementText.setVisibility(View.GONE);
            }

            if (item.isCompanyMustRead || item.isDepartmentMustRead) {
                feedViewHolder.mustReadText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space in the layout, unlike the GONE used for the
                // announcement badge above.
                feedViewHolder.mustReadText.setVisibility(View.INVISIBLE);
            }
            if (item.tileUrl != null && !item.tileUrl.isEmpty()) {
                feedViewHolder.background.setImageURI(Uri.parse(item.tileUrl));
                feedViewHolder.background.setVisibility(View.VISIBLE);
            }else{
                feedViewHolder.background.setVisibility(View.GONE);
                feedViewHolder.background.setImageURI(Uri.EMPTY);
            }

            // The click passes the position a captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screenRef.get().onItemClick(v, a);
                }
            });
        } else {
            // The list must use a LinearLayoutManager, or this cast fails.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            Log.d("last Visible item ", "" + (linearLayoutManager.findLastVisibleItemPosition() + 1));
            Log.d("position ", "" + a);
            if (feeds.size() == 0) {
                return;
            }
            // For example, with 30 feeds, if the last fully visible row is 29, this gives 30,
            // which is at least 30. That means every feed fits on screen, so the footer is
            // dropped.
            int lastItemVisiblePos = linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1;
            if(lastItemVisiblePos>=feeds.size()){
                noFooter=false;
                // The notify is posted 200 ms later and not called now, because RecyclerView
                // rejects adapter notifications while it is binding during layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                },200);
            }else if ((linearLayoutManager.findLastVisibleItemPosition() + 1) == a) {

                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = inflater.inflate(itemLayout, parent, false);
            return new FeedViewHolder(v);
        } else {
            // Footer rows ignore itemLayout and always use the fixed footer layout.
            View v = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(v);
        }
    }


    class FeedViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, descriptionText, announcementText,mustReadText, createdByText, createdAtText;

        SimpleDraweeView background;

        public FeedViewHolder(View convertView) {
            super(convertView);
            announcementText = (TextView) convertView.findViewById(R.id.announcement_txt);
            mustReadText = (TextView) convertView.findViewById(R.id.mustread_txt);
            descriptionText = (TextView) convertView.findViewById(R.id.company_description);
            createdAtText = (TextView) convertView.findViewById(R.id.created_at);
            createdByText = (TextView) convertView.findViewById(R.id.created_by);
            titleText = (TextView) convertView.findViewById(R.id.company_title);
            background = (SimpleDraweeView) convertView.findViewById(R.id.page_bg);
            LinearLayout bgLayout = (LinearLayout) convertView.findViewById(R.id.lyt_img);
            RelativeLayout infoView = (RelativeLayout) convertView.findViewById(R.id.lyt_info);

        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView footerText;

        public FooterViewHolder(View convertView) {
            super(convertView);
            footerText = (TextView) convertView.findViewById(R.id.old_feeds_id);
            // The label joins the "fetching older" string with the configured company news label.
            footerText.setText(screenRef.get().getString(R.string.fetching_older) + " " + ConfigurationCache.CompanyNewsLabelName);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // These margin values are in pixels, not dp.
            param.setMargins(100, 10, 10, 10);
            param.gravity = Gravity.CENTER;
            footerText.setLayoutParams(param);
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) convertView.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }

    public void setFeedList(ArrayList<Feed> result) {
        // The adapter's own list is refilled. noFooter is left as it is.
        feeds.clear();
        feeds.addAll(result);
        notifyDataSetChanged();
    }

    public void setNoFooter(boolean noFooter) {
        // No notify happens here. The new value takes effect the next time RecyclerView asks for
        // the count.
        this.noFooter = noFooter;
    }
}
