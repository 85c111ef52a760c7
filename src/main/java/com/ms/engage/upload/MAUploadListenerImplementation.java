/*
 * Receives upload callbacks for picked files and, once every attachment of a post, comment, task
 * or document batch has an outcome, sends the server request that publishes it. processModel
 * queues an UploadTransaction for each failed or waiting attachment, with this object as listener
 * and the CustomGalleryItem as extra info. OnUploadStarted reads that item back to mark the
 * attachment started, and onUploadFileHandled records the result, updates the docs, feed, comment
 * or task caches and counts outcomes. When the counts cover all attachments and the model's
 * isSendClicked is set, the matching sendRequestFor method builds the request, and some of them
 * remove the MAUploadModel from MAUploadModelQManager. User messages go through the current
 * BaseActivity handler, so a live activity is assumed throughout.
 */
package com.ms.engage.upload;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.MediaGalleryUploadScreen;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.docs.BaseDocsFragment;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MTransaction;

/**
 * Implements IFileUploadListener for the upload queue. For document files, fileUploadStatus 2
 * counts as success and 3 as failure. Attachments use the Attachment.UPLOAD_* constants instead.
 * The running and result states live on the cached objects, not in fields of this class.
 */
@SuppressWarnings("unchecked")
public class MAUploadListenerImplementation implements IFileUploadListener {
    /**
     * Weak handle to this instance, handed to each UploadTransaction in processModel as its
     * listener. The constructor sets it on every new object, because the field always starts null.
     */
    private WeakReference<MAUploadListenerImplementation> weakSelf;
    /**
     * Static, so each construction overwrites the tag for all instances; the literal holds only
     * until the first construction.
     */
    private static String logTag = "MAUPLIST";
    /**
     * Read once from the R.bool.isYard4App resource. When true, sendRequestForFeed passes the
     * current activity as the cache listener for P and W category requests.
     */
    private boolean isYardApp = false;

    /**
     * Dereferences both EngageApp.baseAppIntsance and the current BaseActivity, so both must be
     * live when an instance is created.
     */
    public MAUploadListenerImplementation() {
        if (weakSelf == null) {
            weakSelf = new WeakReference<MAUploadListenerImplementation>(this);
            logTag = Utility.getTag(EngageApp.baseAppIntsance.get().getApplicationContext(),
                    "MAUploadListenerImplementation", "MAUPLIST");
            isYardApp = BaseActivity.getBaseInstance().get().getResources().getBoolean(R.bool.isYard4App);
        }
    }

