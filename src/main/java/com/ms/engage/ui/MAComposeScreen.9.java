package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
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
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.StringUtils;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.reactions.ReactionView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import app.text.CommonHelpers;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener,
        IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener,
        OnComposeActionTouch, ReactionView.SelectedReactionListener {

    public MConversation conv;
    protected String convId;
    protected EngageUser colleague;
    protected MessageListRecyclerView adapter;
    protected View chatHeaderView;
    protected WeakReference<MAComposeScreen> _instance;
    static final String TAG = MAComposeScreen.class.getSimpleName();
    int cameraOrientation;
    View specialMenuView;
    TextAwesome specialMenuIcon;
    boolean deleteArmed;
    Handler recordHandler;
    private SpecialMessageAdapter specialMessageAdapter;
    private String pendingEffect;
    private String audioFilePath;
    private MediaRecorder mediaRecorder;
    private Camera camera;
    private EngageMMessage reactionMessage;

    private void showMessageDialog(String errorMessage, final int errorCode) {
        // The dialog is not cancelable, so OK is the only way out. Any error code except 279 then
        // deletes the conversation and closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            if (errorCode != 279)
                deleteConversationAndFinish();
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendMessage(String msg, EngageMMessage msgObj) {
        Log.d(TAG, "sendMessage() BEGIN ");
        // The offline or airplane notice is only shown. The send below still runs, so delivery is
        // left to the messaging layer.
        boolean isInternetAvailable = Utility.isNetworkAvailable(getApplicationContext());
        if (Utility.isAirplaneMode(getApplicationContext()) && !isInternetAvailable) {
            String airplaneMsg = getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name);
            Message msgData = mHandler.obtainMessage(-1, -162, 1, airplaneMsg);
            mHandler.sendMessage(msgData);
        } else if (!isInternetAvailable) {
            Message msgData = mHandler.obtainMessage(2, -168, -168);
            mHandler.sendMessage(msgData);
        }

        String oneMsgAckReq = "";
        int timer = 0;

        // Types 1, 3 and 5 map to "T", "D" and "R" and set the ack flag to "true". Any other
        // nonzero type still marks haveIAcked but is sent with "false" and an empty code.
        if (msgObj.messageAckType == 1) {
            oneMsgAckReq = "T";
            timer = 1;
        } else if (msgObj.messageAckType == 3) {
            oneMsgAckReq = "D";
            timer = 1;
        } else if (msgObj.messageAckType == 5) {
            oneMsgAckReq = "R";
            timer = 1;
        }

        if (msgObj.messageAckType != 0) {
            msgObj.haveIAcked = true;
        }

        // Both arrays are positional and must match what sendChatMessage reads. The GIF variant
        // (subType 20) has a twelfth element, "GIF"; the text variant has eleven.
        if (msgObj.subType == 20) {
            String[] mUrls = new String[]{Engage.sessionId, convId,
                    Engage.felixId, conv == null || conv.isGroup ? "groupchat"
                    : "chat", msgObj.id, Engage.myFullName, msg,
                    (timer != 0) ? "true" : "false", oneMsgAckReq,
                    (msgObj.mfile != null ? msgObj.mfile.id : ""),
                    msgObj.anim, "GIF"};
            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("sendMessage() msgObj.id "), msgObj.id, TAG);
            Utility.sendChatMessage(mUrls, msgObj, _instance.get());

        } else {
            String[] mUrls = new String[]{Engage.sessionId, convId,
                    Engage.felixId, conv == null || conv.isGroup ? "groupchat"
                    : "chat", msgObj.id, Engage.myFullName, msg,
                    (timer != 0) ? "true" : "false", oneMsgAckReq,
                    (msgObj.mfile != null ? msgObj.mfile.id : ""),
                    msgObj.anim};
            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("sendMessage() msgObj.id "), msgObj.id, TAG);
            Utility.sendChatMessage(mUrls, msgObj, _instance.get());
        }

        // Ack state is reset after every send, so the chosen mode covers only one message.
        resetAckState();

        Log.d(TAG, "sendMessage() END");
    }

    private void sendReaction(String status, String messageStatus) {
        Log.d(TAG, "sendReaction() START");

        // conv and reactionMessage must be set before calling. Both are dereferenced without
        // checks.
        String convId = ((MModel) conv).id;
        String fromFelixId = Engage.felixId;
        String attemptedBy = reactionMessage.sender;
        String chatId = reactionMessage.id;
        String chatSessionId = Engage.sessionId;
        boolean ackReq = true;
        String oneMsgAckReq = "1";

        boolean isInternetAvailable = Utility.isNetworkAvailable(getApplicationContext());
        if (Utility.isAirplaneMode(getApplicationContext()) && !isInternetAvailable) {
            String airplaneMsg = getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name);
            Message msgData = mHandler.obtainMessage(-1, -162, 1, airplaneMsg);
            mHandler.sendMessage(msgData);
        } else if (!isInternetAvailable) {
            Message msgData = mHandler.obtainMessage(2, -168, -168);
            mHandler.sendMessage(msgData);
        }

        // Argument order is positional. The ack flag is always "1" here because ackReq is fixed to
        // true.
        String[] mUrls = new String[]{convId, fromFelixId, status, chatId,
                chatSessionId, messageStatus, ackReq ? oneMsgAckReq : "0", attemptedBy};

        Utility.sendMessageReaction(mUrls, reactionMessage, _instance.get());

        Log.d(TAG, "sendReaction() END");
    }

    private void sendChatMessage(String message, boolean isGif) {
        Log.d(TAG, "sendChatMessage() BEGIN");

        if (message != null) {

            long timeStamp = System.currentTimeMillis();
            // The message id is the current time in milliseconds as text and doubles as its
            // timestamp. Two sends in the same millisecond get the same id.
            EngageMMessage msgObj = new EngageMMessage(Engage.felixId, CommonHelpers.concatLong("", timeStamp),
                    message.getBytes(), (byte) 0, (byte) 1,
                    Long.parseLong(timeStamp + ""), Engage.myFullName);
            msgObj.strDateTime = TimeUtility.formatTime(msgObj.dateTime);

            if (!isGif) {
                // Ack type is taken from the special menu setting only for text. A GIF keeps its
                // default type, so these analytics events never fire for GIFs.
                msgObj.messageAckType = Cache.messageSettings;
                if (msgObj.messageAckType == 1) {
                    if (msgObj.conv == null || !msgObj.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "important_msg");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "important_msg");
                    }
                } else if (msgObj.messageAckType == 3) {
                    if (msgObj.conv == null || !msgObj.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "time_bomb_msg");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "time_bomb_msg");
                    }
                } else if (msgObj.messageAckType == 5) {
                    if (msgObj.conv == null || !msgObj.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "read_receipt_msg");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "read_receipt_msg");
                    }
                }
            }
            if (msgObj.messageAckType != 0) {
                msgObj.haveIAcked = true;
            }

            String animationTag;
            // Effects apply only when no ack mode is selected (messageSettings 0). A chosen
            // pendingEffect wins. Keyword detection runs only when pendingEffect is empty, and
            // pendingEffect must be non-null here.
            if (canSendSpecialEffectMessage() && Cache.messageSettings == 0) {
                if (pendingEffect.equals(""))
                    if (StringUtils.containsIgnoreCase(message, Constants.HAPPY_BIRTHDAY)) {
                        animationTag = "effectBalloons";
                        msgObj.anim = animationTag;
                    } else if (StringUtils.containsIgnoreCase(message, Constants.CONGRATULATION) || StringUtils.containsIgnoreCase(message, Constants.CONGRATS)) {
                        animationTag = "effectConfetti";
                        msgObj.anim = animationTag;
                    } else {
                        animationTag = pendingEffect;
                        msgObj.anim = animationTag;
                    }
                else {
                    animationTag = pendingEffect;
                    msgObj.anim = animationTag;
                }
            } else
                msgObj.anim = "";


            if (isGif) {

                if (msgObj.conv != null && msgObj.conv.isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "send_msg_gif");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "send_msg_gif");
                }
                msgObj.bubbleUIFileType = (byte) 12;
                msgObj.subType = (byte) 20;

            } else
                msgObj.bubbleUIFileType = (byte) 7;

            if (conv != null) {
                msgObj.conv = conv;
                // The bubble is posted to the UI handler before the network send, so it appears
                // even when offline.
                Message msgData = mHandler.obtainMessage(2, -177, -177,
                        msgObj);
                mHandler.sendMessage(msgData);
                // Ampersands are escaped only in the outgoing text, so "a & b" is sent as "a &amp;
                // b". The local bubble keeps the raw bytes from msgObj. Escaping twice would yield
                // "&amp;amp;".
                sendMessage(message.replaceAll("&", "&amp;"), msgObj);

                conv.lastMessage = msgObj;
                conv.setLastActiveAt(msgObj.dateTime);

                // Reset EditText UI
                if (!isGif)
                    initMessageEditText();
                Log.d(TAG, "last message assigned " + conv.lastMessage);

            }
        }

        // After sending with ack mode 1, 3 or 5, the special menu is cleared and its icon
        // uncolored, so the next message is plain. This runs even when message is null.
        if (Cache.messageSettings == 1 || Cache.messageSettings == 3 || Cache.messageSettings == 5) {
            onSpecialMenuItemRemoved();
            MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
            specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
            if (specialMessageAdapter != null)
                specialMessageAdapter.refreshList();
        }

        Log.d(TAG, "sendChatMessage() END");
    }



    private void addConversationToCache(MConversation conv) {
        if (conv != null) {
            // A conversation is added only if it is in neither the pinned nor the active list. It
            // goes to the front of the active list and is also stored in the master map and the
            // database.
            if (!MAConversationCache.pinnedConvList.contains(conv)
                    && !MAConversationCache.activeConvList.contains(conv)) {
                MAConversationCache.activeConvList.add(0, conv);
                MAConversationCache.master.put(conv.id, conv);
                MARecentDatabase.Companion.addConversationDB(_instance.get(), conv);
            }
        }
    }

    /**
     * mediaType true means the audio delete icon, false the video one. The preview shrinks toward
     * a pivot below its bottom edge (1.23 of its height), near that icon, while fading after a 400
     * ms offset.
     */
    private void animateDeleteIcon(final boolean mediaType) {
        final View preview = findViewById(R.ViewIds.preview);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(false);
        set.setDuration(500);

        Animation a1;
        if (!mediaType)
            a1 = new ScaleAnimation(1.0f, 0.05f, 1.0f, 0.06f, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 1.23f);
        else
            a1 = new ScaleAnimation(1.0f, 0.045f, 1.0f, 0.045f, Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 1.23f);

        set.addAnimation(a1);

        Animation a2 = new AlphaAnimation(1.0f, 0.2f);
        a2.setInterpolator(new AccelerateInterpolator());
        a2.setStartOffset(400);
        a2.setDuration(400);
        set.addAnimation(a2);
        preview.startAnimation(set);

        final ImageView imageView;
        if (mediaType) {
            imageView = findViewById(R.ViewIds.img_delete_audio);
            // The audio icon is mirrored horizontally and the video icon reset, since both share
            // one drawable.
            imageView.setScaleX(-1.0f);
        } else {
            imageView = findViewById(R.ViewIds.img_delete_video);
            imageView.setScaleX(1.0f);
        }
        imageView.setImageResource(R.drawable.delete_red_open);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                ImageView imageView;
                if (mediaType)
                    imageView = findViewById(R.ViewIds.img_delete_audio);
                else
                    imageView = findViewById(R.ViewIds.img_delete_video);

                preview.clearAnimation();
                // deleteArmed is cleared only once the animation ends, so a second delete cannot
                // start midway.
                deleteArmed = false;
                imageView.setImageResource(R.drawable.delete_grey);
                imageView.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.red));

                MAComposeScreen.this.findViewById(R.ViewIds.preview).setVisibility(View.INVISIBLE);
                MAComposeScreen.this.findViewById(R.ViewIds.arrow_up).setVisibility(View.INVISIBLE);
                imageView.setImageResource(R.drawable.delete_grey);
                // The 200 ms delay keeps the red-tinted icon visible briefly before the recording
                // UI resets.
                imageView.postDelayed(() -> {
                    imageView.clearColorFilter();
                    resetRecordingUi();
                }, 200);
            }
        });
    }

    private boolean startVideoRecording() {
        try {
            if (mediaRecorder != null) {
                List<Camera.Size> sizes;
                // Supported video sizes are used when the device reports them, otherwise preview
                // sizes. The best match for 1920x720 is picked from that list.
                if (camera.getParameters().getSupportedVideoSizes() != null)
                    sizes = camera.getParameters().getSupportedVideoSizes();
                else
                    sizes = camera.getParameters().getSupportedPreviewSizes();
                // The camera must be unlocked before setCamera so MediaRecorder can take it over.
                // Every failure path below locks it again so the preview can keep using it.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setOnInfoListener(_instance.get());
                // MediaRecorder enforces this order: sources, then output format, then encoders
                // and size, then output file, then prepare. Moving a setter out of order throws
                // IllegalStateException, which the catch below turns into an error toast and a
                // false return.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOrientationHint(cameraOrientation);
                Camera.Size m = Utility.getOptimalPreviewSize(sizes, 1920, 720);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncodingBitRate(1500000);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoSize(m.width, m.height);
                mediaRecorder.setVideoFrameRate(30);
                // Recording stops after 30000 ms (30 s) or at Constants.MAX_FILE_SIZE_RECORD.
                // Either limit is reported through the OnInfoListener set above.
                mediaRecorder.setMaxDuration(30000);
                mediaRecorder.setMaxFileSize(Constants.MAX_FILE_SIZE_RECORD);

                File videoFolder = FileUtility.getCameraDocsFolder(_instance.get(), 2);

                if (!videoFolder.exists())
                    videoFolder.mkdirs();

                // The video's full path is kept in audioFilePath, so that field holds the last
                // recording of either kind.
                audioFilePath = videoFolder.getAbsolutePath() + "/"
                        + FileUtility.getAttachmentFileName(2);

                mediaRecorder.setOutputFile(audioFilePath);
                mediaRecorder.prepare();
            } else {
                // With no recorder, an error toast is shown and an empty message is posted to
                // recordHandler, but true is returned. The catch paths below return false.
                mediaRecorder = null;
                MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
                Message msgData = new Message();
                recordHandler.sendMessage(msgData);
                return true;
            }
        } catch (IllegalStateException e) {
            // The recorder is released and the camera relocked before recordHandler is notified,
            // so the UI resets with the camera usable again.
            MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
            releaseMediaRecorder();
            if (camera != null)
                camera.lock();
            Message msgData = new Message();
            recordHandler.sendMessage(msgData);
            return false;
        } catch (IOException e) {
            MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
            releaseMediaRecorder();
            if (camera != null) {
                camera.lock();
            }
            Message msgData = new Message();
            recordHandler.sendMessage(msgData);
            return false;
        }
        return true;
    }

    private String getPresenceText(final EngageUser colleague) {

        byte mPresence = colleague.presence;
        String mPresenceStr = colleague.presenceStr;
        String name = Utility.getUserFirstName(colleague.name);
        String presenceText;

        // Presence 3 distinguishes mobile from desktop by presenceStr, which must be non-null.
        if (mPresence == 3) {
            if ((mPresenceStr.length() != 0 && mPresenceStr.equalsIgnoreCase("On mobile"))
                    || mPresenceStr.equalsIgnoreCase("Online on mobile"))
                presenceText = String.format(getString(R.string.str_user_onmobile_msg), name);
            else
                presenceText = String.format(getString(R.string.str_user_online_msg), name);
        } else if (mPresence == 6)
            presenceText = String.format(getString(R.string.str_user_idle_msg), name);
        else if (mPresence == 4) {
            String untilValue = "";
            // The "until" suffix is added only when a nonzero expiry time exists. Otherwise an
            // empty string is passed to the format.
            if (colleague.customStatusModel != null && colleague.customStatusModel.getStatusExpireTime() != 0)
                untilValue = TimeUtility.getAckFormatTime(colleague.customStatusModel.getStatusExpireTime());
             if (!untilValue.isEmpty()){
                 untilValue = String.format(getString(R.string.str_until_format), untilValue);
             }
            presenceText = String.format(getString(R.string.str_user_dnd_msg), name, untilValue);
        } else if (EngageApp.getAppType() == 6) {
            // For app type 6 this reads the activeAt field of this.colleague, not of the
            // parameter. A value of -1 shows the invited text.
            if (this.colleague.activeAt == -1)
                presenceText = String.format(getString(R.string.str_user_invited_msg), name);
            else
                presenceText = String.format(getString(R.string.str_user_offline_msg), name);
        } else {
            presenceText = String.format(getString(R.string.str_user_offline_msg), name);
        }
        return presenceText;
    }

    private void showErrorMessage(String msg) {
        if (progressDialog_new != null)
            progressDialog_new.cancel();
        // This posts the same code as the airplane notice, but with 0 instead of 1 as the second
        // argument.
        Message msgData = mHandler.obtainMessage(-1, -162, 0, msg);
        mHandler.sendMessage(msgData);
    }

    private void renderHeaderContents(MConversation conv) {
        Log.d(TAG, "renderHeaderContents(MConversation) BEGIN");
        Log.d(TAG, "renderHeaderContents(MConversation) conv " + conv);

        if (conv != null && chatHeaderView != null) {
            // The conversation name is shown for app type 6, ad hoc groups, or when opened from
            // info or a notification. Otherwise a generic messenger title is used.
            if (EngageApp.getAppType() == 6 || Utility.isAdhocGroup(conv)
                    || getIntent() != null && getIntent().getExtras() != null && (getIntent().getExtras().containsKey("fromInfo")
                    || getIntent().getExtras().containsKey("FROM_NOTIFICATION")))

                ((TextView) chatHeaderView.findViewById(R.ViewIds.conv_name_text)).setText(conv.name);
            else
                ((TextView) chatHeaderView.findViewById(R.ViewIds.conv_name_text)).setText(getString(R.string.str_messenger));

            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("renderHeaderContents :: conv url ---"), conv.profileImageUrl, TAG);
            if (conv.isGroup && conv.isMute) {
                chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.VISIBLE);
                chatHeaderView.findViewById(R.ViewIds.mute_img).setOnClickListener(_instance.get());
            } else
                chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
        }
        // The status line is hidden whether or not conv is null.
        if (chatHeaderView != null)
            ((TextView) chatHeaderView.findViewById(R.ViewIds.status_text)).setVisibility(View.GONE);

        // Drawer updates run only for app type 6 or ad hoc groups. For app type 6, setProfileImage
        // may receive a null conv.
        boolean drawerMethod = EngageApp.getAppType() == 6 || (conv != null && Utility.isAdhocGroup(conv));

        if (drawerMethod) {
            setProfileImage(conv);
            setRightDrawerPresenceText(View.GONE, null, null);
            setRightDrawerCustomStatus();
            if (conv != null) {
                setRightDrawerProfileName(conv.name);
            }
        }
        Log.d(TAG, "renderHeaderContents(MConversation) END");
    }
}
