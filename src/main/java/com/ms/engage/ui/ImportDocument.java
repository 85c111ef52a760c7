/*
 * Takes files that other apps share into this app, turns each into a local file path wrapped in a
 * CustomGalleryItem, and lets the user choose where to post them. onCreate checks the stored login
 * flag and then calls restoreRecentModels, which reads the incoming intent. For SEND and
 * SEND_MULTIPLE it starts a ShareFilesTask that fills the shared galleryItems list off the main
 * thread. For VIEW it reads a path saved in preferences and shows its name and preview through
 * messages that handleUI applies. onClick then hands galleryItems to the chosen screen under
 * request code 101, onActivityResult finishes or deletes the imported copy based on that screen's
 * result, and onStart writes the current path and a coarse type category back to preferences.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import app.text.CommonHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the share buttons wired in onCreate and as a push notifier that
 * is registered while the screen is resumed.
 */
public class ImportDocument extends EngageBaseActivity implements View.OnClickListener, IPushNotifier {
    private MAToolBar toolBar;

    /**
     * Type taken from the incoming intent. onStart maps the part before its slash to a stored
     * category, and an empty value skips that mapping.
     */
    private String mimeType = "";
    /**
     * Category label (Gallery, Audio or File) of the most recently processed item. The background
     * task writes it, so after a batch it reflects the last item handled.
     */
    private String sourceType;
    /**
     * Path used by the VIEW flow, loaded from the preferences key temp_import_doc_path. When it is
     * set, back, cancel and a 102 result delete that file from the app sandbox.
     */
    private String docPath = null;
    int pendingCount = 0;
    /**
     * Items built by ShareFilesTask and passed as the capturedList extra to whichever screen the
     * user picks. onPostExecute finishes the activity if the list is still empty.
     */
    ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    /**
     * Category of the first item in a multiple share. The value 0 means no item has been seen yet,
     * which is why the TYPE_ codes below start at 1.
     */
    private int firstMediaType = 0;
    private Intent intent;
    /**
     * Category codes compared within a multiple share to detect content of different kinds.
     */
    private int TYPE_GALLERY = 1;
    private int TYPE_AUDIO = 2;
    private int TYPE_FILE = 3;
    /**
     * Set once any item's category differs from the first one. After the loop, every item is then
     * relabelled as File.
     */
    private boolean mixedMediaTypes = false;
    /**
     * Weak reference created in onCreate. Its referent is used throughout as the Context, listener
     * and notifier.
     */
    WeakReference<ImportDocument> activityRef;
    @Override
    public void handleUI(Message msg)
    {
        // Only what == 2 is handled. arg1 selects the update posted by setDocDetailsThumbnail, and
        // obj carries its payload.
        switch (msg.what)
        {
            case 2:
                int msgV = msg.arg1;
                // For -159, obj is the index of the last slash in docPath, so the heading shows
                // the file name padded with spaces. For example, /a/b/report.pdf gives index 4 and
                // the text " report.pdf ".
                if (msgV == -159) {
                    int index = (Integer) msg.obj;
                    TextView heading = findViewById(R.id.heading);
                    heading.setText(CommonHelpers.startBuilder(" ").append(docPath.substring(index + 1)).append(" ").toString());
                } else if (msgV == -160) {
                    ((Integer) msg.obj).intValue();
                } else if (msgV == -161) {
                    // For -161, obj is a drawable that has already been scaled. The background
                    // image view is made visible before the drawable is set.
                    Drawable drawable = (Drawable) msg.obj;
                    ((ImageView) findViewById(R.id.doc_background_image)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.doc_background_image)).setImageDrawable(drawable);
                }

                break;

            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be created first, because every listener registration and helper call below reads
        // it.
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.import_document_layout);

        toolBar = new MAToolBar(activityRef.get(), (Toolbar) findViewById(R.id.headerBar));
        toolBar.setActivityNameWithoutArrowAppIcon(getString(R.string.str_share));

