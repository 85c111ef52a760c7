/*
 * Keeps the notification's send button in step with its text field. Text with any non-whitespace
 * content enables the button with the active background, and anything else disables it with the
 * disabled background. Only onTextChanged acts; the other two callbacks do nothing.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

class CustomNotificationTextWatcher implements TextWatcher {
    final CustomNotification notification;

    CustomNotificationTextWatcher(CustomNotification notification) {
        this.notification = notification;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Trimming makes input of only spaces, e.g. "   ", count as empty, which disables the
        // button.
        if (s.toString().trim().length() > 0) {
            notification.sendButton.setEnabled(true);
            notification.sendButton.setBackgroundResource(R.drawable.custom_chat_send_button);
        } else {
            notification.sendButton.setEnabled(false);
            notification.sendButton.setBackgroundResource(R.drawable.custom_chat_send_disable_button);
        }
    }
}
