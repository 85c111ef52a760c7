package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores every touch, for itself and for its pages: it is driven from code only
 * (for instance mirrored from another pager the user swipes).
 */
public class NonClicableViewPager extends ViewPager {

    public NonClicableViewPager(Context context) {
        super(context);
    }

    public NonClicableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taken here so the pages never see the touch; onTouchEvent then drops it.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
