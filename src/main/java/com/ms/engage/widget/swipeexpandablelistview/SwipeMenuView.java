/*
 * Lays out one row's swipe-menu buttons side by side in the order of the SwipeMenu's items and
 * reports taps by index. The constructor builds one vertical button per item, each as wide as its
 * item and as tall as the row. A tap goes to the listener that the adapter sets after building the
 * view, so a tap before then does nothing. The adapter rewrites groupPosition and childPosition
 * each time the row is bound.
 */
package com.ms.engage.widget.swipeexpandablelistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.engage.widget.TextAwesome;

/**
 * The buttons of a row's swipe menu side by side; each button's view id is its item's id, so the
 * adapter can show or hide buttons for a row with findViewById(id).
 */
public class SwipeMenuView extends LinearLayout {

    /** Told which button (by index in the menu) was tapped. */
    interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    private OnSwipeItemClickListener itemClickListener;
    /**
     * The click callback reads these when the tap happens, so a recycled row reports the item it
     * shows now, not the one it was first built for.
     */
    int groupPosition;
    int childPosition;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        // Counts items in list order, so a tap on the first button reports index 0, which is what
        // getMenuItemById expects.
        int index = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            addView(createButton(item, index++), new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
    }

    private LinearLayout createButton(SwipeMenuItem item, final int index) {
        Context context = getContext();
        LinearLayout button = new LinearLayout(context);
        button.setId(item.getId());
        button.setOrientation(VERTICAL);
        button.setGravity(Gravity.CENTER);
        button.setBackground(item.getBackground());
        button.setTag(item.getTag());
        if (!TextUtils.isEmpty(item.getIcon())) {
            TextAwesome icon = new TextAwesome(context);
            icon.setText(item.getIcon());
            icon.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                // The glyph is drawn 4sp larger than the title: titleSize 12 gives a 16sp icon
                // over a 12sp title. With titleSize 0 or less, both keep the TextView default
                // size.
                icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize() + 4);
            }
            icon.setGravity(Gravity.CENTER);
            button.addView(icon);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            title.setGravity(Gravity.CENTER);
            button.addView(title);
        }
        button.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // `this` is the menu view here, and index is the value captured for this button
                // when it was built.
                itemClickListener.onItemClick(this, menu, index);
            }
        });
        return button;
    }

    void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    public SwipeMenu getMenu() {
        return menu;
    }
}
