package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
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
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import ms.imfusion.model.MConversation;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected static final String TAG;
    private boolean autoPlay = false;
    private boolean autoPlayEnabled;
    EmptyRecyclerView recyclerView;
    private boolean hasHeaderbar;
    protected MConversation chat;
    protected Activity activity;
    protected Context context;
    private WaveFormView waveFormView;
    private boolean audioPaused;
    private static SimpleExoPlayer exoPlayer;
    private int currentAudioIndex;
    private int playingPosition;
    private RecyclerView.ViewHolder audioHolder;
    private ImageView audioIconView;
    Handler uiHandler;
    private boolean isPlaying = false, highlightPending;
    private EngageMMessage playingMessage;
    private LayoutTransition layoutTransition;

    private MediaPlayer mediaPlayer;
    private SoftReference<CustomImageView> previewImageRef;

    private MessageEffectPlayer effectListener;

    interface MessageEffectPlayer {
        void playEffectAnimation(String effect);
    }

    private void bindLeftAvcView(final LeftTextChatItemHolder holder, final EngageMMessage message, int position) {
        EngageUser user;

        holder.videoCallJoinText.setVisibility(View.VISIBLE);

        if(isRecentMessage(message.id)) {
            holder.videoCallJoinText.setVisibility(View.GONE);
        } else {
            holder.videoCallJoinText.setVisibility(View.VISIBLE);
        }

        holder.videoCallJoinText.setOnClickListener((view) -> {
            String messageBody = message.toString();
            // Decode any URL tags first
            String decodedMessage = Utility.decodeTags(messageBody);

            // Add request_token parameter
            String modifiedUrl;
            // Check if URL already has query parameters
            if (decodedMessage.contains("?")) {
                modifiedUrl = CommonHelpers.newBuilderFromString(decodedMessage)
                        .append("&")
                        .append("request_token=")
                        .append(Engage.sessionId)
                        .toString();
            } else {
                modifiedUrl = CommonHelpers.newBuilderFromString(decodedMessage)
                        .append("?")
                        .append("request_token=")
                        .append(Engage.sessionId)
                        .toString();
            }

            Log.d(TAG, "processLeftAvcView: "+decodedMessage);
            Uri uri = Uri.parse(modifiedUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MAToast.makeText(context,context.getString(R.string.url_app_not_available),Toast.LENGTH_SHORT);
            }
        });

        // Handle deleted messages
        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            if (message.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(message.sender);
            } else {
                user = null;
            }

            setupMessageFooter(message, holder.ackLayout, holder.messageText, holder.rootView);
            setTimeText(holder.timeText, message.dateTime);
            holder.rootView.setVisibility(View.VISIBLE);
            holder.rootView.setTag(message);
            highlightItem(position, (ViewGroup) holder.rootView);
            bindMessageSelection(message, (ViewGroup) holder.rootView, holder.selectCheckBox);
            loadSenderAvatar(message, holder.profileImage, user);
            holder.rootView.setTag(message);

            holder.messageText.setMaxLines(Integer.MAX_VALUE);
            holder.bottomText.setVisibility(View.VISIBLE);
            int messageAckType = message.messageAckType;
            if (messageAckType == 3) {
                holder.bottomText.setVisibility(View.VISIBLE);
            } else if (messageAckType == 1) {
                holder.bottomText.setVisibility(View.GONE);
            }
            bindSenderName(holder.senderNameText, message);

            bindReactionCounts(message, holder.reactionViewHolder,
                    holder.likeImage, holder.superLikeImage, holder.hahaImage,
                    holder.yayImage, holder.wowImage, holder.sadImage,
                    holder.reactionCountText);
        }
    }

    private void bindLeftUrlView(final RightReplayItemHolder holder, final EngageMMessage message, int position) {
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootView.setTag(message);

        holder.videoCallJoinText.setVisibility(View.VISIBLE);
        if(isRecentMessage(message.id)) {
            holder.videoCallJoinText.setVisibility(View.GONE);
        } else {
            holder.videoCallJoinText.setVisibility(View.VISIBLE);
        }

        holder.videoCallJoinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageBody = message.toString();
                String decodedMessage = Utility.decodeTags(messageBody);
                String modifiedUrl;
                if (decodedMessage.contains("?")) {
                    modifiedUrl = CommonHelpers.newBuilderFromString(decodedMessage)
                            .append("&")
                            .append("request_token=")
                            .append(Engage.sessionId)
                            .toString();
                } else {
                    modifiedUrl = CommonHelpers.newBuilderFromString(decodedMessage)
                            .append("?")
                            .append("request_token=")
                            .append(Engage.sessionId)
                            .toString();
                }

                Log.d(TAG, "processLeftAvcView: " + decodedMessage);
                Uri uri = Uri.parse(modifiedUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        highlightItem(position, (ViewGroup) holder.rootView);
        bindMessageSelection(message, (ViewGroup) holder.rootView, holder.selectCheckBox);

        EngageUser userData = message.sender != null ? Engage.myUser : null;
        setupMessageFooter(message, holder.ackLayout, holder.messageText, holder.rootView);
        setTimeText(holder.timeText, message.dateTime);

        holder.messageText.setMaxLines(Integer.MAX_VALUE);
        updateTickIcon(message,holder.acknowledgeIcon,holder.failVisibilityLayout,holder.bubbleMainLayout);

        bindReactionCounts(message, holder.reactionViewHolder,
                holder.likeImage, holder.superLikeImage, holder.hahaImage,
                holder.yayImage, holder.wowImage, holder.sadImage,
                holder.reactionCountText);

        if (message.messageAckType == 3) {
            holder.bottomText.setVisibility(View.VISIBLE);
            holder.ackNoteLayout.setVisibility(View.VISIBLE);
        } else {
            holder.bottomText.setVisibility(View.GONE);
            holder.ackNoteLayout.setVisibility(View.GONE);
        }

        if (message.messageAckType == 1) {
            adjustBubbleWidth(holder.importantNotesLayout,holder.messageText,holder.ackLayout);
        }

        String anim = message.anim;
        if(anim !=null && !anim.equals("")) {
            holder.replayButton.setVisibility(View.VISIBLE);
            holder.replayButton.setAlpha(audioPaused ? 0.5f : 1f);
            holder.replayButton.setOnClickListener(v -> {
                effectListener.playEffectAnimation(message.anim);
            });
        } else {
            holder.replayButton.setVisibility(View.GONE);
        }

    }
    private void bindLeftAudioMessage(LeftAudioChatItemHolder holder, EngageMMessage message, int position) {

        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
            // Bind basic information for all message types
            highlightItem(position, (ViewGroup) holder.rootView);
            bindMessageSelection(message, (ViewGroup) holder.rootView, holder.leftAudioCheckBox);

            bindAckStatus(message, position, holder.leftAudioMessageLayout, holder.leftAudioAckVisibilityLayout, holder.leftAudioAckCountText,
                    holder.leftAudioBottomText, holder.rootView,
                    holder.leftAudioMessageText, holder.leftAudioDecisionLayout,
                    holder.leftAudioImportantNotesLayout, holder.leftAudioMarkAsReadLayout, holder.leftAudioAckProgressBar,
                    holder.leftAudioInnerLayout);

            final EngageUser user;
            if (message.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(message.sender);
            } else {
                user = null;
            }

            loadSenderAvatar(message, holder.leftAudioProfileImage, user);

            bindSenderName(holder.leftAudioSenderName, message);

            setTimeText(holder.leftAudioTimeText, message.dateTime);
            setLeftBottomMessage(message, holder.leftAudioBottomText, holder.leftAudioMessageText, holder.leftAudioSeparator, holder.leftAudioMessageLayout);

            setupMessageFooter(message, holder.leftAudioAckLayout, holder.leftAudioMessageText, holder.rootView);

            bindText(message, holder.leftAudioMessageText);
            holder.rootView.setTag(message);
            setupTextClickListeners(holder.leftAudioMessageText, holder.leftAudioMessageLayout, position);
            bindLongPressListeners(holder.leftAudioMessageText);

            holder.leftAudioMessageLayout.setVisibility(View.VISIBLE);
            if (message.messageAckType == 3) {
                holder.leftAudioWaveForm.getLayoutParams().width = UiUtility.dpToPx(context, 215);
                holder.leftAudioPreview.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            } else {
                holder.leftAudioWaveForm.getLayoutParams().width = UiUtility.dpToPx(context, 180);
                holder.leftAudioPreview.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            }

            holder.leftAudioMessageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            if ((message.ackStatus == 2
                    || message.ackStatus == 3)
                    && Utility.isNetworkAvailable(this.context)
                    && (message.mfile.fileDownloadStatus < 0
                    || message.mfile.fileDownloadStatus == 3)
                    && !message.mfile.isFileDownloadingFromNotification
                    && (message.mfile.localStorageDownloadedPath == null
                    || message.mfile.localStorageDownloadedPath.isEmpty())) {
                // File not exists. Download it now
                if(PermissionUtil.checkStoragePermission(context)) {
                    DownloadTransaction t = getDownloadFileTransaction(message, null, true);
                    TransactionQManager.getInstance().addDownloadAttToQueue(t, chat);
                }
                holder.leftAudioPreview.setVisibility(View.VISIBLE);
                holder.leftAudioWaveForm.setVisibility(View.GONE);
                holder.leftAudioPlayButton.setVisibility(View.GONE);

            } else if (message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {

                // Downloaded file path is known
                holder.leftAudioPlayButton.setVisibility(View.VISIBLE);
                if (message.isPlaying == 1) {
                    holder.leftAudioWaveForm.setVisibility(View.GONE);
                    releasePlayer();
                    holder.leftAudioPlayButton.setImageResource(R.drawable.pause_grey);
                    if(PermissionUtil.checkStoragePermission(context)) {
                        playAudio(holder.leftAudioWaveForm, holder.leftAudioPreview, holder.leftAudioPlayButton, message, message.bubbleUIFileType, holder);
                    } else {
                        PermissionUtil.askStorageStatePermission((BaseActivity) context);
                    }
                    playingPosition = position;
                } else if (message.isPlaying != 2) {
                    holder.leftAudioPlayButton.setImageResource(R.drawable.play_grey);
                    holder.leftAudioPreview.setVisibility(View.VISIBLE);
                    holder.leftAudioWaveForm.setVisibility(View.GONE);
                }
            }

            if (message.mfile.fileDownloadStatus == -1) {
                // Downloading fail
                holder.leftAudioCancelButton.setVisibility(View.GONE);
                holder.leftAudioAttachmentProgress.setVisibility(View.INVISIBLE);
            } else if (message.mfile.fileDownloadStatus == 1) {
                // File is downloading
                holder.leftAudioAckLayout.setVisibility(View.VISIBLE);
                holder.leftAudioAttachmentProgress.setVisibility(View.VISIBLE);
                holder.leftAudioAttachmentProgress.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.leftAudioAttachmentProgress);
                setupCancelButton(message, holder.leftAudioCancelButton);
            } else {
                holder.leftAudioCancelButton.setVisibility(View.GONE);
                holder.leftAudioAttachmentProgress.setVisibility(View.INVISIBLE);
                holder.leftAudioAckLayout.setVisibility(View.VISIBLE);
            }

            holder.leftAudioWaveForm.setTag(message);
            bindClickListeners(holder.leftAudioPreview, message);
            bindClickListeners(holder.leftAudioWaveForm, message);
            bindReactionCounts(message, holder.leftAudioReactionViewHolder,
                    holder.leftAudioReactionLikeImage, holder.leftAudioReactionSuperlikeImage,
                    holder.leftAudioReactionHahaImage, holder.leftAudioReactionYayImage,
                    holder.leftAudioReactionWowImage, holder.leftAudioReactionSadImage,
                    holder.leftAudioReactionCountText);
        }
    }

    private void bindLeftFileMessage(LeftFileChatItemHolder holder, EngageMMessage message, int position) {
        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);

            highlightItem(position, (ViewGroup) holder.rootView);
            bindMessageSelection(message, (ViewGroup) holder.rootView, holder.checkBox);
            bindAckStatus(message, position, holder.messageTextLayout, holder.ackVisibilityLayout, holder.ackCountText,
                    holder.bottomText, holder.rootView,
                    holder.messageText, holder.decisionLayout,
                    holder.importantNotesLayout, holder.markAsReadLayout, holder.ackProgressBar,
                    holder.innerMessageLayout);

            final EngageUser user;
            if (message.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(message.sender);
            } else {
                user = null;
            }

            loadSenderAvatar(message, holder.profileImage, user);

            setTimeText(holder.timeText, message.dateTime);
            bindSenderName(holder.senderNameText, message);
            setupMessageFooter(message, holder.ackLayout, holder.messageText, holder.rootView);

            bindText(message, holder.messageText);
            setFileNameAndSize(message, holder.nameText, holder.sizeText);

            if (message.messageAckType == 3) {
                adjustBubbleWidthWithAck(message, holder.messageTextLayout, holder.messageText, holder.bottomText, holder.innerLayout);
            }

            holder.rootView.setTag(message);

            setupTextClickListeners(holder.messageText, holder.messageTextLayout, position);
            bindLongPressListeners(holder.messageText);

            holder.messageTextLayout.setVisibility(View.VISIBLE);
            Drawable drawable = message.mfile.previewImage;
            if (drawable != null) {
                holder.previewImage.setImageDrawable(drawable);
            } else {
                previewImageRef = new SoftReference<>(holder.previewImage);
                int fileIconId = FileUtility.getChatImageFromExtension(message.mfile.name);
                message.mfile.previewImage = activity.getResources().getDrawable(fileIconId);
                holder.previewImage.setImageDrawable(message.mfile.previewImage);
            }

            // Handle file download status
            if (message.mfile.fileDownloadStatus == -1) {
                // Downloading fail
                holder.cancelButton.setVisibility(View.GONE);
                holder.attachmentProgressLayout.setVisibility(View.GONE);
                bindClickListeners(holder.previewImage, message);
                bindClickListeners(holder.innerLayout, message);
            } else if (message.mfile.fileDownloadStatus == 1) {
                // File is downloading
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.attachmentProgressLayout.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.attachmentProgressLayout);
                holder.attachmentProgressLayout.setVisibility(View.VISIBLE);
                bindClickListeners(holder.previewImage, message);
                bindClickListeners(holder.innerLayout, message);
                setupCancelButton(message, holder.cancelButton);
            } else {
                holder.cancelButton.setVisibility(View.GONE);
                holder.attachmentProgressLayout.setVisibility(View.GONE);
                holder.ackLayout.setVisibility(View.VISIBLE);
                bindClickListeners(holder.previewImage, message);
                bindClickListeners(holder.innerLayout, message);

            }

            bindReactionCounts(message, holder.reactionViewHolder,
                    holder.reactionLikeImage, holder.reactionSuperLikeImage,
                    holder.reactionHahaImage, holder.reactionYayImage,
                    holder.reactionWowImage, holder.reactionSadImage,
                    holder.reactionCountText);

        }
    }

}
