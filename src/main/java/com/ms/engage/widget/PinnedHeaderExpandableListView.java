/*
 * Lets the list draw its rows, then paints the current top group's header over them as a pinned
 * row. It finds which group owns the first visible row and gets that group's header from the
 * adapter's getPinnedGroupView. It measures and lays out the header off-list, pushes it up if the
 * next group's header is rising into it, and draws it. The header is only painted, never added as
 * a child, so touches reach the rows beneath.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header row of the group at its top pinned while that
 * group's rows scroll under it; the next group's header pushes it away. It needs a
 * {@link PinnedHeaderExpandableListAdapter}.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the header sits on top of them.
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Any other adapter cannot supply the separate pinned row, and an empty list has nothing
        // to pin.
        if (!(adapter instanceof PinnedHeaderExpandableListAdapter) || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Packed expandable position of the top visible row, from which its group and row type are
        // read.
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        if (group < 0 || getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        View firstChild = getChildAt(0);
        // A group row whose top is not scrolled above the list edge already shows itself; pinning
        // starts once it slides up or a child row is on top.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && firstChild.getTop() >= 0) {
            // The group's own header is fully in view.
            return;
        }
        View header = ((PinnedHeaderExpandableListAdapter) adapter).getPinnedGroupView(group, isGroupExpanded(group), this);
        // Exactly the content width; height is unspecified so the header takes its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // Laid out at the origin; placement comes from the canvas translation below.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        int top = 0;
        // The next group's header pushes the pinned one up.
        for (int i = 1; i < getChildCount(); i++) {
            long nextPacked = getExpandableListPosition(first + i);
            if (getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < header.getMeasuredHeight()) {
                    top = nextTop - header.getMeasuredHeight();
                }
                break;
            }
        }
        canvas.save();
        // Shifted by the left padding to line up with the rows, which the width spec above already
        // excluded.
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
