package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint({"InflateParams","ClickableViewAccessibility","ApplySharedPref"})

public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener , IGotIMPushCallback , IPushNotifier,IHttpResponseListener,ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener,IMsgAckUpdateNotifier,IMsgDeliveryStatusPollNotifier,IUpdateFeedCountListener, MediaRecorder.OnInfoListener,IGotConversationsListener,IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch,ReactionView.SelectedReactionListener {

    static final String TAG = MAComposeScreen.class.getSimpleName();
    private Camera camera;
    private View convMainLayout;
    private String attachmentFileName;
    private String attachmentFilePath;
    private String attachmentMimeType;
    private String attachmentSize;
    private boolean isNewConversation;
    private ChatCustomEditText messageEditText;
    private LinearLayout sendButtonLayout;
    private TypingIndicatorHandler typingIndicatorHandler;
    private EngageMMessage pendingAttachmentMessage;

    protected WeakReference<MAComposeScreen> _instance;
    protected MessageListRecyclerView adapter;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    public MConversation conv;
    protected String convId;
    private MenuDrawer menuDrawer;
    private TextView headerTextView;
    protected boolean isFromInfo;
    View overlayView;
    private MediaRecorder mediaRecorder;
    private boolean isRecording;
    private Chronometer recordingChronometer;
    private MACustomMultiAutoCompleteTextView colleagueAutoComplete;
    private final Handler recordingHandler;
    boolean autoPlayVideo;
    private int recordingType;
    private int audioRecordingType;
    private String recordedFilePath;
    private boolean isCameraReady;
    boolean attachmentPending;
    boolean forceReload;
    private Runnable recordingTimerRunnable;

    // Stops an active recording and returns the camera to the app. Does nothing when no recorder
    // exists. The recorder is released before the camera preview is stopped and the camera is
    // locked again. Passing send=false discards the recorded path and hides the recording view.
    // Any exception during the teardown is only logged, so later steps may not run.
    static void stopRecording(MAComposeScreen screen, boolean send) {
        if (screen.mediaRecorder != null) {
            try {
                screen.isRecording = false;
                screen.recordingChronometer.stop();
                // Removing the pending timer callback stops the elapsed-time updates from firing
                // after recording has ended.
                screen.recordingHandler.removeCallbacks(screen.recordingTimerRunnable);
                screen.releaseMediaRecorder();
                screen.camera.setPreviewCallback(null);
                screen.camera.stopPreview();
                screen.camera.lock();
                if (send) {
                    screen.sendRecordedMedia();
                } else {
                    screen.recordedFilePath = "";
                    screen.toggleRecordingView(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Sends either an attachment message or plain text. Text alone goes through sendChatMessage2.
    // An attachment is built only when the network is up, the text is non-blank, the file name is
    // non-blank and external storage is mounted; otherwise nothing is queued, or a no-network or
    // unmounted notice is shown.
    private void sendToExistingConversation(String message) {
        Log.d(TAG, "sendMessageToExistingConv() : BEGIN ");

        if (attachmentFilePath != null) {

            if (Utility.isNetworkAvailable(getApplicationContext())) {
                if (message != null && message.trim().length() > 0) {
                    Log.d(TAG, "uploadAttachment() BEGIN");
                    if (attachmentFileName != null && attachmentFileName.trim().length() > 0) {
                        if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // Pending message id and timestamp both come from the same current
                            // time in milliseconds.
                            pendingAttachmentMessage = new EngageMMessage(Engage.felixId, CommonHelpers.join("", currentTimeMillis), "".getBytes(),
                                    (byte) 2, (byte) 1, Long.parseLong("" + currentTimeMillis), Engage.myFullName);
                            MFile file = new MFile(CommonHelpers.toText(CommonHelpers.builder("")), attachmentFileName, "", attachmentFilePath, "", attachmentMimeType, attachmentSize, "",
                                    CommonHelpers.builder("").append(pendingAttachmentMessage.sender).toString(), "", "", "", pendingAttachmentMessage.fromUserName, "",
                                    "0", "", "", "N", "N", "N", "", "");
                            if (FileUtility.isImage(FileUtility.getExtentionOfFile(attachmentFilePath))) {
                                try {
                                    // Image preview is decoded and scaled to the chat maximum
                                    // width in both dimensions; the source bitmap is recycled once
                                    // the scaled copy is wrapped, and a decode failure leaves the
                                    // file without a preview.
                                    Bitmap bitmap = FileUtility.decodeFile(attachmentFilePath,
                                            (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                            (int) getResources().getDimension(R.dimen.chat_image_max_width));
                                    Bitmap scaledBitmap = FileUtility.createScaledBitmap(bitmap,
                                            (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                            (int) getResources().getDimension(R.dimen.chat_image_max_width));
                                    file.previewImage = new BitmapDrawable(getResources(), scaledBitmap);
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                file.contentType = "image";
                                // Bubble types set here: 9 image, 18 video, 16 audio, 14 any other
                                // file. The share logic groups messages by these same values.
                                pendingAttachmentMessage.bubbleUIFileType = 9;
                            } else if (FileUtility.isVideo(FileUtility.getExtentionOfFile(attachmentFilePath))) {
                                file.previewImage = new BitmapDrawable(getResources(),
                                        Cache.getAttachementPlaceHolder(_instance.get()));
                                file.contentType = "video";
                                pendingAttachmentMessage.bubbleUIFileType = 18;
                            } else if (FileUtility.isAudio(FileUtility.getExtentionOfFile(attachmentFilePath))) {
                                file.contentType = "audio";
                                pendingAttachmentMessage.bubbleUIFileType = 16;
                            } else {
                                file.previewImage = ContextCompat.getDrawable(_instance.get(),
                                        FileUtility.getImageForExtension(attachmentFilePath));
                                pendingAttachmentMessage.bubbleUIFileType = 14;
                            }
                            pendingAttachmentMessage.mfile = file;
                            if (conv != null) {
                                // What 2 is asked to do with -180 depends on the handler, which is
                                // not in this class; it is sent only when a conversation is
                                // already open.
                                Message handlerMessage = mHandler.obtainMessage(2, -180, -180);
                                mHandler.sendMessage(handlerMessage);
                            }
                        } else {
                            Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
                        }
                    }
                    Log.d(TAG, "uploadAttachment() END");
                    // Text is attached as the message body only when non-blank. It relies on
                    // pendingAttachmentMessage already existing, which is not the case if storage
                    // was unmounted or the file name was blank on this call.
                    if (message.trim().length() != 0) {
                        pendingAttachmentMessage.data = message.getBytes();
                    }
                    Log.d(TAG, "sendMessage() BEGIN");
                    MConversation conversationFromMaster = MAConversationCache.getInstance()
                            .getConversationFromMaster(convId);
                    if (conversationFromMaster != null) {
                        // This second message to the handler, with -181, carries the conversation
                        // taken from the master cache for this convId.
                        Message handlerMessage = mHandler.obtainMessage(2, -181, -181, conversationFromMaster);
                        mHandler.sendMessage(handlerMessage);
                    }
                    Log.d(TAG, "sendMessage() END");
                }

            }
            else
            {
                handleNoNetworkMessage("");
            }

        }
        else
        {
            sendChatMessage2(message,false);
        }


        Log.d(TAG, "sendMessageToExistingConv() : END ");
    }

    static void shareSelectedMessages(MAComposeScreen screen) {
        MessageListRecyclerView adapter = screen.adapter;
        if (adapter != null) {
            ArrayList<EngageMMessage> toBeDeleteMessage = adapter.getToBeDeleteMessage();
            // Iterates the messages selected in the adapter. Bubble types 6, 7, 11 and 12
            // contribute text only; 9 and 10 add text plus a content URI when downloaded; 13 to 16
            // are shared only when a local downloaded path exists; every other type is skipped and
            // not counted.
            int lastIndex = toBeDeleteMessage.size() - 1;
            ArrayList<Uri> uriList = new ArrayList<>();
            ArrayList<String> localPaths = new ArrayList<>();
            String shareText = "";
            boolean hasFiles = false;
            int shareCount = 0;
            for (int index = 0; index <= lastIndex; index++) {
                EngageMMessage message = toBeDeleteMessage.get(index);
                int bubbleUIFileType = message.bubbleUIFileType;
                if (bubbleUIFileType != 6 && bubbleUIFileType != 7 && bubbleUIFileType != 12 && bubbleUIFileType != 11) {
                    if (bubbleUIFileType != 10 && bubbleUIFileType != 9) {
                        if (bubbleUIFileType != 15 && bubbleUIFileType != 16 && bubbleUIFileType != 13
                                && bubbleUIFileType != 14) {
                            continue;
                        }
                        // Files already stored locally are copied by the background task
                        String localStorageDownloadedPath = message.mfile.localStorageDownloadedPath;
                        if (localStorageDownloadedPath != null && localStorageDownloadedPath.length() != 0) {
                            String messageText = message.toString();
                            if (messageText != null && messageText.length() != 0) {
                                if (shareText.length() == 0) {
                                    shareText = message.toString();
                                } else {
                                    shareText = CommonHelpers.joinedBuilder(shareText, "\n").append(message.toString()).toString();
                                }
                            }
                            localPaths.add(message.mfile.localStorageDownloadedPath);
                            shareCount++;
                            hasFiles = true;
                        }
                        // Skips the shared shareCount increment below; a local-file message was
                        // already counted inside the branch, and one without a local path is not
                        // counted at all.
                        continue;
                    }
                    String messageText = message.toString();
                    if (messageText != null && messageText.length() != 0) {
                        if (shareText.length() == 0) {
                            shareText = message.toString();
                        } else {
                            shareText = CommonHelpers.joinedBuilder(shareText, "\n").append(message.toString()).toString();
                        }
                    }
                    MFile mfile = message.mfile;
                    if (!mfile.isDownloaded) {
                        // Undownloaded media still counts toward shareCount and keeps its text,
                        // but adds no URI.
                        continue;
                    }
                    File file = new File(mfile.localStorageDownloadedPath);
                    uriList.add(Build.VERSION.SDK_INT > 23 ? Utility.getFileProvider(screen._instance.get(), file)
                            : Uri.fromFile(file));
                } else {
                    String messageText = message.toString();
                    if (messageText != null && messageText.length() != 0) {
                        if (shareText.length() == 0) {
                            shareText = message.toString();
                        } else {
                            shareText = CommonHelpers.joinedBuilder(shareText, "\n").append(message.toString()).toString();
                        }
                    }
                }
                shareCount++;
            }
            // Without local-path files the share starts directly; otherwise the background task
            // gets its parameters in the fixed order text, URIs, hasFiles flag, local paths,
            // count, which it reads by position.
            if (localPaths.size() == 0) {
                screen.shareMessages(shareCount, shareText, uriList, hasFiles);
            } else {
                ArrayList<Object> taskParams = new ArrayList<>();
                taskParams.add(shareText);
                taskParams.add(uriList);
                taskParams.add(Boolean.valueOf(hasFiles));
                taskParams.add(localPaths);
                taskParams.add(Integer.valueOf(shareCount));
                screen.new ShareMessagesTask().execute(taskParams);
            }
        }
    }

    // Switches the recording overlay to audio mode. It resizes the card to 190x160 dp, shows the
    // audio controls and hides the video ones, and attaches drag listeners to both invisible drop
    // targets. The drag image is rotated 180 degrees.
    static void showAudioRecordingLayout(MAComposeScreen screen) {
        screen.recordingType = screen.audioRecordingType;
        View cardView = screen.findViewById(R.ViewIds.card_view);
        cardView.getLayoutParams().width = UiUtility.dpToPx(screen._instance.get(), 190.0F);
        cardView.getLayoutParams().height = UiUtility.dpToPx(screen._instance.get(), 160.0F);
        screen.findViewById(R.ViewIds.preview).setPadding(0, UiUtility.dpToPx(screen._instance.get(), 40.0F), 0, 0);
        screen.findViewById(R.ViewIds.lyt_delete_audio).setVisibility(View.VISIBLE);
        screen.findViewById(R.ViewIds.lyt_delete_video).setVisibility(View.GONE);
        screen.findViewById(R.ViewIds.start_video_recording).setVisibility(View.GONE);
        screen.findViewById(R.ViewIds.invisible_audio).setOnDragListener(screen.new RecordingDragListener());
        screen.findViewById(R.ViewIds.invisible_video).setOnDragListener(screen.new RecordingDragListener());
        screen.findViewById(R.ViewIds.lyt_audio_bubble).setVisibility(View.VISIBLE);
        screen.findViewById(R.ViewIds.lyt_video_bubble).setVisibility(View.GONE);
        ((ImageView) screen.findViewById(R.ViewIds.start_audio_recording)).setImageResource(R.drawable.audio_pressed);
        ((ImageView) screen.findViewById(R.ViewIds.start_audio_recording))
                .setColorFilter(ContextCompat.getColor(screen._instance.get(), R.color.home_text_color));
        ImageView dragImage = (ImageView) screen.findViewById(R.ViewIds.img_drag);
        dragImage.setVisibility(View.VISIBLE);
        dragImage.setRotation(180.0F);
        dragImage.setPadding(0, 0, 0, UiUtility.dpToPx(screen._instance.get(), 10.0F));
        screen.findViewById(R.ViewIds.txt_record_hint).setVisibility(View.GONE);
        screen.findViewById(R.ViewIds.txt_msg_typ).setVisibility(View.GONE);
        screen.findViewById(R.ViewIds.lyt_release_ro_send)
                .setBackgroundColor(screen.getResources().getColor(R.color.translucent_100));
        TextView releaseText = (TextView) screen.findViewById(R.ViewIds.txt_release);
        releaseText.setAnimation(null);
        releaseText.setTextColor(screen.getResources().getColor(R.color.gray_holo_dark));
        screen.findViewById(R.ViewIds.transparent_bubble_view_video).setVisibility(View.GONE);
        screen.findViewById(R.ViewIds.transparent_bubble_view_audio).setVisibility(View.GONE);
    }

    protected void callOnResume() {
        Log.d(TAG, "callOnResume() : BEGIN ");

        Log.d(TAG, "callOnResume() : PushService.getPushService() " + PushService.getPushService());
        // Registers this screen for IM and push callbacks only when the push service exists;
        // otherwise no push updates reach the screen.
        if(PushService.getPushService() != null){
            PushService.getPushService().setGotIMListener(_instance.get());
            Log.d(TAG, "gotpush original::push listener registered: start");
            PushService.getPushService().registerPushNotifier(_instance.get());
        }

        if(PushService.getPushService() != null){
            if(_instance != null){
                PushService.getPushService().registerGotColleagueDataNotifier(_instance.get());
            }
        }

        if (conv != null) {
            refreshMessageList();
        }
        else {
            Log.d(TAG, "startConversation() :: BEGIN");
            // Without a conversation, an existing chat is requested from the server with a loading
            // state, while a new conversation shows the recipient field instead.
            if (!isNewConversation) {

                showLoadingState();
                RequestUtility.startNewConversation(colleagueFelixID
                        , getApplicationContext(), _instance.get());
            } else {
                View toLayout = findViewById(R.ViewIds.to_layout);
                toLayout.setVisibility(View.VISIBLE);
            }

            Log.d(TAG, "startConversation() :: END");
        }

        Cache.removeConvFromPushNotif(convId);//Removing from pending push list in CACHE

        registerFeedCountListener(_instance.get());
        // Each resume clears the attachment-pending flag.
        attachmentPending = false;
        Log.d(TAG, "callOnResume() : END ");
    }

    protected void callOnStart() {
        // Camera is treated as not ready at every start, until it is set up again.
        isCameraReady=false;
        MConversation convTemp = MAConversationCache.getInstance().getConversationFromMaster(convId);

        if (convTemp != null) {
            Vector convers = convTemp.convers;
            if (convers != null) {
                // Enough messages already in memory and nothing received in background: no database load needed
                boolean loadedInMemory = convers.size() != 0
                        && (conv == null || !conv.isMsgReceivedInBG) && convers.size() >= 11;
                if (!loadedInMemory) {
                    if(!forceReload){
                        new ComposeDbLoadThread(this).start();
                    }

                    // Background flag is cleared on the cached conversation even when forceReload
                    // suppresses the load thread, so the next start does not reload again for the
                    // same messages.
                    convTemp.isMsgReceivedInBG = false;
                }
            }
        }

        convMainLayout = findViewById(R.ViewIds.oc_conv_main_layout);
        if (convMainLayout != null) {
            convMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(_instance.get());
        }

        if (conv != null) {
            // Forced reload empties the in-memory message list and marks the data stale, so the
            // list is refetched instead of shown from memory.
            if(forceReload){
                conv.convers.clear();
                conv.isDataStale = true;
            }
            conv.isOpen = true;
        }

        if (conv != null && (conv.isUnread && Utility.isNetworkAvailable(getApplicationContext()))) {
            // Full acknowledgement goes to "0" for group conversations or when no colleague id is
            // known; one-to-one chats use the colleague's id.
            String remoteUserId="0";
            if(!conv.isGroup){
                if(colleagueFelixID!=null){
                    remoteUserId=colleagueFelixID;
                }
            }
            conv.isDataStale = true;
            Utility.sendFullAck(remoteUserId,"","F", "", conv.id,"");

        }

        if (colleague != null) {
            renderHeaderContents2(colleague);
        } else if (conv != null) {
            renderHeaderContents3(conv);
        }

        if(EngageApp.getAppType() == 6)
            initRightDrawer();

        if(messageEditText != null && conv != null){
            typingIndicatorHandler.screenBackInForeground();
        }
        if(messageEditText != null){

            messageEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (messageEditText.getText().toString().trim().length() == 0) {
                        sendButtonLayout.setSelected(false);
                    } else {
                        sendButtonLayout.setSelected(true);
                    }
                    // Send button is tagged "send" after every edit; its selected state follows
                    // whether the trimmed text is non-empty.
                    sendButtonLayout.setTag("send");
                }

            });

        }

        if(messageEditText != null){
            messageEditText.setOnClickListener(v -> collapseBottomSheet());
        }
        cancelNotification();

        Cache.setTypingTimeoutListener(_instance.get());

        if(colleagueAutoComplete != null && isNewConversation){
            // Address-book contacts are read only when the cache is empty; the picker list is
            // built as address book, then Google contacts if the setting is on (default true),
            // then colleagues.
            if(MAColleaguesCache.addressBookcolleaguesList.isEmpty()){
                MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(_instance.get());
            }

            ArrayList contatcsList = new ArrayList<>(
                    MAColleaguesCache.addressBookcolleaguesList);

            if (SettingPreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("gmail_contacts_int_pref_key", true)) {
                contatcsList.addAll(MAColleaguesCache.googleContactsColleagueList);
            }

            contatcsList.addAll(MAColleaguesCache.colleaguesList);

            UserPickerAdapter adapter = new UserPickerAdapter(_instance.get(), android.R.layout.simple_list_item_1, contatcsList, R.layout.ma_contact_item_layout);
            colleagueAutoComplete.setAdapter(adapter, contatcsList);
            colleagueAutoComplete.updateQuickContactList();
            colleagueAutoComplete.requestFocus();


        }
        else if(isFromInfo && messageEditText != null){
            if(conv != null){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    messageEditText.setCursorVisible(true);
                }

            }
        }


        Cache.setIMsgAckNotifier(_instance.get());

        if(Cache.isHTTPFallback){//poll for the delivery status
            if(PushService.getPushService() != null){
                PushService pushService = PushService.getPushService();
                long lastPollTime = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getLong("last_unread_poll_time", System.currentTimeMillis());
                long delayDiffTime = System.currentTimeMillis() - lastPollTime;
                // Poll delay measured against a 7500 ms target. With no saved poll time the
                // default is now, so the difference is about 0 and the delay is the full 7500 ms;
                // a last poll 3000 ms ago gives 4500 ms.
                long delayTime = (7500L - delayDiffTime);
                Log.d(TAG, "lastUnreadConvPollTime() request for poll"+lastPollTime);
                Log.d(TAG, "getDelayedTime() request for poll"+delayDiffTime);
                // Between 7.5 and 10 seconds since the last poll the next check starts at once. A
                // difference of exactly 7500 or 10000 ms matches neither branch and keeps the
                // 7500-minus-difference value, 0 or -2500 ms.
                if(delayDiffTime > 7500L && delayDiffTime < 10000L){
                    delayTime = 0;
                }
                else if(delayDiffTime > 10000L){
                    // More than 10 seconds since the last poll: delay is the time left until
                    // lastPoll + 15000 plus 7500 ms. With 12000 ms elapsed this is 3000 + 7500 =
                    // 10500 ms; past 22.5 seconds the result turns negative.
                    long nextPollTime = (lastPollTime + 15000L) - System.currentTimeMillis();
                    delayTime = nextPollTime+7500L;
                }

                pushService.startMessagePollStatusChecking(delayTime,_instance.get());
            }

        }
        try {
            updateImPermissionView();
        }catch (Exception e){}
        // Auto-play setting: 0 means always, 1 (the default) means only when the network is up and
        // on Wi-Fi. Any other value leaves the current flag unchanged, and the flag is never reset
        // to false here.
        int auto = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, 0).getInt("is_auto_play_video",1);
        if(auto==0){
            autoPlayVideo=true;
        }else if(auto==1) {
            boolean wifi = NetWorkInfoUtility.isNetWorkAvailableNow(_instance.get());
            if (wifi && NetWorkInfoUtility.isWifiEnable()) {
                autoPlayVideo = true;
            }
        }
        if (adapter!=null) {
            adapter.setAutoPlay(autoPlayVideo);
        }

    }


}
