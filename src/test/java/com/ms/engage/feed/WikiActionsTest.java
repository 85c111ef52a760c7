package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.MoveWiki;
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.ShareDocumentLink;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bob opens his own wiki's sheet (seed 1601, Launch plan) under My wikis: its row shows its icon; Get link copies the server's link; Rename
 * keeps its icon and the list shows the new title; Duplicate lists the copy; Move's team picker, before any team list was opened, finds his team by the typed part of its name, shows it readably on its chip, and moves the copy: the screen confirms
 * and closes, All Wikis shows it under its new team, and its old team no longer lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the Move screen's team chip drawn, to read its name on it
public class WikiActionsTest {
    @Test
    public void ownWikiLinkedRenamedDuplicatedMoved() throws Exception {
        WikiListView wikis = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Wikis", WikiListView.class);
        AppDriver.tapTab(wikis, "My wikis");
        assertTrue(AppDriver.idleUntil(() -> listed(wikis, "Launch plan"), 20000));
        showsRocket(wikis, "Launch plan"); // its row shows its icon

        AppDriver.tap(AppDriver.rowWith(WikiPageTest.sheetOf(wikis, "Launch plan").getWindow().getDecorView(), "Get link"));
        AppDriver.tap(AppDriver.follow(wikis, ShareDocumentLink.class, 5000).findViewById(R.id.copy_btn));
        String link = ((ClipboardManager) wikis.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.endsWith("/wikis/1601") && AppDriver.serverGet("v2/wikis/1601.json").contains("\"mlink\":\"" + link + "\""));

        AppDriver.tap(AppDriver.rowWith(WikiPageTest.sheetOf(wikis, "Launch plan").getWindow().getDecorView(), "Rename"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_task_title)).setText("Launch plan for 2.5");
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.edit_title_btn_ok));
        assertTrue(AppDriver.idleUntil(() -> listed(wikis, "Launch plan for 2.5"), 10000));
        showsRocket(wikis, "Launch plan for 2.5");
        String stored = AppDriver.serverGet("v2/wikis/1601.json");
        assertTrue(stored, stored.contains("\"title\":\"Launch plan for 2.5\"") && stored.contains("\"background-color\":\"#2E7D32\""));

        AppDriver.tap(AppDriver.rowWith(WikiPageTest.sheetOf(wikis, "Launch plan for 2.5").getWindow().getDecorView(), "Duplicate"));
        assertTrue(AppDriver.idleUntil(() -> listed(wikis, "Copy of Launch plan for 2.5"), 10000));

        AppDriver.tap(AppDriver.rowWith(WikiPageTest.sheetOf(wikis, "Copy of Launch plan for 2.5").getWindow().getDecorView(), "Move"));
        MoveWiki move = AppDriver.follow(wikis, MoveWiki.class, 5000);
        AppDriver.tap(move.findViewById(R.id.selectTeam));
        SelectProjects teams = AppDriver.follow(move, SelectProjects.class, 5000);
        ((EditText) teams.findViewById(R.id.filter_edit_text)).setText("Ru"); // no team listed yet: the filter asks the server
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(teams), "Running Club") != null, 10000));
        AppDriver.tap(teams, "Running Club");
        AppDriver.tap(teams.getWindow().getDecorView().findViewWithTag(R.string.done));
        shadowOf(move).receiveResult(teams.getIntent(), shadowOf(teams).getResultCode(), shadowOf(teams).getResultIntent());
        TextView team = move.findViewById(R.id.teamName);
        assertEquals("Running Club", team.getText().toString()); // the team picked shows
        assertTrue("the team's name reads on its chip", AppDriver.contrastOnScreen(team) >= 4.5);
        ShadowToast.reset();
        AppDriver.tap(move.getWindow().getDecorView().findViewWithTag(R.string.str_move));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("v2/wikis.json?project_id=103").contains("Copy of Launch plan for 2.5"), 10000));
        assertTrue("Move confirms and closes", AppDriver.idleUntil(() -> move.isFinishing() && ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Wiki moved successfully.", ShadowToast.getTextOfLatestToast());
        shadowOf(wikis).receiveResult(move.getIntent(), shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        AppDriver.tapTab(wikis, "All Wikis"); // the screen behind shows it in its new team
        assertTrue(AppDriver.idleUntil(() -> listed(wikis, "Running Club"), 10000));
        AppDriver.tap(AppDriver.rowWith(wikis.getCurrentFragment().requireView(), "Running Club"));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(wikis).findViewById(R.id.wikiContainer), "Copy of Launch plan for 2.5") != null, 10000));
        assertFalse(AppDriver.serverGet("v2/wikis.json?project_id=101").contains("Copy of Launch plan for 2.5")); // listed in its new team only
    }

    /** The row's icon: the rocket's glyph on the wiki's green. */
    private static void showsRocket(WikiListView wikis, String title) {
        View row = AppDriver.rowWith(wikis.getCurrentFragment().requireView(), title);
        while (row.findViewById(R.id.wiki_icon) == null) row = (View) row.getParent();
        TextView icon = row.findViewById(R.id.wiki_icon);
        assertTrue(icon.isShown());
        assertEquals("\uf135", icon.getText().toString());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) icon.getBackground()).getColor());
    }

    private static boolean listed(WikiListView wikis, String title) {
        View list = AppDriver.tick(wikis).getCurrentFragment().requireView();
        return AppDriver.rowWith(list, title) != null;
    }
}
