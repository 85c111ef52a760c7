package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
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
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * \class MAComposeScreen
 *       This activity class formulates and displays main compose UI.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IHttpResponseListener,
        ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener,
        IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener,
        IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener,
        OnComposeActionTouch, ReactionView.SelectedReactionListener {
    static final String TAG = MAComposeScreen.class.getSimpleName();
    /**
     * Weak reference to this activity.
     */
    protected WeakReference<MAComposeScreen> _instance;
    public MConversation conv;
    protected String colleagueFelixID;
    EmptyRecyclerView messageList;
    protected MessageListRecyclerView adapter;
    private ChatCustomEditText messageEditText;
    private TypingIndicatorHandler typingIndicatorHandler;


    View specialMenuView;
    private final Handler uiHandler;
    private int dragPosition;
    protected EngageUser colleague;
    private boolean needsReload;
    boolean isConversationLoaded;
    private MenuDrawer menuDrawer;
    private Runnable recordingTimeoutTask;
    private void updateAttachmentOptions() {
        // Does nothing until the special menu has been inflated. The click handlers point to the
        // activity held by the weak reference.
        if (specialMenuView != null) {
            // Setting 3 enables camera, gallery and file but dims giphy and clears its listener.
            // The talk entry is left in whatever state an earlier call gave it.
            if (Cache.messageSettings == 3) {
                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setOnClickListener(_instance.get());
                if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setOnClickListener(null);
                } else {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.GONE);
                }
            } else if (Cache.messageSettings == 1) {
                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setAlpha(0.5f);
            } else {
                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setOnClickListener(_instance.get());
                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setAlpha(1.0f);

                if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setOnClickListener(_instance.get());
                } else {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.GONE);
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
        final TextView txtTalk = specialMenuView.findViewById(R.ViewIds.txt_talk);
        MAThemeUtil.INSTANCE.setThemeColorTextWhiteSelector(txtTalk);
        TextAwesome imgTalk = specialMenuView.findViewById(R.ViewIds.talk_image);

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
            findViewById(R.ViewIds.messenger_empty_list_label).setVisibility(View.GONE);
            messageList.setEmptyView(findViewById(R.ViewIds.messenger_empty_list_label));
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
            TextView importantMessageHeader = (TextView) findViewById(R.ViewIds.important_message);


                // The banner uses the single-count text for one important message and the
                // multiple-count text for more. A count of zero or less falls back to the generic
                // text.
                if (this.conv != null && this.conv.hasImportantMessage == 1) {

                    findViewById(R.ViewIds.important_layout).setVisibility(View.VISIBLE);
                    if (this.conv != null) {
                        findViewById(R.ViewIds.important_layout).setOnClickListener(_instance.get());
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
                    findViewById(R.ViewIds.important_layout).setOnClickListener(null);
                    findViewById(R.ViewIds.important_layout).setVisibility(View.GONE);
                }


        } else {
            findViewById(R.ViewIds.important_layout).setOnClickListener(null);
            findViewById(R.ViewIds.important_layout).setVisibility(View.GONE);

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

        ((TextView) findViewById(R.ViewIds.presence_info_view)).setTextColor(getResources().getColor(R.color.black));
        // colleague must already be set, since its fields are read without a null check.
        findViewById(R.ViewIds.presence_info_container).setBackgroundColor(UiUtility.getBackgroundTextColorForUserPresence(_instance.get(), colleague.presenceStr, colleague.presence));
        if(EngageApp.getAppType() == 6 ){
            // For app type 6, a presence of 2 with activeAt of -1 replaces the usual presence
            // colour with the busy background.
            if(colleague.presence == 2 && colleague.activeAt == -1){
                findViewById(R.ViewIds.presence_info_container).setBackgroundColor(getResources().getColor(R.color.busy_bg_color));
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
        TextView txtMessageType = (TextView) findViewById(R.ViewIds.txt_msg_typ);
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
            sendMessage3(new String(msg.data), msg);
        }
    }

    private void resetRecordingUi() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.ViewIds.lyt_release_ro_send);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // -1 marks that no drag is in progress.
        dragPosition = -1;
        findViewById(R.ViewIds.lyt_delete_audio).setVisibility(View.GONE);
        findViewById(R.ViewIds.lyt_delete_video).setVisibility(View.GONE);

        findViewById(R.ViewIds.invisible_audio).setOnDragListener(null);
        findViewById(R.ViewIds.invisible_video).setOnDragListener(null);

        // New long-click listeners replace the earlier ones, so recording can start again after a
        // reset.
        findViewById(R.ViewIds.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener(null));
        findViewById(R.ViewIds.start_video_recording).setOnLongClickListener(new RecordingLongClickListener(null));

        findViewById(R.ViewIds.start_audio_recording).setAlpha(1.0f);
        findViewById(R.ViewIds.start_video_recording).setAlpha(1.0f);

        findViewById(R.ViewIds.wave).setVisibility(View.GONE);
        findViewById(R.ViewIds.lyt_audio_bubble).setVisibility(View.GONE);
        findViewById(R.ViewIds.lyt_video_bubble).setVisibility(View.GONE);

        ((ImageView) findViewById(R.ViewIds.start_audio_recording)).setImageResource(R.drawable.audio_talk);
        ((ImageView) findViewById(R.ViewIds.start_audio_recording)).clearColorFilter();

        ((ImageView) findViewById(R.ViewIds.start_video_recording)).setImageResource(R.drawable.video_talk);
        ((ImageView) findViewById(R.ViewIds.start_video_recording)).clearColorFilter();

        findViewById(R.ViewIds.img_drag).setVisibility(View.GONE);
        findViewById(R.ViewIds.txt_record_hint).setVisibility(View.VISIBLE);
        // Called again here because the label may have been hidden during recording.
        updateMessageTypeLabel();
        findViewById(R.ViewIds.start_video_recording).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.start_audio_recording).setVisibility(View.VISIBLE);

        findViewById(R.ViewIds.preview).setVisibility(View.INVISIBLE);
        findViewById(R.ViewIds.arrow_up).setVisibility(View.INVISIBLE);

        findViewById(R.ViewIds.transparent_bubble_view_video).setVisibility(View.GONE);
        findViewById(R.ViewIds.transparent_bubble_view_audio).setVisibility(View.GONE);

        findViewById(R.ViewIds.txt_release).setVisibility(View.VISIBLE);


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
                clearAttachment2();

                handleNewConversation2(attach.id);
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
        findViewById(R.ViewIds.decrypt_container_view).setVisibility(View.GONE);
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
}
