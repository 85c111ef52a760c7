/*
 * Shows the soft keyboard for the screen's statusInput field each time the watched view gains
 * focus. Losing focus does nothing, and no input manager means no request is made.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AddStatusFocusListener implements View.OnFocusChangeListener {
	private final AddCustomStatusScreen screen;

	AddStatusFocusListener(AddCustomStatusScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager mgr = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null) mgr.showSoftInput(screen.statusInput, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
