package com.ms.engage.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

/** Bob gives Carol an award from her profile; the server keeps it and the Recognition screen, loaded earlier in the session and reopened, lists it. */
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
    }
}
