/*
 * Lets the user rename a group conversation and change its picture. onCreate builds the layout;
 * view wiring and loading the conversation by the "convId" extra happen in callOnCreate. That runs
 * at once if PushService is running, and otherwise from onServiceStartCompleted. A rename goes
 * from checkCondition to a request, and its result comes back through cacheModified as handler
 * messages that handleUI applies to the field and the database. A picture goes from the camera
 * (205) or the gallery (3) to the crop screen (9), then to a -185 message that queues the upload,
 * then to onUploadFileHandled, which updates the conversation and cache. imagePath, imageSize and
 * imageName carry the chosen image between these steps, and cameraPending records which picker to
 * reopen after a permission grant.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network and upload callbacks do not touch the views directly; they post messages to the
 * inherited mHandler, using what/arg1/arg2 codes that match the cases tested in handleUI.
 */
public class MAEditConvDetailsActivity extends EngageBaseActivity implements View.OnClickListener, IHttpResponseListener, IFileUploadListener {

    private static final String TAG = MAEditConvDetailsActivity.class.getSimpleName();

    /**
     * Taken from the master conversation cache by convId; stays null when the intent has no extras
     * or the cache has no entry, so most paths check it for null before use.
     */
    private MConversation conversation;
    /**
     * Set first thing in onCreate; every context, listener and activity argument in this class is
     * read from it, so nothing may use it before onCreate.
     */
    private WeakReference<MAEditConvDetailsActivity> activityRef;

    /**
     * Target file for the camera app, created in storeRecentModels before the capture intent
     * starts; the 205 result reads its path and length.
     */
    private File capturedImageFile = null;
    /**
     * Path of the image being processed: gallery item path, then the cropped path, then possibly
     * the compressed path before upload.
     */
    private String imagePath;

    /**
     * Size as a string; for camera photos it is the file's byte length, and a null value skips the
     * compression check.
     */
    private String imageSize;
    private String imageName;
    /**
     * Trimmed text from the name field, replaced by its tag-encoded form before the rename
     * request; shown again in the field when the rename succeeds.
     */
    private String newName = "";
    /**
     * Defaults to "" when the extra is absent; also used to clear push notifications and to match
     * leave-conversation events.
     */
    private String convId;

    private EditText nameEditText;
    private SimpleDraweeView roundedImageView;

    private AppCompatDialog photoDialog;

    /**
     * True after "take photo" and false after "choose photo"; onRequestPermissionsResult reads it
     * to reopen the right picker once permission is granted.
     */
    boolean cameraPending = false;

