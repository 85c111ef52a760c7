package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener
{
    public boolean isShareStory;
    public MAToolBar headerBar;
    boolean hasMessage;
    String projectId;
    private Bundle extras;
    private int screenType;
    private int selectedIndex = -1;
    Feed feed;
    Feed currentFeed;
    private String actionType;
    private String feedId = "";
    private String commentId = "";
    private Bundle savedState = null;
    private boolean canShowGuestInfo;
    private boolean acknowledge;
    private Comment comment;
    private Comment comment2;
    private boolean isGreetingMode;
    private AutoCompleteTextView teamInput;
    private ArrayList<String> ccIds;
    private ArrayList<String> ccNames;
    private Boolean isNotifyEnabled2;
    private boolean isPosting;
    private String description;
    ArrayList<EngageUser> selectedUsers;
    Project project;
    private boolean isDraft;
    private MAUploadModel uploadModel;
    private AutoCompleteTextView activeMentionInput;
    private MentionPickerAdapter mentionAdapter;
    WeakReference<ShareScreen> activityRef;
    private boolean canPost;
    private MentionMultiAutoCompleteTextView messageInput;
    private boolean awardPending;
    ArrayList<String> projectIds;
    final ArrayList<Project> selectedProjects;
    private boolean gifAllowed;
    String featuredImagePath;

    private RelativeLayout contentLayout;
    private LinearLayout composeLayout;
    private RelativeLayout ccLayout;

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
                    findViewById(R.ViewIds.settings_icon).setVisibility(View.VISIBLE);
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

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

    private void addProjectChip2(final ChipGroup projectChipsGroup, final String id) {
        // Looks in the team cache first and falls back to the search results list.
        MConversation project = MATeamsCache.getProject(id);
        if(project == null) {
            project = MATeamsCache.getProjectFromSearchList(id);
        }
        if(project != null) {
            ccNames.add(project.name);

            LinearLayout inputChip = (LinearLayout) LayoutInflater.from(activityRef.get()).inflate(R.layout.input_chip, null);
            ((TextView) inputChip.findViewById(R.ViewIds.textview)).setText(project.name);
            activeMentionInput.setHint("");
            inputChip.setTag(project);
            ((SimpleDraweeView) inputChip.findViewById(R.ViewIds.contact_item_image)).setVisibility(View.GONE);
            inputChip.findViewById(R.ViewIds.close_btn).setOnClickListener(view -> {
                projectChipsGroup.removeView((LinearLayout) view.getParent());
                // The removed chip's tag is cast to Project here, while addProjectChip2 tags it
                // with the MConversation from the teams cache.
                ccIds.remove(((Project) (((LinearLayout) view.getParent()).getTag())).id);
                ccNames.remove(((Project) (((LinearLayout) view.getParent()).getTag())).name);
                // When no cc team remains, the plus icon is hidden and the placeholder hint comes
                // back.
                if(ccIds.isEmpty()) {
                    findViewById(R.ViewIds.cc_plus_icon).setVisibility(View.GONE);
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
            // Screen types 207, 224 and 229 upload as attachments of comment2, and 230 as a plain
            // file; any other screen uploads as a story or a feed, according to isShareStory.
            if (screenType == 207 || screenType == 224 || screenType == 229) {
                uploadModel = new MAUploadModel(comment2, item, commentId, "Comment", feedId);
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

            MModel attachment = item.attachmemt;
            if ((uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story")) && feed != null) {
                exist = false;
                // An attachment whose id is already present is merged in place rather than added,
                // so picking the same item twice leaves one entry.
                for (Attachment _attachment : feed.attachments) {
                    if (_attachment.id.equals(attachment.id)) {
                        _attachment.merge(attachment);
                        exist = true;
                        break;
                    }
                }

                if (exist)
                    return;

                feed.attachments.add(attachment);
            } else if (uploadModel.modelType.equals("Comment")) {
                // A comment upload with no comment2 is only queued and not mirrored locally.
                if (comment2 == null)
                    return;

                comment2.attachments.add(attachment);
            }
        } else {
            uploadModel.updateModelAttachmentList(item);
            // Once the model exists, status 0 makes the queue manager process it again with the
            // new item.
            if (uploadModel.status == 0)
            {
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
            }

            if (uploadModel.modelType.equals("File"))
                return;

            MModel attachment = item.attachmemt;
            // Unlike the first-pick branch, this covers only "Feed": "Story" models are not
            // mirrored here, and neither feed nor comment2 is checked for null.
            if (uploadModel.modelType.equals("Feed")) {
                exist = false;
                for (Attachment _attachment : feed.attachments) {
                    if (_attachment.id.equals(attachment.id)) {
                        _attachment.merge(attachment);
                        exist = true;
                        break;
                    }
                }

                if (exist)
                    return;

                feed.attachments.add(attachment);
            } else if (uploadModel.modelType.equals("Comment")) {
                comment2.attachments.add(attachment);
            }
        }
    }

    private void removeBlogSettings(BlogSettingFragment mFragment) {
        findViewById(R.ViewIds.main_view).setVisibility(View.VISIBLE);
        if (mFragment != null) {
            // The fragment's temporary image path is kept only when no featured image is set yet
            // and the path is non-empty, so an existing choice is never overwritten.
            if(featuredImagePath == null && mFragment.getTempFilePath() != null && !mFragment.getTempFilePath().isEmpty()){
                featuredImagePath = mFragment.getTempFilePath();
            }
            getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
        }

        findViewById(R.ViewIds.blog_setting_container).setVisibility(View.GONE);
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

        findViewById(R.ViewIds.chipGroupParent).setVisibility(View.GONE);

        findViewById(R.ViewIds.direct_msg_hint_container).setVisibility(View.GONE);
        if(!Engage.isGuestUser && canShowGuestInfo) {
            // Guest info for the feed shows only when the feed's team has guests and its
            // visibility is unset or "DEFAULT"; otherwise the team is looked up by projectId in
            // the cache, then in the search list.
            if(currentFeed != null && currentFeed.convHasGuestUsers && (currentFeed.prjFeedVisibility == null || currentFeed.prjFeedVisibility.equals("DEFAULT"))) {
                contentLayout.setVisibility(View.VISIBLE);
                findViewById(R.ViewIds.guest_layout_divider).setVisibility(View.GONE);
                String addToThisString = getString(R.string.this_team);
                if(currentFeed != null && currentFeed.convName != null && !currentFeed.convName.isEmpty())
                    addToThisString = currentFeed.convName;
                ((TextView) contentLayout.findViewById(R.ViewIds.guest_team_info_view)).setText(String.format(getString(R.string.str_has_guest_users),addToThisString));
            } else {
                Project project = MATeamsCache.getProject(projectId);
                if(project == null) {
                    project = MATeamsCache.getProjectFromSearchList(projectId);
                }
                if(project != null && project.hasGuestUsers) {
                    contentLayout.setVisibility(View.VISIBLE);
                    findViewById(R.ViewIds.guest_layout_divider).setVisibility(View.GONE);
                    String addToThisString = getString(R.string.this_team);
                    if(project.name != null && !project.name.isEmpty())
                        addToThisString = project.name;
                    ((TextView) contentLayout.findViewById(R.ViewIds.guest_team_info_view)).setText(String.format(getString(R.string.str_has_guest_users),addToThisString));
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);

        findViewById(R.ViewIds.adjust_space).setVisibility(View.VISIBLE);

        findViewById(R.ViewIds.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.upload_file_layout).setVisibility(View.GONE);
        messageInput.setTag(type);
        messageInput.setHint(type.equals(R.string.edit_feed) ? R.string.str_edit_feed_hint : type.equals(R.string.edit_answer) ? R.string.str_write_answer :
                type.equals(R.string.edit_reply) ? R.string.str_reply_hint : R.string.str_write_comment);
        showFooterLayout();
        if(editTxt != null && editTxt.length() > 0) {
            // With isNotifyEnabled2 the text is loaded as HTML with decoded tags; otherwise each
            // "<br>" becomes a newline and the text is set as plain. This unboxes a Boolean, so a
            // null value throws here.
            if(isNotifyEnabled2){
                messageInput.fromHtml(Utility.decodeTags(editTxt));
                messageInput.setRichTextEnabled(true);

                // The comment's content type wins; the feed's is only used when editing no comment.
                if((comment != null && comment.msgContentType.equals("RICH")) || (comment == null && currentFeed != null && currentFeed.msgContentType.equals("RICH")))
                {
                    findViewById(R.ViewIds.richTextBar).setVisibility(View.VISIBLE);
                    switchToRichText();
                }else
                {
                    findViewById(R.ViewIds.richTextBar).setVisibility(View.GONE);
                    switchToPlainText();
                }
            }else{
                String replacedString ;
                if (editTxt.contains("<br>")) {
                    replacedString=  editTxt.replaceAll("<br>", "\n");
                } else {
                    replacedString = editTxt;
                }
                messageInput.setText(replacedString);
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
                findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);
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
        findViewById(R.ViewIds.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.ViewIds.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.ViewIds.title_layout_idea).setVisibility(View.GONE);
        messageInput.setTag(R.string.share_an_update);
        messageInput.setHint(R.string.enter_your_update_here);
        setupShareWithTeam();
        addProjectId(projectId);
        findViewById(R.ViewIds.settings_icon).setOnClickListener(activityRef.get());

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
                findViewById(R.ViewIds.settings_icon).setVisibility(View.VISIBLE);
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

        findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.VISIBLE);

        resetRichTextEditor();
        initComposeFields();
        hideTeamSelector2();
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
}
