package com.ms.engage.teams;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a user sees on a screen: a shown text, and the clickable view around it. */
final class Ui {
    private Ui() {
    }

    static TextView text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Forgets the screens started so far, so that a wait for the next one sees only what a click starts. */
    static void forgetStartedScreens(Activity activity) {
        while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) ;
        while (org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Clicks the row (the nearest clickable view) that shows the text. */
    static void clickRow(Activity activity, String text) {
        View v = text(activity, text);
        if (v == null) throw new AssertionError("not shown: " + text + "\n" + com.ms.engage.AppDriver.texts(activity));
        forgetStartedScreens(activity);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
