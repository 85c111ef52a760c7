/*
 * Shows viewers as RecyclerView rows, each with a photo, name, total view count, last view time
 * and platform list, plus an optional footer row after the last viewer. Type 1 is a viewer row and
 * type 2 the footer, which exists only while hasFooter is true. Binding the footer drives paging:
 * it calls the load-more listener when the footer follows the last visible row, or drops the
 * footer and posts a refresh once the last viewer row is fully visible. setData swaps the list and
 * refreshes, while setFooter only changes the flag.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.WikiViewer;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class WikiViewerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    /**
     * When true, getItemCount adds one footer row after the viewers.
     */
    boolean hasFooter;
    OnLoadMoreListener loadMoreListener;
    /**
     * Its LinearLayoutManager supplies the visible positions that drive paging when the footer is
     * bound.
     */
    EmptyRecyclerView recyclerView;
    ArrayList<WikiViewer> viewers;
    /**
     * Starts as 50 dp and is converted to pixels once, in the constructor.
     */
    int placeholderSize = 50;

    /**
     * Footer row showing a progress bar and a themed label built from the fetching_older and
     * access_history strings.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView footerText;

        public FooterViewHolder(View view) {
            super(view);
            this.footerText = view.findViewById(R.id.old_feeds_id);
            StringBuilder stringBuilder = new StringBuilder();
            CommonHelpers.appendContextStringAndText(WikiViewerAdapter.this.context, R.string.fetching_older, stringBuilder, " ");
            stringBuilder.append(WikiViewerAdapter.this.context.getString(R.string.access_history));
            this.footerText.setText(stringBuilder.toString());
            MAThemeUtil.INSTANCE.setThemColorTextSelector(this.footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor(view.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }

    /**
     * Viewer row holding the photo, name, total views, last view time and platform list.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView photoView;

        TextView nameView,viewCountView,viewTimeView,platformView;


        public ItemViewHolder(View view) {
            super(view);
            this.photoView = view.findViewById(R.id.profile_img);
            this.viewTimeView = view.findViewById(R.id.viewAt);
            this.nameView = view.findViewById(R.id.name);
            this.viewCountView = view.findViewById(R.id.totalView);
            this.platformView = view.findViewById(R.id.platform_name);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
        int itemViewType = holder.getItemViewType();
        if (itemViewType == 1) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final WikiViewer viewer = this.viewers.get(itemPosition);

            // photo shape 2 means circular profile images
            if (Utility.getPhotoShape(context) == 2) {
                // Rounding changes only when the photo hierarchy already has RoundingParams; with
                // none, the shape is left as it is.
                RoundingParams roundingParams = (itemViewHolder.photoView.getHierarchy().getRoundingParams());
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    itemViewHolder.photoView.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            // The placeholder is drawn from the viewer's name at placeholderSize pixels and stays
            // visible when no image URI is loaded.
            itemViewHolder.photoView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(context, viewer.name, placeholderSize));
            String userPhotoUrl = viewer.userImageUrl;
            // Null, blank or default photo URLs load Uri.EMPTY, so only the placeholder shows.
            if (userPhotoUrl == null || userPhotoUrl.trim().length() == 0 || Utility.isDefaultPhoto(viewer.userImageUrl)) {
                itemViewHolder.photoView.setImageURI(Uri.EMPTY);
            } else {
                // Spaces are encoded in the model itself, for example "a b.jpg" becomes
                // "a%20b.jpg", so later binds find no spaces left to replace.
                viewer.userImageUrl = viewer.userImageUrl.replaceAll(" ", "%20");
                itemViewHolder.photoView.setImageURI(Uri.parse(viewer.userImageUrl));
            }
            itemViewHolder.nameView.setText(viewer.name);
            // For a count of 3 the text is "3 " followed by the str_total_views string.
            itemViewHolder.viewCountView.setText(viewer.userViewCount+" "+context.getString(R.string.str_total_views));
            StringBuilder timeBuilder = new StringBuilder();
            CommonHelpers.appendContextStringAndText(context,R.string.str_viewed,timeBuilder," ");
            // updatedAt must be a numeric string; anything else makes Long.parseLong throw a
            // NumberFormatException during the bind.
            itemViewHolder.viewTimeView.setText(timeBuilder.append(TimeUtility.formatActiveAtTime(Long.parseLong(viewer.updatedAt), true)).toString());

            // Each matched platform adds its label and a comma, every label after Android also
            // gets a leading space, and the final comma is cut off below. Android plus web gives
            // the Android label, a comma, a space and the web label, while iPhone alone keeps a
            // leading space before its label.
            StringBuffer platformBuffer = new StringBuffer();
            if (viewer.platforms.contains(Constants.PLATFORM_ANDROID_CODE)) {
                platformBuffer.append(context.getString(R.string.str_android));
                platformBuffer.append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_IPHONE_CODE)) {
                platformBuffer.append(" ");
                platformBuffer.append(context.getString(R.string.str_iphone));
                platformBuffer.append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_WEB_CODE)) {
                platformBuffer.append(" ");
                platformBuffer.append(context.getString(R.string.str_web));
                platformBuffer.append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_EMAIL_CODE)) {
                platformBuffer.append(" ");
                platformBuffer.append(context.getString(R.string.str_email));
                platformBuffer.append(",");
            }
            // The desktop and messenger codes share one desktop label, added once even when both
            // are present.
            if (viewer.platforms.contains(Constants.PLATFORM_DESKTOP_CODE) || viewer.platforms.contains(Constants.PLATFORM_MESSENGER_CODE)) {
                platformBuffer.append(" ");
                platformBuffer.append(context.getString(R.string.str_desktop));
                platformBuffer.append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_IPAD_CODE)) {
                platformBuffer.append(" ");
                platformBuffer.append(context.getString(R.string.str_ipad));
                platformBuffer.append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_WINDOWSPH_CODE)) {
                platformBuffer.append(" ");
                platformBuffer.append(context.getString(R.string.str_windowsph));
                platformBuffer.append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_MAC_CODE)) {
                platformBuffer.append(" ");
                platformBuffer.append(context.getString(R.string.str_mac));
                platformBuffer.append(",");
            }
            // substring drops only the trailing comma; an empty buffer means no known platform
            // matched, so the field is blanked.
            if (platformBuffer.length() != 0) {
                itemViewHolder.platformView
                        .setText(platformBuffer.substring(0, platformBuffer.length() - 1));
            } else {
                itemViewHolder.platformView.setText("");
            }
            // Opens the user's own profile when userID matches Engage.felixId ignoring case,
            // otherwise the colleague profile, passing felixId and tab number 1 either way.
            itemViewHolder.itemView.setOnClickListener(v -> {
                Intent intent;
                String felixId = viewer.userID;
                if (felixId.equalsIgnoreCase(Engage.felixId)) {
                    intent = new Intent(context, SelfProfileView.class);
                } else {
                    intent = new Intent(context, ColleagueProfileView.class);
                }
                intent.putExtra("felixId", felixId);
                intent.putExtra("currentTabNumber",1);
                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                context.startActivity(intent);
            });

            return;
        }
        // Only the footer reaches this point, and its bind decides between ending paging and
        // asking for more rows.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(linearLayoutManager.findLastVisibleItemPosition() + 1);
        Log.d("last Visible item ", stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(itemPosition);
        Log.d("position ", stringBuilder.toString());
        if (this.viewers.size() == 0)
            return;
        // When the last fully visible position plus one reaches the list size, for example 19 + 1
        // >= 20 viewers, the last viewer row is fully shown. The footer is then dropped and a full
        // refresh is posted 200 ms later instead of being called inside the bind.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= this.viewers.size()) {
            this.hasFooter = false;
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    WikiViewerAdapter.this.notifyDataSetChanged();
                }
            }, 200L);
            return;
        }
        // onLoadMore fires only when the footer sits just after the last visible position, for
        // example last visible 19 with the footer bound at position 20.
        if (linearLayoutManager.findLastVisibleItemPosition() + 1 == itemPosition) {
            OnLoadMoreListener onLoadMoreListener = this.loadMoreListener;
            if (onLoadMoreListener != null)
                onLoadMoreListener.onLoadMore();
        }
    }

    public WikiViewerAdapter(ArrayList<WikiViewer> viewers, Context context, OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {
        this.viewers = viewers;
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        // The footer starts shown only for an initial list of 20 or more viewers: 25 viewers give
        // 26 items, while 10 give 10.
        if (viewers.size() >= 20) {
            this.hasFooter = true;
        } else {
            this.hasFooter = false;
        }
        this.placeholderSize = UiUtility.dpToPx(context, this.placeholderSize);
    }

    public int getItemCount() {
        return this.hasFooter ? (this.viewers.size() + 1) : this.viewers.size();
    }

    /**
     * Position viewers.size() is the footer, which is requested only while hasFooter adds that
     * extra slot.
     */
    public int getItemViewType(int position) {
        if (position == this.viewers.size())
            return 2;
        return 1;
    }

    /**
     * Any type other than 1 inflates the footer layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.wiki_viewer_item, parent, false));
        return new FooterViewHolder(LayoutInflater.from(this.context).inflate(R.layout.old_feeds_footer_layout, parent, false));
    }

    /**
     * hasFooter is not checked against the 20-viewer rule here; callers set it through setFooter.
     */
    public void setData(ArrayList<WikiViewer> viewers) {
        this.viewers = viewers;
        notifyDataSetChanged();
    }

    /**
     * No notify call is made here, so the RecyclerView sees the changed item count only after a
     * later refresh.
     */
    public void setFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

}
