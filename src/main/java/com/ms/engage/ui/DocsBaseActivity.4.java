package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.text.CommonHelpers;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Docs list screen: builds the long-press action sheet, binds the list adapter, opens or streams
 * files and queues uploads and downloads. Many list and cache structures are static and shared
 * with other screens, so edits here affect them too.
 */
public class DocsBaseActivity extends ProjectBaseActivity
        implements IGotDocsList, View.OnClickListener, IPushNotifier
        , IUpdateFeedCountListener, IFileDownloadListener
        , OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener
{
    public static boolean			isShareFlow ;

    final String logTag = DocsBaseActivity.class.getSimpleName();
    
    protected NewAdvancedDocsRecyclerAdapter adapter;
    private DownloadTransaction downloadTransaction ;
    private final Vector<AdvancedDocument> docsList = new Vector<>();
    protected WeakReference<DocsBaseActivity> _instance ;
    public EditText filterEditText;

    public boolean showHeader = true;

    protected SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    protected String docID = "";

    private MAUploadModel uploadModel ;

    public boolean isSavedDocsList = false ;
    private boolean isFromUpload ;

    Dialog activeDialog;
    protected boolean isLatestServer ;
    private boolean isDownloadPending;
    SharedPreferences	preferences;
    private int selectedPosition = -1;
    BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
    /**
     * Always returns false, even when a menu is shown. The menu depends on whether the list is
     * saved or live, the document's role, whether the server is the latest and whether the cached
     * copy matches the current version.
     */
    @Override
    public boolean recyclerViewLongListener(int position) {
        selectedPosition = position;

        final DialogFragment fb = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("bottom");
        if (fb != null && fb.getDialog() != null && fb.getDialog().isShowing()) {
            fb.dismiss();
        }
        bottomSheetMenu.hideProgress();
        // The document comes from openGalleryPicker(), not from position; position only drives the
        // adapter highlight below.
        AdvancedDocument document = openGalleryPicker();

        if (!Utility.canShowImage(_instance.get()))
            return false;

        adapter.setSelectedPostion(position);
        adapter.notifyItemChanged(position);

        List<MAMenuItem> menuItemList = new ArrayList<>();
        if (Utility.canShowImage(_instance.get())) {
            // A positive id is a server document; negative ids are local upload placeholders and
            // get Retry/Remove below. Integer.parseInt throws on a non-numeric id, so only folders
            // may carry ids like "RECENT" here.
            if (document != null && (document.isFolder || Integer.parseInt(document.id) > 0)) {
                final MFile fileFromTemp = (MFile) DocsCache.tempSavedDocuments.getElement(document.id);
                // Share and rename in the saved list need the saved copy's version to match the
                // current one. With no saved copy the check passes.
                boolean isVersionUpToDate = true;
                if (fileFromTemp != null) {
                    isVersionUpToDate = fileFromTemp.versionNumber.equalsIgnoreCase(((MFile) document).versionNumber);
                }
                if (Utility.canShareFileFolder(document.docRole) && isVersionUpToDate && isLatestServer) {
                    MAMenuItem mainMenuItem = new MAMenuItem();
                    CommonHelpers.setMenuItemTitleCode(this, (document.isFolder ? R.string.share_folder : R.string.str_share), mainMenuItem, 208);
                    menuItemList.add(mainMenuItem);
                }
                MAMenuItem mainMenuItem = new MAMenuItem();
                CommonHelpers.setMenuItemTitleCode(this, R.string.str_get_link, mainMenuItem, 1002);
                menuItemList.add(mainMenuItem);
                if (isSavedDocsList) {
                    if (Utility.canShowAccessTrakingFolderFile(document.docRole) && isLatestServer) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.get_access_model, mainMenuItem, 207);
                        menuItemList.add(mainMenuItem);
                    }
                    if (isLatestServer && !document.isFolder) {
                        if (Utility.canRenameFolderFile(new StringBuilder().append(document.docRole).toString(), document.parentDocID) && isVersionUpToDate) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_rename, mainMenuItem, 206);
                            menuItemList.add(mainMenuItem);
                        }
                        if (!((MFile) document).isLiked) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_like, mainMenuItem, 201);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).likeCount > 0) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_like, mainMenuItem, 202);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).hasActivity) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_comments, mainMenuItem, 203);
                            menuItemList.add(mainMenuItem);
                        }
                    }

                    mainMenuItem = new MAMenuItem();
                    CommonHelpers.setMenuItemTitleCode(this, R.string.remove_from_device, mainMenuItem, 200);
                    menuItemList.add(mainMenuItem);

                    // In the saved list, if any adapter task's document is already downloaded,
                    // every option is dropped and no sheet is shown.
                    for (int i = 0; i < NewAdvancedDocsRecyclerAdapter.taskList.size(); i++) {
                        if ((NewAdvancedDocsRecyclerAdapter.taskList.get(i).getDocument()).isDownloaded) {
                            menuItemList.clear();
                            break;
                        }

                    }
                } else {
                    // "Available offline" needs a file (not a folder), the MangoDocs app enabled
                    // and not already in the download list. Statuses 0 and 1 mean a download is
                    // active or pending, the same states openDocument bails out on.
                    if (!document.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1 && !DocsCache.downloadDocuments.contains(document)) {
                        int fileDownloadStatus = ((MFile) document).fileDownloadStatus;
                        if (fileDownloadStatus != 0 && fileDownloadStatus != 1 && Utility.canDownloadFolderFile(document.docRole)) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.available_offline, mainMenuItem, 1001);
                            menuItemList.add(mainMenuItem);
                        }
                    }
                    if (Utility.canShowAccessTrakingFolderFile(document.docRole) && isLatestServer) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.get_access_model, mainMenuItem, 207);
                        menuItemList.add(mainMenuItem);
                    }
                    if (Utility.canRenameFolderFile(new StringBuilder().append(document.docRole).toString(), document.parentDocID) && isLatestServer) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_rename, mainMenuItem, 206);
                        menuItemList.add(mainMenuItem);
                    }
                    if (isDownloadPending && !document.isFolder) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_metadata, mainMenuItem, 213);
                        menuItemList.add(mainMenuItem);
                    }

                    if (Utility.canMoveDeleteFolderFile(new StringBuilder().append(document.docRole).toString(), document.parentDocID)) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_move, mainMenuItem, 205);
                        menuItemList.add(mainMenuItem);

                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_delete, mainMenuItem, 204);
                        menuItemList.add(mainMenuItem);
                    }

                    if (isLatestServer && !document.isFolder) {
                        if (!((MFile) document).isLiked) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_like, mainMenuItem, 201);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).likeCount > 0) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_like, mainMenuItem, 202);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).hasActivity) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_comments, mainMenuItem, 203);
                            menuItemList.add(mainMenuItem);
                        }
                    }


                    // Plain string compare, not a numeric version compare: "12.1" >= "12.1" and
                    // "13.0" passes, but "9.0" also compares above "12.1" and "12.10" below
                    // "12.2". The default "0.0" hides both items.
                    String currentVersion = preferences.getString("mangoapps_current_version", "0.0");
                    if (currentVersion.compareTo("12.1") >= 0) {
                        if (!document.isFolder && Utility.canUploadNewVersionOfFile(new StringBuilder().append(document.docRole).toString())) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_upload_new_version, mainMenuItem, 212);
                            menuItemList.add(mainMenuItem);
                        }

                        MAMenuItem menuItem = new MAMenuItem();
                        menuItem.setTittle(getString(document.isPinned ? R.string.str_dm_unwatch : R.string.str_watch)).setCode(211);
                        menuItemList.add(menuItem);
                    }
                }
            } else if (document != null && Integer.parseInt(document.id) < 0) {
                menuItemList.clear();
                MAMenuItem mainMenuItem = new MAMenuItem();
                CommonHelpers.setMenuItemTitleCode(this, R.string.str_retry, mainMenuItem, 209);
                menuItemList.add(mainMenuItem);
                MAMenuItem menuItem = new MAMenuItem();
                menuItem.setTittle(getString(R.string.str_remove)).setCode(210);
                menuItemList.add(menuItem);
            }
        }


        // Nothing to offer, so no sheet is opened and the highlight stays set.
        if (menuItemList.size() == 0) {
            return false;
        }

        bottomSheetMenu.setMenuItems(menuItemList);
        bottomSheetMenu.setListener(menuClickListener);
        bottomSheetMenu.setDocument(document);
        bottomSheetMenu.setIsSavedDoc(isSavedDocsList);
        bottomSheetMenu.setStateExpanded(true);
        // Only real server ids outside "My Drive" fetch server-side actions; the sheet shows a
        // spinner until they arrive. Long.parseLong here versus Integer.parseInt above means an id
        // that fits a long but not an int fails earlier.
        if (document != null && Long.parseLong(document.id) > 0 && !document.name.equalsIgnoreCase("My Drive")) {
            bottomSheetMenu.showProgress();
            RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), document.id, document.isFolder);

        } else {
            bottomSheetMenu.hideProgress();
        }
        // Dismiss any earlier instance so show() does not stack a second sheet under the same
        // "bottom" tag.
        Dialog dialog1 = bottomSheetMenu.getDialog();
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }
        bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
        // Clears the highlight set above whenever the sheet closes, by any route.
        bottomSheetMenu.setDismissListener(dialog -> {
            if(adapter != null) {
                adapter.setSelectedPostion(-1);
                adapter.notifyDataSetChanged();
            }
        });
        return false;
    }

    /**
     * Binds docsList to the recycler, creating the adapter on first call and refreshing it later;
     * also toggles search, refresh and create-folder controls.
     */
    protected void setAdapterToDocList(){

        Log.d(logTag, new StringBuilder().append("setAdapterToDocList() - begin").append(docsList.size()).toString());

        findViewById(R.id.progress_large).setVisibility(View.GONE);

        // File-picker mode is on for saved lists and any folder. With a null docID (search) it is
        // on only while filter text is present, and pull-to-refresh is disabled.
        boolean hasFilePickerMode ;
        if(this.isSavedDocsList) {
            hasFilePickerMode = true;
        } else if(this.docID == null) {
            hasFilePickerMode = !filterEditText.getText().toString().trim().isEmpty();
            swipeRefreshLayout.setEnabled(false);
        } else {
            hasFilePickerMode  = true;
            if(isShareFlow) {
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }
        }

        if(adapter == null) {
            adapter = new NewAdvancedDocsRecyclerAdapter(_instance.get(),_instance.get(), docsList,
                    hasFilePickerMode , mHandler, _instance.get(),recyclerView);

            adapter.setIsSavedDocsList(this.isSavedDocsList);
            // Extra info shows only for the "AUTO_DELETE_FILES" folder on 13.1-capable servers.
            // equalsIgnoreCase on docID means this branch expects a non-null docID.
            adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && this.docID.equalsIgnoreCase("AUTO_DELETE_FILES"));

            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.setIsSavedDocsList(this.isSavedDocsList);
            adapter.setShowUpdatedTime(hasFilePickerMode );
            adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && this.docID.equalsIgnoreCase("AUTO_DELETE_FILES"));
            adapter.setData(docsList);
            // Root folder "0" always leaves selection mode when the list is refreshed.
            if(this.docID.equalsIgnoreCase("0")){
                adapter.setSelectionMode(false);
            }
            adapter.notifyDataSetChanged();
        }

        adapter.setIsShareFlow(isShareFlow);
        adapter.setCurrentDocID(this.docID);

        if(showHeader) {
            setHeaderActions2();
        }

        if(!isShareFlow) {
            // The search box hides only for an empty list outside search mode; while searching it
            // stays so the user can change an empty result.
            if ((docsList.isEmpty() && !isInSearchMode())) {
                findViewById(R.id.search_box_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
            }
        }

        if(isFromUpload) {
            // Create-folder is offered during upload only in ordinary folders. The listed ids are
            // virtual roots or category containers, where it is hidden. Only the first test checks
            // docID for null.
            if((docID != null && docID.equalsIgnoreCase("PROJECT"))
                    || docID.equalsIgnoreCase("GROUP")
                    || docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                    || docID.equalsIgnoreCase("u")
                    || docID.equalsIgnoreCase("s")
                    || docID.equalsIgnoreCase("0")
                    || docID.equalsIgnoreCase("SHARED")
                    || docID.equalsIgnoreCase("DEPARTMENT")
                    || docID.equalsIgnoreCase("OPPORTUNITY"))
            {
                findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
                findViewById(R.id.create_folder_layout).setOnClickListener(null);
            }
            else
            {
                findViewById(R.id.create_folder_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.create_folder_layout).setOnClickListener(_instance.get());
            }

        } else {
            findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
            findViewById(R.id.create_folder_layout).setOnClickListener(null);
        }

        Log.d(logTag, "setAdapterToDocList() - end");
    }

    /**
     * Builds a local placeholder MFile for a picked item, inserts it at the top of arrayList and
     * queues the upload. Ids come from decrementing Constants.tempFileId, so placeholders are
     * negative (-1, -2, ...), which is what the long-press menu uses to tell them apart.
     */
    private MFile createUploadFile(CustomGalleryItem gItem,int position,
                                        ArrayList<AdvancedDocument> arrayList,boolean isNewVersionUpload,String oldVersionDocId){

        MFile mFile = new MFile(String.valueOf(--Constants.tempFileId)
                ,gItem.fileName, "", CommonHelpers.appendCurrentTime(new StringBuilder()),
                gItem.fileSize, "", Engage.myFullName, "N", "","USER");

        String contentType = gItem.type;
        // For content types "4" and "6" the stored type is replaced by the MIME type guessed from
        // the file name.
        if(contentType != null && (contentType.equals("4") || contentType.equals("6"))) {
            contentType = FileUtility.getMimeType(mFile.name);
        }

        mFile.contentType = contentType;
        mFile.uploadedBy = Utility.decodeTags(Engage.myFullName);
        mFile.docFeedId = "";
        mFile.versionNumber = "1";

        mFile.carrierFeedId = "";

        // A preview URL is set only for image or video content. gItem.mimeType is read unguarded,
        // so it must be non-null when contentType is null or not image/video.
        if(contentType != null && (contentType.startsWith("image") || contentType.startsWith("video")
                || gItem.mimeType.startsWith("image") || gItem.mimeType.startsWith("video") )) {
            mFile.docPreviewUrl = new StringBuilder().append("file://").append(Utility.convertToHDImage(gItem.sdcardPath)).toString();
        }
        mFile.isCommentEnabled = false;
        mFile.followerCount = 0;
        mFile.isLiked = false;
        mFile.likeCount = 0;
        // The placeholder views and "downloads" from the local source file, so it opens before the
        // upload finishes.
        mFile.localStorageDownloadedPath = mFile.localStorageViewPath = gItem.sdcardPath;
        mFile.description = gItem.caption;
        // The uploader owns the new file, which enables owner-only actions on it straight away.
        mFile.docRole = Constants.OWNER;
        if(isNewVersionUpload) {
            mFile.isNewVersion=isNewVersionUpload;
            mFile.oldVersionDocId=oldVersionDocId;
        }

        gItem.attachmemt = Utility.getAttachment(gItem, String.valueOf(System.currentTimeMillis()), "","");
        gItem.uploadedTempFile = mFile;
        mFile.parentDocID = this.docID;
        MFolder folder = (MFolder) DocsCache.masterDocsList.get(mFile.parentDocID);
        gItem.uploadedTempFile.hasActivity =false;
        // The tag links the gallery item to its position; queueUpload uses the same position as
        // the model key.
        gItem.tag = position;

        arrayList.add(0, mFile);
        queueUpload(gItem,position);
        return  mFile;
    }
    /**
     * Wraps a download as transaction type 284. extras: [0] video flag, [1] temp file, [2] always
     * false, [3] library.
     */
    private DownloadTransaction createDownloadTransaction(MFile selectedAttach, boolean isVideo, boolean isTemp,
                                                          boolean isLibrary , IFileDownloadListener fileDownloadHandlerGL){

        String[] str = new String[2];
        str[0] = null;
        str[1] = null;

        boolean[] extras = new boolean[4];
        extras[0] = isVideo;

        extras[1] = isTemp; extras[2] = false;
        extras[3] = isLibrary;

        return new DownloadTransaction(284, str, fileDownloadHandlerGL,
                selectedAttach, extras);
    }

    /**
     * Adds a checkmark at the end of the text. It is tinted with the theme colour except for app
     * type 6, which keeps the drawable's own colour.
     */
    private void applyCheckmarkStyle(TextView textview) {
        textview.setEms(8);
        textview.setCompoundDrawablePadding(4);
        Drawable drawable = getResources().getDrawable(R.drawable.checkmark);
        if(EngageApp.getAppType() != 6) {
            drawable.setColorFilter(new PorterDuffColorFilter(_instance.get().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
        }
        textview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void openMetadataView(AdvancedDocument advancedDocument) {
        Intent intent = new Intent(_instance.get(), DocMetadataView.class);
        intent.putExtra("docId", advancedDocument.id);
        isActivityPerformed = true;
        startActivity(intent);
    }


    private void queueUpload(CustomGalleryItem gItem,int position) {
        uploadModel = new MAUploadModel(null,
                gItem, CommonHelpers.concatStringInt("",position),
                "File", "");
        MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
    }

    /**
     * Reuses the rating layout as an attachment chooser: the rating view is hidden and the
     * capture/pick rows are shown. Each row is tagged with the placeholder id so onClick knows
     * which file the choice is for.
     */
    private void showOptionsDialog(MFile tempFile) {

        activeDialog = new Dialog(_instance.get(), R.style.customMaterialDialogNoTiitle);
        activeDialog.setContentView(R.layout.app_rating_layout);

        activeDialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
        activeDialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
        activeDialog.findViewById(R.id.choose_file_chooser).setVisibility(View.VISIBLE);
        activeDialog.findViewById(R.id.record_audio_layout).setVisibility(View.VISIBLE);
        activeDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
        activeDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());
        activeDialog.findViewById(R.id.choose_file_chooser).setOnClickListener(_instance.get());
        activeDialog.findViewById(R.id.record_audio_layout).setOnClickListener(_instance.get());

        activeDialog.findViewById(R.id.take_photo_layout).setTag(tempFile.id);
        activeDialog.findViewById(R.id.choose_file_layout).setTag(tempFile.id);
        activeDialog.findViewById(R.id.choose_file_chooser).setTag(tempFile.id);
        activeDialog.findViewById(R.id.record_audio_layout).setTag(tempFile.id);

        activeDialog.setCanceledOnTouchOutside(true);

        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        activeDialog.show();

    }


    /**
     * Opens a document: audio and video that are not on the device are streamed; everything else
     * is queued for download.
     */
    private void openDocument(AdvancedDocument tmpdocument) {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            MAToast.makeText(_instance.get(),
                    getString(R.string.sdcard_not_mounted_str),
                    1);
            return;
        }

        // Prefers the cached copy, first the master list then search results, so the latest status
        // and URLs are used instead of the possibly stale row object.
        AdvancedDocument updatedDocument = DocsCache.masterDocsList
                .get(tmpdocument.id);
        if (updatedDocument == null)
            updatedDocument = (AdvancedDocument) DocsCache.searchDocsList
                    .getElement(tmpdocument.id);

        if (updatedDocument != null)
            tmpdocument = updatedDocument;

        if(adapter.fileDownloadListener == null){
            adapter.setFileDownloadListener();
        }

        // The cast assumes only files reach here; a folder would throw ClassCastException.
        MFile document = (MFile) tmpdocument;

        if (FileUtility.isVideoFile(document) || FileUtility.isAudio(tmpdocument.name)) {

            int downloadStatus = document.fileDownloadStatus;

            if (!document.isDownloaded) {

                Intent intent = new Intent(_instance.get(),
                        StreamingView.class);

                intent.putExtra("url", document.documentUrl);
                intent.putExtra("streamingUrl",
                        document.mobileStreamingUrl);
                intent.putExtra("videoURL", document.videoUrl);
                intent.putExtra("content_type", "video/mp4");
                intent.putExtra("file_name", tmpdocument.name);
                if (FileUtility.isAudio(tmpdocument.name)) {
                    intent.putExtra("isAudio", true);
                }
                // Below API 22 the streaming screen starts in a new task.
                if (Build.VERSION.SDK_INT < 22) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // Streaming counts as opening, so the file moves to the front of "RECENT". This
                // only happens when that list is non-empty.
                AdvancedDocument savedFolder = DocsCache.masterDocsList.get("RECENT");
                if (savedFolder != null) {
                    Vector<MFile> savedList = ((MFolder) savedFolder).files;
                    if (!savedList.isEmpty()) {
                        if (savedList.contains(tmpdocument)) {
                            savedList.removeElement(tmpdocument);
                        }
                        savedList.add(0, (MFile) tmpdocument);
                    }
                }

                isActivityPerformed = true;
                startActivity(intent);
                return;
            } else if (downloadStatus == 1
                    || downloadStatus == 0) {
                return;
            }
        } else if (!PermissionUtil.checkStoragePermission(_instance.get())) {
            PermissionUtil.askStorageStatePermission(_instance.get());
            return;
        }
        else if (document.fileDownloadStatus == 1
                || document.fileDownloadStatus == 0) {
            return;
        }
        else {
            // Marks the download as one to open, not just save to the device.
            document.isSavedOnly = false;
        }
        downloadTransaction = createDownloadTransaction(document, true,
                false, false, adapter.fileDownloadListener);
        TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, tmpdocument);
    }


    private void openCommentList(MFile file) {
        Intent intent = new Intent(_instance.get(), DocumentCommentListView.class);
        intent.putExtra("docId", file.id);
        isActivityPerformed = true;
        startActivity(intent);
    }

}
