/*
 * Describes something on screen to point at, as a view, a rectangle and a center point. NONE is a
 * placeholder target with no view whose point is fixed at (1000000, 1000000).
 */
package com.ms.engage.tour;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface Target {

    View getTargetView();

    Rect getBounds();

    Point getPoint();

    Target NONE = new Target() {
        @Override
        public View getTargetView() {
            return null;
        }

        @Override
        public Rect getBounds() {
            // The bounds are a 380-pixel square centered on that point, e.g. left = 1000000 - 190
            // = 999810 and right = 1000000 + 190 = 1000190.
            Point p = getPoint();
            int left = p.x - 190;
            int top = p.y - 190;
            int right = p.x + 190;
            int bottom = p.y + 190;
            return new Rect(left, top, right, bottom);
        }

        @Override
        public Point getPoint() {
            return new Point(1000000, 1000000);
        }
    };
}
