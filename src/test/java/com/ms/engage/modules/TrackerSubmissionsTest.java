package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.library.TrackerSubmissionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bob opens his submissions of the "Expense claims" tracker (the entry a library's tracker item
 * gives): his newest entry shows first, the next arrow shows his other one, and Carol's is not among them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerSubmissionsTest {
    @Test
    public void aTrackersSubmissionsOpen() throws Exception {
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), TrackerSubmissionScreen.class).putExtra("link_id", "801");
        TrackerSubmissionScreen screen = AppDriver.signInAndOpen("bob@acme.test", "bob-pass-2", entry);
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> loaded(AppDriver.tick(screen)).endsWith("/tracker/data/801?entry_id=3"), 20000));
        assertEquals("1", ((TextView) screen.findViewById(R.id.index)).getText().toString());

        screen.findViewById(R.id.rightIcon).performClick();
        assertTrue(loaded(screen), loaded(screen).endsWith("/mobile/v2/tracker/data/801?entry_id=1"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.index)).getText().toString());
        assertTrue(!screen.findViewById(R.id.rightIcon).isEnabled());
    }

    private static String loaded(TrackerSubmissionScreen screen) {
        WebView web = screen.findViewById(R.id.webView);
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        return url == null ? "" : url;
    }
}
