/*
 * Reveals a row's menu by scrolling the whole layout sideways. The content fills the row, and the
 * menu is laid out just outside one edge, so a scrollX between zero and the menu's measured width
 * brings it into view. Drags come either from this view's own touch handling or, for rows built in
 * code, from the list calling dragBy and then finishDrag. Both kinds of drag end in settleTo,
 * which animates scrollX through the OverScroller that computeScroll steps each frame. Scroll
 * limits come from the measured menu width, so they are zero until the row has been measured.
 */
package com.ms.engage.widget.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.ms.engage.R;

/**
 * A list row with a menu hidden at its right edge: the child with id {@code R.id.smContentView}
 * is the row's content, the other child is the menu. Swiping the row left slides the menu into
 * view; swiping right or tapping the content closes it again. Rows built in code give content and
 * menu directly, and may put the menu at the left edge (opened by swiping right).
 */
public class SwipeMenuLayout extends FrameLayout {

    /**
     * Length of the open or close animation, in milliseconds, as startScroll takes it.
     */
    private static final int SETTLE_DURATION = 250;
    /**
     * In pixels per second, because velocities are computed over 1000 ms.
     */
    private static final int FLING_VELOCITY = 500;

    /** When set, the menu is made as tall as the content (rows whose height varies). */
    public boolean shouldResizeMenu = false;