    /**
     * Called for each finished upload with the CustomGalleryItem and a status. The work runs in
     * stages: update the docs cache, close out a document batch, and hand owner-less attachments
     * to the current screen. For comment, feed or task attachments, it then copies the result into
     * the cached attachment, counts outcomes and sends the owning request once all are settled.
     */
    @Override
    public void onUploadFileHandled(Object _item, Object res) {
        Log.d("MAUploadListenerImplementation", "onUploadFileHandled BEGIN ");
        int status = 3;// fil_upload_fail
        // res is used through its string form. A blank string keeps the failure default 3, and any
        // other text must parse as an int. For example, res "2" gives status 2, while "abc" throws
        // NumberFormatException.
        if (!(res + "").trim().isEmpty()) {
            status = Integer.parseInt(res + "");
        }

        // _item must be a CustomGalleryItem or null, since the cast throws for any other type; att
        // is null whenever item is.
        CustomGalleryItem item = (CustomGalleryItem) _item;
        Attachment att = null;
        if (item != null) {
            att = item.attachmemt;
        }

        Log.d("MAUploadListenerImplementation",
                "onUploadFileHandled() att: " + att + ", att_status " + status);

        if (item != null) {
            MFile uploadedFile = item.uploadedTempFile;
            if (uploadedFile != null) {
                // An upload that succeeded (status 2) is added to the master docs list. A new
                // version takes the place of the file it replaces, there and in its folder.
                if (status == 2) {
                    // For a new version, the entry under oldVersionDocId is taken out before the
                    // new id is stored. Example: old doc 10 replaced by new doc 11 in folder 5
                    // leaves 11 in the map and drops the object for 10 from folder 5's files. The
                    // identity check keeps the new file if both keys held the same object.
                    Object replaced = uploadedFile.isNewVersion ? DocsCache.masterDocsList.remove(uploadedFile.oldVersionDocId) : null;
                    DocsCache.masterDocsList.put(uploadedFile.id, uploadedFile);
                    if (replaced != null && replaced != uploadedFile && DocsCache.masterDocsList.get(uploadedFile.parentDocID) instanceof MFolder)
                        ((MFolder) DocsCache.masterDocsList.get(uploadedFile.parentDocID)).files.removeIf(file -> file == replaced);
                }
            }
        }
        // Uploaded document files: notify the server once every file of the transaction is done
        if (item != null) {
            MFile uploadedFile = item.uploadedTempFile;
            if (uploadedFile != null) {
                boolean isCurrentUploadedFileIsNewVersion = uploadedFile.isNewVersion;
                // item.tag keys both the upload transaction map and, as a string, the upload model
                // queue.
                int tnxId = item.tag;
                String folderId = uploadedFile.parentDocID;
                // Document uploads share one MTransaction per batch, and its extraInfo holds every
                // MFile of that batch. The counts below therefore cover the whole batch, not just
                // the file that just reported.
                MTransaction transaction = Cache.fileUploadTransactionHashMap
                        .get(tnxId);
                if (transaction != null) {
                    Object obj = transaction.extraInfo;
                    if (obj != null) {
                        ArrayList<MFile> mediaGalleryUploadableFileList = (ArrayList<MFile>) obj;
                        int successCount = 0, failureCount = 0;
                        // OnUploadStarted sets fileUploadStatus to 0, which counts as neither
                        // failed nor succeeded, so a file still running holds the batch open.
                        for (int i = 0; i < mediaGalleryUploadableFileList.size(); i++) {
                            if (mediaGalleryUploadableFileList.get(i).fileUploadStatus == 3) {
                                failureCount++;
                            } else if (mediaGalleryUploadableFileList.get(i).fileUploadStatus == 2) {
                                successCount++;
                            }
                        }

                        Log.w(logTag, "File : successCount: " + successCount);
                        Log.w(logTag, "File : failureCount: " + failureCount);
                        MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(tnxId + "");
                        if (model != null) {
                            // The test passes once every file is either succeeded or failed.
                            // Example: 3 files with 2 succeeded and 1 failed gives 2 + 1 == 3, and
                            // the batch is closed. With 2 succeeded and 1 still at 0 the sum is 2,
                            // and it keeps waiting for the next callback.
                            if (successCount == mediaGalleryUploadableFileList.size() ||
                                    failureCount == mediaGalleryUploadableFileList.size() ||
                                    (successCount + failureCount) == mediaGalleryUploadableFileList.size()) {
                                // Plain uploads notify the parent folder. A new-version upload
                                // takes the else branch and uses the replaced document id from the
                                // transaction parameters.
                                if (!isCurrentUploadedFileIsNewVersion) {
                                    // getFileAttachmentsIds is read as a triple: element 0 is the
                                    // id string sent to the server, 1 a list of ids and 2 the file
                                    // names. The casts throw if that layout differs.
                                    Object[] obj_1 = Utility.getFileAttachmentsIds(mediaGalleryUploadableFileList);
                                    String attachmentIds = (String) obj_1[0];
                                    ArrayList<String> ids = (ArrayList<String>) obj_1[1];
                                    ArrayList<String> names = (ArrayList<String>) obj_1[2];
                                    if (ids.size() >= 0 && attachmentIds != null) {
                                        // A non-empty ids list alongside a non-null id string
                                        // posts the str_some_file_fail text to the activity
                                        // handler, and the request below is still sent with
                                        // attachmentIds.
                                        if (ids.size() > 0) {
                                            Message message = BaseActivity.baseIntsance.get().mHandler
                                                    .obtainMessage(
                                                            -1,
                                                            0,
                                                            0,
                                                            BaseActivity.baseIntsance.get().getString(
                                                                    R.string.str_some_file_fail));
                                            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
                                        }
                                        Log.w(logTag,
                                                "File : Send ROR request for current files"
                                                        + mediaGalleryUploadableFileList);
                                        // The parent folder decides the request shape, and
                                        // folderId must map to an MFolder or nothing, or the cast
                                        // throws. With a conversation id the names go in the
                                        // fourth argument, without one in the third. The server
                                        // check picks the list overload with a null context, or
                                        // the string overload that passes only the first name plus
                                        // the activity.
                                        MFolder condition = (MFolder) DocsCache.masterDocsList.get(folderId);
                                        boolean isCurrentServer = Utility
                                                .isCurrentSever(BaseActivity.baseIntsance.get());
                                        if (condition != null && condition.convId != null
                                                && !condition.convId.isEmpty()) {
                                            if (isCurrentServer) {
                                                RequestUtility.sendUploadFilesRequest(
                                                        folderId,
                                                        attachmentIds, new ArrayList<String>(),
                                                        names, null);
                                            } else {
                                                RequestUtility
                                                        .sendUploadFilesRequest(
                                                                folderId,
                                                                attachmentIds,
                                                                "",
                                                                names.get(0) + "",
                                                                BaseActivity.baseIntsance.get());
                                            }
                                        } else if (isCurrentServer) {
                                            RequestUtility.sendUploadFilesRequest(
                                                    folderId,
                                                    attachmentIds,
                                                    names, new ArrayList<String>(),
                                                    null);
                                        } else {
                                            RequestUtility.sendUploadFilesRequest(
                                                    folderId,
                                                    attachmentIds, names.get(0), "",
                                                    BaseActivity.baseIntsance.get());
                                        }
                                    } else {
                                        // With no id string, a non-empty ids list posts
                                        // str_none_file_uploaded and no request is sent.
                                        if (ids.size() > 0 && attachmentIds == null) {
                                            Message message = BaseActivity.baseIntsance.get().mHandler
                                                    .obtainMessage(
                                                            -1,
                                                            0,
                                                            0,
                                                            BaseActivity.baseIntsance.get().getString(
                                                                    R.string.str_none_file_uploaded));
                                            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
                                        }
                                    }
                                    // The model and the transaction map entry are dropped whether
                                    // or not a request went out.
                                    MAUploadModelQManager.getInstance()
                                            .removeModelFromQueue(model);
                                    Cache.fileUploadTransactionHashMap.remove(model.modelId);

                                } else {

                                    // requestParam[1] equal to "true", ignoring case, enables the
                                    // new-version notify, and requestParam[2] holds the id of the
                                    // document being replaced. The notify goes out only when the
                                    // ids list size differs from 1 and attachmentIds is non-null.
                                    String requestParam[] = transaction.requestParam;
                                    if (requestParam[1].equalsIgnoreCase("true")) {
                                        Object[] obj_1 = Utility.getFileAttachmentsIds(mediaGalleryUploadableFileList);
                                        String attachmentIds = (String) obj_1[0];
                                        ArrayList<String> ids = (ArrayList<String>) obj_1[1];
                                        if (ids.size() != 1 && attachmentIds != null) {
                                            Log.w(logTag, "File : Send ROR request for upload new version of file" + mediaGalleryUploadableFileList);
                                            String oldVersionDocId = requestParam[2];

                                            RequestUtility.sendUploadNewVersionOfFileNotifyRequest(
                                                    BaseActivity.baseIntsance.get(),
                                                    BaseActivity.baseIntsance.get(),
                                                    attachmentIds,
                                                    oldVersionDocId);
                                        }
                                    }
                                    MAUploadModelQManager.getInstance()
                                            .removeModelFromQueue(model);
                                    Cache.fileUploadTransactionHashMap.remove(model.modelId);
                                }


                            }
                        }
                    }
                }
            }
        }

        if (att != null) {
            // An attachment with no comment, feed or task id is not tied to any cached post. Only
            // the current share, docs, docs-list or media gallery upload screen handles it, and the
            // per-owner counting below is skipped.
            if ((att.commentID == null || att.commentID.isEmpty()) &&
                    (att.feedID == null || att.feedID.isEmpty()) &&
                    (att.taskID == null || att.taskID.isEmpty())) {
                // Requires a live current activity. The first matching screen type gets the raw
                // callback, and DocsListView forwards it only when its current fragment is a
                // BaseDocsFragment.
                if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
                    if (BaseActivity.getBaseInstance().get() instanceof ShareScreen) {
                        ((ShareScreen) BaseActivity.getBaseInstance().get()).onUploadFileHandled(_item, res);
                    } else if (BaseActivity.getBaseInstance().get() instanceof DocsBaseActivity) {
                        ((DocsBaseActivity) BaseActivity.getBaseInstance().get()).onUploadFileHandled(_item, res);
                    } else if (BaseActivity.getBaseInstance().get() instanceof DocsListView && ((DocsListView) BaseActivity.getBaseInstance().get()).getCurrentFragment() != null && ((DocsListView) BaseActivity.getBaseInstance().get()).getCurrentFragment() instanceof BaseDocsFragment) {
                        ((DocsListView) BaseActivity.getBaseInstance().get()).getCurrentFragment().onUploadFileHandled(_item, res);
                    } else if (BaseActivity.getBaseInstance().get() instanceof MediaGalleryUploadScreen) {
                        ((MediaGalleryUploadScreen) BaseActivity.getBaseInstance().get()).onUploadFileHandled(_item, res);
                    }
                }

                Log.d("MAUploadListenerImplementation", "onUploadFileHandled END ");
                // Returning here means the cancel-status check at the end of the method is not
                // reached for owner-less attachments.
                return;
            }
        }

