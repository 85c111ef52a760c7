package com.ms.engage.feed;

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
import com.ms.engage.utils.PulsePreferencesUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

/** A signed-in start, a screen's side-menu entry, rows by their text, the server's view (as modules.Modules). */
final class FeedScreens {
    private FeedScreens() {
    }

    static Intent menuEntry(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from_side_navigation", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** A user who signed in before starts the app (launcher, push service, landing screen), then opens the screen. */
    static <T extends Activity> T signInAndOpen(String email, String password, Class<T> cls, Intent entry) throws Exception {
        AppDriver.restoreSession(TestServer.get(), email, password);
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
        shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(cls, entry).setup().get();
    }

    /** Lets the main looper's clock move on, so that posts delayed by the screen run. */
    static <T> T tick(T any) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return any;
    }

    /** The nearest view around the shown text that reacts to a tap (a list row), or null. */
    static View rowWith(Activity activity, String text) {
        return rowWith(activity.getWindow().getDecorView(), text);
    }

    private static View rowWith(View v, String text) {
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

    /** An API path as the server answers it to the signed-in user (read with their session). */
    static String serverSays(String path) throws Exception {
        String session = PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getString("session_id", "");
        HttpsURLConnection c = (HttpsURLConnection) new URL(TestServer.get().apiBase() + path
                + (path.contains("?") ? "&" : "?") + "_felix_session_id=" + session).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
