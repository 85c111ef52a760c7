package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.EventLogger;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener
{
    public View currentView;
    //_______________Static variables___________________________
    protected static final String TAG = MessageListAdapter.class.getSimpleName();
    /**
     * Shared by every adapter instance because it is static.
     */
    public static int timerCounter = 0;
    /**
     * Static, so one player is shared across all adapter instances.
     */
    private static SimpleExoPlayer exoPlayer;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();


    //_______________Multibuble protected variables___________________________
    protected int[] layouts;
    protected int[] users;
    protected int[] userBubbleMapping;


    //_______________Protected holders___________________________
    protected View attachMentViewLayout = null;
    protected int currentInflatedLayout = 0;


    //_______________Private holders___________________________
    protected Handler handler;
    /**
     * Starts with capacity 1 and grows by 100 each time it fills.
     */
    protected Vector<MMessage> messageList = new Vector<MMessage>(1, 100);
    private LayoutTransition layoutTransition;

    // Acknowledgement mode of the conversation ("A" or "U")
    String ackMode = "";
    Rect itemRect;

    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected Activity activity;
    protected View.OnClickListener clickListener;
    protected LayoutInflater inflater;

    private SoftReference<ImageAvailableNotifier> notifierRef;
    protected ICacheModifiedListener cacheListener;
    private SoftReference<CustomImageView> imageViewRef;

    // Contains Context Variables
    protected Context context;
    private boolean animatingDelete;

    public HashMap ackRequestedMap;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected float PROGRESS_MIN_WIDTH;

    // Audio Playing
    MediaPlayer audioPlayer;
    enum VideoFormat
    {
        STREAMING, M3U8, MP4, STATUS_LAST
    }
    VideoFormat playbackFormat;
    boolean longPressed;
    boolean audioPlayCalled = false;
    private WaveFormView waveFormView;
    private View itemView;
    TextView durationText;
    CustomImageView attachmentPreview;
    EngageMMessage playingMessage,playingMessage2;
    ImageView audioPlayButton;
    Timer timer;
    private int audioPlayingPosition;
    private int playingItemPosition;
    public int currentVideoPlayingPostion = 0;
    // Updates the wave form with the current amplitude and stops playback once the item scrolls out of view
    Handler amplitudeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The message object must be a Float amplitude; any other payload throws a
            // ClassCastException here.
            float voiceAmplitude = (Float) msg.obj;
            // The wave form view may be unset when no audio row is bound, so the amplitude update
            // is skipped then.
            if(waveFormView != null)
            {
                waveFormView.updateAmplitude(voiceAmplitude, true);
            }
            // Playback is stopped when the playing row is above the first or below the last
            // visible position; the refresh then redraws the row in its stopped state.
            if (listView!=null && (listView.getLastVisiblePosition()<playingItemPosition
                    || listView.getFirstVisiblePosition() >playingItemPosition))
            {
                stopAudioPlay(false);
                notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    Drawable attachmentPlaceholder = null;

    protected TypingIndicatorHandler typingHandler;

    int messagePosition;
    ArrayList<EngageMMessage> selectedMessages;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;

    protected MConversation chat;
    ListView listView;

    // Toggles the selection of a message whose acknowledgement the current user may review
    static void toggleMessageSelection(MessageListAdapter adapter, EngageMMessage message)
    {
        // In mode "A" only an admin or the conversation creator may select a message; a null
        // creatorID leaves only the admin path.
        if (adapter.ackMode.equals("A")
                && (Engage.isAdmin || (adapter.chat.creatorID != null && adapter.chat.creatorID.equals(Engage.felixId))))
        {
            int ackStatus = message.ackStatus;
            // Only ack statuses 1, 2 and 3 can be selected; any other status leaves the selection
            // unchanged.
            if (ackStatus == 2 || ackStatus == 3 || ackStatus == 1)
            {
                if (adapter.selectedMessages.contains(message))
                {
                    adapter.selectedMessages.remove(message);
                }
                else
                {
                    adapter.selectedMessages.add(message);
                }
            }
        }
        else if (adapter.ackMode.equals("U"))
        {
            int ackStatus = message.ackStatus;
            if (ackStatus == 2 || ackStatus == 3 || ackStatus == 1)
            {
                MConversation chat = adapter.chat;
                // Creator and admin rights count here only when the conversation is a group.
                boolean groupManager = chat.isGroup
                        && (Engage.isAdmin || (chat.creatorID != null && chat.creatorID.equals(Engage.felixId)));
                // The sender is compared against the current user, so a message with a null sender
                // throws here.
                if (groupManager || message.sender.equals(Engage.felixId))
                {
                    if (!adapter.selectedMessages.contains(message))
                    {
                        adapter.selectedMessages.add(message);
                    }
                    else
                    {
                        adapter.selectedMessages.remove(message);
                    }
                }
            }
        }
        // The listener and transcript reset run on every call, even when no message was added or
        // removed.
        adapter.onSelectionChanged();
        // Transcript mode is disabled so the list does not scroll to the bottom while messages are
        // being selected.
        adapter.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }

    static void requestRefresh(MessageListAdapter adapter)
    {
        // Both arguments are -211; the handler receives what = 2 with these values as arg1 and
        // arg2.
        Message message = adapter.handler.obtainMessage(2, -211, -211);
        adapter.handler.sendMessage(message);
    }

}
