package com.ms.engage.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.AwardCategoryListScreen;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob gives Carol an award from her profile; the server keeps it and the Recognition screen, loaded earlier in the session and reopened, lists it;
 * its Leaderboard ranks Carol by the awards she received, and by the period picked.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionGivenTest {
    @Test
    public void anAwardIsGivenAndListed() throws Exception {
        // Carol's profile from the People directory, her card on the Info tab
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        // Recognition loaded earlier in the session
        RecognitionListView earlier = AppDriver.openFromMenu(feed, "Recognition", RecognitionListView.class);
        stubserver.StubServer server = com.ms.engage.TestServer.get();
        assertTrue(AppDriver.idleUntil(() -> server.requestsCount("get_award_feeds.json") > 0, 20000));
        AppDriver.idleUntil(() -> false, 2000);
        earlier.finish();
        ColleaguesListView people = AppDriver.openFromMenu(feed, "People", ColleaguesListView.class);
        assertTrue(AppDriver.texts(people), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(people), "Carol Chen") != null, 15000));
        AppDriver.tap(people, "Carol Chen");
        ColleagueProfileView profile = AppDriver.follow(people, ColleagueProfileView.class, 10000);
        AppDriver.tap(((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> profile.findViewById(R.id.sendReward) != null
                && AppDriver.tick(profile).findViewById(R.id.sendReward).isShown(), 15000));
        AppDriver.tap(profile.findViewById(R.id.sendReward));
        ShareScreen share = AppDriver.follow(profile, ShareScreen.class, 10000);
        while (shadowOf(share).getNextStartedActivity() != null) ; // the colleague picker it opens is not used

        // he picks the award: a category, then one of its awards
        AppDriver.tap(share.findViewById(R.id.select_award_layout));
        AwardCategoryListScreen awards = AppDriver.follow(share, AwardCategoryListScreen.class, 10000);
        assertTrue(AppDriver.texts(awards), Social.shows(awards, "Teamwork", 15000));
        AppDriver.tap(awards, "Teamwork");
        assertTrue(AppDriver.texts(awards), Social.shows(awards, "Team Player", 15000));
        AppDriver.tap(awards, "Team Player");
        AppDriver.tap(AppDriver.tick(awards).findViewById(R.id.action_btn));
        shadowOf(share).receiveResult(new Intent(share, AwardCategoryListScreen.class), Activity.RESULT_OK, shadowOf(awards).getResultIntent());

        ((EditText) share.findViewById(R.id.compose_msg)).setText("Thanks for covering the release night!");
        View send = share.getWindow().getDecorView().findViewWithTag(R.string.str_send);
        assertTrue(send.isEnabled());
        AppDriver.tap(send);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("v2/recognitions/get_award_feeds.json").contains("Thanks for covering the release night!"), 15000));

        RecognitionListView list = AppDriver.openFromMenu(feed, "Recognition", RecognitionListView.class);
        assertTrue(AppDriver.texts(list), Social.shows(list, "Thanks for covering the release night!", 20000));

        // the Leaderboard ranks the awards received, of the last year at first: Carol's two (her award of seed feed
        // 207 and Bob's), then Alice's one of 40 days ago (seed feed 2110)
        AppDriver.tapTab(list, "Leaderboard");
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> "2".equals(awardCount(AppDriver.tick(list), "1. Carol Chen")), 20000));
        assertEquals("1", awardCount(list, "2. Alice Admin"));
        // the users' period picked, This week: the server asked for it lists Carol without Alice
        ExpandableListView board = list.findViewById(R.id.leaderboard_list);
        View period = null;
        for (int i = 0; i < board.getChildCount(); i++)
            if (board.getChildAt(i).findViewById(R.id.spinner1) != null && Integer.valueOf(0).equals(board.getChildAt(i).findViewById(R.id.spinner1).getTag()))
                period = board.getChildAt(i).findViewById(R.id.spinner1);
        assertEquals("Last one year", String.valueOf(((Spinner) period).getSelectedItem()));
        AppDriver.tap(period);
        AppDriver.pickInPopup("This week");
        assertTrue(AppDriver.idleUntil(() -> server.requestsCount("period=this_week") == 1, 15000));
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(list), "2. Alice Admin") == null
                && awardCount(list, "1. Carol Chen") != null, 15000));
    }

    /** The award count shown in the leaderboard's cell of the name (its rank before it), or null when none shows it. */
    private static String awardCount(Activity screen, String rankAndName) {
        View cell = AppDriver.rowWith(screen, rankAndName);
        return cell == null ? null : ((TextView) cell.findViewById(R.id.leaderboard_count)).getText().toString();
    }
}
