package com.ms.engage.widget.piechart;

import android.content.res.Resources;

/** Unit conversions for the charts. */
public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
