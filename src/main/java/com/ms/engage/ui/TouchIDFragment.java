/*
 * Settings screen for the app PIN lock and fingerprint unlock. onCreatePreferences loads the
 * preference XML and reads pin_required from the pulse preferences and passcode_lock and
 * isTouchIDSet from the settings preferences. It wires the listeners and then calls
 * refreshPreferences, which copies those fields into the widgets. Turning the PIN checkbox on or
 * off starts a passcode screen for a result (200 to set, 400 to turn off), the change-PIN row uses
 * 300, and system settings use 500. onActivityResult writes each outcome back to shared
 * preferences and refreshes the screen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceSecurity;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;

@SuppressWarnings("MNFINAL")
public class TouchIDFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    public static final String KEY_SET_PASSCODE_CATEGORY = "set_passcode_category";
    public static final String KEY_SET_PASSCODE = "set_passcode";
    public static final String KEY_CHANGE_PASSCODE = "change_passcode";
    public static final String KEY_PIN_HINT = "pin_hint";
    public static final String KEY_TOUCH_ID_CATEGORY = "touch_id";

    public static final String KEY_SET_TOUCH_ID = "set_touch_id";



    public static final String TAG = TouchIDFragment.class.getSimpleName();
    /**
     * A weak static reference to the latest instance; it is used as the listener target for the
     * preferences.
     */
    private static WeakReference<TouchIDFragment> instanceRef;
    /**
     * When true and a PIN is set, refreshPreferences shows the PIN checkbox checked and disabled,
     * so the PIN cannot be turned off here.
     */
    boolean pinRequired;
    SharedPreferences pulsePrefs;
    SharedPreferences settingPrefs;
    private PreferenceScreen preferenceScreen;
    private CheckBoxPreference passcodeCheckBox;
    private CustomPreference changePasscodePref;
    private CustomPreferenceSecurity pinHintPref;
    private PreferenceCategory passcodeCategory;
    private PreferenceCategory touchIdCategory;
    private CheckBoxPreference touchIdCheckBox;
    /**
     * Filled lazily by getParentActivity and used as the Context for dialogs, toasts and
     * permission checks.
     */
    private TouchIDPreferences activity;
    private boolean passcodeLock;
    private boolean touchIdSet;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Matching uses Preference.compareTo, which compares order and then title rather than
        // object identity.
        if (preference.compareTo(passcodeCheckBox) == 0) {
            Intent intent;
            int code;

            // Checking the box opens the set-PIN screen (request 200). Unchecking opens the PIN
            // screen with action "Turn_Off_Pin", brought to the front if it already exists
            // (request 400).
            if ((Boolean) newValue) {
                intent = new Intent(getParentActivity(), SetPasscodeScreen.class);
                // isActivityPerformed is set on the host activity before every launch from this
                // screen.
                getParentActivity().isActivityPerformed = true;
                intent.putExtra("extraInfo", 1);
                code = 200;
            } else {
                getParentActivity().isActivityPerformed = true;
                intent = new Intent(getParentActivity(), PasscodeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setAction("Turn_Off_Pin");
                code = 400;
            }
            startActivityForResult(intent, code);
        } else if (preference.compareTo(touchIdCheckBox) == 0) {
            if ((boolean) newValue) {

                // The condition is true exactly when passcodeLock is true; pinRequired does not
                // change the result.
                if ((pinRequired && passcodeLock) || (passcodeLock)) {
                    // for android finger print
                    if (Utility.checkForTouchIDPermission(activity)) {
                        touchIdSet = true;
                        SharedPreferences.Editor editor = settingPrefs.edit();
                        editor.putBoolean("isTouchIDSet", true);
                        editor.commit();
                        MAToast.makeText(activity, getString(R.string.str_touch_id_set), Toast.LENGTH_SHORT);
                    } else {
                        showTouchIdConfigureDialog();
                    }
                } else {
                    // With no PIN set, the error layout of touch_id_dialog is shown. Both buttons
                    // dismiss it, and dismissal refreshes the screen, which leaves the fingerprint
                    // box showing the unchanged touchIdSet.
                    Dialog touchIdConfirmDialog = new Dialog(activity, R.style.nobackgroudDialog);
                    touchIdConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    touchIdConfirmDialog.setContentView(R.layout.touch_id_dialog);
                    touchIdConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    touchIdConfirmDialog.setCanceledOnTouchOutside(false);
                    touchIdConfirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    touchIdConfirmDialog.findViewById(R.id.lyt_confirmation).setVisibility(View.GONE);
                    touchIdConfirmDialog.findViewById(R.id.lyt_error).setVisibility(View.VISIBLE);

                    TextView cancel = touchIdConfirmDialog.findViewById(R.id.txt_cancel);
                    TextView ok = touchIdConfirmDialog.findViewById(R.id.txt_ok);
                    touchIdConfirmDialog.setOnDismissListener(dialog -> {
                        TouchIDFragment.this.refreshPreferences();
                    });
                    cancel.setOnClickListener(v -> {
                        touchIdConfirmDialog.dismiss();
                    });
                    ok.setOnClickListener(v -> {
                        touchIdConfirmDialog.dismiss();
                    });
                    touchIdConfirmDialog.show();
                }
            } else {
                // Turning fingerprint off is saved only while a PIN is set.
                if ((pinRequired && passcodeLock) || passcodeLock) {
                    touchIdSet = false;
                    SharedPreferences.Editor editor = settingPrefs.edit();
                    editor.putBoolean("isTouchIDSet", false);
                    editor.commit();

                    MAToast.makeText(activity, getString(R.string.str_touch_id_removed), Toast.LENGTH_SHORT);
                }
            }
            refreshPreferences();
        }
        // Returning false stops the framework from storing newValue, so checkbox states change
        // only through refreshPreferences.
        return false;
    }

    /**
     * Confirmation dialog: "Configure" opens system settings with request 500, whose result
     * re-checks fingerprint permission; "Later" calls Utility.setTouchIDShown(false) and
     * dismisses.
     */
    private void showTouchIdConfigureDialog() {

        Dialog dialog = new Dialog(activity, R.style.nobackgroudDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.touch_id_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView yes = (TextView) dialog.findViewById(R.id.txt_yes);
        TextView no = (TextView) dialog.findViewById(R.id.txt_no);
        TextView header = (TextView) dialog.findViewById(R.id.txt1);
        TextView message = (TextView) dialog.findViewById(R.id.txt2);

        header.setText(getString(R.string.touch_id_not_configure_title));
        message.setText(getString(R.string.str_touchid_want_configured));

        yes.setText(getString(R.string.text_configure));
        no.setText(getString(R.string.text_later));

        dialog.findViewById(R.id.lyt_confirmation).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.lyt_error).setVisibility(View.GONE);

        dialog.setOnDismissListener(dialog1 -> dialog1.dismiss());

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.isActivityPerformed = true;
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 500);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.setTouchIDShown(false, activity.getApplicationContext());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Three cases. PIN required and set: the PIN box is checked and disabled, and the change-PIN
     * row is left as it is. No PIN: the PIN box is unchecked and the change-PIN row removed. PIN
     * set but not required: the PIN box is checked and enabled, and the row added. In each case
     * the fingerprint category is removed unless hasFingerPrintHardwareSupport equals 1.
     */
    private void refreshPreferences() {

        if (pinRequired && passcodeLock) {
            passcodeCheckBox.setChecked(true);
            passcodeCheckBox.setEnabled(false);

            if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                touchIdCheckBox.setChecked(touchIdSet);

            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }
        } else if (!passcodeLock) {
            passcodeCheckBox.setChecked(false);
            passcodeCategory.removePreference(changePasscodePref);

            if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                touchIdCheckBox.setChecked(touchIdSet);

            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }
        } else {
            passcodeCheckBox.setChecked(true);
            passcodeCheckBox.setEnabled(true);
            passcodeCategory.addPreference(changePasscodePref);

            if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                touchIdCheckBox.setChecked(touchIdSet);

            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }
        }
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    public TouchIDPreferences getParentActivity() {
        // Casts the host on first use, so the host must be a TouchIDPreferences or a
        // ClassCastException is thrown.
        if (activity == null) {
            activity = (TouchIDPreferences) getActivity();
        }
        return activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result from the set-PIN screen other than a cancel is treated as success.
        if (requestCode == 200 && resultCode != Activity.RESULT_CANCELED) {

            // Records the PIN as on: isLocalPINSet and passcode_lock become true in the settings
            // preferences, and pin_value becomes ALWAYS in the pulse preferences, which are
            // committed separately.
            passcodeLock = true;
            touchIdSet = settingPrefs.getBoolean("isTouchIDSet",false);
            SharedPreferences.Editor editor = settingPrefs.edit();
            editor.putBoolean("isLocalPINSet", true);
            pulsePrefs.edit().putString("pin_value", Constants.ALWAYS).commit();
            editor.putBoolean("passcode_lock", passcodeLock);
            editor.apply();
            refreshPreferences();

            // A result code of 400 from the set-PIN screen also opens system settings, using
            // request 500.
            if (resultCode == 400) {
                activity.isActivityPerformed = true;
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 500);

            }

        } else if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            // Clears all PIN and fingerprint state in the settings preferences and resets
            // ENTER_PIN_SHOWN and pin_value in the pulse preferences.
            passcodeLock = false;
            touchIdSet = false;
            SharedPreferences.Editor editor = settingPrefs.edit();
            editor.putString("passcode_lock_string", "");
            editor.putBoolean("passcode_lock", false);
            editor.putBoolean("isLocalPINSet", false);
            editor.putBoolean("isTouchIDSet", false);
            editor.apply();

            SharedPreferences.Editor editor1 = PulsePreferencesUtility.INSTANCE.get(getParentActivity()).edit();
            editor1.putBoolean("ENTER_PIN_SHOWN", false);
            editor1.putString("pin_value", Constants.NEVER);
            editor1.apply();

            refreshPreferences();
        } else if (requestCode == 500) {
            // Any result from system settings re-runs the fingerprint check and saves its outcome;
            // the editor is assigned in both branches before commit.
            touchIdSet = true;
            SharedPreferences.Editor editor = null;
            if (Utility.checkForTouchIDPermission(activity)) {
                editor = settingPrefs.edit();
                editor.putBoolean("isTouchIDSet", true);
            } else {
                touchIdSet = false;
                editor = settingPrefs.edit();
                editor.putBoolean("isTouchIDSet", false);
            }

            editor.commit();
            refreshPreferences();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.touch_id_preferences);
        // Must be set before the listener registrations below, since they pass instanceRef.get().
        instanceRef = new WeakReference<TouchIDFragment>(this);
        pulsePrefs = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Activity.MODE_PRIVATE);
        // pulsePrefs is opened in private mode under Constants.PULSE_PREF; getParentActivity has
        // already filled activity by this point.
        pinRequired = pulsePrefs.getBoolean("pin_required", false);

        settingPrefs = SettingPreferencesUtility.INSTANCE.get(getParentActivity());


        //pin preferences
        touchIdSet = settingPrefs.getBoolean("isTouchIDSet", false);
        passcodeLock = settingPrefs.getBoolean("passcode_lock", false);
        passcodeCheckBox = (CheckBoxPreference) getPreferenceScreen()
                .findPreference(KEY_SET_PASSCODE);
        passcodeCheckBox.setOnPreferenceChangeListener(instanceRef.get());

        touchIdCheckBox = (CheckBoxPreference) getPreferenceScreen()
                .findPreference(KEY_SET_TOUCH_ID);
        touchIdCheckBox.setOnPreferenceChangeListener(instanceRef.get());


        // If the fingerprint check fails, the stored flag is overridden in memory only; the
        // preference itself is not rewritten.
        if (!(Utility.checkForTouchIDPermission(activity))) {
            touchIdSet=false;
        }



        changePasscodePref = (CustomPreference) getPreferenceScreen()
                .findPreference(KEY_CHANGE_PASSCODE);
        changePasscodePref.setOnPreferenceClickListener(instanceRef.get());

        pinHintPref = (CustomPreferenceSecurity) getPreferenceScreen()
                .findPreference(KEY_PIN_HINT);

        pinHintPref.setHeaderVisibility(false);
        // Both summaries are format strings that take the app name.
        pinHintPref.setSummary(String.format(getString(R.string.str_set_4_digit_pin), getString(R.string.app_name)));
        touchIdCheckBox.setSummary(String.format(getString(R.string.str_touch_id_pin), getString(R.string.app_name)));

        passcodeCategory = (PreferenceCategory) getPreferenceScreen()
                .findPreference(
                        KEY_SET_PASSCODE_CATEGORY);
        preferenceScreen = getPreferenceScreen();
        touchIdCategory = (PreferenceCategory) getPreferenceScreen()
                .findPreference(
                        KEY_TOUCH_ID_CATEGORY);
        // refreshPreferences needs every cached preference and category above, so it must run
        // last.
        activity = getParentActivity();
        refreshPreferences();

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Change-PIN opens the set-PIN screen with request 300; onActivityResult has no branch for
        // 300, so its result leaves this screen unchanged.
        if (preference.compareTo(changePasscodePref) == 0) {
            getParentActivity().isActivityPerformed = true;
            Intent intent = new Intent(getParentActivity(),
                    SetPasscodeScreen.class);
            intent.putExtra("extraInfo", 1);
            startActivityForResult(intent, 300);
        }

        // Returning false lets any other click handling for the preference run as well.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
