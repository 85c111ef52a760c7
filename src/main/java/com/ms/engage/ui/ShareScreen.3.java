package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import app.text.CommonHelpers;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {
    WeakReference<ShareScreen> activityRef;
    Feed currentFeed;
    Post currentPost;
    public MAToolBar headerBar;
    private MentionMultiAutoCompleteTextView messageInput;
    private AutoCompleteTextView teamInput;
    private ColorPickerView colorPicker;

    private final Vector<EngageUser> existingUsers;

    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();

    boolean hasMessage;
    Boolean isReviewHistoryRequested, isNotifyEnabled;

    private boolean hasBundle, isTeamPost;

    int iconColor;
    String draftId2, iconClassNames;


    private Intent launchIntent;

    private String actionType, pendingTitle, ideaCampaignId;
    //Comment variables
    private String commentId = "";
    private Comment comment2;

    private boolean isPosting;

    private String categoryName, approverId, messageText, approvalReason, anonymousValue;
    private int approvalLevel;
    private boolean hasTeamSelection;
    private AwardSubCategoryModel awardSubCategory;

    private HashTagChooserFragment hashTagChooserFragment;

    private MentionPickerAdapter mentionAdapter;

    private MAUploadModel uploadModel;

    private AutoCompleteTextView activeMentionInput;

    private final ArrayList<String> recipientIds;

    private ImageView attachIcon;

    ArrayList<EngageUser> selectedUsers;

    /**
     * Only users who are in selectedUsers but not already in existingUsers, and who have a
     * non-null name, count as new. If existingUsers is null or empty, no user is treated as new
     * and the method falls through to sendComment(0).
     */
    private void sendNewCoworkers() {
        Vector<EngageUser> previous = existingUsers;
        Vector<EngageUser> newUsers = new Vector<>();
        if (previous != null && previous.size() != 0) {
            for (int j = 0; j < selectedUsers.size(); j++) {
                EngageUser tempUser = selectedUsers.get(j);
                String tempFindId = tempUser.id;
                EngageUser firstFind = null;
                int size = previous.size();
                // Linear search by id, stopping at the first match. Any match, even one without a
                // name, keeps the user out of newUsers.
                for (int i = 0; i < size; ++i) {
                    if (previous.get(i).id.equals(tempFindId)) {
                        firstFind = previous.get(i);
                        break;
                    }
                }
                if (firstFind == null && tempUser.name != null) {
                    newUsers.add(tempUser);
                }
            }
        }

        // New coworkers get an add-coworker request together with the reply. With none, the reply
        // goes out as a plain comment.
        if (!newUsers.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < newUsers.size(); i++) {
                // The current user's own id is left out of the member list, so membersId can end
                // up empty when the only new user is the current user.
                if (!newUsers.get(i).id.equals(Engage.felixId)) {
                    ids.append(newUsers.get(i).id).append(",");
                }
            }
            String membersId = ids.toString();
            // Remove the trailing comma
            if (!membersId.isEmpty()) {
                // Drops the final character. For example, "12,34," becomes "12,34".
                membersId = CommonHelpers.dropLast(membersId, 1, 0);
            }

            // A non-empty reply is required before coworkers are added. An empty one shows the
            // mandatory-field toast and leaves the screen open.
            String message = UiUtility.getTextFromSpan(messageInput.getText());

            if (message != null && message.length() > 0) {
                messageText = message;
                final String finalMessageText = messageText;
                // With attachments pending, the comment rides on the queued upload model. The
                // model is marked as sent and given the member ids, so the coworker request goes
                // out through the upload queue.
                if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                    new FeedCommentCreator().mergeComment(commentId, messageText, Engage.myFullName,
                            "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()),
                            getMyImageUrl(), false, 0, false, comment2);

                    // Code related to MAUploadModel
                    MAUploadModel tempUploadModel = MAUploadModelQManager
                            .getInstance().getModelById(uploadModel.modelId);
                    ((Comment) tempUploadModel.modelObj).fullMessage = finalMessageText;
                    // uploadModel must already be registered in MAUploadModelQManager at this
                    // point, because its queued copy is looked up by modelId.
                    tempUploadModel.isSendClicked = true;
                    tempUploadModel.colleagueIds = membersId;
                    MAUploadModelQManager.getInstance()
                            .sendRequestForAddCoworker(membersId, comment2, currentFeed);
                } else {
                    // Without attachments, the add-coworker request is sent directly with an empty
                    // JSON array of attachments.
                    new FeedCommentCreator().mergeComment(commentId, messageText, Engage.myFullName,
                            "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()),
                            getMyImageUrl(), false, 0, false, comment2);

                    RequestUtility.sendAddCoworkerRequest("[]", membersId, messageText, currentFeed, comment2, activityRef.get());
                }

                // Recipients are recorded and RESULT_OK is set before finishOrWait(), so the
                // caller sees the new recipients.
                setRecipients(membersId);
                setResult(RESULT_OK);
                finishOrWait();
                if (currentFeed != null) {
                    // Refreshes the feed's comment view flag. For a direct message it also
                    // rebuilds the header title, because the participants changed.
                    currentFeed.viewProperty.showCommentView = UiUtility.showExpandableView(currentFeed);
                    if (this.currentFeed instanceof DirectMessage)
                        currentFeed.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(currentFeed.fromUserId, currentFeed, "", false);
                }
            } else {
                StringBuilder sb = new StringBuilder();
                CommonHelpers.appendString(this, R.string.please_enter, sb, " ");
                sb.append(getString(R.string.reply));
                String errorMsg = sb.toString();
                Utility.showMandatoryFieldToast(activityRef.get(), errorMsg);
            }
        } else {
            sendComment(0);
        }
    }

    @Override
    public void handleUI(Message msg) {
        // A what of 1 carries a request response: arg1 is the request id and arg2 the status. In
        // the branches below, a status of 4 is handled as failure, and its message text, if any,
        // is in msg.obj.
        int what = msg.what;
        if (what == 1) {
            int msgId = msg.arg1;
            int status = msg.arg2;
            switch (msgId) {
                case 340:
                case 680:
                case 537:
                    ProgressDialogHandler.dismiss(activityRef.get(), "0");
                    if (status != 4) {
                        // When neither review history nor notification was requested, the saved
                        // post completes the flow: the chosen categories are cleared and the
                        // screen closes. Otherwise the returned post is kept as a draft, so the
                        // next step has a draft id to work with.
                        if (!isReviewHistoryRequested && !isNotifyEnabled) {
                            Cache.selectedPostCategory.clear();
                            clearAndFinish();
                        } else {
                            if (msg.obj != null) {
                                headerBar.hideProgressLoaderInUI();
                                currentPost = (Post) msg.obj;
                                Cache.draftPost.add(currentPost);
                                draftId2 = currentPost.id;
                                if (isReviewHistoryRequested) {
                                    showPostReviewHistory();
                                } else
                                    sendReviewRequest();
                            }
                        }
                    } else if (msg.obj != null && !((String) msg.obj).isEmpty()) {
                        // Failure text is shown only when it is present and non-empty.
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    }
                    break;

                case 112:
                    if (status != 4) {
                        ProgressDialogHandler.dismiss(activityRef.get(), "0");
                        // Once the request succeeds, the add-coworkers screen opens. It opens
                        // without a progress flag.
                        openAddCoworkers(false);
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    }
                    break;

                case 386:
                    if (status != 4) {
                        try {
                            if (currentPost != null) {
                                // Builds "iconClass:#RRGGBB". The mask keeps only the 24 RGB bits,
                                // so an iconColor of 0xFF3366CC becomes "#3366CC". Any exception
                                // here is swallowed so the screen still closes.
                                currentPost.iconProperties = Utility.getIconClass(iconClassNames.split(" ")) + ":" + String.format("#%06X", (0xFFFFFF & iconColor));
                            }
                        } catch (Exception ignored) {

                        }
                        ProgressDialogHandler.dismiss(activityRef.get(), "2");
                        // Marks that an action happened before finishing.
                        isActivityPerformed = true;
                        finish();
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    }
                    break;

                case 566:
                    if (status != 4) {
                        if (msg.obj != null) {
                            HashMap map = (HashMap) msg.obj;
                            String description = CommonHelpers.newBuilder("").append((String) map.get("description")).toString();
                            // The title field is filled only when the map has an empty-string key.
                            // The description is always loaded as rich text.
                            if (map.containsKey("")) {
                                String title = CommonHelpers.newBuilder("").append((String) map.get("title")).toString();
                                EditText titleInput = (EditText) findViewById(ViewIds.compose_title);
                                titleInput.setText(title);
                                titleInput.setSelection(titleInput.length());
                            }
                            messageInput.fromHtml(Utility.decodeTags(description));
                            messageInput.setRichTextEnabled(true);
                            messageInput.setSelection(messageInput.length());
                            headerBar.hideProgressLoaderInUI();
                            // The send button becomes enabled only if the loaded description is
                            // non-empty.
                            hasMessage = !description.isEmpty();
                            updateSendButton();
                        }
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        // A failed load closes the screen, because there is nothing to edit.
                        clearAndFinish();
                    }
                    // The progress dialog is dismissed on both success and failure.
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;

                case 568:
                    if (status != 4) {
                        if (msg.obj != null) {
                            HashMap map = (HashMap) msg.obj;
                            String description = CommonHelpers.newBuilder("").append((String) map.get("description")).toString();
                            String title = CommonHelpers.newBuilder("").append((String) map.get("title")).toString();
                            EditText titleInput = (EditText) findViewById(ViewIds.compose_title);
                            titleInput.setText(title);
                            titleInput.setSelection(titleInput.length());
                            messageInput.fromHtml(Utility.decodeTags(description));
                            messageInput.setRichTextEnabled(true);
                            messageInput.setSelection(messageInput.length());
                            headerBar.hideProgressLoaderInUI();
                            // Unlike 566, this response also restores the title unconditionally
                            // and reloads the post's attachments. currentPost must be set
                            // beforehand.
                            addAttachments(currentPost.attachments);
                            showAttachments();
                            hasMessage = !description.isEmpty();
                            updateSendButton();
                        }
                    } else {
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        clearAndFinish();
                    }
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;

                case 523:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");

                    // Only status 3 is handled. If "success" is true, the recognition is submitted
                    // directly. If it is false, the returned "status" chooses between an
                    // information alert (REJECTED) and an approval-request dialog (any other
                    // value).
                    if (status == 3) {
                        HashMap resultMap = (HashMap) msg.obj;
                        if (resultMap.containsKey("success")) {
                            boolean isSuccess = (Boolean) resultMap.get("success");
                            if (isSuccess) submitRecognition(true);
                            else {
                                if (resultMap.containsKey("status")) {
                                    // The message defaults to empty when the server sends none.
                                    String tempMessage = resultMap.containsKey("message") ? (String) resultMap.get("message") : "";
                                    String tempStatus = (String) resultMap.get("status");
                                    if (tempStatus.equals("REJECTED")) {
                                        new AlertDialog.Builder(activityRef.get())
                                                .setMessage(KUtility.INSTANCE.fromHtml(tempMessage)).setTitle(getString(R.string.app_name))
                                                .setCancelable(true).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).create()
                                                .show();
                                    } else {
                                        final Dialog dialog = new Dialog(activityRef.get());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        // The dialog is not cancelable, so the user must choose
                                        // Send or Cancel explicitly.
                                        dialog.setCancelable(false);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        dialog.setContentView(R.layout.approve_dialog);
                                        TextView title = dialog.findViewById(ViewIds.title);
                                        TextView tvMessage = dialog.findViewById(ViewIds.message);
                                        TextView btnSendForApproval = dialog.findViewById(ViewIds.positiveBtn);
                                        TextView tvIcon = dialog.findViewById(ViewIds.icon);
                                        CardView cardSend = dialog.findViewById(ViewIds.btnApproveIt);
                                        title.setText(getString(R.string.str_approval_required));
                                        tvMessage.setText(KUtility.INSTANCE.fromHtml(tempMessage));
                                        btnSendForApproval.setText(getString(R.string.str_send));
                                        tvIcon.setText(getString(R.string.fa_key));
                                        tvIcon.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        cardSend.setCardBackgroundColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        dialog.findViewById(ViewIds.btnApproveIt).setOnClickListener(v -> {
                                            // send request for approval to the manager
                                            dialog.dismiss();
                                            // The progress dialog is shown before the network
                                            // check. Without a network, no request is sent.
                                            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                                            if (Utility.isNetworkAvailable(activityRef.get())) {
                                                // For a team post, the category goes in the first
                                                // text argument, and the approver id goes in the
                                                // second only when a bundle is used and
                                                // approvalLevel is 2; otherwise the second is empty.
                                                // For a non-team post, the first argument is empty
                                                // and the category goes in the second.
                                                // awardSubCategory must be non-null here.
                                                RequestUtility.sendApprovalRequestToManager(activityRef.get(), isTeamPost, awardSubCategory.id, isTeamPost ? categoryName : "",
                                                        isTeamPost ? hasBundle && approvalLevel == 2 ? approverId : "" : categoryName,
                                                        messageInput.getText().toString().trim(), pendingTitle,
                                                        approvalReason, String.valueOf(anonymousValue), awardSubCategory.rewardPoints);
                                            }
                                        });
                                        dialog.findViewById(ViewIds.btnCancel).setOnClickListener(v -> {
                                            // cancel the dialog
                                            dialog.dismiss();
                                        });
                                        dialog.show();
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 524:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    if (status == 3) {
                        MAToast.makeText(activityRef.get(), getString(R.string.str_approval_sent_successfully), Toast.LENGTH_SHORT);
                        // The screen closes only after the approval request is confirmed with
                        // status 3.
                        finish();
                    }
                    break;

                case 527:
                    if (status == 3) {
                        HashMap response = (HashMap) msg.obj;
                        if (response.containsKey("message")) {
                            String resMessage = (String) response.get("message");
                            // Only a non-empty server message is toasted. Otherwise this response
                            // stays silent.
                            if (resMessage != null && !resMessage.isEmpty())
                                MAToast.makeText(activityRef.get(), resMessage, Toast.LENGTH_SHORT);
                        }

                    }

                    break;

                case 290: {
                    // A null or false obj means the colleague and team search is feeding the
                    // mention popup. True means it is feeding the team selector dropdown.
                    if (msg.obj == null || !(Boolean) msg.obj) {
                        if (mentionAdapter == null)
                            break;
                        // Filtering is switched off before the list is swapped in, so the new
                        // contacts replace the filtered view.
                        if (mentionAdapter.contactFilter != null)
                            mentionAdapter.contactFilter.isFilteringON = false;
                        // Mentions combine colleague and team results. The team list is copied
                        // into a new Vector.
                        ArrayList<MentionModel> mentionsModelList = MentionMultiAutoCompleteTextView
                                .getAllMentionModel(
                                        MAColleaguesCache.searchColleaguesList,
                                        new Vector<>(MATeamsCache.searchProjectsList), activityRef.get()
                                );
                        mentionAdapter.setContactList(mentionsModelList);
                    } else {
                        ((TeamPeopleSelector) teamInput.getAdapter()).updateSearchResult();
                        teamInput.showDropDown();
                    }
                    break;
                }

                case 611: {
                    // Hashtag search results go into the same mention adapter as the people
                    // results.
                    if (mentionAdapter == null)
                        break;
                    if (mentionAdapter.contactFilter != null)
                        mentionAdapter.contactFilter.isFilteringON = false;
                    ArrayList<MentionModel> mentionsModelList = MentionMultiAutoCompleteTextView
                            .getHashTagModel(Cache.searchHashtagList);
                    mentionAdapter.setContactList(mentionsModelList);
                    break;
                }

                case 539:
                    // The refreshed results go to exactly one field: the wiki fragment's
                    // auto-complete if it has focus, else teamInput if it has focus, else
                    // activeMentionInput.
                    Fragment createWikiFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
                    if (createWikiFragment != null && ((CreateWikiFragment) createWikiFragment).getAutoComplete() != null && ((CreateWikiFragment) createWikiFragment).getAutoComplete().isFocused()) {
                        ((CreateWikiFragment) createWikiFragment).getAdapter().updateSearchResult();
                        // Exceptions from showing the wiki dropdown are swallowed, so the response
                        // handling still completes.
                        try {
                            if (!((CreateWikiFragment) createWikiFragment).getAutoComplete().isPopupShowing())
                                ((CreateWikiFragment) createWikiFragment).getAutoComplete().showDropDown();
                        } catch (Exception ignored) {

                        }
                    } else if (teamInput.isFocused()) {
                        ((TeamPeopleSelector) teamInput.getAdapter()).updateSearchResult();
                        teamInput.showDropDown();
                    } else {
                        ((TeamPeopleSelector) activeMentionInput.getAdapter()).updateSearchResult();
                        activeMentionInput.showDropDown();
                    }
                    break;

                case 422:
                    if (headerBar != null) headerBar.hideProgressLoaderInUI();
                    // Hides the direct-message hint once this response arrives.
                    findViewById(ViewIds.direct_msg_hint_container).setVisibility(View.GONE);
                    break;

                case 549:
                    refreshSharedNoteCollaborators();
                    break;

                default:
                    // Unmatched ids with status 679 carry review-history data. That data is passed
                    // on only when the fragment is attached and its view exists.
                    if (status == 679) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ReviewPostHistoryFragment");
                        if (fragment != null && fragment instanceof ReviewPostHistoryFragment && fragment.getView() != null) {
                            ((ReviewPostHistoryFragment) fragment).setData((ArrayList) msg.obj);
                        }
                    }
                    break;
            }
        } else if (what == 2) {
            // A what of 2 carries local UI events, keyed by arg1.
            switch (msg.arg1) {
                case 614:
                case 615:
                    // The hashtag chooser is refreshed only while visible.
                    if (hashTagChooserFragment != null && hashTagChooserFragment.isVisible())
                        hashTagChooserFragment.setData();
                    break;
                case -216:
                    // obj is a file path. Null means no image was chosen, which clears the
                    // featured image.
                    String arrayList = (String) msg.obj;
                    Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                    if (arrayList != null) {
                        // Unsupported file types are rejected with a toast, and nothing is
                        // uploaded.
                        if (FileUtility.isFileSupportedToUploadForProfile(arrayList)) {
                            if (blogSettingFragment != null) {
                                // The server version decides which publish control is disabled
                                // during the upload: the fragment's own button, or the header
                                // action.
                                if (Utility.isServerVersion15_2(activityRef.get())) {
                                    ((BlogSettingFragment) blogSettingFragment).disablePublishBtn();
                                } else {
                                    headerBar.getActionBtnTextByTag(R.string.str_publish).setEnabled(false);
                                }
                                ((BlogSettingFragment) blogSettingFragment).setFeaturedImage(arrayList);
                                ((BlogSettingFragment) blogSettingFragment).uploadFile(arrayList);
                            }
                        } else
                            Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                    } else {
                        if (blogSettingFragment != null) ((BlogSettingFragment) blogSettingFragment).setEmptyFeaturedImage();
                    }
                    break;

                case -217:
                    // Clears the featured image and re-enables publishing, using the same
                    // server-version split as the -216 case.
                    Fragment bs = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                    if (bs != null) ((BlogSettingFragment) bs).setEmptyFeaturedImage();
                    if (Utility.isServerVersion15_2(activityRef.get())) {
                        ((BlogSettingFragment) bs).enablePublishBtn();
                    } else {
                        enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
                    }
                    break;
            }
        }
    }

}
