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
    private String postCategories;
    private String ideaTag;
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
    private boolean imageActionEnabled;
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
    private String approverId;
    private String approvalReason;
    private String anonymousValue;
    private boolean notifyEnable;
    private boolean hasTeamSelection;
    private boolean hasMention;
    private boolean ideaCampaignRequested;
    private boolean ideaMode;
    private boolean hasIdeaTeam;
    private boolean isGreetingMode;
    String createdFeedId;
    private boolean isSchedulePending;
    private Boolean announceFlag;
    private boolean acknowledge;
    private boolean isLoadingDrafts;
    private int selectionCount;
    private int maxAttachments;
    private boolean canPost;
    private ArrayList<CoreValue> selectedCoreValues;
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
    private String categoryName;
    String iconClassNames;
    private Boolean fromPostDetail;
    private Boolean awaitingPostDialog;
    Boolean isNotifyEnabled;
    Boolean isFeaturedImageSet;
    private Boolean featuredImageSet;
    private Boolean notifyEnabledFlag;
    private int approvalLevel;
    String draftId;
    String draftText;
    int iconColor;
    boolean hasChips;
    boolean hasGuestTeam;
    private final Vector<EngageUser> existingUsers;
    private boolean isColleague;
    private boolean isDraft;
    private String uploadFolderId;
    private String titleText;
    private String descriptionText;
    private String selectedTeamId;
    private String selectedTeamName;
    final ArrayList<Project> createdProjects;
    ArrayList<String> projectIds;
    private ArrayList<String> ccIds;
    private ArrayList<String> ccNames;
    private int extraReviewData;
    private final ArrayList<String> recipientIds;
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
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
        builder1.setView(view);
        final AlertDialog sharePostDialog = builder1.create();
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
            TreeSet<String> treeSet1 = new TreeSet<>(recipientIds);
            TreeSet<String> treeSet2 = new TreeSet<>(userIds);
            if (!treeSet1.equals(treeSet2)) {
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
        screen.continueSharing();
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

}
