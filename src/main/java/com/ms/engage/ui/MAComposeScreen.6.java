package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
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
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MTypingIndicator;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,
        IGotIMPushCallback, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener,
        IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier,
        IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

    static final String TAG = MAComposeScreen.class.getSimpleName();

    /**
     * Held as a weak reference so listeners and posted callbacks that receive it do not keep a
     * finished screen alive; every get() can return null once the activity is collected.
     */
    protected WeakReference<MAComposeScreen> _instance;

    public MConversation conv;

    private View convMainLayout;

    private File photoFile;
    private File videoFile;

    private MAToolBar composeToolbar;
    private TextView headerView;
    private ChatCustomEditText messageEditText;
    private LinearLayout sendButtonLayout;
    private boolean fromLandingPage;
    protected EngageUser colleague;

    private ArrayList<EngageUser> colleagueList;

    private TypingIndicatorHandler typingIndicatorHandler;

    EmptyRecyclerView messageList;
    protected String convId;
    protected MessageListRecyclerView adapter;
    private BottomSheetBehavior bottomSheetBehavior;
    protected PopupWindow popupWindow;
    private MediaRecorder mediaRecorder;
    private ListView listView;
    private MACustomMultiAutoCompleteTextView colleagueAutoComplete;

    public final Vector<String> videoAttchmentsList = new Vector<>();

    TextAwesome specialMenuIcon;

    protected boolean isDelete;

    private EngageMMessage pendingMessage;

    private Bitmap attachmentBitmap;

    private int ackCounter;

    private boolean isComposeEnabled;

    boolean hasSpecialMenu;

    boolean forceReload;

    View specialMenuView;

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() BEGIN");
        isDelete = false;
        isComposeEnabled = false;
        if (adapter != null) {
            adapter.setHeaderbar(false);
            adapter.setIsDeleted(false);
            adapter.setInternalExternalShare(false);
            adapter.stopAudioPlay(false);
        }
        // Adapter flags and audio playback are reset before the superclass teardown, and field
        // references are cleared afterwards so the destroyed screen holds no views or bitmaps.
        super.onDestroy();

        if (conv != null) {
            conv.isOpen = false;
            // A forced reload marks the conversation as stale, so the next open reloads its data
            // instead of reusing cached messages.
            if (forceReload) {
                conv.isDataStale = true;
            }
        }

        clearAttachment2();

        ackCounter = 0;
        videoAttchmentsList.clear();

        if (progressDialog_new != null) {
            progressDialog_new.cancel();
            progressDialog_new = null;
        }

        // The attachment drawable cache is shared through Cache and is emptied whenever this
        // screen is destroyed.
        Cache.attachmentDrawable.clear();
        popupWindow = null;
        colleagueAutoComplete = null;
        convMainLayout = null;
        photoFile = null;
        videoFile = null;
        adapter = null;
        messageList = null;
        colleague = null;
        composeToolbar = null;
        messageEditText = null;
        sendButtonLayout = null;
        colleagueList = null;
        attachmentBitmap = null;
        typingIndicatorHandler = null;
        pendingMessage = null;

        Log.d(TAG, "onDestroy() END");
    }

    @Override
    public void onSpecialMenuItemClicked(String keyValue) {

        // Every option except "special" leaves the special-menu flag set; the effect message path
        // clears it.
        hasSpecialMenu = true;
        switch (keyValue) {
            case "important":
                switchToImportantMessage();
                break;
            case "self_destroy":
                switchToSelfDestruct();
                break;
            case "special":
                hasSpecialMenu = false;
                switchToEffectMessage();
                break;
            case "read_recipt":
                collapseOptionsSheet();
                collapseAttachSheet();
                ImageView imgAck = findViewById(R.id.img_ack);
                imgAck.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                imgAck.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()), PorterDuff.Mode.SRC_ATOP);
                imgAck.setBackground(null);
                imgAck.setVisibility(View.VISIBLE);
                imgAck.setOnClickListener(_instance.get());
                // Read receipts are stored as message setting 5 and bound to this conversation id,
                // so that the setting applies only to the conversation it was picked in.
                Cache.messageSettings = 5;
                if (conv != null) {
                    Cache.prevConvIDForMessageSettings = conv.id;
                }
                break;
        }
        MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(), R.color.theme_color));
        specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
        collapseBottomSheet();

    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop() BEGIN");
        super.onStop();
        releasePlayingPlayers();

        if (typingIndicatorHandler != null) {
            typingIndicatorHandler.screenInBackground();
        }

        // A bottom sheet left open is closed and the edit layout restored, so the screen comes
        // back in compose mode.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            showEditLayout();
            collapseBottomSheet();
        }

        releaseMediaRecorder();
        releaseCamera();

        Cache.removeTypingTimeoutListener();
        PushService mPushService = PushService.getPushService();
        if (mPushService != null) {
            mPushService.stopMessagePollStatusChecking();
        }

        // The last message is always updated in the background; the full conversation save is
        // skipped while auto-destruct is on.
        new UpdateLastMessageThread(this).start();
        if (!Engage.autoDestruct) {
            new ComposeDbSaveThread(this).start();
        }

        if (convMainLayout != null) {
            if (Build.VERSION.SDK_INT >= 16)
                convMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(_instance.get());
        }

        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier(_instance.get());
            pushService.unRegisterGotColleagueDataNotifier(_instance.get());
        }

        // The ack notifier is cleared, so acknowledgement updates stop reaching a screen that is
        // no longer visible.
        Cache.setIMsgAckNotifier(null);

        if (conv != null) {
            conv.isOpen = false;
        }
        Log.d(TAG, "onStop() END");
    }

    @Override
    public void onUploadFileHandled(Object dataObj, Object statusObj) {
        Log.d(TAG, "onUploadFileHandled() : BEGIN");
        String status = (String) statusObj;

        if (dataObj instanceof EngageMMessage) {
            EngageMMessage engageMessage = (EngageMMessage) dataObj;
            Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
            // Status "2" means the upload succeeded. If the file is already marked failed (3),
            // that failure is kept and the message is only flagged with ack status 1, so a late
            // success callback cannot undo it.
            if (status.equals("2")) {
                if (engageMessage.mfile.fileUploadStatus == 3) {
                    engageMessage.ackStatus = 1;
                    engageMessage.mfile.fileUploadStatus = 3;
                } else {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
                    engageMessage.mfile.fileUploadStatus = 2;
                    engageMessage.dateTime = System.currentTimeMillis();
                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup)
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
                        else
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");

                        if (engageMessage.data != null && engageMessage.data.length > 0) {
                            Log.d(TAG, "sendMessage() BEGIN ");

                            boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());

                            Message message;
                            // Sending goes ahead even when no network is available; only the
                            // handler messages differ. Outside airplane mode with no network, it
                            // gets the code -168; in airplane mode with no network, it gets an
                            // airplane-mode notice.
                            if (!Utility.isAirplaneMode(getApplicationContext()) || isNetworkAvailable) {
                                if (!isNetworkAvailable) {
                                    message = mHandler.obtainMessage(2, -168, -168);
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                                mHandler.sendMessage(message);
                            }

                            boolean hasAck = false;
                            String status1 = "";
                            // Ack types 1, 3 and 5 map to the flags "T", "D" and "R". Any other
                            // type sends hasAck false with an empty flag, while any non-zero type
                            // still marks the message as acked by the sender.
                            switch (engageMessage.messageAckType) {
                                case 1: {
                                    hasAck = true;
                                    status1 = "T";
                                    break;
                                }
                                case 3: {
                                    hasAck = true;
                                    status1 = "D";
                                    break;
                                }
                                case 5: {
                                    hasAck = true;
                                    status1 = "R";
                                    break;
                                }
                            }
                            String anim = null;
                            if (null != engageMessage.anim) {
                                anim = engageMessage.anim;
                            } else {
                                anim = "";
                            }

                            if (engageMessage.messageAckType != 0) {
                                engageMessage.haveIAcked = true;
                            }

                            // The field order here is the payload layout sent for the chat
                            // message. A null conversation is sent as "groupchat", a missing file
                            // id as "" and a missing animation as "".
                            String[] arrayData = new String[]{Engage.sessionId, convId, Engage.felixId, (conv == null || conv.isGroup) ? "groupchat" : "chat", engageMessage.id, Engage.myFullName, new String(engageMessage.data), hasAck ? "true" : "false", status1, (engageMessage.mfile != null) ? engageMessage.mfile.id : "", anim,};
                            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("sendMessage() msgObj.id "),engageMessage.id,TAG);

                            Utility.sendChatMessage(arrayData, engageMessage, _instance.get());

                            Log.d(TAG, "sendMessage() END");
                        } else {
                            // An upload that succeeded but left the message with no text body is
                            // not sent as a chat message; ack status 2 is set and the row is
                            // redrawn.
                            engageMessage.ackStatus = 2;
                            if (adapter != null) {
                                adapter.setMessageData(conv);
                                adapter.notifyListItemChanged(engageMessage);
                            }
                        }

                        // Type 16 messages are written to the database directly while the app is
                        // in the background, since the foreground save in onStop may not run.
                        if (Utility.isAppInBG(_instance.get()) && engageMessage.type == 16) {
                            Utility.addMessageToDB(engageMessage, conv.id, _instance.get());
                        }
                    }

                    sendFBEventForUploadFileSuccess();
                }
            } else {
                // Status "0" marks the file failed (3) and "3" marks it cancelled (4). Any other
                // non-success status leaves the file status unchanged, but still sets ack status
                // 1.
                if (status.equals("0")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                    engageMessage.mfile.fileUploadStatus = 3;
                } else if (status.equals("3")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                    engageMessage.mfile.fileUploadStatus = 4;
                }
                engageMessage.ackStatus = 1;
                if (adapter != null) {
                    adapter.setMessageData(conv);
                    adapter.notifyListItemChanged(engageMessage);
                }
                if (engageMessage.conv != null) {
                    if (engageMessage.conv.isGroup)
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                    else
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                }
                if (adapter != null) {
                    adapter.notifyListItemChanged(engageMessage);
                }
            }
        } else if (status != null && status.equalsIgnoreCase("hashtable")) {

            Hashtable<String, String> docSaveInfo = (Hashtable<String, String>) dataObj;
            handleUploadDoc(docSaveInfo);
        }

        Log.d(TAG, "onUploadFileHandled() : END");
    }

    /**
     * This method will finish the current activity and also send the response
     * whether activity finished with result or not.
     *
     */
    private void finishWithResult(int responseCode) {
        if (responseCode == RESULT_OK) {
            // An accepted result on a conversation that has no messages, no last message and no
            // update time (null or "0") is treated as never used; it is dropped from the cache and
            // deleted in the background instead of being returned to the caller.
            if (conv != null && conv.convers.size() == 0 && conv.lastMessage == null && (conv.updatedTime == null || conv.updatedTime.equals("0"))) {
                MAConversationCache.getInstance().removeConversation(convId);
                new ConversationDeleteThread(this).start();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("convId", convId);
            setResult(responseCode, intent);
        }

        // App type 6 never restores the drawer selection; other types restore the saved landing
        // index only when this screen was opened from the landing page.
        if (EngageApp.getAppType() != 6 && fromLandingPage) {
            MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get(_instance.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
        }

        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    private void updateTypingIndicators() {

        if (conv != null) {
            // An empty typing table is not enough to hide the indicator for a one-to-one chat,
            // because the peer may still be sending a live typing string; only a group chat, or a
            // chat with neither table entries nor a non-blank string, hides both views and returns
            // here.
            if (conv.typingTable == null || conv.typingTable.size() <= 0) {

                if (conv.isGroup) {
                    (findViewById(R.id.gallery_container)).setVisibility(View.GONE);
                    (findViewById(R.id.typing_text_view_layout)).setVisibility(View.GONE);
                    return;
                } else if (conv.typingString == null || conv.typingString.trim().length() <= 0) {

                    (findViewById(R.id.gallery_container)).setVisibility(View.GONE);
                    (findViewById(R.id.typing_text_view_layout)).setVisibility(View.GONE);
                    return;
                }
            }

            // The typing gallery is shown only while the presence row is hidden, so the two never
            // occupy the header area together; otherwise control falls through to the end of the
            // method and both typing views are hidden.
            if ((findViewById(R.id.presence_info_container)).getVisibility() != View.VISIBLE) {
                (findViewById(R.id.gallery_container)).setVisibility(View.VISIBLE);

                Hashtable<String, MTypingIndicator> typingTable = conv.typingTable;
                Activity activity = _instance.get();

                if (typingTable != null && typingTable.size() > 0) {
                    LinearLayout layout = findViewById(R.id.linear_typing_colleagues);
                    layout.removeAllViews();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertView;
                    // Each table entry is keyed by a colleague id; the same id is used to look the
                    // user up in the colleague cache for the placeholder and photo.
                    Enumeration<String> keys = conv.typingTable.keys();
                    while (keys.hasMoreElements()) {
                        String key = keys.nextElement();
                        MTypingIndicator indicator = conv.typingTable.get(key);
                        convertView = inflater.inflate(R.layout.oc_typing_img_layout, null);
                        SimpleDraweeView imageView = convertView.findViewById(R.id.typing_img);
                        ImageView pencilImageView = convertView.findViewById(R.id.typing_pen_icon);
                        pencilImageView.setVisibility(View.VISIBLE);
                        EngageUser user = MAColleaguesCache.getColleague(key);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.getHierarchy().setPlaceholderImage(user != null ? Cache.getDefaultDrawableFromUserName(activity, user) : ContextCompat.getDrawable(_instance.get(), R.drawable.blank_profile));

                        Uri uri = Uri.EMPTY;
                        // Users with a default photo, or users missing from the cache, always get
                        // an empty URI, so only the placeholder drawable shows.
                        if (user != null && !user.hasDefaultPhoto) {
                            if (indicator != null) {
                                if (indicator.profileImgUrl == null) {
                                    uri = Uri.EMPTY;
                                } else {
                                    // Spaces are replaced with %20 before parsing so that image
                                    // URLs containing spaces still load; the escaped value is
                                    // written back into the indicator, so a later pass finds no
                                    // spaces to replace.
                                    indicator.profileImgUrl = indicator.profileImgUrl.replaceAll(" ", "%20");
                                    uri = Uri.parse(indicator.profileImgUrl);
                                }
                            } else {
                                if (user.imageUrl == null) {
                                    uri = Uri.EMPTY;
                                } else {
                                    uri = Uri.parse(user.imageUrl.replaceAll(" ", "%20"));
                                }
                            }
                        }
                        imageView.setImageURI(uri);

                        // State 10001 starts the pencil animation, and state 10002 stops it and
                        // dims the avatar to half opacity; any other state restores full opacity.
                        if (indicator != null && indicator.state == 10001) {
                            pencilImageView.setBackgroundResource(R.drawable.typing_text_animation);
                            // The start is posted to the view's queue, because an
                            // AnimationDrawable started before the view is attached to a window
                            // may not run.
                            pencilImageView.post(((AnimationDrawable) pencilImageView.getBackground())::start);

                        }

                        if (indicator != null && indicator.state == 10002) {
                            pencilImageView.setBackgroundResource(R.drawable.typing_text_animation);
                            AnimationDrawable frameAnimation = (AnimationDrawable) pencilImageView.getBackground();
                            if (frameAnimation != null) {
                                frameAnimation.stop();
                            }
                            if (imageView.getVisibility() == View.VISIBLE) {
                                imageView.setAlpha(0.5f);
                            }

                        } else if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setAlpha(1.0f);
                        }

                        layout.addView(convertView);
                    }

                    if (Build.VERSION.SDK_INT >= 16) {
                        ((View) layout.getParent()).setBackground(new BitmapDrawable());
                    }

                    ((View) layout.getParent()).getBackground().setAlpha(240);
                    (findViewById(R.id.typing_bubble)).setVisibility(View.VISIBLE);
                    // Groups and chats without the live-text flag show only avatars, so the method
                    // returns before the typed text can be displayed.
                    if (conv.isGroup || !conv.isHyperRealComing) {
                        return;
                    }
                    // When live text is present, the typing icon is swapped for the text bubble;
                    // an empty string falls through and hides the text layout.
                    if ((conv.typingString != null) && conv.typingString.length() > 0) {
                        (findViewById(R.id.typing_icon)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.typing_text_view)).setVisibility(View.VISIBLE);
                        (findViewById(R.id.typing_text_view_layout)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.typing_text_view)).setText(conv.typingString);
                        (findViewById(R.id.typing_bubble)).setVisibility(View.VISIBLE);
                        return;
                    }
                    (findViewById(R.id.typing_icon)).setVisibility(View.GONE);
                    (findViewById(R.id.typing_text_view_layout)).setVisibility(View.GONE);
                }

                ((LinearLayout) findViewById(R.id.linear_typing_colleagues)).removeAllViews();
                (findViewById(R.id.typing_bubble)).setVisibility(View.GONE);
                return;
            }
        }

        (findViewById(R.id.gallery_container)).setVisibility(View.GONE);
        (findViewById(R.id.typing_text_view_layout)).setVisibility(View.GONE);
    }
}
