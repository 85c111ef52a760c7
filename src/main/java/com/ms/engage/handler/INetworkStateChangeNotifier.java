package com.ms.engage.handler;

/**
 * Told by PushService when the network comes back or goes away.
 */
public interface INetworkStateChangeNotifier {

    void onNetworkConnected();

    void onNetworkDisconnected();
}
