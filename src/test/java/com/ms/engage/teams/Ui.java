package com.ms.engage.teams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Finds what a user sees on a screen (a shown text, the view around it, a header button) and waits for it. */
final class Ui {
    private Ui() {
    }

    /** The user has seen the team screens' one-time tips on an earlier run. */
    static void tipsSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("material_showcase_prefs", 0).edit()
                .putInt("status_projects", com.ms.engage.tour.PrefsManager.SEQUENCE_FINISHED).commit();
    }

    /** Like AppDriver.idleUntil, and lets the screens' delayed steps (a showcase's 200 ms) come due as well. */
    static boolean waitFor(BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppDriver.startRequestedServices();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until the screen shows the text; fails with what it shows instead. */
    static void shows(Activity screen, String text, long timeoutMs) throws Exception {
        if (!waitFor(() -> AppDriver.texts(screen).contains(text), timeoutMs))
            throw new AssertionError("\"" + text + "\" not shown; shown:\n" + AppDriver.tree(screen.getWindow().getDecorView(), ""));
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

    /** The shown view that carries the tag (a header button carries its icon's drawable id). */
    static View withTag(View v, Object tag) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withTag(((ViewGroup) v).getChildAt(i), tag);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the header button that carries the tag. */
    static void tapTag(Activity activity, Object tag) {
        View v = withTag(activity.getWindow().getDecorView(), tag);
        if (v == null) throw new AssertionError("no button " + tag + "\n" + AppDriver.tree(activity.getWindow().getDecorView(), ""));
        settleDrawers(activity);
        forgetStartedScreens(activity);
        AppDriver.tap(v);
    }

    /**
     * Draws the screen until its drawers rest, open or closed, as a user sees it before tapping: a drawer closed by a
     * row that opened another screen slides shut only while its own screen is drawn.
     */
    static void settleDrawers(Activity activity) {
        java.util.List<androidx.drawerlayout.widget.DrawerLayout> layouts = new java.util.ArrayList<>();
        drawerLayouts(activity.getWindow().getDecorView(), layouts);
        drawUntil(activity, () -> layouts.stream().allMatch(layout -> java.util.stream.IntStream.range(0, layout.getChildCount())
                .mapToObj(layout::getChildAt).filter(child -> child.getLayoutParams() instanceof androidx.drawerlayout.widget.DrawerLayout.LayoutParams
                        && ((androidx.drawerlayout.widget.DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != android.view.Gravity.NO_GRAVITY)
                .allMatch(child -> layout.isDrawerOpen(child) ? child.getLeft() >= 0 && child.getRight() <= layout.getWidth() : !layout.isDrawerVisible(child))));
    }

    private static void drawerLayouts(View v, java.util.List<androidx.drawerlayout.widget.DrawerLayout> found) {
        if (v instanceof androidx.drawerlayout.widget.DrawerLayout) found.add((androidx.drawerlayout.widget.DrawerLayout) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) drawerLayouts(((ViewGroup) v).getChildAt(i), found);
    }

    /** The entry of the latest dialog that shows the text; fails with what the dialog shows instead. */
    static View inDialog(String text) {
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.layOut(content);
        ListView list = listIn(content);
        View entry = AppDriver.rowWith(list == null ? content : AppDriver.rowOf(list, text), text); // the list scrolled to it
        if (entry == null) throw new AssertionError("\"" + text + "\" not in the dialog:\n" + AppDriver.tree(content, ""));
        return entry;
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Draws the screen frame by frame, as the device does, until the view (in a drawer sliding in) is wholly on it. */
    static void drawUntilShown(Activity activity, View v) {
        android.graphics.Rect seen = new android.graphics.Rect();
        drawUntil(activity, () -> v.isShown() && v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth());
    }

    /** Draws the screen frame by frame (what moves a sliding drawer) until the condition holds, for at most two seconds. */
    static void drawUntil(Activity activity, BooleanSupplier done) {
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics d = root.getResources().getDisplayMetrics();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(d.widthPixels, d.heightPixels, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 120; frame++) {
            AppDriver.layOut(root);
            root.draw(canvas);
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Forgets the screens started so far, so that a wait for the next one sees only what a click starts. */
    static void forgetStartedScreens(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Clicks the row (the nearest clickable view) that shows the text. */
    static void clickRow(Activity activity, String text) {
        View v = text(activity, text);
        if (v == null) throw new AssertionError("not shown: " + text + "\n" + AppDriver.texts(activity));
        forgetStartedScreens(activity);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        AppDriver.tap(v);
    }

    /** Carol opens Project > Website Redesign (102) from the side menu, as the team's tests begin. */
    static com.ms.engage.ui.ProjectDetailsView carolsProject() throws Exception {
        tipsSeen();
        com.ms.engage.ui.ProjectListViewKt list = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Project", com.ms.engage.ui.ProjectListViewKt.class);
        shows(list, "Website Redesign", 20000);
        clickRow(list, "Website Redesign");
        com.ms.engage.ui.ProjectDetailsView team = AppDriver.follow(list, com.ms.engage.ui.ProjectDetailsView.class, 10000);
        shows(team, "Feeds", 20000);
        return team;
    }

    /** Holds a finger on the shown view, at the middle of its part on screen, until it counts as a long press (what the window's views make of it). */
    static void longPress(View v) {
        View root = v.getRootView();
        AppDriver.layOut(root);
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(shown))
            throw new AssertionError("not shown: " + AppDriver.tree(v, ""));
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list (one that reacts to item taps) that shows the text, once the list has slid in. */
    static void clickListItem(Activity activity, AdapterView<?> list, String text) {
        drawUntilShown(activity, list);
        settleDrawers(activity); // a user taps once the menu has settled open
        View row = AppDriver.rowOf(list, text);
        forgetStartedScreens(activity);
        AppDriver.tap(row);
    }

}
