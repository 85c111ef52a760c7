package com.ms.engage.widget.menudrawer;

/**
 * Plain colour drawable used for window and popup backgrounds (transparent when built without a
 * colour); the platform ColorDrawable does the drawing.
 */
public class ColorDrawable extends android.graphics.drawable.ColorDrawable {

    public ColorDrawable() {
        super();
    }

    public ColorDrawable(int color) {
        super(color);
    }
}
