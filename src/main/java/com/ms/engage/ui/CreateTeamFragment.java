/*
 * Runs the first form of creating or editing an entry whose kind the host AddEditTeamScreen names
 * in whichTeam (GRP, DEP, PRJ or another). It fills the fields, lets the user choose permission,
 * default membership, dates and a photo, and returns the values through getData after validate
 * passes. A photo goes from camera or gallery, to cropping, to a what 2 / arg1 -169 message, and
 * then to an upload queued on TransactionQManager. onUploadFileHandled handles the upload's result
 * and stores the new image URL in the image view's tag. onCreateView must run before everything
 * else, because it creates _instance and looks up every view the other methods use.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextDrawable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class CreateTeamFragment extends Fragment
        implements View.OnClickListener, IFileUploadListener {

    public static final String Tag = "CreateTeamFragment";
    /**
     * Weak reference to this fragment, created in onCreateView. Its get() is the click listener
     * for every row and the upload listener, so it is null until the view exists.
     */
    public WeakReference<CreateTeamFragment> _instance;
    /**
     * Set by a date choice or a finished upload. Cleared by getData and at the end of the
     * edit-mode prefill in onCreateView.
     */
    public boolean isDirty = false;
    /**
     * True from queueing an upload in handleUI until onUploadFileHandled runs.
     */
    public boolean isPhotoUploading;
    /**
     * Row preselected in the next choice dialog. The permission and membership dialogs share it
     * and each sets it from its own label before showing.
     */
    int selectedChoice = 0;
    CustomClearEditText teamNameEdit;
    TextView teamNameCountView;
    CustomClearEditText teamDescriptionEdit;
    TextView teamDescriptionCountView;
    SimpleDraweeView teamImageView;
    TextView permissionView;
    TextView membershipView;
    TextView completionDateView;
    TextView startDateView;
    LinearLayout dateTimeLayout;
    protected AddEditTeamScreen parentActivity;
    /**
     * Time the form opened, reset in onCreateView. It is the pickers' initial date when none is
     * chosen and their minimum date when no stored limit exists.
     */
    long openTimeMillis = System.currentTimeMillis();
    /**
     * Records which action asked for a permission, so onRequestPermissionsResult opens the camera
     * (true) or the gallery (false) after a grant.
     */
    boolean pendingCameraCapture = false;
    private View rootView;
    private AppCompatDialog photoDialog;
    /**
     * Camera output file, created in launchCamera and read back for request code 205.
     */
    private File capturedImageFile;
    /**
     * imagePath, imageName and imageSize describe the pending image. Camera, gallery and crop
     * results overwrite them, and handleUI reads them when it uploads.
     */
    private String imagePath;
    private String imageName;
    private String imageSize;

    /**
     * Chosen dates, plus the project's stored dates as limits in edit mode. A non-null limit makes
     * the picker get 0 instead of openTimeMillis as its minimum.
     */
    private Date startDate, completionDate, startDateLimit, completionDateLimit;

    /**
     * Acts only on what 2 messages with arg1 -169 (start the photo upload) or -183 (show an error
     * text). Every other message, including other arg1 values under what 2, goes to the parent's
     * handleUIParent.
     */
    public void handleUI(final Message mesg) {

        // onActivityResult posts the -169 code after cropping, and onUploadFileHandled posts -183
        // on failure.
        if (mesg.what == 2) {
            switch (mesg.arg1) {
                case -169:
                    try {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode reads the width and height without loading pixels,
                        // so measuring a large photo stays cheap.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagePath, options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        // Compression runs only when a size string is known and the helper reports
                        // that these dimensions need it. The compressed path then replaces
                        // imagePath for the upload.
                        if (imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize, width, height)) {
                            imagePath = FileUtility.compressImage(getParentActivity(), imagePath);
                        }
                        // Keeps the configured upload URL up to and including its last slash, then
                        // appends the fileupload endpoint. For example a/b/upload becomes
                        // a/b/fileupload?felix_id=..., with the user's full name URL-encoded as
                        // UTF-8.
                        String url = FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1) + "fileupload?felix_id=" +
                                Utility.getFelixID(getParentActivity()) +
                                "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") +
                                "&get_response=true&upload_type=UTP&conversation_id=";
                        // The four slots hold the URL, the local path, a fixed string and the file
                        // name.
                        String[] fileUpload = new String[4];
                        fileUpload[0] = url;
                        fileUpload[1] = imagePath;
                        fileUpload[2] = "DEADBEEF";
                        fileUpload[3] = imageName;
                        // The fragment from the weak reference is the transaction's listener.
                        // onUploadFileHandled is where this class deals with an upload result.
                        UploadTransaction uploadTransaction = new UploadTransaction(32, fileUpload, _instance.get(), null);
                        TransactionQManager.getInstance().addUploadProfileToQueue(uploadTransaction);
                        // The spinner stays visible until onUploadFileHandled hides it.
                        rootView.findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
                        isPhotoUploading = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    return;
                case -183:
                    // The text comes from onUploadFileHandled. An empty string shows no toast.
                    String msg = (String) mesg.obj;
                    if (msg.length() != 0) {
                        Utility.showHeaderToast(getParentActivity(), msg, Toast.LENGTH_SHORT);
                    }
                    return;
            }
        }
        getParentActivity().handleUIParent(mesg);
    }

    @Override
    public void OnUploadCancel() {
    }

    @Override
    public void OnUploadFailure(String err) {
    }

    @Override
    public void OnUploadStarted(Object handler, Object type) {
    }

    @Override
    public void OnUploadSuccess(Object object) {
    }

    public MResponse cacheModified(MTransaction mTransaction) {
        return null;
    }

    /**
     * One listener handles the form rows, the photo dialog's options and the date rows, choosing
     * by view id. The photo dialog's rows get this same fragment as listener, so their clicks come
     * back here.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();


        if (vId == R.id.profile_img_view_layout) {
            // When canShowImage is false, the user gets an alert instead of the photo chooser.
            if (Utility.canShowImage(getParentActivity())) {
                photoDialog = UiUtility.showTakePhotoLibraryDialog(getParentActivity());
                photoDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
                photoDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());
            } else {
                UiUtility.showAlertDialog(getParentActivity(), getString(R.string.str_not_logged_into_box),
                        getString(R.string.str_not_configured));
            }
        } else if (vId == R.id.permission_layout) {
            // No dialog is built while the host activity is finishing.
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialog.Builder listAlert = new AlertDialog.Builder(getParentActivity(), R.style.AppCompatAlertDialogStyle);
                listAlert.setTitle(getString(R.string.permission));
                listAlert.setIcon(0);
                listAlert.setCancelable(true);

                // Preselects the row matching the current label: public 0, private 1, secret 2. An
                // unmatched label keeps the previous selectedChoice.
                if (getString(R.string.public_txt).equalsIgnoreCase(permissionView.getText().toString()))
                    selectedChoice = 0;
                else if (getString(R.string.str_team_private).equalsIgnoreCase(permissionView.getText().toString()))
                    selectedChoice = 1;
                else if (getString(R.string.str_secret).equalsIgnoreCase(permissionView.getText().toString()))
                    selectedChoice = 2;

                // The kind's display name is substituted into every description string below.
                String teamType = getParentActivity().teamTypeName;

                CharSequence[] permissionLabels;
                // In edit mode the secret row is offered whenever the project is already secret,
                // as well as when the create rights below allow it.
                if (getParentActivity().project != null) {
                    if (getParentActivity().project.isSecret || (Engage.canCreateSecretGroup && getParentActivity().whichTeam.equalsIgnoreCase("GRP")) ||
                            (Engage.canCreateSecretProject && getParentActivity().whichTeam.equalsIgnoreCase("PRJ"))) {
                        // Three rows, indexed like selectedChoice: public, private, secret. Each
                        // row is a bold label followed by a small description formatted with
                        // teamType. The secret description takes teamType three times.
                        permissionLabels = new CharSequence[3];
                        StringBuilder publicLabel = CommonHelpers.newBuilderFromString("<b>");
                        CommonHelpers.appendTeamString(this, R.string.public_txt, publicLabel, "</b><br><small>");
                        permissionLabels[0] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_public_permission),
                                new Object[]{teamType},
                                publicLabel,
                                "</small></br><br></br>",
                                KUtility.INSTANCE);
                        StringBuilder privateLabel = CommonHelpers.newBuilderFromString("<b>");
                        CommonHelpers.appendTeamString(this, R.string.str_team_private, privateLabel, "</b><br><small>");
                        permissionLabels[1] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_private_permission),
                                new Object[]{teamType},
                                privateLabel,
                                "</br></small><br></br>",
                                KUtility.INSTANCE);
                        StringBuilder secretLabel = CommonHelpers.newBuilderFromString("<b>");
                        CommonHelpers.appendTeamString(this, R.string.str_secret, secretLabel, "</b><br><small>");
                        permissionLabels[2] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_secret_permission),
                                new Object[]{teamType, teamType, teamType},
                                secretLabel,
                                "</small></br><br></br>",
                                KUtility.INSTANCE);
                    } else {
                        // DEP gets department wording, with teamType filled in twice, and no
                        // secret row.
                        if (getParentActivity().whichTeam.equalsIgnoreCase("DEP")) {
                            permissionLabels = new CharSequence[2];
                            StringBuilder publicLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.public_txt, publicLabel, "</b><br><small>");
                            permissionLabels[0] = CommonHelpers.formatToHtml(getString(R.string.str_create_department_public_permission),
                                    new Object[]{teamType, teamType},
                                    publicLabel,
                                    "</small></br><br></br>",
                                    KUtility.INSTANCE);
                            StringBuilder privateLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.str_team_private, privateLabel, "</b><br><small>");
                            permissionLabels[1] = CommonHelpers.formatToHtml(getString(R.string.str_create_department_private_permission),
                                    new Object[]{teamType, teamType},
                                    privateLabel,
                                    "</br></small><br></br>",
                                    KUtility.INSTANCE);
                        } else {
                            // Any other kind without secret rights gets only public and private
                            // rows.
                            permissionLabels = new CharSequence[2];
                            StringBuilder publicLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.public_txt, publicLabel, "</b><br><small>");
                            permissionLabels[0] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_public_permission),
                                    new Object[]{teamType},
                                    publicLabel,
                                    "</small></br><br></br>",
                                    KUtility.INSTANCE);
                            StringBuilder privateLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.str_team_private, privateLabel, "</b><br><small>");
                            permissionLabels[1] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_private_permission),
                                    new Object[]{teamType},
                                    privateLabel,
                                    "</br></small><br></br>",
                                    KUtility.INSTANCE);
                        }
                    }
                } else {
                    // Without an existing project, the secret row depends only on the global
                    // create rights for GRP or PRJ.
                    if ((Engage.canCreateSecretGroup && getParentActivity().whichTeam.equalsIgnoreCase("GRP")) ||
                            (Engage.canCreateSecretProject && getParentActivity().whichTeam.equalsIgnoreCase("PRJ"))) {
                        permissionLabels = new CharSequence[3];
                        StringBuilder publicLabel = CommonHelpers.newBuilderFromString("<b>");
                        CommonHelpers.appendTeamString(this, R.string.public_txt, publicLabel, "</b><br><small>");
                        permissionLabels[0] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_public_permission),
                                new Object[]{teamType},
                                publicLabel,
                                "</small></br><br></br>",
                                KUtility.INSTANCE);
                        StringBuilder privateLabel = CommonHelpers.newBuilderFromString("<b>");
                        CommonHelpers.appendTeamString(this, R.string.str_team_private, privateLabel, "</b><br><small>");
                        permissionLabels[1] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_private_permission),
                                new Object[]{teamType},
                                privateLabel,
                                "</br></small><br></br>",
                                KUtility.INSTANCE);
                        StringBuilder secretLabel = CommonHelpers.newBuilderFromString("<b>");
                        CommonHelpers.appendTeamString(this, R.string.str_secret, secretLabel, "</b><br><small>");
                        permissionLabels[2] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_secret_permission),
                                new Object[]{teamType, teamType, teamType},
                                secretLabel,
                                "</small></br><br></br>",
                                KUtility.INSTANCE);
                    } else {
                        if (getParentActivity().whichTeam.equalsIgnoreCase("DEP")) {
                            permissionLabels = new CharSequence[2];
                            StringBuilder publicLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.public_txt, publicLabel, "</b><br><small>");
                            permissionLabels[0] = CommonHelpers.formatToHtml(getString(R.string.str_create_department_public_permission),
                                    new Object[]{teamType, teamType},
                                    publicLabel,
                                    "</small></br><br></br>",
                                    KUtility.INSTANCE);
                            StringBuilder privateLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.str_team_private, privateLabel, "</b><br><small>");
                            permissionLabels[1] = CommonHelpers.formatToHtml(getString(R.string.str_create_department_private_permission),
                                    new Object[]{teamType, teamType},
                                    privateLabel,
                                    "</br></small><br></br>",
                                    KUtility.INSTANCE);
                        } else {
                            permissionLabels = new CharSequence[2];
                            StringBuilder publicLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.public_txt, publicLabel, "</b><br><small>");
                            permissionLabels[0] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_public_permission),
                                    new Object[]{teamType},
                                    publicLabel,
                                    "</small></br><br></br>",
                                    KUtility.INSTANCE);
                            StringBuilder privateLabel = CommonHelpers.newBuilderFromString("<b>");
                            CommonHelpers.appendTeamString(this, R.string.str_team_private, privateLabel, "</b><br><small>");
                            permissionLabels[1] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_private_permission),
                                    new Object[]{teamType},
                                    privateLabel,
                                    "</br></small><br></br>",
                                    KUtility.INSTANCE);
                        }
                    }
                }
                // TeamTypeDialogListener is built with this fragment and receives the chosen row.
                AlertDialog listDialog = listAlert.setSingleChoiceItems(permissionLabels, selectedChoice, new TeamTypeDialogListener(this)).create();
                listDialog.show();
            }
        } else if (vId == R.id.membership_layout) {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialog.Builder listAlert = new AlertDialog.Builder(getParentActivity(), R.style.AppCompatAlertDialogStyle);
                listAlert.setTitle(getString(R.string.str_default_membership));
                listAlert.setIcon(0);
                listAlert.setCancelable(true);

                // The member label selects row 0. Any other label, including an empty one, selects
                // the admin row 1.
                if (getString(R.string.str_member).equalsIgnoreCase(membershipView.getText().toString()))
                    selectedChoice = 0;
                else selectedChoice = 1;

                String teamType = getParentActivity().teamTypeName;

                // Row 0 is member and row 1 is admin, matching the preselection above.
                // MemberRoleDialogListener receives the pick.
                CharSequence[] membershipLabels = new CharSequence[2];
                StringBuilder memberLabel = CommonHelpers.newBuilderFromString("<b>");
                CommonHelpers.appendTeamString(this, R.string.str_member, memberLabel, "</b><br><small>");
                membershipLabels[0] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_membership_member),
                        new Object[]{teamType},
                        memberLabel,
                        "</br></small><br></br>",
                        KUtility.INSTANCE);
                StringBuilder adminLabel = CommonHelpers.newBuilderFromString("<b>");
                CommonHelpers.appendTeamString(this, R.string.str_admin, adminLabel, "</b><br><small>");
                membershipLabels[1] = CommonHelpers.formatToHtml(getString(R.string.str_create_team_membership_admin),
                        new Object[]{teamType},
                        adminLabel,
                        "</br></small><br></br>",
                        KUtility.INSTANCE);

                AlertDialog listDialog = listAlert.setSingleChoiceItems(membershipLabels, selectedChoice, new MemberRoleDialogListener(this)).create();
                listDialog.show();
            }
        } else if (vId == R.id.take_photo_layout) {
            // Closes the chooser first, so it does not stay behind the camera or the permission
            // prompt.
            dismissPhotoDialog();
            // Set before the permission request, so a later grant in onRequestPermissionsResult
            // opens the camera.
            pendingCameraCapture = true;
            // Without camera permission this only asks. The camera then opens from
            // onRequestPermissionsResult once every permission is granted.
            if (!PermissionUtil.checkCameraPermission(getParentActivity())) {
                PermissionUtil.askCameraStatePermission(getParentActivity());
            } else {
                launchCamera();
            }
        } else if (vId == R.id.choose_file_layout) {
            // Cleared so that a later permission grant opens the gallery instead of the camera.
            pendingCameraCapture = false;
            int tag;
            // An untagged row gives -1, which matches no string id, so the click only closes the
            // dialog.
            if (v.getTag() == null) {
                tag = -1;
            } else {
                tag = (int) v.getTag();
            }
            dismissPhotoDialog();
            // Only the row tagged with choose_photo_txt opens the gallery, after asking for
            // storage permission if it is missing.
            if (tag == R.string.choose_photo_txt) {
                if (!PermissionUtil.checkStoragePermission(getParentActivity())) {
                    PermissionUtil.askStorageStatePermission(getParentActivity());
                } else {
                    openGallery();
                }
            }
        } else if (vId == R.id.option_cancel) {
            dismissPhotoDialog();
        } else if (vId == R.id.start_date_time_view_layout) {

            // Date-only picker for the start date. Setting a date stores it, shows its formatted
            // label and marks the form dirty. Clearing sets the date to null and restores the
            // not_specified label, which getData and validate read as no date. The clear button
            // appears only while a date is shown. With no stored start limit, the earliest
            // selectable day is the time the form opened.
            new SlideDateTimePicker.Builder(getFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            String label = TimeUtility.getFormatForEventDate(date.getTime());
                            startDate = date;
                            startDateView.setText(label);
                            isDirty = true;
                        }

                        @Override
                        public void onDateTimeCancel() {
                        }

                        @Override
                        public void onDateTimeClear() {
                            startDate = null;
                            startDateView.setText(getString(R.string.not_specified));
                        }
                    })
                    .setInitialDate(startDate == null ? new Date(openTimeMillis) : startDate)
                    .setMinDate(startDateLimit == null ? openTimeMillis : 0)
                    .setShowClear(!startDateView.getText().toString().equalsIgnoreCase(getString(R.string.not_specified)))
                    .setShowDateOnly(true)
                    .build()
                    .show();
        } else if (vId == R.id.completion_date_time_view_layout) {

            // Same flow for the completion date, with completionDateLimit and openTimeMillis
            // setting the minimum in the same way.
            new SlideDateTimePicker.Builder(getFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            String label = TimeUtility.getFormatForEventDate(date.getTime());
                            completionDate = date;
                            completionDateView.setText(label);
                            isDirty = true;
                        }

                        @Override
                        public void onDateTimeCancel() {
                        }

                        @Override
                        public void onDateTimeClear() {
                            completionDate = null;
                            completionDateView.setText(getString(R.string.not_specified));
                        }
                    })
                    .setInitialDate(completionDate == null ? new Date(openTimeMillis) : completionDate)
                    .setMinDate(completionDateLimit == null ? openTimeMillis : 0)
                    .setShowClear(!completionDateView.getText().toString().equalsIgnoreCase(getString(R.string.not_specified)))
                    .setShowDateOnly(true)
                    .build()
                    .show();
        }
    }

    /**
     * Builds the view and wires the listeners. _instance, rootView and every view field are
     * assigned only here, so the other methods depend on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _instance = new WeakReference<>(this);
        // Inflated without attaching to the container, because the returned view is attached by
        // the fragment framework.
        rootView = inflater.inflate(R.layout.create_team_fragment_one, container, false);
        // Caches the host now, because getCropImageIntent and onRequestPermissionsResult read the
        // parentActivity field directly.
        parentActivity = getParentActivity();
        openTimeMillis = System.currentTimeMillis();
        teamNameEdit = (CustomClearEditText) rootView.findViewById(R.id.team_name);
        teamNameCountView = (TextView) rootView.findViewById(R.id.team_name_count_view);
        // The counters start at 50 and 2000 characters left. CaptionCounterWatcher and
        // CharCountTextWatcher are attached with this fragment.
        teamNameCountView.setText(String.format(getString(R.string.str_char_left), String.valueOf(50)));
        teamDescriptionEdit = (CustomClearEditText) rootView.findViewById(R.id.team_description);
        teamDescriptionCountView = (TextView) rootView.findViewById(R.id.team_description_count_view);
        teamDescriptionCountView.setText(String.format(getString(R.string.str_char_left), String.valueOf(2000)));
        teamNameEdit.addTextChangedListener(new CaptionCounterWatcher(this));
        teamDescriptionEdit.addTextChangedListener(new CharCountTextWatcher(this));
        teamImageView = (SimpleDraweeView) rootView.findViewById(R.id.rounded_image);
        // Each row's click listener is the fragment from _instance, which is why the reference is
        // created before any wiring.
        rootView.findViewById(R.id.profile_img_view_layout).setOnClickListener(_instance.get());
        permissionView = (TextView) rootView.findViewById(R.id.permission_view);
        rootView.findViewById(R.id.permission_layout).setOnClickListener(_instance.get());
        membershipView = (TextView) rootView.findViewById(R.id.membership_view);
        startDateView = (TextView) rootView.findViewById(R.id.start_date_time_view);
        completionDateView = (TextView) rootView.findViewById(R.id.completion_date_time_view);
        dateTimeLayout = (LinearLayout) rootView.findViewById(R.id.date_time_view_layout);

        // Only PRJ shows the date rows and makes them clickable. Every other kind also hides the
        // separator next to them.
        if (getParentActivity().whichTeam.equalsIgnoreCase("PRJ")) {
            dateTimeLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.start_date_time_view_layout).setOnClickListener(_instance.get());
            rootView.findViewById(R.id.completion_date_time_view_layout).setOnClickListener(_instance.get());
        } else {
            dateTimeLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.sep_view2).setVisibility(View.GONE);
        }

        // DEP hides the default membership row and never wires its click.
        if (getParentActivity().whichTeam.equalsIgnoreCase("DEP")) {
            rootView.findViewById(R.id.membership_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.membership_layout).setOnClickListener(_instance.get());
            rootView.findViewById(R.id.membership_layout).setVisibility(View.VISIBLE);
        }

        //Team Edit mode
        if (getParentActivity().project != null) {

            teamNameEdit.setText(getParentActivity().project.name);
            teamDescriptionEdit.setText(getParentActivity().project.description);

            // A project with its own photo loads its URL after convertToHDImage. If that returns
            // null, or the project uses the default photo, the image is set to empty.
            if (!getParentActivity().project.hasDefaultPhoto) {
                String url = getParentActivity().project.profileImageUrl;
                url = Utility.convertToHDImage(url);
                if (url != null) {

                    // Only spaces are percent-encoded before parsing. Other characters pass
                    // through as they are.
                    String encodeUrl = url.replaceAll(" ", "%20");
                    Uri uri = Uri.parse(encodeUrl);
                    teamImageView.setImageURI(uri);
                } else {
                    teamImageView.setImageURI(Uri.EMPTY);
                }
            } else {
                teamImageView.setImageURI(Uri.EMPTY);
                if (getParentActivity().project.iconProperties != null && !getParentActivity().project.iconProperties.isEmpty()) {
                    try {

                        // iconProperties is split on ':' into two colour strings and a letter,
                        // which draw a lettered placeholder. Fewer than three parts or an
                        // unparsable colour throws, is caught, and leaves no placeholder.
                        String[] arr = getParentActivity().project.iconProperties.split(":");

                        String color1 = arr[0];
                        String color2 = arr[1];
                        String letter = arr[2];

                        TextDrawable textDrawable = TextDrawable.createDrawable(getParentActivity(),
                                letter,
                                60D,
                                Color.parseColor(color2),
                                150,
                                Color.parseColor(color1));

                        teamImageView.getHierarchy().setPlaceholderImage(textDrawable);
                    }catch (Exception e){

                    }
                }
            }
            // The tag holds the current image URL. getData sends it, and a successful upload
            // replaces it.
            teamImageView.setTag(getParentActivity().project.profileImageUrl);
            // Secret takes precedence over private. The label text alone later decides the
            // permission code in getData and the preselected row.
            if (getParentActivity().project.isSecret) {
                permissionView.setText(getString(R.string.str_secret));
            } else if (getParentActivity().project.isPrivate) {
                permissionView.setText(getString(R.string.str_team_private));
            } else {
                permissionView.setText(getString(R.string.public_txt));
            }
            // Only the exact value M shows the member label. Any other value shows admin.
            membershipView.setText(getParentActivity().project.defalutMembership.equals("M") ?
                    getString(R.string.str_member) : getString(R.string.str_admin));
            membershipView.setText(getParentActivity().project.defalutMembership.equals("M") ?
                    getString(R.string.str_member) : getString(R.string.str_admin));

            if (getParentActivity().project.startDate != null) {
                // Stored dates are millisecond strings, parsed with Long.valueOf. A non-numeric
                // value throws here. Each date also becomes its limit, so its picker gets 0
                // instead of openTimeMillis as minimum.
                startDate = new Date(Long.valueOf(getParentActivity().project.startDate));
                startDateLimit = new Date(Long.valueOf(getParentActivity().project.startDate));
                String formatForEventDate = TimeUtility.getFormatForEventDate(startDate.getTime());
                startDateView.setText(formatForEventDate);
            }
            if (getParentActivity().project.completionDate != null) {
                completionDate = new Date(Long.valueOf(getParentActivity().project.completionDate));
                completionDateLimit = new Date(Long.valueOf(getParentActivity().project.completionDate));
                String formatForEventDate = TimeUtility.getFormatForEventDate(completionDate.getTime());
                completionDateView.setText(formatForEventDate);
            }
            // The prefilled values count as unchanged, so the dirty flag is cleared last.
            isDirty = false;
        }

        return rootView;
    }

    /**
     * Opens CustomGalleryActivity for images with an empty preselection, only when the external
     * storage state equals mounted, ignoring case. Otherwise it shows sdcard_not_mounted_str. The
     * picker starts from the parent activity with request code 3, which onActivityResult handles.
     */
    private void openGallery() {
        String extStorageState = Environment.getExternalStorageState();
        Intent photoPickerIntent = new Intent();
        if (extStorageState.equalsIgnoreCase("mounted")) {

            ArrayList<CustomGalleryItem> preSelectedLists = new ArrayList<>();

            photoPickerIntent = new Intent(getParentActivity(), CustomGalleryActivity.class);
            photoPickerIntent.putExtra("mediatType", "image");
            photoPickerIntent.putExtra("selected_list", preSelectedLists);

            getParentActivity().isActivityPerformed = true;
            photoPickerIntent.setAction("mangoapps.ACTION_PICK");
            getParentActivity().startActivityForResult(photoPickerIntent, 3);
        } else {
            Utility.showHeaderToast(getParentActivity(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    public static CreateTeamFragment getInstance() {
        return new CreateTeamFragment();
    }

    /**
     * Caches the host activity on first use. The cast requires the host to be an
     * AddEditTeamScreen.
     */
    private AddEditTeamScreen getParentActivity() {
        if (parentActivity == null)
            parentActivity = (AddEditTeamScreen) getActivity();
        return parentActivity;
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissPhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * Creates a file in the temp docs folder, named by CommonHelpers.appendTimeAndText from IMG_
     * and .jpg, and keeps it in capturedImageFile. It then starts the capture intent with request
     * code 205. When storage is not mounted, only a toast appears.
     */
    private void launchCamera() {
        String extStorageState = Environment.getExternalStorageState();
        if (extStorageState.equalsIgnoreCase("mounted")) { // SD card mounted
            capturedImageFile = new File(FileUtility
                    .getTempDocsFolder(getParentActivity()), CommonHelpers.appendTimeAndText(CommonHelpers.newBuilderFromString("IMG_"),
                    ".jpg"));
            // For this request code, onActivityResult reads the photo from capturedImageFile and
            // ignores the returned intent.
            Intent intent = Utility.getImageCaptureIntent(getParentActivity(), capturedImageFile);
            getParentActivity().isActivityPerformed = true;
            getParentActivity().startActivityForResult(intent, 205);
        } else {
            Utility.showHeaderToast(getParentActivity(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    /**
     * Reads the parentActivity field directly, so getParentActivity must have filled it first.
     * onCreateView and onActivityResult both do.
     */
    protected Intent getCropImageIntent() {
        return new Intent(parentActivity, ImageCropActivity.class);
    }

    /**
     * Returns seven strings in a fixed order: trimmed name, trimmed description, image URL tag or
     * empty, permission code, membership code, then start and completion times in whole seconds or
     * empty. The public label maps to P, the private label to R, and anything else to S. The
     * member label maps to M and anything else to A. A date of 90,500 ms becomes "90". Calling it
     * clears isDirty.
     */
    public ArrayList<String> getData() {
        ArrayList<String> data = new ArrayList<>();
        data.add(teamNameEdit.getText().toString().trim());
        data.add(teamDescriptionEdit.getText().toString().trim());
        if (teamImageView.getTag() != null)
            data.add(teamImageView.getTag() + "");
        else
            data.add("");

        data.add(permissionView.getText().toString().equalsIgnoreCase(getString(R.string.public_txt)) ? "P" : permissionView.getText().toString().equalsIgnoreCase(getString(R.string.str_team_private)) ? "R" : "S");

        data.add(membershipView.getText().toString().equalsIgnoreCase(getString(R.string.str_member)) ? "M" : "A");

        // The label decides, not the Date field: not_specified gives an empty string even while a
        // Date is still held.
        if (startDateView.getText().equals(getString(R.string.not_specified))) {
            data.add("");
        } else {
            data.add(startDate != null ? startDate.getTime() / 1000 + "" : "");
        }

        if (completionDateView.getText().equals(getString(R.string.not_specified))) {
            data.add("");
        } else {
            data.add(completionDate != null ? completionDate.getTime() / 1000 + "" : "");
        }

        Log.d("", "getData: " + data.toString());
        isDirty = false;
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Called only for its side effect of filling parentActivity, which getCropImageIntent
        // reads directly below.
        getParentActivity();
        // Only OK results are handled here. Cancelled or failed results go to the parent's
        // onActivityParentResult.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 205, camera. The file's path, the name derived from it and its byte
                // length become the pending image, then control breaks out of the switch into the
                // crop step. The length is a decimal string, e.g. 204800.
                case 205:
                    if (capturedImageFile == null) {
                        return;
                    }
                    try {
                        // Failures here are printed and ignored, so the capture still goes on to
                        // cropping.
                        FileUtility.deleteLastCapturedImage(getParentActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imagePath = capturedImageFile.getPath();
                    imageName = CommonHelpers.substringAfterLastIndexOf(imagePath, "/", 1);
                    imageSize = CommonHelpers.newBuilderFromString("").append(capturedImageFile.length()).toString();
                    if (imagePath == null) {
                        Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                // Request 3, gallery. When several items come back, the loop leaves the last
                // item's path, size and name in place. A missing list or a null path shows
                // file_not_accessible and stops before cropping.
                case 3:
                    ArrayList<CustomGalleryItem> selectedLists = null;
                    if (imageReturnedIntent != null && imageReturnedIntent.getSerializableExtra("updated_list") != null) {
                        selectedLists = (ArrayList<CustomGalleryItem>) imageReturnedIntent.getSerializableExtra("updated_list");
                        for (CustomGalleryItem cItem : selectedLists) {
                            imagePath = cItem.sdcardPath;
                            imageSize = cItem.fileSize;
                            imageName = cItem.fileName;
                        }
                        if (imagePath == null) {
                            Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                // Request 9, crop result. Path, size and name come from the extras, and a what 2 /
                // arg1 -169 message is posted, the pair handleUI answers by queuing the upload.
                // Without extras it reposts the earlier imagePath, or does nothing if there is
                // none.
                case 9:
                    Message msg;
                    if (imageReturnedIntent != null) {
                        imagePath = imageReturnedIntent.getStringExtra("imagePath");
                        imageSize = imageReturnedIntent.getStringExtra("imageSize");
                        imageName = imageReturnedIntent.getStringExtra("imageName");
                        if (imagePath == null) {
                            Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            return;
                        }
                        msg = getParentActivity().mHandler.obtainMessage(2, -169, -169, imagePath);
                        getParentActivity().mHandler.sendMessage(msg);
                    } else {
                        if (imagePath == null) {
                            return;
                        }
                        msg = getParentActivity().mHandler.obtainMessage(2, -169, -169, imagePath);
                        getParentActivity().mHandler.sendMessage(msg);
                    }
                    return;
                // Other request codes with an OK result belong to the parent.
                default:
                    getParentActivity().onActivityParentResult(requestCode, resultCode, imageReturnedIntent);
                    return;
            }
            // Camera and gallery results both reach this point. ImageCropActivity starts with the
            // image path and request code 9, the code handled above.
            Intent intentCrop = getCropImageIntent();
            intentCrop.putExtra("imagePath", imagePath);
            intentCrop.putExtra("reqCode", 9);
            getParentActivity().startActivityForResult(intentCrop, 9);
            getParentActivity().isActivityPerformed = true;
            return;
        }
        getParentActivity().onActivityParentResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Proceeds only if every requested permission is granted. A rationale-eligible denial
        // stops at once. A permanent denial opens the settings dialog and stops. Request codes
        // other than PERMISSION_REQUEST_CODE never proceed.
        boolean shouldproceed = false;
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            for (int index = 0; index < permissions.length; index++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permissions[index])) {
                    shouldproceed = false;
                    break;
                } else {
                    if (ContextCompat.checkSelfPermission(parentActivity, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting(parentActivity, permissions[index], false);
                        shouldproceed = false;
                        break;
                    } else {
                        shouldproceed = true;

                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (shouldproceed) {
            // pendingCameraCapture, set by the photo dialog's rows, chooses between the camera and
            // the gallery.
            if (pendingCameraCapture) {
                launchCamera();
            } else {
                openGallery();
            }
        }
    }

    /**
     * Whatever the outcome, the spinner is hidden, isPhotoUploading is cleared and the form is
     * marked dirty. Only a type equal to "hashtable", ignoring case, is processed further. A null
     * table or an empty extra_info posts a -183 message with img_upload_failed for handleUI to
     * show.
     */
    @Override
    public void onUploadFileHandled(Object object, Object type) {
        rootView.findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
        try {
            String datatype = (String) type;
            if (datatype != null && datatype.equalsIgnoreCase("hashtable")) {
                Hashtable<String, String> result = (Hashtable<String, String>) object;
                if (result == null) {
                    Message m = getParentActivity().mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed));
                    getParentActivity().mHandler.sendMessage(m);
                } else {
                    String extraInfo = result.get("extra_info");
                    if (extraInfo != null && extraInfo.trim().length() > 0) {
                        // extra_info holds a JSON object. A malformed one throws JSONException,
                        // which is caught below.
                        JSONObject fileUploadResp = new JSONObject(extraInfo);
                        String profileUrl;
                        // Success needs the view to still exist and the response's
                        // profile_image_url value to differ from error_txt. The URL is then shown
                        // in HD form and stored as the tag that getData sends.
                        if (getView() != null && fileUploadResp.has(getString(R.string.profile_image_url)) &&
                                !fileUploadResp.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                            new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath));
                            profileUrl = fileUploadResp.getString(getString(R.string.profile_image_url));
                            teamImageView.setImageURI(Utility.convertToHDImage(profileUrl));
                            teamImageView.setTag(profileUrl);
                            // Only an image whose path starts with the temp folder path is deleted
                            // after upload, so files outside that folder are kept.
                            if (imagePath.startsWith(getString(R.string.sdcard_temp_folder_path)))
                                FileUtility.deleteFile(imagePath);
                        } else {
                            // A server errorMsg replaces the default failure text. A missing key
                            // throws, is printed, and the default stays.
                            String strMsg = getString(R.string.img_upload_failed);
                            try {
                                if (fileUploadResp.getString("errorMsg") != null) {
                                    strMsg = fileUploadResp.getString("errorMsg");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Message m = getParentActivity().mHandler.obtainMessage(2, -183, -183, strMsg);
                            getParentActivity().mHandler.sendMessage(m);
                        }
                    } else {
                        Message m = getParentActivity().mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed));
                        getParentActivity().mHandler.sendMessage(m);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed response is only logged. No -183 message is posted, but the flags below
            // still reset.
            Log.d("JSONERROR", e.getMessage());
        }
        isPhotoUploading = false;
        isDirty = true;
    }

    /**
     * Requires a non-blank name and consistent dates, showing a toast and returning false at the
     * first problem. Dates are compared as the same whole-second strings getData produces.
     */
    public boolean validate() {
        if (teamNameEdit.getText().toString().trim().length() == 0) {
            teamNameEdit.requestFocus();
            MAToast.makeText(getParentActivity(), getString(R.string.str_enter_name), Toast.LENGTH_SHORT);
            return false;
        }

        String startOut = "", endOur = "";

        // As in getData, the visible label decides whether a date counts.
        if (!startDateView.getText().equals(getString(R.string.not_specified))) {
            startOut = startDate != null ? startDate.getTime() / 1000 + "" : "";
        }

        if (!completionDateView.getText().equals(getString(R.string.not_specified))) {
            endOur = completionDate != null ? completionDate.getTime() / 1000 + "" : "";
        }

        if (startOut.isEmpty() && endOur.isEmpty()) {
            // no dates set
            return true;
        }

        // The order check runs only when the two labels differ; two dates showing the same
        // formatted day skip it. It compares the second strings with compareTo, e.g. start "120"
        // and end "110" gives a negative result and the end-date error.
        if (!completionDateView.getText().equals(startDateView.getText())) {
            if (!endOur.isEmpty() && !(endOur.compareTo(startOut) >= 0)) {
                MAToast.makeText(getParentActivity(), getString(R.string.str_enddate_error), Toast.LENGTH_SHORT);
                return false;
            }
        }


        // An end date without a start date fails. A start date alone passes.
        if (!endOur.isEmpty() && startOut.isEmpty()) {
            MAToast.makeText(getParentActivity(), getString(R.string.str_startdate_error), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

}
