/*
 * Runs the post-settings page inside ShareScreen. It holds switches and pickers for comments,
 * must-read acknowledgement, announcement expiry, voice, scheduling, archiving, categories and a
 * featured image, and writes most choices straight into fields of the host activity, which acts as
 * the shared state. setupViews restores the page from those fields, or returns them to defaults
 * when the reset row calls it with true. Each section's visibility depends on role checks,
 * arguments, configuration and server-version checks. A featured image goes from a popup menu
 * through the camera, gallery or GIF screens, then ImageCropActivity, and the cropped path is
 * handed to the host's handler.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.UploadTransaction
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.FontDrawable
import com.ms.engage.widget.MAToast

import app.text.appendTimeAndText
import app.text.concatTwo
import app.text.newBuilderFromString

import java.io.File
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import ms.imfusion.model.MModel

/**
 * Post settings screen of the share flow: comments, must-read, announcement, expiry,
 * schedule, archive, category and featured image.
 */
class BlogSettingFragment : Fragment(), View.OnClickListener {
    /**
     * Weak reference to this fragment, assigned in onViewCreated before setupViews runs.
     * setupViews and showPopupMenu dereference it with !!, so calling them earlier throws
     * NullPointerException.
     */
    private var instanceRef: WeakReference<BlogSettingFragment>? = null
    private lateinit var commentSwitch:SwitchCompat
    private lateinit var mustReadSwitch:SwitchCompat
    private lateinit var announcementSwitch:SwitchCompat
    private lateinit var ackRequiredPost:SwitchCompat
    /**
     * Acknowledgement option row, shown only while must-read is on. announcementOpt below is the
     * expiry row and is shown only while announcement is on.
     */
    private lateinit var mustReadOpt:LinearLayout
    private lateinit var announcementOpt:RelativeLayout
    /**
     * Shows either "NEVER" or the expiry date formatted with Engage.dateFormat. onClick and
     * getBundleData read the expiry choice back from this text, so its wording is part of the
     * state.
     */
    lateinit var expireTextView:TextView
    /**
     * Item preselected in the auto-expire dialog: 0 while the label reads "NEVER", 1 while it
     * shows a date.
     */
    var expireChoice:Int = 0
    /**
     * Copied from the "fromPostDetail" argument and passed on to the category filter screen.
     */
    private var fromPostDetail = false

    /**
     * Receives the date from the expiry picker that chooseDialogPotion opens. On set, it formats
     * the date, shows it, and stores the string, option "C" and the Date in the host, so a later
     * setupViews can rebuild the same state from expireOnDate. Cancel and clear keep the earlier
     * choice.
     */
    private val dateTimeListener: SlideDateTimeListener = object : SlideDateTimeListener() {
        @SuppressLint("SimpleDateFormat") override fun onDateTimeSet(date: Date) {
            val dateFormat = SimpleDateFormat(Engage.dateFormat)
            val dateString = dateFormat.format(date.time)
            expireTextView.text = dateString
            parentActivity.expireOn = dateString
            parentActivity.expireOption = "C"
            parentActivity.expireOnDate = date
        }
        override fun onDateTimeCancel() { // Overriding onDateTimeCancel() is optional.
        }
        override fun onDateTimeClear() { // Overriding onDateTimeClear() is optional.
        }
    }
    /**
     * Host activity, assigned in onAttach by an unchecked cast, so attaching to any other activity
     * throws ClassCastException. Nearly every setting is read from and written to its fields.
     */
    lateinit var parentActivity:ShareScreen
    /**
     * Inflated layout, assigned in onCreateView. The local findViewById searches only this view.
     */
    lateinit var root:View
    /**
     * Starts as true, but is replaced by the "canPostAnnouncement" argument whenever arguments
     * exist, and a missing key then reads as false. Together with the admin checks it decides
     * announcement_layout visibility at the end of setupViews.
     */
    internal var canPostAnnouncement:Boolean = true
    /**
     * Read from the new144features boolean resource in onCreateView. The archive and category rows
     * need it as well as the 14.4 server check.
     */
    internal var showLatest:Boolean = true
    internal var isTeamAdmin:Boolean = false
    /**
     * Set by the popup menu before a permission request, so that onRequestPermissionsResult knows
     * whether to open the camera or the gallery once access is granted.
     */
    var isFromCamera: Boolean = false
    /**
     * File handed to the camera intent. The handler for request code 205 reads it and returns
     * early when it is null.
     */
    private var cameraFile: File? = null
    /**
     * Path of the current featured image, or null when there is none. A non-null value adds the
     * Remove entry to the popup menu, and a value from the "featuredImagePath" argument makes
     * setupViews load a preview.
     */
    var tempFilePath: String? = null
    /**
     * Name and size are sent with the upload in uploadFile. They come from the camera result or
     * the crop result and are cleared together with the path.
     */
    private var tempFileName: String? = null
    private var tempFileSize: String? = null
    /**
     * Icon drawable built in setupViews and used as the featured-image placeholder. It is set
     * again when the image is removed.
     */
    private var featurePlaceholder :Drawable? = null

