/*
 * On click, hides the soft keyboard for the given text field's window and then dismisses the login
 * view's SSO dialog. The input method manager comes from LoginView's static activity reference,
 * which must still hold an activity when the click arrives.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class HideKeyboardDismissListener implements View.OnClickListener {
    final LoginView loginView;
    final EditText text;

    HideKeyboardDismissListener(LoginView loginView, EditText text) {
        this.loginView = loginView;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) LoginView.activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        loginView.ssoDialog.dismiss();
    }
}
