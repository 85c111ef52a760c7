package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.util.prefs.version.VersionCompareHelper;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_AlignmentLeft;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_BackgroundColor;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Bold;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontColor;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontSize;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Italic;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Link;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListBullet;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListNumber;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Underline;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This is an Activity which is the starting point for sharing.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener,
        IPushNotifier, IFileUploadListener {

    private String feedId = "";
    String draftId2;
    private String bundleFeedId = null;
    private String sharedText;
    private String actionType;
    private String commentId = "";
    private String noteId;
    private String colleagueId;
    private String ideaCampaignId;
    private int screenType;
    private int extraReviewData;
    private Boolean fromPostDetail;

    private boolean canShowGuestInfo;
    private boolean fromNotification;
    private boolean fromBlogSettings;
    private boolean isDraft;
    public boolean isShareStory;
    private boolean friendly;
    boolean isAppVersionAtLeast1291;
    private boolean isAppVersionAtLeast1293;
    private boolean ideaPermissionChecked;

    private boolean isSubmitted;
    private boolean hasTeamSelection;
    private boolean hasBundle;
    private boolean hasIdeaTeam;
    private boolean isPosting;
    private boolean isAwardMode2;
    private boolean isColleague;

    boolean isEditingWiki;
    boolean isDraftWiki;
    private boolean hasWikiHeader;

    private boolean isProject;
    private boolean isDirectMessage;

    private LinearLayout composeLayout;
    private MentionMultiAutoCompleteTextView messageInput;
    Feed feed;
    private Comment comment2;


    private ColorPickerView colorPicker;
    private ColorPickerView backgroundColorPicker;
    private RelativeLayout ccLayout, contentLayout;
    private ImageView attachIcon;
    private MentionPickerAdapter mentionAdapter;

    WeakReference<ShareScreen> activityRef;
    private EngageUser selectedUser;
    private TextView ccTitle;

    String draftText;

    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();

    private Bundle extras;
    ArrayList<EngageUser> selectedUsers;

    String projectId;
    ArrayList<String> projectIds;

    private boolean isSchedulePending;

    /**
     * Entry point for composing or sharing; reads the launching intent's extras to decide which
     * placeholder it builds: a feed, a comment or none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ShareScreen", "ShareScreen onCreate() :: START ::");
        super.onCreate(savedInstanceState);
        // All later listener and helper calls go through this weak reference rather than the
        // activity itself.
        activityRef = new WeakReference<>(this);

        SharedPreferences globalPrefs = getSharedPreferences(Constants.PULSE_PREF, 0);


        setContentView(R.layout.share_screen_layout);
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // A missing flag defaults to true, so with no stored login state the screen closes at once
        // and asks the user to sign in.
        boolean isLastLoginFailedStatus = prefs.getBoolean("last_logged_in", true);

        isSchedulePending = getResources().getBoolean(R.bool.isYard4App);

        // The post category selection is shared static state, so it is cleared on every launch
        // before any extras can refill it.
        Cache.selectedPostCategory.clear();

        if (isLastLoginFailedStatus) {
            // The sign-in prompt is posted to the handler before finish(), so it still shows after
            // this activity closes; return stops the rest of setup.
            final Message message = mHandler.obtainMessage(
                    -1, 1, 1,
                    getString(R.string.please_sign_in_text) + " " + Utility.getApplicationName(this));
            mHandler.sendMessage(message);
            finish();
            return;
        }

        // Read here, before the import keys are reset further down, so this launch still sees the
        // value left by the previous step.
        final boolean isImportDocumentFlow = globalPrefs.getBoolean("isImportDocumentFlow", false);
        canShowGuestInfo = Utility.isLatestServer(activityRef.get()) == 1;

        String version = prefs.getString("mangoapps_current_version", "0.0");
        // These checks compare version strings character by character. A stored "12.91" against
        // "12.91" gives 0, which counts as at least that version.
        isAppVersionAtLeast1291 = version.compareTo("12.91") > -1;
        friendly = version.compareTo("12.92") > -1;
        isAppVersionAtLeast1293 = version.compareTo("12.93") > -1;
        hasBundle = version.compareTo("12.94") > -1;
        hasTeamSelection = Utility.isServerVersion15_5(activityRef.get());
        // This check goes through the shared version helper rather than String.compareTo, and uses
        // the same default of "0.0".
        hasIdeaTeam = VersionCompareHelper.compareStoredVersion(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "11.5") >= 0;

        selectedUsers = new ArrayList<>();
        this.draftText = "";
        // get the extras bundle
        extras = getIntent().getExtras();
        // Without extras there is nothing to decide the screen type or target, so setup hands off
        // and stops here.
        if (extras == null) {
            handleMissingExtras();
            return;
        }
        // check whether the intent is related to a project or Dm or a Colleague
        isDirectMessage = extras.getBoolean("isDirectMessage");
        isProject = extras.getBoolean("isProject");
        isColleague = extras.getBoolean("isColleague");

        // The screen type key is a resource string, not a literal. Absent, getInt returns 0, which
        // matches none of the types checked below.
        screenType = extras.getInt(getString(R.string.share_value));

        if (extras.containsKey("projectId")) {
            projectId = extras.getString("projectId");
            projectIds.add(projectId);
        }

        if (extras.containsKey("felixId")) {
            colleagueId = extras.getString("felixId");
        }

        if (extras.containsKey("ideaCampId")) {
            ideaCampaignId = extras.getString("ideaCampId");
        }

        if (extras.containsKey("isIdeaCamp")) {
            ideaPermissionChecked = extras.getBoolean("isIdeaCamp");
        }
        if(extras.containsKey("isDraft")){
            isDraft = extras.getBoolean("isDraft");
        }
        if(extras.containsKey("hideDropDown")){
            isAwardMode2 = extras.getBoolean("hideDropDown");
        }

        if (extras.containsKey("noteId")) {
            noteId = extras.getString("noteId");
        }
        // A post id is only read when the draft post flag is present. The wiki keys below write
        // the same draftId2, so the last matching block wins.
        if (extras.containsKey("isDraftPost")) {
            fromBlogSettings = extras.getBoolean("isDraftPost");
            if (extras.containsKey("postId"))
                draftId2 = extras.getString("postId");
        }

        if (extras.containsKey("isDraftWiki")) {
            isDraftWiki = extras.getBoolean("isDraftWiki");
            hasWikiHeader = extras.getBoolean("onlyContain");
            if (extras.containsKey("wikiID"))
                draftId2 = extras.getString("wikiID");
        }

        if (extras.containsKey("isRenameWiki")) {
            isEditingWiki = extras.getBoolean("isRenameWiki");
            if (extras.containsKey("wikiID"))
                draftId2 = extras.getString("wikiID");
        }

        // When the approval flag is true the footer is hidden at once, before the rest of the
        // layout is set up.
        if (extras.containsKey("isApproval")) {
            isPosting = extras.getBoolean("isApproval");
            if(isPosting)
                findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);
        }

        if (extras.containsKey("isStoreShare")) {
            isShareStory = extras.getBoolean("isStoreShare");
        }

        if (extras.containsKey("extraReviewData")) {
            // The -1 default only applies to a null value, because this branch only runs when the
            // key exists.
            extraReviewData = extras.getInt("extraReviewData", -1);

        }

        if (extras.containsKey("fromPostDetail")) {
            fromPostDetail = extras.getBoolean("fromPostDetail", false);
        }
        sharedText = extras.getString(Intent.EXTRA_TEXT);
        // The admin flags are static on Engage, so each launch overwrites them for the whole app.
        Engage.isAdmin = Utility.isDomainAdmin(activityRef.get());
        Engage.isIntranetAdmin = Utility.isIntranetAdmin(activityRef.get());
        fromNotification = extras.getBoolean("fromNotification");

        updateRichTextFlags();
        // These screen types get the share title bar. The placeholder-building block below also
        // branches on some of the same values.
        final boolean isScreenNeedToShowWithTitle = screenType == 207 ||
                screenType == 213 ||
                screenType == 217 ||
                screenType == 218 ||
                screenType == 224 ||
                screenType == 229 ||
                screenType == 203 ||
                screenType == 230;

        if (isScreenNeedToShowWithTitle) {
            updateHeaderBar(getString(R.string.str_share), false);
        }
        final View[] views = {findViewById(R.ViewIds.share_layout_view_id)};
        UiUtility.setBackgroundColor(activityRef.get(), views);

        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.ViewIds.team_people_selector_layout));
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.ViewIds.hashTagCount));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.camera_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.gallery_view));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.audio_rec));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.attachment_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.rich_text_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.hashTagsBtn));

        TextView gifBtn = findViewById(R.ViewIds.gif_btn);
        MAThemeUtil.INSTANCE.setTextViewThemeColor(gifBtn);
        // The GIF button's background must be a GradientDrawable, or this cast throws. It is drawn
        // as a transparent fill with a 1dp outline in the theme colour.
        GradientDrawable shape = (GradientDrawable) gifBtn.getBackground();
        shape.setColor(ContextCompat.getColor(activityRef.get(), R.color.transparentColor));
        shape.setStroke(UiUtility.dpToPx(activityRef.get(), 1.0F), MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));

        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.settings_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.plus_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.cc_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.cc_title_txt));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.cc_plus_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.rich_text_bar_plus_btn));

        ccLayout = findViewById(R.ViewIds.cc_layout);
        ccTitle = findViewById(R.ViewIds.cc_title);
        ccLayout.setOnClickListener(activityRef.get());

        composeLayout = findViewById(R.ViewIds.compose_title_view_id);

        attachIcon = findViewById(R.ViewIds.post_setting);
        attachIcon.setOnClickListener(activityRef.get());

        contentLayout = findViewById(R.ViewIds.guest_user_team_info_container);
        contentLayout.setOnClickListener(activityRef.get());

        findViewById(R.ViewIds.attachment_layout).setOnClickListener(activityRef.get());
        findViewById(R.ViewIds.camera_layout).setOnClickListener(activityRef.get());
        findViewById(R.ViewIds.audio_rec_layout).setOnClickListener(activityRef.get());
        findViewById(R.ViewIds.gallery_view_layout).setOnClickListener(activityRef.get());

        this.updateGifVisibility(false);

        messageInput = findViewById(R.ViewIds.compose_msg);
        // Started before the editor and toolbar are built.
        AREditText.startMonitor();
        this.colorPicker = findViewById(R.ViewIds.fontColorPicker);
        this.backgroundColorPicker = findViewById(R.ViewIds.backgroundColorPicker);
        this.colorPicker.setmDefaultColor(Color.DKGRAY);
        this.backgroundColorPicker.setmDefaultColor(ContextCompat.getColor(this, R.color.white_semi));
        // Each picker is linked to the other, so font colour and background colour pickers know
        // about each other.
        this.colorPicker.setSecondColorPicker(this.backgroundColorPicker);
        this.backgroundColorPicker.setSecondColorPicker(this.colorPicker);
        messageInput.requestFocus();
        messageInput.setComposeView(true);
        FontDrawable boldDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf032, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable italicDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf033, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable underlineDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf0cd, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable listNumberDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf0cb, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable listBulletDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf0ca, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable alignLeftDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf036, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable alignCenterDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf037, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable alignRightDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf038, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable textColorDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf031, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable fontSizeDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf034, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable hlTextColorDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf031, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        FontDrawable linkDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf0c1, ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400)).setColor(Color.BLACK).build();
        ARE_ToolbarDefault areToolbar = findViewById(R.ViewIds.areToolbar);
        ARE_ToolItem_Bold boldItem = new ARE_ToolItem_Bold(boldDrawable, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_Italic italicItem = new ARE_ToolItem_Italic(italicDrawable, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_Underline underlineItem = new ARE_ToolItem_Underline(underlineDrawable, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_ListNumber listNumberItem = new ARE_ToolItem_ListNumber(listNumberDrawable, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_ListBullet listBulletItem = new ARE_ToolItem_ListBullet(listBulletDrawable, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_AlignmentLeft alignmentItem = new ARE_ToolItem_AlignmentLeft(alignLeftDrawable, alignCenterDrawable, alignRightDrawable, activityRef.get(), getString(R.string.str_left_align), getString(R.string.str_center_align), getString(R.string.str_right_align), ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_FontColor fontColorItem = new ARE_ToolItem_FontColor(this.colorPicker, textColorDrawable, ContextCompat.getColor(activityRef.get(), R.color.about_color), getString(R.string.str_color_picker_title));
        ARE_ToolItem_FontSize fontSizeItem = new ARE_ToolItem_FontSize(fontSizeDrawable, activityRef.get(), ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_BackgroundColor hlColorItem = new ARE_ToolItem_BackgroundColor(this.backgroundColorPicker, hlTextColorDrawable, ContextCompat.getColor(activityRef.get(), R.color.about_color), getString(R.string.str_color_picker_title));
        ARE_ToolItem_Link linkItem = new ARE_ToolItem_Link(linkDrawable, getString(R.string.str_display_text), getString(R.string.str_url_required), getString(R.string.cancel), getString(R.string.str_add_link), getString(R.string.str_enter_url_here), getString(R.string.str_enter_display_text_here), getString(R.string.str_link_can_not_be_empty));
        // Items are added in this order, which sets their order in the toolbar. Attach the toolbar
        // to the input only after every item is added.
        areToolbar.addToolbarItem(fontSizeItem);
        areToolbar.addToolbarItem(boldItem);
        areToolbar.addToolbarItem(italicItem);
        areToolbar.addToolbarItem(underlineItem);
        areToolbar.addToolbarItem(linkItem);
        areToolbar.addToolbarItem(listBulletItem);
        areToolbar.addToolbarItem(listNumberItem);
        areToolbar.addToolbarItem(fontColorItem);
        areToolbar.addToolbarItem(hlColorItem);
        areToolbar.addToolbarItem(alignmentItem);
        messageInput.setToolbar(areToolbar);


        ArrayList<EngageUser> pickerList = new ArrayList<>();
        mentionAdapter = new MentionPickerAdapter(this, pickerList, R.layout.mention_item_layout, messageInput, activityRef.get(), messageInput.getClickListener());
        // The mention adapter is built, but the input is left with no adapter at this point.
        messageInput.setAdapter(null);

        // Returns false so the touch still reaches the text view's own handling, such as cursor
        // placement. This handler only adds showing the keyboard.
        messageInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (activityRef != null && activityRef.get() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        messageInput.setCursorVisible(true);
                    }
                }
            }
            return false;
        });

        final View hashTags = findViewById(R.ViewIds.hashTagLayout);
        hashTags.setOnClickListener(this);

        // Type 230 builds no placeholder. Types 207, 224 and 229 build a local comment. Types 217
        // and 218 build nothing. Every other type reuses or creates a feed.
        if (screenType != 230) {
            if (screenType != 207 && screenType != 224 && screenType != 229) {
                if (screenType != 218 && screenType != 217) {
                    // reuse the feed passed in, if it already exists
                    bundleFeedId = extras.getString("feedId");
                    // A feed id passed in is ignored when sharing a story, so that case always
                    // gets a new placeholder feed.
                    if (bundleFeedId != null && !isShareStory) {
                        feedId = bundleFeedId;
                        feed = FeedsCache.getInstance().getFeed(feedId);
                        if (feed != null) {
                            ArrayList<Attachment> feedAttachments = feed.attachments;
                            if (feedAttachments != null && feedAttachments.size() > 0) {
                                for (Attachment attachment : feedAttachments) {
                                    // Each cached attachment is rebuilt as a pre-selected gallery
                                    // item. Its status is set to 1 and the mime type comes from
                                    // the url and name joined as a path.
                                    File file = new File(attachment.url, attachment.name);
                                    CustomGalleryItem galleryItem = new CustomGalleryItem();
                                    attachment.status = 1;
                                    galleryItem.id = attachment.id;
                                    galleryItem.fileName = attachment.name;
                                    galleryItem.fileSize = String.valueOf(attachment.size);
                                    galleryItem.sdcardPath = attachment.url;
                                    galleryItem.mimeType = FileUtility.getMimeType(file.getAbsolutePath());
                                    galleryItem.updatedAt = attachment.attachmentDownloadedTime;
                                    galleryItem.isSeleted = true;
                                    galleryItem.attachmemt = attachment;
                                    attachmentItems.add(galleryItem);
                                }
                            }
                            // The attachment area is shown even when the cached feed has no
                            // attachments.
                            findViewById(R.ViewIds.share_attachment_item).setVisibility(View.VISIBLE);
                            attachments.clear();
                            attachments.addAll(attachmentItems);
                            addGifAttachments(feed.gifList);
                            Cache.SELECTED_ATTACHMENT_COUNT = attachments.size();
                        } else {
                            // The passed id is not in the cache, so a feed is created under that
                            // same id with the current user as author and the current time.
                            String titleJSON = Utility.processFeedTitleJSON("", "",
                                    Engage.myFullName,
                                    Utility.getFelixID(activityRef.get()), "", "FAV",
                                    "Android", "", "", "", "");
                            feed = createFavoriteFeed(feedId, Engage.myFullName,
                                    Utility.getFelixID(activityRef.get()),
                                    String.valueOf(System.currentTimeMillis()),
                                    titleJSON,
                                    getMyImageUrl());
                        }
                    } else {
                        // The shared temp id is decremented before use, so each new local feed or
                        // comment gets an id different from the last one handed out.
                        feedId = String.valueOf(--Constants.tempId);
                        String titleJSON = Utility.processFeedTitleJSON("", "",
                                Engage.myFullName,
                                Utility.getFelixID(activityRef.get()), "", "FAV",
                                "Android", "", "", "", "");
                        feed = createFavoriteFeed(feedId, Engage.myFullName,
                                Utility.getFelixID(activityRef.get()),
                                String.valueOf(System.currentTimeMillis()),
                                titleJSON,
                                getMyImageUrl());
                    }
                    // This runs for both the reused and the new feed, so the master list always
                    // holds the feed this screen edits.
                    FeedsCache.getInstance().addFeedToMaster(feed);
                }
            } else {
                // Comment screens draw their placeholder id from the same counter as feeds.
                commentId = String.valueOf(--Constants.tempId);
                comment2 = new FeedCommentCreator().createComment(commentId,
                        "", Engage.myFullName,
                        "Android",
                        String.valueOf(System.currentTimeMillis()),
                        Utility.getFelixID(activityRef.get()),
                        getMyImageUrl(), false, 0, false);
            }
        }
        // check for a filter action passed by the caller
        if (extras.containsKey("FILTER_STRING")) {
            // A filter string takes priority. In that case the general intent extras and the
            // shared text are not applied.
            actionType = extras.getString("FILTER_STRING");
        } else {

            applyIntentExtras(extras);
            if (sharedText != null) {
                actionType = getString(R.string.share_an_update);
                // This inner check repeats the outer one.
                if (sharedText != null) {
                    messageInput.setText(sharedText);
                }
            }
        }

        // Requesting action 211 or 215 opens the camera, and 212 opens the audio recorder, as soon
        // as setup reaches this point. Other values do nothing.
        if (extras.getInt("action", -1) != -1) {
            switch (extras.getInt("action", -1)) {
                case 211:
                case 215:
                    openCamera();
                    break;
                case 212:
                    openAudioRecorder();
                    break;
            }
        }

        // Only an explicit false hides team selection. A missing key leaves isSubmitted unchanged.
        if (extras.containsKey("showTeam") && !extras.getBoolean("showTeam")) {
            isSubmitted = true;
        }

        // When this launch is not part of an import, the leftover import path, mime type and flag
        // are reset, so a later launch does not pick up a stale import.
        if (!isImportDocumentFlow) {
            final SharedPreferences.Editor editor = globalPrefs.edit();
            editor.putString("temp_import_doc_path", null);
            editor.putBoolean("isImportDocumentFlow", false);
            editor.putString("temp_import_doc_mime_type", null);
            editor.apply();
        }

        if (isDirectMessage) {

            // Direct-message recipients come from the shared selection map chosen before this
            // screen opened.
            if (Cache.selectionMap != null && !Cache.selectionMap.isEmpty()) {

                ArrayList<String> keys = new ArrayList<>(Cache.selectionMap.keySet());
                addSelectedRecipients(keys);
            }
        }
        if (actionType != null && !actionType.isEmpty()) {
            handleListFilterActions(actionType);

        }

        // Items captured before launch come in as a serializable list and are added one at a time
        // through the normal attachment path.
        if (getIntent() != null && getIntent().getSerializableExtra("capturedList") != null) {

            for (final CustomGalleryItem temp : (ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("capturedList")) {
                addAttachment(temp);
            }
        }

        // The shared attachment count is reset to 0 here, after the feed and captured attachments
        // above have been added.
        Cache.SELECTED_ATTACHMENT_COUNT = 0;
        findViewById(R.ViewIds.scroll_linear_child).setOnClickListener(v -> messageInput.requestFocus());
        Log.d("ShareScreen", "onCreate() :: END ::");
        // The rich text bar is set up last, after all extras are read.
        setupRichTextBar(globalPrefs);
        // Both flags are needed. fromPostDetail is a Boolean that stays null unless its key was
        // passed, and unboxing a null there would throw.
        if (fromBlogSettings && fromPostDetail) {
            restoreRecentModels();
        }

    }

}
