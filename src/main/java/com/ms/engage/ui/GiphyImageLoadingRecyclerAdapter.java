/*
 * Shows a grid of animated GIF thumbnails in a RecyclerView, each loaded by Fresco from the item's
 * smallUrl. setData replaces the whole item list with a copy and sends no change notification
 * itself. Every row uses view type 1, and each thumbnail is square, sized from the screen width
 * measured once in the constructor.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.GifUrl;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GiphyImageLoadingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Activity activity;
    /**
     * Starts empty, so the count and lookups work before setData is first called.
     */
    private List<GifUrl> items = new ArrayList<>();
    private LayoutInflater inflater=null;

    /**
     * Side length in pixels of each square thumbnail, shared by all rows.
     */
    private int thumbnailSize;

    public GiphyImageLoadingRecyclerAdapter(Activity activity, EmptyRecyclerView activityRecyclerView) {
        this.activity = activity;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // Integer division: a 1080-pixel-wide screen gives 1080 / 4 = 270, then 268.
        thumbnailSize  = (screenWidth / 4)-2;
    }

    /**
     * Returns null for a position at or beyond the end instead of throwing.
     */
    public GifUrl getItem(int position) {
        if(items!=null && position<items.size())
        {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they change when the list is replaced; out-of-range
        // positions map to 0.
        if(items!=null && position < items.size())
            return position;
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public int getListSize()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType()==1) {
            ItemHolder viewHolder = (ItemHolder) holder;

            if(viewHolder.rootView!=null || (viewHolder.rootView!=null &&  !viewHolder.rootView.getTag().toString().equalsIgnoreCase(items.get(position).smallUrl))) {
                // The tag records which URL this recycled view was last bound to.
                viewHolder.rootView.setTag(items.get(position).smallUrl);
                GenericDraweeHierarchy hierarchy = viewHolder.albumImage.getHierarchy();
                // Shows the loading drawable until Fresco delivers the image.
                hierarchy.setProgressBarImage(R.drawable.gif_loading_small);

                // Auto-play makes animated GIFs start as soon as they are loaded.
                AbstractDraweeController controller
                        = Fresco.newDraweeControllerBuilder()
                        .setUri(items.get(position).smallUrl)
                        .setAutoPlayAnimations(true)
                        .build();

                viewHolder.albumImage.setHierarchy(hierarchy);
                viewHolder.albumImage.setController(controller);
            }

            viewHolder.albumImage.getLayoutParams().height = thumbnailSize;
            viewHolder.albumImage.getLayoutParams().width = thumbnailSize;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(activity.getResources().getLayout(R.layout.gif_item_layout), viewGroup, false);
            ItemHolder viewHolder = new ItemHolder(view);
            return (viewHolder);
        }
        else
            return null;
    }

    public void setData(List<GifUrl> list) {

        // Copies the list, so later changes to the caller's list do not reach the adapter; a null
        // list throws NullPointerException.
        items = new ArrayList <>(list);
    }

    /**
     * Holds the row root, whose tag stores the bound URL, and its Fresco image view.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView albumImage;
        View rootView;
        public ItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            albumImage = (SimpleDraweeView) itemView.findViewById(R.id.albumImage);
        }
    }
}
