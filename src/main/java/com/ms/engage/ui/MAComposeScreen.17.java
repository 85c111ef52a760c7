package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.CommonHelpers;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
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
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

import org.jetbrains.annotations.NotNull;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity
        implements
        View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener,AdapterView.OnItemClickListener,IGotIMPushCallback,IPushNotifier,IHttpResponseListener,ITypingTimeoutListener,IGotColleagueDetailsNotifier,IFileUploadListener,
        IMsgAckUpdateNotifier,IMsgDeliveryStatusPollNotifier,IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch , ReactionView.SelectedReactionListener {
    static final String TAG = MAComposeScreen.class.getSimpleName();
    protected WeakReference<MAComposeScreen> _instance;
    EmptyRecyclerView messageList;
    protected MessageListRecyclerView adapter;

    protected EngageUser colleague;
    public MConversation conv;
    protected int index;
    public EngageUser mConUser;
    protected LinearLayoutManager linearLayoutManager;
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
                Message msg1 = mHandler.obtainMessage(2, -132, -132);
                mHandler.sendMessage(msg1);
            }
        }
    }

    private Dialog progressDialog;

    Toolbar toolbar;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetBehavior bottomSheetBehavior2;

    @Override
    public void hideComposeBtn() {
        findViewById(R.ViewIds.compose_btn).setAlpha(0);
    }


    protected PopupWindow popupWindow;

    LottieAnimationView lottieAnimationView;

    private TextView headerTextView;
    private MenuDrawer menuDrawer;
    ActionMode actionMode;
    Menu optionsMenu;
    ArrayList<Integer> selectedMenuItemIds;
    ArrayList<Integer> actionMenuItemIds;


    protected boolean isDelete;
    private boolean isAttachmentMode;

    protected void notifyRightDrawer() {
        if (this.menuDrawer == null) {
            return;
        }
        // 8: drawer open
        if (menuDrawer.getDrawerState() == 8) {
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
                    actionMenuItemIds.add(R.ViewIds.item_delete);
                    if (canEditGroup()) {
                        actionMenuItemIds.add(R.ViewIds.item_delete_All);
                    }
                    if (!actionMenuItemIds.contains(R.ViewIds.item_menu_delete)) {
                        actionMenuItemIds.add(R.ViewIds.item_menu_delete);
                    }
                }
                if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && canShareMessage(msgBox)) {
                    actionMenuItemIds.add(R.ViewIds.item_copy);
                    if (TextUtils.equals(msgBox.sender, Engage.felixId)) {
                        actionMenuItemIds.add(R.ViewIds.item_resend_message);
                    }
                }
                if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && Utility.isServerVersion15_5(_instance.get()) && ConfigurationCache.isChatReactionEnabled) {
                    actionMenuItemIds.add(R.ViewIds.item_reaction);
                    reactionMessage = msgBox;
                }
                if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && ((conv.isGroup && msgBox.messageAckType==1) || (msgBox.messageAckType == 3 && msgBox.sender.equalsIgnoreCase(Engage.felixId))) && (msgBox.ackStatus==2 || msgBox.ackStatus ==3)&& msgBox.haveIAcked){
                    actionMenuItemIds.add(R.ViewIds.item_info);
                }
                if(canExternalShareMessage(msgBox)) {
                    actionMenuItemIds.add(R.ViewIds.item_share);
                }
                if(isMessageAckedByMe(msgBox)) {
                    actionMenuItemIds.add(R.ViewIds.item_forward);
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
            actionMenuItemIds.add(R.ViewIds.item_delete);
            if (canEditGroup()) {
                actionMenuItemIds.add(R.ViewIds.item_delete_All);
            }
            if (!actionMenuItemIds.contains(R.ViewIds.item_menu_delete)) {
                actionMenuItemIds.add(R.ViewIds.item_menu_delete);
            }
        }
        // Copy and resend need exactly one selected message; resend is added only when the current
        // user sent it.
        if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && canShareMessage(msgBox)) {
            actionMenuItemIds.add(R.ViewIds.item_copy);
            if (TextUtils.equals(msgBox.sender, Engage.felixId)) {
                actionMenuItemIds.add(R.ViewIds.item_resend_message);
            }
        }
        // Reactions need one selected message, a server at version 15.5 or later and reactions
        // enabled; the message is kept as the reaction target.
        if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && Utility.isServerVersion15_5(_instance.get()) && ConfigurationCache.isChatReactionEnabled) {
            actionMenuItemIds.add(R.ViewIds.item_reaction);
            reactionMessage = msgBox;
        }
        if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && ((conv.isGroup && msgBox.messageAckType==1) || (msgBox.messageAckType == 3 && msgBox.sender.equalsIgnoreCase(Engage.felixId))) && (msgBox.ackStatus==2 || msgBox.ackStatus ==3) && msgBox.haveIAcked){
            actionMenuItemIds.add(R.ViewIds.item_info);
        }
        if(canExternalShareMessage(msgBox)){
            actionMenuItemIds.add(R.ViewIds.item_share);
        }
        if(isMessageAckedByMe(msgBox)) {
            actionMenuItemIds.add(R.ViewIds.item_forward);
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
    private View convMainLayout;
    private UploadTransaction uploadTransaction;
    private ActionMode.Callback actionModeCallback;
    boolean isSelectionMode;
    private boolean isComposeEnabled;
    private boolean isBackPressed;
    private EngageMMessage reactionMessage;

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

        if(v.getId()==R.ViewIds.ack_status_visibility_icon){
            isActivityPerformed=true;
            hideAttachmentPopup2();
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
                actionMenuItemIds.add(R.ViewIds.item_delete);
                if(canEditGroup()){
                    actionMenuItemIds.add(R.ViewIds.item_delete_All);
                }
                if(!actionMenuItemIds.contains(R.ViewIds.item_menu_delete)){
                    actionMenuItemIds.add(R.ViewIds.item_menu_delete);
                }

            }
            if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && this.canShareMessage(msgBox)) {
                actionMenuItemIds.add(R.ViewIds.item_copy);
                if (TextUtils.equals(msgBox.sender, Engage.felixId)) {
                    actionMenuItemIds.add(R.ViewIds.item_resend_message);
                }
            }
            if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && Utility.isServerVersion15_5(_instance.get()) && ConfigurationCache.isChatReactionEnabled) {
                actionMenuItemIds.add(R.ViewIds.item_reaction);
                reactionMessage = msgBox;
            }
            if(this.adapter!=null && this.adapter.getToBeDeleteMessage().size()==1 && ((conv.isGroup && msgBox.messageAckType==1) || (msgBox.messageAckType == 3 && msgBox.sender.equalsIgnoreCase(Engage.felixId))) && (msgBox.ackStatus==2 || msgBox.ackStatus ==3)&& msgBox.haveIAcked){
                actionMenuItemIds.add(R.ViewIds.item_info);
            }
            if(canExternalShareMessage(msgBox)) {
                actionMenuItemIds.add(R.ViewIds.item_share);
            }
            if(isMessageAckedByMe(msgBox)) {
                actionMenuItemIds.add(R.ViewIds.item_forward);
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
            ((ProjectDetailsView) getParent()).findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);
        }else {
            // The listener is attached to the main layout only on the first call, so it is not
            // registered again on every layout pass.
            if (convMainLayout == null) {
                convMainLayout = findViewById(R.ViewIds.oc_conv_main_layout);
                convMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(_instance.get());
            }
            int heightDiff = 0;
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            int resourceId1 = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resourceId1 > 0 ? getResources().getDimensionPixelSize(resourceId1) : 0;
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int statusBarHeight1 = statusBarHeight + navigationHeight;
            // the visible frame is shorter than the root view while the soft keyboard is up
            heightDiff = (convMainLayout.getRootView().getHeight() - (r.height() + statusBarHeight1));
            boolean isSoftKeyboardShown = heightDiff > 0;
            if (getParent() != null && getParent() instanceof ProjectDetailsView) {
                if (isSoftKeyboardShown)
                    ((ProjectDetailsView) getParent()).findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);
                else
                    ((ProjectDetailsView) getParent()).findViewById(R.ViewIds.compose_btn).setVisibility(View.VISIBLE);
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
            if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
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
                // 8: open, 4: opening
                if((state == 8) || (state == 4)) {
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
                hideAttachmentPopup2();
            }
        }
        Log.d(TAG, "onNewIntent() END");
    }


}
