package com.ms.engage.teams;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.DocsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user browses the company's folders into one and sees its files, then creates a folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    @Test
    public void listsAFoldersFilesAndCreatesAFolder() throws Exception {
        Session.start("carol@acme.test", "carol-pass-3");
        DocsListActivity docs = Session.open(DocsListActivity.class, new Intent().putExtra("intentDocId", "0"));
        Session.shows(docs, "Designs", 20000);
        Ui.clickRow(docs, "Designs");
        android.app.Activity folder = Session.waitFor(() -> org.robolectric.Shadows.shadowOf(docs).peekNextStartedActivity() != null, 3000)
                ? com.ms.engage.AppDriver.follow(docs, DocsListActivity.class, 5000) : docs;
        Session.shows(folder, "Home page mock-up.png", 20000);
        Session.shows(folder, "Logos", 1000);

        // the folder screen's "new folder" entry, then the form: name, create
        com.ms.engage.ui.CreateFileOrFolder create = Session.open(com.ms.engage.ui.CreateFileOrFolder.class,
                new Intent().putExtra("folderID", "402").putExtra("isFromUpload", false));
        ((android.widget.EditText) create.findViewById(com.ms.engage.R.id.folder_name)).setText("Icons");
        create.findViewById(com.ms.engage.R.id.action_btn).performClick();
        org.junit.Assert.assertTrue(Session.waitFor(() -> create.isFinishing(), 20000));
        org.junit.Assert.assertTrue(AppDriver.serverGet("folders/402/files.json").contains("\"Icons\""));
    }
}
