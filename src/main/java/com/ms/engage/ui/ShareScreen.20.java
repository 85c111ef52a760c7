package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import app.text.CommonHelpers;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.FeedActions;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener
{
    public MAToolBar headerBar;
    private String shareType;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private boolean gifAllowed;
    private EngageUser selectedUser;
    private Comment comment;
    private String feedId = "";
    private boolean isColleague;
    private RelativeLayout ccLayout;
    private LinearLayout composeLayout;
    private RelativeLayout contentLayout;
    private MentionMultiAutoCompleteTextView messageInput;
    Feed feed;
    private MentionPickerAdapter mentionAdapter;
    private Dialog cancelDialog;
    boolean hasTitle;
    Post currentPost;
    String iconClassNames;
    int iconColor;
    private Boolean awaitingPostDialog;
    private Comment comment2;
    private int extraReviewData;
    private boolean acknowledge;
    String draftText;
    private Bundle savedState = null;
    private boolean isProject;
    boolean isDraftWiki;
    private boolean hasWikiHeader;
    boolean isEditingWiki;
    private boolean hasTeamSelection;
    private String ideaCampaignId;
    String draftId2;
    String projectId;
    private int screenType;
    private MAUploadModel uploadModel;
    private String bundleFeedId = null;
    private boolean isTeamPost;

    WeakReference<ShareScreen> activityRef;

    boolean isAppVersionAtLeast1291;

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
            messageText = msgBody;
            messageText = Utility.decodeArrowTags(messageText);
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
                    if (currentFeed != null)
                    {
                        currentFeed.editFeedComment(comment, true, comment.message);
                    }
                    else
                    {
                        // With no current feed, the edit is mirrored into the shared
                        // tempCommentList. It is matched by equality, so an absent comment (index
                        // -1) is skipped.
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
                    if (currentFeed != null)
                    {
                        // The parent comment is assumed to exist. A null parent here would throw
                        // before the index check.
                        commentLocal = currentFeed.getComment(comment.parentID);
                        index = commentLocal.childCommentList.indexOf(comment);
                    }
                    else
                    {
                        commentLocal = (Comment) Cache.tempCommentList.getElement(comment.parentID);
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
     * Wiki compose and edit. With isDraftWiki and draftId2 set, the post is read from the draft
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
        if (isDraftWiki && draftId2 != null)
        {
            currentPost = Cache.masterPostDraftList.get(draftId2);
            if (currentPost == null)
            {
                currentPost = Cache.masterPostList.get(draftId2);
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
            onWikiPostLoaded();
            if (Utility.isNetworkAvailable(activityRef.get()))
            {
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                RequestUtility.sendWikiCheckOrAssignLockRequest(activityRef.get(), draftId2);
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
                currentPost = Cache.masterPostDraftList.get(draftId2);
                if (currentPost == null)
                {
                    currentPost = Cache.masterPostList.get(draftId2);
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

    ArrayList<String> projectIds;
    final ArrayList<Project> selectedProjects;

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
        hideTeamSelector2();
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
        findViewById(R.id.blog_setting_container).setTag(shareType);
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
        setupAwardView(headerBar.getActionBtnTextByTag(R.string.str_send));
    }

    /**
     * Reply to a direct message. currentFeed must be a DirectMessage, and comment2 is inserted at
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
        shareType = "";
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
            currentFeed.comments.add(0,comment2);
        else
            currentFeed.comments.add(comment2);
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
            MAToast.makeText(getApplicationContext(), getString(R.string.empty_colleague_list_msg), 0);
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
        bundle.putString("postID", draftId2);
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

    private final Vector<EngageUser> existingUsers;
    private final ArrayList<String> recipientIds;
    Feed currentFeed;
    private boolean isPosting;
    private String messageText;
}
