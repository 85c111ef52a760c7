package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob finds a wiki page listed under Wikis and opens it: the reader shows it and the server counts his view.
 * Back on Wikis, the Pinned tab lists the page he pinned, Drafts none, My wikis the page he wrote, All Wikis every page;
 * each tab asks once. A page's Pin, from its row's sheet, is kept by the server.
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

        // Pinned: the page's sheet (its row's more button) > Pin: the server keeps the page's feed pinned
        AppDriver.tapTab(wikis, "Pinned");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "How we work") != null, 10000));
        View row = AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "How we work");
        while (row.findViewById(R.id.more_action_wiki) == null) row = (View) row.getParent();
        AppDriver.tap(row.findViewById(R.id.more_action_wiki));
        AppDriver.idleUntil(() -> false, 1000); // the sheet's actions as the server allows them
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.layOut(sheet);
        AppDriver.tap(AppDriver.rowWith(sheet, "Pin"));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/watched.json").contains("Our working agreements and team rituals."), 10000));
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
