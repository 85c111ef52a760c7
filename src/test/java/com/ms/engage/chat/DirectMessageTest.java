package com.ms.engage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.TimeUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The direct messages screen lists the user's messages (a row with a subject shows its "Subject:" line); one is opened and read; a new one, from the screen's compose button, is sent to a
 * colleague picked by name; the pinned, draft, approval and archived tabs list theirs (a draft's menu offers Discard draft);
 * Inbox and Drafts, come back to, list theirs again; a draft discarded from its menu leaves Inbox showing; a new message (its
 * "Subject:" label above its field, no existing-conversation hint, no Attachment or Notify followers row) left with Back is saved as a draft, listed under Drafts,
 * reopened with its subject and sent from there with it. A message unarchived leaves Archived for Inbox at once, archived again it leaves Inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {
    @Test
    public void directMessageReadAndSent() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        DirectMessagesListView list = AppDriver.openFromMenu(feed, "Messages", DirectMessagesListView.class);
        String body = "Dan, can you join the planning call tomorrow?", subject = "Subject: Planning call"; // the row shows its subject
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, subject, 20000));
        assertFalse(AppDriver.texts(list).contains(list.getString(R.string.empty_direct_msg)));
        View row = ChatScreens.find(list.getWindow().getDecorView(), "Dan Newhire");
        while (row.getId() != R.id.smContentView)
            row = (View) row.getParent();
        // the message's time as the server dates it
        Matcher updated = Pattern.compile("\"updated_at\":\"(\\d+)\"").matcher(AppDriver.serverGet("feeds/direct_messages.json"));
        assertTrue(updated.find());
        assertEquals(TimeUtility.formatMessegeTime(Long.parseLong(updated.group(1))), ((TextView) row.findViewById(R.id.msg_time_txt)).getText().toString());
        AppDriver.tap(row);
        FeedDetailsView details = AppDriver.follow(list, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.texts(details), ChatScreens.shows(details, body, 20000));

        // a new message: the Messages screen's compose button, a colleague picked, the text typed, sent
        String text = "The new icons are in the Logos folder.";
        AppDriver.tap(composeToCarol(list, text).findViewById(R.id.action_btn));
        assertTrue(AppDriver.idleUntil(() -> {
            try {
                String dms = AppDriver.serverGet("feeds/direct_messages.json");
                return dms.contains(text) && dms.contains("Carol Chen");
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        // the list, pulled down, shows it
        ((SwipeRefreshLayout.OnRefreshListener) list.getCurrentFragment()).onRefresh();
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Bob: " + text, 20000));

        // each other tab, tapped, lists what the server holds for it and asks for it once
        TabLayout tabs = list.findViewById(R.id.tabs);
        String[][] tabShows = {{"filter=P", "Subject: Lunch"}, {"filter=D", "Subject: Design review"},
                {"filter=AR", "Subject: Brand guide"}, {"filter=R", "Subject: Laptop"}};
        for (int i = 1; i < tabs.getTabCount(); i++) {
            String[] shows = tabShows[i - 1];
            AppDriver.tap(tabs.getTabAt(i).view);
            assertTrue(AppDriver.texts(list), tabShows(list, shows[1]));
            AppDriver.idleUntil(() -> !ChatScreens.drawn(list), 1000);
            assertEquals(shows[0], 1, server.requestsCount("GET feeds/direct_messages.json?{all_comments=N, " + shows[0]));
            if (shows[0].equals("filter=D")) { // a draft's menu (its row held) offers Discard draft
                ChatScreens.longPress(list, shows[1]);
                String menu = AppDriver.tree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
                assertTrue(menu, menu.contains(list.getString(R.string.str_discard_draft)));
                ShadowDialog.getLatestDialog().dismiss();
            }
        }

        // Inbox and Drafts, made again after the pager dropped their pages, list their messages again
        AppDriver.tap(tabs.getTabAt(0).view);
        assertTrue(AppDriver.texts(list), tabShows(list, subject));
        AppDriver.tap(tabs.getTabAt(2).view);
        assertTrue(AppDriver.texts(list), tabShows(list, "Subject: Design review"));
        // the draft's menu: Discard draft, Yes; Inbox shows
        ChatScreens.longPress(list, "Subject: Design review");
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.str_discard_draft)));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.texts(list), tabShows(list, subject));
        assertEquals(0, tabs.getSelectedTabPosition());

        // a new message, left with Back, is saved as a draft; Drafts lists it, and it is sent from there
        String draft = "Slides for the Monday review.";
        ShareScreen share = composeToCarol(list, draft);
        ((EditText) share.findViewById(R.id.compose_title)).setText("Monday review"); // its subject
        // the "Subject:" label above its field; no "added to the existing conversation" hint
        assertTrue(share.findViewById(R.id.subject_view).getTop() < share.findViewById(R.id.compose_title).getTop());
        assertFalse(share.findViewById(R.id.direct_msg_append_hint).isShown());
        // nor the Attachment and Notify followers rows the direct-message compose hides
        assertFalse(share.findViewById(R.id.attachment_layout).isShown());
        assertFalse(share.findViewById(R.id.notify_followers_switch).isShown());
        share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.tree(leave.getWindow().getDecorView(), ""), AppDriver.rowWith(leave.getWindow().getDecorView(), list.getString(R.string.str_dm_save_as_draft)) != null);
        AppDriver.tap(leave.findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/direct_messages.json?filter=D").contains(draft)
                && AppDriver.serverGet("feeds/direct_messages.json?filter=D").contains("\"FTG\":\"Monday review\""), 20000));
        AppDriver.tap(tabs.getTabAt(2).view);
        assertTrue(AppDriver.texts(list), tabShows(list, "Subject: Monday review")); // its row shows its subject
        View draftRow = ChatScreens.find(list.getCurrentFragment().requireView(), "Subject: Monday review");
        while (draftRow.getId() != R.id.smContentView)
            draftRow = (View) draftRow.getParent();
        while (shadowOf(list).getNextStartedActivity() != null) ; // only what the row starts is followed
        AppDriver.tap(draftRow);
        ShareScreen opened = AppDriver.follow(list, ShareScreen.class, 10000);
        assertEquals("Monday review", ((EditText) opened.findViewById(R.id.compose_title)).getText().toString()); // its subject given back
        AppDriver.tap(opened.findViewById(R.id.action_btn));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/direct_messages.json").contains(draft)
                && !AppDriver.serverGet("feeds/direct_messages.json?filter=D").contains(draft), 20000));
        assertTrue(AppDriver.serverGet("feeds/direct_messages.json").contains("\"FTG\":\"Monday review\"")); // sent with its subject

        // Archived: Laptop's menu, Unarchive: back in the inbox, and only it changed (the other tabs' held rows not)
        AppDriver.tap(tabs.getTabAt(4).view);
        assertTrue(AppDriver.texts(list), tabShows(list, "Subject: Laptop"));
        ChatScreens.longPress(list, "Subject: Laptop");
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.str_dm_unarchive_conversation)));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/direct_messages.json").contains("\"FTG\":\"Laptop\""), 20000));
        assertFalse(AppDriver.serverGet("feeds/direct_messages.json?filter=R").contains("\"FTG\":\"Laptop\""));
        assertEquals(1, server.requestsCount("PUT feeds/direct_messages/archived_msg.json"));
        // its row leaves Archived at once and shows in Inbox; archived again from Inbox, it leaves Inbox
        assertTrue(AppDriver.idleUntil(() -> ChatScreens.drawn(list) && !AppDriver.tree(list.getCurrentFragment().getView(), "").contains("Subject: Laptop"), 10000));
        AppDriver.tap(tabs.getTabAt(0).view);
        assertTrue(AppDriver.texts(list), tabShows(list, "Subject: Laptop"));
        ChatScreens.longPress(list, "Subject: Laptop");
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.str_dm_archive_conversation)));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/direct_messages.json?filter=R").contains("\"FTG\":\"Laptop\""), 20000));
        assertTrue(AppDriver.idleUntil(() -> ChatScreens.drawn(list) && !AppDriver.tree(list.getCurrentFragment().getView(), "").contains("Subject: Laptop"), 10000));
        // Inbox: the sent message's Delete asks about a message; confirmed, only it is gone
        assertTrue(AppDriver.texts(list), tabShows(list, "Bob: " + text));
        ChatScreens.longPress(list, "Bob: " + text);
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.str_delete)));
        assertTrue(AppDriver.tree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "").contains("Delete this message?"));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("feeds/direct_messages.json").contains(text), 20000));
        assertTrue(AppDriver.serverGet("feeds/direct_messages.json").contains("\"FTG\":\"Planning call\""));
    }

    /** Waits until the pager's current page shows the text. */
    private static boolean tabShows(DirectMessagesListView list, String text) throws Exception {
        return AppDriver.idleUntil(() -> ChatScreens.drawn(list) && list.getCurrentFragment().getView() != null
                && AppDriver.tree(list.getCurrentFragment().getView(), "").contains(text), 20000);
    }

    /** The Messages screen's compose button, Carol picked as the recipient, the text typed. */
    private static ShareScreen composeToCarol(DirectMessagesListView list, String text) throws Exception {
        AppDriver.press(list.findViewById(R.id.compose_btn));
        ShareScreen share = AppDriver.follow(list, ShareScreen.class, 10000);
        AppDriver.tap(share.findViewById(R.id.plus_icon));
        AddCoworkerScreen picker = AppDriver.follow(share, AddCoworkerScreen.class, 10000);
        ListView people = picker.findViewById(R.id.coworker_list);
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText("Carol");
        assertTrue(AppDriver.texts(picker), ChatScreens.shows(picker, "Carol Chen", 20000));
        AppDriver.idleUntil(() -> false, 2000); // the answers to the list asked for on opening and to the search land (each draws the list anew)
        AppDriver.tap(AppDriver.rowOf(people, "Carol Chen"));
        AppDriver.tap(picker, picker.getString(R.string.done));
        shadowOf(share).receiveResult(new Intent(share, AddCoworkerScreen.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) share.findViewById(R.id.compose_msg)).setText(text);
        return share;
    }
}
