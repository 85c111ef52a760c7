package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostView;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob finds a wiki page listed under Wikis and opens it: the reader shows it and the server counts his view; its author line
 * names him and opens his profile, and his own page offers Delete.
 * Back on Wikis, the Pinned tab lists the page he pinned, Drafts none, My wikis the page he wrote, All Wikis the teams holding pages (one opens its pages);
 * each tab asks once. A parent page's row reads its sub-pages' count, a page's empty sub-page list says so. A pinned page's sheet shows Pin on; a page pinned from its row's sheet is listed pinned by the
 * server and under Pinned. A page's sheet offers Delete to its owner only; his Delete deletes it on the server and the
 * lists drop it. The sub-page's title offers its parent page.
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
        // its author's line reads and opens his profile; his own page offers Delete (asking first)
        assertTrue(AppDriver.idleUntil(() -> page.findViewById(R.id.post_author).isShown(), 5000));
        assertEquals("Bob Builder", ((TextView) page.findViewById(R.id.post_author)).getText().toString());
        AppDriver.tap(page.findViewById(R.id.post_author));
        AppDriver.follow(page, SelfProfileView.class, 5000);
        AppDriver.tap(page.getWindow().getDecorView().findViewWithTag(R.drawable.material_delete));
        Dialog deleteAsked = ShadowDialog.getLatestDialog();
        assertTrue(deleteAsked.isShowing());
        AppDriver.tap(deleteAsked.findViewById(R.id.signout_no_btn_id));
        // a sub-page's title offers the way up: its parent page
        AppDriver.tap(page.findViewById(R.id.headerBar));
        android.widget.PopupWindow up = org.robolectric.Shadows.shadowOf(page.getApplication()).getLatestPopupWindow();
        assertTrue(up != null && up.isShowing() && AppDriver.rowWith(up.getContentView(), "How we work") != null);
        up.dismiss();

        String[][] tabs = {{"Pinned", "mode=pinned_wikis", "How we work"}, {"Drafts", "mode=draft_wikis"},
                {"My wikis", "mode=my_wikis", "Release checklist", "How we work"}, {"All Wikis", "conversation_for_tree", "Website Redesign"}};
        for (String[] tab : tabs) {
            AppDriver.tapTab(wikis, tab[0]);
            assertTrue(tab[0], AppDriver.idleUntil(() -> tab.length < 3 || AppDriver.rowWith(wikis.getCurrentFragment().requireView(), tab[2]) != null, 10000));
            if (tab.length > 3) assertNull(AppDriver.tree(wikis.getCurrentFragment().requireView(), ""), AppDriver.rowWith(wikis.getCurrentFragment().requireView(), tab[3]));
            int asked = TestServer.get().requestsCount(tab[1]);
            AppDriver.idleUntil(() -> false, 1000);
            assertEquals(tab[0] + " asks once", asked, TestServer.get().requestsCount(tab[1]));
        }

        // All Wikis lists the teams holding wikis: a team's row opens its wikis, each with its menu
        AppDriver.tap(AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "Website Redesign"));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(wikis).findViewById(R.id.wikiContainer), "Style guide") != null, 10000));
        View styleGuide = AppDriver.rowWith(wikis.findViewById(R.id.wikiContainer), "Style guide");
        while (styleGuide.findViewById(R.id.more_action_wiki) == null) styleGuide = (View) styleGuide.getParent();
        assertTrue(styleGuide.findViewById(R.id.more_action_wiki).isShown());
        wikis.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        // Pinned: the pinned page's sheet (its row's more button) shows Pin on
        AppDriver.tapTab(wikis, "Pinned");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "How we work") != null, 10000));
        assertTrue(AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "1 Pages").isShown()); // its sub-pages' count
        Dialog pinned = sheetOf(wikis, "How we work");
        View pin = AppDriver.rowWith(pinned.getWindow().getDecorView(), "Pin");
        assertTrue(((CompoundButton) ((ViewGroup) pin).getChildAt(((ViewGroup) pin).getChildCount() - 1)).isChecked());
        pinned.onBackPressed();
        assertTrue(AppDriver.idleUntil(() -> !pinned.isShowing(), 5000));

        // My wikis: a page not pinned > Pin: the server lists it pinned, and so does the Pinned tab
        AppDriver.tapTab(wikis, "My wikis");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "Release checklist") != null, 10000));
        assertFalse(AppDriver.serverGet("v2/wikis.json?mode=pinned_wikis").contains("Release checklist"));
        // its sheet's View wiki lists its sub-pages: none, and the empty list says so
        AppDriver.tap(AppDriver.rowWith(sheetOf(wikis, "Release checklist").getWindow().getDecorView(), "View wiki"));
        PostView subPages = AppDriver.follow(wikis, PostView.class, 5000);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(subPages).findViewById(R.id.empty_text).isShown(), 5000));
        assertEquals("No data found", ((TextView) subPages.findViewById(R.id.empty_text)).getText().toString());
        subPages.finish();
        Dialog sheet = sheetOf(wikis, "Release checklist");
        AppDriver.tap(AppDriver.rowWith(sheet.getWindow().getDecorView(), "Pin"));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("v2/wikis.json?mode=pinned_wikis").contains("Release checklist"), 10000));
        AppDriver.tapTab(wikis, "Pinned");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "Release checklist") != null, 10000));

        // Pinned: Alice's page's sheet offers no Delete; Bob's own does, and Delete > Yes deletes it on the server
        Dialog others = sheetOf(wikis, "How we work");
        AppDriver.idleUntil(() -> false, 1000);
        assertNull(AppDriver.tree(others.getWindow().getDecorView(), ""), AppDriver.rowWith(others.getWindow().getDecorView(), "Delete"));
        others.onBackPressed();
        assertTrue(AppDriver.idleUntil(() -> !others.isShowing(), 5000));
        Dialog own = sheetOf(wikis, "Release checklist");
        assertTrue(AppDriver.tree(own.getWindow().getDecorView(), ""), AppDriver.idleUntil(
                () -> AppDriver.rowWith(AppDriver.tick(own.getWindow().getDecorView()), "Delete") != null, 5000));
        AppDriver.layOut(own.getWindow().getDecorView());
        AppDriver.tap(AppDriver.rowWith(own.getWindow().getDecorView(), "Delete"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppDriver.tap(confirm.findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("v2/wikis.json?mode=all").contains("Release checklist"), 10000));
        // the deleted page leaves the lists at once
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "Release checklist") == null, 5000));
        AppDriver.tapTab(wikis, "Recent");
        assertNull(AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "Release checklist"));
    }

    /** Opens the sheet of a page's row (its more button), with the actions the server allows. */
    static Dialog sheetOf(WikiListView wikis, String title) throws Exception {
        View row = AppDriver.rowWith(wikis.getCurrentFragment().requireView(), title);
        while (row.findViewById(R.id.more_action_wiki) == null) row = (View) row.getParent();
        AppDriver.tap(row.findViewById(R.id.more_action_wiki));
        // the sheet, with the actions the server allows: its spinner gone, its rows drawn again
        boolean shown = AppDriver.idleUntil(() -> {
            View decor = AppDriver.tick(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // time passes, as on a device
            return ShadowDialog.getLatestDialog().isShowing() && AppDriver.tree(decor, "").contains("ProgressBar GONE")
                    && AppDriver.rowWith(decor, "Pin") != null;
        }, 10000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.tree(sheet.getWindow().getDecorView(), ""), shown);
        AppDriver.layOut(sheet.getWindow().getDecorView());
        return sheet;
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
