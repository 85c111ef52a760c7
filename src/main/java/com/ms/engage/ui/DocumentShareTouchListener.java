/*
 * Opens the share picker on the document share screen from touches on the watched view.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class DocumentShareTouchListener implements View.OnTouchListener {
    final DocumentShareScreen screen;

    DocumentShareTouchListener(DocumentShareScreen docShareScreen) {
        this.screen = docShareScreen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Called for each touch event of a gesture, not just once per tap.
        screen.openShareWithPicker();
        // False leaves the touch to the view's own handling.
        return false;
    }
}
