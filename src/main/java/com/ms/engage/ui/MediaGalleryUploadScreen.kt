/*
 * Lets the user capture or pick media, uploads each file through a shared upload queue, and then
 * sends one request that attaches the finished uploads to a link id. Media comes back from the
 * camera, audio recorder or gallery screens in onActivityResult, where oversized files are dropped
 * and the rest are given attachments and queued. Upload listener callbacks refresh the grid and
 * rerun launchCameraCapture, which rebuilds selectedIds and uploadTags and enables the done button
 * only once every listed item has uploaded. Pressing done sends the attach request; cacheModified
 * receives the reply and posts a message that handleUI turns into a toast and, on success, a
 * finish.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.callback.IFileUploadListener
import com.ms.engage.model.Transaction
import com.ms.engage.upload.MAUploadModel
import com.ms.engage.upload.MAUploadModelQManager
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class MediaGalleryUploadScreen : EngageBaseActivity(), IFileUploadListener {
    /**
     * Items shown in the grid and sent for upload; the adapter is given this same list, so adding
     * or removing here and notifying the adapter is enough to update the view.
     */
    var attachmentList = arrayListOf<CustomGalleryItem>()
    internal var attachmentAdapter: UploadMediaAdapter? = null
    /**
     * Comma-joined attachment ids rebuilt by launchCameraCapture and sent when done is pressed,
     * for example "5,9," for two uploaded items.
     */
    private var selectedIds: String = ""
    /**
     * One empty string per uploaded item, built alongside selectedIds and passed twice to the
     * upload request.
     */
    private var uploadTags: ArrayList<String> = ArrayList()
    /**
     * Holds only the most recently queued model, because every call to queueUpload replaces it.
     */
    private lateinit var uploadModel: MAUploadModel
    /**
     * Read from the "projectID" extra in onCreate; it decides the link id in storeRecentModels and
     * is passed to each upload model and the add-media dialog.
     */
    private var projectId: String? = null
    var headerBar: MAToolBar? = null
    lateinit var alertDialog: AppCompatDialog
    /**
     * Weak reference to this activity, set first in onCreate and used wherever a context or
     * listener is passed on.
     */
    lateinit var instance: WeakReference<MediaGalleryUploadScreen>

    /**
     * Description: Set upload model entity and add in queue
     */
    private fun queueUpload(
        customGalleryItem: CustomGalleryItem,
        transactionId: Int
    ) {
        // The transaction id is turned into a string and also stored on the item as its tag, so
        // upload callbacks can be matched to this gallery item.
        uploadModel = MAUploadModel(
            null,
            customGalleryItem, "" + transactionId, "MEDIA_GALLERY", projectId
        )
        customGalleryItem.tag = transactionId
        MAUploadModelQManager.getInstance().addModelToQueue(uploadModel)
    }

    /**
     * Description: Disables the done action button
     */
    private fun restoreRecentModels() {
        headerBar!!.getActionBtnTextByTag(R.string.done).setEnabled(false)
    }


    /**
     * Description: Builds the link id the uploaded files are attached to
     */
    private fun storeRecentModels(): String {
        // A project id of "42" gives "C:42"; a null or empty id gives "N".
        if (!projectId.isNullOrEmpty()) {
            return "C:" + projectId
        }
        return "N"
    }

    private fun handleBack() {
        // With nothing listed the screen closes at once; otherwise the user must confirm the
        // discard in a dialog.
        if (attachmentList.isEmpty()) {
            //Dismiss upload media view
            isActivityPerformed = true
            finish()

        } else {
            // The yes button closes the dialog and the screen, and the no button only closes the
            // dialog.
            alertDialog = UiUtility.getDialogBox(instance.get(), instance.get(), R.string.discard, R.string.str_cancel_edit_text)
            alertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener {
                alertDialog.dismiss()
                isActivityPerformed = true
                finish()
            }
            alertDialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener {
                alertDialog.dismiss()
            }
            alertDialog.show()
        }

    }

    /**
     * isCamera is passed on to CameraActivity; onCreate sets it to true for the "isCamera" extra
     * and leaves it false for "isVideo".
     */
    fun handleTakePhotoVideo(isCamera: Boolean = false) {
        val noteIntent = Intent(this, CameraActivity::class.java)
        noteIntent.putExtra("fromMediaUpload", true)
        noteIntent.putExtra("isCamera", isCamera)
        isActivityPerformed = true
        // All three pickers use the same request code, so onActivityResult treats their results
        // alike.
        startActivityForResult(noteIntent, SELECT_MEDIA_FILE)
    }

    fun handleRecordAudio() {
        val audioRecordingIntent = Intent(this, AudioRecordingForAttachment::class.java)
        audioRecordingIntent.putExtra("convId", "")
        audioRecordingIntent.putExtra("isChat", false)
        audioRecordingIntent.putExtra("fromMediaUpload", true)
        isActivityPerformed = true
        startActivityForResult(audioRecordingIntent, SELECT_MEDIA_FILE)
    }


    fun handlePickFromGallery() {
        // When external storage is not mounted nothing is launched and the screen stays open with
        // whatever it already lists.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED, ignoreCase = true)) {
            val intent = Intent(this, CustomGalleryActivity::class.java)
            intent.putExtra("mediatType", "gallery")
            intent.putExtra("isChat", false)
            intent.putExtra("fromMediaUpload", true)
            // This local list shadows the field and is always empty, so the gallery opens with no
            // preselected items.
            val attachmentList = ArrayList<CustomGalleryItem>()
            intent.putExtra("selected_list", attachmentList)
            isActivityPerformed = true
            startActivityForResult(intent, SELECT_MEDIA_FILE)
        }
    }

    /**
     * Description: Collects the ids of the uploaded attachments and enables the done button once all uploads are complete
     */
    fun launchCameraCapture() {
        // Stays false for an empty list, which makes the method disable done rather than enable
        // it.
        var _IsAllTrans: Boolean = false
        selectedIds = ""
        uploadTags.clear()
        // Ids are collected in list order, and the loop stops at the first item that has not
        // uploaded successfully.
        for (customGalleryItem in
        attachmentList) {
            if (customGalleryItem.attachmemt.status == Attachment.UPLOAD_SUCCESS) {
                selectedIds += customGalleryItem.attachmemt.id + ","
                uploadTags.add("")
                _IsAllTrans = true
            } else {
                // This early return leaves the done button as it was, with selectedIds and
                // uploadTags holding only the items before this one.
                return
            }
        }
        if (_IsAllTrans) {
            // Reached only when the list is non-empty and every item reported UPLOAD_SUCCESS.
            headerBar!!.getActionBtnTextByTag(R.string.done).setEnabled(true)

        } else {
            restoreRecentModels()
        }
    }

    /**
     * Description: It is an OnActivityResult overriden method from the android parent class to receive the result of the particular activity which is registered with startActivityForResult(intent, SELECT_MEDIA_FILE) method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                SELECT_MEDIA_FILE -> {
                    // Done is disabled first because newly added items have not uploaded yet;
                    // launchCameraCapture enables it again later.
                    if (data!!.hasExtra("captured_list")) {
                        restoreRecentModels()
                        val capturedModel: java.util.ArrayList<CustomGalleryItem> = data
                            .getSerializableExtra("captured_list") as java.util.ArrayList<CustomGalleryItem>
                        Log.d("captured_list", capturedModel.size.toString())

                        // Skip files larger than 200 MB
                        var file200MB = ""
                        var isFileToLarge = false
                        val removedItems = ArrayList<CustomGalleryItem>()
                        if (capturedModel.size > 0) {
                            for (cgi in capturedModel) {
                                // A true result marks the file for removal, so for captured files
                                // "a.mp4" of 250 MB and "b.jpg" of 2 MB only "b.jpg" is queued.
                                val sizeInMb = FileUtility.checkForFileSize(cgi.fileSize, 200)
                                if (sizeInMb) {
                                    isFileToLarge = true
                                    file200MB += cgi.fileName + ","
                                    removedItems.add(cgi)
                                }
                            }
                            if (isFileToLarge) {
                                // Drops the trailing comma, so "a.mp4," becomes "a.mp4" before it
                                // is joined with the error text.
                                file200MB = file200MB.substring(0,file200MB.length-1)
                                // A what value of -1 makes handleUI show the text as a toast.
                                mHandler.sendMessage(mHandler.obtainMessage(-1, 1, 1,
                                    file200MB+" "+String.format(getString(R.string.error_in_uploading_video_file),"200")))
                            }
                            capturedModel.removeAll(removedItems)
                        }

                        // Every item from this result shares the same link id.
                        val conversationLinkID: String = storeRecentModels()
                        for (customGalleryItem in capturedModel) {
                            // Each remaining item gets a fresh attachment keyed on the current
                            // time and a temporary file record before it is queued.
                            customGalleryItem.attachmemt = Utility.getAttachment(
                                customGalleryItem,
                                "" + System.currentTimeMillis(), null, null
                            )
                            customGalleryItem.uploadedTempFile =
                                MFile("", customGalleryItem.fileName)

                            // A new Transaction is built per item only to get its id, which
                            // queueUpload uses as the item tag and the upload model key.
                            val transaction: Transaction = Transaction(
                                1,
                                arrayOf(conversationLinkID),
                                ArrayList<String>()
                            )
                            queueUpload(customGalleryItem, transaction.id)
                        }
                        // Appending keeps earlier items, so repeated picks add to the grid instead
                        // of replacing it.
                        attachmentList.addAll(capturedModel)
                        // The adapter is made on the first result that has a captured list, so the
                        // grid has no adapter before then.
                        if (attachmentAdapter == null) {
                            attachmentAdapter =
                                UploadMediaAdapter(instance.get()!!.baseContext, attachmentList, instance.get()!! as View.OnClickListener)
                            findViewById<EmptyRecyclerView>(R.id.uploadList).adapter =
                                attachmentAdapter
                        } else {
                            attachmentAdapter!!.setData(attachmentList)
                        }
                        // With items listed the screen stays open; an empty list falls through to
                        // finish below.
                        if(!attachmentList.isEmpty()) return
                    }else if(!attachmentList.isEmpty()) return
                }
                else -> return
            }
        }else if(!attachmentList.isEmpty()) return

        // Dismiss if no attachment to be uplaoded
        isActivityPerformed = true
        // Reached for a cancelled or non-OK result, or a result with no captured list, when
        // nothing has been added yet, so launching a picker from onCreate and backing out closes
        // this screen too.
        finish()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.action_btn -> {
                // Ids and tags come from the last launchCameraCapture run, and the reply is
                // handled in cacheModified as request type 352.
                if(v.tag == R.string.done) {
                    // upload button clicked
                    ProgressDialogHandler.show(instance.get(), getString(R.string.processing_str), true, false, DIALOG_CHOICE_PROCESSING)
                    val convId = storeRecentModels()
                    RequestUtility.sendUploadFilesRequest(convId, selectedIds, uploadTags, uploadTags,
                        instance.get())
                }
            }
            R.id.image_action_btn -> {
                // add media captured
                if(v.tag == R.string.far_fa_plus_circle){
                    UiUtility.showAddMediaDialog(instance.get(),projectId)
                }
            }
            // The clicked view's tag is the gallery item it shows, and deletion asks for
            // confirmation first.
            R.id.pinned_view -> {
                val alertMessage = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_one_attachment) + "?"

                val _AlertDialog = UiUtility.getDialogBox(instance.get(), instance.get(), getString(R.string.str_delete), alertMessage)
                _AlertDialog.setTitle(R.string.str_delete)

                _AlertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener {
                    _AlertDialog.dismiss()
                    attachmentList.remove(v.tag as CustomGalleryItem)
                    attachmentAdapter?.notifyDataSetChanged()
                    // Rerun after removal so that deleting the last item still waiting to upload
                    // can enable done.
                    launchCameraCapture()
                }

                _AlertDialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener {
                    _AlertDialog.dismiss()
                }

                _AlertDialog.setCancelable(true)
                _AlertDialog.show()
            }
            // Queues the tagged item again under a new transaction id, which replaces its old tag.
            R.id.views_count_view ->{
                val conversationLinkID: String = storeRecentModels()
                val transaction: Transaction = Transaction(
                    1, arrayOf(conversationLinkID), ArrayList<String>()
                )
                queueUpload(v.tag as CustomGalleryItem, transaction.id)
                attachmentAdapter?.notifyDataSetChanged()
                // Check for more
                launchCameraCapture()
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before anything else so that instance.get() already returns this activity during
        // setup.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upload_media)

        //Initialize and setup header view
        headerBar = MAToolBar(
            instance.get(), findViewById<Toolbar>(
                R.id
                    .toolbar
            )
        )
        headerBar!!.setActivityName(getString(R.string.str_upload_media), instance.get(), true)
        headerBar!!.setTextAwesomeButtonAction(
            R.string.far_fa_plus_circle,
            R.string.far_fa_plus_circle, instance.get()
        )
        headerBar!!.setLastActionTextBtn(
            R.string.done,
            getString(R.string.done),
            instance.get()
        )
        // Done starts disabled and is enabled only by launchCameraCapture.
        restoreRecentModels()

        if(intent?.extras != null) {
            if (intent?.extras!!.containsKey("projectID")) {
                projectId =
                    intent?.extras!!.get("projectID") as String?
            }
            // Checked in this order, so when several extras are present only the first match
            // launches its picker.
            if (intent?.extras!!.containsKey("isCamera")) {
                handleTakePhotoVideo(true)
            } else if (intent?.extras!!.containsKey("isVideo")) {
                handleTakePhotoVideo()
            } else if (intent?.extras!!.containsKey("isGallery")) {
                handlePickFromGallery()
            } else if (intent?.extras!!.containsKey("isRecordAudio")) {
                handleRecordAudio()
            }
        }

        // A two-column grid layout is set on the list here; the adapter is attached later in
        // onActivityResult.
        init()
    }
    /**
     * Description: Method to initiate the upload attachments view
     */
    fun init() {
        // init Recycler View
        findViewById<EmptyRecyclerView>(R.id.uploadList).layoutManager = GridLayoutManager(instance.get()
            , 2 )
    }

    /**
     * Description: It is an OnKeyDown overriden method from the android parent class to handle the back key press
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back goes through handleBack, and super.onKeyDown is not called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
        }
        return false
    }

    /**
     * Description: Overridden to get callback on Option Item Select by the android base class
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            // The toolbar home button follows the same discard flow as the back key.
            if (item.itemId == android.R.id.home) {
                handleBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item as MenuItem)
    }

    /**
     * Description: Method to handle the UI on the basis of the message received for the running transaction
     */
    override fun handleUI(message: Message) {
        // What -1 is the oversized-file toast; what 1 with arg1 352 is the reply to the attach
        // request; any other what value is ignored.
        when (message.what) {
            -1 -> {
                MAToast.makeText(instance.get(), message.obj as String, Toast.LENGTH_SHORT)
            }
            1 -> {
                if (message.arg1 == 352) {
                    when (message.arg2) {
                        // arg2 3 is posted by cacheModified on success and closes the screen
                        // before showing the toast.
                        3 -> {
                            isActivityPerformed = true
                            finish()
                            MAToast.makeText(instance.get(), "Media Uploaded Successfully", Toast.LENGTH_SHORT)
                        }
                        4 -> {
                            val errorMessage: String = message.obj as String
                            // Error text that is blank after trimming shows no toast.
                            if (errorMessage.trim { it <= ' ' }.length > 0) {
                                MAToast.makeText(instance.get(), errorMessage, Toast.LENGTH_SHORT)
                            }
                        }
                    }
                } else {
                    super.handleUI(message)
                }
            }
        }
    }

    /**
     * Description: handles UI-thread related to failure of update query.
     */
    override fun OnUploadFailure(error: String?) {
        // Each upload callback only redraws the grid, so the adapter must already exist when
        // uploads report back.
        attachmentAdapter!!.notifyDataSetChanged()
    }

    /**
     * Description: Uploading is in progress.
     */
    override fun OnUploadStarted(upload: Any?, extraInfo: Any?) {
        //call adapter notify method
        attachmentAdapter!!.notifyDataSetChanged()

    }

    /**
     * Description: An upload has been handled; refreshes the list and checks whether all uploads are done.
     */
    override fun onUploadFileHandled(item: Any?, _Response: Any?) {
        //call adapter notify method
        attachmentAdapter!!.notifyDataSetChanged()
        // Check for more
        launchCameraCapture()
    }

    /**
     * Description: Uploading of file successfully done.
     */
    override fun OnUploadSuccess(_Response: Any?) {
        // Success alone does not enable done; launchCameraCapture runs only from
        // onUploadFileHandled, from a delete or from a retry.
        attachmentAdapter!!.notifyDataSetChanged()
    }

    /**
     * Description: Uploading is canceled by the user.
     */
    override fun OnUploadCancel() {
        attachmentAdapter!!.notifyDataSetChanged()
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        // The base class handles the transaction first, and this code acts only when it left the
        // response unhandled.
        val objRes = super.cacheModified(transaction)
        val type = transaction.requestType
        // Dismissed for every transaction, not only for the attach request.
        ProgressDialogHandler.dismiss(instance.get(), DIALOG_CHOICE_PROCESSING)
        if (!objRes.isHandled) {
            // generic error handling
            if (objRes.isError) {
                val errorMsg = objRes.errorString
                // An error on any other request type is neither posted nor shown here.
                if (type == 352) {
                    // Create a string message for handleUI() to read
                    val handleMsg: Message =
                        mHandler.obtainMessage(1, type, 4, errorMsg)
                    mHandler.sendMessage(handleMsg)
                }
            } else {
                when (type) {
                    352 -> {
                        // Create a string message for handleUI() to read
                        val handleMsg: Message =
                            mHandler.obtainMessage(1, type, 3)
                        mHandler.sendMessage(handleMsg)
                        // Marks the media gallery to reload so the new files appear there.
                        Cache.mediaGalleryForceRefresh = true
                    }
                }
            }
        }
        return objRes
    }

    companion object {
        /**
         * Key used both to show the processing dialog in onClick and to dismiss it in
         * cacheModified.
         */
        const val DIALOG_CHOICE_PROCESSING = "1"
        /**
         * Request code shared by the camera, audio and gallery screens.
         */
        const val SELECT_MEDIA_FILE = 8
    }
}
