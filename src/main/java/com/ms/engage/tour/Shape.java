/*
 * Contract for a shape drawn on a canvas at x, y with padding and sized from a Target.
 */
package com.ms.engage.tour;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Shape {

    void draw(Canvas canvas, Paint paint, int x, int y, int padding);

    void updateTarget(Target target);

    int getWidth();

    int getHeight();
}
