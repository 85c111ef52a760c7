package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;
import app.text.CommonHelpers;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.widget.RelativeLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Layout;
import android.widget.ProgressBar;
import androidx.cardview.widget.CardView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.io.File;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.MFile;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.widget.TextAwesome;
import android.content.ActivityNotFoundException;
import android.widget.Toast;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.widget.MAToast;
import android.graphics.Bitmap;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import java.net.URL;
import android.media.AudioManager;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.communication.ThreadTask;
import java.io.IOException;
import java.util.Calendar;
import android.graphics.PorterDuffColorFilter;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import com.ms.engage.widget.DottedProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.List;
import ms.imfusion.comm.MResponse;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Adapter for one conversation's message list. It also receives file download/upload and
 * image-ready callbacks. onBindViewHolder branches on the item view type, so every type returned
 * for a position must have a matching branch below, and the holder created for that type must be
 * the class cast to there.
 */
/**
 * Chat message list adapter. It also receives attachment download and upload callbacks and
 * image-ready notifications for the rows it shows.
 */
// Adapter for the chat message list; this section binds the left-side image and video chat rows.
// Adapter for a chat conversation's message list: binds message rows and handles audio playback,
// attachment transfers and message selection.
/**
 * Adapter for the chat message list. It also listens for attachment downloads and uploads so that
 * rows can be redrawn as their transfer state changes.
 */
/**
 * Adapter for the message list, with one holder type per kind of message row. It also listens for
 * file downloads and uploads and for image availability, so those events reach the same object
 * that owns the rows.
 */
/**
 * Chat-list adapter that also listens for file download and upload events and for profile-image
 * availability, so its rows can be refreshed when those complete.
 */
