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
        new DefaultBandwidthMeter();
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
            viewGroup.setOnClickListener(new MessageViewClickListener(this));
            // Replaces the listener set on the line above; only the selection click listener stays
            // attached.
            viewGroup.setOnClickListener(new MessageSelectionClickListener(this));
            viewGroup.setOnLongClickListener(new MessageLongClickListener(this));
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
            checkBox.setVisibility(0);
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
                    Context context1;
                    int message_selected_bg_color1;
                    // The checkbox has already flipped when onClick runs, so isChecked gives the
                    // new state and the colour matches it before the selection list is toggled.
                    if (checkBox.isChecked()) {
                        group = viewGroup;
                        context1 = MessageListRecyclerView.this.context;
                        message_selected_bg_color1 = R.color.message_selected_bg_color;
                    } else {
                        group = viewGroup;
                        context1 = MessageListRecyclerView.this.context;
                        message_selected_bg_color1 = R.color.transparentColor;
                    }
                    group.setBackgroundColor(ContextCompat.getColor(context1, message_selected_bg_color1));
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
            checkBox.setVisibility(8);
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
            // Scaling mode 1 is Visualizer.SCALING_MODE_AS_PLAYED, so the captured waveform
            // follows the playback volume.
            visualizer.setScalingMode(1);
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
}
