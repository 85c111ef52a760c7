/*
 * Renders bookmark category names as rows, each with an icon and a radio button, and checks the
 * row at selectedIndex. The items and the selection are fixed when the adapter is built. getView
 * recycles rows through a CategoryViewHolder kept as the view's tag. A row whose text matches the
 * str_unwatch string, ignoring case, is drawn as a title-only row with no radio button. The
 * context is held through a SoftReference and read again on every call that needs it.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

public class BookmarkCategoryAdapter extends BaseAdapter {

    /**
     * Held softly so the adapter does not keep the context strongly reachable on its own.
     */
    private final SoftReference<Context> contextRef;
    private final String[] items;
    private final int layoutId;
    /**
     * Compared with each position in getView; a value outside 0 to items.length - 1 leaves every
     * row unchecked.
     */
    private final int selectedIndex;

    public BookmarkCategoryAdapter(final Context context, final int textViewResourceId,
                                   final String[] objects, final int selectedIndex) {
        layoutId = textViewResourceId;
        contextRef = new SoftReference<>(context);
        this.items = objects;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(final int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CategoryViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its child lookups are done
        // once here.
        if (convertView == null) {
            view = LayoutInflater.from(contextRef.get()).inflate(layoutId, parent, false);
            holder = new CategoryViewHolder();
            holder.categoryText = view.findViewById(R.id.category_txt);
            holder.textLayout = (view.findViewById(R.id.category_txt_layout));
            holder.selectionButton = view.findViewById(R.id.category_selection_btn);
            holder.titleText = view.findViewById(R.id.category_txt_title);
            holder.iconView = view.findViewById(R.id.category_icon);
            // These params replace the icon's layout params with wrap_content, a 12 left margin
            // passed through Utility.convertPixelsToDP and vertical centring.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(Utility.convertPixelsToDP(12, contextRef.get()), 0, 0, 0);
            layoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.iconView.setLayoutParams(layoutParam);

            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row brings its holder back from the tag set when it was first inflated.
            holder = (CategoryViewHolder) view.getTag();
        }

        if (items[position].equalsIgnoreCase(contextRef.get()
                .getString(R.string.str_unwatch))) {
            holder.categoryText.setVisibility(View.GONE);
            // findViewById on textLayout returns textLayout itself, since it carries that id.
            holder.textLayout.findViewById(R.id.category_txt_layout)
                    .setVisibility(View.VISIBLE);
            holder.titleText.setText(items[position]);
            holder.selectionButton.setVisibility(View.GONE);

        } else {
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.textLayout.findViewById(R.id.category_txt_layout)
                    .setVisibility(View.GONE);
            holder.categoryText.setText(items[position]);
            holder.selectionButton.setVisibility(View.VISIBLE);

        }
        // A category with no image gets INVISIBLE rather than GONE, so the icon keeps its space
        // and the text stays aligned across rows.
        Drawable img = UiUtility.getImageForBookmarkCategory(contextRef.get(), items[position]);
        if (img != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(img);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        // Both branches set the state, because a recycled row may still be checked from its
        // earlier position.
        if (position == selectedIndex) {
            holder.selectionButton.setChecked(true);
        } else {
            holder.selectionButton.setChecked(false);
        }


        return view;
    }

    static class CategoryViewHolder {
        TextView categoryText;
        View textLayout;
        RadioButton selectionButton;
        TextView titleText;
        ImageView iconView;
    }
}
