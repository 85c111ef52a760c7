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
 * Bob searches the Wikis screen (matching pages listed, none for a word no page holds), then starts a wiki from its
 * compose button: typing part of a team's name offers his team (his teams listed once, from Groups).
 */
@RunWith(RobolectricTestRunner.class)
public class WikiCreateTest {
    @Test
    public void wikisSearchedAndATeamOfferedForANewOne() throws Exception {
        // his teams listed once (Groups), as the pickers offer the teams the app has listed
        com.ms.engage.ui.GroupListViewKt groups = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Group", com.ms.engage.ui.GroupListViewKt.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(groups), "Running Club") != null, 20000));
        WikiListView wikis = AppDriver.openFromMenu(groups, "Wikis", WikiListView.class);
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
        EditText team = share.findViewById(R.id.autoCompleteTextView);
        team.requestFocus();
        team.setText("Ru");
        AppDriver.idleUntil(() -> false, 1000);
        // the typed part of a name offers his team whose modules hold wikis
        View offered = org.robolectric.Shadows.shadowOf(share.getApplication()).getLatestPopupWindow().getContentView();
        offered.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        offered.layout(0, 0, 600, offered.getMeasuredHeight());
        assertTrue(AppDriver.tree(offered, ""), AppDriver.tree(offered, "").contains("'Running Club'"));
    }
}
