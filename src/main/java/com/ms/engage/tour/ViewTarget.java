/*
 * Wraps one View as a Target. The view is either found by id in an activity or passed in directly,
 * and its bounds and center point are worked out from its position in the window.
 */
package com.ms.engage.tour;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewTarget implements Target {

    private final View view;

    public ViewTarget(int viewId, Activity activity) {
        view = activity.findViewById(viewId);
    }

    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public View getTargetView() {
        return view;
    }

    @Override
    public Rect getBounds() {
        int[] l = new int[2];
        view.getLocationInWindow(l);
        // The bounds use the measured size, while getPoint uses the laid-out width and height.
        // These two sizes can differ after layout.
        return new Rect(l[0], l[1], l[0] + view.getMeasuredWidth(), l[1] + view.getMeasuredHeight());
    }

    @Override
    public Point getPoint() {
        int[] l = new int[2];
        view.getLocationInWindow(l);
        // The center is the window offset plus half the size, e.g. a view at x 100 with width 50
        // gives x 125.
        return new Point(l[0] + view.getWidth() / 2, l[1] + view.getHeight() / 2);
    }
}
