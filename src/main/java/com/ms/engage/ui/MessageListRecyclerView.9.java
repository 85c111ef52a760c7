package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

// Adapter for a chat conversation's message list: binds message rows and handles audio playback,
// attachment transfers and message selection.
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener,IFileUploadListener, ImageAvailableNotifier {
    protected static final String TAG =
                                        MessageListRecyclerView.class.getSimpleName();

    protected Context context;
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;
    protected Activity activity;

    public int currentVideoPlayingPostion =0;
    protected Handler handler;
    protected IFileDownloadListener fileDownloadListener;
    protected ICacheModifiedListener cacheListener;

    protected String	sdcard_docs_temp_path;
    protected String	sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;

    ArrayList<EngageMMessage> selectedMessages;

    Drawable placeholderDrawable = null;
    private boolean hasHeaderbar = false;

    private boolean  audioPaused;
    private boolean autoPlay = false;

    private CustomImageView attachmentImage;
    private ImageView audioIconView;
    private MediaPlayer mediaPlayer;
    private SoftReference<CustomImageView>            previewImageRef;
    private SoftReference<ImageAvailableNotifier>     cachedNotifierRef;
    int				activeIndex;
    Timer				    playbackTimer;
    private  RecyclerView.ViewHolder audioHolder;
    private EngageMMessage playingMessage;
    private WaveFormView waveFormView;

    MessageListAdapter.VideoFormat videoFormat;
    private LayoutTransition layoutTransition;



    private void bindRightVideoItem(RightVideoChatItemHolder holder, EngageMMessage message, int position) {
        setupTimestampAnimation(holder.innerLayout);

        holder.rootView.setTag(message);
        highlightItem(position, (ViewGroup) holder.rootView);

        // Common stuff
        bindMessageSelection(message, (ViewGroup) holder.rootView, holder.checkBox);
        setupForIsAutoDelete(message, holder.videoPlayerView, holder.checkBox);

        if (message.sender != null) {
            EngageUser colleague = Engage.myUser;
        }

        setupOutgoingUploadProgress(message, holder.acknowledgeIcon, holder.failVisibilityLayout, holder.innerLayout);
        setupOutgoingSeenByCount(
                message,
                holder.msgTextLayout,
                holder.ackCountText,
                holder.ackVisibilityLayout,
                holder.bottomText,
                holder.msgText,
                holder.ackTime
        );

        holder.msgTextLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(message, holder.bottomText, holder.msgText, holder.separator);

        // Main text handling
        setMainText(message, holder.ackLayout, holder.msgText, holder.rootView);

        // Time
        setTimeText(holder.timeText, message.dateTime);

        // Reaction UI
        setupReactionUI(
                message,
                holder.reactionViewHolder,
                holder.reactionLikeImg,
                holder.reactionSuperlikeImg,
                holder.reactionHahaImg,
                holder.reactionYayImg,
                holder.reactionWowImg,
                holder.reactionSadImg,
                holder.reactionCountTotal
        );

        // Media/Attachment handling
        int status = message.mfile.fileUploadStatus;
        // Status 2 and statuses below 1 fall through to the video playback branch. Every status
        // from 1 up except 2 is treated as an outgoing file still in transfer, which shows the
        // local rotated preview.
        if (status >= 1 && status != 2) {
            holder.videoUri = null;
            setFileNameOrHide(message, holder.msgText);
            holder.playImageView.setVisibility(View.VISIBLE);
            holder.conversionTextView.setVisibility(View.GONE);
            holder.progressBarView.setVisibility(View.GONE);

            // Load preview
            holder.attachmentPreview.setTag(message);
            Drawable previewImage = message.mfile.previewImage;
            ArrayList<Bitmap> rotatedBitmap = FileUtility.getRotatedBitamp(message.mfile.documentUrl);
            // A local preview built from documentUrl replaces the cached preview and is scaled to
            // chat_image_max_width on both sides. It is then stored back on the file so later
            // binds can reuse it.
            if (rotatedBitmap != null && rotatedBitmap.size() > 0) {
                Bitmap bitmap = rotatedBitmap.get(0);
                Bitmap b = FileUtility.createScaledBitmap(
                        new BitmapDrawable(context.getResources(), bitmap).getBitmap(),
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width),
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                previewImage = new BitmapDrawable(context.getResources(), b);
            }

            message.mfile.previewImage = previewImage;
            if (null != previewImage) {
                holder.attachmentPreview.setImageDrawable(previewImage);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
            }

            String documentUrl = message.mfile.documentUrl;
            int currentStatus = message.mfile.fileUploadStatus;

            // The ack controls are shown only when the upload status is 3, 4 or 1000 and the
            // message already has ackStatus 1.
            if ((currentStatus == 3
                    || currentStatus == 1000
                    || currentStatus == 4)
                    && message.ackStatus == 1) {

                message.ackStatus = 1;
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setTag(message);
                holder.acknowledgeIcon.setOnClickListener(clickListener);
            }
        } else {
            previewImageRef = new SoftReference<>(holder.attachmentPreview);
            setFileNameOrHide(message, holder.msgText);
            setupTextClickListeners(holder.msgText, holder.msgTextLayout, position);
            bindLongPressListeners(holder.msgText);

            // Playback/conversion logic
            String mobileStreamingUrl = message.mfile.mobileStreamingUrl;
            if (mobileStreamingUrl == null || mobileStreamingUrl.length() == 0) {
                if (message.isVideoConversionShow) {
                    holder.videoUri = null;
                    holder.conversionTextView.setVisibility(View.VISIBLE);
                    holder.playImageView.setVisibility(View.GONE);
                    holder.progressBarView.setVisibility(View.VISIBLE);
                } else {
                    holder.conversionTextView.setVisibility(View.GONE);
                    holder.playImageView.setVisibility(View.VISIBLE);
                    holder.progressBarView.setVisibility(View.GONE);
                }
            } else {
                holder.conversionTextView.setVisibility(View.GONE);
                holder.playImageView.setVisibility(View.VISIBLE);
                holder.progressBarView.setVisibility(View.GONE);
            }

            // Preview image
            Drawable previewImage = message.mfile.previewImage;
            String docPreviewUrl = message.mfile.docPreviewUrl;
            String fileId = message.mfile.id;

            if (previewImage == null) {
                previewImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            }

            // The file id is recorded in the screen's list before the thumbnail request goes out,
            // so each video asks for its thumbnail at most once while it has no streaming URL. The
            // cast requires the host activity to be MAComposeScreen.
            if (Utility.getObjectLocationinVector(
                    ((MAComposeScreen) activity).videoAttchmentsList,
                    fileId) == -1) {
                if (message.mfile.mobileStreamingUrl == null || message.mfile.mobileStreamingUrl.length() == 0) {
                    ((MAComposeScreen) activity).videoAttchmentsList.add(fileId);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
                }
            }

            // The preview is cast to BitmapDrawable, so any other drawable type fails here. A
            // preview still equal to the blank placeholder means no real thumbnail is loaded yet,
            // so the remote docPreviewUrl is fetched instead.
            Bitmap src = ((BitmapDrawable) previewImage).getBitmap();
            Bitmap des = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();

            if (docPreviewUrl.length() != 0 && src != null && des != null
                    && (src.equals(des) || src == des)) {
                holder.attachmentPreview.setTag(message);
                // The type -100 tags this request so that ImageAvailableFor(holder, String)
                // handles the result as an attachment preview.
                ModelDataHolder mdd = new ModelDataHolder(((MModel) message.mfile).id, -100);
                // Spaces are percent-encoded before building the URL, so "a b.jpg" becomes
                // "a%20b.jpg". The catch covers a URL that still fails to parse, and shows the
                // placeholder instead.
                docPreviewUrl = docPreviewUrl.replaceAll(" ", "%20");
                try {
                    holder.attachmentPreview.setImageURL(
                            new URL(docPreviewUrl),
                            docPreviewUrl,
                            true,
                            placeholderDrawable,
                            cachedNotifierRef.get(),
                            mdd,
                            previewImageRef.get(),
                            true,
                            ""
                    );
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                }
            } else if (null != previewImage) {
                holder.attachmentPreview.setImageDrawable(previewImage);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
            }

            // Autoplay handling
            if ((autoPlay ? message.isPlaying == 0 : message.isPlaying == 1) &&
                    (message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() != 0)) {
                if (!autoPlay) {
                    message.isPlaying = 1;
                }
                currentVideoPlayingPostion = position;

                // Audio is stopped before the video is attached so the two never play at once.
                stopAudioPlay(false);
                Uri uri = Uri.parse(message.mfile.mobileStreamingUrl);

                videoFormat = MessageListAdapter.VideoFormat.M3U8;

                holder.videoUri = uri;
                holder.message = message;
                holder.videoPlayerView.setVisibility(View.VISIBLE);
                holder.playImageView.setVisibility(View.GONE);
                setupFullScreenButton(holder.videoPlayerView,message);

            } else {
                    // A message marked playing keeps its videoUri when autoplay is off. This is
                    // the only case where the URI is kept while the player view is hidden.
                    if (autoPlay || message.isPlaying != 1) {
                        holder.videoUri=null;
                    }
                    holder.videoPlayerView.setVisibility(View.GONE);
                    holder.videoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                    holder.playImageView.setVisibility(View.VISIBLE);
            }
            int result = message.mfile.fileDownloadStatus;

            setupVideoClickListeners(holder.attachmentPreview, message);
        }

        // Important note / notes label
        if (message.messageAckType == 1) {
            holder.importantNotes.setVisibility(View.VISIBLE);
        } else {
            holder.importantNotes.setVisibility(View.GONE);
        }
    }

    /**
     * If the file path cannot be turned into a File, the play icon is reset and nothing else is
     * touched. Once past that point, the holder, message and views are recorded as the active
     * audio row even if the storage permission check then returns early.
     */
    private void playAudio(WaveFormView audioProgressLayout,CustomImageView imageView, ImageView imageView1,EngageMMessage message, int pos, RecyclerView.ViewHolder viewHolder) {
        File audioFile;
        try {
            audioFile = new File(message.mfile.localStorageDownloadedPath);
        } catch (Throwable e) {
            imageView1.setImageResource(R.drawable.play_grey);
            e.printStackTrace();
            return;
        }
        audioHolder = viewHolder;
        playingMessage = message;
        waveFormView = audioProgressLayout;
        waveFormView.setVisibility(View.VISIBLE);
        attachmentImage = imageView;
        attachmentImage.setVisibility(View.GONE);
        audioIconView = imageView1;
        activeIndex = pos;

        try {
            if (!PermissionUtil.checkStoragePermission(context)) return;

            boolean exists = audioFile.exists();

            Uri audioUri;

            // Above API 23, the file is exposed through a FileProvider URI. On API 23 and below, a
            // plain file URI is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                audioUri = Utility.getFileProvider(context, audioFile);
            } else {
                audioUri = Uri.fromFile(audioFile);
            }

            // Any previous progress timer is cancelled so two timers never drive the waveform. A
            // Timer cannot be reused after cancel.
            if (playbackTimer != null) {
                playbackTimer.purge();
                playbackTimer.cancel();
            }

            // A new player is always created, and any earlier one is released first, so each call
            // starts from a fresh player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(context, audioUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();

            // These listeners are set after prepare() and start(), and prepare() is synchronous.
            // They therefore apply to later events only; onPrepared does not run for this start.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.seekTo(playingMessage.playtime);
                    link(mp);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only received audio with messageAckType 3 that is shown in a left-side
                    // holder starts the auto-delete countdown. File download status 6 marks it as
                    // played. Any other case just resets the audio state and refreshes.
                    if (playingMessage != null
                            && playingMessage.messageAckType == 3
                            && !playingMessage.sender.equals(Engage.felixId)) {
                        if (audioHolder instanceof LeftAudioChatItemHolder) {
                            playingMessage.mfile.fileDownloadStatus = 6;
                            LeftAudioChatItemHolder leftHolder = (LeftAudioChatItemHolder) audioHolder;
                            startCountdown(leftHolder.leftAudioAckCountText, playingMessage, leftHolder.rootView, currentVideoPlayingPostion);
                            leftHolder.leftAudioAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            leftHolder.leftAudioAckCountText.setVisibility(View.VISIBLE);
                            leftHolder.leftAudioBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            leftHolder.leftAudioBottomText.setVisibility(View.VISIBLE);
                            leftHolder.leftAudioAckCountText.setSelected(false);
                            leftHolder.leftAudioAckCountText.setVisibility(View.VISIBLE);
                        }
                    }

                    resetAllAudioFlag();
                    stopAudioPlay(false);

                    refreshListSafely();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void openLikeMembers(String id, String convMsgId) {
        Intent intent = new Intent(context, LikeMembersListView.class);
        intent.putExtra("isChatReaction", true);
        intent.putExtra("conv_message_id", "" + convMsgId);
        intent.putExtra("type", id);
        if(context instanceof MAComposeScreen){
            ((MAComposeScreen) context).attachmentPending = true;
            ((MAComposeScreen) context).isActivityPerformed = true;
            ((MAComposeScreen) context).startActivity(intent);
        }

    }

    private boolean isRecentMessage(String messageTime) {

        Calendar calUtc = Calendar.getInstance();
        long currentTime = calUtc.getTimeInMillis();

        // Returns true once at least one hour has passed since messageTime. For example, a message
        // at 1,000,000 ms counts from 4,600,000 ms. A non-numeric messageTime throws
        // NumberFormatException.
        long newtime = Long.valueOf(messageTime) + 60 * 60 * 1000;
        long currentTimeUTC = currentTime;

        return newtime <= currentTimeUTC;
    }

    final void sendRefreshMessage() {
        Message message = handler.obtainMessage(2, -211, -211);
        handler.sendMessage(message);
    }
    final void toggleToBeDeleteMessage(EngageMMessage message) {

        // Only messages with ackStatus 1, 2 or 3 can be toggled in or out of the selection. For
        // any other status, the row is still refreshed.
        if (message.ackStatus == 2 || message.ackStatus == 3
                || message.ackStatus == 1) {
            if (selectedMessages.contains(message)) {
                selectedMessages.remove(message);
            } else {
                selectedMessages.add(message);
            }
        }

        notifyListItemChanged(message);
        sendRefreshMessage();
    }
    private void openMessageView(String originalMessage, String formattedMessage) {
        Intent intent = new Intent(activity, MessageViewScreen.class);
        intent.putExtra("message", originalMessage);
        intent.putExtra("headerName", formattedMessage);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        activity.startActivity(intent);
        UiUtility.startActivityTransition(activity);
    }
    private void refreshListSafely() {
        // The notify is posted rather than called directly because this runs from player, download
        // and image callbacks that can fire while RecyclerView is laying out. If layout is still
        // being computed when the post runs, this refresh is skipped, not retried.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    notifyDataSetChanged();
                }
            }
        });
    }
    private void handleCancelUI() {
        Message message = handler.obtainMessage(2, -132, -132);
        handler.sendMessage(message);
    }
    @Override
    public void ImageAvailableFor(ModelDataHolder holder, Drawable img) {
        // Type -1 carries a profile image. A known colleague gets it, and so does the current user
        // when the id matches. If colleagues are loaded but the id is not found, nothing happens.
        // Otherwise the image goes to the one-to-one conversation, never to a group.
        if (null != holder && holder.type == -1) {
            boolean didUpdate = false;
            if (MAColleaguesCache.getInstance().colleaguesList != null
                    && MAColleaguesCache.getInstance().colleaguesList
                    .size() > 0 && holder.id != null) {
                EngageUser colleague = MAColleaguesCache.getInstance()
                        .getColleague(holder.id);

                if (colleague != null) {
                    colleague.profileImage = img;
                    didUpdate = true;
                    if (colleague.id.equals(Engage.felixId) && Engage.myUser != null) {
                        Engage.myUser.profileImage = img;
                    }
                } else {
                    return;
                }

            }
            if (!didUpdate) {
                if (holder.otherAssociatedId == null) {
                    return;
                }
                MConversation conversation = MAConversationCache.getInstance().master.get(holder.otherAssociatedId);
                if (conversation == null || conversation.isGroup) {
                    return;
                }
                ((SingleUserConversation) conversation).profileImage = img;
            }
            refreshListSafely();
        }
    }


    @Override
    public void ImageAvailableFor(ModelDataHolder holder, String imgPath) {
        if (null != holder && holder.type == -100) {
            MFile mFile = (MFile) DocsCache.masterDocsList.get(holder.id);
            if (mFile != null && imgPath !=null ) {
                // The image is decoded and scaled to ATTACHMENT_IMAGE_MAX_WIDTH on both sides. The
                // decoded original is recycled once the scaled copy is stored.
                Bitmap original = FileUtility.decodeFile(imgPath, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);
                if (original != null) {
                    Bitmap scaled =
                            FileUtility.createScaledBitmap(original,
                                    ATTACHMENT_IMAGE_MAX_WIDTH,
                                    ATTACHMENT_IMAGE_MAX_WIDTH);

                    mFile.previewImage =
                            new BitmapDrawable(context.getResources(),
                                    scaled);
                    original.recycle();
                    refreshListSafely();
                }
            }
        }
    }
    @Override
    public void OnDownloadCancel() {
        Log.d(TAG, "OnDownloadCancel() BEGIN");
        handleCancelUI();
        Log.d(TAG, "OnDownloadCancel() END");
    }
    @Override
    public void OnDownloadFailure(String errorCode) {
        Log.d(TAG, "OnDownloadFailure() BEGIN");
        // Only error code "1003" posts the malformed-URL message. Every failure still resets the
        // transfer UI. A null errorCode throws here.
        if (errorCode.equals("1003")) {// malformed URL
            Message message = handler.obtainMessage ( -1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL) );
            handler.sendMessage ( message );
        }
        handleCancelUI();
        Log.d(TAG, "OnDownloadFailure() END");
    }

    @Override
    public void OnDownloadSuccess() {
        Log.d(TAG, "OnDownloadSuccess() BEGIN");
        handleCancelUI();
        Log.d(TAG, "OnDownloadSuccess() END");
    }

    @Override
    public void OnUploadCancel() {
        Log.d(TAG, "OnUploadCancel(): BEGIN");
        handleCancelUI();
        Log.d(TAG, "OnUploadCancel(): END");
    }

    @Override
    public void OnUploadFailure(String errorCode) {
        Log.d(TAG, "OnUploadFailure(): BEGIN");
        handleCancelUI();
        Log.d(TAG, "OnUploadFailure(): END");
    }

    @Override
    public void OnUploadStarted ( Object task, Object view_id ) {
        // The task's transaction must carry the EngageMMessage as its extraInfo, and view_id must
        // be an Integer; otherwise these casts throw.
        ThreadTask task1 = (ThreadTask) task ;
        EngageMMessage message = (EngageMMessage) task1.threadModel.getTransaction().extraInfo;
        int view_id1 = ( Integer ) view_id;
        message.mfile.fileUploadStatus = 1;
        message.viewId=view_id1;
        message.task=task1;
        handleCancelUI();
    }
    @Override
    public void OnUploadSuccess(Object obj) {
        Log.d(TAG, "OnUploadSuccess(): BEGIN");
        Log.d(TAG, "OnUploadSuccess(): END");
    }

    public void activeReplayBtn() {
        audioPaused = false;
        notifyDataSetChanged();
    }

    public void addToBeDeleteMessage(EngageMMessage message) {
        selectedMessages.add(message);
    }

    public void clearToBeDeleteMessage() {
        selectedMessages.clear();
    }

    public void disableReplayBtn() {
        audioPaused = true;
        notifyDataSetChanged();
    }

    protected DownloadTransaction getDownloadFileTransaction ( EngageMMessage message, SoftReference<CustomImageView> previewImg, boolean isConversionShow) {
        // The temp path comes before the downloaded path, and this order is fixed by its position
        // in the array.
        String[] storage_path	 =	new String[]{ sdcard_docs_temp_path, sdcard_docs_downloaded_path };

        boolean[] param_flags	 =	new boolean[] { false, false, true, false, isConversionShow };

        Object[] extraInfo		 =	new Object[] { message, previewImg };

        return new DownloadTransaction(
                284,
                storage_path, fileDownloadListener, extraInfo, param_flags);
    }


    public boolean getHeaderbar() {
        return hasHeaderbar;
    }

    public EngageMMessage getItem(int index) {
        // With a header bar, adapter position 0 is the header, so every message sits one slot
        // later: position 3 maps to messageList index 2. Calling this with position 0 while the
        // header is shown reads index -1 and throws.
        return (EngageMMessage) (hasHeaderbar ? messageList.get(index - 1) : messageList.get(index));
    }

    @Override
    public int getItemCount() {
        // The header bar adds one row ahead of the messages, so 10 messages give 11 rows. Keep
        // this in step with getItem and getItemViewType.
        return hasHeaderbar ? messageList.size() + 1 : messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header row when hasHeaderbar is set, and it must be checked before
        // getItem, which would otherwise read index -1.
        if (hasHeaderbar && position == 0) {
            return 19;
        }
        // A bubbleUIFileType of 0 is reported as view type 7, so no row ever gets view type 0.
        // Every other value passes through unchanged.
        if (getItem(position).bubbleUIFileType == 0) {
            return 7;
        }
        return getItem(position).bubbleUIFileType;
    }

    public EngageMMessage getLastItem() {
        // Throws on an empty list because it reads index -1. Callers must make sure at least one
        // message exists.
        return (EngageMMessage) messageList.get(messageList.size() - 1);
    }

    public ArrayList<EngageMMessage> getToBeDeleteMessage() {
        return selectedMessages;
    }

    protected void handleDownloadCancelFlow ( View button ) {
        // Only a button tagged with its message can cancel a queued download. Any other tag is
        // ignored.
        if ( button.getTag() != null && button.getTag() instanceof EngageMMessage ) {
            EngageMMessage message = ( EngageMMessage ) button.getTag();
            TransactionQManager.getInstance()
                    .removeDownloadMessage(message);
        }
    }
}
