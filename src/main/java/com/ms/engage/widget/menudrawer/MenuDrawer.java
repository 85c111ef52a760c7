/*
 * Wraps a screen's views in a drawer that holds two full-size frames: a menu frame underneath and
 * a content frame on top. It uncovers the menu by translating the content frame sideways by
 * offsetPixels. Every move goes through setOffsetPixels, whether it comes from animateTo (open,
 * close, toggle, fling settle) or from finger drags in onTouchEvent, which in turn depends on
 * onInterceptTouchEvent deciding when a gesture belongs to the drawer. dispatchDraw then dims the
 * uncovered content in proportion to the offset and marks the menu row whose position matches the
 * shared static selection. A state listener hears every state change.
 */
package com.ms.engage.widget.menudrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * The side menu every screen attaches to. It wraps the screen's content and slides it aside to
 * reveal the menu view on the left or right edge. The menu opens from code (toggle, open, close)
 * or, depending on the touch mode, by dragging from the screen edge or anywhere; a tap on the
 * uncovered content closes it. The state goes CLOSED, OPENING, OPEN, CLOSING (DRAGGING while the
 * finger moves it) and each change is reported to the state listener.
 * <p>
 * The row picked in the side menu is kept in one static index for all screens, so the menu of the
 * next screen shows the same row selected.
 */
public class MenuDrawer extends ViewGroup {

    private static final String TAG = "MenuDrawer";

    /** The menu drags only the activity's content view. */
    public static final int MENU_DRAG_CONTENT = 0;
    /** The menu drags the whole window content, title bar included. */
    public static final int MENU_DRAG_WINDOW = 1;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    /**
     * The state values only need to differ from each other; they are compared for equality and
     * passed to the listener as they are.
     */
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    /** No touch opens the menu. */
    public static final int TOUCH_MODE_NONE = 0;
    /** A drag starting at the menu's screen edge opens it. */
    public static final int TOUCH_MODE_BEZEL = 1;
    /** A horizontal drag anywhere opens it. */
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    /**
     * Length of every open or close animation in milliseconds, however far the content still has
     * to travel.
     */
    private static final int ANIMATION_DURATION = 250;
    private static final int MAX_MENU_WIDTH_DP = 320;
    private static final int BEZEL_SIZE_DP = 24;
    private static final int INDICATOR_WIDTH_DP = 4;
    /**
     * Alpha of the black dim layer over the content when the menu is fully open: 153 of 255. A
     * half-open menu gets half of that.
     */
    private static final int MAX_DIM_ALPHA = 0x99;

    /** Row picked in the side menu, shared by every screen; -1 when none. */
    private static int selectedIndex = -1;

