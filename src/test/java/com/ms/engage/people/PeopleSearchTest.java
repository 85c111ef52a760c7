package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The people directory's tab labels sit whole on one line each and its rows show each person's photo (initials) at a
 * square size. Bob searches the people directory for Carol and opens her profile; its card offers to message her or give her an award,
 * and Unfollow (he follows her), which turns to Follow and back as he taps it;
 * its tabs (labels on one line each) list her posts (the filter offers All, Pinned, Mentions, Date range; Pinned and a date range narrow them), her awards,
 * her courses, and say she has no badges. Her photo on her wall's cards is her initials at the photo's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the tab labels' lines
public class PeopleSearchTest {
    @Test
    public void searchThePeopleDirectoryAndOpenAProfile() throws Exception {
        ColleaguesListView people = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "People", ColleaguesListView.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(people).contains("Alice Admin"), 15000));
        // its tabs' labels each fit on one line; a row shows the person's photo (initials) at a size
        com.google.android.material.tabs.TabLayout peopleTabs = people.findViewById(R.id.tabs);
        AppDriver.layOut(people.getWindow().getDecorView());
        for (int i = 0; i < peopleTabs.getTabCount(); i++) {
            TextView label = Screens.find(peopleTabs.getTabAt(i).view, TextView.class);
            assertEquals(label.getText() + " on one line", 1, label.getLineCount());
            assertEquals(label.getText() + " whole", 0, label.getLayout().getEllipsisCount(0));
        }
        View rowPhoto = AppDriver.rowWith(people, "Alice Admin").findViewById(R.id.profile_img);
        assertTrue(rowPhoto.getWidth() + "x" + rowPhoto.getHeight(), rowPhoto.isShown() && rowPhoto.getHeight() > 1 && rowPhoto.getWidth() == rowPhoto.getHeight());

        // another tab keeps the header's search
        AppDriver.tap(peopleTabs.getTabAt(0).view);
        AppDriver.tap(peopleTabs.getTabAt(2).view);
        View toolbar = people.findViewById(R.id.headerBar);
        AppDriver.tap(toolbar.findViewWithTag(R.drawable.search_icon));
        View container = people.findViewById(R.id.colleagueContainer);
        AppDriver.idleUntil(() -> container.findViewById(R.id.teamList) != null, 5000);
        EditText field = Screens.find(toolbar, EditText.class);
        // a name nobody has: the search tells that it found no one
        field.setText("zed");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.texts(people), AppDriver.idleUntil(() -> AppDriver.tick(container).findViewById(R.id.offline_empty_text_view).isShown()
                && AppDriver.texts(people).contains(people.getString(R.string.str_no_data_found)), 15000));
        field.setText("carol");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.texts(people), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(container), "Carol Chen") != null, 15000));
        assertTrue(AppDriver.rowWith(container, "Bob Builder") == null);

        AppDriver.tap(AppDriver.rowWith(container, "Carol Chen"));
        ColleagueProfileView profile = AppDriver.follow(people, ColleagueProfileView.class, 10000);
        // it opens on her wall; the Info tab holds her card
        AppDriver.tap(((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(profile).contains("Designer"), 15000));
        assertTrue(AppDriver.texts(profile).contains("Carol Chen"));
        // her field rows show no social buttons (she has no handles), her card no "Redeem now" (not his own, no points)
        for (int label : new int[]{R.string.teams_label_facebook_btn, R.string.teams_label_snap_btn, R.string.teams_label_redeem_now})
            assertTrue(AppDriver.texts(profile), !AppDriver.texts(profile).contains(profile.getString(label)));
        // he follows her (seed): the card offers Unfollow; tapped, Follow (the server drops her from those he follows), and back
        TextView follow = profile.findViewById(R.id.followIcon);
        assertEquals(profile.getString(R.string.un_follow_txt), follow.getText().toString());
        AppDriver.tap(follow);
        assertEquals(profile.getString(R.string.follow_txt), follow.getText().toString());
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("users/following.json").contains("Carol Chen"), 20000));
        AppDriver.tap(follow);
        assertEquals(profile.getString(R.string.un_follow_txt), follow.getText().toString());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("users/following.json").contains("Carol Chen"), 20000));

        // her card's actions: Message and Give award open the composer with her picked
        AppDriver.tap(profile, "Message");
        Intent message = shadowOf(profile).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), message.getComponent().getClassName());
        assertTrue(message.getBooleanExtra("isDirectMessage", false));
        assertEquals("3", message.getStringExtra("felixId"));
        AppDriver.tap(profile, "Give award");
        Intent award = shadowOf(profile).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), award.getComponent().getClassName());
        assertEquals(profile.getString(R.string.str_give_an_award), award.getStringExtra("FILTER_STRING"));
        assertEquals("3", award.getStringExtra("felixId"));

        // the tabs' labels each fit on one line of this 320dp screen
        com.google.android.material.tabs.TabLayout tabs = profile.findViewById(R.id.tabs);
        AppDriver.layOut(profile.getWindow().getDecorView());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView label = Screens.find(tabs.getTabAt(i).view, TextView.class);
            assertEquals(label.getText() + " on one line", 1, label.getLineCount());
        }

        // Feeds: her posts; the filter's Pinned leaves none of them
        AppDriver.tapTab(profile, profile.getString(R.string.tab_feeds_str));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains("Where do I book a meeting room?"), 15000));
        // her photo on her card: her initials on a disc of the photo's size, not letters larger than it
        View photo = profile.findViewById(R.id.feed_profile_img);
        AppDriver.layOut(profile.getWindow().getDecorView());
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(drawn));
        int letters = 0, disc = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (drawn.getPixel(x, y) == Color.WHITE) letters++;
                else if (Color.alpha(drawn.getPixel(x, y)) == 255) disc++;
        assertTrue(letters + " px of initials on " + disc + " of disc", letters * 4 < disc);
        AppDriver.tap(profile.findViewById(R.id.headerBar).findViewWithTag(R.drawable.feed_filter));
        AppDriver.pickInPopup("Pinned");
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(profile)).contains("Where do I book a meeting room?"), 15000));
        // its Date range: a range around today holds the post, one in 2020 does not
        long day = 86_400_000L, now = System.currentTimeMillis();
        pickDateRange(profile, now - day, now + day);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains("Where do I book a meeting room?"), 15000));
        pickDateRange(profile, 1577880000000L, 1580472000000L); // Jan 1 to Jan 31, 2020
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(profile)).contains("Where do I book a meeting room?"), 15000));

        // Awards: the award she was given; Badges: none yet; Learns: the course assigned to her
        AppDriver.tapTab(profile, profile.getString(R.string.str_awards));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains("Work Anniversary"), 15000));
        AppDriver.tapTab(profile, profile.getString(R.string.str_badges));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains(profile.getString(R.string.str_no_badges)), 15000));
        AppDriver.tapTab(profile, profile.getString(R.string.str_learns_module_title));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains("Security Awareness"), 15000));
    }

    /** The wall filter's Date range: its From and To, each picked in the date picker, then OK. */
    private static void pickDateRange(ColleagueProfileView profile, long from, long to) {
        AppDriver.tap(profile.findViewById(R.id.headerBar).findViewWithTag(R.drawable.feed_filter));
        AppDriver.pickInPopup("Date range");
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.from_text_view, R.id.to_text_view}) {
            AppDriver.tap(range.findViewById(id));
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(id == R.id.from_text_view ? from : to);
            Screens.find(picker.getWindow().getDecorView(), DatePicker.class)
                    .updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            AppDriver.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        AppDriver.tap(range.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
