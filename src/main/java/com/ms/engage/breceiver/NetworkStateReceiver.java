/*
 * Forwards the "networkInfo" extra from a network broadcast to the running PushService, unless the
 * device is in airplane mode.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Utility;

public class NetworkStateReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("NetworkStateReceiver","onReceive() BEGIN : intent " + intent);

        // forward the new network state to the running push service, unless in airplane mode
        NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
        boolean isAirplaneMode = Utility.isAirplaneMode(context);
        Log.d("NetworkStateReceiver","onReceive() Utility.isAirplaneMode(context) " + isAirplaneMode);

        // Three conditions must all hold: the isRunning flag is set, an instance exists, and
        // airplane mode is off. The null check matters because getPushService is called again on
        // the next line.
        if (PushService.isRunning && PushService.getPushService() != null && !isAirplaneMode) {
            PushService.getPushService().onNetworkStateChanged(networkInfo);
        }

        Log.d("NetworkStateReceiver", "onReceive() END");
    }
}
