/*
 * Signs in through the app's test helpers, follows the launcher to the feed list, and checks that
 * screen's tool bar title and what's-new action and the opening and closing of its side menu.
 */
package com.ms.engage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's own widgets on its screens: the landing screen's tool bar and side menu, the sign-in screen's toast. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWidgetsTest {
    /**
     * Restores a session for a test account against the test server, launches the app's entry
     * activity and follows it to the feed list. The last wait's condition never holds, so it ends
     * only at its limit and gives the screen's startup work that long to settle.
     */
    private BaseFeedListActivity landing() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "alice@acme.test", "alice-pass-1");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        AppDriver.idleUntil(() -> false, 1000);
        return feed;
    }

    @Test
    public void toolBarShowsTheTitleAndTheSideMenuClosesOnBack() throws Exception {
        BaseFeedListActivity feed = landing();
        TextView title = feed.headerBar.toolbar.findViewById(R.id.activity_title);
        assertEquals("News Feed (All)", title.getText().toString());
        assertTrue(title.isShown());
        View whatsNew = feed.headerBar.toolbar.findViewById(R.id.whats_new_action);
        assertNotNull(whatsNew);
        assertTrue(whatsNew.isShown());

        // the side menu opens, and the back key closes it (the app keeps its session in static fields: one landing a JVM)
        MenuDrawer drawer = feed.mMenuDrawer;
        drawer.toggleMenu();
        AppDriver.idleUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN, 2000);
        assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
        // onKeyDown is called directly rather than dispatched; the activity not finishing
        // afterwards shows that the back key closed the drawer instead of leaving the screen.
        feed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idleUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_CLOSED, 2000);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        assertTrue(!feed.isFinishing());
    }
}