    /**
     * onActivityCreated runs after onViewCreated, so these checks override visibility that
     * setupViews already chose. When isServerVersion13_2 is false, the schedule and voice rows are
     * hidden even if textToSpeechConfig showed the voice row. The in-page publish button is shown
     * and wired only when the 15.2 check passes; otherwise setScheduleMode uses the header bar.
     */
    override fun onActivityCreated(savedInstanceState:Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // New Feature Schedule Post
        if(!Utility.isServerVersion13_2(requireContext())) {
            requireView().findViewById<RelativeLayout>(R.id.schedule_post_parent).hide()
            requireView().findViewById<RelativeLayout>(R.id.postVoiceParent).hide()
        }

        //15.2
        if(Utility.isServerVersion15_2(requireContext())){
            requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).show()
            MAThemeUtil.setViewBackgroundThemeColor(requireView().findViewById<AppCompatButton>(R.id.publishPostBtn))
            requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).setOnClickListener(this)
        } else {
            requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).hide()
        }
    }

    /**
     * Assigns parentActivity before any view callback, so every later method can use it.
     */
    override fun onAttach(context:Context) {
        super.onAttach(context)
        parentActivity = activity as ShareScreen
    }

    /**
     * showLatest is read here, before onViewCreated calls setupViews, which depends on it.
     */
    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View? { // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.activity_blog_setting, container, false)
        showLatest = resources.getBoolean(R.bool.new144features)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * PERMISSION_REQUEST_CODE covers both camera and gallery permissions; isFromCamera decides which one
     * to open once they are granted. The loop stops at the first permission that is refused or
     * needs a rationale. If it is permanently refused, the settings dialog is shown instead. When
     * requestCode is anything other than 1000, allgranted stays true and the picker still opens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var allgranted = true
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            for (permission in permissions)
                // A granted permission never needs a rationale, so it reaches the inner check and
                // passes. A refusal that still allows a rationale ends the loop without opening
                // any picker or dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(parentActivity,
                                permission)) {
                    if (ContextCompat.checkSelfPermission(parentActivity,
                                    permission) != PackageManager.PERMISSION_GRANTED) {
                        allgranted = false
                        PermissionUtil.showPermissionDialogSetting(parentActivity, permission, false)
                        break
                    }
                } else {
                    allgranted = false
                    break
                }
        }
        // The picker opened here follows isFromCamera, which MyMenuItemClickListener sets before
        // asking for the permission.
        if (allgranted)
            if (isFromCamera) {
                openCamera()
            } else {
                openGallery()
            }
    }

    /**
     * instanceRef must exist before setupViews, which registers it as the click listener for
     * several rows.
     */
    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        instanceRef = WeakReference(this)
        setupViews(false)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Builds the whole page. With isReset false it restores switch states from the host; with true
     * it sets comments on and must-read, announcement, voice, schedule and archive off. Each call
     * registers the switch listeners again. During a reset, the isChecked changes first fire the
     * listeners from the previous call, and those write the defaults into the host. Listeners fire
     * only when a switch actually changes state.
     */
    @SuppressLint("SimpleDateFormat")
    private fun setupViews(isReset:Boolean) {
        // Builds an 18dp icon with 8dp padding in the timestamp colour from the bundled solid icon
        // font. It serves as the featured-image placeholder.
        featurePlaceholder = FontDrawable.Builder(context, '\uf8c4', ResourcesCompat.getFont(parentActivity, R.font.fa_solid_900))
        .setColor(ContextCompat.getColor(parentActivity,R.color.time_stamp_color))
        .setSizeDp(18)
        .setPaddingDp(8)
        .build()
        commentSwitch = findViewById(R.id.blog_comment)
        mustReadSwitch = findViewById(R.id.blog_must_read)
        announcementSwitch = findViewById(R.id.blog_announcement)
        ackRequiredPost = findViewById(R.id.ask_required_post_check)
        mustReadOpt = findViewById(R.id.must_read_opt)
        announcementOpt = findViewById(R.id.announcementOpt)
        expireTextView = findViewById(R.id.expire_date)
        MAThemeUtil.setTextViewThemeColor(findViewById<TextView>(R.id.see_preview_post))
        MAThemeUtil.setSwitchColor(commentSwitch)
        MAThemeUtil.setSwitchColor(mustReadSwitch)
        MAThemeUtil.setSwitchColor(announcementSwitch)
        MAThemeUtil.setSwitchColor(ackRequiredPost)

        //New Features
        MAThemeUtil.setSwitchColor(findViewById<SwitchCompat>(R.id.schedulePostSwitch))
        MAThemeUtil.setSwitchColor(findViewById<SwitchCompat>(R.id.postVoiceSwitch))
        //Archive post
        MAThemeUtil.setSwitchColor(findViewById<SwitchCompat>(R.id.archivePostSwitch))


        //Schedule Post
        setupScheduleControls()

        // These rows share onClick; instanceRef!!.get() is this fragment.
        findViewById<View>(R.id.announcementOpt).setOnClickListener(instanceRef!!.get())
        findViewById<View>(R.id.reset_container).setOnClickListener(instanceRef!!.get())
        findViewById<View>(R.id.see_preview_post).setOnClickListener(instanceRef!!.get())
        var toEveryone = false
        // Bundle.getBoolean returns false for a missing key, so any arguments bundle without a key
        // turns the matching flag off. featuredImagePath and fromPostDetail are read only when
        // their keys exist.
        if (arguments != null) {
            toEveryone = requireArguments().getBoolean("toEveryone")
            isTeamAdmin = requireArguments().getBoolean("isTeamAdmin")
            canPostAnnouncement = requireArguments().getBoolean("canPostAnnouncement")
            if (requireArguments().containsKey("featuredImagePath")) {
                tempFilePath =
                    requireArguments().getString("featuredImagePath")
            }
            if (requireArguments().containsKey("fromPostDetail")) {
                fromPostDetail = requireArguments().getBoolean("fromPostDetail")
            }
        }
        if (!isReset) {
            commentSwitch.isChecked = parentActivity.commentsEnabled
            // Restoring must-read: an ack option of "STD" becomes "", "ACK" also ticks the
            // acknowledgement switch, and any other value is kept. Without must-read the switch
            // simply stays off.
            if (parentActivity.mustRead) {
                mustReadSwitch.isChecked = true
                if (parentActivity.mustReadAckOption != "STD") {
                    parentActivity.mustReadAckOption = parentActivity.mustReadAckOption
                    if (!parentActivity.mustReadAckOption.equals("", ignoreCase = true)) {
                        mustReadSwitch.isChecked = true
                        if (parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)) ackRequiredPost.isChecked = true
                    }
                } else {
                    parentActivity.mustReadAckOption = ""
                }
            } else {
                mustReadSwitch.isChecked = false
            }
            parentActivity.expireOption =
                if (parentActivity.expireOption == "N") parentActivity.expireOption
                else parentActivity.expireOn
            announcementSwitch.isChecked = parentActivity.announcement
            requireView().findViewById<SwitchCompat>(R.id.postVoiceSwitch).isChecked = parentActivity.isVoiceEnable
            // For app types other than 7, a post not addressed to everyone shows must-read when
            // the config value is "ADMINS_AND_CREATORS" or the user is a domain, intranet or team
            // admin. Announcement is shown only to those admins and never to guests. A post to
            // everyone shows these rows only to domain or intranet admins and hides them from
            // everyone else.
            if (EngageApp.getAppType() != 7) {
                if (!toEveryone) {
                    if (ConfigurationCache.showMustReadPostOption == "ADMINS_AND_CREATORS" || Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context) || isTeamAdmin)
                        findViewById<View>(R.id.must_read_layout).show()
                    else
                        findViewById<View>(R.id.must_read_layout).hide()

                    findViewById<View>(R.id.divider1).show()
                    findViewById<View>(R.id.divider2).show()
                    findViewById<View>(R.id.divider3).show()

                    // While must-read is on, the option row shows and the acknowledgement switch
                    // follows whether the stored option is "ACK".
                    if (mustReadSwitch.isChecked) {
                        mustReadOpt.show()
                        ackRequiredPost.isChecked = false
                        if (parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)) {
                            ackRequiredPost.isChecked = true
                        }
                    } else {
                        mustReadOpt.hide()
                        ackRequiredPost.isChecked = false
                    }

                    if (Engage.isGuestUser) {
                        findViewById<View>(R.id.announcement_layout).hide()
                        announcementOpt.hide()
                    } else if (Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context) || isTeamAdmin) {
                        findViewById<View>(R.id.announcement_layout).show()
                        if (announcementSwitch.isChecked) {
                            announcementOpt.show()
                        } else {
                            announcementOpt.hide()
                        }
                    } else {
                        // A user who is neither a guest nor an admin loses the dividers, options
                        // and announcement row here. must_read_layout keeps the visibility chosen
                        // just above.
                        findViewById<View>(R.id.divider1).hide()
                        findViewById<View>(R.id.divider2).hide()
                        findViewById<View>(R.id.divider3).hide()
                        mustReadOpt.hide()
                        findViewById<View>(R.id.announcement_layout).hide()
                        announcementOpt.hide()
                    }
                } else {
                    if (Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context)) {
                    if (ConfigurationCache.showMustReadPostOption == "ADMINS_AND_CREATORS" || Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context) || isTeamAdmin)
                        findViewById<View>(R.id.must_read_layout).show()
                    else
                        findViewById<View>(R.id.must_read_layout).hide()

                    findViewById<View>(R.id.divider1).show()
                    findViewById<View>(R.id.divider2).show()
                    findViewById<View>(R.id.divider3).show()

                    if (mustReadSwitch.isChecked) {
                        mustReadOpt.show()
                        ackRequiredPost.isChecked = parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)
                    } else {
                        mustReadOpt.hide()
                        ackRequiredPost.isChecked = false
                    }

                    if (Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context) || isTeamAdmin) {
                        findViewById<View>(R.id.announcement_layout).show()
                        if (announcementSwitch.isChecked) {
                            announcementOpt.show()
                        } else {
                            announcementOpt.hide()
                        }
                    } else {
                        findViewById<View>(R.id.must_read_layout).hide()
                        findViewById<View>(R.id.divider1).hide()
                        findViewById<View>(R.id.divider2).hide()
                        findViewById<View>(R.id.divider3).hide()
                        mustReadOpt.hide()
                        findViewById<View>(R.id.announcement_layout).hide()
                        announcementOpt.hide()
                    }
                } else {
                    findViewById<View>(R.id.must_read_layout).hide()
                    findViewById<View>(R.id.divider1).hide()
                    findViewById<View>(R.id.divider2).hide()
                    findViewById<View>(R.id.divider3).hide()
                    mustReadOpt.hide()
                    findViewById<View>(R.id.announcement_layout).hide()
                    announcementOpt.hide()
                }
                }
            } else {
                // For app type 7, the sections are hidden only for a post to everyone by a user
                // who is neither a domain nor an intranet admin. Otherwise the same must-read and
                // announcement rules apply.
                if (toEveryone && !Utility.isDomainAdmin(context) && !Utility.isIntranetAdmin(context)) {
                    findViewById<View>(R.id.must_read_layout).hide()
                    findViewById<View>(R.id.divider1).hide()
                    findViewById<View>(R.id.divider2).hide()
                    findViewById<View>(R.id.divider3).hide()
                    mustReadOpt.hide()
                    findViewById<View>(R.id.announcement_layout).hide()
                    announcementOpt.hide()
                } else {
                    if (ConfigurationCache.showMustReadPostOption == "ADMINS_AND_CREATORS" || Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context) || isTeamAdmin)
                        findViewById<View>(R.id.must_read_layout).show()
                    else
                        findViewById<View>(R.id.must_read_layout).hide()

                    findViewById<View>(R.id.divider1).show()
                    findViewById<View>(R.id.divider2).show()
                    findViewById<View>(R.id.divider3).show()

                    if (mustReadSwitch.isChecked) {
                        mustReadOpt.show()
                        ackRequiredPost.isChecked = parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)
                    } else {
                        mustReadOpt.hide()
                        ackRequiredPost.isChecked = false
                    }

                    if (Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context) || isTeamAdmin) {
                        findViewById<View>(R.id.announcement_layout).show()
                        if (announcementSwitch.isChecked) {
                            announcementOpt.show()
                        } else {
                            announcementOpt.hide()
                        }
                    } else {
                        findViewById<View>(R.id.announcement_layout).hide()
                    }
                }
            }
        } else {
            // The reset clears the ack option and sets comments on, must-read off and announcement
            // off. For app type 7 the must-read and announcement rows stay visible to domain or
            // intranet admins; everyone else has them hidden.
            parentActivity.mustReadAckOption = ""
            commentSwitch.isChecked = true
            mustReadSwitch.isChecked = false
            announcementSwitch.isChecked = false
            if (EngageApp.getAppType() != 7) {
                findViewById<View>(R.id.divider1).hide()
                findViewById<View>(R.id.divider2).hide()
                findViewById<View>(R.id.divider3).hide()
                mustReadOpt.hide()
                findViewById<View>(R.id.announcement_layout).hide()
            } else {
                if (Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context)) {
                    findViewById<View>(R.id.must_read_layout).show()
                    findViewById<View>(R.id.divider1).show()
                    findViewById<View>(R.id.divider2).show()
                    findViewById<View>(R.id.divider3).show()
                    mustReadOpt.hide()
                    findViewById<View>(R.id.announcement_layout).show()
                } else {
                    findViewById<View>(R.id.must_read_layout).hide()
                    findViewById<View>(R.id.divider1).hide()
                    findViewById<View>(R.id.divider2).hide()
                    findViewById<View>(R.id.divider3).hide()
                    mustReadOpt.hide()
                    findViewById<View>(R.id.announcement_layout).hide()
                }
            }
            announcementOpt.hide()
            findViewById<SwitchCompat>(R.id.postVoiceSwitch).isChecked = false

            //Schedule Post
            findViewById<SwitchCompat>(R.id.schedulePostSwitch).isChecked = false
            //Archive post and category
            if (Utility.isServerVersion14_4(context) && showLatest) {
                findViewById<RelativeLayout>(R.id.archivePostLayout).show()
                findViewById<SwitchCompat>(R.id.archivePostSwitch).isChecked = false
            } else {
                findViewById<RelativeLayout>(R.id.archivePostLayout).hide()
            }

            if (Utility.isServerVersion14_4(context) && showLatest) {
                findViewById<RelativeLayout>(R.id.categoryLayout).show()
                setupCategoryFilter()
            } else {
                findViewById<RelativeLayout>(R.id.categoryLayout).hide()
            }
        }
        // After a reset, the announcement listener from the previous call has already written the
        // unchecked state into the host, so this keeps the switch off. On first setup it repeats
        // the value restored above.
        announcementSwitch.isChecked = parentActivity.announcement

        // Checked stores "ACK" and unchecked stores "STD" in the host. getBundleData sends this
        // value as the must-read option.
        ackRequiredPost.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                parentActivity.mustReadAckOption = "ACK"
                findViewById<View>(R.id.divider4).show()
            } else
                parentActivity.mustReadAckOption = "STD"
        }
        // The reset row and divider4 show whenever a setting differs from its default: comments
        // off, must-read on or announcement on. For example, comments on with must-read and
        // announcement off hides the row.
        commentSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !mustReadSwitch.isChecked && !announcementSwitch.isChecked) {
                findViewById<View>(R.id.reset_container).hide()
                findViewById<View>(R.id.divider4).hide()
            } else {
                findViewById<View>(R.id.reset_container).show()
                findViewById<View>(R.id.divider4).show()
            }
            parentActivity.commentsEnabled = isChecked
        }
        ackRequiredPost.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                parentActivity.mustReadAckOption = "ACK"
                findViewById<View>(R.id.divider4).show()
            } else
                parentActivity.mustReadAckOption = "STD"
        }
        // Turning must-read on ticks acknowledgement when the stored option is "ACK" and otherwise
        // stores "STD". Turning it off unticks acknowledgement, whose listener then stores "STD",
        // and hides the reset row only when announcement is also off. The comment switch is not
        // checked here.
        mustReadSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mustReadOpt.show()
                findViewById<View>(R.id.reset_container).show()
                findViewById<View>(R.id.divider4).show()
                if (parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)) {
                    ackRequiredPost.isChecked = true
                } else {
                    parentActivity.mustReadAckOption = "STD"
                    ackRequiredPost.isChecked = false
                }
            } else {
                mustReadOpt.hide()
                ackRequiredPost.isChecked = false
                if(!announcementSwitch.isChecked) {
                    findViewById<View>(R.id.reset_container).hide()
                    findViewById<View>(R.id.divider4).hide()
                }
            }
            parentActivity.mustRead = isChecked
        }
        // Mirrors must-read: the reset row hides only when both must-read and announcement are
        // off, whatever the comment switch shows.
        announcementSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                announcementOpt.show()
                findViewById<View>(R.id.reset_container).show()
                findViewById<View>(R.id.divider4).show()
            } else {
                announcementOpt.hide()
                if(!mustReadSwitch.isChecked) {
                    findViewById<View>(R.id.reset_container).hide()
                    findViewById<View>(R.id.divider4).hide()
                }
            }
            parentActivity.announcement = isChecked
        }

        //Voice
        requireView().findViewById<SwitchCompat>(R.id.postVoiceSwitch).setOnCheckedChangeListener { _, isChecked ->
            parentActivity.isVoiceEnable = isChecked
        }


        // This runs after every branch above, so it alone decides whether announcement_layout
        // shows: for domain or intranet admins, or when canPostAnnouncement is true.
        val visibility = if (Utility.isDomainAdmin(context) || Utility.isIntranetAdmin(context) || canPostAnnouncement) View.VISIBLE else View.GONE
        findViewById<View>(R.id.announcement_layout).visibility = visibility

        //Schedule Post
        if (parentActivity.isSchedule) {
            setScheduleMode(true)
            findViewById<SwitchCompat>(R.id.schedulePostSwitch).isChecked = true
        }

        // A stored expiry Date is reformatted and marked "C". Without one, the host gets
        // Constants.NEVER with option "N" and the label reads "NEVER", the text that onClick tests
        // for.
        if (parentActivity.expireOnDate != null) {
            val dateFormat = SimpleDateFormat(Engage.dateFormat)
            val dateString = dateFormat.format(parentActivity.expireOnDate)
            expireTextView.text = dateString
            parentActivity.expireOn = dateString
            parentActivity.expireOption = "C"

        } else {
            parentActivity.expireOn = Constants.NEVER
            parentActivity.expireOption = "N"
            expireTextView.text = "NEVER"
        }
        // When no header team is selected and company posts may not take comments, the switch is
        // forced off and disabled. Turning it off fires the comment listener, so the host's
        // commentsEnabled becomes false as well.
        if (!parentActivity.isHeaderTeamSelected && !ConfigurationCache.allowCommentOnCompanyPost) {
            requireView().findViewById<SwitchCompat>(R.id.blog_comment).isChecked = false
            requireView().findViewById<SwitchCompat>(R.id.blog_comment).isEnabled = false
        }

        // Voice row visibility follows textToSpeechConfig here, but onActivityCreated runs later
        // and can hide the row again.
        if(ConfigurationCache.textToSpeechConfig){
            requireView().findViewById<RelativeLayout>(R.id.postVoiceParent).show()
        }else{
            requireView().findViewById<RelativeLayout>(R.id.postVoiceParent).hide()
        }

        // The archive and category rows need both the 14.4 server check and showLatest.
        // setupArchiveOptions then restores the stored archive state.
        if (Utility.isServerVersion14_4(requireContext()) && showLatest) {
            requireView().findViewById<RelativeLayout>(R.id.archivePostLayout).show()
            setupArchiveOptions()
            requireView().findViewById<RelativeLayout>(R.id.categoryLayout).show()
            setupCategoryFilter()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.archivePostLayout).hide()
            requireView().findViewById<RelativeLayout>(R.id.categoryLayout).hide()
        }

        //Featured image
        if (Utility.isServerVersion15_1(parentActivity)) {
            requireView().findViewById<RelativeLayout>(R.id.featuredDetailsLayout).show()
            findViewById<View>(R.id.uploadImageBtn).setOnClickListener(instanceRef!!.get())
            val draweeController = requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).hierarchy
            draweeController.setPlaceholderImage(featurePlaceholder)
            if (!tempFilePath.isNullOrEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.pic_progress_bar).show()
                resizeFeaturedImage()
                if (tempFilePath!!.endsWith("gif")) {
                    // Intermediate frames resize the view as well, so the preview takes the
                    // image's shape before the final image arrives.
                    val controllerListener: ControllerListener<Any?> = object : BaseControllerListener<Any?>() {
                        override fun onFinalImageSet(id:String, imageInfo:Any?, animatable:Animatable?) {
                            super.onFinalImageSet(id, imageInfo, animatable)
                            updateViewSize(requireView().findViewById(R.id.featuredImage), imageInfo as ImageInfo?)
                            requireView().findViewById<ProgressBar>(R.id.pic_progress_bar).hide()
                        }

                        override fun onIntermediateImageSet(id:String, imageInfo:Any?) {
                            super.onIntermediateImageSet(id, imageInfo)
                            updateViewSize(requireView().findViewById(R.id.featuredImage), imageInfo as ImageInfo?)
                        }
                    }
                    val controller = Fresco.newDraweeControllerBuilder()
                            .setUri(tempFilePath)
                            .setAutoPlayAnimations(true) // automatically start animation
                            .setControllerListener(controllerListener)
                            .build()
                    requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).hierarchy = draweeController
                    requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).controller = controller
                } else {
                    requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).setImageURI(Uri.parse(tempFilePath), parentActivity)
                    requireView().findViewById<ProgressBar>(R.id.pic_progress_bar).hide()
                }
                requireView().findViewById<Button>(R.id.uploadImageBtn).text = getString(R.string.str_edit_feature_image)
            } else {
                requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).setImageURI(Uri.EMPTY, parentActivity)
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.featuredDetailsLayout).hide()
        }
    }

    // Applies the auto-expire choice: 0 = never, otherwise pick a date
    fun chooseDialogPotion(position: Int) {
        if (position == 0) {
            expireTextView.text = "NEVER"
            parentActivity.expireOption = "N"
            parentActivity.expireOn = Constants.NEVER
            parentActivity.expireOnDate = null
        } else {
            val now = System.currentTimeMillis()
            val nowCal = Calendar.getInstance(TimeZone.getDefault())
            SlideDateTimePicker.Builder(parentActivity.supportFragmentManager)
                    .setListener(dateTimeListener)
                    .setInitialDate(if (parentActivity.expireOnDate != null) parentActivity.expireOnDate else Date(nowCal.timeInMillis + 604800000L))
                    .setMinDate(now)
                    .setShowClear(false)
                    .setShowDateOnly(true)
                    .build()
                    .show()
        }
    }

    //New Features
    private fun setupScheduleControls() {
        requireView().findViewById<RelativeLayout>(R.id.date_selection).setOnClickListener {
            showScheduleDatePicker(true)
        }
        requireView().findViewById<RelativeLayout>(R.id.time_selection).setOnClickListener {
            showScheduleDatePicker(false)
        }
        requireView().findViewById<SwitchCompat>(R.id.schedulePostSwitch).setOnCheckedChangeListener { _, isChecked ->
            setScheduleMode(isChecked)
        }
        updateScheduleDate(if(parentActivity.scheduleDateObj == null) {
            KUtility.nextDay8PM
        } else parentActivity.scheduleDateObj)
    }

    /**
     * Needs mounted external storage; otherwise it only shows a toast. The target file lives in
     * the temp docs folder and is named from "IMG_" through appendTimeAndText with ".jpg". The
     * result arrives under request code 205, whose handler sends the photo to the crop screen.
     */
    private fun openCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
            val tempDocsFolder = FileUtility.getTempDocsFolder(parentActivity)
            cameraFile = File(tempDocsFolder,
                    appendTimeAndText( newBuilderFromString("IMG_"),".jpg"))
            val intent = Utility.getImageCaptureIntent(parentActivity, cameraFile)
            Utility.openIntentCamerainFrontMode(intent)
            parentActivity.isActivityPerformed = true
            startActivityForResult(intent, 205)
        } else {
            Utility.showHeaderToast(parentActivity, getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
        }
    }

    /**
     * Opens CustomGalleryActivity for images with an empty preselection under request code 3. The
     * returned list is handled in onActivityResult.
     */
    fun openGallery() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
            val intent = Intent(parentActivity, CustomGalleryActivity::class.java)
            intent.putExtra("mediatType", "image")
            intent.putExtra("fromPostFeatureImage", true)
            intent.putExtra("selected_list", ArrayList<CustomGalleryItem>())
            parentActivity.isActivityPerformed = true
            intent.action = "mangoapps.ACTION_PICK"
            startActivityForResult(intent, 3)
            UiUtility.startActivityTransitionFromBottom(parentActivity)
        } else
            Utility.showHeaderToast(parentActivity, getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
    }

    /**
     * Uses request code 10. The chosen GIF is shown directly, without the crop step.
     */
    private fun openGifList() {
        val intent = Intent(parentActivity, GifListActivity::class.java)
        intent.putExtra("fromShare", true)
        parentActivity.isActivityPerformed = true
        parentActivity.isOverridePendingTransition = true
        startActivityForResult(intent, 10)
        parentActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * Routes results by request code: 2020 refreshes the category label; 3 and 205 send the chosen
     * picture to ImageCropActivity under code 9; 9 passes the cropped path to the host; 10 shows
     * the chosen GIF.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 2020 && resultCode == Activity.RESULT_OK){
            setupCategoryFilter()
        }else if (requestCode == 3) {
            // The result code is not checked for code 3. A missing list returns silently. The loop
            // leaves the last item's sdcardPath, and an empty list leaves null, which ends in the
            // "not accessible" toast.
            if (data != null) {
                var path: String? = null
                val selectedList: ArrayList<CustomGalleryItem> =
                        data.getSerializableExtra("updated_list") as ArrayList<CustomGalleryItem>?
                                ?: return
                for (item in selectedList) path = item.sdcardPath
                if(path != null) {
                    parentActivity.isActivityPerformed = true
                    val intent = Intent(parentActivity, ImageCropActivity::class.java)
                    intent.putExtra("imagePath", path)
                    intent.putExtra("reqCode", 9)
                    startActivityForResult(intent, 9)
                    return
                }
                Utility.showHeaderToast(parentActivity, getString(R.string.file_not_accessible), Toast.LENGTH_SHORT)
            }
        }else if (requestCode == 205 && resultCode == Activity.RESULT_OK) {
            // The local copy shadows the field so the branch works with a non-null file. Errors
            // from deleteLastCapturedImage are only printed. The name is the text after the last
            // "/", so "/tmp/docs/IMG_1.jpg" gives "IMG_1.jpg", and the size is the file length in
            // bytes as text.
            val cameraFile = cameraFile ?: return
            try {
                FileUtility.deleteLastCapturedImage(parentActivity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tempFilePath = cameraFile.path
            tempFileName = tempFilePath!!.substring(tempFilePath!!.lastIndexOf("/") + 1)
            tempFileSize = cameraFile.length().toString() + ""
            if(tempFilePath != null) {
                parentActivity.isActivityPerformed = true
                val intent = Intent(parentActivity, ImageCropActivity::class.java)
                intent.putExtra("imagePath", tempFilePath)
                intent.putExtra("reqCode", 9)
                startActivityForResult(intent, 9)
                return
            }
            Utility.showHeaderToast(parentActivity, getString(R.string.file_not_accessible), Toast.LENGTH_SHORT)

        } else if (requestCode == 9) {
            // The cropped path goes to the host handler as message what 2 with both arguments -216
            // and the path as obj. A null path restores the upload label and shows a toast. A
            // result with no data clears the path, size and name.
            if(data != null){
                tempFilePath = data.getStringExtra("imagePath")
                tempFileSize = data.getStringExtra("imageSize")
                tempFileName = data.getStringExtra("imageName")
                if (tempFilePath != null) {
                    val msg: Message = parentActivity.mHandler.obtainMessage(2, -216, -216, tempFilePath)
                    parentActivity.mHandler.sendMessage(msg)
                } else {
                    requireView().findViewById<Button>(R.id.uploadImageBtn).text = getString(R.string.str_upload_feature_image)
                    Utility.showHeaderToast(parentActivity, getString(R.string.file_not_accessible), Toast.LENGTH_SHORT)
                }
            } else {
                tempFilePath = null
                tempFileSize = null
                tempFileName = null
            }
        } else if (requestCode == 10) {
            // Only the first item of captured_list is used, and the host's featuredImagePath is
            // cleared. A loading drawable is set on the hierarchy before the controller starts,
            // and the listener fits the view to the GIF's shape.
            if (data != null) {
                val capturedList = data.getSerializableExtra("captured_list") as ArrayList<CustomGalleryItem>
                tempFilePath = capturedList[0].sdcardPath
                parentActivity.featuredImagePath = null
                resizeFeaturedImage()
                val controllerListener: ControllerListener<Any?> = object : BaseControllerListener<Any?>() {
                    override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        updateViewSize(requireView().findViewById(R.id.featuredImage), imageInfo as ImageInfo?)
                    }
                    override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                        super.onIntermediateImageSet(id, imageInfo)
                        updateViewSize(requireView().findViewById(R.id.featuredImage), imageInfo as ImageInfo?)
                    }
                }
                val draweeController = requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).hierarchy
                draweeController.setProgressBarImage(R.drawable.gif_loading_small)
                val controller = Fresco.newDraweeControllerBuilder()
                        .setUri(capturedList[0].sdcardPath)
                        .setAutoPlayAnimations(true) // automatically start animation
                        .setControllerListener(controllerListener)
                        .build()
                requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).hierarchy = draweeController
                requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).controller = controller
                requireView().findViewById<Button>(R.id.uploadImageBtn).text = getString(R.string.str_edit_feature_image)
            }
        }
    }

    /**
     * The earliest selectable date is now plus 86,400,000 ms (one day), which is also the initial
     * date when none is stored. A chosen date goes to updateArchiveDate.
     */
    private fun showArchiveDatePicker() {
        val nowCal = Calendar.getInstance(TimeZone.getDefault())
        var nowDate = Date(nowCal.timeInMillis)
        nowDate = Date(nowDate.time + (24 * 60 * 60 * 1000))
        SlideDateTimePicker.Builder(parentActivity.supportFragmentManager)
                .setListener(object: SlideDateTimeListener() {
                    override fun onDateTimeSet(date: Date?) {
                        updateArchiveDate(date)
                    }
                })
                .setShowDateOnly(true)
                .setMinDate(nowDate.time)
                .setInitialDate(if(parentActivity.archiveDateObj != null) parentActivity.archiveDateObj else nowDate)
                .setShowClear(false)
                .setShowToast(false)
                .build()
                .show()
    }

    /**
     * The switch shows the date row and writes isArchivePost to the host. A stored date is
     * restored first, then the label is set to archiveTime. The switch is set last so its listener
     * runs when the stored flag differs from the current state.
     */
    private fun setupArchiveOptions() {
        requireView().findViewById<SwitchCompat>(R.id.archivePostSwitch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                requireView().findViewById<RelativeLayout>(R.id.archiveDateSelect).show()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.archiveDateSelect).hide()
            }
            parentActivity.isArchivePost = isChecked
        }
        requireView().findViewById<RelativeLayout>(R.id.archiveDateSelect).setOnClickListener {
            showArchiveDatePicker()
        }
        if (parentActivity.archiveDateObj != null) {
            updateArchiveDate(parentActivity.archiveDateObj)
            requireView().findViewById<TextView>(R.id.archivePostDateTxt).text = parentActivity.archiveTime
        }
        requireView().findViewById<SwitchCompat>(R.id.archivePostSwitch).isChecked = parentActivity.isArchivePost
    }

    /**
     * With no categories in Cache.selectedPostCategory, the label shows the select text in grey.
     * Otherwise it shows the count through str_filter_selected in a dark colour; for example,
     * three categories put 3 into that string. A click opens MediaFilterActivity for
     * "post_categories" under code 2020, and an OK result re-runs this method. The selection
     * itself stays in Cache.
     */
    private fun setupCategoryFilter() {
        val textView = requireView().findViewById<TextView>(R.id.categorySelected)
        var resId = R.color.grey_about
        if(Cache.selectedPostCategory.isEmpty()) {
            textView.text = requireContext().getString(R.string.select_str)
            resId = R.color.grey_about
        } else {
            textView.text = String.format(requireContext().getString(R.string.str_filter_selected),
                Cache.selectedPostCategory.size)
            resId = R.color.black_dark
        }
        textView.setTextColor(ContextCompat.getColor(requireContext(), resId))
        requireView().findViewById<RelativeLayout>(R.id.categoryLayout).setOnClickListener {
            val intent = Intent(parentActivity, MediaFilterActivity::class.java)
            intent.putExtra("projectId", "")
            intent.putExtra("filterId", "post_categories")
            intent.putExtra("isFromCreatePost", true)
            intent.putExtra("fromPostDetail", fromPostDetail)
            intent.putExtra("filterName", requireContext().getString(R.string.str_categories))
            parentActivity.isActivityPerformed = true
            startActivityForResult(intent, 2020)
        }
    }

    /**
     * Formats the date with Engage.dateFormat and stores both the string and the Date in the host.
     * The date must be non-null, because SimpleDateFormat.format throws IllegalArgumentException
     * for a null object.
     */
    @SuppressLint("SimpleDateFormat")
    private fun updateArchiveDate(date: Date?) {
        val dateFormat = SimpleDateFormat(Engage.dateFormat)
        val dateString = dateFormat.format(date?.time)
        val nowDateTextView = requireView().findViewById<TextView>(R.id.archivePostDateTxt)
        nowDateTextView.text = dateString
        parentActivity.archiveTime = dateString
        parentActivity.archiveDateObj = date
    }

    /**
     * Splits one Date into a date string (Engage.dateFormat) and a time string
     * (Engage.timeFormat), shows both, and stores them plus the Date in the host. It has the same
     * non-null requirement as updateArchiveDate.
     */
    @SuppressLint("SimpleDateFormat")
    private fun updateScheduleDate(date:Date?) {
        var dateFormat = SimpleDateFormat(Engage.dateFormat)
        val dateString = dateFormat.format(date?.time)
        val nowDateTextView = requireView().findViewById<TextView>(R.id.date_schedule_tv)
        nowDateTextView.text = dateString
        parentActivity.scheduleDate = dateString

        dateFormat = SimpleDateFormat(Engage.timeFormat)
        val timeString = dateFormat.format(date?.time)
        parentActivity.scheduleTime = timeString
        val nowTimeTextView = requireView().findViewById<TextView>(R.id.timeSelectionSchedule)
        nowTimeTextView.text = timeString

        parentActivity.scheduleDateObj = date
    }

    /**
     * When the 15.2 check passes, only the in-page publish button's label changes between schedule
     * and publish. Otherwise the header bar's action views are removed and one text action is
     * rebuilt with the matching label, with the host as its listener. Either way the mode is
     * stored in the host.
     */
    private fun setScheduleMode(isSchedule:Boolean) {
        if(Utility.isServerVersion15_2(parentActivity)) {
            if (isSchedule) {
                requireView().findViewById<LinearLayout>(R.id.date_time_schedule_parent).show()
                requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).setText(R.string.str_schedule)
            } else {
                requireView().findViewById<LinearLayout>(R.id.date_time_schedule_parent).hide()
                requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).setText(R.string.str_publish)
            }
        }else {
            if (isSchedule) {
                requireView().findViewById<LinearLayout>(R.id.date_time_schedule_parent).show()
                parentActivity.headerBar.removeAllActionViews()
                parentActivity.headerBar.setLastActionTextBtn(
                    R.string.str_publish,
                    getString(R.string.str_schedule),
                    parentActivity
                )
            } else {
                requireView().findViewById<LinearLayout>(R.id.date_time_schedule_parent).hide()
                parentActivity.headerBar.removeAllActionViews()
                parentActivity.headerBar.setLastActionTextBtn(
                    R.string.str_publish,
                    getString(R.string.str_publish),
                    parentActivity
                )
            }
        }
        parentActivity.isSchedule = isSchedule
    }

    /**
     * Disabling also greys the background; enablePublishBtn restores home_text_color. Both need
     * the fragment's view.
     */
    fun disablePublishBtn(){
        requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).isEnabled = false
        requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).background = ContextCompat.getDrawable(parentActivity,R.color.grey)
    }

    fun enablePublishBtn(){
        requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).isEnabled = true
        requireView().findViewById<AppCompatButton>(R.id.publishPostBtn).background = ContextCompat.getDrawable(parentActivity,R.color.home_text_color)
    }

    /**
     * With isDate true the picker shows dates only; with false it lands on the time page. It uses
     * a 24-hour clock when Engage.timeFormat lacks " a", so "hh:mm a" gives a 12-hour clock. The
     * picker does not block: the final call runs right after show(), writing the stored date, or
     * now plus 1,800,000 ms (30 minutes) when none is stored. A later pick overwrites it through
     * the listener.
     */
    private fun showScheduleDatePicker(isDate:Boolean) {
        val nowCal = Calendar.getInstance(TimeZone.getDefault())
        SlideDateTimePicker.Builder(parentActivity.supportFragmentManager)
                .setListener(object: SlideDateTimeListener() {
                    override fun onDateTimeSet(date: Date?) {
                        updateScheduleDate(date)
                    }
                })
                .setInitialDate(if(parentActivity.scheduleDateObj == null) KUtility.nextDay8PM else parentActivity.scheduleDateObj)
                .setMinDate(KUtility.currentMidNight.time)
                .setShowClear(false)
                .setShowDateOnly(isDate)
                .setIs24HourTime(!Engage.timeFormat.contains(" a"))
                .setLandOnTime(!isDate)
                .build()
                .show()
        updateScheduleDate(if(parentActivity.scheduleDateObj == null) Date(nowCal.timeInMillis+(0.5*60*60*1000).toLong()) else parentActivity.scheduleDateObj)
    }

    /**
     * Searches root rather than requireView(), so it works once onCreateView returns. Before that,
     * root is uninitialized and access throws UninitializedPropertyAccessException.
     */
    fun <T:View> findViewById(@IdRes id:Int):T = root.findViewById(id)

    /**
     * Switch states come from the views, but the ack option comes from the host and the expiry
     * from the label text. The expiry is therefore either "NEVER" or a date formatted with
     * Engage.dateFormat.
     */
    fun getBundleData():Bundle {
        val data = Bundle()
        data.putBoolean(Constants.COMMENT_ENABLE, commentSwitch.isChecked)
        data.putBoolean(Constants.MUST_READ, mustReadSwitch.isChecked)
        data.putBoolean(Constants.ANNOUNCEMENT, announcementSwitch.isChecked)
        data.putString(Constants.MUST_READ_OPT, parentActivity.mustReadAckOption)
        data.putString(Constants.EXPIRE_ON, expireTextView.text.toString())
        return data
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.announcementOpt -> {
                // The second entry reads as the set-date label or the current expiry date. Picking
                // an entry dismisses the dialog and passes its index to chooseDialogPotion.
                var list: Array<String?>?=null
                list = if (expireTextView.text.toString().equals("NEVER", ignoreCase = true)) {
                    arrayOf("NEVER", getString(R.string.str_set_date))
                } else {
                    arrayOf("NEVER", expireTextView.text.toString())
                }
                val expireOnBuilder = AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle)
                expireOnBuilder.setIcon(0)
                expireOnBuilder.setTitle(getString(R.string.auto_expire))
                expireChoice = if (!expireTextView.text.toString().equals("NEVER", ignoreCase = true)) 1 else 0
                expireOnBuilder.setSingleChoiceItems(list, expireChoice) { dialog, which ->
                    dialog.dismiss()
                    chooseDialogPotion(which)
                }
                val expireOnListDialog = expireOnBuilder.show()
                expireOnListDialog.setCanceledOnTouchOutside(true)
                expireOnListDialog.setOnDismissListener { }
            }
            // Re-runs setupViews in reset mode, then hides the row, since every setting is back at
            // its default.
            R.id.reset_container -> {
                setupViews(true)
                findViewById<View>(R.id.reset_container).hide()
            }
            R.id.see_preview_post -> {
                val previewIntent = Intent(parentActivity, PostPreview::class.java)
                previewIntent.putExtra(Constants.ANNOUNCEMENT, announcementSwitch.isChecked)
                previewIntent.putExtra(Constants.MUST_READ, mustReadSwitch.isChecked)
                parentActivity.isActivityPerformed = true
                startActivity(previewIntent)
            }
            // The view's tag must be an Int, or the cast throws. Here a match only shows a toast.
            R.id.action_btn -> if (view.tag as Int == R.string.str_publish){
                MAToast.makeText(parentActivity, "Publish Clicked", Toast.LENGTH_SHORT)
            }
            R.id.uploadImageBtn -> showPopupMenu(findViewById<View>(R.id.uploadImageBtn))
            // Clears the host's notify flag before handing over to the host's openGalleryPicker.
            R.id.publishPostBtn -> {
                parentActivity.isNotifyEnabled = false
                parentActivity.openGalleryPicker()
            }
        }
    }
    /**
     * Item ids match the 1-based positions from showPopupMenu: 1 camera, 2 gallery, 3 GIF list, 4
     * remove (present only while tempFilePath is set). Camera and gallery set isFromCamera first,
     * then open at once when the permission is held or ask for it. instance must be non-null;
     * returning false leaves the menu's default handling in place.
     */
    inner class MyMenuItemClickListener(var parentActivity:ShareScreen?, var instance:BlogSettingFragment?) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item:MenuItem):Boolean {
            when (item.itemId) {
                1 -> {
                    instance!!.isFromCamera = true
                    if (PermissionUtil.checkCameraPermission(parentActivity)) instance!!.openCamera() else
                        PermissionUtil.askCameraStatePermission(parentActivity)
                }
                2 -> {
                    instance!!.isFromCamera = false
                    if (PermissionUtil.checkStoragePermission(parentActivity)) instance!!.openGallery() else
                        PermissionUtil.askStorageStatePermission(parentActivity)
                }
                //GIF
                3 -> instance!!.openGifList()
                4 -> instance!!.showAlertDialog(instance!!.getString(R.string.str_remove_feature_image_message))
            }
            return false
        }
    }

    /**
     * Clears the path, restores the 150dp by 80dp size, empties the image and hides the progress
     * bar. Unlike removal through showAlertDialog, it keeps the name, the size, the host's path
     * and the button label.
     */
    fun setEmptyFeaturedImage() {
        tempFilePath = null
        resizeFeaturedImage()
        requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).setImageURI(Uri.EMPTY, parentActivity)
        findViewById<ProgressBar>(R.id.pic_progress_bar).hide()
    }

    /**
     * The aspect ratio is width over height as a float, so 1200 by 600 gives 2.0. With the height
     * at WRAP_CONTENT, the drawee derives its height from its width, so a 150dp wide view becomes
     * 75dp tall. Null info leaves the size alone, and a zero height gives Infinity.
     */
    private fun updateViewSize(draweeView:SimpleDraweeView, imageInfo:ImageInfo?) {
        if (imageInfo != null) {
            draweeView.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
            draweeView.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Fixes the preview at 150dp by 80dp, converted with UiUtility.dpToPx. Both reads return the
     * same params object, and updateViewSize may later change the height.
     */
    private fun resizeFeaturedImage() {
        var layoutParams: ViewGroup.LayoutParams = requireView().findViewById<ImageView>(R.id.featuredImage).layoutParams
        layoutParams.width = UiUtility.dpToPx(parentActivity, 150f)
        layoutParams = requireView().findViewById<ImageView>(R.id.featuredImage).layoutParams
        layoutParams.height = UiUtility.dpToPx(parentActivity, 80f)
    }

    fun setFeaturedImage(imageUrl:String) {
        var str:String = imageUrl
        if (!imageUrl.startsWith("file://"))
            str = concatTwo("file://", imageUrl)
        resizeFeaturedImage()
        requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).setImageURI(Uri.parse(str), parentActivity)
        requireView().findViewById<Button>(R.id.uploadImageBtn).text = getString(R.string.str_edit_feature_image)
    }

    /**
     * With isRemoveImage true (the default), Done clears the temp fields and the host's path,
     * restores the placeholder and empty image, and resets the upload label. With false, a titled
     * dialog offers two buttons that only dismiss. Buttons are styled after show() because
     * AlertDialog creates them then, and getButton returns null earlier.
     */
    fun showAlertDialog(msg:String, isRemoveImage:Boolean = true) {
        val builder = AlertDialog.Builder(parentActivity)
        builder.setMessage(msg)
        if (isRemoveImage) {
            builder.setPositiveButton(getString(R.string.done)) { di, _ ->
                di.dismiss()
                tempFilePath = null
                tempFileSize = null
                tempFileName = null
                parentActivity.featuredImagePath = null
                resizeFeaturedImage()
                requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).hierarchy.setPlaceholderImage(featurePlaceholder)
                requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).setImageURI(Uri.EMPTY, parentActivity)
                requireView().findViewById<Button>(R.id.uploadImageBtn).text = getString(R.string.str_upload_feature_image)
            }
            builder.setNegativeButton(getString(R.string.cancel_txt)) { dialog, _ -> dialog.dismiss() }
        } else {
            builder.setTitle(getString(R.string.str_featured_image_title))
            builder.setPositiveButton(getString(R.string.str_set_feature_image)) { dialog, _ -> dialog.dismiss() }
            builder.setNegativeButton(getString(R.string.str_publish_now)) { dialog, _ -> dialog.dismiss() }
        }
        val alertDialog = builder.create()
        alertDialog.show()
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MAThemeUtil.getThemeColor(parentActivity))
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.getThemeColor(parentActivity))
    }

    /**
     * Builds three labels, or four when tempFilePath is set. Item i gets group, id and order i,
     * giving ids 1 to 4 as MyMenuItemClickListener expects. Gravity.END anchoring is used from
     * KitKat on.
     */
    fun showPopupMenu(view:View) {
        val featureMenu:MutableList<String> = ArrayList()
        featureMenu.add(String.format(getString(R.string.str_upload_via), getString(R.string.str_camera)))
        featureMenu.add(String.format(getString(R.string.str_upload_via), getString(R.string.str_gallery)))
        featureMenu.add(getString(R.string.actionbar_upload) + " " + getString(R.string.str_gif))
        if(tempFilePath != null) {
            featureMenu.add(getString(R.string.str_remove))
        }
        val featurePopup = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) PopupMenu(parentActivity,view, Gravity.END) else PopupMenu(parentActivity,view)
        for (i in 1..featureMenu.size) {
            featurePopup.menu.add(i, i, i, featureMenu[i - 1])
        }
        featurePopup.setOnMenuItemClickListener(MyMenuItemClickListener(parentActivity, instance = instanceRef!!.get()))
        featurePopup.show()
    }

    /**
     * Stores the path, then builds the upload query. The conversation id comes from the host's
     * project when present, else from ConfigurationCache.IntranetConvId. The name and size come
     * from tempFileName and tempFileSize, and tempFileName must be set, because the !! throws
     * outside the caught UnsupportedEncodingException. The transaction is queued with
     * TransactionQManager and the progress bar is shown.
     */
    fun uploadFile(imageUrl:String) {
        Log.d("BlogSettingActivity", "uploadFile() BEGIN")
        tempFilePath = imageUrl
        try {
            val bmOptions = BitmapFactory.Options()
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(tempFilePath, bmOptions)

            val convId = if (parentActivity.project != null) (parentActivity.project as MModel).id else ConfigurationCache.IntranetConvId
            val upload_url = FileUtility.getFileUploadUrl() +
                    "&conversation_id=" + convId +
                    "&folderPath=_systemincludes/Posts" +
                    "&currentFolder=/folder/" +
                    "&file_type=image/png" +
                    "&type=Files" +
                    "&fileName=" + tempFileName +
                    "&felix_id=" + Engage.felixId +
                    "&file_size=" + tempFileSize
            Log.v("@@", upload_url)

            val transactionUri = arrayOf<String?>(upload_url, tempFilePath, "DEADBEEF", tempFileName!!)
            val trans = UploadTransaction(32,
                    transactionUri, parentActivity, null)
            TransactionQManager.getInstance().addUploadAttToQueue(trans)

            findViewById<ProgressBar>(R.id.pic_progress_bar).show()

        } catch (e:UnsupportedEncodingException) {
            e.printStackTrace()
        }
        Log.d("BlogSettingActivity", "uploadFile() END")
    }

    /**
     * getInstanceObj builds a new fragment without arguments on every call. setupViews then keeps
     * the field defaults, such as canPostAnnouncement true.
     */
    companion object {
        const val TAG = "BlogSettingFragment"
        @SuppressLint("StaticFieldLeak")
        fun getInstanceObj():BlogSettingFragment? {
            return BlogSettingFragment()
        }
    }
}
