/*
 * Shows a short list of message options as RecyclerView rows ("important", "read_recipt",
 * "self_destroy", "special") and lets the user select at most one of them, reporting each change
 * to an OnSpecialMenuItemClickListener. Binding takes each row's look from Cache.messageSettings
 * (1, 5 and 3 mark the first three options as active). Clicks then switch icons and labels
 * directly, without rebinding. The shared state is selectedPosition, which records the active row
 * or -1. The viewHolders list lets a click restyle the previously selected row through its stored
 * holder.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

import java.util.ArrayList;
import java.util.List;

public class SpecialMessageAdapter extends RecyclerView.Adapter<SpecialMessageAdapter.ViewHolder>{
    /**
     * White glyph drawable shown on the red circle background when "important" is active; rebuilt
     * and replaced each time onCreateViewHolder runs.
     */
    private Drawable importantDrawable;
    /**
     * Same glyph tinted with important_icon_default_color, shown on the grey-bordered circle when
     * "important" is inactive.
     */
    private Drawable defaultImportantDrawable;
    /**
     * Adapter position of the active row, or -1 when none is active; set by binding and by clicks,
     * cleared by the deselect path and by refreshList.
     */
    private int selectedPosition =-1;
    /**
     * Item strings drive both binding and click handling; only the four literal values matched in
     * the switches get an icon or label.
     */
    private List<String> items;
    /**
     * Receives every selection, deselection and preview-removal event raised by the row click
     * handler.
     */
    private OnSpecialMenuItemClickListener listener;
    /**
     * Indexed by adapter position and padded with nulls, so an entry exists only for positions
     * that have been bound at least once.
     */
    private ArrayList<ViewHolder> viewHolders =new ArrayList<>();

    public SpecialMessageAdapter(List<String> items, OnSpecialMenuItemClickListener listener) {
        this.items = items;
        this.listener  =listener;
    }

    /**
     * Casts whatever get() returns on the BaseActivity base instance to Context;
     * onCreateViewHolder uses it to build the two font drawables, so a null result there would
     * fail the inflate path.
     */
    private Context getActivity(){
        return (Context) BaseActivity.getBaseInstance().get();
    }

    @Override
    public int getItemCount() {
        // Row count equals the list size; an empty list shows no rows and no click can ever set
        // selectedPosition.
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Holders are stored at their bound position, so viewHolders.get(position) finds the
        // holder most recently bound for that position, however often rows are bound again.
        while (viewHolders.size() <= position) {
            viewHolders.add(null);
        }
        viewHolders.set(position, holder);

        // Item strings not matched by any case leave the holder's icon and label as they were from
        // the layout or a previous bind.
        switch (items.get(position)){
            case "important":

                // Cache.messageSettings holds one value at a time, so at most one of the three
                // toggle rows is bound as active; with value 1 only this row sets
                // selectedPosition.
                if(Cache.messageSettings == 1) {
                    holder.icon.setImageDrawable(importantDrawable);
                    holder.icon.setBackground(ContextCompat.getDrawable(holder.icon.getContext(),R.drawable.important_icon_red_circle_bg));
                    holder.icon.setPadding(5,5,5,5);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_remove_imp));
                    // Binding can set selectedPosition but never clears it; only a click deselect
                    // or refreshList resets it to -1.
                    selectedPosition = position;
                }else{
                    holder.icon.setImageDrawable(defaultImportantDrawable);
                    holder.icon.setBackground(ContextCompat.getDrawable(holder.icon.getContext(),R.drawable.circle_shape_background_with_grey_border));
                    holder.icon.setPadding(5,5,5,5);
                    ImageViewCompat.setImageTintList(holder.icon,null);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_as_imp));
                }
                break;
            case "read_recipt":

                // Example: with messageSettings == 5 and the list in order important, read_recipt,
                // self_destroy, special, binding row 1 tints its icon and sets selectedPosition to
                // 1.
                if (Cache.messageSettings == 5) {
                    Drawable drawable = ContextCompat.getDrawable(holder.icon.getContext(), R.drawable.ic_read_recipt_selected_attachment);
                    // The theme colour is applied as a SRC_ATOP colour filter on the drawable
                    // itself. The tint-list reset after the switch therefore leaves this colour in
                    // place.
                    drawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(holder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
                    holder.icon.setImageDrawable(drawable);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_remove_read_receipt));
                    selectedPosition = position;
                } else {
                    ImageViewCompat.setImageTintList(holder.icon,null);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_read_recipt));
                    holder.icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                }
                break;
            case "self_destroy":
                if(Cache.messageSettings == 3) {
                    Drawable drawable = ContextCompat.getDrawable(holder.icon.getContext(),R.drawable.ic_self_destruct_selected_attachment);
                    drawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(holder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
                    holder.icon.setImageDrawable(drawable);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_remove_self_destruct));
                    selectedPosition = position;
                }else {
                    ImageViewCompat.setImageTintList(holder.icon,null);
                    holder.icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_as_self_destruct));
                }
                break;
            // The "special" row has no active state on bind; it always shows the set-an-effect
            // icon and label.
            case "special":
                ImageViewCompat.setImageTintList(holder.icon,null);
                holder.icon.setImageResource(R.drawable.ic_special_effects_attachment);
                holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_an_effect));
                break;
        }

        // Runs for every row after the switch, clearing any tint that a click set with
        // setImageTintList on a holder that is now being reused.
        ImageViewCompat.setImageTintList(holder.icon,null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_special_msg_item,parent,false);


        // Both drawables are rebuilt for every new holder and use the same glyph, 16dp size and
        // 2dp padding; they differ only in colour.
        importantDrawable = (new FontDrawable.Builder(getActivity(), '\uf2f3', Utility.getBrandingFont(getActivity())))
                .setColor(ContextCompat.getColor(getActivity(),R.color.white))
                .setSizeDp(16)
                .setPaddingDp(2)
                .build();

        defaultImportantDrawable = (new FontDrawable.Builder(getActivity(), '\uf2f3', Utility.getBrandingFont(getActivity())))
                .setColor(ContextCompat.getColor(getActivity(),R.color.important_icon_default_color))
                .setSizeDp(16)
                .setPaddingDp(2)
                .build();

        return new ViewHolder(v);
    }


    /**
     * Inner (non-static) class so its click handler can read and change the adapter's
     * selectedPosition, items, viewHolders and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView label;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout must contain both ids; otherwise icon or label stays null and later binds
            // fail.
            icon = (ImageView) itemView.findViewById(R.id.single_spcl_msg_img);
            label = (TextView) itemView.findViewById(R.id.single_spcl_msg_text);

            // The handler takes one of three paths: a tap on the active row deselects it, a tap on
            // another row while one is active moves the selection, and a tap with nothing active
            // selects the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deselect path: the tapped row is the active one, so it is restored to its
                    // inactive look.
                    if(selectedPosition == getAdapterPosition()){
                        // does when user deselect option
                        ImageViewCompat.setImageTintList(icon,null);
                        int type = -1;
                        // Maps item strings to local codes: important 0, self_destroy 1,
                        // read_recipt 2, special 3; any other string stays -1 and matches no case
                        // below.
                        switch (items.get(selectedPosition)){
                            case "important":
                                type = 0;
                                break;
                            case "read_recipt":
                                type = 2;
                                break;
                            case "self_destroy":
                                type = 1;
                                break;
                            case "special":
                                type = 3;
                                break;
                        }

                        switch (type){
                            case 0:
                                // For "important" the icon is reset through the stored holder at
                                // selectedPosition, which here is the tapped row's own holder, and
                                // the circle background is swapped as well as the drawable.
                                viewHolders.get(selectedPosition).icon.setImageDrawable(defaultImportantDrawable);
                                viewHolders.get(selectedPosition).icon.setBackground(ContextCompat.getDrawable(viewHolders.get(selectedPosition).icon.getContext(),R.drawable.circle_shape_background_with_grey_border));
                                viewHolders.get(selectedPosition).icon.setPadding(5,5,5,5);
                                label.setText(v.getContext().getString(R.string.str_set_as_imp));
                                break;
                            case 1:
                                icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                                label.setText(v.getContext().getString(R.string.str_set_as_self_destruct));
                                break;
                            case 2:
                                icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                                label.setText(v.getContext().getString(R.string.str_set_read_recipt));
                                break;
                            case 3:
                                icon.setImageResource(R.drawable.ic_special_effects_attachment);
                                label.setText(v.getContext().getString(R.string.str_set_an_effect));
                                // Deselecting "special" first reports "special" as clicked, then
                                // falls through to the removal call below, so the listener
                                // receives both events in that order.
                                listener.onSpecialMenuItemClicked("special");
                                break;
                        }

                        // Returns before the shared tail, so a deselect never calls
                        // onSpecialMenuItemClicked except for the "special" case above.
                        listener.onSpecialMenuItemRemoved();
                        selectedPosition = -1;
                        return;

                    }else
                    if(selectedPosition != -1 && selectedPosition != getAdapterPosition()){
                        //does when user select other , except selected item
                        int type = -1;
                        // Switch path: the old row is restored through viewHolders, because this
                        // holder belongs to the newly tapped row.
                        switch (items.get(selectedPosition)){
                            case "important":
                                type = 0;
                                break;
                            case "read_recipt":
                                type = 2;
                                break;
                            case "self_destroy":
                                type = 1;
                                break;
                            case "special":
                                type = 3;
                                break;
                        }
                        // Example: read_recipt active at 1, user taps self_destroy at 2; case 2
                        // restores row 1's icon and label, and no preview removal is sent.
                        switch (type){
                            case 0:
                                viewHolders.get(selectedPosition).icon.setImageDrawable(defaultImportantDrawable);
                                viewHolders.get(selectedPosition).icon.setBackground(ContextCompat.getDrawable(viewHolders.get(selectedPosition).icon.getContext(),R.drawable.circle_shape_background_with_grey_border));
                                viewHolders.get(selectedPosition).icon.setPadding(5,5,5,5);
                                viewHolders.get(selectedPosition).label.setText(v.getContext().getString(R.string.str_set_as_imp));
                                // removePreviewIcon is sent only when the previous option was
                                // important or self_destroy, not for read_recipt or special.
                                listener.removePreviewIcon();
                                break;
                            case 1:
                                viewHolders.get(selectedPosition).icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                                ImageViewCompat.setImageTintList(viewHolders.get(selectedPosition).icon,null);
                                viewHolders.get(selectedPosition).label.setText(v.getContext().getString(R.string.str_set_as_self_destruct));
                                listener.removePreviewIcon();
                                break;
                            case 2:
                                viewHolders.get(selectedPosition).icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                                ImageViewCompat.setImageTintList(viewHolders.get(selectedPosition).icon,null);
                                viewHolders.get(selectedPosition).label.setText(v.getContext().getString(R.string.str_set_read_recipt));
                                break;
                            case 3:
                                viewHolders.get(selectedPosition).icon.setImageResource(R.drawable.ic_special_effects_attachment);
                                ImageViewCompat.setImageTintList(viewHolders.get(selectedPosition).icon,null);
                                viewHolders.get(selectedPosition).label.setText(v.getContext().getString(R.string.str_set_an_effect));
                                break;
                        }
                        // Selection moves before the new row's type is computed, so items.get
                        // reads the tapped row.
                        selectedPosition = getAdapterPosition();
                        int newSelectedType = -1;
                        // "special" is not mapped here, so switching to it leaves newSelectedType
                        // at -1 and its row look unchanged.
                        switch (items.get(selectedPosition)){
                            case "important":
                                newSelectedType = 0;
                                break;
                            case "read_recipt":
                                newSelectedType = 2;
                                break;
                            case "self_destroy":
                                newSelectedType = 1;
                                break;
                        }
                        switch (newSelectedType){
                            case 0:
                                icon.setImageDrawable(importantDrawable);
                                icon.setBackground(ContextCompat.getDrawable(icon.getContext(),R.drawable.important_icon_red_circle_bg));
                                icon.setPadding(5,5,5,5);
                                label.setText(v.getContext().getString(R.string.str_remove_imp));
                                break;
                            case 1:
                                icon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                                // Selected icons set by a click use a tint list with
                                // R.color.theme_color, whereas binding uses a colour filter with
                                // the theme colour from MAThemeUtil.
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                label.setText(v.getContext().getString(R.string.str_remove_self_destruct));
                                break;
                            case 2:
                                icon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                label.setText(v.getContext().getString(R.string.str_remove_read_receipt));
                                break;
                        }

                    }else{
                        // First-selection path: nothing is active yet, so the tapped row becomes
                        // active with no other row to restore.
                        if(selectedPosition == -1) {
                            // does when this is first time item selection
                            selectedPosition = getAdapterPosition();
                            int type = -1;
                            switch (items.get(selectedPosition)) {
                                case "important":
                                    type = 0;
                                    break;
                                case "read_recipt":
                                    type = 2;
                                    break;
                                case "self_destroy":
                                    type = 1;
                                    break;
                                case "special":
                                    type = 3;
                                    break;
                            }
                            // Code 3 (special) has no case, so selecting "special" records the
                            // position and notifies the listener without changing the row's look.
                            switch (type) {
                                case 0:
                                    icon.setImageDrawable(importantDrawable);
                                    icon.setBackground(ContextCompat.getDrawable(icon.getContext(),R.drawable.important_icon_red_circle_bg));
                                    icon.setPadding(5,5,5,5);
                                    label.setText(v.getContext().getString(R.string.str_remove_imp));
                                    break;
                                case 1:
                                    icon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                    label.setText(v.getContext().getString(R.string.str_remove_self_destruct));
                                    break;
                                case 2:
                                    icon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                    label.setText(v.getContext().getString(R.string.str_remove_read_receipt));
                                    break;
                            }
                        }else{
                            Log.d("Special Adapter", "Something went wrong");
                            return;
                        }
                    }

                    // Reached by the switch and first-selection paths only; the deselect path
                    // returned earlier.
                    label.setSelected(true);
                    // Reports the newly active row's item string, e.g. "self_destroy" after
                    // tapping row 2 in the earlier example.
                    listener.onSpecialMenuItemClicked(items.get(selectedPosition));
                }
            });
        }
    }



    /**
     * Callbacks raised only from the row click handler, never from binding.
     */
    public interface OnSpecialMenuItemClickListener{
        /**
         * Called with the item string of the row that became active, and also with "special" when
         * the special row is deselected.
         */
        void onSpecialMenuItemClicked(String type);
        /**
         * Called on every deselect of the active row, after any "special" callback.
         */
        void onSpecialMenuItemRemoved();
        /**
         * Called when the selection moves away from the important or self_destroy row.
         */
        void removePreviewIcon();
    }

    /**
     * Clears the selection before rebinding, so rows that are bound again take their selected
     * state only from Cache.messageSettings. viewHolders is not cleared here; new binds replace
     * the holder stored at their position.
     */
    public void refreshList(){
        // Must run before notifyDataSetChanged so binds see -1 and only the row matching
        // Cache.messageSettings sets it again.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

}