        // Counts of the owner's attachments in the success and failure states, taken after the
        // current result is copied in.
        int successCount = 0, failureCount = 0;
        // Cached attachment matching the uploaded one, if any
        Attachment updatedAtt = null;

        // A story being shared from ShareScreen gets the raw callback and skips every cache update
        // and the cancel-status check. Unlike the branch above, this assumes getBaseInstance() and
        // its referent are non-null.
        if ((BaseActivity.getBaseInstance().get() instanceof ShareScreen)
                && ((ShareScreen) BaseActivity.getBaseInstance().get()).isShareStory) {
            ((ShareScreen) BaseActivity.getBaseInstance().get()).onUploadFileHandled(_item, res);
        } else {
            // Ownership is tested in the order comment, feed, task. An attachment with both
            // commentID and feedID is handled as a comment, and feedID is used to find the parent
            // feed.
            if (att != null && att.commentID != null && !att.commentID.equals("")) {// Comment
                String commentID = att.commentID;
                Feed f = FeedsCache.getInstance().getFeed(att.feedID);
                Comment c = null;
                if (f != null) {
                    c = f.comments.getElement(commentID);
                }

                // When Cache.tempCommentList has entries, its lookup replaces the comment found on
                // the feed, even when that lookup returns null.
                if (!Cache.tempCommentList.isEmpty()) {
                    c = Cache.tempCommentList.getElement(commentID);
                }


                if (c != null && c.attachments != null && (c.attachments.size() > 0)) {

                    for (int i = 0; i < c.attachments.size(); i++) {
                        // Cached and uploaded attachments are matched by url. The first match
                        // takes the server id and status, so two attachments with the same url
                        // resolve to the first one only.
                        if (c.attachments.get(i).url.equals(att.url)) {
                            updatedAtt = c.attachments.get(i);
                            updatedAtt.id = item.attachmemt.id;
                            updatedAtt.status = item.attachmemt.status;
                            break;
                        }
                    }

                    for (int i = 0; i < c.attachments.size(); i++) {
                        if ((c.attachments.get(i).status == Attachment.UPLOAD_SUCCESS)) {
                            successCount++;
                        } else if (c.attachments.get(i).status == Attachment.UPLOAD_FAILURE) {
                            failureCount++;
                        }
                    }

                    Log.w(logTag, "Comment : successCount: " + successCount);
                    Log.w(logTag, "Comment : failureCount: " + failureCount);

                    // The model is looked up by comment id; without one, nothing is sent or
                    // redrawn.
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(item.attachmemt.commentID);
                    if (model != null) {
                        // Once isSendClicked is set, the request waits for the last outcome.
                        // Before that, each result only refreshes the ShareScreen progress cell
                        // identified by customGalleryItemId.
                        if (model.isSendClicked) {
                            if ((successCount == c.attachments.size())
                                    || (failureCount == c.attachments.size())
                                    || (successCount + failureCount == c.attachments.size())) {
                                // A non-empty colleagueIds string turns the comment into an
                                // add-coworker request instead of a plain comment.
                                if (model.colleagueIds != null && model.colleagueIds.length() > 0) {
                                    Log.w(logTag, "Comment : send request for add coworker");
                                    sendRequestForAddCoworker(model.colleagueIds, c, f);
                                } else {
                                    Log.w(logTag, "Comment : send request for current comment");
                                    // If the feed is not cached, the attachment's own feedID is
                                    // used as the target.
                                    sendRequestForComment(c, f != null ? f.feedId : att.feedID);
                                }
                            }
                        } else {
                            if (updatedAtt != null && BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && BaseActivity.getBaseInstance().get() instanceof ShareScreen) {
                                ((ShareScreen) BaseActivity.getBaseInstance().get()).updateProgressUI(updatedAtt.customGalleryItemId, updatedAtt.status);
                            }
                        }
                    }
                }
            } else if (att != null && att.feedID != null && !att.feedID.equals("")) {// Feed.

                String feedID = att.feedID;
                Feed f = FeedsCache.getInstance().getFeed(feedID);
                if (f != null && (f.attachments != null) && f.attachments.size() > 0) {
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(feedID);
                    // For a Story model the feed's attachments are replaced by this single
                    // attachment, so the counts below see only it, and updatedAtt stays null.
                    // Other models update the matching entry by url.
                    if (model != null && model.modelType != null && model.modelType.equals("Story")) {
                        f.attachments.clear();
                        f.attachments.add(att);
                    } else {
                        for (int i = 0; i < f.attachments.size(); i++) {
                            if (f.attachments.get(i).url.equals(att.url)) {
                                updatedAtt = f.attachments.get(i);
                                updatedAtt.id = item.attachmemt.id;
                                updatedAtt.status = item.attachmemt.status;
                                break;
                            }
                        }
                    }


                    for (int i = 0; i < f.attachments.size(); i++) {
                        if ((f.attachments.get(i).status == Attachment.UPLOAD_SUCCESS)) {
                            successCount++;
                        } else if (f.attachments.get(i).status == Attachment.UPLOAD_FAILURE) {
                            failureCount++;
                        }
                    }
                    Log.w(logTag, "Feed : successCount: " + successCount);
                    Log.w(logTag, "Feed : failureCount: " + failureCount);
                    if (model != null) {
                        if (model.isSendClicked) {
                            if ((successCount == f.attachments.size())
                                    || (failureCount == f.attachments.size())
                                    || (successCount + failureCount == f.attachments.size())) {
                                Log.w(logTag, "Feed : Send request for current feed");
                                // Sent as a first send, so both isResend and isScheduledFile are
                                // false.
                                sendRequestForFeed(f, false, false);
                            }
                        } else {
                            if (updatedAtt != null && BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && BaseActivity.getBaseInstance().get() instanceof ShareScreen) {
                                ((ShareScreen) BaseActivity.getBaseInstance().get()).updateProgressUI(updatedAtt.customGalleryItemId, updatedAtt.status);
                            }

                        }
                    }

                }
            } else if (att != null && att.taskID != null && !att.taskID.equals("")) {// Task
                String taskId = att.taskID;
                // Tasks are looked up in TaskCache.master by id. A task that is not cached, or
                // that has no attachments, is left alone.
                AdvancedTask f = TaskCache.master.get(taskId);
                if (f != null && (f.attachments != null) && f.attachments.size() > 0) {
                    for (int i = 0; i < f.attachments.size(); i++) {
                        if (f.attachments.get(i).url.equals(att.url)) {
                            updatedAtt = f.attachments.get(i);
                            updatedAtt.id = item.attachmemt.id;
                            updatedAtt.status = item.attachmemt.status;
                            break;
                        }
                    }
                    for (int i = 0; i < f.attachments.size(); i++) {
                        if ((f.attachments.get(i).status == Attachment.UPLOAD_SUCCESS)) {
                            successCount++;
                        } else if (f.attachments.get(i).status == Attachment.UPLOAD_FAILURE) {
                            failureCount++;
                        }
                    }

                    Log.w(logTag, "Task : successCount: " + successCount);
                    Log.w(logTag, "Task : failureCount: " + failureCount);
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(taskId);
                    if (model != null) {
                        if (model.isSendClicked) {
                            if ((successCount == f.attachments.size())
                                    || (failureCount == f.attachments.size())
                                    || (successCount + failureCount == f.attachments.size())) {
                                Log.w(logTag, "Task : send request for current task");
                                sendRequestForTask(f);
                            }
                        } else {
                            // For tasks, progress refreshes go to AdvancedTaskDetails rather than
                            // ShareScreen.
                            if (updatedAtt != null && BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && BaseActivity.getBaseInstance().get() instanceof AdvancedTaskDetails) {
                                ((AdvancedTaskDetails) BaseActivity.getBaseInstance().get()).updateProgressUI(updatedAtt.customGalleryItemId, updatedAtt.status);
                            }

                        }
                    }
                }
            }

            // The media gallery screen receives every owned-attachment result as well, after the
            // cache work above.
            if (BaseActivity.getBaseInstance().get() instanceof MediaGalleryUploadScreen) {
                ((MediaGalleryUploadScreen) BaseActivity.getBaseInstance().get()).onUploadFileHandled(_item, res);
            }

            // Statuses 3, 1 and 1003 route to OnUploadCancel. Status 3 includes the default taken
            // when res was blank.
            if (status == 3 || status == 1 || status == 1003) {
                OnUploadCancel();
            }
        }

