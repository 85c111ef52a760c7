/*
 * Runs the change-password screen, where the user types the current password, a new one and its
 * confirmation, or taps a forgot-password link that sends a separate request. The password policy
 * is a complexity key and a minimum length read from shared preferences. It labels and tags up to
 * six rule checkboxes, and a watcher on the new-password field ticks each rule as the text
 * changes. The confirm field opens only once every rule box is ticked, and submit only once the
 * confirmation equals the new password, with a cross-fade between the rule list and a success
 * panel. Server replies reach cacheModified, which posts messages to mHandler; handleUI then saves
 * the encrypted new password and closes, or stores a changed policy, shows a dialog and resets the
 * fields.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ChangePasswordScreen extends EngageBaseActivity implements View.OnClickListener {

    /**
     * Weak reference to this activity, handed to utilities, dialogs and listeners in place of
     * this; onServiceStartCompleted recreates it if it is missing or cleared.
     */
    private WeakReference<ChangePasswordScreen> selfRef;
    /**
     * All three stay null until callOnCreate binds them, so nothing that touches them may run
     * before that.
     */
    private EditText currentPasswordField, newPasswordField, confirmPasswordField;
    /**
     * Starts disabled; the confirm-field watcher enables it and attaches this activity as its
     * click listener only when the confirmation matches a non-empty new password.
     */
    private LinearLayout submitButton ;
    /**
     * Set by storeRecentModels and cacheModified; at the end of storeRecentModels a non-blank
     * value becomes a short header toast, while an empty value means no toast.
     */
    private String errorMessage;
    private final TextView.OnEditorActionListener	editorActionListener		= new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard's Done action submits the form through the same path
            // as the submit button. This listener is attached to the new-password field only after
            // the rules pass, and to the confirm field only after the match.
            if(actionId == EditorInfo.IME_ACTION_DONE){
                storeRecentModels();
            }
            // Returning false leaves the action unconsumed, so the field's own Done handling still
            // runs after the submit attempt.
            return false;
        }
    };

    /**
     * Rule checkboxes whose meaning comes only from the integer tag set in setupComplexityOptions:
     * 1 any character, 2 digit, 3 symbol, 4 upper case, 5 lower case, 6 letter, 7 minimum length,
     * 8 confirmation match. The same box can carry a different tag after the policy changes, so
     * the watchers find rules by tag rather than by field.
     */
    private CheckBox pwdOption1,pwdOption2,pwdOption3,pwdOption4,pwdOption5,pwdOption6;
    /**
     * Holds the options layout with the rule boxes and a success layout; both watchers cross-fade
     * between these two children.
     */
    private RelativeLayout complexityLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Log.d("ChangePasswordScreen", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        selfRef = new WeakReference<>(this);
        // With bottom navigation on, the layout is installed through the base class's menu drawer;
        // otherwise it becomes the content view directly.
        if (isBottomNavigationOn) {
            super.setMenuDrawer(R.layout.change_password_layout);
        } else {
            setContentView(R.layout.change_password_layout);
        }
        // Views are bound here only if the push service already exists; otherwise
        // onServiceStartCompleted runs callOnCreate later, and until then every view field is
        // null.
        if (PushService.getPushService() != null) {
            callOnCreate();
        }
        Log.d("ChangePasswordScreen", "onCreate() - END");
    }

    // Returns the option checkbox whose tag marks the given password rule, or null
    private CheckBox findCheckBoxByTag(int tag){
        // The int argument is boxed to Integer, so equals compares it with the Integer tags set by
        // setTag. The scan runs option1 to option6 and stops at the first hit; under "ANC", tag 7
        // finds pwdOption4. Hidden boxes can still carry tags from an earlier policy, which is why
        // callers also test visibility.
        CheckBox updatedChkBox = null;
        if(pwdOption1.getTag()!=null && pwdOption1.getTag().equals(tag))
            updatedChkBox = pwdOption1;
        else if(pwdOption2.getTag()!=null && pwdOption2.getTag().equals(tag))
            updatedChkBox = pwdOption2;
        else if(pwdOption3.getTag()!=null && pwdOption3.getTag().equals(tag))
            updatedChkBox = pwdOption3;
        else if(pwdOption4.getTag()!=null && pwdOption4.getTag().equals(tag))
            updatedChkBox = pwdOption4;
        else if(pwdOption5.getTag()!=null && pwdOption5.getTag().equals(tag))
            updatedChkBox = pwdOption5;
        else if(pwdOption6.getTag()!=null && pwdOption6.getTag().equals(tag))
            updatedChkBox = pwdOption6;
        return updatedChkBox;
    }

    /**
     * Re-evaluates every visible rule box after each edit of the new-password field, then decides
     * whether the confirm field may be used. The minimum length is read from preferences on every
     * call, so a length saved by handleUI applies from the next keystroke.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            String newPassword = newPasswordField.getText().toString();
            int minPasswordLengthValue = PulsePreferencesUtility.INSTANCE.get(selfRef.get()).getInt("current_password_length", 4);
            // For a non-empty password each rule is tested on its own; a box that is missing or
            // hidden is skipped and keeps its previous checked state.
            if(newPassword.length() != 0){
                CheckBox anyChar = null;
                anyChar = findCheckBoxByTag(1);
                if(anyChar!=null && anyChar.getVisibility() == View.VISIBLE){
                    // Always true in this branch, since the text is non-empty, so the
                    // any-character rule passes as soon as one character is typed.
                    if(newPassword.length() >= 1)
                    {
                        anyChar.setChecked(true);
                        anyChar.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                    else
                    {
                        anyChar.setChecked(false);
                        anyChar.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                CheckBox anyNumber = null;
                anyNumber = findCheckBoxByTag(2);
                if(anyNumber!=null && anyNumber.getVisibility() == View.VISIBLE){
                    // matches() must cover the whole string, so the surrounding .* turn the test
                    // into "contains a digit": "abc1" passes, "abc" fails.
                    if(newPassword.matches(".*\\d+.*")){
                        anyNumber.setChecked(true);
                        anyNumber.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                    else
                    {
                        anyNumber.setChecked(false);
                        anyNumber.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                CheckBox symChar = null;
                symChar = findCheckBoxByTag(3);
                if(symChar!=null && symChar.getVisibility() == View.VISIBLE){
                    // \W is any character outside ASCII letters, digits and underscore, so "abc!"
                    // passes and "a_b" fails. A space also counts as \W, which is why a space is
                    // rejected outright: "ab c!" fails even though it has a real symbol.
                    if(newPassword.matches(".*\\W.*") && !newPassword.contains(" ")){
                        symChar.setChecked(true);
                        symChar.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                    else
                    {
                        symChar.setChecked(false);
                        symChar.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                CheckBox capChar = null;
                capChar = findCheckBoxByTag(4);
                if(capChar!=null && capChar.getVisibility() == View.VISIBLE){
                    // \p{Upper} in Java's default mode matches only ASCII A to Z, so an accented
                    // capital letter does not satisfy this rule.
                    if(newPassword.matches(".*\\p{Upper}.*")){
                        capChar.setChecked(true);
                        capChar.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                    else
                    {
                        capChar.setChecked(false);
                        capChar.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                CheckBox smallChar = null;
                smallChar = findCheckBoxByTag(5);
                if(smallChar!=null && smallChar.getVisibility() == View.VISIBLE){
                    // Likewise ASCII a to z only; "ABC1" leaves this box unticked.
                    if(newPassword.matches(".*\\p{Lower}.*")){
                        smallChar.setChecked(true);
                        smallChar.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                    else
                    {
                        smallChar.setChecked(false);
                        smallChar.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                CheckBox anyChar2 = null;
                anyChar2 = findCheckBoxByTag(6);
                if(anyChar2!=null && anyChar2.getVisibility() == View.VISIBLE){
                    // Any ASCII letter of either case, so "1234a" passes and "1234!" fails.
                    if(newPassword.matches(".*\\p{Alpha}.*")){
                        anyChar2.setChecked(true);
                        anyChar2.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                    else
                    {
                        anyChar2.setChecked(false);
                        anyChar2.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }


                CheckBox pwdLength = null;
                pwdLength = findCheckBoxByTag(7);
                // Length is counted in UTF-16 chars; with the default minimum of 4, "abc" fails
                // and "abcd" passes.
                if(pwdLength!=null && pwdLength.getVisibility() == View.VISIBLE){
                    if(newPassword.length() >= minPasswordLengthValue )
                    {
                        pwdLength.setChecked(true);
                        pwdLength.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                    else
                    {
                        pwdLength.setChecked(false);
                        pwdLength.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
            }else{
                // An empty field clears all six boxes, including the match box, whatever the
                // policy.
                pwdOption1.setChecked(false);
                pwdOption1.setTextColor(getResources().getColor(R.color.pwd_default_color));
                pwdOption2.setChecked(false);
                pwdOption2.setTextColor(getResources().getColor(R.color.pwd_default_color));
                pwdOption3.setChecked(false);
                pwdOption3.setTextColor(getResources().getColor(R.color.pwd_default_color));
                pwdOption4.setChecked(false);
                pwdOption4.setTextColor(getResources().getColor(R.color.pwd_default_color));
                pwdOption5.setChecked(false);
                pwdOption5.setTextColor(getResources().getColor(R.color.pwd_default_color));
                pwdOption6.setChecked(false);
                pwdOption6.setTextColor(getResources().getColor(R.color.pwd_default_color));
            }

            // restoreRecentModels reports whether every rule box ahead of the match box is ticked;
            // only then may the confirmation be typed and Done on this field submit.
            if(newPassword.length() != 0 && restoreRecentModels()){
                confirmPasswordField.setEnabled(true);
                newPasswordField.setOnEditorActionListener(editorActionListener);
                if(!confirmPasswordField.getText().toString().isEmpty()) {
                    // Writing the same text back fires the confirm field's watcher, so the match
                    // box and submit state are recomputed against the edited new password.
                    confirmPasswordField.setText(confirmPasswordField.getText().toString());
                }
            } else {
                // A failed rule removes Done-to-submit here and disables submit and the confirm
                // field. It also clears any typed confirmation, which fires the confirm watcher
                // and unticks the match box.
                newPasswordField.setOnEditorActionListener(null);
                submitButton.setEnabled(false);
                confirmPasswordField.setEnabled(false);
                if(!confirmPasswordField.getText().toString().isEmpty()) {
                    confirmPasswordField.setText("");
                }

                // The rule list is forced visible so the user can see which rule now fails.
                complexityLayout.setVisibility(View.VISIBLE);
                complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);

                // If the success panel was showing, the options are made transparent, the panel
                // fades out over 500 ms and is removed, and only then do the options fade back in
                // over 500 ms.
                if(complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE){
                    complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0.0f);
                    complexityLayout.findViewById(R.id.pwd_success_layout).animate().alpha(0.0f).setDuration(500).
                            setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
                                    complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(1.0f).setDuration(500).setListener(null);

                                }
                            });
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Binds every view and listener; it must run before any field or watcher is used.
     */
    private void callOnCreate() {
        submitButton= findViewById(R.id.submit_btn);

        Toolbar toolbar = findViewById(R.id.headerBar);
        MAToolBar headerBar = new MAToolBar(selfRef.get(),toolbar);
        Utility.setOCHeaderBar(headerBar, getResources().getString(R.string.change_password),selfRef.get());
        headerBar.setActivityName(getResources().getString(R.string.change_password), selfRef.get(), true);

        currentPasswordField= findViewById(R.id.current_pwd_edit);
        currentPasswordField.setTypeface(Typeface.DEFAULT);
        LinearLayout buttonLayout5=findViewById(R.id.forgot_pwd_layout);
        // This activity is the click listener, so taps on the forgot-password layout arrive in
        // onClick.
        buttonLayout5.setOnClickListener(selfRef.get());
        newPasswordField  = findViewById(R.id.set_pwd_edit);
        newPasswordField.setTypeface(Typeface.DEFAULT);
        newPasswordField.addTextChangedListener(passwordWatcher);
        // Type 1 marks the first setup, the only one allowed to add checkbox padding;
        // resetPasswordFields passes 2 so padding is not added a second time.
        setupComplexityOptions(1);

        confirmPasswordField= findViewById(R.id.confirm_pwd_edit);
        confirmPasswordField.setTypeface(Typeface.DEFAULT);
        confirmPasswordField.setVisibility(View.VISIBLE);
        // Both start disabled, and only the two watchers ever enable them.
        confirmPasswordField.setEnabled(false);
        submitButton.setEnabled(false);

        //theme color
        MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(selfRef.get(), findViewById(R.id.oldPwdlayout));
        MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(selfRef.get(), findViewById(R.id.newPwdlayout));
        MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(selfRef.get(), findViewById(R.id.confirm_pwd_edit_layout));
        MAThemeUtil.INSTANCE.setThemeColorStateSelector(submitButton);
        ImageView colorView = findViewById(R.id.checkMark);
        colorView.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(selfRef.get()), PorterDuff.Mode.MULTIPLY);

        // A disabled, empty confirm field gives up focus at once, so the cursor cannot rest there
        // before the new password meets the rules.
        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && confirmPasswordField.getText().toString().length() == 0  && !confirmPasswordField.isEnabled()) {
                    confirmPasswordField.clearFocus();
                }
            }
        });

        // Recomputes the match rule after each change to the confirm field, including the changes
        // made by the new-password watcher.
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every policy branch of setupComplexityOptions gives one box tag 8, so this
                // lookup finds the match box.
                final CheckBox pwdConfirmChkBox = findCheckBoxByTag(8);
                String newPassword = newPasswordField.getText().toString();

                // compareTo returning 0 means the strings are equal char by char; an empty new
                // password never counts as a match, even against an empty confirmation.
                if(newPassword.length() != 0 && newPassword.compareTo(s.toString()) == 0) {
                    submitButton.setEnabled(true);
                    // The submit click listener is attached only here and is not removed
                    // afterwards; on a mismatch, the disabled state is what blocks taps.
                    submitButton.setOnClickListener(selfRef.get());
                    // Done stays attached to the confirm field after a later mismatch;
                    // storeRecentModels compares the two fields again, so such a Done takes its
                    // mismatch path.
                    confirmPasswordField.setOnEditorActionListener(editorActionListener);

                    if(pwdConfirmChkBox != null) {
                        pwdConfirmChkBox.setChecked(true);
                        pwdConfirmChkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }

                    complexityLayout.setVisibility(View.VISIBLE);

                    // The cross-fade runs only while the rule list is still visible, so a repeated
                    // match does not restart it, such as the text written back by the new-password
                    // watcher.
                    if(complexityLayout.findViewById(R.id.pwd_options_layout).getVisibility() == View.VISIBLE){
                        // The success panel is made visible at zero alpha with its background
                        // removed. The options then fade out over 500 ms, and when that fade ends
                        // they are removed and the panel fades in over 500 ms.
                        complexityLayout.findViewById(R.id.pwd_success_layout).setAlpha(0.0f);
                        complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.VISIBLE);
                        complexityLayout.findViewById(R.id.pwd_success_layout).setBackgroundResource(0);

                        complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(0.0f).setDuration(500).
                                setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.GONE);
                                        complexityLayout.findViewById(R.id.pwd_success_layout).animate().alpha(1.0f).setDuration(500).setListener(null);
                                    }
                                });
                    }

                }else{
                    // On a mismatch submit is disabled and the match box unticked, and the display
                    // fades back from the success panel to the rule list if the panel was showing.
                    submitButton.setEnabled(false);

                    if(pwdConfirmChkBox != null) {
                        pwdConfirmChkBox.setChecked(false);
                        pwdConfirmChkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }

                    complexityLayout.setVisibility(View.VISIBLE);
                    complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);

                    if(complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE){
                        complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0.0f);
                        complexityLayout.findViewById(R.id.pwd_success_layout).animate().alpha(0.0f).setDuration(500).
                                setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
                                        complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);

                                        complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(1.0f).setDuration(500).setListener(null);
                                    }
                                });
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // SRC_IN repaints the container background's shape entirely in the header colour.
        findViewById(R.id.password_layout).getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.header_bg_color),PorterDuff.Mode.SRC_IN));

        // EMOJI FILTER
        Utility.setEmojiFilter(currentPasswordField);
        Utility.setEmojiFilter(newPasswordField);
        Utility.setEmojiFilter(confirmPasswordField);
    }

    /**
     * Clears the form after a server-side rejection and rebuilds the rule list from the stored
     * policy, which handleUI may just have changed. Clearing the new password fires its watcher,
     * which unticks every box, empties and disables the confirm field and disables submit. Focus
     * and the soft keyboard then go to the emptied current-password field.
     */
    private void resetPasswordFields(){
        setupComplexityOptions(2);
        newPasswordField.setText("");
        currentPasswordField.setText("");
        currentPasswordField.requestFocus();
        // The keyboard is shown only while the activity is still referenced and the input service
        // is available.
        if(selfRef != null && selfRef.get() != null) {
            final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                currentPasswordField.setCursorVisible(true);
            }
        }
    }

    /**
     * Handles the submit button, the forgot-password link, the yes and no buttons of the dialog
     * built by UiUtility.getDialogBox (which receives this activity as its listener), and the
     * header logos.
     */
    @Override
    public void onClick(View v){
        if(v.getId() == R.id.submit_btn){
            storeRecentModels();
        } else if(v.getId() == R.id.forgot_pwd_layout){
            // A new dialog is built on every tap and kept in forgotPasswordDialog so the yes and
            // no branches can cancel it.
            forgotPasswordDialog = UiUtility.getDialogBox(selfRef.get(), selfRef.get(),R.string.forgot_ol_pwd_txt,R.string.forgot_pwd_dialog_txt);
            // isActivityAlive gates the show, so no dialog is raised on an activity that has
            // already gone away.
            if(UiUtility.isActivityAlive(selfRef.get())){
            forgotPasswordDialog.show();}
        } else if(v.getId() == R.id.signout_yes_btn_id){
            forgotPasswordDialog.cancel();
            // cacheModified cancels progressDialog_new when a reply arrives.
            showProgressDialog();
            // The request carries the user's email and a host string formed by joining
            // Engage.domain and Engage.url with a dot.
            RequestUtility.sendMAForgotPasswordRequest(selfRef.get(), getApplicationContext(), Utility.getUserEmailID(selfRef.get()), Engage.domain+"."+Engage.url);
        } else if(v.getId() == R.id.signout_no_btn_id){
            forgotPasswordDialog.cancel();
        } else if(v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo){
            handleBackKey(false);
        }
    }

   /**
    * Null until the forgot-password link is first tapped; the yes and no branches in onClick
    * depend on it having been set.
    */
   private Dialog    forgotPasswordDialog = null;

    /**
     * Widens the left padding by the value Utility.convertPixelToDP returns for 12, keeping the
     * other three sides.
     */
    private void addCheckBoxPadding(CheckBox checkBox){
        int startPaddingValue = checkBox.getPaddingLeft();
        startPaddingValue += Utility.convertPixelToDP(selfRef.get(), 12);
        checkBox.setPadding(startPaddingValue, checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
    }

    /**
     * Reads the complexity key (default "AC") and the minimum length (default 4) from preferences,
     * then labels, tags and shows the rule boxes for that key, with the match box last among the
     * visible ones. "AN" shows letter, digit, length and match; "ANC" inserts symbol before
     * length; "ULANC" shows upper, lower, digit, symbol, length and match. Any other key shows
     * any-character, length and match.
     */
    private void setupComplexityOptions(int type) {
        // The layout and all six boxes are looked up again on every call, so this also fills the
        // fields the watchers and findCheckBoxByTag use.
        complexityLayout = findViewById(R.id.pwd_complexity_layout);
        complexityLayout.setVisibility(View.VISIBLE);
        int minPasswordLengthValue = PulsePreferencesUtility.INSTANCE.get(selfRef.get()).getInt("current_password_length", 4);
        pwdOption1 = complexityLayout.findViewById(R.id.pwd_option1);
        pwdOption2 = complexityLayout.findViewById(R.id.pwd_option2);
        pwdOption3 = complexityLayout.findViewById(R.id.pwd_option3);
        pwdOption4 = complexityLayout.findViewById(R.id.pwd_option4);
        pwdOption5 = complexityLayout.findViewById(R.id.pwd_option5);
        pwdOption6 = complexityLayout.findViewById(R.id.pwd_option6);

        String complexityType= PulsePreferencesUtility.INSTANCE.get(selfRef.get()).getString("current_password_complexity", "AC");
        if(complexityType.equals("AN")){
            pwdOption1.setVisibility(View.VISIBLE);
            pwdOption1.setText(R.string.str_pwd_option_char);
            pwdOption1.setTag(6);
            pwdOption2.setVisibility(View.VISIBLE);
            pwdOption2.setText(R.string.str_pwd_option_num);
            pwdOption2.setTag(2);
            pwdOption3.setVisibility(View.VISIBLE);
            pwdOption3.setText(minPasswordLengthValue + " " + getString(R.string.str_pwd_option_pwd_length));
            pwdOption3.setTag(7);
            pwdOption4.setVisibility(View.VISIBLE);
            pwdOption4.setText(R.string.str_pwd_match);
            pwdOption4.setTag(8);
            // Padding is added only on first setup and only below API 17, and it goes to all six
            // boxes, even those about to be hidden.
            if(type == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                addCheckBoxPadding(pwdOption1);
                addCheckBoxPadding(pwdOption2);
                addCheckBoxPadding(pwdOption3);
                addCheckBoxPadding(pwdOption4);
                addCheckBoxPadding(pwdOption5);
                addCheckBoxPadding(pwdOption6);
            }
            // Hiding option5 here and option6 at the end leaves four boxes for this key.
            pwdOption5.setVisibility(View.GONE);
        }else if(complexityType.equals("ANC")){
            pwdOption1.setVisibility(View.VISIBLE);
            pwdOption1.setText(R.string.str_pwd_option_char);
            pwdOption1.setTag(6);
            pwdOption2.setVisibility(View.VISIBLE);
            pwdOption2.setText(R.string.str_pwd_option_num);
            pwdOption2.setTag(2);
            pwdOption3.setVisibility(View.VISIBLE);
            pwdOption3.setText(R.string.str_pwd_option_schar);
            pwdOption3.setTag(3);
            pwdOption4.setVisibility(View.VISIBLE);
            pwdOption4.setText(minPasswordLengthValue + " " + getString(R.string.str_pwd_option_pwd_length));
            pwdOption4.setTag(7);
            pwdOption5.setVisibility(View.VISIBLE);
            pwdOption5.setText(R.string.str_pwd_match);
            pwdOption5.setTag(8);
            if(type == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                addCheckBoxPadding(pwdOption1);
                addCheckBoxPadding(pwdOption2);
                addCheckBoxPadding(pwdOption3);
                addCheckBoxPadding(pwdOption4);
                addCheckBoxPadding(pwdOption5);
                addCheckBoxPadding(pwdOption6);
            }
        }else if(complexityType.equals("ULANC")){
            pwdOption1.setVisibility(View.VISIBLE);
            pwdOption1.setText(R.string.str_pwd_option_uchar);
            pwdOption1.setTag(4);
            pwdOption2.setVisibility(View.VISIBLE);
            pwdOption2.setText(R.string.str_pwd_option_lchar);
            pwdOption2.setTag(5);
            pwdOption3.setVisibility(View.VISIBLE);
            pwdOption3.setText(R.string.str_pwd_option_num);
            pwdOption3.setTag(2);
            pwdOption4.setVisibility(View.VISIBLE);
            pwdOption4.setText(R.string.str_pwd_option_schar);
            pwdOption4.setTag(3);
            pwdOption5.setVisibility(View.VISIBLE);
            pwdOption5.setText(minPasswordLengthValue + " " + getString(R.string.str_pwd_option_pwd_length));
            pwdOption5.setTag(7);
            pwdOption6.setVisibility(View.VISIBLE);
            pwdOption6.setText(R.string.str_pwd_match);
            pwdOption6.setTag(8);
            if(type == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                addCheckBoxPadding(pwdOption1);
                addCheckBoxPadding(pwdOption2);
                addCheckBoxPadding(pwdOption3);
                addCheckBoxPadding(pwdOption4);
                addCheckBoxPadding(pwdOption5);
                addCheckBoxPadding(pwdOption6);
            }
            // Returning early keeps option6 visible, since it is this key's match box; every other
            // key falls through to the line that hides it.
            return;
        }else{
            pwdOption1.setVisibility(View.VISIBLE);
            pwdOption1.setText(R.string.str_pwd_option_any_char);
            pwdOption1.setTag(1);
            pwdOption2.setVisibility(View.VISIBLE);
            pwdOption2.setText(minPasswordLengthValue + " " + getString(R.string.str_pwd_option_pwd_length));
            pwdOption2.setTag(7);
            pwdOption3.setVisibility(View.VISIBLE);
            pwdOption3.setText(R.string.str_pwd_match);
            pwdOption3.setTag(8);
            if(type == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                addCheckBoxPadding(pwdOption1);
                addCheckBoxPadding(pwdOption2);
                addCheckBoxPadding(pwdOption3);
                addCheckBoxPadding(pwdOption4);
                addCheckBoxPadding(pwdOption5);
                addCheckBoxPadding(pwdOption6);
            }
            // With option6 hidden below, three boxes remain for the fallback key.
            pwdOption4.setVisibility(View.GONE);
            pwdOption5.setVisibility(View.GONE);
        }
        pwdOption6.setVisibility(View.GONE);
    }


    /**
     * Returns true when every rule box placed before the match box is ticked: the first three for
     * "AN", four for "ANC", five for "ULANC" and two otherwise. It relies on the positions that
     * setupComplexityOptions chooses for the same key and default, so the two must change
     * together. For example, under "AN" with minimum 8, "abc12345" ticks letter, digit and length,
     * so it returns true.
     */
    private boolean restoreRecentModels() {
        String complexityType= PulsePreferencesUtility.INSTANCE.get(selfRef.get()).getString("current_password_complexity", "AC");
        if(complexityType.equals("AN")){
            return pwdOption1.isChecked() && pwdOption2.isChecked() && pwdOption3.isChecked();
        }else if(complexityType.equals("ANC")){
            return pwdOption1.isChecked() && pwdOption2.isChecked() && pwdOption3.isChecked() && pwdOption4.isChecked();
        }else if(complexityType.equals("ULANC")){
            return pwdOption1.isChecked() && pwdOption2.isChecked() && pwdOption3.isChecked() && pwdOption4.isChecked() && pwdOption5.isChecked();
        }else{
            return pwdOption1.isChecked() && pwdOption2.isChecked();
        }
    }

    /**
     * Validates the form and, if it passes, sends the change request; it is reached from the
     * submit button and from Done on either password field. Rule checks are not repeated here,
     * because the watchers open these entry points only after the rules pass.
     */
    private void storeRecentModels()
    {
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        String oldPassword = currentPasswordField.getText().toString();
        // An empty current password is reported, and focus moves to the first empty field in the
        // order new, confirm, current. For example, with current empty, new "Ab1!" and confirm
        // empty, focus goes to the confirm field.
        if(oldPassword.length() == 0){
            errorMessage = getString(R.string.login_validation_msg);
            if(newPassword.length() == 0 && newPasswordField != null){
                newPasswordField.requestFocus();
            } else if(confirmPassword.length() == 0 && confirmPasswordField != null){
                confirmPasswordField.requestFocus();
            } else if(oldPassword.length() == 0 && currentPasswordField != null){
                currentPasswordField.requestFocus();
            }
        } else {
            // On equality errorMessage is emptied so no toast follows, the keyboard is hidden, and
            // the progress dialog stays up until cacheModified cancels it.
            if(newPassword.compareTo(confirmPassword) ==0){
                errorMessage = "";
                Utility.hideKeyboard(selfRef.get());
                showProgressDialog();
                RequestUtility.sendMAChangePasswordRequest(selfRef.get(), getApplicationContext(), oldPassword, newPassword);
            } else {
                errorMessage = getString(R.string.str_password_mismatch);
                // On a mismatch both fields are cleared; clearing the new password also fires its
                // watcher, which resets the rule boxes and disables the confirm field.
                newPasswordField.setText("");
                confirmPasswordField.setText("");
                if(newPasswordField != null){
                    newPasswordField.requestFocus();
                }
            }
        }
        // Only a non-blank message is toasted, so the sending path above shows nothing here.
        if((errorMessage != null) && (errorMessage.trim().length() != 0))
        {
            Utility.showHeaderToast(this,errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Marks isActivityPerformed, optionally sets result 1020 for the caller, finishes and runs the
     * closing transition; only the 252 success path in handleUI passes true.
     */
    private void handleBackKey(boolean shouldSetResultSignIn){
        isActivityPerformed = true;
        if (shouldSetResultSignIn) {
            setResult(1020);
        }
        finish();
        UiUtility.endActivityTransition(selfRef.get());
    }

    /**
     * Receives the finished transaction, lets the base class try it first, and stops there if the
     * base class marks it handled. Otherwise it cancels any progress dialog for types 252 and 288,
     * and for any type on error. It then posts the outcome to mHandler rather than touching views:
     * what is 1 or 2, arg1 is the request type, and arg2 is 3 for success or 4 for error.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public MResponse cacheModified(MTransaction transaction){
        Log.d("ChangePasswordScreen", "cacheModified() - BEGIN");
        Message msg;
        int requestType;
        HashMap<String, Object> response;
        response = transaction.mResponse.response;
        MResponse mresponse = super.cacheModified(transaction);
        requestType = transaction.requestType;
        // Cleared before each reply so the text from an earlier request is never reused.
        errorMessage = "";
        if (!mresponse.isHandled) {
            if (mresponse.isError) {
                errorMessage = mresponse.errorString;
                switch (requestType) {
                    // A 252 error is posted with what -1, arg1 -162 and the message text, and only
                    // when that text is non-blank.
                    case 252: {
                        if (progressDialog_new != null) {
                            progressDialog_new.cancel();
                        }
                        if ((null != errorMessage) && errorMessage.trim().length() > 0) {
                            msg = mHandler.obtainMessage(-1, -162, 0, errorMessage);
                            mHandler.sendMessage(msg);
                        }
                        break;
                    }
                    case 288: {
                        if (progressDialog_new != null) {
                            progressDialog_new.cancel();
                        }
                        // If the server's error map has a status key, a non-blank error string
                        // replaces its msg entry in place, and the whole map goes to handleUI as a
                        // policy reply (arg2 4). Otherwise only a non-blank error string is
                        // posted, as what 2, for a plain dialog.
                        HashMap<String, String> error = (HashMap<String, String>) transaction.mResponse.response.get("error");
                        if ((error != null) && error.containsKey("status")) {
                            if (null != errorMessage && (errorMessage.trim().length() > 0)) {
                                error.put("msg", errorMessage);
                            }
                            msg = mHandler.obtainMessage(1, 288, 4, error);
                            mHandler.sendMessage(msg);
                        } else if ((null != errorMessage) && errorMessage.trim().length() > 0) {
                            msg = mHandler.obtainMessage(2, 288, 4, errorMessage);
                            mHandler.sendMessage(msg);
                        }
                        break;
                    }
                    default:
                        if (progressDialog_new != null) {
                            progressDialog_new.cancel();
                        }
                   break;
                }
            } else {
                switch (requestType) {
                    case 288: {
                        if (progressDialog_new != null) {
                            progressDialog_new.cancel();
                        }

                        // data.success.message is copied when present, but the map is posted even
                        // without it; handleUI reads these entries back as Strings.
                        HashMap<String, HashMap<String, String>> result = (HashMap<String, HashMap<String, String>>) response.get("data");
                        HashMap<String, Object> updateMap = new HashMap<String, Object>();
                        if (result != null && result.get("success") != null)
                            updateMap.put("msg", result.get("success").get("message"));
                        //Store the new password in Engage.password
                        updateMap.put("newPassword", transaction.extraInfo);

                        msg = mHandler.obtainMessage(1, 288, 3, updateMap);
                        mHandler.sendMessage(msg);
                        break;
                    }
                    case 252: {
                        if (progressDialog_new != null) {
                            progressDialog_new.cancel();
                        }
                        // Same shape as the 288 success reply, without a password entry.
                        HashMap<String, HashMap<String, String>> result = (HashMap<String, HashMap<String, String>>) response.get("data");
                        HashMap<String, String> updateMap = new HashMap<String, String>();
                        if (result != null && result.get("success") != null)
                            updateMap.put("msg", result.get("success").get("message"));

                        msg = mHandler.obtainMessage(1, 252, 3, updateMap);
                        mHandler.sendMessage(msg);
                        break;
                    }
                    default:
                        break;
                }

            }
        }
        Log.d("ChangePasswordScreen", "cacheModified() - END");
        return mresponse;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void handleUI(Message msg) {
        AlertDialog.Builder dDialog;
        AlertDialog dialog;
        // Dispatches the messages posted by cacheModified on what, then arg1 (request type), then
        // arg2 (3 success, 4 error); any other combination is ignored.
        switch (msg.what) {
            case 1: {
                switch (msg.arg1) {
                    case 252: {
                        switch (msg.arg2) {
                            case 3: {
                                HashMap<String, String> forgotPasswordMap = (HashMap<String, String>) msg.obj;
                                if (forgotPasswordMap != null && forgotPasswordMap.containsKey("msg")) {
                                    String message = forgotPasswordMap.get("msg");
                                    Utility.showHeaderToast(selfRef.get(), message, Toast.LENGTH_LONG);
                                }
                                // The toast is shown only if a message came back, but the screen
                                // always closes here, with result 1020.
                                handleBackKey(true);
                                break;
                            }
                        }
                        break;
                    }
                    case 288: {
                        switch (msg.arg2) {
                            case 3: {
                                final HashMap<String, String> passwordChangeMap = (HashMap<String, String>) msg.obj;
                                // msg is absent when the reply had no success message, and then
                                // reaches the toast as null.
                                String message = passwordChangeMap.get("msg");
                                String changedPassword = passwordChangeMap.get("newPassword");
                                Utility.showHeaderToast(selfRef.get() , message, Toast.LENGTH_SHORT);
                                // The new password is encrypted by EncryptDecryptUtility under the
                                // "password_key" name, kept in Engage.password and stored with
                                // Engage.loginId before the screen closes without a result code.
                                Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key",changedPassword,getApplicationContext());
                                Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password,selfRef.get());
                                handleBackKey(false);
                                break;
                            }
                            case 4: {
                                // Applies a policy carried in the server's error map: a minimum
                                // length or complexity key that differs from the stored one is
                                // saved, and the user is told before the form is rebuilt.
                                SharedPreferences sPreferences = PulsePreferencesUtility.INSTANCE.get(selfRef.get());

                                HashMap<String, String> optionDatum = (HashMap<String, String>) msg.obj;
                                int min_password_length = sPreferences.getInt("current_password_length", 4);
                                boolean promptForChanges = false;
                                String minimumPasswordLength = null;
                                if (optionDatum.get("min_password_length") != null) {
                                    minimumPasswordLength = optionDatum.get("min_password_length");
                                    String minimumPwdLengthInt = "" + min_password_length;
                                    // The comparison is on strings: a stored 4 and a server "8"
                                    // differ, so 8 is saved and a prompt follows. A blank server
                                    // value is ignored, and Integer.parseInt runs only on a
                                    // changed value.
                                    if (minimumPasswordLength.trim().length() != 0 && !minimumPasswordLength.equals(minimumPwdLengthInt)) {
                                        promptForChanges = true;
                                        SharedPreferences.Editor sp = sPreferences.edit();
                                        sp.putInt("current_password_length", Integer.parseInt(minimumPasswordLength));
                                        // commit writes the value synchronously, before any dialog
                                        // is built.
                                        sp.commit();
                                    }
                                }
                                String complexity = null;
                                String currentComplexity = sPreferences.getString("current_password_complexity", "AC");
                                if (optionDatum.get("password_complexity") != null) {
                                    complexity = optionDatum.get("password_complexity");
                                    if (!complexity.equals(currentComplexity)) {
                                        promptForChanges = true;
                                        // A different complexity key is handed to
                                        // Utility.setCurrentPwdComplexityValue and counts as a
                                        // policy change.
                                        Utility.setCurrentPwdComplexityValue(selfRef.get(), complexity);
                                    }
                                }

                                String messageText = optionDatum.get("msg");
                                // On a policy change an empty message falls back to a generic
                                // policy-changed text. Both OK and cancelling the dialog reset the
                                // fields, so the rule list is rebuilt for the new policy.
                                if (promptForChanges) {

                                    if (messageText == null || messageText.trim().length() == 0) {
                                        messageText = getString(R.string.str_pwd_policy_changed);
                                    }
                                    dDialog = new AlertDialog.Builder(selfRef.get(), R.style.customMaterialDialogNoTiitle);
                                    dDialog.setMessage(messageText);
                                    dDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            resetPasswordFields();
                                        }
                                    });
                                    dDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            resetPasswordFields();
                                        }
                                    });
                                    dialog = dDialog.create();
                                    dialog.show();
                                } else if (messageText != null && messageText.trim().length() != 0) {
                                    // With no policy change, a non-blank message gets a dialog
                                    // that ignores outside taps and resets the fields on OK; a
                                    // blank message shows nothing and leaves the form as it was.
                                    dDialog = new AlertDialog.Builder(selfRef.get(), R.style.customMaterialDialogNoTiitle);
                                    dDialog.setMessage(messageText);
                                    dDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            resetPasswordFields();
                                        }
                                    });
                                    dialog = dDialog.create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                }

                                break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 2: {
                switch (msg.arg1) {
                    case 288: {
                        switch (msg.arg2) {
                            case 4: {
                                // A plain error string gets the same kind of dialog, which ignores
                                // outside taps and resets the fields on OK.
                                String messageText = (String) msg.obj;
                                dDialog = new AlertDialog.Builder(selfRef.get(), R.style.customMaterialDialogNoTiitle);
                                dDialog.setMessage(messageText);
                                dDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        resetPasswordFields();
                                    }
                                });
                                dialog = dDialog.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                break;
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the screen without a result code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen; the base handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            handleBackKey(false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recreates selfRef if it is missing or cleared, since callOnCreate and every listener read
     * it, then binds the views.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d("ChangePasswordScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        if (selfRef == null || selfRef.get() == null) {
            selfRef = new WeakReference<ChangePasswordScreen>(this);
        }
        callOnCreate();
        Log.d("ChangePasswordScreen", "onServiceStartCompleted() : END ");
    }
}
