package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import app.text.CommonHelpers;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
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
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import ms.imfusion.collection.MModelVector;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {
    private String actionType;

    private Bundle extras;

    WeakReference<ShareScreen> activityRef;

    private String messageText;

    Project project;
    ArrayList<EngageUser> selectedUsers;

    public MAToolBar headerBar;
    private MentionMultiAutoCompleteTextView messageInput;
    private ColorPickerView colorPicker;

    private int screenType;

    Feed feed;

    //Upload
    private MAUploadModel uploadModel;
    //Comments attachments support
    private Comment comment2;

    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();

    private String feedId = "";
    private String commentId = "";

    String createdFeedId;

    public boolean isHeaderTeamSelected;
    //story
    public boolean isShareStory;

    Boolean isNotifyEnabled;

    private Boolean fromPostDetail;

    private boolean isTeamPost;

    ArrayList<String> projectIds;

    private final ArrayList<String> recipientIds;


    //Share Poll

    /**
     * @param msg         Message text
     * @param projectFeed True - Share in Project/Team <br> False - Share in Fav
     */
    private void sharePoll(String msg, boolean projectFeed) {
        // A poll needs a non-empty question; a null or empty message skips straight to the
        // mandatory-field toast for the poll question.
        String message;
        if (msg != null && msg.length() > 0) {

            messageText = msg;
            // The composed text is kept in Cache.lastComposeMsg before any validation, so the
            // draft survives even if the toast stops the send.
            Cache.lastComposeMsg = messageInput.getText();

            PollSettingFragment pollSettingFragment = getPollSettingFragment();

            // With no gallery items and no selected items, the poll is sent at once with an empty
            // attachment list ("[]") and no upload model.
            if (galleryItems.size() <= 0 && selectedItems.size() <= 0) {
                String isValidCustomChoice = "";

                String customChoice = "";

                // An empty result from the custom-choice check means the choice is valid; any
                // other text is the error shown in the toast.
                if (pollSettingFragment.isCustomPollChoice()) {
                    customChoice = pollSettingFragment.getCustomeTxt();
                    isValidCustomChoice = UiUtility.checkCustomChoiceValidity(customChoice, activityRef.get());
                }

                if (isValidCustomChoice.length() == 0) {

                    // The entity type is a string resource id chosen by whether this is a team
                    // post, not by the projectFeed argument.
                    int entityType = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;

                    final String pollMultipleVote = pollSettingFragment.isPollMultiplVoteAllowed() ? "YES" : "NO";
                    final String customPollChoice = pollSettingFragment.isCustomPollChoice() ? "YES" : "NO";
                    final String commentAllow = pollSettingFragment.isPollCommentAllowed() ? "YES" : "NO";

                    final String notifyPollResult = pollSettingFragment.isPollNotifyVoteAllowed();

                    // A project poll takes its visibility from the project; a poll shared with
                    // followers has no project name, id or visibility.
                    if (projectFeed) {
                        String projectName = project.name;
                        String projectId = project.id;

                        String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", projectName, "", msg, projectId);
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                        feed.prjFeedVisibility = resolveAudience(project);
                    } else {
                        String projectName = "";
                        String projectId = "";

                        String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", projectName, "", msg, projectId);
                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, projectId, projectName, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                        feed.prjFeedVisibility = "";
                    }

                    applyPollSettings();
                    // The local feed is added at position 0 of both the feed list and the wall
                    // before the server request, so it shows at once.
                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    // App type 7 also lists the new feed among notifications.
                    if (EngageApp.getAppType() == 7)
                        FeedsCache.getInstance().addNotificationFeed(feed);

                    // The close time is divided by 1000, so a value of 1700000000000 is sent as
                    // "1700000000"; 0 means no close time and sends an empty string.
                    final String closeTime = pollSettingFragment.getPollCloseTime() != 0 ? CommonHelpers.newBuilderFromString("").append(pollSettingFragment.getPollCloseTime() / 1000).toString() : "";

                    RequestUtility.sendCreatePollFeedRequest(msg, projectIds, feed.prjFeedVisibility, pollMultipleVote, closeTime, customChoice, customPollChoice, commentAllow, "[]", entityType, feedId, activityRef.get(), notifyPollResult, selectedHashTagsText(), pollSettingFragment.getResultFormatChoice());

                    finishOrWait();
                    return;
                }
                Utility.showMandatoryFieldToast(activityRef.get(), isValidCustomChoice);
                return;
            }

            // Media is selected but no upload has started yet, so the attachment ids come from
            // whatever is already on the feed.
            if (uploadModel == null) {

                String isValidCustomChoice = "";

                String customChoice = "";

                if (pollSettingFragment.isCustomPollChoice()) {
                    customChoice = pollSettingFragment.getCustomeTxt();
                    isValidCustomChoice = UiUtility.checkCustomChoiceValidity(customChoice, activityRef.get());
                }

                if (isValidCustomChoice.length() == 0) {

                    int entityType = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;

                    final String pollMultipleVote = pollSettingFragment.isPollMultiplVoteAllowed() ? "YES" : "NO";
                    final String customPollChoice = pollSettingFragment.isCustomPollChoice() ? "YES" : "NO";
                    final String commentAllow = pollSettingFragment.isPollCommentAllowed() ? "YES" : "NO";

                    final String notifyPollResult = pollSettingFragment.isPollNotifyVoteAllowed();

                    // feedRequestResponse is set before reading the attachment ids, and the ids
                    // decide between waiting for an upload and sending the poll now.
                    feed.feedRequestResponse = 1;
                    Object[] responseJson = Utility.getAttachmentIds(feed);
                    @SuppressWarnings("unchecked")
                    ArrayList<String> ids = (ArrayList<String>) responseJson[1];
                    // When ids come back and attachments are pending, the poll is handed to a new
                    // upload model and marked as sent instead of being requested here.
                    if (ids != null && ids.size() > 0) {
                        if (attachments.size() > 0) {
                            createUploadModel(attachments);

                            if (projectFeed) {
                                String projectName = project.name;
                                String projectId = project.id;

                                String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", projectName, "", msg, projectId);
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = resolveAudience(project);
                            } else {
                                String projectName = "";
                                String projectId = "";

                                String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", projectName, "", msg, projectId);
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, projectId, projectName, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                                feed.prjFeedVisibility = "";
                            }
                            applyPollSettings();
                            // The model is fetched again from the queue manager by id so the
                            // message and project ids are written onto the queued copy of the
                            // feed.
                            MAUploadModel uploadModel = MAUploadModelQManager.getInstance().getModelById(this.uploadModel.modelId);
                            ((Feed) uploadModel.modelObj).feedMessage = msg;
                            ((Feed) uploadModel.modelObj).projectIdList = new ArrayList<>(projectIds);
                            uploadModel.isSendClicked = true;
                        }
                    } else {
                        // With no attachment ids the poll is sent now, using the ids JSON in
                        // responseJson[0] in place of "[]".
                        if (projectFeed) {
                            feed.prjFeedVisibility = resolveAudience(project);
                        } else {
                            feed.prjFeedVisibility = "";
                        }
                        applyPollSettings();
                        final String closeTime = pollSettingFragment.getPollCloseTime() != 0 ? CommonHelpers.newBuilderFromString("").append(pollSettingFragment.getPollCloseTime() / 1000).toString() : "";
                        RequestUtility.sendCreatePollFeedRequest(msg, projectIds, feed.prjFeedVisibility, pollMultipleVote, closeTime, customChoice, customPollChoice, commentAllow, (String) responseJson[0], entityType, feedId, activityRef.get(), notifyPollResult, selectedHashTagsText(), pollSettingFragment.getResultFormatChoice());
                    }

                    finishOrWait();
                    return;
                }
                Utility.showMandatoryFieldToast(activityRef.get(), isValidCustomChoice);
                return;
            }

            // An upload model already exists, so the poll rides on the upload; only the custom
            // choice is checked again.
            String newText;
            if (pollSettingFragment.isCustomPollChoice()) {
                String customStr = pollSettingFragment.getCustomeTxt();
                newText = UiUtility.checkCustomChoiceValidity(customStr, activityRef.get());
            } else {
                newText = "";
            }
            if (newText.length() == 0) {
                if (projectFeed) {
                    String projectName = project.name;
                    String projectId = project.id;

                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", projectName, "", msg, projectId);
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                    feed.prjFeedVisibility = resolveAudience(project);
                } else {
                    String projectName = "";
                    String projectId = "";

                    String feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", projectName, "", msg, projectId);
                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, msg, projectId, projectName, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getMyImageUrl(), "", "", "", "false", 0, "false");
                    feed.prjFeedVisibility = "";
                }
                feed.feedRequestResponse = 1;

                applyPollSettings();

                MAUploadModel uploadModel = MAUploadModelQManager.getInstance().getModelById(this.uploadModel.modelId);
                ((Feed) uploadModel.modelObj).feedMessage = msg;
                ((Feed) uploadModel.modelObj).projectIdList = new ArrayList<>(projectIds);
                uploadModel.isSendClicked = true;

                // The feed request goes through the queue manager so it waits for the upload, and
                // it is still added to the caches at position 0.
                MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);

                if (EngageApp.getAppType() == 7)
                    FeedsCache.getInstance().addNotificationFeed(feed);

                finishOrWait();
                return;
            }
            // A non-empty validation result falls through to the single toast at the end of the
            // method.
            message = newText;
        } else {
            StringBuilder mandatoryMsg = new StringBuilder();
            CommonHelpers.appendContextStringAndText(ShareScreen.this, R.string.please_enter, mandatoryMsg, " ");
            message = mandatoryMsg.append(getString(R.string.str_poll_question)).toString();
        }
        Utility.showMandatoryFieldToast(activityRef.get(), message);
    }

    //Upload Model
    private void createUploadModel(Collection<? extends CustomGalleryItem> images) {
        // Null or empty image collections are ignored, so no upload model is created and the feed
        // or comment attachments stay untouched.
        if (images != null && images.size() > 0) {
            // The first call builds and queues a new model; later calls only extend the existing
            // one, so the feed or comment keeps one model for its whole lifetime.
            if (uploadModel == null) {

                // The screen type picks the owner of the upload: types 207, 224 and 229 attach to
                // comment2, type 230 has no owner object, and every other type attaches to the
                // feed as either a Story or a Feed.
                switch (screenType) {
                    case 207:
                    case 224:
                    case 229:
                        uploadModel = new MAUploadModel(comment2, images, commentId, "Comment", feedId);
                        break;
                    case 230:
                        uploadModel = new MAUploadModel(null, images, "", "File", "");

                        break;
                    default:
                        uploadModel = isShareStory ? new MAUploadModel(feed, images, feedId, "Story", feedId) : new MAUploadModel(feed, images, feedId, "Feed", feedId);
                        break;
                }
                MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);

                // Clearing the owner's attachments here means the list is rebuilt only from the
                // images passed in, so attachments present before the first upload model are
                // dropped.
                if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story")) {
                    feed.attachments.clear();
                } else if (uploadModel.modelType.equals("Comment")) {
                    comment2.attachments.clear();
                }

                //existing attachments code
                for (CustomGalleryItem image : images) {
                    Attachment attach = image.attachmemt;
                    //a bit trick to trigger multimedia upload for items whose upload was failed previously
                    if (attach.status == 2) {
                        // Status 2 is reset to -1 so that items whose upload failed before are
                        // sent again; every other status is left as it is.
                        attach.status = -1;
                    } else {
                        attach.status = attach.status;
                    }

                    if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story")) {
                        feed.attachments.add(attach);
                    } else if (uploadModel.modelType.equals("Comment")) {
                        comment2.attachments.add(attach);
                    }
                }
            } else {
                // The model is already queued, so its attachment list is updated in place instead
                // of creating a second model.
                uploadModel.updateModelAttachmentList(images);
                // Only a model whose status is 0 is handed back to the queue manager for
                // processing; a model in any other status just has its list updated.
                if (uploadModel.status == 0) {
                    MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
                }

                ArrayList<Attachment> tempList;
                // Only the exact type "Feed" is merged here, so a "Story" model gets no new feed
                // attachments on this path.
                if (uploadModel.modelType.equals("Feed")) {
                    if (feed.attachments != null && feed.attachments.size() > 0) {
                        // The lookup runs against a snapshot of the attachments that existed
                        // before this call, so duplicates within the images passed in are not
                        // caught against each other.
                        tempList = new ArrayList<>(feed.attachments);

                        Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + feed.attachments.size());

                        boolean isPresent;
                        for (CustomGalleryItem image : images) {
                            isPresent = false;
                            for (int j = 0; j < tempList.size(); j++) {
                                // Attachments are matched by url; an image whose url is already on
                                // the feed is skipped, so picking the same file twice does not add
                                // it twice.
                                if (tempList.get(j).url.equals(image.attachmemt.url)) {
                                    isPresent = true;
                                    break;
                                }
                            }
                            if (!isPresent) {
                                Attachment attachment = image.attachmemt;
                                if (attachment.status == 2) {
                                    attachment.status = -1;
                                } else {
                                    attachment.status = attachment.status;
                                }
                                Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                                feed.attachments.add(attachment);
                            } else {
                                Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                            }
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + feed.attachments.size());
                        tempList.clear();
                    } else {
                        // The feed had no attachments, so every image is added without checking
                        // for duplicates or resetting status 2.
                        feed.attachments = new ArrayList<>();

                        for (CustomGalleryItem image : images) {
                            Attachment attachment = image.attachmemt;
                            attachment.status = attachment.status;
                            feed.attachments.add(attachment);
                        }
                    }
                } else if (uploadModel.modelType.equals("Comment")) {
                    if (comment2.attachments != null && comment2.attachments.size() > 0) {
                        tempList = new ArrayList<>(comment2.attachments);

                        Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + comment2.attachments.size());

                        boolean isPresent;
                        for (CustomGalleryItem image : images) {
                            isPresent = false;
                            for (int j = 0; j < tempList.size(); j++) {
                                if (tempList.get(j).url.equals(image.attachmemt.url)) {
                                    isPresent = true;
                                    break;
                                }
                            }
                            if (!isPresent) {
                                Attachment attachment = image.attachmemt;
                                if (attachment.status == 2) {
                                    attachment.status = -1;
                                } else {
                                    attachment.status = attachment.status;
                                }
                                Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                                comment2.attachments.add(attachment);
                            } else {
                                Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                            }
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + comment2.attachments.size());
                        tempList.clear();
                    } else {
                        // This branch adds to comment2.attachments without creating the list, so
                        // the list must not be null when it is empty.
                        for (CustomGalleryItem image : images) {
                            Attachment attachment = image.attachmemt;
                            if (attachment.status == 2) {
                                attachment.status = -1;
                            } else {
                                attachment.status = attachment.status;
                            }
                            comment2.attachments.add(attachment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides or shows the idea-campaign title row, but only while the title view is tagged
     * post_an_idea.
     */
    private void updateIdeaCampaignTitle(final MModelVector<IdeaCampaign> list, boolean animate) {
        int viewConstant=Utility.getViewTag(findViewById(R.id.action_title_idea));
        if(viewConstant==R.string.post_an_idea) {
            // The row collapses only when there are no campaigns and no team is chosen in the
            // header; otherwise it is shown with a "select campaign" title.
            if (list.isEmpty() && !isHeaderTeamSelected) {
                if (animate) {//Collapse
                    ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(findViewById(R.id.title_layout_idea), getResources().getInteger(
                            android.R.integer.config_longAnimTime), 1, activityRef.get());
                    findViewById(R.id.title_layout_idea).startAnimation(expandCollapseAnimation);
                } else {
                    findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
                }

            } else {//Expand

                findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                CommonHelpers.appendContextStringAndText(ShareScreen.this, R.string.select_str, builder, " ");
                builder.append(getString(R.string.str_idea_campaign));
                String title = builder.toString();
                ((TextView) findViewById(R.id.action_title_idea)).setText(title);
            }
        }
    }

    /**
     * Once a conversation feed exists and topic-based DMs are off, the message becomes a comment
     * on that feed; otherwise it is sent as a new direct message.
     */
    private void sendComment(boolean isForwared) {

        if (createdFeedId != null && !ConfigurationCache.dmTopicBaseEnabled) {
            feedId = createdFeedId;
            // The extras are updated with the new feed id so later steps on this screen use the
            // created conversation.
            extras.putString("feedId", feedId);
            // Each new comment takes a fresh negative temporary id, for example -5 after -4, which
            // cannot clash with positive ids from the server.
            commentId = String.valueOf(--Constants.tempId);

            FeedCommentCreator feedComment = new FeedCommentCreator();
            comment2 = feedComment.createComment(commentId, "", Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()),
                    Utility.getFelixID(activityRef.get()), getMyImageUrl(), false, 0, false);

            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            // If the feed is not in the cache, a local direct-message feed is built and then read
            // back, so the comment has a parent to attach to.
            if (feed == null) {
                ArrayList<EngageUser> recipientList = selectedUsers;
                cacheDirectMessage(feedId, Engage.myFullName, "", Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), "", getMyImageUrl(), joinUserNames(recipientList), messageInput.isRichTextEnabled() ? "RICH" : "PLAIN");
                feed = FeedsCache.getInstance().getFeed(feedId);
            }
            if (feed != null)
                feed.comments.add(comment2);
            // gifList keeps exactly one entry, the first media path, each time a comment is sent.
            comment2.gifList.clear();

            comment2.gifList.add(getFirstMediaPath());
            if (comment2.attachments == null)
                comment2.attachments = new ArrayList<>();

            comment2.attachments.clear();

            if (attachmentItems.size() > 0) {
                for (int i = 0; i < attachmentItems.size(); i++) {
                    CustomGalleryItem attachment = attachmentItems.get(i);
                    // Attachments are added only if they are not already present, so a picked item
                    // is never listed twice.
                    if (!comment2.attachments.contains(attachment.attachmemt))
                        comment2.attachments.add(attachment.attachmemt);
                }
            }
            // An upload model that already exists is moved over to this comment: its owner,
            // lowercase "comment" type, id and feed id are all replaced.
            if (uploadModel != null) {
                uploadModel.modelObj = comment2;
                uploadModel.modelType = "comment";
                uploadModel.modelId = comment2.id;
                uploadModel.feedId = feedId;

                if (uploadModel.galleryList != null && !uploadModel.galleryList.isEmpty()) {
                    for (CustomGalleryItem img : uploadModel.galleryList) {
                        Attachment attach = img.attachmemt;
                        // Each gallery attachment is tagged with the new comment and feed ids so
                        // the upload result can be matched back to them.
                        attach.commentID = commentId;
                        attach.feedID = feedId;
                        comment2.attachments.add(attach);
                    }
                }
            }

            postComment(0);
        } else
            sendDirectMessage(isForwared);
    }

    private void updateActionButton(boolean isItemSelected, boolean isItemChanged) {
        // Only screen type 230 has a send button that depends on attachments; every other screen
        // type leaves it alone.
        if (screenType == 230) {
            Button sendWhileChat = headerBar.getActionButton();
            if (sendWhileChat != null) {
                boolean isActionEnabled;
                if (isItemSelected) {
                    // The button is enabled only when an item is selected, attachments exist and
                    // the button is currently disabled; otherwise nothing changes.
                    if (!(attachments.size() <= 0 || sendWhileChat.isEnabled())) {
                        isActionEnabled = true;
                    } else
                        return;
                } else {
                    // Deselecting disables the button only while it is enabled; a changed item
                    // disables it outright, and an unchanged item disables it only when no
                    // attachments remain.
                    isActionEnabled = false;
                    if (isItemChanged) {
                        if (!sendWhileChat.isEnabled()) {
                            return;
                        }
                    } else {
                        if (attachments.isEmpty()) {
                            if (!sendWhileChat.isEnabled()) {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
                sendWhileChat.setEnabled(isActionEnabled);
            }
        }
    }

}
