/*
 * Builds the post composer's rich-text editor with a default toolbar holding bold, link and bullet
 * items, then drives it as a user would and checks the HTML it writes. Typed text goes in through
 * type and toolbar taps through AppDriver. The link's text and address go in through the fields of
 * the dialog the link item opens. The HTML is then read into a fresh editor, whose text and
 * rewritten HTML must match.
 */
package com.ms.engage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Bold;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Link;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListBullet;
import com.ms.engage.AppDriver;
import com.ms.engage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The post composer's rich-text editor, set up as the composer sets it up: typed bold, a list and a link come out as HTML and back. */
@RunWith(RobolectricTestRunner.class)
public class RichTextTest {
    /**
     * Inserts at the caret through the editable text, so the editor's text watchers see an
     * insertion that replaces nothing, as with typing; no key events are sent.
     */
    private static void type(AREditText input, String text) {
        input.getEditableText().insert(input.getSelectionEnd(), text);
    }

    /**
     * Collects EditTexts depth first in child order, so the link dialog's fields come out in
     * layout order: the display text first, then the address.
     */
    private static void editTexts(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) editTexts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void boldListAndLinkComeOutAsHtmlAndBack() throws Exception {
        ListWidgetsTest.Host host = Robolectric.buildActivity(ListWidgetsTest.Host.class).setup().get();
        AREditText input = new AREditText(host);
        ARE_ToolbarDefault toolbar = new ARE_ToolbarDefault(host);
        ARE_ToolItem_Bold bold = new ARE_ToolItem_Bold(null, 0xFF00FF00);
        ARE_ToolItem_Link link = new ARE_ToolItem_Link(null, host.getString(R.string.str_display_text), host.getString(R.string.str_url_required),
                host.getString(R.string.cancel), host.getString(R.string.str_add_link), host.getString(R.string.str_enter_url_here),
                host.getString(R.string.str_enter_display_text_here), host.getString(R.string.str_link_can_not_be_empty));
        ARE_ToolItem_ListBullet bullets = new ARE_ToolItem_ListBullet(null, 0xFF00FF00);
        toolbar.addToolbarItem(bold);
        toolbar.addToolbarItem(link);
        toolbar.addToolbarItem(bullets);
        input.setToolbar(toolbar);
        input.setRichTextEnabled(true);
        LinearLayout screen = new LinearLayout(host);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(toolbar);
        screen.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(screen);
        input.requestFocus();

        // Bold is switched on, "Release" typed, then bold switched off, so only that word is bold
        // and " notes" is plain; the newline ends the first line.
        AppDriver.tap(bold.getView(host));
        type(input, "Release");
        AppDriver.tap(bold.getView(host));
        type(input, " notes\n");
        // the link: its text and address asked for in the editor's dialog
        AppDriver.tap(link.getView(host));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        editTexts(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("the wiki");
        fields.get(1).setText("https://acme.test/wiki");
        // The positive button confirms the dialog; idling runs what it posts before typing goes
        // on.
        AppDriver.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        type(input, "\nicons");
        // Bullets are switched on while the caret sits in the "icons" line, and the next newline
        // starts a second item, giving one list of two items.
        AppDriver.tap(bullets.getView(host));
        type(input, "\nrelease 2.4");

        String html = input.getHtml();
        assertEquals("<b>Release</b> notes<br><a href=\"https://acme.test/wiki\">the wiki</a><ul><li>icons</li><li>release 2.4</li></ul>", html);

        AREditText reopened = new AREditText(host);
        reopened.fromHtml(html);
        // Reading HTML can leave a blank line between blocks, so doubled newlines are folded
        // before the plain text is compared.
        assertEquals("Release notes\nthe wiki\nicons\nrelease 2.4", reopened.getText().toString().replace("\n\n", "\n"));
        assertEquals(html, reopened.getHtml());
        assertTrue(reopened.getText().length() > 0);
    }
}
