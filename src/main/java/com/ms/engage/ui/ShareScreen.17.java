package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import app.text.CommonHelpers;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    private static final String TAG16 = ShareScreen.class.getSimpleName();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private final ArrayList<String> recipientIds;
    Project project;
    ArrayList<String> projectIds;
    Feed feed;
    Feed currentFeed;
    Boolean isNotifyEnabled;
    WeakReference<ShareScreen> activityRef;
    private Dialog progressDialog;
    private String actionType;
    private MentionMultiAutoCompleteTextView messageInput;
    private String messageText;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private String feedId = "";
    private Boolean fromPostDetail;
    private MAUploadModel uploadModel;
    private Comment comment;
    private boolean isTeamPost;
    private EngageUser selectedUser;
    private boolean gifAllowed;
    private boolean awardPending;
    private boolean acknowledge;

    private boolean isPosting;

    private void showAttachmentDialog(final CustomGalleryItem _item) {
        progressDialog = new Dialog(activityRef.get());
        progressDialog.setTitle(getString(R.string.str_attachment));
        progressDialog.setContentView(R.layout.attachment_view_dialog_layout);
        // The name shown for editing drops everything from the last dot on; with no dot, the whole
        // name is kept.
        int index = _item.fileName.lastIndexOf(".");
        if (index == -1)
            index = _item.fileName.length();
        String fName = _item.fileName.substring(0, index);
        ((TextView) progressDialog.findViewById(R.id.msg_txt)).setText(fName);
        progressDialog.findViewById(R.id.date_txt).setVisibility(View.GONE);

        ((TextView) progressDialog.findViewById(R.id.size_txt)).setText(FileUtility.getFileSize(_item.fileSize));
        ((ImageView) progressDialog.findViewById(R.id.profile_img)).setImageResource(FileUtility.getImageForExtension(_item.sdcardPath));

        progressDialog.findViewById(R.id.view_btn_id).setOnClickListener(v1 -> {
            // Attachments whose path starts with "https" are already on the server, so they are
            // opened from their URLs instead of from local storage.
            if (_item.sdcardPath.startsWith("https")) {
                Attachment attachment = _item.attachmemt;
                boolean isVideo = FileUtility.isVideoAttachment(attachment);
                boolean isImage = attachment.previewURL != null && FileUtility.isImageExtension(attachment.name);
                Intent intent;
                // Video, streamable content and audio all open in StreamingView; images open in
                // the image viewer only when a preview URL exists, and any other remote type opens
                // nothing, though the dialog is still dismissed.
                if (isVideo || Utility.canStreamVideo(attachment) || FileUtility.isAudio(attachment.name)) {
                    intent = new Intent(getApplicationContext(), StreamingView.class);
                    // The mobile video URL is preferred when present; otherwise the plain
                    // attachment URL is sent.
                    intent.putExtra("url", attachment.videoURLMobile != null ? attachment.videoURLMobile : attachment.url);
                    intent.putExtra("streamingUrl", attachment.mobileStreamingUrl);
                    intent.putExtra("videoURL", attachment.videoURL);
                    intent.putExtra("content_type", attachment.contentType);
                    intent.putExtra("file_name", attachment.name);
                    if (FileUtility.isAudio(attachment.name))
                        intent.putExtra("isAudio", true);
                    isActivityPerformed = true;
                    startActivity(intent);
                } else if (isImage) {
                    intent = new Intent(getApplicationContext(), ImagePageViewerActivity.class);
                    intent.putExtra("name", attachment.name);
                    intent.putExtra("image_url", attachment.previewURL);
                    intent.putExtra("fromChat", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    isActivityPerformed = true;
                    startActivity(intent);
                }
            } else {
                // Local files are only opened while external storage is mounted. When it isn't,
                // the method returns early and the dialog stays open so the user can retry.
                String status = Environment.getExternalStorageState();
                if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    FileUtility.openAttachmentWithFileFormat(_item.sdcardPath, FileUtility.getExtentionOfFile(_item.sdcardPath), activityRef.get(), 0, mHandler,null);
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                    return;
                }
            }
            progressDialog.dismiss();
        });

        progressDialog.findViewById(R.id.remove_btn_id).setOnClickListener(v -> {
            String status = Environment.getExternalStorageState();
            // Removing also requires mounted storage; the dialog is dismissed before
            // removeAttachment runs.
            if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                progressDialog.dismiss();
                removeAttachment(_item);
            } else {
                MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        });

        progressDialog.findViewById(R.id.done_btn_id).setOnClickListener(v -> {
            EditText renameTextView = (EditText) progressDialog.findViewById(R.id.msg_txt);
            Utility.setEmojiFilter(renameTextView);
            // The rename field shows the name without its extension, so the original extension is
            // appended back before comparing, e.g. "report" plus the extension of "report.pdf".
            final String newFileName = renameTextView.getText().toString().trim();
            // An empty or whitespace-only name is rejected and the dialog stays open.
            if (newFileName.length() == 0) {
                MAToast.makeText(activityRef.get(), getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
            } else {
                String extension = FileUtility.getExtentionOfFile(_item.fileName);
                String totalName = newFileName;
                if (extension.length() != 0) {
                    totalName = CommonHelpers.concatTwo(totalName, extension);
                }
                // The comparison ignores case, so a change in case alone does not count as a
                // rename.
                if (!_item.fileName.equalsIgnoreCase(totalName)) {
                    _item.fileName = totalName;
                    CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("renamed file is: ").append(_item.sdcardPath).append("::"),
                            _item.fileName, TAG16);
                }
                // The name is assigned before it is validated, so an invalid name still stays on
                // the item even though the dialog stays open to show the error.
                if (FileUtility.isFilenameValid(_item.fileName)) {
                    Utility.hideKeyboard(activityRef.get());
                    progressDialog.dismiss();
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
                }
            }
        });
        progressDialog.show();
        // The focus listener is attached after show(), and it forces the soft keyboard visible
        // whenever the name field gains focus.
        progressDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
    }

    /**
     * Adds a display name for every ID in the comma-separated list, falling back to the "unknown"
     * string for colleagues not in the cache. The sender is then taken out of both the ID list and
     * the name list.
     */
    private void setRecipients(String _recipientIds) {
        DirectMessage item = (DirectMessage) currentFeed;
        Vector tempIDList = Utility.decodeString(_recipientIds, ",");
        MUser recipient;
        for (int i = 0; i < tempIDList.size(); i++) {
            recipient = MAColleaguesCache.getColleague(tempIDList.get(i).toString());
            item.addUserNameToList(recipient != null ? recipient.name : EngageApp.baseAppIntsance.get().getApplicationContext()
                    .getResources().getString(R.string.unknown));
        }
        item.setUserIDList(_recipientIds);
        // The sender's name can only be removed when the colleague is cached; otherwise that name
        // stays in the list.
        if (item.fromUserId != null) {
            item.removeIdFromUserIDList(item.fromUserId);
            recipient = MAColleaguesCache.getColleague(item.fromUserId);
            if (recipient != null) {
                item.removeNameFromUserNameList(recipient.name);
            }
        }
    }

    /**
     * Builds the local feed and sends it, either to the selected teams (type "GRP", request type
     * 202) or to the user's own wall ("FAV"). There are three paths in each case: an upload model
     * already exists, attachments still need a new upload model, or there is nothing to upload. An
     * empty or null message only shows a mandatory-field toast and keeps the screen open.
     */
    private void sendFeed(String message, boolean isTeam) {

        if (message != null && message.length() > 0) {
            messageText = message;
            // The composed text is kept in Cache so it can be restored if the post does not go
            // through.
            Cache.lastComposeMsg = messageInput.getText();
            if (isTeam) {
                if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                    String feedTitle;
                    // An existing upload model means the media is already queued. Marking it
                    // send-clicked with the final message and project list lets the queue post the
                    // feed once uploads finish, instead of sending it here.
                    if (uploadModel != null) {
                        feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName,
                                Utility.getFelixID(activityRef.get()), "", "GRP", "Android", project.name, "", message, project.id);
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "", feedTitle, getMyImageUrl(),"", "","", "false", 0, "false");
                        feed.feedRequestResponse = 1;
                        feed.isSecret = project.isSecret;
                        feed.prjFeedVisibility = resolveAudience(project);
                        feed.teamTypeRequest = 202;
                        feed.gifList.add(getFirstMediaPath());
                        feed.isAcknowledge = acknowledge;
                        // To schedule the upload request from the queue
                        MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        ((Feed) model.modelObj).feedMessage = message;
                        ((Feed) model.modelObj).projectIdList = new ArrayList<>(projectIds);
                        model.isSendClicked = true;
                        MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
                        FeedsCache.getInstance().addFeed(feed, 0);
                        FeedsCache.getInstance().addWallFeed(feed, 0);

                        // Only app type 7 also shows the new feed in the notification list.
                        if (EngageApp.getAppType() == 7)
                            FeedsCache.getInstance().addNotificationFeed(feed);

                    } else {
                        feed.isAcknowledge = acknowledge;
                        feed.feedRequestResponse = 1;
                        Object[] attachmentIds = Utility.getAttachmentIds(feed);
                        ArrayList attachmentList = (ArrayList) attachmentIds[1];
                        // Attachment IDs that still need uploading, together with pending local
                        // attachments, cause a new upload model to be created. That model is what
                        // uploadModel.modelId refers to on the following lines.
                        if (attachmentList != null && attachmentList.size() > 0) {
                            // If attachment IDs are pending but the local attachments list is
                            // empty, nothing is sent on this path.
                            if (attachments.size() > 0) {
                                createUploadModel(attachments);
                                feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "GRP", "Android", project.name, "", message, project.id);
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "", feedTitle, getMyImageUrl(),"", "","", "false", 0, "false");
                                feed.isSecret = project.isSecret;
                                feed.prjFeedVisibility = resolveAudience(project);
                                feed.teamTypeRequest = 202;
                                feed.gifList.add(getFirstMediaPath());

                                // To schedule the upload request from the queue
                                MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                                ((Feed) model.modelObj).feedMessage = message;
                                ((Feed) model.modelObj).projectIdList = new ArrayList<>(projectIds);
                                model.isSendClicked = true;
                            }
                        } else {
                            // With no pending uploads, the already-known attachment IDs are sent
                            // directly with the team request.
                            RequestUtility.sendTeamRequest((String) attachmentIds[0], message, 202,
                                    projectIds, feedId,
                                    resolveAudience(project),
                                    getFirstMediaPath(), activityRef.get(), feed.isAcknowledge, selectedHashTagsText());
                        }
                    }
                } else {
                    // Text-only team post: the feed is cached at position 0 first so it appears
                    // right away, then it is sent with an empty attachment array "[]".
                    String felixID = Utility.getFelixID(activityRef.get());
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, felixID, "", "GRP", "Android", project.name, "", message, project.id);
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "", feedTitle, getMyImageUrl(),"","","", "false", 0, "false");
                    feed.isSecret = project.isSecret;
                    feed.prjFeedVisibility = resolveAudience(project);
                    feed.teamTypeRequest = 202;

                    feed.gifList.add(getFirstMediaPath());
                    feed.isAcknowledge = acknowledge;
                    Log.i(TAG16, CommonHelpers.newBuilderFromString("retTRY request ==> CATEGORY === null  projectId = ")
                            .append(((MModel) project).id).append("  Request TYpe = ").append(202).toString());

                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    if (EngageApp.getAppType() == 7)
                        FeedsCache.getInstance().addNotificationFeed(feed);

                    RequestUtility.sendTeamRequest("[]", message, 202,
                            projectIds, feedId, resolveAudience(project),
                            getFirstMediaPath(), activityRef.get(), feed.isAcknowledge, selectedHashTagsText());
                }
            } else {
                if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                    if (uploadModel != null) {
                        String felixID = Utility.getFelixID(activityRef.get());
                        String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, felixID, "", "FAV", "Android", "", "", message, "");
                        buildAndMergeFeed(feedId, "FAV", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "", feedTitle, getMyImageUrl(),"", "","","false", 0, "false");
                        feed.feedRequestResponse = 1;

                        // To schedule the upload request from the queue
                        MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        // Unlike the team path, this wall path tolerates a missing queue model and
                        // simply skips updating it.
                        if (model != null) {
                            ((Feed) model.modelObj).feedMessage = message;
                            model.isSendClicked = true;
                        }

                        MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);

                        FeedsCache.getInstance().addFeed(feed, 0);
                        FeedsCache.getInstance().addWallFeed(feed, 0);
                        if (EngageApp.getAppType() == 7)
                            FeedsCache.getInstance().addNotificationFeed(feed);

                        // On this path, the media path is added to gifList after the feed is
                        // cached and the request is queued, whereas the team path adds it before.
                        feed.gifList.add(getFirstMediaPath());
                    } else {
                        feed.feedRequestResponse = 1;
                        Object[] attachmentIds = Utility.getAttachmentIds(feed);
                        ArrayList attachmentList = (ArrayList) attachmentIds[1];
                        if (attachmentList != null && attachmentList.size() > 0) {
                            if (attachments.size() > 0) {
                                createUploadModel(attachments);
                                String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "FAV", "Android", "", "", message, "");
                                buildAndMergeFeed(feedId, "FAV", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "", feedTitle, getMyImageUrl(),"", "","","false", 0, "false");

                                MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                                ((Feed) model.modelObj).feedMessage = message;
                                model.isSendClicked = true;
                                feed.gifList.add(getFirstMediaPath());
                            }
                        } else // No need to upload anything, the feed is sent
                        // directly to the server
                        {
                            RequestUtility.sendFeedRequest((String) attachmentIds[0], message, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                        }
                    }
                } else {
                    // Text-only wall post: the feed is shown locally first, then sent with no
                    // attachments.
                    String felixID = Utility.getFelixID(activityRef.get());
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, felixID, "", "FAV", "Android", "", "", message, "");
                    buildAndMergeFeed(feedId, "FAV", Engage.myFullName, message, "", "", felixID, "", String.valueOf(System.currentTimeMillis()), "", "", feedTitle, getMyImageUrl(),"", "","","false", 0, "false");
                    feed.feedRequestResponse = 1;

                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    if (EngageApp.getAppType() == 7)
                        FeedsCache.getInstance().addNotificationFeed(feed);
                    RequestUtility.sendFeedRequest("[]", message, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                }
            }
        } else {
            StringBuilder mandatoryfield = new StringBuilder();
            CommonHelpers.appendContextStringAndText(this, R.string.please_enter, mandatoryfield, " ");
            mandatoryfield.append(getString(R.string.message));
            Utility.showMandatoryFieldToast(activityRef.get(), mandatoryfield.toString());
            return;
        }
        // Only reached after a non-empty message; the empty-message branch returns before this.
        finishOrWait();
    }

    /*
     * Shows the GIF option only when GIFs are enabled and allowed on this screen
     */
    private void updateGifVisibility(boolean isShown) {
        // The GIF option appears only when GIFs are enabled globally and this screen allows them.
        // When hidden, the whole footer is hidden too, but only if the caller passes isShown.
        if (Engage.isGIFEnabled && gifAllowed) {
            findViewById(R.id.gif_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.gif_layout).setOnClickListener(activityRef.get());
            findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gif_layout).setVisibility(View.GONE);
            if (isShown)
                findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        }
    }

    /**
     * A team post needs at least one selected project; otherwise the user is told to pick a team
     * and nothing is shared.
     */
    private void submitShare() {

        String message = UiUtility.getTextFromSpan(messageInput.getText());
        boolean isTeam = false;
        if (isTeamPost) {
            isTeam = true;
            if (projectIds == null || projectIds.isEmpty()) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
        }
        sharePoll(message, isTeam);
    }

    /**
     * Joins the names of the given users with commas, leaving out the current user. An empty list
     * gives an empty string.
     */
    private String joinUserNames(ArrayList<EngageUser> users) {
        ArrayList<String> nameList = new ArrayList<>();
        for (EngageUser user : users) {
            if (!user.id.equals(Engage.felixId))
                nameList.add(user.getName());
        }
        return TextUtils.join(",", nameList);
    }

    private void setLengthLimit(int limit) {
        // Existing filters are cleared first so that repeated calls replace the length limit
        // instead of stacking one filter per call.
        messageInput.setFilters(new InputFilter[]{});
        InputFilter.LengthFilter filter2 = new InputFilter.LengthFilter(limit);
        InputFilter[] inputArray = messageInput.getFilters();
        // Since the filters were just cleared, this normally takes the single-filter branch; the
        // merge branch only runs if getFilters returns something non-empty.
        if (inputArray != null && inputArray.length == 0) {
            messageInput.setFilters(new InputFilter[]{filter2});
        } else {
            InputFilter[] allFilters = Utility.addNewFilter(inputArray, filter2);
            messageInput.setFilters(allFilters);
        }
    }

    private void updateHintForColleague(String selectedUserId) {
        selectedUser = MAColleaguesCache.getColleague(selectedUserId);

        // While an award is pending, the award hint and tag take priority and the colleague hint
        // is not set. The selected user is still looked up and stored beforehand.
        if (awardPending) {
            messageInput.setHint(R.string.str_you_message_here);
            messageInput.setTag(R.string.str_give_an_award);
            return;
        }

        if (selectedUser != null) {
            // Both branches set the same hint, so whether the colleague is found in the cache does
            // not change the text; only selectedUser is affected.
            messageInput.setHint(String.format(getString(R.string.str_colleagues_wall_hint), ConfigurationCache.ColleagueSingularName));
        } else {
            messageInput.setHint(String.format(getString(R.string.str_colleagues_wall_hint), ConfigurationCache.ColleagueSingularName));
        }
    }
}
