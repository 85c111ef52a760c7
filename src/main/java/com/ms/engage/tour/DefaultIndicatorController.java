/*
 * Shows a horizontal, centred row of round dots, one for each page, and the dot at the current
 * index takes the selected colour. newInstance must run first, because initialize and
 * selectPosition only store their values while no layout exists. initialize builds the dots and
 * selects the first one. Each later selection or colour change repaints every dot.
 */
package com.ms.engage.tour;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A row of dots, one per page; the current page's dot is drawn in the selected colour. */
public class DefaultIndicatorController implements IndicatorController {

    private static final int DEFAULT_SELECTED_COLOR = Color.WHITE;
    private static final int DEFAULT_UNSELECTED_COLOR = Color.argb(0x80, 0xFF, 0xFF, 0xFF);

    private LinearLayout dotsLayout;
    private int slideCount;
    private int currentPosition;
    /**
     * Both colours are kept so that a later selectPosition can repaint the dots with them.
     */
    private int selectedColor = DEFAULT_SELECTED_COLOR;
    private int unselectedColor = DEFAULT_UNSELECTED_COLOR;

    @Override
    public View newInstance(Context context) {
        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setGravity(Gravity.CENTER);
        return dotsLayout;
    }

    @Override
    public void initialize(int slideCount) {
        this.slideCount = slideCount;
        if (dotsLayout == null) {
            return;
        }
        dotsLayout.removeAllViews();
        float density = dotsLayout.getResources().getDisplayMetrics().density;
        // Dots are 8dp wide with 4dp on each side, so at density 2.0 each dot is 16px with 8px
        // margins and sits 16px from the next dot.
        int size = Math.round(8 * density);
        int margin = Math.round(4 * density);
        for (int i = 0; i < slideCount; i++) {
            View dot = new View(dotsLayout.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dotsLayout.addView(dot, params);
        }
        selectPosition(0);
    }

    @Override
    public void selectPosition(int index) {
        currentPosition = index;
        if (dotsLayout == null) {
            return;
        }
        // An index outside 0..slideCount-1 leaves every dot in the unselected colour, and each dot
        // gets a new oval drawable on every call.
        for (int i = 0; i < dotsLayout.getChildCount() && i < slideCount; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == index ? selectedColor : unselectedColor);
            dotsLayout.getChildAt(i).setBackground(circle);
        }
    }

    @Override
    public void setSelectedIndicatorColor(int color) {
        selectedColor = color;
        // Repaints at the remembered position so the new colour shows at once.
        selectPosition(currentPosition);
    }

    @Override
    public void setUnselectedIndicatorColor(int color) {
        unselectedColor = color;
        selectPosition(currentPosition);
    }
}
