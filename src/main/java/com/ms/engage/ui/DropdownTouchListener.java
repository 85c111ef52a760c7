/*
 * On touch-down, opens the suggestion dropdown of the login screen's domain field, but only while
 * that field shows a right-hand compound drawable.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.utils.Utility;

class DropdownTouchListener implements View.OnTouchListener {
    final LoginView loginView;

    DropdownTouchListener(final LoginView loginView) {
        this.loginView = loginView;
    }

    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        if (loginView.domainEdit.getCompoundDrawables()[2] != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Without an adapter or filter there is nothing to list, so the field handles the
                // touch itself.
                if ((loginView.domainAdapter == null) || (loginView.domainAdapter.getFilter() == null))
                    return loginView.domainEdit.onTouchEvent(motionEvent);
                // Focus is dropped so that the tap shows the list and not the keyboard.
                loginView.domainEdit.setFocusableInTouchMode(false);
                loginView.domainEdit.setFocusable(false);
                Utility.hideKeyboard(LoginView.activityRef.get());
                loginView.domainEdit.showDropDown();
            }
        }
        return false;
    }
}
