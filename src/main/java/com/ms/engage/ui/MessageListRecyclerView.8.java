package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    protected View.OnClickListener clickListener;
    private SoftReference<CustomImageView> previewImageRef;
    private MediaPlayer mediaPlayer;
    private int currentAudioIndex, playingPosition;
    private RecyclerView.ViewHolder audioHolder;
    private boolean isPlaying;
    private boolean isAudioPaused;
    private static SimpleExoPlayer exoPlayer;
    private ImageView audioIconView;
    private LayoutTransition layoutTransition;
    private CustomImageView attachmentImage;
    private EngageMMessage playingMessage;
    Drawable placeholderDrawable = null;
    private WaveFormView waveFormView;
    private boolean hasHeaderbar = false;
    private boolean autoPlayEnabled;
    Handler uiHandler;
    private boolean highlightPending;
    private boolean autoPlay = false;
    protected Context context;
    protected MConversation chat;
    private EffectAnimationListener effectAnimationListener;
    protected Activity activity;

    interface EffectAnimationListener {
        void playEffectAnimation(String effect);
    }

    private void bindAudioChatItem(RightAudioChatItemHolder holder, EngageMMessage message, int position) {
        holder.messageContainer.setVisibility(View.VISIBLE);
        ((View) holder.messageContainer).setTag(message);
        highlightItem(position, (ViewGroup) holder.messageContainer);
        bindMessageSelection(message, (ViewGroup) holder.messageContainer, holder.selectionCheckBox);

        if (message.sender != null) {
            EngageUser myUser = Engage.myUser;
        }
        updateTickIcon(message, holder.statusView, holder.bubbleLayout, holder.contentView);

        updateAckStatusViews(message, holder.messageLayout, holder.ackLabelText, holder.ackLayout, holder.ackCountText, holder.messageText, holder.ackIcon);

        setAckBottomMessage(message, holder.ackCountText, holder.messageText, holder.ackView);

        setupMessageFooter(message, holder.footerLayout, holder.messageText, holder.messageContainer);

        setTimeText(holder.timeText, message.dateTime);
        bindReactionCounts(message, holder.reactionsLayout, holder.firstReaction, holder.secondReaction, holder.thirdReaction, holder.reactionCountLayout, holder.reactionCountText, holder.addReactionView, holder.reactionsDivider);

        holder.messageLayout.setVisibility(View.VISIBLE);

        // Messages with ackType 3 get a wider waveform and progress bar (215dp against 180dp),
        // leaving room for the acknowledgement row inside the full-width bubble.
        if (message.messageAckType == 3) {
            holder.waveFormView.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            holder.progressImage.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            holder.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            holder.waveFormView.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            holder.progressImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            holder.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Upload statuses of 1 or more, except 2, mean this message is being sent from this
        // device. Status 2 and anything below 1 fall to the receive path, which may queue a
        // download instead.
        if (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2) {
            setFileNameOrHide(message, holder.messageText);
            holder.progressImage.setTag(message);
            holder.progressImage.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.waveFormView.setVisibility(View.GONE);
            holder.progressImage.setOnClickListener(null);
            String filePath = message.mfile.documentUrl;
            // Statuses 3, 1000 and 4 with ackStatus 1 are treated as a finished send, so the
            // progress row is hidden and the footer shown. Any other combination also hides
            // progress for audio, unlike the file and image binders, which show a progress view.
            if ((message.mfile.fileUploadStatus == 3
                    || message.mfile.fileUploadStatus == 1000
                    || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                holder.progressLayout.setVisibility(View.GONE);

                message.ackStatus = 1;
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.statusView.setTag(message);
            } else {
                holder.cancelButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            }


            bindAttachmentListeners(holder.cancelButton, holder.progressImage, message);

        } else {

            setFileNameOrHide(message, holder.messageText);
            setupTextClickListeners(holder.messageText, holder.messageLayout, position);
            bindLongPressListeners(holder.messageText);

            // Queue a download of the audio file when it has not been stored locally yet
            if ((message.ackStatus == 2 || message.ackStatus == 3)
                    && Utility.isNetworkAvailable(context)
                    && (message.mfile.fileDownloadStatus < 0
                    || message.mfile.fileDownloadStatus == 3)
                    && !message.mfile.isFileDownloadingFromNotification
                    && (message.mfile.localStorageDownloadedPath == null || message.mfile.localStorageDownloadedPath.isEmpty())) {

                if (PermissionUtil.checkStoragePermission(context)) {
                    DownloadTransaction trans = getDownloadFileTransaction(message, null, true);

                    TransactionQManager.getInstance().addDownloadAttToQueue(trans, chat);
                }

                holder.progressImage.setVisibility(View.VISIBLE);
                holder.waveFormView.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
            } else if (message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {
                holder.playButton.setVisibility(View.VISIBLE);

                if (message.isPlaying == 1) {

                    holder.waveFormView.setVisibility(View.GONE);
                    // Releases any player left from a previously bound item before this holder
                    // starts playing, so two clips never play at once through this adapter.
                    releasePlayer();

                    holder.playButton.setImageResource(R.drawable.pause_grey);
                    if (PermissionUtil.checkStoragePermission(context)) {
                        playAudio(holder.waveFormView, holder.progressImage, holder.playButton, message, message.bubbleUIFileType, holder);
                    } else {
                        PermissionUtil.askStorageStatePermission((BaseActivity) context);
                    }
                    // Records which adapter position owns playback so later binds and callbacks
                    // can find the playing row.
                    playingPosition = position;
                } else if (message.isPlaying != 2) {
                    holder.playButton.setImageResource(R.drawable.play_grey);
                    holder.progressImage.setVisibility(View.VISIBLE);
                    holder.waveFormView.setVisibility(View.GONE);
                }
            }

            // Download status -1 hides progress, 1 attaches the live download progress view and a
            // cancel button, and any other value shows only the footer.
            if (message.mfile.fileDownloadStatus == -1) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressLayout);
                setupCancelButton(message, holder.cancelButton);
            } else {
                holder.cancelButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);

                holder.footerLayout.setVisibility(View.VISIBLE);
            }


            holder.waveFormView.setTag(message);

            bindClickListeners(holder.progressImage, message);
            bindClickListeners(holder.waveFormView, message);

        }
        // ackType 1 shows the read-acknowledgement indicator. It is always set explicitly because
        // holders are recycled between messages.
        if (message.messageAckType == 1) {
            holder.readAckIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.readAckIndicator.setVisibility(View.GONE);
        }
    }

    private void bindFileChatItem(RightFileChatItemHolder holder, EngageMMessage message, int position) {
        holder.messageContainer.setVisibility(View.VISIBLE);
        highlightItem(position, (ViewGroup) holder.messageContainer);
        bindMessageSelection(message, (ViewGroup) holder.messageContainer, holder.selectionCheckBox);

        ((View) holder.messageContainer).setTag(message);
        if (message.sender != null) {
            EngageUser myUser = Engage.myUser;
        }

        updateTickIcon(message, holder.statusView, holder.bubbleLayout, holder.contentView);

        updateAckStatusViews(message, holder.messageLayout, holder.ackLabelText, holder.ackLayout, holder.ackCountText, holder.messageText, holder.ackIcon);

        if (message.messageAckType == 3) {
            adjustBubbleWidthWithAck(message, holder.messageLayout, holder.messageText, holder.ackCountText, holder.fileDetailsView);

        }

        holder.messageLayout.setVisibility(View.VISIBLE);

        setAckBottomMessage(message, holder.ackCountText, holder.messageText, holder.ackView);

        setupMessageFooter(message, holder.footerLayout, holder.messageText, holder.messageContainer);

        setTimeText(holder.timeText, message.dateTime);

        setFileNameAndSize(message, holder.fileNameText, holder.fileSizeText);

        bindReactionCounts(message, holder.reactionsLayout, holder.firstReaction, holder.secondReaction, holder.thirdReaction, holder.reactionCountLayout, holder.reactionCountText, holder.addReactionView, holder.reactionsDivider);

        // Same sending test as the audio binder, except that a null mfile falls through to the
        // receive branch. That branch reads mfile.previewImage directly, so it still expects mfile
        // to be non-null.
        if (message.mfile != null && message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2) {
            Drawable testBitmap = message.mfile.previewImage;

            setFileNameOrHide(message, holder.messageText);

            holder.filePreview.setTag(message);

            if (testBitmap != null) {
                holder.filePreview.setImageDrawable(testBitmap);
                holder.cancelButton.setVisibility(View.INVISIBLE);
            }

            String filePath = message.mfile.documentUrl;
            if ((message.mfile.fileUploadStatus == 3
                    || message.mfile.fileUploadStatus == 1000
                    || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                holder.cancelButton.setVisibility(View.INVISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                message.ackStatus = 1;
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setTag(message);
                holder.statusView.setOnClickListener(clickListener);
            } else {
                // An unfinished send keeps the cancel button and the upload progress view. Tagging
                // progressLayout with viewId lets the transaction queue match progress updates to
                // this row after recycling.
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.progressLayout.setTag(message.viewId);
                TransactionQManager.getInstance().setProgressView(message, message.task, holder.progressLayout);
                holder.progressLayout.setVisibility(View.VISIBLE);
            }

            bindAttachmentListeners(holder.cancelButton, holder.filePreview, message);
        } else {
            setFileNameOrHide(message, holder.messageText);
            setupTextClickListeners(holder.messageText, holder.messageLayout, position);
            bindLongPressListeners(holder.messageText);
            Drawable bitmap = message.mfile.previewImage;
            if (bitmap != null) {
                holder.filePreview.setImageDrawable(bitmap);
            } else {
                // Keeps only a soft reference, so a recycled or collected view is not held alive
                // by the adapter.
                previewImageRef = new SoftReference<CustomImageView>(holder.filePreview);
                // Caches an icon chosen from the file extension on the model, so later binds reuse
                // it instead of loading the resource again.
                message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                holder.filePreview.setImageDrawable(message.mfile.previewImage);
            }
            if (message.mfile.fileDownloadStatus == -1) {

                holder.cancelButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                bindClickListeners(holder.filePreview, message);
                bindClickListeners(holder.fileDetailsView, message);
            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressLayout);
                holder.progressLayout.setVisibility(View.VISIBLE);
                bindClickListeners(holder.filePreview, message);
                bindClickListeners(holder.fileDetailsView, message);
                setupCancelButton(message, holder.cancelButton);
            } else {
                holder.cancelButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.footerLayout.setVisibility(View.VISIBLE);
                bindClickListeners(holder.filePreview, message);
                bindClickListeners(holder.fileDetailsView, message);
            }
        }

        if (message.messageAckType == 1) {
            holder.readAckIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.readAckIndicator.setVisibility(View.GONE);
        }
    }

    private void bindImageChatItem(RightImageChatItemHolder holder, EngageMMessage message, int position) {
        setCardCorners(holder.pictureCard);
        holder.messageContainer.setVisibility(View.VISIBLE);
        highlightItem(position, (ViewGroup) holder.messageContainer);
        bindMessageSelection(message, (ViewGroup) holder.messageContainer, holder.selectionCheckBox);

        holder.progressLayout.setVisibility(View.GONE);

        // The placeholder bitmap is built once per adapter and shared by every image row.
        if (placeholderDrawable == null) {
            placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
        }

        holder.messageContainer.setTag(message);
        if (message.sender != null) {
            EngageUser myUser = Engage.myUser;
        }
        updateTickIcon(message, holder.statusView, holder.bubbleLayout, holder.pictureCard);

        updateAckStatusViews(message, holder.messageLayout, holder.ackLabelText, holder.ackLayout, holder.ackCountText, holder.messageText, holder.ackIcon);

        holder.messageLayout.setVisibility(View.VISIBLE);

        setAckBottomMessage(message, holder.ackCountText, holder.messageText, holder.ackView);

        setupMessageFooter(message, holder.footerLayout, holder.messageText, holder.messageContainer);

        setTimeText(holder.timeText, message.dateTime);
        bindReactionCounts(message, holder.reactionsLayout, holder.firstReaction, holder.secondReaction, holder.thirdReaction, holder.reactionCountLayout, holder.reactionCountText, holder.addReactionView, holder.reactionsDivider);

        if (message.mfile != null && message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2) {
            setFileNameOrHide(message, holder.messageText);

            // Build a scaled preview from the local image being sent
            ArrayList<Bitmap> bitmapList = FileUtility.getRotatedBitamp(message.mfile.documentUrl);
            Drawable testBitmap = null;

            if (bitmapList != null && bitmapList.size() > 0) {
                Bitmap newBitmap = new BitmapDrawable(context.getResources(), bitmapList.get(0)).getBitmap();
                newBitmap = FileUtility.createScaledBitmap(newBitmap, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                testBitmap = new BitmapDrawable(context.getResources(), newBitmap);
                message.mfile.previewImage = testBitmap;
            }

            if (testBitmap != null) {
                holder.chatImage.setImageDrawable(testBitmap);
            }

            holder.chatImage.setOnClickListener(null);

            if ((message.mfile.fileUploadStatus == 3
                    || message.mfile.fileUploadStatus == 1000
                    || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                Drawable d = message.mfile.previewImage;
                if (d != null) {
                    holder.chatImage.setImageDrawable(message.mfile.previewImage);
                }

                holder.cancelButton.setVisibility(View.INVISIBLE);
                message.ackStatus = 1;
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setTag(message);
                holder.statusView.setOnClickListener(clickListener);
                // An image whose download ended with status 4 and for which no preview bitmap
                // could be built shows the no-preview view here, but the unconditional hide after
                // this if/else runs next, so in this branch it never stays visible.
                if (message.mfile.fileDownloadStatus == 4 && testBitmap == null) {
                    holder.noPreviewView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.noPreviewView.setVisibility(View.GONE);
                holder.progressLayout.setTag(message.viewId);
                TransactionQManager.getInstance().setProgressView(message, message.task, holder.progressLayout);
                holder.progressLayout.setVisibility(View.VISIBLE);
            }
            // Runs on every upload-state bind after the branch above, so whatever either branch
            // set, the no-preview view ends up hidden while the image is uploading or sent.
            holder.noPreviewView.setVisibility(View.GONE);
            bindAttachmentListeners(holder.cancelButton, holder.chatImage, message);
        } else {
            setFileNameOrHide(message, holder.messageText);
            setupTextClickListeners(holder.messageText, holder.messageLayout, position);
            bindLongPressListeners(holder.messageText);
            bindLongPressListeners(holder.messageText);
            Drawable bitmap = message.mfile.previewImage;
            String filePath = message.mfile.documentUrl;

            if (bitmap != null) {
                holder.chatImage.setImageDrawable(bitmap);
                // Upload status 2 together with download status -1 means a received image that has
                // not been downloaded. Only in that case is a download queued while a preview
                // already exists; a tap opens the view path unless the file is already downloaded.
                if (message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1) {

                    previewImageRef = new SoftReference<CustomImageView>(holder.chatImage);
                    holder.chatImage.setTag(message);
                    holder.chatImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            EngageMMessage message = (EngageMMessage) view.getTag();
                            if (null != message.mfile.localStorageViewPath && message.mfile.localStorageViewPath.length() > 0 && !message.mfile.isDownloaded) {
                                // Marks the base activity as having started another activity
                                // before the viewer opens.
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                if (PermissionUtil.checkStoragePermission((BaseActivity) context)) {
                                    FileUtility.openAttachmentWithFileFormat(message.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(message.mfile.name), context, 0, null, message.mfile.contentType);
                                } else {
                                    PermissionUtil.checkStoragePermission((BaseActivity) context);
                                }

                            }

                        }
                    });

                    try {
                        if (filePath != null && filePath.trim().length() != 0) {
                            // Prefers the shared master docs entry for this file id, so download
                            // state is read from and written to one object. If no entry exists,
                            // the message's own file is registered.
                            MFile engageFile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                            if (engageFile == null) {
                                engageFile = message.mfile;
                                DocsCache.masterDocsList.put(engageFile.id, engageFile);
                            }

                            // Queue the image download only when images may be shown
                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                                if (Utility.isNetworkAvailable(context)
                                        && (engageFile.fileDownloadStatus < 0 || engageFile.fileDownloadStatus == 3)
                                        && !engageFile.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        DownloadTransaction trans = getDownloadFileTransaction(message, previewImageRef, true);
                                        TransactionQManager.getInstance().addDownloadAttToQueue(trans, chat);
                                    }
                                } else if (!Utility.isNetworkAvailable(context)
                                        && engageFile.fileDownloadStatus < 0 && engageFile.isDownloaded
                                        && !engageFile.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        DownloadTransaction trans = getDownloadFileTransaction(message, previewImageRef, true);

                                        TransactionQManager.getInstance().addDownloadAttToQueue(trans, chat);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.chatImage.setImageDrawable(placeholderDrawable);
                    }
                }
            } else {

                // With no preview yet, the placeholder is shown and the download is queued with
                // this soft reference, so the image view can be filled when the file arrives.
                previewImageRef = new SoftReference<CustomImageView>(holder.chatImage);

                // Clearing to null first makes the view drop a recycled row's drawable before the
                // placeholder is set.
                holder.chatImage.setImageDrawable(null);
                holder.chatImage.setImageDrawable(placeholderDrawable);
                holder.chatImage.setVisibility(View.VISIBLE);
                holder.chatImage.setTag(message);

                try {
                    if (filePath != null && filePath.trim().length() != 0) {
                        MFile engageFile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                        if (engageFile == null) {
                            engageFile = message.mfile;
                            DocsCache.masterDocsList.put(engageFile.id, engageFile);
                        }
                        if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                            if (Utility.isNetworkAvailable(context)
                                    && (engageFile.fileDownloadStatus < 0 || engageFile.fileDownloadStatus == 3)
                                    && !engageFile.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    DownloadTransaction trans = getDownloadFileTransaction(message, previewImageRef, true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(trans, chat);
                                }
                            } else if (!Utility.isNetworkAvailable(context) && engageFile.isDownloaded
                                    && engageFile.fileDownloadStatus < 0
                                    && !engageFile.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    DownloadTransaction trans = getDownloadFileTransaction(message, previewImageRef, true);

                                    TransactionQManager.getInstance().addDownloadAttToQueue(trans, chat);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.chatImage.setImageDrawable(placeholderDrawable);
                }
            }
            if (message.mfile.fileDownloadStatus == -1) {
                holder.cancelButton.setVisibility(View.INVISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.noPreviewView.setVisibility(View.GONE);
                // During an active download, a file already marked downloaded or an outgoing
                // upload (status 2) hides progress. Otherwise the download progress view and
                // cancel button are attached.
                if (message.mfile.isDownloaded || message.mfile.fileUploadStatus == 2) {
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.footerLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.footerLayout.setVisibility(View.VISIBLE);
                    holder.progressLayout.setTag(message.viewId);
                    TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressLayout);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    setupCancelButton(message, holder.cancelButton);
                }
            } else {
                // A download that ended with status 4 and left no preview shows the no-preview
                // view instead of an empty card.
                if (message.mfile.fileDownloadStatus == 4 && message.mfile.previewImage == null) {
                    holder.noPreviewView.setVisibility(View.VISIBLE);
                } else {
                    holder.noPreviewView.setVisibility(View.GONE);
                }
                holder.cancelButton.setVisibility(View.INVISIBLE);
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.chatImage.setVisibility(View.VISIBLE);
                holder.chatImage.setTag(message);
            }

            bindClickListeners(holder.chatImage, message);
        }

        if (message.messageAckType == 1) {
            holder.readAckIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.readAckIndicator.setVisibility(View.GONE);
        }

    }

}
