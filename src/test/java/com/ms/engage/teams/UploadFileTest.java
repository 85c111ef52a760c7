package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.FileChooserView;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A user long-presses a folder's file and renames it, then uploads a new version of it from the device's storage: the server
 * keeps it as the file's next version (once, with the bytes sent) and tells the file's team the message given with it; the folder
 * lists each file once, under the name the server holds, and the file's sheet works on the server's record, also right after a first upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
    @Test
    public void aNewVersionOfAFileIsUploadedFromItsSheet() throws Exception {
        stubserver.StubServer server = TestServer.get();
        File picked = new File(Environment.getExternalStorageDirectory(), "Home-page-v2.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked);
        DocsListView menuFiles = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Files", DocsListView.class);
        Ui.tapTag(menuFiles, R.drawable.hollow_files_folder); // the header's folders button
        DocsListActivity docs = AppDriver.follow(menuFiles, DocsListActivity.class, 5000);
        Ui.shows(docs, "Designs", 20000);
        Ui.clickRow(docs, "Designs");
        DocsListActivity folder = Ui.waitFor(() -> shadowOf(docs).peekNextStartedActivity() != null, 3000)
                ? AppDriver.follow(docs, DocsListActivity.class, 5000) : docs;
        Ui.shows(folder, "Home page mock-up.png", 20000);

        // the file's long press: its sheet (the entries its owner may use); Rename, the new name: the folder lists it
        Ui.longPress(Ui.text(folder, "Home page mock-up.png"));
        for (String entry : new String[]{"Get link", "Rename", "Share", "Move", "Delete", "Upload new version"})
            Ui.inDialog(entry);
        AppDriver.tap(Ui.inDialog("Rename"));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_task_title)).setText("Home page final.png");
        AppDriver.tap(rename.findViewById(R.id.edit_title_btn_ok));
        Ui.shows(folder, "Home page final.png", 10000);
        assertTrue(files402().contains("\"name\":\"Home page final.png\""));

        // its long press again: "Upload new version", then "Choose file"
        Ui.longPress(Ui.text(folder, "Home page final.png"));
        AppDriver.tap(Ui.inDialog("Upload new version"));
        AppDriver.tap(Ui.inDialog("Choose file"));
        FileChooserView chooser = AppDriver.follow(folder, FileChooserView.class, 5000);
        Ui.shows(chooser, "Home-page-v2.png", 5000);
        AppDriver.tap(AppDriver.rowOf((ListView) chooser.findViewById(R.id.file_list), "Home-page-v2.png"));
        AttachmentPreviewActivity preview = AppDriver.follow(chooser, AttachmentPreviewActivity.class, 5000);
        // Notify ticked, with a message for the people the file is shared with
        String notice = "Signage colours updated to the new palette";
        AppDriver.tap(preview.findViewById(R.id.notify_checkbox));
        ((EditText) preview.findViewById(R.id.caption)).setText(notice);
        AppDriver.tap(preview.findViewById(R.id.action_btn));
        shadowOf(chooser).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(folder).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // the chooser closes and the platform brings the folder back to the front
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(preview);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(folder);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(folder);

        // the server keeps it as the file's second version, in its place (no file is added), with the bytes sent (the
        // notice counts no further version); the folder lists it
        assertTrue(Ui.waitFor(() -> server.requestsCount("replace.json") > 0, 20000));
        assertTrue(Ui.waitFor(() -> files402().contains("\"version\":2"), 20000));
        assertTrue(files402(), !Ui.waitFor(() -> files402().contains("\"version\":3"), 2000));
        assertEquals(java.util.Arrays.toString(java.nio.file.Files.readAllBytes(picked.toPath())), java.util.Arrays.toString(new java.net.URL("https://" + server.domainUrl() + "/files/452/Home-page-v2.png?_felix_session_id="
                + com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get(folder).getString("session_id", "")).openStream().readAllBytes()));
        assertTrue(files402(), files402().contains("\"id\":\"452\",\"name\":\"Home-page-v2.png\",\"size\":" + picked.length()));
        assertEquals(2, files402().split("\"FQ\"").length - 1);
        Ui.shows(folder, "Home-page-v2.png", 1000);
        // its row stands for the file: the folder holds three rows (Logos, the file, the recording), not the former version's too
        assertEquals(3, ((RecyclerView) folder.findViewById(R.id.main_files_list)).getAdapter().getItemCount());
        // its sheet works on the file as the server holds it: its comments are offered, Get link copies its link
        Ui.longPress(Ui.text(folder, "Home-page-v2.png"));
        Ui.inDialog("View comments");
        Ui.forgetStartedScreens(folder);
        AppDriver.tap(Ui.inDialog("Get link"));
        com.ms.engage.ui.ShareDocumentLink link = AppDriver.follow(folder, com.ms.engage.ui.ShareDocumentLink.class, 5000);
        AppDriver.tap(link.findViewById(R.id.copy_btn));
        assertEquals("https://" + TestServer.get().domainUrl() + "/docs/files/452", ((android.content.ClipboardManager) link
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // "+" > Gallery, a photo of the device's gallery, Done: the server keeps it in Designs, which stays open and lists it
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/finish-line.jpg");
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.ms.engage.people.Screens.deviceGallery(photo);
        Ui.tapTag(folder, R.drawable.action_add);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.pick_from_gallery_layout));
        CustomGalleryActivity gallery = AppDriver.follow(folder, CustomGalleryActivity.class, 5000);
        AppDriver.layOut(gallery.getWindow().getDecorView());
        AppDriver.tap(((android.widget.GridView) gallery.findViewById(R.id.gallery_grid)).getChildAt(0));
        AppDriver.tap(gallery, gallery.getString(R.string.done));
        shadowOf(folder).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(folder);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(folder);
        assertTrue(Ui.waitFor(() -> files402().contains("\"name\":\"finish-line.jpg\""), 20000));
        Ui.shows(folder, "finish-line.jpg", 10000);
        assertEquals("Designs", ((android.widget.TextView) folder.findViewById(R.id.activity_title)).getText().toString());
        // right after the upload, once the folder asked again has answered (the row looks the same; a sheet opened before
        // that is the upload's own, closed again), its sheet works on the file as the server holds it: View comments, Get link copies its link
        assertTrue(Ui.waitFor(() -> {
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            if (Ui.text(folder, "finish-line.jpg") == null) return false; // the list redrawn
            Ui.longPress(Ui.text(folder, "finish-line.jpg"));
            android.app.Dialog sheet = ShadowDialog.getLatestDialog();
            try {
                return sheet != before && Ui.inDialog("View comments") != null;
            } catch (AssertionError placeholder) {
                sheet.dismiss();
                return false;
            }
        }, 15000));
        Ui.forgetStartedScreens(folder);
        AppDriver.tap(Ui.inDialog("Get link"));
        com.ms.engage.ui.ShareDocumentLink photoLink = AppDriver.follow(folder, com.ms.engage.ui.ShareDocumentLink.class, 5000);
        AppDriver.tap(photoLink.findViewById(R.id.copy_btn));
        assertEquals("https://" + server.domainUrl() + "/docs/files/" + files402().replaceAll("(?s).*\"id\":\"(\\d+)\",\"name\":\"finish-line.jpg\".*", "$1"),
                ((android.content.ClipboardManager) photoLink.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        photoLink.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(photoLink); // Back: the folder comes to the front again
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(folder);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(folder);
        // tapped, the photo just uploaded opens with its bytes from the server
        assertEquals(java.util.Arrays.toString(java.nio.file.Files.readAllBytes(photo.toPath())), java.util.Arrays.toString(opened(folder, "finish-line.jpg")));

        // the header's sort: its choices show; Name, then Z to A: the folder lists its files by name, last first
        Ui.tapTag(folder, R.drawable.sort_action);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.by_sequence));
        assertTrue(Ui.waitFor(() -> server.requestsCount("order_by=filename, order=asc") > 0, 10000));
        Ui.tapTag(folder, R.drawable.sort_action);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_desc));
        assertTrue(Ui.waitFor(() -> server.requestsCount("order_by=filename, order=desc") > 0, 10000));
        assertTrue(AppDriver.texts(folder), Ui.waitFor(() -> AppDriver.texts(folder).indexOf("Town hall recording.mp4") >= 0
                && AppDriver.texts(folder).indexOf("Town hall recording.mp4") < AppDriver.texts(folder).indexOf("Home-page-v2.png"), 10000));

        // the notice reaches Bob, of the team whose folder holds the file
        AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.serverGet("users/notifications.json?limit=50").contains("\"message\":\"Carol Chen uploaded a new version of Home-page-v2.png: " + notice + "\""));
    }

    /** The bytes the app hands on when the folder's row is tapped. */
    private static byte[] opened(Activity folder, String row) throws Exception {
        Ui.forgetStartedScreens(folder);
        Ui.clickRow(folder, row);
        assertTrue(Ui.waitFor(() -> shadowOf(folder).peekNextStartedActivity() != null, 20000));
        try (java.io.InputStream in = folder.getContentResolver().openInputStream(shadowOf(folder).peekNextStartedActivity().getData())) {
            return in.readAllBytes();
        }
    }

    private static String files402() {
        try { return AppDriver.serverGet("folders/402/files.json"); } catch (Exception e) { return ""; }
    }
}
