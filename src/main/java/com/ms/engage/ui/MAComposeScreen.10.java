package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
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
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

    static final String TAG = MAComposeScreen.class.getSimpleName();
    private final Handler uiHandler;
    protected View chatHeaderView;
    protected WeakReference<MAComposeScreen> _instance;
    private MenuDrawer menuDrawer;
    public MConversation conv;
    protected String convId;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    private Dialog activeDialog;

    private MediaRecorder mediaRecorder;
    private File audioFile;
    ActionMode actionMode;
    private boolean isRecording;
    private Chronometer recordingChronometer;

    protected MessageListRecyclerView adapter;
    protected boolean isDelete;

    private TextView headerTextView;

    boolean isPresenceInfoHidden;
    boolean isSelectionMode;

    private Runnable recordingTimeoutTask;
    Handler recordHandler;

    /**
     * Shows the confirmation for deleting either selected messages or the whole conversation; the
     * confirm button routes to offline undo, local removal, or a server delete request.
     */
    private void showDeleteMessagesDialog(boolean isConversationDelete) {
            activeDialog = UiUtility.getDialogBox(_instance.get(), null, R.string.str_delete_all, R.string.str_delete_all_comformation);
            activeDialog.findViewById(R.ViewIds.title).setVisibility(View.GONE);

            activeDialog.findViewById(R.ViewIds.message_txt).setPadding(Utility.convertPixelsToDP(20, _instance.get()),
                    Utility.convertPixelsToDP(20, _instance.get()),
                    Utility.convertPixelsToDP(20, _instance.get()),
                    Utility.convertPixelsToDP(10, _instance.get()));
            if(isConversationDelete) {
                ((TextView) activeDialog.findViewById(R.ViewIds.message_txt)).setText(getString(R.string.str_delete_all_comformation));
                ((Button)activeDialog.findViewById(R.ViewIds.signout_yes_btn_id)).setText(_instance.get().getString(R.string.str_delete_all));
            }
            else {
                ((Button)activeDialog.findViewById(R.ViewIds.signout_yes_btn_id)).setText(_instance.get().getString(R.string.str_delete));
                // The message text depends on the selection count: more than one selected uses the
                // plural wording, and one-to-one chats include the conversation name.
                if(adapter != null){
                    int toBeDeleteCount = adapter.getToBeDeleteMessage().size();

                    if(!conv.isGroup){
                        if(toBeDeleteCount > 1) ((TextView) activeDialog.findViewById(R.ViewIds.message_txt)).setText(String.format(getString(R.string.str_multi_delete_comformation), conv.name));
                        else ((TextView) activeDialog.findViewById(R.ViewIds.message_txt)).setText(String.format(getString(R.string.str_single_delete_comformation), conv.name));
                    }else{
                        if(toBeDeleteCount > 1) ((TextView) activeDialog.findViewById(R.ViewIds.message_txt)).setText(getString(R.string.str_grp_multi_delete_comformation));
                        else ((TextView) activeDialog.findViewById(R.ViewIds.message_txt)).setText(getString(R.string.str_grp_single_delete_comformation));
                    }
                }
            }

            activeDialog.setOnDismissListener(dialog -> {
                dialog.dismiss();
            });

            activeDialog.findViewById(R.ViewIds.signout_no_btn_id).setOnClickListener(v -> {
                activeDialog.dismiss();
            });

            activeDialog.findViewById(R.ViewIds.signout_yes_btn_id).setOnClickListener(v -> {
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
    private void renderHeaderContents2(final EngageUser colleague) {
        Log.d(TAG, "renderHeaderContents(colleague) BEGIN");
        if(chatHeaderView != null) {
            // initialize and set all properties of Chat Header
            TextView statusTextView = chatHeaderView.findViewById(R.ViewIds.status_text);
            if (colleague == null) {
                statusTextView.setVisibility(View.GONE);
                if(EngageApp.getAppType() == 6){
                    setRightDrawerPresenceText(View.GONE, "", null);
                }
            } else {
                //region CONV NAME Text
                if (conv != null && conv.name.length() != 0){
                    ((TextView) chatHeaderView.findViewById(R.ViewIds.conv_name_text)).setText(conv.name);
                }
                else{
                    ((TextView) chatHeaderView.findViewById(R.ViewIds.conv_name_text)).setText(colleague.name);

                }
                //endregion

                //region Status Text
                chatHeaderView.findViewById(R.ViewIds.progress_loader).setVisibility(View.GONE);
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
                    ((TextView) chatHeaderView.findViewById(R.ViewIds.conv_name_text)).setCompoundDrawables(null, null, myIcon, null);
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
                renderHeaderContents2(colleague);
                // The id is saved after rendering, even when the colleague is not in the cache and
                // the header is drawn with a null colleague.
                colleagueFelixID =  member.user.id;
            }
        }
    }

    private void stopAudioRecording3(boolean isCapture) {
        Log.d(TAG, "stopAudioRecording() - START ");
        try {
            if (mediaRecorder != null) {
                // The flag is cleared and the recorder released before the timeout callback is
                // removed, so a late timeout sees no active recording.
                isRecording = false;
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
}
