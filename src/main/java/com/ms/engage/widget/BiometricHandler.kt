/*
 * Wraps an androidx BiometricPrompt for a PasscodeScreen and passes its error, failure and success
 * callbacks on to the given BiometricsAuthentication. createBiometricPrompt must run first,
 * because it builds the prompt and then the prompt info. authenticateUser only starts a prompt
 * once the prompt exists and a crypto object is supplied. The prompt title puts the app name into
 * a string resource.
 */
package com.ms.engage.widget

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.ms.engage.R
import com.ms.engage.callback.BiometricsAuthentication
import com.ms.engage.ui.PasscodeScreen

class BiometricHandler(
    var mContext: PasscodeScreen,
    var mAuthentication: BiometricsAuthentication,
) {
    var biometricPrompt: BiometricPrompt? = null
    var promptInfo: BiometricPrompt.PromptInfo? = null

    /**
     * @param -> cryptoObject
     * @return True If biometricPrompt is not null and started correctly.
     */
    fun authenticateUser(cryptoObject: BiometricPrompt.CryptoObject?): Boolean {
        // Returns false without showing anything when createBiometricPrompt has not run or no
        // crypto object is given. promptInfo is expected to be set by then, since
        // createBiometricPrompt builds it right after the prompt.
        if (biometricPrompt != null && cryptoObject != null) {
            biometricPrompt!!.authenticate(promptInfo!!, cryptoObject)
            return true
        }
        return false
    }

    fun cancelAuthentication() {
        biometricPrompt!!.cancelAuthentication()
    }

    fun createBiometricPrompt() {
        // The main executor makes every callback below run on the main thread, so the listener can
        // update the UI directly.
        val executor = ContextCompat.getMainExecutor(mContext)
        val authenticationCallback: BiometricPrompt.AuthenticationCallback =
            object : BiometricPrompt.AuthenticationCallback() {

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    mAuthentication.onAuthenticationError(errorCode, errString)
                }

                override fun onAuthenticationFailed() {
                    mAuthentication.onAuthenticationFailed()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // The result and any crypto object it carries are dropped, so the listener
                    // only learns that authentication succeeded.
                    mAuthentication.onAuthenticationSucceeded()
                }
            }
        biometricPrompt = BiometricPrompt(mContext, executor, authenticationCallback)
        createPromptInfo()
    }


    fun createPromptInfo() {
        try {
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(String.format(mContext.getString(R.string.touch_id_alert_title),mContext.getString(R.string.app_name)))
                .setSubtitle(mContext.getString(R.string.txt_authenticate_touchid))
                .setNegativeButtonText(mContext.getString(R.string.cancel_txt))
                .build()
        } catch (e: Exception) {

            cancelAuthentication()
        }

    }

}
