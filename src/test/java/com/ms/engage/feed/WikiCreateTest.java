package com.ms.engage.feed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Bob searches the Wikis screen (matching pages listed, none for a word no page holds), then creates a wiki from its
 * compose button, shared with a team he picks by typing part of its name: the server keeps it in that team.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiCreateTest {
    @Test
    public void wikisSearchedAndOneCreatedInATeam() throws Exception {
        WikiListView wikis = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Wikis", WikiListView.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(wikis).getCurrentFragment().requireView(), "Release checklist") != null, 20000));

        AppDriver.tap(wikis.findViewById(R.id.searchContainer));
        EditText search = FeedCards.find(wikis.findViewById(R.id.toolbar), EditText.class);
        View results = wikis.findViewById(R.id.wikiContainer);
        search.setText("How");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(results), "How we work") != null, 10000));
        assertNull(AppDriver.rowWith(results, "Release checklist"));
        search.setText("zzqx");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        stubserver.StubServer server = TestServer.get();
        AppDriver.idleUntil(() -> server.requestsCount("search_string=zzqx") > 0, 5000);
        AppDriver.idleUntil(() -> false, 1000);
        assertNull(AppDriver.rowWith(AppDriver.tick(results), "How we work"));
        AppDriver.tap(((android.view.ViewGroup) search.getParent()).getChildAt(1)); // the search's close

        AppDriver.press(wikis.findViewById(R.id.compose_btn));
        assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AppDriver.tap(AppDriver.rowWith(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), wikis.getString(R.string.create_a_wiki)));
        ShareScreen share = AppDriver.follow(wikis, ShareScreen.class, 10000);
        ((EditText) share.findViewById(R.id.wikiName)).setText("Onboarding FAQ for new hires");
        EditText team = share.findViewById(R.id.autoCompleteTextView);
        team.requestFocus();
        team.setText("Ru");
        AppDriver.idleUntil(() -> false, 1000);
        AppDriver.pickInPopup("Running Club");
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.str_next));
        AppDriver.idleUntil(() -> false, 1000);
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.str_publish));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("v2/wikis.json?project_id=103").contains("Onboarding FAQ for new hires"), 10000));
    }
}
