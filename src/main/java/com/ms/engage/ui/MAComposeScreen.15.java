package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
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
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IFileUploadListener, IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
        IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch,
        ReactionView.SelectedReactionListener {
    static final String TAG = MAComposeScreen.class.getSimpleName();
    public EngageUser mConUser;
    public MConversation conv;
    protected boolean isDelete;
    protected MessageListRecyclerView adapter;
    protected WeakReference<MAComposeScreen> _instance;
    protected EngageUser colleague;
    protected LinearLayoutManager linearLayoutManager;
    EmptyRecyclerView messageList;
    private MenuDrawer menuDrawer;
    private TextView headerTextView;
    private LinearLayout newMessageLayout;
    private MediaRecorder mediaRecorder;
    private int scrollState;
    protected String colleagueFelixID;
    protected String convId;
    private boolean isComposeEnabled;

    public float getAlphaForSlideOffset(float slideOffset) {
        // Maps a slide offset of -10 to 0 alpha and 0 to full alpha, e.g. -5 gives 0.5; values
        // outside that range give alpha outside 0 to 1.
        return 1f * (slideOffset + 10) / 10;
    }

    protected Intent getCameraIntent() {
        return new Intent(_instance.get(), CameraActivity.class);
    }

    protected Intent getGalleryIntent() {
        return new Intent(_instance.get(), CustomGalleryActivity.class);
    }

    protected Intent getFileChooserIntent() {
        return new Intent(_instance.get(), FileChooserView.class);
    }

    protected Intent getShareIntent() {
        return new Intent(_instance.get(), MAColleagueListForShare.class);
    }

    protected Intent getSelectColleaguesScreenIntent() {
        return new Intent(_instance.get(), SelectColleaguesScreen.class);
    }

    protected Intent getImportantIntent() {
        return new Intent(_instance.get(), ImportantMessageListScreen.class);
    }

    protected Intent getAudioRecordingIntent() {
        return new Intent(_instance.get(), AudioRecordingForAttachment.class);
    }

    protected Intent getGifViewerIntent(Context context) {
        return new Intent(context, ImagePageViewerActivity.class);

    }

    protected Intent getGifImageIntent() {
        return new Intent(_instance.get(), GifListActivity.class);
    }

    protected Intent getComposeIntent(Context context) {
        return new Intent(context, MAComposeScreen.class);
    }

    protected void emailUser() {
        Log.d(TAG, "emailUser() : BEGIN");
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mConUser.emailId});
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_body) + " " + Utility.getApplicationName(_instance.get()));
        startActivity(intent);
        UiUtility.startActivityTransition(_instance.get());
        Log.d(TAG, "emaillUser() : END");
    }

    public String getHtmlStringForChat() {
        Date date = new Date(Calendar.getInstance().getTimeInMillis());
        // The pattern follows the default locale and 12-hour clock, e.g. "Mar 4, 03:07 PM"; it is
        // used both for the print time and for each message time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, hh:mm aaa");
        StringBuilder builder = new StringBuilder();
        builder.append("<html><body>");
        builder.append("<div style=\"font-size:25px;color:#585858;float:left;\">");
        builder.append("Chat History");
        builder.append(" ");
        builder.append(conv.isGroup ? "in" : "with");
        builder.append(" ");
        builder.append(conv.name);
        builder.append("</div>");
        builder.append("<div style=\"clear:both;\"></div>");
        builder.append("<div style=\"font-size:12px;color:#585858;margin-bottom:16px\">");
        builder.append("Printed on ");
        builder.append(dateFormat.format(date));
        builder.append("</div>");
        builder.append("<div style=\"clear:both;\"></div>");
        // Message text and sender names are added without HTML escaping, so any markup inside them
        // becomes part of the page.
        for (MMessage message : adapter.messageList) {
            builder.append("<div style=\"font-size:12px;display:inline-block;width:83.5%;word-wrap:break-word;\">");
            builder.append("<span style=\"font-size:12;font-weight:bold;\">");
            builder.append(message.fromUserName);
            builder.append("</span>");
            builder.append(" : ");
            // The message text comes from MMessage.toString().
            builder.append(message);
            builder.append("</div>");
            builder.append("<div style=\"font-size:10px;color:#595959;float:right;display:inline-block;width:15%;\">");
            builder.append(dateFormat.format(new Date(message.dateTime)));
            builder.append("</div>");
            builder.append("<div style=\"clear:both;\"></div>");
        }

        builder.append("</body></html>");
        return builder.toString();
    }

    @Override
    public void gotResponse(Hashtable<String, String> result, String requestType) {
        Log.d(TAG, "gotResponse() : BEGIN ");
        Log.d(TAG, "requestType " + requestType);
        // The raw result table rides along as the message object; arg1 and arg2 both carry -173 so
        // the handler can tell this response apart from other what = 2 messages.
        Message msg = mHandler.obtainMessage(2, -173, -173, result);
        mHandler.sendMessage(msg);
        Log.d(TAG, "gotResponse() : END ");
    }

    @Override
    public void gotPush(HashMap pushedhTable) {
        // Handler messages built here use what = 2 with matching arg1/arg2 codes, so the code
        // alone selects the UI action on the handler thread.
        try {
            Log.d(TAG, "gotPush() BEGIN " + pushedhTable);
            if (pushedhTable != null && pushedhTable.containsKey("pushType")) {
                Message msg;
                // Any push that has "pushType" must carry an Integer there; another type throws
                // ClassCastException, which the catch at the end swallows, skipping the rest of
                // this push.
                int pushType = (Integer) pushedhTable.get("pushType");
                switch (pushType) {
                    case -1:
                        if (!pushedhTable.containsKey("code")) {
                            final SharedPreferences sharedPrefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
                            final SharedPreferences.Editor editor = sharedPrefs.edit();
                            // A saved "Busy" presence is restored as request 4, any other stored
                            // value or the "Offline" default as request 3.
                            int presenceRequest = sharedPrefs.getString("self_presence", "Offline").equalsIgnoreCase("Busy") ? 4 : 3;
                            Log.d(TAG, "gotPush() : presenceRequest " + presenceRequest);
                            setMyPresence(presenceRequest);
                            // The reconnect flag is cleared and committed synchronously before the
                            // refresh message is queued, so readers on the handler thread see the
                            // cleared value.
                            editor.putBoolean("isReconnect", false);
                            editor.commit();
                            msg = mHandler.obtainMessage(2, -1, -1);
                            mHandler.sendMessage(msg);
                            // One-to-one chats acknowledge against the colleague's id; group
                            // chats, or a missing colleague id, send "0" instead.
                            Utility.sendFullAck(!conv.isGroup && colleagueFelixID != null ? colleagueFelixID : "0", "", "F", "", conv.id, "");
                        } else {
                            String code = (String) pushedhTable.get("code");
                            if (code.equalsIgnoreCase("CONV_003")) {
                                String pushedString = (String) pushedhTable.get("from");
                                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(pushedString);

                                // The looked-up conversation is compared by reference, so only the
                                // cached instance this screen holds counts as the open
                                // conversation; an equal but distinct object takes the other
                                // branch.
                                if (conversation != null && conversation == conv) {
                                    msg = mHandler.obtainMessage(2, -3, -3, code);
                                    mHandler.sendMessage(msg);
                                } else if (conversation != null) {
                                    msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.str_not_allow_to_share, conversation.name));
                                    mHandler.sendMessage(msg);
                                }
                            }
                            // This is a separate if, not an else-if: a CONV_003 code also fails
                            // this test and falls into the else below, which resets presence and
                            // posts the -1 refresh as well.
                            if (code.equalsIgnoreCase("CONV_004")) {
                                String pushedString = (String) pushedhTable.get("from");
                                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(pushedString);

                                if (conversation != null && conversation == conv) {
                                    msg = mHandler.obtainMessage(2, -3, -3, code);
                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                final SharedPreferences sharedPrefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
                                final SharedPreferences.Editor editor = sharedPrefs.edit();
                                int presenceRequest = sharedPrefs.getString("self_presence", "Offline").equalsIgnoreCase("Busy") ? 4 : 3;
                                Log.d(TAG, "gotPush() : presenceRequest " + presenceRequest);
                                setMyPresence(presenceRequest);
                                editor.putBoolean("isReconnect", false);
                                editor.commit();
                                msg = mHandler.obtainMessage(2, -1, -1);
                                mHandler.sendMessage(msg);
                            }
                        }
                        break;

                    case 8:
                        String colleagueId = (String) pushedhTable.get("from");

                        // Only pushes flagged as presence updates matter here, and only when the
                        // colleague belongs to the conversation this screen shows.
                        if (pushedhTable.containsKey("presence_pushed") && (Boolean) pushedhTable.get("presence_pushed")) {
                            if (colleague == null) break;

                            if (colleagueId.equals(colleague.id) && colleague.conversationId != null && colleague.conversationId.equals(conv.id)) {
                                msg = mHandler.obtainMessage(2, -139, -139, colleague);
                                mHandler.sendMessage(msg);
                            }
                        }//end of if

                        break;
                    case 12:
                        // Concatenating with "" turns a missing "to" into the text "null", which
                        // never equals a real conversation id, so such pushes are dropped instead
                        // of throwing.
                        String pushedString = "" + pushedhTable.get("to");
                        if ((convId == null) || (!pushedString.equals(convId))) {
                            break;
                        }

                        pushedString = (String) pushedhTable.get("msgID");

                        // Without a message id there is nothing to look up, so the push is
                        // ignored.
                        if (pushedString == null) break;
                        EngageMMessage notificationMsg = (EngageMMessage) conv.getMessageById(pushedString);
                        msg = mHandler.obtainMessage(2, -214, -214, notificationMsg);
                        mHandler.sendMessage(msg);

                        break;
                }//end of switch


                // Types 9 and 16 are handled in a second switch; the first switch has no cases for
                // them, so each push type is acted on at most once.
                if (pushType == 9)
                    Log.d(TAG, "gotpush original pushedString--gotPush()");
                switch (pushType) {
                    case 9:
                        String pushedString = (String) pushedhTable.get("message_id");
                        EngageMMessage newMsg = (EngageMMessage) conv.getMessageById(pushedString);
                        msg = mHandler.obtainMessage(2, -214, -214, newMsg);
                        mHandler.sendMessage(msg);
                        break;
                    case 16:
                        String mid = (String) pushedhTable.get("messageId");
                        EngageMMessage uMsg = (EngageMMessage) conv.getMessageById(mid);
                        String colId = (String) pushedhTable.get("to");
                        // The list item is refreshed only when the push targets this screen's
                        // conversation; the id comparison ignores case.
                        if (((MModel) conv).id.equalsIgnoreCase(colId))
                            adapter.notifyListItemChanged(uMsg);
                        break;
                }//end of switch
            } else if (pushedhTable != null && pushedhTable.containsKey("preview_medium")) {
                if (adapter != null) {
                    adapter.setData(conv);
                }
            }
            // A "UUP" subtype is checked for every push, including typed ones handled above.
            if (pushedhTable != null && pushedhTable.containsKey("msgSubType")) {
                if (((String) pushedhTable.get("msgSubType")).equalsIgnoreCase("UUP")) {
                    Message msg = mHandler.obtainMessage(2, -197, -197);
                    mHandler.sendMessage(msg);
                }
            }
            Log.d(TAG, "gotPush() END");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void gotIM(EngageMMessage message) {
        Log.d(TAG, "gotIM() BEGIN");
        // Any pending push notification for this conversation is cleared first, since the user is
        // already viewing it.
        Cache.removeConvFromPushNotif(convId);
        Message msg;
        switch (message.subType) {
            case 5:
                super.gotIM(message);
                break;

            case 12:
                // A leave message for another conversation is still handled;
                // handleLeaveConversation closes this screen only when its conversation id
                // matches.
                if ((message.conv != null) && (convId != null) && message.conv.id.equals(convId)) {
                    super.gotIM(message);
                } else {
                    mHandler.post(() -> handleLeaveConversation(message));
                }
                break;

            case 13:
                if ((message.conv != null) && (convId != null) && message.conv.id.equals(convId)) {
                    msg = mHandler.obtainMessage(2, -214, -214, message);
                    mHandler.sendMessage(msg);
                }
                break;

            case 15:
                if ((message.conv != null) && (convId != null) && message.conv.id.equals(convId)) {
                    msg = mHandler.obtainMessage(2, -202, -202);
                    mHandler.sendMessage(msg);
                }
                break;

            case 18:
            case 19:
                if ((message.conv != null) && (convId != null) && message.conv.id.equals(convId)) {
                    adapter.setData(conv);
                    msg = mHandler.obtainMessage(2, -213, message.subType);
                    mHandler.sendMessage(msg);
                }
                break;

            default:
                String senderId = message.sender;
                // A subtype 11 message sent by the signed-in user for this conversation is treated
                // as leaving it.
                if ((senderId != null) && senderId.equals(Engage.felixId) && message.subType == 11) {
                    if ((message.conv != null) && (convId != null) && message.conv.id.equals(convId)) {
                        mHandler.post(() -> handleLeaveConversation(message));
                    }
                } else {
                    // A message for another conversation, or one arriving before this screen has its conversation, is ignored
                    if ((message.conv != null) && (conv == null || !message.conv.id.equalsIgnoreCase(conv.id))) {
                        break;
                    }
                    mHandler.post(() -> updateImportantMessageView());

                    if ((adapter != null)) {
                        messageList.setVisibility(View.VISIBLE);
                        // The adapter is updated inside a post so that it never changes while the
                        // RecyclerView is computing layout; if it is computing, the update is
                        // skipped.
                        messageList.post(() -> {
                            if ((adapter != null) && !messageList.isComputingLayout()) {
                                adapter.setMessageData(conv);
                                adapter.notifyItemInserted(adapter.getItemCount());
                            }
                        });//end of runnable
                    }
                    if (conv != null) {
                        mHandler.post(() -> {
                            if (conv.isGroup) {
                                renderHeaderContents3(conv);
                            } else {
                                loadColleagueFromConversation(conv);
                            }

                            // Typing indicators update when the conversation exists and is not
                            // deleted, or when compose is disabled; otherwise the gallery strip is
                            // hidden.
                            if ((conv != null && !isDelete) || !isComposeEnabled) {
                                updateTypingIndicators();
                            } else {
                                findViewById(R.id.gallery_container).setVisibility(View.GONE);
                            }
                        });//end of runnable
                    }

                    if ((messageList != null) && (messageList.getLayoutManager() != null)) {
                        linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                        // Despite its name, this holds the last completely visible position, read
                        // before the new message is added.
                        int firstVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (messageList.getAdapter() != null) {
                            int mTotalItemCount = messageList.getAdapter().getItemCount();
                            mHandler.post(() -> {
                                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                                // The "new message" banner shows only for incoming messages with
                                // text or a file, and only when the user has scrolled away from
                                // the last item.
                                if (!message.sender.equalsIgnoreCase(Engage.felixId) && (!message.toString().isEmpty() || message.mfile != null)) {
                                    if ((_instance.get() != null)) {
                                        if (lastVisibleItem != (adapter.getItemCount() - 1)) {
                                            if (newMessageLayout.getVisibility() == View.GONE) {
                                                Animation animation = AnimationUtils.loadAnimation(_instance.get(), R.anim.bottom_up);
                                                // The banner slides in over 700 ms and is animated
                                                // only when it is hidden, so repeated messages don't
                                                // restart the animation.
                                                animation.setDuration(700);
                                                newMessageLayout.startAnimation(animation);
                                                newMessageLayout.setVisibility(View.VISIBLE);
                                                newMessageLayout.setOnClickListener(_instance.get());
                                            }
                                        }
                                    }
                                }

                                // Auto-scroll happens only when the user was within two items of
                                // the end, e.g. 20 items with the last fully visible at 18 gives
                                // 2; scrolling higher up stops the jump.
                                if (((mTotalItemCount - firstVisibleItem) <= 2)) {
                                    if ((messageList.getLayoutManager() != null)) {
                                        linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                                        // A scroll state of -1 is treated like idle, so scrolling
                                        // to the end also happens in that state.
                                        if ((scrollState == RecyclerView.SCROLL_STATE_IDLE) || (scrollState == -1)) {
                                            linearLayoutManager.scrollToPosition(messageList.getAdapter().getItemCount() - 1);
                                        }
                                    }
                                }
                            });//end of runnable

                        }
                    }
                }
                break;
        }//end of switch
        Log.d(TAG, "gotIM() END");
    }

    @Override
    public void gotColleagueDetails() {
        Message msg = mHandler.obtainMessage(2, -166, -166);
        mHandler.sendMessage(msg);
    }

    @Override
    public void gotConversationsList(int result) {
        Message msg = mHandler.obtainMessage(2, -164, -164, result);
        mHandler.sendMessage(msg);
    }


    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

    @Override
    protected void handleLeaveConversation(EngageMMessage message) {
        super.handleLeaveConversation(message);
        if (convId != null && ((MModel) message.conv).id.equalsIgnoreCase(convId)) {
            // Result code 1015 tells the calling screen that this conversation was left before the
            // screen closed.
            setResult(1015);
            finish();
        }
    }

}// end of class
