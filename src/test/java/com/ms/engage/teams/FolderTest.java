package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.CreateFileOrFolder;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A user browses the company's folders into one and sees its files, then creates a folder in it. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    @Test
    public void listsAFoldersFilesAndCreatesAFolder() throws Exception {
        DocsListView files = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Files", DocsListView.class);
        Ui.tapTag(files, R.drawable.hollow_files_folder); // the header's folders button
        DocsListActivity docs = AppDriver.follow(files, DocsListActivity.class, 5000);
        Ui.shows(docs, "Designs", 20000);
        Ui.clickRow(docs, "Designs");
        Activity folder = Ui.waitFor(() -> shadowOf(docs).peekNextStartedActivity() != null, 3000)
                ? AppDriver.follow(docs, DocsListActivity.class, 5000) : docs;
        Ui.shows(folder, "Home page mock-up.png", 20000);
        Ui.shows(folder, "Logos", 1000);

        // the folder's add button, its menu's "new folder" entry, then the form: name, create
        Ui.waitFor(() -> Ui.withTag(folder.getWindow().getDecorView(), R.drawable.action_add) != null, 5000);
        Ui.tapTag(folder, R.drawable.action_add);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.create_folder));
        CreateFileOrFolder create = AppDriver.follow(folder, CreateFileOrFolder.class, 5000);
        ((EditText) create.findViewById(R.id.folder_name)).setText("Icons");
        AppDriver.tap(create.findViewById(R.id.action_btn));
        assertTrue(Ui.waitFor(() -> create.isFinishing(), 20000));
        assertTrue(AppDriver.serverGet("folders/402/files.json").contains("\"Icons\""));
    }
}
