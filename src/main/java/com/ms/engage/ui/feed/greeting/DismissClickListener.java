/*
 * Click handler that only dismisses its dialog; one shared instance serves every dialog that uses
 * it.
 */
package com.ms.engage.ui.feed.greeting;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
