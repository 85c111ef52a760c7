/*
 * Runs a two-factor verification screen inside VaultActivity that switches between a code sent by
 * email and an authenticator app, depending on the activity's selectedType. On resume it requests
 * a code once, guarded by the companion flag isReqSent. The user types the code; the verify button
 * stays enabled only while the field is non-empty and no lockout flag is set, and a click sends
 * the code with the current type. The public methods updatedQRImage, setError and hideProgress
 * update the views from request results. A resend counter stored in settings preferences under
 * VAULT_RESET_COUNT limits how many times a new code can be requested.
 */
package com.ms.engage.ui.vault

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomClearEditText

class TwoFactorAuthFragment : Fragment() {
    /**
     * Loaded from Utility in onActivityCreated and replaced by email_id from a response; it is the
     * first argument formatted into the email message.
     */
    var emailID: String = ""
    /**
     * Second argument of the email message format, replaced whenever a response carries
     * valid_time_for_email.
     */
    var timeOut: String = "15"

    /**
     * Cast on every access, so it works only while the fragment is attached to a VaultActivity.
     */
    val parentActivity: VaultActivity
        get() = getActivity() as VaultActivity

    /**
     * Set to true by setError when the server flag is "false", which keeps the text watcher from
     * enabling verify; cleared by other errors and by updatedQRImage.
     */
    var isAttemptReach: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isReqSent lives in the companion object, so it outlasts this instance; it is reset only
        // on a fresh creation, so a recreation with saved state does not request a new code in
        // onResume.
        if (savedInstanceState == null) isReqSent = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.two_factor_auth, container, false)
        return view
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // Starts disabled because the code field is empty; the watcher below enables it as text
        // arrives.
        requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = false

        (requireView().findViewById<CustomClearEditText?>(R.id.codeEdit))!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (!isAttemptReach) {
                    requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = charSequence!!.isNotEmpty()
                } else {
                    requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = false
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        // Must be set before refreshAuthTypeViews at the end of this method formats the email
        // message with it.
        emailID = Utility.getUserEmailID(getContext())

        (requireView().findViewById<TextView?>(R.id.message)!!).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.verifyBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Utility.hideKeyboard(getActivity())
                requireView().findViewById<ProgressBar?>(R.id.progressBar)!!.show()
                // Sends the typed code with the current type; the progress bar shown above is
                // hidden later by setError, hideProgress or refreshAuthTypeViews.
                RequestUtility.sendAuthVerifyReq(getActivity() as BaseActivity, requireView().findViewById<CustomClearEditText>(R.id.codeEdit).getText().toString(), parentActivity.selectedType)
            }
        })

        requireView().findViewById<TextView>(R.id.retry_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (Utility.isNetworkAvailable(getContext())) {
                    // Cleared so requestAuthCode is not blocked by the earlier request.
                    isReqSent = false
                    // The counter survives the fragment because it is stored in preferences, and
                    // nothing here resets it. Counts 0, 1 and 2 each allow a resend and store 1, 2
                    // and 3. A click at 3 only hides the retry button and error text, so three
                    // resends are possible in all.
                    var resendCount: Int = SettingPreferencesUtility.get(requireContext()).getInt("VAULT_RESET_COUNT", 0)
                    if (resendCount == 3) {
                        requireView().findViewById<TextView?>(R.id.retry_button)!!.hide()
                        requireView().findViewById<TextView?>(R.id.errorString)!!.hide()
                    } else {
                        SettingPreferencesUtility.get(requireContext()).edit().putInt("VAULT_RESET_COUNT", resendCount + 1).apply()
                        requestAuthCode()
                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.userGoogleAuth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // When leaving AUTHAPP, the type is set to "EMAIL" before the email code is
                // requested. Going into AUTHAPP sends no request here.
                if (parentActivity.selectedType == "AUTHAPP") {
                    isReqSent = false
                    parentActivity.selectedType = "EMAIL"
                    requestAuthCode()
                } else {
                    parentActivity.selectedType = "AUTHAPP"
                }
                // Clears the code field and redraws the icon, link text and message for the new
                // type.
                refreshAuthTypeViews()
            }
        })
        // Draws the initial state for whatever type the activity already holds.
        refreshAuthTypeViews()
        requireView().findViewById<TextView>(R.id.helloUser).setTextColor(MAThemeUtil.getThemeColor(requireContext()))
        requireView().findViewById<TextView>(R.id.userGoogleAuth).setTextColor(MAThemeUtil.getThemeColor(requireContext()))
        requireView().findViewById<TextView>(R.id.retry_button).setTextColor(MAThemeUtil.getThemeColor(requireContext()))
    }

    /**
     * Both branches pass an empty URI to setImageURI, so any loaded QR image gives way to the new
     * placeholder. The AUTHAPP branch always hides retry, while the email branch leaves that
     * choice to the resend count.
     */
    private fun refreshAuthTypeViews() {
        requireView().findViewById<CustomClearEditText>(R.id.codeEdit).setText("")
        requireView().findViewById<ProgressBar?>(R.id.progressBar)!!.hide()
        val isAuthApp = parentActivity.selectedType == "AUTHAPP"
        val drawable = requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon)!!.getHierarchy()
        if (isAuthApp) {
            drawable.setPlaceholderImage(R.drawable.google_auth_img)
            requireView().findViewById<TextView?>(R.id.retry_button)!!.hide()
            requireView().findViewById<TextView?>(R.id.retry_button)!!.getText() == getString(R.string.str_resend_new_code)
            requireView().findViewById<TextView?>(R.id.errorString)!!.show()
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).setImageURI("")
            requireView().findViewById<TextView>(R.id.userGoogleAuth).setText(getString(R.string.str_send_code_over_email))
            requireView().findViewById<TextView?>(R.id.message)!!.setText(getString(R.string.str_twofa_auth_app))
        } else {
            drawable.setPlaceholderImage(R.drawable.verfy_auth_icon)
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).setImageURI("")
            updateRetryVisibility()
            requireView().findViewById<TextView>(R.id.userGoogleAuth).setText(getString(R.string.str_use_google_authenticator))
            // The HTML format takes emailID and then timeOut; with the default, timeOut is "15"
            // until a response replaces it.
            requireView().findViewById<TextView?>(R.id.message)!!.setText(KUtility.fromHtml(String.format(getString(R.string.str_twofa_email), emailID, timeOut)))
        }
    }

    /**
     * Shared by the email branch, setError and updatedQRImage, so the resend limit of 3 hides
     * retry and error text everywhere.
     */
    private fun updateRetryVisibility() {
        if (SettingPreferencesUtility.get(requireContext()).getInt("VAULT_RESET_COUNT", 0) == 3) {
            requireView().findViewById<TextView?>(R.id.retry_button)!!.hide()
            requireView().findViewById<TextView?>(R.id.errorString)!!.hide()
        } else {
            requireView().findViewById<TextView?>(R.id.retry_button)!!.show()
            requireView().findViewById<TextView?>(R.id.errorString)!!.show()
        }
    }

    /**
     * Shows retry and error text without checking the resend count.
     */
    fun hideProgress() {
        requireView().findViewById<ProgressBar?>(R.id.progressBar)!!.hide()
        requireView().findViewById<TextView?>(R.id.retry_button)!!.show()
        requireView().findViewById<TextView?>(R.id.errorString)!!.show()
    }

    /**
     * Always resets the field and progress and labels retry as "resend new code", then decides the
     * lockout from the message format.
     */
    fun setError(error: String) {
        requireView().findViewById<TextView?>(R.id.errorString)!!.show()
        requireView().findViewById<ProgressBar?>(R.id.progressBar)!!.hide()
        requireView().findViewById<TextView?>(R.id.retry_button)!!.setText(R.string.str_resend_new_code)
        requireView().findViewById<CustomClearEditText>(R.id.codeEdit).setText("")
        // "<message>||<flag>": a "false" flag means no further attempts are allowed
        if (error.contains("||")) {
            // For example, "Invalid code||false" splits into "Invalid code" and "false". Only the
            // first two parts are read.
            val split = error.split("||")
            requireView().findViewById<TextView>(R.id.errorString).text = split[0]
            if (split[1] == "false") {
                // Locks out further entry: the field is disabled and the watcher keeps verify off
                // until updatedQRImage or a later non-locking error clears the flag.
                isAttemptReach = true
                requireView().findViewById<CustomClearEditText>(R.id.codeEdit).isEnabled = false
                requireView().findViewById<TextView?>(R.id.retry_button)!!.hide()
                if (requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled) {
                    requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = false
                }
            } else {
                isAttemptReach = false
                updateRetryVisibility()
                requireView().findViewById<CustomClearEditText>(R.id.codeEdit).isEnabled = true
            }
        } else {
            requireView().findViewById<TextView>(R.id.errorString).text = error
            isAttemptReach = false
            requireView().findViewById<CustomClearEditText>(R.id.codeEdit).isEnabled = true
            updateRetryVisibility()
        }

        // Applied last, so the error is red whichever branch set its text.
        requireView().findViewById<TextView?>(R.id.errorString)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
    }

    /**
     * The flag is set before sending, so repeated resumes cannot send again until a retry, a
     * switch to email or a fresh creation clears it.
     */
    private fun requestAuthCode() {
        if (!isReqSent) {
            isReqSent = true
            requireView().findViewById<ProgressBar?>(R.id.progressBar)!!.show()
            requireView().findViewById<TextView?>(R.id.retry_button)!!.hide()
            // Retry and error text stay hidden while waiting. updatedQRImage (email branch),
            // hideProgress or setError bring them back.
            requireView().findViewById<TextView?>(R.id.errorString)!!.hide()
            Utility.hideKeyboard(getActivity())
            RequestUtility.sendAuthGenerationReq(getActivity() as BaseActivity, parentActivity.selectedType)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume after the flag is cleared requests a code for the current type.
        if (!isReqSent) requestAuthCode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handles a code-generation response: it ends the progress, lifts any lockout and updates the
     * timeout before drawing the view for the current type.
     */
    fun updatedQRImage(hashMap: HashMap<String, Any>) {
        requireView().findViewById<ProgressBar?>(R.id.progressBar)!!.hide()
        isAttemptReach = false
        // For example, valid_time_for_email 10 becomes "10" in the email message.
        if (hashMap["valid_time_for_email"] != null) timeOut = "" + hashMap["valid_time_for_email"]
        if (parentActivity.selectedType == "AUTHAPP") {
            (requireView().findViewById<SimpleDraweeView?>(R.id.googleAuthIcon)!!.getHierarchy()).setPlaceholderImage(R.drawable.google_auth_img)
            requireView().findViewById<TextView?>(R.id.retry_button)!!.hide()
            requireView().findViewById<TextView?>(R.id.errorString)!!.hide()
            requireView().findViewById<TextView>(R.id.userGoogleAuth)!!.setText(getString(R.string.str_send_code_over_email))
            requireView().findViewById<TextView?>(R.id.message)!!.text = getString(R.string.str_twofa_auth_app)
            (requireView().findViewById<SimpleDraweeView?>(R.id.googleAuthIcon)!!.getHierarchy()).setPlaceholderImage(R.drawable.google_auth_img)
            // The QR code is shown only when qr_url is present and vault_first_2fa is a Boolean
            // true. Otherwise the plain authenticator message stays, and only email_id is stored.
            if (!hashMap.containsKey("qr_url") || hashMap["vault_first_2fa"] == null || hashMap["vault_first_2fa"] !is Boolean || !(hashMap["vault_first_2fa"] as Boolean)) {
                if (hashMap["email_id"] != null) emailID = "" + hashMap["email_id"]
                requireView().findViewById<TextView?>(R.id.message)!!.text = getString(R.string.str_twofa_auth_app)
                return
            }
            // String concatenation turns any qr_url value into text for the image loader.
            requireView().findViewById<SimpleDraweeView?>(R.id.googleAuthIcon)!!.setImageURI("" + hashMap["qr_url"])
            requireView().findViewById<TextView?>(R.id.message)!!.text = KUtility.fromHtml(getString(R.string.str_twofa_qr_code))
            return
        }

        (requireView().findViewById<SimpleDraweeView?>(R.id.googleAuthIcon)!!.getHierarchy()).setPlaceholderImage(R.drawable.verfy_auth_icon)
        // Email branch: retry visibility follows the resend count, and the message is formatted
        // with the possibly updated timeout.
        updateRetryVisibility()
        requireView().findViewById<TextView>(R.id.userGoogleAuth).setText(getString(R.string.str_use_google_authenticator))
        requireView().findViewById<TextView>(R.id.message)!!.setText(KUtility.fromHtml(String.format(getString(R.string.str_twofa_email), emailID, timeOut)))
    }

    companion object {
        const val TAG: String = "TwoFactorAuthFragment"
        /**
         * Shared by every instance in the process; it is cleared by onCreate without saved state,
         * by the retry button and by switching to email.
         */
        var isReqSent: Boolean = false
        /**
         * Returns a new fragment with no arguments; all state comes from the activity and from
         * preferences.
         */
        fun getInstance(): TwoFactorAuthFragment {
            return TwoFactorAuthFragment()
        }
    }
}
