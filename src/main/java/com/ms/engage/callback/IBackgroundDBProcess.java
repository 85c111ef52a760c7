/*
 * A single callback invoked when a background database process has finished.
 */
package com.ms.engage.callback;

public interface IBackgroundDBProcess
{
    void onBackgroundDBProcessCompleted();
}
