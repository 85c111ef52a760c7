/*
 * Shows company pages as tiles in a RecyclerView and forwards tile clicks to
 * CompanyInfoActivity.onItemClick. displayMode picks the row source: mode 1 counts and returns
 * entries of items, and mode 2 counts entries of feeds. onBindViewHolder picks a background, an
 * icon or an image for each tile from the page's system type, its news flag and its image URL.
 * setData swaps in a new page list and setFeedList refills the feed list, and both then ask the
 * view to rebind.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.UiUtility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.TileViewHolder> {

    /**
     * Held softly. Binding, inflater lookup and click handling all reach the activity through
     * get().
     */
    private final SoftReference<CompanyInfoActivity> activityRef;

    /**
     * Both setData and the second constructor assign the caller's list itself, so changes made to
     * that list later appear after the next notify.
     */
    private ArrayList<CompanyInfoModel> items;
    /**
     * Unlike items, this list is the adapter's own copy, filled by the first constructor and by
     * setFeedList.
     */
    private ArrayList<Feed> feeds;

    // 1 shows company pages, 2 shows feeds
    private int displayMode = 0;

    /**
     * Layout resource inflated once for each new holder in onCreateViewHolder.
     */
    private final int itemLayout;
    LayoutInflater inflater;

    /**
     * Read from boolean resources in the second constructor. They choose the fixed background
     * drawables used in onBindViewHolder.
     */
    boolean isSuperDrugApp, isWatson;

    /**
     * This constructor never sets the isSuperDrugApp/isWatson flags. feeds stays null when
     * feedsList is null, and getItemCount then reports zero rows in mode 2.
     */
    public CompanyAdapter(Activity activity, CompanyInfoActivity companyInfoActivity,
                          int layout, ArrayList<Feed> feedsList, Handler handler, int type) {
        activityRef = new SoftReference<>(companyInfoActivity);

        if (feedsList != null) {
            feeds = new ArrayList<>(feedsList);
        }

        displayMode = type;
        itemLayout = layout;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The last argument becomes displayMode, so pass 1 to show the company page list.
     */
    public CompanyAdapter(CompanyInfoActivity activity, ArrayList<CompanyInfoModel> companyItems,
                          int resource, View.OnClickListener onClickListener, int dpHeightplus) {
        activityRef = new SoftReference<>(activity);
        items = companyItems;

        displayMode = dpHeightplus;
        itemLayout = resource;

        inflater = (LayoutInflater) activityRef.get().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        isSuperDrugApp = activity.getResources().getBoolean(R.bool.isSuperDrugApp);
        isWatson = activity.getResources().getBoolean(R.bool.isWatson);
    }

    /**
     * Mode 1 reads items, and any other mode reads feeds. For example, getItem(3) in mode 2
     * returns feeds.get(3).
     */
    public Object getItem(int location) {
        if (displayMode == 1) {
            return items.get(location);
        } else {
            return feeds.get(location);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Any mode other than 1 or 2 reports zero rows, and a null items list in mode 1
        // throws here.
        if (displayMode == 1) {
            return (items.size() > 0) ? items.size() : 0;
        } else {
            return (displayMode == 2 && feeds != null && feeds.size() > 0) ? feeds.size() : 0;
        }
    }

    @Override
    public void onBindViewHolder(final TileViewHolder holder, int position) {

        // Assign the specified data to this cell.
        final CompanyInfoModel a = (CompanyInfoModel) getItem(position);
        holder.title.setVisibility(View.VISIBLE);
        // The tile name takes priority. The page name is the fallback when tileName is null.
        final String titleText = a.tileName == null ? a.name : a.tileName;
        holder.title.setText(titleText);

        String imageURL = a.tileImgUrl;
        // -1 marks a page with no color yet. The chosen color is written back to the model, so
        // later rebinds of the same page keep that color.
        if ((a.coverColor == -1)) {
            a.coverColor = UiUtility.getNextCompanyPageColor();
        }

        // Turns the stored color value into a color resource id, which ContextCompat.getColor
        // resolves on the next lines.
        int nextCompanyPageColor = UiUtility.getCompanyInfoColor(a.coverColor);

        Drawable drawable = ContextCompat.getDrawable(activityRef.get(), R.drawable.tile_gradient_1);
        // SRC_IN keeps the gradient drawable's shape and fills it with the page color.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(activityRef.get(), nextCompanyPageColor), PorterDuff.Mode.SRC_IN);
        drawable.setColorFilter(colorFilter);

        // The branches are checked in order: system pages of type D or S, then news pages, then
        // pages with an image, then the rest. So a system dashboard page that has a tileImgUrl
        // still shows the dashboard icon and not its image.
        if (a.pageType != null && (a.isSystem) && (a.pageType.equals("D") || a.pageType.equals("S"))) {
            if (isSuperDrugApp) {
                holder.topLayout.setBackgroundResource(R.drawable.pink_bg);
            } else {
                holder.topLayout.setBackground(drawable);
            }
            holder.categoryIcon.setVisibility(View.VISIBLE);
            ((ImageView) holder.categoryIcon).setImageResource(R.drawable.dashboard_icon);

            // Clearing the image matters because holders are recycled, and a holder could
            // otherwise keep the previous tile's picture.
            holder.background.setImageURI(Uri.EMPTY);
            holder.background.setVisibility(View.GONE);
        } else if (a.isNewsPage) {
            if (isSuperDrugApp) {
                holder.topLayout.setBackgroundResource(R.drawable.blue_bg);
            } else {
                if (!isWatson) {
                    holder.topLayout.setBackground(drawable);
                } else {
                    // Watson builds fill news tiles with the theme color and do not use the tinted
                    // gradient.
                    holder.topLayout.setBackgroundResource(R.color.theme_color);
                }
            }

            holder.categoryIcon.setVisibility(View.VISIBLE);
            ((ImageView) holder.categoryIcon).setImageResource(R.drawable.company_news);

            holder.background.setImageURI(Uri.EMPTY);
            holder.background.setVisibility(View.GONE);
        } else if (imageURL != null && !imageURL.isEmpty()) {
            if (isSuperDrugApp) {
                holder.topLayout.setBackgroundResource(R.drawable.purple_bg);
            } else {
                holder.topLayout.setBackground(drawable);
            }
            // Only this branch shows the image and hides the icon.
            holder.background.setImageURI(Uri.parse(imageURL));

            holder.categoryIcon.setVisibility(View.GONE);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            if (isSuperDrugApp) {
                holder.topLayout.setBackgroundResource(R.drawable.purple_bg);
            } else {
                holder.topLayout.setBackground(drawable);
            }

            holder.background.setImageURI(Uri.EMPTY);
            holder.background.setVisibility(View.GONE);

            ((ImageView) holder.categoryIcon).setImageResource(R.drawable.subpages);

            holder.categoryIcon.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind and captures the final model a, so a click
        // reports the page currently bound to this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activityRef.get().onItemClick(a, v);
            }
        });

    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root element's layout_ attributes are not applied from
        // the XML, and RecyclerView assigns default layout params.
        View v = inflater.inflate(itemLayout, null);
        TileViewHolder viewHolder = new TileViewHolder(v);
        return viewHolder;
    }


    /**
     * Caches the tile's views. categoryIcon is declared as a View and cast to ImageView where an
     * icon is set.
     */
    class TileViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View topLayout, categoryIcon;
        SimpleDraweeView background;

        public TileViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.company_title);
            background = (SimpleDraweeView) convertView.findViewById(R.id.page_bg);
            topLayout = convertView.findViewById(R.id.top_layout);
            categoryIcon = convertView.findViewById(R.id.company_news_categoryicon);

        }
    }

    public void setData(ArrayList<CompanyInfoModel> companyItems) {
        items = companyItems;
        // Full rebind. No per-item change information is given.
        notifyDataSetChanged();

    }

    /**
     * The contents are copied into the feeds list, which is created if it does not exist yet.
     */
    public void setFeedList(ArrayList<Feed> result) {
        if (feeds == null) {
            feeds = new ArrayList<>();
        }
        // The existing list object is reused, so the copy is cleared before the new contents are
        // added.
        feeds.clear();
        feeds.addAll(result);
        notifyDataSetChanged();
    }
}
