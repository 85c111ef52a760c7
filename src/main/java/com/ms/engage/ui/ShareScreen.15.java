package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import app.text.CommonHelpers;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import ms.imfusion.collection.MModelVector;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener,IPushNotifier,IFileUploadListener {
    private ArrayList<CoreValue> selectedCoreValues;
    private boolean isSpecificMemberMode;
    private String pendingTitle;
    private ColorPickerView colorPicker;
    private AwardSubCategoryModel awardSubCategory;
    private Comment comment;
    private String commentId = "";
    private Intent launchIntent;
    private final File attachmentFile = null;
    ArrayList<String> projectIds;
    private ArrayList<String> ccIds;
    private int selectedIndex = -1;
    WeakReference<ShareScreen> activityRef;
    private MentionPickerAdapter mentionAdapter;
    private MentionMultiAutoCompleteTextView messageInput;
    private int approvalLevel;
    private String approvalReason;
    private String approverId;
    private boolean isAnonymous;
    private String categoryName;
    private String anonymousValue;
    private boolean isPosting;
    private String ideaCampaignId;
    private final ArrayList<CustomGalleryItem> galleryItems  	= new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems 		= new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems 	= new ArrayList<>();
    private boolean fromNotification;
    private boolean hasBundle;
    private boolean ideaMode;
    final private int ACTION_CODE = 225;
    Feed feed;
    Post currentPost;
    private Comment comment2;
    private MAUploadModel uploadModel;
    Feed currentFeed;
    private String feedId = "";
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    ArrayList<EngageUser> selectedUsers;
    Project project;
    String projectId;
    private boolean awardPending;
    private boolean isTeamPost;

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
            // is 0.
            if(uploadModel.status == 0)
                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(attachment);
        }

        // The attachment is removed from the feed when there is one. It is removed from the
        // comment only when there is no feed.
        if(feed != null){
            feed.attachments.remove(attachment.attachmemt);
        } else{
            if(comment2 != null){
                comment2.attachments.remove(attachment.attachmemt);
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
                // A status 0 upload model is also removed from the picked model in the queue
                // manager before each item is detached from its feed or comment.
                if(uploadModel.status == 0)
                    MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(uploadModel);

                for(CustomGalleryItem attachment: attachments) {
                    // The model type decides whether feed or comment2 loses the attachment. Types
                    // other than "Feed" and "Comment" only update the upload model.
                    if(uploadModel.modelType.equals("Feed")) {
                        CommonHelpers.logListSize(feed.attachments, CommonHelpers.newBuilderFromString("removeAttachmentFromModel() before newTempFeed.attachments.size(): "), "ShareScreen");
                        feed.attachments.remove(attachment.attachmemt);
                        CommonHelpers.logListSize(feed.attachments, new StringBuilder().append("removeAttachmentFromModel() after remove newTempFeed.attachments.size(): "), "ShareScreen");
                    } else if(uploadModel.modelType.equals("Comment")) {
                        CommonHelpers.logListSize(comment2.attachments, CommonHelpers.newBuilderFromString("removeAttachmentFromModel() before newTempComment.attachments.size(): "), "ShareScreen");
                        comment2.attachments.remove(attachment.attachmemt);
                        CommonHelpers.logListSize(comment2.attachments, new StringBuilder().append("removeAttachmentFromModel() after remove newTempComment.attachments.size(): "), "ShareScreen");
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
                comment = (Comment) Cache.tempCommentList.getElement(commentId);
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
            for(CustomGalleryItem gItem1:selectedItems) {
                if(gItem1.mimeType.startsWith("video") ||gItem1.mimeType.equalsIgnoreCase("video")) {
                    videoItems.add(gItem1);
                } else if(gItem1.mimeType.startsWith("image") ||gItem1.mimeType.equalsIgnoreCase("image")) {
                    imageItems.add(gItem1);
                } else if(gItem1.mimeType.startsWith("audio") ||gItem1.mimeType.equalsIgnoreCase("audio")
                        || gItem1.mimeType.startsWith("application")) {
                    audioItems.add(gItem1);
                } else if(gItem1.mimeType.startsWith("file") ||gItem1.mimeType.equalsIgnoreCase("file")
                        || gItem1.mimeType.startsWith("text")  ||gItem1.mimeType.equalsIgnoreCase("text")) {
                    fileItems.add(gItem1);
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
}
