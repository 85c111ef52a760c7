/*
 * Each keypad press goes through onClick, which appends a digit to enteredPin and fills the
 * matching box; the fourth digit schedules onPinComplete on mHandler. onPinComplete keeps the
 * first entry in firstPin and asks for it again, starts over if the two differ, and calls
 * savePasscode if they match. savePasscode writes both preference stores, then either finishes
 * with a result or opens the touch ID dialog, whose enable and skip buttons have their own
 * listener objects. showTouchIdConfigureDialog is not called in this class and is left for those
 * listeners. Back always finishes with RESULT_CANCELED, whatever step the entry is at.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

/**
 * Sets the 4-digit app lock PIN: typed once, then again to confirm; it is kept in SETTINGS
 * (passcode_lock_string, passcode_lock, isLocalPINSet). With fingerprint hardware the user is then
 * asked whether to unlock with touch ID as well. extraInfo (0 when opened by the app lock, 1 or 2
 * from settings) picks the result: -1 with a toast for 0, 100 otherwise, 400 to go to the system
 * settings to enrol a fingerprint.
 */
public class SetPasscodeScreen extends BaseActivity implements View.OnClickListener {

	/**
	 * Self-reference set in onCreate and handed to the toolbar, preferences and toasts instead of
	 * this.
	 */
	private WeakReference<SetPasscodeScreen> instance;
	/**
	 * Defaults to 0 when the extra is absent; every exit except Back uses it to pick the result
	 * code.
	 */
	int extraInfo;
	private final EditText[] pinBoxes = new EditText[4];
	/**
	 * Holds 0 to 4 digits, and its length is always the index of the next empty box.
	 */
	private String enteredPin = "";
	/**
	 * Null while the first entry is being typed; holds it while the confirmation is typed.
	 */
	private String firstPin = null;
	private TextView prompt;

	public WeakReference<SetPasscodeScreen> getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.passcode_lock_layout);
		extraInfo = getIntent().getIntExtra("extraInfo", 0);
		Toolbar header = findViewById(R.id.headerBar);
		MAToolBar toolBar = new MAToolBar(instance.get(), header);
		toolBar.setActivityName(getString(R.string.str_set_passcode), instance.get(), extraInfo != 0);
		prompt = findViewById(R.id.passcodelock_prompt);
		prompt.setText(R.string.str_set_passcode);
		pinBoxes[0] = findViewById(R.id.pinBox0);
		pinBoxes[1] = findViewById(R.id.pinBox1);
		pinBoxes[2] = findViewById(R.id.pinBox2);
		pinBoxes[3] = findViewById(R.id.pinBox3);
		int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button_erase};
		// The ten digit buttons and erase share onClick, which tells erase apart by its id.
		for (int key : keys)
			findViewById(key).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.button_erase) {
			if (!enteredPin.isEmpty()) {
				// After a digit is dropped, the new length points at the box that showed it: for
				// "123", enteredPin becomes "12" and pinBoxes[2] is cleared.
				enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
				pinBoxes[enteredPin.length()].setText("");
			}
			return;
		}
		// Once four digits are in, presses are ignored until onPinComplete empties enteredPin.
		if (enteredPin.length() >= 4)
			return;
		// The digit comes from the button's own label, so each digit button must show exactly one
		// digit.
		String digit = ((TextView) view).getText().toString().trim();
		enteredPin += digit;
		pinBoxes[enteredPin.length() - 1].setText(digit);
		// onPinComplete is posted, so it runs after this click returns, with the fourth digit
		// already set in its box.
		if (enteredPin.length() == 4)
			mHandler.post(this::onPinComplete);
	}

	private void onPinComplete() {
		TextView failText = findViewById(R.id.failAttempt);
		if (firstPin == null) {
			firstPin = enteredPin;
			failText.setText("");
			prompt.setText(R.string.str_confirm_passcode);
		} else if (firstPin.equals(enteredPin)) {
			savePasscode(enteredPin);
			return;
		} else {
			firstPin = null;
			failText.setText(R.string.str_passcode_mismatch);
			prompt.setText(R.string.str_set_passcode);
		}
		// Reached after a first entry or a mismatch; a match has already returned, so the boxes
		// stay filled while the screen closes.
		enteredPin = "";
		for (EditText box : pinBoxes)
			box.setText("");
	}

	private void savePasscode(String pin) {
		SharedPreferences.Editor settings = SettingPreferencesUtility.INSTANCE.get(instance.get()).edit();
		settings.putString("passcode_lock_string", pin);
		settings.putBoolean("passcode_lock", true);
		settings.putBoolean("isLocalPINSet", true);
		settings.commit();
		SharedPreferences pulse = PulsePreferencesUtility.INSTANCE.get(instance.get());
		SharedPreferences.Editor editor = pulse.edit();
		// A pin_value the user already chose is kept; Constants.ALWAYS is written only when none
		// is stored.
		if (pulse.getString("pin_value", "").isEmpty())
			editor.putString("pin_value", Constants.ALWAYS);
		editor.putBoolean("ENTER_PIN_SHOWN", false);
		editor.commit();
		Utility.setIsPasscodeScreenShown(false, getApplicationContext());
		isActivityPerformed = true;
		// Only the value 1 counts as fingerprint support; any other value takes the no-touch-ID
		// path.
		if (EngageApp.hasFingerPrintHardwareSupport == 1) {
			showTouchIdDialog();
		} else {
			Utility.setTouchIDShown(false, getApplicationContext());
			if (extraInfo == 0) {
				setResult(RESULT_OK);
				MAToast.makeText(instance.get(), getString(R.string.str_pin_set), Toast.LENGTH_LONG);
			} else {
				setResult(100);
			}
			finish();
		}
	}

	private void showTouchIdDialog() {
		// The dialog cannot be cancelled, so the user has to press enable or skip before the
		// screen goes on.
		Dialog dialog = new Dialog(this, R.style.customMaterialDialogNoTiitle);
		dialog.setContentView(R.layout.touch_id_dialog_layout);
		dialog.setCancelable(false);
		dialog.findViewById(R.id.touch_id_enable_btn).setOnClickListener(new TouchIdDismissClickListener(this, dialog));
		dialog.findViewById(R.id.touch_id_skip_btn).setOnClickListener(new PasscodeSetClickListener(this, dialog));
		dialog.show();
	}

	/**
	 * No fingerprint is enrolled yet: offers the system settings (result 400) or keeps the PIN alone.
	 */
	void showTouchIdConfigureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance.get(), R.style.AppCompatAlertDialogStyle);
		builder.setMessage(R.string.str_touch_id_configure);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
			dialog.dismiss();
			setResult(400);
			isActivityPerformed = true;
			// Only when the screen was opened by the app lock are the system settings opened from
			// here; from settings, the caller gets 400 and acts on it.
			if (extraInfo == 0)
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			finish();
		});
		builder.setNegativeButton(getString(R.string.cancel_txt), (dialog, which) -> {
			dialog.dismiss();
			Utility.setTouchIDShown(false, getApplicationContext());
			setResult(extraInfo == 0 ? RESULT_OK : 100);
			finish();
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
