package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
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
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import im.ene.toro.PlayerSelector;
import java.lang.ref.WeakReference;

import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

/**
 * Chat compose screen.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IHttpResponseListener,
        ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier,
        IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback,
        ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

    EmptyRecyclerView messageList;

    boolean hasSpecialMenu;
    TextAwesome specialMenuIcon;
    public MConversation conv;
    private ChatCustomEditText messageEditText;

    private MConversation conversation;
    String lastMessageId;
    boolean isHistoryExhausted, isLoadingOlder;
    private TextView headerTextView;

    boolean isPresenceInfoHidden;
    static final String TAG = MAComposeScreen.class.getSimpleName();

    private View convMainLayout;
    boolean forceReload;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetBehavior bottomSheetBehavior2;
    private LinearLayout sendButtonLayout;
    boolean isConversationLoaded;

    View specialMenuView;

    private String attachmentFileName;
    private String attachmentFilePath;
    private String attachmentMimeType;
    private String attachmentThumbPath;
    private boolean isNewConversation;
    private Intent intent;
    private TypingIndicatorHandler typingIndicatorHandler;
    private boolean fromLandingPage;
    private boolean isRefreshPending;
    private boolean needsReload;
    protected WeakReference<MAComposeScreen> _instance;
    private String pendingText;
    protected MessageListRecyclerView adapter;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    protected String convId;
    protected boolean isFromInfo;
    protected boolean isRefreshRequired;
    protected LinearLayoutManager linearLayoutManager;
    private LinearLayout newMessageLayout;
    Toolbar toolbar;
    Drawable placeholderDrawable2;
    private MACustomMultiAutoCompleteTextView colleagueAutoComplete;
    private CameraPreview cameraPreview;
    protected String convName;
    boolean isSelectionMode;
    private String lastSearchText;
    private int ackCounter;
    private boolean isBackPressed;
    private boolean isCameraReady;

    /**
     * Loads older messages off the main thread. Any failure is only logged, so the screen keeps
     * whatever was already loaded.
     */
    private class GetChatDataTask extends AsyncTask<Void, Void, String[]> {

        GetChatDataTask() {
        }

        @Override
        protected String[] doInBackground(Void... params) {
            Log.d(TAG, "GetChatDataTask doInBackground() BEGIN");
            try {
                fetchOldMessages2();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "GetChatDataTask doInBackground() END");
            return null;
        }

        @Override
        protected void onPostExecute(String[] response) {
            Log.d(TAG, "onPostExecute() - BEGIN");
            super.onPostExecute(response);
            Log.d(TAG, "onPostExecute() - END");
        }
    }

    /**
     * Builds the screen from the intent extras. A conversation is found or created from conv_id or
     * colleague_felix_id, and the UI is set up in an order the listeners below rely on.
     */
    private void callOnCreate() {
        // The presence info is hidden for server version 13.2 and always for app type 6.
        isPresenceInfoHidden = Utility.isServerVersion13_2(_instance.get());
        if (EngageApp.getAppType() == 6) {
            isPresenceInfoHidden = true;
        }
        // isBackPressed is set to true when the screen starts.
        isBackPressed = true;
        intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            isNewConversation = extras.getBoolean("isNewConversation");
            isFromInfo = extras.getBoolean("fromInfo");
            fromLandingPage = extras.getBoolean("FROM_NOTIFICATION");
            convId = extras.getString("conv_id");
            convName = extras.getString("conv_name", "");
            colleagueFelixID = extras.getString("colleague_felix_id");
            isRefreshPending = extras.getBoolean("SCROLL_TO_END");
            lastMessageId = extras.getString("message_id");
            forceReload = extras.getBoolean("fromChatNotification");
        }


        readIntent();

        setScreenView();
        isRefreshRequired = false;
        specialMenuView = (View) findViewById(R.id.attachment_option_root_layout);
        MAThemeUtil.INSTANCE.setThemeColorTextWhiteSelector((TextView) specialMenuView.findViewById(R.id.title_special_menu));
        newMessageLayout = (LinearLayout) findViewById(R.id.lyt_new_message);
        newMessageLayout.setVisibility(View.GONE);
        messageList = (EmptyRecyclerView) findViewById(R.id.chat_messages_list);
        messageList.setAnimation(null);
        // A safe layout manager is used so that adapter inconsistencies refresh the list instead
        // of crashing it.
        linearLayoutManager = new SafeLinearLayoutManager(_instance.get());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setPlayerSelector(PlayerSelector.DEFAULT);
        messageList.setEmptyView(findViewById(R.id.messenger_empty_list_label));

        if (forceReload) {
            findViewById(R.id.moveToNew).setVisibility(View.VISIBLE);
            // Leaving forceReload mode drops the messages held in memory and asks the handler
            // (what 2, arg1 -213) to reload, so the list is rebuilt from the latest messages
            // instead of the anchored history.
            findViewById(R.id.moveToNew).setOnClickListener(v -> {

                forceReload = false;
                v.setVisibility(View.GONE);
                if (conv != null) {
                    conv.convers.clear();
                }
                Message message = mHandler.obtainMessage(2, -213, 0);
                mHandler.sendMessage(message);

            });
        }
        // Overlay touch handling. While the first sheet is expanded or collapsed, a touch restores
        // the edit layout and is consumed. If the special-message sheet is hidden, the touch
        // passes through. Otherwise the special-message sheet is collapsed.
        findViewById(R.id.oc_overlap_for_talk).setOnTouchListener((v, event) -> {
            if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) || (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)) {
                showEditLayout();
                return true;
            } else if (bottomSheetBehavior2.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                return false;
            }
            collapseBottomSheet();
            return true;
        });

        // This reads back the SafeLinearLayoutManager that was set above.
        linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int itemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Once the user scrolls away from the top, a header row added by the branch below
                // is taken out again. The flag is cleared first so it is removed only once.
                if (firstVisibleItem != 0 && isErrorInApiCalling) {
                    isErrorInApiCalling = false;
                    if (adapter != null) {
                        messageList.post(() -> {
                            if (!messageList.isComputingLayout()) {
                                adapter.setHeaderbar(false);
                                adapter.notifyItemRemoved(0);
                                adapter.notifyItemChanged(0);
                            }
                        });
                    }
                }


                if (forceReload) {
                    // In forceReload mode older messages are requested when scrolling up while the
                    // last row is visible. The id of the last adapter item is the paging anchor,
                    // 50 messages are asked for per page, and isLoadingOlder blocks duplicate
                    // requests until it is cleared.
                    if (!isLoadingOlder && !isHistoryExhausted && dy < 0 && itemCount == (lastVisibleItem + 1) && conv != null) {
                        showHeaderProgress();
                        lastSearchText = "0";
                        conv.isDataStale = false;
                        findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                        isLoadingOlder = true;
                        RequestUtility.sendOlderChatsRequest(_instance.get(), convId,
                                ((MModel) adapter.messageList.get(itemCount - 1)).id, "50", _instance.get(), getIHttpTransactionListener(), forceReload);
                    }
                }

                //pagination for Engage
                if (dy < 0 && firstVisibleItem == 0 && itemCount != 0 && !isSelectionMode && !isCameraReady) {

                    // isSelectionMode is set before the background load starts so further upward
                    // scrolls at the top cannot start a second GetChatDataTask; it also blocks
                    // paging while selection mode is on.
                    isSelectionMode = true;

                    new GetChatDataTask().execute();
                    showHeaderProgress();
                    if (adapter != null) {
                        messageList.post(() -> {
                            if (!messageList.isComputingLayout()) {
                                // The header bar is inserted as row 0 through a posted call,
                                // because adapter notifications are not allowed while the
                                // RecyclerView is computing layout, which can be the case inside
                                // onScrolled.
                                adapter.setHeaderbar(true);
                                adapter.notifyItemInserted(0);
                                adapter.notifyItemChanged(0);
                            }
                        });
                    }
                } else if (firstVisibleItem == 0 && (itemCount - 1) == lastVisibleItem) {
                    if (11 <= itemCount) {
                        if (adapter != null) {
                            isErrorInApiCalling = true;
                            messageList.post(() -> {
                                if (!messageList.isComputingLayout()) {
                                    adapter.setHeaderbar(true);
                                    adapter.notifyItemInserted(0);
                                    adapter.notifyItemChanged(0);
                                }
                            });
                        }
                    }
                }

                // When the playing video is 10 percent or less on screen, its playback flag is
                // reset.
                if(adapter != null && adapter.currentPlayerView != null && adapter.getVisibilityPercents()<=10 ){
                    adapter.resetVideoFlag();
                }

                // Reaching the bottom row hides the "new message" banner with a 700 ms slide-down
                // and removes its click handler.
                if (lastVisibleItem == (itemCount - 1)) {

                    if (newMessageLayout.getVisibility() == View.VISIBLE){

                        Animation myAnimation = AnimationUtils.loadAnimation(_instance.get(), R.anim.bottom_down);
                        myAnimation.setDuration(700);
                        newMessageLayout.startAnimation(myAnimation);
                        newMessageLayout.setVisibility(View.GONE);
                        newMessageLayout.setOnClickListener(null);

                    }
                }
            }
        });

        convMainLayout = findViewById(R.id.oc_conv_main_layout);
        convMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(_instance.get());

        // Users picked on an earlier compose screen are cleared so they do not carry over into
        // this one.
        Cache.selectedComposeUsers.clear();
        colleagueAutoComplete = (MACustomMultiAutoCompleteTextView) findViewById(R.id.to_edit_text);

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.layout_bottom_sheet));
        showEditLayout();
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull @NotNull View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        if (messageList != null) {
                            // An expanded sheet covers the bottom of the list, so 320dp of bottom
                            // padding keeps the last messages reachable. Orientation is locked to
                            // portrait while the sheet is open.
                            messageList.setPadding(0, 0, 0, (int) UiUtility.dpToPx(_instance.get(), (float) 320.0));
                            messageList.invalidate();
                        }
                        findViewById(R.id.edit_layout).setVisibility(View.INVISIBLE);
                        findViewById(R.id.divider_view).setVisibility(View.GONE);
                        specialMenuView.findViewById(R.id.add_talk_layout).setBackgroundResource(R.drawable.talk_anchor_layout);
                        specialMenuView.findViewById(R.id.talk_divider_view).setVisibility(View.VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        findViewById(R.id.oc_overlap_for_talk).setVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
                        if (messageList != null) {
                            // Back to the normal 80dp padding for the edit bar, and the
                            // orientation lock is released.
                            messageList.setPadding(0, 0, 0, (int) UiUtility.dpToPx(_instance.get(), 80));
                        }
                        showEditLayout();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        findViewById(R.id.oc_overlap_for_talk).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull @NotNull View view, float v) {

            }
        });

        typingIndicatorHandler = new TypingIndicatorHandler();
        messageEditText = findViewById(R.id.message_edit_text);

        messageEditText.setRichContentInstertedListener(this);
        messageEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utility.hideKeyboard(_instance.get());
                return true;
            }
            return false;
        });

        // conv is usually still null at this point because setConversation runs further down, so
        // the typing watcher is attached here only when conv was already set.
        if (messageEditText != null && conv != null) {
            messageEditText.setText("");
            if (EngageApp.supportHyperRealTimeIndicator || EngageApp.supportTypingIndicator) {
                typingIndicatorHandler.setTextWatcher(messageEditText, _instance.get(), conv);
            }
        }


        TextView send_txt = findViewById(R.id.send_txt);
        send_txt.setTypeface(ResourcesCompat.getFont(_instance.get(), R.font.fa_solid_900));

        sendButtonLayout = (LinearLayout) findViewById(R.id
                .send_btn_lyt);
        sendButtonLayout.setOnClickListener(_instance.get());
        sendButtonLayout.setSelected(false);
        sendButtonLayout.setTag("send");
        PressEffectHelper.attach(sendButtonLayout);
        MAThemeUtil.INSTANCE.setChatBtnThemeColor(_instance.get(), sendButtonLayout);
        placeholderDrawable2 = new FontDrawable.Builder(_instance.get(), '\uf1f6', Utility.getBrandingFont(_instance.get()))
                .setColor(getResources().getColor(R.color.header_bar_icon_txt_color))
                .setSizeDp(24).build();

        // An existing conversation shows the list and gallery, and the keyboard stays hidden
        // unless the screen was opened from info. A new conversation shows the recipient field
        // instead, which opens the keyboard when it gets focus or is touched.
        if (!isNewConversation)
        {
            findViewById(R.id.list_container).setVisibility(View.VISIBLE);
            findViewById(R.id.gallery_container).setVisibility(View.VISIBLE);
            if (!isFromInfo) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

        } else {
            colleagueAutoComplete.setMovementMethod(new ScrollingMovementMethod());
            colleagueAutoComplete.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showKeyBoardForNewConversation();
                }
            });

            colleagueAutoComplete.setOnTouchListener((v, event) -> {
                showKeyBoardForNewConversation();
                return false;
            });
            findViewById(R.id.gallery_container).setVisibility(View.GONE);
            AnalyticsUtility.sendScreenName("a_new_conversation");
        }

        toolbar = (Toolbar) findViewById(R.id.oc_header_layout);

        Log.d(TAG, "updateChatMessagesList() BEGIN");
        Log.d(TAG, "updateChatMessagesList() END");

        updateHeader();
        if (convId != null) {
            // Existing conversation. The master cache is checked first. If nothing is found there,
            // a one-to-one chat is created from the colleague id, or else the id is looked up as a
            // team. Anything created here is marked stale so it gets refreshed from the server.
            setConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));
            if (colleagueFelixID != null) {
                colleague = MAColleaguesCache.getColleague(colleagueFelixID);

                // A colleague with no conversation yet is linked to this one so later lookups find
                // it.
                if (colleague != null && colleague.conversationId == null) colleague.conversationId = convId;
            }
            if (conv == null) {
                if (colleagueFelixID != null) {
                    setConversation(MAConversationCache.getInstance().addChat(convId, new String[]{colleagueFelixID, Engage.felixId}, getApplicationContext(), true, true, colleague != null ? colleague.name : convName));
                    conv.isDataStale = true;
                } else {
                    setConversation(MATeamsCache.getTeam(convId));
                    if (conv != null) {
                        MAConversationCache.getInstance().addConversationAtPosition(conv, getApplicationContext(), true);
                        conv.isDataStale = true;
                    }
                }
            }

        } else if (colleagueFelixID != null) {
            colleague = MAColleaguesCache.getColleague(colleagueFelixID);
            if (colleague != null) {
                convId = colleague.conversationId;
                RecentCache.INSTANCE.getRecentlyAccessedPeople().add(colleague);
                if (convId != null && conv == null) {
                    setConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));
                    if (conv == null) {
                        Log.d(TAG, "onServiceStartCompleted() :: Engage.myUser " + Engage.myUser);
                        setConversation(MAConversationCache.getInstance().addChat(convId, new String[]{colleagueFelixID, Engage.myUser.id}, getApplicationContext(), true, true, colleague.name));
                        if(conv != null)
                            conv.isDataStale = true;
                    }
                }
            }
        }

        if (colleague != null) {
            RecentCache.INSTANCE.getRecentlyAccessedPeople().add(colleague);
        }
        MConversation temp = MAConversationCache.getInstance().getConversationFromMaster(convId);
        // History is read from the local database when the cached conversation is empty, got
        // messages in the background, or holds fewer than 11 messages. In forceReload mode this is
        // skipped. conv must be non-null here whenever temp is non-null.
        if (temp != null && temp.convers != null && (temp.convers.size() == 0 || conv.isMsgReceivedInBG || temp.convers.size() < 11)) {
            if (!forceReload)
            new ComposeDbLoadThread(this).start();
            // The background flag is cleared so the next open does not reload the database again
            // without a reason.
            temp.isMsgReceivedInBG = false;

            if (!Utility.isAdhocGroup(conv) && temp instanceof Project) {
                RecentCache.INSTANCE.getRecentlyAccessedTeam().add((Project) temp);
            }
        } else if (temp == null) {

            // Nothing is cached for this id, so a placeholder conversation is registered and
            // marked stale. Team details are requested only while PushService is running;
            // otherwise the conversation stays unloaded.
            conversation = new MConversation(convId, (convName == null || convName.isEmpty() ? "" : convName), 0);
            conversation = MAConversationCache.getInstance().addConversation(conversation, _instance.get(), false);
            conversation.isDataStale = true;
            if (PushService.isRunning) {
                requestTeamDetails(conversation);
            } else {
                isConversationLoaded = false;
            }
        }

        if (temp != null)
            AnalyticsUtility.sendScreenName(temp.isGroup ? "a_team_conversation" : "a_coworker_conversation");

        refreshPresenceInfo();


        // Text forwarded through the intent. ackType must be present whenever message is, because
        // the Integer is unboxed directly. The file extras are read under the keys used by the
        // caller.
        if (extras != null && extras.get("message") != null) {
            String message = (String) extras.get("message");
            pendingText = message;
            ackCounter = (Integer) extras.get("ackType");
            if(extras.get("tempFilePath")!= null){
                attachmentFilePath = (String)extras.get("tempFilePath");
                attachmentFileName = (String)extras.get("tempFileName");
                attachmentThumbPath = (String)extras.get("tempFileSize");
                attachmentMimeType = (String)extras.get("tempFileDate");
            }
            // If the conversation is empty or stale, the send waits for a reload (needsReload).
            // Otherwise the text is sent right away. conv must not be null here.
            if (conv.convers.size() == 0 || conv.isDataStale) {
                needsReload = true;
            } else {
                sendToExistingConversation(message);
                needsReload = false;
            }
        }


        // Cache.messageSettings holds the special-message mode picked for the previous
        // conversation. It is kept only when this is the same conversation, and reset to 0 in
        // every other case.
        if (conv != null) {
            if (convId == null) {
                convId = conv.id;
                if (!convId.equalsIgnoreCase(Cache.getPreviousConversationID())) {
                    Cache.messageSettings = 0;
                }
            } else if (convId.equalsIgnoreCase(Cache.getPreviousConversationID())) {
                if (convId.equalsIgnoreCase(Cache.getPreviousConversationID())) {
                    // Mode 3 (self destruct) is dropped when the chat settings for this kind of
                    // conversation are "N".
                    if ((conv.isGroup ? Engage.teamChatSettings : Engage.privateChatSettings).equalsIgnoreCase("N")) {
                        if (Cache.messageSettings == 3) {
                            Cache.messageSettings = 0;
                        }
                    }

                    // Mode 1 shows the important-message icon on a red circle. Modes 3 and 5 show
                    // their attachment icons. Each mode also marks the special menu as active.
                    if (Cache.messageSettings == 1) {

                        ImageView icon = findViewById(R.id.img_ack);
                        icon.setVisibility(View.VISIBLE);
                        icon.setOnClickListener(_instance.get());
                        Drawable placeholderDrawable = new FontDrawable.Builder(_instance.get(), (char) 0xf2f3, Utility.getBrandingFont(_instance.get()))
                                .setColor(ContextCompat.getColor(_instance.get(), R.color.white))
                                .setSizeDp(14)
                                .build();
                        icon.setImageDrawable(placeholderDrawable);
                        icon.setBackground(ContextCompat.getDrawable(_instance.get(), R.drawable.important_icon_red_circle_bg));
                        icon.setPadding(10, 10, 10, 10);
                        ImageViewCompat.setImageTintList(icon, ContextCompat.getColorStateList(_instance.get(), R.color.white));
                        ((TextAwesome) specialMenuView.findViewById(R.id.icon_spcl_menu)).setText(R.string.fal_fa_star);

                        MAThemeUtil.INSTANCE.setTextViewColor((TextView) specialMenuView.findViewById(R.id.icon_spcl_menu), R.color.theme_color);
                        specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
                        hasSpecialMenu = true;
                    } else if (Cache.messageSettings == 3) {//self destruct
                        ImageView selfDestructView = findViewById(R.id.img_ack);
                        selfDestructView.setVisibility(View.VISIBLE);
                        selfDestructView.setBackground(null);
                        selfDestructView.setImageResource(R.drawable.ic_self_destruct_selected_attachment);

                        selfDestructView.setOnClickListener(_instance.get());

                        ImageViewCompat.setImageTintList(selfDestructView, ContextCompat.getColorStateList(_instance.get(), R.color.theme_color));
                        ((TextAwesome) specialMenuView.findViewById(R.id.icon_spcl_menu)).setText(R.string.fal_fa_star);

                        MAThemeUtil.INSTANCE.setTextViewColor((TextView) specialMenuView.findViewById(R.id.icon_spcl_menu), R.color.theme_color);
                        specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
                        hasSpecialMenu = true;
                    } else if (Cache.messageSettings == 5) {
                        ImageView selfDestructView = findViewById(R.id.img_ack);
                        selfDestructView.setVisibility(View.VISIBLE);
                        selfDestructView.setBackground(null);
                        selfDestructView.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                        selfDestructView.setOnClickListener(_instance.get());

                        ImageViewCompat.setImageTintList(selfDestructView, ContextCompat.getColorStateList(_instance.get(), R.color.theme_color));
                        ((TextAwesome) specialMenuView.findViewById(R.id.icon_spcl_menu)).setText(R.string.fal_fa_star);

                        MAThemeUtil.INSTANCE.setTextViewColor((TextView) specialMenuView.findViewById(R.id.icon_spcl_menu), R.color.theme_color);
                        specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
                        hasSpecialMenu = true;
                    }

                }
            } else {
                Cache.messageSettings = 0;
            }
        } else{
            Cache.messageSettings = 0;
        }
        showHeaderProgress2();
        updateImportantMessageView();


        // The camera preview is added to its frame once, when the screen is created.
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_view);
        cameraPreview = new CameraPreview(_instance.get(), surfaceView);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_frame);
        preview.addView(cameraPreview);


        specialMenuIcon = specialMenuView.findViewById(R.id.icon_spcl_menu);
        specialMenuView.findViewById(R.id.add_special_message).setOnClickListener(this);
        // The special-message sheet starts collapsed. It is set up last because the overlay touch
        // listener and the first sheet's callbacks read bottomSheetBehavior2.
        bottomSheetBehavior2 = BottomSheetBehavior.from(findViewById(R.id.layout_special_message));
        bottomSheetBehavior2.addBottomSheetCallback(new ComposeBottomSheetCallback(this));
        collapseBottomSheet();

    }

    public boolean isErrorInApiCalling;
    private int scrollState;

    /**
     * Layout manager for the message list that turns an inconsistent-adapter crash into a full
     * refresh on the next frame.
     */
    private class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (final IndexOutOfBoundsException e) {
                // Inconsistent adapter state: refresh the list once the current layout pass is done
                if (messageList != null) messageList.post(() -> {
                    // The refresh is posted and skipped while a layout is being computed, because
                    // notifying the adapter during layout throws an IllegalStateException.
                    if (adapter != null && !messageList.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }
                });
                Log.w("MRV", "IndexOutOfBoundsException");
            }
        }
    }

}
