package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.print.PrintJob;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Project;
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
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.reactions.ReactionView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

    static final String TAG = MAComposeScreen.class.getSimpleName();

    private Camera camera;
    private String attachmentFileName;
    private String attachmentFilePath;
    private String attachmentMimeType;
    private String attachmentThumbPath;
    private ChatCustomEditText messageEditText;
    private Dialog progressDialog;
    private TypingIndicatorHandler typingIndicatorHandler;
    private String pendingDocumentUrl;
    private UploadTransaction uploadTransaction;
    protected WeakReference<MAComposeScreen> _instance;
    protected MessageListRecyclerView adapter;
    public MConversation conv;
    private TextView headerTextView;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetBehavior bottomSheetBehavior2;
    private MediaRecorder mediaRecorder;
    private File audioFile;
    ActionMode actionMode;
    private SeekBar recordProgressBar;
    Menu optionsMenu;
    private WaveFormView waveFormView;
    private boolean isRecording;
    private CameraPreview cameraPreview;

    public final int MSG_SEND_UNAUTHORIZED = -3;
    protected final int SELECT_COLLEAGUES = 100;
    /**
     * Bound to the looper of the thread that builds the activity; it drives the record progress
     * polling.
     */
    private final Handler uiHandler = new Handler();
    public byte clPresence = -1;
    public boolean isErrorInApiCalling = false;
    protected String convName = "";
    protected boolean isDelete = false;
    boolean isLoadingOlderMessages = false;
    int loadedPageCount = 0;
    boolean noOlderMessages = false;
    ArrayList<Integer> selectedMenuItemIds = new ArrayList<>();
    ArrayList<Integer> hiddenMenuItemIds = new ArrayList<>();
    private boolean isFirstLoad = true;
    /**
     * Id of the last loaded message; starts at "0".
     */
    private String lastMessageId = "0";
    private Bitmap attachmentBitmap = null;
    private int selectedPosition = -1;
    private int ackCounter = 0;
    private boolean isKeyboardVisible = false;
    private boolean isMessageSent = false;
    private boolean isOptionsShown = false;
    /**
     * Record states: -1 idle, 0 active, 2 finished.
     */
    private int recordState = -1;
    private int recordStateActive = 0;
    private int recordStateFinished = 2;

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

    private String capturedFilePath = "";
    private boolean isCameraReady = false;
    private int cameraOrientation = -1;
    boolean isSearchMode = false;
    private String searchText = "";
    private ArrayList<PrintJob> printJobs = new ArrayList<>();
    boolean isReplyMode = false;
    String replyMessageId = "";
    boolean canScroll = true;
    boolean isEditMode = false;
    boolean isForwardMode = false;
    boolean isEffectPlaying = false;
    boolean isFirstResume = true;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.item_info) {
                actionMode.finish();
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                    showAckReport(((EngageMMessage) adapter.getToBeDeleteMessage().get(0)).id);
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
                shareChat();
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
                openReactionPicker(findViewById(R.id.oc_header_layout));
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
            clearAdapterSelection();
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
            refreshMessages();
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
        if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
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

    private void clearAttachment2() {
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
        ExpandCollapseAnimation expandAni = new ExpandCollapseAnimation(findViewById(R.id.presence_info_container), getResources().getInteger(android.R.integer.config_longAnimTime), 1, _instance.get());
        findViewById(R.id.presence_info_container).startAnimation(expandAni);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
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
        sendAttachment3(customGalleryItem);
    }

}
