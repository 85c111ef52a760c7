package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    protected Date archiveDateObj;
    Feed feed;
    Feed currentFeed;
    WeakReference<ShareScreen> activityRef;
    Post currentPost;
    public MAToolBar headerBar;
    private MAUploadModel uploadModel;
    public boolean isHeaderTeamSelected;

    private Bundle savedState = null;

    protected Date scheduleDateObj;

    private LinearLayout composeLayout;
    private String actionType;
    boolean hasTitle;
    private ArrayList<CustomGalleryItem> galleryItems2 = new ArrayList<>();

    private RelativeLayout ccLayout, contentLayout;
    private TextView ccTitle;
    private MentionMultiAutoCompleteTextView messageInput2;

    ArrayList<EngageUser> selectedUsers;
    Project project;
    private AwardSubCategoryModel awardSubCategory;

    private final ArrayList<String> recipientIds;
    // Schedule/expire date state
    protected boolean isSchedule, isArchivePost, isVoiceEnable, announcement;
    protected boolean commentsEnabled = true, mustRead;
    protected String scheduleDate, scheduleTime, expireOn, archiveTime = "", mustReadAckOption;
    private Boolean isNotifyEnabled2;
    private ArrayList<String> ccIds;

    protected Date expireOnDate;
    protected String expireOption = "N";
    private MentionPickerAdapter mentionAdapter;
    boolean isAppVersionAtLeast1291;
    private boolean gifAllowed;
    private ImageView attachIcon;
    private String colleagueId;


    String draftId2;
    String featuredImagePath;
    private String pendingTitle;
    private String ideaCampaignId, anonymousValue;
    private boolean isPosting;
    private boolean fromBlogSettings;
    private boolean isScheduleClicked;
    boolean isEditingWiki;
    private Boolean fromPostDetail;
    private boolean isTeamPost;
    private Comment comment2;

    @SuppressLint("SimpleDateFormat")
    private void setupCompose(String teamId)
    {
        findViewById(R.ViewIds.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.ViewIds.to_layout_divider).setVisibility(View.GONE);
        SharedPreferences pulsePref = getSharedPreferences(Constants.PULSE_PREF, 0);
        updateHeaderBar(getString(R.string.str_write_a_post),true);
        setupRichTextBar(pulsePref);
        findViewById(R.ViewIds.richTextBar).setTag("sticky");
        activityRef.get().findViewById(R.ViewIds.richTextBar).setVisibility(View.VISIBLE);
        messageInput2.setRichTextEnabled(true);
        switchToRichText();
        isNotifyEnabled2 = Utility.isServerVersion13_1(activityRef.get());
        ccLayout.setVisibility(View.GONE);
        findViewById(R.ViewIds.cc_btn).setOnClickListener(
                v -> {
                    findViewById(R.ViewIds.cc_btn).setVisibility(View.GONE);
                    ccLayout.setVisibility(View.VISIBLE);
                    ccLayout.setOnClickListener(null);
                    // Show the cc toggle icon
                    TextView ccToggle = findViewById(R.ViewIds.cc_plus_icon);
                    ((TextView)ccToggle).setText(R.string.fal_fa_users);
                    ccToggle.setVisibility(View.VISIBLE);
                    // Set up the cc input with its chip group
                    AutoCompleteTextView ccInput = findViewById(R.ViewIds.ccAutoCompleteTextView);
                    ChipGroup ccChips = findViewById(R.ViewIds.cc_title_chips);
                    setupMentionInput(ccInput, ccChips);
                 });
        setupShareWithTeam();
        findViewById(R.ViewIds.cc_plus_icon).setOnClickListener(v -> openCcPicker());
        this.headerBar.hideDownIcon();
        contentLayout.setVisibility(View.GONE);
        composeLayout.setVisibility(View.VISIBLE);
        attachIcon.setVisibility(View.GONE);
        findViewById(R.ViewIds.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.ViewIds.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.upload_file_layout).setVisibility(View.GONE);
        clearGifSelection();
        resetSelections();
        findViewById(R.ViewIds.title_layout_idea).setVisibility(View.GONE);
        messageInput2.setHint(R.string.str_write_post_hint);
        messageInput2.setTag(R.string.str_write_a_post);
        EditText compose_title = findViewById(R.ViewIds.compose_title);
        findViewById(R.ViewIds.subject_view).setVisibility(View.GONE);
        compose_title.setHint(R.string.str_post_title_hint);
        Utility.setEmojiFilter(compose_title);
        Utility.setEmojiFilter(messageInput2);
        compose_title.requestFocus();
        findViewById(R.ViewIds.plus_icon).setOnClickListener(activityRef.get());
        setupTeamPeopleButtons();
        TextView peopleTxt = findViewById(R.ViewIds.select_people_btn);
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
                        findViewById(R.ViewIds.team_people_selector_layout).setVisibility(View.GONE);
                        findViewById(R.ViewIds.chipGroupParent).setVisibility(View.GONE);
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
                        findViewById(R.ViewIds.team_people_selector_layout).setVisibility(View.GONE);
                        findViewById(R.ViewIds.chipGroupParent).setVisibility(View.GONE);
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
            messageInput2.setText(feed.feedMessage);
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
        messageInput2.setAdapter(null);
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
            currentPost = Cache.masterPostDraftList.get(draftId2);
            if (currentPost == null)
                currentPost = Cache.masterPostList.get(draftId2);

            if (currentPost == null) {
                clearAndFinish();
            } else {
                // Drafts keep the "write" title. Only posts that are already published switch to
                // the edit title.
                if (!currentPost.isDraft)
                    updateHeaderBar(getString(R.string.str_edit_post),true);
                findViewById(R.ViewIds.team_people_selector_layout).setVisibility(View.GONE);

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
                    findViewById(R.ViewIds.autoCompleteTextView).setVisibility(View.GONE);
                } else {
                    resetForm();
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
                        findViewById(R.ViewIds.cc_btn).setVisibility(View.GONE);
                        ccLayout.setVisibility(View.VISIBLE);
                        ccLayout.setOnClickListener(null);
                        findViewById(R.ViewIds.cc_plus_icon).setVisibility(View.VISIBLE);

                        AutoCompleteTextView ccInput = findViewById(R.ViewIds.ccAutoCompleteTextView);
                        ChipGroup ccChips = findViewById(R.ViewIds.cc_title_chips);
                        setupMentionInput(ccInput, ccChips);

                        if (ccIds != null && ccIds.isEmpty() == false) {
                            ChipGroup ccChipGroup = findViewById(R.ViewIds.cc_title_chips);
                            resetCcChips();
                            for (String s : ccIds) {
                                addProjectChip2(ccChipGroup, s);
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
                        RequestUtility.sendPostDescriptionRequest(activityRef.get(), draftId2);
                    }
                    refreshTitleState();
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
    private void sendMessage2(){
        int resourceId;
        boolean teamPost = false;
        String recipientId = "";
        // A team post with no chosen project stops here with the select-team message.
        if(isTeamPost && project == null){
            MAToast.makeText(ShareScreen.this, R.string.str_plz_select_team, 0);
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
            MAToast.makeText(ShareScreen.this, resourceId, 0);
        }
        else if(awardSubCategory == null){
            MAToast.makeText(ShareScreen.this, R.string.str_select_award_cat_error, 0);
        }
        else if(messageInput2.getText().toString().trim().isEmpty() ){
            MAToast.makeText(ShareScreen.this, R.string.direct_message_validity, 0);
        }
        else{
            // When offline, nothing is sent and the screen stays open.
            if (Utility.isNetworkAvailable(activityRef.get())) {
                String msg = UiUtility.getTextFromSpan(messageInput2.getText());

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
        transaction.replace(R.ViewIds.blog_setting_container, fragment, "CreateWikiFragment");
        transaction.commit();
        findViewById(R.ViewIds.blog_setting_container).setVisibility(View.VISIBLE);
        // The action type is stored on the container as its tag so later code can read which flow
        // is open.
        findViewById(R.ViewIds.blog_setting_container).setTag(actionType);
        // This listener does nothing on purpose: it consumes taps so they do not reach the views
        // beneath the overlay.
        findViewById(R.ViewIds.blog_setting_container).setOnClickListener(view -> {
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

}
