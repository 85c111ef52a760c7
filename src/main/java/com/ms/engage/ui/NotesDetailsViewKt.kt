/*
 * Shows one note's web page in a WebView, keyed by the "noteId" extra, and lets the user delete
 * the note from the header. onCreate builds the note's URL, sets up the header and WebView, and
 * loads the page. NotesDetailsWebViewClient reads noteUrl and hideProgressOnStart as pages start,
 * and sets isPageLoaded and calls updateHeaderBar once a page finishes. Server answers reach
 * cacheModified, which posts delete results and a fetched title through mHandler to handleUI.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebViewForNote
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * One note ("noteId"), shown and edited in the web editor. "EDIT_MODE" opens the editor at once
 * (the page itself switches to it too); the header offers delete. A deleted note closes the screen with RESULT_OK so the list
 * reloads.
 */
class NotesDetailsViewKt : EngageBaseActivity() {

    companion object {
        private const val DELETE_NOTE = 544
        private const val NOTE_DETAIL = 532
        private const val EDITOR_MODE = "?editor_mode=true"
    }

    /**
     * The JVM getter is renamed because its default name, getInstance, would clash with the
     * explicit getInstance() below.
     */
    @get:JvmName("instanceRef")
    var instance: WeakReference<NotesDetailsViewKt> = WeakReference(this)

    /** The same reference, for listeners that ask for it by getter. */
    fun getInstance(): WeakReference<NotesDetailsViewKt> = instance
    /** Id of the note on screen. */
    @JvmField
    var currentUser: String = ""
    var noteUrl: String = ""
    var isPageLoaded = false
    /**
     * Set true by pull-to-refresh so the web client keeps the progress overlay hidden while the
     * swipe spinner shows; back from the editor sets it false again.
     */
    var hideProgressOnStart = false
    private lateinit var headerBar: MAToolBar


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notes_details_layout)
        currentUser = intent?.getStringExtra("noteId") ?: ""
        // A missing or empty extra closes the screen before the header or WebView is set up, so no
        // page is loaded.
        if (currentUser.isEmpty()) {
            closeActivity()
            return
        }
        val note = Cache.masterNotes[currentUser]
        // A note not in the cache (opened from a link or a notification) is shown by its web
        // address on the user's domain.
        noteUrl = if (note != null && note.mLink.isNotEmpty()) note.mLink
        else "https://" + Engage.domain + "." + Engage.url + "/notes/" + currentUser

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(note?.title ?: "", instance.get(), true)
        if (note == null) // a note of a link or a notification: its title comes with its details
            // The title is filled in later by handleUI, when a NOTE_DETAIL answer carries a
            // non-empty one.
            com.ms.engage.utils.RequestUtility.getNoteDetail(instance.get(), currentUser, true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { closeActivity() }
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(AppBarOffsetListener(this))

        val webView = findViewById<NestedWebViewForNote>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = NotesDetailsWebViewClient(this)
        webView.setDownloadListener(NoteDownloadListener(this))
        webView.onFocusChangeListener = NotesFocusListener(this)
        webView.viewTreeObserver.addOnScrollChangedListener(NotesScrollListener(this))
        // When a session cookie exists it is set for noteUrl before loadUrl below, so the page's
        // first request carries it; with none, no cookie is set.
        Utility.getCookie()?.let {
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setCookie(noteUrl, it)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            hideProgressOnStart = true
            webView.reload()
        }
        // For example ".../notes/42?editor_mode=true"; onKeyDown later looks for that suffix in
        // the WebView's current URL.
        val editMode = intent?.getBooleanExtra("EDIT_MODE", false) == true
        webView.loadUrl(if (editMode) noteUrl + EDITOR_MODE else noteUrl)
    }

    /** Edit and delete actions, once the page is on screen. */
    fun updateHeaderBar() {
        // Actions are cleared first, so that repeated calls, one per finished page load, never
        // stack a second delete button.
        headerBar.removeAllActionViews()
        if (!isPageLoaded) return
        val note = Cache.masterNotes[currentUser]
        // A note missing from the cache always gets delete; a cached one gets it only when
        // canShareNote is true.
        if (note == null || note.canShareNote) {
            headerBar.setTextAwesomeButtonAction(R.drawable.material_delete, R.string.far_fa_trash_alt, instance.get())
        }
    }

    private fun showDeleteDialog() {
        val dialog = AppCompatDialog(this, R.style.AppCompatAlertDialogStyle)
        dialog.setContentView(R.layout.signout_dialog_layout)
        dialog.findViewById<TextView>(R.id.message_txt)?.setText(R.string.delete_alert_are_you_sure_you)
        dialog.findViewById<View>(R.id.signout_yes_btn_id)?.setOnClickListener(NoteSendClickListener(this, dialog))
        dialog.findViewById<View>(R.id.signout_no_btn_id)?.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onClick(view: View) {
        // The delete button is recognised by both its view id and a tag equal to its drawable id;
        // every other click goes to the base class.
        if (view.id == R.id.image_action_btn && view.tag == R.drawable.material_delete) {
            showDeleteDialog()
            return
        }
        super.onClick(view)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        // Only delete answers that the base class left unhandled are posted: arg2 is 3 on success
        // and 4 on error, with the error text as obj.
        if (!response.isHandled && transaction.requestType == DELETE_NOTE) {
            mHandler.sendMessage(mHandler.obtainMessage(1, DELETE_NOTE, if (response.isError) 4 else 3,
                if (response.isError) response.errorString else null))
        }
        // This is checked whether or not the base class handled the answer; a title is posted only
        // when response.data.note.title exists and is not empty, so a failed lookup leaves the
        // header as onCreate set it.
        if (!response.isError && transaction.requestType == NOTE_DETAIL) {
            val data = transaction.mResponse.response?.get("data") as? HashMap<*, *>
            val title = (data?.get("note") as? HashMap<*, *>)?.get("title")?.toString()
            if (!title.isNullOrEmpty()) mHandler.sendMessage(mHandler.obtainMessage(1, NOTE_DETAIL, 3, title))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what == 1 && msg.arg1 == NOTE_DETAIL) {
            headerBar.setActivityName(msg.obj as String, instance.get(), true)
            return
        }
        if (msg.what == 1 && msg.arg1 == DELETE_NOTE) {
            // On success the note leaves the cache and RESULT_OK tells the caller to reload; on
            // error only a non-blank error text is toasted and the screen stays open.
            if (msg.arg2 == 3) {
                Cache.masterNotes.remove(currentUser)
                setResult(Activity.RESULT_OK)
                closeActivity()
            } else {
                (msg.obj as? String)?.let { if (it.isNotBlank()) Utility.showHeaderToast(instance.get(), it, Toast.LENGTH_SHORT) }
            }
            return
        }
        super.handleUI(msg)
    }

    fun closeActivity() {
        isActivityPerformed = true
        finish()
        UiUtility.endActivityTransition(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = findViewById<NestedWebViewForNote>(R.id.webView)
            // Back inside the editor returns to the note's page instead of closing; everywhere
            // else back closes the screen.
            if (webView.url?.contains(EDITOR_MODE) == true) {
                // Leaving the editor shows the saved note again.
                hideProgressOnStart = false
                webView.loadUrl(noteUrl)
                return true
            }
            closeActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
