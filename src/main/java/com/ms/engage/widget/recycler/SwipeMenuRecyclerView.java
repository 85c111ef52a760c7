package com.ms.engage.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The app's main list (feeds, chats, wikis, notes...): an {@link EmptyRecyclerView} (empty view,
 * video players) whose rows may be {@link SwipeMenuLayout}s. Only one row's menu is open at a
 * time: touching another row closes the open one.
 */
public class SwipeMenuRecyclerView extends EmptyRecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view shown instead of the list while it has no rows (set with setEmptyView). */
    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isMenuOpen()) {
                    ((SwipeMenuLayout) child).smoothCloseMenu();
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
