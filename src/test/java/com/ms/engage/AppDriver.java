package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/** Drives the app as Android would under Robolectric: starts the services it asks for, runs its looper, follows its screens. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts every service the app asked for since the last call, as the platform would. */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper (and lets the app's background threads work) until the condition holds. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startRequestedServices();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits for the screen that the given one starts, and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected, long timeoutMs) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            next[0] = i;
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName());
        }, timeoutMs);
        assertNotNull("no " + expected.getSimpleName() + " was started", next[0]);
        assertEquals("the screen started", expected.getName(), next[0].getComponent() == null ? null : next[0].getComponent().getClassName());
        // taken off the list of started screens, so the next wait sees only what comes after
        if (shadowOf(from).peekNextStartedActivity() == next[0]) shadowOf(from).getNextStartedActivity();
        else shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /**
     * A user who signed in on an earlier run: signs in to the server as the sign-in screen would and keeps the session
     * where the app keeps it (the profile set up, the tour seen), so that the next start of the app goes to its landing
     * screen. Returns the user's id.
     */
    public static String restoreSession(StubServer server, String email, String password) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.apiBase() + "login.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        JsonObject data = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        Application app = RuntimeEnvironment.getApplication();
        PulsePreferencesUtility.INSTANCE.get(app).edit()
                .putBoolean("last_logged_in", false)
                .putString("session_id", data.get("session_id").getAsString())
                .putString("felix_id", data.get("user_id").getAsString())
                .putString("my_name", data.get("name").getAsString())
                .putString("my_user_type", "G".equals(data.get("user_type").getAsString()) ? "G" : "true".equals(data.get("is_admin").getAsString()) ? "S" : "")
                .putString("domain", server.domain())
                .putString("server_url", server.serverUrl())
                .putBoolean("user_already_logged_in", true)
                .putString("push_url", data.get("push_url").getAsString())
                .putInt("push_port", data.get("push_port").getAsInt())
                .commit();
        app.getSharedPreferences("material_showcase_prefs", 0).edit().putInt("status_app_tour", PrefsManager.SEQUENCE_FINISHED).commit();
        return data.get("user_id").getAsString();
    }

    /** The texts a screen shows, in view order. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
            else if (h != null && h.length() > 0) sb.append('[').append(h).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /**
     * The contrast ratio (WCAG, 1 to 21) of a shown text's colour against the colour drawn most under it on the laid-out
     * screen (the test class needs {@code @GraphicsMode(NATIVE)} for real pixels).
     */
    public static double contrastOnScreen(TextView text) {
        View root = text.getRootView();
        layOut(root);
        assertTrue("not shown: " + text.getText(), text.isShown() && text.getWidth() > 0 && text.getHeight() > 0);
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int x = at[0]; x < at[0] + text.getWidth(); x++)
            for (int y = at[1]; y < at[1] + text.getHeight(); y++)
                counts.merge(screen.getPixel(x, y), 1, Integer::sum);
        int under = java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        double a = luminance(text.getCurrentTextColor()) + 0.05, b = luminance(under) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    private static double luminance(int color) {
        double l = 0;
        int[] channels = {android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)};
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** A user who signed in before starts the app (launcher, push service) and reaches its landing screen, the feed. */
    public static BaseFeedListActivity landing(String email, String password) throws Exception {
        restoreSession(TestServer.get(), email, password);
        return follow(Robolectric.buildActivity(Engage.class).setup().get(), BaseFeedListActivity.class, 20000);
    }

    /** A user who signed in before starts the app, opens the side menu on the landing screen and taps a row. */
    public static <T extends Activity> T openFromMenu(String email, String password, String label, Class<T> screen) throws Exception {
        return openFromMenu(landing(email, password), label, screen);
    }

    /** Opens the side menu of a screen and taps the row that shows the label, as a user would; returns the screen it opens. */
    public static <T extends Activity> T openFromMenu(BaseActivity from, String label, Class<T> screen) throws Exception {
        tapMenuRow(from, label);
        return follow(from, screen, 10000);
    }

    /** Opens the side menu of a screen (once the server's configuration filled it) and taps the row that shows the label. */
    public static void tapMenuRow(BaseActivity from, String label) throws Exception {
        ListView[] menu = new ListView[1];
        assertTrue("no side menu", idleUntil(() -> {
            View menuView = from.mMenuDrawer == null ? null : from.mMenuDrawer.getMenuView();
            menu[0] = menuView == null ? null : (ListView) menuView.findViewById(R.id.menu_list_view);
            return menu[0] != null && menu[0].getAdapter() != null && menu[0].getAdapter().getCount() > 1;
        }, 20000));
        from.mMenuDrawer.openMenu();
        idleUntil(() -> false, 300);
        while (shadowOf(from).getNextStartedActivity() != null) ; // only what the row starts is followed
        tap(rowOf(menu[0], label));
    }

    /** The shown row of the list that holds the text, the list scrolled to it as a user would. */
    public static View rowOf(AdapterView<?> list, String text) {
        for (int position = 0; position < list.getCount(); position++) {
            if (textView(list.getAdapter().getView(position, null, list), text) == null) continue;
            list.setSelection(position);
            layOut(list.getRootView());
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            assertNotNull("row " + text + " not laid out", row);
            return row;
        }
        throw new AssertionError("no row " + text + ":\n" + tree(list, ""));
    }

    /** Lays a window's views out at the size its window has on the device (the screen, or what a dialog's content needs). */
    public static void layOut(View root) {
        android.util.DisplayMetrics d = root.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        boolean fullWidth = !(lp instanceof WindowManager.LayoutParams) || lp.width == ViewGroup.LayoutParams.MATCH_PARENT;
        boolean fullHeight = !(lp instanceof WindowManager.LayoutParams) || lp.height == ViewGroup.LayoutParams.MATCH_PARENT;
        root.measure(View.MeasureSpec.makeMeasureSpec(d.widthPixels, fullWidth ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(d.heightPixels, fullHeight ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /**
     * Taps a view as a user would: lays its window out, scrolls it into sight, and fails when it is not shown or has no
     * width or height on the screen; a list's row is tapped through its list.
     */
    public static void tap(View v) {
        inSight(v);
        if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view's window out, scrolls the view into sight, and fails when it is not shown or has no size on the screen. */
    private static void inSight(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        layOut(v.getRootView());
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        layOut(v.getRootView());
        assertTrue("not shown: " + describe(v), v.isShown());
        assertTrue("no width or height on the screen: " + describe(v), v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect()));
    }

    /**
     * Presses a control that answers touches rather than clicks (a compose button), as a user would: checked as tap
     * checks it, then pressed and let go at its middle.
     */
    public static void press(View v) {
        inSight(v);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the screen at the middle of a view, as a finger does (pressed and let go), through its window: for a
     * row its list answers by touch (an item-touch listener). Checked as tap checks it.
     */
    public static void touch(View v) {
        inSight(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view that holds the text (or the row around it that reacts to a tap). */
    public static void tap(Activity activity, String text) {
        View v = rowWith(activity, text);
        assertNotNull("\"" + text + "\" not shown:\n" + tree(activity.getWindow().getDecorView(), ""), v);
        tap(v);
    }

    private static String describe(View v) {
        return (v.getId() > 0x7f000000 ? "#" + v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName())
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " " + v.getWidth() + "x" + v.getHeight();
    }

    private static View textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = textView(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /** A user who signed in before starts the app (launcher, push service, landing screen), then opens the screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T signInAndOpen(String email, String password, Intent entry) throws Exception {
        restoreSession(TestServer.get(), email, password);
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
        shadowOf(launcher).getNextStartedActivity(); // the landing screen, not followed here
        Class<T> cls = (Class<T>) Class.forName(entry.getComponent().getClassName());
        return Robolectric.buildActivity(cls, entry).setup().get();
    }

    /** Lets the main looper's clock move on, so that posts delayed by the screen run. */
    public static <T> T tick(T any) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return any;
    }

    /** The nearest view around the shown text that reacts to a tap (a list row), or null. */
    public static View rowWith(Activity activity, String text) {
        return rowWith(activity.getWindow().getDecorView(), text);
    }

    public static View rowWith(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            View row = v;
            while (!row.hasOnClickListeners() && !(row.getParent() instanceof AdapterView) && row.getParent() instanceof View)
                row = (View) row.getParent();
            return row;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowWith(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /** What the server answers the signed-in user (their session) for a GET of the API path, to read what it stored. */
    /** Taps the tab (its whole tab view, which selects it) that shows the label, and lets the pager's slide to it end. */
    public static void tapTab(Activity screen, String label) {
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(com.ms.engage.R.id.tabs);
        View tab = null;
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (label.equals(String.valueOf(tabs.getTabAt(i).getText()))) tab = tabs.getTabAt(i).view;
        org.junit.Assert.assertNotNull("no tab " + label, tab);
        tap(tab);
        View root = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++)
            tick(root).draw(canvas); // frames a second long, as a device draws them
    }

    /** What the server answers to the address the web view loaded, asked with the cookies the app gave the web view. */
    public static String page(android.webkit.WebView view) throws Exception {
        String url = org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl();
        java.net.URLConnection c = new java.net.URL(url).openConnection();
        c.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static String serverGet(String path) {
        String session = PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getString("session_id", "");
        try (InputStream in = new URL(TestServer.get().apiBase() + path + (path.contains("?") ? "&" : "?")
                + "_felix_session_id=" + session).openConnection().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view tree with ids, visibility and texts (for a failing test's message). */
    public static String tree(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName())
                .append(v.getId() > 0x7f000000 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                .append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                .append(v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "").append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(tree(((ViewGroup) v).getChildAt(i), indent + "  "));
        return sb.toString();
    }

    /** Taps the entry of the popup menu a tap just opened (its rows in a popup window), as a user would. */
    public static void pickInPopup(String entry) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", popup != null && popup.isShowing());
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
        View row = textView(content, entry);
        assertNotNull(tree(content, ""), row);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        tap(row);
    }

    /** The company pages' list, reached through the link a library item holds (the side menu's company row opens the first page). */
    public static com.ms.engage.ui.CompanyInfoActivity companyPagesList(String email, String password) throws Exception {
        com.ms.engage.ui.library.LibraryActivity library = openFromMenu(email, password, "Libraries", com.ms.engage.ui.library.LibraryActivity.class);
        for (String row : new String[]{"Handbook", "Guides", "Company pages"}) {
            assertTrue(texts(library), idleUntil(() -> rowWith(tick(library), row) != null, 20000));
            tap(library, row);
        }
        com.ms.engage.ui.MAIntentChooserActivity link = follow(library, com.ms.engage.ui.MAIntentChooserActivity.class, 10000);
        idleUntil(() -> shadowOf(tick(link)).peekNextStartedActivity() != null, 5000); // it starts the list 200 ms on
        return follow(link, com.ms.engage.ui.CompanyInfoActivity.class, 10000);
    }

    /** Whether the bar shows its loader (the screen's request still running). */
    public static boolean loading(View v) {
        if (v instanceof android.widget.ProgressBar && v.isShown()) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (loading(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}
