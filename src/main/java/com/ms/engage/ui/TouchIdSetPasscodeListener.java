/*
 * Opens SetPasscodeScreen from TouchIDFragment for a result, with extraInfo 2 and request code
 * 200, so the outcome comes back to the fragment. It sets the parent activity's
 * isActivityPerformed before starting and dismisses the dialog afterwards.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class TouchIdSetPasscodeListener implements View.OnClickListener {
    final TouchIDFragment fragment;
    final Dialog dialog;

    TouchIdSetPasscodeListener(TouchIDFragment touchIDFragment, Dialog create) {
        this.fragment = touchIDFragment;
        this.dialog = create;
    }

    @Override
    public void onClick(View view) {
        Intent in = new Intent(fragment.getParentActivity(), SetPasscodeScreen.class);
        fragment.getParentActivity().isActivityPerformed = true;
        in.putExtra("extraInfo", 2);
        fragment.startActivityForResult(in, 200);
        dialog.dismiss();
    }
}
