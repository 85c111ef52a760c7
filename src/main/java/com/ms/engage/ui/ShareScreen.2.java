package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.NoteModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    public MAToolBar headerBar;
    public boolean isShareStory;
    WeakReference<ShareScreen> activityRef;
    private String actionType;
    private MentionMultiAutoCompleteTextView messageInput;
    private RelativeLayout ccLayout;
    private Bundle extras;
    private ImageView attachIcon;
    private RelativeLayout contentLayout;
    private LinearLayout composeLayout;
    private MAUploadModel uploadModel;
    String projectId;
    private String colleagueId;
    private boolean isDirectMessage;
    private boolean hasAttachments;
    private EngageUser selectedUser;
    ArrayList<EngageUser> selectedUsers;
    private boolean gifAllowed;
    private boolean hasBundle;
    private boolean isTeamPost;
    private boolean guestBlocked;
    boolean hasMessage;
    Feed feed;
    private String noteId;
    NoteModel note;
    Project project;
    private int selectedIndex = -1;
    private Boolean isNotifyEnabled2;
    private String bundleFeedId = null;
    private String categoryName;
    private String ideaCampaignId;

    private boolean isSubmitted;
    private boolean ideaMode;
    private boolean hasIdeaTeam;
    private Comment comment2;
    private boolean isEditMode;
    private boolean ideaPermissionChecked;

    ArrayList<String> projectIds;
    private ColorPickerView colorPicker;
    private boolean isAwardMode;
    private boolean acknowledge;
    private boolean canPost;
    private boolean awardPending;

    int permissionIndex;
    private boolean hasTeamSelection;
    boolean hasChips;
    private MentionPickerAdapter mentionAdapter;
    private final ArrayList<String> recipientIds;
    Feed currentFeed;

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
            String perm1 = perm + " " + getString(R.string.str_dm_append_hint_1);
            directMsgAppendHint.setText(KUtility.INSTANCE.fromHtml(perm1));
            // The span covers only the second string, starting after the separating space. For
            // example, with a first part of 10 characters and a second of 5, perm1 is 16 long and
            // the span runs over 11 to 16. The text is set again as plain spans, which replaces
            // the HTML-formatted text set first, so the link is kept.
            int start = perm.length() + 1;
            int end = perm1.length();
            SpannableString ss = new SpannableString(perm1);
            ss.setSpan(new DmAppendHintSpan(this), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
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
                if (isNotifyEnabled2) {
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
                AlertDialog.Builder builder1 = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
                builder1.setTitle(getString(R.string.select_permission));
                builder1.setIcon(0);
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
                builder1.setSingleChoiceItems(R.array.note_permission, permissionIndex, (dialog, which) -> {
                    permissionIndex = which;
                    String str = "";
                    if (which == 0) {
                        str = getString(R.string.str_editor);
                    } else if (which == 1) {
                        str = getString(R.string.str_viewer);
                    } else if (which == 2) {
                        str = getString(R.string.str_viewer_no_download);
                    }
                    String date = getString(R.string.permission) + " : " + str;
                    titleView.setText(date);
                    dialog.dismiss();
                });
                builder1.create().show();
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
}
