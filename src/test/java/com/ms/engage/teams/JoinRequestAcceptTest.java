package com.ms.engage.teams;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carol, the admin of the private project Website Redesign, finds Dan's request to join it in her feed's Activities (a tab of the company's feed tab order, which the app keeps from her own profile) and taps Accept: the server keeps Dan as a member. A tap on Dan's like there marks that one notification read, not the join request. */
@RunWith(RobolectricTestRunner.class)
public class JoinRequestAcceptTest {
    @Test
    public void theOwnerAcceptsAJoinRequestFromHerActivities() throws Exception {
        Ui.tipsSeen();
        // her own profile brings the company's feed tabs, which the app keeps; started again, her feed has Activities
        com.ms.engage.ui.feed.BaseFeedListActivity first = AppDriver.landing("carol@acme.test", "carol-pass-3");
        AppDriver.tapMenuRow(first, "Carol Chen");
        AppDriver.pickInPopup("Show profile");
        com.ms.engage.ui.SelfProfileView profile = AppDriver.follow(first, com.ms.engage.ui.SelfProfileView.class, 10000);
        AppDriver.tap(((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.idleUntil(() -> com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get(profile).getString("feed_tab_order", "").contains("ACTIVITIES"), 20000));
        profile.finish();
        first.finish();
        com.ms.engage.ui.feed.BaseFeedListActivity feed = AppDriver.follow(org.robolectric.Robolectric.buildActivity(com.ms.engage.Engage.class).setup().get(),
                com.ms.engage.ui.feed.BaseFeedListActivity.class, 20000);
        assertFalse(AppDriver.serverGet("projects/102/members.json").contains("\"Dan Newhire\""));
        assertTrue(AppDriver.idleUntil(() -> Ui.text(AppDriver.tick(feed), "Activities") != null, 20000));
        AppDriver.tapTab(feed, "Activities");
        Ui.shows(feed, "Dan Newhire asked to join Website Redesign", 20000);
        // a tap on Dan's like opens it and marks that one read; the join request stays unread
        Ui.shows(feed, "Dan Newhire liked your post", 20000);
        AppDriver.tap(AppDriver.rowWith(feed, "Dan Newhire liked your post"));
        stubserver.StubServer server = com.ms.engage.TestServer.get();
        assertTrue(Ui.waitFor(() -> server.requestsCount("notifications/mark_") > 0, 20000));
        assertTrue(Ui.waitFor(() -> isRead("2320"), 20000));
        assertFalse(isRead("2180"));
        View row = AppDriver.rowWith(feed, "Dan Newhire asked to join Website Redesign");
        AppDriver.tap(row.findViewById(R.id.accept_team_join));
        assertTrue(Ui.waitFor(() -> members().contains("\"Dan Newhire\""), 20000));
    }

    /** Whether the server keeps Carol's notification as read. */
    private static boolean isRead(String id) {
        for (com.google.gson.JsonElement n : com.google.gson.JsonParser.parseString(AppDriver.serverGet("users/notifications.json?limit=50"))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("notifications"))
            if (id.equals(n.getAsJsonObject().get("id").getAsString())) return n.getAsJsonObject().get("is_read").getAsBoolean();
        throw new AssertionError("no notification " + id);
    }

    private static String members() {
        try { return AppDriver.serverGet("projects/102/members.json"); } catch (Exception e) { return ""; }
    }
}
