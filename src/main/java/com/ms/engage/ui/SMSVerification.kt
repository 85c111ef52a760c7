/*
 * Runs the SMS step of a multi-factor login. onCreate reads the factor list from Cache.mfaFactor
 * and binds the host MFALoginAuthentication activity. onActivityCreated picks the SMS factor for
 * the "provider" argument, fills in the phone number and remember-device checkbox, and wires two
 * buttons: one asks the server to send a code, the other posts the typed code. Both requests are
 * enqueued on OkHttp with this fragment as the Callback. onResponse tells them apart by the "req"
 * tag and passes only verification replies to the activity's handleVerificationResult.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.WebViewCookieHandler

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class SMSVerification : Fragment(), Callback {
    /**
     * The SMS factor chosen in onActivityCreated. It stays null when no factor matches, and both
     * button handlers then fail at hashMap!!["id"].
     */
    var hashMap: HashMap<*, *>? = null
    lateinit var parentActivity: MFALoginAuthentication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cache.mfaFactor must already hold an "_embedded" map whose "factors" entry is a list of
        // maps, or these casts throw.
        val factorList = Cache.mfaFactor["_embedded"] as HashMap<*, *>
        factors = factorList["factors"] as ArrayList<HashMap<*, *>>?
        parentActivity = activity as MFALoginAuthentication
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.sms_verficaton, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val provider = requireArguments().getString("provider", "")
        // The loop does not break, so if several factors share the provider and type "sms", the
        // last one wins.
        for (factor in factors!!) {
            if (provider == factor["provider"] && factor["factorType"].toString() == "sms") {
                hashMap = factor
            }
        }

        // The checkbox's visibility is read again when the code is verified. A hidden box always
        // sends rememberDevice=false, whatever its checked state.
        if (parentActivity.allowRememberDevice) {
            requireView().findViewById<CheckBox>(R.id.keepSession).visibility = View.VISIBLE

            // A positive lifetime shows its duration formatted by TimeUtility.formatTimeDay. Zero
            // or a negative value falls back to the generic "keep session" text.
            if (parentActivity.rememberDeviceLifetimeInMinutes > 0) {
                requireView().findViewById<CheckBox>(R.id.keepSession).text = String.format(
                    getString(R.string.keep_session_7days), TimeUtility.formatTimeDay(
                        parentActivity.rememberDeviceLifetimeInMinutes
                    )
                )
            } else {
                requireView().findViewById<CheckBox>(R.id.keepSession).text = getString(R.string.keep_session_again)
            }

        } else {
            requireView().findViewById<CheckBox>(R.id.keepSession).visibility = View.GONE
        }

        // The phone number line is filled only when the factor has a profile; otherwise the
        // layout's own description text stays.
        if (hashMap != null && hashMap!!["profile"] != null) {
            val phoneNumber = (((hashMap as HashMap<*, *>)["profile"]) as HashMap<*, *>)["phoneNumber"] as String
            requireView().findViewById<TextView>(R.id.description).text = KUtility
                .fromHtml(
                    String
                        .format(getString(R.string.str_verification), phoneNumber)
                )
        }
        requireView().findViewById<AppCompatButton>(R.id.sendCode).setOnClickListener {
            (parentActivity).showProgressBar()
            requireView().findViewById<AppCompatButton>(R.id.sendCode).isEnabled = false
            // requestCode runs before the label changes to str_code_sent, so it sees the old
            // label. On the first click that is the layout default and the plain verify URL is
            // used. After the 10-second timer has set str_resend_code, the next click goes to
            // ".../verify/resend".
            requestCode(true)
            requireView().findViewById<AppCompatButton>(R.id.sendCode).text = getString(R.string.str_code_sent)
            // The button stays disabled for 10000 ms (10 s). Then it is re-enabled, relabelled as
            // resend, and the activity's progress bar is hidden.
            requireView().findViewById<AppCompatButton>(R.id.sendCode).postDelayed({
                // The view may be destroyed within those 10 seconds. Checking view first avoids
                // requireView() throwing when the callback fires late.
                if (view?.findViewById<AppCompatButton>(R.id.sendCode) != null) {
                    requireView().findViewById<AppCompatButton>(R.id.sendCode).isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.sendCode).text = getString(R.string.str_resend_code)
                    (parentActivity).hideProgressBar()
                }
            }, 10000)
        }

        requireView().findViewById<AppCompatButton>(R.id.verify).setOnClickListener {
            // An empty code only sets a field error and focus; no request is made and no dialog is
            // shown.
            if (requireView().findViewById<TextInputLayout>(R.id.verificationCode).editText!!.text.toString().isEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.verificationCode).requestFocus()
                requireView().findViewById<TextInputLayout>(R.id.verificationCode).error = getString(R.string.please_enter_code)
            } else if (Utility.isNetworkAvailable(context)) {

                val verificationCode = requireView().findViewById<TextInputLayout>(R.id.verificationCode).editText!!.text.toString()
                Utility.hideKeyboard(activity)
                val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
                val request = Request.Builder()
                val id = hashMap!!["id"] as String
                // The query flag is true only when the checkbox is visible and checked. The same
                // value is repeated as rememberDevice in the JSON body.
                val requestUrl = "${(activity as MFALoginAuthentication).connectedOtaUrl}/api/v1/authn/factors/$id/verify?rememberDevice=${if (requireView().findViewById<CheckBox>(
                        R.id.keepSession
                    ).visibility == View.VISIBLE
                ) {
                    requireView().findViewById<CheckBox>(R.id.keepSession).isChecked
                } else {
                    false
                }}"
                request.url(requestUrl)
                Log.e(TAG, requestUrl)
                request.addHeader("Accept", "application/json")
                request.addHeader("Content-Type", "application/json")
                // The stateToken must be a String in Cache.mfaFactor; both requests send it so the
                // server can tie them to the login in progress.
                val stateToken = Cache.mfaFactor["stateToken"] as String
                client.cookieJar()
                val jsonBody = JSONObject()
                    .put("stateToken", stateToken)
                    .put("passCode", verificationCode)
                    .put("rememberDevice", if (requireView().findViewById<CheckBox>(
                            R.id.keepSession
                        ).visibility == View.VISIBLE
                    ) {
                        requireView().findViewById<CheckBox>(R.id.keepSession).isChecked
                    } else {
                        false
                    })
                    .toString()

                // Body example: {"stateToken":…,"passCode":"123456","rememberDevice":false} when
                // the checkbox is hidden.
                request.post(RequestBody.create(jsonMediaType, jsonBody))
                val cookieRequest = request.build()

                try {
                    val call = client.newCall(cookieRequest)
                    // This request carries no tag, so onResponse hands a non-error reply to
                    // handleVerificationResult.
                    call.enqueue(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The dialog is keyed "1"; onFailure and onResponse close it by that same key.
                ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, "1")

                onVerifyRequested()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Posts only the stateToken to the factor's verify endpoint. "/resend" is added only when
     * resend is true and the send button already reads str_resend_code.
     */
    private fun requestCode(resend: Boolean) {
        val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
        val request = Request.Builder()
        val id = hashMap!!["id"] as String
        val requestUrl = "${(activity as MFALoginAuthentication).connectedOtaUrl}/api/v1/authn/factors/$id/verify${if (requireView().findViewById<AppCompatButton>(
                R.id.sendCode
            ).text == getString(R.string.str_resend_code) && resend
        ) {
            "/resend"
        } else {
            ""
        }}"
        Log.e(TAG, requestUrl)
        request.url(requestUrl)
        request.addHeader("Accept", "application/json")
        request.addHeader("Content-Type", "application/json")
        val stateToken = Cache.mfaFactor["stateToken"] as String
        client.cookieJar()
        // The token is placed into the JSON text by string templating, not built through
        // JSONObject as in the verify request.
        val jsonBody = "{\"stateToken\":\"${stateToken}\"}"
        request.post(RequestBody.create(jsonMediaType, jsonBody))
        // Responses to code requests are not passed on as verification results
        request.tag("req")
        val cookieRequest = request.build()
        try {
            val call = client.newCall(cookieRequest)
            call.enqueue(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on an OkHttp thread for network-level failures. It closes the processing dialog, then
     * shows an alert on the UI thread with the exception message, or toString() when the message
     * is null.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ProgressDialogHandler.dismiss(activity, "1")
        activity?.runOnUiThread {
            val builder = UiUtility.showAlertDialog(activity, e.message ?: e.toString(), "")
            builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), DismissClickListener.instance)
            builder.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Runs on an OkHttp worker thread, so UI work is posted with runOnUiThread. A body that is not
     * JSON only dismisses the processing dialog.
     */
    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body()!!.string()

        val initResponseData = try {
            JSONObject(responseBody)
        } catch (e: JSONException) {
            e.printStackTrace()
            ProgressDialogHandler.dismiss(activity, "1")
            return
        }
        // Any reply with "errorSummary" is treated as an error, for code requests and verification
        // alike.
        if (initResponseData.has("errorSummary")) {
            requireActivity().runOnUiThread {
                val errorCauses = initResponseData.getJSONArray("errorCauses")
                var errorSummary = StringBuilder()
                // The first errorCauses entry's summary takes priority. For example, a cause
                // summary "Invalid passcode" replaces a top-level summary "Authentication failed".
                // When there is no cause, or its summary is missing, the top-level text is used.
                if (errorCauses.length() > 0) {
                    val errorCause = errorCauses.get(0) as JSONObject
                    if (errorCause.has("errorSummary")) {
                        errorSummary.append(errorCause.getString("errorSummary"))
                    }
                }

                if (errorSummary.isEmpty() && initResponseData.has("errorSummary")) {
                    errorSummary.append(initResponseData.getString("errorSummary"))
                }

                // If both summaries are absent or empty, no alert appears and only the dialog is
                // closed.
                if (errorSummary.isNotEmpty()) {
                    val builder = UiUtility.showAlertDialog(activity, errorSummary.toString(), "")
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), DismissClickListener.instance)
                    builder.setCanceledOnTouchOutside(false)
                }
            }
        } else {
            // Replies to requestCode carry the "req" tag and are dropped here. Only untagged
            // verify replies go on to the activity.
            if (call.request().tag() != "req") {
                (activity as MFALoginAuthentication).handleVerificationResult(responseBody)
            }
        }
        // Reached in both branches. In the error branch it can run before the posted alert
        // appears, because the alert is queued on the UI thread.
        ProgressDialogHandler.dismiss(activity, "1")
    }

    private fun onVerifyRequested() {
    }

    companion object {
        const val TAG = "SMSVerification"
    }

    /**
     * Shared by both requests' bodies. The !! makes the fragment fail at construction if parsing
     * returns null.
     */
    private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")!!
    /**
     * Set in onCreate and read with !! in onActivityCreated, so onCreate must run first.
     */
    private var factors: ArrayList<HashMap<*, *>>? = null
}
