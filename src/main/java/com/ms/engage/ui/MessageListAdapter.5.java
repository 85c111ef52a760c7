package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.EventLogger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

/**
 * Chat list adapter that builds message rows and drives inline playback: video through a single
 * ExoPlayer instance, audio attachments through an Android MediaPlayer. It also receives file
 * transfer, image and HTTP callbacks for those rows.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener{
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    public  View currentView;
    MediaPlayer audioPlayer;


    private DataSource.Factory dataSourceFactory;
    VideoFormat playbackFormat;
    /**
     * Static, so at most one ExoPlayer exists across all adapter instances; playMedia releases it
     * before building a new one.
     */
    private static SimpleExoPlayer exoPlayer;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;

    private void playMedia(SimpleExoPlayerView playerView, String url, EngageMMessage engageMessage, boolean autoPlay, View currentView, boolean playLocalUrl) {
        // Asking again for the message that is already loaded does nothing, so the player keeps
        // its state. The exception is a local URL, which always rebuilds the player.
        if(playingMessage2 ==engageMessage && !playLocalUrl) {
            return;
        }
        boolean playWhenReady = autoPlay;

        // Releases the old player first; otherwise the previous static instance would keep its
        // decoders and buffers after the field is overwritten.
        releasePlayer();


        dataSourceFactory = createDataSourceFactory(true);
        this.currentView = currentView;
        // The row's progress spinner is shown here and left to the player callbacks to hide once
        // playback state changes.
        if(currentView !=null) {
            currentView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
        }
        this.playingMessage2 = engageMessage;


        Handler mainHandler = new Handler();
        // false means allocations are not trimmed after release; segments are
        // C.DEFAULT_BUFFER_SEGMENT_SIZE bytes each.
        DefaultAllocator defaultAllocator = new DefaultAllocator(false, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Buffering policy: keep 5000 ms behind the playhead, seeking back from a keyframe. Buffer
        // at least 30000 ms and at most 45000 ms ahead. Playback starts, or resumes after a
        // rebuffer, once 1500 ms is available.
        DefaultLoadControl.Builder defaultLoadControlBuilder = new DefaultLoadControl.Builder()
                .setAllocator(defaultAllocator)
                .setBackBuffer(5000, true)
                .setBufferDurationsMs(30000, 45000, 1500, 1500);
        DefaultLoadControl defaultLoadControl = defaultLoadControlBuilder.createDefaultLoadControl();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        trackSelector = new DefaultTrackSelector();

        // No DRM session manager is passed, so only unencrypted streams can be played.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context,renderersFactory, trackSelector, defaultLoadControl, null, bandwidthMeter);

        eventLogger = new EventLogger(trackSelector);
        exoPlayer.addListener(eventLogger);
        exoPlayer.addAnalyticsListener(eventLogger);
        exoPlayer.addListener(this);

        playerView.setPlayer(exoPlayer);
        // autoPlay takes effect as soon as the source is prepared below.
        exoPlayer.setPlayWhenReady(playWhenReady);

        // With an empty or null URL the player stays attached to the view but never receives a
        // source. It sits idle and the spinner shown above is not cleared here.
        if(url == null || url.length()==0)
            return;

        Log.d("url is===>",url + "urlType===>"+playbackFormat);

        BaseMediaSource mediaSource;

        Uri uri = Uri.parse(url);
        // The stream type is inferred from the URI, mainly its extension. Anything unrecognised
        // falls to TYPE_OTHER and is played progressively.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(
                        createDataSourceFactory(false)).createMediaSource(uri);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(
                        createDataSourceFactory(false)).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                // Only HLS uses the factory that reports to the shared bandwidth meter; the other
                // types build an unmetered factory.
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:

                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(createDataSourceFactory(false));
                mediaSource = mediaSourceFactory.createMediaSource(uri);
                break;
            // Unreachable for the four known constants; kept so that any new type value fails
            // loudly instead of leaving mediaSource unset.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        // Passing false for both flags keeps the current position and state rather than resetting
        // them for the new source.
        exoPlayer.prepare(mediaSource, false, false);
        playerView.setDefaultArtwork(Cache.getAttachementPlaceHolder(context));



    }

    /**
     * The data source comes from EngageApp, so the activity's application must be that class or
     * the cast throws.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((EngageApp) activity.getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }


    protected Context context;
    protected Handler handler;
    protected MConversation chat;
    protected int[] layouts;
    public HashMap ackRequestedMap;
    protected View.OnClickListener clickListener;
    protected LayoutInflater inflater;

    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    ArrayList<EngageMMessage> selectedMessages;
    private SoftReference<ImageAvailableNotifier> notifierRef;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MIN_WIDTH;
    protected Activity activity;
    protected float PROGRESS_MAX_WIDTH,PROGRESS_MIN_WIDTH;
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected ICacheModifiedListener cacheListener;
    protected TypingIndicatorHandler typingHandler;
    /**
     * Initial capacity 1, growing by 100 elements at a time.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    private WaveFormView waveFormView;
    CustomImageView attachmentPreview;
    private View itemView;
    EngageMMessage playingMessage;
    ListView listView;
    ImageView audioPlayButton;
    EngageMMessage playingMessage2;
    int messagePosition;
    Timer progressTimer;

    /**
     * Lighter constructor. It leaves paths, size limits, selectedMessages, settings and
     * audioPlayer unset. playAudio copes with a null audioPlayer; other code using these fields
     * does not get that guard.
     */
    public MessageListAdapter(ListView listView, Context context, MConversation chat, int[] layouts, View.OnClickListener clickListener,
                              Activity activity, Handler handler) {
        this.chat = chat;
        // Takes a snapshot of the conversation's messages at construction time; later changes to
        // chat.convers do not appear here on their own.
        this.messageList.addAll(chat.convers);
        this.context = context;
        this.layouts = layouts;
        this.listView = listView;
        this.clickListener = clickListener;
        this.activity = activity;
        this.handler = handler;
        this.fileDownloadListener = this;
        this.fileUploadListener = this;
        // The activity must implement ICacheModifiedListener; otherwise construction throws
        // ClassCastException. A null activity passes this cast.
        this.cacheListener = (ICacheModifiedListener) activity;
        this.inflater = LayoutInflater.from(context);
        // A non-null activity must be an MAComposeScreen. Its pending video attachment list is
        // emptied whenever a new adapter is built.
        if(activity!=null) {
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        }

        // Soft reference, so handing this adapter to image loaders does not on its own keep it
        // from being collected under memory pressure.
        this.notifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();
    }

    public MessageListAdapter(ListView listView, Context context, MConversation chat, int[] layouts, View.OnClickListener clickListener,
                              Activity activity, Handler handler, TypingIndicatorHandler typingHandler) {
        this.chat = chat;
        this.messageList.addAll(chat.convers);
        this.context = context;
        this.layouts = layouts;
        this.listView = listView;
        this.clickListener = clickListener;
        this.activity = activity;
        this.handler = handler;
        this.fileDownloadListener = this;
        this.fileUploadListener = this;
        this.cacheListener = (ICacheModifiedListener) activity;
        this.inflater = LayoutInflater.from(context);

        this.sdcard_docs_temp_path = context.getString(R.string.sdcard_docs_temp_path);
        this.sdcard_docs_downloaded_path = context.getString(R.string.sdcard_docs_downloaded_path);

        this.ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
        this.ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);

        this.PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
        this.PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);

        this.typingHandler = typingHandler;
        if(activity!=null){
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        }
        this.notifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();
        selectedMessages = new ArrayList<>();

        updateSettings();

        audioPlayer= new MediaPlayer();
    }


    /**
     * The view must already have layout params, or lp is null.
     */
    private void setWrapContentSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.setLayoutParams(lp);
    }

    private void setTimeText(View v, long time) {
        ((TextView) v.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(time));
    }

    /**
     * Sender labels appear only in group chats. The current user is shown as "you" in the normal
     * text colour. Others get a colour from the shared colour table, falling back to blue_about,
     * and only the first word of their name: "Ann Lee" becomes "Ann". An empty name shows the
     * platform's unknown-name text.
     */
    private void setSenderName(View v, EngageMMessage message) {
        if(this.chat!=null && this.chat.isGroup){
            TextView senderName = (TextView) v.findViewById(R.id.sender_name_txt);


            senderName.setVisibility(View.VISIBLE);
            int color;
            if(MAConversationCache.getInstance().colorTable.containsKey(message.sender))
                color = MAConversationCache.getInstance().colorTable.get(message.sender);
            else
                color = context.getResources().getColor(R.color.blue_about);

            senderName.setTextColor(color);

            String senderNameTxt = message.sender;
            if(senderNameTxt!=null && senderNameTxt.equals(Engage.felixId)){
                senderName.setText(context.getString(R.string.you_txt));
                senderName.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
            } else {

                if (message.fromUserName.length() > 0) {
                    int pos = message.fromUserName.indexOf(" ");
                    senderNameTxt = message.fromUserName;
                    if (pos != -1)
                        senderNameTxt = senderNameTxt.substring(0, pos);

                }else{
                    senderNameTxt = context.getResources().getString(android.R.string.unknownName);
                }
                senderName.setText(senderNameTxt);
            }
        }else{
            v.findViewById(R.id.sender_name_txt).setVisibility(View.GONE);
        }
    }

    /**
     * Switches the row to its waveform view and plays the decrypted local copy of the attachment.
     * The current message, row view and position are remembered for progress updates and
     * stopAudioPlay.
     */
    private void playAudio(View v, EngageMMessage bubbleUIMessage, int playingIndex){
        playingMessage = bubbleUIMessage;
        this.itemView = v;
        waveFormView = (WaveFormView) itemView.findViewById(R.id.waveView);
        waveFormView.setVisibility(View.VISIBLE);
        attachmentPreview = (CustomImageView) itemView.findViewById(R.id.attachment_preview);
        waveFormView.setVisibility(View.VISIBLE);
        attachmentPreview.setVisibility(View.GONE);
        audioPlayButton = (ImageView) itemView.findViewById(R.id.audio_play_btn);
        messagePosition= playingIndex;

        try
        {
            // Plays the file returned by FileUtility.dycripFile for the downloaded path, not the
            // downloaded file itself.
            File file = new File(FileUtility.dycripFile(new File(bubbleUIMessage.mfile.localStorageDownloadedPath),context));
            boolean exists = file.exists();
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = Utility.getFileProvider(context,file);
            } else {
                uri = Uri.fromFile(file);
            }

            // A cancelled Timer cannot be scheduled again, so progressTimer has to be replaced
            // before it is reused.
            if(progressTimer!=null) {
                progressTimer.purge();
                progressTimer.cancel();
            }


            // The previous MediaPlayer is released, not reset, so only one native player is held
            // at a time.
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
            }
            else {
                audioPlayer.release();
                audioPlayer = null;
                audioPlayer = new MediaPlayer();
            }

            audioPlayer.setDataSource(context, uri);
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


            // prepare() is synchronous and blocks until the file is ready, so playback starts from
            // position zero here.
            audioPlayer.prepare();
            audioPlayer.start();

            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                /** Called when MediaPlayer is ready */
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.seekTo(playingMessage.playtime);
                    link(player);
                }
            });


            // Finishing the clip goes through the same stop path as a user stop, with false passed
            // through.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    stopAudioPlay(false);


                }
            });


        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the bubble so the text and the bottom line (time/ack note) line up. Whichever is wider
     * sets the layout. Audio attachments with an ack type other than 0 get a fixed 220 dp preview
     * and waveform. Type-2 file bubbles compare their inner layout's width as well.
     */
    private void adjustBubbleWidth(View v, EngageMMessage bubbleUIMessage, View msgLayout) {
        TextView msgTxt = (TextView) msgLayout.findViewById(R.id.msg_txt);
        TextView txtBottom = (TextView) msgLayout.findViewById(R.id.txt_bottom);

        txtBottom.setTextSize(10);
        msgTxt.setTextSize(14);
        setMessageText(bubbleUIMessage,msgTxt);
        // measure(0, 0) is an UNSPECIFIED spec, giving each view its natural single-pass width
        // without a parent constraint.
        msgTxt.measure(0, 0);
        txtBottom.measure(0, 0);
        ViewGroup.MarginLayoutParams lp;

        lp = (ViewGroup.MarginLayoutParams) msgTxt.getLayoutParams();
        // The message width includes padding and margins, while the bottom text counts only
        // padding. A 100 px text with 8 px padding and 4 px margins on each side measures 124.
        float msgTxtWidth = msgTxt.getMeasuredWidth() + msgTxt.getPaddingLeft() + msgTxt.getPaddingRight() + lp.leftMargin + lp.rightMargin;

        float txtBottomWidth = txtBottom.getMeasuredWidth() + txtBottom.getPaddingLeft() + txtBottom.getPaddingRight();

        // bottom text at least as wide as the message text
        if (msgTxtWidth <= txtBottomWidth) {
            v.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if(bubbleUIMessage.mfile!=null && bubbleUIMessage.mfile.contentType!=null&&bubbleUIMessage.mfile.contentType.contains("audio") && bubbleUIMessage.messageAckType!=0){
                v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                v.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context,220);
                v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
            } else {
                if (bubbleUIMessage.bubbleUIFileType == 2) {

                    msgLayout.findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
                    LinearLayout parentLayout = (LinearLayout) msgLayout.findViewById(R.id.inner_layout);
                    parentLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    float innerlayoutWidth = parentLayout.getMeasuredWidth() + parentLayout.getPaddingLeft() + parentLayout.getPaddingRight();


                    // A width of 0 means the inner layout measured empty; the bubble then fills
                    // its parent.
                    if (innerlayoutWidth != 0 && innerlayoutWidth < txtBottomWidth) {
                        v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    } else {
                        v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                    }
                } else {
                    v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
        else{

            v.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            if(bubbleUIMessage.mfile!=null && bubbleUIMessage.mfile.contentType!=null && bubbleUIMessage.mfile.contentType.contains("audio") && bubbleUIMessage.messageAckType!=0){
                v.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context,220);
                v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
                v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {

                if (bubbleUIMessage.bubbleUIFileType == 2) {

                    LinearLayout parentLayout = (LinearLayout) msgLayout.findViewById(R.id.inner_layout);
                    parentLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    float innerlayoutWidth = parentLayout.getMeasuredWidth() + parentLayout.getPaddingLeft() + parentLayout.getPaddingRight();


                    // Here a zero inner width leads to wrap content, the opposite of the branch
                    // above.
                    if (innerlayoutWidth == 0 || innerlayoutWidth < msgTxtWidth) {
                        v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    } else {
                        v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                    }
                } else {
                    v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }

        }
    }

    /**
     * Animates rows into their new places after a list change. Tops are recorded by item id before
     * the change, then each row is offset back to its old top and slid to 0 over 300 ms. A row
     * that moved from top 120 to 200 starts at translationY -80. This relies on getItemId mapping
     * a position to the same item before and after the change.
     */
    private void animateListChanges(final ListView listView, View changedView)
    {
        final HashMap itemIdTopMap = new HashMap();
        int firstVisPos = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {

            View child = listView.getChildAt(i);
            // The changed row is left out of the map, so it appears without a slide, as do rows
            // not previously visible.
            if(child!=changedView) {

                itemIdTopMap.put(getItemId(firstVisPos + i), child.getTop());
            }
        }

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()       {
            @Override
            public boolean onPreDraw()
            {
                // The listener removes itself first so the animation runs for one frame only and
                // not on every later draw.
                observer.removeOnPreDrawListener(this);

                // slide the remaining rows from their old positions to the new ones
                int firstVisPos = listView.getFirstVisiblePosition();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    int position = firstVisPos + i;
                    long itemId = getItemId(position);
                    Integer startTop = (Integer) itemIdTopMap.get(itemId);
                    int top = child.getTop();
                    if (startTop != null) {
                        if(startTop != top) {
                            int delta = startTop - top;
                            child.setTranslationY(delta);
                            child.animate().setDuration(300).translationY(0);
                        }
                    }
                }
                itemIdTopMap.clear();
                return true;
            }
        });
    }

}
