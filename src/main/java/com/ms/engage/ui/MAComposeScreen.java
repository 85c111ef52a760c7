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
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import im.ene.toro.PlayerSelector;
import ms.imfusion.model.MModel;
import org.jetbrains.annotations.NotNull;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import com.ms.engage.Cache.MFile;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import android.content.res.AssetFileDescriptor;
import android.text.SpannableStringBuilder;
import android.widget.Toast;
import com.ms.engage.Cache.CustomGalleryItem;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import ms.imfusion.model.MMember;
import android.app.Activity;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.RelativeLayout;
import androidx.cardview.widget.CardView;
import java.util.List;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import java.util.Enumeration;
import java.util.Hashtable;
import ms.imfusion.model.MTypingIndicator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MenuItem;
import androidx.core.graphics.drawable.DrawableCompat;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.utils.KUtility;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MAToast;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.MotionEvent;
import androidx.annotation.RequiresApi;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.utils.TimeUtility;
import java.util.concurrent.TimeUnit;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import androidx.appcompat.app.AlertDialog;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.utils.StringUtils;
import java.io.IOException;
import ms.imfusion.model.MMessage;
import android.content.SharedPreferences;
import ms.imfusion.model.MUser;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import com.ms.engage.service.AudioExoService;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import com.ms.engage.communication.ThreadTask;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import java.util.HashMap;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import ms.imfusion.comm.IHttpTransactionListener;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.ProjectsTable;
import ms.imfusion.comm.ICacheModifiedListener;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import com.ms.engage.Cache.ConfigurationCache;
import java.util.Arrays;
import android.content.pm.PackageManager;
import android.webkit.WebViewClient;
import androidx.core.app.ActivityCompat;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.widget.menudrawer.Position;
import android.util.TypedValue;
import com.ms.engage.widget.LinkifyWithMangoApps;
import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;
import java.util.Collections;
import android.content.ClipData;
import android.content.ClipDescription;
import android.media.ThumbnailUtils;
import android.view.DragEvent;
import android.widget.ImageButton;
import java.io.Serializable;
import android.widget.BaseAdapter;

/**
 * Chat compose screen.
 */
/**
 * \class MAComposeScreen
 *       This activity class formulates and displays main compose UI.
 */
