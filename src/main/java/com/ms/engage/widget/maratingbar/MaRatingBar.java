package com.ms.engage.widget.maratingbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * The star rating of a course and its reviews: a rating bar whose star layers (empty, partial,
 * full) are tinted to the app's theme by MAThemeUtil.
 */
public class MaRatingBar extends AppCompatRatingBar {

    public MaRatingBar(Context context) {
        super(context);
    }

    public MaRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
