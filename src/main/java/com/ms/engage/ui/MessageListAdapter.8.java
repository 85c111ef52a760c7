package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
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
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, ImageAvailableNotifier, Player.EventListener, IFileUploadListener, IHttpListener {

    enum VideoFormat {
        STREAMING, M3U8, MP4, STATUS_LAST
    }

    protected static final String TAG = MessageListAdapter.class.getSimpleName();
    private static SimpleExoPlayer exoPlayer;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected Context context;
    protected Activity activity;
    protected Vector<MMessage> messageList = new Vector<MMessage>(1, 100);
    protected Handler handler;
    protected MConversation chat;

    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected String sdcard_docs_downloaded_path, sdcard_docs_temp_path;
    boolean selectionMode = false;
    ArrayList<EngageMMessage> selectedMessages;
    MediaPlayer audioPlayer;
    Timer progressTimer;
    public View currentView;
    VideoFormat playbackFormat;
    EngageMMessage playingMessage2;
    private LayoutTransition layoutTransition;
    private SoftReference<ImageAvailableNotifier> notifierRef;
    private SoftReference<CustomImageView> imageViewRef;
    ListView listView;
    boolean longPressed;


    @Override
    public void onDownloadStarted(Object threadObject, Object viewId) {
        Log.d(TAG, "onDownloadStarted() BEGIN");
        ThreadTask task = (ThreadTask) threadObject;
        // For downloads, extraInfo is the array built in getDownloadFileTransaction, so index 0 is
        // the message; uploads store the message directly, as OnUploadStarted shows.
        Object[] extraInfo = (Object[]) task.threadModel.getTransaction().extraInfo;
        EngageMMessage message = (EngageMMessage) extraInfo[0];

        message.mfile.fileDownloadStatus = 1;
        message.viewId = (Integer) viewId;
        message.task = task;
        // Transcript mode is turned off so refreshing the list does not jump to the bottom while
        // the user is looking at an older attachment.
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

    @Override
    public void OnDownloadFailure(String failureReason) {
        Log.d(TAG, "OnDownloadFailure() BEGIN");
        // Reason "1003" is shown as a malformed URL and "3" as an SSL error; any other reason only
        // refreshes the list.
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

    @Override
    public void OnUploadStarted(Object threadObject, Object viewId) {
        ThreadTask task = (ThreadTask) threadObject;
        // Unlike downloads, the upload transaction's extraInfo is the message itself, not an
        // array.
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


    @Override
    public void OnUploadSuccess(Object result) {
        Log.d(TAG, "OnUploadSuccess(): BEGIN");


        Log.d(TAG, "OnUploadSuccess(): END");
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public EngageMMessage getItem(int position) {
        // Every entry in messageList is expected to be an EngageMMessage; any other MMessage makes
        // this cast fail.
        return (EngageMMessage) messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void setMessageText(EngageMMessage message, TextView messageView) {
        String messageText = Utility.decodeTags(message.toString());

        // Messages of type 16, or whose bubble file type is 3, never show text, even when the
        // decoded text is present.
        if (messageText == null || message.type == 16 || message.bubbleUIFileType == 3)
            messageText = "";


        // The empty-text view is hidden as well as cleared, so the bubble takes no space for it.
        if (messageText.length() == 0) {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        }

        // The message is stored on the view so the shared click listener can find the message the
        // row is currently showing.
        messageView.setTag(message);


        // Linkify runs after setText because it works on the text already in the view.
        Linkify.addLinks(messageView, Linkify.ALL);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EngageMMessage eMessage = (EngageMMessage) view.getTag();
                // Taps only toggle selection while selection mode is on; otherwise they do nothing
                // here.
                if (selectionMode) {
                    addRemoveSelectedMessage(eMessage);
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
                // A long press returns false, so the view still gets the ACTION_UP and would treat
                // it as a click; consuming that one event prevents a second action.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (longPressed) {
                        longPressed = false;
                        return true;
                    }
                }

                // Each new gesture clears the flag, so a long press left unconsumed cannot swallow
                // the next tap.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }

                // All other events go to the view's own handling, so click, long click and link
                // taps keep working.
                return view.onTouchEvent(motionEvent);
            }
        });
    }


    protected void handleUploadCancelFlow(View view) {
        if (view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) view.getTag();
            TransactionQManager.getInstance().removeMessage(message);
        }
    }

    public void addToBeDeleteMessage(EngageMMessage message) {
        selectedMessages.add(message);
    }

    public void clearToBeDeleteMessage() {
        selectedMessages.clear();

    }

    public ArrayList<EngageMMessage> getToBeDeleteMessage() {
        return selectedMessages;
    }

    protected DownloadTransaction getDownloadFileTransaction(EngageMMessage message, SoftReference<CustomImageView> imageViewRef, boolean isVideo) {
        String paths[] = new String[]{sdcard_docs_temp_path, sdcard_docs_downloaded_path};
        // The flag order and meaning belong to DownloadTransaction; only the last entry changes
        // here, carrying isVideo.
        boolean flags[] = {false, false, true, false,isVideo};
        // The image view reference travels with the message so the listener can reach it later;
        // callers here pass null.
        Object extra[] = {message, imageViewRef};
        return new DownloadTransaction(284,
                paths, fileDownloadListener, extra, flags);
    }

    public IFileUploadListener getAdapterContext() {
        return this.fileUploadListener;
    }

    private void openMessageViewScreen(String message, String headerName){
        Intent intent = new Intent(activity, MessageViewScreen.class);
        intent.putExtra("message", message);
        intent.putExtra("headerName", headerName);
        if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        activity.startActivity(intent);
        UiUtility.startActivityTransition(activity);
    }

    private void sendRefreshMessage() {
        // Both arguments carry -132, the code the handler uses for a list refresh;
        // sendUpdateMessage uses -211 instead.
        Message msg = handler.obtainMessage(2, -132, -132);
        handler.sendMessage(msg);
    }


    final void sendUpdateMessage() {
        Message msg = handler.obtainMessage(2, -211, -211);
        handler.sendMessage(msg);
    }

    public void clean() {
    }


    @Override
    public void ImageAvailableFor(ModelDataHolder data, Drawable image) {
        // Type -1 is a profile picture; it is written to the colleague when the colleague list is
        // loaded, otherwise to a one-to-one conversation.
        if (data != null && data.type == -1) {
            if ((MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() > 0)
                    && data.id != null) {

                //call for collegues cache

                EngageUser user = MAColleaguesCache.getInstance().getColleague(data.id);
                if (user != null) {
                    user.profileImage = image;
                    // The signed-in user's own picture is also copied to Engage.myUser so both
                    // places stay the same.
                    if (user.id.equals(Engage.felixId) && Engage.myUser != null) {
                        Engage.myUser.profileImage = image;
                    }

                } else return;


            } else if (data.otherAssociatedId != null) {
                MConversation chat = MAConversationCache.getInstance().master.get(data.otherAssociatedId);
                if (chat == null)
                    return;
                // Group conversations are skipped, and no refresh happens for them.
                if (!chat.isGroup)
                    ((SingleUserConversation) chat).profileImage = image;
                else return;

            } else return;

            notifyDataSetChanged();
        }
    }

    @Override
    public void ImageAvailableFor(ModelDataHolder data, String path) {
        // Type -100 is an attachment preview; the file must already be in DocsCache or the result
        // is dropped.
        if (data != null && data.type == -100) {
            MFile file = DocsCache.masterDocsList.get(data.id);

            if (file == null || path == null) {
                return;
            }


            Bitmap bm = FileUtility.decodeFile(path,
                    ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);

            if (bm != null) {
                Bitmap scaledBitmap = FileUtility.createScaledBitmap(bm,
                        ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);

                file.previewImage = new BitmapDrawable(context.getResources(), scaledBitmap);
                // The source bitmap is recycled only after the scaled copy has been wrapped in a
                // drawable.
                bm.recycle();

                notifyDataSetChanged();

            }
        }
    }

    @Override
    public MResponse gotResponse(HashMap hashMap) {

        // Nothing happens unless the response map contains the "200" key.
        if (hashMap.containsKey("200")) {
            String respose = CommonHelpers.appendMapValue(hashMap, "response_code", CommonHelpers.newBuilderFromString(""));
            Log.d("Streaming got response", "Response from server--" + respose);
            String info = FileUtility.getStatus(respose);
            Log.d("StreamingViewOld", "info " + respose);


            // A "304" status only reads the info field; playback is not started.
            if (info.equals("304")) {
                FileUtility.getJSONValue(respose, "info");
            } else {
                final String mediaUrl = CommonHelpers.appendMapValue(hashMap, "200", CommonHelpers.newBuilderFromString(""));
                if (mediaUrl != null && mediaUrl.length() != 0) {

                    // Only one ExoPlayer exists across all adapters, because the field is static,
                    // so the old one is released before another is made.
                    if (exoPlayer != null) {
                        exoPlayer.release();
                        exoPlayer = null;
                    }
                    SimpleExoPlayerView playerView = currentView.findViewById(R.id.player_view);

                    // Playback starts in a posted runnable, and currentView is checked again,
                    // because the row may have been recycled or cleared before it runs.
                    playerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentView != null) {
                                SimpleExoPlayerView playerView = currentView.findViewById(R.id.player_view);
                                playMedia(playerView, mediaUrl, playingMessage2, true, currentView, true);
                            }
                        }

                    });



                } else {
                    // With no media URL the playing state is cleared so the row stops showing
                    // playback.
                    if (playingMessage2 != null) {
                        playingMessage2.isPlaying = 0;
                    }
                    notifyDataSetChanged();
                }
            }
        }
        return null;
    }

    protected void handleDownloadCancelFlow(View v) {
        if (v.getTag() != null && v.getTag() instanceof EngageMMessage) {
            EngageMMessage msg = (EngageMMessage) v.getTag();
            TransactionQManager.getInstance().removeDownloadMessage(msg);
        }
    }


    protected void handleDownloadFlow(View v) {
        if (v instanceof ImageView  || v instanceof LinearLayout) {
            if (v.getTag() == null) {
                return;
            } else if (!(v.getTag() instanceof EngageMMessage)) {
                return;
            }

            // This runs before the listView null check just below, so listView must already be set
            // here.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

            if (listView != null) {
                ((MAComposeScreen) activity).index = listView.getFirstVisiblePosition();
            }

            final EngageMMessage msg = (EngageMMessage) v.getTag();


            // With Box storage enabled the file opens in the web viewer built from domain and url,
            // and no download happens.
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

                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // Context that may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);

                } else {
                    MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), 1);
                }
            } else{
                if (!Utility.canStream(msg.mfile)) {
                    MFile tmpFile = DocsCache.masterDocsList.get(((MModel) msg.mfile).id);

                    // A file missing from DocsCache is added from the message, so later callbacks
                    // find the same object.
                    if (tmpFile == null) {
                        tmpFile = msg.mfile;
                        DocsCache.masterDocsList.put(tmpFile.id, tmpFile);
                    }
                    if (tmpFile.contentType.startsWith("image")) {
                        // A downloaded image opens straight from local storage; one not yet
                        // downloaded falls through to the download below.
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
                            int playtime = 0;
                            if(msg.isPlaying == 1) {
                                if (audioPlayer != null)
                                    playtime = audioPlayer.getCurrentPosition();
                                resetAllAudioFlag();
                                msg.isPlaying = 2;
                                msg.playtime = playtime;
                                stopAudioPlay(true);
                            }else{
                                // Resuming a paused message keeps the other flags; starting a new
                                // one resets every message so only one plays at a time.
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

                    // Streamable files play only when a preview URL exists; otherwise the row
                    // shows its conversion notice.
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


    public boolean isDownloadMapEmpty() {

        // This always reports an empty download map.
        return true;
    }


    public void link(MediaPlayer player) {
        final Visualizer visu = new Visualizer(player.getAudioSessionId());
        visu.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
        // The capture size can only be changed while the Visualizer is disabled, so it is turned
        // off, set to the smallest supported size and turned back on.
        visu.setEnabled(false);
        visu.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        visu.setEnabled(true);

        // Periodically sample the FFT and post the amplitude to the visualiser handler
        progressTimer = new Timer();
        // This samples every 100 ms, starting at once, and keeps running until progressTimer is
        // cancelled.
        progressTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // The buffer is sized by the maximum capture rate rather than the capture size;
                // getFft fills it, and only bytes 0 and 3 are read as the real and imaginary parts
                // of one bin.
                byte []  a = new byte[Visualizer.getMaxCaptureRate()];
                visu.getFft(a);
                double rfk = a[0];
                double ifk = a[3];
                // The magnitude is the square root of re² + im², so re = 3 and im = 4 give 5,
                // which is then scaled by 150 before it is posted.
                float dbValue = (float) Math.sqrt((rfk*rfk) + (ifk*ifk));

                Message msg = new Message();
                msg.obj = dbValue*150;
                amplitudeHandler.sendMessage(msg);

            }
        }, 0,100);

    }

}