    private View contentView;
    private View menuView;
    private boolean menuOnLeft = false;
    /** Rows built in code are dragged by their list (see {@link #dragBy}), which keeps its item clicks. */
    private boolean draggedByList = false;
    private final OverScroller scroller;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * X of the previous move; each move scrolls by the change since then, not since the down.
     */
    private float lastX;
    private boolean dragging = false;
    private VelocityTracker velocityTracker;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** A row built in code from its content and menu; menuOnLeft puts the menu at the left edge. */
    public SwipeMenuLayout(Context context, View content, View menu, boolean menuOnLeft) {
        this(context, null, 0);
        this.menuOnLeft = menuOnLeft;
        // With this set, onInterceptTouchEvent only takes taps on the content of an open row, so
        // the list's item clicks keep working.
        this.draggedByList = true;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (menu != null) {
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        contentView = content;
        menuView = menu;
    }

    /** The row's content view. */
    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    /**
     * The first child with the content id becomes the content, and the first other child becomes
     * the menu; any further children get neither role. With two children and no id, content stays
     * null, and the row then measures and lays out as a plain FrameLayout.
     */
    private void findParts() {
        contentView = null;
        menuView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.smContentView && contentView == null) {
                contentView = child;
            } else if (menuView == null) {
                menuView = child;
            }
        }
        // A single child without the id is taken as the content, so the row shows it with no menu.
        if (contentView == null && menuView != null && getChildCount() == 1) {
            contentView = menuView;
            menuView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inflated rows find their parts in onFinishInflate; this also catches rows whose children
        // were added some other way.
        if (contentView == null) {
            findParts();
        }
        if (contentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // Takes the full width offered unless the parent leaves it unspecified.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        if (menuView != null && menuView.getVisibility() != GONE) {
            ViewGroup.LayoutParams lp = menuView.getLayoutParams();
            // A fixed menu width is used exactly; any other width lets the menu wrap its buttons,
            // up to the row width.
            int menuWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            // For example, content measured 80 px tall with shouldResizeMenu set gives a menu
            // exactly 80 px tall. Otherwise a menu that is not MATCH_PARENT takes its own height
            // and may make the row taller.
            int menuHeightSpec = shouldResizeMenu || lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menuView.measure(menuWidthSpec, menuHeightSpec);
            if (!shouldResizeMenu) {
                height = Math.max(height, menuView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
            }
        }
        // resolveSize keeps the height within what the parent's spec allows.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        int paddingTop = getPaddingTop();
        contentView.layout(getPaddingLeft(), paddingTop, width - getPaddingRight(), paddingTop + contentView.getMeasuredHeight());
        if (menuView != null) {
            // For example, with width 400 and a 120 px right menu, the menu lies at 400 to 520,
            // and scrollX 120 shows it at 280 to 400 of the row.
            int menuLeft = menuOnLeft ? -menuView.getMeasuredWidth() : width;
            menuView.layout(menuLeft, paddingTop, menuLeft + menuView.getMeasuredWidth(), paddingTop + menuView.getMeasuredHeight());
        }
    }

    private int getMenuWidth() {
        // A missing or GONE menu gives width 0, which pins every clamped scroll at 0.
        return menuView == null || menuView.getVisibility() == GONE ? 0 : menuView.getMeasuredWidth();
    }

    /** The scroll position of the fully open menu. */
    private int openScroll() {
        return menuOnLeft ? -getMenuWidth() : getMenuWidth();
    }

    private int clampScroll(int x) {
        // For a 120 px menu on the right, 150 becomes 120 and -10 becomes 0; for a menu on the
        // left the range is -120 to 0.
        return menuOnLeft ? Math.max(-getMenuWidth(), Math.min(0, x)) : Math.max(0, Math.min(getMenuWidth(), x));
    }

    public boolean isMenuOpen() {
        // Any non-zero scroll counts, so a half-dragged or still-settling row is reported as open.
        return getScrollX() != 0;
    }

    public void smoothOpenMenu() {
        settleTo(openScroll());
    }

    public void smoothCloseMenu() {
        settleTo(0);
    }

    private void settleTo(int x) {
        // Starting from the current scrollX lets a settle interrupt a drag or another settle
        // without a jump.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SETTLE_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; it keeps requesting frames until the scroller reports that it has
        // finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    /** Moves the menu with a finger that moved dx pixels to the right (drags run by the list). */
    public void dragBy(float dx) {
        // Stops a running settle so computeScroll doesn't override the finger's position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // A finger moving right lowers scrollX: with scrollX 60 and dx 20 the new value is 40.
        // That closes a right menu and opens a left one further.
        scrollTo(clampScroll((int) (getScrollX() - dx)), 0);
    }

    /** Ends a drag run by the list: the menu settles open or closed by the fling's x velocity. */
    public void finishDrag(float velocityX) {
        boolean towardsOpen = menuOnLeft ? velocityX > 0 : velocityX < 0;
        // A fast fling decides by its direction. Otherwise the row opens when dragged past half
        // the menu: for a 120 px menu, scrollX 70 opens and 50 closes.
        boolean open = Math.abs(velocityX) > FLING_VELOCITY ? towardsOpen : Math.abs(getScrollX()) > getMenuWidth() / 2;
        settleTo(open ? openScroll() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Event x ignores this view's scroll, so the visible content ends at width minus scrollX.
        // Returning true sends the gesture to onTouchEvent, whose up closes the menu.
        if (draggedByList) {
            // The list runs the drags; an open menu still closes on a tap on the content.
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isMenuOpen()
                    && (menuOnLeft ? ev.getX() > -getScrollX() : ev.getX() < getWidth() - getScrollX());
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A settling row caught by the finger stops where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // A touch on the content of an open row closes the menu instead of clicking.
                return isMenuOpen() && (menuOnLeft ? ev.getX() > -getScrollX() : ev.getX() < getWidth() - getScrollX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mostly horizontal move past the slop on a row with a menu is taken, so
                // vertical scrolls stay with the list.
                if (getMenuWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                // Up, cancel and other actions stay with this view only while a drag is under way.
                return dragging;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // One tracker per gesture; it is recycled at the gesture's end and made again on the next
        // event.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning false on down means the rest of the gesture never reaches this view.
                if (draggedByList && !isMenuOpen()) {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedByList) {
                    return true;
                }
                // The slop is checked again because a gesture no child took comes straight here
                // without passing the intercept check.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // For example, lastX 200 and x 180 scroll 20 px further toward a right menu.
                    int target = (int) (getScrollX() + (lastX - ev.getX()));
                    scrollTo(clampScroll(target), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    boolean towardsOpen = menuOnLeft ? velocity > 0 : velocity < 0;
                    // Uses the same open-or-close rule as finishDrag.
                    boolean open = Math.abs(velocity) > FLING_VELOCITY ? towardsOpen : Math.abs(getScrollX()) > getMenuWidth() / 2;
                    settleTo(open ? openScroll() : 0);
                } else if (isMenuOpen()) {
                    smoothCloseMenu();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
