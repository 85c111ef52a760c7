/*
 * Lists wiki posts for choosing exactly one, with an optional footer row after the items that asks
 * for more posts. Each item row shows the post name and an icon built from the post's icon
 * properties. It also shows a checkbox bound to the shared selectedPost, and an arrow and
 * container click when the post has children. Binding the footer either drops it, when every item
 * already fits on screen, or calls the load-more listener when the footer is next after the last
 * visible row. setData replaces the list and clears the selection.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class WikiChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<Post> items = new ArrayList<>();
    /**
     * The single chosen post, matched to rows by id ignoring case; null means nothing is selected.
     */
    Post selectedPost = null;
    /**
     * When true, one footer row is added after the items at position items.size().
     */
    private boolean hasFooter = false;
    View.OnClickListener containerClickListener;
    /**
     * Holds 40 until the constructor turns it into pixels; after that it is a pixel size.
     */
    int iconSize = 40;

    public boolean loading;
    OnLoadMoreListener loadMoreListener;
    EmptyRecyclerView recyclerView;

    public WikiChooseAdapter(Context context, ArrayList<Post> wikis, View.OnClickListener containerClickListener, OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {
        this.context = context;
        this.items.addAll(wikis);
        this.selectedPost = null;
        this.containerClickListener = containerClickListener;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        this.hasFooter = true;
        // A first batch smaller than Constants.WIKIS_LIMIT means there is no further page, so no
        // footer is shown.
        if(wikis.size() < Constants.WIKIS_LIMIT)
            this.hasFooter = false;
        // Converts the 40 dp default to pixels for this display.
        this.iconSize = UiUtility.dpToPx(context,iconSize);
    }

    @Override
    public int getItemCount() {
        return this.hasFooter ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position items.size() only exists while hasFooter is true, because otherwise the count
        // equals items.size().
        if (position == items.size()) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.wiki_choose_item, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {
            final Post intranetPost = items.get(position);
            final ItemViewHolder b = (ItemViewHolder) holder;
                b.nameView.setText(intranetPost.name);

                String iconName;
                int textColor;

                SimpleDraweeView profilePhoto = b.logoView;

                // The glyph text is two thirds of the icon size; for example, a 60 px icon gives
                // 40 px text.
                double iconTextSize = (double) iconSize / 1.5;

                // iconProperties is read as "glyphName:color", and the part after the colon goes
                // to Color.parseColor, so it must have a color part.
                if (!intranetPost.iconProperties.isEmpty()) {
                    String[] arrayImString = intranetPost.iconProperties.split(":");
                    iconName = arrayImString[0];
                    textColor = Color.parseColor(arrayImString[1]);
                } else {
                    // With no properties, the row gets the next color from UiUtility's rotation
                    // and a default word-file glyph.
                    textColor = ContextCompat.getColor(context, UiUtility.getNextColor());
                    iconName = "far_fa_file_word";
                }
            profilePhoto.getHierarchy().setPlaceholderImage(TextDrawable.createDrawableWithoutBold(context,
                    iconName, iconTextSize, textColor, iconSize, ContextCompat.getColor(context, R.color.white),
                    Utility.getPhotoShape(context), true));
                // An empty URI loads no image, so only the placeholder shows, even in a recycled
                // view.
                profilePhoto.setImageURI("");

            // The checkbox is set on every bind because recycled holders keep the previous row's
            // state.
            if(selectedPost!=null && selectedPost.id.equalsIgnoreCase(intranetPost.id)){
                b.checkBox.setChecked(true);
            } else{
                b.checkBox.setChecked(false);
            }
            b.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected post clears the selection. Tapping another post selects
                    // it and redraws all rows, so the previously checked row is cleared and only
                    // one stays checked.
                    if(selectedPost!=null && selectedPost.id.equalsIgnoreCase(intranetPost.id)){
                        b.checkBox.setChecked(false);
                        selectedPost = null;
                    }
                    else{
                        b.checkBox.setChecked(true);
                        selectedPost = intranetPost;
                        notifyDataSetChanged();
                    }
                }
            });

                // The container tag carries the post so the shared containerClickListener can tell
                // which row was tapped.
                if(intranetPost.children_count>0){
                    b.arrowView.setVisibility(View.VISIBLE);
                    b.container.setTag(intranetPost);
                    b.container.setOnClickListener(containerClickListener);
                }else{
                    b.arrowView.setVisibility(View.GONE);
                    // The listener is cleared so a recycled row cannot open the previous post's
                    // children.
                    b.container.setOnClickListener(null);
                }

        }

        else {
            // This code requires the list to use a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            Log.d("last Visible item " , ""+ (layoutManager.findLastVisibleItemPosition()+1));
            Log.d("position ", ""+position);

            // footer view
            if (items.size() == 0) return;

            // Example: with 5 items and last fully visible index 4, 5 >= 5, so every item fits on
            // screen. The footer is dropped and the refresh is posted 200 ms later, because
            // RecyclerView rejects notifyDataSetChanged while it is binding.
            if ((layoutManager.findLastCompletelyVisibleItemPosition()+1) >= items.size()){
                hasFooter = false;
                loading = true;

               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       notifyDataSetChanged();

                   }
               },200);

                return;
            }

            // Example: with 20 items the footer sits at 20, and a last visible index of 19 gives
            // 20 == 20, so more posts are requested.
            if ((layoutManager.findLastVisibleItemPosition()+1) == position) {
                if(loadMoreListener != null){
                    loadMoreListener.onLoadMore();
                }
                loading = true;
            }

        }
    }

    /**
     * Only items and the selection are reset; the footer flag keeps its value unless setFooter is
     * called.
     */
    public void setData(ArrayList<Post> wikis) {
        items.clear();
        items.addAll(wikis);
        selectedPost = null;
        notifyDataSetChanged();
    }

    /**
     * No notify happens here, so the change shows on the next refresh, such as setData.
     */
    public void setFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }
    class FooterViewHolder extends RecyclerView.ViewHolder{

        final TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.old_feeds_id);
            footerText.setText(context.getString(R.string.fetch_older_wikis));
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar));

        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView nameView;
        View container, arrowView;
        SimpleDraweeView logoView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.radio_btn);
            nameView = itemView.findViewById(R.id.wiki_name);
            container = itemView.findViewById(R.id.container);
            arrowView = itemView.findViewById(R.id.right_arrow);
            logoView = itemView.findViewById(R.id.logo);

        }
    }
}
