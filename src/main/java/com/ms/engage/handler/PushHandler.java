/*
 * Receives decoded push payloads as HashMaps and applies them to the app's shared static caches
 * (Cache, FeedsCache, MAConversationCache, MAColleaguesCache, MATeamsCache) and to preferences.
 * gotPush is the entry point: a "code" key leads to session recovery or conversation permission
 * updates, a "pushType" key is routed through dispatchPush to per-type handlers for feeds,
 * comments, attachments, chat messages, acks, presence and read state, and any other payload only
 * updates the notifyOnMobileCount badge. Most handlers return a boolean that gotPush keeps as its
 * "show a notification" decision. Afterwards gotPush forwards the map to the IPushNotifier and to
 * PushService.showNotification. Chat pushes go through processIM, which writes the message and the
 * IM listener back into the map and posts the listener call onto the current activity's handler
 * under imPushLock.
 */
package com.ms.engage.handler;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.Crypto;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SendMail;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICacheModifiedListener only by forwarding to PushService. Most hooks (processIM,
 * login, showNotification, getMessageFromConversation and others) are protected and are called
 * through this object, so a subclass can override them.
 */
public class PushHandler implements ICacheModifiedListener {
    /**
     * Static monitor held while a chat push is delivered to the IM listener and the chat badge is
     * refreshed. It is public and static, so any class can synchronise on the same object.
     */
    public static Object imPushLock = new Object();
    /**
     * Filled lazily by getInstance. login() also passes this field, not this, as the second
     * argument of Utility.login. A subclass that stores its own instance here before the first
     * getInstance call is the object getInstance returns.
     */
    protected static PushHandler _instance = null;
    /**
     * Set through setGotIMListener. processIM copies the value current at that moment into the
     * payload map, so a later change does not affect a message that is already posted for
     * delivery.
     */
    public IGotIMPushCallback gotImListener;

    /**
     * Creates the handler on the first call and returns the same object on every later call while
     * the field stays set.
     */
    public static PushHandler getInstance() {
        if (_instance == null) {
            _instance = new PushHandler();
        }
        return _instance;
    }

    /**
     * Called from dispatchPush for push types 7 and 11, with the push type passed as subType. It
     * always returns false, so gotPush shows no system notification for these pushes. Any sound or
     * alert for a chat message comes from vibrateOrPlaySound instead. Cache updates happen on the
     * calling thread; only the listener call is moved to the activity's handler.
     */
    protected boolean processIM(HashMap hm, int subType, Context applicationContext) {
        EngageMMessage msg = null;
        // 11 is the typing text push
        if (subType != 11) {
            // Device-control sub-types are checked before any conversation is touched. Each of the
            // three handled values returns at once, so no message is added. With a null context
            // these sub-types fall through to normal message handling.
            if (hm.containsKey("msgSubType")) {
                String msgSubType = CommonHelpers.valueAsString(hm, "msgSubType", CommonHelpers.newBuilder(""));
                if (applicationContext != null) {
                    if (msgSubType.equalsIgnoreCase("WP")) {
                        // WP hands the context and the shared response handler from
                        // getIHttpTransactionListener to Utility.clearDataOnDeviceWipeoutWithApi.
                        Utility.clearDataOnDeviceWipeoutWithApi(applicationContext, getIHttpTransactionListener(), "WP");
                        return false;
                    } else if (msgSubType.equalsIgnoreCase("DP")) {
                        // DP goes through Utility.logoutOnDeviceDisabledWithApi with the same
                        // response handler.
                        Utility.logoutOnDeviceDisabledWithApi(applicationContext, getIHttpTransactionListener(), "DP");
                        return false;
                    } else if (msgSubType.equalsIgnoreCase("DL")) {
                         // DL calls SendMail's doInBackground directly, so it runs synchronously
                         // on the thread that is handling the push.
                         new SendMail(applicationContext).doInBackground();
                        return false;
                    }
                }
            }

            // Adds the pushed message to its conversation in MAConversationCache through
            // getMessageFromConversation. The result is null when the cache produced no message.
            msg = getMessageFromConversation(hm);
            Log.d("PushHandler", "run() : processing msg : " + msg);


            // Runs even when msg is null, so the unread conversation count and the video preview
            // fields in the map are applied in every case.
            setCounter(hm, msg);
            // A message of type 3 skips the typing cleanup, the ack, the last-message update and
            // the sound. It is still written into the map below, so the listener receives it.
            if (msg != null || hm.containsKey("iq")) {
                if (msg != null && msg.type != 3) {
                    if (msg.conv != null) {
                        // A message from a sender ends that sender's typing entry on the
                        // conversation. typingString is reset to null together with the entry.
                        if (msg.conv.typingTable.containsKey(msg.sender)) {
                            msg.conv.typingTable.remove(msg.sender);
                            msg.conv.typingString = null;
                        }
                        // The acknowledgement is sent only while the app is not minimized, as read
                        // from preferences. The settings are read through the application
                        // instance, so no activity is needed.
                        SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get());
                        // The preference defaults to false, so an ack is sent when isMinimized was
                        // never stored.
                        boolean isMin = settings.getBoolean("isMinimized", false);
                        Log.w("PH", "min-- " + isMin);
                        if (!isMin) {

                            CommonHelpers.logAppended(CommonHelpers.newBuilder("doInBackground : msg.sender : "), msg.sender, "ChatRenderProcessor");
                            // An open conversation is acknowledged with code "F" and any other
                            // with "D". Both carry the sender ("0" when null), id, guid,
                            // conversation id and msgID, with an empty string for each key that is
                            // missing from the map.
                            boolean isOpenConversation = msg.conv.isOpen;
                            CommonHelpers.logWithValue("doInBackground : hm : ", hm, "ChatRenderProcessor");
                            if (isOpenConversation) {
                                // The conversation is cast to MModel only to read its id field.
                                Utility.sendFullAck(msg.sender != null ? msg.sender : "0", hm.containsKey("id") ? (String) hm.get("id") : "", "F", hm.containsKey("guid") ? (String) hm.get("guid") : "", ((MModel) msg.conv).id, hm.containsKey("msgID") ? (String) hm.get("msgID") : "");
                            } else {
                                Utility.sendFullAck(msg.sender != null ? msg.sender : "0", hm.containsKey("id") ? (String) hm.get("id") : "", "D", hm.containsKey("guid") ? (String) hm.get("guid") : "", ((MModel) msg.conv).id, hm.containsKey("msgID") ? (String) hm.get("msgID") : "");
                            }
                        }
                    }

                    if (msg.conv != null) {
                        // lastMessage is replaced only when the conversation already has a last
                        // message or loaded messages, so a conversation with neither is left
                        // unchanged. Sub-types 13, 18 and 19 never become the last message.
                        if (msg.conv.lastMessage != null || !msg.conv.convers.isEmpty()) {
                            if (msg.subType != 13 && msg.subType != 19 && msg.subType != 18) {
                                msg.conv.lastMessage = msg;

                                // ConfigurationCache.isNewChatNotification is raised only for
                                // messageAckType 1, and only together with the lastMessage update
                                // above.
                                if (msg.messageAckType == 1) {
                                    ConfigurationCache.isNewChatNotification = true;
                                }
                            }
                        }
                    }
                    // Hands the whole map to PushService.showNotification through
                    // vibrateOrPlaySound, once for each message of any type other than 3.
                    vibrateOrPlaySound(hm);
                }
                // Storing the message and the listener in the payload map is how the code below
                // learns that there is something to deliver. When no message was produced the
                // listener is not called; an "iq" push then only refreshes the chat badge.
                hm.put("message", msg);
                // PushHandler.this is the same object as this here.
                hm.put("listener", PushHandler.this.gotImListener);
            }
        } else {
            // Typing pushes only add typing text. getTypingTextMessage returns null when
            // PushService is not running, and then nothing is delivered.
            msg = getTypingTextMessage(hm);
            Log.d("PushHandler", "run() : processing msg : " + msg);
            if (msg != null) {
                hm.put("message", msg);
                hm.put("listener", PushHandler.this.gotImListener);
            }
        }

