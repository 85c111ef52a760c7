/*
 * Shows a downloaded PDF one page at a time as a zoomable bitmap, with previous and next buttons.
 * onActivityCreated wires the buttons, restores the saved page index, builds an MFile from the
 * fragment arguments and calls startDownload. startDownload either reuses a file already in the
 * temp docs folder or queues a download transaction. On success, openRenderer opens a read-only
 * PdfRenderer on the local path and showPage draws the current index. The renderer, its file
 * descriptor and the open page are shared state: they are closed before reopening and again in
 * onDestroy.
 */
package com.ms.engage.widget

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import java.io.File
import java.io.IOException

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class MAPdfViewer : Fragment(), IFileDownloadListener {
    /**
     * Stays open as long as renderer reads from it, and is closed after the renderer in both
     * openRenderer and onDestroy.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    /**
     * PdfRenderer allows only one open page at a time, so this page is closed before another is
     * opened.
     */
    private var currentPage: PdfRenderer.Page? = null

    var mFile: MFile? = null

    /**
     * The zero-based page to show. The page buttons change it, and saved instance state restores
     * it.
     */
    var index:Int =0

    var filename:String? =null

    private fun showPage(index: Int) {
        renderer!!.run {
            // An index at or past the page count leaves the displayed page unchanged. For example,
            // with 3 pages, index 3 is ignored.
            if (pageCount <= index) return
            // close the current page before opening another one
            currentPage?.close()

            // use `openPage` to open a specific page in PDF
            currentPage = openPage(index)

            // important: the destination bitmap must be ARGB (not RGB).
            val bitmap = Bitmap.createBitmap(
                    currentPage!!.width * 3, currentPage!!.height * 3, Bitmap.Config.ARGB_8888)

            // here, we render the page onto the Bitmap.
            // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
            // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
            currentPage!!.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // display the Bitmap
            requireView().findViewById<ZoomImageView>(R.id.certificateImage).setImageBitmap(bitmap)

            val currentPageIndex = currentPage!!.index

            val pdfPages = renderer?.pageCount!!

            // Button visibility follows the page shown. In a 4-page file, index 0 hides previous,
            // index 3 hides next, and indexes 1 and 2 show both. A single-page file hides both
            // buttons.
            if (pdfPages == 1) {
                val btnPrevious = requireView().findViewById<TextView>(R.id.btn_previous)
                btnPrevious.hide()
                val btnNext = requireView().findViewById<TextView>(R.id.btn_next)
                btnNext.hide()
            } else if (currentPageIndex == 0) {
                val btnPrevious = requireView().findViewById<TextView>(R.id.btn_previous)
                btnPrevious.hide()
                val btnNext = requireView().findViewById<TextView>(R.id.btn_next)
                btnNext.show()
            } else if (currentPageIndex + 1 == pdfPages) {
                val btnPrevious = requireView().findViewById<TextView>(R.id.btn_previous)
                btnPrevious.show()
                val btnNext = requireView().findViewById<TextView>(R.id.btn_next)
                btnNext.hide()
            } else {
                val btnNext = requireView().findViewById<TextView>(R.id.btn_next)
                btnNext.show()
                val btnPrevious = requireView().findViewById<TextView>(R.id.btn_previous)
                btnPrevious.show()
            }
        }
    }

    private fun openRenderer() {
        try {
            // Any earlier page, renderer and descriptor are released first, so a second call does
            // not leave the old file open.
            currentPage?.close()
            currentPage = null
            renderer?.close()
            fileDescriptor?.close()
            // The stored path is parsed as a URI and its path part is used, so both a plain
            // absolute path and a file URI resolve to the same File.
            val uriString = Uri.parse(mFile!!.localStorageDownloadedPath)
            val path = uriString.path
            val file = File(path!!)
            // If the file cannot be opened, the descriptor becomes null. The renderer line below
            // then throws, and the outer catch shows the error toast.
            fileDescriptor = try {
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            renderer = PdfRenderer(fileDescriptor!!)
        } catch (e: Exception) {
            MAToast.makeText(
                context,
                requireContext().resources.getString(R.string.reminder_str_error),
                Toast.LENGTH_SHORT
            )
        }
    }

    /**
     * Runs from the download queue, or directly from startDownload when the file is already
     * cached. It does nothing once the view is gone or when no local path is recorded.
     */
    override fun OnDownloadSuccess() {
        if (view != null) {
            if (mFile!!.isDownloaded) {
                if (mFile!!.localStorageDownloadedPath != null) {
                    requireView().findViewById<LinearLayout>(R.id.download_progressbar).hide()
                    openRenderer()
                    index.let {
                        try {
                            openRenderer()
                            // Rendering errors are only logged, and the progress bar stays hidden.
                            showPage(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.i("Fragment", "Error occurred!")
                        }
                    }
                }
            }
        }
    }

    /**
     * Set only when startDownload has to queue a new download.
     */
    private var downloadTransaction: DownloadTransaction? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each button listener adds its direction, -1 or +1, to index and then redraws.
        val btnPrevious = requireView().findViewById<TextView>(R.id.btn_previous)
        btnPrevious.setOnClickListener(PageClickListener(-1))
        val btnNext = requireView().findViewById<TextView>(R.id.btn_next)
        btnNext.setOnClickListener(PageClickListener(+1))
        MAThemeUtil.setProgressBarColor(requireView().findViewById(R.id.progress_bar))

        // Restores the page stored by onSaveInstanceState. A missing key falls back to page 0.
        savedInstanceState?.run {
            index = getInt(KEY_CURRENT_PAGE, 0)
        }

        // The arguments are required. DownloadUrl gives the source, Id replaces the default id,
        // and filename, when present, names the cached file.
        val downloadUrl = requireArguments().getString("DownloadUrl")
        id = requireArguments().getString("Id", id)
        if (requireArguments().containsKey("filename")) {
            filename = requireArguments().getString("filename")
        }

        // Without a filename, the name is guessed from the URL, so a URL ending in /report.pdf
        // gives report.pdf. startDownload uses this name to build the cached path.
        mFile = MFile(
            id,
            if (filename.isNullOrEmpty()) URLUtil.guessFileName(downloadUrl, null, null) else filename,
            "", downloadUrl, "", "", "1024", "", " ", "", "", "", "", "", "", "", "", "N", "N", "N", "", ""
        )
        startDownload()
    }

    /**
     * Closes the page, then the renderer, then the descriptor, in the same order as openRenderer.
     * An IOException is only printed.
     */
    override fun onDestroy() {
        try {
            currentPage?.close()
            renderer?.close()
            fileDescriptor?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun OnDownloadCancel() {
        requireView().findViewById<LinearLayout>(R.id.download_progressbar).hide()
    }

    override fun OnDownloadFailure(error: String?) {
        // Returns early when the view is gone, so the toast and the progress bar lookup are
        // skipped.
        if (view == null) return
        MAToast.makeText(
            context,
            getString(R.string.EXP_MALFORMED_URL),
            Toast.LENGTH_LONG
        )
        requireView().findViewById<LinearLayout>(R.id.download_progressbar).hide()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pdfrender, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDownloadStarted(cancelTxn: Any?, result: Any?) {

    }

    override fun onFileHandled(obj: Any?, error: String?) {
    }

    override fun onFileOpened() {
    }

    /**
     * Default file id, used when the arguments carry no Id.
     */
    var id:String="1"

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when no page has been opened, so a later restore starts at page 0.
        currentPage?.let { outState.putInt(KEY_CURRENT_PAGE, it.index) }
    }

    fun shareFile() {
    }

    /**
     * Without storage permission, this only asks for it and shows nothing.
     */
    fun startDownload() {
        if (PermissionUtil.checkStoragePermission(context))
        {
            requireView().findViewById<LinearLayout>(R.id.download_progressbar).show()
            // The cached path is the temp docs directory string plus the file name. If that file
            // exists, it is marked downloaded and shown at once, with no download queued.
            val os = File(getString(R.string.sdcard_docs_temp_path) + mFile!!.name)
            if (os.exists()) {
                mFile!!.isDownloaded = true
                mFile!!.localStorageViewPath = os.absolutePath
                mFile!!.localStorageDownloadedPath = os.absolutePath
                OnDownloadSuccess()
            } else {
                if (mFile != null) {
                    // The fragment is passed into the transaction, and mFile is also attached as
                    // extraInfo before the transaction is queued.
                    downloadTransaction = DownloadTransaction(284, arrayOf<String?>(null, null), this, mFile, booleanArrayOf(true, false, true, false, false))
                    mFile!!.isDownloaded = false
                    downloadTransaction!!.extraInfo = mFile
                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, mFile)
                }
            }
        }
        else {
            PermissionUtil.askStorageStatePermission(requireActivity() as BaseActivity)
        }
    }

    companion object {

        /** Key string for saving the state of current page index.  */
        private const val KEY_CURRENT_PAGE = "current_page"
    }

    /**
     * Shifts the shared index by mDirection and redraws through showPage, so the page shown and
     * the index saved in onSaveInstanceState stay in step.
     */
    private inner class PageClickListener(private val mDirection: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            mDirection.let { index += it }
            showPage(index)
        }

    }
}
