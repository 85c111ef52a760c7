/*
 * Applies the certificate filter chosen in a dialog: it dismisses the dialog and, only when the
 * pending choice differs from the value in Cache, stores it there and asks a visible
 * MyCertificatesFragment to reload.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface
import com.ms.engage.Cache.Cache
import com.ms.engage.ui.learns.fragments.MyCertificatesFragment

/**
 * Anonymous DialogInterface.OnClickListener extracted from LMSActivity.
 */
internal class CertificateFilterDialogListener(
    private val activity: LMSActivity
) : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, i: Int) {
        alert.dismiss()
        // If the choice is the same as before, nothing is stored and no request is sent.
        if (activity.pendingCertificateFilter != Cache.selectedCertificateFilter) {
            Cache.selectedCertificateFilter = activity.pendingCertificateFilter
            val obj = activity.currentFragment
            if (obj is MyCertificatesFragment) {
                // Clearing isReqSend before sendRequest lets the fragment issue a fresh request.
                obj.isReqSend = false
                obj.sendRequest()
            }
        }
    }
}
