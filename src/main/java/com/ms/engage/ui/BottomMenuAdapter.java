/*
 * Fills a RecyclerView with one cell per menu model, gives each cell an equal share of the bar's
 * width and colours the selected cell white. The adapter keeps its own vector of models, which
 * only the constructor and updateModels fill. selIndex is static, so every instance of the adapter
 * shares one highlight, and it outlives any single bar. A click sets selIndex, redraws all cells
 * and then runs a scaleY bounce whose listener gets the adapter and the tapped model.
 */
package com.ms.engage.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.widget.TextAwesome;

import java.util.Vector;

import ms.imfusion.model.BaseGridModel;

/**
 * The bottom navigation bar: the first modules of the menu, each its glyph (or drawable) and label.
 * selIndex is the module on screen, highlighted; a tap plays a short bounce and then opens the
 * module (ModelAnimatorListener).
 */
public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.MenuHolder> {

    /** Position of the module on screen, -1 for none. */
    public static int selIndex = -1;

    /**
     * Used to inflate cells and resolve colours, and compared with a model's actionClass to tell
     * whether the tapped module is already the screen on display.
     */
    public final Activity activity;
    /**
     * Owned by the adapter: addAll copies the caller's entries into this vector, so later changes
     * to the caller's vector show only after updateModels.
     */
    public final Vector<BaseGridModel> models = new Vector<>();
    private final CardView bottomNavigationCard;

    public BottomMenuAdapter(Activity activity, Vector<BaseGridModel> models, CardView bottomNavigationCard) {
        this.activity = activity;
        this.bottomNavigationCard = bottomNavigationCard;
        this.models.addAll(models);
    }

    /**
     * Replaces the whole list and rebinds every cell; selIndex is not touched, so it keeps the
     * same position number even if the new list is shorter or in another order.
     */
    public void updateModels(Vector<BaseGridModel> models) {
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_menu_item, parent, false);
        // The modules share the bar's width equally.
        int width = bottomNavigationCard != null && bottomNavigationCard.getWidth() > 0 ? bottomNavigationCard.getWidth() : parent.getWidth();
        // A width is set only when one is known and there are models. For example, a 1080-pixel
        // bar with 5 models gives each cell 216 pixels, and integer division drops any remainder.
        // While the bar is not yet laid out (width 0), the cell keeps the width from its layout.
        if (width > 0 && !models.isEmpty()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width / models.size();
            view.setLayoutParams(params);
        }
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        BaseGridModel model = models.get(position);
        // The label comes from the string resource when its id is non-zero, otherwise from
        // displayName, and only when that is null from name.
        if (model.displayNameResID != 0)
            holder.label.setText(model.displayNameResID);
        else
            holder.label.setText(model.displayName != null ? model.displayName : model.name);
        // A non-zero drawable id shows the image and hides the glyph; otherwise the glyph is
        // shown. Both visibilities are set on every bind because holders are recycled between
        // positions.
        if (model.updateIconResourceId != 0) {
            holder.drawable.setImageResource(model.updateIconResourceId);
            holder.drawable.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.drawable.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setText(model.menuIcon);
        }
        // Only the cell at selIndex is white; with selIndex at -1 every cell gets the unselected
        // colour. The image view is not tinted.
        int color = ContextCompat.getColor(activity, position == selIndex ? R.color.white : R.color.bottom_menu_unselected_color);
        holder.label.setTextColor(color);
        holder.icon.setTextColor(color);
        holder.itemView.setTag(model);
        holder.itemView.setContentDescription(model.name);
    }

    class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView label;
        final TextAwesome icon;
        final ImageView drawable;

        MenuHolder(View view) {
            super(view);
            label = view.findViewById(R.id.menu_label);
            icon = view.findViewById(R.id.menu_icon);
            drawable = view.findViewById(R.id.menu_drawable);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION comes while the holder is being removed or the data has changed before
            // the next layout; such a click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            BaseGridModel model = models.get(position);
            // A tap on the highlighted module does nothing only when that module's activity is the
            // one hosting the bar; from any other activity it bounces and opens again.
            if (position == selIndex && model.actionClass == activity.getClass())
                return;
            // The highlight moves before the animation, so it changes at once; the listener is
            // given the model itself, not the position.
            selIndex = position;
            notifyDataSetChanged();
            // Squashes the cell's height to 85% and back over 150 ms before the listener acts.
            ObjectAnimator bounce = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.85f, 1f);
            bounce.setDuration(150);
            bounce.addListener(new ModelAnimatorListener(BottomMenuAdapter.this, model));
            bounce.start();
        }
    }
}
