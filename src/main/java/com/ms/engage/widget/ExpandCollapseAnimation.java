/*
 * Rewrites the target view's layout height on every frame and requests layout, so the parent
 * reflows as the view grows or shrinks. The constructor records the end height up front: the
 * measured wrapped height for expand, the current height for collapse. For expand it also sets the
 * height to 0 and makes the view visible, so constructing the animation already changes the view.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height: type 0 expands it from nothing to its full wrapped height and shows
 * it; type 1 collapses it from its current height to nothing and then hides it (GONE).
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View animatedView;
    private final int type;
    private final int fullHeight;

    public ExpandCollapseAnimation(View view, int duration, int type, Context context) {
        this.animatedView = view;
        this.type = type;
        setDuration(duration);
        if (type == EXPAND) {
            // The view is measured up to its parent's width, or the screen width when the parent
            // has no width yet, with an unbounded height. This gives the wrapped height it will
            // end at.
            int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            if (parentWidth <= 0 && context != null) {
                parentWidth = context.getResources().getDisplayMetrics().widthPixels;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = view.getMeasuredHeight();
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            // Collapse starts from the height the view has now, so it must already be laid out; a
            // height of 0 animates nothing before hiding it.
            fullHeight = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        ViewGroup.LayoutParams params = animatedView.getLayoutParams();
        if (interpolatedTime < 1.0f) {
            // For example, fullHeight 200 at time 0.25 gives 50 when expanding and 150 when
            // collapsing.
            params.height = type == EXPAND ? (int) (fullHeight * interpolatedTime)
                    : fullHeight - (int) (fullHeight * interpolatedTime);
            animatedView.requestLayout();
        } else {
            if (type == EXPAND) {
                // WRAP_CONTENT replaces the fixed final height, so later content changes can still
                // resize the view.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                animatedView.setVisibility(View.GONE);
                // Restored so the view shows at its own size when made visible again.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            animatedView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