        Log.d("MAUploadListenerImplementation", "onUploadFileHandled END ");
    }

    /**
     * Called when an upload begins. transaction must be the ThreadTask whose transaction extraInfo
     * is the CustomGalleryItem stored by processModel, and mediaGalleryItem must box an Integer
     * view id; otherwise the casts throw.
     */
    @Override
    public void OnUploadStarted(Object transaction, Object mediaGalleryItem) {
        ThreadTask task = (ThreadTask) transaction;
        CustomGalleryItem customGalleryItem = (CustomGalleryItem) task.threadModel.getTransaction().extraInfo;
        Attachment att = customGalleryItem.attachmemt;
        att.viewId = (int) mediaGalleryItem;
        att.task = task;
        // UPLOAD_STARTED is neither the success nor the failure state, so the owner counts in
        // onUploadFileHandled keep waiting for this attachment.
        att.status = Attachment.UPLOAD_STARTED;

        if (customGalleryItem.uploadedTempFile != null) {
            // Status 0 is neither 2 nor 3, so the document batch in onUploadFileHandled stays open
            // until this file reports.
            customGalleryItem.uploadedTempFile.fileUploadStatus = 0;
            customGalleryItem.uploadedTempFile.task = task;
            customGalleryItem.uploadedTempFile.viewId = att.viewId;
        }


        // Only one screen gets the progress hook. DocsBaseActivity receives the MFile, which is
        // null for items that are not document uploads.
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            if (BaseActivity.getBaseInstance().get() instanceof ShareScreen) {
                ((ShareScreen) BaseActivity.getBaseInstance().get()).setProgressUI(att);
            } else if (BaseActivity.getBaseInstance().get() instanceof AdvancedTaskDetails) {
                ((AdvancedTaskDetails) BaseActivity.getBaseInstance().get()).setProgressUI(att);
            } else if (BaseActivity.getBaseInstance().get() instanceof DocsBaseActivity) {
                ((DocsBaseActivity) BaseActivity.getBaseInstance().get()).setProgressUI(customGalleryItem.uploadedTempFile);
            }
        }

        // An owner-less attachment also forwards the start event itself to ShareScreen.
        if ((att != null) && (((att.commentID == null || att.commentID.isEmpty())&&
                (att.feedID == null || att.feedID.isEmpty()) &&
                (att.taskID == null || att.taskID.isEmpty())))) {
            if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
                if (BaseActivity.getBaseInstance().get() instanceof ShareScreen) {
                    ((ShareScreen) BaseActivity.getBaseInstance().get()).OnUploadStarted(transaction, mediaGalleryItem);
                }
            }
        }
    }

    /**
     * The body is empty, so the cancel statuses that onUploadFileHandled routes here cause no
     * further work in this class.
     */
    @Override
    public void OnUploadCancel() {

    }

    @Override
    public void OnUploadSuccess(Object response) {

    }

    @Override
    public void OnUploadFailure(String response) {

    }

    /**
     * Queues an upload for each picked attachment that failed or has not been sent, walking the
     * gallery list from its end. A null or empty model returns at once, and entries without an
     * attachment are skipped.
     */
    public void processModel(MAUploadModel model) {
        if (model == null || model.galleryList == null || (model.galleryList.size() <= 0))
            return;

        for (int j = model.galleryList.size() - 1; j >= 0; j--) {
            CustomGalleryItem cItem = model.galleryList.get(j);
            Attachment att = cItem.attachmemt;
            if (att == null)
                continue;
            // Queue only failed or not yet sent attachments
            if (att.status == Attachment.UPLOAD_FAILURE ||
                    att.status == Attachment.WAITING) {
                // URLs are chosen in order. Story uploads go to the StoryCollection folder path.
                // Items without a document MFile use the plain upload URL. Document items get
                // visibility and folder parameters. Example: a MEDIA_GALLERY model with feedId 55
                // appends &is_visible=N&folder_type=C&conversation_id=55, and without a feedId it
                // appends &is_visible=N&folder_type=N. Any other type appends
                // &is_visible=Y&folder_id= and the parent id.
                String upload_url = "";
                if (model.modelType != null && model.modelType.equals("Story")) {
                    upload_url = FileUtility.getFileUploadUrl() + "&folderPath=_systemincludes/StoryCollection";
                } else if (cItem.uploadedTempFile == null) {
                    upload_url = FileUtility.getFileUploadUrl();
                } else {
                    // modelType must be non-null on this path, since equals is called on it
                    // whenever the item carries an MFile.
                    upload_url = FileUtility.getFileUploadUrl() +
                            (model.modelType.equals("MEDIA_GALLERY") ?
                                    "&is_visible=N" + ((model.feedId != null && !model.feedId.isEmpty()) ?
                                            "&folder_type=C&conversation_id=" + model.feedId :
                                            "&folder_type=N") :
                                    "&is_visible=Y&folder_id=" + cItem.uploadedTempFile.parentDocID);

                }
                // A new version overrides every URL chosen above, using getUploadUrl with
                // replace_attachment_id set to the old document id.
                if (cItem.uploadedTempFile != null && cItem.uploadedTempFile.isNewVersion) {
                    upload_url = FileUtility.getUploadUrl() + "&is_visible=Y&fileAction=upload_new_version&replace_attachment_id=" + cItem.uploadedTempFile.oldVersionDocId;
                }

                // A type 32 transaction. Its params carry the URL, local path and file name, this
                // instance receives the callbacks, and the CustomGalleryItem is the extra info
                // that OnUploadStarted reads back from the transaction.
                UploadTransaction waitingTransaction = new UploadTransaction(32,
                        new String[]{upload_url, cItem.sdcardPath, "DEADBEEF",
                                cItem.fileName},
                        weakSelf.get(), cItem);
                TransactionQManager.getInstance().addUploadAttToQueue(
                        waitingTransaction);
            }

        }
    }

    /**
     * Removes one picked item's attachment from the upload queue.
     */
    public void removeAttachmentFromPickedModel(CustomGalleryItem pickerItem) {
        Log.d("MAUploadListenerImplementation", "removeAttachmentFromPickedModel() remove item");
        TransactionQManager.getInstance().removeAttachment(pickerItem.attachmemt);
    }

    /**
     * Removes each attachment in model.removedList from the queue. removedList must be non-null,
     * since its size is logged first.
     */
    public void removeAttachmentFromPickedModel(MAUploadModel model) {
        Log.d("MAUploadListenerImplementation", "removeAttachmentFromPickedModel() model.removedList.size(): " + model.removedList.size());
        for (CustomGalleryItem pickerItem : model.removedList) {
            TransactionQManager.getInstance().removeAttachment(pickerItem.attachmemt);
        }
    }

    /**
     * Publishes a feed once its attachments are settled; getAttachmentIds supplies the id string
     * and an ids list. A non-empty ids list stops the send. The user is told, feedRequestResponse
     * is set to 3, and a handler message with what 2, both args -203 and the feed id is posted.
     * With an empty list and an id string, feedType and category pick the request, and the model
     * is removed from the queue afterwards in every case.
     */
    public void sendRequestForFeed(Feed fd, boolean isResend, boolean isScheduledFile) {
        Object[] object = Utility.getAttachmentIds(fd);
        String attachmentIds = (String) object[0];
        ArrayList<String> ids = (ArrayList<String>) object[1];
        if (ids.size() > 0 && attachmentIds == null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 1, 1,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_none_attach_uploaded));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
            fd.feedRequestResponse = 3;
            message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(2,
                    -203, -203, fd.id);
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        } else if (ids.size() > 0 && attachmentIds != null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 1, 1,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_some_attach_fail));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
            fd.feedRequestResponse = 3;
            message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(2,
                    -203, -203, fd.id);
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        } else if (attachmentIds != null) {
            String gif_url = "";
            // Only the first entry of gifList is sent.
            if (!fd.gifList.isEmpty()) {
                gif_url = fd.gifList.get(0);
            }

            // feedType is compared ignoring case: FAV, WAL and GRP each have their own request.
            // Any other type is cast to DirectMessage, so such feeds must be DirectMessage
            // instances.
            if (fd.feedType.equalsIgnoreCase("FAV")) {
                RequestUtility.sendFeedRequest(attachmentIds,
                        fd.feedMessage, fd.feedId,
                        gif_url, getHashtagIdsString(fd.hashTags),
                        null);
            } else if (fd.feedType.equalsIgnoreCase("WAL")) {
                RequestUtility.sendColleagueWallRequest(attachmentIds,
                        fd.feedMessage, fd.toUserId, fd.feedId,
                        gif_url, getHashtagIdsString(fd.hashTags),
                        null);
            } else if (fd.feedType.equalsIgnoreCase("GRP")) {
                // Within GRP, each category value below maps to its own RequestUtility call, with
                // an empty category going to sendTeamRequest. A null or unmatched category sends
                // nothing, though the model is still removed.
                if (fd.category != null && fd.category.equalsIgnoreCase("")) {
                    RequestUtility.sendTeamRequest(attachmentIds,
                            fd.feedMessage, fd.teamTypeRequest,
                            fd.projectIdList, fd.feedId,
                            fd.prjFeedVisibility, gif_url,
                            null, fd.isAcknowledge, getHashtagIdsString(fd.hashTags));
                } else if (fd.category != null
                        && fd.category.equalsIgnoreCase("Q")) {
                    // The title resource switches to share_with_team when the feed has a
                    // conversation id.
                    int title = R.string.to_all_my_followers;
                    if (fd.convId != null && !fd.convId.equalsIgnoreCase("")) {
                        title = R.string.share_with_team;
                    }
                    RequestUtility.sendQuestionFeedRequest(attachmentIds,
                            fd.feedMessage, title, fd.projectIdList,
                            fd.prjFeedVisibility, fd.feedId,
                            gif_url, getHashtagIdsString(fd.hashTags),
                            null);
                } else if (fd.category != null
                        && fd.category.equalsIgnoreCase("I")) {
                    // Only this request runs the message through Utility.encodeChars before
                    // sending, and it passes "false" as a fixed flag.
                    RequestUtility.sendIdeaRequest(attachmentIds,
                            Utility.encodeChars(fd.feedMessage), fd.ideaTitle, "false",
                            fd.feedId,
                            null, fd.ideaCampId, fd.convId);
                } else if (fd.category != null
                        && fd.category.equalsIgnoreCase("O")) {
                    int title = R.string.to_all_my_followers;
                    if (fd.convId != null && !fd.convId.equalsIgnoreCase("")) {
                        title = R.string.share_with_team;
                    }
                    String pollOptions = "";
                    // Custom labels are joined with commas by Utility.encodeString. Without them
                    // an empty string is sent and the custom-label flag is NO.
                    if (fd.hasCustomLabels) {
                        pollOptions = Utility.encodeString(
                                fd.pollOptionsList, ",");
                    }
                    RequestUtility.sendCreatePollFeedRequest(fd.feedMessage,
                            fd.projectIdList, fd.prjFeedVisibility,
                            fd.pollMultiplVoteAllowed ? "YES" : "NO",
                            fd.pollCloseTime,
                            pollOptions, fd.hasCustomLabels ? "YES" : "NO",
                            fd.pollCommentAllowed ? "YES" : "NO",
                            attachmentIds, title, fd.feedId, null,
                            fd.pollNotifyVoteAllowed,
                            getHashtagIdsString(fd.hashTags),
                            fd.chartResultFormat);

                } else if (fd.category != null
                        && fd.category.equalsIgnoreCase("P")) {
                    int title = R.string.to_everyone;
                    Project pro = null;
                    // The team Project is looked up first in MATeamsCache and then in its search
                    // list. It stays null when there is no conversation id or neither lookup finds
                    // it.
                    if (fd.convId != null && !fd.convId.equalsIgnoreCase("")) {
                        title = R.string.share_with_team;
                        pro = MATeamsCache.getInstance().getProject(fd.convId);
                        if (pro == null) {
                            pro = MATeamsCache.getProjectFromSearchList(fd.convId);
                        }
                    }
                    String isCompanyMustRead = "N";
                    String isAnnouncement = "N";

                    if (fd.isCompanyMustRead) {
                        isCompanyMustRead = "Y";
                    }
                    if (fd.isAnnouncement) {
                        isAnnouncement = "Y";
                    }
                    String ccTeamIds = "";
                    // cc team ids are the keys of ccTeamDataMap joined by commas. For example,
                    // keys 3 and 8 give "3,8", in the map's iteration order.
                    if (!fd.ccTeamDataMap.isEmpty()) {
                        ccTeamIds = TextUtils.join(",", fd.ccTeamDataMap.keySet());
                    }

                    ICacheModifiedListener cacheListener = null;
                    // When isYardApp is true, the current activity is cast to
                    // ICacheModifiedListener, so it must implement that interface.
                    if (isYardApp) {
                        cacheListener = (ICacheModifiedListener) BaseActivity.getBaseInstance().get();
                    }
                    // msgContentType is sent only to servers passing isServerVersion13_1. isSad
                    // sends "Scheduled", and isResend and isScheduledFile pass straight through.
                    RequestUtility.sendWritePostRequest(attachmentIds,
                            fd.feedMessage, title, pro, fd.prjFeedVisibility,
                            fd.feedId, fd.ideaTitle, fd.areCommentsEnabled ? "Y" : "N",
                            isCompanyMustRead, fd.mustReadAckOption,
                            isAnnouncement, fd.expireOption, fd.expireOn, cacheListener,
                            ccTeamIds, Utility.isServerVersion13_1((Context) BaseActivity.getBaseInstance().get()) ? fd.msgContentType : "",
                            fd.isPostVoiceEnabled ? "1" : "0", fd.isSad ? "Scheduled" : "", fd.feedEventStartDate, fd.pollCloseTime, fd.isEdited, fd.feedEventID, fd.isMention,
                            fd.isFeedArchived, fd.icon_url, fd.postCategories, fd.featuredImageUrl, isResend, isScheduledFile);

                } else if (fd.category != null && fd.category.equalsIgnoreCase("W")) {

                    ICacheModifiedListener cacheListener = null;

                    if (isYardApp) {
                        cacheListener = (ICacheModifiedListener) BaseActivity.getBaseInstance().get();
                    }
                    RequestUtility.sendCreateWikiRequest(attachmentIds,
                            fd.title, fd.feedMessage, fd.convId,
                            cacheListener, fd.isEdited, fd.postVoiceUrl, fd.isSad, fd.iconProperties, fd.colorCode);

                } else if (fd.category != null
                        && fd.category.equalsIgnoreCase("S")) {
                    RequestUtility.sendIdeaCampaignRequest(attachmentIds,
                            fd.title, fd.feedMessage, fd.convId, null);
                } else if (fd.category != null
                        && fd.category.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                    // The two replaces strip the outer bracket and quote pairs from the id string,
                    // so ["12"] becomes 12.
                    attachmentIds = attachmentIds.replace("[\"", "");
                    attachmentIds = attachmentIds.replace("\"]", "");
                    RequestUtility.sendUpdateStoryRequest(null, fd.id, fd.feedMessage,
                            fd.convName, attachmentIds);
                }
            } else {
                DirectMessage dm = (DirectMessage) fd;
                // msgContentType goes only to servers passing isServerVersion13_00; otherwise an
                // empty string is sent.
                RequestUtility.sendDirectMessageRequest(attachmentIds,
                        dm.feedMessage, dm.toUsers, dm.id, gif_url,
                        dm.dmSubject, dm.isDraft,
                        null, Utility.isServerVersion13_00((Context) BaseActivity.getBaseInstance().get()) ? dm.msgContentType : "", dm.isAcknowledge);
            }
        }
        // Removal runs after every branch above, including those that sent nothing.
        MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(fd.id);
        MAUploadModelQManager.getInstance().removeModelFromQueue(model);
    }

    /**
     * Sends a comment once its attachments are settled. Unlike feeds, a non-empty ids list with a
     * non-null id string still sends after the str_some_attach_fail message. Only a null id string
     * stops the send, and the upload model is not removed here.
     */
    public void sendRequestForComment(Comment commentInfo, String feedID) {
        Object[] object = Utility.getAttachmentIds(commentInfo);
        String attachmentIds = (String) object[0];
        ArrayList<String> ids = (ArrayList<String>) object[1];
        if (ids.size() > 0 && attachmentIds == null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_none_attach_uploaded));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        } else if (ids.size() > 0 && attachmentIds != null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_some_attach_fail));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        }

        if (attachmentIds != null) {
            String ckeditorData = "";
            // The content type is included only when the server passes isServerVersion13_00;
            // otherwise an empty string goes.
            if (Utility.isServerVersion13_00((Context) BaseActivity.getBaseInstance().get())) {
                ckeditorData = commentInfo.msgContentType;
            }
            RequestUtility.sendFeedCommentRequest(attachmentIds,
                    commentInfo.fullMessage, feedID,
                    commentInfo, null, ckeditorData);
        }
    }

    /**
     * Same outcome checks and messages as sendRequestForComment, but the request posts a reply to
     * repliedWithComment and passes attachmentIds last.
     */
    public void sendRequestForCommentReply(Comment commentInfo, String feedID,
                                           Comment repliedWithComment) {
        Object[] object = Utility.getAttachmentIds(commentInfo);
        String attachmentIds = (String) object[0];
        ArrayList<String> ids = (ArrayList<String>) object[1];
        if (ids.size() > 0 && attachmentIds == null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_none_attach_uploaded));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        } else if (ids.size() > 0 && attachmentIds != null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_some_attach_fail));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        }

        if (attachmentIds != null) {
            String ckeditorData = "";
            if (Utility.isServerVersion13_00((Context) BaseActivity.getBaseInstance().get())) {
                ckeditorData = commentInfo.msgContentType;
            }
            RequestUtility.sendReplyOnCommentRequest(commentInfo.fullMessage, feedID, commentInfo, repliedWithComment, null, ckeditorData, attachmentIds);
        }
    }

    /**
     * Sends the comment as an add-coworker request with colleagueIds. A non-empty ids list with no
     * id string returns right after the message, and a null id string always stops the send.
     * feedInfo is null when the parent feed was not cached.
     */
    public void sendRequestForAddCoworker(String colleagueIds, Comment commentInfo, Feed feedInfo) {
        Object[] object = Utility.getAttachmentIds(commentInfo);
        String attachmentIds = (String) object[0];
        ArrayList<String> ids = (ArrayList<String>) object[1];

        if (ids.size() > 0 && attachmentIds == null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_none_attach_uploaded));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
            return;
        } else if (ids.size() > 0 && attachmentIds != null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_some_attach_fail));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        }

        if (attachmentIds == null) {
            return;
        }
        RequestUtility.sendAddCoworkerRequest(attachmentIds, colleagueIds,
                commentInfo.fullMessage, feedInfo, commentInfo, null);
    }

    /**
     * Creates the task even when no id string is available. A null value becomes "[]", so the task
     * is sent with an empty attachment list after the user message. The model for the task id is
     * then removed from the queue.
     */
    public void sendRequestForTask(AdvancedTask task) {
        Object[] object = Utility.getAttachmentIds(task);
        String attachmentIds = (String) object[0];
        ArrayList<String> ids = (ArrayList<String>) object[1];
        if (ids.size() > 0 && attachmentIds == null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_none_attach_uploaded));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        } else if (ids.size() > 0 && attachmentIds != null) {
            Message message = BaseActivity.baseIntsance.get().mHandler.obtainMessage(
                    -1, 0, 0,
                    BaseActivity.baseIntsance.get().getString(
                            R.string.str_some_attach_fail));
            BaseActivity.baseIntsance.get().mHandler.sendMessage(message);
        }

        if (attachmentIds == null) {
            attachmentIds = "[]";
        }
        RequestUtility.sendCreateTaskRequest(task, null, attachmentIds, getHashtagIdsString(task.hashTags));
        MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(task.id);
        MAUploadModelQManager.getInstance().removeModelFromQueue(model);

    }

    /**
     * Builds the hashtag id list only for servers passing isServerVersion14_2; otherwise, or for
     * an empty list, it returns "". Example: ids 4 and 9 build "4,9,", the trailing comma is cut,
     * and the result is "[4,9]". hashTags must be non-null when the version check passes.
     */
    private String getHashtagIdsString(ArrayList<HashtagModel> hashTags) {
        if (Utility.isServerVersion14_2(EngageApp.baseAppIntsance.get().getApplicationContext())) {
            StringBuilder s = new StringBuilder();
            for (HashtagModel hashObj : hashTags) {
                s.append(hashObj.id);
                s.append(",");
            }

            // Cuts the comma that the loop leaves after the last id.
            if (!s.toString().isEmpty()) {
                s.replace(s.length() - 1, s.length(), "");
            }

            if (!s.toString().isEmpty()) {
                return "[" + s.toString() + "]";
            }
        }
        return "";
    }

}
