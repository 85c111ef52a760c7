/*
 * Three service lifecycle callbacks: initialized, start, and start completed.
 */
package com.ms.engage.callback;

public interface IServiceStartedCallback
{
    void onServiceInitialized();
    void onServiceStart();
    void onServiceStartCompleted();
}
