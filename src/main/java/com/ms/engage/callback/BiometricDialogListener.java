/*
 * A single callback that tells the implementer a biometric dialog was cancelled.
 */
package com.ms.engage.callback;

public interface BiometricDialogListener {
    void onDialogCancelled();
}
