/*
 * Biometric authentication outcome callbacks: an error with its code and message, success, or
 * failure.
 */
package com.ms.engage.callback;

import androidx.annotation.NonNull;

public interface BiometricsAuthentication {
    void onAuthenticationError(int errorCode, @NonNull CharSequence errString);

    void onAuthenticationSucceeded();

    void onAuthenticationFailed();
}
