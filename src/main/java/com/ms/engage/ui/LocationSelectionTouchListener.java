/*
 * Shows the keyboard of the given LocationSelection on any touch, and returns false so the event
 * is not consumed and the view still handles it.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

final class LocationSelectionTouchListener implements View.OnTouchListener {

	final LocationSelection selection;

	LocationSelectionTouchListener(LocationSelection locationselection) {
		selection = locationselection;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		selection.showKeyBoard();
		return false;
	}
}
