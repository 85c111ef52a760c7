/*
 * Two callbacks for a login: one while logging in, one once it has succeeded.
 */
package com.ms.engage.callback;

public interface IRefreshListener
{
    void loggedInSuccessfully();

    void loggingIn();
}
