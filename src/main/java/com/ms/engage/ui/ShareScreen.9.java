package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.NoteModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity
        implements View.OnClickListener, IPushNotifier, IFileUploadListener {
    private String actionType;
    private MentionPickerAdapter mentionPickerAdapter;
    private MentionMultiAutoCompleteTextView messageInput;
    private Dialog cancelDialog;
    public MAToolBar headerBar;
    private LinearLayout composeLayout;
    private Bundle extras;
    public boolean isHeaderTeamSelected = true;

    WeakReference<ShareScreen> activityRef;
    private boolean fromNotification = false;
    private AlertDialog activeDialog;
    ArrayList<EngageUser> selectedUsers;
    private boolean isSpecificMemberMode;
    private int selectionCount = 0;
    private String description = "";
    private String ideaTag = "";
    private ArrayList<CustomGalleryItem> galleryItems2 = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    String projectId;
    private int maxAttachments = 0;
    private String feedId = "";
    private Intent launchIntent;
    protected String expireOption = "N";
    protected boolean commentsEnabled = true;
    protected boolean mustRead;
    protected String mustReadAckOption;
    protected boolean announcement;
    protected boolean isArchivePost;
    protected boolean isSchedule;
    protected boolean isVoiceEnable;
    protected Date expireOnDate;
    protected Date scheduleDateObj;
    protected Date archiveDateObj;
    private Boolean awaitingPostDialog = Boolean.FALSE;
    private Bundle savedState = null;

    private boolean fromPostDetail = false;
    private int screenType;
    private String bundleFeedId = null;
    private AwardSubCategoryModel awardSubCategory;

    private ArrayList<CoreValue> selectedCoreValues = new ArrayList<>();
    private boolean isAwardMode = false;
    private String colleagueId;
    Feed feed;
    Post currentPost;
    private EngageUser selectedUser;
    private String sharedText;
    private String ideaCampaignId;
    private String uploadFolderId = "";
    private String draftId = "";

    NoteModel note;
    boolean isDraftWiki = false;
    private boolean hasWikiHeader = false;
    private boolean hasBundle = false;
    boolean isEditingWiki = false;
    private boolean hasTeamSelection = false;
    private boolean hasMention = false;
    public boolean isShareStory = false;
    private boolean guestBlocked = false;
    private boolean fromBlogSettings = false;
    private boolean ideaCampaignRequested = false;
    String draftId2 = "";
    private boolean isSubmitted = false;
    private boolean ideaMode = false;
    private boolean hasIdeaTeam = true;
    private boolean isHashTagDismissed = false;
    private boolean isSchedulePending = false;
    private String postCategories = "";
    String featuredImagePath = null;
    private Boolean isGuestAllowed = Boolean.FALSE;
    private Boolean featuredImageSet = Boolean.FALSE;
    String createdFeedId = null;
    private boolean isDraft = Boolean.FALSE;
    Boolean isNotifyEnabled = Boolean.FALSE;
    Boolean isReviewHistoryRequested = Boolean.FALSE;
    private Boolean isNotifyEnabled2 = Boolean.FALSE;
    private Boolean isNotifySme = Boolean.FALSE;
    boolean acknowledge = false;
    boolean fromRewardActivity = false;
    private int extraReviewData =-1;
    String draftText = "";
    String iconClassNames = "";
    int iconColor = -1;

    private boolean isLoadingDrafts = false;


    private MAUploadModel uploadModel;

    private boolean hasChips = false;
    private boolean hasGuestTeam = false;
    private boolean imageActionEnabled = true;


    private final Vector<EngageUser> existingUsers = new Vector<>();
    private boolean hasGuestEnabled = false;

    private boolean isTeamPost = false;
    private String categoryName = "";
    private String anonymousValue = "";
    private boolean isAnonymous = false;
    private int approvalLevel = 1;
    private final ArrayList<String> recipientIds = new ArrayList<>();
    final ArrayList<Project> selectedProjects = new ArrayList<>();
    ArrayList<String> projectIds = new ArrayList<>();
    private boolean isPosting = false;
    private ArrayList<String> ccIds = new ArrayList<>();
    private ArrayList<String> ccNames = new ArrayList<>();
    private boolean awardPending = false;
    private String approverId = "";
    private String approvalReason = "";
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
     * The selected post category is cleared before finishing so the next compose starts without
     * it. isActivityPerformed marks the exit as intended.
     */
    private void clearAndFinish() {
        Cache.selectedPostCategory.clear();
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
            EngageUser obj = ((EngageUser) iterator.next());
            // Only users that isUserNotSelected accepts are kept, so users already chosen are not
            // added twice.
            if (isUserNotSelected(obj)) {
                selectedUsers.add(obj);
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
        refreshSharePermissionState();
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
        galleryItems2.clear();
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

}
