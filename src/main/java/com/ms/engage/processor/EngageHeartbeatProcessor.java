/*
 * Keeps the push connection alive by sending a heartbeat every 30 seconds on a java.util.Timer,
 * and restarts the push listener when a heartbeat goes unanswered. The static lastHeartbeatSentAt
 * is the flag shared by the timer task and gotHeartbeat: the task sets it to the send time, a
 * response sets it back to 0, and a tick that still finds it non-zero calls reset. reset stops the
 * timer and restarts the listener through PushService. Starting and stopping the heartbeat also
 * write the self_presence preference.
 */
package com.ms.engage.processor;

import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.callback.IHeartbeatNotifier;
import com.ms.engage.communication.PushListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ms.imfusion.model.MUser;

public class EngageHeartbeatProcessor implements IHeartbeatNotifier {
	protected static EngageHeartbeatProcessor _instance=null;
	protected static SoftReference<PushService> context;
	/**
	 * 0 means no heartbeat is waiting for a reply; otherwise it holds the epoch millis at which
	 * the pending heartbeat was sent.
	 */
	public static long lastHeartbeatSentAt = 0;

	private Timer heartbeatTimer;

	private String tag = EngageHeartbeatProcessor.class.getSimpleName();

	/**
	 * Constructor
	 */
	protected EngageHeartbeatProcessor(){
	}

	/**
	 * Stores the given reference in the static context on every call, so the latest caller's
	 * service replaces any earlier one; the instance itself is created only on the first call.
	 */
	public static EngageHeartbeatProcessor getInstance(SoftReference<PushService> context1) {
		context = context1;
		if(_instance==null)
		{
			_instance = new EngageHeartbeatProcessor();
		}
		return _instance;
	}
	
	protected void callMarkChatDataStale() {
		Utility.markChatDataStale();
	}
	
	/**
	 * prepare the heartbeat
	 */
	public byte[] getHeartbeat(){
		RequestEncoder encoder = RequestEncoder.getInstance();
		String[] params = { Engage.sessionId, Engage.felixId };
		// Request type 64 carries the session id and then the felix id; getBytes uses the platform
		// default charset.
		String heartbeat = encoder.encode(64, params);
		return heartbeat.getBytes();
	}

	/**
	 * A heartbeat response clears the pending heartbeat; any other heartbeat message resets the Socket / Push
	 */
	@Override
	public void gotHeartbeat(HashMap map) {
            Log.d(tag, "HeartbeatProcessor :: gotHeartbeat() : BEGIN "+map);
            // A message with no type counts as a response too; any other type restarts the
            // connection.
            if (map.get("type") == null || ((String) map.get("type")).equalsIgnoreCase("response")){  
				lastHeartbeatSentAt = 0;
			} else{
				reset();
			}
		Log.d(tag, "HeartbeatProcessor :: gotHeartbeat() : END");
	}

	/**
	 * stop the heartbeat and restart the Socket / Push listener
	 */
	public void reset(){
		Log.d(tag, "HeartbeatProcessor :: reset() : BEGIN");
		// Stopping first also clears lastHeartbeatSentAt, so the restarted connection does not
		// inherit the unanswered heartbeat.
		stopScheduledHeartbeat();
		
		if(PushService.getPushService() != null){
			PushService.getPushService().cleanupPush();
			PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
		}
		
		Log.d(tag, "HeartbeatProcessor :: reset() : END");
	}
	
	/**
	 * start Socket / Push heartbeat
	 */
	public void startScheduledHeartbeat() {
		Log.d(tag, "HeartbeatProcessor :: startHeartbeat() : BEGIN");
		
		/// we can re use the timer so not set it to null here. Instead set it to null where it is being cancelled
		if (heartbeatTimer == null) {
			// A cancelled Timer cannot schedule again, which is why stopScheduledHeartbeat nulls
			// the field and a fresh timer is created here.
			heartbeatTimer = new Timer();
		}	
		if (heartbeatTimer != null){
			Log.d(tag, "HeartbeatProcessor :: startHeartbeat() lastHeartbeatSentAt: "+lastHeartbeatSentAt);
			// The first run waits lastHeartbeatSentAt milliseconds, which is 0 after a stop or a
			// response, then repeats every 30 000 ms. Calling this twice without a stop adds a
			// second task to the same timer.
			heartbeatTimer.schedule(new HeartbeatTask(),
					lastHeartbeatSentAt, 30 * 1000);
		}
				
		if(PushService.getPushService() != null){
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService());
			SharedPreferences.Editor prefEditor = preferences.edit();
			preferences.getString("self_presence", "Online");
			// If the last known presence is anything but Offline, the user's current presence
			// (unless it is 2) replaces it and is stored through Cache before becoming
			// self_presence; if it is Offline, self_presence is set to Online instead.
			String lastKnownPresence = preferences.getString("last_known_presence_status", "Online");
			if (!lastKnownPresence.equalsIgnoreCase("Offline")) {
				MUser user = Engage.myUser;
				if(user != null && user.presence != 2){
					lastKnownPresence = Utility.getMyPresenceStringFromValue(user.presence);
					Cache.getInstance().storeMyLastKnownPresence(prefEditor, lastKnownPresence);
				}
			prefEditor.putString("self_presence", lastKnownPresence);
			}
			else{
				prefEditor.putString("self_presence", "Online");
			}
			
			// commit writes synchronously on the calling thread.
			prefEditor.commit();
		}
		
		Log.d(tag, "HeartbeatProcessor :: startHeartbeat() : END");
	}

	/**
	 * stop Socket / Push heartbeat
	 */
	public void stopScheduledHeartbeat() {
		Log.d(tag, "HeartbeatProcessor :: stopHeartbeat() : BEGIN");
				
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
		}
		heartbeatTimer = null;
		lastHeartbeatSentAt = 0;
		
    	// self_presence is marked Offline only when the push subscription has not succeeded.
    	if(!Cache.isPushSubscribedSuccessfully){
    		if (PushService.getPushService() != null) {
    			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService());
    			SharedPreferences.Editor prefEditor = preferences.edit();
				prefEditor.putString("self_presence", "Offline");
				prefEditor.commit();
    		}
    	}
    	// Runs on every stop, including the one inside reset.
    	callMarkChatDataStale();
		Log.d(tag, "HeartbeatProcessor :: stopHeartbeat() : END");
	}

	/**
	 * this class is called with timer, for every 30 seconds it sends the Socket / Push request 
	 *
	 */
	private class HeartbeatTask extends TimerTask {
		@Override
		public void run(){
			Log.d(tag, "HeartbeatProcessor :: run() : BEGIN");
			try {				
				// Example: a tick at time t sends and stores t; a response clears it to 0, so the
				// tick at t+30s sends again. Without a response the t+30s tick still finds t and
				// calls reset, which cancels this timer.
				if (lastHeartbeatSentAt == 0) {
					lastHeartbeatSentAt = System.currentTimeMillis();
					
					// The send time is recorded even when there is no listener, so the next tick
					// treats it as unanswered and resets.
					PushListener pushListener = PushListener.getInstance();
					if (pushListener != null) {
						pushListener.sendRequest(getHeartbeat()); // send heartbeat
					}
				} else {
					reset();
				}
			} catch (Exception e) {
				// Exceptions are caught because an uncaught exception in a TimerTask ends the
				// Timer thread and with it every later tick.
				Log.d(tag, "HeartbeatProcessor :: run() : "+e);
				e.printStackTrace();
			}
			Log.d(tag, "HeartbeatProcessor :: run() : END");
		}
	}
}
