package com.ms.engage.people;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.EditProfileScreen;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob opens his own profile from the side menu's profile row, edits the contact card's mobile number and saves it. */
@RunWith(RobolectricTestRunner.class)
public class EditOwnProfileTest {
    @Test
    public void aChangedFieldIsStoredOnTheServerAndShown() throws Exception {
        // the side menu's profile row, its menu's "Show profile" entry
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        AppDriver.tapMenuRow(feed, "Bob Builder");
        AppDriver.pickInPopup("Show profile");
        SelfProfileView profile = AppDriver.follow(feed, SelfProfileView.class, 10000);
        AppDriver.tap(((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(scrolled(profile)).contains("Contact details"), 40000));

        AppDriver.tap(profile.findViewById(R.id.headerBar).findViewWithTag(R.string.far_fa_pencil_alt));
        assertTrue(AppDriver.tree(profile.getWindow().getDecorView(), ""), AppDriver.idleUntil(() -> editIcon(scrolled(profile), "Contact details") != null, 10000));
        AppDriver.tap(editIcon(profile, "Contact details"));
        EditProfileScreen edit = AppDriver.follow(profile, EditProfileScreen.class, 10000);

        // the number's country code picked from its list (the first code field is the Mobile's), then the number
        AppDriver.tap(editFieldLabelled(edit.findViewById(R.id.container), edit.getString(R.string.country_code)));
        android.widget.ListView codes = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        AppDriver.tap(AppDriver.rowOf(codes, "+1"));
        saveField(edit, "Mobile", "555 0102");

        String stored = AppDriver.serverGet("v2/users/2.json");
        assertTrue(stored, stored.contains("\"work_mobile\",\"label\":\"Mobile\",\"value\":\"+1555 0102\""));
        // the closed editor hands its (empty) result back to the profile, which redraws its cards
        org.robolectric.Shadows.shadowOf(profile).receiveResult(new Intent(profile, EditProfileScreen.class), 0, null);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(scrolled(profile)).contains("+1555 0102"), 10000));
        // the number is a link that opens the dialler
        android.widget.TextView number = (android.widget.TextView) textView(profile.findViewById(R.id.container), "+1555 0102");
        android.text.style.URLSpan[] links = ((android.text.Spanned) number.getText()).getSpans(0, number.length(), android.text.style.URLSpan.class);
        assertTrue(links.length == 1 && links[0].getURL().startsWith("tel:"));

        // the Overview card (the header card, back at the top) offers its edit icon: a title changed there is kept
        ((androidx.recyclerview.widget.RecyclerView) profile.findViewById(R.id.expandable_list_recycler)).scrollToPosition(0);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(profile).findViewById(R.id.edit1) != null, 10000));
        AppDriver.tap(profile.findViewById(R.id.edit1));
        EditProfileScreen overview = AppDriver.follow(profile, EditProfileScreen.class, 10000);
        // each field of the card shows its label (and value) at the screen's width
        AppDriver.layOut(overview.getWindow().getDecorView());
        for (String label : new String[]{"Title", "Department", "Email", "Location", "Manager"}) {
            EditText field = editFieldLabelled(overview.findViewById(R.id.container), label);
            assertTrue(label + " " + field.getWidth(), field.isShown() && field.getWidth() > 100);
        }
        assertTrue(AppDriver.texts(overview), AppDriver.texts(overview).contains("Engineering\n"));
        // an email that is no address is refused: the editor stays, the server keeps his address
        EditText email = editFieldLabelled(overview.findViewById(R.id.container), "Email");
        email.setText("bob@@acme");
        AppDriver.tap(overview.findViewById(R.id.headerBar).findViewWithTag(R.string.save_txt));
        AppDriver.idleUntil(() -> false, 1000);
        assertTrue(!overview.isFinishing());
        assertTrue(AppDriver.serverGet("v2/users/2.json").contains("\"work_email\",\"label\":\"Email\",\"value\":\"bob@acme.test\""));
        email.setText("bob@acme.test");
        // a title with markup-like signs: kept as typed, and the profile shows it so
        String title = com.ms.engage.feed.WritePostTest.TYPED.split("\n")[0].replace(" \ud83c\udf89", "");
        editFieldLabelled(overview.findViewById(R.id.container), "Title").setText(title);
        saveField(overview, "Location", "Pier 4, Boston");
        stored = AppDriver.serverGet("v2/users/2.json");
        assertTrue(stored, stored.contains("\"location\",\"label\":\"Location\",\"value\":\"Pier 4, Boston\""));
        assertTrue(stored, stored.contains("\"title\",\"label\":\"Title\",\"value\":\"Zo\u00eb's \\\"Q4\\\" plan: R&D <draft> \\\\ 50%"));
        org.robolectric.Shadows.shadowOf(profile).receiveResult(new Intent(profile, EditProfileScreen.class), 0, null);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> textView(AppDriver.tick(profile).findViewById(R.id.container), title) != null, 10000));
    }

    /** The user scrolls the info list past the header card (taller than the screen) to the contact card. */
    private static SelfProfileView scrolled(SelfProfileView profile) {
        androidx.recyclerview.widget.RecyclerView cards = AppDriver.tick(profile).findViewById(R.id.expandable_list_recycler);
        if (cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() > 1) cards.scrollToPosition(1);
        return profile;
    }

    /** The edit icon of the profile card headed by the label, when shown. */
    private static View editIcon(SelfProfileView profile, String label) {
        View card = textView(profile.findViewById(R.id.container), label);
        while (card != null && card.findViewById(R.id.edit) == null) card = card.getParent() instanceof View ? (View) card.getParent() : null;
        View edit = card == null ? null : card.findViewById(R.id.edit);
        return edit != null && edit.getVisibility() == View.VISIBLE ? edit : null;
    }

    private static View textView(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View t = textView(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private static EditText editFieldLabelled(View v, String label) {
        if (v instanceof com.google.android.material.textfield.TextInputLayout
                && label.contentEquals(String.valueOf(((com.google.android.material.textfield.TextInputLayout) v).getHint())))
            return ((com.google.android.material.textfield.TextInputLayout) v).getEditText();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = editFieldLabelled(((android.view.ViewGroup) v).getChildAt(i), label);
                if (e != null) return e;
            }
        return null;
    }

    /** Types the value into the editor's field with that label and taps Save: the editor closes. */
    private static void saveField(EditProfileScreen edit, String label, String value) throws Exception {
        EditText field = editFieldLabelled(edit.findViewById(R.id.container), label);
        assertNotNull(AppDriver.tree(edit.getWindow().getDecorView(), ""), field);
        field.setText(value);
        AppDriver.tap(edit.findViewById(R.id.headerBar).findViewWithTag(R.string.save_txt));
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "", AppDriver.idleUntil(edit::isFinishing, 15000));
    }

}
