package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.TimeUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A post opened from the feed, as a tap on its row opens it, shows its comments and the time it was posted; back on the
 * feed, Alice, an admin, deletes Carol's question from its overflow (the app started again, not signed in anew); a company
 * post's card held down opens the post from its menu's View post.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPostTest {
    @Test
    public void tappedPostOpensWithItsCommentsAndTime() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "alice@acme.test", "alice-pass-1");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        View[] row = new View[1];
        assertTrue(AppDriver.idleUntil(() -> (row[0] = rowShowing(feed.getWindow().getDecorView(), "Release 2.4 is out.")) != null, 30000));
        // the user taps the post's text
        AppDriver.tap(textView(row[0], "Release 2.4 is out."));

        FeedDetailsView details = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        assertNotNull(details);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(details).contains("Release 2.4 is out.")
                && AppDriver.texts(details).contains("Happy to help."), 30000));
        Matcher posted = Pattern.compile("\"HI\":\"203\".*?\"SB\":\"(\\d+)\"").matcher(AppDriver.serverGet("feeds.json?all_comments=N"));
        assertTrue(posted.find());
        assertEquals(TimeUtility.formatTimeOfFeedToString(posted.group(1)), ((TextView) details.findViewById(R.id.feed_time)).getText().toString());

        // back on the feed, Alice (an admin, known as such since the start) deletes Carol's question from its overflow
        details.onBackPressed();
        String question = "Where do I book a meeting room?";
        AppDriver.tap(FeedCards.card(feed, question).findViewById(R.id.more_action));
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more != null && more.isShowing());
        View delete = AppDriver.rowWith(more.getWindow().getDecorView(), feed.getString(R.string.str_delete));
        assertNotNull(AppDriver.tree(more.getWindow().getDecorView(), ""), delete);
        AppDriver.tap(delete);
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("feeds.json?all_comments=N").contains(question), 20000));

        // a company post's card held down: its menu's View post opens the post
        View card = FeedCards.card(feed, "Office closed on Monday").findViewById(R.id.smContentView);
        AppDriver.layOut(card.getRootView());
        card.performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        AppDriver.layOut(menu.getWindow().getDecorView());
        View viewPost = AppDriver.rowWith(menu.getWindow().getDecorView(), feed.getString(R.string.view_post));
        assertNotNull(AppDriver.tree(menu.getWindow().getDecorView(), ""), viewPost);
        AppDriver.tap(viewPost);
        NewReaderPostDetailActivity post = AppDriver.follow(feed, NewReaderPostDetailActivity.class, 10000);
        assertTrue(AppDriver.texts(post), AppDriver.idleUntil(() -> AppDriver.texts(post).contains("Alice Admin"), 20000));

        // a card's title: the poster's name opens his profile, the team's name the team (the app's own links)
        TextView title = textView(FeedCards.card(feed, "Release 2.4 is out."), "Bob Builder in Engineering");
        com.ms.engage.ui.ColleagueProfileView bob = FeedCards.followLink(feed, title, "Bob Builder", com.ms.engage.ui.ColleagueProfileView.class);
        assertTrue(AppDriver.texts(bob), AppDriver.idleUntil(() -> AppDriver.texts(bob).contains("Bob Builder\nInfo"), 20000));
        title = textView(FeedCards.card(feed, "Release 2.4 is out."), "Bob Builder in Engineering");
        feed.getSharedPreferences("material_showcase_prefs", 0).edit().putInt("status_projects", com.ms.engage.tour.PrefsManager.SEQUENCE_FINISHED).commit();
        stubserver.StubServer server = TestServer.get();
        int asked = server.requestsCount("GET teams/101.json");
        com.ms.engage.ui.ProjectDetailsView team = FeedCards.followLink(feed, title, "Engineering", com.ms.engage.ui.ProjectDetailsView.class);
        // the team's screen (its Feeds module) asks for that team's details
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(team)).contains("Feeds") && server.requestsCount("GET teams/101.json") > asked, 20000));

        // once People listed the colleagues, the post's @CarolChen opens Carol's profile
        com.ms.engage.ui.people.ColleaguesListView people = AppDriver.openFromMenu(feed, "People", com.ms.engage.ui.people.ColleaguesListView.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(people).contains("Carol Chen"), 20000));
        AppDriver.tap(textView(FeedCards.card(feed, "Release 2.4 is out."), "@CarolChen"));
        FeedDetailsView post203 = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        // a tap on the mention, as LinkMovementMethod answers it: its link's onClick
        TextView mention = textView(post203.getWindow().getDecorView(), "@CarolChen");
        int at = mention.getText().toString().indexOf("@CarolChen");
        android.text.style.URLSpan[] link = ((android.text.Spanned) mention.getText()).getSpans(at, at + 1, android.text.style.URLSpan.class);
        assertEquals(1, link.length);
        link[0].onClick(mention);
        com.ms.engage.ui.ColleagueProfileView carol = FeedCards.followStarted(post203, com.ms.engage.ui.ColleagueProfileView.class);
        assertTrue(AppDriver.texts(carol), AppDriver.idleUntil(() -> AppDriver.texts(carol).contains("Carol Chen\nInfo"), 20000));
    }

    /** The row of a shown post list whose texts include the given one. */
    static View rowShowing(View v, String text) {
        if (v instanceof RecyclerView && v.isShown()) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
            }
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = rowShowing(((ViewGroup) v).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** The shown text view inside v whose text includes the given one. */
    static TextView textView(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
