package com.ms.engage.feed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Bob searches the Wikis screen (matching pages listed, none for a word no page holds), then starts a wiki from its
 * compose button: typing part of a team's name offers his team, and the wiki published is kept in the team picked; opened
 * from My wikis, the new page offers its comment box and takes his comment.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = WikiCreateTest.LaterFilter.class)
public class WikiCreateTest {
    /** A list's filter answers later on the main thread, as on a device (Robolectric's filters answer at once). */
    @org.robolectric.annotation.Implements(android.widget.Filter.class)
    public static class LaterFilter extends org.robolectric.shadows.ShadowFilter {
        @Override
        @org.robolectric.annotation.Implementation
        protected void filter(CharSequence constraint, android.widget.Filter.FilterListener listener) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> super.filter(constraint, listener));
        }
    }

    @Test
    public void wikisSearchedAndATeamOfferedForANewOne() throws Exception {
        WikiListView wikis = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Wikis", WikiListView.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(wikis).getCurrentFragment().requireView(), "Release checklist") != null, 20000));

        AppDriver.tap(wikis.findViewById(R.id.searchContainer));
        EditText search = FeedCards.find(wikis.findViewById(R.id.toolbar), EditText.class);
        View results = wikis.findViewById(R.id.wikiContainer);
        search.setText("How");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(results), "How we work") != null, 10000));
        assertNull(AppDriver.rowWith(results, "Release checklist"));
        // a volume key leaves the results open: only back closes them
        wikis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(AppDriver.rowWith(AppDriver.tick(results), "How we work") != null && results.isShown());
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
        String title = "Onboarding FAQ for \"new hires\" \\ R&D", body = "Ask in the team: \"Q4\" \\ 50%";
        ((EditText) share.findViewById(R.id.wikiName)).setText(title);
        EditText team = share.findViewById(R.id.blog_setting_container).findViewById(R.id.autoCompleteTextView);
        AppDriver.tap(team);
        team.requestFocus();
        team.setText("Ru");
        AppDriver.idleUntil(() -> false, 1000);
        // before any team list was opened, the typed part of a name offers his team whose modules hold wikis; the wiki is kept in the team picked
        AppDriver.pickInPopup("Running Club");
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.str_next));
        ((EditText) share.findViewById(R.id.compose_msg)).setText(body);
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.str_publish));
        // a title and body holding " and \ are kept as typed
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("v2/wikis.json?project_id=103").contains("\"title\":\"Onboarding FAQ for \\\"new hires\\\" \\\\ R&D\""), 10000));
        assertTrue(AppDriver.serverGet("v2/wikis.json?project_id=103").contains("Ask in the team: \\\"Q4\\\" \\\\ 50%"));
        // the new page opened from My wikis offers its comment box, as the seed's page does, and takes his comment
        AppDriver.tapTab(wikis, "My wikis");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(wikis).getCurrentFragment().requireView(), title) != null, 20000));
        AppDriver.tap(AppDriver.rowWith(wikis.getCurrentFragment().requireView(), title));
        NewReaderPostDetailActivity page = AppDriver.follow(wikis, NewReaderPostDetailActivity.class, 10000);
        AppDriver.idleUntil(() -> AppDriver.tick(page).feedId != null, 20000);
        PageCommentTest.comment(page, "Who answers the questions here?", page.feedId);
    }
}
