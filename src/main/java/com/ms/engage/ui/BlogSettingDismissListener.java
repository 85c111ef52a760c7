/*
 * When the blog-settings dialog closes, sets the fragment's expire choice to 0 if it is still
 * negative, so -1 becomes 0.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

final class BlogSettingDismissListener implements DialogInterface.OnDismissListener {
    final BlogSettingFragment fragment;

    BlogSettingDismissListener(BlogSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (fragment.getExpireChoice() < 0) {
            fragment.setExpireChoice(0);
        }
    }
}
