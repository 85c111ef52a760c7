/*
 * Runs the second-factor step of a login against an Okta-style authn API, offering a push
 * approval, a typed time-based code, or both. onCreate reads the factor list from Cache.mfaFactor,
 * and onActivityCreated picks the push and TOTP factor ids that match the "provider" argument,
 * then shows the matching layouts. Both request kinds post JSON carrying the cached stateToken and
 * report back to this fragment as the OkHttp Callback. Push requests are tagged "token" so
 * onResponse and onFailure can tell them apart. Push results of WAITING are polled every 4
 * seconds, gated by stopPolling and pushCall.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.WebViewCookieHandler

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is the Callback for both the code request and the push requests, so every response
 * goes through the same onResponse and onFailure and is told apart only by the request tag.
 */
class OKTAVerification : Fragment(), Callback {

    /**
     * Assigned in onCreate from the host activity, so the host must be an MFALoginAuthentication
     * or the cast throws.
     */
    lateinit var parentActivity: MFALoginAuthentication
    private val mediaType: MediaType = MediaType.parse("application/json; charset=utf-8")!!
    /**
     * An empty id means the matching provider offers no push factor, and onActivityCreated then
     * hides the push layout.
     */
    private var pushFactorId = ""
    /**
     * An empty id means no TOTP factor was found, which hides the code entry layout.
     */
    private var totpFactorId = ""
    /**
     * Null until onCreate runs, and onActivityCreated asserts it is non-null.
     */
    private var factors: ArrayList<HashMap<*, *>>? = null
    var hashMap: HashMap<*, *>? = null
    /**
     * Posts the typed code to the TOTP factor's verify endpoint. rememberDevice is read from the
     * checkbox for both the query and the body, even when the checkbox is hidden. The request
     * carries no tag, so its response takes the non-push branch of onResponse.
     */
    private fun sendVerifiesCodeReq(edtPin: String) {
        Utility.hideKeyboard(activity)
        // A new client is built for every request, each with its own WebViewCookieHandler cookie
        // jar.
        var client: OkHttpClient = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()

        var builder: Request.Builder = Request.Builder().url("${(activity as MFALoginAuthentication).connectedOtaUrl}/api/v1/authn/factors/${totpFactorId}/verify?rememberDevice=${requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked}")
        Log.e(TAG, "${(activity as MFALoginAuthentication).connectedOtaUrl}/api/v1/authn/factors/${totpFactorId}/verify?rememberDevice=${requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked}")
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Content-Type", "application/json");

        // Throws if the cached factor response has no stateToken or holds it as something other
        // than a String.
        val stateToken = Cache.mfaFactor["stateToken"] as String
        val cookieJar = client.cookieJar()

        val json = JSONObject()
            .put("stateToken", stateToken)
            .put("passCode", edtPin)
            .put("rememberDevice", requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked)
            .toString()
        builder.post(RequestBody.create(mediaType, json))

        var request = builder.build()
        try {
            // The call runs asynchronously, and OkHttp delivers the callbacks on a background
            // thread, which is why onResponse and onFailure switch to the UI thread for dialogs.
            client.newCall(request).enqueue(this@OKTAVerification)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The progress dialog is shown after the call is enqueued. It is dismissed in onResponse
        // or onFailure.
        ProgressDialogHandler.show(
            activity,
            getString(R.string.processing_str),
            true,
            false,
            "1"
        )

    }

    /**
     * Shows simple alert dialog. Pass the message string to display it.
     */
    private fun showError(message: String) {
        // The OK button only cancels the dialog, so the user stays on this screen after an error.
        var alertDialog =
            UiUtility.showAlertDialog(activity, message, "")
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)
        ) { dialog: DialogInterface, which: Int -> dialog.cancel() }

        alertDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Set by a rejected push or by any errorCauses in a response, and cleared only when the push
     * button is tapped again.
     */
    private var stopPolling: Boolean = false
    /**
     * Holds the most recent push call. onResponse compares against it so that only the newest call
     * can schedule the next poll.
     */
    private var pushCall: Call? = null
    /**
     * Posted on the verify button by onResponse. It passes clickEvent false, so polls never hit
     * the resend path.
     */
    private val pollRunnable = Runnable { sendVerifyRequest(false) }
    /**
     * The path becomes "/verify/resend" only when clickEvent is true and the push button already
     * reads the resend text. For example, the first tap gives
     * ".../factors/{id}/verify?rememberDevice=false" when the checkbox is hidden, while a tap
     * after the 10-second relabel gives ".../verify/resend?...". Without a network nothing is
     * sent, so a poll that finds no network ends the poll chain.
     */
    private fun sendVerifyRequest(clickEvent: Boolean) {

        if (Utility.isNetworkAvailable(context)) {
            var client: OkHttpClient =
                OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
            var builder: Request.Builder = Request.Builder().url(
                "${
                    (activity as MFALoginAuthentication).connectedOtaUrl
                }/api/v1/authn/factors/${pushFactorId}/verify${if (requireView().findViewById<AppCompatButton>(
                        R.id.sendPush
                    ).text == getString(R.string.str_resend_push) && clickEvent
                ) "/resend" else ""}?rememberDevice=${if (requireView().findViewById<AppCompatCheckBox>(
                        R.id.keepSession
                    ).visibility == View.VISIBLE
                ) requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked else false}"
            )
            Log.e(
                TAG,
                "${
                    (activity as MFALoginAuthentication).connectedOtaUrl
                }/api/v1/authn/factors/${pushFactorId}/verify${if (requireView().findViewById<AppCompatButton>(
                        R.id.sendPush
                    ).text == getString(R.string.str_resend_push) && clickEvent
                ) "/resend" else ""}?rememberDevice=${if (requireView().findViewById<AppCompatCheckBox>(
                        R.id.keepSession
                    ).visibility == View.VISIBLE
                ) requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked else false}"
            )
            builder.addHeader("Accept", "application/json");
            builder.addHeader("Content-Type", "application/json");

            val stateToken = Cache.mfaFactor["stateToken"] as String
            val cookieJar = client.cookieJar()

