/*
 * The intent decides the mode. A non-null "transcriptId" makes it a transcript, which is always
 * shown in the PDF viewer, while a certificate counts as a PDF only when its preview url path ends
 * in ".pdf". The header's ellipsis button builds a popup whose items are string resource ids and
 * hands clicks to CertificateOptionsClickListener. A delete answer (request 664) goes from
 * cacheModified to handleUI as a what=1 message, with arg2 set to 3 for success or 4 for error.
 * Success closes the screen with RESULT_OK, and an error only shows its text.
 */
package com.ms.engage.ui.learns

import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAPdfViewer
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Shows a certificate (extras "certificateId", "courseName", "courseId", "previewUrl",
 * "downloadUrl", "from_course_details") or a transcript ("transcriptId", "transcriptName",
 * "previewUrl", "downloadUrl", "fromAddTranscript"). A PDF opens in MAPdfViewer (tag "MA_PDF"),
 * anything else as an image. The header's menu offers view course (certificates), share and
 * delete (transcripts, request 664).
 */
class CertificatePreviewActivity : EngageBaseActivity() {

    /**
     * A weak reference is passed to the toolbar and the requests. It is set before super.onCreate.
     */
    lateinit var instance: WeakReference<CertificatePreviewActivity>
    var fromCourseDetails = false
    var courseId = ""
    var courseName = ""
    var downloadUrl = ""
    var isPdf = false
    /**
     * This holds the popup most recently opened by showOptions and is null until the menu is first
     * opened.
     */
    var moreOptionsPopup: ListPopupWindow? = null
    /**
     * For a certificate this is null. Any value, even an empty one, switches every check in this
     * class to transcript mode.
     */
    private var transcriptId: String? = null
    private lateinit var headerBar: MAToolBar

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.certificate_preview_activity)
        transcriptId = intent.getStringExtra("transcriptId")
        courseId = intent.getStringExtra("courseId") ?: ""
        courseName = intent.getStringExtra("courseName") ?: ""
        downloadUrl = intent.getStringExtra("downloadUrl") ?: ""
        fromCourseDetails = intent.getBooleanExtra("from_course_details", false)
        // Without "previewUrl" the download url is used as the preview, and it may be empty too.
        val previewUrl = intent.getStringExtra("previewUrl") ?: downloadUrl
        // A transcript falls back to the generic transcript label. A certificate always uses the
        // course name, which may be empty.
        val title = if (transcriptId != null) intent.getStringExtra("transcriptName") ?: getString(R.string.str_transcript) else courseName

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(title, instance.get(), true)
        headerBar.setTextAwesomeButtonAction(R.string.far_fa_ellipsis_v, R.string.far_fa_ellipsis_v, this)

        // Only the lowercased url path is tested. For example, a url whose path is /c/123.PDF
        // followed by a query counts as a PDF, because the query is not part of the path. A url
        // with no path counts as an image unless a transcript id is present.
        isPdf = transcriptId != null || Uri.parse(previewUrl).path?.lowercase(Locale.getDefault())?.endsWith(".pdf") == true
        if (isPdf) {
            findViewById<SimpleDraweeView>(R.id.certificate_image).visibility = View.GONE
            val viewer = MAPdfViewer().apply {
                arguments = Bundle().apply {
                    // The viewer downloads from the download url when one is given, otherwise from
                    // the preview url.
                    putString("DownloadUrl", if (downloadUrl.isNotEmpty()) downloadUrl else previewUrl)
                    // The transcript id comes first, then the certificate id extra, then the
                    // literal fallback.
                    putString("Id", transcriptId ?: intent.getStringExtra("certificateId") ?: "1")
                    // The file name is the header title plus ".pdf", for example "Safety.pdf".
                    putString("filename", "$title.pdf")
                }
            }
            supportFragmentManager.beginTransaction().replace(R.id.certificate_container, viewer, "MA_PDF").commit()
        } else {
            // The image view is used only when the PDF viewer is not, and the preview url is
            // loaded directly.
            findViewById<SimpleDraweeView>(R.id.certificate_image).setImageURI(previewUrl)
        }
    }

    override fun onClick(v: View) {
        // The menu opens only when both the view id and the tag set in onCreate match. Other
        // clicks go to the base class.
        if (v.id == R.id.image_action_btn && v.tag == R.string.far_fa_ellipsis_v) {
            showOptions(v)
            return
        }
        super.onClick(v)
    }

    private fun showOptions(anchor: View) {
        val options = ArrayList<Int>()
        // Examples of the options built: a transcript gets Share and Delete, a certificate with a
        // course id gets View course and Share, and a certificate without one gets only Share.
        if (transcriptId == null && courseId.isNotEmpty()) options.add(R.string.str_view_course)
        options.add(R.string.str_share)
        if (transcriptId != null) options.add(R.string.str_delete)
        val popup = ListPopupWindow(this)
        popup.anchorView = anchor
        // The popup is half the screen width.
        popup.width = resources.displayMetrics.widthPixels / 2
        // The items are Int string ids, and the default getView would print the raw number. The
        // text is therefore loaded from the resource, and the id is kept as the row's tag for the
        // click listener.
        popup.setAdapter(object : ArrayAdapter<Int>(this, android.R.layout.simple_list_item_1, options) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setText(options[position])
                view.tag = options[position]
                return view
            }
        })
        popup.setOnItemClickListener(CertificateOptionsClickListener(this))
        moreOptionsPopup = popup
        popup.show()
    }

    fun deleteTranscript() {
        // Without a transcript id, for example on a certificate, nothing is sent and no loader is
        // shown.
        val id = transcriptId ?: return
        headerBar.showProgressLoaderInUI()
        RequestUtility.deleteTranscript(instance.get(), id)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        // Only the delete request is passed to the handler. Other unhandled answers stop here.
        if (!response.isHandled && transaction.requestType == 664) {
            mHandler.sendMessage(mHandler.obtainMessage(1, 664, if (response.isError) 4 else 3, response.errorString))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what != 1) {
            super.handleUI(msg)
            return
        }
        // If the activity is no longer alive, the message is dropped.
        if (!UiUtility.isActivityAlive(instance.get())) return
        headerBar.hideProgressLoaderInUI()
        // On an error the screen stays open with the loader hidden, and any non-blank error text
        // is shown.
        if (msg.arg2 == 4) {
            if (msg.obj is String && (msg.obj as String).isNotBlank())
                Utility.showHeaderToast(this, msg.obj as String, Toast.LENGTH_SHORT)
            return
        }
        // A successful delete returns RESULT_OK so the caller knows the transcript is gone.
        if (msg.arg1 == 664) {
            setResult(RESULT_OK)
            isActivityPerformed = true
            finish()
        }
    }
}
