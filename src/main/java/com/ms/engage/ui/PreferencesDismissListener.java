/*
 * Cancel path beside PreferencesClearCacheListener: it dismisses PreferencesFragment's
 * clearWikisDialog and clears nothing.
 */
package com.ms.engage.ui;

import android.view.View;

class PreferencesDismissListener implements View.OnClickListener {
    final PreferencesFragment fragment;

    PreferencesDismissListener(PreferencesFragment preferencesFragment) {
        this.fragment = preferencesFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.clearWikisDialog.dismiss();
    }
}