        findViewById(R.id.selectTeam).setOnClickListener(activityRef.get());
        findViewById(R.id.in_message).setOnClickListener(activityRef.get());
        findViewById(R.id.send_imported_doc).setOnClickListener(activityRef.get());
        findViewById(R.id.cancel_imported_doc).setOnClickListener(activityRef.get());
        findViewById(R.id.to_all_my_followers).setOnClickListener(activityRef.get());
        // When the app type is 7, the card for posting to followers is hidden.
        if (EngageApp.getAppType() == 7) {
            findViewById(R.id.cardViewToMyFollowing).setVisibility(View.GONE);
        }

        // The chat option is wired only when AppManager.isMangoChat is set; otherwise its whole
        // row is hidden.
        if (AppManager.isMangoChat) {
            findViewById(R.id.in_a_chat).setOnClickListener(activityRef.get());
        } else {
            findViewById(R.id.in_a_chat_layout).setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.in_message_text_view)).setText(String.format(getString(R.string.str_in_project), ConfigurationCache.MessageActionName));

        // The flag defaults to true here, so a missing value counts as signed out. In that case a
        // sign-in prompt is posted and the activity finishes without reading the intent.
        boolean last_logged_in = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in",true);

        if(last_logged_in)
        {
            Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.please_sign_in)+" "+Utility.getApplicationName(this));
            mHandler.sendMessage(msg);
            finish();
        }
        else
        {
            // Only a signed-in user reaches the intent parsing.
            restoreRecentModels();
        }
    }



    @Override
    protected void onNewIntent(Intent intent)
    {
        // Keeps the new intent in the field. restoreRecentModels reassigns this field from
        // getIntent() each time it runs.
        activityRef.get().intent = intent;
        super.onNewIntent(intent);
    }



    /**
     * Dispatches on the intent action. It runs from onCreate and again after storage permission is
     * granted, so each branch that requests permission returns at once and relies on
     * onRequestPermissionsResult to call back in.
     */
    private void restoreRecentModels()
    {
        boolean isArraylist = true;
        intent = getIntent();
        Bundle extras = intent.getExtras();
        mimeType = intent.getType();
        // For a multiple share, the stream extra can arrive as a list or as a single Uri. A single
        // Uri is wrapped into a one-element list so both forms take the same path.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && mimeType != null)
        {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if(uris == null) {
                Uri uri = ((Uri) extras.get(Intent.EXTRA_STREAM));
                if (uri != null) {
                    uris = new ArrayList<>();
                    uris.add(uri);

                } else {
                    isArraylist = false;
                }
            }

            if(!isArraylist){
                return;
            }
            // More than 10 items are refused with a toast, while exactly 10 are accepted.
            if(uris.size() > 10){
                Utility.showHeaderToast(activityRef.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
                return;
            }

            if(!PermissionUtil.checkStoragePermission(activityRef.get())){
                PermissionUtil.askStorageStatePermission(activityRef.get());
                return;
            }

            // The task receives the list and a null single Uri; the SEND branch below does the
            // reverse.
            ShareFilesTask task = new ShareFilesTask(uris, intent.getAction(), null, mimeType);
            task.execute(new String[0]);
        }
        else if (Intent.ACTION_SEND.equals(intent.getAction()))
        {
            // A single share with no stream Uri cannot be read, so the user is told and the
            // activity ends.
            Uri uri = ((Uri) extras.get(Intent.EXTRA_STREAM));

            if(uri == null) {
                Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.unable_to_read_file));
                mHandler.sendMessage(msg);
                finish();
                return;
            }

            if(!PermissionUtil.checkStoragePermission(activityRef.get())){
                PermissionUtil.askStorageStatePermission(activityRef.get());
                return;
            }

            ShareFilesTask task = new ShareFilesTask(null, intent.getAction(), uri, mimeType);
            task.execute(new String[0]);
        }
        else  {

            // VIEW intents carry no stream. The path comes from the preferences that onStart
            // wrote, and without that path there is nothing to show, so the activity closes.
            if (Intent.ACTION_VIEW.equals(intent.getAction()))
            {
                SharedPreferences pulsePrefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                docPath = pulsePrefs.getString("temp_import_doc_path", null);

                if(docPath!= null)
                {
                    setDocDetailsThumbnail(docPath);
                }
                else
                {
                    finish();
                }


            }
        }
    }

    /**
     * Resolves shared Uris to readable local files off the main thread and appends one
     * CustomGalleryItem per usable item to galleryItems. onPreExecute shows the progress dialog,
     * and onPostExecute dismisses it and closes the activity when nothing was collected.
     */
    private class ShareFilesTask extends AsyncTask {
        String action;
        Uri uri;
        ArrayList<Uri> uris;
        String mimeType;

        /**
         * The caller passes either the list or the single Uri, matching the action, and leaves the
         * other null.
         */
        public ShareFilesTask(ArrayList<Uri> uris, String action, Uri uri, String mime) {
            this.action = action;
            this.uri = uri;
            this.uris = uris;
            this.mimeType = mime;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object...params) {

            CustomGalleryItem customGalleryItem;
            String path,processedPath;

            // Single-share path. A file Uri that points inside the app's own data directory is
            // dropped without adding an item.
            if (Intent.ACTION_SEND.equals(this.action) && this.mimeType != null) {

                if ("file".equalsIgnoreCase(this.uri.getScheme()) && isInAppDataDir(this.uri.getPath())) {
                    return null;
                }
                // A file Uri already names a path. A content Uri is looked up through the media
                // store DATA column, which can give null.
                processedPath = "file".equalsIgnoreCase(this.uri.getScheme())
                        ? this.uri.getPath()
                        : getPath(this.uri);
                // The path is encoded here and decoded again below before it is used.
                processedPath = Uri.encode(processedPath);

                // The content is copied into the temp folder, under a name from buildFileName,
                // when the provider gives no usable path or when the Uri comes from the photos or
                // downloads providers.
                if (isGooglePhotosUri(this.uri) || isDownloadsDocument(this.uri) || processedPath == null) {
                    String fileName = null;
                    fileName = buildFileName(uri + "",this.mimeType);
                    path = savefile(uri, fileName);
                } else {
                    path = Uri.decode(processedPath);
                }
                // The mime prefix picks the label stored on the item. Image and video both use the
                // Gallery source, while audio and everything else get their own.
                if (this.mimeType.startsWith("image/")) {
                    sourceType = "Gallery";
                    customGalleryItem = createGalleryItem(this.uri, "Image", path);
                    if(customGalleryItem == null){
                        return null;
                    }
                } else if (this.mimeType.startsWith("video/")) {
                    sourceType = "Gallery";
                    customGalleryItem = createGalleryItem(this.uri, "Video", path);
                    if(customGalleryItem == null){
                        return null;
                    }
                }else if (this.mimeType.startsWith("audio/")) {
                    sourceType = "Audio";

                    customGalleryItem = createGalleryItem(this.uri, sourceType, path);
                    if(customGalleryItem == null){
                        return null;
                    }
                } else {
                    sourceType = "File";
                    customGalleryItem = createGalleryItem(this.uri, sourceType, path);
                    if(customGalleryItem == null){
                        return null;
                    }
                }

                // This line is reached only with a non-null item, because each failed build above
                // returns early and leaves the list as it was.
                galleryItems.add(customGalleryItem);

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(this.action)
                    && this.mimeType != null && uris != null) {

                String mimeType = null;

                // Each Uri is handled on its own. A failed build skips only that Uri, so the list
                // can end shorter than the input.
                for (int i = 0; i < uris.size(); i++) {

                    if("file".equalsIgnoreCase(this.uris.get(i).getScheme())){
                        if (isInAppDataDir(this.uris.get(i).getPath())) {
                            continue;
                        }
                        // The resolver's type is preferred. When it is missing, the type is
                        // guessed from the path's extension; for example, a path ending in .jpg
                        // maps to image/jpeg.
                        mimeType = activityRef.get().getContentResolver().getType(uris.get(i));
                        if(mimeType == null || mimeType.length()==0) {
                            mimeType = getMimeType(Uri.encode(this.uris.get(i).getPath()));
                        }
                        processedPath = Uri.encode(this.uris.get(i).getPath());
                    }else {
                        mimeType =activityRef.get().getContentResolver().getType(uris.get(i));
                        if(mimeType == null || mimeType.length()==0) {
                            mimeType = getMimeType(Uri.encode(this.uris.get(i).getPath()));
                        }
                        processedPath = Uri.encode(getPath(this.uris.get(i)));
                    }

                    if (isGooglePhotosUri(this.uris.get(i)) || isDownloadsDocument(this.uris.get(i)) || processedPath == null) {
                        String fileName = null;
                      fileName = buildFileName(uris.get(i) + "",mimeType);
                        path = savefile(uris.get(i), fileName);
                    } else {
                        path = Uri.decode(processedPath);
                    }

                    // Unlike the single-share path, a null type here falls through to the File
                    // category.
                    int currentMediaType;
                    if (mimeType!=null && mimeType.startsWith("image/")) {
                        sourceType = "Gallery";
                        currentMediaType = TYPE_GALLERY;
                        customGalleryItem = createGalleryItem(this.uris.get(i), "Image", path);
                        if(customGalleryItem != null){
                            galleryItems.add(customGalleryItem);
                        }

                    } else if (mimeType!=null && mimeType.startsWith("video/")) {
                        sourceType = "Gallery";
                        currentMediaType = TYPE_GALLERY;
                        customGalleryItem = createGalleryItem(this.uris.get(i), "Video", path);
                        if(customGalleryItem != null){
                            galleryItems.add(customGalleryItem);
                        }
                    } else if (mimeType!=null && mimeType.startsWith("audio/")) {
                        sourceType = "Audio";
                        currentMediaType = TYPE_AUDIO;
                        customGalleryItem = createGalleryItem(this.uris.get(i), sourceType, path);
                        if(customGalleryItem != null){
                            galleryItems.add(customGalleryItem);
                        }
                    }else {
                        sourceType = "File";
                        currentMediaType = TYPE_FILE;
                        customGalleryItem = createGalleryItem(this.uris.get(i), sourceType, path);
                        if(customGalleryItem != null){
                            galleryItems.add(customGalleryItem);
                        }
                    }

                        // The first handled Uri fixes the reference category, and any later one
                        // with a different category marks the batch as mixed. For example, image,
                        // image, audio gives 1, 1, 2 and sets mixedMediaTypes. The category is
                        // recorded even when that Uri's item could not be built.
                        if (firstMediaType == 0) {
                            firstMediaType = currentMediaType;
                        }

                        if (currentMediaType != firstMediaType && !mixedMediaTypes) {
                            mixedMediaTypes = true;
                        }
                    }

                // Mixed media types are all shared as plain files
                if (mixedMediaTypes) {
                    int size = galleryItems.size();
                    for (int i = 0; i < size; i++) {
                        CustomGalleryItem customGalleryItem1 = galleryItems.get(i);
                        // Only the mimeType label changes; the type field keeps the extension that
                        // getMimeType produced.
                        customGalleryItem1.mimeType = "File";
                        galleryItems.set(i, customGalleryItem1);
                        sourceType = "File";
                    }
                }
            }
            // Every path returns null. Results reach the UI only through galleryItems and
            // sourceType.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            String msg = (String) o;
             if(progressDialog_new != null){
                progressDialog_new.dismiss();
            }

             // An empty list means no shared item could be read, so the malformed-url message is
             // shown and the activity closes.
             if(galleryItems != null && galleryItems.size() == 0 ){

                 Utility.showHeaderToast(activityRef.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                 finish();
             }else{
                 super.onPostExecute(msg);

             }
        }
    }

    /**
     * The text that CommonHelpers takes after the last slash of the Uri string becomes the
     * candidate name. If that text has no dot, the name becomes a timestamp plus the part of the
     * mime type after its slash, so image/png gives a .png extension.
     */
    String buildFileName(String uri, String mimeType) {
        String fileName = CommonHelpers.substringAfterLastIndexOf( uri, "/" , 1);
        String fileExtention;
        if(fileName.indexOf(".") == -1){
            fileExtention = CommonHelpers.substringAfterIndexOf( mimeType , "/" , 1);
            fileName = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis());
            fileName = fileName + "." + fileExtention;
        }
        return fileName;
    }

    /**
     * Copies the Uri's content into the configured temp folder and returns its absolute path. It
     * returns an empty string when the name would land outside that folder or when any step
     * throws.
     */
    public String savefile(Uri sourceUri, String fileName) {
        String destinationPath = "";
        try {

            File baseDir = new File(getResources().getString(R.string.sdcard_temp_folder_path));
            File outFilePath = new File(baseDir, fileName);
            // Comparing canonical paths, with a trailing separator added, makes the containment
            // test exact. A name with .. segments that leaves the folder, or a sibling folder that
            // shares its prefix, does not match.
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!outFilePath.getCanonicalPath().startsWith(basePath)) {
                return destinationPath;
            }
            // mkdirs on the full output path creates any missing parent folders along with a
            // directory of that name. The following delete removes that leaf, or a file left from
            // before, so the stream can create a fresh file.
            if (!outFilePath.exists()) {
                outFilePath.mkdirs();
            }
            if (outFilePath.exists()) {
                outFilePath.delete();
            }

            // try-with-resources closes both streams even when the copy throws.
            try (InputStream inputStream = getContentResolver().openInputStream(sourceUri);
                 OutputStream outputStream = new FileOutputStream(outFilePath, false)) {
                byte[] buffer = null;
                int bufsize = 1024;
                int bytesRead = inputStream.available();

                // A fixed buffer: available() may report the whole size of a large file
                buffer = new byte[bufsize];
                // Copies in 1 KB chunks until read returns -1, writing only the bytes actually
                // read each time.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                outputStream.flush();
            }
            destinationPath = outFilePath.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result here makes createGalleryItem return null for this Uri.
        return destinationPath;
    }

    /**
     * Builds an item from the local path. Name, size and modified time come from the file,
     * mimeType holds the passed label (Image, Video, Audio or File), and type holds the extension
     * from getMimeType. It returns null for an empty path or on any exception.
     */
    private CustomGalleryItem createGalleryItem(Uri uri, String type, String path) {
        CustomGalleryItem customGalleryItem = null;
        try{
            customGalleryItem = new CustomGalleryItem();
            String mime = getMimeType(uri);
            customGalleryItem.id = System.currentTimeMillis() + "";
            if (path != null && path.length() != 0) {
                customGalleryItem.sdcardPath = Uri.decode(path);
                File outFilePath = new File(customGalleryItem.sdcardPath);
                customGalleryItem.mimeType = type;
                // The id is the File's hash as text, replacing the timestamp id set above. The
                // hash is derived from the path, so the same path always gives the same id.
                customGalleryItem.id = outFilePath.hashCode() + "";
                customGalleryItem.updatedAt = System.currentTimeMillis();
                customGalleryItem.fileName = outFilePath.getName();
                customGalleryItem.type = mime;
                customGalleryItem.isSeleted = false;
                customGalleryItem.fileSize = outFilePath.length() + "";
                // updatedAt is overwritten here with the file's last-modified time.
                customGalleryItem.updatedAt = outFilePath.lastModified();

                // Audio items also get a duration. The metadata value in milliseconds is converted
                // to whole seconds and formatted as mm:ss; for example, 125000 ms becomes 125 s
                // and 02:05.
                if(type.equals("Audio")){
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    String durationStr;
                    try {
                        mmr.setDataSource(customGalleryItem.sdcardPath);
                        durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        mmr.release();
                    }
                    if(durationStr!=null) {
                        if (durationStr.length() != 0) {
                           long durationMillis = Long.parseLong(durationStr);
                           long duration = TimeUnit.SECONDS.convert(durationMillis, TimeUnit.MILLISECONDS);
                           customGalleryItem.duration = String.format("%02d:%02d",
                                   duration / 60,
                                   (duration % 60));
                       }
                    }
                }

                return customGalleryItem;
            } else {
                return null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

   @Override
    protected void onStart()
    {
        super.onStart();
        // Saves docPath and the import flag on every start, so a later VIEW launch can find the
        // document.
        SharedPreferences pulsePrefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pulsePrefs.edit();
        editor.putString("temp_import_doc_path", docPath);
        editor.putBoolean("isImportDocumentFlow",true);

        // Only the text before the first slash is compared. For example, video/mp4 stores video
        // and text/plain stores file, while other prefixes leave the stored category unchanged.
        if (mimeType != null && mimeType.length() > 0) {
            if (mimeType.substring(0, mimeType.indexOf("/")).equals("image")) {
                editor.putString("temp_import_doc_mime_type", "image");
            } else if (mimeType.substring(0, mimeType.indexOf("/")).equals("video")) {
                editor.putString("temp_import_doc_mime_type", "video");
            } else if (mimeType.substring(0, mimeType.indexOf("/")).equals("audio")) {
                editor.putString("temp_import_doc_mime_type", "audio");
            } else if (mimeType.substring(0, mimeType.indexOf("/")).equals("application")) {
                editor.putString("temp_import_doc_mime_type", "application");
            } else if (mimeType.substring(0, mimeType.indexOf("/")).equals("file") || mimeType.substring(0, mimeType.indexOf("/")).equals("text")) {
                editor.putString("temp_import_doc_mime_type", "file");
            }
        }
        // commit writes synchronously, so the values are in place before the activity moves on.
        editor.commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();


        // Registers for pushes while the screen is in front; onStop unregisters the same instance.
        if(PushService.getPushService()!=null && activityRef != null)
            PushService.getPushService().registerPushNotifier(activityRef.get());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if(PushService.getPushService()!=null)
            PushService.getPushService().unRegisterPushNotifier(activityRef.get());
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back counts as cancelling. The imported copy from the VIEW flow is deleted, and
        // returning true consumes the event so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(docPath != null)
            {
                FileUtility.deleteImportedDocFromAppSandbox(docPath, getApplicationContext());
            }
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {

        // The flag defaults to false here, unlike in onCreate, so a missing value counts as signed
        // in for these actions.
        boolean last_logged_in = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in",false);

        // Every action needs mounted external storage. Otherwise a toast names docPath and reports
        // that the card is not mounted.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            // Uploading needs canShowImage. When isLatestServer returns 1, the user goes to the
            // docs list carrying the items; any other value opens the older upload screen.
            if (v.getId() == R.id.open_upload_screen) {
                if (Utility.canShowImage(activityRef.get())) {
                    if (!last_logged_in) {
                        if(Utility.isLatestServer(activityRef.get()) == 1){
                            Intent uploadDoc = new Intent(activityRef.get(), DocsListActivity.class);
                            uploadDoc.putExtra("shareValue",230);
                            uploadDoc.putExtra("intentDocId","0");
                            uploadDoc.putExtra("isFromSharePhotoVideo",true);
                            uploadDoc.putExtra("showTeamSelection",true);
                            uploadDoc.putExtra("capturedList",galleryItems);
                            isActivityPerformed = true;
                            startActivityForResult(uploadDoc, 101);
                            finish();
                            return;
                        }else{
                            Intent intent = new Intent(getApplicationContext(), UploadImportedDocument.class);
                            intent.putExtra("isShareFlow",true);
                            isActivityPerformed = true;
                            startActivityForResult(intent, 101);
                        }
                    } else {
                        showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }

                } else {
                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                }

            }else if (v.getId() == R.id.send_imported_doc) {

                if (Utility.canShowImage(activityRef.get())) {
                    if (!last_logged_in) {
                        // The send actions come from Utility and are copied, in the same order,
                        // into the array the dialog shows. Option 1 is preselected, and
                        // ImportShareDialogListener handles the choice.
                        String[] sendDocActions = Utility.getSendDocActions(activityRef.get());

                        ArrayList<String> actionList = new ArrayList<>();
                        for (int i = 0; i < sendDocActions.length; i++) {
                            actionList.add(sendDocActions[i]);
                        }

                        String[] items = new String[actionList.size()];
                        for (int i = 0; i < actionList.size(); i++) {
                            items[i] = actionList.get(i);
                        }

                        int currentSetting = 1;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
                        builder.setIcon(0);
                        builder.setTitle(getString(R.string.str_attach));
                        builder.setSingleChoiceItems(items, currentSetting, new ImportShareDialogListener(this));

                        builder.show();
                    } else {
                        showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                } else {
                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                }

            } else if (v.getId() == R.id.in_message){
                sendDirectMessage();
            } else if (v.getId() == R.id.selectTeam){
                openShareScreen(true);
            } else if (v.getId() == R.id.to_all_my_followers){
                openShareScreen(false);
            } else if (v.getId() == R.id.in_a_chat) {
                // Sharing into a chat passes the collected items to the colleague and team picker,
                // then closes this screen.
                Intent intent = new Intent(activityRef.get(), MAColleagueTeamShare.class);
                intent.putExtra("capturedList",galleryItems);
                startActivityForResult(intent, 101);

                isActivityPerformed = true;
                finish();
            } else if (v.getId() == R.id.cancel_imported_doc)
            {
                // Cancel removes the copy from the VIEW flow, if there is one, before closing.
                if(docPath != null)
                {
                    FileUtility.deleteImportedDocFromAppSandbox(docPath, getApplicationContext());
                }
                isActivityPerformed = true;
                finish();
            }

        }
        else
        {

            StringBuilder builder = new StringBuilder().append(getString(R.string.cant_download_str)).append(" ");
            CommonHelpers.appendThreeToBuilder(builder, docPath, ".", " ");
            MAToast.makeText(activityRef.get(), builder.append(getString(R.string.sdcard_not_mounted_str)).toString(), Toast.LENGTH_LONG);

        }

    }

    /**
     * Opens ShareScreen in direct-message mode with the collected items and the dropdown hidden,
     * then finishes this screen right after the launch.
     */
    public void sendDirectMessage() {
        Intent uploadDoc = new Intent(activityRef.get(), ShareScreen.class);
        uploadDoc.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
        uploadDoc.putExtra("isDirectMessage",true);
        uploadDoc.putExtra("capturedList",galleryItems);
        uploadDoc.putExtra("hideDropDown",true);
        startActivityForResult(uploadDoc, 101);
        isActivityPerformed = true;
        finish();
    }

    /**
     * selectTeam decides whether the share screen starts with team selection (true) or as a post
     * to all followers (false).
     */
    private void openShareScreen(boolean selectTeam){
        Intent uploadDoc = new Intent(activityRef.get(), ShareScreen.class);
        uploadDoc.putExtra("FILTER_STRING", getString(R.string.share_an_update));
        uploadDoc.putExtra("capturedList",galleryItems);
        uploadDoc.putExtra("showTeam",selectTeam);
        uploadDoc.putExtra("hideDropDown",true);
        startActivityForResult(uploadDoc, 101);
        isActivityPerformed = true;
        finish();
    }

    /**
     * Sends UI updates through mHandler instead of setting views directly; hiding the image layout
     * is the only direct view change. The name heading is posted only when the path contains a
     * slash.
     */
    protected void setDocDetailsThumbnail(String path)
    {
        int index = path.lastIndexOf("/");

        if(index > -1 && index < path.length()) {

            Message message = mHandler.obtainMessage(2, -159, -159, index);
            mHandler.sendMessage(message);
        }

        // The suffix from the first dot in the path decides whether an image preview is attempted.
        int dotIndex = path.indexOf(".");

        if(dotIndex > -1 && dotIndex < path.length()) {
            Message message;
            if (!(FileUtility.isImage(path.substring(dotIndex))))
            {
                message = mHandler.obtainMessage(2, -160, -160, dotIndex);
            }
            else
            {
                findViewById(R.id.doc_image_layout).setVisibility(View.GONE);
                // The preview is landscape, 400x300, by default. A bitmap at least as tall as it
                // is wide is scaled to 300x400, so 1080x1920 and square images both become
                // 300x400.
                int widthBitmap =400;
                int heightBitmap =300;
                Bitmap bmp = Utility.getDrawableFromPath(path);
                if(bmp != null)
                {
                    if(bmp.getHeight() >= bmp.getWidth())
                    {
                        widthBitmap=300;
                        heightBitmap=400;
                    }

                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, widthBitmap, heightBitmap, true);
                    BitmapDrawable drawable = new BitmapDrawable(scaled);
                    // The source is recycled only when createScaledBitmap returned a new bitmap,
                    // because it can return the same object.
                    if (scaled != bmp) {
                        bmp.recycle();
                    }
                    message = mHandler.obtainMessage(2, -161, -161, drawable);
                }
                else
                {
                    // If the image cannot be decoded, the non-image message is sent with the slash
                    // index.
                    message = mHandler.obtainMessage(2, -160, -160, index);
                }
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * Guesses a full mime type from the URL's extension using the platform table, and returns null
     * when the extension is not known.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * Despite the shared name, this returns a lowercase extension rather than a mime type. For a
     * content Uri the resolver's type is mapped back to an extension, so image/jpeg gives jpg; for
     * any other scheme the extension is read from a Uri built for the path.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getContentResolver();
            mimeType = cr.getType(uri);
            mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        } else {
            // Above Marshmallow the path goes through the app's file provider Uri; older versions
            // use a plain file Uri.
            String reqUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Utility.getFileProvider(activityRef.get(),new  File(uri.getPath())).toString() :  Uri.fromFile(new File(uri.getPath())).toString();
            mimeType = MimeTypeMap.getFileExtensionFromUrl(reqUri);
        }
        return mimeType == null ? null : mimeType.toLowerCase();
    }

    /**
     * Queries the DATA column for the Uri and returns the first row's value. It returns null when
     * the cursor is null or when the column, the row or the query fails with an exception.
     */
    public String getPath(Uri uri) {
        String filePath = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    filePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return filePath;
    }

    /**
     * True when the authority contains the given package prefix. Such Uris are copied into the
     * temp folder instead of being read by path.
     */
    public boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().contains("com.google.android.apps");
    }

    /**
     * Matches the downloads documents provider exactly; its Uris are copied as well.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Canonical paths resolve .. segments and links before the prefix test, and the trailing
     * separator stops a sibling such as data_x from matching. A path that cannot be resolved
     * counts as inside, so the caller skips that Uri.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(dataDir);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {


        // Only request 101 is handled here. Result 102 deletes the imported copy. Any handled
        // result other than cancel marks the app as minimized, clears the passcode-shown flag and
        // finishes.
        if(requestCode == 101 && (resultCode == 102 || resultCode == Activity.RESULT_CANCELED) )
        {

            if(resultCode == 102)
            {
                if(docPath != null)
                {
                    FileUtility.deleteImportedDocFromAppSandbox(docPath, getApplicationContext());
                }
            }

            if(resultCode != Activity.RESULT_CANCELED)
            {
                SharedPreferences.Editor pulsePrefsEditor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                pulsePrefsEditor.putBoolean("isMinimized", true);
                pulsePrefsEditor.putBoolean("isPasscodeScreenShown", false);

                isActivityPerformed = true;
                pulsePrefsEditor.commit();
                finish();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each requested permission is checked in turn. One that still needs a rationale clears
        // the flag, a granted one sets it, and one denied with no rationale opens the settings
        // dialog and ends the loop. The permission checked last decides the flag.
        boolean allPermissionsGranted = false;
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    allPermissionsGranted = false;
                } else if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = true;
                } else {
                    allPermissionsGranted = false;
                    PermissionUtil.showPermissionDialogSetting(activityRef.get(), permission, true);
                    break;
                }
            }

            // restoreRecentModels runs again only when storage permission now holds, resuming the
            // share flow that returned early.
            if (allPermissionsGranted) {
                if (PermissionUtil.checkStoragePermission(activityRef.get())) {
                    restoreRecentModels();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Pushes arrive while this screen is registered, but the method leaves the screen unchanged.
     */
    @Override
    public void gotPush(HashMap message) {
    }
}
