package com.ms.engage.teams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A user signed in on an earlier run starts the app, then opens a screen through the intent its menu entry builds. */
final class Session {
    private Session() {
    }

    static void start(String email, String password) throws Exception {
        AppDriver.restoreSession(TestServer.get(), email, password);
        // the user has seen the screens' one-time tips on an earlier run
        RuntimeEnvironment.getApplication().getSharedPreferences("material_showcase_prefs", 0).edit()
                .putInt("status_projects", com.ms.engage.tour.PrefsManager.SEQUENCE_FINISHED).commit();
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
    }

    /** Like AppDriver.idleUntil, and lets the screens' delayed steps (a showcase's 200 ms) come due as well. */
    static boolean waitFor(java.util.function.BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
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

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