    /** Told of every drawer state change. */
    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);
    }

    private final Position position;
    private final int dragMode;
    private Activity activity;

    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    private View menuView;

    private int drawerState = STATE_CLOSED;
    private int touchMode = TOUCH_MODE_BEZEL;
    private float offsetPixels = 0f;
    /**
     * The running open or close animation, or null. Touch code cancels it before a drag takes
     * over, so a drag and an animation never move the content at the same time.
     */
    private ValueAnimator animator;
    private OnDrawerStateChangeListener stateListener;

    private View activeView;
    private int activePosition = -1;

    private final Paint dimPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private final Rect activeRect = new Rect();

    private final int touchSlop;
    private final int maxFlingVelocity;
    private final int bezelSize;
    private final int indicatorWidth;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;
    private boolean isDragging = false;
    /**
     * Set on a down that lands on the visible content while the menu is open, so the matching up
     * closes the menu instead of reaching the content's children.
     */
    private boolean downOnContentWhileOpen = false;
    private VelocityTracker velocityTracker;

    public MenuDrawer(Context context) {
        this(context, null);
    }

    public MenuDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, MENU_DRAG_CONTENT, Position.LEFT);
    }

    /**
     * The menu frame is added first, so it is drawn beneath the content frame and only shows where
     * the content has slid away. The touch slop, fling cap and density-scaled sizes are read once
     * here; at density 3 the bezel is 72 px wide and the indicator is 12 px wide.
     */
    private MenuDrawer(Context context, AttributeSet attrs, int dragMode, Position position) {
        super(context, attrs);
        this.dragMode = dragMode;
        this.position = position;
        menuContainer = new FrameLayout(context);
        menuContainer.setId(View.generateViewId());
        contentContainer = new FrameLayout(context);
        contentContainer.setId(View.generateViewId());
        // Both children are full size and stay at x = 0 in layout; only the content frame's
        // translation changes as the menu opens.
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuContainer.setVisibility(INVISIBLE);
        dimPaint.setColor(Color.BLACK);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.theme_color));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = getResources().getDisplayMetrics().density;
        bezelSize = (int) (BEZEL_SIZE_DP * density);
        indicatorWidth = (int) (INDICATOR_WIDTH_DP * density);
        // Lets the view draw itself even though it is a ViewGroup, which by default skips its own
        // drawing.
        setWillNotDraw(false);
    }

    /** Attaches a left-side menu to the activity; see {@link #attach(Activity, int, Position)}. */
    public static MenuDrawer attach(Activity activity, int dragMode) {
        return attach(activity, dragMode, Position.LEFT);
    }

    /**
     * Wraps the activity's content in a new drawer with its menu on the given side.
     *
     * @param dragMode {@link #MENU_DRAG_CONTENT} moves only the content view;
     *                 {@link #MENU_DRAG_WINDOW} moves the whole window content.
     */
    public static MenuDrawer attach(Activity activity, int dragMode, Position position) {
        MenuDrawer drawer = new MenuDrawer(activity, null, dragMode, position);
        drawer.activity = activity;
        drawer.setId(View.generateViewId());
        if (dragMode == MENU_DRAG_WINDOW) {
            // In window mode the decor view's first child, which holds the title bar and the
            // content, moves into the drawer, so the whole window slides. Each view is removed
            // from its old parent before it is added, because Android throws when a view that
            // still has a parent is added elsewhere.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decorView.getChildAt(0);
            if (decorChild != null) {
                decorView.removeView(decorChild);
                drawer.contentContainer.addView(decorChild, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            decorView.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Always taking child 0 keeps the original order of the moved views inside the content
            // frame.
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeView(child);
                drawer.contentContainer.addView(child);
            }
            content.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        Log.d(TAG, "attach: dragMode " + dragMode + ", position " + position);
        return drawer;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /** Sets the screen's layout as the drawer's content. */
    public void setContentView(int layoutResId) {
        if (dragMode == MENU_DRAG_WINDOW && activity != null) {
            // The window content now lives inside this drawer, so the activity's own content
            // view is the right place.
            activity.setContentView(layoutResId);
        } else {
            contentContainer.removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
        }
    }

    /** Sets the view shown as the menu. */
    public void setMenuView(View view) {
        menuView = view;
        // Clears the frame first so only one menu view is ever shown; passing null leaves the menu
        // empty.
        menuContainer.removeAllViews();
        if (view != null) {
            menuContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getMenuView() {
        return menuView;
    }

    /** One of {@link #TOUCH_MODE_NONE}, {@link #TOUCH_MODE_BEZEL}, {@link #TOUCH_MODE_FULLSCREEN}. */
    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        stateListener = listener;
    }

    public int getDrawerState() {
        return drawerState;
    }

    /**
     * Marks the menu row shown for the selected index; an indicator is drawn at the menu's inner
     * edge beside it.
     */
    public void setActiveView(View view, int position) {
        activeView = view;
        activePosition = position;
        // Redraws so the indicator follows the new row at once.
        invalidate();
    }

    public void toggleMenu() {
        // A menu that is still opening counts as open, so a second toggle turns it back. The
        // closing and dragging states lead to opening.
        if (drawerState == STATE_OPEN || drawerState == STATE_OPENING) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void openMenu() {
        openMenu(true);
    }

    public void openMenu(boolean animate) {
        animateTo(getMenuSize(), animate);
    }

    public void closeMenu() {
        closeMenu(true);
    }

    public void closeMenu(boolean animate) {
        animateTo(0, animate);
    }

    private int getMenuSize() {
        // Before the first layout the width is 0, so the screen width stands in. The menu is 80%
        // of the width, capped at 320 dp: 1080 px at density 3 gives min(864, 960) = 864; 1440 px
        // at density 2 gives min(1152, 640) = 640.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int max = (int) (MAX_MENU_WIDTH_DP * getResources().getDisplayMetrics().density);
        return Math.min((int) (width * 0.8f), max);
    }

    private void setDrawerState(int state) {
        // The listener hears only real changes, never a repeat of the current state.
        if (state != drawerState) {
            int oldState = drawerState;
            drawerState = state;
            if (stateListener != null) {
                stateListener.onDrawerStateChange(oldState, state);
            }
        }
    }

    private void animateTo(final float target, boolean animate) {
        // Cancels any earlier animation first; its listener's cancelled flag then stops it from
        // snapping to its own target and reporting OPEN or CLOSED over the new one.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        final boolean opening = target > 0;
        // Without animation, or with nothing to travel, the offset and the final state are set at
        // once and no OPENING or CLOSING is reported.
        if (!animate || offsetPixels == target) {
            setOffsetPixels(target);
            setDrawerState(opening ? STATE_OPEN : STATE_CLOSED);
            return;
        }
        setDrawerState(opening ? STATE_OPENING : STATE_CLOSING);
        // Starts from the current offset, so a menu stopped halfway by a drag or by a cancelled
        // animation continues smoothly from where it is.
        animator = ValueAnimator.ofFloat(offsetPixels, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> setOffsetPixels((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd; this flag lets only an animation
            // that ran to completion settle the final offset and state.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animator = null;
                    setOffsetPixels(target);
                    setDrawerState(opening ? STATE_OPEN : STATE_CLOSED);
                }
            }
        });
        animator.start();
    }

    /** How far the content is moved aside, 0 (closed) to the menu width (open). */
    private void setOffsetPixels(float offset) {
        // Clamps to the range 0 to the menu size: -20 becomes 0, and 900 becomes 864 for a menu of
        // 864. For a right-side menu the content moves left by the offset. The menu frame stays
        // invisible while fully closed.
        offsetPixels = Math.max(0, Math.min(getMenuSize(), offset));
        contentContainer.setTranslationX(position == Position.RIGHT ? -offsetPixels : offsetPixels);
        menuContainer.setVisibility(offsetPixels > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Uses the same 80%-capped-at-320-dp rule as getMenuSize, but from the measured width, so
        // the menu frame's width matches the open offset.
        int menuSize = Math.min((int) (width * 0.8f), (int) (MAX_MENU_WIDTH_DP * getResources().getDisplayMetrics().density));
        menuContainer.measure(MeasureSpec.makeMeasureSpec(menuSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = menuContainer.getMeasuredWidth();
        if (position == Position.RIGHT) {
            // The menu frame is pinned to its own edge; the content frame always covers the whole
            // drawer and is moved only by translation.
            menuContainer.layout(width - menuWidth, 0, width, height);
        } else {
            menuContainer.layout(0, 0, menuWidth, height);
        }
        contentContainer.layout(0, 0, width, height);
        if (drawerState == STATE_OPEN) {
            // Keeps the open menu fully open after a size change.
            setOffsetPixels(getMenuSize());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int menuSize = getMenuSize();
        if (offsetPixels <= 0 || menuSize <= 0) {
            return;
        }
        // The content still in view is dimmed as the menu opens.
        float openness = offsetPixels / menuSize;
        dimPaint.setAlpha((int) (MAX_DIM_ALPHA * openness));
        // The content's visible edge is its layout position plus its translation; with the menu
        // open at 864 px, the dim rectangle starts at x = 864.
        float contentLeft = contentContainer.getLeft() + contentContainer.getTranslationX();
        canvas.drawRect(contentLeft, 0, contentLeft + contentContainer.getWidth(), getHeight(), dimPaint);
        drawActiveIndicator(canvas);
    }

    private void drawActiveIndicator(Canvas canvas) {
        // Draws nothing unless the marked row is the one picked in the shared selection and is
        // still attached inside the menu frame. offsetDescendantRectToMyCoords throws
        // IllegalArgumentException for a view that is not a descendant, which the catch below also
        // covers.
        if (activeView == null || activePosition != selectedIndex || activeView.getParent() == null
                || !isDescendant(activeView)) {
            return;
        }
        activeView.getDrawingRect(activeRect);
        try {
            offsetDescendantRectToMyCoords(activeView, activeRect);
        } catch (IllegalArgumentException e) {
            return;
        }
        // The menu's inner edge is where the content starts. For a left menu open at 864 px with a
        // 12 px indicator, the bar spans x = 852 to 864, just inside the menu; for a right menu it
        // starts at the edge and extends inward.
        float edge = position == Position.RIGHT ? getWidth() - offsetPixels : offsetPixels;
        float left = position == Position.RIGHT ? edge : edge - indicatorWidth;
        canvas.drawRect(left, activeRect.top, left + indicatorWidth, activeRect.bottom, indicatorPaint);
    }

    private boolean isDescendant(View view) {
        Object parent = view.getParent();
        // Walks up the parents until one is not a View (the top of the hierarchy) or the menu
        // frame is found.
        while (parent instanceof View) {
            if (parent == menuContainer) {
                return true;
            }
            parent = ((View) parent).getParent();
        }
        return false;
    }

    private boolean isOpenOrMoving() {
        // True while the menu is open or only partly open, during a drag or an animation.
        return offsetPixels > 0;
    }

    /** Whether x lies on the part of the content still in view beside the open menu. */
    private boolean isOnContent(float x) {
        float contentLeft = contentContainer.getLeft() + contentContainer.getTranslationX();
        return x >= contentLeft && x <= contentLeft + contentContainer.getWidth();
    }

    private boolean canStartDrag(float x) {
        // Once any part of the menu shows, a drag can start anywhere, whatever the touch mode.
        if (isOpenOrMoving()) {
            return true;
        }
        if (touchMode == TOUCH_MODE_FULLSCREEN) {
            return true;
        }
        if (touchMode == TOUCH_MODE_BEZEL) {
            // In bezel mode, with a 72 px bezel, a left menu needs x <= 72, and a right menu on a
            // 1080 px view needs x >= 1008.
            return position == Position.RIGHT ? x >= getWidth() - bezelSize : x <= bezelSize;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                isDragging = false;
                downOnContentWhileOpen = isOpenOrMoving() && isOnContent(ev.getX());
                // Lets the down through to the children while an animation runs. The later move
                // check still cancels the animation if the touch turns into a drag.
                if (animator != null) {
                    return false;
                }
                // A touch on the uncovered content of an open menu belongs to the drawer.
                return downOnContentWhileOpen;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - initialMotionX;
                float dy = ev.getY() - initialMotionY;
                // A drag is claimed only when it is mostly horizontal and past the slop, and where
                // the finger first went down allows a drag. Once this returns true, the children
                // get a cancel and the rest of the gesture goes to onTouchEvent.
                if (!isDragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canStartDrag(initialMotionX)) {
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    isDragging = true;
                    // Measures later moves from here, so the content does not jump by the slop
                    // distance on the first drag step.
                    lastMotionX = ev.getX();
                    setDrawerState(STATE_DRAGGING);
                }
                return isDragging;
            default:
                return isDragging;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily and recycled at up or cancel, so each gesture starts with
        // fresh velocity data.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                // Returning false here would stop the rest of the gesture from arriving, so the
                // down is kept only when it can become a drag or a closing tap.
                return downOnContentWhileOpen || canStartDrag(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    float dx = ev.getX() - initialMotionX;
                    // This path serves gestures that no child took. Unlike the intercept check, it
                    // does not require the move to be more horizontal than vertical.
                    if (Math.abs(dx) > touchSlop && canStartDrag(initialMotionX)) {
                        if (animator != null) {
                            animator.cancel();
                            animator = null;
                        }
                        isDragging = true;
                        setDrawerState(STATE_DRAGGING);
                    }
                }
                if (isDragging) {
                    float delta = ev.getX() - lastMotionX;
                    // For a right-side menu a leftward move (negative delta) opens it, hence the
                    // sign flip.
                    setOffsetPixels(offsetPixels + (position == Position.RIGHT ? -delta : delta));
                }
                lastMotionX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    if (position == Position.RIGHT) {
                        velocity = -velocity;
                    }
                    // Velocity is in px per second, capped at the platform maximum and flipped for
                    // a right menu, so positive means opening. Above 1000 px/s the direction
                    // decides: a release at 700 of 864 with -1500 px/s closes. Slower releases go
                    // to the nearer end: 500 of 864 is past half (432), so the menu opens.
                    boolean open = Math.abs(velocity) > 1000 ? velocity > 0 : offsetPixels > getMenuSize() / 2f;
                    animateTo(open ? getMenuSize() : 0, true);
                } else if (downOnContentWhileOpen && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    closeMenu();
                }
                isDragging = false;
                downOnContentWhileOpen = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
