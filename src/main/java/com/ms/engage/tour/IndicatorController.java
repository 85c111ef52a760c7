package com.ms.engage.tour;

import android.content.Context;
import android.view.View;

/** The page indicator of a pager of slides: makes its view, then follows the page shown. */
public interface IndicatorController {

    /** Makes the indicator's view, to be added to the screen before {@link #initialize(int)}. */
    View newInstance(Context context);

    /** Sets the number of pages; the first is selected. */
    void initialize(int slideCount);

    void selectPosition(int index);

    void setSelectedIndicatorColor(int color);

    void setUnselectedIndicatorColor(int color);
}
