package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.AllPostFragment;
import com.ms.engage.ui.AnnounceFragment;
import com.ms.engage.ui.CompanyNewsScreen;
import com.ms.engage.ui.DraftPostFragment;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.SchedulePostFragment;
import com.ms.engage.ui.ShareScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob opens the company's posts: the server's post is listed, its like (label and thumbs-up one control) is kept, its podcast button
 * plays its voice, and it opens in the reader; its card under Posts then counts his view, and a tap on the count lists him.
 * Under Posts (the side menu) the tabs list what the server holds for each (All Posts, Announcements: the post; My pinned,
 * Archived: none; Drafts, Schedule: Bob's draft and his scheduled post, not Alice's), each asks once, and a post opens from its row.
 * The draft's Edit (its reader's header) reopens it in the composer: retitled and saved as a draft again from step 2's menu,
 * it is listed retitled, and reopened it is published as saved (its feed among All Posts, no draft left), listed in All Posts.
 * Its "+" opens the compose choices: a post written to everyone and published now is listed in the server's All Posts,
 * has its feed, and is listed in the Posts screen returned to before its answer came;
 * the chat list then opens with the player's bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyPostsTest {
    @Test
    public void aPostIsListedPlaysAndOpens() throws Exception {
        CompanyNewsScreen news = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Company News", CompanyNewsScreen.class);
        String text = "The office is closed for the public holiday.";
        assertTrue(AppDriver.texts(news), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(news), text) != null, 20000));

        // the like: the thumbs-up and its label are one control; touched at the thumbs-up, the server keeps Bob's like
        assertEquals(news.getString(R.string.str_like), ((TextView) news.findViewById(R.id.like_txt)).getText().toString());
        AppDriver.touch(news.findViewById(R.id.like_icon_view));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/208/likes.json").contains("Bob Builder"), 10000));

        AppDriver.tap(news.findViewById(R.id.podcastIcon));
        assertTrue(AppDriver.idleUntil(() -> {
            SimpleExoPlayer player = AppDriver.tick(AudioExoService.Companion.getPlayer()); // the player's thread works by the looper clock
            return player != null && player.getDuration() > 0;
        }, 20000));
        assertEquals("/files/455/All-hands recap.wav", AudioExoService.Companion.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());
        assertEquals("Office closed on Monday", AudioExoService.Companion.getName());

        AppDriver.tap(news, text);
        NewReaderPostDetailActivity post = AppDriver.follow(news, NewReaderPostDetailActivity.class, 10000);
        // the server's post: its author under the title, its page in the reader's web view
        assertTrue(AppDriver.texts(post), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(post)).contains("Alice Admin"), 10000));
        assertTrue(shadowOf((WebView) post.findViewById(R.id.postWebView)).getLastLoadedUrl().endsWith("/posts/701"));

        PostListView posts = AppDriver.openFromMenu(news, "Posts", PostListView.class);
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), AllPostFragment.class, text) != null, 20000));
        assertTrue(AppDriver.texts(posts).contains("All Posts"));
        // the post's card shows how many viewed it (Bob, in the reader just now); a tap on the count lists him
        View card = row(posts, AllPostFragment.class, text);
        while (!(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) card = (View) card.getParent();
        assertTrue(AppDriver.tree(card, ""), card.findViewById(R.id.view_count).isShown());
        assertEquals("1", ((TextView) card.findViewById(R.id.view_count)).getText().toString());
        AppDriver.tap(card.findViewById(R.id.view_layout));
        com.ms.engage.ui.WikiUserViewList viewers = AppDriver.follow(posts, com.ms.engage.ui.WikiUserViewList.class, 10000);
        assertTrue(AppDriver.texts(viewers), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(viewers), "Bob Builder") != null, 10000));
        com.ms.engage.social.Social.backTo(posts);
        AppDriver.tapTab(posts, "Announcements");
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), AnnounceFragment.class, text) != null, 10000));
        for (String tab : new String[]{"My pinned", "Drafts", "Schedule", "Archived"})
            AppDriver.tapTab(posts, tab);
        AppDriver.idleUntil(() -> false, 1000);
        String[] tabs = {"filter_by=all", "filter_by=announcements", "filter_by=pinned", "get_drafts.json", "scheduled_posts.json", "filter_by=archived"};
        int[] asked = new int[tabs.length];
        for (int i = 0; i < tabs.length; i++) asked[i] = TestServer.get().requestsCount(tabs[i]);
        AppDriver.idleUntil(() -> false, 1000);
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], asked[i], TestServer.get().requestsCount(tabs[i]));
        for (int i = 2; i < tabs.length; i++) assertTrue(tabs[i], asked[i] > 0);

        // Bob's draft and his scheduled post are listed on their tabs, and the draft opens from its row
        AppDriver.tapTab(posts, "Schedule");
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), SchedulePostFragment.class, "Summer party on Friday") != null, 10000));
        assertEquals(View.GONE, row(posts, SchedulePostFragment.class, "Summer party on Friday").findViewById(R.id.archived_view).getVisibility());
        assertEquals("Alice's scheduled post is hers only", null, row(posts, SchedulePostFragment.class, "Board visit next week"));
        AppDriver.tapTab(posts, "Drafts");
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), DraftPostFragment.class, "Parking rules draft") != null, 10000));
        AppDriver.tap(row(posts, DraftPostFragment.class, "Parking rules draft"));
        NewReaderPostDetailActivity draft = AppDriver.follow(posts, NewReaderPostDetailActivity.class, 10000);
        assertTrue(AppDriver.texts(draft), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(draft)).contains("Bob Builder"), 10000));
        // its Edit reopens it in the composer; retitled, it is saved as a draft again from step 2's menu
        ShareScreen edit = editDraft(draft);
        assertEquals("Parking rules draft", ((EditText) edit.findViewById(R.id.compose_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.compose_title)).setText("Parking rules for April");
        AppDriver.tap(edit.findViewById(R.id.action_btn)); // Next
        AppDriver.tap(edit.getWindow().getDecorView().findViewWithTag(R.string.far_fa_ellipsis_v));
        AppDriver.pickInPopup(edit.getString(R.string.save_as_draft_and_close));
        assertTrue(AppDriver.idleUntil(() -> "Parking rules for April".equals(storedPost("702").get("title").getAsString()), 10000));
        assertEquals("Draft", storedPost("702").get("status").getAsString());
        // Drafts, come back to, lists it retitled; reopened, it is published as saved and leaves the drafts
        com.ms.engage.social.Social.backTo(posts);
        AppDriver.tapTab(posts, "All Posts");
        AppDriver.tapTab(posts, "Drafts");
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), DraftPostFragment.class, "Parking rules for April") != null, 10000));
        AppDriver.tap(row(posts, DraftPostFragment.class, "Parking rules for April"));
        ShareScreen publish = editDraft(AppDriver.follow(posts, NewReaderPostDetailActivity.class, 10000));
        assertEquals("Parking rules for April", ((EditText) publish.findViewById(R.id.compose_title)).getText().toString());
        AppDriver.tap(publish.findViewById(R.id.action_btn)); // Next
        AppDriver.tap(publish.findViewById(R.id.publishPostBtn));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // Publish now
        assertTrue(AppDriver.idleUntil(() -> "Published".equals(storedPost("702").get("status").getAsString()), 10000));
        assertEquals("Parking rules for April", storedPost("702").get("title").getAsString());
        assertTrue(AppDriver.serverGet("posts/get_all_posts.json?filter_by=all").contains("\"FTG\":\"Parking rules for April\""));
        assertEquals("{\"data\":{\"posts\":[],\"data\":[],\"total_count\":0}}", AppDriver.serverGet("posts/get_drafts.json"));
        com.ms.engage.social.Social.backTo(posts);

        AppDriver.tapTab(posts, "All Posts"); // lists the published draft
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), AllPostFragment.class, "New parking spots from April.") != null, 10000));
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), AllPostFragment.class, text) != null, 10000));
        AppDriver.tap(row(posts, AllPostFragment.class, text));
        NewReaderPostDetailActivity reader = AppDriver.follow(posts, NewReaderPostDetailActivity.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> shadowOf((WebView) AppDriver.tick(reader).findViewById(R.id.postWebView)).getLastLoadedUrl() != null, 10000));
        assertTrue(shadowOf((WebView) reader.findViewById(R.id.postWebView)).getLastLoadedUrl().endsWith("/posts/701"));

        // the round "+" opens the compose choices; a post written to everyone and published now is in the server's All Posts list
        AppDriver.press(posts.findViewById(R.id.compose_btn));
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), posts.getString(R.string.str_write_a_post)));
        ShareScreen share = AppDriver.follow(posts, ShareScreen.class, 10000);
        AppDriver.tap(share.findViewById(R.id.select_people_btn)); // Everyone
        ((EditText) share.findViewById(R.id.compose_title)).setText("Desk moves on Thursday");
        ((EditText) share.findViewById(R.id.compose_msg)).setText("Desks move to the third floor.");
        AppDriver.tap(share.findViewById(R.id.action_btn)); // Next
        AppDriver.tap(share.findViewById(R.id.publishPostBtn));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // Publish now
        assertTrue(share.isFinishing());
        com.ms.engage.social.Social.backTo(posts); // at once, before the answer
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("posts/get_all_posts.json?filter_by=all").contains("\"FTG\":\"Desk moves on Thursday\""), 20000));
        // the post has its feed (the feeds list it), and the Posts screen returned to lists it when the answer comes
        assertTrue(AppDriver.serverGet("feeds.json"), AppDriver.serverGet("feeds.json").contains("\"MX\":\"Desks move to the third floor.\""));
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> row(AppDriver.tick(posts), AllPostFragment.class, "Desks move to the third floor.") != null, 10000));

        // with the sound loaded, the chat list opens with the player's bar: its controls, the sound's name, its close button
        MAChatListView chats = AppDriver.openFromMenu(posts, "Chats", MAChatListView.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(chats).findViewById(R.id.exoPlayer) != null, 10000));
        View bar = chats.findViewById(R.id.exoPlayer);
        assertEquals("Office closed on Monday", ((TextView) bar.findViewById(R.id.name)).getText().toString());
        assertTrue(bar.findViewById(R.id.close).isShown() && (bar.findViewById(R.id.exo_play).isShown() || bar.findViewById(R.id.exo_pause).isShown()));
    }

    /** The draft's Edit (in its reader's header) opens it in the composer, its text fetched. */
    private static ShareScreen editDraft(NewReaderPostDetailActivity draft) throws Exception {
        AppDriver.tap(draft.getWindow().getDecorView().findViewWithTag(R.string.str_edit));
        ShareScreen edit = AppDriver.follow(draft, ShareScreen.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> "New parking spots from April.".equals(((EditText) AppDriver.tick(edit).findViewById(R.id.compose_msg)).getText().toString()), 10000));
        return edit;
    }

    /** The post the server keeps under the id. */
    private static JsonObject storedPost(String id) {
        return JsonParser.parseString(AppDriver.serverGet("posts/" + id + ".json")).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("post");
    }

    /** The row that shows the text on the tab's page, or null. */
    static View row(PostListView posts, Class<?> tab, String text) {
        for (Fragment f : posts.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null) return rowWith(f.getView(), text);
        return null;
    }

    /** The row around the shown text (a card's text may end in the line breaks of its HTML), or null. */
    private static View rowWith(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowWith(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }
}
