/*
 * Hosts a pull-to-refresh list of notes and turns row taps, long-press menus and a bottom sheet
 * into pin, copy-link, link-sharing, rename, duplicate, delete and PDF download actions. The host
 * activity must be NotesListViewKt: onActivityCreated casts it into parentActivity, which nearly
 * every action uses, so no action may run before that call. The acted-on note is the companion's
 * selectedNote, which every instance shares; a tap or menu sets it and the following action reads
 * it. Subclasses supply the list data, the empty-view text and the paging request, and results
 * come back as messages through handleUI. A PDF download is handed to DownloadManager, and a
 * broadcast receiver opens the file when that download finishes.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import java.io.File
import java.util.Locale

abstract class BaseNotesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener, View.OnClickListener {

    /**
     * onLoadMore sends a request only while this is false and then sets it, and nothing in this
     * class clears it, so more pages load only after other code resets it.
     */
    var isReqSend: Boolean = false
    var note: NoteModel? = null
    var adapter: NotesRecyclerAdapter? = null
    /**
     * Read once in onActivityCreated; when false the bottom sheet offers no link-sharing, rename
     * or duplicate entries.
     */
    private var isServerVersion13_2 = false

    /**
     * Holds the id returned by DownloadManager.enqueue for the latest PDF; the receiver ignores
     * completion broadcasts that carry any other id.
     */
    var downloadID: Long = 0
    /**
     * Lets downloadNote register the receiver at most once, and lets onDestroy unregister it only
     * if it was registered.
     */
    private var isDownloadReceiverRegistered = false

    /**
     * Set in onActivityCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var parentActivity: NotesListViewKt
    /**
     * The size of this list, compared against 200, decides whether the adapter shows its loading
     * footer, both here and in search.
     */
    var notesList: ArrayList<NoteModel> = arrayListOf()

    /**
     * Action codes shared by the context menu, MAMenuItem.code, the sheet's clicked-view tag and
     * the click handlers; they must stay distinct because a single when picks the action from
     * them.
     */
    companion object {
        const val SHARE_FEED = 1
        const val UNWATCH_FEED = 2
        const val WATCH_FEED = 3
        const val DOWNLOAD_PDF = 4
        const val LINK_SHARING = 5
        const val RENAME_NOTE = 6
        const val DUPLICATE_NOTE = 7
        const val DELETE_NOTE = 8
        // Static, so every fragment of this type sees the same value: the latest tap or menu
        // opened in any instance decides which note the next action touches.
        var selectedNote: NoteModel? = null
    }

    /**
     * One sheet per fragment, reused: each three-dot tap replaces its note, items and listeners
     * before showing it again.
     */
    var bottomMenu: BottomSheetMenu = BottomSheetMenu()

    /**
     * Only togglePin passes true, after an unpin; every other call in this class uses the default
     * false.
     */
    abstract fun setListData(showList: Boolean = false)


    /**
     * Toasts only when Utility.copytext reports success; it throws if selectedNote is null.
     */
    private fun copyLink() {
        val link = selectedNote!!.mLink
        val success = Utility.copytext(link, parentActivity)
        if (success) {
            MAToast.makeText(
                parentActivity,
                getString(R.string.copy_to_clipboard),
                Toast.LENGTH_SHORT
            )
        }
    }

    /**
     * The first call creates the adapter and attaches it to the recycler; later calls reuse it and
     * only push the list. Fewer than 200 notes always turns the footer off: 150 notes gives no
     * footer, while 250 shows it on later calls unless isGotEmpty is true.
     */
    fun buildListView() {
        if (adapter == null) {
            adapter =
                NotesRecyclerAdapter(notesList, parentActivity, this, this, this)
            if (notesList.size < 200) {
                adapter!!.isFooter = false
            }
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.noteRecycler)
                .adapter = adapter
        } else {
            // isGotEmpty hides the footer whatever the list size, and the size check that follows
            // can only turn it off, never on.
            adapter!!.isFooter = !isGotEmpty
            if (notesList.size < 200) {
                adapter!!.isFooter = false
            }
            adapter!!.setData(notesList)
        }
    }

    /**
     * Read only by buildListView, where true hides the footer; nothing in this class sets it.
     */
    var isGotEmpty = false


    /**
     * The progress loader is hidden for every message with what 1 before arg1 is checked. Only
     * arg1 codes 533, 534, 542, 543, 544 and 547 are handled here; every other message goes to
     * parentActivity.handleUiInParent.
     */
    open fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                parentActivity.headerBar.hideProgressLoaderInUI()
                var item: MAMenuItem? = null
                when (message.arg1) {
                    533, 534 -> {
                        // For 533 and 534, only an arg2 of 4 reloads the list. For example, arg1
                        // 534 with arg2 2 just hides the loader and returns.
                        if (message.arg2 != 4) {
                            return
                        }
                        setListData()
                    }

                    542, 544 -> setListData()

                    // Setting isRefreshing in code does not call the refresh listener, so
                    // onRefresh is called directly after the spinner is shown.
                    543 -> {
                        val swipeRefreshLayout =
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        swipeRefreshLayout.isRefreshing = true
                        onRefresh()
                    }

                    // Switches off every LINK_SHARING item and removes the last SHARE_FEED item
                    // found from the open sheet, then redraws the sheet and the list. The removal
                    // waits until after the loop so the list is not changed while it is being
                    // iterated.
                    547 -> {
                        for (item1 in bottomMenu.menuItems) {
                            if (item1.code == LINK_SHARING) {
                                item1.switchState = false
                            }
                            if (item1.code == SHARE_FEED) {
                                item = item1
                            }
                        }
                        if (item != null) bottomMenu.menuItems.remove(item)
                        bottomMenu.notifyData()
                        adapter!!.notifyDataSetChanged()
                    }

                    else -> parentActivity.handleUiInParent(message)
                }
            }
            else -> parentActivity.handleUiInParent(message)
        }
    }

    /**
     * setEmptyViewText runs before the empty layout is attached to the recycler, which then shows
     * that layout when it has no rows.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isServerVersion13_2 = Utility.isServerVersion13_2(context)
        parentActivity = activity as NotesListViewKt
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.noteRecycler)
            .layoutManager = LinearLayoutManager(requireContext())
        swipeRefreshLayout.setOnRefreshListener(this)
        setEmptyViewText()
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.noteRecycler)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
    }

    abstract fun setEmptyViewText()

    /**
     * Builds the long-press menu from the row's tag: "Get link" only when the note has a link,
     * then Unwatch or Watch depending on the pinned state. It also sets selectedNote for
     * onContextItemSelected; a view with no tag gets an empty menu.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu, v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        if (v.tag != null) {
            selectedNote = v.tag as NoteModel
            if (selectedNote != null) {
                menu.setHeaderTitle(selectedNote!!.title)
                if (selectedNote!!.mLink.isNotEmpty()) menu.add(
                    0,
                    SHARE_FEED,
                    1,
                    getString(R.string.str_get_link)
                )
                if (selectedNote!!.pinned) menu.add(
                    0,
                    UNWATCH_FEED,
                    2,
                    getString(R.string.str_dm_unwatch_it)
                ) else menu.add(
                    0,
                    WATCH_FEED,
                    2,
                    getString(R.string.str_watch)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.notes_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the pager drops a far tab's view: its list, made again, takes a new adapter
        adapter = null
    }

    /**
     * Unregistering here rather than in onDestroyView keeps the receiver alive while the view is
     * rebuilt, for as long as the fragment exists.
     */
    override fun onDestroy() {
        if (isDownloadReceiverRegistered) {
            parentActivity.unregisterReceiver(onDownloadComplete)
            isDownloadReceiverRegistered = false
        }
        super.onDestroy()
    }

    /**
     * The flag keeps repeated scroll callbacks from sending a second page request while one is
     * pending.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    abstract fun sendRequest()

    /**
     * The list is reloaded only when the header has no search text, so an active filter is not
     * replaced by the full list; a null view means the view was destroyed.
     */
    override fun onResume() {
        super.onResume()
        if (view != null) {
            val searchText = (activity as NotesListViewKt).headerBar.searchQuery()
            if (searchText.isEmpty()) {
                setListData()
            }
        }
    }

    /**
     * Every fragment in the activity receives context-item callbacks, so only the current one acts
     * on them and the rest fall through to super.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        return if (parentActivity.getCurrentFragment() != this) super.onContextItemSelected(
            item
        ) else {
            if (selectedNote != null) {
                val itemId = item.itemId
                when (itemId) {
                    UNWATCH_FEED -> togglePin(false)
                    WATCH_FEED -> togglePin(true)
                    SHARE_FEED -> copyLink()
                }
            }
            super.onContextItemSelected(item)
        }
    }

    /**
     * Updates the cached note, sends the pin request and reloads the list. Pinning puts the note
     * at the head of Cache.pinnedNotes only if that list already has entries; otherwise it sets
     * Cache.isNotePinUnpinPerformed instead. If the note is missing from Cache.masterNotes, the
     * cache is left alone but the request is still sent.
     */
    private fun togglePin(pin: Boolean) {
        val note: NoteModel? = Cache.masterNotes[selectedNote!!.id]
        if (note != null) {
            if (pin) {
                note.pinned = true
                if (Cache.pinnedNotes.isNotEmpty()) {
                    Cache.pinnedNotes.add(0, note)
                } else {
                    Cache.isNotePinUnpinPerformed = true
                }
            } else {
                note.pinned = false
                if (Cache.pinnedNotes.contains(note)) {
                    Cache.pinnedNotes.remove(note)
                }
            }
        }
        RequestUtility.pinUnpinNote(parentActivity, pin, selectedNote!!.id)
        // Passes true after an unpin and false after a pin.
        setListData(!pin)
    }

    /**
     * Row views carry a map tag with "note" and "pos"; a tag of any other type throws
     * ClassCastException before any action runs. The three-dot branch highlights that row before
     * it builds the sheet.
     */
    override fun onClick(v: View?) {
        val data: HashMap<String, Any> = v?.tag as HashMap<String, Any>
        selectedNote = (data["note"]) as NoteModel
        val pos = (data["pos"]) as Int
        when (v.id) {
            R.id.copy_link -> copyLink()
            R.id.pin_it -> togglePin(!selectedNote!!.pinned)
            R.id.three_dot_icon -> {
                adapter!!.selectedPosition = pos
                adapter!!.notifyItemChanged(pos)

                // Item order: the pin toggle, then, only on 13_2 servers and for shareable notes,
                // the Link sharing switch, Get link when sharing is on, Rename and Duplicate, then
                // Download PDF and Delete. A shareable note with sharing on, owned by the user and
                // with a link, yields 7 items, with Get link at index 2.
                var item: MAMenuItem
                val menuitemList = ArrayList<MAMenuItem>()
                if (selectedNote!!.pinned) {
                    item = MAMenuItem()
                    item.tittle = getString(R.string.str_dm_unwatch_it)
                    item.code = UNWATCH_FEED
                } else {
                    item = MAMenuItem()
                    item.tittle = getString(R.string.str_watch)
                    item.code = WATCH_FEED
                }
                menuitemList.add(item)


                if (isServerVersion13_2) {
                    if (selectedNote!!.canShareNote) {
                        item = MAMenuItem()
                        item.tittle = getString(R.string.str_link_sharing)
                        item.code = LINK_SHARING
                        item.showSwitch(selectedNote!!.isLinkSharingOn)
                        menuitemList.add(item)
                        if (selectedNote!!.isLinkSharingOn) {
                            item = MAMenuItem()
                            item.tittle = getString(R.string.str_get_link)
                            item.code = SHARE_FEED
                            menuitemList.add(item)
                        }
                    }

                    if (selectedNote!!.canShareNote) {
                        item = MAMenuItem()
                        item.tittle = getString(R.string.str_rename)
                        item.code = RENAME_NOTE
                        menuitemList.add(item)

                        item = MAMenuItem()
                        item.tittle = getString(R.string.str_duplicate)
                        item.code = DUPLICATE_NOTE
                        menuitemList.add(item)
                    }
                }

                // Download needs both a role other than VIEWER_NO_DOWNLOAD, compared
                // case-insensitively, and a non-empty link.
                if (!selectedNote!!.user_role.equals(Constants.VIEWER_NO_DOWNLOAD, ignoreCase = true)
                    && selectedNote!!.mLink.isNotEmpty()
                ) {
                    item = MAMenuItem()
                    item.tittle = getString(R.string.str_download_pdf)
                    item.code = DOWNLOAD_PDF
                    menuitemList.add(item)
                }

                // Only the role OWNER, compared case-insensitively, gets Delete.
                if (selectedNote!!.user_role.equals(
                        Constants.OWNER,
                        ignoreCase = true
                    )
                ) {
                    item = MAMenuItem()
                    item.tittle = getString(R.string.str_delete)
                    item.code = DELETE_NOTE
                    menuitemList.add(item)
                }
                bottomMenu.setNote(selectedNote)
                bottomMenu.setMenuItems(menuitemList)

                bottomMenu.setStateExpanded(true)

                // The switch listener is set before show, and the click and dismiss listeners are
                // set after it.
                bottomMenu.setOnCheckedChangeListener(linkSharingSwitchListener)
                bottomMenu.show(parentActivity.supportFragmentManager, "bottom")
                bottomMenu.setListener(bottomMenuClickListener)
                bottomMenu.setDismissListener(NotesDismissListener(this))
            }

            else -> {
            }
        }
    }

    /**
     * Keeps the sheet in step with the switch. Turning it off removes Get link and clears
     * isLinkSharingOn; turning it on inserts Get link only if the note has a link. The request is
     * sent with the switch state either way, even when turning on with an empty link left the
     * note's flag unchanged.
     */
    private val linkSharingSwitchListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            var item: MAMenuItem? = null
            if (!isChecked) {
                for (item1 in bottomMenu.menuItems) {
                    if (item1.code == SHARE_FEED) {
                        // The break right after remove stops the for-each from going on over a
                        // changed list, which would throw ConcurrentModificationException.
                        bottomMenu.menuItems.remove(item1)
                        selectedNote!!.isLinkSharingOn = false
                        break
                    }
                }

                for (item1 in bottomMenu.menuItems) {
                    if (item1.code == LINK_SHARING) {
                        item1.showSwitch(selectedNote!!.isLinkSharingOn)
                    }
                }
            } else {
                if (selectedNote!!.mLink.isNotEmpty()) {
                    item = MAMenuItem()
                    item.tittle = getString(R.string.str_get_link)
                    item.code = SHARE_FEED
                    // Index 2 places Get link right after the switch, which the three-dot builder
                    // puts at index 1 after the pin item.
                    bottomMenu.menuItems.add(2, item)
                    selectedNote!!.isLinkSharingOn = true

                    for (item1 in bottomMenu.menuItems) {
                        if (item1.code == LINK_SHARING) {
                            item1.showSwitch(selectedNote!!.isLinkSharingOn)
                        }
                    }
                }
            }
            RequestUtility.sendNoteLinkSharing(
                parentActivity,
                isChecked,
                selectedNote!!.id,
                selectedNote!!.isckeditorcollab
            )
            bottomMenu.setStateExpanded(true)
            bottomMenu.notifyData()
            adapter!!.notifyDataSetChanged()
        }

    /**
     * Dismisses and clears the sheet before acting; the clicked view's tag must be an Int action
     * code. Rename and duplicate pass 542 and 543, the same codes that handleUI acts on.
     */
    private val bottomMenuClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        bottomMenu.dismiss()
        bottomMenu.hideProgress()
        bottomMenu.clearData()
        when (v.tag as Int) {
            SHARE_FEED -> copyLink()
            UNWATCH_FEED, WATCH_FEED -> togglePin(!selectedNote!!.pinned)
            DOWNLOAD_PDF -> downloadNote()
            DELETE_NOTE -> showDeleteDialogParent()
            RENAME_NOTE -> UiUtility.showNoteDialog(
                parentActivity,
                selectedNote!!,
                542
            )

            DUPLICATE_NOTE -> UiUtility.showNoteDialog(
                parentActivity,
                selectedNote!!,
                543
            )
        }
    }

    /**
     * The message joins the "are you sure" text with the lowercased note string and a question
     * mark. Both buttons are found with !!, so a layout without those ids throws.
     */
    private fun showDeleteDialogParent() {
        val msg =
            getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.note).lowercase(
                Locale.getDefault()
            ) + "?"
        val dialog = UiUtility.getDialogBox(
            parentActivity,
            parentActivity,
            getString(R.string.str_delete),
            msg
        )
        dialog.setTitle(R.string.str_delete)

        val ok = dialog.findViewById<View>(R.id.signout_yes_btn_id)
        ok!!.setOnClickListener(NotesDeleteConfirmListener(this, dialog))

        val cancel = dialog.findViewById<View>(R.id.signout_no_btn_id)
        cancel!!.setOnClickListener(NotesDeleteCancelListener(dialog))

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Reacts only to the broadcast for downloadID; it reads that download's status and opens the
     * local file only on success.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context, intent: Intent
        ) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadID == id) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadID)

                val manager =
                    parentActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)

                if (cursor.moveToFirst()) {
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(
                            cursor.getColumnIndex(
                                DownloadManager.COLUMN_STATUS
                            )
                        )
                    ) {
                        val uriString = cursor.getString(
                            cursor.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_URI
                            )
                        )
                        // The cursor is closed before the file is opened.
                        cursor.close()
                        openFile(uriString)
                    }
                }
                // Closes the cursor on the paths where the success branch did not.
                if (!cursor.isClosed) cursor.close()
            }
        }
    }

    /**
     * Offline, it does nothing. Without storage permission it only asks for it, and the user must
     * choose Download again after granting. When the extension gives a MIME type, it enqueues a
     * request carrying the WebView cookies for the URL; when it does not, it opens the URL with
     * ACTION_VIEW.
     */
    private fun downloadNote() {
        if (Utility.isNetworkAvailable(parentActivity)) {
            val url = Constants.JSON_GET_URL + "v2/notes/" + selectedNote!!.id + "/generate_pdf.pdf"
            if (!PermissionUtil.checkStoragePermission(parentActivity)) {
                PermissionUtil.askStorageStatePermission(parentActivity)
            } else if (
                url.startsWith("https") || url.startsWith("https://")
            ) {
                // The path ends in generate_pdf.pdf, so the extension read from it is "pdf", which
                // the MIME map then looks up.
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                //Get type from metadata
                var type: String? = null
                if (extension != null) {
                    val mime = MimeTypeMap.getSingleton()
                    type = mime.getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
                }

                if (type != null) {
                    val request = DownloadManager.Request(url.toUri())

                    request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))

                    // allowScanningByMediaScanner is called only below Android Q.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        request.allowScanningByMediaScanner()
                    }
                    request.setMimeType(type) //Get type from metadata
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                    // If the public Downloads destination cannot be set, the exception is
                    // swallowed and the request is still enqueued without a set destination.
                    try {
                        // guessFileName takes the name from the quoted filename in the disposition
                        // string; for example, a note titled Plan gives Plan.pdf.
                        request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            URLUtil.guessFileName(
                                url,
                                "attachment; filename=\"" + selectedNote!!.title + ".pdf\" ",
                                type
                            )
                        )
                    } catch (e: Exception) {
                    }

                    request.setDescription(
                        getString(R.string.str_download_via) + " " + Utility.getApplicationName(
                            parentActivity
                        ) + "..."
                    )

                    MAToast.makeText(
                        parentActivity,
                        R.string.str_download_started,
                        Toast.LENGTH_LONG
                    )

                    val manager =
                        parentActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?

                    if (manager != null) downloadID = manager.enqueue(request)
                } else {
                    val mUriname = url.toUri()
                    val mIntent = Intent(Intent.ACTION_VIEW, mUriname)
                    startActivity(mIntent)
                }
            }

            // The receiver is registered once while online, including when permission was
            // missing or the download was not enqueued.
            if (!isDownloadReceiverRegistered) {
                parentActivity.registerReceiver(
                    onDownloadComplete,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                )
                isDownloadReceiverRegistered = true
            }
        }
    }

    /**
     * Turns the DownloadManager file URI into a path and opens it through FileProvider with read
     * permission granted. Any exception, such as a missing viewer or a path outside the provider's
     * roots, is caught and shown as a toast.
     */
    protected fun openFile(fileName: String) {
        try {
            val pdfFile = File(Uri.parse(fileName).path as String)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    parentActivity,
                    getString(R.string.str_file_provider_name),
                    pdfFile
                ),
                "application/pdf"
            )
            parentActivity.isActivityPerformed = true
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            MAToast.makeText(parentActivity, "No PDF Viewer Installed", Toast.LENGTH_LONG)
        }
    }


    /**
     * Filters the adapter by the trimmed key and does nothing while no adapter exists. With 200 or
     * more notes and an empty key the footer is turned back on, posted to the UI thread; in every
     * other case it is turned off. Despite its name, isFooterRemove being true turns the footer
     * on.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun search(searchKey: String) {
        if (adapter != null) {
            var isFooterRemove = false
            if (notesList.size >= 200) {
                if (searchKey.isEmpty()) isFooterRemove = true
            }

            if (isFooterRemove) {
                val activity = this.activity
                if (activity != null) {
                    activity.runOnUiThread(Runnable { adapter!!.isFooter = true })
                }
            } else {
                adapter!!.isFooter = isFooterRemove
            }

            // Trim leading and trailing whitespace/control characters from the query
            var start = 0
            var end = searchKey.length - 1
            var startedToFindEnd = false
            // Walks inward from both ends, dropping characters at or below space. For example, "
            // ab \n" ends with start 2 and end 3, so the filter gets "ab"; a blank or empty key
            // leaves start past end, which gives an empty string.
            while (start <= end) {
                val c = searchKey[if (startedToFindEnd) end else start]
                if (startedToFindEnd) {
                    if (c > ' ') {
                        break
                    }
                    end--
                } else if (c <= ' ') {
                    start++
                } else {
                    startedToFindEnd = true
                }
            }
            val filter = adapter!!.filter
            filter.filter(searchKey.subSequence(start, end + 1).toString())
        }
    }
}
