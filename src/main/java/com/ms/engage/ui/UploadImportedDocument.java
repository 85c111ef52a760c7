/*
 * Hosts the screen for uploading one local file into a documents folder. The file comes either
 * from a path stored in shared preferences during an import flow or from an attachment picker, and
 * the user sets title, description, tags, folder, visibility and colleagues before uploading.
 * callOnCreate builds the layout and picks a default folder, callOnStart loads a pending import,
 * and the callOnCreate, callOnStart, callOnResume sequence is rerun once the service finishes
 * starting. Pressing upload hands the file to UploadFileInBackground with this activity as
 * listener; its reply reaches handleUploadDoc, which queues a type-59 transaction whose own reply
 * arrives in cacheModified. The picker, folder browser and colleague screens report back through
 * onActivityResult, and mHandler messages carry user-facing text and a delayed close.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.UploadFileInBackground;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import app.text.CommonHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MModel;

/**
 * Acts as click handler for its own views, HTTP response listener, push notifier and upload
 * listener, so the views, upload task, transaction queue and push service all call back into this
 * one instance.
 */
public class UploadImportedDocument extends EngageBaseActivity implements View.OnClickListener,IHttpResponseListener, IPushNotifier, IFileUploadListener  {
    /**
     * Colleagues chosen for restricted sharing, deduplicated by id when rebuilt in
     * onActivityResult; storeRecentModels turns it into the id list sent with the upload, and it
     * is emptied after a successful upload.
     */
    private ArrayList<EngageUser> selectedColleagues;
    /**
     * Visibility code sent with the upload: R, P or D from setVisibilityFromIndex, or G when the
     * chosen folder belongs to a conversation; only R makes handleUploadDoc send colleague ids and
     * notify Y.
     */
    private String visibilityType;
    /**
     * isShareFlow is read from the launch extras and only logged here; detailsExpanded tracks
     * whether the description and tags panel is open and is reset on each resume.
     */
    private boolean isShareFlow, detailsExpanded;

    /**
     * Title of the file: first the picked or imported name, then replaced by the trimmed title
     * field when upload is pressed, and used in the success message.
     */
    private String fileName = "";
    /**
     * Display path for the folder view; when it stays empty the select-folder hint is shown
     * instead.
     */
    private String folderPath = "";
    /**
     * Target folder id; an empty value or "0" blocks the upload in onClick, and after a successful
     * upload it is remembered in Cache.lastUploadFolderId as the next default.
     */
    private String folderId = "";
    /**
     * Local path of the file to upload, from the import preference or the picker's path extra; it
     * also drives the preview, the extension sent to the server and the file clean-up after upload
     * or on back.
     */
    private String filePath = null;
    /**
     * Set from the RequestCode extra of a returned result and reset to -1 in callOnResume; values
     * 1, 3 and 5 make the file at filePath get deleted after upload or on back.
     */
    private int requestCode = -1;
    /**
     * Read from the from_side_navigation extra; it picks the drawer layout and changes what the
     * back key, home button and title logo do.
     */
    private boolean fromSideNavigation = false;
    /**
     * Folder id handed back as the oldFolderId extra when a caller gets a cancelled result on
     * back: the launch folder id, or "0" when the folder was taken from the cache.
     */
    private String oldFolderId = "";
    /**
     * Labels of the visibility dialog, rebuilt each time it opens, with a fourth apply-parent
     * label when the folder allows it.
     */
    String[] visibilityOptions = null;

    /**
     * Non-cancelable dialog shown while the file uploads; restoreRecentModels dismisses it and
     * drops uploadTask with it.
     */
    private Dialog progressDialog;
    /**
     * Created in callOnCreate when still null and used for the thumbnail preview of the picked
     * file.
     */
    private ImageLoader imageLoader;
    private TextView folderPathView;
    /**
     * Set when an upload begins in onClick and cleared by restoreRecentModels together with the
     * dialog.
     */
    private UploadFileInBackground uploadTask;
    /**
     * Weak self-reference passed to listeners, loaders, toasts and the transaction; created in
     * onCreate before callOnCreate, which uses it right away.
     */
    private WeakReference<UploadImportedDocument> activityRef;

