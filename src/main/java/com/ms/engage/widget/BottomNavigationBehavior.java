package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * CoordinatorLayout behaviour for the bottom navigation bar: it slides out of view while the
 * content scrolls up and back in when it scrolls down. While {@link #scrollDisable} is set (the
 * soft keyboard is up) scrolling leaves it where it is.
 */
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    /** Set while the keyboard is shown, so scrolling does not move the bar. */
    public static boolean scrollDisable = false;

    public BottomNavigationBehavior() {
        super();
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        if (scrollDisable) {
            return;
        }
        float translation = Math.max(0f, Math.min(child.getHeight(), child.getTranslationY() + dy));
        child.setTranslationY(translation);
    }

    /** Brings the bar fully back into view. */
    public void showBottomNavigationView(BottomNavigationView view) {
        if (view != null) {
            view.animate().translationY(0f).start();
        }
    }
}
