package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.CreateFileOrFolder;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.DocumentCommentListView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A user browses the company's folders into one and sees its files, opens a file, creates a folder in it (opened, then
 * listed there, hers to move and delete; an SVG no app views is said so; Bob's new version of it is listed under its name once pulled down), renames her own folder, moves it into the new one, deletes the new one, gets a
 * file's link and makes it available offline; a file's comments (its sheet's View comments) list, take hers, her edit,
 * reply and delete; the Files screen's tabs then list what the user opened, pinned and saved; a folder of more files than a
 * page (Bob's 60 uploads into Designs) lists every file once, scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    @Test
    public void listsAFoldersFilesOpensOneAndCreatesAFolder() throws Exception {
        com.ms.engage.ui.feed.BaseFeedListActivity feed = AppDriver.landing("carol@acme.test", "carol-pass-3");
        DocsListView files = AppDriver.openFromMenu(feed, "Files", DocsListView.class);
        Ui.tapTag(files, R.drawable.hollow_files_folder); // the header's folders button
        DocsListActivity docs = AppDriver.follow(files, DocsListActivity.class, 5000);
        Ui.shows(docs, "Designs", 20000);
        Ui.clickRow(docs, "Designs");
        Activity folder = Ui.waitFor(() -> shadowOf(docs).peekNextStartedActivity() != null, 3000)
                ? AppDriver.follow(docs, DocsListActivity.class, 5000) : docs;
        Ui.shows(folder, "Home page mock-up.png", 20000);
        Ui.shows(folder, "Logos", 1000);
        assertTrue(AppDriver.texts(folder), !folder.findViewById(R.id.refresh_btn_view).isShown()); // no Refresh that would empty the folder

        // Quick find: shown over the folder's list; typing narrows the list to the rows that match, cleared it lists all again
        EditText quickFind = folder.findViewById(R.id.filter_edit_text);
        AppDriver.tap(quickFind);
        quickFind.setText("mock");
        assertTrue(AppDriver.texts(folder), Ui.waitFor(() -> !AppDriver.texts(folder).contains("Logos"), 5000));
        Ui.shows(folder, "Home page mock-up.png", 1000);
        quickFind.setText("");
        Ui.shows(folder, "Logos", 5000);

        // tapping a file downloads it from its address and opens it; tapped again, it opens from the copy kept on the device
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        for (int time = 0; time < 2; time++) {
            Ui.forgetStartedScreens(folder);
            org.robolectric.shadows.ShadowToast.reset();
            Ui.clickRow(folder, "Home page mock-up.png");
            assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()),
                    Ui.waitFor(() -> shadowOf(folder).peekNextStartedActivity() != null, 20000));
            android.content.Intent opened = shadowOf(folder).peekNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
            assertEquals("image/png", opened.getType());
            byte[] head = new byte[4];
            try (java.io.InputStream in = folder.getContentResolver().openInputStream(opened.getData())) {
                assertEquals(4, in.read(head));
            }
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII")); // the file holds the image's bytes
        }

        // Logos > acme-logo.svg, on a device with no app that views an SVG (an intent no activity takes is refused):
        // downloaded, it opens nothing, and the app says so
        Ui.clickRow(folder, "Logos");
        Ui.shows(folder, "acme-logo.svg", 20000);
        org.robolectric.shadows.ShadowToast.reset();
        shadowOf(folder.getApplication()).checkActivities(true);
        Ui.clickRow(folder, "acme-logo.svg");
        assertTrue(AppDriver.texts(folder), Ui.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 20000));
        shadowOf(folder.getApplication()).checkActivities(false);
        assertEquals(folder.getString(R.string.application_not_available), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Bob uploads its new version acme-logo-v2.svg: Logos pulled down lists it under its new name
        String bob = sessionOf("bob@acme.test", "bob-pass-2");
        uploadAs(bob, "fileAction=upload_new_version&replace_attachment_id=453", "acme-logo-v2.svg");
        ((DocsListActivity) folder).onRefresh();
        Ui.shows(folder, "acme-logo-v2.svg", 10000);
        folder.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Ui.shows(folder, "Home page mock-up.png", 10000); // back in Designs

        // the folder's add button, its menu's "new folder" entry, then the form: name, create
        Ui.waitFor(() -> Ui.withTag(folder.getWindow().getDecorView(), R.drawable.action_add) != null, 5000);
        Ui.tapTag(folder, R.drawable.action_add);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.create_folder));
        CreateFileOrFolder create = AppDriver.follow(folder, CreateFileOrFolder.class, 5000);
        ((EditText) create.findViewById(R.id.folder_name)).setText("Icons\uD83C\uDFA8"); // pasted with an emoji: the emoji alone is left out
        AppDriver.tap(create.findViewById(R.id.action_btn));
        assertTrue(Ui.waitFor(() -> create.isFinishing(), 20000));
        assertTrue(AppDriver.serverGet("folders/402/files.json").contains("\"Icons\""));
        // the form's answer (handed back as the system does) opens the new folder; Back lists it in Designs
        shadowOf(folder).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals("Icons", ((android.widget.TextView) folder.findViewById(R.id.activity_title)).getText().toString());
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000); // opened
        folder.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // the folder just made is Carol's own: its long press at once offers Move and Delete
        Ui.shows(folder, "Designs", 5000);
        assertTrue(AppDriver.texts(folder), AppDriver.rowWith(folder.findViewById(R.id.main_files_list), "Icons") != null);
        Ui.waitFor(() -> false, 1500); // the folder's list, asked again on the way back, settled
        Ui.longPress(AppDriver.rowWith(folder.findViewById(R.id.main_files_list), "Icons"));
        Ui.inDialog("Move");
        Ui.inDialog("Delete");
        ShadowDialog.getLatestDialog().dismiss();
        Ui.waitFor(() -> false, 500); // the sheet closed

        // Carol's own folder: its long press offers Rename, Move and Delete; renamed, it is listed under the new name, also after a refresh
        Ui.longPress(Ui.text(folder, "Logos"));
        for (String entry : new String[]{"Rename", "Move", "Delete"})
            Ui.inDialog(entry);
        AppDriver.tap(Ui.inDialog("Rename"));
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_task_title)).setText("Brand marks");
        AppDriver.tap(rename.findViewById(R.id.edit_title_btn_ok));
        Ui.shows(folder, "Brand marks", 10000);
        stubserver.StubServer server = com.ms.engage.TestServer.get();
        int listed = server.requestsCount("folders/402");
        ((DocsListActivity) folder).onRefresh(); // pulled down
        assertTrue(Ui.waitFor(() -> server.requestsCount("folders/402") > listed, 10000));
        Ui.waitFor(() -> false, 1000); // its answer read
        assertTrue(AppDriver.texts(folder), AppDriver.texts(folder).contains("Brand marks") && !AppDriver.texts(folder).contains("Logos"));

        // Move: the picker lists the folders; Brand marks checked into Icons, Done: the server holds it there, Icons lists it, Designs no more
        Ui.longPress(Ui.text(folder, "Brand marks"));
        Ui.forgetStartedScreens(folder);
        AppDriver.tap(Ui.inDialog("Move"));
        DocsListActivity picker = AppDriver.follow(folder, DocsListActivity.class, 5000);
        Ui.shows(picker, "Designs", 10000);
        Ui.clickRow(picker, "Designs");
        DocsListActivity into = Ui.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null, 3000)
                ? AppDriver.follow(picker, DocsListActivity.class, 5000) : picker;
        Ui.shows(into, "Icons", 10000);
        // its header reads "Select folder" over the folder's name, not the markup it is written in
        assertFalse(AppDriver.texts(into), AppDriver.texts(into).contains("<small>"));
        android.view.View row = Ui.text(into, "Icons");
        while (row.findViewById(R.id.checkBox) == null)
            row = (android.view.View) row.getParent();
        AppDriver.tap(row.findViewById(R.id.checkBox));
        AppDriver.tap(Ui.text(into, "DONE"));
        shadowOf(folder).receiveResult(picker.getIntent(), shadowOf(into).getResultCode(), shadowOf(into).getResultIntent());
        // the picker closes and the platform brings the folder back to the front
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(into);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(folder);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(folder);
        java.util.regex.Matcher icons = java.util.regex.Pattern.compile("\"id\":\"(\\d+)\",\"name\":\"Icons\"").matcher(AppDriver.serverGet("folders/402/files.json"));
        assertTrue(icons.find());
        assertTrue(Ui.waitFor(() -> AppDriver.serverGet("folders/" + icons.group(1) + "/files.json").contains("\"Brand marks\""), 20000));
        // the screen goes to where it moved: Icons lists it; Back, Designs no more
        Ui.shows(folder, "Brand marks", 20000);
        assertEquals("Icons", ((android.widget.TextView) folder.findViewById(R.id.activity_title)).getText().toString());
        folder.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Ui.shows(folder, "Home page mock-up.png", 10000);
        Ui.waitFor(() -> false, 1000);
        assertTrue(AppDriver.texts(folder), Ui.text(folder, "Brand marks") == null);

        // Delete: Icons, confirmed; the list drops it with the server's answer
        Ui.longPress(AppDriver.rowWith(folder.findViewById(R.id.main_files_list), "Icons"));
        AppDriver.tap(Ui.inDialog("Delete"));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(Ui.waitFor(() -> !AppDriver.serverGet("folders/402/files.json").contains("\"Icons\""), 10000));
        assertTrue(AppDriver.texts(folder), Ui.waitFor(() -> Ui.text(folder, "Icons") == null, 5000));

        // the file's sheet: Get link shows its link; Available offline saves it on the device (the Offline tab lists it below)
        Ui.longPress(Ui.text(folder, "Home page mock-up.png"));
        Ui.forgetStartedScreens(folder);
        AppDriver.tap(Ui.inDialog("Get link"));
        com.ms.engage.ui.ShareDocumentLink link = AppDriver.follow(folder, com.ms.engage.ui.ShareDocumentLink.class, 5000);
        AppDriver.tap(link.findViewById(R.id.copy_btn)); // Copy puts the file's address (its answer's mlink) on the clipboard
        assertEquals("https://" + TestServer.get().domainUrl() + "/docs/files/452", ((android.content.ClipboardManager) link
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        Ui.longPress(Ui.text(folder, "Home page mock-up.png"));
        AppDriver.tap(Ui.inDialog("Available offline"));
        Ui.waitFor(() -> false, 2000);
        assertEquals(null, shadowOf(folder).getNextStartedActivity());

        // the file's sheet: Like (the server keeps hers, the file's only like), then View likes lists her
        Ui.longPress(Ui.text(folder, "Home page mock-up.png"));
        AppDriver.tap(Ui.inDialog("Like"));
        assertTrue(Ui.waitFor(() -> likersOf452().equals("[Carol Chen]"), 10000));
        Ui.longPress(Ui.text(folder, "Home page mock-up.png"));
        Ui.forgetStartedScreens(folder);
        AppDriver.tap(Ui.inDialog("View likes"));
        com.ms.engage.ui.LikeMembersListView likes = AppDriver.follow(folder, com.ms.engage.ui.LikeMembersListView.class, 5000);
        assertTrue(AppDriver.texts(likes), Ui.waitFor(() -> AppDriver.rowWith(likes, "Carol Chen") != null, 10000));
        likes.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        // the file's sheet: View comments lists its comments, a reply under its comment; hers, sent, edited, replied to and deleted, the server keeps each
        Ui.longPress(Ui.text(folder, "Home page mock-up.png"));
        AppDriver.tap(Ui.inDialog("View comments"));
        DocumentCommentListView comments = AppDriver.follow(folder, DocumentCommentListView.class, 5000);
        row(comments, "Can the logo be larger?");
        AppDriver.tap(row(comments, "Yes, in the next version.").findViewById(R.id.comment_edit_txt)); // her reply, listed
        compose(comments, "Yes, in version two.");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("files/452/comments.json").contains("\"MX\":\"Yes, in version two.\""), 20000));
        ((EditText) comments.findViewById(R.id.compose_message_edit_text)).setText("Please use");
        ((EditText) comments.findViewById(R.id.compose_message_edit_text)).append(" the blue."); // typed on (Send wakes as the text changes)
        AppDriver.tap(comments.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("files/452/comments.json").contains("Please use the blue."), 20000));
        AppDriver.tap(row(comments, "Please use the blue.").findViewById(R.id.comment_edit_txt));
        compose(comments, "Please use the dark blue.");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("files/452/comments.json").contains("\"MX\":\"Please use the dark blue.\""), 20000));
        AppDriver.tap(row(comments, "Please use the dark blue.").findViewById(R.id.comment_reply_txt));
        compose(comments, "Or the green.");
        assertTrue(AppDriver.idleUntil(() -> {
            String list = AppDriver.serverGet("files/452/comments.json");
            return list.contains("Or the green.") && !list.substring(list.indexOf("Or the green.")).split("}")[0].contains("\"parent_id\":\"\"");
        }, 20000));
        row(comments, "Or the green.");
        AppDriver.tap(row(comments, "Please use the dark blue.").findViewById(R.id.comment_delete_txt));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("files/452/comments.json").contains("Please use the dark blue."), 20000));
        assertTrue(AppDriver.texts(comments), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(comments), "Please use the dark blue.") == null, 10000));

        // Files again from the side menu: Recent lists the file just opened, asked once; My pinned and Offline show what they hold
        DocsListView again = AppDriver.openFromMenu(feed, "Files", DocsListView.class);
        TabLayout tabs = again.findViewById(R.id.tabs);
        assertTrue(Ui.waitFor(() -> AppDriver.rowWith(again.getCurrentFragment().requireView(), "Home page mock-up.png") != null, 20000));
        int asked = TestServer.get().requestsCount("GET v2/folders/RECENT.json");
        Ui.waitFor(() -> false, 1000);
        assertEquals(asked, TestServer.get().requestsCount("GET v2/folders/RECENT.json"));
        AppDriver.tap(tabs.getTabAt(1).view);
        assertTrue(Ui.waitFor(() -> AppDriver.rowWith(again.getCurrentFragment().requireView(), "Employee Handbook.pdf") != null, 20000));
        AppDriver.tap(tabs.getTabAt(2).view);
        assertTrue(Ui.waitFor(() -> AppDriver.rowWith(again.getCurrentFragment().requireView(), "Home page mock-up.png") != null, 20000));
        Ui.waitFor(() -> false, 1000);
        assertEquals(1, TestServer.get().requestsCount("GET v2/folders/PINNED.json"));
        assertEquals(asked, TestServer.get().requestsCount("GET v2/folders/RECENT.json"));

        // the header's search: "handbook" typed and searched lists the server's match; "qqzz" lists none
        View bar = again.findViewById(R.id.headerBar);
        AppDriver.tap(bar.findViewWithTag(R.drawable.search_icon));
        EditText query = editIn(bar);
        for (String[] search : new String[][]{{"handbook", "Employee Handbook.pdf"}, {"qqzz", null}}) {
            query.setText(search[0]);
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            assertTrue(Ui.waitFor(() -> server.requestsCount("files.json?{search=" + search[0]) > 0, 10000));
            Ui.waitFor(() -> false, 1000); // its answer read
            View results = again.getCurrentFragment().requireView();
            assertEquals(AppDriver.texts(again), search[1] != null, AppDriver.rowWith(results, "Employee Handbook.pdf") != null);
            assertEquals(AppDriver.texts(again), search[1] == null, results.findViewById(R.id.offline_empty_list_layout).isShown());
        }
        // "handbook" searched again, the query cleared (the recent searches shown) and "hand" typed: its match is listed
        query.setText("handbook");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> server.requestsCount("files.json?{search=handbook") > 1, 10000));
        Ui.waitFor(() -> false, 1000);
        query.setText("");
        Ui.waitFor(() -> false, 500);
        query.setText("hand");
        assertTrue(AppDriver.texts(again), Ui.waitFor(() -> AppDriver.rowWith(again.getCurrentFragment().requireView(), "Employee Handbook.pdf") != null, 5000));
        AppDriver.tap(((android.view.ViewGroup) query.getParent()).getChildAt(1)); // the search's close

        // the folders' Offline file row lists the saved file; its sheet's Remove from device takes it off the device and the list
        Ui.tapTag(again, R.drawable.hollow_files_folder);
        DocsListActivity root = AppDriver.follow(again, DocsListActivity.class, 5000);
        Ui.shows(root, root.getString(R.string.str_offline_file), 20000);
        Ui.clickRow(root, root.getString(R.string.str_offline_file));
        Ui.shows(root, "Home page mock-up.png", 10000);
        java.io.File saved = new java.io.File(((com.ms.engage.Cache.MFile) com.ms.engage.Cache.DocsCache.downloadDocuments.getElement("452")).localStorageDownloadedPath);
        assertTrue(saved.exists());
        Ui.longPress(Ui.text(root, "Home page mock-up.png"));
        AppDriver.tap(Ui.inDialog("Remove from device"));
        assertTrue(AppDriver.texts(root), Ui.waitFor(() -> Ui.text(root, "Home page mock-up.png") == null, 5000));
        assertFalse(saved.exists());

        // Bob uploads 60 files into Designs, more than a page (50); Carol opens it and scrolls to its end: every file is listed once
        for (int i = 1; i <= 60; i++)
            uploadAs(bob, "folder_id=402", String.format("Quote %02d.txt", i));
        DocsListView files2 = AppDriver.openFromMenu(feed, "Files", DocsListView.class);
        Ui.tapTag(files2, R.drawable.hollow_files_folder);
        DocsListActivity top = AppDriver.follow(files2, DocsListActivity.class, 5000);
        Ui.shows(top, "Designs", 20000);
        Ui.clickRow(top, "Designs");
        Activity designs = Ui.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null, 3000)
                ? AppDriver.follow(top, DocsListActivity.class, 5000) : top;
        RecyclerView list = designs.findViewById(R.id.main_files_list);
        ((DocsListActivity) designs).onRefresh(); // pulled down: listed before, the folder is asked again
        assertTrue(AppDriver.texts(designs), Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 50, 20000)); // the first page
        int[] scrolls = new int[1];
        Ui.waitFor(() -> { // scrolled to the end, and back up and down again, until no footer asks for more
            int last = list.getAdapter().getItemCount() - 1;
            list.scrollToPosition(scrolls[0]++ % 4 == 3 ? last - 20 : last);
            AppDriver.layOut(list.getRootView());
            return list.getAdapter().getItemViewType(last) != 2 && list.getAdapter().getItemCount() >= 62;
        }, 20000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppDriver.layOut(list.getRootView());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null)
                texts(holder.itemView, rows);
        }
        for (int i = 1; i <= 60; i++)
            assertEquals(rows.toString(), 1, java.util.Collections.frequency(rows, String.format("Quote %02d.txt", i)));
        assertEquals(rows.toString(), 1, java.util.Collections.frequency(rows, "Home page mock-up.png"));
    }

    /** A session of the user's own, as the user's app signs in. */
    private static String sessionOf(String email, String password) throws Exception {
        javax.net.ssl.HttpsURLConnection login = (javax.net.ssl.HttpsURLConnection) new java.net.URL(TestServer.get().apiBase() + "login.json").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + email + "&password=" + password).getBytes("UTF-8"));
        return new String(login.getInputStream().readAllBytes(), "UTF-8").replaceAll("(?s).*\"session_id\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    }

    /** A text file uploaded in the session (into a folder, or as a file's new version), as the app's uploader sends it. */
    private static void uploadAs(String session, String query, String name) throws Exception {
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL(TestServer.get().apiBase()
                .replace("/api/", "/dfu?" + query + "&_felix_session_id=" + session)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        c.getOutputStream().write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\nA quote.\r\n--B--\r\n").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** The texts the row's views show. */
    private static void texts(View view, java.util.List<String> into) {
        if (view instanceof android.widget.TextView && view.isShown())
            into.add(((android.widget.TextView) view).getText().toString());
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
            texts(((android.view.ViewGroup) view).getChildAt(i), into);
    }

    /** The names of those the server holds as liking file 452. */
    private static String likersOf452() {
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("\"name\":\"([^\"]*)\"")
                .matcher(AppDriver.serverGet("likes.json?likeable_type=Attachment&likeable_id=452"));
        while (name.find())
            names.add(name.group(1));
        return names.toString();
    }

    /** The first text field within the view. */
    private static EditText editIn(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** The comments list's row that shows the text and takes taps, the list scrolled to it. */
    private static View row(Activity screen, String text) throws Exception {
        RecyclerView list = screen.findViewById(R.id.comments_recycler_id);
        View[] row = new View[1];
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> {
            AppDriver.tick(screen);
            for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                AppDriver.layOut(list.getRootView());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                // a comment just sent takes taps once the server's answer gives it its id
                if (holder != null && AppDriver.rowWith(holder.itemView, text) != null && holder.itemView.findViewById(R.id.comment_like_txt).isClickable())
                    return (row[0] = holder.itemView) != null;
            }
            return false;
        }, 20000));
        return row[0];
    }

    /** The composer the comments screen opened: the text typed and sent; the comments screen comes back. */
    private static void compose(Activity screen, String text) throws Exception {
        ShareScreen share = AppDriver.follow(screen, ShareScreen.class, 10000);
        ((EditText) share.findViewById(R.id.compose_msg)).setText(text);
        AppDriver.tap(share.findViewById(R.id.action_btn));
        assertTrue(share.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }
}
