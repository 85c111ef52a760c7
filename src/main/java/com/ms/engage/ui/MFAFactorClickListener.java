/*
 * Opens the factor list on the MFA login screen when clicked, by attaching the factor list
 * fragment through MFALoginAuthentication.
 */
package com.ms.engage.ui;

import android.view.View;

final class MFAFactorClickListener implements View.OnClickListener {
    final MFALoginAuthentication authentication;
    MFAFactorClickListener(MFALoginAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public final void onClick(View view) {
        MFALoginAuthentication.attachFactorListFragment(this.authentication);
    }
}
