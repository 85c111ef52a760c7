package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.FileChooserView;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A user picks a file from the device's storage for a folder: the server keeps it there and the folder lists it. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
    @Test
    public void aFileFromTheDeviceIsUploadedIntoAFolder() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "Brand_brief.txt").toPath(), "Colours and fonts".getBytes());
        DocsListView menuFiles = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Files", DocsListView.class);
        Ui.tapTag(menuFiles, R.drawable.hollow_files_folder); // the header's folders button
        DocsListActivity docs = AppDriver.follow(menuFiles, DocsListActivity.class, 5000);
        Ui.shows(docs, "Designs", 20000);
        Ui.clickRow(docs, "Designs");
        DocsListActivity folder = Ui.waitFor(() -> shadowOf(docs).peekNextStartedActivity() != null, 3000)
                ? AppDriver.follow(docs, DocsListActivity.class, 5000) : docs;
        Ui.shows(folder, "Home page mock-up.png", 20000);

        // the folder's "choose file" step (handleSelectFiles; only a file's "Upload new version" leads there: README known limits):
        // the device's files, the file ticked, Next, Upload on the preview
        folder.handleSelectFiles(null);
        FileChooserView chooser = AppDriver.follow(folder, FileChooserView.class, 5000);
        Ui.shows(chooser, "Brand_brief.txt", 5000);
        AppDriver.tap(AppDriver.rowOf((ListView) chooser.findViewById(R.id.file_list), "Brand_brief.txt"));
        AppDriver.tap(chooser.findViewById(R.id.action_btn));
        AttachmentPreviewActivity preview = AppDriver.follow(chooser, AttachmentPreviewActivity.class, 5000);
        AppDriver.tap(preview.findViewById(R.id.action_btn));
        shadowOf(chooser).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(folder).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertTrue(Ui.waitFor(() -> files402().contains("Brand_brief.txt"), 20000));
        Ui.shows(folder, "Brand_brief.txt", 1000);
    }

    private static String files402() {
        try { return AppDriver.serverGet("folders/402/files.json"); } catch (Exception e) { return ""; }
    }
}