/**
 * Adapter for a conversation's message list. It also listens for file downloads, file uploads and
 * image availability, and runs the countdown timers that delete self-destructing messages.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    interface EffectAnimationListener {
        void playEffectAnimation(String effect);
    }

    private static SimpleExoPlayer exoPlayer;
    protected static final String TAG;
    public static int timerCounter;
    private ImageView audioIconView;
    private WaveFormView waveFormView;
    private int playingPosition;
    private RecyclerView.ViewHolder audioHolder;
    private boolean audioPaused;
    private boolean audioStarted;
    private int currentAudioIndex;
    MessageListAdapter.MessageCallback messageCallback;
    View currentPlayerView;
    TextView infoTextView;
    int lastPosition;
    Timer playbackTimer;
    Rect visibleRect;
    private SoftReference<CustomImageView> previewImageRef;
    boolean autoScroll;
    private LinearLayoutManager layoutManager;
    private LayoutTransition layoutTransition;
    private CustomImageView attachmentImage;
    private EngageMMessage playingMessage;
    public int currentVideoPlayingPostion = 0;
    /**
     * Starts with capacity 1 and grows by 100 slots at a time.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    Drawable backgroundDrawable = null;
    boolean selectionMode = false;
    boolean contextMenuEnabled = false;
    private boolean isHeaderShown = false;
    private boolean isFooterShown = false;
    Handler uiHandler;
    private boolean videoMuted;
    private boolean scrollToBottom;
    protected Context context;
    private LayoutInflater inflater;
    protected MConversation chat;
    private EffectAnimationListener effectAnimationListener;
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;
    protected Activity activity;
    protected Handler handler;
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected ICacheModifiedListener cacheListener;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected float PROGRESS_MIN_WIDTH;
    protected TypingIndicatorHandler typingHandler;
    private SoftReference<ImageAvailableNotifier> imageNotifierRef;
    public HashMap ackRequestedMap;
    ArrayList<EngageMMessage> selectedMessages;
    private MediaPlayer mediaPlayer;

    static {
        TAG = "MessageListRecyclerView";
        new DefaultBandwidthMeter.Builder(null).build();
        timerCounter = 0;
    }

    /**
     * Binds one message row to the current selection state; runs on every bind, so each branch
     * must fully reset what the other sets.
     */
    private void bindMessageSelection(EngageMMessage message, ViewGroup viewGroup, CheckBox checkBox) {
        ((Activity) this.context).registerForContextMenu(viewGroup);
        // With neither selection nor context menu active, every row handler is removed so recycled
        // views keep no stale listeners.
        if (!selectionMode && !contextMenuEnabled) {
            viewGroup.setOnClickListener(null);
            viewGroup.setClickable(false);
            viewGroup.setOnClickListener(null);
            viewGroup.setOnTouchListener(null);
            viewGroup.setOnLongClickListener(null);
        } else {
            viewGroup.setTag(message);
            viewGroup.setOnClickListener(new MessageSelectionClickListener(this));
            // Replaces the listener set on the line above; only the selection click listener stays
            // attached.
            viewGroup.setOnClickListener(new MessageSelectionClickListener(this));
            viewGroup.setOnLongClickListener(new MessageListLongClickListener(this));
            viewGroup.setOnTouchListener(new MessageTouchListener(this));
        }
        if (selectionMode) {
            layoutTransition = new LayoutTransition();
            // Transition type 2 is LayoutTransition.APPEARING, so the checkbox fades in over 300
            // ms with no delay.
            layoutTransition.setDuration(2, 300L);
            layoutTransition.setStartDelay(2, 0L);
            viewGroup.setLayoutTransition(layoutTransition);
            // 0 is View.VISIBLE and 8 is View.GONE; the checkbox shows only in selection mode.
            checkBox.setVisibility(View.VISIBLE);
            Context context;
            int message_selected_bg_color;
            // Highlight the row when the message is already selected
            if (selectedMessages.contains(message)) {
                checkBox.setChecked(true);
                context = this.context;
                message_selected_bg_color = R.color.message_selected_bg_color;
            } else {
                checkBox.setChecked(false);
                context = this.context;
                message_selected_bg_color = R.color.transparentColor;
            }
            viewGroup.setBackgroundColor(ContextCompat.getColor(context, message_selected_bg_color));
            // The checkbox carries the message id as its tag, which the click handler reads back
            // as a String.
            checkBox.setTag(message.id);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = (String) view.getTag();
                    ViewGroup group;
                    Context colorContext;
                    int backgroundColorRes;
                    // The checkbox has already flipped when onClick runs, so isChecked gives the
                    // new state and the colour matches it before the selection list is toggled.
                    if (checkBox.isChecked()) {
                        group = viewGroup;
                        colorContext = MessageListRecyclerView.this.context;
                        backgroundColorRes = R.color.message_selected_bg_color;
                    } else {
                        group = viewGroup;
                        colorContext = MessageListRecyclerView.this.context;
                        backgroundColorRes = R.color.transparentColor;
                    }
                    group.setBackgroundColor(ContextCompat.getColor(colorContext, backgroundColorRes));
                    MessageListRecyclerView.toggleMessageSelection(MessageListRecyclerView.this, message);
                }
            });
        } else {
            layoutTransition = new LayoutTransition();
            // Transition type 1 is LayoutTransition.CHANGE_DISAPPEARING, applied as the checkbox
            // is hidden.
            layoutTransition.setDuration(1, 300L);
            layoutTransition.setStartDelay(1, 0L);
            viewGroup.setLayoutTransition(layoutTransition);
            checkBox.setVisibility(View.GONE);
            viewGroup.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparentColor));
            // The transition set above is cleared right away for both the row and the list, so
            // leaving selection mode never animates.
            viewGroup.setLayoutTransition(null);
            recyclerView.setLayoutTransition(null);
            layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void endTransition(LayoutTransition transition, ViewGroup group, View view, int transitionType) {
                    group.setLayoutTransition(null);
                }

                @Override
                public void startTransition(LayoutTransition transition, ViewGroup group, View view, int transitionType) {}
            });
        }
    }

    /**
     * Static helper so the anonymous checkbox listener can toggle selection on the adapter; the
     * activity must be an MAComposeScreen.
     */
    static void toggleMessageSelection(MessageListRecyclerView view, EngageMMessage message) {
        // Selection is a toggle: a message already in the list is removed, otherwise added, and
        // the activity's action items are updated to match before the list refreshes.
        if (view.selectedMessages.contains(message)) {
            view.selectedMessages.remove(message);
            ((MAComposeScreen) view.activity).messageRemoveNotifyActionItem();
        } else {
            view.selectedMessages.add(message);
            ((MAComposeScreen) view.activity).notifyActionItem(message);
        }
        view.sendRefreshMessage();
    }

    /**
     * Asks the server for acknowledgements of the message in this conversation, reporting back
     * through the cache listener.
     */
    static void requestMessageAck(MessageListRecyclerView view, EngageMMessage message) {
        // The empty string is passed through as the third request argument unchanged.
        RequestUtility.sendGetAckMsgRequest(((MModel) view.chat).id, message, "", view.cacheListener);
    }

    /**
     * Percentage (0-100) of the current player view that is on screen, from its local visible
     * rectangle; the view's height must be nonzero.
     */
    public int getVisibilityPercents() {
        visibleRect = new Rect();
        currentPlayerView.getLocalVisibleRect(visibleRect);
        int height = currentPlayerView.getHeight();
        int visibleHeight;
        if (visibleRect.top > 0) {
            // A positive top means the upper part is scrolled out of view and only the remainder
            // from top to height shows.
            visibleHeight = height - visibleRect.top;
        } else {
            Log.e("", "viewIsPartiallyHiddenBottom: viewIsPartiallyHiddenBottom");
            int bottom = visibleRect.bottom;
            // A bottom edge at or outside the view's bounds means no part is clipped from below,
            // so the view is reported as fully visible.
            if (bottom <= 0 || bottom >= height) {
                return 100;
            }
            visibleHeight = visibleRect.bottom;
        }
        // Integer percent, truncated: a 400 px view with 150 px showing gives 37.
        return visibleHeight * 100 / height;
    }

    /**
     * Attaches a waveform visualizer to the given player's audio session; without the audio
     * permission nothing is attached and the permission is requested instead.
     */
    public void link(final MediaPlayer mediaPlayer) {
        if (PermissionUtil.checkAudioPermission(this.context)) {
            final Visualizer visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // The captured waveform
            // follows the playback volume.
            visualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
            visualizer.setEnabled(false);
            // Uses the smallest capture size the device supports; the capture size may only be
            // changed while the visualizer is disabled, hence the disable before and enable after.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setEnabled(true);
            (this.playbackTimer = new Timer()).scheduleAtFixedRate(new VisualizerTask(this, visualizer), 0L, 100L);
        }
        else {
            PermissionUtil.askAudioPermission((BaseActivity)this.activity);
        }
    }
    private EffectAnimationListener effectListener;
    private boolean autoPlayEnabled;

    /**
     * Holder for the chat header row. The text color is themed once, when the holder is created,
     * not on each bind.
     */
    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        View rootView;

        public ChatHeaderItemHolder(View inflate) {
            super(inflate);
            this.rootView = inflate;
            this.messageText = inflate.findViewById(R.id.old_chat_message_id);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(this.messageText);
        }

    }

    /**
     * Holder for system messages. The selection checkbox is themed once, when the holder is
     * created.
     */
    public class SystemItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView systemMessageText;
        RelativeLayout infoLayout;
        TextView timeText;
        CheckBox checkBox;

        public SystemItemHolder(View inflate) {
            super(inflate);
            this.infoLayout = (RelativeLayout) inflate.findViewById(R.id.chat_system_msg_info_main);
            this.timeText =  inflate.findViewById(R.id.time_txt);
            this.systemMessageText =  inflate.findViewById(R.id.system_msg_txt);
            this.checkBox = inflate.findViewById(R.id.system_check);
            MAThemeUtil.INSTANCE.setCheckBoxColor(this.checkBox);
            this.rootView = inflate;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type picks the holder class. Each branch casts to the holder created for that
        // type, so type numbers and holder classes must stay paired.
        if (holder.getItemViewType() == SYSTEM_TYPE) {
            SystemItemHolder message = (SystemItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);
            message.rootView.setVisibility(View.VISIBLE);
            bindMessageSelection(engageMessage, (ViewGroup) message.rootView, message.checkBox);
            message.infoLayout.setVisibility(View.VISIBLE);
            EngageUser user = null;

            // The current user is matched by id and taken from Engage.myUser. Everyone else is
            // looked up in the colleague cache, and a null sender leaves the user null.
            if (engageMessage.sender != null) {
            if (engageMessage.sender.equals(Engage.felixId))
                user = Engage.myUser;
            else
               user =  MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
             }

            message.infoLayout.setTag(engageMessage);

            ((Activity) context).registerForContextMenu(message.infoLayout);
            String systemChatMessage = engageMessage.toString();
            // The text carries literal backslash-n pairs, not real newlines. Html.fromHtml treats
            // whitespace as a single space, so each pair becomes an HTML break to keep the line
            // breaks.
            systemChatMessage = systemChatMessage.replace("\\n", "<br>");
            message.systemMessageText.setText(Html.fromHtml(systemChatMessage));
            message.timeText.setText(TimeUtility.formatMessegeTime(engageMessage.dateTime));

            // The long-press and touch listeners let the row start the context menu registered
            // above.
            message.infoLayout.setOnLongClickListener(new SystemMessageLongClickListener(this));
            message.infoLayout.setOnTouchListener(new SystemMessageTouchListener(this));

            message.infoLayout.setTag(engageMessage);
            message.infoLayout.setOnClickListener(new SystemMessageClickListener(this));

        } else if (holder.getItemViewType() == INTEGRATION_TYPE) {

            IntegrationItemHolder message = (IntegrationItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            message.rootView.setVisibility(View.VISIBLE);
            bindMessageSelection(engageMessage, (ViewGroup) message.rootView, message.selectCheckBox);
            message.bubbleLayout.setVisibility(View.VISIBLE);
            EngageUser user = null;
            if (engageMessage.sender != null){
                if (engageMessage.sender.equals(Engage.felixId))
                user = Engage.myUser;
                else
                user =  MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }
            message.rootView.setTag(engageMessage);

            ((Activity) context).registerForContextMenu(message.rootView);
            String sysMsg = engageMessage.toString();
            sysMsg = sysMsg.replace("\\n", "<br>");
            message.messageText.setText(Html.fromHtml(sysMsg));
            message.timeText.setText(TimeUtility.formatMessegeTime(engageMessage.dateTime));
            bindSenderName(message.senderNameText, engageMessage);
            // Photo shape 2 turns on circular avatars. This changes only a hierarchy that already
            // has rounding params, so a hierarchy without them stays as it is.
            if (Utility.getPhotoShape(context) == 2) {
                RoundingParams ro = message.profileImage.getHierarchy().getRoundingParams();
                if (ro != null) {
                    ro.setRoundAsCircle(true);
                    message.profileImage.getHierarchy().setRoundingParams(ro);
                }
            }
            message.profileImage.setVisibility(View.VISIBLE);
            // The placeholder is set in both branches. A recycled holder must never show the
            // previous row's icon while the new image loads or when there is none.
            Drawable systemDrawable = new BitmapDrawable(context.getResources(), Cache.getSystemPlaceHolder(context));
            if (engageMessage.integrationMessage != null && engageMessage.integrationMessage.externalUrl != null && (!(engageMessage.integrationMessage.externalUrl.length()==0))) {
                // Spaces are encoded before Uri.parse so the URL is valid for the image loader.
                // This writes back to the message, so later binds see the encoded value, and
                // encoding again has no effect because no spaces remain.
                engageMessage.integrationMessage.externalUrl = engageMessage.integrationMessage.externalUrl.replaceAll(" ", "%20");
                message.profileImage.getHierarchy().setPlaceholderImage(systemDrawable);
                message.profileImage.setImageURI(Uri.parse(engageMessage.integrationMessage.externalUrl));
            } else {
                message.profileImage.getHierarchy().setPlaceholderImage(systemDrawable);
                // Uri.EMPTY clears the image a recycled holder may still be showing from another
                // integration message.
                message.profileImage.setImageURI(Uri.EMPTY);
            }

            // With no integration link, only the root click listener is cleared and the arrow is
            // hidden. The inner layout and text listeners are attached only in the else branch.
            if (engageMessage.integrationMessage == null || engageMessage.integrationMessage.integrationUrl == null || engageMessage.integrationMessage.integrationUrl.length()==0) {
                message.arrowImage.setVisibility(View.GONE);
                message.rootView.setOnClickListener(null);
            } else {
                message.arrowImage.setVisibility(View.VISIBLE);
                message.innerLayout.setTag(engageMessage);

                message.innerLayout.setOnClickListener(new IntegrationLayoutClickListener(this));
                message.messageText.setTag(engageMessage);
                message.messageText.setOnClickListener(new MessageItemTapListener(this));
                message.messageText.setOnLongClickListener(new IntegrationTextLongClickListener(this));
                message.messageText.setOnTouchListener(new IntegrationTextTouchListener(this));
                message.innerLayout.setOnLongClickListener(new MessageListLongPressListener(this));
                message.innerLayout.setOnTouchListener(new MessageTouchListener(this));
                bindReactionCounts(engageMessage, message.reactionViewHolder, message.likeImage, message.superLikeImage,
                        message.hahaImage, message.wowImage, message.yayImage, message.sadImage, message.reactionCountText);
            }

        } else if (holder.getItemViewType() == CHAT_RIGHT_TYPE) {

            RightChatItemHolder messageTextHolder = (RightChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);
            // Deleted messages are not shown, as for incoming ones.
            if (engageMessage.isDeleted) {
                messageTextHolder.rootView.setVisibility(View.GONE);
                return;
            }

            messageTextHolder.rootView.setVisibility(View.VISIBLE);
            messageTextHolder.rootView.setTag(engageMessage);
            // Highlighting runs before selection binding, so the selection state is applied over
            // the highlight.
            highlightItem(position, (ViewGroup) messageTextHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) messageTextHolder.rootView, messageTextHolder.selectCheckBox);

            EngageUser user = null;
            if (engageMessage.sender != null) {
                if (engageMessage.sender.equals(Engage.felixId))
                    user = Engage.myUser;
            }
            messageTextHolder.ackTimeText.setVisibility(View.GONE);
            messageTextHolder.ackVisibilityLayout.setTag(engageMessage.id);
            // Acknowledgement UI for a sent message appears only when the message has an ack type
            // (non-zero) and its ack status is 2 or 3. Every other case falls to the final else,
            // which hides all ack views.
            if (engageMessage.messageAckType != 0 && (engageMessage.ackStatus==2 || engageMessage.ackStatus==3)) {
                messageTextHolder.ackLayout.setVisibility(View.VISIBLE);
                String item;
                // One-to-one chat. Counts are shown against a single recipient, so "0/1" means
                // unread and any non-zero count means the other person has read it.
                if (!chat.isGroup) {
                    messageTextHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    if (engageMessage.messageAckType == 3) {
                        messageTextHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                        messageTextHolder.ackTimeText.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.importantNotesLayout.setVisibility(View.GONE);
                        messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                        messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                        messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                        if (engageMessage.messageAckCount == 0) {
                            messageTextHolder.bottomText.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                            messageTextHolder.ackCountText.setSelected(false);
                            messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackCountText.setText(CommonHelpers.appendIntStrBuilder(new StringBuilder(), engageMessage.messageAckCount, "/1"));
                        } else {
                            messageTextHolder.ackCountText.setSelected(true);
                            // The name shown depends on who sent the message: the chat partner's
                            // first name if the sender is the current user, otherwise the "you"
                            // string.
                            item = engageMessage.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt);
                            TextView textView = messageTextHolder.ackCountText;
                            CommonHelpers.setTextFromBuilder(new StringBuilder(context.getString(R.string.str_read_by)), item, textView);
                            messageTextHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                        }
                        messageTextHolder.bottomText.setVisibility(View.VISIBLE);

                    } else if (engageMessage.messageAckType == 1) {
                        messageTextHolder.ackVisibilityLayout.setOnClickListener(null);
                        messageTextHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        // The ack row is stretched to the bubble width so its status text lines up
                        // under the message text.
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        messageTextHolder.bottomText.setVisibility(View.GONE);
                        messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (engageMessage.messageAckCount == 0) {
                            if (engageMessage.ackStatus == 2) {
                                if (engageMessage.dateTime != 0) {
                                    messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                                    messageTextHolder.ackCountText.setText(context.getString(R.string.str_sent_msg));
                                    messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                    messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                                }
                            } else if (engageMessage.updatedAt != null && engageMessage.updatedAt.length() != 0) {
                                messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackCountText.setText(context.getString(R.string.str_delivered_at));
                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                // updatedAt holds epoch time as digit text. Long.parseLong throws
                                // NumberFormatException on any non-digit content, and the empty
                                // case is excluded just above.
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(engageMessage.updatedAt)));
                            }
                        } else {
                            if (engageMessage.lastTimeMsgAcked != 0) {
                                messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                                StringBuilder builder = new StringBuilder();
                                CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                                messageTextHolder.ackCountText.setText(builder.append(Utility.getUserFirstName(chat.name)).toString());

                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.lastTimeMsgAcked));
                            }
                        }
                    } else if (engageMessage.messageAckType == 5) {
                        messageTextHolder.ackVisibilityLayout.setOnClickListener(null);
                        messageTextHolder.importantNotesLayout.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        messageTextHolder.bottomText.setVisibility(View.GONE);

                        messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_receipt_selected_unfilled_attachment, 0, 0);
                        Drawable image = ContextCompat.getDrawable(context, R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        // The icon is tinted with the theme color. SRC_ATOP keeps the drawable's
                        // own transparency, so only the visible pixels change color.
                        image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        messageTextHolder.ackCountText.setSelected(true);
                        if (engageMessage.messageAckCount == 0) {
                            if (engageMessage.ackStatus == 2) {
                                if (engageMessage.dateTime != 0) {
                                    messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                                    messageTextHolder.ackCountText.setText(context.getString(R.string.str_sent_msg));
                                    messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);

                                    messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                                }
                            } else if (engageMessage.updatedAt != null && engageMessage.updatedAt.length() != 0) {
                                messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackCountText.setText(context.getString(R.string.str_delivered_at));
                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(engageMessage.updatedAt)));
                            }
                        } else {
                            if (engageMessage.lastTimeMsgAcked != 0) {
                                messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                                StringBuilder builder = new StringBuilder();
                                CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                                messageTextHolder.ackCountText.setText(builder.append(Utility.getUserFirstName(chat.name)).toString());

                                // Once read, the unfilled receipt icon set earlier is swapped for
                                // the filled variant, tinted the same way.
                                image = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                                image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                                messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.lastTimeMsgAcked));
                            }
                        }

                    }

                } else {
                    // Group chat. Tapping the ack row goes to the shared click listener, which
                    // works from the message id set as the tag above.
                    messageTextHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                    messageTextHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    messageTextHolder.ackCountText.setVisibility(View.VISIBLE);

                    if (engageMessage.messageAckType == 3) {
                        messageTextHolder.ackTimeText.setVisibility(View.GONE);
                        messageTextHolder.importantNotesLayout.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        // Read-by-all is an exact match of the ack count against the group's
                        // member total. For example, 5 of 5 shows the "read by all" state, while 3
                        // of 5 falls to the next branch and shows "3/5".
                        if (engageMessage.messageAckCount == chat.memberTotalCount) {
                            messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            messageTextHolder.ackCountText.setSelected(true);
                            messageTextHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            messageTextHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                        } else if (engageMessage.messageAckCount > 0) {
                            messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            messageTextHolder.ackCountText.setSelected(false);
                            messageTextHolder.ackCountText.setText(new StringBuilder().append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                            messageTextHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        } else {
                            messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            messageTextHolder.ackCountText.setSelected(false);
                            messageTextHolder.ackCountText.setText(new StringBuilder().append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                            messageTextHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));

                        }
                        messageTextHolder.bottomText.setVisibility(View.VISIBLE);

                    } else if (engageMessage.messageAckType == 1) {
                        messageTextHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (engageMessage.messageAckCount == chat.memberTotalCount) {
                            messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                        } else if (engageMessage.messageAckCount > 0) {
                            messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                            StringBuilder builder = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                            messageTextHolder.ackCountText.setText(builder.append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                        } else if (engageMessage.dateTime != 0) {
                            messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackCountText.setText(context.getString(R.string.str_sent_msg));

                            messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                        }
                        messageTextHolder.bottomText.setVisibility(View.GONE);
                    } else if (engageMessage.messageAckType == 5) {
                        messageTextHolder.importantNotesLayout.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        Drawable image = ContextCompat.getDrawable(context, R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        messageTextHolder.ackCountText.setSelected(true);
                        if (engageMessage.messageAckCount == chat.memberTotalCount) {
                            messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            image = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                            image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            messageTextHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        } else if (engageMessage.messageAckCount > 0) {
                            messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                            StringBuilder builder = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                            messageTextHolder.ackCountText.setText(builder.append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                        } else if (engageMessage.dateTime != 0) {
                            messageTextHolder.ackCountText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackCountText.setText(context.getString(R.string.str_sent_msg));
                            messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                        }
                        messageTextHolder.bottomText.setVisibility(View.GONE);
                    }
                }
            } else {
                // No acknowledgement to show. The important-note banner still follows the ack
                // type, but every ack row view is hidden.
                messageTextHolder.ackTimeText.setVisibility(View.GONE);
                if (engageMessage.messageAckType == 1) {
                    messageTextHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                } else {
                    messageTextHolder.importantNotesLayout.setVisibility(View.GONE);
                }
                messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                messageTextHolder.ackLayout.setVisibility(View.GONE);
                messageTextHolder.ackVisibilityLayout.setVisibility(View.GONE);
            }


            // Set width for bubble if AckNoteType and attachmentType set
            if(engageMessage.messageAckType == 3) {
                // Bubble width is adjusted only for auto-delete messages whose file type is
                // neither 13 nor 14.
                if(engageMessage.bubbleUIFileType != FILE_RIGHT_TYPE && engageMessage.bubbleUIFileType != FILE_LEFT_TYPE) {
                    adjustBubbleWidth(engageMessage, messageTextHolder.ackLayout, messageTextHolder.messageText, messageTextHolder.bottomText);
                }
            }

            setupMessageFooter(engageMessage, messageTextHolder.ackLayout,
                    messageTextHolder.messageText, messageTextHolder.rootView);

            setTimeText(messageTextHolder.timeText, engageMessage.dateTime);

            // Recycled holders may carry a line limit from another binding, so the limit is reset
            // to unlimited each time.
            messageTextHolder.messageText.setMaxLines(Integer.MAX_VALUE);

            updateTickIcon(engageMessage, messageTextHolder.acknowledgeIcon, messageTextHolder.failVisibilityLayout, messageTextHolder.bubbleMainLayout);

            // This runs after the branches above and settles the final visibility of the ack row
            // and bottom text. Only auto-delete (type 3) messages keep them, whatever the earlier
            // branches set.
            if (engageMessage.messageAckType == 3) {
                messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                messageTextHolder.ackLayout.setVisibility(View.VISIBLE);
            } else {
                messageTextHolder.bottomText.setVisibility(View.GONE);
                messageTextHolder.ackLayout.setVisibility(View.GONE);
            }

            if (engageMessage.messageAckType == 1) {

                // Applied after the footer and ticks are bound, so the banner width is aligned
                // against the final text and bubble layout.
                adjustBubbleWidth(messageTextHolder.importantNotesLayout, messageTextHolder.messageText, messageTextHolder.ackLayout);
            }
            // The replay button appears only when an effect name is present. When audio is paused
            // it is drawn at half opacity but still accepts taps.
            if(engageMessage.anim != null && !engageMessage.anim.equals("")) {
                messageTextHolder.replayButton.setVisibility(View.VISIBLE);
                if(audioPaused)
                    messageTextHolder.replayButton.setAlpha(0.5f);
                else
                    messageTextHolder.replayButton.setAlpha(1.0f);
                // The lambda captures this bind's message. A recycled holder gets a new listener
                // on every bind, so it never replays an earlier row's effect.
                messageTextHolder.replayButton.setOnClickListener(view -> {
                    effectListener.playEffectAnimation(engageMessage.anim);
                });
            }
            else
                messageTextHolder.replayButton.setVisibility(View.GONE);

            bindReactionCounts(engageMessage, messageTextHolder.reactionViewHolder, messageTextHolder.likeImage,
                    messageTextHolder.superLikeImage, messageTextHolder.hahaImage, messageTextHolder.wowImage,
                    messageTextHolder.yayImage, messageTextHolder.sadImage, messageTextHolder.reactionCountText);

        } else if(holder.getItemViewType() == GIF_RIGHT_TYPE) {
            RightGifChatItemHolder gifHolder =  (RightGifChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            gifHolder.rootView.setVisibility(View.VISIBLE);
            gifHolder.rootView.setTag(engageMessage);
            highlightItem(position, (ViewGroup) gifHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) gifHolder.rootView, gifHolder.selectCheckBox);

            setTimeText(gifHolder.timeText, engageMessage.dateTime);
            updateTickIcon(engageMessage, gifHolder.acknowledgeIcon, gifHolder.failVisibilityLayout, gifHolder.innerLayout);
            gifHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));

            // The preview is rebuilt only when this holder last showed a different message object
            // (compared by reference, not equals). Rebinding the same message keeps the running
            // controller, so the GIF does not restart or flash its loading image each time the row
            // is rebound. Any change to what is stored in the preview tag must keep this
            // comparison working.
            if(gifHolder.previewImage.getTag() == null || (EngageMMessage)gifHolder.previewImage.getTag() != engageMessage) {
                GenericDraweeHierarchy hierarchy = gifHolder.previewImage.getHierarchy();

                hierarchy.setProgressBarImage(R.drawable.gif_loading);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(engageMessage.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .build();
                gifHolder.previewImage.setHierarchy(hierarchy);
                gifHolder.previewImage.setController(controller);
                // The reuse check above reads this tag. Setting it only after the controller is
                // attached means a failed build leaves the tag unset, and the next bind retries.
                gifHolder.previewImage.setTag(engageMessage);

                gifHolder.previewImage.setOnClickListener(new RightGifClickListener(this, engageMessage));

            }

            // Long-press and touch listeners are attached on every bind, even when the preview is
            // reused. Only the click listener depends on the reuse check.
            gifHolder.previewImage.setOnLongClickListener(new MessageListLongClickListener(this));

            gifHolder.previewImage.setOnTouchListener(new RightGifTouchListener(this));
            gifHolder.previewImage.setVisibility(View.VISIBLE);
            bindReactionCounts(engageMessage, gifHolder.reactionViewHolder, gifHolder.likeImage, gifHolder.superLikeImage,
                    gifHolder.hahaImage, gifHolder.wowImage, gifHolder.yayImage, gifHolder.sadImage, gifHolder.reactionCountText);

        } else if(holder.getItemViewType() == GIF_LEFT_TYPE) {
            LeftGifChatItemHolder gifHolder =  (LeftGifChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            gifHolder.rootView.setTag(engageMessage);
            gifHolder.rootView.setVisibility(View.VISIBLE);
            highlightItem(position, (ViewGroup) gifHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) gifHolder.rootView, gifHolder.selectCheckBox);
            EngageUser user = null;
            if (engageMessage.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }
            loadSenderAvatar(engageMessage, gifHolder.profileImage, user);
            bindSenderName(gifHolder.senderNameText, engageMessage);

            setTimeText(gifHolder.timeText, engageMessage.dateTime);
            gifHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));

            // This compares the tag's toString() with the message's toString(). The tag that is
            // finally stored is the message object itself, so the test holds only while a
            // message's toString() gives the same text on each call.
            if(gifHolder.previewImage.getTag() == null || !gifHolder.previewImage.getTag().toString().equalsIgnoreCase(engageMessage.toString())) {
                GenericDraweeHierarchy hierarchy = gifHolder.previewImage.getHierarchy();

                hierarchy.setProgressBarImage(R.drawable.gif_loading);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);


                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(engageMessage.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .build();
                gifHolder.previewImage.setHierarchy(hierarchy);
                gifHolder.previewImage.setBackground(ContextCompat.getDrawable(context, R.drawable.left_chat_bubble_bg));
                gifHolder.previewImage.setController(controller);
                gifHolder.previewImage.setTag(engageMessage.toString());
                // This replaces the string tag set just before. The reuse check above and any
                // click handler that reads the tag see the message object, not its text.
                gifHolder.previewImage.setTag(engageMessage);

                gifHolder.previewImage.setOnClickListener(new LeftGifClickListener(this, engageMessage));

            }

            gifHolder.previewImage.setOnLongClickListener(new GifAndAckLongClickListener(this));

            gifHolder.previewImage.setOnTouchListener(new LeftGifTouchListener(this));
            gifHolder.previewImage.setVisibility(View.VISIBLE);
            bindReactionCounts(engageMessage, gifHolder.reactionViewHolder, gifHolder.likeImage, gifHolder.superLikeImage,
                    gifHolder.hahaImage, gifHolder.wowImage, gifHolder.yayImage, gifHolder.sadImage, gifHolder.reactionCountText);
        }
        else if (holder.getItemViewType() == IMG_LEFT_TYPE)                     //Handle received image
            bindLeftImageMessage((LeftImageChatItemHolder) holder, getItem(position), position);

        else if (holder.getItemViewType() == CHAT_LEFT_TYPE) {

            LeftChatItemHolder messageTextHolder = (LeftChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);
            // Deleted incoming messages collapse the whole row and return before any other
            // binding. A later bind of a non-deleted message sets the row visible again below.
            if (engageMessage.isDeleted) {
                // Deleted messages are not shown.
                messageTextHolder.rootView.setVisibility(View.GONE);
                return;
            }

            EngageUser user = null;
            if (engageMessage.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }

            setupMessageFooter(engageMessage, messageTextHolder.leftAckLayout,
                    messageTextHolder.leftMessageText, messageTextHolder.rootView);

            setTimeText(messageTextHolder.leftTimeText, engageMessage.dateTime);
            messageTextHolder.rootView.setVisibility(View.VISIBLE);
            messageTextHolder.rootView.setTag(engageMessage);
            highlightItem(position, (ViewGroup) messageTextHolder.rootView);

            bindMessageSelection(engageMessage, (ViewGroup) messageTextHolder.rootView, messageTextHolder.leftCheckBox);

            loadSenderAvatar(engageMessage, messageTextHolder.leftProfileImage, user);

            // Opacity is reset because recycled rows may have been dimmed by another binding.
            messageTextHolder.leftBubbleInnerLayout.setAlpha(1.0f);
            if (engageMessage.messageAckType != 0) {
                messageTextHolder.leftAckLayout.setVisibility(View.VISIBLE);
                messageTextHolder.leftAckTimeText.setVisibility(View.GONE);
                messageTextHolder.leftAckVisibilityLayout.setVisibility(View.VISIBLE);
                messageTextHolder.leftAckVisibilityLayout.setTag(engageMessage.id);
                // The ack controls in this branch are bound only for messages from other users.
                // For the current user's own messages, the ack row is made visible above and left
                // as the recycled holder had it.
                if (engageMessage.sender != null && !engageMessage.sender.equals(Engage.felixId)) {
                    if (engageMessage.messageAckType == 3) {
                        messageTextHolder.leftAckNoteLayout.setVisibility(View.GONE);
                        // Auto-delete messages start the countdown here. The position is passed so
                        // the countdown can refer back to this row.
                        startCountdown(messageTextHolder.leftAckCountText, engageMessage, messageTextHolder.rootView, position);
                        messageTextHolder.leftAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        messageTextHolder.leftAckCountText.setVisibility(View.VISIBLE);
                        messageTextHolder.leftBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        messageTextHolder.leftBottomText.setVisibility(View.VISIBLE);

                        if (engageMessage.messageAckType == 3) {
                            adjustBubbleWidth(engageMessage, messageTextHolder.leftAckLayout, messageTextHolder.leftMessageText, messageTextHolder.leftBottomText);
                        }

                        messageTextHolder.leftAckCountText.setSelected(false);
                        messageTextHolder.ackDecisionLayout.setVisibility(View.GONE);
                        messageTextHolder.important_notes_layout.setVisibility(View.GONE);
                        messageTextHolder.mark_as_read_layout.setVisibility(View.GONE);
                        messageTextHolder.leftAckVisibilityLayout.setOnClickListener(null);
                        messageTextHolder.leftImportantAckCountText.setVisibility(View.GONE);
                    } else if (engageMessage.messageAckType == 1) {
                        messageTextHolder.leftAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        messageTextHolder.leftAckCountText.setVisibility(View.GONE);
                        messageTextHolder.ackDecisionLayout.setVisibility(View.GONE);
                        // Until the current user acknowledges the message, only the mark-as-read
                        // control is offered. Its tag carries the message for the click handler.
                        if (!engageMessage.haveIAcked) {
                            messageTextHolder.leftAckVisibilityLayout.setOnClickListener(null);
                            messageTextHolder.leftAckNoteLayout.setVisibility(View.GONE);
                            messageTextHolder.mark_as_read_layout.setVisibility(View.VISIBLE);
                            messageTextHolder.mark_as_read_layout.setTag(engageMessage);
                            messageTextHolder.leftImportantAckCountText.setVisibility(View.GONE);
                            messageTextHolder.mark_as_read_layout.setOnClickListener(new LeftChatClickListener(this, messageTextHolder));
                        } else {
                            messageTextHolder.leftImportantAckCountText.setVisibility(View.VISIBLE);
                            messageTextHolder.leftAckCountText.setVisibility(View.GONE);
                            messageTextHolder.mark_as_read_layout.setVisibility(View.GONE);
                            messageTextHolder.leftAckNoteLayout.setVisibility(View.GONE);
                            if (!chat.isGroup) {
                                messageTextHolder.leftAckVisibilityLayout.setOnClickListener(null);
                                // In a one-to-one chat, the read time is shown only when a
                                // non-zero acknowledgement time exists.
                                if (engageMessage.lastTimeMsgAcked != 0) {
                                    messageTextHolder.leftImportantAckCountText.setText(context.getString(R.string.str_read));
                                    messageTextHolder.leftAckTimeText.setVisibility(View.VISIBLE);
                                    messageTextHolder.leftAckTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.lastTimeMsgAcked));
                                }
                            } else {
                                messageTextHolder.leftAckVisibilityLayout.setOnClickListener(clickListener);
                                messageTextHolder.leftImportantAckCountText.setVisibility(View.VISIBLE);
                                messageTextHolder.leftAckTimeText.setVisibility(View.GONE);

                                if (engageMessage.messageAckCount == chat.memberTotalCount) {
                                    messageTextHolder.leftImportantAckCountText.setText(context.getString(R.string.str_read_by_all));
                                } else if (engageMessage.messageAckCount >= 0) {
                                    StringBuilder builder = new StringBuilder();
                                    CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                                    messageTextHolder.leftImportantAckCountText.setText(builder.append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                                } else
                                    messageTextHolder.leftImportantAckCountText.setVisibility(View.VISIBLE);
                            }

                        }
                        messageTextHolder.important_notes_layout.setVisibility(View.VISIBLE);
                        // Measuring with UNSPECIFIED gives each view's natural, unconstrained
                        // width for the values read below.
                        messageTextHolder.leftMessageText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        messageTextHolder.leftAckLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        messageTextHolder.important_notes_layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        ViewGroup.MarginLayoutParams lpleftMessageText = (ViewGroup.MarginLayoutParams) messageTextHolder.leftMessageText.getLayoutParams();
                        ViewGroup.MarginLayoutParams lpimportantNotesText = (ViewGroup.MarginLayoutParams) messageTextHolder.leftMessageText.getLayoutParams();
                        ViewGroup.MarginLayoutParams lpBubbleLayout = (ViewGroup.MarginLayoutParams) messageTextHolder.leftAckLayout.getLayoutParams();
                        int defLPTxtAckNote = messageTextHolder.leftMessageText.getMeasuredWidth(), senderTxtMarginStartTxtAckNote = lpleftMessageText.leftMargin, senderTxtMarginEndTxtAckNote = lpleftMessageText.rightMargin;
                        int defLPimportantNotesText = messageTextHolder.important_notes_layout.getMeasuredWidth(), senderTxtMarginStartLPimportantNotesText = lpimportantNotesText.leftMargin, senderTxtMarginEndLPimportantNotesText = lpimportantNotesText.rightMargin;
                        int defLPBubbleLayout = messageTextHolder.leftAckLayout.getMeasuredWidth(), senderTxtMarginStartLPBubbleLayout = lpBubbleLayout.leftMargin, senderTxtMarginEndLPBubbleLayout = lpBubbleLayout.rightMargin;

                    }else {
                        messageTextHolder.leftAckLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                messageTextHolder.leftAckNoteLayout.setVisibility(View.GONE);
                messageTextHolder.important_notes_layout.setVisibility(View.GONE);
                messageTextHolder.leftAckLayout.setVisibility(View.GONE);
                messageTextHolder.leftImportantAckCountText.setVisibility(View.GONE);
                messageTextHolder.leftAckVisibilityLayout.setVisibility(View.GONE);
                messageTextHolder.leftAckCountText.setVisibility(View.GONE);
                messageTextHolder.ackDecisionLayout.setVisibility(View.GONE);
                messageTextHolder.mark_as_read_layout.setVisibility(View.GONE);
            }
            messageTextHolder.rootView.setTag(engageMessage);
            messageTextHolder.leftMessageText.setMaxLines(Integer.MAX_VALUE);
            // The bottom text is first made visible for every row. Only type 1 hides it again, so
            // other non-zero types keep whatever text the holder last had.
            messageTextHolder.leftBottomText.setVisibility(View.VISIBLE);

            if (engageMessage.messageAckType == 3) {
                messageTextHolder.leftBottomText.setVisibility(View.VISIBLE);
            } else if (engageMessage.messageAckType == 1) {
                messageTextHolder.leftBottomText.setVisibility(View.GONE);
            }

            bindReactionCounts(engageMessage, messageTextHolder.reactionViewHolder, messageTextHolder.reactionLikeImage,
                    messageTextHolder.reactionSuperlikeImage,  messageTextHolder.reactionHahaImage,
                    messageTextHolder.reactionWowImage, messageTextHolder.reactionYayImage,
                    messageTextHolder.reactionSadImage, messageTextHolder.reactionCountText);
            // Logs the bubble file type of each incoming text message as it is bound.
            CommonHelpers.logAppendedInt(CommonHelpers.startBuilder("processLeftMessageView: "), engageMessage.bubbleUIFileType, TAG);
            if(engageMessage.anim != null && !engageMessage.anim.equals("")) {
                messageTextHolder.replayButton.setVisibility(View.VISIBLE);
                if(audioPaused)
                    messageTextHolder.replayButton.setAlpha(0.5f);
                else
                    messageTextHolder.replayButton.setAlpha(1.0f);
                messageTextHolder.replayButton.setTag(engageMessage.anim);
                messageTextHolder.replayButton.setOnClickListener(view -> {
                    effectListener.playEffectAnimation(engageMessage.anim);
                });
            }
            else
                messageTextHolder.replayButton.setVisibility(View.GONE);
            bindSenderName(messageTextHolder.leftSenderName, engageMessage);
        } else if (holder.getItemViewType() == FILE_LEFT_TYPE) {
            bindLeftFileMessage((LeftFileChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == AUDIO_LEFT_TYPE) {
            bindLeftAudioMessage((LeftAudioChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == AUDIO_RIGHT_TYPE) {
            bindAudioChatItem((RightAudioChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == FILE_RIGHT_TYPE) {
            bindFileChatItem((RightFileChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == IMG_RIGHT_TYPE) {        // Handle sent image in holder
            bindImageChatItem((RightImageChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == ACK_TYPE) {
            AckChatItemHolder ackHolder = (AckChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            ackHolder.rootView.setVisibility(View.VISIBLE);
            ackHolder.rootView.setTag(engageMessage);
            highlightItem(position, (ViewGroup) ackHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) ackHolder.rootView, ackHolder.ackCheckBox);
            bindSenderName(ackHolder.ackSenderName, engageMessage);
            setTimeText(ackHolder.ackTimeText, engageMessage.dateTime);

            EngageUser user = null;
            if (engageMessage.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }
            loadSenderAvatar(engageMessage, ackHolder.ackProfileImage, user);

            // A recycled ack holder may still show progress from an earlier row, so it is stopped
            // and hidden before rebinding.
            ackHolder.ackProgressBar.stopProgress();
            ackHolder.ackProgressBar.setVisibility(View.INVISIBLE);
            ackHolder.ackBubbleLayout.setTag(engageMessage);
            CommonHelpers.logAppendedInt(CommonHelpers.startBuilder("setAckReceivedMessageAndUpdateUI: "), engageMessage.messageAckType, TAG);
            CommonHelpers.logAppendedText(CommonHelpers.startBuilder("setAckReceivedMessageAndUpdateUI: "), engageMessage.mLink, TAG);
            // Each ack type gets its own click listener and caption. Types other than 3, 1 and 5
            // keep the listener and text from the previous binding.
            if (engageMessage.messageAckType == 3) {
                ackHolder.ackDecisionLayout.setVisibility(View.GONE);
                ackHolder.ackBubbleLayout.setOnClickListener(new AckClickListener(this, engageMessage, ackHolder));
                ackHolder.ackBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
            } else if (engageMessage.messageAckType == 1) {
                ackHolder.ackDecisionLayout.setVisibility(View.GONE);
                ackHolder.ackBubbleLayout.setOnClickListener(new AckChatItemClickListener(this, engageMessage, ackHolder));
                ackHolder.ackBottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
            } else if (engageMessage.messageAckType == 5) {
                ackHolder.ackDecisionLayout.setVisibility(View.GONE);
                ackHolder.ackBubbleLayout.setOnClickListener(new AckChatButtonClickListener(this, engageMessage, ackHolder));
                ackHolder.ackBottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
            }

            ackHolder.ackBubbleLayout.setOnLongClickListener(new GifAndAckLongClickListener(this));
            ackHolder.ackBubbleLayout.setOnTouchListener(new AckBubbleTouchListener(this));
            bindReactionCounts(engageMessage, ackHolder.reactionViewHolder, ackHolder.reactionLikeImage, ackHolder.reactionSuperlikeImage,
                    ackHolder.reactionHahaImage, ackHolder.reactionWowImage, ackHolder.reactionYayImage, ackHolder.reactionSadImage, ackHolder.reactionCountText);
        }
        else if (holder.getItemViewType() == VIDEO_RIGHT_TYPE) {
            bindRightVideoItem((RightVideoChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == VIDEO_LEFT_TYPE) {
            bindLeftVideoMessage((LeftVideoChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == HEADER_TYPE) {
            bindChatHeaderHolder((ChatHeaderItemHolder) holder);
        } else if (holder.getItemViewType() == TEXT_LEFT_TYPE) {
            bindLeftAvcView((LeftTextChatItemHolder)holder, getItem(position), position);
        } else if (holder.getItemViewType() == TEXT_RIGHT_TYPE) {
            bindLeftUrlView((RightReplayItemHolder)holder, getItem(position), position);
        }
    }

    private int audioPosition;
    /**
     * Set by a long press and cleared on the next ACTION_DOWN or consumed ACTION_UP. It suppresses
     * the click that would otherwise fire when a long press is released.
     */
    boolean longPressed;
    Handler amplitudeHandler;
    private boolean isPlaying;
    private boolean highlightPending;
    private SoftReference<ImageAvailableNotifier> cachedNotifierRef;

    /**
     * param must be an Object[] whose element 0 is the EngageMMessage. Element 1 may be null or a
     * SoftReference to the CustomImageView showing the preview.
     */
    @Override
    public void onFileHandled(Object param, String fileDownloadStatus) {
        Log.d(TAG,"onFileHandled()  BEGIN");
        Object[] objs = (Object[]) param;
        EngageMMessage engageMessage = (EngageMMessage) objs[0];
        Log.d(TAG,"onFileHandled() engageMessage: "+engageMessage);
        // A null or non-numeric status leaves fileDownloadStatus untouched, but the refresh
        // message at the end is still posted.
        if (fileDownloadStatus != null)
            try {
                int status = Integer.parseInt(fileDownloadStatus);
                // Status 2 is stored as 2 (success), and the preview is pushed straight into the
                // view if that view has not been collected.
                if (status == 2) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    if(objs[1]!=null){
                        SoftReference<CustomImageView> ref = (SoftReference<CustomImageView>) objs[1];
                        if(ref != null && ref.get() != null) {
                            CustomImageView imgView= ref.get();
                            if(engageMessage.mfile !=null){
                                imgView.setImageDrawable(engageMessage.mfile.previewImage);
                            }
                            imgView.setTag(engageMessage);
                        }
                    }
                    if(engageMessage.conv!=null)
                        if(engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                        }
                }
                // Raw statuses 3, 1 and 1003 all collapse into stored status 3. Only 1003 and 3
                // raise a user-visible error; 1 fails silently.
                if (status == 3 || status == 1 || status == 1003) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                    engageMessage.mfile.fileDownloadStatus = 3;

                    if(engageMessage.conv!=null)
                        if(engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        }
                    Message msg;
                    if (fileDownloadStatus.equals("1003")){
                        msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
                        handler.sendMessage(msg);
                    } else if(fileDownloadStatus.equalsIgnoreCase("3")){
                        msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
                        handler.sendMessage(msg);
                    }
                }

                // Raw statuses 4 and -1 both map to stored status 4.
                if (status == 4 || status == -1) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
                    engageMessage.mfile.fileDownloadStatus = 4;
                }

                if(status == 5) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
                    engageMessage.mfile.fileDownloadStatus = 5;
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


        // Always sent, even when parsing failed. The handler re-reads the message from the
        // conversation by id, so it gets the cached instance rather than the callback's copy.
        Message msg = handler.obtainMessage(2, -214, -214, (EngageMMessage) chat.getMessageById(engageMessage.id));
        handler.sendMessage(msg);

    }

    /**
     * Type 16 and bubbleUIFileType 3 never show body text, even when toString() returns something.
     * An empty body hides the view.
     */
    private void bindText(EngageMMessage cacheObj, TextView textView) {
        String data = Utility.decodeTags(cacheObj.toString());
        if (data == null || cacheObj.type == 16 || cacheObj.bubbleUIFileType == 3)
            data = "";
        if (data.length() == 0) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else if (cacheObj.subType == 21) {
            // For recent calls the message id is parsed as epoch milliseconds. A non-numeric id
            // would throw NumberFormatException here.
            if(isRecentMessage(cacheObj.id)) {
                SimpleDateFormat formatter = new SimpleDateFormat("MMM d, hh:mm aaa");
                Date date = new Date(Long.valueOf(cacheObj.id));
                textView.setText(new StringBuilder("Call Started at ").append(formatter.format(date)).toString());
            }else {
                textView.setText(R.string.str_video_call_msg);
            }
            textView.setVisibility(View.VISIBLE);
        } else if (data.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).
                toString().toLowerCase() + "/ss/")
                || data.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).
                toString().toLowerCase() + "/vc/")) {
            textView.setText(KUtility.INSTANCE.fromHtml(UiUtility.changeScreenShareUrlToJoinButton(context, data, false)), TextView.BufferType.SPANNABLE);
            Spannable sp = (Spannable) textView.getText();

            URLSpan[] urls = sp.getSpans(0,
                    textView.getText().length(), URLSpan.class);

            // Only the first screen-share or video-call span gets the border drawable; the loop
            // stops after it.
            for (URLSpan span : urls) {
                if (span.getURL().contains("/ss/") || span.getURL().contains("/vc/")) {
                    int start = sp.getSpanStart(span);
                    int end = sp.getSpanEnd(span);
                    Utility.BorderSpan borderSpan = new Utility.BorderSpan(ContextCompat.getDrawable(context, R.drawable.black_border_bg), 12, ContextCompat.getColor(activity, R.color.theme_color));
                    sp.setSpan(borderSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
            // LinkMovementMethod is needed for the join link in the rebuilt HTML to react to taps.
            textView.setLinksClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(data);
            Linkify.addLinks(textView, Linkify.ALL);
        }
        textView.setVisibility(View.VISIBLE);
        textView.setTag(cacheObj);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EngageMMessage engageMsg = (EngageMMessage) v.getTag();
                if (selectionMode) {
                    handlerMultiSelect(engageMsg);
                    /* notify for selection */
                    notifyListItemChanged(engageMsg);
                } else if (contextMenuEnabled) {
                    toggleToBeDeleteMessage(engageMsg);
                }
            }
        });
        // Returning false lets the long press propagate to parent handlers, such as a context
        // menu, while recording that it happened.
        textView.setOnLongClickListener(v -> {
            MessageListRecyclerView.this.longPressed = true;
            return false;
        });
        textView.setOnTouchListener((v, event) -> {
            // Swallowing this ACTION_UP keeps the release of a long press from also triggering
            // onClick.
            if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                longPressed = false;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                longPressed = false;
            }
            return v.onTouchEvent(event);
        });

    }

    MessageListRecyclerView(EmptyRecyclerView emptyRecyclerView, Context myFragment,
                            MConversation chat, View.OnClickListener listener, Activity activity,
                            Handler handler, TypingIndicatorHandler typingHandler, EffectAnimationListener effectAnimationListener) {
        // The created map is discarded; ackRequestedMap is assigned further down.
        new HashMap<>();
        // Updates the waveform and stops playback once the playing item scrolls out of view
        amplitudeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                float amplitude = (Float) msg.obj;
                if (waveFormView != null) {
                    waveFormView.updateAmplitude(amplitude, true);
                }
                if (recyclerView != null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // When audioPosition leaves the visible window, for example at 12 with visible
                    // rows 3 to 10, playback is stopped and all audio flags are reset.
                    if (layoutManager.findLastVisibleItemPosition() < audioPosition
                            || firstVisible > audioPosition) {
                        resetAllAudioFlag();
                        stopAudioPlay(false);
                        notifyDataSetChanged();
                    }
                }
                super.handleMessage(msg);
            }
        };
        isPlaying = false;
        highlightPending = true;
        context = myFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chat = chat;
        this.effectListener = effectAnimationListener;
        messageList.addAll(chat.convers);
        recyclerView = emptyRecyclerView;
        clickListener = listener;
        this.activity = activity;
        this.handler = handler;

        fileDownloadListener = this;
        fileUploadListener = this;
        // The activity must implement ICacheModifiedListener. The later cast also requires it to
        // be an MAComposeScreen; a non-null activity of another type throws ClassCastException.
        cacheListener = (ICacheModifiedListener) activity;
        sdcard_docs_temp_path = context.getString(R.string.sdcard_docs_temp_path);
        sdcard_docs_downloaded_path = context.getString(R.string.sdcard_docs_downloaded_path);
        ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
        ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);
        PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
        PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);
        this.typingHandler = typingHandler;
        if(this.activity!=null) {
            ((MAComposeScreen)this.activity).videoAttchmentsList.clear();
        }
        // Soft reference, so holders of the notifier do not pin the adapter in memory on their
        // own.
        cachedNotifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();
        selectedMessages = new ArrayList<EngageMMessage>();

        updateSettings();
        // Created eagerly, so every adapter instance owns one MediaPlayer.
        mediaPlayer = new MediaPlayer();

    }


    /**
     * Position 0 is always hidden. The first later row bound while isPlaying is false gets zero
     * margin and flips the flag; every row after that is shifted 20px left. The view's params must
     * be LinearLayout.LayoutParams.
     */
    private void applyItemMargin(int position, View viewHolder) {
        if (position > 0) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.getLayoutParams();
            if (!isPlaying) {
                params.setMargins(0, 0, 0, 0);
                isPlaying = true;
            } else {
                params.setMargins(-20, 0, 0, 0);
            }
            viewHolder.setVisibility(View.VISIBLE);
            viewHolder.setLayoutParams(params);
        } else {
            viewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Context must be an MAComposeScreen. The highlight runs at most once per adapter because
     * highlightPending is cleared. It targets row 0, or row 1 when that row is not view type 19.
     */
    private void highlightItem(int position, ViewGroup viewHolder) {
        if((((MAComposeScreen) context).forceReload && position == 0 && highlightPending)
                ||(getItemViewType(position) != HEADER_TYPE &&((MAComposeScreen) context).forceReload && position == 1 && highlightPending) ) {
            highlightPending = false;
            Handler handler = new Handler();
            handler.post(() -> viewHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.message_selected_bg_color)));
            handler = new Handler();
            // The highlight colour is replaced by transparent after 3000 ms; a recycled view at
            // that moment is cleared too.
            handler.postDelayed(() -> viewHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor)), 3000);
        }
    }

    private void bindClickListeners(View imgView, EngageMMessage engageMsg) {
        imgView.setTag(engageMsg);
        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EngageMMessage engageMsg = (EngageMMessage) v.getTag();
                if (selectionMode) {
                    handlerMultiSelect(engageMsg);
                    /* notify for selection */
                    notifyListItemChanged(engageMsg);
                } else if (contextMenuEnabled) {
                    toggleToBeDeleteMessage(engageMsg);
                } else {
                    // Image tap is blocked with an alert when images cannot be shown, so no
                    // download starts.
                    if (!Utility.canShowImage(MessageListRecyclerView.this.context)) {
                        UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                        return;
                    }
                    handleDownloadFlow(v);

                }
            }
        });
        imgView.setOnLongClickListener(v -> {
            MessageListRecyclerView.this.longPressed = true;
            return false;
        });
        imgView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                longPressed = false;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                longPressed = false;
            }
            return v.onTouchEvent(event);
        });

    }

    /**
     * The cancel or retry button is always wired. The image itself only gets handlers in selection
     * or context-menu mode, leaving its existing listeners otherwise.
     */
    private void bindAttachmentListeners(ImageView actionImgView, CustomImageView imgView, EngageMMessage engageMsg) {
        actionImgView.setTag(engageMsg);
        actionImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleUploadCancelFlow(v);
            }
        });
        /* bind click listener */
        if (selectionMode || contextMenuEnabled) {
            imgView.setTag(engageMsg);
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EngageMMessage engageMsg = (EngageMMessage) v.getTag();
                    if (selectionMode) {
                        handlerMultiSelect(engageMsg);
                        /* notify for selection */
                        notifyListItemChanged(engageMsg);
                    } else if (contextMenuEnabled) {
                        toggleToBeDeleteMessage(engageMsg);
                    }
                }
            });
            imgView.setOnLongClickListener(v -> {
                MessageListRecyclerView.this.longPressed = true;
                return false;
            });
            imgView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                    longPressed = false;
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }
                return v.onTouchEvent(event);
            });
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural width including
     * margins. The container is widened to MATCH_PARENT only when the wider of the text and the
     * image exceeds the bubble. For example, text 180 and image 240 against a 200 bubble gives
     * 240, so it fills the parent.
     */
    private void adjustBubbleWidth(LinearLayout containerLayout, TextView msgView,
                                   LinearLayout imgLayout) {
        msgView.measure(0, 0);
        containerLayout.measure(0, 0);
        imgLayout.measure(0, 0);

        ViewGroup.MarginLayoutParams msgViewParams = (ViewGroup.MarginLayoutParams) msgView.getLayoutParams();
        ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) imgLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        float textWidth = msgView.getMeasuredWidth()+ msgViewParams.leftMargin +
                msgViewParams.rightMargin;
        float imgWidth = imgLayout.getMeasuredWidth()+ imgLayoutParams.leftMargin +
                imgLayoutParams.rightMargin;
        float bubbleWidth = containerLayout.getMeasuredWidth()+ containerLayoutParams.leftMargin +
                containerLayoutParams.rightMargin;
        if(textWidth < imgWidth){
            textWidth = imgWidth;
        }
        // This mutates the existing params object without calling setLayoutParams, so it takes
        // effect on the next layout pass.
        ViewGroup.LayoutParams imgContainerParams = containerLayout.getLayoutParams();
        imgContainerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(textWidth > bubbleWidth){
            imgContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Same long-press-then-swallow-release pattern as the other message views.
     */
    private void bindLongPressListeners(TextView view) {
        view.setOnLongClickListener(v -> {
            MessageListRecyclerView.this.longPressed = true;
            return false;
        });
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                longPressed = false;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                longPressed = false;
            }
            return v.onTouchEvent(event);
        });
    }


    private void setTimeText(TextView timeTxt, long dateFromat) {
        timeTxt.setText(TimeUtility.formatMessegeTime(dateFromat));
    }

    /**
     * Multi-line messages open in a full message view when tapped; single-line messages are not
     * tappable as text. The line count is only known once the TextView has a Layout, so an
     * unmeasured view is handled after it is laid out.
     */
    private void setupTextClickListeners(final TextView textView,final View mediaView,final int position) {
        // The position is stored first so the unmeasured branch below can recognise the first row
        // from the tag; it is replaced by the message once the layout exists.
        textView.setTag(position);
        Layout layout = textView.getLayout();
        if(layout != null) {
            EngageMMessage msg = getItem(position);
            textView.setTag(msg);
            // One-line text: the text itself gets no listener, and the media view reacts only
            // while selection or context-menu mode is on.
            if (layout.getLineCount() < 2) {
                textView.setOnClickListener(null);

                // Outside both modes the media view gets no listener, so a tap on it does nothing.
                if(selectionMode || contextMenuEnabled) {
                    mediaView.setTag(msg);
                    mediaView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EngageMMessage msg = (EngageMMessage) v.getTag();

                                    if (selectionMode) {
                                        handlerMultiSelect(msg);
                                        notifyListItemChanged(msg);
                                    } else if (contextMenuEnabled) {
                                        toggleToBeDeleteMessage(msg);
                                    }
                                }
                            }
                    );
                } else {
                    mediaView.setOnClickListener(null);
                }
            } else {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngageMMessage message = (EngageMMessage) v.getTag();

                        if (selectionMode) {
                            handlerMultiSelect(message);
                            notifyListItemChanged(message);
                        } else if (contextMenuEnabled) {
                            toggleToBeDeleteMessage(message);
                        } else {
                            openMessageView(Utility.decodeTags(message.toString()), message.mfile.name);
                        }
                    }
                });

                mediaView.setTag(msg);
                mediaView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EngageMMessage msg = (EngageMMessage) v.getTag();
                                if (selectionMode) {
                                    handlerMultiSelect(msg);
                                    notifyListItemChanged(msg);
                                } else {
                                    openMessageView(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                }
                            }
                        }
                );
            }
        } else {
            // The row at position 0 is remembered in a field so the posted runnable below measures
            // that view for position 0.
            if((Integer)textView.getTag() == 0) firstTextField = textView;

            // the layout is not ready yet: measure the line count once the view has been laid out
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // For position 0 the remembered first text field is measured instead of the
                    // captured view.
                    TextView txtView = (position == 0)?firstTextField:textView;

                    // By the time the runnable runs, the list may have shrunk, so the position is
                    // checked against the current size before it is read.
                    if(messageList.size() > 0 && getItemCount() > position) {
                        EngageMMessage msg = getItem(position);
                        Layout layout = txtView.getLayout();
                        if(layout != null && layout.getLineCount() >= 2) {
                            textView.setTag(msg);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    if (selectionMode) {
                                        handlerMultiSelect(message);
                                        notifyListItemChanged(message);
                                    } else if (contextMenuEnabled) {
                                        toggleToBeDeleteMessage(message);
                                    } else {
                                        openMessageView(Utility.decodeTags(message.toString()), message.mfile.name);
                                    }
                                }
                            });

                            mediaView.setTag(msg);
                            mediaView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EngageMMessage msg = (EngageMMessage) v.getTag();
                                            if (selectionMode) {
                                                handlerMultiSelect(msg);
                                                notifyListItemChanged(msg);
                                            } else if (contextMenuEnabled) {
                                                toggleToBeDeleteMessage(msg);
                                            } else {
                                                openMessageView(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                            }
                                        }
                                    }
                            );
                        } else {
                            textView.setOnClickListener(null);

                            if(selectionMode || contextMenuEnabled) {
                                mediaView.setTag(msg);
                                mediaView.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                EngageMMessage msg = (EngageMMessage) v.getTag();

                                                if (selectionMode) {
                                                    handlerMultiSelect(msg);
                                                    notifyListItemChanged(msg);
                                                }
                                            }
                                        }
                                );
                            } else {
                                mediaView.setOnClickListener(null);
                            }
                        }
                    }
                }
            });
        }
    }

    TextView firstTextField;

    /**
     * Sender names appear only in group chats; in one-to-one chats the view is made INVISIBLE
     * rather than GONE, so it still takes up its space in the layout.
     */
    private void bindSenderName(TextView senderName,EngageMMessage msg) {
        if ((chat != null) && chat.isGroup) {
            senderName.setVisibility(View.VISIBLE);

            int color;
            // Senders with an entry in the conversation colour table keep their colour; any other
            // sender gets the default blue.
            if (MAConversationCache.getInstance().colorTable.containsKey(msg.sender)) {
                color = MAConversationCache.getInstance().colorTable.get(msg.sender);
            } else {
                color = context.getResources().getColor(R.color.blue_about);
            }
            senderName.setTextColor(color);
            String userName = "";
            // The current user's own messages show the "you" string in the normal chat text
            // colour, which overrides the colour chosen above.
            if (msg.sender != null && msg.sender.equals(Engage.felixId)) {
                userName = context.getString(R.string.you_txt);
                senderName.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
            } else {
                // Only the first word of the sender's name is shown; e.g. "Ann Lee" becomes "Ann".
                // An empty name falls back to the platform's unknown-name string.
                if (msg.fromUserName.length() > 0) {
                    int spaceIndex = msg.fromUserName.indexOf(" ");
                    userName = msg.fromUserName;
                    if (spaceIndex != -1) userName = msg.fromUserName.substring(0, spaceIndex);
                } else {
                    userName = context.getResources().getString(android.R.string.unknownName);
                }
            }
            senderName.setText(userName);
        } else {
            senderName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drives the auto-delete countdown for a message shown in mTextField. The view's tag carries
     * the running timer between binds, so one recycled view never runs two timers.
     */
    private void startCountdown(TextView mTextField,EngageMMessage msg, View mContainer,int position) {

        CountDownTimer cdt = null;
        Log.d("", CommonHelpers.newBuilderFromString("Countdown: mTextField.getTag() ").append(mTextField.getTag()).toString());
        // The TextView's tag holds the MessageDeleteTimer already running for this view. A null
        // tag means no timer is attached yet, so a fresh one is created from the message's full
        // countDownTime.
        if ((mTextField.getTag() == null)) {

            Log.d("", CommonHelpers.newBuilderFromString("Countdown: msg.countDownTime ").append(msg.countDownTime).toString());
            cdt = new MessageDeleteTimer(msg.countDownTime, 1000, mTextField, msg, mContainer, position);

        } else {
            MessageDeleteTimer c = (MessageDeleteTimer) mTextField.getTag();
            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("else Countdown: cdt.messageDeleteType.id ").append(((MModel) c.message).id).append(" msg.id "), msg.id, "");

            // A recycled view bound again to the same message keeps its running timer; starting a
            // second one would tick the same message twice.
            if (c.message.id == null ? msg.id == null : c.message.id.equals(msg.id)) {
                return;
            } else {
                // The view now shows a different message, so the old timer is cancelled and its
                // stop time recorded on the old message. When that message is bound again, the
                // elapsed time can be subtracted from what it had left.
                c.message.countDownStoppedAt=System.currentTimeMillis();
                Log.e("stop at for message",c.message.toString()+" value "+c.message.countDownStoppedAt);
                c.cancel();
                Log.d("", "else Countdown: msg.countDownStoppedAt " + msg.countDownStoppedAt);
                // A stop time of zero or less means this message's countdown was never
                // interrupted, so it starts from its full countDownTime.
                if (msg.countDownStoppedAt <= 0) {
                    cdt = new MessageDeleteTimer(msg.countDownTime, 1000, mTextField, msg, mContainer, position);
                    cdt.start();
                    return;
                } else {
                    Log.d("", CommonHelpers.newBuilderFromString("else Countdown: System.currentTimeMillis() ").append(System.currentTimeMillis()).toString());
                    Log.e("calculation ",(System.currentTimeMillis() - msg.countDownStoppedAt)+"  msg.countDownTime=="+msg.countDownTime+"" +
                            "  main calculation"+((System.currentTimeMillis() - msg.countDownStoppedAt)-msg.countDownTime)+" message"+msg.toString());
                    // Remaining time = stored countdown minus the time elapsed since the timer
                    // stopped; e.g. 30000 ms left, stopped 12000 ms ago, gives 18000 ms. Zero or
                    // less means the message expired while it was off screen.
                    long newTime = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);
                    if (newTime <= 0) {
                        // the remaining time ran out while the timer was stopped: delete the message now
                        Log.d("", "else Countdown: delete ");
                        // Clearing the tag detaches the view from any timer, so the next bind to
                        // this view starts a new one.
                        mTextField.setTag(null);
                        msg.countDownTime = 0;
                        msg.isDeleted = true;
                        // The message is removed from the conversation and from this adapter's
                        // list before the refresh, so the refreshed list no longer contains it.
                        chat.convers.remove(msg);
                        messageList.remove(msg);
                        refreshListSafely();
                        // A missing or unreadable local copy of the attachment must not stop the
                        // record from being deleted, so any failure here is swallowed.
                        try {
                            File deletefile = FileUtility.getFile(sdcard_docs_downloaded_path, msg.mfile.name);

                            if (deletefile.exists())
                                deletefile.delete();
                        }catch (Exception e)
                        {

                        }
                        SQLiteDatabase database = null;
                        try {
                            DBManager dbHelper = new DBManager(context);
                            database = dbHelper.getWritableDatabase();
                            MAMessagesTable.deleteRecord(database, ((MModel) msg.conv).id, msg.id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (database != null)
                                database.close();
                        }
                        chat.convers.remove(msg.id);
                        return;
                    } else {
                        msg.countDownTime = newTime;
                            // The message's remaining time is overwritten, so a later bind
                            // subtracts elapsed time from this shortened value rather than from
                            // the original.
                            cdt = new MessageDeleteTimer(msg.countDownTime, 1000, mTextField, msg, mContainer, position);


                    }
                }
            }
        }
        // cdt stays null only when the same message's timer is already running; every other path
        // either returns early or assigns a timer here.
        if (cdt != null) {
            cdt.start();
        }
    }

    /**
     * Rounded 12 dp corners are applied only on Lollipop and above; older versions get square
     * corners.
     */
    private void setCardCorners(CardView card) {
            card.setRadius(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? UiUtility.dpToPx(context,12f) : 0);
    }
    private void setupFullScreenButton(final PlayerView ply, EngageMMessage msg) {
        ply.setVisibility(View.VISIBLE);
        ply.requestFocus();
        ply.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
        ply.findViewById(R.id.exo_full_screen).setTag(msg);
        ply.getVideoSurfaceView().setVisibility(View.VISIBLE);
        ply.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final EngageMMessage msg = (EngageMMessage) v.getTag();
                openStreamingView(msg);

            }
        });
    }

    /**
     * Opens the full-screen player for a video message. When the inline player exists, its current
     * window and position are passed so playback resumes where it was; a position that cannot be
     * seeked is sent as C.TIME_UNSET.
     */
    private void openStreamingView(EngageMMessage msg) {
        msg.isPlaying = 0;
        Intent i = new Intent(activity.getApplicationContext(), StreamingView.class);
        i.putExtra("videoURL", msg.mfile.videoUrl);
        i.putExtra("url", msg.mfile.documentUrl);
        i.putExtra("content_type", msg.mfile.contentType);
        i.putExtra("file_name", msg.mfile.name);
        i.putExtra("streamingUrl", msg.mfile.mobileStreamingUrl);
        i.putExtra("convId", ((MModel) msg.conv).id);
        i.putExtra("messageId", msg.id);
        i.putExtra("previewURL", msg.mfile.docPreviewUrl);
        if (exoPlayer != null) {
            int currentWindow = exoPlayer.getCurrentWindowIndex();
            long playbackPosition = exoPlayer.isCurrentWindowSeekable() ? Math.max(0, exoPlayer.getCurrentPosition()) : C.TIME_UNSET;

            i.putExtra("seekTo", playbackPosition);
            i.putExtra("seekWindow", currentWindow);
            i.putExtra("image", msg.mfile.docPreviewUrl);
        }
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            // Flags the base activity so it knows an activity is being started on purpose before
            // the new screen appears.
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        }
        // The inline player is released only after the playback position has been read above;
        // releasing it first would lose that position.
        activity.startActivityForResult(i, 4000);
        releasePlayer();

    }
    
    /**
     * Binds the acknowledgement and auto-delete area for a message. It is drawn only for messages
     * sent by others: type 1 asks for an acknowledgement, and type 3 auto-deletes once it has been
     * read.
     */
    private void bindAckStatus(EngageMMessage msg, int position, LinearLayout mMessageAckStatusLayout, LinearLayout messageAckBtnLayout, TextView messageAckTypeTV, TextView messageAckTypeTagTV, View mContainer, TextView mTextField, LinearLayout ownerIndicatorLayout, LinearLayout ackLayout, LinearLayout ackAcceptBtnLayout, ProgressBar ackProgressBar, LinearLayout fileDataLayout) {
        fileDataLayout.setAlpha(1f);
        if (msg.messageAckType != 0) {
            mMessageAckStatusLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setTag(msg.id);

            messageAckTypeTV.setTextColor(context.getResources().getColor(R.color.grey));

            if (msg.sender != null && !msg.sender.equals(Engage.felixId)) {

                if (msg.messageAckType == 1) {
                    ownerIndicatorLayout.setVisibility(View.GONE);
                    messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    messageAckTypeTV.setVisibility(View.GONE);
                    messageAckTypeTagTV.setVisibility(View.GONE);
                    ackLayout.setVisibility(View.VISIBLE);
                    // The accept button shows only until the current user has acknowledged. The
                    // click listener receives the layout, the file area and the progress bar so it
                    // can update them itself.
                    if (!(msg.haveIAcked)) {

                        ackAcceptBtnLayout.setTag((msg));
                        ackAcceptBtnLayout.setVisibility(View.VISIBLE);
                        ackAcceptBtnLayout.setOnClickListener(new MessageLayoutClickListener(MessageListRecyclerView.this, ackAcceptBtnLayout, fileDataLayout, ackProgressBar));
                    } else {
                        ackAcceptBtnLayout.setVisibility(View.GONE);
                        ackProgressBar.setVisibility(View.GONE);
                    }
                } else if (msg.messageAckType == 3) {

                    ownerIndicatorLayout.setVisibility(View.GONE);
                    if (msg.mfile != null) {
                        // The countdown starts only once the file has reached the download status
                        // that counts as read for its bubble type. Until then, the "will delete
                        // when read" label is shown without a timer.
                        if ((msg.bubbleUIFileType != AUDIO_LEFT_TYPE && msg.mfile.fileDownloadStatus == 2) || (msg.mfile.fileDownloadStatus == 5) || ((msg.bubbleUIFileType == AUDIO_LEFT_TYPE || msg.bubbleUIFileType == VIDEO_LEFT_TYPE) && (msg.mfile.fileDownloadStatus == 6))) {
                            startCountdown(messageAckTypeTV, msg, mContainer, position);
                            messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                            {
                                messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                messageAckTypeTagTV.setVisibility(View.VISIBLE);
                                messageAckTypeTV.setSelected(false);
                            }
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                        } else {
                            messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            messageAckTypeTagTV.setVisibility(View.VISIBLE);
                            messageAckTypeTV.setVisibility(View.GONE);
                        }
                        // Bubble type 13 gets no footer.
                        if (msg.bubbleUIFileType != FILE_LEFT_TYPE) {

                            setupMessageFooter(msg,mMessageAckStatusLayout, mTextField, messageAckTypeTagTV);
                        }
                    }

                    ackLayout.setVisibility(View.GONE);
                    ackAcceptBtnLayout.setVisibility(View.GONE);
                }
                messageAckBtnLayout.setOnClickListener(null);
            }
        } else {
            mMessageAckStatusLayout.setVisibility(View.GONE);
            messageAckTypeTagTV.setVisibility(View.GONE);
            messageAckBtnLayout.setVisibility(View.GONE);

            ackLayout.setVisibility(View.GONE);
            ackAcceptBtnLayout.setVisibility(View.GONE);
            // Messages without acknowledgement restore full width, because this recycled view may
            // have been sized for an earlier message.
            mMessageAckStatusLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ownerIndicatorLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Same rules as bindAckStatus, applied to messages shown in a CardView; the accept click goes
     * to the card-specific listener.
     */
    private void bindCardAckStatus(EngageMMessage msg, int position, LinearLayout mMessageAckStatusLayout, LinearLayout messageAckBtnLayout, TextView messageAckTypeTV, TextView messageAckTypeTagTV, View mContainer, TextView mTextField, LinearLayout ownerIndicatorLayout, LinearLayout ackLayout, LinearLayout ackAcceptBtnLayout, ProgressBar ackProgressBar, CardView fileDataLayout) {
        fileDataLayout.setAlpha(1f);
        if (msg.messageAckType != 0) {
            mMessageAckStatusLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setTag(msg.id);

            messageAckTypeTV.setTextColor(context.getResources().getColor(R.color.grey));

            if (msg.sender != null && !msg.sender.equals(Engage.felixId)) {

                if (msg.messageAckType == 1) {
                    ownerIndicatorLayout.setVisibility(View.GONE);
                    messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    messageAckTypeTV.setVisibility(View.GONE);
                    messageAckTypeTagTV.setVisibility(View.GONE);
                    ackLayout.setVisibility(View.VISIBLE);
                    if (!(msg.haveIAcked)) {

                        ackAcceptBtnLayout.setTag((msg));
                        ackAcceptBtnLayout.setVisibility(View.VISIBLE);
                        ackAcceptBtnLayout.setOnClickListener(new MessageCardClickListener(MessageListRecyclerView.this, ackAcceptBtnLayout, fileDataLayout, ackProgressBar));
                    } else {
                        ackAcceptBtnLayout.setVisibility(View.GONE);
                        ackProgressBar.setVisibility(View.GONE);
                    }
                } else if (msg.messageAckType == 3) {

                    ownerIndicatorLayout.setVisibility(View.GONE);
                    if (msg.mfile != null) {
                        // Same read conditions as the LinearLayout variant; the two must be kept
                        // in step.
                        if ((msg.bubbleUIFileType != AUDIO_LEFT_TYPE && msg.mfile.fileDownloadStatus == 2) || (msg.mfile.fileDownloadStatus == 5) || ((msg.bubbleUIFileType == AUDIO_LEFT_TYPE || msg.bubbleUIFileType == VIDEO_LEFT_TYPE) && (msg.mfile.fileDownloadStatus == 6))) {
                            startCountdown(messageAckTypeTV, msg, mContainer, position);
                            messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                            {
                                messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                messageAckTypeTagTV.setVisibility(View.VISIBLE);
                                messageAckTypeTV.setSelected(false);
                            }
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                        } else {
                            messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            messageAckTypeTagTV.setVisibility(View.VISIBLE);
                            messageAckTypeTV.setVisibility(View.GONE);
                        }
                        if (msg.bubbleUIFileType != FILE_LEFT_TYPE) {

                            setupMessageFooter(msg,mMessageAckStatusLayout, mTextField, messageAckTypeTagTV);
                        }
                    }

                    ackLayout.setVisibility(View.GONE);
                    ackAcceptBtnLayout.setVisibility(View.GONE);
                }
                messageAckBtnLayout.setOnClickListener(null);
            }
        } else {
            mMessageAckStatusLayout.setVisibility(View.GONE);
            messageAckTypeTagTV.setVisibility(View.GONE);
            messageAckBtnLayout.setVisibility(View.GONE);

            ackLayout.setVisibility(View.GONE);
            ackAcceptBtnLayout.setVisibility(View.GONE);
            mMessageAckStatusLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ownerIndicatorLayout.setVisibility(View.GONE);
        }
    }
    private void setupCancelButton(EngageMMessage msg, ImageView mMsgCancel) {
        mMsgCancel.setVisibility(View.VISIBLE);
        mMsgCancel.setTag((msg));
        mMsgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDownloadCancelFlow(v);
            }
        });
    }

    private void bindReactionCounts(EngageMMessage msg, LinearLayout mLikeTab, ImageView like_icon_IV, ImageView super_like_icon_IV, ImageView smile_icon_IV, ImageView yay_icon_IV, ImageView flower_icon_IV, ImageView cry_icon_IV, TextView mLikeCount) {
        // The reaction bar appears only when chat reactions are enabled and at least one reaction
        // count is non-zero; otherwise it is hidden.
        if ((ConfigurationCache.isChatReactionEnabled) && (msg.likeCount != 0 || msg.hahaCount != 0 || msg.yayCount != 0 || msg.wowCount != 0 || msg.superLikeCount != 0 || msg.sadCount != 0)) {
            isPlaying = false;
            applyItemMargin(msg.likeCount, like_icon_IV);
            applyItemMargin(msg.superLikeCount, super_like_icon_IV);
            applyItemMargin(msg.hahaCount, smile_icon_IV);
            applyItemMargin(msg.wowCount, flower_icon_IV);
            applyItemMargin(msg.yayCount, yay_icon_IV);
            applyItemMargin(msg.sadCount, cry_icon_IV);

            // The label shows the total of all six reaction counts; e.g. 2 likes and 1 haha show
            // "3".
            mLikeCount.setText(String.valueOf((msg.likeCount + msg.hahaCount + msg.yayCount + msg.wowCount + msg.superLikeCount + msg.sadCount)));
            mLikeTab.setVisibility(View.VISIBLE);

            // Each reaction icon opens the list of members who gave that reaction, identified by
            // the message id.
            like_icon_IV.setOnClickListener(v -> openLikeMembers("liked_list", msg.id));
            super_like_icon_IV.setOnClickListener(v -> openLikeMembers("superlike_list", msg.id));
            smile_icon_IV.setOnClickListener(v -> openLikeMembers("haha_list", msg.id));
            yay_icon_IV.setOnClickListener(v -> openLikeMembers("yay_list", msg.id));
            flower_icon_IV.setOnClickListener(v -> openLikeMembers("wow_list", msg.id));
            cry_icon_IV.setOnClickListener(v -> openLikeMembers("sad_list", msg.id));

        } else {
            mLikeTab.setVisibility(View.GONE);

        }
    }

    private void setupMessageFooter(EngageMMessage msg, LinearLayout mTextField, TextView mMessageFooterTV, View mContainer) {
        mTextField.setVisibility(View.VISIBLE);

        // The container is clickable only in selection or context-menu mode; outside them, its
        // listener is cleared.
        mContainer.setOnClickListener((selectionMode || contextMenuEnabled)
                ? new MessageFooterClickListener(MessageListRecyclerView.this)
                : null);

        bindText(msg, mMessageFooterTV);
    }


    /**
     * Binds the read-receipt and auto-delete row for one message. It only shows the row when
     * messageAckType is non-zero and ackStatus is 2 or 3; otherwise the row, the delete area and
     * the time are hidden. Group chats show counts against chat.memberTotalCount, one-to-one chats
     * show the other member's first name. The early returns below leave the views as the recycled
     * holder had them, so every view touched in a branch should be set before any return.
     */
    private void updateAckStatusViews(EngageMMessage item, LinearLayout ll_ack, TextView ackView,
                                      LinearLayout ll_delete, TextView delete_hint_text, TextView messageContent, TextView uiTime) {
        // The delete area carries the message id as its tag, so the shared click listener can tell
        // which message was tapped.
        ll_delete.setTag(item.id);
        boolean adjustWidth = false;
        // normal ack
        if (item.messageAckType != 0 && (item.ackStatus == 2 || item.ackStatus == 3)) {
            ll_ack.setVisibility(View.VISIBLE);
            if (chat.isGroup) {
                ll_delete.setOnClickListener(clickListener);
                // With no acks and no known member count there is nothing meaningful to show, so
                // the ack text is hidden.
                if (!(item.messageAckCount == 0 && chat.memberTotalCount == 0)) {
                    ll_delete.setVisibility(View.VISIBLE);
                    ackView.setVisibility(View.VISIBLE);
                    if (item.messageAckType == 1) {
                        ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // A count equal to the member total means everyone has read it. A count of
                        // 0 with a zero dateTime leaves the text as it was before.
                        if (item.messageAckCount == chat.memberTotalCount) {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                            ackView.setText(context.getString(R.string.str_read_by_all));
                        } else if (item.messageAckCount > 0) {
                            StringBuilder readByAll = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readByAll, "\n");
                            // Shows the read count against the member total, for example 3 acks
                            // out of 5 members reads as "3/5" after the read-by label.
                            readByAll.append(item.messageAckCount).append("/").append(chat.memberTotalCount);
                            ackView.setText(readByAll.toString());
                        } else if (item.dateTime != 0) {
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        }
                        delete_hint_text.setVisibility(View.GONE);
                    } else if (item.messageAckType == 3) {
                        uiTime.setVisibility(View.GONE);
                        if (item.messageAckCount == chat.memberTotalCount) {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackView.setSelected(true);
                            ackView.setText(context.getString(R.string.str_read_by_all));
                            delete_hint_text.setText(context.getString(R.string.refresh_auto_delete_txt));
                            delete_hint_text.setVisibility(View.VISIBLE);
                        } else if (item.messageAckCount > 0) {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            ackView.setSelected(false);
                            ackView.setText(item.messageAckCount + "/" + chat.memberTotalCount);
                            delete_hint_text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        } else {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackView.setSelected(false);
                            ackView.setText(item.messageAckCount + "/" + chat.memberTotalCount);
                            delete_hint_text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        delete_hint_text.setVisibility(View.VISIBLE);
                    } else if (item.messageAckType == 5) {
                        ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // The receipt drawable is tinted with the theme color before it is set,
                        // and is swapped for the filled variant once everyone has read.
                        Drawable unfilledReceipt = ContextCompat.getDrawable(context,
                                R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        unfilledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        ackView.setCompoundDrawablesWithIntrinsicBounds(null, unfilledReceipt, null, null);
                        ackView.setSelected(true);
                        if (item.messageAckCount == chat.memberTotalCount) {
                            Drawable filledReceipt = ContextCompat.getDrawable(context,
                                    R.drawable.ic_read_recipt_selected_attachment);
                            filledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            ackView.setCompoundDrawablesWithIntrinsicBounds(null, filledReceipt, null, null);
                            ackView.setText(context.getString(R.string.str_read_by_all));
                        } else if (item.messageAckCount > 0) {
                            StringBuilder readByAll = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readByAll, "\n");
                            readByAll.append(item.messageAckCount).append("/").append(chat.memberTotalCount);
                            ackView.setText(readByAll.toString());
                        } else if (item.dateTime != 0) {
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        }
                        delete_hint_text.setVisibility(View.GONE);
                    }
                } else {
                    ackView.setVisibility(View.GONE);
                }
            } else {
                // One-to-one chat: any non-zero ack count is shown as read by the chat's named
                // user.
                ll_delete.setVisibility(View.VISIBLE);
                if (item.messageAckType == 1) {
                    ll_delete.setOnClickListener(null);
                    ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    delete_hint_text.setVisibility(View.GONE);
                    ackView.setVisibility(View.VISIBLE);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (item.messageAckCount == 0) {
                        ackView.setSelected(false);
                        if (item.ackStatus == 2) {
                            // A sent message with no dateTime shows no time.
                            if (item.dateTime == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        } else {
                            String updatedAt = item.updatedAt;
                            // The delivered time comes from updatedAt as a decimal string of a
                            // long; an empty or null value skips it. A non-numeric value would
                            // make parseLong throw.
                            if (updatedAt == null || updatedAt.length() == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_delivered_at));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(Long.parseLong(item.updatedAt)));
                        }
                    } else {
                        if (item.lastTimeMsgAcked == 0)
                            return;
                        StringBuilder readBy = new StringBuilder();
                        CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readBy, "\n");
                        ackView.setText(readBy.append(Utility.getUserFirstName(chat.name)).toString());
                        uiTime.setVisibility(View.VISIBLE);
                        uiTime.setText(TimeUtility.getAckFormatTime(item.lastTimeMsgAcked));
                    }
                } else if (item.messageAckType == 5) {
                    ll_delete.setOnClickListener(null);
                    ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    delete_hint_text.setVisibility(View.GONE);
                    ackView.setVisibility(View.VISIBLE);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    Drawable unfilledReceipt = ContextCompat.getDrawable(context,
                            R.drawable.ic_read_receipt_selected_unfilled_attachment);
                    unfilledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(null, unfilledReceipt, null, null);
                    if (item.messageAckCount == 0) {
                        ackView.setSelected(false);
                        if (item.ackStatus == 2) {
                            if (item.dateTime == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        } else {
                            String updatedAt = item.updatedAt;
                            if (updatedAt == null || updatedAt.length() == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_delivered_at));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(Long.parseLong(item.updatedAt)));
                        }
                    } else {
                        if (item.lastTimeMsgAcked == 0)
                            return;
                        StringBuilder readBy = new StringBuilder();
                        CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readBy, "\n");
                        ackView.setText(readBy.append(Utility.getUserFirstName(chat.name)).toString());
                        Drawable filledReceipt = ContextCompat.getDrawable(context,
                                R.drawable.ic_read_recipt_selected_attachment);
                        filledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        ackView.setCompoundDrawablesWithIntrinsicBounds(null, filledReceipt, null, null);
                        uiTime.setVisibility(View.VISIBLE);
                        uiTime.setText(TimeUtility.getAckFormatTime(item.lastTimeMsgAcked));
                    }
                } else if (item.messageAckType == 3) {
                    uiTime.setVisibility(View.GONE);
                    ll_delete.setOnClickListener(clickListener);
                    delete_hint_text.setVisibility(View.VISIBLE);
                    ackView.setVisibility(View.VISIBLE);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                    if (item.messageAckCount == 0) {
                        delete_hint_text.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        ackView.setSelected(false);
                        delete_hint_text.setVisibility(View.VISIBLE);
                        // A recipient count of 1 is fixed in one-to-one chats, so an unread
                        // message reads as "0/1".
                        ackView.setText(item.messageAckCount + "/1");
                    } else {
                        ackView.setSelected(true);
                        // If the sender equals Engage.felixId, the other user's first name is
                        // shown; otherwise "you" is shown.
                        CommonHelpers.setTextFromBuilder(new StringBuilder().append(context.getString(R.string.str_read_by)),
                                item.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt), ackView);
                        delete_hint_text.setText(context.getString(R.string.refresh_auto_delete_txt));
                        delete_hint_text.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Reset path for messages without an ack display. The width is restored so a recycled
            // row does not keep WRAP_CONTENT.
            uiTime.setVisibility(View.GONE);
            ll_delete.setOnClickListener(null);
            ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ll_ack.setVisibility(View.GONE);
            ll_delete.setVisibility(View.GONE);

        }
        // auto-delete messages refit the ack row, except for bubble types 14 and 13
        if (item.messageAckType == 3 && item.bubbleUIFileType != FILE_RIGHT_TYPE && item.bubbleUIFileType != FILE_LEFT_TYPE)
            adjustWidth = true;
        // For auto-delete messages, the hint text, not the time view, is passed to be measured
        // against the content.
        if (adjustWidth)
            adjustBubbleWidth(item, ll_ack, messageContent, delete_hint_text);
    }

    /**
     * Refits the ack row from measured widths: it shrinks to WRAP_CONTENT only when the measured
     * bubble content is no wider than the measured hint text and the message either has no file or
     * is not one of bubble types 10, 9, 17 or 18. In every other case it is MATCH_PARENT. Text
     * sizes are set before measuring so the measured widths match what is drawn.
     */
    private void adjustBubbleWidth(EngageMMessage item, LinearLayout ulAck, TextView mMessageContent, TextView uiTime) {
        uiTime.setTextSize(10);
        mMessageContent.setTextSize(14);
        bindText(item, mMessageContent);
        // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural single-line
        // width, not the width the parent would grant.
        mMessageContent.measure(0, 0);
        uiTime.measure(0, 0);
        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) mMessageContent.getLayoutParams();
        // Content width counts padding and side margins of the message text; the hint side counts
        // padding only.
        float mContentSize = mMessageContent.getMeasuredWidth() + mMessageContent.getPaddingLeft()
                + mMessageContent.getPaddingRight() + mParam.leftMargin + mParam.rightMargin;
        float mSeenSize = uiTime.getMeasuredWidth() + uiTime.getPaddingLeft() + uiTime.getPaddingRight();
        if (mContentSize <= mSeenSize) {
            if (item.mfile == null) {
                ulAck.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                return;
            }
            // bubble types 10, 9, 17 and 18 always take the full width
            if (item.bubbleUIFileType != IMG_LEFT_TYPE && item.bubbleUIFileType != IMG_RIGHT_TYPE
                    && item.bubbleUIFileType != VIDEO_LEFT_TYPE && item.bubbleUIFileType != VIDEO_RIGHT_TYPE) {
                ulAck.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                return;
            }
        }
        ulAck.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    private void adjustBubbleWidthWithAck(EngageMMessage item, LinearLayout ulAck, TextView mMessageContent,
                                          TextView uiTime, LinearLayout ll_delete) {
        uiTime.setTextSize(10);
        mMessageContent.setTextSize(14);
        bindText(item, mMessageContent);
        mMessageContent.measure(0, 0);
        uiTime.measure(0, 0);
        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) mMessageContent.getLayoutParams();
        float mContentSize = mMessageContent.getMeasuredWidth() + mMessageContent.getPaddingLeft()
                + mMessageContent.getPaddingRight() + mParam.leftMargin + mParam.rightMargin;
        float mSeenSize = uiTime.getMeasuredWidth() + uiTime.getPaddingLeft() + uiTime.getPaddingRight();
        // The delete row is measured too, since its width takes part in the choice below.
        ll_delete.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams mAckParam = (ViewGroup.MarginLayoutParams) ll_delete.getLayoutParams();
        float mAckSize = ll_delete.getMeasuredWidth() + ll_delete.getPaddingLeft() + ll_delete.getPaddingRight()
                + mAckParam.leftMargin + mAckParam.rightMargin;
        // When content fits inside the hint (content <= seen), go full width if the delete row has
        // no width or is at least as wide as the hint. Otherwise go full width only if the delete
        // row has some width and is at least as wide as the content. Example: content 120, seen
        // 80, ack 150 gives MATCH_PARENT; with ack 0 it gives WRAP_CONTENT.
        if (mContentSize <= mSeenSize ? mAckSize == 0 || mAckSize >= mSeenSize : mAckSize != 0 && mAckSize >= mContentSize) {
            ulAck.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            ulAck.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Type 2 binds the message body as the file name. Type 16 sets a blank and hides the view.
     * Other types need a non-null mfile.
     */
    private void setFileNameOrHide(EngageMMessage item, TextView mFileName) {
        if (item.type == 2)
            bindText(item, mFileName);
        else {
            if (item.type == 16)
                mFileName.setText(" ");
            else
                mFileName.setText(item.mfile.name);
            mFileName.setVisibility(item.type == 16 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Any exception, including a null mfile, leaves both views as they were. A null size string
     * hides the size view.
     */
    private void setFileNameAndSize(EngageMMessage item, TextView mFileName, TextView mFileSize) {
        try {
            String mSize = FileUtility.getFileSize(item.mfile.size);
            mFileName.setText(item.mfile.name);
            if (mSize == null) {
                mFileSize.setVisibility(View.GONE);
            } else {
                mFileSize.setText("(" + mSize + ")");
                mFileSize.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * A user already in the cache supplies the photo. An unknown sender is added to the colleague
     * master cache, built from the message's sender id and name. Spaces in the URL are encoded as
     * %20 before parsing, and for unknown senders the message's stored URL is rewritten in place.
     * Uri.EMPTY leaves only the name-based placeholder.
     */
    private void loadSenderAvatar(EngageMMessage item, SimpleDraweeView dv_userAvatar, EngageUser user) {
        Uri photoUri = Uri.EMPTY;
        if (user != null) {
            GenericDraweeHierarchy hierarchy = dv_userAvatar.getHierarchy();
            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, user));
            if (user.hasDefaultPhoto) {
                photoUri = Uri.EMPTY;
            } else if (user.imageUrl == null) {
                photoUri = Uri.EMPTY;
            } else {
                photoUri = Uri.parse(user.imageUrl.replaceAll(" ", "%20"));
            }
        } else {
            final EngageUser newUser = new EngageUser(item.sender, item.fromUserName);
            MAColleaguesCache.getInstance();
            MAColleaguesCache.addColleaguetoMaster(newUser);
            GenericDraweeHierarchy hierarchy = dv_userAvatar.getHierarchy();
            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, newUser));
            if (item.senderImageUrl == null || Utility.isDefaultPhoto(item.senderImageUrl)) {
                photoUri = Uri.EMPTY;
            } else {
                item.senderImageUrl = item.senderImageUrl.replaceAll(" ", "%20");
                photoUri = Uri.parse(item.senderImageUrl);
            }
        }
        dv_userAvatar.setImageURI(photoUri);


    }

    /**
     * Only sends the redirect request when the file has a non-empty mobile video URL, so the
     * listener gets no callback otherwise.
     */
    private void requestVideoRedirection(EngageMMessage item, IHttpListener httpListener) {
        if (item.mfile.videoMobileURL != null && !item.mfile.videoMobileURL.isEmpty()) {
            CommunicationManager communicationManager = new CommunicationManager();
            communicationManager.sendRequestForRedirection(item.mfile.name, item.mfile.contentType,
                    item.mfile.videoMobileURL, httpListener);
        }
    }

    /**
     * Maps ackStatus to the tick icon. Statuses 0 and 4 show a single dark check and dim audio and
     * video rows to half alpha. Status 1 shows the delete area with the message as its tag. Status
     * 3 shows a double green check. Status 2 shows a single green check. Statuses 2 and 3 restore
     * full alpha because rows are recycled. Any other value only recolors the icon.
     */
    private void updateTickIcon(EngageMMessage chatMessage, TextAwesome ackImageview, LinearLayout ll_delete, LinearLayout ll_ack) {
        if (chatMessage.ackStatus == 0 || chatMessage.ackStatus == 4) {
            // contains("audio") but startsWith("video"): the two content-type checks differ.
            if (chatMessage.mfile != null && chatMessage.mfile.contentType != null && (chatMessage.mfile.contentType.contains("audio") || chatMessage.mfile.contentType.startsWith("video"))) {
                ll_ack.setAlpha(0.5F);
            }

            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.black_dark));
        } else if (chatMessage.ackStatus == 1) {
            ll_delete.setTag(chatMessage);
            ll_delete.setVisibility(View.VISIBLE);
            ll_delete.setOnClickListener(clickListener);
            ackImageview.setText("");
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 3) {
            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check_double));
            ll_ack.setAlpha(1);
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 2) {
            ll_ack.setAlpha(1);
            ll_delete.setVisibility(View.GONE);
            if (!chat.isGroup) {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            } else {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            }
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));

        } else {
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        }
    }

    /**
     * Same mapping as updateTickIcon, but the row being dimmed is a CardView.
     */
    private void updateTickIconWithCard(EngageMMessage chatMessage, TextAwesome ackImageview, LinearLayout ll_delete, CardView ll_ack) {
        if (chatMessage.ackStatus == 0 || chatMessage.ackStatus == 4) {
            if (chatMessage.mfile != null && chatMessage.mfile.contentType != null && (chatMessage.mfile.contentType.contains("audio") || chatMessage.mfile.contentType.startsWith("video"))) {
                ll_ack.setAlpha(0.5F);
            }
            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.black_dark));
        } else if (chatMessage.ackStatus == 1) {
            ll_delete.setTag(chatMessage);
            ll_delete.setVisibility(View.VISIBLE);
            ll_delete.setOnClickListener(clickListener);
            ackImageview.setText("");
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 3) {
            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check_double));
            ll_ack.setAlpha(1);
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 2) {
            ll_ack.setAlpha(1);
            ll_delete.setVisibility(View.GONE);
            if (!chat.isGroup) {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            } else {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            }
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));

        } else {
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        }
    }

    /**
     * The header row offers a tap to load earlier messages only after an API error; otherwise it
     * shows a loading label with no click. The activity must be a MAComposeScreen, or the cast
     * throws.
     */
    private void bindChatHeaderHolder(ChatHeaderItemHolder chatHeaderItemHolder) {
        chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
        chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
        chatHeaderItemHolder.messageText.setVisibility(View.VISIBLE);

        if (((MAComposeScreen) activity).isErrorInApiCalling) {
            chatHeaderItemHolder.messageText.setText(context.getString(R.string.load_earlier_messages));
            chatHeaderItemHolder.messageText.setOnClickListener(clickListener);
        } else {
            chatHeaderItemHolder.messageText.setText(context.getString(R.string.loading_str));
            MAThemeUtil.INSTANCE.setTextViewThemeColor(chatHeaderItemHolder.messageText);
            chatHeaderItemHolder.messageText.setOnClickListener(null);
        }
    }

    private boolean autoPlay = false;
    private boolean hasHeaderbar;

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
                    holder.leftAudioMessageText, holder.decisionLayout,
                    holder.importantNotesLayout, holder.mark_as_read_layout, holder.leftAudioAckProgressBar,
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
            bindReactionCounts(message, holder.reactionViewHolder,
                    holder.reactionLikeImage, holder.reactionSuperlikeImage,
                    holder.reactionHahaImage, holder.reactionYayImage,
                    holder.reactionWowImage, holder.reactionSadImage,
                    holder.reactionCountText);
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

    MessageListAdapter.VideoFormat videoFormat;
    private boolean scrolling = false;
    private boolean refreshPending;

    private void bindLeftImageMessage(final LeftImageChatItemHolder holder, final EngageMMessage message, final int position) {
        setCardCorners(holder.leftImageInnerCard);

        // A deleted message hides the whole container, and no other view in the row is rebound.
        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
            highlightItem(position, (ViewGroup) holder.rootView);
            bindMessageSelection(message, (ViewGroup) holder.rootView, holder.leftImageCheckBox);
            final EngageUser user = message.sender != null ? MAColleaguesCache.getInstance().getColleague(message.sender) : null;
            loadSenderAvatar(message, holder.leftImageProfileImage, user);
            setLeftBottomMessage(message, holder.leftImageBottomText, holder.leftImageMessageText, holder.leftImageSeparator, holder.leftImageMessageLayout);
            bindCardAckStatus(message, position, holder.leftImageMessageLayout, holder.leftImageAckVisibilityLayout, holder.leftImageAckCountText, holder.leftImageBottomText, holder.rootView, holder.leftImageMessageText, holder.decision_Layout, holder.importantNotesLayout, holder.mark_as_read_layout, holder.leftImageAckProgressBar, holder.leftImageInnerCard);
            setTimeText(holder.leftImageTimeText, message.dateTime);

            bindSenderName(holder.leftImageSenderName, message);

            setupMessageFooter(message, holder.leftImageAckLayout, holder.leftImageMessageText, holder.rootView);
            setFileNameOrHide(message, holder.leftImageMessageText);

            holder.rootView.setTag(message);
            holder.leftImageAttachmentProgress.setVisibility(View.GONE);
            holder.leftImageMessageLayout.setVisibility(View.VISIBLE);


            // The placeholder is built once and shared by every row, so all image rows show the
            // same drawable instance.
            if (placeholderDrawable == null) {
                placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
            }

            setupTextClickListeners(holder.leftImageMessageText, holder.leftImageMessageLayout, position);
            bindLongPressListeners(holder.leftImageMessageText);

            MFile attachment = message.mfile;
            final Drawable img = attachment.previewImage;

            final String imgURl = attachment.documentUrl;

            if (img != null) {
                holder.leftImagePreview.setImageDrawable(img);
                attachment = message.mfile;
                // The download is queued only when the upload has status 2 and no download has
                // started (status -1). In that case the shown preview comes from the local upload,
                // and the click opens the local copy.
                if (attachment.fileUploadStatus == 2 && attachment.fileDownloadStatus == -1) {
                    // previewImageRef is a single adapter-wide reference that is overwritten on
                    // every bind. The download transaction receives whichever view was bound last.
                    previewImageRef = new SoftReference<CustomImageView>(holder.leftImagePreview);
                    holder.leftImagePreview.setTag(message);
                    holder.leftImagePreview.setOnClickListener(new View.OnClickListener() {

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
                                    else PermissionUtil.askStorageStatePermission((BaseActivity) context);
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
                            holder.leftImagePreview.setImageDrawable(placeholderDrawable);
                        }
                    }
                }
            } else {
                previewImageRef = new SoftReference<CustomImageView>(holder.leftImagePreview);
                holder.leftImagePreview.setImageDrawable(placeholderDrawable);
                holder.leftImagePreview.setVisibility(View.VISIBLE);
                holder.leftImagePreview.setTag(message);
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
                        holder.leftImagePreview.setImageDrawable(placeholderDrawable);
                    }
                }
            }
            // Status -1 means no download, so the progress views keep the state set above. Status
            // 1 is in progress, and 4 is shown as an error only when no preview exists.
            attachment = message.mfile;
            int fileDownloadStatus = attachment.fileDownloadStatus;
            if (fileDownloadStatus != -1) {
                if (fileDownloadStatus == 1) {
                    holder.leftImageDownloadLayout.setVisibility(View.GONE);
                    // A file already downloaded or already uploaded (status 2) needs no progress
                    // bar or cancel button even while the status is 1.
                    if (message.mfile.isDownloaded || message.mfile.fileUploadStatus == 2) {
                        holder.leftImageCancelButton.setVisibility(View.INVISIBLE);
                        holder.leftImageAttachmentProgress.setVisibility(View.GONE);
                        holder.leftImageAckLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftImageCancelButton.setVisibility(View.VISIBLE);
                        holder.leftImageAckLayout.setVisibility(View.VISIBLE);
                        // The progress layout is tagged with the message's viewId so the
                        // transaction manager can match progress updates to this row after
                        // recycling.
                        holder.leftImageAttachmentProgress.setTag(message.viewId);
                        TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.leftImageAttachmentProgress);
                        holder.leftImageAttachmentProgress.setVisibility(View.VISIBLE);
                    }

                    setupCancelButton(message, holder.leftImageCancelButton);
                } else {
                    if (fileDownloadStatus == 4 && attachment.previewImage == null) {
                        holder.leftImageDownloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftImageDownloadLayout.setVisibility(View.GONE);
                    }
                    holder.leftImageCancelButton.setVisibility(View.GONE);
                    holder.leftImageAckLayout.setVisibility(View.VISIBLE);
                }
            }

            bindClickListeners(holder.leftImagePreview, message);
        }

        // Reaction counts are bound even for deleted messages, after the visibility branch.
        bindReactionCounts(message, holder.reactionViewHolder, holder.reactionLikeImage, holder.reactionSuperlikeImage,
                holder.reactionHahaImage, holder.reactionYayImage, holder.reactionWowImage,
                holder.reactionSadImage, holder.reactionCountText);
    }

    Drawable placeholderDrawable = null;

    private void bindLeftVideoMessage(final LeftVideoChatItemHolder holder, final EngageMMessage message, final int position) {
        setCardCorners(holder.innerCardView);
        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setTag(message);
            holder.rootView.setVisibility(View.VISIBLE);
            highlightItem(position, (ViewGroup) holder.rootView);
            bindMessageSelection(message, (ViewGroup) holder.rootView, holder.checkBox);
            // The player view gets the same selection binding as the container, so a tap on the
            // video area toggles selection too.
            bindMessageSelection(message, holder.playerView, holder.checkBox);
            final EngageUser user = message.sender != null ? MAColleaguesCache.getInstance().getColleague(message.sender) : null;
            loadSenderAvatar(message, holder.profileImage, user);
            setLeftBottomMessage(message, holder.bottomText, holder.messageText, holder.separatorView, holder.messageTextLayout);
            bindCardAckStatus(message, position, holder.messageTextLayout, holder.ackVisibilityLayout, holder.ackCountText, holder.bottomText, holder.rootView, holder.messageText, holder.decisionLayout, holder.importantNotesLayout, holder.markAsReadLayout, holder.ackProgressBar, holder.innerCardView);
            setTimeText(holder.timeText, message.dateTime);

            bindSenderName(holder.senderNameText, message);

            setupMessageFooter(message, holder.ackLayout, holder.messageText, holder.rootView);

            holder.messageTextLayout.setVisibility(View.VISIBLE);

            previewImageRef = new SoftReference<CustomImageView>(holder.videoPreviewImage);
            setFileNameOrHide(message, holder.messageText);

            setupTextClickListeners(holder.messageText, holder.messageTextLayout, position);
            bindLongPressListeners(holder.messageText);

            String url = message.mfile.mobileStreamingUrl;

            // An empty streaming URL with isVideoConversionShow set means the server has not
            // finished converting the file. The play icon is hidden and the conversion spinner and
            // text are shown.
            if ((url == null || url.length() == 0) && message.isVideoConversionShow) {
                // means file is not yet converted
                holder.videoUri = null;
                holder.videoProgressBar.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.GONE);
                holder.conversionTextLayout.setVisibility(View.VISIBLE);
            } else {
                holder.videoProgressBar.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.conversionTextLayout.setVisibility(View.GONE);
            }

            MFile f = message.mfile;
            Drawable img = f.previewImage;

            String imgURl = f.docPreviewUrl;

            String videoId = f.id;
            // A missing preview falls back to the blank placeholder, so the bitmap comparison
            // below detects it.
            if (img == null)
                img = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            holder.videoPreviewImage.setImageDrawable(img);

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
            // blank placeholder bitmap, so an already loaded preview is never fetched again. The
            // BitmapDrawable cast in the line above throws if the preview is another Drawable type.
            if (imgURl != null && imgURl.length() != 0 && imageBitmap != null && placeholderBitmap != null && (imageBitmap.equals(placeholderBitmap) || imageBitmap == placeholderBitmap)) {

                holder.videoPreviewImage.setTag(message);
                ModelDataHolder mdata = new ModelDataHolder(((MModel) message.mfile).id, -100);
                try {
                    // Spaces are percent-encoded so java.net.URL accepts the preview address.
                    String imgURL = imgURl.replaceAll(" ", "%20");
                    // setImageURL dereferences both soft references. A cleared cachedNotifierRef
                    // or previewImageRef ends in the catch below, which shows the placeholder.
                    holder.videoPreviewImage.setImageURL(new URL(imgURL), imgURL, true, placeholderDrawable, cachedNotifierRef.get(), mdata, previewImageRef.get(), true, "");
                    holder.videoPreviewImage.setVisibility(View.VISIBLE);

                } catch (Exception ex) {

                    holder.videoPreviewImage.setImageDrawable(placeholderDrawable);
                    holder.videoPreviewImage.setVisibility(View.VISIBLE);
                }
            } else if (img != null) {
                holder.videoPreviewImage.setImageDrawable(img);
                holder.videoPreviewImage.setVisibility(View.VISIBLE);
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
                        holder.videoPreviewImage.setVisibility(View.VISIBLE);
                    } else {

                        // currentVideoPlayingPostion records which row owns the player, so only
                        // one video row is active at a time.
                        currentVideoPlayingPostion = position;
                        stopAudioPlay(false);
                        // Streaming URLs are handled as HLS (M3U8) playlists.
                        videoFormat = MessageListAdapter.VideoFormat.M3U8;
                        holder.videoUri = Uri.parse(message.mfile.mobileStreamingUrl);
                        holder.message = message;
                        holder.playerView.setVisibility(View.VISIBLE);
                        holder.playIcon.setVisibility(View.GONE);
                        bindClickListeners(holder.playerView, message);
                    }
                } else {
                    holder.videoUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.videoPreviewImage.setVisibility(View.VISIBLE);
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
                    holder.message = message;
                    holder.playerView.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    bindClickListeners(holder.playerView, message);
                } else {
                    holder.videoUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.videoPreviewImage.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
            }

            int fileDownloadStatus = message.mfile.fileDownloadStatus;
            // Thumbnail clicks are bound only when no download has started or one is in progress.
            if (fileDownloadStatus == -1 || fileDownloadStatus == 1) {
                bindClickListeners(holder.videoPreviewImage, message);
            }
            bindReactionCounts(message, holder.reactionViewHolder, holder.reactionLikeImage, holder.reactionSuperLikeImage,
                    holder.reactionHahaImage, holder.reactionYayImage, holder.reactionWowImage,
                    holder.reactionSadImage, holder.reactionCountText);
        }
    }

    private boolean isAudioPaused;

    private void bindAudioChatItem(RightAudioChatItemHolder holder, EngageMMessage message, int position) {
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootView.setTag(message);
        highlightItem(position, (ViewGroup) holder.rootView);
        bindMessageSelection(message, (ViewGroup) holder.rootView, holder.rightAudioCheckBox);

        if (message.sender != null) {
            EngageUser myUser = Engage.myUser;
        }
        updateTickIcon(message, holder.rightAudioAcknowledgeIcon, holder.rightAudioFailVisibilityLayout, holder.rightAudioAudioInnerLayout);

        updateAckStatusViews(message, holder.rightMessageLayout, holder.rightAudioAckCountText, holder.rightAudioAckVisibilityLayout, holder.rightAudioBottomText, holder.rightAudioMessageText, holder.rightAudioAckTimeText);

        setAckBottomMessage(message, holder.rightAudioBottomText, holder.rightAudioMessageText, holder.rightAudioSeparator);

        setupMessageFooter(message, holder.rightAudioAckLayout, holder.rightAudioMessageText, holder.rootView);

        setTimeText(holder.rightAudioTimeText, message.dateTime);
        bindReactionCounts(message, holder.reactionViewHolder, holder.reactionLikeImage, holder.reactionSuperlikeImage, holder.reactionHahaImage, holder.reactionYayImage, holder.reactionWowImage, holder.reactionSadImage, holder.reactionCountText);

        holder.rightMessageLayout.setVisibility(View.VISIBLE);

        // Messages with ackType 3 get a wider waveform and progress bar (215dp against 180dp),
        // leaving room for the acknowledgement row inside the full-width bubble.
        if (message.messageAckType == 3) {
            holder.rightAudioWaveForm.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            holder.rightAudioPreview.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            holder.rightMessageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            holder.rightAudioWaveForm.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            holder.rightAudioPreview.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            holder.rightMessageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Upload statuses of 1 or more, except 2, mean this message is being sent from this
        // device. Status 2 and anything below 1 fall to the receive path, which may queue a
        // download instead.
        if (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2) {
            setFileNameOrHide(message, holder.rightAudioMessageText);
            holder.rightAudioPreview.setTag(message);
            holder.rightAudioPreview.setVisibility(View.VISIBLE);
            holder.rightAudioCancelButton.setVisibility(View.GONE);
            holder.rightAudioPlayButton.setVisibility(View.GONE);
            holder.rightAudioWaveForm.setVisibility(View.GONE);
            holder.rightAudioPreview.setOnClickListener(null);
            String filePath = message.mfile.documentUrl;
            // Statuses 3, 1000 and 4 with ackStatus 1 are treated as a finished send, so the
            // progress row is hidden and the footer shown. Any other combination also hides
            // progress for audio, unlike the file and image binders, which show a progress view.
            if ((message.mfile.fileUploadStatus == 3
                    || message.mfile.fileUploadStatus == 1000
                    || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                holder.rightAudioAttachmentProgress.setVisibility(View.GONE);

                message.ackStatus = 1;
                holder.rightAudioAckLayout.setVisibility(View.VISIBLE);
                holder.rightAudioAcknowledgeIcon.setTag(message);
            } else {
                holder.rightAudioCancelButton.setVisibility(View.GONE);
                holder.rightAudioAttachmentProgress.setVisibility(View.GONE);
            }


            bindAttachmentListeners(holder.rightAudioCancelButton, holder.rightAudioPreview, message);

        } else {

            setFileNameOrHide(message, holder.rightAudioMessageText);
            setupTextClickListeners(holder.rightAudioMessageText, holder.rightMessageLayout, position);
            bindLongPressListeners(holder.rightAudioMessageText);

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

                holder.rightAudioPreview.setVisibility(View.VISIBLE);
                holder.rightAudioWaveForm.setVisibility(View.GONE);
                holder.rightAudioPlayButton.setVisibility(View.GONE);
            } else if (message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {
                holder.rightAudioPlayButton.setVisibility(View.VISIBLE);

                if (message.isPlaying == 1) {

                    holder.rightAudioWaveForm.setVisibility(View.GONE);
                    // Releases any player left from a previously bound item before this holder
                    // starts playing, so two clips never play at once through this adapter.
                    releasePlayer();

                    holder.rightAudioPlayButton.setImageResource(R.drawable.pause_grey);
                    if (PermissionUtil.checkStoragePermission(context)) {
                        playAudio(holder.rightAudioWaveForm, holder.rightAudioPreview, holder.rightAudioPlayButton, message, message.bubbleUIFileType, holder);
                    } else {
                        PermissionUtil.askStorageStatePermission((BaseActivity) context);
                    }
                    // Records which adapter position owns playback so later binds and callbacks
                    // can find the playing row.
                    playingPosition = position;
                } else if (message.isPlaying != 2) {
                    holder.rightAudioPlayButton.setImageResource(R.drawable.play_grey);
                    holder.rightAudioPreview.setVisibility(View.VISIBLE);
                    holder.rightAudioWaveForm.setVisibility(View.GONE);
                }
            }

            // Download status -1 hides progress, 1 attaches the live download progress view and a
            // cancel button, and any other value shows only the footer.
            if (message.mfile.fileDownloadStatus == -1) {
                holder.rightAudioCancelButton.setVisibility(View.GONE);
                holder.rightAudioAttachmentProgress.setVisibility(View.GONE);
            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.rightAudioAckLayout.setVisibility(View.VISIBLE);
                holder.rightAudioAttachmentProgress.setVisibility(View.VISIBLE);
                holder.rightAudioAttachmentProgress.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.rightAudioAttachmentProgress);
                setupCancelButton(message, holder.rightAudioCancelButton);
            } else {
                holder.rightAudioCancelButton.setVisibility(View.GONE);
                holder.rightAudioAttachmentProgress.setVisibility(View.GONE);

                holder.rightAudioAckLayout.setVisibility(View.VISIBLE);
            }


            holder.rightAudioWaveForm.setTag(message);

            bindClickListeners(holder.rightAudioPreview, message);
            bindClickListeners(holder.rightAudioWaveForm, message);

        }
        // ackType 1 shows the read-acknowledgement indicator. It is always set explicitly because
        // holders are recycled between messages.
        if (message.messageAckType == 1) {
            holder.rightImportantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.rightImportantNotesLayout.setVisibility(View.GONE);
        }
    }

    private void bindFileChatItem(RightFileChatItemHolder holder, EngageMMessage message, int position) {
        holder.rootView.setVisibility(View.VISIBLE);
        highlightItem(position, (ViewGroup) holder.rootView);
        bindMessageSelection(message, (ViewGroup) holder.rootView, holder.checkBox);

        holder.rootView.setTag(message);
        if (message.sender != null) {
            EngageUser myUser = Engage.myUser;
        }

        updateTickIcon(message, holder.acknowledgeIcon, holder.failVisibilityLayout, holder.innerFileLayout);

        updateAckStatusViews(message, holder.msgTextLayout, holder.ackCountText, holder.ackVisibilityLayout, holder.bottomText, holder.msgText, holder.ackTime);

        if (message.messageAckType == 3) {
            adjustBubbleWidthWithAck(message, holder.msgTextLayout, holder.msgText, holder.bottomText, holder.innerLayout);

        }

        holder.msgTextLayout.setVisibility(View.VISIBLE);

        setAckBottomMessage(message, holder.bottomText, holder.msgText, holder.separator);

        setupMessageFooter(message, holder.ackLayout, holder.msgText, holder.rootView);

        setTimeText(holder.timeText, message.dateTime);

        setFileNameAndSize(message, holder.nameText, holder.sizeText);

        bindReactionCounts(message, holder.reactionViewHolder, holder.reactionLikeImg, holder.reactionSuperlikeImg, holder.reactionHahaImg, holder.reactionYayImg, holder.reactionWowImg, holder.reactionSadImg, holder.reactionCountTotal);

        // Same sending test as the audio binder, except that a null mfile falls through to the
        // receive branch. That branch reads mfile.previewImage directly, so it still expects mfile
        // to be non-null.
        if (message.mfile != null && message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2) {
            Drawable testBitmap = message.mfile.previewImage;

            setFileNameOrHide(message, holder.msgText);

            holder.previewView.setTag(message);

            if (testBitmap != null) {
                holder.previewView.setImageDrawable(testBitmap);
                holder.cancelButton.setVisibility(View.INVISIBLE);
            }

            String filePath = message.mfile.documentUrl;
            if ((message.mfile.fileUploadStatus == 3
                    || message.mfile.fileUploadStatus == 1000
                    || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                holder.cancelButton.setVisibility(View.INVISIBLE);
                holder.attachmentProgress.setVisibility(View.GONE);
                message.ackStatus = 1;
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setTag(message);
                holder.acknowledgeIcon.setOnClickListener(clickListener);
            } else {
                // An unfinished send keeps the cancel button and the upload progress view. Tagging
                // progressLayout with viewId lets the transaction queue match progress updates to
                // this row after recycling.
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.attachmentProgress.setTag(message.viewId);
                TransactionQManager.getInstance().setProgressView(message, message.task, holder.attachmentProgress);
                holder.attachmentProgress.setVisibility(View.VISIBLE);
            }

            bindAttachmentListeners(holder.cancelButton, holder.previewView, message);
        } else {
            setFileNameOrHide(message, holder.msgText);
            setupTextClickListeners(holder.msgText, holder.msgTextLayout, position);
            bindLongPressListeners(holder.msgText);
            Drawable bitmap = message.mfile.previewImage;
            if (bitmap != null) {
                holder.previewView.setImageDrawable(bitmap);
            } else {
                // Keeps only a soft reference, so a recycled or collected view is not held alive
                // by the adapter.
                previewImageRef = new SoftReference<CustomImageView>(holder.previewView);
                // Caches an icon chosen from the file extension on the model, so later binds reuse
                // it instead of loading the resource again.
                message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                holder.previewView.setImageDrawable(message.mfile.previewImage);
            }
            if (message.mfile.fileDownloadStatus == -1) {

                holder.cancelButton.setVisibility(View.GONE);
                holder.attachmentProgress.setVisibility(View.GONE);
                bindClickListeners(holder.previewView, message);
                bindClickListeners(holder.innerLayout, message);
            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.attachmentProgress.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.attachmentProgress);
                holder.attachmentProgress.setVisibility(View.VISIBLE);
                bindClickListeners(holder.previewView, message);
                bindClickListeners(holder.innerLayout, message);
                setupCancelButton(message, holder.cancelButton);
            } else {
                holder.cancelButton.setVisibility(View.GONE);
                holder.attachmentProgress.setVisibility(View.GONE);
                holder.ackLayout.setVisibility(View.VISIBLE);
                bindClickListeners(holder.previewView, message);
                bindClickListeners(holder.innerLayout, message);
            }
        }

        if (message.messageAckType == 1) {
            holder.importantNotes.setVisibility(View.VISIBLE);
        } else {
            holder.importantNotes.setVisibility(View.GONE);
        }
    }

    private void bindImageChatItem(RightImageChatItemHolder holder, EngageMMessage message, int position) {
        setCardCorners(holder.innerCardView);
        holder.rootView.setVisibility(View.VISIBLE);
        highlightItem(position, (ViewGroup) holder.rootView);
        bindMessageSelection(message, (ViewGroup) holder.rootView, holder.selectCheckBox);

        holder.attachmentProgress.setVisibility(View.GONE);

        // The placeholder bitmap is built once per adapter and shared by every image row.
        if (placeholderDrawable == null) {
            placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
        }

        holder.rootView.setTag(message);
        if (message.sender != null) {
            EngageUser myUser = Engage.myUser;
        }
        updateTickIconWithCard(message, holder.acknowledgeIcon, holder.failVisibilityLayout, holder.innerCardView);

        updateAckStatusViews(message, holder.messageTextLayout, holder.ackCountText, holder.ackVisibilityLayout, holder.bottomText, holder.messageText, holder.ackTimeText);

        holder.messageTextLayout.setVisibility(View.VISIBLE);

        setAckBottomMessage(message, holder.bottomText, holder.messageText, holder.separatorView);

        setupMessageFooter(message, holder.ackLayout, holder.messageText, holder.rootView);

        setTimeText(holder.timeText, message.dateTime);
        bindReactionCounts(message, holder.reactionViewHolder, holder.likeImage, holder.superLikeImage, holder.hahaImage, holder.yayImage, holder.wowImage, holder.sadImage, holder.reactionCountText);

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
                holder.attachmentPreview.setImageDrawable(testBitmap);
            }

            holder.attachmentPreview.setOnClickListener(null);

            if ((message.mfile.fileUploadStatus == 3
                    || message.mfile.fileUploadStatus == 1000
                    || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                Drawable d = message.mfile.previewImage;
                if (d != null) {
                    holder.attachmentPreview.setImageDrawable(message.mfile.previewImage);
                }

                holder.fileCancelButton.setVisibility(View.INVISIBLE);
                message.ackStatus = 1;
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setTag(message);
                holder.acknowledgeIcon.setOnClickListener(clickListener);
                // An image whose download ended with status 4 and for which no preview bitmap
                // could be built shows the no-preview view here, but the unconditional hide after
                // this if/else runs next, so in this branch it never stays visible.
                if (message.mfile.fileDownloadStatus == 4 && testBitmap == null) {
                    holder.downloadAttachmentLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.fileCancelButton.setVisibility(View.VISIBLE);
                holder.downloadAttachmentLayout.setVisibility(View.GONE);
                holder.attachmentProgress.setTag(message.viewId);
                TransactionQManager.getInstance().setProgressView(message, message.task, holder.attachmentProgress);
                holder.attachmentProgress.setVisibility(View.VISIBLE);
            }
            // Runs on every upload-state bind after the branch above, so whatever either branch
            // set, the no-preview view ends up hidden while the image is uploading or sent.
            holder.downloadAttachmentLayout.setVisibility(View.GONE);
            bindAttachmentListeners(holder.fileCancelButton, holder.attachmentPreview, message);
        } else {
            setFileNameOrHide(message, holder.messageText);
            setupTextClickListeners(holder.messageText, holder.messageTextLayout, position);
            bindLongPressListeners(holder.messageText);
            bindLongPressListeners(holder.messageText);
            Drawable bitmap = message.mfile.previewImage;
            String filePath = message.mfile.documentUrl;

            if (bitmap != null) {
                holder.attachmentPreview.setImageDrawable(bitmap);
                // Upload status 2 together with download status -1 means a received image that has
                // not been downloaded. Only in that case is a download queued while a preview
                // already exists; a tap opens the view path unless the file is already downloaded.
                if (message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1) {

                    previewImageRef = new SoftReference<CustomImageView>(holder.attachmentPreview);
                    holder.attachmentPreview.setTag(message);
                    holder.attachmentPreview.setOnClickListener(new View.OnClickListener() {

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
                                    PermissionUtil.askStorageStatePermission((BaseActivity) context);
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
                        holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                    }
                }
            } else {

                // With no preview yet, the placeholder is shown and the download is queued with
                // this soft reference, so the image view can be filled when the file arrives.
                previewImageRef = new SoftReference<CustomImageView>(holder.attachmentPreview);

                // Clearing to null first makes the view drop a recycled row's drawable before the
                // placeholder is set.
                holder.attachmentPreview.setImageDrawable(null);
                holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
                holder.attachmentPreview.setTag(message);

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
                    holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                }
            }
            if (message.mfile.fileDownloadStatus == -1) {
                holder.fileCancelButton.setVisibility(View.INVISIBLE);
                holder.attachmentProgress.setVisibility(View.GONE);
            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.downloadAttachmentLayout.setVisibility(View.GONE);
                // During an active download, a file already marked downloaded or an outgoing
                // upload (status 2) hides progress. Otherwise the download progress view and
                // cancel button are attached.
                if (message.mfile.isDownloaded || message.mfile.fileUploadStatus == 2) {
                    holder.fileCancelButton.setVisibility(View.INVISIBLE);
                    holder.attachmentProgress.setVisibility(View.GONE);
                    holder.ackLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.fileCancelButton.setVisibility(View.VISIBLE);
                    holder.ackLayout.setVisibility(View.VISIBLE);
                    holder.attachmentProgress.setTag(message.viewId);
                    TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.attachmentProgress);
                    holder.attachmentProgress.setVisibility(View.VISIBLE);
                    setupCancelButton(message, holder.fileCancelButton);
                }
            } else {
                // A download that ended with status 4 and left no preview shows the no-preview
                // view instead of an empty card.
                if (message.mfile.fileDownloadStatus == 4 && message.mfile.previewImage == null) {
                    holder.downloadAttachmentLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadAttachmentLayout.setVisibility(View.GONE);
                }
                holder.fileCancelButton.setVisibility(View.INVISIBLE);
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setVisibility(View.VISIBLE);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
                holder.attachmentPreview.setTag(message);
            }

            bindClickListeners(holder.attachmentPreview, message);
        }

        if (message.messageAckType == 1) {
            holder.importantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.importantNotesLayout.setVisibility(View.GONE);
        }

    }

    int				activeIndex;



    private void bindRightVideoItem(RightVideoChatItemHolder holder, EngageMMessage message, int position) {
        setCardCorners(holder.innerLayout);

        holder.rootView.setTag(message);
        highlightItem(position, (ViewGroup) holder.rootView);

        // Common stuff
        bindMessageSelection(message, (ViewGroup) holder.rootView, holder.checkBox);
        bindMessageSelection(message, holder.videoPlayerView, holder.checkBox);

        if (message.sender != null) {
            EngageUser colleague = Engage.myUser;
        }

        updateTickIconWithCard(message, holder.acknowledgeIcon, holder.failVisibilityLayout, holder.innerLayout);
        updateAckStatusViews(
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
        setupMessageFooter(message, holder.ackLayout, holder.msgText, holder.rootView);

        // Time
        setTimeText(holder.timeText, message.dateTime);

        // Reaction UI
        bindReactionCounts(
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

            if (docPreviewUrl != null && docPreviewUrl.length() != 0 && src != null && des != null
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

            bindClickListeners(holder.attachmentPreview, message);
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
    private void playAudio(WaveFormView audioProgressLayout,CustomImageView imageView, ImageView playButton,EngageMMessage message, int pos, RecyclerView.ViewHolder viewHolder) {
        File audioFile;
        try {
            audioFile = new File(message.mfile.localStorageDownloadedPath);
        } catch (Throwable e) {
            playButton.setImageResource(R.drawable.play_grey);
            e.printStackTrace();
            return;
        }
        audioHolder = viewHolder;
        playingMessage = message;
        waveFormView = audioProgressLayout;
        waveFormView.setVisibility(View.VISIBLE);
        attachmentImage = imageView;
        attachmentImage.setVisibility(View.GONE);
        audioIconView = playButton;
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
                            startCountdown(leftHolder.leftAudioAckCountText, playingMessage, leftHolder.rootView, leftHolder.getAdapterPosition());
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

    /** Multi-select tap on a row: toggles the message's selection, as ticking its checkbox does. */
    final void handlerMultiSelect(EngageMMessage message) {
        toggleMessageSelection(this, message);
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
        ThreadTask threadTask = (ThreadTask) task ;
        EngageMMessage message = (EngageMMessage) threadTask.threadModel.getTransaction().extraInfo;
        int viewId = ( Integer ) view_id;
        message.mfile.fileUploadStatus = 1;
        message.viewId=viewId;
        message.task=threadTask;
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
            return HEADER_TYPE;
        }
        // A bubbleUIFileType of 0 is reported as view type 7, so no row ever gets view type 0.
        // Every other value passes through unchanged.
        if (getItem(position).bubbleUIFileType == 0) {
            return CHAT_RIGHT_TYPE;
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

	/**
	 * View type codes. The values 15 to 18 are the same numbers that
	 * notifyListItemChangedForPlayer compares against bubbleUIFileType, so changing an audio or
	 * video value here breaks that match.
	 */
	private static final int INTEGRATION_TYPE = 4;
	private static final int SYSTEM_TYPE  = 5;

	private static final int CHAT_LEFT_TYPE = 6;
	private static final int CHAT_RIGHT_TYPE = 7;
	private static final int ACK_TYPE = 8;
	private static final int IMG_RIGHT_TYPE = 9;
	private static final int IMG_LEFT_TYPE = 10;
	private static final int GIF_LEFT_TYPE = 11;
	private static final int GIF_RIGHT_TYPE = 12;
	private static final int FILE_LEFT_TYPE = 13;
	private static final int FILE_RIGHT_TYPE = 14;
	private static final int AUDIO_LEFT_TYPE = 15;
	private static final int AUDIO_RIGHT_TYPE = 16;
	private static final int VIDEO_LEFT_TYPE = 17;
	private static final int VIDEO_RIGHT_TYPE = 18;
	private static final int HEADER_TYPE = 19;
	private static final int TEXT_LEFT_TYPE = 20;
	private static final int TEXT_RIGHT_TYPE = 21;

	private RecyclerView.ViewHolder currentHolder;
	MessageListAdapter.VideoFormat actionListener;

	/**
	 * Handles a tap on an attachment view whose tag is an EngageMMessage. Taps on any other view
	 * type or tag are ignored.
	 */
	protected void handleDownloadFlow(View v)
	{
		if(v instanceof ImageView || v instanceof LinearLayout || v instanceof WaveFormView)
		{
			if(v.getTag() != null && v.getTag() instanceof EngageMMessage)
			{
				// Saves the first visible position in the activity before anything is opened, so
				// the list can return to the same place afterwards.
				if(recyclerView != null) {
					layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int positionToGo = layoutManager.findFirstVisibleItemPosition();
					((MAComposeScreen)activity).index = positionToGo;
				}

				EngageMMessage engageMessage = (EngageMMessage)v.getTag();
				if(Utility.isBoxStorageEnabled(this.context))
				{
					if(null != engageMessage.mfile)
					{
						Intent intent = new Intent(this.context, MAWebView.class);
						StringBuilder url = new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).append("/mobile/files/box_viewer?file_id=");
						intent.putExtra("url", url.append(((MModel) engageMessage.mfile).id).toString());
						intent.putExtra("title", engageMessage.mfile.name);
						if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
							BaseActivity.baseIntsance.get().isActivityPerformed = true;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					else {
						//show missing data message
						MAToast.makeText(context,context.getResources().getString(R.string.EXP_MALFORMED_URL),Toast.LENGTH_LONG);
					}
				}
				else
				{
					/*
					 * Streamable (video) message: toggle its play state.
					 * */
					if(Utility.canStream(engageMessage.mfile))
					{
						// A play state of 1 is treated as playing. A tap switches it to 2, or back
						// to 0 or 1 depending on autoPlay.
						boolean isPlaying = engageMessage.isPlaying == 1 ? true : false;
						if(engageMessage.mfile.docPreviewUrl == null || engageMessage.mfile.docPreviewUrl.length() == 0)
						{
							// An empty preview URL means the video cannot be played yet. In that
							// case only the conversion notice flag is set.
							engageMessage.isVideoConversionShow = true;
						}
						else 
						{
						    actionListener = MessageListAdapter.VideoFormat.M3U8;
							if(autoPlay){
								// Other rows' play flags are cleared before this row's flag is
								// set, so at most one row is marked as playing.
								resetVideoAudioFlag();
							}else{
								resetAllAudioFlag();
							}

							if(isPlaying)
							{
								engageMessage.isPlaying = 2;
							}
							else
							{
								if(autoPlay){
									engageMessage.isPlaying = 0;
								}else{
									engageMessage.isPlaying = 1;
								}
							}

						}
					}
					else
					{
						String fileId = ((MModel) engageMessage.mfile).id;
						// Prefers the shared cached file entry. If none exists, the message's own
						// file is stored in the cache under its id, so later lookups return the
						// same object.
						MFile file = (MFile) DocsCache.masterDocsList.get(fileId);
						if(file == null)
						{
							file = engageMessage.mfile;
							DocsCache.masterDocsList.put(file.id, file);
						}

						// contentType must be non-null here, because startsWith is called on it
						// before the null check used in the audio branch.
						if((file.contentType).startsWith("image"))
						{
							// The image opens locally when there is a view path and the file is
							// downloaded or is the user's own upload (status 2, its local copy).
							// Otherwise it is queued for download.
							if(file.localStorageViewPath != null && file.localStorageViewPath.length() > 0 && (file.isDownloaded || file.fileUploadStatus == 2))
							{
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().isActivityPerformed = true;
								if (PermissionUtil.checkStoragePermission(context)) {
									String fileLocalPath = file.localStorageViewPath;
									String fileExtension = FileUtility.getExtentionOfFile(file.name);
									FileUtility.openAttachmentWithFileFormat(fileLocalPath,fileExtension,this.context,0,null,file.contentType);
								} else
									PermissionUtil.askStorageStatePermission((BaseActivity) context);
							}
							else
							{
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().isActivityPerformed = true;
								if(PermissionUtil.checkStoragePermission(context)){
									DownloadTransaction transaction = getDownloadFileTransaction(engageMessage, null, false);
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								}else {
									PermissionUtil.askStorageStatePermission((BaseActivity) context);
								}

							}
							// The image, file and undownloaded-audio branches return early and
							// skip the list refresh at the end. Their rows are updated later
							// through the download callbacks.
							return;
						}

						else if(file.contentType != null && file.contentType.contains("audio")) {
							if(file.localStorageDownloadedPath == null || file.localStorageDownloadedPath.isEmpty()){
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().isActivityPerformed = true;

								if (PermissionUtil.checkStoragePermission(context)) {
									DownloadTransaction transaction = getDownloadFileTransaction(engageMessage, null,false);
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								} else
									PermissionUtil.askStorageStatePermission((BaseActivity) context);

								return;
							}
							else{
								int vpos = 0;
								// For audio the states are 1 for playing and 2 for paused. Any
								// other value is handled like 2.
								int isPlaying = engageMessage.isPlaying;
								if(isPlaying == 1){
									if(mediaPlayer != null) {
										// The current playback position is stored in playtime
										// before the player stops, so playback can resume from the
										// same point.
										vpos = mediaPlayer.getCurrentPosition();
									}

									if(autoPlay){
										resetVideoAudioFlag();
									}else{
										resetAllAudioFlag();
									}
									engageMessage.isPlaying = 2;
									engageMessage.playtime = vpos;
									stopAudioPlay(true);
								}
								else{
									if(isPlaying == 2){
										if(autoPlay){
											resetVideoAudioFlag();
										}else{
											resetAllAudioFlag();
										}
										if(!autoPlay) {
											resetAllAudioFlag();
										}else{
											resetVideoAudioFlag();
										}
									}
									else{
										if(!autoPlay){
											resetAllAudioFlag();
										}else{
											resetVideoAudioFlag();
										}
									}
									engageMessage.isPlaying = 1;
								}
							}
						}
						else
						{
							if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
								BaseActivity.baseIntsance.get().isActivityPerformed = true;
							if (PermissionUtil.checkStoragePermission(context)) {
								DownloadTransaction transaction = getDownloadFileTransaction(engageMessage, null, false);
								TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
							}
							else {
								PermissionUtil.askStorageStatePermission((BaseActivity) context);
							}
							return;
						}
					}
					// Reached only for video toggles and played or paused local audio. These
					// change flags only, so the rows are redrawn here.
					refreshListSafely();
				}
			}
		}
	}

	/**
	 * Removes the tagged message from the transfer queue. Views without a message tag are ignored.
	 */
	protected void handleUploadCancelFlow(View v)
	{
		if(v.getTag() != null && v.getTag() instanceof EngageMMessage)
		{
			EngageMMessage engageMessage = (EngageMMessage)v.getTag();
			TransactionQManager.getInstance().removeMessage(engageMessage);
		}
	}

	/**
	 * Redraws the row that holds this exact message object. Rows are matched by reference, not by
	 * id, and only the visible range is searched.
	 */
	public void notifyListItemChanged(EngageMMessage engageMessage) {

		Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
		int pos = -1;

		layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		int lastVisibleItemPostion = layoutManager.findLastVisibleItemPosition();
		// The search starts at the first completely visible row. A row that is only partly visible
		// at the top is therefore not matched and falls back to a full refresh.
		int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

		for(int i=firstVisibleItemPosition; i<=lastVisibleItemPostion; i++){
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
			boolean needChange = false;
			if(holder!=null){
				EngageMMessage data = (EngageMMessage) holder.itemView.getTag();
				if(data==engageMessage){
					needChange =true;

				}
			}
			// If several visible rows match, the last one found wins.
			if(needChange){
				pos = i;
			}
		}

		if(pos!=-1){
			final int p = pos;
			Log.d("MessageListRecyclerView", "Pos is===>" + pos);
			// The change is posted rather than applied directly. It is skipped if a layout pass is
			// running when the post runs, because notifying during layout is rejected by
			// RecyclerView.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if(!recyclerView.isComputingLayout()){
						notifyItemChanged(p);
					}

				}
			});
		}
		else{
			// If the message is not on screen, the whole list is refreshed instead.
			refreshListSafely();
		}
		Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
	}

	/**
	 * Stops playback for visible rows. Audio rows count only while their state is 1. Video rows
	 * always count and are forced to state 2.
	 */
	public void notifyListItemChangedForPlayer() {

		Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
		int pos = -1;

		layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
		int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

		for(int i=firstVisibleItemPosition; i<=lastVisibleItemPosition; i++){
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
			boolean needChange = false;
			if(holder!=null){
				EngageMMessage data = (EngageMMessage) holder.itemView.getTag();
				if(data!=null && data.isPlaying == 1 && (data.bubbleUIFileType == AUDIO_RIGHT_TYPE || data.bubbleUIFileType == AUDIO_LEFT_TYPE)){
					needChange =true;

				}

				if(data!=null && (data.bubbleUIFileType == VIDEO_RIGHT_TYPE || data.bubbleUIFileType == VIDEO_LEFT_TYPE)){
					data.isPlaying = 2;
					needChange =true;
				}
				if(needChange){
					pos = i;
				}

				// Runs for every visible holder once a playing item was found
				if(pos!=-1){
					final int p = pos;
					Log.d("MessageListRecyclerView", "Pos is===>" + pos);
					// Once a match has been found, this block runs again for every later visible
					// row. Each run stops audio, releases the player and posts another change for
					// the last matched position.
					stopAudioPlay(false);
					releasePlayer();
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if(!recyclerView.isComputingLayout()){
								notifyItemChanged(p);
							}
						}
					});
				}
			}
		}
		Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
	}


	/**
	 * Maps each view type to its layout and holder. Any unlisted type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == SYSTEM_TYPE)
		{
			View v = inflater.inflate(R.layout.chat_system_message_layout, parent, false);
			SystemItemHolder holder = new SystemItemHolder(v);
			return holder;
		}
		else if(viewType == INTEGRATION_TYPE){
			View v = inflater.inflate(R.layout.chat_bubble_integration_layout, parent, false);
			IntegrationItemHolder holder = new IntegrationItemHolder(v);
			return holder;
		}
		else if(viewType == CHAT_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_chat_layout, parent, false);
			RightChatItemHolder holder = new RightChatItemHolder(v);
			return holder;
		}
		else if(viewType == CHAT_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_chat_layout, parent, false);
			LeftChatItemHolder holder = new LeftChatItemHolder(v);
			return holder;
		}
		else if(viewType == ACK_TYPE)
		{
			View v = inflater.inflate(R.layout.ack_msg_bubble_layout, parent, false);
			AckChatItemHolder holder = new AckChatItemHolder(v);
			return holder;
		}
		else if(viewType == IMG_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_image_layout, parent, false);
			RightImageChatItemHolder holder = new RightImageChatItemHolder(v);
			return holder;
		}
		else if(viewType == IMG_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_image_layout, parent, false);
			LeftImageChatItemHolder holder = new LeftImageChatItemHolder(v);
			return holder;
		}
		else if(viewType == GIF_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_gif_layout, parent, false);
			LeftGifChatItemHolder holder = new LeftGifChatItemHolder(v);
			return holder;
		}
		else if(viewType == GIF_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_gif_layout, parent, false);
			RightGifChatItemHolder holder = new RightGifChatItemHolder(v);
			return holder;
		}
		else if(viewType == FILE_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_file_layout, parent, false);
			RightFileChatItemHolder holder = new RightFileChatItemHolder(v);
			return holder;
		}
		else if(viewType == FILE_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_file_layout, parent, false);
			LeftFileChatItemHolder holder = new LeftFileChatItemHolder(v);
			return holder;
		}
		else if(viewType == AUDIO_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_audio_layout, parent, false);
			RightAudioChatItemHolder holder = new RightAudioChatItemHolder(v);
			return holder;
		}
		else if(viewType == AUDIO_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_audio_layout, parent, false);
			LeftAudioChatItemHolder holder = new LeftAudioChatItemHolder(v);
			return holder;
		}
		else if(viewType == VIDEO_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_video_layout, parent, false);
			RightVideoChatItemHolder holder = new RightVideoChatItemHolder(v);
			return holder;
		}
		else if(viewType == VIDEO_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_video_layout, parent, false);
			LeftVideoChatItemHolder holder = new LeftVideoChatItemHolder(v);
			return holder;
		}
		else if(viewType == HEADER_TYPE)
		{
			View v = inflater.inflate(R.layout.load_earlier_message_layout, parent, false);
			ChatHeaderItemHolder holder = new ChatHeaderItemHolder(v);
			return holder;
		}
		else if(viewType == TEXT_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_avc_layout, parent, false);
			LeftTextChatItemHolder holder = new LeftTextChatItemHolder(v);
			return holder;
		}
		else if(viewType == TEXT_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_avc_layout, parent, false);
			RightReplayItemHolder holder = new RightReplayItemHolder(v);
			return holder;
		}


		return null;
	}

	@Override
	public void onDownloadStarted(Object task, Object status) {
		Log.d(TAG, "onDownloadStarted() BEGIN");
		ThreadTask threadModel = ((ThreadTask) task);
		Object[] extraInfo = (Object[])threadModel.threadModel.getTransaction().extraInfo;
		EngageMMessage engageMessage = (EngageMMessage) extraInfo[0];
		// Download status 1 marks the file as in progress. The task is kept on the message so the
		// transfer can be cancelled from the row.
		engageMessage.mfile.fileDownloadStatus = 1;
		engageMessage.viewId = (Integer)status;
		engageMessage.task = (ThreadTask) task;
		this.handleCancelUI();
		Log.d(TAG, "onDownloadStarted() END");
	}

	@Override
	public void onFileOpened() {

	}

	@Override
	public void onUploadFileHandled(Object tempMsg, Object status) {
		EngageMMessage engageMessage = (EngageMMessage)tempMsg;
		Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
		String statusString = (String)status;
		if(engageMessage != null)
		{
			if(statusString.equals("2"))
			{
				Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
				// A file already marked as failed (3) keeps that status on a later success report.
				// Only its ack status is set, and no message is sent.
				if(engageMessage.mfile.fileUploadStatus==3)
				{
					engageMessage.ackStatus = 1;
					engageMessage.mfile.fileUploadStatus = 3;

				}
				else
				{
					engageMessage.mfile.fileUploadStatus = 2;
					engageMessage.dateTime = System.currentTimeMillis();

					MAComposeScreen ma = ((MAComposeScreen)activity);
					ma.sendFBEventForUploadFileSuccess();

					boolean saveMessage  = false;
					String ackTypeStr = "";
					// Ack types 1, 3 and 5 map to the codes "T", "D" and "R" and mark the message
					// to be saved. Any non-zero ack type counts as already acked by the sender.
					if (engageMessage.messageAckType == 1){
						saveMessage = true;
						ackTypeStr = "T";
					} else if (engageMessage.messageAckType == 3){
						saveMessage = true;
						ackTypeStr = "D";
					}else if(engageMessage.messageAckType==5){
						ackTypeStr = "R";
						saveMessage = true;
					}

					if(engageMessage.messageAckType != 0){
						engageMessage.haveIAcked = true;
					}

					String dType = "false";
					// The chat message is sent only when the message has a non-empty body.
					if(engageMessage.data!=null&&engageMessage.data.length>0){
						if(saveMessage)
							dType = "true";

						// The positions are fixed: session, conversation id, felix id, message
						// type, message id, sender name, body, save flag, ack code and file id.
						String[] params = new String[10];
						params[0] = Engage.sessionId;
						params[1] = engageMessage.conv.id;
						params[2] = Engage.felixId;
						String msgType = "chat";
						// The message type is "groupchat" unless the conversation is known and is
						// not a group.
						if(engageMessage.conv!=null&&!engageMessage.conv.isGroup)
							msgType ="chat";
						else
							msgType = "groupchat";
						params[3] = msgType;

						params[4] =engageMessage.id;

						params[5] = Engage.myFullName;
						params[6] = new String(engageMessage.data);
						params[7] = dType;
						params[8] = ackTypeStr;
						params[9] = ((MModel) engageMessage.mfile).id;
						com.ms.engage.utils.Utility.sendChatMessage(params, engageMessage,cacheListener);
					}
					// While the app is in the background, messages of type 16 are also written to
					// the database.
					if (Utility.isAppInBG(context)) {
						if(engageMessage.type == 16) {
	                    	Utility.addMessageToDB(engageMessage,chat.id,context);
	                    }
					}

					if(engageMessage.conv!=null){
						if(engageMessage.conv.isGroup){
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
						}
						else{
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
						}
					}

					notifyListItemChanged(engageMessage);
				}

			}
			else
			{
				// Status strings other than "0" or "3" leave the upload status unchanged, but the
				// failure analytics event is still sent and the ack status is still set.
				if(statusString.equals("0"))
				{
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
					engageMessage.mfile.fileUploadStatus = 3;
				}
				else if(statusString.equals("3"))
				{
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
					engageMessage.mfile.fileUploadStatus = 4;
				}
				if(engageMessage.conv!=null){
					if(engageMessage.conv.isGroup){
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					}
					else{
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					}
				}
				engageMessage.ackStatus = 1;
				this.handleCancelUI();		
			}

		}
	}

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        try {
            // getAdapterPosition() can be -1 (NO_POSITION) while an update is pending, and the
            // header row maps to -1. A negative index passes this check, and get() then throws
            // ArrayIndexOutOfBoundsException, which the outer catch absorbs.
            int listIndex = hasHeaderbar ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition();
            if (listIndex < messageList.size()) {
                // The cast assumes every element of messageList is an EngageMMessage.
                EngageMMessage message = (EngageMMessage) messageList.get(listIndex);
                // Effect animation plays only for the last message, and only once per message
                if (message.anim != null && listIndex == messageList.size() - 1
                        && !message.anim.equals("")) {
                    try {
                        if (holder instanceof LeftChatItemHolder) {

                            Log.d(TAG, "Animation: Message Id " + message.id);
                            Log.d(TAG, "Animation: Left Database Last Id " + Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()));

                            Log.d(TAG, "Animation: Conv last Message " + message.conv.lastAnimatedMsgId);
                            // With no stored id for the conversation, the effect plays and this
                            // message's id is recorded both on the conversation object and through
                            // Utility. When the row is attached again, the stored id matches and
                            // the effect is not replayed.
                            if (Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()) == null) {
                                effectListener.playEffectAnimation(message.anim);
                                message.conv.lastAnimatedMsgId = message.id;
                                Utility.updateLastAnimatedIdForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                            } else {

                                // A different stored id means a newer last message has arrived, so
                                // its effect plays and the stored id moves to it.
                                if (!Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()).equals(message.id)) {
                                    effectListener.playEffectAnimation(message.anim);
                                    message.conv.lastAnimatedMsgId = message.id;
                                    Utility.updateLastAnimatedIdForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext());

                                }
                            }

                        } if (holder instanceof RightChatItemHolder) {
                            // Right-side rows animate only when ackStatus equals 2. Any other
                            // status skips the effect without recording the id, so the check runs
                            // again on the next attach.
                            if (message.ackStatus == 2) {

                                Log.d(TAG, "Animation: Message Id " + message.id);
                                Log.d(TAG, "Animation: Right Database Last Id " + Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()));

                                Log.d(TAG, "Animation: Conv last Message " + message.conv.lastAnimatedMsgId);
                                if (Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()) == null) {
                                    effectListener.playEffectAnimation(message.anim);
                                    message.conv.lastAnimatedMsgId = message.id;
                                    Utility.updateLastAnimatedIdForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext());
                                } else {

                                    if (!Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()).equals(message.id)) {
                                        effectListener.playEffectAnimation(message.anim);
                                        message.conv.lastAnimatedMsgId = message.id;
                                        Utility.updateLastAnimatedIdForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext());

                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException arrEx){
            arrEx.printStackTrace();
        }
        // The superclass call runs on every path, including after either exception is caught.
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Requires activity to be a MAComposeScreen, otherwise the cast throws. The intent is built
     * and started with the adapter's own context, not the context parameter.
     */
    protected void openGifImage(Context context, EngageMMessage conMessage) {
        if (recyclerView != null) {
            // Stores the first visible row on the screen before leaving it. This happens only when
            // recyclerView is set.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
        }
        Intent i = ((MAComposeScreen) activity).getGifViewerIntent(this.context);
        i.putExtra("name", "");
        // The image URL passed to the viewer is the message's toString() value.
        i.putExtra("image_url", conMessage.toString());
        i.putExtra("fromChat", true);

        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        this.context.startActivity(i);
    }

    /**
     * Needs message.integrationMessage to be non-null, because its URL and name are read before
     * the activity starts.
     */
    public void redirectToWeb(EngageMMessage message) {

        Intent i = new Intent(context, MAWebView.class);
        i.putExtra("url", message.integrationMessage.integrationUrl);
        i.putExtra("title", message.integrationMessage.externalUserName);
        i.putExtra("isRefresh", false);

        context.startActivity(i);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;

    }

    public void releasePlayer() {

    }

    public void releaseVideoPlayer() {

    }

    /**
     * Clears play state and play time on every message, then stops playback with isPlay false.
     * That also resets playingMessage.
     */
    protected void resetAllAudioFlag() {

        Log.d("Reset audio flag", "true");
        // The raw double cast is unchecked. A non-EngageMMessage element fails here with
        // ClassCastException during iteration.
        for (EngageMMessage message : (Vector<EngageMMessage>) (Vector) messageList) {
            message.isPlaying = 0;
            message.playtime = 0;

        }
        releasePlayer();
        stopAudioPlay(false);
    }

    /**
     * Audio messages are fully reset. Video messages are set to isPlaying 2 rather than 0, and
     * their playtime is left as it is.
     */
    protected void resetVideoAudioFlag() {

        Log.d("Reset audio/Video flag", "true");

        for (EngageMMessage message : (Vector<EngageMMessage>) (Vector) messageList) {

            int msgType = message.bubbleUIFileType;
            // 15 and 16 are audio bubbles, 17 and 18 video bubbles
            if (msgType == AUDIO_LEFT_TYPE || msgType == AUDIO_RIGHT_TYPE) {
                message.isPlaying = 0;
                message.playtime = 0;
            } else if (msgType == VIDEO_LEFT_TYPE || msgType == VIDEO_RIGHT_TYPE) {
                message.isPlaying = 2;
            }

        }
        stopAudioPlay(false);
    }

    /**
     * Only video messages are touched. Audio state and the active player are not changed.
     */
    protected void resetVideoFlag() {

        Log.d("Reset video flag", "true");

        for (EngageMMessage message : (Vector<EngageMMessage>) (Vector) messageList) {

            int msgType = message.bubbleUIFileType;
            if (msgType == VIDEO_LEFT_TYPE || msgType == VIDEO_RIGHT_TYPE) {
                message.isPlaying = 0;
            }

        }

    }

    public void setAckBottomMessage(EngageMMessage conMessage, TextView txtAckMessage, TextView textMessage, View txtBottom) {
        String message = Utility.decodeTags(conMessage.toString());
        // 3: auto-delete once all recipients have read it
        if (conMessage.messageAckType == 3) {
            txtAckMessage.setVisibility(View.VISIBLE);
            txtAckMessage.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
            // The ack note takes space in the bubble, so text is capped at 2 lines here and at 3
            // lines otherwise.
            textMessage.setMaxLines(2);

            // Type 16 hides the bottom text even when the decoded message text is non-empty.
            if (message == null || message.length() == 0 || conMessage.type == 16) {
                txtBottom.setVisibility(View.GONE);
            } else {
                txtBottom.setVisibility(View.VISIBLE);
            }
        } else {
            txtAckMessage.setVisibility(View.GONE);
            textMessage.setMaxLines(3);
            txtBottom.setVisibility(View.GONE);
        }
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
    }

    /**
     * Stops any audio before the conversation is swapped, so no playing message points into the
     * old list.
     */
    public void setData(final MConversation chat) {
        this.resetAllAudioFlag();
        this.chat = null;
        this.chat = chat;
        // The list swap is posted to run after pending UI work. If a layout pass is in progress
        // when the post runs, the update is skipped entirely and not retried.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(!recyclerView.isComputingLayout()){

                    if (messageList == null) {
                        messageList = new Vector<>();
                    }
                    messageList.clear();
                    // Copies the element references from chat.convers. Later changes to convers do
                    // not appear here until the next setData or setMessageData.
                    messageList.addAll(chat.convers);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setHeaderbar(boolean headerbar) {
        this.hasHeaderbar = headerbar;
    }

    public void setInternalExternalShare(boolean contextMenuEnabled) {
        this.contextMenuEnabled = contextMenuEnabled;
    }

    public void setIsDeleted(boolean _selectionMode) {
        this.selectionMode = _selectionMode;
    }

    /**
     * Shows the ack note only for messages this user has acked with a non-zero ack type. Every
     * path except the text-bearing type 3 case ends by hiding the bottom text.
     */
    public void setLeftBottomMessage(EngageMMessage conMessage, TextView txtAckMessage, TextView textMessage, View txtBottom, LinearLayout lytAckNotes) {
        String message = Utility.decodeTags(conMessage.toString());

        if (conMessage.haveIAcked && conMessage.messageAckType != 0) {
            textMessage.setMaxLines(2);
            if (conMessage.messageAckType == 3) {
                txtAckMessage.setVisibility(View.VISIBLE);
                txtAckMessage.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                adjustBubbleWidth(conMessage, lytAckNotes, textMessage, txtAckMessage);

                if (message == null || message.length() == 0 || conMessage.type == 16) {
                    txtBottom.setVisibility(View.GONE);
                } else {
                    txtBottom.setVisibility(View.VISIBLE);
                    // Returns early so the final hide does not undo the visible bottom text.
                    return;
                }
            } else if (conMessage.messageAckType == 1) {
                // Type 1 widens the note layout to full width and keeps the 2-line cap set above.
                lytAckNotes.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                txtAckMessage.setVisibility(View.GONE);
            } else {
                txtAckMessage.setVisibility(View.GONE);
                textMessage.setMaxLines(3);
            }
        } else {
            txtAckMessage.setVisibility(View.GONE);
            textMessage.setMaxLines(3);
        }
        txtBottom.setVisibility(View.GONE);
    }

    /**
     * Replaces the data synchronously but does not notify the adapter. The caller must trigger a
     * refresh.
     */
    public void setMessageData(MConversation chat) {
        this.chat = null;
        this.chat = chat;
        if (messageList == null) {
            messageList = new Vector<>();
        }
        messageList.clear();
        messageList.addAll(chat.convers);
    }

    /**
     * Returns the audio views to their idle look and frees the player and timer. isPlay true keeps
     * playingMessage marked as playing.
     */
    public void stopAudioPlay(boolean isPlay) {

        if (waveFormView != null) {
            waveFormView.setVisibility(View.INVISIBLE);
            waveFormView = null;
        }
        if (audioIconView != null) {
            audioIconView.setImageResource(R.drawable.play_grey);
            audioIconView.setImageResource(R.drawable.play_grey);
        }
        if (attachmentImage != null) {
            // For activeIndex 16 the wave icon is shown untinted. Every other value tints it
            // orange.
            if (activeIndex == 16) {
                attachmentImage.setImageResource(R.drawable.small_wave);
                attachmentImage.clearColorFilter();
            } else {
                attachmentImage.setImageResource(R.drawable.small_wave);
                attachmentImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
            }
            attachmentImage.setVisibility(View.VISIBLE);
            // View references are cleared after restoring them, so a later call does not touch
            // recycled rows.
            attachmentImage = null;
        }
        if (mediaPlayer != null) {
            // stop() and reset() run only while the player is playing. release() always runs, and
            // the reference is then dropped.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playbackTimer != null) {
            // A cancelled Timer cannot schedule new tasks. The field stays non-null, so the next
            // playback has to create a new Timer.
            playbackTimer.purge();
            playbackTimer.cancel();
        }

        if (!isPlay && playingMessage != null) {
            playingMessage.isPlaying = 0;
        }

    }

    public void updateSettings() {
        if (chat.isGroup) {
            String teamChatSettings = Engage.teamChatSettings;
        } else {
            String privateChatSettings = Engage.privateChatSettings;
        }
    }

    /**
     * An inner, non-static class, because the font lookup below uses the adapter's context.
     */
    private class LeftTextChatItemHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView senderNameText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        TextView importantAckCountText;
        LinearLayout ackLayout;
        TextView replayButton;
        ProgressBar progressBar;
        LinearLayout reactionViewHolder;
        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;

        TextView videoCallJoinText;
        View rootView;
        SimpleDraweeView profileImage;
        CheckBox selectCheckBox;
        public LeftTextChatItemHolder(View view) {
            super(view);
            rootView = view;

            messageText = (TextView) view.findViewById(R.id.left_msg_txt);
            timeText = (TextView) view.findViewById(R.id.left_time_txt);
            bottomText = (TextView) view.findViewById(R.id.left_txt_bottom);
            ackCountText = (TextView) view.findViewById(R.id.left_ack_count_text);
            importantAckCountText = (TextView) view.findViewById(R.id.left_important_ack_count_text);
            LinearLayout fileVisibilityLayout = (LinearLayout) view.findViewById(R.id.left_ack_visibility_layout);
            LinearLayout ackLayoutVisibilityLayout = (LinearLayout) view.findViewById(R.id.left_lyt_ack_note);
            ackLayout = (LinearLayout) view.findViewById(R.id.left_ack_layout);
            LinearLayout innerLayout = (LinearLayout) view.findViewById(R.id.left_bubble_inner_layout);
            profileImage = (SimpleDraweeView) view.findViewById(R.id.left_profile_image);
            selectCheckBox = (CheckBox) view.findViewById(R.id.left_chat_check);
            senderNameText = (TextView) view.findViewById(R.id.left_sender_name_txt);
            ImageView decisionIcon = (ImageView) view.findViewById(R.id.left_decision_icon);
            LinearLayout decisionLayout = (LinearLayout) view.findViewById(R.id.left_decision_layout);
            LinearLayout importantNotesLayout = (LinearLayout) view.findViewById(R.id.left_chat_important_notes);
            TextAwesome awesomeIcon = (TextAwesome) view.findViewById(R.id.left_avc_important_icon);
            // Loads the solid icon font for the important-note icon. This needs a non-null adapter
            // context when the holder is created.
            awesomeIcon.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            LinearLayout markAsRead = (LinearLayout) view.findViewById(R.id.chat_mark_as_read);
            progressBar = view.findViewById(R.id.left_chat_ack_progress_bar);
            TextView textAck = view.findViewById(R.id.left_ack_time);
            videoCallJoinText = (TextView) view.findViewById(R.id.video_call_join);
            replayButton = view.findViewById(R.id.replay_btn_spl_msg);
            Drawable replay_btn = AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_replay_black_18dp);
            // Tints the replay drawable with the theme color. SRC_IN keeps the drawable's shape
            // and replaces its colors.
            replay_btn.setColorFilter(new PorterDuffColorFilter(view.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(replay_btn, null, null, null);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(ackCountText);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(importantAckCountText);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);


        }
    }

    /**
     * A static holder. It does not use adapter state, and only the checkbox is themed.
     */
    public static class LeftGifChatItemHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        SimpleDraweeView previewImage;
        TextView senderNameText;
        TextView tenorIcon;
        View rootView;
        SimpleDraweeView profileImage;
        CheckBox selectCheckBox;
        LinearLayout reactionViewHolder;
        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;

        public LeftGifChatItemHolder(View view) {
            super(view);
            rootView = view;
            timeText = (TextView) view.findViewById(R.id.left_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout) view.findViewById(R.id.left_gif_ack_layout);
            previewImage = (SimpleDraweeView) view.findViewById(R.id.left_gif_priview_img);
            tenorIcon = (TextView) view.findViewById(R.id.left_tenor_icon);
            profileImage = (SimpleDraweeView) view.findViewById(R.id.left_gif_profile_image);
            senderNameText = (TextView) view.findViewById(R.id.left_gif_sender_name_txt);
            selectCheckBox = (CheckBox) view.findViewById(R.id.left_gif_check);
            LinearLayout innerLayout = (LinearLayout) view.findViewById(R.id.left_gif_inner_layout);
            ImageView decisionIcon = (ImageView) view.findViewById(R.id.left_gif_decision_icon);
            LinearLayout decisionLayout = (LinearLayout) view.findViewById(R.id.left_gif_decision_layout);

            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);


        }
    }

    /**
     * Keeps failVisibilityLayout, acknowledgeIcon and innerLayout as fields so binding code can
     * change them after creation.
     */
    public class RightGifChatItemHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextAwesome acknowledgeIcon;
        SimpleDraweeView previewImage;
        View rootView;
        TextView tenorIcon;
        LinearLayout failVisibilityLayout;
        CheckBox selectCheckBox;
        LinearLayout innerLayout;
        LinearLayout reactionViewHolder;
        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;


        public RightGifChatItemHolder(View view) {
            super(view);
            rootView = view;
            timeText = (TextView) view.findViewById(R.id.right_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout) view.findViewById(R.id.right_image_ack_layout);
            failVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_gif_fail_visibility_layout);
            acknowledgeIcon = (TextAwesome) view.findViewById(R.id.right_gif_acknowledge);
            previewImage = (SimpleDraweeView) view.findViewById(R.id.right_gif_priview_img);
            tenorIcon = (TextView) view.findViewById(R.id.right_tenor_icon);
            selectCheckBox = view.findViewById(R.id.right_gif_check);
            innerLayout = (LinearLayout) view.findViewById(R.id.right_gif_inner_layout);
            ImageView failMsgIcon = (ImageView) view.findViewById(R.id.right_gif_fail_msg);

            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);
        }
    }



	/**
	 * Holder for an acknowledgement row. Every view is looked up once here, so binding never has
	 * to search the tree again.
	 */
	public class AckChatItemHolder extends RecyclerView.ViewHolder {
		TextView ackTimeText, ackBottomText, ackSenderName;
		LinearLayout ackBubbleLayout, ackDecisionLayout;
		SimpleDraweeView ackProfileImage;
		DottedProgressBar ackProgressBar;
		CheckBox ackCheckBox;
		View rootView;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		public AckChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			ackTimeText  = itemView.findViewById(R.id.ack_time_txt);
			ackBottomText  = itemView.findViewById(R.id.ack_txt_bottom);
			LinearLayout leftAckNoteLayout  = itemView.findViewById(R.id.lyt_ack_note);
			LinearLayout ackLayout  = itemView.findViewById(R.id.left_ack_layout);
			ackProfileImage  = itemView.findViewById(R.id.ack_profile_image);
			ackBubbleLayout  = itemView.findViewById(R.id.ack_bubble_main_layout);
			ackSenderName  = itemView.findViewById(R.id.ack_sender_name_txt);
			ackProgressBar  = itemView.findViewById(R.id.ack_progress_bar);
			ackCheckBox  = itemView.findViewById(R.id.ack_check);
			ackDecisionLayout   = itemView.findViewById(R.id.ack_decision_layout);
			// Theme colour is applied at creation time. Rebinding a recycled holder does not need
			// to repeat it.
			MAThemeUtil.INSTANCE.setCheckBoxColor(ackCheckBox);
			// Every holder type looks up its reaction views under the same ids. The lookup only
			// searches this row's own view tree, so each layout must contain these ids for the
			// fields to be non-null.
			reactionViewHolder   = itemView.findViewById(R.id.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.id.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.id.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.id.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.id.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.id.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.id.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.id.reaction_count_total);
		}
	}

	/**
	 * Holder for an incoming text message row. Besides the message it carries acknowledgement,
	 * decision, important-note, mark-as-read, reply and reaction views.
	 */
	public class LeftChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView replayButton;
		TextView leftMessageText, leftTimeText, leftBottomText, leftAckCountText, leftImportantAckCountText,leftAckTimeText, leftSenderName ;
		LinearLayout ackDecisionLayout,important_notes_layout,mark_as_read_layout;
		LinearLayout leftAckVisibilityLayout, leftAckNoteLayout, leftAckLayout,leftBubbleInnerLayout;
		SimpleDraweeView leftProfileImage;
		CheckBox leftCheckBox;
		ProgressBar leftAckProgressBar;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		public LeftChatItemHolder(View itemView) {
			super(itemView);

			// The root view is kept so binding code can reach the whole row, for example to change
			// its background or handle clicks.
			rootView = itemView;
			leftMessageText  = itemView.findViewById(R.id.left_msg_txt);
			leftTimeText  = itemView.findViewById(R.id.left_time_txt);
			leftBottomText  = itemView.findViewById(R.id.left_txt_bottom);
			leftAckCountText  = itemView.findViewById(R.id.left_ack_count_text);
			leftImportantAckCountText  = itemView.findViewById(R.id.left_important_ack_count_text);
			leftAckVisibilityLayout  = itemView.findViewById(R.id.left_ack_visibility_layout);
			leftAckNoteLayout  = itemView.findViewById(R.id.left_lyt_ack_note);
			leftAckLayout  = itemView.findViewById(R.id.left_ack_layout);
			leftBubbleInnerLayout= itemView.findViewById(R.id.left_bubble_inner_layout);
			leftProfileImage  = itemView.findViewById(R.id.left_profile_image);
			leftSenderName  = itemView.findViewById(R.id.left_sender_name_txt);
			leftCheckBox  = itemView.findViewById(R.id.left_chat_check);
			ImageView ackDecisionIcon = itemView.findViewById(R.id.left_decision_icon);
			ackDecisionLayout   = itemView.findViewById(R.id.left_decision_layout);
			important_notes_layout = itemView.findViewById(R.id.left_chat_important_notes);
			TextAwesome ta = itemView.findViewById(R.id.left_chat_important_icon);

			// Uses the adapter's context rather than itemView.getContext(), so it depends on that
			// field being set already. The icon view is typed as TextAwesome and only shows
			// correctly once this icon font is applied.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			mark_as_read_layout = itemView.findViewById(R.id.chat_mark_as_read);
			leftAckProgressBar  = itemView.findViewById(R.id.left_chat_ack_progress_bar);
			leftAckTimeText  = itemView.findViewById(R.id.left_ack_time);
			replayButton =  itemView.findViewById(R.id.replay_btn_spl_msg);
			reactionViewHolder   = itemView.findViewById(R.id.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.id.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.id.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.id.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.id.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.id.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.id.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.id.reaction_count_total);
			// The replay icon is tinted in code, so any replacement drawable gets the theme colour
			// automatically. The call assumes the resource exists, because the result is used
			// without a null check.
			Drawable drawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_replay_black_18dp);
			// SRC_ATOP paints the theme colour over the icon's opaque pixels and keeps its
			// transparency. The icon's shape stays the same and only its colour changes.
			drawable.setColorFilter(new PorterDuffColorFilter(
					itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP)
			);
			replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			// The progress bar, check box and count texts take the theme colour once here, instead
			// of on every bind.
			MAThemeUtil.INSTANCE.setProgressBarColor(leftAckProgressBar);
			MAThemeUtil.INSTANCE.setCheckBoxColor(leftCheckBox);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(leftImportantAckCountText);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(leftAckCountText);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);
		}
	}

	/**
	 * Holder for an incoming image message row. The preview, download and progress views let
	 * upload and download callbacks update the row in place.
	 */
	public class LeftImageChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		LinearLayout importantNotesLayout;
		LinearLayout decision_Layout;
		LinearLayout mark_as_read_layout;
		TextView leftImageMessageText, leftImageTimeText, leftImageBottomText, leftImageAckCountText, leftImageSenderName ;
		LinearLayout leftImageAckVisibilityLayout, leftImageAckLayout, leftImageMessageLayout;
		ImageView leftImageCancelButton,decision_icon;
		LinearLayout leftImageAttachmentProgress, leftImageDownloadLayout;
		CustomImageView leftImagePreview;
		SimpleDraweeView leftImageProfileImage;
		View leftImageSeparator;
		CheckBox leftImageCheckBox;
		ProgressBar leftImageAckProgressBar;
		CardView leftImageInnerCard;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		public LeftImageChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			TextAwesome ta;
			leftImageMessageText  = itemView.findViewById(R.id.left_image_msg_txt);
			leftImageTimeText  = itemView.findViewById(R.id.left_image_time_txt);
			leftImageBottomText  = itemView.findViewById(R.id.left_image_txt_bottom);
			leftImageAckCountText  = itemView.findViewById(R.id.left_image_ack_count_text);
			leftImageAckVisibilityLayout  = itemView.findViewById(R.id.left_image_ack_visibility_layout);
			leftImageAckLayout  = itemView.findViewById(R.id.left_image_ack_layout);
			leftImageSeparator  = itemView.findViewById(R.id.left_image_separator);
			leftImagePreview  = itemView.findViewById(R.id.left_attachment_preview);
			leftImageAttachmentProgress  = itemView.findViewById(R.id.left_image_attachment_progress);
			leftImageCancelButton  = itemView.findViewById(R.id.left_image_file_cancel_btn);
			leftImageDownloadLayout = itemView.findViewById(R.id.left_image_download_attachment);
			leftImageMessageLayout  = itemView.findViewById(R.id.left_image_msg_txt_layout);
			leftImageProfileImage  = itemView.findViewById(R.id.left_image_profile_image);
			leftImageSenderName  = itemView.findViewById(R.id.left_image_sender_name_txt);
			leftImageCheckBox  = itemView.findViewById(R.id.left_image_check);
			leftImageInnerCard  = itemView.findViewById(R.id.left_image_inner_layout);
			decision_icon = itemView.findViewById(R.id.left_image_decision_icon);
			decision_Layout = itemView.findViewById(R.id.left_image_decision_layout);
			importantNotesLayout = itemView.findViewById(R.id.left_image_important_notes);
			ta = itemView.findViewById(R.id.left_image_important_icon);
			// Same font setup as the plain left row. It depends on the adapter context being set
			// before this holder is constructed.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			mark_as_read_layout = itemView.findViewById(R.id.image_mark_as_read);
			leftImageAckProgressBar  = itemView.findViewById(R.id.left_image_ack_progress_bar);
			reactionViewHolder   = itemView.findViewById(R.id.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.id.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.id.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.id.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.id.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.id.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.id.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.id.reaction_count_total);
			// Theme colours are applied once per holder, for the same reason as on the text row.
			MAThemeUtil.INSTANCE.setProgressBarColor(leftImageAckProgressBar);
			MAThemeUtil.INSTANCE.setCheckBoxColor(leftImageCheckBox);
		}
	}

	// left audio chat
	public class LeftAudioChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		LinearLayout importantNotesLayout;
		LinearLayout decisionLayout;
		LinearLayout mark_as_read_layout;
		TextView leftAudioMessageText, leftAudioTimeText, leftAudioBottomText, leftAudioAckCountText, leftAudioSenderName ;
		LinearLayout leftAudioAckVisibilityLayout, leftAudioAckLayout, leftAudioMessageLayout;
		ImageView leftAudioCancelButton,leftAudioPlayButton, decision_icon;
		LinearLayout leftAudioAttachmentProgress, leftAudioInnerLayout;
		WaveFormView leftAudioWaveForm;
		CustomImageView leftAudioPreview;
		SimpleDraweeView leftAudioProfileImage;
		View leftAudioSeparator;
		CheckBox leftAudioCheckBox;
		ProgressBar leftAudioAckProgressBar;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		/**
		 * Builds the incoming audio row. Views with play, waveform and cancel controls are looked
		 * up alongside the shared acknowledgement and reaction views.
		 */
		public LeftAudioChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			TextAwesome ta;
			leftAudioMessageText  = itemView.findViewById(R.id.left_audio_msg_txt);
			leftAudioTimeText  = itemView.findViewById(R.id.left_audio_time_txt);
			leftAudioBottomText  = itemView.findViewById(R.id.left_audio_txt_bottom);
			leftAudioAckCountText  = itemView.findViewById(R.id.left_audio_ack_count_text);
			leftAudioAckVisibilityLayout  = itemView.findViewById(R.id.left_audio_ack_visibility_layout);
			leftAudioAckLayout  = itemView.findViewById(R.id.left_audio_ack_layout);
			leftAudioSeparator  = itemView.findViewById(R.id.left_audio_separator);
			leftAudioAttachmentProgress  = itemView.findViewById(R.id.left_audio_attachment_progress);
			leftAudioCancelButton  = itemView.findViewById(R.id.left_audio_cancel_btn);
			leftAudioMessageLayout  = itemView.findViewById(R.id.left_audio_msg_txt_layout);
			leftAudioPreview  = itemView.findViewById(R.id.left_audio_preview);
			LinearLayout leftInnerLayout =  itemView.findViewById(R.id.left_inner_layout);
			leftAudioPlayButton = itemView.findViewById(R.id.left_audio_play_btn);
			leftAudioWaveForm = itemView.findViewById(R.id.left_waveView);
			leftAudioProfileImage  = itemView.findViewById(R.id.left_audio_profile_image);
			leftAudioSenderName  = itemView.findViewById(R.id.left_audio_sender_name_txt);
			leftAudioCheckBox  = itemView.findViewById(R.id.left_audio_check);
			leftAudioInnerLayout  = itemView.findViewById(R.id.left_audio_inner_layout);
			decision_icon = itemView.findViewById(R.id.left_audio_decision_icon);
			decisionLayout = itemView.findViewById(R.id.left_audio_decision_layout);
			importantNotesLayout = itemView.findViewById(R.id.left_audio_important_notes);
			ta = itemView.findViewById(R.id.left_audio_important_icon);
			// Needs the adapter context set before construction, like the other important-note
			// icons.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			mark_as_read_layout = itemView.findViewById(R.id.audio_mark_as_read);
			leftAudioAckProgressBar  = itemView.findViewById(R.id.left_audio_ack_progress_bar);
			// The progress bar must be looked up before it is coloured, so this stays after its
			// findViewById.
			MAThemeUtil.INSTANCE.setProgressBarColor(leftAudioAckProgressBar);
			// getDrawable() is only non-null if the layout gives the preview an image, so this
			// line relies on that. MULTIPLY blends the theme colour into the icon's own shading
			// instead of replacing it.
			leftAudioPreview.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.MULTIPLY);
			MAThemeUtil.INSTANCE.setCheckBoxColor(leftAudioCheckBox);

			// Reaction views use the same ids as every other row type.
			reactionViewHolder   = itemView.findViewById(R.id.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.id.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.id.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.id.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.id.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.id.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.id.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.id.reaction_count_total);
		}
	}

	//right audio chat
	public class RightAudioChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView rightAudioMessageText;
		TextView rightAudioTimeText, rightAudioBottomText, rightAudioAckCountText, rightAudioAckTimeText;
		LinearLayout rightAudioAckVisibilityLayout, rightAudioAckLayout, rightMessageLayout;
		ImageView rightAudioCancelButton, rightAudioPlayButton, rightAudioFailImage;
		LinearLayout rightAudioAttachmentProgress;
		WaveFormView rightAudioWaveForm;
		CustomImageView rightAudioPreview;
		View rightAudioSeparator;
		LinearLayout rightImportantNotesLayout;
		LinearLayout rightAudioAudioInnerLayout, rightAudioFailVisibilityLayout;
		TextAwesome rightAudioAcknowledgeIcon;
		CheckBox rightAudioCheckBox;

		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		/**
		 * Builds the outgoing audio row. It has a failure indicator and an acknowledgement icon
		 * that the incoming row lacks, but no sender name or profile image.
		 */
		public RightAudioChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			TextAwesome ta;
			rightAudioMessageText  = itemView.findViewById(R.id.right_audio_msg_txt);
			rightAudioTimeText  = itemView.findViewById(R.id.right_audio_time_txt);
			rightAudioBottomText  = itemView.findViewById(R.id.right_audio_txt_bottom);
			rightAudioAckCountText  = itemView.findViewById(R.id.right_audio_ack_count_text);
			rightAudioAckVisibilityLayout  = itemView.findViewById(R.id.right_audio_ack_visibility_layout);
			rightAudioAckLayout  = itemView.findViewById(R.id.right_audio_ack_layout);
			rightAudioFailVisibilityLayout  = itemView.findViewById(R.id.right_audio_fail_visibility_layout);
			rightAudioAcknowledgeIcon  = itemView.findViewById(R.id.right_audio_acknowledge);
			rightAudioSeparator  = itemView.findViewById(R.id.right_audio_separator);
			rightAudioAttachmentProgress  = itemView.findViewById(R.id.right_audio_attachment_progress);
			rightAudioCancelButton  = itemView.findViewById(R.id.right_audio_cancel_btn);
			rightMessageLayout  = itemView.findViewById(R.id.right_audio_msg_txt_layout);
			rightAudioPreview  = itemView.findViewById(R.id.right_audio_preview);
			LinearLayout rightInnerLayout =  itemView.findViewById(R.id.right_inner_layout);
			rightAudioPlayButton = itemView.findViewById(R.id.right_audio_play_btn);
			rightAudioWaveForm = itemView.findViewById(R.id.right_waveView);
			rightAudioCheckBox = itemView.findViewById(R.id.right_audio_check);
			rightAudioAudioInnerLayout  = itemView.findViewById(R.id.right_audio_inner_layout);
			rightAudioFailImage  = itemView.findViewById(R.id.right_audio_fail_msg);
			rightImportantNotesLayout = itemView.findViewById(R.id.right_audio_important_notes);
			ta = itemView.findViewById(R.id.right_audio_important_icon);
			// Needs the adapter context set before construction, like the other important-note
			// icons.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			rightAudioAckTimeText  = itemView.findViewById(R.id.right_audio_ack_time);
			// Only the right-hand waveform gets the theme colour here. The left waveform keeps
			// whatever colour the view gives it by default.
			rightAudioWaveForm.setWaveColor(MAThemeUtil.INSTANCE.getThemeColor(context));
			// MULTIPLY blends the theme colour into the icon's shading, as on the left audio row.
			// The call relies on the layout giving the preview an image.
			rightAudioPreview.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor( context), PorterDuff.Mode.MULTIPLY);
			MAThemeUtil.INSTANCE.setCheckBoxColor(rightAudioCheckBox);

			//reaction
			reactionViewHolder   = itemView.findViewById(R.id.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.id.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.id.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.id.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.id.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.id.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.id.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.id.reaction_count_total);
		}
	}

    /**
     * Row for a received file message. The constructor only looks up the views and themes them,
     * and it reads the outer context, so the adapter must have its context set before any holder
     * is created.
     */
    public class LeftFileChatItemHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        LinearLayout ackLayout;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        View separatorView;
        LinearLayout attachmentProgressLayout;
        ImageView cancelButton;
        LinearLayout messageTextLayout;
        CustomImageView previewImage;
        TextView nameText;
        TextView sizeText;
        LinearLayout innerLayout;
        SimpleDraweeView profileImage;
        TextView senderNameText;
        CheckBox checkBox;
        LinearLayout innerMessageLayout;
        ImageView decisionIcon;
        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;
        LinearLayout markAsReadLayout;
        ProgressBar ackProgressBar;

        // Reaction
        LinearLayout reactionViewHolder;
        ImageView reactionLikeImage;
        ImageView reactionSuperLikeImage;
        ImageView reactionHahaImage;
        ImageView reactionWowImage;
        ImageView reactionYayImage;
        ImageView reactionSadImage;
        TextView reactionCountText;

        public LeftFileChatItemHolder(View v) {
            super(v);
            rootView = v;
            messageText = v.findViewById(R.id.left_file_msg_txt);
            timeText = v.findViewById(R.id.left_file_time_txt);
            bottomText = v.findViewById(R.id.left_file_txt_bottom);
            ackLayout = v.findViewById(R.id.left_file_ack_layout);
            ackCountText = v.findViewById(R.id.left_file_ack_count_text);
            ackVisibilityLayout = v.findViewById(R.id.left_file_ack_visibility_layout);
            separatorView = v.findViewById(R.id.left_file_separator);
            attachmentProgressLayout = v.findViewById(R.id.left_file_attachment_progress);
            cancelButton = v.findViewById(R.id.left_file_cancel_btn);
            messageTextLayout = v.findViewById(R.id.left_file_msg_txt_layout);
            previewImage = (CustomImageView) v.findViewById(R.id.left_file_preview);
            nameText = (TextView) v.findViewById(R.id.left_file_name_txt);
            sizeText = (TextView) v.findViewById(R.id.left_file_size_txt);
            innerLayout = v.findViewById(R.id.left_inner_layout);
            profileImage = v.findViewById(R.id.left_file_profile_image);
            senderNameText = v.findViewById(R.id.left_file_sender_name_txt);
            checkBox = v.findViewById(R.id.left_file_check);
            innerMessageLayout = v.findViewById(R.id.left_file_inner_layout);
            decisionIcon = v.findViewById(R.id.left_file_decision_icon);
            decisionLayout = v.findViewById(R.id.left_file_decision_layout);
            importantNotesLayout = v.findViewById(R.id.left_file_important_notes);

            TextAwesome importantNotes = v.findViewById(R.id.left_file_important_icon);
            // The icon text draws from a font glyph, so the solid icon font has to be applied here
            // or the glyph will not show.
            importantNotes.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            markAsReadLayout = v.findViewById(R.id.file_mark_as_read);
            ackProgressBar = v.findViewById(R.id.left_file_ack_progress_bar);
            MAThemeUtil.INSTANCE.setProgressBarColor(ackProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            // Reaction
            reactionViewHolder = v.findViewById(R.id.reaction_view_holder);
            reactionLikeImage = v.findViewById(R.id.reaction_like_img);
            reactionSuperLikeImage = v.findViewById(R.id.reaction_superlike_img);
            reactionHahaImage = v.findViewById(R.id.reaction_haha_img);
            reactionWowImage = v.findViewById(R.id.reaction_wow_img);
            reactionYayImage = v.findViewById(R.id.reaction_yay_img);
            reactionSadImage = v.findViewById(R.id.reaction_sad_img);
            reactionCountText = v.findViewById(R.id.reaction_count_total);
        }

    }


    /**
     * Row for a received video message. It acts as a Toro player for autoplay, as the player's
     * event listener, and as the HTTP listener for the stream-URL lookup. Before the Toro
     * container calls initialize, message and videoUri have to be set.
     */
    public class LeftVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener, IHttpListener {
        View rootView;
        EngageMMessage message;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        ImageView playIcon;
        LinearLayout conversionTextLayout;
        ProgressBar videoProgressBar;
        ProgressBar progressBar;
        CustomImageView videoPreviewImage;
        CustomImageView previewImage;
        PlayerView videoPlayer;
        PlayerView playerView;
        SimpleDraweeView profileImage;
        TextView senderNameText;
        CheckBox checkBox;
        CardView innerCardView;
        ImageView decisionIcon;
        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;
        LinearLayout markAsReadLayout;
        ProgressBar ackProgressBar;
        ExoPlayerViewHelper playerHelper;
        Uri videoUri;
        ImageView playImage;
        RecyclerView.ViewHolder viewHolder;
        LinearLayout ackLayout;
        LinearLayout messageTextLayout;
        View separatorView;

        // Reaction
        LinearLayout reactionViewHolder;
        ImageView reactionLikeImage;
        ImageView reactionSuperLikeImage;
        ImageView reactionHahaImage;
        ImageView reactionWowImage;
        ImageView reactionYayImage;
        ImageView reactionSadImage;
        TextView reactionCountText;

        public LeftVideoChatItemHolder(View v) {
            super(v);

            rootView = v;

            messageText = v.findViewById(R.id.left_video_msg_txt);
            timeText = v.findViewById(R.id.left_video_time_txt);
            bottomText = v.findViewById(R.id.left_video_txt_bottom);
            ackCountText = v.findViewById(R.id.left_video_ack_count_text);
            ackVisibilityLayout = v.findViewById(R.id.left_video_ack_visibility_layout);
            ackLayout = v.findViewById(R.id.left_video_ack_layout);
            separatorView = v.findViewById(R.id.left_video_separator);
            messageTextLayout = v.findViewById(R.id.left_video_msg_txt_layout);
            playIcon = v.findViewById(R.id.left_play_image);
            conversionTextLayout = v.findViewById(R.id.left_video_conversion_txt_view);
            videoProgressBar = v.findViewById(R.id.left_progress_bar);
            videoPreviewImage = (CustomImageView) v.findViewById(R.id.left_video_attachment_preview);
            videoPlayer = v.findViewById(R.id.left_video_player);
            profileImage = v.findViewById(R.id.left_video_profile_image);
            senderNameText = v.findViewById(R.id.left_video_sender_name_txt);
            checkBox = v.findViewById(R.id.left_video_check);
            innerCardView = v.findViewById(R.id.left_video_inner_layout);
            decisionIcon = v.findViewById(R.id.left_video_decision_icon);
            decisionLayout = v.findViewById(R.id.left_video_decision_layout);

            // The row begins with the preview image showing and the player hidden. play() and the
            // READY state switch them around.
            videoPreviewImage.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);

            // This must come before theming progressBar and before any playback callback, because
            // setPlayerViews is the only place that sets playerView, progressBar, previewImage and
            // playImage. The next statements rely on those fields.
            setPlayerViews(videoPlayer, videoProgressBar, rootView, videoPreviewImage, playIcon, this);

            // Player controls hide 5000 ms, or 5 s, after the last interaction.
            videoPlayer.setControllerShowTimeoutMs(5000);
            videoPlayer.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
            videoPlayer.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
            videoPlayer.findViewById(R.id.mute).setVisibility(View.VISIBLE);
            importantNotesLayout = v.findViewById(R.id.left_video_important_notes);
            TextAwesome importantNotes = v.findViewById(R.id.left_video_important_icon);
            importantNotes.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            markAsReadLayout = v.findViewById(R.id.video_mark_as_read);
            ackProgressBar = v.findViewById(R.id.left_video_ack_progress_bar);
            // The mute button flips the volume between 1 and 0 and keeps the current state in the
            // player view's tag. A null tag counts as "sound on", so the first press mutes.
            videoPlayer.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerView.getPlayer() != null) {
                        // The player view's tag holds whether the sound is on
                        if (playerView.getTag() != null && !((Boolean) playerView.getTag())) {
                            playerView.getPlayer().setVolume(1);
                            playerView.setTag(true);
                            ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        } else {
                            playerView.getPlayer().setVolume(0);
                            playerView.setTag(false);
                            ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        }
                    }
                }
            });

            MAThemeUtil.INSTANCE.setProgressBarColor(videoProgressBar);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            // Reaction
            reactionViewHolder = v.findViewById(R.id.reaction_view_holder);
            reactionLikeImage = v.findViewById(R.id.reaction_like_img);
            reactionSuperLikeImage = v.findViewById(R.id.reaction_superlike_img);
            reactionHahaImage = v.findViewById(R.id.reaction_haha_img);
            reactionWowImage = v.findViewById(R.id.reaction_wow_img);
            reactionYayImage = v.findViewById(R.id.reaction_yay_img);
            reactionSadImage = v.findViewById(R.id.reaction_sad_img);
            reactionCountText = v.findViewById(R.id.reaction_count_total);
        }

        // Binds the views that the playback callbacks work on
        void setPlayerViews(@Nullable PlayerView playerView, @Nullable ProgressBar progressBar,
                            View root, CustomImageView imageView, ImageView playIcon, RecyclerView.ViewHolder holder) {
            // Holds the views that the playback callbacks act on. The constructor passes this
            // holder's own views, and holder is the owning row, which onPlayerStateChanged checks
            // with instanceof.
            this.viewHolder = holder;
            this.rootView = root;
            this.progressBar = progressBar;
            this.playImage = playIcon;
            this.previewImage = imageView;
            this.playerView = playerView;
            // The spinner is shown right away, and playback stays loading until STATE_READY hides
            // it.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // When no player has been made yet, this returns an empty PlaybackInfo, so the
            // container still gets a non-null value.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public int getPlayerOrder() {
            // Toro plays rows in adapter order. This value is -1 while the row is not bound.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }


        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.e("", "initialize: initialize" + videoUri);
            // The helper is made only once per holder and only when there is a non-empty URI.
            // Otherwise initialize just shows the spinner and returns, and a later call can build
            // the player once onPlayerError or gotResponse has set videoUri.
            if (playerHelper == null) {
                if (videoUri == null || videoUri.toString().isEmpty()) return;
                playerHelper = new ExoPlayerViewHelper(this, videoUri);
                playerHelper.addEventListener(this);
                currentPlayerView = this.rootView;
            }
            if (playbackInfo != null) {
                progressBar.setVisibility(View.VISIBLE);
                // If attaching fails, the exception is swallowed and the code falls through to the
                // spinner below, so one broken video cannot crash the list.
                try {
                    playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                    return;
                } catch (Exception e) {
                }
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void play() {

            if (playerHelper != null) {
                playerHelper.play();
            }
            // A saved position of 1000 ms or less is ignored, so a clip stopped in its first
            // second starts again from 0. After seeking, the position is cleared so the next play
            // does not jump again, and the restored clip starts muted.
            if(playerView.getPlayer() != null && message.mfile.resumePosition > 1000) {
                playerView.getPlayer().seekTo(message.mfile.resumePosition);
                message.mfile.resumePosition = 0;
                playerView.getPlayer().setVolume(0);
            }
            playerView.setVisibility(View.VISIBLE);
            playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
        }

        @Override
        public void pause() {
            if (playerHelper != null) {
                playerHelper.pause();
            }

        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        @Override
        public void release() {
            // Before releasing, the position is saved 1000 ms earlier than where playback stopped,
            // so the resumed clip replays the last second. For example, stopping at 7500 ms saves
            // 6500. A stop under 1000 ms saves a negative value, which the play() threshold then
            // ignores.
            if (playerHelper != null) {
                if(playerView.getPlayer() != null) {
                    message.mfile.resumePosition = playerView.getPlayer().getCurrentPosition() - 1000;
                    Log.d("resumePosition ", message.mfile.resumePosition + "");
                }

                playerHelper.release();
                // This is cleared so that the next initialize builds a fresh helper.
                playerHelper = null;
            }
        }

        @Override
        public boolean wantsToPlay() {
            Log.e("", "wantsToPlay: wantsToPlay" + ToroUtil.visibleAreaOffset(this, rootView.getParent()) + "dfndksj" + (((EngageMMessage) rootView.getTag())).id);
            // Autoplay is wanted only when at least 55 % of the row is visible inside its parent.
            return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
        }

        @Override
        public MResponse gotResponse(HashMap mapResponse) {
            // A response with no "200" key is ignored. Any non-304 status stores the "200" value
            // as the streaming URL and points videoUri at it for the next initialize.
            if (mapResponse.containsKey("200")) {

                String mainObject = "" + mapResponse.get("response_code");
                Log.d("Streaming got response", "Response from server--" + mainObject);

                String status = FileUtility.getStatus(mainObject);
                Log.d("StreamingViewOld", "info " + mainObject);
                if (status.equals("304")) {
                    FileUtility.getJSONValue(mainObject, "info");
                } else {
                    String hls = "" + mapResponse.get("200");
                    // hls is never null here, because concatenating "" gives the text "null" for a
                    // missing value.
                    if (hls != null && hls.length() != 0) {
                        message.mfile.mobileStreamingUrl = "" + mapResponse.get("200");
                        videoUri = Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Each failure moves to the next source. M3U8 falls back to the plain video URL. MP4
            // falls back to asking for a redirect, or refreshes the list when there is no message.
            // Any other state shows a toast, releases the player and refreshes.
            if (actionListener == MessageListAdapter.VideoFormat.M3U8) {
                actionListener = MessageListAdapter.VideoFormat.MP4;
                videoUri = Uri.parse(message.mfile.videoUrl);
                Log.d(TAG, "onPlayerError: M3U8 fail to play ");
            } else if (actionListener == MessageListAdapter.VideoFormat.MP4) {
                actionListener = MessageListAdapter.VideoFormat.STATUS_LAST;
                if(message != null) {
                    requestVideoRedirection(message, this);
                } else {
                    refreshListSafely();
                }
            }else{
                MAToast.makeText(context, "Sorry, this video cannot be played",Toast.LENGTH_LONG);
                releasePlayer();
                refreshListSafely();
                Log.d(TAG, "onPlayerError: fail in all case ");
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onCues(List<Cue> cues) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback, a received message whose messageAckType is 3 switches the
            // row to the auto-delete countdown state and releases the player. fileDownloadStatus
            // is set to 6 as part of that switch.
            if (playbackState == Player.STATE_ENDED) {
                Log.d("player status change", playbackState + "");
                // This stops the finished player from restarting if its state changes again.
                playerView.getPlayer().setPlayWhenReady(false);
                if (message != null && message.messageAckType == 3 && !message.sender.equals(Engage.felixId)) {
                    if (viewHolder instanceof LeftVideoChatItemHolder) {
                        message.mfile.fileDownloadStatus = 6;
                        LeftVideoChatItemHolder holder = (LeftVideoChatItemHolder) viewHolder;
                        startCountdown(holder.ackCountText, message, rootView,currentVideoPlayingPostion);
                        holder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        holder.ackCountText.setVisibility(View.VISIBLE);
                        holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        holder.bottomText.setVisibility(View.VISIBLE);
                        holder.ackCountText.setSelected(false);
                        holder.ackCountText.setVisibility(View.VISIBLE);
                        releaseVideoPlayer();
                    }
                }
            } else if (progressBar != null && playbackState == Player.STATE_READY) {
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (playerView.getPlayer() != null) {
                    // A tag that is not Boolean, or is true, means sound on. A null tag or false
                    // means muted. The tag is then written back as a Boolean so the mute button
                    // reads a valid state.
                    if(playerView.getTag() != null && (!(playerView.getTag() instanceof Boolean) || ((Boolean)playerView.getTag()))) {
                        playerView.getPlayer().setVolume(1);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        playerView.setTag(true);
                    } else {
                        playerView.getPlayer().setVolume(0);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        playerView.setTag(false);
                    }
                }
                playerView.showController();
            } else {
                // Any state other than BUFFERING (IDLE, for example) shows the preview and the
                // spinner again. The else-if below repeats the same test, so only the final else
                // runs, and it runs only for BUFFERING.
                if (playbackState != Player.STATE_BUFFERING) {
                    Drawable attachmentDrawable =this.message.mfile.previewImage;
                    if (attachmentDrawable != null) {
                        previewImage.setImageDrawable(attachmentDrawable);
                    }
                    previewImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState != Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The play icon stays hidden while loading or idle, because autoplay starts
                // playback on its own.
                playImage.setVisibility(View.GONE);
            }
        }
    }

    private CustomImageView customImageView;

    /*
     * Message item holder
     */
    public class RightFileChatItemHolder extends RecyclerView.ViewHolder {
        TextView msgText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        TextAwesome acknowledgeIcon;
        LinearLayout ackLayout;
        LinearLayout ackVisibilityLayout;
        LinearLayout failVisibilityLayout;
        LinearLayout attachmentProgress;
        LinearLayout msgTextLayout;
        CheckBox checkBox;
        ImageView cancelButton;
        CustomImageView previewView;
        TextView nameText,sizeText;
        LinearLayout innerLayout,innerFileLayout,importantNotes;
        ImageView failMsgIcon;
        TextView ackTime;
        LinearLayout reactionViewHolder;
        ImageView reactionLikeImg,reactionSuperlikeImg,reactionHahaImg,reactionWowImg,reactionYayImg,reactionSadImg;
        TextView reactionCountTotal;
        View rootView;
        View separator;

        public RightFileChatItemHolder(View v) {
            super(v);
            rootView=v;
            msgText = v.findViewById(R.id.right_file_msg_txt);
            timeText = v.findViewById(R.id.right_file_time_txt);
            bottomText = v.findViewById(R.id.right_file_txt_bottom);
            ackCountText =  v.findViewById(R.id.right_file_ack_count_text);
            ackVisibilityLayout =  v.findViewById(R.id.right_file_ack_visibility_layout);
            ackLayout =  v.findViewById(R.id.right_file_ack_layout);
            failVisibilityLayout =  v.findViewById(R.id.right_file_fail_visibility_layout);
            acknowledgeIcon =  v.findViewById(R.id.right_file_acknowledge);
            separator=v.findViewById(R.id.right_file_separator);

            attachmentProgress = v.findViewById(R.id.right_file_attachment_progress);
            cancelButton = v.findViewById(R.id.right_file_cancel_btn);
            msgTextLayout = v.findViewById(R.id.right_file_msg_txt_layout);

            previewView=v.findViewById(R.id.right_file_preview);
            nameText = v.findViewById(R.id.right_file_name_txt);
            sizeText =  v.findViewById(R.id.right_file_size_txt);
            innerLayout=v.findViewById(R.id.right_inner_layout);
            checkBox=v.findViewById(R.id.right_file_check);
            innerFileLayout=v.findViewById(R.id.right_file_inner_layout);
            failMsgIcon=v.findViewById(R.id.right_file_fail_msg);
            importantNotes=v.findViewById(R.id.right_file_important_notes);
            // Loaded from the context on every holder construction, so the outer adapter's context
            // must be set before any holder is created.
            Typeface tf = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            TextAwesome importantIcon =  v.findViewById(R.id.right_file_important_icon);
            importantIcon.setTypeface(tf);
            ackTime =  v.findViewById(R.id.right_file_ack_time);

            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder=v.findViewById(R.id.reaction_view_holder);
            reactionLikeImg=v.findViewById(R.id.reaction_like_img);
            reactionSuperlikeImg=v.findViewById(R.id.reaction_superlike_img);
            reactionHahaImg=v.findViewById(R.id.reaction_haha_img);
            reactionWowImg=v.findViewById(R.id.reaction_wow_img);
            reactionYayImg=v.findViewById(R.id.reaction_yay_img);
            reactionSadImg=v.findViewById(R.id.reaction_sad_img);
            reactionCountTotal=v.findViewById(R.id.reaction_count_total);
        }
    }

    /**
     * Video message row that acts as its own Toro player. playerHelper is created lazily in
     * initialize and dropped in release, so it may be null between those calls.
     */
    public class RightVideoChatItemHolder extends RecyclerView.ViewHolder  implements ToroPlayer, Playable.EventListener,IHttpListener{

        TextView msgText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        TextAwesome acknowledgeIcon;
        LinearLayout ackLayout;
        LinearLayout ackVisibilityLayout;
        LinearLayout failVisibilityLayout;
        LinearLayout conversionTextView;
        LinearLayout msgTextLayout;
        CheckBox checkBox;
        ImageView playImageView;
        CustomImageView attachmentPreview;
        ProgressBar progressBarView;
        Uri videoUri;

        EngageMMessage message;

        PlayerView videoPlayerView,playerView;

        ImageView failMsgIcon;
        CardView innerLayout;
        View rootView;
        ImageView reactionLikeImg,reactionSuperlikeImg,reactionHahaImg,reactionWowImg,reactionYayImg,reactionSadImg;
        TextView reactionCountTotal;
        RecyclerView.ViewHolder holder;
        View separator;
        ImageView playImage;
        CustomImageView previewImage;
        ProgressBar progressBar;

        ExoPlayerViewHelper playerHelper;

        TextView ackTime;
        LinearLayout importantNotes,reactionViewHolder;

        public RightVideoChatItemHolder(View v) {
            super(v);
            rootView=v;
            msgText =  v.findViewById(R.id.right_video_msg_txt);
            timeText =  v.findViewById(R.id.right_video_time_txt);
            bottomText =  v.findViewById(R.id.right_video_txt_bottom);
            ackCountText =  v.findViewById(R.id.right_video_ack_count_text);
            ackVisibilityLayout =  v.findViewById(R.id.right_video_ack_visibility_layout);
            ackLayout =  v.findViewById(R.id.right_video_ack_layout);
            failVisibilityLayout =  v.findViewById(R.id.right_video_fail_visibility_layout);
            acknowledgeIcon =  v.findViewById(R.id.right_video_acknowledge);
            conversionTextView =  v.findViewById(R.id.right_video_conversion_txt_view);
            separator=v.findViewById(R.id.right_video_separator);

            msgTextLayout =  v.findViewById(R.id.right_video_msg_txt_layout);
            playImageView = v.findViewById(R.id.right_play_image);
            progressBarView =  v.findViewById(R.id.right_progress_bar);

            attachmentPreview=v.findViewById(R.id.right_video_attachment_preview);
            videoPlayerView =  v.findViewById(R.id.right_video_player);
            checkBox=v.findViewById(R.id.right_video_check);
            innerLayout=v.findViewById(R.id.right_video_inner_layout);
            // A fresh row shows only the preview image. The player view is revealed later by play
            // and by the STATE_READY branch of onPlayerStateChanged.
            attachmentPreview.setVisibility(View.VISIBLE);
            videoPlayerView.setVisibility(View.GONE);

            // Must run before the mute listener and the progress bar theming below, because those
            // read playerView and progressBar, which this call assigns.
            setPlayerViews(videoPlayerView,progressBarView,rootView,attachmentPreview,playImageView,RightVideoChatItemHolder.this);

            videoPlayerView.setControllerShowTimeoutMs(5000);
            videoPlayerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
            videoPlayerView.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
            videoPlayerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
            failMsgIcon=v.findViewById(R.id.right_video_fail_msg);
            importantNotes=v.findViewById(R.id.right_video_important_notes);
            Typeface tf = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            TextAwesome importantIcon =  v.findViewById(R.id.right_video_important_icon);
            importantIcon.setTypeface(tf);
            ackTime =  v.findViewById(R.id.right_video_ack_time);
            // The player view's tag holds the mute state: true means sound on, false means muted,
            // and null means not yet chosen. A null tag is treated like sound on, so the first tap
            // mutes.
            videoPlayerView.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(playerView.getPlayer()!=null){
                        if (playerView.getTag() != null && ! (Boolean) playerView.getTag()) {
                            playerView.getPlayer().setVolume(1f);
                            playerView.setTag(true);
                            ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        } else {
                            playerView.getPlayer().setVolume(0f);
                            playerView.setTag(false);
                            ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        }
                    }
                }
            });
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBarView);
            // progressBar is the same view as progressBarView because setPlayerViews assigned it,
            // so it gets themed twice.
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder=v.findViewById(R.id.reaction_view_holder);
            reactionLikeImg=v.findViewById(R.id.reaction_like_img);
            reactionSuperlikeImg=v.findViewById(R.id.reaction_superlike_img);
            reactionHahaImg=v.findViewById(R.id.reaction_haha_img);
            reactionWowImg=v.findViewById(R.id.reaction_wow_img);
            reactionYayImg=v.findViewById(R.id.reaction_yay_img);
            reactionSadImg=v.findViewById(R.id.reaction_sad_img);
            reactionCountTotal=v.findViewById(R.id.reaction_count_total);
        }


        /**
         * Stores the views that the playback callbacks toggle. The holder is kept so
         * onPlayerStateChanged can check for a LeftVideoChatItemHolder.
         */
        void setPlayerViews(PlayerView playerView, ProgressBar progressBar,
                            View rootView, CustomImageView previewImage, ImageView playImage,
                            RecyclerView.ViewHolder holder){
            this.holder=holder;
            this.rootView = rootView;
            this.progressBar = progressBar;
            this.playImage = playImage;
            this.previewImage = previewImage;
            this.playerView = playerView;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Toro may ask for this before initialize or after release. An empty PlaybackInfo
            // stands for starting from the beginning.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }

        /**
         * Records this row as the adapter's current player. Without a non-empty videoUri no helper
         * is built, and a later play or pause does nothing to playback.
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            currentPlayerView = rootView;
            Log.e("", "initialize: initialize" + videoUri );
            if (playerHelper == null) {
                if (videoUri == null || videoUri.toString().isEmpty()) {
                    return;
                }
                if (playerHelper == null) {
                    playerHelper = new ExoPlayerViewHelper(this, videoUri);
                    playerHelper.addEventListener(this);
                }

            }
            // The helper is only initialized when Toro supplies a PlaybackInfo. Otherwise only the
            // spinner is shown and the player stays unprepared. Exceptions thrown here are
            // dropped, so the row stays in its loading state.
            if (playbackInfo != null) {
                progressBar.setVisibility(View.VISIBLE);
                try {
                    playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                } catch (Exception e) {
                }
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void pause() {
            if (playerHelper != null) playerHelper.pause();
        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        /**
         * A non-null message is required here: it is dereferenced without a check whenever the
         * player exists.
         */
        @Override
        public void play() {
            if (playerHelper != null) playerHelper.play();

            // Resumes from the position saved in release, but only if it is past one second. For
            // example, stopping at 8,500 ms saves 7,500, and playback resumes there. The saved
            // value is then cleared so a later play does not seek again. A resumed video always
            // starts muted.
            if(playerView.getPlayer()!=null && message.mfile.resumePosition>1000) {
                playerView.getPlayer().seekTo(message.mfile.resumePosition);
                message.mfile.resumePosition=0;
                playerView.getPlayer().setVolume(0f);
            }

            playerView.setVisibility(View.VISIBLE);
            playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);

        }

        @Override
        public boolean wantsToPlay() {

            // Playback is wanted only when at least 55% of the row is visible inside its parent
            // container.
            return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
        }

        @Override
        public void release() {
            if (playerHelper != null) {
                if(playerView.getPlayer()!=null) {
                    // Saves the position one second earlier so the resume replays a little
                    // context. A position under 1000 ms gives a value of at most 0, which play
                    // ignores.
                    message.mfile.resumePosition=playerView.getPlayer().getCurrentPosition()-1000;
                    Log.d("resumePosition ",""+message.mfile.resumePosition);
                }
                playerHelper.release();
                playerHelper = null;
                // Clearing the tag resets the mute choice, so the next playback starts with sound
                // on.
                playerView.setTag(null);
                previewImage.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public int getPlayerOrder() {
            // Toro plays players in adapter order, so the topmost qualifying row is chosen first.
            return getAdapterPosition();
        }

        // Implements Playable.EventListeners
        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        /**
         * Tries formats in order. After an M3U8 failure it switches to the MP4 url. After an MP4
         * failure it asks the server for a redirect url, which gotResponse stores. Any later
         * failure shows an error and releases the player. actionListener belongs to the adapter,
         * so the fallback state is shared across all rows.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {

            // Fall back to the next video source format
            if(actionListener== MessageListAdapter.VideoFormat.M3U8){
                actionListener= MessageListAdapter.VideoFormat.MP4;
                // Only videoUri is swapped here. The existing playerHelper still holds the old uri
                // until it is released and initialize builds a new one.
                videoUri=Uri.parse(message.mfile.videoUrl);
                Log.d(TAG, "onPlayerError: M3U8 fail to play ");

            }else if(actionListener== MessageListAdapter.VideoFormat.MP4){
                actionListener= MessageListAdapter.VideoFormat.STATUS_LAST;
                if(message!=null) {
                    requestVideoRedirection(message,this);
                }else{
                    refreshListSafely();
                }
            }else {
                MAToast.makeText(context, "Sorry, this video cannot be played",Toast.LENGTH_LONG);
                releasePlayer();
                refreshListSafely();
                Log.d(TAG, "onPlayerError: fail in all case ");
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Do nothing
        }


        @Override
        public void onRenderedFirstFrame() {
            Playable.EventListener.super.onRenderedFirstFrame();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback, an acknowledged (type 3) video from someone else, shown in a
            // left-side row, is marked with download status 6. Its auto-delete countdown then
            // starts for the position held in currentVideoPlayingPostion.
            if(playbackState == Player.STATE_ENDED){
                Log.d("player status change",playbackState+"");
                playerView.getPlayer().setPlayWhenReady(false);
                if(message!=null && message.messageAckType==3 && !message.sender.equals(Engage.felixId) && holder instanceof LeftVideoChatItemHolder) {
                    message.mfile.fileDownloadStatus=6;
                    LeftVideoChatItemHolder videoHolder=(LeftVideoChatItemHolder) holder;
                    startCountdown(videoHolder.ackCountText,message,rootView,currentVideoPlayingPostion);
                    videoHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                    videoHolder.ackCountText.setVisibility(View.VISIBLE);
                    videoHolder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                    videoHolder.bottomText.setVisibility(View.VISIBLE);
                    videoHolder.ackCountText.setSelected(false);
                    videoHolder.ackCountText.setVisibility(View.VISIBLE);

                    releaseVideoPlayer();
                }
            }else if(progressBar!=null && playbackState == Player.STATE_READY){
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                if (playerView.getPlayer()!=null) {
                    // A non-Boolean tag counts as sound on, just like true. Only an explicit false
                    // keeps the player muted when it becomes ready.
                    if (playerView.getTag() != null && (!(playerView.getTag() instanceof Boolean) || (Boolean) playerView.getTag())) {
                        playerView.getPlayer().setVolume(1f);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        playerView.setTag(true);
                    } else {
                        playerView.getPlayer().setVolume(0f);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        playerView.setTag(false);
                    }
                }

                playerView.showController();
            }else {
                // Any state other than buffering, ended or ready (that is, idle) puts the preview
                // back with a spinner. The second condition repeats the first, so only the first
                // and last branches can ever run.
                if(playbackState != Player.STATE_BUFFERING){
                    if(message.mfile.previewImage != null)
                        previewImage.setImageDrawable(message.mfile.previewImage);
                    previewImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }else if(playbackState != Player.STATE_BUFFERING){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
                playImage.setVisibility(View.GONE);
            }

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onCues(List<Cue> cues) {
            // Do nothing
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Playable.EventListener.super.onVideoSizeChanged(width,height,unappliedRotationDegrees,pixelWidthHeightRatio);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            Playable.EventListener.super.onSurfaceSizeChanged(width,height);
        }


        @Override
        public MResponse gotResponse(HashMap response) {
            // Only a response carrying the "200" key is handled. A "304" status only reads the
            // info field. Otherwise a non-empty url becomes both the stored streaming url and the
            // uri used the next time initialize runs. This always returns null.
            if(response.containsKey("200")){
                String responseTxt=CommonHelpers.appendMapValue(response, "response_code", CommonHelpers.newBuilderFromString(""));
                Log.d("Streaming got response", "Response from server--" + responseTxt);
                String info = FileUtility.getStatus(responseTxt);
                Log.d("StreamingViewOld", "info " + responseTxt);
                if (info.equals("304")) {
                    FileUtility.getJSONValue(responseTxt, "info");
                } else {
                    String url=CommonHelpers.appendMapValue(response, "200", CommonHelpers.newBuilderFromString(""));
                    if(!(url==null || url.length()==0)) {

                        message.mfile.mobileStreamingUrl= CommonHelpers.appendMapValue(response, "200", CommonHelpers.newBuilderFromString(""));
                        videoUri=Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Holder for a sent message row with an image attachment. It is an inner class because it
     * reads the adapter's context to load the icon font.
     */
    public class RightImageChatItemHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView messageText;
        public TextView timeText;
        public TextView bottomText;
        public TextView ackCountText;
        public LinearLayout ackVisibilityLayout;
        public LinearLayout ackLayout;
        public LinearLayout failVisibilityLayout;
        public TextAwesome acknowledgeIcon;
        public View separatorView;
        public CustomImageView attachmentPreview;
        public LinearLayout attachmentProgress;
        public ImageView fileCancelButton;
        public LinearLayout downloadAttachmentLayout;
        public LinearLayout messageTextLayout;
        public CheckBox selectCheckBox;
        public CardView innerCardView;
        public ImageView failMessageIcon;
        public LinearLayout importantNotesLayout;
        public TextView ackTimeText;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public RightImageChatItemHolder(View view) {
            super(view);
            rootView = view;
            messageText = view.findViewById(R.id.right_image_msg_txt);
            timeText = view.findViewById(R.id.right_image_time_txt);
            bottomText = view.findViewById(R.id.right_image_txt_bottom);
            ackCountText = view.findViewById(R.id.right_image_ack_count_text);
            ackVisibilityLayout = view.findViewById(R.id.right_image_ack_visibility_layout);
            ackLayout = view.findViewById(R.id.right_image_ack_layout);
            failVisibilityLayout = view.findViewById(R.id.right_image_fail_visibility_layout);
            acknowledgeIcon = view.findViewById(R.id.right_image_acknowledge);
            separatorView = view.findViewById(R.id.right_image_separator);
            attachmentPreview = view.findViewById(R.id.right_attachment_preview);
            attachmentProgress = view.findViewById(R.id.right_image_attachment_progress);
            fileCancelButton = view.findViewById(R.id.right_image_file_cancel_btn);
            downloadAttachmentLayout = view.findViewById(R.id.right_image_download_attachment);
            messageTextLayout = view.findViewById(R.id.right_image_msg_txt_layout);
            selectCheckBox = view.findViewById(R.id.right_image_check);
            innerCardView = view.findViewById(R.id.right_image_inner_layout);
            failMessageIcon = view.findViewById(R.id.right_image_fail_msg);
            importantNotesLayout = view.findViewById(R.id.right_image_important_notes);
            TextAwesome importantIcon = view.findViewById(R.id.right_image_important_icon);
            // The important-notes icon is a glyph, so it needs the solid icon font or it shows as
            // plain text.
            Typeface typeface = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(typeface);
            ackTimeText = view.findViewById(R.id.right_image_ack_time);
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);
        }
    }

    /**
     * Holder for a sent message row that has a replay button and a video-call join text.
     */
    private class RightReplayItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView messageText;
        public TextView timeText;
        public TextView bottomText;
        public TextView ackCountText;
        public LinearLayout ackNoteLayout;
        public LinearLayout ackLayout;
        public LinearLayout failVisibilityLayout;
        public TextAwesome acknowledgeIcon;
        public CheckBox selectCheckBox;
        public LinearLayout bubbleMainLayout;
        public LinearLayout importantNotesLayout;
        public TextView ackTimeText;
        public TextView replayButton;
        public TextView videoCallJoinText;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public RightReplayItemHolder(View view) {
            super(view);
            rootView = view;
            messageText = view.findViewById(R.id.right_msg_txt);
            timeText = view.findViewById(R.id.right_time_txt);
            bottomText = view.findViewById(R.id.right_txt_bottom);
            ackCountText = view.findViewById(R.id.right_ack_count_text);
            // These two views are looked up but not kept as fields.
            LinearLayout ackVisibilityLayout = view.findViewById(R.id.right_ack_visibility_layout);
            ImageView failMessageIcon = view.findViewById(R.id.right_fail_msg);
            ackNoteLayout = view.findViewById(R.id.right_lyt_ack_note);
            ackLayout = view.findViewById(R.id.right_ack_layout);
            failVisibilityLayout = view.findViewById(R.id.right_fail_visibility_layout);
            acknowledgeIcon = view.findViewById(R.id.right_acknowledge);
            selectCheckBox = view.findViewById(R.id.right_chat_check);
            bubbleMainLayout = view.findViewById(R.id.right_bubble_main_layout);
            importantNotesLayout = view.findViewById(R.id.right_chat_important_notes);
            TextAwesome importantIcon = view.findViewById(R.id.right_avc_important_icon);
            Typeface typeface = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(typeface);
            ackTimeText = view.findViewById(R.id.right_ack_time);
            replayButton = view.findViewById(R.id.replay_right_btn);
            // The replay icon is tinted with the theme colour using SRC_ATOP, so only its opaque
            // pixels take the colour.
            final Drawable replayDrawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_replay_black_18dp);
            replayDrawable.setColorFilter(new
                    PorterDuffColorFilter(itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(replayDrawable, null, null, null);
            videoCallJoinText = view.findViewById(R.id.video_call_join);
            ackTimeText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackTimeText.getContext()));
            ackCountText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackCountText.getContext()));
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);

        }

    }

    /**
     * Holder for a plain sent text row. Its layout ids match RightReplayItemHolder apart from the
     * important-icon id.
     */
    public class RightChatItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView messageText;
        public TextView timeText;
        public TextView bottomText;
        public TextView ackCountText;
        public LinearLayout ackVisibilityLayout, ackNoteLayout;
        public LinearLayout ackLayout;
        public LinearLayout failVisibilityLayout;
        public TextAwesome acknowledgeIcon;
        public CheckBox selectCheckBox;
        public LinearLayout bubbleMainLayout;
        public LinearLayout importantNotesLayout;
        public TextView ackTimeText;
        public TextView replayButton;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public RightChatItemHolder(View view) {
            super(view);
            rootView = view;
            messageText = view.findViewById(R.id.right_msg_txt);
            timeText = view.findViewById(R.id.right_time_txt);
            bottomText = view.findViewById(R.id.right_txt_bottom);
            ackCountText = view.findViewById(R.id.right_ack_count_text);
            ackVisibilityLayout = view.findViewById(R.id.right_ack_visibility_layout);
            ImageView failMessageIcon = view.findViewById(R.id.right_fail_msg);
            ackNoteLayout = view.findViewById(R.id.right_lyt_ack_note);
            ackLayout = view.findViewById(R.id.right_ack_layout);
            failVisibilityLayout = view.findViewById(R.id.right_fail_visibility_layout);
            acknowledgeIcon = view.findViewById(R.id.right_acknowledge);
            selectCheckBox = view.findViewById(R.id.right_chat_check);
            bubbleMainLayout = view.findViewById(R.id.right_bubble_main_layout);
            importantNotesLayout = view.findViewById(R.id.right_chat_important_notes);
            TextAwesome importantIcon = view.findViewById(R.id.right_chat_important_icon);
            Typeface typeface = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(typeface);
            ackTimeText = view.findViewById(R.id.right_ack_time);
            replayButton = view.findViewById(R.id.replay_right_btn);
            // Tinted the same way as in RightReplayItemHolder so both row types show the same
            // replay icon.
            final Drawable replayDrawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_replay_black_18dp);
            replayDrawable.setColorFilter(new
                    PorterDuffColorFilter(itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(replayDrawable, null, null, null);

            ackCountText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackCountText.getContext()));
            ackTimeText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackTimeText.getContext()));
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);
        }
    }

    /**
     * Holder for a message posted by an integration. It shows a sender name and profile image.
     */
    public class IntegrationItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout bubbleLayout;
        public TextView timeText;
        public TextView messageText;
        public SimpleDraweeView profileImage;
        public LinearLayout innerLayout;
        public ImageView arrowImage;
        public TextView senderNameText;
        public CheckBox selectCheckBox;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public IntegrationItemHolder(View view) {
            super(view);
            rootView = view;
            bubbleLayout = view.findViewById(R.id.chat_bubble_integration);
            timeText = view.findViewById(R.id.time_txt);
            messageText = view.findViewById(R.id.msg_txt);
            profileImage = view.findViewById(R.id.profile_image);
            innerLayout = view.findViewById(R.id.integration_inner_layout);
            arrowImage = view.findViewById(R.id.arrow_img);
            senderNameText = view.findViewById(R.id.sender_name_txt);
            selectCheckBox = view.findViewById(R.id.integration_check);
            LinearLayout integrationInnerLayout = view.findViewById(R.id.integration_bubble_inner_layout);
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);
        }
    }

    // Shows the remaining time of a self-destructing message and removes the message when it runs out.
    private class MessageDeleteTimer extends CountDownTimer {
        private int timerId;
        private EngageMMessage message;
        private TextView countdownView;
        private View messageView;
        private int position = 0;

        /**
         * countDownTime and counterInterval are in milliseconds. position is the adapter position
         * at bind time and is used to choose between the animated and the immediate removal.
         */
        public MessageDeleteTimer(long countDownTime, long counterInterval, TextView countdown, EngageMMessage message, View messageView, int position) {
            super(countDownTime, counterInterval);
            countdownView = countdown;
            // Each timer takes a fresh id from the shared counter.
            timerId = ++timerCounter;
            // Tagging the view with this timer makes it the row's owner. When the view is recycled
            // and rebound, a newer timer replaces the tag, and the older timer's checks then fail
            // so it stops writing to the view.
            countdownView.setTag(this);
            this.message = message;
            this.messageView = messageView;
            this.position = position;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only the timer that currently owns the view may update it. A stale timer keeps
            // running but changes nothing.
            if (countdownView.getTag() != null && ((MessageDeleteTimer) countdownView.getTag()).timerId == timerId) {
                long second = millisUntilFinished / 1000;
                // Shown as mm:ss with minutes not wrapped into hours. For example, 125000 ms gives
                // 125 s and "02:05", and 3700 s gives "61:40".
                countdownView.setText(String.format("%02d:%02d", (second / 60), (second % 60)));
                // The remaining time is stored on the message so a later bind can start a new
                // timer from where this one left off.
                message.countDownTime = millisUntilFinished;
            }
        }

        @Override
        public void onFinish() {
            // A stale timer must not delete the message, because the timer that now owns the view
            // handles it.
            if (countdownView.getTag() != null && ((MessageDeleteTimer) countdownView.getTag()).timerId == timerId) {
                // A selected message that disappears would leave the selection count wrong, so it
                // is removed and the selection UI is refreshed.
                if (selectedMessages.contains(message)) {
                    selectedMessages.remove(message);
                    sendRefreshMessage();
                }
                // Clearing the tag makes any callback still arriving for this view, from this or
                // an older timer, do nothing.
                countdownView.setTag(null);
                message.countDownTime = 0L;
                message.isDeleted = true;
                chat.convers.remove(message.id);
                // Removes the message from the conversation cache's stored copy.
                MAConversationCache.getInstance().cleanMessageFromDB(((MModel) chat).id, ((MModel) message).id);
                // The layout manager is read again here because the visible range must be measured
                // at the moment of deletion, not at bind time.
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                // If the row has no view or is scrolled out of view there is nothing to animate.
                // The message is dropped at once and the whole list is refreshed, with auto-play
                // turned off.
                if (messageView == null || firstPosition > position || lastPosition < position) {
                    autoPlayEnabled = false;
                    currentAudioIndex = position;
                    chat.convers.remove(message);
                    messageList.remove(message);
                    refreshListSafely();
                } else {
                    // A visible row fades out over 1000 ms first. The handler runs the removal
                    // after the same delay, so the row is gone only when the fade ends.
                    autoPlayEnabled = true;
                    Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    fadeOut.setDuration(1000);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentAudioIndex = position;
                            try {
                                chat.convers.remove(message);
                                messageList.remove(message);
                                messageView.setVisibility(View.GONE);
                                // Audio play flags are reset before notifyItemRemoved shifts the
                                // positions below, so no flag points at the wrong row.
                                resetAllAudioFlag();
                                notifyItemRemoved(currentAudioIndex);
                                messageList.remove(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, fadeOut.getDuration());
                    messageView.startAnimation(fadeOut);
                }

                // The downloaded attachment file is deleted whether or not the row was visible.
                // Any failure, including a message with no file, is ignored.
                try {
                    File file = FileUtility.getFile(sdcard_docs_downloaded_path, message.mfile.name);
                    if (file.exists())
                        file.delete();
                } catch (Exception oe) {
                }

                // The database delete uses its own writable handle, which is always closed in
                // finally, even when deleteRecord throws.
                SQLiteDatabase db = null;
                try {
                    db = new DBManager(context).getWritableDatabase();
                    MAMessagesTable.deleteRecord(db, ((MModel) message.conv).id, ((MModel) message).id);
                    chat.convers.remove(((MModel) message).id);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }
    }
}