    /**
     * Fills the preview from the imported file or the picker result, or reports that no file could
     * be read.
     */
    private void populateImportedDocument(Intent aData) {
        String docPath = "", mimetype = null, size = "";
        // The stored import path is used when the import flag is set; otherwise it is overwritten
        // below by the picker's path extra.
        filePath = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString( "temp_import_doc_path", null);
        boolean isImportDocumentFlow = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean( "isImportDocumentFlow", false);

        // Reached only with no picker data and no stored path. If the stored path is an empty
        // string rather than null, a close is also scheduled: the thread posts what 2, arg1 -189
        // with a 1000 ms delay, which handleUI turns into finish(). Example: a null path shows the
        // error only; "" shows it and closes about a second later.
        if ( ( null == aData ) && ( filePath == null || filePath.isEmpty()) ) {
            Message message = mHandler.obtainMessage( -1, 1, 1, getString( R.string.unable_to_read_file ));
            mHandler.sendMessage( message );
            if (filePath != null) {
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage( 2, -189, -189 );
                        mHandler.sendMessageDelayed( msg, 1000 );
                    }
                }.start();
            }
        } else {
            // Import flow: name, size and mime type are derived from the file on disk. Example: a
            // 2048-byte file gives the size string "2048", which the size check below receives.
            if (isImportDocumentFlow && ( filePath != null && !filePath.isEmpty() )) {
                File file = new File(filePath);
                docPath = filePath;
                fileName = CommonHelpers.substringAfterLastIndexOf(docPath, "/", 1);
                size = CommonHelpers.newBuilderFromString("").append(file.length()).toString();
                mimetype = FileUtility.getMimeType(docPath);
            } else if (aData != null) {
                Bundle extra = aData.getExtras();
                if (extra != null) {
                    fileName = extra.getString("name");
                    docPath = extra.getString("path");
                    filePath = docPath;
                    size = extra.getString("size");
                    mimetype = extra.getString("mimetype");
                }
            }

            //File too large to upload
            if ( FileUtility.checkForFileSize( size ) ){
                // Returns before switching the screen into preview mode, so the empty picker
                // background stays visible and only the error is posted.
                Message message = mHandler.obtainMessage( -1, 1, 1, getString( R.string.unable_to_upload_large_file ));
                mHandler.sendMessage( message );
                return;
            }

            // Switches from the empty picker state to the preview state with edit and upload
            // buttons; cacheModified reverses these after a successful upload.
            findViewById( R.id.doc_view_bg ).setVisibility( View.GONE );
            findViewById( R.id.edit_btn_layout ).setVisibility( View.VISIBLE );
            findViewById( R.id.edit_details_btn ).setVisibility( View.VISIBLE );
            findViewById( R.id.upload_btn_layout ).setVisibility( View.VISIBLE );
            findViewById( R.id.upload_btn ).setVisibility( View.VISIBLE );

            EditText doc_title = ( EditText ) findViewById( R.id.doc_title );
            Utility.setEmojiFilter( doc_title );
            doc_title.setVisibility( View.VISIBLE );
            doc_title.setText( fileName );
            findViewById( R.id.doc_sub_title ).setVisibility( View.GONE );
            if (mimetype != null) {
                findViewById( R.id.doc_image_layout ).setVisibility( View.GONE );
                findViewById( R.id.doc_icon_layout ).setVisibility( View.VISIBLE );
                findViewById( R.id.doc_icon ).setVisibility( View.VISIBLE );
                imageLoader.displayImage( CommonHelpers.newBuilderFromString( "file://" ).append( filePath ).toString(), ( ImageView ) findViewById( R.id.doc_icon ) );
                findViewById( R.id.doc_icon ).setOnClickListener( activityRef.get() );
                if (mimetype.startsWith( "video" )) {
                    findViewById( R.id.play_image ).setVisibility( View.VISIBLE );
                }else{
                    findViewById( R.id.play_image ).setVisibility( View.GONE );
                }
            } else {
                // Without a mime type a text badge shows the extension instead: everything after
                // the last dot, upper-cased, so "report.pdf" gives "PDF" and a name with no dot,
                // such as "notes", gives "NOTES". Tapping the badge reopens the picker.
                findViewById( R.id.doc_image_layout ).setVisibility( View.VISIBLE );
                findViewById( R.id.doc_icon_layout ).setVisibility( View.GONE );
                ( ( TextView ) findViewById( R.id.doc_type_txt ) ).setText( fileName.substring( fileName.lastIndexOf( "." ) + 1 ).toUpperCase());
                findViewById( R.id.doc_image_layout ).setOnClickListener( activityRef.get() );
            }
        }
    }
    /**
     * Builds the screen and its defaults; it must run before callOnStart, since
     * populateImportedDocument needs the views, listeners and imageLoader created here.
     */
    private void callOnCreate() {
        boolean isImportDocumentFlow = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean( "isImportDocumentFlow", false);
        if ( getIntent().hasExtra( "from_side_navigation" ) ){
            fromSideNavigation = getIntent().getBooleanExtra( "from_side_navigation", false);
        }
        // The import flow and direct launches get a plain layout; only a side-navigation launch
        // outside the import flow gets the menu drawer.
        if ( isImportDocumentFlow || !fromSideNavigation ) {
            setContentView( R.layout.imported_doument_upload_main_layout);
        } else {
            super.setMenuDrawer( R.layout.imported_doument_upload_main_layout );
        }

        //Action bar
        Toolbar mToolBar = ( Toolbar ) findViewById( R.id.headerBar );
        MAToolBar actionBar = new MAToolBar( activityRef.get(), mToolBar );
        // Side navigation shows the what's-new badge with the unread counts, except in the import
        // flow; other launches pass true as a third argument to setActivityName.
        if( fromSideNavigation ) {
            actionBar.setActivityName( getString( R.string.actionbar_upload ), activityRef.get() );
            if ( !isImportDocumentFlow ) {
                actionBar.setWhatsNewIcon( activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount );
            }
        } else {
            actionBar.setActivityName( getString( R.string.actionbar_upload ), activityRef.get(), true );
        }

        // A fresh list on each run, so rerunning callOnCreate after the service starts drops any
        // earlier colleague choice.
        selectedColleagues = new ArrayList<>();
        folderPathView = ( TextView ) findViewById( R.id.doc_folder_path );
        folderPathView.setOnClickListener( activityRef.get() );
        findViewById( R.id.upload_btn ).setOnClickListener( activityRef.get() );

        visibilityType = "R"; //set it as Restricted by default
        // Folder choice: the import flow searches the upload folders; a launch with a folderId
        // extra uses that folder and path; otherwise the last upload folder is used, or the same
        // search when none is remembered.
        Bundle aData = getIntent().getExtras();
        if( isImportDocumentFlow ) {
            MFolder masterData = (MFolder) DocsCache.masterDocsList.get( "0" );
            if( masterData != null && masterData.uploadFolders != null && masterData.uploadFolders.size() > 0 ) {
                // The loop stops at the first folder that is a CLOUD folder or is named My Drive
                // or Network Drive, in list order, so a My Drive entry listed before a CLOUD entry
                // wins.
                for (MFolder model : masterData.uploadFolders) {
                    if ( model.folderRel.equals( "CLOUD" ) ) {
                        folderPath = model.name;
                        folderId = model.id;
                        break;
                    } else if( model.name.equalsIgnoreCase( "My Drive" ) ) {
                        folderId = model.id;
                        folderPath = "My Drive";
                        break;
                    } else if( model.name.equalsIgnoreCase( "Network Drive" ) ) {
                        folderId = model.id;
                        folderPath = "Network Drive";
                        break;
                    }
                }
            }
        } else if( aData != null && aData.get( "folderId" ) != null ) {
            folderId = aData.getString( "folderId", "" );
            oldFolderId = folderId;
            folderPath = aData.getString( "docFolderPath", "" );
        } else {
            // "0" means no folder has been remembered yet; cacheModified stores folderId here
            // after each successful upload.
            if (Cache.lastUploadFolderId.equals("0")) {
                MFolder masterData = (MFolder) DocsCache.masterDocsList.get( "0" );
                if( masterData != null && masterData.uploadFolders != null && masterData.uploadFolders.size() > 0 ) {
                    for (MFolder model : masterData.uploadFolders) {
                        if ( model.folderRel.equals( "CLOUD" ) ) {
                            folderPath = model.name;
                            folderId = model.id;
                            break;
                        } else if( model.name.equalsIgnoreCase( "My Drive" ) ) {
                            folderId = model.id;
                            folderPath = "My Drive";
                            break;
                        } else if( model.name.equalsIgnoreCase( "Network Drive" ) ) {
                            folderId = model.id;
                            folderPath = "Network Drive";
                            break;
                        }
                    }
                }
            } else {
                // The remembered id is used even when the folder is no longer in the cache; the
                // path then stays empty and the select-folder hint is shown.
                folderId = Cache.lastUploadFolderId;
                AdvancedDocument model = (MFolder) DocsCache.masterDocsList.get( folderId );
                if (model != null) {
                    folderPath = model.name;
                }
            }
            // Folders chosen from the cache report "0" as the old folder when the user backs out.
            oldFolderId = "0";
        }

        launchCameraCapture();

        // The empty background, the select button and, later, the preview views all open the
        // attachment picker through onClick.
        findViewById( R.id.docs_visibility_layout ).setOnClickListener( activityRef.get() );
        findViewById( R.id.edit_details_btn ).setOnClickListener( activityRef.get() );
        findViewById( R.id.select_to_upload ).setOnClickListener( activityRef.get() );
        findViewById( R.id.doc_view_bg ).setOnClickListener( activityRef.get() );

        // Configures the loader once per activity instance with a weak memory cache, RGB_565
        // bitmaps, EXIF-aware decoding and a SmartUriDecoder built with the content resolver;
        // ImageLoader.getInstance returns the library's shared instance.
        if( imageLoader == null ){

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .imageScaleType( ImageScaleType.EXACTLY_STRETCHED )
                    .bitmapConfig( Bitmap.Config.RGB_565 ).considerExifParams( true )
                    .build();

            SmartUriDecoder contentUriLoader = new SmartUriDecoder( activityRef.get(), getContentResolver(),
                    new BaseImageDecoder( false ));

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( this )
                    .defaultDisplayImageOptions( defaultOptions )
                    .memoryCache( new WeakMemoryCache() )
                    .imageDecoder( contentUriLoader ).build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init( config );
        }
    }
    /**
     * Runs when the file upload replies: a status of "200" in extra_info queues the transaction
     * that records the uploaded file's details in the folder; any other outcome dismisses the
     * dialog and posts an error.
     */
    private void handleUploadDoc (Hashtable<String, String> packet) {
        String aMessage = null;
        String info = packet.get("extra_info");
        if (info != null && info.trim().length() > 0) {
            String status = FileUtility.getStatus(info);
            if (status.equals("200")) {
                String title = ((TextView) findViewById(R.id.doc_title)).getText().toString();
                String description = ((EditText) findViewById(R.id.doc_description_text)).getText().toString();
                String taggedText = ((EditText) findViewById(R.id.doc_tags)).getText().toString();
                String visibleId = "", notify = "Y", extension = "";

                // Restricted visibility sends the number of recipient ids, other codes send "1".
                // Example: three selected colleagues give "3"; none gives "1", because
                // storeRecentModels then returns the current user's id alone.
                if (visibilityType.equals("R")) {
                    ArrayList<String> visibleModels = storeRecentModels();
                    int visibleLength = visibleModels.size();
                    visibleId = CommonHelpers.newBuilderFromString("").append(visibleLength).toString();
                } else {
                    visibleId = "1";
                }
                // Only restricted uploads ask for notification.
                notify = (visibilityType.equals("R") ? "Y" : "N");
                // The extension is what follows the first dot of the last path segment:
                // "/x/report.final.pdf" gives "final.pdf", and a name without a dot leaves it
                // empty.
                String fileTitle = CommonHelpers.substringAfterLastIndexOf(filePath, "/", 1);
                int position = fileTitle.indexOf(".");
                if (position > -1) {
                    extension = fileTitle.substring(position + 1);
                }
                // Builds the attachment model from the server reply and the form values; its id
                // becomes a field of the transaction below.
                MModel aAttachment = FileUtility.formFileUploadedByMe(info, notify, visibleId, title, description, taggedText, extension);
                String fdisaplyname = ((TextView) findViewById(R.id.doc_title)).getText().toString();
                String fdescription = ((EditText) findViewById(R.id.doc_description_text)).getText().toString();
                String ftagText = ((EditText) findViewById(R.id.doc_tags)).getText().toString();
                String userIds = "";
                // For restricted visibility the recipient ids are joined with ":" through the
                // helpers, and an empty result is sent as null.
                if (visibilityType.equals("R")) {
                    ArrayList<String> recentList = storeRecentModels();

                    int recentSize = recentList.size();
                    for (int index = 0; index < recentSize; index++) {
                        String userId = recentList.get(index);
                        userIds = CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString(userIds), userId, ":");
                    }
                    int length = userIds.length();
                    userIds = length == 0 ? null : CommonHelpers.substringToEnd(userIds, -1, 0);
                }
                // Positional request fields for transaction type 59; cacheModified recognises the
                // reply by that same type, so the two must stay in step.
                String[] aData = new String[8];
                aData[0] = Engage.sessionId;
                aData[1] = fdisaplyname;
                aData[2] = fdescription;
                aData[3] = aAttachment.id;
                aData[4] = ftagText;
                aData[5] = visibilityType;
                aData[6] = folderId;
                aData[7] = userIds;
                // The attachment model and folder id travel with the transaction as extra data,
                // alongside the positional fields.
                HashMap dataMap = new HashMap();
                dataMap.put("attachment", aAttachment);
                dataMap.put("folderId", folderId);
                // This activity is passed as the transaction's listener, which is how the reply
                // comes back to cacheModified.
                Transaction transaction = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 59, aData, Cache.responseHandler, activityRef.get(), dataMap, 0);
                TransactionQManager.getInstance().addRoRToQueue(transaction);
                // Returns without dismissing the progress dialog; it stays up until cacheModified
                // handles the reply.
                return;
            } else {
                // A non-200 status shows the server's info text when present, else the generic
                // upload error.
                aMessage = FileUtility.getJSONValue(info, "info");

                if (aMessage == null || aMessage.trim().length() == 0) {
                    aMessage = getString(R.string.unable_to_upload_file);
                }

            }
        } else {
            aMessage = getString(R.string.unable_to_upload_file);
        }
        // Dismisses the dialog and posts the error with arg1 0, where the other error and success
        // messages in this class use arg1 1.
        isPasscodeExpired(aMessage);
    }
    /**
     * Receives transaction replies after the base class; only replies the base class left
     * unhandled are processed here.
     */
    @Override
    public MResponse cacheModified(MTransaction packet)
    {
        MResponse response = super.cacheModified(packet);
        int transType = packet.requestType;
        if(!response.isHandled)
        {
            // Any unhandled error, whatever its request type, closes the dialog and posts the
            // error text.
            if (response.isError) {
                restoreRecentModels();
                String errorString = response.errorString;
                Message message = mHandler.obtainMessage(-1, 1, 1, errorString);
                mHandler.sendMessage(message);
            }
            else if (transType == 59) {
                // Marks type 59 handled, remembers the folder as the next default, and posts the
                // success text built from fileName.
                response.isHandled = true;
                Cache.lastUploadFolderId = folderId;
                Message message = mHandler.obtainMessage( -1, 1, 1, fileName + " " + getString( R.string.doc_uploaded_successfully ));
                mHandler.sendMessage(message);

                boolean isImportDocumentFlow = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean( "isImportDocumentFlow", false);
                // The import flow returns result code 102 to the caller and closes; the normal
                // flow resets the screen for another upload.
                if( isImportDocumentFlow )
                {
                    setResult( 102 );
                    isActivityPerformed = true;
                    finish();
                }
                else {
                    //delete from temp folder after upload
                    if (filePath != null) {
                        // The sandbox copy is removed, and for request codes 1, 3 and 5 the file
                        // at filePath is deleted as well.
                        FileUtility.deleteImportedDocFromAppSandbox(filePath, getApplicationContext());
                    }

                    if (filePath != null) {
                        if (requestCode != -1) {
                            if (requestCode == 1 || requestCode == 3 || requestCode == 5) {
                                File file = new File(filePath);
                                file.delete();
                            }
                        }
                    }

                    // Returns the views to the empty picker state shown before
                    // populateImportedDocument ran.
                    findViewById( R.id.doc_view_bg ).setVisibility( View.VISIBLE );
                    findViewById( R.id.doc_icon_layout ).setVisibility( View.GONE );
                    findViewById( R.id.doc_image_layout ).setVisibility( View.GONE );
                    findViewById( R.id.doc_title ).setVisibility( View.GONE );
                    findViewById( R.id.doc_sub_title ).setVisibility( View.GONE );
                    findViewById( R.id.edit_btn_layout ).setVisibility( View.GONE );
                    findViewById( R.id.upload_btn_layout ).setVisibility( View.GONE );

                    launchCameraCapture();
                    // Clears the colleague selection, so the next restricted upload falls back to
                    // the current user's id.
                    if (selectedColleagues != null) {
                        selectedColleagues.clear();
                    }
                    ( ( EditText ) findViewById( R.id.doc_description_text ) ).setText( "" );
                    ( ( EditText ) findViewById( R.id.doc_tags ) ).setText( "" );
                    ( ( TextView ) findViewById( R.id.doc_type_txt ) ).setText( "" );
                }
                // Dismisses the dialog in both flows once the success work is done.
                restoreRecentModels();
            }
        }

        // isHandled is set here only for type 59 successes; anything the base class handled is
        // returned as it came.
        return response;
    }
    /**
     * Routes results of the screens this activity opens: 104 attachment picker, 1 colleague
     * picker, 100 folder browser.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        Log.d("UploadImportedDocument", "requestCode " + requestCode + " resultCode " + responseCode);
        // The returned data's own RequestCode extra, not the request code of this call, is stored
        // for the file clean-up logic.
        if (data != null && data.getExtras() != null) {
            int reqCode = data.getExtras().getInt("RequestCode", -1);
            this.requestCode = reqCode;
        }
        super.onActivityResult(requestCode, responseCode, data);
        switch (responseCode) {
            case -1:
                // A picked file fills the preview and clears description and tags left from any
                // earlier file, with the emoji filter applied to both fields.
                if (requestCode == 104) {
                    populateImportedDocument(data);
                    Utility.setEmojiFilter((EditText) findViewById(R.id.doc_description_text));
                    ((EditText) findViewById(R.id.doc_description_text)).setText("");
                    Utility.setEmojiFilter((EditText) findViewById(R.id.doc_tags));
                    ((EditText) findViewById(R.id.doc_tags)).setText("");
                } else if (requestCode == 1) {
                    // Picked colleagues arrive in the shared Cache.selectionMap, not in the
                    // returned intent.
                    HashMap<String, Object> selectionMap = Cache.selectionMap;
                    if (selectionMap != null) {
                        Collection<Object> set = selectionMap.values();
                        Iterator<Object> iterator = set.iterator();
                        // The list starts empty each time, so the result replaces the earlier
                        // selection; the inner search only drops duplicate ids within this one
                        // map.
                        selectedColleagues = new ArrayList<EngageUser>();
                        boolean isColl;
                        while ( iterator.hasNext() ) {
                            EngageUser model = (EngageUser) iterator.next();
                            isColl = false;
                            //CHECK IF SELECTED USER PRESENT IN CHECKEDCOLLEAGUELIST
                            if( selectedColleagues != null && !selectedColleagues.isEmpty() ) {
                                for (int j = 0, size = selectedColleagues.size(); j < size; j++) {
                                    EngageUser modelTemp = selectedColleagues.get(j);
                                    if( model.id.equals( modelTemp.id )){
                                        isColl = true;
                                        break;
                                    }
                                }
                            }
                            //COLLEAGUE NOT APPEND IN CHECKEDCOLLEAGUELIST, THEN APPEND IT TO CHECKEDCOLLEAGUES
                            if( !isColl ) {
                                selectedColleagues.add(model);
                            }
                        }
                        //REBUILD SELECTED COLLEAGUES LIST
                        LinearLayout reviewList = (LinearLayout) findViewById(R.id.colleagues_list_layout);
                        // Rows are rebuilt from scratch for the new selection; tapping a row goes
                        // to OpenColleagueListClickListener, and the shared-with header and list
                        // become visible once any row is added.
                        reviewList.removeAllViews();

                         EngageUser spinnerJSONObject = null;
                        for ( int index = 0, size = selectedColleagues.size(); index < size; index++ ) {
                            spinnerJSONObject = selectedColleagues.get( index );
                            Log.d( "AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView for User- " + spinnerJSONObject + "- begin");
                            if ( spinnerJSONObject != null ) {
                                LayoutInflater lf = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                                ViewGroup dynamicLayout = (ViewGroup) lf.inflate( R.layout.colleague_item_basic, null );
                                findViewById(R.id.shared_with_colleagues_header).setVisibility(View.VISIBLE);
                                findViewById(R.id.colleagues_list_layout).setVisibility(View.VISIBLE);
                                reviewList.addView( dynamicLayout );
                                dynamicLayout.setFocusable( true );
                                dynamicLayout.setBackgroundResource( R.drawable.custom_selector );
                                dynamicLayout.findViewById( R.id.profile_img ).setOnClickListener( new UploadDocumentNoOpClickListener( this ) );
                                dynamicLayout.setOnClickListener( new OpenColleagueListClickListener( this ) );
                                Log.d("UploadImportedDocument", "createReviewerList()- addReviewerInflateView - setRequestReviewerData for User- " + spinnerJSONObject + "- begin");

                                TextView Msg_txt = dynamicLayout.findViewById( R.id.msg_txt );
                                Msg_txt.setText( spinnerJSONObject.getName() );

                                dynamicLayout.findViewById( R.id.presence_bottom_imageview ).setVisibility( View.GONE );


                                // Users marked as having the default photo get no URL, so only the
                                // name-based placeholder shows; spaces in real URLs are encoded as
                                // %20.
                                String image_url = !spinnerJSONObject.hasDefaultPhoto ? spinnerJSONObject.imageUrl : null;

                                SimpleDraweeView draweeView = dynamicLayout.findViewById(R.id.profile_img);
                                draweeView.getHierarchy().setPlaceholderImage( Cache.getDefaultDrawableFromUserName( activityRef.get(), spinnerJSONObject ));
                                if (image_url != null && !image_url.isEmpty()) {
                                    draweeView.setImageURI(Uri.parse(image_url.replaceAll(" ", "%20")));
                                } else {
                                    draweeView.setImageURI(Uri.EMPTY);
                                }
                                Log.d("UploadImportedDocument", "createReviewerList()- addReviewerInflateView - setRequestReviewerData for User- end" );

                            }
                            Log.d("AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView - end" );
                        }

                        // The map is emptied and set to null so a later result cannot reuse this
                        // selection.
                        Cache.selectionMap.clear();
                        Cache.selectionMap = null;
                    }
                }
                break;
            // RESULT_CANCELED from request 105 finishes here; the check after the switch also
            // finishes on any cancelled result.
            case 0:
                if (requestCode == 105) {
                    finish();
                }
                break;
            // Custom result 501 from the folder browser carries the chosen folder path and id.
            case 501:
                if (requestCode == 100) {
                    if (data != null) {
                        folderPath = data.getStringExtra("docFolderPath");
                        folderId = data.getStringExtra("folderId");
                        Log.d("UploadImportedDocument", CommonHelpers.newBuilderFromString("FOLDER ID ").append(folderId).toString());

                        CommonHelpers.logBuilderText(new StringBuilder().append("***** docFolderPath ***** "), folderPath, "UploadImportedDocument");
                        // Conversation folders force visibility G and hide the visibility row;
                        // other cached folders show it only when canShowPermission is set,
                        // labelled apply-parent, private or full-company by folder; folders
                        // missing from the cache hide it. Any folder change hides the shared-with
                        // colleague list.
                        if (folderId != null && folderId.trim().length() > 0) {
                            MFolder docFolderInfo = (MFolder) DocsCache.masterDocsList.get(folderId);
                            if (docFolderInfo != null) {
                                //Hide docs visibility layout for conversation folders
                                String convid = docFolderInfo.convId;
                                if (convid != null && convid.trim().length() > 0) {
                                    visibilityType = "G";
                                    findViewById(R.id.divider1).setVisibility(View.GONE);
                                    findViewById(R.id.divider2).setVisibility(View.GONE);
                                    findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                                } else {
                                    if (docFolderInfo.canShowPermission) {
                                        findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                                        findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                                        findViewById(R.id.docs_visibility_layout).setVisibility(View.VISIBLE);
                                        //Apply parent option
                                        if (docFolderInfo.canShowApplyParent) {
                                            ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_apply_parent));
                                        } else if (docFolderInfo.name.equalsIgnoreCase("My Drive")) {
                                            ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_private));
                                        } else if (docFolderInfo.name.equalsIgnoreCase("Network Drive")) {
                                            ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_full_company));
                                        }
                                    } else {
                                        findViewById(R.id.divider1).setVisibility(View.GONE);
                                        findViewById(R.id.divider2).setVisibility(View.GONE);
                                        findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                findViewById(R.id.divider1).setVisibility(View.GONE);
                                findViewById(R.id.divider2).setVisibility(View.GONE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                            }
                            findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                            findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                        }
                        // Falls back to the select-folder hint when the browser returned no path.
                        folderPathView.setText((folderPath != null && folderPath.trim().length() > 0 ? folderPath : getString(R.string.str_select_folder)));
                    }
                }
                break;
        }

        // Any cancelled result ends this screen with RESULT_CANCELED, whichever screen returned
        // it, including a cancelled attachment or colleague pick.
        if (responseCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
    /**
     * Dispatches taps on this screen's views; ids it does not list go to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upload_btn) {
            // An empty id or "0" means no usable folder, so the upload is refused before the title
            // is checked.
            if (folderId.equals("0") || folderId.trim().length() == 0) {
                MAToast.makeText(activityRef.get(), getString( R.string.select_folder), Toast.LENGTH_SHORT);
                return;
            }
            // The trimmed title becomes fileName and is written back to the field, so the name
            // sent and the name shown match.
            fileName = CommonHelpers.getTrimmedText((EditText) findViewById(R.id.doc_title));
            if (fileName.length() == 0) {
                MAToast.makeText(activityRef.get(), getString( R.string.str_enter_fileName), Toast.LENGTH_SHORT);
            } else if (FileUtility.isFilenameValid(fileName)) {
                ( (TextView) findViewById( R.id.doc_title ) ).setText( fileName );

                Utility.hideKeyboard(activityRef.get());
                // Requires mounted external storage and a non-blank file path; otherwise only a
                // toast is shown.
                if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    if (filePath != null && filePath.trim().length() != 0) {
                        // The dialog cannot be cancelled by the user, so it stays until
                        // restoreRecentModels runs from the upload callbacks or the transaction
                        // reply.
                        progressDialog = new Dialog(activityRef.get());
                        progressDialog.setTitle(getString( R.string.importing));
                        progressDialog.setContentView(R.layout.download_progressbar);
                        progressDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        try {
                            String uploadUrl = FileUtility.getUploadUrl();
                            // The upload task gets the file path, the title and the dialog's
                            // progress bar; this activity is set as its listener, so its results
                            // come back through the IFileUploadListener methods below.
                            uploadTask = new UploadFileInBackground( uploadUrl, filePath, "DEADBEEF", fileName, "32", activityRef.get(), null,progressDialog.findViewById(R.id.progress_bar_layout) );
                            uploadTask.setFileUploadListener(activityRef.get());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MAToast.makeText(activityRef.get(), getString( R.string.select_file_to_upload), Toast.LENGTH_LONG);
                    }
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                }
            } else {
                MAToast.makeText(activityRef.get(), getString( R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.doc_folder_path) {
            // Opens the folder browser at root id "0" in share mode; the choice returns as result
            // 501 for request 100.
            Intent intent = new Intent(activityRef.get(), DocsListActivity.class);
              Log.d("UploadImportedDocument", CommonHelpers.newBuilderFromString("startAdvancedDocListViewActivity() : isShareFlow : ").append(isShareFlow).toString());
            intent.putExtra( "isShareFlow", true );
            intent.putExtra( "intentDocId", "0" );

            isActivityPerformed = true;
            startActivityForResult( intent, 100);
        } else if (id == R.id.docs_visibility_layout) {
            Context context = activityRef.get();
            TextView visibility = (TextView) findViewById(R.id.doc_visibilty);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString( R.string.str_visibility));
            builder.setIcon(0);
            // Labels come from the doc_visibility array; folders that allow apply-parent get the
            // extra label at index 3.
            List<String> visibleList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.doc_visibility)));
            if (folderId != null && folderId.trim().length() > 0) {
                MFolder model = (MFolder) DocsCache.masterDocsList.get(folderId);
                if (model != null && model.canShowApplyParent) {
                    visibilityOptions = visibleList.toArray(new String[4]);
                    visibilityOptions[3] = getString(R.string.str_apply_parent);
                } else {
                    visibilityOptions = visibleList.toArray(new String[0]);
                }
                //Display preselected visibility
                int selectedPos = 2;
                // Preselects the option whose label matches the current visibility text, ignoring
                // case; text matching none of the first three selects index 3.
                if (visibilityOptions[0].equalsIgnoreCase(visibility.getText().toString())) {
                    selectedPos = 0;
                } else if (visibilityOptions[1].equalsIgnoreCase(visibility.getText().toString())) {
                    selectedPos = 1;
                } else if (visibilityOptions[2].equalsIgnoreCase(visibility.getText().toString())) {
                    selectedPos = 2;
                } else {
                    selectedPos = 3;
                }
                // UploadDocumentChoiceListener receives this activity and the label view for the
                // chosen item; the dialog opens only when a folder id is set.
                builder.setSingleChoiceItems(visibilityOptions, selectedPos, new UploadDocumentChoiceListener(UploadImportedDocument.this, visibility)).create().show();
            }
        } else if (id == R.id.edit_details_btn) {
            // Toggles the description and tags panel and swaps the arrow icon to match
            // detailsExpanded.
            if (!detailsExpanded) {
                findViewById( R.id.docs_description_tags_layout ).setVisibility( View.VISIBLE );
                findViewById( R.id.more_details ).setVisibility( View.VISIBLE );
                ( ( TextView ) findViewById( R.id.edit_details_btn ) ).setCompoundDrawablesWithIntrinsicBounds( null, null, ContextCompat.getDrawable( activityRef.get(), R.drawable.uparrow ), null );
                findViewById( R.id.divider_above_more_details ).setVisibility( View.GONE );
                detailsExpanded = true;
            } else {
                detailsExpanded = false;
                findViewById( R.id.docs_description_tags_layout ).setVisibility( View.GONE );
                findViewById( R.id.divider_above_more_details ).setVisibility( View.VISIBLE );
                findViewById( R.id.more_details ).setVisibility( View.GONE );
                ( ( TextView ) findViewById( R.id.edit_details_btn ) ).setCompoundDrawablesWithIntrinsicBounds( null, null, ContextCompat.getDrawable( activityRef.get(), R.drawable.downarrow ), null );
            }
        } else if (id == R.id.select_to_upload || id == R.id.doc_view_bg || id == R.id.doc_icon || id == R.id.doc_image_layout) {
            // Each of these views opens the attachment picker as request 104, provided external
            // storage is mounted.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(activityRef.get(), SelectAttachmentDialog.class);
                isActivityPerformed = true;
                startActivityForResult(intent, 104);
            } else {
                MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        } else if (id == R.id.activity_title_logo) {
            // With side navigation and a drawer the title logo toggles the drawer; otherwise it
            // closes the screen.
            if (fromSideNavigation && mMenuDrawer != null) {
                mMenuDrawer.toggleMenu();
                return;
            }
            isActivityPerformed = true;
            finish();
        } else
            super.onClick(v);
    }
    /**
     * Maps the dialog's item index to a visibility code: 0 and 1 both give R, 2 gives P, 3 gives
     * D; any other index leaves visibilityType unchanged. It is package-private, so classes in
     * com.ms.engage.ui can call it.
     */
    void setVisibilityFromIndex(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
            case 1:
                visibilityType = "R";
                break;
            case 2:
                visibilityType = "P";
                break;
            case 3:
                visibilityType = "D";
                break;
        }
    }
    // Dismisses the progress dialog and shows the given error, or a generic one.
    private void isPasscodeExpired(String aErrorString) {
        restoreRecentModels();
        Message message;
        // A blank error falls back to the fixed "Attachment Failed" text.
        if (aErrorString != null && aErrorString.trim().length() > 0) {
            message = mHandler.obtainMessage(-1, 0, 0, aErrorString);
        } else {
            message = mHandler.obtainMessage(-1, 0, 0, "Attachment Failed");
        }
        mHandler.sendMessage(message);
    }
    /**
     * Each resume re-registers the push notifier and resets the per-visit state through
     * callOnResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callOnResume();
    }
    /**
     * Reruns the create, start and resume steps in that order once the service is up; callOnCreate
     * must come first because the later steps use its views and image loader.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
    }
    /**
     * Registers this activity for push notifications, which onStop undoes, and resets
     * detailsExpanded and requestCode to their defaults.
     */
    private void callOnResume() {
        PushService pushService = PushService.getPushService();
        //Update Push Service
        if (pushService != null && activityRef != null) {
            pushService.registerPushNotifier(activityRef.get());
        }
        detailsExpanded = false;
        //Update with default value
        requestCode = -1;
    }
    /**
     * Reads isShareFlow, and in the import flow loads the stored file; a non-null empty intent is
     * passed so populateImportedDocument skips its no-data branch and uses the stored path.
     */
    private void callOnStart() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                isShareFlow = extras.getBoolean("isShareFlow");
            }
        }
        boolean isImportDocumentFlow = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean( "isImportDocumentFlow", false);
        if (isImportDocumentFlow) {
            populateImportedDocument(new Intent());
        }
        Log.d("UploadImportedDocument", "isImportDocumentFlow " + isImportDocumentFlow);
        CommonHelpers.logBuilderBoolean(new StringBuilder().append("isShareFlow "), isShareFlow, "UploadImportedDocument");
    }
    /**
     * Push packets are accepted but not acted on.
     */
    @Override
    public void gotPush(HashMap packet) {
    }
    /**
     * On back: close an open drawer first, then clean up the local file and set the result for the
     * caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /*
             *If Navigation drawer is open close that first then look further
             */
            if(fromSideNavigation) {
                if (mMenuDrawer != null) {
                    int drawerState = mMenuDrawer.getDrawerState();//Get the state of the drawer
                    if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                        mMenuDrawer.closeMenu();
                        return true;
                    }
                }
            }

            // Outside the import flow the sandbox copy is removed; for picker codes 1, 3 and 5 the
            // file itself is deleted and requestCode reset to -1.
            boolean isImportDocumentFlow = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean( "isImportDocumentFlow", false);
            if (filePath != null && !isImportDocumentFlow) {
                FileUtility.deleteImportedDocFromAppSandbox(filePath, getApplicationContext());
            }

            if (filePath != null) {
                if (requestCode != -1) {
                    if (requestCode == 1 || requestCode == 3 || requestCode == 5) {
                        File file = new File(filePath);
                        file.delete();
                        requestCode = -1;
                    }
                }
            }
            // Side navigation restores the landing page as the selected drawer item and active
            // screen. A caller waiting for a result gets RESULT_CANCELED and the key is left to
            // super.onKeyDown; with no caller the screen finishes here.
            if(fromSideNavigation){
                int landingPageIndex = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(landingPageIndex);
                Utility.setActiveScreenPosition(activityRef.get(), landingPageIndex);

                if( getCallingActivity() != null ) {
                    setResult(Activity.RESULT_CANCELED);
                }
                else{
                    isActivityPerformed = true;
                    finish();
                }
            } else {
                // Launches without the drawer return oldFolderId with the cancelled result.
                if (getCallingActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra( "oldFolderId", oldFolderId );
                    setResult( Activity.RESULT_CANCELED, intent );
                } else {
                    isActivityPerformed = true;
                    finish();
                }
            }
        }
        // Other keys, and the back key once handled above, still reach the base class.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Handles a folder chosen while this activity already exists: REQ_CODE 100 applies the same
     * folder and visibility rules as result 501 in onActivityResult; other codes are ignored.
     */
    @Override
    protected void onNewIntent(Intent anIntent) {
        super.onNewIntent( anIntent );
        if( anIntent != null ) {
            int requestCode = anIntent.getIntExtra("REQ_CODE", 0);
            if (requestCode == 100) {
                folderPath = anIntent.getStringExtra("docFolderPath");
                folderId = anIntent.getStringExtra("folderId");
                Log.d("UploadImportedDocument", CommonHelpers.newBuilderFromString("FOLDER ID ").append(folderId).toString());

                CommonHelpers.logBuilderText(new StringBuilder().append("***** docFolderPath ***** "), folderPath, "UploadImportedDocument");
                if (folderId != null && folderId.trim().length() > 0) {
                    MFolder docFolderInfo = (MFolder) DocsCache.masterDocsList.get(folderId);
                    if (docFolderInfo != null) {
                        //Hide docs visibility layout for conversation folders
                        String convid = docFolderInfo.convId;
                        if (convid != null && convid.trim().length() > 0) {
                            visibilityType = "G";
                            findViewById(R.id.divider1).setVisibility(View.GONE);
                            findViewById(R.id.divider2).setVisibility(View.GONE);
                            findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                        } else {
                            if (docFolderInfo.canShowPermission) {
                                findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                                findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.VISIBLE);
                                //Apply parent option
                                if (docFolderInfo.canShowApplyParent) {
                                    ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_apply_parent));
                                } else if (docFolderInfo.name.equalsIgnoreCase("My Drive")) {
                                    ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_private));
                                } else if (docFolderInfo.name.equalsIgnoreCase("Network Drive")) {
                                    ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_full_company));
                                }
                            } else {
                                findViewById(R.id.divider1).setVisibility(View.GONE);
                                findViewById(R.id.divider2).setVisibility(View.GONE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        findViewById(R.id.divider1).setVisibility(View.GONE);
                        findViewById(R.id.divider2).setVisibility(View.GONE);
                        findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                    }
                    findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                    findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                }
                folderPathView.setText((folderPath != null && folderPath.trim().length() > 0 ? folderPath : getString(R.string.str_select_folder)));
            }
        }
    }
    /**
     * The home button follows the same rule as the title logo: toggle the drawer under side
     * navigation, otherwise finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            /*
             * Side navigation takes priority.
             */
            if (fromSideNavigation && mMenuDrawer != null) {
                mMenuDrawer.toggleMenu();
                return true;
            }
            isActivityPerformed = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Unregisters from push notifications, pairing with the registration in callOnResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PushService pushService = PushService.getPushService();
        //Update Push Service
        if (pushService != null) {
            pushService.unRegisterPushNotifier(activityRef.get());
        }
    }
    // Dismisses the upload progress dialog, if shown.
    private void restoreRecentModels() {
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            uploadTask = null;
        }
    }
    // Returns the ids of the selected colleagues, or the current user's id when none is selected.
    private ArrayList<String> storeRecentModels() {
        ArrayList<String> modelIds = new ArrayList<String>();

        // selectedColleagues must already exist, which callOnCreate ensures. Example: colleagues
        // with ids a and b give [a, b]; none selected gives [Engage.felixId].
        int selectedSize = selectedColleagues.size();
        if (selectedSize > 0) {
            for ( int index = 0; index < selectedSize; index++) {
                EngageUser model = selectedColleagues.get( index );
                modelIds.add(model.id);
            }
        } else {
            modelIds.add(Engage.felixId);
        }
        return modelIds;
    }
    // Shows the selected folder path, or the select-folder hint.
    private void launchCameraCapture() {
        folderPathView.setText((folderPath != null && folderPath.trim().length() > 0 ? folderPath : getString(R.string.str_select_folder)));
    }

    /**
     * Stores the weak self-reference before callOnCreate, which hands it to listeners immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<UploadImportedDocument>(this);
        callOnCreate();
    }
    /**
     * In the import flow callOnStart reloads the stored file on each start, refreshing the preview
     * after returning to the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        callOnStart();
    }
    /**
     * Cancel and failure both only close the progress dialog; a failure posts no error text.
     */
    @Override
    public void OnUploadCancel() {
        restoreRecentModels();
    }
    @Override
    public void OnUploadFailure(String message) {
        OnUploadCancel();
    }
    /**
     * Left empty; the reply table is processed in onUploadFileHandled and gotResponse.
     */
    @Override
    public void OnUploadStarted(Object model, Object hashMap) {

    }
    /**
     * Upload replies arrive here or through gotResponse; both hand the reply table to
     * handleUploadDoc, this one by casting its model argument.
     */
    @Override
    public void onUploadFileHandled(Object model, Object hashtable) {
        handleUploadDoc((Hashtable<String, String>) model);
    }
    @Override
    public void OnUploadSuccess(Object hashMap) {
    }
    @Override
    public void gotResponse(Hashtable<String, String> packet, String resKey) {
        handleUploadDoc(packet);
    }

    /**
     * Opens the colleague picker preselected with the currently chosen colleagues.
     */
    final void openColleagueList() {
        // Opens only when the colleague cache is loaded; the picker's choice returns as request 1
        // through Cache.selectionMap. With nothing selected the current user's id is passed as the
        // preselection.
        if( MAColleaguesCache.colleaguesList != null ) {
            Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
            ArrayList<String> modelIds = storeRecentModels();
            intent.putExtra("action", 1);
            isActivityPerformed = true;
            intent.putExtra("list_type", 0);
            intent.putExtra("list_title", ConfigurationCache.ColleaguePluralName);
            intent.putStringArrayListExtra("colleague_id_list", modelIds);
            startActivityForResult(intent, 1);
        }
        else {
            MAToast.makeText(getApplicationContext(), getString(R.string.no_colleagues_available), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Closes the screen for the delayed what 2, arg1 -189 message that populateImportedDocument
     * posts when the stored path is empty; other messages are ignored here.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 2 && msg.arg1 == -189) {
            isActivityPerformed = true;
            finish();
        }
    }
}
