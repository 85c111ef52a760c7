/*
 * Forwards the index of the tapped dialog item to the blog-settings fragment's chooseDialogPotion
 * handler and then closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

final class BlogSettingClickListener implements DialogInterface.OnClickListener {
    final BlogSettingFragment fragment;

    BlogSettingClickListener(BlogSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.chooseDialogPotion(which);
        dialog.dismiss();
    }
}