            val json = JSONObject()
                .put("stateToken", stateToken)
                .put(
                    "rememberDevice", if (requireView().findViewById<AppCompatCheckBox>(
                            R.id.keepSession
                        ).visibility == View.VISIBLE
                    ) requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked else false
                )
                .toString()
            builder.post(RequestBody.create(mediaType, json))
            // The "token" tag marks push requests, and both callbacks branch on it.
            builder.tag("token")
            var request = builder.build()
            request.tag()
            try {
                // Cancelling the previous call makes OkHttp report it to onFailure. There its
                // "token" tag keeps it silent.
                pushCall?.cancel()
                pushCall = client.newCall(request)
                pushCall!!.enqueue(this@OKTAVerification)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Needs factors from onCreate and the inflated view. It sets the title, extracts the factor
     * ids, decides which layouts are visible and wires the three click handlers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val providerType = requireArguments().getString("provider", "")
        requireView().findViewById<TextView>(R.id.title).text =
            getString(if (providerType == "GOOGLE") R.string.google_authentication else R.string.okta_verify)
        // Only factors whose "provider" equals the argument count. If two factors of the same type
        // match, the later one's id wins.
        factors!!.forEach { factor ->
            if (providerType == factor["provider"]) {
                if (factor["factorType"].toString() == "push") {
                    pushFactorId = factor["id"].toString()
                } else if (factor["factorType"].toString() == "token:software:totp") {
                    totpFactorId = factor["id"].toString()
                }
            }
        }
        // With a positive lifetime, the label shows the minutes formatted by
        // TimeUtility.formatTimeDay. Otherwise it shows a generic keep-session text.
        if (parentActivity.allowRememberDevice) {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).text =
                if (parentActivity.rememberDeviceLifetimeInMinutes > 0) String.format(
                    getString(R.string.keep_session_7days),
                    TimeUtility.formatTimeDay(parentActivity.rememberDeviceLifetimeInMinutes)
                ) else getString(
                    R.string.keep_session_again
                )
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility = View.GONE
        }
        // The "or" label is hidden when only push exists and shown for OKTA otherwise. For any
        // other provider, it keeps the layout's own visibility.
        if (pushFactorId.isNotEmpty() && totpFactorId.isEmpty()) {
            requireView().findViewById<TextView>(R.id.or_layout).visibility = View.GONE
        } else if (providerType == "OKTA") {
            requireView().findViewById<TextView>(R.id.or_layout).visibility = View.VISIBLE
        }
        if (pushFactorId.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.sendPushLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.sendPushLayout).visibility = View.VISIBLE

        }
        if (totpFactorId.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility =
                View.VISIBLE
        }
        // When OKTA offers both methods, the "or" label becomes a toggle. The code layout starts
        // hidden and each tap swaps which of the code layout and push button is shown.
        if (providerType == "OKTA" && requireView().findViewById<TextView>(R.id.or_layout).visibility == View.VISIBLE
            && requireView().findViewById<AppCompatButton>(R.id.sendPush).visibility == View.VISIBLE
        ) {
            requireView().findViewById<TextView>(R.id.or_layout).text = "Or Enter Code"
            requireView().findViewById<TextView>(R.id.or_layout).setOnClickListener {
                if (requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility == View.GONE) {
                    requireView().findViewById<TextView>(R.id.or_layout).text = "Or Send Push"
                    requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.sendPush).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.or_layout).text = "Or Enter Code"
                    requireView().findViewById<AppCompatButton>(R.id.sendPush).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility =
                        View.GONE
                }
            }
            requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.GONE
        }
        // Pending polls are removed from the verify button, where they are posted, before a new
        // push starts. stopPolling is reset so the new call can poll again.
        requireView().findViewById<AppCompatButton>(R.id.sendPush).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.verify).removeCallbacks(pollRunnable)
            stopPolling = false
            parentActivity.showProgressBar()
            requireView().findViewById<AppCompatButton>(R.id.sendPush).isEnabled = false
            // This call must come before the text is changed to "push sent", because
            // sendVerifyRequest reads the button text to decide on "/resend".
            sendVerifyRequest(true)
            requireView().findViewById<AppCompatButton>(R.id.sendPush).text =
                getString(R.string.str_push_sent)
            // After 10000 ms the button is re-enabled and relabelled as resend. The null check
            // skips this if the fragment's view has been destroyed by then.
            requireView().findViewById<AppCompatButton>(R.id.sendPush).postDelayed(
                Runnable {
                    // The view may already be gone when the delay ends
                    if (view?.findViewById<AppCompatButton>(R.id.sendPush) != null) {
                        parentActivity.hideProgressBar()
                        requireView().findViewById<AppCompatButton>(R.id.sendPush).isEnabled = true
                        requireView().findViewById<AppCompatButton>(R.id.sendPush).text =
                            getString(R.string.str_resend_push)
                    }
                }, 10000
            )
        }

        requireView().findViewById<AppCompatButton>(R.id.verify)
            .setOnClickListener {
                // An empty code shows a field error and sends nothing. With no network, the tap
                // does nothing.
                if (requireView().findViewById<TextInputLayout>(R.id.verificationCode).editText!!.text.isEmpty()) {
                    requireView().findViewById<TextInputLayout>(R.id.verificationCode).requestFocus()
                    requireView().findViewById<TextInputLayout>(R.id.verificationCode).error =
                        getString(R.string.please_enter_code)
                } else if (Utility.isNetworkAvailable(context)) {
                    sendVerifiesCodeReq(requireView().findViewById<TextInputLayout>(R.id.verificationCode).editText!!.text.toString())
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if "_embedded" is absent, because null cannot be cast to HashMap. A missing
        // "factors" entry leaves the list null, and onActivityCreated then fails on its non-null
        // assertion.
        factors = (Cache.mfaFactor["_embedded"] as HashMap<*, *>)["factors"] as ArrayList<HashMap<*, *>>?
        parentActivity = activity as MFALoginAuthentication
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.okat_verficaton, container, false)
    }

    /**
     * A failed call logs the exception. For code verification the progress dialog is closed and
     * the error is shown. Push polling stops without any message, because only onResponse
     * schedules the next poll.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // Push failures, including cancelled polls, are only logged. The progress dialog and alert
        // appear only for the code request while the activity is alive.
        if (call.request().tag() != "token" && activity != null && UiUtility.isActivityAlive(activity)) {
            requireActivity().runOnUiThread {
                ProgressDialogHandler.dismiss(activity, "1")
                if (isAdded) showError(e.localizedMessage ?: e.toString())
            }
        }
    }

    /**
     * Runs on OkHttp's background thread. The body can be read only once, so it is kept as a
     * string for both parsing and handleVerificationResult.
     */
    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body()!!.string()

        val obj = try {
            // A body that is not JSON dismisses the progress dialog and returns. For a push, this
            // also ends polling, since nothing reschedules it.
            JSONObject(responseBody)
        } catch (e: JSONException) {
            e.printStackTrace()
            if (activity != null && UiUtility.isActivityAlive(activity)) ProgressDialogHandler.dismiss(activity, "1")
            return
        }
        // If the activity is gone, the response is dropped without any UI work.
        if (activity != null && UiUtility.isActivityAlive(activity)) {

            // In the push branch, WAITING schedules another poll, REJECTED shows a dialog that
            // leads back, and a SUCCESS status hands the whole body to the activity.
            if (call.request().tag() != null && call.request().tag() == "token") {
                if (obj.has("factorResult") && obj.getString("factorResult") == "WAITING") {
                    // For example, a WAITING reply to the current pushCall posts pollRunnable 4000
                    // ms later, which sends a new request that replaces pushCall. A reply to a
                    // replaced call, or one after stopPolling, schedules nothing. view?. skips
                    // this once the view is gone.
                    if (!stopPolling && call == pushCall) view?.findViewById<AppCompatButton>(R.id.verify)
                        ?.postDelayed(pollRunnable, 4000)
                } else if (obj.has("factorResult") && obj.getString("factorResult") == "REJECTED") {
                    requireActivity().runOnUiThread {
                        var alertDialog =
                            UiUtility.showAlertDialog(
                                activity,
                                getString(R.string.reject_push_msg),
                                ""
                            )

                        // Stops any further poll reply from rescheduling. Tapping OK calls
                        // handleBack on the activity.
                        stopPolling = true
                        alertDialog.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.ok)
                        ) { dialog: DialogInterface, which: Int ->
                            (activity as MFALoginAuthentication).handleBack()
                        }

                        alertDialog.setCanceledOnTouchOutside(false)
                    }
                } else if (obj.has("status") && obj.getString("status") == "SUCCESS") {
                    (activity as MFALoginAuthentication).handleVerificationResult(responseBody)
                }
                // This check runs even after one of the factorResult branches above matched. Any
                // error cause stops polling until the push button is tapped again.
                if (obj.has("errorCauses")) {
                    stopPolling = true
                    requireActivity().runOnUiThread {
                        // The message is the first cause's errorSummary, falling back to the
                        // top-level errorSummary. If both are missing, no alert is shown even
                        // though polling has stopped.
                        val ary = obj.getJSONArray("errorCauses")
                        var errorText = ""
                        if (ary.length() > 0) {
                            val errObj = ary.get(0) as JSONObject
                            errorText =
                                if (errObj.has("errorSummary")) errObj.getString("errorSummary") else ""
                        }
                        if (errorText.isEmpty() && obj.has("errorSummary"))
                            errorText = obj.getString("errorSummary")
                        if (errorText.isNotEmpty()) showError(errorText)
                    }
                }

            } else {
                // In the code branch, a response without errorCauses is passed whole to
                // handleVerificationResult. With errorCauses, the same message extraction as the
                // push branch applies.
                if (obj.has("errorCauses")) {
                    stopPolling = true
                    requireActivity().runOnUiThread {
                        val ary = obj.getJSONArray("errorCauses")
                        var errorText = ""
                        if (ary.length() > 0) {
                            val errObj = ary.get(0) as JSONObject
                            errorText =
                                if (errObj.has("errorSummary")) errObj.getString("errorSummary") else ""
                        }
                        if (errorText.isEmpty() && obj.has("errorSummary"))
                            errorText = obj.getString("errorSummary")
                        if (errorText.isNotEmpty()) showError(errorText)
                    }
                } else
                    (activity as MFALoginAuthentication).handleVerificationResult(responseBody)
                // Dismisses the progress dialog that sendVerifiesCodeReq showed, on both the error
                // path and the success path.
                ProgressDialogHandler.dismiss(activity, "1")
            }
        }
    }

    companion object {
        /**
         * Used as the log tag for the request URLs that are logged.
         */
        const val TAG = "OKTAVerification"
    }
}
