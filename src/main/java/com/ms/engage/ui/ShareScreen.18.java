package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import app.text.CommonHelpers;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener,
                                                               IPushNotifier,
                                                               IFileUploadListener
{
    private String actionType;
    private MentionPickerAdapter mentionAdapter;
    private RelativeLayout contentLayout;
    private boolean isPosting;
    WeakReference<ShareScreen> activityRef;
    Project project;
    private RelativeLayout ccLayout;
    Feed currentFeed;
    String projectId;
    private String userId;
    private LinearLayout composeLayout;
    public MAToolBar headerBar;
    private MentionMultiAutoCompleteTextView messageInput;
    private boolean isDirectMessage;
    private boolean isAwardMode;
    private int screenType;
    Feed feed;
    private MAUploadModel uploadModel;
    private Comment comment2;
    boolean hasMessage;
    private int selectedIndex = -1;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> galleryItems2 = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private Bundle extraBundle = null;
    private String description;
    private String uploadFolderId;
    private String oldDraftFolderId;
    private boolean isDraft;
    private boolean fileShareAsTeam;
    private boolean gifAllowed;
    private boolean imageActionEnabled;
    public boolean isHeaderTeamSelected;
    private int extraReviewData;
    String draftText;
    boolean hasChips;
    private boolean isTeamPost;
    ArrayList<String> projectIds;
    private final ArrayList<String> recipientIds;

    private void updateHeaderBar(String currentHeader, boolean defaultAction)
    {
        if(headerBar == null)
        {
            Toolbar toolbar = findViewById(R.ViewIds.headerBar);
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
                View blogSettingContainer = findViewById(R.ViewIds.blog_setting_container);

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
                View v = findViewById(R.ViewIds.blog_setting_container);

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
                View v = findViewById(R.ViewIds.blog_setting_container);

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
            ideaMaster = (IdeaCampaign) Cache.ideaCampaignListLite.getElement(campaignId);
        if(ideaMaster == null)
            ideaMaster = (IdeaCampaign) Project.teamIdeaCampaignListLite.getElement(campaignId);

        // An id of "-1" means no campaign is chosen, so the "select idea campaign" prompt is shown
        // even when a cached entry exists for it.
        if (ideaMaster != null && !campaignId.equals("-1"))
        {
            TextView campaignTitle = findViewById(R.ViewIds.action_title_idea);
            campaignTitle.setText(ideaMaster.title);
        }
        else
        {
            TextView campaignTitle = findViewById(R.ViewIds.action_title_idea);
            StringBuilder sb = new StringBuilder();
            CommonHelpers.appendContextStringAndText(this, R.string.select_str, sb, " ");
            String title = sb.append(getString(R.string.str_idea_campaign)).toString();
            campaignTitle.setText(title);
        }
    }

    private void setGalleryFromList(ArrayList<String> strings)
    {
        galleryItems2.clear();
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
                galleryItems2.add(basePost);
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
        View v = findViewById(R.ViewIds.blog_setting_container);
        v.setVisibility(View.GONE);

        // The settings fragment is removed by tag; the container is hidden first so
        // updateHeaderBar and later checks see it as gone.
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag("PollSettingFragment")).commit();
    }

    private void resetCcChips()
    {
        ChipGroup group = findViewById(R.ViewIds.cc_title_chips);
        // The group always holds the cc AutoCompleteTextView as one child, so chips exist only
        // when the count exceeds one; clearing then re-adding that view keeps the input field
        // while dropping every chip.
        if (group.getChildCount() - 1 >= 1)
        {
            AutoCompleteTextView actCc = findViewById(R.ViewIds.ccAutoCompleteTextView);
            group.removeAllViews();
            group.addView(actCc);
        }
        findViewById(R.ViewIds.cc_btn).setVisibility(View.GONE);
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
        findViewById(R.ViewIds.direct_msg_hint_container).setVisibility(View.GONE);

        updateGifVisibility(false);
        resetSelections();

        findViewById(R.ViewIds.settings_icon).setOnClickListener(activityRef.get());
        findViewById(R.ViewIds.title_layout_idea).setVisibility(View.GONE);
        findViewById(R.ViewIds.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.upload_file_layout).setVisibility(View.GONE);
        messageInput.setHint(getString(R.string.enter_your_question_here));
        messageInput.setTag(R.string.str_ask_a_question);
        findViewById(R.ViewIds.plus_icon).setOnClickListener(activityRef.get());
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
                selectTeam(screen);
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
        findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.VISIBLE);
        resetRichTextEditor();
        initComposeFields();

        hideTeamSelector2();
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

        if(comment2 != null)
        {
            if (currentFeed != null)
            {
                // A pending comment is removed from both the parent feed and the temporary comment
                // list, and the feed's counts are refreshed.
                currentFeed.comments.remove(((MModel) comment2).id);
                currentFeed.updateProperties();
            }
            if (!Cache.tempCommentList.isEmpty())
                Cache.tempCommentList.remove(((MModel) comment2).id);

            if (comment2 != null)
            {
                ArrayList<Attachment> commentAttachments = comment2.attachments;
                if (commentAttachments != null && commentAttachments.size() > 0)
                    comment2.attachments.clear();
                comment2 = null;
            }
        }
        // Screen 230 returns the previous draft folder id so the caller can restore it.
        if(screenType == 230)
        {
            Intent intent = new Intent();
            intent.putExtra("oldFolderId", oldDraftFolderId);
            setResult(0, intent);
        }
    }

    private void enableView(View view)
    {
        if(view != null)
            view.setEnabled(true);
    }
}
