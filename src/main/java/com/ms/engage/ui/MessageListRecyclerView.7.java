package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import java.lang.ref.SoftReference;
import java.net.URL;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

// Adapter for the chat message list; this section binds the left-side image and video chat rows.
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    private int playingPosition;
    private boolean isPlaying;
    private boolean highlightPending;
    private boolean autoPlay = false;
    protected Context context;
    protected Activity activity;
    protected MConversation chat;
    MessageListAdapter.VideoFormat videoFormat;
    private ImageView audioIconView;
    private WaveFormView waveFormView;

    private LayoutTransition layoutTransition;
    private SoftReference<CustomImageView> previewImageRef;
    private EngageMMessage playingMessage;
    private RecyclerView.ViewHolder audioHolder;

    private static SimpleExoPlayer exoPlayer;
    private CustomImageView attachmentImage;
    protected ICacheModifiedListener cacheListener;
    private SoftReference<ImageAvailableNotifier> cachedNotifierRef;
    private MediaPlayer mediaPlayer;

    private int currentAudioIndex;
    private boolean audioPaused;
    private boolean scrolling = false;
    private boolean refreshPending;
    Handler handler;
    private EffectAnimationListener effectAnimationListener;

    interface EffectAnimationListener {
        void playEffectAnimation(String effect);
    }

    private void bindLeftImageMessage(final LeftImageChatItemHolder holder, final EngageMMessage message, final int position) {
        setCardCorners(holder.cardLayout);

        // A deleted message hides the whole container, and no other view in the row is rebound.
        if (message.isDeleted) {
            holder.messageContainer.setVisibility(View.GONE);
        } else {
            holder.messageContainer.setVisibility(View.VISIBLE);
            highlightItem(position, (ViewGroup) holder.messageContainer);
            bindMessageSelection(message, (ViewGroup) holder.messageContainer, holder.selectCheckBox);
            final EngageUser user = message.sender != null ? MAColleaguesCache.getInstance().getColleague(message.sender) : null;
            loadSenderAvatar(message, holder.senderPhoto, user);
            setLeftBottomMessage(message, holder.bottomMessageText, holder.captionText, holder.bottomView, holder.contentLayout);
            bindCardAckStatus(message, position, holder.contentLayout, holder.ackLayout, holder.ackText, holder.bottomMessageText, holder.messageContainer, holder.captionText, holder.ackStatusLayout, holder.ackIcon, holder.ackCountText, holder.ackButton, holder.cardLayout);
            setTimeText(holder.timeText, message.dateTime);

            bindSenderName(holder.senderName, message);

            setupMessageFooter(message, holder.footerLayout, holder.captionText, holder.messageContainer);
            setFileNameOrHide(message, holder.captionText);

            holder.messageContainer.setTag(message);
            holder.progressLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);


            // The placeholder is built once and shared by every row, so all image rows show the
            // same drawable instance.
            if (placeholderDrawable == null) {
                placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
            }

            setupTextClickListeners(holder.captionText, holder.contentLayout, position);
            bindLongPressListeners(holder.captionText);

            MFile attachment = message.mfile;
            final Drawable img = attachment.previewImage;

            final String imgURl = attachment.documentUrl;

            if (img != null) {
                holder.imageView.setImageDrawable(img);
                attachment = message.mfile;
                // The download is queued only when the upload has status 2 and no download has
                // started (status -1). In that case the shown preview comes from the local upload,
                // and the click opens the local copy.
                if (attachment.fileUploadStatus == 2 && attachment.fileDownloadStatus == -1) {
                    // previewImageRef is a single adapter-wide reference that is overwritten on
                    // every bind. The download transaction receives whichever view was bound last.
                    previewImageRef = new SoftReference<CustomImageView>(holder.imageView);
                    holder.imageView.setTag(message);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EngageMMessage msg = (EngageMMessage) v.getTag();
                            String localpath = msg.mfile.localStorageViewPath;
                            if (localpath != null && localpath.length() > 0) {
                                if (!msg.mfile.isDownloaded) {
                                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;

                                    if (PermissionUtil.checkStoragePermission((BaseActivity) context))
                                        FileUtility.openAttachmentWithFileFormat(msg.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(msg.mfile.name), context, 0, null, msg.mfile.contentType);
                                    else PermissionUtil.checkStoragePermission((BaseActivity) context);
                                }
                            }
                        }
                    });
                    if (imgURl == null || imgURl.trim().length() == 0) {

                    } else {
                        try {
                            // masterDocsList is keyed by file id. The first bind registers the
                            // message's own MFile, so later binds and the download queue share one
                            // status object for it.
                            MFile attch = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                            if (attch == null) {
                                attch = message.mfile;
                                DocsCache.masterDocsList.put(attch.id, attch);
                            }

                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                                // Online, a download is queued when none has run (negative status)
                                // or the status is 3, unless the file is already being fetched
                                // from a notification.
                                if (Utility.isNetworkAvailable(context) && (attch.fileDownloadStatus < 0 || attch.fileDownloadStatus == 3) && !attch.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, previewImageRef, true), chat);
                                    }
                                } else if (!Utility.isNetworkAvailable(context) && attch.fileDownloadStatus < 0 && attch.isDownloaded && !attch.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, previewImageRef, true), chat);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            holder.imageView.setImageDrawable(placeholderDrawable);
                        }
                    }
                }
            } else {
                previewImageRef = new SoftReference<CustomImageView>(holder.imageView);
                holder.imageView.setImageDrawable(placeholderDrawable);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setTag(message);
                if (imgURl == null || imgURl.trim().length() == 0) {

                } else {
                    try {
                        MFile attch = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                        if (attch == null) {
                            attch = message.mfile;
                            DocsCache.masterDocsList.put(attch.id, attch);
                        }
                        if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                            if (Utility.isNetworkAvailable(context) && (attch.fileDownloadStatus < 0 || attch.fileDownloadStatus == 3) && !attch.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, previewImageRef, true), chat);
                                }
                            } else if (!Utility.isNetworkAvailable(context) && attch.isDownloaded && attch.fileDownloadStatus < 0 && !attch.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, previewImageRef, true), chat);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder.imageView.setImageDrawable(placeholderDrawable);
                    }
                }
            }
            // Status -1 means no download, so the progress views keep the state set above. Status
            // 1 is in progress, and 4 is shown as an error only when no preview exists.
            attachment = message.mfile;
            int fileDownloadStatus = attachment.fileDownloadStatus;
            if (fileDownloadStatus != -1) {
                if (fileDownloadStatus == 1) {
                    holder.downloadErrorView.setVisibility(View.GONE);
                    // A file already downloaded or already uploaded (status 2) needs no progress
                    // bar or cancel button even while the status is 1.
                    if (message.mfile.isDownloaded || message.mfile.fileUploadStatus == 2) {
                        holder.cancelButton.setVisibility(View.INVISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.footerLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.footerLayout.setVisibility(View.VISIBLE);
                        // The progress layout is tagged with the message's viewId so the
                        // transaction manager can match progress updates to this row after
                        // recycling.
                        holder.progressLayout.setTag(message.viewId);
                        TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressLayout);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                    }

                    setupCancelButton(message, holder.cancelButton);
                } else {
                    if (fileDownloadStatus == 4 && attachment.previewImage == null) {
                        holder.downloadErrorView.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadErrorView.setVisibility(View.GONE);
                    }
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.footerLayout.setVisibility(View.VISIBLE);
                }
            }

            bindClickListeners(holder.imageView, message);
        }

        // Reaction counts are bound even for deleted messages, after the visibility branch.
        bindReactionCounts(message, holder.reactionsLayout, holder.firstReactionView, holder.secondReactionView,
                holder.thirdReactionView, holder.reactionCountView, holder.reactionSummaryView,
                holder.addReactionView, holder.reactionListView);
    }

    Drawable placeholderDrawable = null;
    public int currentVideoPlayingPostion = 0;

    private void bindLeftVideoMessage(final LeftVideoChatItemHolder holder, final EngageMMessage message, final int position) {
        setCardCorners(holder.cardLayout);
        if (message.isDeleted) {
            holder.messageContainer.setVisibility(View.GONE);
        } else {
            holder.messageContainer.setTag(message);
            holder.messageContainer.setVisibility(View.VISIBLE);
            highlightItem(position, (ViewGroup) holder.messageContainer);
            bindMessageSelection(message, (ViewGroup) holder.messageContainer, holder.selectCheckBox);
            // The player view gets the same selection binding as the container, so a tap on the
            // video area toggles selection too.
            bindMessageSelection(message, holder.playerView, holder.selectCheckBox);
            final EngageUser user = message.sender != null ? MAColleaguesCache.getInstance().getColleague(message.sender) : null;
            loadSenderAvatar(message, holder.senderPhoto, user);
            setLeftBottomMessage(message, holder.bottomMessageText, holder.captionText, holder.bottomView, holder.contentLayout);
            bindCardAckStatus(message, position, holder.contentLayout, holder.ackLayout, holder.ackText, holder.bottomMessageText, holder.messageContainer, holder.captionText, holder.ackStatusLayout, holder.ackIcon, holder.ackCountText, holder.ackButton, holder.cardLayout);
            setTimeText(holder.timeText, message.dateTime);

            bindSenderName(holder.senderName, message);

            setupMessageFooter(message, holder.footerLayout, holder.captionText, holder.messageContainer);

            holder.contentLayout.setVisibility(View.VISIBLE);

            previewImageRef = new SoftReference<CustomImageView>(holder.thumbnailView);
            setFileNameOrHide(message, holder.captionText);

            setupTextClickListeners(holder.captionText, holder.contentLayout, position);
            bindLongPressListeners(holder.captionText);

            String url = message.mfile.mobileStreamingUrl;

            // An empty streaming URL with isVideoConversionShow set means the server has not
            // finished converting the file. The play icon is hidden and the conversion spinner and
            // text are shown.
            if ((url == null || url.length() == 0) && message.isVideoConversionShow) {
                // means file is not yet converted
                holder.videoUri = null;
                holder.conversionProgress.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.GONE);
                holder.conversionText.setVisibility(View.VISIBLE);
            } else {
                holder.conversionProgress.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.conversionText.setVisibility(View.GONE);
            }

            MFile f = message.mfile;
            Drawable img = f.previewImage;

            String imgURl = f.docPreviewUrl;

            String videoId = f.id;
            // A missing preview falls back to the blank placeholder, so the bitmap comparison
            // below detects it.
            if (img == null)
                img = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            holder.thumbnailView.setImageDrawable(img);

            // The conversation screen's videoAttchmentsList records each video id whose thumbnail
            // was already requested, so rebinding the same row does not send the request again. An
            // id is added only when the streaming URL is still empty.
            if (Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, videoId) == -1) {
                url = message.mfile.mobileStreamingUrl;
                if (url == null || url.length() == 0) {
                    ((MAComposeScreen) activity).videoAttchmentsList.add(videoId);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
                }
            }
            // This cast assumes both the preview image and the placeholder resource are
            // BitmapDrawables.
            Bitmap imageBitmap = ((BitmapDrawable) img).getBitmap();
            Bitmap placeholderBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();
            // The thumbnail is fetched from the preview URL only when the view still shows the
            // blank placeholder bitmap, so an already loaded preview is never fetched again. This
            // line throws if docPreviewUrl is null, and the BitmapDrawable cast in the line above
            // throws if the preview is another Drawable type.
            if (imgURl.length() != 0 && imageBitmap != null && placeholderBitmap != null && (imageBitmap.equals(placeholderBitmap) || imageBitmap == placeholderBitmap)) {

                holder.thumbnailView.setTag(message);
                ModelDataHolder mdata = new ModelDataHolder(((MModel) message.mfile).id, -100);
                try {
                    // Spaces are percent-encoded so java.net.URL accepts the preview address.
                    String imgURL = imgURl.replaceAll(" ", "%20");
                    // setImageURL dereferences both soft references. A cleared cachedNotifierRef
                    // or previewImageRef ends in the catch below, which shows the placeholder.
                    holder.thumbnailView.setImageURL(new URL(imgURL), imgURL, true, placeholderDrawable, cachedNotifierRef.get(), mdata, previewImageRef.get(), true, "");
                    holder.thumbnailView.setVisibility(View.VISIBLE);

                } catch (Exception ex) {

                    holder.thumbnailView.setImageDrawable(placeholderDrawable);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                }
            } else if (img != null) {
                holder.thumbnailView.setImageDrawable(img);
                holder.thumbnailView.setVisibility(View.VISIBLE);
            }

            // With autoPlay set, a message whose isPlaying is 0 is prepared for playback and any
            // audio clip is stopped first, so only one media source plays. Any other isPlaying
            // value shows the thumbnail again.
            if (autoPlay) {
                // start playback only for a message not yet played
                if (message.isPlaying == 0) {
                    url = message.mfile.mobileStreamingUrl;
                    if (url == null || url.length() == 0) {
                        holder.videoUri = null;
                        holder.playerView.setVisibility(View.GONE);
                        holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                        holder.thumbnailView.setVisibility(View.VISIBLE);
                    } else {

                        // currentVideoPlayingPostion records which row owns the player, so only
                        // one video row is active at a time.
                        currentVideoPlayingPostion = position;
                        stopAudioPlay(false);
                        // Streaming URLs are handled as HLS (M3U8) playlists.
                        videoFormat = MessageListAdapter.VideoFormat.M3U8;
                        holder.videoUri = Uri.parse(message.mfile.mobileStreamingUrl);
                        holder.videoMessage = message;
                        holder.playerView.setVisibility(View.VISIBLE);
                        holder.playIcon.setVisibility(View.GONE);
                        bindClickListeners(holder.playerView, message);
                    }
                } else {
                    holder.videoUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // keep a video that was already playing
                if (message.isPlaying == 1 && url != null && !(url.length() == 0)) {
                    message.isPlaying = 1;
                    currentVideoPlayingPostion = position;
                    stopAudioPlay(false);
                    videoFormat = MessageListAdapter.VideoFormat.M3U8;
                    holder.videoUri = Uri.parse(message.mfile.mobileStreamingUrl);
                    holder.videoMessage = message;
                    holder.playerView.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    bindClickListeners(holder.playerView, message);
                } else {
                    holder.videoUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
            }

            int fileDownloadStatus = message.mfile.fileDownloadStatus;
            // Thumbnail clicks are bound only when no download has started or one is in progress.
            if (fileDownloadStatus == -1 || fileDownloadStatus == 1) {
                bindClickListeners(holder.thumbnailView, message);
            }
            bindReactionCounts(message, holder.reactionsLayout, holder.firstReactionView, holder.secondReactionView,
                    holder.thirdReactionView, holder.reactionCountView, holder.reactionSummaryView,
                    holder.addReactionView, holder.reactionListView);
        }
    }

}
