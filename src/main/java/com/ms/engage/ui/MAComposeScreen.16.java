package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.text.CommonHelpers;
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
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * Screen for a single conversation. It implements many callback interfaces, and handleUI routes
 * all of their results through one Message: what == 1 carries a request result, with the request
 * type in arg1 and the outcome in arg2, while what == 2 carries a local UI event keyed by arg1
 * alone.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {
    static final String TAG = MAComposeScreen.class.getSimpleName();
    public final Vector<String> videoAttchmentsList = new Vector<>();
    public MConversation conv;
    public boolean isErrorInApiCalling;
    public EngageUser mConUser;
    Drawable placeholderDrawable2;
    ActionMode actionMode;
    EmptyRecyclerView messageList;
    Toolbar toolbar;
    View headerBar;
    protected LinearLayoutManager linearLayoutManager;
    protected boolean isRefreshRequired;
    protected int index;
    protected View chatHeaderView;
    protected String convId;
    protected EngageUser colleague;
    protected WeakReference<MAComposeScreen> _instance;
    protected String colleagueFelixID;
    protected MessageListRecyclerView adapter;
    private TextView headerTextView;
    private MenuDrawer menuDrawer;
    boolean forceReload;
    boolean isLoadingOlder;
    private ChatCustomEditText messageEditText;
    private String pendingText;
    private MediaRecorder mediaRecorder;
    int cameraOrientation;
    private EngageMMessage pendingMessage;
    private String pendingDocumentUrl;
    boolean autoPlay;
    private UploadTransaction uploadTransaction;
    private String lastSearchText;
    private int ackCounter;
    private boolean isComposeEnabled;
    private boolean isConversationStale;
    private boolean isRefreshPending;
    private boolean isBackPressed;
    private boolean needsReload;
    boolean isHistoryExhausted;
    private boolean isCameraReady;
    private int scrollState;
    String lastMessageId;
    private TypingIndicatorHandler typingIndicatorHandler;

    /**
     * Runs on the UI thread. Within the what == 1 branch, arg2 == 3 is the success outcome and
     * arg2 == 4 the failure outcome, which the code treats as the error path. Any branch not
     * matched here falls through to super.handleUI, so unknown codes are left to the base
     * activity.
     */
    @Override
    public void handleUI(Message message) {
        int what = message.what;
        if (what == 1) {
            int arg1 = message.arg1;
            if (arg1 == 286) {
                if (message.arg2 != 3) {
                    return;
                }
                updateChatHeader();
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                chatHeaderView.findViewById(R.id.mute_img).setOnClickListener(_instance.get());
                Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_mute_response_success), 0);
                return;
            }
            if (arg1 == 111) {
                int arg2 = message.arg2;
                if (arg2 == 4) {
                    HashMap resultMap = (HashMap) message.obj;
                    String errStr = (String) resultMap.get("status");
                    String error = (String) resultMap.get("err");
                    // && binds tighter than ||, so once the outer && is applied, the toast appears
                    // only when status is null and err is non-blank. The USER_DEACTIVATED,
                    // CONV_DELETED and INAPPROPRIATE_USER checks never change that outcome.
                    if ((errStr == null || errStr.trim().length() == 0 || !errStr.equals("USER_DEACTIVATED")
                            && !errStr.equals("CONV_DELETED") && !errStr.equals("INAPPROPRIATE_USER"))
                            && (error != null && error.trim().length() > 0 && errStr == null)) {
                        Utility.showHeaderToast(_instance.get(), error, 0);
                    }
                    // arg1 is already 111 in this branch, so this never returns. A failed
                    // colleague-detail call therefore still falls through to refresh the user info
                    // below, just like a success does.
                    if (message.arg1 != 111) {
                        return;
                    }
                } else if (arg2 != 3) {
                    return;
                }
                // Copies the colleague loaded by the detail request into mConUser before
                // setUserInfo reads it.
                mConUser = colleague;
                setUserInfo();
                return;
            }
            if (arg1 == 287) {
                int arg2 = message.arg2;
                // arg2 == 4 already fails the arg2 != 3 test, so only the success outcome goes on
                // to clear the mute icon.
                if (arg2 == 4 || arg2 != 3) {
                    return;
                }
                updateChatHeader();
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                // Marking the conversation stale and clearing isRefreshRequired makes
                // refreshMessageList fetch from the server rather than redraw from the cache. The
                // same pair is used before every full reload below.
                conv.isDataStale = true;
                isRefreshRequired = false;
                refreshMessageList();
                Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_unmute_response_success), 0);
                return;
            }
            if (arg1 == 270) {
                int arg2 = message.arg2;
                int position;
                // Both outcomes drop the uploaded file id from videoAttchmentsList. On failure the
                // id comes straight from obj; on success it comes from the message's file. -1
                // means the id was not tracked, and then nothing is removed.
                if (arg2 == 4) {
                    String fileId = (String) message.obj;
                    position = Utility.getObjectLocationinVector(videoAttchmentsList, fileId);
                } else if (arg2 == 3) {
                    EngageMMessage msgData = (EngageMMessage) message.obj;
                    // The preview is refreshed only when the result belongs to the open
                    // conversation, has a preview URL, and isPlaying is not 1, so a video that is
                    // playing is not rebound mid-playback.
                    if (msgData.conv != null && conv != null
                            && ((MModel) conv).id.equalsIgnoreCase(((MModel) msgData.conv).id)) {
                        String docPreviewUrl = msgData.mfile.docPreviewUrl;
                        if (docPreviewUrl != null && docPreviewUrl.length() != 0 && msgData.isPlaying != 1) {
                            adapter.setMessageData(conv);
                            adapter.notifyListItemChanged(msgData);
                        }
                    }
                    position = Utility.getObjectLocationinVector(videoAttchmentsList, ((MModel) msgData.mfile).id);
                } else {
                    return;
                }
                if (position == -1) {
                    return;
                }
                videoAttchmentsList.remove(position);
                return;
            }
            if (arg1 == 262) {
                int arg2 = message.arg2;
                if (arg2 == 4) {
                    String msgString = (String) message.obj;
                    if (msgString != null && msgString.trim().length() > 0) {
                        Utility.showHeaderToast(_instance.get(), msgString, 0);
                    }
                    renderHeaderContents3(conv);
                    return;
                }
                if (arg2 == 3) {
                    String strData = (String) message.obj;
                    Utility.hideKeyboard(_instance.get());
                    // The rename is written to both the projects table and the conversation table
                    // inside one Cache.lock section, so other cache writers never see only one
                    // table renamed. try-with-resources closes the database even if either update
                    // throws.
                    synchronized (Cache.lock) {
                        try (SQLiteDatabase writableDatabase = new DBManager(getApplicationContext()).getWritableDatabase()) {
                            if (strData != null) {
                                int projectRows = ProjectsTable.updateConverstaionName(writableDatabase, conv);
                                int conversationRows = MAConversationTable.updateConverstaionName(writableDatabase, conv);
                                Log.d(TAG, "team renamed updated in team table and saved " + projectRows + "::" + conversationRows);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return;
            }
            if (arg1 == 285) {
                if (message.arg2 == 4) {
                    String msgString = (String) message.obj;
                    if (msgString != null && msgString.trim().length() > 0) {
                        Utility.showHeaderToast(_instance.get(), msgString, 1);
                    }
                    notifyAdapterChanged();
                    // Clearing the item animator stops the change from showing the default
                    // RecyclerView animation.
                    messageList.setItemAnimator(null);
                }
                return;
            }
            if (arg1 == 353) {
                // Whatever the outcome, any open selection action mode is closed first, because
                // the list it selected from is about to be redrawn or reloaded.
                if (actionMode != null) {
                    actionMode.finish();
                }
                int arg2 = message.arg2;
                if (arg2 == 4) {
                    String msgString = (String) message.obj;
                    if (msgString != null && msgString.trim().length() > 0) {
                        Utility.showHeaderToast(_instance.get(), msgString, 1);
                    }
                    notifyAdapterChanged();
                    return;
                }
                if (arg2 == 3) {
                    updateComposeVisibility();
                    updateChatHeader();
                    conv.isDataStale = true;
                    isRefreshRequired = false;
                    updateImportantMessageView();
                    buildChatList2();
                    messageList.setItemAnimator(null);
                }
                return;
            }
            // A failure on these request types logs the device out. The activity finishes with
            // result 1020 and the login screen is shown.
            if (arg1 == 251 || arg1 == 1) {
                if (message.arg2 == 4) {
                    String msgString = (String) message.obj;
                    if (msgString != null && msgString.trim().length() > 0) {
                        Utility.showHeaderToast(_instance.get(), msgString, 0);
                    }
                    Utility.logoutOnDeviceDisabledForService(_instance.get(), getIHttpTransactionListener(), "");
                    setResult(1020);
                    finish();
                    showLoginScreenUI();
                }
                return;
            }
            if (arg1 == 258) {
                // The conversation is re-read from the master cache before either outcome, so the
                // list below is built from the latest cached copy.
                setConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));
                int arg2 = message.arg2;
                if (arg2 == 4) {
                    updateImportantMessageView();
                    buildChatList2();
                    notifyRightDrawer();
                    isErrorInApiCalling = true;
                    linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                    // When the list is scrolled to the top, item 0 is redrawn so it can show the
                    // load-error state signalled by isErrorInApiCalling.
                    if (adapter != null && linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        adapter.notifyItemChanged(0);
                    }
                } else if (arg2 == 3) {
                    updateAttachmentOptions();
                    updateImportantMessageView();
                    ArrayList l_Data = (ArrayList) message.obj;
                    if (l_Data != null && l_Data.size() > 0) {
                        int size = l_Data.size();
                        synchronized (Cache.lock) {
                            // computing the scroll position.
                            if (messageList != null) {
                                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                                // The page of older messages is inserted above the current ones,
                                // so the item that was first visible moves down by size. For
                                // example, a first-visible position of 3 with 10 new messages
                                // keeps the same message in view at index 13.
                                index = linearLayoutManager.findFirstVisibleItemPosition() + size;
                            }
                            // Any value other than "0" means an older-page load. In that case the
                            // loading header at position 0 is removed after layout, and scrolling
                            // keeps the user's place. "0" means the initial load, which scrolls to
                            // one end of the list.
                            if (!lastSearchText.equals("0")) {
                                messageList.post(() -> {
                                    if (adapter != null && adapter.getHeaderbar()) {
                                        if (messageList != null && !messageList.isComputingLayout()) {
                                            adapter.setHeaderbar(false);
                                            adapter.notifyItemRemoved(0);
                                            adapter.notifyItemChanged(0);
                                        }
                                    }
                                });
                                buildChatList2();
                                // forceReload paging runs the other way, newer messages after
                                // lastMessageId, so the list jumps to the boundary at position
                                // size only while the user sits idle at the top.
                                if (!isLoadingOlder && forceReload) {
                                    if (linearLayoutManager.findFirstVisibleItemPosition() == 0
                                            && (scrollState == 0 || scrollState == -1)) {
                                        messageList.post(() -> linearLayoutManager.scrollToPosition(size));
                                    }
                                } else if (linearLayoutManager.findFirstVisibleItemPosition() != 0) {
                                    if (scrollState == 0 || scrollState == -1) {
                                        // Because the new page shifted the first visible item,
                                        // scrolling to index - 1 puts the previously viewed
                                        // message back near the top. For example, a first-visible
                                        // position of 3 plus 10 new messages gives index 13, and
                                        // the scroll goes to position 12.
                                        messageList.post(() -> linearLayoutManager.scrollToPositionWithOffset(index - 1, 0));
                                    }
                                } else if (scrollState == 0 || scrollState == -1) {
                                    messageList.post(() -> linearLayoutManager.scrollToPositionWithOffset(size, 0));
                                }
                            } else {
                                buildChatList2();
                                if (isBackPressed) {
                                    isBackPressed = false;
                                }
                                try {
                                    // A first page of exactly 10 messages may not be the whole
                                    // history. If those messages do not fill the screen, the user
                                    // cannot scroll up to ask for more, so a header row is
                                    // inserted at 0 to offer loading older messages.
                                    if (!isRecyclerScrollable(messageList) && lastSearchText.equals("0") && size == 10) {
                                        messageList.post(() -> {
                                            if (adapter != null && messageList != null && !messageList.isComputingLayout()) {
                                                isErrorInApiCalling = true;
                                                adapter.setHeaderbar(true);
                                                adapter.notifyItemInserted(0);
                                                adapter.notifyItemChanged(0);
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (scrollState == 0 || scrollState == -1) {
                                    messageList.post(() -> {
                                        if (messageList != null && !messageList.isComputingLayout()) {
                                            // With forceReload the list shows from the top
                                            // (position 0). Otherwise it shows from the newest
                                            // message, which is the last position.
                                            linearLayoutManager.scrollToPosition(!isLoadingOlder && forceReload ? 0 : adapter.getItemCount() - 1);
                                        }
                                    });
                                }
                            }

                            if (conv.isGroup) {
                                renderHeaderContents3(conv);
                            } else {
                                loadColleagueFromConversation(conv);
                                if (lastSearchText.equals("0") && !isConversationStale) {
                                    refreshPresenceInfo();
                                }
                            }

                            if (lastSearchText.equals("0")) {
                                // Only on the initial load, each message from another sender whose
                                // ackStatus is 2 gets a full acknowledgement, and its status is
                                // set to 3 so it is not acknowledged twice. A null sender is sent
                                // as "0".
                                for (int i = conv.convers.size() - 1; i >= 0; i--) {
                                    EngageMMessage editMyMsg = (EngageMMessage) conv.convers.get(i);
                                    if (!editMyMsg.sender.equals(Engage.felixId) && editMyMsg.ackStatus == 2) {
                                        String sender = editMyMsg.sender;
                                        if (sender == null) {
                                            sender = "0";
                                        }
                                        Utility.sendFullAck(sender, "", "F", "", ((MModel) conv).id, editMyMsg.id);
                                        editMyMsg.ackStatus = 3;
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty result means there is nothing older to fetch, so the loading
                        // header row at position 0 is taken down.
                        if (adapter != null && messageList != null && !messageList.isComputingLayout()) {
                            adapter.setHeaderbar(false);
                            adapter.notifyItemRemoved(0);
                            adapter.notifyItemChanged(0);
                        }
                        isCameraReady = true;
                        buildChatList2();
                    }

                    // arg1 is always 258 at this point, so the only condition that matters is
                    // needsReload. A send that was deferred until the conversation loaded is sent
                    // now. pendingText is used first, and the text currently in the compose box is
                    // the fallback.
                    if (needsReload && message.arg1 == 258) {
                        String text = messageEditText.getText().toString().trim();
                        sendToExistingConversation(pendingText != null ? pendingText : text);
                        needsReload = false;
                    }

                    notifyRightDrawer();
                }

                // Reset on every outcome, so a failed page load does not block the next one.
                isLoadingOlder = false;

                if (isHistoryExhausted) {
                    findViewById(R.id.moveToNew).setVisibility(View.GONE);
                }
                return;
            }
            if (arg1 == 279 || arg1 == 280) {
                updateImportantMessageView();
                HashMap resultMap = (HashMap) message.obj;
                EngageMMessage msgData = null;
                int arg2 = message.arg2;
                if (arg2 == 4) {
                    String errStr;
                    if (resultMap.containsKey("status")) {
                        errStr = (String) resultMap.get("status");
                    } else {
                        errStr = "";
                    }
                    String error = (String) resultMap.get("err");
                    // From here on, only ack requests of type 279 with a live adapter are handled.
                    // Type 280 results only refresh the important-message view above.
                    if (adapter == null || message.arg1 != 279) {
                        return;
                    }
                    if (errStr != null && errStr.trim().length() != 0) {
                        if (!errStr.equals("MSG_DELETED")) {
                            // MSG_DELETED shows the server's err text. INVALID_MESSAGE shows a
                            // dialog that no acknowledgement message was found. Any other status
                            // is shown silently.
                            if (errStr.equals("INVALID_MESSAGE")) {
                                showMessageDialog(getString(R.string.str_no_ack_msg_found), message.arg1);
                            }
                        } else {
                            Utility.showHeaderToast(_instance.get(), error, 0);
                        }
                    } else if (error != null && error.trim().length() != 0) {
                        Utility.showHeaderToast(_instance.get(), error, 0);
                    }
                } else if (arg2 != 3 || message.arg1 != 279) {
                    return;
                }

                // Runs for both success and handled failure. The pending ack marker for the
                // message is removed so its ack control is re-enabled.
                onAckRequestCompleted();
                if (resultMap.containsKey("engagemessage") && resultMap.get("engagemessage") instanceof EngageMMessage) {
                    msgData = (EngageMMessage) resultMap.get("engagemessage");
                    adapter.ackRequestedMap.remove(msgData.id);
                } else if (resultMap.containsKey("message_id")) {
                    String msgId = (String) resultMap.get("message_id");
                    msgData = (EngageMMessage) conv.getMessageById(msgId);
                }
                if (msgData == null) {
                    return;
                }

                adapter.setMessageData(conv);
                updateEmptyView();
                adapter.notifyListItemChanged(msgData);
                return;
            }
            if (arg1 == 257) {
                updateAttachmentOptions();
                // Attachment options are updated even on failure. The reload that follows happens
                // only on success and only while the activity is still alive.
                if (message.arg2 != 3 || !UiUtility.isActivityAlive(_instance.get())) {
                    return;
                }
                conv.isDataStale = true;
                if (conv.isGroup) {
                    renderHeaderContents3(conv);
                } else {
                    loadColleagueFromConversation(conv);
                    if (lastSearchText.equals("0") && !isConversationStale) {
                        refreshPresenceInfo();
                    }
                }
                refreshMessageList();
                return;
            }
            if (arg1 == 261) {
                messageEditText.setText("");
                clearAttachment2();
                // The cache is updated even when the activity has been destroyed. The UI refresh
                // is skipped in that case.
                MAConversationCache.getInstance().addConversationAtPosition(conv, _instance.get(), true);
                if (!UiUtility.isActivityAlive(_instance.get())) {
                    return;
                }
                conv.isDataStale = true;
                refreshMessageList();
                return;
            }
            if (arg1 == 12 || arg1 == 688) {
                notifyAdapterChanged();
                return;
            }
            if (arg1 == 282 || arg1 == 281) {
                if (message.arg2 != 3) {
                    return;
                }
                HashMap resultMap = (HashMap) message.obj;
                if (resultMap != null && resultMap.get("success") != null) {
                    // The server response nests the text as success -> message.
                    String successMsg = (String) ((HashMap) resultMap.get("success")).get("message");
                    Utility.showHeaderToast(_instance.get(), successMsg, 0);
                }
                initRightDrawer();
                return;
            }
            if (arg1 == 121 && message.arg2 == 3) {
                renderHeaderContents3(conv);
                updateConversationDetails(conv);
                updateMemberList();
            }
            return;
        }

        if (what != 2) {
            return;
        }
        int arg1 = message.arg1;
        // From here on, what == 2 and arg1 is a local event code.
        if (arg1 == -202) {
            if (conv == null) {
                return;
            }
            chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
            conv.isDataStale = true;
            isRefreshRequired = false;
            refreshMessageList();
            return;
        }
        if (arg1 == -168) {
            handleNoNetworkMessage("");
            return;
        }
        if (arg1 == -169) {
            if (!Utility.canShowImage(_instance.get())) {
                UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
            }
            return;
        }
        if (arg1 == -149) {
            updateComposeVisibility();
            updateChatHeader();
            return;
        }
        if (arg1 == 4) {
            Object obj = message.obj;
            if (obj instanceof String) {
                showMessageDialog((String) obj, arg1);
                return;
            }
            if (obj instanceof HashMap) {
                StringBuilder builder = CommonHelpers.newBuilderFromString("");
                String strMsg = CommonHelpers.appendMapValue((HashMap) message.obj, "errString", builder);
                MAToast.makeText(_instance.get(), strMsg, 1);
                if (((HashMap) message.obj).containsKey("status")) {
                    // A status key in the error map means the conversation can no longer be used.
                    // It is deleted locally and the screen is closed.
                    deleteConversationAndFinish();
                }
            }
            return;
        }
        if (arg1 == 258) {
            if (message.arg2 == 4) {
                updateImportantMessageView();
                updateComposeVisibility();
                updateChatHeader();
                conv.isDataStale = true;
                isRefreshRequired = false;
                // This branch only runs when arg1 is 258, so the check reduces to needsReload. The
                // deferred send uses only the current compose text.
                if (needsReload && message.arg1 == 258) {
                    sendToExistingConversation(messageEditText.getText().toString().trim());
                    needsReload = false;
                }
                buildChatList2();
            }
            return;
        }
        if (arg1 == -137) {
            if (adapter != null) {
                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
            }
            isRefreshPending = false;
            return;
        }
        if (arg1 == -132) {
            notifyAdapterChanged();
            if (!conv.isGroup) {
                loadColleagueFromConversation(conv);
                refreshHeaderPresence();
                if (chatHeaderView != null) {
                    chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.id.status_text).setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        if (arg1 == -197) {
            updateImportantMessageView();
            notifyAdapterChanged();
            return;
        }
        if (arg1 == -214) {
            updateImportantMessageView();
            if (adapter != null) {
                Log.d(TAG, "gotpush original pushedString--Notified adapter");
                EngageMMessage newPushedObject = (EngageMMessage) message.obj;
                if (newPushedObject != null) {
                    adapter.notifyListItemChanged(newPushedObject);
                } else {
                    notifyAdapterChanged();
                }
                // Moves the open conversation to the top of the active list after a push, unless
                // it is pinned. Pinned conversations keep their own order.
                if (conv != null && !MAConversationCache.pinnedConvList.contains(conv)
                        && MAConversationCache.activeConvList.contains(conv)) {
                    MAConversationCache.activeConvList.remove(((MModel) conv).id);
                    MAConversationCache.activeConvList.add(0, conv);
                }
            }
            return;
        }
        if (arg1 == -213) {
            if (adapter == null) {
                return;
            }
            notifyAdapterChanged();
            if (message.arg2 == 19) {
                updateComposeVisibility();
                updateChatHeader();
                conv.isDataStale = true;
                isRefreshRequired = false;
                buildChatList2();
                messageList.setItemAnimator(null);
                return;
            }
            if (conv == null) {
                return;
            }
            Vector convers = conv.convers;
            // Continues only when the conversation has no messages, which triggers a fresh
            // first-page fetch. A null vector also returns early.
            if (convers == null || convers.size() != 0) {
                return;
            }
            showHeaderProgress();
            // The signed page size sets the direction. "10" fetches newer messages after one below
            // lastMessageId (forceReload), and "-10" fetches the latest 10 counting back from
            // cursor "0".
            String cursor = forceReload ? "10" : "-10";
            lastSearchText = "0";
            conv.isDataStale = false;
            findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            ICacheModifiedListener listener = _instance.get();
            String cursorValue = forceReload ? decrementNumericString(lastMessageId) : "0";
            RequestUtility.sendOlderChatsRequest(listener, convId, cursorValue, cursor, _instance.get(), getIHttpTransactionListener(), forceReload);
            return;
        }
        if (arg1 == -212) {
            reloadConversation();
            buildChatList2();
            updateComposeVisibility();
            return;
        }
        if (arg1 == 287 || arg1 == 286) {
            if (message.arg2 == 4) {
                updateChatHeader();
            }
            return;
        }
        if (arg1 == -170) {
            isRefreshRequired = false;
            if (chatHeaderView != null) {
                TextView statusView = (TextView) chatHeaderView.findViewById(R.id.status_text);
                if (statusView != null && statusView.getVisibility() == View.VISIBLE) {
                    statusView.setCompoundDrawables(Utility.scaleDrawable(ContextCompat.getDrawable(_instance.get(), R.drawable.offline_bullet),
                            (int) getResources().getDimension(R.dimen.presence_width),
                            (int) getResources().getDimension(R.dimen.presence_width)), null, null, null);
                    statusView.setText(getString(R.string.presence_offline));
                    statusView.setTextColor(getResources().getColor(R.color.black));
                }
            }
            super.handleUI(message);
            return;
        }
        if (arg1 == -172) {
            MUser user = colleague;
            if (user != null && user.presence == 3 && !user.presenceStr.equalsIgnoreCase("On Mobile")) {
                refreshHeaderPresence();
            }
            return;
        }
        if (arg1 == -171) {
            if (colleague == null && colleagueFelixID != null) {
                colleague = MAColleaguesCache.getColleague(colleagueFelixID);
                renderHeaderContents2(colleague);
            }
            if (conv != null) {
                conv.isDataStale = true;
                isRefreshRequired = false;
            }
            super.handleUI(message);
            return;
        }
        if (arg1 == -166) {
            if (conv != null) {
                if (conv.isGroup) {
                    renderHeaderContents3(conv);
                    return;
                }
                loadColleagueFromConversation(conv);
                refreshPresenceInfo();
            }
            return;
        }
        if (arg1 == -173) {
            handleUploadDoc((Hashtable) message.obj);
            return;
        }
        if (arg1 == -174) {
            EngageMMessage msgData = (EngageMMessage) message.obj;
            if (adapter != null) {
                RequestUtility.sendDeleteConversationMessageRequest(((MModel) conv).id, msgData.id, _instance.get());
                msgData.isDeleted = true;
                notifyAdapterChanged();
            }
            return;
        }
        if (arg1 == -175) {
            processPendingAction();
            return;
        }
        if (arg1 == -176) {
            // A fresh conversation, or one flagged isRefreshRequired, is redrawn from the cache
            // with no request. Only a stale conversation goes on to fetch from the server.
            if (!conv.isDataStale || isRefreshRequired) {
                buildChatList2();
                updateChatHeader();
                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                // isBackPressed returning to the screen sends the list to the newest message.
                // Otherwise the saved index is restored. It is consumed either way, but only when
                // scrolling is allowed.
                if (!isBackPressed) {
                    if (scrollState != 0 && scrollState != -1) {
                        return;
                    }
                    Log.e("scroll to pos1", "" + index);
                    linearLayoutManager.scrollToPosition(index);
                } else {
                    isBackPressed = false;
                    if (scrollState != 0 && scrollState != -1) {
                        return;
                    }
                    linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                }
                return;
            }
            // When cached messages exist, they are shown with a small header progress indicator
            // while the refresh runs. A full loading state appears only when there is nothing
            // cached.
            if (conv.convers.size() > 0 && !isConversationStale) {
                buildChatList2();
                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                showHeaderProgress();
                if (isBackPressed) {
                    if (scrollState == 0 || scrollState == -1) {
                        linearLayoutManager.scrollToPosition(forceReload ? 0 : adapter.getItemCount() - 1);
                    }
                    isBackPressed = false;
                }
            } else if (!isConversationStale) {
                showLoadingState();
            } else {
                showHeaderProgress();
            }
            String cursor = forceReload ? "10" : "-10";
            lastSearchText = "0";
            conv.isDataStale = false;
            findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            ICacheModifiedListener listener = _instance.get();
            String cursorValue = forceReload ? decrementNumericString(lastMessageId) : "0";
            RequestUtility.sendOlderChatsRequest(listener, convId, cursorValue, cursor, _instance.get(), getIHttpTransactionListener(), forceReload);
            return;
        }
        if (arg1 == -177) {
            EngageMMessage msgData = (EngageMMessage) message.obj;
            synchronized (PushHandler.imPushLock) {
                // The conversation is re-read from the master cache under the push lock, so the
                // new message joins the same instance that push handling updates.
                conv = MAConversationCache.master.get(convId);
                conv.addMessage(msgData);
                typingIndicatorHandler.setStatusAsInactive();
                messageList.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    messageList.post(() -> {
                        if (!messageList.isComputingLayout()) {
                            adapter.setMessageData(conv);
                            // The item is added in a post so it runs outside a layout pass.
                            // Notifying while the RecyclerView is computing layout would throw.
                            adapter.notifyItemInserted(adapter.getItemCount());
                        }
                    });
                } else {
                    buildChatList2();
                }
                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                if ((scrollState == 0 || scrollState == -1) && messageList.getAdapter() != null) {
                    linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                }
                return;
            }
        }
        if (arg1 == -178) {
            synchronized (PushHandler.imPushLock) {
                pendingDocumentUrl = pendingMessage.mfile.documentUrl;
                pendingMessage.mfile.fileUploadStatus = -1;
                // A local path has to be uploaded first. A URL means the file is already on the
                // server, and only a message whose ackStatus is 1 is resent.
                if (!pendingDocumentUrl.startsWith("http") && !pendingDocumentUrl.startsWith("www")) {
                    try {
                        String fileName = pendingMessage.mfile.documentUrl.substring(pendingDocumentUrl.lastIndexOf("/") + 1);
                        String baseUrl = "https://" + Engage.domain + "." + Engage.url
                                + "/fu?attachment_type=IM&felix_id=" + Engage.felixId
                                + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8");
                        String uploadUrl;
                        // A message carrying text data is uploaded without a conversation id, and
                        // the text is sent afterwards together with the file. An attachment-only
                        // message is posted straight to the conversation.
                        if (pendingMessage.data != null && pendingMessage.data.length != 0) {
                            uploadUrl = baseUrl + "&upload_type=UFO&get_response=Y";
                        } else {
                            uploadUrl = baseUrl + "&upload_type=UFO&get_response=Y&conversation_id=" + ((MModel) conv).id;
                        }
                        // The fourth parameter is the uploaded file name. It is cut from the path
                        // after its last "/", or the whole path when there is none.
                        String[] params = {uploadUrl, pendingDocumentUrl, "DEADBEEF", fileName};
                        UploadTransaction transaction = new UploadTransaction(32, params, adapter, pendingMessage);
                        TransactionQManager.getInstance().addUploadAttToQueue(transaction);
                        adapter.notifyListItemChanged(pendingMessage);
                        pendingMessage.ackStatus = 0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (pendingMessage.ackStatus == 1) {
                    retryMessage(pendingMessage);
                }
                return;
            }
        }
        if (arg1 == -179) {
            EngageMMessage msgData = (EngageMMessage) message.obj;
            synchronized (PushHandler.imPushLock) {
                pendingDocumentUrl = msgData.mfile.documentUrl;
                try {
                    // This upload always leaves out conversation_id because the conversation may
                    // not exist yet. The message is attached to conv locally right after it is
                    // queued.
                    String fileName = pendingDocumentUrl.substring(pendingDocumentUrl.lastIndexOf("/") + 1);
                    String[] params = {"https://" + Engage.domain + "." + Engage.url
                            + "/fu?attachment_type=IM&felix_id=" + Engage.felixId + "&user_name="
                            + URLEncoder.encode(Engage.myFullName, "UTF-8")
                            + "&upload_type=UFO&get_response=Y", pendingDocumentUrl, "DEADBEEF", fileName};
                    UploadTransaction transaction = new UploadTransaction(32, params, adapter, msgData);
                    TransactionQManager.getInstance().addUploadAttToQueue(transaction);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                msgData.conv = conv;
                conv.addMessage(msgData);
                conv.lastMessage = msgData;
                conv.setLastActiveAt(msgData.dateTime);
                typingIndicatorHandler.setStatusAsInactive();
                messageList.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setData(conv);
                }
                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                if (scrollState == 0 || scrollState == -1) {
                    linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                }
                resetAttachmentState();
                resetComposeInput();
                hideAttachmentOptions();
                pendingDocumentUrl = null;
                return;
            }
        }
        if (arg1 == -180) {
            EngageMMessage msgData = (EngageMMessage) message.obj;
            synchronized (PushHandler.imPushLock) {
                String documentUrl = msgData.mfile.documentUrl;
                try {
                    String fileName = documentUrl.substring(documentUrl.lastIndexOf("/") + 1);
                    String ackParams = "";
                    // Ack types 1, 3 and 5 map to server ack_type T, D and R. Any non-zero type
                    // marks the sender as having already acknowledged the message.
                    int messageAckType = msgData.messageAckType;
                    if (messageAckType == 1) {
                        ackParams = "&is_ack_required=true&ack_type=T";
                    } else if (messageAckType == 3) {
                        ackParams = "&is_ack_required=true&ack_type=D";
                    } else if (messageAckType == 5) {
                        ackParams = "&is_ack_required=true&ack_type=R";
                    }
                    if (msgData.messageAckType != 0) {
                        msgData.haveIAcked = true;
                    }
                    String baseUrl = "https://" + Engage.domain + "." + Engage.url
                            + "/fu?attachment_type=IM&felix_id=" + Engage.felixId
                            + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8");
                    String uploadUrl;
                    byte[] data = msgData.data;
                    // The ack parameters are sent only on an upload that posts directly to the
                    // conversation. When text data is present they are not included here.
                    if (data != null && data.length != 0) {
                        uploadUrl = baseUrl + "&upload_type=UFO&get_response=Y";
                    } else {
                        uploadUrl = baseUrl + "&upload_type=UFO&get_response=Y&conversation_id=" + ((MModel) conv).id + ackParams;
                    }
                    Log.d(TAG, "handleUI  uploadURL " + uploadUrl);
                    String[] params = {uploadUrl, documentUrl, "DEADBEEF", fileName};
                    // Unlike the other upload branches, this one reports progress to the activity
                    // rather than to the adapter.
                    UploadTransaction transaction = new UploadTransaction(32, params, _instance.get(), msgData);
                    TransactionQManager.getInstance().addUploadAttToQueue(transaction);
                    if (adapter != null) {
                        messageList.post(() -> {
                            if (adapter != null && !messageList.isComputingLayout()) {
                                adapter.setMessageData(conv);
                                adapter.notifyItemInserted(adapter.getItemCount());
                                // Makes the next refresh scroll to the newest message instead of
                                // restoring an older position.
                                isBackPressed = true;
                                if ((scrollState == 0 || scrollState == -1) && messageList != null
                                        && adapter.getItemCount() - 1 >= 0) {
                                    messageList.smoothScrollToPosition(adapter.getItemCount() - 1);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
        if (arg1 == -181) {
            MConversation newConv = (MConversation) message.obj;
            synchronized (PushHandler.imPushLock) {
                // Called once a new conversation exists. The pending message moves into it, with
                // ack type 1 sent as "T", 2 as "S" and anything else as no ack required.
                pendingMessage.conv = newConv;
                pendingMessage.messageAckType = ackCounter;
                if (pendingMessage.messageAckType != 0) {
                    pendingMessage.haveIAcked = true;
                }
                newConv.addMessage(pendingMessage);
                conv.lastMessage = pendingMessage;
                conv.setLastActiveAt(pendingMessage.dateTime);
                String ackType = "";
                boolean isAckRequired;
                if (ackCounter == 1) {
                    ackType = "T";
                    isAckRequired = true;
                } else if (ackCounter != 2) {
                    isAckRequired = false;
                } else {
                    ackType = "S";
                    isAckRequired = true;
                }
                // fileUploadStatus 2 means the attachment is already uploaded, so the chat message
                // goes out now along with the file id. Otherwise the running upload is handed to
                // the adapter, which sends the message when the upload ends.
                if (pendingMessage.mfile.fileUploadStatus == 2) {
                    pendingMessage.messageAckType = ackCounter;
                    String[] params = {Engage.sessionId, ((MModel) conv).id, Engage.felixId,
                            pendingMessage.conv != null && !pendingMessage.conv.isGroup ? "chat" : "groupchat",
                            ((MModel) pendingMessage).id, Engage.myFullName, new String(pendingMessage.data),
                            isAckRequired ? "true" : "false", ackType, ((MModel) pendingMessage.mfile).id};
                    typingIndicatorHandler.setStatusAsInactive();
                    Utility.sendChatMessage(params, pendingMessage, _instance.get());
                } else if (uploadTransaction != null) {
                    uploadTransaction.setFileUploadListener(adapter);
                }
                messageList.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setData(conv);
                }
                resetAttachmentState();
                resetComposeInput();
                hideAttachmentOptions();
                uploadTransaction = null;
                pendingDocumentUrl = null;
                return;
            }
        }
        if (arg1 == -139) {
            renderHeaderContents2((EngageUser) message.obj);
            refreshPresenceInfo();
            updatePresenceInfo2();
            return;
        }
        if (arg1 == -207) {
            showHeaderProgress();
            return;
        }
        if (arg1 == -182) {
            if (EngageApp.getAppType() == 6) {
                setRightDrawerCustomStatus();
            }
            return;
        }
        if (arg1 == -211) {
            if (isComposeEnabled) {
                return;
            }
            updateDeleteCount();
            return;
        }
        if (arg1 == -3) {
            Utility.hideKeyboard(_instance.get());
            notifyAdapterChanged();
            Object obj = message.obj;
            // CONV_003 disables messaging permission in the UI. CONV_004 refreshes the
            // important-message options. Both show an alert only while the activity is alive.
            if (obj != null && ((String) obj).equalsIgnoreCase("CONV_003")) {
                if (UiUtility.isActivityAlive(_instance.get())) {
                    UiUtility.showAlertDialog(_instance.get(), getString(R.string.im_error_msg), getString(R.string.app_name));
                }
                updateImPermissionView();
                collapseAttachSheet();
            } else if (obj != null && ((String) obj).equalsIgnoreCase("CONV_004")) {
                if (UiUtility.isActivityAlive(_instance.get())) {
                    UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_important_im_sending_error), getString(R.string.app_name));
                }
                updateAttachmentOptions();
                updateImportantMessageView();
            }
            // Registering again means the next conversations update refreshes this screen's
            // permission state. Event -164 unregisters it.
            Cache.registerGotConversationsListener(_instance.get());
            return;
        }
        if (arg1 == -164) {
            Cache.unregisterGotConversationsListener();
            updateImPermissionView();
            return;
        }
        super.handleUI(message);
    }
}
