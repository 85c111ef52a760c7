/*
 * On every touch, asks the owning SelectProjectTaskMileStone to show its filter cursor.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MilestoneTouchListener
        implements android.view.View.OnTouchListener
{

    final SelectProjectTaskMileStone milestoneSelector;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        milestoneSelector.updateFilterCursorVisibility(true);
        // False leaves the event unconsumed, so the touched view's own onTouchEvent still runs.
        return false;
    }

    MilestoneTouchListener(SelectProjectTaskMileStone selectProjectTaskMileStone)
    {
        milestoneSelector = selectProjectTaskMileStone;
    }
}
