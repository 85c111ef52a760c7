package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;

/**
 * Hosts the compose screen for posts, comments, replies, edits, wall posts and file uploads; the
 * mode comes from the share value in the launching extras.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    private String actionType;
    private MentionPickerAdapter mentionAdapter;
    private LinearLayout composeLayout;
    public MAToolBar headerBar;
    boolean hasChips;
    private Bundle extras;
    private Bundle savedState = null;
    ArrayList<String> projectIds;
    private String feedId = "";
    private String bundleFeedId = null;
    private String description;
    private String uploadFolderId, draftId;
    private boolean isDirectMessage;
    private boolean isProject;
    private String anonymousValue;
    private boolean ideaCampaignRequested;
    private boolean guestBlocked;
    private boolean canShowGuestInfo;
    private boolean ccEnabled;
    private boolean optionEnabled;
    private boolean optionSelected;
    private RelativeLayout ccLayout, contentLayout;
    private TextView ccTitle;
    WeakReference<ShareScreen> activityRef;
    private EngageUser selectedUser;
    ArrayList<EngageUser> selectedUsers;
    Feed currentFeed;
    Feed feed;
    private Comment comment;
    private Comment newComment;
    String projectId;
    private String ideaCampaignId;
    private String colleagueId;
    private MentionMultiAutoCompleteTextView messageInput;
    private int selectedIndex = -1;
    private final ArrayList<String> selectedItemIds;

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
                    if (currentFeed != null)
                        parentComment = currentFeed.getComment(parentID);
                    else {
                        parentComment = (Comment) Cache.tempCommentList.getElement(parentID);
                    }

                    if (parentComment != null)
                        comment = (Comment) parentComment.childCommentList.getElement(context);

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
                if (replyData != null && (replyData.contains("&gt;") || replyData.contains("&lt;"))) {
					replyData = replyData.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
				}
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
                if (editText != null && (editText.contains("&gt;") || editText.contains("&lt;"))) {
					editText = editText.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
				}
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
                                // newComment is inserted as a placeholder slot in the cached list;
                                // it may still be null at this point.
                                currentFeed.comments.add(1, newComment);
                            } else {
                                currentFeed.comments.add(0, newComment);
                            }
                        } else {
                            currentFeed.comments.add(newComment);
                        }
                        feedId = currentFeed.feedId;
                    }
                }

                if (this.extras.getBoolean("fromReader")) {
                    // Reader-launched comments go to the temporary list, because the feed cache
                    // may not hold that feed.
                    Cache.tempCommentList.add(newComment);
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
                    addAttachment((CustomGalleryItem) ((ArrayList<CustomGalleryItem>) captured).get(0));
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
}
