package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.text.CommonHelpers;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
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
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import im.ene.toro.PlayerSelector;
import java.lang.ref.WeakReference;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback,
    IPushNotifier, IHttpResponseListener, ITypingTimeoutListener,IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener , IMSettingsPushNotifier , SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener , OnComposeActionTouch , ReactionView.SelectedReactionListener{

    static final String TAG = MAComposeScreen.class.getSimpleName();
  EmptyRecyclerView messageList;
  private TypingIndicatorHandler typingIndicatorHandler;
    private boolean isRefreshPending;
  /**Hold the reference of this instance*/
  protected WeakReference<MAComposeScreen> _instance;
  protected MessageListRecyclerView adapter;
  protected EngageUser colleague;
  /**Hold the Single Conversation*/
  public MConversation conv;
  private MenuDrawer menuDrawer;
  private Camera camera;
  private TextView headerTextView;
  protected boolean isRefreshRequired;
  protected LinearLayoutManager linearLayoutManager;
  private MediaRecorder mediaRecorder;
  Drawable placeholderDrawable2;
    ActionMode actionMode;
  private WaveFormView waveFormView;
  private boolean isRecording;
  private Chronometer recordingChronometer;
  private MACustomMultiAutoCompleteTextView colleagueAutoComplete;
  private final Handler uiHandler;
  public boolean isErrorInApiCalling;
  boolean autoPlay;
  private boolean isConversationStale;
  private boolean isNewConversation;
  boolean isFileSaved;

  private Runnable recordingTimeoutTask;

  /**
   * Layout manager that swallows IndexOutOfBoundsException from onLayoutChildren instead of
   * crashing the activity. On failure it posts a full notifyDataSetChanged so the list re-binds
   * against the current data on the next frame.
   */
  private class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
      super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      try {
        super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException e) {
        if (messageList != null) {
          // Posted rather than called inline because notifying the adapter while a layout pass is
          // in progress is not allowed; the isComputingLayout check guards the same case when the
          // posted task runs.
          messageList.post(() -> {
            if (adapter != null && !messageList.isComputingLayout()) {
              adapter.notifyDataSetChanged();
            }
          });
        }
        Log.w("MRV", "IndexOutOfBoundsException");
      }
    }
  }

  /**
   * Shows the colleague's presence info, then posts a delayed presence message to the handler
   */
    private void updatePresenceInfo2()
    {

        // Presence 3 is the one state that gets no presence banner. The rest of the method still
        // runs when the banner is already showing, so an open banner keeps being refreshed.
        if(colleague != null && colleague.presence != 3)
        {
            findViewById(ViewIds.presence_info_container).setVisibility(View.VISIBLE);
            findViewById(ViewIds.gallery_container).setVisibility(View.GONE);
            updatePresenceInfo();
            TextView presencetextview = findViewById(ViewIds.presence_info_view);
            // For app type 6 with activeAt == -1 the icon drawables are cleared and the
            // colleague's first name is bolded. The span runs from 0 to the first-name length, so
            // the presence text must begin with that first name or setSpan can throw.
            if (EngageApp.getAppType() == 6 && colleague.activeAt == -1) {
                presencetextview.setCompoundDrawables(null, null, null, null);
                String userFirstName = Utility.getUserFirstName(colleague.name);
                SpannableString ss = new SpannableString(getPresenceText(colleague));
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, userFirstName.length(), 0);
                presencetextview.setText(ss);
            } else {
                presencetextview.setMaxLines(3);
                presencetextview.setText(getPresenceText(colleague));
            }

            ImageView imageView = findViewById(ViewIds.presence_icon_view);

            updatePresenceIcon(colleague, imageView);
            findViewById(ViewIds.presence_info_close).setOnClickListener(v -> animatePresenceInfo());
            findViewById(ViewIds.presence_info_container).setOnClickListener(v -> animatePresenceInfo());

            setupPresenceInfoIcon(presencetextview);
        }
        else if (findViewById(ViewIds.presence_info_container).getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Re-arms itself: message 2 with both args -172 is sent after 5000 ms, so while the banner
        // is visible this refresh repeats every five seconds until the handler drops it.
        Message msg = mHandler.obtainMessage(2, -172, -172);
        mHandler.sendMessageDelayed(msg, 5000);
    }

  private void showKeyBoardForNewConversation() {
    // Skips the keyboard request once the weak reference to this activity has been cleared.
    if (_instance != null && _instance.get() != null) {
      // Show keyboard
      InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imgr != null) {
        imgr.showSoftInput(colleagueAutoComplete, InputMethodManager.SHOW_IMPLICIT);
        colleagueAutoComplete.setCursorVisible(true);
      }
    }
  }

  private void refreshPresenceInfo(){
    // New conversations, and group or missing conversations with no known colleague, never show
    // the presence banner.
    if(isNewConversation || ((conv == null || conv.isGroup) && colleague == null)){
      findViewById(ViewIds.presence_info_container).setVisibility(View.GONE);
      return;
    }

    if(colleague == null){
      colleague = getConversationColleague();
    }

    if(colleague != null && colleague.presence != 3) {
      findViewById(ViewIds.gallery_container).setVisibility(View.GONE);
      RelativeLayout presenceinfoContainer = findViewById(ViewIds.presence_info_container);
      // Only animates the banner open when it is not already visible, so repeated refreshes do not
      // replay the expand animation.
      if(presenceinfoContainer.getVisibility() != View.VISIBLE) {
        // The duration is the platform long animation time; the start height of 0 expands the
        // container from collapsed.
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(presenceinfoContainer, getResources().getInteger(android.R.integer.config_longAnimTime), 0, _instance.get());
        findViewById(ViewIds.presence_info_container).startAnimation(animation);
      }
      updatePresenceInfo();
      TextView presencetextview = findViewById(ViewIds.presence_info_view);
      if (EngageApp.getAppType() == 6 && colleague.activeAt == -1) {
          presencetextview.setCompoundDrawables(null, null, null, null);
          String userFirstName = Utility.getUserFirstName(colleague.name);
          SpannableString ss = new SpannableString(getPresenceText(colleague));
          ss.setSpan(new StyleSpan(Typeface.BOLD), 0, userFirstName.length(), 0);
          presencetextview.setText(ss);
      } else {
          presencetextview.setMaxLines(3);
          presencetextview.setText(getPresenceText(colleague));
      }

        ImageView imageView = findViewById(ViewIds.presence_icon_view);
        updatePresenceIcon(colleague, imageView);
      findViewById(ViewIds.presence_info_close).setOnClickListener(v -> animatePresenceInfo());
      findViewById(ViewIds.presence_info_container).setOnClickListener(v -> animatePresenceInfo());
       setupPresenceInfoIcon(presencetextview);
    }
    else {
      Log.w("MC","col: "+colleague);
      // With presence 3 or no colleague, an already hidden banner stays hidden. A visible banner
      // is refreshed in place, never opened.
      if(colleague == null || findViewById(ViewIds.presence_info_container).getVisibility() != View.VISIBLE){
        findViewById(ViewIds.presence_info_container).setVisibility(View.GONE);
        return;
      }
      updatePresenceInfo();
      TextView presencetextview = findViewById(ViewIds.presence_info_view);
      if (EngageApp.getAppType() == 6 && colleague.activeAt == -1) {
        presencetextview.setCompoundDrawables(null, null, null, null);
        String userFirstName = Utility.getUserFirstName(colleague.name);
        SpannableString ss = new SpannableString(getPresenceText(colleague));
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, userFirstName.length(), 0);
        presencetextview.setText(ss);
      } else {
        presencetextview.setMaxLines(3);
        presencetextview.setText(getPresenceText(colleague));
      }

        ImageView imageView = findViewById(ViewIds.presence_icon_view);
        updatePresenceIcon(colleague, imageView);
      findViewById(ViewIds.presence_info_close).setOnClickListener(v -> animatePresenceInfo());
      findViewById(ViewIds.presence_info_container).setOnClickListener(v -> animatePresenceInfo());
       setupPresenceInfoIcon(presencetextview);
    }
  }

  /**
   * Helper method that stop the video recording
   */
  private void stopVideoRecording() {
    if (mediaRecorder != null) {
      try {
        // Everything here is in one try block, so a failure at any step (for example a null
        // chronometer or camera) skips the remaining cleanup steps and is only logged.
        recordingChronometer.stop();
        recordingChronometer.setText(getString(R.string.completed));
        uiHandler.removeCallbacks(recordingTimeoutTask);
        isRecording = false;
        uiHandler.removeCallbacks(recordingTimeoutTask);
        // The recorder is released before the camera is touched. stopPreview and lock then hand
        // the camera back to this process after recording.
        releaseMediaRecorder(); // release the MediaRecorder object
        camera.stopPreview();
        camera.lock();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Helper method that stop the audio recording and release audio resource
   */
  private void stopAudioRecording2() {
    Log.d(TAG, "stopAudioRecording() - START ");
    try {
      // Does nothing when no recorder exists, so calling it twice is harmless.
      if (mediaRecorder != null) {
        // Stop chronometer and update UI
        recordingChronometer.stop();
        recordingChronometer.setText(getString(R.string.completed));
        uiHandler.removeCallbacks(recordingTimeoutTask);
        // Release MediaRecorder object
        releaseMediaRecorder();
        // Update UI to default state
        waveFormView.stopWave();
        isRecording = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d(TAG, "stopAudioRecording() - END ");
  }

  /**
   * Helper method loads chat objects that to be displayed in the message list of the current conversation
   */
  private void buildChatList2(){
      Log.d(TAG, "buildChatList() BEGIN");
      if (messageList == null) {
          messageList = findViewById(ViewIds.chat_messages_list);
          // The list view and its layout manager are created only once. Later calls reuse them and
          // just refresh the visibility and adapter data.
          linearLayoutManager = new MAComposeScreen.SafeLinearLayoutManager(_instance.get());
          linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
          messageList.setLayoutManager(linearLayoutManager);
          // The item animator is removed so data resets do not animate every row.
          messageList.setItemAnimator(null);
          messageList.setPlayerSelector(PlayerSelector.DEFAULT);
          messageList.setEmptyView(findViewById(ViewIds.messenger_empty_list_label));
      }
      messageList.setVisibility(View.VISIBLE);
      if (adapter == null) {
          // The adapter is built once with this activity as its context and listeners. After that,
          // only setData swaps the conversation in.
          adapter = new MessageListRecyclerView(messageList, _instance.get(), conv, _instance.get(), _instance.get(), mHandler, typingIndicatorHandler, _instance.get());
          adapter.setHeaderbar(false);
          messageList.setAdapter(adapter);
      } else {
          adapter.setData(this.conv);
      }
      adapter.setAutoPlay(autoPlay);
      // When the conversation exists but has no messages, the empty label is hidden and then set
      // again as the empty view so the list decides its visibility.
      if (conv != null && conv.convers != null && conv.convers.size() == 0) {
          findViewById(ViewIds.messenger_empty_list_label).setVisibility(View.GONE);
          messageList.setEmptyView(findViewById(ViewIds.messenger_empty_list_label));
      }
      updateAutoDestructView();
      if (conv != null && conv.typingTable != null && conv.typingTable.size() > 0) {
          updateTypingIndicators();
      } else {
          findViewById(ViewIds.gallery_container).setVisibility(View.GONE);
      }
      // A refresh requested before the list existed is replayed now as handler message 2 with args
      // -137.
      if (isRefreshPending) {
          Message msg = mHandler.obtainMessage(2, -137, -137);
          mHandler.sendMessage(msg);
      }
      // A saved file shows the header bar once; isFileSaved is cleared so the next rebuild does
      // not show it again.
      if (isFileSaved) {
          if (adapter != null) {
              isErrorInApiCalling = true;
              adapter.setHeaderbar(true);
              isFileSaved = false;
          }
      }
      Log.d(TAG, "buildChatList() END");
  }

  /**
   * Helper method loads chat objects that to be displayed in the message list of the current conversation
   */
  private void buildChatListCompact() {
    Log.d(TAG, "buildChatList() BEGIN");
    if (messageList == null) {
      messageList = findViewById(ViewIds.chat_messages_list);
      linearLayoutManager = new MAComposeScreen.SafeLinearLayoutManager(_instance.get());
      linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
      messageList.setLayoutManager(linearLayoutManager);
      messageList.setItemAnimator(null);
      messageList.setEmptyView(findViewById(ViewIds.messenger_empty_list_label));
      messageList.setPlayerSelector(PlayerSelector.DEFAULT);
    }

    messageList.setVisibility(View.VISIBLE);
    if (adapter == null) {
      adapter = new MessageListRecyclerView(messageList, _instance.get(), conv, _instance.get(), _instance.get(), mHandler, typingIndicatorHandler, _instance.get());
        adapter.setHeaderbar(false);
      messageList.setAdapter(adapter);
    }
    adapter.setAutoPlay(autoPlay);

    updateAutoDestructView();

    if (conv != null && conv.typingTable != null && conv.typingTable.size() > 0) {
      updateTypingIndicators();
    } else {
      findViewById(ViewIds.gallery_container).setVisibility(View.GONE);
    }
    if (isRefreshPending) {
            Message msg = mHandler.obtainMessage(2, -137, -137);
            mHandler.sendMessage(msg);

    }
  }

  /**
   *
   * Implementing onUploadCancel() of IFileUploadListener
   */
  @Override
  public void OnUploadCancel() {
    Log.d(TAG, "OnUploadCancel() : BEGIN");
    Log.d(TAG, "OnUploadCancel() : END");
  }

  /**
   *
   * Implementing onUploadFailure() of IFileUploadListener
   */
  @Override
  public void OnUploadFailure(String msg) {
    Log.d(TAG, "OnUploadFailure() : BEGIN");
    Log.d(TAG, "OnUploadFailure() : END");
  }

  @Override
  public void OnUploadStarted(Object msg, Object id) {
    // msg must be a ThreadTask and id an Integer; any other type throws ClassCastException.
    ThreadTask tt = (ThreadTask) msg;
    Object object = tt.threadModel.getTransaction().extraInfo;
    // Only messages get upload state. Status 1 marks the file as uploading, and the view id and
    // task are kept so the row can track or cancel the upload.
    if (object != null && object instanceof EngageMMessage) {
      EngageMMessage cl = (EngageMMessage) object;
      int val = (int) id;
      cl.mfile.fileUploadStatus = 1;
      cl.viewId = val;
      cl.task = tt;
    }
  }

  @Override
  public void OnUploadSuccess(Object data) {
    Log.d(TAG, "OnUploadSuccess() : BEGIN");

    Log.d(TAG, "OnUploadSuccess() : END");
  }

  @Override
  public void UIStale(int TASK_ID) {
    if (TASK_ID == 4) {
      socketConnected();
    } else
    if (TASK_ID == 275 && conv != null && conv.isUnread) {
      //Handling response in HTTP fallback only
      if (Cache.isHTTPFallback && Utility.isNetworkAvailable(getApplicationContext())) {
        Log.d(TAG, "Handling response of OC_GET_UNREAD_CONVERSATIONS request");
        // The conversation is marked stale so refreshMessageList reloads it instead of reusing
        // cached messages.
        conv.isDataStale = true;
        isRefreshRequired = false;
        isConversationStale = true;
        refreshMessageList();
      }
    }
  }

  /**
   * Helper method to launch add coworker screen to add members in the conversation
   */
  protected void addColleagues() {
    isActivityPerformed = true;
    Intent i = new Intent(_instance.get(), AddCoworkerScreen.class);
    // conv must be non-null here. The result comes back through startActivityForResult with
    // request code 100.
    i.putExtra("projectId", ((MModel) conv).id);
    i.putExtra("fromInvite", true);
    i.putExtra("action", 1);
    i.putExtra("canServerSearch", true);
    i.putExtra("list_type", 4);
    i.putExtra("isAdhoc", true);
    startActivityForResult(i, 100);
    UiUtility.startActivityTransition(_instance.get());
  }

  /**
   * Helper method that shows/hides add colleague view
   */
  protected void addCoworkerView() {
    // The invite header is only shown for group conversations whose members can be invited;
    // one-to-one chats always hide it.
    if (conv != null && conv.isGroup) {
        if (conv.canInviteMembers) {
          headerTextView.setVisibility(View.VISIBLE);
          headerTextView.setOnClickListener(_instance.get());
      } else {
          headerTextView.setVisibility(View.GONE);
      }
    } else {
      headerTextView.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the delete/retry/cancel dialog for the given message
   */
  void showRetryDialog(EngageMMessage cl) {
    Dialog errorDialog = new Dialog(_instance.get(), R.style.nobackgroudDialog);
    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    errorDialog.setContentView(R.layout.message_retry_dialog);

    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    errorDialog.setCanceledOnTouchOutside(true);
    errorDialog.setCancelable(true);
    errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    errorDialog.setOnDismissListener(DialogInterface::dismiss);
    TextView delete = errorDialog.findViewById(ViewIds.txtDelete);
    TextView retry = errorDialog.findViewById(ViewIds.txtRetry);
    TextView cancel = errorDialog.findViewById(ViewIds.txtCancel);
    TextView msg_error = errorDialog.findViewById(ViewIds.txt_retry_error);
    msg_error.setText(String.format(getString(R.string.retry_msg_error), getString(R.string.app_name)));
    delete.setOnClickListener(v -> {
      cl.isDeleted = true;
      // The message is removed by its id from the conversation's messages. If it was the last
      // message, lastMessage moves to the new last entry, but only when more than one message
      // remains.
      conv.convers.remove(cl.id);
      if (conv.lastMessage != null && conv.lastMessage.id.equals(cl.id) && conv.convers.size() > 1) {
        conv.lastMessage = (MMessage) CommonHelpers.getFromEndVector(conv.convers, 1);
      }
      // An emptied conversation has no last message, so nothing stale is shown in conversation
      // lists.
      if (conv.convers.size() == 0) {
        conv.lastMessage = null;
      }
      if (adapter != null) {
        adapter.setData(conv);
      }
      // File messages also have a queued upload transaction, which is dropped so it does not
      // resend after deletion.
      if (cl.mfile != null) {
        TransactionQManager.getInstance().removeMessage(cl);
      }
      errorDialog.dismiss();
    });
    retry.setOnClickListener(v -> {
      // Without a network the dialog just closes and nothing is retried.
      if (Utility.isNetworkAvailable(_instance.get())) {
        // Types 2 and 16 with a file drop their queued transaction first, then message 2 with args
        // -178 is sent for the handler to deal with the retry. Other types are only resent when
        // ackStatus is 1.
        if (cl.type == 2 || cl.type == 16) {
          if (cl.mfile != null) {
            TransactionQManager.getInstance().removeMessage(cl);
          }
          Message msg = mHandler.obtainMessage(2, -178, -178);
          mHandler.sendMessage(msg);
        } else if (cl.ackStatus == 1) {
            retryMessage(cl);
        }
      }
      errorDialog.dismiss();
    });
    cancel.setOnClickListener(v -> errorDialog.dismiss());
    errorDialog.show();
  }
}
