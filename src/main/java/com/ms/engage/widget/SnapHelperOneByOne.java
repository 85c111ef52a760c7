/*
 * Changes only how the target is chosen after a fling. Instead of projecting the fling's distance,
 * it takes the view the linear snap helper would snap to now and moves one position in the fling's
 * direction, clamped to the adapter's range.
 */
package com.ms.engage.widget;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list one item per fling: however hard the fling, the list settles on the item
 * next to the one in view, in the fling's direction.
 */
public class SnapHelperOneByOne extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        boolean horizontal = layoutManager.canScrollHorizontally();
        int velocity = horizontal ? velocityX : velocityY;
        boolean reversed = layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
        // Positive velocity means forward unless the layout is reversed. E.g. from position 4, a
        // velocity of -800 gives 3, or 5 when reversed. Zero velocity keeps the current item.
        int step = velocity == 0 ? 0 : ((velocity > 0) != reversed ? 1 : -1);
        int target = currentPosition + step;
        int count = layoutManager.getItemCount();
        if (target < 0) {
            target = 0;
        }
        if (count > 0 && target >= count) {
            target = count - 1;
        }
        return target;
    }
}
