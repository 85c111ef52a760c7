package com.ms.engage.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.AwardCategoryListScreen;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.greeting.GreetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob sends Carol a greeting from the Greetings screen's compose list with a card picked from the server's cards; the
 * server keeps it, and the Greetings screen he returns to after its answer came lists it, as does Greetings reopened from the side menu. Before it, after Start chat (which lists the colleagues anew), Give an award opens its form.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingListTest {
    @Test
    public void aGreetingIsSentWithACardAndListed() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        // Greetings (side menu) lists the company's anniversary greeting
        GreetingActivity before = AppDriver.openFromMenu(feed, "Greetings", GreetingActivity.class);
        assertTrue(AppDriver.texts(before), Social.shows(before, "Happy work anniversary, Carol! Three years with Acme.", 20000));
        before.finish();
        // "+" > More > Start chat (the colleagues listed anew from users.json), then "+" > More > Give an award: the award form opens
        stubserver.StubServer server = com.ms.engage.TestServer.get();
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        Social.tapComposeAction(feed.getString(R.string.str_more));
        Social.tapComposeAction(feed.getString(R.string.start_chat));
        AppDriver.follow(feed, com.ms.engage.ui.MAConversationScreen.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> server.requestsCount("GET users.json") > 0, 20000));
        AppDriver.idleUntil(() -> false, 1000);
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        Social.tapComposeAction(feed.getString(R.string.str_more));
        Social.tapComposeAction(feed.getString(R.string.str_give_an_award));
        ShareScreen award = AppDriver.follow(feed, ShareScreen.class, 10000);
        assertTrue(award.findViewById(R.id.select_award_layout).isShown());
        while (shadowOf(award).getNextStartedActivity() != null) ; // the colleague picker it opens is not used

        // the greeting is written from the Greetings screen's own compose button
        GreetingActivity greetings = AppDriver.openFromMenu(feed, "Greetings", GreetingActivity.class);
        assertTrue(AppDriver.texts(greetings), Social.shows(greetings, "Happy work anniversary, Carol! Three years with Acme.", 20000));
        AppDriver.press(greetings.findViewById(R.id.compose_btn));
        Social.tapComposeAction(feed.getString(R.string.str_greeting));
        ShareScreen share = AppDriver.follow(greetings, ShareScreen.class, 10000);

        // whom: people, Carol picked by name
        AppDriver.tap(share.findViewById(R.id.select_people_btn));
        AppDriver.tap(share.findViewById(R.id.plus_icon));
        AddCoworkerScreen picker = AppDriver.follow(share, AddCoworkerScreen.class, 10000);
        ListView people = picker.findViewById(R.id.coworker_list);
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText("Carol");
        assertTrue(AppDriver.texts(picker), Social.shows(picker, "Carol Chen", 20000));
        AppDriver.idleUntil(() -> false, 2000); // the answers to the list asked for on opening and to the search land (each draws the list anew)
        // once the server's search for "Carol" has answered, the list still leaves out colleagues not matching it
        assertTrue(server.requestsCount("GET users/colleagues.json?{query=Carol") > 0);
        assertFalse(AppDriver.texts(picker), AppDriver.texts(AppDriver.tick(picker)).contains("Alice Admin"));
        AppDriver.tap(AppDriver.rowOf(people, "Carol Chen"));
        AppDriver.tap(picker, picker.getString(R.string.done));
        shadowOf(share).receiveResult(new Intent(share, AddCoworkerScreen.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the card: a category, then one of its cards
        AppDriver.tap(share, String.format(share.getString(R.string.str_select_formatted), share.getString(R.string.str_greeting)));
        AwardCategoryListScreen cards = AppDriver.follow(share, AwardCategoryListScreen.class, 10000);
        assertTrue(AppDriver.texts(cards), Social.shows(cards, "Celebrations", 15000));
        AppDriver.tap(cards, "Celebrations");
        assertTrue(AppDriver.texts(cards), Social.shows(cards, "Congratulations", 15000));
        AppDriver.tap(cards, "Congratulations");
        AppDriver.tap(AppDriver.tick(cards).findViewById(R.id.action_btn));
        shadowOf(share).receiveResult(new Intent(share, AwardCategoryListScreen.class), Activity.RESULT_OK, shadowOf(cards).getResultIntent());

        // with markup-like signs and a second line, listed as typed; pasted with an emoji: the emoji alone is left out
        String text = com.ms.engage.feed.WritePostTest.TYPED.replace(" \ud83c\udf89", "");
        ((EditText) share.findViewById(R.id.compose_msg)).setText(text + "\uD83C\uDF89");
        View send = share.getWindow().getDecorView().findViewWithTag(R.string.str_send);
        assertTrue(send.isEnabled());
        int kept = FeedsCache.allGreetring.size();
        AppDriver.tap(send);
        assertTrue(share.isFinishing());
        // its answer (514) reaches the composer still in front, before Bob is back on Greetings
        assertTrue(AppDriver.idleUntil(() -> FeedsCache.allGreetring.size() > kept, 15000));
        assertTrue(AppDriver.serverGet("v2/greetings/get_greeting_feeds.json").contains("plan: R&amp;amp;D &amp;lt;draft&amp;gt; \\\\ 50%"));
        Social.backTo(greetings);

        // the Greetings screen returned to lists it, and so does Greetings reopened
        assertTrue(AppDriver.texts(greetings), Social.shows(greetings, text, 20000));
        greetings.finish();
        GreetingActivity reopened = AppDriver.openFromMenu(feed, "Greetings", GreetingActivity.class);
        assertTrue(AppDriver.texts(reopened), Social.shows(reopened, text, 20000));
    }
}
