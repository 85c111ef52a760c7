/*
 * Processes one pushed chat payload on a worker thread and reports its progress to a task-state
 * listener. run splits the raw string at its first NUL character, re-queues whatever follows as a
 * new ChatRenderModel, and parses the part before it into a HashMap with PushParser. Depending on
 * the parsed pushType, the map is handed to the PushHandler singleton with or without the
 * service's notification listener, and reaction pushes first adjust the cached message's reaction
 * flags and counts. The protected helpers reach shared singletons and static fields such as
 * MAConversationCache, MAColleaguesCache, PushService and Engage, so their effects are visible
 * app-wide.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.communication.PushParser;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.utils.Utility;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.model.MUser;

public class ChatRenderRunnable implements Runnable {
    private static final String simpleClassName = ChatRenderRunnable.class
            .getSimpleName();
    protected IGotIMPushCallback gotIMListener;
    protected String message;
    protected static String msgId;
    ITaskRunnableStateListener stateListener;

    /**
     * Static, so every instance shares one tag and each constructor call overwrites it; the
     * default "CRR" applies until the first instance is built.
     */
    private static String logTag = "CRR";
    /**
     * Only the message text and IM listener are taken from the model; the model itself is not
     * kept.
     */
    public ChatRenderRunnable(ChatRenderModel chatRenderModel, ITaskRunnableStateListener aStateListener) {
        message = chatRenderModel.msg;
        gotIMListener = chatRenderModel.gotImListener;
        stateListener = aStateListener;
        logTag = Utility.getTag(EngageApp.baseAppIntsance.get().getApplicationContext(), simpleClassName, "CRR");
    }

    /**
     * Does nothing unless the map has a custom_presence key. The value "Busy", compared
     * case-insensitively, maps to presence 4 and any other value to 3; the number and its display
     * string are written both to the cached colleague entry for Engage.felixId and to
     * Engage.myUser, when each exists, and then the shared colleague list is re-sorted so its
     * presence order reflects the change.
     */
    protected void handleCustomPresence(final HashMap map) {
        if (map.containsKey("custom_presence")) {
            final String presenceBy = (String) map.get("custom_presence");
            byte presenceVal = 3;
            if (presenceBy.equalsIgnoreCase("Busy")) {
                presenceVal = 4;
            }
            final String presenceStr = Utility.getMyPresenceStringFromValue(presenceVal);

            MAColleaguesCache.getInstance();
            MUser userData = MAColleaguesCache.getColleague(Engage.felixId);
            if (userData != null) {
                userData.presence = presenceVal;
                userData.presenceStr = presenceStr;
            }
            if (Engage.myUser != null) {
                Engage.myUser.presence = presenceVal;
                Engage.myUser.presenceStr = presenceStr;
            }

            MAColleaguesCache.getInstance();
            Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);
        }
    }

    /**
     * Returns whatever the conversation cache produces when the pushed map is added to it, with
     * the current push service passed along.
     */
    protected EngageMMessage getMessageFromConversation(final HashMap map) {
        return MAConversationCache.getInstance().addPushedMessageToConversation(map,
                PushService.getPushService());
    }

    /**
     * Shows a notification only when a push service instance exists; otherwise the call does
     * nothing.
     */
    protected void vibrateOrPlaySound(HashMap messageToadd) {
        if (PushService.getPushService() != null) {
            PushService.getPushService().showNotification(messageToadd);
        }

    }

    /**
     * Returns null when no push service exists, since the cache call needs that service's
     * application context.
     */
    protected EngageMMessage getTypingTextMessage(final HashMap map) {
        Log.d(logTag, "getTypingTextMessage : BEGIN");
        if (PushService.getPushService() != null) {
            return MAConversationCache.getInstance().addTypingTextToConversation(map,
                    PushService.getPushService().getApplicationContext());
        }
        return null;
    }

    protected void setCounter(final HashMap map, EngageMMessage engageMMessage) {
    }

    protected void login(Context context) {
        Utility.login(context, PushService.getPushService(), null);
    }

    /**
     * Overridable hook for the handler that receives every parsed push in run.
     */
    protected PushHandler getPushHandlerInstance() {
        return PushHandler.getInstance();
    }


    @Override
    public void run() {
        Log.d(logTag, "run : BEGIN");

        try
        {

            // Registers the executing thread with the listener before any state is reported.
            stateListener.setThread(Thread.currentThread());
            String pushedString = message;

            // 11: started
            stateListener.handleThreadState(stateListener, 11);



            // The IM listener is set on the shared handler singleton before parsing, replacing
            // whatever an earlier runnable set.
            getPushHandlerInstance().setGotIMListener(gotIMListener);
            String original = pushedString;
            // indexOf(0) searches for the NUL character; text before the first NUL is this push,
            // and text after it is treated as another push string.
            final int seperatorIndex = original.indexOf(0);
            Log.d(logTag, "gotpush original pushedString " + original);
            String pushDataString = null;
            if (seperatorIndex != -1) {

                pushDataString = original.substring(0, seperatorIndex);
                String tempPingString = original.substring(1+seperatorIndex);
                // trim also strips NUL characters, so a message ending in a single NUL leaves an
                // empty remainder and queues nothing. A remainder of two or fewer non-blank
                // characters is dropped; longer ones are queued with id "-1" and split again by
                // another runnable, so each NUL-separated segment is handled by its own run.
                if (tempPingString.trim().length() > 2){
                    TransactionQManager.getInstance().addChatRenderToQueue(new ChatRenderModel("-1", tempPingString, gotIMListener));
                }
            } else {
                // Without a NUL nothing is parsed and the run reports state 10.
                pushDataString = null;
                Log.w(logTag,
                        "Didn't find null character!! Something went WRONG!!!");
            }
            if (pushDataString != null) {
                // Re-encoded with the platform default charset, because PushParser reads a byte
                // stream rather than the string.
                final ByteArrayInputStream inputstream = new ByteArrayInputStream(pushDataString
                        .getBytes(Charset.defaultCharset()));
                final HashMap map = PushParser.parse(inputstream);

                // Maps without pushType skip all type handling and go straight to gotPush with the
                // notification listener.
                if (map.containsKey("pushType")) {

                    // The value is cast to Integer, so any other stored type throws
                    // ClassCastException and the catch reports state 10.
                    final int pushType = (Integer) map.get("pushType");

                    // Types 11 and 7 are passed on with a null notification listener, unlike every
                    // other type.
                    if (pushType == 11 || pushType == 7) {
                        getPushHandlerInstance().gotPush(map,
                                PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, null);
                    } else {
                        // 16: reaction added to or removed from a chat message
                        if (pushType == 16) {
                            // Without messageId the reaction update is skipped, but the count
                            // refresh and gotPush below still run.
                            if(map.containsKey("messageId"))
                            {
                                String messageId = (String) map.get("messageId"); //MessageId of Message whose Like was tapped
                                String action = (String) map.get("action"); //Add/Remove
                                String activity = (String) map.get("message");
                                String conversationId = (String) map.get("to");
                                // If the conversation is not in the cache,
                                // getConversationFromMaster may return null. The message is then
                                // treated as not cached.
                                EngageMMessage message = MAConversationCache.getInstance().getConversationFromMaster(conversationId) != null
                                        ? (EngageMMessage) MAConversationCache.getInstance().getConversationFromMaster(conversationId).getMessageById(messageId)
                                        : null;
                                // Only the action "a" (any case) counts as adding; every other
                                // action value is treated as a removal. Example: adding "like" to
                                // a cached message with likeCount 2 sets isLiked and makes the
                                // count 3.
                                if(action.equalsIgnoreCase("a"))
                                {
                                    // An activity outside the six names changes nothing, and an
                                    // uncached message is left alone, yet the notification flag
                                    // below is still set.
                                    if(message != null) {
                                        if(activity.equalsIgnoreCase("like"))
                                        {
                                            message.isLiked=true;
                                            message.likeCount=message.likeCount+1;
                                        }else if(activity.equalsIgnoreCase("superlike"))
                                        {
                                            message.isSuperliked=true;
                                            message.superLikeCount=message.superLikeCount+1;
                                        }else if(activity.equalsIgnoreCase("haha"))
                                        {
                                            message.isHaha=true;
                                            message.hahaCount=message.hahaCount+1;
                                        }else if(activity.equalsIgnoreCase("wow"))
                                        {
                                            message.isWow=true;
                                            message.wowCount=message.wowCount+1;
                                        }else if(activity.equalsIgnoreCase("yay"))
                                        {
                                            message.isYay=true;
                                            message.yayCount=message.yayCount+1;
                                        }else if(activity.equalsIgnoreCase("sad"))
                                        {
                                            message.isSad=true;
                                            message.sadCount=message.sadCount+1;
                                        }
                                    }
                                    // Set on every add, even when the message was not found; this
                                    // static flag is not cleared anywhere in this method.
                                    ConfigurationCache.isNewChatNotification = true;
                                }
                                else {
                                    // Removal clears the flag and decrements with a floor of zero:
                                    // removing a like from a message with likeCount 0 leaves it at
                                    // 0.
                                    if(message != null) {
                                        if(activity.equalsIgnoreCase("like"))
                                        {
                                            message.isLiked=false;
                                            if(message.likeCount>0) {
                                                message.likeCount = message.likeCount - 1;
                                            }
                                        }else if(activity.equalsIgnoreCase("superlike"))
                                        {
                                            message.isSuperliked=false;
                                            if(message.superLikeCount>0) {
                                                message.superLikeCount = message.superLikeCount - 1;
                                            }
                                        }else if(activity.equalsIgnoreCase("haha"))
                                        {
                                            message.isHaha=false;
                                            if(message.hahaCount>0) {
                                                message.hahaCount = message.hahaCount - 1;
                                            }
                                        }else if(activity.equalsIgnoreCase("wow"))
                                        {
                                            message.isWow=false;
                                            if(message.wowCount>0) {
                                                message.wowCount = message.wowCount - 1;
                                            }
                                        }else if(activity.equalsIgnoreCase("yay"))
                                        {
                                            message.isYay=false;
                                            if(message.yayCount>0) {
                                                message.yayCount = message.yayCount - 1;
                                            }
                                        }else if(activity.equalsIgnoreCase("sad"))
                                        {
                                            message.isSad=false;
                                            if(message.sadCount>0) {
                                                message.sadCount = message.sadCount - 1;
                                            }
                                        }
                                    }

                                }
                            }

                            // Counts refresh only when a notifier is registered and the static
                            // flag is set; because the flag is not reset here, a true value left
                            // from an earlier add also triggers a refresh on a removal.
                            if(Cache.notifier!=null&&ConfigurationCache.isNewChatNotification) {
                                Cache.notifier.updateCounts();
                            }
                            // The map still goes to the handler after the local update, with both
                            // the refresh and notification listeners.
                            getPushHandlerInstance().gotPush(map,
                                    PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, PushService.getPushService().pushNotfyListener);
                        } else
                            getPushHandlerInstance().gotPush(map,
                                    PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, PushService.getPushService().pushNotfyListener);
                    }

                } else {
                    getPushHandlerInstance().gotPush(map,
                            PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, PushService.getPushService().pushNotfyListener);
                }
                // Closing a ByteArrayInputStream has no effect on its data; state 12 is reported
                // only after gotPush has returned.
                inputstream.close();
                // 12: completed
                stateListener.handleThreadState(stateListener, 12);
            }
            else {
                // 10: failed
                stateListener.handleThreadState(stateListener, 10);
            }
        }
        catch(Exception e)
        {
            // Any exception thrown above ends in state 10 rather than escaping the thread.
            e.printStackTrace();
            stateListener.handleThreadState(stateListener, 10);
        }

        try {
            // A 50 ms pause follows every run, whatever the outcome; an interrupt during it is
            // swallowed and the run still ends normally.
            Thread.sleep(50);
        } catch (Exception e) {
        }
        Log.d(logTag, "run : END");
    }
}
