/*
 * Shows and edits the sharing settings of the note held by the parent ShareScreen: one row per
 * collaborator with a role label, a link-sharing switch, the link's shareable type and a copy-link
 * button. onCreateView caches the hosting ShareScreen in parentActivity, and onActivityCreated
 * then builds the rows and wires the listeners, so both must run, in that order, before the other
 * methods, which read parentActivity!!.note and requireView(). Role and link changes are sent
 * through RequestUtility and mirrored on the note object, and the share icon is repainted from
 * note.isLinkSharingOn. The companion keeps one shared instance that callers fetch through
 * getObject.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome

/**
 * Rows are inflated with a null parent and attached later with addView, which is why the
 * inflate-params lint warning is suppressed.
 */
@SuppressLint("InflateParams")
class NoteSharePermission : Fragment() {
    /**
     * Set in onCreateView from the hosting activity; later methods dereference it with !!, so the
     * fragment has to be attached to a ShareScreen before they run.
     */
    var parentActivity: ShareScreen? = null

    companion object {
        const val TAG: String = "NoteSharePermission"

        /**
         * Lazily creates the shared instance on the first call and returns that same object
         * afterwards, until setInstance replaces or clears it.
         */
        fun getObject(): NoteSharePermission {
            if (getInstance() == null) {
                setInstance(NoteSharePermission())
            }
            return getInstance()!!
        }

        private var instance: NoteSharePermission? = null

        fun getInstance(): NoteSharePermission? {
            return instance
        }

        fun setInstance(instance: NoteSharePermission?) {
            Companion.instance = instance
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Utility.hideKeyboard(parentActivity)
        // Builds one row per collaborator and appends it to shareUserList in the order of
        // note.collaborator.
        for (shareUser in parentActivity!!.note.collaborator) {
            val updatedNameView =
                LayoutInflater.from(context).inflate(R.layout.user_permission_note, null, false)
            val imageView = updatedNameView.findViewById<SimpleDraweeView>(R.id.profile_img)
            if (shareUser != null) {
                imageView.visibility = View.VISIBLE
                // When Utility.getPhotoShape returns 2, the avatar is rounded as a circle; an
                // existing RoundingParams is reused so that its other settings stay in place.
                if (Utility.getPhotoShape(
                        context
                    ) == 2
                ) {
                    var roundingParams = imageView.hierarchy.roundingParams
                    if (roundingParams == null) {
                        roundingParams = RoundingParams()
                    }
                    roundingParams.setRoundAsCircle(true)
                    imageView.hierarchy.setRoundingParams(roundingParams)
                }
                imageView.hierarchy
                    .setPlaceholderImage(
                        Cache.getDefaultDrawableFromMessageSenderName(context, shareUser.name)
                    )
                var fileURL =
                    shareUser.photo
                // Default or null photos yield an empty URI, and any other URL has its spaces
                // percent-encoded, so "a b.png" becomes "a%20b.png".
                fileURL = if (Utility.isDefaultPhoto(fileURL) || fileURL == null) {
                    ""
                } else {
                    fileURL.replace(" ", "%20")
                }
                val imageUri =
                    fileURL
                imageView.setImageURI(imageUri)
                // The ShareUser is kept in the tag so the view can be mapped back to its user.
                imageView.tag = shareUser
            }
            val txtUserName =
                updatedNameView.findViewById<TextView>(R.id.username)
            txtUserName.text = shareUser.name
            val txtUserPermission =
                updatedNameView.findViewById<TextView>(R.id.userPermission)
            txtUserPermission.text =
                KUtility.getUiNameOfRole(shareUser.roleName, context!!)
            // showPermissionDialog reads this tag to reject owners and to get the user id for the
            // role update.
            updatedNameView.findViewById<TextView>(R.id.userPermission).tag = shareUser
            // Owner rows get no click listener and lose their arrow, and when the owner's id
            // equals Engage.felixId (ignoring case) the label becomes str_creator_you. A non-owner
            // row is editable only when its id differs from Engage.felixId; the matching row only
            // hides its arrow.
            if (shareUser.roleName.equals(Constants.OWNER, ignoreCase = true)) {
                if (shareUser.id.equals(Engage.felixId, ignoreCase = true)) {
                    updatedNameView.findViewById<TextView>(R.id.userPermission).text =
                        getString(R.string.str_creator_you)
                }
                updatedNameView.findViewById<View>(R.id.arrow).hide()
            } else {
                if (!shareUser.id.equals(Engage.felixId, ignoreCase = true)) {
                    updatedNameView.findViewById<TextView>(R.id.userPermission)
                        .setOnClickListener { v ->
                            showPermissionDialog(
                                v as TextView
                            )
                        }
                } else {
                    updatedNameView.findViewById<View>(R.id.arrow).hide()
                }
            }
            // requireView is valid here because onActivityCreated runs after onCreateView has
            // returned the view.
            requireView().findViewById<LinearLayout>(R.id.shareUserList)
                .addView(updatedNameView)
        }

        updateShareIcon()

        requireView().findViewById<TextView>(R.id.linkTxt).text =
            parentActivity!!.note.mLink
        // The initial checked state is set before the listener is attached below, so loading the
        // screen does not send a link-sharing request.
        requireView().findViewById<SwitchCompat>(R.id.isLinkShare).isChecked =
            parentActivity!!.note.isLinkSharingOn
        updateLinkSectionVisibility(
            requireView().findViewById<SwitchCompat>(R.id.isLinkShare).isChecked
        )

        requireView().findViewById<SwitchCompat>(R.id.isLinkShare)
            .setOnCheckedChangeListener { _, isChecked ->
                updateLinkSectionVisibility(isChecked)
                RequestUtility.sendNoteLinkSharing(
                    parentActivity,
                    isChecked,
                    parentActivity!!.note.id,
                    parentActivity!!.note.isckeditorcollab
                )
                // The local flag is updated before updateShareIcon because that method reads
                // note.isLinkSharingOn to pick the color and glyph.
                parentActivity!!.note.isLinkSharingOn = isChecked
                updateShareIcon()
            }

        requireView().findViewById<LinearLayout>(R.id.publicPermissionLayout)
            .setOnClickListener {
                val textView = requireView().findViewById<TextView>(R.id.publicPermission)
                showShareableType(
                    textView
                )
            }
        requireView().findViewById<TextView>(R.id.publicPermission).text =
            KUtility
                .getUINameOFShareType(
                    parentActivity!!.note.shareableType, context!!
                )

        requireView().findViewById<AppCompatButton>(R.id.copyLink).setOnClickListener {
            // The confirmation text is posted to the parent's handler only when Utility.copytext
            // reports success.
            if (Utility.copytext(
                    parentActivity!!.note.mLink,
                    context
                )
            ) {
                parentActivity!!.mHandler.sendMessage(
                    parentActivity!!.mHandler.obtainMessage(
                        -1,
                        0,
                        0,
                        getString(R.string.copy_to_clipboard)
                    )
                )
            }
        }
    }


    private fun showShareableType(textView: TextView) {
        val alertDialog =
            AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
        alertDialog.setTitle(getString(R.string.sharable_type))
        alertDialog.setIcon(0)

        val currentText = textView.text.toString()
        // Preselection matches the label against the localized str_edit and str_view strings:
        // "edit" gives 0, and "view" or any other label gives 1.
        val selectedItemIndex: Int = when {
            currentText.equals(getString(R.string.str_edit), ignoreCase = true) -> 0
            currentText.equals(getString(R.string.str_view), ignoreCase = true) -> 1
            else -> 1
        }

        // SharePermissionClickListener receives this fragment and the label, which is all it is
        // given to act on the chosen type.
        alertDialog.setSingleChoiceItems(
            R.array.note_share_type, selectedItemIndex,
            SharePermissionClickListener(this,
                textView
            )
        )

        alertDialog.create().show()
    }

    private fun showPermissionDialog(textView: TextView) {

        // Owner rows are turned away here as well, even though they get no listener; an untagged
        // label still opens the dialog but sends no request below.
        if (textView.tag != null) {
            val shareUser = textView.tag as ShareUser
            if (shareUser.roleName.equals(Constants.OWNER, ignoreCase = true)) {
                return
            }
        }

        val alertDialog =
            AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
        alertDialog.setTitle(getString(R.string.select_permission))
        alertDialog.setIcon(0)

        val currentText = textView.text.toString()
        // Editor, viewer and viewer-without-download labels map to indexes 0, 1 and 2, with 1 as
        // the default for any other text.
        val selectedItemIndex: Int = when {
            currentText.equals(getString(R.string.str_editor), ignoreCase = true) -> 0
            currentText.equals(getString(R.string.str_viewer), ignoreCase = true) -> 1
            currentText.equals(getString(R.string.str_viewer_no_download), ignoreCase = true) -> 2
            else -> 1
        }
        alertDialog.setSingleChoiceItems(
            R.array.note_permission, selectedItemIndex
        ) { dialog, which ->
            val selectedText = textView.text.toString()
            when (which) {
                0 -> textView.text = getString(R.string.str_editor)
                1 -> textView.text = getString(R.string.str_viewer)
                2 -> textView.text = getString(R.string.str_viewer_no_download)
            }
            // The label is rewritten first and then compared with the text captured before the
            // choice, so a request goes out only on a real change. For example, a Viewer row that
            // picks index 0 becomes Editor and is sent, while picking index 1 again sends nothing.
            if (selectedText != textView.text && textView.tag != null) {
                val shareUser = textView.tag as ShareUser
                // Role codes sent to the server: editor, viewer, viewer without download
                val roleId: String = when (which) {
                    1 -> "3"
                    2 -> "8"
                    else -> "2"
                }
                RequestUtility.shareNoteUserUpdateRole(
                    parentActivity,
                    parentActivity!!.note.id,
                    roleId,
                    shareUser.id
                )
            }
            // The dialog closes on every pick, whether or not a request was sent.
            dialog.dismiss()
        }

        alertDialog.create().show()
    }

    /**
     * The link row and the public-permission row are shown or hidden together, so they always
     * share one visibility.
     */
    private fun updateLinkSectionVisibility(visibility: Boolean) {
        if (visibility) {
            requireView().findViewById<LinearLayout>(R.id.linkLayout).show()
            requireView().findViewById<LinearLayout>(R.id.sharePublicLayout)
                .show()
        } else {
            requireView().findViewById<LinearLayout>(R.id.linkLayout).hide()
            requireView().findViewById<LinearLayout>(R.id.sharePublicLayout)
                .hide()
        }
    }

    /**
     * SRC_IN tints the icon's background with the chosen color: the selected attending-border
     * color with the link glyph when sharing is on, and grey with the lock glyph otherwise.
     */
    private fun updateShareIcon() {
        if (parentActivity!!.note.isLinkSharingOn) {
            requireView().findViewById<TextAwesome>(R.id.shareIcon).background.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(context!!, R.color.rsvp_attending_border_selected),
                    PorterDuff.Mode.SRC_IN
                )
            )
            requireView().findViewById<TextAwesome>(R.id.shareIcon)
                .setText(R.string.far_fa_link)
        } else {
            requireView().findViewById<TextAwesome>(R.id.shareIcon).background.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(context!!, R.color.grey),
                    PorterDuff.Mode.SRC_IN
                )
            )
            requireView().findViewById<TextAwesome>(R.id.shareIcon)
                .setText(R.string.far_fa_lock_alt)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast throws if the host is any other activity; it has to run before
        // onActivityCreated, which relies on parentActivity.
        parentActivity = activity as ShareScreen
        return inflater.inflate(R.layout.share_note_permission, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
