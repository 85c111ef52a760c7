/*
 * Restores a saved session on the stub server, launches the app and waits for the feed landing
 * screen, then puts the server into maintenance and asks for a feed refresh. It polls until the
 * newest dialog is showing and a TextView anywhere in its window holds the service-down string,
 * then checks the landing screen has not finished. The server field is shared with the @After
 * hook, which turns maintenance off again.
 */
package com.ms.engage.communication;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.RequestUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The server is down for maintenance: the landing screen's next refresh tells the user so, and the user stays signed in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDownTest {
    /**
     * A field, not a local, so bringBack can reach it; it stays null if the test fails before
     * TestServer.get, hence the guard there.
     */
    private StubServer server;

    @Test
    public void serviceDownIsShown() throws Exception {
        server = TestServer.get();
        AppDriver.restoreSession(server, "carol@acme.test", "carol-pass-3");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity landing = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        // Switched on only once the landing screen is reached, so sign-in and the first load are
        // unaffected.
        server.maintenance(true);
        RequestUtility.refreshFeeds(landing, landing);
        String expected = landing.getString(R.string.str_server_temp_down);
        assertTrue("no service-down message", AppDriver.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(expected);
        }, 20000));
        // Staying signed in is judged by the landing activity not finishing.
        assertTrue(!landing.isFinishing());
    }

    @After
    public void bringBack() {
        if (server != null) server.maintenance(false);
    }

    /**
     * Walks the tree depth first: each TextView's text plus a newline, children in index order, so
     * a group holding "A" and "B" gives "A\nB\n"; other views add nothing.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
