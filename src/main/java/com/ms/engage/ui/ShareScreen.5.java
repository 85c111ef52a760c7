package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import app.common.text.util.StringBuilderUtil;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

@SuppressLint({"InflateParams"})
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    private String actionType;
    private Bundle extras;
    private Intent launchIntent;
    Post currentPost;
    private RelativeLayout contentLayout;
    private boolean isDirectMessage;
    private HashTagChooserFragment hashTagChooserFragment;
    WeakReference<ShareScreen> activityRef;
    private String messageText;
    Project project;
    private EngageUser selectedUser;
    private Dialog progressDialog;
    ArrayList<EngageUser> selectedUsers;
    private boolean awardPending;
    Feed sourceFeed;
    private boolean isGreetingMode;
    private Comment parentComment;
    String projectId;
    private Dialog postAsDialog;
    public MAToolBar headerBar;
    private MentionMultiAutoCompleteTextView messageInput;
    private ImageView attachIcon;
    private AppCompatDialog discardDialog;
    private Dialog cancelDialog;
    private boolean isProject;
    private boolean isColleague;
    private boolean gifAllowed;
    private int screenType;
    Feed feed;
    private MAUploadModel uploadModel;
    private Comment replyComment;
    private boolean hasAttachments;
    private final File attachmentFile = null;
    private int selectedIndex = -1;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<CustomGalleryItem>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> galleryItems2 = new ArrayList<CustomGalleryItem>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<CustomGalleryItem>();
    private String feedId = "";
    private String commentId = "";
    private Bundle savedState = null;
    private String uploadFolderId;
    private String draftId;
    private boolean guestBlocked;
    private boolean hasIdeaTeam;
    private boolean isDraft;
    private boolean isPosting;
    private boolean fromBlogSettings;
    boolean isDraftWiki;
    private boolean hasMention;
    public boolean isShareStory;
    String draftId2;
    private boolean isHashTagDismissed;
    String draftText;
    String iconClassNames;
    int iconColor;
    private boolean isTeamPost;
    private final ArrayList<String> recipientIds;

    @Override
    public void onClick(View v) {
        String extStorageState = Environment.getExternalStorageState();
        int id = v.getId();
        if (id == R.ViewIds.select_team_btn) {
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

        } else if (id == R.ViewIds.select_people_btn) {
            isTeamPost = false;
            if (actionType.equals(getString(R.string.str_ask_a_question)) || actionType.equals(getString(R.string.share_an_update))) {
                resetForm();
            } else if (actionType.equals(getString(R.string.str_give_an_award))) {
                openCoworkerPicker();
                setupAwardView("-1");
            } else if (actionType.equals(getString(R.string.str_greeting))) {
                openCoworkerPicker();
                setupGreetingView("-1");
            } else if (actionType.equals(getString(R.string.str_create_a_poll))) {
                setupPollCompose("-1");
                resetForm();
            } else if (actionType.equals(getString(R.string.post_an_idea))) {
                setupIdeaView("-1");
                resetForm();
            } else if (actionType.equals(getString(R.string.start_an_idea_compaign))) {
                setupIdeaCampaignLayout();
                resetForm();
            } else if (actionType.equals(getString(R.string.str_write_a_post)))
                resetForm();

        } else if (id == R.ViewIds.action_btn) {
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
                    submitPost();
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
                this.postAsDialog.findViewById(R.ViewIds.signout_yes_btn_id).setTag("QuestionComment");
                ((TextView) this.postAsDialog.findViewById(R.ViewIds.signout_yes_btn_id)).setText(R.string.str_one_answer);
                this.postAsDialog.findViewById(R.ViewIds.signout_no_btn_id).setTag("QuestionComment");
                ((TextView) this.postAsDialog.findViewById(R.ViewIds.signout_no_btn_id)).setText(R.string.one_comment_str);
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
                        String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getMentionedIds(),
                        false, 0, false, replyComment);
                replyComment.commentType = 0;
                replyComment.parentID = ((MModel) parentComment).id;
                replyComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
                replyComment.titleForFeed = UiUtility.getCommentTitle(replyComment, replyComment.fromUserId, replyComment.senderName);
                // The reply goes in at index 0 of the parent's child list before any request is
                // sent, so it shows first in the cached thread while the request is in flight.
                parentComment.childCommentList.add(0, replyComment);
                String gifUrl = getSelectedGifUrl();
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
                    findViewById(R.ViewIds.blog_setting_container).setVisibility(View.GONE);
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
                    RequestUtility.sendRenamePost(activityRef.get(), draftId2, draftText, activityRef.get(), colorToRgbString(iconColor), iconClassNames);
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


        } else if (id == R.ViewIds.cancel) {

            if (this.cancelDialog != null) {
                this.cancelDialog.dismiss();
            }
            // Leaving a wiki that is being edited (when currentPost is set) tells the server to
            // cancel the edit of that draft before the screen closes.
            if (actionType != null && actionType.equalsIgnoreCase(getString(R.string.create_a_wiki)) && currentPost != null) {

                RequestUtility.cancelWikiEditRequest(activityRef.get(), draftId2);
            }
            clearAndFinish();

        } else if (id == R.ViewIds.signout_yes_btn_id) {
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
                savePostDraft();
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

        } else if (id != R.ViewIds.signout_no_btn_id) {
            if (id == R.ViewIds.activity_title_logo || id == R.ViewIds.app_header_logo) {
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
                    showDiscardConfirmation();
                    return;
                }
                clearPendingData();
                isActivityPerformed = true;
                savedState = null;
                finish();
            } else if (id == R.ViewIds.deleteSelected) {
                // A view that carries a tag under the deleteSelected key clears the whole second
                // gallery list. Otherwise the plain tag is an index into attachments and only that
                // item is removed.
                if (v.getTag(R.ViewIds.deleteSelected) != null) {
                    this.galleryItems2.clear();
                    renderAttachments();
                    hasAttachments = false;
                } else {
                    CustomGalleryItem customGalleryItem = this.attachments.get(((Integer) v.getTag()).intValue());
                    removeAttachment(customGalleryItem);
                }
            } else if (id == R.ViewIds.item_info || id == R.ViewIds.imgView) {
                CustomGalleryItem galleryItem = this.attachments.get(((Integer) v.getTag()).intValue());
                previewAttachment(galleryItem);
            } else if (id == R.ViewIds.att_status) {
                CustomGalleryItem galleryItem = this.attachments.get(((Integer) v.getTag()).intValue());
                // Status -1 marks the attachment for a fresh upload before the retry. The item is
                // then attached again so its view reflects the new state.
                galleryItem.attachmemt.status = -1;
                Utility.retryUploadFailedAttachment(galleryItem, ((LinearLayout) findViewById(R.ViewIds.container_layout)));
                attachGalleryItem(galleryItem);
            } else if (id == R.ViewIds.to_layout) {
                int view_tag = Utility.getViewTag(messageInput);
                if (view_tag == R.string.share_on_a_colleagues_wall) {
                    this.openColleagueList();
                } else if (view_tag == R.string.post_feed_reply) {
                    this.openRecipientList();
                }
            } else if(id == R.ViewIds.plus_icon){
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
                    Intent intent1 = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                    intent1.putExtra("action", 1);
                    intent1.putExtra("list_type", 0);
                    intent1.putExtra("canServerSearch", true);
                    intent1.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                    intent1.putExtra("isDirectMessage", true);
                    intent1.putExtra("allowSpace", true);
                    intent1.putExtra("fromAward", true);
                    intent1.putExtra("fromTask", true);
                    startActivityForResult(intent1, 203);
                    TextView notifyTitle = (TextView) findViewById(R.ViewIds.notify_followers_switch);
                    String text = getString(R.string.str_notify_follower);
                    notifyTitle.setText(text);
                }else if(view_tag == R.string.shared_notes){
                    if(isTeamPost) {
                        openProjectSelection(10);
                        return;
                    }
                    isActivityPerformed = true;
                    Intent intent1 = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                    intent1.putExtra("action", 1);
                    intent1.putExtra("list_type", 0);
                    intent1.putExtra("canServerSearch", true);
                    intent1.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                    intent1.putExtra("isDirectMessage", true);
                    intent1.putExtra("allowSpace", true);
                    intent1.putExtra("fromAward", true);
                    intent1.putExtra("fromTask", true);
                    startActivityForResult(intent1, 203);
                    TextView notifyTitle = (TextView) findViewById(R.ViewIds.notify_followers_switch);
                    String text = getString(R.string.str_notify_follower);
                    notifyTitle.setText(text);
                }else if(view_tag == R.string.str_give_an_award){
                    if(isTeamPost)
                        return;
                    isActivityPerformed = true;
                    Intent intent1 = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                    intent1.putExtra("action", 1);
                    intent1.putExtra("list_type", 0);
                    intent1.putExtra("canServerSearch", true);
                    intent1.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                    intent1.putExtra("isDirectMessage", true);
                    intent1.putExtra("allowSpace", true);
                    intent1.putExtra("fromAward", true);
                    intent1.putExtra("fromTask", true);
                    startActivityForResult(intent1, 203);
                    TextView notifyTitle = (TextView) findViewById(R.ViewIds.notify_followers_switch);
                    String text = getString(R.string.str_notify_follower);
                    notifyTitle.setText(text);
                } else{
                    // Screen type 229 is the only one that opens the recipient list from the plus
                    // icon when no known view tag matches.
                    if(screenType == 229){
                        openRecipientList();
                    }
                }
            } else if (id == R.ViewIds.settings_icon) {
                // Compose settings are unavailable while an award is pending or greeting mode is
                // active.
                if (awardPending || this.isGreetingMode)
                    return;
                else
                    showComposeSettings();
            } else if (id == R.ViewIds.cc_layout) {
                openCcList();
            } else if (id == R.ViewIds.title_layout_idea) {

                if (guestBlocked && Utility.getViewTag(ShareScreen.this.findViewById(R.ViewIds.action_title_idea)) == R.string.post_an_idea) {
                    selectIdeaCampaign();
                }
            } else if (id == R.ViewIds.option_one) {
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
            } else if (id == R.ViewIds.option_two) {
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
            } else if (id == R.ViewIds.gallery_view_layout || id == R.ViewIds.gallery_dialog_btn) {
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
            } else if (id == R.ViewIds.attachment_layout || id == R.ViewIds.attach_file_dialog_btn) {
                if (canUploadToProjects()) {
                    if (extStorageState.equalsIgnoreCase("mounted")) {
                        openFileChooser();
                    } else {
                        MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                    }
                    dismissActiveDialog();
                }
            } else if (id == R.ViewIds.camera_layout || id == R.ViewIds.camera_dialog_btn) {
                if (canUploadToProjects()) {
                    dismissActiveDialog();
                    openCamera();
                }
            } else if (id == R.ViewIds.audio_rec_layout || id == R.ViewIds.record_audio_dialog_btn) {
                if (canUploadToProjects()) {
                    dismissActiveDialog();
                    openAudioRecorder();
                }
            } else if (id == R.ViewIds.gif_layout || id == R.ViewIds.attach_gif_dialog_btn) {
                if (Engage.isGIFEnabled) {
                    dismissActiveDialog();
                    openGifList();
                }
            } else if (id == R.ViewIds.select_folder) {
                Intent intent = new Intent(this.activityRef.get(), DocsListActivity.class);
                intent.putExtra("isShareFlow", true);
                intent.putExtra("intentDocId", "0");
                isActivityPerformed = true;
                startActivityForResult(intent, 100);
            } else if (id == R.ViewIds.select_award_layout) {
                openAwardCategories();
            } else if (id == R.ViewIds.select_core_value_layout) {
                openCoreValueSelection();
            } else if (id == R.ViewIds.awardCategoryLayout) {
                openAwardCategories();
            } else if (id == R.ViewIds.shareWithNote) {
                showSharePermission();
            } else if (id == R.ViewIds.hashTagLayout || id == R.ViewIds.hashtag_dialog_btn) {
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
                                    TextView hashTagCounText = findViewById(R.ViewIds.hashTagCount);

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
            // Cancelling a blog post draft or a draft wiki sends a discard request for draftId2
            // and then closes the screen.
            if (fromBlogSettings) {

                RequestUtility.sendPostDiscardDraftRequest(activityRef.get(), draftId2);
                clearAndFinish();
            } else if (isDraftWiki) {
                RequestUtility.sendDiscardDraftWikiRequest(activityRef.get(), draftId2);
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
                    if (ShareScreen.this.findViewById(R.ViewIds.select_folder).getTag().equals("Comment")) {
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

}
