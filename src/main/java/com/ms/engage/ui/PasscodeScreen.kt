/*
 * Implements a four-digit PIN lock screen that can also be unlocked by biometrics, and counts
 * failed attempts across restarts. Keypad taps build up enteredPin and, once four digits are in,
 * checkPasscode compares them with the stored passcode. On success, pinCheckRunnable sets the
 * activity result and finishes. On failure, the count is persisted and may disable entry while
 * offline or report the count once it reaches the limit. Lifecycle callbacks, network
 * notifications and cache callbacks keep the keypad visibility, error text and attempt limit in
 * step with connectivity, biometric state and server responses.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.BiometricsAuthentication
import com.ms.engage.communication.PushService
import com.ms.engage.handler.INetworkStateChangeNotifier
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FingerPrintHelper
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BiometricHandler
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

@SuppressLint("ApplySharedPref")
@RequiresApi(api = 23)
class PasscodeScreen : AppCompatActivity(), View.OnTouchListener, View.OnClickListener, ICacheModifiedListener, INetworkStateChangeNotifier, BiometricsAuthentication {

    /**
     * Created in onCreate only when biometrics are used, in the same branch that creates helper,
     * so onResume can rely on it whenever helper is non-null.
     */
    private var biometricHandler: BiometricHandler? = null
    var fromSettings = false
    /**
     * In-memory failed-attempt count, mirrored to the "local_pin_attempts" preference after every
     * change and reloaded from it at the end of onCreate.
     */
    var count = 0
    /**
     * Set only on the success path in pinCheckRunnable; onDestroy skips its minimize bookkeeping
     * when this is true.
     */
    private var resultSet = false
    /**
     * True from onCreate until the first onStart, so that only later restarts forward onStart to
     * BaseActivity.
     */
    private var firstStartPending : Boolean =false
    /**
     * -1 means no attempt limit is configured, and checkPasscode then only shows a toast.
     * Otherwise it is parsed from the "num_password_attempts" preference string.
     */
    private var maxAttempts = -1
    private var minimized : Boolean =false
    private var enteredPin : String =""
    var helper : FingerPrintHelper?=null
    /**
     * Four slots, filled with the layout's pin boxes in onCreate. Box 0's enabled flag acts as the
     * entry lock that the keypad, onResume and the offline checks all consult.
     */
    private var pinBoxes : Array<EditText?> = arrayOfNulls(4)
    /**
     * Created on the activity's thread, so work posted through it, such as the account-suspended
     * dialog, runs on that thread.
     */
    private val handler = Handler()

    private val keypadListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // A disabled first box means entry is locked, for example offline near the attempt
            // limit, so taps are ignored until onNetworkConnected re-enables it.
            if (!pinBoxes[0]!!.isEnabled) return

            var newDigit = -1
            when (view.id) {
                R.id.button0 -> newDigit = 0
                R.id.button1 -> newDigit = 1
                R.id.button2 -> newDigit = 2
                R.id.button3 -> newDigit = 3
                R.id.button4 -> newDigit = 4
                R.id.button5 -> newDigit = 5
                R.id.button6 -> newDigit = 6
                R.id.button7 -> newDigit = 7
                R.id.button8 -> newDigit = 8
                R.id.button9 -> newDigit = 9
            }
            // Only the first four digits fill a box. Each new digit goes into box length-1; for
            // example, after "37" the next tap writes into box 2.
            if (enteredPin.length <= 4) {
                val digit = newDigit.toString()
                enteredPin += digit
                if (enteredPin.length <= 4) {
                    pinBoxes[enteredPin.length - 1]!!.setText(digit)
                }
                Log.v("PinView", "User entered ${enteredPin.length} digits")
                if (enteredPin.length >= 4) {
                    // Posting the check lets the fourth digit's setText finish before
                    // checkPasscode clears the boxes on a wrong PIN.
                    Handler().post {
                        checkPasscode()
                    }
                } else if (pinBoxes[enteredPin.length - 1]!!.isEnabled) {
                    pinBoxes[enteredPin.length]!!.requestFocus()
                }
            }
        }
    }

    /**
     * Accepts a change only when its first character is '0'–'9' (codes 48–57). It returns "" to
     * drop other input and null to keep the input as typed.
     */
    private val pinFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            val check = source.toString()
            if (check.length > 0) {
                val c = check.toCharArray()[0]
                val checkNum = c.toInt()
                if (checkNum < 48 || checkNum > 57) {
                    ""
                } else null
            } else null
        }

    /**
     * Compares enteredPin with the stored "passcode_lock_string" preference. A match saves the
     * unlock timestamp, starts pinCheckRunnable to finish the screen and resets the persisted
     * attempt count. A mismatch increments and persists count, updates the error text and clears
     * all four boxes for a new try.
     */
    private fun checkPasscode() {
        val origPin = SettingPreferencesUtility.get(this).getString("passcode_lock_string", "")
        val wrong = findViewById<TextView>(R.id.failAttempt)
        wrong.text = ""
        if (origPin == enteredPin) {
            // The Turn_Off_Pin action stores a timestamp of 0, while every other launch stores the
            // current time.
            if (intent.action != null) {
                if (intent.action.equals("Turn_Off_Pin", ignoreCase = true)) {
                    saveTimestamp(0)
                } else {
                    saveTimestamp(System.currentTimeMillis())
                }
            } else {
                saveTimestamp(System.currentTimeMillis())
            }
            handler.postDelayed(pinCheckRunnable, 0)
            Utility.setIsPasscodeScreenShown(true, applicationContext)
            val localPreferences = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE)
            localPreferences.edit().putInt("local_pin_attempts", 0).commit()
        } else {
            count++
            val localPreferences = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE)
            localPreferences.edit().putInt("local_pin_attempts", count).commit()
            // With a limit, being offline locks entry one attempt early. For example, with
            // maxAttempts 5, the fourth wrong PIN offline disables box 0 and hides the keypad.
            // When online, the request is sent on every failure from the fifth onward, carrying
            // the current count.
            if (maxAttempts != -1) {
                if(!Utility.isNetworkAvailable(this) && count >= maxAttempts - 1) {
                    pinBoxes[0]!!.requestFocus()
                    val keylyt = findViewById<TableLayout>(R.id.keyboard_lyt)
                    keylyt.visibility = View.INVISIBLE
                    pinBoxes[0]!!.isEnabled = false
                } else if (count >= maxAttempts) {
                    RequestUtility.sendPinAttemptsSurpassedRequest(this, count)
                }
            }
            if (maxAttempts != -1) {
                val view = findViewById<TextView>(R.id.failAttempt)
                view.visibility = View.VISIBLE
                hide(findViewById(R.id.touchid_error))
                // Uses the same offline condition as above, so the no-network message appears
                // exactly when entry has just been locked.
                if(!Utility.isNetworkAvailable(this) && count >= maxAttempts - 1) {
                    findViewById<TextView>(R.id.failAttempt).setText(R.string.no_network_connection)
                } else {
                    // A singular string for one failure, otherwise the plural format filled with
                    // the count, e.g. "3".
                    findViewById<TextView>(R.id.failAttempt).text = if (count == 1) getString(R.string.failed_attempt) else String.format(getString(R.string.failed_attempts), count.toString() + "")
                }
            } else {
                MAToast.makeText(applicationContext, getString(R.string.str_invalid_passcode), Toast.LENGTH_SHORT)
            }
            pinBoxes[0]!!.setText("")
            pinBoxes[1]!!.setText("")
            pinBoxes[2]!!.setText("")
            pinBoxes[3]!!.setText("")
            enteredPin = ""
            pinBoxes[0]!!.requestFocus()
        }
    }

    /**
     * Finishes with RESULT_OK only once all four boxes hold text. Each run fills the first empty
     * box with "0", hides the keypad and re-posts itself after 100 ms. After a biometric success
     * with four empty boxes, runs one to four fill boxes 0–3 and the fifth run reaches index 3 and
     * finishes. After a correct PIN the boxes are full, so the first run finishes.
     */
    @SuppressLint("SyntheticAccessor")
    private val pinCheckRunnable: Runnable = object : Runnable {
        override fun run() {
            for (i in pinBoxes.indices) {
                val num = pinBoxes[i]!!.text.toString()
                if (num.isEmpty()) {
                    pinBoxes[i]!!.setText("0")
                    pinBoxes[i]!!.requestFocus()
                    findViewById<TableLayout>(R.id.keyboard_lyt).visibility = View.GONE
                    break
                } else if (i == pinBoxes.size - 1) {
                    minimized = true
                    val intent = Intent()
                    // The FROM_PASSCODE extra is added only when the screen was not opened with
                    // the Turn_Off_Pin action.
                    if (!fromSettings) {
                        intent.putExtra("FROM_PASSCODE", "")
                    }
                    setResult(RESULT_OK, intent)
                    resultSet = true
                    finish()
                    return
                }
            }
            handler.postDelayed(this, 100)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        Utility.setStatusBarColor(this, R.color.theme_color_dark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passcode_lock_layout)
        val passcodePrompt = findViewById<TextView>(R.id.passcodelock_prompt)
        passcodePrompt.setText(R.string.enter_your_pin_str)
        val header = findViewById<Toolbar>(R.id.headerBar)
        MAToolBar(this, header).setActivityName(getString(R.string.str_pin), this)
        firstStartPending = true
        // An optional "message" extra replaces the default prompt. The Turn_Off_Pin action below
        // then restores the default prompt again.
        var bundle = this.intent.extras
        if (bundle != null) {
            val message = bundle.getString("message")
            if (message != null) {
                passcodePrompt.text = message
            }
        }
        if (intent.action != null) {
            if (intent.action.equals("Turn_Off_Pin", ignoreCase = true)) {
                fromSettings = true
                passcodePrompt.setText(R.string.enter_your_pin_str)
            }
        }
        val filters: Array<InputFilter?> = arrayOfNulls(2)
        filters[0] = InputFilter.LengthFilter(1)
        filters[1] = pinFilter
        enteredPin = ""
        pinBoxes[0] = findViewById(R.id.pinBox0)
        pinBoxes[1] = findViewById(R.id.pinBox1)
        pinBoxes[2] = findViewById(R.id.pinBox2)
        pinBoxes[3] = findViewById(R.id.pinBox3)
        // onTouch consumes the boxes' down and up events, so digits arrive through the keypad
        // buttons rather than through taps on the boxes.
        pinBoxes[0]!!.setOnTouchListener(this)
        pinBoxes[1]!!.setOnTouchListener(this)
        pinBoxes[2]!!.setOnTouchListener(this)
        pinBoxes[3]!!.setOnTouchListener(this)
        MAThemeUtil.setPinBoxColor(pinBoxes[0]!!)
        MAThemeUtil.setPinBoxColor(pinBoxes[1]!!)
        MAThemeUtil.setPinBoxColor(pinBoxes[2]!!)
        MAThemeUtil.setPinBoxColor(pinBoxes[3]!!)

        findViewById<Button>(R.id.button0).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button1).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button2).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button3).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button4).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button5).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button6).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button7).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button8).setOnClickListener(keypadListener)
        findViewById<Button>(R.id.button9).setOnClickListener(keypadListener)
        // Erase removes the last digit and clears and focuses the box it occupied. For example,
        // "372" becomes "37" and box 2 is emptied. It does nothing when enteredPin is empty.
        findViewById<ImageButton>(R.id.button_erase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (enteredPin.length in 1..4) {
                    enteredPin = enteredPin.substring(0, enteredPin.length - 1)
                    pinBoxes[enteredPin.length]!!.setText("")
                    pinBoxes[enteredPin.length]!!.requestFocus()
                }
            }
        })

        // Show keyboard and focus on the first entry box
        var focusBox = pinBoxes[0]
        var showPasscode = false
        val intent = intent
        var isOpenedFromTurnOffSettings = false
        if (intent.action != null) {
            val action = intent.action
            if (action == null) {
                isOpenedFromTurnOffSettings = true
            } else if (action.equals("Turn_Off_Pin", ignoreCase = true)) {
                isOpenedFromTurnOffSettings = true
            }
        }
        // Biometrics are offered only outside the Turn_Off_Pin flow, when the app reports hardware
        // support (value 1) and the user has enabled "isTouchIDSet".
        if (!isOpenedFromTurnOffSettings) {
            val isTouchIDSet = SettingPreferencesUtility.get(this).getBoolean("isTouchIDSet", false)
            if (EngageApp.hasFingerPrintHardwareSupport == 1 && isTouchIDSet) {
                biometricHandler = BiometricHandler(this, this)
                biometricHandler!!.createBiometricPrompt()
                // Here showPasscode being true means the keypad is not revealed below. If the
                // fingerprint helper fails to initialize, it is reset so the keypad appears.
                showPasscode = true
                helper = FingerPrintHelper(this)
                if (helper!!.initializedFigurePrint()) {
                    helper!!.authenticateUser(biometricHandler!!)
                } else {
                    showPasscode = false
                }
            }
        }
        if (!showPasscode) {
            focusBox!!.requestFocus()
            val keylyt = findViewById<TableLayout>(R.id.keyboard_lyt)
            keylyt.visibility = View.VISIBLE
        }
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button0))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button1))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button2))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button3))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button4))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button5))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button6))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button7))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button8))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button9))
        MAThemeUtil.setPinBtnColor(findViewById(R.id.button_erase))
        val localPreferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
        // Reloading the stored count means failures made before the activity was recreated still
        // count toward the limit.
        count = localPreferences.getInt("local_pin_attempts", 0)
        val attempts= getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("num_password_attempts", "-1")
        // The limit is stored as a string; "-1" is the default when unset. A non-numeric value
        // would make toInt throw.
        maxAttempts = attempts!!.toInt()
    }

    /**
     * Writes the unlock time under Constants.TIME_STAMP with commit, so the write completes before
     * the screen continues.
     */
    private fun saveTimestamp(ts: Long) {
        val prefs: SharedPreferences = PulsePreferencesUtility.get(this)
        val editor = prefs.edit()
        editor.putLong(Constants.TIME_STAMP, ts)
        editor.commit()
    }

    /**
     * The dialog cannot be dismissed by an outside touch. Its OK button finishes this screen and
     * opens the login view as a fresh task.
     */
    private fun showErrorDialog(errorMessageContent: String?) {
        val builder = AlertDialog.Builder(this, R.style.customMaterialDialogNoTiitle)
        builder.setMessage(errorMessageContent)
        builder.setPositiveButton(getString(R.string.ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.dismiss()
                finish()
                openLoginView()
            }
        })
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun openLoginView() {
        val intent = Intent(this, LoginView::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Only request type 520 is handled. ACCOUNT_SUSPENDED hides the keypad and shows the server's
     * data.message in a dialog. ACTION_MISMATCH re-reads the attempt limit from preferences. The
     * transaction's own response is returned in every case.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        if (transaction.requestType == 520) {
            val error = transaction.extraInfo.toString() + ""
            val res = transaction.mResponse.response
            val resBody = res["data"] as HashMap<String, Any>?
            val message = resBody!!["message"].toString() + ""
            if (error.equals("ACCOUNT_SUSPENDED", ignoreCase = true)) {
                handler.post {
                    findViewById<TableLayout>(R.id.keyboard_lyt).visibility = View.GONE
                    showErrorDialog(message)
                }
            } else if (error.equals("ACTION_MISMATCH", ignoreCase = true)) {
                val attempts = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("num_password_attempts", "-1")
                maxAttempts = attempts!!.toInt()
            }
        }
        return transaction.mResponse
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning true for down and up stops the boxes from handling taps themselves.
        return event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP
    }

    override fun onClick(view: View) {}

    /**
     * Always clears the shown flag in Cache. When no unlock result was set and the action is not
     * Turn_Off_Pin, it stores restoreAppState false and isMinimized true.
     */
    override fun onDestroy() {
        super.onDestroy()
        Cache.isPasscodeScreenShown = false
        val prefs: SharedPreferences = PulsePreferencesUtility.get(this)
        if (!prefs.getBoolean("pin_required", false)) {
            Utility.updateLocalPinCodeFlag(false, this)
        }
        if (!resultSet) {
            if (intent.action != null) {
                if (intent.action.equals("Turn_Off_Pin", ignoreCase = true)) {
                    return
                }
            }

            val prefsEditor = prefs.edit()
            prefsEditor.putBoolean("restoreAppState", false)
            prefsEditor.putBoolean("isMinimized", true)
            prefsEditor.commit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The shared BaseActivity instance is reached through a reference that may be empty,
            // so both levels are checked before marking that an activity was performed.
            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance!!.get() != null) {
                BaseActivity.baseIntsance!!.get()!!.isActivityPerformed = true
            }

            val intent = intent
            // In the Turn_Off_Pin flow, back simply cancels. Otherwise it starts the push
            // service's background job and restarts the task with DummyActivityForPassCode before
            // finishing.
            if (intent.action != null) {
                if (intent.action.equals("Turn_Off_Pin", ignoreCase = true)) {
                    finish()
                    setResult(RESULT_CANCELED)
                    return true
                }
            }

            if (PushService.getPushService() != null) {
                PushService.getPushService().startBackgroundJob()
            }
            val DummyPassIntent = Intent(applicationContext, DummyActivityForPassCode::class.java)
            startActivity(Intent.makeRestartActivityTask(DummyPassIntent.component))
            finish()
            Utility.setIsPasscodeScreenShown(true, applicationContext)
            setResult(RESULT_CANCELED)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Every resource lookup in this screen goes through the application's localResObject rather
     * than the activity's default resources.
     */
    override fun getResources(): Resources? {
        return (EngageApp.baseAppIntsance.get() as EngageApp).localResObject
    }

    /**
     * Reverses the offline lock: re-enables all four boxes, restores the failure text if any
     * attempts were counted under a limit, shows the keypad and hides the biometric error.
     */
    override fun onNetworkConnected() {
        pinBoxes[0]!!.isEnabled = true
        pinBoxes[1]!!.isEnabled = true
        pinBoxes[2]!!.isEnabled = true
        pinBoxes[3]!!.isEnabled = true
        pinBoxes[0]!!.requestFocus()
        if(maxAttempts != -1 && count != 0) {
            findViewById<TextView>(R.id.failAttempt).text = if (count == 1) getString(R.string.failed_attempt) else String.format(getString(R.string.failed_attempts), count.toString() + "")
            findViewById<TextView>(R.id.failAttempt).visibility = View.VISIBLE
        }
        findViewById<TableLayout>(R.id.keyboard_lyt).visibility = View.VISIBLE
        hide(findViewById(R.id.touchid_error))
    }

    override fun onNetworkDisconnected() {}
    /**
     * On restarts after the first, forwards onStart to the shared BaseActivity instance. It then
     * re-applies the offline lock for a restored count and registers for network changes, which
     * onStop unregisters.
     */
    override fun onStart() {
        super.onStart()
        if (firstStartPending) {
            firstStartPending = false
        } else {
            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance!!.get() != null) {
                BaseActivity.baseIntsance!!.get()!!.onStart()
            }
        }

        if(maxAttempts != -1 && count != 0) {
            findViewById<TextView>(R.id.failAttempt).text = if (count == 1) getString(R.string.failed_attempt) else String.format(getString(R.string.failed_attempts), count.toString() + "")
            findViewById<TextView>(R.id.failAttempt).visibility = View.VISIBLE
            hide(findViewById(R.id.touchid_error))
            // The same offline rule as in checkPasscode, so a screen recreated with, say, count 4
            // of 5 while offline starts locked.
            if(!Utility.isNetworkAvailable(this) && count >= maxAttempts - 1) {
                pinBoxes[0]!!.requestFocus()
                val keylyt = findViewById<TableLayout>(R.id.keyboard_lyt)
                keylyt.visibility = View.INVISIBLE
                pinBoxes[0]!!.isEnabled = false
                findViewById<TextView>(R.id.failAttempt).setText(R.string.no_network_connection)
            }
        }
        if (PushService.getPushService() != null) PushService.getPushService().registerNetworkChangeNotifier(this)
    }

    override fun onStop() {
        super.onStop()
        if (PushService.getPushService() != null) PushService.getPushService().unregisterNetworkChangeNotifier()
    }

    public override fun onResume() {
        super.onResume()
        // Hide the touch id error
        findViewById<TextView>(R.id.touchid_error).visibility = View.GONE
        Utility.setIsPasscodeScreenShown(true, applicationContext)
        // Biometrics are retried on every resume when they were set up in onCreate.
        // authenticateUser returning true hides the keypad.
        val show : Boolean = helper!=null
        if(show && helper!!.initializedFigurePrint()) {
            val showKeypad = helper!!.authenticateUser(biometricHandler!!)
            if(showKeypad) {
                hide(findViewById<TableLayout>(R.id.keyboard_lyt))
            } else if (pinBoxes[0]!!.isEnabled) {
                show(findViewById<TableLayout>(R.id.keyboard_lyt))
                pinBoxes[0]!!.requestFocus()
            }
        } else if (pinBoxes[0]!!.isEnabled) {
            show(findViewById<TableLayout>(R.id.keyboard_lyt))
            pinBoxes[0]!!.requestFocus()
        }
    }

    public override fun onPause() {
        super.onPause()
        // Cancels any pending biometric prompt while paused; onResume starts a new one.
        if (helper!=null && biometricHandler!=null) {
            helper!!.cancelAuthentication(biometricHandler!!)
        }
    }

    @SuppressLint("LogConditional")
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        Log.v("PasscodeScreenError", errMsgId.toString() + "")
        // Cancellation codes hide the error, every other code shows it
        if (errMsgId == 5 || errMsgId == 10 || errMsgId == 13) {
            hide(findViewById(R.id.touchid_error))
        } else {
            findViewById<TextView>(R.id.touchid_error).visibility = View.VISIBLE
        }
        // Whatever the error code, the keypad is revealed so the user can fall back to the PIN.
        findViewById<TableLayout>(R.id.keyboard_lyt).visibility = View.VISIBLE
    }

    override fun onAuthenticationFailed() {
        Log.v("PasscodeScreenFailed", "failed")
    }

    override fun onAuthenticationSucceeded() {
        Log.v("PasscodeScreenSuccess", "Success")
        // A biometric success unlocks exactly like a correct PIN, including resetting the stored
        // attempt count.
        saveTimestamp(System.currentTimeMillis())
        // The PIN boxes are usually empty here, so pinCheckRunnable fills them one by one before
        // finishing.
        handler.postDelayed(pinCheckRunnable, 0)
        Utility.setIsPasscodeScreenShown(true, applicationContext)
        // Resets the in-memory count as well, so a later wrong PIN in this session starts from 1.
        count = 0
        getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE).edit().putInt("local_pin_attempts", 0).commit()
    }

    /**
     * Leaving via Home or a similar action starts the push service's background job, as the back
     * key does, when the service exists.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Log.w("PassCodeScreen", "onUserLeaveHint")
        if (PushService.getPushService() != null) {
            PushService.getPushService().startBackgroundJob()
        }
    }

    companion object
}
