/*
 * Handles the keyboard's Done action on the custom-status screen by calling restoreRecentModels
 * and consuming the event. Every other editor action returns false, so default handling continues.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddStatusEditorActionListener implements TextView.OnEditorActionListener {
	private final AddCustomStatusScreen screen;

	AddStatusEditorActionListener(AddCustomStatusScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			screen.restoreRecentModels();
			return true;
		}
		return false;
	}
}
