package com.ms.engage.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ms.engage.utils.PulsePreferencesUtility;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/** What the social tests share: a signed-in start, a module's menu entry, the looper clock, finding rows. */
final class Social {
    private Social() {
    }

    /** The intent a side-menu row builds for its module's screen (MenuItemClickListener). */
    static Intent menuEntry(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from_side_navigation", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** A user who signed in before starts the app (launcher, push service, landing screen), then opens the screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T signInAndOpen(String email, String password, Intent entry) throws Exception {
        AppDriver.restoreSession(TestServer.get(), email, password);
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
        shadowOf(launcher).getNextStartedActivity(); // the landing screen, not followed here
        Class<T> cls = (Class<T>) Class.forName(entry.getComponent().getClassName());
        return Robolectric.buildActivity(cls, entry).setup().get();
    }

    /** Lets the main looper's clock move on, so that posts delayed by the screen run. */
    static <T> T tick(T any) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return any;
    }

    /** Waits (moving the clock) until the screen shows the text. */
    static boolean shows(Activity screen, String text, long ms) throws Exception {
        return AppDriver.idleUntil(() -> AppDriver.texts(tick(screen)).contains(text), ms);
    }

    /** The nearest view that reacts to a tap around the shown text (a list row). */
    static View rowWith(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            View row = v;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View)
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

    /** The view tree with ids, visibility and texts (for a failing test's message). */
    static String tree(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName())
                .append(v.getId() > 0x7f000000 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                .append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                .append(v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "").append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(tree(((ViewGroup) v).getChildAt(i), indent + "  "));
        return sb.toString();
    }

    /** What the server answers the signed-in user for a GET of the path (to read what it stored). */
    static String serverGet(String path) {
        try {
            return get(TestServer.get(), path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(StubServer server, String path) throws Exception {
        String session = PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getString("session_id", "");
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.apiBase() + path + (path.contains("?") ? "&" : "?")
                + "_felix_session_id=" + session).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
