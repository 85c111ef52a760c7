package com.ms.engage.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.utils.Utility;

/**
 * Opens the domain suggestion list when the field shows a right-hand (index 2) compound drawable.
 */
class DropdownTouchListener implements View.OnTouchListener {
    final LoginView view_;

    DropdownTouchListener(final LoginView paramLoginView) {
        view_ = paramLoginView;
    }

    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (view_.domainEdit.getCompoundDrawables()[2] != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // When no adapter or filter exists, the touch is passed on as a normal text-field
                // touch.
                if ((view_.domainAdapter == null) || (view_.domainAdapter.getFilter() == null))
                    return view_.domainEdit.onTouchEvent(motionEvent);
                // Focus is turned off so the keyboard stays hidden while the dropdown is showing.
                view_.domainEdit.setFocusableInTouchMode(false);
                view_.domainEdit.setFocusable(false);
                Utility.hideKeyboard((Activity) LoginView.activityRef.get());
                view_.domainEdit.showDropDown();
            }
        }
        // Returns false so the EditText still receives its own touch handling.
        return false;
    }
}
