package com.ms.engage.widget.swipeexpandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ms.engage.R;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

/**
 * An ExpandableListView whose rows can be swiped to show a menu of buttons (pin, mute, delete a
 * chat...). The menu of each row is built by the {@link SwipeMenuExpandableCreator}; a tap on a
 * button goes to the {@link OnMenuItemClickListener}. Only one row's menu is open at a time.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /** The menu sits at the row's right edge and opens with a swipe to the left. */
    public static final int STICK_TO_RIGHT = 0;
    /** The menu sits at the row's left edge and opens with a swipe to the right. */
    public static final int STICK_TO_LEFT = 1;

    static final int MENU_VIEW_KEY = R.id.swipe_menu_layout;

    /** Told which button of which row's menu was tapped; returning true keeps the menu open. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private SwipeMenuExpandableCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int menuStickTo = STICK_TO_RIGHT;
    private SwipeMenuLayout touchedRow;
    private float downX;
    private float downY;
    private float lastX;
    private boolean swiping = false;
    private VelocityTracker velocityTracker;

    public SwipeMenuExpandableListView(Context context) {
        super(context);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuCreator(SwipeMenuExpandableCreator creator) {
        menuCreator = creator;
    }

    SwipeMenuExpandableCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** {@link #STICK_TO_RIGHT} or {@link #STICK_TO_LEFT}; applies to rows built afterwards. */
    public void setmMenuStickTo(int stickTo) {
        menuStickTo = stickTo;
    }

    boolean isMenuOnLeft() {
        return menuStickTo == STICK_TO_LEFT;
    }

    boolean dispatchMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index) {
        return menuItemClickListener != null && menuItemClickListener.onMenuItemClick(groupPosition, childPosition, menu, index);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (adapter instanceof BaseSwipeMenuExpandableListAdapter) {
            ((BaseSwipeMenuExpandableListAdapter) adapter).setListView(this);
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                View touched = position != INVALID_POSITION ? getChildAt(position - getFirstVisiblePosition()) : null;
                touchedRow = touched instanceof SwipeMenuLayout ? (SwipeMenuLayout) touched : null;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != touched && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isMenuOpen()) {
                        ((SwipeMenuLayout) child).smoothCloseMenu();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** A horizontal move past the touch slop on a swipable row starts a swipe of that row. */
    private boolean startsSwipe(MotionEvent ev) {
        if (swiping || touchedRow == null) {
            return swiping;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            lastX = ev.getX();
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
        }
        if (action == MotionEvent.ACTION_MOVE && !swiping && startsSwipe(ev)) {
            // The list's own press and scroll handling is cancelled for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (swiping && touchedRow != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                touchedRow.dragBy(ev.getX() - lastX);
                lastX = ev.getX();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                velocityTracker.computeCurrentVelocity(1000);
                touchedRow.finishDrag(velocityTracker.getXVelocity());
                swiping = false;
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return super.onTouchEvent(ev);
    }
}
