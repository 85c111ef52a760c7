/*
 * Shows a preview of one or more picked attachments (images, videos, audio clips or other files)
 * with a caption box and a thumbnail grid. It either hands the edited list back to the caller
 * through setResult or, in the share flow, uploads every item into a chat conversation itself.
 * callOnCreate builds the screen from the intent extras and runs either from onCreate, when the
 * push service is already running, or later from onServiceStartCompleted. showPreviewAt and the
 * grid's item listener switch and delete items, and all of them read the previewed index from
 * previewLayout's tag. In the share flow, shareFromOtherApps and sendAttachment queue uploads
 * through mHandler, and the upload, push and transaction callbacks add to failedCount or
 * successCount until handleUI sees every item accounted for and closes the screen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import app.text.CommonHelpers;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MUser;
import ms.imfusion.utils.FileChooser;

/**
 * Acts as its own seek bar listener, media player control, upload listener and push,
 * acknowledgement and IM settings notifier. The push service, Cache and the upload queue therefore
 * call back into this instance for as long as it is registered in callOnStart, callOnResume and
 * registerIMsettingsChange.
 */
public class AttachmentPreviewActivity extends EngageBaseActivity implements
        SeekBar.OnSeekBarChangeListener,
        MediaController.MediaPlayerControl,
        IFileUploadListener,
        IPushNotifier,
        IMsgAckUpdateNotifier,
        IMSettingsPushNotifier,
        IUpdateFeedCountListener {

    private static final String TAG = AttachmentPreviewActivity.class.getSimpleName();
    /**
     * headerName decides which preview layout callOnCreate inflates: "Audio" and "File", compared
     * case-insensitively, each get their own layout, and any other value gets the image and video
     * layout. cacheModified can replace conversationId with the id of a newly started
     * conversation.
     */
    private String headerName = "", conversationId = null;
    /**
     * These source flags come from intent extras. They decide the Done button label, which extras
     * go into the result intent, whether the grid or the caption is shown, and which result code a
     * cancel or back press returns.
     */
    private boolean isFromGallery,
            isFromMediaUpload,
            isFromCompose,
            isFromFile;
    private LinearLayout previewHeader;
    private RelativeLayout rootLayout, previewLayout;
    private View previewView;
    private ImageView mainPreviewImage;
    ImageView mainPlayImage;
    VideoView videoView;
    TextView folderNameView, headerTitleView, totalDurationText;
    private TextView recordTimeText;
    int shareValue;
    /**
     * Weak reference to this activity, handed out as context and listener to the push service,
     * caches, request helpers and the image loader. onCreate sets it before callOnCreate runs, and
     * nearly every method dereferences it.
     */
    protected WeakReference<AttachmentPreviewActivity> _instance;

    private TextView openButton;
    private TextView dateCreatedText;
    private TextView fileSizeText;
    private TextView dateModifiedText;
    private TextView fileNameText;
    private TextView fileTypeText;
    private ImageView fileIconImage;
    MediaController mediaController;
    ImageView playButton;
    SeekBar seekBar;
    MediaPlayer mediaPlayer;
    ImageView micImage;
    private ImageView settingsImage;
    private DisplayImageOptions emptyPlaceholder;
    private ImageLoader imageLoader;
    private AttachmentPreviewAdapter adapter;
    private GridView gridView;
    private MConversation conversation;
    /**
     * Items being previewed. callOnCreate replaces this list with the "captured_list" or
     * "capturedList" extra, and a delete click shrinks it. The previewLayout tag and the view tags
     * set in showPreviewAt hold indices into this list, so removals must update the tag.
     */
    private ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    /**
     * Main-thread handler used here to schedule seekRunnable every 100 ms during audio playback
     * and to cancel it on stop or destroy.
     */
    private final Handler handler = new Handler();
    /**
     * isAudioPlaying remembers that audio should be playing, so that callOnResume restarts it
     * after onPause paused it.
     */
    boolean isAudioPlaying = false;
    /**
     * While isAudioIdle is true no data source is loaded, so the next play click must go through
     * playAudio instead of just toggling start and pause. showPreviewAt sets it back to true after
     * resetting the player.
     */
    boolean isAudioIdle = true;
    /**
     * Holds the video position to restore in milliseconds, or -1 when there is nothing to restore.
     * onPause and a pause click store it, and callOnResume seeks to it and clears it.
     */
    private int savedVideoPosition = -1;
    /**
     * Set by errorListener when the video cannot play. While it is true the play overlay does
     * nothing, and showPreviewAt clears it when another item is shown.
     */
    boolean videoError = false;
    private boolean isFromChat = true;
    private boolean isGroup = false;
    private boolean isFromShare = false;
    private String shareUserName;
    private boolean isFromCamera = false, isFromAudio = false, isFromKeyboard = false;

    private CustomProgressDialog progressDialog;
    private String currentDocId = "";
    /**
     * Per-item outcome counters for the share flow. handleUI compares failedCount + successCount
     * with selectedItems.size() to decide whether to advance the progress dialog or finish, and
     * resultCodeOnDone is the result code set when it finishes.
     */
    private int failedCount = 0;
    private int successCount = 0;
    private int resultCodeOnDone = 2;

    public final int MSG_SEND_UNAUTHORIZED = -3;
    /**
     * Set by settingChange when the conversation's IM permission changes during a share. handleUI
     * then shows the IM error message instead of the generic failure toast.
     */
    public boolean isImSettingChanged = false;
    private boolean isFromUploadFile = false;
    private boolean isFromUploadNewVersion = false;
    /**
     * Target folder id for uploads. The Upload button refuses to continue while it equals "0", and
     * storeRecentModels may replace it with the id of a cached folder.
     */
    private String folderId = "0";

    /**
     * Builds the whole screen from the launching intent. It reads the extras, sets up the image
     * loader, inflates one of three preview layouts according to headerName, wires the grid or the
     * folder chooser for the current flow, builds the header bar and finally previews the last
     * item. _instance must be set before this runs, because it is dereferenced throughout.
     */
    @SuppressWarnings("deprecation")
    protected void callOnCreate() {
        setContentView(R.layout.attachment_preview_screen);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            headerName = bundle.getString("headerName", "");
            conversationId = bundle.getString("convId");
            // The list is replaced by the extra as a whole. If the extra is absent, selectedItems
            // becomes null, and only some later steps check for that.
            selectedItems = (ArrayList<CustomGalleryItem>) intent.getSerializableExtra("captured_list");
            // A non-empty defaultMessage extra becomes the caption of the first item only; the
            // other items keep their own captions.
            if (bundle.containsKey("defaultMessage")) {
                if (bundle.getString("defaultMessage") != null && bundle.getString("defaultMessage").length() > 0) {
                    if(selectedItems!=null &&selectedItems.size()>0){
                        selectedItems.get(0).caption = bundle.getString("defaultMessage");
                    }
                }
            }
            isFromChat = bundle.getBoolean("fromChat", false);
            isFromMediaUpload = bundle.getBoolean("fromMediaUpload", false);
            isFromKeyboard = bundle.getBoolean("fromKeyboard", false);
            isFromShare = bundle.getBoolean("fromShare", false);
            isFromGallery = bundle.getBoolean("fromGallery", false);
            isFromFile = bundle.getBoolean("fromFile", false);
            // The share flow forces isFromChat to false even when the fromChat extra is set. The
            // share branches for the grid, the Share button label and the result codes are chosen
            // from isFromShare.
            if (isFromShare) {
                shareUserName = bundle.getString("userName", "");
                isFromChat = false;
            }
            isFromCompose = bundle.getBoolean("fromCompose", false);
            isFromCamera = bundle.getBoolean("fromCamera", false);
            isFromAudio = bundle.getBoolean("fromAudio", false);
            isFromUploadFile = bundle.getBoolean("fromUploadFile", false);
            isFromUploadNewVersion = (bundle.getBoolean("fromUploadNewVersion", false));
            currentDocId = bundle.getString("currentSelDocID", "");
            // When a bundle exists but has no folderId extra, this sets folderId to an empty
            // string and replaces the field's initial "0".
            folderId = bundle.getString("folderId", "");
            // Bundle.getInt returns 0 when the key is missing, so shareValue stays 0 unless the
            // caller set it.
            shareValue = bundle.getInt("shareValue");
        }
        // A shareValue of 230 switches on upload-file mode and takes the list from the
        // "capturedList" extra instead of "captured_list".
        if (shareValue == 230) {
            isFromUploadFile = true;
            selectedItems = (ArrayList<CustomGalleryItem>) intent.getSerializableExtra("capturedList");
        }

        // For a new-version upload the notify row is shown and the caption box is disabled, with a
        // hint naming the first item's file. The row and the checkbox get listeners bound to this
        // activity, which control the caption from there.
        if (isFromUploadNewVersion) {
            findViewById(R.id.notify_new_file_version_layout).setVisibility(View.VISIBLE);

            if (selectedItems != null && !selectedItems.isEmpty()) {
                ((EditText) findViewById(R.id.caption)).setHintTextColor(Color.LTGRAY);
                ((EditText) findViewById(R.id.caption)).setHint(getString(R.string.str_uploaded_new_version) + " " + selectedItems.get(0).fileName);
                findViewById(R.id.caption).setEnabled(false);
                findViewById(R.id.notify_new_file_version_layout).setOnClickListener(new NotifyCheckboxToggle(this));
                ((CheckBox) findViewById(R.id.notify_checkbox)).setOnCheckedChangeListener(new AttachmentCaptionToggleListener(this));
            }
        }

        // Configures the shared ImageLoader singleton. Its decoder is a SmartUriDecoder wrapped
        // around the library's BaseImageDecoder, and it uses the content resolver. Any exception
        // here is only printed, so the screen still opens even if image setup failed.
        try {
            emptyPlaceholder = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .showImageOnLoading(null).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            SmartUriDecoder decoder = new SmartUriDecoder(_instance.get(),
                    getContentResolver(), new BaseImageDecoder(false));

            // LIFO processing makes the most recently requested images load first, which suits a
            // grid being refreshed often. The caches are capped at 100 MB on disc and 40 MB in
            // memory, with weakly held memory entries and one size per image.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    _instance.get()).defaultDisplayImageOptions(emptyPlaceholder)
                    .threadPoolSize(10).memoryCache(new WeakMemoryCache())
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .threadPriority(3)
                    .discCacheSize(100 * 1024 * 1024)
                    .memoryCacheSize(40 * 1024 * 1024)
                    .imageDecoder(decoder).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        } catch (Exception e) {
            e.printStackTrace();
        }

        previewLayout = findViewById(R.id.preview_attachment_layout);
        // Tag 0 marks the first item as the one in preview before anything is shown. showPreviewAt
        // parses this tag to find the previous selection, so it must be set before that method is
        // called.
        previewLayout.setTag(0);
        RelativeLayout.LayoutParams params;
        // The audio layout is sized to fill the preview area, 50 dp below the top. The MediaPlayer
        // is created once here and reused for every clip, and the seek bar and total duration stay
        // hidden until playback starts.
        if (headerName != null && headerName.equalsIgnoreCase("Audio")) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, UiUtility.dpToPx(_instance.get(), 50.0F), 0, 0);
            previewView = getLayoutInflater().inflate(R.layout.audio_preview, null);
            previewView.setLayoutParams(params);
            micImage = previewView.findViewById(R.id.mic_img);
            seekBar = previewView.findViewById(R.id.seekBar);
            RelativeLayout rectBackground = previewView.findViewById(R.id.seekBarRectBackground);
            GradientDrawable mGradientDrawable = (GradientDrawable) rectBackground.getBackground();
            mGradientDrawable.setStroke(1, ContextCompat.getColor(_instance.get(), R.color.theme_color));

            recordTimeText = previewView.findViewById(R.id.record_time_txt);
            playButton = previewView.findViewById(R.id.img_play);
            totalDurationText = previewView.findViewById(R.id.total_duration_txt);
            playButton.setOnClickListener(this);
            micImage.setOnClickListener(this);
            seekBar.setVisibility(View.GONE);
            totalDurationText.setVisibility(View.GONE);

            seekBar.setOnSeekBarChangeListener(this);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Unless EngageApp.getAppType() returns 6, the mic icon, play button and seek bar are
            // tinted with the theme colors.
            if (EngageApp.getAppType() != 6) {
                micImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                playButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color));
                seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
                seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            }
            mediaPlayer.setOnCompletionListener(new AttachmentMediaCompletionListener(this));
        } else if (headerName != null && headerName.equalsIgnoreCase("File")) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            previewView = getLayoutInflater().inflate(R.layout.file_preview, null);
            previewView.setLayoutParams(params);

            dateCreatedText = previewView.findViewById(R.id.txtDateCreated);
            fileSizeText = previewView.findViewById(R.id.txtsize);
            dateModifiedText = previewView.findViewById(R.id.txtDateModified);
            fileNameText = previewView.findViewById(R.id.txtFileName);
            fileTypeText = previewView.findViewById(R.id.txtFileType);
            fileIconImage = previewView.findViewById(R.id.imgFile);
            openButton = previewView.findViewById(R.id.btn_open);
            openButton.setOnClickListener(this);
            PressEffectHelper.attach(openButton);

        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            previewView = getLayoutInflater().inflate(R.layout.media_preview, null);
            previewView.setLayoutParams(params);
            videoView = previewView.findViewById(R.id.videoView);
            mainPreviewImage = previewView.findViewById(R.id.main_preview_image);
            mainPlayImage = previewView.findViewById(R.id.main_play_image);
            seekBar = previewView.findViewById(R.id.seekBar);

            mediaController = new MediaController(_instance.get());
            mediaController.setAnchorView(videoView);

        }

        // Whichever preview view was inflated is added to the preview area.
        previewLayout.addView(previewView);

        folderNameView = findViewById(R.id.folder_name_view);
        gridView = findViewById(R.id.gridMedia);
        previewHeader = findViewById(R.id.preview_header);
        rootLayout = findViewById(R.id.root_layout);

        // Chat, upload, compose, file, new-version and media-upload entries all land here. Camera,
        // audio, keyboard and new-version sources hide the grid and show a divider. Every other
        // source builds the grid adapter from selectedItems and registers layoutListener.
        if (isFromChat || isFromUploadFile || isFromCompose || isFromFile || isFromUploadNewVersion || isFromMediaUpload) {
            if(isFromCamera|| isFromAudio || isFromUploadNewVersion||isFromKeyboard){
                gridView.setVisibility(View.GONE);
                findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
                updateLayoutForOrientation(getResources().getConfiguration().orientation);
            }else{
                // layoutListener is attached only when the grid is used, and onDestroy removes it
                // again.
                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                adapter = new AttachmentPreviewAdapter(getApplicationContext(), _instance.get(), imageLoader, itemClickListener);
                adapter.setFromChatFlag(isFromChat);

                gridView.setOnItemClickListener(itemClickListener);

                adapter.setHeaderName(headerName);
                gridView.setVisibility(View.VISIBLE);
                updateLayoutForOrientation(getResources().getConfiguration().orientation);
                // The adapter is filled before it is attached to the grid. showPreviewAt calls
                // addAll again after every change, so the thumbnails follow deletions and the
                // selection.
                adapter.addAll(selectedItems);
                adapter.setFromShareFlag(isFromShare);
                if (shareValue == 230) {
                    adapter.setFromShareFlag(true);
                }
                gridView.setAdapter(adapter);
            }
            // A new-version upload hides the folder card. A plain upload shows the folder chooser
            // and works out the default folder before storeRecentModels shows its name.
            if(isFromUploadNewVersion){
                findViewById(R.id.cardview).setVisibility(View.GONE);
            }else if(isFromUploadFile) {
                findViewById(R.id.select_folder_layout).setOnClickListener(this);
                findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                findViewById(R.id.select_folder_layout).setVisibility(View.VISIBLE);
                // When the app type is 7, the folder is the root's upload folder named "Network
                // Drive". If the root is not cached or has no such folder, folderId keeps its
                // current value.
                if (EngageApp.getAppType() == 7) {
                    MFolder rootFolder = (MFolder) DocsCache.masterDocsList.get("0");

                    if (rootFolder != null && rootFolder.uploadFolders != null && rootFolder.uploadFolders.size() > 0) {
                        for (MFolder recentFolder : rootFolder.uploadFolders) {
                            if (recentFolder.name.equalsIgnoreCase("Network Drive")) {
                                folderId = recentFolder.id;
                                break;
                            }
                        }
                    }
                } else if (folderId != null && folderId.equalsIgnoreCase("PROJECT") || folderId.equalsIgnoreCase("GROUP")
                        || folderId.equalsIgnoreCase("REPORTS_FOLDER_NAME") || folderId.equalsIgnoreCase("Network Drive")
                        || folderId.equalsIgnoreCase("0") && Cache.lastUploadFolderId.equals("0") || folderId.equalsIgnoreCase("DEPARTMENT") || folderId.equalsIgnoreCase("OPPORTUNITY") &&
                        Cache.lastUploadFolderId.equals("0")) {
                    MFolder rootFolder = (MFolder) DocsCache.masterDocsList.get("0");

                    if (rootFolder != null && rootFolder.uploadFolders != null && rootFolder.uploadFolders.size() > 0) {
                        for (MFolder recentFolder : rootFolder.uploadFolders) {
                            if (recentFolder.name.equalsIgnoreCase("My Drive")) {
                                folderId = recentFolder.id;
                                break;
                            }
                        }
                    }
                } else if (folderId.equals("0")) {
                    folderId = Cache.lastUploadFolderId;
                }
                // storeRecentModels resolves folderId to a cached folder, shows its name and sets
                // the caption hint and length limit for it.
                storeRecentModels();
            }

            // Compose and media-upload flows take no caption on this screen, so the box is hidden.
            if(isFromCompose||isFromMediaUpload){
                findViewById(R.id.caption).setVisibility(View.GONE);
            }
        } else if (isFromShare) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            adapter = new AttachmentPreviewAdapter(getApplicationContext(), _instance.get(), imageLoader, itemClickListener);
            gridView.setOnItemClickListener(itemClickListener);

            adapter.setHeaderName(headerName);

            updateLayoutForOrientation(getResources().getConfiguration().orientation);
            adapter.addAll(selectedItems);
            adapter.setFromShareFlag(isFromShare);
            gridView.setAdapter(adapter);

        } else {
            // Any other entry hides the bottom area, so no caption or grid is offered.
            findViewById(R.id.preview_bottom_layout).setVisibility(View.GONE);
        }

        // The video listeners are attached only for the media layout, because videoView exists
        // only there.
        if (!headerName.equalsIgnoreCase("audio") && !headerName.equalsIgnoreCase("file")) {
            videoView.setOnCompletionListener(new MediaCompletionListener(this));
            videoView.setOnTouchListener(new MediaTouchListener(this));
            videoView.setOnErrorListener(errorListener);
        }

        // The header bar is inflated on its own and added to previewHeader once its buttons are
        // configured.
        LayoutInflater inflater = (LayoutInflater) _instance.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.officechat_custom_headerbar, null);
        titleView.findViewById(R.id.header_bg).setBackgroundColor(ContextCompat.getColor(_instance.get(), R.color.theme_color_dark));
        headerTitleView = titleView.findViewById(R.id.activity_title);

        headerTitleView.setText(getHeaderBarName());
        headerTitleView.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        headerTitleView.setVisibility(View.VISIBLE);
        TextView cancelButton = titleView.findViewById(R.id.action_cancel);
        MAThemeUtil.INSTANCE.setTextViewColor(cancelButton, ContextCompat.getColor(_instance.get(), R.color.header_bar_icon_txt_color));
        cancelButton.setOnClickListener(this);
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);
        cancelButton.setVisibility(View.VISIBLE);
        Button doneButton = titleView.findViewById(R.id.action_btn);
        doneButton.setOnClickListener(this);
        doneButton.setTextColor(getResources().getColor(R.color.header_bar_icon_txt_color));
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setAllCaps(false);
        PressEffectHelper.attach(doneButton);
        PressEffectHelper.attach(cancelButton);
        // The Done button label follows the flow: Send for chat, Share for share, Upload for both
        // upload modes, and Attach for compose and media upload. Camera and audio sources turn the
        // cancel button into a Retake text button without an icon.
        if (isFromChat) {
            doneButton.setText(getResources().getString(R.string.str_send));
            if (isFromCamera || isFromAudio) {
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                cancelButton.setText(getResources().getString(R.string.str_retake));
            }
            // When the acknowledgement option is enabled, Cache.messageSettings values 3 and 5
            // each show a tinted settings icon with their own drawable; any other value hides the
            // icon.
            if (Utility.getChatMsgAckOptionSettings(_instance.get())) {
                if (Cache.messageSettings == 3) {

                    settingsImage = titleView.findViewById(R.id.img_settings);
                    settingsImage.setImageResource(R.drawable.ic_self_destruct_selected);
                    settingsImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
                    settingsImage.setVisibility(View.VISIBLE);
                } else if (Cache.messageSettings == 5) {

                    settingsImage = titleView.findViewById(R.id.img_settings);
                    settingsImage.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                    settingsImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
                    settingsImage.setVisibility(View.VISIBLE);
                } else
                    titleView.findViewById(R.id.img_settings).setVisibility(View.GONE);
            } else
                titleView.findViewById(R.id.img_settings).setVisibility(View.GONE);
        } else {
            if (isFromShare) {
                doneButton.setText(getResources().getString(R.string.str_share));
                if (Utility.getChatMsgAckOptionSettings(_instance.get())) {
                    settingsImage = titleView.findViewById(R.id.img_settings);
                    settingsImage.setVisibility(View.GONE);
                } else
                    titleView.findViewById(R.id.img_settings).setVisibility(View.GONE);
            } else {
                if (isFromUploadFile || isFromUploadNewVersion) {
                    doneButton.setText(getResources().getString(R.string.actionbar_upload));
                    if (isFromCamera || isFromAudio) {
                        cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        cancelButton.setText(getResources().getString(R.string.str_retake));
                    }
                } else if (isFromCompose || isFromMediaUpload) {
                    doneButton.setText(getResources().getString(R.string.str_attach));
                    if (isFromCamera || isFromAudio) {
                        cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        cancelButton.setText(getResources().getString(R.string.str_retake));
                    } else
                        cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);

                }
            }
        }

        previewHeader.addView(titleView);
        // Outside chat the caption box is prefilled with the first item's caption. showPreviewAt
        // then replaces it with the previewed item's caption, except when one caption is shared by
        // all items in upload mode, where this text stays.
        if (!isFromChat) {
            if (selectedItems != null && !selectedItems.isEmpty()) {
                ((EditText) findViewById(R.id.caption)).setText(selectedItems.get(0).caption);
            }
        }
        if (selectedItems != null && !selectedItems.isEmpty()) {
            // Preview starts on the last item. With three items, index 2 is shown while the tag
            // still holds 0, so showPreviewAt first clears item 0's selection flag and then marks
            // item 2.
            showPreviewAt(selectedItems.size() - 1);
        }
        if(!isFromChat){
            // The emoji filter is added only outside chat. setCaptionMaxLength later keeps it,
            // because it removes only length filters.
            Utility.setEmojiFilter(((EditText) findViewById(R.id.caption)));
        }
    }

    /**
     * Shared by the grid and the adapter. A click whose view id is imgDelete removes that item.
     * Any other click saves the caption to the previewed item and then previews the clicked item,
     * or returns the list and closes the screen when the position is past the end of the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (view.getId() == R.id.imgDelete) {
                // Playing audio is stopped and reset so the player holds no data source for an
                // item that may be removed. showPreviewAt later marks the player idle again.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    handler.removeCallbacks(seekRunnable);
                }

                // The caption typed so far is stored on the previewed item before any removal
                // shifts the indices.
                int itemPosition = Integer.parseInt(previewLayout.getTag().toString());
                CustomGalleryItem item = selectedItems.get(itemPosition);
                item.caption = ((EditText) findViewById(R.id.caption)).getText().toString();

                if (headerName.equalsIgnoreCase("audio") || headerName.equalsIgnoreCase("file")) {
                    if (selectedItems.size() != 0) {
                        int currentPosition = Integer.parseInt(previewLayout.getTag().toString());
                        // Removing an item other than the previewed one keeps the same item in
                        // preview. If the removed item was before it, its index drops by one:
                        // previewing index 3 and deleting index 1 shows index 2, which is the same
                        // item.
                        if (position != currentPosition) {
                            if (position < currentPosition) {
                                selectedItems.remove(position);
                                previewLayout.setTag(currentPosition - 1);
                                showPreviewAt(currentPosition - 1);
                            } else {
                                selectedItems.remove(position);
                                previewLayout.setTag(currentPosition);
                                showPreviewAt(currentPosition);
                            }
                        } else {
                            selectedItems.remove(position);
                            if (selectedItems.size() == 0 && position == 0) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("captured_list", selectedItems);
                                resultIntent.putExtra("isFromAttachment", true);
                                resultIntent.putExtra("noImageSelected", true);
                                if (!isFromShare)
                                    setResult(2012, resultIntent);
                                else
                                    setResult(REQ_CODE_BACK, resultIntent);

                                handleBackKey();
                            } else if (position < selectedItems.size()) {
                                // The tag is updated before showPreviewAt because that method
                                // reads the tag as the old selection, and the old index may no
                                // longer exist after the removal.
                                previewLayout.setTag(position);
                                showPreviewAt(position);
                            } else if ((position - 1) <= selectedItems.size()) {
                                previewLayout.setTag((position - 1));
                                showPreviewAt((position - 1));
                            }
                        }
                    }
                } else {
                    if (selectedItems.size() != 0) {
                        int currentPosition = Integer.parseInt(previewLayout.getTag().toString());
                        // For images and videos the cached drawable for the removed path is also
                        // dropped from Cache.attachmentDrawable, so the shared cache no longer
                        // holds a thumbnail for it.
                        int index = (new CustomDrawable()).getIndexOfPath(selectedItems.get(position).sdcardPath);
                        if (index != -1) {
                            Cache.attachmentDrawable.remove(index);
                        }
                        if (position != currentPosition) {
                            if (position < currentPosition) {
                                selectedItems.remove(position);
                                previewLayout.setTag(currentPosition - 1);
                                showPreviewAt(currentPosition - 1);
                            } else {
                                selectedItems.remove(position);
                                previewLayout.setTag(currentPosition);
                                showPreviewAt(currentPosition);
                            }
                        } else {
                            selectedItems.remove(position);
                            if (selectedItems.size() == 0 && position == 0) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("captured_list", selectedItems);
                                resultIntent.putExtra("isFromAttachment", true);
                                resultIntent.putExtra("noImageSelected", true);
                                if (!isFromShare)
                                    setResult(2012, resultIntent);
                                else
                                    setResult(REQ_CODE_BACK, resultIntent);

                                handleBackKey();
                            } else if (position < selectedItems.size()) {
                                previewLayout.setTag(position);
                                showPreviewAt(position);
                            } else if ((position - 1) <= selectedItems.size()) {
                                previewLayout.setTag((position - 1));
                                showPreviewAt((position - 1));
                            }
                        }
                    }
                }

                // The header may show an "N selected" count, so it is rebuilt after any removal.
                updateHeaderTitle();
            } else {
                // For a thumbnail click, the trimmed caption is saved on the item currently in
                // preview before the preview moves to the clicked item.
                int itemPosition = Integer.parseInt(previewLayout.getTag().toString());

                EditText caption = findViewById(R.id.caption);
                String captionStr = CommonHelpers.getTrimmedText(caption);
                CustomGalleryItem item = selectedItems.get(itemPosition);
                item.caption = captionStr;

                // A position at or beyond the list size names no item. In that case the list is
                // returned with result 2012, or REQ_CODE_BACK when sharing, and the screen closes.
                if (selectedItems.size() > position)
                    showPreviewAt(position);
                else {
                    // In upload mode, when Utility.isCurrentSever returns false, the one caption
                    // is copied to every item before the list is returned.
                    if(isFromUploadFile&& !Utility.isCurrentSever(_instance.get())){
                        for(int i=0; i< selectedItems.size(); i++){
                            CustomGalleryItem listItem = selectedItems.get(i);
                            listItem.caption = captionStr;
                        }
                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("captured_list", selectedItems);
                    returnIntent.putExtra("isFromAttachment", true);
                    if(isFromShare)
                        setResult(REQ_CODE_BACK, returnIntent);
                    else
                        setResult(2012, returnIntent);

                    handleBackKey();
                }
            }
        }
    };

    /**
     * Resolves folderId through DocsCache.masterDocsList and shows the folder's name, using
     * str_files for the root "0". It then calls launchCameraCapture to set the caption hint and
     * limit for that folder.
     */
    private void storeRecentModels() {
        String docId = folderId;
        AdvancedDocument folder = (DocsCache.masterDocsList.get(docId));
        String name;
        if (folder != null) {
            if (!folder.id.equalsIgnoreCase("0"))
                name = UiUtility.getFolderName(folder, _instance.get());
            else
                name = getString(R.string.str_files);
        } else {
            // When folderId is not cached, it is set to the literal "My Drive" and replaced by
            // that upload folder's id if the cached root lists one. If no folder is found the
            // method returns and leaves the label and caption settings unchanged.
            folderId = "My Drive";
            MFolder rootFolder = (MFolder) DocsCache.masterDocsList.get("0");

            if (rootFolder != null && rootFolder.uploadFolders != null && rootFolder.uploadFolders.size() > 0) {

                for (MFolder recentFolder : rootFolder.uploadFolders) {
                    if (recentFolder.name.equalsIgnoreCase("My Drive")) {
                        folder = recentFolder;
                        folderId = recentFolder.id;
                        break;
                    }
                }
            }

            if (folder == null) {
                return;
            }
            if (!folder.id.equalsIgnoreCase("0"))
                name = UiUtility.getFolderName(folder, _instance.get());
            else
                name = getString(R.string.str_files);
        }

        folderNameView.setText(name);
        launchCameraCapture();
    }

    /**
     * Uses the cached conversation's name when it exists and is non-empty. Otherwise it uses the
     * share recipient's name, an "N selected" count for gallery or file picks, or headerName. For
     * example, three gallery items with no conversation give "3 " followed by str_selected.
     */
    private String getHeaderBarName() {
        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);

        String headerTitle;
        if (conv != null && conv.name.length() != 0)
            headerTitle = conv.name;
        else {
            if (isFromShare) {
                headerTitle = shareUserName;
            } else if (isFromGallery || isFromFile) {
                if (selectedItems.size() != 0) {
                    headerTitle = selectedItems.size() + " " + getString(R.string.str_selected);
                } else {
                    headerTitle = "";
                }
            } else {
                headerTitle = headerName;
            }
        }
        return headerTitle;
    }

    void updateHeaderTitle() {
        if (headerTitleView != null) {
            headerTitleView.setText(getHeaderBarName());
        }
    }

    /**
     * In the share flow a push whose pushType is 9 counts as one successful item. It posts the
     * same (1, 12, 3) message as a finished send, so handleUI decides whether all items are done.
     */
    @Override
    public void gotPush(HashMap dictTable) {

        try {

            Log.d(TAG, "gotPush() BEGIN " + dictTable);

            if (dictTable != null && dictTable.containsKey("pushType") && ((Integer) dictTable.get("pushType")).intValue() == 9 && isFromShare) {
                successCount++;
                Message msg = mHandler.obtainMessage(1, 12, 3, "");
                mHandler.sendMessage(msg);
            }

            Log.d(TAG, "gotPush() END ");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only messages of the conversation being shared into are handled here. Such a message counts
     * as a failed item: it is removed from the conversation in memory, lastMessage moves to the
     * new last entry, the database row is cleared on a background thread, and (1, 12, 4) is posted
     * so handleUI can finish.
     */
    @Override
    public void messageAckUpdated(EngageMMessage message, int type) {

        if (message != null && message.conv != null && message.conv.id != null && conversation != null && conversation.id != null) {
            if (!message.conv.id.equals(conversation.id)) {
                return;
            } else {
                if (progressDialog != null) progressDialog.dismiss();
                failedCount++;
                if (conversation != null) {
                    message.isDeleted = true;
                    conversation.convers.remove(message.id);
                    if (conversation.convers.size() > 0)
                        conversation.lastMessage = (MMessage) CommonHelpers.getFromEndVector(conversation.convers, 1);
                    final EngageMMessage engageMessage = message;
                    new Thread() {
                        public void run() {
                            MAConversationCache as = MAConversationCache.getInstance();
                            as.cleanMessageFromDB(conversation.id, engageMessage.id);
                        }
                    }.start();
                }
                Message msg = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Clears the selection flag of the item at the tag's index, marks the new item, stores its
     * position in the tag and then fills the layout chosen by headerName. Any exception, such as
     * an index outside the list, is printed after the adapter is refreshed, so the grid still
     * matches the list.
     */
    private void showPreviewAt(int position) {
        try {
            videoError = false;
            CustomGalleryItem item = selectedItems.get(position);
            int selectedIndex = Integer.parseInt(previewLayout.getTag().toString());
            CustomGalleryItem selectedItem = selectedItems.get(selectedIndex);
            selectedItem.isSeleted = false;
            item.isSeleted = true;
            previewLayout.setTag(position);

            // Switching audio clips resets the player and marks it idle, so the next play click
            // loads the new item's file through playAudio. Until then the time label shows the
            // item's stored duration.
            if (headerName.equalsIgnoreCase("Audio")) {
                isAudioIdle = true;
                micImage.setVisibility(View.VISIBLE);
                micImage.setTag(position);
                playButton.setTag(position);
                playButton.setImageResource(R.drawable.play_purple);
                seekBar.setVisibility(View.GONE);
                totalDurationText.setVisibility(View.GONE);
                totalDurationText.setText(item.duration);
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    recordTimeText.setText(item.duration);
                }

            } else if (headerName.equalsIgnoreCase("File")) {
                fileTypeText.setText(item.type);
                fileSizeText.setText(FileChooser.getFileSize(item.fileSize));
                fileNameText.setText(item.fileName);
                // Both the modified and created labels are filled from item.updatedAt in the "dd
                // MMMM yyyy" pattern.
                dateModifiedText.setText(TimeUtility.changeDateFormat(item.updatedAt, "dd MMMM yyyy"));
                dateCreatedText.setText(TimeUtility.changeDateFormat(item.updatedAt, "dd MMMM yyyy"));
                openButton.setTag(position);
                // Chat and share flows use the chat icon set for the file type; other flows use
                // the general document icons.
                if (isFromChat || isFromShare)
                    fileIconImage.setImageResource(FileUtility.getChatImageFromExtension(item.sdcardPath));
                else
                    fileIconImage.setImageResource(FileUtility.getImageForExtension(item.sdcardPath));

            } else {
                // A playing or activated video is stopped so the previous clip does not keep
                // running, and its saved position is dropped. Otherwise the view is looked up
                // again by id.
                if (videoView != null && (videoView.isPlaying() || videoView.isActivated())) {
                    videoView.stopPlayback();
                    savedVideoPosition = -1;
                } else {
                    videoView = findViewById(R.id.videoView);
                }
                // An item counts as a video when its mimeType starts with "video" or equals
                // "Video". Its background shows the cached thumbnail when the path is in
                // Cache.attachmentDrawable; otherwise ThumbnailUtils builds one with kind 1, the
                // mini thumbnail size.
                if (item.mimeType.startsWith("video") || item.mimeType.equalsIgnoreCase("Video")) {
                    mainPlayImage.setVisibility(View.VISIBLE);
                    videoView.setMediaController(mediaController);
                    videoView.requestFocus();

                    int i = (new CustomDrawable()).getIndexOfPath(item.sdcardPath);
                    if (i == -1) {
                        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(item.sdcardPath, 1);
                        BitmapDrawable lastImageThumbnail = new BitmapDrawable(thumbnail);
                        videoView.setBackgroundDrawable(lastImageThumbnail);
                    } else {
                        videoView.setBackgroundDrawable(Cache.attachmentDrawable.get(i).mDrawable);
                    }
                    videoView.setVideoPath(item.sdcardPath);
                    mainPreviewImage.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // Playback does not start here; the play overlay starts it in onClick.
                    mainPlayImage.setOnClickListener(this);
                } else {
                    mainPlayImage.setVisibility(View.GONE);
                    imageLoader.displayImage("file://" + item.sdcardPath, mainPreviewImage, emptyPlaceholder);
                    mainPreviewImage.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                }
            }

            // When one caption is shared by all items in upload mode, the box keeps its current
            // text. Otherwise it shows the newly previewed item's own caption.
            if(isFromUploadFile && !Utility.isCurrentSever(_instance.get())){
                ((EditText) findViewById(R.id.caption)).getText().toString();
                ((EditText) findViewById(R.id.caption)).setText(((EditText) findViewById(R.id.caption)).getText().toString());
            }else
                ((EditText) findViewById(R.id.caption)).setText(item.caption);
            // Re-adding the list makes the grid redraw the selection flags changed above.
            if (adapter != null) {
                adapter.addAll(selectedItems);
            }
        } catch (Exception e) {
            if (adapter != null) {
                adapter.addAll(selectedItems);
            }
            e.printStackTrace();
        }
    }

    /**
     * Portrait uses 5 grid columns of a fifth of the screen width each, so 1080 px gives 216 px
     * columns. Landscape uses 10 columns of a tenth each. When the grid is visible in landscape,
     * the preview becomes a square a quarter of the width wide, so a 1920 px screen gives 480 px.
     */
    private void updateLayoutForOrientation(int orientation) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            if (headerName.equalsIgnoreCase("audio")) {
                // The audio layout only moves the time text: 30 px from the top in portrait and 10
                // px in landscape.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(recordTimeText.getLayoutParams());
                layoutParams.setMargins(0, 30, 0, 0);
                recordTimeText.setLayoutParams(layoutParams);
            } else if (!headerName.equalsIgnoreCase("file")) {
                videoView.setLayoutParams(params);
                mainPreviewImage.setLayoutParams(params);
            }

            // Without an adapter, as in the single-capture flows, only the preview size changes
            // and the grid is left alone.
            if (adapter == null)
                return;

            gridView.setNumColumns(5);
            gridView.setColumnWidth(screenWidth / 5);
            adapter.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            adapter.notifyDataSetChanged();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            RelativeLayout.LayoutParams params;

            if (gridView.getVisibility() == View.VISIBLE) {
                int itemSize = screenWidth / 4;
                params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            } else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (headerName.equalsIgnoreCase("audio")) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(recordTimeText.getLayoutParams());
                layoutParams.setMargins(0, 10, 0, 0);
                recordTimeText.setLayoutParams(layoutParams);
            } else if (!headerName.equalsIgnoreCase("file")) {
                videoView.setLayoutParams(params);
                mainPreviewImage.setLayoutParams(params);
            }

            if (adapter == null)
                return;

            gridView.setNumColumns(10);
            gridView.setColumnWidth(screenWidth / 10);
            adapter.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Sets the caption hint and length limit for the chosen folder. A folder with a parent id and
     * a convId allows 250 characters and trims existing text. For example, 280 typed characters
     * are cut to 250 with the cursor at the end. Every other case allows 300 characters.
     */
    private void launchCameraCapture() {
        EditText edtCaption = findViewById(R.id.caption);
        MFolder mFolder = null;
        mFolder = (MFolder) DocsCache.masterDocsList.get(folderId);
        edtCaption.setHintTextColor(Color.GRAY);
        int maxLength = 300; //Default max length
        if (mFolder != null && mFolder.parentDocID != null && !mFolder.parentDocID.isEmpty()) {
            if (mFolder.convId != null && !mFolder.convId.isEmpty()) {
                edtCaption.setHint(R.string.upload_doc_comment_hint_250);
                maxLength = 250;
                int startPos = edtCaption.getText().length();
                if (startPos > maxLength) {
                    edtCaption.setText(edtCaption.getText().subSequence(0, maxLength));
                    edtCaption.setSelection(maxLength);
                }
            } else {
                edtCaption.setHint(R.string.upload_doc_description_hint);
            }
            setCaptionMaxLength(maxLength);
        } else {
            edtCaption.setHint(R.string.upload_doc_description_hint);
            setCaptionMaxLength(maxLength);
            ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(getString(R.string.str_select_folder));
        }

    }

    /**
     * Removes any existing length filter first, so calling this again replaces the old length limit
     * instead of adding a second one.
     */
    private void setCaptionMaxLength(int maxLength){
        EditText edtCaption = findViewById(R.id.caption);
        ArrayList<InputFilter> keptFilters = new ArrayList<>();
        for (InputFilter existing : edtCaption.getFilters()) {
            if (!(existing instanceof InputFilter.LengthFilter))
                keptFilters.add(existing);
        }
        edtCaption.setFilters(keptFilters.toArray(new InputFilter[0]));
        InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(maxLength);
        // The filters are read again after the old length filter is removed. An empty set gets
        // just the new filter; otherwise the remaining filters, such as the emoji filter, are
        // combined with it through Utility.addNewFilter.
        InputFilter[] filters = edtCaption.getFilters();

        if (filters != null && filters.length == 0) {
            edtCaption.setFilters(new InputFilter[]{maxLengthFilter});
        } else {
            edtCaption.setFilters(Utility.addNewFilter(filters, maxLengthFilter));
        }
    }

    private void playAudio(View view) {

        try {
            int position = Utility.getViewTag(view);
            CustomGalleryItem item = selectedItems.get(position);
            String path = item.sdcardPath;
            if (path != null) {

                isAudioPlaying = true;
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("file://" + path));
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // The seek bar's range is the clip length in milliseconds, which matches
                        // the positions that seekRunnable and onProgressChanged use.
                        seekBar.setMax(mediaPlayer.getDuration());
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.start();
                seekBar.setVisibility(View.VISIBLE);
                totalDurationText.setVisibility(View.VISIBLE);
                micImage.setVisibility(View.INVISIBLE);
                playButton.setImageResource(R.drawable.pause);
                handler.postDelayed(seekRunnable, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every 100 ms while the player is playing, it shows the position as mm:ss and moves the seek
     * bar. For example, 75,000 ms becomes 75 s and is shown as "01:15". Once the player stops
     * playing it stops rescheduling itself, so a new post is needed to restart it.
     */
    private final Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                recordTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(position) / 60, TimeUnit.MILLISECONDS.toSeconds(position) % 60));
                seekBar.setProgress(position);
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    /**
     * Only user drags seek the player. This keeps the setProgress calls from seekRunnable from
     * seeking back into the clip.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (mediaPlayer != null && fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Result code used by the share flow when the screen closes without sending. Other flows use
     * 2012 in the same places.
     */
    public static final int REQ_CODE_BACK = 3;
    /**
     * Compares the root view's height with the layout's height to tell whether the soft keyboard
     * is open. For audio and file previews it only shows the grid again once the keyboard is gone.
     * For media, an open keyboard narrows the preview to three quarters of the screen width with
     * center crop (1080 px gives 810 px); a closed keyboard restores wrap-content sizing and shows
     * the grid.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // A height difference larger than the content offset means the soft keyboard is shown
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int marginVal = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int screenWidth = displaymetrics.widthPixels;
            int size = screenWidth - (screenWidth / 4);
            if (headerName.equalsIgnoreCase("audio") || headerName.equalsIgnoreCase("file")) {
                if (heightDiff <= marginVal) {
                    gridView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heightDiff > marginVal) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoView.setLayoutParams(params);
                    mainPreviewImage.setLayoutParams(params);
                    mainPreviewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                } else {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoView.setLayoutParams(params);
                    mainPreviewImage.setLayoutParams(params);
                    mainPreviewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    gridView.setVisibility(View.VISIBLE);

                }
            }
        }
    };
    /**
     * On a playback error the video is cleared, painted black and a toast is shown. videoError
     * keeps the play overlay from retrying. Returning true marks the error as handled, so
     * MediaPlayer does not go on to call the completion listener.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            videoError = true;
            MAToast.makeText(_instance.get(), R.string.str_video_pay_error, Toast.LENGTH_LONG);
            if (videoView != null) {
                videoView.stopPlayback();
                savedVideoPosition = -1;
                videoView.setBackgroundDrawable(null);
                videoView.setVideoURI(null);
                videoView.setBackgroundColor(_instance.get().getResources().getColor(R.color.black));

            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        // The player is stopped if it is still playing, and released in every case.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            handler.removeCallbacks(seekRunnable);
        }
        isAudioPlaying = false;
        // The global layout listener is removed here, so the view tree no longer calls into this
        // activity after it is destroyed.
        if (rootLayout != null)
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        // The progress dialog is dismissed before the activity goes away, so its window is not
        // left attached to a destroyed activity.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folder chooser started from select_folder_layout replies with result 501 for request
        // 100 and includes the picked folderId. storeRecentModels then refreshes the label and the
        // caption limit.
        if (resultCode == 501 && requestCode == 100 && null != data) {
            folderId = data.getStringExtra("folderId");
            storeRecentModels();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is recalculated for the new orientation before the base class handles the
        // change.
        int orientation = newConfig.orientation;
        updateLayoutForOrientation(orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is created without a title because the custom header bar from callOnCreate
        // takes its place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _instance = new WeakReference<AttachmentPreviewActivity>(this);
        // The progress dialog is created once here, so showProgressDialog and the dismiss calls
        // elsewhere have an instance to use.
        progressDialog = new CustomProgressDialog(baseIntsance.get(),R.layout.share_progress_component_layout);
        // If the push service is not running yet, building the screen waits for
        // onServiceStartCompleted.
        if (PushService.getPushService() != null && PushService.isRunning) {
            callOnCreate();
        }
    }

    @Override
    protected void onPause() {
        try {
            // Settings and feed-count listeners are dropped while the screen is in the background
            // and registered again in onResume.
            unRegisterIMsettingsChange();
            unRegisterFeedCountListener();
            // isAudioPlaying is left unchanged here, so callOnResume restarts audio that was
            // playing when the screen was paused.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.play_purple);
            }
            if (videoView != null) {
                // The video position is saved before suspend, and callOnResume seeks back to it.
                savedVideoPosition = videoView.getCurrentPosition();
                videoView.suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registration waits for the push service. When it is not running yet,
        // onServiceStartCompleted calls callOnResume later.
        if (PushService.isRunning) {
            registerIMsettingsChange(_instance.get());
            callOnResume();
        }
    }

    /**
     * Restarts audio and its progress updates if they were running before onPause. A saved video
     * position is restored with seekTo before resume and then cleared to -1.
     */
    private void callOnResume() {
        registerFeedCountListener(_instance.get());
        if (mediaPlayer != null) {
            if (isAudioPlaying) {
                mediaPlayer.start();
                handler.postDelayed(seekRunnable, 100);
            }
        }
        if (savedVideoPosition != -1) {
            videoView.requestFocus();
            videoView.seekTo(savedVideoPosition);
            savedVideoPosition = -1;
            videoView.resume();
        }

    }

    /**
     * Runs the deferred lifecycle steps in order, create, start and resume, once the push service
     * is ready.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
        Log.d(TAG, "onServiceStartCompleted() : END ");

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PushService.isRunning) {
            callOnStart();
        }
    }

    /**
     * Registers this activity for pushes and message acknowledgement updates. onStop undoes both;
     * Cache holds a single acknowledgement notifier, so onStop sets it to null.
     */
    private void callOnStart() {
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(_instance.get());
            Cache.setIMsgAckNotifier(_instance.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Cache.setIMsgAckNotifier(null);
        if (PushService.getPushService() != null)
            PushService.getPushService().unRegisterPushNotifier(_instance.get());
    }

    /**
     * Dispatches on the clicked view's id. Branches that return keep the screen open. The cancel
     * branch, and the Done branch when it sets a result, fall through to handleBackKey at the end
     * and close the screen.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.action_cancel ) {
            // Camera and audio captures return 2012 with no data from the cancel button; other
            // flows return RESULT_CANCELED.
            if(isFromCamera|| isFromAudio)
                setResult(2012, null);
            else
                setResult(Activity.RESULT_CANCELED);
        } else if (view.getId() == R.id.btn_open) {
            // The Open button's tag holds the previewed item's index, which showPreviewAt stored.
            CustomGalleryItem item = selectedItems.get(Utility.getViewTag(view));
            String sdcardPath = item.sdcardPath;
            isActivityPerformed = true;
            FileUtility.openAttachmentWithFileFormat(sdcardPath, FileUtility.getExtentionOfFile(sdcardPath), AttachmentPreviewActivity.this._instance.get(), 0, mHandler, null);
            return;
        } else if (view.getId() == R.id.mic_img) {
            try {
                playAudio(view);
                isAudioIdle = false;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (view.getId() == R.id.img_play) {
            // The first play click loads the clip through playAudio. Later clicks only pause or
            // resume it and update isAudioPlaying for the lifecycle methods.
            if (isAudioIdle) {
                playAudio(view);
                isAudioIdle = false;
            } else {
                if (mediaPlayer.isPlaying()) {
                    isAudioPlaying = false;
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.play_purple);
                    handler.removeCallbacksAndMessages(seekRunnable);
                } else {
                    isAudioPlaying = true;
                    mediaPlayer.start();
                    handler.postDelayed(seekRunnable, 100);
                    playButton.setImageResource(R.drawable.pause);
                }
            }
            return;
        } else if (view.getId() == R.id.activity_title_logo) {
            isActivityPerformed = true;
            onBackPressed();
            return;
        } else if (view.getId() == R.id.main_play_image) {
            // The play overlay toggles the video. Pausing saves the position; starting removes the
            // thumbnail background and shows the media controller.
            if (videoView != null && mediaController != null && !videoError) {
                if (videoView.isPlaying()) {
                    mainPlayImage.setVisibility(View.VISIBLE);
                    savedVideoPosition = videoView.getCurrentPosition();
                    videoView.pause();
                } else {
                    videoView.setBackgroundResource(0);
                    mainPlayImage.setVisibility(View.GONE);
                    videoView.start();
                    mediaController.show();
                    savedVideoPosition = -1;
                }
            }
            return;
        } else if (view.getId() == R.id.action_btn) {
            // The chosen folder is remembered in Cache.lastUploadFolderId before the flow-specific
            // handling. The share flow then stays open until handleUI finishes it.
            Cache.lastUploadFolderId = folderId;
            if(isFromShare){
                shareFromOtherApps();
                return;
            }
            else {
                // With an empty list the Done button does nothing. Otherwise the trimmed caption
                // is saved on the previewed item, or copied to every item for an upload when
                // Utility.isCurrentSever returns false.
                if (selectedItems.size() > 0) {
                    int itemPosition = Integer.parseInt(previewLayout.getTag().toString());
                    EditText caption = findViewById(R.id.caption);
                    String captionStr = CommonHelpers.getTrimmedText(caption);
                    CustomGalleryItem item = selectedItems.get(itemPosition);
                    item.caption = captionStr;
                    if ((isFromUploadFile||isFromUploadNewVersion) && !Utility.isCurrentSever(_instance.get())) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            CustomGalleryItem listItem = selectedItems.get(i);
                            listItem.caption = captionStr;
                        }
                    }
                    Intent returnIntent = new Intent();
                    // Result extras depend on the flow, checked in this order. Compose gets
                    // "updated_list" and a mimetype. Chat and media upload get "captured_list". A
                    // new version also carries the notify flag, folder, document id and mode. A
                    // plain upload carries the folder. If none of these flows apply, RESULT_OK is
                    // returned with no extras.
                    if (isFromCompose) {
                        returnIntent.putExtra("updated_list", selectedItems);
                        returnIntent.putExtra("mimetype", "image/video");
                    }else if (isFromChat || isFromMediaUpload) {
                        returnIntent.putExtra("captured_list", selectedItems);
                    }else if(isFromUploadNewVersion) {
                        // A new version with notify checked needs a message. An empty caption
                        // shows a toast and keeps the screen open.
                        if (captionStr.isEmpty() && ((CheckBox) findViewById(R.id.notify_checkbox)).isChecked()) {
                            MAToast.makeText(_instance.get(), getString(R.string.str_enter_message), Toast.LENGTH_SHORT);
                            return;
                        } else {
                            returnIntent.putExtra("captured_list", selectedItems);
                            returnIntent.putExtra("notify_new_version", ((CheckBox) findViewById(R.id.notify_checkbox)).isChecked());
                            returnIntent.putExtra("folderId", folderId);
                            returnIntent.putExtra("currentSelDocID", currentDocId);
                            returnIntent.putExtra("fromUploadNewVersion", isFromUploadNewVersion);
                        }
                    } else if (isFromUploadFile) {
                        // An upload cannot go to folder "0", so the user is asked to pick a folder
                        // and the screen stays open.
                        if (folderId.equalsIgnoreCase("0")) {
                            MAToast.makeText(this, getString(R.string.str_select_folder), Toast.LENGTH_SHORT);
                            return;
                        } else {
                            returnIntent.putExtra("captured_list", selectedItems);
                            returnIntent.putExtra("folderId", folderId);
                            Cache.lastUploadFolderId = folderId;
                        }
                    }
                    setResult(Activity.RESULT_OK, returnIntent);
                } else {
                    return;
                }
            }
        } else if (view.getId() == R.id.img_settings){
            return;
        }else if(view.getId() == R.id.select_folder_layout){
            // Opens the document list as a folder chooser, starting at the current folder.
            // onActivityResult handles the reply for request 100.
            Intent docScreenIntent = new Intent(_instance.get(), DocsListActivity.class);
            docScreenIntent.putExtra("isShareFlow", true);
            docScreenIntent.putExtra("intentDocId", folderId);
            docScreenIntent.putExtra("fromFolderChooser", true);
            docScreenIntent.putExtra("isFromUpload", true);
            isActivityPerformed = true;
            startActivityForResult(docScreenIntent, 100);
            return;
        } else {
            return;
        }
        handleBackKey();
    }

    /**
     * Shared closing path: marks the activity as having performed an action, hides the keyboard,
     * finishes the activity and plays the slide-to-bottom transition.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        Utility.hideKeyboard(_instance.get());
        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from a camera or audio capture returns 2012 with no data. A new version returns
        // RESULT_CANCELED. Every other flow saves the caption and returns the list with
        // isFromAttachment false, using REQ_CODE_BACK when sharing and 2012 otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isFromCamera|| isFromAudio) {
                setResult(2012, null);
                handleBackKey();
                return true;
            }
            else if(isFromUploadNewVersion) {
                setResult(Activity.RESULT_CANCELED);
                handleBackKey();
            }else
            {
                if(selectedItems.size()>0){
                    int itemPosition = Integer.parseInt(previewLayout.getTag().toString());
                    EditText caption = findViewById(R.id.caption);
                    String captionStr = CommonHelpers.getTrimmedText(caption);
                    CustomGalleryItem item = selectedItems.get(itemPosition);
                    item.caption = captionStr;
                    if(isFromUploadFile  && !Utility.isCurrentSever(_instance.get())){
                        for(int i=0; i< selectedItems.size(); i++){
                            CustomGalleryItem listItem = selectedItems.get(i);
                            listItem.caption = captionStr;
                        }
                    }
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("captured_list", selectedItems);
                returnIntent.putExtra("isFromAttachment",false);
                if(isFromShare)
                    setResult(REQ_CODE_BACK, returnIntent);
                else
                    setResult(2012, returnIntent);

                handleBackKey();
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These MediaPlayerControl methods report no pausing or seeking and no buffering or audio
     * session. Position, duration and playing state come from videoView. pause and start only
     * update savedVideoPosition.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void pause() {
        savedVideoPosition = videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public void start() {
        savedVideoPosition = -1;
    }

    @Override
    public void updateCounts() {
    }

    /**
     * Only a pushed message whose conversation is the same object as the one being shared into is
     * handled. It flags isImSettingChanged, and if the permission is not one of the admin-only
     * values, it sets ONLY_ADMIN and requests the conversation list again.
     */
    @Override
    public void settingChange(HashMap hashMap) {

        if (hashMap != null && hashMap.containsKey("data")) {
            EngageMMessage message = (EngageMMessage) hashMap.get("data");

            if (message != null && message.conv != null && message.conv == conversation) {
                isImSettingChanged = true;

                if (!conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && !conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                    message.conv.imPermission = Constants.ONLY_ADMIN;
                    // IM permission changed: reload the conversations
                    RequestUtility.sendOCGetConversationsRequest(_instance.get(), 0, _instance.get(), "0", getIHttpTransactionListener());
                }
            }
        }
    }

    /**
     * Cache holds one IM settings notifier, so registering replaces any earlier one. onPause
     * clears it.
     */
    public void registerIMsettingsChange(IMSettingsPushNotifier listener) {
        Cache.imSettingNotifier = listener;
    }

    public void unRegisterIMsettingsChange() {
        Cache.imSettingNotifier = null;
    }

    /**
     * Saves the untrimmed caption and checks connectivity. Airplane mode with no network posts a
     * message to the base handler, and no network posts (2, -168). Without a conversation id in a
     * one-to-one share, a new conversation is requested and sending resumes in cacheModified.
     * Otherwise the conversation is found or created and every item is sent.
     */
    private void shareFromOtherApps() {
        if(selectedItems.size()>0){
            int itemPosition = Integer.parseInt(previewLayout.getTag().toString());
            EditText caption = findViewById(R.id.caption);
            CustomGalleryItem item = selectedItems.get(itemPosition);
            item.caption = caption.getText().toString();
            boolean isNetworkOn = Utility.isNetworkAvailable(getApplicationContext());
            if (Utility.isAirplaneMode(getApplicationContext()) && !isNetworkOn) {
                Message msg = mHandler.obtainMessage(-1, -162, 1,
                        getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                mHandler.sendMessage(msg);
            } else if (isNetworkOn) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    isGroup = bundle.getBoolean("isGroup", false);
                    if (conversationId == null && !isGroup) {
                        String userId = bundle.getString("colleague_felix_id", "");
                        RequestUtility.startOCNewConversationRequest(_instance.get(),_instance.get(), userId, "","","",1,"","","", getIHttpTransactionListener());
                        return;
                    }

                    if (conversationId != null) {
                        conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                        // A one-to-one conversation missing from the cache is created locally with
                        // the colleague and the own user as participants, named after the
                        // colleague when cached or an empty string otherwise.
                        if (conversation == null && !isGroup) {
                            String felixKey = bundle.getString("colleague_felix_id", "");
                            MUser colleague = MAColleaguesCache.getInstance().getColleague(felixKey);

                            conversation = MAConversationCache.getInstance().addChat(conversationId, new String[]{felixKey, Engage.felixId}, getApplicationContext(), true, true, colleague != null ? colleague.name : "");
                            conversation.isGroup = isGroup;
                        } else if (conversation == null) {
                            conversation = MATeamsCache.getTeam(conversationId);
                            if (conversation == null)
                                conversation = (MConversation) MATeamsCache.searchListForShare.getElement(conversationId);
                            if (conversation != null)
                                conversation.isGroup = isGroup;
                        }
                        // The dialog starts at item 1 of N, and handleUI moves it to the number of
                        // finished items plus one.
                        showProgressDialog();
                        progressDialog.setProgress("1", selectedItems.size() + "");
                        for (int i = 0; i < selectedItems.size(); i++) {
                            sendAttachment(selectedItems.get(i));
                        }
                    }
                }
            } else {
                Message msg = mHandler.obtainMessage(2, -168, -168);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds a local message with its file for one item and queues the upload through mHandler.
     * Items sent when storage is not mounted are skipped without changing the counters; items with
     * a blank file name or no resolved conversation count as failures.
     */
    private void sendAttachment(CustomGalleryItem galleryItem) {

        if (galleryItem.fileName != null && galleryItem.fileName.trim().length() > 0) {
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                // The current time in milliseconds becomes the message id through
                // CommonHelpers.concatLong, so two items built in the same millisecond get the
                // same id.
                long millis = System.currentTimeMillis();
                int cType;

                if (galleryItem.caption.getBytes() == null)
                    cType = 16;
                else
                    cType = 2;

                EngageMMessage engageMessage = new EngageMMessage(Engage.felixId,
                        CommonHelpers.concatLong("", millis), galleryItem.caption.getBytes(), (byte) cType, (byte) 1, millis, Engage.myFullName);
                // The acknowledgement type comes from Cache.messageSettings. Types 1 and 3 log
                // analytics events, choosing the team or coworker event from the message's
                // conversation.
                engageMessage.messageAckType = Cache.messageSettings;
                if (engageMessage.messageAckType ==1) {
                    if(engageMessage.conv!=null&& engageMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "read_receipt_attachment");
                    }
                    else
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "read_receipt_attachment");

                } else if (engageMessage.messageAckType ==3) {
                    if(engageMessage.conv!=null&& engageMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "time_bomb_attachment");
                    }
                    else
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "time_bomb_attachment");

                }
                AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", "shared_from_other_app");

                // mFile carries the file name, the local path, the storage path from
                // FileUtility.getSdcardPathForAtt, the update time and the size. Its preview and
                // content type are set below according to the file extension.
                MFile mFile = new MFile(CommonHelpers.appendCurrentTime(CommonHelpers.newStringBuilder("")), galleryItem.fileName, "", galleryItem.sdcardPath, FileUtility.getSdcardPathForAtt(galleryItem),
                        CommonHelpers.newStringBuilder("").append(galleryItem.updatedAt).toString(), galleryItem.fileSize, "", CommonHelpers.newStringBuilder("").append(engageMessage.sender).toString(), "", "",
                        "", engageMessage.fromUserName, "", "0", "", "", "N", "N", "N", "", "");

                // Images are decoded within chat_image_max_width in both dimensions, scaled to
                // that size, and the decoded original is recycled. When the path is already in
                // Cache.attachmentDrawable, the cached drawable is reused instead. Bubble type 9
                // is used.
                if (FileUtility.isImage(FileUtility.getExtentionOfFile(galleryItem.sdcardPath))) {
                    try {
                        int i = (new CustomDrawable()).getIndexOfPath(galleryItem.sdcardPath);

                        if (i == -1) {
                            Bitmap b = FileUtility.decodeFile(galleryItem.sdcardPath, (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            Bitmap resizeBmp = FileUtility.createScaledBitmap(b, (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            mFile.previewImage = new BitmapDrawable(getResources(), resizeBmp);
                            if (b != null)
                                b.recycle();
                        } else
                            mFile.previewImage = Cache.attachmentDrawable.get(i).mDrawable;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFile.contentType = "image";
                    mFile.localStorageViewPath = galleryItem.sdcardPath;
                    int bitMapType = 9;
                    engageMessage.bubbleUIFileType = bitMapType;
                } else if (FileUtility.isVideo(FileUtility.getExtentionOfFile(galleryItem.sdcardPath))) {
                    int i = (new CustomDrawable()).getIndexOfPath(galleryItem.sdcardPath);

                    if (i == -1)
                        mFile.previewImage = new BitmapDrawable(getResources(), Cache.getAttachementPlaceHolder(_instance.get()));
                    else {
                        mFile.previewImage = Cache.attachmentDrawable.get(i).mDrawable;
                    }
                    mFile.contentType = "video";
                    int bitMapType = 18;
                    engageMessage.bubbleUIFileType = bitMapType;
                } else if (FileUtility.isAudio(FileUtility.getExtentionOfFile(galleryItem.sdcardPath))) {
                    mFile.contentType = "audio";
                    mFile.duration = galleryItem.durationStr;
                    int bitMapType = 16;
                    engageMessage.bubbleUIFileType = bitMapType;
                } else {
                    int bitMapType = 14;
                    engageMessage.bubbleUIFileType = bitMapType;
                    if (isFromChat || isFromShare) {
                        mFile.previewImage = getResources().getDrawable(FileUtility.getChatImageFromExtension(galleryItem.sdcardPath));
                    } else
                        mFile.previewImage = getResources().getDrawable(FileUtility.getImageForExtension(galleryItem.sdcardPath));
                }

                engageMessage.mfile = mFile;
                // Without a resolved conversation the message is not queued and counts as a
                // failure.
                if (conversation != null) {
                    engageMessage.conv = conversation;
                    // With Engage.autoDestruct set, the message is not added to the conversation's
                    // list, but it still becomes lastMessage.
                    if(!Engage.autoDestruct)
                        conversation.addMessage(engageMessage);
                    conversation.lastMessage = engageMessage;

                    AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", galleryItem.type);

                    // The (2, -180) message carries the built message to handleUI, which queues
                    // the actual upload.
                    Message msg = mHandler.obtainMessage(2, -180, -180, engageMessage);
                    mHandler.sendMessage(msg);
                } else {
                    failedCount++;
                    mHandler.sendMessage(mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL)));
                }
            } else
                Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        } else {
            failedCount++;
            mHandler.sendMessage(mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL)));
        }
        Log.d(TAG, "sendAttachment(msgTobeSend) END");
    }

    @Override
    public void updateWhatsNewChats() {
    }

    /**
     * A what of 1 means share bookkeeping and is handled only when arg1 is 12: arg2 4 is a failed
     * item and arg2 3 a succeeded one. A what of 2 shows a header toast (arg1 4) or queues an
     * upload (arg1 -180). Anything else goes to the base class.
     */
    @Override
    public void handleUI(Message msg) {

        switch (msg.what) {
            case 1:
                if (msg.arg1 != 12)
                    return;
                switch (msg.arg2) {
                    case 4:
                        // When every item failed, the toast depends on isImSettingChanged and on
                        // the item count, then the screen closes with resultCodeOnDone.
                        if (failedCount == selectedItems.size()) {
                            if (isImSettingChanged) {
                                MAToast.makeText(_instance.get(), getString(R.string.im_error_msg), Toast.LENGTH_LONG);
                            } else {
                                if (selectedItems.size() == 1) {
                                    MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_attachment), Toast.LENGTH_LONG);
                                } else {
                                    MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_attachments), Toast.LENGTH_LONG);
                                }
                            }
                            if (progressDialog == null)
                                return;
                            progressDialog.dismiss();
                            setResult(resultCodeOnDone);
                            handleBackKey();
                            return;
                        } else if ((failedCount + successCount) == selectedItems.size()) {

                            if (MAConversationCache.getInstance().getConversationFromMaster(conversationId) == null) {
                                MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
                            }
                            Context ctx = _instance.get();
                            String message = "";
                            if (isImSettingChanged) {
                                message = getString(R.string.im_error_msg);
                            } else if (failedCount == 1) {
                                message = getResources().getString(R.string.str_failure_share_some_attachment);
                            } else {
                                message = getResources().getString(R.string.str_failure_share_some_attachments) + " " + failedCount + " " + getResources().getString(R.string.str_attachments);
                            }
                            MAToast.makeText(ctx, message, Toast.LENGTH_LONG);
                            if (progressDialog == null)
                                return;
                            progressDialog.dismiss();
                            setResult(resultCodeOnDone);
                            handleBackKey();
                            return;
                        } else {
                            // Otherwise the dialog moves on. With one failure and one success out
                            // of four, it shows "3" of "4".
                            progressDialog.setProgress("" + (failedCount + successCount + 1), selectedItems.size() + "");
                            return;
                        }
                    case 3:
                        // When every item succeeded, the conversation is added to the master cache
                        // if it is missing, a singular or plural success toast is shown, and the
                        // screen closes.
                        if (successCount == selectedItems.size()) {

                            MAConversationCache.getInstance();
                            Log.d("", "storing lastmsg before size" + MAConversationCache.master.size());
                            if (MAConversationCache.getInstance().getConversationFromMaster(conversationId) == null) {
                                MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
                                MAConversationCache.getInstance();
                                Log.d("", "storing lastmsg after size" + MAConversationCache.master.size());
                            }
                            if (selectedItems.size() == 1) {
                                MAToast.makeText(_instance.get(), getResources().getString(R.string.str_success_share_attachment), Toast.LENGTH_LONG);
                            } else {
                                MAToast.makeText(_instance.get(), getResources().getString(R.string.str_success_share_attachments), Toast.LENGTH_LONG);
                            }
                            if (progressDialog == null)
                                return;
                            progressDialog.dismiss();
                            setResult(resultCodeOnDone);
                            handleBackKey();
                            return;
                        } else if (failedCount + successCount == selectedItems.size()) {
                            if (MAConversationCache.getInstance().getConversationFromMaster(conversationId) == null) {
                                MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
                            }
                            Context ctx = _instance.get();
                            String message;

                            if (failedCount == 1) {
                                message = getResources().getString(R.string.str_failure_share_some_attachment);
                            } else {
                                message = getResources().getString(R.string.str_failure_share_some_attachments) + " " + failedCount + " " + getResources().getString(R.string.str_attachments);
                            }
                            MAToast.makeText(ctx, message, Toast.LENGTH_LONG);
                            if (progressDialog == null)
                                return;
                            progressDialog.dismiss();
                            setResult(resultCodeOnDone);
                            handleBackKey();
                            return;

                        } else {
                            progressDialog.setProgress("" + (failedCount + successCount + 1), selectedItems.size() + "");
                            return;
                        }
                    default:
                        break;
                }
                break;

            case 2:
                switch (msg.arg1) {
                    case 4:
                        Utility.showHeaderToast(_instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        return;
                    case -180:
                        EngageMMessage engageMessage = (EngageMMessage) msg.obj;
                        // Building and queueing the upload holds PushHandler.imPushLock, so it
                        // cannot interleave with other code that synchronizes on that lock.
                        synchronized (PushHandler.imPushLock) {
                            String uploadUrl = engageMessage.mfile.documentUrl;
                            try {
                                // The text after the last slash of mfile.documentUrl becomes the
                                // upload's file name, so "/a/b/photo.jpg" gives "photo.jpg".
                                String fileName = uploadUrl.substring(uploadUrl.lastIndexOf("/") + 1);
                                String requestURL;
                                String billingParam = "";
                                // Acknowledgement type 1 adds ack_type T and type 3 adds ack_type
                                // D. Any non-zero type marks the message as acknowledged by the
                                // sender.
                                if (engageMessage.messageAckType == 1)
                                    billingParam = "&is_ack_required=" + true + "&ack_type=" + "T";
                                else if (engageMessage.messageAckType == 3)
                                    billingParam = "&is_ack_required=" + true + "&ack_type=" + "D";

                                if (engageMessage.messageAckType !=0)
                                    engageMessage.haveIAcked = true;
                                // A message without caption data carries conversation_id and the
                                // acknowledgement parameters in the upload URL. With data, those
                                // are left out, and onUploadFileHandled later sends the text
                                // through Utility.sendChatMessage with the acknowledgement
                                // settings. For example, an empty caption gives a zero-length data
                                // array and takes the first branch.
                                if (engageMessage.data == null || engageMessage.data.length == 0)
                                    requestURL = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type="
                                            + "IM" + "&felix_id=" + Engage.felixId + "&user_name="
                                            + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=" + "UFO"
                                            + "&get_response=Y"+"&conversation_id=" + conversation.id + billingParam;
                                else
                                    requestURL = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type="
                                            + "IM" + "&felix_id=" + Engage.felixId + "&user_name="
                                            + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=" + "UFO"
                                            + "&get_response=Y";
                                Log.d(TAG, "handleUI  uploadURL " + requestURL);
                                String[] requestParams = new String[]{requestURL, uploadUrl, "DEADBEEF", fileName};
                                // The upload is queued as transaction type 32 with this activity
                                // as the listener, so OnUploadStarted and onUploadFileHandled
                                // receive this message. URL-encoding errors are caught and only
                                // printed.
                                UploadTransaction uploadTransaction = new UploadTransaction(32, requestParams, _instance.get(), engageMessage);
                                TransactionQManager.getInstance().addUploadAttToQueue(uploadTransaction);
                                engageMessage.ackStatus = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.handleUI(msg);
    }

    @Override
    public void showProgressDialog() {
        // The dialog is shown only while the base activity is alive, because showing a dialog on a
        // finishing activity fails.
        if (UiUtility.isActivityAlive(baseIntsance.get()))
            progressDialog.show();
    }

    /**
     * Interprets the upload status string. "2" is success unless the file is already marked with
     * status 3. "0" is a failure and "3" a cancellation. Both of those add to failedCount and post
     * (1, 12, 4). For any status other than "2" the message gets ackStatus 1 and is removed from
     * the conversation.
     */
    @Override
    public void onUploadFileHandled(Object object, Object objectMessage) {

        Log.d(TAG, "onUploadFileHandled() : BEGIN");
        String status = (String) objectMessage;

        if (object instanceof EngageMMessage) {
            EngageMMessage engageMessage = (EngageMMessage) object;

            Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
            if (status.equals("2")) {

                // Even with status "2", a file already marked with upload status 3 counts as a
                // failed item.
                if (engageMessage.mfile.fileUploadStatus == 3) {
                    engageMessage.ackStatus = 1;
                    engageMessage.mfile.fileUploadStatus = 3;
                    failedCount++;
                    Message msg = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(msg);

                } else {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
                    engageMessage.mfile.fileUploadStatus = 2;
                    engageMessage.dateTime = System.currentTimeMillis();

                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
                        }
                    }

                    // With caption data the text still has to be sent. Success is then counted
                    // when the type-12 transaction reports back in cacheModified, not here. The
                    // network checks only post warnings and do not stop the send.
                    if (engageMessage.data != null && engageMessage.data.length > 0) {

                        Log.d(TAG, "sendMessage() BEGIN ");
                        boolean isNetworkOn = Utility.isNetworkAvailable(getApplicationContext());
                        if (Utility.isAirplaneMode(getApplicationContext()) && !isNetworkOn) {
                            Message msg = mHandler.obtainMessage(-1, -162,
                                    1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                            mHandler.sendMessage(msg);
                        } else if (!isNetworkOn) {
                            Message msg = mHandler.obtainMessage(2, -168, -168);
                            mHandler.sendMessage(msg);
                        }

                        String billingParam = "";
                        int isAck = 0;
                        if (engageMessage.messageAckType == 1) {
                            isAck = 1;
                            billingParam = "T";
                        } else if (engageMessage.messageAckType == 3) {
                            isAck = 1;
                            billingParam = "D";
                        }

                        if (engageMessage.messageAckType != 0) {
                            engageMessage.haveIAcked = true;
                        }
                        // The parameter order is: session, conversation id, own id, "groupchat" or
                        // "chat" from isGroup, message id, own name, caption text, acknowledgement
                        // flag, T or D, and file id.
                        String[] requestParams = new String[]{Engage.sessionId, conversationId,
                                Engage.felixId, isGroup ? "groupchat" : "chat",
                                engageMessage.id, Engage.myFullName, new String(engageMessage.data),
                                isAck != 0 ? "true" : "false", billingParam, engageMessage.mfile != null ? engageMessage.mfile.id : ""};
                        Utility.sendChatMessage(requestParams, engageMessage, _instance.get());
                        Log.d(TAG, "sendMessage() END");
                    } else {
                        if(!Engage.autoDestruct)
                            Utility.addMessageToDB(engageMessage, conversation.id, _instance.get());
                        successCount++;
                        Message msg = mHandler.obtainMessage(1, 12, 3, "");
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                if (status.equals("0")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                    engageMessage.mfile.fileUploadStatus = 3;
                    failedCount++;
                    Message msg = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(msg);
                } else if (status.equals("3")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                    engageMessage.mfile.fileUploadStatus = 4;
                    failedCount++;
                    Message msg = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(msg);
                }
                engageMessage.ackStatus = 1;

                if (engageMessage.conv != null) {
                    if (engageMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                    }
                }
                // A failed message is dropped from the conversation in memory. The database row is
                // removed on a background thread, which also moves lastMessage to the new last
                // entry.
                if (conversation != null) {
                    engageMessage.isDeleted = true;
                    conversation.convers.remove(engageMessage.id);
                    new Thread() {
                        public void run() {
                            MAConversationCache as = MAConversationCache.getInstance();
                            as.cleanMessageFromDB(conversation.id, engageMessage.id);
                            if (conversation.convers.size() > 0)
                                conversation.lastMessage = conversation.convers.get(conversation.convers.size() - 1);
                        }
                    }.start();
                }
            }
        }
        Log.d(TAG, "onUploadFileHandled() : END");
    }

    /**
     * Links the message carried by the running transaction to its ThreadTask and view id and marks
     * its file status as 1, meaning the upload has started.
     */
    @Override
    public void OnUploadStarted(Object object, Object viewId) {
        ThreadTask threadTask = (ThreadTask) object;
        Object data = threadTask.threadModel.getTransaction().extraInfo;

        if (data != null && data instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) data;
            int view = (Integer) viewId;
            message.mfile.fileUploadStatus = 1;
            message.viewId = view;
            message.task = threadTask;
        }
    }

    /**
     * Nothing is counted here; success and failure counting happens in onUploadFileHandled and
     * cacheModified.
     */
    @Override
    public void OnUploadSuccess(Object object) {
        Log.d(TAG, "OnUploadSuccess() : BEGIN");
        Log.d(TAG, "OnUploadSuccess() : END");

    }

    @Override
    public void OnUploadFailure(String error) {
        Log.d(TAG, "OnUploadFailure() : BEGIN");
        Log.d(TAG, "OnUploadFailure() : END");
    }

    @Override
    public void OnUploadCancel() {
        Log.d(TAG, "OnUploadCancel() : BEGIN");
        Log.d(TAG, "OnUploadCancel() : END");
    }

    /**
     * The base class handles the response first; only unhandled responses reach the cases here. On
     * an error the progress dialog is dismissed. A type-12 error removes the message and counts a
     * failure, and type 256 posts a message with arg1 256. A type-12 success counts a success, and
     * type 261 starts sending into the returned conversation.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d(TAG, "cacheModified() : BEGIN");
        MResponse mResponse = super.cacheModified(transaction);
        final EngageMMessage engageMessage;
        int requestType = transaction.requestType;

        if (!mResponse.isHandled) {

            if (mResponse.isError) {
                if (progressDialog != null) progressDialog.dismiss();
                String message = mResponse.errorString;

                switch (requestType) {

                    case 12:
                        if (transaction.extraInfo instanceof EngageMMessage) {
                            engageMessage = (EngageMMessage) transaction.extraInfo;
                            if (conversation != null) {
                                engageMessage.isDeleted = true;
                                conversation.convers.remove(engageMessage.id);

                                if (conversation.convers.size() > 0)
                                    conversation.lastMessage = (MMessage) CommonHelpers.getFromEndVector(conversation.convers, 1);
                                new Thread() {
                                    public void run() {
                                        MAConversationCache as = MAConversationCache.getInstance();
                                        as.cleanMessageFromDB(conversation.id, engageMessage.id);
                                    }
                                }.start();
                            }
                        }
                        // The failure is counted even when extraInfo is not a message, so
                        // handleUI's totals still reach the item count.
                        failedCount++;
                        Message msg = mHandler.obtainMessage(1, requestType, 4, message);
                        mHandler.sendMessage(msg);
                        break;

                    case 256:
                        Message msg3 = mHandler.obtainMessage(1, requestType, 4, message);
                        mHandler.sendMessage(msg3);
                        break;

                    default:
                        break;
                }
            } else {
                switch (requestType) {
                    case 12:
                        successCount++;
                        Message msg = mHandler.obtainMessage(1, requestType, 3, "");
                        mHandler.sendMessage(msg);
                        break;

                    case 261:
                        // A new conversation with a non-empty id replaces conversationId and
                        // conversation; an empty id stops here and nothing is sent. Every item is
                        // then passed to sendAttachment, and each item's id is set afterwards to
                        // the millisecond time taken before its send.
                        if (transaction.extraInfo instanceof MConversation) {
                            conversationId = ((MConversation) transaction.extraInfo).id;
                            if (conversationId != null && conversationId.length() != 0) {
                                conversation = (MConversation) transaction.extraInfo;
                            } else
                                break;
                            Message msg2 = mHandler.obtainMessage(1, requestType, 3);
                            mHandler.sendMessage(msg2);
                            for (int i = 0; i < selectedItems.size(); i++) {
                                long millis = System.currentTimeMillis();
                                sendAttachment(selectedItems.get(i));
                                selectedItems.get(i).id = "" + millis;
                            }
                            Log.d(TAG, CommonHelpers.newStringBuilder("gotResponse START_CONVERSATION 2").append(conversationId).append(conversation).toString());
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        Log.d(TAG, "cacheModified() : END");
        return transaction.mResponse;
    }
}
