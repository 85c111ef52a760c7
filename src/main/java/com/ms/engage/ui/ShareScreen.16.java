package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    private static final String TAG16 = ShareScreen.class.getSimpleName();
    Feed feed;
    Feed currentFeed;
    Comment comment2;
    Project project;
    private Bundle extras;
    private Boolean isNotifyEnabled2;
    private String shareType;
    private String ideaCampaignId;
    private String feedId = "",commentId = "";
    ArrayList<String> projectIds;
    ArrayList<EngageUser> selectedUsers;
    private final ArrayList<String> recipientIds;
    private LinearLayout composeLayout;
    private MentionMultiAutoCompleteTextView messageInput;
    private MAUploadModel uploadModel;
    private boolean acknowledge;
    Boolean isNotifyEnabled;
    private Boolean fromPostDetail;
    private boolean isTeamPost;
    WeakReference<ShareScreen> activityRef;
    private String messageText;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();

    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();

    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private boolean isPosting;

    /**
     * Posts a question to a project or to followers. An empty or null message only shows a
     * mandatory-field toast and sends nothing.
     */
    private void sendQuestion(String message, boolean isProject) {
        if (message != null && message.length() > 0) {
            messageText = message;
            // Runs before the media check, so the first media path is added to the question's
            // gifList even when nothing is attached.
            feed.gifList.add(getFirstMediaPath());
            // With gallery or selected media, the feed has to go through the upload queue so the
            // media upload finishes before the feed request.
            if(galleryItems.size() > 0 || selectedItems.size() > 0) {
                if (uploadModel != null) {
                    String feedText = "";
                    if (isProject)
                        feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", project.name, "", message, project.id);

                    else
                        feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", message, "");


                    if (isProject) {
                        // Project questions carry the project id, name and privacy flag, and their
                        // visibility comes from resolveAudience(project). Non-project questions
                        // leave these empty.
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");
                        feed.prjFeedVisibility = resolveAudience(project);
                    } else {
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");

                        feed.prjFeedVisibility = "";
                    }
                    // Marks the local feed as sent so it can be shown in the caches before the
                    // server replies.
                    feed.feedRequestResponse = 1;
                    // Looks the model up again by id instead of using uploadModel directly, so the
                    // message and project ids are set on the instance the queue holds.
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    ((Feed) model.modelObj).feedMessage = message;
                    ((Feed)model.modelObj).projectIdList = new ArrayList<>(projectIds);
                    // Tells the queue the user pressed send, so the request can go out once
                    // uploads finish.
                    model.isSendClicked = true;
                    MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
                    // Put at position 0 so the new question shows first in both the feed list and
                    // the wall.
                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    // Only app type 7 also puts the new question in the notification feed.
                    if (EngageApp.getAppType() == 7) {
                        FeedsCache.getInstance().addNotificationFeed(feed);
                    }
                    // Returns early here so finishOrWait at the end of the outer block does not
                    // run a second time.
                    finishOrWait();
                    return;
                } else {
                    feed.feedRequestResponse = 1;
                    // getAttachmentIds returns an array: index 0 is the id string sent with the
                    // request and index 1 is the list of attachment ids that still need handling.
                    Object[] trio = Utility.getAttachmentIds(feed);
                    ArrayList<String> attachmentObject = (ArrayList<String>) trio[1];
                    // If attachment ids are present, a new upload model is built instead of
                    // sending now. Nothing is sent here when the attachments list is empty.
                    if (attachmentObject != null && attachmentObject.size() > 0) {
                        if (attachments.size() > 0) {
                            createUploadModel(attachments);
                            String feedText = "";
                            if (isProject)
                                feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", project.name, "", message, project.id);

                            else
                                feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", message, "");

                            if (isProject) {
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = resolveAudience(project);
                            } else {
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedText, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = "";
                            }
                            MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            ((Feed) model.modelObj).feedMessage = message;
                            ((Feed) model.modelObj).projectIdList = new ArrayList<>(projectIds);
                            model.isSendClicked = true;

                        }
                    } else {
                        // With no pending attachments, the request goes out at once using the id
                        // string from index 0.
                        if (isProject) {
                            feed.prjFeedVisibility = resolveAudience(project);
                            RequestUtility.sendQuestionFeedRequest((String) trio[0], message, isTeamPost ? R.string.share_with_team :R.string.to_all_my_followers, projectIds, feed.prjFeedVisibility, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                        } else {
                            feed.prjFeedVisibility = "";
                            RequestUtility.sendQuestionFeedRequest((String) trio[0], message, isTeamPost ? R.string.share_with_team :R.string.to_all_my_followers, projectIds, feed.prjFeedVisibility, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                        }
                    }
                }

            } else {
                // Without media, the question is cached locally first and then sent with an empty
                // attachment array "[]".
                if(isProject)
                {
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", this.project.name,"", message, project.id);

                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                      feed.prjFeedVisibility=resolveAudience(project);
                }
                else {
                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", message, "");
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                     feed.prjFeedVisibility="";
                }
                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);
                if (EngageApp.getAppType() == 7) {
                    FeedsCache.getInstance().addNotificationFeed(feed);
                }
                RequestUtility.sendQuestionFeedRequest("[]", message, isTeamPost ? R.string.share_with_team :R.string.to_all_my_followers, projectIds, feed.prjFeedVisibility, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
            }
            finishOrWait();
        }
        else
        {
            String mandString=getString(R.string.str_question);
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.please_enter) + " " +mandString);
        }
    }

    /**
     * Turns the given attachments into selected gallery items, shows the attachment area and
     * builds an upload model for them. A null or empty list clears the items but still shows the
     * area and builds a model.
     */
    private void setAttachments(final ArrayList<Attachment> attachments1) {

        attachmentItems.clear();
        if (attachments1!=null && attachments1.size()>0)
        {
            for (Attachment summary : attachments1)
            {
                File file = new File(summary.url,summary.name);

                CustomGalleryItem item = new CustomGalleryItem();
                // Setting status to 1 on each source attachment changes the caller's objects, not
                // just the copies.
                summary.status=1;
                item.id = summary.id;
                item.fileName = summary.name;
                item.fileSize = String.valueOf(summary.size);
                item.sdcardPath = summary.url;
                item.mimeType = FileUtility.getMimeType(file.getAbsolutePath());
                item.updatedAt = summary.attachmentDownloadedTime;
                item.isSeleted = true;
                item.attachmemt = summary;
                attachmentItems.add(item);
            }
        }
        View attachmentContainer = findViewById(R.id.share_attachment_item);
        attachmentContainer.setVisibility(View.VISIBLE);

        // attachments is replaced with the same items as attachmentItems, so both lists hold the
        // same entries.
        this.attachments.clear();
        attachments.addAll(attachmentItems);
        createUploadModel(this.attachments);
    }
    /**
     * Sends or saves a direct message. With no recipients it shows a toast and returns, and
     * nothing else happens.
     */
    private void sendDirectMessage(boolean isDraft) {
        ArrayList<EngageUser> toUsers = selectedUsers;
        // The compose text is kept in Cache before any check, so it is saved even when the send is
        // refused.
        Cache.lastComposeMsg = messageInput.getText();
        if (toUsers == null || toUsers.size() == 0) {
            MAToast.makeText(activityRef.get(), getString(R.string.not_specified_recipients), 0);
            return;
        }
        if(attachmentItems.size() > 0){
            for (int i = 0; i < attachmentItems.size(); i++) {
                CustomGalleryItem item = attachmentItems.get(i);
                // contains() stops the same attachment from being added twice when this runs
                // again.
                if (!feed.attachments.contains(item.attachmemt))
                    feed.attachments.add(item.attachmemt);
            }
        }
        // HTML is sent only when isNotifyEnabled2 is true and rich text is on. Otherwise plain
        // text is read from the spans.
        String commentText =isNotifyEnabled2 && messageInput.isRichTextEnabled() ? messageInput.getHtml():UiUtility.getTextFromSpan(messageInput.getText());
        feed.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";

        String dmSubject="";
        // A subject is read only while the compose title area is visible. Otherwise it stays an
        // empty string.
        if (composeLayout.getVisibility()==View.VISIBLE)
            dmSubject=Utility.encodeTags(((EditText) findViewById(R.id.compose_title)).getText().toString().trim());

        if (commentText != null && commentText.trim().length() > 0) {
            messageText = commentText;
            DirectMessage dmsg;
            if (galleryItems.size() > 0 || selectedItems.size() > 0 || attachmentItems.size() > 0) {
                if (uploadModel != null) {
                    String feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", commentText, "");
                    cacheDirectMessage(feedId, Engage.myFullName, commentText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedText, getMyImageUrl(), joinUserNames(toUsers), feed.msgContentType);
                    // feed is swapped for the cached DirectMessage so the changes below apply to
                    // the cached object.
                    feed = FeedsCache.getInstance().getFeed(feedId);
                    ((DirectMessage) feed).dmSubject = dmSubject;
                    feed.gifList.clear();
                    feed.gifList.add(getFirstMediaPath());
                    feed.feedRequestResponse = 1;
                    // isAcked and isAcknowledge are both set to the same acknowledge flag.
                    feed.isAcked = feed.isAcknowledge=acknowledge;
                    ((DirectMessage) feed).setUserIDList(getUserIdsCsv(toUsers));
                    ((DirectMessage) feed).isDraft = isDraft;
                    ((DirectMessage) feed).toUsers.clear();
                    ((DirectMessage) feed).toUsers.addAll(toUsers);
                    Log.d(TAG16, "sendDirectMessage: " + ((DirectMessage) feed).toUsers.toString());
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    ((Feed)model.modelObj).feedMessage = commentText;
                    model.isSendClicked = true;
                    MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail,isNotifyEnabled);
                    // Drafts go to the draft list and sent messages to the message list, both at
                    // position 0.
                    if (!isDraft)
                        FeedsCache.getInstance().addDirectMessage((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                    else
                        FeedsCache.getInstance().addDirectMessagetoDraft((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                } else {
                    // This is the attachment path with no upload model. The message is cached
                    // first so the request or the later upload finds it by feedId.
                    feed.feedRequestResponse = 1;
                    feed.isAcked = feed.isAcknowledge=acknowledge;
                    Object[] trio = Utility.getAttachmentIds(feed);
                    ArrayList<String> attachmentObject = (ArrayList<String>) trio[1];
                                String feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", commentText, "");
                                cacheDirectMessage(feedId, Engage.myFullName, commentText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedText, getMyImageUrl(), joinUserNames(toUsers), feed.msgContentType);
                                dmsg = (DirectMessage) FeedsCache.getInstance().getFeed(feedId);
                                dmsg.setUserIDList(getUserIdsCsv(toUsers));

                    if(attachmentObject!=null && attachmentObject.size()>0)
                    {
                        if (attachments.size() > 0 ) {
                            createUploadModel(attachments);
                            MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            ((Feed)model.modelObj).feedMessage = commentText;
                            ((DirectMessage) feed).isDraft=isDraft;

                            model.isSendClicked = true;
                        }
                    }
                    else {
                        String content = "";
                        // The content type is sent only to servers that pass isServerVersion13_00.
                        // Older servers get an empty string.
                        if (Utility.isServerVersion13_00(activityRef.get())) {
                            content = feed.msgContentType;
                        }
                        RequestUtility.sendDirectMessageRequest((String) trio[0], commentText, toUsers, feedId, getFirstMediaPath(), dmSubject, isDraft, activityRef.get(), content, feed.isAcknowledge);
                    }
                }

            } else {
                // For a message without media, the cached copy is filled in and added to its list
                // before the request is sent.
                String feedText = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", commentText, "");
                cacheDirectMessage(feedId, Engage.myFullName, commentText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedText, getMyImageUrl(), joinUserNames(toUsers), feed.msgContentType);
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).isAcknowledge = acknowledge;
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).isAcked = acknowledge;
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).setUserIDList(getUserIdsCsv(toUsers));
                ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
                if (!isDraft)
                    FeedsCache.getInstance().addDirectMessage((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                else
                    FeedsCache.getInstance().addDirectMessagetoDraft((DirectMessage) FeedsCache.getInstance().getFeed(feedId), 0);
                String content = "";
                if (Utility.isServerVersion13_00(activityRef.get())) {

                     content = !messageInput.isRichTextEnabled() ? "PLAIN" : "RICH";
                }
                RequestUtility.sendDirectMessageRequest("[]", commentText, toUsers, feedId, getFirstMediaPath(), dmSubject, isDraft, activityRef.get(), content, acknowledge);
            }
            finishOrWait();
        } else {
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.direct_message_validity));
        }

    }

    // Restores the default share target and hides the recipient chips.
    private void resetShareOptions() {
        selectPeopleTab();
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
        applyShareTarget(Utility.createOptions(activityRef.get(), false), 1);
        ideaCampaignId = null;
        refreshComposeViews();
        setIdeaCampaignTitle("");
        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_layout_divider).setVisibility(View.GONE);
    }

    /**
     * Builds a comma-separated list of recipient ids and leaves out the current user
     * (Engage.felixId). For example, users a, me and b give "a,b".
     */
    private String getUserIdsCsv(ArrayList<EngageUser> users) {
        ArrayList<String> ids = new ArrayList<>();
        for (EngageUser user : users) {
            if (!user.id.equals(Engage.felixId))
                ids.add(user.id);
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Posts a comment or an answer. Type 1 also sets a feed title. Rich text sends HTML instead of
     * the span text.
     */
    private void sendComment(int type) {
        String commentText = UiUtility.getTextFromSpan(messageInput.getText());
        comment2.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
        if(comment2.msgContentType.equalsIgnoreCase("RICH"))
            commentText=messageInput.getHtml();
        if (commentText != null && commentText.length() > 0) {
            messageText = commentText;
            String mediaPath = getFirstMediaPath();
            // With media, the comment goes to the upload queue. The model may have been removed,
            // so it is checked for null before use.
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {

                new FeedCommentCreator().mergeComment(commentId, commentText, Engage.myFullName, "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getMyImageUrl(), false, 0, false, comment2);
                comment2.commentType = type;
                if(type==1)
                    comment2.titleForFeed = UiUtility.getCommentTitle(comment2, comment2.fromUserId, comment2.senderName);

                // Only a non-empty media path is added, so gifList stays empty when there is no
                // media.
                comment2.gifList.clear();
                if(!mediaPath.isEmpty())
                    comment2.gifList.add(mediaPath);

                MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                if (model != null) {
                    ((Comment) model.modelObj).fullMessage = commentText;
                    model.isSendClicked = true;
                }
                MAUploadModelQManager.getInstance().sendRequestForComment(comment2, feedId);
            } else {
                new FeedCommentCreator().mergeComment(commentId, commentText, Engage.myFullName, "Android", String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getMyImageUrl(), false, 0, false, comment2);
                comment2.commentType = type;
                if(type==1)
                    comment2.titleForFeed = UiUtility.getCommentTitle(comment2, comment2.fromUserId, comment2.senderName);

                comment2.gifList.clear();
                if(!mediaPath.isEmpty())
                    comment2.gifList.add(mediaPath);
                // The target comes from the extras. A non-empty "feedId" posts a feed comment,
                // otherwise a non-empty "docId" posts a document comment. With neither, nothing is
                // sent, but finishOrWait still runs.
                if(extras.getString("feedId")!=null && !extras.getString("feedId").isEmpty()){
                    RequestUtility.sendFeedCommentRequest("[]", commentText, feedId,comment2, activityRef.get(),Utility.isServerVersion13_00(activityRef.get()) ? comment2.msgContentType :"");
                }
                else if(extras.getString("docId")!=null && !extras.getString("docId").isEmpty()){
                    RequestUtility.sendDocumentComment(activityRef.get(),extras.getString("docId"),commentText,null,null,comment2,null,activityRef.get());
                }
            }
            finishOrWait();
            // Refreshes whether the source feed shows its comment view after the new comment.
            if (currentFeed!=null)
                currentFeed.viewProperty.showCommentView = UiUtility.showExpandableView(currentFeed);
        } else {
            String mandString=type==1? getString(R.string.str_one_answer):getString(R.string.comment);
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.please_enter) + " " + mandString);
        }
    }
}
