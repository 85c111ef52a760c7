package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintJob;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.text.CommonHelpers;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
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
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IHttpResponseListener,
        ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

    /**
     * Result code used when returning from the special-effect preview. Keep it distinct from the
     * other request and result codes.
     */
    public static final int RESULT_SPECIAL_EFFECT_PREVIEW = 3001;
    protected static final int SELECT_COLLEAGUE = 1;
    static final String TAG = MAComposeScreen.class.getSimpleName();

    private Camera camera;
    private View convMainLayout;
    private File photoFile;
    EmptyRecyclerView messageList;
    private File videoFile;
    private String attachmentFileName;
    private String attachmentFilePath;
    private SpecialMessageAdapter specialMessageAdapter;
    private String attachmentMimeType;
    TextAwesome specialMenuIcon;
    private String attachmentThumbPath;
    private MAToolBar composeToolbar;
    LottieAnimationView lottieAnimationView;
    private boolean isSecondLevel;
    private WebView webView;
    private ChatCustomEditText messageEditText;
    private LinearLayout sendButtonLayout;
    private Drawable placeholderDrawable;
    private ArrayList<EngageUser> colleagueList;
    boolean isConversationLoaded;
    private Intent intent;
    private Dialog attachmentDialog;
    private TypingIndicatorHandler typingIndicatorHandler;
    private boolean isNewConversation;
    private boolean isComposeEnabled;
    private boolean isConversationStale;
    private MConversation conversation;
    private EngageMMessage pendingMessage;
    private String pendingDocumentUrl;
    private UploadTransaction uploadTransaction;
    protected WeakReference<MAComposeScreen> _instance;
    private String lastMessageId;
    private RelativePopupWindow reactionPopup;
    protected MessageListRecyclerView adapter;
    private Dialog activeDialog;
    protected View chatHeaderView;
    public String clPresenceString;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    public MConversation conv;
    protected String convId;
    private MenuDrawer menuDrawer;
    private ListView listView;
    private TextView header_txt;
    private SimpleDraweeView profileImgView;
    private TextView header_txtContent;
    protected int index;
    protected boolean isFromInfo;
    protected boolean isRefreshRequired;
    private Dialog progressDialog;
    View footerView;
    protected LinearLayoutManager linearLayoutManager;
    private LinearLayout newMessageLayout;
    public EngageUser mConUser;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetBehavior bottomSheetBehavior2;
    Toolbar toolbar;
    protected PopupWindow popupWindow;
    private MediaRecorder mediaRecorder;
    Drawable imageIconDrawable;
    private File audioFile;
    protected int top;
    ActionMode actionMode;
    private SeekBar recordProgressBar;
    Menu optionsMenu;
    private WaveFormView waveFormView;
    private boolean isRecording;
    boolean hasSpecialMenu;
    private Chronometer recordingChronometer;
    private MACustomMultiAutoCompleteTextView colleagueAutoComplete;
    private CameraPreview cameraPreview;
    /**
     * Vector is synchronized, so this list can be changed from more than one thread.
     */
    public final Vector<String> videoAttchmentsList = new Vector<>();
    public final int MSG_SEND_UNAUTHORIZED;
    protected final int SELECT_COLLEAGUES;
    private final Handler uiHandler;
    public byte clPresence;
    public boolean isErrorInApiCalling;
    protected String convName;
    protected boolean isDelete;
    boolean selectedCopy;
    int cameraOrientation;
    boolean selectedDelete;
    ArrayList<Integer> selectedMenuItemIds;
    ArrayList<Integer> actionMenuItemIds;
    private boolean isPresenceInfoHidden;
    private String audioFilePath;
    private Bitmap attachmentBitmap;
    private int contextAttachPos;
    private int ackCounter;
    private boolean isCameraReady;
    private boolean needsReload;
    private boolean forceReload;
    private int recordingType;
    private int audioRecordingType;
    private int videoRecordingType;
    Handler amplitudeHandler;
    private String lastSearchText;
    private boolean isRefreshPending;
    private int scrollState;
    boolean isFromLandingPage;
    private String pendingEffect;
    private ArrayList<PrintJob> printJobs;
    boolean isBackPressed;
    String selectedReaction;
    boolean selectedReply;
    boolean selectedForward;
    boolean deleteArmed;
    boolean isAttachmentMode;
    boolean autoPlay;
    private ActionMode.Callback actionModeCallback;
    private Runnable refreshRunnable;
    Handler recordHandler;
    private EngageMMessage reactionMessage;

    // Switches the talk panel into video recording mode
    static void showVideoRecordingView(MAComposeScreen screen) {
        // Sets the active recording type so later recording steps treat this as video.
        screen.recordingType = screen.videoRecordingType;
        ViewGroup.LayoutParams layoutParams = screen.findViewById(R.id.card_view).getLayoutParams();
        // Enlarges the preview card to 150 x 200 dp, converted to pixels for the current screen
        // density.
        layoutParams.width = UiUtility.dpToPx(screen._instance.get(), 150.0F);
        layoutParams.height = UiUtility.dpToPx(screen._instance.get(), 200.0F);
        screen.findViewById(R.id.preview).setPadding(0, 0, 0, 0);
        screen.findViewById(R.id.lyt_delete_video).setVisibility(View.VISIBLE);
        screen.findViewById(R.id.lyt_delete_audio).setVisibility(View.GONE);
        screen.findViewById(R.id.start_audio_recording).setVisibility(View.GONE);
        screen.findViewById(R.id.lyt_audio_bubble).setVisibility(View.GONE);
        screen.findViewById(R.id.lyt_video_bubble).setVisibility(View.VISIBLE);
        // Both the audio and video drop targets get a new drag listener, so dragging onto either
        // one is handled while in video mode.
        screen.findViewById(R.id.invisible_audio).setOnDragListener(screen.new RecordDragListener());
        screen.findViewById(R.id.invisible_video).setOnDragListener(screen.new RecordDragListener());
        ((ImageView) screen.findViewById(R.id.start_video_recording)).setImageResource(R.drawable.video_pressed);
        ImageView dragView = (ImageView) screen.findViewById(R.id.img_drag);
        dragView.setVisibility(View.VISIBLE);
        // Resets rotation and top padding on the drag handle, since another mode may have changed
        // them.
        dragView.setRotation(0.0F);
        dragView.setPadding(0, UiUtility.dpToPx(screen._instance.get(), 10.0F), 0, 0);
        screen.findViewById(R.id.txt_record_hint).setVisibility(View.GONE);
        screen.findViewById(R.id.txt_msg_typ).setVisibility(View.GONE);
        screen.findViewById(R.id.preview).setVisibility(View.INVISIBLE);
        screen.findViewById(R.id.arrow_up).setVisibility(View.INVISIBLE);
        screen.findViewById(R.id.lyt_release_ro_send).setBackgroundResource(R.drawable.talk_video_gradient);
        TextView releaseText = (TextView) screen.findViewById(R.id.txt_release);
        releaseText.setTextColor(screen.getResources().getColor(R.color.white));
        // Removes any animation from the release label so it appears without motion in video mode.
        releaseText.setAnimation(null);
        screen.findViewById(R.id.transparent_bubble_view_video).setVisibility(View.GONE);
        screen.findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.GONE);
    }

    // Clears the message selection and leaves delete mode
    static void exitSelectionMode(MAComposeScreen screen) {
        // Selection state is cleared first, because the footer bar, action bar and list refresh
        // that follow read it.
        screen.selectedMenuItemIds.clear();
        screen.actionMenuItemIds.clear();
        screen.actionMode = null;
        // Leaving selection also leaves delete mode, on both the screen and the adapter.
        screen.isDelete = false;
        screen.adapter.setIsDeleted(false);
        screen.updateFooterBar();
        screen.resetActionBar();
        screen.refreshMessageList();
    }

    // Shows the reaction popup on the given anchor, or hides it if already visible
    static void toggleReactionPopup(MAComposeScreen screen, View view) {
        // The popup is built from the current reactionMessage, which must be set before this is
        // called.
        screen.reactionPopup = UiUtility.showAddaReactionDialog(screen.reactionMessage, screen._instance.get(), screen);
        boolean showing = screen.reactionPopup.isShowing();
        RelativePopupWindow popup = screen.reactionPopup;
        if (showing) {
            popup.dismiss();
        } else {
            // Shows the popup anchored to the tapped view, with the values 1 and 0 and true passed
            // to showOnAnchor.
            popup.showOnAnchor(view, 1, 0, true);
        }
    }

    /**
     * Starts a conversation from the colleagues picked in the auto-complete field. Checks run in
     * order (recipients, then text) and each failure shows a toast and returns. If the pick
     * amounts to one other person who already has a conversation in the cache, the text goes there
     * instead of creating a new conversation.
     */
    private void handleNewConversation2(String attachmentPath) {
        Log.d("MAComposeScreen", "handleNewConversation() : BEGIN ");

        colleagueList = colleagueAutoComplete.getSelectedUsers();

        // A null or empty selection stops here, before the message text is read.
        if (colleagueList == null || colleagueList.isEmpty()) {
            Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_enter_colleagues), 0);
            Log.d(TAG, "handleNewConversation() : END ");
            return;
        }

        String text = messageEditText.getText().toString();
        // Text made only of whitespace counts as empty, but a valid message is sent untrimmed.
        if (text.trim().length() <= 0) {
            Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_enter_message), 0);
            Log.d(TAG, "handleNewConversation() : END ");
            return;
        }

        // With one recipient, the cached colleague is looked up, because the user object from the
        // auto-complete may not carry a conversation id.
        if (colleagueList.size() == 1) {
            // search the existing user
            EngageUser colleague = MAColleaguesCache.getColleague(colleagueList.get(0).id);
            if (colleague != null && colleague.conversationId != null && !colleague.conversationId.isEmpty()) {
                // check for the conversation id and do the send message
                handleExistingConversation2(colleague, text);

                return;
            }
        } else if (colleagueList.size() == 2) {
            // With two recipients where one is the signed-in user, this is still a one-to-one
            // chat. If neither email matches the stored one (which defaults to ""), colleague
            // stays null and a new group conversation is created.
            String myEmail = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("my email", "");
            EngageUser colleague = null;

            if (colleagueList.get(0).emailId.equals(myEmail))
                colleague = colleagueList.get(1);
            else if (colleagueList.get(1).emailId.equals(myEmail))
                colleague = colleagueList.get(0);

            // The cached record replaces the selected one, so the conversation id check below uses
            // cache data.
            if (colleague != null) {
                // search the existing user
                colleague = MAColleaguesCache.getColleague(colleague.id);
            }
            if (colleague != null && colleague.conversationId != null && !colleague.conversationId.isEmpty()) {
                // check for the conversation id and do the send message
                handleExistingConversation2(colleague, text);

                return;
            }
        }
        // Both lists stay empty unless the member-list branch below fills them.
        String memberIDList = "";
        String memberList = "";
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            // The progress dialog is shown only when no attachment path was passed in.
            if (attachmentPath.trim().length() == 0)
                showProgressDialog();
            // When an attachment file is pending, this method only queues its upload. It sends no
            // new-conversation request in this branch.
            if (attachmentFilePath != null) {
                Log.d("MAComposeScreen", "sendAttachment new conversation() BEGIN");

                // A missing or blank file name reports the storage-not-mounted message. No upload
                // is queued.
                if (attachmentFileName == null || attachmentFileName.trim().length() <= 0) {
                    Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
                } else if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                    try {
                        // The user's full name is URL-encoded as UTF-8. Java always supports
                        // UTF-8, so the catch below is not reached in practice.
                        String url = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type=IM&felix_id=" + Engage.felixId + "&user_name=" +
                                URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=UFO&get_response=Y";
                        UploadTransaction uploadTransaction = new UploadTransaction(32, new String[]{url, attachmentFilePath, "DEADBEEF", attachmentFileName}, _instance.get(), null);
                        TransactionQManager.getInstance().addUploadAttToQueue(uploadTransaction);

                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }
                }
                Log.d("MAComposeScreen", "sendAttachment new conversation () END");
            } else {
                StringBuilder memberIDListBuilder = new StringBuilder();
                StringBuilder memberListBuilder = new StringBuilder();
                // Each recipient goes into exactly one list. A positive numeric id, or an id found
                // in the colleagues cache, goes into the id list. Anyone else is added by email.
                // For example, ids "12" and "" with email "a@b" give "12:" and "a@b:".
                for (int i = 0; i < colleagueList.size(); i++) {
                    long id = 0;
                    // A null or empty id is treated as 0, so that recipient is matched by the
                    // cache lookup or by email.
                    if (colleagueList.get(i).id != null && !colleagueList.get(i).id.isEmpty())
                        id = Long.parseLong(colleagueList.get(i).id);
                    if (id > 0 || MAColleaguesCache.getUserFromList(MAColleaguesCache.colleaguesList, colleagueList.get(i).id) != null) {
                        memberIDListBuilder.append(colleagueList.get(i).id);
                        memberIDListBuilder.append(":");
                    } else {
                        memberListBuilder.append(colleagueList.get(i).emailId);
                        memberListBuilder.append(":");
                    }
                }

                memberIDList = memberIDListBuilder.toString();
                // Every entry ends with ":". The helper is called only on a non-empty string, so
                // an empty list stays "".
                if (!memberIDList.isEmpty())
                    memberIDList = CommonHelpers.substringBeforeEnd(memberIDList, 1, 0);
                memberList = memberListBuilder.toString();
                if (!memberList.isEmpty())
                    memberList = CommonHelpers.substringBeforeEnd(memberList, 1, 0);
                // The text is read again from the field here, untrimmed, for the request.
                text = messageEditText.getText().toString();
                RequestUtility.startOCNewConversationRequest(_instance.get(), _instance.get(), memberIDList, memberList, text, attachmentPath,
                        colleagueList.size(), "", "", "", getIHttpTransactionListener());
            }
        } else handleNoNetworkMessage("");

        Log.d(TAG, "handleNewConversation() : END ");
    }

}
