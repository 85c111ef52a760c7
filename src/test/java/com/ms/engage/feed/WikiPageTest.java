package com.ms.engage.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob finds a wiki page listed under Wikis and opens it: the reader shows it and the server counts his view. */
@RunWith(RobolectricTestRunner.class)
public class WikiPageTest {
    @Test
    public void aListedWikiPageOpens() throws Exception {
        WikiListView wikis = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Wikis", WikiListView.class);
        assertTrue(AppDriver.texts(wikis), AppDriver.idleUntil(
                () -> AppDriver.rowWith(AppDriver.tick(wikis), "Release checklist") != null, 20000));
        assertFalse(viewedByBob());

        AppDriver.tap(wikis, "Release checklist");
        NewReaderPostDetailActivity page = AppDriver.follow(wikis, NewReaderPostDetailActivity.class, 10000);
        assertTrue(AppDriver.texts(page), AppDriver.idleUntil(
                () -> AppDriver.texts(AppDriver.tick(page)).contains("Release checklist") && viewedByBob(), 10000));
    }

    private static boolean viewedByBob() {
        try {
            String list = AppDriver.serverGet("v2/wikis.json?mode=all");
            int at = list.indexOf("\"id\":\"602\"");
            return at >= 0 && list.substring(at).split("\\}", 2)[0].contains("\"is_viewed\":\"true\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
