package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import app.text.CommonHelpers;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.ShareUser;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;
import java.util.Vector;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.EngageApp;
import com.ms.engage.utils.KUtility;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import java.util.HashMap;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PermissionUtil;
import java.io.FileOutputStream;
import android.os.Environment;
import app.common.text.util.StringBuilderUtil;
import com.ms.engage.Cache.FeedsCache;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import androidx.core.content.ContextCompat;
import app.util.prefs.version.VersionCompareHelper;
import com.chinalwb.are.AREditText;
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
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.widget.FontDrawable;
import android.text.TextUtils;
import android.view.WindowManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.HashtagModel;
import java.util.Collection;
import java.util.Map;
import ms.imfusion.model.MUser;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.model.IdeaCampaign;
import ms.imfusion.collection.MModelVector;
import android.graphics.PorterDuff;
import com.ms.engage.widget.TextAwesome;
import java.util.Iterator;
import android.graphics.drawable.Animatable;
import android.text.Editable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.widget.EllipsizeTextView;
import java.util.List;
import android.graphics.drawable.LayerDrawable;
import java.text.SimpleDateFormat;
import android.text.TextWatcher;
import android.view.KeyEvent;
import com.chinalwb.are.Util;
import ms.imfusion.model.MConversation;
import android.widget.Button;
import com.ms.engage.widget.ExpandCollapseAnimation;
import android.util.Base64;
import android.text.InputFilter;
import com.ms.engage.widget.exoplyer2.StreamingView;
import androidx.appcompat.widget.Toolbar;
import com.ms.engage.model.FeedActions;
import androidx.fragment.app.FragmentTransaction;
import com.ms.engage.Cache.KeyValue;
import androidx.annotation.Nullable;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import android.view.MenuItem;
import android.widget.AdapterView;
import java.util.Hashtable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen to share a post (text and attachments).
 */
/**
 * This is an Activity which is the starting point for sharing.
 */
/**
 * Hosts the compose screen for posts, comments, replies, edits, wall posts and file uploads; the
 * mode comes from the share value in the launching extras.
 */
/**
 * This activity is responsible for create a new post, respond to a option type
 * feed response, a new comment to the existing post and a reply on comment of
 * existing post
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    private static final String TAG = ShareScreen.class.getSimpleName();
    private boolean isProject;
    private String actionType;
    private MentionPickerAdapter mentionPickerAdapter;
    private Bundle dataBundle;
    private Intent launchIntent;
    Post currentPost;
    private RelativeLayout contentLayout;
    private AutoCompleteTextView activeMentionInput;
    private boolean canShowGuestInfo;
    NoteModel note;
    boolean isEditingWiki;
    private boolean awardPending;
    private boolean fromNotification;
    private HashTagChooserFragment hashTagChooserFragment;
    WeakReference<ShareScreen> activityRef;
    private String messageText;
    private boolean fromBlogSettings;
    Project currentProject;
    private EngageUser selectedUser;
    private Dialog postAsDialog;
    private RelativeLayout ccLayout;
    private TextView titleView;
    protected boolean announcement;
    protected Date archiveDateObj;
    ArrayList<EngageUser> selectedUsers;
    private boolean isHashTagDismissed;
    Feed currentFeed;
    private boolean gifAllowed;
    private Comment comment;
    private AwardSubCategoryModel awardSubCategory;
    String projectId;
    protected String expireOn;
    protected Date expireOnDate;
    private String noteId;
    private String sharedText;
    private Dialog progressDialog;
    private String postCategories = "";
    private String ideaTag = "";
    private PopupWindow actionPopup;
    private LinearLayout composeLayout;
    public MAToolBar headerBar;
    private MentionMultiAutoCompleteTextView messageInput;
    private ColorPickerView colorPicker;
    protected boolean isArchivePost;
    protected boolean isSchedule;
    protected boolean isVoiceEnable;
    private ImageView attachIcon;
    private ColorPickerView backgroundColorPicker;
    private AppCompatDialog alertColorDialog;
    private Dialog cancelDialog;
    protected boolean mustRead;
    protected String mustReadAckOption;
    private boolean isDirectMessage;
    private boolean hasWikiHeader;
    protected String scheduleDate;
    protected Date scheduleDateObj;
    protected String scheduleTime;
    private boolean imageActionEnabled = true;
    private boolean visibilityFlag;
    private int screenType;
    private AlertDialog activeDialog;
    Feed feed;
    private AutoCompleteTextView teamInput;
    private MAUploadModel uploadModel;
    boolean hasTitle;
    private Comment selectedComment;
    private boolean hasAttachments;
    boolean hasMessage;
    private final File attachmentFile = null;
    private int selectedIndex = -1;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> pendingItems = new ArrayList<>();
    private String commentId = "";
    private String feedId = "";
    private String bundleFeedId = null;
    protected boolean commentsEnabled = true;
    protected String expireOption = "N";
    protected String archiveTime = "";
    private Bundle extras = null;
    private boolean reviewEnable;
    private String approverId = "";
    private String approvalReason = "";
    private String anonymousValue = "";
    private boolean notifyEnable;
    private boolean hasTeamSelection;
    private boolean hasMention;
    private boolean ideaCampaignRequested;
    private boolean ideaMode;
    private boolean hasIdeaTeam = true;
    private boolean isGreetingMode;
    String createdFeedId;
    private boolean isSchedulePending;
    private Boolean announceFlag = Boolean.FALSE;
    private boolean acknowledge;
    private boolean isLoadingDrafts;
    private int selectionCount;
    private int maxAttachments;
    private boolean canPost;
    private ArrayList<CoreValue> selectedCoreValues = new ArrayList<>();
    private boolean guestBlocked;
    private boolean hasGuestEnabled;
    private boolean hasBundle;
    public boolean isHeaderTeamSelected;
    private boolean ccEnabled;
    private boolean fromAwardSettings;
    private boolean isSubmitted;
    boolean isDraftWiki;
    private boolean isAnonymous;
    boolean isReviewHistoryRequested;
    private boolean isPosting;
    public boolean isShareStory;
    String featuredImagePath;
    private boolean isTeamPost;
    private boolean isAwardMode;
    private String categoryName = "";
    String iconClassNames = "";
    private boolean fromPostDetail = false;
    private Boolean awaitingPostDialog = Boolean.FALSE;
    Boolean isNotifyEnabled = Boolean.FALSE;
    Boolean isFeaturedImageSet;
    private Boolean featuredImageSet = Boolean.FALSE;
    private Boolean notifyEnabledFlag;
    private int approvalLevel = 1;
    private String draftId = "";
    String draftText = "";
    int iconColor = -1;
    boolean hasChips;
    boolean hasGuestTeam;
    private final Vector<EngageUser> existingUsers = new Vector<>();
    private boolean isColleague;
    private boolean isDraft;
    private String uploadFolderId = "";
    private String titleText;
    private String descriptionText;
    private String selectedTeamId;
    private String selectedTeamName;
    final ArrayList<Project> createdProjects = new ArrayList<>();
    ArrayList<String> projectIds = new ArrayList<>();
    private ArrayList<String> ccIds = new ArrayList<>();
    private ArrayList<String> ccNames = new ArrayList<>();
    private int extraReviewData =-1;
    private final ArrayList<String> recipientIds = new ArrayList<>();
    int selectedTab;

    /**
     * Opens the visibility dialog. Choices are staged in selectionCount and isLoadingDrafts and
     * copied back to maxAttachments and acknowledge only when OK is pressed, so Cancel leaves the
     * committed values unchanged.
     */
    private void showVisibilityDialog() {
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.share_screen_visibility_dialog, null);
        // Seed the staged values from the committed ones, so reopening the dialog starts from the
        // last confirmed choice.
        selectionCount = maxAttachments;
        isLoadingDrafts = acknowledge;
        String[] arrays = getResources().getStringArray(R.array.feed_visibility);
        StringBuilder builder = new StringBuilder();
        CommonHelpers.appendContextStringAndText(this, R.string.all, builder, " ");
        // The first visibility label is rebuilt at runtime from the "all" string plus the
        // lowercased members string. The second label is used exactly as it appears in the array.
        arrays[0] = builder.append(getString(R.string.members_txt).toLowerCase()).toString();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setView(view);
        final AlertDialog sharePostDialog = dialogBuilder.create();
        sharePostDialog.show();
        // When a guest team is involved, posting rights are turned off here, which hides both
        // radio options further down.
        if (hasGuestTeam) canPost = false;
        final RadioButton option_one = view.findViewById(R.id.option_one);
        option_one.setText(arrays[0]);
        // setButtonTintList exists only from Lollipop onward, so older devices keep the default
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            option_one.setButtonTintList(ColorStateList.valueOf(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get())));
        }
        final RadioButton option_two = view.findViewById(R.id.option_two);
        option_two.setText(arrays[1]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            option_two.setButtonTintList(ColorStateList.valueOf(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get())));
        }
        // Without posting rights the label and both options are hidden. The staged selection value
        // still exists and is written back on OK.
        if (!canPost) {
            view.findViewById(R.id.visibility_radio_label_top).setVisibility(View.GONE);
            option_one.setVisibility(View.GONE);
            option_two.setVisibility(View.GONE);
        }

        int optionVal = maxAttachments;
        // Option one always starts checked, whatever maxAttachments holds. Both branches below
        // only uncheck option two, so a stored value of 1 is not shown as selected when the dialog
        // opens.
        option_one.setChecked(true);
        if (optionVal == 0) {
            RadioButton rbTwo = view.findViewById(R.id.option_two);
            rbTwo.setChecked(false);
        } else {
            option_two.setChecked(false);
        }

        SwitchCompat switchRead = view.findViewById(R.id.ask_for_read_reciept);
        if (acknowledge) {
            switchRead.setChecked(true);
        } else {
            switchRead.setChecked(false);
        }

        // Option one maps to 0 and option two maps to 1. These are the only values the listeners
        // ever stage.
        option_one.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectionCount = 0;
            }
        });

        option_two.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                selectionCount = 1;
            }
        });

        switchRead.setOnCheckedChangeListener((buttonView, isChecked) -> isLoadingDrafts = isChecked);

        MAThemeUtil.INSTANCE.setSwitchColor(switchRead);
        MAThemeUtil.INSTANCE.setRadioColor(option_one);
        MAThemeUtil.INSTANCE.setRadioColor(option_two);

        MAThemeUtil.INSTANCE.setTextViewThemeColor(view.findViewById(R.id.title));

        TextView cancel = view.findViewById(R.id.dialog_cancel_btn);
        cancel.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));

        TextView ok = view.findViewById(R.id.dialog_invite_btn);
        ok.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));

        cancel.setOnClickListener(v -> sharePostDialog.dismiss());

        // On OK, the settings icon switches to the lighter font only when option one is chosen and
        // no read receipt is requested. Any other combination uses the regular weight.
        ok.setOnClickListener(v -> {
            final TextView settingsIcon = findViewById(R.id.settings_icon);
            if (settingsIcon != null) {
                if (selectionCount == 0 && !isLoadingDrafts) {
                    settingsIcon.setTypeface(ResourcesCompat.getFont(activityRef.get(), R.font.fa_light_300));
                } else if (selectionCount == 1 || isLoadingDrafts) {
                    settingsIcon.setTypeface(ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400));
                }
            }
            // Commit the staged choices. After this point they are the values used by the rest of
            // the screen.
            maxAttachments = selectionCount;
            acknowledge = isLoadingDrafts;

            // The guest notice is shown only when option one is selected, the current project has
            // guest users, the viewer is not a guest, and guest info is allowed. Every other case
            // hides it.
            if (maxAttachments == 0 && currentProject != null && currentProject.hasGuestUsers && !Engage.isGuestUser && canShowGuestInfo) {
                contentLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.guest_layout_divider).setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
            sharePostDialog.dismiss();
        });

        // The read receipt box is available only on server version 13.1 and only for action types
        // other than award, greeting, poll and question. A null actionType always hides it.
        int showRead = 0;
        if (Utility.isServerVersion13_1(this) && actionType != null) {
            if (!(actionType.equals(getString(R.string.str_give_an_award)) ||
                    actionType.equals(getString(R.string.str_greeting)) ||
                    actionType.equals(getString(R.string.str_create_a_poll)) ||
                    actionType.equals(getString(R.string.str_ask_a_question)))) {
                showRead = 1;
            }
        }
        final View read_receipt_box = view.findViewById(R.id.read_receipt_box);
        if (showRead == 1) {
            read_receipt_box.setVisibility(View.VISIBLE);
        } else {
            read_receipt_box.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the collaborator avatars for the current note, then re-adds the share icon.
     * Existing views are removed first so that repeated calls do not pile up duplicates.
     */
    private void refreshSharedNoteCollaborators() {
        FlowLayout shareWithNote = findViewById(R.id.shareWithNote);
        shareWithNote.removeAllViews();
        findViewById(R.id.progressBarNote).setVisibility(View.GONE);

        SimpleDraweeView picture;
        ArrayList<String> selectedUsersId = new ArrayList<>();
        for (ShareUser collaborators : note.getCollaborator()) {
            // The avatar is inflated with attachToRoot set to false and added explicitly below, so
            // it is placed in the layout exactly once.
            picture = (SimpleDraweeView) LayoutInflater.from(activityRef.get()).inflate(R.layout.note_share_ppl_layout, shareWithNote, false);
            if (collaborators != null) {
                picture.setVisibility(View.VISIBLE);
                // Photo shape 2 turns on circular rounding. This is applied only if the hierarchy
                // already has rounding params.
                if (Utility.getPhotoShape(activityRef.get()) == 2) {
                    RoundingParams roundingParams = picture.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        picture.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                picture.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activityRef.get(), collaborators.getName()));
                if (!Utility.isDefaultPhoto(collaborators.getPhoto()) && collaborators.getPhoto() != null) {
                    // Spaces are percent-encoded before parsing, so URLs that contain spaces can
                    // still be loaded. Default or null photos fall back to an empty URI, which
                    // leaves the name-based placeholder showing.
                    picture.setImageURI(Uri.parse(collaborators.getPhoto().replaceAll(" ", "%20")));
                } else picture.setImageURI(Uri.EMPTY);
            }
            // A null collaborator still has its view added. The getId call on the next line would
            // dereference that null.
            shareWithNote.addView(picture);
            selectedUsersId.add(collaborators.getId());
        }
        // The collaborator IDs are also pushed into the team selector's selection, so the picker
        // treats these users as already chosen.
        addShareIcon();
        ((TeamPeopleSelector) teamInput.getAdapter()).getSelectedUsersIds().addAll(selectedUsersId);
    }

    /**
     * Syncs the DM recipient list with userIds, comparing the two as sets so that order does not
     * matter. For example, [b, a] against [a, b] counts as no change. A non-empty list is never
     * replaced by an empty userIds.
     */
    private void updateDirectMessageRecipients(ArrayList<String> userIds) {

        boolean hasChanged = false;

        if (recipientIds.size() == 0 && userIds.size() != 0) {
            recipientIds.addAll(userIds);
            hasChanged = true;
        } else if (userIds.size() > 0) {
            TreeSet<String> recipientSet = new TreeSet<>(recipientIds);
            TreeSet<String> userSet = new TreeSet<>(userIds);
            if (!recipientSet.equals(userSet)) {
                recipientIds.clear();
                recipientIds.addAll(userIds);
                hasChanged = true;
            }
        }

        // createdFeedId is always reset. Recent messages are fetched only when the recipients
        // actually changed and topic-based DMs are off.
        if (!hasChanged || ConfigurationCache.dmTopicBaseEnabled) {
            createdFeedId = null;
        } else {
            createdFeedId = null;
            int size = userIds.size();
            String[] ids = new String[size];
            userIds.toArray(ids);
            if (headerBar != null) {
                headerBar.showProgressLoaderInUI();
            }
            RequestUtility.getRecentDirectMessagesRequest(activityRef.get(), activityRef.get(), ids);
        }
    }

    /**
     * Enables or disables the header action button for the current compose mode. The mode comes
     * from screenType 229 or from actionType, matched case-insensitively against localized
     * strings.
     */
    private void updateActionButtonState() {
        if (screenType == 229) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (hasMessage && hasChips) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        } else if (actionType == null) {
            // No action type, nothing to update
        } else if (actionType.equalsIgnoreCase(getString(R.string.send_direct_messages))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (hasMessage && hasChips) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        } else if (actionType.equalsIgnoreCase(getString(R.string.share_an_update))
                || actionType.equalsIgnoreCase(getString(R.string.str_ask_a_question))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            // For updates and questions, a recipient chip is required only when header team
            // selection is on.
            if (hasMessage && (hasChips || !isHeaderTeamSelected)) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        } else if (actionType.equalsIgnoreCase(getString(R.string.str_give_an_award))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (hasChips && awardSubCategory != null) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        } else if (actionType.equalsIgnoreCase(getString(R.string.str_greeting))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (hasChips && awardSubCategory != null && hasMessage) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        } else if (actionType.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
            // Poll and write-a-post use a Next button that is dimmed and detached from its
            // listener instead of disabled. In those modes, alpha and the click listener together
            // carry the enabled state.
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_next);
            if (shareSendBtn == null) {
                // No button to update
            } else if (hasMessage && (hasChips || !isHeaderTeamSelected)) {
                shareSendBtn.setAlpha(1.0f);
                shareSendBtn.setOnClickListener(activityRef.get());
            } else {
                shareSendBtn.setAlpha(0.5f);
                shareSendBtn.setOnClickListener(null);
            }
        } else if (actionType.equalsIgnoreCase(getString(R.string.create_a_wiki))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_publish);
            if (shareSendBtn == null) {
                // No button to update
            } else if ((hasTeamSelection && hasMessage)
                    || (hasMessage && hasChips && hasTitle)
            ) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        } else if (actionType.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_next);
            if (shareSendBtn == null) {
                // No button to update
            } else if (hasMessage && (hasChips || !isHeaderTeamSelected) && hasTitle) {
                shareSendBtn.setAlpha(1.0f);
                shareSendBtn.setOnClickListener(activityRef.get());
            } else {
                shareSendBtn.setAlpha(0.5f);
                shareSendBtn.setOnClickListener(null);
            }
        }else if (actionType.equalsIgnoreCase(getString(R.string.post_an_idea))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (shareSendBtn == null) {
                // No button to update
            } else if (hasMessage && (hasChips || !isHeaderTeamSelected) && hasTitle) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        }
        else if (actionType.equalsIgnoreCase(getString(R.string.start_an_idea_compaign))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (shareSendBtn == null) {
                // No button to update
            } else if (hasMessage && (hasChips || !isHeaderTeamSelected) && hasTitle) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        }
        else if (actionType.equalsIgnoreCase(getString(R.string.shared_notes))) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (shareSendBtn == null) {
                // No button to update
            } else if (hasMessage && hasChips) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        }else if (actionType.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
            TextView shareSendBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (shareSendBtn == null) {
                // No button to update
            } else if (hasMessage || hasAttachments) {
                enableView(shareSendBtn);
            } else {
                shareSendBtn.setEnabled(false);
            }
        }
    }

    /**
     * Clears the posting flag, marks the share as submitted, and then continues the share flow on
     * the given screen.
     */
    static void resumeSharing(ShareScreen screen) {
        screen.isPosting = false;
        screen.isSubmitted = true;
        if (screen.actionType != null) screen.handleListFilterActions(screen.actionType);
    }

    /**
     * Saves the blog post as a draft: the publish flag (hasMention) is cleared, as resetMentionFlag
     * does for wikis, and the post goes out through submitPost.
     */
    static void savePostAsDraft(ShareScreen screen) {
        screen.hasMention = false;
        screen.submitPost();
    }

    /**
     * Resets the recipient chips, project IDs and CC lists. The trailing child of the chip group
     * is the text input, so it is saved before the group is cleared and then added back as the
     * only child.
     */
    private void clearComposeFields() {
        selectedUsers.clear();
        projectIds.clear();
        hasChips = false;
        AutoCompleteTextView actv = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup)).
                getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1);
        ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
        ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(actv);
        actv.setVisibility(View.VISIBLE);
        ccIds.clear();
        ccNames.clear();
        resetCcChips();
    }

    private String colleagueId;
    Project project;
    private Boolean isRichTextAllowed = Boolean.FALSE;
    private String ideaCampaignId;
    private Comment pendingComment;
    private boolean isEditMode;
    private boolean ideaPermissionChecked;

    int permissionIndex;
    private MentionPickerAdapter mentionAdapter;

    // Handles share option click (update, DM, idea, award, etc.)
    private void handleListFilterActions(String selectedOption) {
        // Reset current selection state
        projectIds.clear();
        addProjectId(projectId);
        project = null;
        ideaMode = false;
        selectedIndex = -1;
        actionType = selectedOption;
        // A pending award survives only a switch back to the award option itself. Any other option
        // cancels it.
        if (awardPending && !selectedOption.equals(getString(R.string.str_give_an_award)))
            awardPending = false;
        boolean showProjects;

        // Share update handling
        if (selectedOption.equals(getString(R.string.share_an_update)) || selectedOption.equals(getString(R.string.str_update_team))) {
            Cache.selectedProjects.clear();
            // Three outcomes: an id when a team is set, "-1" when no team is set and no feed id
            // came in the bundle, and null when only a feed id came in. For example, projectId
            // "42" gives "42", no projectId and no bundleFeedId gives "-1", and a bundleFeedId
            // with no projectId gives null.
            String projectForUpdate = (bundleFeedId == null || projectId != null) ? (projectId != null ? projectId : "-1") : null;
            showShareUpdate(selectedOption, projectForUpdate);
            // Every listed condition ends the method early and leaves the team layout as
            // showShareUpdate set it. Only a fully eligible, already submitted share with no team
            // reaches the default no-team layout below.
            if (projectId != null || Engage.isGuestUser || EngageApp.getAppType() == 7 || !ConfigurationCache.isStatusUpdateEnabled || isMangoModule() || !isSubmitted)
                return;

            // Default UI for share update
            contentLayout.setVisibility(View.GONE);
            // Index 1 is the no-team state, so the hint check below always takes its first branch
            // here. The index-0 hint branch is never reached from this path.
            selectedIndex = 1;

            if (selectedOption.equals(getString(R.string.share_an_update))) {
                if (selectedIndex == 1)
                    messageInput.setHint(ConfigurationCache.defaultHintMessage);
                else if (selectedIndex == 0)
                    messageInput.setHint(getString(R.string.share_an_update_in) + " " + getString(R.string.team_txt).toLowerCase());
            }
            return;
        }

        // Send Direct Messages
        if (selectedOption.equals(getString(R.string.send_direct_messages))) {
            // A direct message never targets a team. Clearing projectId here also makes later
            // branches treat the screen as having no team, until projectId is set again.
            projectId = null;
            isDirectMessage = true;
            selectedUsers.clear();
            Cache.selectedComposeUsers.clear();
            resetSelections();
            if (extras.containsKey("felixId")) {
                colleagueId = extras.getString("felixId");
            }
            ArrayList<String> userIDList = extras.containsKey("userIDList") ? extras.getStringArrayList("userIDList") : null;

            // The id is captured after any bundle override, so the prefill below uses the bundle's
            // "felixId" when it is present.
            String belowColleagueID = colleagueId;

            selectedUser = null;
            ccLayout.setVisibility(View.GONE);
            if (findViewById(R.id.autoCompleteTextView) != null) {
                ((TextView) findViewById(R.id.autoCompleteTextView)).setHint(R.string.select_colleague);
            }
            Cache.selectedComposeUsers.clear();
            updateHeaderBar(getString(R.string.send_direct_messages), true);
            String subject = "";
            // The subject is taken from the message being edited only when that message is a
            // direct message with a non-empty subject. Otherwise it stays empty.
            if (isEditMode && feed instanceof DirectMessage && !((DirectMessage) feed).dmSubject.isEmpty()) {
                subject = ((DirectMessage) feed).dmSubject;
            }
            if (isEditMode && feed instanceof DirectMessage && (feed.isAcked || feed.isAcknowledge)) {
                acknowledge = true;
            }
            // Setup subject field for direct messages
            if (!ConfigurationCache.dmHasSubject && subject.isEmpty()) {
                composeLayout.setVisibility(View.GONE);
            } else {
                composeLayout.setVisibility(View.VISIBLE);
                EditText composeCaption = (EditText) findViewById(R.id.compose_title);
                composeCaption.setHint(R.string.str_dm_subject_placeholder);
                composeCaption.setText(subject);
                findViewById(R.id.subject_view).setVisibility(View.VISIBLE);
                String subjectHint = getString(R.string.str_subject) + ":";
                // A "subject" extra replaces the subject text set just above.
                if (extras.containsKey("subject"))
                    composeCaption.setText(extras.getString("subject"));

                ((TextView) findViewById(R.id.subject_view)).setText(subjectHint);
                ((TextView) findViewById(R.id.subject_view)).setTextSize(14);
            }
            attachIcon.setVisibility(View.GONE);
            isTeamPost = true;
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
            canPost = false;
            contentLayout.setVisibility(View.GONE);
            findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
            findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
            TextView directMsgAppendHint = (TextView) findViewById(R.id.direct_msg_append_hint);
            // Append hint with hyperlink for DMs
            String perm = getString(R.string.str_dm_append_hint);
            String hintText = perm + " " + getString(R.string.str_dm_append_hint_1);
            directMsgAppendHint.setText(KUtility.INSTANCE.fromHtml(hintText));
            // The span covers only the second string, starting after the separating space. For
            // example, with a first part of 10 characters and a second of 5, hintText is 16 long and
            // the span runs over 11 to 16. The text is set again as plain spans, which replaces
            // the HTML-formatted text set first, so the link is kept.
            int start = perm.length() + 1;
            int end = hintText.length();
            SpannableString ss = new SpannableString(hintText);
            ss.setSpan(new ShareScreenLinkSpan(this), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            directMsgAppendHint.setMovementMethod(LinkMovementMethod.getInstance());
            directMsgAppendHint.setText(ss);

            findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
            updateGifVisibility(false);
            messageInput.setHint(R.string.enter_your_msg_here);
            messageInput.setTag(R.string.send_direct_messages);
            findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
            findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());
            AutoCompleteTextView textColleagueSearchList = findViewById(R.id.autoCompleteTextView);
            setupMentionInput(textColleagueSearchList, true, findViewById(R.id.inputChipGroup));

            // Prefill selected users
            if (belowColleagueID != null) {
                selectedUsers.clear();
                EngageUser engageUser = MAColleaguesCache.getColleague(belowColleagueID);
                selectedUsers.add(engageUser);
            } else if (userIDList != null) {
                selectedUsers.clear();
                for (int i = 0; i < userIDList.size(); i++) {
                    if (!userIDList.get(i).equals(Engage.felixId)) {
                        EngageUser engageUser = MAColleaguesCache.getColleague(userIDList.get(i));
                        if (engageUser != null)
                            selectedUsers.add(engageUser);
                    }
                }
            }
            if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0) {
                // When the flag is on, the message is loaded as HTML with tags decoded, and the
                // rich text bar follows the feed's content type. When it is off, the raw message
                // text is shown.
                if (isRichTextAllowed) {
                    messageInput.fromHtml(Utility.decodeTags(feed.feedMessage));
                    if (feed.msgContentType != null && feed.msgContentType.equals("RICH")) {
                        findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
                        switchToRichText();
                    } else {
                        findViewById(R.id.richTextBar).setVisibility(View.GONE);
                        switchToPlainText();
                    }
                } else {
                    messageInput.setText(feed.feedMessage);
                }
                hasMessage = true;
            }
            if (mentionAdapter != null) {
                launchCameraCapture();
            }
            findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
            if (!selectedUsers.isEmpty()) {
                rebuildChips(findViewById(R.id.inputChipGroup));
                hasChips = true;
            }
            initComposeFields();
            // The order matters here. A saved draft is restored first and can then be replaced by
            // the "data" extra, which is converted from HTML to plain text.
            restoreLastComposeMsg();
            if (extras.containsKey("data")) {
                Spanned spanned = KUtility.INSTANCE.fromHtml(extras.getString("data"));
                String message = spanned.toString();
                messageInput.setText(message);
                hasMessage = true;
            }
            headerBar.hideDownIcon();
            return;
        }

        // Ask a Question
        if (selectedOption.equals(getString(R.string.str_ask_a_question))) {
            Cache.selectedProjects.clear();
            // This uses the same team-or-"-1"-or-null rule as the update option.
            showProjects = bundleFeedId == null || projectId != null;
            String perm = showProjects ? (projectId != null ? projectId : "-1") : null;
            setupAskQuestionMode(perm);
            if (projectId != null || Engage.isGuestUser || EngageApp.getAppType() == 7 || isMangoModule() || !ConfigurationCache.isStatusUpdateEnabled)
                return;
        } else if (selectedOption.equals(getString(R.string.post_an_idea))) {
            if (Engage.isGuestUser)
                guestBlocked = true;
            // Without an idea team the idea is never tied to a team. With one, a team that has
            // ideas turned off is cleared and the options dialog is shown again, and this check
            // runs only until ideaPermissionChecked is set.
            if (hasIdeaTeam) {
                if (!ideaPermissionChecked) {
                    if (!Engage.isGuestUser) {
                        if (projectId != null && MATeamsCache.getProject(projectId) != null && !MATeamsCache.getProject(projectId).isIdeaEnabled) {
                            projectId = null;
                            showShareOptionsDialog(Utility.createOptions(activityRef.get(), false));
                        }
                    } else
                        guestBlocked = true;
                }
            } else {
                projectId = null;
                projectIds.clear();
            }
            ideaMode = true;
            setupIdeaView(ideaCampaignId);
            return;
        } else if (selectedOption.equals(getString(R.string.str_create_a_poll))) {
            Cache.selectedProjects.clear();
            showProjects = bundleFeedId == null || projectId != null;
            String perm = showProjects ? (projectId != null ? projectId : "-1") : null;
            setupPollCompose(perm);
            // A team, a guest or app type 7 keeps the poll's team layout. For the module checked
            // below, the share-with-team setup is added only when status updates are enabled.
            if (projectId != null || Engage.isGuestUser || EngageApp.getAppType() == 7)
                return;
            if (isMangoModule()) {
                if (ConfigurationCache.isStatusUpdateEnabled)
                    setupShareWithTeam();
                return;
            }
            if (!ConfigurationCache.isStatusUpdateEnabled)
                return;
        } else if (selectedOption.equals(getString(R.string.str_write_a_post))) {
            Cache.selectedProjects.clear();
            if (bundleFeedId == null || projectId != null) {
                showProjects = true;
            } else {
                showProjects = false;
            }
            String perm;
            if (showProjects) {
                // Unlike the other options, the team id is passed only when posting is enabled.
                // Otherwise "-1" is used even if a team is set.
                if (AppManager.isPostEnable && projectId != null) {
                    perm = projectId;
                } else {
                    perm = "-1";
                }
            } else {
                perm = null;
            }


            setupCompose(perm);
            // Falling through to the end of the method hides the team layout. This happens with a
            // bundle only for a non-guest, for app types other than 8 and outside the module, and
            // without a bundle only for a non-guest outside the module.
            if (projectId != null) {
                return;
            } else if (hasBundle) {
                if (Engage.isGuestUser || (EngageApp.getAppType() == 8) || isMangoModule()) {
                    return;
                }
            } else {
                if (Engage.isGuestUser) {
                    return;
                } else if (isMangoModule()) {
                    showShareOptionsDialog(Utility.createOptions(activityRef.get(), true));
                    return;
                }
            }
        } else if (selectedOption.equals(getString(R.string.str_give_an_award))) {
            Cache.selectedProjects.clear();
            // An empty colleague id counts as no colleague. The "give to" label is set only when
            // there is neither a team nor a colleague.
            boolean noColleague = colleagueId == null || colleagueId.isEmpty();
            if (bundleFeedId == null || projectId != null)
                showProjects = true;
            else showProjects = false;
            String perm;

            if (showProjects)
                perm = projectId != null ? projectId : "-1";
            else perm = null;
            setupAwardView(perm);
            if (projectId != null || !noColleague)
                return;
            ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
            return;
        } else if (selectedOption.equals(getString(R.string.str_greeting))) {
            Cache.selectedProjects.clear();
            showProjects = bundleFeedId == null || projectId != null;
            String perm = showProjects ? (projectId != null ? projectId : "-1") : null;
            setupGreetingView(perm);
            if (projectId != null)
                return;
            ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
            return;
        } else if (selectedOption.equals(getString(R.string.create_a_wiki))) {
            Cache.selectedProjects.clear();
            showProjects = bundleFeedId == null || projectId != null;
            String perm = showProjects ? (projectId != null ? projectId : "-1") : null;
            setupWikiCompose(perm);
            return;
        } else if (selectedOption.equals(getString(R.string.start_an_idea_compaign))) {
            Cache.selectedProjects.clear();
            isTeamPost = true;
            String feedId = bundleFeedId;
            setupIdeaCampaignLayout();
            return;
        } else if (selectedOption.equals(getString(R.string.shared_notes))) {
            Cache.selectedProjects.clear();
            isTeamPost = false;
            note = Cache.masterNotes.get(noteId);
            updateHeaderBar(getString(R.string.shared_notes), true);
            composeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
            messageInput.setTag(R.string.shared_notes);
            EditText composeCaption = (EditText) findViewById(R.id.compose_title);
            if (ConfigurationCache.dmHasSubject) {
                composeLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.subject_view).setVisibility(View.VISIBLE);
            } else {
                composeLayout.setVisibility(View.GONE);
            }
            if (findViewById(R.id.autoCompleteTextView) != null) {
                ((TextView) findViewById(R.id.autoCompleteTextView)).setHint(R.string.select_colleague);
            }
            String perm = getString(R.string.str_subject) + ":";
            ((TextView) findViewById(R.id.subject_view)).setText(perm);
            ((TextView) findViewById(R.id.subject_view)).setTextSize(14);
            composeCaption.setHint("");
            Utility.setEmojiFilter(composeCaption);
            Utility.setEmojiFilter(messageInput);
            composeCaption.requestFocus();
            messageInput.setHint(R.string.enter_your_msg_here);
            messageInput.setMaxLines(2);
            String format = getString(R.string.share_with) + ":";
            ((TextView) findViewById(R.id.to_text_view)).setText(format);
            findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
            findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
            AutoCompleteTextView textSearchListMTO = findViewById(R.id.autoCompleteTextView);
            ChipGroup chipGroup = findViewById(R.id.inputChipGroup);
            setupMentionInput(textSearchListMTO, true, chipGroup);
            findViewById(R.id.sharedNoteLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBarNote).setVisibility(View.VISIBLE);
            // With an empty collaborator list, the share users are requested and the share icon is
            // shown. Otherwise the cached collaborators are drawn first, and the server list is
            // then requested to update them.
            if (note != null && note.getCollaborator().size() == 0) {
                RequestUtility.getNoteShareUser(activityRef.get(), noteId);
                addShareIcon();
            } else {
                refreshSharedNoteCollaborators();
                RequestUtility.getNoteShareUser(activityRef.get(), noteId);
            }

            findViewById(R.id.shareWithNote).setOnClickListener(activityRef.get());
            findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
            final TextView actionTitle = (TextView) findViewById(R.id.action_title_idea);
            String editor = getString(R.string.str_editor);
            actionTitle.setText(getString(R.string.permission) + " : " + editor);
            actionTitle.setTextSize(15);
            findViewById(R.id.title_layout_idea).setOnClickListener(v -> {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.select_permission));
                dialogBuilder.setIcon(0);
                TextView titleView = (TextView) findViewById(R.id.action_title_idea);
                String title = titleView.getText().toString();
                // The permission index is set from the label text only while it is still -1. The
                // viewer-no-download label is checked before the plain viewer label because it
                // contains it. For example, a label holding only the viewer text gives 1.
                if (permissionIndex == -1) {
                    if (!title.contains(getString(R.string.str_editor))) {
                        if (title.contains(getString(R.string.str_viewer_no_download))) {
                            permissionIndex = 2;
                        } else if (title.contains(getString(R.string.str_viewer))) {
                            permissionIndex = 1;
                        }
                    } else
                        permissionIndex = 0;
                }
                // Choices 0, 1 and 2 map to editor, viewer and viewer-no-download, in the order of
                // the note permission array.
                dialogBuilder.setSingleChoiceItems(R.array.note_permission, permissionIndex, (dialog, which) -> {
                    permissionIndex = which;
                    String permissionLabel = "";
                    if (which == 0) {
                        permissionLabel = getString(R.string.str_editor);
                    } else if (which == 1) {
                        permissionLabel = getString(R.string.str_viewer);
                    } else if (which == 2) {
                        permissionLabel = getString(R.string.str_viewer_no_download);
                    }
                    String date = getString(R.string.permission) + " : " + permissionLabel;
                    titleView.setText(date);
                    dialog.dismiss();
                });
                dialogBuilder.create().show();
            });
            initComposeFields();
            // The shared-notes option reuses the award flag.
            isAwardMode = true;
            return;
        } else if (selectedOption.equals("STORY_COLLECTION_REQUEST")) {
            Cache.selectedProjects.clear();
            isTeamPost = false;
            isShareStory = true;
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
            updateHeaderBar(getString(R.string.str_share_your_story), true);
            messageInput.setTag(R.string.str_share_your_story);
            String feedId = extras.getString("feedId");
            loadFeedFromId(feedId);
            // The story is prefilled from the feed's first comment only: its text with "<br>"
            // turned into line breaks, then GIFs, or attachments when there are no GIFs.
            if (currentFeed != null && !currentFeed.comments.isEmpty()) {
                Comment model = currentFeed.comments.get(0);
                if (!model.message.isEmpty()) {
                    String txt = model.message;
                    if (model.message.contains("<br>"))
                        txt = model.message.replaceAll("<br>", "\n");
                    messageInput.setText(txt);
                    hasMessage = true;
                }
                if (!model.gifList.isEmpty()) {
                    setGalleryFromList(model.gifList);
                    hasAttachments = true;
                } else if (!model.attachments.isEmpty()) {
                    hasAttachments = true;
                    setAttachments(model.attachments);
                }
            }
            initComposeFields();
            findViewById(R.id.attachment_layout).setVisibility(View.GONE);
            return;
        } else {
            // An unknown option changes nothing beyond the reset done at the start of the method.
            return;
        }

        // Ask, poll and post without a team: hide the team layout
        contentLayout.setVisibility(View.GONE);
        selectedIndex = 1;
    }
    String draftPostId = "";

	private String pendingTitle = "";

    /**
     * Only users who are in selectedUsers but not already in existingUsers, and who have a
     * non-null name, count as new. If existingUsers is null or empty, no user is treated as new
     * and the method falls through to sendComment(0).
     */
    private void sendNewCoworkers() {
        Vector<EngageUser> previous = existingUsers;
        Vector<EngageUser> newUsers = new Vector<>();
        if (previous != null && previous.size() != 0) {
            for (int j = 0; j < selectedUsers.size(); j++) {
                EngageUser tempUser = selectedUsers.get(j);
                String tempFindId = tempUser.id;
                EngageUser firstFind = null;
                int size = previous.size();
                // Linear search by id, stopping at the first match. Any match, even one without a
                // name, keeps the user out of newUsers.
                for (int i = 0; i < size; ++i) {
                    if (previous.get(i).id.equals(tempFindId)) {
                        firstFind = previous.get(i);
                        break;
                    }
                }
                if (firstFind == null && tempUser.name != null) {
                    newUsers.add(tempUser);
                }
            }
        }

        // New coworkers get an add-coworker request together with the reply. With none, the reply
        // goes out as a plain comment.
        if (!newUsers.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < newUsers.size(); i++) {
                // The current user's own id is left out of the member list, so membersId can end
                // up empty when the only new user is the current user.
                if (!newUsers.get(i).id.equals(Engage.felixId)) {
                    ids.append(newUsers.get(i).id).append(",");
                }
            }
            String membersId = ids.toString();
            // Remove the trailing comma
            if (!membersId.isEmpty()) {
                // Drops the final character. For example, "12,34," becomes "12,34".
                membersId = CommonHelpers.dropLast(membersId, 1, 0);
            }

            // A non-empty reply is required before coworkers are added. An empty one shows the
            // mandatory-field toast and leaves the screen open.
            String message = UiUtility.getTextFromSpan(messageInput.getText());

            if (message != null && message.length() > 0) {
                messageText = message;
                final String finalMessageText = messageText;
                // With attachments pending, the comment rides on the queued upload model. The
                // model is marked as sent and given the member ids, so the coworker request goes
                // out through the upload queue.
                if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                    new FeedCommentCreator().mergeComment(commentId, messageText, Engage.myFullName,
                            "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()),
                            getMyImageUrl(), false, 0, false, pendingComment);

                    // Code related to MAUploadModel
                    MAUploadModel tempUploadModel = MAUploadModelQManager
                            .getInstance().getModelById(uploadModel.modelId);
                    ((Comment) tempUploadModel.modelObj).fullMessage = finalMessageText;
                    // uploadModel must already be registered in MAUploadModelQManager at this
                    // point, because its queued copy is looked up by modelId.
                    tempUploadModel.isSendClicked = true;
                    tempUploadModel.colleagueIds = membersId;
                    MAUploadModelQManager.getInstance()
                            .sendRequestForAddCoworker(membersId, pendingComment, currentFeed);
                } else {
                    // Without attachments, the add-coworker request is sent directly with an empty
                    // JSON array of attachments.
                    new FeedCommentCreator().mergeComment(commentId, messageText, Engage.myFullName,
                            "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()),
                            getMyImageUrl(), false, 0, false, pendingComment);

                    RequestUtility.sendAddCoworkerRequest("[]", membersId, messageText, currentFeed, pendingComment, activityRef.get());
                }

                // Recipients are recorded and RESULT_OK is set before finishOrWait(), so the
                // caller sees the new recipients.
                setRecipients(membersId);
                setResult(RESULT_OK);
                finishOrWait();
                if (currentFeed != null) {
                    // Refreshes the feed's comment view flag. For a direct message it also
                    // rebuilds the header title, because the participants changed.
                    currentFeed.viewProperty.showCommentView = UiUtility.showExpandableView(currentFeed);
                    if (this.currentFeed instanceof DirectMessage)
                        currentFeed.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(currentFeed.fromUserId, currentFeed, "", false);
                }
            } else {
                StringBuilder sb = new StringBuilder();
                CommonHelpers.appendString(this, R.string.please_enter, sb, " ");
                sb.append(getString(R.string.reply));
                String errorMsg = sb.toString();
                Utility.showMandatoryFieldToast(activityRef.get(), errorMsg);
            }
        } else {
            sendComment(0);
        }
    }

    @Override
    public void handleUI(Message msg) {
        // A what of 1 carries a request response: arg1 is the request id and arg2 the status. In
        // the branches below, a status of 4 is handled as failure, and its message text, if any,
        // is in msg.obj.
        int what = msg.what;
        if (what == 1) {
            int msgId = msg.arg1;
            int status = msg.arg2;
            switch (msgId) {
                case 340:
                case 680:
                case 537:
                    ProgressDialogHandler.dismiss(activityRef.get(), "0");
                    if (status != 4) {
                        // When neither review history nor notification was requested, the saved
                        // post completes the flow: the chosen categories are cleared and the
                        // screen closes. Otherwise the returned post is kept as a draft, so the
                        // next step has a draft id to work with.
                        if (!isReviewHistoryRequested && !isNotifyEnabled) {
                            Cache.selectedPostCategory.clear();
                            clearAndFinish();
                        } else {
                            if (msg.obj != null) {
                                headerBar.hideProgressLoaderInUI();
                                currentPost = (Post) msg.obj;
                                Cache.draftPost.add(currentPost);
                                draftPostId = currentPost.id;
                                if (isReviewHistoryRequested) {
                                    showPostReviewHistory();
                                } else
                                    sendReviewRequest();
                            }
                        }
                    } else if (msg.obj != null && !((String) msg.obj).isEmpty()) {
                        // Failure text is shown only when it is present and non-empty.
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    }
                    break;

                case 112:
                    if (status != 4) {
                        ProgressDialogHandler.dismiss(activityRef.get(), "0");
                        // Once the request succeeds, the add-coworkers screen opens. It opens
                        // without a progress flag.
                        openAddCoworkers(false);
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    }
                    break;

                case 386:
                    if (status != 4) {
                        try {
                            if (currentPost != null) {
                                // Builds "iconClass:#RRGGBB". The mask keeps only the 24 RGB bits,
                                // so an iconColor of 0xFF3366CC becomes "#3366CC". Any exception
                                // here is swallowed so the screen still closes.
                                currentPost.iconProperties = Utility.getIconClass(iconClassNames.split(" ")) + ":" + String.format("#%06X", (0xFFFFFF & iconColor));
                            }
                        } catch (Exception ignored) {

                        }
                        ProgressDialogHandler.dismiss(activityRef.get(), "2");
                        // Marks that an action happened before finishing.
                        isActivityPerformed = true;
                        finish();
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    }
                    break;

                case 566:
                    if (status != 4) {
                        if (msg.obj != null) {
                            HashMap map = (HashMap) msg.obj;
                            String description = CommonHelpers.newBuilder("").append((String) map.get("description")).toString();
                            // The title field is filled only when the map has an empty-string key.
                            // The description is always loaded as rich text.
                            if (map.containsKey("")) {
                                String title = CommonHelpers.newBuilder("").append((String) map.get("title")).toString();
                                EditText titleInput = (EditText) findViewById(R.id.compose_title);
                                titleInput.setText(title);
                                titleInput.setSelection(titleInput.length());
                            }
                            messageInput.fromHtml(Utility.decodeTags(description));
                            messageInput.setRichTextEnabled(true);
                            messageInput.setSelection(messageInput.length());
                            headerBar.hideProgressLoaderInUI();
                            // The send button becomes enabled only if the loaded description is
                            // non-empty.
                            hasMessage = !description.isEmpty();
                            updateActionButtonState();
                        }
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        // A failed load closes the screen, because there is nothing to edit.
                        clearAndFinish();
                    }
                    // The progress dialog is dismissed on both success and failure.
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;

                case 568:
                    if (status != 4) {
                        if (msg.obj != null) {
                            HashMap map = (HashMap) msg.obj;
                            String description = CommonHelpers.newBuilder("").append((String) map.get("description")).toString();
                            String title = CommonHelpers.newBuilder("").append((String) map.get("title")).toString();
                            EditText titleInput = (EditText) findViewById(R.id.compose_title);
                            titleInput.setText(title);
                            titleInput.setSelection(titleInput.length());
                            messageInput.fromHtml(Utility.decodeTags(description));
                            messageInput.setRichTextEnabled(true);
                            messageInput.setSelection(messageInput.length());
                            headerBar.hideProgressLoaderInUI();
                            // Unlike 566, this response also restores the title unconditionally
                            // and reloads the post's attachments. currentPost must be set
                            // beforehand.
                            setAttachments(currentPost.attachments);
                            renderAttachments();
                            hasMessage = !description.isEmpty();
                            updateActionButtonState();
                        }
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        clearAndFinish();
                    }
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;

                case 523:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");

                    // Only status 3 is handled. If "success" is true, the recognition is submitted
                    // directly. If it is false, the returned "status" chooses between an
                    // information alert (REJECTED) and an approval-request dialog (any other
                    // value).
                    if (status == 3) {
                        HashMap resultMap = (HashMap) msg.obj;
                        if (resultMap.containsKey("success")) {
                            boolean isSuccess = (Boolean) resultMap.get("success");
                            if (isSuccess) submitRecognition(true);
                            else {
                                if (resultMap.containsKey("status")) {
                                    // The message defaults to empty when the server sends none.
                                    String tempMessage = resultMap.containsKey("message") ? (String) resultMap.get("message") : "";
                                    String tempStatus = (String) resultMap.get("status");
                                    if (tempStatus.equals("REJECTED")) {
                                        new AlertDialog.Builder(activityRef.get())
                                                .setMessage(KUtility.INSTANCE.fromHtml(tempMessage)).setTitle(getString(R.string.app_name))
                                                .setCancelable(true).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).create()
                                                .show();
                                    } else {
                                        final Dialog dialog = new Dialog(activityRef.get());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        // The dialog is not cancelable, so the user must choose
                                        // Send or Cancel explicitly.
                                        dialog.setCancelable(false);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        dialog.setContentView(R.layout.approve_dialog);
                                        TextView title = dialog.findViewById(R.id.title);
                                        TextView tvMessage = dialog.findViewById(R.id.message);
                                        TextView btnSendForApproval = dialog.findViewById(R.id.positiveBtn);
                                        TextView tvIcon = dialog.findViewById(R.id.icon);
                                        CardView cardSend = dialog.findViewById(R.id.btnApproveIt);
                                        title.setText(getString(R.string.str_approval_required));
                                        tvMessage.setText(KUtility.INSTANCE.fromHtml(tempMessage));
                                        btnSendForApproval.setText(getString(R.string.str_send));
                                        tvIcon.setText(getString(R.string.fa_key));
                                        tvIcon.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        cardSend.setCardBackgroundColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        dialog.findViewById(R.id.btnApproveIt).setOnClickListener(v -> {
                                            // send request for approval to the manager
                                            dialog.dismiss();
                                            // The progress dialog is shown before the network
                                            // check. Without a network, no request is sent.
                                            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                                            if (Utility.isNetworkAvailable(activityRef.get())) {
                                                // For a team post, the category goes in the first
                                                // text argument, and the approver id goes in the
                                                // second only when a bundle is used and
                                                // approvalLevel is 2; otherwise the second is empty.
                                                // For a non-team post, the first argument is empty
                                                // and the category goes in the second.
                                                // awardSubCategory must be non-null here.
                                                RequestUtility.sendApprovalRequestToManager(activityRef.get(), isTeamPost, awardSubCategory.id, isTeamPost ? categoryName : "",
                                                        isTeamPost ? hasBundle && approvalLevel == 2 ? approverId : "" : categoryName,
                                                        messageInput.getText().toString().trim(), pendingTitle,
                                                        approvalReason, String.valueOf(anonymousValue), awardSubCategory.rewardPoints);
                                            }
                                        });
                                        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                                            // cancel the dialog
                                            dialog.dismiss();
                                        });
                                        dialog.show();
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 524:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    if (status == 3) {
                        MAToast.makeText(activityRef.get(), getString(R.string.str_approval_sent_successfully), Toast.LENGTH_SHORT);
                        // The screen closes only after the approval request is confirmed with
                        // status 3.
                        finish();
                    }
                    break;

                case 527:
                    if (status == 3) {
                        HashMap response = (HashMap) msg.obj;
                        if (response.containsKey("message")) {
                            String resMessage = (String) response.get("message");
                            // Only a non-empty server message is toasted. Otherwise this response
                            // stays silent.
                            if (resMessage != null && !resMessage.isEmpty())
                                MAToast.makeText(activityRef.get(), resMessage, Toast.LENGTH_SHORT);
                        }

                    }

                    break;

                case 290: {
                    // A null or false obj means the colleague and team search is feeding the
                    // mention popup. True means it is feeding the team selector dropdown.
                    if (msg.obj == null || !(Boolean) msg.obj) {
                        if (mentionAdapter == null)
                            break;
                        // Filtering is switched off before the list is swapped in, so the new
                        // contacts replace the filtered view.
                        if (mentionAdapter.contactFilter != null)
                            mentionAdapter.contactFilter.isFilteringON = false;
                        // Mentions combine colleague and team results. The team list is copied
                        // into a new Vector.
                        ArrayList<MentionModel> mentionsModelList = MentionMultiAutoCompleteTextView
                                .getAllMentionModel(
                                        MAColleaguesCache.searchColleaguesList,
                                        new Vector<>(MATeamsCache.searchProjectsList), activityRef.get()
                                );
                        mentionAdapter.setContactList(mentionsModelList);
                    } else {
                        ((TeamPeopleSelector) teamInput.getAdapter()).updateSearchResult();
                        teamInput.showDropDown();
                    }
                    break;
                }

                case 611: {
                    // Hashtag search results go into the same mention adapter as the people
                    // results.
                    if (mentionAdapter == null)
                        break;
                    if (mentionAdapter.contactFilter != null)
                        mentionAdapter.contactFilter.isFilteringON = false;
                    ArrayList<MentionModel> mentionsModelList = MentionMultiAutoCompleteTextView
                            .getHashTagModel(Cache.searchHashtagList);
                    mentionAdapter.setContactList(mentionsModelList);
                    break;
                }

                case 539:
                    // The refreshed results go to exactly one field: the wiki fragment's
                    // auto-complete if it has focus, else teamInput if it has focus, else
                    // activeMentionInput.
                    Fragment createWikiFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
                    if (createWikiFragment != null && ((CreateWikiFragment) createWikiFragment).getAutoComplete() != null && ((CreateWikiFragment) createWikiFragment).getAutoComplete().isFocused()) {
                        ((CreateWikiFragment) createWikiFragment).getAdapter().updateSearchResult();
                        // Exceptions from showing the wiki dropdown are swallowed, so the response
                        // handling still completes.
                        try {
                            if (!((CreateWikiFragment) createWikiFragment).getAutoComplete().isPopupShowing())
                                ((CreateWikiFragment) createWikiFragment).getAutoComplete().showDropDown();
                        } catch (Exception ignored) {

                        }
                    } else if (teamInput.isFocused()) {
                        ((TeamPeopleSelector) teamInput.getAdapter()).updateSearchResult();
                        teamInput.showDropDown();
                    } else {
                        ((TeamPeopleSelector) activeMentionInput.getAdapter()).updateSearchResult();
                        activeMentionInput.showDropDown();
                    }
                    break;

                case 422:
                    if (headerBar != null) headerBar.hideProgressLoaderInUI();
                    // Hides the direct-message hint once this response arrives.
                    findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                    break;

                case 549:
                    refreshSharedNoteCollaborators();
                    break;

                default:
                    // Unmatched ids with status 679 carry review-history data. That data is passed
                    // on only when the fragment is attached and its view exists.
                    if (status == 679) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ReviewPostHistoryFragment");
                        if (fragment != null && fragment instanceof ReviewPostHistoryFragment && fragment.getView() != null) {
                            ((ReviewPostHistoryFragment) fragment).setData((ArrayList) msg.obj);
                        }
                    }
                    break;
            }
        } else if (what == 2) {
            // A what of 2 carries local UI events, keyed by arg1.
            switch (msg.arg1) {
                case 614:
                case 615:
                    // The hashtag chooser is refreshed only while visible.
                    if (hashTagChooserFragment != null && hashTagChooserFragment.isVisible())
                        hashTagChooserFragment.setData();
                    break;
                case -216:
                    // obj is a file path. Null means no image was chosen, which clears the
                    // featured image.
                    String pickedImagePath = (String) msg.obj;
                    Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                    if (pickedImagePath != null) {
                        // Unsupported file types are rejected with a toast, and nothing is
                        // uploaded.
                        if (FileUtility.isFileSupportedToUploadForProfile(pickedImagePath)) {
                            if (blogSettingFragment != null) {
                                // The server version decides which publish control is disabled
                                // during the upload: the fragment's own button, or the header
                                // action.
                                if (Utility.isServerVersion15_2(activityRef.get())) {
                                    ((BlogSettingFragment) blogSettingFragment).disablePublishBtn();
                                } else {
                                    headerBar.getActionBtnTextByTag(R.string.str_publish).setEnabled(false);
                                }
                                ((BlogSettingFragment) blogSettingFragment).setFeaturedImage(pickedImagePath);
                                ((BlogSettingFragment) blogSettingFragment).uploadFile(pickedImagePath);
                            }
                        } else
                            Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                    } else {
                        if (blogSettingFragment != null) ((BlogSettingFragment) blogSettingFragment).setEmptyFeaturedImage();
                    }
                    break;

                case -217:
                    // Clears the featured image and re-enables publishing, using the same
                    // server-version split as the -216 case.
                    Fragment bs = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                    if (bs != null) ((BlogSettingFragment) bs).setEmptyFeaturedImage();
                    if (Utility.isServerVersion15_2(activityRef.get())) {
                        if (bs != null) ((BlogSettingFragment) bs).enablePublishBtn();
                    } else {
                        enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
                    }
                    break;
            }
        }
    }

    private TextView ccTitle;
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private Bundle savedState = null;
    private String description = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("Share",
                "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Cleared on every result, so a stored intent only survives a camera result while
        // screenType is 230, which sets it again below.
        launchIntent = null;
        if (resultCode == Activity.RESULT_OK) {
            CustomGalleryItem item;
            if (requestCode == 42) {
                ArrayList<String> selection = intent.getExtras().getStringArrayList("data");

                // The previous recipients are always dropped, even when the result carries no
                // list, so the chips and the selection come only from this result.
                selectedUsers.clear();
                if (selection != null) {
                    for (String id : selection) {
                        EngageUser user = MAColleaguesCache.getColleague(id);
                        selectedUsers.add(user);
                    }

                    if (selection.size() > 0) {
                        ChipGroup chipGroup = findViewById(R.id.inputChipGroup);
                        rebuildChips(chipGroup);
                    } else {
                        // Keep only the input field in the chip group
                        AutoCompleteTextView edittext = (AutoCompleteTextView) (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1));
                        ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
                        ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(edittext);
                    }

                    // Direct-message recipients are handled at once only for a new message; a
                    // draft keeps its selection without that step.
                    if (actionType != null && actionType.equals(getString(R.string.send_direct_messages)) && !isDraft) {
                        updateDirectMessageRecipients(selection);
                    }
                }
                return;
            }
            if (requestCode == 203) {
                ArrayList<String> selection = intent.getExtras().getStringArrayList("data");
                if (selection != null && selection.size() > 0) {
                    // Only the first id is kept; an empty or missing list clears the colleague.
                    colleagueId = selection.get(0);
                } else colleagueId = null;
                // While an award is pending, the colleague is not applied right away; the To field
                // is refreshed below instead.
                if (!awardPending) updateHintForColleague(colleagueId);
                if (Cache.selectionMap != null) {
                    collectSelectedUsers();
                }
                if(awardPending || isGreetingMode || isAwardMode) refreshGiveRecipients();
                return;
            }
            if (requestCode == 225) {
                // With a pending award and a bundle, this result is read as a member selection
                // rather than a project choice.
                if (awardPending && hasBundle) {
                    applyRecognitionBundle(intent.getExtras());
                    return;
                }
                this.projectIds = intent.getExtras().getStringArrayList("data");
                if (projectIds != null && projectIds.size() > 0) {
                    String firstId = projectIds.get(0);
                    // The first id replaces projectId when it differs. When it matches, projectId
                    // is set to the same value, so it stays unchanged either way.
                    if (firstId.equalsIgnoreCase(projectId)) {
                        if (projectIds != null && projectIds.size() > 1) {
                            projectId = firstId;
                        }
                    } else projectId = firstId;
                } else {
                    // An empty string, not null, marks "no project" here, and isPasscodeExpired
                    // gets that value.
                    projectId = "";
                }
                isPasscodeExpired(projectId);
                // A new project choice always clears the idea campaign, and its title is reset to
                // an empty string.
                ideaCampaignId = null;
                setIdeaCampaignTitle("");
                findViewById(R.id.autoCompleteTextView).requestFocus();
                if (awardPending || isGreetingMode) refreshGiveRecipients();
                return;
            }
            if (requestCode == 109) {
                selectedCoreValues = intent.getExtras().getParcelableArrayList("selectedCoreValues");

                if (selectedCoreValues != null) {
                    FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flowlayout_core_value);
                    flowLayout.removeAllViews();
                    UiUtility.showCoreValues(selectedCoreValues, flowLayout, true, false, null);
                }
                return;
            }
            if (requestCode == 112) {
                // Starts from an empty list, so a missing or null "data" extra still yields a
                // specific-member bundle with no members.
                ArrayList<String> selectedEmployees = new ArrayList<String>();
                Bundle bundle = new Bundle();
                if (intent != null && intent.getExtras() != null && intent.getExtras().getStringArrayList("data") != null) {
                    selectedEmployees = intent.getExtras().getStringArrayList("data");
                }
                // These flags mark the result as a specific-member choice, not all members.
                bundle.putBoolean("allMember", false);
                bundle.putBoolean("specificMember", true);
                bundle.putStringArrayList("data", selectedEmployees);
                if (awardPending && hasBundle) {
                    applyRecognitionBundle(bundle);
                }
                return;
            }
            if (requestCode == 8) {
                if (resultCode == Activity.RESULT_OK) {
                    if (screenType == 230) {
                        // For screenType 230 the captured intent is only stored and no attachment
                        // is added on this pass.
                        launchIntent = intent;
                        return;
                    }
                    if (intent == null) return;
                    if (intent.hasExtra("captured_item")) {
                        item = (CustomGalleryItem) intent.getSerializableExtra("captured_item");
                        // A story holds one attachment set, so earlier attachments are cleared
                        // before the new one is added.
                        if (isShareStory) clearAttachments();
                        addAttachment(item);
                    } else {
                        if (isShareStory) clearAttachments();
                        handleShareIntent(intent);
                    }
                    hasAttachments = true;
                    updateActionButtonState();
                }
                return;
            }
            if (requestCode == 6) {
                if (intent == null) return;
                // The list is copied so that later changes do not touch the object held by the
                // result intent. Only its first item is attached.
                ArrayList<CustomGalleryItem> selectedList = new ArrayList<>((ArrayList<CustomGalleryItem>) intent.getSerializableExtra("updated_list"));
                findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
                if (isShareStory) clearAttachments();
                hasAttachments = true;
                item = selectedList.get(0);
                addAttachment(item);
                return;
            }

            if (requestCode == 108) {
                String awardId = intent.getExtras().getString("selAward");
                this.pendingTitle = intent.getExtras().getString("selCatAward");
                // The category is looked up in the greeting list or the award list depending on
                // the mode, then the sub-award is found by its id inside it.
                AwardCategoryModel categoryModel = (isGreetingMode ? Cache.greetingCategoryList : Cache.awardCategoryList).getElement(pendingTitle);

                awardSubCategory = categoryModel.subAwards.getElement(awardId);
                // When the sub-award is not found, none of the award views change, but
                // updateActionButtonState still runs.
                if (awardSubCategory != null) {
                    TextView awardCategory = findViewById(R.id.awardCategory);
                    awardCategory.setText(awardSubCategory.name);
                    findViewById(R.id.awardCategory).setVisibility(View.VISIBLE);
                    findViewById(R.id.award_desc_text_view).setVisibility(View.VISIBLE);
                    SimpleDraweeView previewImage = (SimpleDraweeView) findViewById(R.id.award_preview_image);

                    // Control Listener
                    DraweeSizeListener controllerListener = new DraweeSizeListener(ShareScreen.this, previewImage);
                    // The old controller is passed in so Fresco can reuse it when showing the new
                    // preview image.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(awardSubCategory.attachment_url))
                            .setOldController(previewImage.getController())
                            .setAutoPlayAnimations(true) // whether your animation starts playing immediately
                            .setControllerListener(controllerListener)
                            .build();
                    if (draweeController != null)
                        previewImage.setController(draweeController);
                    findViewById(R.id.award_title_view).setVisibility(View.GONE);
                    TextView desTextView = (TextView) findViewById(R.id.award_desc_text_view);
                    String html;

                    // On this server version the description is put into the message input for
                    // editing. The header then shows only the bold name.
                    if (Utility.isServerVersion14_2(activityRef.get())) {
                        // The description goes into the message input instead of the header
                        messageInput.setText(awardSubCategory.description);
                        html = CommonHelpers.newBuilderFromString("<big><b>").append(awardSubCategory.name).append("</b></big><br>").toString();
                    } else {
                        html = CommonHelpers.newBuilderFromString("<big><b>").append(awardSubCategory.name).append("</b></big><br>").append(awardSubCategory.description).toString();
                    }
                    desTextView.setText(KUtility.INSTANCE.fromHtml(html));
                    desTextView.setVisibility(View.VISIBLE);

                    // Reward points are shown only when the value is non-empty and reward points
                    // are turned on in the configuration. Otherwise the row is hidden, so a value
                    // left from an earlier pick does not stay on screen.
                    if (awardSubCategory.rewardPoints != null && !awardSubCategory.rewardPoints.isEmpty() && ConfigurationCache.enableRewardPoints) {
                        findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
                        String rewardText = String.format(activityRef.get().getString(R.string.str_reward_point_fromated), awardSubCategory.rewardPoints);
                        TextView rewardPoints = findViewById(R.id.reward_points);
                        rewardPoints.setText(rewardText);
                    } else {
                        findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
                    }
                    // Gamification points follow the same rule, gated by their own global flag.
                    if (Constants.showGamificationPoints && awardSubCategory.gamificationPoints != null && !awardSubCategory.gamificationPoints.isEmpty()) {
                        findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
                        TextView points = findViewById(R.id.points);
                        points.setText(getString(R.string.str_gamification_point_fromated, awardSubCategory.gamificationPoints));
                    } else {
                        findViewById(R.id.points_layout).setVisibility(View.GONE);
                    }

                    findViewById(R.id.awardDescLayout).setVisibility(View.VISIBLE);
                }
                updateActionButtonState();
                return;
            }
            if (requestCode == 5000) {
                this.ccIds = intent.getExtras().getStringArrayList("data");

                // Starts a fresh name list on every CC result.
                ccNames = new ArrayList<>();
                if (ccIds != null && ccIds.size()>0) {
                    // A CC selection clears projectId, except when it equals the first chosen
                    // project and only one project was chosen.
                    if (projectIds != null && !projectIds.isEmpty() && projectIds.get(0).equalsIgnoreCase(projectId)) {
                        if (projectIds != null && projectIds.size() > 1) {
                            projectId = null;
                        }
                    } else projectId = null;
                    TextView ccPlusButton = findViewById(R.id.cc_plus_icon);
                    ccPlusButton.setText(R.string.fal_fa_users);
                    findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
                } else {
                    // An empty or missing CC list always clears projectId and hides the CC icon.
                    if (ccIds == null || ccIds.size() == 0) {
                        projectId = null;
                        findViewById(R.id.cc_plus_icon).setVisibility(View.GONE);
                    }
                }
                // CC chips are rebuilt only for the plain post screen while the CC row is visible.
                // Each id becomes a chip, and the title is made invisible, not gone, so the row
                // keeps its layout.
                if(Utility.getViewTag(messageInput) == R.string.str_write_a_post && ccLayout.getVisibility() == View.VISIBLE){
                    if (ccIds!=null&&!ccIds.isEmpty()) {
                        ChipGroup chipGroup = findViewById(R.id.cc_title_chips);
                        resetCcChips();
                        for (String ccId : ccIds) {
                            addCcProjectChip(chipGroup, ccId);
                        }
                        ccTitle.setVisibility(View.INVISIBLE);
                        chipGroup.setVisibility(View.VISIBLE);
                        return;
                    }
                    // With no CC ids, the CC title text is cleared.
                    ccTitle.setText("");
                }
                return;
            }

            if (requestCode == 231) {
                if (intent != null && intent.getExtras() != null) {
                    Bundle b = intent.getExtras();
                    if (b.get("ideaCampId") != null)
                        ideaCampaignId = (String) b.get("ideaCampId");
                    // The title is refreshed even when the result has no campaign id, using
                    // whatever id is already held.
                    setIdeaCampaignTitle(ideaCampaignId);
                }
                return;
            }
            if (requestCode == 205) {
                File imgFile = attachmentFile;
                if (imgFile == null) return;
                // The image is read back with its rotation applied, then the first frame is
                // written over the same file as a JPEG at quality 100.
                ArrayList<Bitmap> bitmapFiles = FileUtility.getRotatedBitamp(imgFile.getAbsolutePath());
                if (bitmapFiles == null || bitmapFiles.size() <= 0) return;

                Bitmap frame = bitmapFiles.get(0);
                try {
                    FileOutputStream out = new FileOutputStream(attachmentFile);
                    frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);

                item = new CustomGalleryItem();
                // The id is built from the current time, and fileSize is the file length in bytes
                // as a string, for example "20480".
                item.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
                item.fileName = attachmentFile.getName();
                item.fileSize = CommonHelpers.newBuilderFromString("").append(attachmentFile.length()).toString();
                item.sdcardPath = attachmentFile.getPath();
                item.mimeType = "image";

                item.updatedAt = System.currentTimeMillis();
                item.isSeleted = true;
                if (isShareStory) clearAttachments();
                hasAttachments = true;
                updateActionButtonState();
                addAttachment(item);
                return;
            }

            if (requestCode == 10) {
                if (intent == null) return;
                ArrayList<CustomGalleryItem> selectedList = new ArrayList<>((ArrayList<CustomGalleryItem>) (intent.getSerializableExtra("captured_list")));
                // The first picked item's path and small GIF link are recorded as recently used
                // before the list replaces the gallery items.
                com.ms.engage.utils.Utility.addGifUrlToRecent(activityRef.get(), selectedList.get(0).sdcardPath, selectedList.get(0).gifSmallUrl);
                if (isShareStory) clearAttachments();
                hasAttachments = true;
                updateActionButtonState();
                // The whole selection replaces the current gallery items instead of being appended
                // to them.
                gifItems = selectedList;
                renderAttachments();
                Log.d("", selectedList.toString());
                return;
            }

            if (requestCode == 9) {

                if (intent == null || intent.getExtras() == null) return;
                // The returned options are kept in savedState so the options screen can be opened
                // again with the same values.
                savedState = intent.getExtras();
                commentsEnabled = savedState.getBoolean(Constants.COMMENT_ENABLE);
                mustRead = savedState.getBoolean(Constants.MUST_READ);
                mustReadAckOption = savedState.getString(Constants.MUST_READ_OPT);
                announcement = savedState.getBoolean(Constants.ANNOUNCEMENT);

                expireOn = savedState.getString(Constants.EXPIRE_ON);

                // An expiry date that is non-empty and not "NEVER" (in any case) sets option "C".
                // Anything else falls back to "N".
                if (expireOn != null && expireOn.length() > 0 && !expireOn.equalsIgnoreCase("NEVER")) {
                    expireOption = "C";
                    return;
                }
                expireOption = "N";
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel closes the screen only when it was opened with an "action" extra.
            if (getIntent().hasExtra("action"))
                finish();
        } else if (resultCode == 501) {
            // Result code 501 carries the chosen document folder for request 100. Its path and id
            // update the folder label and the upload progress.
            if (requestCode == 100 && intent != null) {
                description = intent.getStringExtra("docFolderPath");
                uploadFolderId = intent.getStringExtra("folderId");
                updateFolderDescription();
                updateAttachmentProgress();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            clearAndFinish();
        }
    }

    Feed sourceFeed;
    private Comment parentComment;
    private AppCompatDialog discardDialog;
    private Comment replyComment;

    @Override
    public void onClick(View v) {
        String extStorageState = Environment.getExternalStorageState();
        int id = v.getId();
        if (id == R.id.select_team_btn) {
            isTeamPost = true;
            // Action types are matched against localized strings, so actionType must come from the
            // same resources. A null actionType would throw here.
            if (actionType.equals(getString(R.string.str_ask_a_question)) || actionType.equals(getString(R.string.share_an_update))) {
                setupShareWithTeam();
            } else if (actionType.equals(getString(R.string.str_give_an_award)) || actionType.equals(getString(R.string.str_greeting))) {
                setupGiveMode();
            } else if (actionType.equals(getString(R.string.str_create_a_poll))) {
                setupPollCompose("-1");
                setupShareWithTeam();
            } else if (actionType.equals(getString(R.string.post_an_idea))) {
                setupIdeaView("-1");
                setupShareWithTeam();
            } else if (actionType.equals(getString(R.string.start_an_idea_compaign))) {
                setupIdeaCampaignLayout();
                setupShareWithTeam();
            } else if (actionType.equals(getString(R.string.str_write_a_post)))
                setupShareWithTeam();

        } else if (id == R.id.select_people_btn) {
            isTeamPost = false;
            if (actionType.equals(getString(R.string.str_ask_a_question)) || actionType.equals(getString(R.string.share_an_update))) {
                resetShareOptions();
            } else if (actionType.equals(getString(R.string.str_give_an_award))) {
                openCoworkerPicker();
                setupAwardView("-1");
            } else if (actionType.equals(getString(R.string.str_greeting))) {
                openCoworkerPicker();
                setupGreetingView("-1");
            } else if (actionType.equals(getString(R.string.str_create_a_poll))) {
                setupPollCompose("-1");
                resetShareOptions();
            } else if (actionType.equals(getString(R.string.post_an_idea))) {
                setupIdeaView("-1");
                resetShareOptions();
            } else if (actionType.equals(getString(R.string.start_an_idea_compaign))) {
                setupIdeaCampaignLayout();
                resetShareOptions();
            } else if (actionType.equals(getString(R.string.str_write_a_post)))
                resetShareOptions();

        } else if (id == R.id.action_btn) {
            // activityRef is dereferenced throughout without a null check, so it must be set
            // before any click is handled.
            Utility.hideKeyboard(activityRef.get());
            int view_tag = Utility.getViewTag(messageInput);
            if (view_tag == R.string.share_an_update) {
                // A post with no gallery or selected items is submitted directly. Otherwise
                // canUploadToProjects() must also allow uploading to the chosen teams.
                if ((galleryItems.size() <= 0 && selectedItems.size() <= 0) || canUploadToProjects()) {
                    submitWithTeamCheck();
                }
            } else if (view_tag == R.string.send_direct_messages) {
                sendDirectMessage(false);
            } else if (view_tag == R.string.share_on_a_colleagues_wall) {
                sendMessage();
            } else if (view_tag == R.string.str_ask_a_question) {
                if ((galleryItems.size() <= 0 && selectedItems.size() <= 0) || canUploadToProjects()) {
                    validateAndSubmit();
                }
            } else if (view_tag == R.string.post_an_idea) {
                // An idea is blocked only when idea teams exist, the team mode is on, and no
                // project has been chosen. In every other case it is submitted.
                if (!hasIdeaTeam || !isTeamPost || project != null) {
                    submitIdea();
                } else {
                    Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                }
            } else if (view_tag == R.string.post_feed_comment) {
                sendComment(0);
            } else if (view_tag == R.string.edit_feed) {
                if (Utility.isNetworkAvailable(activityRef.get())) {
                    // While isPosting is set, the edit is saved as a direct-message edit.
                    // Otherwise it is saved as a feed edit. Without network neither happens and no
                    // message is shown here.
                    if (this.isPosting) {
                        saveDirectMessageEdit();
                    } else {
                        saveFeedEdit();
                    }
                }
            } else if (view_tag == R.string.edit_comment || view_tag == R.string.edit_answer || view_tag == R.string.edit_reply) {
                saveCommentEdit();
            } else if (view_tag == R.string.post_feed_reply) {
                sendNewCoworkers();
            } else if (view_tag == R.string.str_respond) {
                // The respond action asks whether to post as an answer or a comment. Both buttons
                // carry the "QuestionComment" tag: the yes branch sends sendComment(1) and the no
                // branch sends sendComment(0).
                this.postAsDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.str_post_as, R.string.post_as_msg);
                this.postAsDialog.setCancelable(true);
                this.postAsDialog.findViewById(R.id.signout_yes_btn_id).setTag("QuestionComment");
                ((TextView) this.postAsDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.str_one_answer);
                this.postAsDialog.findViewById(R.id.signout_no_btn_id).setTag("QuestionComment");
                ((TextView) this.postAsDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.one_comment_str);
                this.postAsDialog.show();
            } else if (view_tag == R.string.reply) {
                String msg_text = UiUtility.getTextFromSpan(messageInput.getText());
                // The content type is decided before the text is read, because rich text is sent
                // as HTML from the editor and plain text as the span-stripped string.
                replyComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
                if (replyComment.msgContentType.equalsIgnoreCase("RICH")) {
                    msg_text = messageInput.getHtml();
                }
                // A null or empty reply stops here with a mandatory-field toast, for example
                // "Please enter Reply", and leaves the screen open with nothing cached.
                if (msg_text == null || msg_text.length() <= 0) {
                    StringBuilder builder = new StringBuilder();
                    StringBuilderUtil.appendString(this, R.string.please_enter, builder, " ");
                    String message = builder.append(getString(R.string.reply)).toString();
                    Utility.showMandatoryFieldToast(activityRef.get(), message);
                    return;
                }
                boolean noAttachments = galleryItems.size() <= 0 && selectedItems.size() <= 0;
                // The reply is merged into the existing replyComment object rather than a new one,
                // so fields set above, such as msgContentType, carry into the merge.
                replyComment = new FeedCommentCreator().mergeComment(commentId, msg_text, Engage.myFullName, "Android",
                        String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getMyImageUrl(),
                        false, 0, false, replyComment);
                replyComment.commentType = 0;
                replyComment.parentID = ((MModel) parentComment).id;
                replyComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
                replyComment.titleForFeed = UiUtility.getCommentTitle(replyComment, replyComment.fromUserId, replyComment.senderName);
                // The reply goes in at index 0 of the parent's child list before any request is
                // sent, so it shows first in the cached thread while the request is in flight.
                parentComment.childCommentList.add(0, replyComment);
                String gifUrl = getFirstMediaPath();
                // The gif list is created on demand and then cleared, so a reused reply object
                // never keeps a gif from an earlier send; at most one gif URL is attached.
                if (replyComment.gifList == null) {
                    replyComment.gifList = new ArrayList<>();
                }
                replyComment.gifList.clear();
                if (!gifUrl.isEmpty()) {
                    replyComment.gifList.add(gifUrl);
                }
                // Without attachments the reply goes out at once, either as a feed reply when a
                // non-empty "feedId" extra is present or as a document comment when a non-empty
                // "docId" extra is present. If neither extra is set, no request is made, but the
                // screen still closes.
                if (noAttachments) {
                    if (extras.getString("feedId") != null && !extras.getString("feedId").isEmpty()) {
                        // A source feed, when present, takes priority over the stored feedId as
                        // the target of the reply.
                        String replyFeedId = sourceFeed != null ? ((MModel) sourceFeed).id : feedId;
                        RequestUtility.sendReplyOnCommentRequest(msg_text, replyFeedId, replyComment, parentComment,
                                activityRef.get(), Utility.isServerVersion13_00(activityRef.get()) ? replyComment.msgContentType : "", "[]");
                    } else if (extras.getString("docId") != null && !extras.getString("docId").isEmpty()) {
                        ICacheModifiedListener listener = activityRef.get();
                        RequestUtility.sendDocumentComment(listener, extras.getString("docId"), msg_text, null,
                                replyComment.parentID, replyComment, parentComment, activityRef.get());
                    }
                } else {
                    // Attachments are still uploading: hand the reply over to the upload queue
                    MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    // The queued upload model may already be gone; in that case only the queue
                    // request below is made, without updating the model text or its send flag.
                    if (modelById != null) {
                        ((Comment) modelById.modelObj).fullMessage = msg_text;
                        modelById.isSendClicked = true;
                    }
                    // The upload queue sends the reply once its attachments finish, so this screen
                    // can close immediately afterwards.
                    MAUploadModelQManager.getInstance().sendRequestForReplyComment(replyComment, feedId, parentComment);
                }
                clearAndFinish();
            } else if (view_tag == R.string.str_create_a_poll) {
                // For polls, the action button's tag decides the step. "Next" opens the poll
                // settings, and any other tag submits the poll.
                if (((Integer) v.getTag()).intValue() == R.string.str_next) {
                    showPollSettings();
                } else if ((galleryItems.size() <= 0 && selectedItems.size() <= 0) || canUploadToProjects()) {
                    submitShare();
                }
            } else if (view_tag == R.string.edit_poll) {
                if (((Integer) v.getTag()).intValue() == R.string.str_next) {
                    showPollSettings();
                } else {
                    savePollEdit();
                }
            } else if (view_tag == R.string.str_write_a_post) {
                if (((Integer) v.getTag()).intValue() == R.string.str_next) {
                    restoreRecentModels();
                } else {
                    openGalleryPicker();
                }
            } else if (view_tag == R.string.str_give_an_award) {
                if (Utility.isNetworkAvailable(activityRef.get())) {
                    submitRecognition(false);
                }
            } else if (view_tag == R.string.str_greeting)
                sendGreeting();
            else if (view_tag == R.string.create_a_wiki) {
                // Wiki creation has three steps chosen by the button tag: "Next" leaves the
                // settings fragment for the content editor, "Save details" renames the draft, and
                // any other tag publishes.
                if (((Integer) v.getTag()).intValue() == R.string.str_next) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
                    findViewById(R.id.blog_setting_container).setVisibility(View.GONE);
                    // The settings fragment is removed with state loss allowed, so the transition
                    // still happens if the activity state has already been saved.
                    if (fragment != null)
                        getSupportFragmentManager().beginTransaction().remove(fragment)
                                .commitAllowingStateLoss();
                    updatedWikiHeader();

                    // The header is rebuilt from scratch so that only the publish action is left
                    // for the content step.
                    headerBar.removeAllActionViews();
                    headerBar.setActivityName(getString(R.string.str_enter_wiki_content), activityRef.get(), true);
                    headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_publish), activityRef.get());
                    initComposeFields();
                } else if (((Integer) v.getTag()).intValue() == R.string.str_save_details) {
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                    // The icon color goes to the server as an RGB string built from the stored int
                    // color.
                    RequestUtility.sendRenamePost(activityRef.get(), draftPostId, draftText, activityRef.get(), colorToRgbString(iconColor), iconClassNames);
                } else {
                    hasMention = true;
                    createWiki();
                }
            } else if (view_tag == R.string.start_an_idea_compaign) {

                submitIdeaCampaign();
            } else if (view_tag == R.string.shared_notes) {

                shareNote();
            } else if (view_tag == R.string.str_share_your_story) {

                updateStory();
            }


        } else if (id == R.id.cancel) {

            if (this.cancelDialog != null) {
                this.cancelDialog.dismiss();
            }
            // Leaving a wiki that is being edited (when currentPost is set) tells the server to
            // cancel the edit of that draft before the screen closes.
            if (actionType != null && actionType.equalsIgnoreCase(getString(R.string.create_a_wiki)) && currentPost != null) {

                RequestUtility.cancelWikiEditRequest(activityRef.get(), draftPostId);
            }
            clearAndFinish();

        } else if (id == R.id.signout_yes_btn_id) {
            if (this.cancelDialog != null) {
                this.cancelDialog.dismiss();
            }
            if (this.discardDialog != null) {
                this.discardDialog.dismiss();
                resetRichTextEditor();
            }
            // This check is made first: a blog post opened from its settings is saved as a draft
            // and the screen stays open, with no finish call here.
            if (fromBlogSettings && Utility.isServerVersion13_2(activityRef.get())) {
                hasMention = false;
                fromBlogSettings = true;
                submitPost();
                Cache.selectedPostCategory.clear();
                isActivityPerformed = true;
                savedState = null;
                return;
            } else if (isDraftWiki && Utility.isServerVersion13_2(activityRef.get())) {
                resetMentionFlag();
                isActivityPerformed = true;
                savedState = null;
                finish();
                return;
            } else if (v.getTag() == "TAG_DISCARD_DM_DRAFT") {
                isDraft = true;

                ArrayList<EngageUser> engageUserList = selectedUsers;
                String msgTxt = UiUtility.getTextFromSpan(messageInput.getText());

                // A draft DM needs both non-blank text and at least one recipient. Either failure
                // shows a message and leaves the screen open. Note that null text is not rejected
                // by this check.
                if (msgTxt != null && msgTxt.trim().isEmpty()) {

                    Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.direct_message_validity));
                } else {
                    if (engageUserList == null || engageUserList.size() == 0) {

                        MAToast.makeText(activityRef.get(), getString(R.string.not_specified_recipients), Toast.LENGTH_SHORT);
                    } else {
                        sendDirectMessage(true);
                        isActivityPerformed = true;
                        savedState = null;
                        finish();
                    }
                }
                return;
            } else if (actionType != null) {
                if (v.getTag() == "TAG_Discard") {
                    if (isDraft) {
                        // Screen types 217 and 218 keep their pending data when a draft is
                        // discarded. Every other screen clears it.
                        if (screenType != 217 && screenType != 218) {
                            clearPendingData();
                        }
                    } else {
                        clearPendingData();
                    }
                } else {
                    // Any tag other than discard or "QuestionComment" returns early, so the
                    // project selection below is kept and the screen does not close.
                    if (v.getTag() != "QuestionComment") {
                        return;
                    }
                    sendComment(1);
                    if (this.postAsDialog == null) {
                        return;
                    }
                    this.postAsDialog.dismiss();
                    return;
                }
            } else if (v.getTag() == "TAG_Discard") {
                if (isDraft) {
                    if (screenType != 217 && screenType != 218) {

                        clearPendingData();
                    }
                } else {
                    clearPendingData();
                }
            } else if (v.getTag() != "QuestionComment") {
                return;
            } else {
                sendComment(1);
                if (this.postAsDialog == null) {
                    return;
                }
                this.postAsDialog.dismiss();
                return;
            }

            // This is reached only after a discard. The selected projects are cleared so that the
            // next compose screen starts with none.
            Cache.selectedProjects.clear();
            isActivityPerformed = true;
            savedState = null;
            finish();

        } else if (id != R.id.signout_no_btn_id) {
            if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
                Utility.hideKeyboard(activityRef.get());
                // When a menu drawer exists, the logo only toggles it, and unsaved text or
                // attachments are left alone.
                if (mMenuDrawer != null) {
                    mMenuDrawer.toggleMenu();
                    return;
                }
                String msg_text = messageInput.getText().toString();
                // Unsaved text or attachments need confirmation before closing. An empty form is
                // cleared and closed at once.
                if (attachments.size() > 0 || msg_text.length() > 0) {
                    showDiscardDialog();
                    return;
                }
                clearPendingData();
                isActivityPerformed = true;
                savedState = null;
                finish();
            } else if (id == R.id.deleteSelected) {
                // A view that carries a tag under the deleteSelected key clears the whole GIF
                // gallery list. Otherwise the plain tag is an index into attachments and only that
                // item is removed.
                if (v.getTag(R.id.deleteSelected) != null) {
                    this.gifItems.clear();
                    renderAttachments();
                    hasAttachments = false;
                } else {
                    CustomGalleryItem customGalleryItem = this.attachments.get(((Integer) v.getTag()).intValue());
                    removeAttachment(customGalleryItem);
                }
            } else if (id == R.id.item_info || id == R.id.imgView) {
                CustomGalleryItem galleryItem = this.attachments.get(((Integer) v.getTag()).intValue());
                showAttachmentDialog(galleryItem);
            } else if (id == R.id.att_status) {
                CustomGalleryItem galleryItem = this.attachments.get(((Integer) v.getTag()).intValue());
                // WAITING marks the attachment for a fresh upload before the retry. The item is
                // then attached again so its view reflects the new state.
                galleryItem.attachmemt.status = Attachment.WAITING;
                Utility.retryUploadFailedAttachment(galleryItem, ((LinearLayout) findViewById(R.id.container_layout)));
                attachGalleryItem(galleryItem);
            } else if (id == R.id.to_layout) {
                int view_tag = Utility.getViewTag(messageInput);
                if (view_tag == R.string.share_on_a_colleagues_wall) {
                    this.openColleagueList();
                } else if (view_tag == R.string.post_feed_reply) {
                    this.openColleagueSelector();
                }
            } else if(id == R.id.plus_icon){
                int view_tag = Utility.getViewTag(messageInput);
                if(view_tag == R.string.send_direct_messages){
                    openDirectMessageColleagues();
                }else if(view_tag == R.string.str_write_a_post){
                    if(R.string.share_with_team != 0 && R.string.to_everyone != 0) {
                        return;
                    }
                    openProjectSelection(10);
                }else if(view_tag == R.string.post_an_idea){
                    openProjectSelection(10);
                }else if(view_tag == R.string.create_a_wiki){
                    openProjectSelection(10);
                }
                else if(view_tag == R.string.share_an_update){
                    openProjectSelection(100);
                }
                else if(view_tag == R.string.str_ask_a_question){
                    openProjectSelection(100);
                }else if(view_tag == R.string.str_greeting){
                    if(isTeamPost) {
                        openProjectSelection(10);
                        return;
                    }
                    isActivityPerformed = true;
                    Intent addCoworkerIntent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                    addCoworkerIntent.putExtra("action", 1);
                    addCoworkerIntent.putExtra("list_type", 0);
                    addCoworkerIntent.putExtra("canServerSearch", true);
                    addCoworkerIntent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                    addCoworkerIntent.putExtra("isDirectMessage", true);
                    addCoworkerIntent.putExtra("allowSpace", true);
                    addCoworkerIntent.putExtra("fromAward", true);
                    addCoworkerIntent.putExtra("fromTask", true);
                    startActivityForResult(addCoworkerIntent, 203);
                    TextView notifyTitle = (TextView) findViewById(R.id.notify_followers_switch);
                    String text = getString(R.string.str_notify_follower);
                    notifyTitle.setText(text);
                }else if(view_tag == R.string.shared_notes){
                    if(isTeamPost) {
                        openProjectSelection(10);
                        return;
                    }
                    isActivityPerformed = true;
                    Intent addCoworkerIntent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                    addCoworkerIntent.putExtra("action", 1);
                    addCoworkerIntent.putExtra("list_type", 0);
                    addCoworkerIntent.putExtra("canServerSearch", true);
                    addCoworkerIntent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                    addCoworkerIntent.putExtra("isDirectMessage", true);
                    addCoworkerIntent.putExtra("allowSpace", true);
                    addCoworkerIntent.putExtra("fromAward", true);
                    addCoworkerIntent.putExtra("fromTask", true);
                    startActivityForResult(addCoworkerIntent, 203);
                    TextView notifyTitle = (TextView) findViewById(R.id.notify_followers_switch);
                    String text = getString(R.string.str_notify_follower);
                    notifyTitle.setText(text);
                }else if(view_tag == R.string.str_give_an_award){
                    if(isTeamPost)
                        return;
                    isActivityPerformed = true;
                    Intent addCoworkerIntent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                    addCoworkerIntent.putExtra("action", 1);
                    addCoworkerIntent.putExtra("list_type", 0);
                    addCoworkerIntent.putExtra("canServerSearch", true);
                    addCoworkerIntent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                    addCoworkerIntent.putExtra("isDirectMessage", true);
                    addCoworkerIntent.putExtra("allowSpace", true);
                    addCoworkerIntent.putExtra("fromAward", true);
                    addCoworkerIntent.putExtra("fromTask", true);
                    startActivityForResult(addCoworkerIntent, 203);
                    TextView notifyTitle = (TextView) findViewById(R.id.notify_followers_switch);
                    String text = getString(R.string.str_notify_follower);
                    notifyTitle.setText(text);
                } else{
                    // Screen type 229 is the only one that opens the recipient list from the plus
                    // icon when no known view tag matches.
                    if(screenType == 229){
                        openColleagueSelector();
                    }
                }
            } else if (id == R.id.settings_icon) {
                // Compose settings are unavailable while an award is pending or greeting mode is
                // active.
                if (awardPending || this.isGreetingMode)
                    return;
                else
                    showVisibilityDialog();
            } else if (id == R.id.cc_layout) {
                openCcTeamSelector();
            } else if (id == R.id.title_layout_idea) {

                if (guestBlocked && Utility.getViewTag(ShareScreen.this.findViewById(R.id.action_title_idea)) == R.string.post_an_idea) {
                    openIdeaCampaignSelector();
                }
            } else if (id == R.id.option_one) {
                // Views without a tag map to -1 and are ignored. Only camera, video and
                // audio-recording tags launch anything.
                int tag = v.getTag() == null ? -1 : (Integer) v.getTag();
                if (tag != -1) {
                    isActivityPerformed = true;
                    if (tag == R.string.take_photo_txt || tag == R.string.take_video_txt) {
                        openCamera();
                    } else if (tag == R.string.record_audio_txt) {
                        openAudioRecorder();
                    }
                }
            } else if (id == R.id.option_two) {
                int tag = v.getTag() == null ? -1 : (Integer) v.getTag();
                if (tag != -1) {
                    String mediaType;
                    ArrayList<CustomGalleryItem> itemList;
                    Intent intent;
                    isActivityPerformed = true;
                    if (tag == R.string.choose_photo_txt) {
                        // Picking photos or videos requires mounted external storage, and
                        // otherwise returns silently. Picking audio skips this check.
                        if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                            return;
                        }
                        mediaType = "image";
                        itemList = new ArrayList<CustomGalleryItem>();
                        // Only the already chosen items of the requested media type are passed
                        // back as preselected. Audio also matches "application" MIME types.
                        if (this.galleryItems.size() > 0) {
                            for (CustomGalleryItem item : this.galleryItems) {
                                if (item.mimeType.startsWith("image")) {
                                    itemList.add(item);
                                }
                            }
                        }
                        intent = new Intent(this.activityRef.get(), CustomGalleryActivity.class);

                    } else if (tag == R.string.choose_video_txt) {
                        if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                            return;
                        }
                        mediaType = "video";
                        itemList = new ArrayList<CustomGalleryItem>();
                        if (this.galleryItems.size() > 0) {
                            for (CustomGalleryItem item : this.galleryItems) {
                                if (item.mimeType.startsWith("video")) {
                                    itemList.add(item);
                                }
                            }
                        }
                        intent = new Intent(this.activityRef.get(), CustomGalleryActivity.class);
                    } else if (tag == R.string.select_audio_txt) {
                        mediaType = "audio";
                        itemList = new ArrayList<CustomGalleryItem>();
                        if (this.galleryItems.size() > 0) {
                            for (CustomGalleryItem item : this.galleryItems) {
                                if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application")) {
                                    itemList.add(item);
                                }
                            }
                        }
                        intent = new Intent(this.activityRef.get(), CustomGalleryActivity.class);
                    } else {
                        return;
                    }
                    intent.putExtra("mediatType", mediaType);
                    intent.putExtra("selected_list", itemList);
                    isActivityPerformed = true;
                    startActivityForResult(intent, 8);
                }
            } else if (id == R.id.gallery_view_layout || id == R.id.gallery_dialog_btn) {
                if (canUploadToProjects()) {
                    if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                        Intent intent = new Intent(this.activityRef.get(), CustomGalleryActivity.class);
                        intent.putExtra("mediatType", "gallery");
                        intent.putExtra("fromCompose", true);
                        intent.putExtra("selected_list", this.galleryItems);
                        // Stories use a pick action so the gallery returns a selection instead of
                        // composing.
                        if (isShareStory) {
                            intent.setAction("mangoapps.ACTION_PICK");
                        }
                        isActivityPerformed = true;
                        startActivityForResult(intent, 8);
                    }
                    // The attachment dialog is dismissed even when storage is unmounted, though no
                    // message is shown in that case here.
                    dismissActiveDialog();
                }
            } else if (id == R.id.attachment_layout || id == R.id.attach_file_dialog_btn) {
                if (canUploadToProjects()) {
                    if (extStorageState.equalsIgnoreCase("mounted")) {
                        openFileChooser();
                    } else {
                        MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                    }
                    dismissActiveDialog();
                }
            } else if (id == R.id.camera_layout || id == R.id.camera_dialog_btn) {
                if (canUploadToProjects()) {
                    dismissActiveDialog();
                    openCamera();
                }
            } else if (id == R.id.audio_rec_layout || id == R.id.record_audio_dialog_btn) {
                if (canUploadToProjects()) {
                    dismissActiveDialog();
                    openAudioRecorder();
                }
            } else if (id == R.id.gif_layout || id == R.id.attach_gif_dialog_btn) {
                if (Engage.isGIFEnabled) {
                    dismissActiveDialog();
                    openGifList();
                }
            } else if (id == R.id.select_folder) {
                Intent intent = new Intent(this.activityRef.get(), DocsListActivity.class);
                intent.putExtra("isShareFlow", true);
                intent.putExtra("intentDocId", "0");
                isActivityPerformed = true;
                startActivityForResult(intent, 100);
            } else if (id == R.id.select_award_layout) {
                openAwardCategories();
            } else if (id == R.id.select_core_value_layout) {
                openCoreValueSelection();
            } else if (id == R.id.awardCategoryLayout) {
                openAwardCategories();
            } else if (id == R.id.shareWithNote) {
                showSharePermission();
            } else if (id == R.id.hashTagLayout || id == R.id.hashtag_dialog_btn) {
                // Open in bottom sheet
                hashTagChooserFragment = HashTagChooserFragment.Companion.newInstance();
                hashTagChooserFragment.show(getSupportFragmentManager(), "ActionBottomDialog");

                // On dismiss handling
                mHandler.postDelayed(() -> {
                    if (hashTagChooserFragment != null && hashTagChooserFragment.getDialog() != null) {
                        hashTagChooserFragment.getDialog().setOnDismissListener(dialog -> {

                            if (hashTagChooserFragment != null) {

                                // A normal dismissal updates the hashtag count badge and hides it
                                // when nothing is selected. A flagged dismissal resets the flag
                                // and closes the active dialog instead.
                                if (!isHashTagDismissed) {
                                    TextView hashTagCounText = findViewById(R.id.hashTagCount);

                                    if (Cache.selectedHashTagsForCompose.isEmpty()) {

                                        hashTagCounText.setVisibility(View.GONE);
                                    } else {
                                        hashTagCounText.setVisibility(View.VISIBLE);
                                        hashTagCounText.setText("" + Cache.selectedHashTagsForCompose.size());
                                    }
                                } else {
                                    isHashTagDismissed = false;
                                    dismissActiveDialog();
                                }
                                hashTagChooserFragment.dismiss();
                            }

                        });
                    }
                }, 1000);

            } else {
                // Only the ellipsis header button is handled here. Opening more options marks the
                // flow as coming from blog settings, which later changes how confirm and cancel
                // behave.
                if (v.getTag() != null && (Integer) v.getTag() == R.string.far_fa_ellipsis_v) {
                    fromBlogSettings = true;
                    this.headerBar.getViewByTag((Integer) v.getTag());
                    showMoreOptions();
                }
            }
            return;
        } else {
            if (this.cancelDialog != null) {
                this.cancelDialog.dismiss();
            }
            if (this.discardDialog != null) {

                this.discardDialog.dismiss();
            }
            // Cancelling a blog post draft or a draft wiki sends a discard request for draftPostId
            // and then closes the screen.
            if (fromBlogSettings) {

                RequestUtility.sendPostDiscardDraftRequest(activityRef.get(), draftPostId);
                clearAndFinish();
            } else if (isDraftWiki) {
                RequestUtility.sendDiscardDraftWikiRequest(activityRef.get(), draftPostId);
                clearAndFinish();
            } else if (v.getTag() == "TAG_DISCARD_DM_DRAFT") {
                // The pending data is cleared only for a feed that is not a draft. Draft feeds
                // keep it on cancel.
                if (this.feed != null && !FeedsCache.isDraftFeedID(((MModel) this.feed).id)) {
                    clearPendingData();
                }
                isActivityPerformed = true;
                savedState = null;
                finish();
            } else if (v.getTag() == null) {
                return;
            } else {
                if (v.getTag().equals("TAG_UPLOAD_CANCEL")) {
                    // The tag string itself is passed as the temporary upload ID.
                    String tempId = (String) v.getTag();
                    String msg_text = UiUtility.getTextFromSpan((this.messageInput.getText()));
                    String comment_id = "";
                    if (msg_text == null)
                        msg_text = "";

                    // When the folder selector is tagged "Comment", the typed text is sent as the
                    // comment field and the message body is left empty.
                    if (ShareScreen.this.findViewById(R.id.select_folder).getTag().equals("Comment")) {
                        comment_id = msg_text;
                        msg_text = "";

                    }

                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
                    RequestUtility.sendUploadFilesRequest(uploadFolderId, tempId, msg_text, comment_id, this.activityRef.get());
                } else if (v.getTag() != "QuestionComment") {
                    return;
                } else {
                    if (this.postAsDialog != null) {
                        this.postAsDialog.dismiss();
                    }
                    sendComment(0);
                }
            }
        }
    }

    private boolean friendly;
    boolean isAppVersionAtLeast1291;
    private boolean isAppVersionAtLeast1293;
    private boolean hideDropDown;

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

        SharedPreferences globalPrefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);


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
        // These checks compare versions number by number. A stored "12.91" against "12.91" gives
        // 0, which counts as at least that version.
        isAppVersionAtLeast1291 = VersionCompareHelper.compare(version, "12.91") > -1;
        friendly = VersionCompareHelper.compare(version, "12.92") > -1;
        isAppVersionAtLeast1293 = VersionCompareHelper.compare(version, "12.93") > -1;
        hasBundle = VersionCompareHelper.compare(version, "12.94") > -1;
        hasTeamSelection = Utility.isServerVersion15_5(activityRef.get());
        // This check reads the stored version through the shared version helper, with the same
        // default of "0.0".
        hasIdeaTeam = VersionCompareHelper.compareStoredVersion(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "11.5") >= 0;

        selectedUsers = new ArrayList<>();
        this.draftText = "";
        // get the extras bundle
        extras = getIntent().getExtras();
        // Without extras there is nothing to decide the screen type or target, so setup hands off
        // and stops here.
        if (extras == null) {
            clearAndFinish();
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
            hideDropDown = extras.getBoolean("hideDropDown");
        }

        if (extras.containsKey("noteId")) {
            noteId = extras.getString("noteId");
        }
        // A post id is only read when the draft post flag is present. The wiki keys below write
        // the same draftPostId, so the last matching block wins.
        if (extras.containsKey("isDraftPost")) {
            fromBlogSettings = extras.getBoolean("isDraftPost");
            if (extras.containsKey("postId"))
                draftPostId = extras.getString("postId");
        }

        if (extras.containsKey("isDraftWiki")) {
            isDraftWiki = extras.getBoolean("isDraftWiki");
            hasWikiHeader = extras.getBoolean("onlyContain");
            if (extras.containsKey("wikiID"))
                draftPostId = extras.getString("wikiID");
        }

        if (extras.containsKey("isRenameWiki")) {
            isEditingWiki = extras.getBoolean("isRenameWiki");
            if (extras.containsKey("wikiID"))
                draftPostId = extras.getString("wikiID");
        }

        // When the approval flag is true the footer is hidden at once, before the rest of the
        // layout is set up.
        if (extras.containsKey("isApproval")) {
            isPosting = extras.getBoolean("isApproval");
            if(isPosting)
                findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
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
        final View[] views = {findViewById(R.id.share_layout_view_id)};
        UiUtility.setBackgroundColor(activityRef.get(), views);

        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.team_people_selector_layout));
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.id.hashTagCount));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.camera_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.gallery_view));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.audio_rec));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.attachment_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.rich_text_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.hashTagsBtn));

        TextView gifBtn = findViewById(R.id.gif_btn);
        MAThemeUtil.INSTANCE.setTextViewThemeColor(gifBtn);
        // The GIF button's background must be a GradientDrawable, or this cast throws. It is drawn
        // as a transparent fill with a 1dp outline in the theme colour.
        GradientDrawable shape = (GradientDrawable) gifBtn.getBackground();
        shape.setColor(ContextCompat.getColor(activityRef.get(), R.color.transparentColor));
        shape.setStroke(UiUtility.dpToPx(activityRef.get(), 1.0F), MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));

        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.settings_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.plus_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.cc_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.cc_title_txt));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.cc_plus_icon));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.rich_text_bar_plus_btn));

        ccLayout = findViewById(R.id.cc_layout);
        ccTitle = findViewById(R.id.cc_title);
        ccLayout.setOnClickListener(activityRef.get());

        composeLayout = findViewById(R.id.compose_title_view_id);

        attachIcon = findViewById(R.id.post_setting);
        attachIcon.setOnClickListener(activityRef.get());

        contentLayout = findViewById(R.id.guest_user_team_info_container);
        contentLayout.setOnClickListener(activityRef.get());

        findViewById(R.id.attachment_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.camera_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.audio_rec_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.gallery_view_layout).setOnClickListener(activityRef.get());

        this.updateGifVisibility(false);

        messageInput = findViewById(R.id.compose_msg);
        mentionInput = composeInput = messageInput;
        // Started before the editor and toolbar are built.
        AREditText.startMonitor();
        this.colorPicker = findViewById(R.id.fontColorPicker);
        this.backgroundColorPicker = findViewById(R.id.backgroundColorPicker);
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
        ARE_ToolbarDefault areToolbar = findViewById(R.id.areToolbar);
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

        final View hashTags = findViewById(R.id.hashTagLayout);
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
                                    // item. Its status is set to UPLOAD_SUCCESS and the mime type comes from
                                    // the url and name joined as a path.
                                    File file = new File(attachment.url, attachment.name);
                                    CustomGalleryItem galleryItem = new CustomGalleryItem();
                                    attachment.status = Attachment.UPLOAD_SUCCESS;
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
                            findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
                            attachments.clear();
                            attachments.addAll(attachmentItems);
                            setGalleryFromList(feed.gifList);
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
                pendingComment = new FeedCommentCreator().createComment(commentId,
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
                updateDirectMessageRecipients(keys);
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
        findViewById(R.id.scroll_linear_child).setOnClickListener(v -> messageInput.requestFocus());
        Log.d("ShareScreen", "onCreate() :: END ::");
        // The rich text bar is set up last, after all extras are read.
        setupRichTextBar(globalPrefs);
        // Both flags are needed. fromPostDetail is a Boolean that stays null unless its key was
        // passed, and unboxing a null there would throw.
        if (fromBlogSettings && fromPostDetail) {
            restoreRecentModels();
        }

    }

	private String					sharedSubject	= null;
	private boolean					isEdited;
    final ArrayList<Project> selectedProjects = new ArrayList<>();

	@Override
	protected void onResume() {
		Log.d("Share", "onResume() :: START ::");
		super.onResume();
		final PushService pushService = PushService.getPushService();
		// The push service may not exist yet. Registration is then skipped for this resume.
		if (pushService != null) {
			pushService.registerPushNotifier(activityRef.get());
		}

		// Attachments are rendered again on every resume, so items added while the activity was
		// paused appear.
		renderAttachments();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Log.d("Share", "onResume() :: END ::");
	}


	/**
	 * Submit the message to server
	 *
	 * @param message
	 *            message to send
	 * @param isGroupBoxSelected
	 *            true/false
	 */
	private void submitPost(String message, boolean isGroupBoxSelected) {
		String title = ((EditText) findViewById(R.id.compose_title)).getText().toString();
		Cache.lastComposeMsg = messageInput.getText();
		// The category list is flattened from its toString form. For example, [a, b] becomes "a,
		// b".
		if (!Cache.selectedPostCategory.isEmpty())
			postCategories	= Cache.selectedPostCategory.toString().replace("[", "").replace("]", "");
		// A blank or whitespace-only title stops the submit with a toast, and nothing is cached
		// except lastComposeMsg and the categories.
		if (title.trim().length() == 0) {
			final String errorMessage	= getString(R.string.title_cant_be_blank);
			Utility.showMandatoryFieldToast(activityRef.get(), errorMessage);
		} else {
			String scheduleText	= "Scheduled";
			String isVoice	= "1";
			if (message != null && message.length() > 0) {
				messageText	= message;
				// fromNotification takes precedence over isProject, and -1 marks neither case.
				Cache.fromScreen	= fromNotification
										? R.string.from_notification
										: (isProject ? R.string.from_project : -1);
				send: {
					Project selectedProject;
					String isComment;
					String isMustRead;
					String ackOption;
					String isPublic;
					String announcementEndOption;
					String announcementEndDate;
					ICacheModifiedListener activityListener;
					String scheduleDate;
					String scheduleTime;
					boolean mention;
					boolean isArchive;
					String archiveDate;
					String category;
					String featureImage;
					boolean postDetail;
					boolean notifyEnabled;
					String attachmentIds;
					int audienceLabel;
					String shareWith;
					String postFeedId;
					String ccList;
					String msgContentType;
					boolean blogSettings;
					String parentId;
					// No gallery, selected or attachment items means a text-only post, sent
					// immediately with the empty JSON array "[]" as attachment ids.
					if (galleryItems.size() <= 0 && selectedItems.size() <= 0 && attachmentItems.size() <= 0) {
						audienceLabel	= isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
						applyFeedSettings();
						if (isGroupBoxSelected) {
							final String jsonString	= Utility.processFeedTitleJSON("",
																					"",
																					Engage.myFullName,
																					Utility.getFelixID(activityRef.get()),
																					"P",
																					"GRP",
																					"Android",
																					project.name,
																					"has created a post",
																					title.trim(),
																					((MModel) project).id);
							buildAndMergeFeed(feedId,
												"GRP",
												Engage.myFullName,
												message,
												project.id,
												project.name,
												Utility.getFelixID(activityRef.get()),
												"",
												String.valueOf(System.currentTimeMillis()),
												String.valueOf(project.isPrivate),
												"P",
												jsonString,
												getMyImageUrl(),
												"",
												"",
												"",
												"false",
												0,
												"false");
							// Group posts carry the team's visibility and copy CC teams into the
							// feed. ccIds and ccNames are paired by index, so ccNames must be at
							// least as long as ccIds or the loop throws.
							feed.prjFeedVisibility	= resolveAudience(project);
							if (!ccIds.isEmpty() && !ccNames.isEmpty())
								for (int i = 0; i < ccIds.size(); i++)
									feed.ccTeamDataMap.put(ccIds.get(i), ccNames.get(i));
						} else {
							final String jsonString	= Utility.processFeedTitleJSON("",
																					"",
																					Engage.myFullName,
																					Utility.getFelixID(activityRef.get()),
																					"P",
																					"FAV",
																					"Android",
																					"",
																					"has created a post",
																					title.trim(),
																					"");
							buildAndMergeFeed(feedId,
												"GRP",
												Engage.myFullName,
												message,
												"",
												"",
												Utility.getFelixID(activityRef.get()),
												"",
												String.valueOf(System.currentTimeMillis()),
												"",
												"P",
												jsonString,
												getMyImageUrl(),
												"",
												"",
												"",
												"false",
												0,
												"false");
							feed.prjFeedVisibility	= "";
						}
						// Stores the untrimmed title on the feed. Only the feed header JSON
						// received the trimmed title.
						title	= feed.ideaTitle = title;
						selectedProject	= isHeaderTeamSelected ? project : null;
						shareWith	= feed.prjFeedVisibility;
						postFeedId	= feedId;
						isComment	= commentsEnabled ? "Y" : "N";
						isMustRead	= mustRead ? "Y" : "N";
						ackOption	= mustReadAckOption;
						isPublic	= announcement ? "Y" : "N";
						announcementEndOption	= expireOption;
						announcementEndDate	= formatDate(expireOnDate);
						activityListener	= activityRef.get();
						ccList	= ccIds.isEmpty() ? "" : TextUtils.join(",", ccIds);
						// The content type is sent only when Utility.isServerVersion13_1 is true.
						// Otherwise it is an empty string.
						msgContentType	= Utility.isServerVersion13_1(activityRef.get()) ? messageInput.isRichTextEnabled()
																							? "RICH"
																							: "PLAIN"
												: "";
						if (!isVoiceEnable)
							isVoice	= "0";
						if (!isSchedule)
							scheduleText	= "";
						scheduleDate	= isSchedule ? formatDate(scheduleDateObj) : "";
						scheduleTime	= isSchedule ? formatTime(scheduleDateObj) : "";
						blogSettings	= fromBlogSettings;
						if (blogSettings && currentPost != null)
							parentId	= ((MModel) currentPost).id;
						else
							parentId	= "";
						mention	= hasMention;
						isArchive	= isArchivePost;
						archiveDate	= formatDate(archiveDateObj);
						category	= postCategories;
						featureImage	= featuredImagePath;
						postDetail	= fromPostDetail;
						notifyEnabled	= isNotifyEnabled;
						attachmentIds	= "[]";
					} else {
						// An existing upload model means the attachments are already queued. The
						// feed is rebuilt and sent through MAUploadModelQManager instead of as a
						// direct write request, and the method returns here so confirmSubmit is
						// called exactly once.
						if (uploadModel != null) {
							if (isGroupBoxSelected) {
								final String jsonString	= Utility.processFeedTitleJSON("",
																						"",
																						Engage.myFullName,
																						Utility.getFelixID(activityRef.get()),
																						"P",
																						"GRP",
																						"Android",
																						project.name,
																						"has created a post",
																						title.trim(),
																						((MModel) project).id);
								buildAndMergeFeed(feedId,
													"GRP",
													Engage.myFullName,
													message,
													project.id,
													project.name,
													Utility.getFelixID(activityRef.get()),
													"",
													String.valueOf(System.currentTimeMillis()),
													String.valueOf(project.isPrivate),
													"P",
													jsonString,
													getMyImageUrl(),
													"",
													"",
													"",
													"false",
													0,
													"false");
								feed.prjFeedVisibility	= resolveAudience(project);
								if (!ccIds.isEmpty() && !ccNames.isEmpty())
									for (int i = 0; i < ccIds.size(); i++)
										feed.ccTeamDataMap.put(ccIds.get(i), ccNames.get(i));
							} else {
								final String jsonString	= Utility.processFeedTitleJSON("",
																						"",
																						Engage.myFullName,
																						Utility.getFelixID(activityRef.get()),
																						"P",
																						"FAV",
																						"Android",
																						"",
																						"has created a post",
																						title.trim(),
																						"");
								buildAndMergeFeed(feedId,
													"GRP",
													Engage.myFullName,
													message,
													"",
													"",
													Utility.getFelixID(activityRef.get()),
													"",
													String.valueOf(System.currentTimeMillis()),
													"",
													"P",
													jsonString,
													getMyImageUrl(),
													"",
													"",
													"",
													"false",
													0,
													"false");
								feed.prjFeedVisibility	= "";
							}
							final Feed currentFeed	= feed;
							currentFeed.feedRequestResponse	= 1;
							currentFeed.ideaTitle	= title;
							currentFeed.msgContentType	= messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
							feed.isEdited	= isEdited;
							// This re-check is always true inside the enclosing uploadModel !=
							// null branch. The queued model's own Feed gets the final message and
							// the send flag, so the queue posts the edited text rather than the
							// text held when the upload started.
							if (uploadModel != null) {
								MAUploadModel uploadModelObj = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
								if (uploadModelObj != null) {
									((Feed) uploadModelObj.modelObj).feedMessage	= message;
									uploadModelObj.isSendClicked	= true;
								}
							}
							applyFeedSettings();
							// applyFeedSettings runs before the queue request, matching the order
							// used on the direct-send paths.
							MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
							confirmSubmit();
							return;
						}
						audienceLabel	= isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
						final Feed currentFeed	= feed;
						currentFeed.feedRequestResponse	= 1;
						currentFeed.ideaTitle	= title;
						applyFeedSettings();
						// Element 0 is the attachment-id string sent to the server, and element 1
						// is the list of image ids not yet uploaded. A non-empty element 1 sends
						// control into the upload-queue path.
						final Object[] dataArray	= Utility.getAttachmentIds(feed);
						final ArrayList imageIds	= (ArrayList) dataArray[1];
						// attachments still to upload: no write request is sent here
						if (imageIds != null && imageIds.size() > 0) {
							if (attachments.size() > 0) {
								createUploadModel((Collection) attachments);
								if (isGroupBoxSelected) {
									final String jsonString	= Utility.processFeedTitleJSON("",
																							"",
																							Engage.myFullName,
																							Utility.getFelixID(activityRef.get()),
																							"P",
																							"GRP",
																							"Android",
																							project.name,
																							"has created a post",
																							title.trim(),
																							((MModel) project).id);
									// Unlike the other group branches, team id and name are filled
									// only when the header team is selected. isPrivate is still
									// read from project, so project must be non-null here.
									buildAndMergeFeed(feedId,
														"GRP",
														Engage.myFullName,
														message,
														isHeaderTeamSelected
																				? ((MModel) project).id
												: "",
														isHeaderTeamSelected
																				? project.name
												: "",
														Utility.getFelixID(activityRef.get()),
														"",
														String.valueOf(System.currentTimeMillis()),
														String.valueOf(project.isPrivate),
														"P",
														jsonString,
														getMyImageUrl(),
														"",
														"",
														"",
														"false",
														0,
														"false");
									feed.prjFeedVisibility	= resolveAudience(project);
									if (!ccIds.isEmpty() && !ccNames.isEmpty())
										for (int i = 0; i < ccIds.size(); i++)
											feed.ccTeamDataMap.put(ccIds.get(i), ccNames.get(i));
								} else {
									final String jsonString	= Utility.processFeedTitleJSON("",
																							"",
																							Engage.myFullName,
																							Utility.getFelixID(activityRef.get()),
																							"P",
																							"FAV",
																							"Android",
																							"",
																							"has created a post",
																							title.trim(),
																							"");
									buildAndMergeFeed(feedId,
														"GRP",
														Engage.myFullName,
														message,
														"",
														"",
														Utility.getFelixID(activityRef.get()),
														"",
														String.valueOf(System.currentTimeMillis()),
														"",
														"P",
														jsonString,
														getMyImageUrl(),
														"",
														"",
														"",
														"false",
														0,
														"false");
									feed.prjFeedVisibility	= "";
								}
								// uploadModel here is the field, which the earlier branch already
								// found null. Any assignment to it must happen inside
								// createUploadModel before this lookup, and the lookup result is
								// used without a null check.
								MAUploadModel uploadModelObj = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
								((Feed) uploadModelObj.modelObj).feedMessage	= message;
								uploadModelObj.isSendClicked	= true;
							}
							// Leaves the send block without building request arguments, for both
							// the empty and non-empty attachments cases. Control continues at
							// confirmSubmit after the block.
							break send;
						}
						// Reached only when every attachment already has a server id, so the post
						// can be written directly with dataArray[0].
						final Feed visibilityFeed	= feed;
						if (isGroupBoxSelected)
							visibilityFeed.prjFeedVisibility	= resolveAudience(project);
						else
							visibilityFeed.prjFeedVisibility	= "";
						attachmentIds	= (String) dataArray[0];
						selectedProject	= isHeaderTeamSelected ? project : null;
						shareWith	= feed.prjFeedVisibility;
						postFeedId	= feedId;
						isComment	= commentsEnabled ? "Y" : "N";
						isMustRead	= mustRead ? "Y" : "N";
						ackOption	= mustReadAckOption;
						isPublic	= announcement ? "Y" : "N";
						announcementEndOption	= expireOption;
						announcementEndDate	= formatDate(expireOnDate);
						parentId	= "";
						activityListener	= activityRef.get();
						ccList	= ccIds.isEmpty() ? "" : TextUtils.join(",", ccIds);
						// Reuses the content type already stored on the feed instead of reading
						// the editor's rich-text state as the other paths do.
						msgContentType	= Utility.isServerVersion13_1(activityRef.get()) ? feed.msgContentType : "";
						if (!isVoiceEnable)
							isVoice	= "0";
						if (!isSchedule)
							scheduleText	= "";
						scheduleDate	= isSchedule ? formatDate(scheduleDateObj) : "";
						scheduleTime	= isSchedule ? formatTime(scheduleDateObj) : "";
						blogSettings	= fromBlogSettings;
						if (blogSettings) {
							if (currentPost != null)
								parentId	= ((MModel) currentPost).id;
						}
						mention	= hasMention;
						isArchive	= isArchivePost;
						archiveDate	= formatDate(archiveDateObj);
						category	= postCategories;
						featureImage	= featuredImagePath;
						postDetail	= fromPostDetail;
						notifyEnabled	= isNotifyEnabled;
					}
					RequestUtility.sendWritePostRequest(attachmentIds,
														message,
														audienceLabel,
														selectedProject,
														shareWith,
														postFeedId,
														title,
														isComment,
														isMustRead,
														ackOption,
														isPublic,
														announcementEndOption,
														announcementEndDate,
														activityListener,
														ccList,
														msgContentType,
														isVoice,
														scheduleText,
														scheduleDate,
														scheduleTime,
														blogSettings,
														parentId,
														mention,
														isArchive,
														archiveDate,
														category,
														featureImage,
														postDetail,
														notifyEnabled);
				}
				confirmSubmit();
			} else if (fromPostDetail) {
				final int shareWithTeam	= R.string.share_with_team;
				final Project selectedProject	= isHeaderTeamSelected ? project : null;
				// Reads feed.prjFeedVisibility as it stands, since this path does not rebuild the
				// feed.
				final String shareWith	= feed.prjFeedVisibility;
				final String postFeedId	= feedId;
				final String isComment	= commentsEnabled ? "Y" : "N";
				final String isMustRead	= mustRead ? "Y" : "N";
				final String ackOption	= mustReadAckOption;
				final String isPublic	= announcement ? "Y" : "N";
				final String announcementEndOption	= expireOption;
				final String announcementEndDate	= formatDate(expireOnDate);
				final ICacheModifiedListener activityListener	= activityRef
																	.get();
				final String ccList	= ccIds.isEmpty() ? "" : TextUtils.join(",", ccIds);
				final String msgContentType	= Utility.isServerVersion13_1(activityRef.get()) ? messageInput.isRichTextEnabled()
																								? "RICH"
																								: "PLAIN"
																: "";
				if (!isVoiceEnable)
					isVoice	= "0";
				if (!isSchedule)
					scheduleText	= "";
				final String scheduleDate	= isSchedule ? formatDate(scheduleDateObj) : "";
				final String scheduleTime	= isSchedule ? formatTime(scheduleDateObj) : "";
				final boolean blogSettings	= fromBlogSettings;
				final String parentId;
				if (blogSettings && currentPost != null)
					parentId	= ((MModel) currentPost).id;
				else
					parentId	= "";
				RequestUtility.sendWritePostRequest("[]",
													message,
													shareWithTeam,
													selectedProject,
													shareWith,
													postFeedId,
													title,
													isComment,
													isMustRead,
													ackOption,
													isPublic,
													announcementEndOption,
													announcementEndDate,
													activityListener,
													ccList,
													msgContentType,
													isVoice,
													scheduleText,
													scheduleDate,
													scheduleTime,
													blogSettings,
													parentId,
													hasMention,
													isArchivePost,
													formatDate(archiveDateObj),
													postCategories,
													featuredImagePath,
													fromPostDetail,
													isNotifyEnabled);
			} else {
				final String errorMessage	= getString(R.string.content_cant_be_blank);
				Utility.showMandatoryFieldToast(activityRef.get(), errorMessage);
			}
		}
	}

	/**
	 * Builds a temporary Feed from the arguments and merges it into the screen's feed, keeping the
	 * current attachments and GIFs. Requires feed to be non-null.
	 */
	private void buildAndMergeFeed(String feedId, String key, String senderName, String message, String projectId,
			String projectName, String owner, String id, String time, String isPublic, String latestActivity,
			String feedTitle, String profileImageUrl, String IsLiked, String attachmentsJson, String readCount,
			String likeCount, int refIdeaId, String isDraft) {
		final Feed tempFeed;
		// Only idea activity ("I") passes the decoded idea tag and campaign id to Feed. Every
		// caller here passes "P", so the shorter constructor is used.
		if (latestActivity != null && latestActivity.equals("I")) {
			tempFeed	= new Feed (feedId,
									key,
									senderName,
									message,
									projectId,
									projectName,
									owner,
									id,
									"Android",
									time,
									isPublic,
									latestActivity,
									"",
									"",
									"",
									feedTitle,
									profileImageUrl,
									false,
									IsLiked,
									"",
									attachmentsJson,
									readCount,
									"",
									likeCount,
									refIdeaId,
									isDraft,
									Utility.decodeUnicode(ideaTag),
									ideaCampaignId);
		} else {
			tempFeed	= new Feed (feedId,
									key,
									senderName,
									message,
									projectId,
									projectName,
									owner,
									id,
									"Android",
									time,
									isPublic,
									latestActivity,
									"",
									"",
									"",
									feedTitle,
									profileImageUrl,
									false,
									IsLiked,
									"",
									attachmentsJson,
									readCount,
									"",
									likeCount,
									refIdeaId,
									isDraft);
		}
		// The raw title is emptied before the header title is built from it.
		tempFeed.feedRawTitle = "";
		final MUser colleagueObj = MAColleaguesCache.getColleague(id);
		tempFeed.feedHeaderTitle	= UiUtility.processFeedHeaderTitle(colleagueObj != null ? colleagueObj.name : "",
																		id,
																		senderName,
																		owner,
																		latestActivity,
																		projectName,
																		tempFeed.feedRawTitle,
																		key);
		tempFeed.feedHeaderMessage	= UiUtility.processFeedHeaderMessage(message);
		final Feed currentFeed	= feed;
		tempFeed.attachments	= currentFeed.attachments;
		tempFeed.gifList		= currentFeed.gifList;
		tempFeed.isFeedArchived	= isArchivePost;
		tempFeed.postCategories	= postCategories;
		// icon_url receives the formatted archive date, so it follows archiveDateObj rather than
		// holding an image link.
		tempFeed.icon_url	= formatDate(archiveDateObj);

		ArrayList <HashtagModel> hList	= new ArrayList<>();
		// Tags are fetched again by the entry key's string form. A key whose lookup returns
		// nothing adds null to the list.
		for (final Map.Entry stringStringEntry : Cache.selectedHashTagsForCompose.entrySet())
			hList.add(Cache.selectedHashTagsForCompose.get(stringStringEntry.getKey()
							.toString()));
		tempFeed.hashTags	= hList;


		// Attachment filtering runs after the merge so it sees the merged attachment list. An
		// empty list skips it.
		feed.merge(tempFeed);
		if (!feed.attachments.isEmpty())
			Utility.filterAttachments(feed);
	}

	/**
	 * A single remaining child is treated as the empty state. The selection, team, guest flags and
	 * the CC state for posts are all reset.
	 */
	void onChipGroupChanged(ChipGroup g) {
		if (g.getChildCount() == 1) {
			// The remaining child is made visible again because it stays as the only element of
			// the group.
			g.getChildAt(0).setVisibility(View.VISIBLE);
			maxAttachments	= 0;
			((TextView) findViewById(R.id.settings_icon)).setTypeface(ResourcesCompat.getFont(activityRef.get(),
					R.font.fa_light_300));
			selectedUsers.clear();
			project	= null;
			hasChips	= false;
			hasGuestTeam	= false;
			((TeamPeopleSelector) teamInput.getAdapter()).updateOriginalList();
			if (actionType.equalsIgnoreCase(getString(R.string.send_direct_messages))
					|| actionType.equals(getString(R.string.str_give_an_award))) {
				findViewById(R.id.settings_icon).setVisibility(View.GONE);
				((TeamPeopleSelector) teamInput.getAdapter()).getSelectedUsersIds()
						.clear();
			}
			if (actionType.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
				findViewById(R.id.cc_btn).setVisibility(View.GONE);
				findViewById(R.id.cc_layout).setVisibility(View.GONE);
				ccIds.clear();
				ccNames.clear();
				resetCcChips();
			}
		}
		// These run on every change, not only on reset, so the project limit, To field, header and
		// camera launch follow each chip edit.
		limitToTen(selectedProjects);
		updateToField(teamInput);
		updateActionButtonState();
		launchCameraCapture();
	}

    private boolean optionEnabled;
    private boolean optionSelected;
    private Comment newComment;
    private final ArrayList<String> selectedItemIds = new ArrayList<>();

    /**
     * Applies the share target chosen at index which in targets; targets must be non-null and
     * which in range, or the lookup throws.
     */
    private void applyShareTarget(String[] targets, int which) {
        // A new target invalidates any saved compose state, so it is cleared before the choice is
        // applied.
        savedState = null;
        // The team target can only be matched when groups, projects or departments are enabled;
        // otherwise the team label falls through to the follower and everyone checks below.
        if (AppManager.isMangoGroups || AppManager.isMangoProjects || AppManager.isMangoDepartments) {
            String target = targets[which];
            // Both the "In <team>" label and the "share with <team>" format label mean the same
            // team target, so either one takes this branch.
            if (target.equals(getString(R.string.str_In)+" "+getString(R.string.team_txt))
            		|| targets[which].equals(getString(R.string.share_with_format, getString(R.string.team_txt)))) {

                contentLayout.setVisibility(View.GONE);
                if (actionType != null && actionType.equals(getString(R.string.str_write_a_post))) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setTeamMentionFlag(false);
                    }
                    if (ccEnabled) {
                        ccLayout.setVisibility(View.VISIBLE);
                        ccTitle.setTag(R.string.share_with_team);
                    }
                    // On that server version the cc row stays hidden even when cc is enabled,
                    // overriding the line above.
                    if (Utility.isServerVersion13_1(activityRef.get())) {
                        ccLayout.setVisibility(View.GONE);
                    }
                } else if (actionType != null && actionType.equals(getString(R.string.str_greeting))) {
                    if (mentionAdapter != null) {
                        launchCameraCapture();
                    }
                } else {
                    if (mentionAdapter != null) {
                        launchCameraCapture();
                    }
                }
                // The team branch returns early, so it records the selection and update hint
                // itself instead of reaching the shared tail.
                selectedIndex = which;
                if (actionType != null && actionType.equals(getString(R.string.share_an_update))) {
                    messageInput.setHint(R.string.enter_your_update_here);
                }

                return;
            }
        }

        // Following a non-team target, any project selection is dropped so the post no longer goes
        // to a team.
        if (targets[which].equals(getString(R.string.to_all_my_followers))) {
            ccLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            Cache.selectedProjects.clear();
            projectIds = new ArrayList<>();
            if (actionType != null && actionType.equals(getString(R.string.share_an_update))) {
                String to = getString(R.string.share_with)+ ":";
                ((TextView) findViewById(R.id.to_text_view)).setText(to);
            }
            projectId = null;
            if (mentionAdapter != null) {
                mentionAdapter.setTeamMentionFlag(false);
            }

            // The idea campaign picker shows only for guest-info-capable accounts composing an
            // idea; the input's view tag marks the idea flow.
            int viewTag = Utility.getViewTag(messageInput);
            if (canShowGuestInfo && viewTag == R.string.post_an_idea) {
                findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                findViewById(R.id.title_layout_idea).setOnClickListener(activityRef.get());

                guestBlocked = true;
                if (ideaCampaignId != null) {
                    setIdeaCampaignTitle(ideaCampaignId);
                    findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                } else {
                    // Campaigns come from cache; a fetch is sent only the first time, and later
                    // calls reuse the list once it is fetched.
                    MModelVector<IdeaCampaign> ideaCampaigns = Cache.getIdeaCampaignsForShare();
                    if (ideaCampaignRequested && Cache.isIdeaCampaignListFetched) {
                        guestBlocked = true;
                        findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        updateIdeaCampaignTitle(ideaCampaigns, false);
                    } else {
                        ideaCampaignRequested = true;
                        // Guests stay blocked only while campaigns exist to choose from; an empty
                        // list leaves posting open.
                        guestBlocked = !ideaCampaigns.isEmpty();
                        String selectTitle = getString(R.string.select_str) + " "+getString(R.string.str_idea_campaign);
                        ((TextView) findViewById(R.id.action_title_idea)).setText(selectTitle);
                        findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        // The fetch asks for at least 20 campaigns, or as many as are cached
                        // already: 7 cached asks for 20, 35 cached asks for 35.
                        int limit = Cache.ideaCampaignList.size() < 20 ? 20 : Cache.ideaCampaignList.size();
                        // if project id not present then load campaigns
                        if (projectId == null || projectId.isEmpty()) {
                            headerBar.showProgressLoaderInUI();
                            RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, limit, true, projectId);
                        }
                    }
                }
            } else {
                findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
                findViewById(R.id.title_layout_idea).setOnClickListener(null);
            }
        } else if (targets[which].equals(getString(R.string.to_everyone)) || targets[which].equals(getString(R.string.share_with_format, getString(R.string.everyone)))) {
            ccLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            projectIds = new ArrayList<>();
            Cache.selectedProjects.clear();
            projectId = null;
            if (mentionAdapter != null) {
                mentionAdapter.setTeamMentionFlag(false);
            }
        }

        // Shared tail for the non-team targets, including a target matching none of the labels,
        // which only records the index.
        selectedIndex = which;
        if (actionType != null && actionType.equals(getString(R.string.share_an_update))) {
            messageInput.setHint(R.string.enter_your_update_here);
        }
    }

    /**
     * Sets the screen up from the launching extras; the share value picks the mode and unknown
     * values change nothing.
     */
    private void applyIntentExtras(Bundle extras) {
        int value = extras.getInt(getString(R.string.share_value));
        SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

        // The import flag is read from preferences, not extras, and defaults to false when never
        // set.
        boolean isImportDocumentFlow = pref.getBoolean("isImportDocumentFlow", false);
        switch (value) {
            case 224:
            case 229:
                // When the feed cannot be loaded (loadFeedFromId returns true) the screen closes
                // instead of composing against nothing.
                if (loadFeedFromId(extras.getString("feedId"))) {
                    finish();
                    return;
                }
                String replyText = extras.getString("data");
                // Reply text may arrive HTML-escaped; only &gt; and &lt; are turned back into
                // angle brackets, other entities stay as sent.
                if (replyText != null && (replyText.contains("&gt;") || replyText.contains("&lt;"))) {
					replyText = replyText.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
				}
                setupReplyCompose(replyText);
                break;

            case 218:
                bundleFeedId = extras.getString("feedId");
                // The commentId extra holds the id of the comment being edited, used to find it
                // under its parent.
                String context = extras.getString("commentId");
                String parentID = extras.getString("parentCommentId");
                // Child comments are found through their parent; a top-level comment is found
                // directly by feed and comment id.
                if (parentID != null) {
                    currentFeed = FeedsCache.getInstance().getFeed(bundleFeedId);
                    // Falls back to the temporary feed and then the temporary comment list when
                    // the feed is not in the main cache.
                    if (currentFeed == null)
                        currentFeed = FeedsCache.tempFeed;
                    Comment parentComment;
                    if (currentFeed != null && currentFeed.getComment(parentID) != null)
                        parentComment = currentFeed.getComment(parentID);
                    else {
                        parentComment = Cache.tempCommentList.getElement(parentID);
                    }

                    if (parentComment != null)
                        comment = parentComment.childCommentList.getElement(context);

                    Log.d("ShareScreen", new StringBuilder().append("storeCommentFromId()")
                            .append(currentFeed).append(" , ").append(comment).toString());

                    // The screen only closes when the comment is missing and the post is not one
                    // opened from the reader.
                    if (comment == null && isNonReaderPost(bundleFeedId, extras)) {
                        finish();
                        return;
                    }
                } else {
                    if (loadCommentFromIds(bundleFeedId, context) && isNonReaderPost(bundleFeedId, extras)) {
                        finish();
                        return;
                    }
                }

                setupRichTextBar(pref);

                String replyData = extras.getString("data");
                if (comment != null) {
                	String pID = comment.parentID;
                	// A parent id other than "-1" means a reply; otherwise comment type 1 is an
                	// answer and anything else a plain comment.
                	int editMode = (pID != null && !pID.equals("-1")) ? R.string.edit_reply : (comment.commentType == 1 ? R.string.edit_answer : R.string.edit_comment);
                    showEditMode(replyData, editMode);
                    setGalleryFromList(comment.gifList);
                }
                break;
                
            case 217:
                if (loadFeedFromId(extras.getString("feedId"))) {
                    finish();
                    return;
                }

                // The project id is read only for project feeds, so other edits keep whatever
                // projectId already holds.
                if (isProject)
                    projectId = extras.getString("projectId");

                String editText = extras.getString("data");
                // Reaching here means loadFeedFromId set currentFeed; category "O" edits as a
                // poll, anything else as a feed.
                showEditMode(editText, (currentFeed.category != null && currentFeed.category.equalsIgnoreCase("O") ?  R.string.edit_poll : R.string.edit_feed));
                setGalleryFromList(currentFeed.gifList);
                // Greeting ("GR") and "RC" posts hide the footer and GIF rows, so attachments
                // cannot be added while editing them.
                if (currentFeed.category != null && (currentFeed.category.equalsIgnoreCase("GR")
                        || currentFeed.category.equalsIgnoreCase("RC"))) {
                    findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
                    findViewById(R.id.gif_layout).setVisibility(View.GONE);
                }
                break;

            case 207:
                feedId = extras.getString("feedId");
                String commentId = extras.getString("commentId");
                // A null commentId means commenting on the feed itself; with a comment id the
                // target is a reply, which closes if the comment is missing.
                if (commentId == null && loadFeedFromId(feedId) && isNonReaderPost(feedId, extras)) {
                    finish();
                    return;
                }
                if (commentId != null && loadCommentFromIds(feedId, commentId)) {
                    finish();
                    return;
                }

                String commentData = extras.getString("data");
                updateHeaderBar(getString(R.string.write_comment), false);
                composeLayout.setVisibility(View.GONE);
                ccLayout.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                // this.extras is the activity's stored bundle, which may differ from the
                // parameter; a doc id shows the footer.
                if (this.extras.getString("docId") != null) {
                    showFooterLayout();
                }

                // show the guest users notice when the team has guests
                if (!Engage.isGuestUser && canShowGuestInfo) {
                    // The guest notice uses the feed's own flag only for default team visibility;
                    // otherwise it checks the project cache, then search results.
                    if (currentFeed != null && currentFeed.convHasGuestUsers
                            && (currentFeed.prjFeedVisibility == null || currentFeed.prjFeedVisibility.equals("DEFAULT"))) {
                        contentLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                        String teamName = getString(R.string.this_team);
                        if (currentFeed.convName != null && !currentFeed.convName.isEmpty()) {
                            teamName = currentFeed.convName;
                        }
                        ((TextView) contentLayout.findViewById(R.id.guest_team_info_view))
                                .setText(String.format(getString(R.string.str_has_guest_users), teamName));
                    } else {
                        // projectId may be null here; the lookups return null then and the notice
                        // stays hidden.
                        Project project = MATeamsCache.getProject(projectId);
                        if (project == null) {
                            project = MATeamsCache.getProjectFromSearchList(projectId);
                        }
                        if (project != null && project.hasGuestUsers) {
                            contentLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                            String teamName = getString(R.string.this_team);
                            if (project.name != null && !project.name.isEmpty()) {
                                teamName = project.name;
                            }
                            ((TextView) contentLayout.findViewById(R.id.guest_team_info_view))
                                    .setText(String.format(getString(R.string.str_has_guest_users), teamName));
                        } else {
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    contentLayout.setVisibility(View.GONE);
                }

                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                messageInput.setTag(R.string.post_feed_comment);

                // With no feed, no comment and not from the reader, a plain comment is drafted
                // with no feed to attach to.
                if (currentFeed == null && !this.extras.getBoolean("fromReader") && comment == null) {
                    if (commentData != null && commentData.length() > 0) {
                        messageInput.setText(commentData);
                        messageInput.setSelection(commentData.length());
                        Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                    } else {
                        messageInput.setHint(R.string.str_write_comment);
                    }
                } else if (comment != null) {
                    if (commentData != null && commentData.length() > 0) {
                        messageInput.setText(commentData);
                        messageInput.setSelection(commentData.length());
                        Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                    } else {
                        messageInput.setHint(R.string.str_reply_to_all);
                    }
                    updateHeaderBar(getString(R.string.write_reply), false);
                    messageInput.setTag(R.string.reply);
                    // the reply (the placeholder comment) goes under the comment replied to
                    parentComment = comment;
                    replyComment = pendingComment;
                    findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
                    findViewById(R.id.adjust_space).setVisibility(View.GONE);
                    resetRichTextEditor();
                } else {
                    // category must be non-null here, since equals is called on it; "Q" marks a
                    // question, whose comments are responses.
                    if (currentFeed != null && currentFeed.category.equals("Q")) {
                        updateHeaderBar(getString(R.string.write_response), false);
                        messageInput.setTag(R.string.str_respond);
                        if (commentData != null && commentData.length() > 0) {
                            messageInput.setText(commentData);
                        } else {
                            messageInput.setHint(R.string.str_write_response);
                        }
                        resetRichTextEditor();
                    } else if (currentFeed instanceof DirectMessage) {
                        if (commentData != null && commentData.length() > 0) {
                            messageInput.setText(commentData);
                            messageInput.setSelection(commentData.length());
                        } else {
                            messageInput.setHint(R.string.str_reply_to_all);
                        }
                    } else {
                        if (commentData != null && commentData.length() > 0) {
                            messageInput.setText(commentData);
                            messageInput.setSelection(commentData.length());
                            Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                        } else {
                            messageInput.setHint(R.string.str_write_comment);
                        }
                        resetRichTextEditor();
                    }

                    if (currentFeed != null) {
                        // Direct messages follow their own reply order; "NTO" puts new entries
                        // first, any other value appends them.
                        String order = isDirectMessage ? ConfigurationCache.dmRepliesOrder : Engage.commentsOrder;
                        if (order.equalsIgnoreCase("NTO")) {
                            // keep an accepted answer on top
                            if (!currentFeed.comments.isEmpty() && currentFeed.comments.get(0).isAcceptedAnswer) {
                                // The placeholder pendingComment goes in as a slot in the cached list.
                                currentFeed.comments.add(1, pendingComment);
                            } else {
                                currentFeed.comments.add(0, pendingComment);
                            }
                        } else {
                            currentFeed.comments.add(pendingComment);
                        }
                        feedId = currentFeed.feedId;
                    }
                }

                if (this.extras.getBoolean("fromReader")) {
                    // Reader-launched comments go to the temporary list, because the feed cache
                    // may not hold that feed.
                    Cache.tempCommentList.add(pendingComment);
                }

                if (mentionAdapter != null) {
                    launchCameraCapture();
                    // Team mentions are allowed in a team conversation unless the team is secret;
                    // without a conversation id the flag is left unchanged.
                    if (currentFeed != null && currentFeed.convId != null && !currentFeed.convId.isEmpty()) {
                        Project project = MATeamsCache.getProject(currentFeed.convId);
                        if (project != null && project.isSecret) {
                            mentionAdapter.setTeamMentionFlag(false);
                        } else {
                            mentionAdapter.setTeamMentionFlag(true);
                        }
                    }
                }
                // The adapter is set even when null, which leaves the input without mention
                // suggestions.
                messageInput.setAdapter(mentionAdapter);
                break;

            case 213:
                updateHeaderBar("Doc Comment", false);
                composeLayout.setVisibility(View.GONE);
                ccLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);

                messageInput.setTag(R.string.str_write_comment);
                messageInput.setHint(R.string.str_write_comment);
                if (mentionAdapter != null) {
                    launchCameraCapture();
                }
                messageInput.setAdapter(mentionAdapter);
                findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                break;

            case 203:
                colleagueId = extras.getString("felixId");
                // The local copy shadows the field so later lines read the extra as it arrived.
                String colleagueId = this.colleagueId;
                selectedUser = null;

                updateHeaderBar(getString(R.string.write_on_wall_txt), false);
                composeLayout.setVisibility(View.GONE);
                ccLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                messageInput.setTag(R.string.share_on_a_colleagues_wall);

                updateGifVisibility(false);
                resetSelections();
                setupMentionInput(findViewById(R.id.autoCompleteTextView), true, findViewById(R.id.inputChipGroup));
                
                if (colleagueId != null) {
                	updateHintForColleague(colleagueId);

                    // The colleague picked by updateHintForColleague is added only once to the
                    // chip list.
                    if (isUserNotSelected(selectedUser)) {
                        selectedUsers.add(selectedUser);
                    }
                } else {
                    messageInput.setHint(getString(R.string.str_colleagues_wall_hint) + ConfigurationCache.ColleagueSingularName);
                }

                if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0) {
					messageInput.setText(feed.feedMessage);
				}

                if (mentionAdapter != null) {
                    launchCameraCapture();
                }
                messageInput.setAdapter(mentionAdapter);

                // Preselected recipients show as chips, and the free text entry is hidden so the
                // wall target cannot be changed.
                if (!selectedUsers.isEmpty()) {
                    ChipGroup chipGroup = findViewById(R.id.inputChipGroup);
                    rebuildChips(chipGroup);
                    hasChips = true;
                    // Emptying actionType keeps the share-target branches that compare it from
                    // matching while chips are shown.
                    actionType = "";
                    chipGroup.findViewById(R.id.autoCompleteTextView).setVisibility(View.GONE);
                }
                break;

            case 230:
                if (isImportDocumentFlow) {
                    MFolder docFolder = (MFolder) DocsCache.masterDocsList.get("0");
                    if (docFolder != null && docFolder.uploadFolders != null && docFolder.uploadFolders.size() > 0) {
                        // The first match in list order wins: a CLOUD folder takes its own name,
                        // otherwise the first "My Drive" or "Network Drive".
                        for (MFolder item : docFolder.uploadFolders) {
                            if (item.folderRel.equals("CLOUD")) {
                                this.description = item.name;
                                this.uploadFolderId = item.id;
                                break;
                            }
                            if (item.name.equalsIgnoreCase("My Drive")) {
                                this.uploadFolderId = item.id;
                                this.description = "My Drive";
                                break;
                            }
                            if (item.name.equalsIgnoreCase("Network Drive")) {
                                this.uploadFolderId = item.id;
                                this.description = "Network Drive";
                                break;
                            }
                        }
                    }
                } else if (null == extras.get("folderId")) {
                    // A last folder of "0" means the root, so a default upload folder is chosen;
                    // otherwise the last used folder is reused.
                    if (Cache.lastUploadFolderId.equals("0")) {
                        MFolder docFolder = (MFolder) DocsCache.masterDocsList.get("0");
                        if (docFolder != null && docFolder.uploadFolders != null && docFolder.uploadFolders.size() > 0) {
                            for (MFolder item : docFolder.uploadFolders) {
                                if (item.folderRel.equals("CLOUD")) {
                                    this.description = item.name;
                                    this.uploadFolderId = item.id;
                                    break;
                                } else if (item.name.equalsIgnoreCase("My Drive")) {
                                    this.uploadFolderId = item.id;
                                    this.description = "My Drive";
                                    break;
                                } else if (item.name.equalsIgnoreCase("Network Drive")) {
                                    this.uploadFolderId = item.id;
                                    this.description = "Network Drive";
                                    break;
                                }
                            }
                        }
                    } else {
                        this.uploadFolderId = Cache.lastUploadFolderId;
                        MFolder docFolder = (MFolder) DocsCache.masterDocsList.get(this.uploadFolderId);
                        if (docFolder != null) {
                            this.description = docFolder.name;
                        }
                    }
                    // Draft id "0" goes with a folder that was chosen here rather than passed in.
                    this.draftId = "0";
                } else {
                    this.uploadFolderId = extras.getString("folderId", "");
                    // A folder passed by the caller also serves as the draft id.
                    this.draftId = uploadFolderId;
                    this.description = extras.getString("docFolderPath", "");
                }

                Object captured = extras.get("captured_list");

                if (captured != null) {
                    // Only the first captured item is attached; the extra must be a non-empty list
                    // of gallery items or the cast or get throws.
                    addAttachment(((ArrayList<CustomGalleryItem>) captured).get(0));
                }

                updateHeaderBar(getString(R.string.str_upload_file_headername), false);
                composeLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);

                messageInput.setHint("Enter description");
                findViewById(R.id.upload_file_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.select_folder).setOnClickListener(activityRef.get());
                messageInput.setTag(R.string.actionbar_upload);

                findViewById(R.id.select_folder).setTag("Description");
                updateFolderDescription();

                if (mentionAdapter != null) {
                    launchCameraCapture();
                }
                // Uploads take a plain description, so mention suggestions are turned off.
                messageInput.setAdapter(null);

                break;

            default:
                break;
        }
    }

    private boolean isSpecificMemberMode;
    private Boolean isGuestAllowed = Boolean.FALSE;
    private Boolean isNotifySme = Boolean.FALSE;
    boolean fromRewardActivity = false;
    int selectedPosition = -1;

    /**
     * Returns the Set's toString form, e.g. tags a and b give "[a, b]". On servers older than 14.2
     * it returns "", so no tags are sent.
     */
    private String selectedHashTagsText() {
        return Utility.isServerVersion14_2(activityRef.get())
                ? Cache.selectedHashTagsForCompose.keySet().toString() : "";
    }

    /**
     * Precondition: feed must be non-null. Copies the compose options into the feed before it is
     * sent.
     */
    private void applyFeedSettings() {
        feed.areCommentsEnabled = commentsEnabled;
        feed.isCompanyMustRead = mustRead;
        feed.mustReadAckOption = mustReadAckOption;
        // Both announcement flags always get the same value.
        feed.isAnnouncement = feed.isCompanyAnnouncement = announcement;
        feed.expireOption = expireOption;
        feed.expireOn = formatDate(expireOnDate);
        feed.isPostVoiceEnabled = isVoiceEnable;
        feed.isSad = isSchedule;
        // The schedule date and time are filled only while scheduling; otherwise both are empty
        // strings, so a leftover scheduleDateObj is ignored.
        feed.feedEventStartDate = isSchedule ? formatDate(scheduleDateObj) : "";
        feed.icon_url = formatDate(archiveDateObj);
        feed.isFeedArchived = isArchivePost;
        feed.pollCloseTime = isSchedule ? formatTime(scheduleDateObj) : "";
        feed.isEdited = fromBlogSettings;
        // With no post being edited, an empty string is stored rather than null.
        feed.feedEventID = currentPost != null ? currentPost.id : "";
        feed.isMention = hasMention;
        feed.postCategories = postCategories;
        feed.featuredImageUrl = featuredImagePath;
    }

    /**
     * The selected post category and the kept compose text are cleared before finishing so the next
     * compose starts without them. isActivityPerformed marks the exit as intended.
     */
    private void clearAndFinish() {
        Cache.selectedPostCategory.clear();
        Cache.lastComposeMsg = null;
        isActivityPerformed = true;
        finish();
    }

    /**
     * While a notify or review-history request is pending, the screen stays open and shows the
     * loader instead of finishing.
     */
    private void finishOrWait() {
        if (isNotifyEnabled || isReviewHistoryRequested) {
            headerBar.showProgressLoaderInUI();
        } else {
            clearAndFinish();
        }
    }

    private void confirmSubmit() {
        // A scheduled or pending-schedule submit shows a blocking progress dialog and does not
        // finish here.
        if (isSchedule || isSchedulePending) {
            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "0");
        } else {
            finishOrWait();
        }
    }

    /**
     * Precondition: Cache.selectionMap must be non-null and hold only EngageUser values. A null
     * map throws here, and any other value type fails the cast.
     */
    private void collectSelectedUsers() {
        Iterator<Object> iterator = Cache.selectionMap.values().iterator();
        selectedUsers = new ArrayList<EngageUser>();
        while (iterator.hasNext()) {
            EngageUser user = ((EngageUser) iterator.next());
            // Only users that isUserNotSelected accepts are kept, so users already chosen are not
            // added twice.
            if (isUserNotSelected(user)) {
                selectedUsers.add(user);
            }
        }
        // The map is emptied and then nulled, so a second call without refilling it throws.
        // resetSelections null-checks it for this reason.
        Cache.selectionMap.clear();
        Cache.selectionMap = null;
    }

    /**
     * Precondition: note must be non-null. The share icon shows a link when link sharing is on and
     * a lock otherwise.
     */
    private void refreshNoteSharePermission() {
        findViewById(R.id.blog_setting_container).setVisibility(View.GONE);
        updateHeaderBar(actionType, true);
        Fragment NoteSharePermission = getSupportFragmentManager().findFragmentByTag("NoteSharePermission");
        // Any open NoteSharePermission fragment is removed before the share state is refreshed.
        if (NoteSharePermission != null)
            getSupportFragmentManager().beginTransaction().remove(NoteSharePermission).commit();
        refreshSharedNoteCollaborators();
        TextAwesome shareIcon = findViewById(R.id.shareIcon);
        if (shareIcon != null) {
            if (note.isLinkSharingOn()) {
                shareIcon.getBackground().setColorFilter(activityRef.get().getResources().getColor(R.color.rsvp_attending_border_selected),
                        PorterDuff.Mode.SRC_IN);
                shareIcon.setText(R.string.far_fa_link);
            } else {
                shareIcon.getBackground().setColorFilter(activityRef.get().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
                shareIcon.setText(R.string.far_fa_lock_alt);
            }
        }
    }

    private void setupIdeaCampaignLayout() {
        updateHeaderBar(getString(R.string.start_an_idea_compaign), true);
        composeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setHint(R.string.idea_camp__desc_hint);
        messageInput.setTag(R.string.start_an_idea_compaign);
        EditText titleInput = findViewById(R.id.compose_title);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
        titleInput.setHint(R.string.idea_camp__title_hint);
        Utility.setEmojiFilter(titleInput);
        Utility.setEmojiFilter(messageInput);
        // Focus goes to the title first. The body's hint and tag mark it as an idea-campaign
        // description.
        titleInput.requestFocus();
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        setupTeamPeopleButtons();
        switchToRichText();
        if (isTeamPost) {
            setupShareWithTeam();
        }
        // addProjectId runs even when projectId is null. Only the passcode check needs a real id.
        addProjectId(projectId);
        if (projectId != null) {
            isPasscodeExpired(projectId);
        }
        // Must come after setupTeamPeopleButtons, which makes the selector visible. Guests end up
        // with it hidden.
        if (Engage.isGuestUser) {
            findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        }
        initComposeFields();
    }

    private void setupTeamPeopleButtons() {
        findViewById(R.id.team_people_selector_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.select_team_btn)).setText(getString(R.string.team_txt));
        ((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.my_followers));
        findViewById(R.id.select_team_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.select_people_btn).setOnClickListener(activityRef.get());
    }

    private boolean canUploadToProjects() {
        if (!Utility.canShowImage(activityRef.get())) {
            UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
            return false;
        }

        // The first team found that allows upload enables it; otherwise a restricted team disables it
        boolean isUploadEnabled = true;
        for (String projId : projectIds) {
            Project item = MATeamsCache.getProject(projId);
            if (item == null) {
                item = MATeamsCache.getProjectFromSearchList(projId);
            }
            if (item == null) {
                continue;
            }
            // Any team whose uploadAccess is not 1 allows upload and ends the loop at once; only a
            // value of 1 goes on to the creator and admin checks.
            if (item.uploadAccess != 1) {
                isUploadEnabled = true;
                break;
            }
            // Engage.felixId is null-checked first, so an unset id counts as not being the creator
            // rather than throwing.
            boolean isCreator = Engage.felixId != null && Engage.felixId.equals(item.creatorID);
            if (isCreator || Utility.isDomainAdmin(activityRef.get()) || item.isTeamAdmin) {
                isUploadEnabled = true;
                break;
            }
            isUploadEnabled = false;
        }
        if (!isUploadEnabled) {
            UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_project_upload_disabled), "");
        }
        return isUploadEnabled;
    }

    /**
     * Core values need both a 13.1+ server and the feature switched on in the configuration.
     */
    private boolean isCoreValuesAvailable() {
        return Utility.isServerVersion13_1(activityRef.get()) && ConfigurationCache.coreValuesEnabled;
    }

    /**
     * The mention flag is cleared before createWiki so the wiki is not marked as containing a
     * mention.
     */
    private void resetMentionFlag() {
        hasMention = false;
        createWiki();
    }

    /**
     * Opening the footer hides each attachment panel and shows the GIF option.
     */
    private void showFooterLayout() {
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.attachment_layout).setVisibility(View.GONE);
        findViewById(R.id.camera_layout).setVisibility(View.GONE);
        findViewById(R.id.audio_rec_layout).setVisibility(View.GONE);
        findViewById(R.id.gallery_view_layout).setVisibility(View.GONE);
        updateGifVisibility(true);
    }

    /**
     * Clears the GIF selection and redraws the attachment strip so removed items disappear.
     */
    private void clearGifSelection() {
        findViewById(R.id.gif_layout).setVisibility(View.GONE);
        gifItems.clear();
        renderAttachments();
    }

    private void showDiscardDialog() {
        // Both pending flags are cleared before the dialog opens. finishOrWait then closes the
        // screen right away instead of waiting with the loader.
        isNotifyEnabled = isReviewHistoryRequested = false;
        boolean isSendDM = (ConfigurationCache.dmTopicBaseEnabled || isDraft)
                && screenType == 0 && actionType != null
                && actionType.equals(getString(R.string.send_direct_messages));
        // Screen types 217 and 218 always get the cancel-edit message, whatever the DM state.
        // Otherwise a DM send offers save-as-draft and everything else offers discard.
        int sub = (screenType == 217 || screenType == 218)
                ? R.string.str_cancel_edit_text
                : (isSendDM ? R.string.str_dm_save_as_draft : R.string.str_discard_text);
        cancelDialog = UiUtility.getDialogBoxForDiscart(activityRef.get(), activityRef.get(),
                isSendDM ? R.string.str_dm_draft_list : R.string.discard, sub);
        String flag = isSendDM ? "TAG_DISCARD_DM_DRAFT" : "TAG_Discard";
        // Both buttons carry the same tag, so the click handler has to tell yes from no by view
        // id, not by tag.
        cancelDialog.findViewById(R.id.signout_yes_btn_id).setTag(flag);
        cancelDialog.findViewById(R.id.signout_no_btn_id).setTag(flag);
        // On servers older than 13.2, and for any action other than a post or a wiki, the dialog
        // falls back to the plain horizontal two-button layout.
        if (Utility.isServerVersion13_2(activityRef.get())) {
            if (actionType != null) {
                if (actionType.equals(getString(R.string.str_write_a_post))) {

                    ((TextView) cancelDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_dm_save_as_draft));
                    cancelDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                    if (currentPost == null) {
                        if (isSchedule) {
                            ((TextView) cancelDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_schedule));
                        }
                        cancelDialog.findViewById(R.id.signout_no_btn_id).setVisibility(View.GONE);
                        ((TextView) cancelDialog.findViewById(R.id.cancel)).setText(R.string.discard);
                    } else if (currentPost.isScheduled) {
                        ((TextView) cancelDialog.findViewById(R.id.message_txt)).setText(R.string.str_schedule_post);
                        ((TextView) cancelDialog.findViewById(R.id.signout_no_btn_id)).setText(getString(R.string.str_discard_draft));
                        ((TextView) cancelDialog.findViewById(R.id.title)).setText(getString(R.string.str_schedule));
                        ((TextView) cancelDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_schedule));
                    } else {
                        ((TextView) cancelDialog.findViewById(R.id.signout_no_btn_id)).setText(getString(R.string.str_discard_draft));
                    }
                    // Just showing this dialog sets the flag, even if the user then backs out.
                    // Code reading fromBlogSettings cannot tell that apart from a real settings
                    // edit.
                    fromBlogSettings = true;
                } else if (actionType.equals(getString(R.string.create_a_wiki))) {
                    ((TextView) cancelDialog.findViewById(R.id.message_txt)).setText(R.string.str_cancel_edit_text);
                    ((TextView) cancelDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_dm_save_as_draft));
                    cancelDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                    if (currentPost == null) {
                        cancelDialog.findViewById(R.id.signout_no_btn_id).setVisibility(View.GONE);
                        ((TextView) cancelDialog.findViewById(R.id.cancel)).setText(R.string.discard);
                    } else {
                        ((TextView) cancelDialog.findViewById(R.id.signout_no_btn_id)).setText(getString(R.string.str_discard_draft));
                    }
                    // Same as above: isDraftWiki becomes true as soon as the wiki discard dialog
                    // is shown.
                    isDraftWiki = true;
                } else {
                    ((LinearLayout) cancelDialog.findViewById(R.id.signout_btn_layout)).setOrientation(LinearLayout.HORIZONTAL);
                    ((LinearLayout.LayoutParams) cancelDialog.findViewById(R.id.signout_no_btn_id).getLayoutParams()).rightMargin = UiUtility.dpToPx(activityRef.get(), 20.0F);
                }
            } else {
                ((LinearLayout) cancelDialog.findViewById(R.id.signout_btn_layout)).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) cancelDialog.findViewById(R.id.signout_no_btn_id).getLayoutParams()).rightMargin = UiUtility.dpToPx(activityRef.get(), 20.0F);
            }
        } else {
            ((LinearLayout) cancelDialog.findViewById(R.id.signout_btn_layout)).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout.LayoutParams) cancelDialog.findViewById(R.id.signout_no_btn_id).getLayoutParams()).rightMargin = UiUtility.dpToPx(activityRef.get(), 20.0F);
        }

        cancelDialog.show();
    }

    private void resetSelections() {
        findViewById(R.id.awardDescLayout).setVisibility(View.GONE);
        findViewById(R.id.awardCategoryLayout).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.awardCategory)).setText("");
        findViewById(R.id.awardCategory).setVisibility(View.GONE);
        // selectedUsers, selectionMap and projectIds may be null at this point, so each is checked
        // before clearing.
        if (selectedUsers != null) selectedUsers.clear();
        Cache.selectedProjects.clear();
        if (Cache.selectionMap != null) Cache.selectionMap.clear();
        Cache.selectedComposeUsers.clear();
        Cache.selectedHashTagsForCompose.clear();
        if (projectIds != null) projectIds.clear();
        selectedUser = null;
        colleagueId = null;
        awardSubCategory = null;
        // Text is kept when it came from a share intent or the screen is editing a draft. It is
        // cleared only in a fresh compose.
        if (sharedText == null || sharedText.isEmpty()) {
            if (messageInput != null && !isDraft)
                messageInput.setText("");
        }
        awardPending = false;
    }

    /**
     * Request code 8 must match the branch in onActivityResult that reads this result.
     */
    private void openFileChooser() {
        isActivityPerformed = true;
        Intent intent = new Intent(activityRef.get(), FileChooserView.class);
        ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
        // Only attachments whose mimeType starts with "file" are passed as the preselection.
        // Attachments with a null mimeType are skipped.
        if (attachments.size() > 0 && !isShareStory) {
            for (CustomGalleryItem item : attachments) {
                if (item.mimeType != null && item.mimeType.startsWith("file")) {
                    galleryItems.add(item);
                }
            }
        }
        // Story sharing allows a single file. Existing attachments are dropped and multiple
        // selection is turned off.
        if (isShareStory) {
            clearAttachments();
        }
        intent.putExtra("selected_list", galleryItems);
        intent.putExtra("isMultipleSelection", !isShareStory);
        intent.putExtra("fromCompose", true);
        startActivityForResult(intent, 8);
    }

    private void dismissActiveDialog() {
        // isShowing is checked so a dialog already dismissed is not dismissed a second time.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    private MentionMultiAutoCompleteTextView mentionInput;

    private boolean isSendEnabled;
    private boolean isInvitesEnabled;
    private TextView titleTextView;
    private String awardCategoryName;
    boolean isSharingAllowed;
    private boolean isAwardShare;
    private boolean isCategoryAwarded;
    private boolean isRecipientShare;

    private PopupWindow popupWindow;
    private boolean isArchiveChecked;

    private Intent shareIntent;
    private RelativeLayout guestLayout;

    private boolean canShowGuestLayout;
    private String pendingText;

    /**
     * Turns rich text mode off. The bar is hidden and the footer shown, all spans are cleared, and
     * the text is reset to its plain string with the cursor at the end.
     */
    /**
     * Puts the font and background colour pickers back to the defaults set in onCreate and
     * returns them as {font, background}.
     */
    private int[] getDefaultRichTxtArr() {
        int[] defaults = {Color.DKGRAY, ContextCompat.getColor(this, R.color.white_semi)};
        colorPicker.setmDefaultColor(defaults[0]);
        backgroundColorPicker.setmDefaultColor(defaults[1]);
        return defaults;
    }

    private void resetRichTextEditor() {
        getDefaultRichTxtArr();
        findViewById(R.id.richTextBar).setTag("");
        activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);

        mentionInput
                .setRichTextEnabled(false);
        Editable edtiText = mentionInput.getEditableText();
        edtiText.clearSpans();
        mentionInput.clearComposingText();
        // Setting the text to its own plain string drops any leftover formatting. The selection is
        // then moved to the end.
        mentionInput.setText(mentionInput.getEditableText().toString());
        mentionInput.setSelection(mentionInput.getText().toString().length());
        if (findViewById(R.id.image_action_btn) != null) {
            ((TextAwesome) findViewById(R.id.image_action_btn))
                    .setTextColor(ContextCompat.getColor(activityRef.get(),
                            R.color.grey));
        }

    }

    /**
     * Builds the draft options popup and anchors it near the action button at the top end. The
     * vertical offset is half the header height plus the arrow padding.
     */
    private void showMoreOptions() {
        List<Integer> item = new ArrayList<>();
        item.add(R.string.save_as_draft_and_close);
        item.add(R.string.delete_draft_close);
        item.add(R.string.send_for_review);
        item.add(R.string.review_history);
        popupWindow = UiUtility.showMoreOptionsAsPopup(KUtility.INSTANCE.toIntArray(item), activityRef.get(), new PopupMenuClickListener(), getString(R.string.str_mark_everything_as_read) + getString(R.string.str_show_all));
        View v = findViewById(R.id.image_action_btn);
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2f) + (int) getResources().getDimension(R.dimen.arrow_padding));
    }

    /**
     * True when any team module is enabled: departments, groups or projects.
     */
    private boolean isMangoModule() {
        return AppManager.isMangoDepartments || AppManager.isMangoGroups || AppManager.isMangoProjects;
    }


    private static final int MAX_IMAGE_HEIGHT = 320;

    /**
     * Rebuilds the attachment strip from scratch: GIF items first, then regular attachments in
     * list order. The section is hidden when both lists are empty.
     */
    private void renderAttachments() {
        ScrollView scrollViewStory = findViewById(R.id.horizontal_scrollview);
        scrollViewStory.isSmoothScrollingEnabled();
        LinearLayout containerLayout = findViewById(R.id.container_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // All old rows are removed first, so calling this again never duplicates entries.
        containerLayout.removeAllViews();
        if (attachments.isEmpty() && gifItems.isEmpty()) {
            findViewById(R.id.share_attachment_item).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
        }
        StringBuilder builder = CommonHelpers.newBuilderFromString("horizontalGalleryList size: ");
        CommonHelpers.logListSize(attachments, builder, "ShareScreen");
        int imgHeight = UiUtility.dpToPx(activityRef.get(), 50);
        int pabHeight = UiUtility.dpToPx(activityRef.get(), 60);
        int padding = UiUtility.dpToPx(activityRef.get(), 10);
        int circularPadding = UiUtility.dpToPx(activityRef.get(), 5);
        int layoutHeight = UiUtility.dpToPx(activityRef.get(), MAX_IMAGE_HEIGHT);
        // With nothing attached, the story collection request flag is cleared.
        if (gifItems.isEmpty() && attachments.isEmpty()) isStoryCollectionRequest = false;

        for (final CustomGalleryItem item : gifItems) {
            View itemLayout = inflater.inflate(
                    R.layout.gallery_item_share_screen, null);
            final SimpleDraweeView draweeView = itemLayout
                    .findViewById(R.id.imgView);
            itemLayout.setPadding(15, 15, 15, 15);
            ImageView imgQueue = itemLayout.findViewById(R.id.imgQueue);
            imgQueue.setVisibility(View.GONE);
            itemLayout.findViewById(R.id.gif_text).setVisibility(
                    View.VISIBLE);
            RelativeLayout progressBg = itemLayout
                    .findViewById(R.id.progress_bg);
            ProgressBar progressBar = itemLayout
                    .findViewById(R.id.progress_bar);
            TextView tvCounter = itemLayout
                    .findViewById(R.id.progress_bar_unit);
            progressBg.getLayoutParams().height = imgHeight;
            progressBg.getLayoutParams().width = imgHeight;
            progressBar.getLayoutParams().height = pabHeight;
            progressBar.getLayoutParams().width = pabHeight;
            tvCounter.setTextSize(15);

            draweeView.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(), MAX_IMAGE_HEIGHT);
            draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            draweeView.setVisibility(View.VISIBLE);

            TextView deleteView = itemLayout
                    .findViewById(R.id.deleteSelected);
            // GIF rows store the item itself under the deleteSelected key instead of an index.
            // This lets a click tell a GIF delete apart from an attachment delete, which is tagged
            // with a plain index.
            deleteView.setTag(R.id.deleteSelected, item);
            deleteView.setOnClickListener(this);

            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            hierarchy.setProgressBarImage(R.drawable.gif_loading_small);



            // Once Fresco reports the image, intermediate or final, the view is resized to the
            // image's real dimensions.
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo,
                                            Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    updateViewSize(draweeView, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    updateViewSize(draweeView, (ImageInfo) imageInfo);
                }

            };


            // Auto-play is turned on so animated GIFs run in the preview.
            AbstractDraweeController controller = Fresco
                    .newDraweeControllerBuilder().setUri(item.sdcardPath)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener).build();
            draweeView.setHierarchy(hierarchy);
            draweeView.setController(controller);
            containerLayout.addView(itemLayout);
            draweeView.setOnClickListener(v -> Utility.openGIFView(activityRef.get(), item.sdcardPath));
        }
        for (int i = 0; i < attachments.size(); i++) {
            View itemLayout = inflater.inflate(
                    R.layout.gallery_item_share_screen, null);
            itemLayout.setPadding(15, 15, 15, 15);
            final SimpleDraweeView draweeView = itemLayout
                    .findViewById(R.id.imgView);
            final ImageView playImage = itemLayout
                    .findViewById(R.id.play_image);
            final TextView deleteView = itemLayout
                    .findViewById(R.id.deleteSelected);
            final TextView filenameView = itemLayout
                    .findViewById(R.id.filename);
            final ImageView statusView = itemLayout.findViewById(R.id.att_status);
            final ImageView imgQueue = itemLayout.findViewById(R.id.imgQueue);
            imgQueue.setVisibility(View.GONE);
            containerLayout.addView(itemLayout);

            // The index is stored as the tag on the preview, info area and delete view. Click
            // handling reads it back, so the tags must be renumbered whenever the list changes;
            // this method rebuilds every row from scratch.
            draweeView.setTag(i);
            draweeView.setOnClickListener(this);
            itemLayout.findViewById(R.id.item_info).setOnClickListener(this);
            itemLayout.findViewById(R.id.item_info).setTag(i);

            deleteView.setTag(i);
            deleteView.setOnClickListener(this);

            try {

                // Attachment rendering is chosen by MIME prefix: video and image types get a
                // preview, and everything else is shown as a file card. A null MIME skips all of
                // this styling but still reaches the status, progress and placeholder steps below.
                String mime = attachments.get(i).mimeType;
                if (mime != null) {
                    if (!mime.startsWith("video")
                            && !mime.equalsIgnoreCase("video")
                            && !mime.equalsIgnoreCase("image") && !mime.startsWith("image")) {
                        // Other files show their name and size on a card
                        ((TextView) itemLayout.findViewById(R.id.file_name_attachment)).setText(attachments.get(i).fileName);
                        ((TextView) itemLayout.findViewById(R.id.file_size_attachment)).setText(FileUtility.getFileSize(attachments.get(i).fileSize));
                        itemLayout.findViewById(R.id.file_name_attachment).setVisibility(View.VISIBLE);
                        itemLayout.findViewById(R.id.file_size_attachment).setVisibility(View.VISIBLE);

                        ((CardView) itemLayout.findViewById(R.id.container)).setCardBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
                        ((CardView) itemLayout.findViewById(R.id.container)).setRadius(circularPadding);
                        draweeView.getHierarchy().setRoundingParams(null);
                        itemLayout.findViewById(R.id.item_info).setPadding(padding, padding, padding, padding);
                    } else {
                        RelativeLayout progressBg = itemLayout
                                .findViewById(R.id.progress_bg);
                        ProgressBar progressBar = itemLayout
                                .findViewById(R.id.progress_bar);
                        TextView tvCounter = itemLayout
                                .findViewById(R.id.progress_bar_unit);
                        progressBg.getLayoutParams().height = imgHeight;
                        progressBg.getLayoutParams().width = imgHeight;
                        progressBar.getLayoutParams().height = pabHeight;
                        progressBar.getLayoutParams().width = pabHeight;
                        tvCounter.setTextSize(15);

                        draweeView.getLayoutParams().height = layoutHeight;
                        draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        itemLayout.findViewById(R.id.file_name_attachment).setVisibility(View.GONE);
                        itemLayout.findViewById(R.id.file_size_attachment).setVisibility(View.GONE);
                    }

                    if (mime.startsWith("video")
                            || mime.equalsIgnoreCase("video")) {
                        playImage.setVisibility(View.VISIBLE);
                    } else playImage.setVisibility(View.GONE);

                    if (mime.startsWith("video")
                            || mime.startsWith("image")
                            || mime.equalsIgnoreCase("image")) {
                        filenameView.setVisibility(View.GONE);
                    } else {
                        filenameView.setVisibility(View.GONE);
                        filenameView.setText(attachments.get(i).fileName);
                    }
                }

                // Attachment status 2 or 3 shows the status icon. Any status other than 1, 2 or 3
                // is treated as still in flight and gets a live progress view, so statuses 2 and 3
                // never show both.
                Attachment newAttachment = attachments.get(i).attachmemt;
                if (newAttachment != null
                        && (newAttachment.status == Attachment.UPLOAD_FAILURE || newAttachment.status == Attachment.UPLOAD_CANCEL)) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTag(i);
                    statusView.setOnClickListener(this);
                } else statusView.setVisibility(View.GONE);

                final LinearLayout attachmentProgress = itemLayout
                        .findViewById(R.id.attachment_progress);
                if (newAttachment != null
                        && (newAttachment.status != Attachment.UPLOAD_SUCCESS
                        && newAttachment.status != Attachment.UPLOAD_FAILURE && newAttachment.status != Attachment.UPLOAD_CANCEL)) {
                    // The progress container is tagged with the attachment's view id and handed to
                    // TransactionQManager. The queue can then update this row while the
                    // attachment's task runs.
                    attachmentProgress.setTag(newAttachment.viewId);
                    TransactionQManager mInstance = TransactionQManager.getInstance();
                    mInstance.setProgressView(newAttachment, newAttachment.task, attachmentProgress);
                    attachmentProgress.setVisibility(View.VISIBLE);
                } else attachmentProgress.setVisibility(View.GONE);

                // The row is tagged with the gallery item id only when an attachment object
                // exists. Rows without one keep a null tag.
                if (newAttachment != null)
                    itemLayout.setTag(newAttachment.customGalleryItemId);

                draweeView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);

                if (mime != null && (mime.startsWith("video")
                        || mime.startsWith("image")
                        || mime.equalsIgnoreCase("image") || mime.equalsIgnoreCase("video"))) {
                    String source = attachments.get(i).sdcardPath.startsWith("http")
                            ? attachments.get(i).sdcardPath : "file://" + attachments.get(i).sdcardPath;

                    BaseControllerListener controllerListener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo,
                                                    Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            updateViewSize(draweeView, (ImageInfo) imageInfo);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            updateViewSize(draweeView, (ImageInfo) imageInfo);
                        }
                    };
                    DraweeController controller = Fresco
                            .newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(source))
                            .setOldController(draweeView.getController())
                            .setControllerListener(controllerListener).build();
                    draweeView.setController(controller);

                } else {
                    // Non-media files get a static placeholder icon chosen by file extension
                    // instead of a loaded image.
                    String mExtension = FileUtility
                            .getExtentionOfFile(attachments.get(i).fileName);
                    int imageResId = FileUtility
                            .getImageForExtension(mExtension);
                    draweeView.getHierarchy().setPlaceholderImage(
                            getResources().getDrawable(imageResId));
                }
                Log.d("ShareScreen",
                        "File: file://" + attachments.get(i).sdcardPath + ":no:" + i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * With recipients selected, the "give" label is set for award shares, and chips are drawn for
     * award or recipient shares, then the method returns. With none selected, the award
     * subcategory list may be opened, and the chip group is cleared.
     */
    private void refreshGiveRecipients() {
        String giveText = getString(R.string.str_give) + ": ";
        if (selectedUsers.size() > 0) {
            if (isAwardMode || awardPending) {
                ((TextView) findViewById(R.id.to_text_view)).setText(giveText);
            }
            if (isAwardMode || awardPending || isGreetingMode) {
                rebuildChips((ChipGroup) findViewById(R.id.inputChipGroup));
            }
            return;
        }
        // Subcategories are offered only for a category award with a team chosen, no subcategory
        // picked yet and the keyboard flagged visible.
        if (isKeyboardVisible && project != null && awardPending && awardSubCategory == null) {
            ((TextView) findViewById(R.id.to_text_view)).setText(giveText);
            openAwardCategories();
        }
        if (selectedUsers.size() == 0) {
            // Keep only the trailing input field of the chip group
            AutoCompleteTextView inputView = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup))
                    .getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1);
            ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
            ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(inputView);
        }
    }



    /**
     * Shows the not authorized toast and closes the screen.
     */
    private void showNotAuthorized() {
        MAToast.makeText(this, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
        clearAndFinish();
    }



    /**
     * Hiding the team selector returns the screen to sharing with a team and marks the keyboard as
     * visible.
     */
    private void hideTeamSelector() {
        findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        setupShareWithTeam();
        isKeyboardVisible = true;
    }

    private boolean isKeyboardVisible;

    /**
     * Switches to choosing people. The team and topic selection is cleared, the chip input is
     * reconfigured for people, and the coworker picker screen is started with the current selected
     * user ids.
     */
    private void openCoworkerPicker() {
        isCoworkerPickerShown = true;
        isKeyboardVisible = false;
        selectPeopleTab();
        isActivityPerformed = true;

        Intent addCoworker = new Intent(getApplicationContext(),
                AddCoworkerScreen.class);
        addCoworker.putExtra("action", 1);
        addCoworker.putExtra("list_type", 0);
        addCoworker.putExtra("canServerSearch", true);
        addCoworker.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
        addCoworker.putExtra("isDirectMessage", true);
        addCoworker.putExtra("allowSpace", true);

        addCoworker.putExtra("fromAward", true);
        addCoworker.putExtra("fromTask", true);
        isKeyboardVisible = false;
        // Choosing people drops any selected team and topics, so the two targets are never both
        // active.
        project = null;
        selectedTopicNames.clear();
        ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
        findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.settings_icon).setVisibility(View.GONE);
        setupMentionInput((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView),
                true, (ChipGroup) findViewById(R.id.inputChipGroup));
        ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0)
                .setVisibility(View.VISIBLE);
    }

    private LinearLayout chipContainer;
    private boolean isCoworkerPickerShown;

    /**
     * Switches to sharing with a team. The first share option is applied, and the cc button is
     * hidden unless the type is a post, an idea or an idea campaign.
     */
    private void setupShareWithTeam() {
        selectTeamTab();
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
        findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.inputChipGroup).setVisibility(View.VISIBLE);
        applyShareTarget(Utility.createOptions(activityRef.get(), false), 0);
        updateActionButtonState();
        setIdeaCampaignTitle("");
        String shareWithText = getString(R.string.share_with) + ":";
        ((TextView) findViewById(R.id.to_text_view)).setText(shareWithText);
        if (!actionType.equals(getString(R.string.str_write_a_post)) &&
                !actionType.equals(getString(R.string.post_an_idea)) && !actionType.equals(getString(R.string.start_an_idea_compaign))) {
            findViewById(R.id.cc_btn).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        } else {
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
        }
        findViewById(R.id.settings_icon).setVisibility(View.GONE);

        setupMentionInput((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView),
                false, (ChipGroup) findViewById(R.id.inputChipGroup));
    }

    /**
     * Sets up give mode: the team tab is selected, the input chip group is shown, and the notify
     * switch text and colour are set.
     */
    private void setupGiveMode() {
        isKeyboardVisible = true;
        selectTeamTab();
        ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
        findViewById(R.id.plus_icon).setVisibility(View.GONE);
        findViewById(R.id.inputChipGroup).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
        setupMentionInput((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView),
                false, (ChipGroup) findViewById(R.id.inputChipGroup));
        ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0)
                .setVisibility(View.VISIBLE);

        SwitchCompat switchCompat = findViewById(R.id.notify_followers_switch);
        MAThemeUtil.INSTANCE.setSwitchColor(switchCompat);
    }

    /**
     * Shows the folder path, joined with " > ", as the folder description when the folder has a
     * parent. A folder linked to a conversation, or a checked archive, switches the input to
     * comment mode with a 250 limit. Every other case uses description mode with a 10000 limit.
     */
    private void updateFolderDescription() {
        MFolder folder = (MFolder) DocsCache.masterDocsList.get(uploadFolderId);
        if (folder != null) {
            String parentDocId = folder.parentDocID;
            if (parentDocId != null && !parentDocId.isEmpty()) {
                ArrayList<String> list = new ArrayList<>();
                list = buildFolderPath(folder, list);
                String result = TextUtils.join(" > ", list);
                ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(result);
                String convoId = folder.convId;
                if ((convoId != null && !convoId.isEmpty()) || isArchiveChecked) {
                    mentionInput.setHint(R.string.upload_doc_comment_hint);
                    findViewById(R.id.select_folder).setTag("Comment");
                    setLengthLimit(250);
                } else {
                    mentionInput.setHint(R.string.str_enter_desc);
                    setLengthLimit(10000);
                    findViewById(R.id.select_folder).setTag("Description");
                }
            } else {
                // A root folder, or no folder found at all, shows the stored description text, or
                // the "select folder" prompt when the description is null or blank.
                if (description == null || description.trim().length() <= 0) {
                    mentionInput.setHint(R.string.str_enter_desc);
                    setLengthLimit(10000);
                    findViewById(R.id.select_folder).setTag("Description");
                    ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(getString(R.string.str_select_folder));
                } else {
                    mentionInput.setHint(R.string.str_enter_desc);
                    setLengthLimit(10000);
                    findViewById(R.id.select_folder).setTag("Description");
                    ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(description);
                }
            }
        } else {
            if (description == null || description.trim().length() <= 0) {
                mentionInput.setHint(R.string.str_enter_desc);
                setLengthLimit(10000);
                findViewById(R.id.select_folder).setTag("Description");
                ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(getString(R.string.str_select_folder));
            } else {
                mentionInput.setHint(R.string.str_enter_desc);
                setLengthLimit(10000);
                findViewById(R.id.select_folder).setTag("Description");
                ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(description);
            }
        }
    }
    private boolean isNotifyFollowers;
    private boolean isStoryReady;
    private boolean isStoryCollectionRequest;

    ArrayList<String> selectedTopicNames = new ArrayList<>();

	Project mProject = null;
	private ColorPickerView colorPickerView;
	
	/**
	 * Switches to individual recipients. The state flags are cleared before updateActionButtonState
	 * so it sees the new mode. The team button is then styled as unselected and the people button
	 * as selected.
	 */
	private void selectPeopleTab() {
		isHeaderTeamSelected = false;
		isTeamPost = false;
		updateActionButtonState();
		TextView txtBtn=findViewById(R.id.select_team_btn);
		txtBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.team_selector_bg_unselected));
		LayerDrawable ld = (LayerDrawable)txtBtn.getBackground();
		(ld.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (ld.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_unselected), PorterDuff.Mode.SRC_IN);
        txtBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected));
		
		TextView peopleBtn=findViewById(R.id.select_people_btn);
		peopleBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.people_selector_bg_selected));
		LayerDrawable peopleLayers = (LayerDrawable)peopleBtn.getBackground();
		(peopleLayers.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (peopleLayers.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        peopleBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		// These brand flags override the unselected tab's text colour. Because it is checked
		// later, the second check wins when both apply.
		if(getResources().getBoolean(R.bool.isAlteon)){
			txtBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
		}
		if(getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isColgateApp) || getResources().getBoolean(R.bool.showComposeTabSelectionWhite)){
			txtBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		}

		// The chip row and hint are shown in people mode only for awards and greetings; otherwise
		// the recipient area is hidden.
		if (awardPending || isGreetingMode) {
			if (teamInput != null)
				teamInput.setHint(R.string.select_colleague);
			findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
			findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
		} else {
			if (teamInput != null)
				teamInput.setHint("");
			findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
			findViewById(R.id.to_layout_divider).setVisibility(View.GONE);
		}
	}
	
	private void addShareIcon () {
		FlowLayout container = findViewById(R.id.shareWithNote);
		TextAwesome shareText = (TextAwesome) LayoutInflater.from(activityRef.get()).inflate(R.layout.note_share_icon, container, false);
		int resid;
		// Each layout inflated with attachToRoot false is added by hand, so every call appends
		// another icon to the container. note must be non-null.
		if(note.isLinkSharingOn()) {
			shareText
					.getBackground()
					.setColorFilter(activityRef
							.get()
							.getResources()
							.getColor(
									R.color.rsvp_attending_border_selected),
							PorterDuff.Mode.SRC_IN);
			resid = R.string.far_fa_link;
		} else {
			shareText
					.getBackground()
					.setColorFilter(activityRef.get().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
			resid = R.string.far_fa_lock_alt;
		}
		shareText.setText(resid);
		container.addView(shareText);
	}

	/**
	 * Mirror of selectPeopleTab for team posting; here the chip row is always shown.
	 */
	private void selectTeamTab(){
		isHeaderTeamSelected = true;
		isTeamPost = true;
		updateActionButtonState();
		if (teamInput != null)
			teamInput.setHint(R.string.mangoprojects_display_name);
		TextView teamBtns=findViewById(R.id.select_team_btn);
		teamBtns.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.team_selector_bg_selected));
		LayerDrawable teamLayers = (LayerDrawable)teamBtns.getBackground();
		(teamLayers.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (teamLayers.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
		teamBtns.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		TextView pepBtn=findViewById(R.id.select_people_btn);
		pepBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.people_selector_bg_unselected));
		LayerDrawable ilayerDrawable = (LayerDrawable)pepBtn.getBackground();
		(ilayerDrawable.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (ilayerDrawable.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_unselected), PorterDuff.Mode.SRC_IN);
        pepBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected));
		if(getResources().getBoolean(R.bool.isAlteon)){
			pepBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
		}
		if(getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isColgateApp) || getResources().getBoolean(R.bool.showComposeTabSelectionWhite)){
			pepBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		}
		findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
		findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
	}
	/**
	 * Passes the CC team ids already chosen, if any, so the selector can preselect them.
	 */
	private void openCcTeamSelector(){
		isActivityPerformed = true;
		Intent teams = new Intent(getApplicationContext(), SelectProjects.class);
		teams.putExtra("action", 100);
		teams.putExtra("whichTeam", "TEAM");
		teams.putExtra("CCTEAM", true);

		if(ccIds!=null && ccIds.size()>0)
			teams.putExtra("projectId", ccIds);
		startActivityForResult(teams,5000);
	}
	
	/**
	 * Counts attachments whose status is 1 (completed) or 2 (failed); any other status is still in
	 * progress and gets no progress UI update. The action button is enabled only once every
	 * attachment has finished one way or the other, e.g. 3 attachments with 2 done and 1 failed
	 * enables it, while 2 done and 1 pending does not. Nothing runs when the list is empty.
	 */
	private void updateAttachmentProgress() {
		int count = attachments.size();
		if (count > 0) {
			int completedCount = 0;
			int failCount = 0;

			for (int i = 0; i < attachments.size(); i++) {
				CustomGalleryItem item = attachments.get(i);
				if (item != null) {
					Attachment attachment = item.attachmemt;
					if (attachment != null) {
						// A null item or a null attachment counts as neither completed nor failed,
						// so a list containing one can never reach the total and the button stays
						// disabled.
						int status = attachment.status;
						// 1 = upload completed, 2 = upload failed
						if (status == 1) {
							completedCount += 1;
						} else if (status == 2) {
							failCount += 1;
						} else {
							continue;
						}
						updateProgressUI(attachment.customGalleryItemId, status);
					}
				}
			}
			// The third condition alone covers the first two, because all-completed and all-failed
			// both make completedCount + failCount equal count.
			if (completedCount == count || failCount == count
					|| completedCount + failCount == count)
				updateActionButton(true, false);
		}
	}
	
	private void openCamera() {
		Intent intent = new Intent(activityRef.get(), CameraActivity.class);
		intent.putExtra("fromCompose", true);
		// Story collection requests open the front camera in video mode.
		if (actionType != null && actionType.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
			intent.putExtra("cameraFront", true);
			intent.putExtra("mode", CameraActivity.VIDEO_MODE);
		}
		isActivityPerformed = true;
		startActivityForResult(intent, 8);
	}

	/**
	 * feedId is read from currentFeed only when selectedUsers is non-null, so currentFeed must
	 * then be non-null as well.
	 */
	private void openDirectMessageColleagues() {
		isActivityPerformed = true;
		Intent personList = new Intent(activityRef.get(), AddCoworkerScreen.class);
		if(selectedUsers != null) {
			if (currentFeed != null)
				personList.putExtra("feedId", ((MModel) currentFeed).id);
			personList.putExtra("action", 1);
			personList.putExtra("list_type", 2);
            StringBuilder listTitle = new StringBuilder();
			CommonHelpers.appendContextStringAndText(this, R.string.select_str, listTitle, " ");
			CommonHelpers.putBuilderExtra(listTitle, ConfigurationCache.ColleaguePluralName, personList, "list_title");
			personList.putStringArrayListExtra("colleague_id_list",getSelectedUserIds());
		}

		personList.putExtra("isDirectMessage",true);
		personList.putExtra("canServerSearch",true);
		startActivityForResult(personList, 42);
	}

	private void openColleagueSelector() {
		isActivityPerformed = true;
		Intent personList = new Intent(activityRef.get(), AddCoworkerScreen.class);
		if(selectedUsers != null) {
			personList.putExtra("action", 1);
			personList.putExtra("list_type", 0);
			StringBuilder listTitle = new StringBuilder();
			CommonHelpers.appendContextStringAndText(this, R.string.select_str, listTitle, " ");
			CommonHelpers.putBuilderExtra(listTitle, ConfigurationCache.ColleaguePluralName, personList, "list_title");
			personList.putStringArrayListExtra("colleague_id_list",getSelectedUserIds());
		}

		personList.putExtra("isDirectMessage",true);
		personList.putExtra("canServerSearch",true);
		startActivityForResult(personList, 42);
	}

	private void openGifList() {
		Intent gifIntent = new Intent(activityRef.get(), GifListActivity.class);
        gifIntent.putExtra("fromShare", true);
		// The flag is set before the transition is overridden so it is not replaced by the base
		// activity's default animation.
		isActivityPerformed = true;
		isOverridePendingTransition = true;
		startActivityForResult(gifIntent, 10);
		overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
	}
	
	private void openIdeaCampaignSelector() {
		isActivityPerformed = true;
		Intent intent = new Intent(getApplicationContext(), SelectIdeaCampaign.class);
		if (ideaCampaignId != null && !ideaCampaignId.isEmpty())
			intent.putExtra("selected_id", ideaCampaignId);
		if (projectId != null && !projectId.isEmpty())
		    intent.putExtra("projectID", projectId);
		// The shared selection is cleared before launching so a result read from Cache reflects
		// only this pick.
		Cache.selectedIdeaCampaigns.clear();
		startActivityForResult(intent,231);
	}

	private void showSharePermission() {
		getSupportFragmentManager().beginTransaction().
				replace(R.id.blog_setting_container, NoteSharePermission.Companion.getObject(),
						"NoteSharePermission")
				.commit();
		findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
		// The tag records which action opened the settings panel.
		findViewById(R.id.blog_setting_container).setTag(actionType);
		updateHeaderBar(actionType, true);
	}

	private void openAudioRecorder() {
		Intent intent = new Intent(activityRef.get(), AudioRecordingForAttachment.class);
		intent.putExtra("convId", "");
		intent.putExtra("isChat", false);
		intent.putExtra("defaultMessage", "");
		intent.putExtra("fromCompose", true);
		isActivityPerformed = true;
		startActivityForResult(intent, 6);
	}

	private void openAwardCategories() {
		Intent intent = new Intent(activityRef.get(), AwardCategoryListScreen.class);
		if (awardSubCategory != null)
			intent.putExtra("selSubCat", awardSubCategory.id);
		intent.putExtra("isGreeting", isGreetingMode);
		isActivityPerformed = true;
		startActivityForResult(intent, 108);
	}

	/**
	 * Builds a local "FAV" feed from the given ids and message, with every other field left empty
	 * or false.
	 */
	private Feed createFavoriteFeed(String id, String entityId, String message, String messageType, String parentFeedId, String userId) {
		Feed feed = new Feed(id, "FAV", entityId, "", "",
				"", message, "", "Android", messageType,
				"", "", "", "",
				"", parentFeedId, userId, false, "",
				"", "", "", "", "false", 0, "false");

		feed.feedRawTitle = "";
        // The colleague is looked up with an empty id; when that lookup finds nothing, the header
        // title starts from an empty name.
        MUser userModel = MAColleaguesCache.getColleague("");
		String userName = userModel != null ? userModel.name : "";
		feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(userName, "", entityId,
				message, "", "", feed.feedRawTitle, "FAV");
		feed.feedHeaderMessage= UiUtility.processFeedHeaderMessage("");

		return feed;
	}

	/**
	 * Returns "EMPLOYEE_ONLY" only when maxAttachments is 1 and guests are enabled. With exactly
	 * one selected project, that project's own flag decides; otherwise the aggregate
	 * hasGuestEnabled decides. projectIds must be non-null, and with a single id, project must be
	 * non-null.
	 */
	private String resolveAudience(Project project) {
		if (projectIds.size() == 1) {
			if (project.isGuestEnabled && maxAttachments == 1)
				return "EMPLOYEE_ONLY";
		} else if (hasGuestEnabled && maxAttachments == 1) {
			return "EMPLOYEE_ONLY";
		}
		return "DEFAULT";
	}

	private String formatDate(Date date) {
		if (date != null) {
			// Formats as year/month/day, e.g. 2-digit month and day like 2024/03/07. A null date
			// gives an empty string.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			return formatter.format(date);
		}
		return  "";
	}

	/**
	 * Builds the folder's path from the root down by prepending each ancestor's name, e.g. folder
	 * "B" under "A" under parent id "0" gives [files label, "A", "B"]. The parent id "0" marks the
	 * top level and adds the files label. Stops early if a parent is not found in DocsCache, so
	 * the path may then start at a non-root folder. A parent chain that loops back on itself would
	 * recurse without end.
	 */
	private ArrayList<String> buildFolderPath(MFolder folder, ArrayList<String> path) {
		path.add(0, folder.name);
		if (folder.parentDocID != null && !folder.parentDocID.isEmpty()) {
			if (folder.parentDocID.equals("0"))
				path.add(0, getString(R.string.str_files));
			else {
				MFolder parent = (MFolder) DocsCache.masterDocsList.get(folder.parentDocID);
				if (parent != null)
					path = buildFolderPath(parent, path);
			}
		}
		return path;
	}

	private String extraText;
	private String extraValue;
	private AlertDialog alert;


	private ColorPickerView colorPickerCc;

	/**
	 * Merges the attachments returned in the intent's "updated_list" with the current selection.
	 */

	private void handleShareIntent(Intent receivedIntent) {
	    List<CustomGalleryItem> existingImages = new ArrayList<>();
	    List<CustomGalleryItem> mixedMediaImages = new ArrayList<>();
		List<CustomGalleryItem> existingVideo = new ArrayList<>();
		List<CustomGalleryItem> mixedMediaVideo = new ArrayList<>();
		List<CustomGalleryItem> existingAudio = new ArrayList<>();
	    List<CustomGalleryItem> existingFiles = new ArrayList<>();
	    List<CustomGalleryItem> deleteMedia = new ArrayList<>();

	    // This is read without a null check. Every branch below except the one where nothing
	    // matches the type iterates this list, so the intent must carry "updated_list".
	    ArrayList<CustomGalleryItem> mediaList = (ArrayList<CustomGalleryItem>) receivedIntent.getSerializableExtra("updated_list");
	    String mediaType = "";
		// A missing "mimetype" extra is appended as is, so the type never matches any branch
		// below. In that case only the sort, the attachment rebuild and the count update at the
		// end run.
		mediaType = CommonHelpers.newBuilderFromString(mediaType).append(receivedIntent.getStringExtra("mimetype")).toString();

	    // Outside the mixed "image/video" case, the current gallery is split by MIME prefix so
	    // that only the picked category can be replaced. Items over the 200 limit are reported and
	    // left out of every bucket, so they drop out of galleryItems when it is rebuilt.
	    if (!mediaType.equalsIgnoreCase("image/video")) {
	        if(galleryItems.size() > 0) {
	            StringBuilder fileNames = new StringBuilder();
	            boolean fileSizeExceeded = false;
	            for(CustomGalleryItem attachment : galleryItems) {
	                if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
	                    fileNames.append(attachment.fileName).append(",");
	                    fileSizeExceeded = true;
	                } else if(attachment.mimeType.startsWith("video")) {
	                    existingVideo.add(attachment);
	                } else if(attachment.mimeType.startsWith("image")) {
	                    existingImages.add(attachment);
	                } else if(attachment.mimeType.startsWith("audio")) {
	                    existingAudio.add(attachment);
	                } else if(attachment.mimeType.startsWith("application")) {
	                    existingAudio.add(attachment);
	                } else if(attachment.mimeType.startsWith("file")) {
	                    existingFiles.add(attachment);
	                } else if(attachment.mimeType.startsWith("text")) {
	                    existingFiles.add(attachment);
	                }
	            }
	            if (fileSizeExceeded) {
	                // The substring cuts the trailing comma added after the last name. This is
	                // reached only when at least one name was appended, so the length is at least
	                // 1.
	                Message msg = mHandler.obtainMessage(-1, 1, 1, fileNames.substring(0, fileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), Integer.valueOf(200)));
	                mHandler.sendMessage(msg);
	            }
	        }
	    }

	    if (mediaType.equalsIgnoreCase("image/video")) {
	        StringBuilder fileNames = new StringBuilder();
	        boolean fileSizeExceeded = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
	                fileNames.append(attachment.fileName).append(",");
	                fileSizeExceeded = true;
	            }else {
	                // Each attachment is built with the current time. The 2 ms sleep that follows
	                // keeps those times distinct between consecutive items, which matters because
	                // the combined list is later ordered by sortListByUpdatedTime.
	                attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	                mixedMediaImages.add(attachment);
					try {
					    Thread.sleep(2);
					} catch (Exception e) {
					    e.printStackTrace();
					}
	            }
	        }
	        if (fileSizeExceeded) {
	            Message msg = mHandler.obtainMessage(-1, 1, 1, fileNames.substring(0, fileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
	            mHandler.sendMessage(msg);
	        }
	    } else if (mediaType.startsWith("video")) {
	        mixedMediaVideo.addAll(existingVideo);
	        existingVideo.clear();
	        StringBuilder fileNames = new StringBuilder();
	        boolean fileSizeExceeded = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
	                fileNames.append(attachment.fileName).append(",");
	                fileSizeExceeded = true;
	            }else {
	                attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	                existingVideo.add(attachment);
					try {
					    Thread.sleep(2);
					} catch (Exception e) {
					    e.printStackTrace();
					}
	            }
	        }
	        if (fileSizeExceeded) {
	            Message msg = mHandler.obtainMessage(-1, 1, 1, fileNames.substring(0, fileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
	            mHandler.sendMessage(msg);
	        }
	        // If every returned video failed the size check, the method stops here and
	        // galleryItems and attachments stay as they were. The old videos are not marked for
	        // deletion in this case.
	        if (existingVideo.isEmpty()) {
	            return;
	        }
	    } else if (mediaType.startsWith("image")) {
	        // Unlike the video and file branches, there is no size check and no early return for
	        // images, audio or application. An empty returned list therefore clears that category,
	        // and all its old items are passed to removeAttachments.
	        mixedMediaVideo.addAll(existingImages);
	        existingImages.clear();
	        for (CustomGalleryItem attachment : mediaList) {
	            attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	            // Captured images go to selectedItems rather than the gallery bucket. Because of
	            // that they take no part in the id matching below and are never marked for
	            // deletion.
	            if(attachment.isCaptured){
					selectedItems.add(attachment);
				}else{
					existingImages.add(attachment);
				}
				try {
				    Thread.sleep(2);
				} catch (Exception e) {
				    e.printStackTrace();
				}
	        }
	    } else if (mediaType.startsWith("audio")) {
	        mixedMediaVideo.addAll(existingAudio);
	        existingAudio.clear();
	        for (CustomGalleryItem attachment : mediaList) {
	            attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	            existingAudio.add(attachment);
				try {
				    Thread.sleep(2);
				} catch (Exception e) {
				    e.printStackTrace();
				}
	        }
	    } else if (mediaType.startsWith("application")) {
	        mixedMediaVideo.addAll(existingAudio);
	        existingAudio.clear();
	        for (CustomGalleryItem attachment : mediaList) {
	            attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
	            existingAudio.add(attachment);
				try {
				    Thread.sleep(2);
				} catch (Exception e) {
				    e.printStackTrace();
				}
	        }
	    } else if (mediaType.startsWith("file")) {
	        mixedMediaVideo.addAll(existingFiles);
	        existingFiles.clear();
			StringBuilder videoFileNames = new StringBuilder();
			StringBuilder fileSizeFileNames = new StringBuilder();
			boolean hasVideoError = false;
			boolean hasSizeError = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            // Within "file" and "text" picks, videos are held to the 200 limit, while other
	            // files use the default check in checkForFileSize.
	            if (FileUtility.isVideo(FileUtility.getFileExtention(attachment.sdcardPath))) {
					if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
				        videoFileNames.append(attachment.fileName).append(",");
				        hasVideoError = true;
				    } else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}

				}else {
					if (FileUtility.checkForFileSize(attachment.fileSize)) {
				        fileSizeFileNames.append(attachment.fileName).append(",");
				        hasSizeError = true;
				    }else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}
	            }
	        }
			if (hasSizeError || hasVideoError) {
			    String videoSizeMsg = "";
			    String docSizeMsg = "";
			    if (hasVideoError) {
			        // The video and document errors are shown in one message, with the video part
			        // first and ended by a newline. When only the document error is present, the
			        // video part stays empty.
			        videoSizeMsg = videoFileNames.substring(0, videoFileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200") + "\n";
			    }
			    if (hasSizeError) {
			        docSizeMsg = fileSizeFileNames.substring(0, fileSizeFileNames.length() - 1) + " " + getString(R.string.error_in_uploading_large_file);
			    }
			    Message mg = mHandler.obtainMessage(-1, 1, 1, CommonHelpers.concatTwo(videoSizeMsg, docSizeMsg));
			    mHandler.sendMessage(mg);
			}
			// As with video, the method returns early when nothing in the pick passed the size
			// checks, and the previous files are kept.
			if (existingFiles.isEmpty()) {
	            return;
	        }
	    } else if (mediaType.startsWith("text")) {
	        mixedMediaVideo.addAll(existingFiles);
	        existingFiles.clear();
			StringBuilder videoFileNames = new StringBuilder();
			StringBuilder fileSizeFileNames = new StringBuilder();
			boolean hasVideoError = false;
			boolean hasSizeError = false;
	        for (CustomGalleryItem attachment : mediaList) {
	            if (FileUtility.isVideo(FileUtility.getFileExtention(attachment.sdcardPath))) {
					if (FileUtility.checkForFileSize(attachment.fileSize, 200)) {
				        videoFileNames.append(attachment.fileName).append(",");
				        hasVideoError = true;
				    } else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}

				}else {
					if (FileUtility.checkForFileSize(attachment.fileSize)) {
				        fileSizeFileNames.append(attachment.fileName).append(",");
				        hasSizeError = true;
				    }else {
				        attachment.attachmemt = Utility.getAttachment(attachment, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), pendingTitle, feedId);
				        existingFiles.add(attachment);
						try {
						    Thread.sleep(2);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}
	            }
	        }
			if (hasSizeError || hasVideoError) {
			    String videoSizeMsg = "";
			    String docSizeMsg = "";
			    if (hasVideoError) {
			        videoSizeMsg = videoFileNames.substring(0, videoFileNames.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200") + "\n";
			    }
			    if (hasSizeError) {
			        docSizeMsg = fileSizeFileNames.substring(0, fileSizeFileNames.length() - 1) + " " + getString(R.string.error_in_uploading_large_file);
			    }
			    Message mg = mHandler.obtainMessage(-1, 1, 1, CommonHelpers.concatTwo(videoSizeMsg, docSizeMsg));
			    mHandler.sendMessage(mg);
			}
			if (existingFiles.isEmpty()) {
	            return;
	        }
	    }

	    // In the mixed case the valid items are only appended to selectedItems. Nothing is
	    // removed, and galleryItems is left as it was.
	    if (mediaType.equalsIgnoreCase("image/video")) {
	        if (mixedMediaImages.size() > 0) {
				selectedItems.addAll(mixedMediaImages);
	        }
	    } else {
	        if (mediaType.startsWith("video")) {
	            // This is an O(n*m) match by id. Where an old item is still present, its earlier
	            // attachment object replaces the freshly built one on the new item.
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingVideo.size(); j++) {
	                    // The ids of the old items must not be null, since equals is called on
	                    // them.
	                    if (mixedMediaVideo.get(i).id.equals(existingVideo.get(j).id)) {
	                        existingVideo.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("image")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingImages.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingImages.get(j).id)) {
	                        existingImages.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("audio")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingAudio.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingAudio.get(j).id)) {
	                        existingAudio.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("application")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingAudio.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingAudio.get(j).id)) {
	                        existingAudio.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("file")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingFiles.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingFiles.get(j).id)) {
	                        existingFiles.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        } else if (mediaType.startsWith("text")) {
	            for (int i = 0; i < mixedMediaVideo.size(); i++) {
	                boolean isFound = false;
	                for (int j = 0; j < existingFiles.size(); j++) {
	                    if (mixedMediaVideo.get(i).id.equals(existingFiles.get(j).id)) {
	                        existingFiles.get(j).attachmemt = mixedMediaVideo.get(i).attachmemt;
	                        isFound = true;
	                        break;
	                    }
	                }
	                if (!isFound) {
	                    deleteMedia.add(mixedMediaVideo.get(i));
	                }
	            }
	        }
	        // galleryItems is rebuilt in a fixed order: video, image, audio (which includes
	        // application), then file. Buckets for categories that were not picked still hold the
	        // split from above, so those items are kept.
	        galleryItems.clear();
	        if (existingVideo.size() > 0) {
	            galleryItems.addAll(existingVideo);
	        }
	        if (existingImages.size() > 0) {
	            galleryItems.addAll(existingImages);
	        }
	        if (existingAudio.size() > 0) {
	            galleryItems.addAll(existingAudio);
	        }
	        if (existingFiles.size() > 0) {
	            galleryItems.addAll(existingFiles);
	        }
	    }
	    // The shown list combines captured or mixed selections, other attachments and the gallery.
	    // Sorting by updated time decides the display order regardless of which list an item came
	    // from.
	    ArrayList<CustomGalleryItem> tempList = new ArrayList<>();
	    if(selectedItems.size() > 0){
	        tempList.addAll(selectedItems);
	    }
	    if(attachmentItems.size() > 0){
	        tempList.addAll(attachmentItems);
	    }
	    tempList.addAll(galleryItems);
	    Cache.getInstance().sortListByUpdatedTime(tempList);
	    attachments.clear();
	    attachments.addAll(tempList);
	    if (mediaType.equalsIgnoreCase("image/video")) {
	        // Only the category just changed gets new thumbnails. An "application" pick refreshes
	        // the shared audio bucket. A "text" pick adds no thumbnails here even though its
	        // bucket was replaced.
	        createUploadModel(selectedItems);
	    } else if (mediaType.startsWith("video")) {
	        createUploadModel(existingVideo);
	    } else if (mediaType.startsWith("image")) {
	        createUploadModel(existingImages);
	    } else if (mediaType.startsWith("audio")) {
	        createUploadModel(existingAudio);
	    } else if (mediaType.startsWith("application")) {
	        createUploadModel(existingAudio);
	    } else if (mediaType.startsWith("file")) {
	        createUploadModel(existingFiles);
	    }
	    // The global count is updated before stale thumbnails are removed, so it already reflects
	    // the rebuilt list.
	    Cache.SELECTED_ATTACHMENT_COUNT = attachments.size();
	    if (deleteMedia.size() > 0) {
	        removeAttachments(deleteMedia);
	    }
	}


	/** Configures the rich text bar and the attachment options dialog. **/
	private void setupRichTextBar(SharedPreferences sharedPreferences) {
		// Sets up the rich text controls when isRichTextAllowed is set, and always wires the plus
		// button that opens the attachment options dialog.
		updateRichTextFlags();
		// Unboxing happens here, so isRichTextAllowed must be assigned before this runs or it
		// throws.
		if(isRichTextAllowed) {
			findViewById(R.id.rich_text_btn).setVisibility(View.GONE);
			if(imageActionEnabled && findViewById(R.id.image_action_btn) != null){
				findViewById(R.id.image_action_btn).setOnClickListener(v -> {
					// If the bar is shown and the text holds HTML, the user is asked to confirm
					// before formatting is lost. Plain text switches straight away.
					if(activityRef.get().findViewById(R.id.richTextBar).getVisibility()==View.VISIBLE) {
						if(Util.isHtml(messageInput.getHtml())) {
							discardDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), getString(R.string.discard), getString(R.string.alert_rich_text_to_plain));
							discardDialog.show();
						}else{
							switchToPlainText();
						}
					} else{
						// The "sticky" tag marks the bar as opened on purpose.
						findViewById(R.id.richTextBar).setTag("sticky");
						activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
						messageInput.setRichTextEnabled(true);
						switchToRichText();
					}
				});
			}
			// Direct messages and review posts restore the user's last rich text choice. When it
			// was never set, the default is rich text.
			if(isDirectMessage || extraReviewData != -1) {
				if(sharedPreferences.getBoolean("richTextSelectedByUser", true)){
					findViewById(R.id.richTextBar).setTag("sticky");
					activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
					messageInput.setRichTextEnabled(true);
					switchToRichText();
				}else{
					switchToPlainText();
				}
			}
		}else{
			findViewById(R.id.rich_text_btn).setVisibility(View.GONE);
		}

		findViewById(R.id.rich_text_bar_plus_btn).setOnClickListener(v -> {
			Utility.hideKeyboard(activityRef.get());
			AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
			builder.setTitle("");
			LayoutInflater inflater = activityRef.get().getLayoutInflater();
			View view_dialog_footer = inflater.inflate(R.layout.dialog_share_screen_footer,null);
			view_dialog_footer.findViewById(R.id.camera_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.attach_file_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.attach_gif_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.record_audio_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.gallery_dialog_btn).setOnClickListener(activityRef.get());
			view_dialog_footer.findViewById(R.id.hashtag_dialog_btn).setOnClickListener(activityRef.get());
			View attach_gif_dialog_btn = view_dialog_footer.findViewById(R.id.attach_gif_dialog_btn);
			// GIF attachments are hidden for any action type other than the listed post kinds, or
			// when the input's tag is not one of the comment, reply or respond resources. A null
			// action type or a null tag leaves the GIF option shown here.
			if(actionType!=null && !actionType.equals(getString(R.string.share_an_update)) && !actionType.equals(getString(R.string.str_ask_a_question))
					&& !actionType.equals("STORY_COLLECTION_REQUEST") && !actionType.equals(getString(R.string.send_direct_messages))
					&& messageInput.getTag()!=null
					&& (int)messageInput.getTag() != R.string.post_feed_comment
					&& (int)messageInput.getTag() != R.string.reply
					&& (int)messageInput.getTag() != R.string.str_respond){
				attach_gif_dialog_btn.setVisibility(View.GONE);
			}
			// The global GIF flag can hide the option even when the rules above allow it.
			if(!Engage.isGIFEnabled){
				attach_gif_dialog_btn.setVisibility(View.GONE);
			}
			View hashtag_dialog_btn = view_dialog_footer.findViewById(R.id.hashtag_dialog_btn);
			TextView hashCount = view_dialog_footer.findViewById(R.id.hashCount);
			// The hashtag option is always hidden in this dialog. hashCount is looked up but not
			// used.
			hashtag_dialog_btn.setVisibility(View.GONE);

			builder.setView(view_dialog_footer);
			alert = builder.create();
			alert.show();
			// A transparent window background lets the footer layout draw its own shape.
			alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		});
	}

	/**
	 * Connects a mention dropdown to a ChipGroup. The last child of the group is taken to be a
	 * non-chip view, so the latest chip sits at childCount - 2. Picked project ids are kept in
	 * both ccIds and the adapter's selection set, and they must stay in step.
	 */
	private void setupMentionInput(AutoCompleteTextView autoCompleteTextView, ChipGroup chipGroup) {
		chipGroup.setVisibility(View.VISIBLE);
		TeamPeopleSelector adapter = new TeamPeopleSelector(this, R.layout.mention_item_layout,this,ShareScreen.this,false,actionType);
		activeMentionInput = autoCompleteTextView;

		if (project != null) {
			// The current project is pre-selected in the adapter, which presumably keeps it from
			// being offered again. It is not added to ccIds.
			adapter.getSelectedUsersIds().add(((MModel) project).id);
		}

		// With a threshold of 1, suggestions start after one character. A width of -1 is
		// MATCH_PARENT.
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setDropDownVerticalOffset(UiUtility.dpToPx(activityRef.get(), 8.0F));
		autoCompleteTextView.setDropDownWidth(-1);
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
			// The query is cleared before the chip is added, so the chosen name is not left in the
			// field.
			autoCompleteTextView.setText("");

			MentionModel item = (MentionModel) parent.getItemAtPosition(position);
			Project p = (Project) item.getObj();
			// ccIds must be set before this input is used, or selecting a suggestion throws.
			ccIds.add(p.getId());
			addCcProjectChip(chipGroup, p.getId());
			updateToField(autoCompleteTextView);
		});

		autoCompleteTextView.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				adapter.updateOriginalList();
				autoCompleteTextView.showDropDown();
			} else {
				autoCompleteTextView.clearFocus();
			}
		});
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0) {
					int count = chipGroup.getChildCount();
					// A single child means no chips exist yet, only the trailing view.
					if (count == 1) { return; }
					count=count-2;
					LinearLayout ll = (LinearLayout) chipGroup.getChildAt(count);
					// Typing after a chip was highlighted for deletion cancels that highlight.
					if (ll.isEnabled()) {
						setChipDisabled(ll);
					}

				}
			}
		});
		// On delete key release: an enabled last chip is removed, otherwise it is highlighted and enabled first.
		autoCompleteTextView.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				// Only the key release is handled, so one press runs the logic once. The down
				// event is passed on so that normal deletion of text can still happen.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					return false;
				}
				int count = chipGroup.getChildCount();
				if (count > 0) {
					// True consumes the delete when no chip is present. The field's own text is
					// then not edited on release.
					if (count == 1) { return true; }
					count=count-2;
					LinearLayout ll = (LinearLayout) chipGroup.getChildAt(count);
					if (ll.isEnabled()) {
						// Removes the chip's id from both ccIds and the adapter selection so they
						// stay in step with the visible chips.
						ccIds.remove(((Project)ll.getTag()).id);
						TeamPeopleSelector selectorAdapter = (TeamPeopleSelector) autoCompleteTextView.getAdapter();
						selectorAdapter.getSelectedUsersIds().remove(((Project)ll.getTag()).id);
						chipGroup.removeViewAt(count);
					} else {
						// The first delete only greys and enables the last chip. A second delete
						// removes it.
						GradientDrawable gradientDrawable = (GradientDrawable) ll.getBackground();
						gradientDrawable.setColor(ContextCompat.getColor(activityRef.get(), R.color.grey));
						ll.setEnabled(true);
						ll.setBackground(gradientDrawable);
					}
				}
			}
			return false;
		});

	}

    private void setupMentionInput(AutoCompleteTextView input, final boolean isUserMode, final ChipGroup chipGroup) {
        chipGroup.setVisibility(View.VISIBLE);
        final TeamPeopleSelector adapter = new TeamPeopleSelector(this, R.layout.mention_item_layout, this, this, isUserMode, actionType);
        teamInput = input;
        // A threshold of 1 shows suggestions from the first typed character.
        input.setThreshold(1);
        input.setDropDownVerticalOffset(UiUtility.dpToPx(activityRef.get(), 8.0F));
        input.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        input.setAdapter(adapter);
        String pId = projectId;
        if (pId != null && !pId.isEmpty()) {
            ((TeamPeopleSelector) input.getAdapter()).getSelectedUsersIds().add(projectId);
            adapter.updateOriginalList();
        }
        input.setOnItemClickListener((adapterView, view, i, l) -> {
            // The typed text is cleared before the chip is added, so the search text does not
            // remain once the pick becomes a chip.
            input.setText("");
            final MentionModel mentionModel = (MentionModel) adapterView.getItemAtPosition(i);
            addChip(mentionModel, chipGroup);
            // A pick holds either an EngageUser or, on every other branch, a Project; the cast
            // below relies on that.
            if (mentionModel.getObj() instanceof EngageUser) {
                selectedUsers.add((EngageUser) mentionModel.getObj());
                ((TeamPeopleSelector) input.getAdapter())
                        .addSelectedMentionModelId(mentionModel);
                // The settings icon shows only once a user is picked while sending direct
                // messages.
                if (actionType != null && actionType.equals(getString(R.string.send_direct_messages))) {
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                }
            } else {
                projectIds.add(((Project) mentionModel.getObj()).getId());
                selectedProjects.add((Project) mentionModel.getObj());
                storeRecentModels();
                // The first project picked becomes the current project; later picks leave it as it
                // is.
                if (project == null)
                    project = (Project) mentionModel.getObj();
                // In award or greeting mode a picked team is not marked as selected in the
                // adapter; instead extras are set for all members of that team and the recognition
                // bundle is applied again, and that team becomes the current project.
                if (!awardPending && !isGreetingMode) {
                    ((TeamPeopleSelector) input.getAdapter())
                            .addSelectedMentionModelId(mentionModel);
                } else {
                    Project mProject = (Project) mentionModel.getObj();
                    extras.putBoolean("allMember", true);
                    extras.putString("projectId", mProject.id);
                    project = mProject;
                    applyRecognitionBundle(extras);
                }
                updateToField(input);
                // Run after every team pick, once the new team is already in selectedProjects.
                limitToTen(selectedProjects);
            }
        });
        input.setOnFocusChangeListener((view, b) -> {
            if (b) {
                input.showDropDown();
            } else {
                input.clearFocus();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    final int size = chipGroup.getChildCount();
                    // A group with one child holds only the input, so there is no chip to disable.
                    if (size !=1){
                        // Typing into the field disables the chip right before the input (size -
                        // 2), so a later delete re-enables it first instead of removing it.
                        LinearLayout inputChip = ((LinearLayout) chipGroup.getChildAt(size - 2));
                        if (inputChip.isEnabled())
                            setChipDisabled(inputChip);
                    }
                }
            }
        });
        input.setOnKeyListener((v, keyCode, event) -> {
            // Acts on key-up (any action other than ACTION_DOWN), so one press of delete is
            // handled once and not again on the matching down event.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() != KeyEvent.ACTION_DOWN) {
                final int size = chipGroup.getChildCount();
                if (size > 0) {
                    if (size != 1){
                        // The last child of the chip group is taken to be the text input, so the
                        // chip just before it sits at size - 2; a group with one child holds only
                        // the input and has no chip to delete.
                        LinearLayout inputChip = ((LinearLayout) chipGroup.getChildAt(size - 2));
                        // A first delete on a disabled chip only re-enables it with the grey
                        // background; a second delete removes it along with its user or project
                        // from every selection list, so one key press never removes a chip
                        // outright.
                        if (inputChip.isEnabled()) {
                            if (isUserMode) {
                                selectedUsers.remove(((MentionModel) inputChip.getTag()).getObj());
                                ((TeamPeopleSelector) input.getAdapter()).removeSelectedMentionModel(((MentionModel) inputChip.getTag()));
                                // Also drops the user's email id from the shared
                                // Cache.selectedComposeUsers, so the selection held outside this
                                // screen stays in step with the chips.
                                Cache.selectedComposeUsers.remove(((EngageUser) ((MentionModel) inputChip.getTag()).getObj()).emailId);
                            } else {
                                selectedProjects.remove(((MentionModel) inputChip.getTag()).getObj());
                                projectIds.remove(((Project) ((MentionModel) inputChip.getTag()).getObj()).getId());
                                ((TeamPeopleSelector) input.getAdapter()).removeSelectedMentionModel(((MentionModel) inputChip.getTag()));
                            }
                            chipGroup.removeViewAt(size - 2);
                            onChipGroupChanged(chipGroup);
                        } else {
                            GradientDrawable mGradientDrawable = (GradientDrawable) inputChip.getBackground();
                            mGradientDrawable.setColor(ContextCompat.getColor(activityRef.get(), R.color.grey));
                            inputChip.setEnabled(true);
                            inputChip.setBackground(mGradientDrawable);
                        }
                    }else {
                        // Consumes the key when only the input remains in the group, so delete on
                        // an empty field does nothing more.
                        return true;
                    }
                } else {
                    // Not consumed when the group has no children, so the key passes on to default
                    // handling.
                    return false;
                }
            }
            return false;
        });
    }

    private void addCcProjectChip(final ChipGroup projectChipsGroup, final String id) {
        // Looks in the team cache first and falls back to the search results lists (the team
        // picker's search fills searchListForShare).
        MConversation project = MATeamsCache.getProject(id);
        if(project == null) {
            project = MATeamsCache.getProjectFromSearchList(id);
        }
        if(project == null) {
            project = MATeamsCache.searchListForShare.getElement(id);
        }
        if(project != null) {
            ccNames.add(project.name);

            LinearLayout inputChip = (LinearLayout) LayoutInflater.from(activityRef.get()).inflate(R.layout.input_chip, null);
            ((TextView) inputChip.findViewById(R.id.textview)).setText(project.name);
            activeMentionInput.setHint("");
            inputChip.setTag(project);
            ((SimpleDraweeView) inputChip.findViewById(R.id.contact_item_image)).setVisibility(View.GONE);
            inputChip.findViewById(R.id.close_btn).setOnClickListener(view -> {
                projectChipsGroup.removeView((LinearLayout) view.getParent());
                // The removed chip's tag is cast to Project here, while addCcProjectChip tags it
                // with the MConversation from the teams cache.
                ccIds.remove(((Project) (((LinearLayout) view.getParent()).getTag())).id);
                ccNames.remove(((Project) (((LinearLayout) view.getParent()).getTag())).name);
                // When no cc team remains, the plus icon is hidden and the placeholder hint comes
                // back.
                if(ccIds.isEmpty()) {
                    findViewById(R.id.cc_plus_icon).setVisibility(View.GONE);
                    activeMentionInput.setHint(R.string.mangoprojects_display_name);
                }
            });
            setChipDisabled(inputChip);
            // Inserted before the last child so the text input stays last in the group, which the
            // key handlers rely on.
            projectChipsGroup.addView(inputChip,projectChipsGroup.getChildCount()-1);
        }
        ((TeamPeopleSelector) activeMentionInput.getAdapter()).getSelectedUsersIds().add(id);
    }

    private void attachGalleryItem(CustomGalleryItem item) {
        boolean exist;
        // The first pick creates the upload model and queues it; later picks add to the same
        // model.
        if (uploadModel == null) {
            // Screen types 207, 224 and 229 upload as attachments of pendingComment, and 230 as a plain
            // file; any other screen uploads as a story or a feed, according to isShareStory.
            if (screenType == 207 || screenType == 224 || screenType == 229) {
                uploadModel = new MAUploadModel(pendingComment, item, commentId, "Comment", feedId);
            } else if (screenType == 230) {
                uploadModel = new MAUploadModel(null, item, "", "File", "");
            } else if (isShareStory) {
                uploadModel = new MAUploadModel(feed, item, feedId, "Story", feedId);
            } else {
                uploadModel = new MAUploadModel(feed, item, feedId, "Feed", feedId);
            }

            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
            // A plain file upload is not mirrored into any feed or comment attachment list.
            if (uploadModel.modelType.equals("File"))
                return;

            Attachment attachment = item.attachmemt;
            if ((uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story")) && feed != null) {
                exist = false;
                // An attachment whose url is already present is merged in place rather than added,
                // so picking the same item twice leaves one entry.
                for (Attachment _attachment : feed.attachments) {
                    if (_attachment.url.equals(attachment.url)) {
                        _attachment.merge(attachment);
                        exist = true;
                        break;
                    }
                }

                if (exist)
                    return;

                feed.attachments.add(attachment);
            } else if (uploadModel.modelType.equals("Comment")) {
                // A comment upload with no pendingComment is only queued and not mirrored locally.
                if (pendingComment == null)
                    return;

                pendingComment.attachments.add(attachment);
            }
        } else {
            uploadModel.updateModelAttachmentList(item);
            // Once the model exists, status PICKED_UP makes the queue manager process it again with the
            // new item.
            if (uploadModel.status == MAUploadModel.PICKED_UP)
            {
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
            }

            if (uploadModel.modelType.equals("File"))
                return;

            Attachment attachment = item.attachmemt;
            // Unlike the first-pick branch, this covers only "Feed": "Story" models are not
            // mirrored here, and neither feed nor pendingComment is checked for null.
            if (uploadModel.modelType.equals("Feed")) {
                exist = false;
                for (Attachment _attachment : feed.attachments) {
                    if (_attachment.url.equals(attachment.url)) {
                        _attachment.merge(attachment);
                        exist = true;
                        break;
                    }
                }

                if (exist)
                    return;

                feed.attachments.add(attachment);
            } else if (uploadModel.modelType.equals("Comment")) {
                pendingComment.attachments.add(attachment);
            }
        }
    }

    private void removeBlogSettings(BlogSettingFragment mFragment) {
        findViewById(R.id.main_view).setVisibility(View.VISIBLE);
        if (mFragment != null) {
            // The fragment's temporary image path is kept only when no featured image is set yet
            // and the path is non-empty, so an existing choice is never overwritten.
            if(featuredImagePath == null && mFragment.getTempFilePath() != null && !mFragment.getTempFilePath().isEmpty()){
                featuredImagePath = mFragment.getTempFilePath();
            }
            getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
        }

        findViewById(R.id.blog_setting_container).setVisibility(View.GONE);
        updateHeaderBar(actionType, true);
    }

    private void openAddCoworkers(Boolean isNetxtTapped) {
        if(project != null) {
            Vector<EngageUser> users = Cache.getProjectMembers(project);
            // After Next with no members cached, a member request is sent instead of opening the
            // screen; request code 112 matches the one used for startActivityForResult below.
            if(isNetxtTapped && (users == null || users.size() == 0)) {
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "0");
                // Asks for up to 500 members starting at offset 0.
                RequestUtility.sendTeamMembersRequest(activityRef.get(), "500","0", project,112,null);
            } else {
                Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                Log.d("AdvancedTaskDetails", "gotResponse(): projectMemeberList :: $projectMemeberList");
                intent.putExtra("action", 1);
                intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                intent.putExtra("list_type", 1);
                intent.putExtra("projectId", project.id);
                intent.putExtra("fromAward", true);
                intent.putExtra("isFooter", true);
                intent.putExtra("canServerSearch", true);

                // Set before the activity starts, since the result comes back to this screen under
                // request code 112.
                isActivityPerformed = true;
                startActivityForResult(intent,112);
            }
        }
    }

    private void showEditMode(String editTxt,Object type){

        // Header title follows the edit type; any type not listed falls back to the comment edit
        // title.
        updateHeaderBar(getString(type.equals(R.string.edit_feed) ? R.string.edit_feed : type.equals(R.string.edit_answer) ? R.string.edit_answer : type.equals(R.string.edit_reply) ? R.string.edit_reply : type.equals(R.string.edit_poll) ? R.string.edit_poll : R.string.edit_comment) ,false);

        composeLayout.setVisibility(View.GONE);

        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);

        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        if(!Engage.isGuestUser && canShowGuestInfo) {
            // Guest info for the feed shows only when the feed's team has guests and its
            // visibility is unset or "DEFAULT"; otherwise the team is looked up by projectId in
            // the cache, then in the search list.
            if(currentFeed != null && currentFeed.convHasGuestUsers && (currentFeed.prjFeedVisibility == null || currentFeed.prjFeedVisibility.equals("DEFAULT"))) {
                contentLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                String addToThisString = getString(R.string.this_team);
                if(currentFeed != null && currentFeed.convName != null && !currentFeed.convName.isEmpty())
                    addToThisString = currentFeed.convName;
                ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setText(String.format(getString(R.string.str_has_guest_users),addToThisString));
            } else {
                Project project = MATeamsCache.getProject(projectId);
                if(project == null) {
                    project = MATeamsCache.getProjectFromSearchList(projectId);
                }
                if(project != null && project.hasGuestUsers) {
                    contentLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                    String addToThisString = getString(R.string.this_team);
                    if(project.name != null && !project.name.isEmpty())
                        addToThisString = project.name;
                    ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setText(String.format(getString(R.string.str_has_guest_users),addToThisString));
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);

        findViewById(R.id.adjust_space).setVisibility(View.VISIBLE);

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setTag(type);
        messageInput.setHint(type.equals(R.string.edit_feed) ? R.string.str_edit_feed_hint : type.equals(R.string.edit_answer) ? R.string.str_write_answer :
                type.equals(R.string.edit_reply) ? R.string.str_reply_hint : R.string.str_write_comment);
        showFooterLayout();
        if(editTxt != null && editTxt.length() > 0) {
            // The text is HTML as the lists show it: with isRichTextAllowed it is loaded as HTML;
            // otherwise it is set as the text it shows. This unboxes a Boolean, so a null value
            // throws here.
            if(isRichTextAllowed){
                messageInput.fromHtml(editTxt);
                messageInput.setRichTextEnabled(true);

                // The comment's content type wins; the feed's is only used when editing no comment.
                if((comment != null && comment.msgContentType.equals("RICH")) || (comment == null && currentFeed != null && currentFeed.msgContentType.equals("RICH")))
                {
                    findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
                    switchToRichText();
                }else
                {
                    findViewById(R.id.richTextBar).setVisibility(View.GONE);
                    switchToPlainText();
                }
            }else{
                messageInput.setText(KUtility.INSTANCE.fromHtml(editTxt).toString());
            }

            // Puts the cursor at the end of the loaded text.
            messageInput.setSelection(messageInput.getText().length());
            Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
        }
        // Editing a poll turns off the GIF choice and resets the rich text editor.
        if(type.equals(R.string.edit_poll)){
            clearGifSelection();
            resetRichTextEditor();
        }
        if(mentionAdapter != null) {
            launchCameraCapture();
        }
        messageInput.setAdapter(mentionAdapter);

        if(currentFeed != null && currentFeed instanceof  DirectMessage) {
            // Approval direct messages cannot be edited further: the footer and the pen edit
            // button are hidden.
            if (((DirectMessage) currentFeed ).isApprovalDM) {
                findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
                TextView editBtn = headerBar.getActionBtnTextByTag(R.string.fal_fa_pen_nib);
                if (editBtn != null) {
                    editBtn.setVisibility(View.GONE);
                }

            }

        }

    }

    private void showShareUpdate(String type, String projectId){
        updateHeaderBar(type,  true);
        setupTeamPeopleButtons();
        resetSelections();
        ccLayout.setVisibility(View.GONE);
        composeLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        updateGifVisibility(false);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        messageInput.setTag(R.string.share_an_update);
        messageInput.setHint(R.string.enter_your_update_here);
        setupShareWithTeam();
        addProjectId(projectId);
        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());

        if(projectId != null) {
            // "-1" stands for no team: the settings cog is hidden and posting is allowed for
            // anyone but a guest.
            if (projectId.equals("-1")) {
                if (headerBar.getActionBtnByTag(R.string.fa_cog) != null) {
                    headerBar.getActionBtnByTag(R.string.fa_cog).setVisibility(View.GONE);
                }
                contentLayout.setVisibility(View.GONE);
                canPost = !Engage.isGuestUser;
                if(mentionAdapter != null) {
                    launchCameraCapture();
                }
            } else {
                // With a real team the first visibility option is chosen, and its label is
                // rewritten as "all" plus the lower-cased members text.
                selectedIndex = 0;
                if (!Engage.isGuestUser) {
                    EngageApp.getAppType();
                }
                String category[];
                category = getResources().getStringArray(R.array.feed_visibility);
                StringBuilder builder = new StringBuilder();
                CommonHelpers.appendContextStringAndText(this, R.string.all, builder, " ");
                category[0] = builder.append(getString(R.string.members_txt).toLowerCase()).toString();
                isPasscodeExpired(projectId);
                if(mentionAdapter != null) {
                    launchCameraCapture();
                }
            }
        } else {
            if(!Engage.isGuestUser) {
                if(mentionAdapter != null) {
                    mentionAdapter.setTeamMentionFlag(false);
                }
            } else {
                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if(mentionAdapter != null) {
                    launchCameraCapture();
                }
            }
        }


        // An existing feed message fills the input before the adapter and compose fields are set
        // up.
        if(feed != null && (feed.feedMessage != null && feed.feedMessage.length() > 0)){
            messageInput.setText(feed.feedMessage);
        }
        messageInput.setAdapter(mentionAdapter);

        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);

        resetRichTextEditor();
        initComposeFields();
        hideTeamSelectorIfUpdatesDisabled();
        updateHashTagLayout();
        // Run last so the last saved compose message is restored over the setup above.
        restoreLastComposeMsg();
    }

    private void cacheDirectMessage(String id, String senderId, String body, String headerTitle,
            String ownerId, String createdDate, String modifiedDate, String extra,
            String msgContentType) {
        // Builds a local direct message to show at once; the literal arguments are fixed values
        // for a message created on Android.
        final DirectMessage mDirectMsg = new DirectMessage(id,
                "LST",
                senderId,
                body,
                "",
                "",
                headerTitle,
                "",
                "Android",
                ownerId,
                "",
                "",
                "",
                "",
                "",
                createdDate,
                modifiedDate,
                false,
                "",
                "",
                "",
                "",
                "",
                "false",
                extra,
                0,
                "false"
        );

        mDirectMsg.feedRawTitle = "";
        // A new message starts with its update time equal to its creation time.
        mDirectMsg.updatedAt = mDirectMsg.createdAt;
        mDirectMsg.isDraft = isDraft;
        mDirectMsg.msgContentType = msgContentType;
        mDirectMsg.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(headerTitle,
                mDirectMsg,
                "",
                false);
        mDirectMsg.feedHeaderMessage = UiUtility.processFeedHeaderMessage(body);

        // Takes feed's attachment list itself, so feed must be set before this runs.
        mDirectMsg.attachments = feed.attachments;
        // Attachments are filtered only when there is at least one.
        if(!mDirectMsg.attachments.isEmpty())
            Utility.filterAttachments(mDirectMsg);

        // Add the new message to the master feed list and merge it into the direct message list.
        FeedsCache.getMasterFeedsList().put(feedId, mDirectMsg);
        FeedsCache.getInstance().mergeDirectMessageList(mDirectMsg);
    }


    //Share Poll

    /**
     * @param msg         Message text
     * @param projectFeed True - Share in Project/Team <br> False - Share in Fav
     */
    private void sharePoll(String msg, boolean projectFeed) {
        // A poll needs a non-empty question; a null or empty message skips straight to the
        // mandatory-field toast for the poll question.
        String message;
        if (msg != null && msg.length() > 0) {

            messageText = msg;
            // The composed text is kept in Cache.lastComposeMsg before any validation, so the
            // draft survives even if the toast stops the send.
            Cache.lastComposeMsg = messageInput.getText();

            PollSettingFragment pollSettingFragment = getPollSettingFragment();

            // With no gallery items and no selected items, the poll is sent at once with an empty
            // attachment list ("[]") and no upload model.
            if (galleryItems.size() <= 0 && selectedItems.size() <= 0) {
                String isValidCustomChoice = "";

                String customChoice = "";

                // An empty result from the custom-choice check means the choice is valid; any
                // other text is the error shown in the toast.
                if (pollSettingFragment.isCustomPollChoice()) {
                    customChoice = pollSettingFragment.getCustomeTxt();
                    isValidCustomChoice = UiUtility.checkCustomChoiceValidity(customChoice, activityRef.get());
                }

                if (isValidCustomChoice.length() == 0) {

                    // The entity type is a string resource id chosen by whether this is a team
                    // post, not by the projectFeed argument.
                    int entityType = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;

                    final String pollMultipleVote = pollSettingFragment.isPollMultiplVoteAllowed() ? "YES" : "NO";
                    final String customPollChoice = pollSettingFragment.isCustomPollChoice() ? "YES" : "NO";
                    final String commentAllow = pollSettingFragment.isPollCommentAllowed() ? "YES" : "NO";

                    final String notifyPollResult = pollSettingFragment.isPollNotifyVoteAllowed();

                    // A project poll takes its visibility from the project; a poll shared with
                    // followers has no project name, id or visibility.
                    if (projectFeed) {
                        String projectName = project.name;
                        String projectId = project.id;

                        String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", projectName, "", msg, projectId);
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                        feed.prjFeedVisibility = resolveAudience(project);
                    } else {
                        String projectName = "";
                        String projectId = "";

                        String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", projectName, "", msg, projectId);
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, projectId, projectName, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                        feed.prjFeedVisibility = "";
                    }

                    applyPollSettings();
                    // The local feed is added at position 0 of both the feed list and the wall
                    // before the server request, so it shows at once.
                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    // App type 7 also lists the new feed among notifications.
                    if (EngageApp.getAppType() == 7)
                        FeedsCache.getInstance().addNotificationFeed(feed);

                    // The close time is divided by 1000, so a value of 1700000000000 is sent as
                    // "1700000000"; 0 means no close time and sends an empty string.
                    final String closeTime = pollSettingFragment.getPollCloseTime() != 0 ? CommonHelpers.newBuilderFromString("").append(pollSettingFragment.getPollCloseTime() / 1000).toString() : "";

                    RequestUtility.sendCreatePollFeedRequest(msg, projectIds, feed.prjFeedVisibility, pollMultipleVote, closeTime, customChoice, customPollChoice, commentAllow, "[]", entityType, feedId, activityRef.get(), notifyPollResult, selectedHashTagsText(), pollSettingFragment.getResultFormatChoice());

                    finishOrWait();
                    return;
                }
                Utility.showMandatoryFieldToast(activityRef.get(), isValidCustomChoice);
                return;
            }

            // Media is selected but no upload has started yet, so the attachment ids come from
            // whatever is already on the feed.
            if (uploadModel == null) {

                String isValidCustomChoice = "";

                String customChoice = "";

                if (pollSettingFragment.isCustomPollChoice()) {
                    customChoice = pollSettingFragment.getCustomeTxt();
                    isValidCustomChoice = UiUtility.checkCustomChoiceValidity(customChoice, activityRef.get());
                }

                if (isValidCustomChoice.length() == 0) {

                    int entityType = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;

                    final String pollMultipleVote = pollSettingFragment.isPollMultiplVoteAllowed() ? "YES" : "NO";
                    final String customPollChoice = pollSettingFragment.isCustomPollChoice() ? "YES" : "NO";
                    final String commentAllow = pollSettingFragment.isPollCommentAllowed() ? "YES" : "NO";

                    final String notifyPollResult = pollSettingFragment.isPollNotifyVoteAllowed();

                    // feedRequestResponse is set before reading the attachment ids, and the ids
                    // decide between waiting for an upload and sending the poll now.
                    feed.feedRequestResponse = 1;
                    Object[] responseJson = Utility.getAttachmentIds(feed);
                    @SuppressWarnings("unchecked")
                    ArrayList<String> ids = (ArrayList<String>) responseJson[1];
                    // When ids come back and attachments are pending, the poll is handed to a new
                    // upload model and marked as sent instead of being requested here.
                    if (ids != null && ids.size() > 0) {
                        if (attachments.size() > 0) {
                            createUploadModel(attachments);

                            if (projectFeed) {
                                String projectName = project.name;
                                String projectId = project.id;

                                String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", projectName, "", msg, projectId);
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = resolveAudience(project);
                            } else {
                                String projectName = "";
                                String projectId = "";

                                String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", projectName, "", msg, projectId);
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, projectId, projectName, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = "";
                            }
                            applyPollSettings();
                            // The model is fetched again from the queue manager by id so the
                            // message and project ids are written onto the queued copy of the
                            // feed.
                            MAUploadModel uploadModel = MAUploadModelQManager.getInstance().getModelById(this.uploadModel.modelId);
                            ((Feed) uploadModel.modelObj).feedMessage = msg;
                            ((Feed) uploadModel.modelObj).projectIdList = new ArrayList<>(projectIds);
                            uploadModel.isSendClicked = true;
                        }
                    } else {
                        // With no attachment ids the poll is sent now, using the ids JSON in
                        // responseJson[0] in place of "[]".
                        if (projectFeed) {
                            feed.prjFeedVisibility = resolveAudience(project);
                        } else {
                            feed.prjFeedVisibility = "";
                        }
                        applyPollSettings();
                        final String closeTime = pollSettingFragment.getPollCloseTime() != 0 ? CommonHelpers.newBuilderFromString("").append(pollSettingFragment.getPollCloseTime() / 1000).toString() : "";
                        RequestUtility.sendCreatePollFeedRequest(msg, projectIds, feed.prjFeedVisibility, pollMultipleVote, closeTime, customChoice, customPollChoice, commentAllow, (String) responseJson[0], entityType, feedId, activityRef.get(), notifyPollResult, selectedHashTagsText(), pollSettingFragment.getResultFormatChoice());
                    }

                    finishOrWait();
                    return;
                }
                Utility.showMandatoryFieldToast(activityRef.get(), isValidCustomChoice);
                return;
            }

            // An upload model already exists, so the poll rides on the upload; only the custom
            // choice is checked again.
            String newText;
            if (pollSettingFragment.isCustomPollChoice()) {
                String customStr = pollSettingFragment.getCustomeTxt();
                newText = UiUtility.checkCustomChoiceValidity(customStr, activityRef.get());
            } else {
                newText = "";
            }
            if (newText.length() == 0) {
                if (projectFeed) {
                    String projectName = project.name;
                    String projectId = project.id;

                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", projectName, "", msg, projectId);
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                    feed.prjFeedVisibility = resolveAudience(project);
                } else {
                    String projectName = "";
                    String projectId = "";

                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", projectName, "", msg, projectId);
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, projectId, projectName, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                    feed.prjFeedVisibility = "";
                }
                feed.feedRequestResponse = 1;

                applyPollSettings();

                MAUploadModel uploadModel = MAUploadModelQManager.getInstance().getModelById(this.uploadModel.modelId);
                ((Feed) uploadModel.modelObj).feedMessage = msg;
                ((Feed) uploadModel.modelObj).projectIdList = new ArrayList<>(projectIds);
                uploadModel.isSendClicked = true;

                // The feed request goes through the queue manager so it waits for the upload, and
                // it is still added to the caches at position 0.
                MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);

                if (EngageApp.getAppType() == 7)
                    FeedsCache.getInstance().addNotificationFeed(feed);

                finishOrWait();
                return;
            }
            // A non-empty validation result falls through to the single toast at the end of the
            // method.
            message = newText;
        } else {
            StringBuilder mandatoryMsg = new StringBuilder();
            CommonHelpers.appendContextStringAndText(ShareScreen.this, R.string.please_enter, mandatoryMsg, " ");
            message = mandatoryMsg.append(getString(R.string.str_poll_question)).toString();
        }
        Utility.showMandatoryFieldToast(activityRef.get(), message);
    }

    //Upload Model
    private void createUploadModel(Collection<? extends CustomGalleryItem> images) {
        // Null or empty image collections are ignored, so no upload model is created and the feed
        // or comment attachments stay untouched.
        if (images != null && images.size() > 0) {
            // The first call builds and queues a new model; later calls only extend the existing
            // one, so the feed or comment keeps one model for its whole lifetime.
            if (uploadModel == null) {

                // The screen type picks the owner of the upload: types 207, 224 and 229 attach to
                // pendingComment, type 230 has no owner object, and every other type attaches to the
                // feed as either a Story or a Feed.
                switch (screenType) {
                    case 207:
                    case 224:
                    case 229:
                        uploadModel = new MAUploadModel(pendingComment, images, commentId, "Comment", feedId);
                        break;
                    case 230:
                        uploadModel = new MAUploadModel(null, images, "", "File", "");

                        break;
                    default:
                        uploadModel = isShareStory ? new MAUploadModel(feed, images, feedId, "Story", feedId) : new MAUploadModel(feed, images, feedId, "Feed", feedId);
                        break;
                }
                MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);

                // Clearing the owner's attachments here means the list is rebuilt only from the
                // images passed in, so attachments present before the first upload model are
                // dropped.
                if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story")) {
                    feed.attachments.clear();
                } else if (uploadModel.modelType.equals("Comment")) {
                    pendingComment.attachments.clear();
                }

                //existing attachments code
                for (CustomGalleryItem image : images) {
                    Attachment attach = image.attachmemt;
                    //a bit trick to trigger multimedia upload for items whose upload was failed previously
                    if (attach.status == Attachment.UPLOAD_FAILURE) {
                        // UPLOAD_FAILURE is reset to WAITING so that items whose upload failed before are
                        // sent again; every other status is left as it is.
                        attach.status = Attachment.WAITING;
                    } else {
                        attach.status = attach.status;
                    }

                    if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story")) {
                        feed.attachments.add(attach);
                    } else if (uploadModel.modelType.equals("Comment")) {
                        pendingComment.attachments.add(attach);
                    }
                }
            } else {
                // The model is already queued, so its attachment list is updated in place instead
                // of creating a second model.
                uploadModel.updateModelAttachmentList(images);
                // Only a model whose status is PICKED_UP is handed back to the queue manager for
                // processing; a model in any other status just has its list updated.
                if (uploadModel.status == MAUploadModel.PICKED_UP) {
                    MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
                }

                ArrayList<Attachment> tempList;
                // Only the exact type "Feed" is merged here, so a "Story" model gets no new feed
                // attachments on this path.
                if (uploadModel.modelType.equals("Feed")) {
                    if (feed.attachments != null && feed.attachments.size() > 0) {
                        // The lookup runs against a snapshot of the attachments that existed
                        // before this call, so duplicates within the images passed in are not
                        // caught against each other.
                        tempList = new ArrayList<>(feed.attachments);

                        Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + feed.attachments.size());

                        boolean isPresent;
                        for (CustomGalleryItem image : images) {
                            isPresent = false;
                            for (int j = 0; j < tempList.size(); j++) {
                                // Attachments are matched by url; an image whose url is already on
                                // the feed is skipped, so picking the same file twice does not add
                                // it twice.
                                if (tempList.get(j).url.equals(image.attachmemt.url)) {
                                    isPresent = true;
                                    break;
                                }
                            }
                            if (!isPresent) {
                                Attachment attachment = image.attachmemt;
                                if (attachment.status == Attachment.UPLOAD_FAILURE) {
                                    attachment.status = Attachment.WAITING;
                                } else {
                                    attachment.status = attachment.status;
                                }
                                Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                                feed.attachments.add(attachment);
                            } else {
                                Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                            }
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + feed.attachments.size());
                        tempList.clear();
                    } else {
                        // The feed had no attachments, so every image is added without checking
                        // for duplicates or resetting status 2.
                        feed.attachments = new ArrayList<>();

                        for (CustomGalleryItem image : images) {
                            Attachment attachment = image.attachmemt;
                            attachment.status = attachment.status;
                            feed.attachments.add(attachment);
                        }
                    }
                } else if (uploadModel.modelType.equals("Comment")) {
                    if (pendingComment.attachments != null && pendingComment.attachments.size() > 0) {
                        tempList = new ArrayList<>(pendingComment.attachments);

                        Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + pendingComment.attachments.size());

                        boolean isPresent;
                        for (CustomGalleryItem image : images) {
                            isPresent = false;
                            for (int j = 0; j < tempList.size(); j++) {
                                if (tempList.get(j).url.equals(image.attachmemt.url)) {
                                    isPresent = true;
                                    break;
                                }
                            }
                            if (!isPresent) {
                                Attachment attachment = image.attachmemt;
                                if (attachment.status == Attachment.UPLOAD_FAILURE) {
                                    attachment.status = Attachment.WAITING;
                                } else {
                                    attachment.status = attachment.status;
                                }
                                Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                                pendingComment.attachments.add(attachment);
                            } else {
                                Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                            }
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + pendingComment.attachments.size());
                        tempList.clear();
                    } else {
                        // This branch adds to pendingComment.attachments without creating the list, so
                        // the list must not be null when it is empty.
                        for (CustomGalleryItem image : images) {
                            Attachment attachment = image.attachmemt;
                            if (attachment.status == Attachment.UPLOAD_FAILURE) {
                                attachment.status = Attachment.WAITING;
                            } else {
                                attachment.status = attachment.status;
                            }
                            pendingComment.attachments.add(attachment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides or shows the idea-campaign title row, but only while the title view is tagged
     * post_an_idea.
     */
    private void updateIdeaCampaignTitle(final MModelVector<IdeaCampaign> list, boolean animate) {
        int viewConstant=Utility.getViewTag(findViewById(R.id.action_title_idea));
        if(viewConstant==R.string.post_an_idea) {
            // The row collapses only when there are no campaigns and no team is chosen in the
            // header; otherwise it is shown with a "select campaign" title.
            if (list.isEmpty() && !isHeaderTeamSelected) {
                if (animate) {//Collapse
                    ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(findViewById(R.id.title_layout_idea), getResources().getInteger(
                            android.R.integer.config_longAnimTime), ExpandCollapseAnimation.COLLAPSE, activityRef.get());
                    findViewById(R.id.title_layout_idea).startAnimation(expandCollapseAnimation);
                } else {
                    findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
                }

            } else {//Expand

                findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                CommonHelpers.appendContextStringAndText(ShareScreen.this, R.string.select_str, builder, " ");
                builder.append(getString(R.string.str_idea_campaign));
                String title = builder.toString();
                ((TextView) findViewById(R.id.action_title_idea)).setText(title);
            }
        }
    }

    /**
     * Once a conversation feed exists and topic-based DMs are off, the message becomes a comment
     * on that feed; otherwise it is sent as a new direct message.
     */
    private void sendComment(boolean isForwared) {

        if (createdFeedId != null && !ConfigurationCache.dmTopicBaseEnabled) {
            feedId = createdFeedId;
            // The extras are updated with the new feed id so later steps on this screen use the
            // created conversation.
            extras.putString("feedId", feedId);
            // Each new comment takes a fresh negative temporary id, for example -5 after -4, which
            // cannot clash with positive ids from the server.
            commentId = String.valueOf(--Constants.tempId);

            FeedCommentCreator feedComment = new FeedCommentCreator();
            pendingComment = feedComment.createComment(commentId, "", Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()),
                    Utility.getFelixID(activityRef.get()), getMyImageUrl(), false, 0, false);

            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            // If the feed is not in the cache, a local direct-message feed is built and then read
            // back, so the comment has a parent to attach to.
            if (feed == null) {
                ArrayList<EngageUser> recipientList = selectedUsers;
                cacheDirectMessage(feedId, Engage.myFullName, "", Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), "", getMyImageUrl(), joinUserNames(recipientList), messageInput.isRichTextEnabled() ? "RICH" : "PLAIN");
                feed = FeedsCache.getInstance().getFeed(feedId);
            }
            if (feed != null)
                feed.comments.add(pendingComment);
            // gifList keeps exactly one entry, the first media path, each time a comment is sent.
            pendingComment.gifList.clear();

            pendingComment.gifList.add(getFirstMediaPath());
            if (pendingComment.attachments == null)
                pendingComment.attachments = new ArrayList<>();

            pendingComment.attachments.clear();

            if (attachmentItems.size() > 0) {
                for (int i = 0; i < attachmentItems.size(); i++) {
                    CustomGalleryItem attachment = attachmentItems.get(i);
                    // Attachments are added only if they are not already present, so a picked item
                    // is never listed twice.
                    if (!pendingComment.attachments.contains(attachment.attachmemt))
                        pendingComment.attachments.add(attachment.attachmemt);
                }
            }
            // An upload model that already exists is moved over to this comment: its owner,
            // lowercase "comment" type, id and feed id are all replaced.
            if (uploadModel != null) {
                uploadModel.modelObj = pendingComment;
                uploadModel.modelType = "comment";
                uploadModel.modelId = pendingComment.id;
                uploadModel.feedId = feedId;

                if (uploadModel.galleryList != null && !uploadModel.galleryList.isEmpty()) {
                    for (CustomGalleryItem img : uploadModel.galleryList) {
                        Attachment attach = img.attachmemt;
                        // Each gallery attachment is tagged with the new comment and feed ids so
                        // the upload result can be matched back to them.
                        attach.commentID = commentId;
                        attach.feedID = feedId;
                        pendingComment.attachments.add(attach);
                    }
                }
            }

            sendComment(0);
        } else
            sendDirectMessage(isForwared);
    }

    private void updateActionButton(boolean isItemSelected, boolean isItemChanged) {
        // Only screen type 230 has a send button that depends on attachments; every other screen
        // type leaves it alone.
        if (screenType == 230) {
            Button sendWhileChat = headerBar.getActionButton();
            if (sendWhileChat != null) {
                boolean isActionEnabled;
                if (isItemSelected) {
                    // The button is enabled only when an item is selected, attachments exist and
                    // the button is currently disabled; otherwise nothing changes.
                    if (!(attachments.size() <= 0 || sendWhileChat.isEnabled())) {
                        isActionEnabled = true;
                    } else
                        return;
                } else {
                    // Deselecting disables the button only while it is enabled; a changed item
                    // disables it outright, and an unchanged item disables it only when no
                    // attachments remain.
                    isActionEnabled = false;
                    if (isItemChanged) {
                        if (!sendWhileChat.isEnabled()) {
                            return;
                        }
                    } else {
                        if (attachments.isEmpty()) {
                            if (!sendWhileChat.isEnabled()) {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
                sendWhileChat.setEnabled(isActionEnabled);
            }
        }
    }

    final private int ACTION_CODE = 225;

    private void showShareOptionsDialog(final String[] options) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(),R.style.AppCompatAlertDialogStyle);
        builder.setIcon(0);
        builder.setTitle(getString(R.string.str_share));

        builder.setSingleChoiceItems(options, selectedIndex, (dialog, which) -> {

            getString(R.string.share_with_format, getString(R.string.everyone));

            if (options[which].equals(getString(R.string.to_all_my_followers)))
                ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
            else
                ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));

            applyShareTarget(options, which);

            dialog.dismiss();
            // Any share target change clears the idea campaign and its title.
            ideaCampaignId = null;
            setIdeaCampaignTitle("");
        });

        AlertDialog alertDialog = builder.show();
        // The dialog can only be closed by picking an option.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        // If nothing was chosen before the dialog closes, the first option becomes the selection,
        // so selectedIndex never stays negative afterwards.
        alertDialog.setOnDismissListener(dialog -> {
            if(selectedIndex < 0) {
                selectedIndex = 0;
            }
        });
    }

    /**
     * Returns true when the list is null or empty, or when no entry has the same id.
     */
    private boolean isUserNotSelected(EngageUser engageUser){
        if(selectedUsers != null){
            if(selectedUsers.isEmpty()){
                return true;
            }
            for(int i=0,len=selectedUsers.size(); i<len; i++){
                if(engageUser.id.equals(selectedUsers.get(i).id)){
                    return false;
                }
            }
            return true;
        }else{
            return true;
        }
    }

    private boolean isNonReaderPost(String postId, Bundle bundle) {
        // Needs a non-empty post id and no "fromReader" flag in the bundle. The bundle must not be
        // null.
        return postId != null && !postId.isEmpty() && !bundle.getBoolean("fromReader");
    }
    private void openCoreValueSelection() {

        Intent intent = new Intent(activityRef.get(), SelectCoreValueListScreen.class);
        intent.putExtra("selectedCoreValues",selectedCoreValues);
        // Sets isActivityPerformed before leaving for the core value picker, the same as the other
        // screens opened from here.
        isActivityPerformed = true;
        startActivityForResult(intent, 109);
    }
    private String formatTime(Date time){
        if (time != null)
        {
            // 24-hour hours and minutes, for example 14:05. A null date gives an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(time);
        }
        return "";
    }
    private void applyRecognitionBundle(Bundle bundle) {
        boolean allMember = bundle.getBoolean("allMember");
        boolean specificMember = bundle.getBoolean("specificMember");
        // Only bundles flagged for all members or for specific members change the recipient chip.
        // Any other bundle leaves the screen untouched.
        if(!allMember && !specificMember)
            return;
        String name = "";
        projectId = bundle.getString("projectId");
        if(MATeamsCache.getProject(projectId)!=null)
            project= MATeamsCache.getProject(projectId);
        if(project != null) {
            if(allMember) {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
                name = String.format(getString(R.string.all_team_member_of),project.name);
                // Picking the whole team drops any individually chosen users, both here and in the
                // shared selection map, and sets approval level 1.
                selectedUsers.clear();
                if (Cache.selectionMap != null)
                    Cache.selectionMap.clear();
                approvalLevel=1;
            } else if(specificMember){
                ccIds = bundle.getStringArrayList("data");
                if (!ccIds.isEmpty())
                    collectSelectedUsers();
                else
                    selectedUsers = new ArrayList<>();
                // Chip text depends on how many users are picked. One user shows that name, two
                // use the one-member format, and three or more show the first name plus a count of
                // the rest. For example, 4 users give the first name and "3". The result is then
                // wrapped with the project name.
                if(!selectedUsers.isEmpty()){
                    approvalLevel=2;
                    if(selectedUsers.size() > 1){
                        if (selectedUsers.size() > 2) {
                            name=String.format(getString(R.string.pulse_format_member),selectedUsers.get(0).name,""+(selectedUsers.size() - 1));
                        } else {
                            name=String.format(getString(R.string.pulse_one_member),selectedUsers.get(0).name);
                        }
                    } else {
                        if(project != null){
                            if(selectedUsers.size() > 0)
                                name  = selectedUsers.get(0).name;
                        }
                    }
                    name = String.format(getString(R.string.str_format_in),name,project.name);
                } else{
                    name = String.format(getString(R.string.all_team_member_of),project.name);
                }
            }
        }
        findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());

        // If the first chip is already the custom layout, only its text is replaced. Otherwise a
        // project chip is added. The second child is then hidden in both cases.
        if(((ChipGroup)findViewById(R.id.inputChipGroup)).getChildAt(0) instanceof LinearLayout){
            TextView textView =(TextView) ((LinearLayout)((ChipGroup)findViewById(R.id.inputChipGroup)).getChildAt(0)).findViewById(R.id.textview);
            textView.setText(name);
            String give =  getString(R.string.str_give) + ": ";
            ((TextView)findViewById(R.id.to_text_view)).setText(give);
        } else {
            addChip(new MentionModel(project.name, project.hasDefaultPhoto, false, project.profileImageUrl, project, false, project.teamHumanMention), ((ChipGroup) findViewById(R.id.inputChipGroup)));
        }
        ((ChipGroup)findViewById(R.id.inputChipGroup)).getChildAt(1).setVisibility(View.GONE);

        if(awardPending){
            findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_icon).setOnClickListener(view -> {
                isSpecificMemberMode = specificMember;
                // Tag 1 is set after "all team members" is chosen and tag 2 after "specific
                // members" is chosen. A missing tag is treated like 1, so the first tap reopens
                // the team choice dialog instead of the coworker picker.
                if(findViewById(R.id.settings_icon).getTag() == null || ((Integer)findViewById(R.id.settings_icon).getTag())==1){
                    showTeamSelectionDialog(project);
                }else{
                    openAddCoworkers(true);
                }
            });
        }
    }

    private void rebuildChips(final ChipGroup chipGroup){
        AutoCompleteTextView autoCompleteTextView = chipGroup.findViewById(R.id.autoCompleteTextView);
        // Removing all chips also removes the input field, so it is put back first and the user
        // chips follow it.
        chipGroup.removeAllViews();
        chipGroup.addView(autoCompleteTextView);
        MModelVector<EngageUser> engageUsers = new MModelVector<>();
        engageUsers.addAll(selectedUsers);


        for (MentionModel mentionModel : MentionMultiAutoCompleteTextView.getCollegueMentionModel(engageUsers)) {
            addChip(mentionModel, chipGroup);
        }
    }
    private void removeAttachment(CustomGalleryItem attachment) {
        ArrayList<CustomGalleryItem> temp;

        if(galleryItems.size() > 0) {
            galleryItems.remove(attachment);
        }
        if(selectedItems.size() > 0) {
            selectedItems.remove(attachment);
        }
        if(attachmentItems.size() > 0) {
            attachmentItems.remove(attachment);
        }

        temp = new ArrayList<>();
        if(selectedItems.size() > 0) {
            temp.addAll(selectedItems);
        }
        if(galleryItems.size() > 0) {
            temp.addAll(galleryItems);
        }
        if(attachmentItems.size() > 0) {
            temp.addAll(attachmentItems);
        }

        // The three source lists are merged and sorted by updated time, then copied into
        // attachments. This keeps the displayed order the same no matter which list an item came
        // from.
        Cache.getInstance().sortListByUpdatedTime(temp);
        attachments.clear();
        attachments.addAll(temp);

        if(uploadModel != null) {
            uploadModel.removeAttachment(attachment);
            // The picked model in the queue manager is only updated while the upload model status
            // is PICKED_UP.
            if(uploadModel.status == MAUploadModel.PICKED_UP)
                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(attachment);
        }

        // The attachment is removed from the feed when there is one. It is removed from the
        // comment only when there is no feed.
        if(feed != null){
            feed.attachments.remove(attachment.attachmemt);
        } else{
            if(pendingComment != null){
                pendingComment.attachments.remove(attachment.attachmemt);
            }
        }

        if(temp.size() <= 0){
            findViewById(R.id.share_attachment_item).setVisibility(View.GONE);
        }
        renderAttachments();
        updateActionButton(false, false);
        // This shared count must follow every change to attachments.
        Cache.SELECTED_ATTACHMENT_COUNT = attachments.size();
    }
    private void showTeamSelectionDialog(final Project project){
        String teamAllMemberOf = String.format(getString(R.string.all_team_member_of),project.name);
        String specificTeamMembers = String.format(getString(R.string.specific_team_members_of),project.name);
        final String[] teamOptions  = {teamAllMemberOf, specificTeamMembers};
        int checkedItem;
        if(isSpecificMemberMode)
            checkedItem = 1;
        else
            checkedItem = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(getString(R.string.str_sel_awardes))
                .setSingleChoiceItems(teamOptions, checkedItem, (dialog, which) -> {
                    // The chosen option is matched against freshly formatted text for the
                    // all-members label, ignoring case.
                    boolean isAllTeam = teamOptions[which].equalsIgnoreCase(String.format(getString(R.string.all_team_member_of),project.name));
                    dialog.dismiss();
                    if(isAllTeam){
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("allMember", true);
                        bundle.putString("projectId", project.id);
                        ShareScreen.this.project = project;
                        applyRecognitionBundle(bundle);
                        findViewById(R.id.settings_icon).setTag(1);
                    } else{
                        ShareScreen.this.project = project;
                        // The tag is set after openAddCoworkers returns, so it reflects this
                        // choice from then on.
                        openAddCoworkers(true);
                        findViewById(R.id.settings_icon).setTag(2);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }
    private void removeAttachments(Collection<? extends CustomGalleryItem> attachments) {
        if(attachments != null && attachments.size() > 0) {
            if(uploadModel != null) {
                uploadModel.removeAttachment(attachments);
                // A PICKED_UP upload model is also removed from the picked model in the queue
                // manager before each item is detached from its feed or comment.
                if(uploadModel.status == MAUploadModel.PICKED_UP)
                    MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(uploadModel);

                for(CustomGalleryItem attachment: attachments) {
                    // The model type decides whether feed or pendingComment loses the attachment. Types
                    // other than "Feed" and "Comment" only update the upload model.
                    if(uploadModel.modelType.equals("Feed")) {
                        CommonHelpers.logListSize(feed.attachments, CommonHelpers.newBuilderFromString("removeAttachmentFromModel() before newTempFeed.attachments.size(): "), "ShareScreen");
                        feed.attachments.remove(attachment.attachmemt);
                        CommonHelpers.logListSize(feed.attachments, new StringBuilder().append("removeAttachmentFromModel() after remove newTempFeed.attachments.size(): "), "ShareScreen");
                    } else if(uploadModel.modelType.equals("Comment")) {
                        CommonHelpers.logListSize(pendingComment.attachments, CommonHelpers.newBuilderFromString("removeAttachmentFromModel() before newTempComment.attachments.size(): "), "ShareScreen");
                        pendingComment.attachments.remove(attachment.attachmemt);
                        CommonHelpers.logListSize(pendingComment.attachments, new StringBuilder().append("removeAttachmentFromModel() after remove newTempComment.attachments.size(): "), "ShareScreen");
                    }
                }
            }
        }
    }
    private void submitRecognition(boolean checkForRewardPoints) {
        final boolean isTeam;
        categoryName="";
        approverId = "";
        approvalReason = "";
        anonymousValue = "";
        // A team post needs a project before anything is reset or sent. The recipient fields are
        // cleared first so values from an earlier attempt are never reused.
        if(isTeamPost && project == null){
            MAToast.makeText(ShareScreen.this, R.string.str_plz_select_team,Toast.LENGTH_SHORT);
            return;
        }

        if(!isTeamPost) {
            isTeam = false;
            ArrayList<String> strings = new ArrayList<>();
            for(EngageUser user:selectedUsers){
                strings.add(user.id);
            }
            categoryName  = TextUtils.join(",",strings);
        }else{
            isTeam = true;
            if(project != null)
                categoryName=project.id;
            if(approvalLevel==2){
                ArrayList<String> strings = new ArrayList<>();
                for(EngageUser user:selectedUsers){
                    strings.add(user.id);
                }
                approverId  = TextUtils.join(",",strings);
            }
        }
        // A null categoryName skips this check. Only an empty string, such as no users selected or
        // a team without a project, stops the send.
        if(categoryName != null && categoryName.isEmpty()){
            MAToast.makeText(ShareScreen.this, (isTeam)?R.string.str_plz_select_team:R.string.str_please_select_a_user,Toast.LENGTH_SHORT);
            return;
        }

        if(awardSubCategory == null){
            MAToast.makeText(ShareScreen.this, R.string.str_select_award_cat_error,Toast.LENGTH_SHORT);
            return;
        }
        if(!Utility.isNetworkAvailable(activityRef.get()))
            return;
        if(isCoreValuesAvailable()){
            if(selectedCoreValues != null && !selectedCoreValues.isEmpty()){
                for(int i=0,len=selectedCoreValues.size(); i<len; i++){
                    CoreValue coreValue = selectedCoreValues.get(i);
                    // Builds a comma-separated list of core value ids with no trailing comma. For
                    // example, ids 3 and 7 give "3,7".
                    anonymousValue+=String.valueOf(coreValue.id);
                    if(i != selectedCoreValues.size() - 1)
                        anonymousValue+=",";
                }
            }
            // approvalReason only carries the anonymous flag, as "true" or "false", when core
            // values are available. Otherwise it stays empty.
            approvalReason = String.valueOf(isAnonymous);
        }
        Spanned spanned = messageInput.getText();
        String msg = UiUtility.getTextFromSpan(spanned);
        // When reward points are enabled and the category carries points, only the sufficiency
        // check is sent here and the method returns without finishing. Passing
        // checkForRewardPoints as true skips this check and goes straight to sending.
        if(ConfigurationCache.enableRewardPoints && !checkForRewardPoints){
            if(awardSubCategory.rewardPoints != null && !awardSubCategory.rewardPoints.isEmpty()){
                ProgressDialogHandler.show(activityRef.get(),getString(R.string.processing_str),true,false,String.valueOf(2));
                if(isTeam) {
                    // Approvers are only sent for a team award that came from a bundle with
                    // specific members (approvalLevel 2). Otherwise the approver slot goes empty.
                    if (hasBundle && approvalLevel == 2) {
                        RequestUtility.sendSufficientRewardPointsRequest(activityRef.get(), isTeam, awardSubCategory.id, categoryName, approverId, msg, pendingTitle, anonymousValue, String.valueOf(approvalReason));
                    } else {
                        RequestUtility.sendSufficientRewardPointsRequest(activityRef.get(), isTeam, awardSubCategory.id, categoryName, "", msg, pendingTitle, anonymousValue, String.valueOf(approvalReason));
                    }
                }else {
                    // For an individual award the comma-joined user ids go in the approver slot,
                    // and the team slot is left empty.
                    RequestUtility.sendSufficientRewardPointsRequest(activityRef.get(), isTeam, awardSubCategory.id, "", categoryName, msg, pendingTitle, anonymousValue, String.valueOf(approvalReason));
                }
                return;
            }
        }
        if(isTeam) {
            if (hasBundle && approvalLevel == 2) {
                RequestUtility.sendRecognition(activityRef.get(), isTeam, awardSubCategory.id, categoryName, approverId, msg, pendingTitle, anonymousValue, String.valueOf(approvalReason),selectedHashTagsText());
            } else {
                RequestUtility.sendRecognition(activityRef.get(), isTeam, awardSubCategory.id, categoryName, "", msg, pendingTitle, anonymousValue, String.valueOf(approvalReason),selectedHashTagsText());
            }
        }else {
            RequestUtility.sendRecognition(activityRef.get(), isTeam, awardSubCategory.id, "", categoryName, msg, pendingTitle, anonymousValue, String.valueOf(approvalReason),selectedHashTagsText());
        }

        clearAndFinish();
    }

    private boolean loadCommentFromIds(String feedId, String commentId) {
        // Falls back to FeedsCache.tempFeed when the feed is not cached, then to
        // Cache.tempCommentList when the feed has no such comment.
        currentFeed = FeedsCache.getInstance().getFeed(feedId);
        if(currentFeed == null)
            currentFeed = FeedsCache.tempFeed;

        if(currentFeed != null)
            comment = currentFeed.getComment(commentId);
        if(comment == null){
            if(!Cache.tempCommentList.isEmpty()){
                comment = Cache.tempCommentList.getElement(commentId);
            }
        }
        Log.d("ShareScreen", CommonHelpers.newBuilderFromString("storeCommentFromId()").append(currentFeed).append(" , ").append(comment)
                .toString());
        // Returns true when no comment was found, not when one was loaded.
        return comment == null;
    }
    private void sendReviewRequest() {
        // The post id is Base64-encoded without padding before it goes into the link path. For
        // example, an id of "12345" encodes to "MTIzNDU" with no trailing "=". The host is built
        // from Engage.domain and Engage.url joined by a dot.
        String refUrl = "https://"+Engage.domain+"."+Engage.url+"/mlink/rp/"+Base64.encodeToString(currentPost.id.getBytes(), Base64.NO_PADDING);
        String data = String.format(getString(R.string.str_review_msg),refUrl);
        Intent intent = new Intent(activityRef.get(), ShareScreen.class);
        intent.putExtra("isDraftPost", true);
        intent.putExtra("postId", currentPost.id);
        intent.putExtra("FILTER_STRING",getString(R.string.send_direct_messages));
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("data",data);
        intent.putExtra("subject", String.format(getString(R.string.str_request_to_review_post),((EditText)findViewById(R.id.compose_title)).getText().toString()));
        isActivityPerformed = true;
        startActivity(intent);
    }
    private void openProjectSelection(int position) {
        isActivityPerformed = true;
        Intent intent_teams = new Intent(getApplicationContext(), SelectProjects.class);
        intent_teams.putExtra("action", position);
        intent_teams.putExtra("whichTeam", "TEAM");
        // The current team ids are passed only when at least one is present.
        if(projectIds != null && projectIds.size() > 0)
            intent_teams.putExtra("projectId", projectIds);
        if(ideaMode)
            intent_teams.putExtra("shareInIdea", true);
        if(awardPending)
            intent_teams.putExtra("fromAward", true);

        startActivityForResult(intent_teams, ACTION_CODE);
    }
    private void addAttachment(CustomGalleryItem gItem) {
        ArrayList<CustomGalleryItem> temp;

        ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
        ArrayList<CustomGalleryItem> imageItems = new ArrayList<>();
        ArrayList<CustomGalleryItem> audioItems = new ArrayList<>();
        ArrayList<CustomGalleryItem> fileItems  = new ArrayList<>();

        // Existing selections are grouped by MIME prefix, and "application" types go with audio.
        // Items whose type matches none of the groups drop out when selectedItems is rebuilt
        // below.
        if(selectedItems.size() > 0) {
            for(CustomGalleryItem galleryItem:selectedItems) {
                if(galleryItem.mimeType.startsWith("video") ||galleryItem.mimeType.equalsIgnoreCase("video")) {
                    videoItems.add(galleryItem);
                } else if(galleryItem.mimeType.startsWith("image") ||galleryItem.mimeType.equalsIgnoreCase("image")) {
                    imageItems.add(galleryItem);
                } else if(galleryItem.mimeType.startsWith("audio") ||galleryItem.mimeType.equalsIgnoreCase("audio")
                        || galleryItem.mimeType.startsWith("application")) {
                    audioItems.add(galleryItem);
                } else if(galleryItem.mimeType.startsWith("file") ||galleryItem.mimeType.equalsIgnoreCase("file")
                        || galleryItem.mimeType.startsWith("text")  ||galleryItem.mimeType.equalsIgnoreCase("text")) {
                    fileItems.add(galleryItem);
                }
            }
        }

        // The new item gets an attachment built from the current time and the comment and feed
        // ids. An item whose type is "dummy" and matches no prefix gets no attachment.
        if(gItem.mimeType.startsWith("video")) {
            gItem.attachmemt = Utility.getAttachment(gItem, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), commentId, feedId);
            videoItems.add(gItem);
        } else if(gItem.mimeType.startsWith("image")) {
            gItem.attachmemt = Utility.getAttachment(gItem, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), commentId, feedId);
            imageItems.add(gItem);
        } else if(gItem.mimeType.startsWith("audio") || gItem.mimeType.startsWith("application")) {
            gItem.attachmemt = Utility.getAttachment(gItem, CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), commentId, feedId);
            audioItems.add(gItem);
        } else if(gItem.mimeType.startsWith("file") || gItem.mimeType.startsWith("text")) {
            gItem.attachmemt = Utility.getAttachment(gItem, (new StringBuilder()).append("").append(System.currentTimeMillis()).toString(), commentId, feedId);
            fileItems.add(gItem);
        } else if(!gItem.mimeType.equalsIgnoreCase("dummy")) {
            gItem.attachmemt = Utility.getAttachment(gItem, (new StringBuilder()).append("").append(System.currentTimeMillis()).toString(), commentId, feedId);
            fileItems.add(gItem);
        }

        // selectedItems is rebuilt in a fixed order: video, then image, then audio/application,
        // then file/text.
        selectedItems.clear();

        if(videoItems.size() > 0) {
            selectedItems.addAll(videoItems);
        }
        if(imageItems.size() > 0) {
            selectedItems.addAll(imageItems);
        }
        if(audioItems.size() > 0) {
            selectedItems.addAll(audioItems);
        }
        if(fileItems.size() > 0) {
            selectedItems.addAll(fileItems);
        }

        temp = new ArrayList<>();
        if(galleryItems.size() > 0) {
            temp.addAll(galleryItems);
        }
        if(attachmentItems.size() > 0) {
            temp.addAll(attachmentItems);
        }
        temp.addAll(selectedItems);
        Cache.getInstance().sortListByUpdatedTime(temp);
        attachments.clear();
        attachments.addAll(temp);

        Cache.SELECTED_ATTACHMENT_COUNT = attachments.size();

        // Only attachments whose url does not start with "http" are passed on to
        // attachGalleryItem. Remote items are only listed.
        if(!gItem.attachmemt.url.startsWith("http"))
            attachGalleryItem(gItem);
    }
    private void addProjectId(String projectId) {

        // Null, empty and "-1" ids are ignored. Duplicates are still added, and projectIds must
        // already exist.
        if(projectId != null && !projectId.isEmpty() && !projectId.equals("-1")) {
            projectIds.add(projectId);
        }
    }

    /**
     * Posts a question to a project or to followers. An empty or null message only shows a
     * mandatory-field toast and sends nothing.
     */
    private void sendQuestion(String message, boolean isProject) {
        if (message != null && message.length() > 0) {
            messageText = message;
            // Runs before the media check, so the first media path is added to the question's
            // gifList even when nothing is attached.
            feed.gifList.add(getFirstMediaPath());
            // With gallery or selected media, the feed has to go through the upload queue so the
            // media upload finishes before the feed request.
            if(galleryItems.size() > 0 || selectedItems.size() > 0) {
                if (uploadModel != null) {
                    String feedText = "";
                    if (isProject)
                        feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", project.name, "", message, project.id);

                    else
                        feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", message, "");


                    if (isProject) {
                        // Project questions carry the project id, name and privacy flag, and their
                        // visibility comes from resolveAudience(project). Non-project questions
                        // leave these empty.
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");
                        feed.prjFeedVisibility = resolveAudience(project);
                    } else {
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");

                        feed.prjFeedVisibility = "";
                    }
                    // Marks the local feed as sent so it can be shown in the caches before the
                    // server replies.
                    feed.feedRequestResponse = 1;
                    // Looks the model up again by id instead of using uploadModel directly, so the
                    // message and project ids are set on the instance the queue holds.
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    ((Feed) model.modelObj).feedMessage = message;
                    ((Feed)model.modelObj).projectIdList = new ArrayList<>(projectIds);
                    // Tells the queue the user pressed send, so the request can go out once
                    // uploads finish.
                    model.isSendClicked = true;
                    MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
                    // Put at position 0 so the new question shows first in both the feed list and
                    // the wall.
                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    // Only app type 7 also puts the new question in the notification feed.
                    if (EngageApp.getAppType() == 7) {
                        FeedsCache.getInstance().addNotificationFeed(feed);
                    }
                    // Returns early here so finishOrWait at the end of the outer block does not
                    // run a second time.
                    finishOrWait();
                    return;
                } else {
                    feed.feedRequestResponse = 1;
                    // getAttachmentIds returns an array: index 0 is the id string sent with the
                    // request and index 1 is the list of attachment ids that still need handling.
                    Object[] trio = Utility.getAttachmentIds(feed);
                    ArrayList<String> attachmentObject = (ArrayList<String>) trio[1];
                    // If attachment ids are present, a new upload model is built instead of
                    // sending now. Nothing is sent here when the attachments list is empty.
                    if (attachmentObject != null && attachmentObject.size() > 0) {
                        if (attachments.size() > 0) {
                            createUploadModel(attachments);
                            String feedText = "";
                            if (isProject)
                                feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", project.name, "", message, project.id);

                            else
                                feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", message, "");

                            if (isProject) {
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = resolveAudience(project);
                            } else {
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = "";
                            }
                            MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            ((Feed) model.modelObj).feedMessage = message;
                            ((Feed) model.modelObj).projectIdList = new ArrayList<>(projectIds);
                            model.isSendClicked = true;

                        }
                    } else {
                        // With no pending attachments, the request goes out at once using the id
                        // string from index 0.
                        if (isProject) {
                            feed.prjFeedVisibility = resolveAudience(project);
                            RequestUtility.sendQuestionFeedRequest((String) trio[0], message, isTeamPost ? R.string.share_with_team :R.string.to_all_my_followers, projectIds, feed.prjFeedVisibility, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                        } else {
                            feed.prjFeedVisibility = "";
                            RequestUtility.sendQuestionFeedRequest((String) trio[0], message, isTeamPost ? R.string.share_with_team :R.string.to_all_my_followers, projectIds, feed.prjFeedVisibility, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                        }
                    }
                }

            } else {
                // Without media, the question is cached locally first and then sent with an empty
                // attachment array "[]".
                if(isProject)
                {
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", this.project.name,"", message, project.id);

                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                      feed.prjFeedVisibility=resolveAudience(project);
                }
                else {
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", message, "");
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                     feed.prjFeedVisibility="";
                }
                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);
                if (EngageApp.getAppType() == 7) {
                    FeedsCache.getInstance().addNotificationFeed(feed);
                }
                RequestUtility.sendQuestionFeedRequest("[]", message, isTeamPost ? R.string.share_with_team :R.string.to_all_my_followers, projectIds, feed.prjFeedVisibility, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
            }
            finishOrWait();
        }
        else
        {
            String mandString=getString(R.string.str_question);
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.please_enter) + " " +mandString);
        }
    }

    /**
     * Turns the given attachments into selected gallery items, shows the attachment area and
     * builds an upload model for them. A null or empty list clears the items but still shows the
     * area and builds a model.
     */
    private void setAttachments(final ArrayList<Attachment> attachmentList) {

        attachmentItems.clear();
        if (attachmentList!=null && attachmentList.size()>0)
        {
            for (Attachment summary : attachmentList)
            {
                File file = new File(summary.url,summary.name);

                CustomGalleryItem item = new CustomGalleryItem();
                // Setting status to 1 on each source attachment changes the caller's objects, not
                // just the copies.
                summary.status=1;
                item.id = summary.id;
                item.fileName = summary.name;
                item.fileSize = String.valueOf(summary.size);
                item.sdcardPath = summary.url;
                item.mimeType = FileUtility.getMimeType(file.getAbsolutePath());
                item.updatedAt = summary.attachmentDownloadedTime;
                item.isSeleted = true;
                item.attachmemt = summary;
                attachmentItems.add(item);
            }
        }
        View attachmentContainer = findViewById(R.id.share_attachment_item);
        attachmentContainer.setVisibility(View.VISIBLE);

        // attachments is replaced with the same items as attachmentItems, so both lists hold the
        // same entries.
        this.attachments.clear();
        attachments.addAll(attachmentItems);
        createUploadModel(this.attachments);
    }
    /**
     * Sends or saves a direct message. With no recipients it shows a toast and returns, and
     * nothing else happens.
     */
    private void sendDirectMessage(boolean isDraft) {
        ArrayList<EngageUser> toUsers = selectedUsers;
        // The compose text is kept in Cache before any check, so it is saved even when the send is
        // refused.
        Cache.lastComposeMsg = messageInput.getText();
        if (toUsers == null || toUsers.size() == 0) {
            MAToast.makeText(activityRef.get(), getString(R.string.not_specified_recipients), Toast.LENGTH_SHORT);
            return;
        }
        if(attachmentItems.size() > 0){
            for (int i = 0; i < attachmentItems.size(); i++) {
                CustomGalleryItem item = attachmentItems.get(i);
                // contains() stops the same attachment from being added twice when this runs
                // again.
                if (!feed.attachments.contains(item.attachmemt))
                    feed.attachments.add(item.attachmemt);
            }
        }
        // HTML is sent only when isRichTextAllowed is true and rich text is on. Otherwise plain
        // text is read from the spans.
        String commentText =isRichTextAllowed && messageInput.isRichTextEnabled() ? messageInput.getHtml():UiUtility.getTextFromSpan(messageInput.getText());
        feed.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";

        String dmSubject="";
        // A subject is read only while the compose title area is visible. Otherwise it stays an
        // empty string.
        if (composeLayout.getVisibility()==View.VISIBLE)
            dmSubject=Utility.encodeTags(((EditText) findViewById(R.id.compose_title)).getText().toString().trim());

        if (commentText != null && commentText.trim().length() > 0) {
            messageText = commentText;
            DirectMessage dmsg;
            if (galleryItems.size() > 0 || selectedItems.size() > 0 || attachmentItems.size() > 0) {
                if (uploadModel != null) {
                    String feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", commentText, "");
                    cacheDirectMessage(feedId, Engage.myFullName, commentText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedText, getMyImageUrl(), joinUserNames(toUsers), feed.msgContentType);
                    // feed is swapped for the cached DirectMessage so the changes below apply to
                    // the cached object.
                    feed = FeedsCache.getInstance().getFeed(feedId);
                    ((DirectMessage) feed).dmSubject = dmSubject;
                    feed.gifList.clear();
                    feed.gifList.add(getFirstMediaPath());
                    feed.feedRequestResponse = 1;
                    // isAcked and isAcknowledge are both set to the same acknowledge flag.
                    feed.isAcked = feed.isAcknowledge=acknowledge;
                    ((DirectMessage) feed).setUserIDList(getUserIdsCsv(toUsers));
                    ((DirectMessage) feed).isDraft = isDraft;
                    ((DirectMessage) feed).toUsers.clear();
                    ((DirectMessage) feed).toUsers.addAll(toUsers);
                    Log.d(TAG, "sendDirectMessage: " + ((DirectMessage) feed).toUsers.toString());
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    ((Feed)model.modelObj).feedMessage = commentText;
                    model.isSendClicked = true;
                    MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail,isNotifyEnabled);
                    // Drafts go to the draft list and sent messages to the message list, both at
                    // position 0.
                    if (!isDraft)
                        FeedsCache.getInstance().addDirectMessage((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                    else
                        FeedsCache.getInstance().addDirectMessagetoDraft((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                } else {
                    // This is the attachment path with no upload model. The message is cached
                    // first so the request or the later upload finds it by feedId.
                    feed.feedRequestResponse = 1;
                    feed.isAcked = feed.isAcknowledge=acknowledge;
                    Object[] trio = Utility.getAttachmentIds(feed);
                    ArrayList<String> attachmentObject = (ArrayList<String>) trio[1];
                                String feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", commentText, "");
                                cacheDirectMessage(feedId, Engage.myFullName, commentText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedText, getMyImageUrl(), joinUserNames(toUsers), feed.msgContentType);
                                dmsg = (DirectMessage) FeedsCache.getInstance().getFeed(feedId);
                                dmsg.setUserIDList(getUserIdsCsv(toUsers));

                    if(attachmentObject!=null && attachmentObject.size()>0)
                    {
                        if (attachments.size() > 0 ) {
                            createUploadModel(attachments);
                            MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            ((Feed)model.modelObj).feedMessage = commentText;
                            ((DirectMessage) feed).isDraft=isDraft;

                            model.isSendClicked = true;
                        }
                    }
                    else {
                        String content = "";
                        // The content type is sent only to servers that pass isServerVersion13_00.
                        // Older servers get an empty string.
                        if (Utility.isServerVersion13_00(activityRef.get())) {
                            content = feed.msgContentType;
                        }
                        RequestUtility.sendDirectMessageRequest((String) trio[0], commentText, toUsers, feedId, getFirstMediaPath(), dmSubject, isDraft, activityRef.get(), content, feed.isAcknowledge);
                    }
                }

            } else {
                // For a message without media, the cached copy is filled in and added to its list
                // before the request is sent.
                String feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", commentText, "");
                cacheDirectMessage(feedId, Engage.myFullName, commentText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedText, getMyImageUrl(), joinUserNames(toUsers), feed.msgContentType);
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).isAcknowledge = acknowledge;
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).isAcked = acknowledge;
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).setUserIDList(getUserIdsCsv(toUsers));
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
                if (!isDraft)
                    FeedsCache.getInstance().addDirectMessage((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                else
                    FeedsCache.getInstance().addDirectMessagetoDraft((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                String content = "";
                if (Utility.isServerVersion13_00(activityRef.get())) {

                     content = !messageInput.isRichTextEnabled() ? "PLAIN" : "RICH";
                }
                RequestUtility.sendDirectMessageRequest("[]", commentText, toUsers, feedId, getFirstMediaPath(), dmSubject, isDraft, activityRef.get(), content, acknowledge);
            }
            finishOrWait();
        } else {
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.direct_message_validity));
        }

    }

    // Restores the default share target and hides the recipient chips.
    private void resetShareOptions() {
        selectPeopleTab();
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
        applyShareTarget(Utility.createOptions(activityRef.get(), false), 1);
        ideaCampaignId = null;
        updateActionButtonState();
        setIdeaCampaignTitle("");
        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_layout_divider).setVisibility(View.GONE);
    }

    /**
     * Builds a comma-separated list of recipient ids and leaves out the current user
     * (Engage.felixId). For example, users a, me and b give "a,b".
     */
    private String getUserIdsCsv(ArrayList<EngageUser> users) {
        ArrayList<String> ids = new ArrayList<>();
        for (EngageUser user : users) {
            if (!user.id.equals(Engage.felixId))
                ids.add(user.id);
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Posts a comment or an answer. Type 1 also sets a feed title. Rich text sends HTML instead of
     * the span text.
     */
    private void sendComment(int type) {
        String commentText = UiUtility.getTextFromSpan(messageInput.getText());
        pendingComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
        if(pendingComment.msgContentType.equalsIgnoreCase("RICH"))
            commentText=messageInput.getHtml();
        if (commentText != null && commentText.length() > 0) {
            messageText = commentText;
            String mediaPath = getFirstMediaPath();
            // With media, the comment goes to the upload queue. The model may have been removed,
            // so it is checked for null before use.
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {

                new FeedCommentCreator().mergeComment(commentId, commentText, Engage.myFullName, "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getMyImageUrl(), false, 0, false, pendingComment);
                pendingComment.commentType = type;
                if(type==1)
                    pendingComment.titleForFeed = UiUtility.getCommentTitle(pendingComment, pendingComment.fromUserId, pendingComment.senderName);

                // Only a non-empty media path is added, so gifList stays empty when there is no
                // media.
                pendingComment.gifList.clear();
                if(!mediaPath.isEmpty())
                    pendingComment.gifList.add(mediaPath);

                MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                if (model != null) {
                    ((Comment) model.modelObj).fullMessage = commentText;
                    model.isSendClicked = true;
                }
                MAUploadModelQManager.getInstance().sendRequestForComment(pendingComment, feedId);
            } else {
                new FeedCommentCreator().mergeComment(commentId, commentText, Engage.myFullName, "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getMyImageUrl(), false, 0, false, pendingComment);
                pendingComment.commentType = type;
                if(type==1)
                    pendingComment.titleForFeed = UiUtility.getCommentTitle(pendingComment, pendingComment.fromUserId, pendingComment.senderName);

                pendingComment.gifList.clear();
                if(!mediaPath.isEmpty())
                    pendingComment.gifList.add(mediaPath);
                // The target comes from the extras. A non-empty "feedId" posts a feed comment,
                // otherwise a non-empty "docId" posts a document comment. With neither, nothing is
                // sent, but finishOrWait still runs.
                if(extras.getString("feedId")!=null && !extras.getString("feedId").isEmpty()){
                    RequestUtility.sendFeedCommentRequest("[]", commentText, feedId,pendingComment, activityRef.get(),Utility.isServerVersion13_00(activityRef.get()) ? pendingComment.msgContentType :"");
                }
                else if(extras.getString("docId")!=null && !extras.getString("docId").isEmpty()){
                    RequestUtility.sendDocumentComment(activityRef.get(),extras.getString("docId"),commentText,null,null,pendingComment,null,activityRef.get());
                }
            }
            finishOrWait();
            // Refreshes whether the source feed shows its comment view after the new comment.
            if (currentFeed!=null)
                currentFeed.viewProperty.showCommentView = UiUtility.showExpandableView(currentFeed);
        } else {
            String mandString=type==1? getString(R.string.str_one_answer):getString(R.string.comment);
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.please_enter) + " " + mandString);
        }
    }

    private void showAttachmentDialog(final CustomGalleryItem _item) {
        progressDialog = new Dialog(activityRef.get());
        progressDialog.setTitle(getString(R.string.str_attachment));
        progressDialog.setContentView(R.layout.attachment_view_dialog_layout);
        // The name shown for editing drops everything from the last dot on; with no dot, the whole
        // name is kept.
        int index = _item.fileName.lastIndexOf(".");
        if (index == -1)
            index = _item.fileName.length();
        String fName = _item.fileName.substring(0, index);
        ((TextView) progressDialog.findViewById(R.id.msg_txt)).setText(fName);
        progressDialog.findViewById(R.id.date_txt).setVisibility(View.GONE);

        ((TextView) progressDialog.findViewById(R.id.size_txt)).setText(FileUtility.getFileSize(_item.fileSize));
        ((ImageView) progressDialog.findViewById(R.id.profile_img)).setImageResource(FileUtility.getImageForExtension(_item.sdcardPath));

        progressDialog.findViewById(R.id.view_btn_id).setOnClickListener(v -> {
            // Attachments whose path starts with "https" are already on the server, so they are
            // opened from their URLs instead of from local storage.
            if (_item.sdcardPath.startsWith("https")) {
                Attachment attachment = _item.attachmemt;
                boolean isVideo = FileUtility.isVideoAttachment(attachment);
                boolean isImage = attachment.previewURL != null && FileUtility.isImageExtension(attachment.name);
                Intent intent;
                // Video, streamable content and audio all open in StreamingView; images open in
                // the image viewer only when a preview URL exists, and any other remote type opens
                // nothing, though the dialog is still dismissed.
                if (isVideo || Utility.canStreamVideo(attachment) || FileUtility.isAudio(attachment.name)) {
                    intent = new Intent(getApplicationContext(), StreamingView.class);
                    // The mobile video URL is preferred when present; otherwise the plain
                    // attachment URL is sent.
                    intent.putExtra("url", attachment.videoURLMobile != null ? attachment.videoURLMobile : attachment.url);
                    intent.putExtra("streamingUrl", attachment.mobileStreamingUrl);
                    intent.putExtra("videoURL", attachment.videoURL);
                    intent.putExtra("content_type", attachment.contentType);
                    intent.putExtra("file_name", attachment.name);
                    if (FileUtility.isAudio(attachment.name))
                        intent.putExtra("isAudio", true);
                    isActivityPerformed = true;
                    startActivity(intent);
                } else if (isImage) {
                    intent = new Intent(getApplicationContext(), ImagePageViewerActivity.class);
                    intent.putExtra("name", attachment.name);
                    intent.putExtra("image_url", attachment.previewURL);
                    intent.putExtra("fromChat", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    isActivityPerformed = true;
                    startActivity(intent);
                }
            } else {
                // Local files are only opened while external storage is mounted. When it isn't,
                // the method returns early and the dialog stays open so the user can retry.
                String status = Environment.getExternalStorageState();
                if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    FileUtility.openAttachmentWithFileFormat(_item.sdcardPath, FileUtility.getExtentionOfFile(_item.sdcardPath), activityRef.get(), 0, mHandler,null);
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                    return;
                }
            }
            progressDialog.dismiss();
        });

        progressDialog.findViewById(R.id.remove_btn_id).setOnClickListener(v -> {
            String status = Environment.getExternalStorageState();
            // Removing also requires mounted storage; the dialog is dismissed before
            // removeAttachment runs.
            if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                progressDialog.dismiss();
                removeAttachment(_item);
            } else {
                MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        });

        progressDialog.findViewById(R.id.done_btn_id).setOnClickListener(v -> {
            EditText renameTextView = (EditText) progressDialog.findViewById(R.id.msg_txt);
            Utility.setEmojiFilter(renameTextView);
            // The rename field shows the name without its extension, so the original extension is
            // appended back before comparing, e.g. "report" plus the extension of "report.pdf".
            final String newFileName = renameTextView.getText().toString().trim();
            // An empty or whitespace-only name is rejected and the dialog stays open.
            if (newFileName.length() == 0) {
                MAToast.makeText(activityRef.get(), getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
            } else {
                String extension = FileUtility.getExtentionOfFile(_item.fileName);
                String totalName = newFileName;
                if (extension.length() != 0) {
                    totalName = CommonHelpers.concatTwo(totalName, extension);
                }
                // The comparison ignores case, so a change in case alone does not count as a
                // rename.
                if (!_item.fileName.equalsIgnoreCase(totalName)) {
                    _item.fileName = totalName;
                    CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("renamed file is: ").append(_item.sdcardPath).append("::"),
                            _item.fileName, TAG);
                }
                // The name is assigned before it is validated, so an invalid name still stays on
                // the item even though the dialog stays open to show the error.
                if (FileUtility.isFilenameValid(_item.fileName)) {
                    Utility.hideKeyboard(activityRef.get());
                    progressDialog.dismiss();
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
                }
            }
        });
        progressDialog.show();
        // The focus listener is attached after show(), and it forces the soft keyboard visible
        // whenever the name field gains focus.
        progressDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
    }

    /**
     * Adds a display name for every ID in the comma-separated list, falling back to the "unknown"
     * string for colleagues not in the cache. The sender is then taken out of both the ID list and
     * the name list.
     */
    private void setRecipients(String _recipientIds) {
        DirectMessage item = (DirectMessage) currentFeed;
        Vector tempIDList = Utility.decodeString(_recipientIds, ",");
        MUser recipient;
        for (int i = 0; i < tempIDList.size(); i++) {
            recipient = MAColleaguesCache.getColleague(tempIDList.get(i).toString());
            item.addUserNameToList(recipient != null ? recipient.name : EngageApp.baseAppIntsance.get().getApplicationContext()
                    .getResources().getString(R.string.unknown));
        }
        item.setUserIDList(_recipientIds);
        // The sender's name can only be removed when the colleague is cached; otherwise that name
        // stays in the list.
        if (item.fromUserId != null) {
            item.removeIdFromUserIDList(item.fromUserId);
            recipient = MAColleaguesCache.getColleague(item.fromUserId);
            if (recipient != null) {
                item.removeNameFromUserNameList(recipient.name);
            }
        }
    }

    /**
     * Builds the local feed and sends it, either to the selected teams (type "GRP", request type
     * 202) or to the user's own wall ("FAV"). There are three paths in each case: an upload model
     * already exists, attachments still need a new upload model, or there is nothing to upload. An
     * empty or null message only shows a mandatory-field toast and keeps the screen open.
     */
    private void sendFeed(String message, boolean isTeam) {

        if (message != null && message.length() > 0) {
            messageText = message;
            // The composed text is kept in Cache so it can be restored if the post does not go
            // through.
            Cache.lastComposeMsg = messageInput.getText();
            if (isTeam) {
                if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                    String feedTitle;
                    // An existing upload model means the media is already queued. Marking it
                    // send-clicked with the final message and project list lets the queue post the
                    // feed once uploads finish, instead of sending it here.
                    if (uploadModel != null) {
                        feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName,
                                Utility.getFelixID(activityRef.get()), "", "GRP", "Android", project.name, "", message, project.id);
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "", feedTitle, getMyImageUrl(),"", "","", "false", 0, "false");
                        feed.feedRequestResponse = 1;
                        feed.isSecret = project.isSecret;
                        feed.prjFeedVisibility = resolveAudience(project);
                        feed.teamTypeRequest = 202;
                        feed.gifList.add(getFirstMediaPath());
                        feed.isAcknowledge = acknowledge;
                        // To schedule the upload request from the queue
                        MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        ((Feed) model.modelObj).feedMessage = message;
                        ((Feed) model.modelObj).projectIdList = new ArrayList<>(projectIds);
                        model.isSendClicked = true;
                        MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
                        FeedsCache.getInstance().addFeed(feed, 0);
                        FeedsCache.getInstance().addWallFeed(feed, 0);

                        // Only app type 7 also shows the new feed in the notification list.
                        if (EngageApp.getAppType() == 7)
                            FeedsCache.getInstance().addNotificationFeed(feed);

                    } else {
                        feed.isAcknowledge = acknowledge;
                        feed.feedRequestResponse = 1;
                        Object[] attachmentIds = Utility.getAttachmentIds(feed);
                        ArrayList attachmentList = (ArrayList) attachmentIds[1];
                        // Attachment IDs that still need uploading, together with pending local
                        // attachments, cause a new upload model to be created. That model is what
                        // uploadModel.modelId refers to on the following lines.
                        if (attachmentList != null && attachmentList.size() > 0) {
                            // If attachment IDs are pending but the local attachments list is
                            // empty, nothing is sent on this path.
                            if (attachments.size() > 0) {
                                createUploadModel(attachments);
                                feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "GRP", "Android", project.name, "", message, project.id);
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "", feedTitle, getMyImageUrl(),"", "","", "false", 0, "false");
                                feed.isSecret = project.isSecret;
                                feed.prjFeedVisibility = resolveAudience(project);
                                feed.teamTypeRequest = 202;
                                feed.gifList.add(getFirstMediaPath());

                                // To schedule the upload request from the queue
                                MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                                ((Feed) model.modelObj).feedMessage = message;
                                ((Feed) model.modelObj).projectIdList = new ArrayList<>(projectIds);
                                model.isSendClicked = true;
                            }
                        } else {
                            // With no pending uploads, the already-known attachment IDs are sent
                            // directly with the team request.
                            RequestUtility.sendTeamRequest((String) attachmentIds[0], message, 202,
                                    projectIds, feedId,
                                    resolveAudience(project),
                                    getFirstMediaPath(), activityRef.get(), feed.isAcknowledge, selectedHashTagsText());
                        }
                    }
                } else {
                    // Text-only team post: the feed is cached at position 0 first so it appears
                    // right away, then it is sent with an empty attachment array "[]".
                    String felixID = Utility.getFelixID(activityRef.get());
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, felixID, "", "GRP", "Android", project.name, "", message, project.id);
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "", feedTitle, getMyImageUrl(),"","","", "false", 0, "false");
                    feed.isSecret = project.isSecret;
                    feed.prjFeedVisibility = resolveAudience(project);
                    feed.teamTypeRequest = 202;

                    feed.gifList.add(getFirstMediaPath());
                    feed.isAcknowledge = acknowledge;
                    Log.i(TAG, CommonHelpers.newBuilderFromString("retTRY request ==> CATEGORY === null  projectId = ")
                            .append(((MModel) project).id).append("  Request TYpe = ").append(202).toString());

                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    if (EngageApp.getAppType() == 7)
                        FeedsCache.getInstance().addNotificationFeed(feed);

                    RequestUtility.sendTeamRequest("[]", message, 202,
                            projectIds, feedId, resolveAudience(project),
                            getFirstMediaPath(), activityRef.get(), feed.isAcknowledge, selectedHashTagsText());
                }
            } else {
                if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                    if (uploadModel != null) {
                        String felixID = Utility.getFelixID(activityRef.get());
                        String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, felixID, "", "FAV", "Android", "", "", message, "");
                        buildAndMergeFeed(feedId, "FAV", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "", feedTitle, getMyImageUrl(),"", "","","false", 0, "false");
                        feed.feedRequestResponse = 1;

                        // To schedule the upload request from the queue
                        MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        // Unlike the team path, this wall path tolerates a missing queue model and
                        // simply skips updating it.
                        if (model != null) {
                            ((Feed) model.modelObj).feedMessage = message;
                            model.isSendClicked = true;
                        }

                        MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);

                        FeedsCache.getInstance().addFeed(feed, 0);
                        FeedsCache.getInstance().addWallFeed(feed, 0);
                        if (EngageApp.getAppType() == 7)
                            FeedsCache.getInstance().addNotificationFeed(feed);

                        // On this path, the media path is added to gifList after the feed is
                        // cached and the request is queued, whereas the team path adds it before.
                        feed.gifList.add(getFirstMediaPath());
                    } else {
                        feed.feedRequestResponse = 1;
                        Object[] attachmentIds = Utility.getAttachmentIds(feed);
                        ArrayList attachmentList = (ArrayList) attachmentIds[1];
                        if (attachmentList != null && attachmentList.size() > 0) {
                            if (attachments.size() > 0) {
                                createUploadModel(attachments);
                                String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "FAV", "Android", "", "", message, "");
                                buildAndMergeFeed(feedId, "FAV", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "", feedTitle, getMyImageUrl(),"", "","","false", 0, "false");

                                MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                                ((Feed) model.modelObj).feedMessage = message;
                                model.isSendClicked = true;
                                feed.gifList.add(getFirstMediaPath());
                            }
                        } else // No need to upload anything, the feed is sent
                        // directly to the server
                        {
                            RequestUtility.sendFeedRequest((String) attachmentIds[0], message, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                        }
                    }
                } else {
                    // Text-only wall post: the feed is shown locally first, then sent with no
                    // attachments.
                    String felixID = Utility.getFelixID(activityRef.get());
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, felixID, "", "FAV", "Android", "", "", message, "");
                    buildAndMergeFeed(feedId, "FAV", Engage.myFullName, message, "", "", felixID, "", String.valueOf(System.currentTimeMillis()), "", "", feedTitle, getMyImageUrl(),"", "","","false", 0, "false");
                    feed.feedRequestResponse = 1;

                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    if (EngageApp.getAppType() == 7)
                        FeedsCache.getInstance().addNotificationFeed(feed);
                    RequestUtility.sendFeedRequest("[]", message, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                }
            }
        } else {
            StringBuilder mandatoryfield = new StringBuilder();
            CommonHelpers.appendContextStringAndText(this, R.string.please_enter, mandatoryfield, " ");
            mandatoryfield.append(getString(R.string.message));
            Utility.showMandatoryFieldToast(activityRef.get(), mandatoryfield.toString());
            return;
        }
        // Only reached after a non-empty message; the empty-message branch returns before this.
        finishOrWait();
    }

    /*
     * Shows the GIF option only when GIFs are enabled and allowed on this screen
     */
    private void updateGifVisibility(boolean isShown) {
        // The GIF option appears only when GIFs are enabled globally and this screen allows them.
        // When hidden, the whole footer is hidden too, but only if the caller passes isShown.
        if (Engage.isGIFEnabled && gifAllowed) {
            findViewById(R.id.gif_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.gif_layout).setOnClickListener(activityRef.get());
            findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gif_layout).setVisibility(View.GONE);
            if (isShown)
                findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        }
    }

    /**
     * A team post needs at least one selected project; otherwise the user is told to pick a team
     * and nothing is shared.
     */
    private void submitShare() {

        String message = UiUtility.getTextFromSpan(messageInput.getText());
        boolean isTeam = false;
        if (isTeamPost) {
            isTeam = true;
            if (projectIds == null || projectIds.isEmpty()) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
        }
        sharePoll(message, isTeam);
    }

    /**
     * Joins the names of the given users with commas, leaving out the current user. An empty list
     * gives an empty string.
     */
    private String joinUserNames(ArrayList<EngageUser> users) {
        ArrayList<String> nameList = new ArrayList<>();
        for (EngageUser user : users) {
            if (!user.id.equals(Engage.felixId))
                nameList.add(user.getName());
        }
        return TextUtils.join(",", nameList);
    }

    private void setLengthLimit(int limit) {
        // Existing filters are cleared first so that repeated calls replace the length limit
        // instead of stacking one filter per call.
        messageInput.setFilters(new InputFilter[]{});
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(limit);
        InputFilter[] inputArray = messageInput.getFilters();
        // Since the filters were just cleared, this normally takes the single-filter branch; the
        // merge branch only runs if getFilters returns something non-empty.
        if (inputArray != null && inputArray.length == 0) {
            messageInput.setFilters(new InputFilter[]{lengthFilter});
        } else {
            InputFilter[] allFilters = Utility.addNewFilter(inputArray, lengthFilter);
            messageInput.setFilters(allFilters);
        }
    }

    private void updateHintForColleague(String selectedUserId) {
        selectedUser = MAColleaguesCache.getColleague(selectedUserId);

        // While an award is pending, the award hint and tag take priority and the colleague hint
        // is not set. The selected user is still looked up and stored beforehand.
        if (awardPending) {
            messageInput.setHint(R.string.str_you_message_here);
            messageInput.setTag(R.string.str_give_an_award);
            return;
        }

        if (selectedUser != null) {
            // Both branches set the same hint, so whether the colleague is found in the cache does
            // not change the text; only selectedUser is affected.
            messageInput.setHint(String.format(getString(R.string.str_colleagues_wall_hint), ConfigurationCache.ColleagueSingularName));
        } else {
            messageInput.setHint(String.format(getString(R.string.str_colleagues_wall_hint), ConfigurationCache.ColleagueSingularName));
        }
    }

    private String userId;
    private Bundle extraBundle = null;
    private String oldDraftFolderId;
    private boolean fileShareAsTeam;

    private void updateHeaderBar(String currentHeader, boolean defaultAction)
    {
        if(headerBar == null)
        {
            Toolbar toolbar = findViewById(R.id.headerBar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
        }

        headerBar.removeAllActionViews();
        headerBar.hideDownIcon();

        if(isDraft)
        {
            headerBar.setActivityName(getString(R.string.str_edit_message), activityRef.get(), true, true);
        }
        else if(!defaultAction)
        {
            // The direct message header is swapped for the configured direct message name before
            // it is shown.
            if (currentHeader.equalsIgnoreCase(getString(R.string.send_direct_messages)))
            {
                currentHeader = Utility.getDirectMessageName(activityRef.get());
            }

            headerBar.setActivityName(currentHeader, activityRef.get(), true, true);
            headerBar.setTitleToCentre();
        }
        else
        {
            // The title is cleared first so any header that matches none of the branches below
            // still ends up with its own text rather than a stale one.
            headerBar.setActivityName("", activityRef.get(), true, true);
            if(currentHeader.equalsIgnoreCase(getString(R.string.str_greeting)))
                headerBar.setActivityName(String.format(getString(R.string.send_a_direct_messages), getString(R.string.str_greeting)), activityRef.get(), true, true);
            else if(currentHeader.equals(getString(R.string.str_write_a_post)))
                headerBar.setActivityName(getString(R.string.str_write_a_post), activityRef.get(), true, true);
            else if(currentHeader.equals(getString(R.string.send_direct_messages)))
                headerBar.setActivityName(Utility.getDirectMessageName(activityRef.get()), activityRef.get(), true, true);
            else if(currentHeader.equals(getString(R.string.str_create_a_poll)))
                headerBar.setActivityName(getString(R.string.str_create_a_poll), activityRef.get(), true, true);
            else if(currentHeader.equals(getString(R.string.shared_notes)))
                headerBar.setActivityName(getString(R.string.share_note), activityRef.get(), true, true);
            else
                headerBar.setActivityName(currentHeader, activityRef.get(), true, true);
        }

        {
            if(currentHeader.equals(getString(R.string.write_response)))
            {
                headerBar.setTextButtonAction(R.string.str_send, getString(R.string.str_post_as), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.write_reply)))
            {
                // 229: forwarding a direct message, 224: replying from a draft
                if (imageActionEnabled && currentFeed != null && currentFeed instanceof DirectMessage && screenType != 229)
                {
                    headerBar.setTextAwesomeButtonAction(R.string.fal_fa_pen_nib, R.string.fal_fa_pen_nib, activityRef.get());
                    // A draft reply (224) with no review state (extraReviewData == -1) starts with
                    // the rich text editor reset, so the pen-nib action opens on a clean editor.
                    if(screenType == 224 && extraReviewData == -1)
                        resetRichTextEditor();
                }
                // Forwarding (229) reuses the reply header but retitles the screen for picking
                // coworkers; its send button still reads "reply".
                if (screenType == 229)
                {
                    headerBar.setActivityName(getString(R.string.str_add_coworkers), activityRef.get(), true, true);
                    headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.reply), activityRef.get());
                }
                else
                    headerBar.setLastActionTextBtn(R.string.str_send, getString((extraReviewData==-1) ? R.string.reply : R.string.str_post_as), activityRef.get());

                // Any review state other than -1 overrides the title: 1 means changes were
                // requested, every other value means the review is complete.
                if(extraReviewData != -1)
                    headerBar.setActivityName(getString((extraReviewData == 1) ? R.string.str_request_changes : R.string.str_review_complete), activityRef.get(), true, true);
            }
            else if(currentHeader.equals(getString(R.string.edit_poll)))
            {
                View blogSettingContainer = findViewById(R.id.blog_setting_container);

                // While poll settings are hidden the button advances to them; once they are
                // visible the same button sends.
                if(blogSettingContainer.getVisibility() != View.VISIBLE)
                {
                    headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next), activityRef.get());
                }
                else
                    headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_send), activityRef.get());
            }
            else if(screenType == 217 || screenType == 218)
            {
                if (currentFeed != null && currentFeed instanceof DirectMessage)
                {
                    headerBar.setTextAwesomeButtonAction(R.string.fal_fa_pen_nib, R.string.fal_fa_pen_nib, activityRef.get());
                }
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.save_txt), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.str_create_a_poll)))
            {
                View v = findViewById(R.id.blog_setting_container);

                if(v.getVisibility() != View.VISIBLE)
                {
                    headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next) + " >", activityRef.get());
                }
                else
                {
                    headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.create), activityRef.get());
                }
            }
            else if(currentHeader.equals(getString(R.string.str_ask_a_question)))
            {
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_ask), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.str_write_a_post))
                    || currentHeader.equals(getString(R.string.str_edit_post)))
            {
                headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next) + " >", activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.write_comment)))
            {
                headerBar.setTextButtonAction(R.string.str_send, getString(R.string.one_comment_str), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.str_upload_file_headername)))
            {
                headerBar.setTextButtonAction(R.string.str_send, getString(R.string.actionbar_upload), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.str_give_an_award)))
            {
                // Award mode is set here and never cleared in this method, so it sticks for later
                // header updates.
                isAwardMode = true;
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_give), activityRef.get());
            }
            else if (currentHeader.equals(getString(R.string.send_direct_messages))
                || currentHeader.equalsIgnoreCase(getString(R.string.str_greeting)))
            {
                // Rich text flags are refreshed before imageActionEnabled is read, so the pen-nib
                // action reflects the current settings.
                updateRichTextFlags();
                if (imageActionEnabled)
                {
                    headerBar.setTextAwesomeButtonAction(R.string.fal_fa_pen_nib, R.string.fal_fa_pen_nib, activityRef.get());
                }
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_send), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.share_an_update)))
            {
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.create_a_wiki)) || currentHeader.equals(getString(R.string.edit_wiki)))
            {
                headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_publish), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.str_edit_wiki_content)))
            {
                headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_save_n_publish), activityRef.get());
            }
            else if(currentHeader.equals(getString(R.string.post_an_idea)) || currentHeader.equals(getString(R.string.start_an_idea_compaign)))
            {
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef.get());
            }
            else if (currentHeader.equals(getString(R.string.shared_notes)))
            {
                View v = findViewById(R.id.blog_setting_container);

                // When the permission panel is showing, the title switches to managing permissions
                // and no send action is added.
                if (v.getVisibility() != View.GONE)
                {
                    headerBar.setActivityName(getString(R.string.manage_current_permission), activityRef.get(), true);
                }
                else
                {
                    headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef.get());
                }
            }
            else if (currentHeader.equals(getString(R.string.str_share_your_story)))
            {
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_post_as), activityRef.get());
            }
            else
            {
                headerBar.setTextButtonAction(R.string.str_send, getString(R.string.str_share), activityRef.get());
            }
        }
        {
            // The action button is re-enabled on every header change, except for file upload,
            // which needs a folder, a description and at least one attachment before it can be
            // pressed.
            Button btn = headerBar.getActionButton();
            if (btn != null)
            {
                if(currentHeader.equals(getString(R.string.str_upload_file_headername)))
                {
                    if (uploadFolderId == null || uploadFolderId.isEmpty())
                    {
                        btn.setEnabled(false);
                    }
                    else if (description == null || description.isEmpty() || attachments.isEmpty())
                    {
                        btn.setEnabled(false);
                    }
                    else
                    {
                        btn.setEnabled(true);
                    }
                }
                else
                {
                    btn.setEnabled(true);
                }
            }

            // Award mode removes the drop-down and its click handler so the sender identity cannot
            // be switched while giving an award.
            if(isAwardMode)
            {
                headerBar.hideDownIcon();
                headerBar.removeDropDownActionClick();
            }
        }
    }

    private void validateAndSubmit()
    {
        String message = UiUtility.getTextFromSpan(messageInput.getText());

        boolean isTeamSelected = false;
        if(isTeamPost)
        {
            // A team post needs at least one selected project; an empty or null list shows a toast
            // and nothing is sent.
            if(projectIds == null || projectIds.isEmpty())
            {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
            isTeamSelected = true;
        }
        sendQuestion(message, isTeamSelected);
    }

    private void setIdeaCampaignTitle(String campaignId)
    {
        // The campaign is looked up in four caches in turn, stopping at the first hit.
        IdeaCampaign ideaMaster = Cache.getIdeaCampaign(campaignId);
        if(ideaMaster == null)
            ideaMaster = Cache.getIdeaCampaignFromSearchList(campaignId);
        if(ideaMaster == null)
            ideaMaster = Cache.ideaCampaignListLite.getElement(campaignId);
        if(ideaMaster == null)
            ideaMaster = Project.teamIdeaCampaignListLite.getElement(campaignId);

        // An id of "-1" means no campaign is chosen, so the "select idea campaign" prompt is shown
        // even when a cached entry exists for it.
        if (ideaMaster != null && !campaignId.equals("-1"))
        {
            TextView campaignTitle = findViewById(R.id.action_title_idea);
            campaignTitle.setText(ideaMaster.title);
        }
        else
        {
            TextView campaignTitle = findViewById(R.id.action_title_idea);
            StringBuilder sb = new StringBuilder();
            CommonHelpers.appendContextStringAndText(this, R.string.select_str, sb, " ");
            String title = sb.append(getString(R.string.str_idea_campaign)).toString();
            campaignTitle.setText(title);
        }
    }

    private void setGalleryFromList(ArrayList<String> strings)
    {
        gifItems.clear();
        // Only the first path is used; a blank first entry leaves the gallery empty, and a null
        // first entry adds nothing either.
        if (!strings.isEmpty())
        {
            CustomGalleryItem basePost = new CustomGalleryItem();
            if (strings.get(0) != null)
            {
                if (strings.get(0).trim().isEmpty())
                {
                    return;
                }
                // The path doubles as the item id, the preview URL and the local file path.
                basePost.id = CommonHelpers.newBuilderFromString("").append(strings.get(0)).toString();
                basePost.updatedAt = System.currentTimeMillis();
                basePost.gifSmallUrl = strings.get(0);
                basePost.sdcardPath = strings.get(0);
                gifItems.add(basePost);
            }
        }
    }

    private void closePollSettings(String title)
    {
        boolean defaultAction = true;

        if(title.equals(getString(R.string.create_a_wiki)))
        {
            // Closing wiki settings leaves the screen entirely; unsaved text with chips or without
            // a header team asks before discarding.
            if(hasMessage && !draftText.isEmpty() && (hasChips || !isHeaderTeamSelected))
            {
                showDiscardDialog();
            }
            else
            {
                isActivityPerformed = true;
                finish();
            }
            return;
        }
        else if(currentFeed != null && currentFeed.category != null && currentFeed.category.equalsIgnoreCase("O"))
        {
            defaultAction = false;
            title = getString(R.string.edit_poll);
        }

        updateHeaderBar(defaultAction ? actionType : title, defaultAction);
        View v = findViewById(R.id.blog_setting_container);
        v.setVisibility(View.GONE);

        // The settings fragment is removed by tag; the container is hidden first so
        // updateHeaderBar and later checks see it as gone.
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag("PollSettingFragment")).commit();
    }

    private void resetCcChips()
    {
        ChipGroup group = findViewById(R.id.cc_title_chips);
        // The group always holds the cc AutoCompleteTextView as one child, so chips exist only
        // when the count exceeds one; clearing then re-adding that view keeps the input field
        // while dropping every chip.
        if (group.getChildCount() - 1 >= 1)
        {
            AutoCompleteTextView actCc = findViewById(R.id.ccAutoCompleteTextView);
            group.removeAllViews();
            group.addView(actCc);
        }
        findViewById(R.id.cc_btn).setVisibility(View.GONE);
    }

    private void validateAndShare(String message)
    {
        boolean teamSelected = false;

        if(isTeamPost)
        {
            // The cast-and-compare is always true, so teamSelected equals isTeamPost; a team post
            // with no project stops here with the mandatory-field toast.
            teamSelected = ((Integer) R.string.share_with_team == R.string.share_with_team);
        }

        if(teamSelected && project == null)
        {
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
            return;
        }

        submitPost(message, teamSelected);
    }

    private void setupAskQuestionMode(String screen)
    {
        setupTeamPeopleButtons();
        updateHeaderBar(getString(R.string.str_ask_a_question), true);
        ccLayout.setVisibility(View.GONE);
        composeLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);

        updateGifVisibility(false);
        resetSelections();

        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setHint(getString(R.string.enter_your_question_here));
        messageInput.setTag(R.string.str_ask_a_question);
        findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        setupShareWithTeam();
        addProjectId(screen);
        // A null screen means no team was preselected; "-1" means no team, and any other value is
        // a team id selected at index 0.
        if(screen != null)
        {
            if (screen.equals("-1"))
            {
                contentLayout.setVisibility(View.GONE);
                if(mentionAdapter != null) launchCameraCapture();
            }
            else
            {
                selectedIndex = 0;
                isPasscodeExpired(screen);
                if(mentionAdapter != null) launchCameraCapture();
            }
        }
        else
        {
            // Guest users get the same team-less layout as "-1"; other users keep the content
            // visible and only turn off team mentions.
            if(!Engage.isGuestUser)
            {
                if (mentionAdapter != null)
                    mentionAdapter.setTeamMentionFlag(false);
            }
            else
            {
                contentLayout.setVisibility(View.GONE);
                if (mentionAdapter != null) launchCameraCapture();
            }
        }

        // Text from an existing feed is restored only when it is non-empty, before the mention
        // adapter is attached.
        if((feed != null) && ((feed.feedMessage != null) && (feed.feedMessage.length() > 0)))
            messageInput.setText(feed.feedMessage);
        messageInput.setAdapter(mentionAdapter);
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
        resetRichTextEditor();
        initComposeFields();

        hideTeamSelectorIfUpdatesDisabled();
        updateHashTagLayout();
    }

    private void clearPendingData()
    {
        // Gallery and selected items are collected into one list so uploaded attachments are
        // removed in a single call.
        ArrayList<CustomGalleryItem> pendingAttachments = new ArrayList<>();

        if(galleryItems.size() > 0)
            pendingAttachments.addAll(galleryItems);
        if(selectedItems.size() >0 )
            pendingAttachments.addAll(selectedItems);
        if(pendingAttachments.size() > 0)
            removeAttachments(pendingAttachments);

        if(feed != null)
        {
            // The draft feed is removed from the master cache and from every list it may appear
            // in, so it vanishes from all feed views.
            Feed feedObject = FeedsCache.getInstance().getFeed(feed.feedId);
            if(feedObject != null)
            {
                FeedsCache.getInstance().removeFeedFromMaster(feedObject);
                if(isDirectMessage)
                {
                    FeedsCache.directMessagesList.remove(feedObject);
                }
                else
                {
                    FeedsCache.primaryFeedsList.remove(feedObject);
                    FeedsCache.secondaryFeedsList.remove(feedObject);
                    FeedsCache.myWallFeedsList.remove(feedObject);
                    Project.masterTeamFeedsList.remove(feedObject);
                    FeedsCache.colleaguesFeedsList.remove(feedObject);
                }

                ArrayList<Attachment> feedAttachments = feed.attachments;
                if (feedAttachments != null && feedAttachments.size() > 0)
                    feed.attachments.clear();
                feed = null;
            }
        }

        if(pendingComment != null)
        {
            if (currentFeed != null)
            {
                // A pending comment is removed from both the parent feed and the temporary comment
                // list, and the feed's counts are refreshed.
                currentFeed.comments.remove(((MModel) pendingComment).id);
                currentFeed.updateProperties();
            }
            if (!Cache.tempCommentList.isEmpty())
                Cache.tempCommentList.remove(((MModel) pendingComment).id);

            if (pendingComment != null)
            {
                ArrayList<Attachment> commentAttachments = pendingComment.attachments;
                if (commentAttachments != null && commentAttachments.size() > 0)
                    pendingComment.attachments.clear();
                pendingComment = null;
            }
        }
        // Screen 230 returns the previous draft folder id so the caller can restore it.
        if(screenType == 230)
        {
            Intent intent = new Intent();
            intent.putExtra("oldFolderId", oldDraftFolderId);
            setResult(RESULT_CANCELED, intent);
        }
    }

    private void enableView(View view)
    {
        if(view != null)
            view.setEnabled(true);
    }

	private boolean isSharing;
	private Bundle pendingBundle = null;
	private boolean isInitialized;
	private boolean canSelectCampaign;
	private Boolean feedUploadFlag;
	private final ArrayList<String> selectedIdList = new ArrayList<>();

	// ─── Setup methods for each intent type ────────────────────────────

	/**
	 * Configures the UI for the Give Award flow: shows the award and core value selectors
	 * and the message input. Hides subject and attachment fields.
	 */
    private void setupAwardView(String projectId) {

		awardPending = true;
		updateHeaderBar(getString(R.string.str_give_an_award), true);
        isPasscodeExpired(projectId);
        ((TextView) findViewById(R.id.select_team_btn)).setText(getString(R.string.team_txt));
		((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
		findViewById(R.id.select_team_btn).setOnClickListener(activityRef.get());
		findViewById(R.id.select_people_btn).setOnClickListener(activityRef.get());
		contentLayout.setVisibility(View.GONE);
		// Bare lookup whose result is discarded; visibility of this selector is set further down,
		// once the award permission flags are known.
		findViewById(R.id.team_people_selector_layout);
		ccLayout.setVisibility(View.GONE);
		composeLayout.setVisibility(View.GONE);
		attachIcon.setVisibility(View.GONE);
		findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
		findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
		findViewById(R.id.richTextBar).setVisibility(View.GONE);
		attachments.clear();
        clearGifSelection();
		findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
		messageInput.setHint(R.string.enter_your_msg_here);
		messageInput.setTag(R.string.str_give_an_award);
        messageInput.setMinLines(1);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
		findViewById(R.id.awardCategoryLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.select_award_layout).setOnClickListener(activityRef.get());
		((TextView) findViewById(R.id.awardName))
				.setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_award)));
		findViewById(R.id.select_core_value_layout).setOnClickListener(activityRef.get());
		((SwitchCompat) findViewById(R.id.notify_followers_switch))
				.setOnCheckedChangeListener((buttonView, isChecked) -> isAnonymous = isChecked);
		Utility.setEmojiFilter(messageInput);
		messageInput.setAdapter(mentionAdapter);
		messageInput.requestFocus();

		// Check if changing mode for Project
		if (project != null) {
			isTeamPost = true;
		}

		if (project != null && hasBundle) {
			applyRecognitionBundle(extras);
		}
        if (isCoreValuesAvailable()) {
            findViewById(R.id.select_core_value_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.core_value_select_label)).setText( String.format(getString(R.string.str_select_formatted), ConfigurationCache.CoreValuesLabel ));
        } else {
            findViewById(R.id.select_core_value_layout).setVisibility(View.GONE);
            findViewById(R.id.select_core_divider).setVisibility(View.GONE);
        }
		if (Utility.isServerVersion13_1(activityRef.get())) {
			findViewById(R.id.notify_followers_switch).setVisibility(View.VISIBLE);
			//noinspection ConstantConditions
			if (ConfigurationCache.notifyFollowersInAwards) {
				((SwitchCompat) findViewById(R.id.notify_followers_switch)).setChecked(true);
                // Mirrors the setChecked(true) above so the flag matches the switch even if the
                // listener has not fired.
                isAnonymous = true;
            }

			if (project != null) {
				((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
			}
		} else {
			findViewById(R.id.notify_follower_divider).setVisibility(View.GONE);
			findViewById(R.id.notify_followers_switch).setVisibility(View.GONE);
		}

		// Award target selection: both colleague and team awards allowed shows the team/people
		// toggle; only colleagues opens the coworker picker; only teams uses give mode; neither
		// shows not-authorized.
		if (ConfigurationCache.allowColleagueAwards && ConfigurationCache.allowTeamAwards) {
			findViewById(R.id.team_people_selector_layout).setVisibility(View.VISIBLE);
			if (!isCoworkerPickerShown) {
				setupGiveMode();
			}
		} else {
			findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);

			if (ConfigurationCache.allowColleagueAwards) {
				openCoworkerPicker();
                if (teamInput != null) teamInput.setHint(R.string.select_colleague);
			} else if (!ConfigurationCache.allowTeamAwards) {
				showNotAuthorized();
			} else {
				setupGiveMode();
				if (teamInput != null) {
					// Even inside the award flow the hint depends on actionType and on the blog
					// settings container being visible; actionType must be non-null here or equals
					// throws.
					if (actionType.equals(getString(R.string.create_a_wiki)) && findViewById(
							R.id.blog_setting_container).getVisibility() == View.VISIBLE) {
						teamInput.setHint(R.string.str_wiki_select_team_hint);
					} else {
						teamInput.setHint(R.string.mangoprojects_display_name);
					}
				}
			}
		}

		// A non-secret project from projectId takes precedence over colleagueId, so the screen
		// opens preselected with the whole team ("allMember"); colleagueId is only used when no
		// such project exists.
		Project targetProject = MATeamsCache.getProject(projectId);
		if (targetProject != null && !targetProject.isSecret) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("allMember", true);
			bundle.putString("projectId", targetProject.id);
			// project is assigned before applyRecognitionBundle so the bundle is applied with the
			// team already set as the target.
			this.project = targetProject;
			applyRecognitionBundle(bundle);
		} else if (colleagueId != null && !colleagueId.isEmpty()) {
			openCoworkerPicker();
			EngageUser colleague = MAColleaguesCache.getColleague(colleagueId);
			if (colleague != null) {
                // A colleague not in MAColleaguesCache is skipped silently; updateToField still
                // runs.
                selectedUsers.add(colleague);
			}
			// colleagueId is cleared after one use so a later setup call does not add the same
			// colleague to selectedUsers again.
			colleagueId = "";
			refreshGiveRecipients();
		}

		resetRichTextEditor();
		// Hidden again after resetRichTextEditor, which runs after the earlier hide on this line's
		// view.
		findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);

		initComposeFields();
		updateFooterLayout();
	}

	/**
	 * Configures the UI for the Give Greeting flow: shows the team/people
	 * selector and the message input. Hides subject, attachment,
	 * and award-specific fields.
	 */
    private void setupGreetingView(String projectId) {

		// Greeting flow sets isGreetingMode but leaves awardPending untouched; both flags are read
		// elsewhere to tell the flows apart.
		isGreetingMode = true;
		findViewById(R.id.team_people_selector_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.select_team_btn)).setText(getString(R.string.team_txt));
		((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
		findViewById(R.id.select_team_btn).setOnClickListener(activityRef.get());
		findViewById(R.id.select_people_btn).setOnClickListener(activityRef.get());
		updateHeaderBar(getString(R.string.str_greeting), true);
        isPasscodeExpired(projectId);
		contentLayout.setVisibility(View.GONE);
		ccLayout.setVisibility(View.GONE);
		composeLayout.setVisibility(View.GONE);
		attachIcon.setVisibility(View.GONE);
		findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
		findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
		attachments.clear();
        clearGifSelection();
		findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
		messageInput.setHint(R.string.enter_your_msg_here);
		messageInput.setTag(R.string.str_greeting);
        messageInput.setMinLines(1);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
		findViewById(R.id.awardCategoryLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.awardCategoryLayout).setOnClickListener(activityRef.get());
		Utility.setEmojiFilter(messageInput);
		messageInput.setAdapter(mentionAdapter);
		messageInput.requestFocus();
		// Plus icon switches the greeting target from a team to people: it opens AddCoworkerScreen
		// (result code 203) with the current selection, then drops the team target by clearing
		// project, projectIds and isTeamPost and relabelling the To field and the notify switch.
		findViewById(R.id.plus_icon).setOnClickListener(view->{
			isActivityPerformed = true;
            Intent intent = new Intent(getApplicationContext(),
                    AddCoworkerScreen.class);
            intent.putExtra("action", 1);
            intent.putExtra("list_type", 0);
            intent.putExtra("canServerSearch", true);
            intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
            intent.putExtra("isDirectMessage", true);
            intent.putExtra("allowSpace", true);
            intent.putExtra("fromAward", true);
            intent.putExtra("fromTask", true);

            // The activity starts before the team state is cleared below; the result is delivered
            // later, so the clearing still happens first from the user's view.
            startActivityForResult(intent, 203);
			isTeamPost = false;
			project=null;
			projectIds.clear();
			((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to_people));
			((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
		});
		((TextView) findViewById(R.id.awardName))
				.setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_greeting)));

		// Check if changing mode for Project
		if (project != null) {
			isTeamPost = true;
		}

        findViewById(R.id.select_core_value_layout).setVisibility(View.GONE);
		findViewById(R.id.notify_follower_divider).setVisibility(View.GONE);
        findViewById(R.id.select_core_divider).setVisibility(View.GONE);
        findViewById(R.id.notify_followers_switch).setVisibility(View.GONE);
		if (!isCoworkerPickerShown) {
			setupGiveMode();
		}

		// Unlike the award flow, any project found here is preselected, secret or not, and there
		// is no colleague fallback.
		Project targetProject = MATeamsCache.getProject(projectId);
		if (targetProject != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("allMember", true);
			bundle.putString("projectId", targetProject.id);
			this.project = targetProject;
			applyRecognitionBundle(bundle);
		}

		resetRichTextEditor();
		// Hidden again after resetRichTextEditor, matching the award flow.
		findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);

		initComposeFields();
		updateFooterLayout();
	}

    // Posts the typed message to the selected colleague's wall, with or without attachments.
    private void sendMessage() {
		// Text is pulled from the span so mentions are flattened before the empty check.
		String message = UiUtility.getTextFromSpan(messageInput.getText());

        if (selectedUser != null) {
			// Empty or missing text shows a "please enter message" toast and sends nothing.
			if (message == null || message.length() <= 0) {
                StringBuilder error = new StringBuilder();
                CommonHelpers.appendContextStringAndText(this, R.string.please_enter, error, " ");
                error.append(getString(R.string.message));
                Utility.showMandatoryFieldToast(activityRef.get(), error.toString());
				return;
			}
			messageText = message;
            // Attachment path: items picked in either list route the post through the upload queue
            // instead of a direct wall request.
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                // With an existing upload model the feed is built, its queued model is marked
                // send-clicked with the final message, and the feed is inserted at position 0 of
                // the colleague, main and wall caches before the upload finishes.
                if (uploadModel != null) {
                    String jsonTitle = Utility.processFeedTitleJSON(selectedUser.name, selectedUser.id, Engage.myFullName, Utility.getFelixID(activityRef.get()), "","WAL", "Android", "", "", message,"");
                    buildAndMergeFeed(feedId, "WAL", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), ((MModel) selectedUser).id, String.valueOf(System.currentTimeMillis()), "", "", jsonTitle, getMyImageUrl(), "", "", "", "false", 0,"false");
                    feed.feedRequestResponse = 1;
                    MAUploadModel queuedModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    Feed tmpFeed = (Feed) queuedModel.modelObj;
                    tmpFeed.feedMessage = message;
                    queuedModel.isSendClicked = true;
                    MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
                    FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    finishOrWait();
                    return;
                } else {
                    feed.feedRequestResponse = 1;
                    // getAttachmentIds returns an array whose slot 0 is the attachment id string
                    // and slot 1 the list of media still to upload.
                    Object arr[] = Utility.getAttachmentIds(feed);
                    ArrayList attachedMediaCS = (ArrayList) arr[1];
                    // Nothing left to upload: the ids in slot 0 can go straight out with the wall
                    // request.
                    if (attachedMediaCS == null || attachedMediaCS.size() <= 0) {
                        String attachmentIds = (String) arr[0];
                        RequestUtility.sendColleagueWallRequest(attachmentIds, message, ((MModel) selectedUser).id, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                    } else if (attachments.size() > 0) {
                        // Media still pending: a new upload model is created from the attachments
                        // and then looked up by id, so createUploadModel must set uploadModel.
                        createUploadModel((Collection<CustomGalleryItem>) attachments);
                        String jsonTitle = Utility.processFeedTitleJSON(selectedUser.name, selectedUser.id, Engage.myFullName, Utility.getFelixID(activityRef.get()), "","WAL", "Android", "", "", message,"");
                        buildAndMergeFeed(feedId, "WAL", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), ((MModel) selectedUser).id, String.valueOf(System.currentTimeMillis()), "", "", jsonTitle, getMyImageUrl(), "", "", "", "false", 0,"false");
                        MAUploadModel queuedModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        Feed tmpFeed = (Feed) queuedModel.modelObj;
                        tmpFeed.feedMessage = message;
                        queuedModel.isSendClicked = true;
                    }
                }
			} else {
                // No attachments: the feed is cached locally first, then the request is sent with
                // an empty JSON array of attachment ids.
                String jsonTitle = Utility.processFeedTitleJSON(selectedUser.name, selectedUser.id, Engage.myFullName, Utility.getFelixID(activityRef.get()), "","WAL", "Android", "", "", message,"");
                buildAndMergeFeed(feedId, "WAL", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), ((MModel) selectedUser).id, String.valueOf(System.currentTimeMillis()), "", "", jsonTitle, getMyImageUrl(), "", "", "", "false", 0,"false");
                FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
                FeedsCache.getInstance().addWallFeed(feed, 0);
                FeedsCache.getInstance().addFeed(feed, 0);
                RequestUtility.sendColleagueWallRequest("[]", message, ((MModel) selectedUser).id, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
			}
			finishOrWait();
		} else {
			// No colleague selected: nothing is validated or sent.
			Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.select_a_colleague));
		}
	}

	/**
	 * Configures the Post Idea flow: title and rich-text body, team/people buttons, and the idea
	 * campaign picker; campaignId may be null when no campaign is preselected.
	 */
	private void setupIdeaView(String campaignId) {

		updateHeaderBar(getString(R.string.post_an_idea), true);
		composeLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
		messageInput.setHint(R.string.str_idea_hint);
		messageInput.setTag(R.string.post_an_idea);
		EditText titleInput = findViewById(R.id.compose_title);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
		titleInput.setHint(R.string.idea_title_hint);

		Utility.setEmojiFilter(titleInput);
		Utility.setEmojiFilter(messageInput);
        titleInput.requestFocus();
		findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
		setupTeamPeopleButtons();
		setupShareWithTeam();
		// Switch to rich text editor for post idea
		switchToRichText();
		addProjectId(projectId);
		if (projectId != null) {
			isPasscodeExpired(projectId);
		}

		// guestBlocked path: a real project id (not "-1") selects index 1; no project for a
		// non-guest turns off team mentions; a guest with no project also selects index 1 and
		// checks the passcode with an empty id.
		if (guestBlocked) {
			if (projectId != null) {
                if (!projectId.equals("-1")) {
					selectedIndex = 1;
					isPasscodeExpired(projectId);
				}
			} else if (!Engage.isGuestUser) {
				if (mentionAdapter != null) {
					mentionAdapter.setTeamMentionFlag(false);
				}
			} else {
				selectedIndex = 1;
				isPasscodeExpired(projectId == null ? "" : projectId);
			}
		}

		if (canShowGuestInfo) {
			// The campaign row is hidden only when the list is already fetched, has no shareable
			// campaigns and no team is selected in the header.
			if (Cache.isIdeaCampaignListFetched && Cache.getIdeaCampaignsForShare().isEmpty() && !isHeaderTeamSelected) {
                findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
			} else {
				findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
			}

			findViewById(R.id.title_layout_idea).setOnClickListener(activityRef.get());
			if (!Engage.isGuestUser) {
				if (campaignId == null) {
					Vector unLaunchCampaign = Cache.getIdeaCampaignsForShare();
					// The campaign request is sent once: on a later call with the list fetched,
					// the row is simply made selectable.
					if (ideaCampaignRequested && Cache.isIdeaCampaignListFetched) {
						canSelectCampaign = true;
						findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
						findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
					} else {
						ideaCampaignRequested = true;
						canSelectCampaign = !unLaunchCampaign.isEmpty();

                        StringBuilder buttonTitle = new StringBuilder();
						CommonHelpers.appendContextStringAndText(this, R.string.select_str, buttonTitle, " ");
						buttonTitle.append(getString(R.string.str_idea_campaign));
						((TextView) findViewById(R.id.action_title_idea)).setText(buttonTitle.toString());
						findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);

						// Request at least 20 campaigns
						int limit = Cache.ideaCampaignList.size();
						// The request limit is the cached campaign count but at least 20; e.g. 7
						// cached gives 20, 35 cached gives 35.
						if (limit < 20) {
							limit = 20;
						}
						// With a project id the campaign is selectable without a fetch; otherwise
						// the loader is shown and the lite campaign request runs.
						if (projectId != null && !projectId.isEmpty()) {
							canSelectCampaign = true;
						} else {
							headerBar.showProgressLoaderInUI();
							RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, limit, true,projectId);
						}
					}
				} else {
					setIdeaCampaignTitle(campaignId);
					findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
				}
			} else {
                // Guests skip the fetch; a null campaignId becomes an empty string.
                setIdeaCampaignTitle(campaignId == null ? "" : campaignId);
				canSelectCampaign = true;
				findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
			}
		} else {
			findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
			findViewById(R.id.title_layout_idea).setOnClickListener(null);
		}

		// When editing an existing feed, its body and idea title refill the inputs; empty values
		// leave the hints showing.
		if (feed != null) {
			if (feed.feedMessage != null && feed.feedMessage.length() > 0) {
				messageInput.setText(feed.feedMessage);
			}
		}

		if (feed != null) {
			if (feed.ideaTitle != null && feed.ideaTitle.length() > 0) {
				titleInput.setText(feed.ideaTitle);
			}
		}

		// Idea posts turn off team mentions and the mention adapter entirely, unlike the award and
		// greeting flows, which attach it.
		if (mentionAdapter != null) mentionAdapter.setTeamMentionFlag(false);

		messageInput.setAdapter(null);

		if (Engage.isGuestUser) {
			findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
		}

		initComposeFields();
	}

    /**
     * Saves an edited comment. The local copy is updated only after the edit request is sent, and
     * nothing happens offline. Empty text shows a mandatory-field toast naming an answer
     * (commentType 1) or a comment.
     */
    private void saveCommentEdit()
    {
        String message = UiUtility.getTextFromSpan(messageInput.getText());
        // RICH sends the editor's HTML and PLAIN sends the span text. The content type is passed
        // to the server only for version 13.00, otherwise an empty string is sent.
        comment.msgContentType = messageInput.isRichTextEnabled()?"RICH":"PLAIN";
        String msgBody = (comment.msgContentType.equalsIgnoreCase("RICH") ? messageInput.getHtml() : message);
        String gif=getFirstMediaPath();
        if (msgBody != null && msgBody.length() > 0)
        {
            // shown as HTML, as the server gives it: plain text's signs and line breaks kept
            messageText = comment.msgContentType.equalsIgnoreCase("RICH") ? msgBody : Utility.encodeArrowTags(msgBody).replace("\n", "<br>");
            if (Utility.isNetworkAvailable(activityRef.get()))
            {
                // Captured before comment.message is overwritten, so the request carries the
                // pre-edit text and edit flag as its fallback.
                String fallBackMessage = comment.message;
                boolean edited = comment.isEdited;
                // The GIF list is replaced by at most one entry, the first selected media path. An
                // empty path clears it.
                comment.gifList.clear();
                if(!gif.isEmpty())
                    comment.gifList.add(gif);
                RequestUtility.sendEditCommentRequest(comment, msgBody, fallBackMessage, bundleFeedId, edited, activityRef.get(),Utility.isServerVersion13_00(activityRef.get())?comment.msgContentType:"");
                comment.message = messageText;

                // A parentID of "-1" marks a top-level comment. Any other value is a reply, which
                // is looked up in its parent's childCommentList.
                if (comment.parentID.equals("-1"))
                {
                    if (currentFeed != null && currentFeed.getComment(comment.id) != null)
                    {
                        currentFeed.editFeedComment(comment, true, comment.message);
                    }
                    else
                    {
                        // With no current feed holding it (a comment posted on a page), the edit is
                        // mirrored into the shared tempCommentList. It is matched by equality, so an
                        // absent comment (index -1) is skipped.
                        int index = Cache.tempCommentList.indexOf(comment);
                        if (index != -1)
                        {
                            Cache.tempCommentList.get(index).message = comment.message;
                            Cache.tempCommentList.get(index).fullMessage = comment.getFullMessage(comment.fromUserId, comment.senderName, comment.message);
                            Cache.tempCommentList.get(index).isEdited = true;
                        }

                    }

                    finishOrWait();
                }
                else
                {
                    Comment commentLocal;
                    int index;
                    // the parent in the feed, else among the comments posted on a page (tempCommentList)
                    if (currentFeed != null && currentFeed.getComment(comment.parentID) != null)
                    {
                        commentLocal = currentFeed.getComment(comment.parentID);
                        index = commentLocal.childCommentList.indexOf(comment);
                    }
                    else
                    {
                        commentLocal = Cache.tempCommentList.getElement(comment.parentID);
                        index = commentLocal.childCommentList.indexOf(comment);
                    }
                    if (index != -1)
                    {
                        commentLocal.childCommentList.get(index).message = comment.message;
                        commentLocal.childCommentList.get(index).fullMessage = comment.getFullMessage(comment.fromUserId, comment.senderName, comment.message);
                        commentLocal.childCommentList.get(index).isEdited = true;
                    }

                }

                // Reached after finishOrWait() on the top-level path too, so both branches close
                // the screen.
                clearAndFinish();
            }
        }
        else
        {
            StringBuilder commonBuilder = new StringBuilder();
            CommonHelpers.appendString(this, R.string.please_enter, commonBuilder, " ");
            String errorMessage = commonBuilder.append(getString(comment.commentType == 1?R.string.str_one_answer:R.string.comment)).toString();
            Utility.showMandatoryFieldToast(activityRef.get(), errorMessage);
        }
    }

    /**
     * Wiki compose and edit. With isDraftWiki and draftPostId set, the post is read from the draft
     * list first and then the published list. If found, the server is asked to check or assign the
     * edit lock while a progress dialog shows.
     */
    private void setupWikiCompose(String baseActionBarTextByTag)
    {
        updateHeaderBar(getString(R.string.create_a_wiki),true);
        updateGifVisibility(false);
        setupShareWithTeam();
        addProjectId(baseActionBarTextByTag);
        isPasscodeExpired(baseActionBarTextByTag);
        attachments.clear();
        messageInput.setHint(R.string.wiki_hint_desc);
        messageInput.setTag(R.string.create_a_wiki);
        composeLayout.setVisibility(View.VISIBLE);
        final EditText editText = findViewById(R.id.compose_title);
        editText.setHint(R.string.wiki_hint);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
        findViewById(R.id.plus_icon).setVisibility(View.GONE);
        switchToRichText();
        if (isDraftWiki && draftPostId != null)
        {
            currentPost = Cache.masterPostDraftList.get(draftPostId);
            if (currentPost == null)
            {
                currentPost = Cache.masterPostList.get(draftPostId);
            }
            if (currentPost != null)
            {
                updateHeaderBar(getString(hasTeamSelection ? R.string.str_edit_wiki_content : R.string.edit_wiki), true);
                editText.setText(currentPost.getName());
                editText.setSelection(editText.length());
                draftText = currentPost.getName();
                // iconProperties holds "class:color", for example "fa-book:#FF0000". It is split
                // on ':' and the second part is parsed as a color. Values without ':' get the next
                // palette color.
                if (currentPost.iconProperties != null && currentPost.iconProperties.contains(":"))
                {
                    String[] icons = currentPost.iconProperties.split(":");
                    iconClassNames = icons[0];
                    iconColor = Color.parseColor(icons[1]);
                }
                else
                {
                    iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                }
                hasTitle = !currentPost.getName().isEmpty();
                // If the post's team is not cached, a placeholder Project is cached with posting
                // enabled. The following lookup therefore always succeeds, and the team chips are
                // hidden.
                if(MATeamsCache.master.get(currentPost.conversation_id + "") == null) {
                    isTeamPost = true;
                    Project project = new Project(currentPost.conversation_id + "", currentPost.teamName);
                    project.isPostEnabled = true;
                    MATeamsCache.master.put(currentPost.conversation_id + "", project);
                }
                if(MATeamsCache.master.get(currentPost.conversation_id + "") != null) {
                    addProjectId(currentPost.conversation_id + "");
                    isPasscodeExpired(currentPost.conversation_id + "");
                    (findViewById(R.id.chipGroupParent)).setVisibility(View.GONE);
                }
                setAttachments(currentPost.attachments);
            }
            updateActionButtonState();
            if (Utility.isNetworkAvailable(activityRef.get()))
            {
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                RequestUtility.sendWikiCheckOrAssignLockRequest(activityRef.get(), draftPostId);
            }
        }
        initComposeFields();
        restoreLastComposeMsg();
        // With team selection, the title row and chips are hidden. A new wiki with a header gets
        // the updated header. Otherwise the post is re-read to restore its name and icon before
        // the header is built.
        if(hasTeamSelection) {
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
            (findViewById(R.id.compose_title_view_id)).setVisibility(View.GONE);
            if(!isEditingWiki && hasWikiHeader) {
                updatedWikiHeader();
            } else {
                currentPost = Cache.masterPostDraftList.get(draftPostId);
                if (currentPost == null)
                {
                    currentPost = Cache.masterPostList.get(draftPostId);
                }
                if (currentPost != null) {
                    draftText = currentPost.getName();
                    if (currentPost.iconProperties != null && currentPost.iconProperties.contains(":")) {
                        String[] icons = currentPost.iconProperties.split(":");
                        iconClassNames = icons[0];
                        iconColor = Color.parseColor(icons[1]);
                    } else {
                        iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                    }
                }
                setupWikiHeader();
            }
        }
    }

    /**
     * Saves an edited feed, such as a direct message, team feed, colleague feed or home feed. The
     * matching FeedsCache copies are updated right after the request so lists show the new text at
     * once.
     */
    private void saveFeedEdit()
    {
        String message = UiUtility.getTextFromSpan(messageInput.getText());
        currentFeed.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
        String msgBody = (currentFeed.msgContentType.equalsIgnoreCase("RICH") ? messageInput.getHtml() : message);
        if (msgBody != null && msgBody.length() > 0)
        {
            messageText = msgBody;
            messageText = Utility.decodeArrowTags(messageText);
            String gif=getFirstMediaPath();
            if (Utility.isNetworkAvailable(activityRef.get()))
            {
                // Snapshots the old text and edit flag before feedMessage is replaced. These are
                // sent as the request's fallback values.
                String fallBackMessage = currentFeed.feedMessage;
                boolean edited = currentFeed.isEdited;
                currentFeed.gifList.clear();
                if(!gif.isEmpty())
                    currentFeed.gifList.add(gif);
                RequestUtility.sendEditFeedRequest(currentFeed, msgBody, fallBackMessage, (currentFeed instanceof DirectMessage) ? "true" : "false", isProject ? "true" : "false", projectId, isColleague ? "true" : "false", edited, activityRef.get(),Utility.isServerVersion13_00(activityRef.get())?currentFeed.msgContentType:"");

                if (currentFeed instanceof DirectMessage)
                {
                    currentFeed.feedMessage = messageText;
                    FeedsCache.getInstance().editDirectMessage((DirectMessage) currentFeed, true, currentFeed.feedMessage);
                }
                else
                {
                    currentFeed.feedMessage = messageText;
                    if (isProject)
                    {
                        FeedsCache.getInstance().editFeed(currentFeed, true, currentFeed.feedMessage);
                        // Team feeds are edited both in the global feed cache and in the project's
                        // own feed list. getProject(projectId) must return a project.
                        MATeamsCache.getProject(projectId).editProjectFeed(currentFeed, true, currentFeed.feedMessage);
                    }
                    else if (isColleague)
                    {
                        FeedsCache.getInstance().editColleaguesFeed(currentFeed, true, currentFeed.toUserId.equals(ColleagueProfileView.felixId), currentFeed.feedMessage);
                    }
                    else
                    {
                        FeedsCache.getInstance().editFeed(currentFeed, true, currentFeed.feedMessage);
                        // A wall post addressed to the signed-in user is also edited in the wall
                        // cache.
                        if (currentFeed.feedType.equals("WAL") && currentFeed.toUserId.equals(Engage.felixId))
                        {
                            FeedsCache.getInstance().editWallFeed(currentFeed, true, currentFeed.feedMessage);
                        }
                    }
                }
                finishOrWait();
            }
        }
        else
        {
            StringBuilder commonBuilder = new StringBuilder();
            CommonHelpers.appendString(this, R.string.please_enter, commonBuilder, " ");
            String s = commonBuilder.append(getString(R.string.message)).toString();
            Utility.showMandatoryFieldToast(activityRef.get(), s);
        }
    }

    private void addProjectChips() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
        // The wiki fragment adds its own chip only when it is attached and projectIds is
        // non-empty. An empty list falls through to the chip-group rebuild, which then adds no
        // chips.
        if(currentFragment != null && !projectIds.isEmpty()) {
            ((CreateWikiFragment) currentFragment).addProjectChip();
        } else {
            // Takes the last ChipGroup child as the AutoCompleteTextView. If the group is empty,
            // getChildAt(-1) returns null and that null is re-added.
            AutoCompleteTextView recipientAutoComplete = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1);
            ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
            ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(recipientAutoComplete);
            // Rebuilds the chips from projectIds. The last child of inputChipGroup is the
            // recipient input, so it is held, every view is removed, and it is added back first,
            // so the new chips are added after it.
            selectedProjects.clear();
            for (String projectId : projectIds) {
                // Each id must resolve in MATeamsCache. A missing project here throws on
                // team.name.
                Project team = MATeamsCache.getProject(projectId);
                MentionModel model = new MentionModel(team.name, team.hasDefaultPhoto, false,
                        team.profileImageUrl, team, false, team.teamHumanMention);
                selectedProjects.add(team);
                storeRecentModels();
                addChip(model, (ChipGroup) findViewById(R.id.inputChipGroup));
            }
        }
    }

    /**
     * Poll compose hides the cc, compose, content, hint, idea title and upload areas. Any existing
     * feed text is prefilled, and mentions stay enabled through mentionAdapter.
     */
    private void setupPollCompose(String filesCACHE_DIR)
    {
        setupTeamPeopleButtons();
        updateHeaderBar(getString(R.string.str_create_a_poll), true);
        setupShareWithTeam();
        addProjectId(filesCACHE_DIR);
        isPasscodeExpired(filesCACHE_DIR);
        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());
        ccLayout.setVisibility(View.GONE);
        composeLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        resetRichTextEditor();
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        clearGifSelection();
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setHint(getString(R.string.str_poll_hint));
        messageInput.setTag(R.string.str_create_a_poll);
        if ((feed != null) && (feed.feedMessage != null) && (feed.feedMessage.length() > 0))
        {
            messageInput.setText(feed.feedMessage);
        }
        messageInput.setAdapter(mentionAdapter);
        initComposeFields();
        hideTeamSelectorIfUpdatesDisabled();
        updateHashTagLayout();
        restoreLastComposeMsg();
    }

    /**
     * Edits the message of an approval-type direct message. currentFeed must be a DirectMessage.
     * Empty input is ignored silently, with no toast.
     */
    private void saveDirectMessageEdit()
    {
        String msgBody = UiUtility.getTextFromSpan(messageInput.getText());
        if (msgBody != null && msgBody.length() > 0)
        {
            messageText = msgBody;
            messageText = Utility.decodeTags(messageText);
            RequestUtility.sendUpdateFeedActionMessageRequest(activityRef.get(), currentFeed.feedId, messageText);
            FeedActions feedAction = ((DirectMessage) currentFeed).feedAction;
            if (feedAction != null)
            {
                feedAction.setMessage(messageText);
                // isEdited is set only when a FeedActions object exists, but the cache edit below
                // runs either way.
                currentFeed.isEdited = true;
            }
            FeedsCache.getInstance().approvalMessageEdit((DirectMessage) currentFeed, true, messageText);
            finishOrWait();
        }
    }

    private void showPollSettings()
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, PollSettingFragment.Companion.getInstanceObj(), "PollSettingFragment").commit();
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
        findViewById(R.id.blog_setting_container).setTag(actionType);
        boolean setBackIcon = false;
        String sb = null;
        // Category "O" marks an existing poll being edited. Only the create title sets the
        // back-icon flag.
        if ((currentFeed != null) && (currentFeed.category != null) && currentFeed.category.equalsIgnoreCase("O"))
        {
            sb = getString(R.string.edit_poll);
        }
        else
        {
            sb = getString(R.string.str_create_a_poll);
            setBackIcon = true;
        }
        updateHeaderBar(sb, setBackIcon);
        headerBar.setBackIcon(R.drawable.logo_with_arrow);
        enableView(headerBar.getActionBtnTextByTag(R.string.str_send));
    }

    /**
     * Reply to a direct message. currentFeed must be a DirectMessage, and pendingComment is inserted at
     * the top when replies are ordered newest-to-oldest ("NTO"), otherwise at the end.
     */
    private void setupReplyCompose(String originalMessage)
    {
        selectedUser = null;
        Cache.selectedComposeUsers.clear();
        updateRichTextFlags();
        updateHeaderBar(getString(R.string.write_reply), false);
        composeLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // extraReviewData other than -1 shows a review banner. A value of 2 means review complete,
        // and any other value means changes were requested.
        if (extraReviewData != -1)
        {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.post_review_info_bg));
            contentLayout.findViewById(R.id.guest_team_info_icon).setVisibility(View.GONE);
            String message = getString(R.string.str_request_changes_info_msg);
            if (extraReviewData == 2)
            {
                message = getString(R.string.str_review_complete_info_msg);
            }
            ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.black));
            ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setText(message);
            ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setCompoundDrawables(null, null, null, null);
        }
        actionType = "";
        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        setupMentionInput(autoCompleteTextView, true, (ChipGroup) findViewById(R.id.inputChipGroup));
        updateGifVisibility(false);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setTag(R.string.post_feed_reply);
        // Screen type 229 lets the reply add colleagues, so the footer is hidden and the plus icon
        // and chip group are shown. All other types hide the recipient chips.
        if (screenType == 229)
        {
            findViewById(R.id.footer_layout).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
            autoCompleteTextView.setHint(R.string.select_colleague);
        }
        if(ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO"))
            currentFeed.comments.add(0,pendingComment);
        else
            currentFeed.comments.add(pendingComment);
        feedId = currentFeed.feedId;
        if((((DirectMessage) currentFeed).toUsers != null) && (((DirectMessage) currentFeed).toUsers.size() > 0))
        {
            // Existing recipients are kept so the colleague picker can preselect them.
            existingUsers.addAll((((DirectMessage) currentFeed).toUsers));
        }
        if(mentionAdapter != null)
            launchCameraCapture();
        messageInput.setAdapter(null);
        if (screenType == 229)
        {
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        }
        initComposeFields();
        if (originalMessage != null && originalMessage.length() > 0)
        {
            messageInput.setText(originalMessage);
            messageInput.setSelection(originalMessage.length());
        }
        else
        {
            messageInput.setHint(R.string.str_reply_to_all);
        }
        if (extraReviewData != -1)
        {
            messageInput.setHint(R.string.enter_your_msg_here);
        }
    }

    /**
     * Saves poll edits. The previous message, close time and comment flag are sent with the new
     * values. Offline, nothing is changed.
     */
    private void savePollEdit()
    {
        String message = UiUtility.getTextFromSpan(messageInput.getText());
        PollSettingFragment pollSettingFragment = getPollSettingFragment();
        if (message != null && message.length() > 0)
        {
            messageText = message;
            messageText = Utility.decodeArrowTags(messageText);
            if (Utility.isNetworkAvailable(activityRef.get()))
            {
                String feedMsg = currentFeed.feedMessage;
                String pollCloseTimeCop = currentFeed.pollCloseTime;

                String pollCommentAllowedCop = currentFeed.pollCommentAllowed ? "YES" : "NO";
                currentFeed.feedMessage = messageText;
                // The close time is stored in seconds. For example, 1700000000000 ms becomes
                // "1700000000". A value of 0 becomes an empty string, meaning no close time.
                currentFeed.pollCloseTime = pollSettingFragment.getPollCloseTime() != 0 ? CommonHelpers.newBuilder("").append((pollSettingFragment.getPollCloseTime() / 1000)).toString() : "";
                currentFeed.pollCommentAllowed = getPollSettingFragment().isPollCommentAllowed();

                String pollNotifyValue = null;
                // The vote-notify setting is read and sent only when isAppVersionAtLeast1291 is
                // set. Otherwise null is passed.
                if (isAppVersionAtLeast1291)
                {
                    currentFeed.pollNotifyVoteAllowed = getPollSettingFragment().getPollNotifyValue();
                    pollNotifyValue = currentFeed.pollNotifyVoteAllowed;
                }

                RequestUtility.sendEditPollRequest(currentFeed, messageText, currentFeed.pollCommentAllowed ? "YES" : "NO", currentFeed.pollCloseTime, feedMsg, pollCloseTimeCop, pollCommentAllowedCop, activityRef.get(), pollNotifyValue, pollSettingFragment.getResultFormatChoice());
                FeedsCache.getInstance().editFeed(currentFeed, true, currentFeed.feedMessage);
                finishOrWait();
            }
        }
        else
        {
            StringBuilder commonBuilder = new StringBuilder();
            CommonHelpers.appendString(this, R.string.please_enter, commonBuilder, " ");
            String s = commonBuilder.append(getString(R.string.str_poll_question)).toString();
            Utility.showMandatoryFieldToast(activityRef.get(), s);
        }
    }

    private void openColleagueList()
    {
        // The picker opens only once the colleague cache is loaded. Its result returns with
        // request code 203, with the current selection passed in as preselected ids.
        if(MAColleaguesCache.colleaguesList != null)
        {
            isActivityPerformed = true;
            Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
            intent.putExtra("action", 0);
            intent.putExtra("canServerSearch", true);
            intent.putExtra("list_type", 3);
            intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
            startActivityForResult(intent, 203);
        }
        else
        {
            MAToast.makeText(getApplicationContext(), getString(R.string.empty_colleague_list_msg), Toast.LENGTH_SHORT);
        }
    }

    private void showPostReviewHistory()
    {
        findViewById(R.id.main_view).setVisibility(View.GONE);
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
        headerBar.setActivityName(String.format(getString(R.string.str_post_review_history), ConfigurationCache.PostLable), activityRef.get(), true);
        headerBar.removeAllActionTextViews();
        headerBar.setBackIcon(R.drawable.logo_with_arrow);
        Fragment fragment = new ReviewPostHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("postID", draftPostId);
        bundle.putBoolean("fromShareScreen", true);
        fragment.setArguments(bundle);
        // Any earlier history fragment is removed before the new one replaces the container, so it
        // is not stacked twice.
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("ReviewPostHistoryFragment");
        if (existingFragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(existingFragment).commit();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, fragment, "ReviewPostHistoryFragment").commit();
        // Marks that a dialog is pending for the back or close flow.
        awaitingPostDialog = true;
    }

    private MentionMultiAutoCompleteTextView composeInput;
    private boolean isScheduleClicked;

    @SuppressLint("SimpleDateFormat")
    private void setupCompose(String teamId)
    {
        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_layout_divider).setVisibility(View.GONE);
        SharedPreferences pulsePref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        updateHeaderBar(getString(R.string.str_write_a_post),true);
        setupRichTextBar(pulsePref);
        findViewById(R.id.richTextBar).setTag("sticky");
        activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
        composeInput.setRichTextEnabled(true);
        switchToRichText();
        isRichTextAllowed = Utility.isServerVersion13_1(activityRef.get());
        ccLayout.setVisibility(View.GONE);
        findViewById(R.id.cc_btn).setOnClickListener(
                v -> {
                    findViewById(R.id.cc_btn).setVisibility(View.GONE);
                    ccLayout.setVisibility(View.VISIBLE);
                    ccLayout.setOnClickListener(null);
                    // Show the cc toggle icon
                    TextView ccToggle = findViewById(R.id.cc_plus_icon);
                    ccToggle.setText(R.string.fal_fa_users);
                    ccToggle.setVisibility(View.VISIBLE);
                    // Set up the cc input with its chip group
                    AutoCompleteTextView ccInput = findViewById(R.id.ccAutoCompleteTextView);
                    ChipGroup ccChips = findViewById(R.id.cc_title_chips);
                    setupMentionInput(ccInput, ccChips);
                 });
        setupShareWithTeam();
        findViewById(R.id.cc_plus_icon).setOnClickListener(v -> openCcTeamSelector());
        this.headerBar.hideDownIcon();
        contentLayout.setVisibility(View.GONE);
        composeLayout.setVisibility(View.VISIBLE);
        attachIcon.setVisibility(View.GONE);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        clearGifSelection();
        resetSelections();
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        composeInput.setHint(R.string.str_write_post_hint);
        composeInput.setTag(R.string.str_write_a_post);
        EditText compose_title = findViewById(R.id.compose_title);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
        compose_title.setHint(R.string.str_post_title_hint);
        Utility.setEmojiFilter(compose_title);
        Utility.setEmojiFilter(composeInput);
        compose_title.requestFocus();
        findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        setupTeamPeopleButtons();
        TextView peopleTxt = findViewById(R.id.select_people_btn);
        peopleTxt.setText(getString(R.string.everyone));
        boolean isSubCat = false;


        // These permission checks run only when a teamId was passed. Each branch either hides the
        // team selector, shows the not-authorized state, or (for admins when posting is disabled)
        // switches to a non-team post by setting isSubCat.
        if(teamId != null) {
            if (Engage.isGuestUser){
                if(AppManager.isPostEnable){
                    hideTeamSelector();
                }
            }
            else if (EngageApp.getAppType() == 8){
                if(AppManager.isPostEnable && Engage.isAdmin == false && Engage.isIntranetAdmin == false){
                    hideTeamSelector();
                }
            }
            else if (EngageApp.getAppType() == 7){
                if(AppManager.isPostEnable == false && AppManager.isMangoCompany){
                    if(Engage.isAdmin == true || Engage.isIntranetAdmin == true) {
                        // isSubCat blocks the team post setup below, so an admin's post stays off
                        // the team even though a teamId was supplied.
                        isSubCat = true;
                        findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
                        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                        isTeamPost = false;
                        isHeaderTeamSelected = false;
                    }else
                        showNotAuthorized();
                }
                else if(AppManager.isPostEnable == false && AppManager.isMangoCompany == false){
                    showNotAuthorized();
                }
            }
            else {
                if(AppManager.isPostEnable && AppManager.isMangoCompany){
                    if(Engage.isAdmin == false && Engage.isIntranetAdmin == false)
                        hideTeamSelector();
                }
                else if(AppManager.isPostEnable && AppManager.isMangoCompany == false){
                    if(Engage.isAdmin == false && Engage.isIntranetAdmin == false)
                        hideTeamSelector();
                }
                else if(AppManager.isPostEnable == false && AppManager.isMangoCompany == false){
                    showNotAuthorized();
                }
                else {
                    if(Engage.isAdmin == true || Engage.isIntranetAdmin == true) {
                        isSubCat = true;
                        findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
                        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                        isTeamPost = false;
                        isHeaderTeamSelected = false;
                    }else
                        showNotAuthorized();
                }
            }
        }

        // Fill in any existing feed data (title, message, settings)
        if (feed != null && feed.ideaTitle != null && feed.ideaTitle.length() > 0) {
            compose_title.setText(feed.ideaTitle);
        } else {
            compose_title.setText("");
        }

        // The feed's post settings are copied only when the feed has message text. Otherwise every
        // setting goes back to its default: comments on, no must-read, "STD" acknowledgement, not
        // an announcement, and expiry "N"/"NEVER".
        if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0) {
            composeInput.setText(feed.feedMessage);
            commentsEnabled  = feed.areCommentsEnabled;
            mustRead = feed.isCompanyMustRead;
            mustReadAckOption = feed.mustReadAckOption;
            announcement = feed.isCompanyAnnouncement;
            expireOption = feed.expireOption;
            expireOn = feed.expireOn;
        } else {
            commentsEnabled = true;
            mustRead = false;
            mustReadAckOption = "STD";
            announcement = false;
            expireOption = "N";
            expireOn = "NEVER";
        }

        // The mention adapter is detached and its team flag cleared. Mentions therefore start
        // without team context until the team is added again.
        if(mentionAdapter != null) mentionAdapter.setTeamMentionFlag(false);
        composeInput.setAdapter(null);
        // "-1" and the empty string both mean "no team", so they never set isTeamPost or add a
        // project.
        if ( (isSubCat == false && teamId != null && teamId.isEmpty() == false && teamId.equals("-1") == false) ) {
            isTeamPost = true;
            addProjectId(teamId);
            isPasscodeExpired(teamId);
        }

        // Editing an existing post looks in the draft list first and then in the published list,
        // using the same id. If neither holds it, the screen finishes.
        if (fromBlogSettings) {
            // Load the existing post being edited/configured
            currentPost = Cache.masterPostDraftList.get(draftPostId);
            if (currentPost == null)
                currentPost = Cache.masterPostList.get(draftPostId);

            if (currentPost == null) {
                clearAndFinish();
            } else {
                // Drafts keep the "write" title. Only posts that are already published switch to
                // the edit title.
                if (!currentPost.isDraft)
                    updateHeaderBar(getString(R.string.str_edit_post),true);
                findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);

                if (currentPost.isCompanyPost == false) {

                    // Appending "" turns the conversation id into the string key used by
                    // MATeamsCache.
                    String convId = currentPost.conversation_id + "";
                    Project project = MATeamsCache.master.get(convId);
                    // If the team is not cached, a placeholder project is built from the post's
                    // team name and marked post-enabled. Later lookups by convId then find it.
                    if (project == null) {
                        isTeamPost = true;
                        project = new Project(convId, currentPost.teamName);
                        project.isPostEnabled = true;
                        MATeamsCache.master.put(convId, project);
                    }

                    addProjectId(convId);
                    isPasscodeExpired(convId);
                    findViewById(R.id.autoCompleteTextView).setVisibility(View.GONE);
                } else {
                    resetShareOptions();
                }

                compose_title.setText(currentPost.getName());
                compose_title.setSelection(compose_title.length());
                // The acknowledgement option becomes "ACK" or an empty string here, not the "STD"
                // default used for new posts.
                if (currentPost.isAckRequired)
                    mustReadAckOption = "ACK";
                else
                    mustReadAckOption = "";
                announcement = currentPost.isAnnouncement || currentPost.isCompanyAnnouncement;
                // postCategories holds comma-separated names. Each one is trimmed and added to the
                // shared selection, which is never cleared here. For example, "News, HR" adds
                // "News" and "HR".
                if (!currentPost.postCategories.isEmpty()) {
                    for (String str : currentPost.postCategories.split(",")) {
                        Cache.selectedPostCategory.add(str.trim());

                    }
                }
                commentsEnabled = currentPost.canComment;
                // Which must-read flag applies depends on whether this is a company post or a
                // department post.
                mustRead = currentPost.isCompanyPost ? currentPost.isCompanyMustRead : currentPost.isDepartmentMustRead;

                isVoiceEnable = currentPost.isVoiceEnabled;

                isSchedule = currentPost.isScheduled;

                // A scheduledOn value of 0 means no schedule time, so the date and time strings
                // keep their previous values.
                if (currentPost.scheduledOn != 0) {
                    scheduleDateObj = new Date(currentPost.scheduledOn);
                    scheduleDate = new SimpleDateFormat(Engage.dateFormat).format(scheduleDateObj);
                    scheduleTime = new SimpleDateFormat(Engage.timeFormat).format(scheduleDateObj);
                }

                // A null expireOption means the post never expires. Otherwise expiresOn must be an
                // epoch-millisecond string: Long.parseLong throws on anything else. It is then
                // reformatted as a display date, so expireOn switches from millis to formatted
                // text.
                if (currentPost.expireOption == null) {
                    expireOption = "N";
                    expireOn = Constants.NEVER;
                } else {
                    expireOption = currentPost.expireOption;
                    expireOn = currentPost.expiresOn;
                    expireOnDate = new Date(Long.parseLong(expireOn));
                    expireOn = new SimpleDateFormat(Engage.dateFormat).format(expireOnDate);
                }

                // Archive settings apply only for option "D". An archiveOn of 0 still marks the
                // post as archived but leaves archiveTime unchanged.
                if (currentPost.archiveOpt != null && currentPost.archiveOpt.equals("D")) {
                    if (currentPost.archiveOn != 0) {
                        archiveDateObj = new Date(currentPost.archiveOn);
                        archiveTime = new SimpleDateFormat(Engage.dateFormat).format(archiveDateObj);
                    }
                    isArchivePost = true;
                }

                // CC teams, attachments and the description request are restored only when this
                // screen was not opened from the post detail view.
                if (!fromPostDetail) {
                    if (!currentPost.ccTeams.isEmpty()) {
                        for (KeyValue select : currentPost.ccTeams) {
                            // CC teams missing from the cache are added as key/name projects so
                            // that chips can be drawn for them.
                            if (MATeamsCache.master.get(select.key) == null) {
                                MATeamsCache.master.put(select.key, new Project(select.key, select.value));
                            }

                            ccIds.add(select.key);
                        }
                        findViewById(R.id.cc_btn).setVisibility(View.GONE);
                        ccLayout.setVisibility(View.VISIBLE);
                        ccLayout.setOnClickListener(null);
                        findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);

                        AutoCompleteTextView ccInput = findViewById(R.id.ccAutoCompleteTextView);
                        ChipGroup ccChips = findViewById(R.id.cc_title_chips);
                        setupMentionInput(ccInput, ccChips);

                        if (ccIds != null && ccIds.isEmpty() == false) {
                            ChipGroup ccChipGroup = findViewById(R.id.cc_title_chips);
                            resetCcChips();
                            for (String s : ccIds) {
                                addCcProjectChip(ccChipGroup, s);
                            }
                            ccTitle.setVisibility(View.INVISIBLE);
                            ccChipGroup.setVisibility(View.VISIBLE);
                        }
                    }
                    setAttachments(currentPost.attachments);

                    hasTitle = !currentPost.getName().isEmpty();

                    // The full description is requested only when online. The progress dialog is
                    // shown first and is tagged "2".
                    if (Utility.isNetworkAvailable(activityRef.get())) {
                        ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                        RequestUtility.sendPostDescriptionRequest(activityRef.get(), draftPostId);
                    }
                    updateActionButtonState();
                }

                if (currentPost.featuredImageUrl != null && !currentPost.featuredImageUrl.isEmpty()) {
                    featuredImagePath = currentPost.featuredImageUrl;
                }

            }
        }

        // Field initialisation and restoring the last composed message run after every branch,
        // including the case where clearAndFinish was called.
        initComposeFields();

        restoreLastComposeMsg();
    }

    /**
     * Validates and sends a greeting. A team post sends the project id as recipient; otherwise the
     * selected users' ids are joined with commas, e.g. "12,34".
     */
    private void sendGreeting(){
        int resourceId;
        boolean teamPost = false;
        String recipientId = "";
        // A team post with no chosen project stops here with the select-team message.
        if(isTeamPost && project == null){
            MAToast.makeText(ShareScreen.this, R.string.str_plz_select_team, Toast.LENGTH_SHORT);
            return;
        }
        else if(isTeamPost)
        {
            teamPost = true;
            if(project != null)
                recipientId = ((MModel) project).id;
        }
        else
        {
            teamPost = false;
            ArrayList<String> colIds = new ArrayList<>();
            for(EngageUser user : selectedUsers){
                colIds.add(user.id);
            }
            recipientId = TextUtils.join(",", colIds);
        }

        // Checks run in order: recipients first, then award subcategory, then non-blank message.
        // Only the first failure is shown.
        if(recipientId != null && recipientId.isEmpty())
        {
            resourceId = (teamPost) ?  R.string.str_plz_select_team : R.string.str_please_select_a_user;
            MAToast.makeText(ShareScreen.this, resourceId, Toast.LENGTH_SHORT);
        }
        else if(awardSubCategory == null){
            MAToast.makeText(ShareScreen.this, R.string.str_select_award_cat_error, Toast.LENGTH_SHORT);
        }
        else if(composeInput.getText().toString().trim().isEmpty() ){
            MAToast.makeText(ShareScreen.this, R.string.direct_message_validity, Toast.LENGTH_SHORT);
        }
        else{
            // When offline, nothing is sent and the screen stays open.
            if (Utility.isNetworkAvailable(activityRef.get())) {
                String msg = UiUtility.getTextFromSpan(composeInput.getText());

                // The team id and user ids go in separate arguments, and only one of them is ever
                // non-empty.
                RequestUtility.sendGreeting(activityRef.get(), teamPost, ((MModel) awardSubCategory).id, ((teamPost) ? recipientId : ""),((teamPost) ? "" : recipientId), msg, pendingTitle, selectedHashTagsText());
                clearAndFinish();
            }
        }
    }

    /**
     * Shows the wiki create or edit header and loads CreateWikiFragment into the settings
     * container.
     */
    private void setupWikiHeader() {
        headerBar.removeAllActionTextViews();
        headerBar.setActivityName((isEditingWiki ? getString(R.string.str_edit_properties) : getString(R.string.create_a_wiki)), activityRef.get(), true, true);
        // Editing shows a save button; creating shows "Next >".
        if (isEditingWiki)
            headerBar.setLastActionTextBtn(R.string.str_save_details, getString(R.string.str_save_details), activityRef.get());
        else
            headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next) + " >", activityRef.get());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = CreateWikiFragment.Companion.getObject();
        transaction.replace(R.id.blog_setting_container, fragment, "CreateWikiFragment");
        transaction.commit();
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
        // The action type is stored on the container as its tag so later code can read which flow
        // is open.
        findViewById(R.id.blog_setting_container).setTag(actionType);
        // This listener does nothing on purpose: it consumes taps so they do not reach the views
        // beneath the overlay.
        findViewById(R.id.blog_setting_container).setOnClickListener(view -> {
            // Consume clicks on the container
        });
    }

    /**
     * Looks the feed up in FeedsCache and falls back to FeedsCache.tempFeed. Returns true when
     * neither gives a feed, so true means "not found".
     */
    private boolean loadFeedFromId(final String feedId) {
        currentFeed = FeedsCache.getInstance().getFeed(feedId);
        Log.d("ShareScreen", new StringBuilder("storeFeedFromId()").append(currentFeed).toString());
        if (currentFeed == null)
            currentFeed = FeedsCache.tempFeed;
        return currentFeed == null;
    }

	/**
	 * Validation order: a blank title is rejected first, then an empty description; nothing is
	 * sent or cached until both pass.
	 */
	private void submitIdea() {
		ideaTag = ((EditText) findViewById(R.id.compose_title)).getText()
				.toString();
		Project proj = null;
		// The first selected team is looked up in the teams cache and then in the search results;
		// it may stay null, and the idea is then posted with no team.
		if(projectIds.size()>0){
			proj = MATeamsCache.getProject(projectIds.get(0));
			if(proj ==null){
				proj = MATeamsCache.searchProjectsList.getElement(projectIds.get(0));

			}
		}
		String sendText = messageInput.getHtml();

		if (ideaTag != null && ideaTag.trim().length() == 0) {
			Utility.showMandatoryFieldToast(activityRef.get(),
					getString(R.string.title_cant_be_blank));
		} else if (sendText == null || sendText.length() <=  0) {
			Utility.showMandatoryFieldToast(activityRef.get(),
					getString(R.string.desc_cant_be_blank));
		} else {
			messageText=sendText;	
			// With no gallery or selected items the idea goes straight to the server; a local feed
			// is first built and put at the top of both the feed list and the wall so it shows at
			// once.
			if(galleryItems.size() <= 0 && selectedItems.size() <= 0){
				String verbString = "";
				if(proj != null && !proj.name.isEmpty())
					verbString = "<font color='"
							+ Constants.COLOR_FEED_TEXT
							+ "'>"
							+ getString(R.string.submitted_new_idea1)
							+ "  in "
							+ "<font color='"
							+ Constants.COLOR_BLACK
							+ "'><b>"
							+ UiUtility.formatConversation(proj.id, proj.name)
							+ "</b></font>" + " " + "</font>";
				else
					verbString = "<font color='" + Constants.COLOR_FEED_TEXT
							+ "'>"
							+ getString(R.string.submitted_new_idea);
				// The user's bold name goes before the verb text, giving "<name> submitted ... in
				// <team>".
				verbString = "<font color='" + Constants.COLOR_BLACK
						+ "'><b>" + Engage.myFullName
						+ "</b></font>" + " " + verbString;

				buildAndMergeFeed(this.feedId, "GRP", Engage.myFullName,
						Utility.decodeUnicode(sendText), "", "",
						Utility.getFelixID(activityRef.get()), "",
						String.valueOf(System.currentTimeMillis()), "N",
						"I", verbString,
						getMyImageUrl(), "0", "Y","Y",
						"N",1,"Y");
				if(proj != null){
					feed.convId = proj.id;
				}
				FeedsCache.getInstance().addFeed(feed, 0);
				FeedsCache.getInstance().addWallFeed(feed, 0);
				RequestUtility.sendIdeaRequest("[]",
						Utility.encodeChars(sendText), ideaTag, "false",
						feedId, activityRef.get(), ideaCampaignId,proj!=null ? proj.id : null);
				finishOrWait();
			}else{

				// With no upload model yet, attachments are uploaded first through the upload
				// queue, and the request is sent when the upload finishes, because isSendClicked
				// is set. When every attachment already has an ID, the request is sent now with
				// those IDs.
				if (uploadModel == null) {
					feed.feedRequestResponse=1;
					Object[] attachmentsData = Utility
							.getAttachmentIds(feed);
					String attachIds = (String) attachmentsData[0];
					ArrayList<String> createdAttachmentIds = (ArrayList<String>) attachmentsData[1];
					if (createdAttachmentIds != null
							&& createdAttachmentIds.size() > 0) {
						if (attachments.size() > 0) {
							createUploadModel(attachments);
							String shareText = "<font color='" + Constants.COLOR_BLACK
									+ "'><b>" + Engage.myFullName
									+ "</b></font>" + " ";
							shareText = shareText
									+ "<font color='"
									+ Constants.COLOR_FEED_TEXT
									+ "'>"
									+ ((proj == null) || (proj.name.isEmpty()) ? getString(R.string.submitted_new_idea)
									: getString(R.string.submitted_new_idea1))
									+ ((proj

									== null) || (proj.name.isEmpty()) ? ""
									: "  in "
									+ "<font color='"
									+ Constants.COLOR_BLACK
									+ "'><b>"
									+ UiUtility
									.formatConversation(
											proj.id,
											proj.name)
									+ "</b></font>"
									+ " " + "</font>");

							buildAndMergeFeed(feedId, "GRP",
									Engage.myFullName,
									Utility.decodeUnicode(sendText), "",
									"",
									Utility.getFelixID(activityRef.get()), "",
									String.valueOf(System.currentTimeMillis()),
									"N", "I", shareText,
									getMyImageUrl(), "0", "Y","Y",
									"N",1,"Y");
							feed.ideaTitle = ideaTag;
							feed.ideaCampId = ideaCampaignId;
							if(proj != null){
								feed.convId = proj.id;
							}

							// The queued model keeps its own feed object, so the final message
							// text must be copied into it or the queued request would send stale
							// text.
							MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
							((Feed)modelById.modelObj).feedMessage = sendText;

							modelById.isSendClicked = true;
						}
					} else {
						RequestUtility.sendIdeaRequest(attachIds,
								Utility.encodeChars(sendText), ideaTag, "false",
								feedId, activityRef.get(), ideaCampaignId,proj!=null ? proj.id : null);
					}
				} else {
					String shareText = "<font color='" + Constants.COLOR_BLACK
							+ "'><b>" + Engage.myFullName + "</b></font>" + " ";
					shareText = shareText
							+ "<font color='"
							+ Constants.COLOR_FEED_TEXT
							+ "'>"
							+ ((proj
							== null) || (proj.name.isEmpty()) ? getString(R.string.submitted_new_idea)
							: getString(R.string.submitted_new_idea1))
							+ ((proj
							== null) || (proj.name.isEmpty()) ? ""
							: "  in "
							+ "<font color='"
							+ Constants.COLOR_BLACK
							+ "'><b>"
							+ UiUtility
							.formatConversation(proj.id,
									proj.name)
							+ "</b></font>"
							+ " "
							+ "</font>");

					buildAndMergeFeed(feedId, "GRP", Engage.myFullName,
							Utility.decodeUnicode(sendText), "",
							"", Utility.getFelixID(activityRef.get()), "",
							String.valueOf(System.currentTimeMillis()),
							"N", "I", shareText,
							getMyImageUrl(), "0", "Y","Y",
							"N",1,"Y");
					feed.ideaTitle = ideaTag;
					feed.ideaCampId = ideaCampaignId;
					// Marks the local feed as waiting for the server response before it is handed
					// to the queue manager.
					feed.feedRequestResponse=1;
					if(proj != null){
						feed.convId = proj.id;
					}

					MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
					if(modelById != null){
						modelById.isSendClicked = true;

						((Feed)modelById.modelObj).feedMessage = sendText;
					}
					// The feed is queued for sending before it is added to the caches, so the
					// cached entry is the same object the queue updates.
					MAUploadModelQManager.getInstance().sendRequestForFeed(feed,fromPostDetail,isNotifyEnabled);

					FeedsCache.getInstance().addFeed(feed, 0);
					FeedsCache.getInstance().addWallFeed(feed, 0);

				}

				finishOrWait();
			}

		}
	}
	private void updateRichTextFlags(){
		Feed aFeed = FeedsCache.getInstance().getFeed(extras.getString("feedId"));

		// Direct messages that are not being posted skip the early-return checks and always reach
		// the flag updates below.
		if (!isDirectMessage || isPosting) {
			// screen type 224 always keeps rich text, 218 only for a rich comment
			if (screenType != 224 && (screenType != 218 || comment == null || !comment.msgContentType.equalsIgnoreCase("RICH"))) {
				if ((actionType == null || !actionType.equals(getString(R.string.post_an_idea)))
						&& (actionType == null || !actionType.equals(getString(R.string.start_an_idea_compaign)))
						&& (!(aFeed instanceof DirectMessage) || isPosting)) {
					return;
				}
			}
		}

			// The flags change only when the screen was opened with a bundle; image actions are
			// enabled only for direct messages.
			if (hasBundle) {
				isRichTextAllowed = true;

				if (isDirectMessage || aFeed instanceof DirectMessage) {
					imageActionEnabled = true;

				}
			}
	}

	private void submitIdeaCampaign() {

		String title = CommonHelpers
				.getTrimmedText((EditText) findViewById(R.id.compose_title));
		String msg = messageInput.getHtml();

		if (Utility.isNetworkAvailable(activityRef.get())) {

			if (attachments.size() > 0) {
				createUploadModel(attachments);
				buildAndMergeFeed(feedId, "GRP",
						Engage.myFullName, msg, "",
						"", Utility.getFelixID(activityRef.get()),
						"", String.valueOf(System.currentTimeMillis()),
						"", "S", title, getMyImageUrl(), "",
						"", "", "false",0,"false");
				// getModelById is assumed to return the model that createUploadModel just
				// registered; a null here would throw.
				MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
				((Feed)modelById.modelObj).feedMessage = msg;

				((Feed)modelById.modelObj).convId = isTeamPost ? projectIds.get(0) : "";

				modelById.isSendClicked = true;
			} else {
				RequestUtility.sendIdeaCampaignRequest("", title, msg,
						isTeamPost ? projectIds.get(0) : "", activityRef.get());
			}
			clearAndFinish();
		}
	}

	private void hideTeamSelectorIfUpdatesDisabled() {
		if (!ConfigurationCache.isStatusUpdateEnabled
				|| Engage.isGuestUser) {
			findViewById(R.id.team_people_selector_layout)
					.setVisibility(View.GONE);
		}
	}

	private void shareNote() {

		if (Utility.isNetworkAvailable(activityRef.get())) {
			String permission = "2";
			// Maps the permission picker's position to a server permission code; any index outside
			// 0 to 2 keeps the default, "2".
			switch (permissionIndex) {
				case 0:
					permission = "2";
					break;
				case 1:
					permission = "3";
					break;
				case 2:
					permission = "8";
					break;
			}

			String title = CommonHelpers
					.getTrimmedText((EditText) findViewById(R.id.compose_title));
			String msg = messageInput.getText().toString().trim();
			ArrayList<String> recipients = new ArrayList<>();
			for (EngageUser user : selectedUsers){
				recipients.add(user.id);
			}
			String[] userIds = recipients.toArray(new String[0]);
			RequestUtility.shareNoteWithUsers(activityRef.get(), noteId, permission, title, msg,
					TextUtils.join(",", userIds));
			clearAndFinish();
		}
	}

	private void clearAttachments() {
		// Running uploads are cancelled before the lists are cleared, so no finished upload can
		// attach itself to a draft that was thrown away.
		for (CustomGalleryItem item : attachments) {
			Attachment attachmemt = item.attachmemt;
			if (attachmemt != null) {
				ThreadTask task = attachmemt.task;
				if (null != task) {
					task.cancelUpload(task);
				}
			}
		}
		attachments.clear();
		selectedItems.clear();
		attachmentItems.clear();
		galleryItems.clear();
		gifItems.clear();
	}
	private void updateStory() {
		String msg = messageInput.getText().toString();
		if (galleryItems.size()<=0 && selectedItems.size()<=0 && attachmentItems.size()<=0) {
			RequestUtility.sendUpdateStoryRequest(activityRef.get(),
					currentFeed.id, msg, getFirstMediaPath(), "");
		} else {
			// This assumes attachments has an item whenever a gallery, selected or attachment list
			// is non-empty. UPLOAD_SUCCESS means the upload finished, so its ID is sent now; UPLOAD_FAILURE
			// falls through to a request without the attachment.
			if (attachments.get(0).attachmemt.status == Attachment.UPLOAD_SUCCESS) {
				RequestUtility.sendUpdateStoryRequest(activityRef.get(),
						currentFeed.id, msg, getFirstMediaPath(),
						attachments.get(0).attachmemt.id);
			}else {
				if (attachments.size() > 0&&attachments.get(0).attachmemt.status != Attachment.UPLOAD_FAILURE){
					createUploadModel(attachments);
					String feedMessage = msg;
					String verbString="";
					buildAndMergeFeed(currentFeed.id,
							"GRP", Engage.myFullName, feedMessage, "",
							getFirstMediaPath(), Utility
							.getFelixID(activityRef.get()), "",
							String.valueOf(System.currentTimeMillis()), "",
							"STORY_COLLECTION_REQUEST", verbString, getMyImageUrl(), "",
							"", "", "false",0,"false");
					MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId).isSendClicked = true;
				}else{
					RequestUtility.sendUpdateStoryRequest(activityRef.get(),
							currentFeed.id, msg, getFirstMediaPath(), "");
				}
			}
		}
		clearAndFinish();
	}
	/** switch rich text to plain text */
	@SuppressWarnings("deprecation")
	private void switchToPlainText() {
	
		// Rich-text monitoring stops before the editor switches to plain mode, so formatting spans
		// are no longer tracked.
		AREditText.stopMonitor();
		findViewById(R.id.rich_text_icon).setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_ring));
		((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
		if (getResources().getBoolean(R.bool.isAndrewsApp))
			((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));

		((MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg)).setRichTextEnabled(false);
		SharedPreferences preferences = getSharedPreferences(
				Constants.PULSE_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		// The user's choice is remembered only in direct messages; apply() writes it in the
		// background.
		if(isDirectMessage)
			editor.putBoolean("richTextSelectedByUser", true);
		
		findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.richTextBar).setVisibility(View.GONE);
		
		editor.apply();
	}
	private void submitWithTeamCheck() {
		String message = UiUtility.getTextFromSpan(messageInput.getText());
		boolean isTeamMention = false;
		if (isTeamPost) {
			// A team post with no team selected stops here with a toast, so sendFeed is never
			// called without a team.
			if (null == projectIds || projectIds.isEmpty()) {
				Utility.showMandatoryFieldToast(activityRef.get(),
						getString(R.string.str_plz_select_team));
				return;
			}
			isTeamMention = true;
		}
		sendFeed(message,isTeamMention);
	}

	final void updateViewSize(final SimpleDraweeView simpleDraweeView, @Nullable ImageInfo imageInfo) {
		if (imageInfo != null) {
			// Integer sizes are cast to float before dividing so the ratio keeps its fraction (for
			// example 1200/800 gives 1.5, not 1); a height of 0 would give infinity.
			float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();

			simpleDraweeView.setAspectRatio(aspectRatio);
			// Height follows the aspect ratio set above, so the view sizes itself to the image.
			simpleDraweeView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	/** switch to rich text */
	@SuppressWarnings("deprecation")
	private void switchToRichText() {

		AREditText.startMonitor();
		if(findViewById(R.id.image_action_btn) != null)
			((TextAwesome)findViewById(R.id.image_action_btn)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.header_bar_title_txt_color));
		findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
		findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
		findViewById(R.id.rich_text_icon).setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_circle));
		((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));
		((MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg)).setRichTextEnabled(true);
		SharedPreferences preferences = getSharedPreferences(
				Constants.PULSE_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if(isDirectMessage)
			editor.putBoolean("richTextSelectedByUser", true);
		editor.apply();
	}

	private void createWiki() {
		String title;
		if (!hasTeamSelection) {
			EditText wikiName = (EditText) findViewById(R.id.compose_title);
			title = CommonHelpers.getTrimmedText(wikiName);
			// Wiki names are required only when no team selection is shown; with a team selection
			// the draft text is used as the title instead.
			if (title.trim().isEmpty()) {
				MAToast.makeText(this, R.string.str_enter_wikiName, Toast.LENGTH_SHORT);
				wikiName.requestFocus();
				return;
			}
		} else {
			title = draftText;
		}
		String msg = messageInput.getHtml();
		// The composed text is kept in a shared cache before validation, so it survives if the
		// user is sent back to fix a field.
		Cache.lastComposeMsg= messageInput.getText();
		if (projectIds==null || projectIds.isEmpty()) {
			MAToast.makeText(this, R.string.str_plz_select_team, Toast.LENGTH_SHORT);
		} else if (msg.trim().isEmpty()) {
			MAToast.makeText(this, R.string.str_enter_text, Toast.LENGTH_SHORT);
			messageInput.requestFocus();
		} else {
			if (Utility.isNetworkAvailable(activityRef.get())) {
				Object[] attachmentsData = Utility.getAttachmentIds(feed);
				String attachIds = (String) attachmentsData[0];
				ArrayList<String> createdAttachmentIds = (ArrayList<String>) attachmentsData[1];
				// When attachments still need uploading, the wiki is sent after they finish
				// through the queued model; otherwise it is sent now with the attachment IDs
				// already known.
				if (createdAttachmentIds != null && createdAttachmentIds.size() > 0) {
					if (attachments.size() > 0) {
						createUploadModel(attachments);
						buildAndMergeFeed(feedId, "GRP",
								Engage.myFullName, msg, "", "", Utility
								.getFelixID(activityRef.get()), "",
								String.valueOf(System.currentTimeMillis()), "",
								"W", title, getMyImageUrl(), "", "", "", "false",0,"false");
						MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
						((Feed) modelById.modelObj).feedMessage = msg;
						((Feed) modelById.modelObj).isEdited = isDraftWiki;
						((Feed) modelById.modelObj).postVoiceUrl = draftPostId;
						((Feed) modelById.modelObj).isSad = hasMention;
						((Feed) modelById.modelObj).convId = isTeamPost ?projectIds.get(0) : "";
						((Feed) modelById.modelObj).iconProperties = iconClassNames;
						((Feed) modelById.modelObj).colorCode = colorToRgbString(iconColor);
						modelById.isSendClicked = true;
					}
				} else {
					RequestUtility.sendCreateWikiRequest(attachIds,
							title, msg, isTeamPost ? projectIds.get(0) : "", activityRef.get(), isDraftWiki, draftPostId,
							hasMention, iconClassNames,colorToRgbString(iconColor));
				}
				confirmSubmit();
			}
		}
	}


	private ArrayList<String> getSelectedUserIds() {
		ArrayList<String> selectedUserIdsList = new ArrayList<>();
		for (int i = 0; i < selectedUsers.size(); i++) {
            selectedUserIdsList.add(selectedUsers.get(i).id);
		}
		return selectedUserIdsList;
	}

	private void submitPost() {
		String message;
		// HTML is sent only when rich text is on and the notify flag is set; otherwise plain text
		// is read from the spans, while the content type below still follows the editor's
		// rich-text state alone.
		if (isRichTextAllowed && messageInput.isRichTextEnabled()){
            message = messageInput.getHtml();
        }else{
			message = UiUtility.getTextFromSpan(messageInput.getText());
        }

		String contentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
		feed.msgContentType = contentType;
		// The archive check runs only for a scheduled post that has both dates; a scheduled post
		// with no archive date skips it.
		if ((this.isSchedule) && (this.scheduleDateObj != null) && (this.archiveDateObj!=null)) {
			String archiveDate = formatDate(archiveDateObj);
			String feedDate =  formatDate(scheduleDateObj);
			// The two dates are compared as formatted strings, so the order holds only when
			// formatDate yields a fixed-width, most-significant-first layout; an archive date
			// equal to or before the schedule date is rejected.
			int res = archiveDate.compareToIgnoreCase(feedDate);
			if(res <= 0) {
				MAToast.makeText(activityRef.get(), R.string.str_achive_date_schedule_error, Toast.LENGTH_LONG);
				return;
			}
		}
		Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");

		if (fragmentByTag != null && fragmentByTag instanceof BlogSettingFragment){
			BlogSettingFragment fragment = (BlogSettingFragment)fragmentByTag;

			// An image picked in the blog settings fragment but not yet copied into this screen is
			// adopted here, so the prompt below does not ask for an image the user already chose.
			if(featuredImagePath == null && fragment.getTempFilePath() != null && !fragment.getTempFilePath().isEmpty()){
				featuredImagePath = fragment.getTempFilePath();
			}
			// The featured-image prompt appears only on servers that pass the 15.1 check, when no
			// featured image path exists, none has been set and the notify flag is off; either
			// button closes the dialog, and returning stops the share from running twice.
			if (Utility.isServerVersion15_1(activityRef.get()) && (featuredImagePath == null && !featuredImageSet && !isNotifyEnabled)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get());
				alertDialog.setTitle(getString(R.string.str_featured_image_title));
				alertDialog.setMessage(hasMention ? String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_publish).toLowerCase(), getString(R.string.str_publish_now)) : String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_schedule).toLowerCase(), getString(R.string.str_schedule_feature_post)));
				alertDialog.setNegativeButton(hasMention ? getString(R.string.str_publish_now) : getString(R.string.str_schedule_feature_post), (dialog, which) -> {
					validateAndShare(message);
					dialog.dismiss();
				});
				alertDialog.setPositiveButton(getString(R.string.str_set_feature_image), (dialog, which) -> {
					// Dismiss the dialog before opening the image picker; the post is not sent
					// here, so the user must press send again once a featured image is chosen.
					dialog.dismiss();
					fragment.showPopupMenu(findViewById(R.id.uploadImageBtn));
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));

				return;
			}

		}

		validateAndShare(message);
	}

	private String getFirstMediaPath() {
		// An empty string stands for no media, so callers never receive null from an empty list.
		if (gifItems.isEmpty()) {
			return "";
		}
		return gifItems.get(0).sdcardPath;
	}

    private final ArrayList<String> selectedMessageTopics = new ArrayList<>();

    private void initComposeFields() {
        ((EditText) findViewById(R.id.compose_title)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title and message flags together drive the send button, which is updated on
                // every edit.
                hasTitle = !s.toString().isEmpty();
                updateActionButtonState();
            }
        });

        ((EditText) findViewById(R.id.compose_msg)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                hasMessage = !s.toString().isEmpty();
                updateActionButtonState();

            }
        });

        updateActionButtonState();
        // The message field is cleared on start except for drafts, blog settings, draft wikis,
        // polls, ideas, campaigns and team-scoped wikis, which keep their prefilled text.
        if (!isDraft && !fromBlogSettings && !isDraftWiki && !actionType.equals(getString(R.string.str_create_a_poll))
                && !actionType.equals(getString(R.string.post_an_idea))
                && !actionType.equals(getString(R.string.start_an_idea_compaign)) && !(hasTeamSelection && actionType.equals(getString(R.string.create_a_wiki)))) {
            ((EditText) findViewById(R.id.compose_msg)).setText("");
        }
    }

    private String getMyImageUrl() {
        // An empty string stands in when there is no current user or image URL.
        return Engage.myUser != null && Engage.myUser.imageUrl != null ? Engage.myUser.imageUrl : "";
    }

    private void restoreLastComposeMsg() {
        // The cached compose text is restored only into an empty input, so text already typed is
        // never overwritten; the cursor goes to its end.
        if (mentionInput != null && Cache.lastComposeMsg != null && Cache.lastComposeMsg.length() != 0 && mentionInput.getText().toString().isEmpty()) {
            mentionInput.setText(Cache.lastComposeMsg);
            mentionInput.setSelection(Cache.lastComposeMsg.length());
        }
    }

    private PollSettingFragment getPollSettingFragment() {
        return (PollSettingFragment) getSupportFragmentManager().findFragmentByTag("PollSettingFragment");
    }

    private void applyPollSettings() {
        // The fragment is looked up by tag and used without a null check, so this must only run
        // while the poll settings fragment is attached.
        PollSettingFragment pollSettingFragment = getPollSettingFragment();

        // A close time of 0 means no close time and is sent as an empty string; otherwise the
        // millisecond value is converted to whole seconds, e.g. 1700000000123 becomes
        // "1700000000".
        feed.pollCloseTime = Long.valueOf(pollSettingFragment.getPollCloseTime()) == 0L ? "" : CommonHelpers.newBuilderFromString("").append((pollSettingFragment.getPollCloseTime()) / 1000).toString();
        feed.pollCommentAllowed = pollSettingFragment.isPollCommentAllowed();
        feed.pollMultiplVoteAllowed = pollSettingFragment.isPollMultiplVoteAllowed();
        feed.pollNotifyVoteAllowed = pollSettingFragment.isPollNotifyVoteAllowed();

        HashMap<Integer, Integer> pollOptionsValuesMap = new HashMap<Integer, Integer>();

        ArrayList<String> pollOptionsList = null;
        feed.hasCustomLabels = pollSettingFragment.isCustomPollChoice();

        //Poll Choices
        if (feed.hasCustomLabels) {
            Vector<String> customeOpt = pollSettingFragment.getCustomeOpt();
            int cusLen = customeOpt.size();

            for (int i = 0; i < cusLen; i++) {
                pollOptionsValuesMap.put(i, 0);
            }
            pollOptionsList = new ArrayList<String>(customeOpt);
        } else {
            // Default choices take indices 1 to 3 with an empty label at index 0, so every index,
            // including 0, gets a vote count of 0 in the values map.
            pollOptionsList = new ArrayList<String>(4);
            pollOptionsList.add(0, "");
            pollOptionsValuesMap.put(0, 0);
            pollOptionsList.add(1, "Yes");
            pollOptionsList.add(2, "No");
            pollOptionsList.add(3, "Maybe");

            pollOptionsValuesMap.put(1, 0);
            pollOptionsValuesMap.put(2, 0);
            pollOptionsValuesMap.put(3, 0);
        }

        // Options and counts are added to whatever the feed already holds, so calling this twice
        // on the same feed duplicates the options.
        feed.pollOptionsList.addAll(pollOptionsList);
        feed.pollOptionsValuesMap.putAll(pollOptionsValuesMap);
    }

    @Override
    public void OnUploadCancel() {

    }

    @Override
    public void OnUploadFailure(String errormsg) {
        // What -1 marks the message as an upload failure, with the error text as its object.
        Message msg = mHandler.obtainMessage(-1, 0, 0, errormsg);
        mHandler.sendMessage(msg);
    }

    @Override
    public void OnUploadStarted(Object uploadedFile, Object status) {
        // The action button is refreshed as soon as an upload begins.
        updateActionButton(false, true);
    }

    @Override
    public void OnUploadSuccess(Object uploadedFile) {

    }

    @Override
    public void UIStale(int methodType) {
        switch (methodType) {
            // Both method types are forwarded to the handler with what 1 and arg2 3; anything else
            // goes to the base class.
            case 340:
            case 680: {
                // Call Handler
                Message msg = mHandler.obtainMessage(1, methodType, 3);
                mHandler.sendMessage(msg);
                return;
            }

        }
        super.UIStale(methodType);
    }

    @Override
    public void UIStale(int methodType, Object data) {
        switch (methodType) {
            case 340: {
                // Assumes the payload is a map whose "data" entry holds a non-empty "posts" list;
                // an empty list throws on get(0).
                HashMap<String, Object> map = (HashMap<String, Object>) data;
                HashMap<String, Object> dataMap = (HashMap<String, Object>) map.get("data");
                @SuppressWarnings("unchecked") ArrayList<Post> posts = (ArrayList<Post>) dataMap.get("posts");

                // Call Handler with the first returned post
                Message msg = mHandler.obtainMessage(1, methodType, 3, posts
                        .get(0));
                mHandler.sendMessage(msg);
                return;
            }
        }
        super.UIStale(methodType, data);
    }

    void updateToField(AutoCompleteTextView teamInput) {
        // The input is hidden once anyone is selected for single-recipient actions (wiki, idea,
        // campaign, or a post's main field but not its cc field), or once the fifth selection is
        // reached.
        if (((TeamPeopleSelector) teamInput.getAdapter()).getSelectedUsersIds().size() != 0 && (actionType.equals(getString(R.string.create_a_wiki)) || actionType.equals(getString(R.string.post_an_idea))
                || actionType.equals(getString(R.string.start_an_idea_compaign)) || (actionType.equals(getString(R.string.str_write_a_post)) && teamInput != findViewById(R.id.ccAutoCompleteTextView)) || ((TeamPeopleSelector) teamInput.getAdapter()).getSelectedUsersIds().size() == 5)) {
            teamInput.setVisibility(View.GONE);
        } else {
            teamInput.setVisibility(View.VISIBLE);
        }
        // A child count of 1 means only the input view remains, so the hint is shown again; with
        // any chip present the hint is cleared.
        if (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() == 1) {
            teamInput.setHint(!((TeamPeopleSelector) teamInput.getAdapter()).isPeopleModel() ? actionType.equals(getString(R.string.create_a_wiki)) && findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE ? R.string.str_wiki_select_team_hint : R.string.mangoprojects_display_name : R.string.select_colleague);
        } else
            teamInput.setHint("");

    }

    void setChipDisabled(LinearLayout inputChipView) {
        GradientDrawable drawable = (GradientDrawable) inputChipView.getBackground();
        drawable.setColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
        inputChipView.setEnabled(false);
    }

    void addChip(MentionModel mentionModel, ChipGroup inputChipGroup) {
        LinearLayout inputChipView = (LinearLayout) LayoutInflater.from(ShareScreen.this).inflate(R.layout.input_chip, inputChipGroup, false);
        inputChipView.setTag(mentionModel);
        ((TextView) inputChipView.findViewById(R.id.textview)).setText(mentionModel.getName());
        // Width is 0 before the first layout pass, so the name is only capped when the group has
        // been measured, leaving 100 px for the avatar and close button.
        if (inputChipGroup.getWidth() != 0)
            ((TextView) inputChipView.findViewById(R.id.textview)).setMaxWidth(inputChipGroup.getWidth() - 100);
        ((SimpleDraweeView) inputChipView.findViewById(R.id.contact_item_image)).setVisibility(View.GONE);
        // The close button is tagged with the chip's index computed before insertion, because the
        // chip is added just before the trailing input view, so with one existing chip plus the
        // input the tag is 1.
        inputChipView.findViewById(R.id.close_btn).setTag(inputChipGroup.getChildCount() - 1);

        inputChipView.findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj() instanceof EngageUser) {
                selectedUsers.remove(((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj());
                ((TeamPeopleSelector) teamInput.getAdapter()).removeSelectedMentionModel((MentionModel) ((LinearLayout) v.getParent()).getTag());
                // The user is also dropped from the shared compose selection by email so it is not
                // restored later.
                Cache.selectedComposeUsers.remove(((EngageUser) ((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj()).emailId);
            } else {
                // For a draft wiki or blog settings with a fixed team, the team chip cannot be
                // removed and the click is ignored.
                if ((isDraftWiki || fromBlogSettings) && project != null)
                    return;
                selectedProjects.remove(((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj());
                projectIds.remove(((Project) ((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj()).getId());
                ((TeamPeopleSelector) teamInput.getAdapter()).removeSelectedMentionModel((MentionModel) ((LinearLayout) v.getParent()).getTag());
                // Recent models are saved again after a team is deselected so the stored list
                // matches the chips.
                storeRecentModels();
            }
            inputChipGroup.removeView((LinearLayout) v.getParent());

            onChipGroupChanged(inputChipGroup);

        });
        if (actionType != null) {
            if (actionType.equalsIgnoreCase(getString(R.string.send_direct_messages)) || actionType.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                if (!hasGuestTeam && !Engage.isGuestUser)
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);

                if (actionType.equalsIgnoreCase(getString(R.string.str_create_a_poll)))
                    findViewById(R.id.plus_icon).setVisibility(View.GONE);
            } else if (actionType.equals(getString(R.string.str_give_an_award)) || actionType.equals(getString(R.string.shared_notes)) || actionType.equals(getString(R.string.str_greeting))) {
                if (isTeamPost)
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                    findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
                }
            } else {
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                findViewById(R.id.plus_icon).setVisibility(View.GONE);

            }
        } else {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setVisibility(View.GONE);

        }
        inputChipView.setClickable(true);
        // Every new chip starts disabled and tinted with the grey background.
        setChipDisabled(inputChipView);
        // The last child of the chip group is always the text input, so chips are inserted at
        // childCount - 1 to keep the input trailing; a child count of 1 therefore means no chips.
        inputChipGroup.addView(inputChipView, inputChipGroup.getChildCount() - 1);
        hasChips = true;
        updateActionButtonState();
        if (teamInput != null)
            teamInput.setHint("");
        // The cc button appears only when a post has at least one chip, the chip is a non-secret
        // team and the user is not a guest.
        if (inputChipGroup.getChildCount() > 1 && actionType != null && actionType.equalsIgnoreCase(getString(R.string.str_write_a_post)) && mentionModel.getObj() instanceof Project && !((Project) mentionModel.getObj()).isSecret && !Engage.isGuestUser) {
            findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the name, nothing limits the list: it collects the names of selected teams that have
     * guest users for the notice and sets hasGuestTeam if any team has type 3.
     */
    void limitToTen(ArrayList<Project> selectedObjects) {
        String passCodeProjectName = null;
        ArrayList<String> projectNames = new ArrayList<>();
        int visibility = View.GONE;
        hasGuestTeam = false;
        for (Project project : selectedObjects) {
            if (project != null && project.hasGuestUsers) {
                passCodeProjectName = project.name;
                contentLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                if (passCodeProjectName != null && !passCodeProjectName.isEmpty()) {
                    projectNames.add(passCodeProjectName);
                }
                visibility = View.VISIBLE;
                if (project.teamType == 3)
                    hasGuestTeam = true;
            } else if (project.teamType == 3) {
                hasGuestTeam = true;
            }
        }
        // With no guest teams the formatted text is unused, because the notice is hidden instead.
        String passcodePlaceholder = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", projectNames));
        if (projectNames.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
        } else
            ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setText(passcodePlaceholder);
        if (actionType.equals(getString(R.string.str_write_a_post)) || actionType.equals(getString(R.string.start_an_idea_compaign)) || actionType.equals(getString(R.string.post_an_idea)) || actionType.equals(getString(R.string.str_greeting)) || actionType.equals(getString(R.string.create_a_wiki))) {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
        } else if (actionType.equalsIgnoreCase(getString(R.string.str_give_an_award)) || actionType.equalsIgnoreCase(getString(R.string.send_direct_messages)) || actionType.equalsIgnoreCase(getString(R.string.share_an_update)) || actionType.equals(getString(R.string.str_create_a_poll)) || actionType.equals(getString(R.string.str_ask_a_question))) {
            if (!selectedObjects.isEmpty()) {
                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                if (actionType.equalsIgnoreCase(getString(R.string.str_give_an_award)) && !isTeamPost)
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                else if (hasGuestTeam && actionType != null && actionType.equals(getString(R.string.share_an_update)))
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else if (hasGuestTeam) {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                }
                if (actionType.equals(getString(R.string.str_create_a_poll)) && Engage.isGuestUser)
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);

            } else
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
        } else
            findViewById(R.id.settings_icon).setVisibility(visibility);
        // A guest team overrides the choices above: settings stay visible only for share-an-update
        // and are hidden otherwise.
        if (!hasGuestTeam) return;
        if (actionType != null && actionType.equals(getString(R.string.share_an_update)))
            findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
    }

    String colorToRgbString(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Builds a CSS color string, e.g. 0xFF3366CC becomes "rgb(51, 102, 204)"; alpha is
        // dropped.
        return CommonHelpers.appendIntStrBuilder(CommonHelpers.newBuilderFiveParts("rgb(", r, ", ", g, ", "), b, ")");
    }

    // Selects the given team and updates the compose screen's recipient, guest and settings views for it
    void isPasscodeExpired(String projectId) {
        hasGuestEnabled = false;
        project = MATeamsCache.master.get(projectId);
        String passCodeProjectName = "";
        if (project != null) {
            if (project.hasGuestUsers && !Engage.isGuestUser && canShowGuestInfo) {
                passCodeProjectName = String.format(getString(R.string.str_has_guest_users), project.name);
            }
            if (project.isGuestEnabled)
                hasGuestEnabled = true;
            if (project.teamType == 3)
                hasGuestTeam = true;
        }

        // With several teams selected, the guest notice lists every team with guest users and
        // guest-enabled is true if any of them allows guests.
        if (projectIds != null && projectIds.size() > 1) {
            ArrayList<String> passCodeProjectNames = new ArrayList<>();
            for (String projectID : projectIds) {
                // A team missing from the main cache is looked up in the search results list.
                Project tempproject = MATeamsCache.getProject(projectID);
                if (tempproject == null) {
                    tempproject = MATeamsCache.getProjectFromSearchList(projectID);
                }
                if (tempproject != null) {
                    if (tempproject.hasGuestUsers && !Engage.isGuestUser && canShowGuestInfo) {
                        passCodeProjectNames.add(tempproject.name);
                    }
                    if (tempproject.isGuestEnabled)
                        hasGuestEnabled = true;
                }
            }
            if (passCodeProjectNames.size() != 0)
                passCodeProjectName = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", passCodeProjectNames));
        }
        if (project != null) {

            // The action is read from the tag on the mention input, a string resource id, not from
            // actionType.
            int typeBtnId = Utility.getViewTag(mentionInput);

            if (typeBtnId == R.string.str_write_a_post) {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            } else {
                findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            }
            addProjectChips();
            if (teamInput != null)
                updateToField(teamInput);
            if (typeBtnId == R.string.share_an_update || typeBtnId == R.string.str_ask_a_question) {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            } else {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }

            if (typeBtnId == R.string.str_write_a_post || typeBtnId == R.string.post_an_idea) {
                contentLayout.setVisibility(View.GONE);
                setIdeaCampaignTitle("");
                this.projectId = project.id;
                if (typeBtnId == R.string.str_write_a_post) {
                    if (project.isSecret || Engage.isGuestUser) {
                        findViewById(R.id.cc_btn).setVisibility(View.GONE);
                    } else if (ccEnabled && ccLayout.getVisibility() != View.VISIBLE)
                        findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
                }

                // Guest users never restore saved compose state for posts and ideas.
                if (Engage.isGuestUser)
                    savedState = null;
                // A post to a team that has posting disabled switches the compose screen into
                // setupCompose with "-1".
                if (!project.isPostEnabled && typeBtnId == R.string.str_write_a_post) {
                    setupCompose("-1");
                }

            } else if (typeBtnId == R.string.str_create_a_poll) {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            } else if (hasGuestEnabled && !Engage.isGuestUser) {
                isTeamPost = true;
                if (typeBtnId == R.string.share_an_update || typeBtnId == R.string.str_ask_a_question) {
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                    if (typeBtnId == R.string.share_an_update) {
                        headerBar.removeAllActionViews();
                        headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef
                                .get());
                    }
                }

            } else {
                if (typeBtnId == R.string.share_an_update) {
                    if (headerBar.getActionBtnTextByTag(R.string.fa_cog) == null)
                        findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                }
                isTeamPost = true;
                if (project.hasGuestUsers && !Engage.isGuestUser && canShowGuestInfo) {
                    canPost = true;
                } else if (Engage.isGuestUser) {
                    canPost = false;
                } else {
                    String stringText = getString(R.string.str_ask_a_question);
                    // Only share-an-update and ask-a-question may post to a team without guest
                    // users.
                    canPost = (actionType.equals(getString(R.string.share_an_update)) || actionType.equals(stringText));
                }
            }


            // The guest notice is shown only for team posts by non-guests when guest info is
            // allowed and at least one team has guests.
            if (!passCodeProjectName.isEmpty() && !Engage.isGuestUser && canShowGuestInfo && isTeamPost) {
                ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setText(passCodeProjectName);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            // Remove every chip, keeping the trailing input view
            if (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() > 1)
                for (int i = ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 2; i >= 0; i--)
                    ((ChipGroup) findViewById(R.id.inputChipGroup)).removeViewAt(i);
            contentLayout.setVisibility(View.GONE);
        }
        // With no selected team ids the guest notice is always hidden, whatever the branches above
        // set.
        if (projectIds == null || projectIds.size() == 0)
            contentLayout.setVisibility(View.GONE);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("Share", "cacheModified() - BEGIN ");
        HashMap<String, Object> responseHash = transaction.mResponse.response;

        MResponse response = super.cacheModified(transaction);
        Log.d("Share", "cacheModified() - BEGIN " + response);
        // When the base class has already consumed the transaction, its response is returned
        // unchanged and none of the screen-specific handling below runs.
        if (response.isHandled) {
            return response;
        }

        int requestCode = transaction.requestType;
        // Error path: every progress dialog tag this screen uses ("0", "1" and "2") is dismissed,
        // so no spinner stays up whichever request failed.
        if (response.isError) {
            ProgressDialogHandler.dismiss(activityRef.get(), "1");
            String errorMsg = response.errorString;
            // A toast message is queued only for a non-blank error string; a null or
            // whitespace-only error just dismisses the dialogs.
            if (errorMsg != null && errorMsg.trim().length() > 0) {
                Message msg = mHandler.obtainMessage(-1, 0, 0, errorMsg);
                mHandler.sendMessage(msg);
            }
            ProgressDialogHandler.dismiss(activityRef.get(), "0");
            ProgressDialogHandler.dismiss(activityRef.get(), "2");

            // A failure of 566 or 568 closes the screen outright rather than leaving the composer
            // in a half-loaded state.
            if (requestCode == 566 ||
                    requestCode == 568) {
                clearAndFinish();
                return response;
            } else if (requestCode == 340 ||
                    requestCode == 680 ||
                    requestCode == 537) {
                // For these post requests the failure is reported with arg2 = 4 and no payload,
                // and the pending upload model is dropped so a later attempt starts from a fresh
                // one.
                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 4));
                uploadModel = null;
                return response;
            } else if (requestCode == 386) {
                // Unlike the post failures above, 386 passes the error text along with the failure
                // code.
                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 4, errorMsg));
                uploadModel = null;
                return response;
            }
            return response;
        }

        // On success, arg2 = 3 marks a success message to the handler and arg2 = 4 a reported
        // failure; what 1 and 2 select in "what" is left to the handler.
        switch (requestCode) {
            case 290:
                if (messageInput != null) {
                    HashMap tinfo = (HashMap) transaction.extraInfo;
                    String searchString = CommonHelpers.appendMapAndText(tinfo, "searchString", new StringBuilder(), "");
                    boolean fromTo = (Boolean) tinfo.get("fromTo");

                    // A "fromTo" search was started from the team input, so its result is only
                    // shown if that field's current filter still matches; otherwise the
                    // message-body mention adapter is checked instead.
                    if (fromTo) {
                        TeamPeopleSelector peopleSelector = (TeamPeopleSelector) teamInput.getAdapter();
                        String currentConstraint = peopleSelector.getMyFilter().getMyConstraint();
                        // Results are dropped when the user has typed on since the request was
                        // sent, because the live constraint no longer equals the searched string
                        // (compared ignoring case).
                        if (currentConstraint != null && searchString.equalsIgnoreCase(currentConstraint)) {
                            Message message = mHandler.obtainMessage(1, requestCode, 3, true);
                            mHandler.sendMessage(message);
                        }
                    } else {
                        MentionMultiAutoCompleteTextView multiAutoCompleteTextView = messageInput;
                        if (multiAutoCompleteTextView.getAdapter() != null && ((MentionPickerAdapter) multiAutoCompleteTextView.getAdapter()).contactFilter != null) {
                            CharSequence filterCons = ((MentionPickerAdapter) multiAutoCompleteTextView.getAdapter()).contactFilter.currentConstraint;
                            if (filterCons != null) {
                                if (searchString.equalsIgnoreCase(filterCons.toString())) {
                                    Message message = mHandler.obtainMessage(1, requestCode, 3);
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
                break;
            case 406:
            case 407:
                guestBlocked = true;
                headerBar.hideProgressLoaderInUI();

                // The cached campaign list is passed on as is unless the code is 405, in which
                // case it is replaced by the team's lite list and the team ID is remembered.
                MModelVector<IdeaCampaign> ideaCampaignList = Cache.getIdeaCampaignsForShare();
                if (requestCode == 405) {
                    Cache.teamLastIdeaCampaignID = projectId;
                    ideaCampaignList.clear();
                    ideaCampaignList.addAll(Project.teamIdeaCampaignListLite);
                }

                updateIdeaCampaignTitle(ideaCampaignList, true);
                break;
			case 566:
				HashMap<String, Object> dataComposePermission = (HashMap<String, Object>) responseHash.get("data");
				// The server reports permission denial inside "data" rather than as a transport
				// error; a false "success" is sent as a failure carrying the server message,
				// prefixed with "" so a null message becomes the text "null" instead of throwing.
				if (!(Boolean) dataComposePermission.get("success")) {
					String message = "" + dataComposePermission.get("message");
					Message failureMsg = mHandler.obtainMessage(1, requestCode, 4, message);
					mHandler.sendMessage(failureMsg);
				} else {
					Message message = mHandler.obtainMessage(1, requestCode, 3, dataComposePermission);
					mHandler.sendMessage(message);
				}
				return response;
            case 679:
                // "history" is forwarded only when "data" is a map; here arg1 and arg2 are given
                // as 3 and the request code, the reverse of the other cases.
                if (response.response.get("data") != null && response.response.get("data") instanceof HashMap) {
                    ArrayList<HashMap<String, Object>> history = new ArrayList<>();
                    if (response.response.get("data") != null)
                        history = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) response.response.get("data")).get("history");
                    Message message = mHandler.obtainMessage(1, 3, requestCode, history);
                    mHandler.sendMessage(message);
                }
                break;
            case 539: {
                String searchString = CommonHelpers.appendMapAndText((HashMap) transaction.extraInfo, "searchString", new StringBuilder(), "");

                // The search result is matched against the adapter that started it, in this order:
                // the create-wiki fragment's adapter, then the team input if it has focus, then
                // the mention input last used; when none applies the result is ignored.
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");

                TeamPeopleSelector peopleSelector;
                if (currentFragment != null && ((CreateWikiFragment) currentFragment).getAdapter() != null) {
                    peopleSelector = ((CreateWikiFragment) currentFragment).getAdapter();
                } else {
                    if (teamInput.isFocused()) {
                        peopleSelector = ((TeamPeopleSelector) teamInput.getAdapter());
                    } else {
                        if (activeMentionInput != null) {
                            peopleSelector = ((TeamPeopleSelector) activeMentionInput.getAdapter());
                        } else {
                            break;
                        }
                    }
                }
                String currentConstraint = peopleSelector.getMyFilter().getMyConstraint();

                if (currentConstraint != null && searchString.equalsIgnoreCase(currentConstraint)) {
                    Message message = mHandler.obtainMessage(1, requestCode, 3, true);
                    mHandler.sendMessage(message);
                }
                break;
            }
            case 524:
                HashMap<String, Object> fetchTeamIdResponse = (HashMap<String, Object>) responseHash.get("data");
                if (fetchTeamIdResponse.containsKey("feed")) {
                    Feed f = (Feed) fetchTeamIdResponse.get("feed");
                    Message message = mHandler.obtainMessage(1, requestCode, 3, f);
                    mHandler.sendMessage(message);
                }
                // falls through: the answer is posted once more below
            case 527:
                HashMap<String, Object> shareNoteResponse = (HashMap<String, Object>) responseHash.get("data");
                if (shareNoteResponse.containsKey("feed")) {
                    Message message = mHandler.obtainMessage(1, requestCode, 3, shareNoteResponse);
                    mHandler.sendMessage(message);
                }
				break;
			case 422:
                // The ID is reset first so that a response without "feed_id" sends null instead of
                // an ID left over from an earlier request.
                createdFeedId = null;
                HashMap<String, Object> fetchFeedIdResponse = (HashMap<String, Object>) responseHash.get("data");
				if (fetchFeedIdResponse != null && fetchFeedIdResponse.get("feed_id") != null)
                    createdFeedId = (String) fetchFeedIdResponse.get("feed_id");

                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 3, createdFeedId));
				break;
			case 611:
                if (messageInput != null) {
                    String searchString = CommonHelpers.appendMapAndText((HashMap) transaction.extraInfo, "searchString", new StringBuilder(), "");
                    if (messageInput.getAdapter() != null && ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter != null) {
                        CharSequence filterCons = ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter.currentConstraint;
                        if (filterCons != null) {
                            if (searchString.equalsIgnoreCase(filterCons.toString())) {
                                Message message = mHandler.obtainMessage(1, requestCode, 3);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
                break;
            case 568:
                final HashMap<String, Object> attachmentResponse = (HashMap<String, Object>) responseHash.get("data");
                // This cast unboxes "success" directly, so a response without that key throws
                // instead of being taken as a failure.
                boolean success = (boolean) attachmentResponse.get("success");
                if (success) {
                    if (attachmentResponse.containsKey("attachmentList")) {
                        ArrayList attachmentsItems = (ArrayList) attachmentResponse.get("attachmentList");
                        // The server's attachment list replaces the post's list wholesale, so
                        // locally removed items do not come back.
                        if (currentPost != null) {
                            currentPost.attachments.clear();
                            currentPost.attachments.addAll(attachmentsItems);
                        }
                    }
                    Message message = mHandler.obtainMessage(1, requestCode, 3, attachmentResponse);
                    mHandler.sendMessage(message);
                } else {
                    String errorMessage = "" + attachmentResponse.get("message");
                    Message message = mHandler.obtainMessage(1, requestCode, 4, errorMessage);
                    mHandler.sendMessage(message);
                }
                break;

            case 614:
            case 615:
                mHandler.sendMessage(mHandler.obtainMessage(2, requestCode, 3));
                break;

            case 352:
                ProgressDialogHandler.dismiss(activityRef.get(), "1");
                final HashMap<String, Object> uploadDocumentData = (HashMap<String, Object>) responseHash.get("data");
                // An empty server status message falls back to the built-in success text.
                String status_message = CommonHelpers.getMapString(uploadDocumentData, "status_message", CommonHelpers.newBuilderFromString(""));
                if (status_message.isEmpty())
                    status_message = getString(R.string.doc_uploaded_successfully);

                MAToast.makeText(activityRef.get(), status_message, Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                // The folder ID is both returned as the result and kept in the cache, so the
                // caller can refresh that folder even if it ignores the result intent.
                intent.putExtra("folderId", uploadFolderId);
                Cache.lastUploadFolderId = uploadFolderId;
                setResult(102, intent);

                clearAndFinish();
                break;

            case 112:
            case 386:
            case 549:
                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 3));
                break;

            case 523:
                HashMap<String, Object> data = (HashMap<String, Object>) responseHash.get("data");
                Message message = mHandler.obtainMessage(1, requestCode, 3, data);
                mHandler.sendMessage(message);
                return response;

            case 340:
            case 537:
            case 680:
                // When notify is enabled the handler needs the created post, taken as the first
                // element of "posts"; an empty list would throw here.
                if (isNotifyEnabled) {
                    HashMap<String, Object> postData = (HashMap<String, Object>) response.response.get("data");
                    ArrayList posts = (ArrayList) postData.get("posts");
                    Post post = (Post) posts.get(0);
                    Message postMsg = mHandler.obtainMessage(1, requestCode, 3, post);
                    mHandler.sendMessage(postMsg);
                    return response;
                }
                message = mHandler.obtainMessage(1, requestCode, 3);
                mHandler.sendMessage(message);
                return response;
        }

        return response;
    }

    void restoreRecentModels() {
        Bundle bundle = new Bundle();
        if (savedState != null) {
            bundle.putAll(savedState);
        }

        // The saved state is copied first so that the flags written below override any stale
        // values it holds.
        int actionTypeRes = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
        // Only the team and everyone targets set "toEveryone"; the followers target leaves it out
        // of the bundle.
        if (actionTypeRes == R.string.share_with_team) {
            bundle.putBoolean("toEveryone", false);

            if (this.project != null) {
                bundle.putBoolean("canPostAnnouncement", this.project.canPostAnnouncement);
                bundle.putBoolean("isTeamAdmin", this.project.isTeamAdmin);
            }
        } else if (actionTypeRes == R.string.to_everyone) {
            bundle.putBoolean("toEveryone", true);
        }
        if (featuredImagePath != null) {
            bundle.putString("featuredImagePath", featuredImagePath);
        }

        // The flag is written only when true, so the fragment must read a missing key as false.
        if (fromPostDetail)
            bundle.putBoolean("fromPostDetail", fromPostDetail);

        findViewById(R.id.main_view).setVisibility(View.GONE);
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
        headerBar.removeAllActionViews();

        // Servers at version 15.2 or later get an overflow menu button; older ones get a direct
        // Publish action.
        if (Utility.isServerVersion15_2(activityRef.get())) {
            headerBar.setTextAwesomeButtonAction(R.string.far_fa_ellipsis_v, R.string.far_fa_ellipsis_v, activityRef.get());
        } else {
            headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_publish), activityRef.get());
            enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
        }
        headerBar.setBackIcon(R.drawable.logo_with_arrow);

        Fragment f = BlogSettingFragment.Companion.getInstanceObj();
        f.setArguments(bundle);

        // replace() keeps a single settings fragment in the container, and the tag is what
        // onKeyDown looks up to handle back presses.
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, f, "BlogSettingFragment").commit();
        announceFlag = true;
    }

    void storeRecentModels() {
        boolean isSecretProject = false;

        // The loop stops at the first secret team, so team mentions are turned off if any selected
        // team is secret; with no selection they stay on.
        for (Project project : selectedProjects) {
            if (project.isSecret) {
                isSecretProject = true;
                break;
            } else {
                isSecretProject = false;
            }
        }
        if (actionType.equals(getString(R.string.create_a_wiki))) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
            if (currentFragment != null) {
                ((CreateWikiFragment) currentFragment).enableNextBtn();
            }
        }
        mentionAdapter.setTeamMentionFlag(!isSecretProject);
    }

    @Override
    public void gotPush(HashMap decodedObject) {
    }

    /**
     * Team mentions are off for a secret team or a "FAV" feed and on otherwise, including when
     * neither a team nor a feed is set.
     */
    void launchCameraCapture() {
        if (project != null) {
            if (project.isSecret) {
                mentionAdapter.setTeamMentionFlag(false);
            } else {
                mentionAdapter.setTeamMentionFlag(true);
            }
        } else if (currentFeed != null) {
            if (currentFeed.feedType.equalsIgnoreCase("FAV"))
                mentionAdapter.setTeamMentionFlag(false);
            else
                mentionAdapter.setTeamMentionFlag(true);
        } else {
            mentionAdapter.setTeamMentionFlag(true);
        }
    }

    void openGalleryPicker() {
        // Mentions stay enabled only for immediate posts, never for scheduled ones.
        hasMention = !isSchedule;
        int actionTypeRes = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
        if (actionTypeRes == R.string.share_with_team) {
            // A team post cannot go ahead without a team, and any pending media must first pass
            // the upload check for the chosen teams.
            if (project == null) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                if (!canUploadToProjects()) {
                    return;
                }
            }
        } else if (actionTypeRes == R.string.to_all_my_followers || actionTypeRes == R.string.to_everyone) {
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                if (!canUploadToProjects()) {
                    return;
                }
            }
        } else
            return;

        submitPost();
    }

    void loadPopularHashTags() {
        ArrayList<HashtagModel> hashtagModelArrayList = Cache.hashTagCatList.get("POPULAR");
        // Popular tags are fetched only when none are cached, and the compose selection is cleared
        // first so it cannot point at stale tags.
        if (hashtagModelArrayList == null || hashtagModelArrayList.isEmpty()) {
            Cache.selectedHashTagsForCompose.clear();
            RequestUtility.getHashTagCategories(this, "POPULAR", 0);
        }
    }

    void updateHashTagLayout() {
        // With hashtag creation enabled, the footer shows only the hashtag strip and hides the
        // media buttons.
        if (Engage.canCreateHashTagFromCompose) {
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            Cache.selectedHashTagsForCompose.clear();
            loadPopularHashTags();
        } else {
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }

    void updateFooterLayout() {
        if (Engage.canCreateHashTagFromCompose) {
            findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_layout).setVisibility(View.GONE);
            findViewById(R.id.gallery_view_layout).setVisibility(View.GONE);
            findViewById(R.id.audio_rec_layout).setVisibility(View.GONE);
            findViewById(R.id.attachment_layout).setVisibility(View.GONE);
            findViewById(R.id.gif_layout).setVisibility(View.GONE);
            loadPopularHashTags();
        } else {
            findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("Share", "onDestroy() :: START ::");
        super.onDestroy();
        // Clearing selections and the shared attachment counter on destroy keeps the next compose
        // screen from inheriting this one's counts.
        resetSelections();
        draftText = "";
        Cache.SELECTED_ATTACHMENT_COUNT = 0;

        Log.d("Share", "onDestroy() :: END ::");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            // Back presses are handled innermost first: open shared-note or poll settings, then
            // blog settings, then wiki or post-dialog steps, then the drawer, and last a discard
            // prompt.
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null
                    && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                refreshNoteSharePermission();
                return true;
            } else if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null) {
                closePollSettings("" + findViewById(R.id.blog_setting_container).getTag());
                return true;
            } else if (fragment instanceof BlogSettingFragment) {
                // Blog settings opened straight from post detail end the whole screen; the result
                // is OK only when no featured image was set.
                if (fromBlogSettings && fromPostDetail) {
                    isActivityPerformed = true;
                    savedState = null;
                    if (!featuredImageSet)
                        setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    removeBlogSettings((BlogSettingFragment) fragment);
                    return true;
                }
            } else if (!extras.containsKey("subject")) {
                if (awaitingPostDialog) {
                    awaitingPostDialog = false;
                    updateHeaderBar(getString(R.string.str_write_a_post), true);
                    restoreRecentModels();
                    return true;
                } else if (hasTeamSelection && actionType != null && actionType.equals(getString(R.string.create_a_wiki)) && !hasWikiHeader) {
                    setupWikiHeader();
                    return true;
                }
            } else {
                isActivityPerformed = true;
                savedState = null;
                finish();
            }

            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();
                // Drawer states other than open and opening are taken as closed: back then leaves compose,
                // restoring the landing-page selection if the screen was opened from side
                // navigation. When open or opening, back only closes the drawer.
                if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {
                    if (getIntent().hasExtra("from_side_navigation")) {
                        int landingPageIndex = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(landingPageIndex);
                        Utility.setActiveScreenPosition(activityRef.get(), landingPageIndex);
                    }
                    String messageText = messageInput.getText().toString();
                    // Typed text or any attachment asks for confirmation before being discarded;
                    // an empty composer leaves without asking.
                    if (attachments.size() > 0 || messageText.length() > 0) {
                        showDiscardDialog();
                    } else {
                        clearPendingData();
                        savedState = null;
                        clearAndFinish();
                    }
                    return true;
                }
                this.mMenuDrawer.closeMenu();
                return true;
            }

            String messageText = messageInput.getText().toString();
            if (attachments.size() > 0 || messageText.length() > 0) {
                showDiscardDialog();
            } else {
                clearPendingData();
                isActivityPerformed = true;
                savedState = null;
                Cache.selectedHashTagsForCompose.clear();
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String selectedRecipientId;
    private String postId;
    private final ArrayList<String> selectedTagIds = new ArrayList<>();

    class PopupMenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Each popup row carries its string resource id as the view tag, and that id chooses
            // the action; a row without an Integer tag would throw here.
            if ((Integer) view.getTag() == R.string.save_as_draft_and_close) {
                featuredImageSet = true;
                if (fromBlogSettings) {
                    // Saving as a draft and closing only happens on servers that pass the 13.2
                    // version check; otherwise the popup just closes.
                    if (Utility.isServerVersion13_2(activityRef.get())) {
                        savePostAsDraft(ShareScreen.this);
                        Cache.selectedPostCategory.clear();
                        isActivityPerformed = true;
                        savedState = null;
                        ShareScreen.this.finish();
                    }
                }
            } else if ((Integer) view.getTag() == R.string.delete_draft_close) {
                featuredImageSet = true;
                if (fromBlogSettings)
                {
                    RequestUtility.sendPostDiscardDraftRequest(activityRef.get(), draftPostId);
                    clearAndFinish();
                }
            } else if ((Integer) view.getTag() == R.string.send_for_review)
            {
                // A post already in the cached draft list can be sent for review directly;
                // otherwise it must first be saved as a draft with notify enabled.
                if (Cache.draftPost.contains(currentPost))
                {
                    sendReviewRequest();
                } else if (fromBlogSettings)
                {
                    if (Utility.isServerVersion13_2(activityRef.get())) {
                        // The isNotifyEnabled flag guards against saving the draft twice when the
                        // item is tapped again before the save completes.
                        if (!isNotifyEnabled) {
                            isNotifyEnabled = true;
                            savePostAsDraft(ShareScreen.this);
                        }
                    }
                }
            } else if ((Integer) view.getTag() == R.string.review_history)
            {
                // post is already in the cached draft list
                if (Cache.draftPost.contains(currentPost)) {
                    showPostReviewHistory();
                }else if (!isReviewHistoryRequested) {
                    isReviewHistoryRequested = true;
                    isNotifyEnabled = true;
                    savePostAsDraft(ShareScreen.this);
                }
            }
            // The popup is dismissed for every item, including rows with no matching action.
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the toolbar home/up button is handled here; every other menu item, and any home
        // branch that does not return, falls through to the superclass.
        if (item.getItemId() == android.R.id.home)
        {

            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            // The blog setting container is checked first: when it is visible and tagged as shared
            // notes, up refreshes the note share permission instead of leaving the screen.
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag()!=null && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                refreshNoteSharePermission();
                return true;
            }
            else if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag()!=null) {
                closePollSettings(findViewById(R.id.blog_setting_container).getTag()+"");
                return true;
            }
            else
                if (fragment != null && fragment instanceof BlogSettingFragment) {

                // The fragment is only removed, keeping the compose screen, unless the screen came
                // both from blog settings and from post detail; in that case the activity
                // finishes.
                if (!fromBlogSettings || !fromPostDetail) {
                    removeBlogSettings((BlogSettingFragment) fragment);
                    return true;
                } else {
                    isActivityPerformed = true;
                    savedState = null;
                    // A result is set only when no featured image action has run from the popup
                    // menu; both popup paths that touch the draft set featuredImageSet to true
                    // first.
                    if (!featuredImageSet)
                        setResult(RESULT_OK, new Intent());
                    finish();
                }
            } else if (!extras.containsKey("subject")) {

                // A pending post dialog is backed out one step: the header returns to the
                // write-a-post title and the earlier models are restored, and the screen stays
                // open.
                if (awaitingPostDialog) {
                    awaitingPostDialog = false;
                    updateHeaderBar(getString(R.string.str_write_a_post), true);
                    restoreRecentModels();
                    return true;
                } else if (actionType != null && actionType.equals(getString(R.string.create_a_wiki)) && hasTeamSelection && !hasWikiHeader) {
                    setupWikiHeader();
                    return true;
                }
                Utility.hideKeyboard(activityRef.get());

                // With a menu drawer present none of the branches below run, and the call falls
                // through to the superclass.
                if (mMenuDrawer == null) {
                    String messageText = messageInput.getText().toString();
                    // A discard check is needed only when something could be lost: an attachment,
                    // non-blank text, or an open draft. Whitespace-only text counts as empty.
                    if (attachments.size() > 0 || !messageText.trim().isEmpty() || isDraft) {

                        if (currentFeed instanceof DirectMessage && actionType != null && actionType.equals(getString(R.string.send_direct_messages))) //DM
                        {
                            // For a direct message, if title, message or chips are missing, the
                            // screen closes without a dialog; pending data is cleared only when
                            // the feed is not a draft feed, so drafts keep their data.
                            if (!hasMessage || !hasTitle || !hasChips) {
                                if (feed != null && !FeedsCache.isDraftFeedID(feed.id)) {
                                    clearPendingData();
                                }
                            } else {
                                showDiscardDialog();
                                return true;
                            }
                            isActivityPerformed = true;
                            savedState = null;
                            finish();
                            return true;
                        } else if (actionType != null && (actionType.equals(getString(R.string.str_write_a_post))
                                || actionType.equals(getString(R.string.create_a_wiki)))) { //Blog / Wiki
                            // Because && binds tighter than ||, this reads as no message, or no
                            // title, or (no chips and header team selected); any of these closes
                            // without a discard dialog.
                            if (!hasMessage || !hasTitle || !hasChips && isHeaderTeamSelected) {
                                isActivityPerformed = true;
                                savedState = null;
                                finish();
                                return true;
                            } else {
                                showDiscardDialog();
                                return true;
                            }
                        }

                        // Action types other than direct message, blog and wiki always ask before
                        // discarding.
                        showDiscardDialog();
                        return true;
                    } else {
                        // Nothing to lose, so pending data and the hashtags chosen for compose are
                        // cleared before finishing.
                        clearPendingData();
                        isActivityPerformed = true;
                        savedState = null;

                        Cache.selectedHashTagsForCompose.clear();
                        finish();
                        return true;
                    }
                }
            } else {
                isActivityPerformed = true;
                savedState = null;
                ShareScreen.this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d("Share", "onPause() :: START ::");
        Utility.hideKeyboard(activityRef.get());
        super.onPause();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            // The activity stops receiving push notifications while paused.
            pushService.unRegisterPushNotifier(activityRef.get());
        }
        Log.d("Share", "onPause() :: END ::");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PermissionUtil.PERMISSION_REQUEST_CODE:
                final Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                if (fragment != null && fragment instanceof BlogSettingFragment)
                    ((BlogSettingFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onServiceStartCompleted() {

        Log.d("Share", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Intent intent = getIntent();
        // The extras are read once, here, after the service has started, because the fields they
        // set (screen type, action type, flags) drive the rest of the setup.
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                clearAndFinish();
                return;
            }
            isDirectMessage = extras.getBoolean("isDirectMessage");
            isProject = extras.getBoolean("isProject");
            isColleague = extras.getBoolean("isColleague");
            screenType = extras.getInt(getString(R.string.share_value));
            // A FILTER_STRING extra supplies the action type directly; without one, the extras are
            // parsed in full.
            if (extras.containsKey("FILTER_STRING"))
                actionType = extras.getString("FILTER_STRING");
            else
                applyIntentExtras(extras);
            if (actionType != null && !actionType.isEmpty()) {
                handleListFilterActions(actionType);
            }
        }

        Log.d("Share", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() 
    {
        Log.d("Share", "onStart() :: START ::");
        super.onStart();

        // Screen type 230 consumes the stored launch intent: a camera capture is added as an
        // attachment, and anything else goes through share handling. The intent is cleared
        // afterwards so that a later onStart does not add it again.
        if (screenType == 230) {
            if (launchIntent != null)
            {
                if (launchIntent.hasExtra("captured_item"))
                    addAttachment((CustomGalleryItem) launchIntent.getSerializableExtra("captured_item"));
                else
                    handleShareIntent(launchIntent);
            }
        }
        launchIntent = null;
        Intent intent = getIntent();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && type != null) {
            if (type.equalsIgnoreCase("text/plain")) {
                String msg_body = intent.getStringExtra(Intent.EXTRA_TEXT);
                String msg_subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                // A shared subject goes on its own line ahead of the body; with no subject only
                // the body is used, and that may be null.
                String message = (msg_subject != null) ? CommonHelpers.concatThree(msg_subject,"\n", msg_body) : msg_body;

                messageInput.setText(message);
            }
        }
        Log.d("Share", "onStart() :: END ::");
    }

    @Override
    protected void onStop()
    {
        Log.d("Share", "onStop() :: START ::");

        super.onStop();
        Log.d("Share", "onStop() :: END ::");
    }

    public void setProgressUI(Attachment item) {
        Utility.setAttachmentUploadProgressUI(item, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }

    @Override
    public void onUploadFileHandled(Object result, Object callback) {
        Log.d(TAG, "onUploadFileHandled BEGIN ");

        updateAttachmentProgress();

        try {

            // Only featured image uploads are handled here: announceFlag must be set and the
            // callback tag must be "hashtable".
            if (announceFlag) {
                if (findViewById(R.id.pic_progress_bar) != null) {
                    findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
                }

                String callbackTag = (String) callback;
                if (callbackTag != null && callbackTag.equalsIgnoreCase("hashtable")) {
                    Hashtable storageDetails = (Hashtable) result;
                    if (storageDetails != null) {
                        String imageDetails = (String) storageDetails.get("extra_info");
                        if (imageDetails != null && imageDetails.trim().length() > 0) {
                            JSONObject respObj = new JSONObject(imageDetails);
                            JSONArray infoArray = respObj.getJSONArray("info");
                            // Only the first entry of the info array is used; an empty array
                            // throws JSONException, which is logged and ignored.
                            JSONObject finalObj = infoArray.getJSONObject(0);
                            // A storage URL of "error" is treated as a failure. Every failure path
                            // sends message 2 with -217 for both arguments.
                            if (finalObj.getString("storageURL") != null && !finalObj.getString("storageURL").equalsIgnoreCase("error")) {
                                featuredImagePath = finalObj.getString("storageURL");
                                // Servers before 15.2 enable the publish button here; newer
                                // ones enable publish inside the blog setting
                                // fragment.
                                if (!Utility.isServerVersion15_2(activityRef.get())) {
                                    enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
                                } else {
                                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                                    if (fragment != null)
                                        ((BlogSettingFragment) fragment).enablePublishBtn();
                                }
                            } else {
                                Message msg = mHandler.obtainMessage(2, -217, -217);
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mHandler.obtainMessage(2, -217, -217);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mHandler.obtainMessage(2, -217, -217);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JSONERROR", e.getMessage());
        }

        Log.d(TAG, "onUploadFileHandled END ");
    }

    public void updateProgressUI(String item, int progress) {
        Utility.handleAttachmentUploadProgressUI(item, progress, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }

    public void updatedWikiHeader() {

        ((TextView) findViewById(R.id.wikiTitle)).setText(draftText);
        final TextAwesome textAwesome = (TextAwesome) findViewById(R.id.wikiIcon);
        // The prefix of iconClassNames picks the icon font: "fa " gets the empty font name, "fab"
        // the brand font, and anything else the default init.
        if (iconClassNames.startsWith("fa ")) {
            textAwesome.setFont("");
        } else if (iconClassNames.startsWith("fab")) {
            textAwesome.setFont("fab");
        } else {
            textAwesome.init();
        }

        // A value with a space holds several class names, so it goes through the overload that
        // applies the resource to the view itself.
        if (iconClassNames.contains(" ")) {
            Utility.getStringResourceByName(activityRef.get(), iconClassNames, textAwesome);
        } else {
            textAwesome.setText(Utility.getStringResourceByName(activityRef.get(), iconClassNames));
        }
        // Photo shape 2 gets a circular background and every other value a rounded one. The cast
        // below assumes both drawables load as GradientDrawable.
        textAwesome.setBackgroundResource(Utility.getPhotoShape(activityRef.get()) == 2 ? R.drawable.gray_circle1 : R.drawable.gray_round_couner);
        GradientDrawable bgShape = (GradientDrawable) textAwesome.getBackground();
        bgShape.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        findViewById(R.id.wikiHeader).setVisibility(View.VISIBLE);
    }

}
