package com.ms.engage.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Bob creates a poll with his own options (compose > More > Create a poll, Next > its settings, Create); he votes on its card and the server counts the vote;
 * the new poll shows on the open feed at once, headed by its poster; the vote's comment is kept as its text, not the request's comment map; a vote without text lists no comment row on the card.
 * A poll written in a group (its compose) goes on from Next and is kept in the group. */
@RunWith(RobolectricTestRunner.class)
public class PollCreatedTest {
    @Test
    public void aPollIsCreatedWithItsOptionsAndVotedOn() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        Social.tapComposeAction(feed.getString(R.string.str_more));
        Social.tapComposeAction(feed.getString(R.string.str_create_a_poll));
        ShareScreen share = AppDriver.follow(feed, ShareScreen.class, 10000);
        AppDriver.tap(share.findViewById(R.id.select_people_btn));
        String question = "Where should the summer party be?";
        ((EditText) share.findViewById(R.id.compose_msg)).setText(question);

        // Next >: the poll's settings, its own choices typed
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.str_next));
        AppDriver.tap(AppDriver.tick(share).findViewById(R.id.pollChoiceItemView));
        androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.layOut(choices.getWindow().getDecorView());
        AppDriver.tap(AppDriver.rowOf(choices.getListView(), share.getString(R.string.str_poll_choice_custom)));
        ((EditText) AppDriver.tick(share).findViewById(R.id.customChoiceEditText)).setText("Beach, Park");
        View create = share.getWindow().getDecorView().findViewWithTag(R.string.str_send);
        assertTrue(AppDriver.tree(share.getWindow().getDecorView(), ""), create != null);
        AppDriver.tap(create);
        Social.backTo(feed);
        assertTrue(AppDriver.idleUntil(() -> {
            String feeds = AppDriver.serverGet("feeds.json");
            return feeds.contains(question) && feeds.contains("\"label1\":\"Beach\"") && feeds.contains("\"label2\":\"Park\"");
        }, 20000));

        // back on the feed, at once (no pull-down), the poll's card: "Park" chosen, Vote
        assertTrue(AppDriver.texts(feed), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(feed)).contains("Park"), 20000));
        View park = Social.withText(feed.getWindow().getDecorView(), "Park");
        AppDriver.tap(park);
        View card = park;
        while (card.findViewById(R.id.voteBtn) == null)
            card = (View) card.getParent();
        AppDriver.tap(card.findViewById(R.id.voteBtn));
        Matcher id = Pattern.compile("\"HI\":\"(\\d+)\"[^{}]*\"MX\":\"" + Pattern.quote(question)).matcher(AppDriver.serverGet("feeds.json"));
        assertTrue(id.find());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/" + id.group(1) + ".json").contains("\"OZ\":\"1\""), 15000));

        // pulled down, the card lists no comment of the vote's request body (the vote has no comment text)
        SwipeRefreshLayout pull = feed.getCurrentFragment().getView().findViewById(R.id.direct_msg_swipe_to_refresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) feed.getCurrentFragment()).onRefresh();
        assertTrue(AppDriver.idleUntil(() -> !pull.isRefreshing(), 30000));
        String shown = AppDriver.texts(AppDriver.tick(feed));
        View vote = Social.withText(feed.getWindow().getDecorView(), "Your vote Park");
        assertTrue(shown, vote != null);
        View pollCard = vote;
        while (!(pollCard.getParent() instanceof RecyclerView))
            pollCard = (View) pollCard.getParent();
        // the vote is kept, and the card lists no comment row of it (its sender and time; it has no text); the card is
        // headed by its poster, as the other cards, its question shown once
        String shownCard = AppDriver.tree(pollCard, "");
        assertTrue(shownCard, shownCard.contains("'Park 1 [100%]'") && shownCard.contains("'Bob Builder'")
                && shownCard.indexOf("Bob Builder") == shownCard.lastIndexOf("Bob Builder") && shownCard.indexOf(question) == shownCard.lastIndexOf(question));
        assertFalse(shown, shown.contains("{body="));
        assertFalse(AppDriver.serverGet("feeds/" + id.group(1) + "/comments.json").contains("body="));

        // in a group (Groups > Running Club, its compose > More > Create a poll): the question put in at once, Next opens
        // the poll's settings, Create keeps the poll in the group
        feed.getSharedPreferences("material_showcase_prefs", 0).edit() // the team screens' tips seen on an earlier run
                .putInt("status_projects", com.ms.engage.tour.PrefsManager.SEQUENCE_FINISHED).commit();
        GroupListViewKt groups = AppDriver.openFromMenu(feed, "Group", GroupListViewKt.class);
        assertTrue(Social.shows(groups, "Running Club", 20000));
        AppDriver.tap(groups, "Running Club");
        ProjectDetailsView team = AppDriver.follow(groups, ProjectDetailsView.class, 10000);
        assertTrue(AppDriver.texts(team), Social.shows(team, "Feeds", 20000));
        AppDriver.press(team.findViewById(R.id.compose_btn));
        Social.tapComposeAction(team.getString(R.string.str_more));
        Social.tapComposeAction(team.getString(R.string.str_create_a_poll));
        ShareScreen teamPoll = AppDriver.follow(team, ShareScreen.class, 10000);
        String route = "Which route on Tuesday?";
        ((EditText) teamPoll.findViewById(R.id.compose_msg)).setText(route);
        AppDriver.tap(teamPoll.getWindow().getDecorView().findViewWithTag(R.string.str_next));
        AppDriver.tick(teamPoll);
        View settings = teamPoll.findViewById(R.id.pollChoiceItemView);
        assertTrue(AppDriver.tree(teamPoll.getWindow().getDecorView(), ""), settings != null && settings.isShown());
        AppDriver.tap(teamPoll.getWindow().getDecorView().findViewWithTag(R.string.str_send));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("groups/103/wall.json").contains("\"MX\":\"" + route + "\""), 20000));
    }
}
