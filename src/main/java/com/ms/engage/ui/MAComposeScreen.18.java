package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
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
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;
import com.ms.engage.widget.reactions.ReactionView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import app.text.CommonHelpers;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"InflateParams","ClickableViewAccessibility","ApplySharedPref"})
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener,
        IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback,
        ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

    static final String TAG = MAComposeScreen.class.getSimpleName();
    public MConversation conv;
    protected boolean isDelete;
    protected MessageListRecyclerView adapter;
    ActionMode actionMode;
    LottieAnimationView lottieAnimationView;
    TextAwesome specialMenuIcon;
    View specialMenuView;
    protected PopupWindow popupWindow;
    boolean hasSpecialMenu;
    boolean isSelectionMode, isConversationLoaded;
    protected EngageUser colleague;
    protected View chatHeaderView;
    protected String convId, colleagueFelixID;
    private MConversation conversation;
    private boolean isScheduleValid, isBackPressed, teamSelector;
    private ChatCustomEditText messageEditText;
    private MenuDrawer menuDrawer;
    private ListView listView;
    private TextView profileNameView, headerTextView;
    private SimpleDraweeView avatarView;
    protected WeakReference<MAComposeScreen> _instance;
    private int dragPosition, pendingState, audioDragPosition;
    private WebView printWebView;
    private Dialog activeDialog;
    private RelativePopupWindow reactionPopup;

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
            stopAudioRecording2();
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
            case 1000: {
                // For request 1000, the first permission that is still denied and for which no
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
        // The base class is still called for every request code, including 1000.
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
        item.id = CommonHelpers.newStringBuffer(CommonHelpers.newBuilderFromString(""));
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
                    sendReaction2("like", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction2("like", "d");
                }
                break;
            case "Super\nLike":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction2("superlike", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction2("superlike", "d");
                }
                break;
            case "HaHa":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction2("haha", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction2("haha", "d");
                }
                break;
            case "Wow":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction2("wow", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction2("wow", "d");
                }
                break;
            case "Yay":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction2("yay", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction2("yay", "d");
                }
                break;
            case "Sad":
                if (type.equalsIgnoreCase("do")) {
                    sendReaction2("sad", "a");
                } else if (type.equalsIgnoreCase("undo")) {
                    sendReaction2("sad", "d");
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

        specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
        findViewById(R.ViewIds.img_ack).setVisibility(View.GONE);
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
        if (widget.getId() == R.ViewIds.compose_btn) {
            Animation animation;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The id of the widget is checked again after the release animation, and only
                    // the compose button opens the share dialog.
                    int viewId = CommonHelpers.animateViewId(1.0f, 0.5f, widget);
                    switch (viewId) {
                        case R.ViewIds.compose_btn:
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
        lottieAnimationView = findViewById(R.ViewIds.lottie_view);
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
        chatHeaderView.findViewById(R.ViewIds.progress_loader).setVisibility(View.GONE);
        chatHeaderView.findViewById(R.ViewIds.status_text).setVisibility(View.VISIBLE);

        findViewById(R.ViewIds.presence_info_container).setVisibility(View.VISIBLE);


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

        specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
        findViewById(R.ViewIds.img_ack).setVisibility(View.GONE);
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
                MAComposeScreen.this.printWebPage(view);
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
        profileNameView = menuView.findViewById(R.ViewIds.profileName);
        avatarView = menuView.findViewById(R.ViewIds.profile_image);
        headerTextView = menuView.findViewById(R.ViewIds.add_coworker_btn);
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(headerTextView);
        menuDrawer.setMenuView(menuView);
        menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
            // Drawer states 8 and 4 refresh the options and hide the keyboard; other states do
            // nothing.
            if (newState == 8 || newState == 4) {
                Utility.hideKeyboard(_instance.get());
                updateRightDrawerOptionsList(colleague, conv);
                addCoworkerView();
            }
        });
        listView = menuDrawer.findViewById(R.ViewIds.options_list_id);
        listView.setOnItemClickListener(_instance.get());
    }

    protected void setPresenceTextColor() {
        // For presence 2 the colour changes only when the text is "Offline"; any other text keeps
        // the current colour.
        if (colleague.presence != 2) {
            TextView statusView = chatHeaderView.findViewById(R.ViewIds.status_text);
            statusView.setTextColor(UiUtility.getTextColorForUserPresence(_instance.get(), colleague.presenceStr, colleague.presence));
        } else if (colleague.presenceStr.equalsIgnoreCase("Offline")) {
            TextView statusView = chatHeaderView.findViewById(R.ViewIds.status_text);
            statusView.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        }
    }

    protected void setProfileImage(EngageUser colleague) {
        if (colleague != null) {
            if (avatarView == null) {// fallback when the right drawer view has not been inflated yet
                final LayoutInflater factory = getLayoutInflater();
                final View textEntryView = factory.inflate(R.layout.compose_right_drawer, null);
                avatarView = textEntryView.findViewById(R.ViewIds.profile_image);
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
                avatarView = textEntryView.findViewById(R.ViewIds.profile_image);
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
}
