/*
 * Handles taps in the certificate preview's more-options popup, choosing the action from the
 * tapped row's tag, which holds a string resource id. It can go back to or open the course, share
 * the certificate, or ask before deleting the transcript. It reads state held by
 * CertificatePreviewActivity and sets its isActivityPerformed flag before each navigation. The
 * popup is dismissed after every tap.
 */
package com.ms.engage.ui.learns

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.ms.engage.R
import com.ms.engage.widget.MAPdfViewer
import java.io.File

internal class CertificateOptionsClickListener(
        private val activity : CertificatePreviewActivity
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // The tag must be an Int, or the cast throws ClassCastException; a tag that matches no
        // branch only dismisses the popup.
        when (view.tag as Int) {
            R.string.str_view_course -> {
                // When the preview was opened from course details, finishing returns to that
                // screen instead of stacking a second copy of it.
                if(activity.fromCourseDetails) {
                    activity.isActivityPerformed = true
                    activity.finish()
                } else {
                    val intent = Intent(activity.instance.get(), CourseDetailsActivity::class.java)
                    intent.apply {
                        putExtra("courseId", activity.courseId)
                        putExtra("courseName", activity.courseName)
                        putExtra("IS_FROM_LINK", true)
                        putExtra("from_certificate", true)
                    }
                    activity.isActivityPerformed = true
                    activity.startActivity(intent)
                }
            }
            R.string.str_share -> {
                // A PDF is shared as a file only if the "MA_PDF" fragment is an MAPdfViewer whose
                // downloaded file exists; in any other case nothing is launched.
                if(activity.isPdf) {
                    val maPdfViewerFragment = activity.supportFragmentManager
                            .findFragmentByTag("MA_PDF")

                    if(maPdfViewerFragment is MAPdfViewer) {
                        if(maPdfViewerFragment.mFile != null && maPdfViewerFragment.mFile!!.localStorageDownloadedPath != null) {
                            val intent = Intent(Intent.ACTION_SEND)
                            val pdfFile = File(maPdfViewerFragment.mFile!!.localStorageDownloadedPath)
                            if(pdfFile.exists()) {
                                intent.type = "application/pdf"
                                // FileProvider turns the local path into a content URI, using the
                                // authority named by str_file_provider_name.
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        FileProvider.getUriForFile(activity.instance.get() as Context,
                                                activity.getString(R.string.str_file_provider_name), pdfFile))
                                // This grants the receiving app permission to read that content
                                // URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                activity.isActivityPerformed = true
                                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_share_file)))
                            }
                        }
                    }
                } else {
                    // A certificate that is not a PDF is shared as its download URL in plain text,
                    // and isActivityPerformed is left unchanged.
                    ShareCompat.IntentBuilder.from(activity)
                            .setText(activity.downloadUrl)
                            .setType("text/plain")
                            .setChooserTitle(activity.getString(R.string.share_link))
                            .startChooser()
                }
            }
            R.string.str_delete -> {
                // The dialog asks for confirmation; only the positive button calls
                // deleteTranscript, and the negative button uses the shared
                // DismissDialogClickListener.
                val builder = AlertDialog.Builder(activity.instance.get()!!, R.style.customMaterialDialogNoTiitle)
                builder.setTitle("${activity.getString(R.string.str_delete)} " +
                    activity.getString(R.string.str_transcript))
                val message = "${activity.getString(R.string.delete_alert_are_you_sure_you)} " +
                        "${activity.getString(R.string.str_transcript).toLowerCase()}?"
                builder.setMessage(message)
                builder.setPositiveButton(activity.getString(R.string.yes_txt)) { dialogInterface, _ ->
                    activity.deleteTranscript()
                    dialogInterface.dismiss()
                }
                builder.setNegativeButton(activity.getString(R.string.no_txt), DismissDialogClickListener)
                builder.create().show()
            }
        }
        // moreOptionsPopup must be non-null at this point, or the !! throws.
        val moreOptionsPopup = activity.moreOptionsPopup
        moreOptionsPopup!!.dismiss()
    }
}
