/*
 * Signs in as Bob through the app's own screens and checks which entries the tracker submission
 * viewer pages through. The test goes Handbook, then Guides, then Expense claims, and waits for
 * each row to appear before tapping it. It then opens the item's overflow menu and follows to the
 * submission screen. The helper loaded reads the URL the screen's WebView last loaded, so each
 * check can tell which entry is on show.
 */
package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.library.LibraryActivity;
import com.ms.engage.ui.library.TrackerSubmissionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob opens his submissions of the "Expense claims" tracker from its item in the Handbook library (the item's menu,
 * "View your submissions"): his newest entry shows first, the next arrow shows his other one, and Carol's is not among them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerSubmissionsTest {
    @Test
    public void aTrackersSubmissionsOpen() throws Exception {
        LibraryActivity library = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Libraries", LibraryActivity.class);
        // Each wait passes the screen's texts as the assertion message, so a timeout reports what
        // was actually on screen.
        assertTrue(AppDriver.texts(library), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(library), "Handbook") != null, 20000));
        AppDriver.tap(library, "Handbook");
        assertTrue(AppDriver.texts(library), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(library), "Guides") != null, 10000));
        AppDriver.tap(library, "Guides");
        assertTrue(AppDriver.texts(library), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(library), "Expense claims") != null, 20000));
        // The row found by its text may sit below the item layout, so the loop climbs parents
        // until one holds the rightIcon overflow button.
        View item = AppDriver.rowWith(library, "Expense claims");
        while (item.findViewById(R.id.rightIcon) == null) item = (View) item.getParent();
        AppDriver.tap(item.findViewById(R.id.rightIcon));
        AppDriver.pickInPopup("View your submissions");
        TrackerSubmissionScreen screen = AppDriver.follow(library, TrackerSubmissionScreen.class, 10000);

        // The newest entry comes first: entry_id=3 at position "1".
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> loaded(AppDriver.tick(screen)).endsWith("/tracker/data/801?entry_id=3"), 20000));
        assertEquals("1", ((TextView) screen.findViewById(R.id.index)).getText().toString());

        // The right arrow pages to the next entry; this check does not wait, so the tap must load
        // the URL straight away.
        AppDriver.tap(screen.findViewById(R.id.rightIcon));
        assertTrue(loaded(screen), loaded(screen).endsWith("/mobile/v2/tracker/data/801?entry_id=1"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.index)).getText().toString());
        // With only two entries, the arrow is disabled at position "2", so no third entry is
        // reachable.
        assertTrue(!screen.findViewById(R.id.rightIcon).isEnabled());
    }

    private static String loaded(TrackerSubmissionScreen screen) {
        WebView web = screen.findViewById(R.id.webView);
        // Returns "" instead of null when there is no WebView or nothing has loaded yet, so
        // endsWith simply fails and the polling continues.
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        return url == null ? "" : url;
    }
}