        Log.d("PushHandler", CommonHelpers.newBuilder("run() : hm.containsKey(message) : ").append(hm.containsKey("message")).toString());
        if (hm.containsKey("message")) {
            // Values are copied into final locals so the posted Runnable can read them after
            // processIM has returned.
            final EngageMMessage message = (EngageMMessage) hm.get("message");
            final Object listener = hm.get("listener");

            Log.d("PushHandler", CommonHelpers.newBuilder("run() : hm.get(listener) ").append(hm.get("listener")).toString());

            // Delivery needs a current activity that UiUtility.isActivityAlive accepts. Without
            // one the caches are already updated, but neither gotIM nor updateChatNotifUI runs for
            // this push.
            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                if (UiUtility.isActivityAlive(BaseActivity.baseIntsance.get())) {
                    // Posting to the activity's mHandler moves the callback onto that handler's
                    // thread; processIM returns false before the callback runs.
                    BaseActivity.baseIntsance.get().mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The lock covers both the listener call and the badge refresh, so two
                            // deliveries never interleave.
                            synchronized (imPushLock) {
                                if (listener != null && message != null) {
                                    Log.d("PushHandler", "run() : call gotIM");
                                    ((IGotIMPushCallback) listener).gotIM(message);
                                }
                                // The activity reference is read again inside the Runnable, so the
                                // badge refresh targets whichever activity is current when the
                                // callback runs, not the one that was checked above.
                                if (BaseActivity.baseIntsance.get() instanceof EngageBaseActivity) {
                                    ((EngageBaseActivity) BaseActivity.baseIntsance.get()).updateChatNotifUI();
                                }
                            }
                        }
                    });
                }
            }
        }
        return false;
    }

    protected boolean processTypingText(HashMap hm) {
        return false;
    }

    /**
     * Handles one decoded push payload. Payloads are told apart by key, tested in this order:
     * "code" for server status codes, "pushType" for content pushes, and otherwise a bare
     * unread-count update. A null or empty map does nothing. Every exception is caught and printed
     * at the end, so a malformed field stops handling of that push while the updates made before
     * it stay in place.
     */
    public void gotPush(HashMap hm, Context applicationContext, IRefreshListener refreshListener, IPushNotifier notifier) {

        // Starts true. Only dispatchPush's result or the boot-time branch assign it, and it gates
        // showNotification in both notifier branches below.
        boolean shouldShowNotif = true;
        try {
            if (hm != null && hm.size() > 0) {

                SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(applicationContext);
                // Defaults to true. Session recovery, subscription setup and own-presence storage
                // below run only when the stored value is false.
                boolean last_logged_in = settings.getBoolean("last_logged_in", true);

                if (hm.containsKey("code")) {


                    // code is cast to String with no null check. A null value throws inside the
                    // try block and is only printed.
                    String code = (String) hm.get("code");
                    // These four codes trigger session recovery, and only when last_logged_in is
                    // false.
                    if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                        String text = (String) hm.get("text");

                        if (!last_logged_in) {


                            boolean isGoogleSSC = settings.getBoolean("is_google_login",false);
                            boolean canImplicitLogin = settings.getBoolean("can_implicit_login", true);
                            // Forced logout happens when implicit login is disallowed or the
                            // is_google_login flag is set; otherwise a silent re-login runs. With
                            // neither key stored, can_implicit_login defaults to true and
                            // is_google_login to false, so the re-login path is taken.
                            if (!canImplicitLogin || isGoogleSSC) {
                                if ((BaseActivity.baseIntsance != null) && BaseActivity.baseIntsance.get() != null) {
                                    // Logout needs a live activity reference; without one these
                                    // codes have no effect.
                                    Utility.logoutOnDeviceDisabled(BaseActivity.baseIntsance.get(),Cache.responseHandler, "");
                                }
                            } else {
                                // Cache.isHTTPFallback is cleared and the refresh listener's
                                // loggingIn is called before login starts.
                                Cache.isHTTPFallback = false;
                                if (refreshListener != null) {
                                    refreshListener.loggingIn();
                                }
                                login(applicationContext);
                            }
                        }
                    } else if (code.equalsIgnoreCase("CONV_003")) {
                        // For CONV_003, "from" holds the conversation id and "id" the message id.
                        // The message is marked ackStatus 1. If imPermission is not yet one of the
                        // two admin-only constants, it becomes ONLY_ADMIN, conversations are
                        // requested again from offset 0 and the notifier gets the map. A
                        // conversation that is already admin-only gets only the ack update.
                        String conversationId = (String) hm.get("from");
                        String messageId = (String) hm.get("id");
                        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                        if (conv != null) {
                            // The message is fetched as EngageMMessage but only ackStatus from
                            // MMessage is written.
                            MMessage message = (EngageMMessage) conv.getMessageById(messageId);
                            if (message != null) {
                                message.ackStatus = 1;
                            }

                            // The permission is compared case-insensitively with both constants
                            // before it is overwritten, so ONLY_ADMIN_GROUP_CREATOR is never
                            // downgraded to ONLY_ADMIN.
                            if (!conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && !conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                                conv.imPermission = Constants.ONLY_ADMIN;
                                if (BaseActivity.baseIntsance != null) {
                                    if (BaseActivity.baseIntsance.get() != null) {
                                        // The current activity is passed both as the context and
                                        // as the listener of the conversations request.
                                        RequestUtility.sendOCGetConversationsRequest(BaseActivity.baseIntsance.get(), 0, BaseActivity.baseIntsance.get(), "0", Utility.getresponseHandler());
                                    }
                                }
                                if (notifier != null) {
                                    notifier.gotPush(hm);
                                }
                            }
                        }
                    } else if (code.equalsIgnoreCase("CONV_004")) {
                        // CONV_004 follows the same flow as CONV_003, but applies it to
                        // importantMsgPermission instead of imPermission.
                        String conversationId = (String) hm.get("from");
                        String messageId = (String) hm.get("id");
                        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                        if (conv != null) {
                            MMessage message = (EngageMMessage) conv.getMessageById(messageId);
                            if (message != null) {
                                message.ackStatus = 1;
                            }

                            // As above, a conversation whose important-message permission is
                            // already admin-only gets only the ack and no request or notifier
                            // call.
                            if (!conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && !conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                                conv.importantMsgPermission = Constants.ONLY_ADMIN;
                                if (BaseActivity.baseIntsance != null) {
                                    if (BaseActivity.baseIntsance.get() != null) {
                                        RequestUtility.sendOCGetConversationsRequest(BaseActivity.baseIntsance.get(), 0, BaseActivity.baseIntsance.get(), "0", Utility.getresponseHandler());
                                    }
                                }
                                if (notifier != null) {
                                    notifier.gotPush(hm);
                                }
                            }
                        }
                    }
                } else if (hm.containsKey("pushType")) {

                    // pushType is unboxed from an Integer. A String or other type stored under
                    // this key throws ClassCastException, which the outer catch prints.
                    int pushType = (Integer) hm.get("pushType");

                    // A pushType -1 push while logged out after a device reboot only starts
                    // PushService's DB thread and suppresses the notification. The state check
                    // keeps start from running twice, since starting a Thread a second time throws
                    // IllegalThreadStateException. Every other case goes through dispatchPush.
                    if (pushType == -1 && !last_logged_in && PushService.getPushService().deviceReboot) {
                        Log.d("PushHandler", "gotPush() - starting DB thread...");
                        if (PushService.getPushService().dbThread.getState() == Thread.State.NEW) {
                            PushService.getPushService().dbThread.start();
                        }
                        shouldShowNotif = false;
                    } else {
                        shouldShowNotif = dispatchPush(hm, applicationContext);
                    }

                    // The rest of the session handling runs only while last_logged_in is false,
                    // whatever dispatchPush returned.
                    if (!last_logged_in) {
                        if (pushType == -1) {
                            settings = PulsePreferencesUtility.INSTANCE.get(applicationContext);
                            // The last known presence (default "Online") is staged as
                            // self_presence before the subscription details are applied.
                            String lastKnownPresence = settings.getString("last_known_presence_status", "Online");

                            Log.d("PushHandler", "gotPush() - TYPE : " + pushType + " .. Set LAST_KNOWN_PRESENCE_STATUS ..." + lastKnownPresence);

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("self_presence", lastKnownPresence);

                            // connect_uri carries the push endpoint. When it is non-blank and does
                            // not contain "Https" (a case-sensitive check), it is split into URL
                            // and port, and both are stored in Engage and in preferences.
                            String pushPortURL = (String) hm.get("connect_uri");
                            Log.d("PushHandler", "gotPush() : pushPortURL " + pushPortURL);
                            Log.d("PushHandler", "gotPush() : lastPresence " + lastKnownPresence);
                            if (pushPortURL != null && pushPortURL.trim().length() > 0) {
                                if (!pushPortURL.contains("Https")) {


                                    // decodeString's first element becomes the URL and its second
                                    // the port. A result with fewer than two elements makes
                                    // elementAt throw, which ends handling of this push in the
                                    // outer catch.
                                    Vector v = Utility.decodeString(pushPortURL);
                                    Engage.pushUrl = (String) v.elementAt(0);

                                    String port = (String) v.elementAt(1);

                                    // An empty port falls back to 8089. A non-numeric one throws
                                    // NumberFormatException before push_port is staged.
                                    if (port != null && port.trim().length() > 0) {
                                        Engage.pushPort = Integer.parseInt(port);
                                    } else {
                                        Engage.pushPort = Integer.parseInt("8089");
                                    }
                                    editor.putInt("push_port", Engage.pushPort);

                                    editor.putString("push_url", Engage.pushUrl);
                                }
                                // Custom presence and custom status are applied whenever
                                // connect_uri is non-blank, including an Https URI whose URL and
                                // port were not stored.
                                handleCustomPresence(hm);

                                MAColleaguesCache.handleCustomStatus(hm, Engage.felixId);
                            }
                            // commit is synchronous, so the reads below see the new value.
                            // handleCustomPresence commits self_presence "Online" through its own
                            // editor before this point, so this commit then writes
                            // lastKnownPresence over it.
                            editor.commit();
                            settings = PulsePreferencesUtility.INSTANCE.get(applicationContext);
                            // Both reads use the same key and differ only in their default
                            // ("Online" or "Offline"). Since the key was just committed, both
                            // normally hold lastKnownPresence.
                            String selfPresenceStr = settings.getString("self_presence", "Online");
                            String presence = settings.getString("self_presence", "Offline");

                            if (!presence.equals("Offline") && BaseActivity.baseIntsance != null) {
                                BaseActivity.baseIntsance.get();
                            }

                            // Marks the push subscription as established in the shared Cache.
                            Cache.isPushSubscribedSuccessfully = true;
                            Log.w("PH", "gotPush() fromsocketerror:" + Cache.fromSocketError + Cache.isHTTPFallback);
                            // In HTTP fallback mode, unless the fallback came from a socket error,
                            // handlePushAndAutorefresh is called with the self presence and the
                            // application context.
                            if (Cache.isHTTPFallback && !Cache.fromSocketError) {
                                Utility.handlePushAndAutorefresh(selfPresenceStr, null, EngageApp.baseAppIntsance.get().getApplicationContext());
                            }
                            if ((BaseActivity.baseIntsance != null) && BaseActivity.baseIntsance.get()!=null) {
                                settings = PulsePreferencesUtility.INSTANCE.get(applicationContext);
                                // Message status checking starts only outside fallback mode, and
                                // only while an activity reference is live.
                                if (!Cache.isHTTPFallback) {
                                    PushService.getPushService().startMessageStatusChecking();
                                }
                            }
                        } else if (pushType == 8) {

                            // A presence push while logged out is stored only when it is about the
                            // user (from equals felixId, case-insensitive) and show is neither 2
                            // nor 6. show is parsed with parseInt, so a missing value throws and
                            // skips the rest of gotPush.
                            settings = PulsePreferencesUtility.INSTANCE.get(applicationContext);

                            String sender = (String) hm.get("from");

                            int presence = Integer.parseInt((String) hm.get("show"));

                            if (Engage.felixId.equalsIgnoreCase(sender)) {
                                if (presence != 2 && presence != 6) {
                                    String myPresence = Utility.getMyPresenceStringFromValue(presence);

                                    Log.d("PushHandler", "gotPush() - TYPE : " + pushType + " .. Set presence from server presence status ..." + myPresence + " presence " + presence);

                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("self_presence", myPresence);
                                    // storeMyLastKnownPresence writes into the same editor, so
                                    // both values land in the single commit that follows.
                                    Cache.getInstance().storeMyLastKnownPresence(editor, myPresence);
                                    editor.commit();
                                }
                            }
                        }
                    }

                    // Feed and chat push types refresh the chat badge when the current activity is
                    // an EngageBaseActivity.
                    if ((pushType == 1 || pushType == 3 || pushType == 13 || pushType == 14 ||
                            pushType == 15 || pushType == 2 || pushType == 4
                            || pushType == 16) && BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() instanceof EngageBaseActivity) {
                        ((EngageBaseActivity) BaseActivity.baseIntsance.get()).updateChatNotifUI();
                    }

                    // With a notifier, types 1 and 3 reach notifier.gotPush only when an activity
                    // reference is live, then a notification is shown; both steps need
                    // shouldShowNotif. Every other type reaches notifier.gotPush unless it is a
                    // self-presence push with show 2 or 6, and then shows a notification when
                    // allowed.
                    if (notifier != null) {
                        if (pushType == 1 || pushType == 3) {
                            if (shouldShowNotif) {
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null) {
                                    notifier.gotPush(hm);
                                }
                                showNotification(hm);
                            }
                        } else {
                            // show is parsed again for any push type that carries it, so the
                            // self-presence filter applies regardless of pushType, and a
                            // non-numeric show throws before the notifier is called.
                            if (hm.containsKey("show")) {
                                String sender = (String) hm.get("from");
                                int presence = Integer.parseInt((String) hm.get("show"));

                                if (Engage.felixId.equalsIgnoreCase(sender)) {
                                    if (presence != 2 && presence != 6) {
                                        notifier.gotPush(hm);
                                    }
                                } else {

                                    notifier.gotPush(hm);
                                }
                            } else {
                                notifier.gotPush(hm);
                            }
                            if (shouldShowNotif) {
                                showNotification(hm);
                            }
                        }
                    } else if (shouldShowNotif) {
                        boolean isOwnPost = false;
                        if (pushType == 1 || pushType == 3) {
                            Object fromUserObj = hm.get("fromUser");
                            if (null != fromUserObj && ((String) fromUserObj).equalsIgnoreCase(Engage.felixId)) {
                                isOwnPost = true;
                            }
                        }
                        if (!isOwnPost) {
                            showNotification(hm);
                        }
                    }
                } else {
                    // A payload with neither code nor pushType is only read for
                    // notifyOnMobileCount. The parsed value replaces Cache.allUnreadNotifyCount
                    // and the notifier's counts are refreshed. A non-numeric value throws and is
                    // printed below.
                    if (hm.containsKey("notifyOnMobileCount")) {
                        Integer notifyCount = Integer.parseInt((String) hm.get("notifyOnMobileCount"));
                        if (notifyCount != null) {
                            Log.d("PushHandler", "notifyOnMobileCount::" + notifyCount);
                            Cache.allUnreadNotifyCount = notifyCount;
                            if (Cache.notifier != null)
                                Cache.notifier.updateCounts();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Every failure inside gotPush ends here; cache and preference updates made before the
            // failure are not rolled back.
            ex.printStackTrace();
        }
        Log.d("PushHandler", "gotPush() - end");
    }

    /**
     * Forwards to the running PushService and returns its response, or null when no service
     * exists.
     */
    @Override
    public MResponse cacheModified(MTransaction tran) {
        if (PushService.getPushService() != null) {
            return PushService.getPushService().cacheModified(tran);
        }
        return null;
    }

    /**
     * Notifications are shown through PushService; nothing is shown while the service is not
     * running.
     */
    protected void showNotification(HashMap hm) {
        if (PushService.getPushService() != null) {
            PushService.getPushService().showNotification(hm);
        }
    }

    /**
     * Calls the same PushService.showNotification as showNotification, with the same map, when the
     * service exists.
     */
    protected void vibrateOrPlaySound(HashMap hm) {
        if (PushService.getPushService() != null) {
            PushService.getPushService().showNotification(hm);
        }
    }

    /**
     * Passes the static instance as the second argument of Utility.login, with null as the third.
     */
    protected void login(Context applicationContext) {
        Utility.login(applicationContext, _instance, null);
    }

    /**
     * Hands the map and the running PushService, which may be null, to
     * MAConversationCache.addPushedMessageToConversation, and returns the message it produces.
     */
    protected EngageMMessage getMessageFromConversation(HashMap hm) {
        return MAConversationCache.getInstance().addPushedMessageToConversation(hm, PushService.getPushService());
    }

    /**
     * Returns null when PushService is not running, which leaves the typing push undelivered;
     * otherwise the service's application context goes to the conversation cache.
     */
    protected EngageMMessage getTypingTextMessage(HashMap hm) {
        Log.d("PushHandler", "getTypingTextMessage : BEGIN");
        if (PushService.getPushService() != null) {
            return MAConversationCache.getInstance().addTypingTextToConversation(hm, PushService.getPushService().getApplicationContext());
        }
        return null;
    }

    /**
     * Applies two optional parts of a chat payload: a new total unread conversation count, and,
     * for VCC pushes, the preview URLs of the message's file. Both parts can apply to one push.
     */
    protected void setCounter(HashMap hm, EngageMMessage msg) {

        Log.d("PushHandler", "setCounter : BEGIN");

        if (hm.containsKey("count")) {
            // count is turned into text through the builder before parsing, so both String and
            // numeric map values work; for example an Integer 5 becomes "5" and then 5. A
            // non-numeric value throws NumberFormatException to the caller.
            Integer count = Integer.parseInt(CommonHelpers.newBuilder("").append(hm.get("count")).toString());
            if (count != null) {
                // The in-memory count is set before addConvUnreadCountToPref runs, and the
                // notifier's counts are refreshed after both.
                MAConversationCache.getInstance().convUnreadCount = count;
                Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
                if (Cache.notifier != null)
                    Cache.notifier.updateCounts();
            }
        }

        if (hm.containsKey("msgSubType")) {
            // msgSubType is cast to String here, so a value of another type throws
            // ClassCastException.
            String msgSubType = (String) hm.get("msgSubType");

            if (msgSubType.equalsIgnoreCase("VCC")) {
                String conversationId = CommonHelpers.valueAsString(hm, "to", CommonHelpers.newBuilder(""));
                // "to" must name a conversation; an empty value and the literal text "null" are
                // both rejected.
                if (conversationId.length() != 0 && !conversationId.equalsIgnoreCase("null")) {

                    // The conversation lookup only gates the update; the fields are written on
                    // msg, not on a message looked up in the conversation.
                    MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                    if (conv != null) {
                        String msgId = CommonHelpers.newBuilder("").append(hm.get("msgID")).toString();
                        if (msg != null) {
                            if (msg.mfile != null) {
                                String previewMediumUrl = CommonHelpers.valueAsString(hm, "preview_medium", CommonHelpers.newBuilder(""));
                                // docPreviewUrl is replaced unconditionally, while videoMobileURL
                                // is replaced only by a non-empty value other than the text
                                // "null".
                                msg.mfile.docPreviewUrl = previewMediumUrl;
                                if (hm.containsKey("videoURLMobile")) {
                                    String mblVideoUrl = CommonHelpers.valueAsString(hm, "videoURLMobile", CommonHelpers.newBuilder(""));
                                    if (mblVideoUrl.length() != 0 && !mblVideoUrl.equalsIgnoreCase("null")) {
                                         msg.mfile.videoMobileURL = mblVideoUrl;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Later processIM calls pick up this value; a message already posted for delivery keeps the
     * listener it was given.
     */
    public void setGotIMListener(IGotIMPushCallback gotImListener) {
        Log.d("PushHandler", "setGotIMListener()gotImListener " + gotImListener);
        this.gotImListener = gotImListener;

        Log.d("PushHandler", CommonHelpers.newBuilder("setGotIMListener()this.gotImListener ").append(PushHandler.this.gotImListener).toString());

    }

    /**
     * Shared response handler used for the wipe and disable calls in processIM. A subclass can
     * override it to return another listener.
     */
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

    /**
     * Applies the attachmentsList entries of a feed or comment push to FeedsCache. An "add" entry
     * builds an Attachment and attaches it to the feed (commentID "-1") or to the comment. A
     * "delete" entry removes it by id. Entries with any other action, or none, are skipped.
     */
    private void addDeleteAttachments(HashMap hm, String feedID, String commentID) {
        CommonHelpers.logWithValue("addDeleteAttachments - begin -", hm, "PushService");
        if (hm != null && hm.get("attachmentsList") != null) {
            ArrayList attachList = (ArrayList) hm.get("attachmentsList");
            int size = attachList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    try {
                        // Each entry is expected to be a HashMap. Any exception, such as a wrong
                        // type or a non-numeric size, stops the loop, so the entries after it are
                        // not applied.
                        HashMap attachmentHashMap = (HashMap) attachList.get(i);
                        if (attachmentHashMap != null) {
                            String action = (String) attachmentHashMap.get("action");

                            int attachmentSize = 0;
                            if (attachmentHashMap.containsKey("size")) {
                                // size is parsed from a String; without the key the attachment
                                // size stays 0.
                                attachmentSize = Integer.parseInt((String) attachmentHashMap.get("size"));
                            }

                            if ("add".equalsIgnoreCase(action)) {
                                String ID = (String) attachmentHashMap.get("id");
                                String name = Utility.decodeUnicode((String) attachmentHashMap.get("fileName"));
                                String shortURL = (String) attachmentHashMap.get("shortUrl");
                                // The creation time is the local clock at handling time, not a
                                // value from the push.
                                long t = System.currentTimeMillis();

                                Attachment attachment = null;

                                attachment = new Attachment(ID, feedID, commentID, name, attachmentSize, shortURL, t);

                                // previewURL2 takes priority for the main preview, while
                                // smallPreviewURL comes from previewURL alone. With both keys
                                // present, previewURL holds the converted previewURL2 and
                                // smallPreviewURL the converted previewURL.
                                if (attachmentHashMap.containsKey("previewURL2")) {
                                    String previewURL = (String) attachmentHashMap.get("previewURL2");
                                     attachment.previewURL = Utility.convertToHDImage(previewURL);
                                } else if (attachmentHashMap.containsKey("previewURL")) {
                                    String previewURL = (String) attachmentHashMap.get("previewURL");
                                     attachment.previewURL = Utility.convertToHDImage(previewURL);
                                }

                                if (attachmentHashMap.containsKey("previewURL")) {
                                     attachment.smallPreviewURL = Utility.convertToHDImage((String) attachmentHashMap.get("previewURL"));
                                }

                                // An empty repositoryType is turned into null. In that case a
                                // shortUrl that is non-empty and not "null" replaces the main
                                // preview URL.
                                if (attachmentHashMap.containsKey("repositoryType")) {
                                     attachment.repositoryType = (String) attachmentHashMap.get("repositoryType");
                                    if (attachment.repositoryType != null && attachment.repositoryType.length() == 0) {
                                         attachment.repositoryType = null;
                                        if (attachmentHashMap.containsKey("shortUrl")) {

                                            String previewURL = "" + attachmentHashMap.get("shortUrl");
                                            if (previewURL.length() != 0 && !previewURL.equalsIgnoreCase("null")) {
                                                 attachment.previewURL = Utility.convertToHDImage(previewURL);
                                            }
                                        }
                                        // Only when Utility.getStorageLocation equals the literal
                                        // compared here, an mlink containing /mlink/file gives the
                                        // attachment a new id. The last path segment is passed to
                                        // getBase64DecodedString; for ".../mlink/file/abc" the
                                        // segment is "abc".
                                        if( EngageApp.baseAppIntsance != null &&  EngageApp.baseAppIntsance.get() != null &&  Utility.getStorageLocation( EngageApp.baseAppIntsance.get()).equals("Box")) {
                                            if(attachmentHashMap.containsKey("mlink")) {
                                                // Concatenating with an empty string turns a missing
                                                // value into the text "null", which the
                                                // equalsIgnoreCase test then rejects.
                                                String mlinkURL = ""+ attachmentHashMap.get("mlink");
                                                if(mlinkURL != null && !mlinkURL.equalsIgnoreCase("null")) {
                                                    if(mlinkURL.contains("/mlink/file")) {
                                                        String id = mlinkURL.substring(mlinkURL.lastIndexOf('/')+1, mlinkURL.length());
                                                         attachment.id =  Utility.getBase64DecodedString(id);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                if (attachmentHashMap.containsKey("videoURLMobile")) {
                                     attachment.videoURLMobile = (String) attachmentHashMap.get("videoURLMobile");
                                }
                                if (attachmentHashMap.containsKey("contentType")) {
                                     attachment.contentType = (String) attachmentHashMap.get("contentType");
                                }

                                // "-1" marks a feed-level attachment: handleNewFeedPush passes it,
                                // while handleNewCommentPush passes the comment id.
                                if (commentID.equals("-1")) {
                                    FeedsCache.getInstance().addAttachmentToFeed(attachment, feedID);
                                } else {
                                    FeedsCache.getInstance().addAttachmentToComment(attachment, feedID, commentID);
                                }
                            } else if ("delete".equalsIgnoreCase(action)) {
                                String attachID = (String) attachmentHashMap.get("id");
                                // Delete passes the comment id through unchanged, so FeedsCache
                                // receives "-1" for a feed-level delete.
                                FeedsCache.getInstance().deleteAttachment(feedID, commentID, attachID);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }

        }
        Log.d("PushService", "addDeleteAttachments - end -");
    }

    /**
     * Copies the server's unread counters from a feed push into Cache. A nonzero count is applied
     * in every case, while a zero is applied only when both firstLoginSuccessful and the
     * server-version check hold. For example, privateMessageCount "0" while no activity reference
     * exists leaves Cache.dirMsgFeedCount untouched, while "3" sets it to 3.
     */
    private void setFeedCounter(HashMap hm) {


         // A null or empty map leaves every counter unchanged.
         if (hm == null || hm.isEmpty())
            return;
        boolean isFireALarmFixApplied;
        boolean firstLoginSuccessful = false;
        // A non-null activity reference is taken as proof that a login has succeeded. The server
        // version is read through the application instance, as the reference may be cleared.
        if (BaseActivity.baseIntsance != null) {
            firstLoginSuccessful = true;
            // The version check is the second condition for applying zero counts; without an
            // activity reference it is not called and the flag stays false.
            isFireALarmFixApplied = Utility.isServerVersion13_2(EngageApp.baseAppIntsance.get().getApplicationContext());
        } else {
            isFireALarmFixApplied = false;
        }

        // notifyOnMobileCount is applied whenever it is present and non-empty, zero included. The
        // builder only serves the emptiness test; the parse still casts the value to String.
        if (hm.get("notifyOnMobileCount") != null && !CommonHelpers.newBuilder("").append(hm.get("notifyOnMobileCount")).toString().isEmpty()) {
            Integer notifyCount = Integer.parseInt((String) hm.get("notifyOnMobileCount"));
            Log.d("PushHandler", "setFeedCounter whts new cnt:: " + notifyCount);
            Cache.allUnreadNotifyCount = notifyCount;
        }


        // unread_feeds_count is parsed only when it is present, non-null and not the text "null".
        if (hm.containsKey("unread_feeds_count") && hm.get("unread_feeds_count") != null && !((String)hm.get("unread_feeds_count")).equals("null")) {

            Integer unreadFeedsCount = Integer.parseInt((String) hm.get("unread_feeds_count"));
            // Zero counts are only applied when the server supports them
            if (unreadFeedsCount != 0 || (firstLoginSuccessful && isFireALarmFixApplied)) {
                // A rise in the unread feed count sets isWhatsNewRequestSent before the count is
                // stored, because the comparison needs the old value. For example, stored 2 and
                // pushed 5 sets the flag and stores 5, while pushed 1 leaves the flag and stores
                // 1.
                if (Cache.feedUnreadCount < unreadFeedsCount.intValue()) {
                    Cache.isWhatsNewRequestSent = true;
                }
                Log.d("PushHandler", "setFeedCounter unread feed cnt:: " + unreadFeedsCount);
                Cache.feedUnreadCount = unreadFeedsCount;
            }
        } else {
            // Without unread_feeds_count, the flag is raised when the overall notify count is
            // above the stored feed count, and the feed count itself is not changed.
            if (Cache.feedUnreadCount < Cache.allUnreadNotifyCount) {
                Cache.isWhatsNewRequestSent = true;
            }
        }


        // The four remaining counters are required. A missing key makes parseInt(null) throw
        // NumberFormatException, which leaves this method and skips the counters after it.
        Integer privateCount = Integer.parseInt((String) hm.get("privateMessageCount"));
        if (privateCount != 0 || (firstLoginSuccessful && isFireALarmFixApplied)) {
            Log.d("PushHandler", "setFeedCounter dir msg cnt:: " + privateCount);
            Cache.dirMsgFeedCount =  privateCount;
        }


        // Same zero rule for mentionCount, stored in Cache.mentionFeedCount.
        Integer mentionCount = Integer.parseInt((String) hm.get("mentionCount"));
        if (mentionCount != 0 || (firstLoginSuccessful && isFireALarmFixApplied)) {
            Log.d("PushHandler", "setFeedCounter mention cnt:: " + mentionCount);
            Cache.mentionFeedCount = mentionCount;
        }

        // Same zero rule for primaryCount, stored in Cache.primaryUnreadFeedCount.
        Integer primaryCount = Integer.parseInt((String) hm.get("primaryCount"));
        if (primaryCount != 0 || (firstLoginSuccessful && isFireALarmFixApplied)) {
            Log.d("PushHandler", "setFeedCounter primary msg cnt:: " + primaryCount);
            Cache.primaryUnreadFeedCount = primaryCount;
        }

        // Same zero rule for secondaryCount, stored in Cache.secondaryUnreadFeedCount.
        Integer secondaryCount = Integer.parseInt((String) hm.get("secondaryCount"));
        if (secondaryCount != 0 || (firstLoginSuccessful && isFireALarmFixApplied)) {
            Log.d("PushHandler", "setFeedCounter secondary cnt:: " + secondaryCount);
            Cache.secondaryUnreadFeedCount = secondaryCount;
        }
    }

    /**
     * Routes a pushType payload to its handler and returns whether gotPush may show a
     * notification. Types 1 and 3 return their handler's result, 7, 11 and 12 return straight from
     * their handlers, 15 returns true with no cache change, and every other type, unknown ones
     * included, returns true after its update.
     */
    private boolean dispatchPush(HashMap hm, Context applicationContext) {

        boolean shouldShowNotif = true;
        if (hm != null && hm.size() > 0) {

            if (hm.containsKey("pushType")) {


                // Same Integer unboxing as in gotPush; a value of another type throws to gotPush's
                // catch.
                int pushType = (Integer) hm.get("pushType");
               CommonHelpers.logWithNumber("addToDB() : PushType :: ", pushType, "PushHandler");

                switch (pushType) {
                    case 1:
                        /*Handling New Feed Push*/

                        shouldShowNotif = handleNewFeedPush(hm, applicationContext);

                        break;
                    case 2:
                        /*Handling Delete Feed Push*/
                        handleDeleteFeedPush(hm);
                        break;
                    case 3:
                        /* Handling New comment Push */
                        shouldShowNotif = handleNewCommentPush(hm, applicationContext);
                        break;

                    case 4:
                        handleCommentDeletePush(hm, applicationContext);
                        break;
                    // fromUser is passed as the liking user and reaction_type as the reaction. A
                    // failure inside addFeedLike is printed here, and the push still returns true.
                    case 5: {
                        /* Handling feed like push */
                        String feedId = (String) hm.get("feedId");
                        try {
                            FeedsCache.getInstance().addFeedLike((String) hm.get("feedId"), (String) hm.get("fromUser"), (String) hm.get("reaction_type"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("PushService", "handleLikeFeedPush - end -");
                        break;
                    }
                    case 7:
                    case 11:
                        return processIM(hm, pushType, applicationContext);
                    // show is parsed before presence handling, so a missing or non-numeric value
                    // throws and handlePushPresence is not reached for that payload.
                    case 8: {
                        String from = (String) hm.get("from");

                        Integer.parseInt((String) hm.get("show"));

                        String status = (String) hm.get("status");
                        handlePushPresence(hm, applicationContext);
                        break;
                    }
                    // id is the server message id, message_id is read as tempId, type is mapped to
                    // an ack level by EngageMMessage.getAckStatus, and conversation_id is
                    // optional.
                    case 9: {
                        /* Handling message ack push */
                        String messageID = (String) hm.get("id");
                        String subType = (String) hm.get("type");
                        String tempId = (String) hm.get("message_id");

                        int ackType = EngageMMessage.getAckStatus(subType);

                        Transaction subMsgTran = null;
                        EngageMMessage msg = null;
                        String convID = null;
                        if (hm.containsKey("conversation_id")) {
                            convID = (String) hm.get("conversation_id");
                        }

                        // In HTTP fallback mode only the conversation cache's transaction is
                        // updated. Otherwise the queued transaction in PushQHandler is updated
                        // and, while the app is in the background, the acked message is written to
                        // the database.
                        if (Cache.isHTTPFallback) {
                            // Because && binds tighter than ||, this means: a usable id
                            // (non-blank, not "0") with ackType other than 3, or a non-blank
                            // tempId other than "0". No ackType check applies to the tempId part;
                            // for example id "0", message_id "77" and ackType 3 still pass.
                            if (((messageID != null && messageID.trim().length() > 0) && (!messageID.equalsIgnoreCase("0") && ackType != 3)) || (tempId != null && tempId.trim().length() > 0) && !tempId.equalsIgnoreCase("0")) {
                                 MAConversationCache.getInstance().updateAckTranscationWithMessageId(messageID, ackType, convID, tempId);
                            }
                        } else {
                            if (((messageID != null && messageID.trim().length() > 0) && (!messageID.equalsIgnoreCase("0") && ackType != 3)) || (tempId != null && tempId.trim().length() > 0) && !tempId.equalsIgnoreCase("0")) {
                                // subMsgTran is the matched queued transaction, or null. It
                                // decides below whether the queue entry is removed or markAck
                                // runs.
                                subMsgTran = PushQHandler.updateAckTranscationWithMessageId(messageID, ackType, tempId);
                                if (Utility.isAppInBG(applicationContext)) {
                                    if (convID != null) {
                                        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convID);

                                        if (conv != null) {
                                            // Falls back to tempId when no message carries the
                                            // server id.
                                            msg = (EngageMMessage) conv.getMessageById(messageID);
                                            if (msg == null) {
                                                msg = (EngageMMessage) conv.getMessageById(tempId);
                                            }

                                            if (msg != null) {
                                                // Skipped while Engage.autoDestruct is set, so such
                                                // messages are not written to the database here.
                                                if (!Engage.autoDestruct) {
                                                     Utility.addMessageToDB(msg, convID,applicationContext);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Sequential ack for a whole conversation
                                if (convID != null && convID.trim().length() > 0 && !convID.equals("-1")) {
                                    // A null, blank or "-1" conversation id updates nothing.
                                    PushQHandler.updateAckTranscationsWithConversationId(convID, ackType);
                                }
                            }
                        }

                        // The queue entry is removed for ackType 1 or 3, or for ackType 2 in a
                        // group conversation; every other case goes to markAck. In fallback mode
                        // subMsgTran stays null, so markAck always runs there.
                        if (subMsgTran != null && (ackType == 1 || ackType == 3 || (ackType == 2 && ((EngageMMessage) subMsgTran.extraInfo).conv.isGroup))) {
                            PushQHandler.removeWithMessageId(messageID, tempId);

                        } else {
                            MAConversationCache.getInstance().markAck(messageID, tempId, ackType, convID);
                        }
                        break;
                    }
                    case 10:
                        // Mark-as-read pushes clear unread state and take the new total through
                        // handleConvMarkAsRead.
                        handleConvMarkAsRead(hm, applicationContext);
                        break;
                    case 12: {
                        /* Handling ack count push */
                        EngageMMessage m = null;
                        // Ack-count push: "to" is the conversation, from the acknowledging user,
                        // msgID the message and count the new participant count. The cached
                        // message is updated first, then the database row.
                        String convId_forReport = CommonHelpers.valueAsString(hm, "to", CommonHelpers.newBuilder(""));
                        String from_forReport = (String) hm.get("from");
                        String id_forReport = (String) hm.get("msgID");
                        String count = CommonHelpers.newBuilder("").append(hm.get("count")).toString().trim();
                        boolean isCheckEncrypt = false;
                        ContentValues values = new ContentValues();

                        if (convId_forReport != null && convId_forReport.length() != 0) {
                            MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId_forReport);
                            if (conv != null) {
                                m = (EngageMMessage) conv.getMessageById(id_forReport);
                                if (m != null && count != null && count.length() != 0) {
                                    m.messageAckCount = Integer.parseInt(count);
                                    // lastTimeMsgAcked is stored in seconds, the millisecond clock
                                    // divided by 1000.
                                    m.lastTimeMsgAcked = System.currentTimeMillis() / 1000;
                                    // For the user's own ack, haveIAcked is set and the message
                                    // data is replaced with the trimmed body.
                                    if (from_forReport.equals(Engage.felixId)) {
                                        m.haveIAcked = true;
                                        String newData = CommonHelpers.newBuilder("").append(hm.get("body")).toString().trim();
                                        m.data = newData.getBytes();
                                        // For messageAckType 1, the first own ack for each message
                                        // id lowers importantMessageCount; Cache.pushAckMsgIdTable
                                        // records the id so a repeated push does not count twice.
                                        // At zero or below, the conversation leaves both important
                                        // lists and is added to convList if it is missing.
                                        if (m.messageAckType == 1) {
                                            if (!Cache.pushAckMsgIdTable.containsKey(m.id)) {

                                                Log.e("Push Handler", "count reduce");
                                                Cache.pushAckMsgIdTable.put(m.id, m);
                                                conv.importantMessageCount--;
                                                if (conv.importantMessageCount <= 0) {
                                                    conv.hasImportantMessage = 0;
                                                    MAConversationCache.getInstance().importnatConvList.remove(conv.id);
                                                    MAConversationCache.getInstance().unreadImportnatConvList.remove(conv.id);

                                                    if (!MAConversationCache.getInstance().convList.contains(conv))
                                                        MAConversationCache.getInstance().convList.add(conv);

                                                }
                                            }
                                        }
                                    }

                                    // Bubble types are recomputed after the ack fields change.
                                    UiUtility.setAttachmentBubbleType(m);
                                    UiUtility.setNormalMessageBubbleType(m);
                                    // isCheckEncrypt becomes true only when the cached message was
                                    // found and updated. It is this case's return value, so
                                    // gotPush shows a notification only in that case.
                                    isCheckEncrypt = true;
                                }
                            }
                            // The database update runs even when the message is not cached, as
                            // long as the conversation id is non-empty. Its failures are printed
                            // here and do not change the return value.
                            try {
                                if (from_forReport.equals(Engage.felixId)) {
                                    values.put("have_i_acked", 1);
                                    // The body is encrypted with Crypto.dbEncrypt for the
                                    // database, while the in-memory copy keeps plain bytes.
                                    values.put("data", new Crypto(applicationContext).dbEncrypt(("" + hm.get("body")).trim().getBytes()));
                                }
                                int participantCount = Integer.parseInt(count);
                                values.put("workflow_participants_count", participantCount);

                                if (from_forReport.equals(Engage.felixId)) {
                                    // After the user's own ack on a message with messageAckType 3,
                                    // the row is deleted with deleteSingleMessagesFromDB and the
                                    // case returns at once, skipping the count update.
                                    if (m != null && m.haveIAcked) {
                                        if (m.messageAckType != 0) {
                                            if (m.messageAckType == 3) {
                                                 Utility.deleteSingleMessagesFromDB(convId_forReport, applicationContext, id_forReport);
                                                return isCheckEncrypt;
                                            }
                                        }
                                    }
                                }

                                // For the user's own acks the have_i_acked and data values are
                                // written first, and then the delete-type check runs.
                                if (from_forReport.equals(Engage.felixId)) {
                                     Utility.updateAckCountOrSelfAck(convId_forReport, applicationContext, id_forReport, values);
                                     Utility.checkForDeleteTypeMessage(convId_forReport, applicationContext, id_forReport);
                                } else {
                                     // Acks from other users only update the stored count.
                                     Utility.updateAckCountOrSelfAck(convId_forReport, applicationContext, id_forReport, values);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return isCheckEncrypt;
                    }
                    case 13: {
                        /* Handling feed read push */
                        String feedId = (String) hm.get("feedId");
                        // The feed leaves the what's-new list before the counters are refreshed
                        // from the same map.
                        FeedsCache.getInstance().removeWhatsNewFeed(feedId, hm);
                        setFeedCounter(hm);
                        if (Cache.notifier != null)
                            Cache.notifier.updateCounts();
                        if (feedId != null) {
                            Feed feed = FeedsCache.getInstance().getFeed(feedId);
                            if (feed != null) {
                                boolean isPrimary = false;
                                boolean isSecondary = false;
                                boolean isPrivateMessage = false;
                                // The cached feed's statusType wins: 1 marks primary, 2 secondary
                                // and 3 private message. Only a feed with statusType 0 takes the
                                // flags from the push, where "Y" means true.
                                if (feed.statusType != 0) {
                                    if (feed.statusType == 1) {
                                        isPrimary = true;
                                    } else if (feed.statusType == 2) {
                                        isSecondary = true;
                                    } else if (feed.statusType == 3) {
                                        isPrivateMessage = true;
                                    }
                                } else if (hm.containsKey("isPrimary") || hm.containsKey("isSecondary") || hm.containsKey("isPrivateMessage")) {
                                    isPrimary = CommonHelpers.valueEquals(hm, "isPrimary", CommonHelpers.newBuilder(""), "Y");
                                    isSecondary = CommonHelpers.valueEquals(hm, "isSecondary", CommonHelpers.newBuilder(""), "Y");
                                    isPrivateMessage = CommonHelpers.valueEquals(hm, "isPrivateMessage", CommonHelpers.newBuilder(""), "Y");
                                }
                                // isMention always comes from the push, and is false when the key
                                // is absent.
                                Utility.updateUnreadFeedInDB(feedId, isPrimary, isSecondary,
                                        hm.containsKey("isMention") ? CommonHelpers.valueEquals(hm, "isMention", CommonHelpers.newBuilder(""), "Y") : false,
                                        isPrivateMessage);
                            }
                        }
                        break;
                    }
                    case 14: {
                        /* Handling mark all feeds read push */
                        FeedsCache.getInstance().emptyWhatsNewFeeds(hm);
                        setFeedCounter(hm);
                        if (Cache.notifier != null)
                            Cache.notifier.updateCounts();
                        if (hm.containsKey("isPrimary") || hm.containsKey("isSecondary") || hm.containsKey("isMention")) {
                            Utility.updateAllUnreadFeedInDB(CommonHelpers.valueEquals(hm, "isPrimary", CommonHelpers.newBuilder(""), "Y"),
                                    CommonHelpers.valueEquals(hm, "isSecondary", CommonHelpers.newBuilder(""), "Y"),
                                    CommonHelpers.valueEquals(hm, "isMention", CommonHelpers.newBuilder(""), "Y"));
                        }
                        break;
                    }
                    // Type 15 allows a notification without touching any cache.
                    case 15:
                        return true;
                    default:
                        break;
                }
            }
        }
        return shouldShowNotif;
    }

    /**
     * Builds a feed object from a new-feed push and inserts it into FeedsCache: a DirectMessage
     * for LST pushes without a category, an AppMessage for ALL and the E/GR categories, and a
     * plain Feed otherwise. Returns false only when the team filter hides the feed's team. Returns
     * true in every other case, including after an exception, which is printed and skips the
     * insert. Attachments are applied afterwards in both cases.
     */
    private boolean handleNewFeedPush(HashMap hm,
                                      Context applicationContext) {

        Log.d("PushHandler", "handleNewFeedPush - START -");
        if (hm != null) {
            // With the team filter on, a push for a team outside a non-empty selectedFilterTeam
            // returns false before anything is cached. An empty selection or an empty
            // conversationId lets it through.
            if (Engage.isFeedTeamFilterEnable) {
                String conversationId = CommonHelpers.valueAsString(hm,"conversationId",CommonHelpers.newBuilder(""));
                if (!conversationId.isEmpty()) {
                    if (!Cache.selectedFilterTeam.isEmpty()) {
                        if (!Cache.selectedFilterTeam.contains(conversationId)) {
                            return false;
                        }
                    }
                }
            }
        }
        if (FeedsCache.pushFeedsIdTable.containsKey((String) hm.get("feedId"))) {
            if (hm.get("category") != null) {

                if (!((String) hm.get("category")).trim().equals("V")) {

                    Log.d("PushHandler", "handleNewFeedPush - Handled by C2DM other than event -- -");
                }
            } else {

                Log.d("PushHandler", "handleNewFeedPush - Handled by C2DM -");
            }
        }
        // Only the first attachment entry decides whether the feed is built.
        ArrayList attachList = (ArrayList) hm.get("attachmentsList");
        HashMap attachmentHashMap = null;
        if (attachList != null && attachList.size() > 0) {
            attachmentHashMap = (HashMap) attachList.get(0);
        }


            ArrayList<String> gifList = new ArrayList<String>();
            // A first attachment with any action other than "add" skips building, and the push
            // only reaches addDeleteAttachments.
            if (attachmentHashMap == null || "add".equalsIgnoreCase((String) attachmentHashMap.get("action"))) {
                try {
                    String messageType = (String) hm.get("type");
                    String msgContentType = hm.containsKey("msg_content_type") ? (String) hm.get("msg_content_type") : ""; // Support for Bot content types
                    String subject = hm.containsKey("subject") ? (String) hm.get("subject") : ""; // Support for Bot
                    String msgContentUrl = hm.containsKey("message_content_url") ? (String) hm.get("message_content_url") : ""; // Support for Bot
                    String folderName = "";
                    Project project = null;
                    String conversationName = "";
                    String conversationId = "";

                    // conversationId and conversationName start empty, so a push without
                    // conversationId carries empty strings into the title JSON.
                    if ((String) hm.get("conversationId") != null) {
                        conversationId = (String) hm.get("conversationId");
                        project = MATeamsCache.getInstance().getProject(conversationId);
                        if (attachmentHashMap != null) {
                            // FolderName is read only when an attachment entry exists; otherwise
                            // folderName stays empty.
                            folderName = (String) hm.get("FolderName");
                        }

                        // For GRP, ALL and LST the name is taken from the cached team, then the
                        // folder name, then the intranet label, and finally "Unknown" plus a
                        // team-details request. For example, a GRP push for an uncached team with
                        // no folder gets "Unknown" and a request for Project(id, "Unknown"). Other
                        // types use the folder name directly.
                        if ("GRP".equalsIgnoreCase(messageType)
                                || "ALL".equalsIgnoreCase(messageType)
                                || "LST".equalsIgnoreCase(messageType)) {
                            if (conversationId != null) {

                                if (project != null)
                                    conversationName = project.name;
                                else
                                    conversationName = null;

                                if (conversationName == null) {
                                    if (folderName == null || folderName.length() == 0) {
                                        if (conversationId.equals(ConfigurationCache.IntranetConvId)) {
                                            conversationName = ConfigurationCache.CompanyInfoLabelName;
                                        } else {
                                            conversationName = "Unknown";
                                            if (PushService.getPushService() != null) {
                                                Project unknownProject = new Project(conversationId, "Unknown");
                                                RequestUtility.sendTeamDetailsRequest(PushService.getPushService(), unknownProject, PushService.getPushService(), false);
                                            }
                                        }
                                    } else {
                                        conversationName = folderName;
                                    }
                                }
                            }
                        } else {
                            conversationName = folderName;
                        }
                    }

                    String category = (String) hm.get("category");

                    // A non-blank from_user_photo_medium is converted with convertToHDImage;
                    // otherwise the URL stays empty.
                    String fromUserPhotoMedium = "";
                    if (hm.get("from_user_photo_medium")!= null && ((String) hm.get("from_user_photo_medium")).trim().length() > 0) {
                        fromUserPhotoMedium = (String) hm.get("from_user_photo_medium");
                        if (fromUserPhotoMedium != null && fromUserPhotoMedium.trim().length() != 0) {
                            fromUserPhotoMedium = Utility.convertToHDImage(fromUserPhotoMedium);
                        }
                    }

                    EngageUser fromUser = MAColleaguesCache.getInstance().getColleague((String) hm.get("fromUser"));
                    // Category "Z" pushes never touch the sender's cached image. For other
                    // categories a differing URL, an empty one included, replaces imageUrl, clears
                    // profileImage, and updates the sender's image in cached feeds on a new
                    // thread.
                    if (category == null || !category.equals("Z")) {
                        if (fromUser != null) {
                            if (fromUser.imageUrl == null || !fromUser.imageUrl.equals(fromUserPhotoMedium)) {
                                fromUser.imageUrl = fromUserPhotoMedium;
                                fromUser.profileImage = null;

                                final com.ms.engage.Cache.EngageUser colleague = fromUser;
                                // The thread runs at THREAD_PRIORITY_BACKGROUND and is not joined,
                                // so the feed image update may finish after this method returns.
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        FeedsCache.getInstance().updateFeedImageUrl(colleague);
                                    }
                                };
                                t.start();
                            }
                        }
                    }
                    String fromID = null;
                    String fromName = null;
                    // The user's own posts use Engage.myFullName and the cached id. Others take
                    // the decoded from_user_name, then the cached colleague name, with the id from
                    // "from". A blank final name becomes "Unknown".
                    if (fromUser != null && fromUser.id.equals(Engage.felixId)) {
                        fromName = Engage.myFullName;
                        fromID = fromUser.id;
                    } else {
                        fromName = Utility.decodeUnicode((String) hm.get("from_user_name"));
                        if (fromUser != null) {
                            if (fromName == null || fromName.isEmpty()) {
                                fromName = fromUser.name;
                            }
                        }
                        fromID = (String) hm.get("from");
                    }
                    if (fromName == null || fromName.trim().length() == 0) {
                        fromName = "Unknown";
                    }

                    // isPrivate yes or no
                    String isPrivateWallPost = "N";

                    // PRV is rewritten to WAL with the private flag set. A GRP post is private
                    // when its cached team is private.
                    if (messageType != null && messageType.trim().length() > 0) {
                        if (messageType.equalsIgnoreCase("PRV")) {
                            messageType = "WAL";
                            isPrivateWallPost = "Y";
                        } else if (messageType.equalsIgnoreCase("GRP") && conversationId.trim().length() > 0) {
                            if (project != null) {
                                if (project.isPrivate) {
                                    isPrivateWallPost = "Y";
                                }
                            }
                        }
                    }

                    String toName = "";
                    String msgTextStripped = "";

                    StringBuffer strBufUserName = null;
                    StringBuffer strBufUserIDs = null;
                    String title = null;

                    String toUserId = "";

                    String to = (String) hm.get("to");
                    // The recipient name is taken in this order: the decoded to_user_name, or
                    // myFullName when the recipient is the user; if that is blank, the cached
                    // colleague name; then the "unknown" string resource.
                    if (to != null && to.trim().length() > 0) {
                        toUserId = (String) hm.get("to");
                        EngageUser toUserObj = MAColleaguesCache.getInstance().getColleague(toUserId);
                        toName = Utility.decodeUnicode((String) hm.get("to_user_name"));
                        if (toUserObj != null && toUserObj.id.equals(Engage.felixId))
                            toName = Engage.myFullName;
                        if (toName == null || toName.trim().length() == 0) {
                            // The cached colleague name is used; without one the "unknown" label
                            // is shown.
                            toName = toUserObj != null ? toUserObj.name : "";
                            if (toName == null || toName.trim().length() == 0)
                                toName = applicationContext.getString(R.string.unknown);
                        } else if (toUserObj != null) {
                            // A name from the push refreshes the cached colleague's name.
                            toUserObj.name = Utility.decodeUnicode(toName);
                        }
                        // "-1" as the recipient means none, so the name becomes null and no
                        // placeholder is created below.
                        if (toUserId.equalsIgnoreCase("-1")) {
                            toName = null;
                        }
                        // An uncached recipient shown as "unknown" is added as a placeholder
                        // colleague, and its details are requested.
                        if (toUserObj == null && toName != null && toName.equalsIgnoreCase(applicationContext.getString(R.string.unknown))) {
                            toUserObj = new EngageUser(toUserId, toName);
                            MAColleaguesCache.addColleaguetoMasterAll(toUserObj);
                            Utility.sendColleagueDetailsRequest(toUserObj);
                        }
                    }

                    // msgText is run through decodeArrowTags; a blank value keeps the empty
                    // default.
                    if (hm.get("msgText") != null && ((String) hm.get("msgText")).trim().length() > 0) {
                        msgTextStripped = (String) hm.get("msgText");
                        msgTextStripped = Utility.decodeArrowTags(msgTextStripped);
                    }

                    Boolean is_boost_post_dm = false;

                    if(hm.get("is_boost_post_dm") != null){
                        // Only the exact text "true" sets the flag.
                        is_boost_post_dm = Boolean.valueOf((hm.get("is_boost_post_dm")+"").equals("true"));
                    }

                    String activityImgUrl = "";
                    if (hm.get("imageUrl") != null && ((String) hm.get("imageUrl")).trim().length() > 0) {
                        activityImgUrl = (String) hm.get("imageUrl");
                        if (activityImgUrl != null && activityImgUrl.trim().length() != 0) {
                            activityImgUrl = Utility.convertToHDImage(activityImgUrl);
                        }
                    }

                    String message = "";

                    // description is trimmed, its newlines become <br>, and then it is
                    // Unicode-decoded; the result is the feed's message body.
                    if (hm.get("description") != null && ((String) hm.get("description")).trim().length() > 0) {
                        message = ((String) hm.get("description")).trim();
                        if (message.contains("\n")) {
                            message = message.replaceAll("\n", "<br>");
                        }
                        message = Utility.decodeUnicode(message);
                    }
                    // Defaults to true; only a non-empty value other than "Y" clears it. For
                    // example "N" gives false and "" gives true.
                    boolean isFeedUnreadCreated = true;
                    if (hm.get("isFeedUnreadCreated") != null && ((String)hm.get("isFeedUnreadCreated")).length() > 0) {
                        if ((((String) hm.get("isFeedUnreadCreated")).equals("Y")))
                            isFeedUnreadCreated = true;
                        else
                            isFeedUnreadCreated = false;
                    }
                    // fromUser is compared case-insensitively with felixId.
                    Boolean isMyOwnFeed = false;
                    if(hm.get("fromUser") != null){
                        if(Engage.felixId.equalsIgnoreCase((String) hm.get("fromUser"))){
                            isMyOwnFeed = true;
                        }
                    }

                    Boolean isAckRequired = false;
                    if (hm.containsKey("is_post_ack_required")) {
                        if ((hm.get("is_post_ack_required") + "").equals("true")) {
                            isAckRequired = true;
                        } else {
                            isAckRequired = false;
                        }
                    }

                    // For other users' posts that require acknowledgement, the body is replaced by
                    // the post_content_preview string.
                    if(!isMyOwnFeed){
                        if(isAckRequired){
                            message = applicationContext.getString(R.string.post_content_preview);
                        }
                    }

                    // The title is Unicode-decoded first and then arrow-tag-decoded.
                    title = Utility.decodeArrowTags(Utility.decodeUnicode((String) hm.get("title")));

                    /** For Praise and Gratitude **/
                    if (category != null && (category.equals("E") ||category.equals("GR"))) {
                        // Show label as subtitle only for post situation else show description
                        if (hm.containsKey("label2") && hm.get("label2") != null && !Utility.isServerVersionLatest(applicationContext)) {
                            // For E and GR with label2 present, on a server that
                            // isServerVersionLatest rejects, title and message swap: the title
                            // becomes the str_gave text plus label2, and the message takes the old
                            // title. Otherwise the str_gave text is just prefixed to the title.
                            String temp;
                            String temp_label = applicationContext.getString(R.string.str_gave) + " " + hm.get("label2");
                            temp = title;
                            title = temp_label;
                            message = temp;
                        } else
                            title = applicationContext.getString(R.string.str_gave) + " " + title;


                    }
                    String subCategory = "";
                    String feedTitleJson = null;
                    // A missing category is handled as an empty one from here on.
                    if (category == null) {
                        category = "";
                    }
                    // Category P uses processPostFeedTitleJSON with group_sub_type as the
                    // sub-category; every other category uses processFeedTitleJSON.
                    if(category.equals("P")){

                        if (hm.containsKey("group_sub_type") && null != hm.get("group_sub_type")) {
                            subCategory = hm.get("group_sub_type")+"";
                        }
                        feedTitleJson = Utility.processPostFeedTitleJSON(toName, toUserId, fromName, fromID, category, messageType, (String) hm.get("platform"), conversationName, title, msgTextStripped, conversationId, subCategory);
                    }else {
                        feedTitleJson = Utility.processFeedTitleJSON(toName, toUserId, fromName, fromID, category, messageType, (String) hm.get("platform"), conversationName, title, msgTextStripped, conversationId);
                    }
                    String strippedDesc = "";
                    String originalMsgLocale = "";

                    // strippedDesc, the stored feed body, is composed per category. With a
                    // description: GM joins bold msgText and grey message; E and GR show msgText;
                    // P, C and W..M show bold msgText, msgText or message; V prefers msgText; I,
                    // S, SU and QZ use msgText; anything else joins msgText and message with a
                    // blank line. Newlines become <br>.
                    if (message.length() > 0) {
                        if (category.equals("GM")) {
                            strippedDesc = "<font color='" + Constants.COLOR_FEED_TEXT + "'><b>" + msgTextStripped + "</b></font>" + "\n" + "<font color='8421504'>" + message + "</font>";
                            if (strippedDesc.contains("\n"))
                                strippedDesc = strippedDesc.replaceAll("\n", "<br>");
                        } else if (category.equalsIgnoreCase("E") || category.equals("GR")) {
                                /** For showing description for Praise **/
                                if (!message.isEmpty()) {
                                    if (msgTextStripped != null && !msgTextStripped.isEmpty()) {
                                        if (msgTextStripped.contains("\n")) {
                                            strippedDesc = msgTextStripped.replaceAll("\n", "<br>");
                                        } else {
                                            strippedDesc = msgTextStripped;
                                        }
                                    } else {
                                        strippedDesc = "";
                                    }
                                } else {
                                    strippedDesc = msgTextStripped;
                                }
                        } else if (category.equals("W") || category.equalsIgnoreCase("P") || category.equalsIgnoreCase("C") || category.equalsIgnoreCase("G") || category.equalsIgnoreCase("TR") || category.equalsIgnoreCase("D") || category.equalsIgnoreCase("M")) {
                            if (category.equalsIgnoreCase("P")) {
                                // Language detection runs only with inline translation enabled.
                                // Its result, originalMsgLocale, later decides showTranslatedText.
                                if (ConfigurationCache.inlineTranslationEnabled) {
                                    originalMsgLocale = Utility.identifyLanguageUsingFirebase(msgTextStripped);
                                }
                                strippedDesc = "<b>" + msgTextStripped + "</b>";
                                // Posts by others that require acknowledgement append the preview
                                // body and clear the detected locale, so no translation flag is
                                // set for them.
                                if(!isMyOwnFeed && isAckRequired) {
                                    strippedDesc = strippedDesc + "<br>" + message;
                                    originalMsgLocale = "";
                                }
                            } else if (category.equalsIgnoreCase("C")) {
                                strippedDesc = msgTextStripped;
                            } else {
                                strippedDesc = message;
                            }
                            if (strippedDesc.contains("\n"))
                                strippedDesc = strippedDesc.replaceAll("\n", "<br>");


                        } else if (category.equalsIgnoreCase("V")) {

                            if(msgTextStripped == null || msgTextStripped.isEmpty()) {
                                strippedDesc = message;
                                if (strippedDesc.contains("\n"))
                                    strippedDesc = strippedDesc.replaceAll("\n", "<br>");
                            } else {
                                strippedDesc = msgTextStripped;
                            }

                        } else if (category.equalsIgnoreCase("I") || category.equalsIgnoreCase("S") || category.equals("SU") || category.equalsIgnoreCase("QZ")) {
                            strippedDesc = msgTextStripped;
                            if (strippedDesc.contains("\n"))
                                strippedDesc = strippedDesc.replaceAll("\n", "<br>");
                            if (message.contains("\n"))
                                message = message.replaceAll("\n", "<br>");
                        } else {
                            // Detection is skipped for posts carrying to_users_list.
                            if (ConfigurationCache.inlineTranslationEnabled && !hm.containsKey("to_users_list")) {
                                originalMsgLocale = Utility.identifyLanguageUsingFirebase(msgTextStripped);
                            }
                            strippedDesc = msgTextStripped + "\n" + "\n" + message;
                            if (strippedDesc.contains("\n"))
                                strippedDesc = strippedDesc.replaceAll("\n", "<br>");
                        }
                    } else {
                        // Without a description, P shows bold msgText. Posts with no category and
                        // no to_users_list, and Q posts, are language-detected when inline
                        // translation is on. Everything else uses msgText as it is.
                        if(category.equalsIgnoreCase("P")){
                            if (ConfigurationCache.inlineTranslationEnabled) {
                                originalMsgLocale = Utility.identifyLanguageUsingFirebase(msgTextStripped);
                            }
                            strippedDesc =  "<b>"+msgTextStripped+"</b>";
                        }else if (((category.isEmpty() && !hm.containsKey("to_users_list")) || category.equalsIgnoreCase("Q")) && ConfigurationCache.inlineTranslationEnabled) {
                            originalMsgLocale = Utility.identifyLanguageUsingFirebase(msgTextStripped);
                            strippedDesc = msgTextStripped;
                        }else{
                            strippedDesc = msgTextStripped;
                        }
                        if (strippedDesc.contains("\n"))
                            strippedDesc = strippedDesc.replaceAll("\n", "<br>");
                    }

                    // A non-blank feed_gif_url becomes the only gifList entry.
                    if(hm.get("feed_gif_url") != null && ((String) hm.get("feed_gif_url")).trim().length() > 0)
                        gifList.add(hm.get("feed_gif_url")+"");

                    // to_users_list is a comma-separated id list. For ALL posts every id is added
                    // with its cached name, the user's own name for felixId, or "unknown".
                    // Uncached ids get a placeholder colleague and a details request.
                    if (hm.containsKey("to_users_list")) {
                        Vector<String> _1_1MembersAL = Utility.decodeString((String) hm.get("to_users_list"), ",");
                        strBufUserIDs = new StringBuffer();
                        strBufUserName = new StringBuffer();
                        /** To handle for appreciate posts **/
                        if (_1_1MembersAL != null || _1_1MembersAL.size() > 0) {
                            for (int i = 0; i < _1_1MembersAL.size(); i++) {
                                String userID = _1_1MembersAL.get(i);
                                if (messageType.equalsIgnoreCase("ALL")) {
                                    strBufUserIDs.append(userID);
                                    EngageUser _colleague;
                                    _colleague = MAColleaguesCache.getInstance().getColleague(userID);
                                    if (_colleague != null) {
                                        strBufUserName.append(_colleague.name);
                                    } else {
                                        if (!userID.equals(Engage.felixId)) {
                                            strBufUserName.append(applicationContext.getString(R.string.unknown));
                                        } else
                                            strBufUserName.append(Engage.myFullName);
                                    }
                                    if (i < _1_1MembersAL.size()) {
                                        strBufUserName.append(",");
                                        strBufUserIDs.append(",");
                                    }
                                    if (_colleague == null) {
                                        EngageUser _uts = new EngageUser(userID, applicationContext.getString(R.string.unknown));
                                        MAColleaguesCache.addColleaguetoMasterAll(_uts);
                                        Utility.sendColleagueDetailsRequest(_uts);
                                    }

                                } else {
                                    // A two-entry list naming the sender twice records that single
                                    // id and stops the loop.
                                    if (_1_1MembersAL.size() == 2 && _1_1MembersAL.get(0).equals(fromID) && _1_1MembersAL.get(1).equals(fromID)) {
                                        strBufUserIDs.append(userID);
                                        EngageUser _colleague;
                                        _colleague = MAColleaguesCache.getInstance().getColleague(userID);
                                        strBufUserName.append(_colleague != null ? _colleague.name : userID.equals(Engage.felixId) ? Engage.myFullName : applicationContext.getString(R.string.unknown));

                                        if (i < _1_1MembersAL.size()) {
                                            strBufUserName.append(",");
                                            strBufUserIDs.append(",");
                                        }
                                        if (_colleague == null) {
                                            EngageUser _uts = new EngageUser(userID, applicationContext.getString(R.string.unknown));
                                            MAColleaguesCache.addColleaguetoMasterAll(_uts);
                                            Utility.sendColleagueDetailsRequest(_uts);
                                        }
                                        break;
                                    } else if (_1_1MembersAL.size() > 1 && userID.equals(fromID)) {
                                        subCategory = ((String) hm.get("sub_category"));
                                        if ((category.equals("QZ") && subCategory != null && subCategory.equals("T")) || category.equals("SU")) {
                                            strBufUserIDs.append(userID);
                                            EngageUser _colleague;
                                            _colleague = MAColleaguesCache.getInstance().getColleague(userID);
                                            strBufUserName.append(_colleague != null ? _colleague.name : userID.equals(Engage.felixId) ? Engage.myFullName : applicationContext.getString(R.string.unknown));

                                            if (i < _1_1MembersAL.size()) {
                                                strBufUserName.append(",");
                                                strBufUserIDs.append(",");
                                            }
                                        }
                                    } else {
                                        strBufUserIDs.append(userID);
                                        EngageUser _colleague;
                                        _colleague = MAColleaguesCache.getInstance().getColleague(userID);
                                        strBufUserName.append(_colleague != null ? _colleague.name : userID.equals(Engage.felixId) ? Engage.myFullName : applicationContext.getString(R.string.unknown));

                                        if (i < _1_1MembersAL.size()) {
                                            strBufUserName.append(",");
                                            strBufUserIDs.append(",");
                                        }
                                        if (_colleague == null) {
                                            EngageUser _uts = new EngageUser(userID, applicationContext.getString(R.string.unknown));
                                            MAColleaguesCache.addColleaguetoMasterAll(_uts);

                                            // For QZ and SU an uncached id is added as a
                                            // placeholder, but no details request is sent.
                                            if (category.equalsIgnoreCase("QZ") || category.equals("SU")) {
                                                continue;
                                            }
                                            Utility.sendColleagueDetailsRequest(_uts);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Quiz and survey posts rebuild the title JSON from the recipient names and
                    // ids via Utility.getUsersText with quiz_survey_remaining_audience.
                    if (strBufUserName != null && strBufUserName.length() != 0 && ("QZ".equals(category) || category.equals("SU"))) {
                        // String.split drops trailing empty strings, so a trailing separator adds
                        // no empty entry.
                        ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(strBufUserName.toString().split(",")));
                        ArrayList<String> IDSList = new ArrayList<String>(Arrays.asList(strBufUserIDs.toString().split(",")));
                        if (!usersList.isEmpty()) {
                            String surveyFeedTitle = Utility.getUsersText( (String) hm.get("feedId"),
                                    hm.get("quiz_survey_remaining_audience")+"", usersList, IDSList, applicationContext);

                            feedTitleJson = Utility.processFeedTitleJSON(surveyFeedTitle, toUserId, fromName, fromID, (String) hm.get("category"), messageType, (String) hm.get("platform"), conversationName, title, strippedDesc, conversationId);
                        }
                    }

                    // mention_tag holds one or more "|"-separated tokens shaped @[a][b](c), where
                    // c contains no space or ")". Only the first match in each token is used,
                    // calling processMentionTags with group 1, "@" plus group 2, and group 3. For
                    // example "@[7][Team](x7)" gives ("7", "@Team", "x7").
                    boolean isgamificationMsg = hm.containsKey("mention_tag");
                    if(isgamificationMsg){
                        if(null != hm.get("mention_tag")){
                            String structureText =  (String)hm.get("mention_tag");
                            String text ="";
                            Pattern testPattern = Pattern.compile("@\\[([^\\]]+)\\]\\[([^\\]]+)\\]\\(([^ \\)]+)\\)");
                            if(structureText.contains("|")){
                                String textArr[] = structureText.split("\\|");
                                for(String subText : textArr){
                                    Matcher matcher = testPattern.matcher(subText);
                                    if (matcher.find()) {
                                        text =   matcher.group(2);
                                        UiUtility.processMentionTags(matcher.group(1), "@"+text, matcher.group(3));
                                    }
                                }
                            }else{
                                Matcher matcher = testPattern.matcher(structureText);
                                if (matcher.find()) {
                                    text =   matcher.group(2);
                                    UiUtility.processMentionTags(matcher.group(1), "@"+text, matcher.group(3));
                                }
                            }
                        }
                    }
                    // A push without "type" makes messageType.equals throw; the catch below prints
                    // it and no feed is added.
                    boolean isLst = messageType.equals("LST");
                    if (isLst && category.trim().length() == 0) {

                        DirectMessage dm = new DirectMessage((String) hm.get("feedId"),
                                messageType, fromName, strippedDesc, conversationId, conversationName,
                                (String) hm.get("fromUser"), (String) hm.get("to"),
                                (String) hm.get("platform"), System.currentTimeMillis() + "", isPrivateWallPost,
                                category, (String) hm.get("label1"),
                                (String) hm.get("label2"), (String) hm.get("label3"), feedTitleJson,fromUserPhotoMedium,
                                isFeedUnreadCreated, "0", (String) hm.get("your_vote"), "Y", "N", (String) hm.get("mlink"), "N", strBufUserName != null ? strBufUserName.toString() : "", 0, "N");

                        // User ids come from the to_users_list pass, or are empty when there was
                        // none. createdAt is the local time at handling, and updatedAt copies it.
                        dm.setUserIDList(strBufUserIDs != null ? strBufUserIDs.toString() : "");
                        dm.updatedAt = dm.createdAt;

                        // The huddle session and sub_category are copied only when they are
                        // non-empty.
                        String huddleSessionId = (String) hm.get("huddle_session_id");
                        if (null != huddleSessionId && huddleSessionId.length() != 0) {
                            dm.setHuddleSessionID(huddleSessionId);
                        }

                        subCategory = (String) hm.get("sub_category");
                        if (null != subCategory && subCategory.length() != 0) {
                            dm.subCategory = subCategory;
                        }

                        // full_details_mobile_url is stored after parseAdditionalInfoUrl.
                        if (hm.get("full_details_mobile_url") != null) {
                            dm.detailsURL = UiUtility.parseAdditionalInfoUrl(hm.get("full_details_mobile_url") + "");
                        }

                        boolean isUnseen = isFeedUnreadCreated;
                        dm.isUnseen = isUnseen;
                        dm.msgContentType = msgContentType; // Added support for Bot
                        dm.msgContentUrl = msgContentUrl;
                        dm.dmSubject = subject;

                        // Support for Bot approval workflow
                        if (hm.containsKey("feed_action")) {
                            // feed_action marks an approval DM. For actions without AWARD_APPROVAL
                            // or NOTE_APPROVAL, FeedActions is built from the raw text and
                            // replaced by the JSON action_type when the text parses; a parse
                            // failure keeps the raw one. Award and note approvals go into the
                            // approval list at position 0.
                            String actionType = (String) hm.get("feed_action");
                            dm.isApprovalDM = true;
                            if (!actionType.contains("AWARD_APPROVAL") && !actionType.contains("NOTE_APPROVAL")) {
                                dm.feedAction = new FeedActions(actionType);
                                try {
                                    JSONObject feedAction = new JSONObject(actionType);
                                    dm.feedAction = new FeedActions(feedAction.getString("action_type"));
                                } catch (JSONException e) {

                                }
                            } else {
                                dm.isApprovalDM = true;
                                FeedsCache.getInstance().addApprovalDM(dm, 0);
                            }
                        }

                        // Counters are applied before the DM is inserted at the front of the DM
                        // list.
                        setFeedCounter(hm);
                        FeedsCache.getInstance().addDirectMessage(dm, 0);

                        // A feed that mentions the user goes to the front of both mention lists.
                        if (Utility.checkForMention(dm.feedMessage)) {
                            FeedsCache.myMentionedFeedsList.add(0, dm);
                            FeedsCache.unreadmyMentionedFeedsList.add(0, dm);
                        }

                        // The user's own DMs go straight into the master feed list; others are
                        // added as unread DMs.
                        if ( hm.get("from") != null &&  ( (String )  hm.get("from") ).equals(Engage.felixId)){
                            FeedsCache.getMasterFeedsList().put(dm.feedId, dm);
                        }else {
                            FeedsCache.getInstance().addUnreadDirectMessage(dm, 0);
                            Log.d("PushService","-------- " + dm);
                        }

                        if (Cache.notifier != null)
                            Cache.notifier.updateCounts();

                        // isSystem is "Y" compared case-insensitively; is_ack counts only the
                        // exact text "true".
                        if(hm.containsKey("isSystem"))
                            dm.isSystem = (((String)hm.get("isSystem")).equalsIgnoreCase("Y") ? true : false);

                        if(hm.get("is_ack") != null)
                            dm.isAcked = Boolean.valueOf((hm.get("is_ack")+"").equals("true"));

                        dm.feedRawTitle  = (title != null ? title : "");
                        // Header title and message are computed after every field is set, and
                        // updateProperties runs last.
                        dm.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(dm.fromUserId, dm, conversationName, false);
                        dm.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgTextStripped);
                        dm.updateProperties();

                        // A boost-post DM from someone else lists only the current user as
                        // recipient, replacing names, ids and user objects, then rebuilds the
                        // header name.
                        if(is_boost_post_dm && !dm.fromUserId.equals(Engage.felixId)){
                            dm.isBoostPostDm = is_boost_post_dm;
                            dm.toUserNameList = new ArrayList<>();
                            dm.toUserNameList.add(Engage.myUser.name);

                            dm.toUserIDList = new ArrayList<>();
                            dm.toUserIDList.add(Engage.felixId);

                            dm.toUsers = new ArrayList<>();
                            dm.toUsers.add(Engage.myUser);
                            dm.setDirectMessageHeaderName();
                        }

                    } else {
                        // An ALL type or a GR/E category gives an AppMessage, whose title is
                        // produced from the title JSON by processFeedTitle.
                        if (hm.get("type") != null && (((String) hm.get("type")).equals("ALL")
                                || category.equals("GR") || category.equals("E"))) {

                            AppMessage appMsg = new AppMessage((String) hm.get("feedId"),
                                    messageType, fromName, strippedDesc, conversationId, conversationName,
                                    (String) hm.get("fromUser"), (String) hm.get("to")
                                    , (String) hm.get("platform"), System.currentTimeMillis() + "", isPrivateWallPost, category, (String) hm.get("label1"), (String) hm.get("label2"), (String) hm.get("label3"), Utility.processFeedTitle(feedTitleJson), fromUserPhotoMedium,
                                    isFeedUnreadCreated, "0", (String) hm.get("your_vote"), "Y", "N", (String) hm.get("mlink"), "N", strBufUserName != null ? strBufUserName.toString() : "", 0, "N");

                            appMsg.msgContentType = msgContentType; // Added support for Bot
                            appMsg.msgContentUrl = msgContentUrl;
                            appMsg.setUserIDList(strBufUserIDs != null ? strBufUserIDs.toString() : "");

                            // For E, B, K and GR, recipient names are appended to the title as
                            // HTML: cached users via formatToUser, others as bold "unknown",
                            // joined by commas. The result is wrapped in black font and followed
                            // by " in <team>" when the conversation has a name. Without recipient
                            // ids, E and GR append only the team.
                            if (category.equals("E") || category.equals("B") || category.equals("K") || category.equals("GR")) {
                                if(strBufUserIDs != null) {
                                    String usernameHTML = strBufUserIDs.toString();
                                    if (usernameHTML != null && !usernameHTML.isEmpty()) {
                                        Vector<String> user_ids = Utility.decodeString(usernameHTML, ",");
                                        if (user_ids != null && user_ids.size() > 0) {
                                            usernameHTML = "";
                                            for (int i = 0; i < user_ids.size(); i++) {
                                                String userID = user_ids.get(i);
                                                EngageUser usr = MAColleaguesCache.getInstance().getColleague(userID);
                                                if (usr == null)
                                                    usernameHTML = usernameHTML + "<b>" + applicationContext.getString(R.string.unknown) + "</b>" + ",";
                                                else
                                                    usernameHTML = usernameHTML + UiUtility.formatToUser(usr.id, usr.name) + ", ";
                                            }
                                            // Everything from the last comma on is cut off; for
                                            // example "A, B, " becomes " A, B".
                                            if (usernameHTML.trim().length() > 0)
                                                usernameHTML = " " + usernameHTML.substring(0, usernameHTML.lastIndexOf(","));
                                        } else
                                            usernameHTML = "<b>" + applicationContext.getString(R.string.unknown) + "</b>";

                                        usernameHTML = "<font color='" + Constants.COLOR_BLACK + "'>" + usernameHTML + "</font>";
                                        if (conversationName != null && conversationName.trim().length() > 0)
                                            usernameHTML = usernameHTML + " <font color='0'>in</font> <font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(conversationId, conversationName) + "</b></font> ";

                                        appMsg.title = appMsg.title + usernameHTML;
                                    }
                                }else if (((category.equals("E"))||category.equals("GR")) && conversationName != null && conversationName.trim().length() > 0) {
                                    appMsg.title = appMsg.title + "<font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(conversationId, conversationName) + "</b></font>";
                                }
                            }

                            // Recognition points are stored as text; missing keys leave the
                            // object's defaults.
                            if (hm.containsKey("recognition_points")) {
                                appMsg.gamificationPoints = (hm.get("recognition_points")+"");
                            }
                            if (hm.containsKey("recognition_reward_points")) {
                                appMsg.rewardPoints = "" + hm.get("recognition_reward_points");
                            }

                            // Brackets are removed from tags and the text is split on commas. Each
                            // entry is split again by decodeString into cvID, name and id at
                            // positions 0, 1 and 2, with quotes and spaces stripped. A non-numeric
                            // cvID throws into the catch, and the message is not added.
                            if (hm.containsKey("tags")) {
                                String cv = hm.get("tags").toString().replace("[", "").replace("]", "");
                                Vector<String> tags = Utility.decodeString(cv, ",");

                                ArrayList<CoreValue> data = new ArrayList<CoreValue>();
                                for (String tag : tags) {

                                    Vector u = Utility.decodeString(tag);

                                    String name = ((String) u.get(1)).replace("\"", "").replace(" ", "");
                                    String id = ((String) u.get(2)).replace("\"", "").replace(" ", "");
                                    int cvID = Integer.parseInt(((String) u.get(0)).replace("\"", "").replace(" ", ""));


                                    CoreValue cValue = new CoreValue(cvID, Utility.decodeTags(id), name, "");
                                    data.add(cValue);
                                }
                                appMsg.recFeedCoreValues = data;

                            }
                            appMsg.strippedDesc = message; // will give description for praise

                            appMsg.activityImgurl = activityImgUrl;
                            appMsg.updatedAt = appMsg.createdAt;
                            if (hm.get("full_details_mobile_url") != null) {
                                appMsg.detailsURL = UiUtility.parseAdditionalInfoUrl(hm.get("full_details_mobile_url") + "");
                            }
                            boolean isUnseen = isFeedUnreadCreated;
                            appMsg.isUnseen = isUnseen;

                            setFeedCounter(hm);

                            // isPrimary is required: a missing key throws and the feed is not
                            // added. "Y" for primary gives 1; otherwise "Y" for secondary gives 2;
                            // otherwise statusType is left unchanged.
                            String isPrimary = (String) hm.get("isPrimary");
                            String isSecondary = (String) hm.get("isSecondary");
                            if (isPrimary.equalsIgnoreCase("Y")) {
                                appMsg.statusType = 1;
                            } else if (isSecondary.equalsIgnoreCase("Y")) {
                                appMsg.statusType = 2;
                            }

                            // The AppMessage is inserted at the front, after the counters are
                            // applied.
                            FeedsCache.getInstance().addFeed(appMsg, 0);

                            if (Utility.checkForMention(appMsg.feedMessage)) {
                                FeedsCache.myMentionedFeedsList.add(0, appMsg);
                                FeedsCache.unreadmyMentionedFeedsList.add(0, appMsg);
                            }

                            // The user's own AppMessages go into the master list; others join
                            // what's new.
                            if ( hm.get("from") != null &&  ( (String )  hm.get("from") ).equals(Engage.felixId)){
                                FeedsCache.getMasterFeedsList().put(appMsg.feedId, appMsg);
                            }else {
                                FeedsCache.getInstance().addwhatsNewFeed(appMsg, 0);
                                Log.d("PushService","-------- " + appMsg);
                            }


                            if (Cache.notifier != null)
                                Cache.notifier.updateCounts();

                            if(hm.containsKey("isSystem"))
                                appMsg.isSystem = (((String)hm.get("isSystem")).equalsIgnoreCase("Y") ? true : false);

                            if(hm.get("is_ack") != null)
                                appMsg.isAcked = Boolean.valueOf((hm.get("is_ack")+"").equals("true"));

                            appMsg.feedRawTitle  = (title != null ? title : "");
                            appMsg.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(appMsg.fromUserId, appMsg, conversationName, true);
                            appMsg.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgTextStripped);
                            appMsg.updateProperties();

                        } else {
                            Feed feed;
                            if (category.equalsIgnoreCase("I") || category.equalsIgnoreCase("S")) {

                                feed = new Feed((String) hm.get("feedId"),
                                        messageType, fromName, message, conversationId, conversationName,
                                        (String) hm.get("fromUser"), (String) hm.get("to")
                                        , (String) hm.get("platform"), System.currentTimeMillis() + "", isPrivateWallPost,
                                        category, (String) hm.get("label1"),
                                        (String) hm.get("label2"), (String) hm.get("label3"), Utility.processFeedTitle(feedTitleJson), fromUserPhotoMedium,
                                        isFeedUnreadCreated, "0", (String) hm.get("your_vote"), "Y", "N", (String) hm.get("mlink"), "N", 1, "N" , strippedDesc,"");

                            } else {
                                feed = new Feed((String) hm.get("feedId"),
                                        messageType, fromName, strippedDesc, conversationId, conversationName,
                                        (String) hm.get("fromUser"), (String) hm.get("to")
                                        , (String) hm.get("platform"), System.currentTimeMillis() + "", isPrivateWallPost,
                                        category, (String) hm.get("label1"),
                                        (String) hm.get("label2"), (String) hm.get("label3"), Utility.processFeedTitle(feedTitleJson), fromUserPhotoMedium,
                                        isFeedUnreadCreated, "0", (String) hm.get("your_vote"), "Y", "N", (String) hm.get("mlink"), "N", 0, "N");
                            }

                            feed.msgContentUrl = msgContentUrl; // Support for Bot
                            feed.msgContentType = msgContentType;
                            // The decoded sender and recipient names are stored as they come,
                            // without the fallbacks applied to fromName.
                            feed.name = Utility.decodeUnicode((String) hm.get("from_user_name"));
                            feed.toUserName = Utility.decodeUnicode((String) hm.get("to_user_name"));
                            boolean isUnseen = isFeedUnreadCreated;
                            feed.isUnseen = isUnseen;
                            feed.updatedAt = feed.createdAt;

                            if (hm.get("full_details_mobile_url") != null) {
                                feed.detailsURL = UiUtility.parseAdditionalInfoUrl(hm.get("full_details_mobile_url") + "");
                            }

                            String isPrimary = (String) hm.get("isPrimary");
                            String isSecondary = (String) hm.get("isSecondary");
                            if (isPrimary.equalsIgnoreCase("Y")) {
                                feed.statusType = 1;
                            } else if (isSecondary.equalsIgnoreCase("Y")) {
                                feed.statusType = 2;
                            }

                            // visibility is copied only when it is non-empty.
                            String prjFeedVisibility = (String) hm.get("visibility");
                            if (prjFeedVisibility != null && prjFeedVisibility.length() != 0) {
                                feed.prjFeedVisibility = prjFeedVisibility;
                            }
                            // For non-TR categories the last path segment of additionalInfoUrl is
                            // decoded by getBase64DecodedString and joined back to the prefix to
                            // form detailsURL, replacing any URL set above; for "a/b/X" the result
                            // is "a/b/" plus the decoded X. TR stores the raw text.
                            if (hm.containsKey("additionalInfoUrl") && hm.get("additionalInfoUrl") != null) {
                                if (feed.category == null || !feed.category.equals("TR")) {
                                    feed.feedAdditionalInfoUrl = UiUtility.parseAdditionalInfoUrl(hm.get("additionalInfoUrl") + "");
                                    String nativeURL = Utility.getBase64DecodedString(feed.feedAdditionalInfoUrl.substring(feed.feedAdditionalInfoUrl.lastIndexOf("/") + 1));
                                    feed.detailsURL = feed.feedAdditionalInfoUrl.substring(0, feed.feedAdditionalInfoUrl.lastIndexOf("/")) + "/" + nativeURL;
                                } else {
                                    feed.feedAdditionalInfoUrl = hm.get("additionalInfoUrl") + "";
                                }
                            }
                            // A cached team gives the feed its locked and secret flags.
                            if (conversationId != null) {
                                Project team = MATeamsCache.getInstance().getProject(conversationId);
                                if (team != null) {
                                    feed.isLocked = team.isPrivate;
                                    feed.isSecret = team.isSecret;
                                }
                            }
                            String feedType = feed.feedType;
                            // WAL feeds get fullFeedMessage from the tag-decoded body, formatted
                            // by formatFeedMessage.
                            if (feedType != null && "WAL".equalsIgnoreCase(feedType)) {
                                feed.fullFeedMessage = Utility.decodeTags(strippedDesc);
                                feed.fullFeedMessage = UiUtility.formatFeedMessage(feed.fullFeedMessage);
                            }
                            // Poll setup for category O: custom_poll_choices gives options indexed
                            // from 0, each with a zero count. Otherwise there are four default
                            // entries, index 0 empty and 1 to 3 Yes, No and Maybe, all at zero.
                            // For example "A,B" gives options [A, B] and counts {0:0, 1:0}.
                            if(null != category && category.equals("O")){
                                HashMap<Integer, Integer> pollOptionValues = new HashMap<Integer,Integer>();
                                ArrayList<String> options = null;
                                if(hm.containsKey("custom_poll_choices")){
                                    feed.hasCustomLabels = true;

                                    String choices = Utility.decodeTags(hm.get("custom_poll_choices")+"");
                                    Vector<String> choicesVector = Utility.decodeString(choices,",");
                                    if(!choicesVector.isEmpty()){
                                        int optionsLength = choicesVector.size();
                                        options = new ArrayList<String>();
                                        for(int i  = 0; i < optionsLength; i++){
                                            pollOptionValues.put(i, 0);
                                        }
                                        options.addAll(choicesVector);
                                    }
                                }else{
                                    feed.hasCustomLabels = false;
                                    /** For default labels **/
                                    options = new ArrayList<String>(4);
                                    options.add(0,"");
                                    pollOptionValues.put(0, 0);
                                    options.add(1,"Yes");
                                    options.add(2,"No");
                                    options.add(3,"Maybe");
                                    pollOptionValues.put(1, 0);
                                    pollOptionValues.put(2, 0);
                                    pollOptionValues.put(3, 0);
                                }

                                if(options != null){
                                    feed.pollOptionsList.addAll(options);
                                    feed.pollOptionsValuesMap.putAll(pollOptionValues);
                                    // The close time and the multiple-vote and comment flags are
                                    // set only when poll options exist; each flag is true only for
                                    // the text "true".
                                    if(hm.containsKey("poll_close_time") && hm.get("poll_close_time") != null){
                                        feed.pollCloseTime = (hm.get("poll_close_time")+"");
                                    }

                                    if(hm.containsKey("poll_multiple_vote_allowed")){
                                        String flag = hm.get("poll_multiple_vote_allowed")+"";
                                        feed.pollMultiplVoteAllowed = flag.equalsIgnoreCase("true") ? true : false;
                                    }

                                    if(hm.containsKey("allow_poll_comment")){
                                        String flag = hm.get("allow_poll_comment")+"";
                                        feed.pollCommentAllowed = flag.equalsIgnoreCase("true") ? true : false;
                                    }
                                }
                                if(hm.containsKey("result_format")){
                                    feed.chartResultFormat = (String)hm.get("result_format");
                                }
                            }

                            // For P, G, W and C, comments are enabled only when allow_poll_comment
                            // is "true". A missing key becomes the text "null" and disables them.
                            if(feed.category.equals("P") || feed.category.equals("G") || feed.category.equals("W") || feed.category.equals("C")) {
                                feed.areCommentsEnabled = ((hm.get("allow_poll_comment")+"").equalsIgnoreCase("true") ? true : false);
                            }

                            // For events (V), an already cached feed is reused, so the event
                            // fields below update that instance; values set so far on the new
                            // object are not copied to it.
                            if (feed.category.equals("V")) {

                                if (FeedsCache.getInstance().getFeed(feed.id) != null)
                                    feed = FeedsCache.getInstance().getFeed(feed.id);

                                String eventRSVP = (String) hm.get("event_rsvp");
                                // The push's RSVP value is kept only for the user's own push (by
                                // fromUser) when it is non-blank.
                                if (eventRSVP != null) {
                                    if ((Engage.felixId).equalsIgnoreCase((String) hm.get("fromUser"))
                                            && eventRSVP.trim().length() != 0) {
                                        feed.feedEventRSVPValue = eventRSVP.trim();

                                    }
                                    // Empty RSVP from own push means the user joined
                                    if(eventRSVP.trim().length()==0
                                            && (Engage.felixId).equalsIgnoreCase((String) hm.get("from"))) {
                                        feed.feedEventRSVPValue = "Y";
                                    }
                                }


                                String eventStartDate = (String) hm.get("event_start_date");

                                // A 10-character date gets "000" appended, for example
                                // "1234567890" becomes "1234567890000"; other lengths are kept as
                                // they are.
                                if (eventStartDate != null) {
                                    feed.feedEventStartDate = eventStartDate;
                                    if (feed.feedEventStartDate.length() == 10)
                                        feed.feedEventStartDate += "000";
                                }

                                String eventEndDate = (String) hm.get("event_end_date");
                                if (eventEndDate != null) {
                                    feed.feedEventEndDate = eventEndDate;
                                    if (feed.feedEventEndDate.length() == 10)
                                        feed.feedEventEndDate += "000";
                                }

                                String eventTitle = (String) hm.get("event_title");
                                if (eventTitle != null)
                                    feed.feedEventTitle = eventTitle;
                                String eventLocation = (String) hm.get("event_location");
                                if (eventLocation != null)
                                    feed.feedEventLocation = eventLocation;

                                String event_detail_hash = (String) hm.get("event_detail_hash");

                                if (event_detail_hash != null)
                                    feed.event_detail_hash = Utility.getBase64DecodedString(event_detail_hash);

                                String eventID = (String) hm.get("event_id");
                                if (eventID != null)
                                    feed.feedEventID = eventID;

                                String isPastEvent = (String) hm.get("is_past");
                                if (isPastEvent != null)
                                    feed.isPastEvent = isPastEvent.equals("true") ? true : false;
                                else
                                    feed.isPastEvent = false;

                                // Event pushes also add a comment through addComment with the
                                // sender name.
                                FeedsCache.getInstance().addComment(hm, feed, fromName);

                                // is_recurring_event "true" sets isRecEvent. The recurrence dates
                                // get the same 10-character padding, and empty strings are
                                // skipped.
                                String isRecurringEvent = (String) hm.get("is_recurring_event");
                                if (isRecurringEvent != null)
                                    feed.isRecEvent = isRecurringEvent.equals("true") ? true : false;

                                String recStartDate = (String) hm.get("recurrence_start_date");
                                if (recStartDate != null && !recStartDate.equalsIgnoreCase("")) {
                                    feed.feedEventRecStartDate = recStartDate;
                                    if (feed.feedEventRecStartDate.length() == 10)
                                        feed.feedEventRecStartDate += "000";
                                }

                                String lastRecurStartDate = (String) hm.get("last_recurrence_on");
                                if (lastRecurStartDate != null && !lastRecurStartDate.equalsIgnoreCase("")) {
                                    feed.feedEventRecEndDate = lastRecurStartDate;
                                    if (feed.feedEventRecEndDate.length() == 10)
                                        feed.feedEventRecEndDate += "000";
                                }

                                String nextRecurStartDate = (String) hm.get("next_recurrence_on");
                                if (nextRecurStartDate != null && !nextRecurStartDate.equalsIgnoreCase("")) {
                                    feed.feedEventNextRecEndDate = nextRecurStartDate;
                                    if (feed.feedEventNextRecEndDate.length() == 10)
                                        feed.feedEventNextRecEndDate += "000";
                                }

                                String lastRecurEndDate = (String) hm.get("recurring_end_date");
                                if (lastRecurEndDate != null && !lastRecurEndDate.equalsIgnoreCase("")) {
                                    feed.feedEventLastRecEndDate = lastRecurEndDate;
                                    if (feed.feedEventLastRecEndDate.length() == 10)
                                        feed.feedEventLastRecEndDate += "000";
                                }
                                // Events are never given a detected locale.
                                originalMsgLocale = "";

                            }

                            if(hm.containsKey("isSystem"))
                                feed.isSystem = (((String)hm.get("isSystem")).equalsIgnoreCase("Y") ? true : false);

                            if(hm.get("is_ack") != null)
                                feed.isAcked = Boolean.valueOf((hm.get("is_ack")+"").equals("true"));

                            boolean feedAdded = false;

                            // Wall posts addressed to the user go to the colleague and wall lists
                            // and count as added. Posts addressed to ColleagueProfileView.felixId
                            // go only to the colleague list and are still added to the main list
                            // below.
                            if (feed.feedType.equals("WAL")) {
                                if ((feed.toUserId).equals(Engage.felixId)) {
                                    FeedsCache.getInstance().addColleaguesFeed(feed, 0, false);
                                    FeedsCache.getInstance().addWallFeed(feed, 0);
                                    feedAdded = true;
                                } else if ((feed.toUserId).equals(ColleagueProfileView.felixId)) {
                                            FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
                                }
                            }


                            if (feed.convId != null) {
                                Project team = MATeamsCache.getInstance().getProject(feed.convId);

                                if (team != null) {
                                    // A feed already in masterTeamFeedsList is merged into the
                                    // existing object, which then replaces feed for the rest of
                                    // the method.
                                    if (Project.masterTeamFeedsList.containsKey(feed.id)) {
                                        Project.masterTeamFeedsList.get(feed.id).merge(feed);
                                        feed = Project.masterTeamFeedsList.get(feed.id);
                                    } else {
                                        Project.masterTeamFeedsList.put(feed.id, feed);
                                    }

                                    // Team sublists take the feed at the front only when they
                                    // already hold entries. When the first primary feed is
                                    // highlighted it stays first, and the new feed goes to index
                                    // 1.
                                    if (feed.statusType != 0 || hm.containsKey("isPrimary")) {
                                        if (feed.statusType == 1 && !team.primaryTeamfeeds.isEmpty()) {
                                            if (team.primaryTeamfeeds.get(0).isHighlighted)
                                                team.primaryTeamfeeds.add(1, feed);
                                            else
                                                team.primaryTeamfeeds.add(0, feed);
                                        } else if (!team.secondaryTeamfeeds.isEmpty() && (feed.statusType == 2 || hm.containsKey("isSecondary"))) {
                                            team.secondaryTeamfeeds.add(0, feed);
                                        }
                                    }
                                    
                                    // The mention sublist takes the feed only when it is non-empty
                                    // and isMention is "Y".
                                    if (!team.mentionTeamfeeds.isEmpty() && hm.containsKey("isMention") && ((hm.get("isMention") +"").equals("Y"))) {
                                        team.mentionTeamfeeds.add(0, feed);
                                    }
                                    
                                    // updatedAt is the local creation time text, parsed as a long
                                    // to set the team's last activity.
                                    String lastActiveAt = feed.updatedAt;
                                    if (lastActiveAt != null)
                                        team.setLastActiveAt(Long.parseLong(lastActiveAt));
                                }
                            }

                            if (strBufUserName != null && strBufUserName.length() != 0 && ("QZ".equals(category) || category.equals("SU"))) {
                                ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(strBufUserName.toString().split(",")));
                                ArrayList<String> IDSList = new ArrayList<String>(Arrays.asList(strBufUserIDs.toString().split(",")));
                                if (!usersList.isEmpty()) {
                                    String surveyFeedTitle = Utility.getUsersText( feed.feedId,
                                            hm.get("quiz_survey_remaining_audience")+"", usersList, IDSList, applicationContext);
                                    Utility.processFeedTitleJSON(surveyFeedTitle, toUserId, fromName, fromID, (String) hm.get("category"), messageType, (String) hm.get("platform"), conversationName, title, strippedDesc, conversationId);
                                }
                                originalMsgLocale = "";
                            }
                            subCategory = (String) hm.get("sub_category");
                            if (null != subCategory && subCategory.length() != 0) {
                                feed.subCategory = subCategory;
                            }
                            // Quiz and survey feeds keep the description in strippedDesc and read
                            // their own fields from the map.
                            if ((("QZ".equals(category) || (category.equals("SU"))))) {

                                feed.strippedDesc = message; // will give description for quiz
                                feed.readQuizSurveyFields(hm);
                                originalMsgLocale = "";

                            }

                            feed.feedRawTitle  = (title != null ? title : "");
                            feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(feed.toUserName, feed.toUserId, feed.name, feed.fromUserId, feed.category, feed.convName, title, feed.feedType);
                            feed.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgTextStripped);
                            feed.updateProperties();

                            feed.isUnseen = isUnseen;
                            feed.isAckRequired = isAckRequired;
                            feed.isAcknowledge = isMyOwnFeed;
                            // Setting Gif Urls, if any
                            feed.gifList = gifList;

                            /* hash Tags Check */

                            ArrayList<HashtagModel> tags = new ArrayList<HashtagModel>();
                            // hash_tags is decoded by getBase64DecodedString into a JSON array of
                            // objects with id, tag_name, color and is_super_tag. A malformed
                            // element stops the loop, and the tags parsed before it are kept.
                            if (hm.containsKey("hash_tags") && hm.get("hash_tags") != null) {
                                String hashTag = Utility.getBase64DecodedString(hm.get("hash_tags")+"");
                                try {
                                    JSONArray jArray = new JSONArray(hashTag);
                                    int i = 0;
                                    int hashTagLength = jArray.length();
                                    while (i < hashTagLength) {
                                        JSONObject jObject = jArray.getJSONObject(i);
                                        String id = jObject.getString("id");
                                        String tagName = jObject.getString("tag_name");
                                        String color = jObject.getString("color");
                                        boolean isSuperHashTag = jObject.getBoolean("is_super_tag");
                                        tags.add(new HashtagModel(id, tagName, color, "", isSuperHashTag, false,false));
                                        i++;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                            }

                            if (!tags.isEmpty()) {
                                feed.hashTags = tags;
                                feed.isHashTag = true;
                            }


                            // For P and G: sub_category "A" marks an alert post, a non-empty
                            // mobile_popup_alert_id becomes Cache.alertPostID, the activity image
                            // becomes the tile, and icon_properties is parsed.
                            if(category.equalsIgnoreCase("P") || category.equalsIgnoreCase("G")) {
                                if(feed.subCategory != null && feed.subCategory.equalsIgnoreCase("A")){
                                    feed.isAlertPost = true;
                                }
                                if(hm.get("mobile_popup_alert_id") != null){
                                    String alertID = (String)hm.get("mobile_popup_alert_id");
                                    if(alertID != null && !alertID.isEmpty()){
                                        Cache.alertPostID = alertID;
                                    }
                                }

                                if(null != activityImgUrl){
                                    feed.tileUrl = activityImgUrl;
                                }

                                if(hm.containsKey("icon_properties")){
                                    String icon_properties  = (String)hm.get("icon_properties");
                                    if(icon_properties != null && !icon_properties.isEmpty()){
                                        // icon_properties is tag-decoded and "=>" is replaced by
                                        // ":" to form JSON. The result is "class:bg:text", with
                                        // spaces and dashes in class turned into underscores, and
                                        // a colour that starts with "#" leaves its field empty.
                                        // For example class "fa-star" with colour "#fff" gives
                                        // "fa_star:<hex>:". The result is also written back into
                                        // the map as iconProperties.
                                        String iconTileColor = Utility.decodeTags(icon_properties).replaceAll("=>",":");
                                        StringBuilder tempBuilder = new StringBuilder();
                                        try {
                                            JSONObject tempObj = new JSONObject(iconTileColor);
                                            tempBuilder.append(tempObj.getString("class").replaceAll(" ","_").replaceAll("-","_"));
                                            tempBuilder.append(":");

                                            String bgColor = tempObj.getString("background-color");
                                            if(!bgColor.startsWith("#"))
                                                tempBuilder.append(UiUtility.getHexColorValueFromRGB(bgColor));
                                            tempBuilder.append(":");

                                            String textColor = tempObj.getString("color");
                                            if(!textColor.startsWith("#"))
                                                tempBuilder.append(UiUtility.getHexColorValueFromRGB(textColor));
                                            feed.iconProperties = tempBuilder.toString();
                                            hm.put("iconProperties",feed.iconProperties);
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // showTranslatedText is set when the user_locale preference (default
                            // from default_lang) does not start with the detected locale. For
                            // example, detected "fr" with user "en_US" sets it, while detected
                            // "en" does not.
                            if (!originalMsgLocale.isEmpty()) {
                                    feed.feedMsgLocale = originalMsgLocale;
                                    if (!originalMsgLocale.isEmpty() && !SettingPreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get()).getString("user_locale", EngageApp.baseAppIntsance.get().getString(R.string.default_lang)).startsWith(originalMsgLocale)) {
                                            feed.showTranslatedText = true;
                            }
                        }

                            // Feeds already placed in the wall lists are not added to the main
                            // list again.
                            if (!feedAdded) {
                                FeedsCache.getInstance().addFeed(feed, 0);
                            }

                            // Counters are applied after the insert here, unlike the DM and
                            // AppMessage paths.
                            setFeedCounter(hm);

                            if (Utility.checkForMention(feed.feedMessage)) {
                                FeedsCache.myMentionedFeedsList.add(0, feed);
                                FeedsCache.unreadmyMentionedFeedsList.add(0, feed);
                            }

                            // An unseen feed also goes to the front of myUnreadFeedsList.
                            if (isUnseen)
                                FeedsCache.myUnreadFeedsList.add(0, feed);

                            // The user's own feeds go into the master list; others join what's
                            // new.
                            if ( hm.get("from") != null &&  ( (String )  hm.get("from") ).equals(Engage.felixId)){
                                FeedsCache.getMasterFeedsList().put(feed.feedId, feed);
                            }else {
                                FeedsCache.getInstance().addwhatsNewFeed(feed, 0);
                                Log.d("PushService","-------- " + feed);
                            }


                            if (Cache.notifier != null)
                                Cache.notifier.updateCounts();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs even when building was skipped or failed, with "-1" marking feed-level
            // attachments.
            addDeleteAttachments(hm, (String) hm.get("feedId"), "-1");

            Log.d("PushService", "handleNewFeedPush - end -");

            return true;

    }

    /**
     * Removes a deleted comment. A reply (parent_id present) is removed from its parent's
     * childCommentList, and a top-level comment through FeedsCache.deleteComment. Counters from
     * the map are applied first. Any exception, such as an uncached feed with a parent_id, is
     * printed and ends handling.
     */
    private void handleCommentDeletePush(HashMap hm, Context applicationContext) {
        try {
            setFeedCounter(hm);
            String feedId = (String) hm.get("feedId");
            String commentId = (String) hm.get("id");
            String parentId;
            if (hm.get("parent_id") != null) {
                // parent_id is turned into text, so a numeric value also works; when it is absent
                // the value is "-1", a top-level comment.
                parentId = "" + hm.get("parent_id");
            } else {
                parentId = "-1";
            }
            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            if (!parentId.equals("-1")) {
                Comment comment = feed.getComment(parentId);
                if (comment != null) {
                    comment.childCommentList.remove(commentId);
                }
            } else {
                FeedsCache.getInstance().deleteComment(feed, commentId);
            }
            // When the feed no longer contains a mention, it leaves the mention list and the
            // counts are refreshed.
            if (feed != null && !Utility.checkForMentionInFeed(feed)) {
                FeedsCache.getInstance().removeMentionFeed(feed);
                // The mention count is decremented only when it is non-zero.
                if (Cache.mentionFeedCount != 0) {
                    Cache.mentionFeedCount--;
                }
                if (Cache.notifier != null)
                    Cache.notifier.updateCounts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PushService", "handleCommentDeletePush - end -");
    }

    /**
     * Applies counters and removes the feed from FeedsCache. There is no try block here, so a
     * failure propagates to gotPush's catch.
     */
    private void handleDeleteFeedPush(HashMap hm) {

        setFeedCounter(hm);
        FeedsCache.getInstance().deleteFeed((String) hm.get("feedId"));

        String category = (String) hm.get("category");
        if (category != null && category.equals("T")) {
            String taskID = (String) hm.get("task_id");
        }


        Log.d("PushService", "handleDeleteFeedPush - end -");
    }

    /**
     * Handles a new-comment push: records the comment id against its feed, inserts the comment or
     * updates a poll or quiz, adjusts unread state, and applies attachments. Returns false when
     * the team filter hides it or the feed needs a refresh (feed not cached, a failure, or a
     * system alert comment). Returns true for the user's own quiz or survey responses, and when an
     * alert id arrives.
     */
    private boolean handleNewCommentPush( HashMap hm,Context applicationContext) {

        // Counters are applied before any filtering, so a filtered-out comment still updates them.
        setFeedCounter(hm);
        HashMap attachmentHashMap = null;
        ArrayList alist = (ArrayList) hm.get("attachmentsList");
        if (alist != null && alist.size() > 0) {
            attachmentHashMap = (HashMap) alist.get(0);
        }
        boolean updateFeed = false;

        if (Engage.isFeedTeamFilterEnable) {
            String conversationId = "" + hm.get("conversationId");
            // conversationId is built by concatenation, so a missing key becomes the text "null".
            // It is rejected when the selection is non-empty and does not contain it.
            if (!Cache.selectedFilterTeam.contains(conversationId) && !Cache.selectedFilterTeam.isEmpty()&& !Cache.selectedFilterTeam.isEmpty()) {
                return false;
            }
        }
        String feedId = (String) hm.get("feedId");
        String commentId = (String) hm.get("id");

        Feed feed = null;

        if (feedId != "-1") {
            // A commented feed leaves unreadFeedsList.
            if (FeedsCache.unreadFeedsList.containsKey(feedId))
                FeedsCache.unreadFeedsList.remove(feedId);

            feed = FeedsCache.getInstance().getFeed(feedId);
            // Set status type of feed according to push
            if (feed != null && (hm.containsKey("isPrimary") || hm.containsKey("isSecondary"))) {
                boolean isPrimary = CommonHelpers.valueEquals(hm,"isPrimary",CommonHelpers.newBuilder(""),"Y");
                boolean isSecondary = CommonHelpers.valueEquals(hm,"isSecondary",CommonHelpers.newBuilder(""),"Y");
                // Secondary is tested after primary, so a push with both flags set to "Y" ends
                // with statusType 2.
                if (isPrimary) {
                    feed.statusType = 1;
                }
                if (isSecondary) {
                    feed.statusType = 2;
                }
            }

            // pushFeedsIdTable maps a feed id to the comment ids received by push, and each id is
            // stored once.
            Vector<String> comments = FeedsCache.pushFeedsIdTable.get(feedId);
            if (comments == null) {
                comments = new Vector<String>();
            }

            boolean isPresent = false;
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).equals(commentId)) {
                    isPresent = true;
                    break;
                }
            }

            if (!isPresent) {
                comments.add(commentId);
                FeedsCache.pushFeedsIdTable.put(feedId, comments);
            }

        }

        boolean isSystem = false;
        try {
            // comment_mention_tag follows the same token format and matching as mention_tag in
            // handleNewFeedPush.
            if (hm.containsKey("comment_mention_tag") && hm.get("comment_mention_tag") != null) {
                String structureText =  (String)hm.get("comment_mention_tag");
                String text ="";
                Pattern testPattern = Pattern.compile("@\\[([^\\]]+)\\]\\[([^\\]]+)\\]\\(([^ \\)]+)\\)");
                if(structureText.contains("|")){
                    String textArr[] = structureText.split("\\|");
                    for(String subText : textArr){
                        Matcher matcher = testPattern.matcher(subText);
                        if (matcher.find()) {
                            text =   matcher.group(2);
                            UiUtility.processMentionTags(matcher.group(1), "@"+text, matcher.group(3));
                        }
                    }
                }else{
                    Matcher matcher = testPattern.matcher(structureText);
                    if (matcher.find()) {
                        text =   matcher.group(2);
                        UiUtility.processMentionTags(matcher.group(1), "@"+text, matcher.group(3));
                    }
                }
            }
            // As for feeds, only a missing first attachment or an "add" one leads to comment
            // handling.
            if (attachmentHashMap == null || "add".equalsIgnoreCase((String) attachmentHashMap.get("action"))) {
                String username = (String) hm.get("from_user_name");
                if (username == null || username.trim().length() == 0) {
                    username = "Unknown";
                }
                // Poll vote comments (category O) update the poll via updatePoll with the
                // response, marking a vote by the user when fromUser is felixId, and insert the
                // comment.
                if (hm.get("category") != null && ((String) hm.get("category")).trim().equals("O")) {
                    String pollResponse = (String) hm.get("response");
                    boolean hasVotedInPoll = Engage.felixId.equals((String) hm.get("fromUser"));
                    FeedsCache.getInstance().updatePoll(feedId, pollResponse, hasVotedInPoll);
                    FeedsCache.getInstance().insertComment(hm, username, 0);
                }

                // Quiz or survey responses on a cached feed: a system response from another user
                // puts the name at the front of quizUserNameList, test quizzes also store the
                // comment, and counters update. The user's own response returns true at once,
                // skipping the unseen flags and attachments.
                if (feed != null && hm.get("category") != null && hm.get("fromUser") != null && (((String) hm.get("category")).trim().equals("QZ") || ((String) hm.get("category")).trim().equals("SU"))) {
                    String fromUserId = hm.get("fromUser")+"";
                    if (!fromUserId.equalsIgnoreCase("0") && !fromUserId.equalsIgnoreCase(Engage.felixId)) {
                        boolean systemMessageFlag = false;
                        if (hm.containsKey("isSystem"))
                            systemMessageFlag = ((String) hm.get("isSystem")).equalsIgnoreCase("Y") ? true : false;
                        if (systemMessageFlag) {
                            feed.quizUserNameList.add(0, username);
                        }
                    }
                    if (Utility.isTestQuiz(feed)) {
                        FeedsCache.getInstance().insertComment(hm, username, 0);
                        Log.d("PushService", "handleNewCommentPush - Comment inserted for test quiz");
                    }
                    handleFeedCountForAdd(hm);
                    if (fromUserId.equalsIgnoreCase(Engage.felixId)) {
                        return true;
                    }
                } else {
                    // For DMs the recipient list is rebuilt from to_users_list: the DM's sender is
                    // skipped when the list has more than one id, duplicates are dropped, and
                    // uncached ids get a placeholder colleague and a details request.
                    if (hm.containsKey("to_users_list")) {
                        DirectMessage dm = null;
                        // A cached feed that is not a DirectMessage makes this cast throw, which
                        // ends in the catch and sets updateFeed.
                        dm = (DirectMessage) FeedsCache.getInstance().getFeed(feedId);
                        if (dm != null) {
                            Vector<String> userIDsVector =  Utility.decodeString((String) hm.get("to_users_list"), ",");

                            ArrayList<String> uniquePushUsers = new ArrayList<String>();

                            StringBuffer userIDListBuffer = new StringBuffer();
                            StringBuffer userNameListBuffer = new StringBuffer();

                            if (userIDsVector != null || userIDsVector.size() > 0) {
                                for (int i = 0; i < userIDsVector.size(); i++) {
                                    String userID = userIDsVector.get(i);
                                    if (userIDsVector.size() > 1 && userID.equals(dm.fromUserId))
                                        continue;

                                    if (!uniquePushUsers.contains(userID)) {
                                        uniquePushUsers.add(userID);

                                        userIDListBuffer.append(userID);
                                        MUser _colleague;
                                        _colleague = MAColleaguesCache.getInstance().getColleague(userID);
                                        userNameListBuffer.append(_colleague != null ? _colleague.name : userID.equals(Engage.felixId) ? Engage.myFullName : "Unknown");
                                        if (i < userIDsVector.size()) {
                                            userNameListBuffer.append(",");
                                            userIDListBuffer.append(",");
                                        }

                                        if (_colleague == null) {
                                            EngageUser _uts = new EngageUser(userID, "Unknown");
                                            MAColleaguesCache.addColleaguetoMasterAll(_uts);
                                            Utility.sendColleagueDetailsRequest(_uts);
                                        }
                                    }

                                }
                            }
                            uniquePushUsers.clear();

                            if (userNameListBuffer.length() > 0)
                                dm.addUserNameToList(userNameListBuffer.toString());
                            if (userIDListBuffer.length() > 0)
                                dm.setUserIDList(userIDListBuffer.toString());
                        }
                    }
                    // Alert comments (a mobile_popup_alert_id key, or is_post_alert "true")
                    // compute iconProperties into the map as handleNewFeedPush does, and are
                    // inserted only when isSystem is not "Y".
                    if (hm.containsKey("mobile_popup_alert_id") || (hm.get("is_post_alert") + "").equals("true")) {
                        if (hm.containsKey("icon_properties")) {
                            String icon_properties  = (String)hm.get("icon_properties");
                            if(icon_properties != null && !icon_properties.isEmpty()) {
                                String iconTileColor = Utility.decodeTags(icon_properties).replaceAll("=>", ":");
                                StringBuilder tempBuilder = new StringBuilder();
                                try {
                                    JSONObject tempObj = new JSONObject(iconTileColor);
                                    tempBuilder.append(tempObj.getString("class").replaceAll(" ", "_").replaceAll("-", "_"));
                                    tempBuilder.append(":");

                                    String bgColor = tempObj.getString("background-color");
                                    if (!bgColor.startsWith("#"))
                                        tempBuilder.append(UiUtility.getHexColorValueFromRGB(bgColor));
                                    tempBuilder.append(":");

                                    String textColor = tempObj.getString("color");
                                    if (!textColor.startsWith("#"))
                                        tempBuilder.append(UiUtility.getHexColorValueFromRGB(textColor));
                                    String  iconProperties = tempBuilder.toString();
                                    hm.put("iconProperties", iconProperties);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // isSystem here needs the exact text "Y", and its value also drives the
                        // return value below.
                        if (hm.containsKey("isSystem"))
                            isSystem = (hm.get("isSystem") + "").equals("Y") ? true : false;
                        // System alert comments are not inserted
                        if (!isSystem) {
                            FeedsCache.getInstance().insertComment(hm, username, 0);
                        }
                    } else {
                        FeedsCache.getInstance().insertComment(hm, username, 0);
                    }
                    Log.d("PushService", "handleNewCommentPush - Comment inserted");
                    handleFeedCountForAdd(hm);
                }

                // While the user views this feed's details (in_details_view set and the same id),
                // the feed is marked seen; otherwise it is flagged unseen. Both paths clear the
                // updating flag.
                if (PulsePreferencesUtility.INSTANCE.get(applicationContext).getBoolean("in_details_view", false)
                        && feedId.equals(Utility.getFeedDetailsId())) {
                    if (FeedsCache.unreadFeedsList.containsKey(feedId))
                        FeedsCache.unreadFeedsList.remove(feedId);
                    FeedsCache.getInstance().updateIsUpdatingFlag(feedId + "", false);
                    FeedsCache.getInstance().updateIsUnseenFlag(feedId + "", false);
                } else {
                    FeedsCache.getInstance().updateIsUpdatingFlag(feedId + "", false);
                    FeedsCache.getInstance().updateIsUnseenFlag(feedId + "", true);
                }
            }
        } catch (Exception e) {
            // Any failure asks for a feed refresh through updateFeed, which suppresses the
            // notification.
            e.printStackTrace();
            updateFeed = true;
        }

        // An uncached feed requests what's new and suppresses the notification.
        if (FeedsCache.getInstance().getFeed((String) hm.get("feedId")) == null) {
            Cache.isWhatsNewRequestSent = true;
            updateFeed = true;
        }
        // The user's own comments never leave a what's-new request pending, overriding the line
        // above.
        if (Engage.felixId.equals((String) hm.get("fromUser"))) {
            Cache.isWhatsNewRequestSent = false;
        }
        // Attachments are keyed to the comment id here.
        addDeleteAttachments(hm, (String) hm.get("feedId"), (String) hm.get("id"));

        // A non-empty alert id sets Cache.alertPostID and allows the notification, overriding
        // everything above. A system alert comment without an id suppresses it.
        if (hm.get("mobile_popup_alert_id") != null) {
            String alertID = (String) hm.get("mobile_popup_alert_id");
            if (alertID != null && !alertID.isEmpty()) {
                 Cache.alertPostID = alertID;
                updateFeed = false;
            }

        } else if (CommonHelpers.valueEquals(hm,"is_post_alert",CommonHelpers.newBuilder(""), "true") && isSystem) {
            updateFeed = true;
        }
        CommonHelpers.logWithFlag("handleNewCommentPush - end -",updateFeed,"PushService");

        return !updateFeed;
    }

    /**
     * Applies the user's own custom presence from a subscription push. presence_id must parse as
     * an integer, or NumberFormatException is thrown; custom_presence falls back to the standard
     * name for that value when it is empty. Updates the cached own colleague and Engage.myUser,
     * re-sorts colleaguesList and commits self_presence.
     */
    protected void handleCustomPresence(HashMap hm) {
        if (hm.containsKey("custom_presence")) {

            String status = (String) hm.get("custom_presence");
            int presence = Integer.parseInt((String) hm.get("presence_id"));
            EngageUser v = MAColleaguesCache.getInstance().getColleague(Engage.felixId);

            // An empty or missing status takes the standard presence name from
            // getMyPresenceStringFromValue.
            if (status == null || status.isEmpty())
                status = Utility.getMyPresenceStringFromValue(presence);

            if (v != null) {
                v.presence = (byte) presence;
                v.presenceStr = status;

            }
            if (Engage.myUser != null) {
                ((MUser) Engage.myUser).presence = (byte) presence;
                ((MUser) Engage.myUser).presenceStr = status;

            }
            // Colleagues are re-sorted so the list order reflects the changed presence.
            Cache.sortColleaguesByPresence(MAColleaguesCache.getInstance().colleaguesList);
            SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get());
            SharedPreferences.Editor editor = settings.edit();
            // Writes "Online" whatever presence_id holds; in gotPush the caller's pending editor
            // commits afterwards and replaces it.
            editor.putString("self_presence", "Online");
            editor.commit();

        }
    }


    /**
     * Hands the whole map to MAColleaguesCache, which updates colleague presence from it.
     */
    protected void handlePushPresence(HashMap hm, Context applicationContext) {
        MAColleaguesCache.getInstance().updateOCColleaguePushPresence(hm);
    }

    /**
     * mark-as-read holds a nested map with "to" (the conversation id) and "count" (the new unread
     * conversation total). The conversation is marked read and removed from both unread lists;
     * then the total is stored and persisted, and a zero clears Cache.isUnreadConv.
     */
    protected void handleConvMarkAsRead(HashMap hm, Context applicationContext) {
        String conversationId;
        if (hm.get("mark-as-read") != null) {
            conversationId = CommonHelpers.valueAsString((HashMap) hm.get("mark-as-read"), "to", CommonHelpers.newBuilder(""));
        } else {
            conversationId = "";
        }
        // An uncached or empty conversation id skips the read marking, but the count is still
        // applied.
        if (conversationId != null && conversationId.length() != 0) {
            MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
            if (conv != null) {
                conv.isUnread = false;
                MAConversationCache.getInstance().unreadConvList.remove(conversationId);
                MAConversationCache.getInstance().unreadImportnatConvList.remove(conversationId);
            }
        }
        // A non-numeric count throws NumberFormatException to the caller after the conversation
        // was already marked read.
        String count = CommonHelpers.valueAsString((HashMap) hm.get("mark-as-read"), "count", CommonHelpers.newBuilder(""));
        if (count != null && count.length() != 0) {
            Integer unreadCount = Integer.parseInt(count);
            MAConversationCache.getInstance().convUnreadCount = unreadCount;
            Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
            // Only an exact zero clears Cache.isUnreadConv; a nonzero count leaves the flag as it
            // was.
            if (unreadCount.intValue() == 0) {
                Cache.isUnreadConv = false;
            }
            if (Cache.notifier != null)
                Cache.notifier.updateCounts();
        }
    }

    /**
     * Counts a commented feed as new when it is not already counted. A DM missing from the unread
     * DM list, or another feed missing from what's new, is added at the front after the counters
     * are applied, unless the comment is the user's own.
     */
    private void handleFeedCountForAdd(HashMap hm) {
        Log.d("PushService", "handleFeedCountForAdd - START");
        Feed feed = FeedsCache.getInstance().getFeed((String) hm.get("feedId"));
        if (feed != null) {
            CommonHelpers.logAppended(CommonHelpers.newBuilder("handleFeedCountForAdd - feed"), feed.id, "PushService");
            // DirectMessage feeds are tracked in the unread DM list, and all other feeds in what's
            // new.
            if (feed instanceof DirectMessage) {
                if (!FeedsCache.getInstance().checkIfUnreadDirectMessage(feed.feedId) && !Engage.felixId.equals((String) hm.get("fromUser"))) {
                    setFeedCounter(hm);
                    FeedsCache.getInstance().addUnreadDirectMessage((DirectMessage) feed, 0);
                }
            } else {
                if (!FeedsCache.getInstance().checkIfWhatsNewFeed(feed.feedId) && !Engage.felixId.equals((String) hm.get("fromUser"))) {
                    setFeedCounter(hm);

                    FeedsCache.getInstance().addwhatsNewFeed(feed, 0);
                }
            }

            CommonHelpers.logAppendedCount(CommonHelpers.newBuilder("handleFeedCountForAdd - whats new count "), Cache.feedUnreadCount, "PushService");

            // Counts are refreshed for every cached feed, even when nothing was added.
            if (Cache.notifier != null) {
                Cache.notifier.updateCounts();
            }
        }
        Log.d("PushService", "handleFeedCountForAdd - END");
    }
}
