package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/**
 * On a post's detail screen the user comments on it and likes it, then takes the like back; the server keeps each. She
 * then edits her comment, replies to it, edits the reply; the post opened again shows the reply under her comment;
 * she deletes her comment. The handbook post's details list its attached file, which opens. Bob's many comments on the
 * welcome post load in her details page by page through "Previous comments".
 */
@RunWith(RobolectricTestRunner.class)
public class CommentLikeTest {
    private static final String POST = "Release 2.4 is out.";
    private static final String HANDBOOK = "The handbook for new starters is attached.";
    private static final String WELCOME = "Welcome to Acme's new collaboration space!";

    @Test
    public void commentLikeAndUnlikeAreStored() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "carol@acme.test", "carol-pass-3");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        View[] row = new View[1];
        assertTrue(AppDriver.idleUntil(() -> (row[0] = OpenPostTest.rowShowing(feed.getWindow().getDecorView(), POST)) != null, 30000));
        AppDriver.tap(OpenPostTest.textView(row[0], POST));
        FeedDetailsView details = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(details).contains("Happy to help."), 30000));
        String postId = details.feed.feedId;

        String text = "The dark theme icons follow next week.";
        ((EditText) details.findViewById(R.id.message_edit_text)).setText(text);
        AppDriver.tap(details.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(details).contains(text), 10000));
        assertTrue(AppDriver.idleUntil(() -> get(server, "feeds/" + postId + "/comments.json").contains(text), 20000));

        AppDriver.tap(details.findViewById(R.id.like_layout));
        assertTrue(AppDriver.idleUntil(() -> get(server, "feeds/" + postId + ".json").contains("\"ILC\":\"Y\""), 20000));
        assertTrue(AppDriver.idleUntil(() -> "3".contentEquals(((TextView) details.findViewById(R.id.like_count_txt)).getText()), 10000));
        assertEquals("2", ((TextView) details.findViewById(R.id.comment_count)).getText().toString());

        // a second tap takes the like back: the screen and the server follow
        AppDriver.tap(details.findViewById(R.id.like_layout));
        assertTrue(AppDriver.idleUntil(() -> "2".contentEquals(((TextView) details.findViewById(R.id.like_count_txt)).getText()), 10000));
        assertFalse(details.findViewById(R.id.like_layout).isSelected());
        assertTrue(AppDriver.idleUntil(() -> get(server, "feeds/" + postId + ".json").contains("\"ILC\":\"N\""), 20000));

        PageCommentTest.editAndReply(details, text, postId); // her comment's Edit and Reply, the reply's Edit
        // the post opened again: the reply the server lists shows under her comment (indented)
        details.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.idleUntil(() -> (row[0] = OpenPostTest.rowShowing(feed.getWindow().getDecorView(), POST)) != null, 30000));
        AppDriver.tap(OpenPostTest.textView(row[0], POST));
        FeedDetailsView again = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.loading(again.getWindow().getDecorView()), 20000)); // the server's answer shown
        View reply = FeedCards.card(again, "Noted, thanks. Edited.");
        assertTrue(reply.getPaddingLeft() > 0);
        PageCommentTest.delete(again, text, postId);
        // a comment with markup-like signs and a second line: kept, and shown as typed
        ((EditText) again.findViewById(R.id.message_edit_text)).setText(WritePostTest.TYPED);
        AppDriver.tap(again.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> get(server, "feeds/" + postId + "/comments.json").contains("plan: R&amp;D &lt;draft&gt; \\\\ 50%")
                && get(server, "feeds/" + postId + "/comments.json").contains("\ud83c\udf89<br>na\u00efve"), 20000));
        assertEquals(WritePostTest.TYPED, OpenPostTest.textView(FeedCards.card(again, "plan: R&D"), "plan: R&D").getText().toString().trim());
        // its Edit: the composer holds it as typed; a word added, the server keeps the typed text and the word, the list shows them
        AppDriver.tap(PageCommentTest.ownRow(again, "plan: R&D").findViewById(R.id.comment_edit_txt));
        ShareScreen edit = AppDriver.follow(again, ShareScreen.class, 10000);
        EditText box = edit.findViewById(R.id.compose_msg);
        assertEquals(WritePostTest.TYPED, box.getText().toString());
        box.append(" ok");
        AppDriver.tap(edit.findViewById(R.id.action_btn));
        assertTrue(get(server, "feeds/" + postId + "/comments.json"), AppDriver.idleUntil(() -> get(server, "feeds/" + postId + "/comments.json").contains("plan: R&amp;D &lt;draft&gt; \\\\ 50%")
                && get(server, "feeds/" + postId + "/comments.json").contains("3 &gt; 2 ok\""), 20000));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(again);
        AppDriver.idleUntil(() -> false, 2000);
        assertEquals(WritePostTest.TYPED + " ok", OpenPostTest.textView(FeedCards.card(again, "plan: R&D"), "plan: R&D").getText().toString().trim());
        again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppDriver.tap(OpenPostTest.textView(FeedCards.card(feed, POST), POST));
        FeedDetailsView third = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.loading(third.getWindow().getDecorView()), 20000));
        assertEquals(WritePostTest.TYPED + " ok", OpenPostTest.textView(FeedCards.card(third, "plan: R&D"), "plan: R&D").getText().toString().trim());
        third.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        // the handbook post's details list its attached file, which opens its details as from the card
        AppDriver.tap(OpenPostTest.textView(FeedCards.card(feed, HANDBOOK), HANDBOOK));
        FeedDetailsView handbook = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.texts(handbook), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(handbook), "Employee Handbook.pdf") != null, 20000));
        AppDriver.tap(handbook, "Employee Handbook.pdf");
        com.ms.engage.ui.AttachmentDownloadView file = AppDriver.follow(handbook, com.ms.engage.ui.AttachmentDownloadView.class, 10000);
        assertTrue(AppDriver.texts(file), AppDriver.texts(file).contains("Employee Handbook.pdf\nPDF\n240 KB\n"));

        // Bob writes 30 comments on Alice's welcome post from his phone; Carol opens it: each tap on "Previous comments"
        // loads the next page of earlier comments (20 a page), each comment once, newest first as she keeps them
        String bob = signIn(server, "bob@acme.test", "bob-pass-2");
        java.util.List<String> expected = new java.util.ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            post(server, bob, "feeds/201/comments.json", "body=Welcome+note+" + i);
            Thread.sleep(2); // one after another
            expected.add(0, "Welcome note " + i);
        }
        expected.add("Great to be here!");
        handbook.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppDriver.tap(OpenPostTest.textView(FeedCards.card(feed, WELCOME), WELCOME));
        FeedDetailsView welcome = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> "31".contentEquals(((TextView) welcome.findViewById(R.id.comment_count)).getText()), 20000));
        String previous = welcome.getString(R.string.str_prev_comments);
        for (int page = 1; page <= 2; page++) {
            String asked = "feeds/201/comments.json?{limit=20, page=" + page; // as the stand-in logs the request
            AppDriver.tap(FeedCards.card(welcome, previous));
            assertTrue(asked, AppDriver.idleUntil(() -> AppDriver.tick(server).requestsCount(asked) == 1 && !AppDriver.loading(welcome.getWindow().getDecorView()), 20000));
        }
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (com.ms.engage.Cache.Comment comment : welcome.feed.comments) shown.add(comment.message);
        assertEquals(expected, shown);
        assertFalse(FeedCards.listed(AppDriver.tick(welcome), previous));
    }

    /** Signs in to the server as another user would on their own phone: that user's session. */
    private static String signIn(StubServer server, String email, String password) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.apiBase() + "login.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data").get("session_id").getAsString();
        }
    }

    /** A form the other user's phone sends to the server with that user's session. */
    private static void post(StubServer server, String session, String path, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.apiBase() + path + "?_felix_session_id=" + session).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** An answer of the server, read with the signed-in user's session. */
    private static String get(StubServer server, String path) {
        try {
            String session = PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getString("session_id", "");
            HttpsURLConnection c = (HttpsURLConnection) new URL(server.apiBase() + path + "?_felix_session_id=" + session).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }
}
