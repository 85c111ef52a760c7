package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;


import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonElement;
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
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.ShareScreen;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob writes posts from Posts' "+": one to a team with Cc teams (typed, then found in the Cc picker, which keeps the typed one),
 * one to everyone saved as a draft (listed under Drafts with his name; edited and saved again it still takes comments),
 * one to everyone scheduled for a picked day and time, listed under Schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyPostOptionsTest {
    @Test
    @Config(shadows = WritePostTest.LaterFilter.class)
    public void aPostCopiedToTeamsAndOneScheduled() throws Exception {
        PostListView posts = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Posts", PostListView.class);
        AppDriver.idleUntil(() -> false, 2000);

        // a post to Website Redesign copied to a team typed in Cc: the post stored with the team as its CC
        AppDriver.press(posts.findViewById(R.id.compose_btn));
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), posts.getString(R.string.str_write_a_post)));
        ShareScreen share = AppDriver.follow(posts, ShareScreen.class, 10000);
        AutoCompleteTextView shareWith = share.findViewById(R.id.autoCompleteTextView);
        AppDriver.tap(shareWith);
        shareWith.requestFocus();
        shareWith.setText("Webs");
        assertTrue(AppDriver.idleUntil(() -> shareWith.getAdapter() != null && shareWith.getAdapter().getCount() > 0, 20000));
        AppDriver.pickInPopup("Website Redesign");
        // Cc: a team typed in the Cc field, picked from what it offers, shows as a chip
        AppDriver.tap(share.findViewById(R.id.cc_btn));
        AutoCompleteTextView cc = share.findViewById(R.id.ccAutoCompleteTextView);
        AppDriver.tap(cc);
        cc.requestFocus();
        cc.setText("Runn");
        assertTrue(AppDriver.idleUntil(() -> cc.getAdapter() != null && cc.getAdapter().getCount() > 0, 20000));
        AppDriver.pickInPopup("Running Club");
        View ccChips = share.findViewById(R.id.cc_title_chips);
        assertTrue(AppDriver.tree(ccChips, ""), AppDriver.rowWith(ccChips, "Running Club") != null);
        // the "+" opens the team picker, the typed team listed there; a team found by the typed part of its name is picked beside it
        AppDriver.tap(share.findViewById(R.id.cc_plus_icon));
        SelectProjects picker = AppDriver.follow(share, SelectProjects.class, 10000);
        assertTrue(AppDriver.texts(picker), AppDriver.rowWith(AppDriver.tick(picker), "Running Club") != null);
        ((EditText) picker.findViewById(R.id.filter_edit_text)).setText("Eng");
        assertTrue(AppDriver.texts(picker), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(picker), "Engineering") != null, 20000));
        AppDriver.tap(picker, "Engineering");
        AppDriver.tap(picker.getWindow().getDecorView().findViewWithTag(R.string.done));
        shadowOf(share).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        for (String team : new String[]{"Running Club", "Engineering"})
            assertTrue(AppDriver.tree(ccChips, ""), AppDriver.rowWith(ccChips, team) != null && AppDriver.rowWith(ccChips, team).isShown());
        // each chip shows the team's whole name on one line, its close icon beside it (the To chip too)
        AppDriver.layOut(share.getWindow().getDecorView());
        for (String team : new String[]{"Running Club", "Engineering"}) wholeChip(ccChips, team);
        wholeChip(share.findViewById(R.id.inputChipGroup), "Website Redesign");
        ((EditText) share.findViewById(R.id.compose_title)).setText("Route for the charity run");
        ((EditText) share.findViewById(R.id.compose_msg)).setText("We start at the north gate.");
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.str_next));
        AppDriver.tap(share.findViewById(R.id.publishPostBtn));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // Publish now
        assertTrue(AppDriver.idleUntil(() -> storedPost("Route for the charity run") != null, 20000));
        assertEquals("101,103", storedPost("Route for the charity run").get("cc_id").getAsString());

        // a post to everyone saved as a draft: listed under Drafts with its author; edited and saved again, it still takes comments
        AppDriver.press(posts.findViewById(R.id.compose_btn));
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), posts.getString(R.string.str_write_a_post)));
        ShareScreen draft = AppDriver.follow(posts, ShareScreen.class, 10000);
        AppDriver.tap(draft.findViewById(R.id.select_people_btn)); // Everyone
        ((EditText) draft.findViewById(R.id.compose_title)).setText("Canteen menu");
        ((EditText) draft.findViewById(R.id.compose_msg)).setText("Soup on Mondays.");
        saveAsDraft(draft);
        assertTrue(AppDriver.idleUntil(() -> storedPost("Canteen menu") != null, 20000));
        assertEquals("Y", storedPost("Canteen menu").get("comments_enabled").getAsString());
        com.ms.engage.social.Social.backTo(posts);
        AppDriver.tapTab(posts, "Drafts");
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> CompanyPostsTest.row(AppDriver.tick(posts), DraftPostFragment.class, "Canteen menu") != null, 10000));
        View draftRow = CompanyPostsTest.row(posts, DraftPostFragment.class, "Canteen menu");
        assertTrue(AppDriver.tree(draftRow, ""), AppDriver.rowWith(draftRow, "Bob Builder") != null);
        AppDriver.tap(draftRow);
        NewReaderPostDetailActivity reader = AppDriver.follow(posts, NewReaderPostDetailActivity.class, 10000);
        assertTrue(AppDriver.texts(reader), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(reader)).contains("Bob Builder"), 10000));
        AppDriver.tap(reader.getWindow().getDecorView().findViewWithTag(R.string.str_edit));
        ShareScreen edit = AppDriver.follow(reader, ShareScreen.class, 10000);
        assertTrue(AppDriver.idleUntil(() -> "Soup on Mondays.".equals(((EditText) AppDriver.tick(edit).findViewById(R.id.compose_msg)).getText().toString()), 10000));
        ((EditText) edit.findViewById(R.id.compose_title)).setText("Canteen menu for May");
        saveAsDraft(edit);
        assertTrue(AppDriver.idleUntil(() -> storedPost("Canteen menu for May") != null, 20000));
        assertEquals("Y", storedPost("Canteen menu for May").get("comments_enabled").getAsString());
        com.ms.engage.social.Social.backTo(posts);

        // a post to everyone scheduled for a picked day and time: the server keeps both, and Posts > Schedule lists it
        AppDriver.press(posts.findViewById(R.id.compose_btn));
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), posts.getString(R.string.str_write_a_post)));
        ShareScreen later = AppDriver.follow(posts, ShareScreen.class, 10000);
        AppDriver.tap(later.findViewById(R.id.select_people_btn)); // Everyone
        ((EditText) later.findViewById(R.id.compose_title)).setText("Fire drill");
        ((EditText) later.findViewById(R.id.compose_msg)).setText("Leave by the east stairs.");
        AppDriver.tap(later.getWindow().getDecorView().findViewWithTag(R.string.str_next));
        AppDriver.tap(later.findViewById(R.id.schedulePostSwitch));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 3);
        AppDriver.tap(later.findViewById(R.id.date_selection));
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        AppDriver.layOut(dateDialog.getWindow().getDecorView());
        find(dateDialog.getWindow().getDecorView(), DatePicker.class).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        AppDriver.tap(((AlertDialog) dateDialog).getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.tap(later.findViewById(R.id.time_selection));
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        AppDriver.layOut(timeDialog.getWindow().getDecorView());
        TimePicker time = find(timeDialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(9);
        time.setMinute(45);
        AppDriver.tap(((AlertDialog) timeDialog).getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.tap(later.findViewById(R.id.publishPostBtn)); // Schedule
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // without a featured image
        assertTrue(AppDriver.idleUntil(() -> storedPost("Fire drill") != null, 20000));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(next.getTime()), storedPost("Fire drill").get("schedule_date").getAsString());
        assertEquals("09:45", storedPost("Fire drill").get("schedule_time").getAsString());
        AppDriver.tapTab(posts, "Schedule");
        assertTrue(AppDriver.texts(posts), AppDriver.idleUntil(() -> CompanyPostsTest.row(AppDriver.tick(posts), SchedulePostFragment.class, "Fire drill") != null, 10000));
    }

    /** The chip of the name shows it whole on one line, its close icon to its right on the same line. */
    private static void wholeChip(View chips, String name) {
        View chip = AppDriver.rowWith(chips, name);
        android.widget.TextView text = chip.findViewById(R.id.textview);
        View close = chip.findViewById(R.id.close_btn);
        String where = name + " " + text.getWidth() + "x" + text.getHeight() + " at " + text.getLeft() + "," + text.getTop() + ", close at " + close.getLeft() + "," + close.getTop();
        assertTrue(where, text.getLayout() != null && text.getLayout().getLineCount() == 1 && text.getLayout().getLineWidth(0) <= text.getWidth());
        assertTrue(where, close.getLeft() >= text.getRight() && close.getTop() < text.getBottom() && text.getTop() < close.getBottom());
    }

    /** Next, then Save as draft and close from step 2's menu. */
    private static void saveAsDraft(ShareScreen share) {
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.str_next));
        AppDriver.tap(share.getWindow().getDecorView().findViewWithTag(R.string.far_fa_ellipsis_v));
        AppDriver.pickInPopup(share.getString(R.string.save_as_draft_and_close));
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    /** The post the server keeps under the title, or null. */
    private static JsonObject storedPost(String title) {
        for (JsonElement post : JsonParser.parseString(AppDriver.serverGet("posts.json")).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("posts"))
            if (title.equals(post.getAsJsonObject().get("title").getAsString())) return post.getAsJsonObject();
        return null;
    }
}
