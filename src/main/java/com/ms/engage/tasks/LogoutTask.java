/*
 * Timer task that, when it fires, restarts the push listener with the session values held in
 * Engage unless push is already subscribed.
 */
package com.ms.engage.tasks;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;

import java.util.TimerTask;

public class LogoutTask extends TimerTask {
	@Override
	public void run() {
		if(com.ms.engage.communication.PushService.getPushService()!=null && !Cache.isPushSubscribedSuccessfully)
			com.ms.engage.communication.PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);

		// Cancelling here stops any repeating schedule after the first run.
		this.cancel();
	}
}