/**
 * Screen for a single conversation. It implements many callback interfaces, and handleUI routes
 * all of their results through one Message: what == 1 carries a request result, with the request
 * type in arg1 and the outcome in arg2, while what == 2 carries a local UI event keyed by arg1
 * alone.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IHttpResponseListener,
        ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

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
    /**
     * Id of the last loaded message; starts at "0".
     */
    private String lastMessageId = "0";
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
    private BottomSheetBehavior specialMessageSheetBehavior;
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
    public final int MSG_SEND_UNAUTHORIZED = -3;
    protected final int SELECT_COLLEAGUES = 100;
    /**
     * Bound to the looper of the thread that builds the activity; it drives the record progress
     * polling.
     */
    private final Handler uiHandler = new Handler();
    public byte clPresence = -1;
    public boolean isErrorInApiCalling;
    protected String convName = "";
    protected boolean isDelete;
    boolean selectedCopy;
    private int cameraOrientation = -1;
    boolean selectedDelete;
    ArrayList<Integer> selectedMenuItemIds = new ArrayList<>();
    ArrayList<Integer> actionMenuItemIds;
    private boolean isPresenceInfoHidden;
    private String audioFilePath;
    private Bitmap attachmentBitmap;
    private int contextAttachPos;
    private int ackCounter;
    private boolean isCameraReady;
    private boolean needsReload;
    boolean forceReload;
    private int recordingType;
    private int audioRecordingType;
    private int videoRecordingType;
    Handler amplitudeHandler = new Handler() {
        @Override
        public void handleMessage(@NotNull Message message) {
            // Ignores samples that arrive after recording stopped, so the wave form is not updated
            // once the recorder is finished.
            if (isRecording) {
                // The message object must be a Float; the progress runnable boxes
                // getMaxAmplitude() as float before sending.
                float amplitude = (Float) message.obj;
                waveFormView.updateAmplitude(amplitude, true);
                super.handleMessage(message);
            }
        }
    };
    private String lastSearchText = "0";
    private boolean isRefreshPending;
    private int scrollState;
    boolean isFromLandingPage;
    private String pendingEffect = "";
    private ArrayList<PrintJob> printJobs = new ArrayList<>();
    boolean isBackPressed;
    String selectedReaction;
    boolean selectedReply;
    boolean selectedForward;
    boolean deleteArmed;
    boolean isAttachmentMode;
    boolean autoPlay;
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.item_info) {
                actionMode.finish();
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                    showAckReport(adapter.getToBeDeleteMessage().get(0).id);
                }
            } else if (item.getItemId() == R.id.item_delete) {
                showDeleteMessagesDialog(false);
            } else if (item.getItemId() == R.id.item_delete_All) {
                showDeleteMessagesDialog(true);
            } else if (item.getItemId() == R.id.item_copy) {
                actionMode.finish();
                // Copy acts only when exactly one message is selected; the toast shows only if the
                // clipboard copy reports success.
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && (Utility.copytext(adapter.getToBeDeleteMessage().get(0).toString(), _instance.get()))) {
                    MAToast.makeText(_instance.get(),getString(R.string.copied_to_clipboard),Toast.LENGTH_SHORT);
                }
            } else if (item.getItemId() == R.id.item_resend_message) {
                actionMode.finish();
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                    messageEditText.setText(adapter.getToBeDeleteMessage().get(0).toString());
                }
            } else if (item.getItemId() == R.id.item_share) {
                actionMode.finish();
                shareSelectedMessages(MAComposeScreen.this);
            } else if (item.getItemId() == R.id.item_forward) {
                actionMode.finish();
                shareToInternalApp();
            } else if (item.getItemId() == R.id.item_mark_as_ack) {
                actionMode.finish();
                // Marking as acknowledged puts the selected text back in the editor, sets message
                // settings to 1, shows the red ack badge and records which conversation the
                // setting belongs to.
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                    messageEditText.setText(adapter.getToBeDeleteMessage().get(0).toString());
                    Cache.messageSettings = 1;
                    ImageView img_ack = findViewById(R.id.img_ack);
                    img_ack.setVisibility(View.VISIBLE);
                    img_ack.setImageDrawable(new FontDrawable.Builder(_instance.get(), '\uf2f3', (Utility.getBrandingFont(_instance.get()))).setColor(ContextCompat.getColor(_instance.get(), R.color.white)).setSizeDp(14).build());
                    img_ack.setBackground(ContextCompat.getDrawable(_instance.get(), R.drawable.important_icon_red_circle_bg));
                    img_ack.setPadding(10, 10, 10, 10);
                    img_ack.setOnClickListener(_instance.get());
                    // Stores the conversation id so the ack setting can be tied to this
                    // conversation.
                    Cache.prevConvIDForMessageSettings = ((MModel) conv).id;
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }else if (item.getItemId() == R.id.item_reaction) {
                toggleReactionPopup(MAComposeScreen.this, findViewById(R.id.oc_header_layout));
            }
            // Returns false for every item, including handled ones.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_chat, menu);
            optionsMenu = menu;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            exitSelectionMode(MAComposeScreen.this);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The first state set matches none of selected, pressed or focused and maps to the
            // theme color; each of the other states maps to white.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed, -android.R.attr.state_focused},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
            };
            int[] colors = new int[]{
                    ContextCompat.getColor(_instance.get(), R.color.theme_color),
                    ContextCompat.getColor(_instance.get(), R.color.white),
                    ContextCompat.getColor(_instance.get(), R.color.white),
                    ContextCompat.getColor(_instance.get(), R.color.white)
            };
            Paint paint = new Paint();
            paint.setColor(Color.argb(100, 255, 255, 255));
            // Only ids collected in selectedMenuItemIds are made visible here; all other items
            // keep their inflated visibility.
            for (int i = 0; i < selectedMenuItemIds.size(); i++) {
                menu.findItem(selectedMenuItemIds.get(i)).setVisible(true);
            }
            menu.findItem(R.id.item_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.item_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.item_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.item_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.item_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.item_mark_as_ack).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.item_resend_message).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.item_reaction).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            ColorStateList csl = new ColorStateList(states, colors);
            Drawable drawable = menu.findItem(R.id.item_copy).getIcon();
            // The icon is wrapped before tinting so the tint list applies through DrawableCompat
            // on every API level.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, csl);
            menu.findItem(R.id.item_copy).setIcon(drawable);
            Drawable info_IconDrawable = menu.findItem(R.id.item_info).getIcon();
            info_IconDrawable = DrawableCompat.wrap(info_IconDrawable);
            DrawableCompat.setTintList(info_IconDrawable, csl);
            menu.findItem(R.id.item_info).setIcon(info_IconDrawable);
            Drawable share_IconDrawable = menu.findItem(R.id.item_share).getIcon();
            share_IconDrawable = DrawableCompat.wrap(share_IconDrawable);
            DrawableCompat.setTintList(share_IconDrawable, csl);
            menu.findItem(R.id.item_share).setIcon(share_IconDrawable);
            Drawable forward_IconDrawable = menu.findItem(R.id.item_forward).getIcon();
            forward_IconDrawable = DrawableCompat.wrap(forward_IconDrawable);
            DrawableCompat.setTintList(forward_IconDrawable, csl);
            menu.findItem(R.id.item_forward).setIcon(forward_IconDrawable);
            Drawable more_IconDrawable = menu.findItem(R.id.item_menu_delete).getIcon();
            more_IconDrawable = DrawableCompat.wrap(more_IconDrawable);
            DrawableCompat.setTintList(more_IconDrawable, csl);
            menu.findItem(R.id.item_menu_delete).setIcon(more_IconDrawable);
            Drawable mark_as_ack_IconDrawable = menu.findItem(R.id.item_mark_as_ack).getIcon();
            mark_as_ack_IconDrawable = DrawableCompat.wrap(mark_as_ack_IconDrawable);
            DrawableCompat.setTintList(mark_as_ack_IconDrawable, csl);
            menu.findItem(R.id.item_mark_as_ack).setIcon(mark_as_ack_IconDrawable);
            Drawable resend_ack_IconDrawable = menu.findItem(R.id.item_resend_message).getIcon();
            resend_ack_IconDrawable = DrawableCompat.wrap(resend_ack_IconDrawable);
            DrawableCompat.setTintList(resend_ack_IconDrawable, csl);
            menu.findItem(R.id.item_resend_message).setIcon(resend_ack_IconDrawable);
            Drawable reaction_IconDrawable = menu.findItem(R.id.item_reaction).getIcon();
            reaction_IconDrawable = DrawableCompat.wrap(reaction_IconDrawable);
            DrawableCompat.setTintList(reaction_IconDrawable, csl);
            menu.findItem(R.id.item_reaction).setIcon(reaction_IconDrawable);
            return true;
        }
    };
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
        screen.updateChatHeaderButtons();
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
    private void handleNewConversation(String attachmentPath) {
        Log.d("MAComposeScreen", "handleNewConversation() : BEGIN ");

        colleagueList = colleagueAutoComplete.getSelectedUsers();

        // A null or empty selection stops here, before the message text is read.
        if (colleagueList == null || colleagueList.isEmpty()) {
            Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_enter_colleagues), Toast.LENGTH_SHORT);
            Log.d(TAG, "handleNewConversation() : END ");
            return;
        }

        String text = messageEditText.getText().toString();
        // Text made only of whitespace counts as empty, but a valid message is sent untrimmed.
        if (text.trim().length() <= 0) {
            Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_enter_message), Toast.LENGTH_SHORT);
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
                handleExistingConversation(colleague, text);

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
                handleExistingConversation(colleague, text);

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
                    Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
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

    boolean isHistoryExhausted, isLoadingOlder;
    private TextView headerTextView;

    View specialMenuView;
    private boolean fromLandingPage;
    private String pendingText;
    Drawable muteIconDrawable;
    boolean isSelectionMode;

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
                fetchOldMessages();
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
        specialMenuView = findViewById(R.id.attachment_option_root_layout);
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
            } else if (specialMessageSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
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
                            messageList.setPadding(0, 0, 0, UiUtility.dpToPx(_instance.get(), (float) 320.0));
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
                            messageList.setPadding(0, 0, 0, UiUtility.dpToPx(_instance.get(), 80));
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
        muteIconDrawable = new FontDrawable.Builder(_instance.get(), '\uf1f6', Utility.getBrandingFont(_instance.get()))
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
        } else if (temp == null && convId != null) {

            // Nothing is cached for this id, so a placeholder conversation is registered and
            // marked stale (a colleague without a chat yet has no id: startConversation asks the
            // server for the chat). Team details are requested only while PushService is running;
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
        showHeaderProgress();
        updateImportantMessageView();


        // The camera preview is added to its frame once, when the screen is created.
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_view);
        cameraPreview = new CameraPreview(_instance.get(), surfaceView);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_frame);
        preview.addView(cameraPreview);


        specialMenuIcon = specialMenuView.findViewById(R.id.icon_spcl_menu);
        specialMenuView.findViewById(R.id.add_special_message).setOnClickListener(this);
        // The special-message sheet starts collapsed. It is set up last because the overlay touch
        // listener and the first sheet's callbacks read specialMessageSheetBehavior.
        specialMessageSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.layout_special_message));
        specialMessageSheetBehavior.addBottomSheetCallback(new ComposeBottomSheetCallback(this));
        collapseBottomSheet();

    }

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

    private String attachmentSize;
    private EngageMMessage pendingAttachmentMessage;
    View overlayView;
    boolean autoPlayVideo;
    boolean attachmentPending;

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
                screen.uiHandler.removeCallbacks(screen.recordingTimeoutTask);
                screen.releaseMediaRecorder();
                screen.camera.setPreviewCallback(null);
                screen.camera.stopPreview();
                screen.camera.lock();
                if (send) {
                    screen.sendRecordedVideo();
                } else {
                    screen.audioFilePath = "";
                    screen.animateDeleteIcon(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Sends either an attachment message or plain text. Text alone goes through sendChatMessage.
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
                            pendingMessage = pendingAttachmentMessage;
                            if (conv != null) {
                                // -180 uploads the message's file; it is sent only when a
                                // conversation is already open.
                                Message handlerMessage = mHandler.obtainMessage(2, -180, -180, pendingAttachmentMessage);
                                mHandler.sendMessage(handlerMessage);
                            }
                        } else {
                            Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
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
            sendChatMessage(message,false);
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
                    uriList.add(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Utility.getFileProvider(screen._instance.get(), file)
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
                screen.shareChat(shareCount, shareText, uriList, hasFiles);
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
        View cardView = screen.findViewById(R.id.card_view);
        cardView.getLayoutParams().width = UiUtility.dpToPx(screen._instance.get(), 190.0F);
        cardView.getLayoutParams().height = UiUtility.dpToPx(screen._instance.get(), 160.0F);
        screen.findViewById(R.id.preview).setPadding(0, UiUtility.dpToPx(screen._instance.get(), 40.0F), 0, 0);
        screen.findViewById(R.id.lyt_delete_audio).setVisibility(View.VISIBLE);
        screen.findViewById(R.id.lyt_delete_video).setVisibility(View.GONE);
        screen.findViewById(R.id.start_video_recording).setVisibility(View.GONE);
        screen.findViewById(R.id.invisible_audio).setOnDragListener(screen.new RecordDragListener());
        screen.findViewById(R.id.invisible_video).setOnDragListener(screen.new RecordDragListener());
        screen.findViewById(R.id.lyt_audio_bubble).setVisibility(View.VISIBLE);
        screen.findViewById(R.id.lyt_video_bubble).setVisibility(View.GONE);
        ((ImageView) screen.findViewById(R.id.start_audio_recording)).setImageResource(R.drawable.audio_pressed);
        ((ImageView) screen.findViewById(R.id.start_audio_recording))
                .setColorFilter(ContextCompat.getColor(screen._instance.get(), R.color.home_text_color));
        ImageView dragImage = (ImageView) screen.findViewById(R.id.img_drag);
        dragImage.setVisibility(View.VISIBLE);
        dragImage.setRotation(180.0F);
        dragImage.setPadding(0, 0, 0, UiUtility.dpToPx(screen._instance.get(), 10.0F));
        screen.findViewById(R.id.txt_record_hint).setVisibility(View.GONE);
        screen.findViewById(R.id.txt_msg_typ).setVisibility(View.GONE);
        screen.findViewById(R.id.lyt_release_ro_send)
                .setBackgroundColor(screen.getResources().getColor(R.color.translucent_100));
        TextView releaseText = (TextView) screen.findViewById(R.id.txt_release);
        releaseText.setAnimation(null);
        releaseText.setTextColor(screen.getResources().getColor(R.color.gray_holo_dark));
        screen.findViewById(R.id.transparent_bubble_view_video).setVisibility(View.GONE);
        screen.findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.GONE);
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
                View toLayout = findViewById(R.id.to_layout);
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

        convMainLayout = findViewById(R.id.oc_conv_main_layout);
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
            renderHeaderContents(colleague);
        } else if (conv != null) {
            renderHeaderContents(conv);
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
        int auto = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt("is_auto_play_video",1);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() BEGIN");
        // Request 1023 turns on the acknowledgement indicator: result 0 sets ackCounter to 1,
        // result 1 sets it to 2, and any other result leaves the indicator untouched.
        if(requestCode == 1023){
            if(resultCode == 0){
                findViewById(R.id.ack_status_visibility_icon).setVisibility(View.VISIBLE);
                // The icon is registered for a context menu each time it is shown, so the menu
                // stays reachable after returning from the other screen.
                registerForContextMenu(findViewById(R.id.ack_status_visibility_icon));
                ackCounter = 1;
                // The typing handler may not exist yet when this result arrives, hence the null
                // check before flagging the acknowledgement.
                if(typingIndicatorHandler!=null) {
                    typingIndicatorHandler.setAck(true);
                }
                isFromInfo = true;
            }else if(resultCode == 1){
                findViewById(R.id.ack_status_visibility_icon).setVisibility(View.VISIBLE);
                registerForContextMenu(findViewById(R.id.ack_status_visibility_icon));
                ackCounter = 2;
                if(typingIndicatorHandler!=null) {
                    typingIndicatorHandler.setAck(true);
                }
                isFromInfo = true;
            }
        }else if(requestCode == 1024){
            // Both arguments carry the same code (-197), and handler message 2 runs on the UI
            // handler after this callback returns.
            Message message = mHandler.obtainMessage(2, -197, -197);
            mHandler.sendMessage(message);
        }
        if (requestCode == 1000) {
            if (resultCode == 10) {

                if (data != null) {
                    // getExtras() is dereferenced without a check, so a non-null Intent with no
                    // extras throws here.
                    if (data.getExtras().getString("error") != null) {
                        Utility.showHeaderToast(_instance.get(), data.getExtras().getString("error"), Toast.LENGTH_SHORT);
                    }
                }
                // Result 10 rebuilds the whole chat list, while any other result for request 1000
                // only refreshes the adapter.
                buildChatList();
            } else {
                notifyAdapterChanged();
            }
        }
        // RESULT_SPECIAL_EFFECT_PREVIEW is matched for any request code. The chosen effect is stored only for
        // the duration of the send and is then reset to an empty string, so later messages go out
        // without it.
        if (resultCode == RESULT_SPECIAL_EFFECT_PREVIEW && data != null) {
            pendingEffect = data.getStringExtra("selectedEffect");
            sendChatMessage(messageEditText.getText().toString().trim(), false);
            pendingEffect = "";
        }
            if (resultCode == RESULT_OK) {
                if (requestCode == 10) {
                    if (data != null) {
                        isBackPressed=true;
                        // Posted so the scroll runs after the message list has laid out.
                        messageList.post(() -> {
                            // The scroll only happens when the user is not mid-scroll (idle, or -1
                            // when no state has been recorded yet).
                            if ((scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == -1) && messageList != null && (adapter.getItemCount() - 1) < 0) {
                                messageList.smoothScrollToPosition(adapter.getItemCount());
                            }
                        });
                        // Only the first captured item is sent, and it is also recorded as a
                        // recent GIF using its small URL.
                        ArrayList<CustomGalleryItem> arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                        // Resetting ackCounter to 0 makes the next send go without a requested
                        // acknowledgement.
                        ackCounter = 0;
                        sendChatMessage(arrCapturedImages.get(0).sdcardPath,true);
                        Utility.addGifUrlToRecent(_instance.get(),arrCapturedImages.get(0).sdcardPath,arrCapturedImages.get(0).gifSmallUrl );
                        attachmentPending = false;
                    }
                } else if (requestCode == 100) {
                    isFromInfo = true;
                    if (this.colleague != null) {
                        // The presence is only compared when a previous value was recorded: -1 and
                        // a null string both mean nothing is known yet.
                        if (this.clPresence != -1 || this.clPresenceString != null) {
                            // If clPresence is set but clPresenceString is null, equals() here
                            // throws a NullPointerException.
                            if (this.clPresence != this.colleague.presence || !this.clPresenceString.equals(this.colleague.presenceStr)) {
                                refreshPresenceInfo();
                            }
                        }
                    }
                    notifyAdapterChanged();
                } else if (requestCode == 300) {
                    // Same hand-off as request 1024, but with code -182.
                    Message message = mHandler.obtainMessage(2, -182, -182);
                    mHandler.sendMessage(message);
                } else if (requestCode == 1) {
                    if (data != null && data.getStringArrayListExtra("data") != null) {
                        ArrayList<String> colleagueIds = data.getStringArrayListExtra("data");
                        // The picked colleague list replaces the previous one, and the field text
                        // is cleared so chips are rebuilt from scratch. A null entry from the
                        // cache would throw at colleague.name below.
                        colleagueList = new ArrayList<>();
                        colleagueAutoComplete.setText("");
                        for (int count = 0; count < colleagueIds.size(); count++) {
                            EngageUser colleague = MAColleaguesCache.getColleague(colleagueIds.get(count));
                            colleagueList.add(colleague);
                        }
                        for (EngageUser colleague : colleagueList) {

                            // Each name is appended with a trailing space as a separator, and the
                            // cursor is moved to the end before the chip for that colleague is
                            // added.
                            SpannableStringBuilder spannable = new SpannableStringBuilder(colleagueAutoComplete.getText());
                            // EditText#getText() is never null.
                            spannable.append(colleague.name).append(" ");
                            colleagueAutoComplete.setText(spannable,
                                    TextView.BufferType.SPANNABLE);
                            colleagueAutoComplete.setCursorVisible(true);
                            colleagueAutoComplete.resetFlags();
                            this.colleagueAutoComplete.setSelection(colleagueAutoComplete.getText().toString().length());
                            colleagueAutoComplete.addChip("", colleague);
                        }
                    }
                }else if(requestCode == 700){
                    if(data!=null && data.getExtras().containsKey("convID")){
                        String convID = (String) data.getExtras().get("convID");

                        // The conversation comes from the master cache; if convID is unknown
                        // there, this returns null and the dereference below fails.
                        MConversation conversation  = MAConversationCache.getInstance().getConversationFromMaster(convID);
                        Intent mintent = getComposeIntent(_instance.get());
                        mintent.putExtra("isNewConversation", false);
                        mintent.putExtra("fromInfo", false);
                        // For a one-to-one chat, the other party is the first member whose id
                        // differs from the signed-in user. If none is found, otherMember stays
                        // null and reading its id throws.
                        if (!conversation.isGroup) {
                            EngageUser otherMember = null;
                            for (int lCounter = 0; lCounter < conversation.members.size(); lCounter++) {
                                MMember member = conversation.members.get(lCounter);
                                if(member != null && member.user != null && member.user.id != null && Engage.myUser != null &&
                                        !member.user.id.equals(Engage.myUser.id)){
                                    otherMember = (EngageUser) member.user;
                                    break;
                                }
                            }
                            mintent.putExtra("colleague_felix_id", otherMember.id);
                            mintent.putExtra("conv_id", conversation.id);
                        } else {
                            mintent.putExtra("conv_id", conversation.id);
                            if(!conversation.isDataStale){
                                mintent.putExtra("SCROLL_TO_END",true);
                            }
                        }
                        // SCROLL_TO_END is put for every conversation, so the isDataStale check
                        // above has no visible effect.
                        mintent.putExtra("SCROLL_TO_END",true);
                        // Marks that this screen itself started the next activity, before
                        // startActivity is called.
                        isActivityPerformed = true;
                        startActivity(mintent);
                    }

                }else {
                    File mediaFile;
                    ArrayList<CustomGalleryItem> arrCapturedImages;

                    switch (requestCode) {
                        case 2:
                            Log.d(TAG, "onActivityResult() data " + data);
                            // The typed text is cleared before the attachments are sent, so they
                            // do not go out together with a half-written message.
                            messageEditText.setText("");

                            if (data != null) {
                                ArrayList<CustomGalleryItem> selectedFilesGallery = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                ackCounter = 0;
                                isBackPressed = true;
                                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                                // The scroll guard requires the item count to be 0, which means it
                                // fires only on an empty list.
                                if ((scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == -1) && messageList != null && (adapter.getItemCount() - 1) < 0) {
                                    messageList.smoothScrollToPosition(adapter.getItemCount());
                                }
                                // Each selected item is uploaded as its own attachment, in the
                                // order given.
                                for (int g = 0; g < selectedFilesGallery.size(); g++) {
                                    sendAttachment(selectedFilesGallery.get(g));
                                }
                                attachmentPending = false;
                            }
                            break;
                        case 4:
                            // Request 4 is video capture into the prepared videoFile.
                            mediaFile = videoFile;
                            if (mediaFile != null) {
                                // An empty target file means the capture went elsewhere: copy the last captured video into it
                                if (mediaFile.length() == 0) {
                                    try {
                                        String path = FileUtility.getLastCapturedVideoPath(_instance.get());
                                        // An empty path means no captured video was found, and
                                        // then nothing is copied.
                                        if (path.length() != 0) {
                                            Uri videoUri;
                                            // Above API 23, file: URIs cannot be shared with the
                                            // resolver, so a FileProvider URI is used instead.
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                                videoUri = Utility.getFileProvider(_instance.get(), new File(path));
                                            } else {
                                                videoUri = Uri.fromFile(new File(path));
                                            }
                                            AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(videoUri, "r");

                                            FileInputStream in = videoAsset.createInputStream();
                                            FileOutputStream out = new FileOutputStream(videoFile);

                                            // The file is copied in 1 KB chunks until read()
                                            // returns 0 or -1. If an exception is thrown, the
                                            // streams are not closed because there is no finally
                                            // block.
                                            byte[] buf = new byte[1024];
                                            int len;
                                            while ( (len = in.read(buf)) > 0) {
                                                out.write(buf, 0, len);
                                            }
                                            in.close();
                                            out.close();
                                            videoAsset.close();

                                            Uri uri = null;
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                                uri = Utility.getFileProvider(_instance.get(), new File(path));
                                            } else {
                                                uri = Uri.fromFile(new File(path));
                                            }
                                            // The source capture is deleted after copying, so only
                                            // videoFile keeps the video.
                                            getContentResolver().delete(uri, null, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                attachmentFileName = videoFile.getName();
                                attachmentFilePath = videoFile.getPath();
                                // The MIME type is set to an empty string, and the thumbnail path
                                // field holds the file size in bytes as text (for example
                                // "52480").
                                attachmentMimeType = CommonHelpers.builderToString(CommonHelpers.newBuilder(""));
                                attachmentThumbPath = CommonHelpers.newBuilder("").append(videoFile.length()).toString();
                                clearUploadTransaction();
                            }
                            break;
                        case 6:
                            Log.d(TAG, "onActivityResult() data " + data);
                            messageEditText.setText("");
                            if (data != null && adapter != null) {
                                arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                ackCounter = 0;
                                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                                // Here the list jumps to the last item without animation. An empty
                                // adapter passes -1 as the position.
                                if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == -1) {
                                    linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                                }
                                for (int g = 0; g < arrCapturedImages.size(); g++) {
                                    sendAttachment(arrCapturedImages.get(g));
                                }
                                isBackPressed = true;
                            }
                            break;
                        case 8:
                            Log.d(TAG, "onActivityResult() data " + data);
                            if (data != null && data.getExtras() != null &&
                                    data.getExtras().containsKey("captured_list")) {
                                messageEditText.setText("");
                                // This repeats the containsKey check already made in the outer
                                // condition, so it is always true at this point.
                                if (data.getExtras().containsKey("captured_list")) {
                                    arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                    ackCounter = 0;
                                    for (int c = 0; c < arrCapturedImages.size(); c++) {
                                        sendAttachment(arrCapturedImages.get(c));
                                    }
                                }
                                attachmentPending = false;
                            }
                            break;
                        case 0:
                        case 3:
                        case 5:
                        case 7:
                            messageEditText.setText("");
                            Log.d(TAG, "onActivityResult() data " + data);
                            if (data != null) {
                                arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                ackCounter = 0;
                                for (int g = 0; g < arrCapturedImages.size(); g++) {
                                    sendAttachment(arrCapturedImages.get(g));
                                }
                                attachmentPending = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling a camera or gallery pick (requests 2, 4 and 6) drops the pending
                // attachment state.
                switch (requestCode) {
                    case 2:
                    case 4:
                    case 6:
                        clearAttachment();
                        break;
                    case 100:
                        if (this.colleague != null) {
                            if (this.clPresence != -1 || this.clPresenceString != null) {
                                // Unlike the RESULT_OK path, this calls equals() without negation,
                                // so presence is refreshed when the strings match.
                                if (this.clPresence != this.colleague.presence || this.clPresenceString.equals(this.colleague.presenceStr)) {
                                    refreshPresenceInfo();
                                }
                            }
                        }
                        break;
                    // Closing the special-menu picker without a choice resets the icon colour,
                    // deselects the title and reloads the list of special items.
                    case 3001:
                        onSpecialMenuItemRemoved();
                        MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(),R.color.chat_icon_default_color));
                        specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
                        if (specialMessageAdapter != null) {
                            specialMessageAdapter.refreshList();
                        }
                        break;
                }
            } else if (resultCode == 1015) {
                if (requestCode == 1) {
                    // On a 1015 result from the colleague picker, the activity is only flagged as
                    // performed when this is not the root task.
                    isActivityPerformed = !isTaskRoot();
                    Utility.hideKeyboard(_instance.get());
                }
                // Results 1015 and 1020 close this screen and pass the code on to the caller.
                finishWithResult(1015);
            } else if (resultCode == 1020) {
                setResult(1020);
                finish();
            } else {
                if (requestCode == 1) {
                    if (this.colleague != null) {
                        if (this.clPresence != -1 || this.clPresenceString != null) {
                            if (this.clPresence != this.colleague.presence || this.clPresenceString.equals(this.colleague.presenceStr)) {
                                refreshPresenceInfo();
                            }
                        }
                    }
                    notifyAdapterChanged();
                }
            }
        // Called last, so superclass handling runs after all of this screen's state has been
        // updated.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult() END");
    }

	private int requestCode;

	boolean shouldShowEffect;


	@Override
	public void onClick(final View v) {
		Log.d(TAG, "onClick() BEGIN");
		final int id = v.getId();
		if (id == R.id.left_ack_visibility_layout || id == R.id.left_audio_ack_visibility_layout
					  || id == R.id.left_file_ack_visibility_layout
					  || id == R.id.left_image_ack_visibility_layout
					  || id == R.id.left_video_ack_visibility_layout
					  || id == R.id.right_ack_visibility_layout || id == R.id.right_audio_ack_visibility_layout
					  || id == R.id.right_file_ack_visibility_layout
					  || id == R.id.right_image_ack_visibility_layout
					  || id == R.id.right_video_ack_visibility_layout) {
			if (!isDelete) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				showAckReport((String) v.getTag());
			}
		} else if (id == R.id.old_chat_message_id) {
				isErrorInApiCalling = false;
				messageList.post(() -> {
					// RecyclerView throws if the adapter is notified while it is computing a
					// layout. Both the post() and the isComputingLayout() check keep this
					// notification out of a layout pass.
					if (adapter != null
							&& messageList != null && !messageList.isComputingLayout()) {
						adapter.setHeaderbar(false);
						adapter.notifyDataSetChanged();
					}
				});

				// The load runs on a background thread and the header progress is shown right
				// after it starts. The header bar is reset through post() so the adapter change
				// waits for the next frame.
				new GetChatDataTask().execute();
				showHeaderProgress();
		} else if (id == R.id.important_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				Intent intent = getImportantIntent();
				intent.putExtra("convId", convId);
				attachmentPending = true;
				isActivityPerformed = true;
				startActivityForResult(intent, 1024);
		} else if (id == R.id.info_btn || id == R.id.drawer_btn || id == R.id.conv_name_text) {
				// The header controls do nothing while delete or forward selection mode is active.
				if (!isDelete && !isComposeEnabled) {
					// App type 6 always opens the right drawer, whatever the conversation type.
					if (EngageApp.getAppType() != 6) {
						if (conv != null) {
							if (conv.isGroup) {
								if (Utility.isAdhocGroup(conv)) {
									// An ad hoc group with no loaded members first requests them,
									// and the drawer opens either way.
									if (conv.members != null && conv.members.size() != 0) {
										toggleRightDrawer();
									} else {
										RequestUtility.sendOCGetTeamMembersRequest(_instance.get(),
												_instance.get(),
												conv, getIHttpTransactionListener());

										toggleRightDrawer();
									}
								} else if (isFromInfo) {
									toggleDrawerLayoutNew();
								} else {
									openDetailsScreen();
								}
							} else {
								// For a one-to-one chat opened from the info screen, closing this
								// screen returns to that screen instead of opening a second one.
								if (isFromInfo) {
									isActivityPerformed = true;
									finish();
								} else {
									openDetailsScreen();
								}
							}
						}
					} else {
						toggleRightDrawer();
					}
				}
		} else if (id == R.id.gallery_view_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();

				collapseAttachSheet();


				// Choosing an attachment drops the important message mode (1) and hides its
				// indicator.
				if (Cache.messageSettings == 1) {
					findViewById(R.id.img_ack).setVisibility(View.GONE);
					Cache.messageSettings = 0;

				}

				if (checkProjectUploadAccess()) {
					intent = getGalleryIntent();
					intent.putExtra("convId", convId);
					intent.putExtra("mediatType", "gallery");
					intent.putExtra("fromChat", true);
					intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					//noinspection unchecked,unchecked
					intent.putExtra("selected_list", new ArrayList());
					attachmentPending = true;
					isActivityPerformed = true;
					startActivityForResult(intent, 0);
					UiUtility.startActivityTransitionFromBottom(_instance.get());

					// Gallery picks are recorded as 1007, which the view option does not map to a
					// MIME type.
					requestCode = 1007;
				}
		} else if (id == R.id.add_camera_layout) {

				if (Cache.messageSettings == 1) {
					findViewById(R.id.img_ack).setVisibility(View.GONE);
					Cache.messageSettings = 0;

				}

				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();

				collapseAttachSheet();
				// Release the camera this screen holds before opening the camera screen, so the
				// camera is free for it.
				if (camera != null) {
					releaseCamera();
				}

				if (checkProjectUploadAccess()) {
					Intent intent = getCameraIntent();
					intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					intent.putExtra("fromChat", true);
					intent.putExtra("convId", convId);
					attachmentPending = true;
					isActivityPerformed = true;
					startActivityForResult(intent, 2);
					UiUtility.startActivityTransitionFromBottom(_instance.get());
					requestCode = 1000;
				}
		} else if (id == R.id.add_giphy_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();
				// Picking a GIF always hides the ack indicator and clears an important (1)
				// setting.
				findViewById(R.id.img_ack).setVisibility(View.GONE);
				if (Cache.messageSettings == 1) {
					Cache.messageSettings = 0;
				}
				Intent intent = getGifImageIntent();
				intent.putExtra("convId", convId);
				intent.putExtra("isChat", true);
				intent.putExtra("fromChat", true);
				intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
				attachmentPending = true;
				isActivityPerformed = true;
				startActivityForResult(intent, 10);
		} else if (id == R.id.add_file_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();
				collapseAttachSheet();

				findViewById(R.id.img_ack).setVisibility(View.GONE);
				if (Cache.messageSettings == 1) {
					Cache.messageSettings = 0;
				}
				isActivityPerformed = true;

				// File picking requires mounted external storage. Otherwise a header toast is
				// shown and nothing opens.
				String state = Environment.getExternalStorageState();
				if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
				} else {
					hideAttachmentPopup();

					if (checkProjectUploadAccess()) {
						try {
							Intent intent = getFileChooserIntent();
							intent.putExtra("defaultMessage", messageEditText.getText().toString());
							intent.putExtra("isMultipleSelection", true);
							intent.putExtra("convId", convId);
							intent.putExtra("fromChat", true);
							attachmentPending = true;
							isActivityPerformed = true;
							startActivityForResult(intent, 8);
						} catch (Exception e) {
							e.printStackTrace();
						}
						requestCode = 1006;
					}
				}
		} else if (id == R.id.option_one) {
					// These option buttons carry a string resource id as an Integer tag that names
					// the action. An untagged button maps to -1 and does nothing.
					int settingValue = -1;
					if (v.getTag() == null) {
						settingValue = -1;
					} else {
						settingValue = (Integer) v.getTag();
					}

					if (settingValue != -1) {
						dismissProgressDialog();

						if (settingValue == R.string.take_photo_txt) {
							String state = Environment.getExternalStorageState();
							if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
								// The capture goes to a fresh file in the temp docs folder.
								// photoFile is kept so the result can be found after the camera
								// returns.
								photoFile = new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(1));
								Intent intent = Utility.getImageCaptureIntent(_instance.get(), photoFile);
								isActivityPerformed = true;
								startActivityForResult(intent, 2);
							} else {
								Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
							}
							requestCode = 1000;
						} else if (settingValue == R.string.take_video_txt) {
							String state = Environment.getExternalStorageState();
							if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
								videoFile = null;
								videoFile = new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(2));
								Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
								// The recording is capped at 30 seconds.
								intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Utility.getFileProvider(_instance.get(), videoFile));
								} else {
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
								}
								isActivityPerformed = true;
								startActivityForResult(intent, 4);
							} else {
								Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
							}
							requestCode = 1001;
						} else if (settingValue == R.string.record_audio_txt) {
							startAudioRecordingIntent();
							requestCode = 1002;
						} else if (settingValue == R.string.view_txt) {
							if (requestCode != -1 && attachmentFilePath != null) {
								String type = "";
								if (requestCode == 1000) {
									type = "image/*";
								} else if (requestCode == 1001) {
									type = "video/*";
								} else if (requestCode == 1002) {
									type = "audio/*";
								} else if (requestCode == 1006) {
									type = "*/*";
								}
								FileUtility.openAttachmentWithFileFormat(attachmentFilePath, type, _instance.get(), mHandler);
							}
						} else if (settingValue == R.string.edit_ack_txt) {
							isActivityPerformed = true;
							isRefreshRequired = true;

							// For app type 6, editing acknowledgements requires the premium
							// preference, which defaults to false when it is unset.
							if (!PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("premium_subscribe_pref", false) && EngageApp.getAppType() == 6) {
								showPremiumPlanUI();
							} else {
								Intent intent = new Intent(_instance.get(), CreateAckMsgScreen.class);
								// ackCounter looks 1-based, while the screen takes a 0-based
								// index. A counter of 3 opens index 2, and a counter of 0 opens
								// index 0.
								intent.putExtra("selectedIndex", ackCounter != 0 ? (ackCounter - 1) : 0);
								startActivityForResult(intent, 1023);
								UiUtility.startActivityTransitionFromBottom(_instance.get());
							}

						}
					}
		} else if (id == R.id.option_two) {
					int settingValue = -1;
					if (v.getTag() == null) {
						settingValue = -1;
					} else {
						settingValue = (Integer) v.getTag();
					}

					if (settingValue != -1) {
						dismissProgressDialog();

						if (settingValue == R.string.choose_photo_txt) {
							intent = new Intent(_instance.get(), CustomGalleryActivity.class);
							intent.putExtra("mediatType", "image");
							//noinspection unchecked
							intent.putExtra("selected_list", new ArrayList());
							isActivityPerformed = true;
							intent.setAction("mangoapps.ACTION_PICK");
							startActivityForResult(intent, 3);
							UiUtility.startActivityTransitionFromBottom(_instance.get());

							requestCode = 1000;
						} else if (settingValue == R.string.choose_video_txt) {
							intent = new Intent(_instance.get(), CustomGalleryActivity.class);
							intent.putExtra("mediatType", "video");
							//noinspection unchecked
							intent.putExtra("selected_list", new ArrayList());
							isActivityPerformed = true;
							intent.setAction("mangoapps.ACTION_PICK");
							startActivityForResult(intent, 5);
							UiUtility.startActivityTransitionFromBottom(_instance.get());
							requestCode = 1001;
						} else if (settingValue == R.string.select_audio_txt) {
							intent = new Intent(_instance.get(), CustomGalleryActivity.class);
							intent.putExtra("mediatType", "audio");
							//noinspection unchecked
							intent.putExtra("selected_list", new ArrayList());
							isActivityPerformed = true;
							intent.setAction("mangoapps.ACTION_PICK");
							startActivityForResult(intent, 7);
							UiUtility.startActivityTransitionFromBottom(_instance.get());
							requestCode = 1002;
						} else if (settingValue == R.string.str_remove) {
							clearUploadTransaction();
							clearAttachment();
						} else if (settingValue == R.string.delete_ack_txt) {
							resetAckState();
						}
					}
		} else if (id == R.id.option_cancel) {
				dismissProgressDialog();
		} else if (id == R.id.discard_btn_id) {
				clearUploadTransaction();

				isActivityPerformed = true;
				Intent intent = new Intent();
				intent.putExtra("convId", convId);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
		} else if (id == R.id.send_btn_lyt) {
				// Register for push updates before sending, so delivery events for this message
				// reach this screen.
				if (PushService.getPushService() != null) {
					PushService.getPushService().registerPushNotifier(_instance.get());
				}

				collapseOptionsSheet();
				collapseAttachSheet();

				if (v.getTag() != null) {
					String tag = (String) v.getTag();

					if (tag != null) {
						if (tag.equals("camera")) {
							Intent intent = getCameraIntent();
							isActivityPerformed = true;
							intent.putExtra("convId", convId);
							startActivityForResult(intent, 2);
							UiUtility.startActivityTransitionFromBottom(_instance.get());
							requestCode = 1000;
						} else if (tag.equals("send")) {
							if (convId != null && convId.length() != 0) {
								if (adapter != null && adapter.getItemCount() > 0) {
									// Jump to the newest message only when the list is not in the
									// middle of a scroll (scrollState 0 or -1). The 100 ms delay
									// lets the new row be added first.
									if (scrollState == 0 || scrollState == -1) {
										new Handler().postDelayed(() -> {
											linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
											linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
										}, 100);
									}
								}

								// Blank or whitespace-only text is never sent.
								if (messageEditText.getText().toString().trim().length() != 0) {

									// When a special message mode is active and its "never show"
									// preference is set (1 important, 3 self-destruct, 5 read
									// receipt), a settings dialog is shown instead of sending
									// right away. Any other setting sends the trimmed text
									// directly.
									if ((Cache.messageSettings == 1 && Utility.isNeverShowImportantDialog(_instance.get()))
											|| (Cache.messageSettings == 3 && Utility.isNeverShowSelfDestructDialog(_instance.get())
											|| (Cache.messageSettings == 5 && Utility.isNeverShowReadReceiptDialog(_instance.get())))) {
										showMessageSettingDialog();
									} else {
										sendChatMessage(messageEditText.getText().toString().trim(), false);
									}

								}
							} else if (isNewConversation) {
								Utility.hideKeyboard(_instance.get());
								handleNewConversation("");
							} else {
								RequestUtility.startNewConversation(colleagueFelixID, getApplicationContext(), _instance.get());
							}

							if (conv != null && !conv.isGroup) {
								typingIndicatorHandler.resetTypingTextAttributes();
							}
						}
					}
				}
		} else if (id == R.id.img_ack) {
				showSpecialMessagePreview();
		} else if (id == R.id.lyt_new_message) {
				if (messageList != null) {
					int size = adapter.getItemCount();
					// positionToJump is -1 for an empty list, so no scroll is attempted. The
					// banner hides either way.
					int positionToJump = size - 1;
					if (messageList != null && positionToJump >= 0) {
						messageList.smoothScrollToPosition(adapter.getItemCount() - 1);
					}
				}
				Animation bottomDown = AnimationUtils.loadAnimation(_instance.get(), R.anim.bottom_down);
				bottomDown.setDuration(700);
				newMessageLayout.startAnimation(bottomDown);
				newMessageLayout.setVisibility(View.GONE);
		} else if (id == R.id.old_chat_message_list_layout_id) {
				showHeaderProgress();
				// Store the offset of the first visible child, or 0 when the list has no children,
				// next to index so the scroll position can be restored after older messages are
				// added at the top.
				View v1 = messageList.getChildAt(0);
				top = (v1 == null) ? 0 : (v1.getTop());
				new GetChatDataTask().execute();
				if (adapter != null) {
					// The header row is inserted at position 0 only after the current layout pass,
					// for the same reason as the post() above.
					messageList.post(() -> {
						if (adapter != null
								&& !messageList.isComputingLayout()) {
							adapter.setHeaderbar(true);
							adapter.notifyItemInserted(0);
						}
					});
				}
		} else if (id == R.id.drawer_txt) {
				showDeleteMessagesDialog(true);
		} else if (id == R.id.signout_yes_btn_id) {
				// Unmuting needs a network and a muted conversation. The dialog is dismissed in
				// every case.
				if (Utility.isNetworkAvailable(_instance.get())) {
					if (conv.isMute) {
						showHeaderProgress();
						RequestUtility.sendUnmuteConversationRequest(((MModel) conv).id, _instance.get(), getIHttpTransactionListener());
					}

				}
				attachmentDialog.dismiss();
		} else if (id == R.id.signout_no_btn_id) {
				if (attachmentDialog != null) {
					attachmentDialog.dismiss();
				}
		} else if (id == R.id.img_permission_msg) {
				// Opens the learn-more link in the in-app web view with an empty title.
				Intent intent = new Intent(_instance.get(), MAWebView.class);
				intent.putExtra("url", _instance.get().getString(R.string.str_learn_more_link));
				intent.putExtra("title", "");
				isActivityPerformed = true;
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
		} else if (id == R.id.add_special_message) {
				Utility.hideKeyboard(_instance.get());
				collapseOptionsSheet();
				// The same button closes the special message sheet when it is showing, and builds
				// and opens it when it is hidden.
				if (specialMessageSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
					collapseBottomSheet();
				} else {

					List<String> specialMessage = new ArrayList<>();

					boolean isPermissionAllow = false;
					boolean isGroupAdmin = false;

					// Whether the current user may send important messages in this conversation.
					if (Engage.canSendImportantMessage) {
						if (conv != null) {
							if (conv.isGroup) {
								if (conv.creatorID != null && conv.creatorID.equals(Engage.felixId))
									isGroupAdmin = true;
								if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) {
									isPermissionAllow = Engage.isAdmin;
								} else if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
									if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && Engage.isAdmin) {
										isPermissionAllow = true;
									} else if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
											&& (Engage.isAdmin || isGroupAdmin || conv.isTeamAdmin)) {
										isPermissionAllow = true;
									} else {
										isPermissionAllow = conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER);
									}
								} else if (conv.imPermission.equalsIgnoreCase(Constants.ANY_USER)) {
									if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && Engage.isAdmin) {
										isPermissionAllow = true;
									} else if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
											&& (Engage.isAdmin || isGroupAdmin || conv.isTeamAdmin)) {
										isPermissionAllow = true;
									} else {
										isPermissionAllow = conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER);
									}
								} else {
									isPermissionAllow = true;
								}
							} else {
								isPermissionAllow = true;
							}
						}
					}

					if (isPermissionAllow) {
						specialMessage.add("important");
					}
					// Read receipt is always offered. The important and special entries depend on
					// permission.
					specialMessage.add("read_recipt");
					if (canSendSpecialEffectMessage()) {
						specialMessage.add("special");
					}

					RecyclerView recyclerView = findViewById(R.id.special_message_rv);
					specialMessageAdapter = new SpecialMessageAdapter(specialMessage, this);
					recyclerView.setAdapter(specialMessageAdapter);
					recyclerView.setLayoutManager(new LinearLayoutManager(_instance.get()));

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutParams.setMargins(UiUtility.dpToPx(_instance.get(), 8), UiUtility.dpToPx(_instance.get(), 16),
							UiUtility.dpToPx(_instance.get(), 8), (findViewById(R.id.wrapper).getHeight() - 2));
					recyclerView.setLayoutParams(layoutParams);
					MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(), R.color.theme_color));
					specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
					specialMessageSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
		} else if (id == R.id.add_talk_layout) {
				Utility.hideKeyboard(_instance.get());
				index = linearLayoutManager.findFirstVisibleItemPosition();
				if (adapter != null)
					adapter.notifyListItemChangedForPlayer();
				updateMessageTypeLabel();
				collapseOptionsSheet();
				collapseAttachSheet();
				((CardView) findViewById(R.id.card_view)).setRadius(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : 20.0F);
				findViewById(R.id.divider_view).setVisibility(View.GONE);
				findViewById(R.id.start_audio_recording).setTag("audio");
				findViewById(R.id.start_video_recording).setTag("video");
				updateTalkButtonState(true);
				// Recording starts from a long press. The tags tell the listener whether to record
				// audio or video.
				findViewById(R.id.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener());
				findViewById(R.id.start_video_recording).setOnLongClickListener(new RecordingLongClickListener());
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				specialMenuView.findViewById(R.id.add_talk_layout).setBackgroundResource(R.drawable.talk_anchor_layout);
				specialMenuView.findViewById(R.id.talk_divider_view).setVisibility(View.VISIBLE);
				// measure(0,0) measures with UNSPECIFIED specs, so getMeasuredHeight gives the
				// menu's natural height. That height is used as the recording panel's bottom
				// margin to keep the panel above the menu.
				specialMenuView.measure(0, 0);
				findViewById(R.id.edit_layout).setVisibility(View.INVISIBLE);
				RelativeLayout recordingView = findViewById(R.id.talk_layout);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordingView.getLayoutParams();
				layoutParams.bottomMargin = specialMenuView.getMeasuredHeight();
				recordingView.setLayoutParams(layoutParams);
		} else if (id == R.id.add_coworker_btn) {
				addColleagues();
		} else if (id == R.id.mute_img) {
				if (conv != null && conv.isMute) {
					attachmentDialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), R.string.str_unmute, R.string.str_unmute_notif_title);
					((Button) attachmentDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.str_unmute);
					((Button) attachmentDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
					attachmentDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(_instance.get());
					attachmentDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
					attachmentDialog.show();
				}
		} else if (id == R.id.header_back_btn) {
				// Back first leaves delete selection mode, then forward selection mode, and only
				// finishes the screen when neither is active.
				isBackPressed = true;
				clearAutoDestructData();
				if (isDelete) {
					isDelete = false;
					if (adapter != null) {
						adapter.setIsDeleted(false);
						adapter.stopAudioPlay(false);
						adapter.releasePlayer();
						adapter.clearToBeDeleteMessage();
						notifyAdapterChanged();
					}
					updateFooterBar();
					updateChatHeaderButtons();
				} else if (isComposeEnabled) {
					isComposeEnabled = false;
					if (adapter != null) {
						adapter.setInternalExternalShare(false);
						adapter.clearToBeDeleteMessage();
						notifyAdapterChanged();
					}
					updateFooterBarForForward();
					updateChatHeaderButtons();

				} else {
					// An upload that has not yet been added to the conversation is cancelled on
					// leaving. One that has been added keeps running.
					if (uploadTransaction != null) {
						Log.d(TAG, "cancel Upload");
						clearUploadTransaction();
					} else {
						Log.d(TAG, "uploadmsg is added to convers so don't cancel the upload!!!");
					}
					// The flag is set only when another activity remains below this one in the
					// task.
					isActivityPerformed = !isTaskRoot();
					Utility.hideKeyboard(_instance.get());
					finishWithResult(Activity.RESULT_OK);
				}
		} else if (id == R.id.fail_visibility_layout || id == R.id.right_audio_fail_visibility_layout
					  || id == R.id.right_fail_visibility_layout
					  || id == R.id.right_file_fail_visibility_layout
					  || id == R.id.right_gif_fail_visibility_layout
					  || id == R.id.right_image_fail_visibility_layout
					  || id == R.id.right_video_fail_visibility_layout) {
				// A failed-send indicator carries its message as the tag. The retry dialog appears
				// only for messages whose ackStatus is 1.
				if (v.getTag() != null) {
					Object obj = v.getTag();
					if (obj instanceof EngageMMessage) {
						pendingMessage = (EngageMMessage) obj;

						if (pendingMessage.ackStatus == 1) {
							showRetryDialog(pendingMessage);
						}
					}
				}
		} else if (id == R.id.ack_layout) {
				if (v.getTag() != null) {
					Object obj = v.getTag();
					if (obj instanceof EngageMMessage) {
						pendingMessage = (EngageMMessage) obj;
						if (pendingMessage.ackStatus == 1) {
							// Types 2 and 16 go through the handler as message 2 with both
							// arguments set to -178. Other types are retried directly.
							if (pendingMessage.type == 2 || pendingMessage.type == 16) {
								Message msg = mHandler.obtainMessage(2, -178, -178);
								mHandler.sendMessage(msg);

							} else if (pendingMessage.ackStatus == 1) {
								retryMessage(pendingMessage);
							}
						}
					}
				}
		} else if (id == R.id.auto_destruct_cancel) {
				Utility.updateautodestructionVisibility(_instance.get(), false);
				findViewById(R.id.auto_destruct_layout).setVisibility(View.GONE);
		} else {
				super.onClick(v);
		}
		Log.d(TAG, "onClick() END");
	}

    private TextView headerView;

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

        clearAttachment();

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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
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
                            String ackFlag = "";
                            // Ack types 1, 3 and 5 map to the flags "T", "D" and "R". Any other
                            // type sends hasAck false with an empty flag, while any non-zero type
                            // still marks the message as acked by the sender.
                            switch (engageMessage.messageAckType) {
                                case 1: {
                                    hasAck = true;
                                    ackFlag = "T";
                                    break;
                                }
                                case 3: {
                                    hasAck = true;
                                    ackFlag = "D";
                                    break;
                                }
                                case 5: {
                                    hasAck = true;
                                    ackFlag = "R";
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
                            String[] arrayData = new String[]{Engage.sessionId, convId, Engage.felixId, (conv == null || conv.isGroup) ? "groupchat" : "chat", engageMessage.id, Engage.myFullName, new String(engageMessage.data), hasAck ? "true" : "false", ackFlag, (engageMessage.mfile != null) ? engageMessage.mfile.id : "", anim,};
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
                    refreshPresenceInfo();
                    return;
                }
            }

            // The typing gallery takes the presence row's place while someone types, so the two
            // never occupy the header area together; the row comes back once nobody types (above).
            findViewById(R.id.presence_info_container).setVisibility(View.GONE);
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

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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

    boolean isLoadingOlderMessages = false;
    int loadedPageCount = 0;
    boolean noOlderMessages = false;
    ArrayList<Integer> hiddenMenuItemIds = new ArrayList<>();
    private boolean isFirstLoad = true;
    private int selectedPosition = -1;
    private boolean isKeyboardVisible = false;
    private boolean isMessageSent = false;
    private boolean isOptionsShown = false;
    /**
     * Record states: -1 idle, 0 active, 2 finished.
     */
    private int recordState = -1;
    private int recordStateActive = 0;
    private int recordStateFinished = 2;

    private String capturedFilePath = "";
    boolean isSearchMode = false;
    private String searchText = "";
    boolean isReplyMode = false;
    String replyMessageId = "";
    boolean canScroll = true;
    boolean isEditMode = false;
    boolean isForwardMode = false;
    boolean isEffectPlaying = false;
    boolean isFirstResume = true;

    private Runnable recordProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms while recording; each tick samples amplitude, advances the
            // progress bar, then reposts itself. Once isRecording is false the tick stops
            // reposting and removes any pending copy.
            if (isRecording) {
                // Amplitude is sampled only in the active record state, so the finished state
                // never reads from the recorder.
                if (mediaRecorder != null && recordState == recordStateActive) {
                    Message message = new Message();
                    message.obj = (float) mediaRecorder.getMaxAmplitude();
                    amplitudeHandler.sendMessage(message);
                }
                // The repost sits inside this check, so with no progress bar the polling ends
                // after one tick even while recording.
                if (recordProgressBar != null) {
                    // Progress stays put at the cap while recording
                    if (recordState == recordStateActive && recordProgressBar.getProgress() == 26355) {
                        recordProgressBar.setProgress(recordProgressBar.getProgress());
                    } else {
                        recordProgressBar.setProgress(recordProgressBar.getProgress() + 100);
                    }
                    uiHandler.postDelayed(this, 100L);
                }
            } else {
                uiHandler.removeCallbacks(this);
            }
        }
    };

    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(@NotNull Message message) {
            refreshMessageList();
            super.handleMessage(message);
        }
    };

    private EngageMMessage selectedMessage = null;

    private boolean canEditGroup() {
        // Group only: domain admin, group creator or team admin may edit. A null creator id never
        // matches.
        return (conv != null) && conv.isGroup && (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin);
    }

    private void clearUploadTransaction() {
        TransactionQManager.getInstance().removeUploadTransaction(uploadTransaction);
        pendingDocumentUrl = null;
        uploadTransaction = null;
    }

    private void collapseOptionsSheet() {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            showEditLayout();
        }
    }

    private boolean checkProjectUploadAccess() {
        // Blocks upload only when the project restricts uploads (uploadAccess 1) and the user is
        // neither creator, domain admin nor team admin; an alert is shown and false returned.
        if (conv != null && conv.isGroup && conv instanceof Project && ((Project) conv).uploadAccess == 1 && ((Engage.felixId == null || !Engage.felixId.equals(conv.creatorID)) && !Utility.isDomainAdmin(_instance.get()) && !((Project) conv).isTeamAdmin)) {
            UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_project_upload_disabled), "");
            return false;
        }
        return true;
    }

    private void updateImPermissionView() {
        if (conv != null && conv.isGroup) {
            boolean isGroupCreator = (conv.creatorID != null) && conv.creatorID.equals(Engage.felixId);
            // Only-admin mode hides the composer for non admins. Admin-or-creator mode also lets
            // creators and team admins post. Any-user falls through to show the composer; an
            // unknown value returns and leaves both views as they are.
            if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) {
                if (!Engage.isAdmin) {
                    findViewById(R.id.lyt_im_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.wrapper).setVisibility(View.GONE);
                    TextView img_permission_msg = findViewById(R.id.img_permission_msg);
                    img_permission_msg.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip_chat), getString(R.string.str_domain_admin))));
                    img_permission_msg.setOnClickListener(_instance.get());
                    return;
                }
            } else if (!conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                if (!conv.imPermission.equalsIgnoreCase(Constants.ANY_USER)) {
                    return;
                }
            } else if (!Engage.isAdmin && !isGroupCreator && !conv.isTeamAdmin) {
                findViewById(R.id.lyt_im_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.wrapper).setVisibility(View.GONE);
                TextView img_permission_msg = findViewById(R.id.img_permission_msg);
                img_permission_msg.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip_chat), getString(R.string.str_domain_admin_group_admin))));
                img_permission_msg.setOnClickListener(_instance.get());
                return;
            }
        }
        // Reached for non-groups, a null conversation and any user allowed to post: shows the
        // composer and hides the permission notice.
        findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
        findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the attach sheet unless it is hidden.
     */
    private void collapseAttachSheet() {
        if (specialMessageSheetBehavior != null && specialMessageSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseBottomSheet();
        }
    }

    /**
     * With auto destruct on, cached messages and the docs list are cleared and the conversation
     * marked stale so it is reloaded.
     */
    private void clearAutoDestructData() {
        if (Engage.autoDestruct) {
            if (conv != null && conv.convers != null) {
                conv.convers.clear();
                conv.isDataStale = true;
            }
            DocsCache.masterDocsList.clear();
        }
    }

    /**
     * Resets the ack count and turns off the ack flag on the typing handler when one exists.
     */
    private void resetAckState() {
        ackCounter = 0;
        if (typingIndicatorHandler != null) {
            typingIndicatorHandler.setAck(false);
        }
    }

    private void clearAttachment() {
        Log.d(TAG, "clearAttachment() BEGIN");
        attachmentFileName = null;
        attachmentFilePath = null;
        attachmentThumbPath = null;
        attachmentMimeType = null;
        findViewById(R.id.attachment_icon);
        // Recycles the bitmap but keeps the field set, so the recycled bitmap must not be drawn
        // again.
        if (attachmentBitmap != null) {
            attachmentBitmap.recycle();
        }
        Log.d(TAG, "clearAttachment() END");
    }

    private void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.removeCallback();
        }

        // Clears the preview callback and stops the preview before release; any exception is
        // swallowed so teardown goes on, and the field is cleared only if release succeeds.
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception ignore) {
            }
            Log.d("Camera", "release");
        }
    }

    private void initMessageEditText() {
        // Looks up the edit text once and attaches the typing watcher only when a typing indicator
        // feature is enabled and a conversation exists.
        if (messageEditText == null) {
            messageEditText = findViewById(R.id.message_edit_text);
            setEditTextBackground();
            if (messageEditText != null && conv != null) {
                messageEditText.setText("");
                if (EngageApp.supportHyperRealTimeIndicator || EngageApp.supportTypingIndicator) {
                    typingIndicatorHandler.setTextWatcher(messageEditText, _instance.get(), conv);
                }
            }
        }
        // Removing the watcher before clearing the text keeps the clear from counting as typing;
        // it is re-added afterwards.
        typingIndicatorHandler.removeTextWatcher(messageEditText);
        messageEditText.setText("");
        typingIndicatorHandler.addTextWatcher(messageEditText);
    }

    final void animatePresenceInfo() {
        ExpandCollapseAnimation expandAni = new ExpandCollapseAnimation(findViewById(R.id.presence_info_container), getResources().getInteger(android.R.integer.config_longAnimTime), ExpandCollapseAnimation.COLLAPSE, _instance.get());
        findViewById(R.id.presence_info_container).startAnimation(expandAni);
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog_new != null && progressDialog_new.isShowing())
            progressDialog_new.dismiss();
    }

    /**
     * Wraps the recorded audio file as a gallery item with mime type audio, an id from the file's
     * hash code and its current size, then sends it as an attachment.
     */
    private void addRecordingAttachment() {
        CustomGalleryItem customGalleryItem = new CustomGalleryItem();
        customGalleryItem.sdcardPath = audioFile.getPath();
        customGalleryItem.mimeType = "audio";
        customGalleryItem.id = String.valueOf(audioFile.hashCode());
        customGalleryItem.fileName = audioFile.getName();
        customGalleryItem.fileSize = String.valueOf(audioFile.length());
        customGalleryItem.updatedAt = System.currentTimeMillis();
        customGalleryItem.isSeleted = false;
        customGalleryItem.type = FileUtility.getExtentionOfFile(customGalleryItem.fileName);
        sendAttachment(customGalleryItem);
    }

    int specialMessageType;
    //endregion

    //region Voice Message


    private void sendRecordedVideo() {
        // Only recordings of at least two seconds (chronometer base to now) with a non-empty path
        // and a non-empty file are sent; shorter or empty recordings are dropped without notice.
        if (TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - recordingChronometer.getBase()) >= 2 && audioFilePath != null && audioFilePath.length() > 0 && new File(audioFilePath).length() != 0) {
            CustomGalleryItem customGalleryItem = new CustomGalleryItem();
            customGalleryItem.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
            customGalleryItem.sdcardPath = audioFilePath;
            customGalleryItem.mimeType = "video";
            customGalleryItem.updatedAt = System.currentTimeMillis();
            customGalleryItem.fileName = audioFilePath.substring(audioFilePath.lastIndexOf('/') + 1);
            customGalleryItem.type = FileUtility.getExtentionOfFile(customGalleryItem.fileName);

            File file = new File(audioFilePath);
            if (!audioFilePath.startsWith("file://"))
                audioFilePath = CommonHelpers.newBuilderFromString("file://").append(audioFilePath).toString();
            if (file.exists())
                customGalleryItem.fileSize = CommonHelpers.newBuilderFromString("").append(file.length()).toString();
            // The current size of Cache.attachmentDrawable is passed as the first task argument,
            // so the new item is placed after any attachments already cached.
            new AttachmentSendTask().execute(Cache.attachmentDrawable.size(), customGalleryItem);
            // Clearing the path makes a second call fail the non-empty check above, so the same
            // recording cannot be sent twice.
            audioFilePath = "";
        }
    }
    //endregion

    private void refreshMessageList() {
        // While an attachment is pending the list is not reloaded, so the attachment's optimistic
        // bubble is not replaced before it is sent.
        if(!attachmentPending) {
            if (conv.convers.size() > 0) {
                // The id of the message at index 0 is kept as the paging anchor; conv is
                // dereferenced here before the null check that follows.
                lastSearchText = ((MModel) conv.getMessage(0)).id;
            }

            if (conv != null) {
                // What 2 and -176 mean is decided by mHandler; -176 is passed in both arg slots.
                Message message = mHandler.obtainMessage(2, -176, -176);
                mHandler.sendMessage(message);

            }
        }
    }

    private void fetchOldMessages() {
        Log.d(TAG, "fetchOldMessages() " + "BEGIN");
        if (conv.convers.size() > 0) {
            lastSearchText = ((MModel) conv.getMessage(0)).id;
        }
        // The "-50" count, with the oldest loaded message id as anchor, asks for the batch of
        // messages before that anchor; with no loaded messages the previous anchor is reused.
        RequestUtility.sendOlderChatsRequest(_instance.get(), convId, lastSearchText, "-50", _instance.get(), getIHttpTransactionListener(), forceReload);
        Log.d(TAG, "fetchOldMessages() " + "END");
        if(isFromInfo){
        }
    }

    //region Create/Destroy Events

    private EngageUser getConversationColleague() {
        EngageUser conversationColleague = null;
        if (conv.members != null && !conv.members.isEmpty()) {
            // Only conversations with at least two members give a colleague; the first member who
            // is not the current user (Engage.felixId) is picked, so in a group the result is the
            // first or second member only.
            if (conv.members.size() >= 2) {
                MMember engageMember = conv.members.get(0);
                String id = ((MModel) engageMember.user).id;

                // id is dereferenced without a null check, so a first member with a user that has
                // no id throws here.
                if (id.equals(Engage.felixId)) {
                    engageMember = conv.members.get(1);
                }

                MModel engageUser = engageMember.user;
                if (engageUser != null) {
                    conversationColleague = MAColleaguesCache.getColleague(engageUser.id);
                }
            }
        }
        return conversationColleague;
    }

    private void autoDestructView(){
        String autodetructValue;
        String autodetructTittle;
        if(Engage.autoDestruct && Utility.isautodestructionkLayoutVisible(_instance.get())){
            findViewById(R.id.auto_destruct_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.auto_destruct_cancel).setOnClickListener(_instance.get());
            // The stored value is either "r" (destruct once read by all) or a whole number of
            // hours; the default "n" matches neither and makes parseInt below throw.
            autodetructValue = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("auto_destruct_value", "n");
            TextView autoDestructMessageView = findViewById(R.id.txt_auto_destrucation_message);
            autodetructTittle = "";
            if (autodetructValue.equalsIgnoreCase("r")) {
                autodetructTittle = getString(R.string.str_auto_destrucation_read_by_all);
            } else {
                int time = Integer.parseInt(autodetructValue);
                autodetructTittle = getString(R.string.str_auto_destrucation);
                // Hours are shown as days from 24 upward, using integer division: 1 gives "hour",
                // 12 gives "12 hours", 24 gives "day", 72 gives "3 days", and 36 also gives "day".
                int tempTime = time / 24;
                if (tempTime < 1) {
                    if (autodetructValue.equalsIgnoreCase("1"))
                        autodetructTittle = String.format(
                                autodetructTittle,
                                getString(R.string.str_hour));
                    else
                        autodetructTittle = String.format(
                                autodetructTittle,
                                CommonHelpers.newBuilderConcatTwo(autodetructValue, " ").append(getString(R.string.str_hours)).toString());
                } else {
                    if (tempTime == 1)
                        autodetructTittle = String.format(
                                autodetructTittle,
                                getString(R.string.str_day));
                    else
                        autodetructTittle = String.format(
                                autodetructTittle,
                                tempTime + " " + getString(R.string.str_days));
                }
            }
            autoDestructMessageView.setText(autodetructTittle);
        }else {
            findViewById(R.id.auto_destruct_layout).setVisibility(View.GONE);
        }

    }

    private void deleteConversationAndFinish() {
        if (conv != null) {
            // The conversation is deleted through the base activity's context, then the colleague
            // entry is removed from the cache only if it still points at this same conversation.
            Utility.deleteConv(BaseActivity.baseIntsance.get(), conv.id);
            if (colleague != null) {
                String colleagueConvId = colleague.conversationId;
                if (colleagueConvId != null && colleagueConvId.equals(conv.id)) {
                    MAColleaguesCache.getInstance().deleteUser(colleague.id, _instance.get());
                }
            }
        }
        // Result code 1015 tells the calling screen that the conversation was deleted;
        // isActivityPerformed is set before finish() so the base activity handles the close as a
        // deliberate action.
        setResult(1015);
        isActivityPerformed = true;
        finish();
    }
    //endregion

    private void hideAttachmentPopup() {
        Log.d(TAG, "hideAttachmentPopup() " + "BEGIN");
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        Log.d(TAG, "hideAttachmentPopup() " + "END");
    }

    private void updateComposeVisibility() {
        if (isDelete) {
            findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
            findViewById(R.id.delete_message_layout).setVisibility(View.VISIBLE);
            updateDeleteCount();
        } else {
            // When isComposeEnabled is true the compose bar is hidden; only the false branch shows
            // the list and compose bar and hides the delete bar.
            if (isComposeEnabled) {
                findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
            } else {
                if (findViewById(R.id.chat_messages_list) != null) {
                    findViewById(R.id.chat_messages_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.delete_message_layout).setVisibility(View.GONE);
                    findViewById(R.id.delete_message_layout).setOnClickListener(null);
                }
            }
        }
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        if (isFromInfo) {
        }
    }

    private void updateChatHeader() {
        if (chatHeaderView != null) {
            chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
            // The status line is shown only for a one-to-one chat whose colleague's conversation
            // id matches this conversation.
            if (colleague != null && colleague.conversationId != null && conv != null && colleague.conversationId.equals(conv.id)) {
                TextView status_text = chatHeaderView.findViewById(R.id.status_text);
                status_text.setVisibility(View.VISIBLE);
            }
        }
        hideDecryptingLoader();
    }

    private void collapseBottomSheet(){
        specialMessageSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showEditLayout() {
        findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
        updateTalkButtonState(false);
        specialMenuView.findViewById(R.id.talk_divider_view).setVisibility(View.GONE);
        specialMenuView.findViewById(R.id.add_talk_layout).setBackgroundResource(0);
        BottomSheetBehavior.from(findViewById(R.id.layout_bottom_sheet)).setState(BottomSheetBehavior.STATE_HIDDEN);
        findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
    }



    private void notifyAdapterChanged() {
        if (messageList != null)
            messageList.post(() -> {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            });
    }

    //region ColleagueDelegate
    private String getStatusText(EngageUser user) {
        String text = "";
        if (user.customStatusModel != null)
            text = new StringBuilder().append(user.customStatusModel.getDisplayStatus()).append(" ")
                    .append(user.customStatusModel.isDND() ? CommonHelpers.newBuilderFromString("| ").append(getString(R.string.str_do_not_distrub_until)).
                            append(user.customStatusModel.getStatusExpireTime() != 0 ? CommonHelpers.newBuilderFromString(" ").append(String.format(getString(R.string.str_until_format), TimeUtility.getAckFormatTime(user.customStatusModel.getStatusExpireTime()))).toString() : "").toString() : "").toString();
        else
            text = user.customStatus;

        return text;
    }
    //endregion

    //region ShareChat
    private void shareChat(int msgSize, String text, ArrayList<Uri> uri, boolean isFileType) {

        AnalyticsUtility.sendEventOnScreen("a_chat_share", "conversation", msgSize + "_message", "share_chat");
        Intent shareIntent = new Intent();
        if (text.length() != 0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if ((uri == null || uri.size() == 0)) {
            // Nothing is shared when there is neither text nor a stream.
            if (text.length() == 0) return;
            shareIntent.setType("text/plain");
            shareIntent.setAction(Intent.ACTION_SEND);

        } else {
            shareIntent.setType(isFileType ? "*/*" : "image/*");

            // Several URIs need ACTION_SEND_MULTIPLE with a list extra; a single URI uses
            // ACTION_SEND with one stream extra.
            if (uri.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);

            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri.get(0));
            }
        }

        startActivity(Intent.createChooser(shareIntent, getString(R.string.str_share)));
    }




    @RequiresApi(api = 19)
    private void printWebView(WebView webView) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            PrintManager printManager = (PrintManager) _instance.get().getSystemService(Context.PRINT_SERVICE);
            PrintJob printJob;
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

            String jobName = getString(R.string.app_name) + " Document";

            printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

            // Jobs are kept in printJobs; this list must be created before the first print or
            // add() throws.
            printJobs.add(printJob);
        }
    }

    private void setupPresenceInfoIcon(TextView presenceInfoTv) {
        if (!isPresenceInfoHidden) {
            // Index 2 of getCompoundDrawables is the right-hand (end) drawable, so its width marks
            // the tap area for the info icon.
            placeholderDrawable = presenceInfoTv.getCompoundDrawables()[2];
            if (placeholderDrawable == null)
                placeholderDrawable = ContextCompat.getDrawable(_instance.get(), R.drawable.info_icon);
            findViewById(R.id.presence_info_view).setOnTouchListener((v, event) -> {
                // A touch on the right-hand info icon opens the presence info screen
                if (presenceInfoTv.getCompoundDrawables()[2] != null
                        && event.getX() > (presenceInfoTv.getWidth() - presenceInfoTv.getPaddingRight()
                        - placeholderDrawable.getIntrinsicWidth())) {
                    // Only ACTION_DOWN opens the screen; the other events of the same gesture are
                    // still consumed so the animation does not fire.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Intent presenceInfoIntent = new Intent(_instance.get(), PresenceInfoActivity.class);
                        isActivityPerformed = true;
                        startActivity(presenceInfoIntent);
                        UiUtility.startActivityTransition(_instance.get());
                    }
                    return true;
                }
                animatePresenceInfo();
                return true;
            });
        } else {
            presenceInfoTv.setCompoundDrawables(null, null, null, null);
            findViewById(R.id.presence_info_view).setOnTouchListener((v, event) -> {
                animatePresenceInfo();
                return true;
            });
        }
    }

    private void sendAttachment(CustomGalleryItem item) {

        Log.d(TAG, "sendAttachment(msgTobeSend) " + "BEGIN");
        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("sendAttachment  item.fileName "), item.fileName, TAG);

        if (item.fileName != null && item.fileName.trim().length() > 0) {
            if (Environment.getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED)) {
                // Send Attachment Message
                long now = System.currentTimeMillis();
                // Type 16 is a plain attachment and 2 is an attachment with a caption;
                // caption.getBytes() below is called even for the 16 case, so a null caption
                // throws there.
                byte msgtype = 16;
                if (item.caption != null && item.caption.length() != 0)
                    msgtype = 2;
                EngageMMessage engageMessage = new EngageMMessage(Engage.felixId,
                        CommonHelpers.concatLong("", now),
                        item.caption.getBytes(),
                        msgtype, (byte) 1, Long
                        .parseLong("" + now), Engage.myFullName);

                // The message takes its current special setting (ack, time bomb) from the global
                // Cache.messageSettings; value 3 is also logged as a time bomb attachment.
                engageMessage.messageAckType = Cache.messageSettings;
                // Analytics code
                if (engageMessage.messageAckType == 3) {
                    MConversation convdata = engageMessage.conv;
                    AnalyticsUtility.sendEventOnScreen(convdata != null && convdata.isGroup ? "a_team_conversation" : "a_coworker_conversation", "conversation", "messages_stats", "time_bomb_attachment");
                }

                MFile mFile = new MFile(CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")),
                        item.fileName, "", item.sdcardPath, "",
                        CommonHelpers.newBuilderFromString("").append(item.updatedAt).toString(), item.fileSize, "",
                        CommonHelpers.newBuilderFromString("").append(engageMessage.sender).toString(),
                        "", "", "", engageMessage.fromUserName, "", "0",
                        "", "", "N", "N", "N", "", "");

                if (FileUtility.isImage(FileUtility
                        .getExtentionOfFile(item.sdcardPath))) {
                    try {
                        int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
                        // -1 means no cached drawable exists for this path, so a preview is
                        // decoded and scaled to the chat image width; otherwise the cached
                        // drawable is reused.
                        if (index == -1) {
                            Bitmap previewBitmap = FileUtility.decodeFile(item.sdcardPath,
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            Bitmap originalbitmap = FileUtility.createScaledBitmap(previewBitmap, (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            mFile.previewImage = new BitmapDrawable(getResources(), originalbitmap);

                            // The decoded bitmap is recycled after the scaled copy is made; this
                            // relies on createScaledBitmap returning a separate bitmap.
                            if (previewBitmap != null) {
                                previewBitmap.recycle();
                            }

                        } else {
                            mFile.previewImage = Cache.attachmentDrawable.get(index).mDrawable;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mFile.contentType = "image";
                    mFile.localStorageViewPath = item.sdcardPath;
                    // The bubble types (9 image, 18 video, 16 audio, 14 other file) choose how the
                    // list draws the attachment.
                    engageMessage.bubbleUIFileType = 9;
                } else if (FileUtility.isVideo(FileUtility
                        .getExtentionOfFile(item.sdcardPath))) {

                    int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
                    mFile.previewImage = (index == -1) ? new BitmapDrawable(getResources(), Cache.getAttachementPlaceHolder(_instance.get())) : Cache.attachmentDrawable.get(index).mDrawable;
                    mFile.contentType = "video";
                    engageMessage.bubbleUIFileType = 18;
                } else if (FileUtility.isAudio(FileUtility
                        .getExtentionOfFile(item.sdcardPath))) {
                    mFile.contentType = "audio";
                    mFile.duration = item.durationStr;
                    engageMessage.bubbleUIFileType = 16;
                } else {
                    engageMessage.bubbleUIFileType = 14;
                    mFile.previewImage = ContextCompat.getDrawable(_instance.get(),
                            FileUtility.getChatImageFromExtension(item.sdcardPath));
                }


                engageMessage.mfile = mFile;



                // The one-shot special modes 1, 3 and 5 are turned off after one attachment, and
                // the special menu icon and list are reset.
                if (Cache.messageSettings == 1
                        || Cache.messageSettings == 3 || Cache.messageSettings == 5) {
                    onSpecialMenuItemRemoved();
                    MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon,
                            ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
                    specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
                    specialMessageAdapter.refreshList();
                }

                showEditLayout();
                if (conv != null) {
                    conv.addMessage(engageMessage);

                    conv.lastMessage = engageMessage;
                    conv.setLastActiveAt(engageMessage.dateTime);
                    // The message is linked to the conversation after it is added and marked last,
                    // so the bubble drawn from this handler message can reach conv.
                    engageMessage.conv = engageMessage.conv = conv;
                    AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", item.type);

                    Message handlerMessage = mHandler.obtainMessage(2,
                            -180, -180, engageMessage);
                    mHandler.sendMessage(handlerMessage);
                }
            } else {
                Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        }
        Log.d(TAG, "sendAttachment(msgTobeSend) " + "END");
    }

    private void updatePresenceIcon(EngageUser user, ImageView presenceIconIV) {
        presenceIconIV.setImageResource(UiUtility.getPresenceStatusIcon(user));
        if (EngageApp.getAppType() == 6) {
            // On app type 6 the presence icon is hidden for a colleague whose presence is 2 and
            // whose activeAt is -1; this reads the colleague field rather than the user argument.
            if (colleague.presence == 2 && colleague.activeAt == -1) {
                presenceIconIV.setVisibility(View.GONE);
            } else {
                presenceIconIV.setVisibility(View.VISIBLE);
            }
        } else {
            presenceIconIV.setVisibility(View.VISIBLE);
        }
    }

    private void handleExistingConversation(EngageUser colleague, String text) {
        Log.d(TAG, "handleExistingConversation() : " + "BEGIN ");

        convId = colleague.conversationId;
        this.colleague = colleague;
        colleagueFelixID = colleague.id;

        setConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));
        // When the cache does not have this conversation, a two-member chat is created locally and
        // marked stale so it will be fetched from the server.
        if (conv == null) {
            MConversation tempConv = MAConversationCache.getInstance().addChat(convId, new String[]{colleagueFelixID, ((MModel) Engage.myUser).id},
                    getApplicationContext(), true, true, this.colleague.name);
            setConversation(tempConv);

            if(conv != null) {
                conv.isDataStale = true;
                isRefreshRequired = false;
            }
        } else if (!conv.isDataStale && conv.convers.size() == 0) {
            conv.isDataStale = true;
            isRefreshRequired = false;
        }
        refreshConversationView();
        refreshMessageList();
        // The text is sent right away only when the messages are loaded and fresh; otherwise
        // needsReload defers the send until after the reload, and conv is used here without a null
        // check.
        if (conv.convers.size() == 0 || conv.isDataStale) {
            needsReload = true;
        } else {
            sendToExistingConversation(text);
            needsReload = false;
        }
        Log.d(TAG, "handleExistingConversation() : " + "END ");
    }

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
            // pendingEffect wins. Keyword detection runs only when pendingEffect is empty.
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
            specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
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
        final View preview = findViewById(R.id.preview);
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
            imageView = findViewById(R.id.img_delete_audio);
            // The audio icon is mirrored horizontally and the video icon reset, since both share
            // one drawable.
            imageView.setScaleX(-1.0f);
        } else {
            imageView = findViewById(R.id.img_delete_video);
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
                    imageView = findViewById(R.id.img_delete_audio);
                else
                    imageView = findViewById(R.id.img_delete_video);

                preview.clearAnimation();
                // deleteArmed is cleared only once the animation ends, so a second delete cannot
                // start midway.
                deleteArmed = false;
                imageView.setImageResource(R.drawable.delete_grey);
                imageView.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.red));

                MAComposeScreen.this.findViewById(R.id.preview).setVisibility(View.INVISIBLE);
                MAComposeScreen.this.findViewById(R.id.arrow_up).setVisibility(View.INVISIBLE);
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

    private boolean prepareVideoRecorder() {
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

                ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(conv.name);
            else
                ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(getString(R.string.str_messenger));

            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("renderHeaderContents :: conv url ---"), conv.profileImageUrl, TAG);
            if (conv.isGroup && conv.isMute) {
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                chatHeaderView.findViewById(R.id.mute_img).setOnClickListener(_instance.get());
            } else
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
        }
        // The status line is hidden whether or not conv is null.
        if (chatHeaderView != null)
            ((TextView) chatHeaderView.findViewById(R.id.status_text)).setVisibility(View.GONE);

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

    private Runnable recordingTimeoutTask = recordProgressRunnable;

    /**
     * Shows the confirmation for deleting either selected messages or the whole conversation; the
     * confirm button routes to offline undo, local removal, or a server delete request.
     */
    private void showDeleteMessagesDialog(boolean isConversationDelete) {
            activeDialog = UiUtility.getDialogBox(_instance.get(), null, R.string.str_delete_all, R.string.str_delete_all_comformation);
            activeDialog.findViewById(R.id.title).setVisibility(View.GONE);

            activeDialog.findViewById(R.id.message_txt).setPadding(Utility.convertPixelsToDP(20, _instance.get()),
                    Utility.convertPixelsToDP(20, _instance.get()),
                    Utility.convertPixelsToDP(20, _instance.get()),
                    Utility.convertPixelsToDP(10, _instance.get()));
            if(isConversationDelete) {
                ((TextView) activeDialog.findViewById(R.id.message_txt)).setText(getString(R.string.str_delete_all_comformation));
                ((Button)activeDialog.findViewById(R.id.signout_yes_btn_id)).setText(_instance.get().getString(R.string.str_delete_all));
            }
            else {
                ((Button)activeDialog.findViewById(R.id.signout_yes_btn_id)).setText(_instance.get().getString(R.string.str_delete));
                // The message text depends on the selection count: more than one selected uses the
                // plural wording, and one-to-one chats include the conversation name.
                if(adapter != null){
                    int toBeDeleteCount = adapter.getToBeDeleteMessage().size();

                    if(!conv.isGroup){
                        if(toBeDeleteCount > 1) ((TextView) activeDialog.findViewById(R.id.message_txt)).setText(String.format(getString(R.string.str_multi_delete_comformation), conv.name));
                        else ((TextView) activeDialog.findViewById(R.id.message_txt)).setText(String.format(getString(R.string.str_single_delete_comformation), conv.name));
                    }else{
                        if(toBeDeleteCount > 1) ((TextView) activeDialog.findViewById(R.id.message_txt)).setText(getString(R.string.str_grp_multi_delete_comformation));
                        else ((TextView) activeDialog.findViewById(R.id.message_txt)).setText(getString(R.string.str_grp_single_delete_comformation));
                    }
                }
            }

            activeDialog.setOnDismissListener(dialog -> {
                dialog.dismiss();
            });

            activeDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> {
                activeDialog.dismiss();
            });

            activeDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> {
                activeDialog.dismiss();
                boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
                // Airplane mode is reported only when there is also no network, since airplane
                // mode with Wi-Fi on still allows the request.
                if (Utility.isAirplaneMode(getApplicationContext()) && !isNetworkAvailable) {
                    Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                    mHandler.sendMessage(msg);
                    if (adapter != null) {
                        ArrayList<EngageMMessage> list = adapter.getToBeDeleteMessage();
                        // Offline, the selected messages are unmarked and the selection is cleared
                        // so the list shows them again unchanged.
                        for (int i = 0; i < list.size(); i++) {
                            EngageMMessage engageMMessage = list.get(i);
                            if (engageMMessage != null) {
                                engageMMessage.isDeleted = false;
                            }
                        }
                        adapter.setIsDeleted(false);
                        notifyAdapterChanged();
                        if (adapter != null) adapter.clearToBeDeleteMessage();
                    }
                    isDelete = false;
                    if (actionMode != null)
                        actionMode.finish();
                } else {
                    // This is the plain no-network case outside airplane mode; it undoes the
                    // selection the same way but posts a different handler message.
                    if (!isNetworkAvailable) {
                        Message msg = mHandler.obtainMessage(2, -168, -168);
                        mHandler.sendMessage(msg);
                        if (adapter != null) {
                            ArrayList<EngageMMessage> list = adapter.getToBeDeleteMessage();
                            for (int i = 0; i < list.size(); i++) {
                                EngageMMessage engageMMessage = list.get(i);
                                if (engageMMessage != null) {
                                    engageMMessage.isDeleted = false;

                                }
                            }
                            adapter.setIsDeleted(false);
                            notifyAdapterChanged();
                            adapter.clearToBeDeleteMessage();
                        }
                        isDelete = false;
                        if (actionMode != null)
                            actionMode.finish();
                    } else {
                        if (!isConversationDelete) {
                            StringBuilder id = new StringBuilder();
                            for (int i = 0; i < adapter.getToBeDeleteMessage().size(); i++) {
                                EngageMMessage engageMMessage = adapter.getToBeDeleteMessage().get(i);
                                if (engageMMessage != null) {
                                    // Messages that are acknowledged (ack type 3 or ackStatus 1)
                                    // or have subtype 10, 15 or 16 may be removed locally without
                                    // a server request; every other selected message goes into the
                                    // comma-separated id list sent to the server.
                                    if (engageMMessage.messageAckType == 3 || engageMMessage.subType == 10 || engageMMessage.subType == 16 ||
                                            engageMMessage.subType == 15 || engageMMessage.ackStatus == 1) {
                                        if (conv.isGroup) {
                                            // In a group, a message counts as acknowledged by
                                            // everyone only when its ack count equals the
                                            // conversation's total member count; with fewer acks
                                            // it still needs the server request.
                                            if (engageMMessage.messageAckCount == conv.memberTotalCount || engageMMessage.subType == 10 || engageMMessage.subType == 16
                                                    || engageMMessage.subType == 15 || engageMMessage.ackStatus == 1) {
                                                engageMMessage.isDeleted = true;
                                                conv.convers.remove(engageMMessage.id);
                                                MAConversationCache.getInstance().cleanMessageFromDB(conv.id, engageMMessage.id);
                                                // When the removed message was the last one,
                                                // lastMessage moves to the entry at the end of the
                                                // remaining list, but only while more than one
                                                // message remains; otherwise it is left for the
                                                // empty check below.
                                                if (conv.lastMessage != null && conv.lastMessage.id.equals(engageMMessage.id) && (conv.convers.size() > 1)) {
                                                    conv.lastMessage = (MMessage) CommonHelpers.getFromEndList(conv.convers, 1);
                                                }
                                            } else {
                                                engageMMessage.isDeleted = true;
                                                id.append(engageMMessage.id);
                                                // The id list keeps a trailing comma, e.g. "a,b,";
                                                // it is sent unchanged.
                                                id.append(",");
                                            }
                                        } else {
                                            // In a one-to-one conversation a single
                                            // acknowledgement is enough to delete locally.
                                            if (engageMMessage.messageAckCount != 0 || engageMMessage.ackStatus == 1) {
                                                engageMMessage.isDeleted = true;
                                                conv.convers.remove(engageMMessage.id);
                                                MAConversationCache.getInstance().cleanMessageFromDB(conv.id, engageMMessage.id);
                                                if (conv.lastMessage != null && conv.lastMessage.id.equals(engageMMessage.id) && (conv.convers.size() > 1)) {
                                                    conv.lastMessage = (MMessage) CommonHelpers.getFromEndList(conv.convers, 1);
                                                }
                                            } else {
                                                engageMMessage.isDeleted = true;
                                                id.append(engageMMessage.id);
                                                id.append(",");
                                            }
                                        }
                                    } else {
                                        engageMMessage.isDeleted = true;
                                        id.append(engageMMessage.id);
                                        id.append(",");
                                    }
                                }
                            }
                            // An empty id list means every selected message was removed locally,
                            // so no request or progress dialog is needed and the selection mode
                            // ends here.
                            if (id.length() > 0) {
                                showProgressDialog();
                                RequestUtility.sendDeleteConversationMultipleMessageRequest(convId, id.toString(), false, _instance.get());
                            } else {
                                isDelete = false;
                                if (adapter != null)
                                    adapter.setIsDeleted(false);

                                notifyAdapterChanged();
                                adapter.clearToBeDeleteMessage();
                                updateChatHeaderButtons();
                                updateFooterBar();

                                // Once every message is gone, lastMessage is cleared so no removed
                                // message is still shown as the latest.
                                if (conv.convers.size() == 0)
                                    conv.lastMessage = null;
                            }
                            if (conv != null && conv.isGroup) {
                                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "multi_msg_delete");
                            } else {
                                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "multi_msg_delete");
                            }
                        } else {
                            // Deleting the whole conversation sends an empty id list with the all
                            // flag set, so per-message ack checks do not apply.
                            showProgressDialog();
                            RequestUtility.sendDeleteConversationMultipleMessageRequest(convId, "", true, _instance.get());
                            if (conv != null && conv.isGroup) {
                                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "all_msg_delete");
                            } else {
                                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "all_msg_delete");
                            }
                        }
                        // Returning skips the header and footer refresh below for the online path;
                        // the local-only branch above already refreshes them itself.
                        return;
                    }
                }
                updateChatHeaderButtons();
                updateFooterBar();
            });

            activeDialog.show();
    }

    /**
     * Listeners are detached before reset and release so no callback reaches a recorder being torn
     * down; the field is nulled so later checks treat recording as inactive.
     */
    private void releaseMediaRecorder() {
        if(mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;

        }
    }

    /**
     * Fills the chat header title, presence text and presence icon for the given colleague; the
     * right drawer profile is updated only for app type 6 or ad hoc groups.
     */
    private void renderHeaderContents(final EngageUser colleague) {
        Log.d(TAG, "renderHeaderContents(colleague) BEGIN");
        if(chatHeaderView != null) {
            // initialize and set all properties of Chat Header
            TextView statusTextView = chatHeaderView.findViewById(R.id.status_text);
            if (colleague == null) {
                statusTextView.setVisibility(View.GONE);
                if(EngageApp.getAppType() == 6){
                    setRightDrawerPresenceText(View.GONE, "", null);
                }
            } else {
                //region CONV NAME Text
                if (conv != null && conv.name.length() != 0){
                    ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(conv.name);
                }
                else{
                    ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(colleague.name);

                }
                //endregion

                //region Status Text
                chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
                statusTextView.setVisibility(View.VISIBLE);
                String status = getResources().getString(R.string.str_active_now);
                // An activeAt of -1 means there is no last-active time; for app type 6 with
                // presence 2 this is shown as an invited user.
                if(colleague.activeAt != -1){
                    long lastActive = colleague.activeAt;
                    String dateAdded = TimeUtility.formatActiveAtTime(lastActive, true);
                    // With presence info hidden, a custom status wins over the last-active time,
                    // and the icon sits beside the name instead of the status text.
                    if (isPresenceInfoHidden) {
                        status = colleague.presenceStr;
                        if (colleague.customStatusModel != null || (colleague.customStatus != null && !colleague.customStatus.isEmpty())) {
                            status = getStatusText(colleague);
                        } else if (dateAdded.length() != 0) {
                            String activeTime = TimeUtility.formatActiveAtTime(colleague.activeAt, false);
                            // Presence 2 is shown as offline since a time, with the ago word
                            // stripped from that time; presence 6 is shown as active with that
                            // time.
                            if(colleague.presence == 2){
                                activeTime =  activeTime.replace(getString(R.string.str_ago), "");
                                status = String.format(getString(R.string.str_offline_since), activeTime);
                            }else if(colleague.presence == 6){
                                status = getString(R.string.str_active) + " " + activeTime;
                            }
                        }

                        statusTextView.setText(status);
                        if (EngageApp.getAppType() == 6) {
                            if(dateAdded.length() == 0){
                                // Presence 2, 6 and -1 show their own presence string; any other
                                // value is shown as active now.
                                if(colleague.presence == 2 || colleague.presence == 6 || colleague.presence == -1)
                                    setRightDrawerPresenceText(View.VISIBLE, colleague.presenceStr, ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                                else
                                    setRightDrawerPresenceText(View.VISIBLE, getResources().getString(R.string.str_active_now), ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }else{
                                setRightDrawerPresenceText(View.VISIBLE, getString(R.string.str_active) + " " + TimeUtility.formatActiveAtTime(colleague.activeAt, false), ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }
                        }
                    } else {
                        if (dateAdded.length() != 0) {
                            if (EngageApp.getAppType() == 6) {
                                status = getString(R.string.str_active) + " " + TimeUtility.formatActiveAtTime(colleague.activeAt, false);
                                setRightDrawerPresenceText(View.VISIBLE, status, ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }
                        } else {
                            if(colleague.presence == 2 || colleague.presence == 6 || colleague.presence == -1) {
                                status = colleague.presenceStr;
                                statusTextView.setText(colleague.presenceStr);
                                if (EngageApp.getAppType() == 6) {
                                    setRightDrawerPresenceText(View.VISIBLE, status, ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                                }
                            } else {
                                status = getResources().getString(R.string.str_active_now);
                                statusTextView.setText(status);
                                if (EngageApp.getAppType() == 6) {
                                    setRightDrawerPresenceText(View.VISIBLE, status, ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                                }
                            }
                        }
                    }
                }else
                {
                    if(EngageApp.getAppType() != 6){
                        if (colleague.presence == 2 || colleague.presence == 6)
                            status = colleague.presenceStr;
                        else
                            status = getResources().getString(R.string.str_active_now);
                        statusTextView.setText(status);
                    } else {
                        if(colleague.presence == 2){
                            if(colleague.activeAt == -1){
                                status = getString(R.string.str_invited);
                                statusTextView.setText(status);
                            } else {
                                status = colleague.presenceStr;
                                statusTextView.setText(status);
                            }
                            setRightDrawerPresenceText(View.VISIBLE, status, ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                        }else if(colleague.presence == 6){
                            status = colleague.presenceStr;
                            statusTextView.setText(status);
                            setRightDrawerPresenceText(View.VISIBLE, status, ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                        }else{
                            status = getResources().getString(R.string.str_active_now);
                            statusTextView.setText(status);
                            setRightDrawerPresenceText(View.VISIBLE, status, ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                        }
                    }
                }

                setPresenceTextColor();

                //endregion

                //region Status Icon
                Drawable myIcon = ContextCompat.getDrawable(_instance.get(), UiUtility.getPresenceStatusIcon(colleague));
                // The icon is scaled to a square of the presence_width dimension so it lines up
                // with the header text.
                int iconSizePixel = (int) getResources().getDimension(R.dimen.presence_width);
                myIcon = Utility.scaleDrawable(myIcon, iconSizePixel, iconSizePixel);
                if (isPresenceInfoHidden) {
                    ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setCompoundDrawables(null, null, myIcon, null);
                } else {
                    statusTextView.setCompoundDrawables(myIcon, null, null, null);
                }
                //endregion
            }
        }

        // Outside app type 6, only ad hoc groups go on to update the drawer's profile image,
        // status and name.
        if(EngageApp.getAppType() != 6 && (conv == null || !Utility.isAdhocGroup(conv))) {
            Log.d(TAG, "renderHeaderContents(colleague) END");
            return;
        }

        setProfileImage(colleague);

        setRightDrawerCustomStatus();

        if(colleague != null) {
            // A non-empty conversation name is preferred over the colleague's own name, as in the
            // header title.
            String name = (conv != null && conv.name.length() != 0) ? conv.name : colleague.name;
            setRightDrawerProfileName(name);
        }

        Log.d(TAG, "renderHeaderContents(colleague) END");
    }

    /**
     * Picks the other participant from a conversation with at least two members: the first member,
     * or the second when the first is the current user.
     */
    private void loadColleagueFromConversation(MConversation conv) {
        if (null != conv && conv.members != null && !conv.members.isEmpty()) {
            MMember member = null;
            if (conv.members.size() >= 2) {
                member = conv.members.get(0);
                if (member.user.id.equals(Engage.felixId)) member = conv.members.get(1);
                colleague = MAColleaguesCache.master.get(member.user.id);
                renderHeaderContents(colleague);
                // The id is saved after rendering, even when the colleague is not in the cache and
                // the header is drawn with a null colleague.
                colleagueFelixID =  member.user.id;
            }
        }
    }

    private void stopAudioRecordingAndAttach(boolean isCapture) {
        Log.d(TAG, "stopAudioRecording() - START ");
        try {
            if (mediaRecorder != null) {
                // The flag is cleared and the recorder released before the timeout callback is
                // removed, so a late timeout sees no active recording.
                isRecording = false;
                recordState = recordStateFinished;
                releaseMediaRecorder();
                // Removing the pending timeout keeps it from stopping a recording that has already
                // been stopped here.
                uiHandler.removeCallbacks(recordingTimeoutTask);
                recordingChronometer.stop();
                // Elapsed time is measured from the chronometer base after stop(), so a stop
                // within the first second yields elapsedSeconds 0 (e.g. 900 ms -> 0) and falls to
                // the short-recording branch below.
                long elapsedTime = SystemClock.elapsedRealtime() - recordingChronometer.getBase();
                long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
                // A cancelled capture, a missing file or an empty file all discard the recording;
                // only a captured, non-empty file of at least one second becomes an attachment.
                if (!isCapture || audioFile == null || audioFile.length() == 0){
                    // Capture didn't finish normally if file length is 0
                    if(audioFile.exists()) audioFile.delete();
                    audioFile = null;
                    animateDeleteIcon(true);
                } else if (elapsedSeconds >= 1) {
                    addRecordingAttachment();
                } else {
                    // A recording shorter than one second is not attached; an empty message goes
                    // to recordHandler, which handles the too-short case.
                    Message m = new Message();
                    recordHandler.sendMessage(m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "stopAudioRecording() - END ");
    }

    private int dragPosition;
    private void updateAttachmentOptions() {
        // Does nothing until the special menu has been inflated. The click handlers point to the
        // activity held by the weak reference.
        if (specialMenuView != null) {
            // Setting 3 enables camera, gallery and file but dims giphy and clears its listener.
            // The talk entry is left in whatever state an earlier call gave it.
            if (Cache.messageSettings == 3) {
                specialMenuView.findViewById(R.id.add_camera_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.gallery_view_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_file_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_giphy_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.add_camera_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.id.gallery_view_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.id.add_file_layout).setOnClickListener(_instance.get());
                if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.id.add_giphy_layout).setOnClickListener(null);
                } else {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.GONE);
                }
            } else if (Cache.messageSettings == 1) {
                specialMenuView.findViewById(R.id.add_camera_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.gallery_view_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.add_file_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.add_talk_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.add_giphy_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.add_camera_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.add_file_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.gallery_view_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.add_talk_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.add_giphy_layout).setAlpha(0.5f);
            } else {
                specialMenuView.findViewById(R.id.add_camera_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.id.gallery_view_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.id.add_file_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.id.add_talk_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.id.add_camera_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_file_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.gallery_view_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_talk_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_giphy_layout).setAlpha(1.0f);

                if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.id.add_giphy_layout).setOnClickListener(_instance.get());
                } else {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.GONE);
                }
            }
        }
    }

    private String decrementNumericString(String input) {
        String modifiedInput = input;

        try {
            // Input that is not a number, or is null, is returned unchanged and the exception is
            // only printed. For example, "1500" becomes "1490". A value within 10 of
            // Long.MIN_VALUE wraps around to a large positive number.
            long number = Long.parseLong(input);

            // decrement number by 10
            number = number - 10;

            modifiedInput = number + "";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return modifiedInput;
    }
    private void requestTeamDetails(MConversation convers) {
        RequestUtility.sendTeamDetailsRequest(_instance.get(), convers, _instance.get(), false);
        // The loaded flag is set as soon as the request is sent, without waiting for the response.
        isConversationLoaded = true;

    }

    private void updateTalkButtonState(boolean isRecording) {
        // Needs specialMenuView to be inflated, since it is used here without a null check.
        final TextView txtTalk = specialMenuView.findViewById(R.id.txt_talk);
        MAThemeUtil.INSTANCE.setThemeColorTextWhiteSelector(txtTalk);
        TextAwesome imgTalk = specialMenuView.findViewById(R.id.talk_image);

        if (isRecording) {
            imgTalk.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()));
            txtTalk.setSelected(true);
        } else {
            txtTalk.setSelected(false);
            imgTalk.setTextColor(ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
        }
    }

    private boolean canShareMessage(EngageMMessage msg) {
        // Shareable when auto-destruct is off, the type is neither 16 nor 1, the subtype is not
        // 17, and the text left after decoding tags is non-null and non-empty. An ack type of 0
        // passes this check, while 3 never does.
        if (!Engage.autoDestruct && msg.type != 16 && msg.type != 1
                && msg.subType != 17 && msg.messageAckType != 0 && msg.messageAckType != 3
                && (Utility.decodeTags(msg.toString()) != null && Utility.decodeTags(msg.toString()).length() != 0)) {
            return true;
        }
        // Repeats the first check for ack type 0 only, so a message can be shared under any ack
        // type except 3.
        return (!Engage.autoDestruct && msg.type != 16 && msg.type != 1
                && msg.subType != 17 && msg.messageAckType == 0
                && (Utility.decodeTags(msg.toString()) != null && Utility.decodeTags(msg.toString()).length() != 0));
    }
    private void updateEmptyView() {
        // The empty-view label is attached only when a loaded conversation has no messages. It
        // starts GONE and the list controls its visibility from then on.
        if (conv != null && conv.convers != null && conv.convers.size() == 0) {
            findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            messageList.setEmptyView(findViewById(R.id.messenger_empty_list_label));
        }
    }

    private void setMyPresence(int presence) {
        String status;
        status = Utility.getMyPresenceStringFromValue(presence);
        MUser myUser = MAColleaguesCache.getColleague(Engage.felixId);
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
        editor.putString("self_presence", status);
        // commit writes synchronously, so the stored presence is saved before the in-memory users
        // are updated.
        editor.commit();

        if (myUser != null) {
            // Presence is narrowed to a byte, so only values in the range -128 to 127 are kept
            // exactly.
            myUser.presence = (byte) presence;
            myUser.presenceStr = status;
        }

        if (Engage.myUser != null) {
            Engage.myUser.presence = (byte) presence;
            Engage.myUser.presenceStr = Utility.getMyPresenceStringFromValue(presence);
            // Both numeric arguments are -167 on message what 2. The handler receives the same
            // marker values that this presence update sends.
            Message msg = mHandler.obtainMessage(2, -167, -167);
            mHandler.sendMessage(msg);
        }
    }
    private void setConversation(MConversation conversObj) {
        if (conversObj != null) {
            conv = conversObj;
            if (messageEditText != null) {
                if (conv != null && (EngageApp.supportHyperRealTimeIndicator ||EngageApp.supportTypingIndicator)) {
                    typingIndicatorHandler.setTextWatcher(messageEditText, _instance.get(), conv);
                }
            }
        }
        // The reload flag is cleared and the conversation is cached even when the argument is
        // null. The typing watcher is attached only when an edit field exists and either indicator
        // feature is on.
        needsReload = false;
        addConversationToCache(conversObj);
    }
    private boolean canAcknowledgeMessage(EngageMMessage selectedMessage) {
        boolean returnValue = false;

        String privateChatSettings;
        // Group conversations read the team setting and one-to-one chats read the private setting.
        // The value must not be null, since equals is called on it.
        if (conv.isGroup)
            privateChatSettings = Engage.teamChatSettings;
        else
            privateChatSettings = Engage.privateChatSettings;

        // Under "A", a global admin may act on any message with ack status 1, 2 or 3. Otherwise
        // only the conversation creator or a team admin may.
        if (privateChatSettings.equals("A")) {
            //only admin

            if (Engage.isAdmin) {
                if ((selectedMessage.ackStatus == 2 || selectedMessage.ackStatus == 3 || selectedMessage.ackStatus == 1))
                    returnValue = true;
            } else {
                if ((conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin) {
                    if ((selectedMessage.ackStatus == 2 || selectedMessage.ackStatus == 3 || selectedMessage.ackStatus == 1))
                        returnValue = true;
                } else
                    returnValue = false;
            }

        } else  if (privateChatSettings.equals("U")) {
            //only Message owner
            if ((selectedMessage.ackStatus == 2 || selectedMessage.ackStatus == 3 || selectedMessage.ackStatus == 1)) {
                if (conv.isGroup) {
                    if (Engage.isAdmin)
                        returnValue = true;
                    else {
                        if (conv.creatorID != null && conv.creatorID.equals(Engage.felixId))
                            returnValue = true;
                        else
                            returnValue = selectedMessage.sender.equals(Engage.felixId);
                    }
                } else {
                    returnValue = selectedMessage.sender.equals(Engage.felixId);
                }

            }

        }
        return returnValue;
    }

    private void updateImportantMessageView() {

        // On servers that are not updated, the important-message bar stays hidden with no click
        // handler.
        if (isMangoAppsServerUpdated() ) {
            TextView importantMessageHeader = (TextView) findViewById(R.id.important_message);


                // The banner uses the single-count text for one important message and the
                // multiple-count text for more. A count of zero or less falls back to the generic
                // text.
                if (this.conv != null && this.conv.hasImportantMessage == 1) {

                    findViewById(R.id.important_layout).setVisibility(View.VISIBLE);
                    if (this.conv != null) {
                        findViewById(R.id.important_layout).setOnClickListener(_instance.get());
                        String importantMsgStr = "";
                        if (this.conv.importantMessageCount == 1) {
                            importantMsgStr = String.format(getString(R.string.str_important_messages_toaster_single), CommonHelpers.appendIntStrBuilder(new StringBuilder(), this.conv.importantMessageCount,""));
                            importantMessageHeader.setText(importantMsgStr);
                        } else if (this.conv.importantMessageCount > 1) {
                            importantMsgStr = String.format(getString(R.string.str_important_messages_toaster_multiple), CommonHelpers.appendIntStrBuilder(new StringBuilder(), this.conv.importantMessageCount,""));
                            importantMessageHeader.setText(importantMsgStr);
                        } else {
                            importantMsgStr = getString(R.string.str_important_messages_toaster_generic);
                            importantMessageHeader.setText(importantMsgStr);
                        }
                    }
                } else {
                    findViewById(R.id.important_layout).setOnClickListener(null);
                    findViewById(R.id.important_layout).setVisibility(View.GONE);
                }


        } else {
            findViewById(R.id.important_layout).setOnClickListener(null);
            findViewById(R.id.important_layout).setVisibility(View.GONE);

        }
    }
    private boolean canExternalShareMessage(EngageMMessage msg) {
        // External share is offered only for app type 6 with the external share flag on and
        // auto-destruct off. The message must not be ack type 3, and an ack type 1 message must
        // already be acked by this user.
        if (EngageApp.getAppType() == 6 &&  Engage.canExternalShare &&
                !Engage.autoDestruct && msg.type != 1 && msg.subType != 17
                && msg.messageAckType != 3 && ((msg.messageAckType == 1 && msg.haveIAcked) || msg.messageAckType == 0)) {
            // Only messages with ack status 2 or 3 qualify. File bubbles also need their content
            // on the device: types 9 and 10 need the downloaded flag, and types 13 to 16 need a
            // non-empty local path.
            if(msg.ackStatus == 2 || msg.ackStatus == 3 ) {
                if ((msg.bubbleUIFileType == 6) ||
                        (msg.bubbleUIFileType == 7) ||
                        (msg.bubbleUIFileType == 12) ||
                        (msg.bubbleUIFileType == 11)
                ) {
                    return true;
                } else if (msg.bubbleUIFileType == 10 || msg.bubbleUIFileType == 9) {
                    if (msg.mfile.isDownloaded)
                        return true;
                } else if ((msg.bubbleUIFileType == 15) || (msg.bubbleUIFileType == 16) || (msg.bubbleUIFileType == 13) || (msg.bubbleUIFileType == 14)) {
                    if (msg.mfile.localStorageDownloadedPath != null && msg.mfile.localStorageDownloadedPath.length() != 0)
                        return true;
                }
            }
        }
        return false;
    }


    private void updatePresenceInfo() {

        ((TextView) findViewById(R.id.presence_info_view)).setTextColor(getResources().getColor(R.color.black));
        // colleague must already be set, since its fields are read without a null check.
        findViewById(R.id.presence_info_container).setBackgroundColor(UiUtility.getBackgroundTextColorForUserPresence(_instance.get(), colleague.presenceStr, colleague.presence));
        if(EngageApp.getAppType() == 6 ){
            // For app type 6, a presence of 2 with activeAt of -1 replaces the usual presence
            // colour with the busy background.
            if(colleague.presence == 2 && colleague.activeAt == -1){
                findViewById(R.id.presence_info_container).setBackgroundColor(getResources().getColor(R.color.busy_bg_color));
            }
        }
    }

    private boolean isMessageAckedByMe(EngageMMessage selMsg) {
        // Uses the same rules as the external share check but skips the app type and file checks,
        // so any message with status 2 or 3 that passes the ack rules returns true.
        if (!Engage.autoDestruct && selMsg.type != 1 && selMsg.subType != 17 && selMsg.messageAckType != 3
                && ((selMsg.messageAckType == 1 && selMsg.haveIAcked) || selMsg.messageAckType == 0)) {

            if (selMsg.ackStatus == 2 || selMsg.ackStatus == 3)
                return true;
        }
        return false;
    }

    private void updateMessageTypeLabel() {
        TextView txtMessageType = (TextView) findViewById(R.id.txt_msg_typ);
        // Setting 3 and setting 5 each show a label with a theme-tinted icon, and every other
        // value hides the label.
        if (Cache.messageSettings == 3) {
            txtMessageType.setText(R.string.str_self_destruct_enable);
            // The drawable comes from the shared resource cache, so the colour filter may also
            // tint other users of the same resource. This is only avoided if it is mutated first.
            Drawable img = ContextCompat.getDrawable(_instance.get(), R.drawable.ic_self_destruct_selected_attachment);
            img.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()), PorterDuff.Mode.SRC_ATOP);
            txtMessageType.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            txtMessageType.setVisibility(View.VISIBLE);
        } else if (Cache.messageSettings == 5) {
            txtMessageType.setText(R.string.read_receipt_enabled);
           Drawable img = ContextCompat.getDrawable(_instance.get(), R.drawable.ic_read_recipt_selected_attachment);
            img.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()), PorterDuff.Mode.SRC_ATOP);
            txtMessageType.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            txtMessageType.setVisibility(View.VISIBLE);
        } else {
            txtMessageType.setVisibility(View.GONE);
        }
    }

    private void retryMessage(EngageMMessage msg) {
        boolean isAdmin = false;
        // The user counts as the creator here only when the conversation's creator ID matches this
        // user's ID, and a null creator ID never matches.
        if (conv.creatorID != null && conv.creatorID.equals(Utility.getFelixID(_instance.get())))
            isAdmin = true;
        // Both checks must pass: the user needs permission to post in the conversation and also to
        // post important messages. A domain admin passes either check, and the creator or a team
        // admin passes a check set to admin or creator only.
        if ((Utility.isDomainAdmin(_instance.get()) || conv.imPermission.equalsIgnoreCase(Constants.ANY_USER) || ((conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) && (isAdmin || conv.isTeamAdmin))) && (Utility.isDomainAdmin(_instance.get()) || conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER) || ((conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) && (isAdmin || conv.isTeamAdmin))))  {
            msg.ackStatus = 0;
            if (adapter != null)
                adapter.notifyListItemChanged(msg);
            // The message is resent with a copy of its bytes built with the platform default
            // charset, after its status is reset to 0 and the row is redrawn, so the list shows
            // the new state before the send starts.
            sendMessage(new String(msg.data), msg);
        }
    }

    private void resetRecordingUi() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lyt_release_ro_send);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // -1 marks that no drag is in progress.
        dragPosition = -1;
        findViewById(R.id.lyt_delete_audio).setVisibility(View.GONE);
        findViewById(R.id.lyt_delete_video).setVisibility(View.GONE);

        findViewById(R.id.invisible_audio).setOnDragListener(null);
        findViewById(R.id.invisible_video).setOnDragListener(null);

        // New long-click listeners replace the earlier ones, so recording can start again after a
        // reset.
        findViewById(R.id.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener());
        findViewById(R.id.start_video_recording).setOnLongClickListener(new RecordingLongClickListener());

        findViewById(R.id.start_audio_recording).setAlpha(1.0f);
        findViewById(R.id.start_video_recording).setAlpha(1.0f);

        findViewById(R.id.wave).setVisibility(View.GONE);
        findViewById(R.id.lyt_audio_bubble).setVisibility(View.GONE);
        findViewById(R.id.lyt_video_bubble).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.start_audio_recording)).setImageResource(R.drawable.audio_talk);
        ((ImageView) findViewById(R.id.start_audio_recording)).clearColorFilter();

        ((ImageView) findViewById(R.id.start_video_recording)).setImageResource(R.drawable.video_talk);
        ((ImageView) findViewById(R.id.start_video_recording)).clearColorFilter();

        findViewById(R.id.img_drag).setVisibility(View.GONE);
        findViewById(R.id.txt_record_hint).setVisibility(View.VISIBLE);
        // Called again here because the label may have been hidden during recording.
        updateMessageTypeLabel();
        findViewById(R.id.start_video_recording).setVisibility(View.VISIBLE);
        findViewById(R.id.start_audio_recording).setVisibility(View.VISIBLE);

        findViewById(R.id.preview).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow_up).setVisibility(View.INVISIBLE);

        findViewById(R.id.transparent_bubble_view_video).setVisibility(View.GONE);
        findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.GONE);

        findViewById(R.id.txt_release).setVisibility(View.VISIBLE);


        // Cancels the pending timeout so it cannot fire after the recording UI has been reset.
        uiHandler.removeCallbacks(recordingTimeoutTask);


    }


    private void handleUploadDoc(Hashtable<String, String> result) {

        Log.d(TAG, "handleUploadDoc() : BEGIN ");

        String response = result.get("extra_info");

        // The ack state is reset before the response is checked, so it is cleared whether the
        // upload succeeds or fails.
        resetAckState();

        if ((response != null) && (response.trim().length() > 0)) {

            String message = FileUtility.getStatus(response);
            // Either "200" or "true" counts as success. getStatus must not return null, because
            // equals is called on it.
            if (message.equals("200") || message.equals("true")) {

                MModel attach = Utility.formAttachment(response);
                // The attachment is cleared before the conversation is created with the uploaded
                // file's id.
                clearAttachment();

                handleNewConversation(attach.id);
            } else {

                //status is NOT OK.

                message = FileUtility.getJSONValue(response, "info");

                // Falls back to the generic upload error when the server gives no usable "info"
                // text.
                if ((message == null) || (message.trim().length() == 0))
                    message = getString(R.string.unable_to_upload_file);

                showErrorMessage(message);
            }
        } else {

            String message = getString(R.string.unable_to_upload_file);
            showErrorMessage(message);
        }

        Log.d(TAG, "handleUploadDoc() : END ");
    }
    private void hideDecryptingLoader() {
        String currentPlan = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("current_plan", "");
        Log.d(TAG, "showHideDecryptingLoaderInUI---BEGIN" + currentPlan + "false");
        findViewById(R.id.decrypt_container_view).setVisibility(View.GONE);
        Log.d(TAG, "showHideDecryptingLoaderInUI---END");
    }
    private void openDetailsScreen() {
        // Marks that the screen is leaving for another activity before any intent is built.
        isActivityPerformed = true;
        if (conv != null && conv.isGroup) {
            Intent i = new Intent(_instance.get(), ProjectDetailsView.class);
            if (Utility.isAdhocGroup(conv)) {
                i.putExtra("isAdhoc", true);
            } else
                i.putExtra("isAdhoc", false);
            i.putExtra("fromChat", true);
            i.putExtra("projectId", ((MModel) conv).id);
            // Group details open for result with request code 100, so the result comes back to
            // this screen.
            startActivityForResult(i, 100);
        } else if (colleagueFelixID != null) {
            Cache.getInstance().buildColleaguesActionList(_instance.get());

            Intent i = null;
            if (colleagueFelixID.equals(Engage.felixId)) {
                // Guest users get no profile screen, so i stays null and nothing starts.
                if (!Engage.isGuestUser)
                    i = new Intent((_instance.get()), SelfProfileView.class);
            } else {
                if (!Engage.isGuestUser)
                    i = new Intent(_instance.get(), ColleagueProfileView.class);
            }

            if (i != null) {
                i.putExtra("fromChat", true);
                i.putExtra("felixId", colleagueFelixID);
                i.putExtra("currentTabNumber", 1);
                _instance.get().startActivity(i);
            }
        }
    }

    private int pendingState;

    // Hides the message list and shows a loader. The loader has a "decrypting" text only when the
    // saved plan is "enterprise"; any other plan gets a plain progress bar. Nothing happens if the
    // list view is absent.
    private void showLoadingState() {
        if (findViewById(R.id.chat_messages_list)!=null) {
            findViewById(R.id.chat_messages_list).setVisibility(View.GONE);
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);

            // The empty default means a missing plan counts as a non-enterprise plan.
            if ((PulsePreferencesUtility.INSTANCE.get(_instance.get())).getString("current_plan", "").equals("enterprise")) {
                findViewById(R.id.progress_msg_decrypting_view).setVisibility(View.VISIBLE);
                MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.progress_msg_decrypting_view));
                findViewById(R.id.progress_bar_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.progress_msg_decrypting_view).setVisibility(View.GONE);
                findViewById(R.id.progress_bar_view).setVisibility(View.VISIBLE);
            }
        }
    }

    private void showHeaderProgress() {
        if (chatHeaderView != null) {
            chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.VISIBLE);
            chatHeaderView.findViewById(R.id.status_text).setVisibility(View.GONE);
        }
    }

    // Confirmation dialog for the special message types held in Cache.messageSettings: 1 for
    // important, 3 for self-destruct, 5 for read receipt. For any other value the header and
    // prompt keep their layout defaults.
    private void showMessageSettingDialog() {
        final Dialog dialog = new Dialog(_instance.get(),R.style.nobackgroudDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_setting_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtDialogHeader = (TextView) dialog.findViewById(R.id.txt_dialog_header);
        TextView txtTapHere = (TextView) dialog.findViewById(R.id.txt_tap_here);

        switch (Cache.messageSettings) {
            case 1:
                txtDialogHeader.setText(getString(R.string.str_important_alert_title));
                txtTapHere.setText(getString(R.string.str_important_send_alert));
                break;
            case 3:
                txtDialogHeader.setText(getString(R.string.str_self_destruct_alert_header));
                txtTapHere.setText(getString(R.string.str_self_destruct_alert));
                break;
            case 5:
                txtDialogHeader.setText(getString(R.string.str_request_rr));
                txtTapHere.setText(getString(R.string.str_message_rr));
                break;
        }
        TextView txtSend = (TextView) dialog.findViewById(R.id.txt_send);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        final CheckBox checkDoNotShow = (CheckBox) dialog.findViewById(R.id.check_do_not_show);

        dialog.setOnDismissListener(dialogInterface -> dialog.dismiss());

        // Cancel clears the chosen special type: the icon goes back to the default color, the menu
        // title is deselected and the list is refreshed.
        txtCancel.setOnClickListener(v -> {
            dialog.dismiss();
            onSpecialMenuItemRemoved();
            MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon,ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
            specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
            specialMessageAdapter.refreshList();
        });

        txtSend.setOnClickListener(v -> {
            dialog.dismiss();
            // "Do not show" is saved for the current type only, and only when the user confirms
            // with Send.
            if (checkDoNotShow.isChecked()) {
                switch (Cache.messageSettings) {
                    case 1:
                        Utility.updateNeverShowImportantDialog(_instance.get());
                        break;
                    case 3:
                        Utility.updateNeverShowSelfDestructDialog(_instance.get());
                        break;
                    case 5:
                        Utility.updateNeverShowReadReceiptDialog(_instance.get());
                        break;
                }
            }
            // Blank or whitespace-only text is not sent; the trimmed text is what gets sent.
            if (messageEditText.getText().toString().trim().length() != 0)
                sendChatMessage(messageEditText.getText().toString().trim(), false);
        });

        dialog.show();
    }

    // Starts a voice note of up to 30 seconds. It shows the waveform, seek bar and timers, gives a
    // 20 ms vibration, then prepares and starts the recorder. Any exception is only printed, which
    // can leave the views visible with isRecording already set to true.
    private void startAudioRecording() {
        try {

            // Stop any audio which is playing.
            AudioExoService.Companion.stopPlaying(_instance.get());

            recordProgressBar = findViewById(R.id.seekBar);// Getting the progress bar here
            MAThemeUtil.INSTANCE.setThemeColorSeekColor(recordProgressBar);
            recordingChronometer = findViewById(R.id.txt_timer_start);
            recordingChronometer.setVisibility(View.VISIBLE);
            recordingChronometer.stop();
            recordingChronometer.setBase(SystemClock.elapsedRealtime());
            // Snapshot of the current pending state, taken at the start of this recording.
            dragPosition = pendingState;
            waveFormView = findViewById(R.id.wave);
            waveFormView.setBackgroundColor(getResources().getColor(R.color.white));
            TextView end_timer= findViewById(R.id.txt_timer_end);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(20);

            // Add Visibility of different views
            waveFormView.setVisibility(View.VISIBLE);
            recordProgressBar.setVisibility(View.VISIBLE);
            end_timer.setVisibility(View.VISIBLE);
            findViewById(R.id.preview).setVisibility(View.VISIBLE);
            findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);

            mediaRecorder = new MediaRecorder();
            // reset() on a new recorder leaves it in the initial state. The sources, output file
            // and encoders are then set inside Utility.setAudioRecording before prepare().
            mediaRecorder.reset();

            isRecording = true;
            recordState = recordStateActive;
            // The recorder limit and the chronometer check both use 30 seconds. Both stop paths
            // can fire near the same moment, because onInfo reports the recorder limit as well.
            mediaRecorder.setMaxDuration(30 * 1000); //Setting maxDuration as 30 seconds
            // This progress maximum is not 30 * 1000, unlike the video path. Whatever advances the
            // bar must use the same scale, or the bar will not fill at the limit.
            recordProgressBar.setMax(26355);// Setting up max value for progress
            recordProgressBar.setProgress(0);// Initializing zero value for progress
            // Info events, including the max-duration event, are delivered to this activity
            // through MediaRecorder.OnInfoListener.
            mediaRecorder.setOnInfoListener(_instance.get());
            // The clip goes into the temporary docs folder. The file name comes from
            // getAttachmentFileName with type 3.
            audioFile = new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(3));
            Utility.setAudioRecording(audioFile,mediaRecorder);
            mediaRecorder.prepare();

            // Stop recording once 30 seconds have passed
            recordingChronometer.setOnChronometerTickListener(chronometer -> {
                long minutes = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - recordingChronometer.getBase());
                if (minutes >= 30) {
                    findViewById(R.id.lyt_release_ro_send).getLayoutParams().height = UiUtility.dpToPx(_instance.get(), 120);
                    findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.VISIBLE);
                    stopAudioRecording();
                    Animation anim_from_top = new TranslateAnimation(0.0f, 0.0f,
                            0.0f, UiUtility.dpToPx(_instance.get(), 50));
                    anim_from_top.setDuration(1000);
                    anim_from_top.setFillAfter(true);
                    TextView tvRelease=findViewById(R.id.txt_release);
                    tvRelease.startAnimation(anim_from_top);
                    tvRelease.setTextColor(getResources().getColor(R.color.white));
                }

            });
            // Start order matters here. The recorder must be prepared before start(). The timeout
            // task is posted 100 ms later, and the chronometer starts last so its base stays close
            // to the real start of recording.
            mediaRecorder.start();
            uiHandler.postDelayed(recordingTimeoutTask, 100);
            recordingChronometer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts a video recording of up to 30 seconds from the front-facing camera. The recorder
    // itself is started from the first preview frame, after prepareVideoRecorder() has prepared it.
    // Failures are reported through a toast and an empty message sent to recordHandler.
    private void startVideoRecording() {
        try {
            // Stop any audio which is playing.
            AudioExoService.Companion.stopPlaying(_instance.get());
            // Keeps the screen awake for the whole recording.
            cameraPreview.setKeepScreenOn(true);
            cameraPreview.addCallback();

            if (Utility.hasCamera(_instance.get())) {
                isRecording = true;
                mediaRecorder = new MediaRecorder();
                findViewById(R.id.preview).setVisibility(View.VISIBLE);
                findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
                recordingChronometer = findViewById(R.id.txt_timer_start);
                recordingChronometer.setVisibility(View.VISIBLE);
                recordingChronometer.stop();
                recordingChronometer.setBase(SystemClock.elapsedRealtime());
                recordProgressBar = findViewById(R.id.seekBar);
                MAThemeUtil.INSTANCE.setThemeColorSeekColor(recordProgressBar);
                // The video progress bar is scaled in milliseconds, so 30000 equals the 30 second
                // limit.
                recordProgressBar.setMax(30 * 1000);
                recordProgressBar.setProgress(0);// Initializing zero value for progress
                recordProgressBar.setVisibility(View.VISIBLE);
                int defaultCameraId = Utility.findFrontFacingCamera();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(20);
                // Stop recording once 30 seconds have passed
                recordingChronometer.setOnChronometerTickListener(chronometer -> {
                    long minutes = TimeUnit.MILLISECONDS.toSeconds((SystemClock.elapsedRealtime() - recordingChronometer.getBase()));
                    if (minutes >= 30) {

                        // Same end-of-limit handling as audio, but the release panel grows to 180
                        // dp and the label slides 80 dp.
                        findViewById(R.id.lyt_release_ro_send).getLayoutParams().height =  UiUtility.dpToPx(_instance.get(), 180);
                        findViewById(R.id.transparent_bubble_view_video).setVisibility(View.VISIBLE);
                        stopVideoRecording();
                        Animation anim_from_top = new TranslateAnimation(0.0f, 0.0f,
                                0.0f, UiUtility.dpToPx(_instance.get(), 80));
                        anim_from_top.setDuration(1000);
                        anim_from_top.setFillAfter(true);
                        TextView tvRelease=findViewById(R.id.txt_release);
                        tvRelease.startAnimation(anim_from_top);
                        tvRelease.setTextColor(getResources().getColor(R.color.white));
                    }

                });

                // An existing camera is reused. When a new one is opened, the error callback
                // releases it and tries to reopen the same camera id; a second failure is ignored.
                if (camera == null) {
                    camera = Camera.open(defaultCameraId);
                    camera.setErrorCallback((i, camera1) -> {
                        camera.release();
                        try {
                            camera = Camera.open(defaultCameraId);
                        } catch (Exception ex) {
                        }
                        Log.d("CameraActivity", "error camera");
                    });
                }
                if (camera != null) {
                    camera.setPreviewDisplay(cameraPreview.getHolder());
                    cameraOrientation = Utility.setCameraDisplayOrientation(_instance.get(), defaultCameraId, camera);
                    cameraPreview.setCamera(camera, _instance.get(), cameraOrientation, false);
                    camera.startPreview();

                    // This callback runs on every preview frame, so everything inside it can run
                    // more than once.
                    camera.setPreviewCallback((bytes, camera1) -> {
                        try {
                            if (!prepareVideoRecorder()) {
                                MAToast.makeText(_instance.get(), "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG);
                            } else {
                                runOnUiThread(() -> {
                                    try {
                                        // The current orientation is locked while recording, so a
                                        // rotation does not restart the activity in the middle of
                                        // a clip. On API 17 and lower, only the fixed landscape
                                        // constant is used; newer versions use USER_LANDSCAPE.
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            int sdkVersion = Build.VERSION.SDK_INT;
                                            if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                            } else {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                                            }
                                        }
                                        // start() runs on the UI thread after the orientation
                                        // lock. If it fails, the recorder is released, but the
                                        // camera is not.
                                        mediaRecorder.start();
                                        uiHandler.postDelayed(recordingTimeoutTask, 100);
                                        recordingChronometer.start();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        releaseMediaRecorder();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
                            releaseMediaRecorder();
                            releaseCamera();
                            Message message = new Message();
                            recordHandler.sendMessage(message);
                        }
                    });
                }

            } else {
                MAToast.makeText(_instance.get(), R.string.str_no_camera_device, Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            // The recorder is cleared so later code does not touch a half-built instance.
            mediaRecorder = null;
            MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);

            Message message = new Message();
            recordHandler.sendMessage(message);
        }
    }


    // The label reads as "(n)" followed by the selected text, where n is the number of messages
    // marked for deletion. For example, 3 marked messages give "(3)" then the selected text.
    private void updateDeleteCount() {
        final String txt = CommonHelpers.newBuilderFromString("(").append(adapter.getToBeDeleteMessage().size()).append(")").append(getString(R.string.str_selected)).toString();
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.txtDelete));
        ((TextView) findViewById(R.id.txtDelete)).setText(txt);
    }

    // Sets up the header buttons for one of three states, checked in this order: delete mode,
    // compose mode, normal. For app type 6 there is no info button. Only the non-6 branch checks
    // chatHeaderView for null.
    private void updateChatHeaderButtons() {
        {
            if (EngageApp.getAppType() == 6) {

                if (isDelete) {
                    // In delete mode, a group admin, the group creator or a team admin gets the
                    // text action. Everyone else gets a hidden, INVISIBLE button, which still
                    // keeps its layout space.
                    boolean isGroupConv = conv != null && conv.isGroup;
                    if (isGroupConv && (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin)) {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(_instance.get());
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    } else {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    }
                    return;
                }
                if (isComposeEnabled) {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                    return;
                }

                if (conv != null && conv.isGroup && conv.isMute) {
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                } else {
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                }
                View btn = chatHeaderView.findViewById(R.id.drawer_btn);
                chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(null);
                btn.setVisibility(View.VISIBLE);
                PressEffectHelper.attach(btn);
                btn.setOnClickListener(_instance.get());
                return;
            } else {
                if (chatHeaderView == null) {
                    return;
                }
                if (isDelete) {
                    boolean isGroupConv = conv != null && conv.isGroup;
                    if (isGroupConv && (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin)) {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(_instance.get());
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    } else {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    }
                    return;
                }

                if (isComposeEnabled) {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);
                    return;
                } else {
                    ((ImageView) chatHeaderView.findViewById(R.id.mute_img)).setImageDrawable(muteIconDrawable);

                    if (conv != null && conv.isGroup && conv.isMute) {
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                    } else {
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    }
                }
                View btn;
                // A group opened with the "fromProject" extra uses the drawer button. Every other
                // conversation uses the info button, which is visible only for ad hoc groups.
                if (conv != null && conv.isGroup && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
                    btn = chatHeaderView.findViewById(R.id.drawer_btn);
                    chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn = chatHeaderView.findViewById(R.id.info_btn);
                    PressEffectHelper.attach(btn);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);

                    if (Utility.isAdhocGroup(conv)) {
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.VISIBLE);
                    } else {
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                    }

                }
                btn.setOnClickListener(_instance.get());
            }
        }
    }

    // Marks the conversation as existing and shows the list and gallery. A group renders its
    // header from the conversation; a one-to-one chat loads the colleague and sets isOpen. conv
    // must not be null here.
    private void refreshConversationView() {
        this.isNewConversation = false;

        updateHeader();
        findViewById(R.id.list_container).setVisibility(View.VISIBLE);
        findViewById(R.id.gallery_container).setVisibility(View.VISIBLE);
        if (conv.isGroup) {
            renderHeaderContents(conv);
        } else {
            loadColleagueFromConversation(conv);
            conv.isOpen = true;
        }
    }

  boolean isFileSaved;

  /**
   * Shows the colleague's presence info, then posts a delayed presence message to the handler
   */
    private void updatePresenceBanner()
    {

        // Presence 3 is the one state that gets no presence banner. The rest of the method still
        // runs when the banner is already showing, so an open banner keeps being refreshed.
        if(colleague != null && colleague.presence != 3)
        {
            findViewById(R.id.presence_info_container).setVisibility(View.VISIBLE);
            findViewById(R.id.gallery_container).setVisibility(View.GONE);
            updatePresenceInfo();
            TextView presencetextview = findViewById(R.id.presence_info_view);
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

            ImageView imageView = findViewById(R.id.presence_icon_view);

            updatePresenceIcon(colleague, imageView);
            findViewById(R.id.presence_info_close).setOnClickListener(v -> animatePresenceInfo());
            findViewById(R.id.presence_info_container).setOnClickListener(v -> animatePresenceInfo());

            setupPresenceInfoIcon(presencetextview);
        }
        else if (findViewById(R.id.presence_info_container).getVisibility() != View.VISIBLE)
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
      findViewById(R.id.presence_info_container).setVisibility(View.GONE);
      return;
    }

    if(colleague == null){
      colleague = getConversationColleague();
    }

    if(colleague != null && colleague.presence != 3) {
      findViewById(R.id.gallery_container).setVisibility(View.GONE);
      RelativeLayout presenceinfoContainer = findViewById(R.id.presence_info_container);
      // Only animates the banner open when it is not already visible, so repeated refreshes do not
      // replay the expand animation.
      if(presenceinfoContainer.getVisibility() != View.VISIBLE) {
        // The duration is the platform long animation time; the start height of 0 expands the
        // container from collapsed.
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(presenceinfoContainer, getResources().getInteger(android.R.integer.config_longAnimTime), ExpandCollapseAnimation.EXPAND, _instance.get());
        findViewById(R.id.presence_info_container).startAnimation(animation);
      }
      updatePresenceInfo();
      TextView presencetextview = findViewById(R.id.presence_info_view);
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

        ImageView imageView = findViewById(R.id.presence_icon_view);
        updatePresenceIcon(colleague, imageView);
      findViewById(R.id.presence_info_close).setOnClickListener(v -> animatePresenceInfo());
      findViewById(R.id.presence_info_container).setOnClickListener(v -> animatePresenceInfo());
       setupPresenceInfoIcon(presencetextview);
    }
    else {
      Log.w("MC","col: "+colleague);
      // With presence 3 or no colleague, an already hidden banner stays hidden. A visible banner
      // is refreshed in place, never opened.
      if(colleague == null || findViewById(R.id.presence_info_container).getVisibility() != View.VISIBLE){
        findViewById(R.id.presence_info_container).setVisibility(View.GONE);
        return;
      }
      updatePresenceInfo();
      TextView presencetextview = findViewById(R.id.presence_info_view);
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

        ImageView imageView = findViewById(R.id.presence_icon_view);
        updatePresenceIcon(colleague, imageView);
      findViewById(R.id.presence_info_close).setOnClickListener(v -> animatePresenceInfo());
      findViewById(R.id.presence_info_container).setOnClickListener(v -> animatePresenceInfo());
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
  private void stopAudioRecording() {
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
        recordState = recordStateFinished;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d(TAG, "stopAudioRecording() - END ");
  }

  /**
   * Helper method loads chat objects that to be displayed in the message list of the current conversation
   */
  private void buildChatList(){
      Log.d(TAG, "buildChatList() BEGIN");
      if (messageList == null) {
          messageList = findViewById(R.id.chat_messages_list);
          // The list view and its layout manager are created only once. Later calls reuse them and
          // just refresh the visibility and adapter data.
          linearLayoutManager = new MAComposeScreen.SafeLinearLayoutManager(_instance.get());
          linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
          messageList.setLayoutManager(linearLayoutManager);
          // The item animator is removed so data resets do not animate every row.
          messageList.setItemAnimator(null);
          messageList.setPlayerSelector(PlayerSelector.DEFAULT);
          messageList.setEmptyView(findViewById(R.id.messenger_empty_list_label));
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
          findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
          messageList.setEmptyView(findViewById(R.id.messenger_empty_list_label));
      }
      autoDestructView();
      if (conv != null && conv.typingTable != null && conv.typingTable.size() > 0) {
          updateTypingIndicators();
      } else {
          findViewById(R.id.gallery_container).setVisibility(View.GONE);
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
      messageList = findViewById(R.id.chat_messages_list);
      linearLayoutManager = new MAComposeScreen.SafeLinearLayoutManager(_instance.get());
      linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
      messageList.setLayoutManager(linearLayoutManager);
      messageList.setItemAnimator(null);
      messageList.setEmptyView(findViewById(R.id.messenger_empty_list_label));
      messageList.setPlayerSelector(PlayerSelector.DEFAULT);
    }

    messageList.setVisibility(View.VISIBLE);
    if (adapter == null) {
      adapter = new MessageListRecyclerView(messageList, _instance.get(), conv, _instance.get(), _instance.get(), mHandler, typingIndicatorHandler, _instance.get());
        adapter.setHeaderbar(false);
      messageList.setAdapter(adapter);
    }
    adapter.setAutoPlay(autoPlay);

    autoDestructView();

    if (conv != null && conv.typingTable != null && conv.typingTable.size() > 0) {
      updateTypingIndicators();
    } else {
      findViewById(R.id.gallery_container).setVisibility(View.GONE);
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
    TextView delete = errorDialog.findViewById(R.id.txtDelete);
    TextView retry = errorDialog.findViewById(R.id.txtRetry);
    TextView cancel = errorDialog.findViewById(R.id.txtCancel);
    TextView msg_error = errorDialog.findViewById(R.id.txt_retry_error);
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


	@Override
	@NotNull
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d(TAG, "cacheModified() : BEGIN");

		HashMap<String, Object> data = mTransaction.mResponse.response;

		String errorMessage = "";

		MResponse mResponse = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;
		Message message= null;

		// The progress dialog is cancelled before anything else, so it closes even on the paths
		// that return early without posting a message.
		if (progressDialog_new != null){
			progressDialog_new.cancel();
		}

			// Responses the base class already handled are dropped, except errors for request
			// types 258, 286 and 287 on an open conversation, which still post a failure message.
			if (mResponse.isHandled) {
				if (mResponse.isError && (requestType == 258 || requestType == 286 || requestType == 287) && conv != null) {
					message = mHandler.obtainMessage(2, requestType, 4);
				} else {
					return mResponse;
				}
			} else if (mResponse.isError) {
				String errMessage = mResponse.errorString;
				// This generic message is sent at once for every unhandled error, before the
				// request-specific message built below.
				message = mHandler.obtainMessage(2, -149,-149);
				mHandler.sendMessage(message);
				if (requestType == 270) {
					// For request type 270 the extra info is taken to be an EngageMMessage whose
					// mfile is an MModel; any other type there throws ClassCastException.
					String fileId = ((MModel) ((EngageMMessage) mTransaction.extraInfo).mfile).id;
					message = mHandler.obtainMessage(1, requestType,
							4, fileId);
				} else if (requestType == 353) {
					Object tempExtraInfo = mTransaction.extraInfo;
					if (tempExtraInfo != null) {
						// For request type 353 the extra info is a String array, and index 2 holds
						// the "true"/"false" flag that the success branch also reads.
						String status = ((String[]) tempExtraInfo)[2];
						// Delete mode is kept only when the server gave an error code other than
						// "200" and the flag is "false". In every other case the pending deletions
						// are cleared and the footer and header are refreshed.
						if (mTransaction.mResponse.response.containsKey("error_code")
								&& !mTransaction.mResponse.response.get("error_code").toString().equalsIgnoreCase("200")
								&& status.equalsIgnoreCase("false")) {
							isDelete = true;
							if (adapter != null) {
								adapter.setIsDeleted(true);
							}
						} else {
							isDelete = false;
							if (adapter != null) {
								adapter.clearToBeDeleteMessage();
							}
							if (adapter != null) {
								adapter.setIsDeleted(false);
							}
						}
						message = mHandler.obtainMessage(1, requestType,
								4, errMessage);
						mHandler.sendMessage(message);
						updateFooterBar();
						updateChatHeaderButtons();
					}
					return mResponse;
				}  else if (requestType == 262 || requestType == 285) {
					message = mHandler.obtainMessage(1, requestType,
							4, errMessage);
				} else if (requestType == 1
						|| requestType == 251) {
					message = mHandler.obtainMessage(1, requestType,
							4, errMessage);
				} else if (requestType == 269
						|| requestType == 283
						|| requestType == 282
						|| requestType == 281) {
					// For request types 269, 281, 282 and 283 the error text comes from
					// data["error"]["message"]. If there is no error map, nothing is posted.
					HashMap<String, Object> errorMap = (HashMap<String, Object>) data.get("error");
					if (errorMap == null) {
						return mResponse;
					}
					String errorText = (String) errorMap.get("message");
					message = mHandler.obtainMessage(-1, -162, 0, errorText);
				} else {
					if (data != null && data.get("error") != null) {
						StringBuilder builder = new StringBuilder("");
						// Appending to a StringBuilder turns a missing status into the text
						// "null", so the checks below never meet a null string.
						errorMessage = builder.append(((HashMap<String, Object>) data.get("error")).get("status")).toString();

						if (errorMessage.trim().length() != 0
								&& (errorMessage.equals("USER_DEACTIVATED")
								|| errorMessage.equals("CONV_DELETED")
								|| errorMessage.equals("INAPPROPRIATE_USER"))) {
							// A deactivated user, a deleted conversation or an inappropriate user
							// makes the conversation unusable, so its cached messages are dropped.
							if (conv != null)
								conv.convers.clear();


							// Only USER_DEACTIVATED sends a map holding both the status and the
							// error string. The other two statuses send the error string alone.
							if(errorMessage.equals("USER_DEACTIVATED")){
								HashMap<String,String>map=new HashMap<>();
								map.put("status",errorMessage);
								map.put("errString",errMessage);
								message = mHandler.obtainMessage(2, 4,
										4, map);
							}else {
								message = mHandler.obtainMessage(2, 4,
										4, errMessage);
							}
							mHandler.sendMessage(message);

						} else if (errMessage != null && !errMessage.isEmpty() ) {
							message = mHandler.obtainMessage(-1, -162, 0, errMessage);
							mHandler.sendMessage(message);
						}
					}
					// When loading the conversation (258) fails, the conversation is marked stale.
					// A send that was waiting on that load still goes out, using pendingText if it
					// is set and otherwise the trimmed text in the editor.
					if (requestType == 258
							&& conv != null) {
						conv.isDataStale = true;
						isSelectionMode = false;
						if (needsReload) {
							String text = messageEditText.getText().toString().trim();
							if(pendingText!=null){
								text=pendingText;
							}
							sendToExistingConversation(text);
							needsReload = false;
						}
						message = mHandler.obtainMessage(1, requestType,
								4);
					} else if (requestType == 279 || requestType == 280){
						HashMap<String, Object> errorMap = new HashMap<>();
						if (data != null && data.get("error") != null) {
							HashMap<String, Object> error = (HashMap<String, Object>) data.get("error");
							String status = "" + error.get("status");
							errorMap.put("status",status);
						}
						Object tempExtraInfo = mTransaction.extraInfo;
						if(tempExtraInfo instanceof EngageMMessage){
							errorMap.put("engagemessage",(EngageMMessage)tempExtraInfo);
						}else{
							// If the extra info is not an EngageMMessage, it must be a String
							// array with the message id at index 0; anything else throws
							// ClassCastException.
							errorMap.put("message_id",((String[]) tempExtraInfo)[0]);
						}
						errorMap.put("err",errMessage);
						message = mHandler.obtainMessage(1, requestType,
								4, errorMap);
					}
					else if(requestType == 111){
						if (data != null && data.get("error") != null) {
							StringBuilder builder = new StringBuilder("");
							errorMessage = builder.append(((HashMap<String, Object>) data.get("error")).get("status")).toString();
						}
						HashMap<String, String> errorMap = new HashMap<>();
						// clear() does nothing on a map that was just created.
						errorMap.clear();
						errorMap.put("status", errorMessage);
						errorMap.put("err", errMessage);
						message = mHandler.obtainMessage(1, requestType,
								4, errorMap);
					} else if (requestType == 12 || requestType == 688) {
						message = mHandler.obtainMessage(1, requestType, 4, errMessage);
					} else {
						// An unrecognized request type with a blank error string posts nothing.
						if (errMessage == null || errMessage.trim().length() == 0)
							return mResponse;
						message = mHandler.obtainMessage(-1, -162,
								-162, errMessage);
					}
				}
			}else if (requestType == 12) {
				message = mHandler.obtainMessage(1, requestType,
						3, "");

			} else {
				HashMap<String, Object> responseData;
				switch(requestType){
					case 121:
				// The reply must hold data["team"] as a Project. Only then is the conversation
				// created in the cache and the screen notified.
				if (!data.containsKey("data")) {
					return mResponse;
				}
				responseData = (HashMap<String, Object>) data.get("data");
				if (!responseData.containsKey("team")) {
					return mResponse;
				}

						Project project = (Project) responseData.get("team");
						// _instance must be set before this runs, or get() throws a
						// NullPointerException.
						conv = MAConversationCache.getInstance().addConversation(project, _instance.get(), true);
						conv.isGroup = project.isGroup;
						mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
						return mResponse;


					case 111:
				message = mHandler.obtainMessage(1, requestType,
						3);
				break;
					case 257:
				String colleagueId = null;
				HashMap<String, Object> fullResponse = mTransaction.mResponse.response;
				if (fullResponse != null && fullResponse.get("data") != null) {
					responseData = (HashMap<String, Object>) mTransaction.mResponse.response.get("data");
					// data["group_id"] is required; if it is missing, toString() throws a
					// NullPointerException.
					String convID = responseData.get("group_id").toString();

					setConversation(MAConversationCache.getInstance().getConversationFromMaster(convID));
					convId = convID;
					sendFBEventForNewChat();

					if (conv != null) {
						if (!conv.isGroup) {
							// For a one-to-one chat the extra info is the colleague id. The new
							// conversation id is written to the cached colleague and also stored
							// in FollowingColleaguesTable.
							colleagueId = (String) mTransaction.extraInfo;
							EngageUser colleague = MAColleaguesCache.getColleague(colleagueId);

							if (colleague != null)
								colleague.conversationId = convID;

						}
						message = mHandler.obtainMessage(1, requestType,
								3);
						mHandler.sendMessage(message);

						// The try-with-resources block closes the database. A failed write is only
						// logged and does not stop the success path.
						try (SQLiteDatabase database = new DBManager(getApplicationContext()).getWritableDatabase()) {
							int value;
							if (colleagueId != null) {
								value = FollowingColleaguesTable.updateConverstaionID(database, colleagueId, convID);
								Log.d(TAG, "conv to coll table saved " + value);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else {
						message = mHandler.obtainMessage(2, -149,
								-149);
						mHandler.sendMessage(message);
					}
					AnalyticsUtility.sendScreenName("a_coworker_conversation");

					Log.d(TAG, "gotResponse START_CONVERSATION 2" + convID + this.conv);

					return mResponse;
				}

				message = mHandler.obtainMessage(2, -149,
						-149);
						break;
					case 279:
						HashMap<String, Object> ackMap = new HashMap<>();
						Object tempExtraInfo = mTransaction.extraInfo;
						if(tempExtraInfo instanceof EngageMMessage){
							ackMap.put("engagemessage",(EngageMMessage)tempExtraInfo);
						}else{
							ackMap.put("message_id",((String[]) tempExtraInfo)[0]);
						}
						message = mHandler.obtainMessage(1, requestType,
								3, ackMap);
						break;
					case 261:
						Object conversationInfo = mTransaction.extraInfo;
						// The conversation is switched only when the extra info is an
						// MConversation with a non-empty id.
						if (!(conversationInfo instanceof MConversation)
								|| ((MConversation) conversationInfo).id == null
								|| ((MConversation) conversationInfo).id.length() == 0) {
							return mResponse;
						}
						String newConvId = ((MConversation) conversationInfo).id;
						setConversation((MConversation) mTransaction.extraInfo);
						convId = newConvId;
				message = mHandler.obtainMessage(1, requestType,
						3);
				break;
					case 286:
					case 287:
						message = mHandler.obtainMessage(1, requestType,
								3);

				break;
					case 688:
						message = mHandler.obtainMessage(1, requestType, 3, "");
						break;
					case 281:
					case 282:
							HashMap<String, Object> dataMap = (HashMap<String, Object>) data.get("data");
							message = mHandler.obtainMessage(1, requestType,
									3, dataMap);
				break;
					case 262:
				HashMap<String, Object> successData = (HashMap<String, Object>) data.get("data");
				if (successData != null && successData.get("success") != null) {
							HashMap<String, Object> successMap = (HashMap<String, Object>) successData.get("success");
							String successMessage = (String) successMap.get("message");
							message = mHandler.obtainMessage(-1, -162, 0, successMessage);
						mHandler.sendMessage(message);

				}
				message = mHandler.obtainMessage(1, requestType,
						3, mTransaction.requestParam[0]);
				break;
					case 258:
						isSelectionMode = false;
						ArrayList<EngageMMessage> allMessages = null;
					HashMap<String, Object> messageMap = (HashMap<String, Object>) data.get("data");
							if (messageMap != null && messageMap.get("CHAT_MESSAGE_LIST") != null) {
								allMessages = (ArrayList<EngageMMessage>) messageMap.get("CHAT_MESSAGE_LIST");
								Log.d(TAG, "cacheModified()----" + allMessages);
							}

				// History paging. When a forced reload returns fewer than 10 messages for a page
				// size of "50" or "10", there is no more history. The "10" case also sets
				// isFileSaved. For example, a reload with page size "50" that returns 7 messages
				// ends paging.
				if(forceReload) {
							// requestParam[3] holds the page size as a string, so requestParam
							// needs at least 4 entries here.
							if (mTransaction.requestParam[3].equals("50")){
							if (allMessages != null && allMessages.size() < 10) {
								isHistoryExhausted = true;
							}
							} else if (mTransaction.requestParam[3].equals("10")){
								if (allMessages != null && allMessages.size() < 10) {
									isHistoryExhausted = true;
									isFileSaved = true;
			}
		}
				}
					if (data.containsKey("other_custom_status")) {
						if (conv != null && conv instanceof SingleUserConversation) {
							EngageUser engageUser = getConversationColleague();
							 CustomStatusModel otherCustomStatusModel = (CustomStatusModel) data.get("other_custom_status");

							if (engageUser != null) {
								// An invalid or missing custom status clears the other
								// participant's status instead of leaving an old one in place.
								if (otherCustomStatusModel != null && otherCustomStatusModel.isValidStatus()) {
									engageUser.customStatusModel = otherCustomStatusModel;
								} else {
								    engageUser.customStatusModel = null;
                                }
							}

						}
					}

				message = mHandler.obtainMessage(1, requestType,
						3, allMessages);

				// A successful message load sends two messages: the message list first, then the
				// generic -149 message sent at the end of the method.
				mHandler.sendMessage(message);

				message = mHandler.obtainMessage(2, -149,-149);
				break;
					case 269:
					case 283:
				// Success for request types 269 and 283 closes the screen with result code 1015.
				setResult(1015);
				finish();
				return mResponse;
					case 270:
				message = mHandler.obtainMessage(1, requestType,
						3, mTransaction.extraInfo);
				break;
					case 353:
						Object requestExtraInfo = mTransaction.extraInfo;
						if (requestExtraInfo == null) {
							return mResponse;
						}
							String status = ((String[]) requestExtraInfo)[2];
				// A "true" flag clears the important-message counts and unread lists and keeps the
				// conversation in convList. A "false" flag that leaves the conversation empty
				// closes the action mode and posts -176.
				if (status.equalsIgnoreCase("true")) {
					if (conv != null) {
						conv.hasImportantMessage = 0;
						conv.importantMessageCount = 0;
						MAConversationCache.unreadConvList.remove(conv.id);
						MAConversationCache.unreadImportnatConvList.remove(conv.id);
						MAConversationCache.importnatConvList.remove(conv.id);
								if (!MAConversationCache.convList.contains(conv)) {
									MAConversationCache.convList.add(conv);
				}
					}
					message = mHandler.obtainMessage(1, requestType,
									3);
				} else {

					if(conv!=null && conv.convers!=null && conv.convers.size()==0){
						if(actionMode!=null){
						  actionMode.finish();
						}

						message = mHandler.obtainMessage(2, -176,
								-176);
					}else{
					message = mHandler.obtainMessage(1, requestType,
							3);
				}
						}
						mHandler.sendMessage(message);

				if (adapter != null) {
					adapter.clearToBeDeleteMessage();
					}
					isDelete = false;
				if (adapter != null) {
					adapter.setIsDeleted(false);
					}
					updateFooterBar();
					updateChatHeaderButtons();
					return mResponse;
					default:
						return mResponse;
				}
			}

			// Every case that reaches here has assigned message. Cases that sent their own message
			// returned before this point.
			mHandler.sendMessage(message);


		return mResponse;
	}



	// Self-destructing messages are allowed unless the chat setting is "N" or "A".
	public boolean canSendSelfDestructMessage() {
		boolean isEnabled = true;
		if(conv!=null){
			switch (conv.isGroup? Engage.teamChatSettings : Engage.privateChatSettings) {
				case "N":
				case "A":
					isEnabled = false;
				break;
				case "U":
					isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}

	public boolean canSendSpecialEffectMessage() {
		return Engage.canSendSpecialMessage;
	}


	protected void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The chat notification is posted under the layout resource id as its notification id, so
		// cancelling needs that same id. Notifications cached for this conversation are removed as
		// well.
		mNotificationManager.cancel(R.layout.chat_main_layout);
		Cache.removeNotificationFromCache(mNotificationManager, convId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception during dispatch is swallowed and the touch is reported as not consumed.
		try {
			ev.getX();
			ev.getY();

			// Focus is read before dispatch so the cursor is restored on the view that had focus
			// when the touch began.
			View view = getCurrentFocus();
			boolean ret = super.dispatchTouchEvent(ev);

			if (view instanceof EditText) {
				if (view.getId() == R.id.add_initials_view) {
					((EditText) view).setCursorVisible(true);
				}
			}
			return ret;
		} catch (Exception exp) {
		}
		return false;
	}

	protected void dismissRightDrawer() {
		if (menuDrawer != null) {
			int menuDrawerState = menuDrawer.getDrawerState();
			// In the open and opening drawer states the menu is closed; in every other state
			// the drawer is left alone.
			if (menuDrawerState == MenuDrawer.STATE_OPEN ||
					menuDrawerState == MenuDrawer.STATE_OPENING) {
				menuDrawer.closeMenu();
			}
		}
	}
	protected void dismissRightDrawerWithAnimation() {
		if (menuDrawer != null) {
			int menuDrawerState = menuDrawer.getDrawerState();
			if (menuDrawerState == MenuDrawer.STATE_OPEN ||
					menuDrawerState == MenuDrawer.STATE_OPENING) {

				menuDrawer.closeMenu(true);
			}
		}
	}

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
                                renderHeaderContents(conv);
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

    View headerBar;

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
                Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_mute_response_success), Toast.LENGTH_SHORT);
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
                        Utility.showHeaderToast(_instance.get(), error, Toast.LENGTH_SHORT);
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
                Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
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
                        Utility.showHeaderToast(_instance.get(), msgString, Toast.LENGTH_SHORT);
                    }
                    renderHeaderContents(conv);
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
                        Utility.showHeaderToast(_instance.get(), msgString, Toast.LENGTH_LONG);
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
                        Utility.showHeaderToast(_instance.get(), msgString, Toast.LENGTH_LONG);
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
                    buildChatList();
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
                        Utility.showHeaderToast(_instance.get(), msgString, Toast.LENGTH_SHORT);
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
                    buildChatList();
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
                                buildChatList();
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
                                buildChatList();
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
                                renderHeaderContents(conv);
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
                        buildChatList();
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
                            Utility.showHeaderToast(_instance.get(), error, Toast.LENGTH_SHORT);
                        }
                    } else if (error != null && error.trim().length() != 0) {
                        Utility.showHeaderToast(_instance.get(), error, Toast.LENGTH_SHORT);
                    }
                } else if (arg2 != 3 || message.arg1 != 279) {
                    return;
                }

                // Runs for both success and handled failure. The pending ack marker for the
                // message is removed so its ack control is re-enabled.
                dismissProgressDialog();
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
                    renderHeaderContents(conv);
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
                clearAttachment();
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
                    Utility.showHeaderToast(_instance.get(), successMsg, Toast.LENGTH_SHORT);
                }
                initRightDrawer();
                return;
            }
            if (arg1 == 121 && message.arg2 == 3) {
                renderHeaderContents(conv);
                updateImPermissionView();
                notifyRightDrawer();
            }
            return;
        }

        if (what != 2) {
            if (what == -1 && message.arg1 == -162) // a message for the user (a download's failure, an error)
                Utility.showHeaderToast(_instance.get(), (String) message.obj, Toast.LENGTH_SHORT);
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
                MAToast.makeText(_instance.get(), strMsg, Toast.LENGTH_LONG);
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
                buildChatList();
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
                refreshPresenceInfo();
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
                buildChatList();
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
            updateChatHeader();
            buildChatList();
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
                refreshPresenceInfo();
            }
            return;
        }
        if (arg1 == -171) {
            if (colleague == null && colleagueFelixID != null) {
                colleague = MAColleaguesCache.getColleague(colleagueFelixID);
                renderHeaderContents(colleague);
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
                    renderHeaderContents(conv);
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
            updateTypingIndicators();
            return;
        }
        if (arg1 == -176) {
            // A fresh conversation, or one flagged isRefreshRequired, is redrawn from the cache
            // with no request. Only a stale conversation goes on to fetch from the server.
            if (!conv.isDataStale || isRefreshRequired) {
                buildChatList();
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
                buildChatList();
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
                    buildChatList();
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
                clearAttachment();
                messageEditText.setText("");
                hideAttachmentPopup();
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
                clearAttachment();
                messageEditText.setText("");
                hideAttachmentPopup();
                uploadTransaction = null;
                pendingDocumentUrl = null;
                return;
            }
        }
        if (arg1 == -139) {
            renderHeaderContents((EngageUser) message.obj);
            refreshPresenceInfo();
            updatePresenceBanner();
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

    protected void initRightDrawer(){
        updateRightDrawerOptionsList(colleague, conv);
    }

    protected boolean isMangoAppsServerUpdated() {
        // Version must be at least 12.8, with "0.0" used when nothing is stored; app type 6 is
        // always treated as updated.
        boolean isUpdated = CommonHelpers.comparePreference(PulsePreferencesUtility.INSTANCE,_instance.get(),"mangoapps_current_version","0.0","12.8") > -1;

        if (EngageApp.getAppType() == 6)
            return true;

        return isUpdated;
    }

    public boolean isRecyclerScrollable(RecyclerView recyclerView) {
        // Counts as scrollable when content is larger than the view along either axis.
        return recyclerView.computeHorizontalScrollRange() > recyclerView.getWidth()
                || recyclerView.computeVerticalScrollRange() > recyclerView.getHeight();
    }

    @Override
    public void messageAckUpdated(EngageMMessage msgAck, int type) {
        if (msgAck != null && msgAck.conv != null && msgAck.conv.id != null && this.conv != null && this.conv.id != null) {
            if (msgAck.conv.id.equals(this.conv.id)) {
                // Both message arguments are -132; mHandler tells this ack refresh apart from
                // other what=2 messages by that value.
                Message msg = mHandler.obtainMessage(2, -132, -132);
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0);
    }

    protected void notifyRightDrawer() {
        if (this.menuDrawer == null) {
            return;
        }
        if (menuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN) {
            updateRightDrawerOptionsList(colleague, conv);
        }
    }

    public void messageRemoveNotifyActionItem() {
        updateDeleteCount();
        ArrayList<Integer> tempListFinal = new ArrayList<Integer>();
        ArrayList<EngageMMessage> selectedMessage = adapter.getToBeDeleteMessage();
        int selectedMessageSize=selectedMessage.size();
        if (selectedMessageSize != 0) {
            for (int i = 0; i < selectedMessageSize; i++) {
                EngageMMessage msgBox = selectedMessage.get(i);
                // The per-message action list is rebuilt from scratch for each selected message
                // before it is merged into the running set.
                actionMenuItemIds.clear();
                if (canAcknowledgeMessage(msgBox)) {
                    actionMenuItemIds.add(R.id.item_delete);
                    if (canEditGroup()) {
                        actionMenuItemIds.add(R.id.item_delete_All);
                    }
                    if (!actionMenuItemIds.contains(R.id.item_menu_delete)) {
                        actionMenuItemIds.add(R.id.item_menu_delete);
                    }
                }
                if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && canShareMessage(msgBox)) {
                    actionMenuItemIds.add(R.id.item_copy);
                    if (TextUtils.equals(msgBox.sender, Engage.felixId)) {
                        actionMenuItemIds.add(R.id.item_resend_message);
                    }
                }
                if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && Utility.isServerVersion15_5(_instance.get()) && ConfigurationCache.isChatReactionEnabled) {
                    actionMenuItemIds.add(R.id.item_reaction);
                    reactionMessage = msgBox;
                }
                if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && ((conv.isGroup && msgBox.messageAckType==1) || (msgBox.messageAckType == 3 && msgBox.sender.equalsIgnoreCase(Engage.felixId))) && (msgBox.ackStatus==2 || msgBox.ackStatus ==3)&& msgBox.haveIAcked){
                    actionMenuItemIds.add(R.id.item_info);
                }
                if(canExternalShareMessage(msgBox)) {
                    actionMenuItemIds.add(R.id.item_share);
                }
                if(isMessageAckedByMe(msgBox)) {
                    actionMenuItemIds.add(R.id.item_forward);
                }
                // keep only the actions that every selected message supports
                if (tempListFinal.size() == 0) {
                    tempListFinal.addAll(actionMenuItemIds);
                } else {
                    // Intersect: copy the running set, then drop every id this message's actions
                    // lack; removing from the copy keeps the loop index valid over the original
                    // list.
                    int tempsize = tempListFinal.size();
                    ArrayList<Integer> tempList = new ArrayList<Integer>(tempListFinal);
                    for (int j = 0; j < tempsize; j++) {
                        if (!actionMenuItemIds.contains(tempListFinal.get(j))) {
                            tempList.remove(tempListFinal.get(j));
                        }
                    }
                    tempListFinal = tempList;
                }
            }

            int finalTempListFinalSize=tempListFinal.size();
            // Only ids left in the intersection are made visible; ids hidden earlier are not shown
            // again here.
            for (int i = 0; i < finalTempListFinalSize; i++) {
                optionsMenu.findItem(tempListFinal.get(i)).setVisible(true);
            }
            selectedMenuItemIds = tempListFinal;
        }else{
            // With no message selected, the action mode is closed and every selection flag, list
            // and footer state is reset so the screen leaves selection mode.
            actionMode.finish();
            this.adapter.clearToBeDeleteMessage();
            selectedMenuItemIds.clear();
            actionMenuItemIds.clear();
            actionMode =null;
            isDelete=false;
            adapter.setIsDeleted(false);
            updateFooterBar();
            updateDeleteCount();
            notifyAdapterChanged();
        }
    }

    protected void mobileUser() {
        Log.d(TAG, "mobileUser() : BEGIN");

        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager != null) {
            Intent call = new Intent(Intent.ACTION_DIAL);

            String number = mConUser.getWorkMobile();

            // The work mobile number is preferred, with the home mobile as fallback; with neither,
            // no dial is started.
            if (number == null)
                number = mConUser.getHomeMobile();

            if (number != null) {
                call.setData(Uri.parse("tel:" + number));
                // The dial intent is started only if some activity can handle it, so devices with
                // no dialer do not crash.
                if (call.resolveActivity(getPackageManager()) != null)
                    startActivity(call);
                else Log.d(TAG, "No Intent available to handle action");
            }
        }
        Log.d(TAG, "mobileUser() : END");
    }

    public void notifyActionItem(EngageMMessage msgBox) {
        updateDeleteCount();
        actionMenuItemIds.clear();
        if (canAcknowledgeMessage(msgBox)) {
            actionMenuItemIds.add(R.id.item_delete);
            if (canEditGroup()) {
                actionMenuItemIds.add(R.id.item_delete_All);
            }
            if (!actionMenuItemIds.contains(R.id.item_menu_delete)) {
                actionMenuItemIds.add(R.id.item_menu_delete);
            }
        }
        // Copy and resend need exactly one selected message; resend is added only when the current
        // user sent it.
        if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && canShareMessage(msgBox)) {
            actionMenuItemIds.add(R.id.item_copy);
            if (TextUtils.equals(msgBox.sender, Engage.felixId)) {
                actionMenuItemIds.add(R.id.item_resend_message);
            }
        }
        // Reactions need one selected message, a server at version 15.5 or later and reactions
        // enabled; the message is kept as the reaction target.
        if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && Utility.isServerVersion15_5(_instance.get()) && ConfigurationCache.isChatReactionEnabled) {
            actionMenuItemIds.add(R.id.item_reaction);
            reactionMessage = msgBox;
        }
        if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && ((conv.isGroup && msgBox.messageAckType==1) || (msgBox.messageAckType == 3 && msgBox.sender.equalsIgnoreCase(Engage.felixId))) && (msgBox.ackStatus==2 || msgBox.ackStatus ==3) && msgBox.haveIAcked){
            actionMenuItemIds.add(R.id.item_info);
        }
        if(canExternalShareMessage(msgBox)){
            actionMenuItemIds.add(R.id.item_share);
        }
        if(isMessageAckedByMe(msgBox)) {
            actionMenuItemIds.add(R.id.item_forward);
        }
        // Work on a copy so ids can be dropped while the loop still walks the unchanged
        // selectedMenuItemIds by index.
        ArrayList<Integer> unsupportedMenuIds = new ArrayList<>(selectedMenuItemIds);
        for (int i = 0; i < selectedMenuItemIds.size(); i++) {
            if (!actionMenuItemIds.contains(selectedMenuItemIds.get(i))) {
                // An action the newly added message does not support is hidden, so the menu keeps
                // only actions valid for all selected messages.
                optionsMenu.findItem(selectedMenuItemIds.get(i)).setVisible(false);
                unsupportedMenuIds.remove(selectedMenuItemIds.get(i));
            }
        }
        selectedMenuItemIds = unsupportedMenuIds;
        // An empty set means the selected messages share no action, so the user is told the
        // selection is not allowed.
        if (selectedMenuItemIds.size() == 0) {
            if (UiUtility.isActivityAlive(_instance.get()))
                UiUtility.showAlertDialog(_instance.get(), getString(R.string.action_selection_error_msg),
                        getString(R.string.app_name));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        resetNotificationPopupWindow();

        // On app type 6 a configuration change closes the right drawer.
        if(EngageApp.getAppType() == 6)
            dismissRightDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        // The weak reference must exist before callOnCreate, since later code reaches the activity
        // through _instance.get().
        _instance = new WeakReference<>(this);
        callOnCreate();
        Log.d(TAG, "onCreate() END");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if(v.getId()==R.id.ack_status_visibility_icon){
            isActivityPerformed=true;
            hideAttachmentPopup();
            this.progressDialog = UiUtility.showSubMenu(1005, _instance.get());
        }else{
            // A long press while the action mode is already running is ignored, so a second
            // selection session is never started.
            if (this.actionMode != null) return;
            // A new selection always starts from just the long-pressed message, whose tag holds
            // its EngageMMessage.
            this.adapter.clearToBeDeleteMessage();
            EngageMMessage msgBox = (EngageMMessage) v.getTag();
            this.adapter.addToBeDeleteMessage(msgBox);

            actionMenuItemIds=new ArrayList<Integer>();
            if (canAcknowledgeMessage(msgBox)) {
                actionMenuItemIds.add(R.id.item_delete);
                if(canEditGroup()){
                    actionMenuItemIds.add(R.id.item_delete_All);
                }
                if(!actionMenuItemIds.contains(R.id.item_menu_delete)){
                    actionMenuItemIds.add(R.id.item_menu_delete);
                }

            }
            if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && this.canShareMessage(msgBox)) {
                actionMenuItemIds.add(R.id.item_copy);
                if (TextUtils.equals(msgBox.sender, Engage.felixId)) {
                    actionMenuItemIds.add(R.id.item_resend_message);
                }
            }
            if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && Utility.isServerVersion15_5(_instance.get()) && ConfigurationCache.isChatReactionEnabled) {
                actionMenuItemIds.add(R.id.item_reaction);
                reactionMessage = msgBox;
            }
            if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && ((conv.isGroup && msgBox.messageAckType==1) || (msgBox.messageAckType == 3 && msgBox.sender.equalsIgnoreCase(Engage.felixId))) && (msgBox.ackStatus==2 || msgBox.ackStatus ==3)&& msgBox.haveIAcked){
                actionMenuItemIds.add(R.id.item_info);
            }
            if(canExternalShareMessage(msgBox)) {
                actionMenuItemIds.add(R.id.item_share);
            }
            if(isMessageAckedByMe(msgBox)) {
                actionMenuItemIds.add(R.id.item_forward);
            }
            // The visible action set is seeded only when it is empty, so ids left from an earlier
            // selection stay as they are.
            if(selectedMenuItemIds.size()==0){
                selectedMenuItemIds.addAll(actionMenuItemIds);
            }
            isDelete=true;
            adapter.setIsDeleted(true);
            updateFooterBar();
            updateDeleteCount();
            notifyAdapterChanged();

            Activity activity = getParent();

            // When hosted inside ProjectDetailsView the action mode is started on the parent
            // activity, so the action bar shows up in the host window.
            if (activity != null && activity instanceof ProjectDetailsView) {
                actionMode = getParent().startActionMode(actionModeCallback);
            }else{
                actionMode = startActionMode(actionModeCallback);
            }

            // If the pressed message supports no action at all, the user is warned, but the action
            // mode stays open.
            if(selectedMenuItemIds.size()==0){
                if (UiUtility.isActivityAlive(_instance.get()))
                    UiUtility.showAlertDialog(_instance.get(), getString(R.string.action_selection_error_msg), getString(R.string.app_name));
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        if(getParent()!=null && getParent() instanceof ProjectDetailsView && ((ProjectDetailsView) getParent()).list.isEmpty()){
            ((ProjectDetailsView) getParent()).findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }else {
            // The listener is attached to the main layout only on the first call, so it is not
            // registered again on every layout pass.
            if (convMainLayout == null) {
                convMainLayout = findViewById(R.id.oc_conv_main_layout);
                convMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(_instance.get());
            }
            int heightDiff = 0;
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = statusBarResId > 0 ? getResources().getDimensionPixelSize(statusBarResId) : 0;
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int systemBarsHeight = statusBarHeight + navigationHeight;
            // the visible frame is shorter than the root view while the soft keyboard is up
            heightDiff = (convMainLayout.getRootView().getHeight() - (r.height() + systemBarsHeight));
            boolean isSoftKeyboardShown = heightDiff > 0;
            if (getParent() != null && getParent() instanceof ProjectDetailsView) {
                if (isSoftKeyboardShown)
                    ((ProjectDetailsView) getParent()).findViewById(R.id.compose_btn).setVisibility(View.GONE);
                else
                    ((ProjectDetailsView) getParent()).findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            }
            if (isSoftKeyboardShown) {
                if (isAttachmentMode) {
                    // The scroll is delayed by 100 ms so it runs after the list has been resized
                    // for the keyboard; otherwise the last item would stay hidden under it.
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (messageList != null && messageList.getAdapter() != null) {
                            linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                            linearLayoutManager.scrollToPosition(messageList.getAdapter().getItemCount() - 1);
                            isAttachmentMode = false;
                        }
                    }, 100);
                }
            }
            // Attachment mode is turned back on whenever the keyboard is down, so the next time
            // the keyboard opens the list jumps to the latest message again.
            if (!isSoftKeyboardShown)
                isAttachmentMode = true;
        }
    }

    @Override
    public void onInfo(MediaRecorder arg0, int arg1, int arg2) {
        Log.d("CHATAudioRecording", "onInfo() - START ");
        Log.d("AudioRecording", "onInfo() - END ");
    }

    @Override
    public void onItemClick(@NotNull AdapterView<?> parent, View view, int flag, long position) {
        Log.d(TAG, "onItemClick() BEGIN");
        String text = view.getTag().toString();
        if (text.equals(getString(R.string.members_txt))) {
            showTeamMembers();
        }else if (text.equals(getString(R.string.settings_str))) {
            // Group settings open only for a group conversation; other tags fall through to the
            // superclass handler.
            if (conv != null && conv.isGroup)
                showGroupSettings();
        }else super.onItemClick(parent, view, flag, position);
        Log.d(TAG, "onItemClick() END");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown() BEGIN");
        if((keyCode==KeyEvent.KEYCODE_BACK)) {
            // Back is swallowed while the Lottie animation plays, so the effect cannot be cut
            // short.
            if (lottieAnimationView != null && lottieAnimationView.isAnimating())  return true;

            // Each open layer is closed one per back press: bottom sheets, then selection, then
            // forward mode, then the popup, then the drawer, and only after that does the screen
            // finish.
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                showEditLayout();
                return true;
            }
            if (specialMessageSheetBehavior != null && specialMessageSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                collapseBottomSheet();
                return true;
            }
            isBackPressed = true;
            clearAutoDestructData();

            if(isDelete){
                isDelete=false;
                if (this.adapter != null) {
                    adapter.setIsDeleted(false);
                    adapter.stopAudioPlay(false);
                    adapter.releasePlayer();
                    adapter.clearToBeDeleteMessage();
                }
                updateFooterBar();
                updateChatHeaderButtons();
                notifyAdapterChanged();
                // Returning false leaves selection mode without finishing the activity and without
                // passing the key to the superclass.
                return false;
            }
            if (isComposeEnabled) {
                isComposeEnabled = false;
                if (this.adapter != null) {
                    adapter.setInternalExternalShare(false);
                    adapter.clearToBeDeleteMessage();
                    notifyAdapterChanged();
                }
                updateFooterBarForForward();
                updateChatHeaderButtons();

                return false;
            }
            if(this.popupWindow != null && this.popupWindow.isShowing())
            {
                this.popupWindow.dismiss();
                return true;
            }
            if(isTaskRoot()){
                // When this is the task root, back clears isActivityPerformed before finishing.
                isActivityPerformed = false;
            }
            if (menuDrawer != null) {
                int state = menuDrawer.getDrawerState();
                if((state == MenuDrawer.STATE_OPEN) || (state == MenuDrawer.STATE_OPENING)) {
                    menuDrawer.closeMenu();
                    return true;
                }
            }

            // A pending upload is cancelled only when it has not yet been handed to the
            // conversation, which is when uploadTransaction is still set.
            if (uploadTransaction != null) {
                Log.d(TAG, "cancel Upload");
                clearUploadTransaction();
            } else {
                Log.d(TAG, "uploadmsg is added to convers so don't cancel the upload!!!");
            }
            // The screen is finished with RESULT_OK, and the key is still passed on to the
            // superclass afterwards.
            finishWithResult(Activity.RESULT_OK);
        }
        else
            Log.d(TAG, "onKeyDown() END");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMoreClick() {
        // Share targets come from the apps related to "MangoTalk" and are shown in the compose
        // dialog.
        String[] shareWith = Utility.getAppsRelatedShareActions(_instance.get(),"MangoTalk", true);
        ArrayList<String> shareWithDisplay = new ArrayList<>(Arrays.asList(shareWith));
        Dialog dialog = Utility.openComposeDialog(_instance.get(), shareWithDisplay);
        dialog.show();
    }

    @Override
    public void onNetworkConnected() {
        Log.d(TAG, "onNetworkConnected() : START ");
        super.onNetworkConnected();
        Log.d(TAG, "onNetworkConnected() : END ");
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(TAG, "onNetworkDisconnected() : START ");
        super.onNetworkDisconnected();
        Log.d(TAG, "onNetworkDisconnected() : END ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent() BEGIN");
        super.onNewIntent(intent);
        PushService ms = PushService.getPushService();
        // Re-initialisation runs only while PushService exists; otherwise the new intent is
        // ignored.
        if (ms != null) {
            setIntent(intent);
            // re-initialise it
            messageList = null;
            adapter = null;
            conv = null;
            index = 0;
            colleague = null;
            callOnCreate();
            if(_instance!=null && _instance.get()!=null)
                registerFeedCountListener(_instance.get());
            // The start-up path is run again by hand because onNewIntent does not go through
            // onCreate and onStart.
            callOnStart();
            if(_instance!=null && _instance.get()!=null) {
                Utility.hideKeyboard(_instance.get());
                hideAttachmentPopup();
            }
        }
        Log.d(TAG, "onNewIntent() END");
    }

    private boolean isScheduleValid, teamSelector;
    private TextView profileNameView;
    private SimpleDraweeView avatarView;
    private int audioDragPosition;
    private WebView printWebView;

    @Override
    protected void onPause() {

        Log.d(TAG, "onPause() BEGIN");
        super.onPause();

        // Delete and schedule states are cleared on every pause, so a screen that comes back never
        // resumes in either mode.
        isDelete = false;
        isScheduleValid = false;

        unRegisterIMsettingsChange();

        // A recording in progress is stopped and its UI reset when the screen leaves the
        // foreground; the video branch is tested first, so if audioDragPosition equals
        // pendingState a video stop wins. With no selector active only the recorder is released.
        if (teamSelector && dragPosition == audioDragPosition) {
            stopVideoRecording();
            resetRecordingUi();
        } else if (teamSelector && dragPosition == pendingState) {
            stopAudioRecording();
            resetRecordingUi();
        } else {
            releaseMediaRecorder();
        }

        // Remembered so message settings can be matched to this conversation when a screen for it
        // comes back.
        Cache.prevConvIDForMessageSettings = convId;

        if (adapter != null) {
            adapter.setIsDeleted(false);
            adapter.setInternalExternalShare(false);
            adapter.setHeaderbar(false);
            adapter.stopAudioPlay(false);
            adapter.releasePlayer();

        }
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        if (PushService.getPushService() != null) {
            // Drops the IM listener so push messages stop reaching a paused screen; onResume
            // registers it again through callOnResume.
            PushService.getPushService().setGotIMListener(null);

        }
        // When the app was minimised, the pause is treated like a back press so later logic knows
        // the user left this screen.
        if (PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("isMinimized", false)) {
            isBackPressed = true;
        }

        unRegisterFeedCountListener();

        Log.d(TAG, "onPause() END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.PERMISSION_REQUEST_CODE: {
                // For PERMISSION_REQUEST_CODE, the first permission that is still denied and for which no
                // rationale can be shown sends the user to the settings dialog; the break stops
                // after one dialog, so later permissions are not checked.
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtil.showPermissionDialogSetting(_instance.get(), permission, false);
                            break;
                        }
                    }
                }
            }
        }
        // The base class is still called for every request code, including PERMISSION_REQUEST_CODE.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Called for resuming screen data
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() BEGIN");

        super.onResume();
        // Nothing is refreshed while the push service is absent; onServiceStartCompleted repeats
        // the registration once it starts.
        if (PushService.getPushService() != null) {
            // Any open selection action mode is closed and pending deletions are cleared so a
            // resumed screen starts with no messages selected.
            if (actionMode != null) {
                actionMode.finish();
            }


            if (adapter != null) {
                adapter.setHeaderbar(false);
                adapter.clearToBeDeleteMessage();
            }

            // register to listen to IM messages
            callOnResume();

            //close Profile sidebar
            if (conv != null && conv.isGroup) {
                dismissRightDrawerWithAnimation();
            }
            //For MessageSettings
            registerIMsettingsChange(_instance.get());

            updateAttachmentOptions();

            updateFooterBar();
            updateChatHeaderButtons();

            updateFooterBarForForward();

        }
        Log.d(TAG, "onResume() END");
    }

    protected void setScreenView() {

        // The conversation is read from the master cache first, because the layout choice below
        // depends on conv being set.
        setConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));

        // Three layouts: a non-empty id for a conversation that is not an ad hoc group gets the
        // project drawer, an ad hoc group gets the right menu drawer, and anything else, such as a
        // null or empty id, gets a plain content view.
        if (convId != null && !convId.isEmpty() && !Utility.isAdhocGroup(conv)) {
            // Only the presence of the "fromProject" key matters, not its value.
            boolean fromProject = getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject");
            this.setProjectMenuDrawer(R.layout.conversation_main_layout_navigation, fromProject);
        } else if (conv != null && conv.isGroup && Utility.isAdhocGroup(conv)) {
            setMenuDrawer(R.layout.conversation_main_layout);
        } else {
            setContentView(R.layout.conversation_main_layout);
        }
    }

    protected void sendFBEventForNewChat() {

    }

    protected void sendFBEventForUploadFileSuccess() {

    }

    @Override
    public void onRichContentInserted(File contentFile) {

        // The typed text is passed on as the default message so it is not lost when the inserted
        // content opens the attachment preview.
        String msgEditTxt = messageEditText.getText().toString();
        String conversationId = convId;

        ArrayList<Object> selectedItemPosition = new ArrayList<Object>();
        CustomGalleryItem item = new CustomGalleryItem();
        item.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
        item.sdcardPath = contentFile.getPath();
        item.fileName = contentFile.getName();
        item.isSeleted = true;
        // The size is stored as a decimal string of the byte count, for example a 2048-byte file
        // gives "2048".
        item.fileSize = "" + contentFile.length();
        item.mimeType = "file";
        item.updatedAt = contentFile.lastModified();
        item.type = FileUtility.getFileExtention(item.sdcardPath);
        selectedItemPosition.add(item);

        Intent myIntent = new Intent(_instance.get(), AttachmentPreviewActivity.class);
        myIntent.putExtra("headerName", "File");
        myIntent.putExtra("captured_list", selectedItemPosition);
        myIntent.putExtra("convId", conversationId);
        myIntent.putExtra("fromKeyboard", true);
        myIntent.putExtra("fromChat", true);
        if (msgEditTxt != null) {
            myIntent.putExtra("defaultMessage", msgEditTxt);
        }
        startActivityForResult(myIntent, 0);

    }

    @Override
    public void onSelectReaction(String reactionAction, ReactionView.Emoticon emoticon) {
        // actionMode and reactionPopup are dereferenced without a check, so this callback assumes
        // a reaction was picked from an open selection mode and popup.
        actionMode.finish();
        new View(_instance.get());
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(_instance.get());
        }

        // The emoticon's action map must carry the "message" and "type" keys; "type" is "do" to
        // add a reaction ("a") and "undo" to remove it ("d").
        HashMap<String, Object> params = (HashMap<String, Object>) emoticon.getActionMap();
        EngageMMessage singleMessage = (EngageMMessage) params.get("message");
        String type = (String) params.get("type");

        reactionPopup.dismiss();

        // The case labels must match the reaction titles exactly, including the line break in
        // "Super\nLike". An unknown title or type sends nothing, but the list item is still
        // refreshed.
        switch (reactionAction) {
            case "Like":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction("like", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction("like", "d");
                }
                break;
            case "Super\nLike":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction("superlike", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction("superlike", "d");
                }
                break;
            case "HaHa":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction("haha", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction("haha", "d");
                }
                break;
            case "Wow":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction("wow", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction("wow", "d");
                }
                break;
            case "Yay":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction("yay", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction("yay", "d");
                }
                break;
            case "Sad":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction("sad", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction("sad", "d");
                }
                break;
        }
        adapter.notifyListItemChanged(singleMessage);
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();

        if (conv != null) {
            // "0" is sent as the user id for group chats, and also for one-to-one chats when
            // colleagueFelixID is null.
            String userID = "0";
            if (!this.conv.isGroup && this.colleagueFelixID != null) {
                userID = this.colleagueFelixID;
            }

            Utility.sendFullAck(userID, "", "F", "", ((MModel) this.conv).id, "");
            // register to listen to IM messages
            callOnResume();
        }

        // Team details are fetched only when the conversation has not been loaded yet, so this may
        // run each time the service restarts until it loads.
        if (!isConversationLoaded) {
            requestTeamDetails(conversation);
        }

        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    public void onSpecialMenuItemRemoved() {
        hasSpecialMenu = false;
        // Clearing the special menu also resets the shared message settings to 0, which affects
        // any screen that reads Cache.messageSettings.
        Cache.messageSettings = 0;
        updateAttachmentOptions();
        MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));

        specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
        findViewById(R.id.img_ack).setVisibility(View.GONE);
        collapseBottomSheet();
    }

    @Override
    protected void onStart() {

        Log.d(TAG, "onStart() BEGIN");
        super.onStart();

        if (PushService.getPushService() != null) {
            callOnStart();
        }

        if (!PermissionUtil.checkStoragePermission(_instance.get())) {
            // When this activity is embedded, the permission request goes through the parent
            // activity so the result reaches it.
            PermissionUtil.askStorageStatePermission(getParent() == null ? _instance.get() : (BaseActivity) getParent());
        }

        Log.d(TAG, "onStart() END");
    }

    @Override
    public boolean onTouch(View widget, @NotNull MotionEvent event) {
        if (widget.getId() == R.id.compose_btn) {
            Animation animation;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The id of the widget is checked again after the release animation, and only
                    // the compose button opens the share dialog.
                    int viewId = CommonHelpers.animateViewId(1.0f, 0.5f, widget);
                    switch (viewId) {
                        case R.id.compose_btn:
                            String[] summary = Utility.getAppsRelatedShareActions(_instance.get(), "MangoTalk", false);
                            ArrayList<String> arr = new ArrayList<>(Arrays.asList(summary));
                            Utility.openComposeDialog(_instance.get(), arr).show();
                            break;
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    animation = UiUtility.getAnimation(1.0f, 0.5f);
                    widget.startAnimation(animation);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    animation = UiUtility.getAnimation(0.5f, 1.0f);
                    widget.startAnimation(animation);
                    break;
            }
        } else {
            super.onTouch(widget, event);
        }
        // Always reports the touch as consumed, so the widget's own click handling never runs for
        // these events.
        return true;
    }

    @Override
    public void playEffectAnimation(String effect) {
        lottieAnimationView = findViewById(R.id.lottie_view);
        // Any other effect name keeps whatever animation the view already had, and that animation
        // is replayed.
        if (effect.equals("effectBalloons")) {
            lottieAnimationView.setAnimation(R.raw.balloons_animation);
        } else if (effect.equals("effectConfetti")) {
            lottieAnimationView.setAnimation(R.raw.party_popper_confetti);
        }
        // A new listener is added on every call and none is removed here, so repeated effects
        // stack listeners on the same view.
        lottieAnimationView.addAnimatorListener(new ComposeAnimatorListener(this));
        lottieAnimationView.playAnimation();
    }

    @Override
    public void pollBegin() {
        // The start of a poll is passed to the UI thread through message 2, with -207 in both
        // arguments; pollEnd touches views directly and so must be called on the UI thread.
        Message msg = mHandler.obtainMessage(2, -207, -207);
        mHandler.sendMessage(msg);
    }

    @Override
    public void pollEnd() {
        chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
        chatHeaderView.findViewById(R.id.status_text).setVisibility(View.VISIBLE);

        findViewById(R.id.presence_info_container).setVisibility(View.VISIBLE);


    }


    /*Message Settings */
    public void registerIMsettingsChange(IMSettingsPushNotifier imSettingNotifier) {
        Cache.imSettingNotifier = imSettingNotifier;
    }

    @Override
    public void removePreviewIcon() {
        hasSpecialMenu = false;
        Cache.messageSettings = 0;
        updateAttachmentOptions();

        MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));

        specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
        findViewById(R.id.img_ack).setVisibility(View.GONE);
    }


    public void resetNotificationPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    // WebView for Print Related
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void sendChatForPrint() {
        isActivityPerformed = true;

        // The page is printed from onPageFinished, so nothing is printed until the HTML has fully
        // loaded.
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("TAGGER", "page finished loading " + url);
                MAComposeScreen.this.printWebView(view);
                MAComposeScreen.this.printWebView = null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        String chatString = getHtmlStringForChat();

        // A null base URL means relative links in the chat HTML are not resolved against any host.
        webView.loadDataWithBaseURL(null, chatString, "text/HTML", "UTF-8", null);
    }

    protected void setEditTextBackground() {
        messageEditText.setBackgroundResource(R.drawable.edittext_selector);
    }

    @Override
    protected void setMenuDrawer(int xmlId) {
        // Attaches to the activity held by BaseActivity.baseIntsance, not to this object directly.
        menuDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
        menuDrawer.setContentView(xmlId);

        View menuView = getLayoutInflater().inflate(R.layout.compose_right_drawer, null);
        profileNameView = menuView.findViewById(R.id.profileName);
        avatarView = menuView.findViewById(R.id.profile_image);
        headerTextView = menuView.findViewById(R.id.add_coworker_btn);
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(headerTextView);
        menuDrawer.setMenuView(menuView);
        menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
            // The open and opening drawer states refresh the options and hide the keyboard; other states do
            // nothing.
            if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                Utility.hideKeyboard(_instance.get());
                updateRightDrawerOptionsList(colleague, conv);
                addCoworkerView();
            }
        });
        listView = menuDrawer.findViewById(R.id.options_list_id);
        listView.setOnItemClickListener(_instance.get());
    }

    protected void setPresenceTextColor() {
        // For presence 2 the colour changes only when the text is "Offline"; any other text keeps
        // the current colour.
        if (colleague.presence != 2) {
            TextView statusView = chatHeaderView.findViewById(R.id.status_text);
            statusView.setTextColor(UiUtility.getTextColorForUserPresence(_instance.get(), colleague.presenceStr, colleague.presence));
        } else if (colleague.presenceStr.equalsIgnoreCase("Offline")) {
            TextView statusView = chatHeaderView.findViewById(R.id.status_text);
            statusView.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        }
    }

    protected void setProfileImage(EngageUser colleague) {
        if (colleague != null) {
            if (avatarView == null) {// fallback when the right drawer view has not been inflated yet
                final LayoutInflater factory = getLayoutInflater();
                final View textEntryView = factory.inflate(R.layout.compose_right_drawer, null);
                avatarView = textEntryView.findViewById(R.id.profile_image);
            }
            int profile_image_width = (int) getResources().getDimension(R.dimen.profile_image_width);
            avatarView.getHierarchy()
                    .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(_instance.get(), colleague, profile_image_width))
            ;
            String url = colleague.imageUrl;
            if (!colleague.hasDefaultPhoto) {
                if (url != null && url.length() != 0) {
                    // Spaces are escaped as %20 before parsing because the image loader needs a
                    // valid URI; other characters are left as they are.
                    url = url.replaceAll(" ", "%20");
                    Uri uri = Uri.parse(url);
                    avatarView.setImageURI(uri);
                } else {
                    // An empty URI clears any earlier image so the placeholder is shown.
                    avatarView.setImageURI(Uri.EMPTY);
                }
            } else {
                avatarView.setImageURI(Uri.EMPTY);
                avatarView.setOnClickListener(null);
            }
        } else {
            // With a null colleague avatarView must already exist, because the fallback inflation
            // happens only in the non-null branch.
            avatarView.getHierarchy()
                    .setPlaceholderImage(ContextCompat.getDrawable(_instance.get(), R.drawable.blank_profile))
            ;
            avatarView.setImageURI(Uri.EMPTY);
            avatarView.setOnClickListener(null);
        }
    }

    protected void setProfileImage(MConversation colleague) {
        if (colleague != null) {
            // The view inflated here is never attached, so the image set on it is not shown until
            // the drawer is built by setMenuDrawer.
            if (avatarView == null) {// fallback when the right drawer view has not been inflated yet
                final LayoutInflater factory = getLayoutInflater();
                final View textEntryView = factory.inflate(R.layout.compose_right_drawer, null);
                avatarView = textEntryView.findViewById(R.id.profile_image);
            }

            int profile_image_width = (int) getResources().getDimension(R.dimen.profile_image_width);
            avatarView.getHierarchy()
                    .setPlaceholderImage(Cache.getDefaultDrawableFromConvName(_instance.get(), colleague, profile_image_width))
            ;
            String url = colleague.profileImageUrl;
            if (!colleague.hasDefaultPhoto) {
                if (url != null && url.length() != 0) {

                    url = url.replaceAll(" ", "%20");
                    Uri uri = Uri.parse(url);
                    avatarView.setImageURI(uri);
                } else {
                    avatarView.setImageURI(Uri.EMPTY);
                }
            } else {
                avatarView.setImageURI(Uri.EMPTY);
                avatarView.setOnClickListener(null);
            }
        } else {
            avatarView.getHierarchy()
                    .setPlaceholderImage(ContextCompat.getDrawable(_instance.get(), R.drawable.blank_profile))
            ;
            avatarView.setImageURI(Uri.EMPTY);
            avatarView.setOnClickListener(null);
        }
    }

    protected void setRightDrawerProfileName(String name) {
        if (profileNameView != null) {
            profileNameView.setText(name);
        }
    }

    protected void setRightDrawerCustomStatus() {

    }

    protected void setRightDrawerPresenceText(int presence, String presenceStr, Drawable drawable) {

    }

    protected void setUserInfo() {
    }

	@Override
	public void updateComposeActions() {
		View addBtn = findViewById(R.id.compose_btn);
		// The inherited compose actions are shown only when this screen is not hosted inside a
		// parent activity and was launched with a "fromProject" extra; any other combination hides
		// the compose button.
		if(getParent() == null && addBtn != null && (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject"))) {
			super.updateComposeActions();
		} else if (addBtn != null){
			addBtn.setVisibility(View.GONE);
		}
	}

	protected void toggleRightDrawer() {
		if (menuDrawer != null)
			menuDrawer.toggleMenu();
	}

	protected void shareToInternalApp() {
		// The first visible row is stored so the list can be returned to the same position after
		// the share screen closes.
		index = linearLayoutManager.findFirstVisibleItemPosition();
		Intent sendIntent = getShareIntent();
		sendIntent.putExtra("isInternalShare", true);
		ArrayList<String> messageList = new ArrayList<>();
		ArrayList list = adapter.getToBeDeleteMessage();
		// Selected messages are sorted by time so their ids are passed to the share screen in
		// chronological order, not selection order.
		Collections.sort(list, Cache.getInstance().new ChatMessageTimeComparer());
		int totalCount = list.size() - 1;
		for (int i = 0; i <= totalCount; i++) {

			messageList.add(((EngageMMessage) list.get(i)).id);
		}

		sendIntent.putStringArrayListExtra("msgIds", messageList);

		// Request code 700 identifies this share when the result comes back; it must match the
		// code checked in onActivityResult.
		sendIntent.putExtra("convId", conv.id);

		isActivityPerformed = true;
		startActivityForResult(sendIntent, 700);

	}

	protected void showAckReport(String msgId) {
		isActivityPerformed = true;

		// These flags are set before launching so that, on return, the list is refreshed and the
		// screen treats the return as coming back from a sub-screen rather than from conversation
		// info.
		isFromInfo = false;
		isRefreshRequired = true;
		attachmentPending = true;
		Intent intent = new Intent(getApplicationContext(),
				MessageAckMembersList.class);
		intent.putExtra("msgId", msgId);
		intent.putExtra("convId", convId);
		// Request code 1000 identifies the acknowledgement report result.
		startActivityForResult(intent, 1000);
		UiUtility.startActivityTransition(_instance.get());
	}

	@Override
	public void updateCounts() {

	}

	public AlertDialog showAlertDialog(int shareType, String chatId, ArrayList<Uri> uriArrayList
			, boolean isMewSharing) {

		AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.str_error_external_share));
		builder.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> {
			shareChat(shareType, chatId, uriArrayList, isMewSharing);
			dialog.dismiss();
		});

		AlertDialog dialog = builder.create();
		dialog.show();
			TextView title = dialog.findViewById(getResources().
					getIdentifier("alertTitle", "id", "android"));
		if (title != null) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}

		TextView message = dialog.findViewById(android.R.id.message);
		if(message != null){
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		return dialog;
	}
	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1f);

	}

	protected void showGroupSettings() {
		isActivityPerformed = true;
		Intent intent = new Intent(getApplicationContext(),
				MAGroupSettingsScreen.class);
		intent.putExtra("projectId", conv.id);
		intent.putExtra("canInvite", conv.invitationSettings);
		startActivityForResult(intent, 1);
		UiUtility.startActivityTransition(_instance.get());

	}
	protected void showLearnMoreScreen() {
		if (Utility.isNetworkAvailable(_instance.get())) {
			Intent intent = new Intent(_instance.get(), BaseWebView.class);
			isActivityPerformed = true;
			String url = new StringBuilder().append("https://")
					.append(Engage.domain).append(".").append(Engage.url)
					.append("/mangoapps/security_levels").toString();
			intent.putExtra("url", url);
			intent.putExtra("showHeaderBar", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	protected void showPlanDialog(View view) {
		float widthPix = getResources().getDisplayMetrics().widthPixels;
		// The popup is 40 px narrower than the screen, e.g. 1080 px wide gives 1040 px.
		int maxWidth = ((int) widthPix) - 40;

		View contentView = ((LayoutInflater) getSystemService(
				_instance.get().LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.plan_dialog_info_layout, null, false);
		popupWindow = new PopupWindow(contentView, maxWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable must be set for outside touches to dismiss the popup; the
		// empty-path bitmap only supplies that background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		popupWindow.setTouchInterceptor((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				popupWindow.dismiss();

				return true;
			}

			return false;
		});

		contentView.findViewById(R.id.btnClose).setOnClickListener(v -> popupWindow.dismiss());

		// The "learn more" link is offered only for app type 6.
		if (EngageApp.getAppType() == 6) {
			contentView.findViewById(R.id.learn_more_view).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.learn_more_view).setOnClickListener(
					v -> {
						popupWindow.dismiss();
						showLearnMoreScreen();

					});
		} else {
			contentView.findViewById(R.id.learn_more_view).setVisibility(
					View.GONE);
		}

		String currentSubscriptionPlanCode = PulsePreferencesUtility.INSTANCE.get(_instance.get()).
				getString("current_plan", "");

		String stringToSet = getString(R.string.str_security_level) + " "
				+ getString(R.string.str_security_basic);
		String msgText = getString(R.string.str_plan_basic_text);

		// The null check covers only the enterprise test; the premium branch relies on getString
		// returning the "" default rather than null. Any other plan code keeps the basic texts.
		if (currentSubscriptionPlanCode != null
				&& currentSubscriptionPlanCode.equals("enterprise")) {
			stringToSet = getString(R.string.str_security_level) + " "
					+ getString(R.string.str_security_enterprise);
			msgText = getString(R.string.str_plan_enterprise_text);
		} else if (currentSubscriptionPlanCode.equals("premium")) {
			stringToSet = getString(R.string.str_security_level) + " "
					+ getString(R.string.str_security_premium);
			msgText = getString(R.string.str_plan_premium_text);

		}

		((TextView) contentView.findViewById(R.id.title)).setText(stringToSet);
		((TextView) contentView.findViewById(R.id.msg_text)).setText(msgText);

		int xoffset = (int) getResources().getDimension(R.dimen.popup_xOffset);
		// The extra 17 px lifts the popup a little further above the anchor than the dimen alone.
		int yoffset = (int) getResources().getDimension(R.dimen.popup_yOffset)
				+ 17;
		popupWindow.showAsDropDown(view, -xoffset, -yoffset);

		// Runs after showAsDropDown so the final position is adjusted to the screen bounds.
		Utility.showPopupAtLocation(_instance.get(), popupWindow, contentView, view,
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);

	}

	protected void showPremiumPlanUI() {

	}

	public void showSpecialMessagePreview() {
		AlertDialog.Builder alertDialog;

		LayoutInflater inflater = LayoutInflater.from(_instance.get());
		View layoutView = inflater.inflate(R.layout.dialog_special_message_preview, null);
		// messageSettings values: 3 self-destruct, 1 important, 5 read receipt; only these match
		// the switchTo methods that set them. Any other value shows no preview section.
		switch (Cache.messageSettings) {
			case 3:
				layoutView.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.VISIBLE);
				layoutView.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
				break;
			case 1:
				layoutView.findViewById(R.id.important_msg_preview_layout).setVisibility(View.VISIBLE);
				layoutView.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
				((TextView) layoutView.findViewById(R.id.right_msg_txt)).
						setText(!(messageEditText.getText().toString().isEmpty() || messageEditText.getText().toString().equals("")) ?
								messageEditText.getText().toString() : getString(R.string.str_your_text_here));
				break;
			case 5:
				layoutView.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		alertDialog = new AlertDialog.Builder(_instance.get());
		alertDialog.setView(layoutView);
		AlertDialog dialog = alertDialog.create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(
				ContextCompat.getDrawable(_instance.get(), R.drawable.dialog_ack_msg_preview_bg));
		// Removing the special mode also resets the menu icon colour and selection so the menu no
		// longer shows it as active.
		layoutView.findViewById(R.id.dialog_remove_btn).setOnClickListener(v -> {
			onSpecialMenuItemRemoved();
			MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon,
					ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
			specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
			if (specialMessageAdapter != null) specialMessageAdapter.refreshList();
			dialog.dismiss();
		});

		layoutView.findViewById(R.id.dialog_close_btn).setOnClickListener(v -> dialog.dismiss());
	}

	protected void showTeamMembers() {
		Intent intent = new Intent(getApplicationContext(),
				ProjectMembersScreen.class);
		intent.putExtra("projectId", conv.id);
		intent.putExtra("FROM_LINK", false);
		intent.putExtra("showHeader", true);
		isActivityPerformed = true;
		startActivityForResult(intent, 1);
		UiUtility.startActivityTransition(_instance.get());
	}

	@Override
	protected void socketConnected() {
		Log.d(TAG, "socketConnected() : START");
		// The conversation is marked stale so the next load fetches from the server; missed
		// messages may have arrived while the socket was down.
		if (conv != null) {
			conv.isDataStale = true;
			isRefreshRequired = false;
			if(!fromLandingPage) {

				refreshMessageList();
			}
		}

		PushService pushService = PushService.getPushService();

		if (pushService != null) {
			// With the socket connected, delivery status arrives by push, so polling stops.
			pushService.stopMessagePollStatusChecking();
		}
		// The presence request and list refresh are skipped when opened from the landing page.
		if(!fromLandingPage) {
			RequestUtility
					.sendColleaguesPresenceRequest(_instance.get(),
							getIHttpTransactionListener());
		}

		Log.d(TAG, "socketConnected() : END");
	}

	protected void startAudioRecordingIntent() {

	}

	public void switchToSelfDestruct() {
		collapseOptionsSheet();
		collapseAttachSheet();
		ImageView ivack = findViewById(R.id.img_ack);
		ivack.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
		ivack.setBackground(null);
		ivack.setVisibility(View.VISIBLE);
		ivack.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()),
				PorterDuff.Mode.SRC_ATOP);
		ivack.setOnClickListener(_instance.get());
		// The chosen mode is stored globally together with the conversation id so it can be tied
		// to this conversation and not carried into another.
		Cache.messageSettings = 3;
		if(conv != null) {
			Cache.prevConvIDForMessageSettings = conv.id;
		}
		updateAttachmentOptions();

	}

	public void switchToImportantMessage() {
		collapseOptionsSheet();
		collapseAttachSheet();
		ImageView ivack = findViewById(R.id.img_ack);
		ivack.setImageDrawable(
				new FontDrawable.Builder(_instance.get(), '\uf2f3', Utility.getBrandingFont(_instance.get()))
						.setColor(ContextCompat.getColor(_instance.get(), R.color.white))
						.setSizeDp(14)
						.build());
		ivack.setColorFilter(null);
		ivack.setBackground(ContextCompat.getDrawable(_instance.get(), R.drawable.important_icon_red_circle_bg));
		// Padding keeps the icon inside the red circle background.
		ivack.setPadding(10, 10, 10, 10);
		ivack.setVisibility(View.VISIBLE);
		ivack.setOnClickListener(_instance.get());
		Cache.messageSettings = 1;
		// Unlike switchToSelfDestruct, conv is not null-checked here, so this must only be called
		// once a conversation is loaded.
		Cache.prevConvIDForMessageSettings = conv.id;
		updateAttachmentOptions();
	}

	public void switchToEffectMessage() {
		collapseOptionsSheet();
		collapseAttachSheet();
		String message = messageEditText.getText().toString().trim();
		isActivityPerformed = true;
		SpecialEffectPreviewActivity.start(_instance.get(), message);
	}

	@Override
	public void startActivity(Intent intent) {
		boolean started = false;

		// Links tapped in message text carry this app's package as the browser application id;
		// those are offered to LinkifyWithMangoApps first, and only if it does not handle them
		// does the normal activity launch run.
		if (TextUtils.equals(intent.getAction(),
				Intent.ACTION_VIEW)) {
			String packageName = intent
					.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(),
					packageName)) {
				LinkifyWithMangoApps helper = new LinkifyWithMangoApps(
						_instance.get(), intent);
				started = helper.handleLinkifyText();
			}
		}

		if (started == false) {
			super.startActivity(intent);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// When hosted inside ProjectDetailsView, the request is routed through the parent so its
		// onActivityResult receives the result; calling super here would deliver the result to the
		// embedded child instead.
		if(getParent() != null && getParent() instanceof ProjectDetailsView) {
			getParent().startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void typingTimedOut(String convId_) {
		// Both arguments carry the same -175 marker, which the handler uses to recognise a typing
		// timeout; keep them matched to the handler's check.
		Message msg = mHandler.obtainMessage(2, -175, -175);
		mHandler.sendMessage(msg);
	}

	void releasePlayingPlayers() {
		if (messageList != null) {
			List<ToroPlayer> players = messageList.filterBy(Container.Filter.PLAYING);
			// Only players in the PLAYING state are released; paused ones keep their resources.
			for (ToroPlayer player : players) { player.release(); }
		}
		}

	public void unRegisterIMsettingsChange(){
		Cache.imSettingNotifier = null;
		}

	protected void updateFooterBar() {
		// Delete mode swaps the compose bar for the delete bar and locks the side drawer (touch
		// mode 0) so swipes do not open it during selection.
		if (isDelete) {
			if (menuDrawer != null)
				menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
			findViewById(R.id.delete_message_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
			findViewById(R.id.delete_message_layout).setOnClickListener(_instance.get());
			findViewById(R.id.gallery_container).setVisibility(View.GONE);
			findViewById(R.id.typing_text_view_layout).setVisibility(View.GONE);
			if (menuDrawer != null)
				menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		} else {
			ViewGroup deleteLayout = findViewById(R.id.delete_message_layout);
			// The delete bar's click listener is cleared only when leaving a visible delete bar,
			// so it does not hold the activity while hidden.
			if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
				findViewById(R.id.delete_message_layout).setVisibility(View.GONE);
				findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
				deleteLayout.setOnClickListener(null);
			}
			if (findViewById(R.id.text_compose_layout) != null) {
				findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
			}
			// The bezel touch mode re-enables drawer swipes once delete mode ends.
			if (menuDrawer != null)
				menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		}
	}

	protected void updateFooterBarForForward() {

	}

	@Override
	public void settingChange(HashMap hashMap) {
		MConversation conversation = null;
		if(hashMap !=null){
			if(hashMap.containsKey("data")) {
				EngageMMessage message = (EngageMMessage) hashMap.get("data");
				if (message != null && message.conv != null) {
					conversation = message.conv;
					// Reference comparison: the pushed settings apply only when the message's
					// conversation is the very object this screen holds, not an equal copy.
					if (conversation == conv) {
						// Only a conversation that is not yet admin-restricted is switched to
						// ONLY_ADMIN, so a repeated push for an already restricted conversation
						// sends no second notice or conversations request.
						if (!(conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)
								|| conv.imPermission.
								equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))) {
							message.conv.imPermission = Constants.ONLY_ADMIN;
							Message msg = mHandler.obtainMessage(2, -3, -3,
									"CONV_004");
							mHandler.sendMessage(msg);
							RequestUtility.sendOCGetConversationsRequest(_instance.get(), 0, _instance.get(),
									"0", getIHttpTransactionListener());
						}
						// Returns for the current conversation whether or not it changed, so the
						// "not allowed to share" notice below is shown only for other
						// conversations.
						return;
					}

				}
			}

			if (conversation != null){
				Message msg = mHandler.obtainMessage(-1, -162, 1,
						getString(R.string.str_not_allow_to_share, conversation.name));
				mHandler.sendMessage(msg);
			}
		}
	}

    @Override
    public void updateUniversalComposeOptions() {
        // The compose button is shown only when share actions exist and this screen is hosted
        // inside a parent activity.
        String[] shareActions = Utility.getAppsRelatedShareActions(_instance.get(), "MangoTalk",false);
        ArrayList<String> options = new ArrayList<>(Arrays.asList(shareActions));
        // With no share actions the button is hidden, even when there is a parent.
        if(options.isEmpty()){
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }else {
            if(getParent()!=null){
                findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
                Utility.setComposeBtnColor(_instance.get(),findViewById(R.id.compose_btn));
                findViewById(R.id.compose_btn).setOnTouchListener(_instance.get());
            }
        }
    }

    @Override
    public void updateWhatsNewChats() {

    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Shares selected messages whose files are stored locally: builds the content URIs for the
     * local paths off the UI thread, then opens the share chooser. The parameters come in the
     * order text, URIs, hasFiles flag, local paths, count.
     */
    class ShareMessagesTask extends AsyncTask<ArrayList<Object>, Void, ArrayList<Object>> {
        @Override
        protected ArrayList<Object> doInBackground(ArrayList<Object>... params) {
            ArrayList<Object> taskParams = params[0];
            ArrayList<Uri> uriList = (ArrayList<Uri>) taskParams.get(1);
            ArrayList<String> localPaths = (ArrayList<String>) taskParams.get(3);
            for (String path : localPaths) {
                File file = new File(path);
                if (!file.exists()) {
                    Log.d(TAG, "ShareMessagesTask: missing local file " + path);
                    continue;
                }
                uriList.add(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Utility.getFileProvider(_instance.get(), file)
                        : Uri.fromFile(file));
            }
            return taskParams;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> taskParams) {
            shareChat((Integer) taskParams.get(4), (String) taskParams.get(0),
                    (ArrayList<Uri>) taskParams.get(1), (Boolean) taskParams.get(2));
        }
    }

    /**
     * These views are looked up when the listener is constructed, so it must be created after the
     * layout holding them is set.
     */
    class RecordDragListener implements View.OnDragListener {
        TextView deleteAudioText = findViewById(R.id.txt_audio_delete);
        TextView deleteVideoText = findViewById(R.id.txt_video_delete);
        ImageView videoButton = findViewById(R.id.start_video_recording);
        ImageView audioButton = findViewById(R.id.start_audio_recording);

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                // Each drag start resets both delete labels to the "drag to cancel" prompt, so no
                // selected state is left over from a previous drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    if (v.getId() == R.id.invisible_video) {
                        deleteAudioText.setSelected(false);
                        deleteAudioText.setText(R.string.str_drag_to_cancel);
                    } else if (v.getId() == R.id.invisible_audio) {
                        deleteVideoText.setText(R.string.str_drag_to_cancel);
                        deleteVideoText.setSelected(false);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entering the target view turns the matching delete label red and dims the
                    // recording button, showing that release will cancel.
                    if (dragPosition == pendingState && v.getId() == R.id.invisible_video) {
                        deleteAudioText.setSelected(true);
                        deleteAudioText.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.id.img_delete_audio)).setColorFilter(ContextCompat.getColor(_instance.get(), R.color.red));
                        audioButton.setImageResource(R.drawable.audio_talk);
                        audioButton.setAlpha(.5f);
                        audioButton.clearColorFilter();
                    } else if (dragPosition == audioDragPosition && v.getId() == R.id.invisible_audio) {
                        deleteVideoText.setSelected(true);
                        deleteVideoText.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.id.img_delete_video)).setColorFilter(ContextCompat.getColor(_instance.get(), R.color.red));
                        videoButton.setImageResource(R.drawable.video_talk);
                        videoButton.setAlpha(.5f);
                        videoButton.clearColorFilter();
                    } else if (dragPosition == pendingState && v.getId() == R.id.invisible_audio) {
                        ((ImageView)findViewById(R.id.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.f);
                        audioButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    } else if (dragPosition == audioDragPosition && v.getId() == R.id.invisible_video) {
                        ((ImageView)findViewById(R.id.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.f);
                        videoButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    }

                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (dragPosition == pendingState && v.getId() == R.id.invisible_video) {
                        deleteAudioText.setSelected(false);
                        deleteAudioText.setText(R.string.str_drag_to_cancel);
                        ((ImageView)findViewById(R.id.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.f);
                        audioButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    } else if (dragPosition == audioDragPosition && v.getId() == R.id.invisible_audio) {
                        deleteVideoText.setSelected(false);
                        deleteVideoText.setText(R.string.str_drag_to_cancel);
                        ((ImageView)findViewById(R.id.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.f);
                        videoButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    Message message;
                    // The drop target and the recording kind must match: an audio drag is only
                    // acted on when it lands on the invisible_video view, and a video drag only on
                    // invisible_audio.
                    if (dragPosition==pendingState && v.getId()==R.id.invisible_video){
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        // A chronometer showing the "completed" text means recording already
                        // stopped, so the existing file is sent instead of stopping the recorder.
                        if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            if( audioFile.exists()){
                                // A zero-length audio file is not attached and no message is
                                // posted to recordHandler.
                                if(audioFile.length()!=0L){
                                    addRecordingAttachment();
                                    message = new Message();
                                } else {
                                    return true;
                                }
                            } else {
                                return true;
                            }
                        }else if(mediaRecorder!=null) {
                            stopAudioRecordingAndAttach(true);
                            message = new Message();
                        }else{
                            return true;
                        }
                        recordHandler.sendMessage(message);
                    }else if (dragPosition==audioDragPosition && v.getId()==R.id.invisible_audio){
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            // Only existence is checked for the video file, not its length, unlike
                            // the audio branch.
                            if(new File(audioFilePath).exists()){
                                sendRecordedVideo();
                                message = new Message();
                            } else {
                                return true;
                            }

                        }else if(mediaRecorder!=null){
                            MAComposeScreen.stopRecording(MAComposeScreen.this, true);
                            message = new Message();
                        }else{
                            return true;
                        }
                        recordHandler.sendMessage(message);
                    }
                    break;

                // ACTION_DRAG_ENDED is delivered to every listening view after each drag,
                // including after a successful drop, so it also runs after ACTION_DROP.
                case DragEvent.ACTION_DRAG_ENDED: {
                    if (dragPosition == pendingState && v.getId() == R.id.invisible_video) {
                        // With a completed recording still on disk at drag end, the file is
                        // deleted and the delete icon is animated.
                        if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            if( audioFile.exists()){
                                audioFile.delete();
                            }
                            animateDeleteIcon(true);
                        }else{
                            stopAudioRecordingAndAttach(false);
                        }
                    } else if (dragPosition == audioDragPosition && v.getId() == R.id.invisible_audio) {
                      if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))){
                          // This local File shadows the audioFile field; only the video file at
                          // audioFilePath is removed here.
                          File audioFile = new File(audioFilePath);
                          if(audioFile.exists()){
                              audioFile.delete();
                          }
                          animateDeleteIcon(false);
                      }else{
                          MAComposeScreen.stopRecording(MAComposeScreen.this, false);
                      }
                    }
                    break;
                }
            }
            return true;
        }

    }

    protected void updateHeader() {
        Log.d(TAG, "updateHeader() BEGIN");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chatHeaderView = inflater.inflate(R.layout.chat_header_layout, null);

        MAThemeUtil.INSTANCE .setViewBackgroundColor(chatHeaderView,MAThemeUtil.INSTANCE.getThemeColorDark(_instance.get()));

        final ImageButton backBtn = chatHeaderView.findViewById(R.id.header_back_btn);
        MAThemeUtil.INSTANCE.setProgressBarColor( chatHeaderView.findViewById(R.id.progress_loader));
        backBtn.setOnClickListener(_instance.get());

        backBtn.setBackgroundResource(UiUtility.getHeaderBarSelector());

        backBtn.setImageResource(R.drawable.logo_with_arrow);
        backBtn.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN);
        PressEffectHelper.attach(chatHeaderView.findViewById(R.id.header_back_btn));
        ((TextAwesome) chatHeaderView.findViewById(R.id.drawer_btn)).setText(R.string.far_fa_list_ul);

        if (isNewConversation) {
            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);
            ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(R.string.str_new_chat);
            chatHeaderView.findViewById(R.id.status_text).setVisibility(View.GONE);
        } else {
            // App type 6 uses a drawer-style header; for a deleted conversation only groups keep
            // the text drawer entry, and the mute icon is hidden.
            if (EngageApp.getAppType() == 6) {
                if(!isDelete) {
                    View box_btn_info = chatHeaderView.findViewById(R.id.drawer_btn);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(null);
                    box_btn_info.setVisibility(View.VISIBLE);
                    PressEffectHelper.attach(box_btn_info);
                    box_btn_info.setOnClickListener(_instance.get());
                }else{
                    if (conv != null && conv.isGroup) {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(_instance.get());
                    } else {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                    }
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                }
            } else {
                // The drawer button replaces the info button only for group conversations opened
                // with the "fromProject" intent extra.
                if (conv != null && conv.isGroup  && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.VISIBLE);
                    chatHeaderView.findViewById(R.id.drawer_btn).setOnClickListener(_instance.get());
                    chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                } else {
                    PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
                    // The info button is shown only for ad hoc groups; group conversations also
                    // get the list icon on it.
                    if (Utility.isAdhocGroup(conv))
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.VISIBLE);
                    else
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                    if(conv!=null && conv.isGroup) {
                        ((TextAwesome) chatHeaderView.findViewById(R.id.info_btn)).setText(R.string.far_fa_list_ul);
                    }
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                    PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
                }
            }

        }
        MAThemeUtil.INSTANCE.setTextViewColor((TextView) chatHeaderView.findViewById(R.id.conv_name_text), ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));

        chatHeaderView.findViewById(R.id.conv_name_text).setOnClickListener(_instance.get());

        composeToolbar = new MAToolBar(_instance.get(), toolbar);
        // The chat header goes first and fills the bar: the toolbar row MAToolBar adds (no title
        // here) would otherwise take the whole width and leave the header none.
        composeToolbar.toolbar.addView(chatHeaderView, 0, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // When hosted inside a parent activity, the support action bar is hidden so only the
        // custom chat header shows.
        if (getParent() != null) {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        }
        Log.d(TAG, "updateHeader() END");
    }

    protected void updateRightDrawerOptionsList(EngageUser selectedUser, MConversation conv) {
        ArrayList<String> optionsName = new ArrayList<>();
        ArrayList<Integer> optionIDs = new ArrayList<>();
        // With a null conversation the list adapter is left unchanged.
        if (conv != null) {
            if (conv.isGroup){
                // Members are listed unless canViewMember is "G", in which case only admins, team
                // admins or the creator see them; settings are always listed for groups.
                if (!conv.canViewMember.equalsIgnoreCase("G") || Engage.isAdmin || conv.isTeamAdmin || conv.creatorID.equalsIgnoreCase(Engage.felixId)) {
                    optionsName.add(getString(R.string.members_txt));
                    optionIDs.add(R.drawable.project_member);

                }
                optionsName.add(getString(R.string.settings_str));
                optionIDs.add(R.drawable.project_settings);
            }

            CustomOptionAdapter optionAdapter = new CustomOptionAdapter(optionsName, optionIDs);
            listView.setAdapter(optionAdapter);
        }
    }

    private final class RecordingLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // dragView stays null if v is neither recording button, and the getTag call below
            // would then throw.
            View dragView = null;
            if(v.getId()==R.id.start_audio_recording) {
                // Recording starts only once the permission is granted; otherwise permission is
                // requested and no drag begins.
                if (PermissionUtil.checkAudioPermission(_instance.get())) {
                    MAComposeScreen.showAudioRecordingLayout(MAComposeScreen.this);
                    startAudioRecording();
                    dragView = findViewById(R.id.invisible_audio);
                    dragView.setTag("audio");
                } else {
                    // The permission request goes through the parent activity when this screen is
                    // hosted inside one, so the parent receives the result.
                    Context context = getParent() == null ? _instance.get() : getParent();
                    PermissionUtil.askAudioPermission((BaseActivity) context);
                    return true;
                }
            }else if(v.getId()==R.id.start_video_recording){
                if (PermissionUtil.checkVideoPermission(_instance.get())) {
                    MAComposeScreen.showVideoRecordingView(MAComposeScreen.this);
                    startVideoRecording();
                    dragView = findViewById(R.id.invisible_video);
                    dragView.setTag("video");
                } else {
                    Context context = getParent() == null ? _instance.get() : getParent();
                    PermissionUtil.askVideoPermission((BaseActivity) context);
                    return true;
                }
            }
            // The tag ("audio" or "video") is sent both as the clip label and as the plain-text
            // clip item.
            ClipData.Item item = new ClipData.Item("" + dragView.getTag());
            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData dragData = new ClipData((CharSequence) dragView.getTag(),mimeTypes, item);
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(dragView);
            // Passing dragView as local state lets the drop handler get back the source view
            // through event.getLocalState().
            dragView.startDrag(dragData,   // the data to be dragged
                    myShadow,  // the drag shadow builder
                    dragView,      // local state handed to the drag listener
                    0          // flags
            );
            return true;
        }
    }

    private class AttachmentSendTask extends AsyncTask implements Serializable {
        CustomGalleryItem customGalleryItem;

        @Override
        protected Object doInBackground(Object[] params) {
            int index = (Integer) params[0];
            customGalleryItem = (CustomGalleryItem) params[1];
            try {
                BitmapDrawable bitmapDrawable = null;

                // Only video items get a thumbnail drawable cached; other types go straight on to
                // sendAttachment with no cache entry.
                if (customGalleryItem.mimeType.startsWith("video")) {
                    Bitmap source = null;
                    // createVideoThumbnail returns null when no frame can be decoded; any
                    // exception from the scaling step is caught and only logged.
                    source = ThumbnailUtils.createVideoThumbnail(customGalleryItem.sdcardPath, 2);
                    Bitmap scaledBmp = FileUtility.createScaledBitmap(source, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                    // The source bitmap is recycled once the scaled copy exists, so only the
                    // scaled bitmap is kept in the drawable.
                    if(source!=null) {
                        source.recycle();
                    }
                    bitmapDrawable = new BitmapDrawable(_instance.get().getResources(), scaledBmp);
                }

                if (bitmapDrawable != null)
                    Cache.attachmentDrawable.add(new CustomDrawable(index, bitmapDrawable, customGalleryItem.sdcardPath));

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            // sendAttachment runs on the UI thread even when thumbnail creation failed, because
            // the background errors are caught above.
            sendAttachment(customGalleryItem);
        }
    }

    /**
     * Decrypts the given files in the background and passes the resulting URIs on for sharing.
     * Expects one list argument holding the text at 1, the URI list at 2, the flag at 3,
     * the file paths at 4 and the message type at 5.
     */
    class PrepareAttachmentsTask extends AsyncTask {
        ArrayList<Uri> imageSrcUriList = new ArrayList<>();
        String sharedText;
        boolean shareForDiffConv;
        ArrayList<String> filePathList = new ArrayList<>();
        int emptyMessage = 0;

        @Override
        protected Object doInBackground(Object[] objectArray) {

            // Only the first element is read; it must be a list whose indexes 1 to 5 hold the
            // text, URI list, flag, paths and type, so index 0 is never used and a shorter list
            // throws IndexOutOfBoundsException.
            ArrayList<Object> objectArrayList = (ArrayList<Object>) objectArray[0];
            sharedText = (String) objectArrayList.get(1);
            // This replaces the empty list created at construction with the caller's list, so the
            // URIs added below end up in that same list object.
            imageSrcUriList = (ArrayList<Uri>) objectArrayList.get(2);
            shareForDiffConv = (boolean) objectArrayList.get(3);
            filePathList = (ArrayList<String>) objectArrayList.get(4);
            emptyMessage = (int) objectArrayList.get(5);
            // Runs once per path; an empty path list adds nothing and the task shares only what
            // the caller's URI list already held.
            for (int j = 0; j <= filePathList.size() - 1; j++) {
                File sharedImageFIle = new File(filePathList.get(j));
                // Each path is first turned into a new file by FileUtility.dycripFile, and only
                // that resulting file is shared, never the file the path names.
                File imageFile = new File(FileUtility.dycripFile(sharedImageFIle, _instance.get()));
                Uri uri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Utility.getFileProvider(_instance.get(), imageFile) : Uri.fromFile(imageFile);
                imageSrcUriList.add(uri);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog shown in onPreExecute is closed before sharing, so it never stays over
            // whatever shareChat opens.
            dismissProgressDialog();
            shareChat(emptyMessage, sharedText, imageSrcUriList, shareForDiffConv);
            super.onPostExecute(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Backs the option list in the compose drawer; texts and icons are paired by position, so both
     * lists need the same length and order.
     */
    class CustomOptionAdapter extends BaseAdapter {

        private final ArrayList<String> optionTexts;
        private final ArrayList<Integer> optionIcons;

        public CustomOptionAdapter(ArrayList<String> options, ArrayList<Integer> optionIcons) {
            this.optionTexts = options;
            this.optionIcons = optionIcons;
        }

        @Override
        public int getCount() {
            // The count comes from the text list only, so a shorter icon list fails in getView
            // with IndexOutOfBoundsException.
            return optionTexts.size();
        }

        @Override
        public Object getItem(int i) {
            return optionTexts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.compose_right_drawer_item, viewGroup, false);
                viewHolder.title = (TextView) view.findViewById(R.id.option_text_id);
                viewHolder.img = (ImageView) view.findViewById(R.id.option_icon_id);
                viewHolder.arrView = (ImageView) view.findViewById(R.id.arrow);
                viewHolder.subTitleView = (TextView) view.findViewById(R.id.option_subtext_view);
                view.setTag(viewHolder);
            }

            // Reached for both new and recycled rows, so every field set below must be set here to
            // clear values left from an earlier position.
            viewHolder = (ViewHolder) view.getTag();
            // Rows from this adapter never show a subtitle and always show the arrow, whatever the
            // recycled view showed before.
            viewHolder.subTitleView.setVisibility(View.GONE);
            viewHolder.arrView.setVisibility(View.VISIBLE);
            viewHolder.title.setText(optionTexts.get(pos));
            viewHolder.img.setImageResource(optionIcons.get(pos));

            return view;
        }

        public class ViewHolder {
            public TextView title;
            public ImageView img;
            public TextView subTitleView;
            public ImageView arrView;

            @Override
            @NotNull
            public String toString() {
                // Gives the option text for debugging or accessibility lookups, and "" when no
                // title view is bound.
                return title != null ? title.getText().toString() : "";
            }
        }
    }

}
