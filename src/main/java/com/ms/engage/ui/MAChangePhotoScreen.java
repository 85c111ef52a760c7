/*
 * Lets a signed-in user confirm their name, email and phone numbers and set a profile photo, then
 * sends the edits and closes with RESULT_OK. onCreate inflates the layout and binds views through
 * callOnCreate; onStart and UIStale(135) then fill the fields from preferences and Engage.myUser
 * via processProfileImageAndName. For the photo, a tap opens an options dialog, then the camera
 * (request 205) or gallery (request 3), then a crop screen (request 9), and a handler message with
 * what 2 and arg1 -185 queues the upload. The upload result comes back through onUploadFileHandled
 * or gotResponse, with failures routed to arg1 -183. Name edits go through handleNameChange and
 * editProfileRequest; cacheModified passes server replies for types 35 and 266 to handleUI, which
 * finishes through handleSkipButton. imagePath, imageSize and imageName are shared across the
 * activity-result steps and the upload, so their order of assignment matters.
 */
package com.ms.engage.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, HTTP response listener and file upload listener, so every photo,
 * upload and edit callback in this screen lands on the same instance and reads the same image
 * fields.
 */
public class MAChangePhotoScreen extends EngageBaseActivity
        implements View.OnClickListener, IHttpResponseListener, IFileUploadListener{

    /**
     * Every helper call receives _instance.get() as its context. It is set in onCreate before any
     * view is bound, and rebuilt in onServiceStartCompleted if it is missing or cleared.
     */
    protected WeakReference<MAChangePhotoScreen> _instance;

    protected CustomClearEditText nameEditText;
    protected SimpleDraweeView profileImageView;
    protected RelativeLayout headerBar;
    /**
     * Trimmed name from the latest handleNameChange call; it is compared against Engage.myFullName
     * to decide whether anything changed.
     */
    protected String newName;

    private TextView tosTextView;
    /**
     * Path of the image being prepared or uploaded. It is set by the gallery, camera and crop
     * results, may be swapped for a compressed copy before upload, and is decoded again in
     * gotResponse, so it must stay valid until the response arrives.
     */
    private String imagePath;
    private String imageName;
    /**
     * Size as a string of bytes, taken from the gallery item, the camera file length or the crop
     * result; it is passed to the upload size check.
     */
    private String imageSize;
    private CheckBox tosCheckBox;
    /**
     * Target file for the camera capture, created in openGalleryPicker and read when result 205
     * returns. The name is fixed, so each capture overwrites the file from the previous one.
     */
    private File cameraImageFile = null;

    /**
     * Take-photo/choose-photo dialog, kept so restoreRecentModels can dismiss it before an option
     * runs.
     */
    private AppCompatDialog photoOptionsDialog;
    private LinearLayout tosCheckboxLayout;
    private static final String TAG = MAChangePhotoScreen.class.getSimpleName();

    /**
     * Edit text "OnEditorAction" event listener
     */
    protected final TextView.OnEditorActionListener doneBtnListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handleNameChange();
            }
            // Returns false so the action is not consumed and the editor's default Done handling
            // still runs after handleNameChange.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() BEGIN");
        // The window feature has to be requested before any content view is set, so it comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Created before setContentView and callOnCreate because both the listener wiring and the
        // theme calls use _instance.get().
        _instance = new WeakReference<>(this);
        setContentView(R.layout.ma_change_photo_layout);
        headerBar = findViewById(R.id.header_layout);
        setheaderbarImage(headerBar.findViewById(R.id.headerbarImage));
        // The skip button is shown and wired only for app type 6; for every other type it is
        // hidden and the done button is the only way forward.
        if (EngageApp.getAppType() == 6) {
            findViewById(R.id.skip_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.skip_btn).setOnClickListener(_instance.get());
            PressEffectHelper.attach(findViewById(R.id.skip_btn));
        } else {
            findViewById(R.id.skip_btn).setVisibility(View.GONE);
        }
        // Binds views and listeners only; the fields are filled later in onStart.
        callOnCreate();
        Log.d(TAG, "onCreate() END");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // This callback can run after onCreate has already bound the views, so callOnCreate may
        // run twice; the second call looks up and binds the same views again.
        if(_instance == null || _instance.get() == null)
            _instance = new WeakReference<>(this);
        callOnCreate();
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d(TAG, "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() - BEGIN");
        super.onResume();
        Log.d(TAG, "onResume() - END");
    }

    @Override
    public void UIStale(int requestType) {
        // Request type 135 refreshes the image, name, email and phone fields before the base class
        // handles the staleness.
        if (requestType == 135) {
            processProfileImageAndName();
        }
        super.UIStale(requestType);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d(TAG, "cacheModified() : BEGIN");
        MResponse result = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        // The progress dialog is cancelled for every response, handled or not, because
        // editProfileRequest opened it without a timeout of its own.
        if(progressDialog_new != null)
            progressDialog_new.cancel();

        // Responses already handled by the base class are only returned. Errors show a dialog
        // whose OK button finishes the screen; successful replies for types 35 and 266 go to
        // handleUI.
        if (!result.isHandled) {
            if (result.isError) {
                String msg = result.errorString;
                AlertDialog.Builder b = new AlertDialog.Builder(_instance.get(),R.style.customMaterialDialogNoTiitle);
                b.setMessage(msg);
                b.setPositiveButton(getString(R.string.ok), new MAChangePhotoScreen.FinishOnDismissClickListener(
                        this));
                b.create().show();
            } else
                // Response received from server.
                switch (requestType) {
                    // Both request types post what 1 with arg2 3; handleUI tells them apart by
                    // arg1 to choose between saving the logged-in flag and showing the
                    // name-changed toast.
                    case 35:
                        Message msg1 = mHandler.obtainMessage(1, requestType,
                                3);
                        mHandler.sendMessage(msg1);
                        break;
                    case 266:
                        Message msg = mHandler.obtainMessage(1, requestType,
                                3);
                        mHandler.sendMessage(msg);
                        break;
                }
        }
        return result;
    }

    /**
     * Handle Name Change Event
     */
    protected void handleNameChange() {
        // Trimmed, so a name made only of spaces counts as empty and is rejected below.
        newName = nameEditText.getText().toString().trim();
        SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
         Utility.hideKeyboard(_instance.get());
        // A name is accepted only if it has at least one space, read as first and last name. For
        // example, "Ann" gets the fname/lname toast and "Ann Lee" passes.
        if (newName.length() != 0) {
            if (newName.contains(" ")) {
                TextView tv = findViewById(R.id.edit_email_txt);
                String changedEmailID = "";
                boolean allowEmailEdit = false;
                // The email-mandatory marker is visible only when processProfileImageAndName found
                // no email address and editing is allowed. In that case the field must hold a
                // valid email, and it is sent as an email change.
                if (findViewById(R.id.email_mandatory).getVisibility() == View.VISIBLE) {
                    changedEmailID = tv.getText().toString().trim();
                    if (changedEmailID.isEmpty()) {
                       MAToast.makeText(_instance.get(), R.string.str_mandatory_email_req,Toast.LENGTH_SHORT);
                        return;
                    } else if (!Utility.isValidEmail(changedEmailID)) {
                        MAToast.makeText(_instance.get(), R.string.str_enter_valid_email,Toast.LENGTH_SHORT);
                        return;
                    }
                    allowEmailEdit = true;
                }

                // The terms checkbox blocks submission only while its layout is visible; the toast
                // text joins the accept prompt with the stored terms title or the configured
                // default.
                if (findViewById(R.id.tos_checkbox_layout).getVisibility() == View.VISIBLE) {
                    if (!tosCheckBox.isChecked()) {
                        String msgString = getString(R.string.str_plz_accept) + " " + preferences.getString("terms_of_service_title", ConfigurationCache.tosTitle);
                        MAToast.makeText(_instance.get(),msgString,Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Phone values are read untrimmed and compared as-is against the stored work phone
                // and mobile.
                String currentPhoneStr = ((TextView) findViewById(R.id.edit_phone_txt)).getText().toString();
                String currentMobileStr = ((TextView) findViewById(R.id.edit_mobile_phone_txt)).getText().toString();
                // Worked example: if the name matches Engage.myFullName, no email is required, the
                // stored mobile is "" and the field holds "555", the mobile clause is true and a
                // request is sent. If both fields equal the stored values, the else branch closes
                // the screen without a request.
                String[] arr;
                // Send the edit request only when something has changed
                if (allowEmailEdit || (!newName.equals(Engage.myFullName) || (!currentMobileStr.equals(launchCameraCapture())
                        && !currentMobileStr.isEmpty())
                        || (!currentPhoneStr.equals(canShowPrompts()) && !currentPhoneStr.isEmpty())))
                     {// Request edit request
                    // When neither email nor name changed and both phone fields are empty, nothing
                    // is sent and the screen stays open.
                    if (!allowEmailEdit && newName.equals(Engage.myFullName) && currentPhoneStr.isEmpty() && currentMobileStr.isEmpty()) {
                        return;
                    }
                     // The request array has a fixed position layout: four items (name, phone,
                     // mobile, "yes") without an email, or five with the new email inserted
                     // second. changedEmailID is non-empty only when allowEmailEdit is true.
                     if (changedEmailID.isEmpty()) {
                         arr = new String[]{newName, currentPhoneStr, currentMobileStr, "yes"};
                     } else {
                         arr = new String[]{newName, changedEmailID, currentPhoneStr, currentMobileStr, "yes"};
                     }
                    // For app type 6 the screen closes right after sending, without waiting for
                    // the reply that handleUI would otherwise act on.
                    editProfileRequest(arr, allowEmailEdit);
                    if (EngageApp.getAppType() == 6)
                        handleSkipButton();
                } else {
                    // Nothing changed, so the user is marked as logged in, the flag is saved to
                    // preferences and the screen closes through the skip path.
                    Engage.isAlreadyLoggedin = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("user_already_logged_in", Engage.isAlreadyLoggedin);
                    editor.commit();
                    handleSkipButton();
                }
            } else {
                MAToast.makeText(_instance.get(), R.string.str_enter_fname_lname, Toast.LENGTH_LONG);
            }
        } else {
            MAToast.makeText(_instance.get(), R.string.str_enter_fname_lname, Toast.LENGTH_LONG);
        }
    }

    /**
     * FinishOnDismissClickListener
     */
    private static class FinishOnDismissClickListener implements DialogInterface.OnClickListener {
        final WeakReference<MAChangePhotoScreen> screenRef;

        private FinishOnDismissClickListener(MAChangePhotoScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            screenRef.get().finish();
        }
    }

    /**
     * Handle Message
     *
     * @param msg
     */
    @Override
    public void handleUI(Message msg) {
        // what 1 carries server replies to edit requests (arg2 3, arg1 the request type). what 2
        // carries photo events: arg1 -185 with the image path in obj, or arg1 -183 for an upload
        // failure.
        switch (msg.what) {
            case 1:
                if (msg.arg2 == 3) {
                    if (msg.arg1 == 35) {
                        // Request 35 marks the user as logged in and saves the flag; request 266
                        // shows a name-changed toast. Both then close the screen through
                        // handleSkipButton, while any other type returns without closing.
                        Engage.isAlreadyLoggedin = true;
                        SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("user_already_logged_in", Engage.isAlreadyLoggedin);
                        editor.commit();
                    } else if (msg.arg1 == 266) {
                        Utility.showHeaderToast(_instance.get(), getString(R.string.str_name_changed), Toast.LENGTH_SHORT);
                    } else {
                        return;
                    }
                    handleSkipButton();
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case -185:
                        final String imgPath = (String) msg.obj;
                        // A null path resets the view to the contact badge placeholder instead of
                        // uploading.
                        if (imgPath != null) {
                            /*** Check for supported file format or not ***/
                            if (FileUtility.isFileSupportedToUploadForProfile(imgPath)) {
                                String valImgPath;
                                if (!imgPath.startsWith("file://")) {
                                    valImgPath = "file://" + imgPath;
                                } else {
                                    valImgPath = imgPath;
                                }
                                // The chosen image is shown right away, before the upload
                                // finishes; a failure at -183 later puts back the server image or
                                // the placeholder.
                                updateProfilePicture(valImgPath);

                                Log.d(TAG, "uploadFile() BEGIN");
                                try {
                                    // With inJustDecodeBounds only the width and height are read,
                                    // with no pixel memory allocated. The decode uses the
                                    // imagePath field, which onActivityResult set to the same path
                                    // it posted.
                                    BitmapFactory.Options bo = new BitmapFactory.Options();
                                    bo.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(imagePath,bo);
                                    int width = bo.outWidth;
                                    int height = bo.outHeight;
                                    /** Compress the image if it exceeds the allowed upload size **/
                                    if(imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize,width,height)) {
                                        imagePath = FileUtility.compressImage(_instance.get(), imagePath);
                                    }
                                    String uploadUrl = FileUtility.getUploadUrl();
                                    uploadUrl = uploadUrl.substring(0, uploadUrl.lastIndexOf("/")+1);
                                    uploadUrl = uploadUrl + "fileupload?felix_id=" + Engage.felixId
                                            + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8")
                                            + "&get_response=true&upload_type=UUP";
                                    String imageThumbnailUrl = "DEADBEEF";
                                    String fieldName = imageThumbnailUrl;
                                    // The position order is relied on by the upload transaction:
                                    // URL, local file path, form field name, file name.
                                    String[] params = new String[4];
                                    params[0] = uploadUrl;
                                    params[1] = imagePath;
                                    params[2] = fieldName;
                                    params[3] = imageName;
                                    // Upload type 32 with this screen as the listener, so the
                                    // result arrives in onUploadFileHandled.
                                    UploadTransaction uploadTransaction = new UploadTransaction(32,
                                            params, _instance.get(), null);
                                    addTransaction(uploadTransaction);
                                    // The inline progress bar is hidden again in
                                    // onUploadFileHandled whatever the outcome.
                                    findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "uploadFile() END");
                            } else {
                                Utility.showHeaderToast(_instance.get(),
                                        getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                            }
                        } else {
                            profileImageView.getHierarchy()
                                    .setPlaceholderImage(ContextCompat.getDrawable(_instance.get(),
                                            R.drawable.contact_badge_profile));
                            profileImageView.setImageURI(Uri.EMPTY);
                        }
                        break;
                    case -183:
                        // Reports the failure, then shows the user's current server image if one
                        // is known, or the badge placeholder otherwise.
                        sendEventOnScreen("a_edit_my_profile_image","profile_edits", "server_response_failure", "user_profile_upload_failure");
                        Utility.showHeaderToast(_instance.get(), getString(R.string.upload_failed),
                                Toast.LENGTH_SHORT);
                        if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
                            updateProfilePicture(Engage.myUser.imageUrl);
                        } else {
                            profileImageView.getHierarchy()
                                    .setPlaceholderImage(ContextCompat.getDrawable(_instance.get(),
                                            R.drawable.contact_badge_profile));
                            profileImageView.setImageURI(Uri.EMPTY);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sends the edit profile request with the given profile values.
     *
     * @param arr                contains the all the profile values.
     * @param isEmailEditAllowed whether the email address may be edited
     */
    protected void editProfileRequest(String[] arr,boolean isEmailEditAllowed) {
        // The progress dialog opened here is cancelled in cacheModified when the reply arrives.
        showProgressDialog();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("isEmailEditAllow", isEmailEditAllowed);
        // The email field is always sent as newEmail; isEmailEditAllow tells the request whether
        // that value is meant as a change.
        requestParams.put("newEmail", ((android.widget.TextView) this.findViewById(R.id.edit_email_txt)).getText().toString().trim());
        RequestUtility.sendEditProfileRequest(arr,requestParams, _instance.get());
    }

    /**
     * Update the Profile Picture
     *
     * @param profileUrl : Profile Image Url
     */
    protected void updateProfilePicture(String profileUrl) {
        profileImageView.setImageURI(Uri.parse(profileUrl));
    }

    /**
     * Process Profile Image and Name
     */
    protected void processProfileImageAndName() {
        // Photo upload and name change are both allowed when the preference keys are absent.
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
        boolean canUploadPhoto = preferences.getBoolean("can_upload_photo", true);
        boolean allow_name_change = preferences.getBoolean("allow_name_change", true);
        String imageThumbnailUrl;
        if (canUploadPhoto) {
            profileImageView.setOnClickListener(_instance.get());
            findViewById(R.id.profile_image1).setVisibility(View.VISIBLE);
            // A user built bare at start has no imageUrl yet. A default photo keeps the
            // placeholder instead of loading the URL.
            if (Engage.myUser != null && !TextUtils.isEmpty(Engage.myUser.imageUrl)) {
                if (!Engage.myUser.hasDefaultPhoto)
                    profileImageView.setImageURI(Uri.parse(Engage.myUser.imageUrl));
            } else {
                // Fallback when the user has no image URL: the stored thumbnail URL is converted
                // to its HD form and cached on the user before loading. If Engage.myUser is null,
                // nothing is loaded.
                imageThumbnailUrl = preferences.getString("my_profile_url", "");
                if (Engage.myUser != null) {
                    Engage.myUser.imageUrl = Utility.convertToHDImage(imageThumbnailUrl);
                    profileImageView.setImageURI(Uri.parse(Engage.myUser.imageUrl));
                }
            }
        } else {
            // With uploads disabled, the image is not clickable and shows a default drawable built
            // from the user, sized to 250dp.
            findViewById(R.id.profile_image1).setVisibility(View.GONE);
            profileImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(_instance.get(), Engage.myUser, Utility.convertSizeInDP(_instance.get(), 250)));
            profileImageView.setImageURI(Uri.EMPTY);
        }
        // Edit text box name
        if(nameEditText.getText().toString().isEmpty())
            nameEditText.setText(Engage.myFullName);
        // When the name cannot be changed, the field is disabled and its mandatory marker hidden;
        // handleNameChange still runs from the done button and compares the unchanged name.
        if (allow_name_change) {
            nameEditText.setEnabled(true);
            nameEditText.setOnEditorActionListener(doneBtnListener);
            Utility.setEmojiFilter(nameEditText);
            findViewById(R.id.name_mandatory).setVisibility(View.VISIBLE);
        } else {
            nameEditText.setEnabled(false);
            nameEditText.setClearIconVisible(false);
            findViewById(R.id.name_mandatory).setVisibility(View.GONE);
        }

        boolean allowEditEmailId = preferences.getBoolean("allow_editing_email_id", ConfigurationCache.isEmailEditAllowed);
        View viewParentElement = findViewById(R.id.edit_email_layout);
        final CustomClearEditText editEmail = findViewById(R.id.edit_email_txt);
        // Captured before any setText below so that only an empty email field is ever filled and
        // text the user typed survives.
        boolean isEditTextEmpty = editEmail.getText().toString().isEmpty();
        if (!Engage.isGuestUser) {
            // "No Email Address" from Utility means the account has no email. The field is then
            // shown, and its mandatory marker, which handleNameChange uses to require an email, is
            // visible only when editing is allowed.
            if (Utility.getUserEmailID(_instance.get()).equalsIgnoreCase("No Email Address")) {
                viewParentElement.setVisibility(View.VISIBLE);
                editEmail.setVisibility(View.VISIBLE);
                if (allowEditEmailId) {
                    editEmail.setEnabled(true);
                    findViewById(R.id.email_mandatory).setVisibility(View.VISIBLE);
                } else {
                    editEmail.setEnabled(false);
                    editEmail.setClearIconVisible(false);
                    if (isEditTextEmpty)
                        editEmail.setText(Engage.myFullName);
                    findViewById(R.id.email_mandatory).setVisibility(View.GONE);
                }
            } else if (!Utility.isValidEmail(storeRecentModels())) {
                viewParentElement.setVisibility(View.GONE);
            } else {
                viewParentElement.setVisibility(View.VISIBLE);
                editEmail.setVisibility(View.VISIBLE);
                editEmail.setEnabled(false);
                editEmail.setClearIconVisible(false);
                if (isEditTextEmpty)
                    editEmail.setText(storeRecentModels());
                findViewById(R.id.email_mandatory).setVisibility(View.GONE);
            }
        } else {
            // Guest users always see a read-only email row, filled with the login email if it is
            // valid or with the full name otherwise.
            viewParentElement.setVisibility(View.VISIBLE);
            editEmail.setVisibility(View.VISIBLE);
            editEmail.setEnabled(false);
            editEmail.setClearIconVisible(false);
            if (isEditTextEmpty) {
                String emailID = Utility.isValidEmail(storeRecentModels()) ? storeRecentModels() : Engage.myFullName;
                editEmail.setText(emailID);
            }
            findViewById(R.id.email_mandatory).setVisibility(View.GONE);
        }
        // When the isWatson resource is true, both phone fields are hidden and left as they are.
        boolean isWatson = getResources().getBoolean(R.bool.isWatson);
        if(isWatson){
            findViewById(R.id.edit_phone_txt).setVisibility(View.GONE);
            findViewById(R.id.edit_mobile_phone_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.edit_phone_txt).setVisibility(View.VISIBLE);
            // An empty phone field is filled from the user's work phone, or from the stored
            // "work_phone" value if that is empty; the value is then written back, so the
            // preference tracks the latest shown value. imageThumbnailUrl is reused here only as a
            // scratch string.
            if (((EditText) findViewById(R.id.edit_phone_txt)).getText().toString().isEmpty()) {
                imageThumbnailUrl = canShowPrompts();
                if (imageThumbnailUrl.isEmpty()) {
                    imageThumbnailUrl = preferences.getString("work_phone", "");
                }
                ((EditText) findViewById(R.id.edit_phone_txt)).setText(imageThumbnailUrl);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("work_phone", imageThumbnailUrl);
                editor.commit();
            }
            findViewById(R.id.edit_mobile_phone_txt).setVisibility(View.VISIBLE);
            // Same fill-and-store sequence as the work phone, using the work mobile and the
            // "work_mobile" key.
            if (((EditText) findViewById(R.id.edit_mobile_phone_txt)).getText().toString().isEmpty()) {
                imageThumbnailUrl = launchCameraCapture();
                if (imageThumbnailUrl.isEmpty()) {
                    imageThumbnailUrl = preferences.getString("work_mobile", "");
                }
                ((EditText) findViewById(R.id.edit_mobile_phone_txt)).setText(imageThumbnailUrl);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("work_mobile", imageThumbnailUrl);
                editor.commit();
            }
        }
        // The terms layout is always hidden here, so the terms check in handleNameChange does not
        // block submission after this method runs.
        tosCheckBox.setOnCheckedChangeListener(null);
            tosCheckboxLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() - BEGIN");
        super.onStart();
        // Runs each time the screen becomes visible, so returning from the camera, gallery or crop
        // screen refills only empty fields and reloads the image.
        processProfileImageAndName();
        Log.d(TAG, "onStart() - END");
    }

    /**
     * Get Login EMail ID
     *
     * @return: Login EmailID
     */
    private String storeRecentModels() {
        return Utility.getUserEmailID(_instance.get());
    }

    /**
     * Get Work Mobile Number
     *
     * @return: Work Mobile number from login
     */
    private String launchCameraCapture() {
        if(Engage.myUser != null && Engage.myUser.getWorkMobile() != null)
            return Engage.myUser.getWorkMobile();
        else
            return "";
    }

    /**
     * Get Work Phone Number
     *
     * @return: Work phone number from login
     */
    private String canShowPrompts() {
        if(Engage.myUser != null && Engage.myUser.getWorkPhone() != null)
            return Engage.myUser.getWorkPhone();
        else
            return "";
    }

    /**
     * Open the camera to capture a profile photo
     */
    private void openGalleryPicker()
    {
        // Opens the camera, not a gallery, and only when external storage is mounted, since the
        // capture file is placed in the temp docs folder.
        if(Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED))
        {
            cameraImageFile = new File(FileUtility.getTempDocsFolder(
                    _instance.get()), "IMG_".concat(".jpg"));
            Intent intent = Utility.getImageCaptureIntent(_instance.get(), cameraImageFile);
            // The capture intent is adjusted to ask for the front camera and targets
            // cameraImageFile; the result returns as request 205.
            Utility.openIntentCamerainFrontMode(intent);

            // isActivityPerformed is set before every launch of another screen in this class.
            isActivityPerformed = true;
             startActivityForResult(intent,205);
        }
        else
        {
            Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Open Gallery
     */
    private void openGallery() {
        // Launches the in-app gallery for images with an empty preselection list; the choice
        // returns as request 3.
        if(Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED))
        {
            Intent galleryIntent = getGalleryIntent();
            galleryIntent.putExtra("mediatType","image");
            ArrayList<HashMap<String,Object>> images = new ArrayList<>();
            galleryIntent.putExtra("selected_list",images);
            isActivityPerformed = true;
            galleryIntent.setAction("mangoapps.ACTION_PICK");
            startActivityForResult(galleryIntent,3);
            UiUtility.startActivityTransitionFromBottom(_instance.get());
        }
        else
        {
            Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str),
                    Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult() BEGIN");
        // Cancelled or failed results skip all three steps and go to the base class, so imagePath
        // keeps whatever value it had before.
        if (resultCode == RESULT_OK)
        {
            String filePath = null;
            switch (reqCode) {
                case 3:
                    if (data != null && data.getSerializableExtra("updated_list") != null)
                    {
                        ArrayList<CustomGalleryItem> galleryItemArrayList = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
                        // Only the last item is kept. For example, if two images come back, the
                        // second one's path, size and name are used.
                        for (CustomGalleryItem item : galleryItemArrayList){
                            imagePath = item.sdcardPath;
                            imageSize = item.fileSize;
                            imageName = item.fileName;
                        }

                        // Both gallery and camera results go to the crop screen as request 9
                        // before any upload.
                        if(imagePath != null)
                        {
                            isActivityPerformed = true;
                            Intent intent = getImageCropActivity();
                            intent.putExtra("imagePath",imagePath);
                            intent.putExtra("reqCode",9);
                            startActivityForResult(intent, 9);
                        } else
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);

                    } else
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    break;

                case 205:
                    if (cameraImageFile != null)
                    {
                        // Delete the last captured image
                        try {
                            // Runs before the capture file's path is read; an exception is printed
                            // and the flow continues.
                            FileUtility.deleteLastCapturedImage(_instance.get());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imagePath = cameraImageFile.getPath();
                        if(imagePath != null) {
                            // The name is the part after the last slash and the size is the file
                            // length in bytes, as a string. For example, ".../IMG_.jpg" gives
                            // "IMG_.jpg".
                            imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                            imageSize = "" + cameraImageFile.length();
                            isActivityPerformed = true;
                            Intent intent = getImageCropActivity();
                            intent.putExtra("imagePath",imagePath);
                            intent.putExtra("reqCode",9);
                            startActivityForResult(intent, 9);
                        } else
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    }
                    break;
                case 9:
                    // A crop result with data replaces the path, size and name. With no data, the
                    // path from the gallery or camera step is uploaded uncropped if one exists.
                    if (data != null) {
                        imagePath = data.getStringExtra("imagePath");
                        imageSize = data.getStringExtra("imageSize");
                        imageName = data.getStringExtra("imageName");
                        if (imagePath == null) {
                            Utility.showHeaderToast(_instance.get(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            break;
                        }
                    } else if (imagePath == null) {
                        break;
                    }
                    filePath = imagePath;
                    // Posts what 2 with arg1 -185 and the path as obj, so the format check and
                    // upload run in handleUI on the handler.
                    Message msg = mHandler.obtainMessage(2,
                            -185, -185,filePath);
                    mHandler.sendMessage(msg);
                    break;
                default:
                    super.onActivityResult(reqCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(reqCode, resultCode, data);
        }
        Log.d(TAG, "onActivityResult() END");
    }

    /**
     * The four upload callbacks below do nothing here; upload results are handled in
     * onUploadFileHandled.
     */
    @Override
    public void OnUploadCancel() {
    }

    @Override
    public void OnUploadStarted(Object fileObj, Object postTransmitter) {
    }

    @Override
    public void OnUploadSuccess(Object fileObj) {

    }

    @Override
    public void OnUploadFailure(String reason) {

    }

    @Override
    public void onUploadFileHandled(Object transferredData, Object extraInformation) {
        // The dialog and the inline progress bar are cleared first, so they disappear on success,
        // failure or an unrecognised result.
        if(progressDialog_new != null)
            progressDialog_new.cancel();
        View progressDialog = findViewById(R.id.pic_progress_bar);
        progressDialog.setVisibility(View.GONE);

        Hashtable<String, String> hashTable;
        Message msg;
        try {
            String extraString = (String) extraInformation;
            String imageUrl;
            // Only results marked "hashtable" are parsed; any other marker ends here with the
            // progress cleared and no message posted.
            if (extraString != null && extraString.equalsIgnoreCase("hashtable")) {

                hashTable = (Hashtable<String, String>) transferredData;
                if (hashTable != null) {
                    JSONObject result;
                    String extraInfoStr = hashTable.get("extra_info");
                    if (extraInfoStr != null && extraInfoStr.trim().length() > 0) {
                        result = new JSONObject(extraInfoStr);
                        // getString throws JSONException when the key is absent. That is caught
                        // below, logged and reported with the failure message.
                        if (result.getString(getString(R.string.profile_image_url)) != null && !result.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt)))
                        {
                            imageUrl = result.getString(getString(R.string.profile_image_url));
                            if (Engage.myUser != null)
                                Engage.myUser.imageUrl = Utility.convertToHDImage(imageUrl);
                            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
                            SharedPreferences.Editor editor = preferences.edit();
                            // Preferences keep the URL as returned, while the in-memory user gets
                            // the HD conversion, the same split used in
                            // processProfileImageAndName.
                            editor.putString("my_profile_url", imageUrl);
                            editor.commit();
                            sendEventOnScreen("a_edit_my_profile_image","profile_edits", "server_response_success", "user_profile_upload_success");

                            sendFBEvent("CustomAppEventProfilePictureUpload", _instance.get());

                            // Posts what -1, arg1 -162 and the success text, then returns so the
                            // failure message below is not also sent.
                            msg = mHandler.obtainMessage(-1, -162,
                                    1, getString(R.string.upload_success));
                            mHandler.sendMessage(msg);
                            return;
                        }
                    }
                }
                // Reached when the table is null, extra_info is missing or blank, or the URL field
                // holds the error text; the failure is posted to handleUI as -183.
                msg = mHandler.obtainMessage(2,
                        -183, -183);
                mHandler.sendMessage(msg);
            }

        } catch (JSONException ex) {
            Log.e("JSONERROR", ex.getMessage());
            msg = mHandler.obtainMessage(2,
                    -183, -183);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick() BEGIN");
        // Routes by view id; the two option layouts belong to the photo options dialog, which uses
        // this screen as its click listener.
        if (v.getId() == R.id.skip_btn) {
            handleSkipButton();
        } else if (v.getId() == R.id.done_btn) {
            handleNameChange();
        } else if (v.getId() == R.id.rounded_image) {
            photoOptionsDialog = UiUtility.showTakePhotoLibraryDialog(_instance.get());
            sendScreenName();
        } else if (v.getId() == R.id.take_photo_layout) {
            // The option view's tag holds the string resource id of its label, which confirms
            // which option was chosen; a missing tag leaves -1 and nothing opens.
            int mediaType = -1;
            if (v.getTag() != null) {
                mediaType = (int) v.getTag();
            }
            // The dialog is dismissed before the option runs; the second call after the permission
            // check does nothing once the dialog is gone.
            restoreRecentModels();
            if (mediaType == R.string.take_photo_txt) {
                // Remembered so that onRequestPermissionsResult opens the camera rather than the
                // gallery after the permission is granted.
                takePhotoRequested = true;
                // Check for camera permissions
                if (PermissionUtil.checkCameraPermission(_instance.get())) {
                    restoreRecentModels();
                    openGalleryPicker();
                }else {
                    PermissionUtil.askCameraStatePermission(_instance.get());
                }
            }
        } else if (v.getId() == R.id.choose_file_layout) {
            int mediaType = -1;
            if (v.getTag() != null) {
                mediaType = (int) v.getTag();
            }
            restoreRecentModels();
            if (mediaType == R.string.choose_photo_txt) {
                takePhotoRequested = false;// Launch the gallery
                if (PermissionUtil.checkStoragePermission(_instance.get())) {
                    openGallery();
                } else {
                    PermissionUtil.askStorageStatePermission(_instance.get());
                }
            }
        } else if(v.getId() == R.id.option_cancel){
            restoreRecentModels();
        }
        Log.d(TAG, "onClick() END");
    }

    /**
     * Dismiss the photo options dialog if it is showing
     */
    private void restoreRecentModels() {
        // Dismisses only a dialog that exists and is still showing, so it can be called on every
        // option click.
        if(photoOptionsDialog != null && photoOptionsDialog.isShowing()) {
            photoOptionsDialog.dismiss();
        }
    }

    /**
     * Method to handle Skip button selection.
     */
    protected void handleSkipButton() {
        // Every successful exit passes through here: it records terms acceptance locally and on
        // the server, returns RESULT_OK to the caller and finishes.
        SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("terms_of_service_accept", true);
        editor.commit();
        RequestUtility.sendTOSAccept(_instance.get());
        setResult(RESULT_OK);
        isActivityPerformed = true;
        finish();
    }

    /**
     * It will add the task to TransactionQManager.(uploading)
     *
     * @param trxn it hold all the content of upload file attributes.
     */
    protected void addTransaction(Transaction trxn) {
        // Hands the transaction to the shared queue singleton; the upload listener set in the
        // transaction receives the result.
        TransactionQManager.getInstance().addUploadAttToQueue(trxn);
    }

    /**
     * get Gallery Intent
     * @return: Intent
     */
    protected Intent getGalleryIntent(){
        // Protected so a subclass can supply a different gallery screen; the intent's action is
        // overwritten in openGallery.
        return new Intent(_instance.get(),CustomGalleryActivity.class);
    }

    /**
     * Get Crop Activity
     * @return: Intent    */

protected Intent getImageCropActivity() {
        // Protected so a subclass can supply a different crop screen; its result is read as
        // request 9.
        return new Intent(_instance.get(),ImageCropActivity.class);
}

    /**
     * call on Create;
     */
    protected void callOnCreate(){
        // Must run after setContentView; processProfileImageAndName and handleNameChange read the
        // fields it assigns.
        findViewById(R.id.done_btn).setOnClickListener(_instance.get());
        profileImageView = findViewById(R.id.rounded_image);
        nameEditText = findViewById(R.id.edit_name_txt);
        tosCheckBox = findViewById(R.id.tos_checkbox);
        tosTextView = findViewById(R.id.tos_textview);
        tosCheckboxLayout = findViewById(R.id.tos_checkbox_layout);
        MAThemeUtil.INSTANCE.setViewBackgroundColor(headerBar, ContextCompat.getColor(_instance.get(), R.color.theme_color_dark));
        MAThemeUtil.INSTANCE.setCustomButtonStateSelector(_instance.get(),findViewById(R.id.done_btn));
    }

    protected void setheaderbarImage(ImageView imageView){
        // Clears the header image; subclasses can override this to set their own.
        imageView.setImageDrawable(null);
    }

    @Override
    public void gotResponse(Hashtable<String, String> response, String url) {

        Log.d(TAG, "gotResponse() BEGIN");
        // A second result path for the upload. It always posts what -1 with arg1 -162 and either
        // the success or the failed text, and never the -183 message.
        if(progressDialog_new != null)
            progressDialog_new.cancel();
        JSONObject result;
        Message msg;
        try {
            String extraInfoStr = response.get("extra_info");
            if (extraInfoStr != null && extraInfoStr.trim().length() > 0) {
                result = new JSONObject(extraInfoStr);
                // getString throws JSONException if the key is missing, which lands in the catch
                // and reports a failed upload.
                if(result.getString(getString(R.string.profile_image_url)) != null && !result.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {

                    String profileImageURL = result.getString(getString(R.string.profile_image_url));
                    SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("my_profile_url", profileImageURL);
                    editor.commit();

                    if (Engage.myUser != null) {
                        Engage.myUser.imageUrl = Utility.convertToHDImage(profileImageURL);
                        // Decodes the local upload file for immediate display, so imagePath must
                        // still point to that file when this response arrives.
                        Engage.myUser.profileImage = new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath));
                    }
                    msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success));
                    mHandler.sendMessage(msg);
                } else {
                    msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
                    mHandler.sendMessage(msg);
                }
            } else {
                msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
                mHandler.sendMessage(msg);
            }
        } catch (JSONException jsonException) {
            Log.e("JSONERROR", jsonException.getMessage());
            msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
            mHandler.sendMessage(msg);
        }
        Log.d(TAG, "gotResponse() END");
    }
    /**
     * Checking READ_EXTERNAL_STORAGE & WRITE_EXTERNAL_STORAGE permission, if permission not granted will move to setting screen
     */
    boolean takePhotoRequested = false;
    /**
     * For the shared permission code, a denied permission that the system will not explain again
     * opens the settings dialog. A denied permission it would still explain stops without a
     * dialog. For example, a first denial leaves the rationale true, so grantedPermission becomes
     * false and no picker opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean grantedPermission = true;
        // Only PERMISSION_REQUEST_CODE is checked. For any other code grantedPermission stays true and
        // the picker opens.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            for (int i=0; i<permissions.length; i++){

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    if(ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED){
                        PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[i], false);
                        grantedPermission = false;
                        break;
                    }
                } else {
                    grantedPermission = false;
                    break;
                }
            }
        }
        // The base class always sees the result, before any picker is opened here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Opens the camera or the gallery depending on takePhotoRequested, set by the option the
        // user tapped.
        if (grantedPermission) {
            if(takePhotoRequested)
                openGalleryPicker();
            else
                openGallery();
        }
    }

    /**
     *
     * Intent Operation to open the activity.
     */

    @Override
    public void startActivity(Intent intent) {
        // A clicked link in a TextView arrives as ACTION_VIEW with this app's package as the
        // browser application id. Such a link whose URL equals the stored terms title opens the
        // in-app web view instead.
        boolean handled = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String source = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), source)) {
                Uri intentData = intent.getData();
                if (intentData == null) {
                    return;
                }
                String url = intentData.toString().trim();
                String tosTitle = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("terms_of_service_title", ConfigurationCache.tosTitle);
                // Compared trimmed and case-insensitively against the stored title, falling back
                // to the configured default.
                if (url.trim().equalsIgnoreCase(tosTitle.trim())){
                    handled = true;
                    Intent tosIntent = new Intent(_instance.get().getApplicationContext(), MAWebView.class);
                    tosIntent.putExtra("fromTOS", true);
                    tosIntent.putExtra("title", tosTitle);
                    isActivityPerformed = true;
                    tosIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This re-enters startActivity, but the terms intent has no VIEW action, so it
                    // goes straight to the base launcher.
                    startActivity(tosIntent);
                }
            }
        }
        // Any other intent is launched normally; a missing handler app shows a toast instead of
        // crashing.
        if(!handled) {
            try {
                isActivityPerformed = true;
                super.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MAToast.makeText(_instance.get(),getString(R.string.url_app_not_available) , Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Empty analytics hook, called on upload failure and success; a subclass may override it.
     */
    protected void sendEventOnScreen(String categoryName,String actionName,String screenName, String label){

    }

    /**
     * Empty hook called when the photo options dialog opens.
     */
    protected void sendScreenName(){

    }

    /**
     * Empty hook called after a successful upload through onUploadFileHandled.
     */
    protected void sendFBEvent(String fbEventName,MAChangePhotoScreen instance){

    }
}
