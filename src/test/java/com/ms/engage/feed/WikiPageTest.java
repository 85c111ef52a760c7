package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.TestServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob finds a wiki page listed under Wikis and opens it: the reader shows it and the server counts his view.
 * Back on Wikis, the Pinned tab lists the page he pinned, Drafts none, My wikis the page he wrote, All Wikis every page;
 * each tab asks once.
 */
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

        String[][] tabs = {{"Pinned", "mode=pinned_wikis", "How we work"}, {"Drafts", "mode=draft_wikis"},
                {"My wikis", "mode=my_wikis", "Release checklist", "How we work"}, {"All Wikis", "conversation_for_tree", "How we work"}};
        for (String[] tab : tabs) {
            AppDriver.tapTab(wikis, tab[0]);
            assertTrue(tab[0], AppDriver.idleUntil(() -> tab.length < 3 || AppDriver.rowWith(wikis.getCurrentFragment().requireView(), tab[2]) != null, 10000));
            if (tab.length > 3) assertNull(AppDriver.tree(wikis.getCurrentFragment().requireView(), ""), AppDriver.rowWith(wikis.getCurrentFragment().requireView(), tab[3]));
            int asked = TestServer.get().requestsCount(tab[1]);
            AppDriver.idleUntil(() -> false, 1000);
            assertEquals(tab[0] + " asks once", asked, TestServer.get().requestsCount(tab[1]));
        }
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