    /**
     * Wires the header, avatar, name field and OK button, then fills them from the cached
     * conversation; with no conversation, the name stays empty and the Done action has no
     * listener.
     */
    private void callOnCreate() {
        Toolbar toolbar = findViewById(R.id.headerBar);
        Utility.setOCHeaderBar(new MAToolBar(activityRef.get(), toolbar), getString(R.string.edit_team_header_name), activityRef.get());
        roundedImageView = findViewById(R.id.rounded_image);
        roundedImageView.setOnClickListener(activityRef.get());
        roundedImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        nameEditText = findViewById(R.id.edit_name_txt);

        // The same OK button is looked up twice: first for the click listener, then below to tint
        // its text with the theme color.
        findViewById(R.id.ok_btn).setOnClickListener(activityRef.get());

        Button ok_btn = findViewById(R.id.ok_btn);
        ok_btn.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));

        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            convId = bun.getString("convId", "");
            conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
        }
        if (conversation != null) {
            nameEditText.setText(conversation.name);
            // Only group conversations get a placeholder and image; for other conversations the
            // avatar view is left as laid out.
            if (conversation.isGroup) {
                // The placeholder is a drawable built from the conversation name at the
                // profile_image_width size, so it shows whenever the URI is empty or still
                // loading.
                roundedImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(activityRef.get(), conversation, (int) getResources().getDimension(R.dimen.profile_image_width)));
                // With a default photo, or with no URL, an empty URI is set so that only the
                // placeholder shows.
                if (!conversation.hasDefaultPhoto) {
                    String profileImageURL = conversation.profileImageUrl;
                    if (profileImageURL != null) {
                        isPasscodeExpired(profileImageURL);
                    } else {
                        roundedImageView.setImageURI(Uri.EMPTY);
                    }
                } else {
                    roundedImageView.setImageURI(Uri.EMPTY);
                }

            }
            // The emoji filter is on the field before any text can be typed, so a name sent by
            // checkCondition has already passed it.
            Utility.setEmojiFilter(nameEditText);

            nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Returning true consumes every editor
                    // action, not just Done.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        checkCondition();
                    }
                    return true;
                }
            });
        }
    }


    @Override
    public void handleUI(Message msg) {
        // what 1 carries rename results and what 2 carries image results. what -1 with arg1 -162
        // is a notice shown to the user. Any other what returns without reaching super.handleUI.
        // An unmatched arg1 under 1 or 2 falls through to
        // super.handleUI.
        if (msg.what == 1) {
            // 262: result of the rename request; arg2 3 = success, 4 = failure
            if (msg.arg1 == 262) {
                if (msg.arg2 == 4) {
                    String errorMsg = (String) msg.obj;
                    nameEditText.setText(errorMsg);
                } else if (msg.arg2 == 3) {
                    // For arg2 3, obj is the "data" map that cacheModified took from the response
                    // body; its "success" entry is itself a map whose "message" is shown as a
                    // toast.
                    HashMap<String, Object> body = (HashMap<String, Object>) msg.obj;
                    if (body != null && body.get("success") != null) {
                        HashMap<String, String> bodyData = (HashMap<String, String>) body.get("success");
                        String message = bodyData.get("message");
                        Utility.showHeaderToast(activityRef.get(), message, Toast.LENGTH_SHORT);
                        // newName holds the tag-encoded text sent to the server, so that form is
                        // what the field shows after success.
                        nameEditText.setText(newName);

                        if (conversation.profileImageUrl != null) {
                            isPasscodeExpired(conversation.profileImageUrl);
                        }
                        // The database writes are done while holding Cache.lock, so other code
                        // that locks it cannot run at the same time; the database is closed in
                        // finally even when an update throws, and exceptions are only printed.
                        synchronized (Cache.lock) {
                            SQLiteDatabase db = null;
                            try {
                                db = new DBManager(getApplicationContext()).getWritableDatabase();
                                if (newName != null) {
                                    // Both table updates take the conversation object itself, and
                                    // their returned row counts are only logged.
                                    int teamRows = ProjectsTable.updateConverstaionName(db, conversation);
                                    int conversationRows = MAConversationTable.updateConverstaionName(db, conversation);

                                    Log.d(TAG, "team renamed updated in team table and saved " + teamRows + "::" + conversationRows);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (db != null) {
                                    db.close();
                                }
                            }
                        }
                    }
                }
                return;
            }
        } else if (msg.what == 2) {
            // -185: picked image ready to upload
            if (msg.arg1 == -185) {
                // obj is the imagePath that onActivityResult posted after cropping.
                String selectedPath = (String) msg.obj;
                if (selectedPath != null) {
                    if (FileUtility.isFileSupportedToUploadForProfile(selectedPath)) {
                        isPasscodeExpired(!selectedPath.startsWith("file://") ? "file://" + selectedPath : selectedPath);
                        Log.d(TAG, "uploadFile() BEGIN");
                        try {

                            Log.d(TAG, "uploadFile() conversation " + conversation);
                            BitmapFactory.Options bmOptions;
                            bmOptions = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, decodeFile only fills outWidth and
                            // outHeight and decodes no pixels, so the size check costs no bitmap
                            // memory.
                            bmOptions.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(imagePath, bmOptions);

                            int imageWidth = bmOptions.outWidth;
                            int imageHeight = bmOptions.outHeight;


                            // Compression runs only when the size is known and
                            // checkForProfileFileUploadSize says the size and dimensions call for
                            // it; compressImage returns the path that is then uploaded.
                            if (imageSize != null) {
                                boolean checkForFileUploadSIze = FileUtility.checkForProfileFileUploadSize(imageSize, imageWidth, imageHeight);
                                if (checkForFileUploadSIze) {
                                    imagePath = FileUtility.compressImage(activityRef.get(), imagePath);
                                }
                            }

                            // Only group conversations upload; for others the image stays a local
                            // preview.
                            if (conversation != null && conversation.isGroup) {
                                // The upload URL keeps getUploadUrl up to and including its last
                                // "/" and appends the fileupload query, so "a/b/upload" becomes
                                // "a/b/fileupload?felix_id=…". The user name is URL-encoded as
                                // UTF-8, which is the only call here that can throw
                                // UnsupportedEncodingException.
                                String uploadUrl = FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1) +
                                        "fileupload?felix_id=" + Engage.felixId
                                        + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8")
                                        + "&get_response=true&upload_type=UTP&conversation_id=" + ((MModel) conversation).id;

                                // Parameter order is URL, local file path, a fixed string, then
                                // file name; UploadTransaction reads them by position.
                                String[] params = new String[4];
                                params[0] = uploadUrl;
                                params[1] = imagePath;
                                params[2] = "DEADBEEF";
                                params[3] = imageName;

                                // Request type 32 with this activity as listener;
                                // onUploadFileHandled later reads a Hashtable result and hides the
                                // progress bar shown below.
                                UploadTransaction transaction = new UploadTransaction(32, params, activityRef.get(), null);
                                TransactionQManager.getInstance().addUploadProfileToQueue(transaction);
                                findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "uploadFile() END");
                    } else {
                        Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                    }
                }
                return;
            }
            // -183: image upload finished; only the failure case (arg2 4) is handled here
            if (msg.arg1 == -183) {
                // On failure, the error is shown and the avatar goes back to the stored picture,
                // replacing the local preview set when the upload began.
                if (msg.arg2 == 4) {
                    String errorMsg = (String) msg.obj;
                    if (errorMsg != null && errorMsg.length() > 0) {
                        Utility.showHeaderToast(activityRef.get(), errorMsg, Toast.LENGTH_SHORT);
                    }
                    if (conversation != null && conversation.isGroup) {
                        // A stored URL is shown only when the conversation has no default photo
                        // and the URL is non-empty; otherwise the empty URI brings back the
                        // placeholder.
                        String conversationProfileImageURL = conversation.profileImageUrl;
                        if (!conversation.hasDefaultPhoto && conversationProfileImageURL != null && conversationProfileImageURL.length() > 0) {
                            roundedImageView.setImageURI(Uri.parse(conversationProfileImageURL));
                        } else {
                            roundedImageView.setImageURI(Uri.EMPTY);
                        }
                    }
                }
                return;
            }
        } else {
            if (msg.what == -1 && msg.arg1 == -162)
                Utility.showHeaderToast(activityRef.get(), (String) msg.obj, Toast.LENGTH_SHORT);
            return;
        }
        super.handleUI(msg);
    }


    /**
     * Only loads the given URI string into the avatar view; all of its callers use it to preview
     * an image.
     */
    private void isPasscodeExpired(String path) {
        roundedImageView.setImageURI(Uri.parse(path));
    }

    /**
     * Dismisses the take-photo/library dialog when it exists and is showing, and does nothing
     * otherwise.
     */
    private void restoreRecentModels() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * Starts the camera app with request code 205, writing to a new IMG_<millis>.jpg file in the
     * temp docs folder. When external storage is not mounted, it shows a toast and starts nothing.
     */
    private void storeRecentModels() {

        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File folder = FileUtility.getTempDocsFolder(activityRef.get());
            String name = "IMG_" + System.currentTimeMillis() + ".jpg";
            capturedImageFile = new File(folder, name);
            Intent cameraIntent = Utility.getImageCaptureIntent(activityRef.get(), capturedImageFile);
            startActivityForResult(cameraIntent, 205);
        } else {
            Utility.showHeaderToast(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the in-app gallery with request code 3 for images, with an empty preselected list and
     * a bottom slide-in transition; it needs mounted external storage, like the camera path.
     */
    private void launchCameraCapture() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Intent intent = getGalleryIntent();
            intent.putExtra("mediatType", "image");
            intent.putExtra("selected_list", new ArrayList<>());
            isActivityPerformed = true;
            intent.setAction("mangoapps.ACTION_PICK");
            startActivityForResult(intent, 3);
            UiUtility.startActivityTransitionFromBottom(activityRef.get());

        } else {
            Utility.showHeaderToast(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    /**
     * Closes the screen with the end transition; a rename started by checkCondition goes on after
     * the activity finishes.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(activityRef.get());
    }

    /**
     * An empty name keeps the screen open: for groups it shows a toast and restores the old name,
     * and the cursor moves to the end. A changed group name is encoded and sent, and the screen
     * then closes; an unchanged name closes it without a request.
     */
    private void checkCondition() {
        newName = nameEditText.getText().toString().trim();
        if (newName.length() == 0) {
            if (conversation != null && conversation.isGroup) {
                Utility.showHeaderToast(activityRef.get(), getString(R.string.str_enter_conv_name), Toast.LENGTH_SHORT);
                nameEditText.setText(conversation.name);
            }
            nameEditText.setSelection(nameEditText.getText().toString().trim().length());
            return;
        } else if (conversation != null && conversation.isGroup && !newName.equalsIgnoreCase(conversation.name)) {
            newName = Utility.encodeTags(newName);
            RequestUtility.sendOCRenameConversationRequest(activityRef.get(), activityRef.get(), conversation, newName, getIHttpTransactionListener());

        }
        handleBackKey();
    }

    @Override
    public void OnUploadCancel() {

    }

    @Override
    public void OnUploadFailure(String message) {

    }

    @Override
    public void OnUploadStarted(Object upload, Object extraInfo) {

    }

    @Override
    public void OnUploadSuccess(Object upload) {

    }

    /**
     * Super handles the transaction first; only when it reports the response as unhandled does
     * this method post messages. Errors produce a -162 toast and, for rename (262), an arg2 4
     * message carrying the old name, so handleUI puts it back. A successful rename posts the
     * body's "data" map with arg2 3. Other request types post nothing here.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d(TAG, "cacheModified() : BEGIN");

        // The response body is read before super runs, and its "data" entry is used only for a
        // successful rename.
        HashMap<String, Object> bodyObject = transaction.mResponse.response;
        Message message = null;
        MResponse response;
        response = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        // The progress dialog is cancelled for every transaction, whether handled or not.
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }
        if (!response.isHandled) {
            if (response.isError) {
                message = mHandler.obtainMessage(-1, -162, 0, response.errorString);
                mHandler.sendMessage(message);
                if (requestType == 262) {
                    message = mHandler.obtainMessage(1, requestType, 4, conversation.name);
                    mHandler.sendMessage(message);
                }

            } else {
                if (requestType == 262) {
                    Object object = (HashMap<String, Object>) bodyObject.get("data");
                    message = mHandler.obtainMessage(1, requestType, 3, object);
                    mHandler.sendMessage(message);


                }
            }
        }

        return response;
    }

    @Override
    protected Intent getCropImageIntent() {
        return new Intent(activityRef.get(), ImageCropActivity.class);
    }

    protected Intent getGalleryIntent() {
        return new Intent(activityRef.get(), CustomGalleryActivity.class);
    }

    /**
     * Requests sent from this screen, including the rename, report to Cache.responseHandler rather
     * than to the activity.
     */
    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }


    protected Intent getSelectColleaguesScreenIntent() {
        return new Intent(activityRef.get(), SelectColleaguesScreen.class);
    }


    /**
     * Every incoming message clears this conversation's push notifications; only subtype 5 is
     * passed on to the base handling.
     */
    @Override
    public void gotIM(EngageMMessage msg) {
        Log.d(TAG, "gotIM() BEGIN");
        Cache.removeConvFromPushNotif(convId);
        if (msg.subType == 5) {
            super.gotIM(msg);
        }
    }

    /**
     * Parses extra_info like onUploadFileHandled does, but the URL becomes the signed-in user's
     * image in its HD form, with a drawable from imagePath. Each outcome ends in a -162 toast:
     * success, failure, missing extra_info, or a JSON error.
     */
    @Override
    public void gotResponse(Hashtable<String, String> table, String URLType) {
        Log.d(TAG, "gotResponse() BEGIN");
        Message message;
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }
        try {
            String extraInfo = table.get("extra_info");
            if (extraInfo != null && extraInfo.trim().length() > 0) {
                JSONObject jObject = new JSONObject(extraInfo);
                // extra_info is JSON whose image-URL key comes from a string resource; a value
                // equal to the error text means failure. getString throws JSONException when the
                // key is missing, and that is caught below, where a failure message is sent.
                if (jObject.getString(getString(R.string.profile_image_url)) != null && !jObject.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                    String profileImageURL = jObject.getString(getString(R.string.profile_image_url));
                    String profileImageURL_HD = Utility.convertToHDImage(profileImageURL);

                    // add the imageUrl to myUser
                    Engage.myUser.imageUrl = profileImageURL_HD;
                    if (Engage.myUser != null) {
                        Engage.myUser.profileImage = new BitmapDrawable(Utility.getDrawableFromPath(imagePath));
                    }
                    message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success));
                } else {
                    message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
                }
            } else {
                message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
            }
            mHandler.sendMessage(message);
        } catch (JSONException e) {
            Log.e("JSONERROR", e.getMessage());
            mHandler.sendMessage(mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed)));
        }
        Log.d(TAG, "gotResponse() END");
    }

    /**
     * After base handling, leaving the conversation that matches convId (ignoring case) closes
     * this screen with result code 1015.
     */
    @Override
    protected void handleLeaveConversation(EngageMMessage msg) {
        super.handleLeaveConversation(msg);
        if (convId != null && ((MModel) msg.conv).id.equalsIgnoreCase(convId)) {
            isActivityPerformed = true;
            setResult(1015);
            finish();

        }
    }

    /**
     * Gallery (3) and camera (205) results both start the crop screen (9), and its result posts
     * the -185 upload message. A result that is not RESULT_OK, or an unknown request code, goes to
     * super.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult() BEGIN");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // image picked from the gallery
                case 3:
                    if (data != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<CustomGalleryItem> selectedLists = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
                        // Each item overwrites the same fields, so with several selections the
                        // last one wins; an empty list leaves the earlier imagePath.
                        for (CustomGalleryItem item : selectedLists) {
                            imagePath = item.sdcardPath;
                            imageSize = item.fileSize;
                            String imageExt = item.fileName;
                            imageName = imageExt;
                        }
                        if (imagePath == null) {
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            break;
                        }
                    } else {
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        break;
                    }

                    //Here Launching the crop activity
                    Intent cropIntent = getCropImageIntent();
                    cropIntent.putExtra("imagePath", imagePath);
                    // The crop screen is given 9 both as its request code and as the reqCode
                    // extra.
                    cropIntent.putExtra("reqCode", 9);
                    startActivityForResult(cropIntent, 9);
                    isActivityPerformed = true;
                    break;
                // cropped image returned
                case 9: {
                    if (data != null) {
                        imagePath = data.getStringExtra("imagePath");
                        imageSize = data.getStringExtra("imageSize");
                        imageName = data.getStringExtra("imageName");
                        if (imagePath == null) {
                            Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            break;
                        }
                    } else {
                        // With no data from the crop screen, the path chosen earlier is uploaded
                        // uncropped if there is one; otherwise nothing happens.
                        if (imagePath == null) {
                            break;
                        }
                    }
                    // arg1 and arg2 are both -185, and handleUI checks only arg1.
                    Message message = mHandler.obtainMessage(2, -185, -185, imagePath);
                    mHandler.sendMessage(message);
                    break;
                }
                // photo taken with the camera
                case 205: {
                    if (capturedImageFile == null) {
                        break;
                    }
                    try {
                        // Deleting the last captured image is done before this file's path and
                        // size are read; any failure is only printed, so the flow continues.
                        FileUtility.deleteLastCapturedImage(activityRef.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imagePath = capturedImageFile.getPath();
                    // The name is the text after the last "/", so ".../IMG_123.jpg" gives
                    // "IMG_123.jpg"; the size is the file's byte length as a string.
                    imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    imageSize = "" + capturedImageFile.length();
                    if (imagePath == null) {
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        break;
                    }
                    //Here Launching the crop activity
                    cropIntent = getCropImageIntent();
                    cropIntent.putExtra("imagePath", imagePath);
                    cropIntent.putExtra("reqCode", 9);
                    startActivityForResult(cropIntent, 9);
                    isActivityPerformed = true;
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        Log.d(TAG, "onActivityResult() END");
    }

    /**
     * Picks the action by view id: logos close the screen, OK runs checkCondition, and the avatar
     * opens the photo dialog. That dialog's layouts route back here with a string resource id in
     * their tag.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick() BEGIN");
        isActivityPerformed = true;
        if (v.getId() == R.id.activity_title_logo
                || v.getId() == R.id.app_header_logo) {
            handleBackKey();
        } else if (v.getId() == R.id.ok_btn) {
            checkCondition();
        } else if (v.getId() == R.id.rounded_image) {

            // When images cannot be shown, an alert appears instead of the dialog, so neither
            // picker can be reached.
            if (!Utility.canShowImage(activityRef.get())) {
                UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
            } else {
                photoDialog = UiUtility.showTakePhotoLibraryDialog(activityRef.get());
            }


        } else if (v.getId() == R.id.take_photo_layout) {
            // The tag holds a string resource id; with no tag, res stays -1 and matches neither
            // option.
            int res = -1;
            if (v.getTag() != null) {
                res = (int) v.getTag();
            }
            isActivityPerformed = true;
            if (res == R.string.take_photo_txt) {
                restoreRecentModels();
                // cameraPending is set before the permission check, so a grant that arrives later
                // in onRequestPermissionsResult still opens the camera.
                cameraPending = true;
                if (PermissionUtil.checkCameraPermission(activityRef.get())) {
                    storeRecentModels();
                } else {
                    PermissionUtil.askCameraStatePermission(activityRef.get());
                }
            }

        } else if (v.getId() == R.id.choose_file_layout) {

            int res = -1;
            if (v.getTag() != null) {
                res = (int) v.getTag();
            }
            isActivityPerformed = true;
            // Here the dialog is dismissed whatever the tag is, while the take-photo branch
            // dismisses it only on a matching tag.
            restoreRecentModels();
            if (res == R.string.choose_photo_txt) {
                cameraPending = false;
                if (PermissionUtil.checkStoragePermission(activityRef.get())) {
                    launchCameraCapture();
                } else {
                    PermissionUtil.askStorageStatePermission(activityRef.get());
                }
            }


        } else if (v.getId() == R.id.option_cancel) {
            restoreRecentModels();
        }
        Log.d(TAG, "onClick() END");
    }


    /**
     * activityRef must be set before callOnCreate, which reads it throughout. When the push
     * service is not running yet, the views stay unwired until onServiceStartCompleted.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate() BEGIN");
        super.onCreate(bundle);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.edit_team_layout);
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d(TAG, "onCreate() END");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d(TAG, "onDestroy() - END");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the screen without running checkCondition, so an edited name
        // is not sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and super's return value is still passed back.
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() BEGIN");
        super.onPause();
        // The IM listener is removed on pause and set again in onResume only while PushService is
        // running, so gotIM is reached only while this screen is in front.
        if (PushService.getPushService() != null) {
            PushService.getPushService().setGotIMListener(null);
        }
        Log.d(TAG, "onPause() END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isGranted = false;

        // For PERMISSION_REQUEST_CODE, the result counts as granted only if every permission is granted with
        // no rationale pending. The first permanently denied permission opens the settings dialog.
        // An empty permissions array leaves it false.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            // isGranted becomes true only when the loop runs through every permission. For two
            // permissions that are both granted it ends true; if the second is denied without a
            // rationale, its settings dialog opens and it ends false. Other request codes also
            // leave it false.
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    isGranted = false;
                    break;
                } else {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        PermissionUtil.showPermissionDialogSetting(activityRef.get(), permissions[i], false);
                        break;
                    }
                    isGranted = true;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After a grant, the picker the user chose earlier is reopened, as recorded in
        // cameraPending.
        if (isGranted) {
            if (cameraPending) {
                storeRecentModels();
            } else {
                launchCameraCapture();
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() - BEGIN");
        super.onResume();
        if (PushService.isRunning) {
            if (PushService.getPushService() != null) {
                PushService.getPushService().setGotIMListener(activityRef.get());
            }
        }

        Log.d(TAG, "onResume() - END");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // The view setup that onCreate skipped while the push service was starting is done here.
        callOnCreate();
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {

        Log.d(TAG, "onStart() - BEGIN");
        super.onStart();
        Log.d(TAG, "onStart() - END");
    }

    /**
     * The progress dialog and bar are hidden first for every outcome. Only a passedObject equal to
     * "hashtable" (ignoring case) is read, with isSuccess holding the response table. On success,
     * a group's image URL is updated and the success toast and temp-file cleanup follow. Each
     * failure posts a -183 arg2 4 message with the upload-failed text.
     */
    @Override
    public void onUploadFileHandled(Object isSuccess, Object passedObject) {
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }
        findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);

        try {
            String passedStr = (String) passedObject;
            if (passedStr != null && passedStr.equalsIgnoreCase("hashtable")) {
                Hashtable<String, String> table = (Hashtable<String, String>) isSuccess;
                Message message;

                if (table != null) {
                    String extraInfo = table.get("extra_info");
                    if (extraInfo != null && extraInfo.trim().length() > 0) {
                        JSONObject jObject = new JSONObject(extraInfo);
                        if (jObject.getString(getString(R.string.profile_image_url)) != null && !jObject.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                            String profileImageURL = jObject.getString(getString(R.string.profile_image_url));
                            String profileImageURL_HD = Utility.convertToHDImage(profileImageURL);


                            if (conversation != null && conversation.isGroup) {
                                // store the new image on this conversation and its cached master copy
                                ((Project) conversation).profileImageUrl = profileImageURL_HD;
                                ((Project) conversation).hasDefaultPhoto = false;
                                // The cached master copy is a separate object from conversation,
                                // so both get the new URL and lose the default-photo flag.
                                MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(((Project) conversation).id);
                                if (conv != null) {
                                    ((Project) conv).profileImageUrl = profileImageURL_HD;
                                    ((Project) conv).hasDefaultPhoto = false;
                                }
                                message = mHandler.obtainMessage(2, -183, 3);
                                mHandler.sendMessage(message);

                            }
                            message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.conv_img_upload_success));
                            mHandler.sendMessage(message);

                            // Only files under the temp folder are deleted, so an image picked
                            // from the gallery keeps its original file; the return skips the
                            // failure branches.
                            if (imagePath.startsWith(getString(R.string.sdcard_temp_folder_path))) {
                                FileUtility.deleteFile(imagePath);
                            }
                            return;
                        } else {
                            String errorMsg = getString(R.string.img_upload_failed);
                            if (conversation != null && conversation.isGroup) {
                                errorMsg = getString(R.string.img_upload_failed);
                            }
                            message = mHandler.obtainMessage(2, -183, 4, errorMsg);
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message = mHandler.obtainMessage(2, -183, 4, getString(R.string.img_upload_failed));
                        mHandler.sendMessage(message);
                    }
                } else {
                    message = mHandler.obtainMessage(2, -183, 4, getString(R.string.img_upload_failed));
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            Log.e("JSONERROR", e.getMessage());
            mHandler.sendMessage(mHandler.obtainMessage(2, -183, 4, getString(R.string.img_upload_failed)));
        }
    }
}
