/*
 * Fingerprint authentication callbacks: error and help each carry a code and a message, plus
 * separate success and failure notices.
 */
package com.ms.engage.callback;

import androidx.annotation.NonNull;

public interface FingerPrintAuthentication {
    void onAuthenticationError(int errorCode, @NonNull CharSequence errString);

    void onAuthenticationHelp(int helpCode, @NonNull CharSequence helpString);

    void onAuthenticationSucceeded();

    void onAuthenticationFailed();
}
