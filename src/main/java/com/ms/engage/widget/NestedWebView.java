/*
 * Makes a WebView a nested-scrolling child, so the parent can move along with the page.
 * onTouchEvent turns each vertical drag into nested-scroll calls, and every NestedScrollingChild
 * method passes through to one NestedScrollingChildHelper. A gesture runs in three stages.
 * ACTION_DOWN starts a vertical nested scroll. Each ACTION_MOVE offers the step to the parent
 * first, then lets the page scroll, then passes on what the page did not take. Any other action
 * ends the nested scroll. lastY and nestedOffsetY carry state between the events of one gesture.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A WebView that takes part in nested scrolling, so a CoordinatorLayout parent (collapsing header,
 * hiding bottom bar) moves along with the page as it is scrolled.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Both arrays are reused on every move and filled by the helper. scrollOffset gets how far
     * this view moved in its window, and scrollConsumed gets what the parent took; index 1 is the
     * y axis.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private final NestedScrollingChildHelper childHelper;
    /**
     * Finger y of the previous event, corrected for any shift of this view in its window, so each
     * move's delta counts only finger travel.
     */
    private int lastY;
    /**
     * Total window shift of this view during the current gesture. It is reset on ACTION_DOWN and
     * added to each copied event, so the WebView sees coordinates in one steady frame.
     */
    private int nestedOffsetY;

    public NestedWebView(Context context) {
        super(context);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The copy is the one offset and passed on, leaving the caller's event untouched; it is
        // recycled before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) ev.getY();
        event.offsetLocation(0, nestedOffsetY);
        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. Example: lastY 500 and eventY 480 give 20. If
                // the parent takes 8 first, 12 is left; if the page then scrolls 12, 0 is passed
                // on as unconsumed.
                int deltaY = lastY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldScrollY = getScrollY();
                lastY = eventY - scrollOffset[1];
                handled = super.onTouchEvent(event);
                // What the page did not scroll itself is offered to the parent.
                int scrolledY = getScrollY() - oldScrollY;
                if (dispatchNestedScroll(0, scrolledY, 0, deltaY - scrolledY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                handled = super.onTouchEvent(event);
                lastY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            default:
                handled = super.onTouchEvent(event);
                // Every other action, pointer changes included, ends the nested scroll.
                stopNestedScroll();
                break;
        }
        event.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // childHelper is assigned only after super() returns, so a call made while the superclass
        // constructor runs finds it null and is skipped.
        if (childHelper != null) {
            childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
