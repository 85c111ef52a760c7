/*
 * Socket state callbacks: connecting, connected, disconnected, unreachable with a message, and
 * reset with an error code and a socket error code.
 */
package com.ms.engage.callback;

public interface ISocketStateChanged
{
    void socketConnecting();

    void socketDisconnected();

    void socketConnected();

    void socketNotReachable(String message);

    void resetStatus(int errorCode, int socketError);
}
