/*
 * Binds one conversation's messages to ListView rows and drives the media, transfer and
 * acknowledgement state shown in them. getView shows one bubble container in the row and wires the
 * selection checkboxes. It then calls bindMessageView, populateMessageView and updateAckStatus,
 * which share the attachMentViewLayout field and so depend on that order. Audio plays through a
 * MediaPlayer whose amplitude reaches the wave view via amplitudeHandler; video plays through one
 * static ExoPlayer whose errors step through an M3U8, MP4 and redirect fallback. Transfer, image
 * and HTTP callbacks update the message and its mfile, then post a refresh to the owner's handler.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToast;
import ms.imfusion.model.MModel;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.ms.engage.utils.KUtility;
import android.media.AudioManager;
import android.os.Build;
import android.view.ViewTreeObserver;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.EngageApp;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import java.io.File;
import java.io.IOException;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.text.Layout;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.core.content.ContextCompat;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.net.URL;
import app.text.CommonHelpers;
import android.media.audiofx.Visualizer;
import android.text.util.Linkify;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.communication.ThreadTask;
import java.util.TimerTask;
import ms.imfusion.comm.MResponse;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Tracks;
import com.ms.engage.utils.AnalyticsUtility;

/**
 * One instance acts as its own download, upload, image-ready, player and HTTP listener. The
 * constructors point fileDownloadListener and fileUploadListener at this, playMedia registers it
 * on the player, and the redirect request in onPlayerError names it as the receiver, so the answer
 * arrives in gotResponse. The activity passed in must be both a MAComposeScreen and an
 * ICacheModifiedListener, because the constructors and several handlers cast it to those types.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.Listener, IHttpListener
{
    /**
     * Row view of the video that playMedia last started. onPlayerError, gotResponse,
     * onPlayerStateChanged and getVisibilityPercents all find the player view or the loading
     * spinner through it. It stays null until the first playMedia call.
     */
    public View currentView;
    //_______________Static variables___________________________
    protected static final String TAG = MessageListAdapter.class.getSimpleName();
    /**
     * Shared counter that gives each DeleteCountDownTimer a unique timerId. Because it is static,
     * ids stay distinct even when several adapters exist, and the tag ownership checks in onTick
     * and onFinish depend on that.
     */
    public static int timerCounter = 0;
    /**
     * Static, so at most one ExoPlayer exists across all adapter instances. playMedia replaces it
     * through releasePlayer, and releasePlayer, onPlayerError and gotResponse set it to null after
     * releasing it, so later null checks skip the released player.
     */
    private static SimpleExoPlayer exoPlayer;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(null).build();


    //_______________Multibuble protected variables___________________________
    protected int[] layouts;
    protected int[] users;
    protected int[] userBubbleMapping;


    //_______________Protected holders___________________________
    protected View attachMentViewLayout = null;
    /**
     * Id of the bubble container that the last getView call made visible. Only getView writes it,
     * and it copies the value into locals before the selection-mode branches, so each row is
     * compared against its own container.
     */
    protected int currentInflatedLayout = 0;


    //_______________Private holders___________________________
    protected Handler handler;
    /**
     * Snapshot of chat.convers, copied in the constructors and again in setData; later changes to
     * chat.convers show up only after setData. The Vector starts with capacity 1 and grows by 100.
     * getItem casts every element to EngageMMessage, so only those may be stored here.
     */
    protected Vector<MMessage> messageList = new Vector<MMessage>(1, 100);
    /**
     * Rebuilt on every getView pass; only the transition from the most recent call is kept in this
     * field.
     */
    private LayoutTransition layoutTransition;

    // Acknowledgement mode of the conversation ("A" or "U")
    String ackMode = "";
    Rect itemRect;

    /**
     * Both fields point to this adapter. getDownloadFileTransaction passes fileDownloadListener
     * into each DownloadTransaction, and getAdapterContext hands fileUploadListener to callers
     * that start uploads.
     */
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected Activity activity;
    /**
     * Listener supplied by the owner. It is attached to the fail layout of own messages that did
     * not send, to the acknowledge icon's parent on uploads that did not finish, and to the ack
     * layout of own acknowledged messages; each of those views carries the message or its id as
     * tag.
     */
    protected View.OnClickListener clickListener;
    protected LayoutInflater inflater;

    /**
     * Soft reference to this adapter that is handed to CustomImageView.setImageURL. A loaded video
     * thumbnail therefore comes back through ImageAvailableFor(ModelDataHolder, String).
     */
    private SoftReference<ImageAvailableNotifier> notifierRef;
    /**
     * The activity cast to ICacheModifiedListener. Acknowledgement, thumbnail and chat-send
     * requests made from this adapter report back to it.
     */
    protected ICacheModifiedListener cacheListener;
    /**
     * Preview view of the last image row that queued a download. It travels as extra[1] of the
     * DownloadTransaction, and onFileHandled reads it back to show the finished preview.
     */
    private SoftReference<CustomImageView> imageViewRef;

    // Contains Context Variables
    protected Context context;
    private boolean animatingDelete;

    public HashMap ackRequestedMap;
    /**
     * Only the second constructor fills these, from string resources. getDownloadFileTransaction
     * passes both paths to every download, and the downloaded path is where count-down deletions
     * remove the local copy of a file.
     */
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    /**
     * Only the second constructor reads these from dimension resources. ImageAvailableFor uses the
     * max width as the bound for both width and height when it decodes and scales a thumbnail.
     */
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected float PROGRESS_MIN_WIDTH;

    // Audio Playing
    MediaPlayer audioPlayer;
    /**
     * Fallback stage for inline video. handleDownloadFlow sets M3U8 before a stream starts; each
     * player error in onPlayerError moves it to MP4 and then to STATUS_LAST, and an error at any
     * later stage gives up.
     */
    enum VideoFormat
    {
        STREAMING, M3U8, MP4, STATUS_LAST
    }
    /**
     * Read only by onPlayerError and the debug log in playMedia; it stays null until
     * handleDownloadFlow starts a stream.
     */
    VideoFormat playbackFormat;
    // Type of MessageListRecyclerView.messageCallback; no caller invokes a method on it.
    interface MessageCallback {
    }
    /**
     * Shared flag for every view that handles long presses. onLongClick sets it, the following
     * ACTION_UP is consumed so no click fires, and ACTION_DOWN clears it so a stale value cannot
     * swallow a normal tap.
     */
    boolean longPressed;
    boolean audioPlayCalled = false;
    /**
     * The wave view of the audio row now playing. playAudio fills it, populateMessageView
     * re-attaches it when the playing row is rebound, and stopAudioPlay hides it and clears the
     * reference.
     */
    private WaveFormView waveFormView;
    private View itemView;
    TextView durationText;
    CustomImageView attachmentPreview;
    /**
     * playingMessage is the audio message passed to playAudio. playingVideoMessage is the message
     * given to playMedia; onPlayerError uses it for the fallback replay, and releasePlayer clears
     * it when it matches videoMessage.
     */
    EngageMMessage playingMessage,playingVideoMessage;
    ImageView audioPlayButton;
    Timer timer;
    private int audioPlayingPosition;
    /**
     * Adapter position of the playing audio row, set in populateMessageView. amplitudeHandler
     * stops playback once this position leaves the visible range.
     */
    private int playingItemPosition;
    /**
     * Position of the row whose video was last started inline; set just before each inline
     * playMedia call.
     */
    public int currentVideoPlayingPostion = 0;
    // Updates the wave form with the current amplitude and stops playback once the item scrolls out of view
    Handler amplitudeHandler = new Handler()
    {
        // No Looper is passed when this handler is created, so it belongs to the thread that
        // builds the adapter. The Timer task in link posts amplitude samples here from its own
        // thread, so the wave view is only touched on the handler's thread.
        @Override
        public void handleMessage(Message msg)
        {
            // The value is the Float that link computes from the FFT, already multiplied by 150.
            float voiceAmplitude = (Float) msg.obj;
            if(waveFormView != null)
            {
                waveFormView.updateAmplitude(voiceAmplitude, true);
            }
            // Example: with playback at position 12 and rows 3 to 10 visible, 10 < 12 holds, so
            // playback stops and the list redraws.
            if (listView!=null && (listView.getLastVisiblePosition()<playingItemPosition
                    || listView.getFirstVisiblePosition() >playingItemPosition))
            {
                // false lets stopAudioPlay set playingMessage.isPlaying to 0, so the redraw shows
                // the idle play icon instead of a pause icon.
                stopAudioPlay(false);
                notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Built once from Cache.getAttachementPlaceHolder on the first populateMessageView call and
     * reused for every later row and for loading failures.
     */
    Drawable attachmentPlaceholder = null;

    protected TypingIndicatorHandler typingHandler;

    /**
     * Holds the bubble layout id that populateMessageView passes to playAudio. stopAudioPlay
     * compares it with R.id.right_chat_bubble to choose white or grey icons and a clear or orange
     * wave.
     */
    int messagePosition;
    /**
     * Messages checked in selection mode. The second constructor creates the list,
     * toggleMessageSelection and the delete helpers change it, and a finished count-down removes
     * its message from it.
     */
    ArrayList<EngageMMessage> selectedMessages;
    /**
     * Recreated by each playMedia call; releasePlayer drops the logger and the track selector
     * together with the player.
     */
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;

    /**
     * Conversation being shown. Its isGroup, creatorID and memberTotalCount decide who may select
     * messages and which acknowledgement counts appear.
     */
    protected MConversation chat;
    ListView listView;

    // Toggles the selection of a message whose acknowledgement the current user may review
    static void toggleMessageSelection(MessageListAdapter adapter, EngageMMessage message)
    {
        // Mode "A" lets only an admin or the chat creator toggle, while mode "U" lets a group
        // manager or the sender of the message toggle. In both modes only messages with ackStatus
        // 1, 2 or 3 qualify, and any other mode toggles nothing.
        if (adapter.ackMode.equals("A")
                && (Engage.isAdmin || (adapter.chat.creatorID != null && adapter.chat.creatorID.equals(Engage.felixId))))
        {
            int ackStatus = message.ackStatus;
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
                // Example: in a one-to-one chat isGroup is false, so even an admin counts only as
                // a sender, and a message received from the other person is never toggled.
                boolean groupManager = chat.isGroup
                        && (Engage.isAdmin || (chat.creatorID != null && chat.creatorID.equals(Engage.felixId)));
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
        // Whatever the outcome, an update is posted, and transcript mode is turned off so that the
        // refresh does not scroll the list to the bottom.
        adapter.sendUpdateMessage();
        adapter.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }

    /**
     * Posts the same what 2 and -211 pair as sendUpdateMessage; being static, it can be called
     * with any adapter instance, as DeleteCountDownTimer does.
     */
    static void requestRefresh(MessageListAdapter adapter)
    {
        Message message = adapter.handler.obtainMessage(2, -211, -211);
        adapter.handler.sendMessage(message);
    }

	/**
	 * Set through setIsDeleted. While it is true, getView shows checkboxes on eligible rows and
	 * the click handlers toggle selection instead of opening content.
	 */
	boolean selectionMode = false;

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Only layouts[0] is ever inflated, so it must contain every container id looked up
			// below. It is inflated without a parent, so the row gets list layout params only from
			// the setLayoutParams calls further down.
			rowView = inflater.inflate(layouts[0], null);
		}
		// Messages whose type is not 1 become chat bubbles placed by sender. Type 1 with subType
		// 17 uses the integration container, and any other type 1 uses the system container.
		if(getItem(postion).type != 1) {
			// A message from Engage.felixId, the id the code treats as the current user, goes
			// right; while Engage.myUser is still null even those messages go to the left bubble.
			if(Engage.myUser != null && TextUtils.equals(getItem(postion).sender, Engage.felixId)){
				rowView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
				rowView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
				rowView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
				rowView.findViewById(R.id.right_chat_bubble).setVisibility(View.VISIBLE);
				currentInflatedLayout = R.id.right_chat_bubble;
			}else{
				rowView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
				rowView.findViewById(R.id.left_chat_bubble).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
				rowView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
				currentInflatedLayout = R.id.left_chat_bubble;
			}
		}else if(getItem(postion).subType == 17){
			rowView.findViewById(R.id.chat_bubble_integration).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
			rowView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
			currentInflatedLayout = R.id.chat_bubble_integration;
		}else {
			rowView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
			rowView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
			currentInflatedLayout = R.id.chat_system_msg_info_main;

		}
		// getCount still counts deleted messages, so instead of removing the row the view is
		// collapsed to a hidden row 1 pixel high. The early return skips all binding for it.
		if(getItem(postion).isDeleted){
			rowView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
			rowView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
			rowView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.id.main_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.id.main_chat_bubble).setPadding(0,0,0,0);
			rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
			rowView.setVisibility(View.GONE);
			return rowView;
		}
		// A recycled convertView may be such a collapsed row, so visibility and WRAP_CONTENT
		// height are restored before any binding.
		rowView.setVisibility(View.VISIBLE);
		rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		rowView.findViewById(R.id.main_chat_bubble).setVisibility(View.VISIBLE);
		if(currentInflatedLayout == R.id.left_chat_bubble) {
			rowView.findViewById(R.id.main_chat_bubble).setPadding(0,5,0,5);
		}else if(currentInflatedLayout == R.id.right_chat_bubble) {
			rowView.findViewById(R.id.main_chat_bubble).setPadding(0,2,0,2);
		}

		if(currentInflatedLayout == R.id.chat_bubble_integration) {

			rowView.findViewById(R.id.main_chat_bubble).setPadding(0,5,0,5);
		}else{
			rowView.findViewById(R.id.main_chat_bubble).setPadding(0,0,0,0);
		}

		((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
		((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
		EngageMMessage message = getItem(postion);
		// Local copy, so the branches below compare against the container chosen for this row.
		int currentInflatedLayoutIntLocal = currentInflatedLayout;
		// In selection mode, show a checkbox on messages that can be acknowledged
		if(selectionMode) {
			// Eligibility here matches toggleMessageSelection, so a checkbox appears exactly on
			// the messages that a tap can select.
			if(ackMode.equals("A")){
				if(Engage.isAdmin || (chat.creatorID!=null && chat.creatorID.equals(Engage.felixId))){
					if(message.ackStatus==2 || message.ackStatus==3 || message.ackStatus==1) {
						// Transition type 2 is LayoutTransition.APPEARING: views that appear
						// animate for 300 ms with no start delay.
						layoutTransition = new LayoutTransition();
					    layoutTransition.setDuration(2, 300);
					    layoutTransition.setStartDelay(2, 0);
						// Own-message rows never animate. Other containers animate only while
						// their checkbox is still GONE, which means this bind is about to show it,
						// so a row that already shows a checkbox redraws without animation.
						if(currentInflatedLayoutIntLocal == R.id.right_chat_bubble) {
							((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
							((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
						}else {
							if((currentInflatedLayoutIntLocal == R.id.left_chat_bubble
									|| currentInflatedLayoutIntLocal == R.id.chat_bubble_integration
									|| currentInflatedLayoutIntLocal == R.id.chat_bubble_integration)
									&& rowView.findViewById(R.id.checkMostOuter).getVisibility() == View.GONE ){

								((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else if((currentInflatedLayoutIntLocal == R.id.chat_system_msg_info_main)
									&& rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() == View.GONE){
								((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else{
								((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
								((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
							}
						}

						// System rows (type 1 and not subType 17) use the system_check inside
						// their own container and hide the outer checkbox; other rows do the
						// reverse, so a recycled row never shows both.
						if(message.type == 1 && message.subType != 17 ) {
							CheckBox check = (CheckBox)rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check);
							check.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							check.setTag(message.id);
							// A new listener bound to this message is attached on every bind,
							// because a recycled checkbox would otherwise act on the message it
							// showed before.
							check.setOnClickListener(new MessageSelectClickListener(this, message));
						}else {
							CheckBox check = (CheckBox)rowView.findViewById(R.id.checkMostOuter);
							rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
							check.setVisibility(View.VISIBLE);
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							check.setTag(message.id);
							check.setOnClickListener(new MessageSelectClickListener(this, message));
						}
					}else {
						rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
						rowView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
					}
				}else {
					((CheckBox)rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check)).setVisibility(View.GONE);
					((CheckBox)rowView.findViewById(R.id.checkMostOuter)).setVisibility(View.GONE);
				}
			}else if(ackMode.equals("U")){
				// In "U" mode the current user's own messages can be selected as well as those a
				// group manager may select; the ackStatus filter is the same as in "A".
				if(message.ackStatus==2 || message.ackStatus==3 || message.ackStatus==1) {
					if(chat.isGroup && (Engage.isAdmin || (chat.creatorID!=null && chat.creatorID.equals(Engage.felixId)))
							|| message.sender.equals(Engage.felixId) || message.sender.equals(Engage.felixId)){
						layoutTransition = new LayoutTransition();
						layoutTransition.setDuration(2, 300);
						layoutTransition.setStartDelay(2, 0);

						if(currentInflatedLayoutIntLocal == R.id.right_chat_bubble) {
							((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
							((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
						}else {
							if((currentInflatedLayoutIntLocal == R.id.left_chat_bubble
									|| currentInflatedLayoutIntLocal == R.id.chat_bubble_integration)
									&& rowView.findViewById(R.id.checkMostOuter).getVisibility() == View.GONE ){
								((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else if((currentInflatedLayoutIntLocal == R.id.chat_system_msg_info_main)
									&& rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() == View.GONE){
								((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else{
								((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
								((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
							}
						}
						if(message.type == 1 && message.subType != 17 ) {
							CheckBox check = (CheckBox)rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check);
							check.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							check.setTag(message);
							check.setOnClickListener(new MessageSelectClickListener(this, message));
						}else {
							CheckBox check = (CheckBox)rowView.findViewById(R.id.checkMostOuter);
							rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
							check.setVisibility(View.VISIBLE);
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							check.setTag(message);
							check.setOnClickListener(new MessageSelectClickListener(this, message));
						}
					}else {
						rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
						rowView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
					}
				}else {
					rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
					rowView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
				}
			}else {
				((CheckBox)rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check)).setVisibility(View.GONE);
				((CheckBox)rowView.findViewById(R.id.checkMostOuter)).setVisibility(View.GONE);
			}
		}else {
			layoutTransition = new LayoutTransition();
			layoutTransition.setDuration(1, 300);
			layoutTransition.setStartDelay(1, 0);
			if(currentInflatedLayoutIntLocal == R.id.right_chat_bubble) {
				((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
				((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
			}else {
				if((currentInflatedLayoutIntLocal == R.id.left_chat_bubble
						|| currentInflatedLayoutIntLocal == R.id.chat_bubble_integration
						|| currentInflatedLayoutIntLocal == R.id.chat_bubble_integration)
						&& rowView.findViewById(R.id.checkMostOuter).getVisibility() == View.VISIBLE ){
					((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
					((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
				}else if((currentInflatedLayoutIntLocal == R.id.chat_system_msg_info_main)
						&& rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() == View.VISIBLE){
					((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
					((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
				}else{
					((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
					((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
				}
			}
			// Outside selection mode both checkboxes are hidden, whatever a recycled row showed
			// before.
			rowView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
			rowView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
			((ViewGroup) rowView.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
			((ViewGroup) rowView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);
		    listView.setLayoutTransition(null);

			layoutTransition.addTransitionListener(new MessageListTransitionListener());
		}
		
			
		// Every later lookup starts from the chosen container, so ids that occur in several
		// containers resolve to the visible one.
		View bubble = rowView.findViewById(currentInflatedLayout);	
		int currentInflatedLayoutInt = currentInflatedLayout;
		EngageMMessage msg = getItem(postion);
		// Resolves the sender: the current user maps to Engage.myUser and anyone else to the
		// colleague cache. A null sender, or one missing from the cache, leaves colleague null.
		EngageUser colleague = null;
		if(msg.sender != null) {
			if(msg.sender.equals(Engage.felixId)) {
				colleague = Engage.myUser;
			}else {
				colleague = MAColleaguesCache.getInstance().getColleague(msg.sender);
			}
		}
		// The inner layout carries the message as its tag and is registered for the context menu,
		// so a context-menu handler can read the message from the pressed view.
		if (currentInflatedLayoutInt == R.id.left_chat_bubble) {
			bubble.findViewById(R.id.left_bubble_inner_layout).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.id.left_bubble_inner_layout));
			SimpleDraweeView imgProfile = (SimpleDraweeView)bubble.findViewById(R.id.profile_image);
			imgProfile.setVisibility(View.VISIBLE);
			// Uri.EMPTY keeps the name-based placeholder visible when the sender has no real
			// photo.
			Uri imageUri = Uri.EMPTY;
			if(colleague != null) {
				imgProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context,colleague));
				if(!colleague.hasDefaultPhoto && colleague.imageUrl != null){
					// Spaces become %20 before parsing, so a URL that contains spaces still parses
					// into a loadable URI.
					imageUri = Uri.parse(colleague.imageUrl.replaceAll(" ", "%20"));
				}
			}else {
				// An unknown sender is added to the colleague cache using the message's own id and
				// name, so the next bind finds it. The photo comes from senderImageUrl, which is
				// rewritten in place with %20.
				EngageUser e = new EngageUser(msg.sender, msg.fromUserName);
				MAColleaguesCache.getInstance().addColleaguetoMaster(e);
				imgProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, e));
				if(msg.senderImageUrl != null && !Utility.isDefaultPhoto(msg.senderImageUrl)) {
					msg.senderImageUrl = msg.senderImageUrl.replaceAll(" ", "%20");
					imageUri = Uri.parse(msg.senderImageUrl);
				}
			}
			imgProfile.setImageURI(imageUri);
			// bindMessageView stores the chosen sub-layout in attachMentViewLayout, and
			// updateAckStatus reads that field, so these calls must stay in this order.
			bindMessageView(bubble, msg, colleague, currentInflatedLayoutInt, postion);
			updateAckStatus(msg, bubble, postion, currentInflatedLayoutInt);

		} else if(currentInflatedLayoutInt == R.id.right_chat_bubble){
			bubble.findViewById(R.id.right_bubble_main_layout).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.id.right_bubble_main_layout));
			bindMessageView(bubble, msg, colleague, currentInflatedLayoutInt, postion);
			updateAckStatus(msg, bubble, postion, currentInflatedLayoutInt);
		}else if(currentInflatedLayoutInt == R.id.chat_bubble_integration){
			// Integration rows show HTML built from msg.toString(). The two-character sequence
			// backslash-n becomes <br>, so the literal text a\nb renders as two lines.
			bubble.findViewById(R.id.chat_bubble_integration).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.id.chat_bubble_integration));
			String messageHtml = msg.toString();
			messageHtml = messageHtml.replace("\\n", "<br>");
			((TextView)bubble.findViewById(R.id.msg_txt)).setText(Html.fromHtml(messageHtml));
			setTimeText(bubble, msg.dateTime);
			setSenderName(bubble, msg);
			SimpleDraweeView imgProfile = (SimpleDraweeView)bubble.findViewById(R.id.profile_image);

			GenericDraweeHierarchy hierarchy = imgProfile.getHierarchy();
			RoundingParams roundingParams = null;
			// When getPhotoShape returns 2 and the hierarchy already has rounding params, the
			// image is rounded into a circle; without rounding params it is left unchanged.
			if(Utility.getPhotoShape(context)== 2) {
				roundingParams = hierarchy.getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					hierarchy.setRoundingParams(roundingParams);
				}
			}
			imgProfile.setVisibility(View.VISIBLE);
			Uri imageUri = Uri.EMPTY;
			// The system placeholder is used whether or not an external image URL exists. A URL
			// that is present is rewritten with %20 in place on the integration message.
			BitmapDrawable dr = new BitmapDrawable(context.getResources(),Cache.getSystemPlaceHolder(context));
			if(msg.integrationMessage != null && msg.integrationMessage.externalUrl != null
					&& msg.integrationMessage.externalUrl.length() != 0) {
				msg.integrationMessage.externalUrl = msg.integrationMessage.externalUrl.replaceAll(" ", "%20");
				imgProfile.getHierarchy().setPlaceholderImage(dr);
				imageUri = Uri.parse(msg.integrationMessage.externalUrl);
			}else{
				imgProfile.getHierarchy().setPlaceholderImage(dr);
			}
			imgProfile.setImageURI(imageUri);
			// With an integration URL the arrow shows, and taps, long presses and touches on the
			// text and the inner layout go to the integration listeners. Without one the arrow is
			// hidden and the bubble click is cleared.
			if(msg.integrationMessage != null && msg.integrationMessage.integrationUrl != null && msg.integrationMessage.integrationUrl.length() != 0){
				bubble.findViewById(R.id.arrow_img).setVisibility(View.VISIBLE);
				bubble.findViewById(R.id.integration_bubble_inner_layout).setTag(msg);
				bubble.findViewById(R.id.integration_bubble_inner_layout).setOnClickListener(new IntegrationBubbleClickListener(this,msg));

				bubble.findViewById(R.id.msg_txt).setTag(msg);
				bubble.findViewById(R.id.msg_txt).setOnClickListener(new MessageItemClickListener(this, msg));
				bubble.findViewById(R.id.msg_txt).setOnLongClickListener(new IntegrationBubbleTextLongClickListener(this));
				bubble.findViewById(R.id.msg_txt).setOnTouchListener(new IntegrationBubbleTouchListener(this));

				bubble.findViewById(R.id.integration_bubble_inner_layout).setOnLongClickListener(new IntegrationBubbleLongClickListener(this));
				bubble.findViewById(R.id.integration_bubble_inner_layout).setOnTouchListener(new IntegrationBubbleTouchListener(this));
			}else{
				bubble.findViewById(R.id.arrow_img).setVisibility(View.GONE);
				bubble.setOnClickListener(null);
			}

		}else if(currentInflatedLayoutInt == R.id.chat_system_msg_info_main){
			// System rows use the same HTML conversion and get their own click, long-click and
			// touch listeners on the container.
			bubble.findViewById(R.id.chat_system_msg_info_main).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.id.chat_system_msg_info_main));
			String messageHtml = msg.toString();
			messageHtml = messageHtml.replace("\\n", "<br>");
			((TextView)bubble.findViewById(R.id.system_msg_txt)).setText(Html.fromHtml(messageHtml));
			setTimeText(bubble, msg.dateTime);
			bubble.findViewById(R.id.chat_system_msg_info_main).setOnLongClickListener(new MessageLongClickAltListener(this));
			bubble.findViewById(R.id.chat_system_msg_info_main).setOnTouchListener(new MessageTouchAltListener(this));
			bubble.findViewById(R.id.chat_system_msg_info_main).setOnClickListener(new MessageActionClickListener(this, msg));
		}
		msg = getItem(postion);
		// In selection mode the whole row toggles through MessageTagClickListener, and own-message
		// bubbles also get click, long-click and touch listeners. Outside it these listeners are
		// cleared, so a recycled row does not keep them.
		if(selectionMode) {
			rowView.setTag(msg);
			rowView.setOnClickListener(new MessageTagClickListener(this));
			if(currentInflatedLayout == R.id.right_chat_bubble) {
				rowView.findViewById(R.id.right_bubble_main_layout).setOnClickListener(new RightBubbleClickListener(this));
				rowView.findViewById(R.id.right_bubble_main_layout).setOnLongClickListener(new MessageLongClickListener(this));
				rowView.findViewById(R.id.right_bubble_main_layout).setOnTouchListener(new MessageListTouchListener(this));
			}
		}else {
			rowView.setOnClickListener(null);
			rowView.setClickable(false);
			rowView.findViewById(R.id.right_bubble_main_layout).setOnClickListener(null);
			rowView.findViewById(R.id.right_bubble_main_layout).setOnTouchListener(null);
			rowView.findViewById(R.id.right_bubble_main_layout).setOnLongClickListener(null);
		}
		return rowView;
	}

	Rect visibleRect;
	/**
	 * return the full visibility percents of the current video item
	 */
	public int getVisibilityPercents()
	{
		// Example for a 400 px view: a visible rect from top 100 to bottom 400 gives 300 visible
		// px and 75. A rect from top 0 to bottom 250 gives 62 after integer division. A rect from
		// top 0 to bottom 400 counts as fully shown and returns 100. currentView must already be
		// set by playMedia.
		visibleRect =new Rect();
		currentView.getLocalVisibleRect(visibleRect);
		boolean isViewVisible = visibleRect.top > 0 || (visibleRect.bottom > 0 && visibleRect.bottom < currentView.getHeight());
		int visibleHeight=visibleRect.bottom;
		if (visibleRect.top > 0)
		{
			visibleHeight=currentView.getHeight()-visibleRect.top;
		}
		else if(visibleRect.bottom < currentView.getHeight())
		{
			visibleHeight=visibleRect.bottom;
		}
		int visibilityPercents=isViewVisible?(visibleHeight*100)/currentView.getHeight():100;
		return visibilityPercents;
	}



	/**
	 * Each failure moves one step down the fallback chain held in playbackFormat. M3U8 replays the
	 * message's videoUrl, and MP4 asks the server for a redirect of videoMobileURL. Any other
	 * value, including null, shows a toast, releases the player and gives up.
	 */
	@Override
	public void onPlayerError(PlaybackException error) {
		if(playbackFormat == VideoFormat.M3U8)
		{
			playbackFormat = VideoFormat.MP4;
			if(exoPlayer != null)
			{
				// The static player is released and set to null before the replay, so playMedia
				// builds a fresh one.
				exoPlayer.release();
				exoPlayer = null;
			}
			if(playingVideoMessage != null && playingVideoMessage.mfile != null && playingVideoMessage.mfile.videoUrl != null&& currentView != null)
			{
				SimpleExoPlayerView videoView = (SimpleExoPlayerView)currentView.findViewById(R.id.player_view);
				// Passing playLocalUrl as true skips playMedia's early return for a message that
				// is already playing.
				playMedia(videoView,playingVideoMessage.mfile.videoUrl,playingVideoMessage, true,currentView,true );
			}
			else
			{
				playingVideoMessage.isPlaying=0;
				notifyDataSetChanged();
			}
			Log.e(TAG, "onPlayerError: M3U8 fail to play ");
			return;
		}
		if(playbackFormat == VideoFormat.MP4)
		{
			playbackFormat = VideoFormat.STATUS_LAST;
			if(playingVideoMessage != null)
			{
				String url;
				url=playingVideoMessage.mfile.videoMobileURL;
				if(url != null && !url.isEmpty())
				{
					CommunicationManager comman = new CommunicationManager();
					// The answer arrives in gotResponse, which replays the redirected URL on a new
					// player.
					comman.sendRequestForRedirection(playingVideoMessage.mfile.name, playingVideoMessage.mfile.contentType, url, MessageListAdapter.this);
				}
			}
			else
			{
				notifyDataSetChanged();
			}
			return;
		}
		//Notify user 'fail to play'
		MAToast.makeText(context,"Sorry, this video cannot be played", Toast.LENGTH_LONG);
		releasePlayer();
		notifyDataSetChanged();
		Log.e(TAG, "onPlayerError: fail in all case ");
	}


	/**
	 * Opens a dialog that collects the reader's initials for a message not yet acknowledged;
	 * nothing happens once haveIAcked is true. The dialog shows the sender's colored first name
	 * and photo. InitialsTextWatcher receives the dialog, the row view and the message, and it
	 * handles the typed text.
	 */
	protected void showEnterInitailsDialog(View view, final EngageMMessage message) {
		if(!message.haveIAcked){
			final Dialog dialog= new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.enter_initials_view_dialog_layout);
			dialog.setCanceledOnTouchOutside(true);
			final EditText addInitialsView = dialog.findViewById(R.id.add_initials_view);
			addInitialsView.setHint(R.string.str_enter_initials);
			// Keeps only letters; returning null accepts the input unchanged. Example: pasting a1
			// gives a, which the AllCaps filter then turns into A.
			InputFilter filter = new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
										   int end, Spanned dest, int dstart, int dend) {
					boolean keepOriginal = true;
					StringBuilder sb = new StringBuilder(end - start);
					for (int i = start; i < end; i++) {
						char c = source.charAt(i);
						if (Character.isLetter(c))
							sb.append(c);
						else
							keepOriginal = false;
					}
					if (keepOriginal)
						return null;
					else {
						if (source instanceof Spanned) {
							SpannableString sp = new SpannableString(sb);
							TextUtils.copySpansFrom((Spanned) source, start, sb
									.length(), null, sp, 0);
							return sp;
						} else {
							return sb;
						}
					}
				}
			};

			// The filters run in order: letters only, then upper case, then at most 2 characters.
			addInitialsView.setFilters(new InputFilter[] {filter,new InputFilter.AllCaps(),new InputFilter.LengthFilter(2)});
			TextView senderNameText = dialog.findViewById(R.id.sender_name_txt);
			// The sender's color comes from the conversation color table and defaults to
			// blue_about when the sender has no entry.
			int sendercolor = MAConversationCache.getInstance().colorTable.containsKey(message.sender) ? MAConversationCache.getInstance().colorTable.get(message.sender) : context.getResources().getColor(R.color.blue_about);
			senderNameText.setTextColor(sendercolor);
			if(message.sender != null && message.sender.equals(Engage.felixId)){
				senderNameText.setText(context.getString(R.string.you_txt));
				senderNameText.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
			}else {
				// Uses the first word of the name, so "First Last" shows as "First". An empty name
				// shows the platform's unknownName string.
				String msgname = "";
				if (message.fromUserName.length() > 0) {
					int idx = message.fromUserName.indexOf(" ");
					if (idx == -1) {
						msgname = message.fromUserName;
					} else
						msgname = message.fromUserName.substring(0, idx);
				} else {
					msgname = context.getResources().getString(android.R.string.unknownName);
				}
				senderNameText.setText(msgname);
			}

			// The photo lookup follows getView: the current user first, then the colleague cache,
			// otherwise a new cache entry built from the message.
			EngageUser colleague = null;
			if(message.sender!=null){
				if(message.sender.equals(Engage.felixId))
					colleague = Engage.myUser;
				else
					colleague = MAColleaguesCache.getInstance().getColleague(message.sender);
			}

			SimpleDraweeView profileImage = dialog.findViewById(R.id.profile_image);
			profileImage.setVisibility(View.VISIBLE);

			if(colleague != null){
					profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
					if (colleague.hasDefaultPhoto) { // has default dp
						profileImage.setImageURI(Uri.EMPTY);
					} else {
						if (colleague.imageUrl == null)
							profileImage.setImageURI(Uri.EMPTY);
						else {
							String strUri = colleague.imageUrl.replaceAll(" ", "%20");

							Uri uri = Uri.parse(strUri);
							profileImage.setImageURI(uri);
						}
					}
				}else{
					// Unknown senders are added to the colleague cache with imageUrl copied from
					// senderImageUrl. A missing URL or a default photo shows only the placeholder.
					colleague = new EngageUser(message.sender,message.fromUserName);
					MAColleaguesCache.getInstance().addColleaguetoMaster(colleague);
					profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
					if (message.senderImageUrl == null)
						profileImage.setImageURI(Uri.EMPTY);
					else{
						colleague.imageUrl = message.senderImageUrl;
						if (Utility.isDefaultPhoto(colleague.imageUrl)) {
							profileImage.setImageURI(Uri.EMPTY);
						} else {
							message.senderImageUrl = message.senderImageUrl.replaceAll(" ", "%20");
							Uri uri = Uri.parse(message.senderImageUrl);
							profileImage.setImageURI(uri);
						}
					}
				}

			// Transparent window background, so only the dialog layout itself is drawn.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
			// Keeps the soft keyboard shown while the initials field has focus.
			addInitialsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			addInitialsView.addTextChangedListener(new InitialsTextWatcher(this, addInitialsView, view, message, dialog));
		}
	}

	// Sends the acknowledgement request for the message when online and not yet acknowledged
	static void sendAckRequest(MessageListAdapter adapter, EngageMMessage message, View view) {
		// Does nothing when offline or when haveIAcked is already set. The progress bar is looked
		// up inside the given view, so callers must pass the sub-layout that holds
		// ack_progress_bar.
		if (Utility.isNetworkAvailable(adapter.context) && !message.haveIAcked) {
			Utility.hideKeyboard(adapter.activity);
			view.findViewById(R.id.ack_progress_bar).setVisibility(View.VISIBLE);
			RequestUtility.sendGetAckMsgRequest(((MModel) adapter.chat).id, message, "", adapter.cacheListener);
		}
	}

    /**
     * Fills a bubble in one of two ways. An incoming message that still needs acknowledgement
     * shows a prompt (tap to acknowledge, initials, or an auto-delete note) instead of its
     * content. Any other message is routed by bubbleUIFileType to the image, file,
     * animated-preview or text sub-layout, which is stored in attachMentViewLayout for the later
     * steps. Own messages finally get their delivery icon.
     */
    private void bindMessageView(View view, EngageMMessage message,
                                 EngageUser userObj, int viewMode, int position) {
        // Only the left bubble is handled in this branch; for any other container that meets these
        // conditions nothing is bound.
        if (!message.haveIAcked && message.messageAckType != 0) {
            // Incoming message that still waits for an acknowledgement: show the prompt instead of the content
            if (viewMode == R.id.left_chat_bubble) {
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                view.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((TextView) view.findViewById(R.id.msg_txt)).setMaxLines(3);
                view.findViewById(R.id.separator).setVisibility(View.GONE);
                attachMentViewLayout = view
                        .findViewById(R.id.without_attach_layout);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(
                        R.id.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.findViewById(R.id.msg_txt).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.ack_message_layout).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.ack_progress_bar).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
                view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);
                // messageAckType 3 and 1 both send the acknowledgement on a tap of the bubble and
                // differ only in the bottom text. Type 2 asks for initials through the icon or the
                // bubble.
                if (message.messageAckType == 3) {
                    view.findViewById(R.id.left_bubble_inner_layout).
                            setOnClickListener(new SendAckClickListener(this, message, attachMentViewLayout));
                    view.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    TextView bottomText = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
                    bottomText.setText(context
                            .getString(R.string.auto_delete_when_recipients_read_it_txt));
                } else if (message.messageAckType == 2) {
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                    view.findViewById(R.id.txt_tap_here).setVisibility(View.GONE);
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    CustomImageView imageView = (CustomImageView) attachMentViewLayout
                            .findViewById(R.id.attachment_preview);
                    imageView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setOnClickListener(new MessageInitialsClickListener(this, message, attachMentViewLayout));
                    view.findViewById(R.id.left_bubble_inner_layout).
                            setOnClickListener(new InitialsAckClickListener(this, message, attachMentViewLayout));
                    imageView.setImageResource(R.drawable.initials);
                } else if (message.messageAckType == 1) {
                    view.findViewById(R.id.left_bubble_inner_layout).
                            setOnClickListener(new SendAckClickListener(this, message, attachMentViewLayout));
                    attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                    view.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    TextView bottomText = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
                    bottomText.setText(context
                            .getString(R.string.require_read_receipt_receiver_txt));
                }
                view.findViewById(R.id.left_bubble_inner_layout).setOnLongClickListener(new AckPromptLongClickListener(this));
                view.findViewById(R.id.left_bubble_inner_layout).setOnTouchListener(new AckPromptTouchListener(this));
                setTimeText(view, message.dateTime);
                setSenderName(view, message);
            }
        } else {
            // Outside selection mode the inner layout's click is cleared. In selection mode, or
            // when the container has no inner layout, left bubbles toggle selection on a tap.
            if (view.findViewById(R.id.left_bubble_inner_layout) != null && !selectionMode) {
                view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);
            } else {
                if (viewMode == R.id.left_chat_bubble) {
                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (selectionMode) {
                                final EngageMMessage tagMsg = (EngageMMessage) v.getTag();
                                toggleMessageSelection(MessageListAdapter.this, tagMsg);
                                notifyDataSetChanged();
                            }
                        }

                    });
                }
            }
            // bubbleUIFileType 1 uses the image container, 2 the file container, 3 the
            // animated-preview container and any other value the text container. The sub-layouts
            // not chosen are hidden.
            if (message.bubbleUIFileType == 1) {
                view.findViewById(R.id.without_attach_layout).setVisibility(
                        View.GONE);
                view.findViewById(R.id.with_file_attach_layout)
                        .setVisibility(View.GONE);
                attachMentViewLayout = view
                        .findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(
                        R.id.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.findViewById(
                        R.id.player_view).setVisibility(
                        View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                setAckBottomMessage(view, message, attachMentViewLayout, viewMode);
                setWrapContentSize(attachMentViewLayout);
                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                this.populateMessageView(message, view, userObj,
                        attachMentViewLayout, viewMode, position);

                if (viewMode == R.id.right_chat_bubble) {
                    // Own video messages keep the left bubble background. Other own attachments
                    // get the right background and hide the video spinner.
                    if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.startsWith("video")) {
                        attachMentViewLayout
                                .setBackgroundResource(R.drawable.left_chat_bubble_background);
                    } else {
                        attachMentViewLayout
                                .setBackgroundResource(R.drawable.right_chat_bubble_background);
                        attachMentViewLayout
                                .findViewById(R.id.progress_bar_play).setVisibility(
                                View.GONE);
                    }
                } else {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.GONE);
            } else if (message.bubbleUIFileType == 2) {
                view.findViewById(R.id.without_attach_layout).setVisibility(
                        View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(
                        View.GONE);
                attachMentViewLayout = view
                        .findViewById(R.id.with_file_attach_layout);
                attachMentViewLayout.findViewById(
                        R.id.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(
                        R.id.gif_priview_img).setVisibility(View.GONE);
                setAckBottomMessage(view, message, attachMentViewLayout, viewMode);
                setWrapContentSize(attachMentViewLayout);
                if (viewMode == R.id.right_chat_bubble) {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                this.populateMessageView(message, view, userObj,
                        attachMentViewLayout, viewMode, position);

            } else if (message.bubbleUIFileType == 3) {

                view.findViewById(R.id.without_attach_layout).setVisibility(
                        View.GONE);
                view.findViewById(R.id.with_file_attach_layout)
                        .setVisibility(View.GONE);
                attachMentViewLayout = view
                        .findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(
                        R.id.player_view).setVisibility(
                        View.GONE);
                attachMentViewLayout.findViewById(
                        R.id.progress_bar_play).setVisibility(
                        View.GONE);
                attachMentViewLayout.setBackgroundResource(0);
                attachMentViewLayout.findViewById(
                        R.id.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                setAckBottomMessage(view, message, attachMentViewLayout, viewMode);

                setWrapContentSize(attachMentViewLayout);
                setTimeText(attachMentViewLayout, message.dateTime);

                TextView tenorIcon = (TextView) attachMentViewLayout.findViewById(R.id.tenor_icon);
                tenorIcon.setVisibility(View.VISIBLE);
                tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.VISIBLE);

                if (viewMode == R.id.left_chat_bubble) {
                    setSenderName(view, message);
                }

                attachMentViewLayout.findViewById(R.id.play_image).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);

                attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);

                SimpleDraweeView gifPreview = (SimpleDraweeView) attachMentViewLayout
                        .findViewById(R.id.gif_priview_img);
                // Reload the GIF only when the view is bound to a different message
                if (gifPreview.getTag() == null ||
                        !gifPreview.getTag().toString()
                                .equalsIgnoreCase(message.toString())) {
                    GenericDraweeHierarchy hierarchy = gifPreview.getHierarchy();
                    hierarchy.setProgressBarImage(R.drawable.gif_loading);
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    // Fresco loads message.toString() as the image URL, plays animations
                    // automatically and keeps the last image if loading fails. The URL string
                    // becomes the tag, so a rebind with the same URL skips the reload.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(message.toString()).setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true).build();
                    gifPreview.setHierarchy(hierarchy);
                    gifPreview.setController(controller);
                    gifPreview.setTag(message.toString());

                    // The click handler is set only when the image reloads; a rebind of the same
                    // message keeps the one set earlier, which reads the message from the tag.
                    attachMentViewLayout.setTag(message);
                    attachMentViewLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            EngageMMessage tagMsg = (EngageMMessage) v.getTag();
                            if(selectionMode) {
                                toggleMessageSelection(MessageListAdapter.this, tagMsg);
                                notifyDataSetChanged();
                            } else {
                                openGifImage(context, tagMsg);
                            }

                        }
                    });
                }

                attachMentViewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longPressed = true;
                        return false;
                    }
                });
                // Same long-press pattern as in setMessageText: the release that ends a long press
                // is consumed, so no click follows it.
                attachMentViewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                            longPressed = false;
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            longPressed = false;
                        }

                        return v.onTouchEvent(event);
                    }
                });
                gifPreview.setVisibility(View.VISIBLE);
                TextView messageText = (TextView) attachMentViewLayout.findViewById(R.id.msg_txt);
                setMessageText(message, messageText);

            } else {
                ((LinearLayout) view.findViewById(R.id.ack_layout)).setVisibility(View.VISIBLE);
                TextView messageText = (TextView) view.findViewById(R.id.msg_txt);
                // In selection mode the whole bubble toggles this message; outside it, any
                // listener left on a recycled view is removed.
                view.setOnClickListener(selectionMode ? new TextMessageSelectClickListener(this, message) : null);
                setMessageText(message, messageText);
                setTimeText(view, message.dateTime);
                if (viewMode == R.id.left_chat_bubble) {
                    setSenderName(view, message);
                }
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = view
                        .findViewById(R.id.without_attach_layout);
                attachMentViewLayout.setTag(message);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.separator).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(
                        R.id.attachment_progress).setVisibility(
                        View.GONE);
                TextView msgText = (TextView) attachMentViewLayout.findViewById(R.id.msg_txt);
                // A recycled view may carry a line cap from an earlier bind, so the cap is lifted
                // for plain text.
                msgText.setMaxLines(Integer.MAX_VALUE);
                view.findViewById(R.id.ack_message_layout).setVisibility(View.GONE);

                // An incoming message the user has already acknowledged keeps the bottom note only
                // for messageAckType 3. Types 1 and 2 hide the note and let the text layout take
                // the full width.
                if (message.haveIAcked && message.messageAckType != 0
                        && !message.sender.equals(Engage.felixId)) {
                    TextView retryForTxtMessage = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
                    retryForTxtMessage.setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(
                            R.id.txt_bottom).setVisibility(
                            View.VISIBLE);
                    if (message.messageAckType == 3) {
                        retryForTxtMessage.setVisibility(View.VISIBLE);
                    } else if (message.messageAckType == 1 || message.messageAckType == 2) {
                        view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        retryForTxtMessage.setVisibility(View.GONE);
                    }
                } else if (message.messageAckType == 3) {
                    attachMentViewLayout.findViewById(
                            R.id.txt_bottom).setVisibility(
                            View.VISIBLE);
                } else {
                    attachMentViewLayout.findViewById(
                            R.id.txt_bottom).setVisibility(
                            View.GONE);
                }
                if (viewMode == R.id.right_chat_bubble) {

                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                setWrapContentSize(attachMentViewLayout);
            }

            // ackStatus drives the delivery icon of own messages. Status 1, which
            // onUploadFileHandled sets when an upload does not succeed, shows the tappable fail
            // layout. Statuses 0 and 4 show the sending icon, and 2 and 3 show the sent and
            // delivered icons together with the time.
            if (viewMode == R.id.right_chat_bubble) {
                final ImageView acknowledgeView = (ImageView) attachMentViewLayout
                        .findViewById(R.id.acknowledge);
                View failLayout = view.findViewById(R.id.fail_visibility_layout);
                // Delivery state of an outgoing message
                switch (message.ackStatus) {

                    case 1:
                        acknowledgeView.setImageResource(0);
                        failLayout.setTag(message);
                        failLayout.setVisibility(View.VISIBLE);
                        failLayout.setOnClickListener(clickListener);
                        break;
                    case 0:
                    case 4:
                        // Audio and video that are still sending are drawn at half opacity; cases
                        // 2 and 3 restore full opacity.
                        if (message.mfile != null && (message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video")))) {
                            attachMentViewLayout.setAlpha(0.5f);
                        }
                        failLayout.setVisibility(View.GONE);
                        acknowledgeView.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));
                        break;
                    case 2:
                        attachMentViewLayout.setAlpha(1.0f);
                        failLayout.setVisibility(View.GONE);
                        boolean isGroupChat = chat.isGroup;
                        acknowledgeView.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        setTimeText(attachMentViewLayout, message.dateTime);
                        break;
                    case 3:
                        failLayout.setVisibility(View.GONE);
                        acknowledgeView.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));
                        setTimeText(attachMentViewLayout, message.dateTime);
                        attachMentViewLayout.setAlpha(1.0f);
                        break;

                }

            }
        }


    }

    /**
     * Shared bandwidth meter. It is given to every new player and to the data sources built with
     * useBandwidthMeter set to true.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(null).build();

    /**
     * Builds a new ExoPlayer for engageMessage, attaches it to playerView and prepares a media
     * source chosen from the URL type. The previous player is released first, so only one video
     * plays at a time. currentView and playingVideoMessage are set before preparing, because
     * onPlayerError and gotResponse read them.
     */
    private void playMedia(SimpleExoPlayerView playerView, String url, EngageMMessage engageMessage, boolean autoPlay, View currentView, boolean playLocalUrl) {
        // Rebinding the row of the video already playing returns without restarting it; the
        // fallback paths pass playLocalUrl true to force a restart.
        if(playingVideoMessage ==engageMessage && !playLocalUrl) {
            return;
        }
        boolean playWhenReady = autoPlay;

        // releasePlayer resets isPlaying on videoMessage. Clearing the field first when it holds
        // this same message keeps the flag of the video about to play.
        if (videoMessage == engageMessage) videoMessage = null;
        releasePlayer();


        dataSourceFactory = createDataSourceFactory(true);
        this.currentView = currentView;
        if(currentView !=null) {
            currentView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
        }
        this.playingVideoMessage = engageMessage;
        videoMessage = engageMessage;


        Handler mainHandler = new Handler();
        DefaultAllocator defaultAllocator = new DefaultAllocator(false, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // The back buffer keeps 5 s, retained from the key frame. Buffering aims for 30 to 45 s,
        // and playback starts or resumes once 1.5 s of data is loaded.
        DefaultLoadControl.Builder defaultLoadControlBuilder = new DefaultLoadControl.Builder()
                .setAllocator(defaultAllocator)
                .setBackBuffer(5000, true)
                .setBufferDurationsMs(30000, 45000, 1500, 1500);
        DefaultLoadControl defaultLoadControl = defaultLoadControlBuilder.build();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        trackSelector = new DefaultTrackSelector(context);

        exoPlayer = ExoPlayerFactory.newSimpleInstance(context,renderersFactory, trackSelector, defaultLoadControl, null, bandwidthMeter);

        eventLogger = new EventLogger(trackSelector);
        // Both the logger and this adapter listen to the player; this adapter reacts in
        // onPlayerError and onPlayerStateChanged.
        exoPlayer.addListener(eventLogger);
        exoPlayer.addAnalyticsListener(eventLogger);
        exoPlayer.addListener(this);

        playerView.setPlayer(exoPlayer);
        exoPlayer.setPlayWhenReady(playWhenReady);

        // With no URL the new player stays attached to the view but is never prepared.
        if(url == null || url.length()==0)
            return;

        Log.d("url is===>",url + "urlType===>"+playbackFormat);

        BaseMediaSource mediaSource;

        Uri uri = Uri.parse(url);
        // ExoPlayer infers the type from the URI, for example from a path ending in .m3u8, which
        // selects the HLS source.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                // Only the HLS source uses the factory that reports to the bandwidth meter; the
                // other sources get a factory without it.
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER:

                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(createDataSourceFactory(false));
                mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
                break;
            default: {
                // An unknown type throws out of playMedia after the new player has already been
                // created and attached.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        exoPlayer.prepare(mediaSource, false, false);
        playerView.setDefaultArtwork(new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context)));



    }

    /**
     * The activity's Application must be an EngageApp. The shared meter is passed only when
     * useBandwidthMeter is true.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((EngageApp) activity.getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }
    Timer progressTimer;

    /**
     * Shorter constructor. It leaves the docs paths, size limits, selectedMessages and audioPlayer
     * at their defaults, and it does not call updateSettings, so ackMode stays empty.
     */
    public MessageListAdapter(ListView listView, Context context, MConversation chat, int[] layouts, View.OnClickListener clickListener,
                              Activity activity, Handler handler) {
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
        // The activity must implement ICacheModifiedListener; any other activity fails here with a
        // ClassCastException.
        this.cacheListener = (ICacheModifiedListener) activity;
        this.inflater = LayoutInflater.from(context);
        // Clearing the compose screen's videoAttchmentsList lets this adapter request video
        // thumbnails again, since populateMessageView skips ids that are already in that list.
        if(activity!=null) {
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        }

        this.notifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();
    }

    /**
     * Full constructor. Besides the shared setup it reads paths and size limits from resources,
     * creates selectedMessages, sets ackMode through updateSettings and creates the first
     * MediaPlayer.
     */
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

        // chat must already be set at this point, because updateSettings reads chat.isGroup.
        updateSettings();

        audioPlayer= new MediaPlayer();
    }


    /**
     * Changes the existing params object and sets it back, so the view requests a new layout. The
     * view must already have layout params.
     */
    private void setWrapContentSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.setLayoutParams(lp);
    }

    /**
     * v must contain a time_txt view; the time is formatted by TimeUtility.formatMessegeTime.
     */
    private void setTimeText(View v, long time) {
        ((TextView) v.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(time));
    }

    /**
     * Sender names appear only in group chats. The current user shows as you_txt in the message
     * text color; others show the first word of fromUserName in their color-table color, and an
     * empty name shows unknownName. One-to-one chats hide the name view.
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
     * Plays the downloaded audio of bubbleUIMessage in row v. It swaps the static wave image for
     * the live wave view and passes the stored file through FileUtility.dycripFile. It then builds
     * a content URI through the file provider on versions above M, or a file URI below.
     * playingIndex is stored in messagePosition and is the bubble layout id that
     * populateMessageView passes in.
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
            File file = new File(FileUtility.dycripFile(new File(bubbleUIMessage.mfile.localStorageDownloadedPath),context));
            boolean exists = file.exists();
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = Utility.getFileProvider(context,file);
            } else {
                uri = Uri.fromFile(file);
            }

            // Cancels the previous amplitude timer, so the old one stops posting to
            // amplitudeHandler.
            if(progressTimer!=null) {
                progressTimer.purge();
                progressTimer.cancel();
            }


            // Any existing player is released and replaced, so each call starts from a fresh
            // MediaPlayer.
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


            // prepare() blocks until the source is ready, and playback starts right after it.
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


            // On completion, stopAudioPlay(false) also resets isPlaying to 0, so the next bind
            // shows the play icon.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    stopAudioPlay(false);


                }
            });


        }
        catch (IOException e) {
            // A file that cannot be read ends in the same stopped state as a finished track.
            e.printStackTrace();
            stopAudioPlay(false);
        }
    }

    /**
     * Compares the natural widths of the message text at 14 sp and the bottom note at 10 sp to
     * size the bubble. measure(0, 0) passes UNSPECIFIED specs, so each width is the unconstrained
     * text width plus padding, with the margins added for the message text.
     */
    private void adjustBubbleWidth(View v, EngageMMessage bubbleUIMessage, View msgLayout) {
        TextView msgTxt = (TextView) msgLayout.findViewById(R.id.msg_txt);
        TextView txtBottom = (TextView) msgLayout.findViewById(R.id.txt_bottom);

        txtBottom.setTextSize(10);
        msgTxt.setTextSize(14);
        setMessageText(bubbleUIMessage,msgTxt);
        msgTxt.measure(0, 0);
        txtBottom.measure(0, 0);
        ViewGroup.MarginLayoutParams lp;

        lp = (ViewGroup.MarginLayoutParams) msgTxt.getLayoutParams();
        float msgTxtWidth = msgTxt.getMeasuredWidth() + msgTxt.getPaddingLeft() + msgTxt.getPaddingRight() + lp.leftMargin + lp.rightMargin;

        float txtBottomWidth = txtBottom.getMeasuredWidth() + txtBottom.getPaddingLeft() + txtBottom.getPaddingRight();

        // bottom text at least as wide as the message text
        if (msgTxtWidth <= txtBottomWidth) {
            // A note at least as wide as the text makes the note wrap. Audio with an ack type gets
            // fixed 220 dp waves and a full-width text layout, while file rows compare their icon
            // row with the note. Example: text 120 px, note 200 px and file row 150 px give 150 <
            // 200, so the text layout wraps.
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

            // A text wider than the note stretches the note to full width. File rows wrap when
            // their icon row measures 0 or is narrower than the text, otherwise they fill.
            // Example: text 300 px with a file row of 0 px gives wrap.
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
     * Animates rows sliding into place after a removal. Before the change it records each visible
     * row's top by getItemId, which here is the position. After the redraw, a one-shot pre-draw
     * listener offsets each child by its old top minus its new top and animates it back to 0 in
     * 300 ms. Example: a row once at 300 px and now at 200 px starts 100 px lower and slides up.
     * The changed view is left out.
     */
    private void animateListChanges(final ListView listView, View changedView)
    {
        final HashMap itemIdTopMap = new HashMap();
        int firstVisPos = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {

            View child = listView.getChildAt(i);
            if(child!=changedView) {

                itemIdTopMap.put(getItemId(firstVisPos + i), child.getTop());
            }
        }

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()       {
            @Override
            public boolean onPreDraw()
            {
                // Removed first, so the offsets are applied for one frame only.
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

    // Messages of two or more lines open in full on click; in selection mode a click toggles the selection.
    private void setMessageClickListener(final TextView msgText, final View msgLayout, final int position) {
        // The position tag tells the deferred branch below whether this is row 0. When the text is
        // already laid out, the line count decides at once; otherwise the check is posted to run
        // after layout.
        msgText.setTag(position);
        Layout layout = msgText.getLayout();
        if (layout != null) {
            final EngageMMessage msg = (EngageMMessage) messageList.get(position);
            View.OnClickListener listener;
            if (layout.getLineCount() >= 2) {
                msgText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(MessageListAdapter.this, msg);
                            notifyDataSetChanged();
                        } else {
                            openMessageViewScreen(Utility.decodeTags(msg.toString()), msg.mfile.name);
                        }
                    }
                });
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(MessageListAdapter.this, msg);
                            notifyDataSetChanged();
                        } else {
                            openMessageViewScreen(Utility.decodeTags(msg.toString()), msg.mfile.name);
                        }
                    }
                };
            } else {
                msgText.setOnClickListener(null);
                if (!selectionMode) {
                    msgLayout.setOnClickListener(null);
                    return;
                }
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(MessageListAdapter.this, msg);
                            notifyDataSetChanged();
                        }
                    }
                };
            }
            msgLayout.setOnClickListener(listener);
        } else {
            // For row 0 the TextView is kept in durationText, and the posted check reads it from
            // there rather than from msgText.
            if (((Integer) msgText.getTag()) == 0) {
                durationText = msgText;
            }
            // the text is not laid out yet, so check its line count once it is
            msgText.post(new Runnable() {
                @Override
                public void run() {
                    TextView textView = position == 0 ? durationText : msgText;
                    // The list may have shrunk before the posted check runs, so the position is
                    // checked against the current size again.
                    if (messageList.size() > 0 && messageList.size() > position) {
                        final EngageMMessage msg = (EngageMMessage) messageList.get(position);
                        Layout textLayout = textView.getLayout();
                        if (textLayout != null && textLayout.getLineCount() >= 2) {
                            msgText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (selectionMode) {
                                        toggleMessageSelection(MessageListAdapter.this, msg);
                                        notifyDataSetChanged();
                                    } else {
                                        openMessageViewScreen(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                    }
                                }
                            });
                            msgLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (selectionMode) {
                                        toggleMessageSelection(MessageListAdapter.this, msg);
                                        notifyDataSetChanged();
                                    } else {
                                        openMessageViewScreen(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                    }
                                }
                            });
                        } else {
                            msgText.setOnClickListener(null);
                            if (selectionMode) {
                                msgLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectionMode) {
                                            toggleMessageSelection(MessageListAdapter.this, msg);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                msgLayout.setOnClickListener(null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts or resumes the auto-delete count-down shown in countTextTxt, whose tag holds the
     * running DeleteCountDownTimer. No tag starts a new timer, and a tag for the same message
     * leaves it running. A tag for another message means the view was recycled: the old timer is
     * stopped and its message stamped with countDownStoppedAt, and this message resumes from its
     * own stamp.
     */
    private void updateCountDown(final TextView countTextTxt,final EngageMMessage msg,View attachMentView,final int position) {
        CountDownTimer cdt;
        Log.d("","Countdown: mTextField.getTag() "+countTextTxt.getTag());
        if (countTextTxt.getTag() == null) {
            Log.d("","Countdown: msg.countDownTime "+msg.countDownTime);
            cdt = new DeleteCountDownTimer(msg.countDownTime, 1000, countTextTxt, msg, attachMentView, position);
        } else {
            DeleteCountDownTimer attachedTimer = (DeleteCountDownTimer) countTextTxt.getTag();
            Log.d("","else Countdown: cdt.messageDeleteType.id "+attachedTimer.message.id+" msg.id "+msg.id);
            if (!TextUtils.equals(attachedTimer.message.id, msg.id)) {
                attachedTimer.message.countDownStoppedAt = System.currentTimeMillis();
                attachedTimer.cancel();
                Log.d("","else Countdown: msg.countDownStoppedAt "+msg.countDownStoppedAt);
                if (msg.countDownStoppedAt > 0) {
                    Log.d("","else Countdown: System.currentTimeMillis() "+System.currentTimeMillis());
                    // Example: countDownTime 30000 ms with the stop 12000 ms ago leaves 18000 ms,
                    // so a new 18 s timer starts. A stop 40000 ms ago gives -10000, and the
                    // message is deleted now.
                    long timeLeft = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);

                    if (timeLeft <= 0) {
                        // The time ran out while the message was off screen. The tag is cleared,
                        // the message is marked deleted, and its downloaded file and DB record are
                        // removed; failures in either removal are swallowed.
                        Log.d("","else Countdown: delete ");
                        // the count down has run out, delete the message
                        countTextTxt.setTag(null);
                        msg.countDownTime = 0;
                        msg.isDeleted = true;
                        notifyDataSetChanged();
                        try {
                            File oldFile = FileUtility.getFile(sdcard_docs_downloaded_path, msg.mfile.name);
                            if (oldFile.exists()) {
                                oldFile.delete();
                            }
                        } catch (Exception ignored) {

                        }
                        SQLiteDatabase db = null;
                        try {
                            db = new DBManager(context).getWritableDatabase();
                            MAMessagesTable.deleteRecord(db,((MModel) msg.conv).id, msg.id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                        return;
                    } else {
                        msg.countDownTime = timeLeft;
                        cdt = new DeleteCountDownTimer(msg.countDownTime, 1000, countTextTxt, msg, attachMentView, position);
                        // resume with the remaining count down time
                    }
                } else {
                    // Without a stop stamp this message never counted down before, so it starts
                    // from its full countDownTime.
                    cdt = new DeleteCountDownTimer(msg.countDownTime, 1000, countTextTxt, msg, attachMentView, position);
                }
            } else {
                return;
            }


        }
        cdt.start();

    }


    /**
     * Hides file_layout for video, image and audio. Other files show their name and, when
     * FileUtility.getFileSize returns a value, the size in brackets; otherwise the size text is
     * hidden. Any exception, such as one from a null mfile, is swallowed and leaves the views as
     * they were.
     */
    private void updateFileLayout(final EngageMMessage msg, final View attachMentView) {
        try {
            int visibilityLayout;
            if (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("video")) {
                visibilityLayout = R.id.file_layout;
            } else if (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("image")) {
                visibilityLayout = R.id.file_layout;
            } else if (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("audio")) {
                visibilityLayout = R.id.file_layout;
            } else {
                attachMentView.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
                attachMentView.findViewById(R.id.file_name_txt).setVisibility(View.VISIBLE);
                String fileSize = FileUtility.getFileSize(msg.mfile.size);
                ((TextView) attachMentView.findViewById(R.id.file_name_txt)).setText(msg.mfile.name);
                if (fileSize != null) {
                    ((TextView) attachMentView.findViewById(R.id.file_size_txt)).setText("(" + fileSize + ")");
                    attachMentView.findViewById(R.id.file_size_txt).setVisibility(View.VISIBLE);
                    return;
                } else {
                    visibilityLayout = R.id.file_size_txt;
                }
            }
            attachMentView.findViewById(visibilityLayout).setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }


    // ack types: 0 none, 1 read receipt, 2 acknowledge, 3 auto delete
    private void updateAckStatus(EngageMMessage msg, View attachMentView,int position,int selectedmsg) {

        // Chooses the acknowledgement footer. Incoming messages show count-downs or read notices.
        // Own messages show counts against one reader in one-to-one chats, or against
        // chat.memberTotalCount in groups, with selected drawables for complete states.
        View acklayout=attachMentView.findViewById(R.id.ack_visibility_layout);

        // The footer is hidden when the message has no ack type, or when it is the user's own
        // message and is not yet sent or delivered (ackStatus other than 2 or 3).
        if(msg.messageAckType==0 ||(msg.sender.equals(Engage.felixId)&&msg.ackStatus!=2&&msg.ackStatus!=3)){
            if(msg.messageAckType==1||msg.messageAckType==0){
                attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            acklayout.setVisibility(View.GONE);
            return;
        }
        acklayout.setVisibility(View.VISIBLE);
        acklayout.setTag(msg.id);
        TextView ack_count_text=(TextView)attachMentView.findViewById(R.id.ack_count_text);
        ack_count_text.setVisibility(View.GONE);
        // Until haveIAcked is set, only the empty layout shows.
        if(!msg.haveIAcked){
            attachMentView.findViewById(R.id.ack_count_text).setVisibility(View.GONE);
            ack_count_text.setText("");
            return;
        }else{
            ((TextView)attachMentView.findViewById(R.id.ack_count_text)).setTextColor(context.getResources().getColor(R.color.grey));

        }
        // txt_bottom comes from attachMentViewLayout, which bindMessageView set for this row, and
        // not from attachMentView.
        TextView txt_bottom = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
        String ack_count;
        TextView ack_txt = (TextView) attachMentView.findViewById(R.id.ack_count_text);
        if(msg.sender!=null&& !msg.sender.equals(Engage.felixId)){
            // For auto-delete messages with a file, the count-down starts only once the download
            // status is 2, which onFileHandled stores on success; before that only the note shows.
            // Messages without a file count down at once.
            if (msg.messageAckType == 3) {
                if (msg.mfile != null) {
                    if (msg.mfile.fileDownloadStatus == 2) {
                        updateCountDown(ack_count_text,msg,attachMentView,position);
                        ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        ack_count_text.setVisibility(View.VISIBLE);
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                        if(msg.mfile!=null&&msg.mfile.contentType!=null&&msg.mfile.contentType.contains("audio")&&msg.messageAckType != 0){
                            attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                            attachMentView.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context,220.0f);
                            attachMentView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220.0f);
                        }
                    }else{
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                    }
                } else {
                    updateCountDown(ack_count_text,msg,attachMentView,position);
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                    ack_count_text.setVisibility(View.VISIBLE);
                    txt_bottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                    txt_bottom.setVisibility(View.VISIBLE);
                    adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                }
                ack_txt.setSelected(false);
            } else if (msg.messageAckType == 1) {
                attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ack_txt.setVisibility(View.GONE);
                // With isReadShow, notified_txt is filled with the first word of fromUserName. The
                // tag is cleared, so any count-down timer that still holds this view stops writing
                // to it.
                if (msg.isReadShow && msg.fromUserName.length() > 0) {
                    int index = msg.fromUserName.indexOf(" ");
                    CharSequence usernametxt;
                    if (index != -1) {
                        usernametxt = msg.fromUserName.substring(0,
                                index);
                    } else {
                        usernametxt = msg.fromUserName;
                    }
                    ack_count_text.setTag(null);
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_all_read_receipt, 0, 0);
                    ack_count_text.setText(String.format(context.getString(R.string.notified_txt), usernametxt));
                    ack_txt.setVisibility(View.VISIBLE);

                }

            }
            acklayout.setOnClickListener(null);
        }else {
            // For own messages, taps on the ack layout go to the owner's clickListener, with the
            // message id as tag.
            acklayout.setOnClickListener(clickListener);
            if (!chat.isGroup) {
                if (msg.messageAckType == 3) {

                    ack_txt.setVisibility(View.VISIBLE);
                    int drawableRes = R.drawable.ack_delete_selector;
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
                    // One-to-one chats count out of 1, so the text reads 0/1 before the peer reads
                    // the message. After reading, str_read_by is followed by the first name of
                    // chat.name for the user's own messages, or by you_txt for others.
                    if (msg.messageAckCount == 0) {
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentView);
                        ack_txt.setSelected(false);
                        txt_bottom.setVisibility(View.VISIBLE);
                        ack_count = msg.messageAckCount + "/1";
                    } else {
                        ack_txt.setSelected(true);
                        ack_count = context.getString(R.string.str_read_by)
                                + (msg.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));
                        ack_txt.setText(ack_count);

                        txt_bottom.setText(context.getString(R.string.refresh_auto_delete_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentView);

                        txt_bottom.setVisibility(View.VISIBLE);
                        return;
                    }


                } else if (msg.messageAckType == 2) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    ack_txt.setVisibility(View.VISIBLE);
                    ((TextView)attachMentView.findViewById(R.id.ack_count_text)).setTextColor(context.getResources().getColor(R.color.grey));
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                    if (msg.messageAckCount == 0) {
                        ack_count = context.getString(R.string.str_acked_by)+" "+msg.messageAckCount + "/1";

                    } else {
                        ack_count = context.getString(R.string.str_acked_by)+" "
                                + (msg.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));


                    }
                } else if (msg.messageAckType == 1) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    ack_txt.setVisibility(View.VISIBLE);
                    int drawableRes = R.drawable.ack_read_receipt_selector;
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
                    if (msg.messageAckCount == 0) {

                        ack_txt.setSelected(false);
                        ack_count = msg.messageAckCount + "/1";
                    } else {
                        ack_txt.setSelected(true);
                        ack_count = context.getString(R.string.str_read_by) + (msg.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));
                    }
                } else return;
            } else {
                // In groups, when both counts are zero the text hides. Counts are out of
                // memberTotalCount: 3 readers of 5 shows 3/5, and 5 of 5 shows str_read_by_all, or
                // str_all_acked for type 2.
                if (msg.messageAckCount == 0 && chat.memberTotalCount == 0) {
                    ack_txt.setVisibility(View.GONE);
                    return;
                } else {
                    ack_txt.setVisibility(View.VISIBLE);
                }
                if (msg.messageAckType == 3) {
                    if (msg.messageAckCount == chat.memberTotalCount) {
                        ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                        ack_txt.setSelected(true);
                        ack_txt.setText(context.getString(R.string.str_read_by_all));

                        txt_bottom.setText(context.getString(R.string.refresh_auto_delete_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                        txt_bottom.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        if (msg.messageAckCount > 0) {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;
                        } else {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;

                        }
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                    }

                } else if (msg.messageAckType == 2) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    TextView ack_test = (TextView) attachMentView.findViewById(R.id.ack_count_text);
                    ack_test.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                    if (msg.messageAckCount != chat.memberTotalCount) {
                        ack_txt.setTextColor(context.getResources().getColor(R.color.grey));
                        ack_count = context.getString(R.string.str_acked_by) + msg.messageAckCount + "/" + chat.memberTotalCount;
                    } else {
                        ack_txt.setTextColor(context.getResources().getColor(R.color.green));
                        ack_count = context.getString(R.string.str_all_acked);
                    }
                    ack_txt.setText(ack_count);
                    return;

                } else if (msg.messageAckType == 1) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);

                    if (msg.messageAckCount == chat.memberTotalCount) {
                        ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                        ack_txt.setSelected(true);
                        ack_count = context.getString(R.string.str_read_by_all);
                    } else {
                        if (msg.messageAckCount > 0) {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_receipt, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;
                        } else {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;

                        }
                    }
                } else return;
            }

            // Types that fall through to here show the count text computed above; the branches
            // that return earlier have already set their own text or hidden it.
            ack_txt.setText(ack_count);
        }



    }

	/**
	 * Fills the attachment part of a bubble; rowView is the sub-layout that bindMessageView chose
	 * and bottomView is the whole bubble. There are three cases: an own upload that started or
	 * ended without success, an attachment with an id, and anything else, which only clears the
	 * text. Each branch sets the click, long-click and touch listeners for the previews it shows.
	 */
	private void populateMessageView(final EngageMMessage message , View bottomView , final EngageUser user, final View rowView ,final int rowViewId, final int pos){
		setTimeText(rowView,message.dateTime);
		TextView messageText = (TextView)rowView.findViewById(R.id.msg_txt);
		ImageView acknowledgeImg = null;
		if(rowViewId== R.id.left_chat_bubble){
			setSenderName(bottomView,message);
		}else if(rowViewId == R.id.right_chat_bubble){
			acknowledgeImg = (ImageView)rowView.findViewById(R.id.acknowledge);
		}
		final CustomImageView attachmentView  = (CustomImageView)rowView.findViewById(R.id.attachment_preview);
		if(message.mfile != null){
			int fileUploadStatus = message.mfile.fileUploadStatus;
			Log.d(TAG, "message: " + message + " , message ackStatus: "+ message.ackStatus + ", fileUploadStatus: " + fileUploadStatus);
		}

		if(attachmentPlaceholder == null)
			attachmentPlaceholder = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));

		// This branch takes any status from 1 except 2. OnUploadStarted sets 1, and
		// onUploadFileHandled sets 2 on success, 3 on failure and 4 on cancel. Example: a failed
		// upload (3) takes this branch, while a finished one (2) falls through to the next.
		if(message.mfile != null && (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2)){

			if(message.mfile != null){
				// contentType must be non-null in this branch.
				if(message.mfile.contentType.startsWith("video")){
					rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
					rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
				}else{
					rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
				}
				// Type 2 shows the message body, type 16 hides the text, and other types show the
				// file name.
				if(message.type == 2){
					setMessageText(message, messageText);
				}else{
					if(message.type == 16){
						messageText.setText("");
						messageText.setVisibility(View.GONE);
					}else{
						messageText.setText(Utility.decodeTags(message.mfile.name));
						messageText.setVisibility(View.VISIBLE);
					}
				}
				updateFileLayout(message, rowView);
				Drawable previewImageDrawable = null;
				
				if(message.mfile != null ){
					previewImageDrawable = message.mfile.previewImage;
					if(message.bubbleUIFileType != 2){
						// Attachments other than files get a rotated, scaled preview decoded from
						// documentUrl. It is bounded by chat_image_max_width on both sides and
						// stored back into previewImage.
						ArrayList<Bitmap> array = FileUtility.getRotatedBitamp(message.mfile.documentUrl);
						if(array != null && array.size()>0){
							Bitmap rotateBitmap = array.get(0);
							Bitmap tempBitmap = FileUtility.createScaledBitmap(new BitmapDrawable(context.getResources(),rotateBitmap).getBitmap(), (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
							previewImageDrawable = new BitmapDrawable(context.getResources(), tempBitmap);
							message.mfile.previewImage = previewImageDrawable;
						}
					}

				}
				
				attachmentView.setTag(message);
				if(previewImageDrawable != null){
					attachmentView.setImageDrawable(previewImageDrawable);
					attachmentView.setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
					
					// File attachments show the file icon at natural size with 20 dp left padding
					// and no audio controls.
					if(message.bubbleUIFileType == 2){
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						attachmentView.clearColorFilter();
					}else{
						attachmentView.setPadding(0,0, 0,0);
					}

					
				}else{
					attachmentView.setPadding(0,0, 0,0);

					// Audio without a preview shows the static wave, 220 dp wide for auto-delete
					// (type 3) and 180 dp otherwise, and 60 dp tall; only incoming bubbles get the
					// orange tint.
					if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.contains("audio")){

						attachmentView.setImageResource(R.drawable.small_wave);
						if(rowViewId == R.id.right_chat_bubble){
							attachmentView.clearColorFilter();
						}else{
							attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
						}
						attachmentView.setVisibility(View.VISIBLE);

						if(message.messageAckType == 3) {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,220);
						}else {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,180);
						}
						attachmentView.getLayoutParams().height = UiUtility.dpToPx(context,60);
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
					}

				}
				attachmentView.setOnClickListener(null);
				
				if(message.bubbleUIFileType == 2){
					rowView.findViewById(R.id.inner_layout).setOnClickListener(null);
				}
				
				String previewURL = message.mfile.documentUrl;
				final LinearLayout downloadProgressBar = rowView.findViewById(R.id.attachment_progress);
				final LinearLayout ackLayout =rowView.findViewById(R.id.ack_layout);
				// Without visible text, the ack row gets fixed margins computed through
				// Utility.convertPixelToDP.
				if (messageText.getVisibility()==View.GONE)
				{
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
					layoutParams.setMargins(Utility.convertPixelToDP(context,30), Utility.convertPixelToDP(context,2), Utility.convertPixelToDP(context,4), 2);
					ackLayout.setLayoutParams(layoutParams);
				}

				// For failed, cancelled or status 1000 uploads with ackStatus 1, the progress
				// hides and the acknowledge icon becomes tappable through clickListener. Otherwise
				// video and audio hide the progress, while other files show it together with a
				// cancel button.
				if(message.mfile.fileUploadStatus == 3 || message.mfile.fileUploadStatus == 1000 || message.mfile.fileUploadStatus == 4){

					if(message.ackStatus == 1 ) {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
						downloadProgressBar.setVisibility(View.GONE);
						message.ackStatus = 1;
						if(acknowledgeImg != null)
						{
							ackLayout.setVisibility(View.VISIBLE);
							acknowledgeImg.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.acknowledge).setTag(message);
							((View)acknowledgeImg.getParent()).setOnClickListener(clickListener);
						}
						if(message.mfile.contentType.startsWith("image") && message.mfile.fileDownloadStatus == 4){
							if(previewImageDrawable==null)
							{
								rowView.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
							}

						}
					}else{
						if(message.mfile.contentType.startsWith("video") || message.mfile.contentType.startsWith("audio")) {
							rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
							rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
							downloadProgressBar.setVisibility(View.GONE);
						} else {
							rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
							downloadProgressBar.setTag(message.viewId);
							// TransactionQManager binds the progress view to message.task, which
							// OnUploadStarted stored.
							TransactionQManager.getInstance().setProgressView(message, message.task, downloadProgressBar);
							downloadProgressBar.setVisibility(View.VISIBLE);
						}
					}
				}else{
					if(message.mfile.contentType.startsWith("video") || message.mfile.contentType.startsWith("audio")) {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
						rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
						downloadProgressBar.setVisibility(View.GONE);
					} else {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
						downloadProgressBar.setTag(message.viewId);
						TransactionQManager.getInstance().setProgressView(message, message.task, downloadProgressBar);
						downloadProgressBar.setVisibility(View.VISIBLE);
					}
				}

				rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				// Cancel removes the message from the transfer queue through
				// handleUploadCancelFlow.
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleUploadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
				// In selection mode the preview toggles selection and uses the shared long-press
				// pattern.
				if(selectionMode)	
				{
					attachmentView.setTag(message);
					attachmentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(selectionMode)
							{
								EngageMMessage com = (EngageMMessage)v.getTag();
								toggleMessageSelection(MessageListAdapter.this, com);
								notifyDataSetChanged();
							}
	
						}
					});
	
					attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed=true;
							return false;
						}
					});
					
					attachmentView.setOnTouchListener(new View.OnTouchListener()
					{
	
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
					});
				
				}
				
				return;
			}
			attachmentView.setOnClickListener(null);
			return;
		}

		// Attachments with an id; mfile.id must be non-null here.
		if((message.mfile != null && message.mfile.id.length()!=0))
		{		
			if(message.type == 2){
				setMessageText(message, messageText);
			}else{
				if(message.type == 16){
					messageText.setText(" ");
					messageText.setVisibility(View.GONE);
				}else{
					messageText.setText(message.mfile.name);
					messageText.setVisibility(View.VISIBLE);
				}
			}
			// Click handling depends on the laid-out line count, so setMessageClickListener may
			// defer the decision until after layout.
			setMessageClickListener(messageText,rowView.findViewById(R.id.msg_txt_layout), pos);

			messageText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					longPressed=true;
					return false;
				}
			});

			messageText.setOnTouchListener(new View.OnTouchListener()
			{
	
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
					{
						// consume the release that ends a long press
						longPressed=false;
						return true;
					}
					else if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						longPressed=false;
					}
					
					return v.onTouchEvent(event);
				}
			});				

			Drawable previewImageDrawable = null;
			String previewURL = "";
			if(message.mfile!=null){ 
				previewImageDrawable = message.mfile.previewImage;
				previewURL = message.mfile.documentUrl;
				
				// For video the preview is forced to null, so the video branch below always
				// handles it. The spinner and conversion text show while the server still has no
				// preview URL and a conversion was requested.
				if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.startsWith("video")) {

					if(message.mfile.docPreviewUrl.length()==0 && message.isVideoConversionShow) {
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
					}
					else
					{
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
					}
	        		previewImageDrawable = null;
	        	}else {
					rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
					rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
				}

				updateFileLayout(message, rowView);
			}

			// A cached preview is shown directly. For uploaded images not yet downloaded (status
			// -1), a tap opens the local view copy when one exists, and the file may be queued for
			// download.
			if(previewImageDrawable!=null){
				attachmentView.setImageDrawable(previewImageDrawable);
				attachmentView.setVisibility(View.VISIBLE);
				if(message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1){
					imageViewRef = new SoftReference<CustomImageView>(attachmentView); 
					if(message.mfile.contentType!= null && message.mfile.contentType.startsWith("image")) {
						attachmentView.setTag(message);
						
						attachmentView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String LocalStorageViewPath = message.mfile.localStorageViewPath;
								if(LocalStorageViewPath!=null && LocalStorageViewPath.length() > 0 && !message.mfile.isDownloaded)
								{
									if( BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null ){
										BaseActivity.baseIntsance.get().isActivityPerformed = true;
									}
									MFile resAttachment=message.mfile;
									FileUtility.openAttachmentWithFileFormat(resAttachment.localStorageViewPath, FileUtility.getExtentionOfFile(resAttachment.name), context,0, null, message.mfile.contentType);
									
								}
								
							}
						});
						
						if(previewURL != null && previewURL.trim().length() != 0){
							
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
							
							try {
								MFile attachment = (MFile)DocsCache.masterDocsList.get(((MModel)message.mfile).id);
								
								if(attachment == null){
									attachment = message.mfile;
									DocsCache.masterDocsList.put(attachment.id, attachment);
								}
								// Downloads are queued only when images may be shown and
								// isBoxStorageEnabled is false. Online, statuses below 0 or equal
								// to 3 qualify; offline, only files already marked as downloaded
								// do. A download started from a notification is not queued again
								// here.
								if(Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)){
									if(Utility.isNetworkAvailable(context) && (attachment.fileDownloadStatus < 0  || attachment.fileDownloadStatus == 3) && !attachment.isFileDownloadingFromNotification){
										DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true );
										TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
									}else if(!Utility.isNetworkAvailable(context) && attachment.fileDownloadStatus < 0 && attachment.isDownloaded && !attachment.isFileDownloadingFromNotification ){
										DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef,true);
										TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
									}
								}
							} catch (Exception e2) {
								e2.printStackTrace();
								attachmentView.setImageDrawable(attachmentPlaceholder);
							}
						}

					}
				}			
			}else if( message.mfile!=null ) {


				imageViewRef = new SoftReference<CustomImageView>(attachmentView);
				String attachmentContentType = message.mfile.contentType;
				// Without a cached preview, audio and other files, video, and images take separate
				// branches.
				if(attachmentContentType != null && !attachmentContentType.startsWith("image") && !attachmentContentType.startsWith("video")){
					ImageView audioPlayBtn = (ImageView)rowView.findViewById(R.id.audio_play_btn);
					if(attachmentContentType.contains("audio")) {
						attachmentView.setPadding(0,0, 0,0);
						if(message.messageAckType == 3) {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,220);
						}else {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,180);
						}
						attachmentView.setImageResource(R.drawable.small_wave);
						attachmentView.getLayoutParams().height = UiUtility.dpToPx(context,60);
						int ackStatus = message.ackStatus;
						// Audio that is not on the device yet is queued for download first
						if((ackStatus == 2 || ackStatus == 3) && Utility.isNetworkAvailable(context)
								&& (message.mfile.fileDownloadStatus < 0 || message.mfile.fileDownloadStatus == 3)
								&& !message.mfile.isFileDownloadingFromNotification
								&& (message.mfile.localStorageDownloadedPath == null || message.mfile.localStorageDownloadedPath.isEmpty())) {
							// extra[1] is null because audio has no preview view to update when
							// the download ends.
							DownloadTransaction transaction = getDownloadFileTransaction(message, null, true);
							TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
							if(rowViewId == R.id.right_chat_bubble){
								attachmentView.clearColorFilter();
							}else{
								attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
							}
							attachmentView.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							audioPlayBtn.setVisibility(View.GONE);
						} else if(message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {
							audioPlayBtn.setVisibility(View.VISIBLE);
							// isPlaying 1 marks the active track: playback starts unless this
							// message is already playing, in which case the row is reattached to
							// the running player; the position is remembered. isPlaying 2
							// leaves the current views untouched, and any other value shows the
							// idle play state.
							if(message.isPlaying == 1) {
								attachmentView.setImageResource(0);
								attachmentView.setImageDrawable(null);
								attachmentView.setVisibility(View.GONE);
								audioPlayBtn.setImageResource(rowViewId == R.id.right_chat_bubble ? R.drawable.pause_white : R.drawable.pause_grey);
								if(playingMessage != message || audioPlayer == null) {
									releasePlayer();
									playAudio(rowView, message, rowViewId);
								} else {
									itemView = rowView;
									waveFormView = (WaveFormView) rowView.findViewById(R.id.waveView);
									waveFormView.setVisibility(View.VISIBLE);
									attachmentPreview = attachmentView;
									audioPlayButton = audioPlayBtn;
								}
								playingItemPosition = pos;
							} else if(message.isPlaying != 2) {
								audioPlayBtn.setImageResource(rowViewId == R.id.right_chat_bubble ? R.drawable.play_white : R.drawable.play_grey);
								if(rowViewId == R.id.right_chat_bubble){
									attachmentView.clearColorFilter();
								}else{
									attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
								}
								attachmentView.setVisibility(View.VISIBLE);
								rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							}
						}
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
					} else {
						attachmentView.clearColorFilter();
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						attachmentView.setImageResource(0);
						// The icon is cached in previewImage, so the next bind of this message
						// takes the cached-preview branch.
						message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
					}
				}else if(attachmentContentType != null && attachmentContentType.startsWith("video")) {
					String streamingUrl = message.mfile.docPreviewUrl;
					String attachID = message.mfile .id;
					previewImageDrawable = message.mfile.previewImage;
					if(previewImageDrawable == null) {
						previewImageDrawable = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
					}

					if(message.mfile.docPreviewUrl != null && message.mfile.docPreviewUrl.length() == 0 && message.isVideoConversionShow){
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
					}else{
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
					}
					// Thumbnail requests go out once per attachment id for the compose screen,
					// tracked in videoAttchmentsList, and only while docPreviewUrl is empty.
					if((Utility.getObjectLocationinVector(((MAComposeScreen)activity).videoAttchmentsList, attachID) == -1) && streamingUrl.length() == 0) {
						((MAComposeScreen)activity).videoAttchmentsList.add(attachID);
						if(message.isVideoConversionShow) {
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						}else {
							rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
						}
						RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
					}
					else {


						if(message.mfile.docPreviewUrl != null && message.mfile.docPreviewUrl.length() == 0 && message.isVideoConversionShow){
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
						}else{
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
						}
					}
					// previewImage must be a BitmapDrawable. While it is still the blank
					// placeholder and a preview URL exists, CustomImageView loads the URL with a
					// ModelDataHolder of type -100, which ImageAvailableFor(ModelDataHolder,
					// String) turns into a cached preview.
					Bitmap previewImgBitmap = ((BitmapDrawable)previewImageDrawable).getBitmap();
					Bitmap placeholderImgBitmap = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();
					if(streamingUrl.length()!=0 && previewImgBitmap!=null && placeholderImgBitmap !=null && (previewImgBitmap.equals(placeholderImgBitmap) || previewImgBitmap == placeholderImgBitmap)) {
						attachmentView.setTag(message);
						ModelDataHolder holder = new ModelDataHolder(((MModel)message.mfile).id, -100 );
						streamingUrl = streamingUrl.replaceAll(" ", "%20");
						try {
							attachmentView.setImageURL(new URL(streamingUrl),streamingUrl,true,attachmentPlaceholder,notifierRef.get(),holder, imageViewRef.get(),true,"");
							attachmentView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							attachmentView.setImageDrawable(attachmentPlaceholder);
							attachmentView.setVisibility(View.VISIBLE);
						}
					}else if(previewImageDrawable != null){
						attachmentView.setImageDrawable(previewImageDrawable);
						attachmentView.setVisibility(View.VISIBLE);
					}
					SimpleExoPlayerView videoPreviewView = ((SimpleExoPlayerView)rowView.findViewById(R.id.player_view));
					// isPlaying 1 plays inline from mobileStreamingUrl once that URL is known, and
					// first requests it if it is still empty.
					if(message.isPlaying == 1) {

						if((Utility.getObjectLocationinVector(((MAComposeScreen)activity).videoAttchmentsList, attachID) == -1)
								&& message.mfile.mobileStreamingUrl!= null && message.mfile.mobileStreamingUrl.length()==0) {
							((MAComposeScreen)activity).videoAttchmentsList.add(attachID);
							RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
						} else if(message.mfile.mobileStreamingUrl!= null && message.mfile.mobileStreamingUrl.length()!=0) {

							currentVideoPlayingPostion = pos;
							stopAudioPlay(false);
							playMedia(videoPreviewView, message.mfile.mobileStreamingUrl,message,true,rowView,false);
							videoPreviewView.setVisibility(View.VISIBLE);
							attachmentView.setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							videoPreviewView.requestFocus();
							videoPreviewView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
							// The full-screen button carries the message. A tap clears isPlaying
							// and opens StreamingView with the URLs, the ids and the current
							// position, using request code 4000.
							videoPreviewView.findViewById(R.id.exo_full_screen).setTag(message);
							videoPreviewView.getVideoSurfaceView().setVisibility(View.VISIBLE);
							videoPreviewView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EngageMMessage msg = (EngageMMessage) v.getTag();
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
										int windowIndex = exoPlayer.getCurrentWindowIndex();
										// The position is passed only when the window is seekable
										// and is clamped to at least 0; otherwise the fixed
										// constant shown is passed instead.
										i.putExtra("seekTo", exoPlayer.isCurrentWindowSeekable() ? Math.max(0L, exoPlayer.getCurrentPosition()) : -9223372036854775807L);
										i.putExtra("seekWindow", windowIndex);
										i.putExtra("image",msg.mfile.docPreviewUrl);
									}
									if( BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null ){
										BaseActivity.baseIntsance.get().isActivityPerformed = true;
									}
									activity.startActivityForResult(i, 4000);
								}
							});
						}else {
							videoPreviewView.setVisibility(View.GONE);
						}
					}else if(message.isPlaying == 2){
						videoPreviewView.setVisibility(View.GONE);
						attachmentView.setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
					}else {
						// A conversion the user was waiting for has produced a preview URL, so
						// playback starts by itself and isVideoConversionShow is cleared, which
						// makes this happen only once.
						if(message.isVideoConversionShow && message.mfile.docPreviewUrl != null && message.mfile.docPreviewUrl.length() != 0){
							message.isVideoConversionShow = false;
							currentVideoPlayingPostion = pos;
							stopAudioPlay(false);
							playMedia(videoPreviewView, message.mfile.mobileStreamingUrl, message, true, rowView, false);
							message.isPlaying = 1;
							videoPreviewView.setVisibility(View.VISIBLE);
							attachmentView.setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							videoPreviewView.requestFocus();
							videoPreviewView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
							videoPreviewView.findViewById(R.id.exo_full_screen).setTag(message);
							videoPreviewView.getVideoSurfaceView().setVisibility(View.VISIBLE);
							videoPreviewView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EngageMMessage msg = (EngageMMessage) v.getTag();
									msg.isPlaying = 0;
									Intent i = new Intent(activity.getApplicationContext(), StreamingView.class);
									i.putExtra("videoURL", msg.mfile.videoUrl);
									i.putExtra("url", msg.mfile.documentUrl);
									i.putExtra("content_type", msg.mfile.contentType);
									i.putExtra("file_name", msg.mfile.name);
									i.putExtra("streamingUrl", msg.mfile.mobileStreamingUrl);
									i.putExtra("previewURL", msg.mfile.docPreviewUrl);
									i.putExtra("convId",((MModel) msg.conv).id);
									i.putExtra("messageId", msg.id);
									if (exoPlayer != null) {
										int windowIndex = exoPlayer.getCurrentWindowIndex();
										i.putExtra("seekTo", exoPlayer.isCurrentWindowSeekable() ? Math.max(0L, exoPlayer.getCurrentPosition()) : -9223372036854775807L);
										i.putExtra("seekWindow", windowIndex);
										i.putExtra("image",msg.mfile.docPreviewUrl);
									}

									if( BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null ){
										BaseActivity.baseIntsance.get().isActivityPerformed = true;
									}
									activity.startActivityForResult(i,4000);
									// This full-screen path also releases the inline player after
									// starting the new screen.
									releasePlayer();
								}
							});
						}else {
							videoPreviewView.setVisibility(View.GONE);
							videoPreviewView.getVideoSurfaceView().setVisibility(View.GONE);
							attachmentView.setVisibility(View.VISIBLE);
						}

					}

				}else{
					//Default or generalized image
					attachmentView.setImageDrawable(attachmentPlaceholder);
					// Images and other types without a preview show the placeholder and may queue
					// a download under the same rules as the cached-preview branch.
					attachmentView.setVisibility(View.VISIBLE);

					attachmentView.setTag(message);
					
					if(previewURL != null && previewURL.trim().length() != 0 ){
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
						try {
							MFile attachment = (MFile)DocsCache.masterDocsList.get(((MModel)message.mfile).id);
							if(attachment == null){
								attachment = message.mfile;
								DocsCache.masterDocsList.put(attachment.id, attachment);
							}
							if(Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)){
								if(Utility.isNetworkAvailable(context) && (attachment.fileDownloadStatus < 0  || attachment.fileDownloadStatus == 3) && !attachment.isFileDownloadingFromNotification){
									DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true );
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								}else if(!Utility.isNetworkAvailable(context) && attachment.isDownloaded && attachment.fileDownloadStatus < 0 && !attachment.isFileDownloadingFromNotification){
									DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true );
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								}
							}
						} catch (Exception e2) {
							e2.printStackTrace();
							attachmentView.setImageDrawable(attachmentPlaceholder);
						}
					}
				}
			}

			final LinearLayout downloadProgressBar = rowView.findViewById(R.id.attachment_progress);
			LinearLayout ackLayout =rowView.findViewById(R.id.ack_layout);
			if (messageText.getVisibility()==View.GONE)
			{
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
				layoutParams.setMargins(Utility.convertPixelToDP(context,30), Utility.convertPixelToDP(context,2), Utility.convertPixelToDP(context,4), 2);
				ackLayout.setLayoutParams(layoutParams);
			}

			// Status -1 means not yet downloaded: a tap downloads or opens the file through
			// handleDownloadFlow, and the cancel button is hidden but still wired.
			if(message.mfile.fileDownloadStatus == -1){
				downloadProgressBar.setVisibility(View.GONE);
				ackLayout.setVisibility(View.VISIBLE);
				if(acknowledgeImg != null)
					acknowledgeImg.setVisibility(View.VISIBLE);
				attachmentView.setTag(message);
				attachmentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectionMode)
						{
							toggleMessageSelection(MessageListAdapter.this, message);
							notifyDataSetChanged();
						}
						else if(!Utility.canShowImage(context)){ 
							UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
						} else {
							handleDownloadFlow(v);
							
							if(!message.sender.equals(Engage.felixId)) {
								if (message.messageAckType == 3 && message.mfile != null) {
									if(message.mfile.contentType.startsWith("video"))
									{
										// Video auto-delete messages are marked as downloaded (2)
										// on a tap, so later updateAckStatus binds take the
										// count-down branch for them too.
										message.mfile.fileDownloadStatus=2;
										
									}
									// The count-down starts right away on the bubble's ack text.
									updateCountDown((TextView) bottomView.findViewById(R.id.ack_count_text), message, bottomView, pos);
									((TextView)bottomView.findViewById(R.id.ack_count_text)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
									((TextView)bottomView.findViewById(R.id.ack_count_text)).setVisibility(View.VISIBLE);
								}
							}
							
						} 
					}
				});

				attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						longPressed = true;
						return false;
					}
				});
				
				attachmentView.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
						{
							// consume the release that ends a long press
							longPressed=false;
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							longPressed=false;
						}
						
						return v.onTouchEvent(event);
					}
				
				});
				
				// For file attachments, the row with icon and name also opens the file, and the
				// audio button stays hidden for files that are not audio.
				if(message.bubbleUIFileType == 2){
					if(message.mfile.contentType != null && !message.mfile.contentType.contains("audio")){
						attachmentView.clearColorFilter();
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						attachmentView.setImageResource(0);
						message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
						attachmentView.setVisibility(View.VISIBLE);
					}
					
					rowView.findViewById(R.id.inner_layout).setTag(message);
					rowView.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (selectionMode)
							{
								EngageMMessage com= (EngageMMessage)v.getTag();
								toggleMessageSelection(MessageListAdapter.this, com);
								notifyDataSetChanged();
							}
							else if(!Utility.canShowImage(context)){ 
								UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
							}else { 
								EngageMMessage msg = (EngageMMessage)v.getTag();
								String contentType = msg.mfile.contentType;
								if(msg.bubbleUIFileType == 2 && contentType !=null && !contentType.contains("audio"))
									rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

								handleDownloadFlow(v);
							}
						}
					});

					rowView.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed = true;
							return false;
						}
					});
					
					rowView.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
						
					});
				}
				
				rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
			}else if(message.mfile.fileDownloadStatus == 1){
				
				rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
				if (message.mfile.contentType != null
						&& message.mfile.contentType.startsWith("image")
						&& message.mfile.isDownloaded) {
					rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
					downloadProgressBar.setVisibility(View.GONE);
					ackLayout.setVisibility(View.VISIBLE);
					if(acknowledgeImg != null)
						acknowledgeImg.setVisibility(View.VISIBLE);
				} else {
					if(message.mfile.fromUserId.equals(Engage.felixId) && message.mfile.fileUploadStatus == 2 && message.mfile.contentType != null && message.mfile.contentType.startsWith("image")) {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
						downloadProgressBar.setVisibility(View.GONE);
						ackLayout.setVisibility(View.VISIBLE);
						if(acknowledgeImg != null)
							acknowledgeImg.setVisibility(View.VISIBLE);
					}
					else{
						if (message.mfile.contentType != null && message.mfile.contentType.contains("audio")) {
							rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
							downloadProgressBar.setPadding(0,0,0,0);
						} else	{
								if(message.bubbleUIFileType == 2)
									downloadProgressBar.setPadding(20,0,0,0);
								else
									downloadProgressBar.setPadding(0,0,0,0);
							}
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
						ackLayout.setVisibility(View.VISIBLE);
						downloadProgressBar.setTag(message.viewId);
						TransactionQManager.getInstance().setDownloadProgressView(message, message.task, downloadProgressBar);
						downloadProgressBar.setVisibility(View.VISIBLE);
					}
					
					if(message.bubbleUIFileType == 2){
						if(message.mfile.contentType != null && !message.mfile.contentType.contains("audio")){
							attachmentView.clearColorFilter();
							attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
							attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
							rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
							attachmentView.setImageResource(0);
							message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
							attachmentView.setImageDrawable(message.mfile.previewImage);
							attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
							attachmentView.setVisibility(View.VISIBLE);
						} else {
							

							attachmentView.setPadding(0,0, 0,0);
							if(message.messageAckType == 3)
							{
								rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
								attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,220);
							}
							else
							{
								rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
								attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,180);
							}
							
							attachmentView.setImageResource(R.drawable.small_wave);
							attachmentView.getLayoutParams().height = UiUtility.dpToPx(context,60);
							rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
							if(rowViewId == R.id.right_chat_bubble){
								attachmentView.clearColorFilter();
							}else{
								attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
							}
							attachmentView.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);

						}
						
					}
				}
				
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
				
				attachmentView.setTag(message);
				if(selectionMode)	
				{
					attachmentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(selectionMode)
							{
								EngageMMessage com = (EngageMMessage)v.getTag();
								toggleMessageSelection(MessageListAdapter.this, com);
								notifyDataSetChanged();
							}
	
						}
					});

					attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed=true;
							return false;
						}
					});
					
					attachmentView.setOnTouchListener(new View.OnTouchListener()
					{
		
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
					});
				
				}
				else
				{
					attachmentView.setOnClickListener(null);
				}
			}else{
				rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
				if(message.mfile.fileDownloadStatus == 4 && message.mfile.contentType.startsWith("image") && previewImageDrawable==null)
					rowView.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
				// download cancel icon is always gone
				rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				ackLayout.setVisibility(View.VISIBLE);
				if(acknowledgeImg != null)
					acknowledgeImg.setVisibility(View.VISIBLE);
				attachmentView.setVisibility(View.VISIBLE);
				
				attachmentView.setTag(message);
				attachmentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (selectionMode)
						{
							EngageMMessage com= (EngageMMessage)v.getTag();
							toggleMessageSelection(MessageListAdapter.this, com);
							notifyDataSetChanged();
						}
						else if(!Utility.canShowImage(context)){ 
							UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
						}else{
							EngageMMessage msg = (EngageMMessage)v.getTag();
							String contentType = msg.mfile.contentType;
							if(msg.bubbleUIFileType == 2 && contentType !=null && !contentType.contains("audio"))
								rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

							handleDownloadFlow(v);
						}
						
					}
				});

				attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						longPressed=true;
						return false;
					}
				});
				
				attachmentView.setOnTouchListener(new View.OnTouchListener()
				{
	
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
						{
							// consume the release that ends a long press
							longPressed=false;
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							longPressed=false;
						}
						
						return v.onTouchEvent(event);
					}
				});

				if(message.bubbleUIFileType == 2){
					if(message.mfile.contentType != null && !message.mfile.contentType.contains("audio")){
						attachmentView.clearColorFilter();
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						attachmentView.setImageResource(0);
						message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
						attachmentView.setVisibility(View.VISIBLE);
					} 
					
					rowView.findViewById(R.id.inner_layout).setTag(message);
					rowView.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (selectionMode)
							{
								toggleMessageSelection(MessageListAdapter.this, message);
								notifyDataSetChanged();
							}
							else if(!Utility.canShowImage(context)){ 
								UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
							}else {
								EngageMMessage msg = (EngageMMessage)v.getTag();
								String contentType = msg.mfile.contentType;
								if(msg.bubbleUIFileType == 2 && contentType !=null && !contentType.contains("audio"))
									rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

								handleDownloadFlow(v);
							}
						}
					});

					rowView.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed = true;
							return false;
						}
					});
					
					rowView.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
						
					});
				}
				
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
			}		
			// While its video plays inline, the still preview stays hidden.
			if(message.mfile.contentType!= null && message.mfile.contentType.startsWith("video") && message.isPlaying == 1){
				attachmentView.setVisibility(View.GONE);
			}else {
				attachmentView.setVisibility(View.VISIBLE);
			}
			return;
			}
		else
		{
			// Without an attachment id only the text is cleared.
			messageText.setText("");
		}
	}


    /**
     * extraInfo is the array built in getDownloadFileTransaction, so index 0 is the message.
     * Status 1, viewId and task let populateMessageView bind the progress view on the next
     * refresh. Transcript mode is turned off, so that refresh keeps the scroll position.
     */
    @Override
    public void onDownloadStarted(Object threadObject, Object viewId) {
        Log.d(TAG, "onDownloadStarted() BEGIN");
        ThreadTask task = (ThreadTask) threadObject;
        Object[] extraInfo = (Object[]) task.threadModel.getTransaction().extraInfo;
        EngageMMessage message = (EngageMMessage) extraInfo[0];

        message.mfile.fileDownloadStatus = 1;
        message.viewId = (Integer) viewId;
        message.task = task;
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        sendRefreshMessage();
        Log.d(TAG, "onDownloadStarted() END");
    }

    @Override
    public void OnDownloadSuccess() {
        Log.d(TAG, "OnDownloadSuccess() BEGIN");
        sendRefreshMessage();
        Log.d(TAG, "OnDownloadSuccess() END");
    }

    /**
     * Codes 1003 and 3 get the same user messages as in onFileHandled, and any failure still
     * triggers a refresh.
     */
    @Override
    public void OnDownloadFailure(String failureReason) {
        Log.d(TAG, "OnDownloadFailure() BEGIN");
        if (failureReason.equals("1003"))
            handler.sendMessage(handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL)));
        else if (failureReason.equalsIgnoreCase("3")) {
            handler.sendMessage(handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception)));
        }
        sendRefreshMessage();
        Log.d(TAG, "OnDownloadFailure() END");
    }

    @Override
    public void OnDownloadCancel() {
        Log.d(TAG, "OnDownloadCancel() BEGIN");
        sendRefreshMessage();
        Log.d(TAG, "OnDownloadCancel() END");
    }

    /**
     * Unlike downloads, the upload transaction's extraInfo is the message itself and not an array.
     */
    @Override
    public void OnUploadStarted(Object threadObject, Object viewId) {
        ThreadTask task = (ThreadTask) threadObject;
        EngageMMessage message = (EngageMMessage) task.threadModel.getTransaction().extraInfo;

        message.mfile.fileUploadStatus = 1;

        message.viewId = (Integer) viewId;
        message.task = task;
        sendRefreshMessage();
    }


    @Override
    public void OnUploadFailure(String failureReason) {
        Log.d(TAG, "OnUploadFailure(): BEGIN");
        sendRefreshMessage();
        Log.d(TAG, "OnUploadFailure(): END");
    }

    @Override
    public void OnUploadCancel() {
        Log.d(TAG, "OnUploadCancel(): BEGIN");
        sendRefreshMessage();
        Log.d(TAG, "OnUploadCancel(): END");

    }


    /**
     * Upload results are handled in onUploadFileHandled; this callback only logs.
     */
    @Override
    public void OnUploadSuccess(Object result) {
        Log.d(TAG, "OnUploadSuccess(): BEGIN");


        Log.d(TAG, "OnUploadSuccess(): END");
    }

    /**
     * Also counts messages marked deleted, which getView renders as hidden 1 pixel rows.
     */
    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public EngageMMessage getItem(int position) {
        return (EngageMMessage) messageList.get(position);
    }

    /**
     * The id is the position, and animateListChanges keys row tops by it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows the decoded body, or hides the view when the body is empty, when the type is 16, or
     * when bubbleUIFileType is 3. Links are detected after the text is set, and the tag holds the
     * message for the click handler, which only toggles selection.
     */
    private void setMessageText(EngageMMessage message, TextView messageView) {
        String messageText = Utility.decodeTags(message.toString());

        if (messageText == null || message.type == 16 || message.bubbleUIFileType == 3)
            messageText = "";


        if (messageText.length() == 0) {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        }

        messageView.setTag(message);


        Linkify.addLinks(messageView, Linkify.ALL);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EngageMMessage eMessage = (EngageMMessage) view.getTag();
                if (selectionMode) {
                    toggleMessageSelection(MessageListAdapter.this, eMessage);
                    notifyDataSetChanged();
                }

            }
        });

        messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;

                return false;
            }
        });

        // Swallow the ACTION_UP that ends a long press so it does not also count as a click
        messageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (longPressed) {
                        longPressed = false;
                        return true;
                    }
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }

                return view.onTouchEvent(motionEvent);
            }
        });
    }


    /**
     * Only a view tagged with an EngageMMessage cancels anything; other tags are ignored.
     */
    protected void handleUploadCancelFlow(View view) {
        if (view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) view.getTag();
            TransactionQManager.getInstance().removeMessage(message);
        }
    }

    /**
     * These helpers share selectedMessages. getToBeDeleteMessage returns the list itself, so
     * callers see later toggles.
     */
    public void addToBeDeleteMessage(EngageMMessage message) {
        selectedMessages.add(message);
    }

    public void clearToBeDeleteMessage() {
        selectedMessages.clear();

    }

    public ArrayList<EngageMMessage> getToBeDeleteMessage() {
        return selectedMessages;
    }

    /**
     * The paths are the temp and downloaded folders. extra holds the message and the preview
     * reference, which onDownloadStarted and onFileHandled read back as indexes 0 and 1; isVideo
     * is the last flag.
     */
    protected DownloadTransaction getDownloadFileTransaction(EngageMMessage message, SoftReference<CustomImageView> imageViewRef, boolean isVideo) {
        String paths[] = new String[]{sdcard_docs_temp_path, sdcard_docs_downloaded_path};
        boolean flags[] = {false, false, true, false,isVideo};
        Object extra[] = {message, imageViewRef};
        return new DownloadTransaction(284,
                paths, fileDownloadListener, extra, flags);
    }

    public IFileUploadListener getAdapterContext() {
        return this.fileUploadListener;
    }

    /**
     * Sets isActivityPerformed on the base activity before launching, then applies the activity
     * transition.
     */
    private void openMessageViewScreen(String message, String headerName){
        Intent intent = new Intent(activity, MessageViewScreen.class);
        intent.putExtra("message", message);
        intent.putExtra("headerName", headerName);
        if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        activity.startActivity(intent);
        UiUtility.startActivityTransition(activity);
    }

    /**
     * Refresh requests go through the owner's handler as what 2 with the -132 pair, instead of
     * calling notifyDataSetChanged here; sendUpdateMessage posts the -211 pair, and error text is
     * posted as what -1 with arg1 -162.
     */
    private void sendRefreshMessage() {
        Message msg = handler.obtainMessage(2, -132, -132);
        handler.sendMessage(msg);
    }


    final void sendUpdateMessage() {
        Message msg = handler.obtainMessage(2, -211, -211);
        handler.sendMessage(msg);
    }

    public void clean() {
    }


    /**
     * Only holders of type -1 are used. A colleague found in the cache gets the image, which is
     * copied to Engage.myUser for the current user; otherwise a one-to-one conversation named by
     * otherAssociatedId gets it. Group conversations and unknown ids return without a redraw.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder data, Drawable image) {
        if (data != null && data.type == -1) {
            if ((MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() > 0)
                    && data.id != null) {

                //call for collegues cache

                EngageUser user = MAColleaguesCache.getInstance().getColleague(data.id);
                if (user != null) {
                    user.profileImage = image;
                    if (user.id.equals(Engage.felixId) && Engage.myUser != null) {
                        Engage.myUser.profileImage = image;
                    }

                } else return;


            } else if (data.otherAssociatedId != null) {
                MConversation chat = MAConversationCache.getInstance().master.get(data.otherAssociatedId);
                if (chat == null)
                    return;
                if (!chat.isGroup)
                    ((SingleUserConversation) chat).profileImage = image;
                else return;

            } else return;

            notifyDataSetChanged();
        }
    }

    /**
     * Handles the type -100 thumbnails requested in populateMessageView. The file comes from
     * DocsCache, and the image is decoded and scaled within ATTACHMENT_IMAGE_MAX_WIDTH on both
     * sides. It is stored as previewImage, and the rows redraw.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder data, String path) {
        if (data != null && data.type == -100) {
            MFile file = (MFile) DocsCache.masterDocsList.get(data.id);

            if (file == null || path == null) {
                return;
            }


            Bitmap bm = FileUtility.decodeFile(path,
                    ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);

            if (bm != null) {
                Bitmap scaledBitmap = FileUtility.createScaledBitmap(bm,
                        ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);

                file.previewImage = new BitmapDrawable(context.getResources(), scaledBitmap);
                bm.recycle();

                notifyDataSetChanged();

            }
        }
    }

    /**
     * Answer to the redirect request sent from onPlayerError. A 200 entry holds the media URL: the
     * old player is released, and playback restarts on the UI thread with playLocalUrl true. An
     * empty URL stops the message and redraws. Returns null.
     */
    @Override
    public MResponse gotResponse(HashMap hashMap) {

        if (hashMap.containsKey("200")) {
            String respose = CommonHelpers.appendMapValue(hashMap, "response_code", CommonHelpers.newBuilderFromString(""));
            Log.d("Streaming got response", "Response from server--" + respose);
            String info = FileUtility.getStatus(respose);
            Log.d("StreamingViewOld", "info " + respose);


            if (info.equals("304")) {
                FileUtility.getJSONValue(respose, "info");
            } else {
                final String mediaUrl = CommonHelpers.appendMapValue(hashMap, "200", CommonHelpers.newBuilderFromString(""));
                if (mediaUrl != null && mediaUrl.length() != 0) {

                    if (exoPlayer != null) {
                        exoPlayer.release();
                        exoPlayer = null;
                    }
                    SimpleExoPlayerView playerView = currentView.findViewById(R.id.player_view);

                    playerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentView != null) {
                                SimpleExoPlayerView playerView = currentView.findViewById(R.id.player_view);
                                playMedia(playerView, mediaUrl, playingVideoMessage, true, currentView, true);
                            }
                        }

                    });



                } else {
                    if (playingVideoMessage != null) {
                        playingVideoMessage.isPlaying = 0;
                    }
                    notifyDataSetChanged();
                }
            }
        }
        return null;
    }

    /**
     * Like the upload cancel, only an EngageMMessage tag removes a download.
     */
    protected void handleDownloadCancelFlow(View v) {
        if (v.getTag() != null && v.getTag() instanceof EngageMMessage) {
            EngageMMessage msg = (EngageMMessage) v.getTag();
            TransactionQManager.getInstance().removeDownloadMessage(msg);
        }
    }


    /**
     * Handles a tap on an attachment preview or row tagged with its message. It saves the first
     * visible position on the compose screen, then acts by case. With isBoxStorageEnabled, the
     * file opens in MAWebView at a viewer URL built from Engage.domain and Engage.url. Images that
     * cannot stream open locally once downloaded, audio toggles play and pause, and other files
     * are queued. Streamable videos start inline or wait for conversion.
     */
    protected void handleDownloadFlow(View v) {
        if (v instanceof ImageView  || v instanceof LinearLayout) {
            if (v.getTag() == null) {
                return;
            } else if (!(v.getTag() instanceof EngageMMessage)) {
                return;
            }

            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

            if (listView != null) {
                ((MAComposeScreen) activity).index = listView.getFirstVisiblePosition();
            }

            final EngageMMessage msg = (EngageMMessage) v.getTag();


            if(Utility.isBoxStorageEnabled(context)) {

                if (msg.mfile != null) {

                    Intent intent = new Intent(context, MAWebView.class);
                    StringBuilder builder = CommonHelpers.newBuilderFromString("https://");
                    builder = builder.append(Engage.domain);
                    builder = builder.append(".");
                    builder = builder.append(Engage.url);
                    builder = builder.append("/mobile/files/box_viewer?file_id=");
                    CommonHelpers.appendAndPutExtra(builder, ((MModel) msg.mfile).id, intent, "url");
                    intent.putExtra("title", msg.mfile.name);
                    if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);

                } else {
                    MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                }
            } else{
                if (!Utility.canStream(msg.mfile)) {
                    MFile tmpFile = (MFile) DocsCache.masterDocsList.get(((MModel) msg.mfile).id);

                    if (tmpFile == null) {
                        tmpFile = msg.mfile;
                        DocsCache.masterDocsList.put(tmpFile.id, tmpFile);
                    }
                    if (tmpFile.contentType.startsWith("image")) {
                        if (tmpFile.localStorageViewPath != null && tmpFile.localStorageViewPath.length() > 0 && tmpFile.isDownloaded) {
                            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                            }
                            String extension = FileUtility.getExtentionOfFile(tmpFile.name);
                            FileUtility.openAttachmentWithFileFormat(tmpFile.localStorageViewPath,
                                    extension, context, 0, null, tmpFile.contentType);

                            return;
                        }
                    }


                    if(tmpFile.contentType != null && tmpFile.contentType.contains("audio")){
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        if(tmpFile.localStorageDownloadedPath == null || tmpFile.localStorageDownloadedPath.isEmpty()){
                            if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                            DownloadTransaction transaction = getDownloadFileTransaction(msg, null, false);
                            TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                        }else {
                            // Pause stores the position, sets isPlaying to 2, and calls
                            // stopAudioPlay(true) so that flag is kept. Play resets other messages
                            // unless resuming from 2 and sets 1, and the redraw starts playAudio.
                            // Example: pausing at 42000 ms sets playtime to 42000.
                            int playtime = 0;
                            if(msg.isPlaying == 1) {
                                if (audioPlayer != null)
                                    playtime = audioPlayer.getCurrentPosition();
                                resetAllAudioFlag();
                                msg.isPlaying = 2;
                                msg.playtime = playtime;
                                stopAudioPlay(true);
                            }else{
                                if(msg.isPlaying != 2)
                                    resetAllAudioFlag();
                                msg.isPlaying = 1;
                            }
                            notifyDataSetChanged();

                        }

                        return;
                    }
                    if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                        BaseActivity.baseIntsance.get().isActivityPerformed = true;

                    DownloadTransaction transaction = getDownloadFileTransaction(msg, null, false);
                    TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);

                } else {

                    // A stream with a preview URL starts at the M3U8 stage of the fallback;
                    // without one, isVideoConversionShow makes the row show the conversion notice.
                    if (msg.mfile.docPreviewUrl != null
                            && msg.mfile.docPreviewUrl.length() != 0) {
                        resetAllAudioFlag();
                        playbackFormat = VideoFormat.M3U8;
                        Log.e("play start","set");
                        msg.isPlaying = 1;

                    }else
                        msg.isVideoConversionShow = true;
                    notifyDataSetChanged();


                }
            }
        }
    }


    /**
     * Always reports true.
     */
    public boolean isDownloadMapEmpty() {

        return true;
    }


    /**
     * Attaches a Visualizer to the player's audio session and samples its FFT every 100 ms on a
     * Timer thread. The capture size may only change while the visualizer is disabled, hence the
     * order: disable, set the smallest allowed size, enable.
     */
    public void link(MediaPlayer player) {
        final Visualizer visu = new Visualizer(player.getAudioSessionId());
        visu.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
        visu.setEnabled(false);
        visu.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        visu.setEnabled(true);

        // Periodically sample the FFT and post the amplitude to the visualiser handler
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                byte []  a = new byte[Visualizer.getMaxCaptureRate()];
                // Bytes 0 and 3 are taken as a real and imaginary pair. Example: 3 and 4 give 5,
                // which is posted as 750.
                visu.getFft(a);
                double rfk = a[0];
                double ifk = a[3];
                float dbValue = (float) Math.sqrt((rfk*rfk) + (ifk*ifk));

                Message msg = new Message();
                msg.obj = dbValue*150;
                amplitudeHandler.sendMessage(msg);

            }
        }, 0,100);

    }

	/**
	 * ackMode follows the team or private chat setting, chosen by chat.isGroup; call it again
	 * after either setting changes.
	 */
	public void updateSettings() {
		ackMode = chat.isGroup ? Engage.teamChatSettings :Engage.privateChatSettings;
	}

	/**
	 * Only sets the mode; the caller must redraw the list.
	 */
	public void setIsDeleted(boolean flag) {
		this.selectionMode = flag;
	}

	/**
	 * Audio is stopped and flags reset on the old list before it is replaced, so no old message
	 * keeps isPlaying; the new snapshot then copies chat.convers.
	 */
	public void setData(MConversation chat) {
		stopAudioPlay(false);
		resetAllAudioFlag();
		releasePlayer();
		this.chat = null;
		this.chat = chat;

		if (messageList == null)
			messageList = new Vector<MMessage>();

		messageList.clear();
		messageList.addAll(chat.convers);

		notifyDataSetChanged();
	}
	/**
	 * obj is the extra array from getDownloadFileTransaction. The status code maps to
	 * fileDownloadStatus: 2 is success, 1, 3 and 1003 are failure and are stored as 3, 4 is cancel
	 * and 5 is opened. On success, the preview view, if still referenced, shows the new preview. A
	 * code that is not a number is logged, and the rows still refresh.
	 */
	@Override
	public void onFileHandled(Object obj, String statusCode) {
		Log.d(TAG,"onFileHandled()  BEGIN");
		Object[] objArray = (Object[]) obj;
		final EngageMMessage engageMessage = (EngageMMessage) objArray[0];
		Log.d(TAG,"onFileHandled() engageMessage: " + engageMessage);
		try
		{
			if (statusCode != null) {
				int errorCode = Integer.parseInt(statusCode);
				if (errorCode == 2){
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
					engageMessage.mfile.fileDownloadStatus = 2;
					if(objArray[1] != null)
					{
						SoftReference<CustomImageView> imgRef = (SoftReference<CustomImageView>) objArray[1];
						if(imgRef != null && imgRef.get() != null)
						{
							CustomImageView attachPreview = imgRef.get();
							MFile file = engageMessage.mfile;
							if(file != null){
								attachPreview.setImageDrawable(file.previewImage);
							}
							attachPreview.setTag(engageMessage);
						}
					}
					
					if(engageMessage.conv != null)
					{
						if (engageMessage.conv.isGroup) 
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
						else 
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
					}

				}

				if (errorCode == 3 || errorCode == 1 || errorCode == 1003) {
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
					engageMessage.mfile.fileDownloadStatus = 3;
					
					if(engageMessage.conv != null)
					{
						if (engageMessage.conv.isGroup) 
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
						else 
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
					}
					
					if(statusCode.equals("1003"))
					{
						Message msg = this.handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
						this.handler.sendMessage(msg);
					}
					else if(statusCode.equalsIgnoreCase("3"))
					{
						Message msg = this.handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
						this.handler.sendMessage(msg);
					}
				}

				if (errorCode == 4) {
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
					engageMessage.mfile.fileDownloadStatus = 4;
				}

				if (errorCode == 5) {
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
					engageMessage.mfile.fileDownloadStatus = 5;
					
				}
			}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		sendRefreshMessage();
	}

	/**
	 * A 2 result on a message already marked as failed (3) keeps it failed. Otherwise the upload
	 * becomes 2, the time is reset to now, and the chat message is sent with an ack flag: type 1
	 * sends T, 3 sends D, 5 sends R, and other types send none. Example: type 2 sends an empty
	 * flag with ack mode false but still sets haveIAcked. Result 0 marks failure and 3 marks
	 * cancel, and every result other than 2 sets ackStatus 1.
	 */
	@Override
	public void onUploadFileHandled(Object obj, Object result) {
		EngageMMessage engageMsg = (EngageMMessage) obj;
		Log.d(TAG,"onUploadFileHandled() engageMessage: " + engageMsg);
		String statusCode = (String) result;
		if(engageMsg != null)
		{
			if (statusCode.equals("2"))
			{
				Log.d(TAG,"onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
				if(engageMsg.mfile.fileUploadStatus == 3)
				{
					engageMsg.ackStatus = 1;
					engageMsg.mfile.fileUploadStatus = 3;
				}
				else 
				{
					engageMsg.mfile.fileUploadStatus = 2;
					engageMsg.dateTime = System.currentTimeMillis();
					
					// To update the attachment upload status of FB as Successful
					((MAComposeScreen)activity).sendFBEventForUploadFileSuccess();

					int ack_type = engageMsg.messageAckType;
					String flag = "";
					boolean setAckMode = false;

					if (ack_type == 1) {
						flag = "T";
						setAckMode = true;
					} else if (ack_type == 3) {
						flag = "D";
						setAckMode = true;
					} else if (ack_type == 5) {
						flag = "R";
						setAckMode = true;
					}

					if (ack_type != 0) {
						engageMsg.haveIAcked = true;
					}

					if (engageMsg.data != null && engageMsg.data.length > 0) {
						
						String[] msgParams = new String[10];
						msgParams[0] = Engage.sessionId;
						msgParams[1] = engageMsg.conv.id;
						msgParams[2] = Engage.felixId;
						msgParams[3] = engageMsg.conv != null && !engageMsg.conv.isGroup? "chat" : "groupchat";
						msgParams[4] = engageMsg.id;
						msgParams[5] = Engage.myFullName;
						msgParams[6] = new String(engageMsg.data);
						msgParams[7] = setAckMode ? "true" : "false";
						msgParams[8] = flag;
						msgParams[9] = ((MModel) engageMsg.mfile).id;
						Utility.sendChatMessage(msgParams, engageMsg , cacheListener);
					}
					
					// While the app is in the background, type 16 messages are also written to the
					// DB.
					if (Utility.isAppInBG(context)) {
						if (engageMsg.type == 16) 
							Utility.addMessageToDB(engageMsg, chat.id,context);
					}


					if(engageMsg.conv != null)
					{
						if (engageMsg.conv.isGroup) 
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
						else 
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
					}
					
					
					notifyDataSetChanged();
				}
			}

			else
			{
				if (statusCode.equals("0"))
				{
					Log.d(TAG,"onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
					engageMsg.mfile.fileUploadStatus = 3;
				}
				else if (statusCode.equals("3")){
					Log.d(TAG,"onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
					engageMsg.mfile.fileUploadStatus = 4;
				}
				
				
				if(engageMsg.conv != null)
				{
					if (engageMsg.conv.isGroup) 
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					else 
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
				}
				engageMsg.ackStatus = 1;
				sendRefreshMessage();
			}
		}
	}

	@Override
	public void onFileOpened() {
	}
	/**
	 * Message whose isPlaying releasePlayer resets; playMedia sets it together with
	 * playingVideoMessage.
	 */
	EngageMMessage videoMessage;

	

	@Override
	public void onLoadingChanged(boolean isLoading) {
	
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
	
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {

	}

	@Override
	public void onTracksChanged(Tracks tracks) {

	}


	/**
	 * When playback ends, the player is released, which resets the message's isPlaying, and the
	 * rows redraw with the still preview. When the player is ready, the loading spinner in
	 * currentView hides.
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if(playbackState==Player.STATE_ENDED) {
			Log.d("player status change",""+playbackState);
			releasePlayer();
			notifyDataSetChanged();
		}else if(currentView != null && playbackState==Player.STATE_READY)
		{
			currentView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
		}

	}



	/**
	 * Runs before each new video and from resetAllAudioFlag. It clears the playing flag of
	 * videoMessage, and it forgets playingVideoMessage when that is the same message.
	 */
	public void releasePlayer() {
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
			trackSelector = null;
			eventLogger = null;
		}
if(videoMessage != null) {
	Log.e("engage message",videoMessage.toString());
	videoMessage.isPlaying = 0;
	if (playingVideoMessage == videoMessage) playingVideoMessage = null;
	videoMessage = null;
}
	}



	/**
	 * Opens the integration URL in MAWebView with the external user name as the title.
	 */
	public void redirectToWeb(EngageMMessage enggMsg) {
		Intent i = new Intent(context, MAWebView.class);
		String url = enggMsg.integrationMessage.integrationUrl;
		i.putExtra("url", url);
		i.putExtra("title",enggMsg.integrationMessage.externalUserName);
		i.putExtra("isRefresh",false);
		context.startActivity(i);
		if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null)
			BaseActivity.baseIntsance.get().isActivityPerformed = true;
	}

	/**
	 * The GIF URL is message.toString(). The intent comes from the compose screen and is started
	 * from this.context, not from the parameter.
	 */
	protected void openGifImage(Context context, EngageMMessage message) {
		Intent gifViewerIntent = ((MAComposeScreen) activity).getGifViewerIntent(this.context);
		gifViewerIntent.putExtra("name", "");
		gifViewerIntent.putExtra("image_url", message.toString());
		gifViewerIntent.putExtra("fromChat", true);
		if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null)
			BaseActivity.baseIntsance.get().isActivityPerformed = true;
		this.context.startActivity(gifViewerIntent);
	}

	/**
	 * Sets isPlaying and playtime to zero on every message in the list, then releases the video
	 * player, so new audio or video starts from the beginning with nothing else playing.
	 */
	protected void resetAllAudioFlag() {
		Log.d("Reset audio flag","true");
		for (EngageMMessage msg : (Vector<EngageMMessage>) (Vector) messageList)
		{
			msg.isPlaying = 0;
			msg.playtime = 0;
		}
		releasePlayer();
	}

	/**
	 * Sets the bottom note, line cap and separator of an attachment bubble. For acknowledged
	 * incoming messages, types 1 and 2 hide the note and fill the width, and type 3 shows the
	 * auto-delete note. An unacknowledged type 3 shows the all-recipients note with 2 lines;
	 * anything else hides it and allows 3 lines.
	 */
	public void setAckBottomMessage(View convertView, EngageMMessage message, View retView, int position) {
		
		String bodyStr=Utility.decodeTags(message.toString());
		TextView text = (TextView) retView.findViewById(R.id.txt_bottom);
		TextView body = retView.findViewById(R.id.msg_txt);
		View separator = retView.findViewById(R.id.separator);
		if(message.haveIAcked && message.messageAckType != 0 &&!message.sender.equals(Engage.felixId)){

			body.setMaxLines(2);

			switch (message.messageAckType) {
				case 1:
				case 2: {
					text.setVisibility(View.GONE);
					View parent = convertView.findViewById(R.id.msg_txt_layout);
					LayoutParams params = parent.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
					separator.setVisibility(View.GONE);
				}


				break;
				case 3:
					text.setVisibility(View.VISIBLE);
					text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
					adjustBubbleWidth(convertView, message, retView);
					
					if (bodyStr != null && bodyStr.length() != 0 && message.type != 16)
						separator.setVisibility(View.VISIBLE);
					else
						separator.setVisibility(View.GONE);

					break;
			}
		} else if (message.messageAckType == 3) {
				text.setVisibility(View.VISIBLE);
				text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
				adjustBubbleWidth(convertView, message, retView);
				body.setMaxLines(2);
				if (bodyStr != null && bodyStr.length() != 0 && message.type != 16)
					separator.setVisibility(View.VISIBLE);
				else
					separator.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.GONE);
			body.setMaxLines(3);
			separator.setVisibility(View.GONE);
		}

	}



	/**
	 * Restores the idle look of the playing row, releases the MediaPlayer and stops the amplitude
	 * timer. resetFlag true keeps isPlaying, since a pause must keep the value 2; false sets it to
	 * 0.
	 */
	public void stopAudioPlay(boolean resetFlag) {
		if(waveFormView != null) {
			waveFormView.setVisibility(View.INVISIBLE);
			waveFormView = null;
		}
		if(audioPlayButton!=null)
			audioPlayButton.setImageResource((messagePosition == R.id.right_chat_bubble) ? R.drawable.play_white : R.drawable.play_grey);
		if(attachmentPreview != null)
		{
			if (messagePosition == R.id.right_chat_bubble) {
				attachmentPreview.setImageResource(R.drawable.small_wave);
				attachmentPreview.clearColorFilter();
			} else {
				attachmentPreview.setImageResource( R.drawable.small_wave);
				attachmentPreview.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color)) ;
			}
			attachmentPreview.setVisibility(View.VISIBLE);
			attachmentPreview = null;
		}
		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
				audioPlayer.reset();
			}
			audioPlayer.release();
			audioPlayer = null;
		}

		if(progressTimer != null){
			progressTimer.purge();
			progressTimer.cancel();
		}

		
		if (!resetFlag && playingMessage != null)
			playingMessage.isPlaying = 0;
	}


	/**
	 * Count-down for an auto-delete message. The TextView's tag names the timer that owns it, and
	 * each callback acts only while its timerId matches the tag, so a recycled view is driven only
	 * by its newest timer.
	 */
	private class DeleteCountDownTimer extends CountDownTimer {
		TextView timerView;
		int timerId;
		EngageMMessage message;

		View messageView;

		int position = 0;

		@Override
		public void onFinish() {
			// On finish, the message leaves the selection, is marked deleted, is removed from
			// chat.convers and cleaned from storage, and its downloaded file is deleted.
			if (timerView.getTag() != null && ((DeleteCountDownTimer) timerView.getTag()).timerId == this.timerId) {
				if (selectedMessages.contains(message)) {
					selectedMessages.remove(message);
					MessageListAdapter.requestRefresh(MessageListAdapter.this);
				}

				timerView.setTag(null);
				message.countDownTime = 0L;
				message.isDeleted = true;
				chat.convers.remove(message.id);
				MAConversationCache.getInstance().cleanMessageFromDB(((MModel)chat).id, ((MModel) message).id);
				int firstVisible = listView.getFirstVisiblePosition();
				int lastVisible = listView.getLastVisiblePosition();

				// Trigger animation only if the item is in the current view
				if (messageView != null && firstVisible <= position && lastVisible >= position) {
					animatingDelete = true;
					// Play animation for the removal
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
					// The fade lasts 500 ms, and the redraw and the slide of the other rows run
					// after the same delay.
					anim.setDuration(500);


					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							audioPlayingPosition = position;
							notifyDataSetChanged();
							
							try {
								animateListChanges(listView, messageView);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, anim.getDuration());
					messageView.startAnimation(anim);

				} else {
					animatingDelete = false;
					audioPlayingPosition = position;
					notifyDataSetChanged();
					// Off screen, the list redraws and jumps to the message's index in chat; an
					// index that is not found gives 0.
					int scrollIndex = chat.indexOf(message);
					if (scrollIndex >  -1) {
						scrollIndex = scrollIndex > messageList.size() ? messageList.size() - 1 : scrollIndex;
					} else {
						scrollIndex = 0;
					}
					listView.setSelection(scrollIndex);
				}
				File file;
				try {
					file = FileUtility.getFile(sdcard_docs_downloaded_path, message.mfile.name);
					if (file.exists()) {
						file.delete();
					}
				}catch (Exception e){
				}

				DBManager dbManager = null;
				SQLiteDatabase db = null;
				try {
					dbManager = new DBManager(context);
					db = dbManager.getWritableDatabase();
					MAMessagesTable.deleteRecord(db, message.conv.id, message.id);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (db != null)
						db.close();
				}
			}
		}

		/**
		 * Claims the view by setting itself as its tag, so any earlier timer on the view stops
		 * updating it.
		 */
		public DeleteCountDownTimer(long millisInFuture, long countDownInterval, TextView timerView, EngageMMessage engageMessage, View messageView, int position) {
			super(millisInFuture, countDownInterval);
			this.timerView = timerView;
			this.timerId = ++MessageListAdapter.timerCounter;
			this.timerView.setTag(this);
			this.message = engageMessage;
			this.messageView = messageView;
			this.position = position;
		}

		/**
		 * Shows mm:ss and stores the remaining time, so updateCountDown can resume after the view
		 * is recycled. Example: 95000 ms gives 95 s, shown as 01:35.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			if (timerView.getTag() != null && ((DeleteCountDownTimer) timerView.getTag()).timerId == this.timerId) {
				long seconds = millisUntilFinished / 1000;
				timerView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
				message.countDownTime = millisUntilFinished;
			}
		}

	}

}
